// Part of the backend stand-in (see Backend): the Scenic endpoints of the scenic-area and spot pages
// (info, spot lists, audio guides, tips, collections) and the audio files the app plays and downloads.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

class ScenicApi {

	/** Collection types of collect_scenic and get_collections: scenic area, spot, tip. */
	private static final String AREA = "1", SPOT = "2", TIP = "4";

	static void register() {
		Backend.route("Scenic/get_scenic_info", of(ScenicApi::scenicInfo));
		Backend.route("Scenic/get_spot_info", of(ScenicApi::spotInfo));
		Backend.route("Scenic/get_audio_list", of(ScenicApi::audioList));
		Backend.route("Scenic/get_spot_by_rid", of(ScenicApi::spotsByRid));
		Backend.route("Scenic/get_tips_by_rid", of(ScenicApi::tipsByRid));
		Backend.route("Scenic/get_collections", of(ScenicApi::collections));
		Backend.route("Scenic/collect_scenic", of(p -> collect(p, true)));
		Backend.route("Scenic/cancel_collect", of(p -> collect(p, false)));
		Backend.files("/audio/", ScenicApi::audio);
	}

	interface Action {
		JSONObject apply(Map<String, String> p) throws JSONException;
	}

	private static Function<Map<String, String>, JSONObject> of(Action action) {
		return p -> {
			try {
				return action.apply(p);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		};
	}

	private static Store store() {
		return Backend.store();
	}

	/** A scenic area's page: its facts, guide audio, album, tips, audio categories, lines and share. */
	static JSONObject scenicInfo(Map<String, String> p) throws JSONException {
		String rid = p.get("rid");
		JSONObject region = store().region(rid);
		if (region == null) {
			return Backend.fail("景区不存在");
		}
		JSONObject caller = store().caller(p);
		JSONObject detail = detail(rid);
		JSONArray audio = new JSONArray();
		if (!detail.optString("audio").isEmpty()) {
			audio.put(new JSONObject().put("id", rid).put("title", detail.getString("audio_title"))
					.put("url", Backend.url(detail.getString("audio"))));
		}
		JSONArray lines = new JSONArray();
		for (JSONObject line : rows("lines", "rid", rid)) {
			lines.put(new JSONObject().put("id", line.getString("id")).put("title", line.getString("title"))
					.put("used_count", line.getString("used_count")).put("recommend_time", line.getString("recommend_time"))
					.put("pic", Backend.url(line.getString("pic"))));
		}
		String name = region.getString("scenic_region_name");
		JSONObject data = place(detail, region, caller, AREA, rid)
				.put("rid", rid).put("scenic_region_name", name)
				.put("order_url", detail.optString("order_url"))
				.put("album", album("rid", rid)).put("audio", audio)
				.put("tips", tips(rid, "1", 1, caller))
				.put("categories", categories(rid))
				.put("share", share(name, region.getString("brief"), region.getString("photo"), "/share/scenic?rid=" + rid))
				.put("lines", new JSONObject().put("result", lines));
		return Backend.ok(data);
	}

	/** A spot's page; its map, map bounds and audio categories are those of its scenic area. */
	static JSONObject spotInfo(Map<String, String> p) throws JSONException {
		String id = p.get("scenic_spot_id");
		JSONObject spot = store().find("spots", "scenic_spot_id", id);
		if (spot == null) {
			return Backend.fail("景点不存在");
		}
		JSONObject caller = store().caller(p);
		String rid = spot.getString("rid");
		JSONObject detail = detail(rid);
		String name = spot.getString("scenic_spot_name");
		JSONObject data = place(detail, spot, caller, SPOT, id)
				.put("scenic_spot_id", id).put("scenic_spot_name", name).put("rid", rid)
				.put("lat", spot.getString("lat")).put("lng", spot.getString("lng"))
				.put("max_lnglat", detail.optString("max_lnglat")).put("min_lnglat", detail.optString("min_lnglat"))
				.put("album", album("scenic_spot_id", id))
				.put("audio", new JSONArray().put(new JSONObject().put("id", id).put("title", name)
						.put("url", Backend.url(spot.getString("audio")))))
				.put("tips", tips(id, "2", 1, caller))
				.put("categories", categories(rid))
				.put("share", share(name, spot.getString("brief"), spot.getString("photo"), "/share/spot?id=" + id));
		return Backend.ok(data);
	}

	/** The fields a scenic area's page and a spot's page share. */
	private static JSONObject place(JSONObject detail, JSONObject row, JSONObject caller, String type, String id)
			throws JSONException {
		JSONObject area = store().area(store().region(row.getString("rid")).getString("area_id"));
		return new JSONObject().put("photo", Backend.url(row.getString("photo")))
				.put("gps_pic", Backend.url(detail.optString("gps_pic")))
				.put("desc", row.optString("desc", detail.optString("desc")))
				.put("brief", row.getString("brief")).put("score", row.getString("score"))
				.put("map_version", detail.optString("map_version")).put("map_data", Backend.url(detail.optString("map_data")))
				.put("is_collect", collected(caller, type, id) ? 1 : 0)
				.put("city", new JSONObject().put("title", area.getString("title")).put("pinyin", area.getString("pinyin")));
	}

	/** The audios to download: a category's spots, or (no category) the area's guide and all its spots. */
	static JSONObject audioList(Map<String, String> p) throws JSONException {
		String rid = p.get("rid");
		if (store().region(rid) == null) {
			return Backend.fail("景区不存在");
		}
		JSONArray audios = new JSONArray();
		String categoryId = p.get("audio_category_id");
		List<JSONObject> spots = new ArrayList<>();
		if (categoryId != null) {
			JSONObject category = store().find("audio_categories", "audio_category_id", categoryId);
			if (category == null || !rid.equals(category.getString("rid"))) {
				return Backend.fail("没有这个分类");
			}
			for (int i = 0; i < category.getJSONArray("spots").length(); i++) {
				spots.add(store().find("spots", "scenic_spot_id", category.getJSONArray("spots").getString(i)));
			}
		} else {
			JSONObject detail = detail(rid);
			if (!detail.optString("audio").isEmpty()) {
				audios.put(new JSONObject().put("id", rid).put("src", Backend.url(detail.getString("audio")))
						.put("name", detail.getString("audio_title"))
						.put("photo", Backend.url(store().region(rid).getString("photo"))));
			}
			spots = rows("spots", "rid", rid);
		}
		for (JSONObject spot : spots) {
			audios.put(new JSONObject().put("id", spot.getString("scenic_spot_id"))
					.put("src", Backend.url(spot.getString("audio"))).put("name", spot.getString("scenic_spot_name"))
					.put("photo", Backend.url(spot.getString("photo"))));
		}
		return Backend.ok(new JSONObject().put("count", audios.length()).put("totalPage", 1).put("nowPage", 1)
				.put("result", new JSONObject().put("audios", audios)));
	}

	/** The spots of a scenic area, with the caller's collect marks. */
	static JSONObject spotsByRid(Map<String, String> p) throws JSONException {
		String rid = p.get("rid");
		if (store().region(rid) == null) {
			return Backend.fail("景区不存在");
		}
		JSONObject caller = store().caller(p);
		JSONArray result = new JSONArray();
		for (JSONObject spot : rows("spots", "rid", rid)) {
			String id = spot.getString("scenic_spot_id");
			boolean tipsCollected = false;
			for (JSONObject tip : tips(id, "2", 1)) {
				tipsCollected |= caller != null && contains(tip.getJSONArray("collects"), caller.getString("uid"));
			}
			result.put(new JSONObject().put("scenic_spot_id", id).put("scenic_spot_name", spot.getString("scenic_spot_name"))
					.put("photo", Backend.url(spot.getString("photo"))).put("score", spot.getString("score"))
					.put("is_collect", collected(caller, SPOT, id) ? 1 : 0).put("is_tips_collect", tipsCollected ? 1 : 0)
					.put("gpx_id", spot.getString("gpx_id")).put("lat", spot.getString("lat")).put("lng", spot.getString("lng"))
					.put("brief", spot.getString("brief"))
					.put("audio", new JSONObject().put("src", Backend.url(spot.getString("audio")))
							.put("m3u8_src", Backend.url(spot.getString("audio")))));
		}
		return Backend.ok(new JSONObject().put("count", result.length()).put("totalPage", 1).put("nowPage", 1)
				.put("result", result));
	}

	/** One page (p, from 1) of the tips of a scenic area (type 1) or a spot (type 2), in the order asked. */
	static JSONObject tipsByRid(Map<String, String> p) throws JSONException {
		String type = p.get("type");
		String id = p.get("rid");
		if (!"1".equals(type) && !"2".equals(type)) {
			return Backend.fail("类型错误");
		}
		List<JSONObject> all = tips(id, type, OauthApi.number(p.get("order"), 1));
		JSONObject caller = store().caller(p);
		int size = store().seed.getInt("page_size");
		int page = Math.max(1, OauthApi.number(p.get("p"), 1));
		JSONArray result = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
			result.put(tip(all.get(i), caller));
		}
		return Backend.ok(new JSONObject().put("count", all.size()).put("totalPage", Math.max(1, (all.size() + size - 1) / size))
				.put("nowPage", page).put("result", result));
	}

