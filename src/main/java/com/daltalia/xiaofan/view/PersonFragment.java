/*
 * A profile screen fragment that shows the logged-in user's nickname, avatar, order and message
 * counts, and opens the settings, security, message and collection screens. Tapping the avatar
 * opens a slide-up window offering the camera or the gallery. The chosen image goes through a
 * system crop activity, is copied or shrunk into the external cache, and is handed to the upload
 * service. When that service fires an "Up_Load_Image" property change, the returned URL is sent to
 * the server as the new avatar. mLastSavePhotoPath and mCurrentImageView carry state between these
 * separate activity results and callbacks.
 */
package com.daltalia.xiaofan.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daltalia.App;
import com.daltalia.log.Log;
import com.daltalia.model.ImageModel;
import com.daltalia.model.User;
import com.daltalia.service.Constants;
import com.daltalia.service.HanNongSite;
import com.daltalia.service.UpLoadImageService;
import com.daltalia.util.T;
import com.daltalia.util.Util;
import com.daltalia.view.custom.SlidePopWin;
import com.daltalia.xiaofan.R;
import com.daltalia.xiaofan.view.person.MsgFragment;
import com.daltalia.xiaofan.view.person.SafeFragment;
import com.daltalia.xiaofan.view.person.SettingFragment;
import com.daltalia.xiaofan.view.receive.ReceiveFragment;

