/*
 * Models a contiguous run of rows in a DoorData sheet as a row-only CellRange. Internally the
 * bottom row is inclusive, while the public end row is exclusive. Text positions come from the
 * TextRun objects in column 0 of its first and last rows, and text comes from columns 1 onward.
 * Its style is an index (attrValue) into the binder's AttrTable under one constant attribute type,
 * with per-instance attribute triples in attrs layered on top. The attach methods register the
 * span in slot 23 of a sheet and write the resulting index into FtRangeAttr cells, which dispose
 * later uses to clear that slot.
 */
package app.attrs;

import emo.doors.AttrTable;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsBook;
import emo.doors.DoorsObject;
import emo.doors.DoorsUtil;
import emo.doors.Disposable;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import text.lookup.ShortPairTable;
import app.storage.BinaryCodec;
import app.storage.ByteWriter;

/**
 *表格内容的跨度元素
 */
public class RowSpanElement extends CellRange implements TextRun, Disposable {

    @Override
    public int getAttrType() {
        // This constant attribute type is used for every AttrTable lookup, edit, copy and
        // serialization of attrValue in this class.
        return 268435468;
    }

    public int getAttrValue() {
        return this.attrValue;
    }

    public RowSpanElement() {
    }

    /**
     * Passes false for cloneVect, so attach looks up the slot index with indexOfValue rather than
     * lastIndexOfValue.
     */
    public RowSpanElement(DoorData d, int startRow, int endRow, int attrIndex, short subType) {
        this(d, startRow, endRow, attrIndex, subType, false);
    }

    /**
     * An htmIndex of -1 means none. Any other value is stored under attribute key 2 in attrs,
     * where getRefIndex and getBlockOffset read it back.
     */
    public RowSpanElement(DoorData d, int startRow, int endRow, int attrIndex, short subType, int htmIndex) {
        this(d, startRow, endRow, attrIndex, subType);
        if (htmIndex != -1) {
            this.attrs = StyleUtil.putAttr(this.attrs, 2, htmIndex);
        }
    }

    /**
     * endRow is exclusive. For example, startRow 4 and endRow 7 store top 4 and bottom 6, and
     * getEndRow then returns 7. Columns are set to -1 because the span covers whole rows only.
     */
    public RowSpanElement(DoorData d, int startRow, int endRow, int attrIndex, short subType, boolean cloneVect) {
        this.sheet = d;
        setBounds(startRow, -1, previousRow(endRow), -1);
        this.attrValue = attrIndex;
        this.subType = subType;
        this.appendMode = cloneVect;
        // Records the use of attrIndex in the binder's attribute table, tagged with the sheet
        // size. This requires d to have a binder.
        d.getBinder().getAttrTable().recordEdit(-1, -1, -1, 268435468, attrIndex, d.size());
    }

    /**
     * Scans column 0 of each row from the start row up to the exclusive end row. It returns the
     * row stored in the first FtRangeAttr it finds, or -1 when there is no sheet or no such cell.
     */
    public int getLinkRef() {
        if (this.sheet == null) return -1;
        int start = this.getStartRow(null);
        int end = this.getEndRow(null);
        for (int i = start; i < end; i++) {
            Object o = this.sheet.getValueAt(i, 0);
            if (o instanceof FtRangeAttr) {
                return ((FtRangeAttr) o).getRow();
            }
        }
        return -1;
    }

    /**
     * Unlike getLinkRef, this updates every FtRangeAttr in column 0 of the span, not just the
     * first one. It reports each change to the cell tracker with the sheet size, the row and
     * column 0. The sheet must be set.
     */
    public void setLinkRef(int linkIndex) {
        int start = this.getStartRow(null);
        int end = this.getEndRow(null);
        for (int i = start; i < end; i++) {
            Object o = this.sheet.getValueAt(i, 0);
            if (o instanceof FtRangeAttr) {
                ((FtRangeAttr) o).setRow(linkIndex, this.sheet);
                sheet.getBinder().getCellTracker().cellChanged(sheet.size(), i, 0, o);
            }
        }
    }

