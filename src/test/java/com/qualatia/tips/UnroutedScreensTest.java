/*
 * Opens screens that no other screen starts, each from an Intent built here with the extras its
 * code reads, and places fragments in a bare FragmentActivity through host(). The checks cover the
 * detail text, a chat picture, album folders, a journey row, the route list and its editor, the
 * chat test screens, the inbox, points, collected tabs and the journey list. Tests that show a
 * user's data log in through Host first. Screens supplies the shared helpers: open builds an
 * activity, next follows the next started one, and text and texts read views.
 */
package com.qualatia.tips;

import static com.qualatia.tips.Screens.next;
import static com.qualatia.tips.Screens.open;
import static com.qualatia.tips.Screens.photos;
import static com.qualatia.tips.Screens.text;
import static com.qualatia.tips.Screens.texts;
import static com.qualatia.tips.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.qualatia.tips.adpter.MyJourneyAdapter;
import com.qualatia.tips.chat.ChatUtils;
import com.qualatia.tips.chat.PhotoDetailAty;
import com.qualatia.tips.chat.TestAty;
import com.qualatia.tips.chat.TestChatRoomAty;
import com.qualatia.tips.entity.Journey;
import com.qualatia.tips.entity.Pic;
import com.qualatia.tips.entity.SpotInfo;
import com.qualatia.tips.entity.UserInfo;
import com.qualatia.tips.fragment.CollectedFragment;
import com.qualatia.tips.fragment.InboxFragment;
import com.qualatia.tips.fragment.MyIntegralFragment;
import com.qualatia.tips.fragment.MyJourneyFragment;
import com.qualatia.tips.view.album.PicDirectoryActivity;
import com.qualatia.tips.view.album.aty.ImageGridAty;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import io.rong.imkit.activity.ConversationActivity;

