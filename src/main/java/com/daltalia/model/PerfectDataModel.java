/*
 * Serializable profile form: identity, contact and address strings, coordinates as strings
 * defaulting to "0", image references, pay settings and a nested BankModel.
 */
package com.daltalia.model;

import java.io.Serializable;

public class PerfectDataModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public String mName = "";
    public String mContacts = "";
    public String mIDNum = "";
    public String mPhone = "";
    public String mAddress = "";
    public String mLatitude = "0";
    public String mLongtitude = "0";
    public String mImgNumFg = "";
    public String mImgNumBg = "";
    public String mImgLicense = "";
    /**
     * Starts at -1, whereas User.mPayType and RestaurantModel.mPayType start at 0.
     */
    public int mPayType = -1;
    public String mPayUsers = "";
    public BankModel mBankModel = new BankModel();
}
