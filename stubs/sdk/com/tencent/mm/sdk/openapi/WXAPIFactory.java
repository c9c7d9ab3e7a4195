// Stand-in for the WeChat SDK (not served): no WeChat app exists here, so a pay request is kept but
// answered unpaid; only a test's own call may set `paid`.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * 生成微信接口
 */
public class WXAPIFactory {
	/** 桩专用：是否当作已支付。没有微信，默认未支付，只有测试自己可以改 */
	public static boolean paid;
	/** 桩专用：最近一次发出请求的应用 id 和请求 */
	public static String lastAppId;
	public static PayReq lastReq;

	public static IWXAPI createWXAPI(Context context, final String appId) {
		return new IWXAPI() {
			@Override
			public boolean sendReq(PayReq req) {
				lastAppId = appId;
				lastReq = req;
				return paid;
			}
		};
	}
}
