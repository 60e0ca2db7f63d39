/*
 * Replacement cloud server written for this project: a stand-in that keeps everything on this machine (no real cloud).
 * DocApi: the document server (/v1/*), object storage (/oss/*), thumbnails and playback (/api/efshttp/file), public
 * links (/link/*) and the document preview page (/ and /cloudDisk/preview). Errors: {"errcode","errmsg"}.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import stubserver.Http.Fail;
import stubserver.Http.Req;
import stubserver.Http.Resp;
import stubserver.State.Doc;
import stubserver.State.Mark;
import stubserver.State.User;

import static stubserver.Http.json;
import static stubserver.Http.obj;

/**
 * Routes each request by path: /v1 calls are dispatched on the path plus the method query
 * parameter after UserApi.auth, and they read and change the shared State maps. Uploads take three
 * steps: osbeginupload adds a pending Doc and hands out a PUT ticket, storage() stores the bytes
 * under that ticket, and osendupload finishes only once those bytes have arrived. Every lookup
 * goes through access(), which hides pending uploads and other users' documents, and right() tests
 * permission bits of Doc.attr. The preview page wraps stored marks in spans whose character
 * offsets match those counted by the page script.
 */
final class DocApi {
	/** What the WebView fetches for "/#cloudDisk/preview?…" (the fragment is not sent): it moves on to /cloudDisk/preview?…. */
	private static final String LOADER = """
			<!DOCTYPE html><html><head><meta charset="utf-8"><title>Cloud documents</title></head><body>
			<p>Replacement cloud server of this project.</p>
			<script>var h=location.hash,i=h.indexOf('?');
			if(h.indexOf('#cloudDisk/preview')==0&&i>0)location.replace('/cloudDisk/preview'+h.substring(i));</script></body></html>
			""";
	/**
	 * The preview page's script: the app calls addTempTag_mobile(), removeTemp(), tempToFormal(id), removeFormal(id); the page
	 * calls the JavaScript interface of appwidght.CustomWebView, NativeBridge: convertDone(), selectText(content, markPos,
	 * pageStart, pageEnd), clickMark(int id, markInfo), clickView(). markPos is "start,end" (character offsets in the text).
	 */
	private static final String SCRIPT = """
			var B=window.NativeBridge,doc=document.getElementById('doc'),sel=null;
			function off(n,o){var w=document.createTreeWalker(doc,4),t,c=0;while((t=w.nextNode())){if(t===n)return c+o;c+=t.length;}return c;}
			function unwrap(e){while(e.firstChild)e.parentNode.insertBefore(e.firstChild,e);e.parentNode.removeChild(e);}
			document.addEventListener('selectionchange',function(){var s=getSelection();if(s.rangeCount&&!s.isCollapsed)sel=s.getRangeAt(0).cloneRange();});
			function addTempTag_mobile(){if(!sel)return;var a=off(sel.startContainer,sel.startOffset),b=off(sel.endContainer,sel.endOffset),
			t=sel.toString(),s=document.createElement('span');s.className='temp';s.appendChild(sel.extractContents());sel.insertNode(s);
			getSelection().removeAllRanges();sel=null;if(B)B.selectText(t,a+','+b,'1','1');}
			function removeTemp(){[].forEach.call(document.querySelectorAll('.temp'),unwrap);}
			function tempToFormal(id){[].forEach.call(document.querySelectorAll('.temp'),function(s){s.className='mark';s.setAttribute('data-id',id);});}
			function removeFormal(id){[].forEach.call(document.querySelectorAll('.mark[data-id="'+id+'"]'),unwrap);}
			doc.addEventListener('click',function(e){var m=e.target.closest('.mark');if(B){if(m)B.clickMark(+m.getAttribute('data-id'),m.textContent);else B.clickView();}});
			if(B)B.convertDone();
			""";

