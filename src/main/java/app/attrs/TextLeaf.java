package app.attrs;

import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsObject;
import emo.doors.DoorsUtil;
import emo.system.ErrorLog;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontCache;
import app.office.format.OfficeConstants;
import app.doc.util.TextEditor;
import text.lookup.ShortPairTable;
import app.editing.layout.LayoutUtil;
import app.storage.BinaryCodec;
import app.storage.ByteWriter;

/**
 * A leaf holding a run of characters in chars plus the inherited per-leaf attributes array, which
 * is read in triples: a key followed by two shorts that DoorsUtil.combine joins into one int id.
 * Its level indexes an attribute-table entry of the type returned by getAttrType.
 */
public class TextLeaf extends DoorObject implements TextRun, EditableText {
	/**
	 * The text of this leaf. Edits replace the whole array rather than resizing it. clear sets it
	 * to null; resolveText and copyText accept null, while getLength, charCount and toString read
	 * its length directly.
	 */
	private char[] chars;

	public TextLeaf() {
	}

	public TextLeaf(int level, char[] text, DoorData data) {
		this(level, text, null, data);
	}

	public TextLeaf(int level, char[] text, DocumentModel doc) {
		this(level, text, null, doc.getDocument());
	}

	/**
	 * With applyAttr false, no attribute-table entry is made and only the level number is
	 * recorded.
	 */
	public TextLeaf(int level, char[] text, DocumentModel doc, boolean applyAttr) {
		this(level, text, null, doc.getDocument(), applyAttr);
	}

	public TextLeaf(int level, String text, DocumentModel doc) {
		this(level, text.toCharArray(), null, doc);
	}

	public TextLeaf(int level, char[] text, short[] attrs, DocumentModel doc) {
		this(level, text, attrs, doc.getDocument());
	}

	public TextLeaf(int level, String text, short[] attrs, DocumentModel doc) {
		this(level, text.toCharArray(), attrs, doc.getDocument());
	}

	public TextLeaf(int level, String text, DoorData data) {
		this(level, text.toCharArray(), null, data, true);
	}

	private TextLeaf(int level, char[] text, short[] attrs, DoorData data) {
		this(level, text, attrs, data, true);
	}

	/**
	 * Every constructor except the no-arg one ends here. With applyAttr true, the level is
	 * registered in the attribute table with the data's current size passed as both positions.
	 * Both the text array and the attribute array are stored as given.
	 */
	private TextLeaf(int level, char[] text, short[] attrs, DoorData data, boolean applyAttr) {
		if (applyAttr) {
			applyAttribute(data.getBinder().getAttrTable(), level, data.size(), data.size());
		} else {
			setLevel(level);
		}
		chars = text;
		this.attributes = attrs;
	}

	@Override
	protected DoorData getDataOf(DoorData data) {
		// Sizes from 165537 up to, but not including, 199999 resolve to the sheet at the settings'
		// model index. When that sheet is missing, the problem is logged and null is returned. Any
		// other size yields a copy of the data.
		if (data.size() >= 165537 && data.size() < 199999) {
			// 此时为引用的sheet，在自己的sheet中查找关系表
			int ftmodel = data.getSettings().getModelSheetIndex();
			DoorData modelData = data.getBinder().getObject(ftmodel);
			if (modelData == null) {
				ErrorLog.log(new Exception("从ft的Auxsheet得不到FTModel所在的sheet，请与FT联系"));
			}
			return modelData;
		}

		return data.copy();
	}

