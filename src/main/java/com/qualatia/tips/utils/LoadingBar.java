/*
 * Shows a full-screen loading overlay by adding an inflated layout straight to the window manager,
 * through one shared instance. show adds an overlay only when none is attached, while loading
 * replaces whatever is attached. remove detaches the current overlay. The instance keeps only the
 * current view and the window manager it was added through, so a second overlay cannot be shown
 * alongside the first.
 */
package com.qualatia.tips.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualatia.tips.R;

/**
 * 等待框
 * 
 */
public class LoadingBar {

    /**
     * Created lazily under the class lock in getInstance; the private constructor keeps it the
     * only instance.
     */
    private static LoadingBar lodingBar = null;
    private View loadingView = null;
    private WindowManager mManager;

    private LoadingBar() {
    }

    public static synchronized LoadingBar getInstance() {
        if (lodingBar == null) {
            lodingBar = new LoadingBar();
        }

        return lodingBar;
    }

    public void show(final Context context, String msg) {
        // While an overlay is attached this does nothing, so a second call with a new message does
        // not change the text shown.
        if (loadingView == null) {
            loadingView = LayoutInflater.from(context).inflate(
                    R.layout.layout_loading, null);
            TextView tv = (TextView) loadingView
                    .findViewById(R.id.tv_loading_msg);
            tv.setText(msg);
            ImageView view = (ImageView) loadingView
                    .findViewById(R.id.img_loading);

            // The literal "window" is the window service name; the manager is kept so remove can
            // detach the view.
            mManager = (WindowManager) context
                    .getSystemService("window");
            WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
            mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            mParams.format = PixelFormat.TRANSLUCENT;
            // Not focusable, so key input keeps going to the window underneath while the overlay
            // covers the full screen from 0,0.
            mParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

            // 使用的宽高
            mParams.width = ScreenUtils.getScreenWidth(context);
            mParams.height = ScreenUtils.getScreenHeight(context);

            // 显示的坐标
            mParams.x = 0;
            mParams.y = 0;
            mManager.addView(loadingView, mParams);
        }
    }
    
    public void loading(final Context context, String text){
        // Unlike show(), this inflates and adds a new view on every call. Any view already
        // attached is removed first, so remove() always detaches the current overlay.
        remove();
        loadingView = LayoutInflater.from(context).inflate(
                R.layout.layout_loading1, null);
        TextView tv = (TextView) loadingView.findViewById(R.id.tv_loading_text);
        tv.setText(text);
        mManager = (WindowManager) context.getSystemService("window");
        WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
        mParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        mParams.format = PixelFormat.TRANSLUCENT;
        mParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // 使用的宽高
        mParams.width = ScreenUtils.getScreenWidth(context);
        mParams.height = ScreenUtils.getScreenHeight(context);
        // 显示的坐标
        mParams.x = 0;
        mParams.y = 0;
        mManager.addView(loadingView, mParams);
        
    }

    public void remove() {
        if (loadingView != null) {
            try {
                // The reference is cleared whether or not removeView succeeds, so later show()
                // calls can add a new view.
                mManager.removeView(loadingView);
            } catch (Exception e) {
            }
            loadingView = null;
        }
    }

}
