/*
 * A list row for one log entry, filled from a JSON object by setInfo.
 */
package com.selbemex.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbemex.boosjapp.R;
import com.selbemex.math.mathFactory;

import org.json.JSONObject;

public class contributeView extends LinearLayout {
	
	private TextView contributeName;
	private TextView contributeInfo;
	private TextView contributeValue;
	
	public contributeView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context){
		LayoutInflater.from(context).inflate(R.layout.contribute_view_l, this);
		contributeName = (TextView)findViewById(R.id.contributeName);
		contributeInfo = (TextView)findViewById(R.id.contributeInfo);
		contributeValue = (TextView)findViewById(R.id.contributeValue);
	}
	
	
	/**
	 * When hasNunber is true, the name shows logNote and the info shows createDate (milliseconds,
	 * 0 if absent) formatted by ms2Date. The value field is made visible and shows expResult.
	 * Otherwise the name shows type, the info shows logNote and the value is hidden. Both branches
	 * set visibility, so a row filled twice never keeps the other mode's value field.
	 */
	public void setInfo(JSONObject _info,boolean hasNunber){
		if(hasNunber){
			contributeInfo.setText(mathFactory.ms2Date(_info.optLong("createDate", 0)));
			contributeName.setText(_info.optString("logNote", ""));
			contributeValue.setVisibility(View.VISIBLE);
			contributeValue.setText(_info.optString("expResult", ""));
		}else{
			contributeInfo.setText(_info.optString("logNote", ""));
			contributeName.setText(_info.optString("type", ""));
			contributeValue.setVisibility(View.GONE);
		}
		
		
	}
}
