/*
 * Shows a video's ordinary comments and its hot comments, lets a logged-in user post a comment or
 * like one, and loads further pages as the host scroll view asks. Each network call runs on a new
 * background thread, which stores its result in a field or in the message and posts a code to
 * handler; handler then updates the views on the fragment's thread. Code 0 rebuilds both lists, 1
 * follows a posted comment, 2 appends a page, and 3 is ignored. setBtnType must come before the
 * view is created, and setType before getvid, since those fields are read there. Feed ads from the
 * ad SDK can be merged into the ordinary list by updataList.
 */
package com.selbemex.boosjapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telnenor.config.MMUAdInfo;
import com.telnenor.listener.MMUFeedListener;
import com.telnenor.mobile.sdk.config.MMUFeedProperties;
import com.telnenor.mobile.sdk.config.MmuProperties;
import com.selbemex.Common.Commdata;
import com.selbemex.Common.Stringcommon;
import com.selbemex.Service.UserService;
import com.selbemex.adapter.CommentAdapter;
import com.selbemex.adapter.ListItemClickHelp;
import com.selbemex.bean.Userinfo;
import com.selbemex.bean.Videoinfo;
import com.selbemex.bean.VideosLooked;
import com.selbemex.config.socialKey;
import com.selbemex.vUtils.adInfoU;
import com.selbemex.view.MyScrollView;
import com.selbemex.view.MylistViewByHeigh;

import java.util.ArrayList;
import java.util.List;

/** 
 * 评论列表（普通评论与热评）
 */
public class videoChatFm extends Fragment {
	
	private Activity mainActivity;
	private Context context;
	private View thisview;
	private TextView  hotTitle;
	private TextView  chatCount;
	private EditText ping;
	private Button pingbtn;
	private MylistViewByHeigh pingluns;
	private MylistViewByHeigh pingluns_hot;
	private LinearLayout nulldata; //无数据布局
	private LinearLayout titleLine; //分隔线
	/**
	 * First-page result written by background threads and read by handler case 0; hotcomments
	 * holds the matching hot list.
	 */
	private VideosLooked comments;
	private CommentAdapter commentAdapter;
	private CommentAdapter hotcommentAdapter;
	private VideosLooked hotcomments;
	private Itemclick itemclik;
	/**
	 * List shown by commentAdapter. It is replaced whole on each first-page load and by
	 * updataList, and appended to by page loads; ad clicks and likes index into it by the clicked
	 * position.
	 */
	private List<Videoinfo> 	videolist				= 	null;  //评论列表
	private List<Videoinfo> 	hotvideolist			=	null;
	/**
	 * Comment list as loaded, without ads; updataList rebuilds videolist from it.
	 */
	private List<Videoinfo> 	videolistNoAd			=	null;
	private	Userinfo			user;
	private String vid;
	private Boolean iscomment=false;
	private Boolean zanp=false;
	/**
	 * Guards moredata so that only one page request runs at a time.
	 */
	private boolean finish=true;  //true表示已经加载完毕   false表示正在加载中
	private int currentpage=1; //当前页数
	private int pagesize=10;  //每页显示评论数
	/**
	 * Derived in handler case 0 from the total count; it stays 0 until a count arrives, which
	 * keeps moredata from paging.
	 */
	private int totalpage=0;  //总页数
	/**
	 * Sent with every fetch, comment and like request; setType changes it.
	 */
	private int commentType=1000;  //评论类型
	public Boolean isshipin=true;  //此评论是否是代表视频
	/**
	 * Read only in init, so setBtnType has an effect only when called before onCreateView.
	 */
	private boolean forParty=false;
	private View footer;
	/**
	 * Head value of the current user, sent with each comment fetch; it stays empty until a user or
	 * setType supplies one.
	 */
	private String headstr="";
	private LinearLayout	titleBar;
	private ImageView	commitBtnLong;
	private MyScrollView pscrollview=null;
	private List<Videoinfo> 	adList					= 	null;  //评论广告列表 拼接评论使用
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		mainActivity=this.getActivity();
		context=mainActivity;
		thisview=inflater.inflate(R.layout.videochat_l, container, false);
		
