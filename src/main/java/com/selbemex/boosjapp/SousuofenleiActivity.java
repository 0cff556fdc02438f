/*
 * Shows a paged grid of videos that can be narrowed by up to six rows of filter choices fetched
 * from UserService. Startup fetches the filter groups and the first unfiltered page on the thread
 * pool; both results come back as messages to the main-thread handler, which updates the views.
 * Picking a filter value rebuilds the query string from every row's current choice and reloads
 * from page 1. Scrolling to the end of the grid appends the next page. A request counter shared by
 * both fetch paths makes replies from superseded searches get dropped.
 */
package com.selbemex.boosjapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbemex.Common.Commdata;
import com.selbemex.Common.HorizontalScrollListView;
import com.selbemex.Common.Stringcommon;
import com.selbemex.Service.UserService;
import com.selbemex.adapter.GridBySearchAdapter;
import com.selbemex.adapter.sousuofenleidapterAdapter;
import com.selbemex.bean.MessageInfo;
import com.selbemex.bean.SearchBysort;
import com.selbemex.bean.Userinfo;
import com.selbemex.bean.Videoinfo;
import com.selbemex.bean.VideosLooked;
import com.selbemex.net.ThreadPoolUtils;
import com.selbemex.sl.ui.swipebacklayout.BaseSwipebackActivity;
import com.selbemex.values.dimens;

import java.util.List;

public class SousuofenleiActivity extends BaseSwipebackActivity {

	private Context context;
	private Userinfo user;
	/**
	 * Updated on every scroll event so the grid can be put back at the same row after a page is
	 * appended and the adapter is replaced.
	 */
	int firstVisible;// 判断列表滚动时上下滚动索引值
	private int currentpage =1;//当前页
	private int pagesize = 10;// 设置一页显示10条信息
	private int totalpage = 0;// 初始化总页数为0
	/**
	 * Acts as a load gate: false while a page is being fetched, so scrolling cannot start a
	 * second fetch for the same page.
	 */
	private boolean finish = true;
	/**
	 * Counts full searches; each reply carries the value current when its request was made, and
	 * the handler drops replies whose value no longer matches, so a slow reply to an older filter
	 * choice cannot overwrite newer results.
	 */
	private int requestgen = 0;
	

	private TextView setpoint,type1,type2,type3,type4,type5,type6;
	private CustomProgressDialog pd;
	private sousuofenleidapterAdapter xingshiapt,fenleiapt,suduapt,nanduapt,bushuapt,fenjieapt;
	private ImageView pointsq;
	private ImageButton back;
	
