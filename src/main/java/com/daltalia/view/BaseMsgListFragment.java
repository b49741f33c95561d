/*
 * Shows a pull-to-refresh list of messages of one type, where a subclass supplies the type and the
 * list that backs the adapter. Pull-down asks the message service for the newest page with start
 * id "0", and pull-up asks for the page after the last loaded message. Both requests are
 * asynchronous. The fragment registers as a property-change listener on the service in
 * registerListener and unregisters in onDestroyView. closeLoading stops both the refresh and the
 * load-more indicators. The inner Adapter reads the subclass list on every call and renders the
 * title, body and relative time for each row.
 */
package com.daltalia.view;

import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.daltalia.App;
import com.daltalia.R;
import com.daltalia.model.MsgModel;
import com.daltalia.service.Constants;
import com.daltalia.service.MessageService;
import com.daltalia.util.StringUtils;
import com.daltalia.view.custom.SwipeRefreshLayoutEx;

import java.beans.PropertyChangeEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public abstract class BaseMsgListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,SwipeRefreshLayoutEx.OnLoadListener,AdapterView.OnItemClickListener{

    /**
     * Read by the adapter on every call, so it may be replaced or changed at any time; null is
     * treated as an empty list and makes pull-up a no-op.
     */
    protected abstract List<MsgModel> getDataSource();
    /**
     * Passed to every service request and used in getView to choose the row title and body format.
     */
    protected abstract int getType();
    /**
     * Assigned in init, so getAdapter returns null before then.
     */
    private Adapter mAdapter;
    private ListView listView;
    public Adapter getAdapter(){
        return mAdapter;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_person_msg_list;
    }

    @Override
    protected void init() {
        super.init();
        listView = (ListView) findViewById(R.id.listView);
        mAdapter = new Adapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        listView.setDividerHeight(20);
        mSwipeLayout = (SwipeRefreshLayoutEx) findViewById(R.id.swipe_refresh);
        mSwipeLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_green_light,
                android.R.color.holo_blue_bright, android.R.color.holo_orange_light);
        // The footer layout is attached to listView as the load-more indicator shown during
        // pull-up.
        mSwipeLayout.setFooterView(getActivity(), listView, R.layout.listview_footer);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setOnLoadListener(this);
    }

    @Override
    protected void registerListener() {
        super.registerListener();
        // Registering before load() means the fragment is already listening when the first list
        // request completes.
        App.getInstance().getService("Message_Service", MessageService.class).addPropertyChangeListener(this);
        load();
    }

    @Override
    public void onDestroyView() {
        // Mirrors the registration in registerListener, so the service stops calling a fragment
        // whose views are being torn down.
        App.getInstance().getService("Message_Service", MessageService.class).removePropertyChangeListener(this);
        super.onDestroyView();
    }

    /**
     * 加载数据
     */
    protected void load() {
        // Posting defers the request until the swipe layout has handled its pending UI work, after
        // init has wired it up.
        mSwipeLayout.post(new Runnable() {
            @Override
            public void run() {
                onRefresh();
            }
        });
    }
    private boolean mRefresh = true;
    private SwipeRefreshLayoutEx mSwipeLayout;

    /**
     * 下拉刷新,最新数据，startid=0
     */
    @Override
    public void onRefresh() {
        // Start id "0" requests the latest page; the result arrives later through the service.
        App.getInstance().getService("Message_Service", MessageService.class).asyncGetMsgList(getType(),"0");
        if (getType()==Constants.Type_Msg_Order||getType()==Constants.Type_Msg_Special){
        }else if (getType()==Constants.Type_Msg_System){

        }
    }

    /**
     * 上拉加载
     */
    @Override
    public void onLoad() {
        List<MsgModel> models = getDataSource();
        if(models != null && models.size() > 0) {
            // Paging continues from the last item's id; for example, if the list ends with id
            // "57", the request uses startid "57".
            String startid = models.get(models.size() - 1).mMsgID;
            App.getInstance().getService("Message_Service", MessageService.class).asyncGetMsgList(getType(),startid);
        }
    }

    /**
     * 关闭下拉动作
     */
    @Override
    protected void closeLoading() {
        // mSwipeLayout is assigned only in init, so this guards calls that arrive before the views
        // exist.
        if(mSwipeLayout != null) {
            mSwipeLayout.setRefreshing(false);
            mSwipeLayout.setLoadingMore(false);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        super.propertyChange(event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Keeps no copy of the data; after the source list changes, notifying this adapter redraws it
     * from getDataSource.
     */
    public class Adapter extends BaseAdapter{
        protected Adapter(){
            super();
        }
        public List<MsgModel> getItems(){
            return getDataSource();
        }
        @Override
        public int getCount() {
            return getItems()!=null?getItems().size():0;
        }
        @Override
        public Object getItem(int position) {
            return getItems()!=null?getItems().get(position):null;
        }
        @Override
        public long getItemId(int position) {
            // Position doubles as the row id, so ids are not stable across data changes.
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // Recycled rows are reused, so every field set below overwrites whatever the previous
            // item left there.
            if(convertView==null){
                view = getActivity().getLayoutInflater().inflate(R.layout.msg_item,null);
            }else {
                view = convertView;
            }
            TextView txtMsgTitle = (TextView)view.findViewById(R.id.msgTitle);
            TextView txtContent = (TextView)view.findViewById(R.id.msgContent);
            TextView txtTime = (TextView)view.findViewById(R.id.msgTime);
            TextView msgInfo = (TextView) view.findViewById(R.id.msgInfo);
            // Null only when the data source is null.
            MsgModel model = (MsgModel)getItem(position);
            if(model!=null){
                switch (getType()){
                    case Constants.Type_Msg_System:
                        txtMsgTitle.setText("系统消息");
                        // Only the system type hides msgInfo; the other types leave it as
                        // inflated.
                        msgInfo.setVisibility(View.GONE);
                        txtContent.setText(model.mContent);
                        break;
                    case Constants.Type_Msg_Order:
                        txtMsgTitle.setText("订单消息");
                        // The order number is wrapped in a red font tag and rendered through
                        // Html.fromHtml.
                        txtContent.setText(Html.fromHtml("你的订单<font color=\"#ff0000\">" + model.mOrderNum + "</font>已经下单完成，感谢您对青橙平台 的支持，欢迎再次光临。"));
                        break;
                    case Constants.Type_Msg_Special:
                        txtMsgTitle.setText("特价消息");
                        txtContent.setText(model.mContent);
                        break;
                }
                // mTime must contain a space separating date and time; the date part is parsed,
                // reformatted and compared with today to get a day difference.
                Date date =StringUtils.toDate2(model.mTime.substring(0,model.mTime.indexOf(" "))) ;
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                String dateStr = StringUtils.getDateString2(date);
                int days =StringUtils. getDifferDays(dateStr);
                // A difference of 0, 1 or 2 shows a relative label plus the time after the space,
                // for example "09:30" with the yesterday label; any other value shows mTime
                // unchanged.
                switch (days){
                    case 0:
                        txtTime.setText("今天"+model.mTime.substring(model.mTime.indexOf(" ")+1));
                        break;
                    case 1:
                        txtTime.setText("昨天"+model.mTime.substring(model.mTime.indexOf(" ")+1));
                        break;
                    case 2:
                        txtTime.setText("前天"+model.mTime.substring(model.mTime.indexOf(" ")+1));
                        break;
                    default:
                        txtTime.setText(model.mTime);
                }
                // The tag carries the model so click handling can recover it from the row view.
                view.setTag(model);
            }
            return view;
        }
    }
}
