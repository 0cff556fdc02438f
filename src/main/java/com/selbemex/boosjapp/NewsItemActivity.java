/*
 * Shows up to four video records for the current user in fixed tiles, each with a name, a
 * click-count badge and a thumbnail. onCreate reads the user from the Commdata application and
 * calls init, which binds and sizes the views and then calls rquestsubmit1. rquestsubmit1 fetches
 * the records and decodes their thumbnails on a background thread, stores the result in
 * videosLooked and posts the bitmap array to handler. handler fills the tiles on the main thread.
 * Tapping a filled tile opens NewsInfoActivity for that record.
 */
package com.selbemex.boosjapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbemex.Common.Commdata;
import com.selbemex.Common.ImageLoader;
import com.selbemex.Service.UserService;
import com.selbemex.bean.Userinfo;
import com.selbemex.bean.Videoinfo;
import com.selbemex.bean.VideosLooked;
import com.selbemex.net.imageLoader;
import com.selbemex.values.dimens;

import java.util.List;

public class NewsItemActivity extends Activity {
   
	 private LinearLayout spbz;
	 private LinearLayout pinglunl;
	 private LinearLayout shl;
	 private LinearLayout xtx;
	 
	 private ImageButton backBtn;
	 
	 private ImageView spimg;
	 private ImageView plimg;
	 private ImageView shimg;
	 private ImageView xtimg;
	 
	 private TextView sptext;
	 private TextView pltext;
	 private TextView shtext;
	 private TextView xttext;
	  
	 private TextView numinfo1; 
	 private TextView numinfo2;
	 private TextView numinfo3; 
	 private TextView numinfo4;
	 
	 private String headstr;
	 
	 private Context context;
	 
	 private Userinfo user;
	 
	 private ImageLoader imgload;
	 
	 private VideosLooked videosLooked;
	 
	 /**
	  * Thumbnail edge in pixels is 40 times dimens.appScale, so a scale of 1.5 gives 60. The same
	  * value sets the image views' layout size and the decode size passed to
	  * imageLoader.returnBitMap.
	  */
	 private Double _dw=new Double(40*dimens.appScale);
	 private Double _dh=new Double(40*dimens.appScale);
	 
	 /**
	  * Stays null until handler processes a result; clickBtn checks it before opening a tile.
	  */
	 private List<Videoinfo> videos;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.setContentView(R.layout.newslist);
			context=this;		
			
			Commdata app = (Commdata)getApplication();
			// If the application holds no user, rquestsubmit1 returns at once and the tiles keep
			// their layout defaults.
			user=app.getUser_2();
			
			imgload=new ImageLoader(context);
			
