/*
 * Shows up to five video entries in fixed rows of a pull-to-refresh list, each with a title, a
 * click-count badge and a thumbnail. onCreateView inflates the layout and runs init, which binds
 * the views and adds a "more" footer. Each resume after that, and each pull refresh, calls
 * rquestsubmit, which fetches the records on a pool thread using the user's head value and hands
 * them to handler. The handler fills the rows, loads thumbnails on the pool and posts them back to
 * each ImageView, attaches clickBtn and removes the footer. clickBtn opens NewsInfoActivity for
 * the tapped row's video and hides that row's badge.
 */
package com.selbemex.boosjapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selbemex.Common.Commdata;
import com.selbemex.Service.UserService;
import com.selbemex.bean.Userinfo;
import com.selbemex.bean.Videoinfo;
import com.selbemex.bean.VideosLooked;
import com.selbemex.net.ThreadPoolUtils;
import com.selbemex.net.imageLoader;
import com.selbemex.scroll_grid.PullToRefreshBase;
import com.selbemex.scroll_grid.PullToRefreshScrollView;
import com.selbemex.values.dimens;

import java.util.List;

public class NewsItemFragment extends Fragment {
	
	
	private View thisview;
	private  Context context;
	private  Activity mainActivity;
	private LinearLayout spbz,pinglunl,shl,xtx,listPlan;
	/**
	 * Thumbnail size in pixels, 40 scaled by dimens.appScale and truncated by intValue; with a
	 * scale of 1.5 both come to 60. The same numbers size the ImageViews in init and set the
	 * decode size in the handler.
	 */
	private  Double _dw = 40 * dimens.appScale,_dh=40 * dimens.appScale;
	private ImageView spimg,plimg,shimg,xtimg,teamImg;
	private ImageButton backBtn;
	private TextView sptext,pltext,shtext,xttext,numinfo1,numinfo2,numinfo3
	,numinfo4,teamText,numinfo5; 
	/**
	 * Set only at the end of onCreateView, so onResume never requests data before init has bound
	 * the views the handler writes to.
	 */
	private Boolean isinit=false;
	private View footer;
	private Userinfo user;
	private String headstr;//用户头像值
	private List<Videoinfo> videos;//多个视频影片集
	private PullToRefreshScrollView refreline;
	private LinearLayout teamNews;
	
	/**
	 * A no-argument Handler delivers to the looper of the thread that builds the fragment, so
	 * handleMessage touches views on that thread; only what 0 is handled, and other codes are
	 * ignored.
	 */
	private Handler handler = new Handler() {
         @Override
         public void handleMessage(Message msg) {
        	 switch (msg.what) {
        	 case 0:
			if(refreline!=null){
    			// The pull-refresh spinner is stopped before the rows are filled, so a finished
    			// refresh clears it even if filling fails later.
    			refreline.onRefreshComplete();
    		}
			
      		  // Reads the result carried by this message.
      		  videos=((VideosLooked) msg.obj).getRecords();
	 
			// Index i maps to row i: 0 spbz/spimg, 1 pinglunl/plimg, 2 shl/shimg, 3 xtx/xtimg, 4
			// teamNews/teamImg.
			for (int i = 0; i < videos.size(); i++) {
				ImageView _view = null;
				Videoinfo v= videos.get(i);
				if (i==0) {
					sptext.setText(v.getVideoName());
					numinfo1.setText(v.getClicknum());
					// The count is a String compared with "0": exactly "0" hides the badge, and
					// any other text shows it.
					if(!v.getClicknum().equals("0")){
						numinfo1.setVisibility(View.VISIBLE);
					}else{
						numinfo1.setVisibility(View.GONE);
					}
					_view = spimg;
				}
				else if (i==1) {
					pltext.setText(v.getVideoName());
					numinfo2.setText(v.getClicknum());
					if(!v.getClicknum().equals("0")){
						numinfo2.setVisibility(View.VISIBLE);
					}else{
						numinfo2.setVisibility(View.GONE);
					}
					_view = plimg;
				}
				else if (i==2) {
					shtext.setText(v.getVideoName());
					numinfo3.setText(v.getClicknum());
					if(!v.getClicknum().equals("0")){
						numinfo3.setVisibility(View.VISIBLE);
					}else{
						numinfo3.setVisibility(View.GONE);
					}
					_view = shimg;
				}
				else if (i==3) {
					
					xttext.setText(v.getVideoName());
					numinfo4.setText(v.getClicknum());
					if(!v.getClicknum().equals("0")){
						numinfo4.setVisibility(View.VISIBLE);
					}else{
						numinfo4.setVisibility(View.GONE);
					}
					_view = xtimg;
				
				}
				else if (i==4) {
					teamText.setText(v.getVideoName());
					numinfo5.setText(v.getClicknum());
					if(!v.getClicknum().equals("0")){
						numinfo5.setVisibility(View.VISIBLE);
					}else{
						numinfo5.setVisibility(View.GONE);
					}
					_view = teamImg;
					
				}
				// Copies held as finals so the pool-thread runnable below can capture them.
				final ImageView _ImgView=_view;
				final int _w= _dw.intValue();
				final int _h= _dh.intValue();
				final Videoinfo _v = v;
				// An index past 4 has no row and ends the loop here.
				if(_view==null)break;
				Runnable bmpR = new Runnable() {
					@Override
					public void run() {
						// Decoding runs on the pool thread at the fixed thumbnail size, keeping
						// network and bitmap work off the UI thread.
						Bitmap imgbmp = imageLoader.returnBitMap(_v.getVideoImgurl(), _w, _h);
						// post hands setImageBitmap back to the view's UI thread, since a view may
						// only be changed there.
						_ImgView.post(new Runnable() {
							
							@Override
							public void run() {
								_ImgView.setImageBitmap(imgbmp);
								
							}
						});
					}
				};
				ThreadPoolUtils.execute(bmpR);
			} 
			// Listeners are attached on every successful load, even to rows with no record;
			// clickBtn checks the list size before indexing.
			spbz.setOnClickListener(clickBtn);
			pinglunl.setOnClickListener(clickBtn);
			shl.setOnClickListener(clickBtn);
			xtx.setOnClickListener(clickBtn);
			teamNews.setOnClickListener(clickBtn);
			// Removing a view that is no longer a child does nothing, so later refreshes pass here
			// harmlessly.
			listPlan.removeView(footer);
			break;
		}
         }
	};