	Resp handle(Req r, State st) throws IOException {
		String p = r.path;
		if (p.startsWith("/v1/")) {
			return v1(r, st, p.substring(4) + "?" + r.q.get("method"));
		} else if (p.startsWith("/oss/")) {
			return storage(r, st);
		} else if (p.equals("/api/efshttp/file")) {
			return efs(r, st);
		} else if (p.startsWith("/link/")) {
			return link(st, p.substring(6));
		} else if (p.equals("/")) {
			return Http.html(LOADER);
		} else if (p.equals("/cloudDisk/preview")) {
			try {
				return preview(r, st);
			} catch (Fail f) { // still a page, and it still reports that the conversion is over
				Resp resp = Http.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><p>" + Http.esc(f.getMessage())
						+ "</p><script>if(window.NativeBridge)NativeBridge.convertDone();</script></body></html>");
				resp.status = f.status;
				return resp;
			}
		}
		throw new Fail(404, 404006, "没有这个资源");
	}

	private Resp v1(Req r, State st, String op) {
		User u = UserApi.auth(st, r.q.get("tokenid"), r.q.get("userid"));
		JsonObject o = r.json();
		switch (op) {
			case "entrydoc?get": {
				List<Object> l = new ArrayList<>();
				for (Doc d : st.docs.values()) {
					if (d.parent == null && d.owner.equals(u.id)) {
						l.add(obj("docid", d.docid, "doctype", d.doctype, "docname", d.name, "size", -1, "attr", d.attr, "otag", d.rev));
					}
				}
				return json(obj("docinfos", l));
			}
			case "dir?list": {
				Doc dir = folder(st, u, r.js("docid"));
				String by = o.has("by") ? o.get("by").getAsString() : "name";
				Comparator<Doc> c = "size".equals(by) ? Comparator.comparingLong(Doc::size)
						: "time".equals(by) ? Comparator.comparingLong(x -> x.modified) : Comparator.comparing(x -> x.name, String.CASE_INSENSITIVE_ORDER);
				List<Doc> kids = st.children(dir.docid);
				kids.sort(o.has("sort") && "desc".equals(o.get("sort").getAsString()) ? c.reversed() : c);
				List<Object> dirs = new ArrayList<>(), files = new ArrayList<>();
				for (Doc d : kids) {
					(d.dir ? dirs : files).add(obj("docid", d.docid, "name", d.name, "rev", d.rev, "size", d.size(), "modified", d.modified,
							"client_mtime", d.clientMtime, "editor", d.editor, "attr", d.attr));
				}
				return json(obj("dirs", dirs, "files", files));
			}
			case "dir?create": {
				Doc parent = folder(st, u, r.js("docid"));
				right(parent, State.CREATE);
				String name = name(r.js("name"));
				if (st.child(parent.docid, name) != null) {
					throw new Fail(403, 403039, "已存在同名文件或文件夹：" + name);
				}
				Doc d = st.add(parent, u, parent.doctype, name, null);
				return json(obj("docid", d.docid, "rev", d.rev, "modified", d.modified));
			}
			case "file?delete": {
				Doc d = access(st, u, r.js("docid"));
				if (d.parent == null) {
					throw new Fail(403, 403002, "入口文档不能删除");
				}
				right(d, State.DELETE);
				List<String> gone = new ArrayList<>();
				for (String id : st.docs.keySet()) {
					if (id.equals(d.docid) || id.startsWith(d.docid + "/")) {
						gone.add(id);
					}
				}
				gone.forEach(st.docs::remove);
				st.marks.values().removeIf(m -> gone.contains("gns://" + m.docid));
				return json(obj());
			}
			case "file?rename": {
				Doc d = access(st, u, r.js("docid"));
				String name = name(r.js("name"));
				if (d.parent == null) {
					throw new Fail(403, 403002, "入口文档不能重命名");
				}
				right(d, State.RENAME);
				Doc same = st.child(d.parent, name);
				if (same != null && same != d) {
					throw new Fail(403, 403039, "已存在同名文件或文件夹：" + name);
				}
				d.name = name;
				return json(obj("name", name));
			}
			case "link?open": {
				Doc d = access(st, u, r.js("docid"));
				if (d.link != null) {
					throw new Fail(403, 403013, "外链已开启");
				}
				d.link = Http.hex().toLowerCase();
				return json(obj("link", d.link));
			}
			case "link?getdetail": {
				Doc d = access(st, u, r.js("docid"));
				return json(obj("link", d.link == null ? "" : d.link));
			}
			case "redirect?gethostinfo":
				return json(obj("host", r.host.replaceFirst(":\\d+$", ""), "https_port", String.valueOf(CloudServer.HTTPS_PORT)));
			case "quota?getuserquota": {
				List<Object> l = new ArrayList<>();
				for (String t : State.CATEGORIES.keySet()) {
					// one quota per user, reported with the personal documents; the fourth type is spelt as the app reads it
					l.add(obj("doctype", t.equals("customdoc") ? "costomdoc" : t, "used", st.used(u, t), "quota", t.equals("userdoc") ? u.quota : 0));
				}
				return json(obj("quotainfos", l));
			}
			case "file?osdownload": {
				Doc d = file(st, u, r.js("docid"));
				right(d, State.DOWNLOAD);
				return json(obj("size", d.size(), "name", d.name, "modified", d.modified, "client_mtime", d.clientMtime, "editor", d.editor,
						"rev", d.rev, "authrequest", ticket(st, r, d, "GET")));
			}
			case "file?osbeginupload": {
				Doc parent = folder(st, u, r.js("docid"));
				right(parent, State.CREATE);
				String name = name(r.js("name"));
				long length = o.has("length") ? o.get("length").getAsLong() : 0;
				if (st.used(u, null) + length > u.quota) {
					throw new Fail(403, 403001, "配额已满");
				}
				Doc d = st.add(parent, u, parent.doctype, free(st, parent.docid, name), new byte[0]);
				d.pending = true;
				d.clientMtime = o.has("client_mtime") ? o.get("client_mtime").getAsLong() : d.clientMtime;
				return json(obj("docid", d.docid, "rev", d.rev, "name", d.name, "authrequest", ticket(st, r, d, "PUT")));
			}
			case "file?osendupload": {
				Doc d = st.docs.get(r.js("docid"));
				if (d == null || !d.owner.equals(u.id) || !d.rev.equals(r.js("rev")) || !d.received) {
					throw new Fail(404, 404006, "上传的文件不存在");
				}
				d.name = free(st, d.parent, d.name); // another upload of the same name may have finished meanwhile
				d.pending = false;
				d.modified = System.currentTimeMillis() * 1000;
				return json(obj("modified", d.modified, "editor", d.editor, "name", d.name));
			}
			case "file?playinfo": {
				Doc d = file(st, u, r.js("docid"));
				// nothing to transcode here: the stored bytes are played as they are, so the answer is "ready" (2)
				return json(obj("status", 2, "docid", d.docid, "definition", o.has("definition") ? o.get("definition").getAsString() : "od"));
			}
			default:
				throw new Fail(404, 404006, "没有这个接口：" + op);
		}
	}

	/** authrequest: method, URL on this server, then "Name: value" headers (the ticket is checked by storage()). */
	private static List<String> ticket(State st, Req r, Doc d, String method) {
		String t = Http.hex();
		st.tickets.put(t, new String[] {method, d.docid, d.rev});
		List<String> l = new ArrayList<>(List.of(method, "http://" + r.host + "/oss/" + d.docid.substring(d.docid.lastIndexOf('/') + 1),
				"Authorization: AS " + t));
		if (method.equals("PUT")) {
			l.add("Content-Type: application/octet-stream");
		}
		return l;
	}

	/** Object storage: GET (with Range) and PUT of the bytes a ticket allows. */
	private static Resp storage(Req r, State st) {
		String a = r.header("Authorization");
		String[] t = a == null ? null : st.tickets.get(a.replaceFirst("^AS ", ""));
		if (t == null || !t[0].equals(r.method)) {
			throw new Fail(403, 403002, "签名无效");
		}
		Doc d = st.docs.get(t[1]);
		if (d == null || !d.docid.endsWith("/" + r.path.substring(5)) || !d.rev.equals(t[2])) {
			throw new Fail(404, 404006, "文件不存在");
		}
		if (r.method.equals("PUT")) {
			d.data = r.body;
			d.received = true;
			return new Resp(200, null, null);
		}
		return range(r, d.data, Http.mime(d.name));
	}

	/** The bytes, or the part a "Range: bytes=s-e" asks for (206). */
	static Resp range(Req r, byte[] data, String type) {
		Resp resp = Http.bytes(data, type);
		resp.headers.put("Accept-Ranges", "bytes");
		String h = r.header("Range");
		if (h != null && h.trim().toLowerCase().matches("bytes=\\d*-\\d*")) {
			String[] se = h.trim().substring(6).split("-", -1);
			int n = data.length, s, e;
			if (se[0].isEmpty()) {
				s = Math.max(0, n - UserApi.num(se[1], 0));
				e = n - 1;
			} else {
				s = UserApi.num(se[0], 0);
				e = se[1].isEmpty() ? n - 1 : Math.min(UserApi.num(se[1], 0), n - 1);
			}
			if (s >= n || s > e) {
				throw new Fail(416, 400001, "请求的范围无效");
			}
			resp.status = 206;
			resp.body = Arrays.copyOfRange(data, s, e + 1);
			resp.headers.put("Content-Range", "bytes " + s + "-" + e + "/" + n);
		}
		return resp;
	}

	/** Thumbnails of pictures and videos, and a video's HLS playlist with its one segment (the stored bytes). */
	private static Resp efs(Req r, State st) throws IOException {
		String tokenid = r.q.get("tokenid"), method = String.valueOf(r.q.get("method")), q = r.q.get("q");
		User u = UserApi.auth(st, tokenid, r.q.get("userid"));
		if (method.equals("playdata")) {
			Doc d = file(st, u, r.q.get("docid"));
			return range(r, d.data, Http.mime(d.name));
		}
		JsonObject o;
		try {
			o = JsonParser.parseString(q.endsWith(".m3u8") ? q.substring(0, q.length() - 5) : q).getAsJsonObject();
		} catch (RuntimeException e) {
			throw new Fail(400, 400001, "参数 q 不对");
		}
		Doc d = file(st, u, o.has("docid") ? o.get("docid").getAsString() : null);
		if (method.equals("play")) {
			String seg = "/api/efshttp/file?method=playdata&userid=" + enc(u.id) + "&tokenid=" + enc(tokenid) + "&docid=" + enc(d.docid);
			long secs = Math.max(1, d.size() / 16000); // length estimated at 128 kbit/s: nothing here decodes media
			return new Resp(200, "application/vnd.apple.mpegurl", ("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + secs
					+ "\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:" + secs + ",\n" + seg + "\n#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8));
		} else if (method.equals("thumbnail") || method.equals("playthumbnail")) {
			int w = o.has("width") ? o.get("width").getAsInt() : 150, h = o.has("height") ? o.get("height").getAsInt() : 150;
			byte[] img = scaled(d.data, w, h, o.has("quality") ? o.get("quality").getAsInt() : 75);
			if (img == null) {
				throw new Fail(404, 404006, "无法生成缩略图");
			}
			return Http.bytes(img, img == d.data ? Http.mime(d.name) : "image/jpeg");
		}
		throw new Fail(400, 400001, "不支持的方法：" + method);
	}

	/** A public link shows the file's bytes, or a folder's names. */
	private static Resp link(State st, String id) {
		for (Doc d : st.docs.values()) {
			if (id.equals(d.link)) {
				if (!d.dir) {
					Resp resp = Http.bytes(d.data, Http.mime(d.name));
					resp.headers.put("Content-Disposition", "inline; filename*=UTF-8''" + enc(d.name));
					return resp;
				}
				StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + Http.esc(d.name) + "</title></head><body><ul>");
				st.children(d.docid).forEach(c -> b.append("<li>").append(Http.esc(c.name)).append(c.dir ? "/" : "").append("</li>"));
				return Http.html(b + "</ul></body></html>");
			}
		}
		throw new Fail(404, 404006, "外链不存在");
	}

	/** The preview page: the document's text as HTML, its marks highlighted, with the script the app drives. */
	private static Resp preview(Req r, State st) {
		User u = UserApi.auth(st, r.q.get("token"), r.q.get("uuid"));
		Doc d = file(st, u, "gns://" + r.q.get("docid"));
		// one line-break form, as the HTML parser would make it, so that mark offsets agree with the page's text
		String text = new String(d.data, StandardCharsets.UTF_8).replace("\r\n", "\n").replace('\r', '\n');
		List<Mark> marks = new ArrayList<>();
		for (Mark m : st.marks.values()) {
			if (("gns://" + m.docid).equals(d.docid) && pos(m, text) != null) {
				marks.add(m);
			}
		}
		marks.sort(Comparator.comparingInt(m -> pos(m, text)[0]));
		StringBuilder b = new StringBuilder();
		int at = 0;
		for (Mark m : marks) {
			int[] se = pos(m, text);
			if (se[0] >= at) {
				b.append(Http.esc(text.substring(at, se[0]))).append("<span class=\"mark\" data-id=\"").append(m.id).append("\">")
						.append(Http.esc(text.substring(se[0], se[1]))).append("</span>");
				at = se[1];
			}
		}
		b.append(Http.esc(text.substring(at)));
		return Http.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ Http.esc(d.name) + "</title><style>pre{white-space:pre-wrap;word-wrap:break-word}.mark{background:#ffe680}.temp{background:#cde}</style>"
				+ "</head><body><pre id=\"doc\">\n" + b + "</pre><script>" + SCRIPT + "</script></body></html>");
	}

	private static int[] pos(Mark m, String text) {
		String[] se = m.markpos == null ? new String[0] : m.markpos.split(",");
		int s = se.length == 2 ? UserApi.num(se[0], -1) : -1, e = se.length == 2 ? UserApi.num(se[1], -1) : -1;
		return s >= 0 && s < e && e <= text.length() ? new int[] {s, e} : null;
	}

	/** A document of this user (not an unfinished upload); 404006 otherwise. */
	static Doc access(State st, User u, String docid) {
		Doc d = docid == null ? null : st.docs.get(docid);
		if (d == null || d.pending || !d.owner.equals(u.id)) {
			throw new Fail(404, 404006, "文件或文件夹不存在");
		}
		return d;
	}

	private static Doc folder(State st, User u, String docid) {
		Doc d = access(st, u, docid);
		if (!d.dir) {
			throw new Fail(400, 400001, "不是文件夹：" + d.name);
		}
		return d;
	}

	private static Doc file(State st, User u, String docid) {
		Doc d = access(st, u, docid);
		if (d.dir) {
			throw new Fail(400, 400001, "不是文件：" + d.name);
		}
		return d;
	}

	private static void right(Doc d, int bit) {
		if ((d.attr >> bit & 1) == 0) {
			throw new Fail(403, 403002, "没有权限：" + d.name);
		}
	}

	private static String name(String n) {
		if (n.equals(".") || n.equals("..") || n.matches(".*[\\\\/:*?\"<>|].*")) {
			throw new Fail(400, 400002, "名称不能含有 \\ / : * ? \" < > |");
		}
		return n;
	}

	/** ondup 2: the name, or the first free "a(1).txt", "a(2).txt"… among the folder's finished entries. */
	private static String free(State st, String parent, String n) {
		String name = n;
		for (int i = 1; st.child(parent, name) != null; i++) {
			int dot = n.lastIndexOf('.');
			name = dot > 0 ? n.substring(0, dot) + "(" + i + ")" + n.substring(dot) : n + "(" + i + ")";
		}
		return name;
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	/** The picture fitted into w x h as JPEG of the given quality (the bytes themselves when they fit); null if not a picture. */
	static byte[] scaled(byte[] data, int w, int h, int quality) throws IOException {
		BufferedImage src = data == null || data.length == 0 ? null : ImageIO.read(new ByteArrayInputStream(data));
		if (src == null || (src.getWidth() <= w && src.getHeight() <= h)) {
			return src == null ? null : data;
		}
		double f = Math.min((double) w / src.getWidth(), (double) h / src.getHeight());
		BufferedImage dst = new BufferedImage(Math.max(1, (int) (src.getWidth() * f)), Math.max(1, (int) (src.getHeight() * f)), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = dst.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(src, 0, 0, dst.getWidth(), dst.getHeight(), Color.WHITE, null);
		g.dispose();
		ImageWriter wr = ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam pm = wr.getDefaultWriteParam();
		pm.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		pm.setCompressionQuality(Math.max(0.05f, Math.min(1f, quality / 100f)));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
			wr.setOutput(ios);
			wr.write(null, new IIOImage(dst, null, null), pm);
		} finally {
			wr.dispose();
		}
		return out.toByteArray();
	}

	/** Step n of the text-mark guide, drawn as a translucent PNG with the step's caption. */
	static byte[] guide(boolean zh, int n) throws IOException {
		String[] t = zh ? new String[] {"选中一段文字", "选择文字标注或语音标注", "输入文字，或按住说话", "点击标注，查看和回复评论"}
				: new String[] {"Select some text", "Choose a text or a voice mark", "Type, or hold to speak", "Tap a mark to read and answer comments"};
		BufferedImage img = new BufferedImage(720, 1280, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(new Color(0, 0, 0, 170));
		g.fillRect(0, 0, 720, 1280);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 40));
		String s = n + "/4  " + t[n - 1];
		g.drawString(s, (720 - g.getFontMetrics().stringWidth(s)) / 2, 640);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
