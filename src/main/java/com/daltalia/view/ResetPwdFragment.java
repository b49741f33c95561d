/*
 * Lets the user set a new password for a phone number. init pre-fills the phone from the logged-in
 * user, and the submit click validates the three fields before a background AsyncTask sends the
 * phone and URL-encoded password to the Forgetpwd endpoint. The server's msg is always shown. On
 * status 1, the type argument chosen in creat decides how the screen is left.
 */
package com.daltalia.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.daltalia.App;
import com.daltalia.R;
import com.daltalia.log.Log;
import com.daltalia.model.User;
import com.daltalia.service.HanNongSite;
import com.daltalia.util.T;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class ResetPwdFragment extends BaseFragment implements OnClickListener {
	private TextView txtSubmitPwd;
	private EditText edBindingPhone, edNewPwd, edConfigPwd;
	private String mPhone, mPwd, mConPwd;
	private View mProgressContainer;

	/**
	 * type is read again in onPostExecute; only "0" and "1" lead to navigation after a successful
	 * reset.
	 */
	public static ResetPwdFragment creat(String type) {
		ResetPwdFragment fragment = new ResetPwdFragment();
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_resetpwd;
	}

	@Override
	protected void init() {
		super.init();
		mProgressContainer = findViewById(R.id.progressContainer);
		edBindingPhone = (EditText) findViewById(R.id.edBindingPhone);
		edNewPwd = (EditText) findViewById(R.id.edNewPwd);
		edConfigPwd = (EditText) findViewById(R.id.edConfigPwd);
		txtSubmitPwd = (TextView) findViewById(R.id.txtSubmitPwd);
		txtSubmitPwd.setOnClickListener(this);

		// The phone is pre-filled only for a logged-in user; otherwise the field starts empty and
		// must be typed.
		if (App.getInstance().getUserService().isLogin()) {
			User user = App.getInstance().getUserService().getCurrentUser();
			edBindingPhone.setText(user.mPhone);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.txtSubmitPwd:
			SubmitPwd();
			break;

		default:
			break;
		}
	}

	private void SubmitPwd() {
		mPhone = edBindingPhone.getText().toString();
		mPwd = edNewPwd.getText().toString();
		mConPwd = edConfigPwd.getText().toString();

		// Validation stops at the first failure: phone presence and the 11-digit pattern, then
		// each password's presence and six-character minimum, then equality.
		if (TextUtils.isEmpty(mPhone)) {
			edBindingPhone.setError(getString(R.string.input_phone));
		} else if (!(mPhone.matches("^1\\d{10}"))) {
			edBindingPhone.setError(getString(R.string.pls_input_regular_phone));
		} else if (TextUtils.isEmpty(mPwd)) {
			edNewPwd.setError(getString(R.string.input_newpwd));
		} else if (mPwd.length() < 6) {
			edNewPwd.setError(getString(R.string.newpwd_not_null));
		} else if (TextUtils.isEmpty(mConPwd)) {
			edConfigPwd.setError(getString(R.string.input_newpwd));
		} else if (mConPwd.length() < 6) {
			edConfigPwd.setError(getString(R.string.newpwd_not_null));
		} else if (!(mConPwd.equals(mPwd))) {
			edConfigPwd.setError(getString(R.string.confirm_passwd_error_msg));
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
						// The password is URL-encoded as UTF-8, so characters such as & or a space
						// cannot break the query; the phone is left as is because validation
						// already limits it to digits.
						String url = HanNongSite
								.generateRequestUrl(
										HanNongSite.Forgetpwd,
										new String[] { "phone", mPhone, "pwd",
												URLEncoder.encode(mPwd, "utf-8") });
						result = HanNongSite.getInstance().httpRequest(url);
					} catch (Exception e) {
						Log.e("", e);
					}

					// On an exception the empty string is returned, which fails JSON parsing and
					// shows the server error.
					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						JSONObject json = new JSONObject(result);
						T.showLong(getActivity(), json.optString("msg"));
					    
						// 重置成功后根据type决定返回方式
						if(json.optInt("status") == 1 && getArguments().getString("type").equals("0")) {
							getFragmentManager().popBackStack();
							getFragmentManager().popBackStack();
						}else if(json.optInt("status") == 1 && getArguments().getString("type").equals("1")) {
							backStackBottom();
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

}
