/*
 * Contract for a touch detector that reports its scaling and dragging state to a listener.
 */
package com.obneren.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent event);

    boolean isScaling();

    boolean isDragging();

    void setOnGestureListener(OnGestureListener listener);
}
