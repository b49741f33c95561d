// Stand-in for the Baidu map SDK: the map behind a MapView. Nothing is drawn, so what is set or
// added is not kept, and no marker is ever dragged.
package com.baidu.mapapi.map;

public class BaiduMap {

	public interface OnMarkerDragListener {
		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);

		void onMarkerDragStart(Marker marker);
	}

	BaiduMap() {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
	}

	public void setMyLocationData(MyLocationData data) {
	}

	public void animateMapStatus(MapStatusUpdate update) {
	}

	public void addOverlay(OverlayOptions options) {
	}

	public void clear() {
	}
}
