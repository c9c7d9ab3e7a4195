// Part of the backend stand-in (see Backend). Stands in for Qiniu's cloud storage too, which can't be
// had: the backend's upload token (Oauth/get_qiniu_token), Qiniu's form-upload host (the SDK's
// Config.UP_HOST and its backup), which checks the token and stores the file, and the bucket's
// domain, which serves the stored files back. stubs/hosts points those host names here.
package backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class QiniuApi {
	/** The bucket's domain, where uploaded files are served. */
	static final String BUCKET = "tips.qiniu-bucket.example";
	/** How long an upload token holds, as Qiniu's put policy deadline. */
	static final long TOKEN_LIFE_MS = 3600_000;

	static void register() {
		Backend.route("Oauth/get_qiniu_token", QiniuApi::token);
		Backend.host("upload.qiniu.com", QiniuApi::upload);
		Backend.host("up.qiniu.com", QiniuApi::upload);
		Backend.host(BUCKET, QiniuApi::file);
	}

	/** A new upload token and the domain that the uploaded files are served from. */
	static JSONObject token(Map<String, String> p) {
		String token = "standin:" + UUID.randomUUID().toString().replace("-", "");
		Backend.store().uploadTokens.put(token, System.currentTimeMillis() + TOKEN_LIFE_MS);
		try {
			return Backend.ok(new JSONObject().put("token", token).put("domain", "http://" + BUCKET + "/"));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Form upload (multipart: token, key?, file): checks the token, stores the file under its key or its hash. */
	static void upload(HttpExchange ex) throws IOException {
		Map<String, byte[]> parts = multipart(ex);
		String token = text(parts.get("token"));
		byte[] file = parts.get("file");
		JSONObject answer = new JSONObject();
		int code;
		try {
			synchronized (Backend.class) {
				Long deadline = Backend.store().uploadTokens.get(token);
				if (deadline == null || deadline < System.currentTimeMillis()) {
					code = 401;
					answer.put("error", deadline == null ? "bad token" : "expired token");
				} else if (file == null) {
					code = 400;
					answer.put("error", "file is empty");
				} else {
					String hash = hash(file);
					String key = parts.containsKey("key") ? text(parts.get("key")) : hash;
					Backend.store().files.put(key, file);
					code = 200;
					answer.put("hash", hash).put("key", key);
				}
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		reqId(ex);
		Backend.send(ex, code, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Qiniu's request id header, which the SDK looks for under the exact name X-Reqid. The JDK's server
	 * writes header names as put in its Headers map, but its put turns them to X-reqid: so it is put in
	 * the map itself (the surefire argLine opens com.sun.net.httpserver for this).
	 */
	@SuppressWarnings("unchecked")
	private static void reqId(HttpExchange ex) {
		try {
			java.lang.reflect.Field map = Headers.class.getDeclaredField("map");
			map.setAccessible(true);
			((Map<String, List<String>>) map.get(ex.getResponseHeaders()))
					.put("X-Reqid", Collections.singletonList(UUID.randomUUID().toString()));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The bucket's domain: a stored file by its key (the query, e.g. imageView2, is ignored). */
	static void file(HttpExchange ex) throws IOException {
		byte[] file;
		synchronized (Backend.class) {
			file = Backend.store().files.get(ex.getRequestURI().getPath().substring(1));
		}
		if (file == null) {
			Backend.send(ex, 404, "application/json", "{\"error\":\"no such file\"}".getBytes(StandardCharsets.UTF_8));
		} else {
			Backend.send(ex, 200, "image/jpeg", file);
		}
	}

	/** The parts of a multipart/form-data body, by field name. */
	static Map<String, byte[]> multipart(HttpExchange ex) throws IOException {
		Map<String, byte[]> parts = new HashMap<>();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		int at = type.indexOf("boundary=");
		// ISO-8859-1 keeps each byte as one char, so the file's bytes come back unchanged.
		String body = new String(Backend.readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
		if (at < 0) {
			return parts;
		}
		String boundary = "--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim();
		for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (head < 0 || name < 0 || name > head) {
				continue;
			}
			String field = part.substring(name + 6, part.indexOf('"', name + 6));
			String value = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			parts.put(field, value.getBytes(StandardCharsets.ISO_8859_1));
		}
		return parts;
	}

	private static String text(byte[] bytes) {
		return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
	}

	private static String hash(byte[] bytes) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
