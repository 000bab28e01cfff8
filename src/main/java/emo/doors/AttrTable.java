/*
 * Keeps a document's shared attribute tables, one Section per type number. Attribute sets are
 * normalized short arrays that are stored once each through a lookup keyed by content. Every edit
 * (setAttribute, removeAttr, the merges, change-set commits) builds a new array and passes it to
 * addAttrs, which returns the index of an equal row if one exists, so existing rows are not
 * rewritten by these paths. Object-type sections hold shared objects the same way. Reference
 * counts and flag bits sit in int arrays parallel to the rows. Change sets collect puts and
 * removals for one later addAttrRow, and the static copyAttr moves rows between tables.
 */
package emo.doors;

import emo.system.AppContext2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 文档的共享属性表。每种属性类型（如 0x1000000E）一张表：属性集是按键排序的
 * (键, 高16位, 低16位) 三元组数组，相同的属性集只存一份，以序号引用；第 0 号是空属性集。
 * 对象类型（最高四位为 2，如 0x20000036 字符串、0x2000004A 配色方案）的表存放共享对象，
 * 从第 0 号起编号。修改属性集不会改动原来的那一份，而是得到新属性集的序号。
 * 另有以句柄引用的修改集：先记下要写入的值与要去掉的键，再一次作用到某个属性集上。
 */
public class AttrTable {
    /** 表项标志位 */
    private static final int LOCKED = 1, DIRTY = 2, ACTIVE = 4, RECYCLABLE = 8, LIB = 16, SHARED = 32,
        FLAGGED = 64, NOTIFY = 128, CELL_CODE = 256, FLAG_A = 512, FLAG_B = 1024, PUSHED = 2048;

    /** 字体名的对象类型：值是字体名，序号写入字体键 */
    private static final int FONT_NAMES = 536870972;

    /** 预设的默认数组，ConfigStore 找到更长的数组时取代它们 */
    public static int[] defaultPresetA = new int[0];
    public static int[] defaultPresetB = new int[0];

    /** 空闲的三元组缓冲，由 ShortPairBuffer 归还 */
    ShortPairBuffer bufferPool;

    /**
     * Write paths create a section through section(type); read paths use sections.get, so reading
     * an unused type never creates a section.
     */
    private final HashMap<Integer, Section> sections = new HashMap<Integer, Section>();
    /** 修改集，以在列表中的位置作句柄 */
    private final ArrayList<ChangeSet> changes = new ArrayList<ChangeSet>();
    private DoorData data;
    private int mode;
    private int[] rowIndexes;

    public AttrTable() {
    }

    /**
     * 以文档数据建表。
     * @param mode 0 表示数据已经存在，1 表示为此新建的数据
     */
    public AttrTable(DoorData data, int mode) {
        this.data = data;
        this.mode = mode;
    }

    /**
     * rows maps an index to its value, and lookup maps a content key to an index. refs and flags
     * start with 8 slots and are widened by grow whenever store appends a row, so they can be
     * longer than rows; valid() bounds indexes by rows, not by these arrays.
     */
    private static final class Section {
        final boolean objects;
        final ArrayList<Object> rows = new ArrayList<Object>();
        final HashMap<Object, Integer> lookup = new HashMap<Object, Integer>();
        int[] refs = new int[8];
        int[] flags = new int[8];

        Section(boolean objects) {
            this.objects = objects;
        }
    }

    /** 按内容比较数组的键 */
    private static final class ArrayKey {
        final Object value;

        ArrayKey(Object value) {
            this.value = value;
        }

        @Override
        public boolean equals(Object o) {
            // Wrapping both values in one-element arrays lets deepEquals compare short[] and other
            // arrays by content, so two distinct arrays {1, 0, 5} are equal keys and store finds
            // the existing row.
            return o instanceof ArrayKey && Arrays.deepEquals(new Object[] {value}, new Object[] {((ArrayKey) o).value});
        }

        @Override
        public int hashCode() {
            // deepHashCode agrees with deepEquals in equals, so keys with equal contents land in
            // the same bucket.
            return Arrays.deepHashCode(new Object[] {value});
        }
    }

