/*
 * Exercises TipsDetailActivity for tip 1104, reached by open() through TipsActivityTest.openList
 * and a click on that tip's row, so the detail starts from the same intent the list builds. The
 * tests check what the detail shows, liking and collecting with the state kept across a reopening,
 * sending comments, and the picture, share and report actions. setUp starts Host before each test,
 * and Host.settle follows each action that waits on a load.
 */
package com.qualatia.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.qualatia.tips.entity.AlbumInfo;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** A tip's detail (TipsDetailActivity), opened from the tips list of 故宫. */
@RunWith(RobolectricTestRunner.class)
public class TipsDetailActivityTest {

	@Before
	public void setUp() throws Exception {
		// Each test starts from the state this call sets up, which the like and collect counts
		// below rely on.
		Host.start();
	}

	/** Opens 御花园出口就是神武门 (by 老张看世界, one picture) from the list. */
	static TipsDetailActivity open() throws Exception {
		TipsActivity tips = TipsActivityTest.openList();
		// rows indexes tips from 0, while list positions count two headers first, hence the +2.
		TipsActivityTest.list(tips).performItemClick(null, TipsActivityTest.rows(tips).indexOf("御花园出") + 2, 0);
		Intent intent = shadowOf(tips).getNextStartedActivity();
		// Confirms that the row clicked is tip 1104 before the detail is built from its intent.
		assertEquals("1104", intent.getStringExtra("TipsId"));
		TipsDetailActivity detail = Robolectric.buildActivity(TipsDetailActivity.class, intent).setup().get();
		Host.settle(Duration.ofSeconds(1));
		return detail;
	}

	@Test
	public void detailShowsTheTipAndTakesLikeAndCollect() throws Exception {
		assertTrue(Host.login("13800000002", "654321"));
		TipsDetailActivity detail = open();
		assertEquals("老张看世界", Screens.text(detail, R.id.item_tips_uname));
		assertTrue(Screens.text(detail, R.id.item_tips_desc).startsWith("御花园出口"));
		// The tip's pictures sit in a ListView; this tip has exactly one.
		assertEquals(1, ((ListView) detail.findViewById(R.id.item_tips_pic)).getAdapter().getCount());

		// The like count goes from 0 to 1, and the like icon switches to the selected drawable
		// item_digg_s.
		detail.findViewById(R.id.tips_detail_digg_bg).performClick();
		Host.settle(Duration.ofSeconds(1));
		assertEquals("1", Screens.text(detail, R.id.tips_detail_digg_tv));
		assertEquals(R.drawable.item_digg_s, SpotInfoActivityTest.image(detail, R.id.tips_detail_digg));
		detail.findViewById(R.id.item_tips_collect).performClick();
		Host.settle(Duration.ofSeconds(1));
		// Collecting raises the count from 1 to 2, since the tip already had one collector.
		assertEquals("2", Screens.text(detail, R.id.item_tips_collect_count));

		// A fresh open loads the tip again, so both the like count and the collected icon
		// tips_collect_t must come from kept state.
		detail = open();
		assertEquals("1", Screens.text(detail, R.id.tips_detail_digg_tv));
		assertEquals(R.drawable.tips_collect_t, SpotInfoActivityTest.image(detail, R.id.item_tips_collect));
	}

	@Test
	public void commentIsSentUnlessEmpty() throws Exception {
		assertTrue(Host.login("13800000002", "654321"));
		TipsDetailActivity detail = open();
		EditText input = detail.findViewById(R.id.et_comment_data);
		// Sending with an empty input shows no toast at all, which works as a check only because
		// no toast was shown earlier in this test.
		detail.findViewById(R.id.btn_comment_ensure).performClick();
		Host.settle(Duration.ofSeconds(1));
		assertNull(ShadowToast.getLatestToast());
		input.setText("谢谢，周末就去");
		detail.findViewById(R.id.btn_comment_ensure).performClick();
		Host.settle(Duration.ofSeconds(1));
		// A sent comment shows 评论成功 and clears the input for the next comment.
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", input.getText().toString());
	}

	/**
	 * The album extra is read back as Serializable and cast to ArrayList<AlbumInfo>, which is
	 * unchecked.
	 */
	@SuppressWarnings("unchecked")
	@Test
	public void pictureShareAndReportOpenTheirScreens() throws Exception {
		TipsDetailActivity detail = open();
		ListView pictures = detail.findViewById(R.id.item_tips_pic);
		// Clicking the first picture starts AlbumActivity; the picture's URL is Backend.HOST plus
		// a path made from the tip id.
		pictures.performItemClick(null, 0, 0);
		Intent album = shadowOf(detail).getNextStartedActivity();
		assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
		assertEquals(Backend.HOST + "/img/feed/1104.png", ((ArrayList<AlbumInfo>) album.getSerializableExtra("album")).get(0).getUrl());

		detail.findViewById(R.id.tips_detail_share).performClick();
		// The share control opens a dialog, and the latest dialog's share_btn_wx_friend button
		// must be shown.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.share_btn_wx_friend).isShown());

		// A long press on the tip starts ReportActivity with the tip id as source_id and
		// source_type 2.
		detail.findViewById(R.id.tips_detail).performLongClick();
		Intent report = shadowOf(detail).getNextStartedActivity();
		assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
		assertEquals("1104", report.getStringExtra("source_id"));
		assertEquals(2, report.getIntExtra("source_type", 0));
	}
}
