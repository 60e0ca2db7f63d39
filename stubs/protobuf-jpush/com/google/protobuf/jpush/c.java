// Replacement, written for this project, of the renamed protobuf runtime that cn/jpush/a/a/v.java builds on.
// The real work is handed to protobuf-java (com.google.protobuf).
package com.google.protobuf.jpush;

import com.google.protobuf.ByteString;

/** An immutable string of bytes (protobuf's ByteString). */
public final class c {
	/** The empty value. */
	public static final c a = new c(ByteString.EMPTY);

	private final ByteString bytes;

	c(ByteString bytes) {
		this.bytes = bytes;
	}

	public static c a(byte[] data) {
		return new c(ByteString.copyFrom(data));
	}

	public byte[] b() {
		return bytes.toByteArray();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof c && ((c) o).bytes.equals(bytes);
	}

	@Override
	public int hashCode() {
		return bytes.hashCode();
	}
}
