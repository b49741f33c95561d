/*
 * Shows the signed-in user's bound phone number and opens VerifyPhoneFragment when the button is
 * pressed, the first step toward changing the number.
 */
package com.daltalia.view.person;

import android.view.View;
import android.widget.TextView;

import com.daltalia.App;
import com.daltalia.R;
import com.daltalia.model.User;
import com.daltalia.view.BaseFragment;

/**
 * 已经绑定过的手机
 */
public class IsBindedPhoneFragment extends BaseFragment {
    private TextView mTxtPhone; // 显示手机

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_isbind_phone;
    }

    @Override
    protected void init() {
        super.init();
        // 号码
        mTxtPhone = (TextView) findViewById(R.id.phone);
        View btnNext = findViewById(R.id.btnEnter);
        btnNext.setOnClickListener(this);
        User user = App.getInstance().getUserService().getCurrentUser();
        mTxtPhone.setText(user.mPhone);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads the number each time the fragment is shown again, so a number changed while it
        // was hidden, as BindNewPhoneFragment does on success, appears without rebuilding the
        // view.
        if (!hidden) {
            User user = App.getInstance().getUserService().getCurrentUser();
            mTxtPhone.setText(user.mPhone);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            // 提交验证
            case R.id.btnEnter:
                // 跳转
                jumpTo(new VerifyPhoneFragment());
                break;
        }
    }
}
