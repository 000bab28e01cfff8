/*
 * Reads the italic angle from the post table as two signed 16-bit halves, the whole-number part
 * first and the fraction second, following the table's 16.16 fixed-point layout.
 */
package emo.commonkit.font;

import java.io.IOException;

public class PostTable extends FontTable {

	private short italicAngleHigh;
	private short italicAngleLow;
	
	public PostTable(TableFileReader reader, long offset, long size) throws IOException {

		super(reader, offset, size);
		tag = "post";
		long pos = offset + 2 * FontTable.OFFSET_SIZE;
		reader.seek(pos);
		italicAngleHigh = reader.readShort();
		italicAngleLow = reader.readShort();
		
	}
		
	public short getItalicAngleHigh() {
		return italicAngleHigh;
	}

	public short getItalicAngleLow() {
		return italicAngleLow;
	}
}
