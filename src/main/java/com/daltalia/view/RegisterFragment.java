/*
 * Collects a username, phone number, password and SMS verification code, checks them locally, and
 * runs background AsyncTask requests to fetch a verification code and to register the account. The
 * outcome reaches the hosting screen as a local broadcast with action Action_Register. A
 * successful registration sends Result true with the phone and password, and destroying the view
 * without success sends Result false. The isOK flag links these two paths. init must run before
 * any click, because it wires the views, listeners and input filters that the other methods read.
 */
package com.daltalia.view;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.daltalia.App;
import com.daltalia.R;
import com.daltalia.log.Log;
import com.daltalia.service.HanNongSite;
import com.daltalia.util.MyCountTimer;
import com.daltalia.util.T;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */
public class RegisterFragment extends BaseFragment implements OnClickListener {
	private Button btnRegister;
	private EditText mEditPhone, mEditPasswd, mEditVerifyCode;
	/**
	 * These are copies of the inputs taken at each click; the background tasks read these fields
	 * rather than the views, so they hold exactly what was validated.
	 */
	private String mPhone, mPasswd, mValidateCode;
	private View mProgressContainer;
	private View mRegisterContent;
	private TextView btnSendCode;
	/** 注册是否成功 */
	private boolean isOK = false;
	/** 用户名 */
	private TextView mEditUserName;
	/** 用户昵称 */
	private EditText editNickName;

	/** 用户名 */
	private String mUserName;
	/** 用户昵称 */
	private String mNickName;
	/** 区分从哪来注册的 */
	private String mRegType;
	/** 用户角色 **/
	private String mUserType;

	// -------------------------------------------------------------------------------

	public static RegisterFragment create(String regtype, String usertype) {
		// Both strings go into the arguments bundle under the keys regtype and usertype, which
		// init reads back, so the values survive fragment re-creation.
		RegisterFragment fragment = new RegisterFragment();
		Bundle bundle = new Bundle();
		bundle.putString("regtype", regtype);
		bundle.putString("usertype", usertype);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_register;
	}

	@Override
	protected void init() {
		super.init();

		// 设置软键盘的窗口调整模式
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);

		//----------载入fragment布局--------------------------------------------------------
		
		mRegType = getArguments().getString("regtype");
		// mUserType is later passed to the register call along with the typed fields.
		mUserType = getArguments().getString("usertype");

		mProgressContainer = findViewById(R.id.progressContainer);
		mEditUserName = (TextView) findViewById(R.id.editUserName);
		mEditPhone = (EditText) findViewById(R.id.editPhone);
		mEditPasswd = (EditText) findViewById(R.id.editPassword);
		mEditVerifyCode = (EditText) findViewById(R.id.editVerifycode);

		//--点击按钮------------------------------------------------------------------------------
		
		btnRegister = (Button) findViewById(R.id.btnRegister);
		btnRegister.setOnClickListener(this);
		btnSendCode = (TextView) findViewById(R.id.btnSendCode);
		btnSendCode.setOnClickListener(this);
		
		//----------注册监听-----------------------------------------------------------------
		
