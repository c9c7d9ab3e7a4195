/*
 * A ScrollView that reports its vertical offset to one listener while touched. After the finger
 * lifts, it keeps polling until the offset stops changing, so the final position of a fling is
 * also reported. At lift it also signals reaching the top or the bottom. The touch handler and the
 * Handler share lastScrollY: the touch path stores each offset it reports, and the poll compares
 * against it to decide whether to poll again.
 */
package com.qualatia.tips.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 描述：带滚动监听的ScrollView
 **/
public class MainScrollView extends ScrollView {
    public MainScrollView(Context context) {
        super(context, null);
    }
    public MainScrollView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }
    public MainScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private int lastScrollY;
    private OnScrollListener onScrollListener;
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }
    /**滚动事件处理，滚动未停止时继续轮询*/
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            int scrollY = MainScrollView.this.getScrollY();
            if (lastScrollY != scrollY) {
                lastScrollY = scrollY;
                handler.sendMessageDelayed(handler.obtainMessage(), 5);
            }
            if(onScrollListener != null){
                onScrollListener.onScroll(scrollY);
            }
        }
    };



    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(onScrollListener != null){
            // Storing the offset here gives the first poll after lift a baseline to compare with.
            onScrollListener.onScroll(lastScrollY = this.getScrollY());
        }
        switch(ev.getAction()){
            case MotionEvent.ACTION_UP:
                // Polling starts 20 ms after lift, but the top and bottom checks below use the
                // offset at the moment of lift, not the offset after the fling.
                handler.sendMessageDelayed(handler.obtainMessage(), 20);
                int scrollY = this.getScrollY();
                //控件的高度
                int height = this.getHeight();
                //当前的scrollview的总的高度
                int scrollViewMeasuredHeight = this.getChildAt(0).getMeasuredHeight();
                if(scrollY == 0){
                    if(onScrollListener != null){onScrollListener.onTop();}
                }
                // Needs a first child. Example: height 800 and a child 2000 tall with offset 1200
                // gives 2000, so onBottom fires; only an exact match counts.
                if(scrollY + height == scrollViewMeasuredHeight){
                    if(onScrollListener != null){onScrollListener.onBottom();}
                }
                break;
        }
        return super.onTouchEvent(ev);
    }


    public interface OnScrollListener{
        /**滚动的回调接口*/
        void onScroll(int scrollY);
        void onTop();
        void onBottom();
    }

}
