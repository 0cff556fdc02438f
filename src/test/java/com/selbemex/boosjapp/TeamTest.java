/*
 * Drives the dance-team screens from the Me tab with an AppDriver, signing in as seed accounts,
 * and checks both the screen texts and the server's own answers for teams, members, notices and
 * missions. Most tests share the same path: signIn enters the app and signs in, openMyTeam waits
 * until the app knows the user's team before tapping into it, and server state is read back with
 * d.get and a passport. Some tests change accounts on one phone by signing out and in again.
 */
package com.selbemex.boosjapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.selbemex.Common.Commdata;

/** Dance teams: creating, finding and joining, the team page, notices, missions and managing a team. */
@RunWith(AppRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TeamTest {
	private final AppDriver d = new AppDriver();

	// ------------------------------------------------------------------ 1. create

	@Test
	public void createsATeamWithAPictureAndLeadsIt() throws Exception {
		// Storage is mounted for the picture pick, and the phone's fix is set before sign-in; the
		// server later reports the team at distance 0 from this same point.
		d.mountStorage();
		d.locatedAt(30.25, 120.15);
		signIn("13800000004", "小李");
		d.tap("teamBtn");
		d.waitForActivity(newTeam.class);
		d.tap("leaderBtn");
		d.waitForActivity(creatTeam.class);
		d.type("teamName_t", "滨江舞队");
		d.type("local_t", "滨江公园");
		// The avatar goes through three answers: the picker's gallery option, a new picture, then
		// the crop request.
		d.tap("headImg");
		d.tap("pick_usepic");
		d.pickPicture("team.png");
		d.answerCrop();
		d.tap("createBtn");
		d.waitForActivity(teamInfo.class);
		d.waitForText("滨江舞队");
		String t = d.texts();
		// Screen texts come joined by newlines in view order, so each expected run of lines must
		// sit together; the full text is the failure message.
		assertTrue(t, t.contains("我的舞队\n滨江舞队\n1级") && t.contains("小李\n1\n滨江公园"));
		// The team stands where the phone was, with the uploaded picture as its avatar.
		JSONObject near = new JSONObject(d.get("team/search?page=1&size=1&lat=30.25&lon=120.15", null)).getJSONObject("body")
				.getJSONArray("records").getJSONObject(0);
		assertEquals("滨江舞队", near.getString("name"));
		assertEquals("0", near.getString("distance"));
		// A default avatar would keep the seed file name, so this ending shows the uploaded
		// picture replaced it.
		assertFalse(near.getString("avatar").endsWith("/team1.png"));
	}

	// ------------------------------------------------------------------ 2. find and join

	@Test
	public void joinsATeamFromTheRankingAndTheLeaderAccepts() {
		signIn("13800000004", "小李");
		d.tap("homeBtn");
		d.tap("channel_hd");
		d.waitForActivity(teamListActivity.class);
		d.waitForText("浦江健身队");
		d.row("myTeamlist", 1);
		d.waitForActivity(teamInfo.class);
		d.waitForText("西湖晨光舞队");
		d.tap("joinBtn");
		// The join request confirms only by toast, so the wait polls the latest toast text.
		d.waitFor("the request", () -> "申请已提交，请等待领队的审核。".equals(ShadowToast.getTextOfLatestToast()));
		d.back();
		d.back();
		d.waitForActivity(MainActivity.class);
		// Only the team leader can accept, so the same phone signs out and in again with the
		// leader's account.
		signOut();
		d.signInFromMe("13800000001", "舞友小美");
		d.tap("msgBtn");
		d.tap("teamNews");
		d.waitForActivity(NewsInfoActivity.class);
		d.waitForText("小李 申请加入舞队 西湖晨光舞队");
		d.tap("acceptBtn");
		d.waitFor("accepted", () -> "已同意加入舞队".equals(ShadowToast.getTextOfLatestToast()));
		d.back();
		d.waitForActivity(MainActivity.class);
		d.tap("userBtn");
		openMyTeam();
		d.tap("teamline");
		d.waitForText("小李");
		// After one quit the server counts 1 member (as the member test shows), so the seed team
		// has 2; the accepted join makes 3.
		assertTrue(d.texts().contains("舞队成员(3)"));
	}

	@Test
	public void searchesTeamsNearbyByHotWordAndKeyword() {
		openTeamSearch();
		// Distances are measured from the point openTeamSearch sets, and the nearer team must be
		// listed first.
		d.waitForText("7.4km");
		String t = d.texts();
		assertTrue(t, t.indexOf("浦江健身队") < t.indexOf("西湖晨光舞队") && t.contains("156.6km"));
		// The search box is focused and settle runs the pending UI work before a hot word can be
		// tapped.
		d.need("searchText").requestFocus();
		d.settle();
		d.row("hotg", 1);
		d.waitFor("the teams of 健身", () -> d.texts().contains("浦江健身队") && !d.texts().contains("西湖晨光舞队"));
		d.type("searchText", "西湖");
		d.tap("goSearchBtn");
		d.waitFor("the teams of 西湖", () -> d.texts().contains("西湖晨光舞队") && !d.texts().contains("浦江健身队"));
		d.row("myTeamlist", 1);
		d.waitForActivity(teamInfo.class);
		d.waitForText("申请加入");
		d.back();
		d.back();
		d.tap("teamBtn");
		d.tap("memberBtn");
		d.waitForActivity(MydanceTeamActivity.class);
		d.need("searchText").requestFocus();
		d.settle();
		// The history lists the newest search first: the typed keyword, then the hot word tapped
		// before it; textsIn gives one line per TextView.
		assertEquals("西湖\n健身\n", textsIn(d.need("hisg")));
	}

	@Test
	public void cancellingAnEmptySearchShowsTheTeamsAgain() {
		openTeamSearch();
		d.waitForText("浦江健身队");
		d.need("searchText").requestFocus();
		d.settle();
		d.type("searchText", "西湖");
		// Typing then clearing leaves an empty query; searching with it must bring back the team
		// list and hide the history panel.
		d.type("searchText", "");
		d.tap("goSearchBtn");
		assertTrue("the team list shown", d.view("myTeamlist") != null);
		assertTrue("the history panel hidden", d.view("hot_his") == null);
	}

	// ------------------------------------------------------------------ 3. my team's page

	@Test
	public void aMemberSeesTheTeamInvitesAndQuits() throws Exception {
		signIn("13800000002", "阿强");
		openMyTeam();
		d.waitForText("西湖晨光舞队");
		String t = d.texts();
		// Header, leader line, latest notice and the mission's 1 of 2 sign-ins are all as the seed
		// has them.
		assertTrue(t, t.contains("我的舞队\n西湖晨光舞队\n3级") && t.contains("舞友小美\n2\n西湖文化广场")
				&& t.contains("本周六早上七点西湖文化广场集合排练") && t.contains("全员签到   (1/2)"));
		d.waitForText("欢乐广场原创舞");
		assertTrue(d.texts().contains("舞队舞蹈(2)"));
		d.tap("teamline");
		d.waitForText("备注：老队员");
		d.tap("inviteBtn");
		assertTrue(d.sharedText().startsWith("西湖晨光舞队\n领队:舞友小美\n场地:西湖文化广场"));
		d.tap("quitBtn");
		d.tap("sbtnok");
		d.waitFor("the quit", () -> "您已退出该舞队。".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(d.view("joinBtn") != null);
		// The server agrees: one member is left in team 1 after the quit.
		assertEquals(1, new JSONObject(d.get("team/detail?tid=1", null)).getJSONObject("body").getInt("memberCount"));
	}

	// ------------------------------------------------------------------ 4. notices

	@Test
	public void theLeaderPostsANoticeThatTheTeamPageShowsAndDeletesIt() {
		signIn("13800000001", "舞友小美");
		openMyTeam();
		d.tap("notice_bar");
		d.waitForActivity(noticeList.class);
		d.waitForText("本周六早上七点西湖文化广场集合排练");
		d.type("edit_t", "周日停练一次");
		d.tap("saveBtn");
		d.waitForText("周日停练一次");
		d.back();
		d.waitForActivity(teamInfo.class);
		// contentEquals compares the TextView's CharSequence directly; the wait covers the page
		// reloading its notice on return.
		d.waitFor("the latest notice", () -> "周日停练一次".contentEquals(((TextView) d.need("notice_t")).getText()));
		d.tap("notice_bar");
		d.waitForActivity(noticeList.class);
		d.waitForText("周日停练一次");
		d.tap("delBtn");
		d.tap("sbtnok");
		assertFalse(d.texts().contains("周日停练一次"));
		d.back();
		// Deleting the new notice makes the team page fall back to the seed notice.
		d.waitFor("the notice before", () -> "本周六早上七点西湖文化广场集合排练".contentEquals(((TextView) d.need("notice_t")).getText()));
	}

	@Test
	public void anEmptyNoticeIsRefused() throws Exception {
		signIn("13800000001", "舞友小美");
		openMyTeam();
		d.tap("notice_bar");
		d.waitForActivity(noticeList.class);
		d.waitForText("本周六早上七点西湖文化广场集合排练");
		d.tap("saveBtn");
		assertEquals("您还没有填写内容", ShadowToast.getTextOfLatestToast());
		// The pause lets any request reach the server; the bulletin total must still be the seed's
		// one notice.
		d.pause(300);
		assertEquals(1, new JSONObject(d.get("team/bulletin/list?tid=1&page=1&pageSize=10", d.passport("13800000001"))).getJSONObject("body").getInt("total"));
	}

	// ------------------------------------------------------------------ 5. missions

	@Test
	public void signingInMovesTheMissionAndMyContribution() {
		// The leader signed in today on her phone; the member's sign-in completes the mission.
		d.get("user/sign", d.passport("13800000001"));
		signIn("13800000002", "阿强");
		openMyTeam();
		// The leader's server-side sign-in above plus the member's make 2 of 2.
		d.waitForText("全员签到   (2/2)");
		d.tap("missionBar");
		d.waitForActivity(missionActivity.class);
		d.waitForText("全员签到(2/2)");
		String t = d.texts();
		assertTrue(t, t.contains("我的贡献值：\n30") && t.contains("上传视频(0/1)") && t.contains("连续签到 1 天。") && t.contains("今日上传视频 0 个。"));
		d.tap("contributeBar");
		d.waitForActivity(contributeActivity.class);
		d.waitForText("完成任务：全员签到");
		// Formatted with the JVM's default zone and yyyy-MM-dd, the same form each contribution
		// entry shows.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		t = d.texts();
		assertTrue(t, t.contains("每日签到\n" + today) && t.contains("完成任务：全员签到\n" + today) && t.contains("\n20\n"));
	}

	// ------------------------------------------------------------------ 6. managing

	@Test
	public void theLeaderEditsTheTeamWithAPictureThenDissolvesIt() throws Exception {
		d.mountStorage();
		signIn("13800000001", "舞友小美");
		openMyTeam();
		d.tap("setBtn");
		d.waitForActivity(teamSet.class);
		d.type("teamName_t", "西湖晨光二队");
		d.type("local_t", "柳浪闻莺");
		d.tap("headImg");
		d.tap("pick_usepic");
		d.pickPicture("team.png");
		d.answerCrop();
		d.tap("saveBtn");
		d.waitForActivity(teamInfo.class);
		d.waitForText("西湖晨光二队");
		assertTrue(d.texts().contains("柳浪闻莺"));
		// The edit must reach the server too: team 1's avatar no longer ends with the seed file
		// name.
		assertFalse(new JSONObject(d.get("team/detail?tid=1", null)).getJSONObject("body").getString("avatar").endsWith("/team1.png"));
		d.tap("setBtn");
		d.waitForActivity(teamSet.class);
		d.tap("quitBtn");
		d.tap("sbtnok");
		d.waitForActivity(MainActivity.class);
		// Once dissolved, the detail request for team 1 answers with this code.
		assertEquals(14749703, new JSONObject(d.get("team/detail?tid=1", null)).getInt("code"));
	}

	@Test
	public void theLeaderRemovesADanceAndAMemberAndNotesHerself() {
		signIn("13800000001", "舞友小美");
		openMyTeam();
		d.tap("setBtn");
		d.waitForActivity(teamSet.class);
		d.tap("videoListBtn");
		d.waitForActivity(DanceTeamManageActivity.class);
		d.waitForText("欢乐广场原创舞");
		// The seed team has 2 dances; deleting row 0 leaves the 1 that the team page counts later.
		d.tapInRow("myvideolist", 0, "deleteimage");
		d.tap("sbtnok");
		d.waitFor("the dance removed", () -> !d.texts().contains("欢乐广场原创舞"));
		d.back();
		d.tap("memberListBtn");
		d.waitForActivity(DanceJoinerManageActivity.class);
		d.waitForText("阿强");
		// Row 0 is the leader herself, whose note the team page later shows; row 1 is the one
		// member, removed below, taking the members from 2 to 1.
		d.tapInRow("myvideolist", 0, "upbeizhu");
		d.type("tishitext", "领舞");
		d.tap("sbmok");
		d.waitForText("领舞");
		d.tapInRow("myvideolist", 1, "deleteimage");
		d.tap("sbtnok");
		d.waitFor("the member removed", () -> !d.texts().contains("阿强"));
		d.back();
		d.back();
		d.waitForActivity(teamInfo.class);
		d.tap("teamline");
		d.waitForText("备注：领舞");
		assertTrue(d.texts().contains("舞队成员(1)"));
		assertFalse(d.texts().contains("阿强"));
		d.tap("danceline");
		d.waitForText("舞队舞蹈(1)");
		assertFalse(d.texts().contains("欢乐广场原创舞"));
	}

	// ------------------------------------------------------------------ helpers

	/** Enters the app and signs in from Me as this seed user. */
	private void signIn(String account, String name) {
		d.enter();
		d.signInFromMe(account, name);
	}

	/** Signs in 小李 near Shanghai and opens the team search from Me (team → member). */
	private void openTeamSearch() {
		d.locatedAt(31.2, 121.4);
		signIn("13800000004", "小李");
		d.tap("teamBtn");
		d.waitForActivity(newTeam.class);
		d.tap("memberBtn");
		d.waitForActivity(MydanceTeamActivity.class);
	}

	/** Me → settings → 退出登录. */
	private void signOut() {
		d.openSettings();
		d.tapText("退出登录");
		d.waitForActivity(MainActivity.class);
	}

	/** Me → 我的舞队, once Me has learnt the user's team. */
	private void openMyTeam() {
		// teamBtn leads to the create-or-join screen for a user without a team, so the tap waits
		// until the user's team position is no longer -1.
		d.waitFor("the team check", () -> ((Commdata) RuntimeEnvironment.getApplication()).getUser_2().getTeamPosition() != -1);
		d.tap("teamBtn");
		d.waitForActivity(teamInfo.class);
	}

	/**
	 * Walks depth first in child order, one line per TextView (buttons and edit boxes included); a
	 * TextView's own children are not visited and other leaf views add nothing.
	 */
	private static String textsIn(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "\n";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(textsIn(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
