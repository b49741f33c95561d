package com.daltalia.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class AppUtil {

	/**
	 * versionName from the package info, or "" when it cannot be read.
	 */
	public static String GetVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * The device id, or defaultImei when there is none or it may not be read.
	 */
	public static String getImei(Context context, String defaultImei) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			if (imei != null) {
				return imei;
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return defaultImei;
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * A push tag or alias: letters, digits, CJK characters and _@!#$&*+=.| only.
	 */
	public static boolean isValidTagAndAlias(String s) {
		return s.matches("^[\u4E00-\u9FA50-9a-zA-Z_@!#$&*+=.|]+$");
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
