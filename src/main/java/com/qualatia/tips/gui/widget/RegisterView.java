/*
 * Sign-up form view that, once inflated, looks up its child fields and buttons, checks the phone
 * number, code, password and agreement on submit, and hands valid input to a SignUpListener. An
 * SMS code request goes through onRequestCode, which first needs an ImageCode that the host sets
 * with setImageCode; without one it asks the listener for an image code instead. The host can draw
 * the fetched image into getImageCodeView and call setImageCode, so that the next code request
 * passes the typed image text and its verification key to onGetCode. Child lookups happen in
 * onFinishInflate, so the view must come from a layout inflation before its other methods are
 * used.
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
import android.widget.TextView;

import com.common.lib.util.KeyboardUtils;
import com.common.lib.util.ToastUtils;
import com.common.lib.util.ValidateUtils;
import com.common.lib.gui.widget.ValidateCodeButton;
import com.qualatia.tips.R;
import com.qualatia.tips.entity.ImageCode;

public class RegisterView extends LinearLayout implements View.OnClickListener, ValidateCodeButton.OnCodeRequestListener {

    private EditText phoneEditText;
    private EditText codeEditText;
    private EditText passwordEditText;
    private ValidateCodeButton validateCodeButton;
    private ImageView passwordVisibilityView;
    private TextView signUpButton;
    private InputImageCodeView imageCodeView;
    /**
     * Receives the sign-up, code, agreement and image-code events; while it is null, submits and
     * code requests end without calling anything.
     */
    private SignUpListener buttonClickListener;
    private CheckAgreementView agreementView;
    /**
     * Image verification data set by the host; while it is null, onRequestCode asks for an image
     * code instead of an SMS code.
     */
    private ImageCode imageCode;

    public void setButtonClickListener(SignUpListener listener) {
        this.buttonClickListener = listener;
    }

    /**
     * Exposes the inner ImageView so the host can put the fetched image code into it.
     */
    public ImageView getImageCodeView() {
        return imageCodeView.getImageCodeView();
    }

    public void setImageCode(ImageCode imageCode) {
        this.imageCode = imageCode;
    }

    public RegisterView(Context context) {
        this(context, null);
    }

    public RegisterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The code button is reset and then routes its requests back to onRequestCode.
        validateCodeButton = (ValidateCodeButton) findViewById(R.id.login_get_code_button);
        validateCodeButton.reset();
        validateCodeButton.setValidateCodeViewListener(this);

        phoneEditText = (EditText) findViewById(R.id.login_input_phone);
        codeEditText = (EditText) findViewById(R.id.login_input_code);
        passwordEditText = (EditText) findViewById(R.id.login_input_password);
        signUpButton = (TextView) findViewById(R.id.sing_up_button);
        signUpButton.setOnClickListener(this);
        passwordVisibilityView = (ImageView) findViewById(R.id.login_input_password_visibility);
        passwordVisibilityView.setOnClickListener(this);
        agreementView = (CheckAgreementView) findViewById(R.id.layout_login_check_agreement);
        findViewById(R.id.check_agree_deal_text).setOnClickListener(this);
        imageCodeView = (InputImageCodeView) findViewById(R.id.layout_input_image_code);
        // Tapping the image code area asks the listener for a new image code.
        imageCodeView.setListener(new InputImageCodeView.OnCodeClickListener() {
            @Override
            public void onCodeClick() {
                buttonClickListener.onImageCodeRequest();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Read once, before the switch, for every case, though only the submit branch uses it.
        String phone = phoneEditText.getText().toString();
        switch (view.getId()) {
            case R.id.login_input_password_visibility:
                // The toggle compares against the bare visible-password constant, which is exactly
                // what the else branch sets. So if the field starts with any other type, such as
                // TEXT plus PASSWORD, the first tap makes it visible and the second hides it
                // again.
                if (passwordEditText.getInputType() == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    // Puts the cursor back at the end of the text after the input type change.
                    passwordEditText.setSelection(passwordEditText.getText().length());
                    passwordVisibilityView.setImageResource(R.mipmap.icon_login_pwd_hid);
                } else {
                    passwordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordEditText.setSelection(passwordEditText.getText().length());
                    passwordVisibilityView.setImageResource(R.mipmap.icon_login_pwd_show);
                }
                break;
            case R.id.check_agree_deal_text:
                if (buttonClickListener != null) {
                    buttonClickListener.onAgreementClick();
                }
                break;
            case R.id.sing_up_button:
                // Checks run in the order phone, code, password, agreement; the first failure
                // shows a toast and breaks out, so only input that passes all four reaches
                // onSignUp.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.show(getContext().getString(R.string.input_phone), false);
                    break;
                } else if (!ValidateUtils.isPhoneNumber(phone)) {
                    ToastUtils.show(getContext().getResources().getString(R.string.warning_message_phone_number_error), false);
                    break;
                }

                String code = codeEditText.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.show(getContext().getString(R.string.input_validate_code), false);
                    break;
                }

                String password = passwordEditText.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    ToastUtils.show(getContext().getString(R.string.input_password), false);
                    break;
                }

                if (!agreementView.isAgreed()) {
                    ToastUtils.show(getContext().getString(R.string.check_agreement), false);
                    break;
                }

                if (buttonClickListener != null) {
                    buttonClickListener.onSignUp(phone, code, password);
                }

                break;
        }
    }

    @Override
    public void onRequestCode() {
        // A missing or invalid phone number shows a toast and resets the code button, so the code
        // request goes no further.
        String phone = phoneEditText.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(getContext().getString(R.string.input_phone), false);
            validateCodeButton.reset();
        } else if (!ValidateUtils.isPhoneNumber(phone)) {
            ToastUtils.show(getContext().getResources().getString(R.string.warning_message_phone_number_error), false);
            validateCodeButton.reset();
        } else {
            // Without an image code, the listener is asked to fetch one and the button is reset.
            // With one, the phone, the typed image text and the verification key go to onGetCode.
            // If the listener is null, neither call happens.
            if (imageCode == null && buttonClickListener != null) {
                buttonClickListener.onImageCodeRequest();
                validateCodeButton.reset();
            } else if (buttonClickListener != null) {
                buttonClickListener.onGetCode(phone, imageCodeView.getInput(), imageCode.getVerification_key());
            }
        }
    }

    public interface SignUpListener {

        void onSignUp(String phone, String code, String password);

        void onGetCode(String phone, String imageCode, String verificationKey);

        void onAgreementClick();

        void onImageCodeRequest();
    }

    /**
     * Changes the submit button's label from a string resource.
     */
    public void setButtonText(int resId) {
        signUpButton.setText(resId);
    }

    public void hideKeyboard() {
        KeyboardUtils.hideSoftInput(getContext(), phoneEditText);
    }

}
