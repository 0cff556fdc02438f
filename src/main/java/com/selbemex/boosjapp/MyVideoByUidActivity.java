/*
 * Shows a paged list of videos for the user id passed in the launching intent, and opens the
 * player when a row is tapped. onCreate reads the signed-in user from the application object and
 * the intent extra, then init finds the views and calls rquestsubmit. rquestsubmit fetches page
 * one on a worker thread and posts what=0 to handler, which builds the adapter on the main thread
 * and installs MyOnScrollListener. That listener fetches later pages on worker threads and posts
 * what=1, and handler appends them. The fields currentpage, totalpage and finish are shared by the
 * listener and the handler, and together they decide when another page may be requested.
 */
package com.selbemex.boosjapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selbemex.Common.Commdata;
import com.selbemex.Common.Stringcommon;
import com.selbemex.Service.UserService;
import com.selbemex.adapter.VideosAdapter;
import com.selbemex.bean.Userinfo;
import com.selbemex.bean.Videoinfo;
import com.selbemex.bean.VideosLooked;
import com.selbemex.sl.ui.swipebacklayout.BaseSwipebackActivity;

import java.util.List;

public class MyVideoByUidActivity extends BaseSwipebackActivity {

	private ListView myvideolist;

	private VideosLooked videosLooked;

	private VideosLooked addvideosLooked;

	private View footer;

	private int currentpage = 1;

	private int pagesize = 10;

	private int totalpage = 0;

	private List<Videoinfo> videos;

	private List<Videoinfo> addvideos;

	private boolean finish = true;

	private Context context;

	private VideosAdapter videoadapter;

	private Userinfo user;

	private TextView nameText;

	private LinearLayout nulldata;

	private ImageButton backBtn;

	private TextView pageIndex;

	private TextView accept;

	private TextView noaccept;

	private int currentIndex;

	private ImageView mTabLineIv;
	
	private CustomProgressDialog pd;


	private String userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.videosbyid);

		Commdata commdata_1 = (Commdata) this.getApplication();

		user = commdata_1.getUser_2();

		// The id whose videos are listed; it is sent with every page request alongside the
		// signed-in user's head value.
		userid = getIntent().getStringExtra("userid");

		context = MyVideoByUidActivity.this;

		init();
	}

	private void init() {

		backBtn = (ImageButton) this.findViewById(R.id.back);
		backBtn.setOnClickListener(clickBtn);
		nameText = (TextView) findViewById(R.id.nameText);

		myvideolist = (ListView) findViewById(R.id.myvideolist);

		nulldata = (LinearLayout) findViewById(R.id.nulldata);
		
		pd = CustomProgressDialog.createDialog(context);
		pd.setMessage("正在加载...");

		footer = View.inflate(this, R.layout.footmore, null);
		
		rquestsubmit();

	}

	public void rquestsubmit() {

		if (pd.isShowing()) {
			pd.dismiss();
		}
		
		pd.show();
		
		new Thread() {
			public void run() {
				// The service call runs off the main thread; its result goes into the field and is
				// handed to handler, which touches views only on the main thread.
				videosLooked = UserService.videosByUserid(currentpage + "",
						pagesize + "", user.getHead(), userid);
				Message message = new Message();
				message.what = 0;
				message.obj = videosLooked;
				handler.sendMessage(message);
			}
		}.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				pd.dismiss();
				if (videosLooked == null) {
					nulldata.setVisibility(View.VISIBLE);
					nameText.setText("视频");
				} else {
					if (Stringcommon.isNotblank(videosLooked.getTotalCount())) {
						int allcount = Integer.parseInt(videosLooked
								.getTotalCount());
						// Rounds up: 23 records at page size 10 give 3 pages, while 20 give 2.
						totalpage = allcount % pagesize > 0 ? (allcount
								/ pagesize + 1) : allcount / pagesize;
					}

					videos = videosLooked.getRecords();

					if (videos == null || videos.size() == 0) {
						nulldata.setVisibility(View.VISIBLE);
						nameText.setText("视频");
					} else {
						nameText.setText("视频    " + videosLooked.getTotalCount());
						nulldata.setVisibility(View.GONE);
					}
					videoadapter = new VideosAdapter(MyVideoByUidActivity.this,
							videos, user, "myvideo");
					// Adding the footer before setAdapter lets the list accept footers later while
					// paging; removing it at once keeps it hidden until a further page is loading.
					myvideolist.addFooterView(footer);
					myvideolist.setAdapter(videoadapter);
					myvideolist.removeFooterView(footer);

					myvideolist
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(
										AdapterView<?> arg0, View arg1,
										int arg2, long arg3) {
									Videoinfo video = (Videoinfo) myvideolist
											.getItemAtPosition(arg2);
									// Taps on rows with no Videoinfo behind them are ignored.
									if (video == null) {
										return;
									}
									Intent intent = new Intent(
											getApplication(),
											playerActivity.class);
									intent.putExtra("vid_key",
											video.getVideoid());
									startActivity(intent);
								}
							});
					myvideolist.setOnScrollListener(new MyOnScrollListener());
				}
				break;
			case 1:
				// A failed page load rolls currentpage back, so the next scroll to the end
				// requests the same page again.
				if (addvideosLooked == null) {
					currentpage--;
					addvideos = null;
				} else {
					addvideos = addvideosLooked.getRecords();
				}

				for (int i = 0; addvideos != null && i < addvideos.size(); i++) {
					Videoinfo videoinfo = addvideos.get(i);
					videos.add(videoinfo);
				}

				videoadapter.notifyDataSetChanged();

				// Setting finish back to true lets the scroll listener request the next page.
				finish = true;

				if (myvideolist.getFooterViewsCount() > 0) {
					myvideolist.removeFooterView(footer);
				}
				break;
			}
		}
	};

	private final class MyOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			int lastIndex = firstVisibleItem + visibleItemCount;
			int checkcurrentpage = currentpage + 1;
			// Fires only when the last row is visible and a further page exists; with totalpage 3
			// and currentpage 2 it loads page 3, and at currentpage 3 the check 4 <= 3 stops
			// paging.
			if (lastIndex == totalItemCount && checkcurrentpage <= totalpage) {
				if (finish && totalpage > 1) {
					// finish is cleared before the thread starts so repeated onScroll calls cannot
					// launch a second request; currentpage is raised first because the thread
					// reads it.
					finish = false;
					currentpage++;
					myvideolist.addFooterView(footer);
					new Thread() {
						public void run() {

							addvideosLooked = UserService.videosByUserid(
									currentpage + "", pagesize + "", user.getHead(),
									userid);
							Message msg = new Message();
							msg.what = 1;
							msg.obj = addvideosLooked;
							handler.sendMessage(msg);

						}

					}.start();

				}

			}

		}

	}

	private View.OnClickListener clickBtn = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				MyVideoByUidActivity.this.finish();
				break;
			}

		}
	};

}
