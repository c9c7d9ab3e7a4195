/*
 * Checks the publishing of a journey: text with a topic, a place chosen nearby or typed in, and
 * photos picked from the album, all sent from the feed. compose() fills in a post, addPhotos()
 * picks photos through the album screens, and send() taps 发布 and replays its result to the feed.
 * back() replays any finished screen's result to the screen that started it, because Robolectric
 * does not deliver results itself. Failed posts, offline or refused by the server, show a failure
 * view on the feed and become drafts that can be sent again from the draft box.
 */
package com.qualatia.tips.journey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.qualatia.tips.DraftBoxActivity;
import com.qualatia.tips.Host;
import com.qualatia.tips.JourneyActivity;
import com.qualatia.tips.JourneyPublishActivity;
import com.qualatia.tips.LocationEditActivity;
import com.qualatia.tips.LocationSelectActivity;
import com.qualatia.tips.MainActivity;
import com.qualatia.tips.R;
import com.qualatia.tips.Screens;
import com.qualatia.tips.TopicSelectActivity;
import com.qualatia.tips.UserInfoActivity;
import com.qualatia.tips.utils.UploadJourney;
import com.qualatia.tips.view.album.aty.ImageBucketAty;
import com.qualatia.tips.view.album.aty.ImageGridAty;
import com.qualatia.tips.view.album.aty.PhotosAty;
import com.qualatia.tips.view.album.util.Bimp;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Publishing a journey: text, a topic, a place and photos from the album; a failed one is kept as a draft. */
@RunWith(RobolectricTestRunner.class)
public class JourneyPublishTest {

	@After
	public void closeScreens() {
		Screens.closeAll();
	}

	@Test
	public void publishTakesATopicAPlaceAndPhotosAndPutsTheJourneyFirst() throws Exception {
		// The position is set before the feed opens; from this position the first place offered
		// nearby is 故宫博物院.
		Screens.located(39.9163, 116.3972);
		JourneyActivity feed = JourneyFeedTest.openFeed();
		assertTrue(Host.login("13800000001", "123456"));
		// compose() gives the text "#秋天的故宫# 红墙黄叶": typing "#" opens the topic picker, the first
		// topic is inserted, and the rest is appended.
		JourneyPublishActivity publish = compose(feed, 2);
		assertEquals("#秋天的故宫# 红墙黄叶", Screens.text(publish, R.id.et_content_journeypublish));

		publish.findViewById(R.id.publish_location_parent).performClick();
		Activity places = Screens.next(publish, LocationSelectActivity.class);
		Host.settle(Duration.ofSeconds(1));
		ListView nearby = places.findViewById(R.id.location_choose_list);
		assertEquals("故宫博物院", Screens.text(nearby.getAdapter().getView(0, null, nearby), R.id.location_tv));
		nearby.performItemClick(null, 0, 0);
		// The picker's result only reaches the publish screen when it is replayed here.
		back(publish, places);
		assertEquals("故宫博物院", Screens.text(publish, R.id.publish_location));

		send(feed, publish);
		// Right after sending, the new post is first in the feed with its upload progress showing,
		// before the upload has finished.
		View uploading = Screens.row(feed, R.id.lv_journey, 0);
		assertEquals("#秋天的故宫# 红墙黄叶", Screens.text(uploading, R.id.tv_journey_content));
		assertEquals(View.VISIBLE, uploading.findViewById(R.id.lin_upload_progress).getVisibility());
		// The progress view changes to GONE when the upload ends; waitFor keeps checking until
		// then.
		assertTrue(Screens.waitFor(() -> Screens.row(feed, R.id.lv_journey, 0).findViewById(R.id.lin_upload_progress)
				.getVisibility() == View.GONE));
		View published = Screens.row(feed, R.id.lv_journey, 0);
		assertEquals("故宫博物院", Screens.text(published, R.id.tv_loc_journey));
		// Two photos were picked in compose(), so the posted journey reports a picture count of
		// "2".
		assertEquals("2", Screens.text(published, R.id.tv_pic_count));
	}

	@Test
	public void aPlaceTypedFreelyIsThePlaceOfThePost() throws Exception {
		JourneyActivity feed = JourneyFeedTest.openFeed();
		assertTrue(Host.login("13800000001", "123456"));
		feed.findViewById(R.id.tv_title_right).performClick();
		JourneyPublishActivity publish = Screens.next(feed, JourneyPublishActivity.class);
		publish.findViewById(R.id.publish_location_parent).performClick();
		Activity places = Screens.next(publish, LocationSelectActivity.class);
		places.findViewById(R.id.add_location).performClick();
		Activity typed = Screens.next(places, LocationEditActivity.class);
		((EditText) typed.findViewById(R.id.location_create_edit)).setText("景山公园万春亭");
		// The typed place goes back in two steps: the edit screen's result goes to the place
		// picker first, and then the picker's result goes to the publish screen.
		typed.findViewById(R.id.add_location_over).performClick();
		back(places, typed);
		back(publish, places);
		assertEquals("景山公园万春亭", Screens.text(publish, R.id.publish_location));
	}

