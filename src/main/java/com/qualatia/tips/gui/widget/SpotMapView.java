/*
 * Shows a spot's map image with two action buttons and routes taps on the map, the quick-play
 * button and the share-location button to an optional OnSpotMapButtonClickListener. The
 * constructor inflates and wires the layout once, so the child references are set before any other
 * call.
 */
package com.qualatia.tips.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qualatia.tips.R;

public class SpotMapView extends FrameLayout implements View.OnClickListener {

    private ImageView mapImage;
    private View noMapView;
    private OnSpotMapButtonClickListener buttonClickListener;

    public SpotMapView(Context context) {
        this(context, null);
    }

    public SpotMapView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    /**
     * Called by the constructor; calling it again would add a second copy of the layout and point
     * the fields at the new copy.
     */
    public void initView() {

        View view = View.inflate(getContext(), R.layout.include_view_map, null);

        view.findViewById(R.id.spot_map_play_quick).setOnClickListener(this);
        view.findViewById(R.id.spot_map_share_location).setOnClickListener(this);
        mapImage = (ImageView) view.findViewById(R.id.spot_map);
        noMapView = view.findViewById(R.id.spot_no_map);
        mapImage.setOnClickListener(this);

        addView(view);
    }

    /**
     * Only reveals the no-map view; nothing here hides it again.
     */
    public void showNoMap() {
        noMapView.setVisibility(VISIBLE);
    }

    public void setButtonOnClickListener(OnSpotMapButtonClickListener listener) {
        this.buttonClickListener = listener;
    }

    @Override
    public void onClick(View v) {

        // Taps are dropped while no listener is set; dispatch is by the tapped view's id.
        if (buttonClickListener != null) {
            switch (v.getId()) {
                case R.id.spot_map:
                    buttonClickListener.onMapClick();
                    break;
                case R.id.spot_map_play_quick:
                    buttonClickListener.onPlayQuickClick();
                    break;
                case R.id.spot_map_share_location:
                    buttonClickListener.onShareLocationClick();
                    break;
            }
        }
    }

    public interface OnSpotMapButtonClickListener {
        void onMapClick();
        void onPlayQuickClick();
        void onShareLocationClick();
    }
}
