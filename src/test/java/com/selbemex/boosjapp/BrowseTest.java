/*
 * Tests for browsing and searching that drive the app through the AppDriver d against the
 * replacement server. Almost every test starts in enter(), which dismisses the update prompt shown
 * at each app start. Some tests first seed extra data over the server's upload and review calls
 * (addVideos) or read server state directly (fansOf). The in and tapIn helpers find a control by
 * walking up from a visible text to the row that holds it. Assertions check the screen text, list
 * counts and the extras of the activity a tap starts.
 */
package com.selbemex.boosjapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.net.URLEncoder;

import com.selbemex.net.streamDownLoadManager;
import com.selbemex.scroll_grid.PullToRefreshScrollView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Browsing and searching: search, category filters, more lists, the exclusive page, songs, experts, teachers, themed lists. */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BrowseTest {
	/**
	 * JUnit makes a new test instance for each test method, so each test gets its own driver and
	 * carries nothing over from another test.
	 */
	private final AppDriver d = new AppDriver();

	@Test
	public void searchListsMatchesKeepsTheKeywordAndOffersHotWords() {
		enter();
		// recordbtn opens the search page, where the hot words show before any search.
		d.tap("recordbtn");
		d.waitForText("鬼步舞");
		d.type("searchText", "广场舞");
		d.tap("goSearchBtn");
		d.waitForText("欢乐广场原创舞");
		assertTrue(d.texts().contains("小苹果广场舞"));
		assertFalse(d.texts().contains("健身操公开课"));
		d.back();
		d.tap("recordbtn");
		// Row 0 of the history grid is the keyword searched just before, so tapping it reruns that
		// search and puts the keyword back in searchText.
		d.row("hisg", 0);
		d.waitForText("欢乐广场原创舞");
		assertEquals("广场舞", ((TextView) d.view("searchText")).getText().toString());
		d.tap("goSearchBtn");
		// Tapping a hot word runs a new search whose results replace the earlier ones, as the next
		// assertion shows.
		d.row("hotg", 2);
		d.waitForText("健身操公开课");
		assertFalse(d.texts().contains("欢乐广场原创舞"));
		d.row("gridvideo", 0);
		// The tapped grid row's video id reaches the player as the vid_key extra.
		assertEquals("3", d.waitForActivity(playerActivity.class).getIntent().getStringExtra("vid_key"));
	}

	@Test
	public void searchWithoutAMatchShowsTheNoResultView() {
		enter();
		d.tap("recordbtn");
		d.type("searchText", "探戈");
		d.tap("goSearchBtn");
		d.waitForText("暂时无关于探戈的视频");
		assertNull(d.view("gridvideo"));
	}

	@Test
	public void categoryFiltersNarrowTheGridThatPagesOnScroll() throws Exception {
		// The seeded videos go in before entering, so the first load already has them; the grid
		// then shows 10 rows, and a scroll to the end brings its count to 11.
		addVideos(6);
		enter();
		d.tap("channel_fl");
		d.waitForText("新舞6");
		assertEquals(10, ((AdapterView<?>) d.view("hisg")).getCount());
		scrollToEnd("hisg");
		// waitFor polls the condition until it holds, using the label to name what it waited for.
		d.waitFor("page 2", () -> ((AdapterView<?>) d.view("hisg")).getCount() == 11);
		d.row("fenleig", 2);
		// The 新舞 videos drop out once a filter row is picked, which signals that the narrowed list
		// has loaded.
		d.waitFor("the 进阶 videos", () -> !d.texts().contains("新舞6"));
		assertTrue(d.texts().contains("健身操公开课"));
		d.row("xingshig", 1);
		d.waitFor("the 广场舞 进阶 videos", () -> !d.texts().contains("健身操公开课"));
		assertTrue(d.texts().contains("欢乐广场原创舞") && d.texts().contains("明星舞团表演"));
		assertEquals(2, ((AdapterView<?>) d.view("hisg")).getCount());
	}

	@Test
	public void aFilterPageThatFailsToLoadLoadsOnTheNextScroll() throws Exception {
		addVideos(6);
		enter();
		d.tap("channel_fl");
		d.waitForText("新舞6");
		// With the server down, the page request that the scroll starts fails, the more footer
		// goes away and the grid keeps its 10 rows.
		d.serverUp(false);
		scrollToEnd("hisg");
		d.waitFor("the failed page", () -> d.view("more") == null);
		assertEquals(10, ((AdapterView<?>) d.view("hisg")).getCount());
		d.serverUp(true);
		addVideos(6);
		// The failed page is not lost: the next scroll to the end asks for page 2 again.
		scrollToEnd("hisg");
		d.waitFor("page 2", () -> ((AdapterView<?>) d.view("hisg")).getCount() == 11);
	}

	@Test
	public void moreOfAHomeSectionListsItsVideosPageByPage() throws Exception {
		addVideos(6);
		enter();
		d.tapText("更多");
		d.waitForActivity(MoreVideoActivity.class);
		d.waitForText("新舞6");
		assertTrue(d.texts().contains("最新视频"));
		assertEquals(10, ((AdapterView<?>) d.view("morevideos")).getCount());
		scrollToEnd("morevideos");
		d.waitFor("page 2", () -> ((AdapterView<?>) d.view("morevideos")).getCount() == 11);
		// Row 10 is the first row of page 2.
		d.row("morevideos", 10);
		assertEquals("1", d.waitForActivity(playerActivity.class).getIntent().getStringExtra("vid_key"));
	}

	@Test
	public void moreOfTheEventsSectionOpensTheEventsList() {
		enter();
		tapIn("发布会", "updataBtn");
		d.waitForText("[未开始]健身操大赛");
	}

	@Test
	public void moreOfTheFollowedFeedSignedOutAsksForSignInOnce() {
		enter();
		tapIn("推荐舞友", "updataBtn");
		d.waitForActivity(LoginActivity.class);
		d.back();
		// The pause leaves time for a second sign-in prompt to appear; with none, MainActivity
		// stays on top.
		d.pause(500);
		assertTrue(d.current() instanceof MainActivity);
	}

	@Test
	public void scrollingHomeToItsEndRepeatsNoItem() {
		enter();
		// getRefreshableView returns the ScrollView inside the pull-to-refresh wrapper; scrolling
		// it by its child's full height reaches the bottom and asks for the next page.
		ScrollView home = ((PullToRefreshScrollView) d.need("pull_refresh_scrollview")).getRefreshableView();
		home.scrollTo(0, home.getChildAt(0).getHeight());
		// The footline view goes away once that page has loaded.
		d.waitFor("the next page", () -> d.view("footline") == null);
		// The section still holds one row, so the next page added no repeat of an item already
		// shown.
		assertEquals(1, ((AdapterView<?>) in("分解教程", "daylist")).getCount());
	}

	@Test
	public void exclusivePageShowsLatestVideosAndOpensAProgramsList() {
		enter();
		d.tap("goodself");
		d.waitForActivity(SleProductFrament.class);
		d.waitForText("明星舞团表演");
		d.row("djlist_img", 2);
		d.waitForActivity(MoreVideoActivity.class);
		d.waitForText("最炫民族风分解教学");
		assertTrue(d.texts().contains("一步一步学"));
		assertEquals(1, ((AdapterView<?>) d.view("morevideos")).getCount());
		d.back();
		d.row("djlist_video", 0);
		assertEquals("5", d.waitForActivity(playerActivity.class).getIntent().getStringExtra("vid_key"));
	}

	@Test
	public void danceSongsOpenTheirVideosAndDownloadTheMusic() {
		// Storage is mounted before the app starts so the download below has somewhere to write.
		d.mountStorage();
		enter();
		d.tap("channel_wq");
		d.waitForText("欢乐广场");
		d.tap("hotBtn");
		// texts() is the screen's text as one string, so comparing the two titles' positions
		// checks their order in the list.
		d.waitFor("the hot order", () -> d.texts().indexOf("最炫民族风") < d.texts().indexOf("欢乐广场"));
		d.tapText("小苹果");
		d.waitForActivity(danceVideoActivity.class);
		d.waitForText("小苹果广场舞");
		assertFalse(d.texts().contains("最炫民族风分解教学"));
		d.tapText("小苹果广场舞");
		assertEquals("1", d.waitForActivity(playerActivity.class).getIntent().getStringExtra("vid_key"));
		d.back();
		d.back();
		tapIn("最炫民族风", "downLoadBtn");
		assertEquals("舞曲已加入下载列表", ShadowToast.getTextOfLatestToast());
		File mp3 = new File(streamDownLoadManager.getDownloadPath(), "最炫民族风.mp3");
		// The download is complete once its length matches the stub file the server sends.
		d.waitFor("the music file", () -> mp3.length() == new File("stubs/server/files/song2.mp3").length());
	}

	@Test
	public void expertsAreFollowedFromTheListAndOpenTheirPage() {
		enter();
		d.tap("channel_dr");
		d.waitForText("小李");
		// The first tap, while signed out, leads to sign-in; after sign-in the list comes back and
		// the same tap is made again to follow.
		tapIn("王姐", "guanzhul");
		signIn("13800000004");
		d.waitForActivity(Gcdaren.class);
		tapIn("王姐", "guanzhul");
		// The follow is checked on the server: user 3's fans now include 小李.
		d.waitFor("the follow", () -> fansOf(3).contains("小李"));
		d.tap("zuixin");
		d.waitFor("the newest first", () -> d.texts().indexOf("小李") < d.texts().indexOf("王姐"));
		tapIn("王姐", "linedaren");
		assertEquals("3", d.waitForActivity(personalPage.class).getIntent().getStringExtra("_pid"));
	}

	@Test
	public void teachersAreFollowedAndOpenTheirPage() {
		enter();
		d.tap("channel_ds");
		d.waitForText("简介:健身操老师");
		tapIn("简介:健身操老师", "guanzhu");
		signIn("13800000004");
		d.waitForActivity(TeacherActivity.class);
		tapIn("简介:健身操老师", "guanzhu");
		d.waitFor("the follow", () -> fansOf(3).contains("小李"));
		assertTrue(d.texts().contains("已关注"));
		d.tapText("简介:健身操老师");
		assertEquals("3", d.waitForActivity(personalPage.class).getIntent().getStringExtra("_pid"));
	}

	@Test
	public void themedListsShowACategoryAKeywordAndRecommendedUsers() {
		enter();
		// The name_key extra picks what level2Activity lists: a category, a keyword, or
		// recommended users, as the three starts here show.
		d.start(new Intent(d.current(), level2Activity.class).putExtra("name_key", "公开课"));
		d.waitForText("健身操公开课");
		assertFalse(d.texts().contains("小苹果广场舞"));
		d.back();
		d.start(new Intent(d.current(), level2Activity.class).putExtra("name_key", "小苹果"));
		d.waitForText("小苹果广场舞");
		d.tapText("小苹果广场舞");
		assertEquals("1", d.waitForActivity(playerActivity.class).getIntent().getStringExtra("vid_key"));
		d.back();
		// Two backs leave the player and then the keyword list.
		d.back();
		d.start(new Intent(d.current(), level2Activity.class).putExtra("name_key", "播视达人"));
		d.waitForText("王姐");
		assertTrue(d.texts().contains("舞友小美") && d.texts().contains("阿强"));
		assertFalse(d.texts().contains("小李"));
	}

	private void enter() {
		d.enter();
		d.waitForText("检测到新版本");
		// 取消 dismisses the update prompt so the home screen is reachable.
		d.tapText("取消");
	}

	private void signIn(String account) {
		d.signIn(account, "123456");
		// Sign-in is done once the login page is no longer on top.
		d.waitFor("sign-in", () -> !(d.current() instanceof LoginActivity));
	}

	/** Taps the view with this id in the row (or card) that shows this text. */
	private void tapIn(String text, String idName) {
		in(text, idName).performClick();
		// settle lets the work that the click posted run before the test goes on.
		d.settle();
	}

	/** The view with this id in the row (or card or section) that shows this text. */
	private View in(String text, String idName) {
		d.waitForText(text);
		int id = d.id(idName);
		View v = d.viewWithText(text);
		// Climbing parents finds the nearest ancestor that holds the id, so with many rows the
		// match is in the row showing this text; the id must exist in some ancestor.
		while (v.findViewById(id) == null) {
			v = (View) v.getParent();
		}
		return v.findViewById(id);
	}

	/** Scrolls the list to its last row, as a finger would. */
	private void scrollToEnd(String idName) {
		AbsListView list = (AbsListView) d.need(idName);
		// Selecting the last row brings the list's end into view, as a finger scroll would.
		list.setSelection(list.getCount() - 1);
		d.settle();
	}

	/** Adds n approved videos of 广场舞 (leaf 12) by 小李, titled 新舞1..n, through the upload and review calls. */
	private void addVideos(int n) throws Exception {
		for (int i = 1; i <= n; i++) {
			// The upload call answers with the new video's id in body.id, which the review call
			// then needs.
			String id = new JSONObject(d.get("resource!ajaxInput.action?res.path=sample1.mp4&res.type_id=12&res.user_id=4&res.resource_name="
					+ URLEncoder.encode("新舞" + i, "UTF-8"), null)).getJSONObject("body").getString("id");
			// status 1002 is the review status that approves the video.
			d.get("admin/review?id=" + id + "&status=1002", null);
			Thread.sleep(5);
		}
	}

	/** The names of a user's fans, as the server answers user/getFans. */
	private String fansOf(int uid) {
		try {
			// The records array is returned as JSON text, so callers check a name with contains;
			// size 50 fits every fan on one page.
			return new JSONObject(d.get("user/getFans?page=1&size=50&id=" + uid, null)).getJSONObject("body").getJSONArray("records").toString();
		} catch (Exception e) {
			// Wrapping checked exceptions lets fansOf be called from inside a waitFor condition.
			throw new IllegalStateException(e);
		}
	}
}
