/*
 * Shows the videos of the user held by the Commdata application object in a three-tab list. Pages
 * are fetched from UserService on background threads and handed to the UI thread through a
 * Handler. Each tab click resets paging in changePage, then calls rquestsubmit with that tab's
 * status code. Handler message 0 replaces the list, and message 1 appends a further page that the
 * scroll listener requested. An edit mode, toggled by the bianji button, shows a bottom bar for
 * select-all and delete, and per-row checked state lives in the adapter's check map; deletion is
 * confirmed in one reused AlertDialog.
 */
package com.selbemex.boosjapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.selbemex.values.dimens;

import java.util.List;
import java.util.Map;

public class MyVideoActivity extends BaseSwipebackActivity {
	private View backBtn;
	private Userinfo user;
	private Context context;
	private ImageView mTabLineIv;
	private TextView accept, noaccept, acceptno, alltext,bianji;
	private ListView myvideolist;
	private LinearLayout nulldata,delete,all,all_de;
	private List<Videoinfo> videos, addvideos;
	private VideosAdapter videoadapter;
	private VideosLooked videosLooked,addvideosLooked;
	private TextView pageIndex;// 页码
	private int currentpage = 1;// 当前页
	private int pagesize = 10;// 每页记录数量
	private int totalpage = 0;// 总页数
	private View footer;
	/**
	 * True when no next-page load is in flight. onScroll clears it before starting a load and
	 * Handler message 1 sets it back, so only one extra page is fetched at a time.
	 */
	private boolean finish = true;
	/**
	 * True while not in edit mode. onScroll pages only while it is true, so the list does not grow
	 * while rows are being checked.
	 */
	public Boolean isbianji=true;
	/**
	 * True only on tab 0. There, tapping a row opens the player; on the other tabs a toast is
	 * shown instead.
	 */
	public Boolean issuccess=true;
	/**
	 * Decides what the next select-all press does: true checks every row, false clears them all.
	 */
	private Boolean isall=true;
	private String checkeditemids;
	private AlertDialog alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myvideo);
		Commdata commdata = (Commdata) getApplication();
		this.user = commdata.getUser_2();
		context = this;
		init();
	}

	private void init() {
		this.backBtn = this.findViewById(R.id.backBtn);
		mTabLineIv = (ImageView) findViewById(R.id.id_tab_line_iv);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv.getLayoutParams();
		// The indicator is one third of the screen wide, one slot per tab; changePage moves it by
		// multiples of this width.
		lp.width = dimens.curWidth/3;
		mTabLineIv.setLayoutParams(lp);
		this.accept = (TextView) this.findViewById(R.id.accept);
		this.noaccept = (TextView) this.findViewById(R.id.noaccept);
		this.myvideolist = (ListView) this.findViewById(R.id.myvideolist);
		this.acceptno = (TextView) this.findViewById(R.id.acceptno);
		this.alltext = (TextView) this.findViewById(R.id.alltext);
		this.nulldata=(LinearLayout) this.findViewById(R.id.nulldata);
		this.bianji=(TextView) this.findViewById(R.id.bianji);
		this.all=(LinearLayout) this.findViewById(R.id.all);
		this.all_de=(LinearLayout) this.findViewById(R.id.all_de);
		// The bottom bar and the edit button stay hidden until the Handler receives at least one
		// record.
		this.all_de.setVisibility(LinearLayout.GONE);
		delete=(LinearLayout) this.findViewById(R.id.delete);
		this.bianji.setOnClickListener(this.clickBtn);
		this.bianji.setVisibility(TextView.GONE);
		this.all.setOnClickListener(this.clickBtn);
		this.delete.setOnClickListener(this.clickBtn);
		this.backBtn.setOnClickListener(this.clickBtn);
		this.accept.setOnClickListener(this.clickBtn);
		this.noaccept.setOnClickListener(this.clickBtn);
		this.acceptno.setOnClickListener(this.clickBtn);

		// The footer is kept as one instance so it can be added and removed around each page load.
		this.footer = View.inflate(this, R.layout.footmore, null);
		changePage(0);
		rquestsubmit("1002");
		// The dialog is built once here and reused by showalert for every delete confirmation.
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
				alertListener);
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				alertListener);
	}

	public void rquestsubmit(final String status) {

		new Thread() {
			public void run() {
				// The result goes into the shared field videosLooked, which is what the Handler
				// reads, rather than msg.obj.
				videosLooked = UserService.myvideo(currentpage + "", pagesize
						+ "", status, user.getHead());
				Message message = new Message();
				message.what = 0;
				message.obj = videosLooked;
				handler.sendMessage(message);
			}
		}.start();
	}

	private int currentIndex;// 当前所在的tab位置

	// 切换标签页
	private void changePage(int position) {
		// Every tab change starts again from page 1, which also makes older next-page replies fail
		// the page check in Handler message 1.
		currentpage = 1;
		this.accept.setTextColor(getResources().getColor(
				R.color.color_lightgraybg));
		this.noaccept.setTextColor(getResources().getColor(
				R.color.color_lightgraybg));
		this.acceptno.setTextColor(getResources().getColor(
				R.color.color_lightgraybg));

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv.getLayoutParams();

		if (position == 0) {
			issuccess=true;

			lp.leftMargin = 0;
		} else if (position == 1) {
			issuccess=false;
			// For example, with curWidth 1080 each slot is 360, so position 2 gives a leftMargin
			// of 720.
			lp.leftMargin = (dimens.curWidth / 3) * position;

		} else if (position == 2) {
			issuccess=false;
			lp.leftMargin = (dimens.curWidth / 3) * position;

		}
		mTabLineIv.setLayoutParams(lp);
		currentIndex = position;
		switch (position) {
		case 0:
			this.accept.setTextColor(getResources().getColor(
					R.color.color_miancolor));
			break;
		case 1:
			this.noaccept.setTextColor(getResources().getColor(
					R.color.color_miancolor));
			break;
		case 2:
			this.acceptno.setTextColor(getResources().getColor(
					R.color.color_miancolor));
			break;
		}
	}

	/**
	 * The Handler is created on the main thread with the activity, so handleMessage runs where
	 * views may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (videosLooked != null) {
					// If the total is blank, totalpage keeps its previous value.
					if (Stringcommon.isNotblank(videosLooked.getTotalCount())) {
						int allcount = Integer.parseInt(videosLooked
								.getTotalCount());
						// This rounds up: 25 records with pagesize 10 gives 25 % 10 = 5 > 0, so 2
						// + 1 = 3 pages.
						totalpage = allcount % pagesize > 0 ? allcount
								/ pagesize + 1 : allcount / pagesize;
					}
					videos = videosLooked.getRecords();
					if (videos != null && videos.size() != 0) {
						nulldata.setVisibility(LinearLayout.GONE);
						bianji.setVisibility(TextView.VISIBLE);
					} else {
						nulldata.setVisibility(LinearLayout.VISIBLE);
						bianji.setVisibility(TextView.GONE);
					}
					// A fresh adapter per load drops the rows and checked state of the previous
					// tab.
					videoadapter = new VideosAdapter(context, videos, user,"myvideo");
					// The footer is added before setAdapter and then removed, so ListView wraps
					// the adapter in a form that accepts the footer again while paging.
					myvideolist.addFooterView(footer);
					myvideolist.setAdapter(videoadapter);
					myvideolist.removeFooterView(footer);
					myvideolist
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									if(issuccess){
									Videoinfo videoinfo = (Videoinfo) myvideolist
											.getItemAtPosition(position);
									Intent intent = new Intent(
											getApplication(),
											playerActivity.class);
									intent.putExtra("vid_key",
											videoinfo.getVideoid());
									startActivity(intent);
									}else {
										Toast.makeText(context,"对不起，请在审核通过后观看该视频", Toast.LENGTH_SHORT).show();
									}
								}
							});
					myvideolist
							.setOnScrollListener(new MyOnScrollListener());
				} else {
					nulldata.setVisibility(LinearLayout.VISIBLE);
					bianji.setVisibility(TextView.GONE);
				}
				break;
			case 1:
					// A reply is appended only if its tagged page still equals currentpage; a tab
					// switch resets currentpage to 1, so a late page-2 reply is dropped.
					if (addvideosLooked != null && msg.arg1 == currentpage) {
						addvideos = addvideosLooked.getRecords();
						if (addvideos != null) {
							for (int i = 0; i < addvideos.size(); i++) {
								Videoinfo addvideosinfo = addvideos.get(i);
								videos.add(addvideosinfo);
							}
						}
					}
					videoadapter.notifyDataSetChanged();
	
					finish = true;
					if (myvideolist.getFooterViewsCount() > 0)
						myvideolist.removeFooterView(footer);

					break;
			}
		}
	};

	DialogInterface.OnClickListener alertListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				Map<Integer, Boolean> map = videoadapter
						.getCheckMap();

				// count stays at the starting size while the adapter shrinks. For example, with 5
				// rows and rows 1 and 3 checked, row 1 is removed at j = 1, then row 3 is found at
				// j = 3 - (5 - 4) = 2.
				int count = videoadapter.getCount();
				for (int i = 0; i < count; i++) {
					// 已删除的条目使后续位置前移
					int j = i - (count - videoadapter.getCount());
					if (map.get(i) != null && map.get(i) == true) {

						Videoinfo item_data = ((Videoinfo) videoadapter
								.getItem(j));
						// The check map is keyed by the original position i, not by the shifted
						// index j.
						videoadapter.getCheckMap().remove(Integer.valueOf(i));
						videoadapter.remove(j);
					}
				}
				// All remaining rows are unchecked after deletion.
				videoadapter.configCheckMap(false);
				videoadapter.notifyDataSetChanged();
				// With every row removed, the list shows the empty state and leaves edit controls
				// hidden.
				if (videoadapter.getCount() == 0) {
					nulldata.setVisibility(LinearLayout.VISIBLE);
					bianji.setVisibility(TextView.GONE);
					all_de.setVisibility(LinearLayout.GONE);
				}
				break;
			case DialogInterface.BUTTON_NEGATIVE:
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
			// For example, first 5 plus 5 visible equals a total of 10, so the last row is on
			// screen.
			int lastItemId = firstVisibleItem + visibleItemCount;// 最后一条id
			int nextpage = currentpage + 1;// 下一页
			if (lastItemId == totalItemCount && nextpage <= totalpage && finish) {
				// Paging is skipped in edit mode and when there is only one page.
				if (totalpage > 1&&isbianji) {
					finish = false;
					currentpage++;
					myvideolist.addFooterView(footer);
					// 加载更多数据
					final int page = currentpage;
					new Thread() {
						public void run() {
							String status="";
							// These status codes match the ones each tab click passes to
							// rquestsubmit.
							if (currentIndex == 0) {
								status = "1002";
							} else if (currentIndex == 1) {
								status = "101";
							}else if (currentIndex == 2) {
								status = "1001";
							}
							addvideosLooked = UserService.myvideo(
									currentpage + "", pagesize + "", status,
									user.getHead());
							Message msg = new Message();
							msg.what = 1;
							msg.arg1 = page;
							msg.obj = addvideosLooked;
							handler.sendMessage(msg);
						}

					}.start();
				}
			}
		}
	}


	private View.OnClickListener clickBtn = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.bianji:
				// Entering edit mode clears all checks and resets the select-all label, so each
				// edit session starts with nothing selected.
				if(isbianji){
					bianji.setText("取消");
					all_de.setVisibility(LinearLayout.VISIBLE);
					alltext.setText("全选");
					isall=true;
					videoadapter.configCheckMap(false);
					isbianji=false;
				}else {
					all_de.setVisibility(LinearLayout.GONE);
					bianji.setText("编辑");
					isbianji=true;
				}
				// The adapter gets the current edit flag so rows can redraw in or out of edit
				// mode.
				videoadapter.hidedeiamge(isbianji);
				videoadapter.notifyDataSetChanged();
				break;
			case R.id.all:
				if(isall){
					videoadapter.configCheckMap(true);
					isall=false;
					alltext.setText("全不选");
				}else {
					videoadapter.configCheckMap(false);
					alltext.setText("全选");
					isall=true;
				}
				videoadapter.notifyDataSetChanged();
				break;
			case R.id.backBtn:
				MyVideoActivity.this.finish();
				break;
			case R.id.delete:
				// getchecked returns a string of checked rows; a blank string means nothing is
				// selected, so no dialog is shown.
				checkeditemids = videoadapter.getchecked();
				if (Stringcommon.isblank(checkeditemids)) {

					// A duration of 0 is the value of Toast.LENGTH_SHORT.
					Toast.makeText(
							context,
							"对不起，你没有任何要删除的视频",
							0).show();
				} else {
					showalert("确定删除选中的视频吗?");
				}
				break;
			case R.id.accept:
				// Each tab click leaves edit mode and hides the bar before reloading, so paging
				// works again on the new tab.
				isall=false;
				bianji.setText("编辑");
				all_de.setVisibility(LinearLayout.GONE);
				isbianji=true;
				changePage(0);
				rquestsubmit("1002");
				break;
			case R.id.noaccept:
				isall=false;
				isbianji=true;
				all_de.setVisibility(LinearLayout.GONE);
				bianji.setText("编辑");
				changePage(1);
				rquestsubmit("101");
				break;
			case R.id.acceptno:
				isall=false;
				isbianji=true;
				all_de.setVisibility(LinearLayout.GONE);
				bianji.setText("编辑");
				changePage(2);
				rquestsubmit("1001");
				break;
			default:
				break;
			}
		}
	};
	/**
	 * The single dialog gets its text per call; its two buttons lead to alertListener.
	 */
	private void showalert(String msg) {

		alertDialog.setMessage(msg);
		alertDialog.show();
	}

	/**
	 * hide keeps the dialog instance, so showalert can show it again.
	 */
	private void hidealert() {

		alertDialog.hide();

	}
}
