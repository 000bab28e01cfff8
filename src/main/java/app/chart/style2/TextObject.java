/*
 * Holds a text item's content and formatting, plus an optional picture name and picture bytes, and
 * implements the DoorsObject interface. Most DoorsObject hooks do nothing or return fixed values.
 * The working parts are equals, the two clone methods, and getBytes, which writes the fields into
 * a byte array in a fixed order. setLayoutFlag and setLayoutType both write the layoutType byte.
 */
package app.chart.style2;

import emo.doors.DoorsObject;
import emo.doors.DoorData;
import emo.doors.Document2;

import app.dalsavia.RecordStream;
import app.storage.ByteWriter;
import app.storage.BinaryCodec;
import app.ui.common.CheckBoxUtility;

import java.awt.Color;
import java.io.IOException;

public class TextObject
implements DoorsObject,
CheckBoxUtility {
    private int level;
    private boolean italic;
    private float zoomSize;
    private boolean lunge;
    private String text;
    private Color color;
    private String fontFamily;
    private int fontSize;
    /**
     * Holds 0 or 1 when set through setLayoutFlag; setLayoutType can store any byte.
     */
    private byte layoutType;
    private boolean semiTransparent;
    private boolean picture;
    private boolean shadow;
    private String pictureName;
    private byte[] pictureData;

    @Override
    public void setLevelValue(int level) {
        this.level = level;
    }

    @Override
    public int getLevelValue() {
        return this.level;
    }

    @Override
    public void setText(String text) {
        this.text = text;
    }

    @Override
    public String getText() {
        return this.text;
    }

    @Override
    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    @Override
    public String getFontFamily() {
        return this.fontFamily;
    }

    @Override
    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    @Override
    public int getFontSize() {
        return this.fontSize;
    }

    @Override
    public void setZoomSize(float zoomSize) {
        this.zoomSize = zoomSize;
    }

    @Override
    public float getZoomSize() {
        return this.zoomSize;
    }

    public void setLunge(boolean lunge) {
        this.lunge = lunge;
    }

    public boolean isLunge() {
        return this.lunge;
    }

    @Override
    public void setColor(Color color) {
        this.color = color;
    }

    @Override
    public Color getColor() {
        return this.color;
    }

    /**
     * true stores 1 and false stores 0.
     */
    @Override
    public void setLayoutFlag(boolean isTightInside) {
        this.layoutType = (byte)(isTightInside ? 1 : 0);
    }

    /**
     * Any layoutType other than 1, including values stored by setLayoutType, reads as false.
     */
    @Override
    public boolean isLayoutFlag() {
        if (this.layoutType == 1) {
            return true;
        }
        return false;
    }

    public void setLayoutType(byte layoutType) {
        this.layoutType = layoutType;
    }

    public byte getLayoutType() {
        return this.layoutType;
    }

    @Override
    public void setSemiTransparent(boolean isTransparent) {
        this.semiTransparent = isTransparent;
    }

    @Override
    public boolean isSemiTransparent() {
        return this.semiTransparent;
    }

    public void setPicture(boolean picture) {
        this.picture = picture;
    }

    @Override
    public boolean isShadow() {
        return this.shadow;
    }

    @Override
    public void setShadow(boolean isShadow) {
        this.shadow = isShadow;
    }

    public boolean isPicture() {
        return this.picture;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public boolean isItalic() {
        return this.italic;
    }

    @Override
    public void setPictureName(String fileName) {
        this.pictureName = fileName;
    }

    @Override
    public String getPictureName() {
        return this.pictureName;
    }

    public byte[] getPictureData() {
        return this.pictureData;
    }

    public void setPictureData(byte[] pictureData) {
        this.pictureData = pictureData;
    }

    /**
     * Compares text, color, font family, picture name, layout, picture and transparency flags,
     * italic, sizes, level and lunge; shadow and pictureData are ignored. pictureName, color,
     * fontFamily and text are dereferenced on the argument, so they must be non-null there.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || !(obj instanceof TextObject)) {
            return false;
        }
        TextObject obj2 = (TextObject)obj;
        if (obj2.pictureName.equals(this.pictureName) && obj2.color.equals(this.color) && obj2.fontFamily.equals(this.fontFamily) && obj2.text.equals(this.text) && obj2.layoutType == this.layoutType && obj2.picture == this.picture && obj2.semiTransparent == this.semiTransparent && obj2.italic == this.italic && obj2.fontSize == this.fontSize && obj2.level == this.level && obj2.zoomSize == this.zoomSize && obj2.lunge == this.lunge) {
            return true;
        }
        return false;
    }

    /**
     * Copies fields shallowly except pictureData, which gets its own array, so the copy can change
     * its bytes without affecting this object. A CloneNotSupportedException returns null.
     */
    public Object clone() {
        try {
            TextObject to = (TextObject)super.clone();
            to.pictureData = this.pictureData != null ? (byte[])this.pictureData.clone() : null;
            return to;
        }
        catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public String toString() {
        return String.valueOf(this.getClass().getName()) + ": [ Text = " + this.text + ", Color = " + this.color + ", Family = " + this.fontFamily + ", fontSize = " + this.fontSize + ", zoomSize = " + this.zoomSize + ", islunge = " + this.lunge + ", layout = " + this.layoutType + ", isSemiTransparent = " + this.semiTransparent + ", isPicture = " + this.picture + ", pictrue = " + this.pictureName;
    }

    /**
     * Ignores all arguments and returns the same result as clone().
     */
    @Override
    public DoorsObject clone(DoorData model, int scale, DoorData model2, int sheetIndex, int flags) {
        return (TextObject)this.clone();
    }

    @Override
    public void apply(DoorData model, int offset, int type) {
    }

    @Override
    public void blend(DoorData model, int markerCol, DoorData model2, int sheetIndex, int attrType, int sheetStart) {
    }

    /**
     * Both type methods return the same fixed code.
     */
    @Override
    public int getDoorsObjectType() {
        return 917504;
    }

    @Override
    public int getInternalType() {
        return 917504;
    }

    /**
     * Returns -1 without computing anything; writeSegment, writeSegmentHeader and getCountOf do
     * the same.
     */
    @Override
    public long getLongValue(int pass) {
        return -1L;
    }

    @Override
    public void adjustBeforeSave(DoorData model, int col0, int col1) {
    }

    @Override
    public void adjustAfterOpen(DoorData model, int col0, int col1) {
    }

    @Override
    public long writeSegment(RecordStream stream, long proposedLen, DoorData model, int col, int sheetIndex) throws IOException {
        return -1L;
    }

    @Override
    public long writeSegmentHeader(RecordStream stream, DoorData model, int sheetIndex, int col) throws IOException {
        return -1L;
    }

    /**
     * Returns a fixed -10000.
     */
    @Override
    public long getSentinel() {
        return -10000L;
    }

    @Override
    public void setTimestamp(long timestamp) {
    }

    @Override
    public long getCountOf(int attrType, int sheetIndex, int matchMode, int sheetStart, long markerCol) {
        return -1L;
    }

    @Override
    public void adjustAfterSave(DoorData model, int col0, int col1) {
    }

    public void adjustForZ(DoorData model, int col0, Document2 book, int col1) {
    }

    /**
     * Fields are written in this order: level, italic, zoomSize as float bits, lunge, text,
     * fontFamily, fontSize, color, layoutType, semiTransparent, picture, shadow, pictureName, then
     * the raw pictureData. Booleans are written as the ints 1 or 0. Null text, fontFamily, color,
     * pictureName and pictureData are skipped with nothing written in their place, so the byte
     * length depends on which fields are set. The version argument is not used.
     */
    @Override
    public byte[] getBytes(DoorData model, int version) {
        // The adjust hooks called around the write are empty in this class, so they change nothing
        // here.
        this.adjustBeforeSave(model, -1, -1);
        ByteWriter writer = new ByteWriter();
        // Each reserve(4) is followed by writeInt at writer.length - 4, which fills the four bytes
        // just reserved.
        writer.reserve(4);
        BinaryCodec.writeInt(writer.buffer, writer.length - 4, this.level);
        writer.reserve(4);
        BinaryCodec.writeInt(writer.buffer, writer.length - 4, this.italic ? 1 : 0);
        writer.reserve(4);
        // Stores the raw float bits, so Float.intBitsToFloat restores the exact value.
        BinaryCodec.writeInt(writer.buffer, writer.length - 4, Float.floatToIntBits(this.zoomSize));
        writer.reserve(4);
        BinaryCodec.writeInt(writer.buffer, writer.length - 4, this.lunge ? 1 : 0);
        if (this.text != null) {
            writer.write(BinaryCodec.encodeString(this.text));
        }
        if (this.fontFamily != null) {
            writer.write(BinaryCodec.encodeString(this.fontFamily));
        }
        writer.reserve(4);
        BinaryCodec.writeInt(writer.buffer, writer.length - 4, this.fontSize);
        if (this.color != null) {
            writer.reserve(4);
            // getRGB packs alpha, red, green and blue into one int.
            BinaryCodec.writeInt(writer.buffer, writer.length - 4, this.color.getRGB());
        }
        writer.reserve(4);
        BinaryCodec.writeInt(writer.buffer, writer.length - 4, this.layoutType);
        writer.reserve(4);
        BinaryCodec.writeInt(writer.buffer, writer.length - 4, this.semiTransparent ? 1 : 0);
        writer.reserve(4);
        BinaryCodec.writeInt(writer.buffer, writer.length - 4, this.picture ? 1 : 0);
        writer.reserve(4);
        BinaryCodec.writeInt(writer.buffer, writer.length - 4, this.shadow ? 1 : 0);
        if (this.pictureName != null) {
            writer.write(BinaryCodec.encodeString(this.pictureName));
        }
        if (this.pictureData != null) {
            // Appended as raw bytes with no length prefix.
            writer.write(this.pictureData);
        }
        this.adjustAfterSave(model, -1, -1);
        return writer.toByteArray();
    }

    @Override
    public int getAttrType() {
        return 0;
    }

    @Override
    public int getLevel() {
        return 0;
    }
}
