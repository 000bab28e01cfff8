/*
 * Describes a shape's line and fill style: a style index, many boolean flags, and a color index
 * into an AttrTable. Line color, fill color and line width are not kept in fields. Each read or
 * write goes through CellAttributes3 to attributeSet at colorIndex, always with the same fixed
 * key. The apply methods write a value, record in a flag whether it changed, and adopt the index
 * CellAttributes3 returns; the plain setters write without updating colorIndex. getStyleVariant
 * reduces the style index and flags to a small number, and isSameAs compares two styles on a fixed
 * subset of properties.
 */
package app.chart.style2;

import game.commonkit.CellAttributes3;
import emo.doors.AttrTable;

import app.attrs.CellHelper;
import app.doc.model.DocumentModel;

import java.awt.Color;

public class ShapeStyle
implements Cloneable {
    private int styleIndex;
    private int colorIndex;
    private boolean lineVisible;
    private boolean fillVisible;
    private boolean outlined;
    private boolean changed;
    /**
     * Set by setAttributeSet or by the DocumentModel constructor; the no-argument constructor
     * leaves it null.
     */
    private AttrTable attributeSet;
    private byte pattern;
    private boolean dashed;
    private boolean filled;
    private boolean arrowed;
    private boolean rounded;
    private boolean closed;
    private boolean hidden;
    private boolean capped;
    private boolean hasStart;
    private boolean hollow;
    private boolean selected;
    private boolean gradient;
    private boolean patterned;
    private boolean shaded;
    private boolean textured;
    private boolean transparent;

    public ShapeStyle() {
        this.reset();
    }

    public ShapeStyle(DocumentModel info) {
        this.reset();
        this.setAttributeSet(CellHelper.getBook(info));
    }

    /**
     * Resets only styleIndex (to -1), colorIndex and four change flags; attributeSet and every
     * other flag keep their values.
     */
    public void reset() {
        this.styleIndex = -1;
        this.colorIndex = 0;
        this.lineVisible = false;
        this.fillVisible = false;
        this.outlined = false;
        this.changed = false;
    }

    /**
     * Makes a shallow copy: the clone holds the same AttrTable reference, so colors and widths
     * written through either object go to the same table.
     */
    public Object clone() {
        try {
            return (ShapeStyle)super.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    public void setAttributeSet(AttrTable obj) {
        this.attributeSet = obj;
    }

    public AttrTable getAttributeSet() {
        return this.attributeSet;
    }

    public void setStyleIndex(int styleIndex) {
        this.styleIndex = styleIndex;
    }

    public int getStyleIndex() {
        return this.styleIndex;
    }

    /**
     * Reads the color stored in attributeSet at colorIndex on each call; nothing is cached here.
     */
    public Color getLineColor() {
        return CellAttributes3.getSecondaryColor(this.attributeSet, 268435479, this.getColorIndex());
    }

    /**
     * Ignores the index CellAttributes3 returns, unlike applyLineColor.
     */
    public void setLineColor(Color color) {
        CellAttributes3.setSecondaryColor(this.attributeSet, 268435479, this.getColorIndex(), color);
    }

    public Color getFillColor() {
        return CellAttributes3.getFillColor(this.attributeSet, 268435479, this.getColorIndex());
    }

    public void setFillColor(Color color) {
        CellAttributes3.setFillColor(this.attributeSet, 268435479, this.getColorIndex(), color);
    }

    /**
     * The width is stored and read through CellAttributes3's picture-mode accessors.
     */
    public int getLineWidth() {
        return CellAttributes3.getPictureMode(this.attributeSet, 268435479, this.getColorIndex());
    }

    public void setLineWidth(int width) {
        CellAttributes3.setPictureMode(this.attributeSet, 268435479, this.getColorIndex(), width);
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    public int getColorIndex() {
        return this.colorIndex;
    }

    public void setLineVisible(boolean b) {
        this.lineVisible = b;
    }

    public boolean isLineVisible() {
        return this.lineVisible;
    }

    public void setFillVisible(boolean b) {
        this.fillVisible = b;
    }

    public boolean isFillVisible() {
        return this.fillVisible;
    }

    public void setOutlined(boolean b) {
        this.outlined = b;
    }

    public boolean isOutlined() {
        return this.outlined;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public boolean isChanged() {
        return this.changed;
    }

    /**
     * Line and fill colors match when they are equal or both null. Width, style index, arrowed,
     * rounded and dashed must also match. Other flags are ignored, and a null argument gives
     * false.
     */
    public boolean isSameAs(ShapeStyle as) {
        if (this == null && as == null) {
            return true;
        }
        if (this != null && as != null && (this.getLineColor() != null && this.getLineColor().equals(as.getLineColor()) || this.getLineColor() == null && as.getLineColor() == null) && (this.getFillColor() != null && this.getFillColor().equals(as.getFillColor()) || this.getFillColor() == null && as.getFillColor() == null) && this.getLineWidth() == as.getLineWidth() && this.getStyleIndex() == as.getStyleIndex() && this.isArrowed() == as.isArrowed() && this.isRounded() == as.isRounded() && this.isDashed() == as.isDashed()) {
            return true;
        }
        return false;
    }

    public void setFilled(boolean filled) {
        this.filled = filled;
    }

    public boolean isFilled() {
        return this.filled;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    public boolean isTransparent() {
        return this.transparent;
    }

    public void setHasStart(boolean hasStart) {
        this.hasStart = hasStart;
    }

    public void setCapped(boolean capped) {
        this.capped = capped;
    }

    public void setHollow(boolean hollow) {
        this.hollow = hollow;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public void setPatterned(boolean patterned) {
        this.patterned = patterned;
    }

    public void setGradient(boolean gradient) {
        this.gradient = gradient;
    }

    public void setShaded(boolean shaded) {
        this.shaded = shaded;
    }

    public void setTextured(boolean textured) {
        this.textured = textured;
    }

    /**
     * In each branch the first flag that is set decides the result. Example: style 2 with capped,
     * hollow and closed false, hasStart true, shaded false and patterned true returns 2; with
     * shaded, patterned and gradient all false it returns 4. Style indices other than 1, 2 and 3
     * give 0.
     */
    public int getStyleVariant() {
        if (this.getStyleIndex() == 1) {
            if (this.hidden) {
                return -1;
            }
            return 0;
        }
        if (this.getStyleIndex() == 2) {
            if (this.capped) {
                return 1;
            }
            if (this.hollow) {
                return 2;
            }
            if (this.closed) {
                return 3;
            }
            if (this.hasStart) {
                if (this.shaded) {
                    return 1;
                }
                if (this.patterned) {
                    return 2;
                }
                if (this.gradient) {
                    return 3;
                }
                return 4;
            }
            return 0;
        }
        if (this.getStyleIndex() == 3) {
            if (this.shaded) {
                return 1;
            }
            if (this.patterned) {
                return 2;
            }
            if (this.gradient) {
                return 3;
            }
            if (this.textured) {
                return 4;
            }
            return 0;
        }
        return 0;
    }

    public boolean isDashed() {
        return this.dashed;
    }

    public void setDashed(boolean dashed) {
        this.dashed = dashed;
    }

    public boolean isRounded() {
        return this.rounded;
    }

    public void setRounded(boolean rounded) {
        this.rounded = rounded;
    }

    public void setArrowed(boolean startArrow) {
        this.arrowed = startArrow;
    }

    public boolean isArrowed() {
        return this.arrowed;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * lineVisible becomes true only when the new style differs from the previous one.
     */
    public void applyStyle(int style) {
        this.setLineVisible(this.styleIndex != style);
        this.setStyleIndex(style);
    }

    public int getStyle() {
        return this.getStyleIndex();
    }

    /**
     * changed records whether the width differed before the write. If the returned index differs,
     * it replaces colorIndex, so later reads go to the slot just written.
     */
    public void applyLineWidth(int width) {
        this.setChanged(this.getLineWidth() != width);
        int n = CellAttributes3.setPictureMode(this.attributeSet, 268435479, this.getColorIndex(), width);
        if (this.getColorIndex() != n) {
            this.setColorIndex(n);
        }
    }

    public int getLineWidthValue() {
        return this.getLineWidth();
    }

    public void applyLineColor(Color color) {
        // Compares by reference, so an equal but separate Color instance still sets fillVisible to
        // true.
        this.setFillVisible(color != this.getLineColor());
        int n = CellAttributes3.setSecondaryColor(this.attributeSet, 268435479, this.getColorIndex(), color);
        if (this.getColorIndex() != n) {
            this.setColorIndex(n);
        }
    }

    public Color getLineColorValue() {
        return this.getLineColor();
    }

    public void applyFillColor(Color color) {
        // outlined does for the fill color what fillVisible does for the line color, again with a
        // reference comparison.
        this.setOutlined(color != this.getFillColor());
        int n = CellAttributes3.setFillColor(this.attributeSet, 268435479, this.getColorIndex(), color);
        if (this.getColorIndex() != n) {
            this.setColorIndex(n);
        }
    }

    public Color getFillColorValue() {
        return this.getFillColor();
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public byte getPattern() {
        return this.pattern;
    }

    public void setPattern(byte pattern) {
        this.pattern = pattern;
    }
}
