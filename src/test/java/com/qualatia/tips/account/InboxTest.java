/*
 * Drives a logged-in user's profile into three pages (points history, notices inbox and feedback
 * form) and checks what each page shows and what the backend store keeps. Every test first calls
 * profile(), which logs in before tapping the people button, so that button leads to the profile
 * and not to the login screen. List rows are read only after waitFor has seen the expected child
 * count, because the lists fill once their data arrives.
 */
package com.qualatia.tips.account;

import static com.qualatia.tips.Screens.home;
import static com.qualatia.tips.Screens.next;
import static com.qualatia.tips.Screens.tap;
import static com.qualatia.tips.Screens.text;
import static com.qualatia.tips.Screens.type;
import static com.qualatia.tips.Screens.uncovered;
import static com.qualatia.tips.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.qualatia.tips.FeedBackActivity;
import com.qualatia.tips.Host;
import com.qualatia.tips.InboxActivity;
import com.qualatia.tips.InboxDetailActivity;
import com.qualatia.tips.IntegralActivity;
import com.qualatia.tips.MainActivity;
import com.qualatia.tips.R;
import com.qualatia.tips.SpotInfoActivity;
import com.qualatia.tips.UserInfoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Points, inbox and feedback, from the profile of user 1 (旅行者小周). */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {

	/**
	 * Login must succeed before the tap. Logged out, the same people button opens the login screen
	 * instead, as LoginTest shows.
	 */
	private UserInfoActivity profile() throws Exception {
		MainActivity main = home();
		assertTrue(Host.login("13800000001", "123456"));
		tap(main, R.id.main_bottom_people);
		return next(main, UserInfoActivity.class);
	}

	@Test
	public void pointsShowTheTotalAndTheHistoryNewestFirst() throws Exception {
		UserInfoActivity profile = profile();
		tap(profile, R.id.user_info_integration_parent);
		IntegralActivity points = next(profile, IntegralActivity.class);
		ListView list = points.findViewById(R.id.lv_myintergral);
		// The total is checked only once both history rows exist, so the header and the list both
		// come from loaded data. The newest entry, the publishing reward, is first and the
		// registration reward is last.
		assertTrue(waitFor(() -> list.getChildCount() == 2));
		assertEquals("您的账户积分：120", text(points, R.id.tv_myintegral));
		assertEquals("发布旅图", text(list.getChildAt(0), R.id.tv_info_integral));
		assertEquals("注册奖励", text(list.getChildAt(1), R.id.tv_info_integral));
	}

	@Test
	public void theInboxListsTheNoticesAndOpensOne() throws Exception {
		UserInfoActivity profile = profile();
		tap(profile, R.id.user_info_mail);
		InboxActivity inbox = next(profile, InboxActivity.class);
		ListView list = inbox.findViewById(R.id.lv_notify);
		assertTrue(waitFor(() -> list.getChildCount() == 3));
		assertEquals("你的旅图获得了积分", text(list.getChildAt(0), R.id.tv_title_inbox));

		// Position 0 opens the first notice. Its body is HTML passed to the WebView through
		// loadDataWithBaseURL, which the shadow records.
		list.performItemClick(list.getChildAt(0), 0, 0);
		InboxDetailActivity notice = next(inbox, InboxDetailActivity.class);
		assertEquals("你的旅图获得了积分", text(notice, R.id.tv_title_name));
		WebView page = notice.findViewById(R.id.wv_inboxdetail);
		assertEquals("<p>发布旅图获得 20 积分。</p>", shadowOf(page).getLastLoadDataWithBaseURL().data);

		// The second notice points at a spot, and its detail screen starts SpotInfoActivity by
		// itself with spot code 11 as a string extra. The test therefore reads that screen's next
		// started intent rather than tapping anything.
		list.performItemClick(list.getChildAt(1), 1, 0);
		InboxDetailActivity spotNotice = next(inbox, InboxDetailActivity.class);
		Intent spot = shadowOf(spotNotice).getNextStartedActivity();
		assertEquals(SpotInfoActivity.class.getName(), spot.getComponent().getClassName());
		assertEquals("11", spot.getStringExtra("spot_code"));
	}

	@Test
	public void feedbackIsSentOnceItHasText() throws Exception {
		UserInfoActivity profile = profile();
		tap(profile, R.id.user_info_get_back);
		FeedBackActivity feedback = next(profile, FeedBackActivity.class);
		View send = feedback.findViewById(R.id.feed_back_push);
		type(feedback, R.id.feed_back_ed, "好");
		// One character keeps the button GONE while three blanks show it. Visibility follows the
		// length of the text, not whether it holds anything but spaces.
		assertEquals(View.GONE, send.getVisibility());

		// Blanks show the send button, but the server takes no empty feedback: the page stays usable.
		type(feedback, R.id.feed_back_ed, "   ");
		tap(feedback, R.id.feed_back_push);
		// A fixed second lets the refused request come back before checking that the screen stayed
		// open and the loading overlay was removed.
		Host.settle(java.time.Duration.ofSeconds(1));
		assertFalse(feedback.isFinishing());
		assertTrue("the loading bar is still over the screen", uncovered());

		type(feedback, R.id.feed_back_ed, "地图加载有点慢");
		tap(feedback, R.id.feed_back_push);
		assertTrue(waitFor(() -> feedback.isFinishing()));
		assertEquals("反馈成功，谢谢您的意见", ShadowToast.getTextOfLatestToast());
		// Row 0 is the feedback just sent, stored with uid 1 and the typed text, so the blank
		// attempt added no row ahead of it.
		JSONObject kept = Backend.store().list("feedbacks").optJSONObject(0);
		assertEquals("1", kept.optString("uid"));
		assertEquals("地图加载有点慢", kept.optString("feed_back"));
	}
}
