/* Replacement for xUtils 2 (com.lidroid.xutils), written for this project from its callers. */
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;

/** Query string, headers and body of a request, kept in the order they were added. */
public class RequestParams {
	final List<String[]> query = new ArrayList<>();
	final List<String[]> headers = new ArrayList<>();
	/** {name, String value} or {name, File, mime type} */
	final List<Object[]> body = new ArrayList<>();
	HttpEntity entity;
	String contentType;

	public void addQueryStringParameter(String name, String value) {
		query.add(new String[] { name, value });
	}

	public void addHeader(String name, String value) {
		headers.add(new String[] { name, value });
	}

	public void addBodyParameter(String name, String value) {
		body.add(new Object[] { name, value });
	}

	/** A file part; the body is then sent as multipart/form-data. */
	public void addBodyParameter(String name, File file, String mimeType) {
		body.add(new Object[] { name, file, mimeType });
	}

	public void setBodyEntity(HttpEntity entity) {
		this.entity = entity;
	}

	/** Overrides the Content-Type of the body. */
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
}
