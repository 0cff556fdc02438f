/*
 * Shows the profile tab: it reads the current user from the application object and switches
 * between a signed-in view and a guest view. It loads the avatar and the team status on the shared
 * thread pool. Results come back to the UI thread through mHandle as message codes: 1 for the
 * cover, 0 for a toast, 2 for the avatar and 34 for the team. One click listener sends each entry
 * either to login or to its screen. Changing the cover goes from a popup to the camera or gallery,
 * then to a crop, then to setPicToView, which saves and uploads the image. The host activity must
 * implement userAct.
 */
package com.selbemex.boosjapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback;
import com.baidu.location.BDLocation;
import com.selbemex.Common.Commdata;
import com.selbemex.Common.Stringcommon;
import com.selbemex.Service.UserService;
import com.selbemex.asynctask.MyTask;
import com.selbemex.bean.Userinfo;
import com.selbemex.config.deviceInfo;
import com.selbemex.net.ThreadPoolUtils;
import com.selbemex.net.httpData;
import com.selbemex.net.imageLoader;
import com.selbemex.values.dimens;
import com.selbemex.view.ClipCircleImageView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * Lifecycle order: onAttach sets mCallback, onCreateView inflates the layout and calls init, init
 * wires the views, builds mHandle and calls initUser, and onResume calls initUser again.
 */
