/*
 * Holds a shape's position, size and column number as plain fields, and keeps its margins, border
 * style and style index in the short-pair attribute array returned by getOrder. Those attributes
 * are read with ShortPairTable.lookup and written through StyleUtil.putAttr and setAttributes. The
 * getters treat a lookup result of Integer.MIN_VALUE as absent and return a default. The margin
 * and border setters skip the write when both the new and the stored value are the default, so
 * defaults add no entries. scale rescales geometry and nonzero margins between font sizes, clone
 * duplicates the linked table-49 entry into the destination data, and getBytes appends the five
 * plain fields after the base class's bytes.
 */
package app.text.run;

import text.lookup.ShortPairTable;
import app.docx.drawing.JalsaLioBuilder;
import app.geom.render.Bounds;
import app.attrs.StyleUtil;
import app.storage.BinaryCodec;
import app.storage.ByteWriter;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsObject;
import emo.doors.DoorsUtil;
import emo.interfaces.graphics.ISolidObject;

public class DoorShape extends DoorObject {

    public DoorShape() {
    }

    /**
     * Plain fields rather than attributes, so getBytes writes them and copyFrom copies them
     * separately from the getOrder array.
     */
    protected float left;
    protected float top;
    protected float width;
    protected float height;
    /**
     * Stays -1 until assigned; clone uses it as the index of this shape's entry in table 49 of the
     * source data and then replaces it with the copy's index.
     */
    protected int columnNumber = -1;

    public void setLeft(float left) {
        this.left = left;
    }