    /**
     * Matches this object by identity against the entries of slot 23, the same slot that
     * getSlotIndex returns. The entry count comes from getFlags(23). Returns -1 when the object is
     * absent.
     */
    private int indexInSheet(DoorData beAttach) {
        int size = beAttach.getFlags(23);
        for (int i = 0; i < size; i++) {
            Object cur = beAttach.getValueAt(23, i);
            if (this == cur) {
                return i;
            }
        }
        return -1;
    }

    public int attachToSheet(DocumentModel d, DoorData beAttach) {
        return this.attach(d, beAttach, false);
    }

    /**
     * 将Element对象与文档模型绑定
     *
     * @param d         文档模型
     * @param beAttach  Sheet
     * @param check     是否强制检测
     */
    public int attach(DocumentModel d, DoorData beAttach, boolean check) {
        // When check is true, the identity search is skipped, so the index always comes from
        // indexOfValue or lastIndexOfValue.
        int index = check ? -1 : this.indexInSheet(beAttach);
        int pos = this.getSlotIndex();
        // If this object is already registered, its entry is replaced in place and keeps its
        // index. Otherwise the index comes from lastIndexOfValue when appendMode is set, and from
        // indexOfValue when it is not.
        if (index >= 0) {
            beAttach.replaceItem(pos, index, this);
        } else {
            index = this.appendMode ? beAttach.lastIndexOfValue(pos, this) : beAttach.indexOfValue(pos, this);
        }
        // The index is written into the FtRangeAttr cells of this span's own sheet, not into
        // beAttach.
        this.setLinkRef(index);
        // copyTo passes a null model, and in that case the spanChanged notification is skipped.
        if(d!=null){
            d.spanChanged(d,this);
        }
        return index;
    }

    /**
     * Behaves like attach with check set to false, but always targets the span's own sheet.
     */
    public int attachToOwnSheet(DocumentModel d) {
        int index = this.indexInSheet(this.sheet);
        int pos = this.getSlotIndex();
        if (index >= 0) {
            this.sheet.replaceItem(pos, index, this);
        } else {
            index = this.appendMode ? this.sheet.lastIndexOfValue(pos, this) : this.sheet.indexOfValue(pos, this);
        }
        this.setLinkRef(index);
        if(d!=null){
            d.spanChanged(d,this);
        }

        return index;
    }

    public int getSlotIndex() {
        return 23;
    }

    public long getBlockOffset(DocumentModel d) {
        // Attribute key 2 holds the id that the model's block table turns into an offset.
        int nid = ShortPairTable.lookup(this.attrs, 2);
        long offset = d.getBlockTable().offsetOf(nid);
        return offset;
    }

    public int getRefIndex() {
        return ShortPairTable.lookup(attrs, 2);
    }

    public void setRefIndex(int index) {
        StyleUtil.putAttr(this.attrs, 2, index);
    }

    /**
     * The DocumentModel argument is not used. The start row is the stored top.
     */
    public int getStartRow(DocumentModel d) {
        return this.getTop();
    }

    public int getEndRow(DocumentModel d) {
        // Turns the inclusive bottom into an exclusive end. A bottom of 8 gives 9.
        return this.nextRow(getBottom());
    }

    public void setEndRow(int endRow) {
        // Does the inverse of getEndRow: setEndRow(9) stores a bottom of 8.
        this.setBottom(previousRow(endRow));
    }

    public void setStartRow(int row) {
        this.setTop(row);
    }

    private static int previousRow(int row) {
        return row - 1;
    }

    private static int nextRow(int row) {
        return row + 1;
    }

