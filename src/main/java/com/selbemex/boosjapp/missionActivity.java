/*
 * Shows a team's missions, two experience-rule cards (daily sign-in and video upload) and the
 * team's contribution value. onCreate reads the team id from the launching Intent, builds a
 * main-thread Handler, then calls init, which binds views and starts getMissionList. That fetch
 * runs on a pool thread, stores the response in _infoList and posts message 0, on which the
 * Handler runs creatList to build every view from the stored response. A help bubble is placed by
 * showHelp and hidden by tapping the main body; the manual button opens helpUrl and the
 * contribution bar opens contributeActivity.
 */
package com.selbemex.boosjapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbemex.Common.Commdata;
import com.selbemex.Common.Stringcommon;
import com.selbemex.bean.Userinfo;
import com.selbemex.net.ThreadPoolUtils;
import com.selbemex.net.httpData;
import com.selbemex.sl.ui.swipebacklayout.BaseSwipebackActivity;
import com.selbemex.view.contributeView;
import com.selbemex.view.missionView;

import org.json.JSONArray;
import org.json.JSONObject;

public class missionActivity extends BaseSwipebackActivity {

	/**
	 * Kept so the anonymous listener can pass this activity when building Intents.
	 */
	private Context context;
	
	private Userinfo user;
	private Intent intent;
	
	
	private LinearLayout missionList;
	private LinearLayout contributeList;
	private LinearLayout helpBoard;
	private LinearLayout contributeBar;
	private TextView contributeValue;
	private TextView helpMsg;
	private LinearLayout mainBody;
	

	/**
	 * Team id from the "teamId" extra; sent with the fetch and forwarded to contributeActivity.
	 */
	private String tId;
	/**
	 * Empty until creatList reads body.helpUrl; the manual button stays invisible while it is
	 * empty.
	 */
	private String helpUrl="";
	/**
	 * Stays 0 until creatList reads body.contribution; shown in contributeValue and passed on as a
	 * string extra.
	 */
	private int contribution=0;
	

	private ImageView manualBtn;
	private ImageView backBtn;
	
	private Handler mHandle;