    /**
     * puts stays null until the first put. setAttrValue and removeAttrKey keep a key out of one
     * list when it enters the other, so the last call for a key wins.
     */
    private static final class ChangeSet {
        short[] puts;
        final ArrayList<Integer> removals = new ArrayList<Integer>();
    }

    // ---------------------------------------------------------------- 类型

    /** 对象类型的最高四位是 2 */
    public static boolean isObjectType(int type) {
        // For example, 0x20000036 >>> 28 is 2, an object type, while 0x1000000E >>> 28 is 1, an
        // attribute-set type.
        return (type >>> 28) == 2;
    }

    /** 类型在同类表中的序号（低 16 位），用于按类型分组的数组 */
    public static int typeIndex(int type) {
        // For example, 0x20000036 gives 0x36, which is 54.
        return type & 0xFFFF;
    }

    /** 属性集类型（不是对象类型）的使用次数才被统计 */
    public static boolean isCounted(int type) {
        return type != 0 && !isObjectType(type);
    }

    /** 值为另一张表序号的键所引用的类型，普通键为 0 */
    public static int refTypeOf(short key) {
        return DoorsUtil.getRefType(key);
    }

    /** 保证数组可以用 index 作下标 */
    public static int[] grow(int[] array, int index) {
        // A missing array is made exactly index + 1 long.
        if (array == null) {
            return new int[index + 1];
        }
        if (array.length > index) {
            return array;
        }
        // Growth at least doubles the array: length 8 with index 8 gives 16, while length 8 with
        // index 40 gives 41.
        return Arrays.copyOf(array, Math.max(index + 1, array.length * 2));
    }

    private Section section(int type) {
        Section s = sections.get(type);
        if (s == null) {
            s = new Section(isObjectType(type));
            if (!s.objects) {
                // The empty set is seeded at index 0, so addAttrs of an empty or null set returns
                // 0. refs and flags already have a slot for it from their initial length of 8.
                short[] empty = new short[0];
                s.rows.add(empty);
                s.lookup.put(new ArrayKey(empty), 0);
            }
            sections.put(type, s);
        }
        return s;
    }

    private static Object keyOf(Object value) {
        // Arrays are keyed by content through ArrayKey. Other values use their own equals and
        // hashCode, so two equal Strings share one row.
        return value != null && value.getClass().isArray() ? new ArrayKey(value) : value;
    }

    private int store(Section s, Object value) {
        Object key = keyOf(value);
        Integer found = s.lookup.get(key);
        if (found != null) {
            return found;
        }
        // A new row takes the current size as its index: with rows of size 3 it gets index 3. The
        // parallel arrays are grown so that index can be addressed.
        int index = s.rows.size();
        s.rows.add(value);
        s.lookup.put(key, index);
        s.refs = grow(s.refs, index);
        s.flags = grow(s.flags, index);
        return index;
    }

    private static boolean valid(Section s, int index) {
        return s != null && index >= 0 && index < s.rows.size();
    }

    // ---------------------------------------------------------------- 属性集

    /**
     * 取得属性集（不得修改返回的数组）。
     * @return 序号无效时为 null
     */
    public short[] getAttrs(int type, int index) {
        Section s = sections.get(type);
        if (!valid(s, index) || s.objects) {
            // With no section yet, index 0 of an attribute type still reads as a fresh empty set.
            // Object sections and bad indexes give null.
            return index == 0 && s == null && !isObjectType(type) ? new short[0] : null;
        }
        return (short[]) s.rows.get(index);
    }

    /**
     * 加入属性集；相同的属性集已经存在时返回它的序号。
     */
    public int addAttrs(short[] attrs, int type) {
        // The set is normalized before storing so that lookup compares canonical forms. A null set
        // is stored as the empty set and therefore resolves to 0.
        short[] copy = attrs == null ? new short[0] : DoorsUtil.normalize(attrs);
        return store(section(type), copy);
    }