    /**
     * Delegates to the TextRun in column 0 of the first row. Any exception, such as a cast failure
     * or a missing cell, becomes an IllegalStateException. Its message names the sheet and adds a
     * note for each row: the scan stops at the first row with zero columns, and it reports cells
     * that are not TextRun.
     */
    @Override
    public long getStartPosition(DocumentModel d) {
        try {
            TextRun sp = (TextRun) this.sheet.getValueAt(this.getStartRow(d), 0);
            return sp.getStartPosition(d);
        } catch (Exception e) {
            String show = this.sheet + "";
            if (this.sheet != null) {
                for (int i = this.getStartRow(d); i < this.getEndRow(d); i++) {
                    int ncol = FormulaNode.getColumnCount(this.sheet, i);
                    if (ncol == 0) {
                        show = show + ";行:" + i + "数据空!";
                        break;
                    }
                    for (int j = 0; j < ncol; j++) {
                        Object obj = FormulaNode.getCell(this.sheet, i, 0);
                        if (!(obj instanceof TextRun)) {
                            show = show + ";行:" + i + "列:" + j + "数据不正确" + e;
                        }
                    }
                }
            } else {
                show = show + ";根据Sheet ID ， Sheet 取不到!";
            }
            // Only the start position adds this extra note for a NullPointerException, naming the
            // start row and column 0.
            if (e instanceof NullPointerException) {
                int row = this.getStartRow(d);
                show = show + ";行:" + row + "列:" + 0 + "数据不存在" + e;
            }
            throw new IllegalStateException(show);
        }
    }

    /**
     * Uses the TextRun in column 0 of the last row, getEndRow minus 1, and builds the same
     * diagnostic message on failure, without the NullPointerException note.
     */
    @Override
    public long getEndPosition(DocumentModel d) {
        try {
            TextRun sp = (TextRun) this.sheet.getValueAt(this.getEndRow(d) - 1, 0);
            return sp.getEndPosition(d);
        } catch (Exception e) {
            String show = this.sheet + "";
            if (this.sheet != null) {
                for (int i = this.getStartRow(d); i < this.getEndRow(d); i++) {
                    int ncol = FormulaNode.getColumnCount(this.sheet, i);
                    if (ncol == 0) {
                        show = show + ";行:" + i + "数据空!";
                        break;
                    }
                    for (int j = 0; j < ncol; j++) {
                        Object obj = FormulaNode.getCell(this.sheet, i, 0);
                        if (!(obj instanceof TextRun)) {
                            show = show + ";行:" + i + "列:" + j + "数据不正确" + e;
                        }
                    }
                }
            } else {
                show = show + ";根据Sheet ID ， Sheet 取不到!";
            }
            throw new IllegalStateException(show);
        }
    }

    @Override
    public long getSpanLength(DocumentModel d) {
        // Either end can throw IllegalStateException. A span whose first and last runs sit at
        // positions 10 and 25 has length 15.
        return this.getEndPosition(d) - this.getStartPosition(d);
    }

    @Override
    public CellRef asCursor() {
        return this;
    }

    /**
     * First tries the index chosen by resolveAttrIndex for the document type. If the table returns
     * null for that index, it falls back to the plain attrValue.
     */
    @Override
    public short[] getStyleAttrs(DocumentModel d) {
        AttrTable style = d.getAttrTable();
        short[] abs = style.getAttrs(268435468, resolveAttrIndex(d.getDocType()));
        if (abs == null) {
            abs = style.getAttrs(268435468, this.getAttrValue());
        }

        return abs;
    }

    /**
     * Merges the table attributes for attrValue with the instance attrs. The merge is skipped when
     * attrs is null or empty.
     */
    @Override
    public short[] getMergedAttrs(DocumentModel d) {
        AttrTable style = d.getAttrTable();
        short[] abs = style.getAttrs(268435468, this.getAttrValue());
        if (this.attrs != null && this.attrs.length > 0) {
            abs = StyleUtil.merge(abs, this.attrs);
        }

        return abs;
    }

    @Override
    public int getCachedAttr() {
        return attrValue;
    }

    public int resolveIndex(DocumentModel d) {
        return this.resolveAttrIndex(d.getDocType());
    }

