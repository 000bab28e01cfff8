/*
 * Checks MemoryStream by writing typed values into memory, taking the bytes with toByteArray, and
 * reading them back through a second stream built on those bytes. It also checks seeking, growth
 * past the first buffer, and overwriting earlier bytes.
 */
package app.dalsavia;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** The in-memory byte store under RecordStream: bytes written out come back as the same values. */
class MemoryStreamTest {

	@Test
	void valuesWrittenReadBackFromTheBytesAndAfterSeek() throws Exception {
		MemoryStream out = new MemoryStream();
		out.writeInt(-2);
		out.writeShort(0x8001);
		out.writeUTF("a\u00e9\u20ac");
		out.writeUTF(null);
		out.writeBoolean(true);
		byte[] bytes = out.toByteArray();
		// The bytes add up as follows: int 4, short 2, the string as a 2-byte length plus 1+2+3 =
		// 6 bytes for its three characters, the null string 2, and the boolean 1, for a total of
		// 17.
		assertEquals(4 + 2 + 2 + 6 + 2 + 1, bytes.length);

		MemoryStream in = new MemoryStream(bytes);
		assertEquals(-2, in.readInt());
		// 0x8001 keeps its sign bit as a short, so it reads back as -32767.
		assertEquals((short) -32767, in.readShort());
		assertEquals("a\u00e9\u20ac", in.readUTF());
		assertNull(in.readUTF());
		assertTrue(in.readBoolean());
		assertEquals(-1, in.read(new byte[4]), "nothing left past the end");
		// After the end has been reached, seek(0) rewinds so the first int can be read again.
		in.seek(0);
		assertEquals(-2, in.readInt());
	}

	@Test
	void growingPastTheFirstBufferKeepsEarlierBytesAndAPatchedHeadKeepsTheEnd() throws Exception {
		MemoryStream out = new MemoryStream();
		out.writeInt(0);
		byte[] body = new byte[9000];
		Arrays.fill(body, (byte) 7);
		// A 9000-byte body forces the store to grow. A 0 placeholder goes first and a trailing 42
		// goes after it.
		out.write(body, 0, body.length);
		out.writeInt(42);
		// Rewriting the head after the body was written must leave the length at 4 + 9000 + 4 =
		// 9008, so writing at the front does not cut off the end.
		out.setPosition(0);
		out.writeInt(9000);
		byte[] bytes = out.toByteArray();
		assertEquals(9008, bytes.length);

		MemoryStream in = new MemoryStream(bytes);
		assertEquals(9000, in.readInt());
		byte[] back = new byte[9000];
		assertEquals(9000, in.read(back));
		assertArrayEquals(body, back);
		assertEquals(42, in.readInt());
	}
}
