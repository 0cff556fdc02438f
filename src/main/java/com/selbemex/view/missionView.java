/*
 * Shows one mission row built from JSON: a two-colored name with progress, a reward line and a
 * status icon. The constructor casts its context to missionActivity, so the view must be created
 * by that activity. Tapping the help icon switches it to its selected image and asks the activity
 * to show the mission note at a point beside the icon.
 */
package com.selbemex.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbemex.boosjapp.R;
import com.selbemex.boosjapp.missionActivity;

import org.json.JSONObject;

public class missionView extends LinearLayout{
	private TextView missionName;
	private TextView missionValue;
	private ImageView helpBtn;
	private ImageView stateIco;
	private missionActivity parentActivity;
	private String id;
	private Context context;
	/**
	 * Holds the note passed to showHelp; setInfo replaces it, with an empty string when the JSON
	 * has no note.
	 */
	private String _note = "test";
	private OnClickListener clickBtn = new OnClickListener( ) {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.helpBtn:
				int [] location = new int[2];
				helpBtn.getLocationOnScreen(location);
				// x becomes the horizontal center of the icon and y its top edge; e.g. left 300 px
				// and measured width 40 px give x = 320.
				int x = location[0];
				int y = location[1];
				Log.d("LOGCAT", "x:" + x + "-y:" + y);
				helpBtn.setImageDrawable(getResources().getDrawable(R.drawable.btn_wd_rw_jieshi_selected));
				parentActivity.showHelp(_note, x+helpBtn.getMeasuredWidth()/2,y);
		
				break;
			default:
				break;
			}
		}
	};
	public missionView(Context _context) {
		super(_context);
	    context = _context;
	    parentActivity = (missionActivity) context;
		init(context);
	}
	
	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.mission_view_l, this);
		missionName = (TextView) findViewById(R.id.missionName);
		missionValue = (TextView) findViewById(R.id.missionValue);
		helpBtn = (ImageView) findViewById(R.id.helpBtn);
		stateIco = (ImageView) findViewById(R.id.stateIco);
		helpBtn.setOnClickListener(clickBtn);
	}

	public void setHelpIcon2Gray(){
		helpBtn.setImageDrawable(getResources().getDrawable(R.drawable.btn_wd_rw_jieshi));
	}
	public void setInfo(JSONObject _info){
		id = _info.optString("missionId", "");
		_note = _info.optString("note","");
		missionValue.setText("+"+_info.optString("reward", "0"));
		String _name = _info.optString("name", "");
		// For name "Share", progress 2 and target 5 the text is "Share(2/5)": the first span
		// covers the 5 name characters, the second the rest, from "(" to the end.
		SpannableString spannableString=new SpannableString(_name+"("+_info.optInt("progressNum", 0)+"/"+_info.optInt("target", 0)+")");
		spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_darkgraybg)),
                0, 
                _name.length(), 
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange)),
        		_name.length(), 
        		spannableString.length(), 
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		missionName.setText(spannableString);
		// Only status 1 selects the first icon; a missing status defaults to 0 and gets the other
		// one.
		if(_info.optInt("status", 0) == 1){
			stateIco.setImageResource(R.drawable.ico_wd_rw_wanc);
		}else{
			stateIco.setImageResource(R.drawable.ico_wd_rw_jinxingz);
		}
	}
}
