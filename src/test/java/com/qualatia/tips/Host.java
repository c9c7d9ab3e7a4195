package com.qualatia.tips;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.qualatia.tips.service.MediaPlayerService;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/**
 * What the device would give the app, for the tests and Launch: the backend stand-in running,
 * and MediaPlayerService answering the binds of every screen (Robolectric binds no service by
 * itself).
 */
public class Host {

	public static void start() throws Exception {
		Backend.start();
		Backend.reset();
		Application app = RuntimeEnvironment.getApplication();
		MediaPlayerService service = Robolectric.setupService(MediaPlayerService.class);
		Intent intent = new Intent(app, MediaPlayerService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, MediaPlayerService.class), service.onBind(intent));
	}

	/** Runs the main looper for the given time, giving network answers time to arrive. */
	public static void settle(Duration time) throws InterruptedException {
		for (long ms = 0; ms < time.toMillis(); ms += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}
}
