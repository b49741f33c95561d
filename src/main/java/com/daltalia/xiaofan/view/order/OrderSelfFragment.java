/*
 * Self-pickup order list: it gives the base list fragment the cached list under "OrderSelfList"
 * and the self-pickup type. When "Orde_SelfList_Success" arrives, it refreshes the adapter and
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
 * 上门自提
 */
public class OrderSelfFragment extends BaseOrderListFragment {

	@Override
	protected boolean getIsVisible() {
		return false;
	}

	@Override
	protected int getDataType() {
		return Constants.Type_Delivery_Self;
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		super.propertyChange(event);
		if (event.getPropertyName().equalsIgnoreCase("Orde_SelfList_Success")) {
			getAdapter().notifyDataSetChanged();
			closeLoading();
		}
	}

	@Override
	protected List<OrderModel> getDataSource() {
		// The raw cast assumes the cache entry holds OrderModel items.
		return (List) App.getInstance().getService("DataCache_Service", DataCacheService.class).get("OrderSelfList");
	}
}
