/*
 * Activity base that turns on swipe-back tracking from the left edge when created and manages one
 * progress dialog. showProgressDialog creates that dialog on first use and reuses it afterwards.
 * dismissProgressDialog hides it only if it is showing. Both methods log any exception instead of
 * throwing it.
 */
package com.selbemex.sl.ui.swipebacklayout;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.selbemex.sl.util.LogUtil;

public  class BaseSwipebackActivity extends SwipeBackActivity{
	private ProgressDialog progressDialog;
	private SwipeBackLayout swipeBackLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setSwipeBackEnable(true);
	    swipeBackLayout=getSwipeBackLayout();
	    // 1: track the left edge
	    swipeBackLayout.setEdgeTrackingEnabled(1);
	    swipeBackLayout.setEdgeSize(100);
	}

	/**
	 * 判断进度对话框显示与隐藏
	 */
	public void showProgressDialog(Object msg) {
		try {
			if (progressDialog == null) {
				progressDialog =new ProgressDialog(this);
			} else if (progressDialog.isShowing()) {
				progressDialog.dismiss();
				return;
			}
			progressDialog.setCanceledOnTouchOutside(false);
			// A msg that is neither a String nor an Integer resource id sets no new message.
			if (msg instanceof String) {
				progressDialog.setMessage((String) msg);
			} else if (msg instanceof Integer) {
				progressDialog.setMessage(getString((Integer) msg));
			}
			progressDialog.show();
		} catch (Exception e) {
			LogUtil.i("showProgressDialog() E" + e.toString());
		}
	}

	public void dismissProgressDialog() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			LogUtil.i("dismissProgressDialog() E" + e.toString());
		}
	}
}
