/*
 * Lets the user choose between joining a team as a member and creating one as leader. onCreate
 * reads "lon" and "lat" from the launching Intent. The member button forwards them to
 * MydanceTeamActivity, and the leader button opens creatTeam without them. Each choice also
 * finishes this screen, so Back does not return to it.
 */
package com.selbemex.boosjapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selbemex.Common.Commdata;
import com.selbemex.bean.Userinfo;
import com.selbemex.sl.ui.swipebacklayout.BaseSwipebackActivity;

public class newTeam extends BaseSwipebackActivity {
	private Context context;	
	private Userinfo user;
	private Intent intent;	
	 
	private ImageView backBtn;
	private LinearLayout memberBtn;
	private LinearLayout leaderBtn;
	
	private Handler mHandle;
	
	/**
	 * onCreate overwrites both with the Intent extras; a missing extra is null, and ""+null then
	 * forwards the text "null".
	 */
	private String lon="";
	private String lat="";
	
	/*
	 * 接口回调页面跳转
	 * */
    private View.OnClickListener clickBtn=new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backBtn:
				finish();
				break;
			case R.id.memberBtn:
				//跳转到舞队页面
				Intent	 intent= new Intent();
				// Coordinates are passed as strings under the same "lat" and "lon" keys they
				// arrived with.
				intent.setClass(context,MydanceTeamActivity.class);				
				intent.putExtra("lat", ""+lat);
		      	intent.putExtra("lon",""+lon);
		      	startActivity(intent);
		      	// Finishing after the launch takes this chooser off the back stack.
		      	finish();
				break;
			case R.id.leaderBtn:
				//跳转到创建舞队页面
				intent= new Intent();
				intent.setClass(context,creatTeam.class);
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.newteam_l);
    	context=this;    	
    	Commdata app=(Commdata)this.getApplication();
    	user=app.getUser_2();    	
    	intent=this.getIntent();
    	lon=intent.getStringExtra("lon");
    	lat=intent.getStringExtra("lat");
    	mHandle=new Handler(){
    		public void handleMessage(Message msg){
    			int what = msg.what;
    			}
    		};
		init();	  	
	}
	
	/*
	 * 界面初始化
	 * */
 	private void init(){
 		// All three views share clickBtn, which dispatches on the view id.
 		backBtn=(ImageView) findViewById(R.id.backBtn);
 		memberBtn=(LinearLayout) findViewById(R.id.memberBtn);
 		leaderBtn=(LinearLayout) findViewById(R.id.leaderBtn);
 		
 		backBtn.setOnClickListener(clickBtn);
 		leaderBtn.setOnClickListener(clickBtn);
 		memberBtn.setOnClickListener(clickBtn);
 		
 	}
}
