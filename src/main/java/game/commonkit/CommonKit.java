package game.commonkit;

import app.attr.AdjustAttr;
import app.attr.CountAttr;
import app.attr.DefaultsAttr;
import app.attr.FlagsAttr;
import app.attr.IndexAttr;
import app.attr.IntAttr;
import app.attr.IntListAttr;
import app.attr.LayoutAttr;
import app.attr.LevelAttr;
import app.attr.MarkAttr;
import app.attr.RankAttr;
import app.attrs.CellFormat;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsUtil;

/**
 * Reads and writes the attributes of the objects (charts above all) that a DoorData holds.
 * <p>
 * Row {@code id} of the data is an object: slot 0 holds its body (a FlagsAttr, type 0x30000).
 * The other parts of the object are kept in rows of their own, one row a type, whose numbers the
 * body holds under a link key (0x20000 under 16207, 0x40000 16199, 0x50000 16205, 0x60000 16201,
 * 0x70000 16200, 0x80000 16204, 0xA0000 16203, 0xB0000 16208, 0xC0000 16202, 0xD0000 16206).
 * The rows of 0x40000, 0x60000 and 0x70000 hold one part; the others hold a list of entries, each
 * with its own key (getValue of the entry). A part keeps two kinds of values: its own (positive
 * keys, in its attribute array) and those of its level in the document's attribute table
 * (negative keys, the table of the part's getAttrType). A value of a positive key can be the
 * number of an attribute set of the table (a fill, a line, a font...): a sub-key reads or writes
 * a value of that set.
 * <p>
 * The address of a value, after the data, the object and the type, is: the entry key (for the
 * types with entries), the key, and a sub-key where the key links to a set. A value that is not
 * there reads as {@link #NONE} (Integer.MAX_VALUE), as the callers test it.
 */
public final class CommonKit {

	/** The value read where there is none. */
	public static final int NONE = Integer.MAX_VALUE;
	/** The type of the body of an object. */
	public static final int BODY = 0x30000;

	private CommonKit() {
	}

	// ------------------------------------------------------------------ bits

	public static int setBit(int value, boolean on, int bit) {
		return on ? value | (1 << bit) : value & ~(1 << bit);
	}

	public static boolean isBitSet(int value, int bit) {
		return value != NONE && (value & (1 << bit)) != 0;
	}

	/** Byte i (0 to 3) of four packed edges. */
	public static int unpackEdge(int edges, int i) {
		return (edges >> (i * 8)) & 0xFF;
	}

	public static int packEdge(int left, int top, int right, int bottom) {
		return (left & 0xFF) | (top & 0xFF) << 8 | (right & 0xFF) << 16 | (bottom & 0xFF) << 24;
	}

	// ------------------------------------------------------------------ arrays

	/** The number of entries that are not null. */
	public static int countItems(Object[] items) {
		int n = 0;
		for (int i = 0; items != null && i < items.length; i++) {
			if (items[i] != null) {
				n++;
			}
		}
		return n;
	}

	/** The entries that are not null, in order (null for no array). */
	public static Object[] nonEmptyEntries(Object[] items) {
		if (items == null) {
			return null;
		}
		Object[] out = new Object[countItems(items)];
		int n = 0;
		for (Object o : items) {
			if (o != null) {
				out[n++] = o;
			}
		}
		return out;
	}

	/** The values that are set (not NONE, not -1), in order. */
	public static int[] stripInvalid(int[] values) {
		if (values == null) {
			return null;
		}
		int n = 0;
		int[] out = new int[values.length];
		for (int v : values) {
			if (v != NONE && v != -1) {
				out[n++] = v;
			}
		}
		return java.util.Arrays.copyOf(out, n);
	}

	public static int[] removeAt(int[] values, int index) {
		if (values == null || index < 0 || index >= values.length) {
			return values;
		}
		int[] out = new int[values.length - 1];
		System.arraycopy(values, 0, out, 0, index);
		System.arraycopy(values, index + 1, out, index, values.length - index - 1);
		return out;
	}

	/** A copy of items with value put at index (at the end when index is negative or past it). */
	public static Object[] appendToArray(Object[] items, int index, Object value) {
		int len = items == null ? 0 : items.length;
		if (index < 0 || index >= len) {
			Object[] out = new Object[len + 1];
			if (len > 0) {
				System.arraycopy(items, 0, out, 0, len);
			}
			out[len] = value;
			return out;
		}
		Object[] out = items.clone();
		out[index] = value;
		return out;
	}

