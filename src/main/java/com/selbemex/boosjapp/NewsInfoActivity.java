/*
 * Shows a paged list of messages for one category, taken from the "type" intent extra and fetched
 * through UserService. From the list the user can open related pages, accept invitations, or
 * select and delete items in an edit mode. Every network call runs as a Runnable on
 * ThreadPoolUtils and posts a Message to handler, which updates views on the main thread: what 0
 * rebuilds the list from page 1, what 1 appends a later page, and what 36 shows an accept result.
 * Scrolling requests further pages, pull-to-refresh restarts at page 1, and loadseq ties each page
 * result to the refresh it began under. Deletes and accepts remove items from the adapter before
 * the server call returns.
 */
package com.selbemex.boosjapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.Common.Commdata;
import com.selbemex.Common.Stringcommon;
import com.selbemex.Service.UserService;
import com.selbemex.adapter.ListItemClickHelp;
import com.selbemex.adapter.NesAdapter;
import com.selbemex.bean.Userinfo;
import com.selbemex.bean.Videoinfo;
import com.selbemex.bean.VideosLooked;
import com.selbemex.net.ThreadPoolUtils;
import com.selbemex.net.httpData;
import com.selbemex.sl.ui.swipebacklayout.BaseSwipebackActivity;
import com.selbemex.view.MylistView;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NewsInfoActivity extends BaseSwipebackActivity{
	private Context context;
	private MylistView videos;// 列表
	private NesAdapter videoadapter;// 适配器
	private View footer, footer2;
	private List<Videoinfo> videolist;// 列表数据
	private ImageButton backBtn;// 后退按钮
	private TextView nameText;//标题
	private LinearLayout nulldata;// 显示无纪录
	/**
	 * True while not in edit mode; the edit button then reads 编辑, and scroll paging is only
	 * allowed in this state.
	 */
	private Boolean isbianji = true; // 是否可进入编辑状态
	private int currentpage = 1;// 当前页
	private int pagesize = 10;// 页大小
	private int totalpage = 0;// 总页数
	private LinearLayout footPlan;// 底部布局
	private Userinfo user; // 用户
	private Button bianji;// 编辑按钮
	/**
	 * True when no next-page request is in flight. The scroll listener clears it before requesting
	 * and handler case 1 sets it back, so at most one page loads at a time.
	 */
	private boolean finish = true;// 底部分页处理
	private List<Videoinfo> addvideos;// 分页增加视频
	private VideosLooked videolook;// 请求的记录
	/**
	 * True means the next tap on the select-all row checks every item; entering edit mode resets
	 * it to true.
	 */
	private Boolean isall = true; // 是否全选
	private LinearLayout all; // 全选
	private LinearLayout all_de;// 选择面板
	private TextView alltext;// 全选文本
	private LinearLayout delete;// 刪除
	private AlertDialog alertDialog;// 对话框
	private String type="";//类型
	/**
	 * Filled from the adapter when delete is tapped and sent to the server only after the dialog
	 * is confirmed.
	 */
	private String checkeditemids;// 选中的视屏id
	private Itemclick itemclik = new Itemclick();
	private Boolean isload = false;// 是否刷新
	private int loadseq = 0;// 刷新序号，刷新前发出的分页结果不再追加
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.newsinfo);
		context = this;
		// 初始化界面
		init();
		Commdata app = (Commdata) getApplication();
		user = app.getUser_2();
		
		//得到类型数据
		Intent intent = getIntent();
		// The same type value is passed to every page request, including refresh and paging.
		type=intent.getStringExtra("type");
		nameText.setText(intent.getStringExtra("name"));
		
		// Must run after init() and after user is read, because the request uses the list view and
		// user.getHead().
		requestSubmit();//请求数据
	}

	/**
	 * 监听
	 */
	private View.OnClickListener btnlis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back :
				finish();
				break;
			case R.id.all:
				if (isall) {//全选或者全不选
					videoadapter.configCheckMap(true);
					isall=false;
					alltext.setText("全不选");
				}else{
					videoadapter.configCheckMap(false);
					alltext.setText("全选");
					isall=true;
				}
				videoadapter.notifyDataSetChanged();
				break;
			// Entering edit mode clears every check and resets the select-all label, so each edit
			// session starts with nothing selected; hidedeiamge receives the new isbianji value
			// either way.
			case R.id.bianji:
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
			case R.id.delete:
				// The selection is read before the dialog opens, so the confirm handler submits
				// exactly these ids.
				checkeditemids = videoadapter.getchecked();
				if (Stringcommon.isblank(checkeditemids)) {
					Toast.makeText(context, "对不起，你没有任何要删除的消息",
							Toast.LENGTH_SHORT).show();
				} else {
					showalert("确定删除选中的消息吗?");
				}
				break;
			}
		}
	};

	/**
	 * 初始界面
	 */
	private void init() {
		videos = (MylistView) findViewById(R.id.videos);
		backBtn = (ImageButton) findViewById(R.id.back);
		backBtn.setOnClickListener(btnlis);
		bianji = (Button) findViewById(R.id.bianji);
		bianji.setVisibility(View.GONE);
		alltext = (TextView) findViewById(R.id.alltext);
		nameText=(TextView) findViewById(R.id.nameText);
		bianji.setOnClickListener(btnlis);
		nulldata = (LinearLayout) findViewById(R.id.nulldata);
		footPlan = (LinearLayout) findViewById(R.id.footPlan);
		// Two instances of one layout: footer is attached to the list while a page loads, and
		// footer2 sits in footPlan until the first page-1 response arrives.
		footer = View.inflate(this, R.layout.footmore, null);
		footer2 = View.inflate(this, R.layout.footmore, null);
		all =(LinearLayout) findViewById(R.id.all);
		all_de =(LinearLayout) findViewById(R.id.all_de);
		all_de.setVisibility(View.GONE);
		delete =(LinearLayout) findViewById(R.id.delete);
		all.setOnClickListener(btnlis);
		delete.setOnClickListener(btnlis);
		// One dialog is reused for every delete confirmation, and both of its buttons go to
		// alertListener.
		alertDialog=new AlertDialog.Builder(this).create();
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", alertListener);
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", alertListener);
		footPlan.addView(footer2);
	}
	/**
	 * 请求数据
	 */
	private void requestSubmit() {
		Runnable ru = new Runnable() {

			public void run() {
				// The loading footer added here is removed again by handler case 0.
				videos.addFooterView(footer);
				videolook = UserService.getnewBygroupid(user.getHead(),
						type, currentpage
								+ "", pagesize + "");
				Message message = new Message();
				message.what = 0;
				message.obj = videolook;
				handler.sendMessage(message);
			}
		};
		ThreadPoolUtils.execute(ru);
	}
	/**
	 * 显示提示框
	 * @param msg
	 */
	private void showalert(String msg) {
		alertDialog.setMessage(msg);
		alertDialog.show();
	}
	/**
	 * 隐藏提示框
	 */
	private void hidealert() {
		alertDialog.hide();

	}
	/**
	 * Sends the accept request for one item id, using the user's head as passport or an empty
	 * passport when head is blank. A null response posts nothing; otherwise the server's msg,
	 * defaulting to 失败, is shown through what 36.
	 */
	private void acceptJoin(final String _id){
		String _passport ="";
		if(Stringcommon.isNotblank(user.getHead())){
			
			_passport =user.getHead();
		}
		  final String _ps = _passport;
		  final Runnable acceptTeam = new Runnable(){
			  public void run(){
				  JSONObject _Oj = httpData.getAcceptInfo(_ps, _id);
				  if( _Oj != null && handler != null ){
					  try{
						  Message msg = new Message();
						  msg.what = 36;
						  Bundle bundle = new Bundle();
						  bundle.putString("actMsg", _Oj.optString("msg", "失败"));
						  bundle.putInt("actCode", _Oj.optInt("code",0));
						  msg.setData(bundle);
						  handler.sendMessage(msg);
					  }catch(Exception e){}
				  }
			  }
			};
			ThreadPoolUtils.execute(acceptTeam);
	}
	/**
	 * 对话框listenser
	 */
	DialogInterface.OnClickListener alertListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				Map<Integer, Boolean> map =videoadapter.getCheckMap();
				int count = videoadapter.getCount();
				for (int i = 0; i < count; i++) {
					// count stays fixed while the adapter shrinks, so position moves down by the
					// number of rows removed so far. Example: with 5 rows and rows 1 and 3
					// checked, i=1 removes position 1; then i=3 gives 3-(5-4)=2, which is where
					// the original row 3 now sits.
					int position = i - (count - videoadapter.getCount());
					// The check map is keyed by the original index i, not the shifted position.
					if(map.get(i)!=null && map.get(i) == true) {
						Videoinfo item = (Videoinfo) videoadapter.getItem(position);
						videoadapter.getCheckMap().remove(i); // 删除map中的数据
						videoadapter.remove(position); // 删除数据集合
					}
				}
				// Every check left after the removals is cleared.
				videoadapter.configCheckMap(false);
				videoadapter.notifyDataSetChanged();
				if(videoadapter.getCount()==0){
					nulldata.setVisibility(View.VISIBLE);
					bianji.setVisibility(View.GONE);	
					all_de.setVisibility(View.GONE);
				}
				// The head is read here on the main thread before the background delete call uses
				// it.
				final String myhead = user.getHead();
				// 提交后台修改
				Runnable ru = new Runnable() {
					public void run() {
						Boolean isd = UserService
								.delenews(checkeditemids,myhead);
						// A failed delete posts nothing, and the rows already removed from the
						// adapter stay removed.
						if (isd) {
							
							Message message = new Message();
							message.what = 2;
							message.obj = isd;
							handler.sendMessage(message);
						}
					}
				};
				ThreadPoolUtils.execute(ru);
		
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				hidealert();
				break;
			}
		}
	};
	private Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 0:// 请求第一页数据
				// isload is set only by the refresh listener, so onRefreshFinished runs only after
				// a pull-to-refresh.
				if(isload){
					videos.onRefreshFinished();
					isload=false;
				}
				videolook = (VideosLooked) msg.obj;
				if (videolook == null) {
					nulldata.setVisibility(View.VISIBLE);
					bianji.setVisibility(View.GONE);
				} else {
					// 计算总页数
					if(Stringcommon.isNotblank(videolook.getTotalCount())){
						int allcount = Integer.parseInt(videolook
								.getTotalCount());
						// Rounds up to whole pages: 23 records with pagesize 10 give 23/10+1 = 3
						// pages, while 20 records give exactly 2.
						totalpage = allcount % pagesize > 0 ? allcount / pagesize + 1
								: allcount / pagesize;}
					videolist = videolook.getRecords();
					if (videolist == null || videolist.size() == 0) {
						nulldata.setVisibility(View.VISIBLE);
						bianji.setVisibility(View.GONE);
					} else {
						nulldata.setVisibility(View.GONE);
						bianji.setVisibility(View.VISIBLE);
					}
					// A new adapter is built for every page-1 response, so checks held by the
					// previous adapter are dropped.
					videoadapter = new NesAdapter(context, videolist,
							user, "collect",itemclik);
					// footPlan is hidden right after footer2 is removed, so this removal happens
					// at most once.
					if (footPlan.getVisibility() == View.VISIBLE) {
						footPlan.removeView(footer2);
						footPlan.setVisibility(View.GONE);
					}
					videos.setAdapter(videoadapter);
					videos.removeFooterView(footer);
					videos.setOnRefreshListener(new MylistView.OnRefreshListener() {
						public void toRefresh() {
							currentpage=1;
							isload = true;
							// Bumping loadseq makes any page result requested before this refresh
							// fail the check in case 1.
							loadseq++;
							Runnable ru = new Runnable() {
								public void run() {
									videolook = UserService.getnewBygroupid(user.getHead(),
											type, currentpage
													+ "", pagesize + "");
									Message message = new Message();
									message.what = 0;
									message.obj = videolook;
									handler.sendMessage(message);
								}
							};
							ThreadPoolUtils.execute(ru);
						}
					});
					videos.setOnScrollListener(new MyOnScrollListener());// 监听滚动事件
				}
				break;
			case 1:// 取得分页数据
				VideosLooked pagelook = (VideosLooked) msg.obj;
				// Records are appended only when the result belongs to the current refresh
				// generation and holds records.
				if (msg.arg1 == loadseq && pagelook != null && pagelook.getRecords() != null) {
					addvideos = pagelook.getRecords();
					for (int i = 0; i < addvideos.size(); i++) {
						Videoinfo v = addvideos.get(i);
						videolist.add(v);
					}
				}
				// Even when a result is dropped, finish is restored and the footer is removed, so
				// scrolling can request the next page again.
				videoadapter.notifyDataSetChanged();
				finish = true;
				if (videos.getFooterViewsCount() > 0) {
					videos.removeFooterView(footer);
				}
				break;
			case 36:
				Toast.makeText(context, msg.getData().getString("actMsg"), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * 滚动事件监听
	 */
	private final class MyOnScrollListener implements
			AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
				videos.firstItemIndex = firstVisibleItem;
				int lastItemid = firstVisibleItem + visibleItemCount; // 最后显示项目的id
				int nextpage = currentpage + 1;// 下页的页数
				// The last row must be visible and a further page must exist. Example: with
				// totalpage 3, reaching the bottom on page 1 loads page 2, but on page 3 nextpage
				// is 4 and nothing is requested. Loading is also blocked while in edit mode.
				if (lastItemid == totalItemCount
						&& nextpage <= totalpage && finish && totalpage > 1 && isbianji) {
					finish = false;
					currentpage++;
					videos.addFooterView(footer);
					// The refresh generation is captured now, so the result can later be compared
					// with loadseq.
					final int seq = loadseq;
					Runnable ru = new Runnable() {
						public void run() {
							videolook = UserService
									.getnewBygroupid(user.getHead(),
											type, currentpage
													+ "", pagesize + "");
							Message msg = new Message();
							msg.what = 1;
							msg.arg1 = seq;
							msg.obj = videolook;
							handler.sendMessage(msg);
						}
					};
					ThreadPoolUtils.execute(ru);
				}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}
	}
	
	private class Itemclick implements ListItemClickHelp{

		@Override
		public void onClick(View item, View widget, int i, int which) {
			switch(which){
			case R.id.username:// 个人页面
				// No profile page opens when the user id is blank or "0", or when the source is
				// "system", "13" or "12".
				if (Stringcommon.isblank(videolist.get(i).getUser().getId()) || 
						videolist.get(i).getUser().getId().equals("0") || 
						videolist.get(i).getSource().equals("system") ||
						videolist.get(i).getSource().equals("13") ||
						videolist.get(i).getSource().equals("12")) {
           
				}else{
					Intent intent = new Intent(context,personalPage.class);
					intent.putExtra("_pid", videolist.get(i).getUser().getId());
		      	    startActivity(intent);
				}		
				break;
			case R.id.userimg:// 个人页面
				Log.d("LOGCAT","click news:"+videolist.get(i).getUser().getId()+":"+videolist.get(i).getId());
				if (Stringcommon.isblank(videolist.get(i).getUser().getId()) || 
						videolist.get(i).getUser().getId().equals("0") || 
						videolist.get(i).getSource().equals("system") ||
						videolist.get(i).getSource().equals("13") ||
						videolist.get(i).getSource().equals("12")) {
                   
				}else{
					Intent intent = new Intent(context,personalPage.class);
					intent.putExtra("_pid", videolist.get(i).getUser().getId());
		      	    startActivity(intent);
				}				
				break;
			case R.id.videotext:
				// isok serves as the id of the target: it is passed as vid_key for video items and
				// as pid_key for conference items.
				if(!Stringcommon.isblank(videolist.get(i).getIsok())&&
						!videolist.get(i).getIsok().equals("0")){
				   try{
				    if(videolist.get(i).getSupport().equals("video")){
					    Intent intent = new Intent(getApplication(),playerActivity.class);
					    intent.putExtra("vid_key",videolist.get(i).getIsok());
					    startActivity(intent);
				     }else if (videolist.get(i).getSupport().equals("conference")){
					   Intent intent = new Intent(getApplication(),partyActivity.class);
					   intent.putExtra("pid_key",videolist.get(i).getIsok());
					   startActivity(intent);
				      }
				   }catch(Exception e){e.printStackTrace();}
					
				}	
				break;
			case R.id.acceptBtn:// 接受邀请
				// The row is removed locally right after the request is dispatched, whatever the
				// server later replies.
				acceptJoin(videolist.get(i).getId());	
				videoadapter.getCheckMap().remove(i); // 删除map中的数据
					videoadapter.remove(i); // 删除数据集合
					videoadapter.configCheckMap(false);
				videoadapter.notifyDataSetChanged();
				break;
			}
		}	
	}
}
