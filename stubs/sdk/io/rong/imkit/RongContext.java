// Stand-in for the RongCloud IM SDK (not served): the chat kit's context, which input providers are made with.
package io.rong.imkit;

/**
 * 聊天界面的上下文
 */
public class RongContext {
	private static final RongContext instance = new RongContext();

	public static RongContext getInstance() {
		return instance;
	}
}
