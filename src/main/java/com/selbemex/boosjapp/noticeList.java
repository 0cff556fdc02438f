/*
 * Shows a team's notices page by page and lets the team leader post and delete them. Network calls
 * run on ThreadPoolUtils and report to mHandle by message code; only code 0 renders listJO into
 * listPlan, and a post or delete reloads from page 1. The paging fields are shared by
 * getNoticeList, creatList and getNextPage, and the next page loads when a drag reaches the bottom
 * of the scroll view. Deletion is confirmed through seleteshiwindow: delNotice stores the id in
 * alertActCode, and the OK handler removes the matching row and sends the request.
 */
package com.selbemex.boosjapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.Common.Commdata;
import com.selbemex.Common.Stringcommon;
import com.selbemex.bean.Userinfo;
import com.selbemex.net.ThreadPoolUtils;
import com.selbemex.net.httpData;
import com.selbemex.sl.ui.swipebacklayout.BaseSwipebackActivity;
import com.selbemex.view.noticeView;

import org.json.JSONArray;
import org.json.JSONObject;

public class noticeList extends BaseSwipebackActivity {
	private Context context;	
	private Userinfo user;
	private Intent intent;		
	private ImageView backBtn;
	private LinearLayout listPlan;
	private EditText edit_t;
	private TextView saveBtn;
	private TextView textCount;
	private LinearLayout bufferIcon;
	private ScrollView mScrollView;
	private FrameLayout editPlan;
	/**
	 * Replaced by the "teamId" extra in onCreate.
	 */
	private String teamId="0";
	/**
	 * Caps the editor through a LengthFilter and is shown in the character counter.
	 */
	private int maxWord=30;
	/**
	 * Last response, written on a pool thread and read by creatList only after message 0.
	 */
	private JSONObject listJO;
	private Handler mHandle;
	private SelectWindow seleteshiwindow;
	/**
	 * Id of the notice awaiting confirmation, matched against each row's get_id when OK is tapped.
	 */
	private String alertActCode ="0";
	
