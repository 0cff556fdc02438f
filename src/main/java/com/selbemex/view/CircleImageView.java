/*
 * Masks the image to a circle: onSizeChanged rebuilds a path covering everything outside the
 * inscribed circle, and onDraw draws the image into an offscreen layer, then paints that path with
 * init's DST_OUT paint to erase the outside.
 */
package com.selbemex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn inside the largest circle centred in it (avatars). Any drawable works,
 * including none; the edge is antialiased.
 */
public class CircleImageView extends ImageView {
	private final Path mask = new Path();
	private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleImageView(Context context) {
		super(context);
		init();
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Clears what lies outside the circle.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mask.reset();
		// For a 100 by 60 view the circle sits at (50, 30) with radius 30; inverse winding makes
		// the path fill the area outside it.
		mask.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		mask.setFillType(Path.FillType.INVERSE_WINDING);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Without its own layer, DST_OUT would also erase what lies beneath this view.
		int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
		super.onDraw(canvas);
		canvas.drawPath(mask, maskPaint);
		canvas.restoreToCount(save);
	}
}
