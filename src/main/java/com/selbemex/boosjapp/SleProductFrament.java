/*
 * Shows two grids filled from one server request: latest videos and programs. requestdata fetches
 * the page on ThreadPoolUtils and posts to mhandler either the response text (what 1) or a bare
 * what 2, and both cases end the pull-to-refresh animation. For what 1 the handler then parses the
 * JSON body and rebuilds each grid's list and adapter. The request runs once from init and again
 * on each pull, and item clicks read videos and vimgs to open the player or a more-videos screen.
 */
package com.selbemex.boosjapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ScrollView;

import com.selbemex.Common.Commdata;
import com.selbemex.Common.HttpUtil;
import com.selbemex.Common.Stringcommon;
import com.selbemex.adapter.SingleImagehAdapter;
import com.selbemex.adapter.SingleVideohAdapter;
import com.selbemex.bean.Userinfo;
import com.selbemex.bean.Videoinfo;
import com.selbemex.config.deviceInfo;
import com.selbemex.net.ThreadPoolUtils;
import com.selbemex.net.httpData;
import com.selbemex.scroll_grid.PullToRefreshBase;
import com.selbemex.scroll_grid.PullToRefreshScrollView;
import com.selbemex.sl.ui.swipebacklayout.BaseSwipebackActivity;
import com.selbemex.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SleProductFrament extends BaseSwipebackActivity {
	private Context context;

	private MyGridView djlist_video;
	private MyGridView djlist_img;

	private ImageButton back;
	private Handler mhandler;

	private PullToRefreshScrollView scrollView;
	private SingleVideohAdapter singleVideohAdapter;

	private SingleImagehAdapter singleImagehAdapter;
	private Userinfo user;
	private String headstr;
	/**
	 * Backs the program grid; it is replaced, not appended to, on each successful parse, so click
	 * positions match the adapter.
	 */
	private List<Videoinfo> vimgs = new ArrayList<Videoinfo>();
	private List<Videoinfo> videos = new ArrayList<Videoinfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.singleproduct);
		context = this;
		Commdata app = (Commdata) getApplication();
		user=app.getUser_2();
		if(null!=user){
			headstr=user.getHead();
		}
		// Created before init so the first request, started in init, has a handler to post to.
		mhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					try {
						if (scrollView != null) {
							// Ending the refresh first means the animation stops even if the
							// parsing below throws.
							scrollView.onRefreshComplete();
						}

					
						// Filled separately and swapped in only after a section's loop finishes,
						// so a failure part way through leaves that grid's previous list and
						// adapter in place.
						List<Videoinfo> newVideos = new ArrayList<Videoinfo>();
						List<Videoinfo> newVimgs = new ArrayList<Videoinfo>();
						String title = "";
						// Parses the response text carried by this message in msg.obj.
						JSONObject json = new JSONObject((String) msg.obj)
								.getJSONObject("body");
						// optString returns an array's JSON text, so an empty array still passes
						// and clears the grid, while a missing key leaves the old grid untouched.
						if (Stringcommon.isNotblank(json.optString(
								"latestVideos", ""))) {
							JSONArray jvideos = json
									.optJSONArray("latestVideos");
							for (int h = 0; h < jvideos.length(); h++) {
								Videoinfo video = new Videoinfo();
								JSONObject jvideo = jvideos.getJSONObject(h);
								title = jvideo.optString("title", "");
								video.setTitle(title);
								String vid = jvideo.optString("id", "");
								video.setVideoid(vid);
								newVideos.add(video);
							}
							videos = newVideos;
							singleVideohAdapter = new SingleVideohAdapter(
									context, videos);
							djlist_video.setAdapter(singleVideohAdapter);
						}
						if (Stringcommon.isNotblank(json.optString("programs",
								""))) {
							JSONArray jvideos = json.optJSONArray("programs");
							for (int j = 0; j < jvideos.length(); j++) {
								Videoinfo video = new Videoinfo();
								JSONObject jvideo = jvideos.getJSONObject(j);
								// getJSONObject throws when a program lacks detail, which ends
								// parsing at the catch below; the video grid built above keeps its
								// new data.
								JSONObject jsobj = jvideo.getJSONObject("detail");
								String id = jsobj.optString("id");
								video.setVideoid(id);
								String path = jvideo.optString("thumb", "");
								video.setAddresspath(path);
								title = jvideo.optString("subtitle", "");
								video.setTitle(title);
								newVimgs.add(video);
							}
							vimgs = newVimgs;
							singleImagehAdapter = new SingleImagehAdapter(
									context, vimgs);
							djlist_img.setAdapter(singleImagehAdapter);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 2:
					if (scrollView != null) {
						scrollView.onRefreshComplete();
					}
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
			case R.id.back:
				finish();
				break;
			default:
				break;
			}
		}
	};

	private void init() {

		back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(clickBtn);
		scrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);

		scrollView
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				Log.i("refershPage", "上拉刷新");
				// Each pull repeats the same request; the grids are rebuilt, not extended.
				requestdata();
			}
		});

		djlist_video = (MyGridView) findViewById(R.id.djlist_video);
		djlist_video.setOnItemClickListener(new ItemClickListener());

		djlist_img = (MyGridView) findViewById(R.id.djlist_img);
		djlist_img.setOnItemClickListener(new ItemClickListener());

		requestdata();

	}

	private void requestdata() {
		Runnable attInfoRunnable = new Runnable() {
			public void run() {
				// The token is appended directly after the version parameter; headstr stays null
				// when the application holds no user.
				String url=httpData.rootUrl + "layout/main_page/exclusive?version=1.1"+deviceInfo.myToken;
				// the token is left out of the log
				Log.d("LOGCAT","exclusive:"+httpData.rootUrl + "layout/main_page/exclusive?version=1.1");
				try {
				String resp = HttpUtil.sendGet(url,headstr);
					// Only a non-blank response is posted for parsing. Otherwise the handler
					// only ends the pull animation.
					if (Stringcommon.isNotblank(resp)) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = resp;
						mhandler.sendMessage(msg);
					} else {
						mhandler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A failed request still posts what 2 so the pull animation ends.
					mhandler.sendEmptyMessage(2);

				}

			}
		};

		ThreadPoolUtils.execute(attInfoRunnable);

	}
	private void openPlayerView(String _vid) {
		Intent intent = new Intent(getApplication(), playerActivity.class);
		intent.putExtra("vid_key", _vid);
		startActivity(intent);
	}
	class ItemClickListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View view,
				int position, long rowid) {

			// The parent's id picks which list the position indexes; both grids share this
			// listener class.
			switch (parent.getId()) {
			case R.id.djlist_video:
				Videoinfo v=videos.get(position);
				openPlayerView(v.getVideoid());
				break;
			case R.id.djlist_img:
				Videoinfo s=vimgs.get(position);
				Intent intent = new Intent(context, MoreVideoActivity.class);
				intent.putExtra("title", vimgs.get(position).getTitle());
				// The more-videos screen gets the program's title, the fixed type "sinpro" and the
				// program's detail id as category.
				intent.putExtra("type", "sinpro");
				intent.putExtra("category", s.getVideoid());
				startActivity(intent);

				break;
			default:
				break;
			}

		}
	}
	
}
