/*
 * Plays one video from a URL in a Vitamio VideoView, with a chat fragment and a related-video list
 * beside it. onCreate checks the Vitamio libraries and builds the views. onResume runs init once,
 * while mVideoView is null, and then starts playback through playClick, checkNetState and
 * goGetVideo, after which the prepared callback starts the video. Video details and related videos
 * are fetched on ThreadPoolUtils threads, kept in the vres and rres fields, and handed to the main
 * thread as messages 7 and 8 on handler; a Timer posts message 2 each second to move the progress
 * bar. Drags on the right or left third of the player change volume or brightness, and releaseMe
 * stops timers and playback.
 */
package com.selbemex.boosjapp;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GestureDetectorCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.Common.Commdata;
import com.selbemex.Service.UserService;
import com.selbemex.bean.Userinfo;
import com.selbemex.bean.Videoinfo;
import com.selbemex.config.deviceInfo;
import com.selbemex.math.mathFactory;
import com.selbemex.net.ThreadPoolUtils;
import com.selbemex.net.httpData;
import com.selbemex.sl.ui.swipebacklayout.BaseSwipebackActivity;
import com.selbemex.vUtils.videoInfoU;
import com.selbemex.values.dimens;
import com.selbemex.view.MyScrollView;
import com.selbemex.view.VerticalSeekBar;
import com.selbemex.view.pngAnimView;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class playerLiveActivity extends BaseSwipebackActivity implements
	videoRelatedFm.attachListener,SeekBar.OnSeekBarChangeListener,GestureDetector.OnGestureListener,GestureDetector.OnDoubleTapListener{
	private Context context;
	private Intent intent;
	private AudioManager mAudioManager;  
	private MyScrollView scrollView;
	/**
	 * Highest STREAM_MUSIC index; onVolumeSlide clamps currentVol to it and divides by it for the
	 * percentage label.
	 */
	private int mMaxVolume;  
	/**
	 * Kept as a float so the 0.2 steps in onVolumeSlide can add up between whole volume indexes;
	 * onTouchEvent reloads it from the AudioManager on each ACTION_DOWN.
	 */
	private float currentVol;  
	/**
	 * Window brightness from 0 to 1, or negative when the window follows the system setting;
	 * onTouchEvent reloads it on each ACTION_DOWN.
	 */
	private float currentBright;   
	public videoChatFm chatFm;
	private GestureDetectorCompat mDetector; 
	private String vid,vUrl="",tKey="",_vname;
	private ImageView preImage,playBtnBig,playBtnSmall,stopBtnSmall,fullBtn,exitFullBtn;
	private View mianPlan,backBtn,playerPlan;
	private View vCtrlBar,vTitleBar,brightCtrl,soundCtrl;
	private SeekBar vSeekBar;
	private VerticalSeekBar soundSeekBar,brightSeekBar;
	private TextView vName,curTimeTv,totleTimeTv,brightPec,soundPec;
	private LinearLayout videoList,chatPlan;
	private ScrollView videoListScroll;
	/**
	 * loop makes onCompletion restart from zero; autoPlay makes onResume call playClick.
	 */
	private Boolean loop=false,autoPlay = true;
	private Handler handler,barHandler;
	private Runnable barRunnable;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private Videoinfo videosate;
	private AlertDialog alertDialog;   
	/**
	 * Set only when the video ends without loop; playClick and goGetVideo then resume with start()
	 * instead of loading the URL again.
	 */
	private boolean videoPaused = false;
	/**
	 * One Timer for the life of the activity; startPresTimer schedules tasks on it and
	 * stopPresTimer cancels it.
	 */
	private final Timer presTimer = new Timer();
	private TimerTask presTask;
	private FrameLayout animPlan;
	private pngAnimView loadingView;
	private String imgUrl="";
	private VideoView mVideoView=null;
	/**
	 * Resume point as a percentage of the duration, read from the "v_pre" extra; it stays 0 when
	 * the extra is missing or not a number.
	 */
	private double _lastPre;
	/**
	 * Length in milliseconds, set in onPrepared and used as the divisor and multiplier for
	 * seek-bar percentages.
	 */
	private long videoDuration;
	private Userinfo user;
	private Boolean wifiOn=false,mobileOn=false;
	private FragmentManager fragmentManager;
	/**
	 * vres and rres are written by pool threads and read by handler when messages 7 and 8 arrive;
	 * mJson keeps the "body" object of vres.
	 */
	private JSONObject vres,rres,mJson;
	private long _curTime=0;
	/**
	 * Like count as text; message 7 fills it from count.digg, and message 0 on handcontrol adds
	 * one to it.
	 */
	private String curZan="0";

	/**
	 * Main-thread handler for results posted by requestview. Only what 0 changes state;
	 * requestview posts what 4, which does nothing here.
	 */
	private Handler handcontrol = new Handler(){ 
        @Override  
        public void handleMessage(  Message msg) {  
            switch(msg.what){  
            case 0:
            	// Integer.valueOf throws if curZan is not a whole number.
            	curZan = String.valueOf(Integer.valueOf(curZan)+1);
                break;  
            case 1:
            	break;
            case 2:
            	break;
            case 4:
            	break;
            default:  
                break;  
                }
        }
        
	};
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        // When the Vitamio check fails, no layout, views or gesture detector are set up.
        if (!LibsChecker.checkVitamioLibs(this))
        	Log.d("LOGCAT","lib null");
        else
        {
        	Log.d("LOGCAT","lib checked");
    		setContentView(R.layout.playerlive_layout);
    		fragmentManager = this.getSupportFragmentManager();
        	context = this;
    		intent = getIntent();
        	// vid and vUrl come from the starting intent; init reads vid and v_pre again in the
        	// same way.
        	vid = intent.getStringExtra("vid_key");
        	vUrl = intent.getStringExtra("vLink");
        	Log.d("LOGCAT","vUrl:"+vUrl);
        	_lastPre = 0;
        	try
        	{
        		_lastPre = Double.parseDouble(intent.getStringExtra("v_pre"));
        	}
        	catch(Exception e){}
    		findView();
    		// The activity is both gesture and double-tap listener; onTouchEvent feeds each event
    		// to this detector so onScroll can drive volume and brightness.
    		mDetector = new GestureDetectorCompat(this,this);  
	        mDetector.setOnDoubleTapListener(this);  
	        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);  
	        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);  
	        // Builds handler and barRunnable; getVideoInfo, getRelatedInfo and the progress timer
	        // post to handler, so this must run before init.
	        initTimerTask();
        }
	}
	
	@Override
	protected void onResume()
	{
		Log.d("LOGCAT","player onResume");
		super.onResume();
		Commdata app=(Commdata)getApplication();
		user = app.getUser_2();
		if(user!=null)
		{
		}
		// mVideoView is null before the first init and again after releaseMe, so init runs on the
		// first resume and the later ones only restart playback.
		if(mVideoView!=null)
		{
			Log.d("LOGCAT","player wait");
			if(autoPlay) playClick();
		}
		else
		{
			Log.d("LOGCAT","player init");
			init();
			if(autoPlay) playClick();
		}
	}
	
	@Override
	protected void onPause()
	{
		Log.d("LOGCAT","player onPause"+vid);
		super.onPause();
		// Playback stops on every pause; onResume restarts it through playClick when autoPlay is
		// set.
		pauseVideo();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Recomputes the player height and system UI flags for the new orientation.
		resizePlayer();
	}
	
	@Override
	public void onStop()
    {
        super.onStop();
        Log.d("LOGCAT","player onStop"+vid);
    }
	
	@Override
    public void onDestroy() {
        // Stops the timers and the player before the base class tears the activity down.
        releaseMe();
        super.onDestroy();
    }
	
	private void findView()
	{
		// d is computed but never read here.
		double d = 90*dimens.appScale;
		brightPec =(TextView) findViewById(R.id.brightPec);
		soundPec =(TextView) findViewById(R.id.soundPec);
		mianPlan = findViewById(R.id.content);
		vName = (TextView) findViewById(R.id.nameText);
		preImage=(ImageView) findViewById(R.id.preImage);
		playerPlan = findViewById(R.id.playerPlan);
		chatPlan=(LinearLayout) findViewById(R.id.chatPlan);
		backBtn=findViewById(R.id.titleBar);
		animPlan=(FrameLayout) findViewById(R.id.animPlan);
		vSeekBar=(SeekBar) findViewById(R.id.seekBar);
		soundSeekBar =(VerticalSeekBar) findViewById(R.id.soundSeekBar);
		brightSeekBar =(VerticalSeekBar) findViewById(R.id.brightSeekBar);
		vCtrlBar = findViewById(R.id.vCtrlBar);
		vTitleBar = findViewById(R.id.vTitleBar);
		playBtnBig =(ImageView) findViewById(R.id.playBtnBig);
		playBtnSmall =(ImageView) findViewById(R.id.playBtnSmall);
		stopBtnSmall =(ImageView) findViewById(R.id.stopBtnSmall);
		fullBtn =(ImageView) findViewById(R.id.fullBtn);
		exitFullBtn =(ImageView) findViewById(R.id.exitFullBtn);
		curTimeTv=(TextView) findViewById(R.id.curTimeTv);
		totleTimeTv=(TextView) findViewById(R.id.totleTimeTv);
		videoList=(LinearLayout) findViewById(R.id.videoList);
		videoListScroll=(ScrollView) findViewById(R.id.videoListScroll);
		scrollView =(MyScrollView) findViewById(R.id.scrollViewplayer);
		// Loading animation shown in animPlan while a stream is being prepared; playClick starts
		// it and onPrepared stops it.
		loadingView=new pngAnimView(this);
		loadingView.setInfo(6, R.drawable.img_bofq_shu,false);
		animPlan.addView(loadingView);
		videoListScroll.setVisibility(View.INVISIBLE);
		scrollView.setScrollChangedListener(new MyScrollView.ScrollChangedListener(){
			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				if (chatFm != null){
					// Each scroll of the outer view passes that view to the chat fragment's
					// moredata.
					chatFm.moredata(scrollView);
			    }
			}
		});
		soundCtrl = findViewById(R.id.soundCtrl);
		brightCtrl = findViewById(R.id.brightCtrl);
		// Chat fragment is added to chatPlan here; init later gives it the video id through
		// getvid.
		chatFm = new videoChatFm();
		chatFm.setvalue(true);
		chatFm.setType(6000,user);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(R.id.chatPlan,chatFm);
		transaction.commit();
		soundCtrl.setVisibility(View.GONE);
		brightCtrl.setVisibility(View.GONE);
		stopBtnSmall.setVisibility(View.INVISIBLE);
		exitFullBtn.setVisibility(View.INVISIBLE);
		vCtrlBar.setVisibility(View.INVISIBLE);
		vTitleBar.setVisibility(View.INVISIBLE);
		// An empty vid extra hides the chat panel.
		if(vid.equals(""))
		{
			chatPlan.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Runs UserService.addlookedvideo on a new thread and posts its Boolean result as message 4 to
	 * handcontrol when it is not null.
	 */
	public void requestview(final String id,final String head,final String vt){
		new Thread(){
			@Override
			public void run() {
				Boolean videosate = UserService.addlookedvideo(id,head,vt);
				if(videosate!=null)
				{
					Message message = new Message();
					message.what = 4;
					message.obj = videosate;
					handcontrol.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * Opens LoginActivity; the positive button of alertDialog calls it.
	 */
	private void openLogin() {
		Intent intent = new Intent();
        intent.setClass(context, LoginActivity.class);
        startActivity(intent);
	}

	private void init()
	{
        // sharedPreferences must be set here before checkNetState reads "notOnlyWifi" from it.
        sharedPreferences = this.getSharedPreferences("SelbemexPlayerSetting", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
		mVideoView=(VideoView) findViewById(R.id.vitamio_videoView);
        vid = intent.getStringExtra("vid_key");
    	_lastPre = 0;
    	try
    	{
    		_lastPre = Double.parseDouble(intent.getStringExtra("v_pre"));
    	}
    	catch(Exception e){}
        // Dialog whose positive button opens the login screen and whose negative button only hides
        // it; showalert sets its message.
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "去登录", alertListener);
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", alertListener);
        playerPlan.setOnTouchListener(playerTouchListener);
        backBtn.setOnClickListener(clickBtn);
        playBtnBig.setOnClickListener(clickBtn);
        playBtnSmall.setOnClickListener(clickBtn);
        stopBtnSmall.setOnClickListener(clickBtn);
        fullBtn.setOnClickListener(clickBtn);
        exitFullBtn.setOnClickListener(clickBtn);
        curTimeTv.setOnClickListener(clickBtn);
        totleTimeTv.setOnClickListener(clickBtn);
        playerPlan.setOnClickListener(clickBtn);
        // resizePlayer needs mVideoView, which was just looked up, so it must come after that
        // line.
        resizePlayer();
        // Starts both network fetches; their results come back as messages 7 and 8 on handler.
        getVideoInfo(vid);
        chatFm.getvid(vid,true);
        getRelatedInfo(vid);
        vSeekBar.setOnSeekBarChangeListener(this);
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				Log.d("LOGCAT","player onCompletion");
				if(loop)
				{
					// With loop set, playback jumps to zero and restarts without touching the
					// buttons.
					mVideoView.seekTo(0);
		            mVideoView.start();
				}
				else
				{
					stopBtnSmall.setVisibility(View.INVISIBLE);
					playBtnSmall.setVisibility(View.VISIBLE);
					playBtnBig.setVisibility(View.VISIBLE);
					// Marks the video as ended so the next playClick resumes with start() rather
					// than reloading the URL.
					videoPaused = true;
					// Writes 1 to the "lock_pattern_autolock" system setting while nothing is
					// playing; onPrepared and the resume paths write 0.
					setLockPatternEnabled(true);
				}
			}
        });
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
			@Override
			public void onPrepared(MediaPlayer mediaPlayer)
			{
				Log.d("LOGCAT","player onPrepared");
				mediaPlayer.setPlaybackSpeed(1.0f);
				preImage.setVisibility(View.INVISIBLE);
				animPlan.setVisibility(View.GONE);
				loadingView.stopAnim();
				mVideoView.start();
				setLockPatternEnabled(false);
				videoDuration=mVideoView.getDuration();
				// The saved percentage is applied only when strictly between 0 and 100; with 37.5
				// and a 200000 ms video, videoSeek jumps to 75000 ms.
				if(_lastPre>0&&_lastPre<100)
				{
					videoSeek(_lastPre);
				}
				Log.d("LOGCAT","视频时长:"+videoDuration);
				totleTimeTv.setText(mathFactory.ms2HMS((int)videoDuration));
				// The progress timer starts only once a stream is prepared, so videoDuration is
				// set before setPlayProgress divides by it.
				startPresTimer();
			}
        });
        mVideoView.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener(){
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent)
			{
				int _pec = mVideoView.getBufferPercentage();
				// 99 is shown as 100, so a buffer that stops at 99 percent fills the secondary
				// bar.
				if(_pec==99)_pec = 100;
				vSeekBar.setSecondaryProgress(_pec);
			}
        });
        Log.d("LOGCAT","init complete");
	}
	
	/**
	 * Sets wifiOn and mobileOn from the current state of the Wi-Fi and mobile networks; both are
	 * cleared first, so a missing network reads as off.
	 */
	private void checkNetworkInfo()
	{
	       mobileOn = false;
	       wifiOn = false;
	       ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	       if(conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)!=null)
	       {
	    	   if (conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)
	    	   {
	    		   wifiOn = true;
	    	   }
	       }
	       if(conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)!=null)
	       {
	    	   if (conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED)
		       {
		    	   mobileOn = true;
		       }   
	       }

	}
	
	private void initTimerTask()
	{
        handler = new Handler(){
        	@Override
    		public void handleMessage(Message msg)
        	{
        		switch(msg.what)
        		{
        		case 1:
        			break;
        		case  2:
        			// Message 2 comes from the one-second timer task and updates the time label
        			// and seek bar on the main thread.
        			setPlayProgress();
	        		break;
	        	case  3:
	        		break;
	        	case 6:
	        		break;
	        	case 7:
	        		try
	        		{
	        			// Reads the vres field, not msg.obj; both hold the same object when the
	        			// message is sent.
	        			mJson = vres.getJSONObject("body");
	        			// The result is discarded, but a body without "user" throws here, so the
	        			// title, image URL and like count are then left unchanged.
	        			mJson.getJSONObject("user");
	        			JSONObject cObject = mJson.getJSONObject("count");
	        			_vname = mJson.getString("title");
	        			setTitle(_vname);
	        			imgUrl = mJson.getString("imageUrl");
	        			// optString falls back to "0" when count has no "digg" entry.
	        			curZan = cObject.optString("digg","0");
	        		}
	        		catch(Exception e)
	        		{
	        			Log.d("LOGCAT","Exception:"+e.toString());
	        		}
	        		break;
	        	case 8:
	        		try
	        		{
		        		// The list is kept in videoInfoU._relateList, where the click handlers of
		        		// the list rows look up ids by position.
		        		JSONArray _listInfo = rres.getJSONObject("body").getJSONArray("resources");
		        		videoInfoU._relateList = _listInfo;
		        		creatRelateTextList(_listInfo);
	        		}
	        		catch(Exception e){}
	        		break;
	        	}  
        		super.handleMessage(msg);
	        } 
        };
        barRunnable = new Runnable(){
            @Override
            public void run() {
            	// Runs five seconds after the control bars were shown, unless startBarTimer or
            	// stopBarTimer removed it first.
            	showOrHideCtrlBar(false);
            }

         };
	}
	
	 private void getVideoInfo(final String _vid)
	    {
	    	Runnable relatedRun = new Runnable()
	    	{
	        	@Override
	    		public void run() {
	        		vres  = httpData.PlayerInfo(_vid);
	        		// handler is copied to a local because stopPresTimer can set the field to null
	        		// on the main thread; once it is null the result is not posted.
	        		Handler h = handler;
	    			if(vres!=null&&h!=null)
	    			{
		    			Message msg = new Message();
		    			msg.obj = vres;
		    			msg.what = 7;
		    			h.sendMessage(msg);
	    			}
	    		}
	    	};
	    	ThreadPoolUtils.execute(relatedRun);
	    }
	    private void getRelatedInfo(final String _vid)
	    {
	    	Runnable relatedRun = new Runnable()
	    	{
	        	@Override
	    		public void run() {
	        		// Same pattern as getVideoInfo: rres is set on the pool thread and message 8
	        		// is posted only if both rres and handler are not null.
	        		rres  = httpData.playerRelated(_vid);
	        		Handler h = handler;
	    			if(rres!=null&&h!=null)
	    			{
		    			Message msg = new Message();
		    			msg.what = 8;
		    			msg.obj = rres;
		    			h.sendMessage(msg);
	    			}
	    		}
	    	};
	    	ThreadPoolUtils.execute(relatedRun);
	    }

	
	private void resizePlayer()
	{
		// Orientation 2 is Configuration.ORIENTATION_LANDSCAPE; setSystemUiVisibility needs API
		// 11, hence the SDK check.
		if(getResources().getConfiguration().orientation==2)
		{
			if(deviceInfo.getSdkVer()>10)mianPlan.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		}
		else
		{
			if(deviceInfo.getSdkVer()>10)mianPlan.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		}
		DisplayMetrics dm = getResources().getDisplayMetrics();  
		int w_screen = dm.widthPixels;  
		int h_screen = dm.heightPixels;
		// w_screen*9/16 is integer arithmetic, so a 1080 px wide screen gives 9720/16 = 607 px for
		// a 16:9 player in portrait.
		double _h =  w_screen*9/16;
		Double  _dh=  new  Double(_h);
		final int  topPic_height = _dh.intValue();
		mVideoView.setVideoLayout(2, 0); 
		// In landscape the player takes the full screen height; in portrait it takes the 16:9
		// height computed above.
		if(getResources().getConfiguration().orientation==2)
			playerPlan.getLayoutParams().height = h_screen;
		else
			playerPlan.getLayoutParams().height = topPic_height;
	}
	
	private View.OnClickListener clickBtn = new View.OnClickListener(){  
		@Override  
		public void onClick(View v) {  
			switch(v.getId())
			{
			case R.id.titleBar:
				try
				{
					// Back on the title bar leaves landscape first and only closes the page from
					// portrait.
					if(context.getResources().getConfiguration().orientation==2)
						takeFull(false);
					else
						closeVideoPage();
				}
				catch(Exception e){}
				break;
			case R.id.playBtnBig:
				playClick();
				break;
			case R.id.playerPlan:
				// Tapping the player toggles the title and control bars; showing them also starts
				// the five-second hide timer.
				if(vCtrlBar.getVisibility()==View.INVISIBLE)
					showOrHideCtrlBar(true);
				else
					showOrHideCtrlBar(false);
				break;
			case R.id.playBtnSmall:
				playClick();
				break;
			case R.id.stopBtnSmall:
				pauseVideo();
				break;
			case R.id.fullBtn:
				takeFull(true);
				break;
			case R.id.exitFullBtn:
				takeFull(false);
				break;
			}
		}};
		
	private void playClick()
    {
		Log.d("LOGCAT","videoPaused:"+videoPaused);
        // After the video has ended, start() resumes it directly; otherwise the loading animation
        // runs and checkNetState decides whether goGetVideo loads the stream.
        if(videoPaused)
        {
	        mVideoView.start();
	        stopBtnSmall.setVisibility(View.VISIBLE);
	        playBtnBig.setVisibility(View.INVISIBLE);
	        playBtnSmall.setVisibility(View.INVISIBLE);
	        videoPaused = false;
			setLockPatternEnabled(false);
        }
        else
        {
        	animPlan.setVisibility(View.VISIBLE);
        	loadingView.startAnim();
        	checkNetState(true);
        	videoPaused = false;
        }

    }
	
	private void setTitle(String _name)
	{
		vName.setText(_name);
	}

	/**
	 * Shows exactly one of the two full-screen buttons and forces landscape or portrait;
	 * resizePlayer then sets the height for the requested mode.
	 */
	private void takeFull(Boolean _full)
	{
		if(_full)
		{
			exitFullBtn.setVisibility(View.VISIBLE);
			fullBtn.setVisibility(View.INVISIBLE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		else
		{
			exitFullBtn.setVisibility(View.INVISIBLE);
			fullBtn.setVisibility(View.VISIBLE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		}
		resizePlayer();
	}
	
	  private void checkNetState(boolean isPlay)
	  {
		    checkNetworkInfo();
		    // A "notOnlyWifi" value of 1 allows playback over mobile data; the default 0 allows
		    // Wi-Fi only.
		    int netPass = sharedPreferences.getInt("notOnlyWifi", 0);
			// Wi-Fi is checked before the setting, so with Wi-Fi on the stream loads whatever the
			// setting says; with isPlay false, only the warnings are shown.
			if(!wifiOn&&!mobileOn)
			{
		 		if(isPlay)
		 			Toast.makeText(getApplicationContext(), "当前无网络，无法播放视频。", Toast.LENGTH_SHORT).show();
		 		else
		 			Toast.makeText(getApplicationContext(), "当前无网络，无法下载视频。", Toast.LENGTH_SHORT).show();
			}
			else if(wifiOn)
			{
		 		if(isPlay)
		 			 goGetVideo();
			}
			else if(netPass==1)
			{
		 		if(isPlay)
		 			 goGetVideo();
			}
			else
			{
		 		if(isPlay)
		 			Toast.makeText(getApplicationContext(), "您的当前设置仅允许在wifi环境下观看视频", Toast.LENGTH_SHORT).show();
		 		else
		 			Toast.makeText(getApplicationContext(), "您的当前设置仅允许在wifi环境下下载视频", Toast.LENGTH_SHORT).show();
			}
	  }
	  
		private void goGetVideo()
		{
			Log.d("LOGCAT","goGetVideo:"+vUrl+"!"+mVideoView.isPlaying()+"-"+videoPaused);
	        stopBtnSmall.setVisibility(View.VISIBLE);
	        playBtnBig.setVisibility(View.INVISIBLE);
	        playBtnSmall.setVisibility(View.INVISIBLE);
	 		// A new load happens only when nothing is playing and the video has not ended; the URL
	 		// adds tKey and a start=0 parameter to vUrl.
	 		if (!mVideoView.isPlaying()&&!videoPaused)
	 		{
	 			playVideo(vUrl+"?"+tKey+"&start=0");
		     }
			else if(videoPaused)
			{
				mVideoView.start();
				videoPaused = false;
				setLockPatternEnabled(false);
			}
	 		
		}
		
		public void playVideo(String _url)
		{
			if(_url!="")
			{
				Log.d("LOGCAT","play hls:"+_url);
				// Setting the path starts preparation; playback itself begins in the onPrepared
				// callback set up in init.
				mVideoView.setVideoPath(_url);
			}
		}
		
		private void pauseVideo()
		{
			// stopPlayback leaves videoPaused unchanged, so a later playClick goes through
			// checkNetState and loads the stream again rather than calling start().
			if (mVideoView!=null&&mVideoView.isPlaying())
	        {
	        	mVideoView.stopPlayback();
		        stopBtnSmall.setVisibility(View.INVISIBLE);
		        playBtnSmall.setVisibility(View.VISIBLE);
		        playBtnBig.setVisibility(View.VISIBLE);
	        }
		}
		
		private void closeVideoPage()
		{
			Log.d("LOGCAT","closeVideoPage");
			pauseVideo();
			// Writes 1 to the autolock setting before leaving.
			setLockPatternEnabled(true);
			releaseMe();
			this.finish();
		}
		
		private void releaseMe()
		{	
			stopPresTimer();
			stopBarTimer();
			Log.d("LOGCAT","release mPlayer");
	        if (mVideoView != null)
	        {
	            mVideoView.stopPlayback();
	            // Setting mVideoView to null makes later pauseVideo calls do nothing and makes
	            // onResume run init again.
	            mVideoView=null;
	        }
			videoPaused = false;
	        if(loadingView!=null)
	        {
	        	loadingView.releaseBitmap(true);
	        }
	        
		}
		
		private void showOrHideCtrlBar(Boolean _show)
		{
			if(_show)
			{
				vTitleBar.setVisibility(View.VISIBLE);
				vCtrlBar.setVisibility(View.VISIBLE);
				startBarTimer();
			}
			else
			{
				vTitleBar.setVisibility(View.INVISIBLE);
				vCtrlBar.setVisibility(View.INVISIBLE);
				// Hiding also hides the related-video list, which findView sets INVISIBLE at
				// start.
				videoListScroll.setVisibility(View.INVISIBLE);
				stopBarTimer();
			}
		}
		
		private void startBarTimer()
		{
			// An existing barHandler has its pending hide removed before the new one is posted, so
			// each show restarts the five-second countdown.
			if(barHandler==null)
			{
				barHandler = new Handler();
			}
			else
			{
				barHandler.removeCallbacksAndMessages(null);
			}
			barHandler.postDelayed(barRunnable, 5*1000); 
		}
		
		private void stopBarTimer()
		{
			if(barHandler!=null)
			{
				barHandler.removeCallbacksAndMessages(null);
				// Setting barHandler to null makes the next startBarTimer create a fresh Handler.
				barHandler=null;
			}
		}
		private View.OnTouchListener playerTouchListener = new View.OnTouchListener() 
		{
			@Override  
			public boolean onTouch(View v, MotionEvent event) 
			{
				// Touches on the player panel go to onTouchEvent, which also feeds the gesture
				// detector.
				return onTouchEvent(event);  
			}
		};
		
	private void startPresTimer()
	{
        presTask = new TimerTask() { 
            @Override  
            public void run() 
            {
            	Handler h = handler;
            	if(h!=null)
            	{
            		Message message = new Message();
            		message.what = 2;
                    h.sendMessage(message);
            	}
             } 
        };
		// The first tick comes after one second and the next ones every second, each as message 2
		// on handler.
		presTimer.schedule(presTask,1000,1000);
	}
	
	private void stopPresTimer()
	{
		if(handler!=null)
    	{
    		// Removing messages and setting handler to null keep the timer task and the fetch
    		// threads from posting to it.
    		handler.removeCallbacksAndMessages(null);
    		handler=null;
    	}
		if(presTimer!=null)
			presTimer.cancel();
		if(presTask!=null)
		{
			presTask.cancel();
			presTask=null;
		}
	}
    
    @Override
    public void getMore() {
    }
    
	@Override
	public void openVideo(String _vid)
	{
		// Starts playerActivity with the chosen id in "vid_key", then stops and closes this page.
		Intent intent = new Intent(getApplication(),playerActivity.class);
		intent.putExtra("vid_key", _vid);
		startActivity(intent);
		closeVideoPage();
	}
	
	private void setPlayProgress()
	{
		try
		{
			if(mVideoView !=null&&mVideoView.isPlaying())
			{
				_curTime=mVideoView.getCurrentPosition();
				// Percentage of the video played: 30000 ms into a 120000 ms video gives
				// 3000000/120000 = 25. Any exception, including a zero videoDuration, is swallowed
				// by the catch below.
				long _pro = (_curTime*100)/videoDuration;
				curTimeTv.setText(mathFactory.ms2HMS((int)_curTime));
				vSeekBar.setProgress((int)_pro);
			}
		}
		catch(Exception e){}
	}
	
	private void barSeek()
	{
        // Progress times duration is computed as a long before dividing, so progress 25 on a
        // 120000 ms video seeks to 3000000/100 = 30000 ms.
        double seekTime = (vSeekBar.getProgress()*videoDuration)/100;
        Double jumpTime = new Double(seekTime);
        mVideoView.seekTo(jumpTime.intValue());
	}
	
	private void videoSeek(double _pec)
	{
		// Percentage to milliseconds: 37.5 percent of 200000 ms is 75000 ms.
		double seekTime = (videoDuration*_pec)/100;
        Double jumpTime = new Double(seekTime);
        mVideoView.seekTo(jumpTime.intValue());
	}
	
	@Override  
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		switch(seekBar.getId())
		{
		
		}
	}  
  
	@Override  
	public void onStartTrackingTouch(SeekBar seekBar)
	{  
	}  
  
	@Override  
	public void onStopTrackingTouch(SeekBar seekBar)
	{  
		// The seek happens only when the finger leaves the bar, not on each progress change.
		barSeek();
	}
	
	private void onVolumeSlide(boolean vUp)
	{  
		// Each scroll event moves the volume by 0.2, so about five events change the index by one.
		// With max 15 and a current value of 7, one step gives 7.2, which sets index 7 and shows
		// 7.2/15*100 = 48.
		if(vUp)
			currentVol+=0.2f; 
		else
			currentVol-=0.2f;
		if(currentVol < 0)  
		{
			currentVol = 0;  
		}				
		if(currentVol > mMaxVolume)  
		{
			currentVol = mMaxVolume;  
		}  
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)currentVol, 0);  			 
		int _pec = (int)((currentVol/mMaxVolume)*100);
		soundPec.setText(""+_pec);
		soundSeekBar.setProgress(_pec);
	}  
		  
	private void onBrightnessSlide(boolean brigthUp)  
	{  
		WindowManager.LayoutParams lpa = getWindow().getAttributes();
		// A negative value means the window follows the system brightness; it starts from 0.5, so
		// one upward step gives 0.55 and the label shows 55.
		if(currentBright<0)
			currentBright=0.5f;  
		else if(currentBright<0.05)
			currentBright=0.05f;
		if(brigthUp)
			currentBright+=0.05f; 
		else
			currentBright-=0.05f;
		// The result is kept between 0.05 and 1.0 so the window never goes fully dark.
		if(currentBright > 1.0)  
		{
			currentBright = 1.0f;  
		} 
		else if(currentBright < 0.05) 
		{  
			currentBright = 0.05f;  
		}  
		lpa.screenBrightness = currentBright;
		try
		{
			getWindow().setAttributes(lpa);
		}
		catch(Exception e){}
		int _pec = (int)(currentBright*100);
		brightPec.setText(""+_pec);
		brightSeekBar.setProgress(_pec);
	} 
	
	public void setLockPatternEnabled(boolean enabled)
	{
        setBoolean("lock_pattern_autolock", enabled);
    }
	
	 /**
	  * Writes 1 or 0 for the key through Settings.System.putInt on this app's ContentResolver.
	  */
	 private void setBoolean(String systemSettingKey, boolean enabled)
	 {
	     ContentResolver mContentResolver = getContentResolver();
	     Settings.System.putInt(mContentResolver, systemSettingKey, enabled ? 1 : 0);
	 }
	 
	DialogInterface.OnClickListener alertListener =
		new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) 
		{
			switch (which) {
			case AlertDialog.BUTTON_POSITIVE:
				hidealert();
				openLogin();
				break;

			case AlertDialog.BUTTON_NEGATIVE:
				hidealert();
				break;

			default:
				break;
			}
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	private void creatRelateTextList(JSONArray _infoJ)
	{
		LinearLayout.LayoutParams lpT;
		// When the layout params or the list length cannot be obtained, the list is left as it is.
		try{
		lpT = new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);}
		catch (Exception e) {
			return;
		}
		int _count;
		try{
		_count = _infoJ.length();
		videoList.removeAllViews();}
		catch (Exception e) {
			return;
		}
		for(int i=0;i<_count;i++)
		{
			try
			{
				JSONObject _vInfo = _infoJ.getJSONObject(i);
				TextView videoName = new TextView(this);
				String _title = _vInfo.getString("title");
				// Each row shows its one-based position, a dot, at most ten characters of the
				// title and "..."; the title "abcdefghijklmno" in first place shows as
				// "1.abcdefghij...".
				videoName.setText((i+1)+"."+_title.substring(0,Math.min(10,_title.length()))+"...");
				videoName.setTextColor(getResources().getColor(R.color.white));
				videoList.addView(videoName, lpT);
				videoName.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                    TextView _icon = (TextView)v;
	                    String _tStr = String.valueOf(_icon.getText());
	                    // The position is the text before the first dot, so "1.abc..." gives "1".
	                    String _index = _tStr.substring(0,_tStr.indexOf("."));
	                    // the shown number is one-based
	                    int _vi = Integer.parseInt(_index) - 1;
	                    try
	                    {
							openVideo(videoInfoU._relateList
							.getJSONObject(_vi).getString("id"));
	                    }
	                    catch(Exception e){}
	                }
	            });
			}
			catch(Exception e)
			{
				
			}
		}
	}
	
	@Override  
	public boolean onTouchEvent(MotionEvent event) {  
		// The detector sees every event first; onScroll then uses the volume and brightness saved
		// on ACTION_DOWN below.
		mDetector.onTouchEvent(event);  
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{  
		case MotionEvent.ACTION_DOWN: 
			currentVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC); 
			currentBright = getWindow().getAttributes().screenBrightness;
			break;  
		case MotionEvent.ACTION_UP:  
			// Lifting the finger hides both overlays that onScroll showed.
			soundCtrl.setVisibility(View.GONE);
			brightCtrl.setVisibility(View.GONE);
			break;
			}
		return super.onTouchEvent(event);
	}  
	
	@Override
	public boolean onDown(MotionEvent event)
	{
		// Returning true from onDown lets the detector go on to report scrolls for this gesture.
		return true;
	}
	  @Override
	    public void onLongPress(MotionEvent event){
	    }
	  @Override
	  public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY )
	    {
	        return true;
	    }
	  	@Override
	    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {  
	        // Positions are taken from the gesture's first down event and the current event; the
	        // gesture must stay within 10 px horizontally of its start.
	        float mOldX = e1.getX();  
	        float mOldY = e1.getY();  
	        int x = (int) e2.getX();
	                int y = (int) e2.getY();
	                // If dimens.curWidth is 1080, a drag starting right of x = 720 changes volume
	                // and one starting left of x = 360 changes brightness; drags in the middle do
	                // nothing.
	                if (mOldX > dimens.curWidth * 2 / 3 && Math.abs(x - mOldX) < 10) { // 触摸在右边
	                	soundCtrl.setVisibility(View.VISIBLE);
	                    // A finger above its starting point means up, so each such event raises
	                    // the volume one 0.2 step.
	                    if(mOldY-y>0) // 手向上滑动
	                    {  
	                        onVolumeSlide(true); //调用声音处理方法，调大音量  
	                    }
	                    else if(mOldY-y<0)  
	                    {
	                    	onVolumeSlide(false); 
	                    }
	                    
	                } //触摸在左边,亮度  
	                else if (mOldX < dimens.curWidth / 3 &&  Math.abs(x - mOldX) < 10)
	                {  
	                	brightCtrl.setVisibility(View.VISIBLE);
	                    if(mOldY-y>0) // 手向上滑动
	                    {
	                        onBrightnessSlide(true);  
	                    }
	                    else if(mOldY-y<0)
	                    {
	                        onBrightnessSlide(false);  
	                    }
	                }  
	        return true;  
		}
	  @Override
	  public void onShowPress(MotionEvent event) {
	  }
		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			return true;
		}
		@Override
		public boolean onDoubleTap(MotionEvent event) {
			return true;
		}
		@Override
		public boolean onDoubleTapEvent(MotionEvent event) {
			return true;
		}
		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
			return true;
		}
		private void showalert(String msg)
		{
			alertDialog.setMessage(msg);
			alertDialog.show();
		}
		private void hidealert()
		{
			alertDialog.hide(); 
		}
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event)
		{
			try
			{
				if (keyCode == KeyEvent.KEYCODE_BACK) 
				{  
					// Back in landscape only leaves full screen; in portrait it closes the page.
					if(getResources().getConfiguration().orientation==2)
						takeFull(false);
					else
						closeVideoPage();
				}
			}
			catch(Exception e){}
			return false;
		}
}
