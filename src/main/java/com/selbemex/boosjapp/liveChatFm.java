/*
 * Fragment that shows the paged comment list for one video, with a comment box, a like control on
 * each row and a sign button. getvid and setType must be called before onCreateView, because init
 * starts the first-page fetch with vid and commentType right away. Worker threads call UserService
 * or httpData and hand results back through handler (0 first page or reload, 1 comment result, 2
 * next page) or mHandle (sign reply toast). The shared comments field carries each fetched page
 * from a worker to handler. user is reloaded on every onResume and gates commenting, liking and
 * signing.
 */
package com.selbemex.boosjapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.selbemex.Common.Commdata;
import com.selbemex.Common.Stringcommon;
import com.selbemex.Service.UserService;
import com.selbemex.adapter.CommentAdapter;
import com.selbemex.adapter.ListItemClickHelp;
import com.selbemex.bean.Userinfo;
import com.selbemex.bean.Videoinfo;
import com.selbemex.bean.VideosLooked;
import com.selbemex.net.ThreadPoolUtils;
import com.selbemex.net.httpData;

import java.util.List;

public class liveChatFm extends Fragment {

	private Activity mainActivity;
	private Context context;
	private View thisview;
	private View footer;

	private EditText ping;
	private ListView pingluns;
	private Button pingbtn;
	private ImageView toSignBtn;
	private LinearLayout nulldata;

	private Userinfo user;
	private CommentAdapter commentAdapter;

	private VideosLooked comments;
	private String vid;
	private Boolean iscomment = false;
	private Boolean zanp = false;
	private List<Videoinfo> videolist;
	/**
	 * Single-flight flag for paging: false while a next-page request or its footer is pending.
	 */
	private boolean finish = true;
	private int currentpage = 1;
	private int pagesize = 10;
	/**
	 * Stays 0 until a page reports a total count, which blocks paging until then.
	 */
	private int totalpage = 0;
	private List<Videoinfo> addvideolist;
	/**
	 * Receives clicks on widgets inside rows through the adapter; only the like control is
	 * handled.
	 */
	private Itemclick itemclik = new Itemclick();
	private Handler mHandle;
	private int commentType = 6000;

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// Pages are the comment total divided by pagesize, rounded up. Example: 25
				// comments at 10 per page gives 25 % 10 = 5, so 2 + 1 = 3 pages; 20 comments gives
				// exactly 2.
				if ((comments != null) && (comments.getRecords().size() > 0)) {
					nulldata.setVisibility(View.GONE);
					pingluns.setVisibility(View.VISIBLE);
					if (Stringcommon.isNotblank(comments.getTotalCount())) {
						int allc = Integer.parseInt(comments.getTotalCount());
						if (allc % pagesize == 0) {
							totalpage = allc / pagesize;
						} else {
							totalpage = allc / pagesize + 1;
						}
					}
					videolist = comments.getRecords();
					commentAdapter = new CommentAdapter(context, videolist,
							itemclik);
					// On older Android versions a ListView takes footers only before setAdapter.
					// Adding and then removing the footer here lets the scroll listener add it
					// later as a loading row.
					pingluns.addFooterView(footer);
					pingluns.setAdapter(commentAdapter);
					pingluns.removeFooterView(footer);
					// The scroll listener is attached only once the first page has records.
					pingluns.setOnScrollListener(new MyOnScrollListener());

				} else {
					nulldata.setVisibility(View.VISIBLE);
					pingluns.setVisibility(View.GONE);
				}
				break;
			case 1:
				if (iscomment) {
					Toast.makeText(context, "评论成功", Toast.LENGTH_SHORT).show();
					// A successful comment resets to page 1 and reloads through message 0, which
					// builds a fresh adapter.
					currentpage = 1;
					new Thread() {
						public void run() {

							comments = UserService.videoComments(commentType,
									"" + currentpage, "" + pagesize, vid, null)[0];
							if (comments != null) {
								android.os.Message message = new android.os.Message();
								message.what = 0;
								message.obj = comments;
								handler.sendMessage(message);
							}
						};
					}.start();
					ping.setText("");
				} else {
					Toast.makeText(context, "评论失败", Toast.LENGTH_SHORT).show();
				}

