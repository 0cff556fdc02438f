/*
 * Drives the app through its account flows as a user would, with one AppDriver per test that
 * starts a fresh server from its seed and follows each activity the app opens. Most tests enter
 * through the launcher and the guide, tap and type into views by their id names, then wait for an
 * activity, a toast or a shown text. SMS codes are read back from the server's log with smsCode,
 * so each code step follows a code_btn tap that made the server send one. Some tests change the
 * server directly with get, or preset shared preferences before a launch, to stand for another
 * phone or an earlier run.
 */
package com.selbemex.boosjapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Account and session: registering, signing in, the kept session, password reset, third-party sign-in, daily sign-in, binding a phone. */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountTest {
	/**
	 * JUnit makes a new instance for each test, so each test gets a new driver, and its
	 * constructor stops the previous test's server before starting a seeded one.
	 */
	private final AppDriver d = new AppDriver();

	@Test
	public void registerWithAnSmsCodeThenSignIn() throws Exception {
		openRegister();
		d.tap("sercon");
		d.waitForActivity(ServicexuzhiActivity.class);
		d.back();
		d.waitForActivity(registerPhoneActivity.class);
		d.type("username_reg", "13900000009");
		d.tap("code_btn");
		d.waitForToast("验证码已发送，请注意查收短信");
		d.type("code_reg", d.smsCode("13900000009"));
		// Five characters must be refused before the agreement is checked, so this toast comes
		// first.
		d.type("pwd_reg", "abc12");
		d.tap("reg_btn");
		d.waitForToast("密码至少输入六位");
		d.type("pwd_reg", "abc123");
		// The first cservice tap unchecks the agreement, so reg_btn shows the agreement toast; the
		// tap before the last reg_btn checks it again.
		d.tap("cservice");
		d.tap("reg_btn");
		d.waitForToast("您必须同意服务协议方可注册");
		d.tap("cservice");
		d.tap("reg_btn");
		d.waitForActivity(LoginActivity.class);
		assertTrue(ShadowToast.showedToast("注册完成，请登录"));
		d.signIn("13900000009", "abc123");
		d.waitForActivity(MainActivity.class);
		// The expected name ends in the last four digits of the registered number.
		d.waitForText("舞友0009");
	}

	@Test
	public void registerRefusesARegisteredNumber() {
		openRegister();
		d.type("username_reg", "13800000001");
		d.tap("code_btn");
		d.waitForText("该手机号已注册");
		// The refusal shows as text on screen, and no SMS is sent, so the code-sent toast must
		// never appear.
		assertFalse(ShadowToast.showedToast("验证码已发送，请注意查收短信"));
	}

	@Test
	public void registerRefusesAWrongCode() throws Exception {
		openRegister();
		d.type("username_reg", "13900000008");
		d.tap("code_btn");
		d.waitForToast("验证码已发送，请注意查收短信");
		// Picks a code sure to differ from the real one: if the server sent 111111, 222222 is
		// typed, otherwise 111111.
		d.type("code_reg", d.smsCode("13900000008").equals("111111") ? "222222" : "111111");
		d.type("pwd_reg", "abc123");
		d.tap("reg_btn");
		d.waitForText("验证码错误");
		assertTrue(d.current() instanceof registerPhoneActivity);
	}

	@Test
	public void aDoubleTapOnTheCodeButtonRunsOneCountdownThatEndsWhenTheUserLeaves() {
		openRegister();
		d.type("username_reg", "13900000007");
		// Counted before the taps, so each of the two replies adds exactly one toast whatever
		// earlier steps showed.
		int toasts = ShadowToast.shownToastCount();
		// Two quick taps, both before the first SMS reply comes back.
		View code = d.need("code_btn");
		code.performClick();
		code.performClick();
		d.waitFor("both SMS replies", () -> ShadowToast.shownToastCount() == toasts + 2);
		// A single countdown still shows 59 seconds once both replies are in.
		d.waitForText("再次获取(59秒)");
		// She reads the service agreement and comes back: the button asks for a new code again.
		d.tap("sercon");
		d.waitForActivity(ServicexuzhiActivity.class);
		d.back();
		d.waitForActivity(registerPhoneActivity.class);
		d.tap("code_btn");
		// The third toast proves the button took a tap again after the user came back.
		d.waitFor("a new SMS", () -> ShadowToast.shownToastCount() == toasts + 3);
		assertEquals("验证码已发送，请注意查收短信", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signInShowsTheUserOnMe() {
		d.enter();
		d.signInFromMe("13800000001", "舞友小美");
		d.waitFor("the avatar", () -> ((ImageView) d.view("userImg")).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void aWrongPasswordShowsTheErrorPanel() {
		d.enter();
		d.openSignInFromMe();
		d.signIn("13800000001", "654321");
		d.waitFor("the error panel", () -> d.view("error_plan") != null);
		assertTrue(d.texts().contains("用户名或密码错误"));
		assertTrue(d.current() instanceof LoginActivity);
	}

	@Test
	public void aLaterLaunchRestoresTheStoredSession() throws Exception {
		// What an earlier run stored after signing in as 阿强.
		RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", 0).edit()
				.putString("username", "13800000002").putString("userHead", d.passport("13800000002")).putString("uid", "2").commit();
		// Without this the launch would open the guide instead of MainActivity.
		d.cameBefore();
		d.launch();
		d.waitForActivity(MainActivity.class);
		d.tap("userBtn");
		d.waitForText("阿强");
	}

	@Test
	public void aSessionEndedOnTheServerSendsTheUserToSignInAgain() throws Exception {
		d.enter();
		d.signInFromMe("13800000004", "小李");
		d.waitForToast("签到成功，连续签到1天");
		// Her password is reset on another phone, which ends this session; she comes back the next day.
		d.get("passport/sendsms?mobile=13800000004", null);
		d.get("passport/reset?mobile=13800000004&pwd=654321&code=" + d.smsCode("13800000004"), null);
		// Clears the stored day so the daily sign-in runs again on return and reaches the server
		// with the ended session.
		RuntimeEnvironment.getApplication().getSharedPreferences("SelbemexPlayerSetting", 0).edit().putInt("lastDay", 0).commit();
		d.leaveAndComeBack();
		d.waitForActivity(LoginActivity.class);
		d.back();
		d.waitForActivity(MainActivity.class);
		// The sign-in link on Me shows that the session was dropped.
		d.need("username_user");
	}

	@Test
	public void resetThePasswordBySms() throws Exception {
		d.enter();
		d.openSignInFromMe();
		d.tap("forpwd_btn");
		d.waitForActivity(findPasswordActivity.class);
		d.type("phone_t", "13800000002");
		d.tap("code_btn");
		d.waitForToast("验证码已发送，请注意查收短信");
		d.type("code_t", d.smsCode("13800000002"));
		d.tap("next_btn");
		d.type("pwd_t", "654321");
		d.type("checkpwd_t", "654321");
		d.tap("enter_btn");
		d.waitForActivity(LoginActivity.class);
		assertTrue(ShadowToast.showedToast("密码已重置，请登录"));
		// The old password 123456 must now fail; the same screen is then reused with the new one.
		d.signIn("13800000002", "123456");
		d.waitFor("the error panel", () -> d.view("error_plan") != null);
		d.type("pwd_login", "654321");
		d.tap("btnlogin");
		d.waitForActivity(MainActivity.class);
		d.waitForText("阿强");
	}

	@Test
	public void thirdPartySignInReportsItsFailure() {
		d.enter();
		d.openSignInFromMe();
		d.tap("qqBtn");
		d.waitForToast("授权失败");
		assertTrue(d.current() instanceof LoginActivity);
		assertFalse(d.texts().contains("舞友"));
	}

	@Test
	public void dailySignInRunsOnceADay() {
		d.enter();
		d.signInFromMe("13800000004", "小李");
		d.waitForToast("签到成功，连续签到1天");
		d.leaveAndComeBack();
		// Settles for 1.5 seconds so any second daily sign-in on return has time to show its
		// toast.
		d.pause(1500);
		assertFalse(ShadowToast.showedToast("今天已经签到过了"));
	}

	@Test
	public void bindAPhoneToTheSignedInUser() throws Exception {
		d.enter();
		d.signInFromMe("13800000004", "小李");
		d.start(new Intent(d.current(), bindingActivity.class));
		d.type("phone_t", "13900000044");
		d.tap("code_btn");
		d.waitForToast("验证码已发送，请注意查收短信");
		d.type("code_t", d.smsCode("13900000044"));
		d.tap("enter_btn");
		d.waitForToast("已绑定手机");
		d.waitForActivity(MainActivity.class);
		// The bound number now signs in as 小李, with her password.
		JSONObject login = new JSONObject(d.get("user/login?account=13900000044&pwd=123456", null));
		assertEquals(1000, login.getInt("code"));
		assertEquals("小李", login.getJSONObject("body").getString("name"));
	}

	/**
	 * Leaves the driver on the register screen, reached through Me, for the register tests.
	 */
	private void openRegister() {
		d.enter();
		d.tap("userBtn");
		d.tap("reg_user");
		d.waitForActivity(registerPhoneActivity.class);
	}
}
