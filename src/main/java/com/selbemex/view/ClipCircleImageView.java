/*
 * Adds no behaviour: each constructor only forwards to the matching CircleImageView one, so
 * masking and drawing come entirely from there.
 */
package com.selbemex.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A circle-clipped avatar; the clipping is CircleImageView's.
 */
public class ClipCircleImageView extends CircleImageView {

	public ClipCircleImageView(Context context) {
		super(context);
	}

	public ClipCircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClipCircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