	@Override
	public DoorsObject clone(DoorData srcData, int srcPartId, DoorData dstData, int dstPartId, int destPos) {
		short[] _attrs = null;
		int level = this.getLevel();
		if (attributes != null) {
			attributes = StyleUtil.removeAttr(attributes, 16610);
			_attrs = attributes.clone();
			for (int k = 0; k < attributes.length; k += 3) {
				if (attributes[k] == 16363) {
					short[] ext_arr = StyleUtil.putAttr(_attrs, 16362, level);
					level = StyleUtil.toInt(attributes[k + 1], attributes[k + 2]);
					_attrs = StyleUtil.removeAttr(ext_arr, 16363);
					break;
				}
			}
		}
		// Starts from a shallow clone; chars is given its own copy below. attributes is replaced
		// only when a destination and per-leaf attributes both exist.
		TextLeaf data = (TextLeaf) this.clone();

		int attrType = this.getAttrType();
		AttrTable at_src = srcData.getBinder().getAttrTable();
		AttrTable at_dst = dstData == null ? null : dstData.getBinder().getAttrTable();
		// The level is rewritten only when there is a destination. copyAttr copies the source
		// entry at level into the destination table, and its result becomes the copy's level at
		// destPos.
		if (attrType > 0 && dstData != null)
			data.updateLevel(
					at_src,
					at_dst,
					AttrTable.copyAttr(at_src, at_dst, attrType, level, destPos), destPos, destPos);

		if (chars != null)
			data.chars = (char[]) chars.clone();
		// Each triple's id is rewritten in _attrs so the copy refers to objects in the
		// destination. Key 32685 is left alone, 16042 link arrays are duplicated into the
		// destination table, references go through copyLink, and other reference types except 49
		// and 30 go through copyRef.
		if (_attrs != null && dstData != null) {
			DoorData _srcData = getDataOf(srcData); // 取srcData的内层data
			DoorData _dstData = getDataOf(dstData); // 取dstData的内层data
			for (int k = 0, len = _attrs.length; k < len; k += 3) {
				switch (_attrs[k]) {
				case 32685:
					continue;
				case 16042:
					// The id for the lookup is packed from the triple's two shorts. When no array
					// is stored under it, control falls through to the reference checks below.
					int[] temp_links = (int[]) at_src.getObject(536870967,
							ShortPairTable.combineValue(_attrs[k + 1], _attrs[k + 2]));
					if (temp_links != null) {
						int[] temp_link_bak = new int[temp_links.length];
						System.arraycopy(temp_links, 0, temp_link_bak, 0, temp_links.length);
						int linkid = at_dst.addObject(temp_link_bak, 536870967);
						// putInt writes the new id back across the two shorts that follow the key.
						DoorsUtil.putInt(_attrs, k + 1, linkid);
						continue;
					}
				}

				if (DoorsUtil.isReference(_attrs[k])) {
					int linkid = DoorsUtil.combine(attributes[k + 1], attributes[k + 2]);
					int new_link = DoorsUtil.copyLink(_srcData, linkid, _dstData, -1, destPos);
					DoorsUtil.putInt(_attrs, k + 1, new_link);
				}

				int type = DoorsUtil.getRefType(_attrs[k]);
				if (type > 0 && type != 49 && type != 30) {
					int oldId = DoorsUtil.combine(attributes[k + 1], attributes[k + 2]);
					int new_link = DoorsUtil.copyRef(_srcData, type, oldId, _dstData, type, -1, destPos);
					DoorsUtil.putInt(_attrs, k + 1, new_link);
				}
			}
			data.attributes = _attrs;
		}
		return data;
	}

	/**
	 * Like clone, but extraAttrs are folded into the copied table entry and the per-leaf
	 * attributes are dropped. getAttrType is positive, so srcData and dstData must both be
	 * non-null. When copyAttrWith returns below 1, an empty entry is added so the copy still gets
	 * a level.
	 */
	public DoorsObject cloneWithAttrs(DoorData srcData, int srcPartId, DoorData dstData, int dstPartId, int destPos,
			short[] extraAttrs) {
		TextLeaf data = (TextLeaf) this.clone();
		int attrType = this.getAttrType();
		if (attrType > 0) {
			AttrTable at_src = srcData.getBinder().getAttrTable();
			AttrTable at_dst = dstData.getBinder().getAttrTable();
			int attrId = AttrTable.copyAttrWith(at_src, at_dst, attrType, getLevel(), destPos, extraAttrs);
			if (attrId < 1) {
				attrId = at_dst.addAttrs(new short[0], 268435470);
			}
			data.updateLevel(at_src, at_dst, attrId, destPos, destPos);
		}
		if (chars != null)
			data.chars = (char[]) chars.clone();
		data.attributes = null;
		return data;
	}

