// Replacement, written for this project, of the renamed protobuf runtime that cn/jpush/a/a/v.java builds on.
// The real work is handed to protobuf-java (com.google.protobuf).
package com.google.protobuf.jpush;

/** The base of generated builders (protobuf's GeneratedMessageLite.Builder). */
public abstract class i extends b {
	protected i() {
	}

	/** A copy of this builder. */
	public abstract i c();
}
