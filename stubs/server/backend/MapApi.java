// Part of the backend stand-in (see Backend): the scenic map's endpoints (the engine's icon pack
// and theme, a play line's spots) and the files the map downloads: each region's map package (its
// scenic_details' map_data), built from the store (its spots and facilities), the icon pack and
// the theme.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

class MapApi {
	/** POI types of a package, as the engine's layers: 1 spot, 2 toilet, 3 shop, 4 door. */
	static final int SPOT = 1;

	static void register() {
		Backend.route("Scenic/getMarkerTypeIcon", MapApi::markerTypeIcon);
		Backend.route("Scenic/get_play_info", MapApi::playInfo);
		Backend.files("/map/", MapApi::file);
	}

	private static Store store() {
		return Backend.store();
	}

	/** The icon pack and theme of the engine version asked: their URLs and version. */
	static JSONObject markerTypeIcon(Map<String, String> p) {
		JSONObject res = store().find("map_res", "engine", p.get("engine"));
		if (res == null) {
			return Backend.fail("暂无该地图引擎的资源");
		}
		try {
			String version = res.getString("version");
			String dir = "/map/" + res.getString("engine") + "/" + version;
			return Backend.ok(new JSONObject().put("packet_url", Backend.url(dir + "/res.zip")).put("version", version)
					.put("theme_url", Backend.url(dir + "/theme.zip")));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The spots a play line passes, in its order. */
	static JSONObject playInfo(Map<String, String> p) {
		JSONObject play = store().find("lines", "id", p.get("id"));
		if (play == null) {
			return Backend.fail("没有这条线路");
		}
		try {
			JSONArray passSpot = new JSONArray();
			JSONArray ids = play.getJSONArray("spots");
			for (int i = 0; i < ids.length(); i++) {
				JSONObject spot = store().find("spots", "scenic_spot_id", ids.getString(i));
				String audio = Backend.url(spot.getString("audio"));
				passSpot.put(new JSONObject().put("scenic_spot_id", spot.getString("scenic_spot_id"))
						.put("scenic_spot_name", spot.getString("scenic_spot_name"))
						.put("photo", Backend.url(spot.getString("photo"))).put("score", spot.getString("score"))
						.put("map_spot_id", spot.getString("map_spot_id")).put("lat", spot.getString("lat"))
						.put("lng", spot.getString("lng")).put("gpx_id", spot.getString("gpx_id"))
						.put("audio", new JSONArray().put(new JSONObject().put("src", audio).put("m3u8_src", audio)
								.put("title", spot.getString("scenic_spot_name")))));
			}
			return Backend.ok(new JSONObject().put("pass_spot", passSpot));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A file under /map/: a region's map package, at its map_data; ENGINE/VERSION/res.zip and
	 * theme.zip, the icon pack and the theme of an engine, in their current version. Null when
	 * there is none.
	 */
	static byte[] file(String path) {
		String[] part = path.substring("/map/".length()).split("/");
		try {
			JSONObject map = store().find("scenic_details", "map_data", path);
			if (map != null) {
				return zip("scenic" + map.getString("rid") + ".map", pack(map.getString("rid")));
			}
			JSONObject res = part.length == 3 ? store().find("map_res", "engine", part[0]) : null;
			if (res == null || !part[1].equals(res.getString("version"))) {
				return null;
			}
			if (part[2].equals("theme.zip")) {
				return zip("JQBMapTheme/theme.txt", ("engine=" + part[0] + "\nversion=" + part[1] + "\n").getBytes(StandardCharsets.UTF_8));
			}
			if (part[2].equals("res.zip")) {
				Object[] entries = {"JQBMapRes/northFlag.png", png(64, 64, Color.RED), "JQBMapRes/view.png", png(48, 48, Color.ORANGE),
						"JQBMapRes/toilet.png", png(48, 48, Color.BLUE), "JQBMapRes/shop.png", png(48, 48, Color.MAGENTA),
						"JQBMapRes/passageway.png", png(48, 48, Color.GREEN)};
				return zip(entries);
			}
			return null;
		} catch (JSONException | IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A region's map package: the SQL of its POI table i_view_p, its spots and then its facilities. */
	static byte[] pack(String rid) throws JSONException {
		StringBuilder sql = new StringBuilder("CREATE TABLE i_view_p (name TEXT, type INTEGER, ID_ INTEGER PRIMARY KEY, MYGEOMTRISTRIP TEXT);\n");
		JSONArray spots = store().list("spots");
		for (int i = 0; i < spots.length(); i++) {
			JSONObject spot = spots.getJSONObject(i);
			if (spot.getString("rid").equals(rid) && !spot.optString("gpx_id").isEmpty()) {
				poi(sql, spot.getString("scenic_spot_name"), SPOT, spot.getString("gpx_id"), spot);
			}
		}
		JSONArray facilities = store().list("facilities");
		for (int i = 0; i < facilities.length(); i++) {
			JSONObject f = facilities.getJSONObject(i);
			if (f.getString("rid").equals(rid)) {
				poi(sql, f.getString("name"), f.getInt("type"), f.getString("id"), f);
			}
		}
		return sql.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static void poi(StringBuilder sql, String name, int type, String id, JSONObject at) throws JSONException {
		sql.append("INSERT INTO i_view_p VALUES ('").append(name.replace("'", "''")).append("', ").append(type).append(", ")
				.append(Integer.parseInt(id)).append(", '").append(Double.parseDouble(at.getString("lng"))).append(' ')
				.append(Double.parseDouble(at.getString("lat"))).append("');\n");
	}

	/** A zip of the given entries: name, bytes, name, bytes… */
	private static byte[] zip(Object... entries) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			for (int i = 0; i < entries.length; i += 2) {
				zip.putNextEntry(new ZipEntry((String) entries[i]));
				zip.write((byte[]) entries[i + 1]);
				zip.closeEntry();
			}
		}
		return out.toByteArray();
	}

	/** A plain icon: one solid colour. */
	private static byte[] png(int w, int h, Color color) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, w, h);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
