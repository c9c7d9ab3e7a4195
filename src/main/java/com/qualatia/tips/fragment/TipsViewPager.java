/*
 * A ViewPager that steps one page when a horizontal drag passes 10 pixels. onInterceptTouchEvent
 * records the down position and sets isfirst. Once a move or release passes the threshold, it
 * calls onTouchEvent itself and claims the gesture. onTouchEvent then moves currentItem by one
 * with animation and clears isfirst, so later events of the same gesture turn no further page.
 */
package com.qualatia.tips.fragment;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.qualatia.tips.utils.L;

public class TipsViewPager extends ViewPager {
	private static final String TAG = "TipsViewPager";
	/**
	 * The x distance, in pixels, that a drag must exceed to turn a page. onInterceptTouchEvent
	 * repeats the same 10 as a literal in its move check.
	 */
	private static final float MOVE_LIMITATION = 10;
	private float preX = 0;
	/**
	 * Set on ACTION_DOWN in onInterceptTouchEvent. onTouchEvent clears it when it turns a page, so it
	 * turns at most one page per gesture.
	 */
	private boolean isfirst = false;
	/**
	 * The x of the last ACTION_DOWN, set by both handlers. Every drag distance in this class is
	 * measured from it.
	 */
	private float mLastMotionX;

	public TipsViewPager(Context context) {
		super(context);
	}

	public TipsViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean value = false;
		if(isfirst){
		final int action = event.getAction();
		final float x = event.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			L.e(TAG, "[BTViewPager->]onTouchEvent ACTION_DOWN");
			mLastMotionX = x;
			value = true;
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			L.e(TAG, "[BTViewPager->]onTouchEvent ACTION_MOVE" + x + "-"
					+ mLastMotionX + ":" + (x - mLastMotionX));
			// For example, down at x=100 and a move to 115 gives px=15. That is above 10 and
			// positive, so the pager goes back one page. A move to 88 gives -12, so the pager goes
			// forward one page.
			float px = x - mLastMotionX;
			if (Math.abs(px) > MOVE_LIMITATION) {
				if(px>0)
					super.setCurrentItem(super.getCurrentItem()-1, true);
				else
					super.setCurrentItem(super.getCurrentItem()+1, true);
				isfirst = false;
				return true;
			}
			break;
		}
		// This repeats the ACTION_MOVE test, so a drag whose moves stayed under the limit can
		// still turn the page on release.
		case MotionEvent.ACTION_UP: {
			L.e(TAG, "Item = " + getCurrentItem() + " count = "
					+ getChildCount() + "---" + x + "-" + mLastMotionX + ":"
					+ (x - mLastMotionX));
			float px = x - mLastMotionX;
			if (Math.abs(px) > MOVE_LIMITATION) {
				if(px>0)
					super.setCurrentItem(super.getCurrentItem()-1, true);
				else
					super.setCurrentItem(super.getCurrentItem()+1, true);
				isfirst = false;
				return true;
			}
			break;
		}
		}
		L.e(TAG, "[BTViewPager->]onTouchEvent--end");
		}
		// value is set only on ACTION_DOWN, so other events return false unless a page was turned above.
		return value;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean value;
		L.e(TAG, "[BTViewPager->]onInterceptTouchEvent");
		final int action = event.getAction();
		final float x = event.getX();
		switch (action) {
		case MotionEvent.ACTION_MOVE: {
			L.e(TAG, "onInterceptTouchEvent---ACTION_MOVE "+x+"-"+mLastMotionX+":"+(x - mLastMotionX));
			if (Math.abs(x - mLastMotionX) > 10) {
				L.e(TAG, "onInterceptTouchEvent---ACTION_MOVE2"+x+"-"+mLastMotionX+":"+(x - mLastMotionX));
				// Returning true makes later events go to onTouchEvent instead of here. Calling it
				// now lets the first move past the limit turn the page at once.
				onTouchEvent(event);
				return true;
			}
			break;
		}
		case MotionEvent.ACTION_DOWN: {
			L.e(TAG, "onInterceptTouchEvent---ACTION_DOWN "+x+"-"+mLastMotionX);
			mLastMotionX = x;
			isfirst = true;
			break;
		}
		case MotionEvent.ACTION_UP: {
			L.e(TAG, "onInterceptTouchEvent---ACTION_UP"+x+"-"+mLastMotionX+":"+(x - mLastMotionX));
			if (Math.abs(x - mLastMotionX) > MOVE_LIMITATION) {
				L.e(TAG, "onInterceptTouchEvent---ACTION_UP2"+x+"-"+mLastMotionX+":"+(x - mLastMotionX));
				onTouchEvent(event);
				return true;
			}
			break;
		}
		}
		// Below the threshold, ViewPager's own interception logic decides, so short moves and taps
		// can still reach the child views.
		value = super.onInterceptTouchEvent(event);
		return value;
	}

}
