package com.qualatia.tips.journey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatia.tips.Host;
import com.qualatia.tips.MainActivity;
import com.qualatia.tips.R;
import com.qualatia.tips.TravelingActivity;
import com.qualatia.tips.utils.SharedPreUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Travel together (同游): the place from a new fix, its rooms and my own room, then another city. */
@RunWith(RobolectricTestRunner.class)
public class TravelTogetherTest {

	@After
	public void closeScreens() {
		Screens.closeAll();
	}

	@Test
	public void aNewFixGivesThePlaceAndItsRoomsAndAnotherCityCanBePicked() throws Exception {
		Screens.located();
		Host.start();
		assertTrue(Host.login("13800000001", "123456"));
		MainActivity main = Screens.open(MainActivity.class, null);
		main.findViewById(R.id.main_bottom_city).performClick();
		TravelingActivity rooms = (TravelingActivity) Screens.open(main);
		Host.settle(Duration.ofSeconds(3));
		assertTrue(SharedPreUtils.getLocation(rooms)[1] > 39);
		assertEquals("北京", text(rooms, R.id.tv_place_travel));
		assertTrue(text(rooms, R.id.my_group_number).startsWith("您的私人群号："));
		assertEquals(Arrays.asList("北京同游", "故宫半日游"), groups(rooms));
		View header = rooms.findViewById(R.id.lin_content_travel);
		assertEquals(View.VISIBLE, header.getVisibility());
		assertTrue(header.getBackground() instanceof BitmapDrawable);

		rooms.findViewById(R.id.rel_switch).performClick();
		Activity cities = Screens.open(rooms);
		Host.settle(Duration.ofSeconds(1));
		ListView list = cities.findViewById(R.id.lvContact);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (Screens.text(row, R.id.contactitem_nick).equals("杭州")) {
				row.findViewById(R.id.rel_item_city).performClick();
				break;
			}
		}
		JourneyPublishTest.back(rooms, cities);
		Host.settle(Duration.ofSeconds(2));
		assertEquals("杭州", text(rooms, R.id.tv_place_travel));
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

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
