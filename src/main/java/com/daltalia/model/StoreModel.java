/*
 * Store record made mostly of strings. The codes mDelivers and mIsCollect both start at -1, and
 * the product list stays null until assigned.
 */
package com.daltalia.model;

import java.util.List;

public class StoreModel extends BaseModel {

    public String mStoreUrl = "";

    public String mStoreId = "";

    public String mStoreName = "";

    public String mStoreAddress = "";

    public String mStoreLevel = "";

    public String mStoreDestion = "";

    public String mStorePhone = "";

    public int mDelivers = -1;

    public String mDistance = "0";

    public String mPhone = "";

    public String mContract = "";

    public int mIsCollect = -1;
    public String mPayUsers = "";

    public List<ProductModel> mProductModels;
}
