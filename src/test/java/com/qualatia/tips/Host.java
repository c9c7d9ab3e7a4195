package com.qualatia.tips;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.qualatia.tips.service.MediaPlayerService;
import com.qualatia.tips.service.NetTravel;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import io.rong.imkit.RongIM;

/**
 * What the device would give the app, for the tests and Launch: the backend stand-in running,
 * the chat service (RongCloud IM stand-in) as at a fresh start, and MediaPlayerService answering
 * the binds of every screen (Robolectric binds no service by itself).
 */
public class Host {

	public static void start() throws Exception {
		Backend.start();
		Backend.reset();
		RongIM.getInstance().reset();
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

	/** Logs in through the app's own password login (NetTravel), as LoginPassWord does; true when it took. */
	public static boolean login(String phone, String password) throws InterruptedException {
		final int[] code = {-1};
		new NetTravel(RuntimeEnvironment.getApplication()).loginWithPassword(phone, password,
				(result, object, args) -> code[0] = result);
		for (int i = 0; i < 100 && code[0] < 0; i++) {
			settle(Duration.ofMillis(50));
		}
		return code[0] == 1;
	}
}
