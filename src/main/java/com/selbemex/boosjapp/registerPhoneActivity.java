/*
 * Runs the phone-number sign-up screen: it checks the number with the server, requests an SMS code
 * with a 60-second resend countdown, and submits number, code and password. Server calls run on
 * ThreadPoolUtils threads and report back by sending numbered messages to handler, which updates
 * the UI on the main thread. Asking for a code is a chain: checkAcount replies 25 with goCode
 * true, handler then calls getCode, and its 21 reply starts the countdown. The timer state
 * (timeCount, presTimer, presTask, timeHandle) is shared by startPresTimer, stopPresTimer and the
 * click guard on code_btn.
 */
package com.selbemex.boosjapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbemex.Common.Commdata;
import com.selbemex.Common.Stringcommon;
import com.selbemex.bean.Userinfo;
import com.selbemex.net.ThreadPoolUtils;
import com.selbemex.net.httpData;
import com.selbemex.net.wildLogin;
import com.selbemex.sl.ui.swipebacklayout.BaseSwipebackActivity;
import com.selbemex.values.color;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/*
 * 手机注册
 */
public class registerPhoneActivity extends BaseSwipebackActivity {
	private Intent intent;
	private RelativeLayout re_reg;
	private EditText username_reg,pwd_reg,code_reg;
	private Button reg_btn,btnLogin,code_btn;
	private TextView error_t,sercon;
	private ImageView qqBtn,sinaBtn,weixinBtn;
	private LinearLayout error_plan;
	private CheckBox cservice;
	private Context context;
	private Userinfo user;
	/**
	 * username is read again by handler case 25 when it requests the code, so it must hold the
	 * number that was just checked.
	 */
	private String username,phoneCode,pwd;
	
