/*
 * Shows the store's product list and lets the seller edit prices, list, unlist or delete products.
 * The rows are not stored here: the adapter reads the "StoreProductDataList" entry of the data
 * cache on every call. The store service fills that entry, and the "GetStoreProductSuccess" event
 * tells this fragment to redraw and stop the spinners. The edit button toggles mNotify, so rows
 * show price editors. Typed prices are written into the models and collected in
 * changeProductModels, and the second click sends them in one batch. Each server action runs as an
 * AsyncTask, then sets mRefresh back to true and reloads, because load() only runs while that flag
 * is set.
 */
package com.daltalia.xiaofan.view;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daltalia.App;
import com.daltalia.listener.Refreshable;
import com.daltalia.log.Log;
import com.daltalia.model.ProductModel;
import com.daltalia.model.StoreModel;
import com.daltalia.model.User;
import com.daltalia.service.DataCacheService;
import com.daltalia.service.HanNongSite;
import com.daltalia.service.StoreService;
import com.daltalia.util.T;
import com.daltalia.view.ShowProductImgFragment;
import com.daltalia.view.custom.SwipeRefreshLayoutEx;
import com.daltalia.xiaofan.R;
import com.daltalia.xiaofan.view.product.AddProductFragment;

import java.beans.PropertyChangeEvent;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品管理
 *
 */
