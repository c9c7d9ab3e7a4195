/*
 * Hook that gets an activity's view-creation call with parent, view, name, context and attributes
 * and returns a View.
 */
package com.qualatia.tips.view.calligraphy;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

interface CalligraphyActivityFactory {
    public View onActivityCreateView(View parent, View view, String name, Context context, AttributeSet attrs);
}
