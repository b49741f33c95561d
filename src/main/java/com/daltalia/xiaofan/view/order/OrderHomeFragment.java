/*
 * Home-delivery order list: it gives the base list fragment the cached list under "OrderHomeList"
 * and the home-delivery type. When "Orde_HomeList_Success" arrives, it refreshes the adapter and
 * closes the loading state.
 */
package com.daltalia.xiaofan.view.order;

import com.daltalia.App;
import com.daltalia.model.OrderModel;
import com.daltalia.service.Constants;
import com.daltalia.service.DataCacheService;

import java.beans.PropertyChangeEvent;
import java.util.List;

/**
 * 送货上门
 */
public class OrderHomeFragment extends BaseOrderListFragment {

	@Override
	protected List<OrderModel> getDataSource() {
		// The raw cast assumes the cache entry holds OrderModel items.
		return (List) App.getInstance().getService("DataCache_Service", DataCacheService.class).get("OrderHomeList");
	}

	@Override
	protected boolean getIsVisible() {
		return false;
	}

	@Override
	protected int getDataType() {
		return Constants.Type_Delivery_Home;
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		super.propertyChange(event);
		if (event.getPropertyName().equalsIgnoreCase("Orde_HomeList_Success")) {
			getAdapter().notifyDataSetChanged();
			closeLoading();
		}
	}
}
