/*
 * Drives the app through an AppDriver and checks what a user meets on entering it: the guide on a
 * first launch, the home screen's sections, the square tab's paged feed, the update offer and the
 * no-network message. Each check reads views by id name or the driver's newline-joined screen
 * texts, waiting on them where loading is asynchronous.
 */
package com.selbemex.boosjapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.ViewFlipper;

import com.selbemex.scroll_grid.PullToRefreshScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Entering the app from its launcher, and what MainActivity loads from the server. */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {
	/**
	 * JUnit builds a new instance for each test, so each test starts with its own driver.
	 */
	private final AppDriver d = new AppDriver();

	@Test
	public void firstLaunchShowsTheGuideAndItsStartButtonOpensHome() {
		d.launch();
		assertTrue(d.current() instanceof splashActivity);
		assertEquals(5, ((ViewFlipper) d.need("viewFlipper")).getChildCount());
		d.tap("startBtn");
		d.waitForActivity(MainActivity.class);
		d.waitForText("最新视频");
		// The saved root address must name the driver's local server port, so the guide's start
		// button leaves the app pointed at that server.
		assertTrue(d.current().getSharedPreferences("SelbemexPlayerSetting", 0).getString("rootUrl", "")
				.contains("127.0.0.1:" + d.server().port()));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void laterLaunchWaitsForTheWelcomeAdAndOpensHome() {
		// Called before launch, so this launch starts as a returning one and reaches MainActivity
		// with no tap on startBtn.
		d.cameBefore();
		d.launch();
		d.waitForActivity(MainActivity.class);
		d.waitForText("最新视频");
		// Home stays at its top, with the banner in view.
		d.later(1000);
		// A scroll offset of 0 after a further second of simulated time means nothing moved home
		// down while it filled.
		assertEquals(0, ((PullToRefreshScrollView) d.need("pull_refresh_scrollview")).getRefreshableView().getScrollY());
	}

	@Test
	public void homeSectionExchangesItsVideos() {
		d.enter();
		String before = d.texts();
		d.tapText("换一换");
		// Passes once any screen text differs from the snapshot, whichever videos come in.
		d.waitFor("other videos", () -> !d.texts().equals(before));
	}

	@Test
	public void squareTabListsEventsThenThePublicFeed() {
		// 20 downloads add 20 posts to the 5 of the seed: a page of 20, then the other 5.
		String passport = d.passport("13800000002");
		for (int i = 0; i < 20; i++) {
			d.get("dl?_id=1", passport);
		}
		d.enter();
		d.tap("squareBtn");
		d.waitForText("健身操大赛");
		d.tap("mainBody/squareBtn");
		d.waitForText("小苹果广场舞");
		ViewGroup feed = (ViewGroup) d.need("listPlan");
		// 25 posts in all make a first page of exactly 20 rows.
		assertEquals(20, feed.getChildCount());
		ScrollView scroll = (ScrollView) d.need("scrollView");
		scroll.scrollTo(0, feed.getHeight());
		for (int i = 0; i < 2; i++) {
			// Scrolled to the feed's bottom, the move events ask for the next page, which must add
			// the remaining 5 rows.
			scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0));
		}
		d.waitFor("the next page", () -> feed.getChildCount() == 25);
	}

	@Test
	public void homeOffersTheServersNewerVersion() {
		d.enter();
		d.waitForText("检测到新版本 2.8.0");
		d.tapText("取消");
		assertFalse(d.texts().contains("检测到新版本"));
	}

	@Test
	public void withoutANetworkHomeSaysSo() {
		d.disconnect();
		d.launch();
		d.tap("startBtn");
		d.waitForActivity(MainActivity.class);
		d.waitForText("当前无网络，请检查网络设置。");
		assertFalse(d.texts().contains("最新视频"));
	}
}
