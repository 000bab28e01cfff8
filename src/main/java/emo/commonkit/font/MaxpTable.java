/*
 * Reads the maxp table: the glyph count followed by thirteen limits, each an unsigned 16-bit
 * value. Only the glyph count has a getter; LocaTable uses it to size its offset array.
 */
package emo.commonkit.font;

import java.io.IOException;

public class MaxpTable extends FontTable {

	private float version;
	private int numGlyphs;
	private int maxPoints;
	private int maxContours;
	private int maxCompositePoints;
	private int maxCompositeContours;
	private int maxZones;
	private int maxTwilightPoints;
	private int maxStorage;
	private int maxFunctionDefs;
	private int maxInstructionDefs;
	private int maxStackElements;
	private int maxSizeOfInstructions;
	private int maxComponentElements;
	private int maxComponentDepth;
	
	public MaxpTable(TableFileReader reader, long offset, long size) throws IOException {
		super(reader, offset, size);
		tag = "maxp";
		// Skips the leading version field, FontTable.OFFSET_SIZE bytes wide, so the first read
		// lands on the glyph count.
		reader.seek(offset + FontTable.OFFSET_SIZE);
		numGlyphs = reader.readUnsignedShort();
		// These reads follow the table's field order, so moving or dropping one shifts every later
		// value.
		maxPoints = reader.readUnsignedShort();
		maxContours = reader.readUnsignedShort();
		maxCompositePoints = reader.readUnsignedShort();
		maxCompositeContours = reader.readUnsignedShort();
		maxZones = reader.readUnsignedShort();
		maxTwilightPoints = reader.readUnsignedShort();
		maxStorage = reader.readUnsignedShort();
		maxFunctionDefs = reader.readUnsignedShort();
		maxInstructionDefs = reader.readUnsignedShort();
		maxStackElements = reader.readUnsignedShort();
		maxSizeOfInstructions = reader.readUnsignedShort();
		maxComponentElements = reader.readUnsignedShort();
		maxComponentDepth = reader.readUnsignedShort();
	}

	public int getNumGlyphs() {
		return numGlyphs;
	}	
}
