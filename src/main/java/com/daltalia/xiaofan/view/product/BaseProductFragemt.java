/*
 * Shows a store's products in a pull-to-refresh list with paging and a live search list, and lets
 * the user shelve, unshelve, edit or delete each product through server requests. Subclasses
 * supply the two backing lists and the title, and both adapters read those lists on every call, so
 * their contents decide what is drawn. Pulls and paging ask StoreService for data, and the
 * fragment listens to that service for property changes while its view exists. Row views share one
 * Holder as their tag, so a single onClick dispatches by view id and finds the tapped product. A
 * successful change re-arms the refresh flag and reloads the list.
 */
package com.daltalia.xiaofan.view.product;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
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
import com.daltalia.service.Constants;
import com.daltalia.service.HanNongSite;
import com.daltalia.service.StoreService;
import com.daltalia.util.StringUtils;
import com.daltalia.util.T;
import com.daltalia.view.ShowProductImgFragment;
import com.daltalia.view.custom.CircleImageView;
import com.daltalia.view.custom.SwipeRefreshLayoutEx;
import com.daltalia.xiaofan.R;
import com.daltalia.xiaofan.view.BaseStoreFragment;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseProductFragemt extends BaseStoreFragment implements SwipeRefreshLayout.OnRefreshListener,
		SwipeRefreshLayoutEx.OnLoadListener, Refreshable, View.OnLongClickListener {

	/**
	 * Edit dialog and its widgets are rebuilt by each dialogCreate call, and onClick reads these
	 * fields when the dialog's confirm button fires.
	 */
	private AlertDialog mDialog;
	private EditText ediPrice;
	private EditText ediNewPrice;
	private EditText ediNum;
	private TextView btnInformationCancel;
	private TextView btnConfirm;
	private TextView txtProName;
	private EditText editSearch;
	private ListView listView;
	private SwipeRefreshLayoutEx swipe_refresh;
	private ProgressBar progressBar;
	private ProductAdapter mAdapter;
	private SearchAdapter mSearchAdapter;
	private ListView listviewSearch;
	protected String mSearchText = "";
	private LinearLayout layoutNoSearch;
	/**
	 * Product last picked by a row tap or a shelve/unshelve tap; the dialog's confirm writes the
	 * edited values straight into this same object before sending it.
	 */
	private ProductModel mItem;
	private TextView txtTitle;
	/**
	 * Gate for load(): it starts true so the first init loads, load() clears it, and only a
	 * successful server change or setRefresh(true) opens it again.
	 */
	private boolean mRefresh = true;
	 /**
	  * Largest number of digits lengthfilter lets the user type after the decimal point in the
	  * price fields.
	  */
	 private static final int DECIMAL_DIGITS = 2; 

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_product_base;
	}

	@Override
	protected void init() {
		// The views below are looked up only after super.init(), which sets up the layout returned
		// by getLayoutID.
		super.init();
		editSearch = (EditText) findViewById(R.id.editSearch);
		editSearch.addTextChangedListener(getSearchTextWatcher());
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(getTitel());
		listView = (ListView) findViewById(R.id.listView);
		mAdapter = new ProductAdapter();
		listView.setAdapter(mAdapter);

		listviewSearch = (ListView) findViewById(R.id.listviewSearch);
		mSearchAdapter = new SearchAdapter();
		listviewSearch.setAdapter(mSearchAdapter);

		swipe_refresh = (SwipeRefreshLayoutEx) findViewById(R.id.swipe_refresh);
		swipe_refresh.setColorSchemeResources(android.R.color.holo_red_light,
				android.R.color.holo_green_light,
				android.R.color.holo_blue_bright,
				android.R.color.holo_orange_light);
		// The footer inflated here under listView is what the swipe layout shows while onLoad
		// fetches the next page.
		swipe_refresh.setFooterView(getActivity(), listView,
				R.layout.listview_footer);
		swipe_refresh.setOnRefreshListener(this);
		swipe_refresh.setOnLoadListener(this);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		layoutNoSearch = (LinearLayout) findViewById(R.id.layoutNoSearch);

		// The first call succeeds because mRefresh starts true; later calls do nothing until
		// something re-arms the flag.
		refreshList();
	}

	@Override
	protected void registerListener() {
		super.registerListener();
		// Subscribes this fragment to the store service; onDestroyView removes it before the view
		// goes away so no change reaches a destroyed view.
		App.getInstance().getService("Store_Service", StoreService.class)
				.addPropertyChangeListener(this);
	}

	@Override
	public void onDestroyView() {
		App.getInstance().getService("Store_Service", StoreService.class)
				.removePropertyChangeListener(this);
		super.onDestroyView();
	}

	/**
	 * Dispatches every tap from rows and the edit dialog by view id; branches that return early
	 * skip the super.onClick call at the end.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.btnShelves && v.getTag() instanceof Holder) {
			Holder holder = (Holder) v.getTag();
			mItem = holder.model;
			if (holder == null || mItem == null)
				return;
			// A product that is already shelved is not sent again.
			if (mItem.mState == Constants.Type_Shelves_Goods) {
				return;
			}
			// Shelving needs a sale price and a stock other than zero, checked against the values
			// held in the model, not the dialog.
			if(mItem.mProductSlaePrice.equals("")||mItem.mProductMount==0){
				T.showShort(getActivity(), "特价和库存不能为空");
				return;
			}
			// State "1" asks the server to shelve and "0" to unshelve; the progress bar is hidden
			// again in asyncUpAdown's onPostExecute.
			asyncUpAdown("1", mItem);
			progressBar.setVisibility(View.VISIBLE);
		} else if (v.getId() == R.id.btnUndercarriage
				&& v.getTag() instanceof Holder) {
			Holder holder = (Holder) v.getTag();
			mItem = holder.model;
			if (holder == null || mItem == null || mItem.mState == Constants.Type_Unshelves_Goods) {
				return;
			}
			asyncUpAdown("0", mItem);
			progressBar.setVisibility(View.VISIBLE);
		} else if (v.getId() == R.id.layoutOrderItem
				&& v.getTag() instanceof Holder) {
			Holder holder = (Holder) v.getTag();
			mItem = holder.model;
			if (holder == null || mItem == null)
				return;
			// Editing is allowed only while the product is unshelved; a shelved product has to be
			// taken down first.
			if (mItem.mState == Constants.Type_Shelves_Goods) {// 当商品为上架状态是，点击不能出现编辑窗口
				return;
			}
			dialogCreate(mItem);
		} else if (v.getId() == R.id.btnConfirm) {
			// Stock must be neither empty nor exactly "0"; the text is then parsed with
			// Integer.parseInt into mItem.
			if(ediNum.getText().toString().equals("")||ediNum.getText().toString().equals("0")){
				T.showShort(getActivity(), "请输入数量");
				return;
			}							
			if(ediNewPrice.getText().toString().equals("")){
				T.showShort(getActivity(), "特价不能为空");
				return;
			}
			mItem.mProductMount = Integer.parseInt(ediNum.getText().toString());
			// An empty original-price field keeps the model's old price, so a price that came back
			// as "0.0000" and was left blank in the dialog is sent unchanged.
			if (!ediPrice.getText().toString().equals(""))
				mItem.mProductPrice = ediPrice.getText().toString();
			mItem.mProductSlaePrice = ediNewPrice.getText().toString();
			asyncUpdateAll(mItem);
			if (mDialog != null) {
				mDialog.dismiss();
			}
		} else if (v.getId() == R.id.btnInformationCancel) {
			if (mDialog != null) {
				mDialog.dismiss();
			}
		} else if (v.getId() == R.id.btnDelete
				&& v.getTag() instanceof Holder) {  //删除
			Holder holder = (Holder) v.getTag();
			if (holder != null && holder.model != null) {
				ProductModel model = holder.model;
				// Deletion runs right away, with no confirmation step beyond the long-press that
				// revealed this button.
				asyncDelete(model.mTmerID);
				progressBar.setVisibility(View.VISIBLE);
			}
		} else if (v.getId() == R.id.btnCancel
				&& v.getTag() instanceof Holder) {
			Holder holder = (Holder) v.getTag();
			if (holder != null && holder.model != null) {
				// Cancel undoes what onLongClick did and restores the shelve and unshelve buttons
				// of that row.
				holder.btnCancel.setVisibility(View.GONE);
				holder.btnDelete.setVisibility(View.GONE);
				holder.btnShelves.setVisibility(View.VISIBLE);
				holder.btnUndercarriage.setVisibility(View.VISIBLE);
			}
		}

		super.onClick(v);

	}

	public boolean onLongClick(View v) {
		// A long-press swaps the row's shelve and unshelve buttons for delete and cancel; getView
		// resets them on the next bind, so the swap doesn't follow a recycled row.
		if (v.getId() == R.id.layoutOrderItem && v.getTag() instanceof Holder) {
			Holder holder = (Holder) v.getTag();
			if (holder == null || holder.model == null)
				return false;
			holder.btnCancel.setVisibility(View.VISIBLE);
			holder.btnDelete.setVisibility(View.VISIBLE);
			holder.btnShelves.setVisibility(View.GONE);
			holder.btnUndercarriage.setVisibility(View.GONE);
		}
		// Returns false even when handled, so the long-press is not reported as consumed.
		return false;
	}

	public ProductAdapter getAdapter() {
		return mAdapter;
	}

	protected LinearLayout getLayoutSearch() {
		return layoutNoSearch;
	}

	protected ListView getListViewSearch() {
		return listviewSearch;
	}

	public SearchAdapter getSearchAdapter() {
		return mSearchAdapter;
	}

	public void setRefresh(boolean val) {
		mRefresh = val;
	}

	public boolean isRefresh() {
		return mRefresh;
	}

	public void refreshList() {
		load();
	}

	/**
	 * Left empty here, so calling it does nothing unless a subclass overrides it.
	 */
	public void refreshSearchList() {

	}

	/**
	 * Only runs when the refresh flag is set, and it clears the flag at once, so repeated calls
	 * before the posted task runs start just one refresh.
	 */
	protected void load() {
		if (isRefresh()) {
			// setRefreshing and onRefresh are deferred through the view's message queue instead of
			// running inside init.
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

	/**
	 * A pull always reloads the first page (offset "0"), and it also reruns the current search
	 * when the search box has text.
	 */
	public void onRefresh() {
		App.getInstance().getService("Store_Service", StoreService.class)
				.asyncManagerA("0", "0");
		if (!StringUtils.isEmpty(mSearchText)) {
			App.getInstance().getService("Store_Service", StoreService.class)
			.asyncSearchSource(mSearchText);	
		}
	}

	/**
	 * Paging passes the number of items already shown as the offset: with 20 rows loaded the call
	 * is asyncManagerA("0", "20"); nothing is requested if the source list is null.
	 */
	public void onLoad() {
		if( getDataSource()!=null)
			App.getInstance().getService("Store_Service", StoreService.class)
				.asyncManagerA("0", getDataSource().size() + "");
	}

	@Override
	protected void closeLoading() {
		// swipe_refresh is assigned only in init, so a call before that is ignored; both the pull
		// and load-more spinners are stopped.
		if (swipe_refresh != null) {
			swipe_refresh.setRefreshing(false);
			swipe_refresh.setLoadingMore(false);
		}
	}

	/**
	 * 生成商品信息对话框
	 * @param data
	 */
	private void dialogCreate(final ProductModel data) {
		// Each call inflates a new dialog view and replaces the ediPrice, ediNewPrice, ediNum and
		// button fields, so onClick always reads the dialog that was opened last.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.layout_pro_information, null);
		ediPrice = (EditText) view.findViewById(R.id.ediPrice);
		ediNewPrice = (EditText) view.findViewById(R.id.ediNewPrice);
		ediNum = (EditText) view.findViewById(R.id.ediNum);
		txtProName = (TextView) view.findViewById(R.id.txtProName);
		btnConfirm = (TextView) view.findViewById(R.id.btnConfirm);
		btnInformationCancel = (TextView) view
				.findViewById(R.id.btnInformationCancel);
		// Both price fields get the decimal-place filter; the stock field does not.
		ediPrice.setFilters(new InputFilter[] {lengthfilter});  
        ediNewPrice.setFilters(new InputFilter[] {lengthfilter});  
		btnConfirm.setOnClickListener(this);
		btnInformationCancel.setOnClickListener(this);
		if (data != null) {
			ediNum.setText(data.mProductMount + "");
			// Prices arrive as strings such as "12.5000" and show as "12.50"; a value of "0.0000"
			// leaves its field empty instead of showing zero.
			DecimalFormat df = new DecimalFormat("##0.00");// 格式化小数 
			if (!data.mProductPrice.equalsIgnoreCase("0.0000"))
				ediPrice.setText(df.format(Double.parseDouble(data.mProductPrice)));// 返回的是String类型
			if (!data.mProductSlaePrice.equalsIgnoreCase("0.0000"))
				ediNewPrice.setText(df.format(Double
						.parseDouble(data.mProductSlaePrice)));
			txtProName.setText(data.mProductName); 
		}
		builder.setView(view);
		mDialog = builder.create();
		mDialog.show();
	}  

	/**
	 * Read live by ProductAdapter on every getCount and getView call, so it must not be null while
	 * the list lays out, and changes to it show after notifyDataSetChanged.
	 */
	protected abstract List<ProductModel> getDataSource();

	/**
	 * Must return a mutable list: the search watcher clears it in place when the search box is
	 * emptied.
	 */
	protected abstract List<ProductModel> getSearchDataSource();

	protected abstract String getTitel();

	/**
	 * Caches one row's child views together with the product bound to it; the same instance is the
	 * tag of the row view and of each clickable child.
	 */
	private class Holder {
		private CircleImageView image;
		private TextView txtItemName;
		private TextView txtSlacePrice;
		private TextView txtPrice;
		private TextView txtNum;
		private TextView btnShelves;
		private TextView btnUndercarriage;
		private LinearLayout layoutOrderItem;
		private ProductModel model;
		private TextView btnDelete;
		private TextView btnCancel;
	}

	/**
	 * 根据输入内容更改数据查询
	 * 
	 * @return
	 */
	private TextWatcher getSearchTextWatcher() {
		// Each text change with non-empty text sends a new search request; the text is kept in
		// mSearchText so a pull-to-refresh can repeat the search.
		return new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mSearchText = s.toString();
				if (!StringUtils.isEmpty(mSearchText)) {
					App.getInstance()
							.getService("Store_Service", StoreService.class)
							.asyncSearchSource(mSearchText);
				} else {
					// Clearing the search empties the search list and hides both the results list
					// and the no-result layout.
					getSearchDataSource().clear();
					mSearchAdapter.notifyDataSetChanged();
					layoutNoSearch.setVisibility(View.GONE);
					listviewSearch.setVisibility(View.GONE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void afterTextChanged(Editable s) {

			}
		};
	}

	class ProductAdapter extends BaseAdapter {
		/**
		 * Built from getActivity() when the adapter is created, which is why the adapters are only
		 * created in init.
		 */
		LayoutInflater mInflater = getActivity().getLayoutInflater();

		public ProductAdapter() {
		}

		public int getCount() {
			return getDataSource().size();
		}

		public Object getItem(int position) {
			return getDataSource().get(position);

		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder;
			if (convertView == null || convertView.getTag() == null) {
				convertView = mInflater.inflate(R.layout.order_item1, null);
				holder = new Holder();
				holder.image = (CircleImageView) convertView
						.findViewById(R.id.image);
				holder.txtItemName = (TextView) convertView
						.findViewById(R.id.txtItemName);
				holder.txtPrice = (TextView) convertView//原价
						.findViewById(R.id.txtPrice);
				// The original price is hidden in the main list only; SearchAdapter leaves it
				// visible.
				holder.txtPrice.setVisibility(View.GONE);
				holder.txtSlacePrice = (TextView) convertView//特价
						.findViewById(R.id.txtSlacePrice);
				holder.txtNum = (TextView) convertView//库存
						.findViewById(R.id.txtNum);
				holder.btnShelves = (TextView) convertView
						.findViewById(R.id.btnShelves);
				holder.btnUndercarriage = (TextView) convertView
						.findViewById(R.id.btnUndercarriage);
				holder.btnDelete = (TextView) convertView
						.findViewById(R.id.btnDelete);
				holder.btnCancel = (TextView) convertView
						.findViewById(R.id.btnCancel);
				holder.layoutOrderItem = (LinearLayout) convertView
						.findViewById(R.id.layoutOrderItem);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Buttons are reset on every bind because a recycled row may still show the delete and
			// cancel state left by a long-press.
			holder.btnCancel.setVisibility(View.GONE);
			holder.btnDelete.setVisibility(View.GONE);
			holder.btnShelves.setVisibility(View.VISIBLE);
			holder.btnUndercarriage.setVisibility(View.VISIBLE);
			if (getDataSource() == null)
				return convertView;
			App.getInstance()
					.getImageLoaderService()
					.load(holder.image,
							getDataSource().get(position).mProductUrl);
			// The full-image view is opened only for products that have an image URL.
			if (getDataSource().get(position).mProductUrl != null) {
				holder.image.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						jumpTo(ShowProductImgFragment
								.create(getDataSource().get(position).mProductUrl));
					}
				});
			}

			holder.txtItemName.setText(getDataSource().get(position).mProductName);
			holder.txtNum.setText(getDataSource().get(position).mProductMount + "");
			DecimalFormat df = new DecimalFormat("##0.00");// 格式化小数
			if (getDataSource().get(position).mProductPrice
					.equalsIgnoreCase("0.0000"))
				holder.txtPrice.setText("0.00");
			else
				holder.txtPrice.setText(df.format(Double
						.parseDouble(getDataSource().get(position).mProductPrice)));// 返回的是String类型
			if (getDataSource().get(position).mProductSlaePrice
					.equalsIgnoreCase("0.0000"))
				holder.txtSlacePrice.setText("0.00");
			else if (!StringUtils.isEmpty(getDataSource().get(position).mProductSlaePrice)) {
				holder.txtSlacePrice.setText(df.format(Double
						.parseDouble(getDataSource().get(position).mProductSlaePrice)));
			}
			// Backgrounds mark the current state: a shelved product greys out shelve and
			// highlights unshelve, and an unshelved one does the reverse.
			if (getDataSource().get(position).mState == Constants.Type_Shelves_Goods) {// 如果商品为上架状态，将上架按钮背景变灰
				holder.btnShelves.setBackgroundResource(R.drawable.btn_shelves_grey);
				holder.btnUndercarriage.setBackgroundResource(R.drawable.btn_shelves_yellow);
			} else {
				holder.btnUndercarriage.setBackgroundResource(R.drawable.btn_shelves_grey);
				holder.btnShelves.setBackgroundResource(R.drawable.btn_shelves_grend);
			}
			holder.btnShelves.setOnClickListener(BaseProductFragemt.this);//上架
			holder.btnUndercarriage.setOnClickListener(BaseProductFragemt.this);//下架
			holder.layoutOrderItem//修改信息
					.setOnClickListener(BaseProductFragemt.this);
			holder.btnDelete.setOnClickListener(BaseProductFragemt.this);//删除
			holder.layoutOrderItem.setOnLongClickListener(BaseProductFragemt.this);
			holder.btnCancel.setOnClickListener(BaseProductFragemt.this);//完成
			// Binds the product of this position to the holder and tags every clickable child with
			// it, so onClick and onLongClick can find the row's product.
			holder.model = getDataSource().get(position);
			holder.btnShelves.setTag(holder);
			holder.btnUndercarriage.setTag(holder);
			holder.layoutOrderItem.setTag(holder);
			holder.btnDelete.setTag(holder);
			holder.btnCancel.setTag(holder);
			return convertView;
		}
	}

	/**
	 * Same row layout and click handling as ProductAdapter but backed by getSearchDataSource,
	 * keeping the original price visible and not wiring the full-image click.
	 */
	class SearchAdapter extends BaseAdapter {
		LayoutInflater mInflater = getActivity().getLayoutInflater();

		public SearchAdapter() {
		}

		public int getCount() {
			return getSearchDataSource().size();
		}

		public Object getItem(int position) {
			return getSearchDataSource().get(position);

		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder holder;
			if (convertView == null || convertView.getTag() == null) {
				convertView = mInflater.inflate(R.layout.order_item1, null);
				holder = new Holder();
				holder.image = (CircleImageView) convertView
						.findViewById(R.id.image);
				holder.txtItemName = (TextView) convertView
						.findViewById(R.id.txtItemName);
				holder.txtPrice = (TextView) convertView
						.findViewById(R.id.txtPrice);
				holder.txtSlacePrice = (TextView) convertView
						.findViewById(R.id.txtSlacePrice);
				holder.txtNum = (TextView) convertView.findViewById(R.id.txtNum);
				holder.btnShelves = (TextView) convertView
						.findViewById(R.id.btnShelves);
				holder.btnUndercarriage = (TextView) convertView
						.findViewById(R.id.btnUndercarriage);
				holder.layoutOrderItem = (LinearLayout) convertView
						.findViewById(R.id.layoutOrderItem);
				holder.btnDelete = (TextView) convertView
						.findViewById(R.id.btnDelete);
				holder.btnCancel = (TextView) convertView
						.findViewById(R.id.btnCancel);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.btnCancel.setVisibility(View.GONE);
			holder.btnDelete.setVisibility(View.GONE);
			holder.btnShelves.setVisibility(View.VISIBLE);
			holder.btnUndercarriage.setVisibility(View.VISIBLE);
			if (getSearchDataSource() == null)
				return convertView;
			App.getInstance()
					.getImageLoaderService()
					.load(holder.image,
							getSearchDataSource().get(position).mProductUrl);
			holder.txtItemName.setText(getSearchDataSource().get(position).mProductName);
			holder.txtNum.setText(getSearchDataSource().get(position).mProductMount + "");
			DecimalFormat df = new DecimalFormat("##0.00");// 格式化小数 
			if (getSearchDataSource().get(position).mProductPrice
					.equalsIgnoreCase("0.0000"))
				holder.txtPrice.setText("0.00");
			else
				holder.txtPrice.setText(df.format(Double
						.parseDouble(getSearchDataSource().get(position).mProductPrice)));// 返回的是String类型
			// Unlike the main list, an empty sale price here goes straight to Double.parseDouble.
			if (getSearchDataSource().get(position).mProductSlaePrice
					.equalsIgnoreCase("0.0000"))
				holder.txtSlacePrice.setText("0.00");
			else
				holder.txtSlacePrice.setText(df.format(Double
						.parseDouble(getSearchDataSource().get(position).mProductSlaePrice)));

			if (getSearchDataSource().get(position).mState == Constants.Type_Shelves_Goods) {// 如果商品为上架状态，将上架按钮背景变灰
				holder.btnShelves.setBackgroundResource(R.drawable.btn_shelves_grey);
				holder.btnUndercarriage.setBackgroundResource(R.drawable.btn_shelves_yellow);
			} else {
				holder.btnUndercarriage.setBackgroundResource(R.drawable.btn_shelves_grey);
				holder.btnShelves.setBackgroundResource(R.drawable.btn_shelves_grend);
			}
			holder.btnShelves.setOnClickListener(BaseProductFragemt.this);
			holder.btnUndercarriage.setOnClickListener(BaseProductFragemt.this);
			holder.layoutOrderItem//修改信息
					.setOnClickListener(BaseProductFragemt.this);
			holder.layoutOrderItem.setOnLongClickListener(BaseProductFragemt.this);
			holder.btnCancel.setOnClickListener(BaseProductFragemt.this);//完成
			holder.btnDelete.setOnClickListener(BaseProductFragemt.this);//删除
			holder.model = getSearchDataSource().get(position);
			holder.btnShelves.setTag(holder);
			holder.btnUndercarriage.setTag(holder);
			holder.layoutOrderItem.setTag(holder);
			holder.btnDelete.setTag(holder);
			holder.btnCancel.setTag(holder);
			return convertView;
		}
	}


	/**
	 * 上下架
	 * @param state
	 * @param model
	 */
	private void asyncUpAdown(final String state,final ProductModel model) {
		// The request runs on a background thread; onPostExecute runs on the UI thread to update
		// views.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				String tmerid = model.mTmerID;
				try {
					String url = HanNongSite.StoreProductUpADown;
					User user = App.getInstance().getUserService()
							.getCurrentUser();
					// Sends the new state together with the model's current price, stock and sale
					// price as query parameters, with the current user's id and token.
					url = HanNongSite.generateRequestUrl(url, "state", state,
							"tmerid", tmerid, "userid", user.mUserID,
							"tokenid", user.mTokenID, "price", model.mProductPrice
							, "num", model.mProductMount+"", "speprice", model.mProductSlaePrice);
					// Any failure leaves result as "", which then fails to parse in onPostExecute
					// and is only logged.
					result = HanNongSite.getInstance().httpRequest(url);
				} catch (Exception e) {
					Log.e("", e);
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					// The server message is shown whenever a status field is present; only status
					// 1 re-arms the refresh flag and reloads the list.
					JSONObject json = new JSONObject(result);
					if (json.has("status")) {
						final int status = json.optInt("status");
						if (status == 1) {
							setRefresh(true);
							refreshList();	
						}
						T.showShort(getActivity(), json.optString("msg"));
					}

				} catch (Exception e) {
					Log.e("", e);
				} finally {
					// Runs in finally, so the progress bar is hidden even when the reply cannot be
					// parsed.
					progressBar.setVisibility(View.GONE);
				}
			}

		}.execute();
	}

	/**
	 * 更新所有数据
	 * 
	 * @param data
	 */
	private void asyncUpdateAll(final ProductModel data) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				try {
					String url = HanNongSite.ChangeProductInfos;
					User user = App.getInstance().getUserService()
							.getCurrentUser();
					JSONArray arrayobject = new JSONArray();
					// The edited product goes to the server as a one-element JSON array in the
					// orderjson parameter, URL-encoded as UTF-8; iusing carries the product's
					// current state.
					JSONObject object = new JSONObject();
					object.put("price", data.mProductPrice);
					object.put("iusing", data.mState + "");
					object.put("speprice", data.mProductSlaePrice);
					object.put("stock", data.mProductMount+"");
					object.put("tmerid", data.mTmerID);
					arrayobject.put(object);
					JSONArray orderjson = new JSONArray();
					orderjson.put(object);
					url = HanNongSite.generateRequestUrl(url, "userid",
							user.mUserID, "tokenid", user.mTokenID, "orderjson", URLEncoder.encode(
									orderjson.toString(), "UTF-8"));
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
					if (json.has("status")) {
						final int status = json.optInt("status");
						if (status == 1) {
							setRefresh(true);
							refreshList();	
						}
						T.showShort(getActivity(), json.optString("msg"));
						// The progress bar is hidden only when the reply has a status field;
						// confirm doesn't show it before this request.
						progressBar.setVisibility(View.GONE);
					}

				} catch (Exception e) {
					Log.e("", e);
				}
			}

		}.execute();
	}

	/**
	 * 删除商品
	 * 
	 * @param mTmerID
	 *            商品ID
	 */
	@SuppressWarnings("unused")
	private void StoreProductShanChu(final String mTmerID) {
		new AsyncTask<Void, Void, String>() {

			protected void onPreExecute() {

			}

			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				User user = App.getInstance().getUserService().getCurrentUser();
				try {
					String url = HanNongSite.StoreProductShanChu;
					url = HanNongSite.generateRequestUrl(url, "userid",
							user.mUserID, "tokenid", user.mTokenID, "tmerid",
							mTmerID);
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
					// Status 1 and -1 both show the server message, and only 1 re-arms and
					// reloads; any other status is ignored.
					final int status = json.optInt("status");
					switch (status) {
					case 1:
						T.showLong(getActivity(),
								json.optString("msg"));
						setRefresh(true);
						refreshList();
						break;

					case -1:
						T.showLong(getActivity() ,json.optString("msg"));
						break;
					}

				} catch (JSONException e) {
					Log.e("", e);
				} finally {
					// After a status 1 reply, the refreshList call above already cleared the flag,
					// so this second call does nothing; it only reloads when something else
					// re-armed the flag.
					refreshList();
				}

			}
		}.execute();
	}

	/**
	 * 删除商品
	 * 
	 * @param tmerid
	 *            商品ID
	 */
	private void asyncDelete(final String tmerid) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String result = "";
				try {
					String url = HanNongSite.StoreProductShanChu;
					User user = App.getInstance().getUserService()
							.getCurrentUser();
					url = HanNongSite.generateRequestUrl(url, "userid",
							user.mUserID, "tokenid", user.mTokenID, "tmerid",
							tmerid);
					result = HanNongSite.getInstance().httpRequest(url);
				} catch (Exception e) {
					Log.e("", e);
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				try {
					// Hidden before parsing so a bad reply can't leave the progress bar showing;
					// no server message is shown for a delete.
					progressBar.setVisibility(View.GONE);
					JSONObject json = new JSONObject(result);
					final int status = json.optInt("status");
					switch (status) {
					case 1:
						setRefresh(true);
						refreshList();
						break;
					}
				} catch (Exception e) {
					Log.e("", e);
				}
			}

		}.execute();
	}
	
	/**
	 * 限制价格输入的小数位数
	 */
	 InputFilter lengthfilter = new InputFilter() { 
		 // Trims text typed after the decimal point so at most DECIMAL_DIGITS digits follow it:
		 // with "12.34" in the field, typing "5" at the end gives diff 3 - 2 = 1 and returns an
		 // empty sequence, rejecting it; with "12.3", diff is 0 and null accepts the digit.
		 public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {  
			  String sourceStr = source.toString();  
			  String destStr = dest.toString();  
			  // 按“."切分，第一个数组元素为整数部分，第二个数组元素为小数部分，如果不存在小数点则为整数部分  
			  String[] values = destStr.split("\\.");  
			  // Deletions (empty source) always pass through.
			  if (!"".equals(sourceStr)) {  
			   // Only inserts placed after an existing decimal point are limited; digits added to
			   // the whole-number part, or text with no point yet, are accepted.
			   if (values.length > 1 && dstart > destStr.indexOf(".")) {  				
			    String decimalPart = values[1];  
			    int diff = (decimalPart.length() + 1) - DECIMAL_DIGITS;  
			    if (diff > 0) {  
			     return source.subSequence(start, end - diff);  
			    }  
			   }  
			  }  
			  // Returning null keeps the input exactly as typed.
			  return null;  
			 }

	 };		
}
