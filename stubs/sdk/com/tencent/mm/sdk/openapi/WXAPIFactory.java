// Stand-in for the WeChat SDK (not served): no WeChat app exists here, so no request is ever sent (unpaid).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * 生成微信接口
 */
public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean sendReq(PayReq req) {
				// 没有微信可接收请求，支付不会发生
				return false;
			}
		};
	}
}
