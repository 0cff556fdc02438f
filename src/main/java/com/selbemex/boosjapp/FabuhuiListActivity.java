/*
 * Shows a paged list in three tabs: entries with status "1", entries with status "3", and the
 * logged-in user's joined entries. Each load runs on a background thread, stores its result in a
 * shared field and posts a Handler message. Message 0 rebuilds the adapter, 1 appends a further
 * page, and 2 and 3 report a registration result. Scrolling to the end loads the next page.
 * Tapping an item's registration button opens a confirm dialog and then makes the registration
 * call. A broadcast receiver reloads after login and updates counts on "baoming" broadcasts.
 */
package com.selbemex.boosjapp;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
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
import com.selbemex.sl.ui.swipebacklayout.BaseSwipebackActivity;
import com.selbemex.values.dimens;

import java.util.List;

public class FabuhuiListActivity extends BaseSwipebackActivity {
	private ListView myvideolist;
	private TextView jinxing;
	private TextView jieshu;
	private TextView canjia;
	private TextView alltext;
	private TextView selenumV;// 总数
	private ImageView mTabLineIv;// 动画图片
	private LinearLayout backBtn;// 关闭View
	private LinearLayout nologin;
	private LinearLayout numline;
	private LinearLayout nulldata;// 暂无数据
	private TextView login;
	private TextView notext;

	private Context context;

	/**
	 * The item button handler sets videobaoming and baomingindex together, so they name the same
	 * entry of videos. The dialog listener, handler case 2 and the receiver all read them.
	 */
	private Videoinfo videobaoming;
	private int baomingindex;
	private List<Videoinfo> videos;
	private List<Videoinfo> addvideos;
	/**
	 * Written by the worker threads and read by handler case 0; addvideosLooked plays the same
	 * role for the next page in case 1.
	 */
	private VideosLooked videosLooked;
	private VideosLooked addvideosLooked;
	private CustomProgressDialog pd;
	private Userinfo user;
	private FabuhuiListAdapter videoadapter;
	private View footer;

	private AutoCompleteTextView searchV;
	private Button goSearchBtn;

	/**
	 * Selects the empty-list text in giveinfo and decides what the receiver reloads; currentIndex
	 * holds the same tab index for the scroll loader.
	 */
	private int postion = 0;
	/**
	 * Pages are 1-based; totalpage is derived from the server's total count in handler case 0.
	 */
	private int currentpage = 1;
	private int pagesize = 8;
	private int totalpage = 0;
	/**
	 * Stays false while a next-page request is in flight, so onScroll cannot start a second one
	 * until handler case 1 resets it.
	 */
	private boolean finish = true;
	private String selenum = "";
	private String searchtext = "";
	private Itemclick itemclik = new Itemclick();
	private int postion2 = 1;
	private String headstr = "";

	private int currentIndex;// 当前页面
	private boolean receiverRegistered = false;

	private AlertDialog alertDialog;
	DialogInterface.OnClickListener alertListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// Upstate "0" is the state before registering, because handler case 2 switches it
				// to "1" after a successful registration; "1" goes straight to
				// Video_shenheActivity with the entry id.
				if (videobaoming.getUpstate().equals("0")) {
					baoming(videobaoming.getVideoid());
				} else if (videobaoming.getUpstate().equals("1")) {
					// 向发布会添加视频
					Intent intent = new Intent();
					intent.setClass(getApplication(),
							Video_shenheActivity.class);
					intent.putExtra("fid", videobaoming.getVideoid());
					startActivity(intent);
				}

