/*
 * Hosts the receive screen: a tabbed pager holding an UnFinishedFragment and a FinishedFragment, a
 * text view for today's total and a badge. init sets these up and starts an AsyncTask that fetches
 * today's total over HTTP and fills the text view. It also sends its own unfinished-order request.
 * When the OthersServices listener added in registerListener reports "GetUnfinishedOrder_Success"
 * with a list, a badge is shown on the badgeTwo view.
 */
package com.daltalia.xiaofan.view.receive;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.daltalia.App;
import com.daltalia.log.Log;
import com.daltalia.model.ReceiveMoneyModel;
import com.daltalia.model.User;
import com.daltalia.service.HanNongSite;
import com.daltalia.service.OthersServices;
import com.daltalia.util.T;
import com.daltalia.view.adapter.CommonPagerAdapter;
import com.daltalia.view.custom.ScrollViewPager;
import com.daltalia.view.third.indicator.TabPageIndicator;
import com.daltalia.xiaofan.R;
import com.daltalia.xiaofan.view.BaseStoreFragment;
import com.readystatesoftware.viewbadger.BadgeView;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveFragment extends BaseStoreFragment {

	private ScrollViewPager mViewPager;

	private TabPageIndicator mIndicator;
	private View mReceiveDetail;

	private TextView txtTodayMoney;
	private String totalPrice;

	private List<Fragment> mFragments = new ArrayList<Fragment>();

	/**
	 * Tab titles by page position, in the order the fragments are passed to the pager adapter:
	 * unfinished first, finished second.
	 */
	private String[] mTitles = { "未收款", "已收款" };

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_receive;
	}

	@Override
	protected void init() {
		super.init();

		mReceiveDetail = findViewById(R.id.receiveDetail);
		mReceiveDetail.setOnClickListener(this);

		mIndicator = (TabPageIndicator) findViewById(R.id.storeTabPageIndicator);
		mViewPager = (ScrollViewPager) findViewById(R.id.storeViewPager);

		// The anonymous subclass only adds page titles, taken from mTitles by position.
		mViewPager.setAdapter(new CommonPagerAdapter(getFragmentManager(),
				new UnFinishedFragment(), new FinishedFragment()) {
			@Override
			public CharSequence getPageTitle(int position) {
				return mTitles[position];
			}
		});

		txtTodayMoney = (TextView) findViewById(R.id.txtTodayMoney);

		mIndicator.setViewPager(mViewPager);
		getTodayMoney();
		txtTodayMoney.setText(totalPrice);

		// Same request arguments as UnFinishedFragment's refresh: "0" and data type 1.
		App.getInstance()
				.getService("Other_Service", OthersServices.class)
				.asyncGetUnfinishedOrder("0", 1 + "");
	}

	@Override
	protected void registerListener() {
		super.registerListener();
		App.getInstance().getService("Other_Service", OthersServices.class)
				.addPropertyChangeListener(this);
	}

	@Override
	public void onDestroyView() {
		App.getInstance().getService("Other_Service", OthersServices.class)
				.removePropertyChangeListener(this);
		super.onDestroyView();
	}

	private void showBadge() {
		View target = findViewById(R.id.badgeTwo);
		// Each call wraps badgeTwo in a new BadgeView with text size 8 and position 5, then shows
		// it.
		BadgeView badge = new BadgeView(getActivity(), target);
		badge.setTextSize(8);
		badge.setBadgePosition(5);
		badge.show();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		default:
			break;
		}
	}

	ArrayList<ReceiveMoneyModel> lists = new ArrayList<ReceiveMoneyModel>();

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if (event.getPropertyName().equalsIgnoreCase(
				"GetUnfinishedOrder_Success")) {
			// Only checked for null to decide on the badge; the list contents are not used here.
			lists = (ArrayList<ReceiveMoneyModel>) event.getNewValue();
			if (lists != null)
				showBadge();
		}
	}
	
	//获取当日总收款
	public void getTodayMoney() {
		// The request runs off the UI thread, and the result is applied in onPostExecute on the UI
		// thread, so txtTodayMoney is touched only there.
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {
			}

			@Override
			protected String doInBackground(Void... params) {
				// Stays empty if building the URL or the request throws. That exception is logged,
				// onPostExecute then fails to parse the empty body, and the parse error is logged
				// too.
				String result = "";
				User user = App.getInstance().getUserService()
						.getCurrentUser();
				try {
					// Parameters go as alternating name and value pairs, userid and then tokenid,
					// both taken from the current user.
					String url = HanNongSite
							.generateRequestUrl(
									HanNongSite.GetTodayMoney,
									new String[] { "userid", user.mUserID, "tokenid",
											user.mTokenID });
					result = HanNongSite.getInstance().httpRequest(url);
				} catch (Exception e) {
					Log.e("error", e);
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int status = json.optInt("status");
					// Status 1 carries the total in "data", read as an int; for example, data 350
					// shows "350". Status -1 shows the server's msg as a long toast. Any other
					// status, including 0 when status is absent, leaves the text as it was.
					switch (status) {
					case 1:
						totalPrice = json.optInt("data") + "";
						txtTodayMoney.setText(totalPrice);
						break;
					case -1:
						T.showLong(getActivity(),
								json.optString("msg"));
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					Log.e("", e);
				}
			}
		};
		task.execute();
	}

}
