/*
 * Covers SpotInfoActivity for a scenic area (spot_type 3) and a spot (4): its texts, tips, map,
 * collecting, sharing, audio guide, and the map, description and ticket screens it starts. Each
 * test begins with Host.start from setUp; open builds the page from an explicit intent and settles
 * one second, and image reads the drawable resource a view's bitmap was decoded from, which is how
 * icon states are compared. Codes such as 11, 111 and 21 name records served by the backend that
 * Host starts.
 */
package com.qualatia.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SeekBar;

import com.qualatia.tips.entity.CityInfo;
import com.qualatia.tips.entity.SpotInfo;
import com.qualatia.tips.utils.Utils;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/** The page of a scenic area or spot (SpotInfoActivity with SpotFirst) and what starts from it. */
@RunWith(RobolectricTestRunner.class)
public class SpotInfoActivityTest {

	@Before
	public void setUp() throws Exception {
		Host.start();
	}

	/** Opens the page the way its callers do: spot_code and the int spot_type (3 area, 4 spot). */
	static SpotInfoActivity open(String code, int type) throws Exception {
		// The intent names its component, as a caller's would, so buildActivity receives it
		// unchanged with both extras.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpotInfoActivity.class)
				.putExtra("spot_code", code).putExtra("spot_type", type);
		SpotInfoActivity spot = Robolectric.buildActivity(SpotInfoActivity.class, intent).setup().get();
		Host.settle(Duration.ofSeconds(1));
		return spot;
	}

	static int image(android.app.Activity activity, int id) {
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
		// getCreatedFromResId gives the resource a bitmap was decoded from, so comparing it with
		// R.drawable ids checks which icon shows; a drawable that is not a BitmapDrawable fails
		// the cast instead.
		return shadowOf(bitmap).getCreatedFromResId();
	}

	@Test
	public void scenicAreaFromTheHomeGridShowsItsPage() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.settle(Duration.ofSeconds(1));
		GridView grid = main.findViewById(R.id.main_grid);
		ListAdapter items = grid.getAdapter();
		int i = 0;
		// The position of 故宫 is searched by name since the grid's order comes from the backend;
		// the loop has no bound, so a missing name ends in whatever getItem does past the end.
		while (!"故宫".equals(((CityInfo) items.getItem(i)).getName())) {
			i++;
		}
		// The position is passed as the id too; the listener is expected to use the item at that
		// position.
		grid.performItemClick(grid.getChildAt(i), i, i);
		Intent next = shadowOf(main).getNextStartedActivity();
		SpotInfoActivity spot = Robolectric.buildActivity(SpotInfoActivity.class, next).setup().get();
		Host.settle(Duration.ofSeconds(1));

