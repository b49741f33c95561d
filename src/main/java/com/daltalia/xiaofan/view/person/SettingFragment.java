package com.daltalia.xiaofan.view.person;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.daltalia.App;
import com.daltalia.log.Log;
import com.daltalia.model.User;
import com.daltalia.service.DataCacheService;
import com.daltalia.util.AppUtil;
import com.daltalia.util.T;
import com.daltalia.view.person.AboutUsFragment;
import com.daltalia.view.person.HelpFragment;
import com.daltalia.view.person.NoteFragment;
import com.daltalia.view.third.JPushControl;
import com.daltalia.xiaofan.R;
import com.daltalia.xiaofan.view.BaseStoreFragment;
import com.daltalia.xiaofan.view.MainFragment;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class SettingFragment extends BaseStoreFragment {

	private View mProgressContainer;
	private TextView mTxtHotline;
	private TextView txtCode;
	
	@Override
	protected int getLayoutID() {
		return R.layout.fragment_setting;
	}

	protected void init() {
		super.init();

		mProgressContainer = findViewById(R.id.progressContainer);
		
		txtCode = (TextView) findViewById(R.id.txtCode);
		String code = AppUtil.GetVersion(App.getInstance().getContext());
		txtCode.setText(code);
		
		int[] ids = {
				R.id.infoContainer,
				R.id.noteContainer,
				R.id.helpContainer,
				R.id.aboutUsContainer,
				R.id.hotlineContainer,
				R.id.appContainer, 
				R.id.btnLogout
		};
		for (int i = 0; i < ids.length; i ++){
			((View) findViewById(ids[i])).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(final View v) {
		super.onClick(v);

		int id = v.getId();
		if (id == R.id.infoContainer) {
			jumpTo(new BaseInfoFragment());
		} else if (id == R.id.noteContainer) {
			jumpTo(new NoteFragment());
		} else if (id == R.id.helpContainer) {
			jumpTo(new HelpFragment());
		} else if (id == R.id.aboutUsContainer) {
			jumpTo(new AboutUsFragment());
		} else if (id == R.id.hotlineContainer) {
			View view = getActivity().getLayoutInflater()
					.inflate(R.layout.hotline_item, null);
			
			mTxtHotline = (TextView) findViewById(R.id.txtHotline);
			((TextView)view.findViewById(R.id.hotline)).setText(mTxtHotline.getText());
			
			new AlertDialog.Builder(getActivity())
					.setView(view)
					.setTitle("客服热线")
					.setPositiveButton("一键拨打", 
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, 
										int which) {
									Intent intent = new Intent(Intent.ACTION_CALL,
											Uri.parse("tel:10086"));
									startActivity(intent);
								}
							})
					.setNegativeButton("取消", null)
					.show();
		} else if (id == R.id.appContainer) {
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			
				@Override
				public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
					switch (updateStatus) {
					
					case 1:
						T.showShort(getActivity(), "已是最新版本");
						break;
					case 3:
						T.showShort(getActivity(), "更新超时");
						break;
					}
				}
			});
			
			UmengUpdateAgent.forceUpdate(getActivity());
		} else if (id == R.id.btnLogout) {

			logout();
		}
	}

	private void logout() {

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
					result = App.getInstance().getUserService().logout(user.mUserID, user.mTokenID);
				} catch (Exception e) {
					Log.e("", e);
				}

				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				T.showLong(getActivity(), R.string.logout_success);

				JPushControl.create().clearAlias();
				
				getFragmentManager().popBackStack();
				App.getInstance().getService(
						"DataCache_Service", DataCacheService.class).clear();
				App.getInstance().getUserService().clearUser();
				((MainFragment)getFragmentManager().findFragmentByTag(
						"MainFragment.Tag")).pagerChange(0);
				
				mProgressContainer.setVisibility(View.GONE);
			}
		}.execute();
	}
}