			if(user!=null){
				headstr=user.getHead();
			}
			init();
		}



		private void init() {
			 numinfo1=(TextView) findViewById(R.id.numinfo1);
			 numinfo2=(TextView) findViewById(R.id.numinfo2);
			 numinfo3=(TextView) findViewById(R.id.numinfo3);
			 numinfo4=(TextView) findViewById(R.id.numinfo4);
			 
			 sptext=(TextView) findViewById(R.id.sptext);
			 pltext=(TextView) findViewById(R.id.pltext);
			 shtext=(TextView) findViewById(R.id.shtext);
			 xttext=(TextView) findViewById(R.id.xttext);
			 
			 spimg=(ImageView) findViewById(R.id.spimg);
			 plimg=(ImageView) findViewById(R.id.plimg);
			 shimg=(ImageView) findViewById(R.id.shimg);
			 xtimg=(ImageView) findViewById(R.id.xtimg);
			 // Set before the first layout pass so each tile image matches the size its bitmap was
			 // decoded at.
			 spimg.getLayoutParams().height=_dh.intValue();
			 spimg.getLayoutParams().width=_dw.intValue();
			 
			 plimg.getLayoutParams().height=_dh.intValue();
			 plimg.getLayoutParams().width=_dw.intValue();
			 
			 shimg.getLayoutParams().height=_dh.intValue();
			 shimg.getLayoutParams().width=_dw.intValue();
			 
			 xtimg.getLayoutParams().height=_dh.intValue();
			 xtimg.getLayoutParams().width=_dw.intValue();
			 
			 backBtn = (ImageButton) findViewById(R.id.back);
		     backBtn.setOnClickListener(clickBtn);
		     
			 spbz=(LinearLayout) findViewById(R.id.spbz);
			 pinglunl=(LinearLayout) findViewById(R.id.pinglunl);
			 shl=(LinearLayout) findViewById(R.id.shl);
			 xtx=(LinearLayout) findViewById(R.id.xtx);
			 
			 spbz.setOnClickListener(clickBtn);
			 pinglunl.setOnClickListener(clickBtn);
			 shl.setOnClickListener(clickBtn);
			 xtx.setOnClickListener(clickBtn);
			
			 // Called last so every view field is bound before handler can write to it.
			 rquestsubmit1();
			 
			}

    //得到服务器返回结果
	 
		public void rquestsubmit1() {
			if (user == null) return;
			new Thread() {
				public void run() {
					// The worker thread writes this field and handler reads it on the main thread;
					// only the bitmaps travel inside the message.
					videosLooked = UserService
					.getnewgroups(user.getHead());
					// A null result sends no message, so the tiles stay unfilled and taps on them
					// are ignored.
					if (videosLooked != null) {
						List<Videoinfo> records = videosLooked.getRecords();
						// bitmaps[i] belongs to records.get(i); handler pairs them by the same
						// index.
						Bitmap[] bitmaps = new Bitmap[records.size()];
						for (int i = 0; i < records.size(); i++) {
							bitmaps[i] = imageLoader.returnBitMap(records.get(i).getVideoImgurl(), _dw.intValue(), _dh.intValue());
						}
						Message message = new Message();
						message.what = 0;
						message.obj = bitmaps;
						// The Handler was created on the activity's thread, so handleMessage runs
						// there and may update views.
						handler.sendMessage(message);
					}
				}
			}.start();
		}
		
		private Handler handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// Indexes 0 to 3 fill the four tiles in order; records past index 3 are looped
				// over but not shown.
				switch (msg.what) {
				case 0:
					videos = videosLooked.getRecords();
					Bitmap[] bitmaps = (Bitmap[]) msg.obj;
					Videoinfo v = new Videoinfo();
					for(int i=0;i<videos.size();i++){
						v=videos.get(i);	
				       Bitmap mp=bitmaps[i];
						if(i==0){
				         sptext.setText(v.getVideoName());
				         numinfo1.setText(v.getClicknum());
				         // The badge is shown only when the count string is not "0": "12" makes it
				         // visible, while "0" keeps the layout's default visibility.
				         if (!v.getClicknum().equals("0")) {
				        	 numinfo1.setVisibility(View.VISIBLE);
						}
				         spimg.setImageBitmap(mp);
						}else if(i==1){
						 pltext.setText(v.getVideoName());
						 numinfo2.setText(v.getClicknum());
						 if (!v.getClicknum().equals("0")) {
							 numinfo2.setVisibility(View.VISIBLE);
						  }
				         plimg.setImageBitmap(mp);
						}else if(i==2){
						 shtext.setText(v.getVideoName());
						 numinfo3.setText(v.getClicknum());
						 if (!v.getClicknum().equals("0")) {
							 numinfo3.setVisibility(View.VISIBLE);
						  }
				         shimg.setImageBitmap(mp);
						}else if(i==3){
						 xttext.setText(v.getVideoName());
						 numinfo4.setText(v.getClicknum());
						 if (!v.getClicknum().equals("0")) {
							 numinfo4.setVisibility(View.VISIBLE);
						  }
				         xtimg.setImageBitmap(mp);
						}
					}					
				break;
				default:
					break;
				}
			}	
		};
		
		/**
		 * Tile positions match handleMessage: spbz 0, pinglunl 1, shl 2, xtx 3. Each tile with a loaded record opens
		 * NewsInfoActivity with that record's id under "type" and its name under "name". It then
		 * finishes this screen, so back does not return here.
		 */
		private android.view.View.OnClickListener clickBtn=new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// The back button closes the screen without opening anything.
				case R.id.back:
					finish();
					break;
				case R.id.spbz:
					// The tap does nothing until handler has loaded enough records to reach this
					// tile's index.
					if (videos == null || videos.size() < 1) break;
					Intent intent = new Intent();
					intent.putExtra("type", videos.get(0).getVideoid());
					intent.putExtra("name", videos.get(0).getVideoName());
					intent.setClass(context,NewsInfoActivity.class);
					startActivity(intent);
					finish();
					break;
				case R.id.pinglunl:
					if (videos == null || videos.size() < 2) break;
					Intent intent1 = new Intent();
					intent1.putExtra("type", videos.get(1).getVideoid());
					intent1.putExtra("name", videos.get(1).getVideoName());
					intent1.setClass(context,NewsInfoActivity.class);
					startActivity(intent1);
					finish();
					break;
				case R.id.shl:
					if (videos == null || videos.size() < 3) break;
					Intent intent2 = new Intent();
					intent2.putExtra("type", videos.get(2).getVideoid());
					intent2.putExtra("name", videos.get(2).getVideoName());
					intent2.setClass(context,NewsInfoActivity.class);
					startActivity(intent2);
					finish();
					break;
				case R.id.xtx:
					if (videos == null || videos.size() < 4) break;
					Intent intent3 = new Intent();
					intent3.putExtra("type", videos.get(3).getVideoid());
					intent3.putExtra("name", videos.get(3).getVideoName());
					intent3.setClass(context,NewsInfoActivity.class);
					startActivity(intent3);
					finish();
					break;
				}
			}
		};
		
		  @Override  
		    public boolean onKeyDown(int keyCode, KeyEvent event) {
				  // The back key finishes the screen here. The method returns false for every key
				  // and never calls super.
				  if(keyCode==KeyEvent.KEYCODE_BACK){
					  finish();
				  }
				  return false;
		 }
	
}
