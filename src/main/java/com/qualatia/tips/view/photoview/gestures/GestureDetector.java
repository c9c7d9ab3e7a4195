/*
 * Touch detector contract: consumes MotionEvents, reports whether a scale or drag is in progress
 * and forwards gestures to a listener.
 */
package com.qualatia.tips.view.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    public boolean onTouchEvent(MotionEvent ev);

    public boolean isScaling();

    public boolean isDragging();

    public void setOnGestureListener(OnGestureListener listener);
}
