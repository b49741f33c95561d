package com.daltalia.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.daltalia.model.AdvModel;
import com.daltalia.view.AdvFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner pages, one AdvFragment per advert. Every page is rebuilt on notifyDataSetChanged, so a
 * new advert list replaces the shown pages.
 */
public class AdvPagerAdapter extends FragmentStatePagerAdapter {
	private List<AdvModel> mAdvModels = new ArrayList<AdvModel>();

	public AdvPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public void setAdvModels(List<AdvModel> advModels) {
		mAdvModels = advModels;
	}

	@Override
	public Fragment getItem(int position) {
		AdvModel model = mAdvModels.get(position);
		return AdvFragment.create(model.imgurl, model.url);
	}

	@Override
	public int getCount() {
		return mAdvModels.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
