/*
 * Lists the signed-in user's collected videos page by page and lets the user check and delete
 * entries in an edit mode. onCreate calls init to wire the views and the confirm dialog, reads the
 * user's head value, and then requestSubmit fetches page one on a worker thread and posts what=0
 * to handler. handler builds the adapter and installs MyOnScrollListener, which loads later pages
 * and posts what=1. btnlis toggles edit mode through isbianji, checks or clears all rows through
 * isall, and asks for confirmation before a delete. The positive button in alertListener removes
 * the checked rows from the adapter at once, then sends each deletion to the service on its own
 * thread.
 */
package com.selbemex.boosjapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.Common.Commdata;
import com.selbemex.Common.Stringcommon;
import com.selbemex.Service.UserService;
import com.selbemex.adapter.VideosAdapter;
import com.selbemex.bean.Userinfo;
import com.selbemex.bean.Videoinfo;
import com.selbemex.bean.VideosLooked;
import com.selbemex.sl.ui.swipebacklayout.BaseSwipebackActivity;

import java.util.List;
import java.util.Map;

public class MycollectActivity extends BaseSwipebackActivity {

	private ListView videos;

	private String headstr = "";

	private VideosLooked videolook;

	private LinearLayout backBtn;

	private LinearLayout nulldata;

	private Context context;

	private List<Videoinfo> videolist;

	private List<Videoinfo> addvideos;

	private VideosAdapter videoadapter;

	private Button bianji;

	private View footer;

	private Userinfo user;

	/**
	 * true while edit mode is off; it gates both opening the player on tap and loading further
	 * pages.
	 */
	private Boolean isbianji = true;

	// 全选删除总布局
	private LinearLayout all_de;
	// 全选和删除
	private LinearLayout all, delete;

	private TextView alltext;

	private int currentpage = 1;

	private int pagesize = 10;

	private int totalpage = 0;

	private boolean finish = true;

	/**
	 * Video ids collected when delete is tapped; alertListener reads them later, so they must be
	 * set before the dialog's positive button fires.
	 */
	private List<String> checkeditemids;

	/**
	 * 提示框
	 */
	private AlertDialog alertDialog;

	/**
	 * true when the next tap on the all button should check every row.
	 */
	private Boolean isall = true;

	DialogInterface.OnClickListener alertListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			switch (which) {
			case AlertDialog.BUTTON_NEGATIVE:
				hidealert();
				break;
			case AlertDialog.BUTTON_POSITIVE:

				Map<Integer, Boolean> delemap = videoadapter.getCheckMap();
				int count = videoadapter.getCount();
				for (int i = 0; i < count; i++) {
					// count is fixed before the loop while getCount drops with each removal, so
					// count minus getCount is the number removed so far. Subtracting it turns the
					// original index i, which keys the check map, into the row's current position.
					// With 5 rows and rows 1 and 3 checked, row 1 is removed at position 1, and
					// row 3 then maps to 3 - 1 = 2.
					int selectpostion = i
							- (count - videoadapter.getCount());
					if ((delemap.get(i) != null) && delemap.get(i)) {
						Videoinfo videoinfo = (Videoinfo) videoadapter
								.getItem(selectpostion);

						videoadapter.getCheckMap().remove(i);
						videoadapter.remove(selectpostion);
					}
				}
				// configCheckMap(false) is the same call btnlis uses to clear every check, so the
				// remaining rows come back unchecked.
				videoadapter.configCheckMap(false);
				videoadapter.notifyDataSetChanged();

				// When deletion empties the list, the empty view shows and the edit controls are
				// hidden.
				if (videoadapter.getCount() == 0) {
					nulldata.setVisibility(View.VISIBLE);
					bianji.setVisibility(View.GONE);
					all_de.setVisibility(View.GONE);
				}

				final String myhead = user.getHead();

				// 后台执行删除
				for (int i = 0; i < checkeditemids.size(); i++) {
					// Each id gets its own thread; the loop index is copied into a final local
					// because the anonymous class can only capture final locals.
					final int index = i;
					new Thread() {
						public void run() {
							String videoid = checkeditemids.get(index);
							Boolean isd = UserService.delecollect(videoid,
									myhead);

							// A false result sends no message.
							if (isd) {
								Message message = new Message();
								message.what = 2;
								message.obj = isd;
								handler.sendMessage(message);
							}

						}
					}.start();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mycollect);
		context = this;
		init();

		// headstr must be filled before requestSubmit, since the worker thread reads it for the
		// request.
		Commdata commdata = (Commdata) this.getApplication();
		user = commdata.getUser_2();
		headstr = user.getHead();

		requestSubmit(currentpage + "", pagesize + "");

	}

	private void init() {
		videos = (ListView) findViewById(R.id.videos);
		backBtn = (LinearLayout) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(btnlis);

		bianji = (Button) findViewById(R.id.bianji);
		alltext = (TextView) findViewById(R.id.alltext);
		bianji.setOnClickListener(btnlis);

		nulldata = (LinearLayout) findViewById(R.id.nulldata);

		footer = View.inflate(this, R.layout.footmore, null);
		all = (LinearLayout) findViewById(R.id.all);
		all_de = (LinearLayout) findViewById(R.id.all_de);

		all_de.setVisibility(View.GONE);
		delete = (LinearLayout) findViewById(R.id.delete);

		all.setOnClickListener(btnlis);
		delete.setOnClickListener(btnlis);

		alertDialog = new AlertDialog.Builder(this).create();

		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", alertListener);
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", alertListener);
	}

