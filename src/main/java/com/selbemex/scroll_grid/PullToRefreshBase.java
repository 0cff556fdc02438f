package com.selbemex.scroll_grid;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A header above a refreshable view. When the view is at its start, pulling down shows the header;
 * released past its height, the header stays open and the listener refreshes until
 * onRefreshComplete. Children declared inside the widget in XML go into the refreshable view.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** The direction of a pull; the screens pull from the start (top) only. */
	public static enum Mode {
		PULL_FROM_START
	}

	/** Direction of the pull being refreshed. */
	public Mode mCurrentMode = Mode.PULL_FROM_START;

	private static final float FRICTION = 2f;
	private static final int STATE_PULL = 0, STATE_RELEASE = 1, STATE_REFRESHING = 2;

	private final LoadingLayout mHeader;
	private final int mHeaderHeight;
	private final T mRefreshableView;
	private final int mTouchSlop;
	private OnRefreshListener<T> mListener;
	private int mState = STATE_PULL;
	private boolean mDragging;
	private float mInitialY, mInitialX;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = new LoadingLayout(context);
		mHeaderHeight = LoadingLayout.heightPx(context);
		super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
		mRefreshableView = createRefreshableView(context, attrs);
		super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		// The header sits above the top edge until pulled into view.
		setPadding(getPaddingLeft(), -mHeaderHeight, getPaddingRight(), getPaddingBottom());
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** @return whether the refreshable view is at its start, so a pull down may begin */
	protected abstract boolean isReadyForPullStart();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
	}

	/** Closes the header. Safe to call when no refresh is running. */
	public void onRefreshComplete() {
		if (mState == STATE_REFRESHING) mHeader.reset();
		else mHeader.pullToRefresh();
		mState = STATE_PULL;
		smoothScrollTo(0);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (mRefreshableView instanceof ViewGroup && child != mHeader && child != mRefreshableView) {
			((ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			super.addView(child, index, params);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mState == STATE_REFRESHING) return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialX = ev.getX();
			mInitialY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mInitialY;
			if (!mDragging && dy > mTouchSlop && dy > Math.abs(ev.getX() - mInitialX)
					&& isReadyForPullStart()) {
				mDragging = true;
				mInitialY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mState == STATE_REFRESHING) return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child took the touch.
			mInitialX = ev.getX();
			mInitialY = ev.getY();
			return isReadyForPullStart();
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && ev.getY() - mInitialY > mTouchSlop && isReadyForPullStart()) {
				mDragging = true;
				mInitialY = ev.getY();
			}
			if (mDragging) {
				int pull = (int) Math.max(0, (ev.getY() - mInitialY) / FRICTION);
				scrollTo(0, -pull);
				int state = pull >= mHeaderHeight ? STATE_RELEASE : STATE_PULL;
				if (state != mState) {
					mState = state;
					if (state == STATE_RELEASE) mHeader.releaseToRefresh();
					else mHeader.pullToRefresh();
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mDragging) return false;
			mDragging = false;
			if (mState == STATE_RELEASE && mListener != null) {
				mState = STATE_REFRESHING;
				mCurrentMode = Mode.PULL_FROM_START;
				mHeader.refreshing();
				smoothScrollTo(-mHeaderHeight);
				mListener.onRefresh(this);
			} else {
				onRefreshComplete();
			}
			return true;
		}
		return false;
	}

	private void smoothScrollTo(int y) {
		if (getScrollY() != y) ObjectAnimator.ofInt(this, "scrollY", getScrollY(), y).setDuration(200).start();
	}
}
