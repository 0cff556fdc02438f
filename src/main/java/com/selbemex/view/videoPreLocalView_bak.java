/*
 * Shows one locally stored video or music item as a list row and handles its actions. setInfo
 * fills the row from a JSON record, and the click listener routes taps on the preview and on the
 * continue and wait buttons. A music row plays its downloaded mp3 through its own MediaPlayer, and
 * the same buttons can instead restart or stop a download through streamDownLoadManager. The
 * visibility of goonBtn and waitBtn serves as the row's state: the methods flip them as a pair and
 * test them before acting. Which meaning the buttons have depends on _type and on whether
 * showProgress made the progress bar visible, and preview bitmaps are decoded on a pool thread and
 * applied through mHandler.
 */
package com.selbemex.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.boosjapp.R;
import com.selbemex.boosjapp.downloadActivity;
import com.selbemex.boosjapp.playerActivity;
import com.selbemex.math.mathFactory;
import com.selbemex.net.ThreadPoolUtils;
import com.selbemex.net.imageLoader;
import com.selbemex.net.streamDownLoadManager;
import com.selbemex.values.dimens;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class videoPreLocalView_bak extends LinearLayout{
	private TextView nameT;
	private TextView titleT;
    private String Vid;
    private String _title;
    private int _size = 0;
    private String _type;
    private JSONObject mInfo;
    private CheckBox delCheck;
    private ImageView headIco;
    private ImageView goonBtn;
    private ImageView waitBtn;
    private Bitmap imageBitmap;
    private ImageView preImage;
    private TextView pecText;
    private ProgressBar downloadPec;
    private TextView send2pcBtn;
    private String imgUrl;
    private MediaPlayer mPlayer = null;
    private RelativeLayout btnSpace;
    private boolean forDownload = false;
    /**
     * Command code passed to the host downloadActivity's action2All before this row starts playing
     * music.
     */
    private final int STOPMUSIC = 9;
    /**
     * Host activity taken from the constructor's context; it is used to start activities, show
     * toasts and reach downloadActivity.
     */
    private Activity mainActivity;

    public videoPreLocalView_bak(Context context) {
		super(context);
		init(context);
	}
	public videoPreLocalView_bak(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	private void init(Context context)
	{
		// The cast requires the view to be created with an Activity context; any other Context
		// throws ClassCastException here.
		mainActivity = (Activity) context;
		LayoutInflater.from(context).inflate(R.layout.videopredown_layout,
				this);
		this.nameT = (TextView) findViewById(R.id.username);
		this.titleT = (TextView) findViewById(R.id.videotitle);
		this.btnSpace = (RelativeLayout) findViewById(R.id.btnSpace);
		this.delCheck = (CheckBox) findViewById(R.id.delCheck);
		this.goonBtn = (ImageView) findViewById(R.id.goonBtn);
		this.waitBtn = (ImageView) findViewById(R.id.waitBtn);
		this.headIco = (ImageView) findViewById(R.id.headIco);
		this.preImage = (ImageView) findViewById(R.id.preImage);
		this.pecText = (TextView) findViewById(R.id.pecText); 
		this.send2pcBtn = (TextView) findViewById(R.id.send2pcBtn);
		this.downloadPec = (ProgressBar)findViewById(R.id.downloadPec);
		// All controls start hidden; setInfo, showProgress and showPlayCtrl decide later which
		// ones appear.
		this.goonBtn.setVisibility(View.INVISIBLE);
		this.waitBtn.setVisibility(View.INVISIBLE);
		this.downloadPec.setVisibility(View.INVISIBLE);
		this.send2pcBtn.setVisibility(View.INVISIBLE);
		// clickBtn is already non-null here because field initializers run before the constructor
		// body calls init.
		this.goonBtn.setOnClickListener(clickBtn);
		this.waitBtn.setOnClickListener(clickBtn);
		this.send2pcBtn.setOnClickListener(clickBtn);
		this.preImage.setOnClickListener(clickBtn);
		// The checkbox is inflated with the layout but stays detached from btnSpace until
		// showCheckBox adds it back.
		hideCheckBox();
		
		// The no-argument Handler binds to the looper of the thread that constructs the view, so
		// bitmaps decoded on pool threads are applied on that thread.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					preImage.setImageBitmap(imageBitmap);
				}
			}
		};
	}
	private void initShareVideoIntent(String shaName , String filePath)
    {
    	Intent shareIntent = new Intent(Intent.ACTION_SEND);    
    	shareIntent.setType("video/*");     
    	PackageManager pm = mainActivity.getPackageManager();
    	List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
    	if(!resInfo.isEmpty()){
    		boolean isExit = false;
    		for(ResolveInfo info : resInfo){
    			if(!(info.activityInfo.name.contains(shaName))) continue;
                shareIntent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(new File(filePath)));  
                shareIntent.setPackage(info.activityInfo.packageName);  
                shareIntent.setClassName(info.activityInfo.packageName,info.activityInfo.name);  
                isExit = true;
                break;
    		}
    		if(isExit)
    			mainActivity.startActivity(shareIntent);  
    	}
    }
    /**
     * Reports the outcome of shareVideo with a toast naming the platform; errors also log the
     * throwable's message, and a cancel does nothing.
     */
    private  UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Log.d("plat","platform"+platform);
		Toast.makeText(mainActivity,platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
		Toast.makeText(mainActivity,platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
			if(t!=null){
				Log.d("throw","throw:"+t.getMessage());
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			
		}
	};
    /**
     * Wraps the video URL, thumbnail, title and description in the share library's media objects
     * and opens its panel with five platforms, reporting back through umShareListener.
     */
    private void shareVideo(String videourl,String thumb,String videotitle,String desc)
    {
    	UMImage image = new UMImage(mainActivity , thumb);
    	UMVideo video = new UMVideo(videourl);
		video.setTitle(videotitle);
		video.setThumb(image);
		video.setDescription(desc);
		new ShareAction(mainActivity).withText("下载播视广场舞APP，美妙身材天天见！")
		        .withMedia(video)
		        .withTitle("播视广场舞")
		        .setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE)
		        .setCallback(umShareListener)
		        .open();
    }
    private OnClickListener clickBtn = new OnClickListener(){
		@Override
		public void onClick(View v) {
			// _type must be set by setInfo or setType before any tap, because the preview, goonBtn
			// and waitBtn cases call equals on it.
			switch(v.getId())
			{
    			case R.id.preImage:
    			   if(_type.equals("video"))
    			      openPlayerView(Vid);
    		       break;
				case R.id.send2pcBtn:
					Log.i("url", "callback");
					break;
			
    			case R.id.goonBtn:
		    	    // A music row outside download mode (progress bar hidden) plays its file,
		    	    // while a video row or any row showing progress restarts its download instead.
		    	    // A row of any other type outside download mode does nothing.
		    	    if(!_type.equals("video") && downloadPec.getVisibility() != View.VISIBLE)
		    	    {
		    		    if(_type.equals("music"))
		    			   playMusic();
		    	    }else{
		    	    	startDownload();
		    	    }
			    break;
		        case R.id.waitBtn:
		    		// This mirrors goonBtn: video rows and rows in download mode stop the
		    		// download, and music rows pause playback.
		    		if(_type.equals("video") || downloadPec.getVisibility() == View.VISIBLE){
		    			stopDownload();
		    		}else{
		    			if(_type.equals("music"))
		    				pauseMusic();
		    		}
			    break;
			}
		}};
		private Handler mHandler;
		
		public void playMusic()
		{
			Log.d("LOGCAT","class name:"+mainActivity.getLocalClassName());
			// Only when the host is downloadActivity, compared by its class name relative to the
			// package, is STOPMUSIC passed to action2All before this row plays.
			if(mainActivity.getLocalClassName().equals("downloadActivity")){
				((downloadActivity)mainActivity).action2All(STOPMUSIC);
			}
			goonBtn.setVisibility(View.INVISIBLE);
			waitBtn.setVisibility(View.VISIBLE);
			// A null player means nothing is loaded yet. A new one is built for the download path
			// plus Vid plus ".mp3", prepared asynchronously and started once prepared. An existing
			// player is only resumed when it is not already playing.
			if(mPlayer == null){
				try{
					mPlayer = new MediaPlayer();
					String path = streamDownLoadManager.getDownloadPath() + this.Vid + ".mp3";
					mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mPlayer.setDataSource(path);
					mPlayer.prepareAsync();
					mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							mPlayer.start();
						}
					});
				}catch(Exception e) {
					Log.d("LOGCAT", "err:" + e.toString());
					// After any setup failure the half-built player is released and cleared, so
					// the next tap starts over with a fresh one.
					if(mPlayer != null){
						mPlayer.release();
						mPlayer = null;
					}
				}
			}else{
				if(!mPlayer.isPlaying()){
					Log.d("LOGCAT", "retart");
					mPlayer.start();
				}
			}
		}
		/**
		 * Pausing keeps the player and its position, so playMusic can resume it with start.
		 */
		public void pauseMusic(){
			goonBtn.setVisibility(View.VISIBLE);
			waitBtn.setVisibility(View.INVISIBLE);
			if(mPlayer != null){
				Log.d("LOGCAT", "pause");
				mPlayer.pause();
			}
		}
			
		/**
		 * Releases the player; the buttons are reset only when a player existed, so calling this
		 * on an idle row leaves them as they are.
		 */
		public void destroyPlayer(){
			if(mPlayer != null){
				goonBtn.setVisibility(View.VISIBLE);
				waitBtn.setVisibility(View.INVISIBLE);
				mPlayer.release();
				mPlayer = null;
			}
		}
		public void stopDownload(){
			// Acts only while the wait button is showing, so a repeated call does not reach
			// streamDownLoadManager.downloadStop again.
			if(waitBtn.getVisibility() == View.VISIBLE){
				goonBtn.setVisibility(View.VISIBLE);
				waitBtn.setVisibility(View.INVISIBLE);
				streamDownLoadManager.downloadStop(Vid);
			}
		}
		public void startDownload(){
			// Likewise, the download is restarted only while the continue button is showing.
			if(goonBtn.getVisibility() == View.VISIBLE){
				goonBtn.setVisibility(View.INVISIBLE);
				waitBtn.setVisibility(View.VISIBLE);
				streamDownLoadManager.downloadRestart(Vid);
			}
		}
		/**
		 * Needs the keys id, type, user and size. A missing required key, or any other exception,
		 * ends the method silently and keeps whatever was set before it.
		 */
		public void setInfo(JSONObject _info) {
			mInfo = _info;
			try {
				Vid = mInfo.getString("id");
				_type = mInfo.getString("type");
				JSONObject uJs = mInfo.getJSONObject("user");
				this.nameT.setText(uJs.optString("name",""));
				// The head icon is hidden when the user name is absent or empty.
				if(uJs.optString("name","").equals(""))
					headIco.setVisibility(View.GONE);
				else
					headIco.setVisibility(View.VISIBLE);
				_title = mInfo.optString("title", "");
				this.titleT.setText(_title);
				// The size is divided by 1024; for example 5242880 becomes 5120, which
				// changeSizeFormat turns into the label.
				_size = (int) (mInfo.getLong("size") / 1024);
				this.pecText.setText(mathFactory.changeSizeFormat(_size));
				this.send2pcBtn.setVisibility(View.VISIBLE);
				// The preview box is 290 by 189 scaled by appScale; with appScale 1.5 that is 435
				// by 283.5, and intValue truncates the height to 283.
				double _h = 189.0 * dimens.appScale;
				double _w =290.0 * dimens.appScale;
				Double _dh = new Double(_h);
				Double _dw = new Double(_w);
				preImage.getLayoutParams().height = _dh.intValue();
				preImage.getLayoutParams().width = _dw.intValue();
				if(_type.equals("video")){
					imgUrl = mInfo.getString("imageName");
					File file = new File(imgUrl);
					if(file.exists())
						;
					final int picW = _dw.intValue();
					final int picH = _dh.intValue();
					// The decode runs on the thread pool into the shared imageBitmap field. Only a
					// non-null result is signalled, as message 1, and the handler then applies it
					// on its own thread.
					Runnable bmpR = new Runnable() {
						public void run() {
							imageBitmap = imageLoader.returnBitMapLocal(imgUrl, picW, picH);
					        if (imageBitmap != null) {
							    Message msg = new Message();
							    msg.what = 1;
							    mHandler.sendMessage(msg);
					       }
				     }};
				     ThreadPoolUtils.execute(bmpR);
				}else if(_type.equals("music")){
					// A row already switched to download mode by showProgress keeps its download
					// icon instead of the play icon.
					if(!forDownload)
					    goonBtn.setImageDrawable(getResources().getDrawable(R.drawable.down_play));
					preImage.setImageDrawable(getResources().getDrawable(R.drawable.songbg));
				}
			} catch (Exception e) {
			}
		}
		/**
		 * Call this only while the checkbox is detached, because adding a view that already has a
		 * parent throws IllegalStateException.
		 */
		public void showCheckBox(){
			btnSpace.addView(delCheck);
		}
		public void hideCheckBox(){
			btnSpace.removeView(delCheck);
		}
		public void setVid(String _id) {
			this.Vid = _id;
		}
		public String getVid() {
			return this.Vid;
		}
		public void setType(String type){
			this._type = type;
		}
		public String getType(){
			return this._type;
		}
		/**
		 * Reads the checkbox state even while the checkbox is detached from the layout.
		 */
		public Boolean isChecked(){
			return this.delCheck.isChecked();
		}
		public void setChecked(Boolean _check){
			this.delCheck.setChecked(_check);
		}
		/**
		 * _pec is a percentage for the secondary bar. When setInfo supplied no size, it is fetched
		 * from streamDownLoadManager and divided by 1024. For example, _size 5120 with _pec 25
		 * shows 1280 done out of 5120.
		 */
		public void setProgress(int _pec){
			this.downloadPec.setSecondaryProgress(_pec);
			this.pecText.setText(_pec+"%");
			if (_size == 0) {
				_size = streamDownLoadManager.queryFileSize(Vid) / 1024;
			}
			this.pecText.setText(_pec+"%  " + mathFactory
						.changeSizeFormat(_size * _pec / 100)
						+ "/" + mathFactory.changeSizeFormat(_size));
		}
		/**
		 * Switches the row into download mode, so _type must already be set. It shows the wait
		 * button while streamDownLoadManager reports the item loading and the continue button
		 * otherwise.
		 */
		public void showProgress(){
			forDownload = true;
			if(_type.equals("music"))
			    goonBtn.setImageDrawable(getResources().getDrawable(R.drawable.down_start_w));
			if(streamDownLoadManager.isLoading(Vid))
			    waitBtn.setVisibility(View.VISIBLE);
			else
				goonBtn.setVisibility(View.VISIBLE);
			downloadPec.setVisibility(View.VISIBLE);
			send2pcBtn.setVisibility(View.INVISIBLE);
		}
		public void showPlayCtrl(){ 
			goonBtn.setVisibility(View.VISIBLE);
		}
		/**
		 * Starts playerActivity with the item's id under the extra "vid_key".
		 */
		private void openPlayerView(String _vid)
		{
			Intent intent = new Intent(mainActivity.getApplication(), playerActivity.class);
			intent.putExtra("vid_key", _vid);
			mainActivity.startActivity(intent);
		}
	
}
