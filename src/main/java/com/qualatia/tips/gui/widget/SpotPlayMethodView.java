/*
 * Presents a swipeable row of feed cards for a spot, followed by a trailing "more" card, with a
 * row of indicator dots and a selection dot that slides as the pager scrolls. The constructor
 * inflates the pager, the dot row and the selection dot. setFeeds then builds one page per Feed,
 * appends the more page, rebuilds one dot per page and installs the scroll listener. Taps on a
 * card, its author name or the more card go to an optional OnPlayMethodClickListener, which is
 * read at tap time.
 */
package com.qualatia.tips.gui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.lib.ImageLoader;
import com.common.lib.util.DisplayUtils;
import com.framework.lib.gui.adapter.ViewPagerAdapter;
import com.qualatia.tips.R;
import com.qualatia.tips.entity.Feed;

import java.util.List;

public class SpotPlayMethodView extends FrameLayout {

    private ViewPager viewPager;
    private LinearLayout tagsLayout;
    private View selectPoint;
    private ViewPagerAdapter adapter;

    /**
     * Can be set before or after setFeeds, since the click handlers read the field when tapped.
     */
    public void setmPlayMethodClickListener(OnPlayMethodClickListener mPlayMethodClickListener) {
        this.playMethodClickListener = mPlayMethodClickListener;
    }

    private OnPlayMethodClickListener playMethodClickListener;

    /**
     * Set by the first onPageScrolled callback and never reset.
     */
    private boolean initialized = false;

    public SpotPlayMethodView(Context context) {
        this(context, null);
    }

    public SpotPlayMethodView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public void initViews() {

        View view = View.inflate(getContext(), R.layout.include_view_play_method, null);

        viewPager = (ViewPager) view.findViewById(R.id.spot_play_method);
        adapter = new ViewPagerAdapter();

        viewPager.setAdapter(adapter);

        tagsLayout = (LinearLayout) view.findViewById(R.id.spot_method_tags);
        selectPoint = view.findViewById(R.id.select_point);
        addView(view);
    }

    /**
     * A null list changes nothing. Pages are appended to the adapter without removing earlier
     * ones, while the dot row is cleared and rebuilt for the new list's size plus one.
     */
    public void setFeeds(List<Feed> feeds) {

        if (feeds != null) {

            for (final Feed feed: feeds) {
                View playMethodView = View.inflate(getContext(), R.layout.include_spot_play_method_item, null);

                ImageView picView = (ImageView) playMethodView.findViewById(R.id.spot_play_method_pic);
                TextView descView = (TextView) playMethodView.findViewById(R.id.spot_play_method_desc);
                TextView locationText = (TextView) playMethodView.findViewById(R.id.spot_play_method_location);
                TextView userText = (TextView) playMethodView.findViewById(R.id.spot_play_method_author);

                String url;
                // Prefers the first attached resource's URL and falls back to the feed's scenic
                // picture when the resource list is null or empty.
                if (feed.getResource() != null && !feed.getResource().isEmpty())
                    url = feed.getResource().get(0).getUrl();
                else
                    url = feed.getScenic_pic();

                // The same dimension is used as both the requested width and the requested height
                // of the loaded image.
                int picRes = (int) getContext().getResources().getDimension(R.dimen.spot_play_method_item_pic_height);

                ImageLoader.getInstance().displayImage(picView, url, picRes, picRes, false);
                // Null text fields are replaced with empty strings before display.
                descView.setText(feed.getFeed_content() == null ? "" : feed.getFeed_content());
                locationText.setText(feed.getLocation() == null ? "" : feed.getLocation());
                userText.setText(feed.getUname() == null ? "" : feed.getUname());
                userText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the author's uid, not the whole feed.
                        if (playMethodClickListener != null)
                            playMethodClickListener.onUserClick(feed.getUid());
                    }
                });

                playMethodView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (playMethodClickListener != null)
                            playMethodClickListener.onFeedClick(feed);
                    }
                });

                adapter.addPage(playMethodView);
                adapter.notifyDataSetChanged();
            }

            // The more card is appended after the feed pages even for an empty list, and it
            // reports onFeedClick(null) so the listener can tell it apart from a real feed.
            ImageView moreView = new ImageView(getContext());
            Bitmap moreBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.tips_more);
            moreView.setImageBitmap(moreBitmap);
            moreView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (playMethodClickListener != null)
                        playMethodClickListener.onFeedClick(null);
                }
            });

            adapter.addPage(moreView);
            adapter.notifyDataSetChanged();

            // One dot per page: 3 feeds give 4 dots, counting the more card.
            addTagIndicators(feeds.size() + 1);

            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                // Moves the selection dot along the tag row; the first callback only marks it as initialized
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    int leftMargin = 0;
                    if (tagsLayout.getChildCount() > 1) {

                        // The spacing is measured from the first two dots' laid-out positions, so
                        // it equals one dot's 7dp width plus the 7dp margin; with fewer than two
                        // dots the margin stays 0.
                        float tagStep = tagsLayout.getChildAt(1).getX() -
                                tagsLayout.getChildAt(0).getX();
                        // Example: with dots 14px apart, position 1 and offset 0.5 give 14*1 +
                        // 14*0.5 = 21px, halfway between the second and third dot.
                        leftMargin = (int) (tagStep * position + tagStep * positionOffset);
                    }

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            (ViewGroup.LayoutParams) selectPoint.getLayoutParams());
                    params.leftMargin = leftMargin;

                    if (initialized) {
                        selectPoint.setLayoutParams(params);
                    } else {
                        initialized = true;
                    }
                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    /**
     * Clears the dot row and adds size dots, each 7dp square and sharing one unselected drawable;
     * every dot after the first gets a 7dp left margin, which sets the spacing the scroll listener
     * measures.
     */
    private void addTagIndicators(int size) {

        Drawable unSelectDrawable = getResources().getDrawable(R.drawable.tag_shape_normal);

        tagsLayout.removeAllViews();
        for (int i = 0; i < size; i ++) {

            ImageView tagIndicator = new ImageView(getContext());

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    DisplayUtils.dip2px(getContext(), 7), DisplayUtils.dip2px(getContext(), 7));
            tagIndicator.setImageDrawable(unSelectDrawable);

            if (i != 0)
                params.setMargins(DisplayUtils.dip2px(getContext(), 7), 0, 0, 0);

            tagIndicator.setLayoutParams(params);

            tagsLayout.addView(tagIndicator);
        }
    }

    public interface OnPlayMethodClickListener {
        void onFeedClick(Feed feed);
        void onUserClick(String id);
    }
}
