/*
 * Calls the share entry that WebViewActivity exposes to page script under the name UserModel, then
 * follows the share panel dialog to a chooser intent and checks the text it would send. It ends by
 * building the WeChat callback screen and checking that it finishes during create.
 */
package com.qualatia.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.qualatia.tips.wxapi.WXEntryActivity;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Sharing through the share panel, and the WeChat callback screen. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@Test
	public void aPageSharesThroughThePanelToTheChosenTargetAndWeChatCallsBack() throws Exception {
		Host.start();
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class).setup().get();
		// The interface object is taken from the WebView shadow and called directly, the way page
		// script would call it.
		WebViewActivity.JSUtils page = (WebViewActivity.JSUtils) shadowOf((WebView) web.findViewById(R.id.near_web))
				.getJavascriptInterface("UserModel");
		page.shareContentIconUrlTargetUrl("西湖", "淡妆浓抹总相宜", "http://api.scenic-guide.example/img/region/21.png",
				"http://api.scenic-guide.example/share/21");

		Dialog panel = ShadowDialog.getLatestDialog();
		assertTrue(panel.isShowing());
		panel.findViewById(R.id.share_btn_wx_time_line).performClick();
		assertFalse(panel.isShowing());
		// The timeline target is started for a result, wrapped in a chooser whose EXTRA_INTENT
		// holds the send intent.
		Intent chooser = shadowOf(web).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("分享到微信朋友圈", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The sent text joins title, content and target URL with newlines; the icon URL does not
		// appear in it.
		assertEquals("西湖\n淡妆浓抹总相宜\nhttp://api.scenic-guide.example/share/21", send.getStringExtra(Intent.EXTRA_TEXT));

		assertTrue(Robolectric.buildActivity(WXEntryActivity.class).create().get().isFinishing());
	}
}
