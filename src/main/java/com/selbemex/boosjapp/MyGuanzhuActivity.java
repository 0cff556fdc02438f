/*
 * Lists the users followed by the user id from the "userid" extra, 8 per page, and lets each row
 * open a profile or toggle following. onCreate binds views, then requestSubmit fetches page one on
 * a new thread into the shared totalfs field and sends message 0. The handler computes totalpage,
 * shows either the list or the empty view, and installs the adapter and scroll listener. The
 * scroll listener fetches later pages into totalfs and sends message 1, which appends them to
 * fensis and refreshes the adapter.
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
import android.widget.ListView;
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

import java.util.List;

public class MyGuanzhuActivity extends BaseSwipebackActivity{
	
	
	private ImageButton back;
	private Context context;
	private TextView nameText;
	private ListView tealist;
	private CustomProgressDialog pd;
	private VideosLooked totalfs;
	private FensiadapterAdapter gcdradapterAdapter;
	private LinearLayout nulldata;
	private View  footer;

	private Itemclick itemclik=new Itemclick();
	private Userinfo user;
	/**
	 * pagesize is sent with every request and also used to derive totalpage from the total count.
	 */
	private int currentpage=1,pagesize=8,totalpage=0;
	private String userid;
	
	/**
	 * fensis is the list the adapter displays; later pages are appended to it in place, so it must
	 * accept additions.
	 */
	private List<Videoinfo> fensis,addfensis;
	private boolean finish=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.guanzhu);
		context=this;
		init();
		Commdata app=(Commdata)getApplication();
		// requestSubmit and the scroll loader both call user.getHead(), so a stored user is needed
		// from here on.
		user=app.getUser_2();
		Intent intent=getIntent();
		userid=intent.getStringExtra("userid");
		
		requestSubmit(""+currentpage, ""+pagesize,userid);
	}
	
	
	
	private void init(){
		back=(ImageButton)findViewById(R.id.back);
		nameText=(TextView)findViewById(R.id.nameText);
		footer=View.inflate(this, R.layout.footmore, null);
		nulldata=(LinearLayout)findViewById(R.id.nulldata);
		pd=CustomProgressDialog.createDialog(context);
		pd.setMessage("正在加载...");
		tealist=(ListView)findViewById(R.id.tealist);
		back.setOnClickListener(clickBtn);
		
	}
	
	
	private View.OnClickListener clickBtn=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.back:
				finish();
				break;
			
			}
			
		}
	};
	
	/**
	 * Both cases read the totalfs field that the worker thread wrote, not msg.obj.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg){
			int allcount=0;
			switch(msg.what){
			case 0:
				pd.dismiss();
				if(totalfs==null){
					nulldata.setVisibility(View.VISIBLE);
					tealist.setVisibility(View.GONE);
					nameText.setText("关注");
					return;
				}else{
					if(Stringcommon.isNotblank(totalfs.getTotalCount())){
						allcount=Integer.parseInt(totalfs.getTotalCount());
						// This is a ceiling division. Example: 17 records give 17%8 = 1, so 17/8+1
						// = 3 pages; 16 records give 2. A blank count leaves totalpage at 0, and
						// paging never starts.
						totalpage=allcount%pagesize>0?allcount/pagesize+1:allcount/pagesize;
					}
					
				}
				fensis=totalfs.getRecords();
				
				if(fensis==null||fensis.size()==0){
					nulldata.setVisibility(View.VISIBLE);
					nameText.setText("关注");
					tealist.setVisibility(View.GONE);
				}else{
				
					nameText.setText("关注"+"   "+totalfs.getTotalCount());
					tealist.setVisibility(View.VISIBLE);
					nulldata.setVisibility(View.GONE);
					
					
				}
				gcdradapterAdapter=new FensiadapterAdapter(context, fensis,itemclik);
				// Adding the footer before setAdapter makes the ListView wrap the adapter, so
				// later addFooterView calls during loading work on older platform versions. It is
				// removed at once, so it shows only while a page loads.
				tealist.addFooterView(footer);
				tealist.setAdapter( gcdradapterAdapter );
				tealist.removeFooterView(footer);
				tealist.setOnScrollListener( new MyOnScrollListener() );
				break;
			case 1:
				// A null result appends nothing, but still reopens loading and removes the footer.
				addfensis=totalfs==null?null:totalfs.getRecords();
				for(int i=0;addfensis!=null&&i<addfensis.size();i++){
					Videoinfo v1=addfensis.get(i);
					fensis.add(v1);
				}
				gcdradapterAdapter.notifyDataSetChanged();
				finish=true;
				if(tealist.getFooterViewsCount()>0){
					tealist.removeFooterView(footer);
				}
				break;
			}
			
		}
	};
	
	/**
	 * c and t are the page number and page size as strings; user id is the account whose follows
	 * are listed.
	 */
	private void requestSubmit(final String c,final String t,final String userid) {
    	pd.show();
        new Thread() {  
            public void run() {  
            	totalfs=UserService.getguanzhuByuserid(c, t, user.getHead(), userid);
    			Message message = new Message();
    			message.what=0;
    			message.obj=totalfs;
    			handler.sendMessage(message);
             };  
        }.start();  
    }  
	
	
	/**
	 * which is the id of the tapped widget inside the row, and position is the index into fensis.
	 */
	public class Itemclick implements ListItemClickHelp{
		public void onClick(View item, View widget, int position, int which) {
			switch (which) {
			case R.id.linedaren:
				Intent intent = new Intent(getApplication(), personalPage.class);  
				String p=((Videoinfo)fensis.get(position)).getId();
				intent.putExtra( "_pid",  p);
				startActivity(intent);
				break;
			case R.id.guanzhul:
				// Traced: state "0" flips to "1" and sends code 0, and state "1" flips to "0" and
				// sends code 1. State "-1" leaves without a request, and any other state sends
				// code -1 unchanged.
				int code=-1;
				String at=((Videoinfo)fensis.get(position)).getUpstate();
				if(at.equals("0")){
					((Videoinfo)fensis.get(position)).setUpstate("1");
					code=0;
				}else if(at.equals("1")){
					((Videoinfo)fensis.get(position)).setUpstate("0");
				    code=1;
				}else if(at.equals("-1")){
					break;
				}
				gcdradapterAdapter.notifyDataSetChanged();
			    getFollowInfo(((Videoinfo)fensis.get(position)).getId(), code);
				break;
			}
			
		}
	}
	
	/**
	 * Sends the follow change on a pool thread and ignores its result. An exception while building
	 * the task is swallowed, so the row keeps its flipped state.
	 */
	private void getFollowInfo(final String userid,final int _code ){
		try {
			final String _head = user.getHead();
			Runnable httpRun = new Runnable() {
				public void run() {
					
					httpData.getAttentionInfo(_head, userid, _code);
				}
			};
			
			ThreadPoolUtils.execute(httpRun);
		} catch (Exception e) {
		}
	}
	
	
	private final class MyOnScrollListener implements AbsListView.OnScrollListener {  
	        
	        
		  
        /** 
         * (滚动状态改变时调用方法) 
         */  
        @Override  
        public void onScrollStateChanged(AbsListView view,  
                int scrollState) {  
        }  

        /** 
         * 滚动时一直调用的方法,，当firstVisibleItem=0时，说明滚动条处于顶端  在底部时 ， 有visibleItemCount = totalItemCount 
         * @param firstVisibleItem 第一个可见项的索引 
         * @param visibleItemCount 可见的项目数量 
         * @param totalItemCount 所有项目数量 
         */  
        @Override  
        public void onScroll(AbsListView view, int firstVisibleItem,  
                int visibleItemCount, int totalItemCount) {  
        	
        	int lastItemId = firstVisibleItem + visibleItemCount;   //最后一屏的itemid 
	        int start=currentpage+1;
	        // This uses the same bottom-of-list check and page bounds as the first-load check in
	        // the grid activity; for example, currentpage 2 with totalpage 3 loads page 3.
	        if (lastItemId == totalItemCount && start <= totalpage && finish && totalpage>1) {   
		        	//加载更多数据
		        	finish=false;
		        	
		        	currentpage=currentpage+1;
		        	
		        	// The footer is shown while the page loads and is removed when message 1 is
		        	// handled.
		        	tealist.addFooterView(footer);
		        	new Thread() {  
					    public void run() {  
					    	totalfs=UserService.getguanzhuByuserid(""+currentpage, ""+pagesize, user.getHead(), userid);
							Message msg=new Message();
							msg.what=1;
							msg.obj=totalfs;
							handler.sendMessage(msg);
					     };  
					}.start();  
		        } 
        }   
    }  
}
