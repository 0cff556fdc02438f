/*
 * Shows a paged list of user entries fetched with UserService.getdaren, with a sort toggle,
 * pull-to-refresh, scroll-triggered next-page loading and a per-row follow toggle. Every request
 * runs on a ThreadPoolUtils worker and reports to handler on the main thread: message 0 replaces
 * the whole list, and message 1 appends one more page. The first load, a sort change, a refresh
 * and a "getuser" broadcast all produce message 0. loadgen is stamped on each next-page request so
 * that a page fetched for a list that has since been replaced is discarded.
 */
package com.selbemex.boosjapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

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

public class Gcdaren extends BaseSwipebackActivity {

	private Context context;
	/**
	 * Handed to every FensiadapterAdapter; which is the id of the tapped widget inside a row.
	 */
	private Itemclick itemclik = new Itemclick();
	public class Itemclick implements ListItemClickHelp {

		public void onClick(final View item, View widget, int position, int which) {
			Intent intent=null;
			switch (which) {
			case R.id.linedaren:
				intent=new Intent(getApplication(), personalPage.class);
				// The row's id goes to personalPage under the "_pid" key.
				intent.putExtra("_pid",fensis.get(position).getId());
				startActivity(intent);
				break;
			case R.id.guanzhul:
				// Upstate "0" becomes "1" and sends code 0, "1" becomes "0" and sends code 1, and
				// "-1" exits with no change and no request; any other value keeps code -1 and
				// still sends it.
				int code=-1;
				// Without a signed-in user, the login screen opens; a successful login broadcasts
				// "getuser", which reloads this list.
				if(user==null){
					intent=new Intent();
					intent.setClass(context, LoginActivity.class);
					context.startActivity(intent);
					break;
				}else{
					String at=fensis.get(position).getUpstate();
					if(at.equals("0")){
						fensis.get(position).setUpstate("1");
						code=0;
					}else if(at.equals("1")){
						fensis.get(position).setUpstate("0");
						code=1;
					}else if(at.equals("-1")){
						break;
					}
				}
				// The row is redrawn before the request is sent, and the request's outcome is
				// never checked.
				gcdradapterAdapter.notifyDataSetChanged();
				getFollowInfo(fensis.get(position).getId(),code);
				break;
			}
		
		}

	};
	
	/**
	 * 列表总数据
	 */
	private List<Videoinfo> fensis;
	private List<Videoinfo> addfensis;
	/**
	 * Written by worker threads and read by handler case 0, which ignores the message's obj.
	 */
	private VideosLooked totalfs;
	/**
	 * 左上角返回按钮
	 */
	private ImageButton back;

	/**
	 * 顶部标题
	 */
	private TextView nameText;
	private LinearLayout nulldata;
	private RadioButton zuixin,zuire;
	private MylistView tealist;
	private FensiadapterAdapter gcdradapterAdapter;

