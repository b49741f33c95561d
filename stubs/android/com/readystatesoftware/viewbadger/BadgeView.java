// Stand-in for the android-viewbadger library (BadgeView): a small badge, a TextView on a red
// rounded background, drawn over a target view. The target is moved into a FrameLayout that takes
// its place in its parent, and the badge sits in that frame above it, hidden until show().
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

	// Positions 1 to 5: top left, top right, bottom left, bottom right, centre.
	private static final int[] GRAVITY = { Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT,
			Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.RIGHT, Gravity.CENTER };

	public BadgeView(Context context, View target) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.RED);
		background.setCornerRadius(8 * density);
		setBackgroundDrawable(background);
		setTextColor(Color.WHITE);
		int padding = (int) (5 * density);
		setPadding(padding, 0, padding, 0);
		setMinWidth((int) (10 * density));
		setMinHeight((int) (10 * density));
		setVisibility(View.GONE);

		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams params = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout frame = new FrameLayout(context);
		parent.addView(frame, index, params);
		frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, GRAVITY[1]));
	}

	public void setBadgePosition(int position) {
		((FrameLayout.LayoutParams) getLayoutParams()).gravity = GRAVITY[position - 1];
		requestLayout();
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}
}
