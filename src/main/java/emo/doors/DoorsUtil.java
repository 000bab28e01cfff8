package emo.doors;

import emo.interfaces.spreadsheet.SheetModel2;

import java.util.HashMap;

/**
 * 属性数组的工具。属性数组由 (键, 高16位, 低16位) 三元组组成，按键从小到大排列；
 * 读不到的整数值为 NONE（Integer.MAX_VALUE，调用者以它判断未设置），读不到的浮点值的位模式也是 NONE。
 * 带 boolean 参数的写入方法总是返回新数组，不改动传入的数组（它可能为属性表所共享）；
 * 只有三个参数、按位置写入的方法直接改写传入的数组。
 */
public final class DoorsUtil {
    /** 没有值 */
    public static final int NONE = Integer.MAX_VALUE;

    /** 预设的默认数组，ConfigStore 找到更长的数组时取代它们 */
    public static int[] defaultPresetC = new int[0];
    public static int[] defaultPresetD = new int[0];

    /** 值为其他表序号的键 -> 所引用的表 */
    private static final HashMap<Short, Integer> REF_TABLES = new HashMap<Short, Integer>();

    static {
        // 16042 的值是链接列表（对象类型 0x20000037）的序号
        REF_TABLES.put((short) 16042, 536870967);
    }

    private DoorsUtil() {
    }

    // ---------------------------------------------------------------- 有效性

    public static boolean isValid(int value) {
        return value != NONE;
    }

    public static boolean isValid(float value) {
        return Float.floatToRawIntBits(value) != NONE;
    }

    public static boolean isValidLong(long value) {
        return value != NONE && value != Long.MIN_VALUE;
    }

    /** 查找位置（indexOfAttr 等的结果）是否找到 */
    public static boolean isAttrSet(int pos) {
        return pos >= 0;
    }

    public static boolean isFoundIndex(int pos) {
        return pos >= 0;
    }

    /** 有值且不为 0 */
    public static boolean isFlagSet(int value) {
        return value != NONE && value != 0;
    }

    // ---------------------------------------------------------------- 数值拼接

    public static int combine(short high, short low) {
        return (high << 16) | (low & 0xFFFF);
    }

    public static int decodePair(char high, char low) {
        return (high << 16) | low;
    }

    /** 两个字符表示一个整数，与 decodePair 相对 */
    public static String toCode(int value) {
        return new String(new char[] {(char) (value >>> 16), (char) value});
    }

    // ---------------------------------------------------------------- 读

    /** 键所在三元组的位置，没有时为 -1 */
    public static int indexOfAttr(short[] attrs, int key) {
        if (attrs == null) {
            return -1;
        }
        for (int i = 0; i + 2 < attrs.length; i += 3) {
            if (attrs[i] == (short) key) {
                return i;
            }
        }
        return -1;
    }

    public static int getValue(short[] attrs, int key) {
        int pos = indexOfAttr(attrs, key);
        return pos < 0 ? NONE : combine(attrs[pos + 1], attrs[pos + 2]);
    }

    public static float getFloat(short[] attrs, int key) {
        return Float.intBitsToFloat(getValue(attrs, key));
    }

    // ---------------------------------------------------------------- 写

    /** 复制并按键排序、去掉重复的键（后出现的值优先） */
    static short[] normalize(short[] attrs) {
        short[] out = new short[0];
        for (int i = 0; i + 2 < attrs.length; i += 3) {
            out = setValue(out, attrs[i], combine(attrs[i + 1], attrs[i + 2]), false);
        }
        return out;
    }

    /**
     * 写入键值，返回新数组（attrs 为 null 时新建）。
     * @param inPlace 为 true 且键已存在时直接改写 attrs 并返回它
     */
    public static short[] setValue(short[] attrs, int key, int value, boolean inPlace) {
        int pos = indexOfAttr(attrs, key);
        if (pos >= 0) {
            short[] out = inPlace ? attrs : attrs.clone();
            out[pos + 1] = (short) (value >> 16);
            out[pos + 2] = (short) value;
            return out;
        }
        int len = attrs == null ? 0 : attrs.length - attrs.length % 3;
        int at = 0;
        while (at < len && attrs[at] < (short) key) {
            at += 3;
        }
        short[] out = new short[len + 3];
        if (at > 0) {
            System.arraycopy(attrs, 0, out, 0, at);
        }
        if (at < len) {
            System.arraycopy(attrs, at, out, at + 3, len - at);
        }
        out[at] = (short) key;
        out[at + 1] = (short) (value >> 16);
        out[at + 2] = (short) value;
        return out;
    }

    public static short[] setFloat(short[] attrs, int key, float value, boolean inPlace) {
        return setValue(attrs, key, Float.floatToIntBits(value), inPlace);
    }

