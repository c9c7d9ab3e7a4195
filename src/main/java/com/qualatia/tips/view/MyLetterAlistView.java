/*
 * Draws a vertical strip of 27 labels, A to Z and "#", each in an equal band of the view's height.
 * dispatchTouchEvent maps each touch's y to a band. When the band changes, it tells the listener
 * that letter and highlights it. Lifting or cancelling clears the highlight and the pressed
 * shading. Touches are handled fully in dispatchTouchEvent, which never calls super, so
 * onTouchEvent is not reached from there.
 */
package com.qualatia.tips.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.qualatia.tips.utils.ScreenUtils;

public class MyLetterAlistView extends View {

    OnTouchingLetterChangedListener listener;

    String[] letters = new String[]{
            "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y",
            "Z", "#"};

    /**
     * -1 means no letter is highlighted; touches set it only while a listener is present.
     */
    int selectedIndex = -1;

    Paint paint = new Paint();
    /**
     * While true, onDraw first shades the whole view.
     */
    boolean pressed = false;
    private Resources resources;


    public MyLetterAlistView(Context context) {
        super(context);
        resources = context.getResources();
    }

    public MyLetterAlistView(Context context, AttributeSet attrs) {
        super(context, attrs);
        resources = context.getResources();
    }


    public MyLetterAlistView(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        resources = context.getResources();
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pressed) {
            canvas.drawColor(Color.parseColor("#33000000"));
        }

        int height = getHeight();
        int width = getWidth();
        // Integer division: a height of 540 gives 20 px per band, and any remainder is left empty
        // at the bottom.
        int singleHeight = height / letters.length;

        for (int i = 0; i < letters.length; i++) {
            paint.setColor(Color.parseColor("#99000000"));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            // Text size, colour and bold are set again on every pass because paint.reset at the
            // end of the loop clears them.
            paint.setTextSize(ScreenUtils.dip2px(getContext(), 14));

            if (i == selectedIndex) {
                paint.setColor(Color.parseColor("#00FFD2"));
                paint.setFakeBoldText(true);
            }
            // Centres each letter horizontally by subtracting half its measured width from the
            // middle.
            float xPos = width / 2 - paint.measureText(letters[i]) / 2;
            // The baseline sits at the bottom of band i; with 20 px bands, "A" is drawn at y=20
            // and "B" at y=40.
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(letters[i], xPos, yPos, paint);
            paint.reset();
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldSelected = selectedIndex;
        final OnTouchingLetterChangedListener listener = this.listener;
        // Maps y onto the letters, for example y=75 with height 540 gives 75/540*27 = 3.75,
        // truncated to 3, "D". Values outside 0..26 are skipped below.
        final int c = (int) (y / getHeight() * letters.length);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                // Without a listener the highlight does not move either, since selectedIndex is
                // updated only inside this check.
                if (oldSelected != c && listener != null) {
                    if (c >= 0 && c < letters.length) {
                        listener.onTouchingLetterChanged(letters[c]);
                        selectedIndex = c;
                        invalidate();
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (oldSelected != c && listener != null) {
                    if (c >= 0 && c < letters.length) {
                        listener.onTouchingLetterChanged(letters[c]);
                        selectedIndex = c;
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            // Cancel is handled like release, so an interrupted gesture also clears the shading
            // and highlight.
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                selectedIndex = -1;
                invalidate();
                break;
        }
        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    public interface OnTouchingLetterChangedListener {
        public void onTouchingLetterChanged(String s);
    }
}
