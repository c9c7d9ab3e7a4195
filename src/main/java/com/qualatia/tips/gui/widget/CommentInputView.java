/*
 * Comment entry bar with an EditText and a send button, wired in onFinishInflate. show makes it
 * visible and opens the keyboard; hide clears the text, closes the keyboard and, when show was
 * called with true, makes the view invisible again. Non-empty text is passed to
 * CommentSendListener; sending does not clear the input.
 */
package com.qualatia.tips.gui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.common.lib.util.KeyboardUtils;
import com.common.lib.util.ToastUtils;
import com.qualatia.tips.R;

public class CommentInputView extends RelativeLayout implements View.OnLayoutChangeListener {

    private CommentSendListener sendListener;
    private EditText inputEditText;

    /**
     * Set by show; only when it is true does hide make the view invisible.
     */
    private boolean inputShown;

    public void setClickListener(CommentSendListener sendListener) {
        this.sendListener = sendListener;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
                               int oldBottom) {
        // Hide once the view has moved down
        if ((oldTop - top) < 0) {
            // Example: top moving from 800 to 1200 gives oldTop - top = -400, so the view hides;
            // moving up keeps it shown.
            hide();
        }
    }

    public CommentInputView(Context context) {
        this(context, null);
    }

    public CommentInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inputEditText = (EditText) findViewById(R.id.comment_input_et);

        findViewById(R.id.comment_send_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = inputEditText.getText().toString();
                // Empty text shows a toast and sends nothing.
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.show(R.string.input);
                    return;
                }

                if (sendListener != null) {
                    sendListener.onSend(content);
                }
            }
        });
    }

    public void show(boolean moveTravel) {
        this.inputShown = moveTravel;
        // The layout listener is attached only in this mode, so only then can a downward move hide
        // the bar.
        if (moveTravel) addOnLayoutChangeListener(this);
        setVisibility(VISIBLE);
        KeyboardUtils.showKeyboard(getContext(), inputEditText);
    }

    public void hide() {
        if (inputShown) setVisibility(INVISIBLE);
        inputEditText.setText("");
        KeyboardUtils.hideKeyboard(getContext(), inputEditText);
        // Removing a listener that show(false) never added has no effect; removing it stops later
        // layout moves from calling hide again.
        removeOnLayoutChangeListener(this);
    }

    public interface CommentSendListener {
        void onSend(String content);
    }
}
