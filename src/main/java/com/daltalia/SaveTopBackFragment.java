package com.daltalia;

/**
 * 需要缓存栈顶BackFragment的Activity需要实现该接口
 */
public interface SaveTopBackFragment {

    /**
     * 设置栈顶的BackFragment
     *
     * @param topBackFragment 栈顶的BackFragment
     */
    public void setTopBackFragment(BackFragment topBackFragment);

}