	/** A copy of items with value inserted at index. */
	public static Object[] insertItem(Object[] items, int index, Object value) {
		int len = items == null ? 0 : items.length;
		index = Math.max(0, Math.min(index, len));
		Object[] out = (Object[]) java.lang.reflect.Array.newInstance(
				items == null ? Object.class : items.getClass().getComponentType(), len + 1);
		if (index > 0) {
			System.arraycopy(items, 0, out, 0, index);
		}
		out[index] = value;
		if (index < len) {
			System.arraycopy(items, index, out, index + 1, len - index);
		}
		return out;
	}

	/** The position in a row of the entry of the type with the entry key (any entry of the type when key is -1), or -1. */
	public static int findEntryIndex(Object[] row, int type, int key) {
		for (int i = 0; row != null && i < row.length; i++) {
			if (row[i] instanceof DoorObject && ((DoorObject) row[i]).getInternalType() == type
					&& (key == -1 || !hasEntries(type) || entryKey(row[i]) == key)) {
				return i;
			}
		}
		return -1;
	}

	// ------------------------------------------------------------------ the parts of an object

	/** Whether the rows of the type hold a list of keyed entries. */
	public static boolean hasEntries(int type) {
		switch (type) {
			case 0x20000:
			case 0x50000:
			case 0x80000:
			case 0xA0000:
			case 0xB0000:
			case 0xC0000:
			case 0xD0000:
				return true;
			default:
				return false;
		}
	}

	/** The body key that holds the row of the type, or 0. */
	public static int linkKeyOf(int type) {
		switch (type) {
			case 0x20000: return 16207;
			case 0x40000: return 16199;
			case 0x50000: return 16205;
			case 0x60000: return 16201;
			case 0x70000: return 16200;
			case 0x80000: return 16204;
			case 0xA0000: return 16203;
			case 0xB0000: return 16208;
			case 0xC0000: return 16202;
			case 0xD0000: return 16206;
			default: return 0;
		}
	}

	/** A new part of the type (with the entry key for the types with entries). */
	static DoorObject newPart(int type, int key) {
		switch (type) {
			case 0x20000: return new IntAttr(key);
			case 0x40000: return new DefaultsAttr();
			case 0x50000: return new IntListAttr(key);
			case 0x60000: return new LayoutAttr();
			case 0x70000: return new MarkAttr();
			case 0x80000: return new IndexAttr(key);
			case 0xA0000: return new CountAttr(key);
			case 0xB0000: return new AdjustAttr(key);
			case 0xC0000: return new RankAttr(key);
			case 0xD0000: return new LevelAttr(key);
			default: return null;
		}
	}

	/** The key of an entry. */
	public static int entryKey(Object entry) {
		if (entry instanceof IntAttr) return ((IntAttr) entry).getValue();
		if (entry instanceof IntListAttr) return ((IntListAttr) entry).getValue();
		if (entry instanceof IndexAttr) return ((IndexAttr) entry).getValue();
		if (entry instanceof CountAttr) return ((CountAttr) entry).getValue();
		if (entry instanceof AdjustAttr) return ((AdjustAttr) entry).getValue();
		if (entry instanceof RankAttr) return ((RankAttr) entry).getValue();
		if (entry instanceof LevelAttr) return ((LevelAttr) entry).getValue();
		return -1;
	}

	/** The body of object id, or null. */
	public static DoorObject getBody(DoorData data, int id) {
		Object[] row = data == null || id < 0 ? null : data.getRow(id);
		return row != null && row.length > 0 && row[0] instanceof DoorObject ? (DoorObject) row[0] : null;
	}

	/** The row that holds the parts of the type of object id, or NONE. */
	public static int findGroupIndex(DoorData data, int id, int type) {
		if (type == BODY) {
			return id;
		}
		DoorObject body = getBody(data, id);
		int key = linkKeyOf(type);
		if (body == null || key == 0) {
			return NONE;
		}
		int row = DoorsUtil.getValue(body.getOrder(), key);
		return DoorsUtil.isValid(row) ? row : NONE;
	}

	/** The parts of the type of object id (null when it has none). */
	public static Object[] getParts(DoorData data, int id, int type) {
		int row = findGroupIndex(data, id, type);
		return row == NONE ? null : data.getRow(row);
	}

