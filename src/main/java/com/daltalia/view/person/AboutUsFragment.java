/*
 * Shows the app version, read through AppUtil.GetVersion from the application context, in a text
 * view when init runs, after a fixed label and a tab.
 */
package com.daltalia.view.person;

import android.widget.TextView;

import com.daltalia.App;
import com.daltalia.R;
import com.daltalia.util.AppUtil;
import com.daltalia.view.BaseFragment;

/**
 * 关于我们页面
 */
public class AboutUsFragment extends BaseFragment {
    private TextView mTxtCode; // 版本

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_setting_aboutus;
    }

    @Override
    protected void init() {
        super.init();
        mTxtCode = (TextView) findViewById(R.id.txtCode);
        String code = AppUtil.GetVersion(App.getInstance().getContext());
        mTxtCode.setText("禾田电商\t" + code);
    }
}
