/*
 * Walks the audio-guide download path as a user does: a spot page from SpotInfoActivityTest.open,
 * its download button, the category picker where the spot has categories, then the
 * DownloadActivity rows. Each row's status text is the observable state, read through status while
 * the queue runs. The first test then cuts the network to check that the cached page and the
 * downloaded file are used. The second checks the progress bar and file size, and that a fresh
 * download page already knows the file.
 */
package com.qualatia.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.qualatia.tips.utils.CacheManager;
import com.qualatia.tips.utils.Utils;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/** Downloading the audio guide: AudioSelectActivity, DownloadActivity and the download queue. */
@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

	/** Bytes of each audio file the stand-in serves. */
	private static final int AUDIO_SIZE = 8064;

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so backend data, the loading overlay, the chat flag and the
		// player bound to each screen start over rather than carrying on from the previous test.
		Host.start();
	}

	/**
	 * Rows are the direct children of download_list in list order, so index i is the i-th item and
	 * the text is that row's status line.
	 */
	static String status(LinearLayout rows, int i) {
		return Screens.text(rows.getChildAt(i), R.id.item_download_text);
	}

	@Test
	public void downloadsAllOfACategoryAndPlaysItOffline() throws Exception {
		SpotInfoActivity spot = SpotInfoActivityTest.open("111", 4);
		spot.findViewById(R.id.spot_download).performClick();
		AudioSelectActivity picker = Screens.next(spot, AudioSelectActivity.class);
		ListView categories = picker.findViewById(R.id.audio_select_list);
		// Spot 111 offers two audio categories, so the picker comes first; category 0 leads to the
		// download page.
		assertEquals(2, categories.getAdapter().getCount());
		categories.performItemClick(null, 0, 0);
		DownloadActivity download = Screens.next(picker, DownloadActivity.class);
		LinearLayout rows = download.findViewById(R.id.download_list);
		// 外朝: 午门 and 太和殿.
		assertEquals(2, rows.getChildCount());

		download.findViewById(R.id.download_select_all_btn).performClick();
		download.findViewById(R.id.download_start_btn).performClick();
		// Right after start, row 1 still reads as waiting: the queue takes row 0 first. So once
		// row 1 is done, row 0 can be checked without another wait.
		assertEquals("等待下载", status(rows, 1));
		assertTrue(Screens.waitFor(() -> "下载完成".equals(status(rows, 1))));
		assertEquals("下载完成", status(rows, 0));

		// Offline, the page comes from its cache and plays the downloaded file.
		ConnectivityManager net = (ConnectivityManager) spot.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see itself offline for the second opening.
		shadowOf(net).setActiveNetworkInfo(null);
		SpotInfoActivity offline = SpotInfoActivityTest.open("111", 4);
		assertEquals("午门", Screens.text(offline, R.id.spot_name));
		offline.findViewById(R.id.spot_play).performClick();
		Host.settle(Duration.ofMillis(200));
		assertTrue(offline.mService.isPlaying());
		String file = CacheManager.getPath(offline, Backend.HOST + "/audio/111.mp3");
		// The player's url is the MD5 of the local cache path here, while an online play uses the
		// MD5 of the remote URL, as JMapActivityTest checks.
		assertEquals(Utils.getMd5(file), offline.mService.getUrl());
	}

	@Test
	public void downloadShowsItsProgressAndRemembersTheFile() throws Exception {
		// 西湖 has no audio categories: its download page lists the area's guide and its spots.
		SpotInfoActivity spot = SpotInfoActivityTest.open("21", 3);
		spot.findViewById(R.id.spot_download).performClick();
		DownloadActivity download = Screens.next(spot, DownloadActivity.class);
		LinearLayout rows = download.findViewById(R.id.download_list);
		assertEquals(3, rows.getChildCount());

		// Only row 0's own button is pressed; row 1 stays undownloaded, which the check on the
		// second page below relies on.
		rows.getChildAt(0).findViewById(R.id.item_download_btn).performClick();
		assertTrue(Screens.waitFor(() -> "下载完成".equals(status(rows, 0))));
		View progress = rows.getChildAt(0).findViewById(R.id.item_download_progress);
		// The bar's private max and progress fields are read by reflection; both equal to the byte
		// count mean the bar was sized to the file and filled.
		assertEquals(AUDIO_SIZE, (int) ReflectionHelpers.getField(progress, "max"));
		assertEquals(AUDIO_SIZE, (int) ReflectionHelpers.getField(progress, "progress"));
		File file = new File(CacheManager.getPath(download, Backend.HOST + "/audio/21.mp3"));
		assertEquals(AUDIO_SIZE, file.length());

		// A new download page knows the file is there.
		spot.findViewById(R.id.spot_download).performClick();
		// Pressing the same spot page's button again starts a new DownloadActivity, which has to
		// learn the finished state from the cached file alone.
		LinearLayout again = Screens.next(spot, DownloadActivity.class).findViewById(R.id.download_list);
		assertEquals("下载完成", status(again, 0));
		// A finished row hides its download button while an undownloaded one keeps it visible.
		assertEquals(View.GONE, again.getChildAt(0).findViewById(R.id.item_download_btn).getVisibility());
		assertEquals(View.VISIBLE, again.getChildAt(1).findViewById(R.id.item_download_btn).getVisibility());
	}
}