	/** The caller's collected scenic areas (type 1), spots (2) or tips (4), the latest first. */
	static JSONObject collections(Map<String, String> p) throws JSONException {
		JSONObject caller = store().caller(p);
		if (caller == null) {
			return Backend.fail("请先登录");
		}
		String uid = caller.getString("uid");
		String type = p.get("type");
		JSONArray result = new JSONArray();
		if (TIP.equals(type)) {
			for (JSONObject feed : rows("feeds", "category", "6")) {
				if (contains(feed.getJSONArray("collects"), uid)) {
					result.put(tip(feed, caller));
				}
			}
			return Backend.ok(new JSONObject().put("count", result.length()).put("totalPage", 1).put("nowPage", 1)
					.put("result", result));
		}
		List<JSONObject> mine = rows("collections", "uid", uid);
		for (int i = mine.size() - 1; i >= 0; i--) {
			String id = mine.get(i).getString("id");
			if (AREA.equals(type) && AREA.equals(mine.get(i).getString("type"))) {
				JSONObject region = store().region(id);
				result.put(new JSONObject().put("id", id).put("scenic_region_name", region.getString("scenic_region_name"))
						.put("score", region.getString("score")).put("photo", Backend.url(region.getString("photo"))));
			} else if (SPOT.equals(type) && SPOT.equals(mine.get(i).getString("type"))) {
				JSONObject spot = store().find("spots", "scenic_spot_id", id);
				result.put(new JSONObject().put("id", id).put("scenic_spots_name", spot.getString("scenic_spot_name"))
						.put("rid", spot.getString("rid")).put("score", spot.getString("score"))
						.put("photo", Backend.url(spot.getString("photo"))));
			}
		}
		return Backend.ok(new JSONObject().put("result", result));
	}

