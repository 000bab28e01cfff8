/*
 * Reads one header of five signed 16-bit values through the reader it shares with a glyf table,
 * and keeps the four bounds for later use. The values come from the offset passed in, which points
 * into glyph data. The version is read to move past it, but no getter exposes it.
 */
package emo.commonkit.font;

import java.io.IOException;

/**
 * 字边界表（类）
 */
public class BoundsTable extends FontTable
{
    /**
     * X最小值
     */
    private short xMin;

    /**
     * Y最小值
     */
    private short yMin;

    /**
     * X最大值
     */
    private short xMax;

    /**
     * Y最大值
     */
    private short yMax;

    /**
     * 版本
     */
    private short version;

    /**
     * 构造器，构造字边界表
     */
    public BoundsTable(GlyfTable glyfTable, long offset, long length) throws IOException
    {
        super(glyfTable.reader, offset, length);

        // The reader is shared with the glyf table and other tables, so it must be moved to this
        // record before reading. The five reads must stay in this order, since each one advances
        // the file pointer by two bytes.
        reader.seek(offset);
        version = reader.readShort();
        xMin = reader.readShort();
        yMin = reader.readShort();
        xMax = reader.readShort();
        yMax = reader.readShort();
    }

    /**
     * 获得X最大值
     */
    public short getXMax()
    {
        return xMax;
    }

    /**
     * 获得X最小值
     */
    public short getXMin()
    {
        return xMin;
    }

    /**
     * 获得Y最大值
     */
    public short getYMax()
    {
        return yMax;
    }

    /**
     * 获得Y最小值
     */
    public short getYMin()
    {
        return yMin;
    }
}
