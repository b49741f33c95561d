// Stand-in for the Baidu location SDK (the device's positioning): start() reports one fix, taken
// from the system property baidu.location ("lat,lng", default "0,0"), to the listener on the main
// thread; none comes after stop().
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private BDLocationListener mListener;
	private boolean mStarted;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListener = listener;
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		mStarted = true;
		String[] latLng = System.getProperty("baidu.location", "0,0").split(",");
		final BDLocation location = new BDLocation(Double.parseDouble(latLng[0].trim()),
				Double.parseDouble(latLng[1].trim()));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mStarted) {
					mListener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		mStarted = false;
	}
}
