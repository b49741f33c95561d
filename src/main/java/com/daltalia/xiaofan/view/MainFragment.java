/*
 * Hosts a three-page pager (home, store, person) with a tab bar whose icons and text colours
 * follow the selected page. The home tab opens at once. Store and person need a logged-in user and
 * a passed merchant check; otherwise the tap opens LoginFragment or runs asyncVerifyMerReg, which
 * moves the pager only when the server returns status 1. asyncVerifyMerReg saves the verify flag
 * from the server status and handles the review-pending, profile and timeout results.
 * LoginFragment calls pagerChange and asyncVerifyMerReg after sign-in, and the review dialog can
 * start logout, which clears the cache and the user and returns to page 0.
 */
package com.daltalia.xiaofan.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltalia.App;
import com.daltalia.log.Log;
import com.daltalia.model.User;
import com.daltalia.service.Constants;
import com.daltalia.service.DataCacheService;
import com.daltalia.service.HanNongSite;
import com.daltalia.util.T;
import com.daltalia.view.BaseFragment;
import com.daltalia.view.adapter.CommonPagerAdapter;
import com.daltalia.view.custom.ScrollViewPager;
import com.daltalia.xiaofan.R;

import org.json.JSONObject;

/**
 * 首页Fragment
 * 
 * @类 名 ：MainFragment
 */
