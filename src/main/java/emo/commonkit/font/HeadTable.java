package emo.commonkit.font;

import java.io.IOException;

/**
 * Parses the 'head' table: the font's units per em, its bounding box and the offset format of the
 * 'loca' table.
 */
public class HeadTable extends FontTable {

	private float version;
	private float fontRevision;
	private long checkSumAdjustment;
	private long magicNumber;
	private int flags;
	private int unitsPerEm;
	private long created;
	private long modified;
	private short xMin;
	private short yMin;
	private short xMax;
	private short yMax;
	private int macStyle;
	private int lowestRecPPEM;
	private short fontDirectionHint;
	private short indexToLocFormat;
	private short glyphDataFormat;

	public HeadTable(TableFileReader reader, long offset, long size) throws IOException {
		super(reader, offset, size);
		tag = "head";
		reader.seek(offset);
		version = reader.readFixed();
		fontRevision = reader.readFixed();
		checkSumAdjustment = reader.readUnsignedInt();
		magicNumber = reader.readUnsignedInt();
		flags = reader.readUnsignedShort();
		unitsPerEm = reader.readUnsignedShort();
		created = reader.readLong();
		modified = reader.readLong();
		xMin = reader.readShort();
		yMin = reader.readShort();
		xMax = reader.readShort();
		yMax = reader.readShort();
		macStyle = reader.readUnsignedShort();
		lowestRecPPEM = reader.readUnsignedShort();
		fontDirectionHint = reader.readShort();
		indexToLocFormat = reader.readShort();
		glyphDataFormat = reader.readShort();
	}

	/**
	 * The design units per em, 16 to 16384 (1000 and 2048 are usual).
	 */
	public int getUnitsPerEm() {
		return unitsPerEm;
	}

	/**
	 * 0 when the 'loca' offsets are halved 16-bit values, 1 when they are 32-bit.
	 */
	public int getIndexToLocFormat() {
		return indexToLocFormat;
	}
}