    /**
     * Reads attrs as triples: a key followed by two shorts that encode a value. For document types
     * 2 and 3, the first triple keyed 16362 supplies the index. Every other type, or a missing
     * key, returns attrValue. For example, type 1 always yields attrValue.
     */
    private int resolveAttrIndex(int type) {

        int attrValue=this.getAttrValue();
        short[] atts=this.getAttrs();

        if(atts!=null) {
            // 类型 2、3 时优先使用 16362 属性中保存的索引
            for (int i = 0; i < atts.length; i += 3) {
                if (atts[i] == 16362 && (type == 2 || type == 3)) {
                    return StyleUtil.decodeValue(atts[i + 1], atts[i + 2]);
                }
            }
            return attrValue;
        }else{
            return attrValue;
        }


    }

    /**
     * Moves the table reference from the old attrValue to i, tagging both with the sheet size, and
     * then stores i. The field is updated even when the sheet has no binder. d is not used.
     */
    public void applyAttrValue(int i, DocumentModel d) {
        DoorsBook data = this.sheet.getBinder();
        if(data!=null) {
            data.getAttrTable().updateRef(268435468, this.attrValue, this.sheet.size(), 268435468, i, this.sheet.size());
        }
        this.attrValue=i;
    }

    /**
     * Unlike applyAttrValue, this does no attribute-table bookkeeping.
     */
    public void setAttrValue(int attrValue) {
        this.attrValue = attrValue;
    }

    /**
     * Registers the current attrValue with the table without releasing any earlier index, in the
     * same way as the constructor's recordEdit.
     */
    public void notifyAttrValue() {
        DoorsBook data = this.sheet.getBinder();
        if (data != null) {
            data.getAttrTable().updateRef(-1, -1, -1, 268435468, attrValue, this.sheet.size());
        }
    }

    /**
     * `to` is dereferenced for its binder before the null check, so it must have one even when the
     * source has no attributes.
     */
    public void applyAttrsFrom(AttributeSet2 attrs, DoorData to) {
        short[] abs = attrs.getRawAttributes(null);
        AttrTable table = to.getBinder().getAttrTable();
        if (abs == null) {
            return;
        }
        // Applies each source triple in turn. setAttribute returns a new index, and that index
        // becomes the base for the next triple, so attrValue ends up holding all of them.
        for (int i = 0; i < abs.length; i += 3) {
            short type = abs[i];
            int index = ShortPairTable.combineValue(abs[i + 1], abs[i + 2]);
            this.attrValue = table.setAttribute(268435468, this.attrValue, type, index);
        }
    }

    @Override
    public int getSizeAt(DocumentModel d) {
        // Converts the start position through LevelCommand.indexAt, so it fails in the same way as
        // getStartPosition.
        long start = this.getStartPosition(d);
        return LevelCommand.indexAt(d, start);
    }

    @Override
    public short getSubType() {
        return this.subType;
    }

    public void setSubType(short t) {
        this.subType = t;
    }

    @Override
    public short[] getAttrs() {
        return this.attrs;
    }

    @Override
    public void setAttrs(short[] a) {
        // Stores a copy of the caller's array, whereas getAttrs hands out the internal array
        // itself.
        if (a != null) {
            this.attrs = new short[a.length];
            System.arraycopy(a, 0, this.attrs, 0, a.length);
        } else
            this.attrs = null;
    }

    @Override
    public byte getTypeCode(DocumentModel d) {
        return (byte) d.getTypeResolver().resolveTypeCode(this);
    }

    @Override
    public byte getDefaultTypeCode(DocumentModel d) {
        return this.getTypeCode(d);
    }

