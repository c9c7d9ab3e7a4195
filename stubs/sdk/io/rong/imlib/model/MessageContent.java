// Stand-in for the RongCloud IM SDK (not served): the body of a chat message.
package io.rong.imlib.model;

/**
 * 消息内容，子类给出消息类型名（如 "RC:TxtMsg"）
 */
public abstract class MessageContent {
	final String objectName;

	protected MessageContent(String objectName) {
		this.objectName = objectName;
	}
}
