// Stand-in for the afinal library's image loader (FinalBitmap): a small loader without caches. It
// shows the loading bitmap at once, reads the image on a background thread (an http(s) URL over
// HTTP, anything else as a local file path), decodes it and shows it on the main thread, or the
// fail bitmap when that does not work. A view that was given another image in the meantime keeps
// it.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;
import net.tsz.afinal.bitmap.display.SimpleDisplayer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalBitmap {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final BitmapDisplayConfig mDefaultConfig = new BitmapDisplayConfig();
	private final Map<View, String> mViewUrls = new WeakHashMap<View, String>();
	private SimpleDisplayer mDisplayer = new SimpleDisplayer();
	private int mThreadSize = 1;
	private ExecutorService mExecutor;

	public static FinalBitmap create(Context context) {
		return new FinalBitmap();
	}

	public void configBitmapLoadThreadSize(int size) {
		mThreadSize = size;
	}

	public void configLoadingImage(Bitmap bitmap) {
		mDefaultConfig.setLoadingBitmap(bitmap);
	}

	public void configLoadfailImage(Bitmap bitmap) {
		mDefaultConfig.setLoadfailBitmap(bitmap);
	}

	/** The stand-in keeps no disk cache. */
	public void configDiskCacheSize(int size) {
	}

	/** The stand-in keeps no memory cache. */
	public void configMemoryCacheSize(int size) {
	}

	public void configDisplayer(SimpleDisplayer displayer) {
		mDisplayer = displayer;
	}

	/** The configured fail bitmap goes with the given loading bitmap. */
	public void display(View view, String url, Bitmap loadingBitmap) {
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setLoadingBitmap(loadingBitmap);
		config.setLoadfailBitmap(mDefaultConfig.getLoadfailBitmap());
		display(view, url, config);
	}

	public void display(final View view, final String url, final BitmapDisplayConfig config) {
		mViewUrls.put(view, url);
		mDisplayer.loadCompletedisplay(view, config.getLoadingBitmap(), config);
		if (mExecutor == null) {
			mExecutor = Executors.newFixedThreadPool(mThreadSize);
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = load(url);
				final Bitmap shown = bitmap != null ? bitmap : config.getLoadfailBitmap();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(mViewUrls.get(view))) {
							mViewUrls.remove(view);
							mDisplayer.loadCompletedisplay(view, shown, config);
						}
					}
				});
			}
		});
	}

	/** The decoded image, or null when it cannot be read or decoded. */
	private static Bitmap load(String url) {
		if (!url.startsWith("http")) {
			return BitmapFactory.decodeFile(url);
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
