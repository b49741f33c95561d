/*
 * Hosts the sorting screen as two tabs in a pager: home-delivery orders and self-pickup orders.
 * init creates one list fragment per tab, wraps them in a CommonPagerAdapter whose page titles
 * come from mTitles, and then binds the tab indicator to the pager.
 */
package com.daltalia.xiaofan.view.sort;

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
 * 分拣
 * @function
 * 			1、送货上门与上门自提两个页签
 */
public class SortFragment extends BaseStoreFragment {

	private TabPageIndicator mIndicator;// 选项面板
	private ScrollViewPager mViewPager;// Viewpager

	private List<Fragment> mFragments = new ArrayList<Fragment>();
	/**
	 * Titles are looked up by page position, so their order must match the order in which
	 * fragments are added to mFragments.
	 */
	private String mTitles[] = { "送货上门", "上门自提" };

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_manifest_sort;
	}

	@Override
	protected void init() {
		super.init();

		mIndicator = (TabPageIndicator) findViewById(R.id.sortTabPageIndicator);
		mIndicator.setVisibility(View.VISIBLE);
		mViewPager = (ScrollViewPager) findViewById(R.id.sortViewPager);

		mFragments.add(new SortHomeFragment());// 送货上门
		mFragments.add(new SortSelfFragment());// 上门自提

		mViewPager.setAdapter(new CommonPagerAdapter(getFragmentManager(),
				mFragments) {

			@Override
			public CharSequence getPageTitle(int position) {
				return mTitles[position];
			}
		});

		// The adapter is set before the indicator is bound, so the pager already has its pages and
		// titles when the indicator attaches to it.
		mIndicator.setViewPager(mViewPager);

	}

}
