package emo.doors;

import app.dalsavia.RecordStream;
import java.io.IOException;

/**
 * Objects attached to DoorData that can be cloned between data sets, blended, serialised and
 * adjusted around save and open.
 */
public interface DoorsObject extends Cloneable {


    public Object clone();

    /**
     * Returns a copy tied to the target data; DoorObject returns null when cloning fails.
     */
    public DoorsObject clone(DoorData source, int option, DoorData to, int option2, int option3);

    public void apply(DoorData source, int target, int mode);

    public void blend(DoorData source, int target, DoorData dst, int otherTarget, int mode, int level);

    public int getDoorsObjectType();

    public int getInternalType();

    public long getLongValue(int p);

    /** The long attribute of the given key; the object's long value of that key unless it keeps its own. */
    public default long getLongAttr(int key) {
        return getLongValue(key);
    }

    public byte[] getBytes(DoorData from, int target);

    public void adjustBeforeSave(DoorData from, int target, int second);

    public void adjustAfterSave(DoorData from, int target, int second);

    public void adjustAfterOpen(DoorData from, int target, int second);

    public long writeSegment(RecordStream source, long len, DoorData from, int second, int segmentType) throws IOException;

    public long writeSegmentHeader(RecordStream source, DoorData from, int second, int segmentType) throws IOException;

    public long getSentinel();

    public void setTimestamp(long timestamp);

    public long getCountOf(int i, int option, int second, int type, long timestamp);

    /**
     * Takes the object out of the data it was applied to (key and sheetId name its place there):
     * the attribute table holds one reference less on the object's level entry.
     */
    public default void removeFromModel(DoorData model, int key, int sheetId) {
        int type = getAttrType();
        if (type > 0 && model != null && model.getBinder() != null) {
            model.getBinder().getAttrTable().addReference(type, getLevel(), false);
        }
    }

    /**
     * A value of zero or less turns off level handling in DoorObject.
     */
    abstract public int getAttrType();

    abstract public int getLevel();

}
