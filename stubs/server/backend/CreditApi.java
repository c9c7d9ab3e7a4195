// Part of the backend stand-in (see Backend): the Credit endpoint (a user's points history).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

class CreditApi {

	static void register() {
		Backend.route("Credit/get_credit_history", CreditApi::history);
	}

	/** The caller's points, newest first. */
	static JSONObject history(Map<String, String> p) {
		JSONObject caller = Backend.store().caller(p);
		if (caller == null) {
			return Backend.fail("请先登录");
		}
		JSONArray result = new JSONArray();
		JSONArray credits = Backend.store().list("credits");
		for (int i = credits.length() - 1; i >= 0; i--) {
			if (credits.optJSONObject(i).optString("uid").equals(caller.optString("uid"))) {
				result.put(credits.optJSONObject(i));
			}
		}
		return OauthApi.data("result", result);
	}

	/** A user's points: the sum of their history. */
	static int total(String uid) {
		int total = 0;
		JSONArray credits = Backend.store().list("credits");
		for (int i = 0; i < credits.length(); i++) {
			JSONObject row = credits.optJSONObject(i);
			if (row.optString("uid").equals(uid)) {
				total += OauthApi.number(row.optString("credit"), 0);
			}
		}
		return total;
	}
}