import java.beans.PropertyChangeEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonFragment extends BaseStoreFragment {

	// Request codes for the photo picking / cropping flow
	private static final int PHOTO_REQUEST_CAIJIAN = 1;
	/**
	 * Camera results lead to crop(), which returns under the value 1 code. Gallery results lead to
	 * startPhotoZoom(), which returns under PHOTO_REQUEST_CUT.
	 */
	private static final int PHOTO_REQUEST_GALLERY = 2;
	private static final int PHOTO_REQUEST_CUT = 3;
	private static final int PHOTO_REQUEST_CAMERA = 4;

	/**
	 * Made visible when an upload starts, and hidden again when the count request or the avatar
	 * update finishes.
	 */
	private View mProgressContainer;
	private TextView mTxtBind;
	private TextView mTxtNickName;
	private TextView mMsgNum;
	private TextView mOrderNum;
	private ImageView mImgAvatar;
	/**
	 * Shown whenever the server's "isread" value is anything other than "1".
	 */
	private ImageView mRedSpot;

    private SlidePopWin mTakePhotoWin;
    /**
     * The camera writes its full image here, in the external storage root, and the file is read
     * back in the camera and crop result branches.
     */
    private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
    private File tempFile;

    /**
     * The image view the current pick targets. It is set on an avatar tap and cleared after a
     * successful avatar update, so upload events and crop results are ignored while it is null.
     */
    private ImageView mCurrentImageView;
    /**
     * Path of the newest local image file. startPhotoZoom, saveImage and createThumb each assign
     * it, and the upload and setAvatar read it.
     */
    private String mLastSavePhotoPath;

    @Override
	protected int getLayoutID() {
		return R.layout.fragment_person;
	}

	@Override
	protected void init() {
		super.init();
		mProgressContainer = findViewById(R.id.progressContainer);
		mTxtBind = (TextView) findViewById(R.id.txtBind);
		mTxtNickName = (TextView) findViewById(R.id.txtNickName);
		mImgAvatar = (ImageView) findViewById(R.id.imgAvatar);
		mOrderNum = (TextView) findViewById(R.id.orderNum);
		mMsgNum = (TextView) findViewById(R.id.msgNum);
		mRedSpot = (ImageView)findViewById(R.id.redspot);

		// Every listed view routes its clicks to onClick below.
		int[] ids = new int[] { R.id.setting, R.id.msgContainer,
				R.id.collectContainer, R.id.safeContainer, R.id.imgAvatar };
		for (int i = 0; i < ids.length; i++) {
			View view = findViewById(ids[i]);
			view.setOnClickListener(this);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Each time the fragment becomes visible again, the nickname and counts are refreshed.
		if (!hidden) {
			User user = App.getInstance().getUserService()
					.getCurrentUser();
			mTxtNickName.setText(user.mNickName);
			asyncGetNum();
		}
	}

	@Override
	protected void registerListener() {
		super.registerListener();
		// Logged in, the fragment subscribes to the upload service so that propertyChange receives
		// upload results. Logged out, the avatar click listener set in init is removed, which
		// blocks the photo flow.
		if (App.getInstance().getUserService().isLogin()) {
			asyncGetNum();
			mTxtBind.setText(getString(R.string.bind));
			mImgAvatar.setOnClickListener(this);

			User user = App.getInstance().getUserService()
					.getCurrentUser();
			mTxtNickName.setText(user.mNickName);
			App.getInstance()
					.getImageLoaderService()
					.load(mImgAvatar, user.mAvatar,
                    R.drawable.default_avatar);
			App.getInstance()
					.getService("UpLoadImage_Service",UpLoadImageService.class).addPropertyChangeListener(this);

		} else {
			mTxtBind.setText(getString(R.string.unbind));
			mImgAvatar.setOnClickListener(null);
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		
		switch (view.getId()) {
        // btnTop and btnBottom belong to the SlidePopWin, which takes this fragment as its
        // listener. The window is dismissed and dropped before the camera or gallery activity
        // starts.
        case R.id.btnTop: {
            if (mTakePhotoWin != null) {
                mTakePhotoWin.dismiss();
                mTakePhotoWin = null;
            }
            takePhoto();
            break;
        }
        case R.id.btnBottom: {
            if (mTakePhotoWin != null) {
                mTakePhotoWin.dismiss();
                mTakePhotoWin = null;
            }
            pickPhoto();
            break;
        }
		case R.id.setting: {
			jumpTo(new SettingFragment());
			break;
		}
        case R.id.imgAvatar: {
            // This records the target before the window opens, so the later results and the upload
            // event know the avatar is being replaced.
            mCurrentImageView = mImgAvatar;

            mTakePhotoWin = new SlidePopWin(getActivity(), this);
            mTakePhotoWin.showAtLocation((View) getActivity().findViewById(R.id.container),
                    Gravity.BOTTOM, 0, 0);
            // The top button leads to takePhoto() and the bottom button to pickPhoto().
            mTakePhotoWin.setTop(View.VISIBLE, "拍照");
            mTakePhotoWin.setBottom(View.VISIBLE, "从相册选择");
            break;
        }
		case R.id.safeContainer: {
			jumpTo(new SafeFragment());
			break;
		}
		case R.id.msgContainer: {
			jumpTo(new MsgFragment());
			break;
		}
		case R.id.collectContainer: {
			jumpTo(new ReceiveFragment());
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
        super.propertyChange(event);
		if ("Up_Load_Image".equalsIgnoreCase(event.getPropertyName())) {
			ImageModel imageModel = (ImageModel) event.getNewValue();
            // The new value is cast to ImageModel, and its URL reaches setAvatar only while the
            // avatar is the target.
            if (mCurrentImageView == mImgAvatar) {
                setAvatar(imageModel.mImgUrl);
            }
        }
	}

	/**
	 * Requests the order and message counts on a background thread with userid and tokenid. Any
	 * failure is logged and yields "", which then fails JSON parsing in onPostExecute and is only
	 * logged. The progress view is hidden in every case.
	 */
	private void asyncGetNum() {
		new AsyncTask<Void, Void, String>() {
			protected String doInBackground(Void... params) {
				String resultStr = "";
				try {
					String url = HanNongSite.GetOrNum;
					User user = App.getInstance().getUserService()
							.getCurrentUser();
					url = HanNongSite.generateRequestUrl(url, new String[] {
							"userid", user.mUserID,"tokenid", user.mTokenID, });
					resultStr = HanNongSite.getInstance().httpRequest(url);
				} catch (Exception e) {
					Log.e("", e);
				}
				return resultStr;
			}

			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int status = json.optInt("status");
					switch (status) {
					case 1: {
						// Status 1 without a data object hides the red spot and leaves the counts
						// unchanged.
						final JSONObject data = json.optJSONObject("data");
                        if (data == null) {
                            mRedSpot.setVisibility(View.GONE);
                        }
						if (data != null) {
							mRootView.post(new Runnable() {
								@Override
								public void run() {
									mOrderNum.setText(data
											.optString("ordernum", ""));
									mMsgNum.setText(data.optString("msgnum", ""));
                                    // optString returns "" when "isread" is absent, so a missing
                                    // flag shows the spot.
                                    mRedSpot.setVisibility(data.optString("isread").equals("1") ? View.GONE : View.VISIBLE);
								}
							});
						}
						break;
					}
					case Constants.State_TimeOut: {
						T.showShort(getActivity(),json.optString("msg"));
						// Only a timeout that arrives while App.IsOpenLogin is false clears the
						// back stack and opens the login screen. Setting the flag keeps any
						// further timeouts from opening it again.
						if(!App.IsOpenLogin){
							backStackBottom();
				            jumpTo(new LoginFragment());
				            App.IsOpenLogin=true;
						}
						break;
					}
					default: {
						break;
					}
					}
				} catch (Exception e) {
					Log.e("", e);
				}finally{
					mProgressContainer.setVisibility(View.GONE);
				}
			}
		}.execute();
	}
	@Override
	protected void handleBack() {
		jumpToHome();
	}

    /**
     * The camera is told to write into tempFile only when storage is mounted. Without storage the
     * intent has no output extra, and the camera result branch shows a toast instead of cropping.
     */
    private void takePhoto() {
        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (hasSdcard()) {

            tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
            // 从文件中创建uri
            Uri uri = Uri.fromFile(tempFile);
            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        startActivityForResult(intentFromCapture,
                PHOTO_REQUEST_CAMERA);
    }

    private boolean hasSdcard() {
        // True only when the state string equals MEDIA_MOUNTED; any other state counts as no card.
        if (android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    private void pickPhoto() {

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The popup is dismissed first, in case it is still open when a result arrives.
        if(mTakePhotoWin != null) {
            mTakePhotoWin.dismiss();
            mTakePhotoWin = null;
        }

        switch (requestCode) {
            case PHOTO_REQUEST_CAIJIAN:

                if (resultCode == Activity.RESULT_OK && mCurrentImageView != null) {

                    // The path starts as tempFile. saveImage replaces it with a cache copy only
                    // when the result intent carries a Uri. createThumb then scales that image
                    // toward 375x150 and returns null when decoding fails, and in that case
                    // nothing is uploaded.
                    mLastSavePhotoPath = tempFile.getAbsolutePath();
                    saveImage(data);
                    mLastSavePhotoPath = createThumb(mLastSavePhotoPath, 375, 150);
                    if (mLastSavePhotoPath == null) {
                        break;
                    }

                    App.getInstance()
                            .getService("UpLoadImage_Service",UpLoadImageService.class).asyncUpLoadImage(mLastSavePhotoPath);

                    mProgressContainer.setVisibility(View.VISIBLE);
                }
                break;

            case PHOTO_REQUEST_GALLERY:

                if (data != null && data.getData() != null) {

                    startPhotoZoom(data.getData());
                }
                break;

            case PHOTO_REQUEST_CUT:

                // saveImage replaces mLastSavePhotoPath only when the intent has a Uri. Otherwise
                // the output path chosen in startPhotoZoom stays, and the exists() check confirms
                // that the crop activity wrote it.
                if (data != null) {

                    saveImage(data);

                    if (resultCode == Activity.RESULT_OK && mCurrentImageView != null && !TextUtils.isEmpty(mLastSavePhotoPath) && new File(mLastSavePhotoPath).exists()) {

                        App.getInstance()
                                .getService("UpLoadImage_Service",UpLoadImageService.class).asyncUpLoadImage(mLastSavePhotoPath);

                        mProgressContainer.setVisibility(View.VISIBLE);
                    }
                }

                break;

            case PHOTO_REQUEST_CAMERA: {

                // A cancelled capture ends the flow with no crop.
                if (resultCode != Activity.RESULT_OK) {
                    break;
                }
                if (hasSdcard()) {
                    crop(Uri.fromFile(tempFile));
                } else {
                    Toast.makeText(getActivity(), "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
                }

                break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Crops the camera image with the result returned as intent data and no output file, delivered
     * under the value 1 request code.
     */
    private void crop(Uri uri) {

        Intent intent = new Intent("com.android.camera.action.CROP");

        intent.setDataAndType(uri, "image/*");

        intent.putExtra("crop", "true");

        intent.putExtra("aspectX", 2.5);
        intent.putExtra("aspectY", 1);
        // 设置裁剪图片的宽高
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);

        intent.putExtra("return-data", true);

        startActivityForResult(intent, PHOTO_REQUEST_CAIJIAN);
    }

    /**
     * Creates the cache folder and picks a fresh UUID .png path before launching. The crop
     * activity writes there through EXTRA_OUTPUT, and the PHOTO_REQUEST_CUT branch checks the same
     * path.
     */
    public void startPhotoZoom(Uri uri) {

        String path = getActivity().getExternalCacheDir().getAbsoluteFile() + File.separator + "DALTALIA/image/";

        File file = new File(path);

        if(!file.exists()){

            file.mkdirs();
        }

        mLastSavePhotoPath = path + UUID.randomUUID().toString() + ".png";

        Uri outUri = Uri.fromFile(new File(mLastSavePhotoPath));

        Intent intent = new Intent("com.android.camera.action.CROP");

        intent.setDataAndType(uri, "image/*");

        intent.putExtra("crop", "true");

        intent.putExtra("aspectX", 2.5);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 370);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);

        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * Copies the content behind the result intent's Uri into a new UUID-named .png in the cache
     * folder, and does nothing when the intent or its Uri is null. The path is reassigned before
     * the copy, so after an IOException it may name a file that was never written.
     */
    public void saveImage(Intent data) {
        if (data != null && data.getData() != null) {

            InputStream input = null;

            try {

                Uri uri = data.getData();

                input = getActivity().getContentResolver().openInputStream(uri);

                String path = getActivity().getExternalCacheDir().getAbsoluteFile() + File.separator + "DALTALIA/image/";

                File file = new File(path);

                if(!file.exists()){

                    file.mkdirs();
                }

                mLastSavePhotoPath = path + UUID.randomUUID().toString() + ".png";

                Util.copyFile(input, new FileOutputStream(new File(mLastSavePhotoPath)), true, true);

            } catch (IOException e){

                Log.e("", e);

            } finally {

                if(input != null){
                    try {
                        input.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Decodes twice: first only the bounds, then the pixels. Each axis ratio is rounded, and
     * subsampling uses the larger ratio only when both exceed 1. For 1500x600 both ratios are 4,
     * so inSampleSize is 4. For 700x200 the ratios are 2 and 1, so the image decodes at full size.
     */
    private String createThumb(String imgPath, int previewWidth, int previewHeight){

        String path = getActivity().getExternalCacheDir().getAbsoluteFile() + File.separator + "DALTALIA/image/";

        new File(path).mkdirs();
        String thumbImgPath = path + UUID.randomUUID().toString() + ".png";

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imgPath, options);

        int scaleW = Math.round((float)options.outWidth / previewWidth);
        int scaleH = Math.round((float)options.outHeight / previewHeight);

        if(scaleW > 1 && scaleH > 1){
            options.inSampleSize = scaleH > scaleW ? scaleH : scaleW;
        }

        options.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeFile(imgPath, options);
        if (bitmap == null) {
            return null;
        }

        OutputStream output = null;
        try {
            // A FileNotFoundException is only printed, and the thumbnail path is still returned
            // even though no file was written.
            output = new BufferedOutputStream(new FileOutputStream(new File(thumbImgPath)));
            // PNG is lossless, so the quality value 100 does not affect the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if(bitmap != null){
                    bitmap.recycle();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return thumbImgPath;
    }

	/**
	 * Sends the uploaded image URL with userid and tokenid to the avatar endpoint. On status 1 it
	 * shows the local file in the target view and stores that local path, not the URL, in the
	 * "user_info" preferences and on the current user. Other statuses only hide the progress view.
	 * An empty response fails JSON parsing and shows the server error toast.
	 */
	public void setAvatar(final String path) {
		new AsyncTask<Void, Void, String>() {
			protected String doInBackground(Void... params) {
				String resultStr = "";
				try {
					String url = HanNongSite.AlterAvator;
					User user = App.getInstance().getUserService()
							.getCurrentUser();
					url = HanNongSite.generateRequestUrl(url, new String[] {
							"url", path, "userid", user.mUserID, "tokenid",
							user.mTokenID });
					resultStr = HanNongSite.getInstance().httpRequest(url);
				} catch (Exception e) {
					Log.e("", e);
				}
				return resultStr;
			}

			protected void onPostExecute(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int status = json.optInt("status");
					switch (status) {
					case 1: {
						App.getInstance()
								.getImageLoaderService()
								.load(mCurrentImageView,
										mLastSavePhotoPath,
										R.drawable.default_avatar);
						T.showShort(getActivity(),"修改头像成功");
						SharedPreferences preferences = App
								.getInstance()
								.getContext()
								.getSharedPreferences("user_info",
										Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = preferences.edit();
						editor.putString("avatar", mLastSavePhotoPath);
						editor.commit();
						User user = App.getInstance().getUserService()
								.getCurrentUser();
						user.mAvatar = mLastSavePhotoPath;
						App.getInstance().getUserService().setUser(user);

                        // Clearing the target makes any later upload events skip setAvatar until
                        // the avatar is tapped again.
                        mCurrentImageView = null;
						break;
					}
					}
				} catch (JSONException e) {
					Log.e("", e);
					T.showLong(getActivity(),R.string.server_error);
				}finally{
					mProgressContainer.setVisibility(View.GONE);
				}
			}
		}.execute();
	}
}
