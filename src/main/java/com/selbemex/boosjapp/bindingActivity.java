/*
 * Lets a user bind a phone number by entering it and an SMS code. The code button asks the server
 * for an SMS on a pool thread. When the reply's code is 1000, that thread sends message 21 to
 * `handler`, which starts a 60-second countdown on the button. The confirm button checks that both
 * fields are non-blank, then `bindingPhone` sets the passport and submits the number and code off
 * the UI thread. On success the activity opens `LoginActivity` and finishes. `onDestroy` stops the
 * countdown timer.
 */
package com.selbemex.boosjapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.Common.Commdata;
import com.selbemex.Common.Stringcommon;
import com.selbemex.bean.Userinfo;
import com.selbemex.net.ThreadPoolUtils;
import com.selbemex.net.httpData;
import com.selbemex.values.color;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class bindingActivity extends Activity {
	private Context context;
	private EditText code_t,phone_t;
	private Button code_btn,enter_btn;
	private LinearLayout titleBar;
	private TextView cancelBtn;
	private Handler handler;
	private String _number;
	private String _code;
	/**
	 * Seconds left before a new code may be requested. Code-button clicks are ignored while it is
	 * non-zero, and each timer tick lowers it by one.
	 */
	private int timeCount = 0;
	/**
	 * `stopPresTimer` cancels this timer and sets it to null, and `startPresTimer` creates a new
	 * one, because a cancelled `Timer` cannot schedule again.
	 */
	private Timer presTimer = new Timer();
	private TimerTask presTask;
	private Handler timeHandle;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.binding_l);
		context = this;
		init();
	}

	@Override
	protected void onDestroy() {
		stopPresTimer();
		super.onDestroy();
	}

	private View.OnClickListener btnlis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.titleBar:
				finish();
				break;
			case R.id.code_btn:
				if(timeCount == 0){
					_number=phone_t.getText().toString().trim();
					getCode(_number);
				}
				break;
			case R.id.enter_btn:
				_number=phone_t.getText().toString().trim();
				_code=code_t.getText().toString().trim();
				
				if(Stringcommon.isblank(_number)){
					Toast.makeText(getApplicationContext(), "账号不能为空", Toast.LENGTH_SHORT).show();
				}else if(Stringcommon.isblank(_code)){
					Toast.makeText(getApplicationContext(), "验证码不能为空", Toast.LENGTH_SHORT).show();
				}else{
					bindingPhone(_number,_code);
				}
				break;
			case R.id.cancelBtn:
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	private void init(){
		titleBar = (LinearLayout)findViewById(R.id.titleBar);
		enter_btn = (Button)findViewById(R.id.enter_btn);
		code_btn = (Button)findViewById(R.id.code_btn);
		phone_t = (EditText)findViewById(R.id.phone_t);
		code_t = (EditText)findViewById(R.id.code_t);
		cancelBtn = (TextView)findViewById(R.id.cancelBtn);
		enter_btn.setOnClickListener(btnlis);
		code_btn.setOnClickListener(btnlis);
		titleBar.setOnClickListener(btnlis);
		cancelBtn.setOnClickListener(btnlis);
		
		
		// `init` runs from `onCreate`, so this handler belongs to the main thread. Toasts,
		// starting the countdown and starting `LoginActivity` triggered from the worker runnables
		// are therefore done on the UI thread.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 21:
					startPresTimer();
					Toast.makeText(getApplicationContext(), "验证码已发送，请注意查收短信", Toast.LENGTH_SHORT).show();
					break;
				case 24:
					Toast.makeText(getApplicationContext(), "已绑定手机", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.setClass(context, LoginActivity.class);
					startActivity(intent);
					finish();
					break;
				case 25:
					Toast.makeText(getApplicationContext(), "账号不存在", Toast.LENGTH_SHORT).show();
					break;
				}
				
			}
		};
	}
	
	private void getCode(final String _phoneNumber){
		Runnable relatedRun = new Runnable() {

			public void run() {
				JSONObject _JS = httpData.getSms(_phoneNumber);
				if(_JS == null || handler ==null)
					return;			
				try {
					// `getInt` throws if "code" is missing. The catch below swallows that, so no
					// toast appears and no countdown starts.
					if (_JS.getInt("code") == 1000) {
						Message msg = new Message();
						msg.what = 21;
						handler.sendMessage(msg);
					}
				} catch (Exception e){
					
				}
			}
		};
		ThreadPoolUtils.execute(relatedRun);
	}
	
	/**
	 * 身份验证
	 */
	private void checkAcount(final String _num){
		Runnable relatedRun = new Runnable() {

			public void run() {
				JSONObject _JS = httpData.getAcountCheck(_num);
				if(_JS == null || handler ==null)
					return;			
				try {
					// Any code other than 929793 sends message 25, which shows the "account does
					// not exist" toast.
					if (_JS.getInt("code") == 929793) {
						Message msg = new Message();
						msg.what = 23;
						handler.sendMessage(msg);
					}else{
						Message msg = new Message();
						msg.what = 25;
						handler.sendMessage(msg);
					}
				} catch (Exception e){
					
				}
				
			}
		};
		ThreadPoolUtils.execute(relatedRun);
	}
	
	/**
	 * passport/register with the signed-in user's passport and no password binds the number to
	 * that user; any other answer shows the server's message.
	 */
	private void bindingPhone(final String _num,final String _c){
		Userinfo user = ((Commdata) getApplication()).getUser_2();
		// The passport is set before the worker starts. It is an empty string when the application
		// has no user.
		httpData.setPassport(user == null ? "" : user.getHead());
		Runnable relatedRun = new Runnable() {

			public void run() {
				final JSONObject _JS = httpData.getSmsLogin(_num, _c, "");
				if(_JS == null || handler ==null)
					return;
				// `optInt` returns 0 when "code" is missing, so such a reply takes the failure
				// branch.
				if (_JS.optInt("code") == 1000) {
					Message msg = new Message();
					msg.what = 24;
					handler.sendMessage(msg);
				} else {
					// A toast must be shown on the UI thread, so it is posted to `handler`. It
					// shows the server's "msg" or, when that is absent, a default failure text.
					handler.post(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), _JS.optString("msg", "绑定失败"), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		};
		ThreadPoolUtils.execute(relatedRun);
	}
	
	private void startPresTimer(){
		Log.d("LOGCAT", "startTimer");
		// Each start resets to 60. After the first tick the label reads "再次获取(59秒)", and the 60th
		// tick brings the count to 0 and calls `stopPresTimer`.
		timeCount = 60;
		code_btn.setBackgroundColor(color.color_darkgraybg);
		if(presTimer == null){
			presTimer = new Timer();
		}
		if(timeHandle == null){
			timeHandle = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						timeCount--;
						code_btn.setText("再次获取(" + timeCount + "秒)");
						if(timeCount==0){
							stopPresTimer();
						}
						break;
					default:
						break;
					}
					super.handleMessage(msg);
				}
		};
		}
		// The null check keeps a second start from scheduling another task while one is already
		// ticking.
		if(presTask == null){
			presTask = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 1;
					// Copying the handler to a local first means that if `stopPresTimer` sets
					// `timeHandle` to null on the UI thread, this timer thread skips sending
					// instead of calling a null handler.
					Handler h = timeHandle;
					if (h != null)
						h.sendMessage(message);
				}
			};
			// The first tick arrives after 1 s, then one tick every 1 s.
			presTimer.schedule(presTask, 1000, 1000);
		}
	}
	
	/**
	 * Called when the countdown reaches 0 and from `onDestroy`. It restores the button's label and
	 * colour, then drops the handler, task and timer so the next start builds fresh ones.
	 */
	private void stopPresTimer(){
		code_btn.setText("获取验证码");
		code_btn.setBackgroundColor(color.color_green);
		if(timeHandle != null){
			// Removing queued tick messages stops any pending decrement from running after the
			// stop.
			timeHandle.removeMessages(1);
			timeHandle = null;
		}
		if(presTask!=null){
			presTask.cancel();;
			presTask = null;
		}
		if(presTimer!=null){
			presTimer.cancel();
			presTimer = null;
		}
	}
}
