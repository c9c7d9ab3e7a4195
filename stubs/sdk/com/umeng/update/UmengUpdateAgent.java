// Stand-in for the umeng update SDK (not served): there is no update server, so every check answers "no update".
package com.umeng.update;

import android.content.Context;

/**
 * 版本更新检查
 */
public class UmengUpdateAgent {
	/** 状态：没有更新 */
	private static final int STATUS_NO_UPDATE = 1;
	private static UmengUpdateListener updateListener;

	/** 更新提示的样式：没有更新可提示，不用它 */
	public static void setUpdateUIStyle(int style) {
	}

	/** 有更新时是否自动弹出提示：没有更新可提示，不用它 */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	/** 立即检查更新：没有更新服务器，结果总是"没有更新" */
	public static void forceUpdate(Context context) {
		if (updateListener != null) {
			updateListener.onUpdateReturned(STATUS_NO_UPDATE, null);
		}
	}

	/** 显示更新对话框：只在有更新时调用，这里从不会有 */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