    /** 去掉一个键，返回新数组（没有该键时返回 attrs 本身） */
    public static short[] removeAttr(short[] attrs, int key) {
        int pos = indexOfAttr(attrs, key);
        if (pos < 0) {
            return attrs;
        }
        short[] out = new short[attrs.length - 3];
        System.arraycopy(attrs, 0, out, 0, pos);
        System.arraycopy(attrs, pos + 3, out, pos, attrs.length - pos - 3);
        return out;
    }

    public static short[] removeValues(short[] attrs, short[] keys) {
        for (int i = 0; keys != null && i < keys.length; i++) {
            attrs = removeAttr(attrs, keys[i]);
        }
        return attrs;
    }

    /**
     * 把 added 的键值写到 base 上。
     * @param keepBase 为 true 时 base 中已有的键保持原值
     */
    public static short[] mergeAttrs(short[] base, short[] added, boolean keepBase) {
        short[] out = base == null ? new short[0] : base;
        for (int i = 0; added != null && i + 2 < added.length; i += 3) {
            if (!keepBase || indexOfAttr(out, added[i]) < 0) {
                out = setValue(out, added[i], combine(added[i + 1], added[i + 2]), false);
            }
        }
        return out;
    }

    /** 在 pos 处（三元组的值位置）直接写入整数的高低两半 */
    public static void putInt(short[] attrs, int pos, int value) {
        attrs[pos] = (short) (value >> 16);
        attrs[pos + 1] = (short) value;
    }

    /** 已有的键直接改写；没有该键时返回加上它的新数组 */
    public static short[] setIntAttr(short[] attrs, int key, int value) {
        return setValue(attrs, key, value, true);
    }

    public static short[] setFloatAttr(short[] attrs, int key, float value) {
        return setValue(attrs, key, Float.floatToIntBits(value), true);
    }

    public static short[] setBoolAttr(short[] attrs, int key, boolean value) {
        return setValue(attrs, key, value ? 1 : 0, true);
    }

    // ---------------------------------------------------------------- 键的分类

    /** 值为另一张表序号的键所引用的表，普通键为 0 */
    public static int getRefType(short key) {
        Integer type = REF_TABLES.get(key);
        return type == null ? 0 : type;
    }

    public static boolean isReference(short key) {
        return getRefType(key) > 0;
    }

    // ---------------------------------------------------------------- 跨文档复制

    /** 属性数组中引用其他表的值在目标表中重新编号 */
    static short[] copyRefs(short[] attrs, AttrTable from, AttrTable to) {
        short[] out = attrs.clone();
        for (int i = 0; i + 2 < out.length; i += 3) {
            int type = getRefType(out[i]);
            if (type > 0) {
                int index = combine(out[i + 1], out[i + 2]);
                putInt(out, i + 1, AttrTable.copyAttr(from, to, type, index, 0));
            }
        }
        return out;
    }

    public static AttrTable tableOf(DoorData data) {
        return data == null || data.getBinder() == null ? null : data.getBinder().getAttrTable();
    }

    /** 把属于 from 的属性数组转成属于 to 的：引用的表项复制到 to 的属性表 */
    public static short[] copyAttributes(short[] attrs, DoorData from, DoorData to, int option) {
        if (attrs == null) {
            return null;
        }
        AttrTable src = tableOf(from), dst = tableOf(to);
        return src == null || dst == null || src == dst ? attrs.clone() : copyRefs(attrs, src, dst);
    }

    /** 合并时同样转换引用，返回新数组 */
    public static short[] mergeAttributes(short[] attrs, DoorData from, DoorData to, int apply, int applyType) {
        return copyAttributes(attrs, from, to, apply);
    }

    /** 属性数组的字节：2 字节的三元组数，然后每个 short 两字节（高位在前） */
    public static byte[] getAttributeBytes(short[] attrs, DoorData data, int option) {
        if (attrs == null) {
            return null;
        }
        byte[] bytes = new byte[2 + attrs.length * 2];
        int count = attrs.length / 3;
        bytes[0] = (byte) (count >>> 8);
        bytes[1] = (byte) count;
        for (int i = 0; i < attrs.length; i++) {
            bytes[2 + i * 2] = (byte) (attrs[i] >>> 8);
            bytes[3 + i * 2] = (byte) attrs[i];
        }
        return bytes;
    }

    /** 复制单元格中的值：数组与可复制的对象得到副本 */
    public static Object copyValue(Object value) {
        if (value instanceof short[]) {
            return ((short[]) value).clone();
        }
        if (value instanceof int[]) {
            return ((int[]) value).clone();
        }
        if (value instanceof Object[]) {
            return ((Object[]) value).clone();
        }
        if (value instanceof DoorsObject) {
            return ((DoorsObject) value).clone();
        }
        return value;
    }

