package emo.commonkit.font;

import java.io.IOException;

/**
 * One encoding subtable of the 'cmap' table: its platform and encoding, and the format its
 * subclass reads.
 */
public class CmapSubtable extends FontTable {

	/** The subtable format (4 for the segment mapping to delta values). */
	protected int format;
	protected int platformId;
	protected int encodingId;

	public CmapSubtable(CmapTable table, long offset, long size, int platformID, int encodingID) throws IOException {
		super(table.reader, offset, size);
		this.platformId = platformID;
		this.encodingId = encodingID;
		tag = "cmap";
	}
}
