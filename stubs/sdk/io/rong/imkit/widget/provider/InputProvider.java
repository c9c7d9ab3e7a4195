// Stand-in for the RongCloud IM SDK (not served): the providers of the conversation screen's input area.
package io.rong.imkit.widget.provider;

import io.rong.imkit.RongContext;

/**
 * 会话界面输入区的提供者
 */
public abstract class InputProvider {

	public InputProvider(RongContext context) {
	}

	/** 主输入区（文字输入）的提供者，由 RongIM.setPrimaryInputProvider 设置 */
	public static abstract class MainInputProvider extends InputProvider {
		public MainInputProvider(RongContext context) {
			super(context);
		}
	}
}
