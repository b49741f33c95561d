/*
 * Callback that receives the nickname and phone number on registration.
 */
package com.daltalia.listener;

public interface OnRegisterListener {

    public void onRegister(String nickname, String phone);

}
