/*
 * Runnable run after the double-click wait: if outer's mIsWaitDoubleClick flag is still set, no
 * second click arrived, so it logs a single click and clears the flag; otherwise it only logs that
 * the double click already ran.
 */
package com.qualalia.mapsdk;

import android.util.Log;

class DoubleClickTimeout implements Runnable {
	final MapRender$MapDispatchTouchEvent outer;
	DoubleClickTimeout(MapRender$MapDispatchTouchEvent outer){
		 this.outer=outer;
	}
	
	 @Override
	 public void run()
	    {
	        //如果等待双击标志位依然为真,说明在双击事件发生前没有second click事件了
	        if (outer.mIsWaitDoubleClick) 
	        {
	            Log.d("MapGesture", "The mTimerForSecondClick has executed,so as a singleClick");
	            // 清除等待双击标志
	            outer.mIsWaitDoubleClick = false;
	        }
	        /*
	         * 如果第二个click事件已发生，那mIsWaitDoubleClick就会变为false，
	         * 上面的if语句就不会成立
	         */
	        else 
	        {
	            Log.d("MapGesture", "The mTimerForSecondClick has executed, the doubleclick has executed ,so do thing");
	       }
	    }
}
