package com.qualatia.tips.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qualatia.tips.Host;
import com.qualatia.tips.MainActivity;
import com.qualatia.tips.R;
import com.qualatia.tips.UserInfoActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.rong.imlib.RongIMClient;

/** Chat from the app's start: connecting, badges, rooms, conversations, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	@Before
	public void start() throws Exception {
		Host.start();
		ChatUtils.getInstance().setIsConnect(false);
	}

	private static MainActivity home() throws InterruptedException {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.settle(Duration.ofSeconds(2));
		return main;
	}

	private static String cachedToken() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("rong_token", Context.MODE_PRIVATE)
				.getString("token", "");
	}

	private static <T extends Activity> T open(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	@Test
	public void connectsAtStartAsTheLoggedInUserAndAsTheNextOneAfterLogout() throws Exception {
		assertTrue(Host.login("13800000001", "123456"));
		MainActivity main = home();
		assertTrue(ChatUtils.getInstance().isConnect());
		assertEquals("1", RongIMClient.getInstance().getCurrentUserId());
		assertFalse(cachedToken().isEmpty());

		main.findViewById(R.id.main_bottom_people).performClick();
		UserInfoActivity me = open(main, UserInfoActivity.class);
		me.findViewById(R.id.user_info_logout).performClick();
		assertFalse(ChatUtils.getInstance().isConnect());

		assertTrue(Host.login("13800000002", "654321"));
		home();
		assertEquals("2", RongIMClient.getInstance().getCurrentUserId());
	}

	@Test
	public void aWrongTokenTakesTheTokenIncorrectPathAndTheNextStartGetsANewOne() throws Exception {
		assertTrue(Host.login("13800000001", "123456"));
		RuntimeEnvironment.getApplication().getSharedPreferences("rong_token", Context.MODE_PRIVATE).edit()
				.putString("token", "forged").commit();
		home();
		assertFalse(ChatUtils.getInstance().isConnect());
		assertEquals("", cachedToken());

		home();
		assertTrue(ChatUtils.getInstance().isConnect());
		assertEquals("1", RongIMClient.getInstance().getCurrentUserId());
	}
}
