package com.qualatia.tips.journey;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatia.tips.R;
import com.qualatia.tips.view.pullToRefresh.PullToRefreshListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * What the journey tests do on the screens (follow a started screen, read a journey list's rows)
 * and what the device holds for them (photos in its media store, a location fix).
 */
class Screens {

	/** The screens the test opened, to be closed as the system closes them when the test ends. */
	private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

	/** Builds and starts the screen that the given one started last. */
	static Activity open(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
	}

	/** Builds and starts a screen for the intent. */
	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
		opened.add(controller);
		return controller.setup().get();
	}

	/** Destroys every screen the test opened, the last first. */
	static void closeAll() {
		for (int i = opened.size() - 1; i >= 0; i--) {
			opened.get(i).pause().stop().destroy();
		}
		opened.clear();
	}

	/** Row i of a journey list (lv_journey, or the given list id), as the list's adapter makes it. */
	static View row(Activity screen, int list, int i) {
		ListView view = ((PullToRefreshListView) screen.findViewById(list)).getRefreshableView();
		return view.getAdapter().getView(view.getHeaderViewsCount() + i, null, view);
	}

	/** Row i of a journey list as it is laid out on the screen. */
	static View shown(Activity screen, int list, int i) {
		ListView view = ((PullToRefreshListView) screen.findViewById(list)).getRefreshableView();
		return view.getChildAt(view.getHeaderViewsCount() + i - view.getFirstVisiblePosition());
	}

	/** The texts of the journey rows that a screen's list shows. */
	static List<String> texts(Activity screen, int list) {
		ListView view = ((PullToRefreshListView) screen.findViewById(list)).getRefreshableView();
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < view.getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount(); i++) {
			texts.add(((TextView) row(screen, list, i).findViewById(R.id.tv_journey_content)).getText().toString());
		}
		return texts;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Ten photos in the device's DCIM folder, as its media store lists them (thumbnails: none). */
	static void photos() throws IOException {
		File dir = new File("target/test-photos/DCIM");
		dir.mkdirs();
		final String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
		final List<Object[]> rows = new ArrayList<>();
		for (int i = 1; i <= 10; i++) {
			File photo = new File(dir, "IMG_" + i + ".jpg");
			if (!photo.exists()) {
				ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", photo);
			}
			rows.add(new Object[] {String.valueOf(i), photo.getAbsolutePath(), "1", "DCIM"});
		}
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				MatrixCursor cursor = new MatrixCursor(uri.getPath().contains("thumbnails") ? projection : columns);
				for (Object[] row : uri.getPath().contains("thumbnails") ? new ArrayList<Object[]>() : rows) {
					cursor.addRow(row);
				}
				return cursor;
			}

			@Override
			public boolean onCreate() {
				return true;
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
		});
	}

	/** A GPS fix by the Forbidden City. */
	static void located() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9163);
		fix.setLongitude(116.3972);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(fix);
	}
}
