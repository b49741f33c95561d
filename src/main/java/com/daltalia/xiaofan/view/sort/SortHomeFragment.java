/*
 * Supplies the home-delivery tab's data to BaseSortListFragment: an order list, a product list per
 * order, and the delivery type constant. When an event arrives, propertyChange may swap in a new
 * order list, passes both lists to handleData, refreshes the adapter, and closes the loading
 * indicator before the base class handles the event.
 */
package com.daltalia.xiaofan.view.sort;

import android.widget.BaseAdapter;

import com.daltalia.model.OrderModel;
import com.daltalia.model.ProductModel;
import com.daltalia.service.Constants;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

public class SortHomeFragment extends BaseSortListFragment {

	private ArrayList<OrderModel> mOrderData = new ArrayList<OrderModel>();
	private ArrayList<ArrayList<ProductModel>> mMerchandiseData = new ArrayList<ArrayList<ProductModel>>();

	@Override
	protected ArrayList<OrderModel> getOrDataSource() {
		// A success event can carry null. This recreates an empty list so the base class never
		// receives null from here.
		if (mOrderData == null) {
			mOrderData = new ArrayList<OrderModel>();
		}
		return mOrderData;
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {

		// Only this event replaces the order list. The refresh below still runs for every event
		// whenever mOrderData is non-null.
		if (e.getPropertyName().equalsIgnoreCase("Order_HomeEdList_Success")) {
			mOrderData = (ArrayList<OrderModel>) e.getNewValue();
		}

		if (mOrderData != null) {

			handleData(mOrderData, mMerchandiseData);
			((BaseAdapter) getAdapter()).notifyDataSetChanged();
			closeLoading();
		}

		super.propertyChange(e);
	}

	@Override
	protected boolean getIsVisible() {
		return false;
	}

	@Override
	protected int getDataType() {
		// This type selects the home-delivery data set in the base class.
		return Constants.Type_Delivery_Home;
	}

	@Override
	protected ArrayList<ArrayList<ProductModel>> getMerDataSource() {
		if (mMerchandiseData == null) {
			mMerchandiseData = new ArrayList<ArrayList<ProductModel>>();
		}
		return mMerchandiseData;
	}

}
