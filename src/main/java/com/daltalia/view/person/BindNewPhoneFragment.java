/*
 * Lets the signed-in user replace their bound phone number in two requests: getVerifyCode asks the
 * server to send a code to the number typed in, and asyncAlterPhone submits that number together
 * with the code. Both validate the input on the UI thread, build a request URL through HanNongSite
 * with the current user's id and token, run the request in an AsyncTask and parse the JSON reply
 * back on the UI thread. mPhone is shared between the steps: each call overwrites it from the edit
 * box, and the success branch stores it as the user's new phone. The progress container is shown
 * before each request and hidden in every outcome.
 */
package com.daltalia.view.person;

import android.os.AsyncTask;
import android.view.View;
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
import com.daltalia.util.MyCountTimer;
import com.daltalia.util.T;
import com.daltalia.view.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定新手机号码界面
 */
public class BindNewPhoneFragment extends BaseFragment {
    /**
     * Overlay shown while a request runs; both onPostExecute methods hide it in their finally
     * block, so it clears on success, on a bad status and on a parse failure alike.
     */
    private View mProgressContainer; // 载入

    private EditText mEditNewPhone; // 手机号码
    private EditText mEditValiCode; // 验证码
    private Button mBtnEnter; // 确定更换
    private TextView mBtnGetCode; // 获取验证码
    private TextView mTxtPhone; // 显示手机号码

    /**
     * Read from the inputs on the UI thread before execute, then read again in doInBackground.
     */
    private String mPhone;
    private String mValiCode;

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_safe_bindnewphone;
    }

    @Override
    protected void init() {
        super.init();
        mProgressContainer = findViewById(R.id.progressContainer);
        // 手机号码
        mEditNewPhone = (EditText) findViewById(R.id.editNewPhone);
        // 验证码
        mEditValiCode = (EditText) findViewById(R.id.editValicode);
        // 确定更换
        mBtnEnter = (Button) findViewById(R.id.btnEnter);
        // 获取验证码
        mBtnGetCode = (TextView) findViewById(R.id.btnGetCode);
        // 旧手机号码
        mTxtPhone = (TextView) findViewById(R.id.txtPhone);
        // 添加监听

        mBtnEnter.setOnClickListener(this);
        mBtnGetCode.setOnClickListener(this);
        // Shows the number stored on the signed-in user, which is the one being replaced.
        User user = App.getInstance().getUserService().getCurrentUser();
        mTxtPhone.setText(user.mPhone);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.btnEnter) {// 确定更换
            asyncAlterPhone();
        } else if (id == R.id.btnGetCode) {// 点击获取验证码按钮
            getVerifyCode();
        }
    }

    /**
     * 获取验证码
     */
    private void getVerifyCode() {
        // Validation stops at the first failure: empty input first, then format. With matches()
        // the whole text must be a 1 followed by exactly ten digits, so 13812345678 passes, while
        // 1381234567 (ten digits) and +8613812345678 fail.
        mPhone = mEditNewPhone.getText().toString();
        if ("".equals(mPhone)) {
            mEditNewPhone.setError(getString(R.string.input_phone));
        } else if (!"".equals(mPhone) && !mPhone.matches("^1\\d{10}")) {
            mEditNewPhone.setError(getString(R.string.pls_input_regular_phone));
        } else {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected void onPreExecute() {
                    mProgressContainer.setVisibility(View.VISIBLE);
                    //倒计时
                    MyCountTimer timer = new MyCountTimer(60000L, 1L, mBtnGetCode, R.string.get_verify_code);
                    // The countdown starts here, before the request runs, so it begins even when
                    // the request later fails or is rejected.
                    timer.start();
                }

                @Override
                protected String doInBackground(Void... params) {
                    // Stays empty if building the URL or the request throws; new JSONObject("")
                    // then throws JSONException in onPostExecute, which shows server_error.
                    String result = "";
                    try {
                        User user = App.getInstance().getUserService().getCurrentUser();
                        String url = HanNongSite.generateRequestUrl(
                                HanNongSite.GetValiCode,
                                new String[]{"phone", mPhone,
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
                        JSONObject json = new JSONObject(result);
                        // optInt gives 0 when status is missing, so such a reply falls to the
                        // default branch and shows msg; status 1 shows the fixed success text
                        // instead.
                        int status = json.optInt("status");
                        switch (status) {
                            case 1:
                                T.showLong(getActivity(), R.string.get_verify_code_success);
                                break;
                            default:
                                T.showLong(getActivity(), json.optString("msg"));
                                break;
                        }
                    } catch (JSONException e) {
                        Log.e("", e);
                        T.showLong(getActivity(), R.string.server_error);
                    } finally {
                        mProgressContainer.setVisibility(View.GONE);
                    }
                }
            }.execute();
        }
    }

    /**
     * 修改电话号码
     */
    private void asyncAlterPhone() {
        // Both fields are read again on each submit, independent of what getVerifyCode stored
        // earlier.
        mPhone = mEditNewPhone.getText().toString();
        mValiCode = mEditValiCode.getText().toString();

        // Checks run in order and stop at the first failure: empty phone, phone format, empty
        // code, then code length. A code of "12345" passes the empty check but gets
        // pls_input_regular_code, because only exactly six characters are accepted.
        if ("".equals(mPhone)) {
            mEditNewPhone.setError(getString(R.string.input_phone));
        } else if (!mPhone.matches("^1\\d{10}")) {
            mEditNewPhone.setError(getString(R.string.pls_input_regular_phone));
        }
        else if ("".equals(mValiCode)) {
            mEditValiCode.setError(getString(R.string.input_verify_code));
        } else if (mValiCode.length() != 6) {
            mEditValiCode.setError(getString(R.string.pls_input_regular_code));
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
                        String url = HanNongSite.generateRequestUrl(
                                HanNongSite.BindNewPhone,
                                new String[]{"phone", mPhone,
                                "contents", mValiCode,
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
                        JSONObject json = new JSONObject(result);
                        // getInt throws when status is missing or not numeric, which lands in the
                        // catch below as a server_error toast, unlike getVerifyCode, which uses
                        // optInt.
                        int status = json.getInt("status");
                        switch (status) {
                            case 1:
                                T.showLong(getActivity(), json.optString("msg"));
                                // On success the cached user gets the new number and the label is
                                // refreshed. The user is then written back through setUser and
                                // savePhone before backStackBottom leaves this screen.
                                User user = App.getInstance().getUserService().getCurrentUser();
                                user.mPhone = mPhone;
                                // 更新UI
                                mTxtPhone.setText(user.mPhone);
                                // 更新本地信息
                                App.getInstance()
                                        .getUserService().setUser(user);
                                App.getInstance()
                                        .getUserService().savePhone(mPhone);
                                backStackBottom();
                                break;
                            // A timeout status is passed, with the whole JSON, to the service
                            // looked up by name, which handles it in place of this fragment.
                            case Constants.State_TimeOut:
                                UpLoadImageService service = App.getInstance().getService("UpLoadImage_Service", UpLoadImageService.class);
                                service.handleOtherStatus(status, json);
                                break;
                            default:
                                T.showLong(getActivity(), json.optString("msg"));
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
