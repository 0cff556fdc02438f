package com.selbemex.sl.ui.swipebacklayout;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 滑动返回Activity：a drag from the left edge slides the screen away and finishes it.
 * The layout exists right after onCreate, so subclasses can set it up there; it wraps the
 * content in onPostCreate, after the subclass has called setContentView.
 */
public class SwipeBackActivity extends FragmentActivity implements SwipeBackActivityBase {
	private SwipeBackLayout mSwipeBackLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSwipeBackLayout = new SwipeBackLayout(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mSwipeBackLayout.attachToActivity(this);
	}

	@Override
	public SwipeBackLayout getSwipeBackLayout() {
		return mSwipeBackLayout;
	}

	@Override
	public void setSwipeBackEnable(boolean enable) {
		mSwipeBackLayout.setEnableGesture(enable);
	}

	@Override
	public void scrollToFinishActivity() {
		mSwipeBackLayout.scrollToFinishActivity();
	}
}
