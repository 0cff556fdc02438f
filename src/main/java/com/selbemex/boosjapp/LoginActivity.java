/*
 * Signs a user in by name and password, or through wildLogin for QQ, Sina or WeChat. requestSubmit
 * runs UserService.loin on a new thread, stores the result in user and posts message 0. handler
 * then rejects a missing or nameless user, or it installs the user in Commdata, saves the name,
 * head and uid to the "userinfo" preferences, hides the keyboard, broadcasts "getuser" and closes.
 * onResume closes the screen whenever the application already holds a named user.
 */
package com.selbemex.boosjapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.selbemex.Common.Commdata;
import com.selbemex.Common.Stringcommon;
import com.selbemex.Service.UserService;
import com.selbemex.bean.Userinfo;
import com.selbemex.net.wildLogin;
import com.selbemex.sl.ui.swipebacklayout.BaseSwipebackActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class LoginActivity extends BaseSwipebackActivity {

	private EditText username, pwd;
	private RelativeLayout back;
	private LinearLayout error_plan;
	private LinearLayout forpwd_btn;
	private Userinfo user;

	private Button login_btn, reg_btn;
	private Context context;
	/**
	 * Opened on the "userinfo" preferences and committed by handler after a successful login.
	 */
	private SharedPreferences.Editor editor;
	
	//第三方登录
	private ImageView qqBtn,sinaBtn,weixinBtn;
	/**
	 * Captured when the button is tapped, and stored by handler as "username".
	 */
	private String usernamestr = "";
	private String pwdstr = "";
	private SharedPreferences mySharedPreferences;
	private Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		context = this;

		mySharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		editor = mySharedPreferences.edit();

		// wildLogin gets this activity as its context before any third-party button can be tapped.
		wildLogin.setContext(context);
		init();

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			MobclickAgent.onResume(this);
			Commdata app = (Commdata) getApplication();
			user = app.getUser_2();
			// Returning here while a named user is already set closes the screen; exceptions here
			// are swallowed.
			if (user != null && !Stringcommon.isblank(user.getName())) {
				finish();
			}
		} catch (Exception e) {

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are passed to UMShareAPI, which uses them to complete its third-party login
		// flows.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 按钮监听事件
	 */
	private View.OnClickListener btnlis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.titleBar:
				finish();
				break;
			case R.id.btnreg:
				intent = new Intent();
				intent.setClass(context, registerPhoneActivity.class);
				startActivity(intent);
				// The register and forgot-password buttons both close this screen after opening
				// the next one.
				finish();
				break;
			case R.id.btnlogin:
				usernamestr = username.getText().toString();
				pwdstr = pwd.getText().toString();
				// A blank field shows a toast at the top centre, and no request is sent.
				if (Stringcommon.isblank(usernamestr)) {
					toast = Toast.makeText(context, "用户名不能为空", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER | Gravity.TOP, 0, 0);
					toast.show();
					return;
				}
				if (Stringcommon.isblank(pwdstr)) {
					toast = Toast.makeText(context, "密码不能为空", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER | Gravity.TOP, 0, 0);
					toast.show();
					return;
				}

				requestSubmit(usernamestr, pwdstr);
				break;
			case R.id.forpwd_btn:
				intent = new Intent();
				intent.setClass(context, findPasswordActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.qqBtn:
				wildLogin.loginNoKey(SHARE_MEDIA.QQ);
				break;
			case R.id.sinaBtn:
				wildLogin.loginNoKey(SHARE_MEDIA.SINA);
				break;
			case R.id.weixinBtn:
				wildLogin.loginNoKey(SHARE_MEDIA.WEIXIN);
				break;
			}
		}
	};

	// 线程消息队列
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 0:
				// A null user or a blank name counts as a failed login: the error panel shows and
				// the screen stays open.
				if (user == null || Stringcommon.isblank(user.getName())) {
					error_plan.setVisibility(View.VISIBLE);
					return;
				}
				// clearUser sets the application's user to null, so it must run before setUser; in
				// the other order the new user would be erased.
				clearUser();
				error_plan.setVisibility(View.GONE);
				// 将获取的用户信息保持至整个应用程序的一个变量中
				Commdata app = (Commdata) getApplication();
				app.setUser(user);

				// 将登录信息保存
				editor.putString("username", usernamestr);
				editor.putString("userHead", user.getHead());
				editor.putString("uid", user.getId());
				Log.d("LOGCAT", "uid:"+user.getId());
				editor.commit();

				View view = getWindow().peekDecorView();
				if (view != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				Intent intent = new Intent();
				// "getuser" receivers, such as the list screen, reload with the new user.
				intent.setAction("getuser");
				LoginActivity.this.context.sendBroadcast(intent);
				LoginActivity.this.finish();
			}

		}
	};

	private void init() {
		qqBtn=(ImageView)findViewById(R.id.qqBtn);
		sinaBtn=(ImageView)findViewById(R.id.sinaBtn);
		weixinBtn=(ImageView)findViewById(R.id.weixinBtn);
		username = (EditText) findViewById(R.id.username_login);
		pwd = (EditText) findViewById(R.id.pwd_login);
		back = (RelativeLayout) findViewById(R.id.titleBar);
		error_plan = (LinearLayout) findViewById(R.id.error_plan);
		forpwd_btn = (LinearLayout) findViewById(R.id.forpwd_btn);
		login_btn = (Button) findViewById(R.id.btnlogin);
		reg_btn = (Button) findViewById(R.id.btnreg);
		login_btn.setOnClickListener(btnlis);
		reg_btn.setOnClickListener(btnlis);
		back.setOnClickListener(btnlis);
		qqBtn.setOnClickListener(btnlis);
		sinaBtn.setOnClickListener(btnlis);
		weixinBtn.setOnClickListener(btnlis);
		forpwd_btn.setOnClickListener(btnlis);
		error_plan.setVisibility(View.GONE);
		Log.d("LOGCAT", "open login init");
	}

	/**
	 * Each tap starts its own thread, and every thread posts message 0; user is written on that
	 * thread and read on the main thread.
	 */
	private void requestSubmit(final String userId, final String password) {
		// 网络交互获取数据
		Thread r = new Thread() {
			public void run() {
				user = UserService.loin(userId, password);
				Message message = new Message();
				message.what = 0;
				handler.sendMessage(message);

			}

		};
		r.start();
	}
	
	/**
	 * 清空用户信息
	 */
		private void clearUser(){
			((Commdata) getApplicationContext()).setUser(null);
			// Uses its own editor on the same "userinfo" file and commits before handler's editor
			// writes the new values.
			SharedPreferences mySharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putString("username", "");
			editor.putString("userpwd", "");
			editor.putString("userHead", "");
			editor.putString("uid", "");
			editor.putString("pUInfo","");
			editor.commit();
		}
}
