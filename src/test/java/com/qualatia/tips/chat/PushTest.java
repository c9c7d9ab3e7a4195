/*
 * Checks, under Robolectric, how notices from the chat service become Android notifications and
 * where tapping them leads. start() boots the host and logs a user in, then sets up the home
 * screen and settles before it keeps the NotificationManager. notice() builds a system text whose
 * extra holds the push data and delivers it through the chat client. opens() reads the intent
 * saved in a posted notification's content intent, looked up by notification id. One test sends a
 * notice while connected and another after disconnecting, and a second test checks that unknown
 * types post nothing.
 */
package com.qualatia.tips.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.qualatia.tips.Host;
import com.qualatia.tips.InboxActivity;
import com.qualatia.tips.JourneyDetailActivity;
import com.qualatia.tips.MainActivity;
import com.qualatia.tips.UserInfoActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/** Notices that come through the chat service: a system text while connected, a push while not. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * Shared by every test: start() sets it, and opens() and the empty-count check read it.
	 */
	private NotificationManager notices;

	@Before
	public void start() throws Exception {
		// Host.start() must come before the login, and the login before the home screen is built,
		// so the screen starts as a logged-in user.
		Host.start();
		assertTrue(Host.login("13800000002", "654321"));
		Robolectric.buildActivity(MainActivity.class).setup();
		// Gives the home screen's background work two seconds to finish before notices are sent.
		Host.settle(Duration.ofSeconds(2));
		notices = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** A text from the system sender "1" carrying the push data in its extra. */
	private static void notice(String pushData) {
		TextMessage text = TextMessage.obtain("通知");
		text.setExtra(pushData);
		// The conversation target and the sender are both "1", matching the system sender that
		// notices come from.
		Message message = Message.obtain("1", Conversation.ConversationType.SYSTEM, text);
		message.setSenderUserId("1");
		// Hands the message to the client as though it had arrived, so the app's own message
		// handling posts any notification.
		RongIMClient.getInstance().deliver(message);
	}

	/** What tapping the posted notification opens. */
	private Intent opens(int id) {
		// Notifications are looked up by the id they were posted under; the tests below find that
		// id equal to the notice type.
		Notification notification = shadowOf(notices).getNotification(id);
		// The saved intent is the one the PendingIntent would start, so the tests can check its
		// target and extras without tapping.
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	@Test
	public void aNoticePostsItsNotificationWhichOpensWhatItNames() throws Exception {
		// A type 1 notice with id "1001" is posted under id 1 and opens the journey detail with
		// feed_id "1001".
		notice("{\"type\":1,\"id\":\"1001\"}");
		Intent journey = opens(1);
		assertEquals(JourneyDetailActivity.class.getName(), journey.getComponent().getClassName());
		assertEquals("1001", journey.getStringExtra("feed_id"));

		// After disconnecting, the same path must still post: the type 6 notice ends up as
		// notification 6.
		RongIM.getInstance().disconnect();
		notice("{\"type\":6,\"id\":\"1700000000\"}");
		// The type 6 notification opens UserInfoActivity, which is built from that intent and must
		// forward straight to the inbox.
		UserInfoActivity me = Robolectric.buildActivity(UserInfoActivity.class, opens(6)).setup().get();
		assertEquals(InboxActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aNoticeOfAnUnknownTypePostsNothing() {
		// Type 5 with a non-integer id and type 9 are both ignored, so no notification of either
		// kind is posted.
		notice("{\"type\":5,\"id\":\"2.0\"}");
		notice("{\"type\":9,\"id\":\"1\"}");
		assertEquals(0, shadowOf(notices).size());
	}
}
