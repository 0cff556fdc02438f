/*
 * Shows a searchable, paged list of dance teams and a panel of recent and hot search terms.
 * Requests run on background threads (ThreadPoolUtils or a plain Thread), store their result in
 * the totalfs or hotstr fields, and post a Message whose what code (0 first page, 1 next page, 2
 * hot terms) the handler uses to update views on the main thread. The isload flag gates first-page
 * requests and finish gates next-page requests, so each kind runs one at a time. Non-blank
 * searches that return a result are prepended to a comma-separated history string in
 * SharedPreferences, which onCreate reads back to show up to four past terms.
 */
package com.selbemex.boosjapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.selbemex.Common.Commdata;
import com.selbemex.Common.Stringcommon;
import com.selbemex.Service.DanceService;
import com.selbemex.adapter.MydanceteamAdapter;
import com.selbemex.bean.Userinfo;
import com.selbemex.bean.Videoinfo;
import com.selbemex.bean.VideosLooked;
import com.selbemex.net.ThreadPoolUtils;
import com.selbemex.sl.ui.swipebacklayout.BaseSwipebackActivity;
import com.selbemex.view.MylistView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MydanceTeamActivity extends BaseSwipebackActivity {
	private MylistView myTeamlist;
	/**
	 * teams holds every row shown in the list; addteams holds only the rows of the most recently
	 * fetched next page before they are appended to teams.
	 */
	private List<Videoinfo> teams,addteams;
	private MydanceteamAdapter mydanceadapt;
	private View footer;
	/**
	 * Paging state: currentpage is 1-based, and totalpage stays 0 until the server reports a page
	 * count, which keeps scroll paging off.
	 */
	private int currentpage = 1;
	private int pagesize = 10;
	private int totalpage = 0;
	private AutoCompleteTextView searchText;
	private LinearLayout his,hot_his,nulldata;
	private GridView hisg,hotg;
	private Button goSearchBtn;
	private ImageButton backBtn;
	/**
	 * True when no next-page request is running; the scroll listener clears it and the handler
	 * sets it back in case 1.
	 */
	private boolean finish = true;
	private CustomProgressDialog pd;
	private Context context;
    private SharedPreferences mySharedPreferences;
    private SharedPreferences.Editor editor; 
    private String his_set;
    private List<Map<String, String>>hisstr =new ArrayList<Map<String, String>>();  
    private List<Map<String, String>>hotstr =new ArrayList<Map<String, String>>(); 
    private String headstr;
    private Intent intent;
    private Userinfo user;
    /**
     * When true the search button acts as cancel; it follows the text field, true when empty and
     * false when there is text.
     */
    private Boolean isquxiao=false;
    private String lon = "",lat = "";
    private VideosLooked totalfs;
	/**
	 * True while a first-page request is in flight; rquestsubmit ignores calls until the handler
	 * resets it in case 0.
	 */
	private Boolean isload=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.danceteam_my);
		context=this;
		Commdata app = (Commdata) getApplication();
		user=app.getUser_2();
		if (user!=null) {
			headstr=user.getHead();
		}
		intent=getIntent();
		lon=intent.getStringExtra("lon");
		lat=intent.getStringExtra("lat");
		// History lives in its own preferences file under the key searchTeamHis, newest term
		// first.
		mySharedPreferences= getSharedPreferences("his_selectteam", Context.MODE_PRIVATE);  
		editor =mySharedPreferences.edit();
		init();
		his_set=mySharedPreferences.getString("searchTeamHis", "");
		if (!his_set.equals("")) {
			String [] _item=his_set.split(",");
			// Only the first four comma-separated entries are shown, for example "a,b,c,d,e" shows
			// a to d; with no history the whole history block is hidden.
			for (int i = 0; i < 4&&i<_item.length; i++) {
				Map<String, String> _allItem = new TreeMap<String, String>();
				_allItem.put("text", _item[i]);
				hisstr.add(_allItem);
			}
		}
		else {
			his.setVisibility(View.GONE);
		}
		SimpleAdapter hisItems = new SimpleAdapter(this, hisstr,
                R.layout.hisorhot_adapter, new String[] { "text" },
                new int[] { R.id.histext });
		hisg.setAdapter(hisItems);
		hisg.setOnItemClickListener(new ItemClickListener());
		// Hot terms load in the background; the panel stays hidden until the search field gains
		// focus.
		getreci();
		hot_his.setVisibility(View.GONE);
	}
	private void init() {
		searchText=(AutoCompleteTextView) findViewById(R.id.searchText);
		nulldata=(LinearLayout) findViewById(R.id.nulldata);
		his=(LinearLayout) findViewById(R.id.his);
		hot_his=(LinearLayout) findViewById(R.id.hot_his);
		myTeamlist=(MylistView) findViewById(R.id.myTeamlist);
		backBtn=(ImageButton) findViewById(R.id.backBtn);
        goSearchBtn=(Button) findViewById(R.id.goSearchBtn);
        hisg=(GridView) findViewById(R.id.hisg);
        hotg=(GridView) findViewById(R.id.hotg);
        // Focusing the search field swaps the team list for the history and hot-term panel.
        searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					myTeamlist.setVisibility(View.GONE);
					hot_his.setVisibility(View.VISIBLE);
					searchText.setFocusable(true);
					searchText.setFocusableInTouchMode(true);
					searchText.requestFocus();
					searchText.findFocus();
				}
				else {
					Log.i("df", "fd");
				}
			}
		});
        searchText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				nulldata.setVisibility(View.GONE);
				// Typing switches the button to its search label; clearing the field switches it
				// to cancel.
				if (s.length()>0) {
					isquxiao=false;
					goSearchBtn.setText("搜索");
				}
				else {
					isquxiao=true;
					goSearchBtn.setText("取消");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
        backBtn.setOnClickListener(clickBtn);
        goSearchBtn.setOnClickListener(clickBtn);
        pd = CustomProgressDialog.createDialog(context);
		pd.setMessage("正在加载...");
		footer = View.inflate(this, R.layout.footmore, null);
		// Pull-to-refresh restarts at page 1 but keeps the current search text as the filter.
		myTeamlist.setOnRefreshListener(new MylistView.OnRefreshListener() { // 下拉刷新
					@Override
					public void toRefresh() {
						currentpage = 1;
						rquestsubmit();
					}
				});
		myTeamlist.setOnItemClickListener(new ItemClickListener());
		myTeamlist.setOnScrollListener(new MyOnScrollListener());
		// The first page is requested during setup, so pd must already exist before this call.
		rquestsubmit();
	}
	public void getreci(){
    	Runnable rq=new Runnable() {
			@Override
			public void run() {
				hotstr = DanceService.gethotbywudui(headstr);
		    	Message message = new Message();
				message.what = 2;
				message.obj = hotstr;
				handler.sendMessage(message);
			}
		};
		ThreadPoolUtils.execute(rq);

    }
	public void rquestsubmit() {
		Log.d("LOGCAT", "isload:"+isload);
		if (!isload) {
			isload=true;
			Log.d("LOGCAT", "isload2:"+isload);
			pd.show();
			Runnable rq=new Runnable(){
				@Override
				public void run() {
					// Reads the search text from the worker thread and passes it as the query; an
					// empty field lists teams with no filter.
					totalfs = DanceService.teamlist(currentpage + "", pagesize + "", headstr,lon,lat,searchText.getText()+"");	
					Message message = new Message();
					message.what = 0;
					message.obj = totalfs;
					handler.sendMessage(message);
				}
			};
			ThreadPoolUtils.execute(rq);
		}
	}
	private final class MyOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, final int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// totalCount equals totalItemCount once the last row is on screen.
			int totalCount = firstVisibleItem + visibleItemCount;
			final int currentpages = currentpage + 1;
			if (totalCount == totalItemCount) {
				// Loads the next page only if it exists and nothing is loading; for example
				// currentpage 1 and totalpage 3 fetch page 2, while totalpage 1 never pages.
				if (currentpages <= totalpage && finish && totalpage > 1) {
					finish = false;
					currentpage += 1;
					myTeamlist.addFooterView(footer);
					new Thread() {
						public void run() {
							totalfs = DanceService.teamlist(currentpage + "", pagesize + "", headstr,lon,lat,searchText.getText()+"");
 							Message msg = new Message();
							msg.what = 1;
							msg.obj = totalfs;
							handler.sendMessage(msg);
						};
					}.start();
				}
			}
		}
	}
	private View.OnClickListener clickBtn=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backBtn:
				finish();
				break;
			case R.id.goSearchBtn:
				nulldata.setVisibility(View.GONE);
				// In cancel mode an empty field closes the panel and returns to the list;
				// otherwise the text is cleared and the panel stays open.
				if (isquxiao) {
					if (Stringcommon.isblank(searchText.getText().toString())) {
						myTeamlist.setVisibility(View.VISIBLE);
						hot_his.setVisibility(View.GONE);
						goSearchBtn.setText("搜索");
						isquxiao=false;
					}
					else {
						searchText.setText("");
						hot_his.setVisibility(View.VISIBLE);
						myTeamlist.setVisibility(View.GONE);
					}
				}
				else {
					myTeamlist.setVisibility(View.VISIBLE);
					hot_his.setVisibility(View.GONE);
					currentpage = 1;
					totalpage = 0;
					isquxiao=true;
					goSearchBtn.setText("取消");
					rquestsubmit();
					
				}

				break;

			default:
				break;
			}
		}
	};
	class ItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long rowid) {
			switch (parent.getId()) {
			// Picking a history term fills the field and searches with it at once; currentpage is
			// left as it was.
			case R.id.hisg:
				String itemText = (String)((TreeMap<String, String>) parent  
                        .getItemAtPosition(position)).get("text");  
                hot_his.setVisibility(View.GONE);  
                searchText.setText(itemText);  
                isquxiao=true;
                goSearchBtn.setText("取消");
                rquestsubmit();
				break;
			case R.id.hotg:
				String itemText2 = (String)((TreeMap<String, String>) parent  
                        .getItemAtPosition(position)).get("text");  
                hot_his.setVisibility(View.GONE);  
                searchText.setText(itemText2); 
                // Hides the soft keyboard before searching, using the clicked view's window token.
                View view1 = getWindow().peekDecorView();  //收起键盘
		        if (null != view1) {  
		            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);  
		        }
		        isquxiao=true;
		        goSearchBtn.setText("取消");
		        rquestsubmit();
				break;
			case R.id.myTeamlist:
				// The code subtracts one from position, treating the first list row as not part of
				// teams, so row 1 opens teams[0].
				Videoinfo video = teams.get(position-1);
				Intent intent = new Intent();
				intent.setClass(context,teamInfo.class);
				intent.putExtra("teamId",video.getVideoid());
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	}
	/**
	 * Runs on the main thread; it reads the totalfs and hotstr fields rather than msg.obj, so it
	 * sees whatever the last worker stored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 初始化
				// Clears the in-flight flag so the next refresh or search can start, and ends the
				// pull-to-refresh animation.
				if (isload) {
					myTeamlist.onRefreshFinished();
					isload=false;
				}
				pd.dismiss();
				// A null result, such as a failed request, shows the empty-data view and exits
				// without touching teams.
				if (totalfs == null) {
					nulldata.setVisibility(View.VISIBLE);
					myTeamlist.setVisibility(View.GONE);
					try {
						if (myTeamlist.getFooterViewsCount()>0) {
							myTeamlist.removeFooterView(footer);
						}
					} catch (Exception e) {
					}
					break;
				}
				// totalpage is only updated when the server sends a non-blank count, so a missing
				// count keeps the previous value.
				if (Stringcommon.isNotblank(totalfs.getTotalPage())) {
					totalpage = Integer.parseInt(totalfs.getTotalPage());
				}
				teams= totalfs.getRecords();
				if (teams==null||teams.size()==0) {
					nulldata.setVisibility(View.VISIBLE);
					myTeamlist.setVisibility(View.GONE);
				}  
				else {
					myTeamlist.setVisibility(View.VISIBLE);
					nulldata.setVisibility(View.GONE);
				}
				// The current search text is recorded in history, even when the search returned no
				// rows.
				if (Stringcommon.isNotblank(((searchText.getText()+"").trim()))) {
					if (mySharedPreferences!=null)
					{
						his_set=mySharedPreferences.getString("searchTeamHis", "");
					}
					if (his_set.equals("")) {
						his_set+=searchText.getText();
					}
					else {
						// Before prepending, the old history is cut to 200 characters, which can
						// split its last entry; for example 250 characters plus "jazz" gives
						// "jazz," followed by the first 200.
						if (his_set.length()>200) {
							his_set=his_set.substring(0, 200);
						}
						his_set=searchText.getText()+","+his_set;
					}
					editor.putString("searchTeamHis",his_set);    
					// On commit, SharedPreferences applies clear before any puts, so the file ends
					// up holding only the new history string.
					editor.clear();
					editor.commit();
				}
				mydanceadapt = new MydanceteamAdapter(context, teams);
				myTeamlist.setAdapter(mydanceadapt);
				myTeamlist.addFooterView(footer);				
				try {
					if (myTeamlist.getFooterViewsCount()>0) {
						myTeamlist.removeFooterView(footer);
					}
				} catch (Exception e) {
				}
				
				break;
			case 1:// 加载下一页数据
				// A null page result adds nothing, but finish is still reset so scrolling can
				// retry.
				addteams = totalfs != null ? totalfs.getRecords() : new ArrayList<Videoinfo>();
				for (int i = 0; i < addteams.size(); i++) {
					Videoinfo v = addteams.get(i);
					teams.add(v);
				}
				mydanceadapt.notifyDataSetChanged();
				finish = true;
				try {
					if (myTeamlist.getFooterViewsCount() > 0) {
						myTeamlist.removeFooterView(footer);
					}
				} catch (Exception e) {
				}
				break;
				case 2://热词
					// A null hot-term list hides the hot grid; otherwise its items reuse the same
					// layout and click handling as history.
					if (hotstr == null) {
						hotg.setVisibility(View.GONE);
						break;
					}
					SimpleAdapter hisItems = new SimpleAdapter(context, hotstr,
			                R.layout.hisorhot_adapter, new String[] { "text" },
			                new int[] { R.id.histext });
					hotg.setAdapter(hisItems);
					hotg.setOnItemClickListener(new ItemClickListener());
					break;
			}
		}
	};
	/**
	 * The back key closes the screen directly; returning false leaves other keys to default
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;
	}
}
