/*
 * Reads the head and hhea tables of DejaVu Sans through FontFileParseKit and checks units per em,
 * ascent and descent. The test is skipped when the font file is absent. A path that does not
 * exist, or null, gives null.
 */
package emo.commonkit.font;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/** The font file reader: the metrics that layout takes from a TrueType font's head and hhea tables. */
class FontTablesTest {

	private static final String DEJAVU = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";

	@Test
	void readsUnitsAndVerticalMetricsOfAFont() {
		// assumeTrue aborts the test as skipped, not failed, when the font is not installed.
		Assumptions.assumeTrue(new File(DEJAVU).isFile(), "DejaVu Sans is installed (CI installs fonts-dejavu-core)");
		HeadTable head = FontFileParseKit.getHeadTable(DEJAVU, 0);
		HheaTable hhea = FontFileParseKit.getHheaTable(DEJAVU, 0);
		assertEquals(2048, head.getUnitsPerEm());
		assertEquals(1901, hhea.getAscent());
		assertEquals(-483, hhea.getDescent());
	}

	@Test
	void answersNullForAFileThatIsNotThere() {
		assertNull(FontFileParseKit.getHeadTable("/no/such/font.ttf", 0));
		assertNull(FontFileParseKit.getHeadTable(null, 0));
	}
}
