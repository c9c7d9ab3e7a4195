// Part of the backend stand-in (see Backend): the Scenic endpoints that list scenic regions, by city
// (the city page), by theme label (the theme page) and by position (the home screen's "you are in X").
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

class ScenicListApi {
	/** How near (metres) a position must be to a region's centre to count as inside it. */
	static final double RADIUS = 1000;

	static void register() {
		Backend.route("Scenic/get_scenic_by_area", ScenicListApi::byArea);
		Backend.route("Scenic/get_scenic_by_label", ScenicListApi::byLabel);
		Backend.route("Scenic/is_in_scenic", ScenicListApi::inScenic);
	}

	private static Store store() {
		return Backend.store();
	}

	/** A city with its guide (nearby food, recommender), its scenic regions and what to share. */
	static JSONObject byArea(Map<String, String> p) {
		JSONObject a = store().area(p.get("area_id"));
		if (a == null) {
			return Backend.fail("城市不存在");
		}
		try {
			String id = a.getString("area_id");
			JSONObject area = new JSONObject().put("area_id", id).put("title", a.getString("title"))
					.put("brief", a.getString("brief")).put("pic", Backend.url(a.getString("pic")))
					.put("prefix", a.getString("prefix")).put("pinyin", a.getString("pinyin"))
					.put("city_info", a.getString("city_info")).put("chat_id", a.optString("chat_id"));
			JSONObject guide = store().find("area_guides", "area_id", id);
			if (guide != null) {
				area.put("nearby", new JSONObject().put("food", guide.getString("food")));
				JSONObject user = store().user(guide.getString("recommend_uid"));
				area.put("recommend_user", new JSONObject().put("uname", user.getString("uname"))
						.put("photo", Backend.url(user.getString("photo"))).put("brief", guide.getString("recommend_brief")));
			}
			JSONObject caller = store().caller(p);
			JSONArray scenic = new JSONArray();
			JSONArray regions = store().list("regions");
			for (int i = 0; i < regions.length(); i++) {
				JSONObject r = regions.getJSONObject(i);
				if (id.equals(r.getString("area_id"))) {
					scenic.put(region(r).put("brief", r.getString("brief")).put("is_collect", collected(r, caller)));
				}
			}
			JSONObject share = new JSONObject().put("title", a.getString("title")).put("img", Backend.url(a.getString("pic")))
					.put("text", a.getString("brief")).put("url", Backend.url("/share/area/" + id));
			return Backend.ok(new JSONObject().put("area", area).put("scenic", scenic).put("share", share));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A theme label with the scenic regions it names. */
	static JSONObject byLabel(Map<String, String> p) {
		JSONObject l = store().find("labels", "label_id", p.get("label_id"));
		if (l == null) {
			return Backend.fail("标签不存在");
		}
		try {
			JSONArray scenic = new JSONArray();
			JSONArray rids = l.getJSONArray("rids");
			for (int i = 0; i < rids.length(); i++) {
				scenic.put(region(store().region(rids.getString(i))));
			}
			return Backend.ok(new JSONObject().put("id", l.getString("label_id")).put("title", l.getString("title"))
					.put("brief", l.getString("brief")).put("scope", l.optString("scope"))
					.put("pic", Backend.url(l.getString("pic"))).put("count", scenic.length()).put("totalPage", 1)
					.put("nowPage", 1).put("scenic", scenic));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The nearest scenic region within RADIUS of the position (lat, lng), or a failure outside all. */
	static JSONObject inScenic(Map<String, String> p) {
		double lat = Double.parseDouble(p.getOrDefault("lat", "0"));
		double lng = Double.parseDouble(p.getOrDefault("lng", "0"));
		JSONObject nearest = null;
		double best = RADIUS;
		JSONArray regions = store().list("regions");
		for (int i = 0; i < regions.length(); i++) {
			JSONObject r = regions.optJSONObject(i);
			double d = distance(lat, lng, r.optDouble("lat"), r.optDouble("lng"));
			if (d <= best) {
				best = d;
				nearest = r;
			}
		}
		if (nearest == null) {
			return Backend.fail("不在景区范围内");
		}
		try {
			return Backend.ok(new JSONObject().put("rid", nearest.getString("rid"))
					.put("scenic_region_name", nearest.getString("scenic_region_name")));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A scenic region as the lists show it: its guide audio (url and mp3 alike) and map are those of
	 * its page (scenic_details); it has tips when a tip (post category 6) names it.
	 */
	private static JSONObject region(JSONObject r) throws JSONException {
		String rid = r.getString("rid");
		JSONObject detail = store().find("scenic_details", "rid", rid);
		JSONArray audio = new JSONArray();
		if (detail != null && !detail.optString("audio").isEmpty()) {
			String url = Backend.url(detail.getString("audio"));
			audio.put(new JSONObject().put("title", detail.getString("audio_title")).put("url", url).put("mp3", url));
		}
		int hasTips = 0;
		JSONArray feeds = store().list("feeds");
		for (int i = 0; i < feeds.length(); i++) {
			JSONObject f = feeds.getJSONObject(i);
			hasTips = "6".equals(f.optString("category")) && rid.equals(f.optString("rid")) ? 1 : hasTips;
		}
		return new JSONObject().put("rid", rid).put("scenic_region_name", r.getString("scenic_region_name"))
				.put("photo", Backend.url(r.getString("photo"))).put("lat", r.getString("lat")).put("lng", r.getString("lng"))
				.put("audio", audio).put("has_map", detail != null && !detail.optString("map_data").isEmpty() ? 1 : 0)
				.put("has_tips", hasTips);
	}

	/** 1 when the logged-in caller has collected the scenic region (a row of "collections" of type 1), else 0. */
	private static int collected(JSONObject r, JSONObject caller) {
		JSONArray collections = store().list("collections");
		for (int i = 0; caller != null && i < collections.length(); i++) {
			JSONObject c = collections.optJSONObject(i);
			if (caller.optString("uid").equals(c.optString("uid")) && "1".equals(c.optString("type"))
					&& r.optString("rid").equals(c.optString("id"))) {
				return 1;
			}
		}
		return 0;
	}

	/** Great-circle distance in metres. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}
}
