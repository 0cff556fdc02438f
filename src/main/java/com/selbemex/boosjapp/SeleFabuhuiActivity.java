/*
 * Runs a paged search and shows the results in a list, loading one more page each time the user
 * scrolls to the bottom. The first query comes from the starting intent and later ones from the
 * search box. Each request runs on ThreadPoolUtils and posts its result to handler, which rebuilds
 * the adapter for page one (what 0) or appends to videos for later pages (what 1). The scroll
 * listener and the handler share currentpage, totalpage and the finish flag to keep one scroll
 * load in flight at a time, and searchseq lets the handler drop pages from an earlier search.
 */
package com.selbemex.boosjapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.Common.Commdata;
import com.selbemex.Common.Stringcommon;
import com.selbemex.Service.UserService;
import com.selbemex.adapter.FabuhuiListAdapter;
import com.selbemex.adapter.ListItemClickHelp;
import com.selbemex.bean.Userinfo;
import com.selbemex.bean.Videoinfo;
import com.selbemex.bean.VideosLooked;
import com.selbemex.net.ThreadPoolUtils;
import com.selbemex.sl.ui.swipebacklayout.BaseSwipebackActivity;

import java.util.List;

public class SeleFabuhuiActivity extends BaseSwipebackActivity {

	private LinearLayout nulldata;

	private FabuhuiListAdapter videoadapter;
	private ListView myvideolist;

	private View footer;
	/**
	 * One-based page number sent with each request; it is raised before a scroll load and lowered
	 * again if that page comes back empty.
	 */
	private int currentpage = 1;

	private int pagesize = 10;
	/**
	 * Page count derived from the server's total in handler; it stays 0 until the first response,
	 * which keeps onScroll from loading anything.
	 */
	private int totalpage = 0;
	/**
	 * True while no scroll load is pending; onScroll clears it and the what-1 branch of handler
	 * sets it again.
	 */
	private boolean finish = true;
	/**
	 * Bumped on each new search; a scroll load carries the value it saw in arg1, so results for an
	 * older query are ignored.
	 */
	private int searchseq = 0;
	private Intent intent;

	private VideosLooked videosLooked;

	private VideosLooked addvideosLooked;
	private List<Videoinfo> addvideos;
	private List<Videoinfo> videos;

	private TextView selenumV;
	private AutoCompleteTextView selev;
	private Button goSearchBtn;
	private LinearLayout backBtn;

	private Context context;

	private CustomProgressDialog pd;
	private String seletext;

