/*
 * Checks the signed-in user's login password before letting them bind a new phone. init shows the
 * current number and a tip chosen by the user's role. The next button hashes the typed password
 * with MD5Util, upper-cases the hash and sends it with that number, the user id and the token from
 * an AsyncTask. A status of 1 opens BindNewPhoneFragment, a timeout is handed to the upload
 * service, and any other status shows the server's msg.
 */
package com.daltalia.view.person;

import android.os.AsyncTask;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.daltalia.App;
import com.daltalia.R;
import com.daltalia.log.Log;
import com.daltalia.model.User;
import com.daltalia.service.Constants;
import com.daltalia.service.HanNongSite;
import com.daltalia.service.UpLoadImageService;
import com.daltalia.util.MD5Util;
import com.daltalia.util.T;
import com.daltalia.view.BaseFragment;

import org.json.JSONObject;

/**
 * 验证手机号码
 */
public class VerifyPhoneFragment extends BaseFragment {
    private View mProgressContainer;

    // 提示
    private TextView mTips;
    // 输入密码
    private EditText mEditPwd;

    // 手机号码
    private TextView mTxtPhone;

    // 下一步
    private Button mBtnNext;

    private String mPhone;
    private String mPwd;

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_safe_verifyphone;
    }

    @Override
    protected void init() {
        super.init();
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
        mProgressContainer = findViewById(R.id.progressContainer);
        // 电话显示
        mTxtPhone = (TextView) findViewById(R.id.phone);
        // 提示
        mTips = (TextView) findViewById(R.id.tips);
        User user = App.getInstance().getUserService().getCurrentUser();
        mTxtPhone.setText(user.mPhone);
        // 密码
        mEditPwd = (EditText) findViewById(R.id.editPwd);
        // 下一步
        mBtnNext = (Button) findViewById(R.id.btnNext);
        mBtnNext.setOnClickListener(this);
        // Role 3 and role 2 each get their own tip text; any other role keeps the tip from the
        // layout.
        if (user.mRole == 3) {// 餐厅端
            mTips.setText("为了保障您的账户安全，请先输入禾田餐厅端账户登录密码进行验证后再更换手机！");
        } else if (user.mRole == 2) {// 配送端
            mTips.setText("为了保障您的账户安全，请先输入禾田配送端账户登录密码进行验证后再更换手机！");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads the number when the fragment is shown again, so asyncVerifyPhone, which reads
        // mPhone from this label, sends the latest stored number.
        if (!hidden) {
            User user = App.getInstance().getUserService().getCurrentUser();
            mTxtPhone.setText(user.mPhone);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btnNext) {//验证手机
            asyncVerifyPhone();
        }
    }

    /**
     * 验证手机号码
     */
    private void asyncVerifyPhone() {
        // The phone comes from the label, not from an input, so only the password is validated,
        // and only for being empty.
        mPhone = mTxtPhone.getText().toString();
        mPwd = mEditPwd.getText().toString();

        if ("".equals(mPwd)) {
            mEditPwd.setError(getString(R.string.input_passwd));
        } else {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected void onPreExecute() {
                    mProgressContainer.setVisibility(View.VISIBLE);
                }

                @Override
                protected String doInBackground(Void... params) {
                    String result = "";
                    try {
                        User user = App.getInstance().getUserService().getCurrentUser();
                        // The password is not sent as typed: its MD5 string from MD5Util is
                        // upper-cased before being added to the URL.
                        String url = HanNongSite.generateRequestUrl(
                                HanNongSite.VerifyPhone,
                                new String[]{"phone", mPhone,
                                "pwd", MD5Util.getMD5String(mPwd).toUpperCase(),
                                "userid", user.mUserID,
                                "tokenid", user.mTokenID
                        });
                        result = HanNongSite.getInstance().httpRequest(url);
                    } catch (Exception e) {
                        Log.e("", e);
                    }

                    return result;
                }

                @Override
                protected void onPostExecute(String result) {
                    try {
                        JSONObject jsonRoot = new JSONObject(result);
                        // getInt throws on a missing or non-numeric status, and the catch turns
                        // that into a server_error toast; an empty result from a failed request
                        // takes the same path.
                        int status = jsonRoot.getInt("status");
                        switch (status) {
                            case 1:
                                // Success shows the server's msg, then jumpTo opens
                                // BindNewPhoneFragment for entering the new number and its code.
                                T.showLong(getActivity(), jsonRoot.optString("msg"));
                                // 跳转
                                jumpTo(new BindNewPhoneFragment());
                                break;
                            // A timeout status is passed, with the whole JSON, to the service
                            // fetched by name instead of being handled here.
                            case Constants.State_TimeOut:
                                UpLoadImageService service = App.getInstance().getService("UpLoadImage_Service", UpLoadImageService.class);
                                service.handleOtherStatus(status, jsonRoot);
                                break;
                            // Status -1 and every unmatched status show the server's msg and keep
                            // this screen open, so the password can be typed again.
                            case -1:
                                T.showLong(getActivity(), jsonRoot.optString("msg"));
                                break;
                            default:
                                T.showLong(getActivity(), jsonRoot.optString("msg"));
                                break;
                        }
                    } catch (Exception e) {
                        Log.e("", e);
                        T.showLong(getActivity(), R.string.server_error);
                    } finally {
                        mProgressContainer.setVisibility(View.GONE);
                    }
                }
            }.execute();
        }
    }
}
