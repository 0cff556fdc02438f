/*
 * Tests for events and the live sign-in, each driving the app through the AppDriver d. Before
 * every test the driver makes any media play for a minute and puts the phone on Wi-Fi, which the
 * player needs to play. The helpers reach the starting screen: openEvent opens one ongoing event
 * from the Square tab, openLaunchEvents signs in and starts the launch-event list directly, and
 * scan opens the QR scanner and feeds it a code. Assertions read the screen text, toasts, activity
 * extras and, for the live sign-in, the server's own answer.
 */
package com.selbemex.boosjapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Events (the Square tab's list, an event's page, sign-up, the launch-event lists) and the live sign-in. */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EventTest {
	private final AppDriver d = new AppDriver();

	@Before
	public void phone() {
		// Every media source lasts a minute, and the phone is on Wi-Fi (the player plays on Wi-Fi only by default).
		d.mediaLastsAMinute();
		d.connect(ConnectivityManager.TYPE_WIFI);
	}

	@Test
	public void anEventShowsItsDetailsIntroAndPromoVideo() {
		openEvent();
		String t = d.texts();
		// t is passed as the message so a failure prints the whole screen text; the newlines in it
		// separate texts shown in neighbouring views.
		assertTrue(t, t.contains("发布会\n1\n") && t.contains("杭州") && t.contains("全国广场舞新作发布") && t.contains("期待发布会"));
		d.tap("showMore");
		webActivity web = d.waitForActivity(webActivity.class);
		// The details page gets the event's intro as HTML in the webStr extra.
		assertTrue(web.getIntent().getStringExtra("webStr").contains("<h3>2015春季广场舞发布会</h3><p>全国广场舞新作发布</p>"));
		d.back();
		d.waitForActivity(partyActivity.class);
		// After the works' popup has been open, the details page still goes back to the event.
		d.tap("videoBtn");
		d.tap("closep");
		d.tap("showMore");
		d.back();
		assertTrue(d.current() instanceof partyActivity);
		d.tap("playBtnBig");
		// The pause lets playback start before the picture is touched.
		d.pause(1000);
		// A touch on the picture shows the player's bars: the length of the playing video and its pause button.
		View picture = d.need("content/playerPlan");
		// A down and an up at the same point and time make a tap on the picture.
		long now = SystemClock.uptimeMillis();
		picture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		picture.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		// 01:00 is the one-minute length that the phone() setup gives every media source.
		d.waitForText("01:00");
		d.need("stopBtnSmall");
	}

	@Test
	public void participantsCanBeFollowedAndEventVideosPlay() {
		d.enter();
		d.signInFromMe("13800000004", "小李");
		d.tap("squareBtn");
		d.tapText("[进行中]2015春季广场舞发布会");
		d.waitForActivity(partyActivity.class);
		d.waitForText("全国广场舞新作发布");
		d.tap("personBtn");
		d.waitForText("舞队新成员");
		d.tap("guanzhul");
		// The pause lets the follow request finish before the participant's page opens.
		d.pause(1000);
		d.tap("linedaren");
		d.waitForActivity(personalPage.class);
		d.waitForText("已订阅");
		d.back();
		d.waitForActivity(partyActivity.class);
		// The participants popup is closed before the works popup is opened.
		d.tap("closep");
		d.tap("videoBtn");
		d.waitForText("欢乐广场原创舞");
		d.row("datalist", 0);
		d.waitForActivity(playerActivity.class);
		d.waitForText("欢乐广场原创舞");
	}

	@Test
	public void anEventNotYetStartedTakesNoSignUpAndHasNobodyYet() {
		d.enter();
		d.signInFromMe("13800000004", "小李");
		d.tap("squareBtn");
		d.tapText("[未开始]健身操大赛");
		d.waitForActivity(partyActivity.class);
		d.waitForText("活动未开始");
		d.tap("bmline");
		// No confirmation dialog appears, so the sign-up tap did nothing.
		assertFalse(d.texts().contains("确定报名该活动吗?"));
		d.tap("personBtn");
		assertEquals("暂无该活动的参与者", ShadowToast.getTextOfLatestToast());
		d.tap("videoBtn");
		assertEquals("暂无相关视频", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signingUpAddsMyVideosAndCountsMeIn() {
		openEvent();
		d.tap("bmline");
		// Tapping sign-up while signed out leads to sign-in; afterwards the app returns to the
		// event page.
		d.signIn("13800000003", "123456");
		d.waitForActivity(partyActivity.class);
		d.waitForText("我要参加");
		d.tap("bmline");
		d.waitForText("确定报名该活动吗?");
		d.tap("sbtnok");
		d.waitForActivity(Video_shenheActivity.class);
		d.waitForText("健身操公开课");
		d.waitForText("明星舞团表演");
		// Checking a video, adding it and confirming enters it for the event, which then shows
		// 添加作品.
		d.tap("cbCheckBox");
		d.tap("add");
		d.tap("sbtnok");
		d.waitForActivity(partyActivity.class);
		d.waitForText("添加作品");
		d.tap("videoBtn");
		d.waitForText("明星舞团表演\n刚刚");
		// datanum counts the event's videos, now including the one just added.
		assertEquals("3", ((TextView) d.need("datanum")).getText().toString());
		d.tap("closep");
		d.tap("personBtn");
		d.waitForText("王姐");
		// The participant count, now including this account.
		assertEquals("2", ((TextView) d.need("datanum")).getText().toString());
	}

	@Test
	public void sharingAnEventHandsItToTheShareSheet() {
		openEvent();
		d.tap("shareBtn");
		assertTrue(d.sharedText().contains("mdownload.html"));
	}

	@Test
	public void launchEventListsShowOngoingEndedMineAndSignUp() {
		openLaunchEvents("13800000004", "小李");
		d.waitForText("2015春季广场舞发布会");
		d.tap("jieshu");
		d.waitForText("民族舞交流会");
		d.tap("canjia");
		d.waitForText("暂时没有我参加的发布会");
		d.tap("jinxing");
		d.waitForText("报名");
		d.tap("baoming");
		// Confirming the sign-up opens the video picker; backing out of it still leaves the event
		// signed up, so the button reads 添加.
		d.tapText("确定");
		d.waitForActivity(Video_shenheActivity.class);
		d.back();
		d.waitForActivity(FabuhuiListActivity.class);
		d.waitForText("添加");
		d.tap("canjia");
		d.waitForText("2015春季广场舞发布会");
		d.type("searchText", "民族");
		d.tap("goSearchBtn");
		d.waitForActivity(SeleFabuhuiActivity.class);
		d.waitForText("民族舞交流会");
		d.tap("itemone");
		d.waitForActivity(partyActivity.class);
		d.waitForText("活动已结束");
	}

	@Test
	public void aSignUpThatFailsSaysSoAndStaysOnTheList() {
		openLaunchEvents("13800000004", "小李");
		d.waitForText("报名");
		// The server goes down before the confirmation, so the sign-up request fails.
		d.serverUp(false);
		d.tap("baoming");
		d.tapText("确定");
		d.waitForToast("对不起，报名失败");
		assertTrue(d.current() instanceof FabuhuiListActivity);
	}

	@Test
	public void myOwnLaunchEventTakesNoSignUp() {
		// This account is the one that created the listed launch event.
		openLaunchEvents("13800000001", "舞友小美");
		d.waitForText("报名");
		d.tap("baoming");
		assertEquals("自己不能参加个人创建的发布会", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void liveSignInScansTheCodeAndShowsMyPrize() throws Exception {
		d.enter();
		d.signInFromMe("13800000002", "阿强");
		QiandaoActivity q = (QiandaoActivity) d.start(new Intent(d.current(), QiandaoActivity.class));
		// Two latest signers and one winner are shown.
		assertEquals(View.VISIBLE, q.findViewById(R.id.qd2).getVisibility());
		// qd2 shown with qd3 hidden means two latest signers are listed; hj1 shows the single
		// winner.
		assertEquals(View.GONE, q.findViewById(R.id.qd3).getVisibility());
		assertEquals(View.VISIBLE, q.findViewById(R.id.hj1).getVisibility());
		// The QR text is JSON whose url field holds the sign-in address on the app's server.
		scan("{\"url\":\"" + d.url("live/sign?sid=7&type=2") + "\"}");
		d.waitFor("signed", () -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server confirms the sign-in: its first latest signer now carries this account's
		// avatar.
		JSONObject live = new JSONObject(d.get("live/program", null)).getJSONArray("body").getJSONObject(0);
		assertEquals(d.url("files/avatar2.png"), live.getJSONArray("latestSigners").getJSONObject(0).getString("imageUrl"));
		d.tapText("中奖名单");
		d.waitForText("舞蹈扇一把");
		d.tap("zhibo");
		assertEquals(d.url("files/live1.mp4"), d.waitForActivity(playerLiveActivity.class).getIntent().getStringExtra("vLink"));
	}

	@Test
	public void aCodeThatIsNotALiveSignInIsRejected() throws Exception {
		d.enter();
		d.signInFromMe("13800000002", "阿强");
		d.start(new Intent(d.current(), QiandaoActivity.class));
		// A sign-in address on another host is refused: the passport goes to the app's server alone.
		scan("{\"url\":\"" + d.url("live/sign?sid=7&type=2").replace("127.0.0.1", "localhost") + "\"}");
		d.waitFor("refused", () -> "二维码格式错误".equals(ShadowToast.getTextOfLatestToast()));
		// Text that is not JSON is refused at once with a different toast, so no wait is needed.
		scan("not a code");
		assertEquals("格式错误", ShadowToast.getTextOfLatestToast());
		// An address on the app's server that is not a sign-in call is refused too.
		scan("{\"url\":\"" + d.url("files/live1.png") + "\"}");
		d.waitFor("rejected", () -> "二维码格式错误".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void liveSignInWithoutARealNameAsksForIt() {
		d.enter();
		d.signInFromMe("13800000004", "小李");
		d.start(new Intent(d.current(), QiandaoActivity.class));
		d.tapText("签到");
		Person_CenterActivity p = d.waitForActivity(Person_CenterActivity.class);
		// The type extra qiandao sends the profile page back to the live sign-in once the details
		// are filled in.
		assertEquals("qiandao", p.getIntent().getStringExtra("type"));
		assertEquals("请填写手机号，家庭地址和真实姓名", ShadowToast.getTextOfLatestToast());
	}

	/** Taps 签到 and points the scanner (ZBar's CaptureActivity) at a QR code of this text. */
	private void scan(String text) throws Exception {
		d.tapText("签到");
		d.waitForActivity(com.zbar.lib.CaptureActivity.class);
		// The camera hands the scanner a frame that holds a QR code of the text after qr=.
		d.camera("qr=" + text);
	}

	/** Signs in and opens the launch events, which nothing in the app starts. */
	private void openLaunchEvents(String account, String name) {
		d.enter();
		d.signInFromMe(account, name);
		// The list is started with an explicit Intent on top of the current activity.
		d.start(new Intent(d.current(), FabuhuiListActivity.class));
	}

	private void openEvent() {
		d.enter();
		d.tap("squareBtn");
		d.tapText("[进行中]2015春季广场舞发布会");
		d.waitForActivity(partyActivity.class);
		d.waitForText("全国广场舞新作发布");
	}
}
