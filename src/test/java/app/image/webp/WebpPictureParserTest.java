/*
 * Checks that WebpPictureParser.getMetedata accepts a file by its header. It builds 16-byte RIFF
 * files of form type WEBP and WAVE, and expects options naming "webp" for the first and null for
 * the second.
 */
package app.image.webp;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import emo.commonkit.image.ImageOptions;

/** The WebP picture plug-in: a file is taken as WebP by its RIFF....WEBP signature. */
class WebpPictureParserTest {

	/**
	 * The header holds RIFF, a size, the form type at offset 8 and the chunk tag "VP8 " at 12.
	 * There is no image data, so only the header is tested.
	 */
	private static String file(Path dir, String name, String fourCC) throws Exception {
		byte[] head = new byte[16];
		System.arraycopy("RIFF".getBytes(StandardCharsets.US_ASCII), 0, head, 0, 4);
		head[4] = 0x24; // little-endian RIFF size, bytes 5 to 7 zero
		System.arraycopy((fourCC + "VP8 ").getBytes(StandardCharsets.US_ASCII), 0, head, 8, 8);
		Path p = dir.resolve(name);
		Files.write(p, head);
		return p.toString();
	}

	@Test
	void acceptsWebpSignatureAndRejectsOtherRiffFile(@TempDir Path dir) throws Exception {
		ImageOptions webp = new WebpPictureParser().getMetedata(file(dir, "a.webp", "WEBP"));
		assertNotNull(webp);
		assertArrayEquals(new String[] { "webp" }, webp.getNames());
		// A RIFF file whose form type is WAVE is rejected.
		assertNull(new WebpPictureParser().getMetedata(file(dir, "b.wav", "WAVE")));
	}
}
