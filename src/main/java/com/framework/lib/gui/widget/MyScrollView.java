/*
 * Scroll view that reports its scroll offset to one listener during touch. It keeps reporting
 * while a fling settles after the finger lifts. On release, a handler message polls getScrollY
 * until two readings match. The same release also fires the top and bottom edge callbacks.
 */
package com.framework.lib.gui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
	
	private OnScrollListener scrollListener;
	private int lastScrollY;
	/**
	 * Each message reports the current offset. It reposts itself after 5 ms only when the offset
	 * changed since the last reading, so polling stops once scrolling stops.
	 */
	private Handler scrollHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			int scrollY = MyScrollView.this.getScrollY();
			if (lastScrollY != scrollY) {
				lastScrollY = scrollY;
				scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 5);
			}
			if (null != scrollListener) {
				scrollListener.onScroll(scrollY);
			}
		}
	};
	
	public MyScrollView(Context context) {
		super(context, null);
	}
	
	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}
	
	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setOnScrollListener(OnScrollListener listener) {
		scrollListener = listener;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (null != scrollListener) {
			// Stores the offset at this touch as the baseline the first poll compares against.
			lastScrollY = getScrollY();
			scrollListener.onScroll(lastScrollY);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			// The first poll runs 20 ms after release. If the view has moved since the stored
			// baseline, polling continues.
			scrollHandler.sendMessageDelayed(scrollHandler.obtainMessage(), 20);
			int scrollY = getScrollY();
			int scrollHeight = getHeight();
			int childHeight = getChildAt(0).getMeasuredHeight();
			if (scrollY == 0) {
				if (null != scrollListener) {
					scrollListener.onScrollTop();
				}
			}
			// Bottom needs an exact match: with a view of 800 and a child of 1500, only scrollY
			// 700 fires onScrollBottom.
			if (scrollY + scrollHeight == childHeight) {
				if (null != scrollListener) {
					scrollListener.onScrollBottom();
				}
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
	
	/**
	 * Returning 0 stops the view from scrolling by itself to bring a focused child's rectangle on
	 * screen.
	 */
	@Override
	protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
		return 0;
	}
	
	public static interface OnScrollListener {
		void onScrollTop();
		
		void onScrollBottom();
		
		void onScroll(int scrollY);
	}

}
