// Replacement, written for this project, of the renamed protobuf runtime that cn/jpush/a/a/v.java builds on.
// The real work is handed to protobuf-java (com.google.protobuf).
package com.google.protobuf.jpush;

/** Thrown when a message that lacks a required field is built. */
public class m extends RuntimeException {
	public m() {
		super("Message was missing required fields.");
	}
}
