/*
 * Reads a font's cmap header and its encoding records, looking for the subtable with platform 3,
 * encoding 1 and format 4, which it wraps in a Format4Subtable. getSubtable returns that subtable,
 * or null when no record matches.
 */
package emo.commonkit.font;

import java.io.IOException;

public class CmapTable extends FontTable{
    
    private int subtableCount;
    
    private Format4Subtable unicodeSubtable;
    
    public CmapTable(TableFileReader reader, long tableOffset, long size) throws IOException{
        
        super(reader, tableOffset, size);
        
        //先跳过一个 Version 字段
        reader.seek(tableOffset + 2);
        
        tag = "cmap";
        // Each encoding record after the count holds a platform ID, an encoding ID and a 32-bit
        // offset measured from the start of the cmap table, which is why the offset is added to
        // tableOffset below.
        subtableCount = reader.readUnsignedShort();
        
        long subPos;
        int subSize, platformID, encodingID, format;
        for(int i = 0; i < subtableCount; i++){
            platformID = reader.readUnsignedShort();
            encodingID = reader.readUnsignedShort();
            subPos = reader.readUnsignedInt();

            // Reading a subtable's format and length moves the reader, so the record-list position
            // is saved here and restored before the next record. After a match the loop stops and
            // the reader is left inside the subtable.
            long posBack = reader.getFilePointer();
            reader.seek(tableOffset + subPos);
            format = reader.readUnsignedShort();
            subSize = reader.readUnsignedShort();
            
            if(platformID == 3
                    && encodingID == 1
                    && format == 4){
                //字符 Unicode 到 glyphID 的映射表，format 取值有 0, 2, 4, 6, 8, 10, 12, 13, 14
                //我们需要的是 Unicode Microsoft 按双字节映射到 glyphID 的关系
                unicodeSubtable = new Format4Subtable(this, tableOffset + subPos, subSize, platformID, encodingID);
                break;
            }
            reader.seek(posBack);
        }
    }

    public Format4Subtable getSubtable() {
        return unicodeSubtable;
    }
}