	/** Collects (on) or uncollects the scenic area, spot or tip "rid" of the given type for the caller. */
	static JSONObject collect(Map<String, String> p, boolean on) throws JSONException {
		JSONObject caller = store().caller(p);
		if (caller == null) {
			return Backend.fail("请先登录");
		}
		String uid = caller.getString("uid");
		String type = p.get("type");
		String id = p.get("rid");
		if (TIP.equals(type)) {
			JSONObject feed = store().find("feeds", "feed_id", id);
			if (feed == null || !"6".equals(feed.getString("category"))) {
				return Backend.fail("小贴士不存在");
			}
			JSONArray collects = feed.getJSONArray("collects");
			remove(collects, uid);
			if (on) {
				collects.put(uid);
			}
		} else if (AREA.equals(type) ? store().region(id) != null
				: SPOT.equals(type) && store().find("spots", "scenic_spot_id", id) != null) {
			JSONArray collections = store().list("collections");
			for (int i = collections.length() - 1; i >= 0; i--) {
				JSONObject c = collections.getJSONObject(i);
				if (uid.equals(c.getString("uid")) && type.equals(c.getString("type")) && id.equals(c.getString("id"))) {
					collections.remove(i);
				}
			}
			if (on) {
				collections.put(new JSONObject().put("uid", uid).put("type", type).put("id", id));
			}
		} else {
			return Backend.fail("收藏的内容不存在");
		}
		return Backend.ok(new JSONObject().put("result", 1));
	}

