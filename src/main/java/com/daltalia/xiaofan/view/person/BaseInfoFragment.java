/*
 * Shows the current user's account details and the store's name, address, payment account and
 * image, and lets the user replace the store image from the camera or the gallery. Store data
 * arrives asynchronously: loadUser asks the store service for it, and a later "Pro_BaseInfo"
 * property change reads the cached StoreModel and fills the views. Replacing the image chains
 * activity results (capture or pick, then crop) and ends in an upload. The upload and store
 * services then report back through further property changes, which set the store's image URL and
 * reload the store info. mLastSavePhotoPath and tempFile carry file paths between these steps, and
 * the listeners added in registerListener are removed in onDestroyView.
 */
package com.daltalia.xiaofan.view.person;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daltalia.App;
import com.daltalia.log.Log;
import com.daltalia.model.ImageModel;
import com.daltalia.model.StoreModel;
import com.daltalia.model.User;
import com.daltalia.service.DataCacheService;
import com.daltalia.service.StoreService;
import com.daltalia.service.UpLoadImageService;
import com.daltalia.util.Util;
import com.daltalia.view.custom.SlidePopWin;
import com.daltalia.xiaofan.R;
import com.daltalia.xiaofan.view.BaseStoreFragment;

import java.beans.PropertyChangeEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BaseInfoFragment extends BaseStoreFragment {
    public static final String TAG = "BaseInfoFragment";
    private TextView mTxtUserName;
    private TextView mTxtName;
    private TextView mTxtPhone;
    private TextView mTxtStoreName;
    private TextView mTxtStoreAddress;
    private TextView mTxtBankNum;
    private TextView mBtnEdit;

    /**
     * Set only when the store image row is tapped. Results 1 and 3 start no upload while it is
     * null.
     */
    private ImageView mCurrentImageView;

    private ImageView imgstore;

    /**
     * Camera output file on external storage. It is created only by takePhoto when storage is
     * mounted, and read again when the capture and crop results return.
     */
    private File tempFile;
    private static final String PHOTO_FILE_NAME = "temp_photo.jpg";

    private SlidePopWin mTakePhotoWin;

    /**
     * Path of the latest local image copy. startPhotoZoom, saveImage and createThumb all overwrite
     * it, so its value depends on which step ran last.
     */
    private String mLastSavePhotoPath;

    private View mProgressContainer;

    private LinearLayout layoutstroeimg;

    private StoreModel mStoreModel;

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_base_info;
    }

    @Override
    protected void init() {
        super.init();
        mProgressContainer = findViewById(R.id.progressContainer);
        mProgressContainer.setVisibility(View.GONE);
        mTxtUserName = (TextView) findViewById(R.id.txtUserName);
        mTxtName = (TextView) findViewById(R.id.txtName);
        mTxtPhone = (TextView) findViewById(R.id.txtPhone);
        mTxtBankNum = (TextView) findViewById(R.id.txtBankNum);
        mTxtStoreName = (TextView) findViewById(R.id.txtStoreName);
        mTxtStoreAddress = (TextView) findViewById(R.id.txtStoreAddress);
        layoutstroeimg = (LinearLayout) findViewById(R.id.layoutstroeimg);
        imgstore = (ImageView) findViewById(R.id.imgstore);
        mBtnEdit = (TextView) findViewById(R.id.btnEdit);
        mBtnEdit.setOnClickListener(this);
        layoutstroeimg.setOnClickListener(this);
        loadUser();
    }

    /**
     * Paired with the removals in onDestroyView, so the services stop calling this fragment once
     * its view is gone.
     */
    @Override
    protected void registerListener() {
        super.registerListener();
        App.getInstance().getService("Store_Service", StoreService.class).addPropertyChangeListener(this);
        App.getInstance().getService("UpLoadImage_Service", UpLoadImageService.class).addPropertyChangeListener(this);
    }

    @Override
    public void onDestroyView() {
        App.getInstance().getService("Store_Service", StoreService.class).removePropertyChangeListener(this);
        App.getInstance().getService("UpLoadImage_Service", UpLoadImageService.class).removePropertyChangeListener(this);
        super.onDestroyView();
    }

    /**
     * Three events form the image chain: an upload finishes, the store image URL is updated, the
     * store image is confirmed, the store info is reloaded, and "Pro_BaseInfo" then refreshes the
     * screen.
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        super.propertyChange(event);
        if ("Pro_BaseInfo".equalsIgnoreCase(event.getPropertyName())) {
            // The model is read from the data cache under "BaseInfo" and is not taken from the
            // event value.
            mStoreModel = (StoreModel)App.getInstance().getService(
                    "DataCache_Service", DataCacheService.class
            ).get("BaseInfo");
            loadStore(mStoreModel);

            if (mStoreModel != null) {
                // A store without an image URL shows the placeholder instead of keeping the
                // previous image.
                if (TextUtils.isEmpty(mStoreModel.mStoreUrl))
                    imgstore.setImageResource(R.drawable.empty_photo);
                else
                    App.getInstance().getImageLoaderService().load(imgstore, mStoreModel.mStoreUrl);
            }

            // Hides the overlay shown when an upload started. This also runs when the cache held
            // no model.
            mProgressContainer.setVisibility(View.GONE);
        } else if ("Up_Load_Image".equalsIgnoreCase(event.getPropertyName())) {

            ImageModel model = (ImageModel) event.getNewValue();
            // Only an upload that returned an image id leads to the store's image URL being
            // updated.
            if (model.mImgId != null)
                App.getInstance().getService("UpLoadImage_Service", UpLoadImageService.class)
                        .asyncUpdateStoreImgurl(model.mImgId);

        } else if ("SetStoreImageOK".equalsIgnoreCase(event.getPropertyName())) {
            App.getInstance().getService("Store_Service", StoreService.class).asycGetNowStoreInfo();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-reads only the nickname when the fragment becomes visible again, so a changed name
        // shows without a full reload.
        if (!hidden) {
            User user = App.getInstance().getUserService().getCurrentUser();
            mTxtName.setText(user.mNickName);
        }
    }

    /**
     * Fills the account fields at once from the current user. It then requests store info, whose
     * answer arrives later as "Pro_BaseInfo".
     */
    public void loadUser() {
        User user = App.getInstance().getUserService().getCurrentUser();
        mTxtUserName.setText(user.mUserName);
        mTxtName.setText(user.mNickName);
        mTxtPhone.setText(user.mPhone);
        App.getInstance().getService("Store_Service", StoreService.class).asycGetNowStoreInfo();
    }

    private void loadStore(StoreModel model) {
        // Receives whatever the cache held, so a null model leaves the store fields unchanged.
        if (model == null)
            return;
        mTxtStoreName.setText(model.mStoreName);
        mTxtStoreAddress.setText(model.mStoreAddress);
        mTxtBankNum.setText(model.mPayUsers);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // btnTop and btnBottom start the camera or the gallery. Each first closes and clears
            // the popup so it is not left showing over the launched screen.
            case R.id.btnTop:
                if (null != mTakePhotoWin) {
                    mTakePhotoWin.dismiss();
                    mTakePhotoWin = null;
                }
                takePhoto();
                break;
            case R.id.btnBottom:
                if (null != mTakePhotoWin) {
                    mTakePhotoWin.dismiss();
                    mTakePhotoWin = null;
                }
                pickPhoto();
                break;
            case R.id.btnEdit:
                jumpTo(new EditBaseInfoFragment());
                break;
            case R.id.layoutstroeimg:
                // Marks the store image as the target, which the result handlers require before
                // uploading. The popup is given this fragment and labelled for camera (top) and
                // album (bottom).
                mCurrentImageView = imgstore;
                mTakePhotoWin = new SlidePopWin(getActivity(), this);
                mTakePhotoWin.showAtLocation((View) getActivity().findViewById(R.id.container), Gravity.BOTTOM, 0, 0);
                mTakePhotoWin.setTop(View.VISIBLE, "拍照");
                mTakePhotoWin.setBottom(View.VISIBLE, "从相册选择");

                break;
        }
    }

    /**
     * Request code 4. When storage is mounted, the camera is told to write its photo to tempFile;
     * otherwise no output file is given.
     */
    private void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断存储卡是否可以用，可用进行存储
        if (hasSdcard()) {
            tempFile = new File(Environment.getExternalStorageDirectory(),
                    PHOTO_FILE_NAME);
            Uri uri = Uri.fromFile(tempFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        startActivityForResult(intent, 4);
    }

    private boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        // Only the MEDIA_MOUNTED state counts as usable, so read-only or removed storage returns
        // false.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Request code 2. Any app that provides images can answer the GET_CONTENT request.
     */
    private void pickPhoto() {
        Intent intent = new Intent();
        intent.setType("image/*");// 开启Pictures画面Type设定为image
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 2);
    }

    /**
     * Request codes form two paths: camera 4 then crop 1, and gallery 2 then square crop 3. Both
     * end by uploading the file at mLastSavePhotoPath. The popup is closed first in case it is
     * still showing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null != mTakePhotoWin) {
            mTakePhotoWin.dismiss();
            mTakePhotoWin = null;
        }
        switch (requestCode) {
            case 2:
                // The result code is not checked here. A cancelled pick carries no data, so the
                // chain simply stops.
                if (data != null && data.getData() != null)
                    startPhotoZoom(data.getData());
                break;
            case 3:
                if (data != null) {
                    saveImage(data);
                    // Uploads only when saveImage or the crop left a real file at
                    // mLastSavePhotoPath, and then shows the overlay until "Pro_BaseInfo" hides
                    // it.
                    if (Activity.RESULT_OK == resultCode && null != mCurrentImageView && !TextUtils.isEmpty(mLastSavePhotoPath) && new File(mLastSavePhotoPath).exists()) {
                        App.getInstance()
                                .getService(
                                        "UpLoadImage_Service",
                                        UpLoadImageService.class)
                                .asyncUpLoadImage(mLastSavePhotoPath);
                        mProgressContainer.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case 4:
                if (Activity.RESULT_OK != resultCode) {
                    break;
                }
                // Storage is checked again because tempFile was only created when storage was
                // mounted at capture time.
                if (hasSdcard()) {
                    crop(Uri.fromFile(tempFile));
                } else {
                    Toast.makeText(getActivity(), "未找到存储卡，无法存储照片！",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case 1:// 拍照裁剪返回
                if (Activity.RESULT_OK == resultCode && null != mCurrentImageView) {
                    // Starts from the camera file. saveImage replaces the path only if the crop
                    // returned a content URI.
                    mLastSavePhotoPath = tempFile.getAbsolutePath();
                    saveImage(data);
                    // Shrinks whichever file is current to roughly 375 by 150. A null result means
                    // the image could not be decoded, and nothing is uploaded.
                    mLastSavePhotoPath = createThumb(mLastSavePhotoPath, 375, 150);
                    if (mLastSavePhotoPath == null) {
                        break;
                    }
                    App.getInstance().getService("UpLoadImage_Service", UpLoadImageService.class)
                            .asyncUpLoadImage(mLastSavePhotoPath);
                    mProgressContainer.setVisibility(View.VISIBLE);
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 按固定长宽比压缩图片文件
     */
    private String createThumb(String imgPath, int width, int height) {

        // Decodes the image twice: once for its bounds only, to choose a sampling factor, and once
        // for real at reduced size, which is then written as a new PNG in the cache directory.
        String thumbImgPath = null;


        String dirPath = getActivity().getExternalCacheDir().getAbsoluteFile() + File.separator + "DALTALIA/image/";

        File dir = new File(dirPath);
        if (!dir.exists())
            dir.mkdirs();

        // A random UUID name gives each thumbnail its own file.
        thumbImgPath = dirPath + UUID.randomUUID().toString() + ".png";
        OutputStream out = null;
        Bitmap originImg = null;
        //记录缩放倍数
        int scale = 1;
        // 判断原始图片大小
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 只加载边框大小就是图片内部数据，这么做可以取得图片的边框，然后做必要的处理
        options.inJustDecodeBounds = true;
        // 加载图片边框信息
        BitmapFactory.decodeFile(imgPath, options);


        // Example: a 1500x600 photo gives ratios of 4 and 4, so the photo is decoded with
        // inSampleSize 4. A 750x100 photo rounds its height ratio to 1, so the scale stays 1 and
        // the photo is decoded at full size, because both ratios must round above 1.
        float wRatio = (float) options.outWidth / (float) width;
        float hRatio = (float) options.outHeight / (float) height;
        //按比例进行缩放
        if (Math.round(wRatio) > 1 && Math.round(hRatio) > 1)
            scale = Math.round(wRatio > hRatio ? wRatio : hRatio);

        // 限制缩放大小
        if (scale > 1) {
            options.inSampleSize = scale;
        }
        //再次读取图片
        options.inJustDecodeBounds = false;
        // 得到的bitmap是原始图片按比例缩小 (不是得到图片的所有数据)
        originImg = BitmapFactory.decodeFile(imgPath, options);
        // Input that cannot be decoded returns null before any file is written.
        if (originImg == null) {
            return null;
        }
        try {
            out = new BufferedOutputStream(
                    new FileOutputStream(new File(thumbImgPath)));
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            originImg.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (originImg != null) {
                    originImg.recycle();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return thumbImgPath;
    }

    /**
     * 剪裁图片
     *
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
        // Request code 3. The square 150x150 crop is asked both to return its data and to write to
        // a new UUID file, whose path is kept in mLastSavePhotoPath for case 3.
        String dirPath = getActivity().getExternalCacheDir().getAbsoluteFile() + File.separator + "DALTALIA/image/";

        File dir = new File(dirPath);
        if (!dir.exists())
            dir.mkdirs();

        mLastSavePhotoPath = dirPath + UUID.randomUUID().toString() + ".png";
        Uri imageUri = Uri.fromFile(new File(mLastSavePhotoPath));
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, 3);
    }

    /**
     * Copies the image behind the content URI in data into a new cache file and points
     * mLastSavePhotoPath at it. Without a URI, the path is left as it was.
     */
    public void saveImage(Intent data) {
        if (data != null && data.getData() != null) {
            Uri uri = data.getData();
            InputStream is = null;
            try {
                is = getActivity().getContentResolver().openInputStream(uri);

                String dirPath = getActivity().getExternalCacheDir().getAbsoluteFile() + File.separator + "DALTALIA/image/";

                File dir = new File(dirPath);
                if (!dir.exists())
                    dir.mkdirs();

                mLastSavePhotoPath = dirPath + UUID.randomUUID().toString() + ".png";
                FileOutputStream fos = new FileOutputStream(new File(mLastSavePhotoPath));
                Util.copyFile(is, fos, true, true);
            } catch (IOException e) {
                Log.e("", e);
            } finally {
                try {
                    if (is != null)
                        is.close();
                } catch (IOException e) {
                }


            }
        }
    }

    /**
     * 剪裁图片
     *
     * @param uri
     */
    private void crop(Uri uri) {
        // 裁剪图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        // Request code 1. Unlike startPhotoZoom, no output file is set here, so case 1 keeps the
        // tempFile path when the result carries no URI.
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // 裁剪框的比例
        intent.putExtra("aspectX", 2.5);
        intent.putExtra("aspectY", 1);
        // 裁剪后输出图片的尺寸大小
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);

        intent.putExtra("return-data", true);
        // 开启一个带有返回值的Activity
        startActivityForResult(intent, 1);
    }
}
