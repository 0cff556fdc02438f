/*
 * Runs an auto-rotating picture carousel in a ViewPager. The host activity must implement
 * attachListener: onCreateView calls slideIn, and the host answers through gotImageInfo, which
 * builds one page per JSON entry, a row of indicator dots and a 5-second rotation timer. If an ad
 * was asked for, one loop ad is then requested; on success it is appended to the same JSON array
 * and the carousel is rebuilt. Page taps are routed by type, and the timer stops on pause and
 * restarts on resume once pictures exist.
 */
package com.selbemex.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telnenor.config.MMUAdInfo;
import com.telnenor.listener.MMULoopImageListener;
import com.telnenor.mobile.sdk.config.LoopImageProperties;
import com.telnenor.mobile.sdk.config.MmuProperties;
import com.selbemex.Common.Commdata;
import com.selbemex.adapter.viewPagerAdapter;
import com.selbemex.bean.Userinfo;
import com.selbemex.boosjapp.R;
import com.selbemex.boosjapp.playerLiveActivity;
import com.selbemex.boosjapp.webActivity;
import com.selbemex.config.socialKey;
import com.selbemex.math.mathFactory;
import com.selbemex.vUtils.adInfoU;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class pageSlideFragment extends Fragment {
	private ViewPager topViewPager;
	private Activity mainActivity;

	private JSONArray mJsonArray;
	private LayoutInflater mInflater;
	private ArrayList<View> topPicList;
	private int ALBUM_COUNT = 0;
    private ImageView[] indicators; 
    private ViewGroup group;  
    /**
     * Written by both the timer handler and the page-change listener, so manual swipes and
     * auto-rotation continue from the same page.
     */
    private int currentPage = 0;

    private Timer pageTimer = null;
    private TimerTask pageTask = null;
    private Handler handler = null;
    /**
     * Becomes true after the first build; until then onResume starts no timer.
     */
    private Boolean imageSeted = false;
    /**
     * Whether a loop ad should be requested after the next build; cleared before the rebuild that
     * adds the ad, so that rebuild does not request again.
     */
    private boolean askedAd = false;
    private Userinfo user;
	private View thisview;
    public interface attachListener{
    	void slideIn();
    	void openVideo(String vid_key);
    	void openLive(String uid);
    	void openPersonal(String uid);
    	void openConference(String uid);
    }
	attachListener mCallback;
	
    @Override
	public void onResume() {
    	if(imageSeted){
    		initTimer();
    	}
    	   
    	// The user is re-read on every resume; clickPage uses it to build the query string for
    	// selbemex.com links.
    	Commdata app = ((Commdata)mainActivity.getApplication());
    	user = app.getUser_2();
		super.onResume();
	
	}
    
    @Override
	public void onPause() {
		clearTimer();
		super.onPause();
	}
    @Override
	public void onDestroy() {
    	if(_adInfo != null){
    		_adInfo.onDestroy();
    	}
		super.onDestroy();
	}
    
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mainActivity = getActivity();
		thisview = inflater.inflate(
                R.layout.pageslidefragment, container, false);
        topViewPager = (ViewPager) thisview.findViewById(R.id.slidePic);
        try {
             mCallback = (attachListener) mainActivity;   
             // slideIn is called only after topViewPager is found, so a host that calls
             // gotImageInfo right away gets its pages built.
             mCallback.slideIn();
        } catch (ClassCastException e) {
             throw new ClassCastException(mainActivity.toString()
                     + " must implement getImageInfoListener");
        }   
		return thisview;
	}
	private void creatSlidePic(){
		View pageView;
		topPicList = new ArrayList<View>();
		ALBUM_COUNT =  mJsonArray.length();
		Log.d("LOGCAT", "page count:"+ ALBUM_COUNT);
        mInflater = getActivity().getLayoutInflater();
        // Entries whose JSON cannot be read are logged and skipped, so topPicList can hold fewer
        // pages than ALBUM_COUNT.
        for(int i = 0;i < ALBUM_COUNT;i++){
        	try{
        		ViewPagerItemView vp = new ViewPagerItemView(mainActivity);
        		vp.setData(mJsonArray.getJSONObject(i));
        		pageView = vp;
        		topPicList.add(pageView); 
        		// The listener reads the owning item back from the image's tag, then lets its
        		// type, id and link choose the action in clickPage.
        		vp.mAlbumImageView.setOnClickListener(new View.OnClickListener() {  
		            public void onClick(View v) {
		            	ImageView page = (ImageView) v;
		            	String callID = ((ViewPagerItemView)page.getTag()).getVid();
		            	int callType = ((ViewPagerItemView)page.getTag()).getType();
		            	String linkUrl = ((ViewPagerItemView)page.getTag()).getLink();
		            	clickPage(callType,callID,linkUrl);
		            }
		        });
        	}
        	catch(JSONException e){
        		Log.d("LOGCAT", "creatSlidePic error:"+e.toString());
        	}

        }
        topViewPager.setAdapter(new viewPagerAdapter(topPicList));
       
        // One dot per page actually built, the first shown focused; the container is emptied first
        // so a rebuild does not add a second row.
        indicators = new ImageView[topPicList.size()];  
        group = (ViewGroup) thisview.findViewById(R.id.viewpager_indicator);
        group.removeAllViews();
        for (int i = 0; i < indicators.length; i++) {  
            indicators[i] = new ImageView(getActivity());
            indicators[i].setPadding(5, 0, 5, 0);   
            if (i == 0) {  
            	indicators[i].setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_focused));  
            } else {  
            	indicators[i].setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));  
            }  
            group.addView(indicators[i]); 
        }  
        
        topViewPager.setOnPageChangeListener(new GuidePageChangeListener());  
        imageSeted = true;
        initTimer();
        // The ad request comes after the pages exist because its success callback appends to
        // mJsonArray and calls creatSlidePic again.
        if(askedAd){
        	setupMMuSdk();
        }
	}
	/**
	* 轮询任务， 实现自动轮询
	*/
	private void initTimer(){
		// Clearing first means repeated calls from a rebuild or onResume never leave an older
		// timer running next to the new one.
		clearTimer();
		pageTimer = new Timer(); 
		handler = new Handler()
		{
			 /**
			  * handle自动轮询
			  */
			@Override
			public void handleMessage(Message msg) {	
				switch (msg.what) 
				{
					case 0:
						 // Wraps to the first page after the last: with ALBUM_COUNT 3, page 2 goes
						 // to 0 and page 1 to 2; with no pages the test is 0 >= -1, so it stays 0.
						 if(currentPage >=ALBUM_COUNT-1){
							 currentPage = 0;  
		                   }else {  
		                	   currentPage ++;  
		                   } 
						 try{
							 topViewPager.setCurrentItem(currentPage);
						 }catch(Exception e){
							 Log.d("LOGCAT", "error:"+e.toString());
						 }
	                
					break; 	
					default:
						break;
				}				
			}

		};

		pageTask = new TimerTask()
		{				
		     
			 public void run()
			 {       		
			   	  // run is called on the Timer's own thread; it only posts a message, and the page
			   	  // change happens on the looper of the thread that called initTimer.
			   	  Message message = new Message();  
			   	  message.what = 0;  
			   	  // A local copy guards against clearTimer nulling the field between the check and
			   	  // the send; once cleared, a late run sends nothing.
			   	  Handler h = handler;
			   	  if(h != null){
			   	  	h.sendMessage(message);
			   	  }
			 }
		};
		int period=5000;
        pageTimer.schedule(pageTask, period, period);
	}
	private void clearTimer(){	
		// Acts only when a task exists: pending rotate messages are dropped, the handler field is
		// nulled so a run already under way posts nothing, and task and timer are cancelled; a
		// cancelled Timer cannot be reused, so initTimer makes a new one.
		if(pageTask!=null){
			handler.removeMessages(0);
			handler=null;
			pageTask.cancel();
			pageTask=null;
			pageTimer.cancel();
		}	
	}
	
	
	/**
	 * If the view is not created yet, the array is stored but _askedAd is ignored and nothing is
	 * built until another call arrives.
	 */
	public void gotImageInfo(JSONArray imgInfo,boolean _askedAd){
		mJsonArray = imgInfo;
		if(topViewPager == null){
			Log.d("LOGCAT", "topViewPager is null");
		}
		else{
			Log.d("LOGCAT", "_askedAd:"+_askedAd);
			askedAd = _askedAd;
			creatSlidePic();
		}
	}

	private void clickPage(int _type,String _vid,String _url){
		// Type 0 opens a video, 1 a conference, 2 a personal page, 7 the live player with the
		// link, 8 reports the ad click; any other type opens the link in webActivity.
		switch(_type){
		case 0:
			mCallback.openVideo(_vid);
			break;
		case 1:
			mCallback.openConference(_vid);
			break;
		case 2:
			mCallback.openPersonal(_vid);
			break;
		case 7:
			openLive(_vid,_url);
			break;
		case 8:
			_adInfo.onClickAd();
			break;	
		default:
			// The encoded user is joined with "&" when the URL already has a "?", e.g.
			// ".../a?x=1&" plus the user string, and with "?" otherwise.
			Intent intent = new Intent(mainActivity.getApplication(), webActivity.class);
			// The user query string is appended only for selbemex.com hosts; other links are passed
			// on unchanged.
			intent.putExtra("webUrl", isSelbemexHost(_url) ? (_url+(_url.indexOf('?')>=0?"&":"?") +mathFactory.userMd5Encode(user)):_url);
			startActivity(intent);
			break;
		}
	}
	/**
	 * Matches selbemex.com or any subdomain of it; "xboosj.com" fails because of the leading dot. A
	 * URL with no host returns false.
	 */
	private static boolean isSelbemexHost(String _url){
		String host = Uri.parse(_url).getHost();
		if(host == null){
			return false;
		}
		// Lower-casing with Locale.US makes the match case-insensitive without depending on the
		// device locale.
		host = host.toLowerCase(Locale.US);
		return host.equals("selbemex.com") || host.endsWith(".selbemex.com");
	}
	private MMUAdInfo _adInfo ;
	private void setupMMuSdk(){
		LoopImageProperties loopProperties = new LoopImageProperties(mainActivity, socialKey.loopAdId);
		loopProperties.setAcct(MmuProperties.ACCT.DATA);
		loopProperties.setMmuLoopImageListener(new MMULoopImageListener(){
			/**
			 * 请求广告成功的回调函数
			 * @param slotid 广告位id
			 * @param adInfo 广告信息列表
			 */
		     @Override
			 public void onRequestAdSuccess(String slotid,List<MMUAdInfo> adInfo) {
		    	 Log.d("LOGCAT", "MMULoopImage onRequestFeedAdSuccess");
		    	 try{
		    		// Only the first ad in the list is used; its title, the click_url from its
		    		// click_setting JSON and its img_url become one extra entry with type "ad".
		    		// Any exception before the append, such as an empty list or a missing
		    		// click_url, is swallowed and the carousel stays as built.
		    		_adInfo = adInfo.get(0);
			    	 _adInfo.attachAdView(null);
			    	 adInfoU.afpAdInfo = new JSONObject();
					 adInfoU.afpAdInfo.put("title", _adInfo.getContentValue("title"));
					 adInfoU.afpAdInfo.put("type", "ad");
					
					 JSONObject clickSetting = new JSONObject(_adInfo.getContentValue("click_setting"));
					 adInfoU.afpAdInfo.put("link", clickSetting.getString("click_url"));
					 adInfoU.afpAdInfo.put("thumb", _adInfo.getContentValue("img_url"));
					 Log.d("LOGCAT", "adinfo:"+adInfoU.afpAdInfo.toString());
					 mJsonArray.put(adInfoU.afpAdInfo);
					 askedAd = false;
					 creatSlidePic();
		    	 }catch(Exception e){
		    		 
		    	 }
			 }
			/**
			 * 请求广告失败的回调函数
			 * @param slotid 广告位id
			 * @param errorCode 广告错误码
			 */
		     @Override
			 public void onRequestAdFail(String slotid,int errorCode) {
		    	 Log.d("LOGCAT", "MMULoopImage onRequestFeedAdFail");
			 }
			/**
			 * 广告的点击回调函数
			 * @param slotid 广告位id
			 */
		     @Override
			 public void onClicked(String slotid) {
		    	 Log.d("LOGCAT", "MMULoopImage onClicked");
			 }
		});
		adInfoU.adMmuSDK.attach(loopProperties);
	}
	

	  class GuidePageChangeListener implements ViewPager.OnPageChangeListener {  
		  @Override  
		  public void onPageScrollStateChanged(int arg0) {  
		  }  
		  @Override  
		  public void onPageScrolled(int arg0, float arg1, int arg2) {  
		  }  
		  
		  @Override  
		  public void onPageSelected(int arg0) {  
		   // Marks the selected dot focused and every other dot plain, and with more than one dot
		   // also moves currentPage to the selected page so the timer continues from there.
		   for (int i = 0; i < indicators.length; i++) {  
			   indicators[arg0].setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_focused));  
		
		    if (arg0 != i) {
		    	currentPage = arg0;
		    	indicators[i].setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));  
		    }  
		   }  
		  }  
	  } 
	  public void openLive(String _vid,String _vLink){
			Intent intent = new Intent(mainActivity.getApplication(), playerLiveActivity.class);
			intent.putExtra("vid_key", _vid);
			intent.putExtra("vLink", _vLink);
			startActivity(intent);
		}
	  
}