public class MainFragment extends BaseStoreFragment implements
		ViewPager.OnPageChangeListener {

	public static final String Tag = "MainFragment.Tag";
	private ScrollViewPager mViewPager;

	/**
	 * These parallel arrays are indexed by tab position 0 to 2, in the same order as the pages
	 * given to the adapter in init.
	 */
	private int[] mIDs = { R.id.tabHome, R.id.tabStore, R.id.tabPerson };
	private int[] mImageIDs = { R.id.imageView1, R.id.imageView2,
			R.id.imageView3 };
	private int[] mTextIDs = { R.id.textView1, R.id.textView2, R.id.textView3 };
	private int[] mDrawables = { R.drawable.home, R.drawable.store,
			R.drawable.person };
	private int[] mDrawableChecked = { R.drawable.home_checked,
			R.drawable.store_checked, R.drawable.person_checked };

	private ImageView[] mTabImages = new ImageView[3];
	/**
	 * init fills only indices 0 to 2. setPagerSelection bounds its loop by mTabImages.length, so
	 * the other slots are never read.
	 */
	private TextView[] mTextViews = new TextView[5];

	/**
	 * Kept in a field so that the Runnable passed to asyncVerifyMerReg reads the most recently
	 * tapped tab when the check finishes.
	 */
	private int index;

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_main;
	}

	@Override
	protected void init() {
		super.init();
		mViewPager = (ScrollViewPager) findViewById(R.id.viewPager);
		mViewPager.setAdapter(new CommonPagerAdapter(getFragmentManager(),
				new HomeFragment(), new StoreFragment(), new PersonFragment()));
		mViewPager.setOnPageChangeListener(this);

		int count = mIDs.length;
		int tabId;
		View itemView;
		for (int i = 0; i < count; i++) {
			tabId = mIDs[i];
			itemView = findViewById(tabId);
			itemView.setOnClickListener(this);

			mTabImages[i] = (ImageView) itemView.findViewById(mImageIDs[i]);
			mTextViews[i] = (TextView) itemView.findViewById(mTextIDs[i]);
		}
		setPagerSelection(0);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Stays empty for the home tab. An id that matches no case leaves index at its previous
		// value.
		String msg = "";
		switch (v.getId()) {
		case R.id.tabHome:
			index = 0;
			break;
		case R.id.tabStore:
			index = 1;
			msg = "查看商铺信息，请先登录";
			break;
		case R.id.tabPerson:
			index = 2;
			msg = "查看我的信息，请先登录";
			break;
		}

		if (index == 0) {
			mViewPager.setCurrentItem(index, false);
		} else if (!App.getInstance().getUserService().isLogin()) {
			T.showShort(getActivity(), msg);
			jumpTo(new LoginFragment());
		} else if (App.getInstance().getUserService().isLogin()) {
			if (App.getInstance().getUserService().isVerify()) {
				mViewPager.setCurrentItem(index, false);
			} else {
				// The page switch waits for the server check and runs only when the server returns
				// status 1.
				asyncVerifyMerReg(new Runnable() {

					public void run() {
						mViewPager.setCurrentItem(index, false);
					}
				});
			}
		}
	}

	/**
	 * Guarded for calls made before init has created the pager. Unlike a tab tap, this uses the
	 * pager's default animated switch.
	 */
	public void pagerChange(int index) {
		if (mViewPager != null) {
			mViewPager.setCurrentItem(index);
		}
	}

	public void onPageScrollStateChanged(int state) {

	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * Repaints the tab bar, then asks the adapter for the fragment at this position and calls
	 * refresh on it.
	 */
	public void onPageSelected(int position) {
		setPagerSelection(position);
		CommonPagerAdapter adapter = (CommonPagerAdapter) mViewPager
				.getAdapter();
		BaseFragment f = (BaseFragment) adapter.getItem(position);
		if (f != null) {
			f.refresh();
		}
	}

	/**
	 * Resets all three tabs to the plain icon and grey text, then highlights one tab, so position
	 * must be 0 to 2.
	 */
	private void setPagerSelection(int position) {
		int uncheckedColor = getResources().getColor(R.color.tabitem_textcolor);
		for (int i = 0; i < mTabImages.length; i++) {
			mTabImages[i].setImageResource(mDrawables[i]);
			mTextViews[i].setTextColor(uncheckedColor);
		}
		mTabImages[position].setImageResource(mDrawableChecked[position]);
		mTextViews[position].setTextColor(getResources().getColor(
				R.color.head_green));

	}

	public void asyncVerifyMerReg(final Runnable callBack) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {

				String result = "";
				try {
					// A missing user or a failed request lands in the catch with an empty result.
					// That result fails to parse in onPostExecute, which shows the server_error
					// toast.
					User user = App.getInstance().getUserService()
							.getCurrentUser();
					String url = HanNongSite
							.generateRequestUrl(
									HanNongSite.VerifyStore,
									new String[] { "userid", user.mUserID,
											"tokenid", user.mTokenID });
					result = HanNongSite.getInstance().httpRequest(url);
				} catch (Exception e) {
					Log.e("", e);
				}
				return result;
			};

			protected void onPostExecute(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					int status = obj.getInt("status");
					// Only status 1 saves verify as true; every other branch saves false.
					// Constants.State_TimeOut must be a compile-time constant different from 1,
					// -1, -2 and -3 for this switch to compile.
					switch (status) {
					case 1:
						// 成功

						App.getInstance().getUserService().saveVerify(true);
						if (callBack != null) {
							callBack.run();
						}
						break;
					case -1:
						App.getInstance().getUserService().saveVerify(false);
						// 审核中
						new AlertDialog.Builder(getActivity())
								.setTitle("温馨提示")
								.setMessage("资料审核中,可继续查看综合信息或退出登录")
								.setNegativeButton("取消", null)
								.setPositiveButton("退出登录",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												logout();
											}
										}).show();
						break;
					case -2:
					case -3:
						App.getInstance().getUserService().saveVerify(false);
						T.showShort(getActivity(), obj.optString("msg"));
						jumpTo(new PerfectFragment());
						break;
					case Constants.State_TimeOut:
						App.getInstance().getUserService().saveVerify(false);
						T.showShort(getActivity(), obj.optString("msg"));
						// App.IsOpenLogin stops repeated timeouts from stacking several login
						// screens; LoginFragment resets it in onDestroyView.
						if (!App.IsOpenLogin) {
							removeAllInBackStack(getFragmentManager());
							jumpTo(new LoginFragment());
							App.IsOpenLogin = true;
						}
						break;
					default:
						App.getInstance().getUserService().saveVerify(false);
						T.showShort(getActivity(),
								obj.optString("msg") + "");
						break;

					}
				} catch (Exception e) {
					Log.e("", e);
					T.showLong(getActivity(), R.string.server_error);
				}
			};

		}.execute();
	}

	/**
	 * The server's reply is not examined: onPostExecute clears the data cache and the stored user,
	 * then returns MainFragment to page 0, whatever the request returned.
	 */
	private void logout() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {

				String result = "";
				try {
					User user = App.getInstance().getUserService()
							.getCurrentUser();
					result = App.getInstance()
							.getUserService()
							.logout(user.mUserID,
									user.mTokenID);
				} catch (Exception e) {
					Log.e("", e);
				}
				return result;
			};

			protected void onPostExecute(String result) {
				T.showLong(getActivity(), R.string.logout_success);
				App.getInstance().getService("DataCache_Service", DataCacheService.class).clear();
				App.getInstance().getUserService().clearUser();
				MainFragment mainFragment = (MainFragment) getFragmentManager()
						.findFragmentByTag(MainFragment.Tag);
				if (mainFragment != null) {
					mainFragment.pagerChange(0);

				}
			};

		}.execute();
	}

}
