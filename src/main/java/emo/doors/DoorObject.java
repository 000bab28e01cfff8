/*
 * Base for objects kept in document tables that carry two kinds of attribute reference: a single
 * level, an entry of the binder's AttrTable for the object's attribute type, and a short array
 * that DoorsUtil interprets against the table's data. apply, clone, blend, getBytes and
 * removeFromModel each handle the level through AttrTable, and only when getAttrType() is above
 * zero, then hand the array to DoorsUtil together with getDataOf of the table involved. Subclasses
 * supply getInternalType and may override getAttrType, getDataOf and the save and stream hooks,
 * which do nothing or return -1 here.
 */
package emo.doors;

import app.dalsavia.RecordStream;
import app.storage.ByteWriter;
import java.io.IOException;
import java.io.Serializable;

public abstract class DoorObject implements DoorsObject, Serializable {


    /**
     * Entry of the attribute table for getAttrType(); stays untouched while that type is zero or
     * less.
     */
    private int level;

    /**
     * Read by DoorsUtil against the data getDataOf returns, and shared, not copied, by the plain
     * clone().
     */
    protected short[] attributes;

    @Override
    public final int getLevel() {
        return level;
    }

    @Override
    public int getAttrType() {
        return 0;
    }

    public final short[] getOrder() {
        return attributes;
    }

    public final void setAttributes(short[] order) {
        attributes = order;
    }


    public final void applyAttribute(AttrTable attrs, int o, int attr, int b1) {
        updateLevel(attrs, attrs, o, attr, b1);
    }

    /**
     * Only types above zero move the level. a and b are the source and destination tables, and the
     * new level comes back from AttrTable.transferAttr.
     */
    public final void updateLevel(AttrTable a, AttrTable b, int o1, int o2, int o3) {
        int attrKey = this.getAttrType();
        if (attrKey <= 0) {
            return;
        }
        this.level = AttrTable.transferAttr(attrKey, this.level, o2, a, attrKey, o1, o3, b);
    }

    public void setLevel(int lv) {
        this.level = lv;
    }

    /**
     * Hook for the data DoorsUtil works on; by DoorData.copy a plain table yields itself.
     */
    protected DoorData getDataOf(DoorData v) {
        return v.copy();
    }

    public void onChange(int i) {
    }

    @Override
    public void apply(DoorData original, int option, int apply) {
        // The level moves only when the table has a binder. applyAttribute passes the same table
        // as source and destination, so the entry stays within one table.
        int key = getAttrType();
        if (key > 0 && original != null && original.getBinder() != null)
            applyAttribute(original.getBinder().getAttrTable(), 0, apply, apply);
        DoorsUtil.applyAttributes(attributes, getDataOf(original), apply);
    }

    /**
     * The reverse of apply: the level entry and the entries the attributes refer to lose the
     * references the object held on them.
     */
    @Override
    public void removeFromModel(DoorData model, int key, int sheetId) {
        DoorsObject.super.removeFromModel(model, key, sheetId);
        DoorsUtil.releaseAttributes(attributes, getDataOf(model), sheetId);
    }

