/*
 * Sends a WeChat payment: each pay call creates an IWXAPI from the given context and the app id,
 * then passes the caller's prepared PayReq to it.
 */
package com.qualatia.tips.pay.weixin;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付 <br>
 * 
 */
public class WXPay {

	private IWXAPI api;

	/**
	 * 初始化支付
	 */
	private void initPay(Context context) {
		api = WXAPIFactory.createWXAPI(context, Constants.APP_ID);
	}

	/**
	 * 发起支付
	 * 
	 * @param context
	 * @param payReq
	 */
	public synchronized void pay(Context context, PayReq payReq) {
		initPay(context);
		api.sendReq(payReq);
	}
}
