/*
 * A ranked list row for one dance track. setInfo stores the track's name, id and download URL and
 * shows its rank. Taps on the name or the download icon then use those stored values: the name
 * opens danceVideoActivity for the track, and the icon passes a small JSON request to
 * streamDownLoadManager when external storage is present.
 */
package com.selbemex.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.boosjapp.R;
import com.selbemex.boosjapp.danceVideoActivity;
import com.selbemex.config.deviceInfo;
import com.selbemex.net.streamDownLoadManager;

import org.json.JSONObject;

public class danceView extends LinearLayout {
	
	private TextView orderText;
	private TextView nameText;
	private ImageView downLoadBtn;
	private Activity _context;
	
	private String _downUrl = "";
	private String _id = "";
	private String _name = "";
	
	
	public danceView(Context context) {
		super(context);
		init(context);
	}

	public danceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	
	private void init(Context context){
		// The cast requires an Activity, which starts the video screen and supplies the
		// application context for toasts.
		_context = (Activity)context;
		LayoutInflater.from(context).inflate(R.layout.danceview, this);
		orderText = (TextView)findViewById(R.id.orderText);
		nameText = (TextView)findViewById(R.id.nameText);
		downLoadBtn = (ImageView)findViewById(R.id.downLoadBtn);
		nameText.setOnClickListener(clickBtn);
		downLoadBtn.setOnClickListener(clickBtn);
		
	}
	
	/**
	 * _index is zero-based and shown plus one, so index 0 reads 1. Only indices 0 to 2 switch to
	 * orange; other rows keep the layout's colors. Missing JSON keys leave the stored fields
	 * empty.
	 */
	public void setInfo(int _index,JSONObject _info){
		_name = _info.optString("name", "");
		_id = _info.optString("id", "");
		_downUrl = _info.optString("url", "");
		if(_index < 3){
			nameText.setTextColor( getResources().getColor(R.color.orange));
			orderText.setBackground(getResources().getDrawable(R.drawable.rounded_shape_orange));
		}
		orderText.setText(""+(_index+1));
		nameText.setText(_name);
	}
	
	
	
	 private OnClickListener clickBtn = new OnClickListener(){
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.nameText:
					openDanceVideo(_id);
					break;
				case R.id.downLoadBtn:
					Toast.makeText(_context.getApplicationContext(), "开始下载舞曲。", Toast.LENGTH_SHORT).show();
					downloadMusic();
					break;
			}	
		}
	 };
	
	private void downloadMusic(){
		// The download is attempted only when deviceInfo reports an SD card; otherwise the user is
		// told the track cannot be saved.
		if(deviceInfo.getSdcard()){
			try {
				JSONObject downInfo = new JSONObject();
			    downInfo.put("downUrl",_downUrl);  
			    downInfo.put("vid",_id);  
			    downInfo.put("vname", _name);
			    // The returned string is shown to the user as is. Any exception in building or
			    // starting the download is reported to the user with a failure message.
			    String downInfoStr = streamDownLoadManager.downloadMusic(downInfo);
			    Toast.makeText(_context.getApplicationContext(), downInfoStr, Toast.LENGTH_SHORT).show();
			 }catch(Exception e){
				Toast.makeText(_context.getApplicationContext(), "舞曲下载失败。", Toast.LENGTH_SHORT).show();
			 }
		}else{
			Toast.makeText(_context.getApplicationContext(), "无外部存储器，无法保存舞曲。", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * The parameter shadows the _id field, while the name still comes from the _name field.
	 */
	private void openDanceVideo(String _id){
		Intent intent = new Intent(_context.getApplication(), danceVideoActivity.class);
		intent.putExtra("songId",_id);
		intent.putExtra("songName",_name);
		_context.startActivity(intent);
	}
	public String get_id() {
		return _id;
	}

	public String get_name() {
		return _name;
	}

	public String get_url() {
		return _downUrl;
	}
	
}