	/**
	 * The leaf acts as its own cell reference, and asCursor returns the same object.
	 */
	public CellRef getAttrRef() {
		return this;
	}

	@Override
	public short getKind() {
		return (short) 1;
	}

	@Override
	public long getLength(DocumentModel doc) {
		// The document is not consulted; this is the same as getLength().
		return (long) chars.length;
	}

	/** The number of characters of this leaf. */
	public long getLength() {
		return (long) chars.length;
	}

	@Override
	public long getStartOffset(DocumentModel doc) {
		// A leaf has no document offsets of its own, so the offset queries here and the run
		// navigation below throw.
		throw new UnsupportedOperationException();
	}

	@Override
	public long getEndOffset(DocumentModel doc) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns the live array, not a copy, so changes to it alter this leaf.
	 */
	public short[] getExtraAttrs() {
		return attributes;
	}

	public void setExtraAttrs(short[] attrs) {
		setAttributes(attrs);
	}

	@Override
	public void insertChars(int pos, char insert_string[]) {
		if (pos > charCount() || pos < 0) {
			ErrorLog.log("WP235007", new Exception("位置错误: " + pos));
		}

		int count = 0;
		// Insertion is a replacement that deletes zero characters.
		replaceChars(pos, count, insert_string, 0, insert_string.length);
	}

	@Override
	public int charCount() {
		return chars.length;
	}

	@Override
	public void removeChars(int pos, int count) {
		if (pos + count > charCount()) {
			ErrorLog.log("WP235008", new Exception("范围错误: " + pos));
		}

		// Removal is a replacement that inserts zero characters from an empty array.
		replaceChars(pos, count, OfficeConstants.emptyCharArray, 0, 0);
	}

	@Override
	public void replaceChars(int pos, int delLen, char[] add, int s, int count) {
		// pos is moved past the deleted span, so the tail kept starts there. Example: with
		// "abcdef", pos 2, delLen 2 and add "XYZ" with count 3, addLen is 1, pos becomes 4, right
		// is 2, newLen is 5 and the new array of 7 is "ab"+"XYZ"+"ef".
		int addLen = count - delLen;
		pos += delLen;
		int right = this.charCount() - pos;
		int newLen = pos + addLen;
		char[] newlist = new char[this.charCount() + addLen];
		System.arraycopy(chars, 0, newlist, 0, pos - delLen);
		System.arraycopy(add, s, newlist, pos - delLen, count);
		System.arraycopy(chars, pos, newlist, newLen, right);

		chars = newlist;
	}

	@Override
	public char[] getChars(int offset, int len) {
		if (offset + len > charCount()) {
			ErrorLog.log("WP235009", new Exception("范围错误：" + offset));
		}

		char str[] = new char[len];
		// Returns a fresh array holding the slice, unlike getChars() with no arguments, which
		// returns the backing array.
		System.arraycopy(chars, offset, str, 0, len);
		return str;
	}

	@Override
	public short[] getStyleAttrs(DocumentModel doc) {
		AttrTable at = doc.getAttrTable();
		// The level resolved through the style context is tried first. The leaf's own level is
		// used only when that lookup returns null.
		short[] attrs = at.getAttrs(268435470, StyleUtil.resolveLevel(this, doc.getStyleContext()));
		if (attrs == null)
			attrs = at.getAttrs(268435470, getLevel());
		return attrs;
	}

	@Override
	public short[] getMergedAttrs(DocumentModel doc) {
		AttrTable at = doc.getAttrTable();
		// The base entry is always taken at the leaf's own level. Per-leaf attributes are merged
		// on top of it only when they are non-empty.
		short[] attrs = at.getAttrs(268435470, getLevel());
		if (this.attributes != null && this.attributes.length > 0) {
			attrs = StyleUtil.mergeAttrs(attrs, this.attributes);
		}
		return attrs;
	}

