/*
 * A ContextWrapper that adds no behaviour of its own: every call goes straight to the base context
 * given to wrap.
 */
package com.qualatia.tips.view.calligraphy;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * 页面的Context包装。程序没有配置任何字体，包装后的Context与原Context行为一致。
 */
public class CalligraphyContextWrapper extends ContextWrapper {

    private CalligraphyContextWrapper(Context base) {
        super(base);
    }

    /** 包装Activity的基础Context */
    public static Context wrap(Context base) {
        return new CalligraphyContextWrapper(base);
    }
}
