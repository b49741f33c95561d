// Stand-in for the Baidu location SDK: location settings. The stand-in client reports one fix
// whatever they say.
package com.baidu.location;

public class LocationClientOption {

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}
}