				break;
			case 2:
				// Next-page records are appended to videolist and the adapter is notified.
				// Clearing finish then allows the following page.
				addvideolist = comments.getRecords();
				for (int i = 0; i < addvideolist.size(); i++) {
					Videoinfo v = addvideolist.get(i);
					videolist.add(v);
				}
				commentAdapter.notifyDataSetChanged();
				finish = true;
				if (pingluns.getFooterViewsCount() > 0) {
					pingluns.removeFooterView(footer);
				}
				break;

			default:
				break;
			}

		}

	};
	private View.OnClickListener btnlis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.pingbtn:
				// A logged-in user needs a non-blank name. Without one, both the comment and sign
				// buttons open LoginActivity instead.
				if ((user != null) && (!Stringcommon.isblank(user.getName()))) {
					// Blank input stops here with a prompt, and no request is sent.
					if (Stringcommon.isEmpty("" + ping.getText())) {
						Toast.makeText(context, "请输入评论信息", Toast.LENGTH_SHORT)
								.show();
						break;
					}
					new Thread() {
						public void run() {
							iscomment = UserService.commentVideo(commentType, vid, ""
									+ ping.getText(), user.getHead());

							android.os.Message message = new android.os.Message();
							message.what = 1;
							message.obj = iscomment;
							handler.sendMessage(message);
						};
					}.start();
				} else {
					Toast.makeText(context, "此功能需要登录，您还未登录！", Toast.LENGTH_SHORT)
							.show();
					Intent intent = new Intent();
					intent.setClass(context, LoginActivity.class);
					startActivity(intent);

				}
				break;
			case R.id.toSignBtn:
				if ((user != null) && (!Stringcommon.isblank(user.getName()))) {
					// Signing also needs a non-blank head value, which is passed to the sign
					// request. Otherwise the click does nothing.
					if (Stringcommon.isNotblank(user.getHead())){
						final String _p = user.getHead();
						Runnable signRun = new Runnable() {
							@Override
							public void run() {
								String httpMsg = httpData.getLiveSignInfo(_p,vid,"1");
								// A null or empty reply is dropped silently. Any other reply is
								// shown as a toast through mHandle.
								if (httpMsg != null && !httpMsg.equals("")) {
									Message msg = new Message();
									msg.what = 0;
									Bundle bundle = new Bundle();
									bundle.putString("msg", httpMsg);
									msg.setData(bundle);
									mHandle.sendMessage(msg);
								}
							}
						};
						ThreadPoolUtils.execute(signRun);
					}
				} else {
					Toast.makeText(context, "此功能需要登录，您还未登录！", Toast.LENGTH_SHORT)
							.show();
					Intent intent = new Intent();
					intent.setClass(context, LoginActivity.class);
					startActivity(intent);

				}
				break;
			default:
				break;
			}
		}
	};

	public class Itemclick implements ListItemClickHelp {

		@Override
		public void onClick(View item, View widget, int position, int which) {
			switch (which) {
			case R.id.zanid:
				if ((user != null) && (!Stringcommon.isblank(user.getName()))) {
					final String cid = videolist.get(position).getVideoid();
					int zanc = Integer.parseInt(videolist.get(position)
							.getSupport());
					// Rows already liked are ignored. Otherwise the count and flag change locally
					// before the server call, e.g. support "7" becomes "8". The reply is posted as
					// message 3, which handler's switch sends to default, so the local change
					// stands either way.
					if (!videolist.get(position).getIssupport()) {
						zanc++;
						videolist.get(position).setIssupport(true);
						videolist.get(position).setSupport(zanc + "");
						commentAdapter.notifyDataSetChanged();
						new Thread() {
							public void run() {
								zanp = UserService.zanpinglun(cid, vid,
										user.getHead(),"6000");
								android.os.Message message = new android.os.Message();
								message.what = 3;
								message.obj = zanp;
								handler.sendMessage(message);
							};
						}.start();
					}
				} else {
					Toast.makeText(context, "您未登录,不能赞此评论",
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	}

	private final class MyOnScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// After a failed page the footer is gone while finish is still false, so the request
			// is allowed again only once the user scrolls.
			if (!finish && pingluns.getFooterViewsCount() == 0) {
				finish = true;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			// The bottom is reached when the last visible index plus one equals the item count.
			// Example: first 15, visible 5, total 20 gives 20 == 20; with currentpage 1 and
			// totalpage 3, page 2 is loaded.
			int totalCount = firstVisibleItem + visibleItemCount;
			int nextPage = currentpage + 1;
			if ((totalCount == totalItemCount) && (nextPage <= totalpage)) {
				if (finish) {
					if (totalpage > 1) {
						// Cleared before the thread starts, so repeated onScroll callbacks while
						// at the bottom start no second request.
						finish = false;
						// Incremented before the fetch because the worker reads currentpage as the
						// page to load.
						currentpage += 1;
						pingluns.addFooterView(footer);
						new Thread() {
							public void run() {
								comments = UserService.videoComments(commentType,
										"" + currentpage, "" + pagesize, vid,
										null)[0];
								if (comments != null) {
									android.os.Message msg = new android.os.Message();
									msg.what = 2;
									msg.obj = comments;
									handler.sendMessage(msg);
								} else {
									// On a null result, the rollback and footer removal are posted
									// to handler's thread so the ListView is touched only there.
									// finish stays false until onScrollStateChanged sees the
									// footer gone.
									handler.post(new Runnable() {
										public void run() {
											currentpage -= 1;
											if (pingluns.getFooterViewsCount() > 0) {
												pingluns.removeFooterView(footer);
											}
										}
									});
								}
							};
						}.start();
					}
				}
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mainActivity = getActivity();
		// The host activity serves as the context for toasts, the adapter and intents.
		context = mainActivity;
		thisview = inflater.inflate(R.layout.livechat_l, container, false);
		init();

		return thisview;
	}

	@Override
	public void onResume() {
		// Reloading the user on each resume lets a login done in LoginActivity take effect on
		// return.
		Commdata app = (Commdata) mainActivity.getApplication();
		user = app.getUser_2();
		super.onResume();
	}

	private void init() {
		ping = (EditText) thisview.findViewById(R.id.ping);
		pingbtn = (Button) thisview.findViewById(R.id.pingbtn);
		pingluns = (ListView) thisview.findViewById(R.id.pingluns);
		toSignBtn = (ImageView) thisview.findViewById(R.id.toSignBtn);
		nulldata = (LinearLayout) thisview.findViewById(R.id.nulldata);
		footer = View.inflate(mainActivity, R.layout.footmore, null);
		pingbtn.setOnClickListener(btnlis);
		toSignBtn.setOnClickListener(btnlis);
		// Message 0 is sent even when no comments came back; handler then shows the empty-data
		// panel.
		new Thread() {
			public void run() {
				comments = UserService.videoComments(commentType, "" + currentpage,
						"" + pagesize, vid, null)[0];
				android.os.Message message = new android.os.Message();
				message.what = 0;
				message.obj = comments;
				handler.sendMessage(message);
			};
		}.start();
		// mHandle is used only for sign replies, which come from clicks after init has finished.
		mHandle = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					String _msg = msg.getData().getString("msg");
					Toast.makeText(context, _msg, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Stores the video id used by every comment, like and sign request.
	 */
	public void getvid(String vid) {
		this.vid = vid;
	}

	public void setType(int _type){
		commentType = _type;
	}

}
