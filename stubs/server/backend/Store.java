// Part of the backend stand-in (see Backend): its in-memory state, seeded from seed.json.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Store {
	final JSONObject seed;
	/** Issued sessions: oauth_token to {uid, oauth_token_secret}. */
	private final Map<String, String[]> sessions = new HashMap<>();
	/** Qiniu upload tokens issued (QiniuApi), to their deadline in ms. */
	final Map<String, Long> uploadTokens = new HashMap<>();
	/** SMS codes sent (OauthApi), by phone: {code, time sent in ms}. */
	final Map<String, String[]> smsCodes = new HashMap<>();
	/** Files uploaded to the Qiniu stand-in, by key. */
	final Map<String, byte[]> files = new HashMap<>();

	private Store(JSONObject seed) {
		this.seed = seed;
	}

	static Store seed() throws IOException {
		try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
			return new Store(new JSONObject(new String(Backend.readAll(in), StandardCharsets.UTF_8)));
		} catch (org.json.JSONException e) {
			throw new IOException(e);
		}
	}

	public JSONArray list(String name) {
		return seed.optJSONArray(name);
	}

	/** The row of a list whose key holds the given value, or null. */
	JSONObject find(String list, String key, String value) {
		JSONArray rows = list(list);
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			if (value != null && value.equals(row.optString(key))) {
				return row;
			}
		}
		return null;
	}

	public JSONObject area(String id) {
		return find("areas", "area_id", id);
	}

	public JSONObject region(String rid) {
		return find("regions", "rid", rid);
	}

	public JSONObject user(String uid) {
		return find("users", "uid", uid);
	}

	/** The last SMS code sent to the phone and not yet used, or null: what the text message would carry. */
	public synchronized String smsCode(String phone) {
		String[] sent = smsCodes.get(phone);
		return sent == null ? null : sent[0];
	}

	public JSONObject group(String id) {
		return find("groups", "id", id);
	}

	/** Issues a new session for the user: {oauth_token, oauth_token_secret}. */
	public String[] issue(String uid) {
		String token = UUID.randomUUID().toString().replace("-", "");
		String secret = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, new String[] {uid, secret});
		return new String[] {token, secret};
	}

	/** The user whose session the request's oauth_token and oauth_token_secret name, or null (a guest). */
	public JSONObject caller(Map<String, String> p) {
		String[] session = sessions.get(p.get("oauth_token"));
		return session != null && session[1].equals(p.get("oauth_token_secret")) ? user(session[0]) : null;
	}
}
