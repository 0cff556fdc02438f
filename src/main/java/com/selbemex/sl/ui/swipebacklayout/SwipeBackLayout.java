package com.selbemex.sl.ui.swipebacklayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps an activity's content. A drag that starts within the edge size of an enabled edge moves
 * the content with the finger; released past 30% of the width (or flung), the content slides out
 * and the activity finishes, otherwise it slides back.
 */
public class SwipeBackLayout extends FrameLayout {
	/** Track drags from the left edge (the only edge the screens use). */
	public static final int EDGE_LEFT = 1;
	private static final float FINISH_FRACTION = 0.3f;
	private static final int SCRIM_ALPHA = 0x99;
	private static final int SETTLE_MS = 200;

	private Activity mActivity;
	private View mContent;
	private boolean mEnable = true;
	private int mEdgeFlags = EDGE_LEFT;
	private int mEdgeSize;
	private final int mTouchSlop;
	private final float mFlingVelocity;
	private VelocityTracker mTracker;
	private float mDownX, mDownY;
	private boolean mTracking, mDragging;
	private final Paint mScrimPaint = new Paint();

	public SwipeBackLayout(Context context) {
		this(context, null);
	}

	public SwipeBackLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mFlingVelocity = 400 * density;
		mEdgeSize = (int) (20 * density);
	}

	/** @param edgeFlags EDGE_LEFT, or 0 for none */
	public void setEdgeTrackingEnabled(int edgeFlags) {
		mEdgeFlags = edgeFlags;
	}

	/** @param size width in px of the strip along the edge where a drag may start */
	public void setEdgeSize(int size) {
		mEdgeSize = size;
	}

	public void setEnableGesture(boolean enable) {
		mEnable = enable;
	}

	/** Moves the activity's content (the decor view's child) into this layout. */
	public void attachToActivity(Activity activity) {
		mActivity = activity;
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		int background = a.getResourceId(0, 0);
		a.recycle();
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View decorChild = decor.getChildAt(0);
		// The window background moves onto the content so that it slides with it.
		decorChild.setBackgroundResource(background);
		activity.getWindow().setBackgroundDrawable(null);
		decor.setBackground(null);
		decor.removeView(decorChild);
		addView(decorChild);
		mContent = decorChild;
		decor.addView(this);
	}

	public void scrollToFinishActivity() {
		if (mContent == null) {
			if (mActivity != null) mActivity.finish();
			return;
		}
		settle(true);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mEnable || mContent == null) return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			mTracking = (mEdgeFlags & EDGE_LEFT) != 0 && mDownX <= mEdgeSize;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTracking && !mDragging) checkDrag(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTracking = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mTracking) return false;
		if (mTracker == null) mTracker = VelocityTracker.obtain();
		mTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) checkDrag(ev);
			if (mDragging) {
				mContent.setTranslationX(Math.max(0, ev.getX() - mDownX));
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mTracker.computeCurrentVelocity(1000);
				settle(mContent.getTranslationX() > getWidth() * FINISH_FRACTION
						|| mTracker.getXVelocity() > mFlingVelocity);
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) settle(false);
			endTouch();
			break;
		}
		return true;
	}

	/** Starts the drag once the finger has moved right more than the slop, and more than down. */
	private void checkDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX, dy = Math.abs(ev.getY() - mDownY);
		if (dx > mTouchSlop && dx > dy) {
			mDragging = true;
			if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
		} else if (dy > mTouchSlop) {
			mTracking = false;
		}
	}

	private void endTouch() {
		mTracking = false;
		mDragging = false;
		if (mTracker != null) {
			mTracker.recycle();
			mTracker = null;
		}
	}

	private void settle(final boolean finish) {
		ValueAnimator anim = ValueAnimator.ofFloat(mContent.getTranslationX(), finish ? getWidth() : 0);
		anim.setDuration(SETTLE_MS);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mContent.setTranslationX((Float) animation.getAnimatedValue());
				invalidate();
			}
		});
		if (finish) anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mActivity.finish();
				mActivity.overridePendingTransition(0, 0);
			}
		});
		anim.start();
	}

	/** Dims the uncovered strip left of the content, fading as the content slides out. */
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean result = super.drawChild(canvas, child, drawingTime);
		float tx = child.getTranslationX();
		if (child == mContent && tx > 0 && getWidth() > 0) {
			mScrimPaint.setColor(((int) (SCRIM_ALPHA * (1 - tx / getWidth()))) << 24);
			canvas.drawRect(0, 0, child.getLeft() + tx, getHeight(), mScrimPaint);
		}
		return result;
	}
}
