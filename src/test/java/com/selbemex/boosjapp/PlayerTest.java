/*
 * Exercises the player page, its comments, downloading, sharing and the live page under
 * Robolectric through an AppDriver. Before each test, every media source is set to last one minute
 * and the device is put on Wi-Fi, so a total time of "01:00" signals that a video has started.
 * `openVideo` taps a Home tile and waits for that signal. The `row`, `find` and `text` helpers
 * read views of the current activity, and `seek` turns a percent into a tap on the seek bar.
 * Persistence is checked by going back and reopening the same tile.
 */
package com.selbemex.boosjapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.selbemex.net.streamDownLoadManager;

/** Playing a video and acting on it: the player page, its comments, and the live page. */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlayerTest {
	/**
	 * JUnit makes a new instance for every test, so each test has its own driver.
	 */
	private final AppDriver d = new AppDriver();

	@Before
	public void phone() {
		// Every media source lasts a minute, and the phone is on Wi-Fi (the player plays and downloads on Wi-Fi only by default).
		d.mediaLastsAMinute();
		d.connect(ConnectivityManager.TYPE_WIFI);
	}

	@Test
	public void playsAVideoAndItsProgressShowsInMyHistory() {
		signIn();
		d.row("daylist", 0);
		d.waitForActivity(playerActivity.class);
		d.waitForText("35个赞");
		String t = d.texts();
		// The message argument prints all screen text if any of the checks fails.
		assertTrue(t, t.contains("小苹果广场舞") && t.contains("舞友小美") && t.contains("播放量") && t.contains("3订阅量") && t.contains("2条评论"));
		d.waitForText("最炫民族风分解教学");
		d.waitFor("playing", () -> "01:00".contentEquals(text("totleTimeTv")));
		d.tap("playerPlan");
		// On the one-minute clip, a seek to 50 percent lands at 00:30. History later reports the
		// same point as 50 percent watched.
		seek(50);
		d.waitFor("the new position", () -> "00:30".contentEquals(text("curTimeTv")));
		d.tap("stopBtnSmall");
		d.need("playBtnSmall");
		d.back();
		d.waitForActivity(MainActivity.class);
		d.tap("hisBtn");
		d.waitForActivity(VideosManageActivity.class);
		d.waitForText("已观看 50%");
	}

	@Test
	public void controlsGoFullScreenHalfSpeedLoopAndNext() {
		d.enter();
		openVideo(0, "小苹果广场舞");
		d.tap("playerPlan");
		d.tap("fullBtn");
		// The full-screen button only requests landscape, and `rotate` then applies the
		// orientation change.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, d.current().getRequestedOrientation());
		d.rotate();
		d.tap("playBackSpeedBtn");
		d.waitForText("慢速");
		d.tap("exitFullBtn");
		d.rotate();
		// With looping on, advancing 61 seconds passes the 60-second end. The same activity stays
		// in front and the big play button stays invisible, so playback restarted instead of
		// ending.
		d.tap("repeatBtn");
		d.need("noRepeatBtn");
		Activity player = d.current();
		d.later(61000);
		assertSame(player, d.current());
		assertEquals(View.INVISIBLE, find("playBtnBig").getVisibility());
		d.tap("playerPlan");
		d.tap("nextBtn");
		// The wait demands a new activity as well as the next title, so an unchanged player cannot
		// satisfy it.
		d.waitFor("the next video", () -> d.current() != player && d.texts().contains("最炫民族风分解教学"));
	}

	@Test
	public void likesAVideoWithoutSigningIn() {
		d.enter();
		openVideo(0, "35个赞");
		d.tap("zan_Btn");
		// Going back and reopening the tile proves the like was stored, not just drawn.
		d.waitForText("36个赞");
		d.back();
		openVideo(0, "36个赞");
	}

	@Test
	public void likesAVideoOnceWhenSignedIn() {
		signIn();
		openVideo(0, "35个赞");
		d.tap("zan_Btn");
		d.waitForText("36个赞");
		d.back();
		openVideo(0, "36个赞");
		// The pause lets the reopened page finish loading before the second tap. The refused like
		// must then leave the count at 36.
		d.pause(500);
		d.tap("zan_Btn");
		assertEquals("您已经点过赞了", ShadowToast.getTextOfLatestToast());
		assertTrue(d.texts().contains("36个赞"));
	}

	@Test
	public void collectsAVideoIntoMyCollection() {
		signIn();
		openVideo(1, "最炫民族风分解教学");
		d.tap("collect_Btn");
		// A second collect tap gives the already-collected toast. The video then appears under the
		// collection tab of my video lists.
		d.pause(1000);
		d.tap("collect_Btn");
		assertEquals("您已经收藏过了", ShadowToast.getTextOfLatestToast());
		d.back();
		d.tap("userBtn");
		d.tap("myvideo");
		d.waitForActivity(VideosManageActivity.class);
		d.tap("acceptno");
		d.waitForText("最炫民族风分解教学");
	}

	@Test
	public void commentsOnAVideoAndLikesAComment() {
		signIn();
		openVideo(0, "共2条");
		d.type("ping", "学会了，谢谢老师");
		d.tap("pingbtn");
		d.waitForText("共3条");
		// A new comment starts with zero likes. One tap on its like area makes it 1, and reopening
		// the video shows that value again.
		assertEquals("0", row("pingluns", "学会了，谢谢老师").<TextView>findViewById(R.id.zancount).getText().toString());
		row("pingluns", "学会了，谢谢老师").findViewById(R.id.dianline).performClick();
		d.settle();
		assertEquals("1", row("pingluns", "学会了，谢谢老师").<TextView>findViewById(R.id.zancount).getText().toString());
		d.back();
		openVideo(0, "共3条");
		assertEquals("1", row("pingluns", "学会了，谢谢老师").<TextView>findViewById(R.id.zancount).getText().toString());
	}

	@Test
	public void theCommentWindowInFullScreenPostsAndLikesComments() {
		signIn();
		openVideo(0, "共2条");
		d.tap("playerPlan");
		d.tap("fullBtn");
		d.rotate();
		d.tap("commitBtn");
		// The full-screen comment window shows its count in `datanum`, read through the
		// view-taking `text` overload.
		d.waitFor("the comments", () -> "2".contentEquals(text(d.need("datanum"))));
		// A non-negative top means the window's title has not been pushed above the screen.
		assertTrue("the window's title is on the screen", d.need("alert1_ly").getTop() >= 0);
		d.type("ping", "节奏感真强");
		d.tap("pingbtn");
		d.waitFor("the new comment", () -> "3".contentEquals(text(d.need("datanum"))) && row("datalist", "节奏感真强") != null);
		row("datalist", "节奏感真强").findViewById(R.id.dianline).performClick();
		d.settle();
		assertEquals("1", row("datalist", "节奏感真强").<TextView>findViewById(R.id.zancount).getText().toString());
		d.tap("closep");
		d.back();
		d.rotate();
		d.back();
		openVideo(0, "共3条");
		assertEquals("1", row("pingluns", "节奏感真强").<TextView>findViewById(R.id.zancount).getText().toString());
	}

	/** The shown row of this list whose comment text is this, or null. */
	private View row(String listId, String content) {
		ListView list = (ListView) d.need(listId);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(R.id.content);
			if (t != null && content.contentEquals(t.getText())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void anEmptyCommentIsRefused() {
		signIn();
		openVideo(0, "共2条");
		// An empty comment must be refused with a toast, and after a pause the total must still
		// read two.
		d.tap("pingbtn");
		assertEquals("请输入评论信息", ShadowToast.getTextOfLatestToast());
		d.pause(500);
		assertTrue(d.texts().contains("共2条"));
	}

	@Test
	public void followsAndUnfollowsTheAuthor() {
		signIn();
		// The third tile's author starts followed with a count of one. Unfollowing drops it to
		// zero on reopen, and following again restores one.
		openVideo(2, "1订阅量");
		d.waitForText("已订阅");
		d.tap("followBtn");
		d.tap("unFollowBtn");
		d.waitFor("unfollowed", () -> "订阅".contentEquals(text("gzText")));
		d.back();
		openVideo(2, "0订阅量");
		d.tap("followBtn");
		d.waitForText("已订阅");
		d.back();
		openVideo(2, "1订阅量");
	}

	@Test
	public void downloadsTheVideoAndItsMusicThenPlaysTheFileOffline() {
		d.mountStorage();
		d.enter();
		openVideo(0, "小苹果广场舞");
		d.tap("download_Btn");
		d.waitForText("下载舞曲");
		// Two confirmations are tapped, one per dialog, so both the video and its music are
		// downloaded.
		d.tapText("确定");
		d.tapText("确定");
		File video = new File(streamDownLoadManager.getDownloadPath() + "小苹果广场舞.mp4");
		File music = new File(streamDownLoadManager.getDownloadPath() + "小苹果.mp3");
		File served = new File("stubs/server/files/");
		// Equal lengths to the served files mean both downloads are complete, not just started.
		d.waitFor("the files", () -> video.length() == new File(served, "sample1.mp4").length() && music.length() == new File(served, "song1.mp3").length());
		d.back();
		d.tap("userBtn");
		d.tap("meDownload");
		d.waitForActivity(downloadActivity.class);
		d.tap("downListBtn");
		d.waitForText("小苹果广场舞");
		// Playing from the download list after the connection drops shows the local file is used.
		// The one-minute total appears without any network.
		d.disconnect();
		d.tap("preImage");
		d.waitForActivity(playerActivity.class);
		d.waitFor("playing", () -> "01:00".contentEquals(text("totleTimeTv")));
	}

	@Test
	public void addsTheVideoToMyTeamsDances() {
		signIn();
		openVideo(1, "最炫民族风分解教学");
		d.tap("add2TeamBtn");
		d.waitForText("视频已添加到舞队舞蹈中，队员可在我的舞队中看到。");
		d.tap("btnok");
		d.back();
		d.tap("userBtn");
		d.tap("teamBtn");
		d.waitForActivity(teamInfo.class);
		d.waitForText("最炫民族风分解教学");
	}

	@Test
	public void sharesAVideo() {
		d.enter();
		openVideo(0, "小苹果广场舞");
		d.tap("share_Btn");
		String text = d.sharedText();
		assertTrue(text, text.contains("小苹果广场舞") && text.contains("http://www.videoshare.example/1.html"));
	}

	@Test
	public void theLiveButtonOpensTheLiveShowWithItsComments() {
		d.enter();
		d.tap("liveBtnSpace");
		d.waitForActivity(playerLiveActivity.class);
		d.waitFor("its title", () -> "周末广场舞直播".contentEquals(text("nameText")));
		d.waitForText("直播准时开始");
		d.waitFor("playing", () -> "01:00".contentEquals(text("totleTimeTv")));
	}

	/** Taps tile n of Home's first section and waits for the player to show this text. */
	private void openVideo(int n, String shows) {
		d.row("daylist", n);
		d.waitForActivity(playerActivity.class);
		d.waitForText(shows);
		// The one-minute total time confirms that playback began, not just that the page opened.
		d.waitFor("playing", () -> "01:00".contentEquals(text("totleTimeTv")));
	}

	private View find(String id) {
		// `d.id` turns the id name into the resource id looked up in the current activity.
		return d.current().findViewById(d.id(id));
	}

	private CharSequence text(String id) {
		return text(find(id));
	}

	private static CharSequence text(View v) {
		return ((TextView) v).getText();
	}

	/** Drags the player's seek bar to this percent. */
	private void seek(int percent) {
		SeekBar bar = (SeekBar) d.need("seekBar");
		// The x position spans only the padded track. For example, with a 400-pixel width and 20
		// pixels of padding on each side, 50 percent gives 20 + 360 × 0.5 = 200.
		float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * percent / 100f;
		long now = SystemClock.uptimeMillis();
		// Down and up share one timestamp and point, so the bar gets a tap, not a drag.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
		d.settle();
	}

	/** Enters the app and signs in from Me as the leader of team 1, then goes back to Home. */
	private void signIn() {
		d.enter();
		d.signInFromMe("13800000001", "舞友小美");
		d.tap("homeBtn");
		d.waitForText("最新视频");
	}
}
