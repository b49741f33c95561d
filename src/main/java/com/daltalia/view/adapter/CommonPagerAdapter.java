package com.daltalia.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.Arrays;
import java.util.List;

/**
 * Pages are the given fragment instances. FragmentPagerAdapter looks a page up by a tag made
 * from getItemId and reuses any fragment already under that tag, so each adapter numbers its
 * pages apart from every earlier adapter: a screen opened again then shows its own new pages,
 * not those the previous instance left in the fragment manager.
 */
public class CommonPagerAdapter extends FragmentPagerAdapter {
	private static long sNextId = 0;

	private final List<Fragment> mFragments;
	private final long mFirstId;

	public CommonPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		mFragments = fragments;
		mFirstId = sNextId;
		sNextId += fragments.size();
	}

	public CommonPagerAdapter(FragmentManager fm, Fragment... fragments) {
		this(fm, Arrays.asList(fragments));
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public long getItemId(int position) {
		return mFirstId + position;
	}
}
