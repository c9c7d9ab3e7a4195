/*
 * Shows a title inside a FrameLayout, taken from the mini_title attribute. Each setTitle call
 * inflates a new title layout, sets its text and adds it. A second call therefore adds another
 * title view beside the first.
 */
package com.common.lib.gui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qualatia.tips.R;

public class MiniTitle extends FrameLayout implements View.OnClickListener{
    public MiniTitle(Context context) {
        this(context, null);
    }

    public MiniTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MiniTitle);
        // With null attrs the attribute read gives null, so the title text is set to null.
        setTitle(a.getString(R.styleable.MiniTitle_mini_title));
        a.recycle();
    }

    @Override
    public void onClick(View v) {

    }

    public void setTitle(String title) {
        View inflate = View.inflate(getContext(), R.layout.include_view_mini_title, null);
        TextView tv = (TextView) inflate.findViewById(R.id.mini_title);
        tv.setText(title);
        addView(inflate);
    }
}
