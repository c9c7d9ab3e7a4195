// Stand-in for the umeng update SDK (not served): the listener of an update check.
package com.umeng.update;

/**
 * 更新检查结果：0 有更新，1 没有更新，2 没有 wifi，3 超时
 */
public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