	/** The number of entries of the type of object id. */
	public static int getCount(DoorData data, int id, int type) {
		return countItems(getParts(data, id, type));
	}

	/** The keys of the entries of the type of object id, in row order. */
	public static int[] getEntryKeys(DoorData data, int id, int type) {
		Object[] parts = nonEmptyEntries(getParts(data, id, type));
		int[] keys = new int[parts == null ? 0 : parts.length];
		for (int i = 0; i < keys.length; i++) {
			keys[i] = entryKey(parts[i]);
		}
		return keys;
	}

	/**
	 * The part of object id of the type: the body, the one part of a type without entries, or the
	 * entry with the key (the first entry when key is -1). Null when there is none.
	 */
	public static DoorObject findPart(DoorData data, int id, int type, int key) {
		if (type == BODY) {
			return getBody(data, id);
		}
		Object[] row = getParts(data, id, type);
		int at = findEntryIndex(row, type, key);
		return at < 0 ? null : (DoorObject) row[at];
	}

	/** The part, made (and linked from the body) where it is missing. */
	static DoorObject partForWrite(DoorData data, int id, int type, int key) {
		DoorObject part = findPart(data, id, type, key);
		if (part != null || type == BODY) {
			return part;
		}
		DoorObject body = getBody(data, id);
		part = newPart(type, key);
		if (body == null || part == null) {
			return null;
		}
		int group = findGroupIndex(data, id, type);
		int row = group == NONE ? data.indexOfAll(appendToArray(null, 0, part))
				: data.fillFrom(group, appendToArray(data.getRow(group), -1, part));
		body.setAttributes(DoorsUtil.setValue(body.getOrder(), linkKeyOf(type), row, false));
		return part;
	}

	/** The table type that the value of key of the part links into. */
	static int refType(DoorObject part, int key) {
		int ref = AttrTable.refTypeOf((short) key);
		return ref > 0 ? ref : part.getAttrType();
	}

	/** A value of the part: its own (key >= 0) or of its level in the attribute table (key < 0). */
	public static int readKey(DoorData data, DoorObject part, int key) {
		if (part == null) {
			return NONE;
		}
		int v;
		if (key >= 0) {
			v = DoorsUtil.getValue(part.getOrder(), key);
		} else {
			AttrTable table = DoorsUtil.tableOf(data);
			v = table == null || part.getAttrType() <= 0 ? DoorsUtil.NONE
					: table.getInt(part.getAttrType(), part.getLevel(), key);
		}
		return DoorsUtil.isValid(v) ? v : NONE;
	}

	/** Writes a value of the part (as readKey reads it); NONE takes the key away. */
	public static void writeKey(DoorData data, DoorObject part, int key, int value) {
		if (part == null) {
			return;
		}
		if (key >= 0) {
			part.setAttributes(value == NONE ? DoorsUtil.removeAttr(part.getOrder(), key)
					: DoorsUtil.setValue(part.getOrder(), key, value, false));
		} else {
			AttrTable table = DoorsUtil.tableOf(data);
			if (table != null && part.getAttrType() > 0) {
				part.setLevel(value == NONE ? table.removeAttr(part.getAttrType(), part.getLevel(), key)
						: table.setAttribute(part.getAttrType(), part.getLevel(), key, value));
			}
		}
		if (part instanceof FlagsAttr) {
			((FlagsAttr) part).setChanged(true);
		}
	}

	/** A value of the set that key of the part links to. */
	static int readSub(DoorData data, DoorObject part, int key, int subKey) {
		int ref = readKey(data, part, key);
		AttrTable table = DoorsUtil.tableOf(data);
		if (ref == NONE || table == null) {
			return NONE;
		}
		int v = table.getInt(refType(part, key), ref, subKey);
		return DoorsUtil.isValid(v) ? v : NONE;
	}

	static void writeSub(DoorData data, DoorObject part, int key, int subKey, int value) {
		AttrTable table = DoorsUtil.tableOf(data);
		if (part == null || table == null) {
			return;
		}
		int ref = readKey(data, part, key);
		int type = refType(part, key);
		int set = value == NONE ? (ref == NONE ? ref : table.removeAttr(type, ref, subKey))
				: table.setAttribute(type, ref == NONE ? -1 : ref, subKey, value);
		writeKey(data, part, key, set);
	}

