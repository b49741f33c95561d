package com.daltalia.view.custom;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Pull down to refresh, plus load-more: when the list is scrolled so that its last row shows,
 * the footer (if any) is added and OnLoadListener.onLoad is called. setLoadingMore(false)
 * removes the footer and allows the next load.
 */
public class SwipeRefreshLayoutEx extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

	public interface OnLoadListener {
		void onLoad();
	}

	private ListView mListView;
	private View mFooterView;
	private OnLoadListener mOnLoadListener;
	private boolean mLoadingMore = false;
	/**
	 * Whether the list showed its last row at the last scroll callback; a load starts only when
	 * this turns true.
	 */
	private boolean mAtEnd = false;

	public SwipeRefreshLayoutEx(Context context) {
		super(context);
	}

	public SwipeRefreshLayoutEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFooterView(Context context, ListView listView, int footerLayoutId) {
		mFooterView = LayoutInflater.from(context).inflate(footerLayoutId, listView, false);
		setListView(listView);
	}

	/**
	 * Without setFooterView, the list is looked up among the children.
	 */
	public void setOnLoadListener(OnLoadListener listener) {
		mOnLoadListener = listener;
		if (mListView == null) {
			setListView(findListView(this));
		}
	}

	public void setLoadingMore(boolean loadingMore) {
		if (mLoadingMore == loadingMore) {
			return;
		}
		mLoadingMore = loadingMore;
		if (mFooterView != null) {
			if (loadingMore) {
				mListView.addFooterView(mFooterView, null, false);
			} else {
				mListView.removeFooterView(mFooterView);
			}
		}
	}

	private void setListView(ListView listView) {
		mListView = listView;
		if (mListView != null) {
			mListView.setOnScrollListener(this);
		}
	}

	private ListView findListView(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof ListView) {
				return (ListView) child;
			}
			if (child instanceof ViewGroup) {
				ListView listView = findListView((ViewGroup) child);
				if (listView != null) {
					return listView;
				}
			}
		}
		return null;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mLoadingMore) {
			return;
		}
		// A list that fits on the screen cannot scroll up, so it never loads more.
		boolean atEnd = firstVisibleItem + visibleItemCount >= totalItemCount && view.canScrollList(-1);
		if (atEnd && !mAtEnd && mOnLoadListener != null) {
			// Posted, because this is also called from the list's layout pass.
			post(new Runnable() {
				@Override
				public void run() {
					setLoadingMore(true);
					mOnLoadListener.onLoad();
				}
			});
		}
		mAtEnd = atEnd;
	}
}
