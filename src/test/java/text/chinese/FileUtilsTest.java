/*
 * Builds encoded lexicon files with the helper encoded in a fresh JUnit temporary folder, then
 * checks that FileUtils undoes the byte shift, reads the appended tail text, appends new text and
 * spots a UTF-8 byte-order mark through the shift. Each test writes its own lex.dat.
 */
package text.chinese;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Reading the shifted (lightly encoded) lexicon files: decoded copy, tail text, encoding mark. */
class FileUtilsTest {

	@TempDir
	Path dir;

	/** Encodes as encryptFile does: every byte plus one, then the tail text appended. */
	private Path encoded(byte[] plain, String tail) throws Exception {
		byte[] out = new byte[plain.length + tail.length()];
		for (int i = 0; i < plain.length; i++) {
			// Byte arithmetic wraps, so 0xFF (−1) plus one is stored as 0x00.
			out[i] = (byte) (plain[i] + 1);
		}
		// ISO-8859-1 gives one byte per character, so the tail takes exactly tail.length() bytes
		// after the shifted data.
		System.arraycopy(tail.getBytes("ISO-8859-1"), 0, out, plain.length, tail.length());
		Path p = dir.resolve("lex.dat");
		Files.write(p, out);
		return p;
	}

	@Test
	void decryptCopyRestoresBytesAndDropsTheTail() throws Exception {
		byte[] plain = new byte[2500];
		for (int i = 0; i < plain.length; i++) {
			// i·7 cut to a byte runs through all 256 values over the 2500 bytes.
			plain[i] = (byte) (i * 7);
		}
		// 0xFF is set explicitly to exercise the wrap to 0x00.
		plain[10] = (byte) 0xFF;
		Path src = encoded(plain, "V1.0");
		String copy = dir.resolve("out/plain.dat").toString();
		// The 4 is the length of the tail "V1.0"; the result is the destination path, and the out
		// folder does not exist beforehand.
		assertEquals(copy, FileUtils.decryptCopy(src.toString(), copy, 4));
		assertArrayEquals(plain, Files.readAllBytes(Path.of(copy)));
		// A source that does not exist gives null.
		assertNull(FileUtils.decryptCopy(dir.resolve("none").toString(), copy, 4));
	}

	@Test
	void readTailReturnsTheAppendedText() throws Exception {
		Path src = encoded("hello".getBytes(), "TAG9");
		assertEquals("TAG9", FileUtils.readTail(src.toString(), 4));
		// The new text follows the old tail, so the last two bytes now read "XY".
		FileUtils.appendText(src.toString(), "XY");
		assertEquals("XY", FileUtils.readTail(src.toString(), 2));
	}

	@Test
	void detectEncodingSeesTheShiftedUtf8Mark() throws Exception {
		// An empty tail; the three bytes EF BB BF are stored shifted by one.
		Path utf = encoded(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF, 'a' }, "");
		assertEquals("UTF-8", FileUtils.detectEncoding(utf.toString()));
		Path other = dir.resolve("plain.txt");
		Files.write(other, "abc".getBytes());
		assertEquals("else", FileUtils.detectEncoding(other.toString()));
	}
}