		assertEquals("故宫", Screens.text(spot, R.id.spot_name));
		assertEquals("明清两代的皇家宫殿。", Screens.text(spot, R.id.spot_detail));
		// The area's seven tips, most liked and collected first; the page shows the first six.
		ViewPager tips = spot.findViewById(R.id.spot_tips);
		assertEquals(6, tips.getAdapter().getCount());
		assertEquals(View.VISIBLE, spot.findViewById(R.id.spot_audio).getVisibility());
	}

	@Test
	public void spotPageMarksTheSpotOnTheAreaMap() throws Exception {
		SpotInfoActivity spot = open("111", 4);
		assertEquals("午门", Screens.text(spot, R.id.spot_name));
		// The spot's map is a new picture with the area's map (loaded by the image loader) drawn in it, and then the pin.
		ImageView map = spot.findViewById(R.id.spot_first_map);
		// The bitmap shadow records the drawing done on it, and "Bitmap at (0,0) with width" marks
		// the area map drawn into the new bitmap; waitFor polls because the image loader delivers
		// that map later.
		assertTrue(Screens.waitFor(() -> map.getDrawable() instanceof BitmapDrawable && shadowOf(((BitmapDrawable) map.getDrawable())
				.getBitmap()).getDescription().contains("\nBitmap at (0,0) with width")));
	}

	@Test
	public void collectingFollowsTheUsersCollections() throws Exception {
		// Collecting needs a signed-in user; login returns true when the backend accepts the
		// credentials.
		assertTrue(Host.login("13800000001", "123456"));
		SpotInfoActivity spot = open("11", 3);
		assertEquals(R.drawable.collect, image(spot, R.id.spot_love));

		spot.findViewById(R.id.spot_love).performClick();
		Host.settle(Duration.ofSeconds(1));
		assertEquals(R.drawable.collect_success, image(spot, R.id.spot_love));
		// A newly opened page for the same area also shows the collected icon, so the state comes
		// from the user's collections and not from the screen alone.
		assertEquals(R.drawable.collect_success, image(open("11", 3), R.id.spot_love));

		spot.findViewById(R.id.spot_love).performClick();
		Host.settle(Duration.ofSeconds(1));
		// The second tap removes the collection, and a fresh page shows the plain icon again.
		assertEquals(R.drawable.collect, image(open("11", 3), R.id.spot_love));
	}

	@Test
	public void collectingLoggedOutOpensTheLogin() throws Exception {
		SpotInfoActivity spot = open("11", 3);
		spot.findViewById(R.id.spot_love).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(spot).getNextStartedActivity().getComponent().getClassName());
		// Logged out, the tap starts the login screen and the icon stays the plain one.
		assertEquals(R.drawable.collect, image(spot, R.id.spot_love));
	}

	@Test
	public void shareShowsThePanelWithThePage() throws Exception {
		SpotInfoActivity spot = open("21", 3);
		spot.findViewById(R.id.spot_share).performClick();
		Dialog panel = ShadowDialog.getLatestDialog();
		assertTrue(panel.isShowing());
		panel.findViewById(R.id.share_btn_wx_friend).performClick();
		Intent sent = shadowOf(spot).getNextStartedActivity();
		Intent send = sent.getParcelableExtra(Intent.EXTRA_INTENT);
		// Accepts either a chooser wrapping the send intent or the send intent itself, reading
		// EXTRA_TEXT from whichever carries it.
		assertEquals("西湖\n淡妆浓抹总相宜。\n" + Backend.HOST + "/share/scenic?rid=21",
				(send == null ? sent : send).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void audioGuidePlaysPausesAndSeeks() throws Exception {
		SpotInfoActivity spot = open("11", 3);
		spot.findViewById(R.id.spot_play).performClick();
		Host.settle(Duration.ofMillis(200));
		assertTrue(spot.mService.isPlaying());
		// The service reports the MD5 of the audio URL rather than the URL.
		assertEquals(Utils.getMd5(Backend.HOST + "/audio/11.mp3"), spot.mService.getUrl());
		assertEquals(R.drawable.playing, image(spot, R.id.spot_play));

		SeekBar seek = spot.findViewById(R.id.spot_seek);
		// Progress 50 is given through the listener as a user drag (fromUser true); the position
		// is then expected within 100 ms of 1000 ms.
		shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 50, true);
		Host.settle(Duration.ofMillis(50));
		assertEquals(1000, spot.mService.getCurrentPosition(), 100);

		// Another screen shows the mini player bar with what plays.
		spot.findViewById(R.id.spot_add_tips).performClick();
		TipsActivity tips = Robolectric.buildActivity(TipsActivity.class, shadowOf(spot).getNextStartedActivity()).setup().get();
		assertEquals(View.VISIBLE, tips.findViewById(R.id.player_bar).getVisibility());
		// The bar title joins area name and guide title with " - ".
		assertEquals("故宫 - 故宫导览", Screens.text(tips, R.id.player_bar_title));

		spot.findViewById(R.id.spot_play).performClick();
		assertFalse(spot.mService.isPlaying());
		// A second tap on play pauses and returns the play icon.
		assertEquals(R.drawable.play, image(spot, R.id.spot_play));
	}

	@Test
	public void mapButtonOpensTheMapOfTheArea() throws Exception {
		SpotInfoActivity spot = open("11", 3);
		spot.findViewById(R.id.spot_first_map).performClick();
		Intent map = shadowOf(spot).getNextStartedActivity();
		assertEquals(JMapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(Backend.HOST + "/map/11.zip", map.getStringExtra("url"));
		assertEquals("11", map.getStringExtra("code"));
		// line and version travel as strings, not ints.
		assertEquals("1", map.getStringExtra("line"));
		assertEquals("1", map.getStringExtra("version"));
		assertEquals("故宫", ((SpotInfo) map.getSerializableExtra("info")).getName());
	}

	@Test
	public void textOpensTheDescription() throws Exception {
		SpotInfoActivity spot = open("11", 3);
		spot.findViewById(R.id.spot_detail).performClick();
		Intent page = shadowOf(spot).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("故宫", page.getStringExtra("title"));
		assertTrue(page.getStringExtra("body").startsWith("故宫旧称紫禁城"));
	}

	@Test
	public void ticketOpensTheOrderPageWhereTheAreaHasOne() throws Exception {
		SpotInfoActivity spot = open("11", 3);
		spot.findViewById(R.id.spot_first_ticket).performClick();
		Intent ticket = shadowOf(spot).getNextStartedActivity();
		assertEquals(TicketActivity.class.getName(), ticket.getComponent().getClassName());
		assertEquals("http://shop.travel-mall.example/shopmobile/ticket?rid=11", ticket.getStringExtra("url"));

		// Area 21 has no ticket, so its button is GONE.
		assertEquals(View.GONE, open("21", 3).findViewById(R.id.spot_first_ticket).getVisibility());
	}
}
