// Part of the backend stand-in (see Backend): the Index endpoints (splash, home, search, city list).
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

class IndexApi {

	static void register() {
		Backend.route("Index/get_banner_index", IndexApi::bannerIndex);
		Backend.route("Index/get_banners", IndexApi::banners);
		Backend.route("Index/get_index", IndexApi::index);
		Backend.route("Index/get_search_hot", IndexApi::searchHot);
		Backend.route("Index/get_search_info", IndexApi::searchInfo);
		Backend.route("Index/get_area", IndexApi::areas);
	}

	private static Store store() {
		return Backend.store();
	}

	/** The splash picture: one banner object, every field as text. */
	static JSONObject bannerIndex(Map<String, String> p) {
		JSONObject splash = store().seed.optJSONObject("splash");
		if (splash == null) {
			return Backend.fail("暂无广告");
		}
		try {
			JSONObject data = new JSONObject(splash.toString());
			data.put("object_id", splash.optString("id"));
			data.put("pic", Backend.url(splash.optString("pic")));
			return Backend.ok(data);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The home carousel. */
	static JSONObject banners(Map<String, String> p) {
		try {
			JSONArray result = new JSONArray();
			JSONArray banners = store().list("banners");
			for (int i = 0; i < banners.length(); i++) {
				JSONObject b = new JSONObject(banners.getJSONObject(i).toString());
				b.put("pic", Backend.url(b.optString("pic")));
				result.put(b);
			}
			return Backend.ok(new JSONObject().put("result", result));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** One page (p, from 1) of the home grid; each row is a city (type 1/2) or a scenic region (3). */
	static JSONObject index(Map<String, String> p) {
		try {
			JSONArray rows = store().list("index");
			int size = store().seed.getInt("page_size");
			int page = Math.max(1, OauthApi.number(p.get("p"), 1));
			int totalPage = Math.max(1, (rows.length() + size - 1) / size);
			JSONArray result = new JSONArray();
			for (int i = (page - 1) * size; i < Math.min(rows.length(), page * size); i++) {
				JSONObject row = rows.getJSONObject(i);
				int type = row.getInt("type");
				JSONObject item = new JSONObject().put("id", row.getString("id")).put("type", type);
				if (type == 1 || type == 2) {
					JSONObject area = store().area(row.getString("id"));
					item.put("title", area.getString("title")).put("pic", Backend.url(area.getString("pic")))
							.put("ename", area.getString("pinyin").toUpperCase());
				} else {
					JSONObject region = store().region(row.getString("id"));
					item.put("title", region.getString("scenic_region_name")).put("pic", Backend.url(region.getString("photo")));
				}
				result.put(item);
			}
			return Backend.ok(new JSONObject().put("count", rows.length()).put("totalPage", totalPage)
					.put("nowPage", page).put("result", result));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Hot cities and theme labels for the home page and the search page. */
	static JSONObject searchHot(Map<String, String> p) {
		try {
			JSONArray area = new JSONArray();
			JSONArray hot = store().list("hot_areas");
			for (int i = 0; i < hot.length(); i++) {
				JSONObject a = store().area(hot.getString(i));
				area.put(new JSONObject().put("area_id", a.getString("area_id")).put("title", a.getString("title")));
			}
			JSONArray label = new JSONArray();
			JSONArray labels = store().list("labels");
			for (int i = 0; i < labels.length(); i++) {
				JSONObject l = labels.getJSONObject(i);
				label.put(new JSONObject().put("label_id", l.getString("label_id")).put("title", l.getString("title"))
						.put("pic", Backend.url(l.getString("pic"))).put("type", l.getString("type")));
			}
			return Backend.ok(new JSONObject().put("area", area).put("label", label));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The cities, scenic regions and spots whose name (or a city's pinyin) holds the keyword; empty groups stay as []. */
	static JSONObject searchInfo(Map<String, String> p) {
		String key = p.getOrDefault("keyword", "").trim().toLowerCase();
		try {
			JSONObject data = new JSONObject().put("area", new JSONArray()).put("scenic_region", new JSONArray())
					.put("scenic_spot", new JSONArray());
			JSONArray areas = store().list("areas");
			for (int i = 0; i < areas.length(); i++) {
				JSONObject a = areas.getJSONObject(i);
				if (a.getString("title").contains(key) || a.getString("pinyin").contains(key)) {
					data.getJSONArray("area").put(new JSONObject().put("area_id", a.getString("area_id")).put("title", a.getString("title")));
				}
			}
			JSONArray regions = store().list("regions");
			for (int i = 0; i < regions.length(); i++) {
				JSONObject r = regions.getJSONObject(i);
				if (r.getString("scenic_region_name").contains(key)) {
					data.getJSONArray("scenic_region").put(new JSONObject().put("rid", r.getString("rid"))
							.put("scenic_region_name", r.getString("scenic_region_name")));
				}
			}
			JSONArray spots = store().list("spots");
			for (int i = 0; i < spots.length(); i++) {
				JSONObject s = spots.getJSONObject(i);
				if (s.getString("scenic_spot_name").contains(key)) {
					data.getJSONArray("scenic_spot").put(new JSONObject().put("scenic_spot_id", s.getString("scenic_spot_id"))
							.put("scenic_spot_name", s.getString("scenic_spot_name")));
				}
			}
			return Backend.ok(data);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Every city, grouped under the upper-case first letter of its pinyin ("B": [北京], ...). */
	static JSONObject areas(Map<String, String> p) {
		try {
			JSONObject data = new JSONObject();
			JSONArray areas = store().list("areas");
			for (int i = 0; i < areas.length(); i++) {
				JSONObject a = areas.getJSONObject(i);
				String letter = a.getString("pinyin").substring(0, 1).toUpperCase();
				if (!data.has(letter)) {
					data.put(letter, new JSONArray());
				}
				data.getJSONArray(letter).put(new JSONObject().put("area_id", a.getString("area_id")).put("title", a.getString("title")));
			}
			return Backend.ok(data);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
