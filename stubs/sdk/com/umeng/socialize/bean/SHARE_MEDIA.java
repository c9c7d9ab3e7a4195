// Stand-in for the umeng social SDK (not served): the platforms that LoginActivity signs in with.
package com.umeng.socialize.bean;

/**
 * 第三方平台
 */
public enum SHARE_MEDIA {
	QQ, SINA, WEIXIN
}
