// Replacement, written for this project, of the renamed protobuf runtime that cn/jpush/a/a/v.java builds on.
// The real work is handed to protobuf-java (com.google.protobuf).
package com.google.protobuf.jpush;

/** The abstract builder (protobuf's AbstractMessageLite.Builder). */
public abstract class b implements l {
	/** Merges the fields read from input into this builder. */
	public abstract b a(d input, g registry);

	/** A copy of this builder. */
	public abstract b d();
}
