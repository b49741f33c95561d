/*
 * Registers this device's push alias or tag set with JPush. Each public call only posts a message
 * to mHandler, whose handleMessage calls JPushInterface.setAliasAndTags with either the alias or
 * the tag set and null for the other part. The matching callback logs the outcome. On code 6002
 * while the device is connected, it re-posts the same request 60 seconds later, so retries repeat
 * until another code arrives or the network is down.
 */
package com.daltalia.view.third;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.daltalia.App;
import com.daltalia.util.AppUtil;

import java.util.LinkedHashSet;
import java.util.Set;

public class JPushControl {
    
	
	/**
	 * Message codes that mHandler switches on; each one selects whether a request sets the alias
	 * or the tags.
	 */
	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;
	
	public JPushControl() {
		
	}
	
	public static JPushControl create() {
		return new JPushControl();
	}
	
	
	public void setTag(String tag) {
		// Splits on commas and keeps the items in order without duplicates, so "a,b,a" becomes {a,
		// b}. If any item fails the validity check, the whole call returns and nothing is sent. A
		// null tag throws.
		String[] sArray = tag.split(",");
		Set<String> tagSet = new LinkedHashSet<String>();
		for (String sTagItme : sArray) {
			if (!AppUtil.isValidTagAndAlias(sTagItme)) {
				return;
			}
			tagSet.add(sTagItme);
		}
		//调用JPush API设置Tag
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
	}
	
	public void clearTag() {
		
		//调用JPush API设置Tag
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, new LinkedHashSet<String>()));
	}
	
	public void setAlias(String alias) {

		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
	}
	
	public void clearAlias() {
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, ""));
	}
	
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs = null;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.i("jpush", logs);
				break;
			case 6002: //极光返回的错误码
				if (AppUtil.isConnected(App.getInstance())) {
					// Re-sends the alias reported back in the callback after 1000 * 60 = 60000 ms.
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
				} else {
					Log.i("jpush", "No network");
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.e("jpush", logs);
			}
		}

	};
	
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs = null;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.i("jpush", logs);
				break;
			case 6002: //极光返回的错误码
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i("jpush", logs);
				if (AppUtil.isConnected(App.getInstance())) {
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
				} else {
					Log.i("jpush", "No network");
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.i("jpush", logs);
			}
		}

	};
	
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
					JPushInterface.setAliasAndTags(App.getInstance(), (String) msg.obj, null, mAliasCallback);
				break;
			case MSG_SET_TAGS:	
					JPushInterface.setAliasAndTags(App.getInstance(), null, (Set<String>) msg.obj, mTagsCallback);
				break;
			default:
				break;
			}
		}
	};
}