	/**
	 * Each case checks that the list is longer than its row index before calling get; with three
	 * records, tapping xtx (index 3) fails size<=3 and does nothing.
	 */
	private View.OnClickListener clickBtn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.spbz:
				if(videos.size()<=0)break;
				numinfo1.setVisibility(View.GONE);
				Intent intent = new Intent();
				// "type" carries the video id that NewsInfoActivity receives for the chosen row.
				intent.putExtra("type",videos.get(0).getVideoid());
				intent.putExtra("name",videos.get(0).getVideoName());//标题
				intent.setClass(context, NewsInfoActivity.class);
				startActivity(intent);
				break;
			case R.id.pinglunl:
				if(videos.size()<=1)break;
				numinfo2.setVisibility(View.GONE);
				Intent intent1 = new Intent();
				intent1.setClass(context,NewsInfoActivity.class);
				intent1.putExtra("type",videos.get(1).getVideoid());
				intent1.putExtra("name",videos.get(1).getVideoName());//标题
				startActivity(intent1);
				break;
			case R.id.shl:
				if(videos.size()<=2)break;
				numinfo3.setVisibility(View.GONE);
				Intent intent2 = new Intent();
				intent2.putExtra("type",videos.get(2).getVideoid());
				intent2.putExtra("name",videos.get(2).getVideoName());//标题
				intent2.setClass(context,NewsInfoActivity.class);
				startActivity(intent2);
				
				break;
			case R.id.xtx:
				if(videos.size()<=3)break;
				numinfo4.setVisibility(View.GONE);
				Intent intent3 = new Intent();
				intent3.putExtra("type",videos.get(3).getVideoid());
				intent3.putExtra("name",videos.get(3).getVideoName());//标题
				intent3.setClass(context, NewsInfoActivity.class);
				startActivity(intent3);
				break;
			case R.id.teamNews:
				if(videos.size()<=4)break;
				numinfo5.setVisibility(View.GONE);
				Intent intent4 = new Intent();
				intent4.putExtra("type",videos.get(4).getVideoid());
				intent4.putExtra("name",videos.get(4).getVideoName());//标题
				intent4.setClass(context, NewsInfoActivity.class);
				startActivity(intent4);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mainActivity = this.getActivity();
		context = mainActivity;
		thisview = inflater.inflate(R.layout.newslist, container, false);
		Commdata app=(Commdata) mainActivity.getApplication();
    	// If no user is stored, headstr stays null and is passed as-is to getnewgroups.
    	user=app.getUser_2();
    	if(user!=null)
    		this.headstr=user.getHead();
		init();
		