		mEditPhone.setFilters(new InputFilter[] { getPhoneFilter() });
		mEditPasswd.setFilters(new InputFilter[] { getPasswdFilter() });
		mEditVerifyCode.setFilters(new InputFilter[] { getVerifyCodeFilter() });

	}

	@Override
	public void onDestroyView() {
		// Skipped after a successful registration, since register already broadcast Result true;
		// otherwise leaving the screen tells receivers that no account was created.
		if (isOK == false) {
			Intent intent = new Intent("Action_Register");
			intent.putExtra("Result", false);
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
					intent);
		}

		super.onDestroyView();
	}

	// ---------------------------------------------------------------------------------------------------

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.btnSendCode:
			getVerifyCode();
			break;
		case R.id.btnRegister:
			register();
			break;
		}
	}

	private void getVerifyCode() {
		mPhone = mEditPhone.getText().toString();

		// Empty input and a malformed number get different error messages. matches() tests the
		// whole string, so only 11 digits starting with 1 pass: 13812345678 is accepted, while
		// 138123456789 and 23812345678 are rejected.
		if ("".equals(mPhone)) {
			mEditPhone.setError(getString(R.string.input_phone));
		} else if (!("".equals(mPhone)) && (!mPhone.matches("^1\\d{10}"))) {
			mEditPhone.setError(getString(R.string.pls_input_regular_phone));
		} else {
			new AsyncTask<Void, Void, String>() {
				@Override
				protected void onPreExecute() {
					mProgressContainer.setVisibility(View.VISIBLE);
					// The countdown is built on the send-code view and started in onPreExecute,
					// before the request is sent, so it runs whether the request succeeds or
					// fails.
					MyCountTimer timer = new MyCountTimer(60 * 1000, 1,
							btnSendCode, R.string.get_verify_code);
					timer.start();
				}

				@Override
				protected String doInBackground(Void... params) {
					// Any exception leaves result as the empty string, which makes new JSONObject
					// throw in onPostExecute, so a network failure surfaces as the server error
					// toast.
					String result = "";
					try {
						// 获取验证码
						String url = HanNongSite.generateRequestUrl(
								HanNongSite.GetValiCode,
								new String[] { "phone", mPhone });
						result = HanNongSite.getInstance().httpRequest(url);
					} catch (Exception e) {
						Log.e("", e);
					}
					return result;
				}

				protected void onPostExecute(String result) {
					try {
						JSONObject json = new JSONObject(result);
						int status = json.optInt("status");

						// Status 1 means the code was sent. Any other status, including a missing
						// one that optInt turns into 0, shows the server's msg text.
						switch (status) {
						case 1:
							T.showLong(getActivity(),
									R.string.get_verify_code_success);
							break;
						default:
							T.showLong(getActivity(), json.optString("msg"));
							break;
						}
					} catch (JSONException e) {
						Log.e("", e);
						T.showLong(getActivity(), R.string.server_error);
					} finally {
						// finally hides the progress view on every path, including a JSON parse
						// failure.
						mProgressContainer.setVisibility(View.GONE);
					}
				}
			}.execute();
		}
	}

	// ---------------------------------------------------------------------------------------------------

	private void register() {
		mPhone = mEditPhone.getText().toString();
		mPasswd = mEditPasswd.getText().toString();
		mValidateCode = mEditVerifyCode.getText().toString();
		mUserName = mEditUserName.getText().toString();

		// The checks run in a fixed order (username, phone, code, password), and only the first
		// failing field gets an error per click.
		if ("".equals(mUserName)) {
			mEditUserName.setError("请输入用户名");
		} else if (!mUserName.matches("[a-zA-Z][a-zA-Z0-9]{5,10}")) {
			mEditUserName.setError("请以字母开头，大于等于6位小于等于11位的用户名注册");
		} else if ("".equals(mPhone)) {
			mEditPhone.setError(getString(R.string.input_phone));
		} else if (!(mPhone.matches("^1\\d{10}$"))) {
			mEditPhone.setError(getString(R.string.pls_input_regular_phone));
		} else if ("".equals(mValidateCode)) {
			mEditVerifyCode.setError(getString(R.string.input_verify_code));
		} else if ("".equals(mPasswd)) {
			mEditPasswd.setError(getString(R.string.input_passwd));
		} else if (mPasswd.length() < 6) {
			mEditPasswd.setError(getString(R.string.passwd_length_msg));
		} else {
			new AsyncTask<Void, Void, String>() {
				@Override
				protected void onPreExecute() {
					mProgressContainer.setVisibility(View.VISIBLE);
				}

				@Override
				protected String doInBackground(Void... params) {
					// An exception returns the empty string, which onPostExecute then reports as a
					// server error.
					String result = "";
					try {
						result = App
								.getInstance()
								.getUserService()
								.register(mUserName, mPhone, mPasswd,
										mValidateCode, mUserType);
						return result;
					} catch (Exception e) {
						Log.e("", e);
						return result;
					}
				}

				protected void onPostExecute(String result) {
					try {
						JSONObject json = new JSONObject(result);
						// getInt, unlike the optInt used in getVerifyCode, throws when status is
						// missing or not a number; the catch of Exception below turns that into
						// the server error toast.
						int status = json.getInt("status");
						switch (status) {
						case 1:
							Intent intent = new Intent(
									"Action_Register");
							intent.putExtra("Result", true);
							// The extra named username carries mPhone, not mUserName.
							intent.putExtra("username", mPhone);
							intent.putExtra("pwd", mPasswd);
							// Recording success here keeps onDestroyView from following this
							// broadcast with a Result false one.
							isOK = true;
							LocalBroadcastManager.getInstance(getActivity())
									.sendBroadcast(intent);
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

	// -----------------------------------------------------------------------------

	/**
	 * 手机号输入过滤
	 */
	private InputFilter getPhoneFilter() {
		// The filter always returns source, so typed text is kept as entered; its only effect is
		// the error set under the condition below.
		return new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				if ("".equals(source) && "".equals(mEditPhone.getText())) {
					mEditPhone.setError(mEditPhone.getResources().getString(
							R.string.input_phone));
				}
				return source;
			}

		};
	}

	private InputFilter getPasswdFilter() {
		return new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				if ("".equals(source) && "".equals(mEditPasswd.getText())) {
					mEditPasswd.setText(R.string.input_passwd);
				} else if (!("".equals(source))
						&& source.toString().matches("\\d{11}")) {
					mEditPasswd.setText("");
				}
				// Under the InputFilter contract, returning null keeps the inserted text as typed.
				return null;
			}

		};
	}

	private InputFilter getVerifyCodeFilter() {
		return new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				if ("".equals(source) && "".equals(mEditVerifyCode.getText())) {
					mEditVerifyCode.setText(R.string.input_verify_code);
				}
				// Returning null leaves the typed code unchanged.
				return null;
			}

		};
	}

}
