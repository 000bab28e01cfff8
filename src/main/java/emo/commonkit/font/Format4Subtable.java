/*
 * Reads the header arrays of a cmap format 4 subtable: the segment count and, per segment, an end
 * code, a start code and one more 16-bit value. The reads go strictly in file order through the
 * reader set up by CmapSubtable, so each skip must stay in step with the layout.
 */
package emo.commonkit.font;

import java.io.IOException;

public class Format4Subtable extends CmapSubtable {
	private int[] idRangeOffsets;
	private int segCountX2;
	private int segCount;
	private int[] endCodes;
	private int[] startCodes;
	
	//Format代表子表的类型
	//LangueID代表类型编号，一般默认为0，对于MAC表，该编号此处为1  
	//segCountX2代表平均匹配长度乘以2，searchRange代表查找长度
	//entrySelector代表查找次数，最大2的幂
	//rangeShift代表偏移值
	//endCountArray代表结束字符码
	//startCountArray代表开始字符码
	//idDeltaArray代表字符码映射字符索引的常量
	//idRangeOffsetArray代表每个字符码映射的Glyph位置  
	public Format4Subtable(CmapTable table, long offset, long size, 
			int platformID, int EncodingID) throws IOException {
		super(table, offset, size,
				platformID, EncodingID);
        format = 4;
        // Skips the format, length and language fields to reach segCountX2.
        reader.seek(offset + 3 * UINT16_SIZE);
        
        segCountX2 = reader.readUnsignedShort();
        // The file stores twice the segment count, so a stored 20 means 10 segments and 10 entries
        // per array.
        segCount = segCountX2 / 2;
        
        // Skips searchRange, entrySelector and rangeShift, three 16-bit fields.
        reader.skipBytes(6);
        endCodes = reader.readUnsignedShortArray(segCount);
        
        // Skips the 16-bit reserved pad between the end code and start code arrays.
        reader.skipBytes(2);
        startCodes = reader.readUnsignedShortArray(segCount);
        
        idRangeOffsets = reader.readUnsignedShortArray(segCount);
	}

	public int[] getEndCodes() {
		return endCodes;
	}

	public int[] getIdRangeOffsets() {
		return idRangeOffsets;
	}

	public int getSegCount() {
		return segCount;
	}

	public int getSegCountX2() {
		return segCountX2;
	}

	public int[] getStartCodes() {
		return startCodes;
	}

	public String toString() {
		return "platformID: " + platformId + " encodingID : " + encodingId +
			" segCount : " + segCount + " segCountX2 : " + segCountX2;
	}
}
