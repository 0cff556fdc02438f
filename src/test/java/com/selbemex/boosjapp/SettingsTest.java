/*
 * Covers the settings screen, the update check, web pages, feedback and app sharing, push and link
 * launches, and quitting by pressing back twice, all through an AppDriver under Robolectric. The
 * class has no shared setup, so each test sets its own network or storage state before `enter`.
 * Results are read from toasts, the shadow `DownloadManager`'s requests, the last URL a `WebView`
 * loaded, and the intents the app sent outside itself. The `push`, `page` and `lastDownload`
 * helpers wrap those reads and the relaunch that pushes and links arrive through.
 */
package com.selbemex.boosjapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Settings, the update, web pages, feedback and sharing the app, push and web links, and quitting. */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsTest {
	/**
	 * JUnit creates a new instance for every test, so each test starts with a new driver.
	 */
	private final AppDriver d = new AppDriver();

	@Test
	public void mobileDataSwitchIsKeptAndThePlayerFollowsIt() {
		d.mediaLastsAMinute();
		// With only mobile data connected, the default setting refuses playback with a toast.
		// Allowing mobile data in settings makes the same tile play.
		d.disconnect();
		d.connect(ConnectivityManager.TYPE_MOBILE);
		d.enter();
		d.row("daylist", 0);
		d.waitForActivity(playerActivity.class);
		d.waitForToast("您的当前设置仅允许在wifi环境下观看视频");
		d.back();
		d.waitForActivity(MainActivity.class);
		d.openSettings();
		d.tapText("允许移动网络");
		d.tap("backBtn");
		d.waitForActivity(MainActivity.class);
		d.tap("homeBtn");
		d.row("daylist", 0);
		d.waitForActivity(playerActivity.class);
		d.waitFor("the video to play", () -> ((io.vov.vitamio.widget.VideoView) d.need("vitamio_videoView")).isPlaying());
	}

	@Test
	public void updateCheckOffersTheNewerVersionAndDownloadsIt() {
		d.mountStorage();
		d.enter();
		d.openSettings();
		d.tapText("检查更新");
		d.waitForText("检测到新版本 2.8.0");
		// Cancelling must not queue anything: `lastDownload` asserts there is exactly one request
		// after the later confirm.
		d.tapText("取消");
		d.tapText("检查更新");
		d.waitForText("检测到新版本 2.8.0");
		d.tapText("确定");
		assertEquals("正在后台下载新版本，完成后将提示安装", ShadowToast.getTextOfLatestToast());
		assertEquals(d.url("files/app-2.8.0.apk"), lastDownload());
	}

	@Test
	public void withoutTheAutomaticCheckHomeOffersNoUpdate() {
		d.enter();
		// This dismisses the update offer shown when Home opens, before automatic checking is
		// switched off.
		d.tapText("取消");
		d.openSettings();
		d.tapText("自动检查更新");
		d.tap("backBtn");
		d.waitForActivity(MainActivity.class);
		// The network drops and comes back: Home loads again.
		ShadowToast.reset();
		d.network("off");
		d.network("wifi");
		d.waitForToast("资源加载中");
		// The pause gives any update check time to show its dialog before its absence is asserted.
		d.pause(1500);
		assertFalse(d.texts().contains("检测到新版本"));
	}

	@Test
	public void updateCheckSaysThisIsTheLatest() {
		// The installed version code is raised on the shadow package manager, so the server's
		// version is not newer and the check reports the app as current.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 80;
		d.enter();
		d.openSettings();
		d.tapText("检查更新");
		d.waitFor("the answer", () -> "您现在的是最新版！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(d.texts().contains("检测到新版本"));
	}

	@Test
	public void aboutOpensItsPageAndClearOpensTheAppDetails() {
		d.enter();
		d.openSettings();
		d.tapText("清除缓存");
		// The last intent sent outside the app must open the system details page for this package.
		Intent details = d.outside.get(d.outside.size() - 1);
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
		assertEquals("package:com.selbemex.boosjapp", details.getDataString());
		d.tapText("关于我们");
		d.waitForActivity(webActivity.class);
		assertTrue(page().startsWith("http://www.videoportal.example/?"));
		// The loaded page must also be served, with a reply that starts with an HTML tag.
		assertTrue(d.get(page(), null).startsWith("<html>"));
	}

	@Test
	public void editProfileOpensThePersonalCenter() {
		d.enter();
		d.signInFromMe("13800000001", "舞友小美");
		d.openSettings();
		d.tapText("编辑个人资料");
		d.waitForActivity(Person_CenterActivity.class);
	}

	@Test
	public void signingOutShowsTheSignedOutHeader() {
		d.enter();
		d.signInFromMe("13800000002", "阿强");
		d.openSettings();
		d.tapText("退出登录");
		d.waitForActivity(MainActivity.class);
		d.waitFor("the signed-out header", () -> d.view("username_user") != null && d.view("reg_user") != null);
		assertFalse(d.texts().contains("阿强"));
		// Signing out must also clear the stored avatar preference.
		assertEquals("", d.current().getSharedPreferences("userinfo", 0).getString("userHead", ""));
	}

	@Test
	public void homeUpdateDialogHandsThePackageToTheDownloadManager() {
		d.mountStorage();
		d.enter();
		d.waitForText("检测到新版本 2.8.0");
		d.tapText("确定");
		assertEquals(d.url("files/app-2.8.0.apk"), lastDownload());
		assertEquals("正在后台下载新版本，完成后将提示安装", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bannerItemOfAnotherTypeOpensItsWebPage() {
		d.enter();
		ViewPager pager = (ViewPager) d.need("slidePic");
		// The test waits for all four banner items to load. It then jumps to the fourth without
		// animation, so no scroll has to settle.
		d.waitFor("the banner", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
		pager.setCurrentItem(3, false);
		d.settle();
		View title = d.viewWithText("广场舞专题");
		((View) title.getParent().getParent()).findViewById(R.id.album_imgview).performClick();
		d.waitForActivity(webActivity.class);
		assertEquals("http://www.videoapp.example/subject/1.html", page());
		assertTrue(d.get(page(), null).startsWith("<html>"));
	}

	@Test
	public void missionManualOpensItsWebPage() {
		d.enter();
		d.signInFromMe("13800000001", "舞友小美");
		d.tap("teamBtn");
		d.waitForActivity(teamInfo.class);
		d.tap("missionBar");
		d.waitForActivity(missionActivity.class);
		d.tap("manualBtn");
		d.waitForActivity(webActivity.class);
		assertEquals(d.url("files/mission-help.html"), page());
	}

	@Test
	public void feedbackHandsOnToItsStandIn() {
		d.enter();
		d.tap("userBtn");
		d.tap("suggest");
		// Moving the clock forward lets any delayed hand-off run before the toast is read.
		d.later(500);
		assertEquals("意见反馈暂不可用", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sharingTheAppHandsOnToTheShareSheet() {
		d.enter();
		d.tap("userBtn");
		d.tap("shareBtn");
		assertTrue(d.sharedText().contains("http://www.videoapp.example/download/mdownload.html"));
	}

	@Test
	public void pushOfAVideoOpensIt() {
		push(new Intent().putExtra("type", "video").putExtra("code", "2"));
		// The push's code extra reaches the player as `vid_key`.
		assertEquals("2", d.waitForActivity(playerActivity.class).getIntent().getStringExtra("vid_key"));
		d.waitForText("最炫民族风分解教学");
	}

	@Test
	public void pushOfAWebViewOpensThePage() {
		push(new Intent().putExtra("type", "webView").putExtra("code", "http://www.videoapp.example/news/1.html"));
		d.waitForActivity(webActivity.class);
		assertEquals("http://www.videoapp.example/news/1.html", page());
	}

	@Test
	public void pushOfALiveShowOpensItOnce() {
		push(new Intent().putExtra("type", "liveshow").putExtra("code", "7")
				.putExtra("link", d.url("files/live1.mp4")));
		d.waitForActivity(playerLiveActivity.class);
		d.back();
		d.waitForActivity(MainActivity.class);
		// After going back, the pause would expose a second opening of the live page. Main must
		// still be current.
		d.pause(500);
		assertTrue(d.current() instanceof MainActivity);
	}

	@Test
	public void linkOfAVideoOpensIt() {
		push(new Intent().setData(Uri.parse("http://www.videoapp.example/open?type=video&code=2")));
		assertEquals("2", d.waitForActivity(playerActivity.class).getIntent().getStringExtra("vid_key"));
		d.waitForText("最炫民族风分解教学");
	}

	@Test
	public void linkOfAnAddressOpensItInTheBrowser() {
		// The target address is URL-encoded inside the link, and the app must send it decoded in a
		// VIEW intent.
		push(new Intent().setData(Uri.parse("http://www.videoapp.example/open?type=webUrl&code=http%3A%2F%2Fwww.videoapp.example%2Fevent%2F1.html")));
		d.waitForActivity(MainActivity.class);
		d.waitFor("the browser", () -> !d.outside.isEmpty());
		Intent view = d.outside.get(d.outside.size() - 1);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.videoapp.example/event/1.html", view.getDataString());
	}

	@Test
	public void backTwiceWithinASecondLeavesTheApp() {
		d.enter();
		d.tapText("取消"); // the update offer
		d.back();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertTrue(d.current() instanceof MainActivity);
		ShadowToast.reset();
		// A full second passes between the two backs, so the second press repeats the toast
		// instead of quitting.
		d.later(1000);
		d.back();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertTrue(d.current() instanceof MainActivity);
		// The second back within the second calls System.exit(0); a security manager stops it
		// from ending the test's JVM (Java 17 allows one; later JVMs need a flag, so skip then).
		SecurityManager was = System.getSecurityManager();
		int[] exit = {-1};
		try {
			AppDriver.catchExit(exit);
		} catch (UnsupportedOperationException e) {
			// An `UnsupportedOperationException` from `catchExit` skips the test instead of
			// failing it.
			Assume.assumeNoException(e);
		}
		try {
			d.back();
		} catch (SecurityException e) {
		} finally {
			System.setSecurityManager(was);
		}
		// `exit[0]` starts at -1, so a 0 here shows the app asked to exit with status 0.
		assertEquals(0, exit[0]);
	}

	/** A later launch from a push or a link: the launcher intent carries its extras or data. */
	private void push(Intent carried) {
		// `cameBefore` comes before the launch, so the push or link reaches an app that has run
		// before.
		d.cameBefore();
		d.launch(carried);
	}

	/** The page the web view of the current webActivity loaded. */
	private String page() {
		// Reads the URL from the `WebView`'s shadow, since the page does not need to render.
		return shadowOf((WebView) d.need("webView")).getLastLoadedUrl();
	}

	private String lastDownload() {
		DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
		// Exactly one request must have been queued with the download manager. The URI of that
		// single request is returned for comparison.
		assertEquals(1, shadowOf(dm).getRequestCount());
		return shadowOf(shadowOf(dm).getRequest(0)).getUri().toString();
	}
}
