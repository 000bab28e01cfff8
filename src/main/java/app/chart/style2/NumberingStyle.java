/*
 * Holds the settings of a numbered heading: whether it is on, whether numbering restarts, start
 * value, increment, label visibility, level count and a format switch string. It plugs into the
 * document-object framework through DoorsObject, but most hooks are empty or return constants. The
 * real work is in getBytes, which packs the fields into a fixed-order binary record, and in
 * equals, which compares every field. Instances hold only primitives and a String, so the shallow
 * clone gives an independent copy.
 */
package app.chart.style2;

import emo.doors.Binder;
import emo.doors.DoorData;
import emo.doors.DoorsObject;

import app.api.layout.position.CellVisitState;
import app.storage.BinaryCodec;
import app.storage.ByteWriter;

import java.io.IOException;

import app.dalsavia.RecordStream;

/**
 * 序号抬头样式
 */
public class NumberingStyle
        implements DoorsObject, CellVisitState
{
    // 是否启用“序号抬头”
    private boolean enabled;
    // 是否重新开始编号
    private boolean restart;
    // 起始号码
    private int startAt;
    // 增量
    private int increment;
    // 是否显示序号标签
    private boolean showLabel;
    // 有效的“序号抬头”级别
    private int levelCount;
    // 编号格式
    private String formatSwitch;

    /**
     * Defaults are: enabled, no restart, start and increment 0, label shown, one level, and a
     * format switch made of a leading space followed by the Arabic switch text.
     */
    public NumberingStyle()
    {
        enabled = true;
        restart = false;
        startAt = 0;
        increment = 0;
        showLabel = true;
        levelCount = 1;
        formatSwitch = " ".concat("\\* Arabic");
    }

    /**
     * Stores the arguments as given with no range checks; formatSwitch may be null, which getBytes
     * and equals both handle.
     */
    public NumberingStyle(boolean enabled,
                          boolean restart,
                          int startAt,
                          int increment,
                          boolean showLabel,
                          int levelCount,
                          String formatSwitch)
    {
        this.enabled = enabled;
        this.restart = restart;
        this.startAt = startAt;
        this.increment = increment;
        this.showLabel = showLabel;
        this.levelCount = levelCount;
        this.formatSwitch = formatSwitch;
    }

    public void setEnabled(boolean b)
    {
        enabled = b;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public void setRestart(boolean b)
    {
        restart = b;
    }

    public boolean isRestart()
    {
        return restart;
    }

    public void setStartAt(int i)
    {
        startAt = i;
    }

    public int getStartAt()
    {
        return startAt;
    }

    public void setIncrement(int i)
    {
        increment = i;
    }

    public int getIncrement()
    {
        return increment;
    }

    public void setShowLabel(boolean b)
    {
        showLabel = b;
    }

    public boolean isShowLabel()
    {
        return showLabel;
    }

    public void setLevelCount(int i)
    {
        levelCount = i;
    }

    public int getLevelCount()
    {
        return levelCount;
    }

    public void setFormatSwitch(String val)
    {
        formatSwitch = val;
    }

    public String getFormatSwitch()
    {
        return formatSwitch;
    }

    /**
     * Field-by-field copy from Object.clone; every field is a primitive or an immutable String, so
     * the copy shares no mutable state with the original. Returns null if cloning is refused.
     */
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch(CloneNotSupportedException ex)
        {
            return null;
        }
    }

    /**
     * Ignores the data and offset arguments and returns a plain copy of this style.
     */
    public DoorsObject clone(DoorData data, int off, DoorData nwsd, int off2, int off3) {
        return (NumberingStyle) clone();
    }

    /**
     * Returns the same constant as getInternalType.
     */
    public int getDoorsObjectType() {
        return 0x3D0000;
    }

    public int getInternalType() {
        return 0x3D0000;
    }

    public int getLevel() {
        return 0;
    }

    public int getAttrType() {
        return 0;
    }

    /**
     * Applying and blending change nothing for this style.
     */
    public void apply(DoorData data, int off, int len) {
    }

    public void blend(DoorData dd, int off, DoorData dd1, int off1, int len, int off2) {
    }

    public long getLongValue(int m) {
        return -1;
    }

    public byte[] getBytes(DoorData data, int m) {
        // Writes six 4-byte ints in fixed order (enabled, restart, startAt, increment, showLabel,
        // levelCount), with booleans as 1 or 0, giving 24 bytes, then the encoded format switch.
        // For the default style the ints are 1, 0, 0, 0, 1, 1. Any reader must use the same order.
        adjustBeforeSave(data, -1, -1);
        ByteWriter writer = new ByteWriter();
        // reserve grows count by four, so count-4 is the slot just added and each field lands
        // right after the previous one.
        writer.reserve(4);
        BinaryCodec.writeInt(writer.buffer, writer.count-4, enabled?1:0);
        writer.reserve(4);
        BinaryCodec.writeInt(writer.buffer, writer.count-4, restart?1:0);
        writer.reserve(4);
        BinaryCodec.writeInt(writer.buffer, writer.count-4, startAt);
        writer.reserve(4);
        BinaryCodec.writeInt(writer.buffer, writer.count-4, increment);
        writer.reserve(4);
        BinaryCodec.writeInt(writer.buffer, writer.count-4, showLabel?1:0);
        writer.reserve(4);
        BinaryCodec.writeInt(writer.buffer, writer.count-4, levelCount);
        // A null switch adds nothing, so the record ends after the 24 bytes of ints.
        if (formatSwitch != null)
        {
        	byte[] buf = BinaryCodec.encodeString(formatSwitch);
        	writer.write(buf);
        }
        adjustAfterSave(data, -1, -1);
        return writer.toByteArray();
    }

    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        
        if(obj instanceof NumberingStyle)
        {
            NumberingStyle fs = (NumberingStyle)obj;
            // The switch comparison treats two nulls as equal and a null against a non-null as
            // unequal, and it never dereferences null.
            return fs.enabled == this.enabled &&
                   fs.restart == this.restart &&
                   fs.startAt == this.startAt &&
                   fs.increment == this.increment &&
                   fs.showLabel == this.showLabel &&
                   fs.levelCount == this.levelCount &&
                   (this.formatSwitch == fs.formatSwitch || 
                    this.formatSwitch != null && this.formatSwitch.equals(fs.formatSwitch));
        }
        else
        {
            return false;
        }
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
     * writeSegment and writeSegmentHeader write nothing and return -1.
     */
    public long writeSegment(RecordStream rs, long par1, DoorData dd,
            int par2, int par3) throws IOException {
        return -1;
    }

    public long writeSegmentHeader(RecordStream rs, DoorData dd, int par1,
            int par2) throws IOException {
        return -1;
    }

    public void writeExtra(DoorData dd, int par, Binder binder, int par1) {
    }
}