		// Reads the logged-in user from the application before init, so headstr is set before any
		// fetch this fragment starts.
		Commdata app = (Commdata) mainActivity.getApplication();
		user = app.getUser_2();
		if(user!=null){
			headstr=user.getHead();
		}
		
		init();
		
		return thisview;
	}

	@Override
	public void onResume() {
		// Rereads the user on each resume so the login checks in btnlis and Itemclick use the user
		// stored in the application at that time; headstr is not refreshed here.
		Commdata app = (Commdata) mainActivity.getApplication();
		user = app.getUser_2();
		
		super.onResume();
	}

	/**
	 * Binds the views and click listeners; the footer is inflated once and reused by every page
	 * load.
	 */
	private void init(){
		
		adList=new ArrayList<Videoinfo>();
		
		ping=		(EditText)		thisview.findViewById(R.id.ping);
		chatCount=	(TextView)		thisview.findViewById(R.id.chatCount);
		hotTitle=	(TextView)		thisview.findViewById(R.id.hotTitle);
		pingbtn=	(Button)		thisview.findViewById(R.id.pingbtn);
		pingluns=	(MylistViewByHeigh)		thisview.findViewById(R.id.pingluns);
		pingluns_hot=	(MylistViewByHeigh)		thisview.findViewById(R.id.pingluns_hot);
		nulldata=	(LinearLayout)	thisview.findViewById(R.id.nulldata);
		titleLine=	(LinearLayout)	thisview.findViewById(R.id.titleLine);
		titleBar=	(LinearLayout)	thisview.findViewById(R.id.titleBar);
		commitBtnLong	=	(ImageView)	thisview.findViewById(R.id.commitBtnLong);
		footer=View.inflate(mainActivity, R.layout.footmore, null);
		
		pingbtn.setOnClickListener(btnlis);
		commitBtnLong.setOnClickListener(btnlis);
		
		// In party mode the input row collapses back to the long commit button after an editor
		// action or the back key.
		if(forParty){
			ping.setOnEditorActionListener(new TextView.OnEditorActionListener(){

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					commitBtnLong.setVisibility(View.VISIBLE);
					titleBar.setVisibility(View.GONE);
					
					// Returning false lets the editor also run its default action.
					return false;
				}
				
			});

			ping.setOnKeyListener(new View.OnKeyListener(){

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean flag=false;
					
					// Consumes the back key so that it collapses the input row instead of reaching
					// the activity.
					if(keyCode==KeyEvent.KEYCODE_BACK){
						commitBtnLong.setVisibility(View.VISIBLE);
						titleBar.setVisibility(View.GONE);
						flag=true;
					}
					
					return flag;
				}
				
			});
		}
		
		if(forParty){
			commitBtnLong.setVisibility(View.VISIBLE);
			titleBar.setVisibility(View.GONE);
		}else{
			commitBtnLong.setVisibility(View.GONE);
			titleBar.setVisibility(View.VISIBLE);
		}
		
		InputMethodManager imm = (InputMethodManager)mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		 imm.hideSoftInputFromWindow(ping.getWindowToken(), 0);     
		
	}
	
	
	public void setBtnType(boolean _forParty){
		forParty=_forParty;
	}
	
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * Starts a fresh load from page 1 for the given video id; _resize is not read. Both lists come
	 * from one call, with index 0 the ordinary page and index 1 the hot list. A null result leaves
	 * both fields null, so case 0 shows the empty layout.
	 */
	public void getvid(final String _vid,Boolean _resize){
		vid=_vid;
		currentpage=1;
		new Thread() {
			public void run() {
				VideosLooked[] _info=UserService.videoComments(commentType,"" + currentpage, ""+pagesize,vid,headstr);
				comments=_info!=null?_info[0]:null;
				hotcomments=_info!=null?_info[1]:null;
				
				Message message = new Message();
				message.what = 0;
				message.obj = comments;
				handler.sendMessage(message);
			}
		}.start();
	}
	
	public void moredata(final MyScrollView scrollView){
		
		pscrollview=scrollView;
		
		// Loads the next page only when one exists, no load is in flight and there is more than
		// one page. finish is set back to true only by message 2, which is also posted when the
		// fetch fails so that paging can resume.
		if((currentpage+1)<=totalpage && finish && totalpage>1){
			// Set before the thread starts so that a second scroll event cannot request the same
			// page again.
			finish=false;
			currentpage++;
			// The footer shows loading while the page is fetched; case 2 removes it.
			pingluns.addFooterView(footer);
			try{
			// Scrolls to the bottom after layout so the footer is visible; any exception is
			// ignored.
			scrollView.post(new Runnable(){
		          public void run() {
		        	  scrollView.fullScroll(View.FOCUS_DOWN);
		          }
		        });
			}catch(Exception e){
				
			}
			new Thread() {
				public void run() {
					// Only the ordinary list is used from a paged result; index 1 is dropped.
					VideosLooked[] _info=UserService.videoComments(commentType,"" + currentpage, ""+pagesize,vid,headstr);
					
					VideosLooked _more=null;
					if(_info!=null){
					_more=_info[0];
					}
					Message msg = new Message();
					msg.what = 2;
					msg.obj = _more;
					handler.sendMessage(msg);
					
				}
			}.start();
		}
	}
	/**
	 * Must be called before getvid to change the list being fetched; a null user keeps the current
	 * headstr.
	 */
	public void setType(int _type,Userinfo user){
		commentType=_type;
		if(user!=null){
			this.headstr=user.getHead();
		}
		
	}

	public void setvalue(Boolean isship){
		this.isshipin=isship;
	}
	
    /**
    * 评论列表项点击：头像跳转个人主页、点赞、广告点击
    */ 
	public class Itemclick implements ListItemClickHelp {

		/**
		 * "top" selects hotvideolist and any other value selects videolist; cvideos is stored, but
		 * onClick reads the fragment's fields.
		 */
		private String type="";
		private List<Videoinfo> cvideos;
		
		public Itemclick(String type,	List<Videoinfo> videos){
			this.type=type;
			this.cvideos=videos;
		}
		
		@Override
		public void onClick(View item, View widget, int position, int which) {
			String uid;
			
			Log.d("LOGCAT", "click list:" + item.toString() + "-" + position);
			switch (which) {
			// The avatar and both ad views share one branch. The ad ids call the ad's own click
			// handler, and the avatar opens personalPage with the author's id under _pid.
			case R.id.videoimage:
			case R.id.forAd1:
			case R.id.forAd2:
				if (which == R.id.forAd1 || which == R.id.forAd2) {
					Log.d("LOGCAT", "click AD");
					// Any exception from the lookup or the ad click is logged and the click is
					// ignored.
					try {
						MMUAdInfo _adInfo = videolist.get(position)
								.getAdFlag();
						_adInfo.onClickAd();
					} catch (Exception e) {
						Log.d("LOGCAT", "error:" + e.toString());
					}

				} else {
					if (type.equals("top")) {
						if (hotvideolist.get(position).getUser() != null
								&& hotvideolist.get(position).getUser()
										.getId() != null
								&& !Stringcommon.isblank(hotvideolist.get(
										position).getUser().getId())) {
							uid = hotvideolist.get(position).getUser().getId();
						} else {
							// With no author id, break leaves the switch without opening a page.
							break;
						}

					} else {
						if (videolist.get(position).getUser() != null
								&& videolist.get(position).getUser().getId() != null
								&& !Stringcommon.isblank(videolist.get(position)
										.getUser().getId())) {
							uid = videolist.get(position).getUser().getId();
						} else {
							break;
						}
					}

					Intent it = new Intent(context, personalPage.class);
					it.putExtra("_pid", uid);
					startActivity(it);
				}

				break;
			case R.id.dianline:
				// Likes need a logged-in user with a non-blank name.
				if (user == null || Stringcommon.isblank(user.getName())) {
					Toast.makeText(context, "您未登录,不能赞此评论", Toast.LENGTH_SHORT).show();
					break;
				}
				
				Log.d("LOGCAT", "type:" + type);

				if (type.equals("top")) { //热评
					final String cid = hotvideolist.get(position)
							.getVideoid();

					// An item counts as liked if the server marked upstate "true" or it was liked
					// locally in this session.
					if (hotvideolist.get(position).getUpstate().trim()
							.equals("true")
							|| hotvideolist.get(position).getIssupport()) {
						Toast.makeText(context, "您已经赞过此条评论了", Toast.LENGTH_SHORT)
								.show();
					} else {
						// Updates the count locally before the request: a support of "4" becomes
						// "5" and is copied to the matching video id in the other list, so both
						// copies agree. The server result arrives as message 3, which changes
						// nothing, so a failed like still shows as liked.
						int zanc = Integer.parseInt(hotvideolist.get(position)
								.getSupport());
						if (!hotvideolist.get(position).getIssupport()) {

							zanc++;
							hotvideolist.get(position).setIssupport(true);
							hotvideolist.get(position).setSupport(zanc + "");
							hotcommentAdapter.notifyDataSetChanged();
							
							for (int i = 0; i < videolist.size(); i++) {
								
								Videoinfo vo = videolist.get(i);

								if (vo.getVideoid() != null
										&& vo.getVideoid().equals(cid)) {
									videolist.get(i).setIssupport(true);
									videolist.get(i).setSupport(zanc + "");
									commentAdapter.notifyDataSetChanged();
									break;
								}
							}

							new Thread() {
								public void run() {
									zanp = UserService.zanpinglun(cid,
											vid, user.getHead(), "" + commentType);
									Message message = new Message();
									message.what = 3;
									message.obj = zanp;
									handler.sendMessage(message);
								}
							}.start();
						}
					}
				} else if (type.equals("bottom")) { //非热评
					final String cid = videolist.get(position)
							.getVideoid();

					if (videolist.get(position).getUpstate().trim()
							.equals("true")
							|| videolist.get(position).getIssupport()) {
						Toast.makeText(context, "您已经赞过此条评论了", Toast.LENGTH_SHORT)
								.show();
					} else {
						int zanc = Integer.parseInt(videolist.get(position)
								.getSupport());
						if (!videolist.get(position).getIssupport()) {

							zanc++;
							videolist.get(position).setIssupport(true);
							videolist.get(position).setSupport(zanc + "");
							commentAdapter.notifyDataSetChanged();
							
							// The hot list is null when no hot comments were loaded, so the mirror
							// step is skipped.
							if(hotvideolist!=null){
							for (int i = 0; i < hotvideolist.size(); i++) {
								Videoinfo vo = hotvideolist.get(i);
								if (vo.getVideoid().equals(cid)) {
									hotvideolist.get(i).setIssupport(true);
									hotvideolist.get(i).setSupport(zanc + "");
									hotcommentAdapter.notifyDataSetChanged();
									break;
								}
							}
							}
							new Thread() {
								public void run() {
									zanp = UserService.zanpinglun(cid, vid,
											user.getHead(), "" + commentType);
									Message message = new Message();
									message.what = 3;
									message.obj = zanp;
									handler.sendMessage(message);
								}
							}.start();
						}
					}
				}

			default:
				break;
			}
		}
		
	}
	
	
	private View.OnClickListener btnlis = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.pingbtn:
					// A user who is not logged in is sent to LoginActivity; onResume then rereads
					// the user.
					if (user == null || Stringcommon.isblank(user.getName())) {
						Toast.makeText(context, "此功能需要登录，您还未登录！", Toast.LENGTH_SHORT).show();
						Intent intent=new Intent();
						intent.setClass(context, LoginActivity.class);
						startActivity(intent);
						break;
					}

					if (Stringcommon.isEmpty(ping.getText() + "")) {
						Toast.makeText(context, "请输入评论信息", Toast.LENGTH_SHORT).show();
						break;
					}

					new Thread() {

						public void run() {
							// The input text is read on the background thread; it is cleared only
							// in case 1 after success.
							iscomment = UserService.commentVideo(commentType,
									vid, ping.getText() + "", user.getHead());
							Message message = new Message();
							message.what = 1;
							message.obj = iscomment;
							handler.sendMessage(message);
						}
					}.start();
					
					// Hides the keyboard as soon as the request starts, without waiting for its
					// result.
					InputMethodManager imm = (InputMethodManager)mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					 imm.hideSoftInputFromWindow(ping.getWindowToken(), 0);     
					
					if(forParty){
						commitBtnLong.setVisibility(View.VISIBLE);
						titleBar.setVisibility(View.GONE);
					}
					
				break;
				
				case R.id.commitBtnLong:
					// Expands the input row, focuses it and toggles the keyboard, which opens it
					// when it is hidden.
					commitBtnLong.setVisibility(View.GONE);
					titleBar.setVisibility(View.VISIBLE);
					ping.setFocusable(true);
					ping.setFocusableInTouchMode(true);
					ping.requestFocus();
					
					InputMethodManager inputManager=(InputMethodManager)mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					
				break;
			}
		}
		
	};
	

	/**
	 * Runs on the thread that created the fragment. Background threads store most results in
	 * fields such as comments and only signal here; the next-page result travels in the message
	 * itself.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// Shows the lists only when the first page has records; an empty or failed load
				// shows the empty layout and leaves totalpage unchanged.
				if (comments != null && comments.getRecords().size() > 0) {

					nulldata.setVisibility(View.GONE);
					pingluns.setVisibility(View.VISIBLE);
					if (Stringcommon.isNotblank(comments.getTotalCount())) {
						int allc = Integer.parseInt(comments.getTotalCount()); 
						chatCount.setText("共"+allc+"条");
						// Rounds up: 25 comments with pagesize 10 give 25/10+1 = 3 pages, while 20
						// give exactly 2.
						if(allc%pagesize==0){
							totalpage=allc/pagesize;
						}else{
							totalpage=(allc/pagesize)+1;
						}
					}
					
					// Both adapters are recreated, so ads merged earlier and pages appended
					// earlier are dropped on reload.
					videolist = comments.getRecords();
					videolistNoAd=comments.getRecords();
					itemclik = new Itemclick("bottom", videolist);
					commentAdapter = new CommentAdapter(context, videolist,
							itemclik);
					pingluns.setAdapter(commentAdapter);

					// The hot section is made visible only for a non-empty hot list, but an
					// adapter is set either way.
					if (hotcomments != null) {
						hotvideolist = hotcomments.getRecords();
						if (hotvideolist.size() > 0) {
							hotTitle.setVisibility(View.VISIBLE);
							pingluns_hot.setVisibility(View.VISIBLE);
						}
						itemclik = new Itemclick("top", hotvideolist);
						hotcommentAdapter = new CommentAdapter(context,
								hotvideolist, itemclik);
						pingluns_hot.setAdapter(hotcommentAdapter);
					}

				} else {
					chatCount.setText("无评论");
					nulldata.setVisibility(View.VISIBLE);
					pingluns.setVisibility(View.GONE);
				}
				
				break;
			case 1:
				if (iscomment) {
					Toast.makeText(context, "评论成功", Toast.LENGTH_SHORT).show();
					// Reloads from page 1 so that the new comment appears. Only index 0 is
					// refreshed, so case 0 reuses the earlier hotcomments, and a null result posts
					// nothing, which keeps the old list.
					currentpage=1;
					
					//---重新加载新数据-----
					new Thread() {
						public void run() {
							VideosLooked[] _info=UserService.videoComments(commentType,"" + currentpage, ""+pagesize,vid,headstr);
							
							comments=_info!=null?_info[0]:null;
							if(comments!=null){
								Message message = new Message();
								message.what = 0;
								message.obj = comments;
								handler.sendMessage(message);
							}
						}
					}.start();
					
					ping.setText("");
				} else {
					Toast.makeText(context, "评论失败", Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				// Reads the page carried by this message; it is null when the fetch failed.
				VideosLooked _more=(VideosLooked)msg.obj;
				// On failure the page counter steps back so the same page is requested on the next
				// scroll.
				if(_more==null || _more.getRecords()==null){
					currentpage--;
				}else{
				List<Videoinfo>	addvideolist = _more.getRecords();
				Log.i("url","size——videolist:"+videolist.size());
				Log.i("url","size:"+addvideolist.size());
				for(int i=0;i<addvideolist.size();i++){
					Videoinfo v=addvideolist.get(i);
					
					videolist.add(v);
					
					Log.d("LOGCAT", "add list");
				}
				Log.i("url","size1:"+commentAdapter.getCount());
				commentAdapter.notifyDataSetChanged();
				// Moves the list into the new page: for page 2 with pagesize 10 it selects item
				// 1*9 = 9.
				pingluns.setSelection((currentpage-1)*(pagesize-1));
				}
				
				// Reset on success and failure alike; then the scroll view is notified and the
				// footer removed, and any exception from the removal is ignored.
				finish=true;
				
				if(pscrollview!=null){
					pscrollview.loadingComponent();
				}
				
				if(pingluns.getFooterViewsCount()>0){
					try{
						pingluns.removeFooterView(footer);
					}catch(Exception e){
						
					}
				}
				
				break;
			case 3:
				break;
			}

		}
		
	};
	

	/** 
	 * 阿里广告sdk 
	 */ 
	private void setupMMuSdk() {

		// Requests feed ads with the id in socialKey. Each returned ad becomes a Videoinfo
		// carrying only its ad flag and is appended to adList, and then updataList merges them.
		MMUFeedProperties feedProperties = new MMUFeedProperties(mainActivity, socialKey.feedAdId);
        feedProperties.setAcct(MmuProperties.ACCT.DATA);
        MMUFeedListener adsMogoFeedListener = new MMUFeedListener() {  
            @Override  
            public void onRequestFeedAdSuccess(String s, List<MMUAdInfo> list) {  
                Log.d("LOGCAT","广告请求成功");  
                Log.d("LOGCAT","length:" + list.size());
                
                for(int i=0;i < list.size();i++){
                	
                	Videoinfo _adinfo = new Videoinfo();
                	_adinfo.setAdFlag(list.get(i));
                	adList.add(_adinfo);
                	
        			Log.d("LOGCAT","size:" +adList.size()+"-"+videolist.size());
                }

                updataList();
            }  
  
  
            @Override  
            public void onRequestFeedAdFail(String s, int i) {  
                Log.d("LOGCAT","广告请求失败");  
            }  
  
            @Override  
            public void onClicked(String s) {  
                Log.d("LOGCAT","广告被点击");  
            }  
        };  
          
        feedProperties.setMMUFeedListener(adsMogoFeedListener);  
        feedProperties.setAdSize(100,100);
       
        // Registers these properties with the shared SDK instance held by adInfoU.
        adInfoU.adMmuSDK.attach(feedProperties);  
          
    }
	
	
	/**
	 * 拼接广告列表和评论列表 展示
	 */
	private void updataList(){
		
		// If either source list is null, the merge is skipped and the adapter is rebuilt on the
		// current videolist.
		if(videolistNoAd!=null && adList!=null){
			
			int position=0;  //广告位移动参量
			int i=0;         //评论变量控制
			int j=0;		 //广告变量控制
			
			// On a full page the first ad goes at pagesize/2 = 5, because the integer division
			// runs before the Double. An ad then goes before comment i whenever i equals 10*j+5,
			// so with 20 comments and 2 ads they land before comments 5 and 15. Under a full page
			// the first ad goes first, and the next would need a comment at index 10.
			if(videolist.size()<pagesize){  //数据未满一页时广告放在列表开头
				position=0;
			}else{
				Double _dTemp=new Double(pagesize/2);
				position=_dTemp.intValue();
			}
			// A new list replaces videolist, so commentAdapter is recreated below to show it.
			videolist=new ArrayList<Videoinfo>();//更新Video数据
			
			for(i=0;i<videolistNoAd.size();i++){
				if(i == ((pagesize * j)+position)&&(j < adList.size())){
					videolist.add(adList.get(j));
					j++;
				}
				
				videolist.add(videolistNoAd.get(i));
			}
		}
		
		itemclik = new Itemclick("bottom", videolist);
		commentAdapter = new CommentAdapter(context, videolist,
				itemclik);
		pingluns.setAdapter(commentAdapter);
	}
}
