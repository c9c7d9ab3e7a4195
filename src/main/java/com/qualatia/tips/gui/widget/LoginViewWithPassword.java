/*
 * Routes the clicks of a password-login screen's child views to one LoginListener. The login
 * button asks the password-input child to submit and forwards trimmed phone and password to
 * onPasswordLogin. The third-party row, forgot-password link and register button map to their own
 * listener calls. Children are found in onFinishInflate, so setListener and clearPassword need
 * inflation to have finished. Each callback checks the listener at click time, so clicks before
 * one is set are dropped.
 */
package com.qualatia.tips.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.qualatia.tips.R;
import com.qualatia.tips.gui.widget.listener.LoginListener;

/**
 * 密码登录的界面。
 */
public class LoginViewWithPassword extends LinearLayout {

    private LoginListener listener;
    private LoginInputPassword inputPassword;

    /**
     * Also passes the listener to the password-input child; inputPassword is null until
     * onFinishInflate, so calling this earlier fails.
     */
    public void setListener(LoginListener listener) {
        this.listener = listener;
        inputPassword.setLoginListener(listener);
    }

    public LoginViewWithPassword(Context context) {
        this(context, null);
    }

    public LoginViewWithPassword(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        inputPassword = (LoginInputPassword) findViewById(R.id.layout_login_input_password);

        LoginButtonView buttonView = (LoginButtonView) findViewById(R.id.layout_login_button);
        buttonView.setOnButtonClickListener(new LoginButtonView.OnLoginButtonClickListener() {
            @Override
            public void onLoginClick() {
                // Submission goes through the child, which decides whether to call back; only then
                // are both values trimmed and passed on.
                inputPassword.submitLogin(new LoginInputPassword.OnPasswordSubmitListener() {
                    @Override
                    public void onSubmit(String phone, String password) {
                        if (listener != null) {
                            listener.onPasswordLogin(phone.trim(), password.trim());
                        }
                    }
                });
            }

            @Override
            public void onForgetPasswordClick() {
                if (listener != null) {
                    listener.onForgetPassword();
                }
            }
        });

        LoginViewWithThird thirdView = (LoginViewWithThird) findViewById(R.id.layout_third_login);
        thirdView.setOnButtonClickListener(new LoginViewWithThird.ThirdLoginListener() {
            @Override
            public void onWeChatClick() {
                if (listener != null) {
                    listener.onWeChatLogin();
                }
            }

            @Override
            public void onQqClick() {
                if (listener != null) {
                    listener.onQqLogin();
                }
            }

            @Override
            public void onSinaClick() {
                if (listener != null) {
                    listener.onSinaLogin();
                }
            }
        });

        findViewById(R.id.register_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRegister();
                }
            }
        });
    }

    /**
     * Only hides the keyboard via the child; the password text is not touched here.
     */
    public void clearPassword() {
        inputPassword.hideKeyboard();
    }
}
