// Stand-in for the WeChat SDK (not served): no WeChat app exists here, so a pay request is never
// sent and nothing is paid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * 生成微信接口
 */
public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			/** 没有微信可发，请求发不出去 */
			@Override
			public boolean sendReq(PayReq req) {
				return false;
			}
		};
	}
}
