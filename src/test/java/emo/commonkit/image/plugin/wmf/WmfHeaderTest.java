package emo.commonkit.image.plugin.wmf;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

/** The metafile header read through WmfReader: fields, then the window extent scan. */
class WmfHeaderTest {

	private static void word(ByteArrayOutputStream out, int v) {
		out.write(v & 0xff);
		out.write((v >> 8) & 0xff);
	}

	private static void dword(ByteArrayOutputStream out, int v) {
		word(out, v);
		word(out, v >> 16);
	}

	@Test
	void windowExtentGivesTheSizeAndTheReaderIsBackAtTheFirstRecord() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		word(out, 0x0300);   // header fields as read() takes them
		dword(out, 4);
		word(out, 0);
		dword(out, 0);
		word(out, 0);
		dword(out, 5);       // META_SETWINDOWEXT: 5 words, height then width
		word(out, 0x020C);
		word(out, 200);
		word(out, 640);
		dword(out, 3);       // META_EOF
		word(out, 0);
		WmfReader reader = new WmfReader(out.toByteArray());

		WmfHeader header = new WmfHeader();
		assertTrue(header.read(reader));
		assertEquals(new Rectangle(0, 0, 640, 200), header.getBounds());
		assertEquals(14, reader.position());
	}
}
