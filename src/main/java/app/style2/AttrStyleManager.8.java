package app.style2;

import app.attrs.AttributeSet2;
import app.attrs.BitMaskUtil;
import app.attrs.CellFormat;
import app.attrs.CellKey;
import app.attrs.FormatOptions;
import app.attrs.StyleUtil;
import app.attrs.TextLeaf;
import app.doc.util.EditorHelper;
import app.editor.input.DocumentViewUtils;
import app.hyperlink.dialog.BorderState;
import app.list.format.ListNumbering;
import app.model.CellRef;
import app.model.DocumentModel;
import app.model.TextRun;
import app.text.run.FillStyle;
import game.commonkit.AttrStyleApplier;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.system.AppContext2;
import text.lookup.ShortPairTable;
import java.util.Hashtable;

/**
 * Attribute rows are flat short arrays of triples: a code followed by its 32-bit value split
 * across two shorts, kept sorted by code so lookups and inserts can stop at the first larger code.
 */
public class AttrStyleManager extends CellFormat {
	private Hashtable lookupTable;
	private CellKey attributeReader;

	/**
	 * Drops the 4-int record at entryIdx, e.g. length 12 and entryIdx 1 keeps ints 0-3 and 8-11.
	 * Returns null when the array is null, holds only one record, or entryIdx is past the end,
	 * never an empty array.
	 */
	public int[] removeEntry(int[] arr, int entryIdx) {
		if ((arr != null) && (4 * (entryIdx + 1) <= arr.length) && (arr.length > 4)) {
			int[] v = new int[arr.length - 4];
			System.arraycopy(arr, 0, v, 0, 4 * entryIdx);
			System.arraycopy(arr, 4 * (entryIdx + 1), v, 4 * entryIdx, v.length - 4 * entryIdx);
			return v;
		}

		return null;
	}

	@Override
	public float getLength32(short[] attributes) {
		// A stored value of Integer.MIN_VALUE means unset and falls back to the computed scale,
		// otherwise the value is kept in ten-thousandths, so 25000 reads as 2.5.
		int ival = getAttrValue(attributes, -32);
		if (ival == -2147483648) {
			return DocumentViewUtils.computeScale(this.source);
		}
		return ival / 10000.0F;
	}

