/*
 * One gasp range record, made of two unsigned 16-bit values read from its slot in the parent
 * table's record array.
 */
package emo.commonkit.font;

import java.io.IOException;

/**
 * GASP范围（类）
 */
public class GaspRange extends FontTable 
{
    /**
     * 最大像素数
     */
    private int maxPpem;

    /**
     * 调整
     */
    private int behavior;

    /**
     * 构造器，构造GASP范围
     * 入口参数：GASP表
     * 入口参数：索引
     */
    public GaspRange(GaspTable gaspTable, int index) throws IOException
    {
        // Skips the table's two 16-bit header fields, then index records of four bytes each. For
        // example, index 3 starts at offset + 4 + 12 = offset + 16.
        super(gaspTable.reader, gaspTable.offset + 2 * UINT16_SIZE + index * GaspTable.RANGE_RECORD_SIZE, GaspTable.RANGE_RECORD_SIZE);
        reader.seek(offset);
        maxPpem = reader.readUnsignedShort();
        behavior = reader.readUnsignedShort();
    }

    /**
     * 获得调整
     */
    public int getBehavior() 
    {
        return behavior;
    }

    /**
     * 获得最大像素数
     */
    public int getMaxPpem() 
    {
        return maxPpem;
    }
}
