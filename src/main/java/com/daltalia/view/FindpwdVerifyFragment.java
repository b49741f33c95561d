/*
 * Verifies a phone number by SMS code as the first step of a password reset. creat stores a type
 * in the arguments; init reads it, and type "1" prefills the current user's phone. The get-code
 * button checks the phone, starts a 60-second countdown on itself and requests a code. The enter
 * button checks both phone and a six-digit code, then sends them with the type, plus user id and
 * token when logged in. On status 1 it moves to ResetPwdFragment with the same type. Each request
 * runs in an AsyncTask that shows the progress container until the response is handled.
 */
package com.daltalia.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.daltalia.App;
import com.daltalia.R;
import com.daltalia.log.Log;
import com.daltalia.model.User;
import com.daltalia.service.HanNongSite;
import com.daltalia.util.MyCountTimer;
import com.daltalia.util.T;

import org.json.JSONException;
import org.json.JSONObject;

public class FindpwdVerifyFragment extends BaseFragment {

	private EditText mEditPhone, mEditValicode;
	private TextView mSendCode;
	private   Button  mBtnResetPwd;
	private String mPhone;
	private String mCode;
	private View mProgressContainer;
	public FindpwdVerifyFragment() {
	}

	/**
	 * The only path here that sets the "type" argument that init and YzPhone read; without it
	 * getArguments() is null and those calls fail.
	 */
	public static FindpwdVerifyFragment creat(String type) {
		FindpwdVerifyFragment fragment = new FindpwdVerifyFragment();
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.fragment_findpwd_verify;
	}

	@Override
	protected void init() {
		super.init();
		getActivity().getWindow().setSoftInputMode(
				LayoutParams.SOFT_INPUT_MASK_ADJUST);
		mProgressContainer=findViewById(R.id.progressContainer);
		mSendCode=(TextView) findViewById(R.id.btnGetCode);
		mSendCode.setOnClickListener(this);
		mBtnResetPwd = (Button) findViewById(R.id.btnEnter);
		mBtnResetPwd.setOnClickListener(this);
		mEditPhone = (EditText) findViewById(R.id.editPhone);
		mEditValicode = (EditText) findViewById(R.id.editValicode);
		mEditPhone.setFilters(new InputFilter[] { getPhoneFilter() });
		mEditValicode
				.setFilters(new InputFilter[] { getValidateCodeFilter() });
		// Type "1" assumes a logged-in user, since getCurrentUser's result is dereferenced
		// directly.
		if (getArguments().getString("type").equals("1")) {
			User user = App.getInstance().getUserService().getCurrentUser();
			mEditPhone.setText(user.mPhone);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.btnGetCode) {
			getVerifyCode();
		} else if (id == R.id.btnEnter) {
			YzPhone();
		}
	}

	private InputFilter getPhoneFilter() {
		return new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {

				if ("".equals(source) && "".equals(mEditPhone.getText())) {
					mEditPhone.setError(mEditPhone.getResources().getString(
							R.string.input_passwd));
				}
				// Returning source unchanged keeps typed characters as entered.
				return source;
			}
		};
	}

	private InputFilter getValidateCodeFilter() {
		return new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				if ("".equals(source) && "".equals(mEditValicode.getText())) {
					mEditValicode.setText(R.string.input_verify_code);
				}
				// Returning null tells Android to accept the input as typed.
				return null;
			}
		};
	}
	
	private void getVerifyCode(){
		mPhone=mEditPhone.getText().toString();
		if ("".equals(mPhone)) {
			mEditPhone.setError(getString(R.string.input_phone));
		} else if (!mPhone.matches("^1\\d{10}")) {
			mEditPhone.setError(getString(R.string.pls_input_regular_phone));
		} else {
			new AsyncTask<Void, Void, String>() {
				@Override
				protected void onPreExecute() {
					mProgressContainer.setVisibility(View.VISIBLE);
					// Started in onPreExecute, before the request is sent, so the countdown runs
					// whether or not the request succeeds.
					MyCountTimer timer=new MyCountTimer(60000L, 1L, mSendCode, R.string.get_verify_code);
					timer.start();
				}
				@Override
				protected String doInBackground(Void... params) {
					// If the request throws, the empty result makes new JSONObject throw
					// JSONException, and the user sees the server_error toast.
					String result = "";
					try {
						String url = HanNongSite
								.generateRequestUrl(
										HanNongSite.GetValiCode,
										new String[] { "phone", mPhone });
						result = HanNongSite.getInstance().httpRequest(url);
					} catch (Exception e) {
						Log.e("", e);
					}
					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					JSONObject json;
					try {
						json = new JSONObject(result);
						// The server's msg is shown whatever the status, so its text alone reports
						// success or failure.
						T.showLong(getActivity(), json.optString("msg"));
					} catch (JSONException e) {
						Log.e("", e);
						T.showLong(getActivity(),
								R.string.server_error);
					} finally {
						// Runs on both the success and the parse-failure paths, so the progress
						// overlay is always dismissed.
						mProgressContainer.setVisibility(View.GONE);
					}
				}
			}.execute();
		}
	}
	
	private void YzPhone() {
		mPhone = mEditPhone.getText().toString();
		mCode=mEditValicode.getText().toString();

		if ("".equals(mPhone)) {
			mEditPhone.setError(getString(R.string.input_phone));
		} else if (!mPhone.matches("^1\\d{10}")) {
			mEditPhone.setError(getString(R.string.pls_input_regular_phone));
		} else if ("".equals(mCode)) {
			mEditValicode.setError(getString(R.string.pls_input_code));
		} else if(!mCode.matches("\\d{6}")){
			mEditValicode.setError(getString(R.string.pls_input_regular_code));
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
						String url = HanNongSite.generateRequestUrl(HanNongSite.YzPhone,
								new String[] { "type", getArguments().getString("type"),
								"phone", mPhone, "contents", mCode });
						// When logged in, the URL is rebuilt with the same parameters plus userid
						// and tokenid, replacing the anonymous one.
						if (App.getInstance().getUserService().isLogin()) {
							User user = App.getInstance().getUserService()
									.getCurrentUser();
							url = HanNongSite
									.generateRequestUrl(HanNongSite.YzPhone,
											new String[] { "type",
											getArguments().getString("type"),
											"phone", mPhone, "contents",
											mCode, "userid", user.mUserID,
											"tokenid", user.mTokenID });
						}
						result = HanNongSite.getInstance().httpRequest(url);
					} catch (Exception e) {
						Log.e("", e);
					}
					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					JSONObject json;
					try {
						json = new JSONObject(result);
						// Only status 1 advances to the reset screen; any other status just shows
						// the message.
						if (json.optInt("status") == 1) {
							jumpTo(ResetPwdFragment.creat(getArguments().getString("type")));
						}
						T.showLong(getActivity(), json.optString("msg"));
					} catch (JSONException e) {
						Log.e("", e);
						T.showLong(getActivity(),
								R.string.server_error);
					} finally {
						mProgressContainer.setVisibility(View.GONE);
					}
				}
			}.execute();
		}
	}
}
