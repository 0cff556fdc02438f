/*
 * Shows one user's profile page, chosen by the "_pid" extra, with tabs that switch a single
 * ListView between that user's videos and two user lists from UserService, plus a profile panel.
 * The UserService, httpData and imageLoader calls all run off the UI thread, on a new Thread or on
 * ThreadPoolUtils, and report back through one of two Handlers. handler rebuilds or extends the
 * list and fills the profile panel, while mHandle applies downloaded bitmaps, follow state and
 * report results. The fields cuindex, currentpage, totalpage and finish are shared by the click
 * listener, the scroll listener and handler, and tie each fetch to its tab and page. The login
 * comes from the Commdata application object and is re-read when a "getuser" broadcast arrives.
 */
package com.selbemex.boosjapp;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.Common.Commdata;
import com.selbemex.Common.Stringcommon;
import com.selbemex.Service.UserService;
import com.selbemex.adapter.FensiadapterAdapter;
import com.selbemex.adapter.ListItemClickHelp;
import com.selbemex.adapter.VideosAdapter;
import com.selbemex.bean.Userinfo;
import com.selbemex.bean.Videoinfo;
import com.selbemex.bean.VideosLooked;
import com.selbemex.math.idWall;
import com.selbemex.net.ThreadPoolUtils;
import com.selbemex.net.httpData;
import com.selbemex.net.imageLoader;
import com.selbemex.sl.ui.swipebacklayout.BaseSwipebackActivity;
import com.selbemex.vUtils.videoInfoU;
import com.selbemex.values.dimens;
import com.selbemex.view.ClipCircleImageView;

import java.util.List;

import org.json.JSONObject;

/*
 * 个人页信息类
 */
public class personalPage extends BaseSwipebackActivity {
	private ListView myvideolist;
	private BaseAdapter videoadapter;

	private LinearLayout videoBtn, fansBtn, dataline, ziliaoline, ziliaoinfo, publicBtn, nulldata,teamInfo_l;
	private ImageButton backBtn;
	private CustomProgressDialog loadingDialog;
	/**
	 * onStart runs each time the activity comes back to the foreground, so this flag keeps
	 * getuserBroadcast from being registered more than once.
	 */
	private boolean registered = false;
	private ImageView levelStar, me_boy, me_girl;
	private RelativeLayout btnPlan, pageHead;
	private Button pbBtn, reportBtn, cancelBtn, reportType1, reportType2, reportType3, reportType4, qxgzBtn;
	private TextView gzBtn, nameText, zltext, gztext, fstext, sptext, gxqmText, csText, srText, wlText,teamName_t,
			name_user;
	private ImageView moreBtn;
	private LinearLayout cancelPlan, reportPlan;

	private Context context;
	private Intent intent;
	private ClipCircleImageView userImg;
	private View footer;
	private Bitmap imgbmp,userImgbmp;
	private Handler mHandle;
	private int lastFirstVisibleItem;
	/**
	 * These are pixel sizes computed in init from dimens. headHeight, screenWidth and the userImg
	 * sizes are also the target sizes passed to imageLoader.
	 */
	private double headHeight,screenWidth,userImgHeight,userImgWidth;
	/*
	 * 是否完成加载下一页数据
	 */
	private boolean finish = true;
	/**
	 * This is the logged-in account from Commdata; a null user or a blank name counts as logged
	 * out. Its head value goes with every request, or an empty string when user is null.
	 */
	private Userinfo user;
	/**
	 * Both are written on worker threads and read by handler on the UI thread. videosLooked holds
	 * a first page and addvideosLooked holds each further page.
	 */
	private VideosLooked videosLooked;
	private VideosLooked addvideosLooked;
	private String uid;
	/**
	 * Set from the server in getFollowState and updated by mHandle cases 12 and 13. It decides
	 * whether qxgzBtn subscribes or unsubscribes.
	 */
	private Boolean followed = false;
	/**
	 * cuindex is the active tab: 1 videos, 2 the publicBtn list, 3 the fansBtn list, 4 the profile
	 * panel. currentpage is 1-based, and totalpage stays 0 until a response carries a total count.
	 */
	private int cuindex = 1, currentpage = 1, pagesize = 6, totalpage = 0;

