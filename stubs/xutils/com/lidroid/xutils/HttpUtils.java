/* Replacement for xUtils 2 (com.lidroid.xutils), written for this project from its callers. */
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.conn.ssl.SSLSocketFactory;

/** Asynchronous HTTP: requests run on one shared pool, callbacks arrive on the main thread. */
public class HttpUtils {
	/**
	 * Requests start in the order they are sent, whereas xUtils 2 queues them by the priority set
	 * on their RequestParams.
	 */
	private static final ThreadPoolExecutor POOL = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(), r -> {
				Thread t = new Thread(r, "xutils-http");
				t.setDaemon(true);
				return t;
			});
	static {
		POOL.allowCoreThreadTimeOut(true);
	}
	private final int timeout;
	private SSLSocketFactory sslSocketFactory;

	/** @param connTimeout connect and read timeout in ms */
	public HttpUtils(int connTimeout) {
		timeout = connTimeout;
	}

	/** Most requests running at once, for all HttpUtils together. */
	public HttpUtils configRequestThreadPoolSize(int size) {
		synchronized (POOL) {
			if (size > POOL.getMaximumPoolSize()) {
				POOL.setMaximumPoolSize(size);
				POOL.setCorePoolSize(size);
			} else if (size > 0) {
				POOL.setCorePoolSize(size);
				POOL.setMaximumPoolSize(size);
			}
		}
		return this;
	}

	/** TLS for https requests of this instance; null means the platform default. */
	public HttpUtils configSSLSocketFactory(SSLSocketFactory sf) {
		sslSocketFactory = sf;
		return this;
	}

	public <T> HttpHandler<T> send(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
		return start(new HttpHandler<T>(method, url, params, null, false, timeout, sslSocketFactory, callBack));
	}

	/** Downloads to target; autoResume continues an existing file with a Range request. autoRename is ignored. */
	public HttpHandler<File> download(HttpMethod method, String url, String target, RequestParams params,
			boolean autoResume, boolean autoRename, RequestCallBack<File> callBack) {
		return start(new HttpHandler<File>(method, url, params, target, autoResume, timeout, sslSocketFactory, callBack));
	}

	public HttpHandler<File> download(String url, String target, boolean autoResume, RequestCallBack<File> callBack) {
		return download(HttpMethod.GET, url, target, null, autoResume, false, callBack);
	}

	private static <T> HttpHandler<T> start(HttpHandler<T> handler) {
		POOL.execute(handler);
		return handler;
	}
}
