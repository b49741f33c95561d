/*
 * Inflates R.layout.pop_slide into a full-width popup whose three text buttons share one listener
 * from the caller; the caller sets each button's visibility and label through the setters, then
 * shows the window.
 */
package com.daltalia.view.custom;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltalia.R;

/**
 * Bottom action sheet. Clicks on btnTop, btnCenter_one and btnBottom go to the given listener;
 * the cancel button and a touch outside the sheet dismiss it.
 */
public class SlidePopWin extends PopupWindow {
	private TextView btnTop;
	private TextView btnCenterOne;
	private TextView btnBottom;

	public SlidePopWin(Activity context, View.OnClickListener l) {
		super(context);
		// No parent is given, so the root's own layout_ attributes are ignored and the window size
		// set below governs instead.
		View view = LayoutInflater.from(context).inflate(R.layout.pop_slide, null);
		btnTop = (TextView) view.findViewById(R.id.btnTop);
		btnCenterOne = (TextView) view.findViewById(R.id.btnCenter_one);
		btnBottom = (TextView) view.findViewById(R.id.btnBottom);
		// One listener serves all three buttons, so it has to tell them apart by view id; nothing
		// here dismisses the popup after those clicks.
		btnTop.setOnClickListener(l);
		btnCenterOne.setOnClickListener(l);
		btnBottom.setOnClickListener(l);
		view.findViewById(R.id.btnCancelPop).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable plus outside-touchable with a non-null background lets a touch outside or the
		// back key dismiss the window; without a background drawable, older platform versions
		// ignore outside touches.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * visibility is a View visibility (0 = VISIBLE).
	 */
	public void setTop(int visibility, String text) {
		// Only visibility and text change; a hidden button keeps its listener, so showing it again
		// needs no rebinding.
		btnTop.setVisibility(visibility);
		btnTop.setText(text);
	}

	public void setCenter1(int visibility, String text) {
		btnCenterOne.setVisibility(visibility);
		btnCenterOne.setText(text);
	}

	public void setBottom(int visibility, String text) {
		btnBottom.setVisibility(visibility);
		btnBottom.setText(text);
	}
}
