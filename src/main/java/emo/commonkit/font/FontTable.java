/*
 * Base type for table readers. It records the shared per-font reader, the table's byte offset and
 * length, and a tag that subclasses set. The size constants give the byte widths of font data
 * types and are used in offset arithmetic. The static helpers assemble big-endian integers from
 * raw bytes.
 */
package emo.commonkit.font;

import java.io.IOException;

/**
 * 字体表（类）
 */
public class FontTable
{
    /**
     * 无符号32位整数大小
     */
    public static int UINT32_SIZE = 4;

    /**
     * 有符号16位整数大小
     */
    public static int INT16_SIZE = 2;

    /**
     * 无符号16位整数大小
     */
    public static int UINT16_SIZE = 2;

    /**
     * 有符号32位定点数大小
     */
    public static int FIXED_SIZE = 4;

    /**
     * 偏移量大小
     */
    public static int OFFSET_SIZE = 4;

    /**
     * 长日期时间大小
     */
    public static int LONGDATETIME_SIZE = 8;

    /**
     * FWORD大小
     */
    public static int FWORD_SIZE = 2;

    /**
     * UFWORD大小
     */
    public static int UFWORD_SIZE = 2;

    /**
     * 读取器
     */
    protected TableFileReader reader;

    /**
     * 偏移量
     */
    protected long offset;

    /**
     * 长度
     */
    protected long length;

    /**
     * 标识
     */
    protected String tag;

    /**
    * 转换为有符号32位数
    * 入口参数：一个字节
    * 入口参数：一个字节
    * 入口参数：一个字节
    * 入口参数：一个字节
    */
    public static int toInt32(byte b1, byte b2, byte b3, byte b4) 
    {
        // b1 is the most significant byte. Masking with 0xff stops sign extension, so bytes 0x00,
        // 0x01, 0x02, 0x03 give 0x00010203, which is 66051.
        return (b4 & 0xff) + ((b3 & 0xff) << 8) + ((b2 & 0xff) << 16) + ((b1 & 0xff) << 24);
    }

    /**
    * 转换为有符号16位数
    * 入口参数：一个字节
    * 入口参数：一个字节
    */
    public static short toInt16(byte b1, byte b2) 
    {
        // The cast restores the sign, so bytes 0xff and 0xfe give 0xfffe, which is -2.
        return (short) ((b2 & 0xff) + ((b1 & 0xff) << 8));
    }

    /**
     * 构造器，构造字体表
     * 入口参数：文件读取器
     * 入口参数：偏移量
     * 入口参数：长度
     */
    public FontTable(TableFileReader reader, long offset, long length) throws IOException
    {
        // Nothing is read here. Each subclass seeks to its own offset before reading, because the
        // reader is shared.
        this.reader = reader;
        this.offset = offset;
        this.length = length;
    }
}
