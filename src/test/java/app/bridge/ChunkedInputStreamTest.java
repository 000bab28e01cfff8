/*
 * Checks the decoding of chunked HTTP bodies, where each chunk is a hex size line followed by that
 * many bytes, and the line reader beneath it, including where the source is left once the body
 * ends.
 */
package app.bridge;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** Reading a chunked HTTP body from the bridge connection, line by line. */
class ChunkedInputStreamTest {

	private static ByteArrayInputStream bytes(String s) {
		// ISO-8859-1 maps each char to one byte, so chunk sizes count characters.
		return new ByteArrayInputStream(s.getBytes(StandardCharsets.ISO_8859_1));
	}

	@Test
	void decodesChunksIgnoresExtensionsAndStopsAfterTrailers() throws IOException {
		// Sizes 5 and 7 give the 12 bytes, the ;ext=1 extension is skipped, and the zero chunk,
		// trailer and blank line end the body before NEXT.
		ByteArrayInputStream src = bytes("5\r\nhello\r\n7;ext=1\r\n, world\r\n0\r\nX-Trailer: y\r\n\r\nNEXT");
		ChunkedInputStream in = new ChunkedInputStream(src);
		assertEquals("hello, world", new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
		assertEquals(-1, in.read(), "a read after the end leaves what follows the body");
		assertEquals("NEXT", new String(src.readAllBytes(), StandardCharsets.ISO_8859_1));
	}

	@Test
	void readStopsAtChunkEndAndSkipAndCloseConsumeTheBody() throws IOException {
		ByteArrayInputStream src = bytes("a\r\n0123456789\r\n3\r\nabc\r\n0\r\n\r\nrest");
		ChunkedInputStream in = new ChunkedInputStream(src);
		byte[] buf = new byte[20];
		// Hex a is 10, so the read stops at the first chunk's end though 20 bytes fit; the skip
		// then passes a and b.
		assertEquals(10, in.read(buf, 0, 20));
		assertEquals(2, in.skip(2));
		assertEquals('c', in.read());
		// Closing reads through the rest of the body, leaving only what follows it.
		in.close();
		assertEquals("rest", new String(src.readAllBytes(), StandardCharsets.ISO_8859_1));
	}

	@Test
	void badSizeAndTruncatedChunkFail() {
		assertThrows(NumberFormatException.class, () -> new ChunkedInputStream(bytes("zz\r\n")).read());
		assertThrows(EOFException.class, () -> new ChunkedInputStream(bytes("9\r\nabc")).readAllBytes());
	}

	@Test
	void lineReaderSplitsOnLfOrCrLfAndKeepsLoneCr() throws IOException {
		DataInputStream in = new DataInputStream(bytes("ab\r\ncd\ne\rf\r\n\r\nlast"));
		assertEquals("ab", new String(LineReader.readLine(in)));
		assertEquals("cd", new String(LineReader.readLine(in)));
		assertEquals("e\rf", new String(LineReader.readLine(in)));
		assertEquals("", new String(LineReader.readLine(in)));
		assertEquals("last", new String(LineReader.readLine(in)));
		assertEquals(0, LineReader.readLine(in).length);
	}

	@Test
	void lineReaderRejectsOverlongLines() {
		byte[] big = new byte[16500];
		java.util.Arrays.fill(big, (byte) 'x');
		assertThrows(IOException.class, () -> LineReader.readLine(new DataInputStream(new ByteArrayInputStream(big))));
	}
}
