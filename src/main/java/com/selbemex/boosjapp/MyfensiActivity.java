/*
 * Shows a paged list of users for a given user: either the accounts they follow or their
 * followers, chosen by a radio group. Pages are fetched through UserService on background threads
 * and handed to a main-thread Handler as Messages. Message what 0 replaces the list with page one;
 * this covers the first load, a tab switch and pull-to-refresh. Message what 1 appends the next
 * page, which is requested when the list is scrolled to its end. The fields currentpage,
 * totalpage, finish and loadseq are shared by these paths to keep page loads from overlapping or
 * landing in the wrong list.
 */
package com.selbemex.boosjapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selbemex.Common.Commdata;
import com.selbemex.Common.Stringcommon;
import com.selbemex.Service.UserService;
import com.selbemex.adapter.FensiadapterAdapter;
import com.selbemex.adapter.ListItemClickHelp;
import com.selbemex.bean.Userinfo;
import com.selbemex.bean.Videoinfo;
import com.selbemex.bean.VideosLooked;
import com.selbemex.net.ThreadPoolUtils;
import com.selbemex.net.httpData;
import com.selbemex.sl.ui.swipebacklayout.BaseSwipebackActivity;
import com.selbemex.view.MylistView;

import java.util.List;

public class MyfensiActivity extends BaseSwipebackActivity {

