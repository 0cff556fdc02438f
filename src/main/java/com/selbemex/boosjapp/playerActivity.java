/*
 * Runs a video player screen for one video id taken from the launching intent, with uploader
 * details, like, collect, follow, download, share, a related-video list, a chat fragment and a
 * banner ad. Network calls run on ThreadPoolUtils or on plain threads. Each stores its JSON in a
 * field and posts a bare message code to one of two main-thread handlers, which read that field
 * and update the views. onCreate inflates the views and builds the main handler; onResume reads
 * the user and calls init the first time. Playback then runs through playClick, checkNetState,
 * goGetVideo, playVideo and onPrepared, a one-second timer drives the progress bar, and releaseMe
 * tears down the timers, the main handler and the player.
 */
package com.selbemex.boosjapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GestureDetectorCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telnenor.listener.MMUListener;
import com.telnenor.mobile.sdk.config.BannerProperties;
import com.telnenor.mobile.sdk.config.MmuProperties;
import com.telnenor.mobile.sdk.config.system.MMLog;
import com.selbemex.Common.Commdata;
import com.selbemex.Common.Stringcommon;
import com.selbemex.Common.WTBWindow;
import com.selbemex.Service.UserService;
import com.selbemex.bean.Userinfo;
import com.selbemex.bean.Videoinfo;
import com.selbemex.config.deviceInfo;
import com.selbemex.config.socialKey;
import com.selbemex.math.mathFactory;
import com.selbemex.net.ThreadPoolUtils;
import com.selbemex.net.httpData;
import com.selbemex.net.imageLoader;
import com.selbemex.net.streamDownLoadManager;
import com.selbemex.vUtils.adInfoU;
import com.selbemex.vUtils.videoInfoU;
import com.selbemex.values.dimens;
import com.selbemex.view.CircleImageView;
import com.selbemex.view.MyScrollView;
import com.selbemex.view.VerticalSeekBar;
import com.selbemex.view.pngAnimView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is also the related fragment's attach listener, the seek bar listener and the
 * gesture listener, so touch, seek and fragment callbacks all land in methods of this class and
 * share its fields.
 */
