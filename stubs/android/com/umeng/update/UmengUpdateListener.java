// Stand-in for the Umeng update SDK: the listener that gets the answer of an update check.
package com.umeng.update;

public interface UmengUpdateListener {
	/** updateStatus 1: no update; 3: the check timed out. */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
