// Replacement, written for this project, of the renamed protobuf runtime that cn/jpush/a/a/v.java builds on.
// The real work is handed to protobuf-java (com.google.protobuf).
package com.google.protobuf.jpush;

import java.io.IOException;
import java.io.UncheckedIOException;

import com.google.protobuf.CodedInputStream;

/** Reads protobuf wire data (protobuf's CodedInputStream); a read error is an UncheckedIOException. */
public final class d {
	private final CodedInputStream in;

	private d(CodedInputStream in) {
		this.in = in;
	}

	public static d a(byte[] data) {
		return new d(CodedInputStream.newInstance(data));
	}

	/** The next tag, 0 at the end of the input. */
	public int a() {
		try {
			return in.readTag();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** A varint field as int64. */
	public long b() {
		try {
			return in.readInt64();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** A length-delimited field. */
	public c d() {
		try {
			return new c(in.readBytes());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Skips the field of this tag; false for an end-group tag. */
	public boolean b(int tag) {
		try {
			return in.skipField(tag);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
