package com.qualatia.tips;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.qualatia.tips.service.MediaPlayerService;
import com.qualatia.tips.service.NetTravel;
import com.qualatia.tips.utils.LoadingBar;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import backend.Backend;
import io.rong.imkit.RongIM;

/**
 * What the device would give the app, for the tests and Launch: the backend stand-in running,
 * the chat service (RongCloud IM stand-in) as at a fresh start, MediaPlayerService answering
 * the binds of every screen (Robolectric binds no service by itself), and a media player that
 * plays any source as two seconds of sound.
 */
public class Host {

	public static void start() throws Exception {
		Backend.start();
		Backend.reset();
		// A screen that an earlier test left open keeps the shared loading overlay (Robolectric runs
		// no onDestroy at a test's end), and LoadingBar would then show no other: start without one.
		Field overlay = LoadingBar.class.getDeclaredField("lodingBar");
		overlay.setAccessible(true);
		overlay.set(null, null);
		RongIM.getInstance().reset();
		Application app = RuntimeEnvironment.getApplication();
		MediaPlayerService service = Robolectric.setupService(MediaPlayerService.class);
		Intent intent = new Intent(app, MediaPlayerService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, MediaPlayerService.class), service.onBind(intent));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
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