	public void changeLevel(int level, DocumentModel doc) {
		if(level == getLevel()) {
			return;
		}
		
		// The font cache is cleared before the new level is applied, so fonts resolved for the old
		// level are not reused.
		FontCache.reset(null);
		
		DoorData data = doc.getDocument();
		applyAttribute(doc.getAttrTable(), level, data.size(), data.size());
	}

	public void ensureLevel(int l) {
		if(l == getLevel()) {
			return;
		}
	}
	
	/**
	 * Same registration as changeLevel, but with no check for an unchanged level and no font-cache
	 * reset.
	 */
	public void attachLevel(int level, DoorData data) {
		applyAttribute(data.getBinder().getAttrTable(), level, data.size(), data.size());
	}

	public int getAttrLevel() {
		return getLevel();
	}

	public int locate(DocumentModel doc) {
		// Resolves through the style context, which may differ from getLevel; getStyleAttrs uses
		// the same lookup.
		return StyleUtil.resolveLevel(this, doc.getStyleContext());
	}

	@Override
	public String toString() {
		// A trailing newline or carriage return is shown as '*', and attributes are printed before
		// the text. Example: level 3, text "ab\n" and no attributes gives "{L：3，ab*}".
		int len = chars.length;
		String str = "";
		if (len > 0)
			str = new String(chars);
		if (len > 0 && (chars[len - 1] == '\n' || chars[len - 1] == '\r')) {
			str = str.substring(0, len - 1) + "*";
		}

		String attr = null;
		if (attributes != null) {
			attr = "[" + attributes[0];
			for (int i = 1; i < attributes.length; i++) {
				attr += ", " + attributes[i];
			}
			attr += "]";
		}
		if (attr == null)
			return "{L：" + getLevel() + "，" + str + "}";
		else
			return "{L：" + getLevel() + "，" + attr + str + "}";
	}

	public int getSheetPosition(DocumentModel doc) {
		// A leaf cannot know its sheet position, so this always logs and returns 0; getSizeAt
		// inherits that.
		ErrorLog.log("WP235010", new Exception("通过LeafElement 不能直接取得其在Sheet表中的位置"));
		return 0;
	}

	@Override
	public void setCharAt(int offset, char c) {
		if (offset > charCount() || offset < 0) {
			ErrorLog.log("WP235011", new Exception("位置错误: " + offset));
		}
		chars[offset] = c;
	}

	@Override
	public char charAt(int offset) {
		if (offset >= chars.length) {
			ErrorLog.log("WP235012", new Exception("位置错误: " + offset + " | " + chars.length));
		}
		return chars[offset];
	}

	@Override
	public char[] getChars() {
		return chars;
	}

	public boolean hasStringMark(DocumentModel m) {
		short[] attrs = getStyleAttrs(m);
		// True only when key -619 equals 1 and key 187 holds a non-negative id of a string stored
		// under object type 536870966.
		int sign = StyleUtil.getValue(attrs, -619);
		int temp = StyleUtil.getValue(attrs, 187);
		String web_temps = temp < 0 ? null : (String) m.getAttrTable().getObject(
				536870966, temp);
		if (sign == 1 && web_temps != null) {
			return true;
		}
		return false;
	}

	public char[] resolveText(DocumentModel m) {
		if(chars == null){
			return chars;
		}
		int start = 0;
		int end = chars.length;
		// Characters at or below the space code are trimmed from both ends only to test for blank
		// text. A non-blank result returns the original untrimmed array. Example: " ab " returns "
		// ab ".
		while (start < end && chars[start] <= ' ') {
			start++;
		}

		while (start < end && chars[end - 1] <= ' ') {
			end--;
		}

		// Blank or empty text is replaced by the string that hasStringMark checks, when there is
		// one. Example: "  \t" with -619 equal to 1 and a stored string returns that string.
		if (end - start == 0) {
			short[] attrs = getStyleAttrs(m);
			int sign = StyleUtil.getValue(attrs, -619);
			int temp = StyleUtil.getValue(attrs, 187);
			String web_temps = temp < 0 ? null : (String) m.getAttrTable().getObject(
					536870966, temp);
			web_temps = sign == 1 ? web_temps : null;
			return web_temps == null ? chars : web_temps.toCharArray();
		}
		return chars;
	}

