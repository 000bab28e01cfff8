/*
 * Reads a picture record header from a DataStream into point sizes, margins and bleeds. The offset
 * constructor reads a header size and, when it is at least 68, the unit, four bleed values and an
 * optional style word. That word becomes a PictureStyle, marked flipped when one bit differs
 * between two words. The stream-only constructor reads width, height and margins from position 0
 * and, when enough data follows, may attach a fixed PictureStyle. Fields the chosen constructor
 * does not read keep their defaults.
 */
package app.drawing.reader;

import app.core.io.DataStream;
import app.drawing.format.style.PictureStyle;

import java.io.IOException;

//根据数据流获取图片的宽高
public class PictureHeader
{
    // 图片文件偏移量
    private int offset;
    // 图片的宽度，单位为点
    private float width;
    // 图片的高度,单位点
    private float height;
    // 图片X方向上的边距
    private int marginX;
    // 图片Y方向上的边距
    private int marginY;

    /**
     * 出血布局属性**************************************************************************************************************************************************************************
     *
     */

    protected char unit;

    // 出血左
    protected float bleedLeft;

    // 出血上
    protected float bleedTop;

    // 出血右
    protected float bleedRight;

    // 出血下
    protected float bleedBottom;

    /**
     * 图片单元头长度
     */
    protected int headerSize;

    /**
     * 调色板
     */
    public PictureStyle palette;

    /**
     * 构造方法
     *
     * @param offset 文件偏移量
     * @param in     输入流
     * @throws IOException 读写IO异常
     */
    public PictureHeader(int offset, DataStream in) throws IOException
    {
        this.offset = offset;
        in.seekTo(offset);
        this.headerSize = in.readCount();

        // Shorter headers leave unit, bleeds and palette at their defaults.
        if (this.headerSize >= 68)
        {
            this.unit = in.readCharValue();
            in.skipBytes(12 + 10);
            // 读取出血数据
            this.bleedLeft = in.readCharValue() / 20.0f;
            this.bleedTop = in.readCharValue() / 20.0f;
            this.bleedRight = in.readCharValue() / 10.0f;
            this.bleedBottom = in.readCharValue() / 10.0f;
            in.skipBytes(10);
            int currentPicPos = in.readVarInt();

            // The style block is read only when the readVarInt value, less 16, is at or beyond the
            // current position.
            if (currentPicPos
                    - 16 >= in
                    .available())// 说明还有更多的数据
            {
                int bStyle = in.readCount();
                this.palette = new PictureStyle(bStyle);
                in.skipBytes(4);
                // Bit 8 of the style word is compared with bit 8 of the word four bytes later; a
                // difference marks the palette as flipped.
                int fistA = bStyle >> 8 & 0x1; // 第 8 位
                int fistB = in.readCount();
                fistB = fistB >> 8 & 0x1;
                if (fistA != fistB)
                {
                    palette.flipped = true;
                }
            }
        }

    }

    /**
     * @param in 输入流
     * @throws IOException 读取IO异常
     */
    public PictureHeader(DataStream in) throws IOException
    {
        this.offset = 0;
        in.seekTo(0);
        this.headerSize = in.readCount();
        in.skipBytes(16);
        // Raw values are divided by 20, so 2880 becomes 144.0 points.
        this.width = (float) in.readCount() / 20;
        this.height = (float) in.readCount() / 20;
        in.skipBytes(16);
        // Integer division truncates, so a raw 15 gives a margin of 1.
        this.marginX = in.readCount() / 10;
        this.marginY = in.readCount() / 10;
        int nextHeaderSize = in.readVarInt();
        // The extra block is read only when more than 18 bytes lie between the current position
        // and the readVarInt value; a nonzero short there selects the fixed style 0x0106.
        if (nextHeaderSize - in.available() > 18)// 说明还有更多的数据
        {
            in.skipBytes(16);
            if (in.readShort() != 0)
            {
                this.palette = new PictureStyle(0x0106);
            }

        }
    }

    /**
     * 获取图片文件偏移量
     *
     * @return 图片文件偏移量
     */
    public int getOffset()
    {
        return offset;
    }

    /**
     * 获取图片宽度
     *
     * @return 图片宽度
     */
    public float getWidth()
    {
        return width;
    }

    /**
     * 获取图片的高度
     *
     * @return 图片高度
     */
    public float getHeight()
    {
        return height;
    }

    /**
     * 获取图片X方向上的边距
     *
     * @return 图片X方向上的边距
     */
    public int getMarginX()
    {
        return marginX;
    }

    /**
     * 获取图片Y方向上的边距
     *
     * @return 图片Y方向上的边距
     */
    public int getMarginY()
    {
        return marginY;
    }

    public float getBleedLeft()
    {
        return bleedLeft;
    }

    public float getBleedTop()
    {
        return bleedTop;
    }

    public float getBleedRight()
    {
        return bleedRight;
    }

    public float getBleedBottom()
    {
        return bleedBottom;
    }
}
