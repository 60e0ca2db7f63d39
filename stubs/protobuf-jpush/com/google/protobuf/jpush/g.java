// Replacement, written for this project, of the renamed protobuf runtime that cn/jpush/a/a/v.java builds on.
// The real work is handed to protobuf-java (com.google.protobuf).
package com.google.protobuf.jpush;

/** The extension registry (protobuf's ExtensionRegistryLite); the builders never read it. */
public final class g {
}
