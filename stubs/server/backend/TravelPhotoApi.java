// Part of the backend stand-in (see Backend): the TravelPhoto endpoints (journeys, tips and reviews
// as posts; their likes, comments and topics). Posts live in the store's "feeds" list.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

class TravelPhotoApi {

	static void register() {
		Backend.route("TravelPhoto/index", TravelPhotoApi::index);
		Backend.route("TravelPhoto/scenic_travel", TravelPhotoApi::scenicTravel);
		Backend.route("TravelPhoto/my_travel", TravelPhotoApi::myTravel);
		Backend.route("TravelPhoto/detail", TravelPhotoApi::detail);
		Backend.route("TravelPhoto/feed_send", TravelPhotoApi::feedSend);
		Backend.route("TravelPhoto/feed_remove", TravelPhotoApi::feedRemove);
		Backend.route("TravelPhoto/digg", TravelPhotoApi::digg);
		Backend.route("TravelPhoto/feed_diggs", TravelPhotoApi::feedDiggs);
		Backend.route("TravelPhoto/comment_send", TravelPhotoApi::commentSend);
		Backend.route("TravelPhoto/comment_list", TravelPhotoApi::commentList);
		Backend.route("TravelPhoto/get_topics", TravelPhotoApi::topics);
	}

	private static Store store() {
		return Backend.store();
	}

	/** The journeys (category 0) of everyone, newest first, one page (p from 1). */
	static JSONObject index(Map<String, String> p) {
		return journeys(p, f -> "0".equals(f.optString("category")));
	}

	/** The posts of a category, filtered by each of rid, scenic_spot_id, area_id and topic_id that is given. */
	static JSONObject scenicTravel(Map<String, String> p) {
		return journeys(p, f -> matches(f, p, "category") && matches(f, p, "rid") && matches(f, p, "scenic_spot_id")
				&& matches(f, p, "area_id") && matches(f, p, "topic_id"));
	}

	/** The journeys of the user named by uid, else of the caller. */
	static JSONObject myTravel(Map<String, String> p) {
		JSONObject caller = store().caller(p);
		String uid = empty(p.get("uid")) ? (caller == null ? null : caller.optString("uid")) : p.get("uid");
		if (uid == null) {
			return Backend.fail("请先登录");
		}
		return journeys(p, f -> "0".equals(f.optString("category")) && uid.equals(f.optString("uid")));
	}

	/** One post. */
	static JSONObject detail(Map<String, String> p) {
		JSONObject feed = feed(p.get("feed_id"));
		return feed == null ? Backend.fail("旅途不存在") : Backend.ok(journey(feed, store().caller(p)));
	}

