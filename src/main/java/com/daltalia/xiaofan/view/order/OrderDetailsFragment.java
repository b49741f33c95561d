/*
 * Shows one order's details and lets the user mark the order as sorted. init starts the first of
 * three chained order-service requests, and propertyChange receives each result as a
 * property-change event: the order header, then the restaurant info, then the product list. Each
 * result triggers the next request, and only the last one fills the screen through loadOrderDetail
 * and hides the progress overlay. The contact dialog and the phone call read the header and
 * restaurant models those events stored. asyncUpData sends the sorting status on a background
 * task; on success it refreshes the order list and moves to the sorting page.
 */
package com.daltalia.xiaofan.view.order;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daltalia.App;
import com.daltalia.log.Log;
import com.daltalia.model.OrderDeliteModel;
import com.daltalia.model.ProductModel;
import com.daltalia.model.RestaurantModel;
import com.daltalia.model.User;
import com.daltalia.service.Constants;
import com.daltalia.service.HanNongSite;
import com.daltalia.service.OrderService;
import com.daltalia.util.StringUtils;
import com.daltalia.util.T;
import com.daltalia.util.TxtUtil;
import com.daltalia.view.ShowProductImgFragment;
import com.daltalia.xiaofan.R;
import com.daltalia.xiaofan.view.BaseStoreFragment;
import com.daltalia.xiaofan.view.MainFragment;
import com.daltalia.xiaofan.view.sort.SortFragment;

import java.beans.PropertyChangeEvent;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 订单详情
 *
 */
public class OrderDetailsFragment extends BaseStoreFragment {

    /**
     * 工厂方法
     */
    public static OrderDetailsFragment newInstance(String orderid) {
        // The order id goes into the fragment arguments so that init can read it back with
        // getArguments().
        OrderDetailsFragment fragment = new OrderDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("orderid", orderid);
        fragment.setArguments(bundle);
        return fragment;
    }

    private TextView txtVariety;//订单品种数
    private TextView txtTotal;//合计总量
    private TextView txtTotalPrice;//总价
    private LinearLayout layoutMerchandise;//商品
    private ImageView imgProduct;//商品图片
    private ImageView imgSpecial;//是否是特价
    private TextView txtProductName;//商品名称
    private TextView txtProductPrice;//现价
    private TextView txtProductPrice2;//原价
    private TextView txtProductNum;//订购量
    private RelativeLayout layoutOrderDetail;//订单详情
    private RelativeLayout layoutDelivery;//配送
    private TextView txtDiscount;//折扣
    private TextView txtDeliveryTime;//配送时间
    private RelativeLayout layoutSince;//自提
    private ImageView imgPhone;//打电话
    private LinearLayout progressContainer;
    private AlertDialog mDialog;//自提信息弹框
    private TextView txtCanGuanName;//配送方式和自提弹框公有的


    private TextView txtCallPhone;//打电话

    private TextView txtInformationCancel;//自提信息取消
    private TextView txtPeddlerName;//小贩姓名
    private TextView txtPeddlerPhone;//讯联电话
    private TextView txtPeddlerAdress;//详细地址

    private RelativeLayout numChangeContainer;//修改数量
    private RelativeLayout numContainer;//数量
    private TextView txtPriceName;//价格名称

    /**
     * Order header from the Pro_OrderDelite event, or null until that event arrives;
     * loadOrderDetail, the dialog and the sorting click all read it.
     */
    private OrderDeliteModel mDeliteModel;//订单详情
    private int mOrderType = 0;
    private RestaurantModel mResModel;//餐馆信息
    private String mResID;//餐馆ID
    /**
     * Copied from the header; compared with Type_Delivery_Home and Type_Delivery_Self to choose
     * which section and which contact details to show.
     */
    private int mDelivery = 0;//送货方式
    private int mType = 0;
    private String mOrderid = "";
    private TextView btnSorting;//订单分拣
    private String mDeliveryTime = "";
    private String mDiscount = "";
    private String mBeginTime;
    private String mEndTime;

