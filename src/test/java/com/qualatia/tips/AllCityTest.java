package com.qualatia.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatia.tips.entity.CityInfo;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The "travel together" city picker: the cities of get_area by letter, and the picked one handed back. */
@RunWith(RobolectricTestRunner.class)
public class AllCityTest {

	@Test
	public void thePickedCityGoesBackToTravelTogether() throws Exception {
		Host.start();
		assertTrue(Host.login("13800000001", "123456"));
		TravelingActivity traveling = Robolectric.buildActivity(TravelingActivity.class).setup().get();
		traveling.findViewById(R.id.rel_switch).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(traveling).getNextStartedActivityForResult();
		assertEquals(AllCity.class.getName(), pick.intent.getComponent().getClassName());

		AllCity all = Robolectric.buildActivity(AllCity.class, pick.intent).setup().get();
		Host.settle(Duration.ofSeconds(1));
		ListView cities = all.findViewById(R.id.lvContact);
		assertEquals(5, cities.getAdapter().getCount());
		assertEquals("C", ((TextView) cities.getAdapter().getView(1, null, cities).findViewById(R.id.contactitem_catalog)).getText().toString());
		cities.getAdapter().getView(1, null, cities).findViewById(R.id.rel_item_city).performClick();
		assertEquals(AllCity.RESCODE_ALLCIRY, shadowOf(all).getResultCode());
		Intent result = shadowOf(all).getResultIntent();
		assertEquals("成都", ((CityInfo) result.getSerializableExtra("CITY_INFO")).getName());
		assertTrue(all.isFinishing());

		shadowOf(traveling).receiveResult(pick.intent, AllCity.RESCODE_ALLCIRY, result);
		assertTrue(ShadowToast.showedToast("当前选择：成都"));
	}
}
