/*
 * Shows a paged video list under three tabs, each tab loading from a different UserService call
 * that takes the page number, the page size and the user's head value. A tab click resets paging
 * with retdata, moves the underline with changePage, then rquestsubmit fetches page one on a pool
 * thread and posts message 0. The handler then rebuilds the adapter and attaches the item,
 * pull-to-refresh and scroll listeners. Scrolling to the end fetches the next page and posts
 * message 1, which appends records. Confirming a deletion posts message 2, which reloads page one.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.Common.Commdata;
import com.selbemex.Common.Stringcommon;
import com.selbemex.Service.UserService;
import com.selbemex.adapter.VideosAdapter;
import com.selbemex.bean.Userinfo;
import com.selbemex.bean.Videoinfo;
import com.selbemex.bean.VideosLooked;
import com.selbemex.net.ThreadPoolUtils;
import com.selbemex.sl.ui.swipebacklayout.BaseSwipebackActivity;
import com.selbemex.values.dimens;
import com.selbemex.view.MylistView;

import java.util.List;
import java.util.Map;

public class VideosManageActivity extends BaseSwipebackActivity {

	/**
	 * Selected tab, 0 to 2, set by changePage; every fetch runnable reads it to choose the service
	 * call, and the handler reads it to choose the adapter type.
	 */
	private int currentIndex;
	private LinearLayout nulldata;

	private TextView accept;

	private TextView noaccept;

	private TextView acceptno;
	private TextView bianji;

	private ImageButton backBtn;

	private MylistView myvideolist;

	private ImageView mTabLineIv;

	/**
	 * Response delivered to handler case 0; addvideosLooked holds the reply of a next-page or
	 * refresh fetch.
	 */
	private VideosLooked videosLooked;
	private VideosLooked addvideosLooked;
	/**
	 * Checked ids as one string from the adapter, sent whole by the tab 0 delete; listids holds
	 * the same selection as a list for the per-item deletes on tab 2.
	 */
	private String checkeditemids;

	private AlertDialog alertDialog;

	private Userinfo user;

	private List<String> listids;

	/**
	 * Paging state: currentpage is the 1-based page last requested, totalpage comes from the
	 * server's total count, and finish is false while a next-page request is outstanding, so only
	 * one runs at a time.
	 */
	private int currentpage = 1;
	private int pagesize = 10;
	private int totalpage = 0;
	private View footer;
	private boolean finish = true;
	private List<Videoinfo> videos;

	private VideosAdapter videoadapter;

	/**
	 * True outside edit mode; the scroll listener loads more pages only while this holds.
	 */
	public Boolean isbianji = true;

	public Boolean issuccess = true;
	/**
	 * Chooses what the select-all button does next: true checks every item, false clears them all.
	 */
	private Boolean isall = true;

	private CustomProgressDialog pd;

	/**
	 * Set by pull-to-refresh so that the handler ends the list's refresh state when the reply
	 * arrives.
	 */
	private Boolean isload = false;

	private List<Videoinfo> addvideos;

	private LinearLayout all;
	private LinearLayout all_de;

	private LinearLayout delete;

	private TextView alltext;

	private Context context;
	
	/**
	 * Tab index saved by changePage; the item click listener reads it to refuse playback of
	 * unapproved items on tab 1.
	 */
	private int curPosition=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viodesmanege);
		// The user comes from the application object and its getHead value goes into every service
		// call, so it must be set before this screen opens.
		Commdata data = (Commdata) getApplication();
		user = data.getUser_2();
		context = this;
		init();
	}

	private void init() {
		backBtn = (ImageButton) findViewById(R.id.backBtn);
		mTabLineIv = (ImageView) findViewById(R.id.id_tab_line_iv);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv
				.getLayoutParams();
		// The underline is one third of the screen width, one slot per tab.
		lp.width=dimens.curWidth / 3;
		mTabLineIv.setLayoutParams(lp);
		accept = (TextView) findViewById(R.id.accept);
		noaccept = (TextView) findViewById(R.id.noaccept);
		myvideolist = (MylistView) findViewById(R.id.myvideolist);
		acceptno = (TextView) findViewById(R.id.acceptno);
		alltext = (TextView) findViewById(R.id.alltext);
		nulldata = (LinearLayout) findViewById(R.id.nulldata);

		bianji = (TextView) findViewById(R.id.bianji);
		all = (LinearLayout) findViewById(R.id.all);
		all_de = (LinearLayout) findViewById(R.id.all_de);
		all_de.setVisibility(View.GONE);
		delete = (LinearLayout) findViewById(R.id.delete);
		bianji.setOnClickListener(clickBtn);
		all.setOnClickListener(clickBtn);
		delete.setOnClickListener(clickBtn);
		backBtn.setOnClickListener(clickBtn);
		accept.setOnClickListener(clickBtn);
		noaccept.setOnClickListener(clickBtn);
		acceptno.setOnClickListener(clickBtn);
		footer = View.inflate(this, R.layout.footmore, null);
		pd = CustomProgressDialog.createDialog(context);
		pd.setMessage("正在加载...");

		// Tab 0 is selected before the first request so that currentIndex picks the first service
		// call.
		changePage(0);

		rquestsubmit();
		// One dialog is reused for every delete confirmation, and both of its buttons are routed
		// to alertListener.
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", alertListener);
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", alertListener);

	}

	// 重置数据
	private void retdata() {
		// Drops cached replies and lists and returns to page one with no known total, so a
		// totalpage left from the previous tab cannot let scrolling request pages that do not
		// exist.
		videosLooked = null;
		addvideosLooked = null;
		addvideos = null;
		videos = null;
		currentpage = 1;
		totalpage = 0;
	}

	// 点击事件
	private View.OnClickListener clickBtn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bianji:
				// Edit mode cannot start until a response has created the adapter. Entering it
				// unchecks every item and sets select-all to check everything on its next press.
				if (videoadapter == null) {
					break;
				}
				isall = true;
				if (isbianji) {
					bianji.setText("取消");
					all_de.setVisibility(View.VISIBLE);
					alltext.setText("全选");
					videoadapter.configCheckMap(false);
					isbianji = false;
				} else {
					all_de.setVisibility(View.GONE);
					bianji.setText("编辑");
					isbianji = true;
				}
				videoadapter.hidedeiamge(isbianji);
				videoadapter.notifyDataSetChanged();

				break;
			case R.id.delete:
				// Both forms of the selection are kept here because the confirm handler runs
				// later, after it has already cleared the adapter.
				checkeditemids = videoadapter.getchecked();
				listids = videoadapter.getcheckedlist();
				if (Stringcommon.isblank(checkeditemids)) {
					Toast.makeText(context, "对不起，你没有任何要删除的视频",
							Toast.LENGTH_SHORT).show();
					return;
				}
				showalert("确定删除选中的视频吗?");
				break;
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
			case R.id.backBtn:
				finish();
				break;
			// Each tab branch runs only when the tab actually changes: it drops the adapter,
			// leaves edit mode, resets paging, then selects the tab and fetches page one.
			case R.id.accept:
				if (currentIndex != 0) {
					videosLooked = null;
					myvideolist.setAdapter(null);
					isall = false;
					bianji.setText("编辑");
					bianji.setVisibility(View.VISIBLE);
					all_de.setVisibility(View.GONE);
					isbianji = true;
					retdata();
					changePage(0);
					rquestsubmit();
				}
				break;
			case R.id.noaccept:
				if (currentIndex != 1) {
					myvideolist.setAdapter(null);
					isall = false;
					isbianji = true;
					videosLooked = null;
					all_de.setVisibility(View.GONE);
					// Tab 1 hides the edit button, so deletion can only be started on tabs 0 and
					// 2.
					bianji.setVisibility(View.INVISIBLE);
					bianji.setText("编辑");
					retdata();
					changePage(1);
					rquestsubmit();
				}
				break;
			case R.id.acceptno:
				if (currentIndex != 2) {
					myvideolist.setAdapter(null);
					videosLooked = null;
					isall = false;
					bianji.setVisibility(View.VISIBLE);
					isbianji = true;
					all_de.setVisibility(View.GONE);
					bianji.setText("编辑");
					retdata();
					changePage(2);
					rquestsubmit();
				}
				break;

			default:
				break;
			}
		}
	};

	// 获取视频信息
	public void rquestsubmit() {

		// The dialog is shown on the UI thread before the network call, and handler case 0
		// dismisses it.
		if (!pd.isShowing()) {
			pd.show();
		}

		// The call runs on a pool thread and only the handler touches views; currentIndex and
		// currentpage are read when the runnable runs.
		Runnable rq = new Runnable() {
			@Override
			public void run() {
				if (currentIndex == 0) {
					videosLooked = UserService.vedioeds("" + currentpage, ""
							+ pagesize, user.getHead());
				} else if (currentIndex == 1) {
					videosLooked = UserService.myvideo("" + currentpage, ""
							+ pagesize, "0", user.getHead());
				} else if (currentIndex == 2) {
					videosLooked = UserService.mycollect("" + currentpage, ""
							+ pagesize, user.getHead());
				}

				// A null reply is still posted as message 0, and the handler then shows the empty
				// view.
				Message message = new Message();

				message.what = 0;
				message.obj = videosLooked;
				handler.sendMessage(message);
			}
		};

		ThreadPoolUtils.execute(rq);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A refresh reply also arrives as message 0, so the whole list is rebuilt rather
				// than appended to.
				if (isload) {
					myvideolist.onRefreshFinished();
					isload = false;
				}
				pd.dismiss();

				videosLooked = (VideosLooked) msg.obj;
				if (videosLooked == null) {
					nulldata.setVisibility(View.VISIBLE);
					return;
				}

				// Rounds up to whole pages: a total of 23 with page size 10 gives 23 % 10 = 3 > 0,
				// so totalpage = 23 / 10 + 1 = 3; a total of 20 gives exactly 2.
				if (Stringcommon.isNotblank(videosLooked.getTotalCount())) {
					int allcount = Integer.parseInt(videosLooked
							.getTotalCount());
					totalpage = (allcount % pagesize) > 0 ? (allcount / pagesize + 1)
							: (allcount / pagesize);
				}
				videos = videosLooked.getRecords();
				if (videos == null || videos.size() == 0) {
					nulldata.setVisibility(View.VISIBLE);
				} else {
					nulldata.setVisibility(View.GONE);
				}

				// The adapter type string follows the tab: look, myvideo or shoucang.
				String type = "look";
				if (currentIndex == 0) {
					type = "look";
				} else if (currentIndex == 1) {
					type = "myvideo";
				} else if (currentIndex == 2) {
					type = "shoucang";
				}

				videoadapter = new VideosAdapter(context, videos, user, type);
				// The footer is attached only while the adapter is set, then removed, so no
				// loading row shows until paging adds it again.
				myvideolist.addFooterView(footer);
				myvideolist.setAdapter(videoadapter);
				myvideolist.removeFooterView(footer);

				myvideolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Videoinfo videoinfo = (Videoinfo) myvideolist
								.getItemAtPosition(position);
						// Items whose jindu value is not "1002" cannot be played while curPosition
						// is 1. On the other tabs every item opens playerActivity with its video
						// id.
						if (!videoinfo.getJindu().equals("1002")) {
							if (curPosition == 1) {
								Toast.makeText(context, "对不起，请在审核通过后观看该视频",
										Toast.LENGTH_SHORT).show();
								return;
							}
						}
						Intent intent = new Intent(getApplication(),
								playerActivity.class);
						intent.putExtra("vid_key", videoinfo.getVideoid());
						startActivity(intent);
					}
				});

				myvideolist.setOnRefreshListener(new MylistView.OnRefreshListener() {
					@Override
					public void toRefresh() {
						// Refresh goes back to page one and replies with message 0, so the reply
						// replaces the list instead of being appended.
						currentpage = 1;
						isload = true;
						Runnable ru = new Runnable() {
							@Override
							public void run() {
								if (currentIndex == 0) {
									addvideosLooked = UserService.vedioeds(""
											+ currentpage, "" + pagesize,
											user.getHead());
								} else if (currentIndex == 1) {
									addvideosLooked = UserService.myvideo(""
											+ currentpage, "" + pagesize, "0",
											user.getHead());
								} else if (currentIndex == 2) {
									addvideosLooked = UserService.mycollect(""
											+ currentpage, "" + pagesize,
											user.getHead());
								}

								Message msg = new Message();
								msg.what = 0;
								msg.obj = addvideosLooked;
								handler.sendMessage(msg);
							}
						};

						ThreadPoolUtils.execute(ru);
					}
				});

				// Listeners are set again after every rebuild because each rebuild creates a new
				// adapter.
				myvideolist.setOnScrollListener(new MyOnScrollListener());

				break;
			case 1:

				// 加载失败时不追加数据
				if (addvideosLooked != null && addvideosLooked.getRecords() != null) {
					addvideos = addvideosLooked.getRecords();
					for (int i = 0; i < addvideos.size(); i++) {
						Videoinfo v = addvideos.get(i);
						videos.add(v);
					}
				}

				videoadapter.notifyDataSetChanged();
				// Clearing the in-flight flag lets the next scroll to the end request the next
				// page.
				finish = true;
				if (myvideolist.getFooterViewsCount()>0) {
					myvideolist.removeFooterView(footer);
				}
				break;
			case 2:
				// Each successful delete posts this message. On tab 2 every id gets its own
				// message, so removing three items reloads page one three times.
				currentpage = 1;
				// 重新请求数据。
				rquestsubmit();
				break;
			}
		}
	};

	// 页面转化
	private void changePage(int position) {
		// Both currentpage and currentIndex are set here, before any request reads them.
		curPosition = position;

		currentpage = 1;

		accept.setTextColor(getResources().getColor(R.color.color_lightgraybg));
		noaccept.setTextColor(getResources().getColor(
				R.color.color_lightgraybg));
		acceptno.setTextColor(getResources()
				.getColor(R.color.color_lightgraybg));
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv
				.getLayoutParams();
		if (position == 0) {
			issuccess = true;
			lp.leftMargin = 0;
		} else if (position == 1) {
			issuccess = false;
			// For a 1080-pixel screen each slot is 360 wide, so the tab 2 underline starts at 720.
			lp.leftMargin = (dimens.curWidth / 3) * position;
		} else if (position == 2) {
			issuccess = false;
			lp.leftMargin = (dimens.curWidth / 3) * position;
		}
		mTabLineIv.setLayoutParams(lp);
		currentIndex = position;
		switch (position) {
		case 0:

			accept.setTextColor(getResources().getColor(R.color.red));

			break;
		case 1:
			noaccept.setTextColor(getResources().getColor(R.color.red));

			break;
		case 2:
			acceptno.setTextColor(getResources().getColor(R.color.red));

			break;
		}

	}

	// 滚动监听器
	private final class MyOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Keeps the list's firstItemIndex field in step with the first visible row.
			myvideolist.firstItemIndex = firstVisibleItem;
			int totalCount = firstVisibleItem + visibleItemCount;
			int nextPage = currentpage + 1;
			// Triggers when the last row is visible. With currentpage 1 and totalpage 3, nextPage
			// is 2 ≤ 3, so page 2 is requested and finish stays false until handler case 1 runs.
			if (totalCount == totalItemCount) {
				if (nextPage <= totalpage && finish && totalpage > 1
						&& isbianji) {
					finish = false;
					currentpage = currentpage + 1;
					myvideolist.addFooterView(footer);
					// A Thread object is passed to the pool only as a Runnable; it is never
					// started itself.
					Runnable rq = new Thread() {
						@Override
						public void run() {
							if (currentIndex == 0) {
								addvideosLooked = UserService.vedioeds(""
										+ currentpage, "" + pagesize,
										user.getHead());
							} else if (currentIndex == 1) {
								addvideosLooked = UserService.myvideo(""
										+ currentpage, "" + pagesize, "0",
										user.getHead());
							} else if (currentIndex == 2) {

								addvideosLooked = UserService.mycollect(""
										+ currentpage, "" + pagesize,
										user.getHead());
							}

							Message msg = new Message();
							msg.what = 1;
							msg.obj = addvideosLooked;
							handler.sendMessage(msg);
						};
					};

					ThreadPoolUtils.execute(rq);

				}
			}

		}
	}

	// 删除视频事件
	DialogInterface.OnClickListener alertListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case AlertDialog.BUTTON_NEGATIVE:
				hidealert();
				break;
			case AlertDialog.BUTTON_POSITIVE:
				// The count is taken before any removal, and position = i - (count - current
				// count) shifts each index left by the number already removed. With five items and
				// items 1 and 3 checked, i=1 removes position 1; at i=3 four items remain, so
				// position = 3 - 1 = 2, which is the original item 3.
				Map<Integer, Boolean> map = videoadapter.getCheckMap();
				int count = videoadapter.getCount();
				for (int i = 0; i < count; i++) {
					int position = i
							- (count - videoadapter.getCount());
					if (map.get(i) != null && map.get(i)) {
						Videoinfo item=(Videoinfo) videoadapter.getItem(position);
						videoadapter.getCheckMap().remove(i);
						videoadapter.remove(position);
					}
				}
				// The list is cleared and edit state is reset at once. The server delete then
				// posts message 2, which reloads page one.
				videoadapter.configCheckMap(false);
				videoadapter.notifyDataSetChanged();
				videosLooked = null;
				myvideolist.setAdapter(null);
				isall = true;
				bianji.setText("编辑");
				bianji.setVisibility(View.VISIBLE);
				all_de.setVisibility(View.GONE);
				isbianji = true;
				retdata();
				// Tab 0 deletes all the checked ids in one call; tab 2 starts one thread per id.
				// Only a call that returns true posts message 2.
				if (currentIndex == 0) {
					Runnable rq = new Runnable() {
						@Override
						public void run() {
							Boolean isd = UserService.delelookedvideo(
									checkeditemids, user.getHead());
							if (isd) {
								Message message = new Message();
								message.what = 2;
								message.obj = isd;
								handler.sendMessage(message);
							}
						}
					};

					ThreadPoolUtils.execute(rq);
				} else if (currentIndex == 2) {
					for (int i = 0; i < listids.size(); i++) {
						final int index = i;
						new Thread() {
							public void run() {
								Boolean isd = UserService.delecollect(
										listids.get(index), user.getHead());
								if (isd) {
									Message message = new Message();
									message.what = 2;
									message.obj = isd;
									handler.sendMessage(message);
								}
							};
						}.start();
					}
				}
				break;
			}
		}
	};

	private void showalert(String msg) {

		// The same dialog is shown again with the new text.
		alertDialog.setMessage(msg);
		alertDialog.show();
	}

	private void hidealert() {
		// hide keeps the dialog so that showalert can reuse it.
		alertDialog.hide();
	}

}
