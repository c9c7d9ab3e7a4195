/*
 * Consumer loop that takes tasks from the shared DownloadTaskManager, runs each on this thread,
 * then releases its url.
 */
package com.qualatia.tips.service;

import com.qualatia.tips.utils.L;

/**
 * 下载队列线程 <br>
 * 依次取出 {@link DownloadTaskManager} 中的任务并在本线程执行，setStop(true)后结束。
 */
public class DownloadTaskManagerThread implements Runnable {

	private static final String TAG = DownloadTaskManagerThread.class.getSimpleName();

	/**
	 * 队列为空时每次等待的毫秒数，等待结束后重新检查是否停止
	 */
	private static final long WAIT_TIME = 1000;

	private DownloadTaskManager mManager;

	private volatile boolean isStop = false;

	public DownloadTaskManagerThread() {
		mManager = DownloadTaskManager.getInstance();
	}

	@Override
	public void run() {
		while (!isStop) {
			DownloadTask task = mManager.getDownloadTask(WAIT_TIME);
			// null only means nothing arrived within WAIT_TIME; looping back rechecks isStop, so
			// an idle stop takes effect within about a second.
			if (task == null)
				continue;
			L.d(TAG, "start task:" + task.getUrl());
			try {
				task.run();
			} finally {
				// finally releases the url even if run throws; the exception then leaves run and
				// ends this loop.
				mManager.finishDownloadTask(task);
			}
		}
		L.d(TAG, "download thread stop");
	}

	/**
	 * 停止线程，正在下载的任务完成后结束
	 */
	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}
}
