/*
 * Base fragment that builds its content view once and reuses it. onCreateView runs setContentView,
 * initUI, initData, initEvent and startFunction only while mContentView is null; later calls
 * return the same view without rerunning them. A subclass must call setContentView(int) from its
 * setContentView() so the view exists before getId is used. onDestroyView detaches the kept view
 * from its container so it can be returned again.
 */
package com.qualatia.tips.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class LFragment extends Fragment {
    /**
     * Survives onDestroyView, so the inflated view and the state set on it are reused when the
     * fragment's view is recreated.
     */
    private View mContentView = null;
    private LayoutInflater inflater;
    private Activity     activity;

    /**
     * 当fragment与activity关联的时候调用，保存关联的activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so next can build intents with the attached activity.
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(mContentView == null){
            // Saved before the init chain because setContentView(int) inflates with this field;
            // called before onCreateView, that method would have no inflater.
            this.inflater = inflater;
            setContentView();
            initUI();
            initData();
            initEvent();
            startFunction();
        }
        return mContentView;
    }

    /**
     * 设置用户界面
     */
    protected abstract void setContentView();

    /**
     * 初始化用户界面
     */
    protected abstract void initUI();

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
     * 这个方法最终必须调用，这里设置的是布局的View
     *
     * @param layoutId 要设置的父容器布局id
     */
    protected void setContentView(int layoutId){
        // Inflated without a parent; the fragment manager attaches the returned view to the
        // container.
        mContentView = inflater.inflate(layoutId, null);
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
        // Unchecked cast: asking for the wrong type throws ClassCastException where the result is
        // assigned. This only works after setContentView(int) has run.
        return (T) mContentView.findViewById(id);
    }

    protected Activity getActivityFrag(){
        return activity;
    }

    /**
     * Uses the activity saved in onAttach as the intent's context and copies extras into it.
     */
    protected void next(Class<?> nextAty, Bundle extras) {
        Intent intent = new Intent(getActivityFrag(), nextAty);
        intent.putExtras(extras);
        startActivity(intent);
    }

    @Override
    public void onDestroyView(){
        // A view that still has a parent cannot be added to another container, so removing it here
        // lets the same view be returned on the next onCreateView.
        if(mContentView != null){
            ((ViewGroup)mContentView.getParent()).removeView(mContentView);
        }
        super.onDestroyView();
    }
}
