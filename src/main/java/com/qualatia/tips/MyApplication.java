/*
 * On startup, initializes the image loader with its default configuration, then initializes the
 * chat push singleton and sets its receive listener. It also offers a lookup of the current
 * process name.
 */
package com.qualatia.tips;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.qualatia.tips.chat.Push;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口，启动时初始化图片加载器和聊天监听
 */
public class MyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// 聊天的推送、新消息和未读数监听
		Push.getInstance().init(this);
		Push.getInstance().setReceiveListener();
	}

	/** 当前进程名 */
	public static String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// The running-process list can be null; that case returns null before the loop.
		if (manager.getRunningAppProcesses() == null) {
			return null;
		}
		for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
			if (process.pid == pid) {
				return process.processName;
			}
		}
		// null when this process's pid is not in the list.
		return null;
	}
}