	@Override
	public char[] copyText() {
		return chars != null ? (char[]) chars.clone() : null;
	}

	@Override
	public void insertChar(DocumentModel m, long startRow, int colRef, char c) {
		if (colRef > charCount() || colRef < 0) {
			ErrorLog.log("WP235013", new Exception("位置错误：" + colRef));
		}

		int delLen = 0;
		char add[] = new char[1];
		add[0] = c;
		replaceChars(colRef, delLen, add, 0, add.length);
		// The model is told after the array changes, using startRow plus colRef as the absolute
		// offset. Example: startRow 100 and colRef 3 report an insert of one character at 103.
		m.onCharsInserted(startRow + colRef, 1, true);
	}
	
	@Override
	public void deleteChar(DocumentModel m, long startRow, int id) {
		if (id > charCount() || id < 0) {
			ErrorLog.log("WP235014", new Exception("位置错误：" + id));
		}

		replaceChars(id, 1, OfficeConstants.emptyCharArray, 0, 0);
		// Same ordering as insertChar: one character is removed at id, then the deletion at
		// startRow plus id is reported.
		m.onCharsDeleted(startRow + id, 1, true);
	}

	@Override
	public void refreshRecord(DocumentModel m, long row, int startCol, int dis, int oldrowlen) {
		TextAttrStore at_temp = m.getTextAttrStore();
		boolean bool = TextEditor.hasStyledItemAt(m, row);
		boolean bool1 = at_temp.isMergedFlag(this);

		boolean hasRTL = false;
		// Only for book type 1, the first character is mapped with the font and text direction of
		// the element at startCol. That needs a non-empty chars, and a mapped value above 0xffff
		// sets hasRTL.
		if (m.getMainData().getBook().getProperties().getType() == 1) {
			int x = m.getElementAt(startCol).getFontId();
			CompositeFont cfont = FontCache.getCellFont(this, x, at_temp);
			int mFigureStyle = at_temp.getTextDirection2(this);
			char char1 = chars[0];
			int char1_x_p = LayoutUtil.mapChar(char1, mFigureStyle, cfont.getStyle());
			if (char1_x_p > 0xffff) {
				hasRTL = true;
			}
		}
		// Under pattern index 10004 with a styled item at row or the merged flag set, the update
		// path depends on bool2. Otherwise the store gets one onRecordChange for the whole span
		// starting at startCol.
		if (at_temp.getPatternIndex(this) == 10004 && (bool || bool1)) {
			boolean bool2 = false;
			if (!bool1) {
				char word[] = getString().toCharArray();
				for (int t = 0; t < word.length; t++) {
					if (bool && hasRTL) {
						bool2 = true;
						break;
					}
				}
				if (bool2) {
					for (int t = 0; t < word.length; t++) {
						if (!hasRTL)
							at_temp.onRecordChange(m, this, row, startCol + t, 1, oldrowlen);
					}
				}
			}
			if (!bool2) {
				at_temp.onRecordChange(m, this, row, startCol, dis, oldrowlen);
			}

		} else
			at_temp.onRecordChange(m, this, row, startCol, dis, oldrowlen);
	}

	public byte getStartMark(DocumentModel model) {
		// Both marks are fixed at -128; getTypeCode and getDefaultTypeCode return these.
		return -128;
	}

	public byte getEndMark(DocumentModel model) {
		return -128;
	}

	@Override
	public int getAttrType() {
		return 268435470;
	}

	@Override
	public long estimateSize(int scale) {
		// Counts only 8 plus 2 bytes per attribute short; the text and scale are ignored. Example:
		// six attribute shorts give 20.
		return 8 + 2 * (attributes == null ? 0 : attributes.length);
	}

	@Override
	public int getDoorsObjectType() {
		return 4325376;
	}

