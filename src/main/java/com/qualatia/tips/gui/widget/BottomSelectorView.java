/*
 * Bottom bar with a check box and an action button, whose child views come from inflated XML and
 * are looked up in onFinishInflate. Taps are forwarded to two optional listeners; the check box
 * listener gets the state after the tap, and every button tap also unchecks the box. setChecked,
 * isChecked and the button-text setters use those lookups, so they work only after inflation has
 * finished.
 */
package com.qualatia.tips.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualatia.tips.R;

public class BottomSelectorView extends RelativeLayout {

    private CheckBox checkBox;
    private TextView buttonText;

    private CheckBoxClickListener checkBoxClickListener;
    private ButtonClickListener buttonClickListener;

    public void setCheckBoxClickListener(CheckBoxClickListener checkBoxClickListener) {
        this.checkBoxClickListener = checkBoxClickListener;
    }

    public void setButtonClickListener(ButtonClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public BottomSelectorView(Context context) {
        this(context, null);
    }

    public BottomSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        checkBox = (CheckBox) findViewById(R.id.bottom_selector_check_box);
        checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBoxClickListener != null) {
                    // By the time onClick runs the CheckBox has already toggled itself, so this
                    // passes the new state.
                    checkBoxClickListener.onCheckedChanged(checkBox.isChecked());
                }
            }
        });
        findViewById(R.id.bottom_selector_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonClickListener != null) {
                    buttonClickListener.onButtonClick();
                }
                // Runs after the listener and also when none is set; setChecked does not go
                // through this click handler, so the check box listener is not told of the change.
                checkBox.setChecked(false);
            }
        });
        buttonText = (TextView) findViewById(R.id.bottom_selector_button_text);
    }

    public void setButtonText(int textResId) {
        buttonText.setText(textResId);
    }

    public void setButtonDrawableLeft(int drawableResId) {
        // Puts the drawable left of the text at its intrinsic size; 0 for the other sides means no
        // drawable there.
        buttonText.setCompoundDrawablesWithIntrinsicBounds(drawableResId, 0, 0, 0);
    }

    public interface CheckBoxClickListener {
        void onCheckedChanged(boolean checked);
    }

    public interface ButtonClickListener {
        void onButtonClick();
    }
}
