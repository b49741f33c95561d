// Stand-in for the Baidu search SDK: a request to find an address.
package com.baidu.mapapi.search.geocode;

public class GeoCodeOption {

	String mAddress;

	public GeoCodeOption city(String city) {
		return this;
	}

	public GeoCodeOption address(String address) {
		mAddress = address;
		return this;
	}
}
