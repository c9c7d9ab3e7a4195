/*
 * Draws the map through a native map handle on an OpenGL ES 2 surface and turns touch input into
 * native engine calls. The constructor creates the handle, and the render thread resizes and draws
 * it each frame. dispatchTouchEvent tracks one or two pointers: single-pointer moves pan,
 * two-pointer moves feed scale, tilt and rotate in that order, and a short, nearly still press is
 * reported as a tap. enableBrushFrame switches between continuous and on-demand rendering, and
 * while paused it blocks touches and resizes.
 */
package com.qualalia.mapsdk;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.qualalia.mapsdk.gl.glConfig;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class MapRender extends GLSurfaceView implements GLSurfaceView.Renderer {
    /**
     * Handle from MapEngine.newMap, set once in the constructor and passed to every engine call.
     */
    long nativeMap;

    private static final int STAT_NONE = 0;
    private static final int STAT_LIE = 1;
    private static final int STAT_SCALE = 2;
    private static final int STAT_ROTATE = 3;

    private float mDownX1;
    private float mDownY1;
    private float mDownX2;
    private float mDownY2;
    private float mMoveX1;
    private float mMoveY1;
    private float mMoveX2;
    private float mMoveY2;
    //缩放
    private float mDistance;
    //旋转
    private float mDegree;

    /**
     * Last gesture applied. While it is not STAT_NONE, single-pointer moves do not pan; it returns
     * to STAT_NONE only on an up event with one pointer.
     */
    private int mGestureStat = STAT_NONE;
    private long downTime = 0;
    boolean m_Paused;

    public MapRender(Context context) {
        this(context, null);
    }

    public MapRender(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setEGLConfigChooser(new glConfig());
        getHolder().setFormat(PixelFormat.RGBA_8888);
        setRenderer(this);

        //设置渲染模式（RENDERMODE_CONTINUOUSLY）自动渲染，（RENDERMODE_WHEN_DIRTY）手动刷新
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        nativeMap = 0L;
        nativeMap = MapEngine.newMap();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }


    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Skipped while paused, so a resize during a pause never reaches the engine.
        if (!m_Paused) {
            String s = width + "," + height + "," + getWidth() + "," + getHeight();
            MapEngine.setMapFrame(nativeMap, width, height);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        MapEngine.render(nativeMap);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (m_Paused) return false;

        int actionCode = event.getAction();
        // 取模后 ACTION_POINTER_DOWN 并入 ACTION_DOWN，ACTION_POINTER_UP 并入 ACTION_UP
        int maskCode = (actionCode & MotionEvent.ACTION_MASK) % 5;

        switch (maskCode) {
            case MotionEvent.ACTION_DOWN:   //手指按下
                downTime = System.currentTimeMillis();
                //记录第一个手指down事件坐标
                mDownX1 = event.getX(0);
                mDownY1 = event.getY(0);
                MapEngine.touchBegin(nativeMap,mDownX1, mDownY1);
                // When a second pointer is down, the baseline distance and angle for scale and
                // rotate are taken here, and mMoveY2 seeds the tilt delta.
                if (event.getPointerCount() >= 2) {
                    //记录第二个手指down事件坐标
                    mDownX2 = event.getX(1);
                    mDownY2 = event.getY(1);
                    MapEngine.setTouchCenter(nativeMap,(mDownX1 + mDownX2) / 2, (mDownY1 + mDownY2) / 2);
                    mMoveY2 = mDownY2;

                    float xDistance = mDownX1 - mDownX2;
                    float yDistance = mDownY1 - mDownY2;
                    //计算两个手指down事件坐标点的距离
                    mDistance = (float) Math.sqrt(Math.pow(xDistance, 2) + Math.pow(yDistance, 2));
                    mDegree = (float) Math.atan2(yDistance, xDistance);
                }
                break;
            case MotionEvent.ACTION_UP:             //手指抬起
                final float upX = event.getX();
                final float upY = event.getY();
                // Tap test: under 150 ms since the last down and within 8 px on each axis of the
                // first pointer's down position. Down at (100,100), then up 90 ms later at
                // (105,96), is a tap.
                if ((System.currentTimeMillis() - downTime < 150) && (Math.abs(upX - mDownX1) < 8) && (Math.abs(upY - mDownY1) < 8)) {
                    //判定为单击
                    MapEngine.singleTap(nativeMap,mDownX1,mDownY1);
                }
                if (event.getPointerCount() == 1) {
                    mGestureStat = STAT_NONE;
                }

                break;
            case MotionEvent.ACTION_MOVE:
                //移动事件，记录第一个手指坐标
                float moveX1 = event.getX(0);
                float moveY1 = event.getY(0);
                //当第二个手指按下才能响应手势
                if (event.getPointerCount() >= 2) {
                    float moveX2 = event.getX(1);    //第二个手指坐标
                    float moveY2 = event.getY(1);
                    //缩放
                    scale(moveX1, moveY1, moveX2, moveY2);
                    //倾斜
                    lie(moveX1, moveY1, moveX2, moveY2);
                    //旋转
                    rotate(moveX1, moveY1, moveX2, moveY2);
                } else {
                    if(mGestureStat==STAT_NONE){
                    	MapEngine.moveTo(nativeMap,moveX1, moveY1);
                    }
                    mMoveX1 = moveX1;
                    mMoveY1 = moveY1;
                }
                break;
        }
        return true;
    }

    private void lie(float x1, float y1, float x2, float y2) {
        // Tilt follows the second pointer's vertical travel since the last move, scaled by 0.2;
        // moving it 50 px down sends 10.
        float disaster = (y2 - mMoveY2) * 0.2f;
        mMoveY2 = y2;
        MapEngine.moveTilt(nativeMap ,disaster);
        mGestureStat = STAT_LIE;
    }

    /**
     * @param x1 第一个手指坐标
     * @param y1
     * @param x2 第二个手指坐标
     * @param y2
     */
    private void scale(float x1, float y1, float x2, float y2) {

        float distance2 = (float) Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
        //计算缩放倍数
        float scale2 = distance2 / mDistance;
        mDistance = distance2;
        MapEngine.scale(nativeMap,scale2);
        mGestureStat = STAT_SCALE;
    }

    /**
     * @param x1 第一个手指坐标
     * @param y1
     * @param x2 第二个手指坐标
     * @param y2
     */
    private void rotate(float x1, float y1, float x2, float y2) {
        // Angle in radians. It is measured against mDegree, which is set only on a down event, so
        // each move sends the total turn since the second pointer went down.
        float degree2 = (float) Math.atan2(y1 - y2, x1 - x2);
        float degree = degree2 - mDegree;
        MapEngine.rotate(nativeMap,degree);
        mGestureStat = STAT_ROTATE;
    }


    public void enableBrushFrame(boolean brush) {
        if (brush) setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        else setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        // Paused exactly when continuous rendering is off; this also makes dispatchTouchEvent drop
        // touches and onSurfaceChanged skip resizing.
        m_Paused = brush ? false : true;
    }

}
