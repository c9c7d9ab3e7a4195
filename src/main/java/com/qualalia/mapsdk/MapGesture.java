/*
 * Turns raw touch events into tap, double tap, long press, pan, double-tap pan and multi-finger
 * gestures for a delegate. onTouchEvent updates four flags and posts or cancels delayed messages
 * on GestureHandler. handleMessage runs on the handler's looper, reads the same flags and calls
 * MapGestureDelegate. A single tap is reported only by the 500 ms timer or by an immediate
 * message, so a second touch inside that window can turn it into a double tap. The delegate is
 * held weakly, so callbacks stop once it has been collected.
 */
package com.qualalia.mapsdk;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import java.lang.ref.WeakReference;

class MapGesture {
    final String LOG_TAG = "Gesture";
    MotionEvent mLastEvent;

    boolean  isSingleTap = false;
    boolean  isLongPress = false;
    boolean  isPan = false;
    boolean  isMultiple = false;

    GestureHandler mHandler = new GestureHandler();
    WeakReference<MapGestureDelegate> mDelegate = null;

    MapGesture(MapGestureDelegate delegate){
        if(delegate != null)
            mDelegate = new WeakReference<>(delegate);
    }

    /**
     * Masks out the pointer index and folds the action into 0..4. ACTION_POINTER_DOWN (5) becomes
     * 0 and is handled as ACTION_DOWN, and ACTION_POINTER_UP (6) becomes 1 and is handled as
     * ACTION_UP. A null event yields -1 and lands in the default reset.
     */
    public static int getAction(MotionEvent ev) {
        return ev != null? (ev.getAction()&0xff)%5 : -1;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        switch (getAction(ev)) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a copy because the framework may recycle ev; this copy is the origin for
                // the pan threshold and the payload of tap and long-press messages.
                mLastEvent = MotionEvent.obtain(ev);
                // A second finger landing arrives here through the folded pointer-down action,
                // with a pointer count above one.
                if(ev.getPointerCount() > 1){
                    isMultiple = true;
                    mHandler.removeMessages(mHandler.MSG_LONG_PRESS);
                    break;
                }
                // First touch: the tap check fires at 500 ms and the long press at 1000 ms, unless
                // a lift or movement cancels them.
                if(!isSingleTap){
                    Message msg1 = new Message();
                    msg1.obj = mLastEvent;
                    msg1.what = mHandler.MSG_TAP;
                    mHandler.sendMessageDelayed(msg1, 500);

                    Message msg2 = new Message();
                    msg2.obj = mLastEvent;
                    msg2.what = mHandler.MSG_LONG_PRESS;
                    mHandler.sendMessageDelayed(msg2, 1000);
                }else {
                    // Second touch inside the tap window: the pending single tap is dropped, so
                    // the coming ACTION_UP reports a double tap instead.
                    mHandler.removeMessages(mHandler.MSG_LONG_PRESS);
                    mHandler.removeMessages(mHandler.MSG_TAP);

                    Message msg2 = new Message();
                    msg2.obj = mLastEvent;
                    msg2.what = mHandler.MSG_LONG_PRESS;
                    mHandler.sendMessageDelayed(msg2, 1000);
                }
                break;
            case MotionEvent.ACTION_UP:
                // On a pointer-up the count still includes the lifting finger. With two fingers it
                // is 2, so multi mode stays on until the last finger's ACTION_UP, where the count
                // is 1.
                if(isMultiple){
                    if(ev.getPointerCount() == 1)
                        isMultiple = false;
                    isPan = false;
                } else if(isPan){
                    isPan = false;
                    isSingleTap = false;
                } else if(isLongPress){
                    isLongPress = false;
                    isSingleTap = false;
                } else if(!isSingleTap){
                    isSingleTap = true;
                    if(!mHandler.hasMessages(mHandler.MSG_TAP))
                        mHandler.sendMessage(Message.obtain(mHandler, mHandler.MSG_TAP, mLastEvent));
                } else {
                    Message msg = new Message();
                    msg.obj = MotionEvent.obtain(ev);
                    msg.what = mHandler.MSG_DOUBLE_TAP;
                    mHandler.sendMessage(msg);
                }

                // Every lift cancels a pending long press so that it cannot fire after release.
                mHandler.removeMessages(mHandler.MSG_LONG_PRESS);
                break;
            case MotionEvent.ACTION_MOVE:
                if(!isPan && !isMultiple){
                    // Starts a pan once the first pointer moves more than 16 px on either axis
                    // from the down position. For example, a down at (100,100) and a move to
                    // (110,120) give a Y change of 20, which starts a pan.
                    if(Math.abs(ev.getX(0) - mLastEvent.getX(0)) > 16.0F ||
                            Math.abs(ev.getY(0) - mLastEvent.getY(0)) > 16.0F){
                        isPan = true;
                    }
                }

                if(isMultiple && ev.getPointerCount() > 1){
                    mHandler.removeMessages(mHandler.MSG_DOUBLE_TAP);
                    mHandler.removeMessages(mHandler.MSG_LONG_PRESS);

                    Message msg5 = new Message();
                    msg5.obj = new GestureEvent(mLastEvent, ev);
                    msg5.what = mHandler.MSG_MULTIPLE;
                    mHandler.sendMessage(msg5);

                    // Replacing the baseline after each message makes every multi or pan event
                    // carry only the change since the previous move.
                    mLastEvent = MotionEvent.obtain(ev);
                    break;
                }

                if(isPan){
                    mHandler.removeMessages(mHandler.MSG_DOUBLE_TAP);
                    mHandler.removeMessages(mHandler.MSG_LONG_PRESS);

                    Message msg3 = new Message();
                    msg3.obj = new GestureEvent(mLastEvent, ev);
                    msg3.what = mHandler.MSG_PAN;
                    mHandler.sendMessage(msg3);

                    mLastEvent = MotionEvent.obtain(ev);
                    break;
                }
                break;
            // Cancel and outside actions, and a null event, clear all state so the next touch
            // starts fresh.
            default:
                isPan = false;
                isSingleTap = false;
                isLongPress = false;
                isMultiple = false;

                mHandler.removeMessages(mHandler.MSG_LONG_PRESS);
                break;
        }
        return true;
    }

    /**
     * Copies both events so the delegate keeps valid data even after mLastEvent is replaced.
     */
    class GestureEvent{
        public MotionEvent mLastEvent;
        public MotionEvent mEvent;
        GestureEvent(MotionEvent lastEvent, MotionEvent curEvent){
            mLastEvent = MotionEvent.obtain(lastEvent);
            mEvent = MotionEvent.obtain(curEvent);
        }
    }

    class GestureHandler extends Handler{
        final int MSG_TAP = 1;
        final int MSG_DOUBLE_TAP = 2;
        final int MSG_PAN = 4;
        final int MSG_LONG_PRESS = 8;
        final int MSG_MULTIPLE = 16;

        GestureHandler(){};
        GestureHandler(Handler handler) {
            super(handler.getLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TAP:
                    // A tap counts only if isSingleTap is still set; a long press or a double tap
                    // in between clears it.
                    if(isSingleTap){
                        isSingleTap = false;
                        if(mDelegate.get() != null) {
                            MotionEvent ev = (MotionEvent)msg.obj;
                            mDelegate.get().onSingleTap(ev);
                        }
                        removeMessages(MSG_LONG_PRESS);
                    }
                    break;
                case MSG_DOUBLE_TAP:
                    isSingleTap = false;
                    if(mDelegate.get() != null)
                        mDelegate.get().onDoubleTap((MotionEvent) msg.obj);
                    break;
                case MSG_PAN:
                    if(mDelegate.get() != null){
                        // If isSingleTap is still set during a pan, the finger went down again
                        // after a tap, so the drag is reported as a double-tap pan.
                        if(isSingleTap)
                            mDelegate.get().onDoubleTapPan((GestureEvent) msg.obj);
                        else
                            mDelegate.get().onPan((GestureEvent) msg.obj);
                    }
                    break;
                case MSG_MULTIPLE:
                    isSingleTap = false;
                    if(mDelegate.get() != null)
                        mDelegate.get().onMultiple((GestureEvent) msg.obj);
                    break;
                case MSG_LONG_PRESS:
                    isLongPress = true;
                    // When this is the second touch of a double tap, the long press clears the tap
                    // state without reporting onLongPress.
                    if(isSingleTap)
                        isSingleTap = false;
                    else {
                        if(mDelegate.get() != null)
                            mDelegate.get().onLongPress((MotionEvent) msg.obj);
                    }
                    // Removes any pending tap so the same touch is not also reported as a single
                    // tap.
                    removeMessages(MSG_TAP);
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    }

    interface MapGestureDelegate {
        void onLongPress(MotionEvent ev);
        void onSingleTap(MotionEvent ev);
        void onDoubleTap(MotionEvent ev);
        void onPan(GestureEvent gestureEvent);
        void onDoubleTapPan(GestureEvent gestureEvent);
        void onMultiple(GestureEvent gestureEvent);
    }
}
