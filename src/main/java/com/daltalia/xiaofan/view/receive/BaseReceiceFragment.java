/*
 * Shows a two-level list of receive-money groups, each expanding into its orders, inside a
 * swipe-to-refresh layout. Subclasses supply the data list and the data type sent with the
 * request. init wires up the adapter and layout and triggers one refresh. onRefresh asks the
 * shared OthersServices for orders; the answer comes back as a property-change event, which
 * subclasses handle by swapping their list, notifying the adapter and calling closeLoading. The
 * listener is added in registerListener and removed in onDestroyView.
 */
package com.daltalia.xiaofan.view.receive;

import android.annotation.SuppressLint;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltalia.App;
import com.daltalia.listener.Refreshable;
import com.daltalia.model.OrderModel;
import com.daltalia.model.ReceiveMoneyModel;
import com.daltalia.service.Constants;
import com.daltalia.service.OthersServices;
import com.daltalia.view.custom.SwipeRefreshLayoutEx;
import com.daltalia.xiaofan.R;
import com.daltalia.xiaofan.view.BaseStoreFragment;
import com.daltalia.xiaofan.view.order.OrderDetailsFragment;

import java.util.ArrayList;

public abstract class BaseReceiceFragment extends BaseStoreFragment
		implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayoutEx.OnLoadListener, Refreshable {
	/**
	 * Declared as ExpandableListAdapter but set only to a ReceiveListAdapter, which is why
	 * subclasses can cast getAdapter() to BaseAdapter.
	 */
	private ExpandableListAdapter mAdapter;
	private SwipeRefreshLayoutEx mSwipeLayout;
	/**
	 * One-shot gate for load(): true means the next load call starts a refresh, and load clears it
	 * right after queuing one.
	 */
	private boolean mRefresh = true;
	private ExpandableListView mListView;

	@Override
	protected int getLayoutID() {
		return R.layout.swipe_refresh_expandle_list;
	}

	@Override
	protected void init() {
		super.init();

		mListView = (ExpandableListView) findViewById(R.id.listView);

		mAdapter = new ReceiveListAdapter();
		mListView.setAdapter(mAdapter);

		mSwipeLayout = (SwipeRefreshLayoutEx) findViewById(R.id.swipe_refresh);

		mSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light,
				android.R.color.holo_green_light,
				android.R.color.holo_blue_bright,
				android.R.color.holo_orange_light);

		mSwipeLayout.setFooterView(getActivity(), mListView,
				R.layout.listview_footer);// 设置脚页
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setOnLoadListener(this);
		// Reopens the gate so the refreshList call below starts a load, whatever value load last
		// left in the flag.
		setRefresh(true);
		refreshList();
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

	public ExpandableListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setRefresh(boolean val) {
		this.mRefresh = val;
	}

	@Override
	public boolean isRefresh() {
		return mRefresh;
	}

	public void refreshList() {
		load();
	}

	protected void load() {
		if (isRefresh()) {
			// Posting queues the spinner and the request on the view's UI thread, so they run
			// after init returns. The flag is cleared at once, so a second load before the
			// runnable runs queues nothing more.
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

	@Override
	public void onRefresh() {
		// The second argument is the subclass data type as a string, for example "1" for
		// UnFinishedFragment. Nothing is returned here; the result arrives later in
		// propertyChange.
		App.getInstance().getService("Other_Service", OthersServices.class)
				.asyncGetUnfinishedOrder("0", getDataType() + "");
	}

	@Override
	public void onLoad() {
	}

	@Override
	protected void closeLoading() {
		// Guards against a call made before init has found the layout.
		if (mSwipeLayout != null) {
			mSwipeLayout.setRefreshing(false);
			// Both indicators are stopped, since either a pull refresh or a load-more may have
			// been running.
			mSwipeLayout.setLoadingMore(false);
		}
	}

	protected abstract int getDataType();

	protected abstract boolean getIsVisible();

	/**
	 * Read afresh on every adapter call, so a subclass can replace its list reference and only
	 * needs to notify the adapter.
	 */
	protected abstract ArrayList<ReceiveMoneyModel> getOrDataSource();

	/**
	 * Extending BaseAdapter supplies the observer registration and notifyDataSetChanged that
	 * ExpandableListAdapter requires. The group and child methods read from getOrDataSource(),
	 * while the flat-list methods at the bottom return fixed values.
	 */
	class ReceiveListAdapter extends BaseAdapter implements ExpandableListAdapter {

		LayoutInflater mInflater = getActivity().getLayoutInflater();

		@Override
		public int getGroupCount() {
			return getOrDataSource().size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return getOrDataSource().get(groupPosition).mOrderModels.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return getOrDataSource().get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return getOrDataSource().get(groupPosition).mOrderModels
					.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are the positions themselves; for example, group 2 has id 2 and its third child
			// has id 2 too.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupViewHolder holder;
			// A new row is inflated and its views cached in a holder on the tag. A recycled row
			// reuses that holder and only its text is rebound.
			if (convertView == null) {
				// Inflated with no parent, hence the suppressed lint warning.
				convertView = (LinearLayout) mInflater.inflate(
						R.layout.receive_head, null);
				holder = new GroupViewHolder();
				holder.txtTitleName = (TextView) convertView
						.findViewById(R.id.txt2);
				holder.imgRight = (ImageView) convertView
						.findViewById(R.id.imgRight);
				convertView.setTag(holder);
			} else {
				holder = (GroupViewHolder) convertView.getTag();
			}
			String text = getOrDataSource().get(groupPosition).mReceiveMoneyName;
			holder.txtTitleName.setText(text);
			return convertView;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ChildViewHolder holder;
			if (convertView == null) {
				convertView = (LinearLayout) mInflater.inflate(
						R.layout.receive_child, null);
				holder = new ChildViewHolder();
				holder.txtRestaurantName = (TextView) convertView
						.findViewById(R.id.txt1);
				holder.txtOrderState = (TextView) convertView
						.findViewById(R.id.txt3);
				holder.txtOrderTime = (TextView) convertView
						.findViewById(R.id.txt2);

				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}
			final OrderModel childModel = (OrderModel) getChild(groupPosition,
					childPosition);
			String text = childModel.mRestaurantModel.mRestaurantName;
			holder.txtRestaurantName.setText(text);

			// Both branches are set because rows are recycled. A row last used for a pending order
			// must hide its state label again when it shows an evaluated, completed or inbound
			// one.
			if (childModel.mState == Constants.Order_evaluated || childModel.mState == Constants.Order_Completed
					|| childModel.mState == Constants.Order_Inbound) {
				holder.txtOrderState.setVisibility(View.GONE);
			} else {
				holder.txtOrderState.setVisibility(View.VISIBLE);
			}
			// Shows the price with a leading plus sign; for example, a price of 25 displays as
			// "+25".
			holder.txtOrderTime.setText("+" + childModel.mCusprice);

			// A new listener is set on each bind, so a recycled row opens the order it now shows,
			// not the one it was created for.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					jumpTo(OrderDetailsFragment.newInstance(childModel.mOrderID));
				}
			});

			return convertView;
		}

		class GroupViewHolder {
			TextView txtTitleName;
			TextView txtTitleTime;
			ImageView imgRight;
		}

		class ChildViewHolder {
			TextView txtRestaurantName;
			TextView txtOrderTime;
			TextView txtOrderState;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public void onGroupExpanded(int groupPosition) {
		}

		@Override
		public void onGroupCollapsed(int groupPosition) {
		}

		@Override
		public long getCombinedChildId(long groupId, long childId) {
			return 0;
		}

		@Override
		public long getCombinedGroupId(long groupId) {
			return 0;
		}

		/**
		 * These flat-adapter methods only fill the BaseAdapter contract; the expandable list reads
		 * its rows through the group and child methods above.
		 */
		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return convertView;
		}

	}

}