				break;
			case DialogInterface.BUTTON_NEGATIVE:
				hidealert();
				break;
			default:
				break;
			}
		}

	};

	private View.OnClickListener clickBtn = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backBtn:
				FabuhuiListActivity.this.finish();
				break;
			case R.id.goSearchBtn:
				Intent intent = new Intent();
				intent.setClass(getApplication(), SeleFabuhuiActivity.class);
				intent.putExtra("stext", searchV.getText().toString());
				startActivity(intent);
				break;
			// changePage resets currentpage to 1 before each request, so a tab switch always
			// fetches the first page.
			case R.id.jinxing:
				changePage(0);
				rquestsubmit("1");
				break;
			case R.id.jieshu:
				changePage(1);
				rquestsubmit("3");
				break;
			case R.id.canjia:
				changePage(2);
				// Without a user only the login prompt is shown. With a user the joined list is
				// fetched, and its result uses the same handler case 0 as the other tabs.
				if (user == null) {
					myvideolist.setVisibility(View.GONE);
					nulldata.setVisibility(View.GONE);
					numline.setVisibility(View.GONE);
					nologin.setVisibility(View.VISIBLE);
				} else {
					nologin.setVisibility(View.GONE);
					pd.show();
					new Thread() {
						@Override
						public void run() {
							videosLooked = UserService.myjionfbh("" + currentpage,
									"" + pagesize, user.getHead());
							Message message = new Message();
							message.what = 0;
							message.obj = videosLooked;
							handler.sendMessage(message);
						}
					}.start();
				}

				break;
			case R.id.login:
				Intent intentlogin = new Intent();
				intentlogin.setClass(context, LoginActivity.class);
				startActivity(intentlogin);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Created on the main thread, so handleMessage runs there. It reads the shared result fields
	 * rather than msg.obj.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				pd.dismiss();
				nologin.setVisibility(View.GONE);
				if (videosLooked == null) {
					giveinfo();
					nulldata.setVisibility(View.VISIBLE);
					myvideolist.setVisibility(View.GONE);
					selenumV.setText("0");
					return;
				}
				// If the total count is blank, totalpage keeps its previous value.
				if (Stringcommon.isNotblank(videosLooked.getTotalCount())) {
					int allcount = Integer
							.parseInt(videosLooked.getTotalCount());
					selenumV.setText("" + allcount);
					// Ceiling division, e.g. 17 entries with pagesize 8 gives 17 % 8 = 1 > 0, so 2
					// + 1 = 3 pages; 16 entries gives exactly 2.
					totalpage = allcount % pagesize > 0 ? allcount / pagesize + 1 : 
						allcount / pagesize;
				}
				numline.setVisibility(View.VISIBLE);
				videos = videosLooked.getRecords();
				if (videos == null || videos.size() == 0) {
					giveinfo();
					nulldata.setVisibility(View.VISIBLE);
					selenumV.setText("0");
				} else {
					nulldata.setVisibility(View.GONE);
				}
				myvideolist.setVisibility(View.VISIBLE);
				videoadapter = new FabuhuiListAdapter(context, videos, user,
						itemclik);
				// Adding the footer before setAdapter makes the ListView wrap the adapter so the
				// footer can be added again while paging; it is removed until a page load starts.
				myvideolist.addFooterView(footer);
				myvideolist.setAdapter(videoadapter);
				myvideolist.removeFooterView(footer);
				myvideolist.setOnScrollListener(new MyOnScrollListener());
				break;
			case 1:
				// Reset first so paging can resume even when this result is dropped.
				finish = true;
				// A null result steps the page back so the same page is asked for again on the
				// next scroll. A page of 1 means a tab switch reset paging during the load, so the
				// late result is discarded.
				if (addvideosLooked == null || currentpage == 1) {
					if (myvideolist.getFooterViewsCount() > 0) {
						myvideolist.removeFooterView(footer);
					}
					if (currentpage > 1)
						currentpage = currentpage - 1;
					return;
				}
				addvideos = addvideosLooked.getRecords();
				// Appends into the same list the adapter holds, so notifyDataSetChanged shows the
				// new rows.
				for (int i = 0; addvideos != null && i < addvideos.size(); i++) {
					Videoinfo v = addvideos.get(i);
					videos.add(v);
				}
				videoadapter.notifyDataSetChanged();
				if (myvideolist.getFooterViewsCount() > 0) {
					myvideolist.removeFooterView(footer);
				}
				break;
			case 2:
				// Marks the selected entry as registered and raises its size by one, e.g. "5"
				// becomes "6".
				videos.get(baomingindex).setUpstate("1");
				videos.get(baomingindex).setSize(""+(Integer.parseInt(videos.get(baomingindex).getSize())+1));
				Intent intent = new Intent();
				intent.setClass(getApplication(), Video_shenheActivity.class);
				intent.putExtra("fid", videobaoming.getVideoid());
				startActivity(intent);
				break;
			case 3:
				Toast.makeText(context, "对不起，报名失败", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fabuhuilist);
		Commdata data = (Commdata) getApplication();
		// The user is read before init because init's first request sends headstr, which stays ""
		// without a login.
		user = data.getUser_2();
		if (user != null) {
			headstr = user.getHead();
		}
		this.context = this;
		init();
	}

	private void init() {
		myvideolist = (ListView) findViewById(R.id.fbhlist);
		backBtn = (LinearLayout) findViewById(R.id.backBtn);
		mTabLineIv = (ImageView) findViewById(R.id.id_tab_line_iv);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv.getLayoutParams();
		// The tab indicator is a third of the screen width, one per tab; changePage moves it in
		// thirds.
		lp.width = dimens.curWidth / 3;
		mTabLineIv.setLayoutParams(lp);
		jinxing = (TextView) findViewById(R.id.jinxing);
		notext = (TextView) findViewById(R.id.notext);
		jieshu = (TextView) findViewById(R.id.jieshu);
		myvideolist = (ListView) findViewById(R.id.fbhlist);
		canjia = (TextView) findViewById(R.id.canjia);
		alltext = (TextView) findViewById(R.id.alltext);
		nulldata = (LinearLayout) findViewById(R.id.nulldata);
		selenumV = (TextView) findViewById(R.id.selenum);
		searchV = (AutoCompleteTextView) findViewById(R.id.searchText);
		goSearchBtn = (Button) findViewById(R.id.goSearchBtn);
		nologin = (LinearLayout) findViewById(R.id.nologin);
		numline = (LinearLayout) findViewById(R.id.numline);
		login = (TextView) findViewById(R.id.login);
		goSearchBtn.setOnClickListener(clickBtn);
		backBtn.setOnClickListener(clickBtn);
		login.setOnClickListener(clickBtn);
		jinxing.setOnClickListener(clickBtn);
		jieshu.setOnClickListener(clickBtn);
		canjia.setOnClickListener(clickBtn);
		// One dialog is reused; showalert swaps its message and both buttons report to
		// alertListener.
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
				alertListener);
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				alertListener);
		// Inflated once and reused as the loading row for every page load.
		footer = View.inflate(this, R.layout.footmore, null);
		pd = CustomProgressDialog.createDialog(context);
		pd.setMessage("正在加载...");
		changePage(0);
		rquestsubmit("1");
	}

	/**
	 * Relies on postion having been set by changePage; other values leave the text unchanged.
	 */
	private void giveinfo() {
		if (postion == 0) {
			notext.setText("暂时没有进行中发布会");
		} else if (postion == 1) {
			notext.setText("暂时没有已结束发布会");
		} else if (postion == 2) {
			notext.setText("暂时没有我参加的发布会");
		}
	}

	/**
	 * The progress dialog shown here is dismissed by handler case 0 when the result arrives.
	 */
	public void rquestsubmit(final String status) {
		pd.show();
		new Thread() {
			@Override
			public void run() {
				videosLooked = UserService.getFbhBytype("", status, ""
						+ currentpage, "" + pagesize, headstr);
				Message message = new Message();
				message.what = 0;
				message.obj = videosLooked;
				handler.sendMessage(message);
			}
		}.start();
	}

	/**
	 * 切换页面
	 * 
	 * @param position
	 */
	private void changePage(int position) {
		// Paging restarts at page 1 on every tab change.
		currentpage = 1;
		postion = position;
		jinxing.setTextColor(getResources().getColor(R.color.color_lightgraybg));
		jieshu.setTextColor(getResources().getColor(R.color.color_lightgraybg));
		canjia.setTextColor(getResources().getColor(R.color.color_lightgraybg));
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv.getLayoutParams();
		if (position == 0) {
			lp.leftMargin = 0;
		} else if (position == 1) {
			// E.g. curWidth 1080 and position 2 gives 1080 / 3 * 2 = 720.
			lp.leftMargin = dimens.curWidth / 3 * position;
		} else if (position == 2) {
			lp.leftMargin = dimens.curWidth / 3 * position;
		}

		mTabLineIv.setLayoutParams(lp);
		currentIndex = position;
		switch (position) {
		case 0:
			jinxing.setTextColor(getResources().getColor(R.color.orange));
			break;
		case 1:
			jieshu.setTextColor(getResources().getColor(R.color.orange));
			break;
		case 2:
			canjia.setTextColor(getResources().getColor(R.color.orange));
			break;
		default:
			break;
		}
	}

	private void showalert(String msg) {
		alertDialog.setMessage(msg);
		alertDialog.show();
	}

	private void hidealert() {
		alertDialog.hide();
	}

	private BroadcastReceiver getuserBroadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The user is re-read on every broadcast, and nothing happens while it is still null.
			Commdata data = (Commdata) getApplication();
			user = data.getUser_2();
			String actioName = intent.getAction();
			if (user != null) {
				headstr = user.getHead();
				// Tab 2 is checked first, so on that tab a "baoming" broadcast reloads the joined
				// list instead of updating a count.
				if (postion == 2) {
					nologin.setVisibility(View.GONE);
					pd.show();
					new Thread() {
						@Override
						public void run() {
							videosLooked = UserService.myjionfbh("" + currentpage,
									"" + pagesize, user.getHead());
							Message message = new Message();
							message.what = 0;
							message.obj = videosLooked;
							handler.sendMessage(message);
						}
					}.start();
				} else if (!actioName.equals("baoming") && postion == 0) {
					changePage(0);
					rquestsubmit("1");
				} else if (actioName.equals("baoming")) {
					try{
						// Adds the integer extra "data" to the selected entry's clicknum, e.g.
						// "10" plus "2" gives "12". Parse errors leave the count unchanged, and
						// the list is still refreshed.
						int count=Integer.parseInt(videos.get(baomingindex).getClicknum())+ Integer.parseInt(intent.getStringExtra("data")) ;
						videos.get(baomingindex).setClicknum(""+count);
					}catch(Exception e){}
					videoadapter.notifyDataSetChanged();
				}
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction("getuser");
		filter.addAction("baoming");
		// onStart runs on every return to the foreground, so the flag keeps the receiver
		// registered only once; onDestroy unregisters it.
		if (!receiverRegistered) {
			registerReceiver(getuserBroadcast, filter);
			receiverRegistered = true;
		}
	}

	@Override
	protected void onDestroy() {
		// Any exception from unregistering or dismissing is caught and printed so teardown
		// continues.
		try {
			super.onDestroy();
			unregisterReceiver(getuserBroadcast);
			if (pd != null) {
				pd.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads user.getHead(), so it must run only with a logged-in user; Itemclick checks this
	 * before the dialog can lead here.
	 */
	private void baoming(final String fid) {
		new Thread() {
			@Override
			public void run() {
				// Message 2 reports a registration the server accepted, 3 one that failed.
				Boolean joined = UserService.baoming(fid, user.getHead());
				Message message = new Message();
				message.what = joined ? 2 : 3;
				handler.sendMessage(message);
			}
		}.start();
	}

	private void openPlayer(String _id) {
		// The entry id is passed to partyActivity under "pid_key".
		Intent    intent  =   new  Intent(getApplication(), partyActivity.class);
		intent.putExtra("pid_key", _id);
		startActivity(intent);
	}
	
	public class Itemclick implements ListItemClickHelp {

		@Override
		public void onClick(View item, View widget, int position, int which) {
			switch (which) {
			case R.id.itemone:
				Videoinfo videoinfo = videos.get(position);
				openPlayer(videoinfo.getVideoid());
				break;
			case R.id.baoming:
				if (user == null) {
					Intent intent = new Intent();
					intent.setClass(context, LoginActivity.class);
					startActivity(intent);
					return;
				}
				Videoinfo v = videos.get(position);
				// Entries whose owner id equals the logged-in user's id cannot be registered for.
				if (v.getUser().getId().equals(user.getId())) {
					Toast.makeText(context, "自己不能参加个人创建的发布会",
							Toast.LENGTH_SHORT).show();
					return;
				}
				videobaoming = v;
				baomingindex = position;
				// Upstate values other than "0" and "1" show no dialog.
				if (v.getUpstate().equals("0")) {
					showalert("确定报名该发布会吗?");

				}else if(v.getUpstate().equals("1")){
					showalert("确定要向该发布会添加视频吗?");
				}
				break;
			default:
				break;
			}

		}
	}

	private final class MyOnScrollListener implements AbsListView.OnScrollListener {

		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		public void onScroll(AbsListView view, final int firstVisibleItem,
				final int visibleItemCount, final int totalItemCount) {
			int totalCount = (firstVisibleItem + visibleItemCount);
			int nextPage = currentpage + 1;
			// Fires when the last row is visible, e.g. 3 + 5 = 8 rows of 8 on page 1 with
			// totalpage 3 gives nextPage 2 ≤ 3. It never fires while finish is false or when there
			// is only one page.
			if (totalCount == totalItemCount && nextPage <= totalpage
					&& finish && totalpage > 1) {
				finish = false;
				postion2 = postion;
				currentpage = currentpage + 1;
				// The footer acts as the loading row until handler case 1 removes it.
				myvideolist.addFooterView(footer);
				new Thread() {
					@Override
					public void run() {
						
						// Uses the same status per tab as the click handler: tab 0 asks for "1",
						// tab 1 for "3", and tab 2 uses the joined-list call.
						if (currentIndex == 0) {
							String status = "1";
							addvideosLooked = UserService.getFbhBytype("",
									status, "" + currentpage, "" + pagesize,
									headstr);
						} else if (currentIndex == 1) {
							String status = "3";
							addvideosLooked = UserService.getFbhBytype("",
									status, "" + currentpage, "" + pagesize,
									headstr);
						} else if (currentIndex == 2) {
							addvideosLooked = UserService.myjionfbh("" + currentpage,
									"" + pagesize, headstr);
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
}
