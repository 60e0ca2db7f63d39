/*
 * Unit tests that build protobuf wire bytes with CodedOutputStream, pass them through parse and
 * check the values that come back. The cases are a full message, a message with field 2 left out,
 * and truncated input.
 */
package cn.jpush.a.a;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.UncheckedIOException;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedOutputStream;

import org.junit.Test;

/** The builder v reads a message from wire bytes and builds u_2. */
public class VTest {

	private static byte[] wire(boolean withField2) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		CodedOutputStream out = CodedOutputStream.newInstance(bytes);
		// Writes fields 1, 2 and 3 with an unknown field 4 placed before field 3, so the reader
		// has to skip a field in the middle of the input rather than only at its end.
		out.writeInt64(1, 123456789012L);
		if (withField2)
			out.writeBytes(2, ByteString.copyFromUtf8("ab"));
		out.writeString(4, "unknown field");
		out.writeBytes(3, ByteString.copyFromUtf8("xyz"));
		out.flush();
		return bytes.toByteArray();
	}

	private static u_2 parse(byte[] data) {
		v builder = v.create();
		builder.a(com.google.protobuf.jpush.d.a(data), null);
		return builder.a();
	}

	@Test
	public void readsTheThreeFieldsAndSkipsAnUnknownOne() throws Exception {
		u_2 message = parse(wire(true));
		assertTrue(message.b());
		assertEquals(123456789012L, message.d());
		assertTrue(message.e());
		// The first test expects the int64 of field 1 and the bytes of fields 2 and 3 to come back
		// unchanged, each reported as present.
		assertArrayEquals("ab".getBytes("UTF-8"), message.f().b());
		assertTrue(message.g());
		assertArrayEquals("xyz".getBytes("UTF-8"), message.h().b());

		// a copy of the message merged into a new builder keeps the same values
		u_2 copy = v.create().a(message).b();
		assertEquals(message.d(), copy.d());
		assertEquals(message.h(), copy.h());
	}

	@Test
	public void aFieldNotSentIsNotMarkedPresent() throws Exception {
		u_2 message = parse(wire(false));
		assertTrue(message.b());
		// With field 2 never written, the test expects it reported as absent and its value equal
		// to the constant it compares against, not null.
		assertFalse(message.e());
		assertEquals(com.google.protobuf.jpush.c.a, message.f());
		assertTrue(message.g());
	}

	@Test
	public void truncatedInputFails() throws Exception {
		byte[] whole = wire(true);
		// Dropping the last 2 bytes cuts into the value of field 3, so the test expects parse to
		// throw UncheckedIOException.
		byte[] cut = java.util.Arrays.copyOf(whole, whole.length - 2);
		try {
			parse(cut);
			fail("truncated input was accepted");
		} catch (UncheckedIOException expected) {
		}
	}
}
