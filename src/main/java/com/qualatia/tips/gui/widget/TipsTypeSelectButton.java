/*
 * A centred, single-line text button with a fixed size that switches between a normal and a
 * selected look.
 */
package com.qualatia.tips.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.qualatia.tips.R;
import com.qualatia.tips.utils.ScreenUtils;

public class TipsTypeSelectButton extends TextView {


    public TipsTypeSelectButton(Context context) {
        this(context, null);
    }

    public TipsTypeSelectButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {

        setGravity(Gravity.CENTER);
        setTextColor(getResources().getColor(R.color.divider_line));
        setBackgroundResource(R.drawable.tips_type_select_button_bg);
        setSingleLine();
    }

    /**
     * Only swaps the text colour and background; deselecting restores the same pair that init
     * applies.
     */
    public void setSelect(boolean select) {

        if (select) {
            setTextColor(getResources().getColor(R.color.white));
            setBackgroundResource(R.drawable.tips_type_select_button_bg_select);
        } else {
            setTextColor(getResources().getColor(R.color.divider_line));
            setBackgroundResource(R.drawable.tips_type_select_button_bg);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super still runs so the text is measured, but its result is then replaced by a fixed
        // 56dp by 28dp, whatever the parent's constraints or the text length.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = ScreenUtils.dip2px(getContext(), 56);
        int height = ScreenUtils.dip2px(getContext(), 28);

        setMeasuredDimension(width, height);
    }
}
