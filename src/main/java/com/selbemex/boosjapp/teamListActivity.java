/*
 * Shows a list of dance teams fetched from the server and routes taps to team details, the login
 * screen or the user's own team screen. getList runs httpData.getTeamList on a pool thread, stores
 * the reply in the shared field _listJO and posts message 0. The handler parses that reply into
 * totalfs, builds a new adapter and switches between the list and the empty-data layout.
 * Pull-to-refresh and the level button both restart at page 1 through getList, and the isload flag
 * tells the handler to end the refresh animation. Opening a team or the own-team screen needs a
 * user whose head value is not blank.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.selbemex.Common.Commdata;
import com.selbemex.Common.Stringcommon;
import com.selbemex.adapter.MydanceteamAdapter;
import com.selbemex.bean.Userinfo;
import com.selbemex.bean.Videoinfo;
import com.selbemex.bean.VideosLooked;
import com.selbemex.net.ThreadPoolUtils;
import com.selbemex.net.httpData;
import com.selbemex.sl.ui.swipebacklayout.BaseSwipebackActivity;
import com.selbemex.view.MylistView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class teamListActivity extends BaseSwipebackActivity {

	/**
	 * currentpage is the page last requested; totalpage comes from the server's totalPage string
	 * and stays 0 until a reply with records is parsed.
	 */
	private int currentpage = 1;
	private int totalpage = 0;
	private Context context;
	/**
	 * A holder reused across loads: the handler writes the parsed records and total page into it,
	 * then reads them back.
	 */
	private VideosLooked totalfs;
	private List<Videoinfo> teams;
	private List<Videoinfo> addteams;
	private LinearLayout nulldata;
	private MylistView myTeamlist;
	private MydanceteamAdapter mydanceadapt;
	private RadioButton levelBtn, attentionBtn;
	private ImageButton backBtn;
	private ImageView localBtn;
	private View footer;
	private CustomProgressDialog pd;
	private Userinfo user;
	private String headstr;
	/**
	 * Written by the worker thread and read by the handler on the main thread. The message carries
	 * no payload, so the handler parses whatever reply was stored last.
	 */
	private JSONObject _listJO;
	private Intent intent;
	/**
	 * Load-more gate that is true while no page load is in flight; the scroll listener clears it
	 * and message 1 handling sets it back.
	 */
	private boolean finish = true;
	/**
	 * lat and lon come from the launching intent and are passed on to the own-team screen;
	 * getStringExtra yields null when an extra is missing.
	 */
	private String lon = "";
	private String lat = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_list);
		context = this;
		intent = getIntent();
		lon = intent.getStringExtra("lon");
		lat = intent.getStringExtra("lat");
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			Commdata app = (Commdata) getApplication();
			// Any failure while reading the user is swallowed, so user and headstr keep their
			// previous values.
			user = app.getUser_2();
			if (user != null)
				headstr = user.getHead();
		} catch (Exception e) {
		}
	}

	private void init() {
		nulldata = (LinearLayout) findViewById(R.id.nulldata);
		myTeamlist = (MylistView) findViewById(R.id.myTeamlist);
		levelBtn = (RadioButton) findViewById(R.id.levelBtn);
		attentionBtn = (RadioButton) findViewById(R.id.attentionBtn);
		backBtn = (ImageButton) findViewById(R.id.backBtn);
		localBtn = (ImageView) findViewById(R.id.localBtn);
		backBtn.setOnClickListener(clickBtn);
		localBtn.setOnClickListener(clickBtn);
		attentionBtn.setOnClickListener(clickBtn);
		levelBtn.setOnClickListener(clickBtn);
		pd = CustomProgressDialog.createDialog(context);
		pd.setMessage("正在加载...");
		// The footer is inflated once, and this same instance is later passed to addFooterView and
		// removeFooterView.
		footer = View.inflate(this, R.layout.footmore, null);
		totalfs = new VideosLooked();
		getList();
	}

	public void getList() {
		// The handler dismisses this dialog on both the parse-failure path and the success path of
		// message 0.
		pd.show();
		Runnable rq = new Runnable() {
			@Override
			public void run() {
				_listJO = httpData.getTeamList(headstr);
				// Both branches post what 0. When the reply is null, the handler's getJSONObject
				// call throws and the catch branch only stops the spinners, so the previous list
				// stays.
				if (_listJO != null) {
					Message message = new Message();
					message.what = 0;
					handler.sendMessage(message);
				} else {
					handler.sendEmptyMessage(0);
				}
			}
		};
		ThreadPoolUtils.execute(rq);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				try {
					List<Videoinfo> videos = new ArrayList<Videoinfo>();
					// The expected shape is a body object holding total, totalPage and a records
					// array. Each record needs id, avatar and name, and one missing key aborts the
					// whole parse.
					JSONObject json = _listJO.getJSONObject("body");
					// Records are replaced by the new list; when total is zero they are cleared.
					if (json.getInt("total") > 0) {
						totalfs.setTotalPage("" + json.getString("totalPage"));
						JSONArray jvs = json.getJSONArray("records");
						for (int i = 0; i < jvs.length(); i++) {
							Videoinfo v = new Videoinfo();
							JSONObject jv = jvs.getJSONObject(i);
							v.setVideoid(jv.getString("id"));
							v.setVideoImgurl(jv.getString("avatar"));
							v.setVideoName(jv.getString("name"));
							// Optional fields fall back to defaults: a record without memberCount
							// gets "0", and one without level gets -1.
							v.setSize(jv.optString("memberCount", "0"));
							v.setTitle(jv.optString("leaderName", ""));
							v.setIsok(jv.optString("isRecommend", "0"));
							v.setVideotime(jv.optString("distance", "none"));
							v.setAddresspath(jv.optString("square", "杭州"));
							v.setLevelImg(jv.optInt("level", -1));
							v.setLevelName(jv.optString("levelName", "初级舞队"));
							videos.add(v);
						}
						totalfs.setRecords(videos);
					} else {
						totalfs.setRecords(videos);
					}
				} catch (Exception e) {
					Log.d("LOGCAT", "Exception:" + e.toString());
					// The spinner and refresh indicator are stopped here too, so a bad reply does
					// not leave them running; break skips the list rebuild.
					if (isload) {
						myTeamlist.onRefreshFinished();
						isload = false;
					}
					pd.dismiss();
					break;
				}
				if (isload) {
					myTeamlist.onRefreshFinished();
					isload = false;
				}
				pd.dismiss();
				if (totalfs == null) {
					nulldata.setVisibility(View.VISIBLE);
					myTeamlist.setVisibility(View.GONE);
					try {
						if (myTeamlist.getFooterViewsCount() > 0)
							myTeamlist.removeFooterView(footer);
					} catch (Exception e) {
					}
					return;
				}
				// totalPage is only written when total > 0, so an empty reply keeps the last
				// totalpage.
				if (Stringcommon.isNotblank(totalfs.getTotalPage()))
					totalpage = Integer.parseInt(totalfs.getTotalPage());
				teams = totalfs.getRecords();
				if (teams == null || teams.size() == 0) {
					nulldata.setVisibility(View.VISIBLE);
					myTeamlist.setVisibility(View.GONE);
				} else {
					myTeamlist.setVisibility(View.VISIBLE);
					nulldata.setVisibility(View.GONE);
				}
				// Each message 0 replaces the adapter with a new one over teams, so the list is
				// rebuilt rather than appended to.
				mydanceadapt = new MydanceteamAdapter(context, teams);
				myTeamlist.setAdapter(mydanceadapt);
				// The footer is added and then removed at once because the count is then above
				// zero, so after this step no footer shows.
				myTeamlist.addFooterView(footer);
				try {
					if (myTeamlist.getFooterViewsCount() > 0)
						myTeamlist.removeFooterView(footer);
				} catch (Exception e) {
				}
				Log.d("LOGCAT", "set pull");
				// The listener is reinstalled on every load. A refresh sets isload, so the next
				// message 0 calls onRefreshFinished.
				myTeamlist.setOnRefreshListener(new MylistView.OnRefreshListener() {
					@Override
					public void toRefresh() {
						currentpage = 1;
						isload = true;
						getList();
					}
				});

				myTeamlist.setOnItemClickListener(new ItemClickListener());
				break;
			case 1:
				// The records in totalfs are appended to teams, the list handed to the current
				// adapter, and then the adapter is notified.
				addteams = totalfs.getRecords();
				for (int i = 0; i < addteams.size(); i++) {
					Videoinfo v = addteams.get(i);
					teams.add(v);
				}
				mydanceadapt.notifyDataSetChanged();
				finish = true;
				try {
					if (myTeamlist.getFooterViewsCount() > 0)
						myTeamlist.removeFooterView(footer);
				} catch (Exception e) {
				}
				break;
			}
		}
	};

	/**
	 * Marks a pull-to-refresh in progress. It is set in toRefresh and cleared by the handler after
	 * onRefreshFinished.
	 */
	private Boolean isload = false;
	private View.OnClickListener clickBtn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backBtn:
				finish();
				break;
			case R.id.attentionBtn:
				Toast.makeText(getApplicationContext(), "暂未开放 敬请期待", Toast.LENGTH_SHORT).show();
				break;
			case R.id.levelBtn:
				// The level button reloads from page 1 without setting isload, so there is no
				// refresh animation to end.
				currentpage = 1;
				getList();
				break;
			case R.id.localBtn:
				if (user != null && !Stringcommon.isblank(user.getHead())) {
					Intent intent = new Intent();
					intent.setClass(context, MydanceTeamActivity.class);
					// The "" + concatenation turns a null coordinate into the text "null" rather
					// than a null extra.
					intent.putExtra("lat", "" + lat);
					intent.putExtra("lon", "" + lon);
					startActivity(intent);
					// This list activity closes once the own-team screen starts.
					finish();
				} else
					openLogin();
				break;
			default:
				break;
			}
		}
	};

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			// Back finishes the activity, yet every key, back included, returns false and so is
			// reported as not consumed.
			return false;
		default:
			return false;
		}
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> av, View v, int position, long arg3) {
			switch (av.getId()) {
			case R.id.myTeamlist:
				if (user != null && !Stringcommon.isblank(user.getHead())) {
					// Positions are shifted by one, so tapping position 1 opens teams index 0 and
					// adapter position 0 is never read as a team.
					Videoinfo video = teams.get(position - 1);
					Intent intent = new Intent();
					intent.setClass(context, teamInfo.class);
					intent.putExtra("teamId", video.getVideoid());
					startActivity(intent);
				} else
					openLogin();
				break;
			}
		}
	}

	private void openLogin() {
		Intent intent = new Intent();
		intent.setClass(context, LoginActivity.class);
		startActivity(intent);
	}

	private final class MyOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Example: with first visible item 5, 5 visible items and 10 items in total,
			// lastVisibileItem is 10 and equals the total, so the bottom is reached.
			int lastVisibileItem = firstVisibleItem + visibleItemCount;
			int nextpage = currentpage + 1;
			if (lastVisibileItem == totalItemCount) {
				// With currentpage 1 and totalpage 3, nextpage 2 passes, so currentpage becomes 2,
				// finish blocks further loads and the footer shows. A single page of results never
				// loads more.
				if (nextpage <= totalpage && finish && totalpage > 1) {
					finish = false;
					currentpage = currentpage + 1;
					myTeamlist.addFooterView(footer);
					// The request sends only headstr. A reply is posted as message 0, which
					// rebuilds the list, and a null reply posts nothing.
					new Thread() {
						@Override
						public void run() {
							_listJO = httpData.getTeamList(headstr);
							Log.d("LOGCAT", "got list");
							if (_listJO != null) {
								Message message = new Message();
								message.what = 0;
								handler.sendMessage(message);
							}
						}
					}.start();
				}
			}
		}
	}
}
