/*
 * Shows a paged list of results for a level name passed in the launching Intent under "name_key".
 * init maps the name to a fixed type key, or falls back to a keyword search on the name itself.
 * searchVideo fetches a page on a pool thread, stores the JSON in videoListJS and posts message 4
 * (video list), 5 (user list) or 6 (failure) to mHandle, which builds rows on the UI thread.
 * onTouch asks for the next page near the bottom and detaches itself. The listener is reattached
 * after a non-empty video page or a failure, so scrolling starts one request at a time.
 */
package com.selbemex.boosjapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selbemex.net.ThreadPoolUtils;
import com.selbemex.net.httpData;
import com.selbemex.sl.ui.swipebacklayout.BaseSwipebackActivity;
import com.selbemex.view.RefreshableView;
import com.selbemex.view.userPre2View;
import com.selbemex.view.videoPre2View;

import org.json.JSONArray;
import org.json.JSONObject;

public class level2Activity extends BaseSwipebackActivity implements
		View.OnTouchListener {
	private Intent intent;
	private View resoultView;
	private View noResoultView;
	private View buffingView;
	private RefreshableView refreshableView;
	private ProgressBar progressBar;
	private LinearLayout resultListPan;
	private LinearLayout resultPlan;
	private ScrollView mScrollView;
	private View backBtn;

	private TextView titleName;

	private JSONObject videoListJS;
	private Handler mHandle;
	private int scrollViewY = 0;
	private long totalCount;
	private int pagesize = 20;
	private int currentpage = 1;
	private int totalPage;
	private String typeKey = "";
	private String levelName;
	String keyWords = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.level2_layout);
		intent = getIntent();
		// Runs on the UI thread and dispatches worker results by message code. The row builders
		// read the shared videoListJS field that the worker wrote just before posting.
		mHandle = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 4) {
					creatPreVideo();
				} else if (msg.what == 6) {
					// request failed: nothing to show
					progressBar.setVisibility(View.GONE);
					// Rolls back the increment made by getNextPage, so the next scroll asks for
					// the same page again. Page 1 is never decremented.
					if (currentpage > 1) {
						currentpage--;
					}
					// Reattaches the scroll listener so a later drag can retry the failed page.
					mScrollView.setOnTouchListener(level2Activity.this);
				} else if (msg.what == 5) {
					creatPreUser();
				}
			}
		};
		init();
	}

	private void init() {

		mScrollView = (ScrollView) findViewById(R.id.videoPreSroll);
		backBtn = (View) findViewById(R.id.titleBar);
		backBtn.setOnClickListener(clickBtn);
		resultPlan = (LinearLayout) findViewById(R.id.resultPlan);
		resoultView = this.getLayoutInflater().inflate(
				R.layout.searchresult_l, null);
		noResoultView = this.getLayoutInflater().inflate(
				R.layout.searchnoresult_l, null);
		buffingView = this.getLayoutInflater().inflate(
				R.layout.searchbuffing_l, null);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		resultListPan = (LinearLayout) resoultView.findViewById(R.id.resultBody);
		titleName = (TextView) findViewById(R.id.nameText);
		levelName = intent.getStringExtra("name_key");
		// Title text is the raw level name.
		setType(levelName);
		// Each of six fixed level names selects a type key. Any other name leaves typeKey empty,
		// which later selects a keyword search.
		if (levelName.equals("发布会")) {
			typeKey = "97";
		} else if (levelName.equals("公开课")) {
			typeKey = "3642";
		} else if (levelName.equals("分解教程")) {
			typeKey = "1365";
		} else if (levelName.equals("原创舞曲")) {
			typeKey = "3182";
		} else if (levelName.equals("明星舞团")) {
			typeKey = "9999";
		} else if (levelName.equals("播视达人")) {
			typeKey = "96";
		}

		keyWords = levelName;
		// Starts on the no-result panel. searchVideo then shows the progress bar until the first
		// page replaces it.
		switchView(0);
		// switch 0 : no resoult
		// 1 : show list
		// 2 : buffing

		if (typeKey.equals("")) {
			searchVideo("key", keyWords, pagesize, currentpage, "");
			Log.d("LOGCAT", "search by key");
		} else {
			searchVideo("type", typeKey, pagesize, currentpage, "");
		}

	}

	public void setType(String pageType) {
		titleName.setText(pageType);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Fires only when the scroll position moved by 0 or 1 pixel since the last recorded
			// move, i.e. scrolling has nearly stopped. Example: resultListPan 3000 px high, scroll
			// view 1200 px, so the threshold is 1800; a move from 1800 to 1801 loads the next
			// page, while 1700 to 1760 only records 1760.
			if (mScrollView.getScrollY() - scrollViewY < 2) {
				if (mScrollView.getScrollY() >= scrollViewY) {
					if (mScrollView.getScrollY() > (resultListPan.getHeight() - mScrollView
							.getHeight())) {
						getNextPage();
						// Detaching stops further move events from starting duplicate requests
						// until the handler reattaches the listener.
						mScrollView.setOnTouchListener(null);
					} else {
						scrollViewY = mScrollView.getScrollY();
					}
				} else {
					scrollViewY = mScrollView.getScrollY();
				}

			} else {
				scrollViewY = mScrollView.getScrollY();
			}
		}
		// Returning false lets the ScrollView still handle the gesture itself.
		return false;

	}

	private void getNextPage() {
		// totalPage stays 0 until a video page has been parsed, so nothing is fetched before that.
		// The user-list mode never sets it.
		if (currentpage < totalPage) {
			currentpage++;
			if (typeKey.equals("")) {
				searchVideo("key", keyWords, pagesize, currentpage, "");
			} else {
				searchVideo("type", typeKey, pagesize, currentpage, "");
			}
		}
	}

	private void searchVideo(String _type, String _key, int _pageSize,
			int _currentPage, String _sort) {
		switchView(2);
		// Final copies let the anonymous Runnables capture the arguments.
		final String sKey = _key;
		final String sType = _type;
		final int sPageSize = _pageSize;
		final int sCurrentPage = _currentPage;
		final String sSort = _sort;
		try {
			// Type key "96" ignores the search arguments and loads the user recommendation list
			// instead. That list is answered with message 5.
			if (!typeKey.equals("96")) {
				Runnable searchVideoRun = new Runnable() {
					public void run() {

						videoListJS = httpData.getSearchInfo(sType, sKey,
								sPageSize, sCurrentPage, sSort);

						if (videoListJS != null) {
							Message msg = new Message();
							msg.what = 4;
							mHandle.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 6;
							mHandle.sendMessage(msg);
						}
					}
				};
				ThreadPoolUtils.execute(searchVideoRun);
			} else {
				Runnable searchUserRun = new Runnable() {
					public void run() {

						videoListJS = httpData.getUserRecommendInfo();

						if (videoListJS != null) {
							Message msg = new Message();
							msg.what = 5;
							mHandle.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 6;
							mHandle.sendMessage(msg);
						}
					}
				};
				ThreadPoolUtils.execute(searchUserRun);
			}
		} catch (Exception e) {
		}
	}

	private void creatPreVideo() {
		try {
			JSONObject _vListinfo = videoListJS.getJSONObject("body");

			JSONArray vJsList = _vListinfo.getJSONArray("resources");

			// totalCount and totalPage come from each page's body, so every page refreshes the
			// paging limit.
			totalCount = _vListinfo.getLong("totalCount");
			totalPage = _vListinfo.getInt("totalPage");
			if (vJsList.length() > 0) {
				// switchView(1) swaps in the list panel only while it is still empty, so later
				// pages append below earlier rows.
				switchView(1);
				for (int i = 0; i < vJsList.length(); i++) {
					videoPre2View preIcon = new videoPre2View(this);
					JSONObject _vInfo = vJsList.getJSONObject(i);
					preIcon.setInfo(_vInfo);
					resultListPan.addView(preIcon);
					// Each row opens the player with the video id stored in the tapped row.
					preIcon.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							videoPre2View _icon = (videoPre2View) v;
							String callID = _icon.getVid();
							openPlayerView(callID);
						}
					});
				}
				mScrollView.setOnTouchListener(this);
			} else {
				// An empty page hides the progress bar but leaves the scroll listener detached, so
				// no further pages are requested.
				progressBar.setVisibility(View.GONE);
			}
		} catch (Exception e) {

		}

	}

	private void creatPreUser() {
		try {
			// The user-list response carries its rows as an array directly under body, unlike the
			// video response.
			JSONArray uJsList = videoListJS.getJSONArray("body");
			if (uJsList.length() > 0) {
				switchView(1);
				for (int i = 0; i < uJsList.length(); i++) {
					JSONObject iconInfo = uJsList.getJSONObject(i);
					userPre2View preIcon = new userPre2View(this);
					resultListPan.addView(preIcon);
					preIcon.setInfo(iconInfo);
				}
			}
		} catch (Exception e) {

		}

	}

	private void openPlayerView(String _vid) {
		Intent intent = new Intent(getApplication(), playerActivity.class);
		intent.putExtra("vid_key", _vid);
		startActivity(intent);
	}

	private void switchView(int _index) {
		switch (_index) {
		case 0:
			// Replacing all children of resultPlan keeps exactly one state panel visible.
			resultPlan.removeAllViews();
			resultPlan.addView(noResoultView, LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			progressBar.setVisibility(View.GONE);
			break;
		case 1:
			if (resultListPan.getChildCount() == 0) {
				resultPlan.removeAllViews();
				resultPlan.addView(resoultView, LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
			}
			progressBar.setVisibility(View.GONE);
			break;
		case 2:
			progressBar.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Re-requests the current page with the same key/type choice used by init and getNextPage.
	 */
	private void refershPage() {
		if (typeKey.equals("")) {
			searchVideo("key", keyWords, pagesize, currentpage, "");
		} else {
			searchVideo("type", typeKey, pagesize, currentpage, "");
		}
	}

	/**
	 * The whole title bar acts as the back control and finishes the activity.
	 */
	private View.OnClickListener clickBtn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.titleBar:
				finish();
				break;
			}
		}
	};
}
