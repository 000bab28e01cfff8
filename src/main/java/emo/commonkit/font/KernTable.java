package emo.commonkit.font;

import java.io.IOException;
import java.util.HashMap;

/**
 * Parses the 'kern' table: the horizontal pair adjustments of its format 0 subtables.
 */
public class KernTable extends FontTable {

	private final HashMap<Integer, Short> pairs = new HashMap<Integer, Short>();

	public KernTable(TableFileReader reader, long offset, long size) throws IOException {
		super(reader, offset, size);
		tag = "kern";
		reader.seek(offset);
		int version = reader.readUnsignedShort();
		if (version != 0) {
			// the Apple form of the table (version 1.0 as a 32-bit value) is not read
			return;
		}
		int nTables = reader.readUnsignedShort();
		long pos = offset + 2 * UINT16_SIZE;
		for (int t = 0; t < nTables; t++) {
			reader.seek(pos);
			reader.readUnsignedShort(); // subtable version
			int length = reader.readUnsignedShort();
			int coverage = reader.readUnsignedShort();
			int format = coverage >> 8;
			// horizontal (bit 0), not minimum values (bit 1) nor cross-stream (bit 2)
			if (format == 0 && (coverage & 0x7) == 1) {
				int nPairs = reader.readUnsignedShort();
				reader.skipBytes(3 * UINT16_SIZE);
				for (int i = 0; i < nPairs; i++) {
					int left = reader.readUnsignedShort();
					int right = reader.readUnsignedShort();
					short value = reader.readShort();
					Integer key = Integer.valueOf(left << 16 | right);
					Short old = pairs.get(key);
					pairs.put(key, Short.valueOf((short) (old == null ? value : old + value)));
				}
			}
			if (length <= 0) {
				break;
			}
			pos += length;
		}
	}

	/**
	 * The adjustment between the two glyphs, in design units; 0 when the font gives none.
	 */
	public int getKerning(int first, int second) {
		Short value = pairs.get(Integer.valueOf((first & 0xffff) << 16 | (second & 0xffff)));
		return value == null ? 0 : value.shortValue();
	}
}