    /**
     * Joins the raw text of columns 1 up to getFlags(row) for each row, skipping column 0 and null
     * cells. A cell that is not a TextLeaf would throw ClassCastException.
     */
    @Override
    public String getText() {
        StringBuffer sb = new StringBuffer();
        int row = this.getStartRow(null);
        int end = this.getEndRow(null);
        while (row < end) {
            int col = this.sheet.getFlags(row);
            for (int i = 1; i < col; i++) {
                TextLeaf la = (TextLeaf) this.sheet.getValueAt(row, i);
                if (la != null) {
                    sb.append(la.getRawText());
                }
            }
            row++;
        }
        return sb.toString();
    }

    /**
     * Reads only column 1 of the first row and uses getText rather than getRawText. Returns null
     * when that cell is empty.
     */
    public String getFirstText(){
        int row = this.getStartRow(null);
        TextLeaf la = (TextLeaf) this.sheet.getValueAt(row, 1);
        if(la!=null){
            return la.getText();
        }
        return null;
    }

    public DoorData getSheet() {
        return this.sheet;
    }

    /** The sheet (DoorData) that holds this span, as text content snapshots keep it. */
    public DoorData getDocument() {
        return this.sheet;
    }

    public void setSheet(DoorData sheet) {
        this.sheet = sheet;
    }

    @Override
    public byte getDepth(DocumentModel d) {
        return 2;
    }

    @Override
    public TextRun getSpanAt(DocumentModel d, long pos) {
        long index = this.findIndexAt(d, pos);
        TextRun sp = (TextRun) this.sheet.getValueAt((int) index, 0);
        return sp;
    }

    @Override
    public long getRangeKey(DocumentModel d) {
        // Packs the start row into the high 32 bits and the exclusive end row into the low bits.
        // Start 3 and end 5 give (3 << 32) + 5 = 12884901893.
        return this.getEndRow(d) + ((long) (this.getStartRow(d)) << 32);
    }

    /**
     * Checks the cached row lastIndex first. A position within that row returns at once. For the
     * last row, the row's own end position bounds the check instead of the next row's start. On a
     * miss, the search narrows to the rows before or after the cached row, and
     * CellVisitState.findRow finishes the search and refreshes the cache.
     */
    @Override
    public long findIndexAt(DocumentModel d, long pos) {
        int start = this.getStartRow(d);
        int end = this.getEndRow(d);
        int i = this.lastIndex;
        if (start <= i && i < end) {
            TextRun sp = (TextRun) this.sheet.getValueAt(i, 0);
            long starts = sp.getStartPosition(d);
            long ends = i + 1 < end ? ((TextRun) this.sheet.getValueAt(i + 1, 0)).getStartPosition(d) : sp.getEndPosition(d);
            if (starts <= pos && pos < ends) {
                return i;
            }

            // For example, with rows 10 to 20, cached row 14, and pos before row 14's start, the
            // search continues over rows 10 to 13.
            if (pos < starts) {
                end = i;
            } else {
                start = i + 1;
            }
        }
        // If the narrowed range is empty, this returns end minus 1. With the cached row at start
        // 10 and pos before it, end becomes 10 and 9 is returned.
        if (start >= end) {
            return end - 1;
        }
        i = CellVisitState.findRow(d, this.sheet, start, end, pos);
        this.lastIndex = i;
        return i;
    }

    @Override
    public long getFirstRow(DocumentModel d) {
        return this.getStartRow(d);
    }

    @Override
    public long nextIndex(DocumentModel d, long last) {
        // Rows are walked one at a time, so the next index is last plus one and prevIndex is last
        // minus one.
        return last + 1;
    }

    @Override
    public long getLastIndex(DocumentModel d) {
        return this.getEndRow(d) - 1;
    }

    @Override
    public long prevIndex(DocumentModel d, long last) {
        return last - 1;
    }

    @Override
    public DoorData getOwnerSheet(DocumentModel d) {
        return this.sheet;
    }

    @Override
    public TextRun getElementAt(DocumentModel d, long rowIndex) {
        TextRun value = (TextRun) this.sheet.getValueAt((int) rowIndex, 0);
        return value;
    }

    public void increaseIndent(int value) {
        this.setIndent(this.getIndent() + value);
    }

