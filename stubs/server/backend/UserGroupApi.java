// Part of the backend stand-in (see Backend): the UserGroup endpoints (chat rooms, codes, members,
// the chat token) and User/get_simple_user, the chat's lookup of a user's name and head.
package backend;

import io.rong.imlib.RongIMClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class UserGroupApi {
	/** The answer to joining a room while already in someone else's room. */
	static final int IN_OTHER_GROUP = 112121273;

	static void register() {
		Backend.route("UserGroup/get_rongcloud_token", UserGroupApi::rongcloudToken);
		Backend.route("UserGroup/location", UserGroupApi::location);
		Backend.route("UserGroup/get_user_groups", UserGroupApi::userGroups);
		Backend.route("UserGroup/join_group", UserGroupApi::joinGroup);
		Backend.route("UserGroup/exit_group", UserGroupApi::exitGroup);
		Backend.route("User/get_simple_user", UserGroupApi::simpleUser);
	}

	private static Store store() {
		return Backend.store();
	}

	/** Issues a chat token for the caller and tells the chat service whose it is. */
	static JSONObject rongcloudToken(Map<String, String> p) {
		JSONObject user = store().caller(p);
		if (user == null) {
			return Backend.fail("请先登录");
		}
		String token = "rc" + UUID.randomUUID().toString().replace("-", "");
		RongIMClient.registerToken(token, user.optString("uid"));
		return Backend.ok(object("token", token));
	}

	/** The city nearest to the given point. */
	static JSONObject location(Map<String, String> p) {
		JSONObject area = nearestArea(p);
		return Backend.ok(object("area_id", area.optString("area_id"), "area_name", area.optString("title")));
	}

	/** The caller's own room and the rooms of the chosen city (area_id), or else of the nearest one. */
	static JSONObject userGroups(Map<String, String> p) {
		JSONObject user = store().caller(p);
		if (user == null) {
			return Backend.fail("请先登录");
		}
		try {
			JSONObject area = store().area(p.get("area_id"));
			area = area != null ? area : nearestArea(p);
			JSONObject mine = privateGroup(user);
			JSONArray open = new JSONArray();
			JSONArray groups = store().list("groups");
			for (int i = 0; i < groups.length(); i++) {
				JSONObject g = groups.getJSONObject(i);
				if (area.getString("area_id").equals(g.optString("area_id"))) {
					open.put(group(g));
				}
			}
			return Backend.ok(new JSONObject().put("code", mine.getString("code"))
					.put("area_name", area.getString("title")).put("area_pic", Backend.url(area.getString("pic")))
					.put("area_id", area.getString("area_id")).put("private", group(mine)).put("public", open));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Joins a room by its code (someone's own room) or by its id (a city room). One may be in one
	 * other person's room at a time: joining a second answers IN_OTHER_GROUP with the first one's id.
	 */
	static JSONObject joinGroup(Map<String, String> p) {
		JSONObject user = store().caller(p);
		if (user == null) {
			return Backend.fail("请先登录");
		}
		String uid = user.optString("uid");
		String code = p.get("code");
		JSONObject g = code == null || code.isEmpty() ? store().group(p.get("group_id"))
				: store().find("groups", "code", code);
		if (g == null) {
			return Backend.fail(code == null ? "群组不存在" : "房间号不存在");
		}
		try {
			if (g.has("owner") && !uid.equals(g.getString("owner"))) {
				JSONObject other = otherRoom(uid, g);
				if (other != null) {
					return new JSONObject().put("status", IN_OTHER_GROUP).put("msg", "您已在其他房间中")
							.put("data", object("group_id", other.getString("id")));
				}
			}
			List<String> members = members(g);
			if (!members.contains(uid)) {
				g.getJSONArray("members").put(uid);
				members.add(uid);
			}
			RongIMClient.getInstance().setGroupMembers(g.getString("id"), members);
			return Backend.ok(object("id", g.getString("id")));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Leaves a room the caller is in. */
	static JSONObject exitGroup(Map<String, String> p) {
		JSONObject user = store().caller(p);
		JSONObject g = store().group(p.get("group_id"));
		List<String> members = g == null ? new ArrayList<>() : members(g);
		if (user == null || !members.remove(user.optString("uid"))) {
			return Backend.fail(user == null ? "请先登录" : "您不在该房间中");
		}
		try {
			g.put("members", new JSONArray(members));
			RongIMClient.getInstance().setGroupMembers(g.getString("id"), members);
			return Backend.ok(new JSONObject());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A user's id, name and head, as a one-row list. */
	static JSONObject simpleUser(Map<String, String> p) {
		JSONObject user = store().user(p.get("uid"));
		if (user == null) {
			return Backend.fail("用户不存在");
		}
		try {
			return Backend.ok(new JSONArray().put(new JSONObject().put("uid", Long.parseLong(user.getString("uid")))
					.put("uname", user.getString("uname")).put("photo", Backend.url(user.optString("photo")))));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The user's own room, made with a new code the first time it is asked for. */
	private static JSONObject privateGroup(JSONObject user) throws JSONException {
		String uid = user.getString("uid");
		JSONObject mine = store().find("groups", "owner", uid);
		if (mine == null) {
			String code;
			do {
				code = String.valueOf(100000 + (int) (Math.random() * 900000));
			} while (store().find("groups", "code", code) != null);
			mine = object("id", "9" + uid, "code", code, "owner", uid, "name", user.getString("uname") + "的房间",
					"pic", user.optString("photo")).put("is_system", 0).put("rid", 0).put("total", 50)
					.put("members", new JSONArray().put(uid));
			store().list("groups").put(mine);
		}
		return mine;
	}

	/** Someone else's room, other than g, that the user is in, or null. */
	private static JSONObject otherRoom(String uid, JSONObject g) throws JSONException {
		JSONArray groups = store().list("groups");
		for (int i = 0; i < groups.length(); i++) {
			JSONObject o = groups.getJSONObject(i);
			if (o != g && o.has("owner") && !uid.equals(o.getString("owner")) && members(o).contains(uid)) {
				return o;
			}
		}
		return null;
	}

	/** A room as the app reads it. */
	private static JSONObject group(JSONObject g) throws JSONException {
		return new JSONObject().put("id", g.getString("id")).put("code", g.optString("code"))
				.put("is_system", g.getInt("is_system")).put("rid", g.getInt("rid")).put("name", g.getString("name"))
				.put("user_count", members(g).size()).put("pic", Backend.url(g.optString("pic")))
				.put("total", g.getInt("total"));
	}

	private static List<String> members(JSONObject g) {
		List<String> list = new ArrayList<>();
		JSONArray members = g.optJSONArray("members");
		for (int i = 0; members != null && i < members.length(); i++) {
			list.add(members.optString(i));
		}
		return list;
	}

	/** The area of the scenic region nearest to the request's lng and lat. */
	private static JSONObject nearestArea(Map<String, String> p) {
		double lng = number(p.get("lng")), lat = number(p.get("lat"));
		JSONArray regions = store().list("regions");
		JSONObject best = null;
		double bestDistance = Double.MAX_VALUE;
		for (int i = 0; i < regions.length(); i++) {
			JSONObject r = regions.optJSONObject(i);
			double dLng = number(r.optString("lng")) - lng, dLat = number(r.optString("lat")) - lat;
			if (dLng * dLng + dLat * dLat < bestDistance) {
				bestDistance = dLng * dLng + dLat * dLat;
				best = r;
			}
		}
		return store().area(best.optString("area_id"));
	}

	private static double number(String s) {
		try {
			return Double.parseDouble(s);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static JSONObject object(String... pairs) {
		try {
			JSONObject o = new JSONObject();
			for (int i = 0; i < pairs.length; i += 2) {
				o.put(pairs[i], pairs[i + 1]);
			}
			return o;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
