/*
 * Shows a welcome screen for two seconds, then replaces itself with the guide screen or the main
 * screen, as the user service's isShowGuide decides.
 */
package com.daltalia.xiaofan.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.daltalia.App;
import com.daltalia.view.BaseFragment;
import com.daltalia.xiaofan.R;

public class WelcomeFragment extends BaseFragment {

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_welcome;
	}
	
	@Override
	protected void init() {
		super.init();
		
		// 延迟后进入引导页或主界面
		mRootView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// 欢迎页已离开时不再跳转
				if (!isAdded()) {
					return;
				}
				// 检测是否需要显示引导页
				if (App.getInstance().getUserService().isShowGuide()) {
					replace(new GuideFragment());
				} else {
					// 加载主界面
					replace(new MainFragment(), "MainFragment.Tag");
				}
			}
		}, 2000);
	}
	
	@Override
	protected void replace(Fragment fragment, int containerViewId, String tag) {
		// Removes itself in the same transaction. commitAllowingStateLoss lets the delayed commit
		// go through even after state was saved, at the cost of the change being lost on restore.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.remove(this);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		ft.replace(containerViewId, fragment, tag);
		ft.commitAllowingStateLoss();
	}

}
