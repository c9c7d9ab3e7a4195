/*
 * Builds a scenic spot's detail rows (opening hours, best visiting time, address, phone) from a
 * Scenic and reports row taps to an optional OnSpotDescButtonClickListener. bindScenic inflates
 * the rows layout, makes visible only the rows whose text is non-empty, and wires a click handler
 * to each of them. Those handlers first forward to onClick, which maps the tapped view's id to one
 * listener callback, and then do their own work. The two time rows collapse and expand their text,
 * the address row opens RoutePlanActivity with the spot's coordinates, and tapping the phone
 * number opens the dialer.
 */
package com.qualatia.tips.gui.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qualatia.tips.R;
import com.qualatia.tips.RoutePlanActivity;
import com.qualatia.tips.entity.Geo;
import com.qualatia.tips.entity.Scenic;

public class SpotDescView extends FrameLayout implements View.OnClickListener {

    /**
     * Callbacks for row taps; each fires only through onClick and only while a listener is set.
     */
    public interface OnSpotDescButtonClickListener {
        void onOpenTimeClick();
        void onBestTimeClick();
        void onAddressClick();
        void onTelClick();
    }

    /**
     * Read on every tap, so it may be set before or after binding; null silences the callbacks but
     * not the rows' own actions.
     */
    private OnSpotDescButtonClickListener listener;

    public SpotDescView(Context context) {
        this(context, null);
    }

    public SpotDescView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void setOnButtonClickListener(OnSpotDescButtonClickListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing for a null scenic. Each call inflates and appends a fresh copy of the rows
     * layout, so binding twice leaves two sets of rows in this frame.
     */
    public void bindScenic(final Scenic scenic) {

        if (scenic != null) {

            String open_time = scenic.getOpening_hours_1();
            String bestTime = scenic.getSuggest_time();
            String address = scenic.getAddress();
            final String tel = scenic.getTel();

            View view = View.inflate(getContext(), R.layout.include_view_spot_desc, null);
            addView(view);

            // Null or empty opening hours leave this row as the layout defines it, with no click
            // handler.
            if (!TextUtils.isEmpty(open_time)) {
                View timeParent = view.findViewById(R.id.spot_desc_open_time_parent);
                timeParent.setVisibility(VISIBLE);
                final TextView openTimeText = (TextView) view.findViewById(R.id.spot_desc_open_time);

                // Toggles the text between one line and fully expanded
                timeParent.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Forwarding reports onOpenTimeClick, because this parent's id matches
                        // that case in onClick.
                        SpotDescView.this.onClick(v);

                        // getMaxLines exists only from API 16 (JELLY_BEAN), so older devices can
                        // only expand the text and the row never collapses again there.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            // A max of 1 line means collapsed and 100 lines serves as fully
                            // expanded, so each tap flips between the two.
                            if (openTimeText.getMaxLines() == 1)
                                openTimeText.setMaxLines(100);
                            else
                                openTimeText.setMaxLines(1);
                        } else {
                            openTimeText.setMaxLines(100);
                        }
                    }
                });

                String openTime = "开放时间：" + open_time;
                SpannableString spannableString = new SpannableString(openTime);
                // The span ends at 5, the length of the label and its colon, so only the label is
                // coloured and the hours keep the default text colour.
                spannableString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.theme_color2)),
                        0, 5, 33);
                openTimeText.setText(spannableString);

            }

            if (!TextUtils.isEmpty(bestTime)) {
                View bestTimeParent = view.findViewById(R.id.spot_desc_best_time_parent);
                // This registration is overwritten by the listener set below, which forwards to
                // onClick itself.
                bestTimeParent.setOnClickListener(this);
                bestTimeParent.setVisibility(VISIBLE);
                final TextView bestTimeText = (TextView) view.findViewById(R.id.spot_desc_best_time);

                bestTimeParent.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SpotDescView.this.onClick(v);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            if (bestTimeText.getMaxLines() == 1)
                                bestTimeText.setMaxLines(100);
                            else
                                bestTimeText.setMaxLines(1);
                        } else {
                            bestTimeText.setMaxLines(100);
                        }
                    }
                });

                String openTime = "最佳游玩时间：" + bestTime;
                SpannableString spannableString = new SpannableString(openTime);
                // The span end of 7 is the length of this row's longer label, including its colon.
                spannableString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.theme_color2)),
                        0, 7, 33);
                bestTimeText.setText(spannableString);
            }

            if (!TextUtils.isEmpty(address)) {
                View addressParent = view.findViewById(R.id.spot_desc_address_parent);
                // Also overwritten below; the replacement still reports onAddressClick before
                // starting route planning.
                addressParent.setOnClickListener(this);
                addressParent.setVisibility(VISIBLE);
                TextView addressText = (TextView) view.findViewById(R.id.spot_desc_address);
                addressText.setText(address);
                addressParent.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SpotDescView.this.onClick(v);

                        Intent intent = new Intent(getContext(), RoutePlanActivity.class);

                        // Read at tap time from the captured scenic; with no Geo the listener has
                        // already been told of the tap, but no route screen opens.
                        Geo geo = scenic.getGeo();

                        if (geo != null) {

                            // Latitude goes under "startX" and longitude under "startY", so
                            // RoutePlanActivity must read them with those keys.
                            intent.putExtra("startX", geo.getLat());
                            intent.putExtra("startY", geo.getLng());

                            getContext().startActivity(intent);
                        }
                    }
                });
            }

            if (!TextUtils.isEmpty(tel)) {
                View telParent = view.findViewById(R.id.spot_desc_tel_parent);
                // Unlike the other rows, this parent keeps the view's own listener: tapping the
                // row only reports onTelClick, while the dialing handler sits on the number text
                // and does not notify the listener.
                telParent.setOnClickListener(this);
                telParent.setVisibility(VISIBLE);
                TextView telText = (TextView) view.findViewById(R.id.spot_desc_tel);
                telText.setText(tel);
                telText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // ACTION_DIAL opens the dialer with the number filled in without placing
                        // the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        Uri data = Uri.parse("tel:" + tel);
                        intent.setData(data);
                        getContext().startActivity(intent);
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {

        // With no listener, taps still run the rows' own actions; ids outside the four rows are
        // ignored.
        if (listener != null) {
            switch (v.getId()) {
                case R.id.spot_desc_open_time_parent:
                    listener.onOpenTimeClick();
                    break;
                case R.id.spot_desc_best_time_parent:
                    listener.onBestTimeClick();
                    break;
                case R.id.spot_desc_address_parent:
                    listener.onAddressClick();
                    break;
                case R.id.spot_desc_tel_parent:
                    listener.onTelClick();
                    break;
            }
        }
    }
}