	@Override
	protected short[] putAttr(short[] attributes, short[] normalAttr, int code, int attrValue) {
		if (attributes == null)
			attributes = new short[0];

		int kh = -2147483648;
		// For -325 and -327 the inherited value comes from list numbering first. Measures are
		// stored as hundredths shifted left one bit, so 1.5 becomes 150 << 1 = 300.
		if ((attributes.length != 0) && ((code == -325) || (code == -327))) {
			float fi = 0.0F;
			if (code == -325)
				fi = ListNumbering.getIndentDiff(this.source, getRank(attributes), getFillCode(attributes));
			else if (code == -327) {
				fi = ListNumbering.getMinIndent(this.source, getRank(attributes), getFillCode(attributes));
			}
			if (fi != 0.0F) {
				kh = (int) (fi * 100.0F) << 1;
			}
		}
		if (attributes.length != 0) {
			// Next in line is the parent row linked through -307. Its value only replaces kh when
			// numbering gave nothing, except for other codes, where it always wins.
			int np = ShortPairTable.lookup(attributes, -307);
			if (np != -2147483648) {
				short[] nc = getData(np);
				if (code == -325) {
					if (kh == -2147483648)
						kh = (int) (getAbsMeasure(new AttributeSet2(nc)) * 100.0F) << 1;
				} else if (code == -327) {
					if (kh == -2147483648)
						kh = (int) (getMeasure(new AttributeSet2(nc)) * 100.0F) << 1;
				} else {
					kh = findAttrValue(nc, code);
				}
			}
		}
		// Last comes the style named by -662 in the normal attributes, with the high 16 bits and
		// the low short of the lookup result as its two indexes. If the new value equals that
		// style's value, the row is resolved directly and nothing else is stored.
		if ((kh == -2147483648) && (normalAttr != null) && (normalAttr.length != 0)) {
			int n = ShortPairTable.lookup(normalAttr, -662);
			if (n >= 0) {
				short[] sm = AttrStyleApplier.getAttrValue(AppContext2.current(null).getFormatFor(this.source.getCodes()), n >> 16, (short) n, AttrStyleApplier.DEFAULT_ATT_INDEX);
				if (code == -325) {
					kh = (int) (getAbsMeasure(new AttributeSet2(sm)) * 100.0F) << 1;
				} else if (code == -327) {
					kh = (int) (getMeasure(new AttributeSet2(sm)) * 100.0F) << 1;
				} else {
					kh = findAttrValue(sm, code);
				}

				if ((kh != -2147483648) && (kh == attrValue)) {
					return DoorsUtil.resolveAttrs(attributes, code, attrValue, true);
				}
			}
			if (kh == -2147483648) {
				int np = ShortPairTable.lookup(normalAttr, -307);
				if (np != -2147483648) {
					short[] nc = getData(np);
					if (code == -325) {
						kh = (int) (getAbsMeasure(new AttributeSet2(nc)) * 100.0F) << 1;
					} else if (code == -327) {
						kh = (int) (getMeasure(new AttributeSet2(nc)) * 100.0F) << 1;
					} else {
						kh = findAttrValue(nc, code);
					}
				}
			}
		}
		if (kh == -2147483648) {
			kh = SprmUtil.defaultValue(code, this.kind, this.source);
		}
		// When dirty, no value counts as inherited, so every write below is kept rather than
		// dropped as redundant.
		if (this.dirty) {
			kh = -2147483648;
		}
		for (int i = 0; i < attributes.length; i += 3) {
			if (attributes[i] == code) {
				if (attrValue != -2147483648) {
					// These codes hold bit sets, so the new value is merged into the stored one
					// under the code's flag instead of replacing it.
					if ((code == 16043) || (code == 16040) || (code == -320) || (code == -396) || (code == -319) || (code == -318) || (code == -365) || (code == -361) || (code == -359) || (code == -296)) {
						attrValue = SprmUtil.mergeValue(ShortPairTable.combineValue(attributes[(i + 1)], attributes[(i + 2)]), attrValue, SprmUtil.flagOf(code));
					}
					// An existing entry is overwritten unless it would match the inherited value.
					// The listed codes are written even when they match.
					if ((kh != attrValue) || (code == -307) || (code == -7) || (code == 193) || (code == -621) || ((code == -54) && (!EditorHelper.isGroupG(this.kind)))) {
						SprmUtil.writeValue(attributes, i + 1, attrValue);
						return attributes;
					}
				}

				// Reached when the value is MIN_VALUE or matches the inherited one, and the triple
				// is removed.
				short[] ns = new short[attributes.length - 3];
				System.arraycopy(attributes, 0, ns, 0, i);
				System.arraycopy(attributes, i + 3, ns, i, attributes.length - 3 - i);
				return ns;
			}
			if (attributes[i] > code) {
				// Insert point found before the first larger code. Skip when clearing an absent
				// code, when the value matches the inherited one, or for 51, 151 and 150 when it
				// is one above it; the excluded codes are stored even when equal.
				if ((attrValue == -2147483648) || ((kh == attrValue - 1) && ((code == 51) || (code == 151) || (code == 150))) || ((kh == attrValue) && (code != -325) && (code != -621) && (code != -327) && (code != -54) && (code != -324) && (code != -323) && (code != -309) && (code != -308)))
				{
					return attributes;
				}
				short[] ns = new short[attributes.length + 3];
				System.arraycopy(attributes, 0, ns, 0, i);
				ns[i] = (short) code;
				SprmUtil.writeValue(ns, i + 1, attrValue);
				System.arraycopy(attributes, i, ns, i + 3, attributes.length - i);
				return ns;
			}

		}

		// Append at the end because every existing code is smaller. The second clause can never be
		// true while the first is false, since a value of MIN_VALUE + 1 already passes the first.
		if ((attrValue != -2147483648) || ((attrValue == -2147483647) && ((code == -303) || (code == -299) || (code == -287)))) {
			if ((kh == attrValue) && (code != -54) && (code != -10)) {
				return attributes;
			}
			short[] ns = new short[attributes.length + 3];
			System.arraycopy(attributes, 0, ns, 0, attributes.length);
			ns[attributes.length] = (short) code;
			SprmUtil.writeValue(ns, attributes.length + 1, attrValue);
			attributes = ns;
		}
		return attributes;
	}

