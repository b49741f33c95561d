/*
 * Shows toasts through one shared static Toast, so each new message cancels the previous one
 * instead of queuing behind it. The showShort and showLong variants skip empty text and place the
 * toast at the bottom, raised by a tenth of the screen height.
 */
package com.daltalia.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.Toast;

public final class T {
	
	/**
	 * Last toast shown; kept so the next show or cancel can dismiss it.
	 */
	private static Toast mToast;
	
	public static void cancel(){
		if (mToast!=null) {
			mToast.cancel();
		}
	}
	
	public static void show(Context context, int resId, int duration, int gravity) {
		cancel();
		if (context!=null) {
			mToast = Toast.makeText(context, resId, duration);
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			// The vertical offset is a tenth of the display height, e.g. 192 px on a screen 1920
			// px tall.
			mToast.setGravity(gravity, 0, dm.heightPixels/10);
			mToast.show();
		}
	}
	
	public static void show(Context context, String string, int duration, int gravity) {
		cancel();
		if (context!=null) {
			mToast = Toast.makeText(context, string, duration);
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			mToast.setGravity(gravity, 0, dm.heightPixels/10);
			mToast.show();
		}
	}
	
	public static void showShort(Context context, int resId) {
		// Unlike show, this first reads the string through context, so context must be non-null
		// here.
		if (!TextUtils.isEmpty(context.getString(resId))) {
			show(context, resId, Toast.LENGTH_SHORT, Gravity.BOTTOM);
		}
	}

	public static void showShort(Context context, String info) {
		if (!TextUtils.isEmpty(info)) {
			show(context, info, Toast.LENGTH_SHORT, Gravity.BOTTOM);
		}
	}

	public static void showLong(Context context, int resId) {
        if (!TextUtils.isEmpty(context.getString(resId))) {
            show(context, resId, Toast.LENGTH_LONG, Gravity.BOTTOM);
        }
    }

	public static void showLong(Context context, String info) {
		if (!TextUtils.isEmpty(info)) {
			show(context, info, Toast.LENGTH_LONG, Gravity.BOTTOM);
		}
	}
}
