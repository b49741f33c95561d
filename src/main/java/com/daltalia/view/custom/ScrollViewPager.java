/*
 * Gates all of ViewPager's touch handling behind one flag that starts false and may be flipped at
 * any time.
 */
package com.daltalia.view.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that ignores swipes unless setCanScroll(true) is called, so pages change only
 * through setCurrentItem.
 */
public class ScrollViewPager extends ViewPager {
	private boolean mCanScroll = false;

	public ScrollViewPager(Context context) {
		super(context);
	}

	public ScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCanScroll(boolean canScroll) {
		mCanScroll = canScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With the flag false the pager never takes a gesture from its children, and the
		// short-circuit keeps ViewPager's own drag tracking from seeing the event at all.
		return mCanScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false leaves the touch unconsumed, so it goes back up to the parent views.
		return mCanScroll && super.onTouchEvent(ev);
	}
}
