/*
 * Drives the app under Robolectric through an AppDriver held in `d`, covering other users' pages,
 * my fans and follows, my profile and cover, my video lists, messages and some older list screens.
 * Each test signs in or enters the app, taps views by id name, and waits for texts, activities or
 * toasts, because loads finish on worker threads after the tap. Many tests then query the test
 * server with `d.get`, with or without a passport, to confirm that a UI action really reached it.
 * The private helpers at the end bundle the step sequences that several tests share: signing in,
 * opening the profile, cropping an avatar, collecting a course and finding list rows.
 */
package com.selbemex.boosjapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import com.selbemex.adapter.NesAdapter;
import com.selbemex.adapter.VideosAdapter;
import com.selbemex.bean.Videoinfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A user's page, my fans and follows, my profile and cover, my lists, messages, and the older list screens. */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PeopleTest {
	/**
	 * JUnit builds a new instance of the class for every test, so each test gets its own driver
	 * through this field.
	 */
	private final AppDriver d = new AppDriver();

	/**
	 * Runs before every test, so every test below starts with storage mounted and with each media
	 * source reporting a one-minute length.
	 */
	@Before
	public void phone() {
		d.mountStorage();
		d.mediaLastsAMinute();
	}

	// ------------------------------------------------------------------ 1. a user's page

	@Test
	public void authorsPageShowsVideosFollowsFansProfileAndFollows() {
		signIn("13800000002");
		d.tap("homeBtn");
		item("健身操公开课");
		d.waitForActivity(playerActivity.class);
		d.waitForText("王姐");
		d.tap("userlogo");
		d.waitForActivity(personalPage.class);
		d.waitForText("明星舞团表演");
		d.waitForText("健身操公开课");
		d.tap("publicBtn");
		// Both conditions are needed: if the check only looked for a followed name, it could pass
		// while the old video tab was still on screen.
		d.waitFor("whom she follows", () -> d.texts().contains("舞友小美") && !d.texts().contains("明星舞团表演"));
		d.tap("ziliaoline");
		d.waitForText("教大家跳健身操");
		assertTrue(d.texts().contains("上海"));
		assertTrue(d.texts().contains("浦江健身队"));

		// Following changes the button text. The fans tab opened next should then include the
		// signed-in user among her fans.
		d.tap("gzBtn");
		d.waitForText("已订阅");
		d.tap("fansBtn");
		d.waitForText("阿强");

		// Unfollowing is reached through the more menu, and the follow button returns to its
		// unsubscribed text.
		d.tap("moreBtn");
		d.tap("qxgzBtn");
		d.waitForText("+订阅");
		d.tap("videoBtn");
		d.waitForText("明星舞团表演");
		d.tap("fansBtn");
		// The fans tab must be showing before the absence check below. Without this wait, the name
		// could be missing only because the video tab was still up.
		d.waitFor("her fans", () -> d.texts().contains("舞友小美") && !d.texts().contains("明星舞团表演"));
		assertFalse(d.texts().contains("阿强"));
	}

	@Test
	public void blockingHidesTheirPostsFromTheSquareAndReportIsSent() {
		signIn("13800000002");
		d.tap("squareBtn");
		d.tap("mainBody/squareBtn");
		d.tapText("明星舞团表演");
		d.waitForActivity(playerActivity.class);
		d.waitForText("王姐");
		d.tap("userlogo");
		d.waitForActivity(personalPage.class);
		d.tap("moreBtn");
		d.tap("reportBtn");
		d.tap("reportType2");
		// The report is only waited for as a toast. The block toast is asserted at once, right
		// after the tap.
		d.waitForToast("已提交举报");
		d.tap("moreBtn");
		d.tap("pbBtn");
		assertTrue(ShadowToast.showedToast("24小时内您不会再看到他的动态消息！"));
		d.back();
		d.waitForActivity(MainActivity.class);
		// The square reloads on return. Waiting for two other titles first ensures the list has
		// loaded, so the absence check that follows means something.
		d.tap("mainBody/squareBtn");
		d.waitForText("最炫民族风分解教学");
		d.waitForText("小苹果广场舞");
		assertFalse(d.texts().contains("明星舞团表演"));
	}

	@Test
	public void followingFromAPageNeedsSignIn() {
		// The app is entered without signing in, so the follow tap must divert to the login
		// screen.
		d.enter();
		item("王姐");
		d.waitForActivity(personalPage.class);
		d.tap("gzBtn");
		d.waitForActivity(LoginActivity.class);
		assertTrue(ShadowToast.showedToast("此功能需要登录，您还未登录！"));
	}

	// ------------------------------------------------------------------ 2. my fans and follows

	@Test
	public void myFansAndFollowsFollowAndUnfollowFromARow() {
		signIn("13800000001");
		d.tap("userBtn");
		d.tap("myguanzhul");
		d.waitForActivity(MyfensiActivity.class);
		d.waitForText("小李");
		assertTrue(d.texts().contains("阿强"));
		assertTrue(d.texts().contains("王姐"));
		// The follow-back is confirmed on the server, not on screen: user 1's `getPublish` reply
		// must come to contain an entry whose id is 2.
		d.tapInRow("tealist", 0, "guanzhul"); // 阿强: follow back
		d.waitFor("follow", () -> d.get("user/getPublish?id=1&page=1&size=10", null).contains("{\"id\":2,"));
		d.tap("guanzhur");
		d.waitFor("follows list", () -> d.texts().contains("阿强") && !d.texts().contains("小李"));
		assertTrue(d.texts().contains("王姐"));
		// Row 1 of the follows list is unfollowed, and the server reply for user 1 must no longer
		// hold id 3.
		d.tapInRow("tealist", 1, "guanzhul"); // 王姐: unfollow
		d.waitFor("unfollow", () -> !d.get("user/getPublish?id=1&page=1&size=10", null).contains("{\"id\":3,"));
		// Switching to the fans tab and back makes the follows list load again from the server, so
		// the missing name proves the unfollow was stored.
		d.tap("fensir");
		d.waitForText("小李");
		d.tap("guanzhur");
		d.waitFor("follows list", () -> d.texts().contains("阿强") && !d.texts().contains("小李"));
		assertFalse(d.texts().contains("王姐"));
		// Tapping the name area of a row, rather than its follow button, opens that user's page.
		d.tapInRow("tealist", 0, "linedaren");
		d.waitForActivity(personalPage.class);
		d.waitForText("欢乐广场原创舞");
	}

	// ------------------------------------------------------------------ 3. my profile

	@Test
	public void profileFieldsAreReadAndSavedWithAPresetAvatar() throws Exception {
		openMyProfile();
		assertTrue(d.texts().contains("每天跳舞身体好"));
		assertTrue(d.texts().contains("10001"));
		assertTrue(d.texts().contains("西湖区"));
		d.type("nichengtext", "美美");
		d.type("qian", "天天开心");
		d.type("qq", "20002");
		d.type("address", "上城区");
		d.tap("rbMale");
		d.tap("linebir");
		// `DatePickerDialog.updateDate` takes a zero-based month, so (1970, 2, 8) is saved as the
		// 1970-3-8 checked below.
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(1970, 2, 8);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		d.tap("imageurl");
		// The second preset avatar, at index 1, is saved as `default2.png`, which the server check
		// below expects.
		d.row("headimageview", 1);
		d.tap("exit");
		d.waitForActivity(MainActivity.class);
		assertTrue(ShadowToast.showedToast("保存成功"));
		d.waitForText("美美");
		// The sex value is matched in the escaped form that appears in the server's JSON reply.
		d.waitFor("saved profile", () -> {
			String info = d.get("user/info?id=1", null);
			return info.contains("default2.png") && info.contains("20002") && info.contains("1970-3-8") && info.contains("\"sex\":\"\\u7537\"");
		});
	}

	@Test
	public void profileAvatarFromTheGalleryAndCoverFromTheCameraAreCroppedAndUploaded() throws Exception {
		// The avatar comes from the gallery and the cover from the camera, so one test runs both
		// picker paths before a single save.
		cropANewAvatar();
		d.setUpMediaStore();
		d.tap("bgImg");
		d.tap("take_usepic");
		d.picture(d.cameraFile(d.handedOut(MediaStore.ACTION_IMAGE_CAPTURE)));
		// The camera result carries an empty intent, so the app must read the picture from the
		// capture file rather than from the result.
		d.answer(MediaStore.ACTION_IMAGE_CAPTURE, new Intent());
		d.answerCrop();
		d.tap("exit");
		d.waitForActivity(MainActivity.class);
		// Both files must be uploaded, and the user record then holds paths with the `image1-` and
		// `cover1-` prefixes.
		d.waitFor("uploads", () -> {
			String info = d.get("user/info?id=1", null);
			return info.contains("/files/image1-") && info.contains("/files/cover1-");
		});
	}

	@Test
	public void profileAvatarKeepsItsCropWhenTheCoverPickerIsCancelled() throws Exception {
		// Cancelling the cover picker after an avatar crop must not discard the cropped avatar or
		// its upload.
		cropANewAvatar();
		d.tap("bgImg");
		d.tap("cancel_1_usepic");
		d.tap("exit");
		d.waitForActivity(MainActivity.class);
		d.waitFor("avatar upload", () -> d.get("user/info?id=1", null).contains("/files/image1-"));
		// Me shows the cropped picture (0xff3366cc), not the old avatar.
		Bitmap shown = ((BitmapDrawable) ((ImageView) d.need("userImg")).getDrawable()).getBitmap();
		assertEquals(0xff3366cc, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
	}

	@Test
	public void profileNeedsARealName() {
		openMyProfile();
		// An empty real name blocks saving, so the screen stays on the profile activity.
		d.type("realname", "");
		d.tap("exit");
		d.waitForText("真实姓名不能为空");
		assertTrue(d.current() instanceof Person_CenterActivity);
	}

	// ------------------------------------------------------------------ 4. my cover

	@Test
	public void coverFromTheMeTabIsCroppedAndUploaded() throws Exception {
		// Swapping the default handler catches exceptions from any thread. The old handler is put
		// back before the assert, so a failure does not leave this one installed.
		List<Throwable> died = new ArrayList<>();
		Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> died.add(e));
		signIn("13800000001");
		d.tap("userBtn");
		// Me, made when signed in, loads the avatar on a worker thread, which must not die.
		d.pause(1000);
		Thread.setDefaultUncaughtExceptionHandler(was);
		// The failure message lists whatever exceptions were caught.
		assertTrue(died.toString(), died.isEmpty());
		d.tap("chageimg");
		d.tap("pick_usepic");
		d.pickPicture("photo.png");
		d.answerCrop();
		d.waitFor("cover upload", () -> d.get("user/info?id=1", null).contains("/files/cover1-"));
	}

	// ------------------------------------------------------------------ 5. my lists

	@Test
	public void myHistoryUploadsAndCollectionDeleteAndPlay() {
		signIn("13800000001");
		d.tap("homeBtn");
		collectTheCourse();
		// Deletes everything in history: edit mode, select all, delete, confirm, then the
		// empty-list text.
		d.tap("hisBtn");
		d.waitForActivity(VideosManageActivity.class);
		d.waitForText("健身操公开课");
		d.tap("bianji");
		d.tap("all");
		d.tap("delete");
		d.tapText("确定");
		d.waitForText("暂无视频");

		d.tap("noaccept");
		d.waitForText("新排的扇子舞");
		assertTrue(d.texts().contains("审核中"));
		assertTrue(d.texts().contains("审核通过"));
		// Rows are found by title, not a fixed index. A row still under review refuses playback
		// with a toast, while an approved one opens the player.
		d.row("myvideolist", position("myvideolist", "新排的扇子舞"));
		assertTrue(ShadowToast.showedToast("对不起，请在审核通过后观看该视频"));
		d.row("myvideolist", position("myvideolist", "小苹果广场舞"));
		d.waitForActivity(playerActivity.class);
		d.waitForText("小苹果广场舞");
		d.back();
		d.waitForActivity(VideosManageActivity.class);

		// Clearing this tab must also reach the server, whose collection listing then reports a
		// total of 0.
		d.tap("acceptno");
		d.waitForText("健身操公开课");
		d.tap("bianji");
		d.tap("all");
		d.tap("delete");
		d.tapText("确定");
		d.waitForText("暂无视频");
		assertTrue(d.get("video/myStore?currentPage=1&pagesize=10", d.passport("13800000001")).contains("\"total\":0"));
	}

	@Test
	public void deletingWithNothingChosenSaysSo() {
		signIn("13800000001");
		d.tap("userBtn");
		d.tap("myvideo");
		d.waitForActivity(VideosManageActivity.class);
		d.tap("noaccept");
		d.waitForText("新排的扇子舞");
		d.tap("acceptno");
		d.tap("bianji");
		// Delete is pressed in edit mode without choosing any row, which must give the
		// nothing-to-delete toast.
		d.tap("delete");
		assertTrue(ShadowToast.showedToast("对不起，你没有任何要删除的视频"));
	}

	@Test
	public void pullingMyCollectionDownShowsAVideoCollectedMeanwhile() {
		signIn("13800000001");
		d.tap("userBtn");
		d.tap("myvideo");
		d.waitForActivity(VideosManageActivity.class);
		d.tap("acceptno");
		d.waitForText("暂无视频");
		// The collection is changed on the server behind the app's back, and only the pull-down
		// refresh can bring it onto the screen.
		d.get("video/myStore/create?videoId=4", d.passport("13800000001"));
		d.swipe("myvideolist", "down");
		d.waitForText("欢乐广场原创舞");
	}

	// ------------------------------------------------------------------ 6. messages

	@Test
	public void messagesShowGroupsAndCountsListAndDeleteNotices() {
		// Approving video 6 and adding a comment from another account create notices before
		// sign-in, which supply the red dot and the group counts checked below.
		d.get("admin/review?id=6&status=1002", null);
		d.get("comment/create?commentType=1000&resourceId=2&content=ok", d.passport("13800000003"));
		signIn("13800000001");
		d.waitFor("red dot", () -> d.view("newsDot2") != null);
		d.tap("msgBtn");
		// All three counts are read from one snapshot inside the wait, while the first group's
		// count view stays gone.
		d.waitFor("counts", () -> "2".equals(text("numinfo2")) && "1".equals(text("numinfo3")) && "1".equals(text("numinfo4")));
		assertEquals(View.GONE, d.current().findViewById(R.id.numinfo1).getVisibility());
		d.tap("shl");
		d.waitForActivity(NewsInfoActivity.class);
		d.waitForText("你的视频《新排的扇子舞》已通过审核");
		d.back();
		d.tap("pinglunl");
		d.waitForActivity(NewsInfoActivity.class);
		d.waitForText("评论了你的视频：跳得真好！");
		assertTrue(d.texts().contains("评论了你的视频：ok"));
		// Deleting all comment notices empties that group. After return, the red dot on Home is
		// gone and the server's group 2 reports a total of 0.
		d.tap("bianji");
		d.tap("all");
		d.tap("delete");
		d.tapText("确定");
		d.waitForText("暂无消息");
		d.back();
		d.waitForActivity(MainActivity.class);
		d.tap("xtx");
		d.waitForActivity(NewsInfoActivity.class);
		d.waitForText("欢迎使用，新版本已上线");
		d.back();
		d.waitForActivity(MainActivity.class);
		d.tap("homeBtn");
		d.waitFor("no red dot", () -> d.view("newsDot2") == null);
		d.waitFor("deleted", () -> d.get("notice/secondLevel?groupId=2&page=1&size=10", d.passport("13800000001")).contains("\"total\":0"));
	}

	@Test
	public void aRowAppendedAndNotYetDrawnCountsAsUncheckedWhenDeleting() {
		// The row is appended to the lists after the adapters are built, and no row view is ever
		// drawn. `getchecked` therefore returns an empty string from both adapter types.
		List<Videoinfo> messages = new ArrayList<>(), videos = new ArrayList<>();
		NesAdapter news = new NesAdapter(RuntimeEnvironment.getApplication(), messages, null, "2", null);
		VideosAdapter mine = new VideosAdapter(RuntimeEnvironment.getApplication(), videos, null, "myvideo");
		Videoinfo row = new Videoinfo();
		row.setId("9");
		messages.add(row);
		videos.add(row);
		assertEquals("", news.getchecked());
		assertEquals("", mine.getchecked());
	}

	@Test
	public void aJoinRequestIsAcceptedFromTheTeamMessages() {
		// The same passport is used to send the join request and later to confirm membership
		// through `team/isInTeam`.
		String li = d.passport("13800000004");
		d.get("team/member/join?tid=1", li);
		signIn("13800000001");
		d.tap("msgBtn");
		d.waitFor("team count", () -> "1".equals(text("numinfo5")));
		d.tap("teamNews");
		d.waitForActivity(NewsInfoActivity.class);
		d.waitForText("小李 申请加入舞队 西湖晨光舞队");
		d.tap("acceptBtn");
		d.waitForToast("已同意加入舞队");
		assertTrue(d.get("team/isInTeam", li).contains("\"inTeam\":true"));
	}

	// ------------------------------------------------------------------ 7. older screens

	@Test
	public void olderListScreensRunWithTheirExtras() {
		signIn("13800000001");
		collectTheCourse();
		// Each older screen is started directly with the extras it reads, such as `userid`, and
		// must show data from the server.
		d.start(new Intent(d.current(), VideoActivity.class));
		d.waitForText("健身操公开课");
		d.back();
		d.start(new Intent(d.current(), MycollectActivity.class));
		d.waitForText("健身操公开课");
		d.back();
		d.start(new Intent(d.current(), MyVideoActivity.class));
		d.waitForText("小苹果广场舞");
		d.tap("noaccept");
		d.waitForText("新排的扇子舞");
		d.back();
		d.start(new Intent(d.current(), MyVideoByUidActivity.class).putExtra("userid", "3"));
		d.waitForText("明星舞团表演");
		d.back();
		d.start(new Intent(d.current(), MyGuanzhuActivity.class).putExtra("userid", "1"));
		d.waitForText("王姐");
		d.back();
		d.start(new Intent(d.current(), NewsItemActivity.class));
		d.waitFor("comment count", () -> "1".equals(text("numinfo2")));
		d.tap("pinglunl");
		d.waitForActivity(NewsInfoActivity.class);
		d.waitForText("评论了你的视频：跳得真好！");
	}

	// ------------------------------------------------------------------ helpers

	/** Signs in as 13800000001 and opens her profile from Me. */
	private void openMyProfile() {
		signIn("13800000001");
		d.tap("userBtn");
		d.tap("pageHead");
		d.waitForActivity(Person_CenterActivity.class);
		d.waitForText("王美");
	}

	/** Signs in as 13800000001, opens the profile and crops a gallery picture as the avatar. */
	private void cropANewAvatar() throws Exception {
		openMyProfile();
		d.tap("imageurl");
		d.tap("pick_usepic");
		d.pickPicture("photo.png");
		d.answerCrop();
	}

	/**
	 * Tapping the messages tab while signed out leads to the login screen, where the account signs
	 * in with the shared password.
	 */
	private void signIn(String account) {
		d.enter();
		d.tap("msgBtn");
		d.signIn(account, "123456");
		d.waitForActivity(MainActivity.class);
	}

	/** Opens 健身操公开课 (video 3), collects it as 13800000001 and goes back to the home screen. */
	private void collectTheCourse() {
		item("健身操公开课");
		d.waitForActivity(playerActivity.class);
		d.waitForText("王姐");
		d.tap("collect_Btn");
		// The collect is confirmed on the server: the account's collection must list video 3
		// before the test goes back.
		String me = d.passport("13800000001");
		d.waitFor("collected", () -> d.get("video/myStore?currentPage=1&pagesize=10", me).contains("\"videoId\":3"));
		d.back();
		d.waitForActivity(MainActivity.class);
	}

	private String text(String id) {
		// Returns null for an absent view, so the `waitFor` checks that compare a count simply
		// stay false until the view appears.
		View v = d.view(id);
		return v == null ? null : ((android.widget.TextView) v).getText().toString();
	}

	/** Taps the list or grid item that shows this text. */
	private void item(String text) {
		// Climbs from the matched text up to the list's direct child, since `getPositionForView`
		// and `performItemClick` need that child and not a nested text view.
		d.waitFor("item " + text, () -> d.viewWithText(text) != null);
		View v = d.viewWithText(text);
		while (!(v.getParent() instanceof AdapterView)) {
			v = (View) v.getParent();
		}
		AdapterView<?> list = (AdapterView<?>) v.getParent();
		int n = list.getPositionForView(v);
		list.performItemClick(v, n, list.getItemIdAtPosition(n));
		d.settle();
	}

	/** The adapter position of the row that shows this text. */
	private int position(String list, String text) {
		// Only drawn children are searched, so the child index is offset by the first visible
		// position. For example, child 1 with first visible position 3 gives adapter position 4.
		// If no row matches, an `AssertionError` is thrown.
		AdapterView<?> l = (AdapterView<?>) d.need(list);
		for (int i = 0; i < l.getChildCount(); i++) {
			if (l.getChildAt(i).findViewById(R.id.videoname) != null
					&& text.contentEquals(((android.widget.TextView) l.getChildAt(i).findViewById(R.id.videoname)).getText())) {
				return l.getFirstVisiblePosition() + i;
			}
		}
		throw new AssertionError("no row " + text);
	}
}
