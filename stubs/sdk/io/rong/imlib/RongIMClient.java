// Stand-in for the RongCloud IM SDK (not served): a small in-process chat.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;
import io.rong.notification.PushNotificationMessage;

/**
 * 进程内的聊天服务：连接的用户、每个用户按会话（类型 + 目标 id）保存的消息，未读数由消息算出。
 * 私聊、讨论组、群组和聊天室的消息同时存进对方用户的会话里，对方连接后即可看到：群组送给应用后台登记的
 * 成员，后台没有登记成员的群组（同游的公开活动房间）是开放的，送给进入过其会话的所有用户；聊天室送给
 * 加入后还没有退出的用户。
 */
public class RongIMClient {
	private static final RongIMClient instance = new RongIMClient();
	/** 应用后台签发的聊天 token → 用户 id */
	private static final Map<String, String> tokens = new ConcurrentHashMap<>();
	private static OnReceiveMessageListener receiveMessageListener;
	private static OnReceivePushMessageListener receivePushMessageListener;

	/** 用户 id → (会话键 → 会话) */
	private final Map<String, LinkedHashMap<String, Conversation>> stores = new HashMap<>();
	/** 讨论组 id → 成员 */
	private final Map<String, Set<String>> discussions = new HashMap<>();
	/** 群组 id → 成员，由应用后台登记 */
	private final Map<String, Set<String>> groups = new HashMap<>();
	/** 聊天室 id → 在室的用户 */
	private final Map<String, Set<String>> chatRooms = new HashMap<>();
	private final List<Runnable> observers = new CopyOnWriteArrayList<>();
	private String currentUserId;
	private boolean connected;

	public static RongIMClient getInstance() {
		return instance;
	}

	/** 桩专用：应用后台签发聊天 token 时登记，connect 只认登记过的 token */
	public static void registerToken(String token, String userId) {
		tokens.put(token, userId);
	}

	/** 用 token 连接：登记过的 token 回调 onSuccess(用户 id)，否则 onTokenIncorrect */
	public static void connect(String token, ConnectCallback callback) {
		// Only tokens registered through registerToken are accepted, and the callback runs before
		// connect returns; the RongCloud SDK instead checks the token with its server and answers
		// asynchronously.
		String userId = token == null ? null : tokens.get(token);
		if (userId == null) {
			callback.onTokenIncorrect();
			return;
		}
		synchronized (instance) {
			instance.currentUserId = userId;
			instance.connected = true;
		}
		instance.notifyObservers();
		callback.onSuccess(userId);
	}

	/** 桩专用：应用后台加入、退出群组后登记群成员，群消息同时存进其他成员的会话 */
	public synchronized void setGroupMembers(String groupId, Collection<String> members) {
		groups.put(groupId, new LinkedHashSet<>(members));
	}

	/** 桩专用：回到刚启动的状态（没有用户、会话、群组、聊天室、token 和观察者），由 RongIM.reset 调用 */
	public synchronized void reset() {
		tokens.clear();
		stores.clear();
		discussions.clear();
		groups.clear();
		chatRooms.clear();
		observers.clear();
		currentUserId = null;
		connected = false;
	}

