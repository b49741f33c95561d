/*
 * Serializable message record with serialVersionUID fixed at 1; state starts as "0" and every
 * other field as an empty string.
 */
package com.daltalia.model;

public class MsgModel extends BaseModel {
    private static final long serialVersionUID = 1L;
    public String mMsgID = "";
    public String mContent = "" ;
    public String mTitle = "" ;
    public String mTime = "";
    public String mState = "0";
    public String mOrderNum = "";
    public String mOrderID = "";
    public String mMerchanceID = "";
    public String mStoreID = "";
}
