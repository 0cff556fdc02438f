/*
 * Builds one page of a horizontal pager: a thumbnail with a title and, when hasUser is true, a
 * publisher panel with follow and support buttons. setupViews inflates the layout, sizes the views
 * from dimens and creates a Handler. setData parses one JSON item and records its link kind for
 * getType, getVid and getLink. It also starts image loads on ThreadPoolUtils workers. Workers
 * never touch views themselves: results come back as Handler messages (1 album image, 2 logo, 10
 * to 13 action replies).
 */
package com.selbemex.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.Common.Commdata;
import com.selbemex.Common.Stringcommon;
import com.selbemex.bean.Userinfo;
import com.selbemex.boosjapp.LoginActivity;
import com.selbemex.boosjapp.R;
import com.selbemex.net.ThreadPoolUtils;
import com.selbemex.net.httpData;
import com.selbemex.net.imageLoader;
import com.selbemex.values.dimens;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewPagerItemView extends FrameLayout{
	private Context _context;
	private Activity mainActivity;
	public ImageView mAlbumImageView;
	private TextView mALbumNameTextView,userNameTv,userTitleTv,fansCountTv,usersupport;
	private JSONObject mObject;
	private Bitmap mBitmap,uBitmap;
	/**
	 * Written by worker threads in setData and read by the Handler when message 1 or 2 arrives.
	 */
	private Bitmap imageBitmap,userLogoBitmap;
	private String imgUrl = "",uImgUrl = "",vid = "";
	/**
	 * Kind of item chosen in setData: 0 video, 1 conference, 2 user, 3 cinema, 4 tag, 5 subject, 6
	 * any other type, 7 liveshow, 8 ad.
	 */
	private int linkType = 0;
	private int imgW,imgH,userLogoW,userLogoH;
	private String linkUrl = "",uid ="";
	private CircleImageView userLogo;
	private LinearLayout userInfoPlan;
	private Handler mHandler; 
	private Userinfo user;
	private ImageView gz_icon,gz_icon_after;
	private ImageView zan_icon_after,zan_icon;
	/**
	 * Local copies of the publisher's counts; messages 10 to 13 step them by one on success, so
	 * the labels change without a reload.
	 */
	private int fansCount,supportCount;
	/**
	 * Initialized before the constructor body runs, so setupViews sees this value; it decides
	 * whether the publisher panel is shown and wired and whether messages 2 and 10 to 13 are acted
	 * on.
	 */
	private Boolean hasUser = false; 
	
	public ViewPagerItemView(Context context) {
		super(context);
		_context=context;
		// The cast requires the context to be an Activity; sendHttp later reads its Application to
		// find the signed-in user.
		mainActivity=(Activity)_context;
		setupViews();
	}

	public ViewPagerItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_context=context;  
		mainActivity=(Activity)_context;
		setupViews();
	}

	private void setupViews() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.viewpager_itemview, null);
		mAlbumImageView = (ImageView) view.findViewById(R.id.album_imgview);
		// Tagging the image with this item lets holders of the ImageView get back to the item and
		// its getters through getTag().
		mAlbumImageView.setTag(this);
		userInfoPlan = (LinearLayout)view.findViewById(R.id.userInfo);
		mALbumNameTextView = (TextView) view.findViewById(R.id.album_name);
		userNameTv = (TextView)view.findViewById(R.id.username);
		userTitleTv = (TextView)view.findViewById(R.id.usertitle);
		fansCountTv = (TextView)view.findViewById(R.id.fansCount);
		usersupport = (TextView)view.findViewById(R.id.usersupport);
		userLogo = (CircleImageView)view.findViewById(R.id.userlogo);
		gz_icon = (ImageView)view.findViewById(R.id.gz_icon);
		gz_icon_after = (ImageView)view.findViewById(R.id.gz_icon_after);
		// Each button has a plain and an "after" icon whose visibility the Handler swaps on
		// success, so the "after" icons start hidden.
		gz_icon_after.setVisibility(View.INVISIBLE);
		zan_icon = (ImageView)view.findViewById(R.id.zan_icon);
		zan_icon_after = (ImageView)view.findViewById(R.id.zan_icon_after);
		zan_icon_after.setVisibility(View.INVISIBLE);
		
		// clickBtn is already assigned here because field initializers run before the constructor
		// body.
		if(hasUser){
			userInfoPlan.setVisibility(View.VISIBLE);
			gz_icon.setOnClickListener(clickBtn);
			zan_icon.setOnClickListener(clickBtn);
			gz_icon_after.setOnClickListener(clickBtn);
			zan_icon_after.setOnClickListener(clickBtn);
		}else{
			userInfoPlan.setVisibility(View.GONE);
			this.removeView(userInfoPlan);
		}
		
		
		this.addView(view);
		// The album image spans the current width and 300 scaled units of height: with appScale
		// 1.5 that is 450 px, and intValue truncates, so 0.333 gives 99, not 100.
		imgW = dimens.curWidth;
		double _ih = 300.0 * dimens.appScale;
		Double _idh = new Double (_ih);   
		imgH = _idh.intValue();   
		mAlbumImageView.getLayoutParams().height = imgH;
		
		
		if(hasUser){
			// The round logo is square, 120 scaled units per side; with appScale 2.0 it becomes
			// 240 by 240.
			double _h = 120.0 * dimens.appScale;
			Double _dh = new Double (_h);   
			userLogoW = userLogoH =  _dh.intValue();   
			userLogo.getLayoutParams().width = userLogo.getLayoutParams().height = userLogoW;
		}
		
		
		
		// new Handler() binds to the looper of the thread running setupViews, so handleMessage
		// runs there and may update views.
		mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what==1){
					mAlbumImageView.setImageBitmap(imageBitmap);
				}else if(hasUser && msg.what==2){
					userLogo.setImageBitmap(userLogoBitmap);
				}else if(hasUser && msg.what==10){
					String _msg = msg.getData().getString("actMsg");
					// Success is recognised only by an exact match with the fixed success text;
					// any other reply leaves icons and counts unchanged but is still shown as a
					// toast.
					if(_msg.equals("操作成功")){
						
						zan_icon.setVisibility(View.INVISIBLE);
						zan_icon_after.setVisibility(View.VISIBLE);
						supportCount ++;
						usersupport.setText("赞("+supportCount+")");
					}
					Toast.makeText(_context, _msg, Toast.LENGTH_SHORT).show();
				}else if(hasUser && msg.what==11){
					String _msg = msg.getData().getString("actMsg");
					if(_msg.equals("操作成功")){
						zan_icon.setVisibility(View.VISIBLE);
						zan_icon_after.setVisibility(View.INVISIBLE);
						supportCount --;
						usersupport.setText("赞("+supportCount+")");
					}
					Toast.makeText(_context, _msg, Toast.LENGTH_SHORT).show();
				}else if(hasUser && msg.what==12){
					String _msg = msg.getData().getString("actMsg");
					if(_msg.equals("操作成功")){
						gz_icon.setVisibility(View.INVISIBLE);
						gz_icon_after.setVisibility(View.VISIBLE);
						fansCount ++;
						fansCountTv.setText("关注("+fansCount+")");
					}
					Toast.makeText(_context, _msg, Toast.LENGTH_SHORT).show();
				}else if(hasUser && msg.what==13){
					String _msg = msg.getData().getString("actMsg");
					if(_msg.equals("操作成功")){
						gz_icon.setVisibility(View.VISIBLE);
						gz_icon_after.setVisibility(View.INVISIBLE);
						fansCount --;
						fansCountTv.setText("关注("+fansCount+")");
					}
					Toast.makeText(_context, _msg, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	/**
	 * title, type and link are read with getString, so a missing key throws JSONException. The
	 * catch below only logs it, and every later step, image loading included, is skipped. An item
	 * of type ad gets a prefix before its title.
	 */
	public void setData(JSONObject object) {
		mObject = object;
		try {
			String name = object.getString("title");
			if(object.getString("type").equals("ad")){
				name = "(广告)"+name;
			}
			linkUrl = object.getString("link");
			// Only video, liveshow, conference and user items carry detail.id; for the other kinds
			// vid keeps the value it had before this call.
			if(object.getString("type").equals("video")){
				linkType = 0;
				vid = object.getJSONObject("detail").getString("id");
			}else if(object.getString("type").equals("liveshow")){
				linkType = 7;
				vid = object.getJSONObject("detail").getString("id");
			}else if(object.getString("type").equals("conference")){
				linkType = 1;
				vid = object.getJSONObject("detail").getString("id");
			}else if(object.getString("type").equals("user")){
				linkType = 2;
				vid = object.getJSONObject("detail").getString("id");
			}else if(object.getString("type").equals("cinema")){
				linkType = 3;
			}else if(object.getString("type").equals("tag")){
				linkType = 4;
			}else if(object.getString("type").equals("subject")){
				linkType = 5;
			}else if(object.getString("type").equals("ad")){
				linkType = 8;
			}else{
				linkType = 6; 
			}
			
			// optString gives empty text when thumb is absent, and the load below still runs with
			// that URL.
			imgUrl = object.optString("thumb", "");
			mALbumNameTextView.setText(name);
			try{
				// The bitmap is fetched on a pool thread at the size computed in setupViews; only
				// the Handler, on message 1, puts it into the view.
				Runnable bmpR = new Runnable() {
					public void run() {
						imageBitmap = imageLoader.returnBitMap(imgUrl,imgW,imgH);
						if(imageBitmap != null){
							Message  msg = new Message();
							msg.what = 1;
							mHandler.sendMessage(msg);
						}
					}
				};
				ThreadPoolUtils.execute(bmpR);
			}catch(Exception e){}
			
			if(hasUser){
				// Here the item must hold a user object with imageUrl, name, id, fansCount and
				// support; the two counts arrive as strings and must hold decimal integers for
				// parseInt.
				JSONObject userObj = object.getJSONObject("user");
				uImgUrl = userObj.getString("imageUrl");
				userNameTv.setText(userObj.getString("name"));
				uid = userObj.getString("id");
				userTitleTv.setText(name + " 发布者");
				fansCount = Integer.parseInt(userObj.getString("fansCount"));
				supportCount = Integer.parseInt(userObj.getString("support"));
				fansCountTv.setText("关注("+fansCount+")");
				usersupport.setText("赞("+supportCount+")");
				
				try{
					Runnable ubmpR = new Runnable() {
						public void run() {
							userLogoBitmap = imageLoader.returnBitMap(uImgUrl,userLogoW,userLogoH);
							if(userLogoBitmap != null){
								Message  msg = new Message();
								msg.what = 2;
								mHandler.sendMessage(msg);
							}
						}
					};
					ThreadPoolUtils.execute(ubmpR);
				}catch(Exception e){}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}	

	 /**
	  * Maps each icon to the request code sendHttp posts back: the plain icons turn an action on,
	  * the "after" icons turn it off.
	  */
	 private OnClickListener clickBtn = new OnClickListener(){
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.zan_icon:
					sendHttp(10);
					break;
				case R.id.zan_icon_after:
					sendHttp(11);
					break;
				case R.id.gz_icon:
					sendHttp(12);
					break;
				case R.id.gz_icon_after:
					sendHttp(13);
					break;
			}	
		}
	 };
	
	 // 10/11: support on/off, 12/13: follow/unfollow; the result is posted back with the same code
	 private void sendHttp(final int _code){
			// The signed-in user is looked up lazily and cached in user. If the Application has
			// none with a name, the login screen opens and no request is sent.
			if(user==null||Stringcommon.isblank(user.getName())){
				Commdata app=(Commdata)mainActivity.getApplication();
				user=app.getUser_2();
				if(user==null||Stringcommon.isblank(user.getName())){
					openLogin(true);
					return;
				}
			}
		 final String _head = user.getHead();
		 Runnable httpRun=new Runnable(){
				public void run() {
					// This failure text stays the reply if the code matches no case.
					String _msg="操作失败";
					switch (_code) {
					case 10:
						_msg=httpData.getSupportInfo(_head,uid,1);
						break;
					case 11:
						_msg=httpData.getSupportInfo(_head,uid,0);
						break;
					case 12:
						// Follow sends flag 0 and unfollow sends flag 1 to getAttentionInfo.
						_msg=httpData.getAttentionInfo(_head,uid,0);
						break;
					case 13:
						_msg=httpData.getAttentionInfo(_head,uid,1);
						break;
					}
					// what is set to the request code so handleMessage knows which icons and count
					// to change.
					if(mHandler!=null){
						Message msg=new Message();
						msg.what=_code;
						Bundle bundle = new Bundle();
						bundle.putString("actMsg", _msg);
						msg.setData(bundle);
						mHandler.sendMessage(msg);
					}		
				}
		 };
		 ThreadPoolUtils.execute(httpRun);
	}
	
	public String getVid(){
		return vid;
	}	
	public int getType(){
		return linkType;
	}
	public String getLink(){
		return linkUrl;
	}	
	/**
	 * Clears the album image. The logo is cleared and uBitmap recycled only inside the branch
	 * where mBitmap was non-null and not yet recycled.
	 */
	public void recycle() {
		mAlbumImageView.setImageBitmap(null);
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
			userLogo.setImageBitmap(null);
			if (uBitmap != null && !uBitmap.isRecycled()) {
				uBitmap.recycle();
				uBitmap = null;
			}
		}
	}
	

	/**
	 * Opens LoginActivity from the view's context, optionally first telling the user that login is
	 * required.
	 */
	private void openLogin(Boolean showToast){
		if(showToast){
			Toast.makeText(_context, "此功能需要登录，您还未登录！", Toast.LENGTH_SHORT).show();
		}
		Intent intent = new Intent();
		intent.setClass(_context, LoginActivity.class);
		_context.startActivity(intent);
	}	
}
