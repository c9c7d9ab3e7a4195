/*
 * Checks the scenic area album: it opens an area's info screen, taps its picture and checks the
 * page label and picture name as the pager moves. Screens are closed after the test so no activity
 * carries over into the next one.
 */
package com.qualatia.tips.journey;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.qualatia.tips.AlbumActivity;
import com.qualatia.tips.Host;
import com.qualatia.tips.R;
import com.qualatia.tips.Screens;
import com.qualatia.tips.SpotInfoActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The album slideshow of a scenic area's pictures. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

	@After
	public void closeScreens() {
		Screens.closeAll();
	}

	@Test
	public void theAreaPictureOpensItsAlbumPageByPage() throws Exception {
		Host.start();
		// The code "11" and type 3 pick the scenic area whose album is checked below.
		Intent area = new Intent(RuntimeEnvironment.getApplication(), SpotInfoActivity.class)
				.putExtra("spot_code", "11").putExtra("spot_type", 3);
		SpotInfoActivity spot = Screens.open(SpotInfoActivity.class, area);
		// The info screen loads its data in the background, so it needs time to settle before its
		// picture is tapped.
		Host.settle(Duration.ofSeconds(2));
		spot.findViewById(R.id.spot_pic).performClick();
		AlbumActivity album = Screens.next(spot, AlbumActivity.class);
		// The label is "3 / 1" on the first page; moving the pager to item 1 turns it into "3 /
		// 2", so the second number is the item position plus one and the first stays 3.
		assertEquals("3 / 1", Screens.text(album, R.id.album_page));
		assertEquals("故宫角楼", Screens.text(album, R.id.album_name));

		((ViewPager) album.findViewById(R.id.album_vp)).setCurrentItem(1);
		assertEquals("3 / 2", Screens.text(album, R.id.album_page));
		assertEquals("雪中红墙", Screens.text(album, R.id.album_name));
	}
}
