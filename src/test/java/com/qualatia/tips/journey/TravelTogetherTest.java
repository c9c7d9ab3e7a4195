package com.qualatia.tips.journey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ListView;

import com.qualatia.tips.AllCity;
import com.qualatia.tips.Host;
import com.qualatia.tips.MainActivity;
import com.qualatia.tips.R;
import com.qualatia.tips.Screens;
import com.qualatia.tips.TravelingActivity;
import com.qualatia.tips.utils.SharedPreUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Travel together (同游): the place from a new fix, its rooms and my own room, then another city picked by its letter. */
@RunWith(RobolectricTestRunner.class)
public class TravelTogetherTest {

	@After
	public void closeScreens() {
		Screens.closeAll();
	}

	@Test
	public void aNewFixGivesThePlaceAndItsRoomsAndAnotherCityCanBePicked() throws Exception {
		Screens.located(39.9163, 116.3972);
		Host.start();
		assertTrue(Host.login("13800000001", "123456"));
		MainActivity main = Screens.open(MainActivity.class, null);
		main.findViewById(R.id.main_bottom_city).performClick();
		ActivityController<TravelingActivity> screen = Robolectric.buildActivity(TravelingActivity.class,
				Screens.assertStarted(main, TravelingActivity.class)).setup();
		TravelingActivity rooms = screen.get();
		Host.settle(Duration.ofSeconds(3));
		assertTrue(SharedPreUtils.getLocation(rooms)[1] > 39);
		assertEquals("北京", Screens.text(rooms, R.id.tv_place_travel));
		assertTrue(Screens.text(rooms, R.id.my_group_number).startsWith("您的私人群号："));
		assertEquals(Arrays.asList("北京同游", "故宫半日游"), groups(rooms));
		// The header is blurred from the place's picture, once the image loader has it.
		View header = rooms.findViewById(R.id.lin_content_travel);
		assertTrue(Screens.waitFor(() -> header.getBackground() instanceof BitmapDrawable));
		assertEquals(View.VISIBLE, header.getVisibility());

		rooms.findViewById(R.id.rel_switch).performClick();
		AllCity cities = Screens.next(rooms, AllCity.class);
		Host.settle(Duration.ofSeconds(1));
		// The cities of get_area by their letters: 北京, 成都, 桂林, then 杭州 under H.
		ListView list = cities.findViewById(R.id.lvContact);
		View row = list.getAdapter().getView(3, null, list);
		assertEquals("H", Screens.text(row, R.id.contactitem_catalog));
		assertEquals("杭州", Screens.text(row, R.id.contactitem_nick));
		row.findViewById(R.id.rel_item_city).performClick();
		assertTrue(cities.isFinishing());
		JourneyPublishTest.back(rooms, cities);
		assertTrue(ShadowToast.showedToast("当前选择：杭州"));
		Host.settle(Duration.ofSeconds(2));
		assertEquals("杭州", Screens.text(rooms, R.id.tv_place_travel));
		assertEquals(Arrays.asList("杭州同游", "西湖夜游"), groups(rooms));
		// Back on the screen (from a room, say), the refreshed list is still the picked city's.
		screen.pause().resume();
		Host.settle(Duration.ofSeconds(2));
		assertEquals(Arrays.asList("杭州同游", "西湖夜游"), groups(rooms));
	}

	private static List<String> groups(TravelingActivity rooms) {
		ListView list = rooms.findViewById(R.id.lv_qunliao);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(Screens.text(list.getAdapter().getView(i, null, list), R.id.tv_group_name));
		}
		return names;
	}
}