		isinit=true;//赋值为真，指示初始化完毕，在oncreatview执行完成

		return thisview;
	}
	
	public void onStart() {
		Log.i("state","onStart1");
		super.onStart();
	}
	
	@Override
    public void onResume(){ 
		//判断是否初始化过
		if(isinit==true){
			// Every resume after creation fetches again, so the rows reflect the latest counts
			// when the user returns.
			rquestsubmit();
		}
		super.onResume(); 
    }
	
	
	@Override
	public void onDetach() {
		Log.i("state","onDetach");
		super.onDetach();
	};
	

	
	/**
	 * Must run after thisview is inflated and before any handler message, because the handler and
	 * clickBtn use every field bound here.
	 */
	private void init(){

		refreline = (PullToRefreshScrollView) thisview.findViewById(R.id.refreline);
        PullToRefreshBase.OnRefreshListener<ScrollView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                Log.d("LOGCAT","refershPage上拉刷新");
				rquestsubmit();

            }
        };
        refreline.setOnRefreshListener(onRefreshListener);
		numinfo1=(TextView) thisview.findViewById(R.id.numinfo1);
		numinfo2=(TextView) thisview.findViewById(R.id.numinfo2);
		numinfo3=(TextView) thisview.findViewById(R.id.numinfo3);
		numinfo4=(TextView) thisview.findViewById(R.id.numinfo4);
		numinfo5=(TextView) thisview.findViewById(R.id.numinfo5);
		sptext=(TextView) thisview.findViewById(R.id.sptext);
		pltext=(TextView) thisview.findViewById(R.id.pltext);
		shtext=(TextView) thisview.findViewById(R.id.shtext);
		xttext=(TextView) thisview.findViewById(R.id.xttext);
		teamText=(TextView) thisview.findViewById(R.id.teamText);
		spimg=(ImageView) thisview.findViewById(R.id.spimg);
		plimg=(ImageView) thisview.findViewById(R.id.plimg);
		shimg=(ImageView) thisview.findViewById(R.id.shimg);
		xtimg=(ImageView) thisview.findViewById(R.id.xtimg);
		teamImg=(ImageView) thisview.findViewById(R.id.teamImg);
		
		// Forces each thumbnail view to the decode size so loaded bitmaps fill it without
		// rescaling the layout.
		spimg.getLayoutParams().height = _dh.intValue();
		spimg.getLayoutParams().width =  _dw.intValue();
		plimg.getLayoutParams().height = _dh.intValue();
		plimg.getLayoutParams().width =  _dw.intValue();
		shimg.getLayoutParams().height = _dh.intValue();
		shimg.getLayoutParams().width = _dw.intValue();
		xtimg.getLayoutParams().height = _dh.intValue();
		xtimg.getLayoutParams().width = _dw.intValue();
		teamImg.getLayoutParams().height = _dh.intValue();
		teamImg.getLayoutParams().width = _dw.intValue();
		backBtn = (ImageButton) thisview.findViewById(R.id.back);
		backBtn.setVisibility(View.GONE);
		spbz = (LinearLayout) thisview.findViewById(R.id.spbz);
		pinglunl = (LinearLayout)thisview.findViewById(R.id.pinglunl);
		shl = (LinearLayout) thisview.findViewById(R.id.shl);
		xtx = (LinearLayout) thisview.findViewById(R.id.xtx);
		listPlan=(LinearLayout) thisview.findViewById(R.id.listPlan);
		teamNews =(LinearLayout) thisview.findViewById(R.id.teamNews);
		//绑定更多列表脚
		footer=View.inflate(mainActivity, R.layout.footmore, null);
		// The footer stays until the first successful load; a failed fetch leaves it in place.
		listPlan.addView(footer);
		
	}
	
	/**
	 * Fetches off the UI thread. A non-null result goes to the handler as what 0; a null result
	 * only stops the refresh spinner, leaving the rows, listeners and footer as they were.
	 */
	public void rquestsubmit(){
		Runnable rq = new Runnable() {
			
			@Override
			public void run() {
				VideosLooked looked = UserService.getnewgroups(headstr);
				if(looked!=null){
                    Message message = new Message();
                    message.what = 0;
                    message.obj = looked;
                    handler.sendMessage(message);
                }else{
                    // post runs the runnable on the handler's looper, the thread that owns
                    // refreline.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(refreline!=null){
                                refreline.onRefreshComplete();
                            }
                        }
                    });
                }
			}
		};
		ThreadPoolUtils.execute(rq);
	}
}
