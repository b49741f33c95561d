/*
 * Promotion record: text fields start empty and counts at 0. isCanChoose starts true, so a new
 * instance is selectable until a caller clears it.
 */
package com.daltalia.model;

public class PreferEntialModel extends BaseModel {
    public String preferentialid = "";
    public String preferentialname = "";
    public String preferentialtype = "";
    public String achieve = "";
    public String give = "";
    public String discount = "";

    public int counts= 0;
    public String state = "";
    public String createtime = "";
    public String expiress = "";
    public String usetime = "";
    public String userid = "";
    public String notes = "";
    public boolean isCanChoose = true;
}
