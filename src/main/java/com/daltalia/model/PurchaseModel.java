/*
 * Purchase record whose fields, including price, time, state and isCommon, are all strings
 * initially empty.
 */
package com.daltalia.model;

public class PurchaseModel extends BaseModel {
    public String commonmerchanceid = "";
    public String restaurantid = "";
    public String storeid = "";
    public String merchanceid = "";
    public String price = "";
    public String createtime = "";
    public String state = "";
    public String imgurl = "";
    public String merchancename = "";
    public String isCommon = "";
    public String mertypeid = "";
    public String tmerid = "";
}