	/**
	 * Same sorted insert as putAttr, but an existing entry is always overwritten, never removed,
	 * and only the -307 parent chains and the default supply kh.
	 */
	private short[] applyAttribute(short[] inputAttrs, short[] nAttrs, int code, int value) {
		if (inputAttrs == null)
			inputAttrs = new short[0];

		int kh = -2147483648;
		if (inputAttrs.length != 0) {
			int np = ShortPairTable.lookup(inputAttrs, -307);
			if (np != -2147483648) {
				short[] nc = getData(np);
				if (code == -325) {
					kh = (int) (getAbsMeasure(new AttributeSet2(nc)) * 100.0F) << 1;
				} else if (code == -327) {
					kh = (int) (getMeasure(new AttributeSet2(nc)) * 100.0F) << 1;
				} else {
					kh = findAttrValue(nc, code);
				}
			}
		}

		if ((kh == -2147483648) && (nAttrs != null) && (nAttrs.length != 0)) {
			int np = ShortPairTable.lookup(nAttrs, -307);
			if (np != -2147483648) {
				short[] nc = getData(np);
				if (code == -325)
					kh = (int) (getAbsMeasure(new AttributeSet2(nc)) * 100.0F) << 1;
				else if (code == -327) {
					kh = (int) (getMeasure(new AttributeSet2(nc)) * 100.0F) << 1;
				} else
					kh = findAttrValue(nc, code);
			}
		}
		if (kh == -2147483648) {
			kh = SprmUtil.defaultValue(code, this.kind, this.source);
		}
		for (int i = 0; i < inputAttrs.length; i += 3) {
			if (inputAttrs[i] == code) {
				if ((code == 16043) || (code == 16040) || (code == -320) || (code == -396) || (code == -319) || (code == -318) || (code == -365) || (code == -361) || (code == -359) || (code == -296)) {
					value = SprmUtil.mergeValue(ShortPairTable.combineValue(inputAttrs[(i + 1)], inputAttrs[(i + 2)]), value, SprmUtil.flagOf(code));
				}
				SprmUtil.writeValue(inputAttrs, i + 1, value);
				return inputAttrs;
			}
			if (inputAttrs[i] > code) {
				// -325 is inserted even when it equals the inherited value.
				if ((kh == value) && (code != -325)) {
					return inputAttrs;
				}
				short[] ns = new short[inputAttrs.length + 3];
				System.arraycopy(inputAttrs, 0, ns, 0, i);
				ns[i] = (short) code;
				SprmUtil.writeValue(ns, i + 1, value);
				System.arraycopy(inputAttrs, i, ns, i + 3, inputAttrs.length - i);
				return ns;
			}

		}

		// The second clause is implied by the first, so only values other than MIN_VALUE are
		// appended.
		if ((value != -2147483648) || ((value == -2147483647) && ((code == -303) || (code == -299) || (code == -287)))) {
			if (kh == value) {
				return inputAttrs;
			}
			short[] ns = new short[inputAttrs.length + 3];
			System.arraycopy(inputAttrs, 0, ns, 0, inputAttrs.length);
			ns[inputAttrs.length] = (short) code;
			SprmUtil.writeValue(ns, inputAttrs.length + 1, value);
			inputAttrs = ns;
		}
		return inputAttrs;
	}

	@Override
	public int getAttrValueBetween(CellRef start, CellRef end, int code) {
		short[] text_na = start.getAttributes(this.source);
		short[] normal_text_na = end.getAttributes(this.source);

		BorderState state = getImageStyle(start);
		return getAttrValueSimple(text_na, normal_text_na, code, state != null ? state.isEnabled() : false);
	}

	public int compareWith(CellRef start, CellRef end, int code, boolean geted) {
		short[] text_na = start.getAttributes(this.source);
		short[] normal_text_na = end.getAttributes(this.source);

		BorderState state = getImageStyle(start);
		return getAttrValueFull(text_na, normal_text_na, geted, code, state != null ? state.isEnabled() : false);
	}