	public void setText(char[] text) {
		// Stores the caller's array without copying it.
		this.chars = text;
	}

	public String getString() {
		// Relies on chars being non-null, since String.valueOf on a null char array throws.
		return String.valueOf(chars);
	}

	public void refresh(DocumentModel doc) {
	}

	public TextRun getRunAt(DocumentModel doc, long in) {
		throw new UnsupportedOperationException();
	}

	public long getRunStart(DocumentModel doc) {
		throw new UnsupportedOperationException();
	}

	public long toRunOffset(DocumentModel doc, long positon) {
		throw new UnsupportedOperationException();
	}

	@Override
	public DoorData getOwnerData(DocumentModel doc) {
		throw new UnsupportedOperationException();
	}

	public TextRun getRunBefore(DocumentModel doc, long movePage) {
		throw new UnsupportedOperationException();
	}

	public long getRunEnd(DocumentModel doc) {
		throw new UnsupportedOperationException();
	}

	public long toRowStart(DocumentModel doc, long rowStart) {
		throw new UnsupportedOperationException();
	}

	public long toDocOffset(DocumentModel doc, long positon) {
		throw new UnsupportedOperationException();
	}

	public long getRunCount(DocumentModel doc) {
		throw new UnsupportedOperationException();
	}

	public byte getContainment(DocumentModel m) {
		return 4;
	}

	public void clear() {
		// After this call, getLength, charCount and getString fail on the null text.
		chars = null;
		attributes = null;
	}

	@Override
	public byte[] getBytes(DoorData dd, int id) {
		// The save hooks bracket the write. The output is the superclass bytes, when non-null,
		// followed by the encoded characters.
		adjustBeforeSave(dd, -1, -1);
		ByteWriter output = new ByteWriter();

		byte[] ar = super.getBytes(dd, id);
		if (ar != null)
			output.write(ar);

		output.write(BinaryCodec.encodeChars(chars));
		adjustAfterSave(dd, -1, -1);
		return output.toByteArray();
	}

	@Override
	public int getInternalType() {
		return 4325376;
	}

	/**
	 * 清除具体业务引用的内容附件。
	 */
	@Override
	public void releaseReferences(DoorData dataSet, int obj_id, int action_sign) {
		// The level is first re-applied as 0, with action_sign passed for both positions. Then
		// each triple except 32685 has its link and typed reference released, skipping ids equal
		// to Integer.MAX_VALUE.
		if (getAttrType() > 0 && dataSet != null && dataSet.getBinder() != null) {
			applyAttribute(dataSet.getBinder().getAttrTable(), 0, action_sign, action_sign);
		}
		if (this.attributes == null)
			return;

		for (int k = 0, len = this.attributes.length; k < len; k += 3) {
			switch (this.attributes[k]) {
			case 32685:
				continue;
			}

			// 超链接
			if (DoorsUtil.isReference(this.attributes[k])) {
				int linkid = DoorsUtil.combine(this.attributes[k + 1], this.attributes[k + 2]);
				if (linkid != Integer.MAX_VALUE) {
					DoorsUtil.releaseLink(dataSet, linkid, action_sign);
				}
			}

			int type = DoorsUtil.getRefType(this.attributes[k]);
			if (type > 0) {
				int oldId = DoorsUtil.combine(this.attributes[k + 1], this.attributes[k + 2]);
				if (oldId != Integer.MAX_VALUE) {
					DoorsUtil.releaseRef(dataSet, type, oldId, action_sign);
				}
			}
		}
	}

