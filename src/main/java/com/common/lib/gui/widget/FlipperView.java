/*
 * Puts a page swiper inside a layout that also holds a row of indicator images and a separate
 * single "solo" indicator image. The constructor reads the drawables, the solo page index and the
 * spacing from XML attributes. setPagerAdapter sets the row's length to the adapter's page count,
 * highlights the first image and attaches one page-change listener. When a page is selected, that
 * listener swaps the row's normal and highlight images, or shows the solo image instead when the
 * page equals the solo index. setBottomIndicatorResId switches the row from the XML drawable to a
 * resource id and rebuilds it, so it is best called after the adapter is set.
 */
package com.common.lib.gui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qualatia.tips.R;
import com.framework.lib.log.Logger;

public class FlipperView extends FrameLayout {

    private FlipperViewPager pager;
    private Drawable bottomIndicator;
    private Drawable bottomHighlightIndicator;
    private Drawable soloIndicator;
    private ViewGroup bottomContainer;
    private ViewGroup soloContainer;
    /**
     * Page index at which the row is replaced by the solo image; the default -1 is never a
     * selected position, so the listener then never shows the solo image.
     */
    private int soloIndicatorIndex = -1;
    private PagerAdapter adapter;
    private ViewPager.OnPageChangeListener pageChangeListener;

    private int bottomIndicatorMarginBottom;
    private int bottomIndicatorSpacing;
    private Context context;

    /**
     * -1 means no resource id is set; setUpBottomIndicators treats -1 together with a null
     * bottomIndicator as "no image to apply".
     */
    private int bottomIndicatorResId = -1;

