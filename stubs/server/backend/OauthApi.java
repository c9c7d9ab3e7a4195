// Part of the backend stand-in (see Backend): the Oauth endpoints (login, sessions).
package backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

class OauthApi {

	static void register() {
		Backend.route("Oauth/login_with_password", OauthApi::loginWithPassword);
	}

	private static Store store() {
		return Backend.store();
	}

	/** Checks the stored password of the phone's user and issues a session. */
	static JSONObject loginWithPassword(Map<String, String> p) {
		JSONObject user = store().find("users", "phone", p.get("phone"));
		if (user == null || !user.optString("password").equals(p.get("password"))) {
			return Backend.fail("手机号或密码错误");
		}
		return session(user);
	}

	/** The success answer of every login: the new session's tokens and the uid. */
	static JSONObject session(JSONObject user) {
		try {
			String[] tokens = store().issue(user.getString("uid"));
			return Backend.ok(new JSONObject().put("oauth_token", tokens[0]).put("oauth_token_secret", tokens[1])
					.put("uid", user.getString("uid")));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
