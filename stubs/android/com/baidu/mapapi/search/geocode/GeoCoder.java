// Stand-in for the Baidu search SDK (geocoding server): there is no address database here. An
// address is "found" at the last location this geocoder was asked about, and the address at a
// point is a text made from its coordinates. Answers come on the main thread, and none after
// destroy().
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

public class GeoCoder {

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener mListener;
	private LatLng mLastLocation;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	public void geocode(GeoCodeOption option) {
		final GeoCodeResult result = new GeoCodeResult(option.mAddress, mLastLocation);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetGeoCodeResult(result);
				}
			}
		});
	}

	public void reverseGeoCode(ReverseGeoCodeOption option) {
		mLastLocation = option.mLocation;
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(
				"(" + option.mLocation.latitude + ", " + option.mLocation.longitude + ")");
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onGetReverseGeoCodeResult(result);
				}
			}
		});
	}

	public void destroy() {
		mListener = null;
	}
}
