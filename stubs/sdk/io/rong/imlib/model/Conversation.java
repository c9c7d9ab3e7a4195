// Stand-in for the RongCloud IM SDK (not served): one conversation of the in-process chat and its messages.
package io.rong.imlib.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话：类型 + 目标 id，保存其中的消息，未读数由消息算出
 */
public class Conversation {

	/** 会话类型，名称用在会话列表的 Uri 参数里 */
	public enum ConversationType {
		PRIVATE("private"), GROUP("group"), DISCUSSION("discussion"), CHATROOM("chatroom"), SYSTEM("system");

		private final String name;

		ConversationType(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	private final ConversationType conversationType;
	private final String targetId;
	private String conversationTitle;
	private final List<Message> messages = new ArrayList<>();

	public Conversation(ConversationType conversationType, String targetId) {
		this.conversationType = conversationType;
		this.targetId = targetId;
	}

	public ConversationType getConversationType() {
		return conversationType;
	}

	public String getTargetId() {
		return targetId;
	}

	public String getConversationTitle() {
		return conversationTitle;
	}

	public void setConversationTitle(String conversationTitle) {
		this.conversationTitle = conversationTitle;
	}

	/** 加入一条消息；read 为 true 时按已读保存 */
	public synchronized void addMessage(Message message, boolean read) {
		message.read = read;
		messages.add(message);
	}

	/** 会话中的消息（副本），按到达顺序 */
	public synchronized List<Message> getMessages() {
		return new ArrayList<>(messages);
	}

	/** 最后一条消息，没有时为 null */
	public synchronized Message getLatestMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public synchronized int getUnreadMessageCount() {
		int count = 0;
		for (Message message : messages) {
			if (!message.read) {
				count++;
			}
		}
		return count;
	}

	/** 全部标为已读，返回是否有变化 */
	public synchronized boolean clearUnread() {
		boolean changed = false;
		for (Message message : messages) {
			changed |= !message.read;
			message.read = true;
		}
		return changed;
	}
}
