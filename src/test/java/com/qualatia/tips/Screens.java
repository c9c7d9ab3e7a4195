package com.qualatia.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatia.tips.view.album.util.AlbumHelper;
import com.qualatia.tips.view.pullToRefresh.PullToRefreshListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ContentProviderController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * A user's moves through the screens, for the tests (open, follow, type, tap, wait, read), and what
 * the device holds for them (a location fix, the network, photos in its media store).
 */
public class Screens {

	/** The screens opened since Host.start, to be closed as the system closes them when a test ends. */
	static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

	/** The backend stand-in started afresh and the home screen shown. */
	public static MainActivity home() throws Exception {
		Host.start();
		return open(MainActivity.class, null);
	}

	/** A screen for the intent, created and shown as the system would, and given time to load. */
	public static <T extends Activity> T open(Class<T> type, Intent intent) throws InterruptedException {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		opened.add(controller);
		T screen = controller.setup().get();
		Host.settle(Duration.ofMillis(200));
		return screen;
	}

	/** The screen that the given one started last, which is of the given type, opened. */
	public static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
		return open(type, assertStarted(from, type));
	}

	/** Destroys every screen opened since Host.start, the last first. */
	public static void closeAll() {
		for (int i = opened.size() - 1; i >= 0; i--) {
			opened.get(i).pause().stop().destroy();
		}
		opened.clear();
	}

	/** The intent of the screen that the given one started last, which is of the given type. */
	public static Intent assertStarted(Activity from, Class<?> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	/** As assertStarted, with the intent's string extra under key. */
	public static Intent assertStarted(Activity from, Class<?> type, String key, String value) {
		Intent next = assertStarted(from, type);
		assertEquals(value, next.getStringExtra(key));
		return next;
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

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** True when no loading overlay of LoadingBar (show or loading) covers the screens. */
	public static boolean uncovered() {
		WindowManager windows = RuntimeEnvironment.getApplication().getSystemService(WindowManager.class);
		for (View window : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
			if (window.findViewById(R.id.tv_loading_msg) != null || window.findViewById(R.id.tv_loading_text) != null) {
				return false;
			}
		}
		return true;
	}

	/** Row i of a journey list (a PullToRefreshListView), as the list's adapter makes it. */
	public static View row(Activity screen, int list, int i) {
		ListView view = ((PullToRefreshListView) screen.findViewById(list)).getRefreshableView();
		return view.getAdapter().getView(view.getHeaderViewsCount() + i, null, view);
	}

	/** Row i of a journey list as it is laid out on the screen. */
	public static View shown(Activity screen, int list, int i) {
		ListView view = ((PullToRefreshListView) screen.findViewById(list)).getRefreshableView();
		return view.getChildAt(view.getHeaderViewsCount() + i - view.getFirstVisiblePosition());
	}

	/** The texts of the journey rows that a screen's list shows. */
	public static List<String> texts(Activity screen, int list) {
		ListView view = ((PullToRefreshListView) screen.findViewById(list)).getRefreshableView();
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < view.getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount(); i++) {
			texts.add(text(row(screen, list, i), R.id.tv_journey_content));
		}
		return texts;
	}

	/** A GPS fix at the point (as AMap gives it, GCJ-02), the location permissions granted. */
	public static void located(double lat, double lng) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = app.getSystemService(LocationManager.class);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(manager).simulateLocation(fix);
	}

	/** A connected network of the type (ConnectivityManager.TYPE_WIFI, TYPE_MOBILE). */
	public static void network(int type) {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * The device's picture library, as its media store lists it (thumbnails: none): ten photos in
	 * DCIM and, listed among them, one in Screenshots.
	 */
	public static void photos() throws Exception {
		final String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
		final List<Object[]> rows = new ArrayList<>();
		for (int i = 1; i <= 11; i++) {
			String folder = i == 2 ? "Screenshots" : "DCIM";
			File photo = new File("target/test-photos/" + folder + "/IMG_" + i + ".jpg");
			if (!photo.exists()) {
				photo.getParentFile().mkdirs();
				ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", photo);
			}
			rows.add(new Object[] {String.valueOf(i), photo.getAbsolutePath(), folder.equals("DCIM") ? "1" : "2", folder});
		}
		// AlbumHelper keeps the first library it read for the whole process.
		ReflectionHelpers.setStaticField(AlbumHelper.class, "instance", null);
		ContentProviderController.of(new ContentProvider() {
			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				boolean media = uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				MatrixCursor cursor = new MatrixCursor(media ? columns : projection);
				for (Object[] row : media ? rows : new ArrayList<Object[]>()) {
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
		}).create(MediaStore.AUTHORITY);
	}
}
