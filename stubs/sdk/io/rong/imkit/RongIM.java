// Stand-in for the RongCloud IM SDK (not served): the chat kit over the in-process chat of RongIMClient.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.rong.imkit.activity.ConversationActivity;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

/**
 * 聊天界面入口：连接、打开会话界面、用户和群组信息
 */
public class RongIM {
	private static final RongIM instance = new RongIM();
	private static UserInfoProvider userInfoProvider;
	private static boolean cacheUserInfo;
	private final Map<String, UserInfo> userInfoCache = new ConcurrentHashMap<>();
	private final Map<String, String> groupNames = new ConcurrentHashMap<>();
	private Runnable unreadObserver;

	public static RongIM getInstance() {
		return instance;
	}

	/** 用应用后台签发的 token 连接 */
	public static void connect(String token, RongIMClient.ConnectCallback callback) {
		RongIMClient.connect(token, callback);
	}

	/** 设置用户信息提供者；isCacheUserInfo 为 true 时缓存它给出的信息 */
	public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
		userInfoProvider = provider;
		cacheUserInfo = isCacheUserInfo;
	}

	/** 设置会话界面的主输入区；本桩的会话界面用自己的文字输入框，不用它 */
	public static void setPrimaryInputProvider(InputProvider.MainInputProvider provider) {
	}

	public static void setOnReceivePushMessageListener(RongIMClient.OnReceivePushMessageListener listener) {
		RongIMClient.setOnReceivePushMessageListener(listener);
	}

	public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
		RongIMClient.setOnReceiveMessageListener(listener);
	}

	/** 指定类型会话的未读数变化时回调（主线程）；再次设置时替换前一个 */
	public void setOnReceiveUnreadCountChangedListener(final OnReceiveUnreadCountChangedListener listener,
			final Conversation.ConversationType... types) {
		final RongIMClient client = getRongIMClient();
		client.removeObserver(unreadObserver);
		unreadObserver = new Runnable() {
			private int last = client.getUnreadCount(types);

			@Override
			public void run() {
				int count = client.getUnreadCount(types);
				if (count != last) {
					last = count;
					listener.onMessageIncreased(count);
				}
			}
		};
		client.addObserver(unreadObserver);
	}

	/** 桩专用：回到刚启动的状态：没有用户信息提供者和缓存，聊天服务清空，只留应用启动时设的未读数监听；测试开始时用 */
	public void reset() {
		userInfoProvider = null;
		userInfoCache.clear();
		groupNames.clear();
		getRongIMClient().reset();
		if (unreadObserver != null) {
			getRongIMClient().addObserver(unreadObserver);
		}
	}

	public RongIMClient getRongIMClient() {
		return RongIMClient.getInstance();
	}

	public void disconnect() {
		getRongIMClient().disconnect();
	}

	/** 打开会话界面 */
	public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
		Conversation conversation = getRongIMClient().getConversation(type, targetId);
		if (conversation != null && !TextUtils.isEmpty(title)) {
			conversation.setConversationTitle(title);
		}
		Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
				.appendPath("conversation").appendPath(type.getName())
				.appendQueryParameter("targetId", targetId).appendQueryParameter("title", title == null ? "" : title).build();
		Intent intent = new Intent(context, ConversationActivity.class).setData(uri);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public void startPrivateChat(Context context, String targetUserId, String title) {
		startConversation(context, Conversation.ConversationType.PRIVATE, targetUserId, title);
	}

	public void startGroupChat(Context context, String targetGroupId, String title) {
		startConversation(context, Conversation.ConversationType.GROUP, targetGroupId, title);
	}

	public void startDiscussionChat(Context context, String discussionId, String title) {
		startConversation(context, Conversation.ConversationType.DISCUSSION, discussionId, title);
	}

	/** 建立讨论组并打开它；未连接时什么也不做 */
	public void createDiscussionChat(Context context, ArrayList<String> userIds, String title) {
		String id = getRongIMClient().createDiscussion(userIds);
		if (id != null) {
			startDiscussionChat(context, id, title);
		}
	}

	public void refreshUserInfoCache(UserInfo userInfo) {
		userInfoCache.put(userInfo.getUserId(), userInfo);
		getRongIMClient().notifyObservers();
	}

	public void refreshGroupInfoCache(Group group) {
		groupNames.put(group.getId(), group.getName());
		getRongIMClient().notifyObservers();
	}

	/** 桩专用：用户信息，先查缓存，再问提供者；都没有时为 null */
	public UserInfo getUserInfo(String userId) {
		UserInfo userInfo = userInfoCache.get(userId);
		if (userInfo == null && userInfoProvider != null) {
			userInfo = userInfoProvider.getUserInfo(userId);
			if (userInfo != null && cacheUserInfo) {
				userInfoCache.put(userId, userInfo);
			}
		}
		return userInfo;
	}

	/** 桩专用：会话显示的名称：私聊为对方用户名，群组为群名，否则为打开时的标题或目标 id */
	public String getConversationTitle(Conversation conversation) {
		String name = null;
		if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
			UserInfo userInfo = getUserInfo(conversation.getTargetId());
			name = userInfo == null ? null : userInfo.getName();
		} else if (conversation.getConversationType() == Conversation.ConversationType.GROUP) {
			name = groupNames.get(conversation.getTargetId());
		}
		if (TextUtils.isEmpty(name)) {
			name = conversation.getConversationTitle();
		}
		return TextUtils.isEmpty(name) ? conversation.getTargetId() : name;
	}

	/** 用户信息提供者 */
	public interface UserInfoProvider {
		UserInfo getUserInfo(String userId);
	}

	/** 未读消息数变化 */
	public interface OnReceiveUnreadCountChangedListener {
		void onMessageIncreased(int count);
	}
}
