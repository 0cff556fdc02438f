/*
 * Shows a scrolling feed with three tabs (square, party and attention), fetching pages on a worker
 * pool and building preview rows on the main thread. getSquareInfo and getPartyList post the
 * server JSON to mHandle, tagged with the tab that asked. The handler drops pages for a tab no
 * longer shown and hands the rest to creatPreView or creatPartyProView, which append rows to
 * listPlan and re-attach the scroll touch listener. That listener drives the pull-to-refresh
 * header and bottom paging, detaching itself whenever it starts a load. init must run before any
 * loader, since loaders touch the views and the handler; slidePageIndex, isParty and _pageIndex
 * decide what refresh and next page fetch.
 */
package com.selbemex.boosjapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.Common.Commdata;
import com.selbemex.Common.Stringcommon;
import com.selbemex.bean.Userinfo;
import com.selbemex.bean.squareViewInfo;
import com.selbemex.math.idWall;
import com.selbemex.net.ThreadPoolUtils;
import com.selbemex.net.httpData;
import com.selbemex.view.partyPreview;
import com.selbemex.view.squarePreView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class squareFragment extends Fragment {

	/**
	 * 下拉状态
	 */
	public static final int STATUS_PULL_TO_REFRESH = 0;

	/**
	 * 释放状态
	 */
	public static final int STATUS_RELEASE_TO_REFRESH = 1;

	/**
	 * 正在刷新状态
	 */
	public static final int STATUS_REFRESHING = 2;

	/**
	 * 刷新完成或未刷新状态
	 */
	public static final int STATUS_REFRESH_FINISHED = 3;

	private ScrollView mScrollView;

	private RadioButton squareBtn;

	private RadioButton attentionBtn;

	private RadioButton partyBtn;

	private ImageView uploadBtn;

	private ImageView arrow;

	private LinearLayout listPlan;

	/**
	 * Loading indicator: made visible when a request starts and hidden only after a page is parsed
	 * without error.
	 */
	private LinearLayout bufferIcon;

	/**
	 * 下拉头部回滚的HEADER
	 */
	private LinearLayout refHead;

	/**
	 * 隐藏头部所需的上边距（负的头部高度）
	 */
	private int hideHeaderHeight;

	/**
	 * 描述文字
	 */
	private TextView description;

	private Activity mainActivity;

	private View thisview;

	private Userinfo user;

	private Handler mHandle;

	private ViewGroup.MarginLayoutParams headerLayoutParams;

	/**
	 * Scroll offset seen at the previous move event; if the offset barely changes between moves,
	 * the list has stopped, which is how the bottom is detected.
	 */
	private int scrollViewY = 0;

	/**
	 * Raw Y of the previous move event. It is reset to 10000 on every release, so the first move
	 * of a new gesture (say at 600) gives 600 - 10000, a negative delta, and the header does not
	 * jump.
	 */
	private float rawY = 10000;

	/**
	 * Page requested by getNextPage; tab switches and fresh loads set it back to 0.
	 */
	private int _pageIndex = 0;

	private int _pageSize = 20;

	/**
	 * Largest id seen as the first record of a square or attention page. It only grows, is
	 * persisted under "lastId", and is sent as the id of next-page requests.
	 */
	private long lastId = 0;

	private int refStatus = STATUS_REFRESH_FINISHED;

	/**
	 * Chooses which loader updataPic and getNextPage call.
	 */
	private boolean isParty = true;

	/**
	 * Total reported by the server. It is reset to 10 before a first party page so the count check
	 * in getPartyList lets that request through.
	 */
	private int partyTotalCount = 10;

	private int partyCurCount = 0;

	/**
	 * Tab shown: 0 square, 1 party, 2 attention. Compared with msg.arg1 to discard late responses.
	 */
	private int slidePageIndex = 0;

	/**
	 * Static, so it is shared by every instance and reassigned by each init.
	 */
	private static SharedPreferences settings;

	private static SharedPreferences.Editor editor;

	private boolean inited = false;

	private boolean ask_waiting = false;

	@Override
	public View onCreateView(LayoutInflater _inflater, ViewGroup _container,
			Bundle savedInstanceState) {
		mainActivity = getActivity();
		thisview = _inflater.inflate(R.layout.square_l, _container, false);
		init();
		return thisview;
	}

	@Override
	public void onResume() {
		Log.d("LOGCAT", "user onResume");
		super.onResume();
		Commdata app = (Commdata) mainActivity.getApplication();
		// Read on every resume, so a login made after openLogin is seen when this fragment
		// returns.
		user = app.getUser_2();

		Log.d("LOGCAT", "ask_waiting:" + ask_waiting);
		// ask_waiting marks a tab request made through goattend or goPartyList. A pending
		// attention request is replayed here once with the current user, and without a pending
		// request the first party page is loaded.
		if (ask_waiting) {
			Log.d("LOGCAT", "slidePageIndex:" + slidePageIndex);
			if (slidePageIndex == 2) {
				_pageIndex = 0;
				isParty = false;
				getSquareInfo(true, -1, _pageIndex, _pageSize);
				attentionBtn.setChecked(true);
				ask_waiting = false;
			}
		} else {
			_pageIndex = 0;
			isParty = true;
			partyTotalCount = 10;
			partyCurCount = 0;
			getPartyList(0, _pageSize);
			partyBtn.setChecked(true);
			slidePageIndex = 1;
		}

	}

	/**
	 * Binds views and listeners, creates the handler and preferences, and schedules header
	 * measuring; loaders rely on all of these.
	 */
	private void init() {

		mScrollView = (ScrollView) thisview.findViewById(R.id.scrollView);
		squareBtn = (RadioButton) thisview.findViewById(R.id.squareBtn);
		partyBtn = (RadioButton) thisview.findViewById(R.id.partyBtn);
		attentionBtn = (RadioButton) thisview.findViewById(R.id.attentionBtn);
		uploadBtn = (ImageView) thisview.findViewById(R.id.uploadBtn);
		arrow = (ImageView) thisview.findViewById(R.id.arrow);

		listPlan = (LinearLayout) thisview.findViewById(R.id.listPlan);
		bufferIcon = (LinearLayout) thisview.findViewById(R.id.bufferIcon);
		refHead = (LinearLayout) thisview.findViewById(R.id.refHead);
		description = (TextView) thisview.findViewById(R.id.description);

		bufferIcon.setVisibility(LinearLayout.GONE);

		squareBtn.setOnClickListener(clickBtn);
		partyBtn.setOnClickListener(clickBtn);
		attentionBtn.setOnClickListener(clickBtn);
		uploadBtn.setOnClickListener(clickBtn);

		partyBtn.setChecked(true);

		// Created in onCreateView on the main thread, so handleMessage runs where views may be
		// changed even though the worker threads send the messages.
		mHandle = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				// 26 carries a square or attention page and 29 a party page. Both read the JSON
				// carried in the message by the worker thread; a page of a tab that is no longer
				// shown is dropped.
				if (msg.arg1 != slidePageIndex) {
					return;
				}
				switch (msg.what) {
				case 26:
					ask_waiting = false;
					creatPreView((JSONObject) msg.obj);
					break;
				case 29:
					creatPartyProView((JSONObject) msg.obj);
					break;
				default:
					break;
				}

			}
		};

		settings = mainActivity.getSharedPreferences("SelbemexPlayerSetting",
				Context.MODE_PRIVATE);
		editor = settings.edit();

		initRefView();

		inited = true;

	}

	public void goPartyList() {
		// Before init, or while the party tab is already shown, only the flag is cleared: no
		// attention request is pending, so onResume loads the first party page.
		if (slidePageIndex == 1 || !inited) {
			ask_waiting = false;
		} else {
			_pageIndex = 0;
			isParty = true;
			partyTotalCount = 10;
			partyCurCount = 0;
			getPartyList(_pageIndex, _pageSize);
			partyBtn.setChecked(true);
		}
	}

	/**
	 * If the views exist, the attention page loads at once; otherwise ask_waiting is set and
	 * onResume replays the request.
	 */
	public void goattend() {
		slidePageIndex = 2;
		if (inited) {
			_pageIndex = 0;
			isParty = false;
			getSquareInfo(true, -1, _pageIndex, _pageSize);
			attentionBtn.setChecked(true);
		} else {
			ask_waiting = true;
		}
	}

	/**
	 * _isMe true requests the attention feed and needs a logged-in user; false requests the square
	 * feed. _id -1 starts a fresh list, and any other value appends.
	 */
	private void getSquareInfo(final Boolean _isMe, final long _id,
			final int _page, final int _size) {
		String _passport = "";

		Log.d("LOGCAT", "slidePageIndex:" + slidePageIndex);
		if (_isMe) {
			// A user with a blank name counts as logged out: the button of the tab still shown is
			// re-checked, undoing the attention selection, and the login screen opens.
			if (user == null || Stringcommon.isblank(user.getName())) {
				if (slidePageIndex == 0) {
					squareBtn.setChecked(true);
				} else if (slidePageIndex == 1) {
					partyBtn.setChecked(true);
				}
				openLogin();
				return;
			} else {
				if (Stringcommon.isNotblank(user.getHead())) {
					_passport = user.getHead();
				}
			}

			// Set before _tab is captured, so the response is tagged with the tab it belongs to.
			slidePageIndex = 2;
		} else {
			slidePageIndex = 0;
		}

		if (_id == -1) {
			listPlan.removeAllViews();
			_pageIndex = 0;
		}
		bufferIcon.setVisibility(LinearLayout.VISIBLE);
		final String passport = _passport;
		final int _tab = slidePageIndex;
		Runnable searchKeyRun = new Runnable() {
			@Override
			public void run() {
				JSONObject _jo = httpData.getSquareInfo(_isMe, _id, _page, _size,
						passport);
				// A null response sends nothing, so bufferIcon stays visible.
				if (_jo != null && mHandle != null) {
					Message msg = new Message();
					msg.what = 26;
					msg.arg1 = _tab;
					msg.obj = _jo;
					mHandle.sendMessage(msg);
				}
			}
		};

		ThreadPoolUtils.execute(searchKeyRun);
	}

	private void getPartyList(final int _page, final int _size) {

		slidePageIndex = 1;

		// Requests stop once the rows received reach the reported total. With a total of 45 and
		// pages of 20, counts go 20, 40, 45, and the fourth request is skipped.
		if (partyCurCount < partyTotalCount) {
			if (_page == 0) {
				listPlan.removeAllViews();
				_pageIndex = 0;
			}
			bufferIcon.setVisibility(LinearLayout.VISIBLE);
			Runnable searchKeyRun = new Runnable() {
				@Override
				public void run() {
					JSONObject _jo = httpData.getPartyList(_page, _size);
					if (_jo != null && mHandle != null) {
						Message msg = new Message();
						msg.what = 29;
						// Always tab 1, the party tab, which this method has just selected.
						msg.arg1 = 1;
						msg.obj = _jo;
						mHandle.sendMessage(msg);
					}
				}
			};

			ThreadPoolUtils.execute(searchKeyRun);
		}
	}

	private void creatPartyProView(JSONObject _JO) {
		try {
			JSONArray listJO = _JO.getJSONObject("body").getJSONArray(
					"records");

			// optInt yields 0 when "total" is missing, which blocks any further party page.
			partyTotalCount = _JO.getJSONObject("body").optInt("total");
			int _count = listJO.length();
			partyCurCount += _count;
			if (_count > 0) {
				for (int i = 0; i < _count; i++) {
					JSONObject _info = listJO.getJSONObject(i);
					partyPreview preIcon = new partyPreview(mainActivity);
					listPlan.addView(preIcon);
					preIcon.setInfo(_info);
					preIcon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							partyPreview _icon = (partyPreview) v;
							String callID = _icon.getPid();
							openPartyActivity(callID);
						}
					});
				}
				// Re-enables paging and pull-to-refresh, which the touch listener removes from
				// itself when it starts a load. This happens only when the page had records.
				mScrollView.setOnTouchListener(ScrollViewListener);
			}
			// Skipped when parsing throws, leaving the indicator visible and keeping the rows
			// added before the failure.
			bufferIcon.setVisibility(LinearLayout.GONE);
		} catch (Exception e) {
			Log.d("LOGCAT", "JSON failed");
		}
	}

	private void creatPreView(JSONObject _JO) {
		List<squareViewInfo> preViewDatas = new ArrayList<squareViewInfo>();
		try {
			JSONArray listJO = _JO.getJSONObject("body").getJSONArray(
					"records");
			int _count = listJO.length();
			if (_count > 0) {
				for (int i = 0; i < _count; i++) {
					squareViewInfo pData = new squareViewInfo();
					JSONObject _info = listJO.getJSONObject(i);
					// Only the first record of each page is compared with lastId.
					if (i == 0) {
						if (lastId < _info.getInt("id")) {
							lastId = _info.getInt("id");
							editor.putLong("lastId", lastId);
							editor.commit();
						}
					}

					JSONObject uJS = _info.getJSONObject("user");
					JSONObject oJS = _info.getJSONObject("obj");
					pData.setuid(uJS.getString("id"));
					pData.setvid(oJS.getString("id"));
					pData.setuname(uJS.getString("name"));
					pData.settype(_info.getInt("objOptType"));
					pData.setacttype(_info.getInt("objCatalog"));
					pData.settitle(oJS.getString("title"));
					pData.settime(-1);
					// Click count and play time are optional. If "click" is missing, play time is
					// not read either and time stays -1.
					try {
						pData.setclick(oJS.getString("click"));
						pData.settime(oJS.getInt("playTime"));
					} catch (Exception e) {

					}

					pData.setpubDate(_info.getLong("pubDate"));
					pData.setsupportCount(_info.getString("supportCount"));
					pData.setcommentCount(_info.getString("commentCount"));

					pData.setuserImg("");
					try {
						pData.setuserImg(uJS.getString("imageUrl"));
					} catch (Exception e) {

					}

					pData.setvideoImg("");
					try {
						pData.setvideoImg(oJS.getString("imageUrl"));
					} catch (Exception e) {

					}

					preViewDatas.add(pData);

					// Rows whose user id makes idWall.checkId return true are parsed but not
					// displayed.
					if (!idWall.checkId(pData.getuid())) {
						squarePreView preIcon = new squarePreView(mainActivity);
						preIcon.setInfo(pData);
						listPlan.addView(preIcon);

						preIcon.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								squarePreView _icon = (squarePreView) v;
								String callID = _icon.getVid();
								openPlayerView(callID);
							}
						});
					}

				}
				mScrollView.setOnTouchListener(ScrollViewListener);
			}
			bufferIcon.setVisibility(LinearLayout.GONE);
		} catch (Exception e) {
			Log.d("LOGCAT", "JSON failed");
		}

	}

	/**
	 * Each tab button restarts its feed at page 0; the party button also resets the counters that
	 * gate getPartyList.
	 */
	private View.OnClickListener clickBtn = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.squareBtn:
				_pageIndex = 0;
				isParty = false;
				getSquareInfo(false, -1, _pageIndex, _pageSize);
				break;
			case R.id.partyBtn:
				_pageIndex = 0;
				isParty = true;
				partyTotalCount = 10;
				partyCurCount = 0;
				getPartyList(_pageIndex, _pageSize);
				break;
			case R.id.attentionBtn:
				_pageIndex = 0;
				isParty = false;
				getSquareInfo(true, -1, _pageIndex, _pageSize);
				break;
			case R.id.uploadBtn:
				// Uploading needs the same login check as the attention tab.
				if (user == null || Stringcommon.isblank(user.getName())) {
					openLogin();
					return;
				}
				Intent intent = new Intent();
				intent.setClass(mainActivity, UploadvideoActivity.class);
				startActivity(intent);
				break;
			}
		}
	};

	private void openLogin() {
		Toast.makeText(mainActivity, "您还未登录！", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent();
		intent.setClass(mainActivity, LoginActivity.class);
		startActivity(intent);
	}

	private void openPartyActivity(String _pid) {
		Intent intent = new Intent(mainActivity, partyActivity.class);
		intent.putExtra("pid_key", _pid);
		startActivity(intent);
	}

	private void openPlayerView(String _vid) {
		Intent intent = new Intent(mainActivity, playerActivity.class);
		intent.putExtra("vid_key", _vid);
		startActivity(intent);
	}

	/**
	 * Returns false so the ScrollView still handles every event and keeps scrolling normally.
	 */
	private View.OnTouchListener ScrollViewListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// On release the header always snaps back to its hidden margin, whether or not a
				// refresh starts.
				headerLayoutParams.topMargin = hideHeaderHeight;
				refHead.setLayoutParams(headerLayoutParams);
				if (refStatus == STATUS_RELEASE_TO_REFRESH) {
					updataPic();
					refStatus = STATUS_REFRESH_FINISHED;
					description.setText("下拉可以刷新");
					// With status now finished, the arrow animates from 0 to 0 degrees, which
					// leaves it at its rest angle.
					rotateArrow();
					// Detached until the refreshed page arrives and creatPreView or
					// creatPartyProView re-attaches it, so a single pull triggers only one
					// request.
					mScrollView.setOnTouchListener(null);
				}
				rawY = 10000;
				break;
			case MotionEvent.ACTION_MOVE:
				// reached the bottom of the list: load the next page
				if ((mScrollView.getScrollY() - scrollViewY) < 2
						&& mScrollView.getScrollY() >= scrollViewY) {
					// Bottom means the offset has reached content height minus viewport. With a
					// list of 3000 and a view of 1200, that is a scrollY of 1800 or more.
					if (mScrollView.getScrollY() >= (listPlan.getHeight() - mScrollView
							.getHeight())) {
						getNextPage();
						mScrollView.setOnTouchListener(null);
						break;
					}
				}

				scrollViewY = mScrollView.getScrollY();

				// Only a downward drag while scrolled to the very top moves the header.
				if (event.getRawY() - rawY > 0 && scrollViewY == 0) {
					// The margin starts at minus the header height and grows by each move delta.
					// The first move that finds it at 100 or more switches to release-to-refresh,
					// which happens once per pull because the status must be finished.
					if (headerLayoutParams.topMargin < 100) {
						headerLayoutParams.topMargin += event.getRawY() - rawY;
						refHead.setLayoutParams(headerLayoutParams);
					} else if (refStatus == STATUS_REFRESH_FINISHED) {
						refStatus = STATUS_RELEASE_TO_REFRESH;
						description.setText("释放立即刷新");
						arrow.setVisibility(ImageView.VISIBLE);
						rotateArrow();
					}
				}

				rawY = event.getRawY();
				break;
			default:
				break;
			}
			return false;
		}
	};

	/**
	 * Height is known only after layout, so the header is hidden from the first global layout
	 * pass. The listener removes itself so this runs once.
	 */
	private void initRefView() {
		ViewTreeObserver vto2 = refHead.getViewTreeObserver();
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				refHead.getViewTreeObserver().removeGlobalOnLayoutListener(
						this);
				// Negative, for example -80 for an 80-pixel header, so a top margin of this value
				// places the header just above the visible area.
				hideHeaderHeight = -refHead.getMeasuredHeight();
				Log.d("LOGCAT", "head height:" + hideHeaderHeight);
				headerLayoutParams = (ViewGroup.MarginLayoutParams) refHead
						.getLayoutParams();
				headerLayoutParams.topMargin = hideHeaderHeight;
				refHead.setLayoutParams(headerLayoutParams);
			}
		});
	}

	private void updataPic() {
		if (isParty) {
			partyTotalCount = 10;
			partyCurCount = 0;
			getPartyList(0, _pageSize);
		} else {
			// An unchecked square button means the attention tab, so the attention feed is
			// refreshed.
			getSquareInfo(!squareBtn.isChecked(), -1, 0, _pageSize);
		}
	}

	private void getNextPage() {
		_pageIndex++;
		if (isParty) {
			getPartyList(_pageIndex, _pageSize);
		} else {
			// Passing lastId instead of -1 keeps the current rows and appends the new page.
			getSquareInfo(!squareBtn.isChecked(), lastId, _pageIndex, _pageSize);
		}
	}

	/**
	 * Flips the arrow: 0 to 180 degrees when release would refresh, 180 to 360 for pull. fillAfter
	 * keeps the final angle after the 100 ms animation.
	 */
	private void rotateArrow() {
		float pivotX = arrow.getWidth() / 2f;
		float pivotY = arrow.getHeight() / 2f;
		float fromDegrees = 0f;
		float toDegrees = 0f;
		if (refStatus == STATUS_PULL_TO_REFRESH) {
			fromDegrees = 180f;
			toDegrees = 360f;
		} else if (refStatus == STATUS_RELEASE_TO_REFRESH) {
			fromDegrees = 0f;
			toDegrees = 180f;
		}
		RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees,
				pivotX, pivotY);
		animation.setDuration(100);
		animation.setFillAfter(true);
		arrow.startAnimation(animation);
	}

}