	/** A silent MP3 (MPEG-1 Layer III, 32 kbit/s, 32 kHz, mono, two seconds) for an audio path the store names, else null. */
	static byte[] audio(String path) {
		if (store().find("spots", "audio", path) == null && store().find("scenic_details", "audio", path) == null) {
			return null;
		}
		byte[] frame = new byte[144]; // 144 * bitrate / sample rate; zero side info and data decode as silence
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0xFB;
		frame[2] = (byte) 0x18;
		frame[3] = (byte) 0xC4;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < 56; i++) { // 1152 samples a frame
			out.write(frame, 0, frame.length);
		}
		return out.toByteArray();
	}

	/** The rows of a seed list whose key holds the value. */
	private static List<JSONObject> rows(String list, String key, String value) {
		List<JSONObject> rows = new ArrayList<>();
		JSONArray all = store().list(list);
		for (int i = 0; i < all.length(); i++) {
			if (all.optJSONObject(i).optString(key).equals(value)) {
				rows.add(all.optJSONObject(i));
			}
		}
		return rows;
	}

	private static JSONObject detail(String rid) {
		JSONObject detail = store().find("scenic_details", "rid", rid);
		return detail == null ? new JSONObject() : detail;
	}

	private static boolean contains(JSONArray values, String value) {
		for (int i = 0; i < values.length(); i++) {
			if (values.optString(i).equals(value)) {
				return true;
			}
		}
		return false;
	}

	private static void remove(JSONArray values, String value) {
		for (int i = values.length() - 1; i >= 0; i--) {
			if (values.optString(i).equals(value)) {
				values.remove(i);
			}
		}
	}

	private static boolean collected(JSONObject caller, String type, String id) throws JSONException {
		if (caller == null) {
			return false;
		}
		for (JSONObject c : rows("collections", "uid", caller.getString("uid"))) {
			if (type.equals(c.getString("type")) && id.equals(c.getString("id"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The tips (posts of category 6) of a scenic area (type "1", by rid) or a spot (type "2"), in an order of the
	 * tips list: 1 most liked and collected, 2 latest, 3 most liked, 4 most collected; ties go to the latest.
	 */
	private static List<JSONObject> tips(String id, String type, int order) {
		List<JSONObject> tips = new ArrayList<>();
		for (JSONObject feed : rows("feeds", "category", "6")) {
			if (feed.optString("2".equals(type) ? "scenic_spot_id" : "rid").equals(id)) {
				tips.add(feed);
			}
		}
		Comparator<JSONObject> latest = Comparator.comparing((JSONObject f) -> f.optString("ctime")).reversed();
		Comparator<JSONObject> diggs = Comparator.comparingInt(f -> -f.optJSONArray("diggs").length());
		Comparator<JSONObject> collects = Comparator.comparingInt(f -> -f.optJSONArray("collects").length());
		Comparator<JSONObject> both = Comparator.comparingInt(
				f -> -f.optJSONArray("diggs").length() - f.optJSONArray("collects").length());
		tips.sort(order == 2 ? latest : (order == 3 ? diggs : order == 4 ? collects : both).thenComparing(latest));
		return tips;
	}

	/** The first page of tips of a place, as its page shows them. */
	private static JSONArray tips(String id, String type, int order, JSONObject caller) throws JSONException {
		JSONArray result = new JSONArray();
		List<JSONObject> tips = tips(id, type, order);
		for (int i = 0; i < Math.min(tips.size(), store().seed.getInt("page_size")); i++) {
			result.put(tip(tips.get(i), caller));
		}
		return result;
	}

	/** A tip as the tip lists and the pages read it (counts as numbers, one picture as a URL). */
	private static JSONObject tip(JSONObject feed, JSONObject caller) throws JSONException {
		JSONObject user = store().user(feed.getString("uid"));
		JSONArray pics = feed.getJSONArray("pics");
		String spotId = feed.getString("scenic_spot_id");
		JSONObject place = spotId.isEmpty() ? store().region(feed.getString("rid")) : store().find("spots", "scenic_spot_id", spotId);
		String uid = caller == null ? "" : caller.getString("uid");
		return new JSONObject().put("feed_id", feed.getString("feed_id")).put("feed_content", feed.getString("feed_content"))
				.put("uid", user.getString("uid")).put("uname", user.getString("uname")).put("photo", Backend.url(user.getString("photo")))
				.put("location", feed.getString("location")).put("area", store().area(feed.getString("area_id")).getString("title"))
				.put("ctime", feed.getString("ctime")).put("scenic_pic", Backend.url(place.getString("photo")))
				.put("pic", pics.length() == 0 ? "" : Backend.url(pics.getJSONObject(0).getString("url")))
				.put("is_collect", contains(feed.getJSONArray("collects"), uid) ? 1 : 0)
				.put("is_digg", contains(feed.getJSONArray("diggs"), uid) ? 1 : 0)
				.put("collect_count", feed.getJSONArray("collects").length()).put("digg_count", feed.getJSONArray("diggs").length())
				.put("scenic_spot_id", spotId).put("scenic_region_id", feed.getString("rid"));
	}

	/** The audio categories of a scenic area, which lead to the audio picker. */
	private static JSONArray categories(String rid) throws JSONException {
		JSONArray categories = new JSONArray();
		for (JSONObject c : rows("audio_categories", "rid", rid)) {
			JSONObject category = new JSONObject(c.toString());
			category.remove("spots");
			categories.put(category.put("logo", Backend.url(c.getString("logo"))));
		}
		return categories;
	}

	private static JSONObject share(String title, String text, String img, String path) throws JSONException {
		return new JSONObject().put("title", title).put("text", text).put("img", Backend.url(img)).put("url", Backend.HOST + path);
	}

	private static JSONArray album(String key, String id) throws JSONException {
		JSONArray album = new JSONArray();
		for (JSONObject a : rows("albums", key, id)) {
			album.put(new JSONObject().put("id", a.getString("id")).put("title", a.getString("title"))
					.put("cover", Backend.url(a.getString("cover"))));
		}
		return album;
	}
}
