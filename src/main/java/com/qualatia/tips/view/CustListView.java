/*
 * A ListView that settles touch conflicts with a scrolling container four levels up its parent
 * chain. By default it stops that container from intercepting touches, and it hands the gesture
 * back only when the list is at its top and the finger pulls down. getSY supplies the scroll
 * offset that this decision uses.
 */
package com.qualatia.tips.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 包含嵌套ListView的滑动冲突
 * 此代码是用来解决嵌套listvies的滑动冲突
 */
public class CustListView extends ListView {
    public CustListView(Context context) {
        this(context, null);
    }

    public CustListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Y of the last ACTION_DOWN; each move is compared against this point, not against the
     * previous move.
     */
    public float oldY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            // Needs at least four ancestors; the fourth is the container whose interception is
            // switched on and off.
            case MotionEvent.ACTION_DOWN:
                //当手指按下的时候
                getParent().getParent().getParent().getParent()
                        .requestDisallowInterceptTouchEvent(true);
                oldY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                //当手指移动时候，列表已在顶部且向下拉时交还给外层处理
                float Y = ev.getY();
                float Ys = Y - oldY;
                float scrollY = getSY();
                // Ys > 0 means the finger is now below where it went down. Once released here, the
                // block comes back only on the next down or up.
                if (Ys > 0 && scrollY == 0) {
                    getParent().getParent().getParent().getParent()
                            .requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_UP:
                //当手指抬起的时候
                getParent().getParent().getParent().getParent()
                        .requestDisallowInterceptTouchEvent(true);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    //计算当前所滑过的距离
    public float getSY() {
        View c = getChildAt(0);
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = getFirstVisiblePosition();
        int top = c.getTop();

        // Treats every row as tall as the first visible child. Example: first visible 3, height
        // 100, top -40 gives 3*100+40 = 340.
        return -top + firstVisiblePosition * c.getHeight();
    }
}
