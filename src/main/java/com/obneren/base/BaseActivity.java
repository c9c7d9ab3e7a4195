package com.obneren.base;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

/**
 * Base screen that fixes the setup order for every activity. Subclasses fill in the five hooks
 * instead of overriding onCreate.
 */
public abstract class BaseActivity extends Activity {

    protected abstract void initData();

    protected abstract void setContentView();

    protected abstract void initEvent();

    protected abstract void initUI();

    protected abstract void startFunction();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first so that getID in initUI can find views. initData runs after
        // initUI because subclasses use those views and adapters there.
        setContentView();
        initUI();
        initData();
        initEvent();
        startFunction();
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T getID(int id) {
        return (T) findViewById(id);
    }

    /**
     * Back key and title-bar back both end here, so a subclass can override it to change what
     * leaving does.
     */
    protected void goBack() {
        finish();
    }

    protected Activity getActivity() {
        return BaseActivity.this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Menu are consumed and return true. All other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            Log.i("tag", "点击了相册菜单键");
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }
}
