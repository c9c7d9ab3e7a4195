/*
 * Follows a logged-in user from their own profile through their followed users to another user's
 * profile. From there it checks unfollowing and following again, private chat and reporting, both
 * on screen and in the backend store. followedUser() is the shared entry point: it waits first for
 * the grid's single cell, then for the other profile's name, since both fill after data loads.
 * follow() scans the backend's follows rows so a test can tell whether the relation exists after
 * each tap. The last test builds the other-user screen with nobody logged in, to check that a
 * guest is sent to login.
 */
package com.qualatia.tips.account;

import static com.qualatia.tips.Screens.home;
import static com.qualatia.tips.Screens.next;
import static com.qualatia.tips.Screens.tap;
import static com.qualatia.tips.Screens.text;
import static com.qualatia.tips.Screens.texts;
import static com.qualatia.tips.Screens.type;
import static com.qualatia.tips.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.qualatia.tips.FollowedActivity;
import com.qualatia.tips.Host;
import com.qualatia.tips.LoginActivity;
import com.qualatia.tips.MainActivity;
import com.qualatia.tips.OtherInfoActivity;
import com.qualatia.tips.R;
import com.qualatia.tips.ReportActivity;
import com.qualatia.tips.UserInfoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import io.rong.imkit.activity.ConversationActivity;

/** Followed users, another user's profile, follow and unfollow, private chat and report, as user 1 who follows user 3. */
@RunWith(RobolectricTestRunner.class)
public class OtherUsersTest {

	/** Profile → followed users → the first one (老张看世界, uid 3). */
	private OtherInfoActivity followedUser() throws Exception {
		MainActivity main = home();
		assertTrue(Host.login("13800000001", "123456"));
		tap(main, R.id.main_bottom_people);
		UserInfoActivity profile = next(main, UserInfoActivity.class);
		tap(profile, R.id.user_info_follow_parent);
		FollowedActivity followed = next(profile, FollowedActivity.class);
		GridView grid = followed.findViewById(R.id.followed_gv);
		// The grid has no cells until its adapter is set, so the test waits for both the adapter
		// and exactly one cell.
		assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 1));
		View cell = grid.getChildAt(0);
		assertEquals("老张看世界", text(cell, R.id.tv_nick_digg_list));
		cell.performClick();
		OtherInfoActivity other = next(followed, OtherInfoActivity.class);
		assertTrue(waitFor(() -> text(other, R.id.user_info_user_name).equals("老张看世界")));
		return other;
	}

	/**
	 * True only for VISIBLE. Both GONE and INVISIBLE count as hidden.
	 */
	private static boolean shown(Activity screen, int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Returns the first row matching both uid and fuid, or null when there is none. The list is
	 * fetched again on each pass, so it reflects the store at the moment of the call.
	 */
	private static JSONObject follow(String uid, String fuid) {
		for (int i = 0; i < Backend.store().list("follows").length(); i++) {
			JSONObject row = Backend.store().list("follows").optJSONObject(i);
			if (row.optString("uid").equals(uid) && row.optString("fuid").equals(fuid)) {
				return row;
			}
		}
		return null;
	}

	@Test
	public void aFollowedUsersProfileShowsTheirIntroAndCanBeUnfollowedAndFollowedAgain() throws Exception {
		OtherInfoActivity other = followedUser();
		assertEquals("退休了，到处走走。", text(other, R.id.user_info_detail));
		// A user who is already followed shows the cancel-follow group, not the follow button.
		assertTrue(shown(other, R.id.user_info_follow_cancel_parent));
		// Their journeys are listed under the header.
		assertTrue(waitFor(() -> texts(other, R.id.lv_myjourney).size() == 1));
		assertTrue(texts(other, R.id.lv_myjourney).get(0).contains("角楼边的银杏黄了"));

		// Unfollowing swaps the controls and removes the backend row. Following again brings both
		// back.
		tap(other, R.id.user_info_friend_cancel);
		assertTrue(waitFor(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(shown(other, R.id.user_info_follow));
		assertEquals(null, follow("1", "3"));

		tap(other, R.id.user_info_follow);
		assertTrue(waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast())));
		assertTrue(shown(other, R.id.user_info_follow_cancel_parent));
		assertTrue(follow("1", "3") != null);
	}

	@Test
	public void aPrivateChatOpensWithTheUser() throws Exception {
		OtherInfoActivity other = followedUser();
		tap(other, R.id.user_info_sns);
		// The private chat starts ConversationActivity with the target's uid and display name as
		// query parameters of the intent's data URI.
		Intent chat = org.robolectric.Shadows.shadowOf(other).getNextStartedActivity();
		assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("3", chat.getData().getQueryParameter("targetId"));
		assertEquals("老张看世界", chat.getData().getQueryParameter("title"));
	}

	@Test
	public void reportingTheUserNeedsAReasonAndForOtherAText() throws Exception {
		OtherInfoActivity other = followedUser();
		tap(other, R.id.user_info_report);
		ReportActivity report = next(other, ReportActivity.class);
		// tv_title_right sends the report. With no reason ticked, it refuses with a toast.
		tap(report, R.id.tv_title_right);
		assertEquals("请选择举报原因", ShadowToast.getTextOfLatestToast());

		ListView reasons = report.findViewById(R.id.lv_report);
		// Row index 9, the tenth reason, shows the et_report field and demands text. The kept
		// report records it as issue_type 10.
		reasons.getChildAt(9).findViewById(R.id.checkBox_report).performClick();
		assertTrue(shown(report, R.id.et_report));
		tap(report, R.id.tv_title_right);
		assertEquals("请输入其他原因", ShadowToast.getTextOfLatestToast());

		type(report, R.id.et_report, "冒用他人头像");
		tap(report, R.id.tv_title_right);
		assertTrue(waitFor(() -> report.isFinishing()));
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
		// The report is stored against the reported user's uid, kept as source_id.
		JSONObject kept = Backend.store().list("reports").optJSONObject(0);
		assertEquals("3", kept.optString("source_id"));
		assertEquals(10, kept.optInt("issue_type"));
		assertEquals("冒用他人头像", kept.optString("issue_content"));
	}

	@Test
	public void anotherUsersProfileAsksAGuestToLogIn() throws Exception {
		// No login here: the screen finishes during setup and starts the login screen instead.
		Host.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherInfoActivity.class).putExtra("uid", "3");
		OtherInfoActivity other = Robolectric.buildActivity(OtherInfoActivity.class, intent).setup().get();
		assertTrue(other.isFinishing());
		next(other, LoginActivity.class);
	}
}
