/*
 * Shows a team's contribution records page by page. The team id and the total shown at the top
 * come from the intent extras. `getInfo` fetches a page on a pool thread into the shared field
 * `listJO` and sends message 0. `mHandle` then calls `creatList` on the UI thread, which appends
 * one `contributeView` per record and reads `totalPage`. After a non-empty page it attaches a
 * touch listener. When the list is dragged to the bottom, that listener calls `getNextPage` and
 * detaches itself until the next page arrives.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selbemex.Common.Commdata;
import com.selbemex.Common.Stringcommon;
import com.selbemex.bean.Userinfo;
import com.selbemex.net.ThreadPoolUtils;
import com.selbemex.net.httpData;
import com.selbemex.sl.ui.swipebacklayout.BaseSwipebackActivity;
import com.selbemex.view.contributeView;

import org.json.JSONArray;
import org.json.JSONObject;

public class contributeActivity extends BaseSwipebackActivity {
	private Context context;
	private JSONObject listJO;
	private Handler mHandle;
	private ScrollView mScrollView;
	private String _passport;
	private int scrollViewY = 0;
	private LinearLayout contributeList;
	private TextView contributeValue;
	private float rawY = 10000;
	private Intent intent;
	private String tId,contribution;
	/**
	 * The page number is zero-based. With `totalPage` 3, `getNextPage` allows pages 0, 1 and 2 and
	 * then stops.
	 */
	private int pageIndex = 0;
	private int pageSize = 20;
	private int totalPage;
	private int total;
	private Userinfo user;
	private RelativeLayout titleBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contribute);
		context = this;
		Commdata app = (Commdata)getApplication();
		user = app.getUser_2();
		intent = getIntent();
		tId = intent.getStringExtra("teamId");
		contribution = intent.getStringExtra("contribution");
		
		
		mHandle = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					creatList(listJO);
					break;

				default:
					break;
				}

			}
		};
		init();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private View.OnClickListener btnlis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.titleBar:
				finish();
				break;

			default:
				break;
			}

		}
	};
	
	private View.OnTouchListener ScrollViewListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// "At the bottom" means three things. The scroll position moved less than 2 px
				// since the last move, it did not move upward, and `scrollY` is at least the
				// content height minus the viewport height. For example, with 2000 px of content
				// and an 800 px viewport, the bottom is at 1200.
				if (mScrollView.getScrollY() - scrollViewY < 2
						&& mScrollView.getScrollY() >= scrollViewY
						&& mScrollView.getScrollY() >= contributeList .getHeight()
								- mScrollView.getHeight()) {
					getNextPage();
					// Detaching keeps further moves at the bottom from requesting the same page
					// again. `creatList` reattaches the listener once new rows arrive.
					mScrollView.setOnTouchListener(null);
				} else {
					scrollViewY = mScrollView.getScrollY();
					rawY = event.getRawY();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				rawY = 10000;
				break;
			default:
				break;
			}
			// Returning false leaves the touch to the `ScrollView`, so normal scrolling continues.
			return false;
		}

	};
	
	private void init(){
		mScrollView = (ScrollView)findViewById(R.id.scrollView);
		titleBar = (RelativeLayout)findViewById(R.id.titleBar);
		contributeList = (LinearLayout)findViewById(R.id.contributeList);
		contributeValue = (TextView)findViewById(R.id.contributeValue);
		titleBar.setOnClickListener(btnlis);
		contributeValue.setText(contribution);
		Log.d("LOGCAT", "open login init");
		getInfo(0);
	}
	private void getInfo(final int _page){
		// Page 0 clears existing rows and the index so the list starts over.
		if(_page == 0){
			contributeList.removeAllViews();
			pageIndex = 0;
		}
		// `user` must be non-null here. When its head is blank, the previous `_passport` is kept,
		// and that is null on the first call.
		if(Stringcommon.isNotblank(user.getHead())){
			_passport = user.getHead();
		}
		final String _ps = _passport;
		Runnable getList = new Runnable() {
			
			
			@Override
			public void run() {
				// The worker reads the `pageIndex` field when it runs, not `_page`. It writes the
				// shared `listJO`, which the handler then reads on the UI thread.
				listJO = httpData.getContributeListInfo(_ps,tId,pageIndex,pageSize);
				if(listJO == null || mHandle ==null)
					return;
				Message msg = new Message();
				msg.what = 0;
				mHandle.sendMessage(msg);
			}
		};
		ThreadPoolUtils.execute(getList);
	}
	
	private void creatList(JSONObject _JO){

		try {
			// The reply must contain "body" with a "records" array. If those are missing, the
			// exception is only logged, and `totalPage` keeps its old value.
			JSONArray listJO = _JO.getJSONObject("body").getJSONArray("records");
			totalPage = _JO.getJSONObject("body").optInt("totalPage", 0);
			total = _JO.getJSONObject("body").optInt("total", 0);
			int _count = listJO.length();
			// An empty page does not reattach the scroll listener, so paging stops there.
			if(_count>0){
				for(int i=0;i<_count;i++){
					contributeView preIcon  = new contributeView(this);
					contributeList.addView(preIcon);
					preIcon.setInfo(listJO.getJSONObject(i),true);
				}
				mScrollView.setOnTouchListener(ScrollViewListener);
			}
		} catch (Exception e) {
			Log.d("LOGCAT", "JSON failed");
		}
	}
	
	private void getNextPage(){
		if(pageIndex<totalPage-1){
			pageIndex++;
			getInfo(pageIndex);
		}
	}
}
