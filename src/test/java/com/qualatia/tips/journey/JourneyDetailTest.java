/*
 * Checks a journey's detail page: the comments shown, a reply posted to a comment, and the links
 * to pictures and to a topic. The first test reaches the page from the feed and hands the detail's
 * result back to the feed so that the feed's comment count updates. The second test posts a
 * comment notification and opens the same page from that notification's intent. Screens are closed
 * after each test.
 */
package com.qualatia.tips.journey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.qualatia.tips.Host;
import com.qualatia.tips.JourneyActivity;
import com.qualatia.tips.JourneyDetailActivity;
import com.qualatia.tips.PhotosActivity;
import com.qualatia.tips.R;
import com.qualatia.tips.Screens;
import com.qualatia.tips.utils.NotifyUtil;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** A journey's page: its pictures, its comments, a comment and an answer, the topic link. */
@RunWith(RobolectricTestRunner.class)
public class JourneyDetailTest {

	@After
	public void closeScreens() {
		Screens.closeAll();
	}

	@Test
	public void detailShowsCommentsTakesAnAnswerAndOpensPicturesAndTopic() throws Exception {
		// The feed is opened before logging in, so the first page is the one seen by a guest.
		JourneyActivity feed = JourneyFeedTest.openFeed();
		assertTrue(Host.login("13800000001", "123456"));
		// Row 2 is the topic journey "#秋天的故宫#…", which starts with two comments.
		Screens.row(feed, R.id.lv_journey, 2).performClick();
		JourneyDetailActivity detail = Screens.next(feed, JourneyDetailActivity.class);
		Host.settle(Duration.ofSeconds(2));
		assertEquals("评论 2", Screens.text(detail, R.id.tv_comment_count));
		ListView comments = detail.findViewById(R.id.lv_comment_journeydetail);
		// The newest comment comes first; it is a reply, so its text starts with "回复@" and the
		// name it answers.
		assertEquals("回复@旅行者小周: 东华门，往北走。", comment(comments, 0));
		assertEquals("在哪个门拍的？", comment(comments, 1));
		// The plain second comment is not a reply, and its user view is hidden.
		assertTrue(comments.getAdapter().getView(1, null, comments).findViewById(R.id.tv_commet_item_user).getVisibility() != View.VISIBLE);

		// Tapping comment 0 makes its author the target, so the text sent next goes out as a reply
		// to that author.
		comments.performItemClick(null, 0, 0);
		((EditText) detail.findViewById(R.id.et_comment_data)).setText("谢谢指路");
		detail.findViewById(R.id.btn_comment_ensure).performClick();
		Host.settle(Duration.ofSeconds(2));
		// The new reply is put first in the list, ahead of the two that were loaded.
		assertEquals("回复@老张看世界: 谢谢指路", comment(comments, 0));

		detail.findViewById(R.id.tv_journey_content_journeydetail).performClick();
		// Tapping the content, which starts with a topic, opens the topic feed with topicId "1".
		assertEquals("1", shadowOf(detail).getNextStartedActivity().getStringExtra("topicId"));
		ListView pictures = detail.findViewById(R.id.lv_journeydetail);
		// The view is built fresh for picture row 1, so the click opens the viewer on the second
		// of two pictures, labelled "2 / 2".
		pictures.getAdapter().getView(1, null, pictures).findViewById(R.id.img_item_scenery).performClick();
		PhotosActivity photos = Screens.next(detail, PhotosActivity.class);
		assertEquals("2 / 2", Screens.text(photos, R.id.tv_Indexes_photos));

		detail.findViewById(R.id.img_title_left).performClick();
		// The feed started the detail for a result; Robolectric does not deliver it, so the test
		// replays it with the detail's result code and intent.
		ShadowActivity.IntentForResult opened = shadowOf(feed).getNextStartedActivityForResult();
		shadowOf(feed).receiveResult(opened.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		// The feed's count for row 2 goes from 2 to 3 once it receives the detail's result.
		assertEquals("3", Screens.text(Screens.row(feed, R.id.lv_journey, 2), R.id.tv_commentcount_journey));
	}

	@Test
	public void aCommentNoticeOpensTheJourneyByItsId() throws Exception {
		Host.start();
		assertTrue(Host.login("13800000002", "654321"));
		Application app = RuntimeEnvironment.getApplication();
		// Posts notification 1 for journey "1006"; its content intent is then opened directly as
		// the detail screen.
		NotifyUtil.getInstance(app).notifyJourneyComment(1, "1006");
		NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent open = shadowOf(shadowOf(notices).getNotification(1).contentIntent).getSavedIntent();
		JourneyDetailActivity detail = Screens.open(JourneyDetailActivity.class, open);
		Host.settle(Duration.ofSeconds(2));
		// The journey opened this way is the topic journey from feed row 2, with its author and
		// two comments.
		assertEquals("#秋天的故宫#角楼边的银杏黄了。", Screens.text(detail, R.id.tv_journey_content_journeydetail));
		assertEquals("老张看世界", Screens.text(detail, R.id.tv_user_name_journeydetail));
		assertEquals("评论 2", Screens.text(detail, R.id.tv_comment_count));
	}

	/**
	 * Builds the row's view from the adapter with no view to reuse, so the text read is whatever
	 * the adapter makes for position i.
	 */
	private static String comment(ListView comments, int i) {
		return Screens.text(comments.getAdapter().getView(i, null, comments), R.id.tv_commet_item);
	}
}
