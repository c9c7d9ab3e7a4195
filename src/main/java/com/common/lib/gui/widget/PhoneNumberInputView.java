/*
 * Binds a phone entry form in onFinishInflate, so it must be inflated from XML with the looked-up
 * ids. Tapping the provision text first calls hideKeyboard, then the listener. The next button
 * passes the phone field's current text to the listener. Both callbacks get the context given at
 * construction, and nothing is sent when no listener is set.
 */
package com.common.lib.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.lib.R;
import com.common.lib.util.KeyboardUtils;

public class PhoneNumberInputView extends RelativeLayout {
    private Context context;

    private Button nextButton;
    private EditText phoneEditText;
    private TextView provisionButton;
    private View provisionView;

    private PhoneNumberListener listener;

    public PhoneNumberInputView(Context context) {
        this(context, null);
    }

    public PhoneNumberInputView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;
    }

    public void setPhoneNumberInputViewClickListener(PhoneNumberListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        nextButton = (Button) findViewById(R.id.sing_up_view_button_next);
        phoneEditText = (EditText) findViewById(R.id.sing_up_view_et_phone);
        provisionButton = (TextView) findViewById(R.id.sing_up_view_provision_btn);
        provisionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs even when no listener is set, before the listener is notified.
                hideKeyboard();
                if (listener != null) {
                    listener.onProvisionClick(context);
                }
            }
        });


        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The text is read at click time and may be empty; no check is made here.
                    listener.onNextClick(context, phoneEditText.getText().toString());
                }
            }
        });

        provisionView = findViewById(R.id.sing_up_view_provision_view);

        // Runs last, once the phone field is bound, and hands it to KeyboardUtils.showKeyboard.
        KeyboardUtils.showKeyboard(context, phoneEditText);
    }

    public void hideKeyboard() {
        // Uses the phone field bound in onFinishInflate, so it must be called after inflation.
        KeyboardUtils.hideKeyboard(context, phoneEditText);
    }

    public void setNextButtonEnabled(boolean enabled) {
        // Like hideKeyboard, this works only after onFinishInflate has set nextButton.
        nextButton.setEnabled(enabled);
    }

    public interface PhoneNumberListener {

        void onProvisionClick(Context context);

        void onNextClick(Context context, String phoneNumber);

    }


}
