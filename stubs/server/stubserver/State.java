/*
 * Replacement cloud server written for this project: a stand-in that keeps everything on this machine (no real cloud).
 * State: everything the server knows (users, tokens, codes, documents with their bytes, marks, transfer tickets),
 * in memory; with a state folder it is also written to <folder>/state.ser after every change and read back at start.
 */
package stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class State implements Serializable {
	private static final long serialVersionUID = 1L;
	/** Rights bits 2,4,6,8,10,12,14,28: display, preview, download, create, rename, delete (the app's own "full" value). */
	public static final int FULL = 268457300;
	public static final int DOWNLOAD = 6, CREATE = 8, RENAME = 10, DELETE = 12;
	/** The four categories and the names of their entry folders. */
	static final Map<String, String> CATEGORIES = new LinkedHashMap<>();
	static {
		CATEGORIES.put("userdoc", "个人文档");
		CATEGORIES.put("sharedoc", "共享文档");
		CATEGORIES.put("groupdoc", "群组文档");
		CATEGORIES.put("customdoc", "文档库");
	}

	/** An account: phone and/or e-mail (or a third-party openid), plain password, team (null = none). */
	public static class User implements Serializable {
		public String id, phone, mail, name, password, openid, team;
		public byte[] face;
		public long quota = 5L << 30;
		public final List<Long> logins = new ArrayList<>();

		public String account() {
			return phone != null ? phone : mail != null ? mail : "";
		}
	}

	/** A folder or file. docid = parent docid + "/" + 32 hex (an entry: "gns://" + 32 hex); modified in microseconds. */
	public static class Doc implements Serializable {
		public String docid, parent, owner, doctype, name, rev, editor, link;
		public boolean dir, pending, received;
		public byte[] data;
		public long modified, clientMtime;
		public int attr = FULL;

		public long size() {
			return dir ? -1 : data == null ? 0 : data.length;
		}
	}

	/** A text mark on a document (docid without "gns://"), with its comments; times in seconds. */
	public static class Mark implements Serializable {
		public int id, time;
		public String docid, uuid, markinfo, markpos, pageStart, pageEnd;
		public final List<Comment> comments = new ArrayList<>();
	}

	/** A comment of a mark: type "1" text (content) or "2" voice (audioName, audio bytes, audioTime seconds). */
	public static class Comment implements Serializable {
		public int id, markid, time, audioTime;
		public String uuid, content, type, audioName;
		public byte[] audio;
	}

	public final Map<String, User> users = new LinkedHashMap<>();
	public final Map<String, String> tokens = new LinkedHashMap<>(), codes = new LinkedHashMap<>();
	public final Map<String, Doc> docs = new LinkedHashMap<>();
	public final Map<Integer, Mark> marks = new LinkedHashMap<>();
	/** Object-storage tickets: ticket -> {method, docid, rev}. */
	final Map<String, String[]> tickets = new LinkedHashMap<>();
	int nextId = 1;
	/** The newer app version offered by /user/version (none while updateName is null); not kept in the state folder. */
	transient String updateName, updateNotes, apk;
	transient int updateCode;
	transient boolean updateForce;

	User user(String account) {
		for (User u : users.values()) {
			if (account != null && (account.equals(u.phone) || account.equalsIgnoreCase(u.mail))) {
				return u;
			}
		}
		return null;
	}

	User addUser(String phone, String mail, String name, String password) {
		User u = new User();
		u.id = UUID.randomUUID().toString();
		u.phone = phone;
		u.mail = mail;
		u.name = name;
		u.password = password;
		users.put(u.id, u);
		entry(u, "userdoc", true);
		return u;
	}

	/** The user's entry folder of a category; created when create is set, else null when there is none. */
	Doc entry(User u, String doctype, boolean create) {
		for (Doc d : docs.values()) {
			if (d.parent == null && d.owner.equals(u.id) && d.doctype.equals(doctype)) {
				return d;
			}
		}
		if (!CATEGORIES.containsKey(doctype)) {
			throw new IllegalArgumentException("doctype " + doctype);
		}
		return create ? add(null, u, doctype, CATEGORIES.get(doctype), null) : null;
	}

	/** A new folder (data null) or file under parent (null: a new entry). */
	Doc add(Doc parent, User u, String doctype, String name, byte[] data) {
		Doc d = new Doc();
		d.docid = (parent == null ? "gns://" : parent.docid + "/") + Http.hex();
		d.parent = parent == null ? null : parent.docid;
		d.owner = u.id;
		d.doctype = doctype;
		d.name = name;
		d.dir = data == null;
		d.data = data;
		d.rev = Http.hex();
		d.editor = u.name;
		d.modified = System.currentTimeMillis() * 1000;
		d.clientMtime = d.modified / 1000;
		docs.put(d.docid, d);
		return d;
	}

	List<Doc> children(String docid) {
		List<Doc> l = new ArrayList<>();
		for (Doc d : docs.values()) {
			if (docid.equals(d.parent) && !d.pending) {
				l.add(d);
			}
		}
		return l;
	}

	Doc child(String docid, String name) {
		for (Doc d : children(docid)) {
			if (d.name.equals(name)) {
				return d;
			}
		}
		return null;
	}

	/** Bytes of finished files in all the user's folders. */
	long used(User u, String doctype) {
		long n = 0;
		for (Doc d : docs.values()) {
			if (d.owner.equals(u.id) && !d.dir && !d.pending && (doctype == null || d.doctype.equals(doctype))) {
				n += d.size();
			}
		}
		return n;
	}

	String token(User u) {
		String t = UUID.randomUUID().toString();
		tokens.put(t, u.id);
		return t;
	}

	int nextId() {
		return nextId++;
	}

	void save(File dir) throws IOException {
		dir.mkdirs();
		File tmp = new File(dir, "state.tmp");
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
			out.writeObject(this);
		}
		tmp.renameTo(new File(dir, "state.ser"));
	}

	static State load(File dir) throws IOException, ClassNotFoundException {
		File f = new File(dir, "state.ser");
		if (!f.isFile()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
			return (State) in.readObject();
		}
	}
}
