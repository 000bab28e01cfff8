package emo.commonkit.font;

import java.io.IOException;

/**
 * Parses the 'hmtx' table: the advance width of each glyph. Glyphs past the last full record take
 * its advance width, as monospaced runs at the end of a font do.
 */
public class HmtxTable extends FontTable {

	private int[] advanceWidths;
	private short[] leftSideBearings;

	public HmtxTable(TableFileReader reader, long offset, long size) throws IOException {
		super(reader, offset, size);
		tag = "hmtx";
		HheaTable hhea = (HheaTable) reader.getTable("hhea");
		if (hhea == null) {
			throw new IOException("hheaTable is null");
		}
		int numberOfHMetrics = hhea.getNumberOfHMetrics();
		int numGlyphs = numberOfHMetrics;
		MaxpTable maxp = (MaxpTable) reader.getTable("maxp");
		if (maxp != null) {
			numGlyphs = Math.max(numGlyphs, maxp.getNumGlyphs());
		}
		advanceWidths = new int[numberOfHMetrics];
		leftSideBearings = new short[numGlyphs];
		reader.seek(offset);
		for (int i = 0; i < numberOfHMetrics; i++) {
			advanceWidths[i] = reader.readUnsignedShort();
			leftSideBearings[i] = reader.readShort();
		}
		for (int i = numberOfHMetrics; i < numGlyphs; i++) {
			leftSideBearings[i] = reader.readShort();
		}
	}

	/**
	 * The advance width of the glyph, in design units; 0 for a font without metrics.
	 */
	public int getAdvanceWidth(int glyph) {
		int n = advanceWidths.length;
		if (n == 0 || glyph < 0) {
			return 0;
		}
		return advanceWidths[glyph < n ? glyph : n - 1];
	}
}
