// Stand-in for the RongCloud IM SDK (not served): a text message body with an optional extra.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

/**
 * 文字消息
 */
public class TextMessage extends MessageContent {
	private String content;
	private String extra;

	private TextMessage(String content) {
		super("RC:TxtMsg");
		this.content = content;
	}

	public static TextMessage obtain(String content) {
		return new TextMessage(content);
	}

	public String getContent() {
		return content;
	}

	/** 附加数据，系统消息用它携带推送数据（JSON） */
	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}
