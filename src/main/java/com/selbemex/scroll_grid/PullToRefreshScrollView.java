package com.selbemex.scroll_grid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.selbemex.view.MyScrollView;

/**
 * Pull-to-refresh around a MyScrollView. Reaching the bottom fires the ScrollChangedListener once;
 * loadingComponent re-arms it after the next page is added.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public interface ScrollChangedListener {
		void onScrollChanged();
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new MyScrollView(context);
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	public void setScrollChangedListener(final ScrollChangedListener listener) {
		((MyScrollView) getRefreshableView()).setScrollChangedListener(new MyScrollView.ScrollChangedListener() {
			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				listener.onScrollChanged();
			}
		});
	}

	/** Re-arms the bottom callback once a page has loaded. */
	public void loadingComponent() {
		((MyScrollView) getRefreshableView()).loadingComponent();
	}
}
