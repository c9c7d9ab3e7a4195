/*
 * Starts activities from a Context with an explicit Intent, optionally carrying a Bundle of extras
 * and optionally asking for a result.
 */
package com.qualatia.tips.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Activity通过intent跳转
 */

public class ActivityUtils {
    //Activity之间的简单跳转
    public static void next(Context context, Class<?> nextAty) {
        Intent intent = new Intent(context, nextAty);
        context.startActivity(intent);
    }

    //Activity之间的简单跳转，带参数
    public static void next(Context context, Class<?> nextAty, Bundle bundle) {
        Intent intent = new Intent(context, nextAty);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    //Activity之间的简单跳转，带参数，带回调
    public static void nextForResult(Context context, Class<?> nextAty, Bundle bundle) {
        // The context must be an Activity or the cast fails. The result comes back to that
        // Activity's onActivityResult with request code 10.
        Intent intent = new Intent(context,nextAty);
        intent.putExtras(bundle);
        ((Activity) context).startActivityForResult(intent,10);
    }
}