	private Userinfo user;
	private View footer;
	/**
	 * 登录用户ID
	 */
	private String userid;
	/**
	 * currentpage is 1-based, totalpage comes from the server's total count, and finish is false
	 * while a next-page request is pending.
	 */
	private int currentpage = 1;
	private int pagesize = 8;
	private int totalpage = 0;
	private boolean finish = true;
	/**
	 * Advances each time a full load replaces the list; next-page results from an older list are dropped.
	 */
	private int loadgen = 0;
	private boolean registered = false;
	private CustomProgressDialog pd;//进度条
	/**
	 * Sent with every request: 1 when zuixin is checked, otherwise 0.
	 */
	private int sort=0;
	/**
	 * The signed-in user's head value is sent with each request; it stays empty when no user
	 * exists.
	 */
	private String headstr="";
	/**
	 * Set only by pull-to-refresh, so that handler ends the list's refresh state.
	 */
	private Boolean isload=false;
	/**
	 * 按钮监听事件
	 */
	private View.OnClickListener clickBtn = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wuyoudr);
		Commdata app = (Commdata) getApplication();
		user = app.getUser_2();
		if(user!=null)
			headstr = user.getHead();
		// context must be set before init, because init builds the progress dialog from it.
		context = this;
		init();
		requestSubmit(currentpage+"", pagesize+"");
	}

	private void init() {
		back = (ImageButton) findViewById(R.id.back);
		nameText=(TextView) findViewById(R.id.nameText);
		footer = View.inflate(this, R.layout.footmore, null);
		nulldata=(LinearLayout)findViewById(R.id.nulldata);
		zuixin=(RadioButton)findViewById(R.id.zuixin);
		zuire=(RadioButton)findViewById(R.id.zuire);
		pd=CustomProgressDialog.createDialog(context);
		RadioGroup group = (RadioGroup) this.findViewById(R.id.typexianshi);
		pd.setMessage("正在加载...");
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId){
				int radioButtonId = group.getCheckedRadioButtonId();
				// A sort change restarts at page 1, and the reply replaces the list rather than
				// appending.
				currentpage=1;
				if(radioButtonId==R.id.zuixin){
					zuixin.setChecked(true);
					sort=1;
				}else{
					zuire.setChecked(true);
					sort=0;
				}
					requestSubmit(currentpage+"", pagesize+"");
			}

		});
		tealist=(MylistView)findViewById(R.id.tealist);
		back.setOnClickListener(clickBtn);
	}

	private void requestSubmit(final String pageNum, final String pageSize) {
		// handler case 0 dismisses the dialog; the next-page path never shows it.
		pd.show();
		
		// 网络请求
		Runnable rqable = new Runnable() {

			@Override
			public void run() {
					totalfs = UserService.getdaren(pageNum, pageSize,
							headstr, "1",sort);

				Message message = new Message();
				message.what = 0;
				message.obj = totalfs;
				handler.sendMessage(message);

			}

		};
		ThreadPoolUtils.execute(rqable);
	}

	private void getFollowInfo( final String userid, final int _code) {
		try {
			Runnable httpRun = new Runnable() {

				@Override
				public void run() {
					httpData.getAttentionInfo(headstr, userid, _code);
				}
			};
			ThreadPoolUtils.execute(httpRun);
		} catch (Exception e) {
		}

	}

	/**
	 * Built as an activity field, so messages are handled on the main thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				pd.dismiss();
				if(isload){
					tealist.onRefreshFinished();
					isload=false;
				}
				
				// A null reply shows the empty view and leaves the adapter and listeners as they
				// were.
				if (totalfs == null) {
					nulldata.setVisibility(View.VISIBLE);
					tealist.setVisibility(View.GONE);
					return;
				}
				if(Stringcommon.isNotblank(totalfs.getTotalCount())) {
					int allcount=Integer.parseInt(totalfs.getTotalCount());
					// Rounds up, so 17 items at 8 per page gives 17/8+1 = 3 pages and 16 gives 2.
					// A blank count keeps the previous totalpage.
					totalpage=allcount%pagesize>0?allcount/pagesize+1:allcount/pagesize;
				}
				
				fensis = totalfs.getRecords();
				// A next-page request started before this replacement now carries an older gen,
				// and case 1 discards it.
				loadgen++;
				if (null == fensis || fensis.size() == 0) {
					nulldata.setVisibility(View.VISIBLE);
					tealist.setVisibility(View.GONE);
				}else{
					tealist.setVisibility(View.VISIBLE);
					nulldata.setVisibility(View.GONE);
				}
				gcdradapterAdapter = new FensiadapterAdapter(context, fensis,
						itemclik);
	
				// The footer is attached before setAdapter and detached right after, so the list
				// starts without it; the scroll listener adds it while a page loads.
				tealist.addFooterView(footer);
				tealist.setAdapter(gcdradapterAdapter);
				tealist.removeFooterView(footer);
				tealist.setOnRefreshListener(new MylistView.OnRefreshListener() {
					
					// Fetches page 1 again with the current sort and posts message 0, which
					// replaces the list.
					public void toRefresh() {
						currentpage=1;
						isload=true;
						Runnable rqa=new Runnable() {

							@Override
							public void run() {
									totalfs = UserService.getdaren(""+currentpage,""+pagesize,headstr,"1",sort);

								Message message = new Message();
								message.what = 0;
								message.obj=totalfs;
								handler.sendMessage(message);
								
							}
							
						};
						ThreadPoolUtils.execute(rqa);
					}
				});
				tealist.setOnScrollListener(new MyOnScrollListener());
				break;
			case 1:
				VideosLooked more = (VideosLooked) msg.obj;
				// A null reply or a stale gen appends nothing, e.g. a gen 2 reply after a refresh
				// raised loadgen to 3. finish is still reset and the footer removed, so scrolling
				// can request again.
				addfensis = (more == null || msg.arg1 != loadgen) ? null : more.getRecords();
				for (int i = 0; addfensis != null && i < addfensis.size(); i++) {
					Videoinfo v = addfensis.get(i);
					// fensis is the list given to the current adapter, so the appended items show
					// after the notify below.
					fensis.add(v);
				}
				gcdradapterAdapter.notifyDataSetChanged();
				finish = true;
				if (tealist.getFooterViewsCount() > 0) {
					tealist.removeFooterView(footer);
				}
			// case 1 falls through into default, which only breaks.
			default:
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
			tealist.firstItemIndex=firstVisibleItem;
			int totalCount = firstVisibleItem + visibleItemCount;
			int nextPage=currentpage+1;
			// Loads when the last row is visible, no load is pending and pages remain. With
			// totalpage 3, currentpage 2 loads page 3; at currentpage 3, nextPage 4 exceeds 3 and
			// nothing loads.
			if (nextPage <= totalpage && totalCount == totalItemCount && finish && totalpage>1) {
				finish = false;
				// The page is advanced before the request, and the worker uses the page number
				// taken at that moment.
				currentpage = currentpage+1;
				tealist.addFooterView(footer);
				final int page = currentpage;
				// page and gen are captured now, so the worker is not affected by later changes to
				// currentpage or loadgen.
				final int gen = loadgen;

				// The Thread is never started itself; the pool runs it as a Runnable.
				final Runnable rqg = new Thread() {
					public void run() {
							VideosLooked more = UserService.getdaren(""+page,""+pagesize,headstr,"1",sort);

						Message msg = new Message();
						msg.what = 1;
						msg.arg1 = gen;
						msg.obj=more;
						handler.sendMessage(msg);
					}
				};
				ThreadPoolUtils.execute(rqg);

			}

		}
	}



	private BroadcastReceiver getuserBroadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Commdata data = (Commdata) getApplication();
			// If no user is stored now, headstr keeps its previous value.
			user=data.getUser_2();
			if(user!=null)
				headstr = user.getHead();
			currentpage=1;
			requestSubmit(currentpage+"", pagesize+"");
		}
	};
	
	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction("getuser");
		// Registered on the first onStart and unregistered only in onDestroy.
		if (!registered) {
			registerReceiver(getuserBroadcast, filter);
			registered = true;
		}
	}

	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();
			// Unregisters whether or not onStart registered the receiver; any exception is caught
			// and printed.
			unregisterReceiver(getuserBroadcast);
			if(pd!=null){
				pd.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
