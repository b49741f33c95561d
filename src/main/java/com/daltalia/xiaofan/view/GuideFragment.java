package com.daltalia.xiaofan.view;

import android.view.View;

import com.daltalia.App;
import com.daltalia.view.BaseFragment;
import com.daltalia.xiaofan.R;

/**
 * 引导页: shown on the first start only. Its enter button turns the guide off and opens the
 * main screen.
 */
public class GuideFragment extends BaseFragment {

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_guide;
	}

	@Override
	protected void init() {
		super.init();
		((View) findViewById(R.id.btnGuideEnter)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btnGuideEnter) {
			App.getInstance().getUserService().setShowGuide(false);
			// 加载主界面
			replace(new MainFragment(), "MainFragment.Tag");
		}
	}
}
