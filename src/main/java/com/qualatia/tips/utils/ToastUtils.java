/*
 * Shows a short Toast with the given message in the given context.
 */
package com.qualatia.tips.utils;

import android.content.Context;
import android.widget.Toast;

//Toast弹出正在内容
public class ToastUtils {
    public static void show(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg,
                Toast.LENGTH_SHORT);
        toast.show();
    }
}
