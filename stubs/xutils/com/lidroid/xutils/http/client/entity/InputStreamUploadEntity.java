/* Replacement for xUtils 2 (com.lidroid.xutils), written for this project from its callers. */
package com.lidroid.xutils.http.client.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.AbstractHttpEntity;

/** Streams exactly {@code length} bytes of a stream, then closes it. No content type of its own. */
public class InputStreamUploadEntity extends AbstractHttpEntity {
	private final InputStream in;
	private final long length;

	public InputStreamUploadEntity(InputStream in, long length) {
		this.in = in;
		this.length = length;
	}

	@Override
	public boolean isRepeatable() {
		return false;
	}

	@Override
	public long getContentLength() {
		return length;
	}

	@Override
	public InputStream getContent() {
		return in;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		try {
			byte[] buf = new byte[8192];
			// A negative length writes nothing here and just closes the stream, whereas Apache's
			// InputStreamEntity reads such a stream to its end.
			for (long left = length; left > 0;) {
				int n = in.read(buf, 0, (int) Math.min(buf.length, left));
				if (n < 0) throw new IOException("stream ended early");
				out.write(buf, 0, n);
				left -= n;
			}
			out.flush();
		} finally {
			in.close();
		}
	}

	@Override
	public boolean isStreaming() {
		return true;
	}

	@Override
	public void consumeContent() throws IOException {
		in.close();
	}
}
