/*
 * Restaurant record with contact strings, an int pay type starting at 0, and a CaiXiModel created
 * eagerly.
 */
package com.daltalia.model;

public class RestaurantModel extends BaseModel {
    public String mRestaurantID = "";
    public String mRestaurantName = "";
    public String mAddress = "";
    public String mPhone = "";
    public String mContract = "";
    public int mPayType = 0;
    public CaiXiModel mCaiXiModel = new CaiXiModel();

    /**
     * Static nested id and name pair, so it can be created without a RestaurantModel.
     */
    public static class CaiXiModel extends BaseModel {
        public String mCaiXiID = "";
        public String mCaiXiName = "";
    }
}
