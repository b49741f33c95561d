/*
 * Holder of id, name, content, time and type strings, all initially empty; it does not extend
 * BaseModel.
 */
package com.daltalia.model;

public class HotSpotModel {
    public String mHotSpotId = "";
    public String mHotSpotNameString = "";
    public String mHotSpotContentString = "" ;
    public String mHotSpotTimeString = "" ;
    public String mHotSpotType = "";
}
