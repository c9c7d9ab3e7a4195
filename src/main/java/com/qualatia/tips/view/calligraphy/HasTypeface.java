package com.qualatia.tips.view.calligraphy;

import android.graphics.Typeface;

/**
 * Implement this interface to make your class Typeface-able in Calligraphy.
 */
public interface HasTypeface {
    /**
     * Receives the typeface to apply to this object's text.
     */
    void setTypeface(Typeface typeface);
}
