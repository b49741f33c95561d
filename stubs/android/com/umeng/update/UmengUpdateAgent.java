// Stand-in for the Umeng update SDK: there is no update service here, so a check always answers
// "no update".
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	private static UmengUpdateListener sListener;

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	/** Answers onUpdateReturned(1, null) (no update) on the main thread. */
	public static void forceUpdate(Context context) {
		final UmengUpdateListener listener = sListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onUpdateReturned(1, null);
			}
		});
	}
}