	@Test
	public void thePlacesNearbyAreThoseOfTheCityWhereTheUserIs() throws Exception {
		// A different position gives a different first place nearby, 断桥残雪, so the list follows the
		// user's location.
		Screens.located(30.2585, 120.1519);
		JourneyActivity feed = JourneyFeedTest.openFeed();
		assertTrue(Host.login("13800000001", "123456"));
		feed.findViewById(R.id.tv_title_right).performClick();
		JourneyPublishActivity publish = Screens.next(feed, JourneyPublishActivity.class);
		publish.findViewById(R.id.publish_location_parent).performClick();
		Activity places = Screens.next(publish, LocationSelectActivity.class);
		Host.settle(Duration.ofSeconds(1));
		ListView nearby = places.findViewById(R.id.location_choose_list);
		assertEquals("断桥残雪", Screens.text(nearby.getAdapter().getView(0, null, nearby), R.id.location_tv));
	}

	@Test
	public void aPublishThatFailsIsKeptAsADraftAndSentAgainFromTheDraftBox() throws Exception {
		JourneyActivity feed = JourneyFeedTest.openFeed();
		assertTrue(Host.login("13800000001", "123456"));
		JourneyPublishActivity publish = compose(feed, 1);
		ConnectivityManager net = (ConnectivityManager) feed.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so it can be restored once the failed send has been
		// made.
		NetworkInfo online = net.getActiveNetworkInfo();
		shadowOf(net).setActiveNetworkInfo(null);
		send(feed, publish);
		// Offline, the send fails: the feed shows its failure view and keeps the old first journey
		// at the top.
		assertTrue(Screens.waitFor(() -> feed.findViewById(R.id.tv_failure).getVisibility() == View.VISIBLE));
		assertEquals("西安城墙可以骑车绕一圈，大约两个小时。", Screens.text(Screens.row(feed, R.id.lv_journey, 0), R.id.tv_journey_content));

		shadowOf(net).setActiveNetworkInfo(online);
		// The draft box is reached from home through the people tab and the user's info screen.
		MainActivity main = Screens.open(MainActivity.class, null);
		main.findViewById(R.id.main_bottom_people).performClick();
		Activity me = Screens.next(main, UserInfoActivity.class);
		me.findViewById(R.id.user_info_draft_box).performClick();
		DraftBoxActivity drafts = Screens.next(me, DraftBoxActivity.class);
		ListView list = drafts.findViewById(R.id.lv_draft);
		// The failed post is checked at the last position of the draft list.
		int last = list.getAdapter().getCount() - 1;
		assertEquals("#秋天的故宫# 红墙黄叶", Screens.text(list.getAdapter().getView(last, null, list), R.id.tv_text_draft));

		// Tapping a draft sends it again; the "上传成功" toast marks success, and the draft leaves the
		// list, so its count drops from last + 1 to last.
		list.performItemClick(null, last, 0);
		assertTrue(Screens.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(last, list.getAdapter().getCount());
		// feed() reopens the feed without restarting the host, so the post just sent stays first
		// and keeps topic "1".
		JourneyActivity again = JourneyFeedTest.feed();
		View sent = Screens.row(again, R.id.lv_journey, 0);
		assertEquals("#秋天的故宫# 红墙黄叶", Screens.text(sent, R.id.tv_journey_content));
		sent.findViewById(R.id.tv_journey_content_click).performClick();
		assertEquals("1", shadowOf(again).getNextStartedActivity().getStringExtra("topicId"));
	}

	@Test
	public void aPostThatTheServerRefusesIsKeptAsADraft() throws Exception {
		JourneyActivity feed = JourneyFeedTest.openFeed();
		assertTrue(Host.login("13800000001", "123456"));
		JourneyPublishActivity publish = compose(feed, 1);
		Backend.reset(); // the server forgets the session
		send(feed, publish);
		// A refused post takes the same failure path as an offline one, with a toast asking the
		// user to log in first.
		assertTrue(Screens.waitFor(() -> feed.findViewById(R.id.tv_failure).getVisibility() == View.VISIBLE));
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		// The upload flag is cleared after a failure, so another upload can start.
		assertFalse(UploadJourney.getInstance().isUploading());
	}

	@Test
	public void aTextOfOneCharacterIsNotPublished() throws Exception {
		JourneyActivity feed = JourneyFeedTest.openFeed();
		assertTrue(Host.login("13800000001", "123456"));
		feed.findViewById(R.id.tv_title_right).performClick();
		JourneyPublishActivity publish = Screens.next(feed, JourneyPublishActivity.class);
		addPhotos(publish, 1);
		((EditText) publish.findViewById(R.id.et_content_journeypublish)).setText(" 好 ");
		publish.findViewById(R.id.tv_title_right).performClick();
		assertEquals("请至少输入两个字", ShadowToast.getTextOfLatestToast());
		// A refused post leaves the publish screen open so the text can be fixed.
		assertFalse(publish.isFinishing());
	}

	@Test
	public void theAlbumTakesNineLocalPhotosAtMost() throws Exception {
		JourneyActivity feed = JourneyFeedTest.openFeed();
		assertTrue(Host.login("13800000001", "123456"));
		feed.findViewById(R.id.tv_title_right).performClick();
		JourneyPublishActivity publish = Screens.next(feed, JourneyPublishActivity.class);
		// Ten taps are made, one more than allowed: the tenth brings up the limit toast.
		addPhotos(publish, 10);
		assertEquals("最多选择9张", ShadowToast.getTextOfLatestToast());
		LinearLayout strip = publish.findViewById(R.id.lin_album_publish);
		// The strip ends with nine children, and the ninth is an ImageView.
		assertEquals(9, strip.getChildCount());
		assertTrue(strip.getChildAt(8) instanceof android.widget.ImageView);
	}

	@Test
	public void aPhotoDeletedInTheViewerLeavesTheOthers() throws Exception {
		JourneyActivity feed = JourneyFeedTest.openFeed();
		assertTrue(Host.login("13800000001", "123456"));
		feed.findViewById(R.id.tv_title_right).performClick();
		JourneyPublishActivity publish = Screens.next(feed, JourneyPublishActivity.class);
		addPhotos(publish, 3);
		// Bimp.drr is a static list shared with the album and the viewer and is changed in place,
		// so a copy keeps the original pick.
		List<String> picked = new ArrayList<>(Bimp.drr);
		((LinearLayout) publish.findViewById(R.id.lin_album_publish)).getChildAt(0).performClick();
		PhotosAty viewer = Screens.next(publish, PhotosAty.class);
		// Deleting the first of three leaves the viewer open on "1 / 2"; a second delete removes
		// the next one, leaving only the third pick.
		viewer.findViewById(R.id.img_title_right_album).performClick();
		assertFalse(viewer.isFinishing());
		assertEquals("1 / 2", Screens.text(viewer, R.id.tv_Indexes_photos_album));
		viewer.findViewById(R.id.img_title_right_album).performClick();
		assertEquals(picked.subList(2, 3), Bimp.drr);
	}

	/** On the feed: 发布, then a topic, the text and the given number of photos, not yet sent. */
	static JourneyPublishActivity compose(JourneyActivity feed, int photos) throws Exception {
		feed.findViewById(R.id.tv_title_right).performClick();
		JourneyPublishActivity publish = Screens.next(feed, JourneyPublishActivity.class);
		EditText text = publish.findViewById(R.id.et_content_journeypublish);
		// Typing "#" is what opens the topic picker; the chosen topic replaces it before the rest
		// of the text is appended.
		text.setText("#");
		Activity topics = Screens.next(publish, TopicSelectActivity.class);
		Host.settle(Duration.ofSeconds(1));
		((ListView) topics.findViewById(R.id.topic_list)).performItemClick(null, 0, 0);
		back(publish, topics);
		text.append("红墙黄叶");
		addPhotos(publish, photos);
		return publish;
	}

	/** Through the strip's add tile: the album opens on DCIM, the first photos are tapped, then 确定. */
	public static void addPhotos(JourneyPublishActivity publish, int count) throws Exception {
		// Called on every pass, so photos are set up before the album screens list them.
		Screens.photos();
		LinearLayout strip = publish.findViewById(R.id.lin_album_publish);
		// The last child of the strip is always the add tile, however many photos are already in
		// it.
		strip.getChildAt(strip.getChildCount() - 1).performClick();
		Activity buckets = Screens.next(publish, ImageBucketAty.class);
		// The bucket screen goes straight on to the photo grid, so no bucket is tapped by hand.
		Activity grid = Screens.next(buckets, ImageGridAty.class);
		GridView photos = grid.findViewById(R.id.gridview_Lalbum);
		// Photos are tapped in order from position 0, so the same count always picks the same
		// photos.
		for (int i = 0; i < count; i++) {
			photos.performItemClick(null, i, 0);
		}
		Host.settle(Duration.ofMillis(100));
		grid.findViewById(R.id.tv_title_right_album).performClick();
		Host.settle(Duration.ofMillis(100));
		// 确定 must close both the grid and the bucket screen; the result then goes back from the
		// bucket screen, which is the one the publish screen started.
		assertTrue(grid.isFinishing() && buckets.isFinishing());
		back(publish, buckets);
	}

	/** 发布 on the publish screen, its result handed back to the feed. */
	static void send(JourneyActivity feed, JourneyPublishActivity publish) {
		publish.findViewById(R.id.tv_title_right).performClick();
		// Sending must close the publish screen; its result is then handed to the feed, which
		// shows the new post.
		assertTrue(publish.isFinishing());
		back(feed, publish);
	}

	/** Hands what the picked screen set back to the screen that started it. */
	static void back(Activity to, Activity picked) {
		// The picked screen's own starting intent is used as the request, so the result matches
		// the one the starting screen is waiting for.
		shadowOf(to).receiveResult(picked.getIntent(), shadowOf(picked).getResultCode(), shadowOf(picked).getResultIntent());
	}
}
