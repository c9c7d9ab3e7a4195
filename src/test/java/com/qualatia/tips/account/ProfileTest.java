/*
 * Checks what a logged-in user's own profile shows and each action it offers: editing name and
 * intro, picking and cropping a new head picture, sharing, checking for updates, clearing the
 * cache and logging out. profile() logs in, opens the profile and waits for the name to load. It
 * keeps the home screen in main, so the logout test can tap home's buttons afterwards. System
 * screens such as the album and the crop are answered by hand through Robolectric's result
 * delivery. Results are checked in the backend store as well as on screen.
 */
package com.qualatia.tips.account;

import static com.qualatia.tips.Screens.home;
import static com.qualatia.tips.Screens.next;
import static com.qualatia.tips.Screens.tap;
import static com.qualatia.tips.Screens.text;
import static com.qualatia.tips.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.qualatia.tips.Host;
import com.qualatia.tips.LoginActivity;
import com.qualatia.tips.MainActivity;
import com.qualatia.tips.R;
import com.qualatia.tips.TipsActivity;
import com.qualatia.tips.UserInfoActivity;
import com.qualatia.tips.utils.CacheManager;
import com.qualatia.tips.utils.ConfigUtils;
import com.qualatia.tips.utils.Consts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** My profile (UserInfoActivity) and what it offers, logged in as user 1 (旅行者小周). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * Set by profile(). Only the logout test reads it, to show that home itself now treats the
	 * user as logged out.
	 */
	private MainActivity main;

	/** Home, logged in: the people button opens the profile. */
	private UserInfoActivity profile() throws Exception {
		main = home();
		assertTrue(Host.login("13800000001", "123456"));
		tap(main, R.id.main_bottom_people);
		UserInfoActivity screen = next(main, UserInfoActivity.class);
		assertTrue(waitFor(() -> text(screen, R.id.user_info_user_name).equals("旅行者小周")));
		return screen;
	}

	@Test
	public void profileShowsTheUsersNameIntroPointsFollowsAndUnreadChats() throws Exception {
		UserInfoActivity screen = profile();
		assertEquals("走过很多路。", text(screen, R.id.user_info_detail));
		// These values come from the user's stored data: 120 points, 1 on the collect counter and
		// 0 unread chats.
		assertEquals("120", text(screen, R.id.user_info_integration_count));
		assertEquals("1", text(screen, R.id.user_info_collect_count));
		assertEquals("0", text(screen, R.id.user_info_sns_count));
	}

	/** Opens the name (or intro) editor, types the text and confirms it. */
	private static void edit(UserInfoActivity screen, int field, String text) throws Exception {
		tap(screen, field);
		// The editor is a PopupWindow, so its views are found through the application's latest
		// popup and not through the activity.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.include_user_info_edit_2)).setText(text);
		popup.findViewById(R.id.include_user_info_edit_ok).performClick();
	}

	@Test
	public void editingTheNameAndIntroSavesThem() throws Exception {
		UserInfoActivity screen = profile();
		edit(screen, R.id.user_name_edit, "小周在路上");
		// The new name shows as soon as it is confirmed. The success toast is only awaited after
		// the second edit, and both values are then checked in the store.
		assertEquals("小周在路上", text(screen, R.id.user_info_user_name));
		edit(screen, R.id.user_info_detail, "喜欢古建筑。");
		assertTrue(waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals("小周在路上", Backend.store().user("1").optString("uname"));
		assertEquals("喜欢古建筑。", Backend.store().user("1").optString("intro"));
	}

	@Test
	public void aNewHeadIsPickedCroppedUploadedAndSaved() throws Exception {
		UserInfoActivity screen = profile();
		tap(screen, R.id.user_info_ico);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.popup_select_photo_album).performClick();

		// The album gives a picture; the crop writes the square head where the app asked.
		IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
		// Choosing the album starts ACTION_PICK for a result. The test answers with a file URI, as
		// if a picture had been chosen.
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///album/1.jpg")));
		IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
		// The chosen picture is then passed to the crop action, whose EXTRA_OUTPUT says where the
		// cropped head must go.
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Bitmap head = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);
		head.eraseColor(0xff3366cc);
		// Writes a 250 by 250 JPEG at HEAD_CACHE, creating its folder first, so a head file exists
		// there before the crop result is delivered.
		new File(Consts.HEAD_CACHE).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(Consts.HEAD_CACHE)) {
			head.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		shadowOf(screen).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));

		assertTrue(waitFor(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast())));
		String photo = Backend.store().user("1").optString("photo");
		// The stored photo is a URL under the upload host. Fetching it must return more than 100
		// bytes, which shows the picture itself was uploaded and not only a link saved.
		assertTrue(photo, photo.startsWith("http://tips.qiniu-bucket.example/"));
		try (InputStream in = new URL(photo).openStream()) {
			assertTrue(in.readAllBytes().length > 100);
		}
	}

	@Test
	public void sharingTheAppOffersItsTextAndLink() throws Exception {
		UserInfoActivity screen = profile();
		tap(screen, R.id.user_info_share);
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null));
		ShadowDialog.getLatestDialog().findViewById(R.id.share_btn_wx_friend).performClick();
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		// The shared text may sit in the chooser's wrapped intent or on the intent itself, so both
		// cases are handled.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		String text = (send == null ? chooser : send).getStringExtra(Intent.EXTRA_TEXT);
		// The text must begin with the app's name on its own line and end with the app's address.
		assertTrue(text, text.startsWith("提谱旅行\n") && text.endsWith("http://api.scenic-guide.example/app"));
	}

	@Test
	public void checkingForAnUpdateFindsNone() throws Exception {
		UserInfoActivity screen = profile();
		tap(screen, R.id.user_info_update);
		assertTrue(waitFor(() -> "没有更新".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void clearingTheCacheEmptiesIt() throws Exception {
		UserInfoActivity screen = profile();
		String key = "http://v2.api.example/api_v3/User/get_user_info?1";
		// The cache entry for the user info request appears only after the profile has loaded it,
		// so the test waits for it before clearing.
		assertTrue(waitFor(() -> CacheManager.getData(screen, key) != null));
		tap(screen, R.id.user_info_clean);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("清理成功，共清理缓存："));
		assertNull(CacheManager.getData(screen, key));
		// listFiles returns null when the folder no longer exists, so a null result and an empty
		// array both count as empty.
		File[] left = new File(Consts.CACHE_PATH).listFiles();
		assertArrayEquals(new File[0], left == null ? new File[0] : left);
	}

	@Test
	public void afterLogoutEveryScreenTreatsTheUserAsLoggedOut() throws Exception {
		UserInfoActivity screen = profile();
		// Logout opens the login screen and finishes the profile.
		tap(screen, R.id.user_info_logout);
		next(screen, LoginActivity.class);
		assertTrue(screen.isFinishing());

		// Every entry point then leads to login: the people and city buttons on home, and the
		// collect button on a tips page built for spot 11 with type 3.
		tap(main, R.id.main_bottom_people);
		next(main, LoginActivity.class);
		tap(main, R.id.main_bottom_city);
		next(main, LoginActivity.class);
		TipsActivity tips = Robolectric.buildActivity(TipsActivity.class,
				new Intent(main, TipsActivity.class).putExtra("spot_code", "11").putExtra("spot_type", 3)).setup().get();
		tap(tips, R.id.tips_collect);
		next(tips, LoginActivity.class);
		assertNull(ConfigUtils.getUserToken(main));
	}
}