    /** 属性集已经在表中时的序号，否则为 -1 */
    public int findAttrRow(short[] attrs, int type) {
        Section s = sections.get(type);
        if (s == null) {
            // Without a section only the empty set matches, at index 0, the same way getAttrs
            // behaves.
            return attrs == null || attrs.length == 0 ? 0 : -1;
        }
        Integer found = s.lookup.get(new ArrayKey(attrs == null ? new short[0] : DoorsUtil.normalize(attrs)));
        return found == null ? -1 : found;
    }

    /** 属性集数 */
    public int getCount(int type) {
        Section s = sections.get(type);
        return s == null ? (isObjectType(type) ? 0 : 1) : s.rows.size();
    }

    /** 用新属性集取代 index 处的属性集（共享这一项的引用都会看到新值） */
    public int setAttr(int type, int index, short[] attrs) {
        Section s = section(type);
        // An invalid index or index 0 appends or dedupes instead of overwriting, so the seeded
        // empty set at 0 is never replaced.
        if (!valid(s, index) || index == 0) {
            return addAttrs(attrs, type);
        }
        short[] copy = DoorsUtil.normalize(attrs);
        Object old = s.rows.get(index);
        Object oldKey = keyOf(old);
        // The lookup entry for the old contents is dropped only if it points at this index, so
        // another row with the same contents keeps its entry.
        if (Integer.valueOf(index).equals(s.lookup.get(oldKey))) {
            s.lookup.remove(oldKey);
        }
        s.rows.set(index, copy);
        Object key = keyOf(copy);
        // If the new contents already belong to another row, lookup keeps pointing there; this row
        // then holds a duplicate reachable only by its index.
        if (!s.lookup.containsKey(key)) {
            s.lookup.put(key, index);
        }
        return index;
    }

    /**
     * 以另一个属性集代替 index 处的属性集：原来那一项留给其他引用，返回新属性集的序号。
     * @param inPlace 为 true 时直接改写原来那一项
     */
    public int replaceAttr(int type, int index, short[] attrs, boolean inPlace) {
        // With inPlace false the row at index is left untouched for its other holders.
        return inPlace ? setAttr(type, index, attrs) : addAttrs(attrs, type);
    }

    public int getInt(int type, int index, int key) {
        return DoorsUtil.getValue(getAttrs(type, index), key);
    }

    public float getFloat(int type, int index, int key) {
        return DoorsUtil.getFloat(getAttrs(type, index), key);
    }

    public boolean hasValue(int type, int index, int key) {
        return DoorsUtil.indexOfAttr(getAttrs(type, index), key) >= 0;
    }

    /** 写入键值，返回新属性集的序号；index 为负时从空属性集开始 */
    public int setAttribute(int type, int index, int key, int value) {
        short[] attrs = getAttrs(type, index);
        // The existing row is not changed. The edited copy goes through addAttrs, so a result
        // equal to a stored set reuses that set's index.
        return addAttrs(DoorsUtil.setValue(attrs, key, value, false), type);
    }

    public int setFloat(int type, int index, int key, float value) {
        // The float is stored as its raw int bits; for example 1.0f becomes 0x3F800000.
        return setAttribute(type, index, key, Float.floatToIntBits(value));
    }

    /** 去掉一个键，返回新属性集的序号 */
    public int removeAttr(int type, int index, int key) {
        short[] attrs = getAttrs(type, index);
        // An invalid index is returned unchanged rather than creating a row.
        return attrs == null ? index : addAttrs(DoorsUtil.removeAttr(attrs, key), type);
    }

    /**
     * 读引用的属性集中的值：key 的值是同一类表（或它引用的类型的表）中的序号，再读那一项的 subKey。
     */
    public int getAttr(int type, int index, int key, int subKey) {
        int ref = getInt(type, index, key);
        if (!DoorsUtil.isValid(ref)) {
            return DoorsUtil.NONE;
        }
        // This is a two-step read: the value under key is an index into the table chosen by
        // refType, and subKey is then read from that row.
        return getInt(refType(type, key), ref, subKey);
    }

    public float getAttrFloat(int type, int index, int key, int subKey) {
        return Float.intBitsToFloat(getAttr(type, index, key, subKey));
    }

