/*
 * Runs a check-in screen for the first live-stream entry held in videoInfoU: it shows the stream
 * image and up to five avatars each of the latest signers and the winners, and offers buttons to
 * check in, watch the stream and list winners. Checking in needs a logged-in user with a real name
 * and phone; otherwise a worker thread refetches the profile and handler message 0 either opens
 * the profile screen or the QR scanner. The scan result returns as a "saoma" broadcast, whose URL
 * is fetched on another thread before message 1 reports the outcome. Worker threads write the
 * fields user, getuser, users and jsaoma, and the main-thread handler reads them.
 */
package com.selbemex.boosjapp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.Common.Commdata;
import com.selbemex.Common.HttpUtil;
import com.selbemex.Common.ImageLoader;
import com.selbemex.Common.Stringcommon;
import com.selbemex.Service.UserService;
import com.selbemex.bean.Userinfo;
import com.selbemex.net.httpData;
import com.selbemex.vUtils.videoInfoU;
import com.selbemex.values.dimens;
import com.selbemex.view.CircleImageView;
import com.zbar.lib.CaptureActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 签到
 */
public class QiandaoActivity extends Activity {
	private LinearLayout backBtn, qiandao, zhibo,nodata,hdata;
	private TextView close, jianginfo;
	private Context context;
	private CircleImageView qd1, qd2, qd3, qd4, qd5, hj1, hj2, hj3, hj4, hj5;
	private LinearLayout zhongjiang;
	private String contype = "";
	private ImageLoader imgload;
	private JSONArray jrx, jrj;
	/**
	 * user is the logged-in user taken from the application object and replaced on a "getuser"
	 * broadcast; getuser holds the profile most recently fetched by the worker thread.
	 */
	private Userinfo user, getuser;
	private List<Userinfo> users;
	private JSONObject jsaoma, jdata;
	private PopupWindow pop;
	private Boolean isok = false;
	/**
	 * onStart runs each time the screen becomes visible, so this flag keeps the receiver from
	 * being registered more than once.
	 */
	private boolean receiverRegistered = false;
	private ImageView zbimg,qiandaoimg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qiandao);
		// A null user means nobody is logged in; the check-in and winners buttons then send the
		// user to LoginActivity instead.
		Commdata data = (Commdata) getApplication();
		user = data.getUser_2();
		context = this;
		// init must run first because it creates imgload and looks up every view that the try
		// block below uses.
		init();
		// Any failure here, such as empty live lists or a missing JSON key, silently abandons the
		// remaining steps and leaves the views as the layout defines them.
		try {
			imgload.DisplayImage(videoInfoU.liveImgUrls.get(0), zbimg, false);
			jdata = videoInfoU.liveJsons.get(0);
			jrx = jdata.getJSONArray("latestSigners");
			jrj = jdata.getJSONArray("winInfos");
			givedatazj(jrj.length());
			givedataqd(jrx.length());
			// setOnClickListener in init made these views clickable, so disabling them has to come
			// afterwards for the ended-stream state to take effect.
			if(jdata.getString("isLive").toString().equals("8")){
				qiandao.setClickable(false);
				zhongjiang.setClickable(false);
				qiandaoimg.setImageResource(R.drawable.smqiand_hui);
				nodata.setVisibility(View.VISIBLE);
				hdata.setVisibility(View.GONE);
			}
		} catch (Exception e) {

		}
	}

	private void init() {
		imgload = new ImageLoader(context);
		backBtn = (LinearLayout) findViewById(R.id.backBtn);
		qiandao = (LinearLayout) findViewById(R.id.qiandao);
		zhibo = (LinearLayout) findViewById(R.id.zhibo);
		nodata = (LinearLayout) findViewById(R.id.nodata);
		hdata=(LinearLayout) findViewById(R.id.hdata);
		zbimg = (ImageView) findViewById(R.id.zbimg);
		qiandaoimg=(ImageView) findViewById(R.id.qiandaoimg);
		zhongjiang = (LinearLayout) findViewById(R.id.zhongjiang);
		qd1 = (CircleImageView) findViewById(R.id.qd1);
		qd2 = (CircleImageView) findViewById(R.id.qd2);
		qd3 = (CircleImageView) findViewById(R.id.qd3);
		qd4 = (CircleImageView) findViewById(R.id.qd4);
		qd5 = (CircleImageView) findViewById(R.id.qd5);
		hj1 = (CircleImageView) findViewById(R.id.hj1);
		hj2 = (CircleImageView) findViewById(R.id.hj2);
		hj3 = (CircleImageView) findViewById(R.id.hj3);
		hj4 = (CircleImageView) findViewById(R.id.hj4);
		hj5 = (CircleImageView) findViewById(R.id.hj5);
		backBtn.setOnClickListener(clickBtn);
		qiandao.setOnClickListener(clickBtn);
		zhibo.setOnClickListener(clickBtn);
		zhongjiang.setOnClickListener(clickBtn);
	};

	/**
	 * A single listener serves the four screen buttons and the popup's close button, dispatching
	 * on view id.
	 */
	private View.OnClickListener clickBtn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backBtn:
				QiandaoActivity.this.finish();
				break;
			case R.id.qiandao:
				contype = "qiandao";
				if (user == null) {
					Intent intent = new Intent();
					intent.setClass(context, LoginActivity.class);
					startActivity(intent);
				} else {
					// A profile missing either the real name or the phone is refetched from the
					// server rather than rejected at once; handler case 0 makes the final
					// decision.
					if (Stringcommon.isblank(user.getRealname())
							|| Stringcommon.isblank(user.getTephone())) {
						isok = false;
						getuser();
					} else {
						isok = true;
						Intent intent = new Intent();
						intent.setClass(context, CaptureActivity.class);
						startActivity(intent);
					}
				}
				break;
			case R.id.zhibo:
				try {
					// "0" means not started; any other value opens the player with the stream's
					// sid and first live URL, and any exception, such as a null jdata, shows the
					// same toast.
					if (jdata.getString("isLive").toString().equals("0")) {
						Toast.makeText(context, "广场舞直播暂未开始", Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(getApplication(),
								playerLiveActivity.class);
						intent.putExtra("vid_key", jdata.optString("sid", ""));
						intent.putExtra("vLink", videoInfoU.liveUrls.get(0));
						startActivity(intent);
					}
				} catch (Exception e) {
					Toast.makeText(context, "广场舞直播暂未开始", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.zhongjiang:
				contype = "zhongjiang";
				if (user == null) {
					Intent intent = new Intent();
					intent.setClass(context, LoginActivity.class);
					startActivity(intent);
				} else {
					LayoutInflater inflater = (LayoutInflater) context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View contentView = inflater.inflate(
							R.layout.zhongjianginfo, null);
					// With curWidth 1080 the popup is 880 wide and is placed 100 to the right of
					// the cline view.
					pop = new PopupWindow(contentView, dimens.curWidth - 200,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					pop.setBackgroundDrawable(new BitmapDrawable());// 加这个点击框外面才会消失（加了这个点返回也会消失）
					pop.setFocusable(true);
					pop.setFocusable(true);
					pop.setAnimationStyle(R.style.AnimBottom);
					final ColorDrawable dw = new ColorDrawable(0xb0000000); // 背景颜色
					// This ColorDrawable replaces the BitmapDrawable set above; alpha 0xb0 over
					// black gives a translucent dark backdrop, and a non-null background keeps
					// outside-touch dismissal.
					pop.setBackgroundDrawable(dw);
					pop.showAsDropDown(findViewById(R.id.cline), 100, 0);
					close = (TextView) contentView.findViewById(R.id.close);
					jianginfo = (TextView) contentView
							.findViewById(R.id.jianginfo);
					close.setOnClickListener(clickBtn);
					// Winner names load off the main thread; nothing is posted on failure, so
					// jianginfo keeps its layout text.
					new Thread() {
						@Override
						public void run() {
							try {
								users = UserService.getjianginfo(
										jdata.getString("sid"), user.getHead());
							} catch (Exception e) {
								users = null;
								e.printStackTrace();
							}
							if (users != null) {
								Message message = new Message();
								message.what = 2;
								message.obj = users;
								handler.sendMessage(message);
							}
						}
					}.start();
				}
				break;
			case R.id.close:
				if (pop != null && pop.isShowing()) {
					pop.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Created on the main thread during construction, so handleMessage runs on the UI thread;
	 * cases 0 and 2 read the shared fields rather than msg.obj.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The fetched fields are copied into the existing user object and saved back to
				// the application so other screens see them; if the fetch returned null the old
				// values are checked instead.
				if (getuser != null) {
					user.setAddress(getuser.getAddress());
					user.setTephone(getuser.getTephone());
					user.setQq(getuser.getQq());
					user.setRealname(getuser.getRealname());
					user.setBirday(getuser.getBirday());
					user.setQian(getuser.getQian());
					Commdata app = (Commdata) getApplication();
					app.setUser(user);
				}
				if (Stringcommon.isblank(user.getRealname())
						|| Stringcommon.isblank(user.getTephone())) {
					isok = false;
					Toast.makeText(context, "请填写手机号，家庭地址和真实姓名",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(context, Person_CenterActivity.class);
					intent.putExtra("type", "qiandao");
					startActivity(intent);
				} else {
					isok = true;
					Intent intent = new Intent();
					intent.setClass(context, CaptureActivity.class);
					startActivity(intent);
				}
				break;
			case 1:
				try {
					// jsaoma is null when the scanned URL was not under the app's root URL or the
					// request failed; returning here skips the success toast.
					if (jsaoma == null) {
						Toast.makeText(context, "二维码格式错误", Toast.LENGTH_SHORT)
								.show();
						return;
					}
				} catch (Exception e1) {
				}

				Toast.makeText(context, "签到成功", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				try {
					String stringzhong = "";
					if (users != null) {
						for (Userinfo u : users) {
							// Names are joined with no separator, so ["A","B"] displays as "AB".
							stringzhong += u.getName();
						}
						jianginfo.setText(stringzhong);
					}
				} catch (Exception e) {
				}
				break;
			}
		}
	};

	/**
	 * Fills signer slots in order up to five; a size of 7 shows five, a size of 2 shows qd1 and
	 * qd2 and leaves the rest as the layout sets them, and an exception mid-way keeps the slots
	 * filled so far.
	 */
	private void givedataqd(int size) {// 设置头像数量
		try {
			if (size >= 1) {
				qd1.setVisibility(View.VISIBLE);
				imgload.DisplayImage(jrx.getJSONObject(0).optString("imageUrl"),
						qd1, false);
			}
			if (size >= 2) {
				qd2.setVisibility(View.VISIBLE);
				imgload.DisplayImage(jrx.getJSONObject(1).optString("imageUrl"),
						qd2, false);
			}
			if (size >= 3) {
				qd3.setVisibility(View.VISIBLE);
				imgload.DisplayImage(jrx.getJSONObject(2).optString("imageUrl"),
						qd3, false);
			}
			if (size >= 4) {
				qd4.setVisibility(View.VISIBLE);
				imgload.DisplayImage(jrx.getJSONObject(3).optString("imageUrl"),
						qd4, false);
			}
			if (size >= 5) {
				qd5.setVisibility(View.VISIBLE);
				imgload.DisplayImage(jrx.getJSONObject(4).optString("imageUrl"),
						qd5, false);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Mirrors givedataqd for the winners array jrj and the hj slots, but prints any exception.
	 */
	private void givedatazj(int size) {// 设置头像数量
		try {
			if (size >= 1) {
				hj1.setVisibility(View.VISIBLE);
				imgload.DisplayImage(jrj.getJSONObject(0).optString("imageUrl"),
						hj1, false);
			}
			if (size >= 2) {
				hj2.setVisibility(View.VISIBLE);
				imgload.DisplayImage(jrj.getJSONObject(1).optString("imageUrl"),
						hj2, false);
			}
			if (size >= 3) {
				hj3.setVisibility(View.VISIBLE);
				imgload.DisplayImage(jrj.getJSONObject(2).optString("imageUrl"),
						hj3, false);
			}
			if (size >= 4) {
				hj4.setVisibility(View.VISIBLE);
				imgload.DisplayImage(jrj.getJSONObject(3).optString("imageUrl"),
						hj4, false);
			}
			if (size >= 5) {
				hj5.setVisibility(View.VISIBLE);
				imgload.DisplayImage(jrj.getJSONObject(4).optString("imageUrl"),
						hj5, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Message 0 is posted even when the fetch returns null, so the handler always decides between
	 * the profile screen and the scanner.
	 */
	private void getuser() {
		new Thread() {
			@Override
			public void run() {
				getuser = UserService
						.getuserinfo(user.getId(), user.getHead());
				if (user != null) {
					Message message = new Message();
					message.what = 0;
					message.obj = getuser;
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	/**
	 * "getuser" reloads the user from the application object; "saoma" carries the scanner result
	 * as JSON text in the "data" extra, with the target in its "url" field.
	 */
	private BroadcastReceiver getuserBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String actioName = intent.getAction();
			if (actioName.equals("getuser")) {
				Commdata data = (Commdata) getApplication();
				user = data.getUser_2();
			} else if (actioName.equals("saoma")) {
				try {
					String result = intent.getStringExtra("data");
					// This local jdata shadows the field, so the live-stream data read in onCreate
					// stays untouched.
					JSONObject jdata = new JSONObject(result);
					final String url = jdata.optString("url");
					new Thread() {
						@Override
						public void run() {
							// The passport goes only to the app's own server.
							jsaoma = url.startsWith(httpData.rootUrl) ? HttpUtil.getdatabyheadstr(url,
									user.getHead()) : null;
							Message message = new Message();
							message.what = 1;
							message.obj = jsaoma;
							handler.sendMessage(message);
						}
					}.start();
				} catch (JSONException e) {
					// Scanner text that is not valid JSON ends here, with no request made.
					Toast.makeText(context, "格式错误", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction("getuser");
		filter.addAction("updateuserinfo");
		filter.addAction("saoma");
		if (!receiverRegistered) {
			registerReceiver(getuserBroadcast, filter);
			receiverRegistered = true;
		}
	}

	@Override
	protected void onDestroy() {
		// unregisterReceiver throws if the receiver was never registered, for example if onStart
		// never ran, so the call is wrapped and the exception only printed.
		try {
			super.onDestroy();
			unregisterReceiver(getuserBroadcast);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
