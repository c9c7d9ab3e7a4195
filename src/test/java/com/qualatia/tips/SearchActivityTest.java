/*
 * Drives search from the home screen's search bar through SearchActivity to SearchResultActivity,
 * checking the hot-city grid, the theme list and the sectioned results against fixed names and
 * codes. Each test calls Host.start first, builds each next screen with Robolectric from the
 * intent the previous screen started, and settles before reading adapters. The private text helper
 * builds one adapter row with no parent and reads a TextView from it.
 */
package com.qualatia.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Search: the hot cities and themes, and a searched word's sectioned results. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	@Test
	public void hotListsAndASearchedWordOpenTheirPages() throws Exception {
		Host.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The tap only records a started intent, so it is taken from the shadow and built by hand
		// to carry its extras into SearchActivity.
		main.findViewById(R.id.main_search_bar).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
		Host.settle(Duration.ofSeconds(1));

		GridView hot = search.findViewById(R.id.search_recommend);
		assertEquals(6, hot.getAdapter().getCount());
		assertEquals("北京", text(hot.getAdapter(), 0, R.id.item_search_recommend_name));
		// A row made fresh by the adapter is clicked directly, so the listener the adapter put on
		// it runs; cell 0, 北京, starts the city page with city_code 1.
		hot.getAdapter().getView(0, null, hot).performClick();
		Screens.assertStarted(search, CityInfoActivity.class, "city_code", "1");
		// The sixth cell, index 5, is the all-cities entry rather than a city, and it starts the
		// city list with no extra checked.
		assertEquals("全部城市", text(hot.getAdapter(), 5, R.id.item_search_recommend_name));
		hot.getAdapter().getView(5, null, hot).performClick();
		Screens.assertStarted(search, CityListActivity.class);
		ListView themes = search.findViewById(R.id.search_theme);
		assertEquals("江南水乡", text(themes.getAdapter(), 1, R.id.item_search_label_name));
		themes.getAdapter().getView(1, null, themes).performClick();
		Screens.assertStarted(search, LabelActivity.class, "id", "2");

		EditText input = search.findViewById(R.id.search_edit_text);
		// Focus is set on the shadow so the screen's current focus is the input when the search
		// action runs.
		shadowOf(search).setCurrentFocus(input);
		input.setText("西");
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class,
				Screens.assertStarted(search, SearchResultActivity.class, "key", "西")).setup().get();
		Host.settle(Duration.ofSeconds(1));

		ListView list = result.findViewById(R.id.search_result_list);
		// The four rows for "西" mix section titles and entries: a title at 0, 西安 at 1 and 西湖 at 3.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("城市", text(list.getAdapter(), 0, R.id.search_result_item_title));
		assertEquals("西安", text(list.getAdapter(), 1, R.id.search_result_item));
		assertEquals("西湖", text(list.getAdapter(), 3, R.id.search_result_item));
		// performItemClick gives no view, so the list's item listener picks the target by position
		// alone: 1 gives city 3, and 3 gives spot 21 with spot_type 3.
		list.performItemClick(null, 1, 0);
		Screens.assertStarted(result, CityInfoActivity.class, "city_code", "3");
		list.performItemClick(null, 3, 0);
		assertEquals(3, Screens.assertStarted(result, SpotInfoActivity.class, "spot_code", "21")
				.getIntExtra("spot_type", 0));
	}

	@Test
	public void aWordThatMatchesNothingShowsNoResult() throws Exception {
		Host.start();
		// The result screen is built straight from an intent holding only the key, without going
		// through the search screen.
		Intent intent = new Intent().putExtra("key", "布达拉宫");
		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
		Host.settle(Duration.ofSeconds(1));
		// isShown also needs every ancestor visible, so these assert the empty-state view is shown
		// in place of the list.
		assertTrue(result.findViewById(R.id.no_result).isShown());
		assertFalse(result.findViewById(R.id.search_result_list).isShown());
	}

	private static String text(ListAdapter adapter, int position, int id) {
		return Screens.text(adapter.getView(position, null, null), id);
	}
}