    public void increaseIndentBy(int margin) {
        this.setIndent(margin + this.getIndent());
    }

    public void decreaseIndent(int value) {
        this.setIndent(this.getIndent() - value);
    }

    public int getIndent() {
        // A lookup result below zero, such as an absent key, is reported as an indent of 0.
        int indent = ShortPairTable.lookup(this.attrs, 16291);
        return indent >= 0 ? indent : 0;
    }

    public void setIndent(int indent) {
        this.attrs = StyleUtil.putAttr(this.attrs, 16291, indent);
    }

    public void setAltRef(int ref) {
        this.attrs = StyleUtil.putAttr(this.attrs, 16657, ref);
    }

    public int getAltRef() {
        int ref = ShortPairTable.lookup(this.attrs, 16657);
        // Integer.MIN_VALUE from the lookup is mapped to -1.
        return ref == Integer.MIN_VALUE ? -1 : ref;
    }

    public void setFlag(DocumentModel d, final boolean flag) {
        int value = flag ? 1 : 0;
        // Sets attribute -330 to 1 or 0 through the table. The table returns a new index, and
        // applyAttrValue swaps it in, moving the table reference.
        this.applyAttrValue(d.getAttrTable().setAttribute(this.getAttrType(), this.getAttrValue(), -330, value), d);
    }

    public boolean isFlag(DocumentModel d) {
        short[] abs = this.getStyleAttrs(d);
        // Reads the style resolved for the document type. Only the exact value 1 counts as set.
        if (StyleUtil.getValue(abs, -330) == 1) {
            return true;
        }
        return false;
    }

    @Override
    public int getDoorsObjectType() {
        return 995328;
    }

    public int getBytesSize() {
        // Returns 18 plus 4 per attrs entry. For example, attrs of length 6 gives 42.
        return 18 + (this.attrs == null ? 0 : 4 * this.attrs.length);
    }

    @Override
    public void adjustAfterOpen(DoorData oldSheet, int currentIndex, int offset) {
        // After reopening, only the sheet reference is rebound. Rows and attribute indexes are
        // left as they are.
        this.sheet = oldSheet;
    }

    /**
     * Apply style format indexed by type from source attr table to current
     * attr type and attrValue.
     */
    public final void applyAttrs(AttrTable srcStyle, AttrTable destStyle, int destial, int srcial, int type) {
        int attrType = 268435468;
        if (attrType > 0) {
            // transferAttr converts attrValue from the source table, at index srcial, into the
            // destination table at destial, and returns the resulting index.
            this.attrValue = AttrTable.transferAttr(attrType, this.attrValue, srcial, srcStyle, attrType, destial, type, destStyle);
        }
    }

    @Override
    public void blend(DoorData srcSheet, int srcRow, DoorData destSheet, int destRow, int eventOP, int cookie) {
        super.blend(srcSheet, srcRow, destSheet, destRow, eventOP, cookie);
        // After the superclass blends the range, the span belongs to destSheet.
        this.sheet = destSheet;
    }

