/*
 * Shows one dance team's profile screen, with a header filled from a team-info request and two
 * paged tabs below it: the team's dance videos (index 0) and its members (index 1). Every network
 * call runs on ThreadPoolUtils and posts its result to one of two main-thread handlers. mHandle
 * handles team info (0), the quit result (35) and the join result (36). handler handles list pages
 * (0 replaces the list, 1 appends, 2 reloads). List messages carry the tab index in arg1, so a
 * reply for a tab that is no longer selected is dropped. onResume refetches team info, so
 * membership buttons are re-evaluated each time the screen returns.
 */
package com.selbemex.boosjapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.Common.Commdata;
import com.selbemex.Common.Stringcommon;
import com.selbemex.Service.DanceService;
import com.selbemex.adapter.DanceJoinermessageAdapter;
import com.selbemex.adapter.DanceTeamessageAdapter;
import com.selbemex.bean.Userinfo;
import com.selbemex.bean.Videoinfo;
import com.selbemex.bean.VideosLooked;
import com.selbemex.net.ThreadPoolUtils;
import com.selbemex.net.httpData;
import com.selbemex.net.imageLoader;
import com.selbemex.sl.ui.swipebacklayout.BaseSwipebackActivity;
import com.selbemex.vUtils.videoInfoU;
import com.selbemex.values.dimens;
import com.selbemex.view.MylistView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.List;

import org.json.JSONObject;

public class teamInfo  extends BaseSwipebackActivity{
    private Context context;
    private Intent intent;
    /**
     * Selected tab: 0 is the dance videos, 1 is the members. changePage sets it, and each list
     * request copies it into arg1 so the handler can tell whether the reply is still wanted.
     */
    private int currentIndex=0;
    private Userinfo user;
    private TextView dancetext,teamtext,helpMsg;
	private TextView name_t,teamName_t,member_t,local_t,notice_t,
	                  teamLevel_t,missionInfo,nameText,exp,expT;
	private ImageView emptyImage,levelStar;
    private MylistView myvideolist;
    private LinearLayout danceline, teamline,notice_bar,helpBoard,nulldata,
                         missionBar,levelBoard;
    private View footer;
    private SelectWindow seleteshiwindow;
    private CustomProgressDialog pd;
    private BaseAdapter videoadapter;
    /**
     * videos is the list the current adapter displays; addvideos holds one further page, whose
     * items are appended into videos.
     */
    private List<Videoinfo> videos,addvideos;
    private VideosLooked videosLooked,addvideosLooked;
    /**
     * currentpage is 1-based. totalpage stays 0 until a first-page reply supplies a total count,
     * and the scroll listener does not load more while it is 0 or 1.
     */
    private int currentpage=1,pagesize=10,totalpage=0;
    /**
     * Load-more guard: the scroll listener sets it false while a next page is in flight, and
     * handler case 1 sets it true again, so repeated scroll events fire only one request.
     */
    private boolean finish=true;

    private ImageView setBtn,headImg,backBtn,quitBtn;
    private Button joinBtn, inviteBtn;
    private ImageView mTabLineIv;
    private Activity mainActivity;

    private String teamId="",teamName="",teamLco="",teamIco="",leaderId="",
    				leaderName="";
    private boolean isLeader=false;
    /**
     * True only during pull-to-refresh, so that handler case 0 knows to end the list's refresh
     * indicator.
     */
    private Boolean isload=false;
    /**
     * headstr is the user's head value, sent as the passport on list requests; it stays empty when
     * there is no logged-in user.
     */
    private String headstr="",totalVideo="0",totalMember="0";
    
