// Stand-in for the Baidu map SDK: a marker on the map, as handed to a drag listener.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker {

	private final LatLng mPosition;

	Marker(LatLng position) {
		mPosition = position;
	}

	public LatLng getPosition() {
		return mPosition;
	}
}
