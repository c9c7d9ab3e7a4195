/*
 * A five-star rating view that draws one of five red-star images chosen by a score, stretched to
 * fill the view. The score can be set from code. After openTouch is called, it can also be picked
 * by tapping: the touch handler maps the finger's x to a whole score using the width recorded at
 * the last draw, then redraws.
 */
package com.qualatia.tips.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.qualatia.tips.R;
import com.qualatia.tips.utils.L;

/**
 * 红色星星选择条
 */
public class RedStarBar extends View {
    /**
     * Drawing accepts any double, but touch only ever stores whole values from 1.0 to 5.0.
     */
    private double score;
    private boolean openTouch = false;
    /**
     * Set only in onDraw, so it stays zero until the view has been drawn once.
     */
    private int width;
    private int height;
    private static final String TAG = RedStarBar.class.getSimpleName();
    public RedStarBar(Context context) {
        super(context);
    }

    public RedStarBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RedStarBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bmp;
        // The bands floor the score: 3.5 uses star_red_3, anything from 5 up uses star_red_5, and
        // values below 2, negative values or NaN fall to star_red_1.
        if (score >= 0.0 && score < 2.0) {
            bmp = BitmapFactory.decodeResource(getResources(),
                    R.drawable.star_red_1);
        } else if (score >= 2 && score < 3) {
            bmp = BitmapFactory.decodeResource(getResources(),
                    R.drawable.star_red_2);
        } else if (score >= 3 && score < 4) {
            bmp = BitmapFactory.decodeResource(getResources(),
                    R.drawable.star_red_3);
        } else if (score >= 4 && score < 5) {
            bmp = BitmapFactory.decodeResource(getResources(),
                    R.drawable.star_red_4);
        } else if (score >= 5.0) {
            bmp = BitmapFactory.decodeResource(getResources(),
                    R.drawable.star_red_5);
        } else {
            bmp = BitmapFactory.decodeResource(getResources(),
                    R.drawable.star_red_1);
        }
        L.d(TAG,"draw score:"+score);

        // The whole image is scaled onto the whole canvas, so its aspect ratio follows the view's
        // size.
        Rect rect_src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());// 图片大小
        Rect rect_dest = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());// 获取view大小
        width=canvas.getWidth();
        canvas.drawBitmap(bmp, rect_src, rect_dest, null);
    }

    public void setScore(double a) {
        score = a;
        // postInvalidate lets the score be set from a thread other than the UI thread.
        postInvalidate();
    }

    public double getScore() {
        return score;
    }

    public void openTouch(){
        openTouch = true;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        // Once opened, every touch event, including down and move, is consumed and updates the
        // score.
        if (openTouch){
            float x = event.getX();
            // The width is split into five equal slots by integer division. Width 500 gives slots
            // of 100, so x = 250 selects 3.0; x at or past the fifth slot gives 5.0.
            float w = width/5;
            if (x < w){
                score = 1.0;
            }else if (x<w*2){
                score = 2.0;
            }else if (x<w*3){
                score = 3.0;
            }else if (x<w*4){
                score = 4.0;
            }else if (x<w*5){
                score = 5.0;
            }else if (x>=w*5){
                score = 5.0;
            }
            L.d(TAG,"score:"+score);
            invalidate();
            handled = true;
        }else{
            handled = super.onTouchEvent(event);
        }
        return handled;
    }
}
