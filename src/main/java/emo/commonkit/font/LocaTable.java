/*
 * Reads the loca table into numGlyphs + 1 offsets, with the count from maxp and the entry format
 * from head; a missing head throws, a missing maxp leaves a single entry.
 */
package emo.commonkit.font;

import java.io.IOException;

public class LocaTable extends FontTable {

	private long[] offsets;
	
	public LocaTable(TableFileReader reader, long offset, long size) throws IOException {
		super(reader, offset, size);
		tag = "loca";
		HeadTable head = (HeadTable) reader.getTable("head");
		if (head == null) {
			throw new IOException("headTable is null");
		}
		int numGlyphs = 0;
		MaxpTable maxp = (MaxpTable) reader.getTable("maxp");
		if (maxp != null) {
			numGlyphs = maxp.getNumGlyphs();
		}
		offsets = new long[numGlyphs + 1];
		reader.seek(offset);
		for (int i = 0; i < (numGlyphs+1); i++) {
			// Format 0 stores offsets halved, so a stored 0x0010 becomes byte offset 32.
			if (head.getIndexToLocFormat() == 0) {
				offsets[i] = 2 * (long)reader.readUnsignedShort();
			} else if (head.getIndexToLocFormat() == 1) {
				offsets[i] = reader.readUnsignedInt();
			} else {
				throw new IOException("Error");
			}
		}
	}

	public long[] getOffsets() {
		return offsets;
	}
}
