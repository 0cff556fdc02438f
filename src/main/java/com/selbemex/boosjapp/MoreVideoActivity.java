/*
 * Shows a paged grid of videos from one of two JSON sources, picked by the intent's "type" extra
 * ("home" or "sinpro"), and opens a player when a cell is tapped. onCreate reads the extras and
 * builds the main-thread handler. It then calls init, which binds views and calls requestdata to
 * fetch page one on a pool thread and send message 1 back. The handler parses the body, sets
 * totalpage and installs the adapter and listeners. The scroll listener fetches later pages with
 * AsyncHttpClient and appends them to morevideos, sharing currentpage, totalpage and finish with
 * the first load.
 */
package com.selbemex.boosjapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selbemex.Common.Commdata;
import com.selbemex.Common.HttpUtil;
import com.selbemex.Common.Stringcommon;
import com.selbemex.adapter.GridBySearchAdapter;
import com.selbemex.bean.Userinfo;
import com.selbemex.bean.Videoinfo;
import com.selbemex.config.deviceInfo;
import com.selbemex.net.ThreadPoolUtils;
import com.selbemex.net.httpData;
import com.selbemex.sl.ui.swipebacklayout.BaseSwipebackActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 更多视频类
 */
public class MoreVideoActivity extends BaseSwipebackActivity{
	
	
	private ImageButton back;
	private Context context;
	private TextView nameText;
	private GridView moregrid;
	
	
	/**
	 * newsJO holds the raw response, written by the worker thread in requestdata and read by the
	 * handler. headstr is the user's head value sent with the first request; it stays null when no
	 * user is stored.
	 */
	private String newsJO = "",headstr; 
	/**
	 * currentpage is the last page requested. totalpage starts at 2 and is replaced once the first
	 * response is parsed.
	 */
	private int currentpage=1,totalpage=2;
	
	private String waycanshu="",cid="1362";
	/**
	 * Both parsers assign a fresh list here on each call, so a returned list is never reused by a
	 * later page.
	 */
	private List listdata=new ArrayList();
	private List<Videoinfo> morevideos=new ArrayList<Videoinfo>();
	
	private TextView more;
	/**
	 * Blocks a second page request while one is in flight. The scroll listener clears it, and the
	 * success and failure callbacks set it back.
	 */
	private Boolean finish=true;
	
	private CustomProgressDialog pd;
	
	private Userinfo user;
	
	private String title="",type="home",category="";
	
