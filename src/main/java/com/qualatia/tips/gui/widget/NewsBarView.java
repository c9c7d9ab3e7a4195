/*
 * Wraps a scrolling news list of banners and reports which banner the user tapped. setData gives
 * the list to a NewsAdapter and starts scrolling. The scroll listener keeps currentIndex on the
 * visible position, and a tap looks up that same index in the stored list.
 */
package com.qualatia.tips.gui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.common.lib.gui.widget.NewsBroadcastView;
import com.qualatia.tips.R;
import com.qualatia.tips.entity.Banner;
import com.qualatia.tips.gui.adapter.NewsAdapter;

import java.util.List;

public class NewsBarView extends FrameLayout {
    private NewsBroadcastView broadcastView;
    /**
     * Starts at 0 and is then moved only by the scroll callback, so it always indexes into the
     * list that setData stored.
     */
    private int currentIndex = 0;
    private List<Banner> banners;
    private NewsClickListener clickListener;

    public NewsBarView(Context context) {
        this(context,null);
    }

    public NewsBarView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public NewsBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView(){
        // Inflated without a parent and then attached through addView below.
        View view = View.inflate(getContext(), R.layout.include_news,null);
        broadcastView = (NewsBroadcastView) view.findViewById(R.id.news_list);
        broadcastView.setOnScrollListener(new NewsBroadcastView.OnScrollListener() {
            @Override
            public void onPositionChanged(int position) {
                currentIndex = position;
            }
        });
        broadcastView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before any data has been set is ignored.
                if(banners == null){
                    return;
                }
                Banner banner = banners.get(currentIndex);
                if(clickListener != null){
                    clickListener.onNewsClick(banner);
                }
            }
        });
        addView(view);
    }

    public void setOnNewsClickListener(NewsClickListener clickListener){
        this.clickListener = clickListener;
    }

    public void setData(List<Banner> banners){
        // A null or empty list is ignored, and any earlier banners, adapter and scrolling are left
        // as they were.
        if(banners == null ||  banners.isEmpty()){
            return;
        }
        this.banners = banners;
        NewsAdapter adapter = new NewsAdapter(getContext());
        adapter.setData(banners);
        broadcastView.setAdapter(adapter);
        broadcastView.startScrolling();
    }

    public interface NewsClickListener{
        void onNewsClick(Banner news);
    }
}
