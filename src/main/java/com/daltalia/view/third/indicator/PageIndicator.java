/*
 * Contract for an indicator view attached to a ViewPager, optionally at a start page, that also
 * listens to the pager's page changes.
 */
package com.daltalia.view.third.indicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
 
	void setViewPager(ViewPager view);
    void setViewPager(ViewPager view, int initialPosition);
    void setCurrentItem(int item);
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
    void notifyDataSetChanged();
}
