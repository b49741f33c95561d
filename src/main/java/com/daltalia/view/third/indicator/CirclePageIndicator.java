/*
 * Follows a ViewPager and draws its page dots centred in one row. setViewPager subscribes to page
 * changes and adapter changes; both update mCurrentPage and invalidate, and onDraw reads the page
 * count afresh on every draw. Page events are relayed to the one listener from
 * setOnPageChangeListener. setViewPager has to come before any drawing or setCurrentItem, since
 * both read mViewPager.
 */
package com.daltalia.view.third.indicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page of the pager, the current one filled white. Redraws when the pager's
 * adapter changes, and draws nothing while it has no pages.
 */
public class CirclePageIndicator extends View implements PageIndicator {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}
	};

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 4 dp in pixels, e.g. 8 px at density 2.
		mRadius = 4 * getResources().getDisplayMetrics().density;
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		mViewPager.addOnPageChangeListener(this);
		// The pager needs its adapter before this call; this observer is what makes the adapter's
		// notifyDataSetChanged redraw the dots.
		mViewPager.getAdapter().registerDataSetObserver(mObserver);
		mCurrentPage = mViewPager.getCurrentItem();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		mCurrentPage = mViewPager.getCurrentItem();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Unless the parent fixes the height, it is one dot plus padding: radius 8 px and no
		// padding give 16.
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(heightMeasureSpec)
				: (int) Math.ceil(2 * mRadius) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = mViewPager.getAdapter().getCount();
		if (count == 0) {
			return;
		}
		// Centres sit three radii apart, leaving one radius of gap; with width 200, 3 pages and
		// radius 8, spacing is 24, left is (200 - 48) / 2 = 76, and the centres fall at 76, 100
		// and 124.
		float spacing = 3 * mRadius;
		float left = (getWidth() - (count - 1) * spacing) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			// The current page is opaque white; the others are white at alpha 0x80, about half.
			mPaint.setColor(i == mCurrentPage ? 0xFFFFFFFF : 0x80FFFFFF);
			canvas.drawCircle(left + i * spacing, cy, mRadius, mPaint);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