	/**
	 * videos is the list given to the adapter. Later pages are appended to this same object, so
	 * the adapter sees them after notifyDataSetChanged.
	 */
	private List<Videoinfo> videos, addvideos;

	private long timeStamp;
	private JSONObject infoJS;
	private Itemclick itemclik = new Itemclick();

	/**
	 * One listener serves every clickable view wired in init. Tabs 1 to 3 reset to page 1 and
	 * refetch only when a different tab is tapped, so tapping the active tab does nothing.
	 */
	private View.OnClickListener clickBtn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backBtn:
				closeVideoPage();
				break;
			case R.id.cancelBtn:
				btnPlan.setVisibility(View.GONE);
				break;
			case R.id.moreBtn:
				btnPlan.setVisibility(View.VISIBLE);
				reportPlan.setVisibility(View.GONE);
				cancelPlan.setVisibility(View.VISIBLE);
				break;
			case R.id.videoBtn:
				if (cuindex != 1) {
					sptext.setTextColor(getResources().getColor(R.color.orange));
					gztext.setTextColor(getResources().getColor(R.color.gray));
					fstext.setTextColor(getResources().getColor(R.color.gray));
					zltext.setTextColor(getResources().getColor(R.color.gray));
					dataline.setVisibility(View.VISIBLE);
					ziliaoinfo.setVisibility(View.GONE);
					cuindex = 1;
					currentpage = 1;
					rquestsubmit();
				}
				break;
			case R.id.gzBtn:
				// gzBtn only subscribes and ignores taps once followed is true; unsubscribing goes
				// through qxgzBtn in btnPlan.
				if(!followed){
				if (user == null || Stringcommon.isblank(user.getName())) {
					openLogin(true);
				}else{
					getFollowInfo(12);
				}
				}
				break;
			case R.id.publicBtn:
				if (cuindex != 2) {
					sptext.setTextColor(getResources().getColor(R.color.gray));
					gztext.setTextColor(getResources().getColor(R.color.orange));
					fstext.setTextColor(getResources().getColor(R.color.gray));
					zltext.setTextColor(getResources().getColor(R.color.gray));
					dataline.setVisibility(View.VISIBLE);
					ziliaoinfo.setVisibility(View.GONE);
					cuindex = 2;
					currentpage = 1;
					rquestsubmit();
				}
				break;
			case R.id.fansBtn:
				if (cuindex != 3) {
					sptext.setTextColor(getResources().getColor(R.color.gray));
					gztext.setTextColor(getResources().getColor(R.color.gray));
					fstext.setTextColor(getResources().getColor(R.color.orange));
					zltext.setTextColor(getResources().getColor(R.color.gray));
					dataline.setVisibility(View.VISIBLE);
					ziliaoinfo.setVisibility(View.GONE);
					cuindex = 3;
					currentpage = 1;
					rquestsubmit();
				}
				break;
			// The profile tab shows data already loaded by getUserInfo, so it makes no request and
			// runs even when it is already active. It forces pageHead visible because scrolling
			// may have hidden it.
			case R.id.ziliaoline:
					sptext.setTextColor(getResources().getColor(R.color.gray));
					gztext.setTextColor(getResources().getColor(R.color.gray));
					fstext.setTextColor(getResources().getColor(R.color.gray));
					zltext.setTextColor(getResources().getColor(R.color.orange));
					dataline.setVisibility(View.GONE);
					ziliaoinfo.setVisibility(View.VISIBLE);
					cuindex = 4;
					currentpage = 1;
					pageHead.setVisibility(View.VISIBLE);
				break;
			// Each report button passes its own number, 1 to 4, as the report type sent by
			// sumReport.
			case R.id.reportType1:
				sumReport(1);
				break;
			case R.id.reportType2:
				sumReport(2);
				break;
			case R.id.reportType3:
				sumReport(3);
				break;
			case R.id.reportType4:
				sumReport(4);
				break;
			case R.id.qxgzBtn:
				if (user == null || Stringcommon.isblank(user.getName())) {
					openLogin(true);
				} else {
					if (!followed) {
						getFollowInfo(12);
					} else {
						getFollowInfo(13);
					}
				}
				break;
			case R.id.pbBtn:
				// Hands uid to idWall, shows a toast and closes the menu; nothing here reloads the
				// list.
				idWall.addId(uid);
				Toast.makeText(context, "24小时内您不会再看到他的动态消息！", Toast.LENGTH_SHORT).show();
				btnPlan.setVisibility(View.GONE);
				break;
			case R.id.reportBtn:
				reportPlan.setVisibility(View.VISIBLE);
				cancelPlan.setVisibility(View.GONE);
				break;
			}
		}
	};
		/**
		 * mHandle is created before init, because init starts the fetches whose callbacks post to
		 * it.
		 */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.personal_l);
			context = this;
			Commdata app = (Commdata) getApplication();
			user = app.getUser_2();
			// Created on the UI thread, so its messages run there. Cases 1 and 2 apply downloaded
			// bitmaps, 12 and 13 handle subscribe and unsubscribe results, 17 the initial follow
			// state and 20 a successful report.
			mHandle = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						pageHead.setBackground(new BitmapDrawable(imgbmp));
						break;
					case 2:
						userImg.setImageBitmap(userImgbmp);
						break;
					case 12:
						// actMsg is the string returned by httpData.getAttentionInfo. Only an
						// exact match with the success text counts; any other text leaves followed
						// unchanged and shows a toast.
						if(msg.getData().getString("actMsg").equals("操作成功")){
							followed = true;
							gzBtn.setText("已订阅");
							qxgzBtn.setText("取消订阅");
						}else{
							Toast.makeText(getApplicationContext(), "订阅失败", Toast.LENGTH_SHORT).show();
						}
						break;
					case 13:
						if(msg.getData().getString("actMsg").equals("操作成功")){
							followed = false;
							gzBtn.setText("+订阅");
							qxgzBtn.setText("订阅");
						}else{
							Toast.makeText(getApplicationContext(), "取消订阅失败", Toast.LENGTH_SHORT).show();
						}
						break;
					case 17:
						// followed was already set on the worker thread, so only the followed case
						// changes the labels; when it is false the current text stays.
						if(followed){
							gzBtn.setText("已订阅");
							qxgzBtn.setText("取消订阅");
						}
						break;
					case 20:
						Toast.makeText(getApplicationContext(), "已提交举报", Toast.LENGTH_SHORT).show();
						break;
					}
				}

			};

			init();
		}

		@Override
		protected void onResume() {
			super.onResume();

		}

		/**
		 * Binds views, sets sizes and listeners, then starts three independent fetches (profile,
		 * list, follow state) whose results can arrive in any order.
		 */
		private void init() {
			intent = getIntent();
			uid = intent.getStringExtra("_pid");
			loadingDialog = CustomProgressDialog.createDialog(context);
			loadingDialog.setMessage("正在加载...");
			pageHead = (RelativeLayout) findViewById(R.id.pageHead);
			cancelPlan = (LinearLayout) findViewById(R.id.cancelPlan);
			//个人资料
			ziliaoline=(LinearLayout) findViewById(R.id.ziliaoline);
			ziliaoinfo=(LinearLayout) findViewById(R.id.ziliaoinfo);
			nulldata = (LinearLayout) findViewById(R.id.nulldata);
			dataline = (LinearLayout) findViewById(R.id.dataline);
			myvideolist = (ListView) findViewById(R.id.datas);
			reportPlan = (LinearLayout) findViewById(R.id.reportPlan);
			fansBtn = (LinearLayout) findViewById(R.id.fansBtn);
			publicBtn = (LinearLayout) findViewById(R.id.publicBtn);
			videoBtn = (LinearLayout) findViewById(R.id.videoBtn);
			//队伍信息
			teamInfo_l=(LinearLayout) findViewById(R.id.teamInfo_l);

			btnPlan = (RelativeLayout) findViewById(R.id.btnPlan);

			name_user = (TextView) findViewById(R.id.name_user);
			nameText = (TextView) findViewById(R.id.nameText);
			sptext = (TextView) findViewById(R.id.sptext);
			zltext = (TextView) findViewById(R.id.zltext);
			gztext = (TextView) findViewById(R.id.gztext);
			fstext = (TextView) findViewById(R.id.fstext);
			gxqmText = (TextView) findViewById(R.id.gxqmText);
			csText = (TextView) findViewById(R.id.csText);
			srText = (TextView) findViewById(R.id.srText);
			wlText = (TextView) findViewById(R.id.wlText);
			teamName_t = (TextView) findViewById(R.id.teamName_t);

			userImg = (ClipCircleImageView) findViewById(R.id.userImg);
			backBtn = (ImageButton) findViewById(R.id.backBtn);
			moreBtn = (ImageView) findViewById(R.id.moreBtn);
			me_boy = (ImageView) findViewById(R.id.me_boy);
			me_girl = (ImageView) findViewById(R.id.me_girl);
			levelStar = (ImageView) findViewById(R.id.levelStar);

			reportBtn = (Button) findViewById(R.id.reportBtn);
			cancelBtn = (Button) findViewById(R.id.cancelBtn);
			pbBtn = (Button) findViewById(R.id.pbBtn);
			reportType4 = (Button) findViewById(R.id.reportType4);
			reportType3 = (Button) findViewById(R.id.reportType3);
			reportType2 = (Button) findViewById(R.id.reportType2);
			reportType1 = (Button) findViewById(R.id.reportType1);
			qxgzBtn = (Button) findViewById(R.id.qxgzBtn);
			gzBtn = (TextView) findViewById(R.id.gzBtn);
			
			btnPlan.setVisibility(View.GONE);
			reportPlan.setVisibility(View.GONE);
			teamInfo_l.setVisibility(View.GONE);
			
			backBtn.setOnClickListener(clickBtn);
			moreBtn.setOnClickListener(clickBtn);
			reportBtn.setOnClickListener(clickBtn);
			cancelBtn.setOnClickListener(clickBtn);
			reportType4.setOnClickListener(clickBtn);
			reportType3.setOnClickListener(clickBtn);
			ziliaoline.setOnClickListener(clickBtn);
			reportType2.setOnClickListener(clickBtn);
			reportType1.setOnClickListener(clickBtn);
			qxgzBtn.setOnClickListener(clickBtn);
			gzBtn.setOnClickListener(clickBtn);
			videoBtn.setOnClickListener(clickBtn);
			fansBtn.setOnClickListener(clickBtn);
			publicBtn.setOnClickListener(clickBtn);
			pbBtn.setOnClickListener(clickBtn);
			btnPlan.setOnClickListener(clickBtn);
			
			// Sizes scale with dimens.appScale: with appScale 2 the header is 700 px tall and the
			// avatar 300 by 300 px, truncated by intValue.
			screenWidth=dimens.curWidth;
			headHeight = 350*dimens.appScale;
			Double _dh = new Double(headHeight);
			pageHead.getLayoutParams().height = _dh.intValue();
			userImgHeight = 150*dimens.appScale;
			userImgWidth = 150*dimens.appScale;
			userImg.getLayoutParams().height = new Double(userImgHeight).intValue();
			userImg.getLayoutParams().width = new Double(userImgWidth).intValue();
			// On one's own page the subscribe button and the menu are hidden. The catch absorbs a
			// null uid or user id and leaves both visible.
			try {
				if (user != null && !Stringcommon.isblank(user.getName()) && uid.equals(user.getId())) {
					gzBtn.setVisibility(View.GONE);
					moreBtn.setVisibility(View.GONE);
				}
			} catch (Exception e) {}
			// footer is the loading row shown under the list while a further page is fetched.
			footer = View.inflate(this, R.layout.footmore, null);
			getUserInfo(uid);
			rquestsubmit();
			getFollowState();
		}

		/**
		 * Reloads page currentpage of tab cuindex and replaces the list; callers set currentpage
		 * to 1 first. Dismissing before show leaves a single dialog when a reload starts while
		 * another is pending.
		 */
		public void rquestsubmit() {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			loadingDialog.show();
			String head = "";
			try {
				head = user.getHead();
			} catch (Exception e) {}
			final String _head = head;
			new Thread() {
				public void run() {
					// cuindex and currentpage are read when the thread runs, not when rquestsubmit
					// was called.
					if (cuindex == 1) {
						videosLooked = UserService.videosByUserid(currentpage + "", pagesize + "", _head, uid);
					} else if (cuindex == 2) {
						videosLooked = UserService.getguanzhuByuserid(currentpage + "", pagesize + "", _head, uid);
					} else if (cuindex == 3) {
						videosLooked = UserService.getfensiByuserid(currentpage + "", pagesize + "", _head, uid);
					}
					Message message = new Message();
					message.what = 0;
					message.obj = videosLooked;
					handler.sendMessage(message);

				}
			}.start();

		}

		/**
		 * Created during construction on the UI thread. Case 0 replaces the list with a fresh
		 * first page, case 1 appends a further page and case 19 fills the profile panel from
		 * infoJS.
		 */
		@SuppressLint("HandlerLeak")
		private Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					loadingDialog.dismiss();
					// With a null result the empty view is shown and the previous adapter stays in
					// place.
					if (videosLooked == null) {
						nulldata.setVisibility(View.VISIBLE);
						break;
					}
					// With pagesize 6, a total of 13 gives 13/6 = 2 with remainder 1, so totalpage
					// is 3; a total of 12 gives exactly 2. With no total, totalpage keeps its old
					// value.
					if (Stringcommon.isNotblank(videosLooked.getTotalCount())) {
						int allcount = Integer.parseInt(videosLooked.getTotalCount());
						totalpage = allcount % pagesize > 0 ? allcount / pagesize + 1 : allcount / pagesize;
					}
					videos = videosLooked.getRecords();
					if (videos == null || videos.size() == 0) {
						nulldata.setVisibility(View.VISIBLE);
					} else {
						nulldata.setVisibility(View.GONE);
					}

					// Tab 1 uses VideosAdapter. Tabs 2 and 3 share FensiadapterAdapter, which
					// reports taps on row buttons to itemclik.
					if (cuindex == 1) {
						videoadapter = new VideosAdapter(context, videos, user, "shoucang");
					} else if (cuindex == 2 || cuindex == 3) {
						videoadapter = new FensiadapterAdapter(context, videos, itemclik);
					}
					// Adding the footer before setAdapter makes ListView wrap the adapter, so a
					// footer can be added again while paging; older Android versions allow this
					// only in that order. The footer is then removed at once.
					myvideolist.addFooterView(footer);
					myvideolist.setAdapter(videoadapter);
					myvideolist.removeFooterView(footer);
					myvideolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// Rows are cast to Videoinfo on every tab, and the row's video id goes
							// to playerActivity as "vid_key".
							Videoinfo videoinfo = (Videoinfo) myvideolist.getItemAtPosition(position);
							// 跳转请求
							Intent intent = new Intent(getApplication(), playerActivity.class);
							intent.putExtra("vid_key", videoinfo.getVideoid());
							startActivity(intent);
						}
					});
					// Each reload installs a new scroll listener, which also restarts the
					// one-second header throttle.
					myvideolist.setOnScrollListener(new MyOnScrollListener());
					videoadapter.notifyDataSetChanged();
					break;
				case 1:
					// Appends in place to the list the adapter holds. A null page adds nothing but
					// still sets finish back to true, so the next page can load.
					addvideos = addvideosLooked == null ? null : addvideosLooked.getRecords();
					for (int i = 0; addvideos != null && i < addvideos.size(); i++) {
						Videoinfo v = addvideos.get(i);
						videos.add(v);
					}
					videoadapter.notifyDataSetChanged();
					finish = true;
					// The footer is removed only when one is attached.
					if (myvideolist.getFooterViewsCount() > 0 && myvideolist.getAdapter() != null) {
						myvideolist.removeFooterView(footer);
					}
					break;
				case 19:
					setInfo();
					break;
				}

			}
		};
		private double speed = 0;
		/* 列表滚动监听，滚到底部时加载下一页 */
		private final class MyOnScrollListener implements AbsListView.OnScrollListener {

			/**
			 * Starts the throttle window at the current whole second and clears the first-visible
			 * tracker.
			 */
			public MyOnScrollListener() {
				super();
				timeStamp = System.currentTimeMillis() / 1000;
				lastFirstVisibleItem = 0;
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@SuppressLint("NewApi")
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// totalCount is one past the last visible position; it equals totalItemCount once
				// the last row is on screen.
				int totalCount = firstVisibleItem + visibleItemCount;
				long lastTime = System.currentTimeMillis() / 1000;
				// Header visibility is rechecked at most once per second, measured in whole
				// seconds.
				if (lastTime - timeStamp >= 1) {
					timeStamp = lastTime;
				
					// A first visible row of 8 or more hides the header, rows 5 to 7 leave it as
					// it is, and rows 0 to 4 show it.
					if (firstVisibleItem > 6 && firstVisibleItem != 7) {
						pageHead.setVisibility(View.GONE);
					} else if (firstVisibleItem == 6 || firstVisibleItem == 5
							|| firstVisibleItem == 7) {

					} else {
						// run() is called directly, so its GONE runs on this thread and is
						// followed at once by the VISIBLE below, leaving the header shown.
						new Thread() {
							public void run() {
								pageHead.setVisibility(View.GONE);
							}
						}.run();
						pageHead.setVisibility(View.VISIBLE);
					}

				}
				// The next page loads only when the last row is visible, a page remains and no
				// load is pending. With currentpage 1 and totalpage 3, page 2 is requested; finish
				// stays false until handler appends it, so scroll events in between do nothing.
				int nextPage=currentpage+1;
				if (totalCount == totalItemCount && nextPage<=totalpage && finish && totalpage>1) 
				{
					finish = false;
					currentpage = currentpage + 1;
					// This loading row stays under the list until handler case 1 removes it.
					myvideolist.addFooterView(footer);
						String head = "";
						try {
							head = user.getHead();
						} catch (Exception e) {}
						final String _head = head;
						new Thread() {
							public void run() {
								if (cuindex == 1) {
									addvideosLooked = UserService.videosByUserid(currentpage + "",
											pagesize + "", _head, uid);
								} else if (cuindex == 2) {
									addvideosLooked = UserService.getguanzhuByuserid(currentpage + "",
											pagesize + "", _head, uid);
								} else if (cuindex == 3) {
									addvideosLooked = UserService.getfensiByuserid(currentpage + "",
											pagesize + "", _head, uid);
								}
								Message msg = new Message();
								msg.what = 1;
								msg.obj = addvideosLooked;
								handler.sendMessage(msg);
							}
						}.start();
					}
				}
		}
		/** 显示用户信息 */
		private void setInfo() {
			// Runs on the UI thread from handler case 19 and reads the "body" object of infoJS. A
			// missing body ends in the outer catch and leaves the panel unchanged; the image URLs
			// go to loaders that work off the UI thread.
			try {
				JSONObject mJs = infoJS.getJSONObject("body");
				name_user.setText(mJs.optString("name"));
				nameText.setText(mJs.optString("name"));
				setUserImage(mJs.optString("imageUrl"));
				wlText.setText(mJs.optString("selbemexAge"));
				// optString returns the given fallback when the key is absent, so city gets a
				// fixed default text and birth and intro become empty.
				csText.setText(mJs.optString("city", "杭州"));
				srText.setText(mJs.optString("birth", ""));
				gxqmText.setText(mJs.optString("intro", ""));
				// The team block has its own catch. Without a "team" object getJSONObject throws,
				// teamInfo_l stays hidden and the rest of the panel still fills.
				try {
					JSONObject teamJO = mJs.getJSONObject("team");
					teamName_t.setText(teamJO.optString("name", ""));
					int _level = teamJO.optInt("level", 1);
					// level is 1-based into videoInfoU.imgName: level 3 picks imgName[2], and a
					// missing level counts as 1, which picks imgName[0].
					levelStar.setImageResource(videoInfoU.imgName[_level-1]);
					teamInfo_l.setVisibility(View.VISIBLE);
				} catch (Exception e) {}
				// Any sex value other than the male text, including a missing one, shows the girl
				// icon.
				if (mJs.optString("sex", "女").equals("男")) {
					me_girl.setVisibility(View.GONE);
					me_boy.setVisibility(View.VISIBLE);
				} else {
					me_boy.setVisibility(View.GONE);
					me_girl.setVisibility(View.VISIBLE);
				}
				setBackground(mJs.optString("cover", ""));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Re-reads user from Commdata if it is still null, then fetches the profile JSON for the
		 * uid field into infoJS. handler gets message 19 only for a non-null result, so a failed
		 * fetch leaves the panel empty.
		 */
		private void getUserInfo(String _id) {
			if (user == null) {
				Log.d("LOGCAT", "user null");
				Commdata app = (Commdata) getApplication();
				user = app.getUser_2();
			}
			String head = "";
			try {
				head = user.getHead();
			} catch (Exception e) {}
			final String _head = head;
			Log.d("LOGCAT", "pass:" + _head);
			new Thread() {
				public void run() {
					infoJS = httpData.getUserInfo(_head, uid);
					if (infoJS != null) {
						Message msg = new Message();
						msg.obj = infoJS;
						msg.what = 19;
						handler.sendMessage(msg);
					}
				}
			}.start();
		}

		/** 举报 */
		private void sumReport(int index) {
			// Sends the report on the pool and closes btnPlan at once without waiting. mHandle
			// gets message 20 only when the response code is "1000"; other outcomes show nothing.
			try {
				final int _index = index;
				String head = "";
				try {
					head = user.getHead();
				} catch (Exception e) {}
				final String _head = head;
				Runnable httpRun = new Runnable() {
					@Override
					public void run() {
						JSONObject _JS = httpData.getReport(_head, uid, _index);
						if (mHandle != null && _JS != null) {
							try {
								if (_JS.getString("code").equals("1000")) {
									Message msg = new Message();
									msg.what = 20;
									mHandle.sendMessage(msg);
								}
							} catch (Exception e) {}
						}
					}
				};
				ThreadPoolUtils.execute(httpRun);

			} catch (Exception e) {}
			btnPlan.setVisibility(View.GONE);
		}
		/** 设置用户头像 */
		private void setUserImage(String _url) {
			// Downloads the avatar sized to userImgWidth by userImgHeight. Message 2 is posted
			// only for a non-null bitmap, and mHandle then reads it from userImgbmp.
			final String imgUrl = _url;
			try {
				Runnable bmpR = new Runnable() {
					@Override
					public void run() {
						userImgbmp=imageLoader.returnBitMap(imgUrl, new Double(userImgWidth).intValue(), new Double(userImgHeight).intValue());
						if (userImgbmp != null) {
							Message msg = new Message();
							msg.what = 2;
							mHandle.sendMessage(msg);
						}
					}
				};
				ThreadPoolUtils.execute(bmpR);
			} catch (Exception e) {}
		}

		private void setBackground(String _url) {
			final String imgUrl = _url;
			try {
				Runnable bmpR = new Runnable() {
					@Override
					public void run() {
						// The cover is sized to the screen width by the header height, and message
						// 1 makes mHandle set it as the pageHead background.
						imgbmp=imageLoader.returnBitMap(imgUrl, new Double(screenWidth).intValue(), new Double(headHeight).intValue());
						if (imgbmp != null) {
							Message msg = new Message();
							msg.what = 1;
							mHandle.sendMessage(msg);
						}
					}
				};
				ThreadPoolUtils.execute(bmpR);
			} catch (Exception e) {}
		}

		/** 获取关注状态 */
		private void getFollowState() {
			try {
				String head = "";
				try {
					head = user.getHead();
				} catch (Exception e) {}
				final String _head = head;
				Runnable httpRun = new Runnable() {
					@Override
					public void run() {
						try {
							// Reads body.attention from the response, where 1 means followed. Any
							// error, such as a missing field or a null response, is swallowed,
							// which leaves followed false and sends no message.
							int _state=httpData.getIsAttentionInfo(_head, uid).getJSONObject("body").getInt("attention");
							followed=_state==1;
							if(mHandle!=null){
								Message msg = new Message();
								msg.what = 17;
								mHandle.sendMessage(msg);
							}
						} catch (Exception e) {}
					}
				};
				ThreadPoolUtils.execute(httpRun);
			} catch (Exception e) {}
		}
		/**
		 * 设置关注状态
		 * 
		 */
		private void getFollowInfo(int _code) {
			// Code 12 subscribes and 13 unsubscribes, passing 0 and 1 to getAttentionInfo. The
			// same code becomes the message's what, so mHandle case 12 or 13 handles the returned
			// text; the menu closes before the result arrives.
			try {
				final int _index = _code;
				String head = "";
				try {
					head = user.getHead();
				} catch (Exception e) {}
				final String _head = head;
				Runnable httpRun = new Runnable() {
					@Override
					public void run() {
						// This is the text sent when the code is neither 12 nor 13.
						String _msg = "操作失败";
						switch (_index) {
						case 12:
							_msg = httpData.getAttentionInfo(_head, uid, 0);
							break;
						case 13:
							_msg = httpData.getAttentionInfo(_head, uid, 1);
							break;
						}
						if (mHandle != null) {
							Message msg = new Message();
							msg.what = _index;
							Bundle bundle=new Bundle();
						   bundle.putString("actMsg", _msg);
						   msg.setData(bundle);   
							mHandle.sendMessage(msg);
						}

					}
				};
				ThreadPoolUtils.execute(httpRun);
			} catch (Exception e) {}
			btnPlan.setVisibility(View.GONE);
		}

		/** 需要登录 */
		private void openLogin(Boolean showToast) {
			// The toast is optional; the login screen always opens.
			if (showToast) {
				Toast.makeText(context, "此功能需要登录，您还未登录！", Toast.LENGTH_SHORT).show();
			}
			Intent intent = new Intent();
			intent.setClass(context, LoginActivity.class);
			startActivity(intent);
		}

		/** 关闭视频页 */
		private void closeVideoPage() {
			Log.d("LOGCAT", "closePage");
			finish();
		}

		/** 列表项点击事件 */
		public class Itemclick implements ListItemClickHelp
				{
			@Override
			public void onClick(View item, View widget, int position, int which) {
				// which is the id of the tapped view inside a row, and position is used directly
				// as an index into videos.
				switch (which) {
				case R.id.linedaren:
					// 跳转请求
					Intent intent = new Intent(getApplication(), personalPage.class);
					intent.putExtra("_pid", videos.get(position).getId());
					startActivity(intent);
					break;
				case R.id.guanzhul:
					if (user == null || Stringcommon.isblank(user.getName())) {
						openLogin(true);
					} else {
						int code = -1;
						// Toggles the row's upstate before the request: "0" becomes "1" and sends
						// code 0, and "1" becomes "0" and sends code 1. These match
						// getFollowInfo's 0 to subscribe and 1 to unsubscribe; "-1" exits the
						// switch with no change and no request.
						String at = videos.get(position).getUpstate();
						if (at.equals("0")) {
							videos.get(position).setUpstate("1");
							code = 0;
						} else if (at.equals("1")) {
							videos.get(position).setUpstate("0");
							code = 1;
						} else if (at.equals("-1")) {
							break;
						}
						videoadapter.notifyDataSetChanged();
						guanzhu(videos.get(position).getId(), code);
					}
					break;
				}
			}
				}

		/** 关注 */
		private void guanzhu(String userid, int _code) {
			// Checks login again, then sends the change for userid rather than uid on the pool.
			// The response is not read, so the row keeps its toggled state.
			if (user == null || Stringcommon.isblank(user.getName())) {
				openLogin(true);
			} else {
				try {
					final int _code1 = _code;
					final String _head = user.getHead();
					final String userid1 = userid;
					// 开新线程执行IO动作
					Runnable httpRun = new Runnable() {
						@Override
						public void run() {
							httpData.getAttentionInfo(_head, userid1, _code1);
						}
					};
					ThreadPoolUtils.execute(httpRun);
				} catch (Exception e) {}
			}
		}

		/**
		 * On a "getuser" broadcast the account is re-read from Commdata and the current tab
		 * reloads from page 1, so its requests carry the new head value.
		 */
		private BroadcastReceiver getuserBroadcast = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				Commdata data = (Commdata) getApplication();
				user = data.getUser_2();
				currentpage = 1;
				rquestsubmit();
			}

		};

		@Override
		protected void onStart() {
			super.onStart();
			// 动态注册监听器
			IntentFilter filter = new IntentFilter();
			filter.addAction("getuser");
			if (!registered) {
				registerReceiver(getuserBroadcast, filter);
				registered = true;
			}
		}

		@Override
		protected void onDestroy() {
			// The try also catches the IllegalArgumentException that unregisterReceiver throws for
			// a receiver that is not registered.
			try {
				super.onDestroy();
				unregisterReceiver(getuserBroadcast);
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		
	}
