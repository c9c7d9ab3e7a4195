/*
 * Agreement row with a check box and a clickable agreement text, both found in onFinishInflate;
 * isAgreed reports the check box state so a caller can gate an action on it.
 */
package com.qualatia.tips.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualatia.tips.R;

public class CheckAgreementView extends RelativeLayout implements View.OnClickListener{

    private CheckBox checkBox;
    private TextView agreementText;

    public CheckAgreementView(Context context) {
        this(context, null);
    }

    public CheckAgreementView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        checkBox = (CheckBox) findViewById(R.id.login_agree_deal_cb);
        agreementText = (TextView) findViewById(R.id.check_agree_deal_text);
        agreementText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    /**
     * Reads the check box, so it can only be called after onFinishInflate.
     */
    public boolean isAgreed() {
        return checkBox.isChecked();
    }
}
