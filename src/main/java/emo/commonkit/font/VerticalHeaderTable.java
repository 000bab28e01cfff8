/*
 * Parses the fixed fields of a font's vertical header table into private fields during
 * construction, and exposes only the count of vertical metric entries.
 */
package emo.commonkit.font;

import java.io.IOException;

public class VerticalHeaderTable extends FontTable
{
    private float version;
    private short ascender;
    private short descender;
    private short lineGap;
    private int advanceHeightMax;
    private short minTopSideBearing;
    private short minBottomSideBearing;
    private short yMaxExtent;
    private short caretSlopeRise;
    private short caretSlopeRun;
    private short caretOffset;
    private short reserved1;
    private short reserved2;
    private short reserved3;
    private short reserved4;
    private short metricDataFormat;
    private int numberOfVMetrics;

    public VerticalHeaderTable(TableFileReader app, long offset, long size) throws IOException
    {
        super(app, offset, size);

	tag = "vhea";
	// Skips OFFSET_SIZE bytes past the table start, then reads sixteen 16-bit fields in file
	// order. Each read advances the shared reader, so the order must match the layout.
	// advanceHeightMax and numberOfVMetrics are read unsigned; the rest are signed.
	app.seek(offset + OFFSET_SIZE);
	ascender = app.readShort();
	descender = app.readShort();
	lineGap = app.readShort();
	advanceHeightMax = app.readUnsignedShort();
	minTopSideBearing = app.readShort();
	minBottomSideBearing = app.readShort();
	yMaxExtent = app.readShort();
	caretSlopeRise = app.readShort();
	caretSlopeRun = app.readShort();
	caretOffset = app.readShort();
	reserved1 = app.readShort();
	reserved2 = app.readShort();
	reserved3 = app.readShort();
	reserved4 = app.readShort();
	metricDataFormat = app.readShort();
	numberOfVMetrics = app.readUnsignedShort();
    }

    /**
     * Returns the last header field, read unsigned so it stays in 0 to 65535.
     */
    public int getNumberOfVMetrics() {
	return numberOfVMetrics;
    }
}
