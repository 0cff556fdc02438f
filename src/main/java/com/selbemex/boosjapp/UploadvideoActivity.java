/*
 * Lets the logged-in user record a new video with the camera app or pick one from the device
 * gallery, then hands the chosen file as a Videoinfo to UploadvideoinfoActivity and closes itself.
 * Button clicks check free space, the active network and Wi-Fi state, and the number of entries
 * DBOService.getData("2") returns, which caps uploads at two at a time. Off Wi-Fi, the shared
 * alertDialog asks first, and its positive button repeats the launch that uptype selects. Request
 * code 1 marks a gallery pick and code 2 a recording, and onActivityResult branches on these.
 */
package com.selbemex.boosjapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selbemex.Common.Commdata;
import com.selbemex.Common.DBOService;
import com.selbemex.Common.DBOpenHelper;
import com.selbemex.Common.Stringcommon;
import com.selbemex.bean.Userinfo;
import com.selbemex.bean.Videoinfo;
import com.selbemex.config.deviceInfo;
import com.selbemex.net.streamDownLoadManager;
import com.selbemex.sl.ui.swipebacklayout.BaseSwipebackActivity;

import java.io.File;
import java.util.Date;

public class UploadvideoActivity extends BaseSwipebackActivity {
	private Userinfo user;
	private LayoutInflater inflater;
	private LinearLayout chuanbtn,chuanbtnb;
	private LinearLayout jin;
	private String headstr="";
	private Context context;
	private LinearLayout headli;
	private PicPopupWindow menuWindow; // 弹出框
	private SelectPicPopupWindow selectMenuWindow;
	/**
	 * Name of the file the camera app is asked to write. It is set before each recording launch
	 * and read again in onActivityResult case 2, so it must not change in between.
	 */
	private String upfilename="";
	private String uptype="";//bendi 本地上传 paishe 拍摄上传
	
