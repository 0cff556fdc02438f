/*
 * Shows one event card from JSON: a status-prefixed title, a begin-to-end date range and a picture
 * sized to the screen width at 16:9. The picture is fetched on the thread pool and handed back
 * through mHandler as a pair of the requesting JSON and the bitmap, so a result that arrives after
 * setInfo has moved on to other info is dropped.
 */
package com.selbemex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbemex.boosjapp.R;
import com.selbemex.math.mathFactory;
import com.selbemex.net.ThreadPoolUtils;
import com.selbemex.net.imageLoader;

import org.json.JSONObject;

public class partyPreview extends LinearLayout{
	private ImageView mAlbumImageView;
	private JSONObject mInfo;
	private Handler mHandler;
	private Bitmap imageBitmap;
	private TextView timeText;
	private TextView title;
	private String Pid = "0";
	public partyPreview(Context context,AttributeSet attrs) {
		super(context,attrs);
		init(context);
	}
	public partyPreview(Context context) {
		super(context);
		init(context);
	}
	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.party_preview, this);
		mAlbumImageView = (ImageView) findViewById(R.id.preImage);
		timeText = (TextView) findViewById(R.id.timeText);
		title = (TextView) findViewById(R.id.title);
		// Created in init, so messages are handled on the looper of the thread that builds the
		// view.
		mHandler = new Handler()
		{
			 /**
			  * 图片加载完成后显示
			  */
			@Override
			public void handleMessage(Message msg) {	
				switch (msg.what) 
				{
					case 1 :
						// Shown only if the view still holds the info the bitmap was loaded for.
						Pair<JSONObject, Bitmap> loaded = (Pair<JSONObject, Bitmap>) msg.obj;
						// The test is reference identity, so even an equal-content JSON object
						// passed later makes older results stale.
						if (loaded.first == mInfo) {
							imageBitmap = loaded.second;
							mAlbumImageView.setImageBitmap(imageBitmap);
						}
					break; 	
					default:
						break;
				}				
			}

		};
	}
	public void setInfo(JSONObject _info){
		mInfo = _info;
		try {
			DisplayMetrics dm = getResources().getDisplayMetrics();  
		    int w_screen = dm.widthPixels; 
		    int h_screen = dm.heightPixels; 
		    // Integer arithmetic runs before the conversion: a 1080 px wide screen gives 9720 / 16
		    // = 607, not 607.5.
		    double _h =  w_screen * 9 / 16;
		    Double _dh = new Double(_h);
			mAlbumImageView.getLayoutParams().height = _dh.intValue();
			String _title = "";
			// A missing status counts as 1; values other than 1, 2 and 3 get no prefix.
			int _status = _info.optInt("status", 1);
			if(_status == 1){
				_title = _title + "[进行中]";
			}else if(_status == 2){
				_title = _title + "[未开始]";
			}else if(_status == 3){
				_title = _title + "[已结束]";
			}
				_title = _title + _info.optString("title", "活动");
			title.setText(_title);
			Pid = _info.optString("id","0");
			String _startTime = mathFactory.ms2DateOnlyDay(_info.optLong("begin",0));
			String _endTime = mathFactory.ms2DateOnlyDay(_info.optLong("end",0));
			timeText.setText(_startTime+"-"+_endTime);
			final Handler mhandler = mHandler;
			final JSONObject reqInfo = _info;
			// getString throws when imageUrl is missing; the catch below swallows it, leaving
			// title and dates set but starting no load.
			final String imgUrl = mInfo.getString("imageUrl");
			final int picW = w_screen;
			final int picH = _dh.intValue();
			Runnable bmpR = new Runnable()
			{
				@Override
				public void run() {	
						Bitmap bmp = imageLoader.returnBitMap(imgUrl,picW,picH);
						// A failed load sends nothing and the previous picture stays.
						if(bmp != null){
			        		  Message m = new Message();
			        		  m.what = 1;
			        		  m.obj = Pair.create(reqInfo, bmp);
			        		  mhandler.sendMessage(m);
			        	  }
					
				}

			};
			ThreadPoolUtils.execute(bmpR);
		} catch (Exception e) {
		}
	}
	/**
	 * Overrides the id independently of setInfo; a later setInfo replaces it again.
	 */
	public void setPid(String _id){
		Pid = _id;
	}
	public String getPid() {
		return Pid;
	}
}
