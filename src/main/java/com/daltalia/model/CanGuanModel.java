/*
 * A User fixed to role code 3 by its constructor.
 */
package com.daltalia.model;

public class CanGuanModel extends User {

    public CanGuanModel() {
        mRole = Role_CanGuan;
        mRoleText = "餐厅" ;
    }
}
