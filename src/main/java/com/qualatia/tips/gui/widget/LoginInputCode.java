/*
 * Phone login form using an SMS code that is requested behind an image code. onFinishInflate binds
 * the children, resets the code button and registers this view for its code requests. When the
 * button asks for a code, onRequestCode checks the phone, the typed image code and the stored
 * ImageCode, and resets the button on each failure. If no image code has been fetched yet, it asks
 * the LoginListener for one; otherwise it sends the phone, the typed image code and its
 * verification key to the OnCodeSubmitListener. submitLogin checks the phone, the SMS code and the
 * agreement before passing the phone and code to its own listener.
 */
package com.qualatia.tips.gui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.common.lib.gui.widget.ValidateCodeButton;
import com.common.lib.util.KeyboardUtils;
import com.common.lib.util.ToastUtils;
import com.common.lib.util.ValidateUtils;
import com.qualatia.tips.R;
import com.qualatia.tips.entity.ImageCode;
import com.qualatia.tips.gui.widget.listener.LoginListener;

public class LoginInputCode extends LinearLayout
		implements View.OnClickListener, ValidateCodeButton.OnCodeRequestListener {

	private EditText phoneInput;
	private EditText codeInput;
	private ValidateCodeButton codeButton;
	private CheckAgreementView agreementView;
	/**
	 * Handles image-code refresh requests and taps on the agreement text.
	 */
	private LoginListener loginListener;
	private InputImageCodeView imageCodeView;
	/**
	 * Set by the caller through setImageCode; its verification key goes out with the code request.
	 */
	private ImageCode imageCode;
	/**
	 * Receives the code request once all checks in onRequestCode pass.
	 */
	private OnCodeSubmitListener buttonListener;

	public void setLoginListener(LoginListener loginListener) {
		this.loginListener = loginListener;
	}

	public void setButtonClickListener(OnCodeSubmitListener listener) {
		buttonListener = listener;
	}

	public LoginInputCode(Context context) {
		this(context, null);
	}

	public LoginInputCode(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		codeButton = (ValidateCodeButton) findViewById(R.id.login_get_code_button);
		codeButton.reset();
		codeButton.setValidateCodeViewListener(this);

		phoneInput = (EditText) findViewById(R.id.login_input_phone);
		codeInput = (EditText) findViewById(R.id.login_input_code);
		agreementView = (CheckAgreementView) findViewById(R.id.layout_login_check_agreement);
		findViewById(R.id.check_agree_deal_text).setOnClickListener(this);
		imageCodeView = (InputImageCodeView) findViewById(R.id.layout_input_image_code);
		imageCodeView.setListener(new InputImageCodeView.OnCodeClickListener() {
			@Override
			public void onCodeClick() {
				if (loginListener != null) {
					loginListener.onRequestImageCode();
				}
			}
		});
	}

	/**
	 * 提交登录数据
	 */
	public void submitLogin(OnLoginSubmitListener listener) {
		// Checks run in order and stop at the first failure with a toast. For example, an empty
		// phone shows only the phone prompt, even when the code is also empty.
		String phone = phoneInput.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			ToastUtils.show(getContext().getString(R.string.input_phone), false);
			return;
		}

		if (!ValidateUtils.isPhoneNumber(phone)) {
			ToastUtils.show(getContext().getResources().
					getString(R.string.warning_message_phone_number_error), false);
			return;
		}

		String code = codeInput.getText().toString();
		if (TextUtils.isEmpty(code)) {
			ToastUtils.show(getContext().getString(R.string.input_validate_code), false);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.check_agree_deal_text:
				if (loginListener != null) {
					loginListener.onAgreementClick();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 登录提交接口
	 */
	public interface OnLoginSubmitListener {
		public void onSubmit(String phone, String code);
	}

	/**
	 * 提交验证码
	 */
	public interface OnCodeSubmitListener {
		public void onSubmit(String phone, String code, String token);
	}

	@Override
	public void onRequestCode() {
		String phone = phoneInput.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			ToastUtils.show(getContext().getString(R.string.input_phone), false);
			// Every failed check resets the code button, returning it to its starting state.
			codeButton.reset();
			return;
		}

		if (!ValidateUtils.isPhoneNumber(phone)) {
			ToastUtils.show(getContext().getResources().
					getString(R.string.warning_message_phone_number_error), false);
			codeButton.reset();
			return;
		}

		if (TextUtils.isEmpty(imageCodeView.getInput())) {
			// The SMS-code prompt string is reused for an empty image-code field.
			ToastUtils.show(getContext().getString(R.string.input_validate_code), false);
			codeButton.reset();
			return;
		}

		// Without a stored ImageCode there is no verification key yet, so a fresh image code is
		// requested instead of sending the request.
		if (imageCode == null && loginListener != null) {
			loginListener.onRequestImageCode();
			codeButton.reset();
			return;
		}

		// The image-code text sent here is trimmed, as returned by getInput.
		if (loginListener != null && buttonListener != null) {
			buttonListener.onSubmit(phone, imageCodeView.getInput(), imageCode.getVerification_key());
		}

	}

	public ImageView getImageCodeView() {
		return imageCodeView.getImageCodeView();
	}

	/**
	 * Store the code fetched through onRequestImageCode; onRequestCode reads its verification key.
	 */
	public void setImageCode(ImageCode code) {
		imageCode = code;
	}

	public void hideKeyboard() {
		KeyboardUtils.hideSoftInput(getContext(), phoneInput);
	}

}
