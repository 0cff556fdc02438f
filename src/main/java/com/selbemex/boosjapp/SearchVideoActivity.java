/*
 * Searches videos and shows the results in a paged grid, with recent queries and server hot terms
 * offered as one-tap shortcuts. Network calls run on ThreadPoolUtils workers. Each worker stores
 * its result in a field and posts a Message whose what picks the handler branch: 0 for a new
 * search, 1 for a further page, 2 for hot terms. A new search bumps searchSeq, so a page reply
 * tagged with an older sequence is dropped. Scrolling to the end of the grid asks for the next
 * page only while finish is true, and the handler sets finish back once that reply arrives.
 */
package com.selbemex.boosjapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.selbemex.Common.Commdata;
import com.selbemex.Common.Stringcommon;
import com.selbemex.Service.UserService;
import com.selbemex.adapter.GridBySearchAdapter;
import com.selbemex.bean.Userinfo;
import com.selbemex.bean.Videoinfo;
import com.selbemex.bean.VideosLooked;
import com.selbemex.net.ThreadPoolUtils;
import com.selbemex.sl.ui.swipebacklayout.BaseSwipebackActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * desc:搜索视频
 */
public class SearchVideoActivity extends BaseSwipebackActivity {

	private GridView gridvideo;
	/**
	 * Rows currently shown in gridvideo; replaced on a new search and extended in place when a
	 * further page arrives.
	 */
	private List<Videoinfo> videos;
	private List<Videoinfo> addvideos;
	private VideosLooked videosLooked;
	private VideosLooked addvideosLooked;

	/**
	 * 1-based page index sent with each search; advanced by the scroll listener and rolled back if
	 * a page request returns null.
	 */
	private int currentpage = 1;
	private int pagesize = 15;
	/**
	 * Page count parsed from the last search reply; reset to 0 by the search button so no further
	 * page loads until a reply sets it.
	 */
	private int totalpage = 1;
	/**
	 * False while a further-page request is in flight, which stops the scroll listener from firing
	 * the same page twice.
	 */
	private boolean finish = true;
	/**
	 * Incremented by every new search; further-page replies carry the value seen when they
	 * started, and the handler compares the two.
	 */
	private int searchSeq = 0;

	private LinearLayout his, hot_his, nulldata;
	private GridView hisg, hotg;
	private TextView more;
	private TextView notext;

