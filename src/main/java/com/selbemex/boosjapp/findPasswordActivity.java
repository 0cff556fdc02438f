/*
 * Runs a two-step password reset screen: a phone panel and a new-password panel, with only the
 * phone panel visible at start. Each server call runs on a pool thread through ThreadPoolUtils and
 * reports back to the handler with a message code, so all view changes happen in handleMessage.
 * The next button checks the account; a positive answer swaps in the new-password panel. The code
 * button requests an SMS code and, on success, starts a 60-second countdown. The enter button
 * validates input locally, then resets the password and opens the login screen on success.
 */
package com.selbemex.boosjapp;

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
import android.widget.Toast;

import com.selbemex.Common.Stringcommon;
import com.selbemex.net.ThreadPoolUtils;
import com.selbemex.net.httpData;
import com.selbemex.sl.ui.swipebacklayout.BaseSwipebackActivity;
import com.selbemex.values.color;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class findPasswordActivity extends BaseSwipebackActivity {
	private Context context;
	private LinearLayout titleBar;
	
	private LinearLayout phone_plan;
	private LinearLayout newpwd_plan;
	private Button enter_btn;
	private Button next_btn;
	private Button code_btn;
	private EditText phone_t;
	private EditText code_t;
	private EditText pwd_t;
	private EditText checkpwd_t;
	private String _number;
	private String _pwd;
	private String _code;
	
	// 计时器
	private Timer presTimer = new Timer();
	private TimerTask presTask;
	/**
	 * Seconds left in the SMS countdown; 0 means no countdown is running and the code button may
	 * request again.
	 */
	private int timeCount = 0;
	/**
	 * Created lazily by startPresTimer and set to null by stopPresTimer, so its presence marks a
	 * running countdown.
	 */
	private Handler timeHandle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.findpassword_l);
		this.context = this;
		this.init();
	}
	
	private void init() {
		titleBar = (LinearLayout) this.findViewById(R.id.titleBar);
		phone_plan = (LinearLayout) this.findViewById(R.id.phone_plan);
		newpwd_plan = (LinearLayout) this.findViewById(R.id.newpwd_plan);
		enter_btn = (Button) this.findViewById(R.id.enter_btn);
		next_btn = (Button) this.findViewById(R.id.next_btn);
		code_btn = (Button) this.findViewById(R.id.code_btn);
		phone_t = (EditText) this.findViewById(R.id.phone_t);
		code_t = (EditText) this.findViewById(R.id.code_t);
		pwd_t = (EditText) this.findViewById(R.id.pwd_t);
		checkpwd_t = (EditText) this.findViewById(R.id.checkpwd_t);
		
		// Hiding this panel first also sets up the title bar's back logic, which checks its
		// visibility.
		newpwd_plan.setVisibility(View.GONE);
		
		next_btn.setOnClickListener(btnlis);
		enter_btn.setOnClickListener(btnlis);
		code_btn.setOnClickListener(btnlis);
		titleBar.setOnClickListener(btnlis);
	}
	
	private View.OnClickListener btnlis = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.next_btn:
				_number = phone_t.getText().toString().trim();
				checkAcount(_number);
				
				break;
			case R.id.enter_btn:
				_number = phone_t.getText().toString().trim();
				_pwd = pwd_t.getText().toString().trim();
				String _repwd = checkpwd_t.getText().toString().trim();
				_code = code_t.getText().toString().trim();
				
				// Checks run in order and only the first failure is shown, e.g. "12345" typed in
				// both password fields passes the match check and stops at the six-character
				// check.
				if(Stringcommon.isblank(_number)) {
					Toast.makeText(getApplicationContext(), "账号不能为空", Toast.LENGTH_SHORT).show();
				} else if(Stringcommon.isblank(_code)) {
					Toast.makeText(getApplicationContext(), "验证码不能为空", Toast.LENGTH_SHORT).show();
				} else if(Stringcommon.isblank(_pwd)) {
					Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
				} else if(!_pwd.equals(_repwd)) {
					Toast.makeText(getApplicationContext(), "两次密码输入不相同", Toast.LENGTH_SHORT).show();
				} else if(_pwd.length() < 6) {
					Toast.makeText(getApplicationContext(), "密码至少输入六位", Toast.LENGTH_SHORT).show();
				} else {
					resetPassword(_number, _pwd, _code);
				}
				
				break;
			case R.id.code_btn:
				// While a countdown runs (timeCount 60 down to 1) taps are ignored, so only one
				// SMS request goes out per minute.
				if(timeCount == 0) {
					_number = phone_t.getText().toString().trim();
					getCode(_number);
				}
				break;
			case R.id.titleBar:
				Log.d("LOGCAT", newpwd_plan.getVisibility()+":"+View.VISIBLE);
				// The title bar acts as back: from the new-password panel it returns to the phone
				// panel instead of closing the screen.
				if(newpwd_plan.getVisibility() == View.VISIBLE) {
					phone_plan.setVisibility(View.VISIBLE);
					newpwd_plan.setVisibility(View.GONE);
				} else {
					finish();
				}
				
				break;

			default:
				break;
			}
		}
	};
	
	private void getCode(final String _phoneNumber) {
		Runnable relatedRun = new Runnable(){
			
			@Override
			public void run() {
				JSONObject _JS = httpData.getSms(_phoneNumber);
				// A null response gives no message, so the user sees no feedback and no countdown
				// starts.
				if(_JS == null || handler == null) return;
				
				try {
					
					// Only code 1000 counts as sent; any other code or a missing "code" field is
					// dropped silently.
					if(_JS.getInt("code") == 1000) {
						Message msg = new Message();
						msg.what = 21;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					return;
				}
			}
		};
		ThreadPoolUtils.execute(relatedRun);
	}
	
	private void checkAcount(final String _num) {
		Runnable relatedRun = new Runnable(){
			
			@Override
			public void run() {
				JSONObject _JS = httpData.getAcountCheck(_num);
				if(_JS == null || handler == null) return;
				
				try {
					
					// Only this response code opens the new-password panel; every other code is
					// reported as a missing account.
					if(_JS.getInt("code") == 929793) {
						Message msg = new Message();
						msg.what = 23;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.what = 25;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					return;
				}
			}
		};
		ThreadPoolUtils.execute(relatedRun);
	}
	
	/**
	 * 重置密码
	 * @param _num
	 * @param _pd
	 * @param _c
	 */
	private void resetPassword(final String _num, final String _pd, final String _c) {
		Runnable relatedRun = new Runnable(){
			
			@Override
			public void run() {
				// The verification code is passed before the new password here, the reverse of
				// this method's parameter order.
				JSONObject _JS = httpData.getResetPasswod(_num, _c, _pd);
				if(_JS == null || handler == null) return;
				
				try {
					
					if(_JS.getInt("code") == 1000) {
						Message msg = new Message();
						msg.what = 24;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					return;
				}
			}
		};
		ThreadPoolUtils.execute(relatedRun);
	}
	
	/**
	 * Created with the activity, so messages from the pool threads are handled on the main thread,
	 * where views may be touched: 21 code sent, 23 account found, 24 reset done, 25 account
	 * missing.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 21:
				startPresTimer();
				Toast.makeText(getApplicationContext(), "验证码已发送，请注意查收短信", Toast.LENGTH_SHORT).show();
				break;
			case 23:
				phone_plan.setVisibility(View.GONE);
				newpwd_plan.setVisibility(View.VISIBLE);
				break;
			case 24:
				Toast.makeText(getApplicationContext(), "密码已重置，请登录", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				intent.setClass(context, LoginActivity.class);
				startActivity(intent);
				finish();
				
				break;
			case 25:
				Toast.makeText(getApplicationContext(), "账号不存在", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		};
	};
	
	private void startPresTimer() {
		Log.d("LOGCAT", "startTimer");
		// The task first fires after 1000 ms, then every 1000 ms; each tick takes one off, so the
		// label reads 59 after the first second and the timer stops when the count reaches 0 after
		// 60 ticks.
		this.timeCount = 60;
		code_btn.setBackgroundColor(color.color_darkgraybg);
		// stopPresTimer cancels and clears the timer, and a cancelled Timer cannot schedule again,
		// so a new one is made for each countdown.
		if (presTimer == null)
			presTimer = new Timer();
		if (timeHandle == null)
			timeHandle = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						timeCount = timeCount - 1;
						code_btn.setText("再次获取(" + timeCount + "秒)");
						if (timeCount == 0) {
							stopPresTimer();
						}
						break;
					default:
						break;
					}
					super.handleMessage(msg);
				}
			};
		// Scheduling only when no task exists keeps a second tick stream from running alongside
		// the first.
		if (presTask == null) {
			presTask = new TimerTask() {
				@Override
				public void run() {
					// 需要做的事:发送消息
					Message message = new Message();
					message.what = 1;
					// Reading the field once into a local means the null check and the send use
					// the same handler even if stopPresTimer clears the field between them.
					Handler h = timeHandle;
					if (h != null)
						h.sendMessage(message);
				}
			};
			presTimer.schedule(presTask, 1000, 1000); // 每秒        
		}
	}

	private void stopPresTimer() {
		code_btn.setText("获取验证码");
		code_btn.setBackgroundColor(color.color_green);
		if (timeHandle != null) {
			// Removing queued ticks keeps a tick already in the queue from changing the count
			// after the countdown has stopped.
			timeHandle.removeMessages(1);
			timeHandle = null;
		}

		if (presTask != null) {
			// Cancelling the task and then the timer ends the timer's background thread; clearing
			// both lets the next startPresTimer build fresh ones.
			presTask.cancel();
			presTask = null;
		}

		if (presTimer != null) {
			presTimer.cancel();
			presTimer = null;
		}
	}
}
