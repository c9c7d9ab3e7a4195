/*
 * Runs the chat features from app start: connecting the chat client as the logged-in user, unread
 * badges, the 同游 rooms list, room codes, the private message list and conversation screens. Each
 * test logs in through Host and then builds MainActivity with home(), which settles two seconds so
 * the connection started by home can complete. ChatUtils.getInstance().isConnect() and
 * RongIMClient's current user id show the result. Messages from other users are injected with
 * receive(). A screen opened by a tap is read back from its started intent's URI as type:target.
 * The helpers texts(), collect() and find() read the library's screens without view ids. Tests
 * with several users switch between them with startAs().
 */
package com.qualatia.tips.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatia.tips.ChatPasswordActivity;
import com.qualatia.tips.ConversationListActivity;
import com.qualatia.tips.Host;
import com.qualatia.tips.LoginActivity;
import com.qualatia.tips.MainActivity;
import com.qualatia.tips.OtherInfoActivity;
import com.qualatia.tips.R;
import com.qualatia.tips.Screens;
import com.qualatia.tips.ShareSelectedActivity;
import com.qualatia.tips.TravelingActivity;
import com.qualatia.tips.UserInfoActivity;
import com.qualatia.tips.utils.SharedPreUtils;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import io.rong.imkit.activity.ConversationActivity;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/** Chat from the app's start: connecting, badges, rooms, conversations, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	@Before
	public void start() throws Exception {
		// Each test starts Host before any login or screen is built.
		Host.start();
	}

	private static MainActivity home() throws InterruptedException {
		// Builds home through its full setup lifecycle and then lets two seconds of queued work
		// run, which is when the chat connection is made.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.settle(Duration.ofSeconds(2));
		return main;
	}

	/**
	 * The chat token cached in the rong_token preferences, or an empty string when none is stored.
	 */
	private static String cachedToken() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("rong_token", Context.MODE_PRIVATE)
				.getString("token", "");
	}

	@Test
	public void connectsAtStartAsTheLoggedInUserAndAsTheNextOneAfterLogout() throws Exception {
		assertTrue(Host.login("13800000001", "123456"));
		MainActivity main = home();
		assertTrue(ChatUtils.getInstance().isConnect());
		// The client's user id equals the logged-in uid, so home connected with that user's token.
		assertEquals("1", RongIMClient.getInstance().getCurrentUserId());
		assertFalse(cachedToken().isEmpty());

		main.findViewById(R.id.main_bottom_people).performClick();
		UserInfoActivity me = Screens.next(main, UserInfoActivity.class);
		me.findViewById(R.id.user_info_logout).performClick();
		// Logout disconnects at once. After the next login, a new home connects as user 2.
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

	@Test
	public void aMessageFromAnotherUserRaisesTheBadgesOnHomeAndProfile() throws Exception {
		assertTrue(Host.login("13800000001", "123456"));
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		Host.settle(Duration.ofSeconds(2));
		MainActivity main = home.get();
		// Before any message arrives, the home chat badge is hidden.
		assertEquals(View.GONE, main.findViewById(R.id.main_new_sns).getVisibility());

		receive("2", "你好");
		// The red circle shows right after delivery, with no settle in between.
		assertEquals(View.VISIBLE, main.findViewById(R.id.rel_red_circle).getVisibility());

		main.findViewById(R.id.main_bottom_people).performClick();
		UserInfoActivity me = Screens.next(main, UserInfoActivity.class);
		assertEquals("1", ((TextView) me.findViewById(R.id.user_info_sns_count)).getText().toString());
		assertEquals(View.VISIBLE, me.findViewById(R.id.user_info_sns_new).getVisibility());
		// Pausing and resuming home makes it refresh main_new_sns, which then shows as well.
		home.pause().resume();
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_new_sns).getVisibility());
	}

	/** The conversation screen that a tap opened: its type and target. */
	private static String opened(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(ConversationActivity.class.getName(), next.getComponent().getClassName());
		Uri uri = next.getData();
		// The conversation type is the URI's last path segment, so chat room 101 gives
		// chatroom:101.
		return uri.getLastPathSegment() + ":" + uri.getQueryParameter("targetId");
	}

	/** The rooms screen (同游) from the home screen's bottom bar, near the 故宫. */
	private static TravelingActivity rooms() throws InterruptedException {
		// A fixed location in Beijing makes the rooms screen list the 北京 city room first.
		SharedPreUtils.putLocation(RuntimeEnvironment.getApplication(), 116.397, 39.916);
		MainActivity main = home();
		main.findViewById(R.id.main_bottom_city).performClick();
		TravelingActivity rooms = Screens.next(main, TravelingActivity.class);
		Host.settle(Duration.ofSeconds(2));
		return rooms;
	}

	@Test
	public void theRoomsScreenEntersACityRoomAnActivityRoomAndMyOwnRoom() throws Exception {
		assertTrue(Host.login("13800000001", "123456"));
		TravelingActivity rooms = rooms();
		assertEquals("北京", ((TextView) rooms.findViewById(R.id.tv_place_travel)).getText().toString());
		// User 1's own room code 100001 leads to group 91, as the join tests below confirm.
		assertEquals("您的私人群号：100001", ((TextView) rooms.findViewById(R.id.my_group_number)).getText().toString());
		ListView list = rooms.findViewById(R.id.lv_qunliao);
		// Rows are built straight from the adapter, so they exist even if the list has not laid
		// them out.
		View city = list.getAdapter().getView(0, null, list);
		assertEquals("北京同游", ((TextView) city.findViewById(R.id.tv_group_name)).getText().toString());
		assertEquals("2/500", ((TextView) city.findViewById(R.id.tv_group_count)).getText().toString());

		city.findViewById(R.id.lin_item_chat).performClick();
		assertEquals("chatroom:101", opened(rooms));
		// Entering the chat room adds the user to its backend members after the screen opens,
		// hence the settle before checking.
		Host.settle(Duration.ofSeconds(1));
		assertTrue(members("101").contains("1"));

		// Row 1 is an activity room, which opens as a group. The own-room button opens the user's
		// group 91.
		list.getAdapter().getView(1, null, list).findViewById(R.id.lin_item_chat).performClick();
		assertEquals("group:102", opened(rooms));
		rooms.findViewById(R.id.lin_my_conversation).performClick();
		assertEquals("group:91", opened(rooms));
	}

	private static String members(String groupId) {
		return Backend.store().group(groupId).optJSONArray("members").toString();
	}

	/** Types a room code digit by digit on the code screen and taps to go in. */
	private static ChatPasswordActivity join(Activity from, int button, String code) throws InterruptedException {
		from.findViewById(button).performClick();
		ChatPasswordActivity password = Screens.next(from, ChatPasswordActivity.class);
		EditText input = password.findViewById(R.id.et_chatpassword);
		// Digits are appended one at a time, as typing would do, so anything watching the field
		// sees each change.
		for (char digit : code.toCharArray()) {
			input.append(String.valueOf(digit));
		}
		password.findViewById(R.id.go_in_room).performClick();
		Host.settle(Duration.ofSeconds(2));
		return password;
	}

	@Test
	public void aRoomCodeJoinsSomeonesRoom() throws Exception {
		assertTrue(Host.login("13800000002", "654321"));
		ChatPasswordActivity password = join(rooms(), R.id.rel_add, "100001");
		// User 2, typing user 1's code 100001, lands in group 91, and the code screen closes.
		assertEquals("group:91", opened(password));
		assertTrue(password.isFinishing());
		assertTrue(members("91").contains("2"));
	}

	@Test
	public void aWrongRoomCodeIsToldAndOpensNothing() throws Exception {
		assertTrue(Host.login("13800000002", "654321"));
		ShareSelectedActivity share = Robolectric.buildActivity(ShareSelectedActivity.class).setup().get();
		// Here the code screen is reached from the location share screen. An unknown code gives a
		// toast and leaves the code screen open.
		ChatPasswordActivity password = join(share, R.id.btn_join_pwd, "999999");
		assertEquals("房间号不存在", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(password).getNextStartedActivity());
		assertFalse(password.isFinishing());
	}

	@Test
	public void joiningWhileInAnotherRoomLeavesThatOneAndJoinsAgain() throws Exception {
		assertTrue(Host.login("13800000001", "123456"));
		ShareSelectedActivity share = Robolectric.buildActivity(ShareSelectedActivity.class).setup().get();
		// According to the test name, user 1 starts in another room. Afterwards group 92 lists
		// user 1 and group 93 does not.
		ChatPasswordActivity password = join(share, R.id.btn_join_pwd, "200002");
		assertEquals("group:92", opened(password));
		assertTrue(members("92").contains("1"));
		assertFalse(members("93").contains("1"));
	}

	@Test
	public void theLocationShareScreenShowsMyRoomCodeAndEntersMyRoom() throws Exception {
		assertTrue(Host.login("13800000003", "abcdef"));
		ShareSelectedActivity share = Robolectric.buildActivity(ShareSelectedActivity.class).setup().get();
		Host.settle(Duration.ofSeconds(1));
		// User 3's own room code is 300003, and entering opens their group 93.
		assertEquals("300003", ((TextView) share.findViewById(R.id.tv_chat_room_num)).getText().toString());
		share.findViewById(R.id.btn_go_in).performClick();
		Host.settle(Duration.ofSeconds(1));
		assertEquals("group:93", opened(share));
	}

	/** A text from another user, as the chat service hands it to the app. */
	private static void receive(String from, String text) {
		// For a private chat the conversation target is the other user, so the sender's uid serves
		// as both target and sender.
		Message message = Message.obtain(from, Conversation.ConversationType.PRIVATE, TextMessage.obtain(text));
		message.setSenderUserId(from);
		RongIMClient.getInstance().deliver(message);
	}

	/** The texts of a list's rows, as shown. */
	private static List<String> texts(ListView list) {
		// Each row is built from the adapter and its TextViews are read depth first, so one row
		// can add several strings. A conversation row from user 2, for example, adds a name, "你好"
		// and "1".
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			collect(list.getAdapter().getView(i, null, list), texts);
		}
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// Depth first in child order. A TextView is a leaf, a ViewGroup is walked, and any other
		// view adds nothing.
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/**
	 * Returns the first ListView in depth-first order, or null when there is none. The library
	 * screens' message lists are found this way.
	 */
	private static ListView find(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView list = find(((ViewGroup) view).getChildAt(i));
			if (list != null) {
				return list;
			}
		}
		return null;
	}

	/** The private message list, from the profile, after user 2 wrote to the logged-in user 1. */
	private static ConversationListActivity messageList() throws Exception {
		assertTrue(Host.login("13800000001", "123456"));
		MainActivity main = home();
		receive("2", "你好");
		main.findViewById(R.id.main_bottom_people).performClick();
		UserInfoActivity me = Screens.next(main, UserInfoActivity.class);
		me.findViewById(R.id.user_info_sns_parent).performClick();
		ConversationListActivity messages = Screens.next(me, ConversationListActivity.class);
		Host.settle(Duration.ofSeconds(1));
		return messages;
	}

	@Test
	public void thePrivateMessageListShowsWhoWroteAndAProfileOpensAPrivateChat() throws Exception {
		ConversationListActivity messages = messageList();
		// The single row shows the sender's name, the last message and one unread.
		assertEquals(Arrays.asList("西湖边的猫", "你好", "1"), texts(find(messages.getWindow().getDecorView())));

		Intent profile = new Intent(messages, OtherInfoActivity.class).putExtra("uid", "3");
		OtherInfoActivity other = Robolectric.buildActivity(OtherInfoActivity.class, profile).setup().get();
		other.findViewById(R.id.user_info_sns).performClick();
		assertEquals("private:3", opened(other));
	}

	@Test
	public void theConversationScreenShowsTheStoredMessagesWithNamesAndSends() throws Exception {
		ConversationListActivity messages = messageList();
		ListView list = find(messages.getWindow().getDecorView());
		// Clicking the row starts the conversation screen, which is then built from that intent so
		// its messages can be read.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent next = shadowOf(messages).getNextStartedActivity();
		ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, next).setup().get();
		ListView shown = find(chat.getWindow().getDecorView());
		// Each message reads as the sender's name, a full-width colon and the text, with 我 for the
		// user's own messages.
		assertEquals(Arrays.asList("西湖边的猫：你好"), texts(shown));

		say(chat, "明天见");
		assertEquals(Arrays.asList("西湖边的猫：你好", "我：明天见"), texts(shown));
		// Opening the conversation and sending in it leaves no unread messages.
		assertEquals(0, RongIMClient.getInstance().getTotalUnreadCount());
	}

	/** Types the text into a conversation screen's input and taps 发送. */
	private static void say(ConversationActivity chat, String text) {
		// The input bar is taken to be the last child of the message list's parent, holding the
		// text field first and the send button second.
		ViewGroup input = (ViewGroup) find(chat.getWindow().getDecorView()).getParent();
		ViewGroup bar = (ViewGroup) input.getChildAt(input.getChildCount() - 1);
		((EditText) bar.getChildAt(0)).setText(text);
		bar.getChildAt(1).performClick();
	}

	/** The texts a conversation screen shows. */
	private static List<String> shown(ConversationActivity chat) {
		return texts(find(chat.getWindow().getDecorView()));
	}

	/** The app started anew by the given user, on their own phone: the home screen connects them. */
	private static void startAs(String phone, String password) throws Exception {
		assertTrue(Host.login(phone, password));
		// Marking the client disconnected makes the next home connect anew as this user, as if the
		// app had been restarted.
		ChatUtils.getInstance().setIsConnect(false);
	}

	@Test
	public void rightAfterLoggingInAPrivateChatReachesTheOtherUser() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.main_bottom_people).performClick();
		LoginActivity login = Screens.next(main, LoginActivity.class);
		Screens.tap(login, R.id.login_type);
		Screens.type(login, R.id.login_username, "13800000001");
		Screens.type(login, R.id.login_code, "123456");
		Screens.tap(login, R.id.login_button);
		// Logging in through the screen must also connect chat, so the test waits for both.
		assertTrue(Screens.waitFor(() -> login.isFinishing() && ChatUtils.getInstance().isConnect()));

		Intent profile = new Intent(login, OtherInfoActivity.class).putExtra("uid", "3");
		OtherInfoActivity other = Robolectric.buildActivity(OtherInfoActivity.class, profile).setup().get();
		other.findViewById(R.id.user_info_sns).performClick();
		ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class,
				shadowOf(other).getNextStartedActivity()).setup().get();
		say(chat, "你好");
		assertEquals(Arrays.asList("我：你好"), shown(chat));

		// User 3 then starts the app and finds the one message waiting unread.
		startAs("13800000003", "abcdef");
		home();
		assertEquals(1, RongIMClient.getInstance().getTotalUnreadCount());
	}

	/** The app started anew by the given user, who enters the room of the given row of 同游. */
	private static ConversationActivity enter(String phone, String password, int row) throws Exception {
		startAs(phone, password);
		TravelingActivity rooms = rooms();
		ListView list = rooms.findViewById(R.id.lv_qunliao);
		// The room is entered by tapping its row, and the conversation screen that opens is built
		// so its messages can be read.
		list.getAdapter().getView(row, null, list).findViewById(R.id.lin_item_chat).performClick();
		Host.settle(Duration.ofSeconds(1));
		return Robolectric.buildActivity(ConversationActivity.class, shadowOf(rooms).getNextStartedActivity()).setup().get();
	}

	@Test
	public void aMessageInACityRoomReachesWhoeverIsInTheRoom() throws Exception {
		// User 2 enters first so that they are a member when user 1 writes. Entering again shows
		// the message, with the sender given as uid 1.
		enter("13800000002", "654321", 0);
		say(enter("13800000001", "123456", 0), "大家好");
		assertEquals(Arrays.asList("1：大家好"), shown(enter("13800000002", "654321", 0)));
	}

	@Test
	public void aMessageInAnActivityRoomReachesWhoeverEnteredIt() throws Exception {
		// Same flow in the activity room of row 1: only a user who entered beforehand sees the
		// message later.
		enter("13800000002", "654321", 1);
		say(enter("13800000001", "123456", 1), "几点集合？");
		assertEquals(Arrays.asList("1：几点集合？"), shown(enter("13800000002", "654321", 1)));
	}
}
