package com.qualatia.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualatia.tips.adpter.MyJourneyAdapter;
import com.qualatia.tips.chat.PhotoDetailAty;
import com.qualatia.tips.entity.Journey;
import com.qualatia.tips.entity.Pic;
import com.qualatia.tips.entity.UserInfo;
import com.qualatia.tips.view.album.PicDirectoryActivity;
import com.qualatia.tips.view.album.aty.ImageGridAty;
import com.qualatia.tips.view.album.util.AlbumHelper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The screens that no other screen of the app opens: each is opened from the Intent its code
 * reads (fragments in the FragmentActivity they expect), against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UnroutedScreensTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Host.start();
	}

	private <T extends Activity> T open(Class<T> screen, Intent intent) throws InterruptedException {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		Host.settle(Duration.ofSeconds(1));
		return activity;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void detailShowsTheTextItIsOpenedWith() throws Exception {
		Activity detail = open(DetailActivity.class,
				new Intent(app, DetailActivity.class).putExtra("detail", "故宫是明清两代的皇家宫殿。"));
		assertEquals("故宫是明清两代的皇家宫殿。", text(detail.getWindow().getDecorView(), R.id.activity_detail_tv));
	}

	@Test
	public void chatPictureShowsTheFullImageAndGoesBack() throws Exception {
		Uri photo = Uri.parse("http://api.scenic-guide.example/img/chat/1.png");
		PhotoDetailAty detail = open(PhotoDetailAty.class, new Intent(app, PhotoDetailAty.class).putExtra("photo", photo));
		ImageView image = (ImageView) detail.getSupportFragmentManager().findFragmentById(R.id.photo_fragment).getView();
		for (int i = 0; i < 40 && image.getDrawable() == null; i++) {
			Host.settle(Duration.ofMillis(100));
		}
		assertNotNull(image.getDrawable());
		assertEquals(240, image.getDrawable().getIntrinsicWidth());

		detail.findViewById(R.id.img_back_photodetail).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void albumFoldersOpenTheirOwnPictures() throws Exception {
		Robolectric.buildContentProvider(Pictures.class).create(MediaStore.AUTHORITY);
		// AlbumHelper keeps the first context and list it read for the whole process.
		Field instance = AlbumHelper.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);

		PicDirectoryActivity folders = open(PicDirectoryActivity.class, new Intent(app, PicDirectoryActivity.class));
		GridView grid = folders.findViewById(R.id.pic_select_gv);
		assertEquals(2, grid.getAdapter().getCount());
		View first = grid.getAdapter().getView(0, null, grid);
		assertEquals("Camera", text(first, R.id.tv_buncket_name));
		assertEquals("2张", text(first, R.id.tv_buncket_img_count));

		grid.performItemClick(first, 0, 0);
		Intent next = shadowOf(folders).getNextStartedActivity();
		assertEquals(ImageGridAty.class.getName(), next.getComponent().getClassName());
		assertTrue(folders.isFinishing());
		ImageGridAty pictures = open(ImageGridAty.class, next);
		assertEquals(2, ((GridView) pictures.findViewById(R.id.gridview_Lalbum)).getAdapter().getCount());
	}

	@Test
	public void myJourneyRowShowsItsAuthorAndPlaceAndOpensTheJourney() throws Exception {
		Journey journey = new Journey();
		UserInfo author = new UserInfo();
		author.setName("旅行者");
		journey.setUser(author);
		journey.setCtime("2016-05-01");
		journey.setLocation("故宫");
		journey.setPicList(new ArrayList<Pic>());
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		View row = new MyJourneyAdapter(host, Arrays.asList(journey)).getView(0, null, new FrameLayout(host));
		assertEquals("旅行者", text(row, R.id.tv_user_name_myjourney));
		assertEquals("2016-05-01", text(row, R.id.tv_publish_time_myjourney));
		assertEquals("故宫", text(row, R.id.tv_loc_myjourney));
		assertEquals(View.GONE, row.findViewById(R.id.rel_scenery_myjourney).getVisibility());

		row.findViewById(R.id.rel_bottom).performClick();
		Intent next = shadowOf(host).getNextStartedActivity();
		assertEquals(JourneyDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(journey.getCtime(), ((Journey) next.getSerializableExtra("journey")).getCtime());
	}

	/** The device's picture library: two folders, Camera with two pictures and Screenshots with one. */
	public static class Pictures extends ContentProvider {
		private static final List<String[]> ROWS = Arrays.asList(
				new String[] {"1", "/sdcard/DCIM/Camera/1.jpg", "10", "Camera"},
				new String[] {"2", "/sdcard/Pictures/Screenshots/2.png", "20", "Screenshots"},
				new String[] {"3", "/sdcard/DCIM/Camera/3.jpg", "10", "Camera"});
		private static final List<String> COLUMNS = Arrays.asList(MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection);
			if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
				for (String[] row : ROWS) {
					Object[] values = new Object[projection.length];
					for (int i = 0; i < projection.length; i++) {
						values[i] = row[COLUMNS.indexOf(projection[i])];
					}
					cursor.addRow(values);
				}
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