public class ProductFragemt extends BaseStoreFragment implements
		SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayoutEx.OnLoadListener, Refreshable,
		AdapterView.OnItemLongClickListener {

	private ListView mListView;
	private SwipeRefreshLayoutEx mSwipeLayout;

	private ProductAdapter mAdapter;
	/**
	 * Gate for load(): a load runs only while this is true and clears it at once, so each reload
	 * needs setRefresh(true) first. It starts true so the first load in init goes through.
	 */
	private boolean mRefresh = true;

	private TextView addProduct;


	private TextView txtEditInfo;
	/**
	 * Edit mode read by getView: false shows the listed or unlisted status text, true shows the
	 * price editor and the layout chosen by mType.
	 */
	private boolean mNotify = false;

	private TextView txtShangJia;
	private TextView txtXiaJia;
	/**
	 * Position of the row whose price field last got a touch-up, so getView can give that field
	 * focus again after a redraw; -1 means no row.
	 */
	private int mIndex = -1;
	/**
	 * Its parity picks the edit button's action: even enters edit mode, odd saves and leaves it.
	 */
	private int editClickCount = 0;

	/**
	 * Models whose price was typed in edit mode, each added at most once by contains().
	 * saveProductInfo clears it after building the batch.
	 */
	List<ProductModel> changeProductModels = new ArrayList<ProductModel>();

	/**
	 * Batch payload for asyncChangeProductInfo, rebuilt by each saveProductInfo call and read
	 * later on the task's background thread.
	 */
	JSONArray orderjson = new JSONArray();

	/**
	 * Number of decimal places lengthfilter allows in a price field.
	 */
	private static final int DECIMAL_DIGITS = 2;

	private StoreModel mStoreModel = new StoreModel();

	private TextView txtShanChu;

	private View mHeaderContainer;

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_product;
	}

	@Override
	protected void init() {
		super.init();

		mListView = (ListView) mRootView.findViewById(R.id.listView);
		// The adapter is kept in a field because the tasks and listeners call notifyDataSetChanged
		// on it.
		mListView.setAdapter(mAdapter = new ProductAdapter());
		mListView.setOnItemLongClickListener(this);
		// 设置下拉刷新
		mSwipeLayout = (SwipeRefreshLayoutEx) mRootView
				.findViewById(R.id.swipe_refresh);
		mSwipeLayout.setColorSchemeResources(R.color.red_light,
				R.color.green_light, R.color.blue_bright,
				R.color.orange_light);

		// The footer row shows progress while onLoad fetches the next page.
		mSwipeLayout.setFooterView(getActivity(), mListView,
				R.layout.listview_footer);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setOnLoadListener(this);

		addProduct = (TextView) findViewById(R.id.addProduct);
		addProduct.setOnClickListener(this);

		txtEditInfo = (TextView) findViewById(R.id.txtEditInfo);
		txtEditInfo.setOnClickListener(this);

		// 异步获取当前用户的店铺信息
		App.getInstance().getService("Store_Service",
				StoreService.class).asycGetNowUserStoreInfo();

		// Set again here because the fragment instance may outlive its view with the flag already
		// cleared; without it, a recreated view would not load.
		setRefresh(true);
		refreshList();
	}

	/**
	 * Paired with the removal in onDestroyView, so events stop arriving once the views are gone.
	 */
	@Override
	protected void registerListener() {
		// 事件监听
		App.getInstance().getStoreService().addPropertyChangeListener(this);
	}


	@Override
	public void onDestroyView() {
		// Unsubscribes before super tears down the view, so propertyChange is not called on a dead
		// adapter.
		App.getInstance().getStoreService().removePropertyChangeListener(this);
		super.onDestroyView();
	}

	@Override
	public void setRefresh(boolean val) {
		mRefresh = val;
	}

	@Override
	public boolean isRefresh() {
		return mRefresh;
	}

	protected SwipeRefreshLayoutEx getSwipeRefreshLayout() {
		return mSwipeLayout;
	}

	protected ListView getListView() {
		return mListView;
	}

	// 手动设置刷新
	public void refreshList() {
		// Only reloads if mRefresh is true; otherwise nothing happens.
		load();
	}

	// 下拉刷新
	protected void load() {
		// The runnable is posted to the layout so the spinner starts once the view can show it.
		// The flag is cleared as soon as the request is scheduled, not when data arrives, so more
		// calls before the next setRefresh(true) do nothing.
		if (isRefresh()) {
			getSwipeRefreshLayout().post(new Runnable() {
				@Override
				public void run() {
					getSwipeRefreshLayout().setRefreshing(true);
					onRefresh();

				}
			});
			setRefresh(false);
		}
	}

	// 上拉加载
	@Override
	public void onLoad() {
		// Next page offset is the count of rows already cached: with 20 cached rows the request
		// starts at "20". With a null or empty cache no request is sent.
		List<ProductModel> lastMember = App.getInstance()
				.getService("DataCache_Service",
						DataCacheService.class).get("StoreProductDataList");
		// 判断下是否有值
		if (lastMember != null && lastMember.size() > 0) {
			String lastStartId = String.valueOf(lastMember.size());
			App.getInstance().getService("Store_Service",
					StoreService.class)
					.asyncGetStoreProduct(lastStartId, "0");

		}
	}

	// 刷新
	@Override
	public void onRefresh() {
		// A full refresh always asks from offset "0".
		App.getInstance().getService("Store_Service",
				StoreService.class).asyncGetStoreProduct("0", "0");
	}

	// 关闭刷新
	@Override
	protected void closeLoading() {
		// The null check covers calls that arrive before init has found the layout.
		if (mSwipeLayout != null) {
			// 设置刷新停止
			mSwipeLayout.setRefreshing(false);
			// 设置加载停止
			mSwipeLayout.setLoadingMore(false);
		}
	}
	/** 点击、长按、更新、事件监听 **/

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		super.propertyChange(event);
		/** 获取商家数据成功 **/
		if ("GetStoreProductSuccess".equalsIgnoreCase(event
				.getPropertyName())) {
			// Only this event is handled here; the adapter picks up the new cached list on redraw.
			mAdapter.notifyDataSetChanged();
			// 刷新结束 取消
			closeLoading();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v.getId() == R.id.txtEditInfo) {
			// Entering edit mode: the label becomes save and the rows are redrawn with price
			// editors.
			if (editClickCount % 2 == 0) {
				editClickCount++;
				txtEditInfo.setText("保存");
				mNotify = true;
				mAdapter.notifyDataSetChanged();

				refreshList();
			} else if (editClickCount % 2 == 1) {
				// Leaving edit mode: the rows go back to status text, then all collected edits are
				// sent.
				editClickCount = editClickCount + 1;
				txtEditInfo.setText("编辑");
				mNotify = false;
				// 编辑状态为所有编辑框不可编辑
				// 并保存编辑框里面的信息，调用保存方法

				mAdapter.notifyDataSetChanged();
				if (changeProductModels != null) {
					saveProductInfo(changeProductModels);
				}
			}
		} else if (v.getId() == R.id.addProduct) {
			// Opens the add-product screen.
			jumpTo(new AddProductFragment());
		}

	}

	/**
	 * 商家商品 下架
	 */
	private void StoreProductXiaJia(final ProductModel model) {
		// Unlists one product: sends its tmerid with state "0" and the current user's id and
		// token. If the request throws, the result stays "", so new JSONObject throws
		// JSONException and it is only logged. Each status shows the server message, redraws and
		// reloads. The finally call to refreshList then finds mRefresh already cleared.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				String merid = model.mTmerID;
				User user = App.getInstance().getUserService()
						.getCurrentUser();
				try {
					String requestUrl = HanNongSite
							.generateRequestUrl(
									HanNongSite.StoreProductUpADown,
									new String[] { "userid", user.mUserID,
											"tokenid", user.mTokenID, "tmerid",
											merid, "state", "0" });
					result = HanNongSite.getInstance()
							.httpRequest(requestUrl);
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
					switch (status) {
					case 1:
						T.showLong(getActivity(), json.optString("msg"));
						mAdapter.notifyDataSetChanged();
						setRefresh(true);
						refreshList();
						return;
					case -1:
						T.showLong(getActivity(), json.optString("msg"));
						mAdapter.notifyDataSetChanged();
						setRefresh(true);
						refreshList();
						return;
					default:
						T.showLong(getActivity(), json.optString("msg"));
						mAdapter.notifyDataSetChanged();
						setRefresh(true);
						refreshList();
						return;
					}

				} catch (JSONException e) {
					Log.e("", e);

				} finally {
					refreshList();
				}
			}

		}.execute();
	}

	/**
	 * 商家商品 上架
	 */
	private void StoreProductShangJia(final ProductModel model) {
		// Lists one product: sends state "1" together with the model's current price and amount,
		// so prices typed in edit mode go with it. On status 1, entries in changeProductModels
		// with the same product id get mState 1. The default branch shows no message.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {

			}

			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				String merid = model.mTmerID;
				User user = App.getInstance().getUserService()
						.getCurrentUser();
				try {
					String requestUrl = HanNongSite
							.generateRequestUrl(
									HanNongSite.StoreProductUpADown,
									new String[] { "userid", user.mUserID,
											"tokenid", user.mTokenID, "tmerid",
											merid, "state", "1", "price",
											model.mProductPrice, "num",
											String.valueOf(model.mProductMount) });
					result = HanNongSite.getInstance()
							.httpRequest(requestUrl);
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
					switch (status) {
					case 1:
						T.showLong(getActivity(), json.optString("msg"));
						for (int i = 0; i < changeProductModels.size(); i++) {
							if (changeProductModels.get(i).mProductId
									.equals(model.mProductId)) {
								changeProductModels.get(i).mState = 1;
							}
						}
						mAdapter.notifyDataSetChanged();
						setRefresh(true);
						refreshList();
						return;

					case -1:
						T.showLong(getActivity(), json.optString("msg"));
						mAdapter.notifyDataSetChanged();
						setRefresh(true);
						refreshList();
						return;
					default:
						mAdapter.notifyDataSetChanged();
						setRefresh(true);
						refreshList();
						return;
					}

				} catch (JSONException e) {
					Log.e("", e);

				} finally {
					refreshList();
				}
			}

		}.execute();
	}

	/**
	 * 商家商品 删除
	 */
	private void StoreProductShanChu(final String mTmerID) {
		// Deletes by tmerid alone; the reply is handled as in the unlist task, except that an
		// unknown status shows no message.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected void onPreExecute() {

			}

			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				User user = App.getInstance().getUserService()
						.getCurrentUser();
				try {
					String requestUrl = HanNongSite.generateRequestUrl(
							HanNongSite.StoreProductShanChu, new String[] {
									"userid", user.mUserID, "tokenid",
									user.mTokenID, "tmerid", mTmerID });
					result = HanNongSite.getInstance()
							.httpRequest(requestUrl);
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
					switch (status) {
					case 1:
						T.showLong(getActivity(), json.optString("msg"));
						mAdapter.notifyDataSetChanged();
						setRefresh(true);
						refreshList();
						return;
					case -1:
						T.showLong(getActivity(), json.optString("msg"));
						mAdapter.notifyDataSetChanged();
						setRefresh(true);
						refreshList();
						return;
					default:
						mAdapter.notifyDataSetChanged();
						setRefresh(true);
						refreshList();
						return;
					}

				} catch (JSONException e) {
					Log.e("", e);

				} finally {
					refreshList();
				}
			}

		}.execute();

	}

	/**
	 * 保存所有编辑后数据
	 * 
	 * @param lists
	 */
	public void saveProductInfo(List<ProductModel> lists) {
		// Builds one JSON object per edited model: two edited rows give a two-object orderjson.
		// Clearing the list makes the next edit session start empty. The request is sent even if
		// building failed, with whatever orderjson holds by then.
		JSONObject obj = new JSONObject();
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray();
			orderjson = new JSONArray();
			User user = App.getInstance().getUserService().getCurrentUser();
			for (int i = 0; i < lists.size(); i++) {
				JSONObject object = new JSONObject();
				object.put("tmerid", lists.get(i).mTmerID);
				object.put("stock", lists.get(i).mProductMount);
				object.put("price", lists.get(i).mProductPrice);
				object.put("iusing", lists.get(i).mType);
				object.put("speprice", lists.get(i).mProductSlaePrice);
				orderjson.put(object);
			}
			lists.clear();
		} catch (Exception e) {
			Log.e("error", e);
		}
		asyncChangeProductInfo();
	}

	/**
	 * 批量编辑商家商品
	 * 
	 */
	private void asyncChangeProductInfo() {
		// Sends the whole batch URL-encoded as UTF-8 in the "orderjson" parameter. Unlike the
		// single-product tasks there is no finally reload, and an unreadable reply shows the
		// server_error toast.
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				User user = App.getInstance().getUserService()
						.getCurrentUser();
				try {
					String requestUrl = HanNongSite.generateRequestUrl(
							HanNongSite.ChangeProductInfos, new String[] {
									"orderjson",
									URLEncoder.encode(orderjson.toString(),
											"utf-8"), "userid", user.mUserID,
									"tokenid", user.mTokenID });
					result = HanNongSite.getInstance()
							.httpRequest(requestUrl);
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
					switch (status) {
					case 1:
						T.showLong(getActivity(), json.optString("msg"));
						mAdapter.notifyDataSetChanged();
						setRefresh(true);
						refreshList();
						return;
					case -1:
						T.showLong(getActivity(), json.optString("msg"));
						mAdapter.notifyDataSetChanged();
						setRefresh(true);
						refreshList();
						return;
					default:
						mAdapter.notifyDataSetChanged();
						setRefresh(true);
						refreshList();
						return;
					}

				} catch (JSONException e) {
					Log.e("", e);
					T.showLong(getActivity(), R.string.server_error);
				}
			}

		}.execute();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The model comes from the tag set at the end of getView. The visibility changes below
		// only touch this row view; getView inflates new rows, so the next notifyDataSetChanged
		// drops them.
		final ProductModel getProductModel = (ProductModel) view
				.getTag(R.id.tag_data);
		view.findViewById(R.id.layoutPriceMun).setVisibility(View.VISIBLE);
		view.findViewById(R.id.numContainer).setVisibility(View.GONE);
		view.findViewById(R.id.layout1).setVisibility(View.GONE);
		view.findViewById(R.id.layout2).setVisibility(View.GONE);
		TextView DeliteTextView = (TextView) view
				.findViewById(R.id.txtShanChu);
		final TextView cancleTextView = (TextView) view
				.findViewById(R.id.txtquxiao);

		final LinearLayout layoutCancleAndDel = (LinearLayout) view
				.findViewById(R.id.layoutCancleAndDel);
		layoutCancleAndDel.setVisibility(View.VISIBLE);
		DeliteTextView.setVisibility(View.VISIBLE);
		cancleTextView.setVisibility(View.VISIBLE);
		DeliteTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The reload starts right away, before the delete reply arrives; the task reloads
				// again when it finishes.
				StoreProductShanChu(getProductModel.mTmerID);
				mAdapter.notifyDataSetChanged();
				setRefresh(true);
				refreshList();

			}
		});
		cancleTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				layoutCancleAndDel.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged();
				setRefresh(true);
				refreshList();
			}
		});

		// Returning true consumes the long press, so no normal item click follows.
		return true;
	}

	// 限制字数的过滤器 已限制2位小数为例
	InputFilter lengthfilter = new InputFilter() {

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			// 删除等特殊字符，直接返回
			if ("".equals(source.toString())) {
				return null;
			}
			String dvalue = dest.toString();
			String[] splitArray = dvalue.split("\\.");
			// Only input placed after the dot is limited. With dest "12.34", dotvalue is "34" and
			// diff = 2 + 1 - 2 = 1. One typed digit is cut to an empty sequence and rejected,
			// which caps the field at two decimals.
			if (splitArray.length > 1 && dstart > dvalue.indexOf(".")) {
				String dotvalue = splitArray[1];
				int diff = dotvalue.length() + 1 - DECIMAL_DIGITS;
				if (diff > 0) {
					return source.subSequence(start, end - diff);
				}
			}
			return null;
		}
	};

	/**
	 * Keeps no list of its own; each call reads the cached list, so any change to it shows after
	 * notifyDataSetChanged.
	 */
	class ProductAdapter extends BaseAdapter {
		
		
		
		private List<ProductModel> getItems() {
			return (List<ProductModel>) App.getInstance()
					.getService("DataCache_Service",
							DataCacheService.class).get("StoreProductDataList");
		}

		@Override
		public int getCount() {
			// A missing cache entry counts as zero rows.
			return getItems() != null ? getItems().size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return getItems() != null ? getItems().get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call instead of reusing convertView, so each row
			// starts from the layout's default visibility and listeners.
			Item mItem = new Item();
			convertView = LayoutInflater.from(getActivity()).inflate(
					R.layout.fragment_storegood_item, null);

			mItem.image = (ImageView) convertView.findViewById(R.id.image);
			mItem.txtItemName = (TextView) convertView
					.findViewById(R.id.txtItemName);
			mItem.txtPrice = (TextView) convertView.findViewById(R.id.txtPrice);
			mItem.num = (TextView) convertView.findViewById(R.id.num);
			mItem.editPrice = (EditText) convertView
					.findViewById(R.id.editPrice);

			mItem.editPrice.setFilters(new InputFilter[] { lengthfilter });

			convertView.setTag(mItem);

			// Returning false lets the EditText still handle the touch; it only records which row
			// was tapped.
			mItem.editPrice.setOnTouchListener(new View.OnTouchListener() {

				@Override
				@SuppressLint({ "ClickableViewAccessibility", "ClickableViewAccessibility" })
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						mIndex = position;
					}
					return false;
				}
			});

			// getItem returns null only when the cache is missing, and then getCount is 0, so the
			// model here is present.
			final ProductModel model = (ProductModel) getItem(position);

			if (TextUtils.isEmpty(model.mProductUrl)) {
				mItem.image.setImageResource(R.drawable.empty_photo);
			} else {
				App.getInstance().getImageLoaderService()
						.load(mItem.image, model.mProductUrl);
				mItem.image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						jumpTo(ShowProductImgFragment
								.create(model.mProductUrl));
					}
				});

			}

			mItem.txtItemName.setText(model.mProductName);

			// mProductPrice must parse as a decimal; it is rounded half-up to two places, so
			// "3.456" shows as "3.46".
			BigDecimal bd = new BigDecimal(model.mProductPrice).setScale(2,
					BigDecimal.ROUND_HALF_UP);

			mItem.txtPrice.setText(bd.toString() + "元/斤");
			// These shared fields are overwritten for each row; the listeners below close over
			// this row's model, so every row's buttons act on their own product.
			txtShangJia = (TextView) convertView.findViewById(R.id.txtShangJia);
			txtXiaJia = (TextView) convertView.findViewById(R.id.txtXiaJia);
			if (!mNotify) {

				// Only mType 0 and 1 change the status text; any other value leaves the layout
				// default.
				if (model.mType == 0) {
					((TextView) convertView.findViewById(R.id.num))
							.setText("未上架");
				} else if (model.mType == 1) {
					((TextView) convertView.findViewById(R.id.num))
							.setText("已上架");
				}

			} else {

				// mType decides whether layout2 (0) or layout1 (1) is shown; both hide
				// layoutPriceMun and show the price row.
				if (model.mType == 0) {
					convertView.findViewById(R.id.layoutPriceMun).setVisibility(
							View.GONE);
					convertView.findViewById(R.id.layoutPrice).setVisibility(
							View.VISIBLE);
					convertView.findViewById(R.id.layout2).setVisibility(
							View.VISIBLE);
					convertView.findViewById(R.id.layout1).setVisibility(
							View.GONE);
				} else if (model.mType == 1) {
					convertView.findViewById(R.id.layoutPriceMun).setVisibility(
							View.GONE);
					convertView.findViewById(R.id.layoutPrice).setVisibility(
							View.VISIBLE);
					convertView.findViewById(R.id.layout2).setVisibility(
							View.GONE);
					convertView.findViewById(R.id.layout1).setVisibility(
							View.VISIBLE);
				}

				convertView.findViewById(R.id.numContainer).setVisibility(
						View.GONE);

				BigDecimal bd2 = new BigDecimal(model.mProductPrice).setScale(
						2, BigDecimal.ROUND_HALF_UP);

				mItem.editPrice.setTag(model);
				txtShangJia.setTag(model);
				mItem.editPrice.setText(bd2.toString());

				// Attached after setText, so filling in the starting price does not mark the row
				// as changed.
				mItem.editPrice.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						String inputPrice = s.toString();
						// Empty input or a lone "." is skipped, so an unfinished price never
						// reaches the model.
						if (TextUtils.isEmpty(inputPrice) || ".".equals(inputPrice)) {
							return;
						}
						model.mProductPrice = inputPrice;
						// contains() keeps each model in the batch at most once, by the model's
						// equals.
						if (!changeProductModels.contains(model)) {
							changeProductModels.add(model);
						}
					}
				});
			}
			txtShangJia.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					StoreProductShangJia(model);
					mAdapter.notifyDataSetChanged();
				}
			});

			txtXiaJia.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					StoreProductXiaJia(model);
					mAdapter.notifyDataSetChanged();

				}
			});

			// Focus is cleared and then given back only to the tapped row, so the field being
			// typed in keeps focus across redraws.
			mItem.editPrice.clearFocus();
			if (mIndex != -1) {
				if (mIndex == position) {

					mItem.editPrice.requestFocus();

				}
			}

			// Read back by onItemLongClick to know which product was pressed.
			convertView.setTag(R.id.tag_data, model);
			return convertView;
		}
	}

	/**
	 * Holds the views of one row; it is set as the row's tag, but each getView call fills a new
	 * one.
	 */
	class Item {
		ImageView image;
		TextView txtItemName;
		EditText editPrice;
		TextView num;
		TextView txtPrice;
	}

}
