/*
 * Base activity that fixes the start-up order. onCreate calls setContentView, initUI, initData,
 * initEvent and then startFunction, so views exist before data is loaded and listeners are
 * attached. It also offers launch helpers that use request code 10, and a login check based on
 * three stored credentials.
 */
package com.qualatia.tips.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qualatia.tips.BasicActivity;
import com.qualatia.tips.utils.ConfigUtils;
import com.qualatia.tips.utils.L;

public abstract class LActivity extends BasicActivity {
    /**
     * 初始化用户界面
     */
    protected abstract void initUI();

    /**
     * 设置用户界面
     */
    protected abstract void setContentView();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 初始化事件监听
     */
    protected abstract void initEvent();

    /**
     * 在界面、数据和监听初始化之后执行
     */
    protected abstract void startFunction();

    /**
     * The order matters: initUI runs after setContentView so that view lookups find the inflated
     * layout, and startFunction runs last, when data and listeners are ready.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        initUI();
        initData();
        initEvent();
        startFunction();
    }

    /**
     * 以请求码 10 跳转到下一个界面
     */
    protected void nextForResult(Class<?> nextAty) {
        Intent intent = new Intent(this, nextAty);
        int reqCode = 10;
        startActivityForResult(intent, reqCode);
    }

    /**
     * Same launch as the single-argument form, with the bundle's entries copied into the intent as
     * extras. The result still arrives with request code 10.
     */
    protected void nextForResult(Class<?> nextAty, Bundle bundle) {
        Intent intent = new Intent(this, nextAty);
        intent.putExtras(bundle);
        int reqCode = 10;
        startActivityForResult(intent, reqCode);
    }

    /**
     * Returns true only when the stored user id, token and token secret are all non-empty. Any
     * null or empty value means not logged in.
     */
    protected boolean isLogin() {
        String userId = ConfigUtils.getUserUid(getActivity());
        String token = ConfigUtils.getUserToken(getActivity());
        String tokenSecret = ConfigUtils.getUserTokenSecret(getActivity());
        L.e("tag", "userId: " + userId);
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(tokenSecret)) {
            return true;
        } else {
            return false;
        }
    }
}
