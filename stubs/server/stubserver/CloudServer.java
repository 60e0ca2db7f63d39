/*
 * Replacement cloud server written for this project: a stand-in that keeps everything on this machine (no real cloud).
 * CloudServer: opens the user/web port (18080), the document server ports (9998, 9123), playback (1680) and the https
 * thumbnail port (4443, certificate in stubs/server/server.p12); each relays to one inner JDK HttpServer, so every port
 * serves every endpoint. It also holds the small in-process API the tests use to arrange state and read results.
 *
 * Command line: mvn -B -q test-compile exec:java@server [-Dexec.args="--state DIR --version-name 3.1.0 --version-code 2
 * --apk FILE --notes TEXT --force"]
 */
package stubserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import stubserver.Http.Fail;
import stubserver.Http.Req;
import stubserver.Http.Resp;

public class CloudServer {
	public static final int USER_PORT = 18080, DOC_PORT = 9998, LIST_PORT = 9123, PLAY_PORT = 1680, HTTPS_PORT = 4443;
	/** PKCS12 file holding the key entry "server" and the same certificate as trusted entry "trusted" (CN=localhost). */
	public static final String KEYSTORE = "stubs/server/server.p12";
	public static final String KEYSTORE_PASSWORD = "stubserver";
	/** The user present after start and after every reset. */
	public static final String SEED_PHONE = "13800138000", SEED_PASSWORD = "abc123";

	private static CloudServer instance;
	State state;
	private final File stateDir;
	private final List<ServerSocket> fronts = new ArrayList<>();
	private HttpServer inner;
	private ExecutorService pool;
	private final UserApi userApi = new UserApi();
	private final DocApi docApi = new DocApi();
	boolean log;
	/** While set, object-storage requests wait for it before they are served (see holdStorage). */
	private volatile CountDownLatch storageHold;
	private final AtomicInteger held = new AtomicInteger();

	private CloudServer(File stateDir) throws Exception {
		this.stateDir = stateDir;
		state = stateDir == null ? null : State.load(stateDir);
		if (state == null) {
			reset();
		}
	}

	/** The server of this JVM, started on first use (tests call this from every class). */
	public static synchronized CloudServer get() {
		if (instance == null) {
			try {
				instance = new CloudServer(null);
				instance.start();
			} catch (Exception e) {
				instance.stop();
				throw new IllegalStateException("cannot start the replacement server", e);
			}
		}
		return instance;
	}

	public static void main(String[] args) throws Exception {
		File dir = null, apk = null;
		String name = null, notes = "";
		int code = 0; // a bad option makes it -1
		boolean force = false;
		for (int i = 0; i < args.length; i++) {
			switch (args[i]) {
				case "--state": dir = new File(args[++i]); break;
				case "--version-name": name = args[++i]; break;
				case "--version-code": code = Integer.parseInt(args[++i]); break;
				case "--apk": apk = new File(args[++i]); break;
				case "--notes": notes = args[++i]; break;
				case "--force": force = true; break;
				default: code = -1;
			}
		}
		if (code < 0 || (name == null) != (code == 0)) {
			System.err.println("usage: CloudServer [--state DIR] [--version-name NAME --version-code N [--apk FILE] [--notes TEXT] [--force]]");
			System.exit(2);
		}
		CloudServer s = new CloudServer(dir);
		s.log = true;
		s.start();
		if (name != null) {
			s.setNewVersion(name, code, notes, force, apk);
		}
		System.out.println("replacement cloud server: user/web http " + USER_PORT + ", documents http " + DOC_PORT + " and " + LIST_PORT
				+ ", playback http " + PLAY_PORT + ", thumbnails https " + HTTPS_PORT + (dir == null ? "" : ", state in " + dir));
		System.out.println("sign in with " + SEED_PHONE + " / " + SEED_PASSWORD + (name == null ? "" : "; offering version " + name + " (" + code + ")"));
	}

