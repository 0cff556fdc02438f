/*
 * Exercises the download and upload screens and the quit dialog against the local server, with
 * external storage mounted for every test. Held takes the place of the AsyncTask executor where a
 * test must see transfers queued, paused or stopped before any byte moves; release then lets them
 * run. The row helpers find a view by title inside the download or upload list, and myVideo and
 * fetch read the server's view of the signed-in user's uploads, so each result is checked both on
 * screen and on the server.
 */
package com.selbemex.boosjapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbemex.Common.Commdata;
import com.selbemex.math.sqlHelper;
import com.selbemex.net.httpData;
import com.selbemex.net.streamDownLoadManager;
import com.selbemex.view.videoPreLocalView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Downloads (downloadActivity), uploads (UploadvideoActivity → UploadListActivity) and the quit dialog. */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TransferTest {
	private final AppDriver d = new AppDriver();

	@Before
	public void storage() {
		// Downloads, picked files and shared copies are all written under external storage, so it
		// is mounted before each test.
		d.mountStorage();
	}

	@Test
	public void uploadAPickedVideoShowsItUploadedAndInReview() throws Exception {
		signIn();
		File picked = pickVideo("dance.mp4");
		d.waitForActivity(UploadvideoinfoActivity.class);
		d.type("title", "我的新舞蹈");
		d.type("miaoshu", "周末练习");
		d.type("biaoqian", "广场舞，练习");
		d.tap("shangchuan");
		d.waitForActivity(UploadListActivity.class);
		// The done tab is tapped again on each poll, so every check reads a freshly shown list.
		d.waitFor("the upload to finish", () -> {
			d.tap("downListBtn");
			return d.texts().contains("我的新舞蹈");
		});
		JSONObject mine = myVideo("我的新舞蹈");
		assertEquals(101, mine.getInt("status"));
		assertEquals("周末练习", mine.getString("intro"));
		// The full-width comma typed in the tags arrives at the server as an ASCII comma: "广场舞，练习"
		// becomes "广场舞,练习".
		assertEquals("广场舞,练习", mine.getString("tag"));
		// The server's stored file must equal the picked file byte for byte.
		assertTrue(Arrays.equals(Files.readAllBytes(picked.toPath()), fetch(mine.getString("link"))));
		// The same clip again: once uploaded, it leaves the uploading list too.
		d.tap("nameText");
		d.waitForActivity(UploadvideoActivity.class);
		pickVideo("dance.mp4");
		upload("再跳一次");
		// Polls the server up to 400 times at 50 ms, about 20 seconds, since this upload is not
		// awaited on screen.
		for (int i = 0; i < 400 && myVideo("再跳一次") == null; i++) {
			Thread.sleep(50);
		}
		d.tap("downingBtn");
		assertTrue(d.texts().contains("暂无上传视频"));
	}

	@Test
	public void anUnfinishedDownloadResumesWithRangePausesAndStartsAgain() throws Exception {
		// What an earlier run left when the user quit mid-download: the row at byte 1000, and those bytes on disk.
		byte[] video = Files.readAllBytes(Paths.get("stubs/server/files/sample1.mp4"));
		Application app = RuntimeEnvironment.getApplication();
		File part = new File(app.getExternalFilesDir(""), "download/健身操公开课.mp4");
		part.getParentFile().mkdirs();
		// The partial file holds the first 1000 bytes of the sample, matching the row's saved
		// position below, so a resume must fetch from byte 1000 onward.
		Files.write(part.toPath(), Arrays.copyOf(video, 1000));
		ContentValues row = new ContentValues();
		row.put("vid", "3");
		row.put("type", "video");
		row.put("vname", "健身操公开课");
		row.put("uname", "王姐");
		row.put("vUrl", d.url("files/sample1.mp4") + "?t=1");
		row.put("position", 1000);
		row.put("done", "0");
		sqlHelper db = new sqlHelper(app);
		db.getWritableDatabase().insert("downList", null, row);
		db.close();
		// Created before the app starts, so every background transfer waits until release.
		Held net = new Held();

		d.enter();
		openDownloads();
		// Start, pause and start again while nothing can run: only the row's buttons change,
		// ending on the pause button.
		click(in("健身操公开课", "goonBtn"));
		click(in("健身操公开课", "waitBtn"));
		click(in("健身操公开课", "goonBtn"));
		assertTrue(in("健身操公开课", "waitBtn").isShown());
		d.tap("stopAllBtn");
		assertTrue(in("健身操公开课", "goonBtn").isShown());
		// Released after stop-all, the held tasks may run, but the file must stay at 1000 bytes
		// and the row must stay listed.
		net.release();
		d.pause(1500);
		assertTrue(d.texts().contains("健身操公开课"));
		assertEquals(1000, part.length());
		d.tap("startAllBtn");
		d.waitFor("the download to finish", () -> !d.texts().contains("健身操公开课"));
		d.tap("downListBtn");
		d.waitForText("健身操公开课");
		assertTrue(d.texts().contains("3K"));
		// The finished file equals the whole sample, so the resumed part was appended after the
		// first 1000 bytes.
		assertTrue(Arrays.equals(video, Files.readAllBytes(part.toPath())));
	}

	@Test
	public void downloadedVideoAndSongPlayShareAndDelete() throws Exception {
		List<DataSource> played = new ArrayList<>();
		// Records each data source the player opens and gives every one a 60-second length.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			played.add(ds);
			return new ShadowMediaPlayer.MediaInfo(60000, 0);
		});
		d.enter();
		queueVideo("3", "健身操公开课", "王姐");
		JSONObject song = new JSONObject().put("vid", "1").put("vname", "小苹果").put("downUrl", d.url("files/song1.mp3"));
		assertEquals("舞曲已加入下载列表", streamDownLoadManager.downloadMusic(song));
		openDownloads();
		d.waitFor("both downloads to finish", () -> !d.texts().contains("健身操公开课") && !d.texts().contains("小苹果"));
		d.tap("downListBtn");
		d.waitForText("健身操公开课");
		assertTrue(d.texts(), d.texts().contains("小苹果"));
		assertTrue(d.texts().contains("3K") && d.texts().contains("4K") && d.texts().contains("总空间"));

		// the song plays and pauses in its row
		click(in("小苹果", "goonBtn"));
		assertTrue(in("小苹果", "waitBtn").isShown());
		// The song must play from the download folder under its title.
		assertTrue(played.contains(DataSource.toDataSource(streamDownLoadManager.getDownloadPath() + "小苹果.mp3")));
		click(in("小苹果", "waitBtn"));
		assertTrue(in("小苹果", "goonBtn").isShown());

		// the share panel copies the video into the gallery folder
		File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dcim.mkdirs();
		click(in("健身操公开课", "send2pcBtn"));
		d.tap("xc");
		assertEquals("文件分享成功！！！", ShadowToast.getTextOfLatestToast());
		// The copy in DCIM has the downloaded video's full 4044 bytes.
		assertEquals(4044, new File(dcim, "健身操公开课.mp4").length());
		d.tap("cancel_share");

		// the video plays from the local file in the player
		click(in("健身操公开课", "preImage"));
		d.waitForActivity(playerActivity.class);
		// Built from the same path as a Uri, so it matches the source the player opened for the
		// local file.
		DataSource local = DataSource.toDataSource(d.current(), Uri.parse(streamDownLoadManager.getDownloadPath() + "健身操公开课.mp4"));
		d.waitFor("the local file to play", () -> played.contains(local));
		d.back();
		d.waitForActivity(downloadActivity.class);

		// edit mode deletes the song's row and its file
		File mp3 = new File(streamDownLoadManager.getDownloadPath() + "小苹果.mp3");
		assertTrue(mp3.exists());
		d.tap("editBtn");
		d.tap("delBtn");
		// Delete with nothing checked only prompts; after cancelling, one row is checked and
		// deleted for real.
		d.waitForText("您没有选择文件。");
		d.tapText("取消");
		click(in("小苹果", "delCheck"));
		d.tap("delBtn");
		d.waitForText("您确实要删除这个文件吗？");
		d.tapText("确定");
		assertFalse(d.texts().contains("小苹果"));
		assertFalse(mp3.exists());
		d.back();
		d.tap("meDownload");
		d.waitForActivity(downloadActivity.class);
		d.tap("downListBtn");
		d.waitForText("健身操公开课");
		// Reopened from Me, the list still lacks the song, so the delete reached the stored list
		// as well as the screen.
		assertFalse(d.texts().contains("小苹果"));
	}

	@Test
	public void anUploadWithoutATitleIsRefused() throws Exception {
		signIn();
		d.tap("chuanbtnb");
		// The upload choice dialog is opened and cancelled once before the real pick, and the pick
		// must still work.
		d.tapText("取消");
		pickVideo("dance.mp4");
		d.waitForActivity(UploadvideoinfoActivity.class);
		d.tap("shangchuan");
		assertEquals("请输入视频的标题", ShadowToast.getTextOfLatestToast());
		// After half a second the details screen must still be showing.
		d.pause(500);
		assertTrue(d.current() instanceof UploadvideoinfoActivity);
	}

	@Test
	public void aThirdUploadWaitsForTheTwoInTheQueue() throws Exception {
		// Never released, so both uploads stay queued and count toward the limit.
		new Held();
		signIn();
		pickVideo("one.mp4");
		upload("练习一");
		d.tap("nameText");
		d.waitForActivity(UploadvideoActivity.class);
		recordVideo();
		upload("练习二");
		assertTrue(d.texts().contains("练习一"));
		d.tap("nameText");
		d.waitForActivity(UploadvideoActivity.class);
		d.tap("chuanbtnb");
		d.tapText("确定");
		// A third pick is refused at the choice dialog with the two-upload message, and the screen
		// stays.
		assertEquals("您最多只能同时上传两个视频", ShadowToast.getTextOfLatestToast());
		assertTrue(d.current() instanceof UploadvideoActivity);
	}

	@Test
	public void uploadsPauseResumeAndCancelInTheList() throws Exception {
		Held net = new Held();
		signIn();
		pickVideo("one.mp4");
		upload("练习一");
		// The first tap pauses the upload, shown by the start icon.
		click(upload("练习一", "state"));
		assertEquals(R.drawable.down_start_w, icon(upload("练习一", "state")));
		// Tapping a paused upload's row then 2.5 s of simulated time cancels it, leaving the list
		// empty.
		click(upload("练习一", "cell"));
		d.later(2500);
		d.waitForText("暂无上传视频");

		d.tap("nameText");
		d.waitForActivity(UploadvideoActivity.class);
		pickVideo("two.mp4");
		upload("练习二");
		// A new upload shows the stop icon even while Held keeps it from running.
		assertEquals(R.drawable.down_stop_w, icon(upload("练习二", "state")));
		click(upload("练习二", "state"));
		assertEquals(R.drawable.down_start_w, icon(upload("练习二", "state")));
		net.release();
		d.pause(1500);
		// Released while paused, the upload must not reach the server.
		assertNull(myVideo("练习二"));
		click(upload("练习二", "state"));
		assertEquals(R.drawable.down_stop_w, icon(upload("练习二", "state")));
		d.waitFor("the upload to finish", () -> {
			d.tap("downListBtn");
			return d.texts().contains("练习二");
		});
		assertFalse(d.texts().contains("练习一"));
		assertEquals(101, myVideo("练习二").getInt("status"));
		// The cancelled upload never reached the server either.
		assertNull(myVideo("练习一"));
	}

	@Test
	public void backWhileDownloadingAsksBeforeQuitting() throws Exception {
		new Held();
		d.enter();
		d.waitForText("检测到新版本 2.8.0");
		d.tapText("取消");
		queueVideo("3", "健身操公开课", "王姐");
		d.back();
		d.waitForText("退出将停止所有下载，您回来时可以在下载列表中再次开启，您确定要退出吗？");
		d.tapText("取消");
		assertFalse(d.texts().contains("退出将停止所有下载"));
		assertTrue(d.current() instanceof MainActivity);
		openDownloads();
		// Cancelling the quit dialog leaves the download running, still showing its pause button.
		assertTrue(in("健身操公开课", "waitBtn").isShown());
	}

	@Test
	public void downloadProgressStillUpdatesAfterLeavingAndComingBack() throws Exception {
		Held net = new Held();
		d.enter();
		queueVideo("3", "健身操公开课", "王姐");
		openDownloads();
		assertTrue(in("健身操公开课", "waitBtn").isShown());
		// The screen is left and shown again before the transfer runs, so its progress must reach
		// the screen as it is now.
		d.leaveAndComeBack();
		net.release();
		d.waitFor("the download to leave the downloading tab", () -> !d.texts().contains("健身操公开课"));
		d.tap("downListBtn");
		d.waitForText("健身操公开课");
	}

	@Test
	public void deletingTheOneCheckedUploadRemovesItFromTheList() throws Exception {
		signIn();
		pickVideo("dance.mp4");
		upload("我的新舞蹈");
		d.waitFor("the upload to finish", () -> {
			d.tap("downListBtn");
			return d.texts().contains("我的新舞蹈");
		});
		d.tap("bianji");
		// Exactly one row is checked before delete.
		click(upload("我的新舞蹈", "cbCheckBox"));
		d.tap("delete");
		d.tapText("确定");
		assertFalse(d.texts(), d.texts().contains("我的新舞蹈"));
	}

	// ---------------------------------------------------------------- helpers

	/** Fills in the details screen and presses 上传; waits for the upload list. */
	private void upload(String title) {
		d.waitForActivity(UploadvideoinfoActivity.class);
		d.type("title", title);
		d.tap("shangchuan");
		d.waitForActivity(UploadListActivity.class);
		d.waitForText(title);
	}

	/** The view with this id in the upload list row that shows this title. */
	private View upload(String title, String id) {
		d.waitForText(title);
		ViewGroup list = (ViewGroup) d.view("videos");
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Rows are matched by their videoname text, and the id is looked up inside that row
			// only.
			if (title.equals(((TextView) row.findViewById(R.id.videoname)).getText().toString()))
				return row.findViewById(d.id(id));
		}
		// The failure shows every screen text, to tell a missing row from a renamed one.
		throw new AssertionError("no row " + title + "\n" + d.texts());
	}

	private static int icon(View v) {
		// The resource id the drawable was created from, compared with R.drawable ids.
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	/** Records a video with the camera app: it writes the file the intent names and answers OK. */
	private void recordVideo() throws Exception {
		d.setUpMediaStore();
		d.tap("chuanbtn");
		d.tapText("确定");
		// The capture request is the last intent handed to another app.
		Intent rec = d.outside.get(d.outside.size() - 1);
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, rec.getAction());
		// The camera's part: the sample is written to the file the intent names before the OK
		// answer.
		Files.write(d.cameraFile(rec).toPath(), Files.readAllBytes(Paths.get("stubs/server/files/sample2.mp4")));
		d.answer(MediaStore.ACTION_VIDEO_CAPTURE, new Intent());
	}

	/** Background transfers wait until released, as on a slow network. */
	private static final class Held implements Executor {
		/**
		 * Tasks submitted while closed, kept in order until release.
		 */
		private final List<Runnable> waiting = new ArrayList<>();
		private boolean open;

		Held() {
			// From here on, AsyncTask work submitted through the paused shadow goes through this
			// executor.
			ShadowPausedAsyncTask.overrideExecutor(this);
		}

		@Override
		public synchronized void execute(Runnable r) {
			// Once open, each task runs at once on a thread of its own.
			if (open)
				new Thread(r).start();
			else
				waiting.add(r);
		}

		/**
		 * Synchronized like execute, so no task submitted during release is lost or started twice.
		 */
		synchronized void release() {
			open = true;
			for (Runnable r : waiting)
				new Thread(r).start();
			waiting.clear();
		}
	}

	/** Queues a video download as the player's download dialog does: the dl address, then the manager. */
	private void queueVideo(String vid, String title, String uname) throws Exception {
		JSONObject dl = httpData.getVideoDownloadInfo(vid);
		JSONObject info = new JSONObject().put("vid", vid).put("vname", title).put("uname", uname)
				.put("imageUrl", d.url("files/thumb3.png")).put("downUrl", dl.optString("url", "") + "?" + dl.optString("t", ""));
		// The manager answers with its confirmation text, which must be the added-to-list message.
		assertEquals("已加入下载列表", streamDownLoadManager.downloadVideo(info));
	}

	private void openDownloads() {
		d.tap("userBtn");
		d.tap("meDownload");
		d.waitForActivity(downloadActivity.class);
	}

	private void click(View v) {
		v.performClick();
		// settle runs the UI work the click posted before the next check.
		d.settle();
	}

	/** The view with this id in the download row that shows this title. */
	private View in(String title, String id) {
		d.waitForText(title);
		int n = d.id(id);
		ViewGroup list = (ViewGroup) d.view("downList");
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Only videoPreLocalView rows carry titles; other children of the list are skipped.
			if (row instanceof videoPreLocalView && title.equals(((videoPreLocalView) row).getTitle()))
				return row.findViewById(n);
		}
		throw new AssertionError("no row " + title + "\n" + d.texts());
	}

	/** Signs in as the first seed user on the way to the upload screen (Me → 上传视频). */
	private void signIn() {
		d.enter();
		d.tap("userBtn");
		d.tap("chuanline");
		d.signIn("13800000001", "123456");
		d.waitForActivity(MainActivity.class);
		d.waitForText("舞友小美");
		// After sign-in the app is back on Me, so the upload entry is tapped a second time.
		d.tap("chuanline");
		d.waitForActivity(UploadvideoActivity.class);
	}

	/** Picks a small video file from the gallery, as the gallery app answers ACTION_PICK. */
	private File pickVideo(String name) throws Exception {
		d.tap("chuanbtnb");
		d.tapText("确定");
		// The choice must have handed a pick intent to another app, which pickFile then answers
		// with the sample file.
		assertEquals(Intent.ACTION_PICK, d.outside.get(d.outside.size() - 1).getAction());
		return d.pickFile(new File("stubs/server/files/sample1.mp4"), name);
	}

	/** My uploads as the server lists them (video/myVideo): the one with this title, or null. */
	private JSONObject myVideo(String title) throws Exception {
		// One page of 20 of the user's uploads; a title not on it counts as absent.
		JSONArray list = new JSONObject(new String(fetch(d.url("video/myVideo?currentPage=1&pageSize=20")), "UTF-8"))
				.getJSONObject("body").getJSONArray("records");
		for (int i = 0; i < list.length(); i++)
			if (title.equals(list.getJSONObject(i).getString("title")))
				return list.getJSONObject(i);
		return null;
	}

	/** The answer to a GET with the signed-in user's passport. */
	private byte[] fetch(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// The signed-in user's head value goes in the passport header, so the server answers for
		// that user.
		c.setRequestProperty("selbemex-passport", ((Commdata) d.current().getApplication()).getUser_2().getHead());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = c.getInputStream()) {
			byte[] b = new byte[4096];
			// Copies in 4096-byte blocks until read returns -1 at end of stream.
			for (int n; (n = in.read(b)) != -1;)
				out.write(b, 0, n);
		}
		return out.toByteArray();
	}
}
