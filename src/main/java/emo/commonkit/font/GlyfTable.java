/*
 * Requires the loca table to be available from the same reader, since construction uses its glyph
 * offsets straight away. For each glyph it reads one signed 16-bit value eight bytes into the
 * glyph's record and stores it by glyph index.
 */
package emo.commonkit.font;

import java.io.IOException;

/**
 * GLYF表（类）
 */
public class GlyfTable extends FontTable 
{
    /**
     * LOCA表
     */
    private LocaTable locaTable;

    /**
     * 从各字形数据中读取的值
     */
    private int[] glyphOffsets;

    /**
     * 构造器，构造GLYF表
     */
    public GlyfTable(TableFileReader reader, long offset, long length) throws IOException
    {
        super(reader, offset, length);
        tag = "glyf";
        // If getTable returns null or a table of another type, the next lines throw, so loca must
        // be readable before glyf is built.
        locaTable = (LocaTable)reader.getTable("loca");

        long[] offsets = locaTable.getOffsets();
        int count = offsets.length;
        int[] theGlyphOffsets = new int[count];
        for (int i = 0; i < count; i++) 
        {
            // INT16_SIZE * 4 skips the first eight bytes of each glyph record.
            reader.seek(offset + offsets[i] + INT16_SIZE * 4); 
            theGlyphOffsets[i] = reader.readShort();
        }
        glyphOffsets = theGlyphOffsets;
    }

    /**
     * 获得字形对应的值，索引越界时取最后一个
     */
    public int getGlyphOffset(int glyphIndex)
    {
        // An index past the end returns the last stored value. For example, with 10 entries, index
        // 15 returns entry 9. A negative index or an empty array throws
        // ArrayIndexOutOfBoundsException.
        if (glyphIndex < glyphOffsets.length) 
        {
            return glyphOffsets[glyphIndex];
        }
        return glyphOffsets[glyphOffsets.length - 1];
    }
}
