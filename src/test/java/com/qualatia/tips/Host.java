package com.qualatia.tips;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.qualatia.tips.chat.ChatUtils;
import com.qualatia.tips.service.MediaPlayerService;
import com.qualatia.tips.service.NetService;
import com.qualatia.tips.service.NetTravel;
import com.qualatia.tips.utils.LoadingBar;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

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
		// As in a new process: the flag of an earlier test's connection stays in the shared JVM.
		ChatUtils.getInstance().setIsConnect(false);
		// The screens an earlier test opened went with its world.
		Screens.opened.clear();
		Application app = RuntimeEnvironment.getApplication();
		MediaPlayerService service = Robolectric.setupService(MediaPlayerService.class);
		// The service's player is static: one an earlier test left playing stops.
		service.stopPlayer();
		Intent intent = new Intent(app, MediaPlayerService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, MediaPlayerService.class), service.onBind(intent));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
	}

	/**
	 * Runs the main looper for the given time, and on (at most 10 s more, the clock standing) while
	 * the app's requests run or their answers wait, so that a slow machine gets them all.
	 */
	public static void settle(Duration time) throws InterruptedException {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		for (long ms = 0; ms < time.toMillis(); ms += 50) {
			Thread.sleep(50);
			main.idleFor(Duration.ofMillis(50));
		}
		for (int i = 0; i < 500 && (i == 0 || requests() || !main.isIdle()); i++) {
			main.idle();
			Thread.sleep(20);
		}
		main.idle();
	}

	/** True while a request of the app's HTTP clients (its NetService and the map's) runs. */
	private static boolean requests() {
		for (Class<?> service : new Class<?>[] {NetService.class, com.qualalia.mapsdk.service.NetService.class}) {
			AsyncHttpClient client = ReflectionHelpers.getStaticField(service, "client");
			if (((ThreadPoolExecutor) client.getThreadPool()).getActiveCount() > 0) {
				return true;
			}
		}
		return false;
	}

	/** Logs in through the app's own password login (NetTravel), as LoginPassWord does; true when it took. */
	public static boolean login(String phone, String password) throws InterruptedException {
		final int[] code = {-1};
		new NetTravel(RuntimeEnvironment.getApplication()).loginWithPassword(phone, password,
				(result, object, args) -> code[0] = result);
		Screens.waitFor(() -> code[0] >= 0);
		return code[0] == 1;
	}
}
