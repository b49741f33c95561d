// Stand-in for the Baidu search SDK: the answer to a ReverseGeoCodeOption.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

	private final String mAddress;

	ReverseGeoCodeResult(String address) {
		mAddress = address;
	}

	public String getAddress() {
		return mAddress;
	}
}
