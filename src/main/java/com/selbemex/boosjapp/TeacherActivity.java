/*
 * Shows teachers as two linked horizontal carousels, a row of avatars above a row of summary
 * cards. A plain thread fetches the teacher JSON, and mHandle parses it on the main thread into
 * teacherInfo objects. createList then builds copyCount identical copies of both rows, so a scroll
 * position can jump by one copy width without the visible content changing. Scroll events keep the
 * two rows in proportion, move the dragged row back into the middle copy once it stops or reaches
 * an end, and rescale items by their distance from the screen centre. Tapping an item opens the
 * personal page; the follow button sends a follow request or opens login.
 */
package com.selbemex.boosjapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selbemex.Common.Commdata;
import com.selbemex.bean.Userinfo;
import com.selbemex.bean.teacherInfo;
import com.selbemex.net.ThreadPoolUtils;
import com.selbemex.net.httpData;
import com.selbemex.sl.ui.swipebacklayout.BaseSwipebackActivity;
import com.selbemex.values.dimens;
import com.selbemex.view.singleHeadView;
import com.selbemex.view.teacherPreView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherActivity extends BaseSwipebackActivity {
    private LinearLayout headList;                  //顶部头像列表
    private LinearLayout bodyList;                  //中间老师简介列表
    private HorizontalScrollView headScroll;
    private HorizontalScrollView bodyScroll;
    /**
     * The widths without _l are one copy's width (measured width / 3); the _l widths are the
     * scroll range (measured width minus screen width). All four stay 0 until the lists have been
     * measured.
     */
    private int bodyListWidth = 0;
    private int bodyListWidth_l = 0;
    private int headListViewWidth = 0;
    private int headListViewWidth_l = 0;
    private int ListLength = 0;
    private List<teacherInfo> datas = new ArrayList<>();  //老师数据
    private List<singleHeadView> heads = new ArrayList<singleHeadView>();  //头像列表
    private List<teacherPreView> previews = new ArrayList<teacherPreView>();  //老师简介列表

    /**
     * Items start at mini size and grow toward max as they near the screen centre; each _d field
     * is max minus mini, e.g. 136 - 106 = 30 for avatars.
     */
    private int miniHeadSize = (int)(106 * dimens.appScale);
    private int maxHeadSize = (int)(136 * dimens.appScale);
    private int headSize_d = (int)(30 * dimens.appScale);
    private int miniBodySize = (int)(300 * dimens.appScale);
    private int maxBodySize = (int)(380 * dimens.appScale);
    private int bodySize_d = (int)(80 * dimens.appScale);
    /**
     * rePositionList and the width fields divide by 3 and compare with twice the copy width, so
     * they assume exactly three copies.
     */
    private int copyCount = 3;

    /**
     * Screen centre x; it is both the target point for full size and the distance at which scaling
     * stops.
     */
    private int m_position = dimens.curWidth / 2;
    /**
     * -1000 makes the first scroll event after a reset look like rightward motion, which re-arms
     * stopCount.
     */
    private int oldX = -1000;
    private Boolean on_touch = false;
    /**
     * Counts down scroll events that show no rightward movement; reaching 0 recentres the list. It
     * can go below 0, and it then stays inactive until a rightward step sets it back to 5.
     */
    private int stopCount = 0;
    /**
     * getLocalVisibleRect overwrites this rect, and only its boolean result is used.
     */
    private Rect rect = new Rect(0, 0, dimens.curWidth, dimens.curHeight);

    private RelativeLayout backBtn;
    private Userinfo user;
    private Context context;
    private View curView;
    private JSONObject newsJO;
    private CustomProgressDialog progressDialog;
    private boolean registered = false;
    private String headstr = "";

    /**
     * Created in a field initializer on the main thread, so handleMessage runs on the UI thread
     * and may touch views.
     */
    private Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                // getTeacherList sends 26 on success and 0 when the request fails.
                case 26:
                    try {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // Reads newsJO directly rather than msg.obj. A missing id, thumb or
                        // imageUrl throws to the outer catch, which skips createList.
                        JSONArray jdata = newsJO.getJSONObject("body").getJSONArray("results");
                        for(int i = 0;i < jdata.length();i ++) {
                            Log.d("LOGCAT", "teacher info:" + i);
                            JSONObject jone = jdata.getJSONObject(i);
                            JSONObject juser = jone.getJSONObject("detail");
                            teacherInfo _info = new teacherInfo();
                            _info.setid(juser.getString("id"));
                            Log.d("LOGCAT", "teacher info:" + _info.getid());
                            _info.setname(juser.optString("nick",""));
                            _info.setFans(juser.optString("fansCount", "0"));
                            _info.setinfo(jone.optString("summary",""));
                            // "-1" marks a missing attention value; the follow button later
                            // compares only against "0".
                            _info.setIsguanzhu(jone.optString("attention", "-1"));
                            String workstr = "";
                            // works is optional. Its titles are joined with a leading space each,
                            // so titles "A" and "B" give " A B".
                            try{
                                JSONArray jworks = jone.getJSONArray("works");
                                for(int j = 0;j < jworks.length();j ++) {
                                    workstr = workstr + " "+jworks.getJSONObject(j).optString("title","");
                                }
                            }catch(Exception e) {}
                            _info.setwork(workstr);
                            _info.setimageUrl(jone.getString("thumb"));
                            _info.setHeadImage(juser.getString("imageUrl"));

                            datas.add(_info);
                        }

                        // scaleView loops over ListLength * copyCount, so ListLength must match
                        // the item count; before data arrives it is 0 and scaling does nothing.
                        ListLength = datas.size();
                        createList();
                    }catch (Exception e) {
                        Log.d("LOGCAT", "teacher error:" + e.toString());
                    }

                    break;
                default:
                    break;
            }
        }
    };

    private View.OnClickListener btnlis = new View.OnClickListener()
    {
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.backBtn:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jinpaitea);

        context = this;
        Commdata app = (Commdata) getApplication();
        user = app.getUser_2();
        // user is null when nobody is signed in; headstr then stays "" for the request.
        if(user != null) {
            headstr = user.getHead();
        }

        init();
    }

    protected void onResume() {
        super.onResume();

    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // By this point the layout has been measured. With a 3000 px list on a 1080 px screen, the
        // copy width is 1000 and the range 1920, and the scroll starts at 1000, the start of the
        // middle copy.
        headListViewWidth_l = headList.getMeasuredWidth() - dimens.curWidth;
        headListViewWidth = headList.getMeasuredWidth() / 3;
        bodyListWidth_l = bodyList.getMeasuredWidth() - dimens.curWidth;
        bodyListWidth = bodyList.getMeasuredWidth() / 3;

        headScroll.setScrollX(headListViewWidth);
        bodyScroll.setScrollX(bodyListWidth);

        scaleView();
    }

    private void init() {
        context = this;
        backBtn = (RelativeLayout) findViewById(R.id.backBtn);
        headList = (LinearLayout) findViewById(R.id.headList);
        bodyList = (LinearLayout) findViewById(R.id.bodyList);

        backBtn.setOnClickListener(btnlis);

        progressDialog = CustomProgressDialog.createDialog(context);
        progressDialog.setMessage("正在加载金牌老师...");

        headScroll = (HorizontalScrollView) findViewById(R.id.headScroll);
        bodyScroll = (HorizontalScrollView) findViewById(R.id.bodyScroll);

        // The touch listener only records which row the user drags; the scroll observer does the
        // syncing and scaling.
        headScroll.setOnTouchListener(ScrollViewListener);
        bodyScroll.setOnTouchListener(ScrollViewListener);
        headScroll.getViewTreeObserver().addOnScrollChangedListener(scrollChangeListener);
        bodyScroll.getViewTreeObserver().addOnScrollChangedListener(scrollChangeListener);

        getTeacherList();
    }

    /**
     * 获取老师列表的线程
     */
    public void getTeacherList(){
        // Shown before the request thread starts; mHandle dismisses it once a response message
        // arrives.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

        // The network call stays off the UI thread; the result is passed through the newsJO field
        // as well as the message.
        new Thread(){
            public void run(){
                newsJO = httpData.getTeacherInfo(headstr);
                if (newsJO != null) {
                    Message msg = new Message();
                    msg.obj = newsJO;
                    msg.what = 26;
                    mHandle.sendMessage(msg);
                } else {
                    mHandle.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    /**
     * 组织数据（头像、基本资料，关注按钮）
     */
    private void createList() {
        // Items are added copy by copy, so heads and previews always share an index for the same
        // teacher and the same position.
        for(int i = 0;i < copyCount;i ++) {
            for (int n = 0; n < ListLength; n++) {
                final singleHeadView preIcon = new singleHeadView(this);
                heads.add(preIcon);

                preIcon.setInfo(datas.get(n).getid(), datas.get(n).getHeadImage());
                headList.addView(preIcon);
                preIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        singleHeadView _icon = (singleHeadView) v;
                        String callID = _icon.getUid();

                        openPersonalPage(callID);
                    }
                });

                //中间部分
                final teacherPreView preTeacher = new teacherPreView(this);
                previews.add(preTeacher);
                preTeacher.setInfo(datas.get(n));
                bodyList.addView(preTeacher);

                preTeacher.guanzhu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (user == null) {
                            Intent intent = new Intent();
                            intent.setClass(context, LoginActivity.class);
                            context.startActivity(intent);
                        } else {
                            // The current attention value "0" yields code 0 and any other value
                            // yields 1. The view is updated at once, before the request is sent.
                            int code = preTeacher.getteaInfo().getIsguanzhu().equals("0") ? 0 : 1;
                            preTeacher.setguanzhu(code);
                            getFollowInfo(preTeacher.getteaInfo().getid(), code);
                        }
                    }
                });

                preTeacher.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        teacherPreView _icon = (teacherPreView)v;
                        String callID = _icon.getteaInfo().getid();

                        openPersonalPage(callID);
                    }
                });

                // The initial scale is mini/max, for example 106/136 ≈ 0.78, which matches an item
                // far from the centre.
                float _scale = (float)miniHeadSize / (float)maxHeadSize;
                preIcon.setScaleX(_scale);
                preIcon.setScaleY(_scale);
                _scale = (float)miniBodySize / (float)maxBodySize;
                preTeacher.setScaleX(_scale);
                preTeacher.setScaleY(_scale);
            }
        }
    }

    //getuserBroadcast
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("getuser");
        // The registered flag stops repeated onStart calls from registering twice; unregistering
        // happens only in onDestroy.
        if (!registered) {
            registerReceiver(getuserBroadcast,filter);
            registered = true;
        }
    }

    protected void onDestroy(){
        // Wrapped so that a failing unregister or dismiss is only logged.
        try{
            super.onDestroy();
            unregisterReceiver(getuserBroadcast);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver getuserBroadcast = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Commdata data = (Commdata)getApplication();
            // Refreshes user from the application, so the follow button sees a user stored in
            // Commdata later on.
            user = data.getUser_2();
        }
    };

    /**
     * 滑动监听事件
     */
    private ViewTreeObserver.OnScrollChangedListener scrollChangeListener = new ViewTreeObserver.OnScrollChangedListener() {
        public void onScrollChanged() {
            // curView stays null until a row is first dragged, so scrolls set in code before any
            // touch are ignored here.
            if(curView != null) {
                // Measures lazily, in case the focus callback ran before the lists were filled.
                if (headListViewWidth == 0 || bodyListWidth == 0) {
                    headListViewWidth_l = headList.getMeasuredWidth() - dimens.curWidth;
                    headListViewWidth = headList.getMeasuredWidth() / 3;
                    bodyListWidth_l = bodyList.getMeasuredWidth() - dimens.curWidth;
                    bodyListWidth = bodyList.getMeasuredWidth() / 3;

                    headScroll.setScrollX(headListViewWidth);
                    bodyScroll.setScrollX(bodyListWidth);
                    scaleView();
                }

                int maxwidth;
                int scrollWidth = 0;
                if (curView.equals(headScroll)) {
                    // The leading row's position is mapped proportionally onto the other row's
                    // range. With head range 1920, body range 3480 and head scrollX 960, the body
                    // scrolls to 3480*960/1920 = 1740. That smooth scroll fires this listener
                    // again, but curView still names the dragged row, so the sync only runs one
                    // way.
                    scrollWidth = bodyListWidth_l * curView.getScrollX() / headListViewWidth_l;
                    bodyScroll.smoothScrollTo(scrollWidth, 0);
                    maxwidth = headListViewWidth_l;
                } else {
                    scrollWidth = headListViewWidth_l * curView.getScrollX() / bodyListWidth_l;
                    headScroll.smoothScrollTo(scrollWidth, 0);
                    maxwidth = bodyListWidth_l;
                }

                int dX = curView.getScrollX() - oldX;
                oldX = curView.getScrollX();

                // Reaching either end recentres the list at once. Otherwise five events without
                // rightward motion count as stopped, and each rightward step re-arms the counter.
                if (dX <= 0) {
                    if (curView.getScrollX() == 0 || curView.getScrollX() == maxwidth) {
                        rePositionList((HorizontalScrollView) curView);
                    } else {
                        stopCount--;
                        if (stopCount == 0) {
                            rePositionList((HorizontalScrollView) curView);
                        }
                    }
                } else {
                    stopCount = 5;
                }

                scaleView();
            }
        }
    };

    private View.OnTouchListener ScrollViewListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // Records the row being dragged, which decides which row leads the sync.
                    curView = view;
                    if (!on_touch) {
                        on_touch = true;
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    on_touch = true;
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    on_touch = false;
                    break;
            }

            // Returning false lets HorizontalScrollView handle the gesture itself.
            return false;
        }
    };

    /**
     * 滑动停止后重新定位列表，保持在中间一份数据范围内
     * @param _Scroll
     */
    private void rePositionList(HorizontalScrollView _Scroll) {
        // Resetting oldX makes the next event count as motion, so stopCount is re-armed at 5.
        oldX = -1000;
        if (_Scroll.equals(headScroll)) {
            // Shifts by one identical copy to land in the middle copy. With copy width 1000,
            // scrollX 700 becomes 1700 and 2300 becomes 1300.
            if (headScroll.getScrollX() < headListViewWidth) {
                headScroll.setScrollX(headScroll.getScrollX() + headListViewWidth);
            }
            if (headScroll.getScrollX() > headListViewWidth * 2) {
                headScroll.setScrollX(headScroll.getScrollX() - headListViewWidth);
            }
        } else {
            if (bodyScroll.getScrollX() < bodyListWidth) {
                bodyScroll.setScrollX(bodyScroll.getScrollX() + bodyListWidth);
            }
            if (bodyScroll.getScrollX() > bodyListWidth * 2) {
                bodyScroll.setScrollX(bodyScroll.getScrollX() - bodyListWidth);
            }
        }
    }

    /**
     * 滑动中头像和简介缩放
     */
    private void scaleView() {
        // Each index covers one avatar and its card. Only items that are visible and whose centre
        // lies within m_position of the screen centre are rescaled; the others keep their last
        // scale.
        for (int i = 0; i < ListLength * copyCount; i++) {
            View hv = heads.get(i);
            View bv = previews.get(i);

            int[] location = new int[2];
            hv.getLocationOnScreen(location);
            int x = location[0] + hv.getMeasuredWidth()/2;
            if(hv.getLocalVisibleRect(rect) && Math.abs(m_position - x) < m_position) {
                // The scale falls linearly from max at the centre. Integer division runs before
                // the float cast: with m_position 540 and distance 270, 30*270/540 = 15, so the
                // size is 121 and the scale is 121/136 ≈ 0.89.
                float sizeD = headSize_d * Math.abs(m_position - x) / m_position;
                int cur_size = maxHeadSize - (int)sizeD;
                float _scale = (float)cur_size/(float)maxHeadSize;
                hv.setScaleX(_scale);
                hv.setScaleY(_scale);
            }

            location = new int[2];
            bv.getLocationOnScreen(location);
            x = location[0] + bv.getMeasuredWidth() / 2;
            if(bv.getLocalVisibleRect(rect) && Math.abs(m_position - x) < m_position) {
                float sizeD = bodySize_d * Math.abs(m_position - x) / m_position;
                int cur_size = maxBodySize - (int)sizeD;
                float _scale = (float)cur_size/(float)maxBodySize;
                bv.setScaleX(_scale);
                bv.setScaleY(_scale);
            }
        }
    }

    /**
     * 跳转到个人主页
     * @param _id
     */
    private void openPersonalPage(String _id) {
        Intent intent = new Intent(getApplication(), personalPage.class);
        // The teacher id is passed under the "_pid" extra.
        intent.putExtra("_pid", _id);
        startActivity(intent);
    }

    /**
     * 关注/取消关注 采用线程连接方式
     * @param userid
     * @param _code
     */
    private void getFollowInfo(final String userid, final int _code) {
        try {
            // The head value is read on the caller's thread before the task is queued. Any
            // exception, such as a null user, is silently dropped, and the response is not used.
            final String _head = user.getHead();
            Runnable httpRun = new Runnable() {
                @Override
                public void run() {
                    httpData.getAttentionInfo(_head, userid, _code);
                }
            };
            ThreadPoolUtils.execute(httpRun);
        }catch(Exception ex) {

        }
    }

    /**
     * 打开登陆
     */
    private void openLogin() {
        Intent intent=new Intent();
        intent.setClass(context, LoginActivity.class);
        startActivity(intent);
    }
}
