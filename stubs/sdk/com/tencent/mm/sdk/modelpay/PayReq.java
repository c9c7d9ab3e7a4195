// Stand-in for the WeChat SDK (not served): a pay request.
package com.tencent.mm.sdk.modelpay;

/**
 * 微信支付请求
 */
public class PayReq {
}
