/*
 * Collects a store's profile: store name, contact, ID number, an address picked on a map, a bank
 * card, and photos of both sides of an ID card plus an optional licence. init binds the views and
 * fills them from a PerfectDataModel. Each image view's tag holds the local photo path, and
 * saveImageToModel and deleteImage keep that tag and the model in step. submit checks the fields
 * in a fixed order before calling showEnterTips. submitData sends the fields, the model's bank
 * data and the uploaded image ids in one request and hands the response to handelResult.
 */
package com.daltalia.xiaofan.view;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daltalia.App;
import com.daltalia.log.Log;
import com.daltalia.model.ImageModel;
import com.daltalia.model.PerfectDataModel;
import com.daltalia.model.User;
import com.daltalia.service.DataCacheService;
import com.daltalia.service.HanNongSite;
import com.daltalia.util.T;
import com.daltalia.view.BasePerfectFragment;
import com.daltalia.view.third.JPushControl;
import com.daltalia.xiaofan.R;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;

public class PerfectFragment extends BasePerfectFragment
{
	@Override
	protected int getLayoutID()
	{
		return R.layout.fragment_perfect_data;
	}

	@Override
	protected void init()
	{
		super.init();
		
		this.mScrollView=(ScrollView)this.findViewById(R.id.scrollView);
		
		this.mName = (EditText) this.findViewById(R.id.editStore);
		this.mContacts = (EditText) this.findViewById(R.id.editContacts);
		this.mIDNum = (EditText) this.findViewById(R.id.editIDNum);
		this.mPhone = (EditText) this.findViewById(R.id.editPhone);
		this.mAddress = (TextView) this.findViewById(R.id.editAddress);
		this.mPayUsers = (EditText) this.findViewById(R.id.editBankNum);
		
		this.mImgNumFg = (ImageView) this.findViewById(R.id.imgNumFg);
		// An empty tag means "no photo yet"; submit and submitData read these tags rather than the
		// model.
		mImgNumFg.setTag("");
		this.mImgNumBg = (ImageView) this.findViewById(R.id.imgNumBg);
		mImgNumBg.setTag("");
		this.mImgLicense = (ImageView) this.findViewById(R.id.imgLicense);
		mImgLicense.setTag("");
		
		// A model the fragment already holds is reused, so values set on it earlier are shown
		// again rather than replaced by getDataModel.
		if (this.mPerfectDataModel == null)
		{
			this.mPerfectDataModel = this.getDataModel();
		}
		
		this.load(this.mPerfectDataModel);
	}

	private void load(PerfectDataModel model)
	{

		this.mName.setText(model.mName);
		this.mContacts.setText(model.mContacts);
		this.mIDNum.setText(model.mIDNum);
		this.mAddress.setText(model.mAddress);
		this.mPayUsers.setText(model.mPayUsers);

		// The phone number comes from the logged-in user, not the model, so a current user is
		// required here.
		User user = App.getInstance().getUserService().getCurrentUser();
		this.mPhone.setText(user.mPhone);

		// A saved path is shown only if the file still exists; otherwise the layout placeholder
		// and the empty tag stay, and submit treats the photo as missing.
		if (!TextUtils.isEmpty(model.mImgNumFg)&&new File(model.mImgNumFg).exists())
		{
			this.mImgNumFg.setImageDrawable(new BitmapDrawable(this
					.getResources(), model.mImgNumFg));
			this.mImgNumFg.setTag(model.mImgNumFg);
		}
		if (!TextUtils.isEmpty(model.mImgNumBg)&&new File(model.mImgNumBg).exists())
		{
			this.mImgNumBg.setImageDrawable(new BitmapDrawable(this
					.getResources(), model.mImgNumBg));
			this.mImgNumBg.setTag(model.mImgNumBg);
		}
		if (!TextUtils.isEmpty(model.mImgLicense)&&new File(model.mImgLicense).exists())
		{
			this.mImgLicense.setImageDrawable(new BitmapDrawable(this
					.getResources(), model.mImgLicense));
			this.mImgLicense.setTag(model.mImgLicense);
		}
		
	}

