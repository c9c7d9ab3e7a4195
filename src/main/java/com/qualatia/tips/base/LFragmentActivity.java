/*
 * FragmentActivity counterpart of LActivity. onCreate runs the same five hooks in the same order
 * (content view, views, data, listeners, start), and getId returns findViewById results cast to
 * the caller's expected view type.
 */
package com.qualatia.tips.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

public abstract class LFragmentActivity extends FragmentActivity {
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
    
    protected Bundle savedInstanceState;
    
    /**
     * Runs setContentView before initUI so that getId lookups in initUI find the inflated layout.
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
     * 通过id获取到界面上布局控件，通过返回泛型(框架手动做了强制转类型)
     *
     * @param id
     *         控件Id
     * @param <T>
     *         返回类型
     *
     * @return 返回这个控件View
     */
    protected <T extends View> T getId(int id){
        // Unchecked cast; a mismatched type fails with ClassCastException at the caller's
        // assignment.
        return (T) findViewById(id);
    }

    /**
     * Returns this activity as a FragmentActivity.
     */
    protected FragmentActivity getActivity(){
        return this;
    }

}