public class userFragment extends Fragment {
	private View thisview;
	private Context context;
	/**
	 * imgbmp is written on a pool thread and read on the UI thread when message 2 arrives;
	 * changeBitmap holds the latest cropped cover.
	 */
	private Bitmap imgbmp,changeBitmap;
	private Userinfo user;
	private Handler mHandle;
	private TextView username_user,name_user,reg_user;
	private ClipCircleImageView userimg;
	private Activity mainActivity;
	private ImageView me_gril,me_boy;
	private TextView chageimg;
	private LinearLayout shareBtn,personBtn,teamBtn,pageHead,myguanzhul,myvideo,chuanline,suggest,meDownload;
	/**
	 * teamOJ holds the latest team-check response and is read by message 34; phoneInfo is rebuilt
	 * on each feedback click.
	 */
	private JSONObject teamOJ,phoneInfo;
	/**
	 * Contract the host activity must implement, enforced by the cast in onAttach; this class
	 * calls only getlocation and openSetting.
	 */
	public interface userAct{ 
		public void startdingwei();
		public BDLocation getlocation();
		public void openSetting();
		public void openPage(int idx);
	}
	private userAct mCallback;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainActivity = getActivity();
		context = mainActivity;
		// attachToRoot is false because the fragment manager adds the returned view itself.
		thisview = inflater.inflate(R.layout.user, container, false);
		// init must run after inflation because it looks up children of thisview.
		init();
		return thisview;
	}
	
	/**
	 * Reapplies the cached avatar without a network fetch; does nothing until a user with a bitmap
	 * exists.
	 */
	public void onStart(){
		super.onStart();
		if(user!=null && user.getBitmapImage()!=null){
			  userimg.setImageBitmap(user.getBitmapImage());
		  }
	}
	
	public void init(){
		username_user = (TextView) thisview.findViewById(R.id.username_user);
		name_user = (TextView) thisview.findViewById(R.id.name_user);
		suggest = (LinearLayout) thisview.findViewById(R.id.suggest);
		meDownload = (LinearLayout) thisview.findViewById(R.id.meDownload);
		userimg = (ClipCircleImageView) thisview.findViewById(R.id.userImg);
		reg_user = (TextView) thisview.findViewById(R.id.reg_user);
		me_gril = (ImageView) thisview.findViewById(R.id.me_gril);
		me_boy = (ImageView) thisview.findViewById(R.id.me_boy);
		myvideo = ((LinearLayout) thisview.findViewById(R.id.myvideo));
		chuanline= ((LinearLayout) thisview.findViewById(R.id.chuanline));
		chageimg = (TextView) thisview.findViewById(R.id.chageimg);
		pageHead = (LinearLayout) thisview.findViewById(R.id.pageHead);
		myguanzhul =  (LinearLayout) thisview.findViewById(R.id.myguanzhul);
		personBtn =   (LinearLayout) thisview.findViewById(R.id.personBtn);
		shareBtn = (LinearLayout) thisview.findViewById(R.id.shareBtn);
		teamBtn =   (LinearLayout) thisview.findViewById(R.id.teamBtn);
		
		myguanzhul.setOnClickListener(clickBtn);
		personBtn.setOnClickListener(clickBtn);
		shareBtn.setOnClickListener(clickBtn);
		teamBtn.setOnClickListener(clickBtn);
		chageimg.setOnClickListener(clickBtn);
		chuanline.setOnClickListener(clickBtn);
		username_user.setOnClickListener(clickBtn);
		pageHead.setOnClickListener(clickBtn);
		suggest.setOnClickListener(clickBtn);
		reg_user.setOnClickListener(clickBtn);
		meDownload.setOnClickListener(clickBtn);
		myvideo.setOnClickListener(clickBtn);
		
		// settingBtn has no field; only its id is matched in clickBtn.
		thisview.findViewById(R.id.settingBtn).setOnClickListener(clickBtn);
		// init runs from onCreateView on the main thread, so this Handler delivers on the UI
		// thread; pool runnables hand results over only through shared fields plus a what code.
		mHandle = new Handler() {
			public void handleMessage(Message msg) {
				switch(msg.what){
				  case 1:
					  user.setCoverImage(changeBitmap);
					  pageHead.setBackgroundDrawable(new BitmapDrawable(changeBitmap));
					  break;
				  case 0:
					  // The toast text comes from the "signMsg" bundle key; if it equals the
					  // login-required text, login also opens with its own toast.
					  String _msg = msg.getData().getString("signMsg");
					  Toast.makeText(context,_msg, Toast.LENGTH_SHORT).show();
					  if(_msg.equals("请先登录")){openLogin(true);}
					  break;
				  case 2:
					  userimg.setImageBitmap(imgbmp);
					  break;
				  // If body.inTeam is true, the team position (default 0) and info.team.id are
				  // stored. Otherwise the team id becomes "0" and the position -1, which teamBtn
				  // reads as no team. For example, {"body":{"inTeam":false}} gives "0" and -1. A
				  // JSON error keeps the previous values.
				  case 34:
					  try{
						  JSONObject mInfo = teamOJ.getJSONObject("body");
						  boolean hasTeam = mInfo.optBoolean("inTeam", false);
						  Log.d("LOGCAT","hasTeam:"+hasTeam);
						  if(hasTeam){
							  user.setTeamPosition(mInfo.getJSONObject("info").optInt("position", 0));
							  user.setTeamId(mInfo.getJSONObject("info").getJSONObject("team").optString("id",""));
						  }else{
							  user.setTeamId("0");
							  user.setTeamPosition(-1);
						  }
					  }catch(Exception e){}
					  break;
				  default:
					  break;
				}
			}

		};
		initUser();
	}
	
	/**
	 * Signed in means a non-null user with a non-blank name. Only then are the push alias, team
	 * check and passport header set up.
	 */
	public void initUser(){
		 Commdata app = (Commdata) mainActivity.getApplication();
		 user = app.getUser_2();
		 if(user !=null && !Stringcommon.isblank(user.getName())){
			  addUid2Umeng();
			  getTeamCheck();
			  httpData.setPassport(user.getHead());
			  username_user.setVisibility(View.GONE);
			  reg_user.setVisibility(View.GONE);
			  name_user.setVisibility(View.VISIBLE);
			  name_user.setText(user.getName());
			  // Any non-null sex other than the female value shows the boy icon; a null sex falls
			  // through to the girl icon.
			  if(user.getSex()!=null && !user.getSex().equals("女")){
				  me_gril.setVisibility(View.GONE);
				  me_boy.setVisibility(View.VISIBLE);
			  }else{
				  me_boy.setVisibility(View.GONE);
				  me_gril.setVisibility(View.VISIBLE);
			  }
			  // The avatar box side is 120 times appScale, truncated by intValue. For example, 1.5
			  // gives 180.0 and so 180 px, while 1.33 gives 159.6 and so 159.
			  double _h = 120 * dimens.appScale;
			  double _w = 120 * dimens.appScale;
			  Double _dh = new Double(_h);
			  Double _dw = new Double(_w);
			  userimg.getLayoutParams().height = _dh.intValue();
			  userimg.getLayoutParams().width = _dw.intValue();
			 if(user!=null) {
				 if(user.getBitmapImage()!=null){
					  userimg.setImageBitmap(user.getBitmapImage());
				 }else{
					try{
					  Runnable bmpR = new Runnable(){
								@Override
								public void run() {
									// Runs on a pool thread and asks for a bitmap sized to the
									// avatar box; message 2 is posted only when a bitmap came
									// back.
									imgbmp = imageLoader.returnBitMap(user.getImageUrl(),_dw.intValue(),_dh.intValue());
									if(imgbmp!=null){
										 Message msg = new Message();
										 msg.what = 2;
										 mHandle.sendMessage(msg);
									}
								}
						  };
					ThreadPoolUtils.execute(bmpR);
					}catch(Exception e){}
				 }
			 }
			  
		  }else{
			  // Guest state: login and register links are shown, both sex icons are hidden and the
			  // default head image is used.
			  username_user.setVisibility(View.VISIBLE);
			  me_boy.setVisibility(View.GONE);
			  me_gril.setVisibility(View.GONE);
			  reg_user.setVisibility(View.VISIBLE);
			  name_user.setVisibility(View.GONE);
			  userimg.setImageDrawable(getResources().getDrawable(R.drawable.head_default));
		  }
	 }
	
	/**
	 * Copies the head token into a final local before queuing, so the request uses the value from
	 * call time. Message 34 is posted only when the response is non-null and the handler exists.
	 */
	private void getTeamCheck(){
		  final String _head = user.getHead();
		  Log.d("LOGCAT","head;"+_head);
		  Runnable relatedRun = new Runnable(){
				@Override
				public void run() {
					teamOJ = httpData.getCheckTeamInfo(_head);
					if(teamOJ!=null && mHandle!=null){
						 Message msg = new Message();
						 msg.what = 34;
						 mHandle.sendMessage(msg);
					}
				}
		  };
		 ThreadPoolUtils.execute(relatedRun);
	}
	
	/**
	 * A protected entry opens login when the user is null or the name is blank; teamBtn tests the
	 * head token instead. openLogin(true) adds a toast, while pageHead and username_user open
	 * login without one.
	 */
	private  View.OnClickListener clickBtn = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			 case R.id.personBtn:
				 if(user==null || Stringcommon.isblank(user.getName())){
					 openLogin(true);
				 }else{
					 try {
						 openPersonalPage(user.getId());
					 } catch (Exception e) {}
				 }
				 break;
			 case R.id.pageHead:
				 if(user==null || Stringcommon.isblank(user.getName())){
					 openLogin(false);
				 }else{
					 Intent intent = new Intent();
					 intent.setClass(context,Person_CenterActivity.class);
					 intent.putExtra("type","upinfo");
					 startActivity(intent);
				 };
				 break;
			 case R.id.chageimg:
				 if(user==null || Stringcommon.isblank(user.getName())){
					 openLogin(true);
				 }else{
					 selectMenuWindow = new SelectPicPopupWindow(mainActivity, selectItemsOnClick,null);
					 selectMenuWindow.showAtLocation(thisview,Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				 }
				 break;
			 case R.id.username_user:
				 openLogin(false);
				 break;
			 case R.id.reg_user:
				 Intent intent_1 = new Intent();
				 intent_1.setClass(context,registerPhoneActivity.class);
				 startActivity(intent_1);
				 break;
			 case R.id.teamBtn:
				 if(user==null || Stringcommon.isblank(user.getHead())){
					 openLogin(true);
				 }else{
					 try {
						 Intent teamIntent = new Intent();
						 // The id "0" set by message 34 opens newTeam with the host's latitude and
						 // longitude as strings. Any other id opens teamInfo with that id and
						 // position. An exception while building the intent is swallowed, and then
						 // no screen opens.
						 if(user.getTeamId().equals("0")){
							 teamIntent.setClass(context, newTeam.class);
							BDLocation location = mCallback.getlocation();
							teamIntent.putExtra("lat",""+location.getLatitude());
							teamIntent.putExtra("lon",""+location.getLongitude());
						 }else{
							 teamIntent.setClass(context, teamInfo.class);
							 teamIntent.putExtra("teamId",user.getTeamId());
							 teamIntent.putExtra("position",user.getTeamPosition());
						 }
						 startActivity(teamIntent);
					 } catch (Exception e) {}
				 }
				 break;
			 case R.id.myvideo:
				 if(user==null || Stringcommon.isblank(user.getName())){
					openLogin(true);
				 }else{
					Intent intent_myvideo = new Intent();
					intent_myvideo.setClass(context,VideosManageActivity.class);
					startActivity(intent_myvideo);
				 }
				 break;
			 case R.id.chuanline:
				 if(user==null || Stringcommon.isblank(user.getName())){
					 openLogin(true);
				}else{
					Intent intent_line = new Intent();
					intent_line.setClass(context,UploadvideoActivity.class);
					startActivity(intent_line);
				 }
				 break;
			 case R.id.meDownload:
				Intent intent_download = new Intent(context,downloadActivity.class);
				startActivity(intent_download);
				break;
			 case R.id.myguanzhul:
				 if(user==null || Stringcommon.isblank(user.getName())){
					 openLogin(true);
				 }else{
					Intent intent_myguan = new Intent();
					intent_myguan.setClass(context,MyfensiActivity.class);
					intent_myguan.putExtra("userid",user.getId());
					startActivity(intent_myguan);
				 }
				 break;
			 case R.id.suggest:
				 // Guests are sent as userID "0" with a guest nickname; the feedback screen opens
				 // after openOrGet's delay.
				 phoneInfo = new JSONObject();
				 try {
					if(user!=null && Stringcommon.isNotblank(user.getName())){
						phoneInfo.put("userID", user.getId());
						phoneInfo.put("nickName", user.getName());
					}else{
						phoneInfo.put("userID", "0");
						phoneInfo.put("nickName", "游客");
					}
				 } catch (Exception e) {}
				 openOrGet(true);
				 break;
			 case R.id.shareBtn:
				shareVideo();
				break;
			 case R.id.settingBtn:
				 mCallback.openSetting();
				 break;
			}
		}	
	};
	
	/**
	 * Opens a share panel for five platforms with fixed text, image and target page;
	 * umShareListener receives the outcome.
	 */
	private void shareVideo(){
		UMImage image = new UMImage(mainActivity, "http://www.videoapp.example/dist/square-dance/v3/images/logo.jpg");
		new ShareAction(mainActivity).withText("下载乐动舞蹈APP，美妙身材天天见！")
		        .withMedia(image).withTitle("乐动舞蹈")
		        .setDisplayList(SHARE_MEDIA.SINA,SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE)
		        .setCallback(umShareListener)
		        .withTargetUrl("http://www.videoapp.example/download/mdownload.html")
		        .open();
	}
	
	private void openPersonalPage(String _id){
		 Intent intent = new Intent(mainActivity, personalPage.class);
		 intent.putExtra("_pid",_id);
		 startActivity(intent);	
	}
	
	/**
	 * showToast true shows the login-needed toast first; either way LoginActivity starts.
	 */
	private void openLogin(Boolean showToast){
		if(showToast){Toast.makeText(context,"此功能需要登录，您还未登录！",Toast.LENGTH_SHORT).show();}
		 Intent intent = new Intent();
		 intent.setClass(context,LoginActivity.class);
	     startActivity(intent);
	}
	
	 private SelectPicPopupWindow selectMenuWindow;
	 /**
	  * Success and error each show a toast naming the platform, and an error also logs its
	  * message; cancel does nothing.
	  */
	 private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Log.d("plat","platform"+platform);
			Toast.makeText(mainActivity.getApplicationContext(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(mainActivity.getApplicationContext(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
			if(t!=null){
				Log.d("throw","throw:"+t.getMessage());
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {

		}
	};
	/**
	 * Request codes for startActivityForResult; the crop step uses the literal 3, matched in
	 * onActivityResult.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 2;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 1;// 从相册中选择
	 private View.OnClickListener selectItemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The popup is dismissed first. The camera writes the full image to fengmian.jpg in
			// cacheRoot through EXTRA_OUTPUT, and the gallery returns a content URI in the result
			// data.
			selectMenuWindow.dismiss();
			switch (v.getId()) {
				case R.id.take_usepic:
					Log.d("ddd","www==拍照");
					Intent intent_getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent_getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(deviceInfo.cacheRoot, "fengmian.jpg")));
					startActivityForResult(intent_getImageByCamera, PHOTO_REQUEST_TAKEPHOTO);
					break;
				case R.id.pick_usepic:
					Log.d("ddd","www==选择头像");
					Intent intent_getImage = new Intent(Intent.ACTION_PICK,null);
					intent_getImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(intent_getImage, PHOTO_REQUEST_GALLERY);
					break;
			   default:
				break;
			}
		}
	};
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		 try {
			 mCallback = (userAct) activity;
	        } catch (ClassCastException e) {
	           throw new ClassCastException(activity.toString() + " must implement getImageInfoListener"); }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		initUser();
		MobclickAgent.onResume(mainActivity);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(mainActivity);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("LOGCAT", "requestCode:" + requestCode);
		switch (requestCode) {
		                 case PHOTO_REQUEST_GALLERY:
		                      if (resultCode == Activity.RESULT_OK) {
		                          Log.d("ddd","www==直接从相册获取");
		                          if (data != null && data.getData()!=null && data.getData() != null)
		                              startPhotoZoom(data.getData());
		                      }
		                      break;
		                 case PHOTO_REQUEST_TAKEPHOTO:
		                      if (resultCode == Activity.RESULT_OK){
		                          Log.d("ddd","www==调用相机拍照时");
		                          File temp = new File(deviceInfo.cacheRoot + "fengmian.jpg");
		                          if(temp.exists())
		                              startPhotoZoom(Uri.fromFile(temp));
		                      }
		                      break;
		                 case 3:
		                      if (resultCode == Activity.RESULT_OK) {
		                          if (data != null)
		                              setPicToView(data);
		                      }
		                      break;
		}
			super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * Asks for a 2:1 crop. The output is 480 by 240 times the integer part of appScale: a scale of
	 * 1.5 becomes 1 and gives 480×240, and a scale of 2 gives 960×480. return-data makes the crop
	 * return the bitmap under the "data" extra.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 2);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是裁剪图片宽高
		int w = 240 * dimens.appScale.intValue();
		int h = 120 * dimens.appScale.intValue();
		intent.putExtra("outputX", w * 2);
		intent.putExtra("outputY", h * 2);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, 3);
   }
	
	/**
	 * Runs only when the crop result has extras. The bitmap is shown as the header background and
	 * stored as the cover, then written to caijian.png before the upload reads that path. The
	 * upload goes to the service root plus "/upload/cover" with the user's head token.
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
		   changeBitmap = extras.getParcelable("data");
		   pageHead.setBackgroundDrawable(new BitmapDrawable(changeBitmap));
		   user.setCoverImage(changeBitmap);
		   saveMyBitmap(changeBitmap);
		   String headstr = user.getHead();
	       String path = deviceInfo.cacheRoot + "caijian.png";
	       String urlstr = UserService.getRootUrl()+"/upload/cover"; 
	       MyTask.uploadFile(headstr,urlstr, "caijian.png",path);  
	   }
   }
	
	/**
	 * Overwrites caijian.png in cacheRoot; PNG is lossless, so the quality value 100 has no
	 * effect. An IOException is printed and not rethrown.
	 */
	public void saveMyBitmap(Bitmap bitmap){ 
		File f = new File(deviceInfo.cacheRoot , "caijian.png"); 
		try {
			f.createNewFile();
			FileOutputStream fOut = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut); 
            fOut.flush(); 
            fOut.close(); 
		} catch (IOException e) {
            e.printStackTrace();
        }
    }
	/**
	 * Registers the user id as a push alias of type "USERID"; the result is only logged.
	 */
	public void addUid2Umeng() {
		PushAgent mPushAgent = PushAgent.getInstance(context);
		mPushAgent.addAlias(user.getId(), "USERID",new UTrack.ICallBack() {
			 @Override
			public void onMessage(boolean isSuccess, String message) {
			 Log.d("LOGCAT", "send ID:"+isSuccess + "-" +message);}  });
	}
	
	// 判断是打开反馈界面还是获取未读消息数
    private void openOrGet(final boolean isOpenFeedback) {
    	    // Runs 500 ms later on the UI thread. True sets phoneInfo as extra info and opens the
    	    // feedback screen; false asks for the unread count, whose callbacks do nothing.
    	    mHandle.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	                if (isOpenFeedback) {
	                    FeedbackAPI.setAppExtInfo(phoneInfo);
	                    FeedbackAPI.openFeedbackActivity();
	                } else {
	                    FeedbackAPI.getFeedbackUnreadCount(new IUnreadCountCallback() {
	                        @Override
	                        public void onSuccess(int count) {}
	                        @Override
	                        public void onError(int errorCode, String errorMessage) {}
	                  });
	                }
	            }
	        }, 500);
	}
}
