/*
 * Location bar with an auto-scrolling NewsBroadcastView of scenic spots and a share button. The
 * bar keeps the position the ticker last reported through its scroll listener and forwards each
 * change to an optional outside listener. A tap on the ticker looks up the Scenic at that position
 * and passes it to the LocationShareListener, which also receives share taps. setData replaces the
 * list, gives the ticker a new ScenicAdapter and starts scrolling.
 */
package com.qualatia.tips.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.common.lib.gui.widget.NewsBroadcastView;
import com.qualatia.tips.R;
import com.qualatia.tips.entity.Scenic;
import com.qualatia.tips.gui.adapter.ScenicAdapter;
import com.qualatia.tips.gui.listener.LocationShareListener;

import java.util.List;

public class IndexLocationBarView extends FrameLayout {

    private NewsBroadcastView newsView;

    private View shareView;

    private LocationShareListener shareListener;

    private List<Scenic> scenics;

    private NewsBroadcastView.OnScrollListener scrollListener;

    /**
     * Last position reported by the ticker. It starts at 0, so a tap before any report resolves to
     * the first scenic.
     */
    private int scrollPosition;

    public IndexLocationBarView(Context context) {
        this(context, null);
    }

    public IndexLocationBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexLocationBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    private void initView() {
        View contentView = View.inflate(getContext(), R.layout.include_index_location_bar,
                null);
        newsView = (NewsBroadcastView) contentView.findViewById(R.id.location_list);
        shareView = contentView.findViewById(R.id.location_share);
        shareView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareListener != null) {
                    shareListener.onShareClick();
                }
            }
        });

        newsView.setOnScrollListener(new NewsBroadcastView.OnScrollListener() {
            @Override public void onPositionChanged(final int position) {
                // The position is stored before forwarding, so later ticker taps use it even when
                // no outside listener is set.
                scrollPosition = position;
                if (scrollListener != null) {
                    scrollListener.onPositionChanged(position);
                }
            }
        });

        newsView.setOnClickListener(new OnClickListener() {
            @Override public void onClick(final View v) {
                // getScenic returns null when the list is unset or too short, and then no callback
                // fires.
                Scenic scenic = getScenic(scrollPosition);
                if (shareListener != null && scenic != null) {
                    shareListener.onScenicClick(scenic);
                }
            }
        });

        addView(contentView);
    }

    public void setData(List<Scenic> data) {
        scenics = data;
        ScenicAdapter adapter = new ScenicAdapter(getContext());
        adapter.setData(data);
        newsView.setAdapter(adapter);

        // Scrolling starts on every setData call, right after the new adapter is attached.
        newsView.startScrolling();
    }

    public void setOnScrollListener(final NewsBroadcastView.OnScrollListener listener) {
        this.scrollListener = listener;
    }

    public Scenic getScenic(int position) {
        // Only the upper bound is checked. For example, with 3 scenics, positions 0 to 2 return
        // items and position 3 returns null.
        if (scenics != null && scenics.size() > position) {
            return scenics.get(position);
        }

        return null;
    }

    public void setShareLocationClickListener(LocationShareListener listener) {
        this.shareListener = listener;
    }

}