    private static int refType(int type, int key) {
        int ref = DoorsUtil.getRefType((short) key);
        // When the key refers to no other type, the lookup stays in the same table.
        return ref > 0 ? ref : type;
    }

    /** 把 srcType 表中的属性集合并到 dstType 表中 dstIndex 处的属性集上（dstIndex 为负时从空属性集开始） */
    public int mergeAttributes(int srcType, int srcIndex, int dstType, int dstIndex) {
        short[] src = getAttrs(srcType, srcIndex);
        short[] dst = getAttrs(dstType, dstIndex);
        // The argument order is the same as convertAttributes with replace true, so the source
        // values win. A missing destination starts from the empty set.
        return addAttrs(DoorsUtil.mergeAttrs(dst == null ? new short[0] : dst, src, false), dstType);
    }

    /**
     * 合并两个属性集：replace 为 true 时来源的值覆盖目标中已有的值，否则只补上目标没有的键。
     */
    public int convertAttributes(int srcType, int srcIndex, int dstType, int dstIndex, boolean replace) {
        short[] src = getAttrs(srcType, srcIndex);
        short[] dst = getAttrs(dstType, dstIndex);
        // With an empty or missing destination, the source is stored as it is. A missing source
        // then resolves to the empty set at 0.
        if (dst == null || dst.length == 0) {
            return addAttrs(src, dstType);
        }
        // Swapping the argument order decides which side's value wins for keys present in both.
        return addAttrs(replace ? DoorsUtil.mergeAttrs(dst, src, false) : DoorsUtil.mergeAttrs(src, dst, false), dstType);
    }

    // ---------------------------------------------------------------- 对象

    /** 加入共享对象；相同的对象已经存在时返回它的序号 */
    public int addObject(Object value, int type) {
        // Objects are deduplicated through keyOf, so an equal object returns its existing index.
        return store(section(type), value);
    }

    /** 对象已经在表中时的序号，否则为 -1 */
    public int indexOf(Object value, int type) {
        Section s = sections.get(type);
        Integer found = s == null ? null : s.lookup.get(keyOf(value));
        return found == null ? -1 : found;
    }

    public Object getObject(int type, int index) {
        Section s = sections.get(type);
        return valid(s, index) ? s.rows.get(index) : null;
    }

    /** 读 key 所存的对象序号，再从 objectType 表中取对象 */
    public Object getObject(int type, int index, int key, int objectType) {
        int id = getInt(type, index, key);
        return DoorsUtil.isValid(id) ? getObject(objectType, id) : null;
    }

    /** 把对象存入 objectType 表，再把它的序号写入 key */
    public int setObjectAttribute(int type, int index, int key, Object value, int objectType) {
        // A null value writes -1 under key instead of an object index.
        return setAttribute(type, index, key, value == null ? -1 : addObject(value, objectType));
    }

    // ---------------------------------------------------------------- 表项标志与引用计数

    private void setFlag(int type, int index, int bit, boolean on) {
        // This call can create an empty section for an unseen type, but the bit is changed only
        // for a valid index.
        Section s = section(type);
        if (valid(s, index)) {
            s.flags = grow(s.flags, index);
            // For example, flags 5 (LOCKED and ACTIVE) with ACTIVE (4) cleared becomes 1.
            s.flags[index] = on ? s.flags[index] | bit : s.flags[index] & ~bit;
        }
    }

    private boolean hasFlag(int type, int index, int bit) {
        Section s = sections.get(type);
        // A missing section, a bad index or a slot beyond flags reads as false.
        return valid(s, index) && index < s.flags.length && (s.flags[index] & bit) != 0;
    }

    /**
     * 增减表项的引用次数。
     * @return 新的引用次数
     */
    public int addReference(int type, int index, boolean add) {
        Section s = section(type);
        if (!valid(s, index)) {
            return 0;
        }
        s.refs = grow(s.refs, index);
        if (add) {
            s.refs[index]++;
        } else if (s.refs[index] > 0) {
            s.refs[index]--;
        }
        return s.refs[index];
    }

    public int getReferenceCount(int type, int index) {
        Section s = sections.get(type);
        return valid(s, index) && index < s.refs.length ? s.refs[index] : 0;
    }

