/*
 * Order holder with time strings, money values kept as strings, int state and count fields, UI
 * flags, and nested store, restaurant and product data. Discount, favourable, total and special
 * price all start as "0".
 */
package com.daltalia.model;

import java.util.ArrayList;
import java.util.List;

public class OrderModel extends BaseModel {

    public String  mOrderID = "";
    public String mOrderNumber="";
    public String mCreatetime="";

    public String mDeliveryTime = "";
    public String mBeginTime = "";
    public String mEndTime = "";

    //折扣
    public String mDiscount = "0";
    //优惠
    public String mFavourable = "0";

    public int mDeliveryMethods = 0;
    public boolean mEditFlag = false;
    public boolean mCheckFlag = false;

    public int mState=0;
    public String mTotalPrice ="0";
    public int mProductCount=0;

    public int mTotal=0;

    //优惠价，特价
    public String mCusprice = "0";
    //是否签收
    public String mIsSign = "";
    /**
     * Store, product list and restaurant are created eagerly, so none is null on a new instance.
     */
    public StoreModel mStoreModel = new StoreModel();

    public List<ProductModel> mProductModels = new ArrayList<ProductModel>();

    public RestaurantModel mRestaurantModel = new RestaurantModel();

}
