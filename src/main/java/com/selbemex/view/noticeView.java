/*
 * Shows one notice from JSON, with its text, issuer name and formatted issue time, and a delete
 * button that passes the notice id to the hosting noticeList. init casts the context to
 * noticeList, so either constructor fails with a ClassCastException for any other context.
 */
package com.selbemex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selbemex.boosjapp.R;
import com.selbemex.boosjapp.noticeList;
import com.selbemex.math.mathFactory;

import org.json.JSONObject;

public class noticeView extends FrameLayout{
	private TextView time_t;
	private TextView content_t;
	private TextView name_t;
	private TextView delBtn;
	private noticeList fatherActivity;
	/**
	 * Stays "0" until setInfo runs; setInfo falls back to "-1" when the JSON has no id.
	 */
	private String noticeId = "0";
	public noticeView(Context context,AttributeSet attrs) {
		super(context,attrs);
		init(context);
	}
	public noticeView(Context context) {
		super(context);
		init(context);
	}
	private void init(Context context) {
		fatherActivity = (noticeList) context;
		LayoutInflater.from(context).inflate(R.layout.notice_layout, this);
		time_t = (TextView) findViewById(R.id.time_t);
		content_t = (TextView) findViewById(R.id.content_t);
		name_t = (TextView) findViewById(R.id.name_t);
		delBtn = (TextView) findViewById(R.id.delBtn);
		delBtn.setOnClickListener(clickBtn);
	}
	public void setInfo(JSONObject _info,boolean _isLeader){
		noticeId = _info.optString("id","-1");
		content_t.setText(_info.optString("context"));
		name_t.setText(_info.optString("issuerName"));
		time_t.setText(mathFactory.ms2Date(_info.optLong("issueTime", 0)));
		// Non-leaders see no delete button; for leaders its visibility is left as it is.
		if(!_isLeader){
			delBtn.setVisibility(View.GONE);
		}
	}
	private OnClickListener clickBtn = new OnClickListener( ) {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.delBtn:
				delNoitce();
				break;
			default:
				break; }
			}};
	private void delNoitce(){
		// Sends whichever id the last setInfo stored.
		fatherActivity.delNotice(noticeId);
	}
	public String get_id() {
		return noticeId;
	}
	}
