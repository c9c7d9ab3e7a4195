/*
 * Header for a city feed: a full-width background photo with the poster's name and the place it
 * was taken. The layout is inflated in the constructor, so the child views exist at once, and
 * setData fills them from a Feed. Taps on the name, the location or the background are routed by
 * view id to the matching method of CityHeadClickListener.
 */
package com.qualatia.tips.gui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.lib.ImageLoader;
import com.common.lib.util.DisplayUtils;
import com.framework.lib.DeviceUtils;
import com.qualatia.tips.R;
import com.qualatia.tips.entity.Feed;
import com.qualatia.tips.entity.FeedResource;

import java.util.List;

public class CityHead extends FrameLayout implements View.OnClickListener {

    private TextView userNameView;
    private TextView locationView;
    private ImageView backgroundImage;
    private CityHeadClickListener clickListener;

    public CityHead(Context context) {
        this(context, null);
    }

    public CityHead(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        View frameView = View.inflate(getContext(), R.layout.layout_city_title, null);
        userNameView = (TextView) frameView.findViewById(R.id.city_title_user_name);
        locationView = (TextView) frameView.findViewById(R.id.city_title_location);
        backgroundImage = (ImageView) frameView.findViewById(R.id.city_title_bg);

        userNameView.setOnClickListener(this);
        locationView.setOnClickListener(this);
        backgroundImage.setOnClickListener(this);

        addView(frameView);
    }

    /**
     * Overloads View.setOnClickListener with this listener type rather than overriding it; the
     * three child views keep this view as their own click listener.
     */
    public void setOnClickListener(CityHeadClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Nothing is set unless the feed has at least one resource; then the first resource's url is
     * loaded as the background at screen width by 260 dp, and the name and location are filled in.
     */
    public void setData(Feed feed) {
        if (feed == null) return;
        List<FeedResource> feedResources = feed.getResource();
        if (feedResources != null && !feedResources.isEmpty()) {
            FeedResource resource = feedResources.get(0);
            ImageLoader.getInstance().load(backgroundImage, resource.getUrl(), DeviceUtils.getScreenWidth(getContext()), DisplayUtils.dpToPx(getContext(), 260.0F), false);
            userNameView.setText(feed.getUser().getUname());
            // An empty location leaves whatever text the view already had; otherwise the
            // take_photo_by string is put in front of the place.
            if (!TextUtils.isEmpty(feed.getLocation())) {
                String locationStr = getContext().getResources().getString(R.string.take_photo_by) + feed.getLocation();
                locationView.setText(locationStr);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Without a listener every tap is ignored.
        if (clickListener != null) {
            switch (v.getId()) {
                case R.id.city_title_user_name:
                    clickListener.onUserNameClick();
                    break;
                case R.id.city_title_location:
                    clickListener.onLocationClick();
                    break;
                case R.id.city_title_bg:
                    clickListener.onBackgroundClick();
                    break;
                default:
                    break;
            }
        }
    }

    public interface CityHeadClickListener {
        void onUserNameClick();

        void onLocationClick();

        void onBackgroundClick();
    }
}
