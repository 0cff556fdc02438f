package com.selbemex.boosjapp;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

/**
 * A modal loading box: a spinner and a message, centred on a dimmed screen.
 */
public class CustomProgressDialog extends Dialog {
	private TextView msgView;

	public CustomProgressDialog(Context context) {
		super(context, R.style.UiProgressDialog);
		setContentView(R.layout.custom_progress_dialog);
		msgView = (TextView) findViewById(R.id.loadingMsg);
		setCanceledOnTouchOutside(false);
	}

	public static CustomProgressDialog createDialog(Context context) {
		return new CustomProgressDialog(context);
	}

	public CustomProgressDialog setMessage(String msg) {
		msgView.setText(msg);
		return this;
	}
}