	/**
	 * Resolves the value through the parent chain and falls back to the kind's default when
	 * nothing is found.
	 */
	private int findValue(short[] row_na, int code, short[] nattrs) {
		int ch = searchValue(row_na, code, 0, nattrs);

		if (ch == -2147483648) {
			ch = SprmUtil.defaultValue(code, this.kind, this.source);
		}
		return ch;
	}

	// Looks the code up in the row, then follows the -307 link to the parent attributes.
	private int searchValue(short[] attrRow, int code, int level, short[] nattrs) {
		// cursors[level] holds a resume position for each depth, so repeated lookups in the same
		// row continue past earlier hits. The caller must reset cursors before starting a new
		// scan.
		if (attrRow == null)
			return -2147483648;
		if (attrRow.length == 0) {
			return -2147483648;
		}
		for (int i = this.cursors[level]; i < attrRow.length; i += 3) {
			if (attrRow[i] == code) {
				this.cursors[level] = (i + 3);
				return ShortPairTable.combineValue(attrRow[(i + 1)], attrRow[(i + 2)]);
			}
		}

		// In context mode 2, a code covered by a slot attribute reports -1 rather than climbing to
		// the parent.
		if ((this.source != null) && (this.source.getContext() != null) && (2 == this.source.getContext().getMode()) && (AttrStyleApplier.hasSlotAttribute(attrRow, code))) {
			return -1;
		}

		// -303 falls back to -620 in the same row before the parent is searched.
		if ((code == -303) && (StyleUtil.hasAttribute(attrRow, -620))) {
			return getAttrValue(attrRow, -620);
		}

		int np = ShortPairTable.lookup(attrRow, -307);
		if (np == -2147483648)
			return -2147483648;
		short[] nc = getData(np);
		// Grows cursors before recursing one level deeper, doubling the size so deep chains do not
		// index out of range.
		level = ensureCapacity(level + 1);
		return searchValue(nc, code, level, null);
	}

	/**
	 * Doubles to level*2, which is always larger than level for level >= 1.
	 */
	private int ensureCapacity(int level) {
		if (level >= this.cursors.length) {
			int[] arr = new int[level * 2];
			System.arraycopy(this.cursors, 0, arr, 0, this.cursors.length);
			this.cursors = arr;
		}
		return level;
	}

	@Override
	public void clearState() {
		this.cacheTable = null;
		this.attrBuffer = null;
		this.cachedStyle = null;
		this.source = null;
		this.store = null;
		this.cursors = null;
		this.cacheTable = null;
		clearCache2();
		this.lookupTable = null;
		this.attributeReader = null;
	}

	public void clearCache2() {
		if (this.lookupTable != null)
			this.lookupTable.clear();
	}

	private void initCache() {
		// Range caching is only enabled for group-G documents. attributeReader is a reusable probe
		// key that avoids allocating one per lookup.
		if ((this.source != null) && (EditorHelper.isGroupG(this.source.getFormatFlags()))) {
			this.loaded = true;
			this.busy = true;
			this.lookupTable = new Hashtable();
			this.attributeReader = new CellKey(this.source, null, -1, -1, -1);
		} else {
			this.loaded = false;
			this.busy = false;
		}
	}

	private FillStyle getCached(FormatOptions context, CellRef startLoc, CellRef endLoc, short[] sAttr) {
		// Only plain TextRun ranges with no explicit attributes are cached. Both get and put clone
		// the value, so callers can change what they receive without touching the cache.
		if ((this.busy) && (sAttr == null) && ((startLoc instanceof TextRun)) && ((endLoc instanceof TextRun))) {
			// The shared probe key is changed in place, so the lock keeps reset and get together
			// as one step.
			synchronized (this.attributeReader) {
				this.attributeReader.reset(context, ((TextRun) startLoc).getOffset(), ((TextRun) endLoc).getOffset());
				FillStyle fg = (FillStyle) this.lookupTable.get(this.attributeReader);
				if (fg != null) {
					return (FillStyle) fg.clone();
				}
			}
		}
		return null;
	}