	/**
	 * Starts at 1 and resets to 1 whenever the list is reloaded.
	 */
	private int pageIndex=1;
	private int pageSize=10;
	/**
	 * Rows loaded so far; getNoticeList stops requesting once it reaches noticeTotalCount.
	 */
	private int noticeCurCount=0;
	/**
	 * Starts at 1 so the first request passes the guard in getNoticeList.
	 */
	private int noticeTotalCount=1;
	private int noticeTotalPage=1;
	/**
	 * Scroll offset at the previous move event, used to detect a drag that has stopped moving.
	 */
	private int scrollViewY=0;
	/**
	 * Passed to every row so it can tell whether to offer deletion.
	 */
	private boolean isLeader=false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.noticelist_l);
    	
    	context=this;    	
    	Commdata app=(Commdata)this.getApplication();
    	user=app.getUser_2(); 
    	
    	intent=this.getIntent();
    	teamId=intent.getStringExtra("teamId");
    	
    	    	    	 
    	// 0 renders a fetched page. 36 follows a successful post: it reloads from page 1 and
    	// clears the editor. 35 follows a delete and reloads from page 1, so later pages line up
    	// with the server's shifted records.
    	mHandle=new Handler(){
			public void handleMessage(Message msg){
					switch(msg.what){
					 case 0:
						  creatList(listJO); 
						  bufferIcon.setVisibility(View.GONE);
						 break;
					 case 36:
						 pageIndex=1;
						 noticeCurCount=0;
						 getNoticeList(teamId, pageIndex,pageSize);
						 edit_t.setText("");
						 break;
					 case 35:
						 pageIndex=1;
						 noticeCurCount=0;
						 getNoticeList(teamId, pageIndex,pageSize);
						 break;
					 
					} 
				}
			};
		
		
		// Must follow init, because getNoticeList uses listPlan and bufferIcon.
		init();
		getNoticeList(teamId,pageIndex,pageSize);
	}
  //初始化
 	private void init(){
 		backBtn=(ImageView) findViewById(R.id.backBtn);
 		saveBtn=(TextView) findViewById(R.id.saveBtn);
 		textCount=(TextView) findViewById(R.id.textCount);
 		editPlan=(FrameLayout) findViewById(R.id.editPlan);
 		edit_t=(EditText) findViewById(R.id.edit_t);
 		listPlan=(LinearLayout) findViewById(R.id.listPlan);
 		mScrollView=(ScrollView) findViewById(R.id.scrollView);
 		seleteshiwindow = new SelectWindow(this, itemsOnClick);
 		bufferIcon=(LinearLayout) findViewById(R.id.bufferIcon);
 		bufferIcon.setVisibility(View.GONE);

 		// Leader only when this is the user's own team and the position is 1; everyone else loses
 		// the editor and save button.
 		if(user.getTeamId().equals(teamId) && user.getTeamPosition()==1){
 			isLeader = true;
 		}else{
 			isLeader= false;
 			saveBtn.setVisibility(View.GONE);
 	 		editPlan.setVisibility(View.GONE);
 		}
 		// 注册监听 
 		backBtn.setOnClickListener(clickBtn);
 		saveBtn.setOnClickListener(clickBtn);
 		edit_t.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				textCount.setText(s.length()+" / "+maxWord);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
    	textCount.setText("0/"+maxWord);
    	// Input past maxWord characters is rejected, so the counter tops out at "30 / 30".
    	InputFilter[] filters = {new InputFilter.LengthFilter(maxWord)};
    	edit_t.setFilters(filters);
 		
 							
 	}
 	/**
 	 * On a move, if the scroll offset moved down by less than 2 pixels and has reached the bottom
 	 * (e.g. content 1500 high, view 800 high, offset at least 700), it asks for the next page and
 	 * detaches itself. creatList reattaches it only after a page with rows, so an empty page
 	 * leaves it detached. Returning false lets the scroll view still handle the drag.
 	 */
 	private View.OnTouchListener ScrollViewListener=new View.OnTouchListener(){
 		@Override
 		public boolean onTouch(View v, MotionEvent event) {
 			switch (event.getAction()) {
 			case MotionEvent.ACTION_MOVE:
 	 			if(mScrollView.getScrollY() -scrollViewY <2 && 
 	 					mScrollView.getScrollY() >= scrollViewY){
 	 				
 	 				if((mScrollView.getScrollY() >= (listPlan.getHeight() - mScrollView.getHeight()))){
 	 					
 	 					getNextPage();
 	 					mScrollView.setOnTouchListener(null);
	 	 			}else{
	 	 				scrollViewY = mScrollView.getScrollY();
	 	 			}
 	 			}else{
 	 				scrollViewY = mScrollView.getScrollY();
 	 			}
 	 			break;

 			default:
 				
 				break;
 			}

 			return false;
 	 	}
 		
 	};
 	
 	private View.OnClickListener clickBtn=new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backBtn:
				try {
	 				// Hides the soft keyboard before leaving; any failure is ignored so finish
	 				// still runs.
	 				InputMethodManager in = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	 				in.hideSoftInputFromWindow(backBtn.getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	 			    
	 			} catch (Exception e) {
	 				
	 			}
				finish();
				break;
				
			case R.id.saveBtn:
				//如果 edit_t.length >0  执行存档
				createNotice(edit_t.getText().toString());
				break;
			
			default:
				break;
			}
		

	   }		
	};
	
	/*新建公告请求*/
	private void createNotice(final String msg){
		// Empty text shows a toast instead of sending; whitespace-only text is still sent.
		if(msg.length() >0){
			final String _ps=user.getHead();
			
			  Runnable addRun = new Runnable() {
			    @Override     
			    public void run() {	  		
				   JSONObject addOj = httpData.getCreateNotice(_ps,teamId,msg);
				   
				   // A null result posts nothing, so the text stays in the editor.
				   if(addOj!=null&&mHandle!=null)
		      		{//成功创建
		      			Message msg = new Message();
		     			msg.what = 36;
		     			mHandle.sendMessage(msg);
		      		}
			    }
				};
			  ThreadPoolUtils.execute(addRun);
		}else{
			Toast.makeText(context, "您还没有填写内容", Toast.LENGTH_SHORT).show();
		}
		
	}
	 
	

	/*获取公告列表*/
	private void getNoticeList(final String tid,final int _page,final int _size){
		// Skips the request once the loaded count reaches the server's total. Page 1 clears the
		// rows first. bufferIcon stays visible until message 0; a null result posts nothing and
		// leaves it showing.
		if(noticeCurCount<noticeTotalCount)
		{
			if(_page==1){
				listPlan.removeAllViews();
				pageIndex=1;
			}
			bufferIcon.setVisibility(View.VISIBLE);
		String _passport="";
		if(Stringcommon.isNotblank(user.getHead()))
		{
			_passport=user.getHead();
		}
		final String _ps=_passport;
		Runnable getList = new Runnable() {
		
			@Override
			public void run() {
							 
				listJO = httpData.getNoticeList(_ps,tid,_page,_size);
				   
				if(listJO!=null&&mHandle!=null)
	      		{//成功取公告列表
	      			
					Message msg = new Message();
	     			msg.what = 0;
	     			mHandle.sendMessage(msg);
	      		}
			 }
		};
		ThreadPoolUtils.execute(getList);
		}
	}
	
	/*创建 公告列表 到 listPlan*/
	private void creatList(JSONObject _JO){
		try {
			   
			int _count;
			// Without "total" the count defaults to 10; each page adds its rows, e.g. with total
			// 23 and size 10 the count goes 10, 20, 23 and further requests stop.
			JSONArray listJO = _JO.getJSONObject("body").getJSONArray("records");
			noticeTotalCount= _JO.getJSONObject("body").optInt("total", 10);
			noticeTotalPage= _JO.getJSONObject("body").optInt("totalPage", 1);
			_count = listJO.length(); 
			noticeCurCount +=_count;
			if(_count>0){
				for(int i=0;i<_count;i++){
					noticeView preIcon=new noticeView(noticeList.this);
					listPlan.addView(preIcon);
					preIcon.setInfo(listJO.getJSONObject(i),isLeader);
				}
				
				mScrollView.setOnTouchListener(ScrollViewListener);	
			}
			// A total of 0 becomes 1 so that a reload, which resets the loaded count to 0, still
			// passes the guard.
			if(noticeTotalCount ==0){
				noticeTotalCount = 1;
			}
			
		
		} catch (Exception e) {
			Log.d("LOGCAT", "JSON failed");
		}
		
	}
	/*请求删除指定信息*/
	private void delNoticeReq(final String _id){
			// The caller has already removed the row; a null result leaves it off screen with no
			// reload.
			final String _ps=user.getHead();
			
			  Runnable delRun = new Runnable() {
			    @Override     
			    public void run() {	  		
				   JSONObject delOj = httpData.getDeleteNotice(_ps,_id);
				   
				   if(delOj!=null&&mHandle!=null)
		      		{//成功删除
		      			Message msg = new Message();
		     			msg.what = 35;
		     			mHandle.sendMessage(msg);
		      		}
			    }
				};
			  ThreadPoolUtils.execute(delRun);
		
		
	}
	
	/*删除公告*/
	public void delNotice(String _id){
		// The popup opens first, but alertActCode is set before any tap on it can be handled.
		showAlert("确定要删除这条公告吗？");
		alertActCode = _id;
	}
	/*
	 * 确认时间时候执行的工作
	 * */
    private View.OnClickListener itemsOnClick=new View.OnClickListener() {
		public void onClick(View v) {
			//隐藏； 输入 删除
			switch (v.getId()) {
			case R.id.sbtnok:
				if (seleteshiwindow.isShowing()) {
					seleteshiwindow.dismiss();
				}
				
				// Only the first row with a matching id is removed; the cast holds because
				// creatList adds only noticeView rows.
				for(int i=0; i<listPlan.getChildCount(); i++){
					noticeView childView = (noticeView) listPlan.getChildAt(i);
					if(childView.get_id().equals(alertActCode)){
						listPlan.removeView(childView);
						delNoticeReq(childView.get_id());
						break;
					}
				}
				break;
			 
			case R.id.sbtncell:
				if (seleteshiwindow.isShowing()) {
					seleteshiwindow.dismiss();
				}
				break;
			default:
				break;
			}
		}
    };
    /*获得下一页*/
    private void getNextPage(){
    	// pageIndex advances only while more notices remain, so it never runs past the last page.
    	if(noticeCurCount<noticeTotalCount){
    		pageIndex =pageIndex+1;
    		getNoticeList(teamId,pageIndex,pageSize);
    	}
    	
    }
    private void  showAlert(String msg) {
		seleteshiwindow.settishitext(msg);
		seleteshiwindow.showAtLocation((View) this.findViewById(R.id.listPlan), Gravity.CENTER, 0, 0);
	}
}
