/*
 * A User with role code 2, starting with an empty, mutable order list.
 */
package com.daltalia.model;

import java.util.ArrayList;
import java.util.List;

public class CaiFanModel extends User {

    public List<OrderModel> mListOrderModel;
    public CaiFanModel() {
        mRole = Role_CaiFan;
        mRoleText = "菜贩" ;
        mListOrderModel = new ArrayList<OrderModel>() ;
    }
}
