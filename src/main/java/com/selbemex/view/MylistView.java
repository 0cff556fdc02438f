package com.selbemex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.selbemex.scroll_grid.LoadingLayout;

/**
 * A ListView whose one header row is a pull-to-refresh header, so adapter rows start at
 * position 1. Pulled down from the top past the header height and released, it stays open and
 * calls OnRefreshListener.toRefresh until onRefreshFinished.
 */
public class MylistView extends ListView {

	public interface OnRefreshListener {
		void toRefresh();
	}

	/** First visible position, kept by the screens' scroll listeners. */
	public int firstItemIndex;

	private static final float FRICTION = 2f;
	private static final int STATE_DONE = 0, STATE_PULL = 1, STATE_RELEASE = 2, STATE_REFRESHING = 3;

	private final LoadingLayout header;
	private final int headerHeight;
	private OnRefreshListener listener;
	private int state = STATE_DONE;
	private boolean tracking;
	private float startY;

	public MylistView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new LoadingLayout(context);
		headerHeight = LoadingLayout.heightPx(context);
		showHeader(0);
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** Closes the header. Safe to call when no refresh is running. */
	public void onRefreshFinished() {
		if (state == STATE_REFRESHING) header.reset();
		else header.pullToRefresh();
		state = STATE_DONE;
		showHeader(0);
	}

	/** Shows the bottom px of the header. */
	private void showHeader(int px) {
		header.setPadding(0, px - headerHeight, 0, 0);
	}

	private boolean atTop() {
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (state == STATE_REFRESHING) return super.onTouchEvent(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			tracking = atTop();
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!tracking && atTop()) {
				tracking = true;
				startY = ev.getY();
			}
			if (!tracking) break;
			int pull = (int) ((ev.getY() - startY) / FRICTION);
			if (pull <= 0) {
				if (state != STATE_DONE) onRefreshFinished();
				break;
			}
			if (state == STATE_DONE) {
				// The list stops handling this gesture (no scroll, press or click) while pulled.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			showHeader(pull);
			int newState = pull >= headerHeight ? STATE_RELEASE : STATE_PULL;
			if (newState != state) {
				state = newState;
				if (state == STATE_RELEASE) header.releaseToRefresh();
				else header.pullToRefresh();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tracking = false;
			if (state == STATE_DONE) break;
			if (state == STATE_RELEASE && listener != null) {
				state = STATE_REFRESHING;
				showHeader(headerHeight);
				header.refreshing();
				listener.toRefresh();
			} else {
				onRefreshFinished();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
