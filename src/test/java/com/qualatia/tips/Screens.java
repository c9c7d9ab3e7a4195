package com.qualatia.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** A user's moves through the account screens, for the tests: open, follow, type, tap, wait. */
public class Screens {

	/** The backend stand-in started afresh and the home screen shown. */
	public static MainActivity home() throws Exception {
		Host.start();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.settle(Duration.ofMillis(500));
		return main;
	}

	/** The screen that the given one started last, created and shown as the system would. */
	public static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T screen = Robolectric.buildActivity(type, intent).setup().get();
		Host.settle(Duration.ofMillis(200));
		return screen;
	}

	public static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	public static void tap(Activity screen, int id) throws InterruptedException {
		screen.findViewById(id).performClick();
		Host.settle(Duration.ofMillis(100));
	}

	/** Runs the main looper until the condition holds (at most 10 s); true if it did. */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Host.settle(Duration.ofMillis(50));
		}
		return condition.getAsBoolean();
	}
}
