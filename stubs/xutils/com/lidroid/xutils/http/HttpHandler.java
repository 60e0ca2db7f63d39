/* Replacement for xUtils 2 (com.lidroid.xutils), written for this project from its callers:
 * one request, run on a worker thread with HttpURLConnection; callbacks are posted to the main looper. */
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;

public class HttpHandler<T> implements Runnable {
	public enum State { WAITING, STARTED, LOADING, FAILURE, CANCELLED, SUCCESS }

	private final HttpMethod method;
	private final String url;
	private final RequestParams p;
	private final String target; // download file, null for send()
	private final boolean autoResume;
	private final int timeout;
	private final SSLSocketFactory sf;
	private final RequestCallBack<T> cb;
	private final Handler main = new Handler(Looper.getMainLooper());
	private volatile State state = State.WAITING;
	private volatile boolean cancelled;
	private volatile HttpURLConnection conn;
	private long range, lastProgress;

	/** Built by HttpUtils; sf == null means the platform's TLS defaults. */
	public HttpHandler(HttpMethod method, String url, RequestParams params, String target, boolean autoResume,
			int timeout, SSLSocketFactory sf, RequestCallBack<T> callBack) {
		this.method = method;
		this.url = url;
		this.p = params != null ? params : new RequestParams();
		this.target = target;
		this.autoResume = autoResume;
		this.timeout = timeout;
		this.sf = sf;
		this.cb = callBack;
	}

	public State getState() {
		return state;
	}

	/** Stops the transfer; no callback follows. A no-op once the request has finished. */
	public void cancel() {
		// Unlike xUtils, whose cancel() also calls the callback's onCancelled(), this stub only
		// marks the state and drops the connection, and post() then skips every callback still
		// queued.
		if (cancelled || state == State.SUCCESS || state == State.FAILURE) return;
		cancelled = true;
		state = State.CANCELLED;
		HttpURLConnection c = conn;
		if (c != null) c.disconnect();
	}

	/** Runs cb on the main thread unless the request was cancelled by then. */
	private void post(Runnable r) {
		main.post(() -> {
			if (!cancelled && cb != null) r.run();
		});
	}

	private void progress(long total, long current, boolean up, boolean force) {
		long now = System.currentTimeMillis();
		if (!force && now - lastProgress < 300) return;
		lastProgress = now;
		post(() -> {
			state = State.LOADING;
			cb.onLoading(total, current, up);
		});
	}

	@Override
	@SuppressWarnings("unchecked")
	public void run() {
		if (cancelled) return;
		post(() -> {
			state = State.STARTED;
			cb.onStart();
		});
		try {
			int[] code = new int[1];
			ResponseInfo<T> info = new ResponseInfo<>((T) exec(code), code[0]);
			post(() -> {
				state = State.SUCCESS;
				cb.onSuccess(info);
			});
		} catch (Exception e) {
			HttpException he = e instanceof HttpException ? (HttpException) e : new HttpException(e);
			// xUtils passes the exception's message as msg, while this stub passes the error body
			// of the answer when there is one, so msg may be JSON or HTML rather than a status
			// line.
			String msg = he.getErrorJSON() != null ? he.getErrorJSON() : he.getMessage();
			post(() -> {
				state = State.FAILURE;
				cb.onFailure(he, msg);
			});
		} finally {
			HttpURLConnection c = conn;
			if (c != null) c.disconnect();
		}
	}

	private Object exec(int[] status) throws Exception {
		StringBuilder u = new StringBuilder(url);
		char sep = url.indexOf('?') < 0 ? '?' : '&';
		for (String[] q : p.query) {
			u.append(sep).append(enc(q[0])).append('=').append(enc(q[1]));
			sep = '&';
		}
		File file = target == null ? null : new File(target);
		if (file != null) {
			if (file.getParentFile() != null) file.getParentFile().mkdirs();
			range = autoResume && file.exists() ? file.length() : 0;
		}
		HttpEntity entity = p.entity != null ? p.entity : p.body.isEmpty() ? null : formBody();
		URL to = new URL(u.toString());
		String m = method.name();
		int code;
		for (int hops = 0;; hops++) {
			if (cancelled) throw new IOException("cancelled");
			HttpURLConnection c = (HttpURLConnection) to.openConnection();
			conn = c;
			c.setConnectTimeout(timeout);
			c.setReadTimeout(timeout);
			c.setInstanceFollowRedirects(false);
			c.setUseCaches(false);
			c.setRequestMethod(m);
			if (sf != null && c instanceof HttpsURLConnection) {
				((HttpsURLConnection) c).setSSLSocketFactory(new TlsAdapter(sf));
				((HttpsURLConnection) c).setHostnameVerifier(sf.getHostnameVerifier());
			}
			for (String[] h : p.headers) c.addRequestProperty(h[0], h[1]);
			if (range > 0) c.setRequestProperty("Range", "bytes=" + range + "-");
			if (file == null) c.setRequestProperty("Accept-Encoding", "gzip");
			if (!"GET".equals(m)) writeBody(c, entity);
			code = c.getResponseCode();
			String loc = c.getHeaderField("Location");
			if (loc == null || hops >= 5 || !(code >= 301 && code <= 303 || code == 307 || code == 308)) break;
			c.disconnect(); // follow the redirect as a GET without body
			to = new URL(to, loc);
			m = "GET";
		}
		HttpURLConnection c = conn;
		status[0] = code;
		// xUtils reports a 416 through onFailure, while this stub treats a 416 on a resumed
		// download as a success with the file already on disk; a 416 without a resume still fails
		// below.
		if (code == 416 && range > 0) { // resumed file already complete
			progress(range, range, false, true);
			return file;
		}
		if (code >= 300)
			throw new HttpException(code, "HTTP " + code + " " + c.getResponseMessage(),
					read(c, code >= 400 ? c.getErrorStream() : c.getInputStream()));
		return file == null ? read(c, c.getInputStream()) : save(c, code, file);
	}

