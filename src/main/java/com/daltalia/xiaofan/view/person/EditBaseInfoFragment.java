package com.daltalia.xiaofan.view.person;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.daltalia.App;
import com.daltalia.BackFragment;
import com.daltalia.SaveTopBackFragment;
import com.daltalia.log.Log;
import com.daltalia.model.StoreModel;
import com.daltalia.model.User;
import com.daltalia.service.Constants;
import com.daltalia.service.DataCacheService;
import com.daltalia.service.HanNongSite;
import com.daltalia.util.T;
import com.daltalia.view.custom.SimpleTextWatcher;
import com.daltalia.xiaofan.R;
import com.daltalia.xiaofan.view.BaseStoreFragment;

import java.net.URLEncoder;

import org.json.JSONObject;

public class EditBaseInfoFragment extends BaseStoreFragment
		implements BackFragment, SaveTopBackFragment {

	private View mProgressContainer;
	private TextView mTxtUserName, mTxtName, mTxtPhone;
	private TextView mTxtStoreName;
	private TextView mTxtStoreAddress;
	private TextView mTxtBankNum;

	private StoreModel mStoreModel;
	
	private String mNameStr;
	private final SimpleTextWatcher mNameWatcher = getNameWatcher();
	
	@Override
	protected int getLayoutID() {
		return R.layout.fragment_base_info_edit;
	}

	protected void init() {
		super.init();

		mProgressContainer = findViewById(R.id.progressContainer);
		
		mTxtUserName = (TextView) findViewById(R.id.txtUserName);
		mTxtName = (TextView) findViewById(R.id.txtName);
		mTxtPhone = (TextView) findViewById(R.id.txtPhone);
		mTxtBankNum = (TextView) findViewById(R.id.txtBankNum);

		mTxtStoreName = (TextView) findViewById(R.id.editRestaurantName);
		mTxtStoreAddress = (TextView) findViewById(R.id.editRestaurantAddress);

		int[] ids = {
				R.id.btnCancel,
				R.id.btnSave
		};
		for (int i = 0; i < ids.length; i ++){
			((View) findViewById(ids[i])).setOnClickListener(this);
		}

		// 获取StoreModel
		DataCacheService cs =
				App.getInstance().getService("DataCache_Service",
						DataCacheService.class);
		mStoreModel = (StoreModel) cs.get("BaseInfo");
	}
	
	@Override
	protected void registerListener() {
		super.registerListener();

		mTxtName.addTextChangedListener(mNameWatcher);
		loadInfo(mStoreModel);
	}
	
	@Override
	public void onDestroyView() {
		
		mTxtName.removeTextChangedListener(mNameWatcher);
		super.onDestroyView();
	}

	public void loadInfo(StoreModel model){
		
		if (model != null) {
			User user = App.getInstance().getUserService().getCurrentUser();
			mTxtUserName.setText(user.mUserName);
			mTxtName.setText(user.mNickName);
			mTxtPhone.setText(user.mPhone);

			mTxtStoreName.setText(model.mStoreName);
			mTxtStoreAddress.setText(model.mStoreAddress);
			mTxtBankNum.setText(model.mPayUsers);
		}
	}

	private SimpleTextWatcher getNameWatcher() {
		return new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				
				User user = App.getInstance().getUserService().getCurrentUser();
				String old = mTxtName.getText().toString();
				App.isEditInfo = !old.equals(user.mNickName);
			}
		};
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.btnCancel:
			showBackTip();
			break;
		case R.id.btnSave:
			mNameStr = mTxtName.getText().toString();
			if (TextUtils.isEmpty(mNameStr)) {
				mTxtName.setError("姓名不能为空");
				break;
			}

			new AlertDialog.Builder(getActivity())
					.setTitle("是否保存资料")
					.setPositiveButton("保存", 
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									asyncReplaceStore();
								}
							})
					.setNegativeButton("取消", null)
					.show();

			break;
		default:
			break;
		}
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}
	
	private boolean showBackTip(){
		boolean retTip = false;
		if (App.isEditInfo) {
			new AlertDialog.Builder(getActivity())
			.setMessage("是否要放弃对资料的修改")
			.setNegativeButton("放弃", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (getActivity() instanceof SaveTopBackFragment) {
						((SaveTopBackFragment)getActivity()).setTopBackFragment(null);
					}
					getFragmentManager().popBackStack();
					App.isEditInfo = false;
				}
			})
			.setPositiveButton("继续编辑", null)
			.show();
			retTip = true;
		} else {
			getFragmentManager().popBackStack();
			retTip = false;
		}
		
		return retTip;
	}
	
	@Override
	public void setTopBackFragment(BackFragment fragment) {
	}

	private void asyncReplaceStore() {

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
					String urlApi = HanNongSite.ReplaceStoreInfo;
					String url = HanNongSite.generateRequestUrl(urlApi, new String[]{
							"nickname", URLEncoder.encode(mNameStr, "utf-8"),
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
					int status = json.getInt("status");

					switch (status) {
					case 1:
						// 这里可返回更新成功的消息
						T.showLong(getActivity(), json.optString("msg"));
						
						User user = App.getInstance().getUserService().getCurrentUser();
						user.mNickName = mNameStr;
						App.getInstance().getUserService().setUser(user);
						App.getInstance().getUserService().saveNickName(user.mNickName);
						
						if (getActivity() instanceof SaveTopBackFragment) {
							((SaveTopBackFragment)getActivity()).setTopBackFragment(null);
						}
						getFragmentManager().popBackStack();
						
						break;
					case Constants.State_TimeOut:
						App.getInstance().getStoreService().fire("Pro_TokenTimeout",
								json.optString("msg"));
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
