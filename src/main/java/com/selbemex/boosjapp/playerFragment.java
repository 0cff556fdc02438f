/*
 * Hosts a Vitamio video player inside a support Fragment. It loads a video's page info and a
 * signed play address on pool threads, then plays either that stream or a same-named file already
 * in the download folder, and offers downloads of the video and its first music track. Background
 * results come back as handler messages: 2 is the one-second progress tick, 7 is page info, 9 is
 * the play address and 33 is the download address, so all view changes run on the main thread. The
 * expected order is onCreateView, which inflates the views and creates the handler, then onResume,
 * which wires the VideoView once, then setVid and playClick; onPrepared starts playback and the
 * tick. Touch gestures adjust volume, brightness and position, and releaseMe, run from onDestroy,
 * stops the timers, drops the handler and stops playback.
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
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.Common.Commdata;
import com.selbemex.Service.UserService;
import com.selbemex.bean.Userinfo;
import com.selbemex.config.deviceInfo;
import com.selbemex.math.mathFactory;
import com.selbemex.net.ThreadPoolUtils;
import com.selbemex.net.httpData;
import com.selbemex.net.streamDownLoadManager;
import com.selbemex.values.dimens;
import com.selbemex.view.VerticalSeekBar;
import com.selbemex.view.pngAnimView;
import com.umeng.socialize.UMShareAPI;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * The fragment is its own seek-bar, gesture and double-tap listener, so the main SeekBar and the
 * GestureDetectorCompat built in onCreateView both call back into this instance.
 */
