// Stand-in for the RongCloud IM SDK (not served): one chat message kept in the in-process chat.
package io.rong.imlib.model;

/**
 * 一条消息：所属会话（类型 + 目标 id）、发送者、内容、发送时间
 */
public class Message {
	private Conversation.ConversationType conversationType;
	private String targetId;
	private String senderUserId;
	private MessageContent content;
	private long sentTime;
	/** 是否已读：自己发的消息和聊天室消息一开始就是已读 */
	boolean read;

	/**
	 * 生成一条消息
	 *
	 * @param targetId 会话目标 id（私聊为对方用户 id，群聊为群 id）
	 */
	public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
		Message message = new Message();
		message.targetId = targetId;
		message.conversationType = type;
		message.content = content;
		message.sentTime = System.currentTimeMillis();
		return message;
	}

	public Conversation.ConversationType getConversationType() {
		return conversationType;
	}

	public String getTargetId() {
		return targetId;
	}

	public String getSenderUserId() {
		return senderUserId;
	}

	public void setSenderUserId(String senderUserId) {
		this.senderUserId = senderUserId;
	}

	public MessageContent getContent() {
		return content;
	}

	/** 消息类型名，如文字消息为 "RC:TxtMsg" */
	public String getObjectName() {
		return content == null ? null : content.objectName;
	}

	public long getSentTime() {
		return sentTime;
	}
}
