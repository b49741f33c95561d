/*
 * Lets the signed-in user change their password. Clicking the change button runs asyncAlterPasswd,
 * which checks the three fields on the UI thread. It then builds a request URL from the old and
 * new passwords plus the current user's id and token, and sends it off the main thread. The JSON
 * reply is handled back on the UI thread: status 1 resets the back stack and opens the login
 * screen, and any other status only shows the server's message. A progress overlay covers the
 * request and is hidden on every reply path.
 */
package com.daltalia.xiaofan.view.person;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.daltalia.App;
import com.daltalia.log.Log;
import com.daltalia.model.User;
import com.daltalia.service.HanNongSite;
import com.daltalia.util.MD5Util;
import com.daltalia.util.T;
import com.daltalia.view.BaseFragment;
import com.daltalia.view.FindpwdVerifyFragment;
import com.daltalia.xiaofan.R;
import com.daltalia.xiaofan.view.LoginFragment;

import java.net.URLEncoder;

import org.json.JSONObject;

public class AlterPwdFragment extends BaseFragment {

    private String mOldpwd;
    private String mNewpwd;
    private String mReNewpwd;
    private EditText mEditOldpwd;
    private EditText mEditNewpwd;
    private EditText mEditReNewpwd;
    private Button mBtnAlterPwd;
    private View mProgressContainer;
    private TextView mBtnFindPwd;

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_safe_alterpwd;
    }

    @Override
    protected void init() {

        super.init();
        mProgressContainer = findViewById(R.id.progressContainer);
        mBtnAlterPwd = (Button) findViewById(R.id.btnAlterPwd);
        mBtnAlterPwd.setOnClickListener(this);
        mBtnFindPwd = (TextView) findViewById(R.id.btnFindPwd);
        mBtnFindPwd.setOnClickListener(this);
        mEditOldpwd = (EditText) findViewById(R.id.editOldPwd);
        mEditNewpwd = (EditText) findViewById(R.id.editNewPwd);
        mEditReNewpwd = (EditText) findViewById(R.id.editReNewPwd);
    }

    /**
     * The base handler runs first. The find-password link opens the verification screen instead of
     * changing anything here.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnAlterPwd:
                asyncAlterPasswd();
                break;
            case R.id.btnFindPwd:
                jumpTo(FindpwdVerifyFragment.creat("1"));
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one error shows at a
     * time. The order is: empty old password, empty new password, new password shorter than 6
     * characters (5 fails, 6 passes), empty repeat, new equal to old, and repeat differing from
     * new.
     */
    private void asyncAlterPasswd() {

        // The text is copied into fields so the background task reads the same values that were
        // checked.
        mOldpwd = mEditOldpwd.getText().toString();
        mNewpwd = mEditNewpwd.getText().toString();
        mReNewpwd = mEditReNewpwd.getText().toString();
        if ("".equals(mOldpwd)) {
            mEditOldpwd.setError(getString(R.string.input_oldpwd));
            return;
        }
        if ("".equals(mNewpwd)) {
            mEditNewpwd.setError(getString(R.string.input_newpwd));
            return;
        }
        if (6 > mNewpwd.length()) {
            mEditNewpwd.setError("密码长度必须大于6位");
            return;
        }
        if ("".equals(mReNewpwd)) {
            mEditReNewpwd.setError("请再次输入新密码");
            return;
        }
        if (mOldpwd.equals(mNewpwd)) {
            T.showLong(getActivity(), R.string.samepwd_error);
            return;
        }
        if (!mReNewpwd.equals(mNewpwd)) {
            T.showLong(getActivity(), "2次输入的新密码不相同,请重新输入");
            return;
        }
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                mProgressContainer.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(Void... params) {
                // Stays empty if anything throws, for example when there is no current user.
                // onPostExecute then reports the empty result as a server error.
                String result = "";
                try {
                    User user = App.getInstance().getUserService().getCurrentUser();
                    String Url = HanNongSite.AlterPwd;
                    // The old password is sent URL-encoded as typed, while the new one is sent as
                    // its MD5 hash.
                    Url = HanNongSite.generateRequestUrl(Url,
                            new String[]{
                                    "odPwd",
                                    URLEncoder.encode(mOldpwd, "utf-8"),
                                    "nPwd",
                                    MD5Util.getMD5String(mNewpwd),
                                    "userid",
                                    user.mUserID,
                                    "tokenid",
                                    user.mTokenID
                            });
                    result = HanNongSite.getInstance().httpRequest(Url);
                } catch (Exception e) {
                    Log.e("", e);
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                try {
                    // An empty or non-JSON reply throws here and is handled by the catch below.
                    JSONObject json = new JSONObject(result);
                    switch (json.getInt("status")) {
                        case 1:
                            T.showLong(getActivity(), json.optString("msg"));
                            // The stack is reset through backStackBottom before the login screen
                            // is pushed.
                            backStackBottom();
                            jumpTo(new LoginFragment());
                            break;
                        default:
                            T.showLong(getActivity(), json.optString("msg"));
                            break;
                    }
                } catch (Exception e) {
                    Log.e("", e);
                    T.showLong(getActivity(), R.string.server_error);
                } finally {
                    // Runs after success, after a server rejection and after a parse failure
                    // alike.
                    mProgressContainer.setVisibility(View.GONE);
                }
            }
        }.execute();
    }
}
