// Stand-in for the umeng social SDK (not served) as a third-party sign-in service, which can't be
// had here: there is no QQ, Weibo or WeChat to authorise with, so every sign-in answers, on the main
// thread, that it was not authorised.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 第三方授权
 */
public class UMShareAPI {
	/** 授权动作：获取用户资料 */
	public static final int ACTION_GET_PROFILE = 2;
	private static UMShareAPI instance;

	private UMShareAPI() {
	}

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null) {
			instance = new UMShareAPI();
		}
		return instance;
	}

	/** 授权并获取用户资料：没有可授权的平台，回调未授权 */
	public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onError(platform, ACTION_GET_PROFILE, new IllegalStateException("未授权"));
			}
		});
	}

}