	/**
	 * Written on the pool thread and read by creatList on the main thread only after message 0
	 * arrives.
	 */
	private JSONObject _infoList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.mission);
    	
    	context=this;    	
    	Commdata app=(Commdata)this.getApplication();
    	user=app.getUser_2(); 
    	
    	intent=this.getIntent();
    	tId=intent.getStringExtra("teamId");
    	    	 
    	// Created in onCreate, so it binds to the main looper and creatList touches views on the
    	// UI thread; any code other than 0 is ignored.
    	mHandle=new Handler(){
			public void handleMessage(Message msg){
					switch(msg.what){
					 case 0:
						 creatList(); 
						 break; 					 
					} 
				}
			};
		
		
		// Must follow the Handler assignment, because init starts the fetch whose callback checks
		// mHandle.
		init();
	}
	
	@Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
  //初始化
 	private void init(){
 
 		missionList=(LinearLayout) findViewById(R.id.missionList);
 		contributeList=(LinearLayout) findViewById(R.id.contributeList);	
 		manualBtn=(ImageView) findViewById(R.id.manualBtn);
 		backBtn=(ImageView) findViewById(R.id.backBtn);
 		contributeValue=(TextView) findViewById(R.id.contributeValue);
 		helpMsg=(TextView) findViewById(R.id.helpMsg);
 		contributeBar=(LinearLayout) findViewById(R.id.contributeBar);
 		helpBoard=(LinearLayout) findViewById(R.id.helpBoard);
 		mainBody=(LinearLayout) findViewById(R.id.mainBody);
 			
 		
 		backBtn.setOnClickListener(btnlis);
 		manualBtn.setOnClickListener(btnlis);
 		contributeBar.setOnClickListener(btnlis);
 		mainBody.setOnClickListener(btnlis);
 		
 		
 		// The manual button stays hidden until a non-empty helpUrl arrives, and the help board
 		// until showHelp is called.
 		manualBtn.setVisibility(View.INVISIBLE);
 		helpBoard.setVisibility(View.INVISIBLE);
 		
 		Log.d("LOGCAT", "open login init");
 		getMissionList();
 	}
 //事件监听	
    private View.OnClickListener btnlis=new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backBtn:
				finish();
				break;
			case R.id.mainBody:
				// Acts only while the bubble is showing: it hides it and resets the help icon of
				// every mission row; the cast holds because creatList adds only missionView
				// children.
				if(helpBoard.getVisibility()==View.VISIBLE)
				{					
					hideHelp();		
					for(int i=0; i<missionList.getChildCount(); i++){
						missionView childView = (missionView) missionList.getChildAt(i);
						childView.setHelpIcon2Gray();
					}	
				}
				break;
			case R.id.manualBtn:
				Intent intentAct = new Intent(getApplication(), webActivity.class);
				intentAct.putExtra("webUrl", helpUrl);
				startActivity(intentAct);
				break;
			case R.id.contributeBar:
				intentAct = new Intent();
				intentAct.setClass(context, contributeActivity.class);
				intentAct.putExtra("teamId", tId);
				// Sent as a String, so a contribution of 25 arrives as "25".
				intentAct.putExtra("contribution", ""+contribution);
				startActivity(intentAct);
				break;
			default:
				break;
			}
			
		}
	};

    //获取任务列表
	private void getMissionList(){
		// A blank head value leaves the passport empty, and the request is still sent.
		String _passport="";
		if(Stringcommon.isNotblank(user.getHead()))
		{
			_passport=user.getHead();
		}
		final String _ps=_passport;
		Runnable dissolveTeam = new Runnable() {
		
			@Override
			public void run() {
								 
				// A null result posts nothing, so the lists stay empty and no error is shown.
				_infoList = httpData.getMissionListInfo(_ps,tId);	
				if(_infoList!=null&&mHandle!=null)
				{
					Message msg = new Message();
					msg.what = 0;
					mHandle.sendMessage(msg);
				}
			 }
		};
		ThreadPoolUtils.execute(dissolveTeam);
	}

	private void creatList(){
		try {
			     
			int missionCount;
			// A missing body, teamMission, signInfo or uploadInfo throws, and the catch skips
			// every later step, so helpUrl and contribution keep their old values.
			JSONArray missionListJO = _infoList.getJSONObject("body").getJSONArray("teamMission");
			missionCount= missionListJO.length();			
			if(missionCount>0){
				for(int i=0;i<missionCount;i++){
					missionView preIcon=new missionView(missionActivity.this);
					missionList.addView(preIcon);
					preIcon.setInfo(missionListJO.getJSONObject(i));
				}
			}
			
			contributeView signIcon=new contributeView(missionActivity.this);
			contributeList.addView(signIcon);
			JSONObject _signJO = _infoList.getJSONObject("body").getJSONObject("signInfo");
			// A new object with "type" and "logNote" is built for the card; each missing number
			// defaults to 1, e.g. no runningDays gives "连续签到 1 天。".
			JSONObject signJO = new JSONObject();
			signJO.put("type","连续签到 "+_signJO.optInt("runningDays", 1)+" 天。");
			signJO.put("logNote","当前每日签到可获得 "+_signJO.optInt("currentSignExp", 1)+" 经验值。"
					+"\n" +"连续签到 "+_signJO.optInt("afterDays", 1)+" 天后，每日签到可获得 "
					+_signJO.optInt("nextSignExp", 1)+" 经验值。");
		    signIcon.setInfo(signJO, false);
			
		    contributeView uploadIcon=new contributeView(missionActivity.this);
		    contributeList.addView(uploadIcon);
			JSONObject _uploadJO = _infoList.getJSONObject("body").getJSONObject("uploadInfo");
			JSONObject uploadJO = new JSONObject();
			uploadJO.put("type","今日上传视频 "+_uploadJO.optInt("videoCountToday", 1)+" 个。");
			uploadJO.put("logNote","每日上传一个视频并通过审核，可获得 "+_uploadJO.optInt("expPerVideo", 1)+" 经验值。"
					+"\n" +"每日 "+_uploadJO.optInt("maxCount", 1)+" 个经验值为上限。 ");
			uploadIcon.setInfo(uploadJO, false);
			
			// optString yields "" when helpUrl is absent, which keeps the manual button hidden.
			helpUrl=_infoList.getJSONObject("body").optString("helpUrl", "");
			if(helpUrl.equals(""))
				manualBtn.setVisibility(View.INVISIBLE);
			else
				manualBtn.setVisibility(View.VISIBLE);
			contribution=_infoList.getJSONObject("body").optInt("contribution", 0);
			contributeValue.setText(""+contribution);
		} catch (Exception e) {
			Log.d("LOGCAT", "JSON failed");
		}
		
	}
	private void testcreatList(){
		try {
			int missionCount=2;
			if(missionCount>0){
				for(int i=0;i<missionCount;i++){
					
					missionView preIcon=new missionView(missionActivity.this);
					missionList.addView(preIcon);
					
				}
			}
			
		} catch (Exception e) {
			Log.d("LOGCAT", "JSON failed");
		}
		
	}
	
	/**
	 * Centers the board on _x by subtracting half its measured width, clamped at 0, and uses _y as
	 * the top margin; e.g. _x=40 with width 200 gives -60, clamped to 0. New RelativeLayout params
	 * replace the old ones, with margins copied from the current params.
	 */
	public void showHelp(String _msg, int _x, int _y) {
		ViewGroup.MarginLayoutParams margin=new ViewGroup.MarginLayoutParams(helpBoard.getLayoutParams());
		int tempx = _x-helpBoard.getMeasuredWidth()/2;
		margin.setMargins(tempx<0?0:tempx, _y, 0, 0);
		RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(margin);
		helpBoard.setLayoutParams(layoutParams);
		helpBoard.setVisibility(View.VISIBLE);
		
		helpMsg.setText(_msg);
	}
	private void hideHelp() {
		helpBoard.setVisibility(View.INVISIBLE);
	}
	
}
