/*
 * Main chat text input that only passes the Rong context to its superclass and adds no behaviour.
 */
package com.qualatia.tips.chat;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.provider.InputProvider;

/**
 * 聊天的文字输入区，TestAty 把它设为会话界面的主输入区
 */
public class MyTextInputProvider extends InputProvider.MainInputProvider {

	public MyTextInputProvider(RongContext context) {
		super(context);
	}
}
