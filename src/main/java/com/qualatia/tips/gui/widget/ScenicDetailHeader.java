/*
 * Plain RelativeLayout subclass that adds no behaviour and only gives the layout its own view
 * type.
 */
package com.qualatia.tips.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ScenicDetailHeader extends RelativeLayout {

    public ScenicDetailHeader(Context context) {
        this(context, null);
    }

    public ScenicDetailHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
