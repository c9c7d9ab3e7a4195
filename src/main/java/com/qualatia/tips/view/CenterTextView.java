package com.qualatia.tips.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 文字居中的TextView（城市列表的字母标题、字母提示框），XML写了gravity时以XML为准
 */
public class CenterTextView extends TextView {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public CenterTextView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public CenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        center(attrs);
    }

    public CenterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        center(attrs);
    }

    private void center(AttributeSet attrs) {
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "gravity") == null) {
            setGravity(Gravity.CENTER);
        }
    }
}