    public FlipperView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.flipper_view, null);
        pager = (FlipperViewPager) view.findViewById(R.id.flipper_contents_container);
        bottomContainer = (ViewGroup) view.findViewById(R.id.flipper_bottom_container);
        soloContainer = (ViewGroup) view.findViewById(R.id.flipper_solo_container);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FlipperView);
        // The cast expects the pager's parent in flipper_view to be a RelativeLayout; if the pager
        // has no params yet, new full-size params are made.
        if (typedArray.getBoolean(R.styleable.FlipperView_flipper_content_center_align_in_parent, false)) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pager.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            pager.setLayoutParams(layoutParams);
        }
        bottomIndicator = typedArray.getDrawable(R.styleable.FlipperView_flipper_bottom_indicater);
        bottomHighlightIndicator = typedArray.getDrawable(R.styleable.FlipperView_flipper_bottom_highlight_indicater);
        soloIndicatorIndex = typedArray.getInt(R.styleable.FlipperView_flipper_bottom_solo_indicater_index, -1);
        soloIndicator = typedArray.getDrawable(R.styleable.FlipperView_flipper_bottom_solo_indicater);
        bottomIndicatorMarginBottom = typedArray.getDimensionPixelSize(R.styleable.FlipperView_flipper_bottom_indicater_margin_bottom, 0);
        bottomIndicatorSpacing = typedArray.getDimensionPixelSize(R.styleable.FlipperView_flipper_bottom_indicater_horizontal_spacing, 0);

        // The solo container gets one image with only a bottom margin; it stays hidden until the
        // solo page is selected or a solo click listener is set.
        ImageView item = new ImageView(this.context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, bottomIndicatorMarginBottom);
        item.setLayoutParams(params);
        item.setImageDrawable(soloIndicator);
        soloContainer.addView(item);
        soloContainer.setVisibility(GONE);

        // No adapter is set yet at construction, so syncBottomIndicators empties the row and
        // returns false; this call leaves the row empty.
        if (bottomIndicator != null) {
            setUpBottomIndicators(-1);
        }
        bottomContainer.setVisibility(VISIBLE);

        typedArray.recycle();
        addView(view);
    }

    public FlipperView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlipperView(Context context) {
        this(context, null);
    }

    public void setPagerAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        pager.setAdapter(adapter);
        // If no drawable came from XML and no resource id was set, the condition in
        // setUpBottomIndicators short-circuits and the row is not resized at all.
        setUpBottomIndicators(bottomIndicatorResId);

        // The pager starts on page 0, so the first image gets the highlight before any page-change
        // event arrives.
        if (bottomContainer.getChildCount() > 0) {
            ImageView indicator = (ImageView) bottomContainer.getChildAt(0);
            if (indicator != null) {
                setIndicatorImage(indicator, bottomHighlightIndicator, -1);
            }
        }

        // Removing the previous listener keeps repeated calls from stacking listeners that would
        // all update the same row.
        if (pageChangeListener != null) {
            pager.removeOnPageChangeListener(pageChangeListener);
            pageChangeListener = null;
        }
        if (this.adapter != null) {
            // The listener from an earlier call to setPagerAdapter was removed above, so only
            // this one stays attached.
            pageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    if (position >= bottomContainer.getChildCount()) {
                    }
                    // On the solo page the whole row is hidden and only the solo image is shown.
                    if (soloIndicatorIndex == position) {
                        bottomContainer.setVisibility(GONE);
                        soloContainer.setVisibility(VISIBLE);
                    } else {
                        soloContainer.setVisibility(GONE);
                        bottomContainer.setVisibility(VISIBLE);
                        // Each image except the one at the selected position gets the normal
                        // image, which is the drawable if there is one, else bottomIndicatorResId.
                        for (int i = 0; i < bottomContainer.getChildCount(); i++) {
                            ImageView child = (ImageView) bottomContainer.getChildAt(i);
                            if (i != position) {

                                setIndicatorImage(child, bottomIndicator, bottomIndicatorResId);
                            } else {
                                setIndicatorImage(child, bottomHighlightIndicator, -1);
                            }
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            };
            pager.addOnPageChangeListener(pageChangeListener);
        } else {
            pager.addOnPageChangeListener(null);
        }
    }

    /**
     * Shows the solo image at once, whatever page is current, and makes the whole solo container
     * clickable.
     */
    public void setFlipperBottomSoloOnClickListener(OnClickListener onFlipperBottomSoloClickListener) {
        soloContainer.setVisibility(VISIBLE);
        soloContainer.setOnClickListener(onFlipperBottomSoloClickListener);
    }

    /**
     * Clearing the drawable makes setIndicatorImage fall back to this resource id; for example,
     * with a 3-page adapter the row becomes 3 images of that resource.
     */
    public void setBottomIndicatorResId(int bottomIndicatorResId) {
        this.bottomIndicatorResId = bottomIndicatorResId;
        this.bottomIndicator = null;
        setUpBottomIndicators(this.bottomIndicatorResId);
    }

    /**
     * A non-null drawable takes priority; resId is used only when the drawable is null.
     */
    private void setIndicatorImage(ImageView imageView, Drawable drawable, int resId) {
        if (drawable != null) {
            imageView.setImageDrawable(drawable);
        } else {
            imageView.setImageResource(resId);
        }
    }

    private void setUpBottomIndicators(int resId) {
        // Images are applied only when there is something to apply and the resized row is not
        // empty.
        if ((resId != -1 || bottomIndicator != null) && syncBottomIndicators()) {
            for (int i = 0; i < bottomContainer.getChildCount(); i++) {
                ImageView imageView = (ImageView) bottomContainer.getChildAt(i);
                setIndicatorImage(imageView, bottomIndicator, resId);
            }
        }
    }

    /**
     * Grows or shrinks the row to one image per adapter page and reports whether any image
     * remains. With 5 pages and 3 images, 2 are added. With 2 pages and 3 images, 1 is removed.
     */
    private boolean syncBottomIndicators() {
        Logger.getInstance().log(TAG, "setUpBottomIndicatorHelper.called");
        if (adapter != null) {
            int count = adapter.getCount();

            if (count > 0) {
                int missingCount = count - bottomContainer.getChildCount();
                Logger.getInstance().log(TAG, "count: %d, missingCount: %d", count, missingCount);
                if (missingCount > 0) {
                    for (int j = 0; j < missingCount; j++) {
                        ImageView item = new ImageView(context);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                        // Each image gets half the spacing on each side, so neighbours are a full
                        // spacing apart. Integer division rounds down: a spacing of 7 gives 3 + 3
                        // = 6.
                        params.setMargins(bottomIndicatorSpacing / 2, 0, bottomIndicatorSpacing / 2, bottomIndicatorMarginBottom);
                        item.setLayoutParams(params);
                        bottomContainer.addView(item);
                    }
                } else if (missingCount < 0) {
                    // Images are removed from the end of the row, so the row ends with exactly
                    // count images, and the guard keeps the index within range.
                    for (int j = 0; j < -missingCount; j++) {
                        if (bottomContainer.getChildCount() > 0) {
                            bottomContainer.removeViewAt(bottomContainer.getChildCount() - 1);
                        }
                    }
                }
            } else {
                // An adapter with zero pages, like no adapter at all, leaves an empty row.
                bottomContainer.removeAllViews();
            }
        } else {
            bottomContainer.removeAllViews();
        }
        return bottomContainer.getChildCount() > 0;
    }

    public void setHeight(int height) {
        // Existing params keep their width and only the height changes; without params, the width
        // defaults to MATCH_PARENT.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.height = height;
        } else {
            params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, height);
        }
        setLayoutParams(params);
    }

    public int getCurrentItem() {
        return pager.getCurrentItem();
    }

    public void setCurrentItem(int position) {
        pager.setCurrentItem(position);
    }


    private static final String TAG = "FlipperView";
}
