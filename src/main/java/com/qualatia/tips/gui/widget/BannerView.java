/*
 * Shows banners in a FlipperView and advances one page every 3 seconds. setBanner feeds the
 * adapter and, only on its first non-null call, creates BannerHandler and posts the first delayed
 * message. Each handled message flips a page and posts the next one, so the loop keeps itself
 * going. The handler reaches the view through a WeakReference and stops rescheduling once the view
 * has been collected.
 */
package com.qualatia.tips.gui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.common.lib.gui.widget.FlipperView;
import com.qualatia.tips.R;
import com.qualatia.tips.listener.BannerItemClickListener;
import com.qualatia.tips.entity.Banner;
import com.qualatia.tips.gui.adapter.BannerPagerAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

public class BannerView extends FrameLayout {

    private FlipperView flipper;
    private BannerPagerAdapter adapter;
    private BannerHandler bannerHandler;
    /**
     * Page count from the last setBanner; the handler compares against it to find the last page
     * for wrap-around.
     */
    private int bannerCount = 0;

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with no parent and then added as this layout's child.
        flipper = (FlipperView) LayoutInflater.from(context).inflate(R.layout.layout_banner, null);
        adapter = new BannerPagerAdapter(getContext());
        flipper.setPagerAdapter(adapter);
        addView(flipper);
    }

    public void setOnItemClickListener(BannerItemClickListener listener) {
        adapter.setOnItemClickListener(listener);
    }

    public void setBanner(List<Banner> banners) {
        if (banners != null) {
            this.bannerCount = banners.size();
            adapter.setData(banners);
            // Later calls only swap the data; the loop already running keeps going, so a single
            // message chain exists.
            if (bannerHandler == null) {
                bannerHandler = new BannerHandler(this);
                Message message = Message.obtain();
                message.what = 0;
                bannerHandler.sendMessageDelayed(message, 3000);
            }
        }
    }

    private static class BannerHandler extends Handler {

        WeakReference<BannerView> viewRef;

        public BannerHandler(BannerView bannerView) {
            this.viewRef = new WeakReference<>(bannerView);
        }

        @Override
        public void handleMessage(Message msg) {
            BannerView bannerView = null;
            // Returning without posting again ends the loop once the view is gone.
            if (viewRef.get() != null) {
                bannerView = viewRef.get();
            } else {
                return;
            }

            switch (msg.what) {
                case 0:
                    // Advance to the next page (wrapping to the first) and schedule the next flip
                    int currentItem = bannerView.flipper.getCurrentItem();
                    // Example with 3 banners: pages go 0, 1, 2 and then back to 0.
                    if (currentItem == bannerView.bannerCount - 1) {
                        bannerView.flipper.setCurrentItem(0);
                    } else {
                        bannerView.flipper.setCurrentItem(currentItem + 1);
                    }
                    Message message = bannerView.bannerHandler.obtainMessage();
                    message.what = 0;
                    bannerView.bannerHandler.sendMessageDelayed(message, 3000);
                    break;
            }
        }
    }
}
