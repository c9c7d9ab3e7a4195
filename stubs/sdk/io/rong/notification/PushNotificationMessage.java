// Stand-in for the RongCloud IM SDK (not served): a push that reaches the app while it is not connected.
package io.rong.notification;

/**
 * 推送通知消息
 */
public class PushNotificationMessage {
	private String pushData;

	public PushNotificationMessage(String pushData) {
		this.pushData = pushData;
	}

	/** 推送附带的数据 */
	public String getPushData() {
		return pushData;
	}
}
