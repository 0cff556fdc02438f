/*
 * Adapter items become child views in rebuild, onMeasure gives each its natural width, onLayout
 * places them side by side, and the row shows them through the view's own scroll offset. Touches
 * go to the children first and then to a GestureDetector, whose drag, fling and tap callbacks move
 * that offset or pick the child under the finger. The Scroller carries a fling frame by frame
 * through computeScroll. clamp keeps every offset between 0 and maxScroll, which depends on the
 * laid-out children, so onLayout clamps the offset again.
 */
package com.selbemex.Common;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * One row of adapter items laid out left to right, scrolled and flung sideways; a tap on an item
 * calls the OnItemClickListener with this view as the parent. Every item is built, in order, and
 * added right after its getView call (the filter adapters rely on position == getChildCount());
 * a data change rebuilds them all and keeps the scroll offset.
 */
public class HorizontalScrollListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	private final Scroller scroller;
	private final GestureDetector detector;

	/**
	 * setAdapter moves this observer from the old adapter to the new one, so only the current
	 * adapter's changes rebuild the children.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			rebuild();
		}

		@Override
		public void onInvalidated() {
			rebuild();
		}
	};

	public HorizontalScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops a running fling so a new touch holds the row where it is; returning true
				// lets the detector see the rest of the gesture.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// A sideways drag stays with this row rather than an outer vertical scroll view.
				if (Math.abs(dx) > Math.abs(dy) && getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
				// dx is the distance since the last event, positive when the finger moves left, so
				// the content follows the finger: offset 100 and dx 30 give 130, cut to maxScroll.
				scrollTo(clamp(getScrollX() + (int) dx), 0);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// vx is negated because a leftward fling (negative vx) must raise the offset; the
				// invalidate starts the computeScroll frames.
				scroller.fling(getScrollX(), 0, (int) -vx, 0, 0, maxScroll(), 0, 0);
				postInvalidateOnAnimation();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Child bounds do not move with scrolling, so the tap is turned into content
				// coordinates: a tap at x 50 with offset 200 hits the child spanning 250.
				int x = (int) e.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						// Child index i is the adapter position because rebuild adds the children
						// in adapter order.
						performItemClick(child, i, adapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter newAdapter) {
		if (adapter != null) adapter.unregisterDataSetObserver(observer);
		adapter = newAdapter;
		if (adapter != null) adapter.registerDataSetObserver(observer);
		scrollTo(0, 0);
		rebuild();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/** Scrolls the item at position into view from the left. */
	@Override
	public void setSelection(int position) {
		if (position >= 0 && position < getChildCount()) scrollTo(clamp(getChildAt(position).getLeft()), 0);
	}

	private void rebuild() {
		removeAllViewsInLayout();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			View child = adapter.getView(i, null, this);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			// Children without params get wrap width and parent height, which onMeasure tests for.
			if (lp == null) lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// addViewInLayout adds without a layout pass per child; the requestLayout below makes
			// one pass for all of them.
			addViewInLayout(child, -1, lp, true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		boolean exact = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY;
		int inner = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// A MATCH_PARENT child fills the inner height only when this view's height is exact;
			// width is always unbounded, so items keep their own widths.
			int hSpec = exact && child.getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT
					? MeasureSpec.makeMeasureSpec(Math.max(0, inner), MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), hSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		int height = exact ? MeasureSpec.getSize(heightMeasureSpec)
				: resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int x = getPaddingLeft();
		int inner = getHeight() - getPaddingTop() - getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children are centred vertically: inner height 100 and a child of 60 give a top of
			// padding plus 20.
			int top = getPaddingTop() + (inner - child.getMeasuredHeight()) / 2;
			child.layout(x, top, x + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// After a rebuild the content may be narrower, so the kept offset is pulled back into
		// range.
		scrollTo(clamp(getScrollX()), 0);
	}

	private int maxScroll() {
		// An end of 900 with a width of 400 gives 500; content narrower than the view gives 0.
		int right = getChildCount() == 0 ? 0 : getChildAt(getChildCount() - 1).getRight() + getPaddingRight();
		return Math.max(0, right - getWidth());
	}

	private int clamp(int x) {
		return Math.max(0, Math.min(x, maxScroll()));
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(clamp(scroller.getCurrX()), 0);
			postInvalidateOnAnimation();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every event even when a child handled it, so drags and taps work over
		// child views.
		boolean handled = super.dispatchTouchEvent(ev);
		return detector.onTouchEvent(ev) || handled;
	}
}
