/*
 * Checks the splash screen after ConfigUtils.SplashEnd has marked the first run done: after its
 * wait the home screen opens, leaving early opens nothing, and a banner tap passes its target on
 * through the home intent. Time is moved by idling the main looper's clock, so no test really
 * waits.
 */
package com.qualatia.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.qualatia.tips.utils.ConfigUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The splash screen after the first run: its wait, and its banner from get_banner_index. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void afterTheWaitTheHomeScreenOpens() throws Exception {
		Host.start();
		ConfigUtils.SplashEnd(RuntimeEnvironment.getApplication());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Nothing has started after four seconds and the home screen has after one more, which
		// places the end of the wait between 4 and 5 seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void leavingDuringTheWaitOpensNothing() throws Exception {
		Host.start();
		ConfigUtils.SplashEnd(RuntimeEnvironment.getApplication());
		ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
		// The screen is finished and destroyed before its wait ends; idling the full five seconds
		// afterwards checks that no start was still pending.
		controller.get().finish();
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}

	@Test
	public void aTapOnTheBannerOpensWhatItShowsAboveHome() throws Exception {
		Host.start();
		ConfigUtils.SplashEnd(RuntimeEnvironment.getApplication());
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Host.settle(Duration.ofSeconds(1));
		splash.findViewById(R.id.splash_bannner_iv).performClick();

		// The banner tap starts the home screen rather than the spot; MainActivity built from that
		// intent starts SpotInfoActivity itself during setup, with no settling needed.
		Intent home = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
		// the seed's splash banner is a scenic area (type 3), the Palace Museum
		Intent spot = Screens.assertStarted(main, SpotInfoActivity.class, "spot_code", "11");
		assertEquals(3, spot.getIntExtra("spot_type", 0));
	}
}
