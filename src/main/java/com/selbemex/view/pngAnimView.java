package com.selbemex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/**
 * Plays a frame strip (one PNG holding all frames) centred in the view, e.g. while a stream
 * buffers. The strip is decoded on the first startAnim after setInfo or releaseBitmap.
 */
public class pngAnimView extends View {
	private static final int FRAME_MS = 100;

	private int frameCount = 1;
	private int resId;
	private boolean horizontal;
	private Bitmap strip;
	private int frame;
	private boolean running;
	private final Rect src = new Rect();
	private final Rect dst = new Rect();

	private final Runnable nextFrame = new Runnable() {
		@Override
		public void run() {
			if (!running) return;
			frame = (frame + 1) % frameCount;
			invalidate();
			postDelayed(this, FRAME_MS);
		}
	};

	public pngAnimView(Context context) {
		super(context);
	}

	/**
	 * @param count frames in the strip
	 * @param res the strip's drawable
	 * @param horizontalStrip true when frames lie side by side, false when stacked top to bottom
	 */
	public void setInfo(int count, int res, boolean horizontalStrip) {
		releaseBitmap(true);
		frameCount = Math.max(1, count);
		resId = res;
		horizontal = horizontalStrip;
	}

	public void startAnim() {
		if (strip == null && resId != 0) strip = BitmapFactory.decodeResource(getResources(), resId);
		if (running) return;
		running = true;
		frame = 0;
		invalidate();
		postDelayed(nextFrame, FRAME_MS);
	}

	public void stopAnim() {
		running = false;
		removeCallbacks(nextFrame);
		invalidate();
	}

	/**
	 * Stops and drops the strip; startAnim decodes it again.
	 * @param recycle also recycle the bitmap at once
	 */
	public void releaseBitmap(boolean recycle) {
		stopAnim();
		if (strip != null && recycle) strip.recycle();
		strip = null;
	}

	@Override
	protected void onDetachedFromWindow() {
		stopAnim();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!running || strip == null || strip.isRecycled()) return;
		int fw = horizontal ? strip.getWidth() / frameCount : strip.getWidth();
		int fh = horizontal ? strip.getHeight() : strip.getHeight() / frameCount;
		int x = horizontal ? frame * fw : 0, y = horizontal ? 0 : frame * fh;
		src.set(x, y, x + fw, y + fh);
		int left = (getWidth() - fw) / 2, top = (getHeight() - fh) / 2;
		dst.set(left, top, left + fw, top + fh);
		canvas.drawBitmap(strip, src, dst, null);
	}
}
