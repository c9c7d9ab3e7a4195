// Part of the backend stand-in (see Backend): the Friendships endpoints (follow, unfollow).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class FriendshipsApi {

	static void register() {
		Backend.route("Friendships/create", p -> change(p, true));
		Backend.route("Friendships/destroy", p -> change(p, false));
	}

	private static Store store() {
		return Backend.store();
	}

	/** The caller follows (or stops following) user_id; data.is_followed is the new state. */
	static JSONObject change(Map<String, String> p, boolean follow) {
		JSONObject caller = store().caller(p);
		String uid = p.getOrDefault("user_id", "");
		if (caller == null) {
			return Backend.fail("请先登录");
		}
		if (store().user(uid) == null || uid.equals(caller.optString("uid"))) {
			return Backend.fail("不能关注该用户");
		}
		JSONObject row = follow(caller.optString("uid"), uid);
		JSONArray follows = store().list("follows");
		if (follow && row == null) {
			row = new JSONObject();
			OauthApi.put(row, "follow_id", OauthApi.nextId("follows", "follow_id"));
			OauthApi.put(row, "uid", caller.optString("uid"));
			OauthApi.put(row, "fuid", uid);
			OauthApi.put(row, "remark", "");
			OauthApi.put(row, "ctime", OauthApi.now());
			follows.put(row);
		} else if (!follow && row != null) {
			for (int i = 0; i < follows.length(); i++) {
				if (follows.optJSONObject(i) == row) {
					follows.remove(i);
				}
			}
		}
		return OauthApi.data("is_followed", follow ? "1" : "0");
	}

	/** The follow row of uid following fuid, or null. */
	static JSONObject follow(String uid, String fuid) {
		for (JSONObject row : followed(uid)) {
			if (row.optString("fuid").equals(fuid)) {
				return row;
			}
		}
		return null;
	}

	/** The follow rows of the users that uid follows, newest first. */
	static List<JSONObject> followed(String uid) {
		List<JSONObject> rows = new ArrayList<>();
		JSONArray follows = store().list("follows");
		for (int i = follows.length() - 1; i >= 0; i--) {
			if (follows.optJSONObject(i).optString("uid").equals(uid)) {
				rows.add(follows.optJSONObject(i));
			}
		}
		return rows;
	}
}
