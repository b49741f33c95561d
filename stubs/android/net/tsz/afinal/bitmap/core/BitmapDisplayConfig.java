// Stand-in for the afinal library's image loader: the bitmaps shown while an image loads and when
// it fails.
package net.tsz.afinal.bitmap.core;

import android.graphics.Bitmap;

public class BitmapDisplayConfig {

	private Bitmap mLoadingBitmap;
	private Bitmap mLoadfailBitmap;

	public Bitmap getLoadingBitmap() {
		return mLoadingBitmap;
	}

	public void setLoadingBitmap(Bitmap bitmap) {
		mLoadingBitmap = bitmap;
	}

	public Bitmap getLoadfailBitmap() {
		return mLoadfailBitmap;
	}

	public void setLoadfailBitmap(Bitmap bitmap) {
		mLoadfailBitmap = bitmap;
	}
}
