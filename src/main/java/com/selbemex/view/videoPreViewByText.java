/*
 * A text-only form of the feed card. setInfo shows the title and play count, derives the same link
 * code and id as the image card, and sets both text views to half the screen width minus a scaled
 * margin. The results are read back through getType, getVid and getLink.
 */
package com.selbemex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbemex.boosjapp.R;
import com.selbemex.math.mathFactory;
import com.selbemex.values.dimens;

import org.json.JSONObject;

public class videoPreViewByText extends LinearLayout{
	private TextView countT;
	private TextView titleT;
    private String Vid;
    private int _type = 1000;
    /**
     * Link code: 0 video, 1 conference, 2 user, 3 cinema, 4 tag, 5 subject, 6 any other type, 7
     * liveshow.
     */
    private int linkType = 0;
    private JSONObject mInfo;
    private String linkUrl = "";

    public videoPreViewByText(Context context) {
		super(context);
		init(context);
	}
	public videoPreViewByText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	private void init(Context context)
	{
		LayoutInflater.from(context).inflate(R.layout.videoprebytext_layout,
				this);
		this.countT = (TextView) findViewById(R.id.countinfo);
		this.titleT = (TextView) findViewById(R.id.videotitle);
	}

		public void setInfo(JSONObject _info) {
			try {
			mInfo = _info;
			// A missing title aborts the whole method through the outer catch, leaving linkType,
			// Vid and the link unchanged.
			titleT.setText(mInfo.getString("title"));
			try{
			if(mInfo.getString("type").equals("video"))
			{
				linkType = 0;
				JSONObject detailObj = mInfo.getJSONObject("detail");
				Vid = detailObj.optString("id", "");
				countT.setText(mathFactory.changeCountFormat(detailObj.getString("total_pv"))+"播放量");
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
			}}catch(Exception e){}
			// Alternative keys that are present override earlier values, so videoId beats id, and
			// total_pv wins the count when several count keys exist.
			try{Vid = mInfo.getString("id");} catch (Exception e) {}
			try{Vid = mInfo.getString("videoId");} catch (Exception e) {}
			try{countT.setText(mathFactory.changeCountFormat(mInfo.getString("click"))+"播放量");} catch (Exception e) {}
			try{countT.setText(mathFactory.changeCountFormat(mInfo.getString("clickNum"))+"播放量");} catch (Exception e) {}
			try{countT.setText(mathFactory.changeCountFormat(mInfo.getString("total_pv"))+"播放量");} catch (Exception e) {}
			linkUrl = mInfo.optString("link","");
			//290*189
			double _w = (dimens.curWidth - 40.0 * dimens.appScale) / 2.0 ;
			double _h = 189.0 * _w / 290.0;
            Double _dh = new Double(_h);
            Double _dw = new Double(_w);
            countT.getLayoutParams().width = _dw.intValue();
            titleT.getLayoutParams().width = _dw.intValue();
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
	 * Returns linkType from setInfo, not the value stored by setType.
	 */
	public int getType(){
		return this.linkType;
	}
	public String getLink(){
		return this.linkUrl;
	}
}