	private Handler mhandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.morevideo);
		context=this;
		
		 Commdata app=(Commdata)getApplication();
			user=app.getUser_2();
			
			Intent intent=getIntent();
			// Only the values "home" and "sinpro" lead to a URL and a parser; any other type
			// builds neither.
			type=intent.getStringExtra("type");
			waycanshu=intent.getStringExtra("way");
			title=intent.getStringExtra("title");
			cid=intent.getStringExtra("cid");
			category=intent.getStringExtra("category");
			// Blank extras fall back to these defaults, so both URLs always carry a way and a cid
			// value.
			if(Stringcommon.isblank(waycanshu))
				waycanshu="WV2PTL";
			if(Stringcommon.isblank(cid))
				cid="1362";
			if(user!=null)
				headstr=user.getHead();
			// The handler is created on the main thread, so handleMessage runs there and may touch
			// the views and the dialog.
			mhandler=new Handler(){
				public void handleMessage(Message msg){
					switch(msg.what){
					case 1:
						try {
							pd.dismiss();
							JSONObject json=new JSONObject(new String(newsJO));
							json=json.getJSONObject("body");
							if(type.equals("home")){
								try {
									
									JSONObject jpage=json.getJSONObject("page");
									// The page count comes from body.page.totalPage. If that is
									// missing or not a number, totalpage becomes 1, and the scroll
									// check (totalpage > 1) then never loads more.
									totalpage=Integer.parseInt(jpage.optString("totalPage", "0"));
								} catch (Exception e) {
									totalpage=1;
									e.printStackTrace();
								}
								
								morevideos=givedatachage(json);
							}else if(type.equals("sinpro")){
								try {
									
									// For "sinpro", totalPage sits directly in body. A missing
									// value reads as "0", which stops paging. A non-numeric value
									// leaves the previous totalpage in place.
									totalpage=Integer.parseInt(json.optString("totalPage", "0"));
								} catch (Exception e) {
									e.printStackTrace();
								}
								morevideos=singlevideo(json);
							}
							
							// The adapter wraps morevideos itself, so a grid position is also an
							// index into that list.
							GridBySearchAdapter adapter = new GridBySearchAdapter(context,morevideos,"sall" );
							moregrid.setAdapter( adapter );
							moregrid.setOnItemClickListener(new ItemClickListener());
							moregrid.setOnScrollListener( new MyOnScrollListener() );
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					}
					super.handleMessage(msg);
				}
			};
			// init must run after mhandler is assigned, because the worker started by requestdata
			// sends to it.
			init();
		
	}
	
	private void init(){
		back=(ImageButton)findViewById(R.id.back);
		nameText=(TextView)findViewById(R.id.nameText);
		nameText.setText(title);
		more=(TextView)findViewById(R.id.more);
		back.setOnClickListener(clickBtn);
		moregrid=(GridView)findViewById(R.id.morevideos);
		pd=CustomProgressDialog.createDialog(context);
		pd.setMessage("正在加载...");
		requestdata();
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
	 * Maps each element of body.results to a Videoinfo: the id from the nested "detail" object,
	 * plus type, thumb, title and subtitle. Any exception, such as a missing "results" array or a
	 * missing detail id, drops the whole page and returns null.
	 */
	private List givedatachage(JSONObject json){
		try {
			Videoinfo v=null;
			JSONObject jv=null,jdetail=null;
			JSONArray jvs;
			listdata=new ArrayList();
			jvs=json.getJSONArray("results");
			for(int i=0;i<jvs.length();i++){
				v=new Videoinfo();
				jv=jvs.getJSONObject(i);
				jdetail=jv.optJSONObject("detail");
				v.setVideoid(jdetail.getString("id"));
				v.setUpstate(jv.optString("type"));
				v.setVideoImgurl(jv.optString("thumb"));
				v.setVideoName(jv.optString("title"));
				v.setTitle(jv.optString("subtitle", ""));
				listdata.add(v);
			}
			
		} catch (Exception e) {
			
			listdata=null;
			e.printStackTrace();
		}
		return listdata;
	}
	
	
	/**
	 * Same mapping for body.resources, with the id taken directly from each element and imageUrl,
	 * title and tag as the other fields. Any exception returns null.
	 */
	private List singlevideo(JSONObject json){
		try {
			Videoinfo v=null;
			JSONObject jv=null;
			JSONArray jvs;
			listdata=new ArrayList();
			jvs=json.getJSONArray("resources");
			for(int i=0;i<jvs.length();i++){
				v=new Videoinfo();
				jv=jvs.getJSONObject(i);
				v.setVideoid(jv.getString("id"));
				v.setVideoImgurl(jv.optString("imageUrl"));
				v.setVideoName(jv.optString("title"));
				v.setTitle(jv.optString("tag", ""));
				listdata.add(v);
			}
			
		} catch (Exception e) {
			
			listdata=null;
			e.printStackTrace();
		}
		return listdata;
	}
	
	
	/**
	 * The dialog is shown only if it is not already up, so repeated calls don't stack shows.
	 */
	private void requestdata() {
		if(!pd.isShowing())
			pd.show();
		Runnable attInfoRunnable =new Runnable() {
            @Override
            public void run() {
            	String url="";
            	if(type.equals("home")){
            		url=httpData.rootUrl+"/layout/main_page/exchange?box_id=4&page="+currentpage+"&size=10&way="+waycanshu +"&cid="+cid+"&version=2.1"+deviceInfo.myToken;
            	}else if(type.equals("sinpro")){
            		url=" http://open.api.example//search/video/by_type?page="+currentpage+"&size=10&category="+category+deviceInfo.myToken;
            	}
        		// If no message 1 is sent (blank response or an exception), the dialog is
        		// dismissed through a post to the main thread. Without this, it would stay on
        		// screen.
        		boolean posted=false;
        		try {
        			// This is a blocking call, which is why the whole request runs on a pool
        			// thread and not on the UI thread.
        			newsJO=HttpUtil.sendGet(url, headstr);
        			if(Stringcommon.isNotblank(newsJO)){
        				Message msg=new Message();
        				msg.what=1;
        				msg.obj=newsJO;
        				mhandler.sendMessage(msg);
        				posted=true;
        			}
        		} catch (Exception e) {
        			e.printStackTrace();
        		}
        		if(!posted){
        			mhandler.post(new Runnable() {
        				@Override
        				public void run() {
        					pd.dismiss();
        				}
        			});
        		}
        		
            }
        };
        ThreadPoolUtils.execute(attInfoRunnable);
	}
	
	/**
	 * The player receives the video id under the "vid_key" extra.
	 */
	private void openPlayerView(String _vid)
	{		
		Intent intent = new Intent(getApplication(), playerActivity.class);		
		intent.putExtra("vid_key", _vid);
		
		startActivity(intent);
	}
	
	class ItemClickListener implements AdapterView.OnItemClickListener {
		//:parent 被点击的AdapterView
		//:view 当前点击子控件对象
		//:positon  当前点击的行数
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long rowid) {
				switch(parent.getId())
				{
				
					
				case R.id.morevideos:
				{
					// position indexes morevideos directly, which matches the list the adapter was
					// built on.
					Videoinfo v1=morevideos.get(position);
					 openPlayerView(v1.getVideoid());
					
					break;
				}				
				}
			}			
		};
		
		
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
	        	
	        	// Example: first visible 20 plus 10 visible gives 30. If totalItemCount is 30, the
	        	// last row is on screen.
	        	int lastItemId = firstVisibleItem + visibleItemCount;   //最后一屏的itemid 
		        int start=currentpage+1;
		        // Example: with currentpage 1 and totalpage 3, start 2 ≤ 3, so page 2 loads. At
		        // currentpage 3, start 4 > 3 and loading stops.
		        if (lastItemId == totalItemCount && start <= totalpage && finish && totalpage>1) {   
		        	//加载更多数据
		        	finish=false;
		        	more.setVisibility(View.VISIBLE);
		        	// The page number is raised before the URL is built so that the request asks
		        	// for the new page; onFailure steps it back.
		        	currentpage=currentpage+1;
		        	String url="";
		        	if(type.equals("home")){
		        		url=httpData.rootUrl+"/layout/main_page/exchange?box_id=4&page="+currentpage+"&size=10&way="+waycanshu +"&cid="+cid+"&version=2.1"+deviceInfo.myToken;
		        	}else if(type.equals("sinpro")){
		        		url=" http://open.api.example//search/video/by_type?page="+currentpage+"&size=10&category="+category+deviceInfo.myToken;
		        	}
		        	
		        	// AsyncHttpClient delivers its callbacks on the looper of the thread that
		        	// called get, here the main thread, so they may update the views.
		        	AsyncHttpClient client=new AsyncHttpClient();
		        	client.get(url, new AsyncHttpResponseHandler() { 
					    @Override 
					    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) { 
					    	JSONObject json;
							try {
								json = new JSONObject(new String(responseBody)); 
								json=json.getJSONObject("body");
								more.setVisibility(View.GONE);
								Videoinfo v=null;
								List<Videoinfo> addvideos=null;
								if(type.equals("home")){
									addvideos=givedatachage(json);
								}else if(type.equals("sinpro")){
									addvideos=singlevideo(json);
								}
								// The new items are appended to the same morevideos list that item
								// clicks index into.
								for(int i=0;i<addvideos.size();i++){
									 v=addvideos.get(i);
									morevideos.add(v);
								}
								// A new adapter is built over the whole list, and the grid jumps
								// to the first item of the new page. Example: currentpage 2 gives
								// (2-1)*10 = 10, matching size=10 per page.
								GridBySearchAdapter adapter = new GridBySearchAdapter(context,morevideos,"sall" );
								moregrid.setAdapter( adapter ); 
								moregrid.setSelection((currentpage-1)*10);
								finish=true;
							} catch (Exception e) {
								e.printStackTrace();
							} 
					    } 
					    @Override 
					    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) { 
					    	error.printStackTrace();
					    	more.setVisibility(View.GONE);
					    	// Rolls back the page increment so the next scroll retries the same
					    	// page, and reopens loading.
					    	currentpage=currentpage-1;
					    	finish=true;
					    } 
					}); 
		        } 
	        }   
	    }  
}
