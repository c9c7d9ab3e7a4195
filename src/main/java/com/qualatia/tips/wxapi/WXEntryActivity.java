/*
 * Empty subclass that takes all of its behaviour from the Umeng social SDK's WXCallbackActivity.
 */
package com.qualatia.tips.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