	public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
		receiveMessageListener = listener;
	}

	public static void setOnReceivePushMessageListener(OnReceivePushMessageListener listener) {
		receivePushMessageListener = listener;
	}

	/** 断开连接，当前用户的会话仍可读；再连接前发不出消息，收到的消息走推送 */
	public void disconnect() {
		synchronized (this) {
			connected = false;
		}
		notifyObservers();
	}

	public synchronized String getCurrentUserId() {
		return currentUserId;
	}

	private synchronized boolean isConnected() {
		return connected;
	}

	/** 当前用户所有会话的未读消息数，从未连接时为 0 */
	public synchronized int getTotalUnreadCount() {
		return getUnreadCount(Conversation.ConversationType.values());
	}

	/** 当前用户指定类型会话的未读消息数 */
	public synchronized int getUnreadCount(Conversation.ConversationType... types) {
		int count = 0;
		for (Conversation conversation : getConversationList(types)) {
			count += conversation.getUnreadMessageCount();
		}
		return count;
	}

	/** 当前用户有消息的会话（指定类型），最新的在前 */
	public synchronized List<Conversation> getConversationList(Conversation.ConversationType... types) {
		List<Conversation> list = new ArrayList<>();
		if (currentUserId == null) {
			return list;
		}
		List<Conversation.ConversationType> wanted = Arrays.asList(types);
		for (Conversation conversation : store(currentUserId).values()) {
			if (wanted.contains(conversation.getConversationType()) && conversation.getLatestMessage() != null) {
				list.add(conversation);
			}
		}
		Collections.sort(list, new Comparator<Conversation>() {
			@Override
			public int compare(Conversation a, Conversation b) {
				return Long.compare(b.getLatestMessage().getSentTime(), a.getLatestMessage().getSentTime());
			}
		});
		return list;
	}

	/** 当前用户的某个会话，没有时新建；没有用户时为 null */
	public synchronized Conversation getConversation(Conversation.ConversationType type, String targetId) {
		return currentUserId == null ? null : conversation(currentUserId, type, targetId);
	}

	/** 会话内消息全部标为已读 */
	public boolean clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
		boolean changed;
		synchronized (this) {
			Conversation conversation = getConversation(type, targetId);
			changed = conversation != null && conversation.clearUnread();
		}
		if (changed) {
			notifyObservers();
		}
		return changed;
	}

	/**
	 * 以当前用户发出一条消息，未连接时返回 null。私聊、讨论组和群组的消息同时作为未读存进对方的会话，
	 * 聊天室的消息作为已读存进在室用户的会话（聊天室不计未读，与 deliver 相同）。
	 */
	public Message sendMessage(Conversation.ConversationType type, String targetId, MessageContent content) {
		Message message;
		synchronized (this) {
			if (!connected) {
				return null;
			}
			message = Message.obtain(targetId, type, content);
			message.setSenderUserId(currentUserId);
			conversation(currentUserId, type, targetId).addMessage(message, true);
			List<String> receivers = new ArrayList<>();
			String receiverTarget = targetId;
			if (type == Conversation.ConversationType.PRIVATE) {
				receivers.add(targetId);
				receiverTarget = currentUserId;
			} else if (type == Conversation.ConversationType.DISCUSSION && discussions.containsKey(targetId)) {
				receivers.addAll(discussions.get(targetId));
			} else if (type == Conversation.ConversationType.GROUP) {
				receivers.addAll(groups.containsKey(targetId) ? groups.get(targetId) : entered(type, targetId));
			} else if (type == Conversation.ConversationType.CHATROOM && chatRooms.containsKey(targetId)) {
				receivers.addAll(chatRooms.get(targetId));
			}
			for (String receiver : receivers) {
				if (!receiver.equals(currentUserId)) {
					Message copy = Message.obtain(receiverTarget, type, content);
					copy.setSenderUserId(currentUserId);
					conversation(receiver, type, receiverTarget).addMessage(copy, type == Conversation.ConversationType.CHATROOM);
				}
			}
		}
		notifyObservers();
		return message;
	}

	/**
	 * 桩专用：别人发来的消息到达当前用户。已连接时交给消息监听，未连接时交给推送监听（推送数据取文字消息的 extra）。
	 * 从未有用户连接时丢弃，返回 false。
	 */
	public boolean deliver(Message message) {
		boolean online;
		synchronized (this) {
			if (currentUserId == null) {
				return false;
			}
			boolean chatroom = message.getConversationType() == Conversation.ConversationType.CHATROOM;
			conversation(currentUserId, message.getConversationType(), message.getTargetId()).addMessage(message, chatroom);
			online = connected;
		}
		if (online && receiveMessageListener != null) {
			// left is always 0 here because each delivery carries exactly one message; in the
			// RongCloud SDK it counts how many messages of a batch are still to arrive.
			receiveMessageListener.onReceived(message, 0);
		} else if (!online && receivePushMessageListener != null) {
			MessageContent content = message.getContent();
			String pushData = content instanceof TextMessage ? ((TextMessage) content).getExtra() : null;
			receivePushMessageListener.onReceivePushMessage(new PushNotificationMessage(pushData));
		}
		notifyObservers();
		return true;
	}

	/** 加入群组：已连接时成功，群名记作会话标题 */
	public void joinGroup(String groupId, String groupName, OperationCallback callback) {
		synchronized (this) {
			if (connected) {
				conversation(currentUserId, Conversation.ConversationType.GROUP, groupId).setConversationTitle(groupName);
			}
		}
		result(callback, null);
	}

	/** 退出群组：当前用户的该群会话一并删除 */
	public void quitGroup(String groupId, OperationCallback callback) {
		synchronized (this) {
			if (connected) {
				store(currentUserId).remove(key(Conversation.ConversationType.GROUP, groupId));
			}
		}
		notifyObservers();
		result(callback, null);
	}

	/** 加入聊天室：已连接时当前用户进入聊天室，此后收到室内的消息 */
	public void joinChatRoom(String chatRoomId, int defMessageCount, OperationCallback callback) {
		// defMessageCount is ignored in this stub; in the RongCloud SDK it sets how many recent
		// room messages are pulled when joining.
		synchronized (this) {
			if (connected) {
				if (!chatRooms.containsKey(chatRoomId)) {
					chatRooms.put(chatRoomId, new LinkedHashSet<String>());
				}
				chatRooms.get(chatRoomId).add(currentUserId);
			}
		}
		result(callback, null);
	}

	/** 退出聊天室：当前用户不再收到室内的消息 */
	public void quitChatRoom(String chatRoomId, OperationCallback callback) {
		synchronized (this) {
			if (connected && chatRooms.containsKey(chatRoomId)) {
				chatRooms.get(chatRoomId).remove(currentUserId);
			}
		}
		result(callback, null);
	}

	/** 桩专用：建立讨论组（成员加上当前用户），返回讨论组 id；未连接时为 null */
	public synchronized String createDiscussion(List<String> userIds) {
		if (!connected) {
			return null;
		}
		String id = "discussion_" + (discussions.size() + 1);
		Set<String> members = new LinkedHashSet<>(userIds);
		members.add(currentUserId);
		discussions.put(id, members);
		return id;
	}

	public void addMemberToDiscussion(String discussionId, List<String> userIds, OperationCallback callback) {
		ErrorCode error;
		synchronized (this) {
			error = discussionError(discussionId);
			if (error == null) {
				discussions.get(discussionId).addAll(userIds);
			}
		}
		result(callback, error);
	}

	public void removeMemberFromDiscussion(String discussionId, String userId, OperationCallback callback) {
		ErrorCode error;
		synchronized (this) {
			error = discussionError(discussionId);
			if (error == null) {
				discussions.get(discussionId).remove(userId);
			}
		}
		result(callback, error);
	}

	/** 桩专用：状态变化（消息、已读、连接、用户信息）时在主线程回调 */
	public void addObserver(Runnable observer) {
		observers.add(observer);
	}

	public void removeObserver(Runnable observer) {
		observers.remove(observer);
	}

	/** 桩专用：在主线程通知所有观察者 */
	public void notifyObservers() {
		boolean onMain = Looper.myLooper() == Looper.getMainLooper();
		Handler handler = onMain ? null : new Handler(Looper.getMainLooper());
		for (Runnable observer : observers) {
			if (onMain) {
				observer.run();
			} else {
				handler.post(observer);
			}
		}
	}

	private ErrorCode discussionError(String discussionId) {
		if (!connected) {
			return ErrorCode.NOT_CONNECTED;
		}
		Set<String> members = discussions.get(discussionId);
		return members != null && members.contains(currentUserId) ? null : ErrorCode.NOT_IN_DISCUSSION;
	}

	/** 回调结果：error 为空且已连接时成功 */
	private void result(OperationCallback callback, ErrorCode error) {
		if (error == null && !isConnected()) {
			error = ErrorCode.NOT_CONNECTED;
		}
		if (callback == null) {
			return;
		}
		if (error == null) {
			callback.onSuccess();
		} else {
			callback.onError(error);
		}
	}

	private LinkedHashMap<String, Conversation> store(String userId) {
		LinkedHashMap<String, Conversation> store = stores.get(userId);
		if (store == null) {
			store = new LinkedHashMap<>();
			stores.put(userId, store);
		}
		return store;
	}

	/** 有这个会话（进入过它）的用户 */
	private List<String> entered(Conversation.ConversationType type, String targetId) {
		List<String> users = new ArrayList<>();
		for (Map.Entry<String, LinkedHashMap<String, Conversation>> store : stores.entrySet()) {
			if (store.getValue().containsKey(key(type, targetId))) {
				users.add(store.getKey());
			}
		}
		return users;
	}

	private Conversation conversation(String userId, Conversation.ConversationType type, String targetId) {
		LinkedHashMap<String, Conversation> store = store(userId);
		Conversation conversation = store.get(key(type, targetId));
		if (conversation == null) {
			conversation = new Conversation(type, targetId);
			store.put(key(type, targetId), conversation);
		}
		return conversation;
	}

	private static String key(Conversation.ConversationType type, String targetId) {
		return type.getName() + ":" + targetId;
	}

	/** 错误码 */
	public enum ErrorCode {
		/**
		 * This stub has only these two codes, while the RongCloud SDK's ErrorCode has many more,
		 * such as network and server failures.
		 */
		NOT_CONNECTED, NOT_IN_DISCUSSION
	}

	/** 连接结果回调 */
	public static abstract class ConnectCallback {
		public abstract void onSuccess(String userId);

		/**
		 * This stub never calls onError: connect only answers with onSuccess or onTokenIncorrect.
		 * The RongCloud SDK calls onError on failures such as network errors.
		 */
		public abstract void onError(ErrorCode errorCode);

		public abstract void onTokenIncorrect();
	}

	/** 操作结果回调 */
	public static abstract class OperationCallback {
		public abstract void onSuccess();

		public abstract void onError(ErrorCode errorCode);
	}

	/** 收到消息（已连接时） */
	public interface OnReceiveMessageListener {
		boolean onReceived(Message message, int left);
	}

	/** 收到推送（未连接时） */
	public interface OnReceivePushMessageListener {
		boolean onReceivePushMessage(PushNotificationMessage message);
	}
}
