/*
 * Shows one category of orders as a sectioned list with pull-to-refresh and load-more paging.
 * Subclasses choose the category code and supply the backing order list. Refresh and paging both
 * ask the order service for orders from an offset, passing this fragment along. The fragment
 * listens to that service between registerListener and onDestroyView, and closeLoading stops both
 * spinners. The inner adapter turns each order into three rows, a pinned store header, a summary
 * footer and a spacer, and the footer's detail button opens that order's details.
 */
package com.daltalia.xiaofan.view.order;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.daltalia.view.custom.SwipeRefreshLayoutEx;
import com.daltalia.view.third.PinnedSectionListView;
import com.daltalia.xiaofan.R;
import com.daltalia.xiaofan.view.BaseStoreFragment;

import java.beans.PropertyChangeEvent;
import java.text.DecimalFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class BaseOrderListFragment extends BaseStoreFragment implements SwipeRefreshLayout.OnRefreshListener,
		SwipeRefreshLayoutEx.OnLoadListener, Refreshable {
	private PinnedSectionListView mListView;
	private OrderListAdapter mAdapter;
	private SwipeRefreshLayoutEx mSwipeLayout;
	/**
	 * Lets load() start the automatic refresh once. It is cleared right after scheduling and only
	 * setRefresh(true) re-arms it.
	 */
	private boolean mRefresh = true;

	@Override
	protected int getLayoutID() {
		return R.layout.swipe_refresh_pinned_list;
	}

	public OrderListAdapter getAdapter() {
		return mAdapter;
	}
	
	public void setRefresh(boolean val){
		mRefresh = val;
	}
	
	public boolean isRefresh(){
		return mRefresh;
	}

	/**
	 * The adapter needs the activity's inflater, so init must run while attached. The swipe layout
	 * must be looked up before refreshList(), because load() posts to it.
	 */
	@Override
	protected void init() {
		super.init();
		mListView = (PinnedSectionListView) findViewById(R.id.listView);
		mListView.setAdapter(mAdapter = new OrderListAdapter());
		mSwipeLayout = (SwipeRefreshLayoutEx) findViewById(R.id.swipe_refresh);
		mSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_green_light,
				android.R.color.holo_blue_bright, android.R.color.holo_orange_light);
		mSwipeLayout.setFooterView(getActivity(), mListView, R.layout.listview_footer);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setOnLoadListener(this);
		refreshList();
	}
	

	/**
	 * Pairs with the removal in onDestroyView so the service does not keep calling a fragment
	 * whose views are gone.
	 */
	@Override
	protected void registerListener() {
		super.registerListener();
		App.getInstance().getService("Order_Service", OrderService.class).addPropertyChangeListener(this);
	}

	@Override
	public void onDestroyView() {
		App.getInstance().getService("Order_Service", OrderService.class).removePropertyChangeListener(this);
		super.onDestroyView();
	}

	/**
	 * The detail button's tag is its FootHolder, and getView rewrites holder.model on every bind.
	 * A recycled row therefore opens the order it currently shows. Other view ids fall through to
	 * the base class.
	 */
	@Override
	public void onClick(View v) {
		OrderModel model;
		switch (v.getId()) {
		case R.id.btnOrderDetail:
			if (v.getTag() != null && v.getTag() instanceof OrderListAdapter.FootHolder) {
				model = ((OrderListAdapter.FootHolder) v.getTag()).model;
				this.jumpTo(OrderDetailsFragment.newInstance(model.mOrderID));
			}
			break;
		}
		super.onClick(v);
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		super.propertyChange(event);
	}

	/**
	 * Goes through load(), so it does nothing unless the refresh flag is set.
	 */
	public void refreshList() {
		load();
	}

	/**
	 * Sent to the service as a decimal string to pick the order category.
	 */
	protected  abstract int getDataType();
	
	/**
	 * Feeds the adapter's rows and also sets the paging offset in onLoad, which calls size() on
	 * it, so it must not be null there.
	 */
	protected  abstract List<OrderModel> getDataSource();
	
	protected  abstract boolean getIsVisible();
	
	/**
	 * Posting delays the spinner and request until the layout's message queue runs them. The flag
	 * is cleared at once, so repeated calls before then schedule only one refresh.
	 */
	protected void load() {
		if (isRefresh()){
			mSwipeLayout.post(new Runnable() {
				@Override
				public void run() {
					mSwipeLayout.setRefreshing(true);
					onRefresh();
				}
			});
			setRefresh(false);
		}
	}
	
	/**
	 * Offset "0" asks for the first page, whichever way the refresh was started.
	 */
	@Override
	public void onRefresh() {
		App
				.getInstance()
				.getService("Order_Service", OrderService.class)
				.asyncOrderList (this, "0",getDataType() +"");
	}


	/**
	 * The offset is the number of orders already held: with 20 loaded it asks from "20". With none
	 * loaded nothing is requested.
	 */
	@Override
	public void onLoad() {
		if (getDataSource().size() > 0)
			App.getInstance().getService("Order_Service", OrderService.class).asyncOrderList (this,
				getDataSource().size() + "", getDataType() + "");

	}
	
	/**
	 * Guarded because it can be reached before init has found the layout.
	 */
	@Override
	protected void closeLoading(){
		if (mSwipeLayout != null) {
			mSwipeLayout.setRefreshing(false);
			mSwipeLayout.setLoadingMore(false);
		}
	}

	/**
	 * Wraps an order so its summary row can be told apart from its header row by class in
	 * getItemViewType.
	 */
	static class TotalModel{
		public static int mType = 2;
		public OrderModel model;
		public double mTotal = 0;
	}
	
	public class OrderListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
		LayoutInflater mInflater = null;

		public OrderListAdapter() {
			mInflater = BaseOrderListFragment.this.getActivity().getLayoutInflater();
		}

		/**
		 * Rebuilt from the data source on every call, with three rows per order: order i is at 3i,
		 * its summary at 3i+1 and its spacer string at 3i+2. Two orders give six rows. A null
		 * source gives an empty list.
		 */
		public List<Object> getItems() {
			List<OrderModel> models = getDataSource();
			List<Object> objects = new ArrayList<Object>();
			if (models != null) {
				for (OrderModel order : models) {
					objects.add(order);
					TotalModel sum = new TotalModel();
					sum.model = order;
					objects.add(sum);
					String placeholder = "";// 最后分隔线
					objects.add(placeholder);
				}
				return objects;
			}
			return objects;
		}

		@Override
		public int getCount() {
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

		/**
		 * Type 0 is an order header, 1 a product, 2 a summary, and 3 anything else, such as the
		 * spacer string.
		 */
		@Override
		public int getViewTypeCount() {
			return 4;
		}

		@Override
		public int getItemViewType(int position) {
			// Decided by the item's runtime class, so the order of the instanceof tests matters
			// only for classes that match more than one test.
			return getItem(position) instanceof OrderModel ? 0 : (getItem(position) instanceof TotalModel ? 2
					: (getItem(position) instanceof ProductModel ? 1 : 3));
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			// Only store headers pin, so an order's header stays at the top while its footer
			// scrolls under it.
			return viewType == 0;
		}

		/**
		 * First reuses or inflates a view for the row's type, keeping its holder in the tag, then
		 * binds data by the same type. Reuse relies on the list passing only a convertView of the
		 * same type.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			SectionHolder section = null;
			ItemHolder item = null;
			FootHolder foot = null;
			switch (this.getItemViewType(position)) {
			case 0:// 门店
				if (convertView == null) {
					section = new SectionHolder();
					v = mInflater.inflate(R.layout.order_header1, null);
					((ImageView) v.findViewById(R.id.imgRight)).setVisibility(View.INVISIBLE);
					section.name = (TextView) v.findViewById(R.id.txtDistributorName);
					v.setTag(section);
				} else {
					v = convertView;
					if (convertView.getTag() instanceof SectionHolder) {
						section = (SectionHolder) convertView.getTag();
					}
				}
				break;
			case 1:// 产品
				if (convertView == null) {
					item = new ItemHolder();
					v = mInflater.inflate(R.layout.order_item, null);
					item.img = (ImageView) v.findViewById(R.id.image);
					item.name = (TextView) v.findViewById(R.id.txtItemName);
					item.price = (TextView) v.findViewById(R.id.txtPrice1);
					item.num = (TextView) v.findViewById(R.id.txtNum);

					v.setTag(item);
				} else {
					v = convertView;
					if (convertView.getTag() instanceof ItemHolder) {
						item = (ItemHolder) convertView.getTag();
					}
				}
				break;
			case 2://结算
				if (convertView == null) {
					foot = new FootHolder();
					v = mInflater.inflate(R.layout.order_footer1, null);
					foot.btnPay = (TextView) v.findViewById(R.id.button1);
					foot.btnEvaluated = (TextView) v.findViewById(R.id.button2);
					foot.btnInbound = (TextView) v.findViewById(R.id.button3);
					
					foot.txtDiscount = (TextView) v.findViewById(R.id.txtDiscount);
					foot.txtDeliveryTime = (TextView) v.findViewById(R.id.txtDeliveryTime);
					foot.layoutSince = (RelativeLayout) v.findViewById(R.id.layoutSince);
					foot.layoutDelivery = (RelativeLayout) v.findViewById(R.id.layoutDelivery);
					
					foot.txtVariety = (TextView) v.findViewById(R.id.txtVariety);
					foot.txtTotal = (TextView) v.findViewById(R.id.txtTotal);
					foot.txtTotalPrice = (TextView) v.findViewById(R.id.txtTotalPrice);
					foot.btnOrderDetail = (TextView) v.findViewById(R.id.btnOrderDetail);
					// Tagging the button with its holder is what lets onClick find the order
					// without knowing the position.
					foot.btnOrderDetail.setTag(foot);
					foot.btnOrderDetail.setOnClickListener(BaseOrderListFragment.this);
					foot.txtOrderTime = (TextView) v.findViewById(R.id.txtOrderTime);
					v.setTag(foot);
				} else {
					v = convertView;
					if (convertView.getTag() instanceof FootHolder) {
						foot = (FootHolder) convertView.getTag();
					}
				}
				break;
			case 3://空格
				if (convertView == null) {
					v = mInflater.inflate(R.layout.empty_layout, null);
				} else
					v = convertView;
				break;
			}
			// Product and spacer rows need no binding. Only headers and summaries are filled in.
			Object model = getItem(position);
			if (model != null)
				switch (this.getItemViewType(position)) {
				case 0:// 门店
					OrderModel orderModel = (OrderModel) model;
					section.name.setText(orderModel.mRestaurantModel.mRestaurantName);
					break;
				case 2:
					TotalModel tModel = (TotalModel) model;
					OrderModel order = tModel.model;
					
					// Price text is the currency sign plus StringUtils.getPrice of the customer
					// price. Weight and variety count get unit suffixes.
					foot.txtTotalPrice.setText("￥" + StringUtils.getPrice(order.mCusprice));
					foot.txtTotal.setText(order.mTotal + "斤");
					foot.txtVariety.setText(order.mProductCount + "种");
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
					ParsePosition pos = new ParsePosition(0);
					Date strtodate = formatter.parse(order.mCreatetime, pos);
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					format.format(strtodate);
					// The displayed order time is the raw creation string.
					foot.txtOrderTime.setText(order.mCreatetime);
					// Home delivery shows the delivery window and discount and hides the pickup
					// block. Any other method shows only the pickup block.
					if (order.mDeliveryMethods == Constants.Type_Delivery_Home){
						foot.layoutDelivery.setVisibility(View.VISIBLE);
						foot.layoutSince.setVisibility(View.GONE);
						 // Begin and end are full timestamps reduced to hours and minutes, as in
						 // "08:30-10:00". If either fails to parse, the error is logged and the
						 // time text is not set.
						 SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		                    SimpleDateFormat formatter2 = new SimpleDateFormat("HH:mm");
		                    try {
								Date begin = formatter1.parse(order.mBeginTime);
								Date end = formatter1.parse(order.mEndTime);
								foot.txtDeliveryTime.setText(formatter2.format(begin) +"-"+formatter2.format(end));
							} catch (Exception e) {
								Log.e("err", e);
							}
		                    // The discount string is parsed as a double and shown with one
		                    // decimal, so "7" becomes "7.0". A non-numeric value throws from
		                    // parseDouble, which is not caught here.
		                    DecimalFormat df = new DecimalFormat("0.0");  
							foot.txtDiscount.setText(df.format(Double.parseDouble(order.mDiscount)) +"倍");							
					}else{
						foot.layoutDelivery.setVisibility(View.GONE);
						foot.layoutSince.setVisibility(View.VISIBLE);
						
					}
					// Set on each bind so the shared button handler sees this row's order.
					foot.model = order;
					break;
				}
			return v;
		}

		class SectionHolder {
			public TextView name;
		}

		class ItemHolder {
			public TextView name;
			public TextView price;
			public TextView num;
			public ImageView img;
		}

		/**
		 * Holds the views of one summary row plus the order last bound to it.
		 */
		class FootHolder {
			public TextView btnPay;
			public TextView btnEvaluated;
			public TextView btnInbound;
			public TextView txtOrderDetail;
			
			public TextView txtDiscount;
			public TextView txtDeliveryTime;
			public RelativeLayout layoutSince;
			public RelativeLayout layoutDelivery;
			 
			public TextView txtVariety;
			public TextView txtTotal;
			public TextView txtTotalPrice;
			public TextView btnOrderDetail;
			
			public TextView txtOrderTime;
			public OrderModel model;
		}
	}
	

}
