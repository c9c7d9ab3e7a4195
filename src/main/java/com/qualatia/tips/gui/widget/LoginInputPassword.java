/*
 * Phone and password login form. onFinishInflate binds the fields, the agreement box and the
 * visibility toggle, and this view handles clicks on both the toggle and the agreement text. The
 * toggle switches the password field between hidden and visible input types and swaps its icon.
 * submit checks the phone, password and agreement in that order, and passes the phone and password
 * to the given listener only when all checks pass.
 */
package com.qualatia.tips.gui.widget;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.common.lib.util.KeyboardUtils;
import com.common.lib.util.ToastUtils;
import com.common.lib.util.ValidateUtils;
import com.qualatia.tips.R;
import com.qualatia.tips.gui.widget.listener.LoginListener;

public class LoginInputPassword extends LinearLayout implements View.OnClickListener {

	private EditText phoneInput;
	private EditText passwordInput;
	private CheckAgreementView agreementView;
	private ImageView visibilityButton;
	private LoginListener loginListener;

	public void setLoginListener(LoginListener loginListener) {
		this.loginListener = loginListener;
	}

	public LoginInputPassword(Context context) {
		this(context, null);
	}

	public LoginInputPassword(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		phoneInput = (EditText) findViewById(R.id.login_input_phone);
		passwordInput = (EditText) findViewById(R.id.login_input_password);
		agreementView = (CheckAgreementView) findViewById(R.id.layout_login_check_agreement);

		visibilityButton = (ImageView) findViewById(R.id.login_input_password_visibility);
		visibilityButton.setOnClickListener(this);

		findViewById(R.id.check_agree_deal_text).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login_input_password_visibility:
				// The visible state is recognised only by the exact type set in the else branch.
				// Any other type, including the layout's initial one, counts as hidden, so the
				// first tap makes the text visible.
				if (passwordInput.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
					passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					// The cursor is put at the end after the type change, so typing continues
					// after the existing text.
					passwordInput.setSelection(passwordInput.getText().length());
					// The icon shows the new hidden state; the else branch sets the shown icon.
					visibilityButton.setImageResource(R.mipmap.icon_login_pwd_hid);
				} else {
					passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					passwordInput.setSelection(passwordInput.getText().length());
					visibilityButton.setImageResource(R.mipmap.icon_login_pwd_show);
				}
				break;
			case R.id.check_agree_deal_text:
				if (loginListener != null) {
					loginListener.onAgreementClick();
				}
				break;
			default:
				break;
		}
	}

	/** 提交登录数据 */
	public void submit(OnPasswordSubmitListener listener) {
		String phone = phoneInput.getText().toString();
		// Checks stop at the first failure with a toast. The listener runs only when the phone is
		// non-empty and valid, the password is non-empty and the agreement is checked.
		if (TextUtils.isEmpty(phone)) {
			ToastUtils.show(getContext().getString(R.string.input_phone), false);
			return;
		}

		if (!ValidateUtils.isPhoneNumber(phone)) {
			ToastUtils.show(getContext().getResources().
					getString(R.string.warning_message_phone_number_error), false);
			return;
		}

		String code = passwordInput.getText().toString();
		if (TextUtils.isEmpty(code)) {
			ToastUtils.show(getContext().getString(R.string.input_password), false);
			return;
		}

		if (!agreementView.isAgreed()) {
			ToastUtils.show(getContext().getString(R.string.check_agreement), false);
			return;
		}

		if (listener != null) {
			listener.onSubmit(phone, code);
		}
	}

	/** 登录提交接口 */
	public interface OnPasswordSubmitListener {
		public void onSubmit(String phone, String password);
	}

	public void hideKeyboard() {
		// The keyboard is hidden through the phone field.
		KeyboardUtils.hideSoftInput(getContext(), phoneInput);
	}

}
