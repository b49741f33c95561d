/*
 * Home screen of the store: an advertisement pager with a circle indicator fed by banner data,
 * plus seven tiles that each open a feature page. registerListener subscribes to the Other_Service
 * and requests banners; the "Pro_Advertising" event delivers the list to the pager adapter, and
 * onDestroyView unsubscribes. Tapping a tile picks the page and opens it directly for the info
 * tile. For other tiles it routes to login when signed out, or asks MainFragment to verify the
 * merchant first when not yet verified.
 */
package com.daltalia.xiaofan.view;

import android.view.View;

import com.daltalia.App;
import com.daltalia.service.OthersServices;
import com.daltalia.util.T;
import com.daltalia.view.BaseFragment;
import com.daltalia.view.adapter.AdvPagerAdapter;
import com.daltalia.view.custom.ScrollViewPager;
import com.daltalia.view.third.indicator.CirclePageIndicator;
import com.daltalia.xiaofan.R;
import com.daltalia.xiaofan.view.order.OrderFragment;
import com.daltalia.xiaofan.view.product.SpecialFragment;
import com.daltalia.xiaofan.view.receive.ReceiveFragment;
import com.daltalia.xiaofan.view.sort.SortFragment;

import java.beans.PropertyChangeEvent;
import java.util.List;

public class HomeFragment extends BaseStoreFragment {

	 
	private AdvPagerAdapter mAdvPagerAdapter;
	private CirclePageIndicator mAdvIndicator;
	private ScrollViewPager mAdvViewPager;

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_home;
	}

	protected void init() {
	super.init();
		mAdvViewPager = (ScrollViewPager) findViewById(R.id.advViewpager);
		mAdvIndicator = (CirclePageIndicator) findViewById(R.id.advIndicator);
		mAdvViewPager.setCanScroll(true);
		// Pages are managed through the child fragment manager; the adapter's data arrives later
		// through propertyChange.
		mAdvViewPager.setAdapter(mAdvPagerAdapter = new AdvPagerAdapter(
				getChildFragmentManager()));
		mAdvIndicator.setViewPager(mAdvViewPager);
		mAdvPagerAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroyView() {
		// Unsubscribes before super.onDestroyView, pairing with the subscription in
		// registerListener so banner events stop reaching this view.
		App.getInstance().getService("Other_Service", OthersServices.class).removePropertyChangeListener(this);
		super.onDestroyView();
	}

	@Override
	protected void registerListener() {
		super.registerListener();
		int[] ids = { R.id.mergeContainer, R.id.orderContainer,
				R.id.sortContainer,R.id.receiveContainer,
				R.id.productContainer,R.id.specialContainer, 
				R.id.infoContainer};
		for (int id : ids) {
			((View) findViewById(id)).setOnClickListener(this);
		}
		App.getInstance().getService("Other_Service", OthersServices.class).addPropertyChangeListener(this);
		// The banner request is sent after subscribing, so a result delivered through the listener
		// is not missed.
		App.getInstance().getService("Other_Service", OthersServices.class).asyncGetBanner("0");
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		super.propertyChange(evt);
		if ("Pro_Advertising".equalsIgnoreCase(evt.getPropertyName())) {
			// The new value is taken as the list of banner models and replaces the adapter's data
			// before the redraw.
			mAdvPagerAdapter.setAdvModels((List) evt.getNewValue());
			mAdvPagerAdapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * This field holds the last tapped page; the verification Runnable keeps its own copy to open later.
	 */
	private BaseFragment fragment;
	@Override
	public void onClick(View v) {
		String msg = "";
		super.onClick(v);
		switch (v.getId()) {
		case R.id.mergeContainer:
			msg = "查看采购合并订单，请先登录！";
			fragment = new MergeManifestFragment();
			break;
		case R.id.orderContainer:
			msg = "查看订单管理，请先登录！";
			fragment = new OrderFragment();
			break;
		case R.id.sortContainer:
			msg = "查看已分拣清单,请先登录！";
			fragment = new SortFragment();
			break;
		case R.id.receiveContainer:
			msg = "查看收款明细,请先登录！";
			fragment = new ReceiveFragment();
			break;
		case R.id.productContainer:
			msg = "查看商品管理，请先登录！";
			fragment = new ProductFragemt();
			break;
		case R.id.specialContainer:
			msg = "查看特价商品管理，请先登录！";
			fragment = new SpecialFragment();
			break;
		case R.id.infoContainer:
			fragment = new HotSpotFragment();
			break;
		}

		// The info tile skips the login and verification checks; every other tile shows its prompt
		// and opens LoginFragment when signed out.
		if(v.getId() == R.id.infoContainer){
			jumpTo(fragment);
		}else{
			if (!App.getInstance().getUserService().isLogin()) {
				T.showShort(getActivity(), msg);
				jumpTo(new LoginFragment());
			} else if (App.getInstance().getUserService().isLogin()) {
				if (App.getInstance().getUserService().isVerify()) {
					jumpTo(fragment);
				} else {
					// Opens the chosen page once the merchant verification succeeds
					final BaseFragment page = fragment;
					Runnable callBack = new Runnable() {
						// The Runnable keeps the page of this tap, so a later tap opens its own page.
						@Override
						public void run() {
							if (page != null) {
								jumpTo(page);
							} 
						}
					};
					// If no MainFragment is found under "MainFragment.Tag", no verification starts
					// and the tap does nothing.
					MainFragment mainFragment = (MainFragment) getFragmentManager().findFragmentByTag("MainFragment.Tag");
					if (mainFragment != null) {
						mainFragment.asyncVerifyMerReg(callBack);
					}
				}
			}
		}
	}
 

}
