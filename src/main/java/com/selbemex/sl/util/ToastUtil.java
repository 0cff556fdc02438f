/*
 * Shows centered toasts built with the object returned by Commdata.getInstance(), keeping the
 * current one in the shared field sToast. Each show method cancels any current toast before making
 * a new one, so a new message replaces the old one instead of queueing behind it. Setting isShow
 * to false turns every method into a no-op.
 */
package com.selbemex.sl.util;

import android.view.Gravity;
import android.widget.Toast;

import com.selbemex.Common.Commdata;

public class ToastUtil {
	public static Toast sToast;
	private ToastUtil() {
		throw new UnsupportedOperationException("cannot be instantiated");
	}
	public static boolean isShow = true;
	/**
	 * 短时间显示Toast
	 * 
	 * @param msg
	 */
	public static void showShort(Object msg) {
		if (isShow) {
			if (sToast != null) {
				sToast.cancel();
				sToast = null;
			}
			// msg may be a String or an Integer; an Integer is passed to the resource-id overload
			// of makeText, which looks up the string.
			if (msg instanceof String) {
				sToast = Toast.makeText(Commdata.getInstance(), (String) msg, Toast.LENGTH_SHORT);
			} else if (msg instanceof Integer) {
				sToast = Toast.makeText(Commdata.getInstance(), (Integer)msg, Toast.LENGTH_SHORT);
			}
			sToast.setGravity(Gravity.CENTER, 0, 0);
    	    sToast.show();
		}
	}

	/**
	 * 长时间显示Toast
	 * 
	 * @param msg
	 */
	public static void showLong(Object msg) {
		if (isShow) {
			if (sToast != null) {
				sToast.cancel();
				sToast = null;
			}
			if (msg instanceof String) {
				sToast = Toast.makeText(Commdata.getInstance(), (String) msg, Toast.LENGTH_LONG);
			} else if (msg instanceof Integer) {
				sToast = Toast.makeText(Commdata.getInstance(), (Integer)msg, Toast.LENGTH_LONG);
			}
			sToast.setGravity(Gravity.CENTER, 0, 0);
    	    sToast.show();
		}
		
	}

	/**
	 * 自定义显示Toast时间
	 * 
	 * @param msg
	 * @param duration
	 */
	public static void show(Object msg, int duration) {
		// duration goes straight to makeText, so callers pass Toast.LENGTH_SHORT or
		// Toast.LENGTH_LONG.
		if (isShow) {
			if (sToast != null) {
				sToast.cancel();
				sToast = null;
			}
			if (msg instanceof String) {
				sToast = Toast.makeText(Commdata.getInstance(), (String) msg, duration);
			} else if (msg instanceof Integer) {
				sToast = Toast.makeText(Commdata.getInstance(), (Integer)msg, duration);
			}
			sToast.setGravity(Gravity.CENTER, 0, 0); 
    	    sToast.show();
		}
		
	}
}