    /**
     * Holds only the product list from Order_MrList_Success; totals, sorting state and times come
     * from mDeliteModel instead.
     */
    private OrderDeliteModel mData;// 订单商品数据源

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_order_details1;
    }

    protected void init() {
        super.init();
        // Relies on the argument set by newInstance.
        mOrderid = getArguments().getString("orderid");
        txtVariety = (TextView) findViewById(R.id.txtVariety);
        txtTotal = (TextView) findViewById(R.id.txtTotal);
        txtTotalPrice = (TextView) findViewById(R.id.txtTotalPrice);
        txtDeliveryTime = (TextView) findViewById(R.id.txtDeliveryTime);
        txtDiscount = (TextView) findViewById(R.id.txtDiscount);
        layoutMerchandise = (LinearLayout) findViewById(R.id.merchandise);
        layoutOrderDetail = (RelativeLayout) findViewById(R.id.layoutOrderDetail);
        layoutDelivery = (RelativeLayout) findViewById(R.id.layoutDelivery);
        layoutSince = (RelativeLayout) findViewById(R.id.layoutSince);
        imgPhone = (ImageView) findViewById(R.id.phone);
        progressContainer = (LinearLayout) findViewById(R.id.progressContainer);
        btnSorting = (TextView) findViewById(R.id.btnSorting);

        // The reply arrives later as the Pro_OrderDelite event, which starts the rest of the
        // loading chain in propertyChange.
        App.getInstance().getService("Order_Service", OrderService.class).asyncGetOrder(this, mOrderid);
        // The overlay stays up and all detail sections stay hidden until the product list arrives;
        // loadOrderDetail then reveals either the delivery section or the self-pickup section.
        progressContainer.setVisibility(View.VISIBLE);
        layoutOrderDetail.setVisibility(View.GONE);
        layoutDelivery.setVisibility(View.GONE);
        layoutSince.setVisibility(View.GONE);
        mData = new OrderDeliteModel();
    }

    @Override
    protected void registerListener() {
        super.registerListener();
        // Paired with the removal in onDestroyView, so service events stop reaching this fragment
        // once its view is gone.
        App.getInstance().getService("Order_Service", OrderService.class).addPropertyChangeListener(this);
        imgPhone.setOnClickListener(this);
        btnSorting.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        App.getInstance().getService("Order_Service", OrderService.class).removePropertyChangeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.phone:
                dialogCreate();
                break;
            case R.id.btnSorting:
                // Only an order not yet marked completed sends the update; a completed one returns
                // here and skips super.onClick, while every other case falls through to it.
                if (mDeliteModel.mSorting != Constants.Type_Sorting_Completed) {
                    progressContainer.setVisibility(View.VISIBLE);
                    asyncUpData(mOrderid);
                    break;
                }
                return;
            case R.id.txtCallPhone:
                callPhone();
                break;
            case R.id.txtInformationCancel:
                if (mDialog != null)
                    mDialog.dismiss();
                break;
        }
        super.onClick(v);
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        super.propertyChange(event);
        // The three event names handled here arrive in this order, because each branch issues the
        // request for the next one.
        if (event.getPropertyName().equalsIgnoreCase("Pro_OrderDelite")) {
            mDeliteModel = (OrderDeliteModel) event.getNewValue();
            mOrderType = mDeliteModel.mOrderType;
            mResID = mDeliteModel.mResID;
            mDelivery = mDeliteModel.mDeliveryMethods;
            mDiscount = mDeliteModel.mReservationDiscount;
            mBeginTime = mDeliteModel.mBeginTime;
            mEndTime = mDeliteModel.mEndTime;
            // The restaurant lookup uses the restaurant id just taken from the header.
            App.getInstance().getService("Order_Service", OrderService.class).asycGetResInfo(this, mResID);
        } else if (event.getPropertyName().equalsIgnoreCase("GetResInfo")) {
            mResModel = (RestaurantModel) event.getNewValue();
            // Copies the restaurant name into the header so that the home-delivery branch of
            // dialogCreate can show it.
            mDeliteModel.mReceiverResName = mResModel.mRestaurantName;
            App.getInstance().getService("Order_Service", OrderService.class).asyncGetOrderAllMrList(this, mOrderid);
        } else if (event.getPropertyName().equalsIgnoreCase("Order_MrList_Success")) {
            // Clearing before addAll means a repeated list event replaces the rows instead of
            // appending to them.
            mData.mListProductModel.clear();
            mData.mListProductModel.addAll((List<ProductModel>) event.getNewValue());
            loadOrderDetail(mData);
            progressContainer.setVisibility(View.GONE);
        }
    }

    private void loadOrderDetail(OrderDeliteModel data) {
        if (data != null) {
            // Completed orders get a grey button and incomplete ones get orange (255, 153, 51);
            // any other sorting value keeps the layout's colour.
            if (mDeliteModel.mSorting == Constants.Type_Sorting_Completed) {
                btnSorting.setBackgroundColor(Color.LTGRAY);
            } else if (mDeliteModel.mSorting == Constants.Type_Sorting_Incomplete) {
                btnSorting.setBackgroundColor(Color.rgb(255, 153, 51));
            }
            // The variety count is the number of product rows; for example, three products show
            // "3种".
            txtVariety.setText(data.mListProductModel.size() + "种");
            txtTotal.setText(mDeliteModel.mTotal + "斤");
            txtTotalPrice.setText("￥" + StringUtils.getPrice(mDeliteModel.mTotalPrice));
            if (mDelivery == Constants.Type_Delivery_Home) {
                layoutDelivery.setVisibility(View.VISIBLE);
                // The discount string is parsed as a double and shown with one decimal, so "1"
                // becomes "1.0倍"; a value that isn't numeric throws NumberFormatException, which
                // this code does not catch.
                txtDiscount.setText(new DecimalFormat("0.0").format(Double.parseDouble(mDiscount)) + "倍");//折扣信息
                // Begin and end arrive as full date-times and are shown only as hours and minutes;
                // for example, times of 08:00:00 and 10:30:00 give "08:00-10:30".
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
                //拼接起始时间
                try {
                    Date d = sdf.parse(mBeginTime);
                    Date d2 = sdf.parse(mEndTime);
                    txtDeliveryTime.setText(sdf1.format(d) + "-" + sdf1.format(d2));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else {
                // Any delivery value other than home delivery shows the self-pickup section.
                layoutSince.setVisibility(View.VISIBLE);
            }
            // Removing the old rows stops a reload from showing every product twice.
            layoutMerchandise.removeAllViews();
            List<ProductModel> list = data.mListProductModel;
            for (int i = 0; i < list.size(); i++) {
                // Each row is inflated without a parent and attached later with addView.
                View updateView = LayoutInflater.from(App.getInstance().getContext()).inflate(R.layout.order_item, null);//商品布局
                // These fields are reassigned for every row, so after the loop they point at the
                // last row's views only.
                numChangeContainer = (RelativeLayout) updateView.findViewById(R.id.numChangeContainer);
                numContainer = (RelativeLayout) updateView.findViewById(R.id.numContainer);
                numChangeContainer.setVisibility(View.GONE);
                numContainer.setVisibility(View.VISIBLE);
                imgProduct = (ImageView) updateView.findViewById(R.id.image);//商品图片
                imgSpecial = (ImageView) updateView.findViewById(R.id.imgSpecial);//是否是特价
                txtProductName = (TextView) updateView.findViewById(R.id.txtItemName);//商品名称
                txtPriceName = (TextView) updateView.findViewById(R.id.priceName);//价格行名称
                txtProductPrice = (TextView) updateView.findViewById(R.id.txtPrice1);//现价
                txtProductPrice2 = (TextView) updateView.findViewById(R.id.txtPrice2);//原价
                txtProductNum = (TextView) updateView.findViewById(R.id.txtNum);//订购量
                // Declared final so that the image click listener captures this row's product.
                final ProductModel model = list.get(i);
                App.getInstance().getImageLoaderService().load(imgProduct, model.mProductUrl);
                imgProduct.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the product image in its own fragment.
                        jumpTo(ShowProductImgFragment.create(model.mProductUrl));
                    }
                });
                txtProductName.setText(model.mProductName);
                // When mIsspecal is 1, the sale price is shown as the current price, the regular
                // price is struck through and the special badge is shown; otherwise only the
                // regular price is shown, in red.
                if (1 == model.mIsspecal) {//特价
                    String originalprice = StringUtils.getPrice(model.mProductSlaePrice);
                    txtPriceName.setText(TxtUtil.addColorSpan(getResources().getColor(R.color.red), "特价:"));
                    txtProductPrice.setText("￥" + originalprice);
                    txtProductPrice2.setText(TxtUtil.addStrikeSpan("原价:￥" + StringUtils.getPrice(model.mProductPrice)));
                    txtProductPrice2.setVisibility(View.VISIBLE);
                    imgSpecial.setVisibility(View.VISIBLE);
                } else {
                    txtPriceName.setText("单价:");
                    txtProductPrice.setText(TextUtils.concat("￥", TxtUtil.addColorSpan(getResources().getColor(R.color.red), StringUtils.getPrice(model.mProductPrice))));
                    txtProductPrice2.setVisibility(View.GONE);
                    imgSpecial.setVisibility(View.GONE);
                }
                // The ordered quantity is shown with an x prefix; for example, 5 shows as "x5".
                txtProductNum.setText("x" + model.mProductNum);
                layoutMerchandise.addView(updateView);
            }
        }
    }

    /**
     * 设置型布局隐藏
     */
    private void setGone() {
        // Hides both delivery-specific sections.
        layoutDelivery.setVisibility(View.GONE);
        layoutSince.setVisibility(View.GONE);
    }

    /**
     * 点击打电话，生成dialog
     */
    private void dialogCreate() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.layout_information_restaurant, null);
        txtCanGuanName = (TextView) view.findViewById(R.id.txtCanGuanName);
        txtCallPhone = (TextView) view.findViewById(R.id.txtCallPhone);
        txtInformationCancel = (TextView) view.findViewById(R.id.txtInformationCancel);
        txtCanGuanName = (TextView) view.findViewById(R.id.txtCanGuanName);
        txtPeddlerName = (TextView) view.findViewById(R.id.txtPeddlerName);
        txtPeddlerPhone = (TextView) view.findViewById(R.id.txtPeddlerPhone);
        txtPeddlerAdress = (TextView) view.findViewById(R.id.txtPeddlerAdress);
        // Home delivery shows the receiver's details from the header, and self pickup shows the
        // restaurant's own details; any other value leaves the layout's default text.
        if (mDelivery == Constants.Type_Delivery_Home) {
            txtCanGuanName.setText(mDeliteModel.mReceiverResName);
            txtPeddlerName.setText(mDeliteModel.mReceiverName);
            txtPeddlerPhone.setText(mDeliteModel.mReceiverPhone);
            txtPeddlerAdress.setText(mDeliteModel.mReceiverAddress);
        } else if (mDelivery == Constants.Type_Delivery_Self) {
            txtCanGuanName.setText(mResModel.mRestaurantName);
            txtPeddlerName.setText(mResModel.mContract);
            txtPeddlerPhone.setText(mResModel.mPhone);
            txtPeddlerAdress.setText(mResModel.mAddress);
        }
        // Both clicks go to this fragment's onClick, which handles them by view id.
        txtCallPhone.setOnClickListener(this);
        txtInformationCancel.setOnClickListener(this);
        builder.setView(view);
        // Kept in a field so the cancel click can dismiss it.
        mDialog = builder.create();
        mDialog.show();
    }

    private void callPhone() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        // The number always comes from the restaurant model, in both delivery modes.
        intent.setData(Uri.parse("tel:" + mResModel.mPhone));
        getActivity().startActivity(intent);
    }

    /**
     * 异步上传服务器处理
     */
    public void asyncUpData(String orderid) {
        // The HTTP call runs in doInBackground, off the UI thread, and onPostExecute handles the
        // reply on the UI thread.
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Stays empty if the request throws; new JSONObject("") then throws in
                // onPostExecute, and that exception is caught there.
                String result = "";
                try {
                    String url = HanNongSite.UpOrDate;
                    User user = App.getInstance().getUserService().getCurrentUser();
                    // The query carries the order id together with the current user's id and
                    // token.
                    url = HanNongSite.generateRequestUrl(url, new String[]{"orderid", mOrderid, "userid", user.mUserID, "tokenid", user.mTokenID});
                    result = HanNongSite.getInstance().httpRequest(url);
                } catch (Exception e) {
                    Log.e("", e);
                }
                return result;
            }

            protected void onPostExecute(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // A reply without a status field does nothing apart from hiding the overlay;
                    // status 1 means success, and any other status only shows the server message.
                    if (json.has("status")) {
                        int status = json.optInt("status");
                        switch (status) {
                            case 1:
                                T.showShort(getActivity(), json.optString("msg"));
                                btnSorting.setBackgroundColor(Color.LTGRAY);
                                // Marking the local header as completed makes later clicks on the
                                // sorting button return early.
                                mDeliteModel.mSorting = Constants.Type_Sorting_Completed;
                                // 刷新订单列表
                                App.getInstance().getService("Order_Service", OrderService.class).asyncOrderList(OrderDetailsFragment.this, "0", String.valueOf(mDelivery));

                                // The back stack is cleared first; the jump to the sorting page
                                // happens only if the fragment tagged MainFragment.Tag is still
                                // registered.
                                removeAllInBackStack(getFragmentManager());

                                // 去分拣页
                                MainFragment mainFragment = (MainFragment) getFragmentManager().findFragmentByTag("MainFragment.Tag");
                                if (mainFragment != null) {
                                    jumpTo(new SortFragment());
                                }
                                break;
                            default:
                                T.showShort(getActivity(), json.optString("msg"));
                                break;
                        }
                    }
                } catch (Exception e) {
                    Log.e("", e);
                } finally {
                    // Runs for every outcome, including a parse failure, so the overlay never
                    // stays up after the reply.
                    progressContainer.setVisibility(View.GONE);
                }
            }
        };
        task.execute();
    }
}