    /**
     * 把一次引用从 (oldType, oldIndex) 移到 (type, index)：先放开旧的引用，再记下新的引用，返回 index。
     * 旧的一侧为 -1 时只记下新的引用；新的一侧为 -1 时只放开旧的引用。
     * oldOwner 与 owner 是引用方文档的编号。
     */
    public int recordEdit(int oldType, int oldIndex, int oldOwner, int type, int index, int owner) {
        // The release comes before the record, so moving a reference onto the same entry leaves a
        // positive count unchanged (3 goes to 2 and back to 3). A count of 0 ends at 1.
        if (oldType != -1 && oldIndex >= 0) {
            addReference(oldType, oldIndex, false);
        }
        if (type != -1 && index >= 0) {
            addReference(type, index, true);
        }
        return index;
    }

    // ---------------------------------------------------------------- 修改集

    /** 新的修改集，返回句柄 */
    public int newAttrSet(int capacity) {
        // The handle is the list position. Entries are only replaced, never removed, except by
        // release, so handles already given out keep pointing at their own sets.
        changes.add(new ChangeSet());
        return changes.size() - 1;
    }

    /** 修改集中写入一个值 */
    public void setAttrValue(int handle, int key, int value) {
        ChangeSet c = changes.get(handle);
        c.puts = DoorsUtil.setValue(c.puts, key, value, true);
        // A put cancels any pending removal of the same key.
        c.removals.remove(Integer.valueOf(key));
    }

    /** 修改集中去掉一个键 */
    public void removeAttrKey(int handle, int key) {
        ChangeSet c = changes.get(handle);
        // A removal also drops any pending put of the key and is recorded once.
        c.puts = DoorsUtil.removeAttr(c.puts, key);
        if (!c.removals.contains(key)) {
            c.removals.add(key);
        }
    }

    /** 把修改集作用到 (type, index) 的属性集上，返回新属性集的序号 */
    public int addAttrRow(int handle, int type, int index) {
        ChangeSet c = changes.get(handle);
        short[] attrs = getAttrs(type, index);
        // An invalid index starts the edit from the empty set.
        if (attrs == null) {
            attrs = new short[0];
        }
        // Removals are applied before the puts are merged over the result.
        for (int i = 0, n = c.removals.size(); i < n; i++) {
            attrs = DoorsUtil.removeAttr(attrs, c.removals.get(i));
        }
        if (c.puts != null) {
            attrs = DoorsUtil.mergeAttrs(attrs, c.puts, false);
        }
        return addAttrs(attrs, type);
    }

    /** 作用修改集后释放它 */
    public int commitRecord(int handle, int type, int index) {
        int result = addAttrRow(handle, type, index);
        // The handle gets a fresh empty set instead of being removed, so it can be reused and the
        // other handles keep their positions.
        changes.set(handle, new ChangeSet());
        return result;
    }

    // ---------------------------------------------------------------- 跨表复制

    /**
     * 把 from 表中 (type, index) 的属性集或对象复制到 to 表，返回它在 to 表中的序号。
     */
    public static int copyAttr(AttrTable from, AttrTable to, int type, int index, int option) {
        // A missing table, the same table or a negative index returns index unchanged.
        if (from == null || to == null || from == to || index < 0) {
            return index;
        }
        if (isObjectType(type)) {
            Object value = from.getObject(type, index);
            // The same object instance is added to the target, where it is deduplicated.
            return value == null ? -1 : to.addObject(value, type);
        }
        short[] attrs = from.getAttrs(type, index);
        // Any references inside the set go through DoorsUtil.copyRefs with both tables before the
        // set is stored in the target.
        return attrs == null ? -1 : to.addAttrs(DoorsUtil.copyRefs(attrs, from, to), type);
    }

