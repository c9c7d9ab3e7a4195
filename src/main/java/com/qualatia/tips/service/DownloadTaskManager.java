/*
 * Shared FIFO of DownloadTask objects, guarded by this instance's lock. A url stays in mUrls from
 * addDownloadTask until finishDownloadTask, so the same url is refused both while it is queued and
 * while it runs.
 */
package com.qualatia.tips.service;

import com.qualatia.tips.utils.L;

import java.util.HashSet;
import java.util.LinkedList;

/**
 * 下载任务队列 <br>
 * 先进先出；同一链接排队或下载中时不再重复加入。任务由 {@link DownloadTaskManagerThread} 取出执行。
 */
public class DownloadTaskManager {

	private static final String TAG = DownloadTaskManager.class.getSimpleName();

	private static DownloadTaskManager mManager;

	/**
	 * 等待下载的任务
	 */
	private final LinkedList<DownloadTask> mTasks = new LinkedList<DownloadTask>();
	/**
	 * 排队中和下载中的链接
	 */
	private final HashSet<String> mUrls = new HashSet<String>();

	private DownloadTaskManager() {
	}

	public static synchronized DownloadTaskManager getInstance() {
		if (mManager == null) {
			mManager = new DownloadTaskManager();
		}
		return mManager;
	}

	/**
	 * 加入下载队列
	 * 
	 * @param task
	 *            下载任务
	 */
	public synchronized void addDownloadTask(DownloadTask task) {
		if (mUrls.contains(task.getUrl())) {
			L.d(TAG, "task exists:" + task.getUrl());
			return;
		}
		mUrls.add(task.getUrl());
		mTasks.addLast(task);
		// Wakes any consumer parked in getDownloadTask, so the new task is taken without waiting
		// out the timeout.
		notifyAll();
	}

	/**
	 * 取出下一个任务，队列为空时最多等待timeout毫秒
	 * 
	 * @return 任务，没有时返回null
	 */
	public synchronized DownloadTask getDownloadTask(long timeout) {
		// A single wait, not a loop, so a timeout, a spurious wakeup or an interrupt that leaves
		// the queue empty returns null.
		if (mTasks.isEmpty()) {
			try {
				wait(timeout);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return mTasks.isEmpty() ? null : mTasks.removeFirst();
	}

	/**
	 * 任务结束（成功或失败），之后可再次加入同一链接
	 */
	public synchronized void finishDownloadTask(DownloadTask task) {
		// Without this call the url stays refused. For example: add A, take A, add A (ignored),
		// finish A, add A (accepted).
		mUrls.remove(task.getUrl());
	}
}