	/**
	 * The document's default character style: the index of the empty set among the attributes of
	 * character runs (CellFormat.RUN_TYPE), added when the table lacks it. Chart text whose key 10
	 * is unset is written and measured in this style.
	 */
	public static int getDefaultAttr(DoorData data) {
		AttrTable table = DoorsUtil.tableOf(data);
		return table == null ? 0 : table.addAttrs(null, CellFormat.RUN_TYPE);
	}

	/**
	 * Reads the value at the address path (see the class comment): [entry,] key [, sub-key].
	 * A type with entries and a one-number path reads the key of its first entry.
	 */
	public static int read(DoorData data, int id, int type, int... path) {
		int entry = -1;
		int at = 0;
		if (hasEntries(type) && path.length > 1) {
			entry = path[0];
			at = 1;
		}
		DoorObject part = findPart(data, id, type, entry);
		if (path.length - at >= 2) {
			return readSub(data, part, path[at], path[at + 1]);
		}
		return path.length > at ? readKey(data, part, path[at]) : NONE;
	}

	/**
	 * The font (the number of its set in the attribute table) that key of the entry of the part
	 * type names, or -1 where none is set there.
	 */
	public static int getFontIndex(DoorData data, int id, int type, int entry, int key) {
		int v = hasEntries(type) ? read(data, id, type, entry, key) : read(data, id, type, key);
		return v == NONE ? -1 : v;
	}

	/** Writes value at the address path (as read reads it), making the part where it is missing. */
	public static void write(DoorData data, int id, int type, int value, int... path) {
		int entry = -1;
		int at = 0;
		if (hasEntries(type) && path.length > 1) {
			entry = path[0];
			at = 1;
		}
		DoorObject part = partForWrite(data, id, type, entry);
		if (path.length - at >= 2) {
			writeSub(data, part, path[at], path[at + 1], value);
		} else if (path.length > at) {
			writeKey(data, part, path[at], value);
		}
	}

	/** The value, or where it is not there and inherit holds, the body's value of the same key. */
	static int readInherited(DoorData data, int id, int type, boolean inherit, int... path) {
		int v = read(data, id, type, path);
		if (v == NONE && inherit && type != BODY && path.length > 0) {
			v = readKey(data, getBody(data, id), path[path.length - 1]);
		}
		return v;
	}

	static float toFloat(int bits) {
		return bits == NONE ? Float.NaN : Float.intBitsToFloat(bits);
	}

	static boolean isSet(int value) {
		return value != NONE && value != 0;
	}

	static int fromFloat(float value) {
		return Float.floatToIntBits(value);
	}

	/** A string value: the key holds the number of the string in the data's string pool (74). */
	static String toText(DoorData data, int index) {
		if (index == NONE || index < 0) {
			return null;
		}
		Object v = data.getEntry(74, index);
		return v == null ? null : v.toString();
	}

	static int fromText(DoorData data, String text) {
		return text == null ? NONE : data.indexOfValue(74, text);
	}

	// ------------------------------------------------------------------ the state of an object

	/** Marks object id changed (or not); its views read it anew when they see it changed. */
	public static void setModified(DoorData data, int id, boolean changed) {
		DoorObject body = getBody(data, id);
		if (body instanceof FlagsAttr) {
			((FlagsAttr) body).setChanged(changed);
		}
	}

	public static boolean isModified(DoorData data, int id) {
		DoorObject body = getBody(data, id);
		return body instanceof FlagsAttr && ((FlagsAttr) body).isChanged();
	}

	// ------------------------------------------------------------------ the names of the callers

	public static void setSubValue(DoorData data, int id, int type, int p0, int p1, int value) {
		write(data, id, type, value, p0, p1);
	}

	public static void setAttribute(DoorData data, int id, int type, int p0, int value) {
		write(data, id, type, value, p0);
	}

	public static void setSubAttr(DoorData data, int id, int type, int p0, int p1, int p2, int value) {
		write(data, id, type, value, p0, p1, p2);
	}

	public static void setObjectFloat(DoorData data, int id, int type, int p0, int p1, float value) {
		write(data, id, type, fromFloat(value), p0, p1);
	}

	public static void setFloat(DoorData data, int id, int type, int p0, float value) {
		write(data, id, type, fromFloat(value), p0);
	}

	public static float getFloatAttr(DoorData data, int id, int type, int p0) {
		return toFloat(read(data, id, type, p0));
	}

	public static float getIndexedFloatAttr(DoorData data, int id, int type, int p0, int p1) {
		return toFloat(read(data, id, type, p0, p1));
	}