    /** 复制属性集并合并上额外的属性 */
    public static int copyAttrWith(AttrTable from, AttrTable to, int type, int index, int pos, short[] extra) {
        int copied = copyAttr(from, to, type, index, 0);
        if (extra == null || extra.length == 0) {
            return copied;
        }
        short[] attrs = to.getAttrs(type, copied);
        // The extra values are merged over the copied set in the order mergeAttributes uses, so
        // extra wins on shared keys.
        return to.addAttrs(DoorsUtil.mergeAttrs(attrs == null ? new short[0] : attrs, extra, false), type);
    }

    // ---------------------------------------------------------------- 序列化

    /**
     * 属性集的字节：2 字节的三元组数，然后每个 short 两字节（高位在前）。
     * @param withLevel 为 true 时先写 4 字节的序号
     */
    public byte[] toBytes(int type, int index, boolean withLevel, int option) {
        short[] attrs = getAttrs(type, index);
        if (attrs == null) {
            attrs = new short[0];
        }
        // For example, a set of 2 triples (6 shorts) takes 2 + 12 = 14 bytes, or 18 with the
        // index.
        int head = withLevel ? 6 : 2;
        byte[] bytes = new byte[head + attrs.length * 2];
        int p = 0;
        if (withLevel) {
            // The index is written high byte first, using shifts of 24, 16, 8 and 0.
            for (int b = 24; b >= 0; b -= 8) {
                bytes[p++] = (byte) (index >>> b);
            }
        }
        // The triple count is written in two bytes, high byte first, ahead of the shorts.
        int count = attrs.length / 3;
        bytes[p++] = (byte) (count >>> 8);
        bytes[p++] = (byte) count;
        for (int i = 0; i < attrs.length; i++) {
            bytes[p++] = (byte) (attrs[i] >>> 8);
            bytes[p++] = (byte) attrs[i];
        }
        return bytes;
    }

    /** 行序号表（调用者给出的行到属性集序号的映射） */
    public void setRowIndexes(int[] indexes) {
        this.rowIndexes = indexes;
    }

    public int[] getRowIndexes() {
        return rowIndexes;
    }

    public DoorData getData() {
        return data;
    }

    /** 表所属的文档（建表所用数据的文档），没有数据时为 null */
    public Binder getDocument() {
        return data == null ? null : data.getBinder();
    }

    /** 表所属文档的应用程序 */
    public AppContext2 getOwner() {
        return data == null ? null : data.getAppContext();
    }

    /** 字体名表（对象类型 0x2000003C）中的全部字体名，按序号排列 */
    public String[] getFontNames() {
        Section s = sections.get(FONT_NAMES);
        if (s == null) {
            return new String[0];
        }
        String[] names = new String[s.rows.size()];
        for (int i = 0; i < names.length; i++) {
            Object value = s.rows.get(i);
            // A row that is not a String becomes null, so positions still match the font indexes.
            names[i] = value instanceof String ? (String) value : null;
        }
        return names;
    }

    public int getMode() {
        return mode;
    }

    /** 清空所有表与修改集 */
    public synchronized void release() {
        // After this, every attribute type reads through the no-section branch of getAttrs again,
        // with only the empty set at 0.
        sections.clear();
        changes.clear();
        bufferPool = null;
        rowIndexes = null;
    }

    /** 取一个空的三元组缓冲；用完后由 flushTo 归还 */
    public synchronized ShortPairBuffer getPairBuffer() {
        // The pool is a singly linked list through next; the head is popped and unlinked.
        ShortPairBuffer b = bufferPool;
        if (b != null) {
            bufferPool = b.next;
            b.next = null;
            return b;
        }
        // When the pool is empty, a new buffer is made for this table.
        return new ShortPairBuffer(this);
    }

    // ---------------------------------------------------------------- 调用者使用的同义名称

    /** 属性集在表中的那一份 */
    public short[] getAttrData(int type, short[] attrs) { return getAttrs(type, addAttrs(attrs, type)); }


    /**
     * This returns the index of the new set just as setAttribute does.
     */
    public int setAttr(int type, int index, int key, int value, boolean inPlace) { return setAttribute(type, index, key, value); }

    /** 有效的序号原样返回，否则为空属性集的 0 */
    public int getStyleIndex(int type, int index) { return getAttrs(type, index) != null ? index : 0; }