	synchronized void start() throws Exception {
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		});
		inner = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
		inner.createContext("/", this::serve);
		inner.setExecutor(pool);
		inner.start();
		for (int port : new int[] {USER_PORT, DOC_PORT, LIST_PORT, PLAY_PORT, HTTPS_PORT}) {
			ServerSocket ss = port == HTTPS_PORT ? tls().getServerSocketFactory().createServerSocket() : new ServerSocket();
			ss.setReuseAddress(true);
			ss.bind(new InetSocketAddress(port), 50);
			fronts.add(ss);
			pool.execute(() -> {
				while (!ss.isClosed()) {
					try {
						Socket c = ss.accept();
						pool.execute(() -> relay(c));
					} catch (IOException e) {
						// closed by stop()
					}
				}
			});
		}
	}

	/**
	 * One connection of a public port, relayed to the inner server. The request target is made acceptable to the JDK server
	 * (the app's playback and thumbnail URLs carry raw {"…"}: such characters and raw non-ASCII bytes are percent-encoded)
	 * and the connection is closed after one exchange, so only the first request line needs this.
	 */
	private void relay(Socket c) {
		try (c; Socket b = new Socket(InetAddress.getLoopbackAddress(), inner.getAddress().getPort())) {
			InputStream in = c.getInputStream();
			StringBuilder line = new StringBuilder();
			int ch;
			while ((ch = in.read()) >= 0 && ch != '\n') {
				line.append(ch > 126 || "{}\"|^`<>\\".indexOf(ch) >= 0 ? String.format("%%%02X", ch) : String.valueOf((char) ch));
			}
			if (ch < 0) {
				return;
			}
			OutputStream out = b.getOutputStream();
			out.write((line.toString().trim() + "\r\nConnection: close\r\n").getBytes(StandardCharsets.ISO_8859_1));
			pool.execute(() -> pipe(in, out));
			pipe(b.getInputStream(), c.getOutputStream());
		} catch (IOException e) {
			// the client or the inner server went away
		}
	}

	private static void pipe(InputStream in, OutputStream out) {
		try {
			in.transferTo(out);
			out.flush();
		} catch (IOException e) {
			// the other side closed
		}
	}

	/** Stops every port; get() starts a new server afterwards. */
	public synchronized void stop() {
		for (ServerSocket s : fronts) {
			try {
				s.close();
			} catch (IOException e) {
				// already closed
			}
		}
		fronts.clear();
		if (inner != null) {
			inner.stop(0);
		}
		if (pool != null) {
			pool.shutdownNow();
		}
		synchronized (CloudServer.class) {
			if (instance == this) {
				instance = null;
			}
		}
	}

	/** Forgets everything, then adds the one seeded user (no team, no files, no newer version); lets held transfers go. */
	public synchronized void reset() {
		holdStorage(false);
		state = new State();
		state.addUser(SEED_PHONE, null, SEED_PHONE, SEED_PASSWORD);
	}

	/**
	 * Holds (true) or lets go (false) the object-storage transfers (GET and PUT): while held they are accepted but not
	 * answered, so a download or upload stays in flight (a slow network) until it is let go or the client gives up.
	 */
	public void holdStorage(boolean hold) {
		CountDownLatch h = storageHold;
		storageHold = hold ? (h != null ? h : new CountDownLatch(1)) : null;
		if (!hold && h != null) {
			h.countDown();
		}
	}

	/** How many object-storage transfers are being held right now. */
	public int heldTransfers() {
		return held.get();
	}

	/** A new account (phone number, or e-mail when it contains "@"), named after it; returns its user id. */
	public synchronized String addUser(String account, String password) {
		boolean mail = account.contains("@");
		return state.addUser(mail ? null : account, mail ? account : null, account, password).id;
	}

	/** Puts the user into a team: the only way a user passes the team-membership check (getuserop). */
	public synchronized void addToTeam(String account, String team) {
		user(account).team = team;
	}

	/** The account (live object: name, mail, password, face, logins, quota, team); throws when unknown. */
	public synchronized State.User user(String account) {
		State.User u = state.user(account);
		if (u == null) {
			throw new IllegalArgumentException("no user " + account);
		}
		return u;
	}

	/**
	 * Puts a file (data) or folder (data null) at path ("a/b/c.txt", relative to the category's entry folder; missing
	 * folders are created) into the user's category (userdoc, sharedoc, groupdoc, customdoc). An existing file is replaced
	 * with a new revision. Returns the document (live: tests may change attr).
	 */
	public synchronized State.Doc put(String account, String doctype, String path, byte[] data) {
		State.User u = user(account);
		State.Doc at = state.entry(u, doctype, true);
		String[] parts = path.split("/");
		for (int i = 0; i < parts.length; i++) {
			boolean last = i == parts.length - 1;
			State.Doc c = state.child(at.docid, parts[i]);
			if (c == null) {
				c = state.add(at, u, doctype, parts[i], last ? data : null);
			} else if (last && data != null) {
				c.data = data;
				c.rev = Http.hex();
				c.modified = System.currentTimeMillis() * 1000;
			}
			at = c;
		}
		return at;
	}

	/** Deletes the document at path (a folder with all under it), as another client of the account would. */
	public synchronized void remove(String account, String doctype, String path) {
		String docid = find(account, doctype, path).docid;
		state.docs.keySet().removeIf(id -> id.equals(docid) || id.startsWith(docid + "/"));
	}

	/** The document at path in the user's category ("" = the entry folder), or null. */
	public synchronized State.Doc find(String account, String doctype, String path) {
		State.Doc at = state.entry(user(account), doctype, false);
		for (String p : path.isEmpty() ? new String[0] : path.split("/")) {
			at = at == null ? null : state.child(at.docid, p);
		}
		return at;
	}

	/** The entries of the folder at path (finished uploads only), or an empty list when there is no such folder. */
	public synchronized List<State.Doc> list(String account, String doctype, String path) {
		State.Doc d = find(account, doctype, path);
		return d == null ? new ArrayList<>() : state.children(d.docid);
	}

	/** The last SMS / e-mail code issued for the phone number or address, or null. */
	public synchronized String smsCode(String account) {
		return state.codes.get(account);
	}

	/** The text marks (with their comments) of a document, docid with or without "gns://". */
	public synchronized List<State.Mark> marks(String docid) {
		List<State.Mark> l = new ArrayList<>();
		for (State.Mark m : state.marks.values()) {
			if (m.docid.equals(docid.replaceFirst("^gns://", ""))) {
				l.add(m);
			}
		}
		return l;
	}

	/** A new mark by the account on the passage "start,end" of a document (docid with or without "gns://"). */
	public synchronized State.Mark addMark(String account, String docid, String markinfo, String markpos) {
		State.Mark m = new State.Mark();
		m.id = state.nextId();
		m.time = (int) (System.currentTimeMillis() / 1000);
		m.docid = docid.replaceFirst("^gns://", "");
		m.uuid = user(account).id;
		m.markinfo = markinfo;
		m.markpos = markpos;
		state.marks.put(m.id, m);
		return m;
	}

	/** A comment by the account on the mark: text, or voice (audioTime seconds) when audio is given. */
	public synchronized State.Comment addComment(String account, State.Mark m, String text, byte[] audio, int audioTime) {
		State.Comment c = new State.Comment();
		c.id = state.nextId();
		c.markid = m.id;
		c.uuid = user(account).id;
		c.time = (int) (System.currentTimeMillis() / 1000);
		c.type = audio == null ? "1" : "2";
		c.content = text;
		c.audio = audio;
		c.audioName = audio == null ? null : Http.hex().toLowerCase() + ".mp3";
		c.audioTime = audioTime;
		m.comments.add(c);
		return c;
	}

	/** Offers a newer version (answered to every older versionCode); apk is served as /android/AnyShareCloud.apk. */
	public synchronized void setNewVersion(String name, int code, String notes, boolean force, File apk) {
		state.updateName = name;
		state.updateCode = code;
		state.updateNotes = notes;
		state.updateForce = force;
		state.apk = apk == null ? null : apk.getAbsolutePath();
	}

	private SSLContext tls() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("stubserver.keystore", KEYSTORE))) {
			ks.load(in, KEYSTORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private void serve(HttpExchange ex) {
		String path = ex.getRequestURI().getRawPath();
		Resp resp;
		try {
			CountDownLatch hold = storageHold;
			if (hold != null && path.startsWith("/oss/")) {
				held.incrementAndGet();
				try {
					hold.await();
				} finally {
					held.decrementAndGet();
				}
			}
			Req r = new Req(ex);
			synchronized (this) {
				resp = route(r, state);
				if (stateDir != null && !"GET".equals(r.method)) {
					state.save(stateDir);
				}
			}
		} catch (Fail f) {
			resp = error(path, f);
		} catch (Exception e) {
			e.printStackTrace();
			resp = error(path, new Fail(500, 500001, String.valueOf(e)));
		}
		if (log) {
			System.out.println(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + path + " -> " + resp.status);
		}
		try {
			Headers h = ex.getResponseHeaders();
			if (resp.type != null) {
				h.set("Content-Type", resp.type);
			}
			resp.headers.forEach(h::set);
			h.set("Connection", "close"); // relay() closes the connection after one exchange
			boolean empty = resp.body == null || resp.body.length == 0 || "HEAD".equals(ex.getRequestMethod());
			ex.sendResponseHeaders(resp.status, empty ? -1 : resp.body.length);
			if (!empty) {
				ex.getResponseBody().write(resp.body);
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			ex.close();
		}
	}

	private Resp route(Req r, State st) throws Exception {
		String p = r.path;
		if (p.startsWith("/user/") || p.startsWith("/company/") || p.startsWith("/docmark/") || p.startsWith("/userface/")
				|| p.startsWith("/android/")) {
			return userApi.handle(r, st);
		}
		return docApi.handle(r, st);
	}

	/** {"errcode","errmsg"} for the document server, storage, files and getuserop; {"errorCode"} alone elsewhere. */
	private static Resp error(String path, Fail f) {
		boolean withMessage = path.startsWith("/v1/") || path.startsWith("/oss/") || path.startsWith("/api/") || path.startsWith("/link/")
				|| path.equals("/user/getuserop");
		Resp r = Http.json(withMessage ? Http.obj("errcode", f.code, "errmsg", f.getMessage()) : Http.obj("errorCode", f.code));
		r.status = f.status;
		return r;
	}
}
