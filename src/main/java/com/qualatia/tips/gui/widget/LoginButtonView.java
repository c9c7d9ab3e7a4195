/*
 * Login and forgot-password buttons, bound in onFinishInflate with this view as their shared click
 * listener. onClick maps the button's id to the matching OnLoginButtonClickListener callback. Taps
 * made before a listener is set do nothing.
 */
package com.qualatia.tips.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.qualatia.tips.R;

public class LoginButtonView extends LinearLayout implements View.OnClickListener {

	private OnLoginButtonClickListener listener;

	/** 设置监听 */
	public void setOnButtonClickListener(OnLoginButtonClickListener l) {
		listener = l;
	}

	public LoginButtonView(Context context) {
		this(context, null);
	}

	public LoginButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		findViewById(R.id.login_button).setOnClickListener(this);
		findViewById(R.id.forget_password_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any other id falls through to default and is ignored.
		switch (v.getId()) {
			case R.id.login_button:
				if (listener != null) {
					listener.onLoginClick();
				}
				break;
			case R.id.forget_password_button:
				if (listener != null) {
					listener.onForgetPasswordClick();
				}
				break;
			default:
				break;
		}
	}

	/** 按钮监听 */
	public interface OnLoginButtonClickListener {
		public void onLoginClick();

		public void onForgetPasswordClick();
	}

}