    /**
     * Each of these setters and tests maps to its own bit through setFlag and hasFlag, so an
     * invalid index is ignored when setting and reads false when tested.
     */
    public void setLocked(int type, int index, boolean on) { setFlag(type, index, LOCKED, on); }
    public boolean isLocked(int type, int index) { return hasFlag(type, index, LOCKED); }
    public void prepareAttribute(int type, int index, boolean on) { setFlag(type, index, DIRTY, on); }
    public void setActive(int type, int index, boolean on) { setFlag(type, index, ACTIVE, on); }
    public void setRecyclable(int type, int index, boolean on) { setFlag(type, index, RECYCLABLE, on); }
    public void setLibFlag(int type, int index, boolean on) { setFlag(type, index, LIB, on); }
    public void setShared(int type, int index, boolean on) { setFlag(type, index, SHARED, on); }
    public void setFlagged(int type, int index, boolean on) { setFlag(type, index, FLAGGED, on); }
    public boolean isFlagSet(int type, int index) { return hasFlag(type, index, FLAGGED); }
    public void setNotifyEnabled(int type, int index, boolean on) { setFlag(type, index, NOTIFY, on); }
    public void setCellCode(int type, int index, boolean on) { setFlag(type, index, CELL_CODE, on); }

    /**
     * Both delegate to addReference, and each call moves the count by exactly one.
     */
    public int releaseEntry(int type, int index, boolean release) { return addReference(type, index, false); }
    public int markAttUsed(int type, int index, int count) { return addReference(type, index, true); }

    public void putFloatAttr(int handle, int key, float value) { setAttrValue(handle, key, Float.floatToIntBits(value)); }


    /** 把 (srcType, srcIndex) 合并到 (type, index) 上 */
    public int replaceAttr(int type, int index, int key, int srcType, int srcIndex, int srcKey) { return mergeAttributes(srcType, srcIndex, type, index); }


    public static int resolveAttIndex(AttrTable from, AttrTable to, int type, int index, int option, int mode) { return copyAttr(from, to, type, index, option); }

    /**
     * An unused attribute type gives 0 (only the empty set), and an unused object type gives -1.
     */
    public int getMaxIndex(int type) { return getCount(type) - 1; }

    /** 供排版时临时使用的共享矩形 */
    public static final java.awt.Rectangle sharedRect = new java.awt.Rectangle();

    /**
     * These also go through setFlag and hasFlag, with the same handling of invalid indexes.
     */
    public void setFlagA(int type, int index, boolean on) { setFlag(type, index, FLAG_A, on); }
    public boolean isFlagA(int type, int index) { return hasFlag(type, index, FLAG_A); }
    public void setFlagB(int type, int index, boolean on) { setFlag(type, index, FLAG_B, on); }
    public boolean isFlagB(int type, int index) { return hasFlag(type, index, FLAG_B); }
    public void setPushed(int type, int index, boolean on) { setFlag(type, index, PUSHED, on); }
    public boolean isPushed(int type, int index) { return hasFlag(type, index, PUSHED); }
    /** 把键记为 1，返回新属性集的序号 */
    public int setAttrFlag(int type, int index, int key) { return setAttribute(type, index, key, 1); }
    /** 增加 count 次引用 */
    public int incRef(int type, int index, int count) {
        // A count of 0 returns the current count unchanged. An invalid index keeps giving 0,
        // because addReference refuses it.
        int refs = getReferenceCount(type, index);
        for (int i = 0; i < count; i++) {
            refs = addReference(type, index, true);
        }
        return refs;
    }
    /**
     * The result is the index when it names a set, else the empty set's 0.
     */
    public int resolveAttrIndex(int type, int index, boolean strict) { return getStyleIndex(type, index); }
    /**
     * Both of these delegate to copyAttr, with its rules for same, missing or negative arguments.
     */
    public static int attributeRange(AttrTable from, AttrTable to, int type, int index) { return copyAttr(from, to, type, index, 0); }
    public static int transferAttr(int type, int index, int option, AttrTable from, int dstType, int pos, int mode, AttrTable to) { return copyAttr(from, to, type, index, option); }
}
