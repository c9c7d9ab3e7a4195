// Stand-in for the umeng update SDK (not served): what an update check answers.
package com.umeng.update;

/**
 * 更新检查的结果
 */
public class UpdateResponse {
	/** 新版本安装包的地址 */
	public String path;
}
