/*
 * Replacement cloud server written for this project: a stand-in that keeps everything on this machine (no real cloud).
 * UserApi: the user server (/user/*, /company/*), text marks (/docmark/*), avatars (/userface/*), the update APK and the
 * text-mark guide images (/android/*). Errors: {"errorCode":N} (getuserop: {"errcode","errmsg"}), see CloudServer.error.
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import stubserver.Http.Fail;
import stubserver.Http.Req;
import stubserver.Http.Resp;
import stubserver.State.Comment;
import stubserver.State.Mark;
import stubserver.State.User;

import static stubserver.Http.json;
import static stubserver.Http.obj;

final class UserApi {
	private static final SecureRandom RND = new SecureRandom();
	private static final String PHONE = "1\\d{10}", MAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";

	Resp handle(Req r, State st) throws IOException {
		String p = r.path;
		switch (p) {
			case "/user/sendsmsv2": return sendCode(r, st, false);
			case "/user/findpasswordsmsv2": return sendCode(r, st, true);
			case "/user/registed": {
				String acc = r.need("mobile"), name = r.p("name");
				if (st.user(acc) != null) {
					throw new Fail(403, 401032, "账号已注册");
				}
				checkCode(st, acc, r.need("SMS"));
				boolean mail = acc.contains("@");
				User u = st.addUser(mail ? null : acc, mail ? acc : null, name == null || name.isBlank() ? acc : name.trim(), r.need("password"));
				return json(obj("token", st.token(u), "uuid", u.id));
			}
			case "/user/findpassword": {
				String acc = r.need("mobile");
				User u = known(st, acc);
				checkCode(st, acc, r.need("SMS"));
				u.password = r.need("password");
				return json(obj("uuid", u.id));
			}
			case "/user/login": {
				User u = known(st, r.need("mobile"));
				// the app sends Base64 of the password (with a line break); the MIME decoder skips the break
				String pw = new String(Base64.getMimeDecoder().decode(r.need("password")), StandardCharsets.UTF_8);
				if (!pw.equals(u.password)) {
					throw new Fail(401, 401002, "密码错误");
				}
				return json(obj("uuid", u.id, "token", st.token(u), "needmodifypassword", false, "expires", 3600));
			}
			case "/user/appotherloginv2": {
				String openid = r.need("type") + ":" + r.need("openid");
				User u = null;
				for (User x : st.users.values()) {
					u = openid.equals(x.openid) ? x : u;
				}
				if (u == null) {
					String name = r.p("name");
					u = st.addUser(null, null, name == null || name.isBlank() ? openid : name, null);
					u.openid = openid;
				}
				return json(obj("uuid", u.id, "token", st.token(u)));
			}
			case "/user/checktoken": {
				User u = auth(st, r.need("token"), r.p("uuid"));
				// "mobile" is the sign-in account, as the app itself uses the field (phone number or e-mail)
				return json(obj("userid", u.id, "account", u.account(), "name", u.name, "mail", u.mail == null ? "" : u.mail,
						"mobile", u.account(), "tokenTimeOut", 3600));
			}
			case "/user/getserviceswitch": {
				User u = auth(st, r.need("token"), r.p("uuid"));
				return json(obj("yfb_switch", u.team == null ? "0" : "1", "cid", u.team == null ? "" : u.team));
			}
			case "/user/getuserop": {
				User u = auth(st, r.need("token"), r.p("uuid"));
				return json(obj("isBelongTeam", u.team != null));
			}
			case "/company/getcompanyinfo": {
				User u = auth(st, r.need("token"), r.p("uuid"));
				String cid = r.need("cid");
				if (!cid.equals(u.team)) {
					throw new Fail(404, 404001, "没有这个团队");
				}
				return json(obj("cid", cid, "name", cid, "uuid", u.id, "yfb_switch", "1"));
			}
			case "/user/loginlog": {
				User u = auth(st, r.need("token"), r.p("uuid"));
				u.logins.add(System.currentTimeMillis());
				return json(obj("uuid", u.id));
			}
			case "/user/version": {
				int code = r.p("versionCode") == null ? 0 : Integer.parseInt(r.p("versionCode").trim());
				return json(st.updateName != null && st.updateCode > code
						? obj("versionName", st.updateName, "commit", st.updateNotes, "forceupdate", st.updateForce ? 1 : 0) : obj());
			}
			case "/user/editusername": {
				User u = auth(st, r.need("token"), r.p("uuid"));
				u.name = r.need("newname");
				return json(obj("uuid", u.id));
			}
			case "/user/editusermail": {
				User u = auth(st, r.need("token"), r.p("uuid"));
				String mail = r.need("mail");
				User other = st.user(mail);
				if (!mail.matches(MAIL)) {
					throw new Fail(400, 400002, "邮箱格式不对");
				} else if (other != null && other != u) {
					throw new Fail(403, 401032, "邮箱已被使用");
				}
				u.mail = mail;
				return json(obj("uuid", u.id));
			}
			case "/user/repassword": {
				User u = auth(st, r.need("token"), r.p("uuid"));
				if (!r.need("oldPassWord").equals(u.password)) {
					throw new Fail(401, 401002, "原密码错误");
				}
				u.password = r.need("newPassWord");
				return json(obj("uuid", u.id));
			}
			case "/user/upuserface": {
				User u = auth(st, r.need("tokenid"), r.p("userid"));
				byte[] img = r.files.get("file");
				if (img == null || img.length == 0) {
					throw new Fail(400, 400001, "缺少文件");
				}
				byte[] face = DocApi.scaled(img, num(r.p("width"), 350), num(r.p("height"), 350), 90);
				if (face == null) {
					throw new Fail(400, 400002, "不是图片");
				}
				u.face = face;
				return json(obj("imageNewPath", "/userface/" + u.id + "_thumb.jpg"));
			}
			default:
		}
		if (p.startsWith("/userface/") && p.endsWith("_thumb.jpg")) {
			User u = st.users.get(p.substring(10, p.length() - 10));
			if (u == null || u.face == null) {
				throw new Fail(404, 404001, "没有头像");
			}
			return Http.bytes(u.face, "image/jpeg");
		}
		if (p.startsWith("/docmark/")) {
			return mark(r, st, p.substring(9));
		}
		if (p.equals("/android/AnyShareCloud.apk") && st.apk != null && Files.isRegularFile(Paths.get(st.apk))) {
			return Http.bytes(Files.readAllBytes(Paths.get(st.apk)), "application/vnd.android.package-archive");
		}
		if (p.matches("/android/image/(china|english)/img_textmark_guide[1-4]\\.png")) {
			return Http.bytes(DocApi.guide(p.contains("/china/"), p.charAt(p.length() - 5) - '0'), "image/png");
		}
		throw new Fail(404, 404001, "没有这个资源");
	}

	/** Sign-up and password-reset codes: the code is printed on the console (no SMS gateway) and kept; rsacode is ignored (no private key here). */
	private static Resp sendCode(Req r, State st, boolean reset) {
		String acc = r.need("mobile");
		if (!acc.matches(PHONE) && !acc.matches(MAIL)) {
			throw new Fail(400, 400002, "手机号或邮箱格式不对");
		}
		if (reset) {
			known(st, acc);
		} else if (st.user(acc) != null) {
			throw new Fail(403, 401032, "账号已注册");
		}
		String code = String.format("%06d", RND.nextInt(1000000));
		st.codes.put(acc, code);
		System.out.println("[stubserver] " + (acc.contains("@") ? "e-mail" : "SMS") + " code for " + acc + ": " + code);
		return json(obj("Message", "验证码已发送"));
	}

	private static void checkCode(State st, String acc, String code) {
		if (!code.equals(st.codes.get(acc))) {
			throw new Fail(400, 401004, "验证码错误");
		}
	}

	private static User known(State st, String acc) {
		User u = st.user(acc);
		if (u == null) {
			throw new Fail(404, 401003, "账号不存在");
		}
		return u;
	}

	/** The user of a token; 401001 when the token is unknown or belongs to another user id. */
	static User auth(State st, String token, String uid) {
		String id = token == null ? null : st.tokens.get(token);
		if (id == null || (uid != null && !uid.isEmpty() && !uid.equals(id)) || !st.users.containsKey(id)) {
			throw new Fail(401, 401001, "令牌无效或已过期");
		}
		return st.users.get(id);
	}

	private Resp mark(Req r, State st, String op) {
		if (op.startsWith("audio/")) { // the voice bytes behind the URL that getaudio hands out
			for (Mark m : st.marks.values()) {
				for (Comment c : m.comments) {
					if (op.substring(6).equals(c.audioName)) {
						return Http.bytes(c.audio, "audio/mpeg");
					}
				}
			}
			throw new Fail(404, 404001, "没有这段语音");
		}
		User u = auth(st, r.need("token"), r.p("uuid"));
		int now = (int) (System.currentTimeMillis() / 1000);
		switch (op) {
			case "savedocmark": {
				String docid = r.need("docid");
				DocApi.access(st, u, "gns://" + docid);
				Mark m = new Mark();
				m.id = st.nextId();
				m.time = now;
				m.docid = docid;
				m.uuid = u.id;
				m.markinfo = r.need("markinfo");
				m.markpos = r.p("markpos");
				m.pageStart = r.p("pageStart");
				m.pageEnd = r.p("pageEnd");
				st.marks.put(m.id, m);
				return json(obj("id", m.id));
			}
			case "savedocmarktext": {
				Comment c = comment(st, u, r, now, "1");
				c.content = r.need("content");
				return json(obj("id", String.valueOf(c.id), "time", c.time));
			}
			case "upaudio": {
				byte[] audio = r.files.get("file");
				if (audio == null || audio.length == 0) {
					throw new Fail(400, 400001, "缺少语音文件");
				}
				Comment c = comment(st, u, r, now, "2");
				c.audio = audio;
				c.audioName = Http.hex().toLowerCase() + ".mp3";
				c.audioTime = num(r.p("audioTime"), 0);
				return json(obj("audioname", c.audioName, "time", c.time, "id", c.id));
			}
			case "gettextbyidnew": {
				List<Object> l = new ArrayList<>();
				for (Comment c : markOf(st, u, r.need("markid")).comments) {
					User a = st.users.get(c.uuid);
					l.add(0, obj("id", "" + c.id, "markid", "" + c.markid, "uuid", c.uuid, "displayName", a == null ? "" : a.name,
							"content", c.content == null ? "" : c.content, "type", c.type, "audioName", c.audioName == null ? "" : c.audioName,
							"audioTime", "" + c.audioTime, "time", "" + c.time));
				}
				return json(l);
			}
			case "deletetext": {
				String id = r.need("textid");
				for (Mark m : st.marks.values()) {
					for (Comment c : m.comments) {
						if ("1".equals(c.type) && id.equals("" + c.id)) {
							remove(st, u, m, c);
							return json(obj("success", 1));
						}
					}
				}
				throw new Fail(404, 404001, "评论不存在");
			}
			case "deletemarkaudio": {
				Mark m = markOf(st, u, r.need("markid"));
				String name = r.need("audioname");
				for (Comment c : m.comments) {
					if (name.equals(c.audioName)) {
						remove(st, u, m, c);
						return json(obj("id", c.id));
					}
				}
				throw new Fail(404, 404001, "语音不存在");
			}
			case "getaudio": {
				String name = r.need("audioname");
				for (Comment c : markOf(st, u, r.need("markid")).comments) {
					if (name.equals(c.audioName)) {
						return json(obj("url", "http://" + r.host + "/docmark/audio/" + name));
					}
				}
				throw new Fail(404, 404001, "语音不存在");
			}
			default:
				throw new Fail(404, 404001, "没有这个接口");
		}
	}

	/** A mark the user may see: it must exist and its document must be the user's. */
	private static Mark markOf(State st, User u, String markid) {
		Mark m = st.marks.get(num(markid, -1));
		if (m == null) {
			throw new Fail(404, 404001, "标注不存在");
		}
		DocApi.access(st, u, "gns://" + m.docid);
		return m;
	}

	private static Comment comment(State st, User u, Req r, int now, String type) {
		Mark m = markOf(st, u, r.need("markid"));
		Comment c = new Comment();
		c.id = st.nextId();
		c.markid = m.id;
		c.uuid = u.id;
		c.time = now;
		c.type = type;
		m.comments.add(c);
		return c;
	}

	/** The author, or anyone with the delete right on the document, may delete a comment; a mark without comments goes too. */
	private static void remove(State st, User u, Mark m, Comment c) {
		State.Doc d = DocApi.access(st, u, "gns://" + m.docid);
		if (!u.id.equals(c.uuid) && (d.attr >> State.DELETE & 1) == 0) {
			throw new Fail(403, 403002, "不能删除别人的评论");
		}
		m.comments.remove(c);
		if (m.comments.isEmpty()) {
			st.marks.remove(m.id);
		}
	}

	static int num(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}
}
