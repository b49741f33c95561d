package com.daltalia.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Countdown on a "get code" button: the button stays disabled and shows the seconds left, then
 * gets its normal text back and is enabled again. Ticks may come as often as every millisecond;
 * the text only changes with the whole second.
 */
public class MyCountTimer extends CountDownTimer {

	private TextView mButton;
	private int mNormalTextResId;

	public MyCountTimer(long millisInFuture, long countDownInterval, TextView button, int normalTextResId) {
		super(millisInFuture, countDownInterval);
		mButton = button;
		mNormalTextResId = normalTextResId;
		mButton.setEnabled(false);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		String text = (millisUntilFinished + 999) / 1000 + "秒";
		if (!text.contentEquals(mButton.getText())) {
			mButton.setText(text);
		}
	}

	@Override
	public void onFinish() {
		mButton.setText(mNormalTextResId);
		mButton.setEnabled(true);
	}
}
