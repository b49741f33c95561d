/*
 * Product entry carrying identifiers, prices as strings defaulting to "0", int quantity and type
 * codes, flags, and an eagerly created OrderModel.
 */
package com.daltalia.model;

public class ProductModel extends BaseModel {

    public String mTmerID = "";
    //属于哪个店铺
    public String mStoreName;
    public String mShopCarId = "";
    public String mProductUrl = "";
    public String mProductId = "";
    public String mProductName = "";
    public String mProductPrice = "0";
    //特价商品该字段才有值
    public String mProductSlaePrice = "0";
    public String mProductCount = "";

    //选中了几个菜
    public int mProductMount = 0;
    public int mProductNum=0;
    /**0：表示立即送，1：表示窑炉预约，2：表示田间预约3*/
    public int mType = 0;

    //默认没有
    public int mTypeDelivery = -1;
    public String mDistance = "";
    public String mStoreID = "";
    public boolean mCheckFlag = false;
    //0：常规菜谱，1：星级厨师推荐菜谱，2：周末限定送预约菜谱，特价
    public int mProductType = 0;
    public int mIsspecal = 0;
    /**
     * Starts at -1, while mIsspecal, mIsAdd and mProductCountNum start at 0.
     */
    public int mState = -1;
    //是否是加菜
    public int mIsAdd = 0;
    //属于重量还是用斤还是个。
    public String mTire = "";
    //购买数量 初始化为0
    public int mProductCountNum = 0;
    /**
     * OrderModel itself creates a store, a restaurant and a product list, so each new ProductModel
     * allocates that whole object graph.
     */
    public OrderModel mOrderModel = new OrderModel();
}
