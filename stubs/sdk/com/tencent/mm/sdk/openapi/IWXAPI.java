// Stand-in for the WeChat SDK (not served): the API to the WeChat app.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * 微信接口
 */
public interface IWXAPI {
	/** 把请求发给微信，发出时返回 true */
	boolean sendReq(PayReq req);
}