    public RowSpanElement copyTo(DoorData s1, int thisIndex, DoorData s2, int srcIndex, int type, boolean appendSub) {
        // The clone starts with attrValue 0. applyAttrs then replaces it with the index that
        // transferAttr produces from the copied source entry.
        RowSpanElement clone = (RowSpanElement) super.clone();
        clone.attrValue = 0;
        if (this.attrs != null) {
            clone.attrs = this.attrs.clone();
        }

        int attrType = 268435468;
        if (attrType > 0) {
            AttrTable sstyle = s1.getBinder().getAttrTable();
            AttrTable dstyle = s2.getBinder().getAttrTable();
            int sia = AttrTable.copyAttr(sstyle, dstyle, attrType, this.attrValue, type);
            clone.applyAttrs(sstyle, dstyle, sia, type, type);
        }
        // The cloned attrs array is replaced by copyAttributes, which works from this span's
        // attrs.
        clone.attrs = DoorsUtil.copyAttributes(this.attrs, s1.copy(), s2, type);
        // Picks the clone's sheet from this sheet's count: 0 gives s2.duplicate(), 1 gives
        // s2.copy(), and any other count gives s2 itself.
        clone.sheet = this.sheet.getCount() == 0 ? s2.duplicate() : (this.sheet.getCount() == 1 ? s2.copy() : s2);
        // Only for subtypes 350 or 10000, when appendSub is false and the section type is not 3,
        // are the source rows copied into s2.
        if (this.isSpecialType() && !appendSub && DoorObject.getSectionType(type) != 3) {
            int srcs = this.getStartRow(null);
            int srce = this.getEndRow(null);
            int dests = s1.rangeStart(srcs, srce);
            s2.applyToRange(clone, this.getRowCount(), dests);
            // dests is re-read from the clone's start row, so the cell copies land on the rows the
            // clone covers after applyToRange.
            dests = clone.getStartRow(null);
            int cnt = 0;
            for (int i = srcs; i < srce; i++, dests++) {
                // Each source row's column count comes from s1.getFlags. Every cell is converted
                // with copyCell and placed at the same column in the destination row.
                cnt = s1.getFlags(i);
                for (int j = 0; j < cnt; j++) {
                    Object cell = s1.getValueAt(i, j);
                    Object oc = DoorsUtil.copyCell(cell, s1, i, s2, dests, type);
                    s2.replaceItem(dests, j, oc);
                }
            }
            // Subtype 10000 clones are not attached, so only subtype 350 clones register in slot
            // 23 of s2.
            if (this.getSubType() != 10000) {
                clone.attachToSheet(null, s2);
            }
        }
        // The cached extras are never carried over to a clone.
        clone.extras = null;
        return clone;
    }

    public int computeAttrValue() {
        int attrType = 268435468;
        if (attrType > 0) {
            AttrTable sstyle = this.sheet.getBinder().getAttrTable();
            // Copies the entry within the same table using type -1 and returns the new index,
            // leaving attrValue unchanged.
            return AttrTable.copyAttr(sstyle, sstyle, attrType, this.attrValue, -1);
        }
        return this.attrValue;
    }

    public short[] getCopiedAttrs() {
        return DoorsUtil.copyAttributes(this.attrs, this.sheet.copy(), this.sheet.copy(), -1);
    }

    @Override
    public DoorsObject clone(DoorData s1, int srcRow, DoorData s2, int destRow, int type) {

        return this.copyTo(s1, srcRow, s2, destRow, type, false);
    }

    private boolean isSpecialType() {
        if (this.getSubType() != 350 && this.getSubType() != 10000) {
            return false;
        }
        return true;
    }

    public boolean isSingleCell() {
        if (this.getEndRow(null) - this.getStartRow(null) == 1) {
            // This holds when the span has exactly one row and that row has a column count of 2.
            if (FormulaNode.getColumnCount(this.sheet, this.getStartRow(null)) == 2) return true;
            else return false;
        }
        return false;
    }

    @Override
    public void dispose() {
        // For subtype 350, this clears the slot 23 entry at the row recorded by setLinkRef. It
        // runs before the null-sheet check, but getLinkRef returns -1 when there is no sheet.
        if (this.getSubType() == 350) {
            int linkRow = this.getLinkRef();
            if (linkRow >= 0) {
                this.sheet.replaceItem(this.getSlotIndex(), linkRow, null);
            }
        }
        if (this.sheet == null) {
            return;
        }
        // When the indent is positive, this returns early and keeps the sheet, attrs and extras.
        if (this.getIndent() > 0) {
            return;
        }
        if (this.getRowCount() > 0) {

            // Removes the span's rows only when column 0 of the top row holds a cell.
            if (FormulaNode.peekCell(this.sheet, this.getTop(), 0) != null) {
                FormulaNode.removeSpan(this.sheet, this, this.getTop(), this.getRowCount());
            }
        }
        this.sheet = null;
        this.attrs = null;
        this.clearExtras();
    }

