// Stand-in for the umeng social SDK (not served): the answer of a third-party sign-in.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * 第三方授权结果
 */
public interface UMAuthListener {
	/** 授权成功，data 为该平台的用户资料（uid、openid、unionid、name、iconurl、gender） */
	void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

	void onError(SHARE_MEDIA platform, int action, Throwable t);

	void onCancel(SHARE_MEDIA platform, int action);
}
