/*
 * Shows a paged list of a team's members and lets the user open a member's page, delete a member
 * or change a remark. Every server call runs on the thread pool and posts a Message to handler.
 * The Message's what value picks the UI step: 0 for the first page, 1 for an appended page, 2 for
 * a reload, 3 for a delete result and 4 for a remark result. The list videos is shared with the
 * adapter, so handler cases change it in place and then notify the adapter. deletepo carries the
 * row chosen in Itemclick to the popup buttons in itemsOnClick and on to result handling.
 */
package com.selbemex.boosjapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.Common.Commdata;
import com.selbemex.Service.DanceService;
import com.selbemex.adapter.DanceJoinermessageAdapter;
import com.selbemex.adapter.ListItemClickHelp;
import com.selbemex.bean.Userinfo;
import com.selbemex.bean.Videoinfo;
import com.selbemex.bean.VideosLooked;
import com.selbemex.net.ThreadPoolUtils;
import com.selbemex.sl.ui.swipebacklayout.BaseSwipebackActivity;

import java.util.List;

import org.json.JSONObject;

public class DanceJoinerManageActivity extends BaseSwipebackActivity   {
	/**
	 * The page number last requested, starting at 1; onScroll raises it before fetching and
	 * handler case 2 resets it.
	 */
	private int currentpage = 1;
	private int pagesize = 10;
	private int totalpage = 0;
	private VideosLooked videosLooked;
	private ImageButton backBtn;
	private TextView videnum;
	private ListView myvideolist;
	private List<Videoinfo> videos;
	private DanceJoinermessageAdapter videoadapter;
	/**
	 * True when no next-page load is in flight; onScroll clears it and handler case 1 sets it
	 * back, so scrolling cannot start two loads at once.
	 */
	private boolean finish = true;
	private Context context;
	private LinearLayout nulldata;
	private View footer;
	private CustomProgressDialog pd;
	private Itemclick itemclik = new Itemclick();
	private SelectWindow seleteshiwindow;
	private Updateinfokuang updatebeizhuwindow;
	/**
	 * The row index picked in Itemclick, read later by both popups' buttons and by handler case 4.
	 */
	private int deletepo = 0;
	/**
	 * Sent with each DanceService call; it stays empty when the application has no user.
	 */
	private String headstr = "";
	private Userinfo user;
	private String tid = "";
	private String type = "";
	/**
	 * Written on a pool thread in deletemeber and read on the main thread in handler case 3.
	 */
	private Boolean isdelete = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dancejoinermessage);
		Commdata data = (Commdata) getApplication();
		user = data.getUser_2();
		Intent intent = getIntent();
		tid = intent.getStringExtra("teamId");
		type = intent.getStringExtra("type");
		if(user != null){
			headstr = user.getHead();
		}
		context = DanceJoinerManageActivity.this;
		init();
	}

	private void init(){
		backBtn = (ImageButton)findViewById(R.id.backBtn);
		videnum = (TextView)findViewById(R.id.videnum);
		myvideolist = (ListView)findViewById(R.id.myvideolist);
		nulldata = (LinearLayout)findViewById(R.id.nulldata);
		backBtn.setOnClickListener(clickBtn);
		footer = View.inflate(DanceJoinerManageActivity.this,R.layout.footmore,null);
		pd = CustomProgressDialog.createDialog(context);
		pd.setMessage("正在加载...");
		// The first page is requested before the popups are built. Because handler was created on
		// this main thread, it cannot process the result until onCreate returns, so the popups
		// exist by then.
		rquestsubmit();
		seleteshiwindow = new SelectWindow(DanceJoinerManageActivity.this, itemsOnClick);
		updatebeizhuwindow = new Updateinfokuang(DanceJoinerManageActivity.this, itemsOnClick);
		seleteshiwindow.settishitext("确定删除该成员吗？");
	}
	
	private View.OnClickListener clickBtn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backBtn:
				DanceJoinerManageActivity.this.finish();
				break;
			default:
				break;
			}

		}
	};
	//弹窗按钮：删除成员、修改备注
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sbtnok:
				if(seleteshiwindow.isShowing())
				{
				seleteshiwindow.dismiss();
				}
				// Deletes the row chosen in Itemclick; the outcome comes back as handler case 3.
				deletemeber(videos.get(deletepo));
				
				break;
			case R.id.sbtncell:
				if(seleteshiwindow.isShowing())
				{
				seleteshiwindow.dismiss();
				}
				break;
			case R.id.sbmok:
				// The text is read here for the request, and case 4 reads it from the popup again
				// to update the row.
				String beizhutext = updatebeizhuwindow.getuptext();
				updatebeizhu(videos.get(deletepo),beizhutext);
				if(updatebeizhuwindow.isShowing())
				{
				updatebeizhuwindow.dismiss();
				}
				
				break;
			case R.id.sbmno:
				if(updatebeizhuwindow.isShowing())
				{
				updatebeizhuwindow.dismiss();
				}
				break;
			default:
				break;
			}
		}

	};
	//请求成功后信息的显示
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				pd.dismiss();
				if (videosLooked == null) {
					nulldata.setVisibility(View.VISIBLE);
					return;
				}
				// totalpage bounds scroll paging, and videnum shows the total count as text, which
				// case 3 later decrements.
				totalpage = Integer.parseInt(videosLooked.getTotalPage());
				videnum.setText(videosLooked.getTotalCount());
				videos = videosLooked.getRecords();
				if (videos == null || videos.size() == 0) {
					nulldata.setVisibility(View.VISIBLE);
				} else {
					nulldata.setVisibility(View.GONE);
				}
				// The adapter keeps this same list, so later add and remove calls on videos show
				// after notifyDataSetChanged.
				videoadapter = new DanceJoinermessageAdapter(context, videos,
						user,type, itemclik);
				// Adding a footer before setAdapter makes ListView wrap the adapter so footers can
				// be added and removed during paging. The footer is then removed at once because
				// nothing is loading yet.
				myvideolist.addFooterView(footer);
				myvideolist.setAdapter(videoadapter);
				myvideolist.removeFooterView(footer);
				myvideolist.setOnScrollListener(new MyOnScrollListener());
				break;
			case 1:
				// Appends the next page to the shared list; a null result adds nothing but still
				// reopens paging.
				addvideos = addvideosLooked != null ? addvideosLooked.getRecords() : null;
				for (int i = 0; addvideos != null && i < addvideos.size(); i++) {
					Videoinfo v = addvideos.get(i);
					videos.add(v);
				}
				videoadapter.notifyDataSetChanged();
				finish = true;
				if (myvideolist.getFooterViewsCount() > 0) {
					myvideolist.removeFooterView(footer);
				}
				break;
			case 2:
				// Restarts from page 1, and case 0 then replaces the list with a fresh first page.
				currentpage = 1;
				rquestsubmit();
				break;
				//删除返回请求
			case 3:
				// On failure, shows the server message, or the default text set in deletemeber.
				if(!isdelete)
				{
					 Toast.makeText(context, msg.getData().getString("actMsg"), Toast.LENGTH_SHORT).show();
					
				}
				else
				{
					// Removes the member by the object carried in msg.obj rather than by deletepo,
					// so the right row goes even if deletepo has changed since.
					videos.remove(msg.obj);
					
					try{
						// Lowers the shown total by one, for example "12" becomes "11";
						// non-numeric text is left unchanged.
						videnum.setText("" +(Integer.parseInt(videnum.getText().toString().trim()) - 1));
					}catch(Exception e)
					{
						e.printStackTrace();
					}
					videoadapter.notifyDataSetChanged();
				}
				break;
			case 4:
				// Skips the update if the list has shrunk below the saved index.
				if(deletepo < videos.size())
				{
					boolean isup = (Boolean)msg.obj;
					if(isup)
					{
					// The remark is stored in the row's title, using the popup text as it is when
					// the result arrives.
					videos.get(deletepo).setTitle(updatebeizhuwindow.getuptext());
					
					videoadapter.notifyDataSetChanged();
					}
					else
					{
						Toast.makeText(context, "修改失败", Toast.LENGTH_SHORT).show();
					}
					
				}
			default:
				break;
			}
		}
	};

	/*
	 * 滚动加载处理类
	 */
	private final class MyOnScrollListener implements AbsListView.OnScrollListener {

		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// lastItemId equals totalItemCount only when the last row is on screen. Example: with
			// totalpage 3 and currentpage 1, currentId is 2, so page 2 loads. Once currentpage is
			// 3, currentId 4 fails the check and loading stops.
			int lastItemId = firstVisibleItem + visibleItemCount;
			int fiexPageId = totalItemCount;
			int currentId = currentpage + 1;
			if (lastItemId == fiexPageId && currentId <= totalpage && finish && totalpage > 1) {
				finish = false;
				currentpage = currentpage + 1;
				// The footer shows a loading row until handler case 1 removes it.
				myvideolist.addFooterView(footer);
				Runnable rq = new Thread() {
					public void run() {
						addvideosLooked = DanceService.memberlist(
								"" + currentpage, "" + pagesize, headstr,
								tid);
						Message msg = new Message();
						msg.what = 1;
						msg.obj = addvideosLooked;
						handler.sendMessage(msg);
					}
				};
				ThreadPoolUtils.execute(rq);
			}
		}
	}

	private List<Videoinfo> addvideos;
	private VideosLooked addvideosLooked;
	private class Itemclick implements ListItemClickHelp{

		@Override
		public void onClick(View item, View widget, int position, int which) {
			Intent _intent;
			switch (which) {
			case R.id.videoimage:
				_intent = new Intent(DanceJoinerManageActivity.this.getApplication(), personalPage.class);
				// Both the image and cenre targets open the member's page keyed by the row's id.
				_intent.putExtra("_pid", videos.get(position).getId());
				startActivity(_intent);
				break;
			case R.id.cenre:
				_intent = new Intent(DanceJoinerManageActivity.this.getApplication(), personalPage.class);
				_intent.putExtra("_pid", videos.get(position).getId());
				startActivity(_intent);
				break;
			case R.id.beizhu:
			case R.id.upbeizhu:	
				 // Remembers the row, then opens the remark popup centered on the dancem view with
				 // its prompt cleared.
				 deletepo = position;
				 updatebeizhuwindow.showAtLocation((View) findViewById(R.id.dancem),
							Gravity.CENTER, 0, 0);
				 updatebeizhuwindow.settishitext("");
				
				break;
			case R.id.deleteimage:
				// Remembers the row and asks for confirmation; sbtnok then deletes it.
				deletepo = position;
				seleteshiwindow.showAtLocation((View) findViewById(R.id.dancem),
						Gravity.CENTER, 0, 0);
				break;
			}
			}
		
	}
	public void deletemeber(final Videoinfo video)
	{
		Runnable rqdelete = new Runnable(){
			public void run(){
				JSONObject result = DanceService.kickOutmember(video.getId(),
						headstr);
				Message message = new Message();
				message.what = 3;
				// Only server code 1000 counts as success; anything else fails, including a
				// missing code, which optInt returns as 0.
				if (result.optInt("code", 0) == 1000) {
					isdelete = true;
				} else {
					isdelete = false;
				}
				Bundle b = new Bundle();// 存放数据
				// Falls back to the default text when the reply has no msg.
				b.putString("actMsg", result.optString("msg", "失败"));
				message.setData(b);
				message.obj = video;
				handler.sendMessage(message);
			}
		};
		ThreadPoolUtils.execute(rqdelete);
	}
	public void updatebeizhu(final Videoinfo video,final String newname)
	{
		Runnable rqdelete = new Runnable(){
			public void run(){
				// This request identifies the row by getVideoid, while delete and the profile
				// links use getId.
				Boolean isup = DanceService.updatebeizhu(video.getVideoid(),
						newname, headstr);
				Message message = new Message();
				message.what = 4;
				message.obj = isup;
				handler.sendMessage(message);
			}
		};
		ThreadPoolUtils.execute(rqdelete);
	}
	public void rquestsubmit() {
		// Shows the progress dialog only if it is not already showing; case 0 dismisses it.
		if (!pd.isShowing()) {
			pd.show();
		}
		Runnable rq = new Runnable() {
			@Override
			public void run() {
				// The result is also kept in videosLooked, which is what case 0 reads; msg.obj is
				// not used there.
				videosLooked = DanceService.memberlist(""
						+ currentpage, "" + pagesize, headstr, tid);
				Message message = new Message();
				message.what = 0;
				message.obj = videosLooked;
				handler.sendMessage(message);
			}
		};
		ThreadPoolUtils.execute(rq);
	}
	

}
