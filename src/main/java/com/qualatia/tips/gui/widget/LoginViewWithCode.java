/*
 * Routes the clicks of a code-login screen's child views to one LoginListener. The code-input
 * child reports code requests. The login button asks that child to submit and passes phone and
 * code on trimmed. The third-party row, forgot-password link and register button map to their own
 * listener calls. The children are found in onFinishInflate, so setListener, resetCode,
 * getImageCodeView and setImageCode need inflation to have finished first. Each callback reads the
 * listener at click time, so it can be set or replaced later; clicks before then are dropped.
 */
package com.qualatia.tips.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qualatia.tips.R;
import com.qualatia.tips.entity.ImageCode;
import com.qualatia.tips.gui.widget.listener.LoginListener;

/**
 * 代码登录的界面。
 */
public class LoginViewWithCode extends LinearLayout {

    /**
     * Null until setListener runs; each forwarding callback checks it and does nothing while it is
     * null.
     */
    private LoginListener listener;
    private LoginInputCode inputCode;

    /**
     * Also hands the listener to the code-input child, so calling this before onFinishInflate has
     * assigned inputCode fails.
     */
    public void setListener(LoginListener listener) {
        this.listener = listener;
        inputCode.setLoginListener(listener);
    }

    public LoginViewWithCode(Context context) {
        this(context, null);
    }

    public LoginViewWithCode(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        inputCode = (LoginInputCode) findViewById(R.id.layout_login_input_code);

        inputCode.setButtonClickListener(new LoginInputCode.OnCodeSubmitListener() {
            @Override
            public void onSubmit(String phone, String imageCode, String c_code) {
                if (listener != null) {
                    listener.onRequestCode(phone, imageCode, c_code);
                }
            }
        });

        LoginButtonView buttonView = (LoginButtonView) findViewById(R.id.layout_login_button);
        buttonView.setOnButtonClickListener(new LoginButtonView.OnLoginButtonClickListener() {
            @Override
            public void onLoginClick() {
                // The child decides whether to call back; only when it does are phone and code
                // trimmed and sent to onCodeLogin.
                inputCode.submitLogin(new LoginInputCode.OnLoginSubmitListener() {
                    @Override
                    public void onSubmit(String phone, String cCode) {
                        if (listener != null) {
                            listener.onCodeLogin(phone.trim(), cCode.trim());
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
     * Only hides the soft keyboard through the code-input child; no field is cleared here.
     */
    public void resetCode() {
        inputCode.hideKeyboard();
    }

    /**
     * Lets callers reach the child's image view directly, for example to load an image code into
     * it.
     */
    public ImageView getImageCodeView() {
        return inputCode.getImageCodeView();
    }

    public void setImageCode(ImageCode imageCode) {
        inputCode.setImageCode(imageCode);
    }
}
