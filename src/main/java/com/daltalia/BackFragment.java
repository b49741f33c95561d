/*
 * Lets a fragment consume the back key by returning true.
 */
package com.daltalia;

public interface BackFragment {

    /**
     * 点击返回键的时候调用该方法，如果需要拦截请重写该方法并返回true
     *
     * @return 是否拦截，如果拦截返回true
     */
    public boolean onBackPressed();
}
