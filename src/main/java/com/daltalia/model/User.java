/*
 * Abstract user base holding login, contact, device and payment fields. It also holds the role
 * code and its display text, which CaiFanModel and CanGuanModel set in their constructors.
 */
package com.daltalia.model;

public abstract class User extends BaseModel {

    /**
     * 角色
     */
    public static final int Role_CaiFan = 2;
    /**
     * CaiFanModel uses 2 and CanGuanModel uses 3; mRole is otherwise left at the int default of 0.
     */
    public static final int Role_CanGuan = 3;

    //用来推送的ID.
    public String mTokenID = "";

    public String mUserID = "";
    public String mUserName = "";
    public String mPasswd = "";
    public String mAvatar = "";
    public int mRole;
    public String mRoleText = "";

    public String mDeviceID = "";
    public String mNickName = "";
    public String mPhone = "";
    public int mSex;
    public int mPayType = 0;
    public String mPayUsers = "";


}
