// Stand-in for the umeng update SDK (not served): there is no update server, so every check answers "no update".
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * 版本更新检查
 */
public class UmengUpdateAgent {
	/** 状态：没有更新 */
	private static final int STATUS_NO_UPDATE = 1;
	private static int updateUIStyle;
	private static boolean updateAutoPopup = true;
	private static UmengUpdateListener updateListener;

	/** 更新提示的样式（0 对话框，1 通知栏） */
	public static void setUpdateUIStyle(int style) {
		updateUIStyle = style;
	}

	/** 有更新时是否自动弹出提示 */
	public static void setUpdateAutoPopup(boolean autoPopup) {
		updateAutoPopup = autoPopup;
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

	/** 显示更新对话框，确定后用浏览器下载新版本 */
	public static void showUpdateDialog(final Context context, final UpdateResponse response) {
		new AlertDialog.Builder(context).setTitle("发现新版本").setMessage(response.path)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.path)));
					}
				}).setNegativeButton("以后再说", null).show();
	}
}
