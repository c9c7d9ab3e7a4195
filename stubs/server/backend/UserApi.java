// Part of the backend stand-in (see Backend): the User endpoints of the account (profile, name,
// intro, head, followed users, feedback) and the app's share text (Index/get_app_share, which the
// profile's share button asks for).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

class UserApi {

	static void register() {
		Backend.route("User/get_user_info", UserApi::userInfo);
		Backend.route("User/modify_head", p -> modify(p, "photo", "head", "头像地址不能为空"));
		Backend.route("User/modify_name", p -> modify(p, "uname", "uname", "昵称不能为空"));
		Backend.route("User/modify_intro", p -> modify(p, "intro", "intro", null));
		Backend.route("User/followed_users", UserApi::followedUsers);
		Backend.route("User/save_feedback", UserApi::feedback);
		Backend.route("Index/get_app_share", UserApi::appShare);
	}

	private static Store store() {
		return Backend.store();
	}

	/** A user's profile (uid, or the caller's when uid is empty); credit is the sum of their points. */
	static JSONObject userInfo(Map<String, String> p) {
		JSONObject caller = store().caller(p);
		String uid = p.getOrDefault("uid", "");
		JSONObject user = uid.isEmpty() ? caller : store().user(uid);
		if (user == null) {
			return Backend.fail(uid.isEmpty() ? "请先登录" : "用户不存在");
		}
		uid = user.optString("uid");
		JSONObject data = new JSONObject();
		OauthApi.put(data, "uid", uid);
		OauthApi.put(data, "uname", user.optString("uname"));
		OauthApi.put(data, "sex", user.optString("sex"));
		OauthApi.put(data, "photo", Backend.url(user.optString("photo")));
		OauthApi.put(data, "intro", user.optString("intro"));
		OauthApi.put(data, "credit", String.valueOf(CreditApi.total(uid)));
		OauthApi.put(data, "follow_num", FriendshipsApi.followed(uid).size());
		OauthApi.put(data, "is_followed", caller != null && FriendshipsApi.follow(caller.optString("uid"), uid) != null ? "1" : "0");
		if (user == caller) {
			OauthApi.put(data, "mobile", user.optString("phone"));
		}
		return Backend.ok(data);
	}

	/** Sets a field of the caller from a request parameter; refuses an empty value when emptyMsg is given. */
	static JSONObject modify(Map<String, String> p, String field, String param, String emptyMsg) {
		JSONObject caller = store().caller(p);
		String value = p.getOrDefault(param, "").trim();
		if (caller == null) {
			return Backend.fail("请先登录");
		}
		if (emptyMsg != null && value.isEmpty()) {
			return Backend.fail(emptyMsg);
		}
		OauthApi.put(caller, field, value);
		return Backend.ok(new JSONObject());
	}

	/** The users that user_id (or the caller) follows, newest first. */
	static JSONObject followedUsers(Map<String, String> p) {
		JSONObject caller = store().caller(p);
		String uid = p.getOrDefault("user_id", "");
		if (uid.isEmpty() && caller == null) {
			return Backend.fail("请先登录");
		}
		JSONArray result = new JSONArray();
		for (JSONObject follow : FriendshipsApi.followed(uid.isEmpty() ? caller.optString("uid") : uid)) {
			JSONObject user = store().user(follow.optString("fuid"));
			JSONObject row = new JSONObject();
			OauthApi.put(row, "follow_id", follow.optString("follow_id"));
			OauthApi.put(row, "uid", user.optString("uid"));
			OauthApi.put(row, "remark", follow.optString("remark"));
			OauthApi.put(row, "ctime", follow.optString("ctime"));
			OauthApi.put(row, "photo", Backend.url(user.optString("photo")));
			OauthApi.put(row, "uname", user.optString("uname"));
			result.put(row);
		}
		return OauthApi.data("result", result);
	}

	/** Keeps a feedback text, from a user or a guest. */
	static JSONObject feedback(Map<String, String> p) {
		JSONObject caller = store().caller(p);
		String text = p.getOrDefault("feed_back", "").trim();
		if (text.isEmpty()) {
			return Backend.fail("反馈内容不能为空");
		}
		JSONObject row = new JSONObject();
		OauthApi.put(row, "uid", caller == null ? "" : caller.optString("uid"));
		OauthApi.put(row, "feed_back", text);
		OauthApi.put(row, "ctime", OauthApi.now());
		store().list("feedbacks").put(row);
		return Backend.ok(new JSONObject());
	}

	/** The app's share text, picture and link. */
	static JSONObject appShare(Map<String, String> p) {
		JSONObject share = store().seed.optJSONObject("app_share");
		if (share == null) {
			return Backend.fail("暂无分享内容");
		}
		JSONObject data = new JSONObject();
		for (String key : new String[] {"title", "text", "url"}) {
			OauthApi.put(data, key, share.optString(key));
		}
		OauthApi.put(data, "img", Backend.url(share.optString("img")));
		JSONObject answer = new JSONObject();
		OauthApi.put(answer, "share", data);
		return Backend.ok(answer);
	}
}