	@Override
	public void blend(DoorData src_dataSet, int sign1, DoorData dest_dataSet, int sign2, int attrId, int border_arg) {
		// Moves rather than copies: the level entry and every link or typed reference are moved
		// into dest_dataSet. attrId and border_arg are passed on as positions.
		int attrType = getAttrType();
		if (attrType > 0) {
			AttrTable at_src = src_dataSet.getBinder().getAttrTable();
			AttrTable at_dest = dest_dataSet.getBinder().getAttrTable();
			updateLevel(at_src, at_dest,
					AttrTable.resolveAttIndex(at_src, at_dest, attrType, getLevel(), attrId, border_arg),
					attrId, border_arg);
		}
		if (this.attributes == null)
			return;

		// _attrs aliases attributes, so the new ids are written in place and the final assignment
		// stores the same array. Unlike clone, types 49 and 30 are not excluded here.
		short[] _attrs = this.attributes;
		for (int k = 0, len = _attrs.length; k < len; k += 3) {
			switch (_attrs[k]) {
			case 32685:
				continue;
			}

			// 超链接
			if (DoorsUtil.isReference(_attrs[k])) {
				int linkid = DoorsUtil.combine(this.attributes[k + 1], this.attributes[k + 2]);
				if (linkid != Integer.MAX_VALUE) {
					int new_link = DoorsUtil.moveLink(src_dataSet, linkid, dest_dataSet, -1, attrId, border_arg);
					DoorsUtil.putInt(_attrs, k + 1, new_link);
				}
			}

			int type = DoorsUtil.getRefType(_attrs[k]);
			if (type > 0) {
				int oldId = DoorsUtil.combine(this.attributes[k + 1], this.attributes[k + 2]);
				if (oldId != Integer.MAX_VALUE) {
					int new_link = DoorsUtil.moveRef(src_dataSet, type, oldId, dest_dataSet, type, -1, attrId, border_arg);
					DoorsUtil.putInt(_attrs, k + 1, new_link);
				}
			}
		}
		attributes = _attrs;
	}

	@Override
	public void onAttach(DocumentModel doc) {
		// refresh has an empty body, so attaching does nothing extra.
		refresh(doc);
	}

	@Override
	public long getStartPosition(DocumentModel doc) {
		return getStartOffset(doc);
	}

	@Override
	public long getEndPosition(DocumentModel doc) {
		return getEndOffset(doc);
	}

	@Override
	public CellRef asCursor() {
		return getAttrRef();
	}

	@Override
	public void setPosition(int attrIndex, DocumentModel doc) {
		changeLevel(attrIndex, doc);
	}

	@Override
	public int getCachedAttr() {
		return getAttrLevel();
	}

	@Override
	public short getSubType() {
		return getKind();
	}

	@Override
	public long getSpanLength(DocumentModel doc) {
		return getLength(doc);
	}

	@Override
	public int getSizeAt(DocumentModel doc) {
		return getSheetPosition(doc);
	}

	@Override
	public byte getTypeCode(DocumentModel doc) {
		return getStartMark(doc);
	}

	@Override
	public byte getDefaultTypeCode(DocumentModel doc) {
		return getEndMark(doc);
	}

	@Override
	public short[] getAttrs() {
		return getExtraAttrs();
	}

	@Override
	public void setAttrs(short[] attrs) {
		setExtraAttrs(attrs);
	}

	@Override
	public String getText() {
		return getString();
	}

	@Override
	public byte getDepth(DocumentModel doc) {
		return getContainment(doc);
	}

	@Override
	public TextRun getSpanAt(DocumentModel doc, long offset) {
		return getRunAt(doc, offset);
	}

	@Override
	public long getRangeKey(DocumentModel doc) {
		return getRunStart(doc);
	}

	@Override
	public long findIndexAt(DocumentModel doc, long offset) {
		return toRunOffset(doc, offset);
	}

	@Override
	public TextRun getElementAt(DocumentModel doc, long index) {
		return getRunBefore(doc, index);
	}

	@Override
	public DoorData getOwnerSheet(DocumentModel doc) {
		return getOwnerData(doc);
	}

	@Override
	public long getFirstRow(DocumentModel doc) {
		return getRunEnd(doc);
	}

	@Override
	public long nextIndex(DocumentModel doc, long index) {
		return toRowStart(doc, index);
	}

	@Override
	public long getLastIndex(DocumentModel doc) {
		return getRunCount(doc);
	}

	@Override
	public long prevIndex(DocumentModel doc, long index) {
		return toDocOffset(doc, index);
	}
}
