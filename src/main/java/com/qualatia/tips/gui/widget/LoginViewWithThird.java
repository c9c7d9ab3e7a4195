/*
 * A row of three third-party login buttons that share one click handler. The view registers itself
 * on each button in onFinishInflate, and onClick maps the clicked view's id to the matching
 * ThirdLoginListener method.
 */
package com.qualatia.tips.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.qualatia.tips.R;

/**
 * 实现第三方登录界面。包括微信登录，qq登录以及新浪登录。
 */
public class LoginViewWithThird extends LinearLayout implements View.OnClickListener {

    private ThirdLoginListener listener;

    public void setOnButtonClickListener(ThirdLoginListener listener) {
        this.listener = listener;
    }

    public LoginViewWithThird(Context context) {
        this(context, null);
    }

    public LoginViewWithThird(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        findViewById(R.id.login_with_qq).setOnClickListener(this);
        findViewById(R.id.login_with_sina).setOnClickListener(this);
        findViewById(R.id.login_with_we_chat).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id; clicks from any other view, or while no listener is set, are
        // ignored.
        switch (v.getId()) {
            case R.id.login_with_qq:
                if (listener != null) {
                    listener.onQqClick();
                }
                break;
            case R.id.login_with_sina:
                if (listener != null) {
                    listener.onSinaClick();
                }
                break;
            case R.id.login_with_we_chat:
                if (listener != null) {
                    listener.onWeChatClick();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The login screens implement this to forward each click to their own LoginListener.
     */
    public interface ThirdLoginListener {
        void onWeChatClick();

        void onQqClick();

        void onSinaClick();
    }
}