    private Handler mHandle;
    /**
     * Written on a pool thread in getInfo, then read on the main thread when mHandle receives
     * message 0.
     */
    private JSONObject infoOJ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_l);
        context=this;
        mainActivity=this;
        intent=this.getIntent();
        // This is only the initial id; setInfo overwrites it with the id in the server's reply.
        teamId=intent.getStringExtra("teamId");
        Commdata app = (Commdata) getApplication();
        user = app.getUser_2();
        
        if(user!=null){
        	headstr=user.getHead();
        }
        // The handler is created without a Looper on the UI thread inside onCreate, so
        // handleMessage runs on the main thread and may touch views.
        mHandle = new Handler(){
        	public void handleMessage(Message msg) {
        		switch (msg.what) {
        		case 0:
        			setInfo(infoOJ);
        			break;
        		// Sent only after the quit request returns code 1000. The user is no longer a
        		// member, so join is offered and quit and invite are hidden.
        		case 35:
        			joinBtn.setVisibility(View.VISIBLE);
        			quitBtn.setVisibility(View.GONE);
        			inviteBtn.setVisibility(View.GONE);
        			Toast.makeText(context, "您已退出该舞队。", Toast.LENGTH_SHORT).show();
        			break;
        		// Sent for any non-null join reply. The join button is hidden whatever the
        		// outcome; code 1000 shows the submitted notice, and any other code shows the
        		// server's msg text.
        		case 36:
        			joinBtn.setVisibility(View.GONE);
        			if(msg.getData().getInt("actCode")==1000)
        			{
        				Toast.makeText(context, "申请已提交，请等待领队的审核。", Toast.LENGTH_SHORT).show();
        			}else
        			{
        				Toast.makeText(context, msg.getData().getString("actMsg"), Toast.LENGTH_SHORT).show();
        			}
        			break;
        		default:
        			break;
        		}
        	};
        };
        // Must follow setContentView, because init looks up every view by id.
        init();
    }
    
    @Override
    protected void onResume() {
    	// Runs on every resume, not only at first start, so that changes made in teamSet or
    	// elsewhere show up when the user returns.
    	getInfo();
    	super.onResume();
    }
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the share library so it can complete the callbacks of a share
        // started in sharePage.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
    
    private void init()
    {
    	backBtn=(ImageView)findViewById(R.id.backBtn);
    	setBtn=(ImageView)findViewById(R.id.setBtn);
    	quitBtn=(ImageView)findViewById(R.id.quitBtn);
    	headImg=(ImageView)findViewById(R.id.headImg);
    	emptyImage=(ImageView)findViewById(R.id.emptyImage);
    	levelStar=(ImageView)findViewById(R.id.levelStar);
        joinBtn=(Button)findViewById(R.id.joinBtn);
        inviteBtn=(Button)findViewById(R.id.inviteBtn);
        dancetext=(TextView)findViewById(R.id.dancetext);
        teamtext=(TextView)findViewById(R.id.teamtext);
        helpMsg=(TextView)findViewById(R.id.helpMsg);
        name_t=(TextView)findViewById(R.id.name_t);
        teamName_t=(TextView)findViewById(R.id.teamName_t);
        member_t=(TextView)findViewById(R.id.member_t);
        local_t=(TextView)findViewById(R.id.local_t);
        notice_t=(TextView)findViewById(R.id.notice_t);
        teamLevel_t=(TextView)findViewById(R.id.teamLevel_t);
        missionInfo=(TextView)findViewById(R.id.missionInfo);
        nameText=(TextView)findViewById(R.id.nameText);
        exp=(TextView)findViewById(R.id.exp);
        expT=(TextView)findViewById(R.id.expT);
        
        
        myvideolist=(MylistView)findViewById(R.id.myvideolist);
        notice_bar=(LinearLayout)findViewById(R.id.notice_bar);
        helpBoard=(LinearLayout)findViewById(R.id.helpBoard);
        danceline=(LinearLayout)findViewById(R.id.danceline);
        teamline=(LinearLayout)findViewById(R.id.teamline);
        missionBar=(LinearLayout)findViewById(R.id.missionBar);
        nulldata=(LinearLayout)findViewById(R.id.nulldata);
        levelBoard=(LinearLayout)findViewById(R.id.levelBoard);
        
        mTabLineIv=(ImageView)findViewById(R.id.id_tab_line_iv);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv.getLayoutParams();
        // There are two tabs, so the indicator is half the screen width.
        lp.width=dimens.curWidth/2;
        mTabLineIv.setLayoutParams(lp);
        
        footer= View.inflate(this, R.layout.footmore,null);
        pd = CustomProgressDialog.createDialog(context);
		pd.setMessage("正在加载...");
		
        // changePage(0) must run before rquestsubmit, because the request captures currentIndex
        // and currentpage at the moment it is built.
        changePage(0);
        rquestsubmit();
        seleteshiwindow=new SelectWindow(this, itemsOnClick);
		
        // All role-dependent controls start hidden; setInfo reveals the right ones once the server
        // says whether the user belongs to this team.
        quitBtn.setVisibility(View.GONE);
        setBtn.setVisibility(View.GONE);
        inviteBtn.setVisibility(View.GONE);
        joinBtn.setVisibility(View.GONE);
        helpBoard.setVisibility(View.GONE);
        
        backBtn.setOnClickListener(clickBtn);
        quitBtn.setOnClickListener(clickBtn);
        setBtn.setOnClickListener(clickBtn);
        joinBtn.setOnClickListener(clickBtn);
        teamline.setOnClickListener(clickBtn);
        danceline.setOnClickListener(clickBtn);
        notice_bar.setOnClickListener(clickBtn);
        inviteBtn.setOnClickListener(clickBtn);
        missionBar.setOnClickListener(clickBtn);
        levelBoard.setOnClickListener(clickBtn);
    }
    
	/**
	 * Loads the current page of the selected tab as a full replacement and shows the progress
	 * dialog until the reply arrives. Index and page are copied into finals, so later changes to
	 * the fields do not alter a request already queued. The reply goes to handler as message 0,
	 * tagged with the index.
	 */
	public void rquestsubmit()
    {
		// Removes any footer left over from an unfinished load-more before the list is replaced.
		if(myvideolist.getFooterViewsCount()>0){
			myvideolist.removeFooterView(footer);
		}
		if  (!pd.isShowing()) {
		    pd.show();
		    } 
		
		final int _index=currentIndex;
		final int _page=currentpage;
		Runnable rq = new Runnable() {
			@Override
			public void run() {
				VideosLooked _looked=null;
				// An index other than 0 or 1 leaves _looked null, and handler treats a null result
				// as no data.
				if(_index==0){
					_looked = DanceService.dancevideolist(""+_page,""+pagesize,headstr,teamId);
				}else if(_index==1){
					_looked = DanceService.memberlist(""+_page,""+pagesize,headstr,teamId);
				}
				Message message=new Message();
				message.what = 0;
				message.arg1=_index;
				message.obj=_looked;
				handler.sendMessage(message);
			}
		};
		ThreadPoolUtils.execute(rq);
    }
	
    /**
     * Resets paging to page 1, greys both tab labels, marks the chosen one red and moves the
     * indicator. For example, on a screen 1080 wide, position 1 gives a left margin of 540. It
     * does not load anything; callers follow it with rquestsubmit.
     */
    private void changePage(int position)
    {
    	currentpage=1;
         
    	teamtext.setTextColor(getResources().getColor(R.color.color_lightgraybg));
    	dancetext.setTextColor(getResources().getColor(R.color.color_lightgraybg));
         
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv.getLayoutParams();
         
        if(position==0){lp.leftMargin = 0;}else if(position==1){lp.leftMargin =(dimens.curWidth/2)*position;}
        mTabLineIv.setLayoutParams(lp);
        currentIndex=position;
         
        switch (position)
        {
          case 0:
        	  dancetext.setTextColor(getResources().getColor(R.color.red));
        	  break;
          case 1:
        	  teamtext.setTextColor(getResources().getColor(R.color.red));
        	  break;
        }
    }
    
    /**
     * Drops both lists and all paging state. totalpage returns to 0, so load-more stays blocked
     * until the next first-page reply supplies a new total.
     */
    private void retdata()
	{
		videosLooked=null;
		addvideosLooked=null;
		addvideos=null;
		videos=null;
		currentpage=1;
		totalpage=0;
	}
    
    /**
     * The passport is the user's head value when it is not blank, otherwise empty. Message 0 is
     * posted only for a non-null reply, so a failed request leaves the header as it was.
     */
    private void getInfo(){
    	String _passport="";
    	if(user!=null){
    		if(Stringcommon.isNotblank(user.getHead())){
    			_passport=user.getHead();
        	}
    	} 
    	final String _ps = _passport;
    	
    	Runnable saveSetting = new Runnable() {
			@Override
			public void run() {
				infoOJ=httpData.getTeamInfo(_ps,teamId);
    			if(infoOJ!=null) {
	    			if(mHandle!=null){
	    				Message msg=new Message();
	    				msg.what=0;
	    				mHandle.sendMessage(msg);
	    			}
    			}
    		}
    	};
    	ThreadPoolUtils.execute(saveSetting);
    }
    
    /**
     * Fills the header from the team-info reply. One specific code closes the screen; any other
     * code is read as a team body. Everything runs inside one catch-all, so the first exception,
     * such as a missing body or a null user, silently stops filling partway and leaves the
     * remaining views unchanged.
     */
    private void setInfo(JSONObject _info){
    	try{
    		int _code=_info.optInt("code",0);
			if(_code==14749703){
				finish();
			}else{
				JSONObject Oj=_info.getJSONObject("body");
				teamId=Oj.optString("id","");
			    leaderId=Oj.optString("leaderId","");
			    teamName=Oj.optString("name","");
			    name_t.setText(teamName);
				 
			    leaderName=Oj.optString("leaderName","");
			    teamName_t.setText(leaderName);
			    
			    // If memberCount is missing, the count shown and the members tab label both fall
			    // back to "1".
			    totalMember=Oj.optString("memberCount","1");
				member_t.setText(totalMember);
				teamtext.setText("舞队成员("+totalMember+")");
				  
				teamLevel_t.setText(Oj.optString("levelName","初级舞队"));
				  
				teamLco=Oj.optString("square","");
				local_t.setText(teamLco);
				
				exp.setText(""+Oj.optInt("exp",0));
				// level is 1-based and indexes imgName, so level 1 uses entry 0. An out-of-range
				// level throws, and the outer catch then skips all later steps, membership buttons
				// included.
				int _level=Oj.optInt("level",1);
				levelStar.setImageResource(videoInfoU.imgName[_level-1]);
				  
				// A non-empty bulletin shows the notice bar, but the membership branch below sets
				// its visibility again: members always see it and non-members never do.
				String _latestBulletin=Oj.optString("latestBulletin","");
				if(!_latestBulletin.equals("")){
					notice_t.setText(_latestBulletin);
					notice_bar.setVisibility(View.VISIBLE);
				}
				// The user counts as a member when their team id equals this team's id. Position 0
				// gets the quit button and position 1 gets the settings button with isLeader true;
				// any other position leaves both buttons unchanged.
				if(user.getTeamId().equals(teamId)){
					if(user.getTeamPosition()==0){
						isLeader=false;
						setBtn.setVisibility(View.GONE);
						quitBtn.setVisibility(View.VISIBLE);
					}else if(user.getTeamPosition()==1){
						isLeader=true;
						setBtn.setVisibility(View.VISIBLE);
						quitBtn.setVisibility(View.GONE);
					}
					nameText.setText("我的舞队");
					inviteBtn.setVisibility(View.VISIBLE);
					notice_bar.setVisibility(View.VISIBLE);
					exp.setVisibility(View.VISIBLE);
					expT.setVisibility(View.VISIBLE);
					missionBar.setVisibility(View.VISIBLE);
				}else{
					isLeader=false;
					// For a non-member, the join button appears only when the position is -1.
					if(user.getTeamPosition()==-1){
						joinBtn.setVisibility(View.VISIBLE);
					}else{
						joinBtn.setVisibility(View.GONE);
					}
					notice_bar.setVisibility(View.GONE);
					exp.setVisibility(View.GONE);
					expT.setVisibility(View.GONE);
					missionBar.setVisibility(View.GONE);
				}
				  
				teamIco=Oj.optString("avatar","");
				final String imageUrl =teamIco;
				
				// The avatar box is 180 scaled by appScale and truncated to int; for example,
				// appScale 1.5 gives 270 by 270.
				double _h=180*dimens.appScale;
		    	double _w=180*dimens.appScale;
		    	final Double _dh=new Double(_h);
		    	final Double _dw=new Double(_w);
		    	
				headImg.getLayoutParams().height=_dh.intValue();
		        headImg.getLayoutParams().width=_dw.intValue();
		        final int _fw=_dw.intValue();
		        final int _fh=_dh.intValue();
		        
		        // The bitmap is fetched on a pool thread, and setImageBitmap is posted to headImg
		        // so the view is changed on the UI thread.
		        Runnable bmpR= new Runnable() {
					@Override
					public void run() {
						final Bitmap imgbmp= imageLoader.returnBitMap(imageUrl,_fw,_fh);
					    headImg.post(new Runnable(){
				              @Override
				               public void run() {
					       	      headImg.setImageBitmap(imgbmp);
				                   }
				       	         });
					}
				};
				ThreadPoolUtils.execute(bmpR);
				
				try{
					// The mission list is stored in a static field of videoInfoU, which the
					// missionBar click checks. If the array is missing, getJSONArray throws and
					// the earlier value stays. If the array is empty, it is still stored but
					// getJSONObject(0) throws, so missionInfo keeps its old text.
					videoInfoU.missionListOJ=Oj.getJSONArray("missionList");
					JSONObject firstMission=videoInfoU.missionListOJ.getJSONObject(0);
					missionInfo.setText(firstMission.optString("name","")+"   ("
							            +firstMission.optString("progressNum","0")+"/"
							            +firstMission.optString("target","0")+")");
				}catch(Exception e){
				}
			}
    	}catch(Exception e){
    	}
    }
    
    /**
     * Places helpBoard at levelStar's on-screen x and y, used as the left and top margins. The
     * right and bottom margins are derived from the board's own layout width and height, and the
     * result is applied as RelativeLayout parameters before the board is shown with _msg.
     */
    private void showHelp(String _msg){
    	   int[] location=new int[2];
           levelStar.getLocationOnScreen(location);
           int x=location[0];//x坐标
           int y=location[1];//y坐标
           Log.d("LOGCAT", "x:"+x+"y:"+y);
           ViewGroup.MarginLayoutParams margin=new ViewGroup.MarginLayoutParams(helpBoard.getLayoutParams());
           margin.setMargins(x, y, margin.width/2+x, margin.height+y);
           RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margin);
           helpBoard.setLayoutParams(layoutParams);
           helpBoard.setVisibility(View.VISIBLE);
           helpMsg.setText(_msg);
    }
    
    private void hideHelp(){
    	helpBoard.setVisibility(View.GONE);
    }
    
    /**
     * Sets the confirmation text and centres the popup over mainBody. The popup's buttons are
     * handled by itemsOnClick.
     */
    private void showAlert(String msg)
    {
    	seleteshiwindow.settishitext(msg);
   	    //显示窗口
   	    seleteshiwindow.showAtLocation((View) findViewById(R.id.mainBody), Gravity.CENTER, 0, 0); //设置layout在PopupWindow中显示的位置
    }
     
    private View.OnClickListener clickBtn=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backBtn:
				finish();
				break;
			// Passes the team fields that setInfo loaded; before team info arrives they are the
			// empty defaults.
			case R.id.setBtn:
				Intent intent=new Intent();
				intent.setClass(context, teamSet.class);
				intent.putExtra("teamId", teamId);
				intent.putExtra("teamName", teamName);
				intent.putExtra("teamLoc", teamLco);
				intent.putExtra("teamIco", teamIco);
				startActivity(intent);
				break;
			case R.id.quitBtn:
				showAlert("你确定要退出舞队吗？");
				break;
			case R.id.missionBar:		
				// The mission page opens only after some setInfo call has stored a mission list.
				if(videoInfoU.missionListOJ!=null){
					Intent intent2=new Intent();
					intent2.setClass(context, missionActivity.class);
					intent2.putExtra("teamId", teamId);
					startActivity(intent2);
				}
				
				break;
			case R.id.notice_bar:
				Intent intent3=new Intent();
				intent3.setClass(context, noticeList.class);
				intent3.putExtra("teamId", teamId);
				startActivity(intent3);
				break;
			case R.id.joinBtn:
				apply2join(teamId);
				break;
			case R.id.inviteBtn:
				sharePage();
				break;
			case R.id.danceline:
				 // Acts only when switching to the other tab. The order matters: the list and
				 // paging are cleared, changePage sets currentIndex, and then rquestsubmit
				 // captures it. Any late reply for the old tab then fails the index check in
				 // handler.
				 if(currentIndex!=0){
					 	videosLooked=null;
				    	myvideolist.setAdapter(null);
				    	retdata();
		                changePage(0);
		                rquestsubmit();
	            }
				break;
			case R.id.teamline:
				if(currentIndex!=1){
					videosLooked=null;
			    	myvideolist.setAdapter(null);
			    	retdata();
		            changePage(1);
		            rquestsubmit();
	            }
				break;
			default:
				break;
			}
		}
	};
	private View.OnClickListener itemsOnClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			 switch (v.getId()) {
	    	 // Confirm button: closes the popup and sends the quit request. Only code 1000 posts
	    	 // message 35; any other code or a null reply gives the user no feedback.
	    	 case R.id.sbtnok:
	    		    if(seleteshiwindow.isShowing()){
	    		    	seleteshiwindow.dismiss();
	    		    }
	    		    String _passport="";
	    			if(Stringcommon.isNotblank(user.getHead())){
	    				_passport=user.getHead();
	    	    	}
	    			final String _ps = _passport;
	    		 	Runnable dissolveTeam = new Runnable() {
						
						@Override
						public void run() {
							JSONObject _Oj=httpData.getQuitInfo(_ps);
			    			if(_Oj!=null) {
				    			if(mHandle!=null){
				    				try{
					    				int _code=_Oj.optInt("code", 0);
					    				if(_code==1000){
					    				  Message msg=new Message();
					    				  msg.what=35;
					    				  mHandle.sendMessage(msg);
					    				}
				    				}catch(Exception e){}
				    			}
			    			}
						}
					};
					ThreadPoolUtils.execute(dissolveTeam);
				 	break;
	    	 // Cancel button: only closes the popup.
	    	 case R.id.sbtncell:
	    		   if(seleteshiwindow.isShowing()){
	    			   seleteshiwindow.dismiss();
	    		   }
	    		 break;
			 }
		}
	};
	/**
	 * Loads the next page when the list is scrolled to its last item. For example, with
	 * firstVisible 5, visible 5 and total 10, the sum 10 equals the total. With currentpage 1 and
	 * totalpage 3, page 2 is within range, so it is requested, provided no other load is pending.
	 */
	private final class MyOnScrollListener implements AbsListView.OnScrollListener{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			int totalCount = (firstVisibleItem + visibleItemCount);
			int nextPage=currentpage+1;
			if(totalCount==totalItemCount&&nextPage<=totalpage&&finish && totalpage>1){
				finish=false;
				// currentpage is advanced before the request is built, and the request captures
				// that new value.
				currentpage=currentpage+1;
				
				// Shows the loading footer; handler case 1 removes it whatever the result.
				myvideolist.addFooterView(footer);
				final int _index=currentIndex;
				final int _page=currentpage;
				// Declared as a Thread but only handed to the pool as a Runnable, so it runs on a
				// pool thread.
				Runnable rq = new Thread() {
					@Override
					public void run() {
						VideosLooked _looked=null;
						if(_index==0){
							_looked = DanceService.dancevideolist(""+_page,""+pagesize,headstr,teamId);
						}else if(_index==1){
							_looked = DanceService.memberlist(""+_page,""+pagesize,headstr,teamId);
						}
						Message message=new Message();
						message.what = 1;
						message.arg1=_index;
						message.obj=_looked;
						handler.sendMessage(message);
					}
				};
				ThreadPoolUtils.execute(rq);
			}
		}
	}
	
	 /**
	  * Receives list pages on the main thread. In case 0, a first page or refresh replaces the
	  * adapter; in case 1, a further page is appended; in case 2, paging resets and the current
	  * tab reloads.
	  */
	 private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
		    switch (msg.what) {
		    case 0:
		    	// The refresh indicator is ended even when the reply turns out to be for the other
		    	// tab.
		    	if(isload){
		    		myvideolist.onRefreshFinished();
		    		isload=false;
		    	}
		    	// The reply is for a tab that is no longer selected, so it is ignored.
		    	if(msg.arg1!=currentIndex){break;}
		    	videosLooked=(VideosLooked)msg.obj;
		    	pd.dismiss();
		    	// A null reply hides nulldata and keeps whatever the list already shows.
		    	if(videosLooked==null){nulldata.setVisibility(View.GONE);break;}; 
		    	if(Stringcommon.isNotblank(videosLooked.getTotalCount())){
			       	int allcount=Integer.parseInt(videosLooked.getTotalCount());
			       	// Ceiling division. For example, 25 items at 10 per page gives 25 % 10 = 5 >
			       	// 0, so 2 + 1 = 3 pages, while 20 items gives exactly 2.
			       	totalpage=(allcount%pagesize) > 0 ? (allcount/pagesize)+1 : allcount/pagesize;
			       	totalVideo=videosLooked.getTotalCount();
			    }
		    	videos= videosLooked.getRecords();
		    	if(videos==null||videos.size()==0){
		    		nulldata.setVisibility(View.GONE);
		    		emptyImage.setVisibility(View.VISIBLE);
		    	}else{
		    	   nulldata.setVisibility(View.GONE);
		    	   emptyImage.setVisibility(View.GONE);
		    	}
		    	// A new adapter is built on every first-page reply. Only the videos tab updates
		    	// its label count here; the members label is set in setInfo.
		    	if(currentIndex==0){
		    		videoadapter=new DanceTeamessageAdapter(context,videos,user,"list",null);
		    		dancetext.setText("舞队舞蹈("+totalVideo+")");
		    	}else if(currentIndex==1){
		    		videoadapter=new DanceJoinermessageAdapter(context,videos,user,"list",null);
		    	}
		    	
		    	// The footer is added before setAdapter so the list wraps the adapter in a
		    	// footer-capable one; scroll loading adds the footer again later. It is removed at
		    	// once so it is not shown now.
		    	myvideolist.addFooterView(footer);  
		    	myvideolist.setAdapter(videoadapter);
		    	myvideolist.removeFooterView(footer);  
		  	    myvideolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
						// getItemAtPosition accounts for any header rows. The members tab opens
						// the person's page by id, and the videos tab opens the player by video
						// id.
						Videoinfo videoinfo=(Videoinfo)myvideolist.getItemAtPosition(i);
						Intent gointent;
						if(currentIndex==1){
							gointent = new Intent(getApplication(),personalPage.class);
					        gointent.putExtra("_pid", videoinfo.getId());
						}else{
							gointent = new Intent(getApplication(),playerActivity.class);
			                gointent.putExtra("vid_key", videoinfo.getVideoid());
						}
						startActivity(gointent);
					}
				});
		  	  // Pull-to-refresh always asks for page 1 and replies as message 0, so it replaces
		  	  // the list. isload lets case 0 end the refresh indicator.
		  	  myvideolist.setOnRefreshListener(new MylistView.OnRefreshListener() { 
		            @Override 
		            public void toRefresh() { 
		            	currentpage = 1; 
		            	isload=true;
		            	final int _index=currentIndex;
		            	Runnable ru = new Runnable() {
		     				@Override
		     				public void run() {
		     					VideosLooked _looked=null;
		     					if(_index==0){
		     						_looked = DanceService.dancevideolist("1",""+pagesize,headstr,teamId);
		     					}else if(_index==1){
		     						_looked = DanceService.memberlist("1",""+pagesize,headstr,teamId);
		     					}
		     					Message message=new Message();
		     					message.what = 0;
		     					message.arg1=_index;
		     					message.obj=_looked;
		     					handler.sendMessage(message);
		     				}
		     			};
		     			ThreadPoolUtils.execute(ru);
		             } 
		         }); 
		  	  // A new scroll listener is set on each replacement, replacing the previous one.
		  	  myvideolist.setOnScrollListener(new MyOnScrollListener());
		      break;
		    case 1:
		    	addvideosLooked=(VideosLooked)msg.obj;
		    	// The page is appended only if it is for the selected tab and a list and adapter
		    	// already exist; otherwise it is dropped.
		    	addvideos= (addvideosLooked==null||msg.arg1!=currentIndex)?null:addvideosLooked.getRecords();
		      if(addvideos!=null&&videos!=null&&videoadapter!=null){
		       for(int i=0;i<addvideos.size();i++){
		    	   Videoinfo v=addvideos.get(i);
		    	   videos.add(v);
		       }
		      videoadapter.notifyDataSetChanged();
		      }
		      // The guard is cleared even when nothing was appended, so a later scroll can try
		      // again.
		      finish=true;
		      if(myvideolist.getFooterViewsCount()>0){
			        	myvideolist.removeFooterView(footer);  
			       }
		      break;
		    case 2:
		    	currentpage = 1;
		    	rquestsubmit();
		   	 break;
		      }
		   }
		 };
		 
    
    /**
     * Sends a join request for team _id using the user's passport. Any non-null reply becomes
     * message 36 carrying the code and the server msg, with a default text if msg is absent; a
     * null reply gives no feedback.
     */
    private void apply2join(final String _id){
    	String _passport="";
		if(Stringcommon.isNotblank(user.getHead())){
			_passport=user.getHead();
    	}
		final String _ps = _passport;
	 	Runnable dissolveTeam = new Runnable() {
			
			@Override
			public void run() {
				JSONObject _Oj=httpData.getJoinInfo(_ps,_id);
    			if(_Oj!=null) {
	    			if(mHandle!=null){
	    				try{
		    				int _code=_Oj.optInt("code", 0);
		    				Message msg=new Message();
		    				msg.what=36;
		    				Bundle bundle=new Bundle();
		    				bundle.putInt("actCode", _code);
		    				bundle.putString("actMsg", _Oj.optString("msg", "失败"));
		    				msg.setData(bundle);
		    				mHandle.sendMessage(msg);
	    				}catch(Exception e){}
	    			}
    			}
			}
		};
		ThreadPoolUtils.execute(dissolveTeam);
    }
    
    /**
     * Opens the share panel for five platforms. The text is made of the team name, leader and
     * location, with the avatar as the image and a team page link built from teamId. Results come
     * back through umShareListener.
     */
    private void sharePage(){
    	 UMImage image = new UMImage(mainActivity, teamIco);
    	
    	 new ShareAction(mainActivity).withText(teamName+"\n领队:"+leaderName+"\n场地:"+teamLco)
		 .withMedia(image)
		 .withTitle("快来加入舞队吧")
		 .setDisplayList(SHARE_MEDIA.SINA,SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE,SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
		 .setCallback(umShareListener)
		 .withTargetUrl("http://www.teamshare.example/event/team/"+teamId+".html")
		 .open();
    }
	/**
	 * Shows a toast naming the platform for success, failure or cancel; failures also log the
	 * throwable's message.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Log.d("plat", "platform"+platform);
			Toast.makeText(mainActivity.getApplicationContext(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(mainActivity.getApplicationContext(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
			if(t!=null){
				Log.d("throw","throw:"+t.getMessage());
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(getApplicationContext(), platform + " 分享取消了", Toast.LENGTH_SHORT).show();
		}
	};
}
