/*
 * Shows the detail page of one party event, identified by the "pid_key" intent extra. From it the
 * user can sign up, add videos, browse participants, videos and comments, share the app, and play
 * the event video. onCreate calls init, which wires the views, adds the chat and player fragments
 * and starts a background fetch of the event info. Results reach the UI thread through mHandle as
 * message codes: 30 means info is ready, 1 means the header bitmap is ready, 2 means a sign-up
 * finished. setInfo turns the JSON into views and sets the shared state that the click listeners
 * read later (_partyStatu, isbmpaty, canyunum, videonum).
 */
package com.selbemex.boosjapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.Common.Commdata;
import com.selbemex.Common.WTBWindow;
import com.selbemex.Service.UserService;
import com.selbemex.bean.Userinfo;
import com.selbemex.math.mathFactory;
import com.selbemex.net.ThreadPoolUtils;
import com.selbemex.net.httpData;
import com.selbemex.net.imageLoader;
import com.selbemex.values.color;
import com.selbemex.view.MyScrollView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import org.json.JSONObject;

public class partyActivity extends FragmentActivity {
    private Context context;
    /**
     * Event id; replaced in init by the intent extra and passed to the fragments, popup windows,
     * info fetch and sign-up.
     */
    private String Pid = "0";
    /**
     * Head value of the logged-in user, sent with the info request; stays empty while nobody is
     * logged in.
     */
    private String headstr = "";
    private RelativeLayout backBtn;
    private ImageView playBtnBig;
    private FragmentManager fragmentManager;
    public videoChatFm chatFm;
    private Handler mHandle;
    private String _title = "活动详情";
    /**
     * Created once in init; setInfo hands it the event's video id, and playVideo, onPause and
     * onStop drive it.
     */
    public playerFragment playerFm = null;
    private Intent intent;
    private LinearLayout chatPlan, playerPlan, infoPlan, shareBtn,
            commitBtn, videoBtn, personBtn, bmline;
    private ImageView headImg, joinimg;
    private TextView titleName, typeTxt, peopleTxt, timeTxt, localTxt, infoTxt,
            showMore, joinstate;
    private ScrollView mainScroll;
    private SelectWindow seleteshiwindow;
    private noticeAlert tishiwindow;
    /**
     * True once the current user is signed up for the event; it decides whether the sign-up bar
     * asks to sign up or to add a video.
     */
    private Boolean isbmpaty = false;
    /**
     * Parsed from "teamCount" in setInfo; zero makes the participants button show a toast instead
     * of opening a window.
     */
    private int canyunum = 0;
    /**
     * Parsed from "videoCount" in setInfo; zero makes the video button show a toast instead of
     * opening a window.
     */
    private int videonum = 0;
    /**
     * Event status from the info body: 1 is open, 2 is not started and 3 is ended, going by the
     * labels setInfo shows; only 1 enables the sign-up bar.
     */
    private int _partyStatu = 0;
    /**
     * Most recently opened data window; the "getuser" broadcast pushes the new user into it and
     * resubmits it when it is still showing.
     */
    private WTBWindow wibwin;
    private Bitmap imageBitmap;
    private String infoStr;
    private JSONObject infoJO;
    private MyScrollView scrollview;
    private Userinfo user;
    /**
     * Type of the data window currently showing ("fs", "sp" or "pl"), cleared on dismiss; onPause
     * and onStop look for "sp".
     */
    private String windowType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.party_l);
        context = this;
        Commdata app = (Commdata) getApplication();
        // user is null when nobody is logged in; every later step has to allow for that.
        user = app.getUser_2();
        if (user != null) {
            headstr = user.getHead();
        }
        // init must run before the popups are built so the views they are shown over already
        // exist.
        init();
        // Both popups share itemsOnClick, which tells their buttons apart by view id.
        seleteshiwindow = new SelectWindow(this, itemsOnClick);
        tishiwindow = new noticeAlert(this, itemsOnClick);
        // Registered here and unregistered in onDestroy; the receiver keeps login and sign-up
        // state current while the page is open.
        IntentFilter filter = new IntentFilter();
        filter.addAction("getuser");
        filter.addAction("baoming");
        registerReceiver(getuserBroadcast, filter);
    }

    private void init() {
        joinstate = (TextView) this.findViewById(R.id.joinstate);
        scrollview = (MyScrollView) findViewById(R.id.mainScroll);
        // Each scroll change is forwarded to the chat fragment so it can load more data.
        scrollview.setScrollChangedListener(new MyScrollView.ScrollChangedListener() {

            @Override
            public void onScrollChanged(int x, int y, int oldx, int oldy) {
                if (chatFm != null) {
                    chatFm.moredata(scrollview);
                }
            }
        });
        findViewById(R.id.btn_com_back).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        joinimg = (ImageView) this.findViewById(R.id.joinimg);
        playBtnBig = (ImageView) this.findViewById(R.id.playBtnBig);
        backBtn = (RelativeLayout) this.findViewById(R.id.backBtn);
        chatPlan = (LinearLayout) this.findViewById(R.id.chatPlan);
        playerPlan = (LinearLayout) this.findViewById(R.id.playerPlan);
        infoPlan = (LinearLayout) this.findViewById(R.id.infoPlan);
        shareBtn = (LinearLayout) this.findViewById(R.id.shareBtn);
        commitBtn = (LinearLayout) this.findViewById(R.id.commitBtn);
        videoBtn = (LinearLayout) this.findViewById(R.id.videoBtn);
        personBtn = (LinearLayout) this.findViewById(R.id.personBtn);
        bmline = (LinearLayout) this.findViewById(R.id.bmline);
        headImg = (ImageView) findViewById(R.id.headImg);
        titleName = (TextView) this.findViewById(R.id.titleName);
        typeTxt = (TextView) this.findViewById(R.id.typeTxt);
        peopleTxt = (TextView) this.findViewById(R.id.peopleTxt);
        timeTxt = (TextView) this.findViewById(R.id.timeTxt);
        localTxt = (TextView) this.findViewById(R.id.localTxt);
        infoTxt = (TextView) this.findViewById(R.id.infoTxt);
        showMore = (TextView) this.findViewById(R.id.showMore);
        mainScroll = (ScrollView) this.findViewById(R.id.mainScroll);
        backBtn.setOnClickListener(btnlis);
        personBtn.setOnClickListener(btnlis);
        videoBtn.setOnClickListener(btnlis);
        commitBtn.setOnClickListener(btnlis);
        shareBtn.setOnClickListener(btnlis);
        bmline.setOnClickListener(btnlis);
        showMore.setOnClickListener(btnlis);
        infoPlan.setOnClickListener(btnlis);
        playBtnBig.setOnClickListener(btnlis);
        // The header image gets a 16:9 height from the screen width; for example, 1080 * 9 / 16
        // gives 607 in integer arithmetic before the double is made.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        w_screen = dm.widthPixels;
        double _h = w_screen * 9 / 16;
        Double _dh = new Double(_h);
        headImg.getLayoutParams().height = _dh.intValue();

        intent = getIntent();
        // Pid comes only from this extra and is null if the caller did not set it.
        Pid = intent.getStringExtra("pid_key");
        fragmentManager = getSupportFragmentManager();
        // A single transaction adds both fragments; the null checks keep each one from being added
        // twice.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (chatFm == null) {
            chatFm = new videoChatFm();
            chatFm.setType(6000, user);
            chatFm.getvid(Pid, false);
            transaction.add(R.id.chatPlan, chatFm);
            chatFm.setvalue(true);
            chatFm.setBtnType(true);
        }
        if (playerFm == null) {
            playerFm = new playerFragment();
            Log.d("LOGCAT", "create fm");
            transaction.add(R.id.playerPlan, playerFm);
        }
        transaction.commit();
        // The handler is assigned before getSquareInfo runs, so the fetch's background task can
        // post message 30 to it.
        mHandle = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        headImg.setImageBitmap(imageBitmap);
                        break;
                    case 30:
                        setInfo();
                        break;
                    // Message 2 carries the sign-up result. On success the button switches to
                    // adding a work and the upload screen opens for this event. On failure a
                    // notice popup is shown.
                    case 2:
                        if (isbmpaty == true) {
                            joinstate.setText("添加作品");
                            joinimg.setVisibility(View.GONE);
                            Intent intent12 = new Intent();
                            intent12.setClass(getApplication(),
                                    Video_shenheActivity.class);
                            intent12.putExtra("fid", Pid);
                            startActivity(intent12);

                        } else {
                            tishiwindow.settishitext("对不起，报名失败");
                            tishiwindow.showAtLocation(
                                    (View) findViewById(R.id.partyid), Gravity.CENTER,
                                    0, 0);
                        }
                        break;
                }
            }

        };
        // Starts the first info fetch; setInfo fills the views once message 30 arrives.
        getSquareInfo(Pid);

        mExpandAnimation = AnimationUtils.loadAnimation(context, R.anim.expand);
        // When the expand animation starts it makes the header visible; when either animation ends
        // it clears the animation from the header.
        mExpandAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                headImg.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                headImg.clearAnimation();
            }
        });
        mCollapseAnimation = AnimationUtils.loadAnimation(context,
                R.anim.collapse);
        // The collapse animation hides the header once it ends.
        mCollapseAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                headImg.clearAnimation();
                headImg.setVisibility(View.GONE);
            }
        });

    }

    // expand and collapse animations
    private Animation mExpandAnimation;
    private Animation mCollapseAnimation;

    private int w_screen, h_screen;

    /**
     * Runs on the UI thread after message 30 and reads the "body" object of infoJO. Any JSON
     * exception, such as a missing "body", is caught at the end, which can leave the views only
     * partly filled.
     */
    public void setInfo() {
        try {
            JSONObject _info = infoJO.getJSONObject("body");
            _title = _info.optString("title", "");
            titleName.setText(_title);
            typeTxt.setText(_info.optString("categoryName", ""));
            peopleTxt.setText(_info.optString("teamCount", ""));
            // "begin" and "end" are millisecond times turned into day-only dates; a missing field
            // falls back to 0.
            String _startTime = mathFactory.ms2DateOnlyDay(_info
                    .optLong("begin", 0));
            String _endTime = mathFactory.ms2DateOnlyDay(_info
                    .optLong("end", 0));
            timeTxt.setText(_startTime + "-" + _endTime);
            localTxt.setText(_info.optString("city", ""));
            String _vid = _info.optString("videoId", "");
            infoStr = _info.optString("intro", "");
            // Each count is parsed on its own, so a non-numeric value sets only that count to 0.
            try {
                videonum = Integer.parseInt(_info.optString("videoCount", "0"));
            } catch (Exception e) {
                videonum = 0;
            }
            try {
                canyunum = Integer.parseInt(_info.optString("teamCount", "0"));
            } catch (Exception e) {
                canyunum = 0;
            }
            infoTxt.setText(mathFactory.clearHtmlFormat(infoStr));
            final String imgUrl = _info.optString("imageUrl", "");
            _partyStatu = _info.optInt("status", 0);
            // The status picks the bar colour; for 2 and 3 it also swaps the join label for a
            // fixed message and hides the join icon.
            if (_partyStatu == 1) {
                bmline.setBackgroundColor(color.color_orange);
            } else if (_partyStatu == 2) {
                bmline.setBackgroundColor(color.color_darkgraybg);
                joinstate.setText("活动未开始");
                joinimg.setVisibility(View.GONE);
            } else if (_partyStatu == 3) {
                bmline.setBackgroundColor(color.color_darkgraybg);
                joinstate.setText("活动已结束");
                joinimg.setVisibility(View.GONE);
            }
            // The user's own status counts only while the event is open: "0" means not joined and
            // "1" means joined. Any other value leaves isbmpaty as it was.
            String partyStatus = _info.optString("statusWithUser", "0");
            if (_partyStatu == 1) {
                if (partyStatus.equals("0")) {
                    isbmpaty = false;
                    joinstate.setText("我要参加");
                    joinimg.setVisibility(View.VISIBLE);
                } else if (partyStatus.equals("1")) {
                    isbmpaty = true;
                    joinstate.setText("添加作品");
                    joinimg.setVisibility(View.GONE);
                }
            }
            // The big play button shows only when a video id is present, and the player receives
            // that id ahead of time.
            if (!_vid.equals("")) {
                playBtnBig.setVisibility(View.VISIBLE);
                playerFm.setVid(_vid);
            } else {
                playBtnBig.setVisibility(View.GONE);
            }
            // The player panel stays hidden until playVideo shows it.
            playerPlan.setVisibility(View.GONE);
            final int picW = w_screen;
            final int picH = h_screen;
            // The header bitmap downloads on the thread pool. Message 1 is posted only for a
            // non-null bitmap, so a failed download leaves the header unchanged.
            Runnable bmpR = new Runnable() {

                @Override
                public void run() {
                    imageBitmap = imageLoader.returnBitMap(imgUrl, picW, picH);
                    if (imageBitmap != null) {
                        Message msg = new Message();
                        msg.what = 1;
                        mHandle.sendMessage(msg);
                    }
                }
            };
            ThreadPoolUtils.execute(bmpR);

        } catch (Exception e) {
            Log.d("LOGCAT", "party info error:" + e.toString());
        }
    }

    private View.OnClickListener btnlis = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backBtn:
                    finish();
                    break;
                case R.id.playBtnBig:
                    playVideo();
                    break;
                // The sign-up bar reacts only while the event is open. With no user it sends the
                // user to log in. Otherwise it asks for confirmation, and the popup's OK button
                // then acts on isbmpaty.
                case R.id.bmline:
                    if (_partyStatu == 1) {
                        if (user == null) {
                            openLogin();
                            return;
                        }
                        if (isbmpaty == false) {
                            seleteshiwindow.settishitext("确定报名该活动吗?");
                        } else {
                            seleteshiwindow.settishitext("确定要向该活动添加视频吗?");
                        }
                        seleteshiwindow.showAtLocation(
                                (View) findViewById(R.id.partyid), Gravity.CENTER, 0, 0);
                    }
                    break;
                case R.id.personBtn:
                    // With no participants or videos the user gets a toast; otherwise a data
                    // window opens for that type.
                    if (canyunum == 0) {
                        Toast.makeText(context, "暂无该活动的参与者", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        showdatawindow("fs");
                    }
                    break;
                case R.id.videoBtn:
                    if (videonum == 0) {
                        Toast.makeText(context, "暂无相关视频", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        showdatawindow("sp");
                    }
                    break;
                case R.id.commitBtn:
                    showdatawindow("pl");
                    break;
                case R.id.shareBtn:
                    shareVideo();
                    break;
                // Both views open the event intro as HTML, rebuilt together with the title.
                case R.id.showMore:
                case R.id.infoPlan:
                    openWebView(mathFactory.reBuildHtml(infoStr, _title));
                    break;
            }
        }
    };

    // 接收登录用户与报名结果广播
    private BroadcastReceiver getuserBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String actioName = intent.getAction();
            // After a login the user is re-read from the application, an open data window gets the
            // new user and resubmits, and the event info is fetched again so the user-specific
            // status refreshes.
            if (actioName.equals("getuser")) {
                Commdata app = (Commdata) getApplication();
                user = app.getUser_2();
                if (user != null) {
                    if (wibwin != null && wibwin.isShowing()) {
                        wibwin.user = user;
                        wibwin.headstr = user.getHead();
                        wibwin.requestSubmit();
                    }
                    headstr = user.getHead();
                    getSquareInfo(Pid);
                }
            } else if (actioName.equals("baoming")) {
                // The "data" extra is parsed as a count, and any non-zero value switches the
                // button to adding a work. A missing or non-numeric extra throws, which is caught
                // and printed.
                try {
                    int count = Integer.parseInt(intent
                            .getStringExtra("data"));
                    if (count != 0) {
                        joinstate.setText("添加作品");
                        joinimg.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * The user is re-read from the application when still null, so headstr reflects whoever is
     * logged in. infoJO is written from the pool thread, and message 30 is posted only for a
     * non-null result.
     */
    private void getSquareInfo(final String _id) {
        if (user == null) {
            Commdata app = (Commdata) getApplication();
            user = app.getUser_2();
        }
        if (user != null) {
            headstr = user.getHead();
        }
        Runnable searchKeyRun = new Runnable() {
            @Override
            public void run() {
                infoJO = httpData.getPartyInfo(_id, headstr);
                if (infoJO != null && mHandle != null) {
                    Message msg = new Message();
                    msg.what = 30;
                    mHandle.sendMessage(msg);
                }
            }
        };
        ThreadPoolUtils.execute(searchKeyRun);

    }

    private void playVideo() {
        // Playback starts before the player panel is shown.
        playerFm.play();
        playerPlan.setVisibility(View.VISIBLE);
    }

    private void openLogin() {
        // Shows a short not-logged-in toast, then opens the login screen; a successful login later
        // arrives as the "getuser" broadcast.
        Toast.makeText(context, "您还未登录", Toast.LENGTH_SHORT).show();
        Intent intent1 = new Intent();
        intent1.setClass(context, LoginActivity.class);
        startActivity(intent1);
    }

    /**
     * A new window is built on every call; windowType records its type until the window is
     * dismissed.
     */
    private void showdatawindow(String type) {
        Log.d("LOGCAT", "window type:"+type);
        windowType = type;
        wibwin = new WTBWindow(context, user, type, Pid, 6000);
        wibwin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                windowType = "";
            }
        });
        wibwin.showAtLocation((View) findViewById(R.id.partyid),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Precondition: user is non-null. The only caller is the popup OK button, which is reached
     * after the sign-up bar has checked the login. The result is stored in isbmpaty and sent as
     * message 2, and the handler reads the field.
     */
    private void baoming(final String fid) {
        new Thread() {
            public void run() {
                isbmpaty = UserService.baoming(fid, user.getHead());
                Message message = new Message();
                message.what = 2;
                message.obj = isbmpaty;
                mHandle.sendMessage(message);
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        Log.d("LOGCAT", "partyActivity destroy");
        try {
            if (wibwin != null) {
                wibwin.dismiss();
            }
            super.onDestroy();
            unregisterReceiver(getuserBroadcast);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the buttons of both popups: btnok closes the notice, sbtnok confirms, sbtncell
     * cancels.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnok: {
                    if (tishiwindow.isShowing()) {
                        tishiwindow.dismiss();
                    }
                    break;
                }
                case R.id.sbtnok: {
                    if (seleteshiwindow.isShowing()) {
                        seleteshiwindow.dismiss();
                    }
                    // Confirming either signs the user up or, once already signed up, opens the
                    // upload screen for this event with type "party".
                    if (isbmpaty == false) {
                        baoming(Pid);
                    } else {
                        Intent intent10 = new Intent();
                        intent10.setClass(getApplication(),
                                Video_shenheActivity.class);
                        intent10.putExtra("fid", Pid);
                        intent10.putExtra("type","party");
                        startActivity(intent10);
                    }
                    break;
                }
                case R.id.sbtncell: {
                    if (seleteshiwindow.isShowing()) {
                        seleteshiwindow.dismiss();
                    }
                    break;
                }
            }
        }
    };

    /**
     * Reports share success or failure with a toast naming the platform; cancelling does nothing.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);

            Toast.makeText(context, platform + " 分享成功啦", Toast.LENGTH_SHORT)
                    .show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(context, platform + " 分享失败啦", Toast.LENGTH_SHORT)
                    .show();
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };

    @Override
    protected void onPause() {
        Log.d("LOGCAT", "partyActivity onPause:" + windowType);
        // While the video-list window is showing, leaving the page releases the player and closes
        // the activity. onStop repeats the same check.
        if (windowType.equals("sp")) {
            playerFm.releaseMe();
            finish();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.d("LOGCAT", "partyActivity onResume");
        super.onResume();
    }

    @Override
    protected void onStop() {
        Log.d("LOGCAT", "partyActivity onStop:" + windowType);
        if (windowType.equals("sp")) {
            playerFm.releaseMe();
            finish();
        }
        super.onStop();
    }

    private void shareVideo() {
        // Shares a fixed text, title, logo image and download link, offering five platforms, with
        // umShareListener as the callback.
        UMImage image = new UMImage(this,
                "http://www.sample-vendor.example/dist/square-dance/v3/images/logo.jpg");
        new ShareAction(this)
                .withText("下载示例广场舞APP，美妙身材天天见！")
                .withTitle("示例广场舞")
                .withMedia(image)
                .setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QQ,
                        SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN,
                        SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener)
                .withTargetUrl("http://www.sample-vendor.example/download/mdownload.html")
                .open();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the share SDK so it receives the outcome of the platform
        // screens it opened.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 打开HTML详细页面，站内地址附加 userMd5Encode 参数
     *
     * @param _htmlStr 页面地址或内容
     */
    private void openWebView(String _htmlStr) {
        // Strings that contain the site's own host get the encoded user parameter appended. The
        // code uses "&" when a "?" is already present and "?" otherwise, so "page?id=3" becomes
        // "page?id=3&" plus the parameter, and "page" becomes "page?" plus the parameter.
        Intent intent = new Intent(getApplication(), webActivity.class);
        if (_htmlStr.indexOf("sample-vendor.example") != -1) {
            _htmlStr += (_htmlStr.indexOf('?')>=0?"&":"?") + mathFactory.userMd5Encode(user);
        }
        intent.putExtra("webStr", _htmlStr);
        startActivity(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("LOGCAT", "player onConfigurationChanged");
        try {
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                backBtn.setVisibility(View.GONE);
            } else {
                backBtn.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Log.d("LOGCAT", "SCREEN CHANGED_ error" + e.toString());
        }
    }
}