    /**
     * 把 src 的 (type, index) 项复制到 dst 的 (dstType, dstIndex)；dstIndex 为负时追加。
     * @return 项在 dst 中的位置
     */
    public static int copyEntry(DoorData src, int type, int index, DoorData dst, int dstType, int dstIndex, int flags) {
        Object value = copyValue(src.getItem(type, index));
        if (dstIndex < 0) {
            dstIndex = dst.getColumnCount(dstType);
            dst.insertItem(dstType, dstIndex, value);
            return dstIndex;
        }
        dst.replaceItem(dstType, dstIndex, value);
        return dstIndex;
    }

    /**
     * 把对象复制到另一份数据：DoorsObject 由其 clone 得到绑定到 to 的属性表的副本（option 的高四位为节类型，
     * 3 时属性原样保留），其余值按 copyValue 复制。
     * @return 副本，对象拒绝复制时为 null
     */
    public static Object copyObject(Object value, DoorData from, int fromIndex, DoorData to, int toIndex, int option) {
        if (value instanceof DoorsObject) {
            return ((DoorsObject) value).clone(from, fromIndex, to, toIndex, option);
        }
        return copyValue(value);
    }

    /**
     * 把 src 的 (type, index) 项中的对象复制到 dst 的 (dstType, dstIndex)，dstIndex 为负时追加；
     * 对象从编号 srcId 的表复制到编号 dstId 的表。
     * @return 项在 dst 中的位置
     */
    public static int copyObject(DoorData src, int type, int index, DoorData dst, int dstType, int dstIndex, int srcId, int dstId) {
        Object value = copyObject(src.getItem(type, index), src, srcId, dst, dstId, 0);
        if (dstIndex < 0) {
            dstIndex = dst.getColumnCount(dstType);
            dst.insertItem(dstType, dstIndex, value);
            return dstIndex;
        }
        dst.replaceItem(dstType, dstIndex, value);
        return dstIndex;
    }

    /** 复制工作表的单元格 */
    public static void copyCell(SheetModel2 src, int row, int column, SheetModel2 dst, int dstRow, int dstColumn, int flags) {
        copyEntry(src.getDoorData(), row, column, dst.getDoorData(), dstRow, dstColumn, flags);
    }

    // ---------------------------------------------------------------- 调用者使用的同义名称



    /** The value held under key, as its callers read it; Integer.MAX_VALUE when the key is missing. */
    public static int findKey(short[] attrs, int key) {
        int pos = indexOfAttr(attrs, key);
        return pos < 0 ? Integer.MAX_VALUE : combine(attrs[pos + 1], attrs[pos + 2]);
    }

    public static short[] setValue(short[] attrs, int key, int value, boolean inPlace, boolean unused) { return setValue(attrs, key, value, inPlace); }
    public static short[] writeIndexedValue(short[] attrs, int key, int value, boolean inPlace, boolean unused) { return setValue(attrs, key, value, inPlace); }
    public static short[] growAttrs(short[] attrs, int key, int value, boolean inPlace, boolean unused) { return setValue(attrs, key, value, inPlace); }
    public static short[] putEntry(short[] attrs, short key, short high, short low, boolean inPlace, boolean unused) { return setValue(attrs, key, combine(high, low), inPlace); }



    public static short[] blendShortValues(short[] attrs, DoorData from, DoorData to, int apply, int applyType) { return copyAttributes(attrs, from, to, apply); }


    /** 值为 (type, index) 的引用：在两份数据的属性表之间复制所引用的表项，返回新序号 */
    public static int copyRef(DoorData src, int type, int index, DoorData dst, int dstType, int dstIndex, int flags) {
        return AttrTable.copyAttr(tableOf(src), tableOf(dst), type, index, flags);
    }

    public static int moveRef(DoorData src, int type, int index, DoorData dst, int dstType, int dstIndex, int pos, int mode) { return copyRef(src, type, index, dst, dstType, dstIndex, 0); }
    public static int convertIndex(int type, int index, DoorData src, DoorData dst, int flags) { return copyRef(src, type, index, dst, type, -1, flags); }
    /** 链接列表（对象类型 0x20000037）的复制 */
    public static int copyLink(DoorData src, int id, DoorData dst, int dstId, int pos) { return copyRef(src, 536870967, id, dst, 536870967, dstId, 0); }
    public static int moveLink(DoorData src, int id, DoorData dst, int dstId, int pos, int mode) { return copyLink(src, id, dst, dstId, pos); }

