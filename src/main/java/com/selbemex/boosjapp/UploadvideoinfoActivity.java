/*
 * Collects a title, description and tags for a local video, shows its thumbnail, and queues the
 * video for upload. onCreate takes the Videoinfo from the intent extras and the user from the
 * application, then builds the thumbnail. The submit click checks the form, fills in the video,
 * saves the thumbnail as a PNG and calls requestSubmit. requestSubmit fetches an upload token on a
 * worker thread into the field up. The handler then reads up on the main thread, appends the video
 * to Stringcommon.upvideos, starts a MyTask with that list index, and opens UploadListActivity.
 */
package com.selbemex.boosjapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.Common.Commdata;
import com.selbemex.Common.DBOService;
import com.selbemex.Common.FileHelper;
import com.selbemex.Common.Stringcommon;
import com.selbemex.Service.UserService;
import com.selbemex.asynctask.MyTask;
import com.selbemex.bean.Uploadvideo;
import com.selbemex.bean.Userinfo;
import com.selbemex.bean.Videoinfo;
import com.selbemex.sl.ui.swipebacklayout.BaseSwipebackActivity;

import java.io.File;
import java.io.FileInputStream;

public class UploadvideoinfoActivity extends BaseSwipebackActivity {
	private Context context;
	private ImageView vimg;
	private EditText title,miaoshu,biaoqian;
	private Button shangchuan, quxiao;
	private LinearLayout backBtn;
	/**
	 * The three form values are trimmed on submit. headstr is the user's head value, sent with the
	 * token request and the task, and it stays null when there is no user.
	 */
	private String titlevalue, miaoshuvalue, biaoqianvalue, headstr;
	private Videoinfo video;
	private TextView sercon;
	private CheckBox cservice;
	/**
	 * Holds the 200x130 thumbnail, which is reused when the PNG is saved. It stays null if
	 * building the thumbnail threw.
	 */
	private Bitmap imageb;
	private Userinfo user;
	/**
	 * Written by the worker thread in requestSubmit and read by the handler after message 0
	 * arrives.
	 */
	private Uploadvideo up;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upvideoinfo);
		context = this;
		init();
		Intent intent = getIntent();
		 Bundle bundle = intent.getExtras();
		 // The starting intent must carry a Videoinfo under "videoinfo", because every later step
		 // reads video.
		 video = (Videoinfo) bundle.get("videoinfo");
		 Commdata app = (Commdata)getApplication();
		 user = app.getUser_2();
		 if (user != null) {
		 headstr = user.getHead();
		 }
	     setimagevalue();
	}

	private void init() {
		backBtn = (LinearLayout) findViewById(R.id.backBtn);
		vimg = (ImageView) findViewById(R.id.vimg);
		title = (EditText) findViewById(R.id.title);
		miaoshu = (EditText) findViewById(R.id.miaoshu);
		biaoqian = (EditText) findViewById(R.id.biaoqian);
		shangchuan = (Button) findViewById(R.id.shangchuan);
		quxiao = (Button) findViewById(R.id.quxiao);
		sercon= (TextView) findViewById(R.id.sercon);
		sercon.setOnClickListener(btnlis);
		shangchuan.setOnClickListener(btnlis);
		backBtn.setOnClickListener(btnlis);
		quxiao.setOnClickListener(btnlis);
		cservice=(CheckBox) findViewById(R.id.cservice);
	}
	
	private void setimagevalue()
	{
		 try {
			 // Any exception, such as a null bitmap from createVideoThumbnail, is caught here and
			 // leaves imageb null and the image view empty.
			 imageb = getVideoThumbnail(video.getAddresspath(), 200, 130, 3);
			vimg.setImageBitmap(imageb);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private View.OnClickListener btnlis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backBtn:
				UploadvideoinfoActivity.this.finish();
				break;
			case R.id.sercon:
				Intent i = new Intent();
				i.setClass(context, ServicexuzhiActivity.class);
				startActivity(i);
				break;
			case R.id.shangchuan:
				try {
					titlevalue = title.getText().toString().trim();
					miaoshuvalue = miaoshu.getText().toString().trim();
					biaoqianvalue = biaoqian.getText().toString().trim();
					// The title is required and may have at most 30 characters, so a 31-character
					// title shows a toast and stops.
					if(Stringcommon.isblank(titlevalue))
					{
						Toast.makeText(context, "请输入视频的标题", Toast.LENGTH_SHORT).show();
						return;
					}
					else
					{
						if(titlevalue.length()>30)
						{
							Toast.makeText(context, "标题长度请控制在30个字以内", Toast.LENGTH_SHORT).show();
							return;
						}
					}
					// more than 4 commas means more than 5 tags
					int costcount=0;
					// Full-width commas are turned into ASCII commas so both count toward the
					// limit. For example, "a，b,c,d,e,f" becomes five commas and is rejected, and
					// empty segments such as ",," count too.
					biaoqianvalue=biaoqianvalue.replaceAll("，", ",");
					for (int l=0;l<biaoqianvalue.length();l++)
					{
						if(",".equals(biaoqianvalue.charAt(l)+""))
						{
							costcount++;
						}
					}
					if(costcount>4)
					{
						Toast.makeText(context, "标签最多设置设为5个", Toast.LENGTH_SHORT).show();
						return;
					}
					if(!cservice.isChecked())
					{
						Toast toast=Toast.makeText(context, "您必须同意服务协议方可上传", 0);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						return;
					}
					// A default tag is filled in only after the count check, so a blank tag field
					// always passes.
					if(Stringcommon.isblank(biaoqianvalue))
					{
						biaoqianvalue="广场舞";
					}
					// This blocks a second submit while the token request runs. Only a failed
					// submit turns it back on.
					shangchuan.setClickable(false);
					video.setTitle(titlevalue);
					video.setMiaoshu(miaoshuvalue);
					video.setBiaoqian(biaoqianvalue);
					File file = new File(video.getAddresspath());
					FileInputStream fis = new FileInputStream(file);
					// The byte count from available() becomes the size sent to the token request
					// and to the task.
					int streamsize = fis.available();
					fis.close();
					try {
						// The PNG name is the video name up to its first dot, so "clip.v1.mp4"
						// gives "clip.png". A failure is only logged and the submit goes on.
						if(imageb!=null)
						FileHelper.saveBitmap(imageb, video.getVideoName()
								.split("\\.")[0]
								+ ".png");
					} catch (Exception e) {
						Log.d("d", "file==失败");
						e.printStackTrace();
					}
					video.setSize(streamsize + "");
					video.setUpstate("new");
					// Uses the same PNG name even when imageb was null or the save failed.
					video.setVideoImgurl(video.getVideoName().split("\\.")[0]
							+ ".png");
					requestSubmit(streamsize + "");
				} catch (Exception e) {
					e.printStackTrace();
					shangchuan.setClickable(true);
					Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.quxiao:
				UploadvideoinfoActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};

	private Handler handler = new Handler() {
		public void handleMessage(final android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// A null up means the token request returned nothing, so the button is re-enabled.
				if (up == null) {
					shangchuan.setClickable(true);
					Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
					break;
				}
				video.setUpurl(up.getUploadURL());
				video.setToken(up.getToken());
				// The video is appended at the end, so the index size-1 passed to MyTask points to
				// this entry.
				Stringcommon.upvideos.add(Stringcommon.upvideos.size(), video);
				DBOService.save(video);
				MyTask mTask = new MyTask();
				mTask.execute(video.getVideoName(), video.getSize() + "",
						headstr, video.getAddresspath(),
						(Stringcommon.upvideos.size() - 1) + "",
						up.getUploadURL(), up.getToken(),
						user != null ? user.getId() : null,
						user != null ? user.getName() : null);
				Stringcommon.ths.put(video.getVideoName(), mTask);
				Intent i=new Intent();
				i.setClass(context, UploadListActivity.class);
				// On success the button stays unclickable and this activity is not finished.
				startActivity(i);
				break;
			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	

	/**
	 * The network call runs off the main thread. The handler reads the field up rather than
	 * msg.obj.
	 */
	private void requestSubmit(final String streamsize) {
		new Thread() {
			@Override
			public void run() {
				up = UserService.getuptoken(video.getVideoName(), streamsize,
						headstr);
				Message message = new Message();
				message.what = 0;
				message.obj = up;
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * extractThumbnail scales and crops to width×height, and OPTIONS_RECYCLE_INPUT recycles the
	 * full-size source. A null result from createVideoThumbnail throws at getWidth, and the caller
	 * catches it.
	 */
	private Bitmap getVideoThumbnail(String videoPath, int width, int height,
			int kind) {
		Bitmap bitmap = null;
		bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		System.out.println("w" + bitmap.getWidth());
		System.out.println("h" + bitmap.getHeight());
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UploadvideoinfoActivity.this.finish();
		}
		// Returning false after finish lets the key event pass on to default handling.
		return false;
	}
}
