/*
 * Base fragment for a form screen that collects text fields and up to three photos, then uploads
 * the photos and submits the form. A slide-up popup offers take, pick or delete. A camera or
 * gallery result goes to the system crop activity, which writes to a fresh cache file named in
 * mLastSavePhotoPath. The crop result is then shown in mCurrentImageView and passed to
 * saveImageToModel. On submit, showEnterTips confirms, then either calls submitData(null) or runs
 * uploadImage first and hands the returned image models to submitData. handelResult interprets the
 * server reply, and subclasses supply the empty hooks.
 */
package com.daltalia.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daltalia.App;
import com.daltalia.R;
import com.daltalia.log.Log;
import com.daltalia.model.ImageModel;
import com.daltalia.model.PerfectDataModel;
import com.daltalia.model.User;
import com.daltalia.service.Constants;
import com.daltalia.service.DataCacheService;
import com.daltalia.service.HanNongSite;
import com.daltalia.util.T;
import com.daltalia.util.Util;
import com.daltalia.view.custom.SimpleTextWatcher;
import com.daltalia.view.custom.SlidePopWin;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BasePerfectFragment extends BaseFragment {

	protected ScrollView			mScrollView;

	protected TextView				mAddress;
	/**
	 * Found in init; shown while uploading and hidden on upload failure or at the end of
	 * handelResult.
	 */
	protected View					mProgressContainer;
	protected EditText				mName;
	protected EditText				mIDNum;
	protected EditText				mContacts;
	protected EditText				mPhone;
	/**
	 * The bank number watcher always rewrites this field, whichever EditText it is attached to.
	 */
	protected EditText				mPayUsers;
	protected EditText				mPayType;

	/**
	 * The tags of these three image views hold local file paths. An empty tag means no image is
	 * chosen for that slot.
	 */
	protected ImageView				mImgNumFg;
	protected ImageView				mImgNumBg;
	protected ImageView				mImgLicense;

	protected PerfectDataModel		mPerfectDataModel;
	/**
	 * Kept in a field so the dialog's button listeners can dismiss it.
	 */
	private AlertDialog				dialog;

	protected int					mType;

	protected SlidePopWin			mTakePhotoWin;
	/**
	 * Receives the cropped image, so it must be set before a photo is taken or picked.
	 */
	protected ImageView				mCurrentImageView;
	/**
	 * The file the camera or crop activity writes to. It is saved in instance state because the
	 * fragment may be recreated while the external activity runs. It is reset to "" after a crop
	 * completes.
	 */
	protected String				mLastSavePhotoPath;

	@Override
	protected int getLayoutID() {
		return 0;
	}

	@Override
	protected void init() {
		super.init();
		mProgressContainer = findViewById(R.id.progressContainer);
		// Creates the popup, which onDestroyView later dismisses without a null check, so init
		// must run first.
		initPopWin();

	}

	@Override
	protected void registerListener() {
		super.registerListener();
	}

	@Override
	public void onDestroyView() {
		mTakePhotoWin.dismiss();
		mTakePhotoWin = null;
		super.onDestroyView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restores the pending output path so a camera or crop result that arrives after
			// recreation still finds its file.
			mLastSavePhotoPath = savedInstanceState.getString("LastSavePhotoPath");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("LastSavePhotoPath", mLastSavePhotoPath);
	}

	/**
	 * Looks up one shared model under "Per_Data" in the data cache service and creates it on first
	 * use, so later calls get the same instance.
	 */
	protected PerfectDataModel getDataModel() {
		PerfectDataModel model = (PerfectDataModel) App.getInstance().getService(
				"DataCache_Service", DataCacheService.class).get("Per_Data");
		if (model == null) {
			model = new PerfectDataModel();
			App.getInstance().getService("DataCache_Service", DataCacheService.class)
					.put("Per_Data", model);
		}
		return model;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// 将卡号按每4位一组用空格分隔
	protected SimpleTextWatcher getBankNumWatcher() {
		// beforeTextChanged records the old length and its space count. onTextChanged copies the
		// new text into buffer and sets isChanged unless the length is unchanged, the text is 3
		// chars or less, or a change is already being handled. afterTextChanged strips spaces,
		// reinserts one every fifth slot and moves the cursor by the added spaces. Example: typing
		// "12345" gives "1234 5", with one space added, so the cursor moves from 5 to 6.
		return new SimpleTextWatcher() {
			private char temp[];
			int beforeTextLength = 0;
			int onTextLength = 0;
			boolean isChanged = false;

			int location = 0;// 记录光标的位置
			private StringBuffer buffer = new StringBuffer();
			int konggeNumberB = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				onTextLength = s.length();
				buffer.append(s.toString());
				// The setText in afterTextChanged re-enters this watcher. That nested call sees
				// isChanged true, clears it and returns, so the nested afterTextChanged does
				// nothing and there is no loop.
				if (onTextLength == beforeTextLength || onTextLength <= 3
						|| isChanged) {
					isChanged = false;
					return;
				}
				isChanged = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				beforeTextLength = s.length();
				if (buffer.length() > 0) {
					buffer.delete(0, buffer.length());
				}
				konggeNumberB = 0;
				for (int i = 0; i < s.length(); i++) {
					if (s.charAt(i) == ' ') {
						konggeNumberB++;
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (isChanged) {
					location = mPayUsers.getSelectionEnd();
					int index = 0;
					while (index < buffer.length()) {
						if (buffer.charAt(index) == ' ') {
							buffer.deleteCharAt(index);
						} else {
							index++;
						}
					}

					index = 0;
					int konggeNumberC = 0;
					while (index < buffer.length()) {
						// Each insert shifts later chars right, so checking index % 5 == 4 on the
						// growing buffer gives spaces at 4, 9, 14 and so on. For example,
						// "123456789" becomes "1234 5678 9".
						if ((index % 5 == 4)) {
							buffer.insert(index, ' ');
							konggeNumberC++;
						}
						index++;
					}

					if (konggeNumberC > konggeNumberB) {
						location += (konggeNumberC - konggeNumberB);
					}

					temp = new char[buffer.length()];
					buffer.getChars(0, buffer.length(), temp, 0);
					String str = buffer.toString();
					// Keeps the cursor inside the rebuilt text before it is applied.
					if (location > str.length()) {
						location = str.length();
					} else if (location < 0) {
						location = 0;
					}

					mPayUsers.setText(str);
					Editable etable = mPayUsers.getText();
					Selection.setSelection(etable, location);
					isChanged = false;
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		final int id = v.getId();
		// The popup is built with this fragment as its click listener, so its three buttons arrive
		// here. Each one closes the popup before acting.
		if (id == R.id.btnTop) {
			if (mTakePhotoWin != null && mTakePhotoWin.isShowing()) {
				mTakePhotoWin.dismiss();
			}
			takePhoto();
		} else if (id == R.id.btnCenter_one) {
			if (mTakePhotoWin != null && mTakePhotoWin.isShowing()) {
				mTakePhotoWin.dismiss();
			}
			pickPhoto();
		} else if (id == R.id.btnBottom) {
			if (mTakePhotoWin != null && mTakePhotoWin.isShowing()) {
				mTakePhotoWin.dismiss();
			}
			deleteImage();
		} else if (id == R.id.btnSubmit) {
			submit();
		}

	}

	protected void initPopWin() {
		mTakePhotoWin = new SlidePopWin(getActivity(), this);
		mTakePhotoWin.setTop(View.VISIBLE, "拍照");
		mTakePhotoWin.setCenter1(View.VISIBLE, "从相册选择");
		mTakePhotoWin.setBottom(View.VISIBLE, "删除");
	}

	protected void openTakePhotoWin() {
		if (mTakePhotoWin != null && !mTakePhotoWin.isShowing()) {
			// Anchors the popup to the bottom of the activity's container view. The isShowing
			// guard prevents showing it twice.
			mTakePhotoWin.showAtLocation((View) getActivity().findViewById(R.id.container), Gravity.BOTTOM, 0, 0);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed result is ignored and leaves mLastSavePhotoPath unchanged.
		if (Activity.RESULT_OK != resultCode)
			return;

		switch (requestCode) {
			case Constants.Result_Take_Photo:// 相机的结果
				// The camera wrote its image to mLastSavePhotoPath. startPhotoZoom then points
				// that field at a new file for the cropped output.
				startPhotoZoom(Uri.fromFile(new File(mLastSavePhotoPath)));
				break;
			case Constants.Result_Pick_Photo:// 相册的结果
				if (data != null && data.getData() != null) {
					startPhotoZoom(data.getData());
				}
				break;
			case Constants.Result_Crop_Photo:// 剪裁的结果
				// Reads the crop output from the path set in startPhotoZoom, then clears it so a
				// stale path is not reused.
				mCurrentImageView.setImageURI(Uri.fromFile(new File(mLastSavePhotoPath)));
				saveImageToModel(mCurrentImageView, mLastSavePhotoPath);
				mLastSavePhotoPath = "";
				break;
		}
	}

	protected void takePhoto() {
		// Gives each shot a random UUID name under DALTALIA/image in the external cache dir.
		// EXTRA_OUTPUT makes the camera write the full image there.
		String dirPath = getActivity().getExternalCacheDir().getAbsoluteFile() + File.separator
				+ "DALTALIA/image/";
		File file = new File(dirPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		mLastSavePhotoPath = dirPath + UUID.randomUUID().toString() + ".png";
		Uri imageUri = Uri.fromFile(new File(mLastSavePhotoPath));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, Constants.Result_Take_Photo);
	}

	protected void pickPhoto() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, Constants.Result_Pick_Photo);
	}

	protected void crop(Uri uri) {
		// Asks the crop activity for a 16:9 selection scaled to 480x320, returned inside the
		// result intent because return-data is true.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");

		intent.putExtra("aspectX", 16);
		intent.putExtra("aspectY", 9);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 480);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, Constants.Result_Crop_Photo);
	}

	protected void startPhotoZoom(Uri uri) {
		String dirPath = getActivity().getExternalCacheDir().getAbsoluteFile() + File.separator
				+ "DALTALIA/image/";
		File file = new File(dirPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		mLastSavePhotoPath = dirPath + UUID.randomUUID().toString() + ".png";
		Uri imageUri = Uri.fromFile(new File(mLastSavePhotoPath));
		// Takes the output size from mImgNumFg's current on-screen size, so every slot is cropped
		// to the front image's dimensions.
		int w = mImgNumFg.getWidth();
		int h = mImgNumFg.getHeight();
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 16);
		intent.putExtra("aspectY", 9);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", w);
		intent.putExtra("outputY", h);
		// With return-data false and EXTRA_OUTPUT set, the cropped PNG is written to the new cache
		// file instead of being returned as a bitmap in the intent.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());

		startActivityForResult(intent, Constants.Result_Crop_Photo);
	}

	protected void saveImage(Intent data) {
		// Copies the picked content URI into a new cache file and records its path in
		// mLastSavePhotoPath. An IOException is logged and swallowed. The input stream is closed
		// here; the output stream is handed to Util.copyFile.
		if (data != null && data.getData() != null) {
			Uri uri = data.getData();
			InputStream inputStream = null;
			try {
				inputStream = getActivity().getContentResolver().openInputStream(uri);
				String dirPath = getActivity().getExternalCacheDir().getAbsoluteFile()
						+ File.separator + "DALTALIA/image/";
				File file = new File(dirPath);
				if (!file.exists()) {
					file.mkdirs();
				}
				mLastSavePhotoPath = dirPath + UUID.randomUUID().toString() + ".png";
				FileOutputStream outputStream = new FileOutputStream(new File(mLastSavePhotoPath));
				Util.copyFile(inputStream, outputStream, true, true);
			}
			catch (IOException e) {
				Log.e("", e);
			}
			finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					}
					catch (IOException e) {
					}
				}
			}
		}
	}

	private String createThumb(String imgPath, int max_width, int max_height) {
		String dirPath = getActivity().getExternalCacheDir().getAbsoluteFile() + File.separator
				+ "DALTALIA/image/";
		String thumbImgPath = dirPath + UUID.randomUUID().toString() + ".png";
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imgPath, opts);
		// Decodes in two passes: first bounds only, then pixels with a sample factor taken from
		// the rounded size ratio. Example: 3000x2000 into 800x600 gives scaleX 4 and scaleY 3, so
		// the sample size is 4. If only one axis is over its limit, no subsampling is applied.
		int scaleX = Math.round((float) opts.outWidth / max_width);
		int scaleY = Math.round((float) opts.outHeight / max_height);
		if (scaleX > 1 && scaleY > 1) {
			opts.inSampleSize = scaleX >= scaleY ? scaleX : scaleY;
		}
		opts.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(imgPath, opts);

		OutputStream os = null;
		try {
			os = new BufferedOutputStream(new FileOutputStream(new File(thumbImgPath)));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		finally {
			try {
				if (bitmap != null) {
					bitmap.recycle();
				}
				if (os != null)
					os.close();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}

		// The path is returned even when the file could not be written.
		return thumbImgPath;
	}

	protected void showEnterTips() {
		View view = getActivity().getLayoutInflater().inflate(R.layout.item_tip_warning, null);
		AlertDialog.Builder db = new AlertDialog.Builder(getActivity()).setView(view);
		dialog = db.show();
		View button = view.findViewById(R.id.btnCancel);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		button = view.findViewById(R.id.btnEnter);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				String image1Path = (String) mImgNumFg.getTag();
				String image2Path = (String) mImgNumBg.getTag();
				String image3Path = (String) mImgLicense.getTag();
				if (TextUtils.isEmpty(image1Path) && TextUtils.isEmpty(image2Path)
						&& TextUtils.isEmpty(image3Path)) {
					submitData(null);
				} else {
					uploadImage();
				}
			}
		});
	}

	protected void uploadImage() {
		new AsyncTask<Void, String, List<ImageModel>>() {
			// Running count of body bytes written. It is reported through publishProgress as
			// ("update_progress", bytes).
			int mUploadLength;

			@Override
			protected void onPreExecute() {
				mProgressContainer.setVisibility(View.VISIBLE);
			}

			@Override
			protected List<ImageModel> doInBackground(Void... params) {
				BufferedReader br = null;
				HttpPost httpPost = null;
				try {
					String image1Path = (String) mImgNumFg.getTag();
					String image2Path = (String) mImgNumBg.getTag();
					String image3Path = (String) mImgLicense.getTag();
					List<ImageModel> images = new ArrayList<ImageModel>();
					if (!TextUtils.isEmpty(image1Path)) {
						ImageModel imageModel = new ImageModel(image1Path);
						imageModel.mTag = "fg";
						images.add(imageModel);
					}
					if (!TextUtils.isEmpty(image2Path)) {
						ImageModel imageModel = new ImageModel(image2Path);
						imageModel.mTag = "bg";
						images.add(imageModel);
					}
					User user = App.getInstance().getUserService().getCurrentUser();
					// The license image is included only when the current user's role is 2 or 3.
					if (user.mRole == 2 && !TextUtils.isEmpty(image3Path)) {
						ImageModel imageModel = new ImageModel(image3Path);
						imageModel.mTag = "lincense";
						images.add(imageModel);
					} else if (user.mRole == 3 && !TextUtils.isEmpty(image3Path)) {
						ImageModel imageModel = new ImageModel(image3Path);
						imageModel.mTag = "lincense";
						images.add(imageModel);
					}
					// 统计已写出的字节数，用于上传进度
					MultipartEntity entity = new MultipartEntity() {
						@Override
						public void writeTo(OutputStream outstream) throws IOException {
							BufferedOutputStream os = new BufferedOutputStream(outstream) {
								@Override
								public synchronized void write(byte[] buffer, int offset, int length)
										throws IOException {
									// count and buf are BufferedOutputStream's own fields.
									// Progress is published when the internal buffer is already
									// full, before this write's bytes are added.
									if (count >= buf.length) {
										publishProgress("update_progress", String.valueOf(mUploadLength));
									}
									mUploadLength = mUploadLength + length;
									super.write(buffer, offset, length);
								}

								@Override
								public synchronized void write(int oneByte) throws IOException {
									super.write(oneByte);
									mUploadLength = mUploadLength + 1;
								}
							};
							super.writeTo(os);
							publishProgress("update_progress", String.valueOf(mUploadLength));
							os.flush();
							os.close();
						}
					};
					JSONArray md5s = new JSONArray();
					for (int i = 0; i < images.size(); i++) {
						ImageModel imageModel = images.get(i);
						// Only entries whose mImgId is "-1" are sent; others keep their existing
						// id. Part names use the list index, so they can skip numbers, e.g. file0
						// and file2.
						if ("-1".equals(imageModel.mImgId)) {
							md5s.put(imageModel.mImgMd5);
							File file = new File(imageModel.mImgUrl);
							entity.addPart("file" + i, new FileBody(file));
						}
					}

					String url = HanNongSite.generateRequestUrl(
							HanNongSite.UploadImage, new String[] {
									"userid", user.mUserID, "tokenid", user.mTokenID, "md5s",
									URLEncoder.encode(md5s.toString(), "utf-8") });
					HttpClient httpClient = HanNongSite.getInstance().getHttpClient();
					httpPost = new HttpPost(url);
					httpPost.setEntity(entity);
					HttpResponse httpResponse = httpClient.execute(httpPost);
					StringBuffer buf = new StringBuffer();
					br = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), Charset
							.forName("utf-8")));
					String data = null;
					while ((data = br.readLine()) != null) {
						buf.append(data);
					}
					String result = buf.toString();
					JSONObject jsonResult = new JSONObject(result);
					int ustatus = jsonResult.optInt("status");
					// Any status other than 1 yields null, which onPostExecute reports as an
					// upload failure.
					if (1 == ustatus) {
						JSONArray jArray = jsonResult.getJSONArray("data");
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject jsonImage = jArray.getJSONObject(i);
							// Each returned item fills the first image still marked "-1", so the
							// server's order must match md5s. Example: new fg, already-uploaded bg
							// and new license means data[0] goes to fg and data[1] to license.
							for (int j = 0; j < images.size(); j++) {
								ImageModel imageModel = images.get(j);
								if ("-1".equals(imageModel.mImgId)) {
									imageModel.mImgId = jsonImage.optString("id");
									imageModel.mImgUrl = jsonImage.optString("url");
									break;
								}
							}
						}
					} else {
						return null;
					}
					return images;
				}
				catch (Exception e) {
					Log.e("", e);
				}
				finally {
					if (br != null) {
						try {
							br.close();
						}
						catch (IOException e) {
						}
					}
					if (httpPost != null) {
						// Runs on success and on failure, releasing the connection.
						httpPost.abort();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(List<ImageModel> result) {
				try {
					// On success the progress stays visible while submitData runs; handelResult
					// hides it afterwards.
					if (result == null) {
						T.showShort(getActivity(), "上传失败");
						mProgressContainer.setVisibility(View.GONE);
					} else {
						submitData(result);
					}
				}
				catch (Exception e) {
					Log.e("", e);
					mProgressContainer.setVisibility(View.GONE);
				}
			}
		}.execute();

	}

	protected void handelResult(String result) {
		try {
			JSONObject json = new JSONObject(result.toString());
			int status = json.optInt("status");
			String msg = json.optString("msg");
			// Status 1 shows a confirmation dialog whose button pops the back stack. State_TimeOut
			// goes to jumpToLogin, -1 and -2 show the server's msg, and other codes are ignored.
			switch (status) {
				case 1: {
					T.showShort(getActivity(), "已提交，正在等待审核···");
					View view = getActivity().getLayoutInflater().inflate(R.layout.item_tip_correct, null);
					AlertDialog.Builder db = new AlertDialog.Builder(getActivity()).setView(view);
					final AlertDialog adg = db.show();
					View button = view.findViewById(R.id.btnEnter);

					button.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							adg.dismiss();
							getFragmentManager().popBackStack();
						}
					});
					break;
				}
				case Constants.State_TimeOut:
					jumpToLogin();
					break;
				case -1:
				case -2:
					T.showShort(getActivity(), msg);
					break;
				default:
					break;
			}
		}
		catch (Exception e) {
			Log.e("", e);
			// A reply that is not valid JSON, or a failure while building the dialog, ends here.
			T.showLong(getActivity(), R.string.server_error);
		}
		finally {
			// Hides the progress for every outcome, including exceptions.
			mProgressContainer.setVisibility(View.GONE);
		}
	}

	protected void submit() {}

	protected void scrollToView(View v) {
		mScrollView.scrollTo(0, v.getScrollY());
	}

	@Override
	protected void jumpToLogin() {}

	@Override
	protected void jumpToHome() {}

	protected void deleteImage() {
		// The default only closes the popup; subclasses add the clearing of the current image.
		if (mTakePhotoWin != null && mTakePhotoWin.isShowing()) {
			mTakePhotoWin.dismiss();
		}
	}

	protected void saveImageToModel(ImageView view, String path) {};

	/**
	 * Receives null when no image was chosen, or the uploaded models carrying server ids and urls.
	 */
	protected void submitData(List<ImageModel> images) {}
}
