// Part of the backend stand-in (see Backend): the Oauth endpoints (SMS codes, logins, registration,
// password reset, third-party sign-in and phone binding, reports). No SMS can be sent here: a code
// that is "sent" is kept in the store and printed on the server's output.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

class OauthApi {
	/** Seconds before another code may be sent to the same phone (the app counts them down). */
	static final int RESEND_SECONDS = 60;
	/** How long a code holds. */
	static final long CODE_LIFE_MS = 10 * 60_000;

	private static final Random random = new Random();

	static void register() {
		Backend.route("Oauth/login_with_password", OauthApi::loginWithPassword);
		Backend.route("Oauth/get_sms_code", OauthApi::smsCode);
		Backend.route("Oauth/login_with_vrcode", OauthApi::loginWithCode);
		Backend.route("Oauth/reg_with_mobile", OauthApi::register);
		Backend.route("Oauth/modify_password", OauthApi::modifyPassword);
		Backend.route("Oauth/authorize_third_party", OauthApi::authorizeThirdParty);
		Backend.route("Oauth/bind_mobile", OauthApi::bindMobile);
		Backend.route("Oauth/report", OauthApi::report);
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

	/** Sends a new code to the phone, unless one went out less than RESEND_SECONDS ago; data.result = seconds to wait. */
	static JSONObject smsCode(Map<String, String> p) {
		String phone = p.get("phone");
		if (phone == null || !phone.matches("1\\d{10}")) {
			return Backend.fail("手机号格式不正确");
		}
		String[] sent = store().smsCodes.get(phone);
		long now = System.currentTimeMillis();
		long wait = sent == null ? 0 : RESEND_SECONDS - (now - Long.parseLong(sent[1])) / 1000;
		if (wait <= 0) {
			String code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
			store().smsCodes.put(phone, new String[] {code, String.valueOf(now)});
			System.out.println("短信验证码 " + phone + ": " + code);
			wait = RESEND_SECONDS;
		}
		return data("result", (int) wait);
	}

	/** Null when the phone's code is right and fresh (and uses it up), else the failure answer. */
	static JSONObject useCode(Map<String, String> p) {
		String[] sent = store().smsCodes.get(p.get("phone"));
		if (sent == null || !sent[0].equals(p.get("vrcode"))) {
			return Backend.fail("验证码错误");
		}
		store().smsCodes.remove(p.get("phone"));
		if (System.currentTimeMillis() - Long.parseLong(sent[1]) > CODE_LIFE_MS) {
			return Backend.fail("验证码已过期，请重新获取");
		}
		return null;
	}

	static JSONObject loginWithCode(Map<String, String> p) {
		JSONObject user = store().find("users", "phone", p.get("phone"));
		JSONObject refused = user == null ? Backend.fail("该手机号尚未注册") : useCode(p);
		return refused != null ? refused : session(user);
	}

	/** A new user with the phone and password; data.result = 1. */
	static JSONObject register(Map<String, String> p) {
		if (store().find("users", "phone", p.get("phone")) != null) {
			return Backend.fail("该手机号已注册");
		}
		JSONObject refused = password(p) == null ? Backend.fail("密码至少4位") : useCode(p);
		if (refused != null) {
			return refused;
		}
		JSONObject user = newUser("用户" + p.get("phone").substring(7), "", "");
		put(user, "phone", p.get("phone"));
		put(user, "password", password(p));
		return data("result", 1);
	}

	/** Sets a new password for the phone's user; data.result = 1. */
	static JSONObject modifyPassword(Map<String, String> p) {
		JSONObject user = store().find("users", "phone", p.get("phone"));
		JSONObject refused = user == null ? Backend.fail("该手机号尚未注册")
				: password(p) == null ? Backend.fail("密码至少4位") : useCode(p);
		if (refused != null) {
			return refused;
		}
		put(user, "password", password(p));
		return data("result", 1);
	}

	/**
	 * A platform account (type + openid) signing in: one not seen before gets a new user, made from
	 * its nick (or name), head and sex, and a platform_id; the account's user gets a session, and data
	 * also has the platform_id, for binding a phone.
	 */
	static JSONObject authorizeThirdParty(Map<String, String> p) {
		JSONArray platforms = store().list("platforms");
		JSONObject platform = null;
		for (int i = 0; i < platforms.length(); i++) {
			JSONObject row = platforms.optJSONObject(i);
			if (row.optString("type").equals(p.get("type")) && row.optString("openid").equals(p.get("openid"))) {
				platform = row;
			}
		}
		if (platform == null) {
			String nick = p.getOrDefault("nick", "");
			JSONObject user = newUser(nick.isEmpty() ? p.getOrDefault("name", "") : nick, p.getOrDefault("headurl", ""),
					p.getOrDefault("sex", ""));
			platform = new JSONObject();
			put(platform, "platform_id", nextId("platforms", "platform_id"));
			put(platform, "type", p.get("type"));
			put(platform, "openid", p.get("openid"));
			put(platform, "uid", user.optString("uid"));
			platforms.put(platform);
		}
		JSONObject answer = session(store().user(platform.optString("uid")));
		put(answer.optJSONObject("data"), "platform_id", platform.optString("platform_id"));
		return answer;
	}

	/**
	 * Binds a phone to a platform account: to the phone's user when there is one, else the phone
	 * becomes the platform user's. The bound user gets a session.
	 */
	static JSONObject bindMobile(Map<String, String> p) {
		JSONObject platform = store().find("platforms", "platform_id", p.get("platform_id"));
		JSONObject refused = platform == null ? Backend.fail("授权信息无效，请重新登录") : useCode(p);
		if (refused != null) {
			return refused;
		}
		JSONObject user = store().find("users", "phone", p.get("phone"));
		if (user == null) {
			user = store().user(platform.optString("uid"));
			put(user, "phone", p.get("phone"));
		}
		put(platform, "uid", user.optString("uid"));
		return session(user);
	}

	/** Keeps a report of a post (1), a tip (2) or a user (3); reason 10 (other) needs a text. */
	static JSONObject report(Map<String, String> p) {
		int issue = number(p.get("issue_type"), 0);
		String content = p.getOrDefault("issue_content", "").trim();
		if (p.getOrDefault("source_id", "").isEmpty() || issue < 1 || issue > 10) {
			return Backend.fail("举报信息不完整");
		}
		if (issue == 10 && content.isEmpty()) {
			return Backend.fail("请输入举报原因");
		}
		JSONObject row = new JSONObject();
		for (String key : new String[] {"source_id", "source_type", "source_app"}) {
			put(row, key, p.getOrDefault(key, ""));
		}
		put(row, "issue_type", issue);
		put(row, "issue_content", content);
		put(row, "ctime", now());
		store().list("reports").put(row);
		return Backend.ok(new JSONObject());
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

	/** A new user in the store, with the next uid, no phone and no password. */
	static JSONObject newUser(String uname, String photo, String sex) {
		JSONObject user = new JSONObject();
		put(user, "uid", nextId("users", "uid"));
		put(user, "uname", uname);
		put(user, "phone", "");
		put(user, "password", "");
		put(user, "sex", sex);
		put(user, "photo", photo);
		put(user, "intro", "");
		store().list("users").put(user);
		return user;
	}

	private static String password(Map<String, String> p) {
		String password = p.getOrDefault("password", "");
		return password.length() < 4 ? null : password;
	}

	/** One past the largest numeric id of a list. */
	static String nextId(String list, String key) {
		JSONArray rows = store().list(list);
		long max = 0;
		for (int i = 0; i < rows.length(); i++) {
			max = Math.max(max, number(rows.optJSONObject(i).optString(key), 0));
		}
		return String.valueOf(max + 1);
	}

	static int number(String s, int fallback) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date());
	}

	static JSONObject data(String key, Object value) {
		JSONObject data = new JSONObject();
		put(data, key, value);
		return Backend.ok(data);
	}

	static void put(JSONObject o, String key, Object value) {
		try {
			o.put(key, value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
