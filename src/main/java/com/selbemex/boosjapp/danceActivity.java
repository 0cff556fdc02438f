/*
 * Shows a list of dance songs under "new" and "hot" tabs, with a search box that opens the video
 * page for a typed name. Each getListInfo call raises _requestId and fetches with
 * httpData.getDanceInfo on a pool thread. The reply comes back as message 26 tagged with its
 * request number. The handler renders a reply only if it carries the latest number, so replies to
 * earlier taps are dropped. creatList then adds one danceView for each record.
 */
package com.selbemex.boosjapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selbemex.net.ThreadPoolUtils;
import com.selbemex.net.httpData;
import com.selbemex.sl.ui.swipebacklayout.BaseSwipebackActivity;
import com.selbemex.view.danceView;

import org.json.JSONArray;
import org.json.JSONObject;

/********************************************************************
 * @Description:舞曲页面
 *********************************************************************/
public class danceActivity extends BaseSwipebackActivity {
    //基础
    private Context context;
    //透明背景块
    private LinearLayout bufferIcon;
    //列表容器
    private LinearLayout listPlan;
    //返回按钮
    private ImageButton backBtn;
    //按钮
    private RadioButton hotBtn,lastBtn;
    //参数
    private int _pageIndex = 0,_pageSize = 20;
    //任务处理
    private Handler mHandle;
    //搜索框
    private EditText searchT;
    //当前请求序号
    private int _requestId = 0;

    /********************************************************************
     * @Description:按钮回调
     *********************************************************************/
    private View.OnClickListener clickBtn = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backBtn:
                    danceActivity.this.finish();
                    break;
                case R.id.lastBtn:
                    // The old rows are removed before the new request, so the rows for the new tab
                    // are added to an empty list.
                    clearList();
                    getListInfo("new");
                    break;
                case R.id.hotBtn:
                    clearList();
                    getListInfo("hot");
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dance_l);
        context = this;
        mHandle = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 26://消息请求结果
                        // Say "hot" is tapped as request 2 and "new" right after as request 3. A
                        // reply to request 2 that arrives late carries arg1 2 and is ignored, so
                        // only the "new" rows are shown.
                        if(msg.arg1 == _requestId){
                            creatList((JSONObject) msg.obj);
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };
        init();
    }

    /**
     * Hides the keyboard whenever the window gains or loses focus.
     */
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchT.getWindowToken(), 0);
    }

    /********************************************************************
     * @Description:初始页面
     *********************************************************************/
    private void init(){
        hotBtn = (RadioButton) findViewById(R.id.hotBtn);
        lastBtn = (RadioButton) findViewById(R.id.lastBtn);
        backBtn = (ImageButton) findViewById(R.id.backBtn);
        bufferIcon = (LinearLayout) findViewById(R.id.bufferIcon);
        listPlan = (LinearLayout) findViewById(R.id.listPlan);
        //搜索框的搜索把回调
        searchT = (EditText) findViewById(R.id.searchT);
        searchT.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean _bv = false;
                Log.d("LOGCAT","key:" + actionId);
                // Either the IME send action or an Enter key event triggers the search.
                if(actionId == EditorInfo.IME_ACTION_SEND){
                    openDanceVideo(searchT.getText().toString());
                    _bv = true;
                }else if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
                    //按键被按下是有两次回调的
                    if(event.getAction() == KeyEvent.ACTION_UP){
                        openDanceVideo(searchT.getText().toString());
                    }
                    _bv = true;
                }

                return _bv;
            }
        });

        lastBtn.setOnClickListener(clickBtn);
        hotBtn.setOnClickListener(clickBtn);
        backBtn.setOnClickListener(clickBtn);

        InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchT.getWindowToken(), 0);

        //开始最新列表
        getListInfo("new");
    }

    /********************************************************************
     * @Description:获取舞曲列表
     *********************************************************************/
    private void getListInfo(final String _type){
        bufferIcon.setVisibility(View.VISIBLE);
        // The number is raised on the main thread and captured in _req, so each runnable carries
        // the number it was started with.
        final int _req = ++_requestId;
        Runnable searchKeyRun= new Runnable() {
            @Override
            public void run() {
                // The response is passed in msg.obj with its request number in msg.arg1. The
                // handler uses only the latest request.
                JSONObject _result = httpData.getDanceInfo(_type);
                // When getDanceInfo returns null, no message is sent and the list stays as it was.
                if(_result != null){
                    if(mHandle != null){
                        Message msg = new Message();
                        msg.what = 26;
                        msg.obj = _result;
                        msg.arg1 = _req;
                        mHandle.sendMessage(msg);
                    }
                }
            }
        };
        ThreadPoolUtils.execute(searchKeyRun);
    }

    /********************************************************************
     * @param
     * @return void
     * @Description:创建列表
     *********************************************************************/
    private void creatList(JSONObject _listInfo){
        try {
            // The reply must hold a body object with a records array. If either is missing, a
            // JSONException is thrown and handled by the catch below.
            JSONArray listJO = _listInfo.getJSONObject("body").getJSONArray("records");
            int _count = listJO.length();
            // An empty records array adds no rows and only hides the loading overlay.
            if (_count > 0) {

                for (int i = 0; i < _count; i++) {
                    danceView preIcon = new danceView(context);
                    listPlan.addView(preIcon);
                    // Each row is given its index and its record after it has been added to the
                    // container.
                    preIcon.setInfo(i, listJO.getJSONObject(i));
                }
            }
            // This is reached only when parsing succeeds. On an exception the buffer overlay is
            // hidden in the catch block.
            bufferIcon.setVisibility(View.GONE);
        }catch (Exception e){
            Log.d("LOGCAT","dance list error: " + e);
            bufferIcon.setVisibility(View.GONE);
        }
    }


    /********************************************************************
     * @Description:清空列表
     *********************************************************************/
    private void clearList(){
        // _pageIndex goes back to 0 along with the removed rows.
        listPlan.removeAllViews();
        _pageIndex = 0;
    }


    /********************************************************************
     * @param _name 舞曲名
     * @Description:打开舞曲视频页面
     *********************************************************************/
    private void openDanceVideo(String _name){

        // The page is opened with an empty songId and the typed name. Empty search text still
        // opens it.
        Intent intent = new Intent(this.getApplication(), danceVideoActivity.class);
        intent.putExtra("songId", "");
        intent.putExtra("songName", _name);
        this.startActivity(intent);

    }
}
