package com.selbemex.scroll_grid;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selbemex.boosjapp.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The pull-to-refresh header (R.layout.pull_refresh_header): an arrow, a spinner, the state label
 * and the last-updated line. Its owners move it through pull, release and refreshing states.
 */
public class LoadingLayout extends LinearLayout implements ILoadingLayout {
	/** Height of the header in dp; owners hide it by this much. */
	public static final int HEIGHT_DP = 60;

	private final ImageView arrow;
	private final ProgressBar progress;
	private final TextView label;
	private final TextView subLabel;
	private CharSequence pullLabel = "下拉刷新";
	private CharSequence releaseLabel = "松开刷新";
	private CharSequence refreshingLabel = "正在刷新...";

	public LoadingLayout(Context context) {
		super(context);
		// A LinearLayout (not a FrameLayout) so that a negative top padding hides part of it.
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.pull_refresh_header, this);
		arrow = (ImageView) findViewById(R.id.ptr_arrow);
		progress = (ProgressBar) findViewById(R.id.ptr_progress);
		label = (TextView) findViewById(R.id.ptr_label);
		subLabel = (TextView) findViewById(R.id.ptr_sub_label);
		pullToRefresh();
	}

	/** The header height in px. */
	public static int heightPx(Context context) {
		return (int) (HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public void pullToRefresh() {
		label.setText(pullLabel);
		arrow.setVisibility(View.VISIBLE);
		arrow.setRotation(0);
		progress.setVisibility(View.GONE);
	}

	public void releaseToRefresh() {
		label.setText(releaseLabel);
		arrow.setRotation(180);
	}

	public void refreshing() {
		label.setText(refreshingLabel);
		arrow.setVisibility(View.INVISIBLE);
		progress.setVisibility(View.VISIBLE);
	}

	/** Back to the pull state, stamped with the time of this refresh. */
	public void reset() {
		setLastUpdatedLabel("最近更新："
				+ new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date()));
		pullToRefresh();
	}

	@Override
	public void setLastUpdatedLabel(CharSequence text) {
		subLabel.setText(text);
		subLabel.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setLoadingDrawable(Drawable drawable) {
		arrow.setImageDrawable(drawable);
	}

	@Override
	public void setPullLabel(CharSequence text) {
		pullLabel = text;
	}

	@Override
	public void setRefreshingLabel(CharSequence text) {
		refreshingLabel = text;
	}

	@Override
	public void setReleaseLabel(CharSequence text) {
		releaseLabel = text;
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		label.setTypeface(tf);
		subLabel.setTypeface(tf);
	}
}
