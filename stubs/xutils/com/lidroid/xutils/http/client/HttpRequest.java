/* Replacement for xUtils 2 (com.lidroid.xutils), written for this project from its callers. */
package com.lidroid.xutils.http.client;

public class HttpRequest {
	/**
	 * Only three verbs, unlike xUtils, whose HttpMethod also has DELETE, HEAD and others.
	 */
	public enum HttpMethod { GET, POST, PUT }
}
