/*
 * Store group record: text fields, a delivery code starting at -1, distance "0", a store list left
 * null, and a MerType list created empty.
 */
package com.daltalia.model;

import java.util.ArrayList;
import java.util.List;

public class StoreCircleModel extends BaseModel {
    public String mStoreCircleId = "";
    public String mStoreCircleName = "";
    public String mStoreCircleAddress = "";
    public String mStoreCircleUrl = "";
    public int mDelivers = -1;
    public String mDistance = "0";
    public String mCreateTimeString = "";
    public String level = "";
    public List<StoreModel> mStoreModels;
    public List<MerType> mMerTypes = new ArrayList<MerType>();

    /**
     * Static nested id and name pair, serializable through BaseModel.
     */
    public static class MerType extends BaseModel {
        public String mMerID = "";
        public String mMerName = "";
    }
}