/**
 * The screens that no other screen of the app opens: each is opened from the Intent its code
 * reads (fragments in the FragmentActivity they expect), against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UnroutedScreensTest {
	/**
	 * The application context is used only to address the Intents built in the tests.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Restarts the host state before each test, so logins and published items do not carry
		// over.
		Host.start();
	}

	/** The fragment shown in a FragmentActivity, the host LFragment expects. */
	private static FragmentActivity host(Fragment fragment) throws InterruptedException {
		// The bare activity provides android.R.id.content as the fragment's container.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// Runs the commit now so the fragment's view exists on return; the settle then lets the
		// fragment's loads finish.
		host.getSupportFragmentManager().executePendingTransactions();
		Host.settle(Duration.ofSeconds(1));
		return host;
	}

	private static SpotInfo spot(String id, String name) {
		// Only id and name are set, which is all the route screens read in these tests.
		SpotInfo spot = new SpotInfo();
		spot.setId(id);
		spot.setName(name);
		return spot;
	}

	@Test
	public void detailShowsTheTextItIsOpenedWith() throws Exception {
		Activity detail = open(DetailActivity.class,
				new Intent(app, DetailActivity.class).putExtra("detail", "故宫是明清两代的皇家宫殿。"));
		// The text passed as the "detail" extra appears unchanged in activity_detail_tv.
		assertEquals("故宫是明清两代的皇家宫殿。", text(detail, R.id.activity_detail_tv));
	}

	@Test
	public void chatPictureShowsTheFullImageAndGoesBack() throws Exception {
		Uri photo = Uri.parse("http://api.scenic-guide.example/img/chat/1.png");
		// The "photo" extra is a Uri, and the picture fragment found by photo_fragment loads it
		// into its ImageView.
		PhotoDetailAty detail = open(PhotoDetailAty.class, new Intent(app, PhotoDetailAty.class).putExtra("photo", photo));
		ImageView image = (ImageView) detail.getSupportFragmentManager().findFragmentById(R.id.photo_fragment).getView();
		// The image loads asynchronously, so waitFor polls until a drawable is set; its intrinsic
		// width is then 240.
		assertTrue(waitFor(() -> image.getDrawable() != null));
		assertEquals(240, image.getDrawable().getIntrinsicWidth());

		detail.findViewById(R.id.img_back_photodetail).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void albumFoldersOpenTheirOwnPictures() throws Exception {
		// photos() runs before the screen opens, so the folder grid finds two folders, the first
		// DCIM with ten pictures.
		photos();
		PicDirectoryActivity folders = open(PicDirectoryActivity.class, new Intent(app, PicDirectoryActivity.class));
		GridView grid = folders.findViewById(R.id.pic_select_gv);
		assertEquals(2, grid.getAdapter().getCount());
		View first = grid.getAdapter().getView(0, null, grid);
		assertEquals("DCIM", text(first, R.id.tv_buncket_name));
		assertEquals("10张", text(first, R.id.tv_buncket_img_count));

		// Picking a folder closes the folder screen and starts ImageGridAty, whose grid shows that
		// folder's ten pictures.
		grid.performItemClick(first, 0, 0);
		assertTrue(folders.isFinishing());
		ImageGridAty pictures = next(folders, ImageGridAty.class);
		assertEquals(10, ((GridView) pictures.findViewById(R.id.gridview_Lalbum)).getAdapter().getCount());
	}

	@Test
	public void myJourneyRowShowsItsAuthorAndPlaceAndOpensTheJourney() throws Exception {
		Journey journey = new Journey();
		UserInfo author = new UserInfo();
		author.setName("旅行者");
		journey.setUser(author);
		journey.setCtime("2016-05-01");
		journey.setLocation("故宫");
		// An empty picture list is set so the adapter reads an empty list rather than none.
		journey.setPicList(new ArrayList<Pic>());
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// The adapter gets the host activity, so the row's click starts from it and shadowOf(host)
		// records the intent.
		View row = new MyJourneyAdapter(host, Arrays.asList(journey)).getView(0, null, new FrameLayout(host));
		assertEquals("旅行者", text(row, R.id.tv_user_name_myjourney));
		assertEquals("2016-05-01", text(row, R.id.tv_publish_time_myjourney));
		assertEquals("故宫", text(row, R.id.tv_loc_myjourney));
		// With these fields set, the row hides its scenery section.
		assertEquals(View.GONE, row.findViewById(R.id.rel_scenery_myjourney).getVisibility());

		row.findViewById(R.id.rel_bottom).performClick();
		Intent next = shadowOf(host).getNextStartedActivity();
		assertEquals(JourneyDetailActivity.class.getName(), next.getComponent().getClassName());
		// The journey travels as a Serializable extra and is matched by its creation time.
		assertEquals(journey.getCtime(), ((Journey) next.getSerializableExtra("journey")).getCtime());
	}

	@Test
	public void passSpotShowsTheRouteAndHandsItToTheEditorAndBack() throws Exception {
		ArrayList<SpotInfo> route = new ArrayList<>(Arrays.asList(spot("111", "午门"), spot("112", "太和殿")));
		// "code" 11 gives the title 故宫, and "passSpot" is the route of 午门 then 太和殿.
		PassSpotActivity pass = open(PassSpotActivity.class,
				new Intent(app, PassSpotActivity.class).putExtra("code", "11").putExtra("passSpot", route));
		// The title is looked up inside the content view.
		assertEquals("故宫", text(pass.findViewById(android.R.id.content), R.id.pass_spot_title));
		ListView list = pass.findViewById(R.id.pass_spot_list);
		assertEquals(2, list.getAdapter().getCount());
		View last = list.getAdapter().getView(1, null, list);
		assertEquals("太和殿", text(last, R.id.item_pass_spot_text));
		// The last stop's row shows the item_pass_spot_last marker.
		assertEquals(View.VISIBLE, last.findViewById(R.id.item_pass_spot_last).getVisibility());

		pass.findViewById(R.id.pass_spot_edit).performClick();
		Intent edit = shadowOf(pass).getNextStartedActivity();
		assertEquals(LineEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("11", edit.getStringExtra("code"));
		// The editor receives the area code and only the route's spot ids, not the SpotInfo
		// objects.
		assertEquals(Arrays.asList("111", "112"), edit.getSerializableExtra("spot"));

		ArrayList<SpotInfo> edited = new ArrayList<>(Arrays.asList(spot("113", "御花园"), spot("111", "午门"), spot("112", "太和殿")));
		// Feeding a RESULT_OK result with a "list" extra replaces the shown route, so the count
		// goes from 2 to 3.
		shadowOf(pass).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("list", edited));
		assertEquals(3, list.getAdapter().getCount());
		pass.onBackPressed();
		// Pressing back returns the route as it was after editing, under "list".
		assertEquals(edited, shadowOf(pass).getResultIntent().getSerializableExtra("list"));
	}

	@Test
	public void lineEditorAddsASpotAndSavesTheRouteFixedSpotsFirst() throws Exception {
		// "spotFinal" 111 is a fixed stop and "spot" 112 a chosen one; the list shows 3 rows, the
		// third being 御花园, which is not on the route.
		LineEditActivity editor = open(LineEditActivity.class, new Intent(app, LineEditActivity.class).putExtra("code", "11")
				.putExtra("spot", new ArrayList<>(Arrays.asList("112"))).putExtra("spotFinal", new ArrayList<>(Arrays.asList("111"))));
		ListView list = editor.findViewById(R.id.line_edit_list);
		assertEquals(3, list.getAdapter().getCount());
		View fixed = list.getAdapter().getView(0, null, list);
		assertEquals("午门", text(fixed, R.id.item_line_edit_title));
		// The fixed stop shows its text marker, and the chosen stop in row 1 shows its choose
		// marker.
		assertEquals(View.VISIBLE, fixed.findViewById(R.id.item_line_edit_text).getVisibility());
		assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.item_line_edit_choose).getVisibility());
		View garden = list.getAdapter().getView(2, null, list);
		assertEquals("御花园", text(garden, R.id.item_line_edit_title));
		// Adding 御花园 puts it on the route after the stops already there.
		garden.findViewById(R.id.item_line_edit_add).performClick();

		editor.findViewById(R.id.line_edit_save).performClick();
		assertTrue(editor.isFinishing());
		List<String> saved = new ArrayList<>();
		for (Object spot : (List<?>) shadowOf(editor).getResultIntent().getSerializableExtra("list")) {
			saved.add(((SpotInfo) spot).getName());
		}
		// The saved list comes back fixed stop first, then the chosen one, then the added one: 午门,
		// 太和殿, 御花园.
		assertEquals(Arrays.asList("午门", "太和殿", "御花园"), saved);
	}

	@Test
	public void chatTestScreenConnectsAndOpensTheGroupAndTheRoom() throws Exception {
		assertTrue(Host.login("13800000001", "123456"));
		TestAty test = open(TestAty.class, new Intent(app, TestAty.class));
		// The test screen starts the chat connection itself after login; waitFor polls until
		// ChatUtils reports it connected.
		assertTrue(waitFor(() -> ChatUtils.getInstance().isConnect()));

		test.findViewById(R.id.qunzu).performClick();
		// qunzu starts a group conversation whose Uri carries targetId 21 and the title 我的群组.
		Uri group = shadowOf(test).getNextStartedActivity().getData();
		assertEquals("21", group.getQueryParameter("targetId"));
		assertEquals("我的群组", group.getQueryParameter("title"));
		test.findViewById(R.id.liaotianshi).performClick();
		// liaotianshi starts the chat library's ConversationActivity for target 212.
		Intent room = shadowOf(test).getNextStartedActivity();
		assertEquals(ConversationActivity.class.getName(), room.getComponent().getClassName());
		assertEquals("212", room.getData().getQueryParameter("targetId"));
	}

	@Test
	public void chatRoomTestScreenJoinsTheRoomOnceConnected() throws Exception {
		open(TestChatRoomAty.class, new Intent(app, TestChatRoomAty.class));
		// Opened before any login or connection, the room join is logged as a failure under the
		// tag "tag".
		assertTrue(logged("加入北京聊天室失败"));
		assertFalse(logged("加入北京聊天室成功"));

		assertTrue(Host.login("13800000001", "123456"));
		// The connection is made directly here with a callback that ignores its result; the screen
		// is reopened only once the connection is up.
		ChatUtils.getInstance().connectRongYun(app, (code, msg) -> { });
		assertTrue(waitFor(() -> ChatUtils.getInstance().isConnect()));
		open(TestChatRoomAty.class, new Intent(app, TestChatRoomAty.class));
		assertTrue(logged("加入北京聊天室成功"));
	}

	private static boolean logged(String message) {
		// Scans Robolectric's captured log entries for tag "tag" and matches the whole message
		// exactly.
		return ShadowLog.getLogsForTag("tag").stream().anyMatch(log -> message.equals(log.msg));
	}

	@Test
	public void inboxFragmentListsTheNoticesAndOpensOneWithItsText() throws Exception {
		assertTrue(Host.login("13800000001", "123456"));
		InboxFragment inbox = new InboxFragment();
		FragmentActivity host = host(inbox);
		ListView list = inbox.getView().findViewById(R.id.lv_notify);
		// The signed-in user has three notices; the first is about points earned for a journey.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("你的旅图获得了积分", text(list.getAdapter().getView(0, null, list), R.id.tv_title_inbox));

		list.performItemClick(null, 0, 0);
		InboxDetailActivity detail = next(host, InboxDetailActivity.class);
		// Clicking a notice starts InboxDetailActivity, which loads the notice's HTML body as data
		// into its WebView.
		assertEquals("<p>发布旅图获得 20 积分。</p>",
				shadowOf((android.webkit.WebView) detail.findViewById(R.id.wv_inboxdetail)).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void pointsFragmentShowsTheTotalAndTheHistory() throws Exception {
		assertTrue(Host.login("13800000001", "123456"));
		MyIntegralFragment points = new MyIntegralFragment();
		host(points);
		// The total is shown with its label: 120 points for this user.
		assertEquals("您的账户积分：120", text(points.getView(), R.id.tv_myintegral));
		ListView history = points.getView().findViewById(R.id.lv_myintergral);
		// The history has two entries, the first for publishing a journey.
		assertEquals(2, history.getAdapter().getCount());
		assertEquals("发布旅图", text(history.getAdapter().getView(0, null, history), R.id.tv_info_integral));
	}

	@Test
	public void collectedFragmentTabsShowAreasAndSpots() throws Exception {
		assertTrue(Host.login("13800000001", "123456"));
		CollectedFragment collected = new CollectedFragment();
		host(collected);
		View tabs = collected.getView();
		tabs.findViewById(R.id.tab_jingqu).performClick();
		Host.settle(Duration.ofSeconds(1));
		// The selected tab is disabled and the other enabled, so the tab just clicked can't be
		// clicked again.
		assertTrue(tabs.findViewById(R.id.tab_tips).isEnabled());
		assertFalse(tabs.findViewById(R.id.tab_jingqu).isEnabled());
		// The areas page's first row is 西湖.
		assertEquals("西湖", collectedName(collected, R.id.lv_spot_collected));

		tabs.findViewById(R.id.tab_jingdian).performClick();
		Host.settle(Duration.ofSeconds(1));
		assertEquals("太和殿", collectedName(collected, R.id.lv_view_spot_collected));
	}

	/** The first row's name in the page whose list has the given id. */
	private static String collectedName(CollectedFragment collected, int list) {
		// The collected fragment's pages are child fragments; the page holding the list with the
		// given id is the one read.
		for (Fragment page : collected.getChildFragmentManager().getFragments()) {
			// A child entry may be null or have no view yet, so both are checked before looking
			// for the list.
			ListView rows = page != null && page.getView() != null ? (ListView) page.getView().findViewById(list) : null;
			if (rows != null) {
				// Each page is expected to hold exactly one row; null comes back when no page has
				// the list.
				assertEquals(1, rows.getAdapter().getCount());
				return text(rows.getAdapter().getView(0, null, rows), R.id.tv_name_spotcollected);
			}
		}
		return null;
	}

	@Test
	public void myJourneyFragmentListsMyJourneysAndShowsOnePublishedFromThePublishScreen() throws Exception {
		assertTrue(Host.login("13800000001", "123456"));
		MyJourneyFragment mine = new MyJourneyFragment();
		FragmentActivity host = host(mine);
		// texts reads the journey texts that lv_myjourney shows, in order.
		assertEquals(Arrays.asList("兵马俑一号坑，站在坑边才知道有多大。"), texts(host, R.id.lv_myjourney));

		// The broadcast carries the new text under "feed_content" and an empty "pics" list.
		Intent published = new Intent(MyJourneyFragment.ACTION_PUBLISH_JOURNEY).putExtra("feed_content", "雪后的兵马俑。")
				.putCharSequenceArrayListExtra("pics", new ArrayList<CharSequence>());
		host.sendBroadcast(published);
		Host.settle(Duration.ofSeconds(2));
		// After the 2 s settle the new journey comes first, ahead of the one loaded at start.
		assertEquals(Arrays.asList("雪后的兵马俑。", "兵马俑一号坑，站在坑边才知道有多大。"), texts(host, R.id.lv_myjourney));
	}
}
