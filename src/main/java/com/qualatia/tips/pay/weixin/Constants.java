package com.qualatia.tips.pay.weixin;

/**
 * 微信OpenAPI Appid常量
 * 
 */
public class Constants {

	// 应用ID
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
}