	private HorizontalScrollListView fenjieg,xingshig,sudug,fenleig,nandug,bushug;
	private GridView gridvideo;
	private LinearLayout nulldata,zhankailine,lineset,lin1,lin2,lin3,lin4,lin5,lin6;
	/**
	 * canshu keeps the last query string built from the filters, so that rquestsubmit1 pages
	 * through the same filtered search.
	 */
	private String headstr = "",canshu="";
	/**
	 * False while the filter panel is shown, which is the starting state; the first tap on
	 * zhankailine hides the panel and sets it to true.
	 */
	private Boolean iszhankai=false;
	private List<Videoinfo> videos; 
	private List<Videoinfo> addvideos;
	private List<MessageInfo> infos1,infos2,infos3,infos4,infos5,infos6;
	private List<SearchBysort> types;
	private VideosLooked videosLooked,addvideosLooked; 
	/////////////////搜索条件定义
	private String po1="001",po2="001",po3="001",po4="001",po5="001",po6="001"; 
	/**
	 * Filter groups for rows 1 to 6, set from the fetched list in order; a row stays null if fewer
	 * groups came back, and getcanshustr then skips it.
	 */
	private SearchBysort sort1,sort2,sort3,sort4,sort5,sort6;
	private TextView more;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sousuo);
		// The user comes from application-wide state; with no user, headstr stays empty and is
		// sent as such with every search.
		Commdata commdata = (Commdata)getApplication();
		user = commdata.getUser_2();
		if (user!=null){
		   headstr = user.getHead();}
		context =SousuofenleiActivity.this;
		
		// init must run after setContentView, because it looks up views in that layout.
		init();
	}

	private void init() {
		back=(ImageButton)findViewById(R.id.back);
		pointsq=(ImageView)findViewById(R.id.pointsq);
		setpoint=(TextView)findViewById(R.id.setpoint);
		
		fenleig = (HorizontalScrollListView) findViewById(R.id.fenleig);
		xingshig = (HorizontalScrollListView) findViewById(R.id.xingshig);
		sudug = (HorizontalScrollListView) findViewById(R.id.sudug);
		nandug = (HorizontalScrollListView) findViewById(R.id.nandug);
		bushug = (HorizontalScrollListView) findViewById(R.id.bushug);
		fenjieg = (HorizontalScrollListView) findViewById(R.id.fenjieg);
		gridvideo=(GridView)findViewById(R.id.hisg);
		more=(TextView)findViewById(R.id.more);
		more.setVisibility(View.GONE);
		type1=(TextView)findViewById(R.id.type1);
		type2=(TextView)findViewById(R.id.type2);
		type3=(TextView)findViewById(R.id.type3);
		type4=(TextView)findViewById(R.id.type4);
		type5=(TextView)findViewById(R.id.type5);
		type6=(TextView)findViewById(R.id.type6);
		nulldata=(LinearLayout)findViewById(R.id.nulldata);
		
		lineset=(LinearLayout)findViewById(R.id.lineset);
		zhankailine=(LinearLayout)findViewById(R.id.zhankailine);
		
		lin1=(LinearLayout)findViewById(R.id.lin1);
		lin2=(LinearLayout)findViewById(R.id.lin2);
		lin3=(LinearLayout)findViewById(R.id.lin3);
		lin4=(LinearLayout)findViewById(R.id.lin4);
		lin5=(LinearLayout)findViewById(R.id.lin5);
		lin6=(LinearLayout)findViewById(R.id.lin6);
		
		pd=CustomProgressDialog.createDialog(context);
		pd.setMessage("正在加载...");
		
		back.setOnClickListener(clickBtn);
		zhankailine.setOnClickListener(clickBtn);
		// Both fetches start at once and may finish in either order, since each is handled by its
		// own message type.
		rquestsubmittypes();
		rquestsubmit("");
		
	}
	
	/**
	 * The list is written to the field from the pool thread, and the what=2 handler case reads
	 * that field instead of msg.obj.
	 */
	public void rquestsubmittypes(){
		Runnable ru = new Runnable() {

			@Override
			public void run() {
				types = UserService.getsearchtypes("1362");
				
				Message message = new Message();
				message.what = 2;
				message.obj = types;
				handler.sendMessage(message);

			}
		};
		ThreadPoolUtils.execute(ru);
	}
	
	/**
	 * The parameter hides the canshu field, so the first request sends exactly the string passed
	 * in, "" at startup. Raising requestgen here makes any fetch still running stale. Setting
	 * finish to false stops the scroll listener from asking for page 2 before page 1 has arrived.
	 */
	public void rquestsubmit(final String canshu) {
		
		pd=CustomProgressDialog.createDialog(context);
		pd.setMessage("正在加载...");
		pd.show();
		final int gen = ++requestgen;
		finish = false;
		Runnable ru = new Runnable() {

			@Override
			public void run() {
				// currentpage is read when the task runs, so callers must set it before calling
				// this method.
				VideosLooked result = UserService.searchVideoByType(""+currentpage, ""+pagesize,headstr,canshu);

				Message message = new Message();
				message.what = 0;
				message.obj = result;
				message.arg1 = gen;
				handler.sendMessage(message);

			}
		};
		ThreadPoolUtils.execute(ru);
	}
	
	/**
	 * Fetches the next page with the stored query. It reuses the current generation rather than
	 * raising it, so its reply counts only if no new filter search starts in the meantime.
	 */
	public void rquestsubmit1() {
		final int gen = requestgen;
			
		Runnable ru = new Runnable() {

			@Override
			public void run() {
				VideosLooked result = UserService.searchVideoByType(""+currentpage, ""+pagesize,headstr,canshu);

				Message message = new Message();
				message.what = 1;
				message.obj = result;
				message.arg1 = gen;
				handler.sendMessage(message);

			}
		};
		ThreadPoolUtils.execute(ru);
	}
	
	private View.OnClickListener clickBtn = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			 case R.id.lineset:
				 // Tapping lineset only attaches listeners again; it shows or hides nothing.
				 lineset.setOnClickListener(clickBtn);
				 zhankailine.setOnClickListener(clickBtn);
				 break;
			 case R.id.zhankailine:
				 // Showing the panel again sets the label to 收起 and an up arrow; hiding it sets 展开
				 // and a down arrow.
				 if(iszhankai){
				     lineset.setVisibility(View.VISIBLE);
				  pointsq=(ImageView)findViewById(R.id.pointsq);
				  setpoint=(TextView)findViewById(R.id.setpoint);
				  setpoint.setText("收起");
				  pointsq.setImageResource(R.drawable.xiangshang);
				  iszhankai=false;
			   }else{
				  lineset.setVisibility(View.GONE);
				  iszhankai=true;
				  setpoint.setText("展开");
				  pointsq.setImageResource(R.drawable.xiangxia);
				 }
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
			case 0:// 首页数据返回
				// A stale reply leaves finish and the dialog alone; the newer search that made it
				// stale will dismiss its own dialog and set finish to true when its reply arrives.
				if (msg.arg1 != requestgen) {
					break;
				}
				pd.dismiss();
				finish = true;
				videosLooked = (VideosLooked) msg.obj;
				// A null result shows the empty-data view in place of the grid and keeps the old
				// totalpage and video list.
				if(videosLooked==null){
				 nulldata.setVisibility(View.VISIBLE);
				 gridvideo.setVisibility(View.GONE);
				 
				}else{
					gridvideo.setVisibility(View.VISIBLE);
				 nulldata.setVisibility(View.GONE);
				// With a blank total-page value the grid is made visible but keeps its old adapter
				// and list, and the scroll listener is not attached on this pass.
				if (Stringcommon.isNotblank(videosLooked.getTotalPage())){
				   totalpage = Integer.parseInt(videosLooked.getTotalPage());
				   videos=videosLooked.getRecords();
				   GridBySearchAdapter gridhisApt = new GridBySearchAdapter(context, videos,"stype");
				   gridvideo.setAdapter(gridhisApt);
				   gridvideo.setOnItemClickListener(new ItemClickListener());
				   gridvideo.setOnScrollListener(new MyOnScrollListener());
				}}
				break;
			case 1:// 获取后续数据
				// The loading label is hidden before the generation check, so even a stale reply
				// clears it.
				more.setVisibility(View.GONE);
				if (msg.arg1 != requestgen) {
					break;
				}
				addvideosLooked = (VideosLooked) msg.obj;
				if (addvideosLooked == null) {
					// A failed page fetch rolls back the page counter raised by the scroll
					// listener, so the next scroll to the end asks for the same page again.
					currentpage = currentpage - 1;
					finish = true;
					break;
				}
				addvideos = addvideosLooked.getRecords();
				// Records are appended to the same list that hisg clicks index into, so list
				// positions keep matching the grid.
				for (int i = 0; i < addvideos.size(); i++) {
					Videoinfo v = addvideos.get(i);
					videos.add(v);
				}
				finish = true;
				GridBySearchAdapter gridhisApt = new GridBySearchAdapter(context, videos,"stype");
				gridvideo.setAdapter(gridhisApt);
				// Replacing the adapter resets the grid to the top; moving to the saved first
				// visible row puts the user back where they were.
				gridvideo.setSelection(firstVisible);
				break;
			case 2:
				if(types!=null){
					gettypedata();
				}
				break;
			default:
				break;
			
			}
		
		
		}
	};
 
	 private void gettypedata(){
		 
		 // Types are matched to the six fixed rows by position; any entries after the sixth are
		 // ignored, and rows with no type stay as they are in the layout.
		 for(int i=0;i<types.size();i++){
			 if(i==0){
				 lin1.setVisibility(View.VISIBLE);
				 sort1=types.get(i);
				 infos1=sort1.getNamesbytype();
				 type1.setText(sort1.getTypename());
				 xingshiapt=new sousuofenleidapterAdapter(context, infos1,null);
				 xingshig.setAdapter(xingshiapt);
				 // Row height is 50 times the app scale, cut to an int; for example, a scale of
				 // 1.5 gives 75 and a scale of 1.33 gives 66.
				 xingshig.getLayoutParams().height=  new Double((Double) (50*dimens.appScale)).intValue();
				 xingshig.setOnItemClickListener(new ItemClickListener());
			 }else if(i==1){
				 lin2.setVisibility(View.VISIBLE);
				 sort2=types.get(i);
				 infos2=sort2.getNamesbytype();
				 type2.setText(sort2.getTypename());
				 fenleiapt=new sousuofenleidapterAdapter(context, infos2,null);
				 fenleig.setAdapter(fenleiapt);
				 fenleig.getLayoutParams().height=  new Double((Double) (50*dimens.appScale)).intValue();
				 fenleig.setOnItemClickListener(new ItemClickListener());
			 }else if(i==2){
				 lin3.setVisibility(View.VISIBLE);
				 sort3=types.get(i);
				 infos3=sort3.getNamesbytype();
				 type3.setText(sort3.getTypename());
				 sudug.getLayoutParams().height=  new Double((Double) (50*dimens.appScale)).intValue();
				 suduapt=new sousuofenleidapterAdapter(context, infos3,null);
				 sudug.setAdapter(suduapt);
				 sudug.setOnItemClickListener(new ItemClickListener());
			 }else if(i==3){
				 lin4.setVisibility(View.VISIBLE);
				 sort4=types.get(i);
				 infos4=sort4.getNamesbytype();
				 type4.setText(sort4.getTypename());
				 nanduapt=new sousuofenleidapterAdapter(context, infos4,null);
				 nandug.setAdapter(nanduapt);
				 nandug.getLayoutParams().height=  new Double((Double) (50*dimens.appScale)).intValue();
				 nandug.setOnItemClickListener(new ItemClickListener());
			 }else if(i==4){
				 lin5.setVisibility(View.VISIBLE);
				 sort5=types.get(i);
				 infos5=sort5.getNamesbytype();
				 type5.setText(sort5.getTypename());
				 bushug.getLayoutParams().height=  new Double((Double) (50*dimens.appScale)).intValue();
				 bushuapt=new sousuofenleidapterAdapter(context, infos5,null);
				 bushug.setAdapter(bushuapt);
				 bushug.setOnItemClickListener(new ItemClickListener());
			 }else if(i==5){
				 lin6.setVisibility(View.VISIBLE);
				 sort6=types.get(i);
				 infos6=sort6.getNamesbytype();
				 type6.setText(sort6.getTypename());
				 fenjieapt=new sousuofenleidapterAdapter(context, infos6,null);
				 fenjieg.getLayoutParams().height=  new Double((Double) (50*dimens.appScale)).intValue();
				 fenjieg.setAdapter(fenjieapt);
				 fenjieg.setOnItemClickListener(new ItemClickListener());
			 }
		 }
	
		 
	 }
	 
	 /**
	  * Adds a "&p<group id>=<code>" part for each row whose choice is not "001", in row order. For
	  * example, with sort2 id 7 and po2 "003" and all other rows still "001", the result is
	  * "&p7=003". With no choices made the result is "", the same as the startup search.
	  */
	 private String getcanshustr(){
		 String canshu="";
		 if(!po1.equals("001")&&sort1!=null){
			 canshu=canshu+"&p"+sort1.getId()+"="+po1;
		 }
		 if(!po2.equals("001")&&sort2!=null){
			 canshu=canshu+"&p"+sort2.getId()+"="+po2;
		 }
		 if(!po3.equals("001")&&sort3!=null){
			 canshu=canshu+"&p"+sort3.getId()+"="+po3;
		 }
		 if(!po4.equals("001")&&sort4!=null){
			 canshu=canshu+"&p"+sort4.getId()+"="+po4;
		 }
		 if(!po5.equals("001")&&sort5!=null){
			 canshu=canshu+"&p"+sort5.getId()+"="+po5;
		 }
		 if(!po6.equals("001")&&sort6!=null){
			 canshu=canshu+"&p"+sort6.getId()+"="+po6;
		 }
		return canshu;
	 }
	 
	 private void openPlayerView(String _vid) {
			Intent intent = new Intent(getApplication(), playerActivity.class); 
			intent.putExtra("vid_key", _vid);
			startActivity(intent);
		}
	 
	  /**
	   * One listener type serves the video grid and all six filter rows; it tells them apart by
	   * the id of the view that was tapped.
	   */
	  class ItemClickListener implements AdapterView.OnItemClickListener {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowid) {

				switch (parent.getId()) {
				
				case R.id.hisg:
					// Positions match the videos list, because every adapter on hisg is built from
					// that same list.
					Videoinfo v = videos.get(position);
					openPlayerView(v.getVideoid());
					break;
				 case R.id.xingshig:
					 // Each filter row works the same way: store the picked code, highlight it in
					 // that row's adapter, go back to page 1 and run a new full search with every
					 // row's choices. The other rows put currentpage=1 after getcanshustr, which
					 // makes no difference because the query string does not include the page.
					 po1=infos1.get(position).getCode();
					 xingshiapt.setpos(position);
					 xingshiapt.notifyDataSetChanged();
					 currentpage=1;
					 canshu=getcanshustr();
					 rquestsubmit(canshu);
					 Log.i("canshu", canshu);
					 break;
				case R.id.fenleig://分类
					 po2=infos2.get(position).getCode();
					 fenleiapt.setpos(position);
					 fenleiapt.notifyDataSetChanged();
					 canshu=getcanshustr();
					 currentpage=1;
					 Log.i("canshu", canshu);
					 rquestsubmit(canshu);
					 break;
				 case R.id.sudug://速度
					 po3=infos3.get(position).getCode();
					 suduapt.setpos(position);
					 suduapt.notifyDataSetChanged();
					 canshu=getcanshustr();
					 currentpage=1;
					 rquestsubmit(canshu);
					 Log.i("canshu", canshu);
					 break;
				 case R.id.nandug://难度
					 po4=infos4.get(position).getCode();
					 nanduapt.setpos(position);
					 nanduapt.notifyDataSetChanged();
					 canshu=getcanshustr();
					 currentpage=1;
					 rquestsubmit(canshu);
					 Log.i("canshu", canshu);
					 break;
				 case R.id.bushug://部数
					 po5=infos5.get(position).getCode();
					 bushuapt.setpos(position);
					 bushuapt.notifyDataSetChanged();
					 canshu=getcanshustr();
					 currentpage=1;
					 rquestsubmit(canshu);
					 Log.i("canshu", canshu);
					 break;
				 case R.id.fenjieg://分解
					 po6=infos6.get(position).getCode();
					 fenjieapt.setpos(position);
					 fenjieapt.notifyDataSetChanged();
					 canshu=getcanshustr();
					 currentpage=1;
					 Log.i("canshu", canshu);
					 rquestsubmit(canshu);
					 break;
				default:
					break;
				}

			}
	  } 
	 ///添加滚动监听事件，进行分页加载数据
	private final class MyOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// Example: on page 1 of 3 with 10 videos, first visible 6 and 4 visible give lastItem
			// 10, which equals the list size, so page 2 is requested. On page 3, nextPage 4 is
			// greater than totalpage, so nothing happens.
			firstVisible = firstVisibleItem;
			int lastItem = firstVisibleItem + visibleItemCount;
			int nextPage = currentpage + 1;
			if (lastItem == videos.size() && nextPage <= totalpage && finish && totalpage > 1) {

				more.setVisibility(View.VISIBLE);
				// finish is set to false before the fetch starts, so the many onScroll calls that
				// follow cannot request the same page again before the reply arrives.
				finish = false;
				currentpage = currentpage + 1;
				rquestsubmit1();

			}

		}

	}
	
	
}