	private Itemclick itemclik = new Itemclick();
	private Userinfo user;
	private String head = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.selectfabuhui);
		Commdata data = (Commdata) getApplication();
		user = data.getUser_2();
		if (null != user) {
			head = user.getHead();
		}
		intent = getIntent();
		context = this;
		init();
	}

	private void init() {
		nulldata = (LinearLayout) findViewById(R.id.nulldata);
		myvideolist = (ListView) findViewById(R.id.fbhlist);

		selenumV = (TextView) findViewById(R.id.selenum);

		selev = (AutoCompleteTextView) findViewById(R.id.searchText);
		goSearchBtn = (Button) findViewById(R.id.goSearchBtn);

		backBtn = (LinearLayout) findViewById(R.id.backBtn);

		goSearchBtn.setOnClickListener(clickBtn);
		backBtn.setOnClickListener(clickBtn);

		footer = View.inflate(this, R.layout.footmore, null);
		
		// The starting intent must carry a string extra "stext"; it seeds both the search box and
		// the first request.
		seletext = intent.getStringExtra("stext").toString();
		selev.setText(seletext);
		
		pd = CustomProgressDialog.createDialog(context);
		pd.setMessage("正在加载...");

		rquestsubmit(seletext);

	}

	private View.OnClickListener clickBtn = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.goSearchBtn:
				pd.show();
				// Starts over at page one; the bumped sequence makes any page still loading for
				// the previous text get dropped.
				currentpage = 1;
				searchseq++;
				finish = true;
				if (myvideolist.getFooterViewsCount() > 0) {
					myvideolist.removeFooterView(footer);
				}
				seletext = selev.getText().toString();
				rquestsubmit(seletext);
				break;
			default:
				finish();

				break;
			}
		}
	};

	public void rquestsubmit(final String seletext) {
		Runnable ru = new Runnable() {

			public void run() {

				// Runs off the main thread; the result is stored in videosLooked and also sent in
				// the message, and handler reads the field.
				videosLooked = UserService.getFbhBytype(seletext, "all",
						currentpage + "", pagesize + "",head);

				Message message = new Message();
				message.what = 0;
				message.obj = videosLooked;

				handler.sendMessage(message);

			}
		};

		ThreadPoolUtils.execute(ru);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int allcount = 0;
			switch (msg.what) {
			case 0:
				pd.dismiss();
				// No response at all: show the empty view with a count of 0 and hide the list.
				if (videosLooked == null) {
					nulldata.setVisibility(View.VISIBLE);
					selenumV.setText("0");
					myvideolist.setVisibility(View.GONE);
					break;

				}
				if (Stringcommon.isNotblank(videosLooked.getTotalCount())) {
					allcount = Integer.parseInt(videosLooked.getTotalCount());
					// Rounds up: 23 results with pagesize 10 gives 23 % 10 = 3 > 0, so 2 + 1 = 3
					// pages; exactly 20 results give 2.
					totalpage = (allcount % pagesize) > 0 ? (allcount / pagesize + 1)
							: allcount / pagesize;
					selenumV.setText("" + allcount);
				}
				videos = videosLooked.getRecords();

				if (videos == null || videos.size() == 0) {
					nulldata.setVisibility(View.VISIBLE);
					selenumV.setText("0");
				} else {
					nulldata.setVisibility(View.GONE);
				}
				myvideolist.setVisibility(View.VISIBLE);
				videoadapter = new FabuhuiListAdapter(context, videos, user,itemclik);

				// Adding a footer before setAdapter makes the list wrap the adapter, so onScroll
				// can add footers later on older platform versions; it is removed at once so
				// nothing shows until a load starts.
				myvideolist.addFooterView(footer);

				myvideolist.setAdapter(videoadapter);

				myvideolist.removeFooterView(footer);

				myvideolist.setOnScrollListener(new MyOnScrollListener());

				break;
			case 1:
				// A page fetched for a search that has since been replaced is discarded.
				if (msg.arg1 != searchseq) {
					break;
				}
				VideosLooked looked = (VideosLooked) msg.obj;
				if (looked != null && looked.getRecords() != null) {
					addvideos = looked.getRecords();
					for (int i = 0; i < addvideos.size(); i++) {
						Videoinfo v = addvideos.get(i);

						videos.add(v);
					}

					videoadapter.notifyDataSetChanged();
				} else {
					// An empty or failed page is undone so the next scroll to the bottom asks for
					// the same page again.
					currentpage = currentpage - 1;
				}
				finish = true;
				if (myvideolist.getFooterViewsCount() > 0) {
					myvideolist.removeFooterView(footer);
				}
				break;
			}
		}
	};

	private void openPlayer(String _id) {
		Intent intent = new Intent(getApplication(), partyActivity.class);
		intent.putExtra("pid_key", _id);
		startActivity(intent);
	}

	public class Itemclick implements ListItemClickHelp {

		@Override
		public void onClick(View item, View widget, int position, int which) {
			switch (which) {
			case R.id.itemone:
				// position indexes videos, the same list the adapter was built on, so appended
				// pages line up with their rows.
				Videoinfo videoinfo = videos.get(position);
				openPlayer(videoinfo.getVideoid());
				break;
			case R.id.baoming:
				Videoinfo v = videos.get(position);
				Toast.makeText(context, "vid==" + v.getVideoid(),
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(getApplication(), Video_shenheActivity.class);
				intent.putExtra("fid", v.getVideoid());
				startActivity(intent);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * 给ListView绑定一个滚动的事件监听器
	 */
	private final class MyOnScrollListener implements AbsListView.OnScrollListener {
		/*
		 * 当滚动发生改变触发
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		/**
		 * 滚动时一直调用
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The last row is in view when the first visible index plus the visible count reaches
			// the total, footer included.
			int lastItemId = firstVisibleItem + visibleItemCount;
			final int next = currentpage + 1;
			// With currentpage 1 and totalpage 3, next is 2 and a load starts; at currentpage 3
			// nothing happens, and while finish is false repeated scroll callbacks are ignored.
			if (lastItemId == totalItemCount && next <= totalpage && finish
					&& totalpage > 1) {
				finish = false;
				currentpage = currentpage + 1;

				myvideolist.addFooterView(footer);

				// Copies taken now, so the worker asks for this page and tags the result with this
				// search even if a new search changes the fields meanwhile.
				final int seq = searchseq;
				final int page = currentpage;
				Runnable ru = new Runnable() {

					public void run() {

						addvideosLooked = UserService.getFbhBytype(seletext,
								"all", page + "", pagesize + "",head);
						Message msg = new Message();
						msg.what = 1;
						msg.arg1 = seq;
						msg.obj = addvideosLooked;
						handler.sendMessage(msg);
					}
				};

				ThreadPoolUtils.execute(ru);

			}
		}

	}

}