	private static String enc(String s) throws IOException {
		return s == null ? "" : URLEncoder.encode(s, "UTF-8");
	}

	/** Form (urlencoded) body, or multipart/form-data as soon as one part is a file. */
	private HttpEntity formBody() throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		boolean multi = false;
		for (Object[] o : p.body) multi |= o[1] instanceof File;
		String boundary = "----xutils" + UUID.randomUUID().toString().replace("-", "");
		for (Object[] o : p.body) {
			String value = o[1] == null ? "" : o[1] instanceof File ? null : (String) o[1];
			if (!multi) {
				b.write(((b.size() > 0 ? "&" : "") + enc((String) o[0]) + "=" + enc(value)).getBytes("UTF-8"));
				continue;
			}
			String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + o[0] + "\"";
			if (value == null) {
				File f = (File) o[1];
				b.write((head + "; filename=\"" + f.getName() + "\"\r\nContent-Type: " + o[2] + "\r\n\r\n").getBytes("UTF-8"));
				Files.copy(f.toPath(), b);
			} else {
				b.write((head + "\r\n\r\n" + value).getBytes("UTF-8"));
			}
			b.write("\r\n".getBytes("UTF-8"));
		}
		if (multi) b.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		ByteArrayEntity e = new ByteArrayEntity(b.toByteArray());
		e.setContentType(multi ? "multipart/form-data; boundary=" + boundary
				: "application/x-www-form-urlencoded; charset=UTF-8");
		return e;
	}

	/** Sends the body (empty for a POST/PUT without one) with a fixed length when known; reports upload progress. */
	private void writeBody(HttpURLConnection c, HttpEntity e) throws IOException {
		long len = e == null ? 0 : e.getContentLength();
		c.setDoOutput(true);
		// a small body is buffered: in streaming mode the JDK drops the body of a 401 answer, which the app reads
		if (len > 65536) c.setFixedLengthStreamingMode(len);
		else if (len < 0) c.setChunkedStreamingMode(8192);
		String ct = p.contentType != null ? p.contentType
				: e != null && e.getContentType() != null ? e.getContentType().getValue() : null;
		if (ct != null && c.getRequestProperty("Content-Type") == null) c.setRequestProperty("Content-Type", ct);
		long[] count = new long[1];
		try (OutputStream os = new FilterOutputStream(c.getOutputStream()) {
			@Override
			public void write(byte[] b, int off, int n) throws IOException {
				out.write(b, off, n);
				count[0] += n;
				progress(len, count[0], true, false);
			}
		}) {
			if (e != null) e.writeTo(os);
		}
		if (e != null) progress(len < 0 ? count[0] : len, count[0], true, true);
	}

	/** The body as text, un-gzipped, in the charset of the Content-Type (UTF-8 by default). */
	private static String read(HttpURLConnection c, InputStream in) throws IOException {
		if (in == null) return "";
		if ("gzip".equalsIgnoreCase(c.getContentEncoding())) in = new GZIPInputStream(in);
		String ct = c.getContentType();
		int k = ct == null ? -1 : ct.toLowerCase().indexOf("charset=");
		String cs = k < 0 ? "UTF-8" : ct.substring(k + 8).split(";")[0].replace("\"", "").trim();
		try (InputStream i = in) {
			return new String(i.readAllBytes(), cs);
		}
	}

	/** Writes a download to its file: appends to a resumed one (206 / Content-Range), else overwrites. */
	private File save(HttpURLConnection c, int code, File file) throws IOException {
		long have = code == 206 || c.getHeaderField("Content-Range") != null ? range : 0;
		long len = c.getContentLengthLong(), total = len < 0 ? -1 : have + len;
		try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(file, have > 0)) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
				have += n;
				progress(total, have, false, false);
			}
		}
		if (total >= 0 && have != total) throw new IOException("download ended early: " + have + " of " + total);
		progress(have, have, false, true);
		return file;
	}

	/** Lets HttpsURLConnection use the project's org.apache.http SSLSocketFactory. */
	private static final class TlsAdapter extends javax.net.ssl.SSLSocketFactory {
		private final SSLSocketFactory sf;
		private final javax.net.ssl.SSLSocketFactory def = (javax.net.ssl.SSLSocketFactory) javax.net.ssl.SSLSocketFactory.getDefault();

		TlsAdapter(SSLSocketFactory sf) {
			this.sf = sf;
		}

		@Override
		public String[] getDefaultCipherSuites() {
			return def.getDefaultCipherSuites();
		}

		@Override
		public String[] getSupportedCipherSuites() {
			return def.getSupportedCipherSuites();
		}

		@Override
		public Socket createSocket() throws IOException {
			return sf.createSocket();
		}

		@Override
		public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
			return sf.createSocket(s, host, port, autoClose);
		}

		@Override
		public Socket createSocket(String host, int port) throws IOException {
			return createSocket(new Socket(host, port), host, port, true);
		}

		@Override
		public Socket createSocket(String host, int port, InetAddress local, int localPort) throws IOException {
			return createSocket(new Socket(host, port, local, localPort), host, port, true);
		}

		@Override
		public Socket createSocket(InetAddress host, int port) throws IOException {
			return createSocket(new Socket(host, port), host.getHostName(), port, true);
		}

		@Override
		public Socket createSocket(InetAddress host, int port, InetAddress local, int localPort) throws IOException {
			return createSocket(new Socket(host, port, local, localPort), host.getHostName(), port, true);
		}
	}
}