public class playerActivity extends FragmentActivity implements videoRelatedFm.attachListener,
        SeekBar.OnSeekBarChangeListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
    private CircleImageView userlogo;
    private TextView username, vTitle, vPv, zant, gzText, collectt, fansCount, commitCount,brightPec,soundPec;
    private View backBtn, mianPlan,vTopBar,vTitleBar,vCtrlBar,soundCtrl,brightCtrl;
    private ImageView zan, collect, gzIcon,preImage,playBtnBig,repeatBtn,noRepeatBtn,exitFullBtn,
            fullBtn,playBtnSmall, nextBtn, stopBtnSmall,backWardBtn,forWardBtn,collectOnVBtn,shareOnVBtn,
            downloadOnVBtn,listOnVBtn, commitBtn;
    private  TextView curTimeTv,totleTimeTv,playBackSpeedBtn,add2TeamBtn;
    private SeekBar vSeekBar;
    private  VerticalSeekBar soundSeekBar,brightSeekBar;
    private LinearLayout followBtn,videoList,followPlan,zan_Btn,collect_Btn,download_Btn,share_Btn;
    private FrameLayout animPlan;
    private pngAnimView loadingView;
    private ScrollView  videoListScroll;
    private MyScrollView scrollView;
    private ViewGroup adPlan;
    private Button unFollowBtn,cancelBtn;

    /**
     * _vname holds the title, which is shown on screen and also names the local file, download
     * path plus title plus ".mp4". vUrl and tKey are the stream URL and its query token; an empty
     * vUrl makes goGetVideo fetch both again.
     */
    private String _vname = "", vUrl = "", tKey = "", _uname;
    /**
     * loop makes onCompletion restart from 0 instead of stopping, and autoPlay makes onResume call
     * playClick.
     */
    private Boolean loop = false, autoPlay = true;
    /**
     * Decides whether playClick resumes the current stream or loads a new one. pauseVideo and
     * completion set it, and each start or resume clears it.
     */
    private boolean videoPaused = false;
    /**
     * stopPresTimer cancels and nulls this timer, and startPresTimer creates a new one when it is
     * null, because a cancelled Timer cannot schedule again.
     */
    private Timer presTimer = new Timer();
    private TimerTask presTask;
    /**
     * handler is created in initTimerTask and nulled by stopPresTimer. Every background task
     * checks it for null before posting, so results that arrive after release are dropped.
     * barHandler exists only while an auto-hide of the control bar is pending.
     */
    private Handler handler, barHandler = null;
    private Runnable barRunnable;
    private Intent intent;
    private FragmentManager fragmentManager;
    private RelativeLayout playerPlan;
    public  videoChatFm chatFm;
    private videoRelatedFm relateFm;
    private Context context;
    private AlertDialog alertDialog,DownloadAlertDialog;
    private String imgUrl = "";
    private noticeAlert teshiwindow;
    private MediaPlayer mPlayer = null;
    private AudioManager mAudioManager;
    private VideoView mVideoView = null;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private Boolean wifiOn = false, mobileOn = false;
    /**
     * mMaxVolume is the music stream's highest level; seekStep is the jump in milliseconds for a
     * horizontal fling.
     */
    private int mMaxVolume,seekStep = 10000;
    private GestureDetectorCompat mDetector;
    /**
     * Both are in milliseconds. videoDuration is set in onPrepared, and setPlayProgress samples
     * _curTime once per second, so flings and progress reports use the last sample.
     */
    private long videoDuration, _curTime = 0;
    /**
     * Background tasks write these fields just before posting a message code. The handler case
     * reads the field, not the message, so a later request of the same kind can overwrite the
     * value before it is handled.
     */
    private JSONObject mJson, vres, rres, _videoUrl,_downUrlInfo,teamOJ;
    private Videoinfo videosate;
    private WTBWindow wibwin;
    /**
     * Next position in videoInfoU._relateList used by openNextVideo; it only ever increases.
     */
    private int videoIndex = 0;
    private Boolean iszan = false, iscai = false, iscollect = false, followed = false;
    private float currentVol,currentBright;
    private Userinfo user;
    private TextView vName;
    private String uid;
    private String vid;
    private final int pageSize = 15;
    /**
     * Checked state of the download dialog items, index 0 for the video and index 1 for the music.
     * Every version of the dialog shares this array, and multiChoiceClickListener writes into it.
     */
    private boolean[] downloadChoice = new boolean[2];
    private boolean hasMusic = false;
    private String mId,mName,mUrl,curZan = "0",teamId = "";
    /**
     * Resume point as a percent of the duration, parsed from the v_pre extra. onPrepared seeks
     * only when it lies strictly between 0 and 100.
     */
    private double _lastPre;
    /**
     * The speed button toggles this between 1 and 0.5. onPrepared sets the player back to speed 1
     * without changing this field.
     */
    private float _playbackSpeed = 1.0f;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the Vitamio check returns false, none of the layout, views, gesture detector or
        // handler below are created.
        if (!LibsChecker.checkVitamioLibs(this)) {
            Log.d("LOGCAT", "lib null");
        } else {
            Log.d("LOGCAT", "lib checked");
            setContentView(R.layout.player_layout);
            fragmentManager = getSupportFragmentManager();
            context = this;
            intent = getIntent();
            // vid comes from the vid_key extra; init reads it again from the same intent.
            vid = intent.getStringExtra("vid_key");
            try {
                _vname = intent.getStringExtra("name_key");
            } catch (Exception e) {
            }
            _lastPre = 0;
            // A missing or non-numeric v_pre throws inside parseDouble and is swallowed, leaving
            // 0, which onPrepared treats as no resume point. A value of "37.5" later seeks to
            // 37.5% of the duration.
            try{_lastPre = Double.parseDouble(intent.getStringExtra("v_pre"));}catch(Exception e){}
            findView();
            // The detector gets both plain and double-tap callbacks; touches reach it through
            // onTouchEvent.
            mDetector = new GestureDetectorCompat(this, this);
            mDetector.setOnDoubleTapListener(this);
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Creates the main-thread handler that background results post to; it has to exist
            // before init starts any request.
            initTimerTask();
        }
    }

    @Override
    protected void onResume() {
        Log.d("LOGCAT", "player onResume");
        super.onResume();
        // The user is read from the application object on every resume, so a login made on another
        // screen takes effect when the user comes back. Without a user, none of the per-user
        // requests run.
        Commdata app = (Commdata) getApplication();
        user = app.getUser_2();
        if (user != null) {
            requestvideostate(vid,user.getHead());
            // Reports a view with progress "0"; pauseVideo later reports the watched percent
            // through the same call.
            requestview(vid,user.getHead(),"0");
            // A cached team id other than "0" with position 1 shows the add-to-team button at
            // once. Any other case hides it and asks the server, whose answer arrives as code 34.
            if ((!user.getTeamId().equals("0"))&&(user.getTeamPosition()==1)) {
                teamId = user.getTeamId();
                add2TeamBtn.setVisibility(View.VISIBLE);
            } else {
                add2TeamBtn.setVisibility(View.GONE);
                getTeamCheck();
            }
        }
        // mVideoView is null on the first resume and again after releaseMe, and in that case init
        // wires the views and starts the requests. Otherwise playClick resumes the stream that
        // onPause paused.
        if (mVideoView != null) {
            Log.d("LOGCAT", "player wait");
            if (autoPlay) {
                playClick();
            }
        } else {
            Log.d("LOGCAT", "player init");
            init();
            if (autoPlay) {
                playClick();
            }
        }
    }
    /**
     * Fetches the user's team membership on the pool and posts code 34 without a payload; case 34
     * reads teamOJ.
     */
    private void getTeamCheck(){
        final String _head = user.getHead();
        Log.d("LOGCAT", "head checked");
        Runnable relatedRun = new Runnable() {
            public void run() {
                teamOJ = httpData.getCheckTeamInfo(_head);
                if ((teamOJ != null) && (playerActivity.this.handler != null)) {
                    Message msg = new Message();
                    msg.what = 34;
                    playerActivity.this.handler.sendMessage(msg);
                }
            }
        };
        ThreadPoolUtils.execute(relatedRun);
    }
    @Override
    protected void onPause() {
        Log.d("LOGCAT", "player onPause" + vid);
        super.onPause();
        // Pausing here also reports watch progress and sets videoPaused, so the next onResume
        // resumes the stream instead of reloading it.
        pauseVideo();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation changes are handled in place by resizing the player rather than rebuilding
        // the views.
        resizePlayer();
    }

    @Override
    public void onStop() {
        Log.d("LOGCAT", "player onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.d("LOGCAT", "player onDestroy");
        // Each step in releaseMe checks for null, so running it again after closeVideoPage has
        // already released does no further work.
        releaseMe();
        super.onDestroy();
    }

    private void findView() {
        // The notice popup sends its button clicks to itemsOnClick.
        teshiwindow = new noticeAlert(this, itemsOnClick);
        userlogo = (CircleImageView) findViewById(R.id.userlogo);
        // The avatar scales a base of 90 by dimens.appScale; with a scale of 1.5 both width and
        // height become 135 pixels.
        double _h = 90 * dimens.appScale;
        Double _dh = new Double(_h);
        userlogo.getLayoutParams().width = userlogo.getLayoutParams().height = _dh.intValue();
        username = (TextView) findViewById(R.id.username);
        vTitle = (TextView) findViewById(R.id.vTitle);
        vPv = (TextView) findViewById(R.id.vPv);
        zant = (TextView) findViewById(R.id.zant);
        gzText = (TextView) findViewById(R.id.gzText);
        brightPec = (TextView) findViewById(R.id.brightPec);
        soundPec = (TextView) findViewById(R.id.soundPec);
        collectt = (TextView) findViewById(R.id.collectt);
        fansCount = (TextView) findViewById(R.id.fansCount);
        commitCount = (TextView) findViewById(R.id.commitCount);
        mianPlan = findViewById(R.id.content);
        unFollowBtn = (Button) findViewById(R.id.unFollowBtn);
        cancelBtn = (Button) findViewById(R.id.cancelBtn);
        zan = (ImageView) findViewById(R.id.zanBtn);
        collect = (ImageView) findViewById(R.id.collectBtn);
        vName = (TextView) findViewById(R.id.nameText);
        add2TeamBtn = (TextView) findViewById(R.id.add2TeamBtn);
        playBackSpeedBtn = (TextView) findViewById(R.id.playBackSpeedBtn);
        preImage = (ImageView) findViewById(R.id.preImage);
        playerPlan = (RelativeLayout) findViewById(R.id.playerPlan);
        animPlan = (FrameLayout) findViewById(R.id.animPlan);
        followPlan = (LinearLayout) findViewById(R.id.followPlan);
        zan_Btn = (LinearLayout) findViewById(R.id.zan_Btn);
        collect_Btn = (LinearLayout) findViewById(R.id.collect_Btn);
        download_Btn = (LinearLayout) findViewById(R.id.download_Btn);
        share_Btn = (LinearLayout) findViewById(R.id.share_Btn);
        backBtn = findViewById(R.id.titleBar);
        gzIcon = (ImageView) findViewById(R.id.gzIcon);
        vSeekBar = (SeekBar) findViewById(R.id.seekBar);
        soundSeekBar = (VerticalSeekBar) findViewById(R.id.soundSeekBar);
        brightSeekBar = (VerticalSeekBar) findViewById(R.id.brightSeekBar);
        vTopBar = findViewById(R.id.vTopBar);
        vCtrlBar = findViewById(R.id.vCtrlBar);
        vTitleBar = findViewById(R.id.vTitleBar);
        playBtnBig = (ImageView) findViewById(R.id.playBtnBig);
        backWardBtn = (ImageView) findViewById(R.id.backWardBtn);
        forWardBtn = (ImageView) findViewById(R.id.forWardBtn);
        playBtnSmall = (ImageView) findViewById(R.id.playBtnSmall);
        stopBtnSmall = (ImageView) findViewById(R.id.stopBtnSmall);
        nextBtn = (ImageView) findViewById(R.id.nextBtn);
        repeatBtn = (ImageView) findViewById(R.id.repeatBtn);
        noRepeatBtn = (ImageView) findViewById(R.id.noRepeatBtn);
        fullBtn = (ImageView) findViewById(R.id.fullBtn);
        exitFullBtn = (ImageView) findViewById(R.id.exitFullBtn);
        curTimeTv = (TextView)findViewById(R.id.curTimeTv);
        totleTimeTv = (TextView) findViewById(R.id.totleTimeTv);
        collectOnVBtn = (ImageView) findViewById(R.id.collectOnVBtn);
        shareOnVBtn = (ImageView) findViewById(R.id.shareOnVBtn);
        downloadOnVBtn = (ImageView) findViewById(R.id.downloadOnVBtn);
        listOnVBtn = (ImageView) findViewById(R.id.listOnVBtn);
        commitBtn = (ImageView) findViewById(R.id.commitBtn);
        followBtn = (LinearLayout) findViewById(R.id.followBtn);
        videoList = (LinearLayout) findViewById(R.id.videoList);
        adPlan = (ViewGroup)findViewById(R.id.adPlan);
        videoListScroll = (ScrollView) findViewById(R.id.videoListScroll);
        scrollView = (MyScrollView) findViewById(R.id.scrollViewplayer);

        // The loading animation is built in code and added to animPlan; playClick and onPrepared
        // start and stop it.
        loadingView = new pngAnimView(this);
        loadingView.setInfo(6, R.drawable.img_bofq_shu,false);
        animPlan.addView(loadingView);
        videoListScroll.setVisibility(View.INVISIBLE);

        // Every scroll of the page lets the chat fragment decide whether to load more items.
        scrollView.setScrollChangedListener(new MyScrollView.ScrollChangedListener() {
            @Override
            public void onScrollChanged(int x,int y,int oldx,int oldy) {
                if (chatFm != null) chatFm.moredata(scrollView);
            }
        });
        soundCtrl = findViewById(R.id.soundCtrl);
        brightCtrl = findViewById(R.id.brightCtrl);
        // Both fragments are added in a single transaction into the chatPlan and resultPlan
        // containers.
        chatFm = new videoChatFm();
        chatFm.setvalue(true);
        chatFm.setType(1000, user);
        relateFm = new videoRelatedFm();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.chatPlan, chatFm);
        transaction.add(R.id.resultPlan, relateFm);
        transaction.commit();
        // The overlays, ad area, fast-seek icons, pause, no-repeat and exit-full buttons, title
        // and control bars and the unfollow panel all start hidden.
        soundCtrl.setVisibility(View.GONE);
        adPlan.setVisibility(View.GONE);
        brightCtrl.setVisibility(View.GONE);
        backWardBtn.setVisibility(View.INVISIBLE);
        forWardBtn.setVisibility(View.INVISIBLE);
        stopBtnSmall.setVisibility(View.INVISIBLE);
        noRepeatBtn.setVisibility(View.INVISIBLE);
        exitFullBtn.setVisibility(View.INVISIBLE);
        vTitleBar.setVisibility(View.INVISIBLE);
        vCtrlBar.setVisibility(View.INVISIBLE);
        followPlan.setVisibility(View.INVISIBLE);
        // The default download dialog offers only the video item, already checked. Case 7 rebuilds
        // it with a music item when the video has music.
        String [] typeName2 = {"下载视频"};
        downloadChoice[0] = true;
        downloadChoice[1] = false;
        DownloadAlertDialog = new AlertDialog.Builder(context).
                setTitle("请选择下载类型").setMultiChoiceItems(typeName2, downloadChoice
                , multiChoiceClickListener).create();
        DownloadAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", alertDownListener);
        DownloadAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", alertDownListener);
    }

    /**
     * Starts the login screen without finishing this one, so onResume reads the user again on
     * return.
     */
    private void openLogin() {
        Intent intent = new Intent();
        intent.setClass(context, LoginActivity.class);
        startActivity(intent);
    }
    /**
     * Player preferences: notOnlyWifi allows mobile data, playerLoop controls auto-advance on
     * completion, and oldVer tracks the one-time download tip.
     */
    private void init() {
        sharedPreferences = getSharedPreferences("SelbemexPlayerSetting", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // Assigning mVideoView here is what onResume uses to know that the player is already set
        // up.
        mVideoView = (VideoView) findViewById(R.id.vitamio_videoView);
        vid = intent.getStringExtra("vid_key");
        _lastPre = 0;
        try{_lastPre = Double.parseDouble(intent.getStringExtra("v_pre"));}catch(Exception e){}
        // This login prompt is reused by every action that needs a signed-in user.
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "去登录", alertListener);
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", alertListener);
        // Touches on the player area feed the gesture detector, while clicks on it toggle the
        // control bars.
        playerPlan.setOnTouchListener(playerTouchListener);
        backBtn.setOnClickListener(clickBtn);
        zant.setOnClickListener(btnlis);
        collectt.setOnClickListener(btnlis);
        playBtnBig.setOnClickListener(clickBtn);
        playBtnSmall.setOnClickListener(clickBtn);
        stopBtnSmall.setOnClickListener(clickBtn);
        nextBtn.setOnClickListener(clickBtn);
        repeatBtn.setOnClickListener(clickBtn);
        noRepeatBtn.setOnClickListener(clickBtn);
        fullBtn.setOnClickListener(clickBtn);
        exitFullBtn.setOnClickListener(clickBtn);
        curTimeTv.setOnClickListener(clickBtn);
        totleTimeTv.setOnClickListener(clickBtn);
        collectOnVBtn.setOnClickListener(btnlis);
        shareOnVBtn.setOnClickListener(clickBtn);
        downloadOnVBtn.setOnClickListener(clickBtn);
        listOnVBtn.setOnClickListener(clickBtn);
        playerPlan.setOnClickListener(clickBtn);
        followBtn.setOnClickListener(clickBtn);
        unFollowBtn.setOnClickListener(clickBtn);
        cancelBtn.setOnClickListener(clickBtn);
        userlogo.setOnClickListener(clickBtn);
        zan_Btn.setOnClickListener(btnlis);
        collect_Btn.setOnClickListener(btnlis);
        download_Btn.setOnClickListener(clickBtn);
        share_Btn.setOnClickListener(clickBtn);
        commitBtn.setOnClickListener(clickBtn);
        add2TeamBtn.setOnClickListener(clickBtn);
        playBackSpeedBtn.setOnClickListener(clickBtn);
        // Sizes the player for the current orientation before any request starts.
        resizePlayer();
        // Starts the requests for video details, chat and related videos and attaches the banner
        // ad; their results arrive later as handler messages.
        getVideoInfo(vid);
        setupMMuSdk();
        chatFm.getvid(vid, true);
        getRelatedInfo(vid);
        vSeekBar.setOnSeekBarChangeListener(this);
        // With loop on, completion restarts the video at 0. Otherwise the view shows the paused
        // state, and when the playerLoop preference is 1, which is its default, openNext moves on
        // to the first related video.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.d("LOGCAT", "player onCompletion");
                if (loop) {
                    mVideoView.seekTo(0);
                    mVideoView.start();
                } else {
                    stopBtnSmall.setVisibility(View.INVISIBLE);
                    playBtnSmall.setVisibility(View.VISIBLE);
                    playBtnBig.setVisibility(View.VISIBLE);
                    videoPaused = true;
                    setLockPatternEnabled(true);
                    int goNext = sharedPreferences.getInt("playerLoop", 1);
                    if (goNext == 1)openNext();
                }
            }
        });
        // Runs once the stream is ready. It keeps the first MediaPlayer for speed changes, hides
        // the poster and spinner, starts playback, jumps to the resume percent and starts the
        // one-second progress timer.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                Log.d("LOGCAT", "player onPrepared");
                if (mPlayer == null) mPlayer = mediaPlayer;
                mediaPlayer.setPlaybackSpeed(1f);
                preImage.setVisibility(View.INVISIBLE);
                animPlan.setVisibility(View.GONE);
                loadingView.stopAnim();
                mVideoView.start();
                setLockPatternEnabled(false);
                videoDuration = mVideoView.getDuration();
                if((_lastPre>0)&&(_lastPre<100))videoSeek(_lastPre);
                Log.d("LOGCAT", "视频时长:" + videoDuration);
                totleTimeTv.setText(mathFactory.ms2HMS((int) videoDuration));
                startPresTimer();
            }
        });
        // The secondary progress shows how much is buffered; 99 is raised to 100 so a fully
        // buffered stream fills the bar.
        mVideoView.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                int _pec = mVideoView.getBufferPercentage();
                if (_pec == 99) _pec = 100;
                vSeekBar.setSecondaryProgress(_pec);
            }
        });
        Log.d("LOGCAT", "init complete");

    }

    /**
     * Fetches the liked, disliked and collected flags on a new thread. A non-null result goes to
     * handcontrol as code 3, which reads the videosate field.
     */
    public void requestvideostate(final String id, final String head) {
        new Thread() {
            public void run() {
                Log.d("LOGCAT", "get state");
                videosate = UserService.getvideostate(id, head);
                if (videosate != null) {
                    Message message = new Message();
                    message.what = 3;
                    message.obj = videosate;
                    handcontrol.sendMessage(message);
                }
            }
        }.start();
    }
    /**
     * Reports a view of the video on a new thread, with vt as the watched-percent text, for
     * example "50" for half the video.
     */
    public void requestview(final String id, final String head, final  String vt) {
        new Thread() {
            public void run() {
                Boolean videosate = UserService.addlookedvideo(id, head, vt);
                if (videosate != null) {
                    Message message = new Message();
                    message.what = 4;
                    message.obj = videosate;
                    handcontrol.sendMessage(message);
                }
            }
        }.start();
    }

    /**
     * Clears both flags, then sets each one only when that network type exists and is connected;
     * both can be true at the same time.
     */
    private void checkNetworkInfo() {
        mobileOn = false;
        wifiOn = false;
        ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
            if (conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
                wifiOn = true;
            }
        }
        if (conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
            if (conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) {
                mobileOn = true;
            }
        }
    }
    private void initTimerTask() {
        // This handler is created on the main thread during onCreate, so every case below runs on
        // the UI thread. Its codes are separate from handcontrol's, so codes 0 and 2 mean
        // different things in the two handlers.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // The video was added to the team. The button is hidden, and the notice
                    // appears only while the shared deviceInfo flag is still false, after which
                    // the flag is set.
                    case 0:
                        add2TeamBtn.setVisibility(View.GONE);
                        if(!deviceInfo.addedVideo2Team){
                            deviceInfo.addedVideo2Team = true;
                            showMAlert("视频已添加到舞队舞蹈中，队员可在我的舞队中看到。");
                        }
                        break;
                    // Tick from startPresTimer, once per second.
                    case 2:
                        setPlayProgress();
                        break;
                    // Video details from getVideoInfo, read from vres. This case fills in the
                    // title, play and comment counts, uploader name and id, like and fan counts,
                    // then starts the follow-state request and both image loads.
                    case 7:
                        try {
                            mJson = vres.getJSONObject("body");
                            JSONObject uObject = mJson.getJSONObject("user");
                            JSONObject cObject = mJson.getJSONObject("count");
                            _vname = mJson.optString("title", "");
                            setTitle(_vname);
                            vTitle.setText(_vname);
                            vPv.setText(mathFactory.changeCountFormat(cObject.optString("play", "0")) + "播放量");
                            commitCount.setText(mathFactory.changeCountFormat(cObject.optString("comment", "0")) + "条评论");
                            imgUrl = mJson.getString("imageUrl");
                            _uname = uObject.getString("name");
                            uid = uObject.getString("id");
                            getFollowState();
                            username.setText(_uname);
                            curZan = cObject.optString("digg", "0");
                            zant.setText(mathFactory.changeCountFormat(curZan) + "个赞");
                            fansCount.setText(mathFactory.changeCountFormat(uObject.optString("fansCount", "0")) + "订阅量");
                            // The target sizes are read here on the main thread. Each bitmap is
                            // decoded on the pool and set back through post, so only the UI thread
                            // touches the views.
                            final int _cw = preImage.getLayoutParams().width;
                            final int _ch = preImage.getLayoutParams().height;
                            Runnable bmpC = new Runnable() {
                                public void run() {
                                    final Bitmap bitmap = imageLoader.returnBitMap(imgUrl, _cw, _ch);
                                    preImage.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            preImage.setImageBitmap(bitmap);
                                        }
                                    });
                                }
                            };
                            ThreadPoolUtils.execute(bmpC);
                            final String uImgUrl = uObject.getString("imageUrl");
                            final int _w = userlogo.getLayoutParams().width;
                            final int _h = userlogo.getLayoutParams().height;
                            Runnable bmpR = new Runnable() {
                                public void run() {
                                    final Bitmap bitmap = imageLoader.returnBitMap(uImgUrl, _w, _h);
                                    userlogo.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            userlogo.setImageBitmap(bitmap);
                                        }
                                    });
                                }
                            };
                            ThreadPoolUtils.execute(bmpR);
                        } catch (Exception e) {
                            Log.d("LOGCAT", "Exception:" + e.toString());
                            // A missing key ends this case, so the music part below is skipped and
                            // the one-item download dialog stays.
                            break;
                        }
                        // Takes the first entry of musics, and a missing or empty array throws and
                        // leaves the dialog unchanged. When music exists, the dialog is rebuilt
                        // with both items checked and given the same buttons.
                        try{
                            JSONObject musicInfo = mJson.getJSONArray("musics").getJSONObject(0);
                            mId = musicInfo.getString("id");
                            mName = musicInfo.getString("name");
                            mUrl = musicInfo.getString("url");
                            hasMusic = true;
                            String[] typeName;
                            if (hasMusic){
                                typeName = new String[]{"下载视频","下载舞曲"};
                                downloadChoice[0] = true;
                                downloadChoice[1] = true;
                                DownloadAlertDialog = new AlertDialog.Builder(context).
                                        setTitle("请选择下载类型").setMultiChoiceItems(typeName, downloadChoice
                                        , multiChoiceClickListener).create();
                            }else{
                                typeName = new String[]{"下载视频"};
                                downloadChoice[0] = true;
                                downloadChoice[1] = false;
                                DownloadAlertDialog = new AlertDialog.Builder(context).
                                        setTitle("请选择下载类型").setMultiChoiceItems(typeName, downloadChoice
                                        , multiChoiceClickListener).create();
                            }
                            DownloadAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", alertDownListener);
                            DownloadAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", alertDownListener);
                        }catch (Exception e){}
                        break;
                    // Related list from getRelatedInfo. The array is kept in
                    // videoInfoU._relateList for next-video and list clicks, drawn as the text
                    // list over the video, and passed to the related fragment with the page size
                    // of 15.
                    case 8:
                        try {
                            JSONObject listInfo = rres.getJSONObject("body");
                            JSONArray _listInfo = listInfo.getJSONArray("resources");
                            videoInfoU._relateList = _listInfo;
                            creatRelateTextList(_listInfo);
                            relateFm.gotListInfo(listInfo, pageSize);
                        } catch (Exception e) {

                        }
                        break;
                    // Stream info from goGetVideo: url and token t become url?t&start=0. If either
                    // key is missing, the spinner stops and the view returns to its paused look.
                    case 9:
                        try {
                            tKey = _videoUrl.getString("t");
                            vUrl = _videoUrl.getString("url");
                            playVideo(vUrl + "?" + tKey+"&start=0");
                        } catch (Exception e) {
                            loadingView.stopAnim();
                            animPlan.setVisibility(View.GONE);
                            stopBtnSmall.setVisibility(View.INVISIBLE);
                            playBtnSmall.setVisibility(View.VISIBLE);
                            playBtnBig.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Follow result. Only the exact success text from the server marks the
                    // uploader as followed; any other text, including the default failure text,
                    // shows a toast.
                    case 12:
                        if (msg.getData().getString("actMsg").equals("操作成功")) {
                            followed = true;
                            gzIcon.setVisibility(View.GONE);
                            gzText.setText("已订阅");
                        } else {
                            Toast.makeText(getApplicationContext(), "订阅失败", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Unfollow result, checked the same way as code 12.
                    case 13:
                        if (msg.getData().getString("actMsg").equals("操作成功")) {
                            followed = false;
                            gzIcon.setVisibility(View.VISIBLE);
                            gzText.setText("订阅");
                        } else {
                            Toast.makeText(getApplicationContext(), "取消订阅失败", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // getFollowState has already set followed on the pool thread; this case only
                    // shows the button and sets its label.
                    case 17:
                        followBtn.setVisibility(View.VISIBLE);
                        if (followed) {
                            gzIcon.setVisibility(View.GONE);
                            gzText.setText("已订阅");
                        } else {
                            gzIcon.setVisibility(View.VISIBLE);
                            gzText.setText("订阅");
                        }
                        break;
                    // Download info is ready. This case builds the descriptor from the image, ids,
                    // names and url?t, with missing keys becoming empty strings, and queues it.
                    // The music is queued after it when its item is checked.
                    case 33:
                        try{
                            JSONObject downInfo = new JSONObject();
                            downInfo.put("imageUrl", imgUrl);
                            downInfo.put("vid", vid);
                            downInfo.put("vname", _vname);
                            downInfo.put("uname", _uname);
                            String _downUrl = _downUrlInfo.optString("url", "") +
                                    "?" + _downUrlInfo.optString("t", "");
                            downInfo.put("downUrl", _downUrl);
                            String downInfoStr = streamDownLoadManager.downloadVideo(downInfo);
                            Toast.makeText(getApplicationContext(), downInfoStr, Toast.LENGTH_SHORT).show();
                            if(downloadChoice[1]){
                                downloadMusic();
                            }
                        }catch(Exception e){}
                        break;
                    // Team check result. In a team, the position and team id come from info, and
                    // only position 1 shows the add button. Outside a team, the id becomes "0" and
                    // the position -1, the same values onResume tests next time.
                    case 34:
                        try{
                            JSONObject mInfo = teamOJ.getJSONObject("body");
                            boolean hasTeam = mInfo.optBoolean("inTeam",false);
                            Log.d("LOGCAT","hasTeam:"+hasTeam);
                            if(hasTeam){
                                user.setTeamPosition(mInfo.getJSONObject("info").optInt("position", 0));
                                user.setTeamId(mInfo.getJSONObject("info").getJSONObject("team").optString("id", ""));
                                teamId = user.getTeamId();
                                if(user.getTeamPosition()==1){
                                    add2TeamBtn.setVisibility(View.VISIBLE);
                                }else{
                                    add2TeamBtn.setVisibility(View.GONE);
                                }
                            }else{
                                user.setTeamId("0");
                                user.setTeamPosition(-1);
                            }
                        }catch(Exception e){}
                        break;
                    // The server refused the add-to-team request; its message is shown as a toast.
                    case 37:
                        Log.d("LOGCAT", "addOJ msg:" + msg.getData().getString("msg"));
                        Toast.makeText(context, msg.getData().getString("msg"), Toast.LENGTH_SHORT).show();
                        break;
                }
                super.handleMessage(msg);
            }
        };
        // barRunnable hides the control bars; startBarTimer schedules it 5 seconds after they are
        // shown.
        barRunnable = new Runnable() {
            @Override
            public void run() {
                showOrHideCtrlBar(false);
            }
        };
    }

    /**
     * Loads the video details on the pool into vres and posts code 7 only when both the result and
     * the handler exist.
     */
    private void getVideoInfo(final String _vid) {
        final String vid = _vid;
        Runnable relatedRun = new Runnable() {
            public void run() {
                vres = httpData.PlayerInfo(vid);
                if ((vres != null) && (handler != null)) {
                    Message msg = new Message();
                    msg.obj = vres;
                    msg.what = 7;
                    handler.sendMessage(msg);
                }
            }
        };
        ThreadPoolUtils.execute(relatedRun);
    }

    /**
     * Loads the related list into rres and posts code 8 under the same conditions.
     */
    private void getRelatedInfo(final String _vid) {
        final String vid = _vid;
        Runnable relatedRun = new Runnable() {
            public void run() {
                rres = httpData.playerRelated(vid);
                if ((rres != null) && (handler != null)) {
                    Message msg = new Message();
                    msg.what = 8;
                    msg.obj = rres;
                    handler.sendMessage(msg);
                }
            }
        };
        ThreadPoolUtils.execute(relatedRun);
    }
    /**
     * Asks whether the user follows uploader uid, reading body.attention where 1 means followed,
     * then posts code 17. Case 7 calls it after setting uid. A null user or any failure in the
     * request is swallowed, and then code 17 is never posted.
     */
    private void getFollowState() {
        try {
            final String _head = user.getHead();
            Log.d("LOGCAT", "head checked");
            Runnable httpRun = new Runnable() {
                public void run() {
                    try {
                        int _state = httpData.getIsAttentionInfo(_head, uid).getJSONObject("body").getInt("attention");
                        followed = _state == 1;
                        if (handler != null) {
                            Message msg = new Message();
                            msg.what = 17;
                            handler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                    }
                }
            };
            ThreadPoolUtils.execute(httpRun);
        } catch (Exception e) {
        }
    }
    /**
     * _code 12 follows and 13 unfollows, passed to getAttentionInfo as 0 and 1. The returned text
     * is posted back under the same code as the actMsg entry of the bundle, and any other code
     * posts the default failure text.
     */
    private void getFollowInfo(final int _code) {
        try {
            final String _head = user.getHead();
            Runnable httpRun = new Runnable() {
                public void run() {
                    String _msg = "操作失败";
                    switch (_code) {
                        case 12:
                            Log.d("LOGCAT", "att");
                            _msg = httpData.getAttentionInfo(_head, uid, 0);
                            break;
                        case 13:
                            Log.d("LOGCAT", "unatt");
                            _msg = httpData.getAttentionInfo(_head, uid, 1);
                            break;
                    }
                    if (handler != null) {
                        Message msg = new Message();
                        msg.what = _code;
                        Bundle bundle = new Bundle();
                        bundle.putString("actMsg", _msg);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }
                }
            };
            ThreadPoolUtils.execute(httpRun);
        } catch (Exception e) {
        }
    }
    /**
     * Runs only when external storage is present: it fetches the download url and token into
     * _downUrlInfo, and code 33 then queues the file. Without storage, a toast explains why and
     * nothing is fetched.
     */
    private void downloadVideo(){
        if(deviceInfo.getSdcard()) {
            Runnable relatedRun = new Runnable() {
                public void run() {
                    _downUrlInfo = httpData.getVideoDownloadInfo(vid);
                    if ((_downUrlInfo != null) && (handler != null)) {
                        Message msg = new Message();
                        msg.what = 33;
                        handler.sendMessage(msg);
                    }
                }
            };
            ThreadPoolUtils.execute(relatedRun);
        }else{
            Toast.makeText(getApplicationContext(), "无外部存储器，无法保存视频。", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Queues the music using mId, mName and mUrl from case 7. An exception while building or
     * queueing the entry shows a failure toast, and missing storage shows its own toast.
     */
    private void downloadMusic(){
        if(deviceInfo.getSdcard()) {
            try{
                JSONObject downInfo = new JSONObject();
                downInfo.put("downUrl", mUrl);
                downInfo.put("vid", mId);
                downInfo.put("vname", mName);
                String downInfoStr = streamDownLoadManager.downloadMusic(downInfo);
                Toast.makeText(getApplicationContext(), downInfoStr, Toast.LENGTH_SHORT).show();
            }catch(Exception e){
                Toast.makeText(getApplicationContext(), "舞曲下载失败。", Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(getApplicationContext(), "无外部存储器，无法保存舞曲。", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Landscape hides the status bar and gives the player the full screen height, showing the top
     * bar and hiding the unfollow panel. Portrait keeps a 16:9 box from the width: 1080 pixels
     * wide gives 1080*9/16 = 607 pixels high after integer division. The system UI flags apply
     * only above SDK level 10.
     */
    private void resizePlayer() {
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            if (deviceInfo.getSdkVer() > 10)
                mianPlan.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }else{
            if (deviceInfo.getSdkVer() > 10)
                mianPlan.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int w_screen = dm.widthPixels;
        int h_screen = dm.heightPixels;
        double _h = w_screen * 9 / 16;
        Double _dh = new Double(_h);
        int topPic_height = _dh.intValue();
        // Applies the video view's layout mode again so the picture follows the new container
        // size.
        mVideoView.setVideoLayout(2, 0);
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            playerPlan.getLayoutParams().height = h_screen;
            vTopBar.setVisibility(View.VISIBLE);
            followPlan.setVisibility(View.INVISIBLE);
        }else{
            playerPlan.getLayoutParams().height = topPic_height;
            vTopBar.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Resumes when paused. Otherwise it starts a fresh load, preferring a downloaded file named
     * after the title in the download folder, and falls back to the network path through
     * checkNetState. Both branches clear videoPaused.
     */
    private void playClick() {
        Log.d("LOGCAT", "videoPaused:" + videoPaused);
        if (videoPaused) {
            mVideoView.start();
            stopBtnSmall.setVisibility(View.VISIBLE);
            playBtnBig.setVisibility(View.INVISIBLE);
            playBtnSmall.setVisibility(View.INVISIBLE);
            videoPaused = false;
            setLockPatternEnabled(false);
        } else {
            animPlan.setVisibility(View.VISIBLE);
            loadingView.startAnim();
            File vFile = new File(streamDownLoadManager.getDownloadPath() + _vname + ".mp4");
            if (vFile.exists()) {
                Log.d("LOGCAT", "本地视频存在");
                stopBtnSmall.setVisibility(View.VISIBLE);
                playBtnBig.setVisibility(View.INVISIBLE);
                playBtnSmall.setVisibility(View.INVISIBLE);
                playVideo(streamDownLoadManager.getDownloadPath() + _vname + ".mp4");
            } else {
                checkNetState(true);
            }
            videoPaused = false;
        }
    }
    private void setTitle(String _name) {
        vName.setText(_name);
    }

    /**
     * Requests a fixed landscape or portrait orientation and swaps the full-screen buttons.
     * resizePlayer runs at once, and again through onConfigurationChanged when the rotation takes
     * place.
     */
    private void takeFull(Boolean _full) {
        if (_full) {
            exitFullBtn.setVisibility(View.VISIBLE);
            fullBtn.setVisibility(View.INVISIBLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            exitFullBtn.setVisibility(View.INVISIBLE);
            fullBtn.setVisibility(View.VISIBLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        resizePlayer();
    }

    /**
     * isPlay picks playing or downloading. With no network, a toast is all that happens, and Wi-Fi
     * always proceeds. Mobile data alone proceeds only when notOnlyWifi is 1; with the default 0,
     * a toast says only Wi-Fi is allowed, so mobile data never reaches goGetVideo.
     */
    private void checkNetState(boolean isPlay) {
        checkNetworkInfo();
        int netPass = sharedPreferences.getInt("notOnlyWifi", 0);
        if (!wifiOn && !mobileOn) {
            if (isPlay) {
                Toast.makeText(getApplicationContext(), "当前无网络，无法播放视频。", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), "当前无网络，无法下载视频。", Toast.LENGTH_SHORT).show();
            }
        } else {
            if (wifiOn) {
                if (isPlay) goGetVideo();
                else downloadVideo();
            } else {
                if (netPass == 1) {
                    if (isPlay) goGetVideo();
                    else downloadVideo();
                } else {
                    if (isPlay) {
                        Toast.makeText(getApplicationContext(), "您的当前设置仅允许在wifi环境下观看视频", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "您的当前设置仅允许在wifi环境下下载视频", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Shows the pause button first. If nothing is playing and the video is not paused, an empty
     * vUrl starts a fetch of url and token that returns as code 9, while a known vUrl is replayed
     * with its token but without the start parameter. When paused, it resumes instead.
     */
    private void goGetVideo() {
        Log.d("LOGCAT", "goGetVideo:" + vUrl + "!" + mVideoView.isPlaying() + "-" + videoPaused);
        stopBtnSmall.setVisibility(View.VISIBLE);
        playBtnBig.setVisibility(View.INVISIBLE);
        playBtnSmall.setVisibility(View.INVISIBLE);
        if (!mVideoView.isPlaying() && !videoPaused) {
            if (vUrl.equals("")) {
                Runnable relatedRun = new Runnable() {
                    public void run() {
                        Log.d("LOGCAT", "goGetVideo:" + vid);
                        _videoUrl = httpData.getVideoConnectInfo(vid);
                        if ((_videoUrl != null) && (handler != null)) {
                            Message msg = new Message();
                            msg.what = 9;
                            handler.sendMessage(msg);
                        }
                    }
                };
                ThreadPoolUtils.execute(relatedRun);
            } else {
                playVideo(vUrl + "?" + tKey);
            }
        } else if (videoPaused) {
            mVideoView.start();
            videoPaused = false;
            setLockPatternEnabled(false);
        }
    }

    /**
     * Setting the path starts Vitamio's preparation; playback itself begins in onPrepared.
     */
    public void playVideo(String _url) {
        if (_url != "") {
            Log.d("LOGCAT", "play hls:" + _url);
            mVideoView.setVideoPath(_url);
        }
    }

    /**
     * Does nothing unless the player exists and is playing. Otherwise it pauses, shows the play
     * buttons and reports the watched percent clamped to 0..100: 90000 ms of a 180000 ms video
     * reports "50".
     */
    private void pauseVideo() {
        if ((mVideoView != null) && (mVideoView.isPlaying())) {
            mVideoView.pause();
            stopBtnSmall.setVisibility(View.INVISIBLE);
            playBtnSmall.setVisibility(View.VISIBLE);
            playBtnBig.setVisibility(View.VISIBLE);
            videoPaused = true;
            if(user != null){
                long _pro = _curTime * 100 / videoDuration;
                if (_pro < 0) {_pro = 0;}
                if (_pro > 100) {_pro = 100;}
                requestview(vid,user.getHead(),String.valueOf(_pro));
            }
        }
    }

    /**
     * The order matters: pauseVideo reports progress while mVideoView still exists, releaseMe then
     * nulls it, and finish runs last. Between them the lock setting is turned back on.
     */
    private void closeVideoPage() {

         Log.d("LOGCAT","closeVideoPage");
         pauseVideo();
         setLockPatternEnabled(true);
         releaseMe();
         finish();

    }

    /**
     * stopPresTimer also nulls the main handler and drops its pending messages, so background
     * results that arrive later are ignored. Stopping playback and nulling mVideoView makes the
     * next onResume run init again.
     */
    private void releaseMe() {
        stopPresTimer();
        stopBarTimer();
        Log.d("LOGCAT", "release mPlayer");
        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mVideoView = null;
        }
        videoPaused = false;
        if (loadingView != null) loadingView.releaseBitmap(false);

    }

    /**
     * Showing the bars starts the 5 second auto-hide. Hiding them also hides the fast-seek icons
     * and the related-list overlay and cancels the pending hide.
     */
    private void showOrHideCtrlBar(Boolean _show) {
        if (_show) {
            vTitleBar.setVisibility(View.VISIBLE);
            vCtrlBar.setVisibility(View.VISIBLE);
            startBarTimer();
       } else {
            vTitleBar.setVisibility(View.INVISIBLE);
            vCtrlBar.setVisibility(View.INVISIBLE);
            backWardBtn.setVisibility(View.INVISIBLE);
            forWardBtn.setVisibility(View.INVISIBLE);
            videoListScroll.setVisibility(View.INVISIBLE);
            stopBarTimer();
        }
    }

    /**
     * Each show replaces any pending hide, so the 5 seconds count from the most recent show.
     */
    private void startBarTimer() {
        if (barHandler == null) {
            barHandler = new Handler();
        } else {
            barHandler.removeCallbacksAndMessages(null);
        }
        barHandler.postDelayed(barRunnable, 5000);
    }

    /**
     * Nulls barHandler so that startBarTimer creates a fresh one next time.
     */
    private void stopBarTimer() {
        if (barHandler != null) {
            barHandler.removeCallbacksAndMessages(null);
            barHandler = null;
        }
    }

    /**
     * Posts code 2 every second after a one second delay. The handler is copied into a local
     * before the null check because stopPresTimer can null the field on the main thread while the
     * timer thread runs.
     */
    private void startPresTimer() {
        presTask = new TimerTask() {
            @Override
            public void run() {
                Handler h = handler;
                if (h != null) {
                    Message message = new Message();
                    message.what = 2;
                    h.sendMessage(message);
                }
            }
        };
        if(presTimer == null)presTimer = new Timer();
        presTimer.schedule(presTask, 1000, 1000);
    }
    /**
     * Each of the three steps is null-checked and nulls its field, so a second call does nothing.
     */
    private void stopPresTimer() {
        if(handler != null){handler.removeCallbacksAndMessages(null);handler = null;}
        if(presTimer != null){presTimer.cancel();presTimer = null;}
        if(presTask != null){presTask.cancel();presTask = null;}
    }


    /**
     * Opens a new instance of this screen for the chosen id and closes the current one. No v_pre
     * extra is passed, so the new screen starts from the beginning.
     */
    @Override
    public void openVideo(String _vid) {
        Intent intent = new Intent(getApplication(), playerActivity.class);
        intent.putExtra("vid_key", _vid);
        startActivity(intent);
        closeVideoPage();
    }

    /**
     * Opens the uploader's page with the _pid extra and closes the player the same way openVideo
     * does.
     */
    private void openPersonalPage(String _id) {
        Intent intent = new Intent(getApplication(), personalPage.class);
        intent.putExtra("_pid", _id);
        startActivity(intent);
        closeVideoPage();
    }

    /**
     * Runs on each timer tick: it stores the position and sets the bar to position*100/duration,
     * so 45000 ms of 180000 ms gives 25. Any exception is swallowed.
     */
    private void setPlayProgress() {
        try {
            if ((mVideoView != null) && (mVideoView.isPlaying())) {
                _curTime = mVideoView.getCurrentPosition();
                long _pro = _curTime * 100 / videoDuration;
                curTimeTv.setText(mathFactory.ms2HMS((int) _curTime));
                vSeekBar.setProgress((int) _pro);
            }
        } catch (Exception e) {

        }
    }
    /**
     * Converts the bar percent back to milliseconds: progress 25 on a 180000 ms video seeks to
     * 45000 ms.
     */
    private void barSeek() {
        double seekTime = (double) (vSeekBar.getProgress()) * (double) videoDuration / (double) (100);
        Double jumpTime = new Double(seekTime);
        mVideoView.seekTo(jumpTime.intValue());
    }
    /**
     * Same conversion for the resume percent: 37.5 of 180000 ms seeks to 67500 ms.
     */
    private void videoSeek(double _pec){
        double seekTime = (double) videoDuration * (double)_pec/ (double) (100);
        Double jumpTime = new Double(seekTime);
        mVideoView.seekTo(jumpTime.intValue());
    }
    /**
     * Jumps 10 seconds from the last sampled position, which can be up to a second old, and shows
     * the matching icon, which stays until the control bar is hidden.
     */
    private void onFlingVideoForward(Boolean _forward) {
        if (_forward) {
            mVideoView.seekTo(_curTime + seekStep);
            forWardBtn.setVisibility(View.VISIBLE);
        } else {
            mVideoView.seekTo(_curTime - seekStep);
            backWardBtn.setVisibility(View.VISIBLE);
        }
    }
    /**
     * currentVol is a float baseline taken at touch-down that moves 0.2 per scroll event and is
     * clamped to 0..max. The level is its integer part, so five events change one step: with max
     * 15 and a start of 7, five upward events give 8, and the label shows 8*100/15 = 53.
     */
    private void onVolumeSlide(boolean vUp) {
        if (vUp) {
            currentVol += 0.2f;
        } else {
            currentVol -= 0.2f;
        }
        if (currentVol < 0){currentVol = 0;}
        if (currentVol > mMaxVolume){currentVol = mMaxVolume;}
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) currentVol, 0);
        int _pec = (int) (((float) currentVol / (float) mMaxVolume) * ((float) 100));
        soundPec.setText("" + _pec);
        soundSeekBar.setProgress(_pec);
    }
    /**
     * A negative window brightness, which means following the system setting, starts from 0.5, and
     * each event moves 0.05 within 0.05..1. From the system default, one upward event gives 0.55
     * and the label shows 55.
     */
    private void onBrightnessSlide(boolean brigthUp) {
        WindowManager.LayoutParams lpa = getWindow().getAttributes();
        if (currentBright < 0) {
            currentBright = 0.5f;
        } else if (currentBright < 0.05f) {
            currentBright = 0.05f;
        }
        if (brigthUp) {
            currentBright += 0.05f;
        } else {
            currentBright -= 0.05f;
        }
        if (currentBright > 1) {
            currentBright = 1;
        } else if (currentBright < 0.05f) {
            currentBright = 0.05f;
        }
        lpa.screenBrightness = currentBright;
        try{getWindow().setAttributes(lpa);}catch(Exception e){}
        int _pec = (int) (((float) currentBright * ((float) 100)));
        brightPec.setText("" + _pec);
        brightSeekBar.setProgress(_pec);
    }
    /**
     * Opens the Umeng share board with the title text, the poster image and a page link built from
     * vid, limited to five platforms. Results come back through umShareListener and
     * onActivityResult.
     */
    private void shareVideo() {
        String downUrl = "http://www.videoshare.example/" + vid + ".html";
        String contentTxt = "我在舞韵广场舞APP里看到" + _vname + "不错哦。";
        UMImage image = new UMImage(this, imgUrl);
        new ShareAction(this).withText(contentTxt)
                .withTitle("舞韵广场舞视频:" + _vname)
                .withMedia(image)
                .setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QQ,
                        SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(umShareListener).withTargetUrl(downUrl).open();
    }

    /**
     * Writes to the lock_pattern_autolock key in system settings: false when a video starts or
     * resumes, true on completion and on close.
     */
    public void setLockPatternEnabled(boolean enabled) {
        setBoolean("lock_pattern_autolock", enabled);
    }

    /**
     * Stores 1 for true and 0 for false; Settings.System.putInt needs the app to be allowed to
     * write system settings.
     */
    private void setBoolean(String systemSettingKey, boolean enabled) {
        ContentResolver mContentResolver = getContentResolver();
        Settings.System.putInt(mContentResolver, systemSettingKey, enabled ? 1 : 0);
    }

    /**
     * Reports the watched percent, then opens the first related video rather than the next one in
     * order. Each step has its own try, so a failed report, for example with no user, still moves
     * on.
     */
    private void openNext() {
        if (videoInfoU._relateList != null) {
            try {
                long _pro = _curTime * 100 / videoDuration;
                if (_pro < 0) {_pro = 0;}
                if (_pro > 100) {_pro = 100;}
                requestview(vid,user.getHead(),String.valueOf(_pro));
            }catch(Exception e){}
            try {
                String nextVid = videoInfoU._relateList.getJSONObject(0).getString("id");
                openVideo(nextVid);
            } catch (Exception e) {
            }
        }
    }
    /**
     * Plays the related item at videoIndex inside this screen. It pauses, clears videoPaused and
     * vUrl, and swaps vid so that the network path fetches a fresh stream for the new id. An index
     * past the end throws and is ignored.
     */
    private void openNextVideo() {
        JSONArray array = videoInfoU._relateList;
        try {
            if (array != null) {

                String nextVid = videoInfoU._relateList.getJSONObject(videoIndex).getString("id");
                setTitle(videoInfoU._relateList.getJSONObject(videoIndex).getString("title"));
                videoIndex = videoIndex + 1;
                pauseVideo();
                videoPaused = false;
                vUrl = "";
                vid = nextVid;
                animPlan.setVisibility(View.VISIBLE);
                loadingView.startAnim();
                File vFile = new File(streamDownLoadManager.getDownloadPath() + _vname + ".mp4");
                if (vFile.exists()) {
                    Log.d("LOGCAT", "本地视频存在");
                    stopBtnSmall.setVisibility(View.VISIBLE);
                    playBtnBig.setVisibility(View.INVISIBLE);
                    playBtnSmall.setVisibility(View.INVISIBLE);
                    playVideo(streamDownLoadManager.getDownloadPath() + _vname + ".mp4");
                } else {
                    checkNetState(true);
                }
                videoPaused = false;
            }
        }catch(Exception e){}
    }
    /*生成文字列表*/
    private void creatRelateTextList(JSONArray _infoJ) {
        // Each related item becomes a clickable line made of its number, a dot, the first 10 title
        // characters and "...". A click parses the text before the first dot, so the line
        // "3.Title..." opens index 2. Items that fail to parse are skipped.
        LinearLayout.LayoutParams lpT;
        int _count;
        try {
            lpT = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            _count = _infoJ.length();
            // Clearing before the loop stops repeated results from stacking up; a null array
            // returns early.
            videoList.removeAllViews();
        } catch (Exception e) {
            return;
        }
        for (int i = 0; i < _count; i++) {
            try {
                JSONObject _vInfo = _infoJ.getJSONObject(i);
                TextView videoName = new TextView(this);
                String _title = _vInfo.getString("title");
                videoName.setText(i + 1 + "." + _title.substring(0, Math.min(10, _title.length())) + "...");
                videoName.setTextColor(getResources().getColor(R.color.white));
                videoList.addView(videoName, lpT);
                videoName.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        TextView _icon = (TextView) v;
                        String _tStr = String.valueOf(_icon.getText());
                        String _index = _tStr.substring(0, _tStr.indexOf("."));
                        int _vi = Integer.parseInt(_index);
                        try {
                            // the list shows 1-based numbers
                            openVideo(videoInfoU._relateList.getJSONObject(_vi - 1).getString("id"));
                        } catch (Exception e) {
                        }
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    /**
     * Shows the comment window at the bottom of the playid view, passing the user, the type and
     * vid; the comment button passes type "pl".
     */
    private void showdatawindow(String type) {
        wibwin = new WTBWindow(context, user, type, vid,1000);
        wibwin.showAtLocation((View) findViewById(R.id.playid), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
    /**
     * Fragment listener callback that has no action on this screen.
     */
    @Override
    public void getMore(){
    }
    /**
     * Posts code 0 when the server answers code 1000, otherwise code 37 with the server's msg or a
     * default text. A null answer posts nothing.
     */
    private void add2Team(){
        Runnable relatedRun = new Runnable() {
            public void run() {
                JSONObject addOJ = httpData.add2TeamInfo(user.getHead(),vid,teamId);
                if ((addOJ != null) && (handler != null)) {
                    try{
                        if(addOJ.optInt("code", 0) == 1000){
                            Message msg = new Message();
                            msg.what = 0;
                            handler.sendMessage(msg);
                        }else{
                            Message msg = new Message();
                            msg.what = 37;
                            Bundle bundle = new Bundle();
                            bundle.putString("msg",addOJ.optString("msg","错误"));
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }
                    }catch(Exception e){}

                }
            }
        };
        ThreadPoolUtils.execute(relatedRun);
    }

    /**
     * Handles the like and collect buttons. A like is refused once the video is liked or disliked,
     * and collect needs a signed-in user, otherwise the login prompt opens. Results go to
     * handcontrol, where code 0 counts the like and code 2 marks the collect.
     */
    private Button.OnClickListener btnlis = new Button.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.zan_Btn:
                    if(iszan || iscai){
                        Toast.makeText(context, "您已经点过赞了", Toast.LENGTH_SHORT).show();
                    }else{
                        if (iszan || iscai) {
                        } else {
                            new Thread(){
                                public  void  run(){
                                    if ((user != null) && !Stringcommon.isblank(user.getName())) {
                                        // A signed-in user sends its head value and anyone else
                                        // sends an empty string, so guests can like as well.
                                        iszan = UserService.zan(intent.getStringExtra("vid_key")+"","1",user.getHead());
                                    } else {
                                        iszan = UserService.zan(intent.getStringExtra("vid_key")+"","1","");
                                    }
                                    if (Boolean.TRUE.equals(iszan)) {
                                        Message message = new Message();
                                        message.what = 0;
                                        message.obj = iszan;
                                        handcontrol.sendMessage(message);
                                    }
                                }
                            }.start();
                        }
                    }
                    break;
                case R.id.zant:
                    if(iszan || iscai ){
                        Toast.makeText(context, "您已经点过赞了", Toast.LENGTH_SHORT).show();
                    }else{
                        if (iszan || iscai) {
                        } else {
                            new Thread() {
                                public void run() {
                                    if ((user != null) && (!Stringcommon.isblank(user.getName()))) {
                                        iszan = UserService.zan(intent.getStringExtra("vid_key") + "", "1", user.getHead());
                                    } else {
                                        iszan = UserService.zan(intent.getStringExtra("vid_key") + "", "1", "");
                                    }
                                    if (Boolean.TRUE.equals(iszan)) {
                                        Message message = new Message();
                                        message.what = 0;
                                        message.obj = iszan;
                                        handcontrol.sendMessage(message);
                                    }
                                }
                            }.start();
                        }
                    }
                    break;
                // The collect text label ignores a second tap without a message, while the collect
                // buttons below show a toast.
                case R.id.collectt:
                    if ((user != null) && (!Stringcommon.isblank(user.getName()))){
                        if (iscollect) {
                        } else {
                            new Thread() {
                                public void run() {
                                    iscollect = UserService.collect(intent.getStringExtra("vid_key") + "", user.getHead());
                                    if (Boolean.TRUE.equals(iscollect)) {
                                        Message message = new Message();
                                        message.what = 2;
                                        message.obj = iszan;
                                        handcontrol.sendMessage(message);
                                    }
                                }
                            }.start();
                        }
                    }else{
                        showalert("此功能需要登录，您还未登录！");
                    }
                    break;
                case R.id.collectOnVBtn:
                case R.id.collect_Btn:
                    if ((user != null) && (!Stringcommon.isblank(user.getName()))) {
                        if (iscollect) {
                            Toast.makeText(context, "您已经收藏过了", Toast.LENGTH_SHORT).show();
                        } else {
                            new Thread() {
                                public void run() {
                                    iscollect = UserService.collect(intent.getStringExtra("vid_key") + "", user.getHead());
                                    if (Boolean.TRUE.equals(iscollect)) {
                                        Message message = new Message();
                                        message.what = 2;
                                        message.obj = iszan;
                                        handcontrol.sendMessage(message);
                                    }
                                }
                            }.start();
                        }
                    } else {
                        showalert("此功能需要登录，您还未登录！");
                    }
                    break;
            }
        }
    };
    /**
     * Second main-thread handler, for like, collect and video-state results.
     */
    private Handler handcontrol = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    iszan = true;
                    zan.setImageResource(R.drawable.btn_bfy_zan_cur);
                    // The count is the raw text from case 7, parsed and incremented before
                    // formatting, so "12" becomes "13".
                    curZan = String.valueOf(Integer.valueOf(curZan) + 1);
                    zant.setText(mathFactory.changeCountFormat(curZan) + "个赞");
                    break;
                case 2:
                    iscollect = true;
                    collect.setImageResource(R.drawable.btn_bfy_shouc_cur);
                    collectOnVBtn.setImageResource(R.drawable.collect_after);
                    break;
                // Copies the server flags into the fields that guard the buttons and sets both
                // collect icons and the like icon to match them.
                case 3:
                    iszan = videosate.getDigg();
                    iscai = videosate.getBury();
                    iscollect = videosate.getIsstore();
                    if (videosate.getIsstore()) {
                        collect.setImageResource(R.drawable.btn_bfy_shouc_cur);
                        collectOnVBtn.setImageResource(R.drawable.collect_after);
                    } else {
                        collect.setImageResource(R.drawable.btn_bfy_shouc);
                        collectOnVBtn.setImageResource(R.drawable.collect);
                    }
                    if (videosate.getDigg()) {
                        zan.setImageResource(R.drawable.btn_bfy_zan_cur);
                    } else {
                        zan.setImageResource(R.drawable.btn_bfy_zan);
                    }
                    break;
            }
        }
    };

    private View.OnClickListener clickBtn = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.titleBar://返回键
                    try {//全屏状态下退出来全屏
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            takeFull(false);
                        } else {
                            closeVideoPage();
                        }
                    } catch (Exception e) {
                    }
                    break;
                case R.id.cancelBtn:
                    followPlan.setVisibility(View.GONE);
                    break;
                case R.id.playBtnBig:
                    playClick();
                    break;
                // A tap on the player toggles both bars based on whether the control bar is
                // visible.
                case R.id.playerPlan:
                    if (vCtrlBar.getVisibility() == View.INVISIBLE) {
                        showOrHideCtrlBar(true);
                    } else {
                        showOrHideCtrlBar(false);
                    }
                    break;

                case R.id.commitBtn:
                    showdatawindow("pl");
                    break;
                case R.id.shareOnVBtn:
                    shareVideo();
                    break;

                case R.id.downloadOnVBtn:
                case R.id.download_Btn:
                    showDownalert();
                    break;
                case R.id.listOnVBtn:
                    if (videoListScroll.getVisibility() == View.VISIBLE) {
                        videoListScroll.setVisibility(View.INVISIBLE);
                    } else {
                        videoListScroll.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.playBtnSmall:
                    playClick();
                    break;
                case R.id.stopBtnSmall:
                    pauseVideo();
                    break;
                case R.id.nextBtn:
                    openNext();
                    break;
                // Speed changes need the MediaPlayer kept in onPrepared, so taps before
                // preparation do nothing.
                case R.id.playBackSpeedBtn:
                    if(mPlayer != null){
                        if(_playbackSpeed == 1f){
                            _playbackSpeed = 0.5f;
                            playBackSpeedBtn.setText("慢速");
                        }else{
                            _playbackSpeed = 1f;
                           playBackSpeedBtn.setText("常速");
                        }
                        mPlayer.setPlaybackSpeed(_playbackSpeed);
                    }
                    break;
                case R.id.repeatBtn:
                    repeatBtn.setVisibility(View.INVISIBLE);
                    noRepeatBtn.setVisibility(View.VISIBLE);
                    loop = true;
                    break;
                case R.id.noRepeatBtn:
                    noRepeatBtn.setVisibility(View.INVISIBLE);
                    repeatBtn.setVisibility(View.VISIBLE);
                    loop = false;
                    break;
                case R.id.fullBtn:
                    takeFull(true);
                    break;
                case R.id.exitFullBtn:
                    takeFull(false);
                    break;
                case R.id.add2TeamBtn:
                    add2Team();
                    break;

                case R.id.userlogo:
                    openPersonalPage(uid);
                    break;
                // When signed in and already following, this opens the unfollow confirm panel;
                // when not following, it sends a follow request; when signed out, it opens login.
                case R.id.followBtn:
                    if ((user != null) && (!Stringcommon.isblank(user.getName()))) {
                        if (followed) {
                            followPlan.setVisibility(View.VISIBLE);
                        }else {
                            getFollowInfo(12);
                        }
                    } else {
                        openLogin();
                    }
                    break;
                case R.id.share_Btn:
                    shareVideo();
                    break;
                // Confirming the unfollow hides the panel and sends code 13.
                case R.id.unFollowBtn:
                    followPlan.setVisibility(View.GONE);
                    getFollowInfo(13);
                    break;
            }
        }
    };

    /**
     * Returns the activity's onTouchEvent result, which Activity.onTouchEvent usually leaves
     * false, so playerPlan's click listener still receives the tap.
     */
    private View.OnTouchListener playerTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return onTouchEvent(event);
        }
    };

    /**
     * Every event goes to the gesture detector first. Touch-down reads the current volume and
     * window brightness as the baseline for the slides, and lifting the finger hides both level
     * overlays.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDetector.onTouchEvent(event);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                currentVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                currentBright = getWindow().getAttributes().screenBrightness;
                break;
            case MotionEvent.ACTION_UP:
                soundCtrl.setVisibility(View.GONE);
                brightCtrl.setVisibility(View.GONE);
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Shows the platform name with a success or failure toast; a cancelled share does nothing.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
            Toast.makeText(getApplicationContext(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(getApplicationContext(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {

        }
    };

    /**
     * The double-tap and tap callbacks only return true and have no action of their own.
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    /**
     * Acts only while playing: a fling more horizontal than vertical seeks 10 seconds forward for
     * rightward speed and back for leftward speed.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (mVideoView.isPlaying() && !videoPaused) {
            if (Math.abs(velocityX) > Math.abs(velocityY)) {
                if (velocityX > 0) {
                    onFlingVideoForward(true);
                } else if (velocityX < 0) {
                    onFlingVideoForward(false);
                }
            }
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * Compares against the touch-down point e1, so the whole drag counts and each event steps once
     * in the direction of the total movement. A start in the right third of dimens.curWidth with
     * under 10 pixels of sideways drift adjusts volume, a start in the left third adjusts
     * brightness, and upward movement raises. For a width of 1080, starts past 720 mean volume and
     * starts before 360 mean brightness.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        float mOldX = e1.getX(), mOldY = e1.getY();
        int x = (int) e2.getX(), y = (int) e2.getY();
        if ((mOldX > ((dimens.curWidth) * 2 / 3)) && (Math.abs(x - mOldX) < 10)) {
            soundCtrl.setVisibility(View.VISIBLE);
            if (mOldY - y > 0) {
                onVolumeSlide(true);
            } else if (mOldY - y < 0) {
                onVolumeSlide(false);
            }
        } else if ((mOldX < ((dimens.curWidth) / 3)) && (Math.abs(x - mOldX) < 10)) {
            brightCtrl.setVisibility(View.VISIBLE);
            if (mOldY - y > 0) {
                onBrightnessSlide(true);
            } else if (mOldY - y < 0) {
                onBrightnessSlide(false);
            }
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    /**
     * No bar has an action here; seeking waits for onStopTrackingTouch, so dragging does not seek
     * on every change.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.seekBar:
                break;
            case R.id.soundSeekBar:
                break;
            case R.id.brightSeekBar:
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Seeks once, when the finger leaves the bar.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        barSeek();
    }

    /**
     * Passes results on to UMShareAPI so the share callbacks fire after returning from a platform
     * app.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get( this ).onActivityResult( requestCode, resultCode, data);
    }

    /**
     * Shows the notice popup centred over the playid view; itemsOnClick handles its OK button.
     */
    private void showMAlert(String msg){
        teshiwindow.settishitext(msg);
        teshiwindow.showAtLocation((View) findViewById(R.id.playid), Gravity.CENTER, 0, 0);
    }
    /**
     * Sets up a stretched, self-refreshing banner inside adPlan with the listener below and
     * attaches it to the shared SDK object in adInfoU. adPlan stays hidden until an ad arrives.
     */
    private void setupMMuSdk() {
        BannerProperties bannerProperties = new BannerProperties((Activity) context,
                socialKey.bannerAdId,
                adPlan);
        bannerProperties.setStretch(true);
        bannerProperties.setManualRefresh(false);
        bannerProperties.setMMUListener(adsMogoListener);
        bannerProperties.setAcct(MmuProperties.ACCT.VIEW);
        adInfoU.adMmuSDK.attach(bannerProperties);
    }
    private void showalert(String msg) {
        alertDialog.setMessage(msg);
        alertDialog.show();
    }

    private void hidealert() {
        alertDialog.hide();
    }

    /**
     * Shows the current download dialog, which case 7 may have replaced with the two-item version.
     */
    private void showDownalert(){
        if (DownloadAlertDialog != null)DownloadAlertDialog.show();
    }

    private void hideDownalert(){
        DownloadAlertDialog.hide();
    }

    MMUListener adsMogoListener = new MMUListener() {

        @Override
        public void onRequestAd() {
            MMLog.i("横幅广告开始请求");
        }

        // Shows the ad area at 120/750 of the screen width, so 1080 pixels wide gives 172 pixels
        // high after truncation.
        @Override
        public void onReceiveAd(ViewGroup adView) {
            MMLog.i("横幅广告请求成功");
            adPlan.setVisibility(View.VISIBLE);
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int w_screen = dm.widthPixels;
            double _h = (w_screen * 120) / 750;
            Double _dh = new Double(_h);
            int adHeight = _dh.intValue();
            adPlan.getLayoutParams().height = adHeight;
        }

        @Override
        public void onInitFinish() {
            MMLog.i("横幅广告初始化完成");
        }

        @Override
        public void onFailedReceiveAd() {
            MMLog.i("横幅广告请求失败");
        }

        @Override
        public boolean onCloseAd() {
            return false;
        }

        @Override
        public void onClickAd() {
            MMLog.i("横幅广告被点击");
        }
    };

    /**
     * Both buttons hide the prompt; only the positive one opens login.
     */
    DialogInterface.OnClickListener alertListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    hidealert();
                    openLogin();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    hidealert();
                    break;
            }

        }
    };

    /**
     * Dismisses the notice popup when its btnok is tapped while the popup is showing.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnok:
                    if (teshiwindow.isShowing()) {
                        teshiwindow.dismiss();
                    }
                    break;
            }
        }
    };

    DialogInterface.OnMultiChoiceClickListener multiChoiceClickListener = new DialogInterface.OnMultiChoiceClickListener() {
        //第一个参数是弹出框，第二个是所选的位置，第三个是选中的状态。
        @Override
        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
            // which indexes downloadChoice directly, so the dialog items must stay in
            // video-then-music order.
            downloadChoice[which] = isChecked;
        }
    };
    /**
     * The positive button starts downloads according to downloadChoice; the negative one only
     * hides the dialog.
     */
    DialogInterface.OnClickListener alertDownListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    hideDownalert();
                    Log.d("LOGCAT", "list check:" + downloadChoice[0] + "-" + downloadChoice[1]);
                    // A checked video goes through the network check with isPlay false, and the
                    // music follows it in code 33. Music is queued here directly only when the
                    // video item is unchecked.
                    if(downloadChoice[0]){
                        Toast.makeText(getApplicationContext(), "查询视频下载地址……", Toast.LENGTH_SHORT).show();
                        checkNetState(false);
                     }else if(downloadChoice[1]){
                        Toast.makeText(getApplicationContext(), "舞曲开始下载……", Toast.LENGTH_SHORT).show();
                        downloadMusic();
                    }
                    // Shows a tip once per app version: the stored oldVer, default 1, is raised to
                    // the current version code before the dialog appears.
                    if(sharedPreferences.getInt("oldVer", 1) < deviceInfo.getVersionCode(context)){
                        editor.putInt("oldVer",deviceInfo.getVersionCode(context));
                        editor.commit();
                        new AlertDialog.Builder(context)
                                .setTitle("温馨提示")
                                .setMessage("您可在“个人中心”的“下载”页面查看下载进度列表。")
                                .setPositiveButton("确定", null)
                                .show();
                    }
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    hideDownalert();
                    break;
            }
        }
    };

    /**
     * Back leaves full screen in landscape or closes the page in portrait. Every key returns
     * false, super.onKeyDown is never called, and exceptions are swallowed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    takeFull(false);
                } else {
                    closeVideoPage();
                }
            }
        }catch(Exception e){}
        return false;
    }
}
