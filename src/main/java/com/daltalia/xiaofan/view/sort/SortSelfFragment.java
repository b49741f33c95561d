/*
 * Works like the home-delivery tab but for self-pickup orders. It listens for
 * "Order_SelfEdList_Success", refreshes through handleData and the adapter, and reports
 * Constants.Type_Delivery_Self as its type.
 */
package com.daltalia.xiaofan.view.sort;

import android.widget.BaseAdapter;

import com.daltalia.model.OrderModel;
import com.daltalia.model.ProductModel;
import com.daltalia.service.Constants;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

public class SortSelfFragment extends BaseSortListFragment {

	private ArrayList<OrderModel> mOrderData = new ArrayList<OrderModel>();// 订单数据
	private ArrayList<ArrayList<ProductModel>> mMerchandiseData = new ArrayList<ArrayList<ProductModel>>();// 商品数据

	@Override
	protected ArrayList<OrderModel> getOrDataSource() {
		// Unlike the home tab, the field is returned as is, so this is null after a success event
		// that carried null.
		return mOrderData;
	}

	@Override
	public void propertyChange(PropertyChangeEvent e) {
		if (e.getPropertyName().equalsIgnoreCase(
				"Order_SelfEdList_Success")) {
			mOrderData = (ArrayList<OrderModel>) e.getNewValue();
		}

		// The field starts as an empty list, so this refresh also runs on events other than the
		// success event until a null value replaces the list.
		if (mOrderData != null) {
			// 处理订单的商品数据并刷新列表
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
		return Constants.Type_Delivery_Self;
	}

	@Override
	protected ArrayList<ArrayList<ProductModel>> getMerDataSource() {
		return mMerchandiseData;
	}

}