	private void requestSubmit(final String c, final String t) {
		new Thread() {
			public void run() {
				videolook = UserService.mycollect(c, t, headstr);
				Message message = new Message();
				message.what = 0;
				message.obj = videolook;
				handler.sendMessage(message);
			}
		}.start();
	}

	private View.OnClickListener btnlis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.all:
				if (isall) {
					videoadapter.configCheckMap(true);
					isall = false;
					alltext.setText("全不选");
				} else {
					videoadapter.configCheckMap(false);
					alltext.setText("全选");
					isall = true;
				}
				videoadapter.notifyDataSetChanged();
				break;
			case R.id.delete:
				checkeditemids = videoadapter.getcheckedlist();
				// With nothing checked, a toast is shown and the dialog never opens.
				if (checkeditemids.size() == 0) {
					Toast.makeText(context, "对不起，你没有任何要删除的视频", Toast.LENGTH_SHORT).show();
					return;
				} else {
					showalert("确定删除选中的视频吗?");
				}

				break;
			case R.id.bianji:
				// Entering edit mode starts with every row unchecked and the all button reset;
				// leaving it only hides the controls. In both cases the adapter is told the new
				// isbianji.
				if (isbianji) {
					bianji.setText("取消");
					all_de.setVisibility(View.VISIBLE);
					alltext.setText("全选");
					videoadapter.configCheckMap(false);
					isall = true;
					isbianji = false;
				} else {
					all_de.setVisibility(View.GONE);
					bianji.setText("编辑");
					isbianji = true;
				}
				videoadapter.hidedeiamge(isbianji);
				videoadapter.notifyDataSetChanged();

				break;
			case R.id.backBtn:
				MycollectActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				if (videolook == null) {
					nulldata.setVisibility(View.VISIBLE);
					bianji.setVisibility(View.GONE);
				} else {
					if (Stringcommon.isNotblank(videolook.getTotalCount())) {
						int allcount = Integer.parseInt(videolook
								.getTotalCount());
						// Rounds up: 23 favourites at page size 10 give 3 pages.
						totalpage = allcount % pagesize > 0 ? (allcount
								/ pagesize + 1) : allcount / pagesize;
					}

					videolist = videolook.getRecords();

					if (videolist == null || videolist.size() == 0) {
						nulldata.setVisibility(View.VISIBLE);
						bianji.setVisibility(View.GONE);
					} else {
						nulldata.setVisibility(View.GONE);
						bianji.setVisibility(View.VISIBLE);
					}

					videoadapter = new VideosAdapter(context, videolist, user,
							"collect");
					// The footer is added before setAdapter so the list can take it again while
					// paging; it is removed at once so it shows only during a load.
					videos.addFooterView(footer);
					videos.setAdapter(videoadapter);
					videos.removeFooterView(footer);
					videos.setOnScrollListener(new MyOnScrollListener());
					if (videolist != null && videolist.size() != 0) {
						videos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View arg, int pos, long id) {
								// Taps open the player only while edit mode is off.
								if (isbianji) {
									Videoinfo video = (Videoinfo) videos
											.getItemAtPosition(pos);
									Intent intent = new Intent(
											getApplication(),
											playerActivity.class);
									intent.putExtra("vid_key",
											video.getVideoid());
									startActivity(intent);
								}
							}
						});
					}
				}

				break;
			case 1:
				// videolook is shared with the paging thread, which overwrites it with the new
				// page; when it is null nothing is appended, but finish is still reset.
				if (videolook != null) {
					addvideos = videolook.getRecords();

					for (int i = 0; i < addvideos.size(); i++) {
						Videoinfo video = addvideos.get(i);
						videolist.add(video);
					}
					videoadapter.notifyDataSetChanged();
				}
				finish = true;

				if (videos.getFooterViewsCount() > 0) {
					videos.removeFooterView(footer);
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
			if (lastIndex == totalItemCount && checkcurrentpage <= totalpage) {
				// Beyond the last-row and page-count checks, paging also waits while edit mode is
				// on (isbianji false) or a request is already in flight.
				if (finish && totalpage > 1 && isbianji) {
					finish = false;
					currentpage++;
					videos.addFooterView(footer);
					new Thread() {
						public void run() {
							videolook = UserService.mycollect(currentpage + "",
									pagesize + "", headstr);
							Message msg = new Message();
							msg.what = 1;
							msg.obj = videolook;
							handler.sendMessage(msg);

						}

					}.start();

				}

			}

		}

	}

	private void showalert(String message) {
		alertDialog.setMessage(message);
		alertDialog.show();
	}

	private void hidealert() {
		// hide keeps the dialog instance so showalert can reuse it.
		alertDialog.hide();
	}

}
