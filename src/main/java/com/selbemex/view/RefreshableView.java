package com.selbemex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A vertical container for a refreshable page (level2Activity keeps a field of this type).
 */
public class RefreshableView extends LinearLayout {

	public RefreshableView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}
}