	private Button goSearchBtn;
	private RelativeLayout backBtn;
	private AutoCompleteTextView searchText;
	private SharedPreferences mySharedPreferences;
	private SharedPreferences.Editor editor;
	private String his_set;
	private List<Map<String, String>> hisstr = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> hotstr = new ArrayList<Map<String, String>>();
	// 上下文
	private Context context;
	private Userinfo user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchvideo_layout);
		Commdata data = (Commdata) getApplication();
		user = data.getUser_2();
		this.context = this;
		// History is kept as one comma-joined string under key searchHis, newest query first.
		mySharedPreferences = getSharedPreferences("his_select", Context.MODE_PRIVATE);
		editor = mySharedPreferences.edit();
		init();
	}

	private void init() {
		searchText = (AutoCompleteTextView) this.findViewById(R.id.searchText);

		gridvideo = (GridView) this.findViewById(R.id.gridvideo);
		hisg = (GridView) this.findViewById(R.id.hisg);
		hotg = (GridView) this.findViewById(R.id.hotg);
		hot_his = (LinearLayout) this.findViewById(R.id.hot_his);
		his = (LinearLayout) this.findViewById(R.id.his);
		more = (TextView) findViewById(R.id.more);
		more.setVisibility(View.GONE);
		// 按钮监听

		goSearchBtn = (Button) this.findViewById(R.id.goSearchBtn);
		backBtn = (RelativeLayout) this.findViewById(R.id.backBtn);
		// 搜索点击事件
		goSearchBtn.setOnClickListener(clickBtn);
		// 后退按钮事件
		backBtn.setOnClickListener(clickBtn);
		// An empty box turns the button into cancel mode, while any text turns it into search
		// mode; isquxiao records which mode the button is in.
		searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				nulldata.setVisibility(View.GONE);
				if (s.length() > 0) {
					isquxiao = false;
					goSearchBtn.setText("搜索");
				} else {
					isquxiao = true;
					goSearchBtn.setText("取消");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		nulldata = (LinearLayout) findViewById(R.id.nulldata);
		notext = (TextView) findViewById(R.id.notext);
		his_set = mySharedPreferences.getString("searchHis", "");
		// Only the first four stored queries are shown; for "c,a,b,d,e" the grid gets c, a, b and
		// d.
		if (!his_set.equals("")) {
			String[] _item = his_set.split(",");
			for (int i = 0; i < 4; i++) {

				if (i >= _item.length) {
					break;
				}
				Map<String, String> _allItem = new TreeMap<String, String>();
				_allItem.put("text", _item[i]);
				hisstr.add(_allItem);

			}
		} else {
			his.setVisibility(View.GONE);
		}

		// Hot terms arrive later through handler branch 2, so hotg stays empty until then.
		getreci();
		SimpleAdapter hisItems = new SimpleAdapter(this, hisstr, R.layout.hisorhot_adapter, new String[] { "text" },
				new int[] { R.id.histext });
		hisg.setAdapter(hisItems);
		hisg.setOnItemClickListener(new ItemClickListener());
	}

	/**
	 * True means goSearchBtn acts as cancel: it clears the box and shows the history and hot
	 * panels instead of searching.
	 */
	private Boolean isquxiao = true;
	private View.OnClickListener clickBtn = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.backBtn:
				SearchVideoActivity.this.finish();
				break;
			case R.id.goSearchBtn:
				nulldata.setVisibility(View.GONE);
				// Clearing the text fires the watcher, which also puts the button into cancel
				// mode.
				if (isquxiao) {
					hot_his.setVisibility(View.VISIBLE);
					gridvideo.setVisibility(View.GONE);
					searchText.setText("");

				} else {
					hot_his.setVisibility(View.GONE);

					// Paging restarts for the new query; totalpage 0 blocks scroll loading until
					// the reply sets the real count.
					currentpage = 1;
					totalpage = 0;
					isquxiao = true;
					goSearchBtn.setText("取消");
					rquestsubmit();

				}

			}
		}
	};

	public void getreci() {
		Runnable rq = new Runnable() {
			public void run() {
				hotstr = UserService.gethot();
				Message message = new Message();
				message.what = 2;
				message.obj = hotstr;
				handler.sendMessage(message);
			}
		};
		ThreadPoolUtils.execute(rq);

	}

	public void rquestsubmit() {
		// Bumping the sequence first makes any further-page reply still pending for the previous
		// query stale.
		searchSeq++;
		pd = CustomProgressDialog.createDialog(context);
		pd.setMessage("正在加载...");
		pd.show();
		Runnable rq = new Runnable() {
			@Override
			public void run() {
				// Always fetches page currentpage, which callers set to 1 before calling; the
				// reply lands in videosLooked for handler branch 0.
				videosLooked = UserService.searchVideo("1362", searchText.getText().toString().trim(), pagesize + "",
						currentpage + "");
				Message message = new Message();
				message.what = 0;
				message.obj = videosLooked;
				handler.sendMessage(message);
			}
		};
		ThreadPoolUtils.execute(rq);
	}

	public void rquestsubmit1() {
		// The sequence is captured now, on the UI thread, so the reply can be matched against the
		// search that was active when loading began.
		final int seq = searchSeq;
		Runnable ru = new Runnable() {
			@Override
			public void run() {
				addvideosLooked = UserService.searchVideo("1362", searchText.getText().toString().trim(), pagesize + "",
						currentpage + "");
				Message message = new Message();
				message.what = 1;
				message.arg1 = seq;
				message.obj = addvideosLooked;
				handler.sendMessage(message);
			}
		};
		ThreadPoolUtils.execute(ru);
	}

	/**
	 * 进入播放界面调用方法
	 */
	private void openPlayerView(String _vid) {
		Intent intent = new Intent(this.getApplication(), playerActivity.class);
		intent.putExtra("vid_key", _vid);
		this.startActivity(intent);
	}

	CustomProgressDialog pd;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0: {
				pd.dismiss();
				if (videosLooked == null) {
					nulldata.setVisibility(View.VISIBLE);
					gridvideo.setVisibility(View.GONE);
					notext.setText("暂时无关于" + searchText.getText() + "的视频");

				} else {
					gridvideo.setVisibility(View.VISIBLE);
					nulldata.setVisibility(View.GONE);
					if (Stringcommon.isNotblank((searchText.getText() + "").trim())) {
						// History is re-read from preferences so that entries saved after init are
						// kept.
						if (mySharedPreferences != null) {
							his_set = mySharedPreferences.getString("searchHis", "");
						}
						// The query is put in front without removing duplicates: with "a,b"
						// stored, searching "a" gives "a,a,b".
						if (his_set.equals("")) {
							his_set = his_set + searchText.getText();
						} else {
							his_set = searchText.getText() + "," + his_set;
						}
						editor.putString("searchHis", his_set);
						// On commit, Editor applies clear before the puts, so the new history is
						// kept while any other keys in this file are removed.
						editor.clear();
						editor.commit();
					}

					// With a blank page count the grid keeps its previous adapter and rows.
					if (Stringcommon.isNotblank(videosLooked.getTotalPage())) {
						totalpage = Integer.parseInt(videosLooked.getTotalPage());
						videos = videosLooked.getRecords();

						GridBySearchAdapter adapter = new GridBySearchAdapter(context, videos, "sall");
						gridvideo.setAdapter(adapter);
						gridvideo.setOnItemClickListener(new ItemClickListener());
						gridvideo.setOnScrollListener(new MyOnScrollListener());// 设置滚动监听
					}
				}
				break;
			}
			// 加载更多
			case 1: {
				more.setVisibility(View.GONE);
				// A reply from before the latest search is discarded, but finish is still reset so
				// scrolling can load again.
				if (msg.arg1 != searchSeq) {
					finish = true;
					break;
				}
				// A failed page undoes the increment made by the scroll listener, so the same page
				// is asked for on the next scroll to the end.
				if (addvideosLooked == null) {
					currentpage = currentpage - 1;
					finish = true;
					break;
				}
				addvideos = addvideosLooked.getRecords();
				for (int i = 0; i < addvideos.size(); i++) {
					Videoinfo v = addvideos.get(i);
					videos.add(v);
				}
				GridBySearchAdapter adapter = new GridBySearchAdapter(context, videos, "sall");
				gridvideo.setAdapter(adapter);
				// Setting a new adapter jumps to the top, so the first visible position saved by
				// the scroll listener is restored.
				gridvideo.setSelection(firstVisible);
				finish = true;
				break;
			}
			// 热点
			case 2: {
				if (hotstr != null) {
					SimpleAdapter hotadapt = new SimpleAdapter(context, hotstr, R.layout.hisorhot_adapter,
							new String[] { "text" }, new int[] { R.id.histext });
					hotg.setAdapter(hotadapt);
					hotg.setOnItemClickListener(new ItemClickListener());
				}
				break;
			}

			}

		}
	};
	int firstVisible;

	// gridView 条目点击处理
	class ItemClickListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, final View view, int position, long rowid) {
			switch (parent.getId()) {

			// 历史搜索
			case R.id.hisg:
				// Rows are read back as maps under the same "text" key that the SimpleAdapter
				// binds.
				String itemText = ((TreeMap<String, String>) parent.getItemAtPosition(position)).get("text");

				hot_his.setVisibility(View.GONE);
				// setText fires the watcher, which switches to search mode; the lines after it
				// then force cancel mode, since a search is about to start.
				searchText.setText(itemText);
				isquxiao = true;
				currentpage = 1;
				goSearchBtn.setText("取消");
				rquestsubmit();
				break;
			// 点击热点搜索
			case R.id.hotg:
				String itemTextx = ((TreeMap<String, String>) parent.getItemAtPosition(position)).get("text");
				hot_his.setVisibility(View.GONE);
				searchText.setText(itemTextx);
				// The keyboard is hidden only when the window already has a decor view.
				View view1 = getWindow().peekDecorView();
				if (view1 != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				currentpage = 1;
				isquxiao = true;
				goSearchBtn.setText("取消");
				rquestsubmit();
				break;
			case R.id.gridvideo:
				// 点击播放视频
				Videoinfo v = videos.get(position);
				openPlayerView(v.getVideoid());
				break;
			}
		}
	}

	private final class MyOnScrollListener implements AbsListView.OnScrollListener {

		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Stored for handler branch 1, which restores this position after it rebuilds the
			// adapter.
			firstVisible = firstVisibleItem;
			int lastItemId = firstVisibleItem + visibleItemCount;
			int _currentPage = currentpage + 1;
			// Fires when the last row is visible: with 15 rows, items 6 to 14 on screen,
			// currentpage 1 and totalpage 3, lastItemId is 15 and page 2 is requested.
			if (lastItemId == videos.size() && (_currentPage <= totalpage) && finish) {
				// A single-page result never shows the loading footer or requests more.
				if (totalpage > 1) {
					more.setVisibility(View.VISIBLE);
					finish = false;
					currentpage = currentpage + 1;
					rquestsubmit1();
				}
			}
		}
	}

}
