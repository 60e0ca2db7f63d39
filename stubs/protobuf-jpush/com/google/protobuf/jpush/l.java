// Replacement, written for this project, of the renamed protobuf runtime that cn/jpush/a/a/v.java builds on.
// The real work is handed to protobuf-java (com.google.protobuf).
package com.google.protobuf.jpush;

/** A message builder (protobuf's MessageLite.Builder): merges a message read from the input. */
public interface l {
	l b(d input, g registry);
}