	private VideosLooked totalfs;// 我关注的，我的粉丝
	private FensiadapterAdapter gcdradapterAdapter;
	private Itemclick itemclik = new Itemclick();// item 点击事件
	private List<Videoinfo> fensis;// 总数据源
	private List<Videoinfo> addfensis;// 总数据源（滚动）
	private ImageButton back;
	private MylistView tealist;
	private View footer;
	private LinearLayout nulldata;
	private Context context;
	private Userinfo user;
	private RadioButton guanzhur;
	private RadioButton fensir;
	private int currentpage = 1;// 当前页，默认为1
	private int pagesize = 8;// 每页显示多少条
	private int totalpage = 0;// 总共几页
	/**
	 * True while no next-page load is running; the scroll listener only starts a load when it is
	 * true, and the handler sets it back afterwards.
	 */
	private boolean finish = true;
	private int loadseq = 0;// 第一页请求序号，旧的下一页结果不再追加
	// 创建进度条
	private CustomProgressDialog progressDialog = null;
	private String userid;
	/**
	 * Picks which service call every request uses: true for followed accounts, false for
	 * followers, which is the initial tab.
	 */
	private Boolean isguanzhu = false;
	/**
	 * Set by pull-to-refresh so the handler knows to end the list's refresh state when page one
	 * arrives.
	 */
	private Boolean isload = false;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.fensi);
		context = this;
		Commdata app = (Commdata) getApplication();
		user = app.getUser_2();
		init();
		 // The user whose list is shown comes from the launching Intent, while the app user only
		 // supplies the header sent with each request.
		 userid=this.getIntent().getStringExtra("userid");
		requestSubmit(currentpage + "", pagesize + "", userid);

	}

	private void init() {
		back = (ImageButton) findViewById(R.id.back);
		footer = View.inflate(this, R.layout.footmore, null);
		nulldata = (LinearLayout) findViewById(R.id.nulldata);
		RadioGroup group = (RadioGroup) this.findViewById(R.id.typexianshi);
		
		guanzhur=(RadioButton) findViewById(R.id.guanzhur);
		fensir=(RadioButton) findViewById(R.id.fensir);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				if (arg0.getCheckedRadioButtonId() == R.id.guanzhur) {
					guanzhur.setChecked(true);
					isguanzhu=true;
				} else {
					fensir.setChecked(true);
					isguanzhu=false;
				}
				// A tab switch restarts at page one; case 0 of the handler then rebuilds the list
				// for the new tab.
				currentpage=1;
				requestSubmit(currentpage + "", pagesize + "", userid);
			}
		});
		progressDialog = CustomProgressDialog.createDialog(context);
		progressDialog.setMessage("正在加载...");

		tealist = (MylistView) findViewById(R.id.tealist);
		back.setOnClickListener(clickBtn);
	}

	private View.OnClickListener clickBtn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:// 返回主页面
				MyfensiActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取我关注的或我的粉丝列表
	 */

	private void requestSubmit(final String c, final String t, final String userid) {
		progressDialog.show();
		// Bumping the sequence makes any next-page load still running carry an older number, so
		// its result is discarded when it arrives.
		loadseq++;
		Runnable gedar = new Runnable() {
			@Override
			public void run() {
				if (isguanzhu) {

					// totalfs is a shared field written from worker threads; the Message carries
					// the value actually used.
					totalfs = UserService.getguanzhuByuserid(c, t,user.getHead(),userid);
				} else {

					
					totalfs = UserService.getfensiByuserid(c, t,user.getHead(),userid);
				}
				Message message = new Message();
				message.what = 0;
				message.obj = totalfs;
				handler.sendMessage(message);
			}
		};
		ThreadPoolUtils.execute(gedar);
	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			VideosLooked result = (VideosLooked) msg.obj;
			switch (msg.what) {
			case 0:
				progressDialog.dismiss();
				if(isload){
					tealist.onRefreshFinished();
					isload=false;
				}			
				// A null response shows the empty view and leaves totalpage and the current list
				// data untouched.
				if (result == null) {
					nulldata.setVisibility(View.VISIBLE);
					tealist.setVisibility(View.GONE);
				    break;
				}
				if (Stringcommon.isNotblank(result.getTotalCount())) {
					int allcount = Integer
							.parseInt(result.getTotalCount());
					// Rounds up: a total of 17 with pagesize 8 gives 17 % 8 = 1 > 0, so 17 / 8 + 1
					// = 3 pages. A blank total keeps the previous totalpage.
					totalpage = allcount % pagesize > 0 ? allcount
							/ pagesize + 1 : allcount / pagesize;
				}
				// Next-page results are appended into this same list object, and then the adapter
				// built from it is notified.
				fensis = result.getRecords();

				if (fensis == null || fensis.size() == 0) {
					nulldata.setVisibility(View.VISIBLE);
					tealist.setVisibility(View.GONE);
				} else {
					tealist.setVisibility(View.VISIBLE);
					nulldata.setVisibility(View.GONE);
				}
				gcdradapterAdapter = new FensiadapterAdapter(context, fensis,
						itemclik);
				// The footer is added before setAdapter and removed right after, so that the list
				// is set up to accept the footer again while scrolling.
				tealist.addFooterView(footer);
				tealist.setAdapter(gcdradapterAdapter);
				tealist.removeFooterView(footer);
				// 刷新视图回调事件
				tealist.setOnRefreshListener(new MylistView.OnRefreshListener() {
					@Override
					public void toRefresh() {
						// Refresh goes back to page one through message 0 without showing the
						// progress dialog, and bumps loadseq like requestSubmit does.
						currentpage = 1;
						isload = true;
						loadseq++;
						Runnable getqiuq = new Runnable() {
							@Override
							public void run() {
								if (isguanzhu) {
									totalfs = UserService.getguanzhuByuserid(
											currentpage + "", pagesize + "",user.getHead(),userid);
								} else {
									totalfs = UserService.getfensiByuserid(
											currentpage + "", pagesize + "",user.getHead(),userid);
								}
								Message message = new Message();
								message.what = 0;
								message.obj = totalfs;
								handler.sendMessage(message);
							}
						};
						ThreadPoolUtils.execute(getqiuq);
					}
				});
				tealist.setOnScrollListener(new MyOnScrollListener());
				break;

			case 1:
				// 加载下一页
				addfensis = result != null && msg.arg1 == loadseq ? result.getRecords() : null;
				if (addfensis != null) {
					for (int i = 0; i < addfensis.size(); i++) {
						Videoinfo v = addfensis.get(i);
						fensis.add(v);
					}
					gcdradapterAdapter.notifyDataSetChanged();
				} else if (msg.arg1 == loadseq && currentpage > 1) {
					currentpage--;
				}
				// Reset in every case so that later scrolling can start a new load.
				finish = true;
				if (tealist.getFooterViewsCount() > 0) {
					tealist.removeFooterView(footer);
				}
				break;
			default:
				break;
			}

		}
	};

	/**
	 * The position it receives indexes fensis, the list the adapter shows.
	 */
	public class Itemclick implements ListItemClickHelp {

		@Override
		public void onClick(View item, View widget, int position, int which) {
			switch (which) {
			// 点击达人头像
			case R.id.linedaren:
				Intent intent = new Intent(MyfensiActivity.this
						.getApplication(), personalPage.class);
				/* 传递当前用户id 给下个页面 */
				intent.putExtra("_pid", fensis.get(position).getId());
				startActivity(intent);
				break;
			case R.id.guanzhul:
				// Upstate "0" flips to "1" and sends code 0, "1" flips to "0" and sends code 1,
				// and "-1" leaves with no change and no request.
				int code = -1;
				String at = fensis.get(position).getUpstate();
				if (at.equals("0")) {// 未关注
					fensis.get(position).setUpstate("1");
					code = 0;
				} else if (at.equals("1")) {
					fensis.get(position).setUpstate("0");
					code = 1;
				} else if (at.equals("-1")) {
					break;
				}
				// The row is redrawn with the new state before the server call, and the call's
				// result is not used.
				gcdradapterAdapter.notifyDataSetChanged();
				getFollowInfo(fensis.get(position).getId(), code);
				break;
			default:
				break;
			}
		}
	}

	private void getFollowInfo(String userid, final int _code) {
		try {
			// The header is read on the calling thread and captured for the pool task.
			final String _head = user.getHead();
			final String _userid = userid;

			Runnable httpRun = new Runnable() {
				@Override
				public void run() {
					httpData.getAttentionInfo(_head, _userid, _code);
				}
			};

			ThreadPoolUtils.execute(httpRun);

		} catch (Exception ex) {

		}

	}
	/**
	 * 滚动事件
	 */
	private final class MyOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// 暂存第一项的索引
			tealist.firstItemIndex = firstVisibleItem;
			// 当前屏幕的数量
			int totalCount = firstVisibleItem + visibleItemCount;
			int nextpage = currentpage + 1;
			// Loads only when the last row is visible, a next page exists, no load is running and
			// there is more than one page. For example, with totalpage 3, currentpage 1 loads page
			// 2, while currentpage 3 stops.
			if (totalCount == totalItemCount && nextpage <= totalpage && finish
					&& totalpage > 1) {
				finish = false;
				currentpage++;
				tealist.addFooterView(footer);
				// The sequence at request time travels in arg1 so the handler can tell whether a
				// newer page-one request has happened since.
				final int seq = loadseq;

				// The thread reads currentpage when it runs, after the increment above, so it
				// fetches the page just counted.
				new Thread() {
					@Override
					public void run() {
						if (isguanzhu) {
							totalfs = UserService.getguanzhuByuserid(currentpage
									+ "", pagesize + "",user.getHead(),userid);
						} else {

							totalfs = UserService.getfensiByuserid(currentpage
									+ "", pagesize + "",user.getHead(),userid);
						}
						Message msg = new Message();
						msg.what = 1;
						msg.arg1 = seq;
						msg.obj = totalfs;
						handler.sendMessage(msg);
					}
				}.start();
			}
		}

	}

}