	// 弹出框按钮
	DialogInterface.OnClickListener alertListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case AlertDialog.BUTTON_POSITIVE:
				// The cap is checked again here because the dialog only appears when Wi-Fi is
				// down, and that path skipped the cap test in btnlis.
				if(DBOService.getData("2").size()>=2) {
					Toast.makeText(context, "您最多只能同时上传两个视频", Toast.LENGTH_SHORT).show();
					break;
				}
				if(uptype.equals("bendi")){
					Log.d("ddd","www==本地视频");
					Intent intent = new Intent(Intent.ACTION_PICK, null);
					intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
					startActivityForResult(intent, 1);
				}
				else {
					Log.d("res","www==录制视频");
					 Intent intent=new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
					// This recording path names the file by the current time in milliseconds,
					// while the direct Wi-Fi path in btnlis uses a random six-digit number.
					upfilename=new Date().getTime()+".mp4";
					 intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(deviceInfo.dataRoot,upfilename)));  
					 startActivityForResult(intent,2);  
				}
				break;
			case AlertDialog.BUTTON_NEGATIVE:
				// dismiss keeps the one dialog so showalert can reuse it with a new message.
				alertDialog.dismiss();
				break;
			}
		}
	};
	private AlertDialog alertDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loadvideo);
		Commdata data = (Commdata) getApplication();
		user = data.getUser_2();
		if(user!=null){
			headstr = user.getHead();
		}
		context = UploadvideoActivity.this;
		
		init();

		 // Entries in state "1" are deleted each time the page opens. If that throws and
		 // DBOService has no helper yet, the helper is created and the delete is tried once more;
		 // a failure in that retry is not caught here.
		 try{DBOService.deleteupvideobystate("1");}catch (Exception e) {
			if(DBOService.openHelper==null)
			{
				DBOService.initdata(new DBOpenHelper(context));
				DBOService.deleteupvideobystate("1");
			}
			e.printStackTrace();
		}
   }

	private void init() {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Button listeners are attached only when a user is present; without one the buttons have
		// no listener and do nothing.
		if (user != null) {
			chuanbtn = (LinearLayout) findViewById(R.id.chuanbtn);
			chuanbtnb=(LinearLayout) findViewById(R.id.chuanbtnb);
			jin=(LinearLayout) findViewById(R.id.jin);
			headli = (LinearLayout) findViewById(R.id.headli);
			headli.setOnClickListener(btnlis);
			 chuanbtn.setOnClickListener(btnlis);
			 chuanbtnb.setOnClickListener(btnlis);
			jin.setOnClickListener(btnlis);
		}
		 // One dialog is built up front, with both buttons routed to alertListener; showalert only
		 // swaps its message before showing it.
		 alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", alertListener);
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", alertListener);

	}
   private void showalert(String msg){
   	alertDialog.setMessage(msg);
		alertDialog.show();
   }
   
	
	private View.OnClickListener btnlis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.headli:
				Intent intent_show = new Intent();
				intent_show.setClass(context, MainActivity.class);
				startActivity(intent_show);
				break;
			case R.id.chuanbtn:
				// Recording first compares getSDFreeSize against 180; the gallery button makes no
				// such check.
				if(streamDownLoadManager.getSDFreeSize()<=180){
					Toast.makeText(context, "对不起，内存空间不足,请清理空间后操作", Toast.LENGTH_SHORT).show();
					break;
				}
				uptype="paishe";
				ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = connMgr.getActiveNetworkInfo();
				// With no active network there is nothing to upload over, so only a toast is
				// shown.
				if (info != null) {
					NetworkInfo.State wifi = connMgr.getNetworkInfo(
							ConnectivityManager.TYPE_WIFI).getState();
					// Wi-Fi that is connected or connecting goes straight to the launch; any other
					// state asks through the dialog first.
					if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
					    if(DBOService.getData("2").size()>=2) {
					    	Toast.makeText(context, "最多上传两个视频", Toast.LENGTH_SHORT).show();break;
					    }
						 Log.d("ddd","www==录制视频");
						 Intent intent=new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
						 // Math.random() is in [0,1), so (r*9+1)*100000 lies in [100000, 1000000)
						 // and the cast gives six digits; for example r = 0.5 gives 550000.mp4.
						 // Names can repeat between recordings.
						 upfilename=((int)((Math.random()*9+1)*100000))+".mp4";
						 intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(deviceInfo.dataRoot,upfilename)));
						 startActivityForResult(intent,2);
						 
					} else {
						showalert("当前非wifi网络环境,确定继续上传吗?");
					}
				} else {
					Toast.makeText(UploadvideoActivity.this, "网络连接失败!请检查网络是否打开",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.chuanbtnb:
				// uptype is set before any dialog so that alertListener knows which launch to
				// repeat.
				uptype="bendi";
				ConnectivityManager connMgrb = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo infob = connMgrb.getActiveNetworkInfo();
				if (infob != null) {
					NetworkInfo.State wifi = connMgrb.getNetworkInfo(
							ConnectivityManager.TYPE_WIFI).getState();
					if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
						if(DBOService.getData("2").size()>=2) {
							Toast.makeText(context, "您最多只能同时上传两个视频", Toast.LENGTH_SHORT).show();break;
						}
						Log.d("ddd","www==本地视频");
						 Intent intentb = new Intent(Intent.ACTION_PICK, null);
						 intentb.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
						 startActivityForResult(intentb, 1);
					} else {
						showalert("当前非wifi网络环境,确定继续上传吗?");
					}
				} else {
					Toast.makeText(UploadvideoActivity.this, "网络连接失败!请检查网络是否打开",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.jin:
				Intent intentjin = new Intent();
				intentjin.setClass(context, UploadListActivity.class);
				startActivity(intentjin);
				break;
			}
		}
	};

	/**
	 * When change_usepic is tapped, it opens SelectPicPopupWindow at the bottom centre of chuanre
	 * and calls hideopaizhao on it.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.change_usepic:
				selectMenuWindow = new SelectPicPopupWindow(
						UploadvideoActivity.this, selectItemsOnClick,null);
				selectMenuWindow.showAtLocation((View) findViewById(R.id.chuanre),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				selectMenuWindow.hideopaizhao();
				break;
			}
		}
	};

	
	/**
	 * Same two launches as btnlis, but without the network, space or upload-count checks.
	 */
	private View.OnClickListener selectItemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			selectMenuWindow.dismiss();
			switch (v.getId()) {
			case R.id.take_usepic:
				Log.d("ddd","www==录制视频");
				 Intent intent=new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				 upfilename=new Date().getTime()+".mp4";
				 intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(deviceInfo.dataRoot,upfilename)));
				 startActivityForResult(intent,2);
				break;
			case R.id.pick_usepic:
				Log.d("ddd","www==本地视频");
				 Intent intentb = new Intent(Intent.ACTION_PICK, null);
				 intentb.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
				 startActivityForResult(intentb, 1);
				break;
			}
		}
	};
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:// 本地视频
			// A cancelled pick returns no data, so nothing happens.
			if (resultCode == RESULT_OK && null != data) {

				Uri selectedImageUri=null;
				String selectedPath="";
				try {
					selectedImageUri = data.getData();
					// getPath asks the media provider for the file's DATA column; when that comes
					// back blank, the URI's own path is used instead.
					if(Stringcommon.isblank(getPath(selectedImageUri))) selectedPath=selectedImageUri.getPath();
					else selectedPath = getPath(selectedImageUri);
					Log.i("res", "地址=="+selectedPath);
					File f = new File(selectedPath);
					// A missing or empty file stops the flow before any upload screen opens.
					if(!f.exists()||f.length()<1) {
						Toast.makeText(context, "对不起，获取视频失败，请重新操作", Toast.LENGTH_SHORT).show(); break;
					}
				} catch (Exception e) {
					try {
						Toast.makeText(context, "进来了"+selectedImageUri.getPath(), Toast.LENGTH_SHORT).show();
					} catch (Exception e2) {
						Toast.makeText(context, "截取图片失败，请输入操作", Toast.LENGTH_SHORT).show();
						break;
					}
				}
				
				// The name is the part after the last slash; for example, /sdcard/DCIM/a.mp4 gives
				// a.mp4. It is the key for the DBOService lookup.
				String name=selectedPath.substring(selectedPath.lastIndexOf("/")+1).trim();
				try {
					Videoinfo v=DBOService.getVideoByname(name);
					if(v!=null) 
					{
						// A stored entry whose isok is "2" is refused as still uploading.
						// Otherwise, the first matching entry in Stringcommon.upvideos is marked
						// "ok" and renamed with a suffix, so it no longer matches this name.
						if(v.getIsok().equals("2")) {
							Toast.makeText(context, "该视频正在上传", Toast.LENGTH_SHORT).show();break;
						}
						for(int i=0;i<Stringcommon.upvideos.size();i++)
						{
							if(Stringcommon.upvideos.get(i).getVideoName().equals(name)) {
								Stringcommon.upvideos.get(i).setIsok("ok");
								Stringcommon.upvideos.get(i).setVideoName(name+"rnm");
								break;
							}
						}
					}
					
					Videoinfo video = new Videoinfo();
					video.setVideoName(name.trim());
					video.setAddresspath(selectedPath);
					Intent intenti = new Intent();
					intenti.setClass(context, UploadvideoinfoActivity.class);
					// 设置传递文件
					intenti.putExtra("videoinfo",video);
					startActivity(intenti);
					// finish removes this page, so Back from the info screen does not return here.
					finish();

				} catch (Exception e) {
					Toast.makeText(context, "对不起，路径选择不正确..", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
			break;
		case 2://拍摄视频
			if(resultCode==RESULT_OK){
				super.onActivityResult(requestCode, resultCode, data);
				// The path is rebuilt from deviceInfo.dataRoot and upfilename, matching the
				// EXTRA_OUTPUT given at launch; the result Intent is not read.
				String path=new File(deviceInfo.dataRoot,upfilename).getPath();
				File f = new File(path);
				Log.i("res", f.length()+path+"地址");
				// Only existence is checked here, not size, unlike the gallery branch.
				if(!f.exists()) {
					Toast.makeText(context, "录制失败，请重新录制"+path, Toast.LENGTH_SHORT).show();break;
				}
				
				try {
					Videoinfo video = new Videoinfo();
					video.setVideoName(upfilename.trim());
					video.setAddresspath(path);
					Intent intenti = new Intent();
					intenti.setClass(context, UploadvideoinfoActivity.class);
					// 设置传递文件
					intenti.putExtra("videoinfo",video);
					startActivity(intenti);
					finish();
					
				} catch (Exception e) {
					Log.d("path","path==系统错误");
					e.printStackTrace();
				}
			}
			else if(resultCode==RESULT_CANCELED)
			{
				Toast.makeText(context, "你取消视频录制", Toast.LENGTH_LONG).show();
			}
			else
			{
				Toast.makeText(context, "视频录制失败请重新录制", Toast.LENGTH_LONG).show();
			}
			break;
		 }
	}
	
	/**
	 * Reads the DATA column of the first row. Any failure, such as a null cursor or an empty
	 * result, is caught and yields the empty string, which the caller treats as blank.
	 */
	public String getPath(Uri uri) throws Exception{
		 String name="";
		 try{
	      String[] projection = { MediaStore.Images.Media.DATA };
	  
	      Cursor cursor = managedQuery(uri, projection, null, null, null);
	      int column_index = cursor
	          .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	      cursor.moveToFirst();
	      name=cursor.getString(column_index);
		 }catch (Exception e) {
			 e.printStackTrace();
		}
	      return name;
	 }
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Makes a frame thumbnail of the given kind, then scales it to width by height;
	 * OPTIONS_RECYCLE_INPUT lets the unscaled bitmap be recycled.
	 */
	private Bitmap getVideoThumbnail(String videoPath, int width, int height,
			int kind) {
		Bitmap bitmap = null;
		// 获取视频的缩略图
		bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
}
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super is not called, so the activity's default key handling is skipped. Back starts
		// MainActivity instead of finishing this one, and false reports every key as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent_show = new Intent();
			intent_show.setClass(context, MainActivity.class);
			startActivity(intent_show);
		}
		return false;
	}
}
