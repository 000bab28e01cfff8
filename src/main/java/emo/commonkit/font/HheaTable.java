package emo.commonkit.font;

import java.io.IOException;

/**
 * Parses the 'hhea' table: the horizontal ascent, descent and line gap, and how many full metric
 * records the 'hmtx' table holds.
 */
public class HheaTable extends FontTable {

	private float version;
	private short ascender;
	private short descender;
	private short lineGap;
	private int advanceWidthMax;
	private short minLeftSideBearing;
	private short minRightSideBearing;
	private short xMaxExtent;
	private short caretSlopeRise;
	private short caretSlopeRun;
	private short caretOffset;
	private short metricDataFormat;
	private int numberOfHMetrics;

	public HheaTable(TableFileReader reader, long offset, long size) throws IOException {
		super(reader, offset, size);
		tag = "hhea";
		reader.seek(offset);
		version = reader.readFixed();
		ascender = reader.readShort();
		descender = reader.readShort();
		lineGap = reader.readShort();
		advanceWidthMax = reader.readUnsignedShort();
		minLeftSideBearing = reader.readShort();
		minRightSideBearing = reader.readShort();
		xMaxExtent = reader.readShort();
		caretSlopeRise = reader.readShort();
		caretSlopeRun = reader.readShort();
		caretOffset = reader.readShort();
		// four reserved fields
		reader.skipBytes(4 * INT16_SIZE);
		metricDataFormat = reader.readShort();
		numberOfHMetrics = reader.readUnsignedShort();
	}

	/** The distance from the baseline to the top, in design units. */
	public int getAscent() {
		return ascender;
	}

	/** The distance from the baseline to the bottom, in design units (negative below it). */
	public int getDescent() {
		return descender;
	}

	/** The gap between lines, in design units. */
	public int getLineGap() {
		return lineGap;
	}

	/** How many advance width and side bearing pairs the 'hmtx' table starts with. */
	public int getNumberOfHMetrics() {
		return numberOfHMetrics;
	}
}