    @Override
    public String toString() {
        // The sheet must be set, since sheet.size() is read first. The cell in column 0 of every
        // row is then appended.
        String str = "[" + sheet.size() + "(" + this.getStartRow(null) + "-" + this.getEndRow(null) + ")attr: " + this.attrValue
                + "]";

        for (int i = this.getStartRow(null); i < this.getEndRow(null); i++) {
            Object cell = FormulaNode.peekCell(this.sheet, i, 0);
            str = str + (cell == null ? "null" : cell);
        }
        return str;
    }

    public void clearExtras() {
        if (this.extras == null) return;
        for (int i = 0; i < this.extras.length; i++) {
            this.extras[i] = null;
        }
        this.extras = null;
    }

    public Object getExtra(int index) {
        // An index beyond the array, or a missing array, yields null.
        if (this.extras == null || this.extras.length <= index) return null;
        return this.extras[index];
    }

    public void setExtra(int index, Object value) {
        // Grows the array to exactly index plus 1, keeping existing entries. For example,
        // setExtra(3, x) on a null array allocates length 4. A negative index throws.
        if (this.extras == null || this.extras.length <= index) {
            Object[] newExtras = new Object[index + 1];
            if (this.extras != null) {
                System.arraycopy(this.extras, 0, newExtras, 0, this.extras.length);
            }
            this.extras = newExtras;
        }
        this.extras[index] = value;
    }

    @Override
    public byte[] getBytes(DoorData frameSheet, int type) {
        // The layout is: superclass bytes if any, then the table bytes for attrValue, then the
        // instance attr bytes if any, then the two-byte subType. The adjust calls bracket the
        // write.
        adjustBeforeSave(frameSheet, -1, -1);
        ByteWriter bw = new ByteWriter();
        byte[] batts = super.getBytes(frameSheet, type);
        if (batts != null) {
            bw.write(batts);
        }
        batts = frameSheet.getBinder().getAttrTable().toBytes(268435468, this.attrValue, true, type);
        bw.write(batts);
        batts = DoorsUtil.getAttributeBytes(this.attrs, frameSheet, type);
        if (batts != null) {
            bw.write(batts);
        }
        // Reserves two bytes and writes subType at count minus 2, so it always forms the last two
        // bytes.
        bw.reserve(2);
        int index = bw.count - 2;
        BinaryCodec.putShort(bw.buf, index, this.subType);
        adjustAfterSave(frameSheet, -1, -1);
        return bw.toByteArray();
    }

    @Override
    public void rebind(DoorData frameSheet, int level, int offset) {
        DoorsUtil.rebindSpan(frameSheet, this, offset);
    }

    @Override
    public int getInternalType() {
        return 995328;
    }

    @Override
    public void onAttach(DocumentModel d) {
    }

    public void setAppendMode(boolean b) {
        this.appendMode = b;
    }

    public boolean isAppendMode() {
        return this.appendMode;
    }

    /**
     * This index into the AttrTable under the constant type is kept referenced through recordEdit
     * and updateRef.
     */
    private int attrValue;
    /**
     * Holds the instance attribute triples, which are read in steps of three.
     */
    private short[] attrs;
    private short subType;
    /**
     * This field is transient and is restored by adjustAfterOpen, blend or setSheet.
     */
    private transient DoorData sheet;
    private transient Object[] extras;
    /**
     * Caches the row last found by findIndexAt. It starts at 0, and the range check ignores it
     * when it lies outside the span.
     */
    private transient int lastIndex;
    /**
     * Chooses lastIndexOfValue over indexOfValue when attaching a span not already found in slot
     * 23.
     */
    private transient boolean appendMode;

    /**
     * Changes only the attribute index through applyAttrValue, which moves its table reference. No
     * rows or text positions change.
     */
    @Override
    public void setPosition(int attrIndex, DocumentModel doc) {
        applyAttrValue(attrIndex, doc);
    }
}
