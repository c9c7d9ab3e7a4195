/*
 * Drives the tips flow of a scenic area in Robolectric: opening the tips list from the area's
 * page, paging and sorting it, opening a tip's detail, liking and collecting, and writing new
 * tips. openList reaches the list the way the page does, by clicking its add-tips control and
 * building TipsActivity from the intent that click recorded. list, rows and pullUp then read and
 * drive that list, and TipsDetailActivityTest reuses them. Host.settle follows each step that
 * starts a load, because rows appear only after the load finishes. The like and collect test
 * reopens the list to check that its changes outlive the activity.
 */
package com.qualatia.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatia.tips.adpter.TipsAdapter;
import com.qualatia.tips.view.pullToRefresh.PullToRefreshListView;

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

/** The tips of a scenic area: the cards on its page, the tips list (TipsActivity) and a tip's detail. */
@RunWith(RobolectricTestRunner.class)
public class TipsActivityTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so the expected rows, counts and "no collector yet" in the tests
		// below all depend on the state it starts with.
		Host.start();
	}

	/** The tips list of 故宫 as its page opens it ("all tips"). */
	static TipsActivity openList() throws Exception {
		// Code "11" with type 3 is 故宫 as an area; the detail test below shows a spot, "112",
		// opened with type 4.
		SpotInfoActivity spot = SpotInfoActivityTest.open("11", 3);
		// Robolectric only records the intent this click starts and launches nothing, so the next
		// line builds the list activity from that recorded intent.
		spot.findViewById(R.id.spot_add_tips).performClick();
		// getNextStartedActivity removes the intent it returns, so a later call in the same test
		// sees only intents started after this one.
		TipsActivity tips = Robolectric.buildActivity(TipsActivity.class, shadowOf(spot).getNextStartedActivity()).setup().get();
		// The first page loads asynchronously, and rows would be empty without this wait.
		Host.settle(Duration.ofSeconds(1));
		return tips;
	}

	static ListView list(TipsActivity tips) {
		// The refreshable view is the plain ListView inside the pull-to-refresh wrapper, and its
		// item positions count its header views.
		return ((PullToRefreshListView) tips.findViewById(R.id.tips_list)).getRefreshableView();
	}

	/** The first words of each tip the list shows. */
	static List<String> rows(TipsActivity tips) {
		ListView list = list(tips);
		// The list's adapter is a HeaderViewListAdapter because of those headers; unwrapping it
		// reaches TipsAdapter, so index i here is tip i and not a header.
		TipsAdapter adapter = (TipsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Builds each row fresh with no convert view, so every loaded tip is read, including
			// those scrolled off screen.
			View row = adapter.getView(i, null, list);
			// A tip with a picture shows its text in a different TextView, so the picture's
			// visibility picks which one to read.
			boolean pic = row.findViewById(R.id.tips_detail_pic).getVisibility() == View.VISIBLE;
			String text = ((TextView) row.findViewById(pic ? R.id.tips_detail_pic_tv : R.id.tips_detail_tv)).getText().toString();
			// Keeps the first four characters after trimming, e.g. 故宫周一闭馆 gives 故宫周一; text shorter
			// than four characters would make substring throw.
			rows.add(text.trim().substring(0, 4));
		}
		return rows;
	}

	/** Drags the list up from its end and lets go, as a user pulls for more. */
	static void pullUp(TipsActivity tips) throws Exception {
		PullToRefreshListView view = tips.findViewById(R.id.tips_list);
		// Selecting the last row puts the list at its end before the drag; the 200 ms settle lets
		// that selection lay out.
		list(tips).setSelection(list(tips).getCount() - 1);
		Host.settle(Duration.ofMillis(200));
		// The touch starts in the horizontal middle, 10 px above the view's bottom edge.
		float x = view.getWidth() / 2f;
		float y = view.getHeight() - 10;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves, 20 ms apart and each 60 px higher, drag 600 px upward over 200 ms; the UP at
		// 220 ms lets go at that same height.
		for (int step = 1; step <= 10; step++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, MotionEvent.ACTION_MOVE, x, y - step * 60, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y - 600, 0));
		// Gives the next page time to load and append before rows are read again.
		Host.settle(Duration.ofSeconds(1));
	}

	@Test
	public void listPagesOnPullAndSortsFourWays() throws Exception {
		TipsActivity tips = openList();
		// 综合排序: most liked and collected first, then the latest; pages of six.
		assertEquals(Arrays.asList("故宫周一", "太和殿不", "午门进宫", "太和殿前", "珍宝馆和", "御花园出"), rows(tips));
		pullUp(tips);
		// The pull appends the second page, which holds one tip, so seven tips in all.
		assertEquals(7, rows(tips).size());
		assertEquals("宫里吃饭", rows(tips).get(6));
		// Past the last page nothing is added.
		pullUp(tips);
		// A pull after the last page leaves the count at seven.
		assertEquals(7, rows(tips).size());

		// Menu item ids are looked up by these names; firsts[i] is the tip expected first under
		// orders[i], e.g. 太和殿前 first by time.
		String[] orders = {"sort_time", "sort_digg", "sort_collect"};
		String[] firsts = {"太和殿前", "故宫周一", "太和殿不"};
		for (int i = 0; i < orders.length; i++) {
			tips.findViewById(R.id.tips_order).performClick();
			// The order menu is a PopupWindow, and the application's shadow holds the one shown
			// most recently, so each pass gets the menu it just opened.
			View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
			menu.findViewById(tips.getResources().getIdentifier(orders[i], "id", tips.getPackageName())).performClick();
			Host.settle(Duration.ofSeconds(1));
			// A new order reloads from the first page, so the count drops back to six even after
			// seven were shown.
			assertEquals(6, rows(tips).size());
			assertEquals(firsts[i], rows(tips).get(0));
		}
	}

	@Test
	public void tipCardOpensTheListAtThatTip() throws Exception {
		SpotInfoActivity spot = SpotInfoActivityTest.open("11", 3);
		ViewPager cards = spot.findViewById(R.id.spot_tips);
		View card = null;
		// Scans the ViewPager's child cards and keeps the last one whose text contains 午门进宫; card
		// stays null if none matches.
		for (int i = 0; i < cards.getChildCount(); i++) {
			if (((TextView) cards.getChildAt(i).findViewById(R.id.spot_tips_detail)).getText().toString().contains("午门进宫")) {
				card = cards.getChildAt(i);
			}
		}
		// A DOWN and an UP at the same point 50 ms apart form a tap on the card itself.
		long t = SystemClock.uptimeMillis();
		card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		card.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		Intent open = shadowOf(spot).getNextStartedActivity();
		// 1101 is that tip's id, which the list uses to scroll to it.
		assertEquals("1101", open.getStringExtra("id"));
		TipsActivity tips = Robolectric.buildActivity(TipsActivity.class, open).setup().get();
		// The list is built from the card's intent and settled so its rows and scroll position are
		// final before the position check.
		Host.settle(Duration.ofSeconds(1));
		// The list's own header, the page's header, then the tips: 午门进宫 is the third tip.
		assertEquals(4, list(tips).getFirstVisiblePosition());
	}

	@Test
	public void tipRowOpensItsDetailWhichGoesToItsPlace() throws Exception {
		TipsActivity tips = openList();
		// Item positions include the list's two headers, so position 2 is the first tip (故宫周一) and
		// position 3 the second (太和殿不).
		ListView list = list(tips);
		// 太和殿不能进去 (a spot's tip), then 故宫周一闭馆 (the area's).
		list.performItemClick(null, 3, 0);
		Intent spotTip = shadowOf(tips).getNextStartedActivity();
		// The detail is opened by tip id under the extra "TipsId".
		assertEquals("1102", spotTip.getStringExtra("TipsId"));
		TipsDetailActivity detail = Robolectric.buildActivity(TipsDetailActivity.class, spotTip).setup().get();
		// A spot's tip labels its place button 前往景点.
		assertEquals("前往景点", ((TextView) detail.findViewById(R.id.tips_detail_make_spot)).getText().toString());
		detail.findViewById(R.id.tips_detail_make_spot).performClick();
		Intent place = shadowOf(detail).getNextStartedActivity();
		// The spot's tip leads to code 112 as type 4, while the area's tip below leads to code 11
		// as type 3.
		assertEquals("112", place.getStringExtra("spot_code"));
		assertEquals(4, place.getIntExtra("spot_type", 0));

		// Position 2 is the first tip, 故宫周一闭馆, which belongs to the area and not to a spot.
		list.performItemClick(null, 2, 0);
		detail = Robolectric.buildActivity(TipsDetailActivity.class, shadowOf(tips).getNextStartedActivity()).setup().get();
		detail.findViewById(R.id.tips_detail_make_spot).performClick();
		place = shadowOf(detail).getNextStartedActivity();
		assertEquals("11", place.getStringExtra("spot_code"));
		assertEquals(3, place.getIntExtra("spot_type", 0));
	}

	@Test
	public void likingAndCollectingATipInTheListAreKept() throws Exception {
		// Liking and collecting need a signed-in user; this account has already liked 故宫周一闭馆.
		assertTrue(Host.login("13800000003", "abcdef"));
		TipsActivity tips = openList();
		// 故宫周一闭馆 has no picture, three likes (this user's among them) and no collector yet.
		View row = list(tips).getAdapter().getView(2, null, list(tips));
		// The row at header-counted position 2 is the first tip; each control is clicked and
		// settled in turn so each request finishes before the next starts.
		row.findViewById(R.id.tips_detail_collect_parent).performClick();
		Host.settle(Duration.ofSeconds(1));
		row.findViewById(R.id.tips_detail_digg_parent).performClick();
		Host.settle(Duration.ofSeconds(1));
		// Collect goes from 0 to 1, and the like count goes from 3 to 2 because this user's
		// existing like is withdrawn.
		assertEquals("1", ((TextView) row.findViewById(R.id.tips_detail_collect_tv)).getText().toString());
		assertEquals("2", ((TextView) row.findViewById(R.id.tips_detail_digg_tv)).getText().toString());

		// The list is opened anew and the tip found by its first words, plus 2 for the headers, so
		// the counts come from a fresh load rather than the old row.
		tips = openList();
		row = list(tips).getAdapter().getView(rows(tips).indexOf("故宫周一") + 2, null, list(tips));
		assertEquals("1", ((TextView) row.findViewById(R.id.tips_detail_collect_tv)).getText().toString());
		assertEquals("2", ((TextView) row.findViewById(R.id.tips_detail_digg_tv)).getText().toString());
	}

	@Test
	public void tipActionsLoggedOutOpenTheLoginWithoutASpinner() throws Exception {
		TipsActivity tips = openList();
		// No one is logged in here; position 2 is again the first tip's row.
		View row = list(tips).getAdapter().getView(2, null, list(tips));
		row.findViewById(R.id.tips_detail_digg_parent).performClick();
		// A like without a user starts LoginActivity instead of sending anything.
		assertEquals(LoginActivity.class.getName(), shadowOf(tips).getNextStartedActivity().getComponent().getClassName());
		// Screens.uncovered is the check behind "without a spinner" in this test's name.
		assertTrue(Screens.uncovered());
	}

	/** Writes a tip on the compose screen that the intent opens, and sends it. */
	static void write(Intent compose, String text) throws Exception {
		// Both compose paths (the page's placeholder and the list's add button) must lead to
		// AddTravelActivity.
		assertEquals(AddTravelActivity.class.getName(), compose.getComponent().getClassName());
		AddTravelActivity add = Robolectric.buildActivity(AddTravelActivity.class, compose).setup().get();
		((EditText) add.findViewById(R.id.add_travel_input)).setText(text);
		// tv_title_right is the compose screen's send control.
		add.findViewById(R.id.tv_title_right).performClick();
		Host.settle(Duration.ofSeconds(1));
		// The compose screen finishing after the settle is how a completed send shows up here.
		assertTrue(add.isFinishing());
	}

	@Test
	public void firstTipOfAnAreaShowsOnItsPage() throws Exception {
		// Area 12 has no tips yet, so its page shows the first-tip placeholder instead of cards.
		assertTrue(Host.login("13800000002", "654321"));
		SpotInfoActivity spot = SpotInfoActivityTest.open("12", 3);
		assertEquals(View.VISIBLE, spot.findViewById(R.id.spot_first_tips_default).getVisibility());
		spot.findViewById(R.id.spot_first_tips_default).performClick();
		write(shadowOf(spot).getNextStartedActivity(), "长廊的彩画值得慢慢看。");

		// Reopening the page reloads its cards; the single card must be the tip just written.
		ViewPager cards = SpotInfoActivityTest.open("12", 3).findViewById(R.id.spot_tips);
		assertEquals(1, cards.getAdapter().getCount());
		assertTrue(((TextView) cards.getChildAt(0).findViewById(R.id.spot_tips_detail)).getText().toString()
				.contains("长廊的彩画"));
	}

	@Test
	public void tipWrittenFromASpotsListIsTheSpots() throws Exception {
		assertTrue(Host.login("13800000002", "654321"));
		// Spot 112 opened as type 4, whose list starts with its own two tips.
		SpotInfoActivity spot = SpotInfoActivityTest.open("112", 4);
		spot.findViewById(R.id.spot_add_tips).performClick();
		TipsActivity tips = Robolectric.buildActivity(TipsActivity.class, shadowOf(spot).getNextStartedActivity()).setup().get();
		Host.settle(Duration.ofSeconds(1));
		assertEquals(2, rows(tips).size());
		// tips_add_tips on the list starts the compose screen for that spot.
		tips.findViewById(R.id.tips_add_tips).performClick();
		write(shadowOf(tips).getNextStartedActivity(), "太和殿的屋脊上有十个小兽。");

		// Reopening through the same page gives a fresh list; contains is used because the new
		// tip's place in the order is not fixed by this test.
		spot.findViewById(R.id.spot_add_tips).performClick();
		tips = Robolectric.buildActivity(TipsActivity.class, shadowOf(spot).getNextStartedActivity()).setup().get();
		Host.settle(Duration.ofSeconds(1));
		assertTrue(rows(tips).contains("太和殿的"));
	}
}
