/*
 * ScrollView without a fading edge that calls its listener when scrolling reaches the bottom of
 * its first child. The flag latches after the callback so it fires only once. loadingComponent
 * resets the flag, so the next time the bottom is reached the listener fires again.
 */
package com.selbemex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {

	private ScrollChangedListener mScrollChangedListener;

	private int flag = 0;

	public MyScrollView(Context context) {
		super(context, null);
		setFadingEdgeLength(0);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFadingEdgeLength(0);
	}

	/**
	 * 监听ScrollView是否滑动到最底部
	 * 
	 * @param listener
	 */
	public void setScrollChangedListener(
			ScrollChangedListener listener) {
		this.mScrollChangedListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * 加载完毕
	 */
	public void loadingComponent() {
		this.flag = 0;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		View childView = null;
		// With no listener set, childView stays null and the bottom check is skipped.
		if (mScrollChangedListener != null)
			childView = getChildAt(0);
		// Example: an 800-pixel view scrolled to 1200 over a 2000-pixel child gives 800 + 1200 >=
		// 2000, so the listener fires.
		if (childView != null
				&& getHeight() + getScrollY() >= childView.getHeight()
				&& this.flag == 0) {
			this.flag = 1;
			mScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
		}
	}

	public interface ScrollChangedListener {
		public void onScrollChanged(int l, int t, int oldl, int oldt);
	}

}
