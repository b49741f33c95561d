/*
 * Lists hot-spot news items held in the data cache under "HotSpotDataList", with pull-to-refresh
 * and load-more. Refresh and load-more ask the Other_Service for a page of items. Results come
 * back as a "GetHotSpotSuccess" property event, after which the adapter rereads the cache and both
 * spinners stop. Tapping a row opens NewsDetailFragment for that item's id.
 */
package com.daltalia.xiaofan.view;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daltalia.App;
import com.daltalia.listener.Refreshable;
import com.daltalia.model.HotSpotModel;
import com.daltalia.service.DataCacheService;
import com.daltalia.service.OthersServices;
import com.daltalia.util.T;
import com.daltalia.view.NewsDetailFragment;
import com.daltalia.view.custom.SwipeRefreshLayoutEx;
import com.daltalia.xiaofan.R;

import java.beans.PropertyChangeEvent;
import java.util.List;

public class HotSpotFragment extends BaseStoreFragment implements
		AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener,
		SwipeRefreshLayoutEx.OnLoadListener, Refreshable {

	/**
	 * Starts true so the first init triggers a refresh; load sets it to false afterwards.
	 */
	private boolean mRefresh = true;
	private ListView mListView;
	private TextView txtTitle;

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_hotspot;
	}

	@Override
	protected void init() {
		super.init();
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText("综合信息");
		mListView = (ListView) findViewById(R.id.listView);
		mListView.setAdapter(mAdapter = new HotSpotAdapter());
		mListView.setOnItemClickListener(this);
		mListView.setDividerHeight(5);
		
		mSwipeLayout = (SwipeRefreshLayoutEx) mRootView
				.findViewById(R.id.swipe_refresh); 
		mSwipeLayout.setColorSchemeResources(R.color.red_light,
				R.color.green_light, R.color.blue_bright, R.color.orange_light);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setOnLoadListener(this);
		
		// Runs only when mRefresh is set, so a later init on the same instance shows the cached
		// list without a new request.
		refreshList();
	}

	private HotSpotAdapter mAdapter;

	public HotSpotAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	protected void registerListener() {
		App.getInstance().getOthersService().addPropertyChangeListener(this);
	}

	@Override
	public void onDestroyView() {
		App.getInstance().getOthersService().removePropertyChangeListener(this);
		super.onDestroyView();
	}

	public class HotSpotAdapter extends BaseAdapter {

		/**
		 * Reads the cached list on every call instead of holding it, so calling
		 * notifyDataSetChanged after the cache changes is enough to show new data; a missing list
		 * counts as zero rows.
		 */
		private List<HotSpotModel> getItems() {
			return (List<HotSpotModel>)  App
					.getInstance()
					.getService("DataCache_Service", DataCacheService.class)
					.get("HotSpotDataList");		}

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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		    Item item;
		    if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.fragment_hotspot_item, null);
				item = new Item();
				item.HotSpotTitleTextView = (TextView) convertView
						.findViewById(R.id.txtHotSpotTitle);
				item.HotSpotTimeTextView = (TextView) convertView
						.findViewById(R.id.txtHotSpotTime);
				convertView.setTag(item);
			} else {
				item = (Item) convertView.getTag();
			}
			HotSpotModel model = (HotSpotModel) getItem(position);
			 
			item.HotSpotTitleTextView.setText(model.mHotSpotNameString);
			// Shows only the time text before its first space; the string must contain a space,
			// since indexOf returning -1 would make substring throw.
			item.HotSpotTimeTextView.setText(model.mHotSpotTimeString.substring(0,model.mHotSpotTimeString.indexOf(" ")));
			// The row model is stored under tag_data so onItemClick can recover it from the
			// clicked view.
			convertView.setTag(R.id.tag_data, model);
			return convertView;
		}

		class Item {
			TextView HotSpotTitleTextView;
			TextView HotSpotTimeTextView;
		}

	}

	@Override
	public void setRefresh(boolean refresh) {
		mRefresh = refresh;
	}

	@Override
	public boolean isRefresh() {
		return mRefresh;
	}

	@Override
	public void onLoad() {
		List<HotSpotModel> lastMember = App
				.getInstance()
				.getService("DataCache_Service", DataCacheService.class)
				.get("HotSpotDataList");
		if (lastMember == null || lastMember.size() <= 0) {
			return;
		}
		// The next page starts at the current item count: with 20 cached items the request asks
		// from "20", and with none, load-more does nothing.
		String lastStartId = lastMember.size() + "";
		App.getInstance().getService("Other_Service", OthersServices.class)
				.asyncGetHotSpot("0", lastStartId);
	}

	@Override
	public void onRefresh() {
		// A refresh always starts from "0"; the first argument is the same "0" that load-more
		// passes.
		App.getInstance().getService("Other_Service", OthersServices.class).asyncGetHotSpot("0", "0");
	}

	public void refreshList() {
		load();
	}

	protected void load() {
		if (isRefresh()) {
			// Posted to the layout so the spinner and the request run from the message queue after
			// init returns.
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

	protected SwipeRefreshLayoutEx getSwipeRefreshLayout()

	{
		return mSwipeLayout;
	}

	@Override
	protected void closeLoading() {
		// Stops both the refresh and load-more spinners; the null check covers calls made before
		// init has set mSwipeLayout.
		if (mSwipeLayout != null) {
			mSwipeLayout.setRefreshing(false);
			mSwipeLayout.setLoadingMore(false);
		}
	}

	private SwipeRefreshLayoutEx mSwipeLayout;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (view.getTag(R.id.tag_data) != null) {
			if (view.getTag(R.id.tag_data) instanceof HotSpotModel) {
                 HotSpotModel  model =   (HotSpotModel) view.getTag(R.id.tag_data);
            	 jumpTo(NewsDetailFragment.create(model.mHotSpotId));
			}
		}
	}
  
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		super.propertyChange(evt);
		if ("GetHotSpotSuccess"
				.equalsIgnoreCase(evt.getPropertyName())) {
			List<HotSpotModel> models = App
					.getInstance()
					.getService("DataCache_Service", DataCacheService.class)
					.get("HotSpotDataList");
			// Both branches stop the spinners; an empty or missing list shows a short toast
			// instead of refreshing the rows.
			if (models != null && models.size() > 0) {
				mAdapter.notifyDataSetChanged();
				closeLoading();
			} else {
				T.showShort(getActivity(), "暂无实时热点");
				closeLoading();
			}
		}
	}
 
}
