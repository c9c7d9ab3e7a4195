/*
 * Tests WebViewActivity's three sources (a URL, an HTML body and an asset file), its back key, the
 * mall screen MallAty, and the JSUtils object the page reaches as "UserModel". open() builds and
 * briefly settles the activity, and web() returns Robolectric's shadow of the near_web WebView,
 * which records what was last loaded. served() fetches a loaded address to check the page it
 * answers with. The bridge test follows calls from the page into the app: starting screens, a
 * login for result whose token and secret go back through a javascript: URL, and publishing a
 * photo that ends up stored with its topic id.
 */
package com.qualatia.tips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;

import com.qualatia.tips.journey.JourneyPublishTest;
import com.qualatia.tips.utils.ConfigUtils;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import backend.Backend;

/** The in-app web page (and the mall, which is one), and its JavaScript bridge "UserModel". */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	@Test
	public void showsAUrlABodyOrAnAssetFile() throws Exception {
		Host.start();
		WebViewActivity page = open(new Intent().putExtra("url", "api.scenic-guide.example/h5/1").putExtra("title", "活动"));
		assertEquals("活动", Screens.text(page, R.id.web_title));
		assertEquals("http://api.scenic-guide.example/h5/1", web(page).getLastLoadedUrl());
		page = open(new Intent().putExtra("body", "<p>全聚德烤鸭</p>"));
		// A "body" extra is loaded as data with a base URL rather than by address.
		assertEquals("<p>全聚德烤鸭</p>", web(page).getLastLoadDataWithBaseURL().data);
		page = open(new Intent().putExtra("file", "TipsTravelProtocol.html"));
		// A "file" extra names an asset whose HTML is loaded as data.
		assertTrue(web(page).getLastLoadDataWithBaseURL().data.contains("<h1>用户协议</h1>"));
	}

	@Test
	public void onlyBackClosesThePage() throws Exception {
		Host.start();
		WebViewActivity page = open(new Intent().putExtra("url", "api.scenic-guide.example/h5/1"));
		// Volume-up leaves the page open; only the back key finishes it.
		page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(page.isFinishing());
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());
	}

	@Test
	public void theMallIsTheShopsPageForTheCity() throws Exception {
		MainActivity main = Screens.home();
		Screens.tap(main, R.id.main_bottom_shop);
		MallAty mall = Screens.next(main, MallAty.class);
		assertEquals("商城", Screens.text(mall, R.id.web_title));
		// The page's text is the assertion message, so a failing check prints what was served.
		String page = served(web(mall).getLastLoadedUrl());
		assertTrue(page, page.contains("<h1>商城</h1>") && page.contains("javascript:UserModel.oauthUser()")
				&& page.contains("function oauthUserFeedback("));

		// As a city page opens it.
		mall = Screens.open(MallAty.class, new Intent().putExtra("cityId", "1"));
		// Opened with a "cityId" extra, the mall adds that id to its address as a query parameter.
		assertEquals("http://shop.travel-mall.example/shopmobile?cityId=1", web(mall).getLastLoadedUrl());
		assertTrue(served(web(mall).getLastLoadedUrl()).contains("<h1>北京商城</h1>"));
	}

	/** The page that the address answers with, as the web view fetches it. */
	private static String served(String url) throws Exception {
		// try-with-resources closes the stream; the bytes are decoded as UTF-8 to compare with the
		// Chinese page text.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void thePageCallsIntoTheAppAndGetsTheLoginBack() throws Exception {
		Host.start();
		WebViewActivity page = open(new Intent().putExtra("url", "http://api.scenic-guide.example/h5/1"));
		// The object registered under "UserModel" is cast to JSUtils so the test can call the
		// bridge as the page's script would.
		WebViewActivity.JSUtils js = (WebViewActivity.JSUtils) web(page).getJavascriptInterface("UserModel");
		js.enterCity("2");
		// enterCity starts CityInfoActivity with "city_code" 2; scenicInfo starts SpotInfoActivity
		// for 21 with spot_type 3.
		Screens.assertStarted(page, CityInfoActivity.class, "city_code", "2");
		js.scenicInfo("21");
		assertEquals(3, Screens.assertStarted(page, SpotInfoActivity.class, "spot_code", "21").getIntExtra("spot_type", 0));

		js.oauthUser();
		// oauthUser starts LoginActivity for a result, with the "mall" flag set.
		ShadowActivity.IntentForResult login = shadowOf(page).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertTrue(login.intent.getBooleanExtra("mall", false));
		assertTrue(Host.login("13800000002", "654321"));
		// The login happens first so a token exists; then result code 30 with no data is
		// delivered, and idling the main looper runs the work it posts.
		shadowOf(page).receiveResult(login.intent, 30, null);
		shadowOf(Looper.getMainLooper()).idle();
		// The token and secret reach the page as a javascript: URL calling oauthUserFeedback with
		// both as string arguments.
		assertEquals("javascript:oauthUserFeedback(\"" + ConfigUtils.getUserToken(page) + "\",\""
				+ ConfigUtils.getUserTokenSecret(page) + "\")", web(page).getLastLoadedUrl());

		// The bridge opens the topic's feed, which opens the publish screen and uploads what it hands back.
		js.publishTravelPhotoWithTopicId("1", "秋天的故宫");
		// publishTravelPhotoWithTopicId opens the topic's feed, which in turn opens the publish
		// screen with "#秋天的故宫# " already in the text.
		JourneyActivity feed = Screens.next(page, JourneyActivity.class);
		JourneyPublishActivity publish = Screens.next(feed, JourneyPublishActivity.class);
		EditText text = publish.findViewById(R.id.et_content_journeypublish);
		assertEquals("#秋天的故宫# ", text.getText().toString());
		text.append("角楼下的银杏叶落了一地");
		JourneyPublishTest.addPhotos(publish, 1);
		publish.findViewById(R.id.tv_title_right).performClick();
		// Robolectric doesn't deliver results between activities, so the publish screen's code and
		// intent are handed to the feed by hand.
		shadowOf(feed).receiveResult(publish.getIntent(), shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
		JSONArray feeds = Backend.store().list("feeds");
		// The upload is asynchronous, so waitFor polls the stored feeds until the last one ends
		// with the new text.
		assertTrue(Screens.waitFor(() -> feeds.optJSONObject(feeds.length() - 1).optString("feed_content").endsWith("银杏叶落了一地")));
		assertEquals(1, feeds.optJSONObject(feeds.length() - 1).optInt("topic_id"));
		// The feed's first row shows the full text, topic prefix included.
		assertEquals("#秋天的故宫# 角楼下的银杏叶落了一地", Screens.text(Screens.row(feed, R.id.lv_journey, 0), R.id.tv_journey_content));
	}

	private static WebViewActivity open(Intent intent) throws Exception {
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		// The short settle lets the activity start its load before the shadow is read.
		Host.settle(Duration.ofMillis(100));
		return page;
	}

	private static org.robolectric.shadows.ShadowWebView web(WebViewActivity page) {
		// The shadow keeps the last loaded URL and the last loadDataWithBaseURL call for the
		// assertions.
		return shadowOf((WebView) page.findViewById(R.id.near_web));
	}
}