	public static int setStyleAttr(DoorData data, int id, int type, int p0, int p1, int value) {
		write(data, id, type, value, p0, p1);
		return read(data, id, type, p0, p1);
	}

	/**
	 * A value of object id; where id names a table of attribute sets (0x10000000 and up), the
	 * value p0 of set number type of that table (as getStyleInt).
	 */
	public static int getStyleValue(DoorData data, int id, int type, int p0) {
		return isTableType(id) ? getStyleInt(data, id, type, p0, false) : read(data, id, type, p0);
	}

	public static int getItemAttr(DoorData data, int id, int type, int p0, int p1, boolean inherit) {
		return readInherited(data, id, type, inherit, p0, p1);
	}

	public static double getDoubleAttr(DoorData data, int id, int type, int p0, int p1) {
		return (double) toFloat(read(data, id, type, p0, p1));
	}

	public static void setDoubleAttr(DoorData data, int id, int type, int p0, int p1, double value) {
		write(data, id, type, fromFloat((float) value), p0, p1);
	}

	public static void writeAttrField(DoorData data, int id, int type, int p0, int p1, int p2, int value, boolean b0) {
		write(data, id, type, value, p0, p1, p2);
	}

	public static int getStyleValueWithOption(DoorData data, int id, int type, int p0, boolean inherit) {
		return readInherited(data, id, type, inherit, p0);
	}

	public static boolean readFlagValue(DoorData data, int id, int type, int p0, int p1) {
		return isSet(read(data, id, type, p0, p1));
	}

	public static String getAttrString(DoorData data, int id, int type, int p0) {
		return toText(data, read(data, id, type, p0));
	}

	public static int getStyleValue(DoorData data, int id, int type, int p0, boolean inherit) {
		return isTableType(id) ? getStyleInt(data, id, type, p0, inherit) : readInherited(data, id, type, inherit, p0);
	}

	public static void setGroupValue(DoorData data, int id, int type, int p0, int p1, Integer value) {
		write(data, id, type, value == null ? NONE : value.intValue(), p0, p1);
	}

	public static void setSubText(DoorData data, int id, int type, int p0, int p1, int p2, String value) {
		write(data, id, type, fromText(data, value), p0, p1, p2);
	}

	public static int setStringAttribute(DoorData data, int id, int type, int p0, String value) {
		write(data, id, type, fromText(data, value), p0);
		return read(data, id, type, p0);
	}

	public static double readDouble(DoorData data, int id, int type, int p0, int p1, int p2) {
		return (double) toFloat(read(data, id, type, p0, p1, p2));
	}

	public static double getDoubleValue(DoorData data, int id, int type, int p0) {
		return (double) toFloat(read(data, id, type, p0));
	}

	public static int setStyleAttr(DoorData data, int id, int type, int p0, int value) {
		write(data, id, type, value, p0);
		return read(data, id, type, p0);
	}

	public static void setFormatString(DoorData data, int id, int type, int p0, int p1, String value) {
		write(data, id, type, fromText(data, value), p0, p1);
	}

	public static void setGroupFloatAttr(DoorData data, int id, int type, int p0, int p1, int p2, float value) {
		write(data, id, type, fromFloat(value), p0, p1, p2);
	}

	public static void setIntAttr(DoorData data, int id, int type, int p0, int p1, byte value) {
		write(data, id, type, value, p0, p1);
	}

	public static void clearAttribute(DoorData data, int id, int type, int p0, int p1) {
		write(data, id, type, NONE, p0, p1);
	}

	public static void setString(DoorData data, int id, int type, int p0, String value) {
		write(data, id, type, fromText(data, value), p0);
	}

	public static float getFloat(DoorData data, int id, int type, int p0, int p1, int p2) {
		return toFloat(read(data, id, type, p0, p1, p2));
	}

	public static String getObjectSubText(DoorData data, int id, int type, int p0, int p1) {
		return toText(data, read(data, id, type, p0, p1));
	}

	public static boolean checkAttribute(DoorData data, int id, int type, int p0, int p1, boolean inherit) {
		return isSet(readInherited(data, id, type, inherit, p0, p1));
	}

	public static void setChartValue(DoorData data, int id, int type, int p0, Integer value) {
		write(data, id, type, value == null ? NONE : value.intValue(), p0);
	}

	public static String getStringValue(DoorData data, int id, int type, int p0, int p1, int p2) {
		return toText(data, read(data, id, type, p0, p1, p2));
	}