public class playerFragment extends Fragment implements
        SeekBar.OnSeekBarChangeListener, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

    /**
     * 屏幕显示组件父层
     */
    private View thisview;

    /**
     * 屏幕显示组件
     */
    private ImageView playBtnSmall, playBtnBig, stopBtnSmall, repeatBtn, noRepeatBtn,
            fullBtn, exitFullBtn, backBtn,
            backWardBtn, forWardBtn, downloadOnVBtn;
    /**
     * playBackSpeedBtn is a text label that switches between the slow and normal speed captions
     * when tapped.
     */
    private TextView curTimeTv, totleTimeTv, vName, brightPec, soundPec, playBackSpeedBtn;
    private SeekBar vSeekBar;
    /**
     * These vertical bars only display the percentages set by onVolumeSlide and onBrightnessSlide;
     * this class attaches no listener to them.
     */
    private VerticalSeekBar soundSeekBar, brightSeekBar;
    /**
     * vTitleBar and vCtrlBar are toggled by a tap and hidden again after five seconds. soundCtrl
     * and brightCtrl appear during a vertical drag and are hidden when the finger lifts.
     */
    private View vCtrlBar, vTitleBar, vTopBar, soundCtrl, brightCtrl;
    /**
     * Holds the loading animation, shown while a video loads and hidden in onPrepared or when the
     * address reply fails.
     */
    private FrameLayout animPlan;
    private RelativeLayout playerPlan;
    private ImageView preImage;
    private View mianPlan;
    /**
     * Created in findView and released in releaseMe.
     */
    private pngAnimView loadingView;

    /**
     * Built only when page info arrives as message 7, so the download button does nothing before
     * then.
     */
    private AlertDialog DownloadAlertDialog;

    //视频名称
    private String _vname = "";
    //视频mp4地址
    private String vUrl = "";
    //地址签名
    private String tKey = "";
    //循环播放标识
    private Boolean loop = false;
    //自动开始播放
    private Boolean autoPlay = false;
    //是否被暂停
    private boolean videoPaused = false;
    //页面计时器
    private final Timer presTimer = new Timer();
    //视频图片
    private String imgUrl = "";
    //视频作者
    private String _uname;

    //视频vitamio播放器
    private MediaPlayer mPlayer = null;
    //当前Activity
    private Activity mainActivity;
    //全局Context
    private Context context;
    //视频vitamio播放器显示容器
    private VideoView mVideoView = null;
    //页面处理handler
    private Handler handler;
    //wifi网络标识
    private Boolean wifiOn = false;
    //手机网络标识
    private Boolean mobileOn = false;

    //触摸事件检测
    private GestureDetectorCompat mDetector;
    //屏幕亮度到调整
    private float currentBright;

    //视频播放时间跳转单位
    private int seekStep = 10000;

    //当前播放时间
    private long _curTime = 0;
    //播放计时器执行handler
    private TimerTask presTask;
    //控制条显示计时器
    private Handler barHandler;
    //控制条显示Runnable
    private Runnable barRunnable;
    //声音管理类
    private AudioManager mAudioManager;
    //当前声音
    private float currentVol;
    //最大声量
    private int mMaxVolume;

    //Shared Preferences 实例
    private SharedPreferences sharedPreferences;
    //Shared Preferences 编辑器
    private SharedPreferences.Editor editor;

    //传递过来的上一次播放时间
    private double _lastPre;

    //视频id
    private String vid;
    //视频页面信息
    private JSONObject vres;
    //视频页面播主信息
    private JSONObject mJson;
    //视频播放信息
    private JSONObject _videoUrl;
    //视频下载地址信息
    private JSONObject _downUrlInfo;
    //当前用户信息
    private Userinfo user;
    //音频信息
    private String mUrl, mId, mName;

    //下载选项
    private boolean[] downloadChoice = new boolean[2];
    //是否包含音频标志位
    private boolean hasMusic = false;
    //播放速度
    private float _playbackSpeed = 1;

    //判断视频是否已加载
    private boolean videoLoaded = false;

    /**
     * The activity intent is kept so init can read the v_pre extra again.
     */
    private Intent intent;

    /**
     * 处理媒体相关handler
     */
    private Handler handcontrol = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The switch has no cases, so the message with what 4 that requestview posts after
            // recording a view is received here and causes no action.
            switch (msg.what) {

            }
        }
    };

    /**
     * 触摸事件绑定类
     */
    private View.OnClickListener clickBtn = new View.OnClickListener() {
        // One listener serves every control button and dispatches on view id. Ids without a case,
        // such as the two time labels that init also registers, fall into default and do nothing.
        @Override
        public void onClick(View v) {
            Log.d("LOGCAT", "party player click:" + v.getId());
            switch (v.getId()) {
                case R.id.backBtn:
                    takeFull(false);
                    break;
                case R.id.playBtnBig:
                    playClick();
                    break;
                case R.id.downloadOnVBtn:
                    showDownalert();
                    break;
                case R.id.playBtnSmall:
                    playClick();
                    break;
                case R.id.stopBtnSmall:
                    pauseVideo();
                    break;
                case R.id.playBackSpeedBtn:
                    // The speed toggle works only after onPrepared has stored mPlayer; before that
                    // the tap is ignored. It alternates between 0.5 and 1.0 and updates the label
                    // to match.
                    if (mPlayer != null) {
                        if (_playbackSpeed == 1) {
                            _playbackSpeed = (float) 0.5;
                            playBackSpeedBtn.setText("慢速");
                        } else {
                            _playbackSpeed = 1;
                            playBackSpeedBtn.setText("常速");
                        }
                        mPlayer.setPlaybackSpeed(_playbackSpeed);
                    }
                    break;
                case R.id.repeatBtn:
                    // Only one of the two repeat buttons is shown at a time. loop is read by the
                    // completion listener to decide between restarting and stopping.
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
                default:
                    break;
            }
        }
    };

    /**
     * 页面恢复
     */
    @Override
    public void onResume() {
        Log.d("LOGCAT", "playerF onResume");
        super.onResume();
        Commdata app = (Commdata) mainActivity.getApplication();
        // The current user is re-read on every resume, so view records from requestview use the
        // latest login; a null user skips them.
        user = app.getUser_2();
        //播放器已被初始化
        if(mVideoView!=null) {
            // A VideoView that is already bound means the listeners are wired, so resuming does
            // not rebind them.
            Log.d("LOGCAT", "player wait");
        }else if (playerPlan != null) {
            // init runs only when mVideoView is null, which is before the first init or after
            // releaseMe. playerPlan is null when onCreateView returned early on a failed Vitamio
            // check, and then setup is skipped entirely.
            Log.d("LOGCAT", "player init");
            init();
        }
    }

    /**
     * 获取视频id信息
     *
     * @param _vid
     */
    public void setVid(String _vid) {
        // getVideoInfo posts its reply through handler, so page info is dropped if onCreateView
        // has not created the handler yet. When autoPlay is set, playback starts immediately
        // through playClick.
        vid = _vid;

        //通过视频id获取视频信息
        getVideoInfo(vid);

        //自动播放
        if (autoPlay) {
            playClick();
        }
    }

    /**
     * 页面暂停
     */
    @Override
    public void onPause() {
        Log.d("LOGCAT", "playerF onPause" + vid);
        // Pausing also reports the percentage watched through pauseVideo, but only when a video is
        // playing and a user is logged in.
        super.onPause();
        //暂停播放
        pauseVideo();
    }

    /**
     * 横竖屏切换
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the player height and status-bar visibility for the new orientation.
        resizePlayer();
    }

    /**
     * 页面停止
     */
    @Override
    public void onStop() {
        Log.d("LOGCAT", "playerF onStop");
        super.onStop();
    }

    /**
     * 销毁页面
     */
    @Override
    public void onDestroy() {
        Log.d("LOGCAT", "playerF onDestroy");
        // Releasing before super.onDestroy clears the timers and handler first. Background replies
        // that arrive later then find handler null and are dropped.
        releaseMe();
        super.onDestroy();
    }

    /**
     * 初始化页面
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = getActivity();

        thisview = inflater.inflate(R.layout.playeronly_layout,
                container, false);
        // Without the Vitamio libraries no view is returned and every field below stays null;
        // onResume then skips init because playerPlan is null.
        if (!LibsChecker.checkVitamioLibs(mainActivity)) {
            Log.d("LOGCAT", "lib null");
            return null;
        }
        Log.d("LOGCAT", "lib checked");

        //初始化
        context = mainActivity;
        intent = mainActivity.getIntent();
        _lastPre = 0;
        try {
            // v_pre is the start position as a percentage of duration. A missing or non-numeric
            // extra throws and is swallowed, leaving 0, which onPrepared treats as starting from
            // the beginning.
            _lastPre = Double.parseDouble(intent.getStringExtra("v_pre"));
        } catch (Exception fe) {
        }

        //初始化屏幕视图
        findView();
        //初始化屏幕触摸事件检测
        mDetector = new GestureDetectorCompat(context, this);
        // Double-tap callbacks go to this same object, and all of them just consume the event.
        mDetector.setOnDoubleTapListener(this);
        //初始化声音管理类
        mAudioManager = (AudioManager) mainActivity
                .getSystemService(Context.AUDIO_SERVICE);
        // The music stream's maximum volume is used to clamp and scale onVolumeSlide. For example,
        // with a maximum of 15, volume 9 shows as 60 percent.
        mMaxVolume = mAudioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        //初始化页面处理句柄
        initTimerTask();

        return thisview;
    }

    /**
     * 获取客户端显示元素实例
     */
    private void findView() {
        // Must run after inflate, because every lookup goes through thisview; init, resizePlayer
        // and the handler cases assume these fields are non-null.
        brightPec = (TextView) thisview.findViewById(R.id.brightPec);
        soundPec = (TextView) thisview.findViewById(R.id.soundPec);
        mianPlan = thisview.findViewById(R.id.content);
        vName = (TextView) thisview.findViewById(R.id.nameText);
        playBackSpeedBtn = (TextView) thisview.findViewById(R.id.playBackSpeedBtn);
        preImage = (ImageView) thisview.findViewById(R.id.preImage);
        backBtn = (ImageView) thisview.findViewById(R.id.backBtn);
        playerPlan = (RelativeLayout) thisview.findViewById(R.id.playerPlan);
        animPlan = (FrameLayout) thisview.findViewById(R.id.animPlan);
        vSeekBar = (SeekBar) thisview.findViewById(R.id.seekBar);
        soundSeekBar = (VerticalSeekBar) thisview.findViewById(R.id.soundSeekBar);
        brightSeekBar = (VerticalSeekBar) thisview.findViewById(R.id.brightSeekBar);
        vTopBar = (View) thisview.findViewById(R.id.vTopBar);
        vCtrlBar = (View) thisview.findViewById(R.id.vCtrlBar);
        vTitleBar = (View) thisview.findViewById(R.id.vTitleBar);
        playBtnBig = (ImageView) thisview.findViewById(R.id.playBtnBig);
        backWardBtn = (ImageView) thisview.findViewById(R.id.backWardBtn);
        forWardBtn = (ImageView) thisview.findViewById(R.id.forWardBtn);
        playBtnSmall = (ImageView) thisview.findViewById(R.id.playBtnSmall);
        stopBtnSmall = (ImageView) thisview.findViewById(R.id.stopBtnSmall);
        repeatBtn = (ImageView) thisview.findViewById(R.id.repeatBtn);
        noRepeatBtn = (ImageView) thisview.findViewById(R.id.noRepeatBtn);
        fullBtn = (ImageView) thisview.findViewById(R.id.fullBtn);
        exitFullBtn = (ImageView) thisview.findViewById(R.id.exitFullBtn);
        curTimeTv = (TextView) thisview.findViewById(R.id.curTimeTv);
        totleTimeTv = (TextView) thisview.findViewById(R.id.totleTimeTv);
        downloadOnVBtn = (ImageView) thisview.findViewById(R.id.downloadOnVBtn);

        //加载动画
        loadingView = new pngAnimView(context);
        // The loading animation is added into animPlan. It runs between startAnim in playClick and
        // stopAnim in onPrepared or on an address failure.
        loadingView.setInfo(6, R.drawable.img_bofq_shu, false);
        animPlan.addView(loadingView);

        soundCtrl = (View) thisview.findViewById(R.id.soundCtrl);
        brightCtrl = (View) thisview.findViewById(R.id.brightCtrl);
        // Starts with both overlays, the pause button, the alternate repeat button, the
        // exit-fullscreen button, the direction arrows and both control bars hidden. Taps,
        // gestures and playback reveal them later.
        soundCtrl.setVisibility(View.GONE);
        brightCtrl.setVisibility(View.GONE);
        backWardBtn.setVisibility(View.INVISIBLE);
        forWardBtn.setVisibility(View.INVISIBLE);
        stopBtnSmall.setVisibility(View.INVISIBLE);
        noRepeatBtn.setVisibility(View.INVISIBLE);
        exitFullBtn.setVisibility(View.INVISIBLE);
        vTitleBar.setVisibility(View.INVISIBLE);
        vCtrlBar.setVisibility(View.INVISIBLE);
    }

    /**
     * 初始化
     */
    private void init() {
        // Player settings live in private preferences. checkNetState reads notOnlyWifi from them,
        // and the download dialog reads and writes oldVer.
        sharedPreferences = mainActivity.getSharedPreferences("SelbemexPlayerSetting", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // The VideoView is looked up here rather than in findView, so a non-null mVideoView marks
        // that init has run.
        mVideoView = (VideoView) thisview.findViewById(R.id.vitamio_videoView);
        _lastPre = 0;
        try {
            _lastPre = Double.parseDouble(intent.getStringExtra("v_pre"));
        } catch (Exception fe) {
        }

        //绑定触摸
        playerPlan.setOnTouchListener(playerTouchListener);
        //绑定按钮
        backBtn.setOnClickListener(clickBtn);
        playBtnBig.setOnClickListener(clickBtn);
        playBtnSmall.setOnClickListener(clickBtn);
        stopBtnSmall.setOnClickListener(clickBtn);
        repeatBtn.setOnClickListener(clickBtn);
        noRepeatBtn.setOnClickListener(clickBtn);
        fullBtn.setOnClickListener(clickBtn);
        exitFullBtn.setOnClickListener(clickBtn);
        curTimeTv.setOnClickListener(clickBtn);
        totleTimeTv.setOnClickListener(clickBtn);
        downloadOnVBtn.setOnClickListener(clickBtn);
        playBackSpeedBtn.setOnClickListener(clickBtn);
        // Sizes the player for the current orientation before any video loads; rotation and
        // fullscreen toggles call this again.
        resizePlayer();

        // Only the main progress bar gets this listener, and seeking happens once, on release, in
        // onStopTrackingTouch.
        vSeekBar.setOnSeekBarChangeListener(this);

        //视频播放结束时调用
        mVideoView
                .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        Log.d("LOGCAT", "player onCompletion:" + String.valueOf(loop));
                        // With loop on, playback restarts at 0 and the lock setting stays off.
                        // Otherwise the whole fragment view is hidden and the play buttons return;
                        // videoPaused stays false, so the next playClick takes the videoLoaded
                        // branch and replays from 0.
                        if (loop) {
                            mVideoView.seekTo(0);
                            mVideoView.start();
                            stopBtnSmall.setVisibility(View.VISIBLE);
                            playBtnBig.setVisibility(View.INVISIBLE);
                            playBtnSmall.setVisibility(View.INVISIBLE);
                            videoPaused = false;
                            //关闭系统锁屏
                            setLockPatternEnabled(false);
                        } else {
                            thisview.setVisibility(View.INVISIBLE);
                            stopBtnSmall.setVisibility(View.INVISIBLE);
                            playBtnSmall.setVisibility(View.VISIBLE);
                            playBtnBig.setVisibility(View.VISIBLE);
                            videoPaused = false;
                            //打开系统锁屏
                            setLockPatternEnabled(true);
                        }
                    }
                });

        //视频加载时调用
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                Log.d("LOGCAT", "player onPrepared");
                // mPlayer is kept from the first prepare only and is used by the speed toggle.
                if (mPlayer == null) {
                    mPlayer = mediaPlayer;
                }
                mediaPlayer.setPlaybackSpeed(1.0f);
                // The preview image and loading animation are hidden once frames can play.
                preImage.setVisibility(View.INVISIBLE);
                animPlan.setVisibility(View.GONE);
                loadingView.stopAnim();
                mVideoView.start();

                //关闭系统锁屏
                setLockPatternEnabled(false);

                // Duration in ms, used as the divisor for every percentage. It is set only here,
                // so progress and seek math before the first prepare use 0.
                videoDuration = mVideoView.getDuration();
                // Resumes at the v_pre percentage only when it is strictly between 0 and 100. For
                // example, 25 on a 200000 ms video seeks to 50000 ms, while 0 or 100 play from the
                // start.
                if (_lastPre > 0 && _lastPre < 100) {
                    videoSeek(_lastPre);
                }
                Log.d("LOGCAT", "视频时长:" + videoDuration);
                totleTimeTv.setText(mathFactory.ms2HMS((int) videoDuration));

                // videoLoaded makes later playClick calls replay the loaded stream instead of
                // fetching it again. The timer then updates progress every second.
                videoLoaded = true;
                startPresTimer();

            }
        });

        //视频缓冲时调用
        mVideoView
                .setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                    @Override
                    public void onBufferingUpdate(MediaPlayer mp, int percent) {
                        // Uses the VideoView's own buffer percentage rather than the callback's
                        // percent. A value of 99 is shown as 100, so a fully buffered stream fills
                        // the bar.
                        int _pec = mVideoView.getBufferPercentage();
                        if (_pec == 99) {
                            _pec = 100;
                        }
                        vSeekBar.setSecondaryProgress(_pec);
                    }
                });

        Log.d("LOGCAT", "init complete");

    }

    /**
     * 播放记录
     *
     * @param id    视频id
     * @param head  用户head
     * @param vt    播放记录
     */
    public void requestview(final String id, final String head, final String vt) {

        // Records a view on a new thread. vt is the percentage watched as a string: "0" when info
        // is first requested, and the clamped value on pause. A non-null result is posted to
        // handcontrol as message 4.
        Thread AddOneThread = new Thread() {

            @Override
            public void run() {

                Boolean videosate = UserService.addlookedvideo(id, head, vt);
                if (videosate != null) {
                    Message message = new Message();
                    message.what = 4;
                    message.obj = videosate;
                    handcontrol.sendMessage(message);
                }
            }
        };

        AddOneThread.start(); // 启动新线程

    }

    /**
     * 检查网络状态
     */
    private void checkNetworkInfo() {
        // Both flags are reset first, so a dropped connection is not remembered. Each flag is set
        // only when that network type reports CONNECTED, and both can be true at once.
        mobileOn = false;
        wifiOn = false;
        ConnectivityManager conMan = (ConnectivityManager) mainActivity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        //wifi
        if (conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null
                && conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                .getState() == NetworkInfo.State.CONNECTED) {
            wifiOn = true;
        }
        //mobile 3G Data Network
        if (conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
                && conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
                .getState() == NetworkInfo.State.CONNECTED) {
            mobileOn = true;
        }
    }

    /**
     * 页面处理
     */
    private void initTimerTask() {
        // The handler is created on the thread running onCreateView. Messages from the Timer and
        // from pool runnables are therefore handled on the main thread, where views can be
        // changed.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    //每秒触发一次，用于修改进度条和当前时间
                    case 2:
                        setPlayProgress();
                        break;
                    //页面信息处理
                    case 7:
                        try {
                            // Reads vres, which the pool runnable sets just before posting. A
                            // missing body or user object aborts before the title is set; a
                            // missing imageUrl or user name aborts after it. In both cases no
                            // download dialog is built.
                            mJson = vres.getJSONObject("body");
                            JSONObject uObject = mJson.getJSONObject("user");

                            _vname = mJson.optString("title", "这个视频");
                            setTitle(_vname);

                            imgUrl = mJson.getString("imageUrl");
                            _uname = uObject.getString("name");

                            try {
                                // Only the first entry of musics is offered. A missing or empty
                                // array throws here, and the catch builds a dialog with only the
                                // video option.
                                JSONObject musicInfo = mJson.getJSONArray("musics").getJSONObject(0);
                                mId = musicInfo.getString("id");
                                mName = musicInfo.getString("name");
                                mUrl = musicInfo.getString("url");
                                hasMusic = true;

                                // hasMusic was set just above, so within this try the two-option
                                // dialog is built with both boxes pre-checked.
                                if (hasMusic) {
                                    String[] typeName = {"下载视频", "下载舞曲"};
                                    // downloadChoice supplies the dialog's initial checked states
                                    // and is updated by multiChoiceClickListener, so the positive
                                    // button reads the user's final choice from it.
                                    downloadChoice[0] = true;
                                    downloadChoice[1] = true;
                                    DownloadAlertDialog = new AlertDialog.Builder(context)
                                            .setTitle("请选择下载类型")
                                            .setMultiChoiceItems(typeName, downloadChoice, multiChoiceClickListener)
                                            .create();
                                } else {
                                    String[] typeName = {"下载视频"};
                                    downloadChoice[0] = true;
                                    downloadChoice[1] = false;
                                    DownloadAlertDialog = new AlertDialog.Builder(context)
                                            .setTitle("请选择下载类型")
                                            .setMultiChoiceItems(typeName, downloadChoice, multiChoiceClickListener)
                                            .create();
                                }
                                DownloadAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", alertDownListener);
                                DownloadAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", alertDownListener);
                            } catch (Exception e) {
                                // In the video-only dialog, index 1 stays false and the list has
                                // no second row to tick, so a music download never starts from it.
                                String[] typeName = {"下载视频"};
                                downloadChoice[0] = true;
                                downloadChoice[1] = false;
                                DownloadAlertDialog = new AlertDialog.Builder(context)
                                        .setTitle("请选择下载类型")
                                        .setMultiChoiceItems(typeName, downloadChoice, multiChoiceClickListener)
                                        .create();
                                DownloadAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", alertDownListener);
                                DownloadAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", alertDownListener);
                            }
                        } catch (Exception e) {
                            Log.d("LOGCAT", "Exception:" + e.toString());
                        }
                        break;
                    //地址信息返回
                    case 9:
                        try {
                            // The play address is url?t, with &start=0 appended on this first
                            // load; goGetVideo later reuses url?t without it. A missing field
                            // stops the animation and resets the controls to the not-playing
                            // state.
                            tKey = _videoUrl.getString("t");
                            vUrl = _videoUrl.getString("url");

                            playVideo(vUrl + "?" + tKey + "&start=0");
                        } catch (Exception e) {
                            Log.d("LOGCAT", "Exception:" + e.toString());
                            loadingView.stopAnim();
                            animPlan.setVisibility(View.GONE);
                            stopBtnSmall.setVisibility(View.INVISIBLE);
                            playBtnSmall.setVisibility(View.VISIBLE);
                            playBtnBig.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 33:
                        try {
                            //当前信息
                            JSONObject downInfo = new JSONObject();
                            // Builds the record handed to the download manager from fields filled
                            // by message 7, so they are empty or null if page info never arrived.
                            // A missing url or t contributes an empty string, and any exception
                            // here is ignored.
                            downInfo.put("imageUrl", imgUrl);
                            downInfo.put("vid", vid);
                            downInfo.put("vname", _vname);
                            downInfo.put("uname", _uname);

                            //下载地址信息
                            String _downUrl = _downUrlInfo.optString("url", "") + "?" + _downUrlInfo.optString("t", "");
                            downInfo.put("downUrl", _downUrl);

                            //线程下载
                            String downInfoStr = streamDownLoadManager.downloadVideo(downInfo);
                            // The manager's returned status string is shown as a toast.
                            Toast.makeText(context, downInfoStr, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        }
                        break;
                    case 37:
                        // Shows the msg string carried in the message bundle.
                        Log.d("LOGCAT", "addOJ msg:" + msg.getData().getString("msg"));
                        Toast.makeText(context, msg.getData().getString("msg"), Toast.LENGTH_SHORT).show();
                        break;
                    default:

                        break;
                }
                super.handleMessage(msg);
            }
        };

        // startBarTimer posts this runnable to hide the bars after its delay.
        barRunnable = new Runnable() {
            @Override
            public void run() {
                showOrHideCtrlBar(false);
            }
        };
    }

    /**
     * 请求视频信息
     *
     * @param _vid    视频id
     */
    private void getVideoInfo(final String _vid) {
        // The request reads the vid field, not the parameter; setVid sets both to the same value
        // before calling.
        if (user != null) {
            requestview(vid, user.getHead(), "0");
        }

        Runnable relatedRun = new Runnable() {
            @Override
            public void run() {
                // vres is written on the pool thread and read on the main thread in message 7. The
                // message obj also carries it, but case 7 reads the field.
                vres = httpData.PlayerInfo(vid);
                if (vres != null && handler != null) {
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
     * 开始下载视频
     */
    private void downloadVideo() {
        // Reached through checkNetState(false), so the network policy is applied first. The
        // download address is fetched fresh each time and handled in message 33.
        if (deviceInfo.getSdcard()) {
            //重新请求地址信息
            Runnable relatedRun = new Runnable() {
                @Override
                public void run() {
                    _downUrlInfo = httpData.getVideoDownloadInfo(vid);
                    if (_downUrlInfo != null && handler != null) {
                        Message msg = new Message();
                        msg.what = 33;
                        handler.sendMessage(msg);
                    }
                }
            };
            ThreadPoolUtils.execute(relatedRun);
        } else {
            Toast.makeText(context, "无外部存储器，无法保存视频。", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 开始下载音频
     */
    private void downloadMusic() {
        // Uses the music fields from message 7 directly, with no network check. When no music was
        // found, the dialog has no music row, so this path is not reached.
        if (deviceInfo.getSdcard()) {
            try {
                //当前信息
                JSONObject downInfo = new JSONObject();

                //下载地址信息
                downInfo.put("downUrl", mUrl);
                downInfo.put("vid", mId);
                downInfo.put("vname", mName);

                //线程下载
                String downInfoStr = streamDownLoadManager.downloadMusic(downInfo);
                Toast.makeText(context, downInfoStr, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(context, "舞曲下载失败。", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, "无外部存储器，无法保存舞曲。", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 根据情况调整播放器位置
     */
    private void resizePlayer() {
        // Landscape hides the status bar and shows the back button. Portrait passes View.VISIBLE,
        // which is 0 and clears the flags, and hides the button. setSystemUiVisibility needs API
        // level 11, hence the version check.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏时隐藏状态栏
            if (deviceInfo.getSdkVer() > 10) {
                mianPlan.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
            backBtn.setVisibility(View.VISIBLE);
        } else {
            if (deviceInfo.getSdkVer() > 10) {
                mianPlan.setSystemUiVisibility(View.VISIBLE);
            }
            backBtn.setVisibility(View.GONE);
        }
        //获取屏幕信息
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        int w_screen = dm.widthPixels;
        int h_screen = dm.heightPixels;
        //根据屏幕宽度计算播放器高度
        double _h = w_screen * 9 / 16;
        Double _dh = new Double(_h);
        int topPic_height = _dh.intValue();

        mVideoView.setVideoLayout(2, 0);

        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape uses the full screen height and shows vTopBar; portrait uses the 16:9
            // height and hides it.
            playerPlan.getLayoutParams().height = h_screen;
            vTopBar.setVisibility(View.VISIBLE);
        } else {
            playerPlan.getLayoutParams().height = topPic_height;
            vTopBar.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * 播放按钮触发
     */
    private void playClick() {
        // Three cases. A paused video resumes; a loaded one replays from 0; otherwise loading
        // starts, either from a downloaded file or from the network subject to checkNetState.
        // videoPaused is cleared in every case.
        Log.d("LOGCAT", "videoPaused:" + videoPaused);
        thisview.setVisibility(View.VISIBLE);
        if (videoPaused) {
            mVideoView.start();
            stopBtnSmall.setVisibility(View.VISIBLE);
            playBtnBig.setVisibility(View.INVISIBLE);
            playBtnSmall.setVisibility(View.INVISIBLE);
            setLockPatternEnabled(false);//关闭系统锁屏
        } else if(videoLoaded){
            mVideoView.seekTo(0);
            mVideoView.start();
            stopBtnSmall.setVisibility(View.VISIBLE);
            playBtnBig.setVisibility(View.INVISIBLE);
            playBtnSmall.setVisibility(View.INVISIBLE);
            setLockPatternEnabled(false);//关闭系统锁屏
        }else {
            animPlan.setVisibility(View.VISIBLE);
            loadingView.startAnim();

            // The local copy is matched by title alone. For example, the title Dance becomes the
            // download path plus Dance.mp4.
            File vFile = new File(streamDownLoadManager.getDownloadPath() + _vname + ".mp4");
            if (vFile.exists()) {
                Log.d("LOGCAT", "本地视频存在");
                stopBtnSmall.setVisibility(View.VISIBLE);
                playBtnBig.setVisibility(View.INVISIBLE);
                playBtnSmall.setVisibility(View.INVISIBLE);
                playVideo(streamDownLoadManager.getDownloadPath() + _vname + ".mp4");
            } else {
                // Here the play buttons are switched only by goGetVideo, after the network check
                // passes.
                checkNetState(true);
            }
        }
        videoPaused = false;
    }

    /**
     * 设置视频标题
     *
     * @param _name    视频标题
     */
    private void setTitle(String _name) {
        vName.setText(_name);
    }

    /**
     * 全屏切换
     *
     * @param _full    是否全屏
     */
    private void takeFull(Boolean _full) {
        // Requests the orientation, then resizes at once. The back button, the exit button and a
        // back key in landscape all call takeFull(false).
        if (_full) {
            exitFullBtn.setVisibility(View.VISIBLE);
            fullBtn.setVisibility(View.INVISIBLE);
            mainActivity
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            exitFullBtn.setVisibility(View.INVISIBLE);
            fullBtn.setVisibility(View.VISIBLE);
            mainActivity
                    .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        resizePlayer();
    }

    /**
     * 网络状态检测
     *
     * @param isPlay    是否播放
     */
    private void checkNetState(boolean isPlay) {
        checkNetworkInfo();
        // notOnlyWifi defaults to 0. With no network, a play or download toast is shown. Wi-Fi
        // always proceeds. Mobile data proceeds only when the preference is 1. isPlay picks
        // between goGetVideo and downloadVideo, and also the toast wording.
        int netPass = sharedPreferences.getInt("notOnlyWifi", 0);
        if (wifiOn == false && mobileOn == false) {
            if (isPlay) {
                Toast.makeText(context, "当前无网络，无法播放视频。", Toast.LENGTH_SHORT)
                        .show();
            } else {
                Toast.makeText(context, "当前无网络，无法下载视频。", Toast.LENGTH_SHORT)
                        .show();
            }
        } else {
            if (wifiOn) {
                //WIFI打开状态
                if (isPlay) {
                    goGetVideo();
                } else {
                    downloadVideo();
                }
            } else {
                //数据网络环境下
                if (netPass == 1) {
                    //用户允许在数据网络环境下
                    if (isPlay) {
                        goGetVideo();
                    } else {
                        downloadVideo();
                    }
                } else {
                    if (isPlay) {
                        Toast.makeText(context, "您的当前设置仅允许在wifi环境下观看视频",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "您的当前设置仅允许在wifi环境下下载视频",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * 请求地址信息
     */
    private void goGetVideo() {
        Log.d("LOGCAT", "goGetVideo:" + vUrl + "!" + mVideoView.isPlaying() + "-" + videoPaused);
        // The pause button is shown immediately, even while the address is still being fetched.
        stopBtnSmall.setVisibility(View.VISIBLE);
        playBtnBig.setVisibility(View.INVISIBLE);
        playBtnSmall.setVisibility(View.INVISIBLE);
        //重新加载地址
        if (!mVideoView.isPlaying() && !videoPaused) {
            if (vUrl.equals("")) {
                //重新请求地址信息
                Runnable relatedRun = new Runnable() {
                    @Override
                    public void run() {
                        Log.d("LOGCAT", "goGetVideo:" + vid);
                        _videoUrl = httpData.getVideoConnectInfo(vid);
                        if (_videoUrl != null && handler != null) {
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
            // A paused video simply resumes, and the lock setting is turned off again.
            mVideoView.start();
            videoPaused = false;

            //关闭系统锁屏
            setLockPatternEnabled(false);
        }
    }

    /**
     * 初始化播放
     */
    public void play() {
        // A public entry point that behaves exactly like tapping play.
        playClick();
    }

    /**
     * 播放视频
     *
     * @param _url    视频地址
     */
    private void playVideo(String _url) {
        if (_url != "") {
            // getFocus attaches the back-key listener before the path is set. Preparation is
            // asynchronous and ends in onPrepared.
            getFocus();
            Log.d("LOGCAT", "play hls:" + _url);
            mVideoView.setVideoPath(_url);
        }
    }

    /**
     * 暂停播放
     */
    private void pauseVideo() {
        // Does nothing before init, because mVideoView is null then. Otherwise it hides the
        // fragment view, and only a video that is actually playing is paused and reported.
        if (mVideoView != null) {
            thisview.setVisibility(View.INVISIBLE);
            if (mVideoView.isPlaying()) {
                mVideoView.pause();
                stopBtnSmall.setVisibility(View.INVISIBLE);
                playBtnSmall.setVisibility(View.VISIBLE);
                playBtnBig.setVisibility(View.VISIBLE);
                videoPaused = true;

                //结束回调
                if (user != null) {
                    // Reports the watched share as a whole percent clamped to 0..100. For example,
                    // 45000 ms of 90000 ms sends 50.
                    long _pro = _curTime * 100 / videoDuration;
                    if (_pro < 0) {
                        _pro = 0;
                    }
                    if (_pro > 100) {
                        _pro = 100;
                    }
                    requestview(vid, user.getHead(), String.valueOf(_pro));
                }
            }
        }
    }

    /**
     * 清除端资源
     */
    public void releaseMe() {
        // The progress timer and bar timer stop first, so no tick touches the VideoView after it
        // is nulled. Nulling mVideoView lets a later onResume run init again.
        stopPresTimer();
        stopBarTimer();

        Log.d("LOGCAT", "release mPlayer");

        if (mVideoView != null) {
            mVideoView.stopPlayback();
            mVideoView = null;
        }

        videoPaused = false;

        if (loadingView != null) {
            loadingView.releaseBitmap(true);
        }
    }

    /**
     * Video length in ms, set in onPrepared and 0 until then.
     */
    private long videoDuration;

    /**
     * 显示或隐藏控制栏
     *
     * @param _show    是否显示
     */
    private void showOrHideCtrlBar(Boolean _show) {
        // Showing the bars starts the auto-hide countdown. Hiding them also hides the fling
        // direction arrows and cancels any pending hide.
        if (_show) {
            vTitleBar.setVisibility(View.VISIBLE);
            vCtrlBar.setVisibility(View.VISIBLE);
            startBarTimer();
        } else {
            vTitleBar.setVisibility(View.INVISIBLE);
            vCtrlBar.setVisibility(View.INVISIBLE);
            backWardBtn.setVisibility(View.INVISIBLE);
            forWardBtn.setVisibility(View.INVISIBLE);
            stopBarTimer();
        }
    }

    /**
     * 控制栏计时
     */
    private void startBarTimer() {
        // Clears any pending hide before posting, so each show restarts the five-second countdown.
        if (barHandler == null) {
            barHandler = new Handler();
        } else {
            barHandler.removeCallbacksAndMessages(null);
        }
        barHandler.postDelayed(barRunnable, 5000);
    }

    /**
     * 停止计时
     */
    private void stopBarTimer() {
        // Nulling the handler makes the next startBarTimer create a fresh one.
        if (barHandler != null) {
            barHandler.removeCallbacksAndMessages(null);
            barHandler = null;
        }
    }

    /**
     * 页面计时器
     */
    private void startPresTimer() {
        // The task copies handler into a local, so a releaseMe that nulls the field between the
        // check and the send cannot cause a call on null. It runs on the Timer thread, first after
        // one second and then every second.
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
        presTimer.schedule(presTask, 1000, 1000);
    }

    /**
     * 页面计时
     */
    private void stopPresTimer() {
        // Nulling handler also drops later background replies (7, 9, 33), because each sender
        // checks for null before posting.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (presTimer != null) {
            presTimer.cancel();
        }
        if (presTask != null) {
            presTask.cancel();
            presTask = null;
        }
    }

    /**
     * 设置播放进度
     */
    private void setPlayProgress() {
        // Runs on each tick and skips while paused, so the display keeps the paused position. For
        // example, 30000 ms of 120000 ms sets the bar to 25. Any exception is ignored.
        try {
            if (mVideoView != null) {
                if (mVideoView.isPlaying()) {
                    _curTime = mVideoView.getCurrentPosition();
                    //按百分比计算
                    long _pro = _curTime * 100 / videoDuration;

                    curTimeTv.setText(mathFactory.ms2HMS((int) (_curTime)));
                    vSeekBar.setProgress((int) _pro);
                }
            }
        }catch (Exception e){}
    }

    /**
     * 进度条跳转
     */
    private void barSeek() {
        // Converts the bar's percent back to ms. For example, 25 on a 120000 ms video seeks to
        // 25*120000/100 = 30000; the product is computed in long math before the division.
        double seekTime = vSeekBar.getProgress() * videoDuration / 100;
        Double jumpTime = new Double(seekTime);

        mVideoView.seekTo(jumpTime.intValue());
    }

    /**
     * 进度条跳转
     *
     * @param _pec    百分比
     */
    private void videoSeek(double _pec) {
        // Used with the v_pre percentage; for example, 12.5 on an 80000 ms video seeks to 10000
        // ms.
        double seekTime = videoDuration * _pec / 100;
        Double jumpTime = new Double(seekTime);

        mVideoView.seekTo(jumpTime.intValue());
    }

    /**
     * 手势触发快进
     *
     * @param _forward    是否正向快进
     */
    private void onFlingVideoForward(Boolean _forward) {
        // Jumps seekStep (10000 ms) from _curTime, the position sampled by the last one-second
        // tick. The direction arrow shown here is hidden again together with the control bars.
        if (_forward) {
            mVideoView.seekTo(_curTime + seekStep);
            forWardBtn.setVisibility(View.VISIBLE);
        } else {
            mVideoView.seekTo(_curTime - seekStep);
            backWardBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 音量调节滑动
     *
     * @param vUp         由下向上触摸事件滑动
     */
    private void onVolumeSlide(boolean vUp) {
        // Each scroll event moves a float by 0.2, and the stream is set to its integer part, so
        // five events in one direction change the volume by one step. currentVol is re-read from
        // the system in onDown at the start of each gesture. For example, 7.2 with a maximum of 15
        // shows 48.
        if (vUp) {
            currentVol += 0.2F;
        } else {
            currentVol -= 0.2F;
        }
        if (currentVol < 0) {
            currentVol = 0;
        }
        if (currentVol > mMaxVolume) {
            currentVol = mMaxVolume;
        }
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                (int) currentVol, 0);
        int _pec = (int) ((currentVol / mMaxVolume) * 100);
        soundPec.setText(_pec + "");
        soundSeekBar.setProgress(_pec);
    }

    /**
     * 亮度调节滑动
     *
     * @param brigthUp         由下向上触摸事件滑动
     */
    private void onBrightnessSlide(boolean brigthUp) {
        // currentBright starts at 0 and is changed only here. A negative value becomes 0.5, and
        // anything below 0.05 is raised to 0.05 before stepping by 0.05; the result is then
        // clamped to 0.05..1.0. From the initial 0, one upward step gives 0.10, shown as 10. Only
        // this window's brightness is changed.
        WindowManager.LayoutParams lpa = mainActivity.getWindow()
                .getAttributes();
        if (currentBright < 0) {
            currentBright = (float) 0.5;
        } else if (currentBright < (float) 0.05) {
            currentBright = (float) 0.05;
        }
        if (brigthUp) {
            currentBright += (float) 0.05;
        } else {
            currentBright -= (float) 0.05;
        }
        if (currentBright > 1.0) {
            currentBright = (float) 1.0;
        } else if (currentBright < (float) 0.05) {
            currentBright = (float) 0.05;
        }

        lpa.screenBrightness = currentBright;
        try {
            mainActivity.getWindow().setAttributes(lpa);
        } catch (Exception e) {
        }
        int _pec = (int) (currentBright * 100);
        brightPec.setText(_pec + "");
        brightSeekBar.setProgress(_pec);
    }

    /**
     * 设置系统锁屏设置
     * @param enabled	是否打开
     */
    public void setLockPatternEnabled(boolean enabled)
    {
        // Writes 1 or 0 under lock_pattern_autolock in Settings.System. Starting or resuming
        // playback passes false, and completion without loop passes true.
        setBoolean("lock_pattern_autolock", enabled);
    }
    private void setBoolean(String systemSettingKey, boolean enabled)
    {
        ContentResolver mContentResolver = mainActivity.getContentResolver();
        Settings.System.putInt(mContentResolver, systemSettingKey, enabled ? 1 : 0);
    }

    /**
     * 进度跳转Class
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Progress changes do nothing while the user drags; the seek happens once, on release.
        switch (seekBar.getId()) {
            case R.id.seekBar:
                break;
        }

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        barSeek();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public boolean onDown(MotionEvent event) {
        // Snapshots the current volume at the start of each gesture. Returning true lets the
        // detector deliver the later scroll and fling events of the same gesture.
        currentVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        return true;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2,
                           float velocityX, float velocityY) {
        // Only a mostly horizontal fling during playback seeks: rightward moves forward and
        // leftward moves back. Vertical motion is left to onScroll.
        if (mVideoView.isPlaying() && !videoPaused
                && Math.abs(velocityX) > Math.abs(velocityY)) {
            if (velocityX > 0) {
                onFlingVideoForward(true);
            } else if (velocityX < 0) {
                onFlingVideoForward(false);
            }
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    /**
     * 手势辅助Class
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        // Uses the down point e1. A drag that starts in the right third of dimens.curWidth sets
        // volume, and one in the left third sets brightness, but only while horizontal drift stays
        // under 10 px. For example, at width 1080 it must start beyond x 720 or before x 360.
        // Direction is judged against the start point rather than the last event, so every event
        // made while the finger is above the start raises the value.
        float mOldX = e1.getX(), mOldY = e1.getY();
        int x = (int) e2.getX(), y = (int) e2.getY();
        if (mOldX > dimens.curWidth * 2 / 3 && Math.abs(x - mOldX) < 10) {
            soundCtrl.setVisibility(View.VISIBLE);
            if (mOldY - y > 0) {
                onVolumeSlide(true);
            } else if (mOldY - y < 0) {
                onVolumeSlide(false);
            }
        } else if (mOldX < dimens.curWidth / 3 && Math.abs(x - mOldX) < 10) {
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

    /**
     * 播放器触摸事件
     */
    private View.OnTouchListener playerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The detector sees every event first, so onDown and onScroll run. Then each press
            // toggles the control bars, and each release hides the volume and brightness overlays.
            // Returning true keeps the rest of the gesture coming to this view.
            mDetector.onTouchEvent(event);
            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    if (vCtrlBar.getVisibility() == View.INVISIBLE) {
                        showOrHideCtrlBar(true);
                    } else {
                        showOrHideCtrlBar(false);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    soundCtrl.setVisibility(View.GONE);
                    brightCtrl.setVisibility(View.GONE);
                    break;
            }
            return true;
        }
    };

    /**
     * 分享回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the Umeng share API so its share callbacks can complete.
        UMShareAPI.get(mainActivity).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 显示下载窗口
     */
    private void showDownalert() {
        // The dialog is null until message 7 has built it.
        if (DownloadAlertDialog != null) {
            DownloadAlertDialog.show();
        }
    }

    /**
     * 关闭下载窗口
     */
    private void hideDownalert() {
        DownloadAlertDialog.hide();
    }

    /**
     * 弹窗选择回调
     */
    DialogInterface.OnMultiChoiceClickListener multiChoiceClickListener = new DialogInterface.OnMultiChoiceClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
            // which is the row index: 0 for video and 1 for music.
            downloadChoice[which] = isChecked;
        }
    };

    /**
     * 弹窗点击回调
     */
    DialogInterface.OnClickListener alertDownListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:// "取消"按钮
                    hideDownalert();
                    break;
                case DialogInterface.BUTTON_POSITIVE:// "确定"按钮
                    hideDownalert();
                    Log.d("LOGCAT", "list check:" + downloadChoice[0] + "-" + downloadChoice[1]);
                    // The two downloads are independent. The video goes through the network policy
                    // and fetches its address asynchronously, while the music download starts
                    // directly.
                    if (downloadChoice[0]) {
                        Toast.makeText(mainActivity, "查询视频下载地址……", Toast.LENGTH_SHORT).show();
                        checkNetState(false);
                    }
                    if (downloadChoice[1]) {
                        Toast.makeText(mainActivity, "舞曲开始下载……", Toast.LENGTH_SHORT).show();
                        downloadMusic();
                    }
                    // The download-location hint is shown once per app version. The stored oldVer,
                    // default 1, is raised to the current version code, so the hint reappears only
                    // after the version code increases.
                    if(sharedPreferences.getInt("oldVer", 1)< deviceInfo.getVersionCode(context)){
                        editor.putInt("oldVer", deviceInfo.getVersionCode(context));
                        editor.commit();
                        new AlertDialog.Builder(context).setTitle("温馨提示")
                                .setMessage("您可在“个人中心”的“下载”页面查看下载进度列表。").setPositiveButton("确定", null).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    //按键处理
    private View.OnKeyListener playerKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Consumes only the back key's up event. In landscape it leaves fullscreen; otherwise
            // it finishes the hosting activity. Exceptions are ignored and the key is still
            // consumed.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                //BACK键抬起
                try {
                    if (mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        //全屏返回
                        takeFull(false);
                    } else {
                        //返回上一个页面
                        closeParent();
                    }
                } catch (Exception e) {
                }
                return true;
            }
            return false;
        }
    };

    private void closeParent() {
        // Finishing the activity also destroys this fragment, which runs releaseMe through
        // onDestroy.
        mainActivity.finish();
    }

    private void getFocus() {
        // The key listener receives keys only while thisview holds focus, so focus is requested
        // each time a path is played.
        thisview.setFocusableInTouchMode(true);
        //获取焦点
        thisview.requestFocus();
        thisview.setOnKeyListener(playerKeyListener);  //设置监听按键
    }
}
