/*
 * Shows the platform's product catalogue so a store can add items with its own price. Pages come
 * from the "Other_Service" OthersServices and arrive through property-change events that replace
 * mData. A pull-down reloads from offset "0", and a scroll load asks for the page at offset
 * mData.size(). Each request goes to the search call when mSearchText is non-empty and to the
 * full-list call otherwise. Typed prices live in mText, keyed by row position, so recycled row
 * views show the right text. Pressing a row's add button sends the price in a background task, and
 * a status of 1 reloads the list.
 */
package com.daltalia.xiaofan.view.product;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltalia.App;
import com.daltalia.listener.Refreshable;
import com.daltalia.log.Log;
import com.daltalia.model.ProductModel;
import com.daltalia.model.User;
import com.daltalia.service.HanNongSite;
import com.daltalia.service.OthersServices;
import com.daltalia.view.ShowProductImgFragment;
import com.daltalia.view.custom.CircleImageView;
import com.daltalia.view.custom.SwipeRefreshLayoutEx;
import com.daltalia.xiaofan.R;
import com.daltalia.xiaofan.view.BaseStoreFragment;

import java.beans.PropertyChangeEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AddProductFragment extends BaseStoreFragment implements
		SwipeRefreshLayout.OnRefreshListener,
		SwipeRefreshLayoutEx.OnLoadListener, Refreshable {

	private TextView txtProductTitle, txtProductNum;
	private ListView listView;
	private ProductAllAdapter mAdapter;

	private EditText editSearch;
	private LinearLayout layoutNoSearch;
	private SwipeRefreshLayoutEx swipe_refresh;

	/**
	 * Holds the position of the price field last released (ACTION_UP), or -1 for none. getView
	 * gives focus back to that row after a redraw. Touching the search box resets it.
	 */
	private int mIndex = -1;
	/**
	 * Maps each row position as a string (for example "3") to the price text typed in that row. It
	 * is cleared on every new data set and whenever the search box is touched.
	 */
	private Map<String, String> mText = new HashMap<String, String>();
	/**
	 * Starts true so the first load() runs a pull-down refresh. load() turns it off, and a
	 * successful add turns it back on.
	 */
	private boolean mRefresh = true;
	private List<ProductModel> mData = new ArrayList<ProductModel>();
	// 搜索条件
	private String mSearchText = "";

	private ProgressBar progressBar;

	@Override
	protected void init() {

		super.init();
		txtProductTitle = (TextView) findViewById(R.id.txtProductTitle);
		txtProductNum = (TextView) findViewById(R.id.txtProductNum);

		listView = (ListView) findViewById(R.id.listView);
		mAdapter = new ProductAllAdapter();
		listView.setAdapter(mAdapter);

		layoutNoSearch = (LinearLayout) findViewById(R.id.layoutNoSearch);

		swipe_refresh = (SwipeRefreshLayoutEx) findViewById(R.id.swipe_refresh);
		swipe_refresh.setColorSchemeResources(android.R.color.holo_red_light,
				android.R.color.holo_green_light,
				android.R.color.holo_blue_bright,
				android.R.color.holo_orange_light);
		swipe_refresh.setFooterView(getActivity(), listView,
				R.layout.listview_footer);
		swipe_refresh.setOnRefreshListener(this);
		swipe_refresh.setOnLoadListener(this);

		editSearch = (EditText) findViewById(R.id.editSearch);
		// Touching the search box drops the focused row and all typed prices. Returning false lets
		// the EditText still receive the touch and take focus.
		editSearch.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mIndex = -1;
				mText.clear();
				return false;
			}
		});
		editSearch.addTextChangedListener(getSearchTextWatcher());

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// This is called last because load() posts to swipe_refresh, which must be assigned first.
		refreshList();
	}

	@Override
	protected void registerListener() {
		super.registerListener();
		// Registering here is paired with removal in onDestroyView, so service events stop
		// reaching this fragment once its views are gone.
		App.getInstance().getService("Other_Service", OthersServices.class)
				.addPropertyChangeListener(this);
	}

	@Override
	public void onDestroyView() {
		App.getInstance().getService("Other_Service", OthersServices.class)
				.removePropertyChangeListener(this);
		super.onDestroyView();
	}

	@Override
	protected int getLayoutID() {

		return R.layout.fragment_addproduct;
	}

	@Override
	public void onClick(View v) {
		// Only add buttons tagged with a Holder are handled here; every click still falls through
		// to super.onClick.
		if (v.getId() == R.id.btnShelves && v.getTag() != null
				&& v.getTag() instanceof Holder) {
			Holder holder = (Holder) v.getTag();
			ProductModel data = holder.model;
			if (data == null) {
				return;
			}
			// An empty price stops the add and puts focus in that row's field. Any other text is
			// sent exactly as typed, for example "12.5".
			if (holder.editPrice.getText().toString().equalsIgnoreCase("")) {
				holder.editPrice.requestFocus();
				// 弹出金额不能为空
				com.daltalia.util.T.showShort(getActivity(), "请输入单价");
				return;
			}
			/* 执行上架操作 */
			asyncAdd(data.mProductId, holder.editPrice.getText().toString());
			// The bar is hidden again in onPostExecute's finally block, whatever the result.
			progressBar.setVisibility(View.VISIBLE);
		}
		super.onClick(v);
	}

	// -------------------------------------------------------------------产品列表(上拉下拉逻辑)

	@Override
	public void setRefresh(boolean val) {
		mRefresh = val;
	}

	@Override
	public boolean isRefresh() {
		return mRefresh;
	}

	@Override
	public void onLoad() {
		// The next page's offset is the number of rows already loaded. For example, with 20 rows
		// it requests "20".
		if (null != mData) {
			if (mSearchText.equalsIgnoreCase(""))
				App.getInstance().getService("Other_Service",
						OthersServices.class).asyncGetAllMerchaces(mData.size() + "");
			else
				App.getInstance().getService("Other_Service",
						OthersServices.class).asyncSearchAllMerchaces(
						mData.size() + "", mSearchText);
		}
	}

	@Override
	public void onRefresh() {
		if (mSearchText.equalsIgnoreCase(""))
			App.getInstance().getService("Other_Service", OthersServices.class)
					.asyncGetAllMerchaces("0");
		else
			App.getInstance().getService("Other_Service", OthersServices.class)
					.asyncSearchAllMerchaces("0", mSearchText);
	}

	public void refreshList() {

		load();
	}

	protected void load() {

		if (isRefresh()) {
			// post runs the refresh on the view's message queue after the current pass. Clearing
			// the flag immediately means a second load() before that runs does not post again.
			swipe_refresh.post(new Runnable() {
				@Override
				public void run() {
					swipe_refresh.setRefreshing(true);
					onRefresh();
				}
			});
			setRefresh(false);
		}
	}

	@Override
	protected void closeLoading() {

		// This guards against closeLoading being called before init has assigned swipe_refresh.
		if (null != swipe_refresh) {
			swipe_refresh.setRefreshing(false);
			swipe_refresh.setLoadingMore(false);
		}
	}

	// --------------------------------------------------------------内部类

	private class Holder {
		CircleImageView image; // 图片
		TextView txtItemName; // 商品名称
		TextView btnShelves; // 上架按钮
		EditText editPrice; // 单价

		ProductModel model; // 当前对应的item
	}

	/**
	 * The adapter reads the mData field on every call, so replacing that list in propertyChange
	 * takes effect at the next notifyDataSetChanged.
	 */
	class ProductAllAdapter extends BaseAdapter {
		LayoutInflater mInflater = getActivity().getLayoutInflater();

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder = null;
			// A recycled view reuses its Holder; only a newly inflated row looks up its children
			// and installs the decimal filter.
			if (convertView != null && convertView.getTag() != null) {
				holder = (Holder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.order_item2, null);
				holder = new Holder();
				holder.image = (CircleImageView) convertView
						.findViewById(R.id.image);
				holder.txtItemName = (TextView) convertView
						.findViewById(R.id.txtItemName);
				holder.btnShelves = (TextView) convertView
						.findViewById(R.id.btnShelves);
				holder.editPrice = (EditText) convertView
						.findViewById(R.id.editPrice);
				holder.editPrice.setFilters(new InputFilter[] { lengthfilter });
			}
			// The listener is reset on every bind so it captures this row's position, not the
			// position the recycled view showed before.
			holder.editPrice.setOnTouchListener(new View.OnTouchListener() {
				@SuppressLint("ClickableViewAccessibility")
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						mIndex = position;
					}
					return false;
				}
			});

			final ProductModel data = mData.get(position);
			holder.model = data;
			App.getInstance().getImageLoaderService()
					.load(holder.image, data.mProductUrl);
			if (data.mProductUrl != null) {
				holder.image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						jumpTo(ShowProductImgFragment.create(data.mProductUrl));
					}
				});
			}
			holder.txtItemName.setText(data.mProductName);

			// A value of 1 marks a product already added: the grey button and the price field is
			// locked. A price of "0.0000" shows as "0.00". Any other price is parsed and shown
			// with two decimals, for example "12.5000" becomes "12.50", and is copied into mText
			// so the setText below keeps it.
			if (data.mIsAdd == 1) {
				holder.btnShelves.setBackgroundResource(R.drawable.btn_add_grey);
				holder.btnShelves.setTextColor(0xff8c8c8c);
				holder.btnShelves.setText("已添加");
				if (data.mProductPrice.equalsIgnoreCase("0.0000")) {
					holder.editPrice.setText("0.00");
				} else {
					DecimalFormat df = new DecimalFormat("##0.00");
					holder.editPrice.setText(df.format(Double
							.parseDouble(data.mProductPrice)));
					mText.put("" + position,
							df.format(Double.parseDouble(data.mProductPrice)));
				}
				holder.editPrice.setEnabled(false);
			} else {
				holder.editPrice.setEnabled(true);
				holder.editPrice.setText("");
				holder.btnShelves
						.setBackgroundResource(R.drawable.btn_add_orange);
				holder.btnShelves.setTextColor(0xffffffff);
				holder.btnShelves.setText("添加");
				holder.btnShelves.setTag(holder);
				holder.btnShelves.setOnClickListener(AddProductFragment.this);
			}

			// Every edit is stored in mText under this row's position.
			holder.editPrice.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence text, int start,
						int before, int count) {
					mText.put("" + position, text.toString());
				}

				@Override
				public void beforeTextChanged(CharSequence text, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable text) {
				}
			});
			// A missing entry becomes "" so the row's final text, taken from mText, is never null.
			// This overrides the text set above.
			if (mText.get("" + position) == null) {
				mText.put("" + position, "");
			}
			holder.editPrice.setText(mText.get("" + position));
			// Focus is cleared on every row and given back only to the row matching mIndex.
			holder.editPrice.clearFocus();
			if (mIndex != -1 && mIndex == position) {
				holder.editPrice.requestFocus();
			}

			return convertView;
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	public void propertyChange(PropertyChangeEvent event) {

		// The full-list result replaces mData, shows either the list or the empty layout, and
		// takes the count label from the first item's mTire.
		if (event.getPropertyName().equalsIgnoreCase("All_Merchaces_Success")) {
			txtProductTitle.setText("平台全部商品");
			mData = (List<ProductModel>) event.getNewValue();
			if (mData != null && mData.size() > 0) {
				listView.setVisibility(View.VISIBLE);
				layoutNoSearch.setVisibility(View.GONE);
			} else {
				listView.setVisibility(View.GONE);
				layoutNoSearch.setVisibility(View.VISIBLE);
			}
			if (mData.size() > 0) {
				txtProductNum.setText(mData.get(0).mTire + "种");
			}
			mAdapter.notifyDataSetChanged();
			// Typed prices are dropped because positions now refer to different products.
			mText.clear();
			closeLoading();
		} else if (event.getPropertyName().equalsIgnoreCase("Search_Merchaces_Success")) {
			mData = (List<ProductModel>) event.getNewValue();
			if (mData != null && mData.size() > 0) {
				listView.setVisibility(View.VISIBLE);
				layoutNoSearch.setVisibility(View.GONE);
			} else {
				listView.setVisibility(View.GONE);
				layoutNoSearch.setVisibility(View.VISIBLE);
			}
			txtProductTitle.setText("搜索结果");
			txtProductNum.setText("");
			mAdapter.notifyDataSetChanged();
			mText.clear();
			closeLoading();
		}
		// The base class sees every event after this fragment's own handling.
		super.propertyChange(event);
	}

	// ----------------------------------私有方法
	private TextWatcher getSearchTextWatcher() {

		return new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Clearing the text reloads the full list from offset "0". Non-empty text starts a
				// search only when it differs from the last searched text, so the same text is not
				// requested twice.
				if (s.toString().equalsIgnoreCase("")) {
					App.getInstance().getService("Other_Service",
							OthersServices.class).asyncGetAllMerchaces("0");
					mSearchText = "";
				} else {
					if (!mSearchText.equalsIgnoreCase(s.toString())) {
						App.getInstance()
								.getService("Other_Service",
										OthersServices.class)
								.asyncSearchAllMerchaces("0", s.toString());
					}
					mSearchText = s.toString();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
	};

	// 请求添加商品,成功后刷新列表
	private void asyncAdd(final String merchanceid, final String price) {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				// If the request throws, the result stays "". new JSONObject("") then throws in
				// onPostExecute, which catches it, and the progress bar is still hidden.
				String result = "";
				try {
					String url = HanNongSite.MerchanceAdd;
					User user = App.getInstance().getUserService()
							.getCurrentUser();
					// Parameters are passed as alternating name and value. stock, isspecal and
					// speprice are always sent as "0".
					url = HanNongSite.generateRequestUrl(url, new String[] {
							"merchanceid", merchanceid, "userid",
							user.mUserID, "tokenid", user.mTokenID, "price",
							price, "stock", "0", "isspecal", "0", "speprice",
							"0" });
					result = HanNongSite.getInstance().httpRequest(url);
				} catch (Exception e) {
					Log.e("", e);
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					// Only status 1 reloads the list; the "msg" text is shown for any response
					// that has a status.
					if (json.has("status")) {
						int status = json.optInt("status");
						if (status == 1) {
							setRefresh(true);
							refreshList();
							mAdapter.notifyDataSetChanged();
						}
						com.daltalia.util.T.showShort(getActivity(),
								json.optString("msg"));
					}
				} catch (Exception e) {
					Log.e("", e);
				} finally {
					progressBar.setVisibility(View.GONE);
				}
			}
		}.execute();
	}

	/**
	 * Limits the digits after the decimal point to DECIMAL_DIGITS. Returning null accepts the
	 * input unchanged. For example, with "3.45" in the field and "6" typed at the end: dotJudge[1]
	 * is "45", so dotCount = 2 + 1 - 2 = 1 and the source is cut to "", which drops the digit.
	 * With "3.4" in the field, dotCount is 0, so the digit is accepted and the text becomes
	 * "3.46".
	 */
	InputFilter lengthfilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			CharSequence sortChar = null;
			// 限制小数部分的位数
			if (!"".equals(source.toString())) {
				String judgeDot = dest.toString();
				String[] dotJudge = judgeDot.split("\\.");
				// Edits at or before the dot are in the integer part and are not limited.
				if (dotJudge.length > 1 && dstart > judgeDot.indexOf(".")) {
					String valueDot = dotJudge[1];
					int dotCount = valueDot.length() + 1 - DECIMAL_DIGITS;
					if (dotCount > 0) {
						sortChar = source.subSequence(start, end - dotCount);
					}
				}
			}
			return sortChar;
		}
	};
	private static final int DECIMAL_DIGITS = 2;// 小数部分的长度
}
