/*
 * A row that inflates its layout into itself and shows a name; setInfo sets the label text and
 * stores the given index in liveIndex next to it.
 */
package com.selbemex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbemex.boosjapp.R;

public class livebtn extends LinearLayout{
	private TextView live_name;
	/**
	 * Stays 0 until setInfo is called.
	 */
	private int liveIndex = 0;
	public livebtn(Context context) {
		super(context);
		init(context);
	}

	public livebtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.livebtn_l, this);
		live_name = (TextView) findViewById(R.id.live_name);
	}
	public void setInfo(String _name,int _index){
		live_name.setText(_name);
		liveIndex = _index;
	}

	
}
