// Stand-in for the umeng social SDK (not served) as a third-party sign-in service, which can't be
// had here: there is no QQ, Weibo or WeChat app to ask, so each sign-in answers, on the main thread,
// as the platform does once the user has approved: with the profile of this device's account on that
// platform (the same platform gives the same account again, another platform another one).
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 第三方授权
 */
public class UMShareAPI {
	/** 授权动作：获取用户资料 */
	public static final int ACTION_GET_PROFILE = 2;
	/** 各平台用户名的前缀，与 SHARE_MEDIA 的顺序一致 */
	private static final String[] NAMES = {"QQ", "微博", "微信"};
	private static UMShareAPI instance;

	private UMShareAPI() {
	}

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null) {
			instance = new UMShareAPI();
		}
		return instance;
	}

	/** 授权并获取用户资料：本机在该平台的账号（首次授权时生成本机标识并保存） */
	public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
		SharedPreferences preferences = activity.getSharedPreferences("umeng_socialize", Context.MODE_PRIVATE);
		String device = preferences.getString("device", null);
		if (device == null) {
			device = UUID.randomUUID().toString().replace("-", "");
			preferences.edit().putString("device", device).commit();
		}
		String openid = platform.name().toLowerCase() + "-" + device;
		final Map<String, String> data = new HashMap<>();
		data.put("openid", openid);
		data.put("unionid", "union-" + openid);
		data.put("name", NAMES[platform.ordinal()] + "用户" + device.substring(0, 4));
		data.put("gender", openid.hashCode() % 2 == 0 ? "男" : "女");
		// 没有可取的平台头像
		data.put("iconurl", "");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, ACTION_GET_PROFILE, data);
			}
		});
	}

}
