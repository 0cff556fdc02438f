/*
 * Shows one feed record as a card with a thumbnail, title, subtitle and play count, and records
 * what a tap should open. setInfo turns the record's type into the numeric code that getType
 * returns. It also takes the id, count and image from whichever of several alternative keys are
 * present. It sizes the card to half the screen width and starts a background thumbnail download.
 * The bitmap returns to the UI through mHandler, tagged with the record it was requested for.
 */
package com.selbemex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbemex.boosjapp.R;
import com.selbemex.math.mathFactory;
import com.selbemex.net.ThreadPoolUtils;
import com.selbemex.net.imageLoader;
import com.selbemex.values.dimens;

import org.json.JSONObject;

public class videoPreView extends FrameLayout{
	private TextView countT;
	private TextView timeT;
	private TextView titleT;
	private ImageView mAlbumImageView;
    private String Vid;
    private int _type = 1000;
    /**
     * Link code set in setInfo: 0 video, 1 conference, 2 user, 3 cinema, 4 tag, 5 subject, 6 any
     * other type, 7 liveshow.
     */
    private int linkType = 0;
    private JSONObject mInfo;
    private Bitmap imageBitmap;
    private TextView videoInfo;
    private String linkUrl = "";

    public videoPreView(Context context) {
		super(context);
		init(context);
	}
	public videoPreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	private void init(Context context)
	{
		LayoutInflater.from(context).inflate(R.layout.videopre_layout,
				this);
		this.countT = (TextView) findViewById(R.id.countinfo);
		this.timeT = (TextView) findViewById(R.id.timeinfo);
		this.titleT = (TextView) findViewById(R.id.videotitle);
		videoInfo = (TextView) findViewById(R.id.videoInfo);
		
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// A bitmap is shown only if the view still holds the info it was loaded for.
					Pair<JSONObject, Bitmap> loaded = (Pair<JSONObject, Bitmap>) msg.obj;
					if (loaded.first == mInfo) {
						imageBitmap = loaded.second;
						mAlbumImageView.setImageBitmap(imageBitmap);
					}
				}
			}
		};
	}
	private Handler mHandler;

		public void setInfo(JSONObject _info) {
			try {
			mInfo = _info;
			this.timeT.setText("");
			// The title is required: without it the outer catch ends the method before anything
			// else is set.
			titleT.setText(mInfo.getString("title"));
			videoInfo.setText(mInfo.optString("subtitle", ""));
			// A missing type or detail is swallowed here, so the fallback keys below still run;
			// linkType is assigned before detail is read.
			try{
				if(mInfo.getString("type").equals("video"))
				{
					linkType = 0;
					JSONObject detailObj = mInfo.getJSONObject("detail");
					Vid = detailObj.optString("id", "");
					countT.setText("播放:"+mathFactory.changeCountFormat(detailObj.getString("total_pv")));
				}else if(mInfo.getString("type").equals("liveshow"))
				{
					linkType = 7;
					JSONObject detailObj = mInfo.getJSONObject("detail");
					Vid = detailObj.optString("id", "");
				}
				else if(mInfo.getString("type").equals("conference"))
				{
					linkType = 1;
					JSONObject detailObj = mInfo.getJSONObject("detail");
					Vid = detailObj.optString("id", "");
				}else if(mInfo.getString("type").equals("user"))
				{
					linkType = 2;
				}else if(mInfo.getString("type").equals("cinema"))
				{
					linkType = 3;
				}else if(mInfo.getString("type").equals("tag"))
				{
					linkType = 4;
				}else if(mInfo.getString("type").equals("subject"))
				{
					linkType = 5;
				}else{
					linkType = 6;
				}
			}catch(Exception e){}
			// Each alternative key that is present overrides the value before it, so videoId beats
			// id and the detail id, and total_pv beats clickNum and click for the count.
			try{Vid = mInfo.getString("id");} catch (Exception e) {}
			try{Vid = mInfo.getString("videoId");} catch (Exception e) {}
			try{countT.setText("播放:"+mathFactory.changeCountFormat(mInfo.getString("click")));} catch (Exception e) {}
			try{countT.setText("播放:"+mathFactory.changeCountFormat(mInfo.getString("clickNum")));} catch (Exception e) {}
			try{countT.setText("播放:"+mathFactory.changeCountFormat(mInfo.getString("total_pv")));} catch (Exception e) {}
			String _img = "";
			try{_img = mInfo.getString("thumb");} catch (Exception e) {}
			try{_img = mInfo.getString("imageUrl");} catch (Exception e) {}
			linkUrl = mInfo.optString("link","");
			// The image view is looked up before any load is queued, so the handler never receives
			// a bitmap while it is still null.
			mAlbumImageView = (ImageView)findViewById(R.id.preImage);
            //290*189
			double _w = (dimens.curWidth - 40.0 * dimens.appScale) / 2.0 ;
			double _h = 189.0 * _w / 290.0;
            Double _dh = new Double(_h);
            Double _dw = new Double(_w);
            mAlbumImageView.getLayoutParams().height = _dh.intValue();
            mAlbumImageView.getLayoutParams().width = _dw.intValue();
            countT.getLayoutParams().width = _dw.intValue();
            timeT.getLayoutParams().width = _dw.intValue();
            titleT.getLayoutParams().width = _dw.intValue();
            final String imgUrl = _img;
			// With no image key nothing is loaded, and the image view keeps whatever it showed
			// before.
			if (!imgUrl.equals("")) {
				final int picW = _dw.intValue();
				final int picH = _dh.intValue();
				// The record is captured so the handler can drop a bitmap that arrives after this
				// view has been given a different record.
				final JSONObject reqInfo = mInfo;
				Runnable bmpR = new Runnable() {
					public void run() {
						Bitmap bmp = imageLoader.returnBitMap(imgUrl, picW, picH);
						if (bmp != null) {
							Message msg = new Message();
							msg.what = 1;
							msg.obj = Pair.create(reqInfo, bmp);
							mHandler.sendMessage(msg);
						}
					}};
				ThreadPoolUtils.execute(bmpR);
			}
		}catch (Exception e) {
		}
	}
        
	public void setVid(String _id) {
		this.Vid = _id;
	}
	public String getVid() {
		return this.Vid;
	}
	public void setType(int _t){
		this._type = _t;
	}
	/**
	 * Returns the linkType code derived in setInfo, not the value stored by setType.
	 */
	public int getType(){
		return this.linkType;
	}
	public String getLink(){
		return this.linkUrl;
	}
}
