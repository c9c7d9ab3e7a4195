package com.qualatia.tips.view.album.base;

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
     * The subclasses call this to leave, so a subclass can override it to change what leaving
     * does.
     */
    protected void goBack() {
        finish();
    }

    protected Activity getActivity() {
        return BaseActivity.this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Menu is consumed and returns true. All other keys, Back included, go to the default
        // handling, so Back reaches onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            Log.i("tag", "点击了相册菜单键");
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }
}
