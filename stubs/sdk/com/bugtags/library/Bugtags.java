// Stand-in for the Bugtags SDK (not served): a crash-report service that is not here, so nothing is recorded.
package com.bugtags.library;

import android.app.Activity;
import android.view.MotionEvent;

/**
 * 问题反馈服务（此处没有该服务，调用不做任何事）
 */
public class Bugtags {

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onDispatchTouchEvent(Activity activity, MotionEvent event) {
	}
}