    /**
     * Object.clone is shallow, so the copy shares the attributes array. Its level is reset to 0
     * because the level names an entry the original holds; clone(from, ...) then sets it through
     * AttrTable.
     */
    @Override
    public Object clone() {
        try {
            DoorObject obj = (DoorObject) super.clone();
            obj.level = 0;
            return obj;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * Arithmetic shift of the top four bits, so the result runs from -8 to 7: 0x30000000 gives 3,
     * while 0xF0000000 gives -1.
     */
    public static final int getSectionType(int option) {
        return option >> 28;
    }

    /**
     * Shifting left by 4 moves bit 27 into the sign bit, so a negative result means the bit is
     * set, as 0x08000000 becomes 0x80000000. The others below shift by 5 to 8 for bits 26 down to
     * 23.
     */
    public static final boolean isBit27(int option) {
        return (option << 4) < 0;
    }

    public static final boolean isBit25(int option) {
        return (option << 6) < 0;
    }

    public static final boolean isBit26(int option) {
        return (option << 5) < 0;
    }

    public static final boolean isBit24(int option) {
        return (option << 7) < 0;
    }

    public static final boolean isBit23(int option) {
        return (option << 8) < 0;
    }

    /**
     * The level entry is first copied from the source binder's attribute table into the target's,
     * then transferred to the clone. Both binders must be non-null when the attribute type is
     * above zero.
     */
    @Override
    public DoorsObject clone(DoorData from, int a, DoorData to, int b, int option) {
        DoorObject obj = (DoorObject) clone();
        if (obj == null)
            return null;
        int key = getAttrType();
        if (key > 0) {
            AttrTable from_data = from.getBinder().getAttrTable();
            AttrTable to_data = to.getBinder().getAttrTable();
            int l = AttrTable.copyAttr(from_data, to_data, key, level, option);
            obj.updateLevel(from_data, to_data, l, option, option);
        }
        int mode = DoorObject.getSectionType(option);
        // Section type 3 keeps the attribute array as is, copied element by element; any other
        // type has DoorsUtil translate it from the source data into the target's.
        if (mode == 3) {
            if (attributes != null) {
                obj.attributes = attributes.clone();
            }
        } else
            obj.attributes = DoorsUtil.copyAttributes(attributes, getDataOf(from), getDataOf(to), option);
        return obj;
    }

    /**
     * Resolves the level across the two binders' tables first, then replaces the attribute array
     * with what DoorsUtil.mergeAttributes returns.
     */
    @Override
    public void blend(DoorData v1, int option, DoorData v2, int option2, int apply, int applyType) {
        int key = getAttrType();
        if (key > 0) {
            AttrTable attr1 = v1.getBinder().getAttrTable();
            AttrTable attr2 = v2.getBinder().getAttrTable();
            int level = AttrTable.resolveAttIndex(attr1, attr2, key, this.level, apply, applyType);
            this.updateLevel(attr1, attr2, level, apply, applyType);
        }
        attributes = DoorsUtil.mergeAttributes(attributes, getDataOf(v1), v2, apply, applyType);
    }

    @Override
    public long getLongValue(int key) {
        return -1;
    }

    @Override
    public byte[] getBytes(DoorData to, int option) {
        ByteWriter bw = new ByteWriter();
        AttrTable attr = to.getBinder().getAttrTable();
        // The level's bytes come first and only for attribute types 8 and up, then the attribute
        // array's bytes. A null from either part adds nothing, so the result can be empty.
        if (getAttrType() >= 8) {
            byte[] bytes = attr.toBytes(getAttrType(), this.level, true, option);
            if (bytes != null) {
                bw.write(bytes);
            }
        }
        byte[] bytes = DoorsUtil.getAttributeBytes(attributes, to, option);
        if (bytes != null) bw.write(bytes);
        return bw.toByteArray();
    }

    @Override
    public void adjustBeforeSave(DoorData dd, int r, int a) {

    }

    @Override
    public void adjustAfterSave(DoorData dd, int r, int a) {

    }

    @Override
    public void adjustAfterOpen(DoorData dd, int b, int a) {

    }

    @Override
    public long writeSegment(RecordStream rs, long length, DoorData dd, int key, int i) throws IOException {
        return -1;
    }

    @Override
    public long writeSegmentHeader(RecordStream rs, DoorData dd, int tag, int a) throws IOException {
        return -1;
    }

    @Override
    public long getSentinel() {
        return -10000;
    }

    @Override
    public abstract int getInternalType();

    @Override
    public void setTimestamp(long timestamp) {
    }

    @Override
    public long getCountOf(int i, int key, int v, int j, long k) {
        return -1;
    }


}
