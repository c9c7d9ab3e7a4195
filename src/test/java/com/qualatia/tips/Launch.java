package com.qualatia.tips;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the app as a user starts it. It starts the backend stand-in,
 * launches the manifest's launcher activity, lets the app move on by itself (the clock runs past
 * the splash wait; on the first-run guide it taps the start button, as a user would), prints each
 * screen it reaches with its visible texts and saves a picture of the last one as
 * target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1000dp")
public class Launch {

	@Test
	public void launch() throws Exception {
		Host.start();
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = start(intent);
		for (int step = 0; step < 10; step++) {
			Host.settle(Duration.ofSeconds(6));
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next == null) {
				View start = activity.findViewById(R.id.splash_start);
				ViewPager guide = activity.findViewById(R.id.splash_vp);
				if (start != null && start.isShown()) {
					System.out.println("  (taps the guide's start button)");
					start.performClick();
				} else if (guide != null && guide.isShown()) {
					System.out.println("  (swipes the guide to its last page)");
					guide.setCurrentItem(guide.getAdapter().getCount() - 1);
				} else {
					break;
				}
				continue;
			}
			activity = start(next);
		}
		Host.settle(Duration.ofSeconds(1));
		print(activity);
		save(activity, new File("target/launch.png"));
	}

	private static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		System.out.println("== " + type.getSimpleName());
		return activity;
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
		texts(activity.getWindow().getDecorView());
	}

	private static void texts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static void save(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + file.getAbsolutePath());
	}
}