	private void putCached(FormatOptions context, CellRef startLoc, CellRef endLoc, short[] sAttr, FillStyle fg) {
		if ((this.busy) && (sAttr == null) && ((startLoc instanceof TextRun)) && ((endLoc instanceof TextRun))) {
			CellKey key = new CellKey(this.source, context, ((TextRun) startLoc).getOffset(), ((TextRun) endLoc).getOffset(), 268435470);

			this.lookupTable.put(key, (FillStyle) fg.clone());
		}
	}

	// Setting (0, 84, 1) is one byte: bits 0-5 hold the value in tens, bit 6 and bit 7 are flags.
	@Override
	public void onAttrChanged(int cv) {
		AppContext2 ar_ctx = ((WpDocument) this.source).getContext().getRoot().getAppContext();
		if (ar_ctx == null)
			return;
		// A missing setting starts from 10, which means value 10 in tens units (100) with both
		// flags clear.
		Object a = ar_ctx.getProperties().getValue(0, 84, 1);
		byte b = a == null ? 10 : Byte.valueOf(String.valueOf(a)).byteValue();
		// Keeps flag bits 6 and 7 and stores cv/10 in the low bits, so 120 becomes 12. Values
		// above 630 overflow into the flag bits.
		b = (byte) ((b & 0xC0) | cv / 10);
		ar_ctx.getProperties().setValue(0, 84, 1, b);
	}

	@Override
	public int getFormatVersion() {
		AppContext2 ar_ctx = ((WpDocument) this.source).getContext().getRoot().getAppContext();
		if (ar_ctx == null)
			return 10;

		Object a = ar_ctx.getProperties().getValue(0, 84, 1);
		byte b = a == null ? 10 : Byte.valueOf(String.valueOf(a)).byteValue();
		// Decodes the low six bits back to the value, so a stored 12 gives 120.
		int cv = (b & 0x3F) * 10;
		return cv;
	}

	public static void setHighFlag(AppContext2 ar_ctx, boolean flag) {
		if (ar_ctx == null)
			return;

		Object a = ar_ctx.getProperties().getValue(0, 84, 1);

		byte b = a == null ? 10 : Byte.valueOf(String.valueOf(a)).byteValue();
		int cv = flag ? 1 : 0;
		// Sets or clears bit 7 and keeps the others.
		b = (byte) (b & 0x7F | cv << 7);
		ar_ctx.getProperties().setValue(0, 84, 1, b);
	}

	public static boolean isHighFlag(AppContext2 ar_ctx) {
		if (ar_ctx == null)
			return false;

		Object a = ar_ctx.getProperties().getValue(0, 84, 1);

		if (a == null)
			return false;
		byte b = Byte.valueOf(String.valueOf(a)).byteValue();
		// The byte is signed, so bit 7 set makes it negative. Masking after the shift reads it as
		// 0 or 1.
		int cv = b >> 7 & 0x1;
		if (cv == 1)
			return true;
		return false;
	}

	@Override
	public void onDirtyChanged(boolean flag) {
		AppContext2 ar_ctx = ((WpDocument) this.source).getContext().getRoot().getAppContext();
		if (ar_ctx == null)
			return;
		Object a = ar_ctx.getProperties().getValue(0, 84, 1);
		byte b = a == null ? 10 : Byte.valueOf(String.valueOf(a)).byteValue();
		int cv = flag ? 1 : 0;
		// Sets or clears bit 6 and keeps the others.
		b = (byte) (b & 0xBF | cv << 6);
		ar_ctx.getProperties().setValue(0, 84, 1, b);
	}

	@Override
	public boolean hasPendingChanges() {
		AppContext2 ar_ctx = ((WpDocument) this.source).getContext().getRoot().getAppContext();
		// With no context or no stored setting, pending changes are assumed rather than denied.
		if (ar_ctx == null)
			return true;
		Object a = ar_ctx.getProperties().getValue(0, 84, 1);
		if (a == null) {
			return true;
		}
		byte b = Byte.valueOf(String.valueOf(a)).byteValue();

		if ((b >> 6 & 0x1) == 1) {
			return true;
		}
		return false;
	}

	public String getStringAttr(CellRef textRun) {
		int idx = getAttrValueOf(textRun, 170);
		// Attribute 170 holds an index into the model's string table. Negative indexes, including
		// MIN_VALUE for unset, read as null.
		return idx < 0 ? null : (String) getObjectFromModel(536870966, idx);
	}