	/** A new post of the caller; its place is the spot, region or city that it names. */
	static JSONObject feedSend(Map<String, String> p) {
		JSONObject caller = store().caller(p);
		if (caller == null) {
			return Backend.fail("请先登录");
		}
		String text = p.get("feed") == null ? "" : p.get("feed").trim();
		JSONArray pics = new JSONArray();
		try {
			pics = new JSONArray(empty(p.get("attach")) ? "[]" : p.get("attach"));
		} catch (JSONException e) {
			return Backend.fail("图片格式错误");
		}
		if (text.isEmpty() && pics.length() == 0) {
			return Backend.fail("内容不能为空");
		}
		try {
			JSONObject feed = new JSONObject().put("feed_id", OauthApi.nextId("feeds", "feed_id"))
					.put("uid", caller.getString("uid")).put("category", empty(p.get("category")) ? "0" : p.get("category"))
					.put("feed_content", text).put("ctime", OauthApi.now()).put("location", str(p.get("location")))
					.put("topic_id", OauthApi.number(p.get("topic_id"), 0)).put("score", str(p.get("score")))
					.put("pics", pics).put("diggs", new JSONArray()).put("collects", new JSONArray())
					.put("comments", new JSONArray());
			place(feed, str(p.get("scenic_spot_id")), str(p.get("rid")));
			store().list("feeds").put(feed);
			return Backend.ok(journey(feed, caller));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Removes a post of the caller's own; result false when it is someone else's or gone. */
	static JSONObject feedRemove(Map<String, String> p) {
		JSONObject caller = store().caller(p);
		if (caller == null) {
			return Backend.fail("请先登录");
		}
		JSONArray feeds = store().list("feeds");
		boolean removed = false;
		for (int i = 0; i < feeds.length(); i++) {
			JSONObject f = feeds.optJSONObject(i);
			if (f.optString("feed_id").equals(p.get("feed_id")) && f.optString("uid").equals(caller.optString("uid"))) {
				feeds.remove(i);
				removed = true;
				break;
			}
		}
		return OauthApi.data("result", removed);
	}

	/** Likes the post, or takes the caller's like back. */
	static JSONObject digg(Map<String, String> p) {
		JSONObject caller = store().caller(p);
		JSONObject feed = feed(p.get("feed_id"));
		if (caller == null) {
			return Backend.fail("请先登录");
		}
		if (feed == null) {
			return Backend.fail("旅途不存在");
		}
		JSONArray diggs = feed.optJSONArray("diggs");
		int at = indexOf(diggs, caller.optString("uid"));
		if (at >= 0) {
			diggs.remove(at);
		} else {
			diggs.put(caller.optString("uid"));
		}
		try {
			return Backend.ok(new JSONObject().put("result", 1).put("msg", at >= 0 ? "取消成功" : "赞成功"));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The users who like the post, latest first, one page (p from 1). */
	static JSONObject feedDiggs(Map<String, String> p) {
		JSONObject feed = feed(p.get("feed_id"));
		if (feed == null) {
			return Backend.fail("旅途不存在");
		}
		List<JSONObject> rows = new ArrayList<>();
		JSONArray diggs = feed.optJSONArray("diggs");
		try {
			for (int i = diggs.length() - 1; i >= 0; i--) {
				rows.add(new JSONObject().put("user", user(diggs.optString(i), false)));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return page(rows, OauthApi.number(p.get("p"), 1), 1);
	}

	/** A comment on the post, or an answer to one of its comments (to_comment_id, to_uid). */
	static JSONObject commentSend(Map<String, String> p) {
		JSONObject caller = store().caller(p);
		JSONObject feed = feed(p.get("feed_id"));
		String text = p.get("comment_data") == null ? "" : p.get("comment_data").trim();
		if (caller == null) {
			return Backend.fail("请先登录");
		}
		if (feed == null || text.isEmpty()) {
			return Backend.fail(feed == null ? "旅途不存在" : "评论不能为空");
		}
		try {
			int id = 0;
			JSONArray feeds = store().list("feeds");
			for (int i = 0; i < feeds.length(); i++) {
				id = Math.max(id, nextId(feeds.getJSONObject(i).getJSONArray("comments"), "comment_id"));
			}
			JSONObject comment = new JSONObject().put("comment_id", String.valueOf(id)).put("uid", caller.getString("uid"))
					.put("comment_data", text).put("ctime", OauthApi.now()).put("to_comment_id", str(p.get("to_comment_id")))
					.put("to_uid", str(p.get("to_uid")));
			feed.getJSONArray("comments").put(comment);
			return Backend.ok(comment(comment).put("touser", user(comment.getString("to_uid"), false)));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The comments of the post, latest first, one page (p from 0). */
	static JSONObject commentList(Map<String, String> p) {
		JSONObject feed = feed(p.get("feed_id"));
		if (feed == null) {
			return Backend.fail("旅途不存在");
		}
		List<JSONObject> rows = new ArrayList<>();
		JSONArray comments = feed.optJSONArray("comments");
		try {
			for (int i = comments.length() - 1; i >= 0; i--) {
				JSONObject c = comments.getJSONObject(i);
				JSONObject to = user(c.optString("to_uid"), false);
				rows.add(comment(c).put("touser", new JSONObject().put("uid", to.getString("uid")).put("uname", to.getString("uname"))));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return page(rows, OauthApi.number(p.get("p"), 0), 0);
	}

	/** The topics of a category. */
	static JSONObject topics(Map<String, String> p) {
		JSONArray result = new JSONArray();
		JSONArray topics = store().list("topics");
		for (int i = 0; i < topics.length(); i++) {
			if (matches(topics.optJSONObject(i), p, "category", "category_id")) {
				result.put(topics.optJSONObject(i));
			}
		}
		return OauthApi.data("result", result);
	}

	/** The page of the posts that pass the filter, newest first, as the app's journey list. */
	private static JSONObject journeys(Map<String, String> p, Predicate<JSONObject> filter) {
		JSONObject caller = store().caller(p);
		JSONArray feeds = store().list("feeds");
		List<JSONObject> rows = new ArrayList<>();
		for (int i = feeds.length() - 1; i >= 0; i--) {
			if (filter.test(feeds.optJSONObject(i))) {
				rows.add(journey(feeds.optJSONObject(i), caller));
			}
		}
		return page(rows, OauthApi.number(p.get("p"), 1), 1);
	}

	/** Page p of the rows; pages count from first (0 or 1). A page past the end is empty. */
	private static JSONObject page(List<JSONObject> rows, int p, int first) {
		int size = store().seed.optInt("feed_page_size", 10);
		int totalPage = (rows.size() + size - 1) / size;
		int from = Math.max(0, (p - first) * size);
		try {
			return Backend.ok(new JSONObject().put("count", rows.size()).put("totalPage", totalPage).put("nowPage", p)
					.put("result", new JSONArray(rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())))));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A post as the app reads it (every key that JsonUtils.getJourney and NetTravel read). */
	static JSONObject journey(JSONObject f, JSONObject caller) {
		String me = caller == null ? "" : caller.optString("uid");
		try {
			JSONArray diggs = new JSONArray();
			JSONArray uids = f.getJSONArray("diggs");
			for (int i = uids.length() - 1; i >= 0; i--) {
				diggs.put(new JSONObject().put("user", user(uids.getString(i), false)));
			}
			JSONArray pics = new JSONArray();
			JSONArray own = f.getJSONArray("pics");
			for (int i = 0; i < own.length(); i++) {
				JSONObject pic = own.getJSONObject(i);
				pics.put(new JSONObject().put("url", Backend.url(pic.getString("url"))).put("w", pic.getInt("w")).put("h", pic.getInt("h")));
			}
			JSONObject user = user(f.getString("uid"), false);
			String img = pics.length() > 0 ? pics.getJSONObject(0).getString("url") : user.getString("photo");
			return new JSONObject().put("diggs", diggs).put("location_type", f.optString("location_type", "0"))
					.put("location_id", f.optString("location_id")).put("feed_id", f.getString("feed_id"))
					.put("ctime", f.getString("ctime")).put("digg_count", uids.length())
					.put("collect_count", f.getJSONArray("collects").length())
					.put("comment_count", f.getJSONArray("comments").length())
					.put("feed_content", f.getString("feed_content")).put("is_digg", indexOf(uids, me) >= 0 ? 1 : 0)
					.put("is_collect", indexOf(f.getJSONArray("collects"), me) >= 0 ? 1 : 0)
					.put("location", f.optString("location")).put("topic_id", f.optInt("topic_id"))
					.put("share", new JSONObject().put("url", Backend.url("/share/feed/" + f.getString("feed_id")))
							.put("ico", user.getString("photo")).put("img", img).put("text", f.getString("feed_content"))
							.put("title", user.getString("uname") + "的旅途"))
					.put("user", user).put("pic", pics);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A stored comment with its author, as comment_send and comment_list give it. */
	private static JSONObject comment(JSONObject c) throws JSONException {
		return new JSONObject().put("comment_id", c.getString("comment_id")).put("comment_data", c.getString("comment_data"))
				.put("ctime", c.getString("ctime")).put("user", user(c.getString("uid"), true));
	}

	/** {uid, uname, sex, photo} of a user (sex a number when asked); blank values for no user. */
	static JSONObject user(String uid, boolean numericSex) throws JSONException {
		JSONObject u = store().user(uid);
		JSONObject o = new JSONObject().put("uid", u == null ? "" : uid).put("uname", u == null ? "" : u.getString("uname"))
				.put("photo", u == null ? "" : Backend.url(u.getString("photo")));
		String sex = u == null ? "0" : u.optString("sex", "0");
		return numericSex ? o.put("sex", OauthApi.number(sex, 0)) : o.put("sex", sex);
	}

	/** Sets location_type/location_id, rid and area_id from the spot or region id, else from the place's name. */
	private static void place(JSONObject feed, String spotId, String rid) throws JSONException {
		String name = feed.getString("location");
		JSONObject spot = empty(spotId) ? store().find("spots", "scenic_spot_name", name) : store().find("spots", "scenic_spot_id", spotId);
		JSONObject region = store().region(spot != null ? spot.getString("rid") : rid);
		region = region != null || !empty(rid) ? region : store().find("regions", "scenic_region_name", name);
		JSONObject area = region != null ? store().area(region.getString("area_id")) : store().find("areas", "title", name);
		String type = spot != null ? "4" : region != null ? "3" : area != null ? "2" : "0";
		String id = spot != null ? spot.getString("scenic_spot_id") : region != null ? region.getString("rid")
				: area != null ? area.getString("area_id") : "";
		feed.put("location_type", type).put("location_id", id).put("scenic_spot_id", spot == null ? "" : spot.getString("scenic_spot_id"))
				.put("rid", region == null ? "" : region.getString("rid")).put("area_id", area == null ? "" : area.getString("area_id"));
	}

	private static JSONObject feed(String id) {
		return store().find("feeds", "feed_id", id);
	}

	/** True when the request leaves the parameter out (or empty), or the row's value equals it. */
	private static boolean matches(JSONObject row, Map<String, String> p, String key, String... rowKey) {
		String want = p.get(key);
		return empty(want) || want.equals(row.optString(rowKey.length > 0 ? rowKey[0] : key));
	}

	private static int indexOf(JSONArray values, String value) {
		for (int i = 0; i < values.length(); i++) {
			if (values.optString(i).equals(value)) {
				return i;
			}
		}
		return -1;
	}

	private static int nextId(JSONArray rows, String key) {
		int max = 0;
		for (int i = 0; i < rows.length(); i++) {
			max = Math.max(max, OauthApi.number(rows.optJSONObject(i).optString(key), 0));
		}
		return max + 1;
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}
}
