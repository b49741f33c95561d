/*
 * Shows the current user's store: a header with contact, phone and address fields, and a product
 * list read from the shared data cache, with pull-to-refresh and load-more. A refresh asks
 * StoreService for the first page of products and for the store info, and the answers come back as
 * property-change events that redraw the list or fill the header fields. A toggle in the list
 * header puts the rows into price-editing mode; the second press turns the edited models into JSON
 * and posts them. Row buttons and the long-press menu start background requests built with
 * HanNongSite, and each answer reloads the list. The refresh flag must be set before refreshList
 * is called, or no load happens.
 */
package com.daltalia.xiaofan.view;

import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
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
 * Serves the swipe layout as both its refresh and load-more listener and the list as its
 * long-click listener; header button clicks reach onClick because init registers this fragment as
 * their click listener.
 */
public class StoreFragment extends BaseStoreFragment implements SwipeRefreshLayout.OnRefreshListener,
        SwipeRefreshLayoutEx.OnLoadListener, Refreshable, AdapterView.OnItemLongClickListener {

    private SwipeRefreshLayoutEx mSwipeLayout;
    private ListView mListView;
    private TextView mTxtEditInfo;
    private EditText mStorePhone;
    private EditText mStoreContact;
    private EditText mStoreAddr;
    private StoreAdapter mAdapter;
    private TextView txtEditProductInfo;
    private TextView addProduct;
    /**
     * Being static, this flag is shared by every instance of the fragment class and keeps its
     * value when the view is rebuilt; it is true while the phone field is editable.
     */
    private static boolean mEditFlag;
    /**
     * Parity of this static counter picks the product list mode: even means display mode, odd
     * means price-editing mode.
     */
    private static int editClickCount = 0;
    /**
     * Starts true so the first load() after init sends a request; load() sets it back to false.
     */
    private boolean mRefresh = true;
    /**
     * Position of the row whose price field was last touched, or -1; getView gives that row's
     * field focus again after each rebuild.
     */
    private int mIndex = -1;
    /**
     * When true, getView draws rows in the price-editing layout instead of the status text.
     */
    private boolean mNotify = false;
    /**
     * Replaced on each store-info event; replaceStorePhone puts its mPhone back into the field
     * when the server refuses a new phone.
     */
    private StoreModel mStoreModel = new StoreModel();
    /**
     * Models whose price was edited. The TextWatcher in getView fills it, saveProductInfo empties
     * it, and StoreProductShangJia marks matching entries.
     */
    List<ProductModel> changeProductModels = new ArrayList<ProductModel>();
    /**
     * Rebuilt by saveProductInfo and read by the background task in asyncChangeProductInfo, so it
     * must be filled before that task starts.
     */
    JSONArray orderjson = new JSONArray();
    private TextView store_name;

    /**
     * Header view that holds the product edit toggle; it is looked up here because that toggle
     * sits inside the header.
     */
    private View mHeaderContainer;

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_store;
    }

    @Override
    protected void init() {
        super.init();
        // Screen width is measured once here; dm and mScreentWidth are declared further down in
        // the class.
        dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreentWidth = dm.widthPixels;
        mListView = (ListView) findViewById(R.id.listView);
        // The header is added before setAdapter because older ListView versions accept header
        // views only before an adapter is set.
        mListView.addHeaderView(mHeaderContainer = (LinearLayout) LayoutInflater.from(
                getActivity()).inflate(R.layout.storegoodfragment_list_head, null));
        mListView.setAdapter(mAdapter = new StoreAdapter());
        mListView.setOnItemLongClickListener(this);

        mSwipeLayout = (SwipeRefreshLayoutEx) mRootView.findViewById(R.id.swipe_refresh);
        mSwipeLayout.setColorSchemeResources(R.color.red_light, R.color.green_light,
                R.color.blue_bright, R.color.orange_light);
        // Attaches the list footer that the swipe layout shows while onLoad fetches more rows.
        mSwipeLayout.setFooterView(getActivity(), mListView, R.layout.listview_footer);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setOnLoadListener(this);

        mStoreContact = (EditText) findViewById(R.id.storeContact);
        mStorePhone = (EditText) findViewById(R.id.storePhone);
        mStoreAddr = (EditText) findViewById(R.id.storeAddr);
        mTxtEditInfo = (TextView) findViewById(R.id.txtEditInfo);
        // onClick tells these buttons apart by view id; super.onClick sees every click first.
        mTxtEditInfo.setOnClickListener(this);
        addProduct = (TextView) findViewById(R.id.addProduct);
        addProduct.setOnClickListener(this);
        txtEditProductInfo = (TextView) mHeaderContainer.findViewById(R.id.txtEditProductInfo);
        txtEditProductInfo.setOnClickListener(this);

        store_name = (TextView) findViewById(R.id.store_name);
        // Refresh.
        refresh();
    }

    @Override
    public void refresh() {
        // The flag is set before refreshList because load() does nothing while it is false.
        super.refresh();
        setRefresh(true);
        refreshList();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The first press makes the phone field editable and left-aligns the three fields. The
        // second press only validates and sends; mEditFlag flips back in the phone task's finally
        // block, so a failed check keeps edit mode on.
        if (v.getId() == R.id.txtEditInfo) {
            if (!mEditFlag) {
                mStorePhone.setEnabled(true);
                mStorePhone.requestFocus();
                mStoreContact.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                mStorePhone.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                mStoreAddr.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                mTxtEditInfo.setText("保存");
                mEditFlag = !mEditFlag;
            } else if (mEditFlag) {
                // If validation fails here, no request is sent and the field stays editable with
                // an error shown.
                replaceStorePhone();
            }
        } else if (v.getId() == R.id.txtEditProductInfo) {
            // Example: a count of 0 enters edit mode and becomes 1; the next press sees 1, saves,
            // and becomes 2, which is display mode again.
            if (editClickCount % 2 == 0) {
                editClickCount++;
                txtEditProductInfo.setText("保存");
                mNotify = true;
                mAdapter.notifyDataSetChanged();
                // refreshList reloads only if mRefresh is still true; otherwise
                // notifyDataSetChanged alone redraws the rows in the new mode.
                refreshList();
            } else if (editClickCount % 2 == 1) {
                editClickCount++;
                txtEditProductInfo.setText("编辑");
                mNotify = false;
                mAdapter.notifyDataSetChanged();
                // An empty list still posts, with an empty JSON array.
                if (changeProductModels != null) {
                    saveProductInfo(changeProductModels);
                }
                refreshList();
            }
        } else if (v.getId() == R.id.addProduct) {
            jumpTo(new AddProductFragment());
        }
    }

    @Override
    protected void registerListener() {
        // Registers for StoreService events; they arrive in propertyChange.
        App.getInstance().getStoreService().addPropertyChangeListener(this);
    }

    @Override
    public void onDestroyView() {
        // The listener is removed before super.onDestroyView, so no event reaches views that are
        // being destroyed.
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

    public void refreshList() {
        load();
    }

    /**
     * 加载
     */
    protected void load() {
        // The flag is cleared at once, before the posted Runnable runs, so repeated calls in the
        // meantime do not queue extra requests. The post lets setRefreshing run on the UI thread
        // after the layout is attached.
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

    @Override
    public void onLoad() {
        // Load-more uses the number of cached items as the start offset: with 20 cached rows it
        // asks from "20". Nothing is sent when the cache is null or empty.
        List<ProductModel> lastMember = App.getInstance()
                .getService("DataCache_Service", DataCacheService.class)
                .get("StoreProductDataList");
        if (lastMember != null && lastMember.size() > 0) {
            String lastStartId = lastMember.size() + "";
            App.getInstance().getService("Store_Service", StoreService.class)
                    .asyncGetStoreProduct(lastStartId, "0");
        }
    }

    @Override
    public void onRefresh() {
        // Both requests answer through propertyChange: products as GetStoreProductSuccess and
        // store info as GetNowStoreInfoSuccess.
        App.getInstance().getService("Store_Service", StoreService.class)
                .asyncGetStoreProduct("0", "0");
        App.getInstance().getService("Store_Service", StoreService.class)
                .asycGetNowUserStoreInfo();
    }

    @Override
    protected void closeLoading() {
        // mSwipeLayout is set only in init, so the guard covers calls made before then. Both the
        // refresh and the load-more indicators are stopped.
        if (mSwipeLayout != null) {
            mSwipeLayout.setRefreshing(false);
            mSwipeLayout.setLoadingMore(false);
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        super.propertyChange(event);
        // Only the product event closes the indicators; the adapter then reads the updated cache
        // list in getCount and getView.
        if ("GetStoreProductSuccess".equalsIgnoreCase(event.getPropertyName())) {
            mAdapter.notifyDataSetChanged();
            closeLoading();
        } else if ("GetNowStoreInfoSuccess".equalsIgnoreCase(event.getPropertyName())) {
            // Kept so a refused phone change can put the last known number back.
            mStoreModel = (StoreModel) event.getNewValue();
            mStoreContact.setText(mStoreModel.mContract);
            mStorePhone.setText(mStoreModel.mPhone);
            mStoreAddr.setText(mStoreModel.mStoreAddress);
            store_name.setText(mStoreModel.mStoreName);
        }
    }

    public void saveProductInfo(List<ProductModel> lists) {
        // Builds one object per model with keys tmerid, stock, price, iusing and speprice,
        // replaces orderjson, then clears the list. If an exception stops the loop, the list is
        // not cleared, but whatever array was built is still sent.
        JSONObject jsonObjects = new JSONObject();
        orderjson = new JSONArray();
        try {
            User user = App.getInstance().getUserService().getCurrentUser();
            for (int i = 0; i < lists.size(); i++) {
                JSONObject obj = new JSONObject();
                obj.put("tmerid", lists.get(i).mTmerID);
                obj.put("stock", lists.get(i).mProductMount);
                obj.put("price", lists.get(i).mProductPrice);
                obj.put("iusing", lists.get(i).mType);
                obj.put("speprice", lists.get(i).mProductSlaePrice);
                orderjson.put(obj);
            }
            // This clears the caller's list, which is changeProductModels, so the next edit
            // session starts empty.
            lists.clear();
        } catch (Exception e) {
            Log.e("error", e);
        }
        // Called outside the try, so the upload runs even after an exception while building.
        asyncChangeProductInfo();

    }

    private void asyncChangeProductInfo() {
        // The JSON array is URL-encoded as UTF-8 and sent with the user id and token. Any failure
        // leaves result as "", new JSONObject("") then throws JSONException, and onPostExecute
        // shows the server_error message.
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                String result = "";
                User user = App.getInstance().getUserService().getCurrentUser();
                try {
                    String url = HanNongSite
                            .generateRequestUrl(
                                    HanNongSite.ChangeProductInfos,
                                    new String[] {
                                            "orderjson",
                                            URLEncoder.encode(orderjson.toString(), "utf-8"),
                                            "userid", user.mUserID, "tokenid", user.mTokenID });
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
                    // optInt gives 0 when status is missing, which falls to default. Statuses -1
                    // and 1 show the server's msg; every path re-arms the flag and reloads.
                    switch (json.optInt("status")) {
                        case -1:
                            T.showLong(getActivity(), json.optString("msg"));
                            mAdapter.notifyDataSetChanged();
                            setRefresh(true);
                            refreshList();
                            break;
                        case 1:
                            T.showLong(getActivity(), json.optString("msg"));
                            mAdapter.notifyDataSetChanged();
                            setRefresh(true);
                            refreshList();
                            break;
                        default:
                            mAdapter.notifyDataSetChanged();
                            setRefresh(true);
                            refreshList();
                            break;
                    }
                } catch (JSONException e) {
                    Log.e("", e);
                    T.showLong(getActivity(), R.string.server_error);
                }
            }

        }.execute();
    }

    /**
     * Sends state "0" for one tmerid. The finally block calls refreshList again, but the branch
     * above already used up the flag, so it loads only when parsing failed and the flag was left
     * true.
     */
    private void StoreProductXiaJia(final String merid) {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected String doInBackground(Void... params) {
                String result = "";
                User user = App.getInstance().getUserService().getCurrentUser();
                try {
                    String url = HanNongSite
                            .generateRequestUrl(
                                    HanNongSite.StoreProductUpADown,
                                    new String[] { "userid", user.mUserID, "tokenid",
                                            user.mTokenID, "tmerid", merid, "state", "0" });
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
                    final int status = json.optInt("status");
                    switch (status) {
                        case -1:
                            T.showLong(getActivity(), json.optString("msg"));
                            mAdapter.notifyDataSetChanged();
                            setRefresh(true);
                            refreshList();
                            break;
                        case 1:
                            T.showLong(getActivity(), json.optString("msg"));
                            mAdapter.notifyDataSetChanged();
                            setRefresh(true);
                            refreshList();
                            break;
                        default:
                            mAdapter.notifyDataSetChanged();
                            setRefresh(true);
                            refreshList();
                            break;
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
     * Sends state "1" with the model's price and amount. On status 1, queued models with the same
     * product id get mState 1.
     */
    private void StoreProductShangJia(final ProductModel model) {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected String doInBackground(Void... params) {
                String result = "";
                String merid = model.mTmerID;
                User user = App.getInstance().getUserService().getCurrentUser();
                try {
                    String url = HanNongSite
                            .generateRequestUrl(
                                    HanNongSite.StoreProductUpADown,
                                    new String[] { "userid", user.mUserID, "tokenid",
                                            user.mTokenID, "tmerid", merid, "state", "1", "price",
                                            model.mProductPrice, "num", model.mProductMount + "" });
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
                    final int status = json.optInt("status");
                    switch (status) {
                        case -1:
                            T.showLong(getActivity(), json.optString("msg"));
                            mAdapter.notifyDataSetChanged();
                            setRefresh(true);
                            refreshList();
                            break;
                        case 1:
                            T.showLong(getActivity(), json.optString("msg"));
                            for (int i = 0; i < changeProductModels.size(); i++) {
                                // Matches by product id, so a different model object for the same
                                // product is updated too.
                                if (changeProductModels.get(i).mProductId.equals(model.mProductId)) {
                                    changeProductModels.get(i).mState = 1;
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                            setRefresh(true);
                            refreshList();

                            break;
                        default:
                            mAdapter.notifyDataSetChanged();
                            setRefresh(true);
                            refreshList();
                            break;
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
     * Sends a delete request for one tmerid. Unlike the other branches, the default branch does
     * not call notifyDataSetChanged before reloading.
     */
    private void StoreProductShanChu(final String mTmerID) {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected String doInBackground(Void... params) {
                String result = "";
                User user = App.getInstance().getUserService().getCurrentUser();
                try {
                    String url = HanNongSite
                            .generateRequestUrl(
                                    HanNongSite.StoreProductShanChu,
                                    new String[] { "userid", user.mUserID, "tokenid",
                                            user.mTokenID, "tmerid", mTmerID });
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
                    final int status = json.optInt("status");
                    switch (status) {
                        case -1:
                            T.showLong(getActivity(), json.optString("msg"));
                            mAdapter.notifyDataSetChanged();
                            setRefresh(true);
                            refreshList();
                            break;
                        case 1:
                            T.showLong(getActivity(), json.optString("msg"));
                            mAdapter.notifyDataSetChanged();
                            setRefresh(true);
                            refreshList();
                            break;
                        default:
                            setRefresh(true);
                            refreshList();
                            break;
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
     * String.matches needs the whole text to match, so the phone must be exactly 1 followed by ten
     * digits. An 11-digit entry starting with 1 passes; a 10-digit entry, or one starting with
     * another digit, gets an error and no request.
     */
    public void replaceStorePhone() {
        final String mPhone = mStorePhone.getText().toString();
        if (TextUtils.isEmpty(mPhone)) {
            mStorePhone.setError("手机号码不能为空");
        } else if (!mPhone.matches("^1\\d{10}")) {
            mStorePhone.setError("手机号码不合法！");
        } else {
            new AsyncTask<Void, Void, String>() {

                @Override
                protected void onPreExecute() {

                }

                @Override
                protected String doInBackground(Void... params) {
                    String result = "";
                    User user = App
                            .getInstance()
                            .getUserService()
                            .getCurrentUser();
                    try {
                        String url = HanNongSite
                                .generateRequestUrl(
                                        HanNongSite.ReplaceStorePhone,
                                        new String[] { "userid", user.mUserID, "tokenid",
                                                user.mTokenID, "phone", mPhone });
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
                        final int status = json.optInt("status");
                        switch (status) {
                            case -1:
                                T
                                        .showLong(getActivity(),
                                                json.optString("msg"));
                                // Status -1 and any status other than 1 put the last known phone
                                // back into the field.
                                mStorePhone.setText(mStoreModel.mPhone);
                                break;
                            case 1:
                                T
                                        .showLong(getActivity(),
                                                json.optString("msg"));
                                break;
                            default:
                                T
                                        .showLong(getActivity(),
                                                json.optString("msg"));
                                mStorePhone.setText(mStoreModel.mPhone);
                                break;
                        }
                    } catch (JSONException e) {
                        Log.e("", e);
                    } finally {
                        // Runs even when parsing fails. It makes the field read-only again,
                        // restores right alignment and flips mEditFlag back, so the next press
                        // starts a new edit.
                        mTxtEditInfo.setText("编辑");
                        mStorePhone.setEnabled(false);
                        mStoreContact.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        mStorePhone.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        mStoreAddr.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        mEditFlag = !mEditFlag;
                    }
                }

            }.execute();
        }
    }

    /**
     * Set in init from the default display.
     */
    DisplayMetrics dm;
    private int mScreentWidth;
    private TextView txtShanChu;

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The model comes from the tag that getView sets on each row. Only this row view is
        // changed, so the next notifyDataSetChanged, which inflates new rows, undoes it.
        final ProductModel getProductModel = (ProductModel) view.getTag(R.id.tag_data);

        view.findViewById(R.id.layoutPriceMun).setVisibility(View.VISIBLE);
        view.findViewById(R.id.numContainer).setVisibility(View.GONE);
        view.findViewById(R.id.layout1).setVisibility(View.GONE);
        view.findViewById(R.id.layout2).setVisibility(View.GONE);
        TextView DeliteTextView = (TextView) view.findViewById(R.id.txtShanChu);
        final TextView cancleTextView = (TextView) view.findViewById(R.id.txtquxiao);
        final LinearLayout layoutCancleAndDel = (LinearLayout) view.findViewById(R.id.layoutCancleAndDel);
        layoutCancleAndDel.setVisibility(View.VISIBLE);
        DeliteTextView.setVisibility(View.VISIBLE);
        cancleTextView.setVisibility(View.VISIBLE);
        DeliteTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The delete request is asynchronous, so the reload here runs before the server
                // answers; the answer triggers another reload.
                StoreProductShanChu(getProductModel.mTmerID);
                mAdapter.notifyDataSetChanged();
                setRefresh(true);
                refreshList();

            }
        });

        cancleTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hiding the menu and then rebuilding the rows returns this row to its normal
                // layout.
                layoutCancleAndDel.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
                setRefresh(true);
                refreshList();
            }
        });
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    /**
     * Row holder filled in getView. Since getView never reuses convertView, it is only stored as
     * the row's tag.
     */
    class Item {
        TextView txtItemName;
        TextView txtPrice;
        TextView num;
        EditText editPrice;
        ImageView image;
    }

    class StoreAdapter extends BaseAdapter {
        /**
         * Reads the cached list on every call, so the adapter always shows whatever list is cached
         * under that key at that moment.
         */
        private List<ProductModel> getItems() {
            return (List<ProductModel>) App.getInstance()
                    .getService("DataCache_Service",
                            DataCacheService.class)
                    .get("StoreProductDataList");
        }

        @Override
        public int getCount() {
            return getItems() != null ? getItems().size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // When nothing is cached, getCount returns 0, so the list never asks for a position
            // here.
            return getItems() != null ? getItems().get(position) : 0;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so listeners and
            // visibility changes from earlier calls never carry over.
            Item item = new Item();
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_storegood_item, null);
            item.image = (ImageView) view.findViewById(R.id.image);
            item.txtItemName = (TextView) view.findViewById(R.id.txtItemName);
            item.txtPrice = (TextView) view.findViewById(R.id.txtPrice);
            item.num = (TextView) view.findViewById(R.id.num);
            item.editPrice = (EditText) view.findViewById(R.id.editPrice);
            view.setTag(item);
            // Records the row on ACTION_UP and returns false, so the EditText still handles the
            // touch and takes focus.
            item.editPrice.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        mIndex = position;
                    }
                    return false;
                }
            });

            final ProductModel model = (ProductModel) getItem(position);

            // load image
            if (TextUtils.isEmpty(model.mProductUrl)) {
                item.image.setImageResource(R.drawable.empty_photo);
            } else {
                App.getInstance().getImageLoaderService().load(item.image, model.mProductUrl);
                item.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        jumpTo(ShowProductImgFragment.create(model.mProductUrl));
                    }
                });
            }
            // set name
            item.txtItemName.setText(model.mProductName);
            // set price
            BigDecimal bd = new BigDecimal(model.mProductPrice).setScale(2, BigDecimal.ROUND_HALF_UP);
            // The price string goes through BigDecimal to two places rounding half up, so "3.456"
            // shows as "3.46" and "5" as "5.00"; text that is not a number throws
            // NumberFormatException.
            item.txtPrice.setText(bd.toString() + "元/斤");

            final TextView txtShangJia = (TextView) view.findViewById(R.id.txtShangJia);
            final TextView txtXiaJia = (TextView) view.findViewById(R.id.txtXiaJia);
            // set number
            if (!mNotify) {
                // Display mode: mType 0 or 1 picks the status text; any other value leaves the num
                // view as inflated.
                if (model.mType == 0) {// 没有上架商品
                    ((TextView) view.findViewById(R.id.num)).setText("未上架");
                } else if (model.mType == 1) {// 已经上架的商品
                    ((TextView) view.findViewById(R.id.num)).setText("已上架");
                }

            } else {

                // Edit mode: mType 0 shows layout2 and mType 1 shows layout1, with the editable
                // price layout visible and the number row hidden.
                if (model.mType == 0) {// 没有上架商品
                    view.findViewById(R.id.layoutPriceMun).setVisibility(View.GONE);
                    view.findViewById(R.id.layoutPrice).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.layout2).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.layout1).setVisibility(View.GONE);
                } else if (model.mType == 1) {// 已经上架的商品
                    view.findViewById(R.id.layoutPriceMun).setVisibility(View.GONE);
                    view.findViewById(R.id.layoutPrice).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.layout2).setVisibility(View.GONE);
                    view.findViewById(R.id.layout1).setVisibility(View.VISIBLE);
                }

                view.findViewById(R.id.numContainer).setVisibility(View.GONE);
                // The field is filled before the watcher is added, so this setText does not queue
                // the model as changed.
                BigDecimal bd2 = new BigDecimal(model.mProductPrice).setScale(2, BigDecimal.ROUND_HALF_UP);
                item.editPrice.setText(bd2.toString());
                // Each edit writes the text straight into the model's price and queues the model.
                // Empty text or a lone "." is skipped, so a half-typed value is not stored.
                item.editPrice.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        s.toString();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String inputPrice = s.toString();
                        if (TextUtils.isEmpty(inputPrice) || ".".equals(inputPrice)) {
                            return;
                        }
                        model.mProductPrice = inputPrice;
                        // Skips a model the list already contains, so repeated edits to one price
                        // queue it only once.
                        if (!changeProductModels.contains(model)) {
                            changeProductModels.add(model);
                        }
                    }
                });

            }

            // Swaps the two buttons at once, then sends the request and reloads before the answer
            // arrives; onPostExecute reloads again.
            txtShangJia.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    txtXiaJia.setVisibility(View.VISIBLE);
                    txtShangJia.setVisibility(View.GONE);
                    StoreProductShangJia(model);
                    mAdapter.notifyDataSetChanged();
                    setRefresh(true);
                    refreshList();

                }
            });
            txtXiaJia.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    txtShangJia.setVisibility(View.VISIBLE);
                    txtXiaJia.setVisibility(View.GONE);
                    StoreProductXiaJia(model.mTmerID);
                    mAdapter.notifyDataSetChanged();
                    setRefresh(true);
                    refreshList();
                }
            });
            // Every field loses focus and only the row in mIndex asks for it back, so after a
            // rebuild the touched price field keeps input.
            item.editPrice.clearFocus();
            if (mIndex == position) {
                item.editPrice.requestFocus();
            }
            // Read back by onItemLongClick to know which product the pressed row shows.
            view.setTag(R.id.tag_data, model);
            return view;
        }
    }
}
