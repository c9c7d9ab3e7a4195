package com.qualatia.tips.service;

import static org.junit.Assert.assertEquals;

import com.qualatia.tips.Host;
import com.qualatia.tips.entity.BannerInfo;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetTravelTest {

	@Test
	public void splashBannerArrivesThroughTheEnvelope() throws Exception {
		Host.start();
		final Object[] answer = new Object[2];
		new NetTravel(RuntimeEnvironment.getApplication()).getBannerIndex(new NetTravel.RequestCallback() {
			@Override
			public void onResult(int errorCode, Object data, String... params) {
				answer[0] = errorCode;
				answer[1] = data;
			}
		});
		for (int i = 0; i < 100 && answer[0] == null; i++) {
			Host.settle(Duration.ofMillis(50));
		}
		assertEquals(1, answer[0]);
		BannerInfo banner = (BannerInfo) answer[1];
		assertEquals(3, banner.getType());
		assertEquals("11", banner.getId());
		assertEquals("http://api.scenic-guide.example/img/splash/1.png", banner.getPic());
	}
}
