/*
 * Setters for a pull-to-refresh loading indicator: the pull, release and refreshing labels, the
 * last-updated label, a text typeface and a loading drawable.
 */
package com.qualatia.tips.view.pullToRefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

    public void setPullLabel(CharSequence label);

    public void setReleaseLabel(CharSequence label);

    public void setRefreshingLabel(CharSequence label);

    public void setTextTypeface(Typeface tf);

    public void setLastUpdatedLabel(CharSequence label);

    public void setLoadingDrawable(Drawable imageDrawable);
}
