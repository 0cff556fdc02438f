package com.selbemex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that measures all its rows, for use inside a scroll view, which does the scrolling.
 * A fixed (exact) height is kept as given.
 */
public class MylistViewByHeigh extends ListView {

	public MylistViewByHeigh(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MyGridView.expandSpec(heightMeasureSpec));
	}
}
