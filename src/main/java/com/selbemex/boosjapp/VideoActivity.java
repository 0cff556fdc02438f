/*
 * Lists the user's video records page by page from UserService.vedioeds, with an edit mode for
 * selecting and deleting entries. Worker threads write the shared field videolook and post
 * messages, and the handler applies them on the main thread. Message 0 builds the adapter for page
 * 1, 1 appends a further page, 3 undoes a failed page load, and 4 handles a failed delete.
 * Scrolling to the bottom loads the next page, guarded by the finish flag. A delete removes the
 * checked rows at once, then calls the server, and a failure reloads page 1.
 */
package com.selbemex.boosjapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.selbemex.adapter.VideosAdapter;
import com.selbemex.bean.Userinfo;
import com.selbemex.bean.Videoinfo;
import com.selbemex.bean.VideosLooked;
import com.selbemex.sl.ui.swipebacklayout.BaseSwipebackActivity;

import java.util.List;
import java.util.Map;

public class VideoActivity extends BaseSwipebackActivity {
	private ListView videos;
	private List<Videoinfo> videolist;
	private LinearLayout backBtn,nulldata;
	/**
	 * The user's head value, sent with every list and delete request.
	 */
	private String headstr = "";
	private VideosLooked videolook;
	/**
	 * True means browse mode, false means edit mode. Edit mode blocks item clicks and paging.
	 */
	public Boolean isbianji = true;
	private TextView bianji;
	private Context context;
	private Userinfo user;
	private VideosAdapter videoadapter;
	private AlertDialog alertDialog;
	private LinearLayout all_de;
	private Button all, delete;
	/**
	 * currentpage starts at 1. totalpage stays 0 until a response gives a total page count.
	 */
	private int currentpage = 1, pagesize = 10, totalpage = 0;
	/**
	 * True when no page load is running, so only one load runs at a time.
	 */
	private boolean finish = true;
	private View footer;
	private List<Videoinfo> addvideos;
	private String checkeditemids;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.record_layout);
		context = this;
		init();
		Commdata app = (Commdata)getApplication();
		user = app.getUser_2();
		// Requires a user in the application, because a null user throws here.
		headstr = user.getHead();
		requestSubmit(currentpage+"",pagesize+"");
	}

	private void init() {
		videos = (ListView) findViewById(R.id.videos);
		nulldata= (LinearLayout) findViewById(R.id.nulldata);
		backBtn = (LinearLayout) findViewById(R.id.backBtn);
		bianji = (TextView) findViewById(R.id.bianji);
		all = (Button) findViewById(R.id.all);
		all_de = (LinearLayout) findViewById(R.id.all_de);
		all_de.setVisibility(View.GONE);
		delete = (Button) findViewById(R.id.delete);
		bianji.setOnClickListener(btnlis);
		all.setOnClickListener(btnlis);
		delete.setOnClickListener(btnlis);
		backBtn.setOnClickListener(btnlis);
		// One dialog is reused for every delete confirmation, and both buttons go to
		// alertListener.
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", alertListener);
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", alertListener);
		// The footer is shown at the bottom while a next page loads.
		footer = View.inflate(this, R.layout.footmore, null);
	}

	private View.OnClickListener btnlis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.all:
				// isall true means the next press checks every row, after which the label
				// switches.
				if (isall) {
					videoadapter.configCheckMap(true);
					isall = false;
					all.setText("全不选");
				} else {
					videoadapter.configCheckMap(false);
					all.setText("全选");
					isall = true;
				}
				videoadapter.notifyDataSetChanged();
				break;
			case R.id.backBtn:
				VideoActivity.this.finish();
				break;
			case R.id.bianji:
				// Before the first response there is no adapter, so the edit toggle is ignored.
				if (videoadapter == null) {
					break;
				}
				if (isbianji) {
					bianji.setText("取消");
					all_de.setVisibility(View.VISIBLE);
					isbianji = false;
					all.setText("全选");
					// Entering edit mode clears all checks and resets the select-all toggle.
					isall = true;
					videoadapter.configCheckMap(false);
				} else {
					all_de.setVisibility(View.GONE);
					bianji.setText("编辑");
					isbianji = true;
				}
				videoadapter.hidedeiamge(isbianji);
				videoadapter.notifyDataSetChanged();
				break;
			case R.id.delete:
				// The delete button is visible only in edit mode, which needs an adapter to exist.
				checkeditemids = videoadapter.getchecked();
				if (!Stringcommon.isblank(checkeditemids)) {
					showalert("确定删除选中的视频吗?");
				} else {
					Toast.makeText(context, "对不起，你没有任何要删除的视频", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};

	private Handler handler = new Handler() {
		public void handleMessage(final android.os.Message msg) {
			switch (msg.what) {
			case 0:
				if(videolook==null)
				{
					nulldata.setVisibility(View.VISIBLE);
					bianji.setVisibility(View.GONE);
				}
				else
				{
					videolist = videolook.getRecords();
					if (videolist.size() == 0) {
						nulldata.setVisibility(View.VISIBLE);
						bianji.setVisibility(View.GONE);
					} else {
						nulldata.setVisibility(View.GONE);
						bianji.setVisibility(View.VISIBLE);
					}
					// A blank total leaves totalpage at its earlier value.
					if (Stringcommon.isNotblank(videolook.getTotalPage()))
						totalpage = Integer.parseInt(videolook.getTotalPage());
					videoadapter = new VideosAdapter(context, videolist, user, "look");
					// On older Android versions a footer can be added only before setAdapter.
					// Adding it and removing it here lets the scroll listener add it again later.
					videos.addFooterView(footer);
					videos.setAdapter(videoadapter);
					videos.removeFooterView(footer);
					videos.setOnScrollListener(new MyOnScrollListener());
					if(videolook.getRecords().size()!=0)
					{ 
						videos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// Taps are ignored while in edit mode.
							if (isbianji) {
								Videoinfo vide = (Videoinfo) videos
										.getItemAtPosition(position);
								Intent intent = new Intent(getApplication(),
										playerActivity.class);
								intent.putExtra("vid_key", vide.getVideoid());
								// Strips percent signs from the progress value, so "45%" is passed
								// on as "45".
								intent.putExtra("v_pre",vide.getJindu().replaceAll("%", ""));
								startActivity(intent);
							}
						}
					});
					}
				}
				break;
			case 1:
				Log.d("g", "gengduo1");
				// Appends the new page to videolist, clears finish so the next load can start, and
				// removes the loading footer.
				addvideos = videolook.getRecords();
				for (int i = 0; i < addvideos.size(); i++) {
					Videoinfo v = (Videoinfo) addvideos.get(i);
					videolist.add(v);
				}
				videoadapter.notifyDataSetChanged();
				finish = true;
				if (videos.getFooterViewsCount() > 0)
					videos.removeFooterView(footer);
				break;
			case 3:
				currentpage = currentpage - 1;
				finish = true;
				if (videos.getFooterViewsCount() > 0)
					videos.removeFooterView(footer);
				break;
			// After a failed delete the screen leaves edit mode and reloads page 1. That response
			// then arrives as message 0 and builds a new adapter from the server's list.
			case 4:
				Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
				all_de.setVisibility(View.GONE);
				bianji.setText("编辑");
				isbianji = true;
				videoadapter.hidedeiamge(isbianji);
				currentpage = 1;
				finish = true;
				requestSubmit(currentpage + "", pagesize + "");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Always posts message 0, even for a null result, which the handler shows as the empty state.
	 */
	private void requestSubmit(final String c, final String p) {
		new Thread() {
			@Override
			public void run() {
				videolook = UserService.vedioeds(c, p, headstr);
				Message message = new Message();
				message.what = 0;
				message.obj = videolook;
				handler.sendMessage(message);
			}
		}.start();
	}

	private void showalert(String meg) {
		alertDialog.setMessage(meg);
		alertDialog.show();
	}

	private void hidealert() {
		alertDialog.hide();
	}

	private Boolean isall = true;
	DialogInterface.OnClickListener alertListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case AlertDialog.BUTTON_POSITIVE: {
				// The check map is keyed by original positions. With count 5 and rows 1 and 3
				// checked, row 1 is removed at index 1. Row 3 then has inde = 3 − (5 − 4) = 2, its
				// new position.
				Map<Integer, Boolean> state = videoadapter.getCheckMap();
				int count = videoadapter.getCount();
				for (int i = 0; i < count; i++) {
					// shift the index by the number of items already removed
					int inde = i - (count - videoadapter.getCount());
					if (state.get(i) != null && state.get(i)) {
						Videoinfo v = (Videoinfo) videoadapter.getItem(inde);
						videoadapter.getCheckMap().remove(i);
						videoadapter.remove(inde);
					}
				}
				// After removal, all checks are cleared.
				videoadapter.configCheckMap(false);
				videoadapter.notifyDataSetChanged();
				if (videoadapter.getCount() == 0) {
					nulldata.setVisibility(View.VISIBLE);
					bianji.setVisibility(View.GONE);
					all_de.setVisibility(View.GONE);
				}
				// The list is updated before the server answers. A failed delete reloads the list.
				new Thread() {
					@Override
					public void run() {
						// Sends the ids captured when delete was pressed. Failure posts message 4.
						Boolean isd = UserService.delelookedvideo(checkeditemids,
								user.getHead());
						if (isd) {
							Message message = new Message();
							message.what = 2;
							message.obj = isd;
							handler.sendMessage(message);
						} else {
							handler.sendEmptyMessage(4);
						}
					}
				}.start();
			}
				break;
			case AlertDialog.BUTTON_NEGATIVE:
				hidealert();
				break;
			default:
				break;
			}
		}
	};

	private final class MyOnScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The bottom is reached when the last visible row is the last row, for example 5 + 6 =
			// 11 of 11. The footer, once added, counts as a row.
			int lastItemId = firstVisibleItem + visibleItemCount;
			int nextpage = currentpage + 1;
			if ((lastItemId == totalItemCount) && (nextpage <= totalpage)) {
				// Loads only when no load is running, when there is more than one page, and only
				// in browse mode.
				if (finish && (totalpage > 1) && isbianji) {
					finish = false;
					// The page number advances before the request. If the request returns null,
					// the page number is rolled back and a later scroll can request it again.
					currentpage = currentpage + 1;
					// The footer is added before the request and removed by message 1 or 3.
					videos.addFooterView(footer);
					new Thread() {
						public void run() {
							videolook = UserService.vedioeds(
									currentpage + "", pagesize + "", headstr);
							if (videolook != null) {
								Message msg = new Message();
								msg.what = 1;
								msg.obj = videolook;
								handler.sendMessage(msg);
							} else {
								handler.sendEmptyMessage(3);
							}
						}
					}.start();
				}
			}
		}
	}
}
