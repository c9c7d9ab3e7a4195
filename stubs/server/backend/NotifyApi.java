// Part of the backend stand-in (see Backend): the Notify endpoint (the inbox of system notices).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

class NotifyApi {

	static void register() {
		Backend.route("Notify/get_sys_notify", NotifyApi::notices);
	}

	/** The notices to everyone and to the caller, newest first. */
	static JSONObject notices(Map<String, String> p) {
		JSONObject caller = Backend.store().caller(p);
		if (caller == null) {
			return Backend.fail("请先登录");
		}
		JSONArray result = new JSONArray();
		JSONArray notices = Backend.store().list("notices");
		for (int i = notices.length() - 1; i >= 0; i--) {
			JSONObject notice = notices.optJSONObject(i);
			String to = notice.optString("uid");
			if (to.isEmpty() || to.equals(caller.optString("uid"))) {
				result.put(notice);
			}
		}
		return OauthApi.data("result", result);
	}
}