	@Override
	protected void registerListener()
	{
		// Every id must exist in the layout, because the returned view is used without a null
		// check.
		int[] ids = { R.id.txtExit, R.id.editAddress, R.id.btnAddress,
				R.id.payTypeContainer, R.id.imgNumFg, R.id.imgNumBg,
				R.id.imgLicense, R.id.btnSubmit,R.id.editBankNum };
		for (int i = 0; i < ids.length; i++)
		{
			View v = this.findViewById(ids[i]);
			v.setOnClickListener(this);
		}

		// The bank-number watcher added here is removed in onDestroyView through the same
		// getBankNumWatcher call.
		mPayUsers.addTextChangedListener(getBankNumWatcher());
		
		super.registerListener();
	}

	@Override
	public void onDestroyView() {
		mPayUsers.removeTextChangedListener(getBankNumWatcher());
		super.onDestroyView();
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);

		// When the fragment is shown again, the card field is refilled from the model's bank
		// record, so a number stored there while hidden appears.
		if (!hidden&&this.mPerfectDataModel!=null)
		{
			this.mPayUsers.setText(mPerfectDataModel.mBankModel.mBankNum);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		
		switch (v.getId())
		{
			// The address text and its button both open the map picker; the address is never typed
			// directly.
			case R.id.editAddress:
			case R.id.btnAddress:
			{
				this.openMap();
			}
			break;
			case R.id.txtExit:
			{
				// Logout asks for confirmation first; the cancel button has no listener and just
				// closes the dialog.
				new AlertDialog.Builder(this.getActivity())
				.setTitle("是否退出登录")
				.setMessage("可继续完善资料或退出登录")
				.setNegativeButton("取消", null).setPositiveButton("退出登录", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						logout();
					}
				}).show();
				
			}
			break;
			case R.id.payTypeContainer:
			// Tapping the card number opens the bank-binding screen instead of editing the field
			// inline.
			case R.id.editBankNum:
			{
				jumpTo(new BindBankFragment());
			}
			break;
			case R.id.imgNumFg:
			{
				// Records which slot the photo picker is for; deleteImage later reads it to know
				// which slot to reset.
				this.mCurrentImageView = this.mImgNumFg;
				this.openTakePhotoWin();
			}
			break;
			case R.id.imgNumBg:
			{
				this.mCurrentImageView = this.mImgNumBg;
				this.openTakePhotoWin();
			}
			break;
			case R.id.imgLicense:
			{
				this.mCurrentImageView = this.mImgLicense;
				this.openTakePhotoWin();
			}
			break;
			default:
				break;
		}
	}

	private void openMap()
	{
		// Receives the picked location once from the map screen, then unregisters itself
		LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(new BroadcastReceiver()
		{

			@Override
			public void onReceive(Context context, Intent intent)
			{
				if ("Action_Location".equalsIgnoreCase(intent.getAction()))
				{
					String address = intent.getStringExtra("Address");
					String longitude = intent.getStringExtra("Longitude");
					String latitude = intent.getStringExtra("Latitude");

					// Address, longitude and latitude are stored as strings on the model;
					// submitData later sends them.
					mPerfectDataModel.mAddress = address;
					mAddress.setText(address);
					mPerfectDataModel.mLongtitude = longitude;
					mPerfectDataModel.mLatitude = latitude;
					System.err.println(longitude+":"+latitude);
					// Clears the error submit may have set on an empty address, now that a value
					// exists.
					if(!TextUtils.isEmpty(address))
						mAddress.setError(null,null);

					LocalBroadcastManager.getInstance(
						getActivity()).unregisterReceiver(this);
				}
			}
		}, new IntentFilter("Action_Location"));
		// The receiver is registered before navigating so the result broadcast cannot arrive
		// unheard; the map opens at the current address.
		this.jumpTo(MapFragment.create(this.mPerfectDataModel.mAddress));
	}
	
	@Override
	public void deleteImage()
	{
		super.deleteImage();
		
		// Resets only the slot last chosen in onClick, restoring its placeholder and saving an
		// empty path. An ID slot then fails submit's photo check again, and an empty licence makes
		// submitData send "-1".
		if(this.mCurrentImageView!=null)
		{
			switch(this.mCurrentImageView.getId()){
				case R.id.imgNumFg:
				{
					this.mCurrentImageView.setImageResource(R.drawable.img_num_fg);
					this.saveImageToModel(mCurrentImageView, "");
				}
				break;
				case R.id.imgNumBg:
				{
					this.mCurrentImageView.setImageResource(R.drawable.img_num_bg);
					this.saveImageToModel(mCurrentImageView, "");
				}
				break;
				case R.id.imgLicense:
				{
					this.mCurrentImageView.setImageResource(R.drawable.img_lincense_optional);
					this.saveImageToModel(mCurrentImageView, "");
				}
				break;
				default:
					break;
			}
		}
	}
	
	@Override
	protected void saveImageToModel(ImageView view,String path)
	{
		// Writes the path to both the model field and the view tag; views other than the three
		// photo slots are ignored.
		switch(view.getId()){
			case R.id.imgNumFg:
			{
				mPerfectDataModel.mImgNumFg = path;
				mImgNumFg.setTag(path);
			}
			break;
			case R.id.imgNumBg:
			{
				mPerfectDataModel.mImgNumBg = path;
				mImgNumBg.setTag(path);

			}
			break;
			case R.id.imgLicense:
			{
				mPerfectDataModel.mImgLicense = path;
				mImgLicense.setTag(path);

			}
			break;
			default:
				break;
		}
	}

	@Override
	protected void submit()
	{

		try{
			
			String mNameString = mName.getText().toString();
			String mContactssString = mContacts.getText().toString();
			String mIDNumsString = mIDNum.getText().toString();
			String mAddresssString = mAddress.getText().toString();
			// Spaces are stripped, so a formatted card number such as "6222 0000" counts, while
			// input of spaces alone counts as empty.
			String mPayUsersStr = mPayUsers.getText().toString().replace(" ", "");

			// Checks run in order and only the first failure is reported, with its field scrolled
			// into view.
			if(TextUtils.isEmpty(mNameString))
			{
				this.mName.setError("店铺名称不能为空！");
				this.scrollToView(this.mName);
			}
			else if(TextUtils.isEmpty(mContactssString))
			{
				this.mContacts.setError("负责人不能为空！");
				this.scrollToView(this.mContacts);

			}
			else if(TextUtils.isEmpty(mIDNumsString))
			{
				this.mIDNum.setError("身份证不能为空！");
				this.scrollToView(this.mIDNum);

			}
			else if (mIDNumsString.length()!=18  && mIDNumsString.length()!=15)
			{
				this.mIDNum.setError("身份证为15或18位！");
				this.scrollToView(this.mIDNum);

			}
			else if (!mIDNumsString.matches("(\\d{15}|\\d{18}|^\\d{17}[xX]$)"))
			{
				this.mIDNum.setError("请输入正确的身份证！");
				this.scrollToView(this.mIDNum);

			}
				
			else if(TextUtils.isEmpty(mAddresssString))
			{
				this.mAddress.setError("店铺地址不能为空！");
				this.scrollToView(this.mAddress);

			}
			else if(TextUtils.isEmpty(mPayUsersStr))
			{
				this.mPayUsers.setError("银行卡号不能为空");
				this.scrollToView(this.mPayUsers);

			}
			else
			{
				// Photos are checked only after all text fields pass, and only the two ID sides
				// are required; the licence is optional.
				String mImgNumFgPath = (String) mImgNumFg.getTag();
				String mImgNumBgPath = (String) mImgNumBg.getTag();

				if(TextUtils.isEmpty(mImgNumFgPath))
				{
					T.showShort(this.getActivity(), "缺少身份证正面！");
					scrollToView(mImgNumFg);
				}
				else if(TextUtils.isEmpty(mImgNumBgPath))
				{
					T.showShort(this.getActivity(), "缺少身份证反面！");
					scrollToView(mImgNumBg);
				}
				else
				{
					this.showEnterTips();
				}
			}
		}catch (Exception e)
		{
			Log.e("", e);
			T.showShort(getActivity(), "提交失败");
		}
		
	}

	@Override
	protected void submitData(final List<ImageModel> images)
	{
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>()
		{

			@Override
			protected void onPreExecute()
			{
				// The progress overlay is shown here; submitData does not hide it afterwards.
				mProgressContainer.setVisibility(View.VISIBLE);
			}

			@Override
			protected String doInBackground(Void... params)
			{
				String result = "";
				try
				{
					// Text values are URL-encoded as UTF-8 and empty ones are sent as "".
					String mNameString = TextUtils.isEmpty(mName.getText().toString())?"":URLEncoder.encode(mName.getText().toString(),"utf-8");
					String mContactssString = TextUtils.isEmpty(mContacts.getText().toString())?"":URLEncoder.encode(mContacts.getText().toString(),"utf-8");
					String mIDNumsString = TextUtils.isEmpty(mIDNum.getText().toString())?"":URLEncoder.encode(mIDNum.getText().toString(),"utf-8");
					String mAddresssString = TextUtils.isEmpty(mAddress.getText().toString())?"":URLEncoder.encode(mAddress.getText().toString(),"utf-8");
					String lon = mPerfectDataModel.mLongtitude;
					String lat = mPerfectDataModel.mLatitude;

					// Indexes 0 and 1 are read unconditionally, so the list must hold the ID front
					// and back images in that order.
					String fileid1 = TextUtils.isEmpty(images.get(0).mImgId)?"":images.get(0).mImgId;
					String fileid2 = TextUtils.isEmpty(images.get(1).mImgId)?"":images.get(1).mImgId;
					// "-1" tells the server that no business licence was supplied
					String fileid3 =  "";
					// No licence, meaning fewer than three images or an empty licence tag, sends
					// "-1". With exactly three images and a tag set, the third image's id is sent.
					// A list longer than three with a tag leaves fileid3 as "".
					if(images.size()<3||TextUtils.isEmpty((String)mImgLicense.getTag()))
					{
						fileid3 = "-1";
					}
					else if(images.size()==3)
						fileid3 = TextUtils.isEmpty(images.get(2).mImgId)?"":images.get(2).mImgId;

					// The pay type is always sent as "2".
					String payType = "2";
					// The card number is sent from the field with spaces removed and without URL
					// encoding.
					String mPayUsersString = mPayUsers.getText().toString().replace(" ", "");
					User user = App.getInstance().getUserService().getCurrentUser();

					String mBankUserStr = TextUtils.isEmpty(mPerfectDataModel.mBankModel.mBankUser)?"":URLEncoder.encode(mPerfectDataModel.mBankModel.mBankUser,"utf-8");

					// The bank ID-number parameter reuses the store's ID number field rather than
					// a value from the bank record.
					String mBankIdNumStr = TextUtils.isEmpty(mIDNum.getText().toString())?"":URLEncoder.encode(mIDNum.getText().toString(),"utf-8");
					String mBankPhoneStr =	TextUtils.isEmpty(mPerfectDataModel.mBankModel.mBankPhone)?"":URLEncoder.encode(mPerfectDataModel.mBankModel.mBankPhone,"utf-8");
					// Spaces are removed from the stored card number before encoding, so the
					// record's mBankNum must be non-null.
					String mBankNumStr = TextUtils.isEmpty(mPerfectDataModel.mBankModel.mBankNum.replace(" ", ""))?"":URLEncoder.encode(mPerfectDataModel.mBankModel.mBankNum.replace(" ", ""),"utf-8");
					// Keys and values alternate and are paired in order by generateRequestUrl. The
					// phone, coordinates, user id and token are passed without encoding.
					String[] _params =
						{
							"b_branch",TextUtils.isEmpty(mPerfectDataModel.mBankModel.mBankName)?"":URLEncoder.encode(mPerfectDataModel.mBankModel.mBankName,"utf-8") ,
							"b_nickname", mBankUserStr,
							"b_idnum", mBankIdNumStr,
							"b_phone", mBankPhoneStr,
							"b_banknum",mBankNumStr,
							"storename",mNameString,
							"address", mAddresssString,
							"contract",mContactssString,
							"idnum",mIDNumsString,
							"phone", user.mPhone,
							"longitude", lon,
							"latitude", lat,
							"paytype", payType,
							"payusers", mPayUsersString,
							"fileid1", fileid1,
							"fileid2",fileid2,
							"fileid3", fileid3,
							"userid", user.mUserID,
							"tokenid", user.mTokenID };
					String url = HanNongSite
							.generateRequestUrl(
									HanNongSite.InitStoreInfo,
									_params);
					result = HanNongSite.getInstance().httpRequest(url);
				}
				catch (Exception e)
				{
					Log.e("", e);
				}
				// If anything throws, an empty string still reaches handelResult.
				return result;
			}

			@Override
			protected void onPostExecute(String result)
			{
				handelResult(result);
			}
		};

		task.execute();
	}

	@Override
	protected void jumpToHome()
	{
		// Looks up the main screen by its tag and switches its pager to page 0 only if it is
		// present.
		MainFragment fragment = (MainFragment)this.getFragmentManager().findFragmentByTag("MainFragment.Tag");

		if(fragment!=null)
			fragment.pagerChange(0);
	}

	@Override
	protected void jumpToLogin()
	{		
		// The App.IsOpenLogin flag lets just one call through, so a second call while it stays
		// true does not stack another login screen.
		if(!App.IsOpenLogin){
			// The back stack is cleared before LoginFragment opens, so back navigation cannot
			// return to this form.
			this.removeAllInBackStack(getFragmentManager());
			T.showShort(this.getActivity(), "您的账号在另一终端登录，请重新登录");
			jumpTo(new LoginFragment());
			App.IsOpenLogin = true;
		}
	}
	
	private void logout(){
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>()
		{

			@Override
			protected void onPreExecute()
			{
				mProgressContainer.setVisibility(View.VISIBLE);
			}

			@Override
			protected String doInBackground(Void... params)
			{
				String result = "";
				try
				{
					User user = App.getInstance().getUserService().getCurrentUser();
					result = App.getInstance().getUserService().logout(user.mUserID, user.mTokenID);
				}
				catch (Exception e)
				{
					Log.e("", e);
				}
				
				return result;
			}
			
			@Override
			protected void onPostExecute(String result)
			{
				// These steps run whatever the server returned, since the result string is
				// ignored. They clear the push alias, pop this screen, clear cached data and the
				// user, then show page 0 of the main screen.
				T.showLong(getActivity(), R.string.logout_success);
				
				JPushControl.create().clearAlias();

				getFragmentManager().popBackStack();
				
				DataCacheService dataCacheService = App.getInstance().getService("DataCache_Service",
						DataCacheService.class);
				
				dataCacheService.clear();
				
				App.getInstance().getUserService().clearUser();
				
				MainFragment fragment = (MainFragment)getFragmentManager().findFragmentByTag("MainFragment.Tag");
				
				fragment.pagerChange(0);

				mProgressContainer.setVisibility(View.GONE);

			}
		};

		task.execute();
	}


}
