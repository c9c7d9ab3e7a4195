/*
 * Drives MediaService through its Binder under Robolectric. A registered media info gives the path
 * a length, and a play call through the binder starts it. Pause and resume are checked, and then
 * six seconds of main-looper time run the track past its end. The listener writes each callback as
 * a string, so the test can check their order: start comes first, progress and pause appear
 * somewhere, and completion then stop come last.
 */
package com.common.lib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.qualatia.tips.Screens;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MediaServiceTest {

	@Test
	public void boundCallerPlaysPausesAndHearsTheEnd() throws Exception {
		String path = "/sdcard/Tips/audio/gugong.mp3";
		// The shadow player reports this source as 4000 ms long and takes 100 ms to prepare.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(4000, 100));
		MediaService service = Robolectric.setupService(MediaService.class);
		Binder binder = (Binder) service.onBind(new Intent(RuntimeEnvironment.getApplication(), MediaService.class));
		final List<String> heard = new ArrayList<>();
		binder.addListener(new Binder.PlayListener() {
			public void onStart(String id) { heard.add("start " + id); }
			public void onPause(String id) { heard.add("pause " + id); }
			public void onStop(String id) { heard.add("stop " + id); }
			public void onCompletion(String id) { heard.add("end " + id); }
			public void onProgress(String id, int progress) { heard.add("progress " + id); }
		});

		binder.getService().play("a1", path);
		// Play is waited for rather than asserted at once, because of the shadow player's 100 ms
		// preparation.
		assertTrue(Screens.waitFor(() -> service.isPlaying()));
		assertEquals(path, service.getFilePath());
		service.pause();
		assertFalse(service.isPlaying());
		service.resume();
		// Six seconds is more than the 4000 ms length even with no time played before the pause,
		// so the track completes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

		assertFalse(service.isPlaying());
		assertEquals("start a1", heard.get(0));
		assertTrue(heard.contains("progress a1"));
		assertTrue(heard.contains("pause a1"));
		assertEquals(List.of("end a1", "stop a1"), heard.subList(heard.size() - 2, heard.size()));
	}
}
