/*
 * Replacement cloud server written for this project: a stand-in that keeps everything on this machine (no real cloud).
 * Http: the request/response/error types and the body parsing (query, form, multipart, JSON) the handlers share.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Req reads the whole body once, when it is built, and fills q from the raw query, then fills form
 * or files from a url-encoded or multipart body. Handlers read parameters through p(), need() or
 * json(), which parses the body lazily and caches the result. Refusals are thrown as Fail, and
 * handlers answer with a Resp built by json(), bytes() or html().
 */
final class Http {
	static final Gson GSON = new Gson();

	private Http() {
	}

	/** A request as the handlers see it: path, query and form/multipart fields, files, raw body. */
	static final class Req {
		final String method, path, host;
		final HttpExchange ex;
		final byte[] body;
		final Map<String, String> q = new HashMap<>(), form = new HashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
		private JsonObject json;

		Req(HttpExchange ex) throws IOException {
			this.ex = ex;
			method = ex.getRequestMethod();
			path = ex.getRequestURI().getRawPath();
			String h = ex.getRequestHeaders().getFirst("Host");
			host = h == null ? "localhost:" + CloudServer.USER_PORT : h;
			body = ex.getRequestBody().readAllBytes();
			parse(ex.getRequestURI().getRawQuery(), q);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type == null) {
				return;
			}
			if (type.startsWith("application/x-www-form-urlencoded")) {
				parse(new String(body, StandardCharsets.UTF_8), form);
			} else if (type.startsWith("multipart/form-data")) {
				multipart(type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
			}
		}

		/** A form field, else a query parameter; null when absent. */
		String p(String k) {
			String v = form.get(k);
			return v != null ? v : q.get(k);
		}

		/** A parameter that must be present and not blank (400001 otherwise). */
		String need(String k) {
			String v = p(k);
			if (v == null || v.trim().isEmpty()) {
				throw new Fail(400, 400001, "缺少参数 " + k);
			}
			return v.trim();
		}

		String header(String name) {
			return ex.getRequestHeaders().getFirst(name);
		}

		/** The JSON body of the /v1 calls (sent as text/plain); an empty body is an empty object. */
		JsonObject json() {
			if (json == null) {
				String s = new String(body, StandardCharsets.UTF_8).trim();
				try {
					json = s.isEmpty() ? new JsonObject() : JsonParser.parseString(s).getAsJsonObject();
				} catch (RuntimeException e) {
					throw new Fail(400, 400001, "请求体不是 JSON 对象");
				}
			}
			return json;
		}

		String js(String k) {
			JsonObject o = json();
			if (!o.has(k) || o.get(k).isJsonNull() || o.get(k).getAsString().trim().isEmpty()) {
				throw new Fail(400, 400001, "缺少参数 " + k);
			}
			return o.get(k).getAsString().trim();
		}

		private void multipart(String boundary) {
			byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int at = indexOf(body, sep, 0);
			while (at >= 0) {
				int start = at + sep.length + 2, next = indexOf(body, sep, start);
				int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				if (next < 0 || headEnd < 0 || headEnd > next) {
					break;
				}
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				String name = head.replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
				byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
				if (head.contains("filename=")) {
					files.put(name, data);
				} else {
					form.put(name, new String(data, StandardCharsets.UTF_8));
				}
				at = next;
			}
		}
	}

	/** A response: status, content type, extra headers and body. */
	static final class Resp {
		int status = 200;
		String type;
		byte[] body;
		final Map<String, String> headers = new LinkedHashMap<>();

		Resp(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	/** A refusal: HTTP status, error code and message; CloudServer writes it in the caller's dialect. */
	static final class Fail extends RuntimeException {
		final int status, code;

		Fail(int status, int code, String msg) {
			super(msg);
			this.status = status;
			this.code = code;
		}
	}

	static Resp json(Object o) {
		return new Resp(200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
	}

	static Resp bytes(byte[] data, String type) {
		return new Resp(200, type, data);
	}

	static Resp html(String s) {
		return new Resp(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	/** An ordered JSON object from alternating keys and values. */
	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static String hex() {
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}

	static String mime(String name) {
		String t = URLConnection.guessContentTypeFromName(name);
		return t == null ? "application/octet-stream" : t;
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static void parse(String raw, Map<String, String> into) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
