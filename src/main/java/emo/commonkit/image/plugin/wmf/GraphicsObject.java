/*
 * Holds one pen, brush or image met while reading a metafile: a type code, a color and a line
 * width, or a BufferedImage when built through the image constructor. The image flag is fixed at
 * construction. It decides whether setImage takes effect and whether isHollow can report true.
 * draw does nothing for this object.
 */
package emo.commonkit.image.plugin.wmf;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 *
 * GraphicsObject 类用来储存wmf或emf文件中遇到的画笔或者画刷：类型、颜色、线宽，或一幅图像。
 *
 */
public class GraphicsObject  implements CellVisitState {

    /**
     * 对象的类型.
     */
    protected int type;
    /**
     * 画笔或画刷的颜色.
     */
    protected Color color;
    /**
     * 画笔的线宽.
     */
    protected int width = -1;
    /**
     * Set only by the constructors: the image constructor sets it true and the public
     * three-argument constructor sets it false.
     */
    protected boolean isImage = false;
    protected BufferedImage image;

    /**
     * 通过指定的参数构造GraphicsObject类
     *
     * @param type 对象的类型.
     * @param color Graphics的颜色.
     * @param width Graphics的线宽
     */
    public GraphicsObject(int type, Color color, int width) {
        this(type, color, width, false);
    }

    /**
     * 通过指定的参数构造GraphicsObject类
     *
     * @param type 对象的类型.
     * @param color Graphics的颜色.
     * @param width Graphics的线宽.
     * @param isImage 是否是Image.
     */
    protected GraphicsObject(int type, Color color, int width, boolean isImage) {
        this.type = type;
        this.color = color;
        this.width = width;
        this.isImage = isImage;
    }

    /**
     * Image objects get type 0, no color and width -1, so getColor returns null for them.
     */
    public GraphicsObject(BufferedImage image) {
        this(0, null, -1, true);
        this.image = image;
    }

    @Override
    public int getObjectType() {
        return 0;
    }

    @Override
    public void draw(Graphics2D graph, DelayTimer drawer) {
    }

    /** 返回画笔的颜色. */
    public Color getColor() {
        return color;
    }

    /** 返回画笔的线宽. */
    public int getWidth() {
        return width;
    }

    /** 返回对象的类型. */
    public int getType() {
        return type;
    }

    public BufferedImage getImage() {
        return image;
    }

    /**
     * Ignored for pen and brush objects, so an image cannot be attached to one after construction.
     */
    public void setImage(BufferedImage image) {
        if (isImage) {
            this.image = image;
        }
    }

    /** A brush of style 1 (BS_NULL, BS_HOLLOW) paints nothing. */
    public boolean isHollow() {
        return type == 1 && !isImage;
    }

    public boolean isImage() {
        return isImage;
    }

    /**
     * Returns a field-by-field copy from Object.clone, so the copy shares the same Color and
     * BufferedImage instances. Returns null if CloneNotSupportedException is thrown.
     */
    @Override
    public GraphicsObject clone() {
        try {
            return (GraphicsObject) super.clone();
        } catch (CloneNotSupportedException ex) {
        }
        return null;
    }
}
