/*
 * Opens a font file and reads its first four bytes to decide whether it holds a collection or a
 * single font. It then builds one TableFileReader per font, each given the same path and the byte
 * offset where that font starts. getFonts exposes those readers, and close releases this file and
 * then every per-font reader.
 */
package emo.commonkit.font;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 字体文件读取器（类）
 */
public class FontFileReader extends RandomAccessFile
{
    /**
     * 单个字体
     */
    public static final int SINGLE_FONT = 1;

    /**
     * 字体集
     */
    public static final int COLLECTION = 2;

    /**
     * 文件类型
     */
    private int fileType;

    /**
     * 字体表读取器数组
     */
    private TableFileReader[] fonts;

    /**
     * 构造器，构造字体文件读取器
     */
    public FontFileReader(String pathName) throws IOException
    {
        this(pathName, "r");
    }

    /**
     * 构造器，构造字体文件读取器
     */
    public FontFileReader(String pathName, String modes) throws IOException
    {
        super(pathName, modes);

        byte[] b = new byte[4];
        // The four-byte tag is read before parsing starts, which leaves the file pointer just past
        // it. parseFonts depends on that position when it reads the collection header.
        read(b);

        // 分析文件类型
        if (new String(b).equalsIgnoreCase("ttcf")) 
        {
            fileType = COLLECTION;
        } 
        else 
        {
            fileType = SINGLE_FONT;
        }
        // 分析字体文件
        parseFonts(pathName);
    }

    /**
     * 分析字体
     */
    private void parseFonts(String pathName) throws IOException
    {
        // For a collection, the tag is followed by a four-byte version, then a 32-bit font count,
        // then one 32-bit offset per font.
        if (fileType == COLLECTION) 
        {
            // 跳过版本
            skipBytes(4);
            // 读取字体个数
            int numFonts = readInt();
            // Rejects a negative count, and any count whose four-byte offsets would not fit in the
            // bytes left. For example, 100 fonts need 400 bytes after the count. This check runs
            // before the array is allocated.
            if (numFonts < 0 || (long) numFonts * 4 > length() - getFilePointer())
            {
                throw new IOException("Invalid font count: " + numFonts);
            }
            int[] offsets = new int[numFonts];
            // 读取字体文件的偏移地址
            for (int i = 0; i < numFonts; i++) 
            {
                offsets[i] = readInt();
            }
            // 初始化字体读取器
            fonts = new TableFileReader[numFonts];
            for (int i = 0; i < numFonts; i++) 
            {
                // 填充字体读取器
                fonts[i] = new TableFileReader(pathName, offsets[i]);
            }
        } 
        else if (fileType == SINGLE_FONT) 
        {
            fonts = new TableFileReader[1];
            // A single font starts at byte 0 of the file, so the only reader uses offset zero.
            fonts[0] = new TableFileReader(pathName, 0);
        }
    }

    /**
     * 获得文件类型
     */
    public int getFileType()
    {
        return fileType;
    }

    /**
     * 获得字体表读取器数组
     */
    public TableFileReader[] getFonts()
    {
        return fonts;
    }

    /**
     * 关闭读取器
     */
    @Override
    public void close() throws IOException
    {
        // This file is closed first, then each per-font reader is closed separately. If one of
        // those closes throws, the readers after it stay open.
        super.close();
        if (fonts != null && fonts.length > 0) 
        {
            for (int i = 0; i < fonts.length; i++) 
            {
                fonts[i].close();
            }
        }
    }
}
