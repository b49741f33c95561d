/*
 * Bank account details, all strings initially empty, plus a changed flag that starts false.
 */
package com.daltalia.model;

public class BankModel {
    public String mBankPhone = "";
    public String mBankUser = "";
    public String mBankNum = "";
    public String mBankIDNum = "";
    public boolean mBankChanged = false ;
    public String mBankName = "";
}
