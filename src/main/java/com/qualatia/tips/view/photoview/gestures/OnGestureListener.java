/*
 * Callbacks for a drag by a delta, a fling with start point and velocity, and scaling by a factor
 * about a focus point.
 */
package com.qualatia.tips.view.photoview.gestures;

public interface OnGestureListener {

    public void onDrag(float dx, float dy);

    public void onFling(float startX, float startY, float velocityX,
                        float velocityY);

    public void onScale(float scaleFactor, float focusX, float focusY);

}
