/*
 * Shows the merged order products as a list with pull-to-refresh. init builds the list and refresh
 * layout, then loadData shows the "MegerOrdersList" cache entry or, when that is empty, asks
 * ProductService for the data. The answer arrives asynchronously as an "Orders_Meger_Success"
 * property change, which replaces mData, redraws the list and stops the spinners. The mRefresh
 * flag lets load start a fetch only while armed, while a pull gesture calls onRefresh directly and
 * bypasses it.
 */
package com.daltalia.xiaofan.view;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltalia.App;
import com.daltalia.listener.Refreshable;
import com.daltalia.model.ProductModel;
import com.daltalia.service.DataCacheService;
import com.daltalia.service.ProductService;
import com.daltalia.view.ShowProductImgFragment;
import com.daltalia.view.custom.SwipeRefreshLayoutEx;
import com.daltalia.xiaofan.R;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

public class MergeManifestFragment extends BaseStoreFragment implements
        SwipeRefreshLayout.OnRefreshListener, Refreshable {
    private Adapter mAdapter;
    private ListView listView;
    private SwipeRefreshLayoutEx swipe_refresh;
    private List<ProductModel> mData = new ArrayList<ProductModel>();
    /**
     * Starts armed so the first load fetches; load disarms it and setRefresh can arm it again.
     */
    private boolean mRefresh = true;

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_manifest_merge;
    }

    @Override
    protected void init() {
        super.init();
        listView = (ListView) findViewById(R.id.listView);
        mAdapter = new Adapter();
        listView.setAdapter(mAdapter);

        // 下拉刷新
        swipe_refresh = (SwipeRefreshLayoutEx) findViewById(R.id.swipe_refresh);
        swipe_refresh.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_green_light,
                android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light);
        // 设置加载更多的底部视图
        swipe_refresh.setFooterView(getActivity(), listView,
                R.layout.listview_footer);
        swipe_refresh.setOnRefreshListener(this);

        loadData();
    }

    /**
     * Cached data is shown without a network call; when the cache holds nothing, mData stays the
     * empty initial list, so a fetch starts.
     */
    private void loadData() {
        // 首先从缓存中获取数据，若没有则再从网络获取
        if (App.getInstance()
                .getService("DataCache_Service", DataCacheService.class)
                .get("MegerOrdersList") != null) {
            mData = App.getInstance()
                    .getService("DataCache_Service", DataCacheService.class)
                    .get("MegerOrdersList");
        }
        if (mData == null || mData.size() == 0) {
            refreshList();
        }
    }

    @Override
    protected void registerListener() {
        super.registerListener();
        // Subscribes to ProductService so its results reach propertyChange.
        App.getInstance().getService("Product_Service", ProductService.class)
                .addPropertyChangeListener(this);
    }

    @Override
    public void setRefresh(boolean val) {
        mRefresh = val;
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
            // Posted so the spinner is switched on after the layout is ready; the flag is cleared
            // at once, so another call before the runnable runs queues nothing.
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
     * Reached both from the pull gesture and from load; the result comes back later through
     * propertyChange, not as a return value.
     */
    @Override
    public void onRefresh() {
        // 下拉刷新
        App.getInstance().getService("Product_Service", ProductService.class)
                .asyncMegerOrders();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equalsIgnoreCase("Orders_Meger_Success")) {
            // The event's new value is taken to be the product list; the adapter reads mData
            // directly, so it is notified after the swap.
            mData = (List<ProductModel>) evt.getNewValue();
            mAdapter.notifyDataSetChanged();
            closeLoading();
        }
        // The base class still receives every event, including the one handled here.
        super.propertyChange(evt);
    }

    @Override
    protected void closeLoading() {
        // Stops both the pull spinner and the footer load-more state, and does nothing before init
        // has found the layout.
        if (swipe_refresh != null) {
            swipe_refresh.setRefreshing(false);
            swipe_refresh.setLoadingMore(false);
        }
    }

    class Adapter extends BaseAdapter {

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

        /**
         * 生成列表项视图
         */
        @Override
        public View getView(final int position, View contentView,
                            ViewGroup parent) {
            ItemHolder holder;
            // 若contentView的tag中没有holder，则新建视图和holder
            if (contentView == null || contentView.getTag() == null) {
                holder = new ItemHolder();
                contentView = getActivity().getLayoutInflater().inflate(
                        R.layout.merge_item, null);
                holder.num = (TextView) contentView
                        .findViewById(R.id.txtNum);
                holder.name = (TextView) contentView
                        .findViewById(R.id.txtItemName);
                holder.img = (ImageView) contentView
                        .findViewById(R.id.image);
                holder.mergeItem = contentView.findViewById(R.id.mergeItem);
            }
            // contentView已经存在，直接利用
            else {
                holder = (ItemHolder) contentView.getTag();
            }

            final ProductModel model = mData.get(position);

            // 设置商品名称和数量
            holder.name.setText(mData.get(position).mProductName);
            // The quantity is shown with an "x" prefix, e.g. 3 becomes "x3".
            holder.num.setText("x" + mData.get(position).mProductNum);
            App.getInstance().getImageLoaderService()
                    .load(holder.img, model.mProductUrl);

            // 进入图片界面
            if (model.mProductUrl != null) {
                holder.img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jumpTo(ShowProductImgFragment.create(model.mProductUrl));
                    }
                });
            }

            // Rows alternate backgrounds by position: 0 white, 1 fragment_background, 2 white, and
            // so on.
            if (position % 2 == 1) {
                // 设置奇数行的背景色
                holder.mergeItem.setBackgroundResource(R.color.fragment_background);
            } else if (position % 2 == 0) {
                // 设置偶数行的背景色
                holder.mergeItem.setBackgroundResource(R.color.white);
            }
            return contentView;
        }
    }

    /**
     * Keeps the views found in one merge_item row so getView can fill them.
     */
    class ItemHolder {
        View mergeItem;
        TextView num;
        TextView name;
        ImageView img;
    }
}
