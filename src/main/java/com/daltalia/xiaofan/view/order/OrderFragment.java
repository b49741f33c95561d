/*
 * Order screen with two tabs, home delivery and self pickup, each backed by its own list fragment
 * in a pager. The indicator is bound to the pager and takes each tab title from mTitles by
 * position. The titles must stay in the same order as the fragments added in init.
 */
package com.daltalia.xiaofan.view.order;

import android.support.v4.app.Fragment;
import android.view.View;

import com.daltalia.view.adapter.CommonPagerAdapter;
import com.daltalia.view.custom.ScrollViewPager;
import com.daltalia.view.third.indicator.TabPageIndicator;
import com.daltalia.xiaofan.R;
import com.daltalia.xiaofan.view.BaseStoreFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单
 */
public class OrderFragment extends BaseStoreFragment {

	private TabPageIndicator mIndicator;
	private ScrollViewPager mViewPager;

	/**
	 * Index 0 is the home-delivery list and index 1 is the self-pickup list, matching mTitles.
	 */
	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private String[] mTitles = { "送货上门", "上门自提" };

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_order;
	}

	protected void init() {
		super.init();
		mIndicator = (TabPageIndicator) findViewById(R.id.orderTabPageIndicator);
		mIndicator.setVisibility(View.VISIBLE);
		mViewPager = (ScrollViewPager) findViewById(R.id.orderViewPager);
		mFragments.add(new OrderHomeFragment());
		mFragments.add(new OrderSelfFragment());
		mViewPager.setAdapter(new CommonPagerAdapter(getFragmentManager(), mFragments) {

			@Override
			public CharSequence getPageTitle(int position) {
				// The position maps straight into mTitles, so it must stay below its length of 2.
				return mTitles[position];
			}
		});
		mIndicator.setViewPager(mViewPager);
	}
}
