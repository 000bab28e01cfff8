/*
 * Describes a frame positioned against the page through horizontal and vertical alignment bytes, a
 * layout type, four level distances and an x/y offset. Page coordinates and a coordinate state are
 * transient, layout-time values and are not part of the binary record. Many position properties
 * from the shared interface are not stored here: their setters discard the value and their getters
 * return fixed values. getBytes packs the stored fields in a fixed order, and the remaining
 * DoorsObject hooks are empty or return constants.
 */
package app.chart.style2;

import emo.doors.Binder;
import emo.doors.DoorData;
import emo.doors.DoorsObject;

import app.api.layout.position.CellVisitState;

import app.dalsavia.RecordStream;

import app.storage.BinaryCodec;
import app.storage.ByteWriter;

import java.io.IOException;

/**
 * 描述一个向对于页面定位的框。
 */
public class PositionedFrame
        implements DoorsObject, CellVisitState {

    /**
     * Alignment values are raw bytes that getBytes copies straight into the record; no range is
     * checked on set.
     */
    private byte horAlignType;
    private byte horAlignTo;

    private byte verAlignType;
    private byte verAlignTo;

    private byte layoutType;
    private float levelUp;
    private float levelDown;
    private float levelLeft;
    private float levelRight;
    private float offsetX;
    private float offsetY;

    // 距页左侧距离（不绕排版下的坐标值）
    private transient float pageX;
    // 距页顶部距离（不绕排版下的坐标值）
    private transient float pageY;

    /**
     * Starts at 1 on construction. Because it is transient, it is left out of Java serialization
     * and of getBytes, just like pageX and pageY, but clone still copies its current value.
     */
    private transient byte coordinateState = 1;

    public PositionedFrame()
    {
    }

    public void setHorAlignType(byte value){ horAlignType = value; }
    public byte getHorAlignType()          { return horAlignType; }

    public void setHorAlignTo(byte value){ horAlignTo = value; }
    public byte getHorAlignTo()          { return horAlignTo; }

    public void setVerAlignType(byte value){ verAlignType = value; }
    public byte getVerAlignType()          { return verAlignType; }

    public void setVerAlignTo(byte value){ verAlignTo = value; }
    public byte getVerAlignTo()          { return verAlignTo; }

    /**
     * These properties are not stored: the value passed in is dropped and the getter always
     * returns 0, so a set followed by a get loses it.
     */
    public void setHorPercentValue(float value){}
    public float getHorPercentValue()          { return 0; }

    public void setVerPercentValue(float value){}
    public float getVerPercentValue()          { return 0; }

    public void setHorAlignNewType(byte value){}
    public byte getHorAlignNewType() { return 0; }

    public void setVerAlignNewType(byte value){}
    public byte getVerAlignNewType() { return 0; }

    public void setNewHorAlignTo(byte value){}
    public byte getNewHorAlignTo() { return 0; }

    public void setNewVerAlignTo(byte value){}
    public byte getNewVerAlignTo() { return 0; }

    /**
     * isMovedByText, isAllowOverlap and isTableLayout always report true and isAnchorLock always
     * reports false, whatever was set.
     */
    public void setMovedByText(boolean b){}
    public boolean isMovedByText() { return true; }

    public void setAnchorLock(boolean b){}
    public boolean isAnchorLock() { return false; }

    public void setAllowOverlap(boolean b){}
    public boolean isAllowOverlap() { return true; }

    public void setTableLayout(boolean b){}
    public boolean isTableLayout() { return true; }

    public void setLayoutType(byte type) { layoutType = type; }
    public byte getLayoutType() { return layoutType; }

    /**
     * The wrap text type is not kept either; the getter always returns 0.
     */
    public void setWrapTextType(byte type){}
    public byte getWrapTextType() { return 0; }

    public void setLevelUp(float offset) { levelUp = offset; }
    public float getLevelUp() { return levelUp; }

    public void setLevelDown(float offset) { levelDown = offset; }
    public float getLevelDown() { return levelDown; }

    public void setLevelLeft(float offset) { levelLeft = offset; }
    public float getLevelLeft() { return levelLeft; }

    public void setLevelRight(float offset) { levelRight = offset; }
    public float getLevelRight() { return levelRight; }

    /**
     * Sets both offsets together; there is no setter for a single axis.
     */
    public void setOffset(float x, float y) {
        offsetX = x;
        offsetY = y;
    }

    public float getOffsetX() { return offsetX; }

    public float getOffsetY() { return offsetY; }

    /**
     * The old offset and position ID are not kept; the getters return -1 and 0.
     */
    public void setOldOffset(long off){}
    public long getOldOffset(){ return -1; }

    public void setPositionID(int off){}
    public int getPositionID(){ return 0; }

    public float getPageX()
    {
        return pageX;
    }

    public void setPageX(float x)
    {
        pageX = x;
    }

    public float getPageY()
    {
        return pageY;
    }

    public void setPageY(float y)
    {
        pageY = y;
    }

    public byte getCoordinateState()
    {
        return coordinateState;
    }

    public void setCoordinateState(byte state)
    {
        coordinateState = state;
    }

    /**
     * Shallow copy; all fields are primitives, so the copy is fully independent, including the
     * transient page coordinates and coordinate state.
     */
    public Object clone()
    {
        try
        {
            return (PositionedFrame) super.clone();
        }
        catch(CloneNotSupportedException ex)
        {
            return null;
        }
    }

    /**
     * Ignores all of its arguments and returns a plain copy.
     */
    public DoorsObject clone(DoorData data, int off, DoorData nwsd, int off2, int off3) {
        return (PositionedFrame) clone();
    }

    public int getDoorsObjectType() {
        return 0x3F0000;
    }

    public int getInternalType() {
        return 0x3F0000;
    }

    public int getLevel() {
        return 0;
    }

    public int getAttrType() {
        return 0;
    }

    public void apply(DoorData data, int off, int len) {
    }

    public void blend(DoorData dd, int off, DoorData dd1, int off1, int len, int off2) {

    }

    public long getLongValue(int m) {
        return 29;
    }

    // 序列化后的数据并不返回（返回 null）
    public byte[] getBytes(DoorData data, int m){
        // Writes five single bytes (the four alignment values, then layoutType), then six floats
        // as 4-byte ints, 29 bytes in all; pageX, pageY and coordinateState are left out.
        adjustBeforeSave(data, -1, -1);
        ByteWriter writer = new ByteWriter();
        // Each reserve grows count by the field width. The value is then stored at count minus that
        // width, so writes stay strictly sequential.
        writer.reserve(1);
        writer.buffer[writer.count - 1] = horAlignType;
        writer.reserve(1);
        writer.buffer[writer.count - 1] = horAlignTo;
        writer.reserve(1);
        writer.buffer[writer.count - 1] = verAlignType;
        writer.reserve(1);
        writer.buffer[writer.count - 1] = verAlignTo;
        writer.reserve(1);
        writer.buffer[writer.count - 1] = layoutType;
        // floatToIntBits keeps the exact bit pattern except that every NaN collapses to one
        // canonical NaN; Float.intBitsToFloat restores the value on read.
        writer.reserve(4);
        BinaryCodec.writeInt(writer.buffer, writer.count - 4, Float.floatToIntBits(levelUp));
        writer.reserve(4);
        BinaryCodec.writeInt(writer.buffer, writer.count - 4, Float.floatToIntBits(levelDown));
        writer.reserve(4);
        BinaryCodec.writeInt(writer.buffer, writer.count - 4, Float.floatToIntBits(levelLeft));
        writer.reserve(4);
        BinaryCodec.writeInt(writer.buffer, writer.count - 4, Float.floatToIntBits(levelRight));
        writer.reserve(4);
        BinaryCodec.writeInt(writer.buffer, writer.count - 4, Float.floatToIntBits(offsetX));
        writer.reserve(4);
        BinaryCodec.writeInt(writer.buffer, writer.count - 4, Float.floatToIntBits(offsetY));
        // Runs after all fields are written, pairing with adjustBeforeSave at the start; both
        // hooks are empty here.
        adjustAfterSave(data, -1, -1);
        return null;
    }

    /**
     * Has no effect; no transient state is cleared.
     */
    public void reset() {
    }

    public long getSentinel() {
        return -10000;
    }

    public void setTimestamp(long time) {
    }

    public long getCountOf(int m, int off, int len, int off1, long time) {
        return -1;
    }

    public void adjustBeforeSave(DoorData dd, int par1, int par2) {
    }

    public void adjustAfterSave(DoorData dd, int par1, int par2) {
    }

    public void adjustAfterOpen(DoorData dd, int par1, int par2) {
    }

    /**
     * writeSegment and writeSegmentHeader write nothing to the stream and return -1.
     */
    public long writeSegment(RecordStream rs, long par1, DoorData dd,
            int par2, int par3) throws IOException {
        return -1;
    }

    public long writeSegmentHeader(RecordStream rs, DoorData dd, int par1, int par2) throws IOException {
        return -1;
    }

    public void writeExtra(DoorData dd, int par, Binder binder, int par1) {
    }
}