	public void setStringAttr(AttributeSet2 attrs, String name) {
		if (name == null) {
			// Setting MIN_VALUE clears the attribute, and the model entry is left in place.
			SprmUtil.setRawValue(attrs, 170, -2147483648);
			return;
		}
		int idx = getModel().addEntry(name, 536870966);

		SprmUtil.setRawValue(attrs, 170, idx);
	}

	public int[] getIntArrayAttr(CellRef textRun) {
		int idx = getAttrValueOf(textRun, 171);
		return idx < 0 ? null : (int[]) getObjectFromModel(536870967, idx);
	}

	public void setIntArrayAttr(AttributeSet2 attrs, int[] array) {
		if (array == null) {
			SprmUtil.setRawValue(attrs, 171, -2147483648);
			return;
		}
		int idx = getModel().addEntry(array, 536870967);

		SprmUtil.setRawValue(attrs, 171, idx);
	}

	public boolean getBooleanAttr(CellRef textRun) {
		int idx = getAttrValueOf(textRun, -483);
		if (idx == 1)
			return true;
		return false;
	}

	public void setBooleanAttr(AttributeSet2 attrs, boolean a) {
		SprmUtil.setRawValue(attrs, -483, a ? 1 : 0);
	}

	public int getIntAttr(CellRef textRun) {
		return getAttrValueOf(textRun, -486);
	}

	public void setIntAttr(AttributeSet2 attrs, int v) {
		SprmUtil.setRawValue(attrs, -486, v);
	}

	public int getCountAttr(CellRef textRun) {
		return getAttrValueOf(textRun, -482);
	}

	public void setCountAttr(AttributeSet2 attrs, int v) {
		SprmUtil.setRawValue(attrs, -482, v);
	}

	/**
	 * Loads the int[] attached to a record: first the attribute row found through the record's
	 * Integer key, then entry 171 in that row as an index into the int-array table.
	 */
	public static int[] loadIntArray(DoorData t) {
		Object val = t.getValue(1, 0);
		if ((val == null) || (!(val instanceof Integer))) {
			return null;
		}
		AttrTable attrTable = t.getDoorData().getAttrTable();

		short[] sAttr = attrTable.getArray(268435467, ((Integer) val).intValue());

		if ((sAttr == null) || (sAttr.length == 0)) {
			return null;
		}
		// Row entries are triples sorted by code, so a binary search is valid. The value sits in
		// the two shorts after the code.
		int idx = binarySearchAttr(sAttr, 171, sAttr.length);
		if (idx >= 0) {
			int shortIdx = ShortPairTable.combineValue(sAttr[(idx + 1)], sAttr[(idx + 2)]);

			if (shortIdx >= 0) {
				return (int[]) attrTable.getObjectAt(536870967, shortIdx);
			}
		}

		return null;
	}

	@Override
	public void onRecordChange(DocumentModel g, TextLeaf paraBlock, long paraStart, int charStart, int charEnd, int type) {
		TextLeaf tb = paraBlock;
		if (g.getViews().isFlagB(tb)) {
			return;
		}
		char[] ochar = tb.getChars();
		// The text array is locked while the case or width change is applied, so readers never see
		// a half-converted range.
		synchronized (ochar) {
			switch (type) {
			case 0:
				TextEditUtil.replaceChars(g, paraStart, charStart, charEnd, ochar);
				break;
			case 1:
				TextEditUtil.toLowerRange(charStart, charEnd, ochar);
				break;
			case 2:
				TextEditUtil.toUpperRange(charStart, charEnd, ochar);
				break;
			case 3:
				TextEditUtil.replaceCharsAt(charStart, charEnd, ochar, paraStart);
				break;
			case 4:
				TextEditUtil.toggleCaseRange(charStart, charEnd, ochar);
				break;
			case 5:
				TextEditUtil.toFullWidthKatakana(g, paraBlock, paraStart, charStart, charEnd);
				break;
			case 6:
				TextEditUtil.toHalfWidthKatakana(g, paraBlock, paraStart, charStart, charEnd);
				break;
			case 7:
				TextEditUtil.toKatakanaChars(charStart, charEnd, ochar);
				break;
			case 8:
				TextEditUtil.toHiraganaRun(g, paraBlock, paraStart, charStart, charEnd);
				break;
			case 20:
			case 21:
				char[] newChars = BitMaskUtil.transformChars(charStart, charEnd, type == 20, ochar);
				// equals on arrays compares identity, so any new array returned by the transform
				// replaces the text.
				if ((newChars != null) && (!newChars.equals(ochar))) {
					tb.setText(newChars);
				}
				break;
			default:
				break;
			}
		}
	}

