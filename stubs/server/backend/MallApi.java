// Part of the backend stand-in (see Backend). Stands in for the shop's mobile site too
// (NetService.IP_MALL, http://shop.travel-mall.example/shopmobile), which can't be had: a plain page
// with the city's name for its cityId, a login link that calls the app's bridge (UserModel.oauthUser)
// and the oauthUserFeedback function the app calls back with the session. No goods, cart or payment.
// stubs/hosts points the shop's host name here.
package backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

class MallApi {
	static final String HOST = "shop.travel-mall.example";

	static void register() {
		Backend.host(HOST, MallApi::page);
	}

	/** /shopmobile[?cityId=N]: the shop's page, titled with the city's name when the store has that city. */
	static void page(HttpExchange ex) throws IOException {
		if (!ex.getRequestURI().getPath().equals("/shopmobile")) {
			Backend.send(ex, 404, "text/plain", ("no such path: " + ex.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8));
			return;
		}
		JSONObject city;
		synchronized (Backend.class) {
			city = Backend.store().area(Backend.form(ex.getRequestURI().getRawQuery()).get("cityId"));
		}
		String title = (city == null ? "" : city.optString("title")) + "商城";
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title>\n"
				+ "<script>function oauthUserFeedback(token, secret) {"
				+ " document.getElementById('login').textContent = '已登录'; }</script></head>\n"
				+ "<body><h1>" + title + "</h1>\n"
				+ "<p id=\"login\"><a href=\"javascript:UserModel.oauthUser()\">登录</a></p></body></html>\n";
		Backend.send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}
}