    /** 按键所引用的表复制值；普通键的值原样返回 */
    public static int copyReference(int key, int value, DoorData src, DoorData dst, int option) {
        int type = getRefType((short) key);
        return type > 0 ? copyRef(src, type, value, dst, type, -1, option) : value;
    }

    /** 去掉对 (type, index) 的一次引用 */
    public static void releaseRef(DoorData data, int type, int index, int sign) {
        AttrTable table = tableOf(data);
        if (table != null) {
            table.addReference(type, index, false);
        }
    }

    public static void releaseLink(DoorData data, int id, int sign) { releaseRef(data, 536870967, id, sign); }
    public static void removeReference(DoorData data, int type, int index) { releaseRef(data, type, index, 0); }

    /** 属性数组中各引用的表项增加（add）或减少一次引用 */
    private static void countRefs(short[] attrs, DoorData data, boolean add) {
        AttrTable table = tableOf(data);
        for (int i = 0; table != null && attrs != null && i + 2 < attrs.length; i += 3) {
            int type = getRefType(attrs[i]);
            if (type > 0) {
                table.addReference(type, combine(attrs[i + 1], attrs[i + 2]), add);
            }
        }
    }

    public static void applyAttributes(short[] attrs, DoorData data, int mode) { countRefs(attrs, data, true); }
    public static void applyShortValues(short[] attrs, DoorData data, int mode) { countRefs(attrs, data, true); }
    public static void releaseAttributes(short[] attrs, DoorData data, int count) { countRefs(attrs, data, false); }

    /** 把属于 from 的属性数组转成属于文档 doc 的 */
    public static short[] convertAttributes(short[] attrs, DoorData from, Document2 doc, int option) {
        AttrTable src = tableOf(from), dst = doc == null ? null : doc.getAttrTable();
        return attrs == null ? null : src == null || dst == null || src == dst ? attrs.clone() : copyRefs(attrs, src, dst);
    }

    /** 读键所引用的对象 */
    public static Object getObjectAttr(short[] attrs, int key, DoorData data) {
        int id = getValue(attrs, key);
        AttrTable table = tableOf(data);
        return table == null || !isValid(id) ? null : table.getObject(getRefType((short) key), id);
    }

    /**
     * 把 src 的第 index 行复制到 dst 的第 dstIndex 行；dstIndex 为负时追加到末尾。
     * @return 行在 dst 中的位置
     */
    public static int copyRow(DoorData src, int index, DoorData dst, int dstIndex, int flags) {
        Object[] row = src.getRow(index);
        Object[] copy = new Object[row == null ? 0 : row.length];
        for (int i = 0; i < copy.length; i++) {
            copy[i] = copyValue(row[i]);
        }
        if (dstIndex < 0) {
            dstIndex = dst.size();
        }
        dst.fillFrom(dstIndex, copy);
        return dstIndex;
    }

    public static int transferObject(DoorData src, int index, DoorData dst, int dstIndex, int size, int flags) { return copyRow(src, index, dst, dstIndex, flags); }

    /** 去掉第 row 行 */
    public static void removeRow(DoorData data, int row, int size) {
        data.removeAt(row);
    }

    /** 去掉第 from 行及其后的所有行，从最后一行起；size 是数据的编号，与 removeRow 相同 */
    public static void truncate(DoorData data, int from, int size) {
        for (int r = data.getRowCount() - 1; r >= from && r >= 0; r--) {
            data.removeAt(r);
        }
    }

    /** 去掉第 index 行中 type 栏的项 */
    public static void removeEntry(DoorData data, int type, int index, int size) {
        data.removeItem(index, type);
    }

    /** 把键记为 1 */
    public static short[] markAttr(short[] attrs, int key) { return setValue(attrs, key, 1, false); }
    /** 容纳 count 个键的数组，用作 removeAttrs 的键表 */
    public static short[] newAttrs(int count) { return new short[count]; }

    /**
     * 把 src 的 (type, index) 项中的对象复制到 dst 的 (dstType, dstIndex)，dstIndex 为负时追加；
     * 对象按 copyObject 复制（option 的高四位为节类型）。
     * @return dst 中的副本
     */
    public static Object createObject(DoorData src, int type, int index, DoorData dst, int dstType, int dstIndex, int option) {
        Object value = copyObject(src.getItem(type, index), src, type, dst, dstType, option);
        if (dstIndex < 0) {
            dst.insertItem(dstType, dst.getColumnCount(dstType), value);
        } else {
            dst.replaceItem(dstType, dstIndex, value);
        }
        return value;
    }

    /** type 栏中的项数 */
    public static int countItems(DoorData data, int type) { return data.getColumnCount(type); }
    public static Object itemAt(DoorData data, int type, int index) { return data.getItem(type, index); }
}
