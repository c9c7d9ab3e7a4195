/*
 * Forces centred gravity in the XML constructor, so the text sits in the middle both horizontally
 * and vertically.
 */
package com.qualatia.tips.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * 文字居中的TextView（城市列表的字母标题、字母提示框）
 */
public class CenterTextView extends TextView {

    public CenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }
}
