/*
 * Image-code input: an image the user taps to ask for a new code, and a text field for typing it.
 * The children are bound in onFinishInflate. Image taps go to the OnCodeClickListener if one is
 * set, and getInput returns the typed text.
 */
package com.qualatia.tips.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qualatia.tips.R;

public class InputImageCodeView extends RelativeLayout {

    private OnCodeClickListener listener;

    private ImageView codeImage;
    private EditText codeInput;

    public void setListener(OnCodeClickListener listener) {
        this.listener = listener;
    }

    /**
     * Exposed so callers can load the code image into it directly.
     */
    public ImageView getImageCodeView() {
        return codeImage;
    }

    public InputImageCodeView(Context context) {
        super(context);
    }

    public InputImageCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();

        codeImage = (ImageView) findViewById(R.id.input_image_code_image);
        codeImage.setOnClickListener(new OnClickListener() {
            @Override public void onClick(final View v) {
                if (listener != null) {
                    listener.onCodeClick();
                }
            }
        });
        codeInput = (EditText) findViewById(R.id.input_image_code_et);
    }

    public String getInput() {
        // Leading and trailing spaces are removed, so an input of only spaces returns an empty
        // string.
        return codeInput.getText().toString().trim();
    }

    public interface OnCodeClickListener {

        void onCodeClick();

    }
}