	public int[] getIntsOf(CellRef textRun) {
		if (textRun == null)
			return null;
		// Code 32654 stores an index into the int-array table. The array is cloned before it is
		// wrapped, so the CellAttr does not share the model's stored copy.
		int idx = findAttrValue(textRun.getIndexes(), 32654);
		if (idx < 0) {
			return null;
		}
		return (int[]) getObjectFromModel(536870967, idx);
	}

	public CellAttr getCellAttr(CellRef textRun) {
		int[] ints = getIntsOf(textRun);
		if (ints == null)
			return null;
		return new CellAttr((int[]) ints.clone());
	}

	public void setCellAttr(AttributeSet2 attrs, CellAttr cellAttr) {
		if (cellAttr == null) {
			StyleUtil.setRawValue(attrs, 32654, -2147483648);
			return;
		}
		int[] ints = cellAttr.getValues();

		int idx = getModel().addEntry(ints, 536870967);

		StyleUtil.setRawValue(attrs, 32654, idx);
	}

	public void setNameAttr(AttributeSet2 attrs, String name) {
		if (name == null) {
			SprmUtil.setRawValue(attrs, 190, -2147483648);
			return;
		}
		int idx = getModel().addEntry(name, 536870966);

		SprmUtil.setRawValue(attrs, 190, idx);
	}

	public String getNameAttr(CellRef textRun) {
		int idx = getAttrValueOf(textRun, 190);
		return idx < 0 ? null : (String) getObjectFromModel(536870966, idx);
	}

	public void setLabelAttr(AttributeSet2 attrs, String name) {
		if (name == null) {
			SprmUtil.setRawValue(attrs, 191, -2147483648);
			return;
		}
		int idx = getModel().addEntry(name, 536870966);

		SprmUtil.setRawValue(attrs, 191, idx);
	}

	public String getLabelAttr(CellRef textRun) {
		int idx = getAttrValueOf(textRun, 191);
		return idx < 0 ? null : (String) getObjectFromModel(536870966, idx);
	}

	public void setFlagAttr(AttributeSet2 attrs, boolean a) {
		SprmUtil.setRawValue(attrs, -653, a ? 1 : 0);
	}

	public boolean getFlagAttr(CellRef textRun) {
		int idx = getAttrValueOf(textRun, -653);
		if (idx == 1)
			return true;
		return false;
	}

	public void setLevelAttr(AttributeSet2 attrs, int v) {
		SprmUtil.setRawValue(attrs, -654, v);
	}

	public int getLevelAttr(CellRef textRun) {
		int idx = getAttrValueOf(textRun, -654);
		// Unset reads as level 0.
		if (idx == -2147483648) {
			return 0;
		}
		return idx;
	}

	public void setVisibleAttr(AttributeSet2 attrs, boolean visible) {
		SprmUtil.setRawValue(attrs, -655, visible ? 1 : 0);
	}

	public boolean isVisibleAttr(CellRef textRun) {
		int attrVal = getAttrValueOf(textRun, -655);
		// Unset reads as visible, and only an explicit 0 or other value hides.
		if (attrVal == -2147483648)
			return true;
		if (attrVal == 1)
			return true;
		return false;
	}

	public void setEnabledAttr(AttributeSet2 attrs, boolean enabled) {
		SprmUtil.setRawValue(attrs, -656, enabled ? 1 : 0);
	}

	public boolean isEnabledAttr(CellRef textRun) {
		int attrVal = getAttrValueOf(textRun, -656);
		// Unset reads as enabled.
		if (attrVal == -2147483648)
			return true;
		if (attrVal == 1)
			return true;
		return false;
	}
}
