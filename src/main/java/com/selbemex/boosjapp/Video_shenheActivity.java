/*
 * Shows the current user's videos as a paged, checkable list and sends the checked ones to one of
 * two services, chosen by the "type" extra ("fbh" or "party"). Each network call runs on a plain
 * thread and stores its result in a field or message, then posts to the handler. Message 0 builds
 * the first page and adapter, 1 appends a later page that the scroll listener asked for, and 2 and
 * 3 close the screen after a submit. The scroll listener and the handler share currentpage and the
 * finish flag, so only one page request is in flight at a time. The back key, the back and cancel
 * buttons and the confirm button all broadcast action "baoming" with a "data" count before
 * closing.
 */
package com.selbemex.boosjapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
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
import com.selbemex.adapter.Video_shenhesAdapter;
import com.selbemex.bean.Userinfo;
import com.selbemex.bean.Videoinfo;
import com.selbemex.bean.VideosLooked;
import com.selbemex.sl.ui.swipebacklayout.BaseSwipebackActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Video_shenheActivity extends BaseSwipebackActivity{
	private ListView videos;
	private List<Videoinfo> addvideos;
	private Context context;
	private TextView nameText;
	@SuppressWarnings("unused")
	private String headstr="";
	private Video_shenhesAdapter videoadapter;
	//获取当前第几页
	private int currentpage=1;
	//获取每一页的显示数
	private int pagesize=10;
	/**
	 * Set from the first response's total page count; while it stays 0 the scroll listener never
	 * asks for more pages.
	 */
	private int totalpage=0;
	private List<Videoinfo> videolist;
	private LinearLayout nulldata;
	private LinearLayout backBtn;
	private View footer;
	/**
	 * True when no extra-page request is in flight; cleared by the scroll listener and set again
	 * by handler case 1.
	 */
	private boolean finish=true;
	private noticeAlert tishiwindow;
	private SelectWindow seleteshiwindow;
	private CustomProgressDialog pd;
	private VideosLooked videolook;
	private Button cecll;
	private LinearLayout all_add;
	private Button add;
	private Userinfo user;
	private String fid;
	//判断是否是发布会
	private String type="";
	/**
	 * Checked ids as one string, captured when add is tapped; the party path later sends this
	 * string unchanged.
	 */
	private String checkeditemids;
	/**
	 * Written on the worker thread by the party call and read by handler case 3.
	 */
	private Boolean isjoinp=false;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_shenhe);
		context=this;
		//初始化相关控件和变量
		init();
		Commdata app=(Commdata)getApplication();	
		user=app.getUser_2();
		headstr=user.getHead();
		Intent intent=getIntent();
		// The "fid" extra must be present: getStringExtra returns null when it is missing, and
		// toString would then throw.
		fid=intent.getStringExtra("fid").toString();
		try
		{
			// A missing "type" extra throws on toString, so the catch falls back to "fbh".
			type=intent.getStringExtra("type").toString();
		}catch(Exception ex)
		{
			type="fbh";
		}
		// Any other type value leaves the title as it is, and confirming then only broadcasts and
		// closes.
		if(type.equals("fbh"))
		{
			nameText.setText("添加到发布会");
		}else if(type.equals("party"))
		{
			nameText.setText("添加到活动");
		}
		//启动加载数据的进程
		requestSubmit(currentpage+"",pagesize+"");	
	}
	//初始化控件还有变量
	private void init()
	{
		//初始化变量
		videos=(ListView)findViewById(R.id.videos);
		nameText=(TextView)findViewById(R.id.nameText);
		nulldata=(LinearLayout)findViewById(R.id.nulldata);
		backBtn=(LinearLayout)findViewById(R.id.backBtn);
		cecll=(Button)findViewById(R.id.cecll);
		add=(Button)findViewById(R.id.add);
		all_add=(LinearLayout)findViewById(R.id.all_add);
		//初始化按钮的监听器
		backBtn.setOnClickListener(this.btnlis);
		cecll.setOnClickListener(this.btnlis);
		add.setOnClickListener(this.btnlis);
		seleteshiwindow=new SelectWindow(this, itemsOnClick);
		//初始化提示框
 	    tishiwindow=new noticeAlert(this,itemsOnClick);
	    footer=View.inflate(this, R.layout.footmore, null);	
	    pd=CustomProgressDialog.createDialog(context);
	    pd.setMessage("正在加载...");
	}
	/**
	 * Requests the page from the fields currentpage and pagesize plus the user's head value, then
	 * posts message 0; the handler reads the shared videolook field.
	 */
	private void requestSubmit(final String page,final String size)
	{		
		pd.show();					
		new Thread() {		
			@Override
			public void run() {
				videolook= UserService.addVideoByfbh(currentpage+"",pagesize+"",user.getHead());
				Message message = new Message();
				message.what=0;
				message.obj=videolook;
				handler.sendMessage(message);				
			}			
		}.start();
	}
	//添加视频到发布会的子线程
	private void addvideo(final ArrayList<String> videoids)
	{
		new Thread(){
			@Override
			public void run() {						
				// Message 2 is posted whatever this call does, and the handler simply closes.
				UserService.addfbhvideo(fid, videoids, user.getHead());	
				Message message = new Message();
				message.what=2;
				handler.sendMessage(message);				
			}
		}.start();
	}
	//添加到活动中
		private void addvideotopart(final String videoids)
		{
			new Thread(){
				@Override
				public void run() {						
					isjoinp=UserService.addpartvideo(fid, videoids, user.getHead());	
					Message message = new Message();
					message.what=3;
					message.obj=isjoinp;
					handler.sendMessage(message);				
				}
			}.start();
		}
	/**
	 * Only the back key is consumed: it broadcasts "0" so the listener sees that nothing was
	 * added, then closes.
	 */
	public  boolean onKeyDown(int keyCode, KeyEvent event) {            
		boolean flag=false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {					
			Intent intent = new Intent();
            intent.putExtra("data", "0");
			intent.setAction("baoming");
			context.sendBroadcast(intent);        
            finish();  
            flag=true;
        }  
		return flag;        
	}  
	//返回、取消和添加按钮的点击事件
	private LinearLayout.OnClickListener btnlis=new LinearLayout.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId())
			{
				case R.id.backBtn:
				{
					//发送广播
					Intent intent = new Intent();
	                intent.putExtra("data", "0");
					intent.setAction("baoming");
					context.sendBroadcast(intent);
					finish();
					break;
				}
				case R.id.cecll:
				{
					//发送广播
					Intent intent = new Intent();
	                intent.putExtra("data", "0");
					intent.setAction("baoming");
					context.sendBroadcast(intent);
					finish();
					break;
				}
				case R.id.add:
				{
					// The adapter reports the checked items as a string; a blank string means
					// nothing is checked.
					checkeditemids=videoadapter.getchecked();
					if(Stringcommon.isblank(checkeditemids))
					{
						Toast.makeText(context, "对不起，您没有任何要添加的视频", Toast.LENGTH_SHORT).show();
					}else
					{
						if(type.equals("fbh"))
						{
							seleteshiwindow.settishitext("确定将选中的视频添加到发布会吗?");
						}else if(type.equals("party"))
						{
							seleteshiwindow.settishitext("确定将选中的视频添加到活动吗?");
						}
						// The confirm popup is centred over the root layout; its buttons are
						// handled by itemsOnClick.
						seleteshiwindow.showAtLocation((View) findViewById(R.id.shenhel), Gravity.CENTER, 0, 0);
					}
					break;
				}
			}			
		}		
	};
	//处理子线程返回的消息
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {				
			switch(msg.what)
			{
				case 0:
				{			
					pd.dismiss();
					// A null result means the load failed, so the empty view is shown and the add
					// bar is hidden.
					if(videolook==null)
					{
						nulldata.setVisibility(View.VISIBLE);
						all_add.setVisibility(View.GONE);
						
					}else
					{
						videolist=videolook.getRecords();
						if(videolist.size()==0)
						{
							all_add.setVisibility(View.GONE);
							nulldata.setVisibility(View.VISIBLE);
						}else
						{
							nulldata.setVisibility(View.GONE);
							all_add.setVisibility(View.VISIBLE);							
							// A blank total leaves totalpage at 0, so only this first page is ever
							// shown.
							if(Stringcommon.isNotblank(videolook.getTotalPage()))
							{
								totalpage=Integer.parseInt(videolook.getTotalPage());
							}
							videoadapter=new Video_shenhesAdapter(context,videolist,user,"look");
							// Adding a footer before setAdapter makes the list wrap the adapter,
							// so footers can be added and removed later while paging.
							videos.addFooterView(footer);
							videos.setAdapter(videoadapter);
							videos.removeFooterView(footer);
							//视频列表滚动监听开始
							videos.setOnScrollListener(new MyOnScrollListener());
							//视频列表滚动监听结束	
							if(videolook.getRecords().size()!=0){
							 videos.setOnItemClickListener(new AdapterView.OnItemClickListener() {							 
									@Override
									public void onItemClick(AdapterView<?> parent, View view,int position, long id) {								
										Videoinfo videoinfo = (Videoinfo)videos.getItemAtPosition(position);						
										Intent intent=new Intent(getApplication(),playerActivity.class);						
										intent.putExtra("vid_key", videoinfo.getVideoid());
										// The progress text is passed without its percent sign,
										// e.g. "45%" becomes "45".
										intent.putExtra("v_pre", (videoinfo.getJindu().replaceAll("%", "")));
										startActivity(intent);
									}
								});
							 }
						}
							
					}						
					break;
				}
				case 1:
				{			
					VideosLooked page=(VideosLooked)msg.obj;
					// A failed page (null) is treated as an empty page, so the list is left
					// unchanged.
					addvideos=page!=null?page.getRecords():new ArrayList<Videoinfo>();
					for (int i = 0; i < addvideos.size(); i++) {							
						Videoinfo video=addvideos.get(i);
						videolist.add(video);
					}
					videoadapter.notifyDataSetChanged();
					// Stepping the page back lets the next scroll retry the same page, e.g. if
					// page 3 fails, currentpage returns to 2 and the next request is for 3 again.
					if(page==null)
					{
						currentpage=currentpage-1;
					}
					// Reopens paging only after the results are appended, so overlapping scroll
					// events cannot start a second request.
					finish=true;
					if (videos.getFooterViewsCount() > 0) {		
						videos.removeFooterView(footer);
					}
					break;
				}				
				case 2:
				{
					finish();
					break;
				}
				case 3:
				{
					if(isjoinp)
					{
						Toast.makeText(getApplicationContext(), "视频添加成功", Toast.LENGTH_SHORT).show();
					}else
					{
						Toast.makeText(getApplicationContext(), "对不起，视频添加失败", Toast.LENGTH_SHORT).show();
					}					
					finish();
					break;
				}
				default:
				{
					break;
				}
			}
		}				
	};
	//提示框和选择框的按钮点击事件
		private View.OnClickListener itemsOnClick=new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				switch(v.getId())
				{
					case R.id.btnok:					
					{
						if(tishiwindow.isShowing())
						{
							tishiwindow.dismiss();
						}
						break;
					}
					case R.id.sbtncell:
					{
						//取消按钮
						if(seleteshiwindow.isShowing())
						{
							seleteshiwindow.dismiss();
						}
						break;
					}
					case R.id.sbtnok:
					{
						ArrayList<String>videoids=new ArrayList<String>();
						//收集选中的视频
						Map<Integer, Boolean>m=videoadapter.getCheckMap();
						int count=videoadapter.getCount();
						for(int index=0;index<count;index++)
						{
							// count equals getCount() here, so the offset is 0 and iptindex equals
							// index.
							int iptindex=index-(count-videoadapter.getCount());
							if(m.get(index)!=null&&m.get(index))
							{
								Videoinfo bean=(Videoinfo)videoadapter.getItem(iptindex);
								videoids.add(bean.getVideoid());								
							}	
						}	
						// With nothing selected no service call is made, but the broadcast below
						// still reports "0".
						if(videoids.size()>0)
						{
							if(type.equals("fbh")){
								addvideo(videoids);
							}else if(type.equals("party")){
								// The party service takes the id string captured when add was
								// tapped, not the list built above.
								addvideotopart(checkeditemids);
							}
						}						
						Intent intent = new Intent();
		                intent.putExtra("data", videoids.size()+"");
						intent.setAction("baoming");
						context.sendBroadcast(intent);
						if(seleteshiwindow.isShowing())
						{
							seleteshiwindow.dismiss();
						}
						// The screen closes right after the worker thread starts; the thread's
						// handler message arrives later.
						finish();
						break;
					}
				}
			}	
		};
		private final class MyOnScrollListener implements AbsListView.OnScrollListener{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}	
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Index just past the last visible row, e.g. first 5 plus 6 visible gives 11,
				// which equals a total of 11 when the list is scrolled to the end.
				int lastItem = firstVisibleItem + visibleItemCount;					
				int nextpage=currentpage+1;			
				// Loads only while another page exists, e.g. currentpage 2 and totalpage 3 allows
				// page 3.
				if (lastItem == totalItemCount&&nextpage<=totalpage) {			
					// onScroll fires many times during one fling, so the flag lets only the first
					// call start a request.
					if (finish&&totalpage>1) {
						finish=false;
						currentpage=currentpage+1;						
				    	// The footer shows loading while the request runs; handler case 1 removes
				    	// it.
				    	videos.addFooterView(footer);
						new Thread() {		
							public void run() {
								videolook= UserService.addVideoByfbh(currentpage+"",pagesize+"",user.getHead());
								// A null result is sent with no records, so finish is set back and
								// the page can be requested again.
								if (videolook != null) {							
									Message msg = new Message();
									msg.what=1;
									msg.obj=videolook;
									handler.sendMessage(msg);						
								} else {
									Message msg = new Message();
									msg.what=1;
									handler.sendMessage(msg);
								}
						    }
						}.start();							
					
					}					
				}		
							
			}		
		}
}
