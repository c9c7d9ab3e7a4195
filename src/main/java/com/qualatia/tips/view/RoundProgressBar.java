/*
 * Draws a grey full ring and, on top of it, a theme-coloured arc for progress/max, starting at the
 * top and running clockwise. The ring is square, fitted to the smaller side of the padded area.
 * The setters are synchronized with onDraw and call postInvalidate, so they can be used from any
 * thread.
 */
package com.qualatia.tips.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.qualatia.tips.R;

/**
 * 圆环进度条：灰色圆环上从顶部顺时针画出进度
 */
public class RoundProgressBar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int max = 100;
    private int progress = 0;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 设置最大值 */
    public synchronized void setMax(int max) {
        // Non-positive values are ignored, so max stays above zero and the sweep division in
        // onDraw never divides by zero.
        if (max > 0) {
            this.max = max;
            postInvalidate();
        }
    }

    /** 设置进度，超过最大值按最大值画 */
    public synchronized void setProgress(int progress) {
        // Clamps to 0..max using the current max; for example, 150 with max 100 stores 100.
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        if (size <= 0) {
            return;
        }
        // 圆环宽度为直径的十分之一
        float stroke = Math.max(2, size / 10);
        // Insets the oval by half the stroke, because a stroke is centred on its path; otherwise
        // the outer half would be cut off at the square's edge.
        float left = getPaddingLeft() + (width - size) / 2 + stroke / 2;
        float top = getPaddingTop() + (height - size) / 2 + stroke / 2;
        mOval.set(left, top, left + size - stroke, top + size - stroke);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(Color.parseColor("#DDDDDD"));
        canvas.drawArc(mOval, 0, 360, false, mPaint);

        mPaint.setColor(getResources().getColor(R.color.theme_color));
        // -90 degrees is 12 o'clock. Example: progress 25, max 100, gives a sweep of 90 degrees,
        // up to 3 o'clock.
        canvas.drawArc(mOval, -90, 360f * progress / max, false, mPaint);
    }
}
