/*
 * Shows orders in an expandable list. Each group is one order from getOrDataSource, and its
 * children are the product list at the same index of getMerDataSource, followed by one footer row
 * with the order's totals. Subclasses own both lists and the adapter rereads them on every call,
 * so index i of the two lists must describe the same order, which handleData arranges. init wires
 * the list and swipe layout, then refreshList starts onRefresh, which asks OrderService for orders
 * of getDataType(). Tapping a product row opens SortDetailsFragment for its order.
 */
package com.daltalia.xiaofan.view.sort;

import android.annotation.SuppressLint;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltalia.App;
import com.daltalia.listener.Refreshable;
import com.daltalia.log.Log;
import com.daltalia.model.OrderModel;
import com.daltalia.model.ProductModel;
import com.daltalia.service.Constants;
import com.daltalia.service.OrderService;
import com.daltalia.util.StringUtils;
import com.daltalia.util.TxtUtil;
import com.daltalia.view.ShowProductImgFragment;
import com.daltalia.view.custom.SwipeRefreshLayoutEx;
import com.daltalia.xiaofan.R;
import com.daltalia.xiaofan.view.BaseStoreFragment;

import java.beans.PropertyChangeEvent;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class BaseSortListFragment extends BaseStoreFragment
		implements SwipeRefreshLayout.OnRefreshListener,
		SwipeRefreshLayoutEx.OnLoadListener, Refreshable {

	private SwipeRefreshLayoutEx mSwipeLayout;
	private ExpandableListView mListView;
	/**
	 * Starts true so the first load() after init runs; load() clears it, so later refreshList
	 * calls do nothing until setRefresh(true) is called again.
	 */
	private boolean mRefresh = true;
	private ExpandableListAdapter mAdapter;

	protected abstract ArrayList<OrderModel> getOrDataSource();

	protected abstract ArrayList<ArrayList<ProductModel>> getMerDataSource();

	protected abstract int getDataType();

	protected abstract boolean getIsVisible();

	@Override
	protected int getLayoutID() {
		return R.layout.swipe_refresh_expandle_list;
	}

	public ExpandableListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setRefresh(boolean value) {

		mRefresh = value;
	}

	@Override
	public boolean isRefresh() {

		return mRefresh;
	}

	@Override
	protected void init() {
		super.init();

		mListView = (ExpandableListView) findViewById(R.id.listView);

		// The adapter holds no data of its own and reads the subclass lists on each call, so both
		// lists must be ready before the list first asks for rows.
		mAdapter = new OrderListAdapter();


		mListView.setAdapter(mAdapter);
		mListView.setGroupIndicator(null);
		// With nothing expanded yet, the flattened count equals the group count, so this expands
		// every group present now; groups that arrive with a later refresh are not expanded here.
		final int groupCount = mListView.getCount();
		for (int index = 0; index < groupCount; index++) {
			mListView.expandGroup(index);
		}


		// 下拉摇摇乐
		mSwipeLayout = (SwipeRefreshLayoutEx) findViewById(R.id.swipe_refresh);
		mSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light,
				android.R.color.holo_green_light,
				android.R.color.holo_blue_bright,
				android.R.color.holo_orange_light);

		mSwipeLayout.setFooterView(getActivity(), mListView,
				R.layout.listview_footer);

		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setOnLoadListener(this);

		// Runs last because load() posts to mSwipeLayout and its refresh indicator, both of which
		// are set up only above.
		refreshList();
	}

	@Override
	protected void registerListener() {
		super.registerListener();

		// Uses the same service lookup name as onDestroyView, which removes this listener before
		// the view is torn down.
		OrderService orderService = App.getInstance().getService(
				"Order_Service", OrderService.class);
		orderService.addPropertyChangeListener(this);
	}

	@Override
	public void onDestroyView() {

		OrderService orderService = App.getInstance().getService(
				"Order_Service", OrderService.class);
		orderService.removePropertyChangeListener(this);

		super.onDestroyView();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		super.propertyChange(evt);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layoutOrderItem:
			// layoutOrderItem is the product row itself, so its tag_first holder carries the order.
			OrderListAdapter.ChildViewHolder holder = (OrderListAdapter.ChildViewHolder) v.getTag(R.id.tag_first);
			OrderModel order = holder.orderData;
			// Passes the order's whole product list, not the single tapped product, together with
			// the order fields the detail screen needs.
			jumpTo(SortDetailsFragment.newInstance(holder.productData, order.mDeliveryMethods,
					order.mRestaurantModel.mRestaurantID, order.mOrderID, order.mBeginTime,
					order.mDiscount, order.mStoreModel.mStoreName));
			break;
		}
		// Reached for every view id, including after the jump above, so the base class still sees
		// the click.
		super.onClick(v);
	}

	/**
	 * Extends BaseAdapter for its data-set observer methods, which ExpandableListAdapter also
	 * declares; BaseAdapter's own abstract methods at the end return fixed values, because the
	 * list draws only through the group and child methods.
	 */
	public class OrderListAdapter extends BaseAdapter implements ExpandableListAdapter {

		LayoutInflater mInflater;

		public OrderListAdapter() {
			super();
			mInflater = getActivity().getLayoutInflater();
		}

		@Override
		public int getGroupCount() {
			return getOrDataSource().size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// One extra child per group is the footer, so an order with 3 products has children 0
			// to 2 for products and 3 for the footer.
			return getMerDataSource().get(groupPosition).size() + 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return getOrDataSource().get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Valid only for product positions; at the footer position, which equals the list
			// size, get throws IndexOutOfBoundsException.
			return getMerDataSource().get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are plain positions, which change when the data changes, so they cannot be
			// declared stable.
			return false;
		}

		/**
		 * 父目录控件填充
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			GroupViewHolder holder;
			if (null == convertView) {
				convertView = (LinearLayout) mInflater.inflate(
						R.layout.delivery_head, null);
				holder = new GroupViewHolder();

				holder.txtRestaurantName = (TextView) convertView
						.findViewById(R.id.txtRestaurantName);
				holder.imgRight = (ImageView) convertView
						.findViewById(R.id.imgRight);
				holder.txtVariety = (TextView) convertView
						.findViewById(R.id.txtVariety);

				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}

			// 菜市场名称
			String restaurantName = getOrDataSource().get(groupPosition).mRestaurantModel.mRestaurantName;
			holder.txtRestaurantName.setText(restaurantName);
			// 菜品种类数量
			String num = getOrDataSource().get(groupPosition).mProductCount
					+ "";
			holder.txtVariety.setText(num + "种");

			// The arrow must be set on both paths because recycled group views keep the previous
			// group's drawable.
			if (isExpanded)// ture is Expanded or false is not isExpanded
				holder.imgRight.setBackgroundResource(R.drawable.arrow_up);
			else
				holder.imgRight.setBackgroundResource(R.drawable.arrow_down);
			return convertView;
		}

		class GroupViewHolder {
			TextView txtRestaurantName;
			TextView txtVariety;
			ImageView imgRight;

		}

		/**
		 * 子目录 订单 ProductsDate内容填充
		 */
		@SuppressLint({ "SimpleDateFormat", "InflateParams" })
		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {

			ChildViewHolder holder = null;
			FootHolder footHolder = null;

			// && binds tighter than ||, so this branch takes a recycled product view or any footer
			// position. The else branch inflates a new product row when there is no view, or when
			// a footer view arrives for a product position.
			if (null != convertView && null != convertView.getTag(R.id.tag_first)
					|| childPosition >= (getChildrenCount(groupPosition) - 1)) {
				// Inflates a footer only when the position is the footer and the given view is not
				// already a footer. A recycled product row with no tag_second is replaced here.
				if ((null == convertView || null == convertView.getTag(R.id.tag_second))
						&& childPosition == (getChildrenCount(groupPosition) - 1)) {
					footHolder = new FootHolder();
					// 填充layout2布局
					convertView = (LinearLayout) mInflater.inflate(
							R.layout.order_footer1, null);

					footHolder.layoutOrderDetail = (RelativeLayout) convertView
							.findViewById(R.id.layoutOrderDetail);
					footHolder.layoutSince = (RelativeLayout) convertView
							.findViewById(R.id.layoutSince);
					footHolder.layoutDelivery = (RelativeLayout) convertView
							.findViewById(R.id.layoutDelivery);
					footHolder.txtDeliveryTime = (TextView) convertView
							.findViewById(R.id.txtDeliveryTime);
					footHolder.txtDiscount = (TextView) convertView
							.findViewById(R.id.txtDiscount);
					footHolder.txtVariety = (TextView) convertView
							.findViewById(R.id.txtVariety);
					footHolder.txtTotal = (TextView) convertView
							.findViewById(R.id.txtTotal);
					/** 实际金额 **/
					footHolder.txtTotalPrice = (TextView) convertView
							.findViewById(R.id.txtTotalPrice);
					/** 下单时间 **/
					footHolder.txtOrderTime = (TextView) convertView
							.findViewById(R.id.txtOrderTime);
					footHolder.btnOrderDetail = (TextView) convertView
							.findViewById(R.id.btnOrderDetail);
					footHolder.btnOrderDetail.setVisibility(View.GONE);


					convertView.setTag(R.id.tag_second, footHolder);
				}
			} else {
				// holder is filled here; in the reuse path it stays null and is read back from
				// tag_first below.
				holder = new ChildViewHolder();
				// 填充layout1布局
				convertView = (LinearLayout) mInflater.inflate(
						R.layout.order_item, null);

				holder.layoutOrderItem = (LinearLayout) convertView
						.findViewById(R.id.layoutOrderItem);
				holder.numChangeContainer = (RelativeLayout) convertView
						.findViewById(R.id.numChangeContainer);
				holder.numContainer = (RelativeLayout) convertView
						.findViewById(R.id.numContainer);

				holder.txtItemName = (TextView) convertView
						.findViewById(R.id.txtItemName);
				holder.txtNum = (TextView) convertView
						.findViewById(R.id.txtNum);
				holder.txtPriceName = (TextView) convertView.findViewById(R.id.priceName);
				holder.txtPrice1 = (TextView) convertView
						.findViewById(R.id.txtPrice1);
				holder.txtPrice2 = (TextView) convertView
						.findViewById(R.id.txtPrice2);
				holder.numChangeContainer = (RelativeLayout) convertView
						.findViewById(R.id.numChangeContainer);
				holder.numContainer = (RelativeLayout) convertView
						.findViewById(R.id.numContainer);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.imgSpecial = (ImageView) convertView
						.findViewById(R.id.imgSpecial);
				convertView.setTag(R.id.tag_first, holder);
			}
			try {

				// Rereads the holder from the tag because the reuse path above left holder null.
				if ((null != convertView && childPosition < getChildrenCount(groupPosition) - 1)) {
					holder = (ChildViewHolder) convertView.getTag(R.id.tag_first);

					/** 填充控件数据源 **/

					final ProductModel model =   getMerDataSource().get(groupPosition).get(childPosition);
					holder.txtItemName.setText(getMerDataSource()
							.get(groupPosition).get(childPosition).mProductName);


					App.getInstance().getImageLoaderService()
							.load(holder.image, model.mProductUrl);
					// Clearing the listener when there is no URL stops a recycled row from opening
					// the previous product's image.
					if (model.mProductUrl != null) {
						holder.image.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								jumpTo(ShowProductImgFragment
										.create(model.mProductUrl));
							}
						});
					} else {
						holder.image.setOnClickListener(null);
					}

					// Each branch sets both visibilities, so a recycled row never keeps the
					// special-price badge or struck-through original price of the product it
					// showed before.
					if (1 == model.mIsspecal) {
						String productSlaePrice = StringUtils.getPrice(model.mProductSlaePrice);
						holder.txtPriceName.setText(TxtUtil.addColorSpan(getResources().getColor(R.color.red),"特价:"));
						holder.txtPrice1.setText("￥" + productSlaePrice );
						holder.txtPrice2.setText(TxtUtil.addStrikeSpan("原价:" + "  ￥"+StringUtils.getPrice(model.mProductPrice)));
						holder.txtPrice2.setVisibility(View.VISIBLE);
						holder.imgSpecial.setVisibility(View.VISIBLE);
					}else {
						holder.txtPriceName.setText("单价:");
						holder.txtPrice1.setText(TextUtils.concat("￥", TxtUtil.addColorSpan(getResources().getColor(R.color.red),StringUtils.getPrice(model.mProductPrice))));
						holder.txtPrice2.setVisibility(View.GONE);
						holder.imgSpecial.setVisibility(View.GONE);
					}

					holder.txtNum.setText("x"
							+ getMerDataSource().get(groupPosition).get(childPosition).mProductNum);
					// Rows here are read-only, so the quantity editor is hidden and only the "x"
					// count is shown.
					holder.numChangeContainer.setVisibility(View.GONE);
					holder.numContainer.setVisibility(View.VISIBLE);
					// onClick reads these two fields to build the detail screen.
					holder.orderData = getOrDataSource().get(groupPosition);
					holder.productData = getMerDataSource().get(groupPosition);

				} else if (null != convertView && (childPosition == getChildrenCount(groupPosition) - 1)) {
					footHolder = (FootHolder) convertView.getTag(R.id.tag_second);
					footHolder.txtTotalPrice.setText("￥" + StringUtils.getPrice(getOrDataSource().get(groupPosition).mCusprice));
					footHolder.txtTotal.setText(getOrDataSource().get(groupPosition).mTotal + "斤");
					footHolder.txtVariety.setText(getOrDataSource().get(groupPosition).mProductCount + "种");

					footHolder.txtOrderTime.setText(getOrDataSource().get(groupPosition).mCreatetime);

					// Begin and end times are full timestamps, but only the hour and minute are
					// shown: a begin ending "09:30:00" and an end ending "11:00:00" display as
					// "09:30-11:00".
					SimpleDateFormat ymdDf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					SimpleDateFormat hmDf = new SimpleDateFormat("HH:mm");
					try {
						Date begTime = ymdDf.parse(getOrDataSource().get(groupPosition).mBeginTime);

						Date endTime = ymdDf.parse(getOrDataSource().get(groupPosition).mEndTime);

						footHolder.txtDeliveryTime.setText(hmDf.format(begTime)+"-"+hmDf.format(endTime));

						// Shows one decimal place: a discount of "2" shows "2.0倍" and "1.5" shows
						// "1.5倍". If a time fails to parse, this line is skipped too, because it
						// shares the try block.
						DecimalFormat df = new DecimalFormat("0.0");
						footHolder.txtDiscount.setText(df.format(Double.parseDouble(getOrDataSource().get(groupPosition).mDiscount)) + "倍");

					} catch (Exception e) {
						Log.e("err", e);
					}

					// Home delivery shows the delivery section; every other method shows the
					// self-pickup section, and each branch sets both sections.
					if (getOrDataSource().get(groupPosition).mDeliveryMethods == Constants.Type_Delivery_Home) {
						footHolder.layoutDelivery.setVisibility(View.VISIBLE);
						footHolder.layoutSince.setVisibility(View.GONE);
					} else {
						footHolder.layoutDelivery.setVisibility(View.GONE);
						footHolder.layoutSince.setVisibility(View.VISIBLE);
					}
				}

			} catch (Exception ex) {
				// Any failure while filling the row is logged, and the row is still returned
				// partly filled.
				Log.e("", ex);
			}
			//item 点击详情
			if (holder != null && holder.layoutOrderItem != null)
				holder.layoutOrderItem.setOnClickListener(BaseSortListFragment.this);


			// Only product rows leave holder set, so only they get the click listener above;
			// footers return without one.
			return convertView;
		}


		class ChildViewHolder {

			OrderModel orderData;
			ArrayList<ProductModel> productData;
			LinearLayout layoutOrderItem;
			RelativeLayout numChangeContainer;
			RelativeLayout numContainer;

			TextView txtItemName;
			TextView txtOrderTime;
			TextView txtNum;
			TextView txtPriceName;
			TextView txtPrice1;
			TextView txtPrice2;
			ImageView image;
			ImageView imgSpecial;
		}

		class FootHolder {

			OrderModel model;
			RelativeLayout layoutOrderDetail;
			RelativeLayout layoutDelivery;
			RelativeLayout layoutSince;
			TextView txtTotal;
			TextView txtVariety;
			TextView txtDiscount;
			TextView txtDeliveryTime;
			TextView txtTotalPrice;
			TextView txtOrderTime;
			TextView btnOrderDetail;
			TextView btnInbound;
			TextView btnEvaluated;
			TextView btnPay;
			TextView txtOrderDetail;
		}

		@Override
		public void onGroupExpanded(int groupPosition) {

		}

		@Override
		public void onGroupCollapsed(int groupPosition) {

		}

		@Override
		public long getCombinedChildId(long groupId, long childId) {
			return childId;
		}

		@Override
		public long getCombinedGroupId(long groupId) {
			return groupId;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Child click events never fire, so taps on product rows come only through the
			// layoutOrderItem listener.
			return false;
		}

		@Override
		public int getCount() {

			return 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}
	}

	/**
	 * mType is static, so every instance shares one value.
	 */
	static class TotalModel {

		public static int mType = 2;
		List<OrderModel> OrderData;
		List<List<ProductModel>> ProductData;
		/**
		 * 总斤数
		 */
		public double mTotal = 0;

	}

	public void refreshList() {
		load();
	}

	protected void load() {
		if (isRefresh()) {

			// Posting defers setRefreshing until the swipe layout has been laid out, and onRefresh
			// then runs in the same step.
			mSwipeLayout.post(new Runnable() {

				@Override
				public void run() {
					mSwipeLayout.setRefreshing(true);
					onRefresh();
				}
			});
			// Cleared at once, before the posted runnable runs, so a second call in between cannot
			// post a second refresh.
			setRefresh(false);

		}
	}

	@Override
	public void onRefresh() {

		LoadListDate();
	}

	@Override
	public void onLoad() {

	}

	@Override
	protected void closeLoading() {

		// Guards against a call before init has assigned mSwipeLayout.
		if (mSwipeLayout != null) {
			mSwipeLayout.setRefreshing(false);
			mSwipeLayout.setLoadingMore(false);
		}
	}

	/**
	 * Replaces merchandise with each order's product list in order, so merchandise index i lines up
	 * with order index i.
	 */
	protected void handleData(ArrayList<OrderModel> order, ArrayList<ArrayList<ProductModel>> merchandise) {
        // Adds each order's own product list object, not a copy, cast from the raw type. An empty
        // order list leaves merchandise empty, so getGroupCount and the child lookups stay in
        // step.
        merchandise.clear();
        for (int i = 0; i < order.size(); i++) {
            merchandise.add((ArrayList) order.get(i).mProductModels);
        }
    }


	/**
	 * 按数据类型加载订单列表
	 */
	protected void LoadListDate() {

		OrderService service = App.getInstance().getService(
				"Order_Service", OrderService.class);

		// The request is asynchronous with this fragment passed in; this method neither waits for
		// nor applies the result, and "0" and the data type are sent as strings.
		service.asyncEdOrders(this, "0", getDataType() + "");


	}

}
