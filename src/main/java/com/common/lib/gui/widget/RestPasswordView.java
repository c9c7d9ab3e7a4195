/*
 * Password-reset form view that finds its password and repeat-password fields and next button
 * after inflation, and requests the soft keyboard for the password field. When next is clicked, it
 * passes both raw strings to an OnNextListener.
 */
package com.common.lib.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.common.lib.R;
import com.common.lib.util.InputUtils;

public class RestPasswordView extends RelativeLayout {
	private OnNextListener clickListener;

	private View nextButton;
	private EditText passwordEdit;

	public void setOnNextButtonClickListener(OnNextListener clickListener) {
		this.clickListener = clickListener;
	}

	public RestPasswordView(Context context) {
		this(context, null);
	}

	public RestPasswordView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		passwordEdit = (EditText) findViewById(R.id.rest_password_view_et_pw);
		final EditText rePasswordEdit = (EditText) findViewById(R.id.rest_password_view_et_re_pw);

		nextButton = findViewById(R.id.rest_password_view_button_next);
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					// The button is disabled before the callback, so further taps cannot fire it
					// again; the listener must call setNextButtonEnabled(true) to allow another
					// attempt. Without a listener, the button stays enabled.
					setNextButtonEnabled(false);
					clickListener.onNext(passwordEdit.getText().toString(), rePasswordEdit.getText().toString());
				}
			}
		});

		InputUtils.showSoftInput(getContext(), passwordEdit);
	}

	public void setNextButtonEnabled(boolean enabled){
		nextButton.setEnabled(enabled);
	}
	public interface OnNextListener {
		void onNext(String password, String repassword);
	}
}
