// Stand-in for the Baidu location SDK: one position fix.
package com.baidu.location;

public class BDLocation {

	private final double mLatitude;
	private final double mLongitude;

	BDLocation(double latitude, double longitude) {
		mLatitude = latitude;
		mLongitude = longitude;
	}

	/** Accuracy in metres; the stand-in's fix is taken as exact. */
	public float getRadius() {
		return 0f;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}
}
