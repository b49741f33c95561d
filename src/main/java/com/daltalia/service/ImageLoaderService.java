/*
 * Shows images in views, either fetching a URL through one shared FinalBitmap loader or, when the
 * URL is empty, setting a local drawable at once. The constructor configures the loader and
 * decodes the two standard placeholders once, so load can reuse them by resource id. A view that
 * is an ImageView gets the bitmap as its image, and any other view gets it as its background, both
 * in the direct path and in the loader's displayer.
 */
package com.daltalia.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.daltalia.App;
import com.daltalia.R;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.bitmap.display.SimpleDisplayer;

public class ImageLoaderService extends BaseService {
    private BitmapDisplayConfig mDefaultPhotoConfig = new BitmapDisplayConfig();
    private BitmapDisplayConfig mEmptyPhotoConfig = new BitmapDisplayConfig();
    private FinalBitmap mFinalBitmap;
    private App mApp;
    private Bitmap mEmpty;
    private Bitmap mDefaultAvatar;

    public ImageLoaderService() {
        mApp = App.getInstance();
        mEmpty = BitmapFactory.decodeResource(mApp.getResources(), R.drawable.empty_photo);
        mDefaultAvatar = BitmapFactory.decodeResource(mApp.getResources(), R.drawable.default_avatar);


        mFinalBitmap = FinalBitmap.create(mApp.getContext());
        // Three loader threads fetch and decode images in parallel.
        mFinalBitmap.configBitmapLoadThreadSize(3);
        mFinalBitmap.configLoadingImage(mEmpty);
        mFinalBitmap.configLoadfailImage(mEmpty);
        // Disk cache is 1024 * 1024 * 512 = 536,870,912 bytes (512 MiB); the memory cache below is
        // 104,857,600 bytes (100 MiB).
        mFinalBitmap.configDiskCacheSize(1024 * 1024 * 512);
        mFinalBitmap.configMemoryCacheSize(1024 * 1024 * 100);
        // Replaces the default display step so that views other than ImageView get the loaded
        // bitmap as a background, matching the empty-URL branch of load.
        mFinalBitmap.configDisplayer(new SimpleDisplayer() {
            @Override
            public void loadCompletedisplay(View imageView, Bitmap bitmap, BitmapDisplayConfig config) {
                if (imageView instanceof ImageView) {
                    ((ImageView) imageView).setImageBitmap(bitmap);
                } else {
                    imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
                }
            }
        });


        mEmptyPhotoConfig.setLoadfailBitmap(mEmpty);
        mEmptyPhotoConfig.setLoadingBitmap(mEmpty);
        mDefaultPhotoConfig.setLoadfailBitmap(mDefaultAvatar);
        mDefaultPhotoConfig.setLoadingBitmap(mDefaultAvatar);
    }

    public void load(View view, String url) {
        load(view, url, R.drawable.empty_photo);
    }

    public void load(View view, String url, int res) {
        // A null or empty URL makes no request; the placeholder itself is the final image.
        if (TextUtils.isEmpty(url)) {
            Bitmap bitmap;
            if (res == R.drawable.default_avatar) {
                bitmap = mDefaultAvatar;
            } else if (res == R.drawable.empty_photo) {
                bitmap = mEmpty;
            } else {
                // Ids other than the two kept placeholders are decoded again on every call.
                bitmap = BitmapFactory.decodeResource(mApp.getResources(), res);
            }

            if (view instanceof ImageView) {
                ((ImageView) view).setImageBitmap(bitmap);
            } else {
                view.setBackgroundDrawable(new BitmapDrawable(bitmap));
            }
        } else {
            if (res == R.drawable.default_avatar) {
                mFinalBitmap.display(view, url, mDefaultPhotoConfig);
            } else if (res == R.drawable.empty_photo) {
                mFinalBitmap.display(view, url, mEmpty);
            } else {
                Bitmap bitmap = BitmapFactory.decodeResource(mApp.getResources(), res);
                // A fresh config makes the custom drawable both the loading and the failure image
                // for this request only.
                BitmapDisplayConfig cfg = new BitmapDisplayConfig();
                cfg.setLoadfailBitmap(bitmap);
                cfg.setLoadingBitmap(bitmap);

                mFinalBitmap.display(view, url, cfg);
            }
        }
    }
}