    public float getLeft() {
        return this.left;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public float getTop() {
        return this.top;
    }

    public void setPosition(float left, float top) {
        this.left = left;
        this.top = top;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getHeight() {
        return this.height;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getWidth() {
        return this.width;
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void setBounds(float left, float top, float width, float height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    public void setColumnNumber(int columnNumber) {
        this.columnNumber = columnNumber;
    }

    public int getColumnNumber() {
        return this.columnNumber;
    }

    /**
     * All edges are inclusive: with left 10 and width 5, x 10 and x 15 both pass but x 15.1 does
     * not. A negative width or height makes the test always false.
     */
    public boolean contains(float x, float y) {
        if (this.left <= x && x <= (this.left + this.width)) {
            return this.top <= y && y <= (this.top + this.height);
        }
        return false;
    }

    public void copyBoundsFrom(Bounds bounds) {
        setBounds(bounds.x, bounds.y, bounds.width, bounds.width);
    }

    /**
     * Always writes, even when the index equals the -1 that getStyleIndex reports for a missing
     * entry.
     */
    public void setStyleIndex(short index) {
        setAttributes(StyleUtil.putAttr(getOrder(), 16290, index));
    }

    public short getStyleIndex() {
        short[] attrs = getOrder();
        // Integer.MIN_VALUE is outside the short range, so a stored index can never be mistaken
        // for it; when the key is absent the method returns -1.
        int value = ShortPairTable.lookup(attrs, 16290);
        if (value != Integer.MIN_VALUE) {
            return (short) value;
        }
        return -1;
    }

    public static final short KIND_INVALID = -2;
    public static final short KIND_DEFAULT = 0;
    public static final short KIND_FIRST = 1;
    public static final short KIND_SECOND = 2;
    public static final short KIND_THIRD = 3;
    public static final short KIND_FOURTH = 4;
    public static final short KIND_FIFTH = 5;
    public static final short KIND_SIXTH = 6;
    public static final short KIND_SEVENTH = 7;
    public static final short KIND_EIGHTH = 8;
    public static final short KIND_NINTH = 9;
    public static final short KIND_TENTH = 10;
    public static final short KIND_ELEVENTH = 11;

    public void setMarginLeft(float marginLeft) {
        // Writes only when the new value is nonzero or a nonzero value is already stored. Setting
        // 0 on a shape with no entry leaves the array unchanged, while resetting a stored 3.5 to 0
        // still overwrites it.
        if (marginLeft != 0.0f || getMarginLeft() != 0.0f) {
            // The float is stored as its raw int bits and decoded with Float.intBitsToFloat in the
            // matching getter; the other three margins use the same scheme.
            setAttributes(StyleUtil.putAttr(getOrder(), 16339, Float.floatToIntBits(marginLeft)));
        }
    }

    public float getMarginLeft() {
        int value = ShortPairTable.lookup(getOrder(), 16339);
        if (value != Integer.MIN_VALUE) {
            return Float.intBitsToFloat(value);
        }
        return 0.0f;
    }

    public void setMarginTop(float marginTop) {
        if (marginTop != 0.0f || getMarginTop() != 0.0f) {
            setAttributes(StyleUtil.putAttr(getOrder(), 16338, Float.floatToIntBits(marginTop)));
        }
    }

    public float getMarginTop() {
        int value = ShortPairTable.lookup(getOrder(), 16338);
        if (value != Integer.MIN_VALUE) {
            return Float.intBitsToFloat(value);
        }
        return 0.0f;
    }

    public void setMarginRight(float marginRight) {
        if (marginRight != 0.0f || getMarginRight() != 0.0f) {
            setAttributes(StyleUtil.putAttr(getOrder(), 16340, Float.floatToIntBits(marginRight)));
        }
    }

    public float getMarginRight() {
        int value = ShortPairTable.lookup(getOrder(), 16340);
        if (value != Integer.MIN_VALUE) {
            return Float.intBitsToFloat(value);
        }
        return 0.0f;
    }

    public void setMarginBottom(float marginBottom) {
        if (marginBottom != 0.0f || getMarginBottom() != 0.0f) {
            setAttributes(StyleUtil.putAttr(getOrder(), 16341, Float.floatToIntBits(marginBottom)));
        }
    }

    public float getMarginBottom() {
        int value = ShortPairTable.lookup(getOrder(), 16341);
        if (value != Integer.MIN_VALUE) {
            return Float.intBitsToFloat(value);
        }
        return 0.0f;
    }

    /**
     * Each margin goes through its own setter, so a zero is written only where a nonzero margin
     * already exists.
     */
    public void setMargins(float marginTop, float marginLeft, float marginRight, float marginBottom) {
        setMarginTop(marginTop);
        setMarginLeft(marginLeft);
        setMarginRight(marginRight);
        setMarginBottom(marginBottom);
    }

    /**
     * Each length is divided by oldFontSize and then multiplied by newFontSize: left 24 with sizes
     * 12 and 18 becomes 36. oldFontSize must be nonzero, or the results become infinite or NaN.
     */
    public void scale(float oldFontSize, float newFontSize) {
        this.left = (this.left / oldFontSize) * newFontSize;
        this.top = (this.top / oldFontSize) * newFontSize;
        this.width = (this.width / oldFontSize) * newFontSize;
        this.height = (this.height / oldFontSize) * newFontSize;
        // Margins are rescaled only when nonzero, so a shape without margins gains no margin
        // entries.
        float value = getMarginTop();
        if (value != 0.0f) {
            setMarginTop((value / oldFontSize) * newFontSize);
        }
        float value2 = getMarginLeft();
        if (value2 != 0.0f) {
            setMarginLeft((value2 / oldFontSize) * newFontSize);
        }
        float value3 = getMarginRight();
        if (value3 != 0.0f) {
            setMarginRight((value3 / oldFontSize) * newFontSize);
        }
        float value4 = getMarginBottom();
        if (value4 != 0.0f) {
            setMarginBottom((value4 / oldFontSize) * newFontSize);
        }
    }

    /**
     * When no border style is stored the method returns 2; setBorderStyle uses the same value to
     * avoid writing a default entry.
     */
    public short getBorderStyle() {
        int value = ShortPairTable.lookup(getOrder(), 16337);
        if (value != Integer.MIN_VALUE) {
            return (short) value;
        }
        return 2;
    }

    public void setBorderStyle(short style) {
        if (style != 2 || getBorderStyle() != 2) {
            setAttributes(StyleUtil.putAttr(getOrder(), 16337, style));
        }
    }

    /**
     * Copies geometry and column number field by field, then hands the source's attribute array to
     * setAttributes, which replaces this shape's margins, border style and style index.
     */
    public void copyFrom(DoorShape door) {
        this.left = door.left;
        this.top = door.top;
        this.width = door.width;
        this.height = door.height;
        this.columnNumber = door.columnNumber;
        setAttributes(door.getOrder());
    }

    public void clearAttributes() {
        setAttributes(null);
    }

    @Override
    public int getAttrType() {
        return -1;
    }

    /**
     * The 20 matches the five 4-byte values getBytes appends (left, top, width, height,
     * columnNumber), and each attribute short adds 2 bytes. An order array of 6 shorts gives 28 +
     * 12 = 40.
     */
    public long getSaveSize(int type) {
        long size = 20 + 4;
        short[] order = getOrder();
        return size + 4 + ((long) (order != null ? order.length : 0) * 2);
    }

    @Override
    public int getDoorsObjectType() {
        return 3407872;
    }

    @Override
    public int getInternalType() {
        return 3407872;
    }

    @Override
    public DoorsObject clone(DoorData srcData, int srcNo, DoorData dstData, int dstNo, int sectionType) {
        DoorShape newShape = (DoorShape) super.clone(srcData, srcNo, dstData, dstNo, sectionType);

        // For section type 3 the clone keeps whatever column number the base copy gave it, and no
        // entry is duplicated.
        if (getSectionType(sectionType) == 3) {
            return newShape;
        }

        // An entry is copied only when it is an ISolidObject; otherwise the clone keeps the source
        // column number.
        Object entry = srcData.getEntry(49, this.columnNumber);
        if (entry != null && (entry instanceof ISolidObject)) {
            // -1 is passed as the destination index and the returned index is used from here on.
            // It is set on the copied entry and on the clone, so the clone points at its own copy
            // in the destination data.
            int newColumnNumber = DoorsUtil.copyEntry(srcData, 49, this.columnNumber,
                    dstData.copy(), 49, -1, sectionType);
            ISolidObject tb = (ISolidObject) dstData.copy().getEntry(49, newColumnNumber);
            tb.setColumnNumber(newColumnNumber);
            if (tb.isJalsaLio()) {
                JalsaLioBuilder.assignLeaders(tb);
            }
            newShape.columnNumber = newColumnNumber;
        }

        return newShape;
    }

    /**
     * 序列化
     */
    @Override
    public byte[] getBytes(DoorData data, int saveFlag) {
        // adjustBeforeSave and adjustAfterSave bracket the whole write; the base class bytes come
        // first and this class's five values follow them.
        adjustBeforeSave(data, -1, -1);
        ByteWriter stream = new ByteWriter();
        byte[] bytes = super.getBytes(data, saveFlag);
        if (bytes != null) {
            stream.write(bytes);
        }
        // Each reserve(4) is followed by a write at length - 4, so every value lands in the four
        // bytes just appended. A reader must take left, top, width, height and then columnNumber
        // in this order.
        stream.reserve(4);
        BinaryCodec.writeInt(stream.buffer, stream.length - 4, Float.floatToIntBits(this.left));
        stream.reserve(4);
        BinaryCodec.writeInt(stream.buffer, stream.length - 4, Float.floatToIntBits(this.top));
        stream.reserve(4);
        BinaryCodec.writeInt(stream.buffer, stream.length - 4, Float.floatToIntBits(this.width));
        stream.reserve(4);
        BinaryCodec.writeInt(stream.buffer, stream.length - 4, Float.floatToIntBits(this.height));
        stream.reserve(4);
        BinaryCodec.writeInt(stream.buffer, stream.length - 4, this.columnNumber);
        adjustAfterSave(data, -1, -1);
        return stream.toByteArray();
    }
}
