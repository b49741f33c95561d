/*
 * Collects a phone number or user name and a password, checks their form, and signs in through the
 * app's user service on a background task. init pre-fills the phone field from the "user_info"
 * preferences and reads the device id sent with the request. onClick either validates the fields
 * and calls login, or opens the find-password or register screens. For registration, a local
 * receiver waits for "Action_Register" and, on success, logs in with the credentials it carries. A
 * successful login stores the user, clears the back stack, moves MainFragment to page 0, starts
 * its merchant check and broadcasts "Action_Login".
 */
package com.daltalia.xiaofan.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.daltalia.App;
import com.daltalia.log.Log;
import com.daltalia.util.AppUtil;
import com.daltalia.util.T;
import com.daltalia.view.FindpwdVerifyFragment;
import com.daltalia.view.RegisterFragment;
import com.daltalia.xiaofan.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录窗口
 * 
 * @类 名 ：LoginFragment
 */
public class LoginFragment extends BaseStoreFragment {

	public static final String Tag = "LoginFragment.Tag";

	private View mProgressContainer;
	private Button mBtnLogin;
	private TextView mBtnRegister;
	private TextView mTxtFindpwd;

	private EditText mEditPhone;
	private EditText mEditPasswd;
	/**
	 * Filled in init from AppUtil.getImei and passed to both the login request and initUser.
	 */
	private String deviceid = "";

	/**
	 * Set either from the form fields or from the register broadcast, and read by login's
	 * background task, so both must be assigned before login is called.
	 */
	private String mUserName;
	private String mPasswd;

	private boolean isOK;
	/**
	 * Kept in a field so that the failure branch of the registration listener can name the
	 * receiver it unregisters.
	 */
	private BroadcastReceiver receiver;

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_login;
	}

	@Override
	protected void init() {
		super.init();
		mProgressContainer = findViewById(R.id.progressContainer);

		mEditPhone = (EditText) findViewById(R.id.editPhone);
		mEditPasswd = (EditText) findViewById(R.id.editPassword);

		SharedPreferences sharedPreferences = getActivity()
				.getSharedPreferences("user_info", Context.MODE_PRIVATE);
		mEditPhone.setText(sharedPreferences.getString("Phone", ""));

		mBtnRegister = (TextView) findViewById(R.id.txtRegister);
		mBtnRegister.setOnClickListener(this);

		mBtnLogin = (Button) findViewById(R.id.btnLogin);
		mBtnLogin.setOnClickListener(this);

		mTxtFindpwd = (TextView) findViewById(R.id.forgetpsw);
		mTxtFindpwd.setOnClickListener(this);
		deviceid = AppUtil.getImei(getActivity(), "");
	}

	@Override
	public void onDestroyView() {
		// Clears the flag MainFragment sets when it opens this screen after a timeout, so that a
		// later timeout can open the login screen again.
		App.IsOpenLogin = false;
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.forgetpsw:
			jumpTo(FindpwdVerifyFragment.creat("0"));
			break;
		case R.id.txtRegister:
			// A new receiver is built and registered on each register tap; either result of
			// "Action_Register" unregisters it.
			receiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					if ("Action_Register".equals(intent.getAction())) {
						if (intent.getBooleanExtra("Result", false)) {
							LocalBroadcastManager.getInstance(getActivity())
									.unregisterReceiver(this);
	
							// Pops the top back-stack entry, then logs in with the user name and
							// password the register screen sent.
							getFragmentManager().popBackStack();

							mUserName = intent.getStringExtra("username");
							mPasswd = intent.getStringExtra("pwd");
							login();
						} else {
							
							LocalBroadcastManager.getInstance(getActivity())
							.unregisterReceiver(receiver);
						}
					}
				}
			};
			// Registered before jumpTo so that the receiver is already listening when the register
			// screen reports its result.
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
					receiver, new IntentFilter("Action_Register"));
			jumpTo(RegisterFragment.create("0", "2"));
			
			break;
		case R.id.btnLogin:
			mUserName = mEditPhone.getText().toString();
			mPasswd = mEditPasswd.getText().toString();
			// Each failed check shows a toast and breaks out of the switch, so login is reached
			// only when every check passes.
			if(TextUtils.isEmpty(mUserName)){
				T.showLong(getActivity(), "请输入用户名或手机号");
				break;
			}else if(mUserName.matches("^1\\d{1,}")){
				if(mUserName.length()!=11){
					T.showLong(getActivity(), "请输入正确的手机号");
					break;
				}
			}else if(mUserName.matches("^[a-zA-Z][a-zA-Z0-9]{1,}$")){
				if(mUserName.length()<6||mUserName.length()>11){
					T.showLong(getActivity(), "请输入正确的用户名");
					break;
				}
			}else{
				T.showLong(getActivity(), "请输入正确的用户名或手机");
				break;
			}
			if (TextUtils.isEmpty(mPasswd)) {
				T.showLong(getActivity(), R.string.input_passwd);
				break;
			} 
			if(mPasswd.length()<6){
				T.showLong(getActivity(),
						"输入的密码需6位以上");
				break;
			}
			login();
			break;
		}
	}

	/**
	 * Any exception in the request is logged and leaves the result empty. The empty string then
	 * fails to parse in onPostExecute, which shows the failure toast.
	 */
	private void login() {
		new AsyncTask<Void, Void, String>() {

			protected void onPreExecute() {
				// Shown here and hidden in the finally block, so it is cleared on success, on a
				// server error and on a parse failure.
				mProgressContainer.setVisibility(View.VISIBLE);
			};

			protected String doInBackground(Void... params) {
				String result = "";
				try {
					result = App.getInstance().getUserService()
							.login(mUserName, mPasswd, "2", deviceid);
				} catch (Exception e) {
					Log.e("Login", e);
				}
				return result;
			}

			protected void onPostExecute(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					int status = obj.getInt("status");
					// Status 1 means success; any other status shows the server's "msg" text.
					switch (status) {
					case 1:
						// If "data" is absent, getJSONObject throws and the catch shows the
						// failure toast.
						obj = obj.getJSONObject("data");
						if (obj != null) {
							String userid = obj.optString("userid");
							String tokenid = obj.optString("tokenid");
							String username = obj.optString("username");
							String phone = obj.optString("phone");
							String avatar = obj.optString("avator");
							String nickname = obj.optString("nickname");
							// A missing "sex" defaults to 2, and a missing "usertype" to 0.
							int sex = obj.optInt("sex", 2);
							int roleid = obj.optInt("usertype");

							App.getInstance().getUserService()
									.initUser(userid, username, nickname,phone, sex, tokenid, avatar,deviceid, roleid, true);
							App.IsOpenLogin = false;
							// MainFragment has to be found under MainFragment.Tag here, because
							// the result is used without a null check.
							removeAllInBackStack(getFragmentManager());
							MainFragment mainFragment = (MainFragment) getFragmentManager()
									.findFragmentByTag(MainFragment.Tag);
							mainFragment.pagerChange(0);
							// Passing null runs the merchant check with no follow-up page change.
							mainFragment.asyncVerifyMerReg(null);
							isOK = true;
							
							Intent intent = new Intent("Action_Login");
							intent.putExtra("flag", 1);
							LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
						}
						break;
					default:
						T.showLong(getActivity(), obj.optString("msg"));
						break;
					}
				} catch (JSONException e) {
					Log.e("", e);
					T.showLong(getActivity(), "登录失败");
				}finally{
					mProgressContainer.setVisibility(View.GONE);
				}
			};
		}.execute();
	}
}