	public static void putAttr(DoorData data, int id, int type, int p0, int p1, short value) {
		write(data, id, type, value, p0, p1);
	}

	public static int findStyleValue(DoorData data, int id, int type, int p0, int p1, int p2, boolean inherit) {
		return readInherited(data, id, type, inherit, p0, p1, p2);
	}

	// ------------------------------------------------------------------ chart styles and series

	/** The body key of the chart's style code (201 the default style, see ChartStyles.toStyleCode). */
	public static final int CHART_STYLE_KEY = 16630;
	/** The body key of the chart's colour style (0 the style's own colours, 1 the darker line shades). */
	public static final int COLOR_STYLE_KEY = 16629;
	/** The body key of the chart's transparency variant (1 to 254 the alpha taken off the series colours). */
	public static final int STYLE_VARIANT_KEY = 16628;
	/** The body key of the chart's quick style (-1 none). */
	public static final int QUICK_STYLE_KEY = 16432;

	/** The style code of chart id, or -1 where it has none. */
	public static int getChartStyle(DoorData data, int id) {
		return orMinusOne(read(data, id, BODY, CHART_STYLE_KEY));
	}

	/** The colour style of chart id, or -1 where it has none. */
	public static int getColorStyle(DoorData data, int id) {
		return orMinusOne(read(data, id, BODY, COLOR_STYLE_KEY));
	}

	/** The transparency variant of chart id, or -1 where it has none. */
	public static int getStyleVariant(DoorData data, int id) {
		return orMinusOne(read(data, id, BODY, STYLE_VARIANT_KEY));
	}

	/** The quick style of chart id, or -1 where it has none. */
	public static int getQuickStyle(DoorData data, int id) {
		return orMinusOne(read(data, id, BODY, QUICK_STYLE_KEY));
	}

	/**
	 * The number of the attribute set (a line, a marker...) that key of the entry of the part type
	 * links to, or -1 where the entry does not set one.
	 */
	public static int getStyleRef(DoorData data, int id, int type, int entry, int key) {
		return orMinusOne(hasEntries(type) ? read(data, id, type, entry, key) : read(data, id, type, key));
	}

	/**
	 * A value of set number index of the attribute table of the type (such as 0x10000022, the
	 * markers), or NONE where the set does not hold the key; with inherit, the table's default set
	 * (number 0) answers for a set that does not hold it.
	 */
	public static int getStyleInt(DoorData data, int tableType, int index, int key, boolean inherit) {
		AttrTable table = DoorsUtil.tableOf(data);
		if (table == null) {
			return NONE;
		}
		int v = index < 0 ? DoorsUtil.NONE : table.getInt(tableType, index, key);
		if (!DoorsUtil.isValid(v) && inherit && index != 0) {
			v = table.getInt(tableType, 0, key);
		}
		return DoorsUtil.isValid(v) ? v : NONE;
	}

	/** A string value (one of the data's string pool) of set number index of the attribute table of the type. */
	public static String getStyleString(DoorData data, int tableType, int index, int key) {
		return toText(data, getStyleInt(data, tableType, index, key, false));
	}

	/** The body key of the chart's type (high 16 bits) and subtype (low 16 bits). */
	public static final int CHART_TYPE_KEY = 16209;
	/** The key of a series entry that holds the series' own type and subtype, packed as CHART_TYPE_KEY. */
	public static final int SERIES_TYPE_KEY = 16243;

	/**
	 * The type (high 16 bits) and subtype (low 16 bits) of series entry series of chart id: the
	 * series' own (SERIES_TYPE_KEY), or the chart's (CHART_TYPE_KEY) where the series has none.
	 */
	public static int getSeriesAttribute(DoorData data, int id, int series) {
		int v = read(data, id, 0xA0000, series, SERIES_TYPE_KEY);
		return v != NONE ? v : read(data, id, BODY, CHART_TYPE_KEY);
	}

	/** The number of series (entries of type 0xA0000) of chart id. */
	public static int getSeriesCount(DoorData data, int id) {
		return getCount(data, id, 0xA0000);
	}

	/** Whether the number names a table of attribute sets (such as 0x1000001F) rather than an object. */
	static boolean isTableType(int id) {
		return (id & 0xF0000000) == 0x10000000;
	}

	static int orMinusOne(int value) {
		return value == NONE ? -1 : value;
	}
}
