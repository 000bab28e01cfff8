/*
 * Reads the gasp header count and builds one GaspRange per record. Each range reads its own four
 * bytes through the shared reader.
 */
package emo.commonkit.font;

import java.io.IOException;

/**
 * GASP表（类）
 */
public class GaspTable extends FontTable
{
    /**
     * 范围记录大小
     */
    public static int RANGE_RECORD_SIZE = 4;

    /**
     * 范围个数
     */
    private int rangeCount;

    /**
     * GASP范围数组
     */
    private GaspRange[] ranges;

    /**
     * 构造器，构造GASP表
     */
    public GaspTable(TableFileReader reader, long offset, long length) throws IOException
    {
        super(reader, offset, length);
        tag = "gasp";

        // Skips the 16-bit version to reach the range count.
        reader.seek(offset + UINT16_SIZE);
        rangeCount = reader.readUnsignedShort();
        // A count of zero gives an empty array, not null.
        ranges = new GaspRange[rangeCount];
        for (int i = 0; i < rangeCount; i++) 
        {
            ranges[i] = new GaspRange(this, i);
        }
    }

    /**
     * 获得GASP范围数组
     */
    public GaspRange[] getRanges() 
    {
        return ranges;
    }
}
