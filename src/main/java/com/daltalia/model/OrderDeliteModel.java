/*
 * Order detail holder with receiver info, price and time strings, integer counts and mode codes,
 * and the ordered products.
 */
package com.daltalia.model;

import java.util.ArrayList;
import java.util.List;

public class OrderDeliteModel extends BaseModel {

    public String mReceiverResName = "";
    public String mReceiverName = "";
    public String mReceiverPhone = "";
    public String mReceiverAddress = "";
    public String mReceiverTime = "";

    public String mReservationDiscount = "";
    public String mTotalPrice = "";
    public int mProductCount = 0;
    public int mTotal=0;
    public int mDeliveryMethods = 0;
    public int mOrderType = 0;
    public String mBeginTime = "";
    public String mEndTime = "";
    public String mStoreID = "";
    public String mResID ="";
    /**
     * Starts at 1, unlike the other int fields here, which start at 0.
     */
    public int mSorting = 1;

    /**
     * Created empty, so products can be added without a null check.
     */
    public List<ProductModel> mListProductModel = new ArrayList<ProductModel>();
}
