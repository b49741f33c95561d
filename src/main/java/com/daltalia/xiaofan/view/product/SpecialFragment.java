/*
 * Manages special-price products. The main list reads the "StoreSaleMrList" cache entry and
 * redraws on "Store_SaleMrList_Success". Search results arrive in a "Search_Source_Success" event
 * and are kept in mSearchData for the search adapter.
 */
package com.daltalia.xiaofan.view.product;

import android.view.View;

import com.daltalia.App;
import com.daltalia.model.ProductModel;
import com.daltalia.service.DataCacheService;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

public class SpecialFragment extends BaseProductFragemt {

	private List<ProductModel> mSearchData = new ArrayList<ProductModel>();

	@Override
	protected String getTitel() {

		return "特价商品管理";
	}

	@SuppressWarnings("unchecked")
	@Override
	protected List<ProductModel> getDataSource() {

		// The cache is read twice, once to test for null and once to cast. A missing entry yields
		// a new empty list, so callers always get a non-null list.
		return App.getInstance()
				.getService("DataCache_Service", DataCacheService.class)
				.get("StoreSaleMrList") != null ? (List<ProductModel>) App
				.getInstance()
				.getService("DataCache_Service", DataCacheService.class)
				.get("StoreSaleMrList")
				: new ArrayList<ProductModel>();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void propertyChange(PropertyChangeEvent event) {

		if (event.getPropertyName().equalsIgnoreCase("Store_SaleMrList_Success")) {
			getAdapter().notifyDataSetChanged();
			closeLoading();
		} else if (event.getPropertyName().equalsIgnoreCase("Search_Source_Success")) {
			mSearchData = (List<ProductModel>) event.getNewValue();
			// A null or empty result shows the empty-search layout and hides the search list. The
			// search adapter is notified only when there are results.
			if (mSearchData != null && mSearchData.size() > 0) {
				getLayoutSearch().setVisibility(View.GONE);
				getListViewSearch().setVisibility(View.VISIBLE);
				getSearchAdapter().notifyDataSetChanged();
			} else {
				getLayoutSearch().setVisibility(View.VISIBLE);
				getListViewSearch().setVisibility(View.GONE);
			}
		}
		// The base class handles every event after the cases above.
		super.propertyChange(event);
	}

	@Override
	protected List<ProductModel> getSearchDataSource() {
		return mSearchData;
	}
}