	//验证码倒计时
	private int timeCount=0;
	/**
	 * stopPresTimer cancels this Timer and sets it to null. A cancelled java.util.Timer cannot
	 * schedule again, so startPresTimer builds a new one.
	 */
	private Timer presTimer=new Timer();   
	private TimerTask presTask; 
	/**
	 * Created on the main thread, so ticks posted from the Timer's background thread are handled
	 * where code_btn may be touched.
	 */
	private Handler timeHandle; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_phone);
		context=this;
		wildLogin.setContext(context);//注册本activity到第三方登陆API
		init();
	}
	//停止定时器
	@Override
	public void onStop(){
		super.onStop();
		stopPresTimer();
	}	
	
	/**
	 * If the application already holds a user with a non-blank name, this screen closes on return.
	 * Any exception here is swallowed and the screen stays open.
	 */
	@Override  
	protected void onResume() {  
		super.onResume();  
		try {
			MobclickAgent.onResume(this);
			Commdata app=(Commdata)getApplication();
			user=app.getUser_2();
			if(user!=null&&!Stringcommon.isblank(user.getName())){
				finish();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Forwards results to UMShareAPI so the QQ, Sina and WeChat logins started through wildLogin
	 * can complete.
	 */
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		super.onActivityResult(requestCode, resultCode, data);  
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);  
	} 

	//初始化
	private void init(){
		re_reg=(RelativeLayout) findViewById(R.id.re_reg);
		error_plan=(LinearLayout) findViewById(R.id.error_plan);
		cservice=(CheckBox) findViewById(R.id.cservice);
		sercon=(TextView) findViewById(R.id.sercon);
		
		error_t=(TextView) findViewById(R.id.error_t);
		btnLogin=(Button) findViewById(R.id.btnLogin);
		reg_btn=(Button) findViewById(R.id.reg_btn);
		code_btn=(Button) findViewById(R.id.code_btn);
		//第三方登陆图标
		qqBtn=(ImageView) findViewById(R.id.qqBtn);
		sinaBtn=(ImageView) findViewById(R.id.sinaBtn);
		weixinBtn=(ImageView) findViewById(R.id.weixinBtn);
		
		
		code_reg=(EditText) findViewById(R.id.code_reg);
		pwd_reg=(EditText) findViewById(R.id.pwd_reg);
		username_reg=(EditText) findViewById(R.id.username_reg);
		
		error_plan.setVisibility(View.INVISIBLE);
		
		// Fires on both gaining and losing focus. With goCode false, a successful check only
		// clears the error panel and sends no SMS.
		username_reg.setOnFocusChangeListener(
				new View.OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						if(!username_reg.getText().toString().equals("")){
							//检查获取验证码条件和此账号是否已经被注册
							checkAcount(username_reg.getText().toString(),false);
						}
					}
				});

		//注册点击事件
		sercon.setOnClickListener(btnlis);
		re_reg.setOnClickListener(btnlis);
		qqBtn.setOnClickListener(btnlis);
		sinaBtn.setOnClickListener(btnlis);
		weixinBtn.setOnClickListener(btnlis);
		code_btn.setOnClickListener(btnlis);
		reg_btn.setOnClickListener(btnlis);
		btnLogin.setOnClickListener(btnlis);
	}
	//点击事件
	private View.OnClickListener btnlis=new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.re_reg:
				finish();
				stopPresTimer();
				break;
			case R.id.qqBtn://第三方登陆
				wildLogin.loginNoKey(SHARE_MEDIA.QQ);
				break;
			case R.id.sinaBtn:
				wildLogin.loginNoKey(SHARE_MEDIA.SINA);
				break;
			case R.id.weixinBtn:
				wildLogin.loginNoKey(SHARE_MEDIA.WEIXIN);
				break;
			case R.id.btnLogin://返回登录
				intent=new Intent();
				intent.setClass(context,LoginActivity.class);
				startActivity(intent);
				break;
			case R.id.code_btn://获取验证码
				// timeCount above zero means a countdown is running, so taps are ignored until
				// stopPresTimer resets it to 0.
				if(timeCount==0){
					username=username_reg.getText().toString().trim();
					checkAcount(username,true);
				}
				break;
			case R.id.reg_btn:						
				error_plan.setVisibility(View.INVISIBLE);
				username=username_reg.getText().toString().trim();
				pwd=pwd_reg.getText().toString().trim();
				phoneCode=code_reg.getText().toString().trim();

				// Checks run in order and the first failure shows a toast and sends nothing.
				// Values are trimmed first, so a password typed as " 12345 " counts as 5
				// characters and is rejected.
				if(Stringcommon.isblank(username)){
					Toast.makeText(getApplicationContext(), "账号不能为空", Toast.LENGTH_SHORT).show();
					break;
				}else if(Stringcommon.isblank(phoneCode)){//验证码非空
	    			Toast.makeText(getApplicationContext(), "验证码不能为空", Toast.LENGTH_SHORT).show();
					break;
				}else if(Stringcommon.isblank(pwd)){//密码非空
	    			Toast.makeText(getApplicationContext(), "密码不能为空", Toast.LENGTH_SHORT).show();
					break;
				}else if(pwd.length()<6){
	    			Toast.makeText(getApplicationContext(), "密码至少输入六位", Toast.LENGTH_SHORT).show();
					break;
				}else if(!cservice.isChecked()){
	    			Toast.makeText(getApplicationContext(), "您必须同意服务协议方可注册", Toast.LENGTH_SHORT).show();
					break;
				}else{
					requestSubmit(username,pwd,phoneCode);//提交
					break;
				}
			case R.id.sercon://服务协议
				intent=new Intent();
				intent.setClass(context,ServicexuzhiActivity.class);
				startActivity(intent);
				break;
			}
		}
	};
	
	//handler
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		// Message codes: 21 SMS sent, 22 registered, 23 number rejected, 25 number accepted, 27
		// registration refused. The Handler is built during construction on the main thread, so
		// this runs on the UI thread.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 21://短信发送
				startPresTimer();
	        	Toast.makeText(getApplicationContext(), "验证码已发送，请注意查收短信", Toast.LENGTH_SHORT).show();
				break;
			case 22://完成注册
	        	Toast.makeText(getApplicationContext(), "注册完成，请登录", Toast.LENGTH_SHORT).show();

				//返回登录页面
				Intent intent=new Intent();
				intent.setClass(context, LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case 23://号码校验未通过
        		error_plan.setVisibility(View.VISIBLE);
    			// msg.obj carries the server reply of the background check that sent this message,
    			// so it holds the server reply that led here.
    			error_t.setText(((JSONObject)msg.obj).optString("msg", "号码错误"));
				
				break;
			// The panel ends up GONE, which takes no layout space, unlike the INVISIBLE used when
			// a submit starts.
			case 25://账号可以注册
				error_plan.setVisibility(View.VISIBLE);
    			error_t.setText(((JSONObject)msg.obj).optString("msg", "号码错误"));   
				error_plan.setVisibility(View.GONE);//隐藏提示
				
				// goCode is true only when the check came from code_btn, so only that path goes on
				// to send an SMS.
				Bundle bundle = msg.getData();
				if(bundle.getBoolean("goCode")){
					getCode(username);//获取验证码
				}
				
				break;
			// Shows the server's msg, or 注册失败 if the reply has none, as filled in by
			// requestSubmit.
			case 27:
				error_plan.setVisibility(View.VISIBLE);
				error_t.setText(msg.getData().getString("actMsg"));				
				break;
		
			default:
				break;
			}
		};
	};

	//获取短信验证码
	private void getCode(final String _phoneNumber){
	    Runnable relatedRun=new Runnable() {
			@Override
			public void run() {
		    	// If the reply is null, has no "code", or has any code other than 1000, no message
		    	// is sent: the countdown never starts and no toast appears.
		    	JSONObject _JS=httpData.getSms(_phoneNumber);
				if(_JS!=null&&handler!=null){
					try {
						if(_JS.getInt("code")==1000){
							Message msg=new Message();
							msg.what=21;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
					} 
				}
			}
    	};
		ThreadPoolUtils.execute(relatedRun);
	}
	
	//提交注册信息
	private void requestSubmit(final String _number,final String _pwd,final String _code){
	    Runnable relatedRun=new Runnable() {
			@Override
			public void run() {
		    	// Success (code 1000) sends 22, which opens LoginActivity and closes this screen.
		    	// Any other code sends 27 with the reply text. A missing "code" throws inside the
		    	// try, so nothing is shown.
		    	JSONObject _JS=httpData.getSmsLogin(_number,_code,_pwd);
				if(_JS!=null&&handler!=null){
					try {
						if(_JS.getInt("code")==1000){
							Message msg=new Message();
							msg.what=22;
							handler.sendMessage(msg);
						}else{
							Message msg=new Message();
							msg.what=27;
							Bundle bundle = new Bundle();
							bundle.putString("actMsg", _JS.optString("msg", "注册失败"));
							msg.setData(bundle);
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
					} 
				}
			}
    	};
		ThreadPoolUtils.execute(relatedRun);
	}
	//验证码定时器
	private void startPresTimer(){
		Log.d("LOGCAT","startTimer");
		// Setting 60 first means that, if a countdown is already running, the early return below
		// just restarts it at 60 without scheduling a second task.
		timeCount=60;
		code_btn.setBackgroundColor(color.color_darkgraybg);
		if(presTask!=null){
			return;
		}
		//设置定时器
		if(presTimer==null){
			// A cancelled TimerTask cannot be scheduled again either, which is why stopPresTimer
			// also sets presTask to null.
			presTimer=new Timer();   
		}
		if(timeHandle==null){
			timeHandle = new Handler() {  
				@SuppressLint("HandlerLeak")
				public void handleMessage(Message msg) {   
					switch (msg.what) {   
					case 1:  
						// First tick after one second turns 60 into 59 and shows 再次获取(59秒). The
						// 60th tick reaches 0 and stopPresTimer restores the button.
						timeCount--;
						code_btn.setText("再次获取("+timeCount+"秒)");	 
						if(timeCount==0){
							stopPresTimer();
						}
						break;  						
					}
					super.handleMessage(msg);  
				}  	
			};  	
		}	
		//倒计时任务
		if(presTask==null){
			presTask=new TimerTask() {   
				@Override  
				public void run() {     
					Message message = new Message();      
					message.what = 1;      
					// Copies the field once because stopPresTimer may set it to null on the main
					// thread between the check and the send.
					Handler h = timeHandle;
					if (h != null)
						h.sendMessage(message);
				}   
			};   
		}

		// First run after 1000 ms, then every 1000 ms until cancelled.
		presTimer.schedule(presTask, 1000, 1000);   // 每一秒循环  
	}
	
	//检查获取验证码条件和此账号是否已经被注册
	private void checkAcount(final String _num,final boolean goCode){
	    Runnable relatedRun=new Runnable() {
			@Override
			public void run() {
		    	JSONObject _info=httpData.getAcountCheck(_num);
		    	
				if(_info!=null&&handler!=null){
					try {
						Message msg=new Message();
						msg.obj=_info;
						// Both of these codes send 23 with the reply in msg.obj. A code of 1000
						// sends 25. Any other code, or a reply with no "code", sends nothing.
						if(_info.getInt("code")==929793){
		        			msg.what=23;
		                    handler.sendMessage(msg);	

						}else if(_info.getInt("code")==917504){
		        			msg.what=23;
		                    handler.sendMessage(msg);	
						}else if(_info.getInt("code")==1000){
		        			msg.what=25;
							Bundle bundle = new Bundle();
		                    bundle.putBoolean("goCode", goCode);
		                    msg.setData(bundle);
		                    handler.sendMessage(msg);	
						}
					} catch (Exception e) {
					} 
				}
			}
    	};
		ThreadPoolUtils.execute(relatedRun);
	}
	
	//停止定时器
	private void stopPresTimer(){
		// Zeroing timeCount re-enables code_btn clicks. This runs from onStop and the back control
		// as well as at the end of the countdown.
		timeCount=0;
		code_btn.setText("获取验证码");
		code_btn.setBackgroundColor(color.color_green);
		if(timeHandle!=null){
			// Drops ticks already queued, so none can decrement timeCount after this reset.
			timeHandle.removeMessages(1);	
			timeHandle=null;
		}
		if(presTask!=null){
			presTask.cancel();
			presTask=null;
		}
		if(presTimer!=null){
			presTimer.cancel();
			presTimer=null;
		}
	}
}
