/*
 * Shows the dance videos for one song, passed in by name and id through the starting intent, as a
 * two-column grid that grows page by page. A request runs on the thread pool, stores its JSON
 * reply in a shared field, then posts message 26 so the main-thread handler builds rows from that
 * field. After each build a touch listener on the scroll view watches for the bottom. Reaching it
 * detaches the listener and asks for the next page, and the next build reattaches it. Tapping a
 * preview opens the player with that video's id.
 */
package com.selbemex.boosjapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.selbemex.net.ThreadPoolUtils;
import com.selbemex.net.httpData;
import com.selbemex.sl.ui.swipebacklayout.BaseSwipebackActivity;
import com.selbemex.view.videoPreView;

import org.json.JSONArray;
import org.json.JSONObject;

public class danceVideoActivity extends BaseSwipebackActivity {

	private TextView pageName ;
	private RelativeLayout titleBar;
	private Intent intent;
	private Context context;
	private TableLayout listPlan ;
	private LinearLayout bufferIcon ;
	private TextView noListT;
	private Handler mHandle ;
	private JSONObject newsJO;
	private ImageButton backBtn;
	private String _songName;
	private String _id;// 编号
	private int _pageMax = 1; // 最大页
	private int _pageIndex = 1; // 当前页
	private int _pageSize = 20;// 面尺大小
	/**
	 * Scroll offset seen at the last move event that did not trigger a load; it is compared with
	 * the current offset to detect a stop at the bottom.
	 */
	private int scrollViewY = 0;
	private ScrollView scrollView ;
	
	/**
	 * Shared layout for every added row: full width, with height wrapping its previews.
	 */
	private TableLayout.LayoutParams TlpT = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,
			TableLayout.LayoutParams.WRAP_CONTENT);
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dancevideo_l);
		context = this;
		intent = getIntent();
		_songName = intent.getStringExtra("songName");
		_id = intent.getStringExtra("songId");
	
		// Created on the main thread, so messages sent from the pool thread are handled there,
		// where views may be changed.
		mHandle = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 26:// 视频列表已加载
					creatList(newsJO);
					break;
				
				default:
					break;
				}
				super.handleMessage(msg);
			}
			
		};
		init();
	}
	
	private View.OnClickListener clickBtn = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			
			case R.id.backBtn:
				finish();
				
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * Function: 初始化资源
	 */
	private void init(){
		bufferIcon = (LinearLayout)findViewById(R.id.bufferIcon);
		listPlan = (TableLayout)findViewById(R.id.listPlan);
		titleBar = (RelativeLayout)findViewById(R.id.titleBar);
		pageName = (TextView)findViewById(R.id.pageName);
		noListT = (TextView)findViewById(R.id.noListT);
		scrollView = (ScrollView)findViewById(R.id.scrollView);
		pageName.setText(_songName);
		titleBar.setOnClickListener(clickBtn);
		
		// Starts loading the first page; the reply arrives later through the handler.
		getListInfo(_songName,_id,_pageIndex, _pageSize);
		
		backBtn = (ImageButton)findViewById(R.id.backBtn);
		backBtn.setOnClickListener(clickBtn);
	}
	
	
	private void getListInfo(final String _name,final String _id, final int _page, final int _size){
		bufferIcon.setVisibility(View.VISIBLE);
		Runnable searchKeyRun = new Runnable() {

			@Override
			public void run() {
				// Reads the page index and size fields when the task runs rather than the
				// parameters, so the page requested is whatever _pageIndex holds at that moment.
				newsJO = httpData.getDanceVideoInfo(_id ,_name, _pageIndex,_pageSize);
				// No message is sent on a null response, so the buffer icon stays visible.
				if (newsJO != null && mHandle != null) {
					Message msg = new Message();
					msg.what = 26;
					mHandle.sendMessage(msg);
				}
			}
			
		};
		ThreadPoolUtils.execute(searchKeyRun);
	}
	
	private void creatList(JSONObject _listInfo){
		
		JSONArray listJO;
		JSONObject iconInfo;
		
		videoPreView preIcon;
		
		int count;
		TableRow tablerow[];
		try {
			listJO = _listInfo.getJSONObject("body").getJSONArray("resources");
			// A missing totalPage falls back to 1, which leaves no further pages to fetch.
			_pageMax =  _listInfo.getJSONObject("body").optInt("totalPage", 1);
			count = listJO.length();
			// Rows needed at two previews each: 5 items give (4/2)+1 = 3 rows. 0 items give 1,
			// because -1/2 truncates to 0, but that row is never filled.
			int _rCount = ((count-1)/2 +1);
			tablerow  = new TableRow[_rCount];
			Log.d("LOGCAT","count:"+count);
			if(count > 0){
				noListT.setVisibility(View.GONE);
				for (int i = 0; i < count; i++) {
					int _rindex = i/2;
					if((i%2)==0){//每行加入2列
						// Even indices start a new row. Rows are appended below those of earlier
						// pages, since the table is not cleared here.
						tablerow[_rindex] = new TableRow(this);
						listPlan.addView(tablerow[_rindex], TlpT);
					}
					
					iconInfo = listJO.getJSONObject(i);
					preIcon = new videoPreView(this);
					tablerow[_rindex].addView(preIcon);
					preIcon.setInfo(iconInfo);	
					preIcon.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							videoPreView _icon = (videoPreView)v;
							String callID = _icon.getVid();
							openPlayerView(callID);
						}
						
					});
				}
			}else{
				noListT.setVisibility(View.VISIBLE);
			}
			bufferIcon.setVisibility(View.GONE);
			// Reattaching here, on both success and error, re-arms the paging that the touch
			// listener disarmed.
			scrollView.setOnTouchListener(ScrollViewListener);
		} catch (Exception e) {
			Log.d("LOGCAT","creatList error:"+e);
			bufferIcon.setVisibility(View.GONE);
			scrollView.setOnTouchListener(ScrollViewListener);
		}
	}
	
	private void openPlayerView(String _vid){
		Log.d("LOGCAT","_vid:"+_vid);
		Intent intent=new Intent(getApplication(),playerActivity.class);
		intent.putExtra("vid_key",_vid);
		startActivity(intent);
	}
	
	/**
	 * Function: 清理原移动注册过的数据
	 */
	private void clearList(){
		listPlan.removeAllViews();
		_pageIndex = 0;
	}
	
	private View.OnTouchListener ScrollViewListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// Loads when the offset has not moved back, has moved under 2 px since the last
				// event, and is at or past the bottom. For example, with scrollViewY 800, offset
				// 801, list 1500 and view 700: 801-800 < 2, 801 >= 800 and 801 >= 800, so it
				// loads.
				if(scrollView.getScrollY()-scrollViewY <2 &&
						scrollView.getScrollY()>=scrollViewY &&
						scrollView.getScrollY()>= listPlan.getHeight()-scrollView.getHeight()){
					//doc at bottom;
					getNextPage();
					// Detaching stops repeated loads while the request is pending.
					scrollView.setOnTouchListener(null);
				}else{
					scrollViewY = scrollView.getScrollY();
				}	
				break;
			default:
				break;
			}
			// Returning false lets the scroll view still handle the gesture.
			return false;
		}
	} ; 
	
	private void getNextPage(){
		// On the last page nothing is fetched, so no build runs and the listener stays detached.
		if(_pageIndex < _pageMax){
			_pageIndex++;
			getListInfo(_songName,_id,_pageIndex, _pageSize);
		}
	}

}
