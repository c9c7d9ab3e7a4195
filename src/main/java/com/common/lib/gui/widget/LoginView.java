/*
 * Binds a login form's buttons and fields in onFinishInflate, so the view must be inflated from
 * XML whose children carry the looked-up ids. The login, forgot-password and sign-up buttons each
 * forward to the listener with the context given at construction. Login also passes the current
 * phone and password text. Cancel calls PageManager's finishCurrentPage whether or not a listener
 * is set.
 */
package com.common.lib.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.common.lib.R;
import com.common.lib.util.KeyboardUtils;

public class LoginView extends LinearLayout {
    private Context context;
    private View loginButton;
    private View forgetPasswordButton;
    private View signUpButton;
    private View cancelButton;

    private EditText phoneEditText;
    private EditText passwordEditText;

    private LoginViewListener listener;

    /**
     * Works only after inflation has finished, since loginButton is null until onFinishInflate
     * runs.
     */
    public void setLoginButtonEnable(boolean enable) {
        loginButton.setEnabled(enable);
    }

    public void setOnLoginViewClickListener(LoginViewListener listener) {
        this.listener = listener;
    }

    public LoginView(Context context) {
        this(context, null);
    }

    public LoginView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // The stored context, not the clicked view's, is what each listener callback receives.
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        loginButton = findViewById(R.id.login_button_login);
        phoneEditText = (EditText) findViewById(R.id.login_view_et_phone);
        passwordEditText = (EditText) findViewById(R.id.login_view_et_pw);
        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the login, forgot-password and sign-up clicks do nothing.
                if (listener != null) {
                    // The text is read at click time, so it is whatever the fields hold at that
                    // moment, possibly empty.
                    listener.onLoginClick(context, phoneEditText.getText().toString(),
                            passwordEditText.getText().toString());
                }
            }
        });

        forgetPasswordButton = findViewById(R.id.login_view_forget_password_btn);
        forgetPasswordButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onForgetPasswordClick(context);
                }
            }
        });

        signUpButton = findViewById(R.id.login_view_sing_up_btn);
        signUpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSignUpClick(context);
                }
            }
        });

        cancelButton = findViewById(R.id.login_view_cancel);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                com.framework.lib.gui.manager.PageManager.getInstance().finishCurrentPage();
            }
        });

        // Runs last, after every field is bound, and passes the phone field to
        // KeyboardUtils.showKeyboard.
        KeyboardUtils.showKeyboard(context, phoneEditText);
    }

    public interface LoginViewListener {
        void onForgetPasswordClick(Context context);

        void onSignUpClick(Context context);

        void onLoginClick(Context context, String phoneNumber, String password);
    }
}
