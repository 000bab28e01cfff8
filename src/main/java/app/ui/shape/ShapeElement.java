/*
 * A named, typed range in a document whose name may carry a bookmark prefix, and which can be
 * stored as a DoorsObject. Its two ends are position handles that the DocumentModel resolves to
 * offsets (readStart/readEnd) and moves through its layout cache. Flags, spacing, indent and tags
 * live as entries in the attrs short array, read and written through SprmUtil. Cloning copies
 * attrs and re-homes object-valued entries in the target document, getBytes serializes the
 * element, and setText/applyChange edit the document text or the mark registry through TextEditor,
 * DocumentActions and MarkManager.
 */
package app.ui.shape;

import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.doc.model.CellRef;
import app.api.model.doc.DocElement;
import app.doc.model.DocumentModel;
import tools.word.model.BookmarkItem;
import tools.word.model.DocumentBody;
import app.text.attrs.FontAttributes;
import app.attrs.AttributeSet2;
import app.doc.util.TextEditor;
import app.dalsavia.RecordStream;
import app.storage.BinaryCodec;
import app.storage.ByteWriter;
import app.chart.style2.CharacterStyle;
import app.bridge.DocumentActions;
import app.mark.BookmarkManager;
import app.style2.SprmUtil;
import app.border2.TableHelper;

import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.doors.DoorsUtil;
import emo.doors.Document2;

import java.io.IOException;

public class ShapeElement implements DoorsObject, BookmarkItem {
    /**
     * Handle that model.getPosition turns into an offset, not an offset itself; the int
     * constructors store whatever value they are given.
     */
    private int startPos;
    private int endPos;
    private String label;
    private int kind;
    /**
     * Flat triples: an id followed by two shorts that clone(DoorData…) combines into one value,
     * which is why its loop steps by 3.
     */
    private short[] attrs;
    /**
     * Returned by getLevel. attachContext sets it to a style-manager index and clone() resets it
     * to 0.
     */
    private int attrValue;
    /**
     * Transient and left out of getBytes, so it must be set again after the element is rebuilt
     * from bytes.
     */
    private transient CharacterStyle context;
    private transient Object[] userData;

    /**
     * The timestamp is ignored and start/end are kept as handles exactly as passed.
     */
    public ShapeElement(int start, int end, String label, int kind, long timestamp) {
        this.startPos = start;
        this.endPos = end;
        this.label = label;
        this.kind = kind;
    }

    /**
     * Asks the model for fresh position handles for both offsets, so later text edits move the
     * ends through the model.
     */
    public ShapeElement(long start, long end, String label, int kind, DocumentModel model) {
        this.startPos = model.createPosition(start, false);
        this.endPos = model.createPosition(end, false);
        this.label = label;
        this.kind = kind;
    }

    /**
     * Collapsed range of kind 0, with start and end on the same handle value.
     */
    public ShapeElement(int position, String label, long timestamp) {
        this(position, position, label, 0, timestamp);
    }

    public ShapeElement() {
    }

    public void setStart(int start) {
        this.startPos = start;
    }

    public int getStart() {
        return this.startPos;
    }

    @Override
    public void setStartOffset(long position, DocumentModel model) {
        // Moves the existing handle to a new offset instead of replacing it, so startPos keeps the
        // same handle.
        model.getLayoutCache().update(this.startPos, position);
    }

    public long readStart(DocumentModel model) {
        return model.getPosition(this.startPos);
    }

    public void setEnd(int end) {
        this.endPos = end;
    }

    public int getEnd() {
        return this.endPos;
    }

    @Override
    public void setEndOffset(long position, DocumentModel model) {
        model.getLayoutCache().update(this.endPos, position);
    }

    public long readEnd(DocumentModel model) {
        return model.getPosition(this.endPos);
    }

    @Override
    public String getName() {
        return this.label;
    }

    /**
     * Drops exactly one leading character and anything from the first separator onward; e.g.
     * prefix + "Intro" + separator + "2" gives "Intro". Labels without the prefix are returned
     * unchanged.
     */
    public String getPlainLabel() {
        if (this.label.startsWith(BookmarkManager.MARK_PREFIX)) {
            String sub = this.label.substring(1);

            int idx = sub.indexOf(BookmarkManager.SEPARATOR);

            if (idx != -1) {
                return sub.substring(0, idx);
            }
            return sub;
        }
        return this.label;
    }

    @Override
    public void setName(String name) {
        this.label = name;
    }

    @Override
    public int getType() {
        // Kinds 0 and 10 both report type 0; getKind still returns the raw kind.
        if (this.kind == 0 || this.kind == 10) {
            return 0;
        }
        return this.kind;
    }

    public int getKind() {
        return this.kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    @Override
    public long getStartOffset(DocumentModel doc) {
        return readStart(doc);
    }

    @Override
    public long getEndOffset(DocumentModel doc) {
        return readEnd(doc);
    }

    public final short[] getAttrs() {
        return this.attrs;
    }

    public final void setAttrs(short[] attrs) {
        this.attrs = attrs;
    }

    /**
     * Shallow copy that shares context and userData but gets its own attrs array. Level is reset
     * to 0, so the copy references no style until one is assigned.
     */
    @Override
    public Object clone() {
        try {
            ShapeElement result = (ShapeElement) super.clone();
            if (this.attrs != null) {
                result.attrs = this.attrs.clone();
            }
            result.setAttrValue(0);
            return result;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * Reads the level before clone() zeroes it on the copy. Because getAttrType returns 0 here,
     * the style transfer only runs in subclasses that override it.
     */
    @Override
    public DoorsObject clone(DoorData source, int offset, DoorData target, int index, int flags) {
        short[] newAttrs = null;
        int level = getLevel();
        if (this.attrs != null) {
            newAttrs = (short[]) this.attrs.clone();
        }
        ShapeElement copy = (ShapeElement) clone();
        int attrType = getAttrType();
        AttrTable srcTable = source.getBinder().getAttrTable();
        AttrTable destTable = target.getBinder().getAttrTable();
        if (attrType > 0) {
            copy.applyAttrTypeTo(srcTable, destTable, AttrTable.copyAttr(srcTable, destTable, attrType, level, flags), flags, flags);
        }
        if (this.attrs == null) {
            return copy;
        }
        // Sub-documents come from getSubDocument so a subclass can choose where object rows live.
        DoorData subSource = getSubDocument(source);
        DoorData subTarget = getSubDocument(target);
        int total = newAttrs.length;
        // Object-valued entries name a row in the source sub-document. That row is copied to the
        // target and the new row index is written back into newAttrs. Reading from this.attrs
        // keeps the source value even after newAttrs changes.
        for (int i = 0; i < total; i += 3) {
            if (DoorsUtil.isObjectSprm(newAttrs[i])) {
                DoorsUtil.putInt(newAttrs, i + 1,
                        DoorsUtil.copyRow(subSource,
                                DoorsUtil.combine(this.attrs[i + 1], this.attrs[i + 2]),
                                subTarget, -1, flags));
            }
        }
        copy.attrs = newAttrs;
        return copy;
    }

    @Override
    public void apply(DoorData data, int offset, int length) {
    }

    @Override
    public void blend(DoorData source, int offset, DoorData target, int index, int flags, int length) {
    }

    @Override
    public int getDoorsObjectType() {
        // The same constant is returned as the internal type below.
        return 3735552;
    }

    @Override
    public int getInternalType() {
        return 3735552;
    }

    @Override
    public long getLongValue(int level) {
        // Size estimate of 16 plus 4 per label character plus 2 per attr short; e.g. label "Intro"
        // with 6 shorts gives 16 + 20 + 12 = 48.
        int size = 16;
        if (this.label != null) {
            size += (this.label.length() * 4);
        }
        if (this.attrs != null) {
            size += (this.attrs.length * 2);
        }
        return size;
    }

    @Override
    public void adjustBeforeSave(DoorData data, int offset, int length) {
    }

    @Override
    public void adjustAfterOpen(DoorData data, int offset, int length) {
    }

    @Override
    public long writeSegment(RecordStream stream, long timestamp, DoorData data, int offset, int length) throws IOException {
        return -1;
    }

    @Override
    public long writeSegmentHeader(RecordStream stream, DoorData data, int offset, int length) throws IOException {
        return -1;
    }

    @Override
    public long getSentinel() {
        return -10000;
    }

    @Override
    public void setTimestamp(long timestamp) {
    }

    @Override
    public long getCountOf(int flags, int level, int offset, int length, long seed) {
        return -1;
    }

    @Override
    public void adjustAfterSave(DoorData data, int offset, int length) {
    }

    public void adjustForInsert(DoorData data, int offset, Document2 doc, int index) {
    }

    @Override
    public byte[] getBytes(DoorData data, int offset) {
        // Output order is attribute bytes, start handle, end handle, encoded label, kind, then
        // level bytes; anything reading these bytes must follow the same order. The handles are
        // written, not resolved offsets.
        adjustBeforeSave(data, -1, -1);
        ByteWriter writer = new ByteWriter();
        byte[] bytes = DoorsUtil.getAttributeBytes(this.attrs, data, offset);
        if (bytes != null) {
            writer.write(bytes);
        }
        // reserve(4) grows the length by four, and writeInt then fills those last four bytes.
        writer.reserve(4);
        BinaryCodec.writeInt(writer.buffer, writer.length - 4, this.startPos);
        writer.reserve(4);
        BinaryCodec.writeInt(writer.buffer, writer.length - 4, this.endPos);
        byte[] nameBytes = BinaryCodec.encodeString(this.label);
        if (nameBytes != null) {
            writer.write(nameBytes);
        }
        writer.reserve(4);
        BinaryCodec.writeInt(writer.buffer, writer.length - 4, this.kind);
        AttrTable at = data.getBinder().getAttrTable();
        // With getAttrType returning 0 here, level bytes are only written by subclasses reporting
        // type 8 or more.
        if (getAttrType() >= 8) {
            byte[] levelBytes = at.toBytes(getAttrType(), getLevel(), true, offset);
            if (levelBytes != null) {
                writer.write(levelBytes);
            }
        }
        adjustAfterSave(data, -1, -1);
        return writer.toByteArray();
    }

    @Override
    public int getAttrType() {
        return 0;
    }

    protected DoorData getSubDocument(DoorData data) {
        return data.copy();
    }

    public final void applyAttrType(AttrTable attrs, int attrType, int flags, int flags2) {
        applyAttrTypeTo(attrs, attrs, attrType, flags, flags2);
    }

    /**
     * Does nothing for attribute type 0. Otherwise attrValue is replaced by the index that
     * transferAttr returns for the target table.
     */
    public final void applyAttrTypeTo(AttrTable source, AttrTable target, int count, int flags, int flags2) {
        int attrType = getAttrType();
        if (attrType > 0)
            this.attrValue = AttrTable.transferAttr(attrType, this.attrValue, flags, source, attrType, count, flags2, target);
    }

    public void setAttrValue(int levels) {
        this.attrValue = levels;
    }

    @Override
    public int getLevel() {
        return this.attrValue;
    }

    /**
     * Stored as 1 or 0 under id 16453. isLocked treats a missing entry as false.
     */
    public void setLocked(boolean locked) {
        short[] attrs = getAttrs();
        attrs = SprmUtil.setSprm(attrs, 16453, locked ? 1 : 0);
        setAttrs(attrs);
    }

    public boolean isLocked() {
        short[] attrs = getAttrs();
        int v = SprmUtil.getValue(attrs, 16453);
        if (v != Integer.MIN_VALUE) {
            if (v == 1) {
                return true;
            }
            return false;
        }

        return false;
    }

    @Override
    public void setVisible(boolean visible) {
        short[] attrs = getAttrs();
        attrs = SprmUtil.setSprm(attrs, 16452, visible ? 1 : 0);
        setAttrs(attrs);
    }

    /**
     * A missing entry means visible, unlike locked and printed, which default to false.
     */
    @Override
    public boolean isVisible() {
        short[] attrs = getAttrs();
        int v = SprmUtil.getValue(attrs, 16452);
        if (v != Integer.MIN_VALUE) {
            if (v == 1) {
                return true;
            }
            return false;
        }

        return true;
    }

    public void setPrinted(boolean printed) {
        short[] attrs = getAttrs();
        attrs = SprmUtil.setSprm(attrs, 16451, printed ? 1 : 0);
        setAttrs(attrs);
    }

    public boolean isPrinted() {
        short[] attrs = getAttrs();
        int v = SprmUtil.getValue(attrs, 16451);
        if (v != Integer.MIN_VALUE) {
            if (v == 1) {
                return true;
            }
            return false;
        }

        return false;
    }

    public void setBordered(boolean bordered) {
        short[] attrs = getAttrs();
        attrs = SprmUtil.setSprm(attrs, 16646, bordered ? 1 : 0);
        setAttrs(attrs);
    }

    /**
     * Any non-zero value counts as bordered, and a missing entry also gives true.
     */
    public boolean isBordered() {
        short[] attrs = getAttrs();
        int v = SprmUtil.getValue(attrs, 16646);
        if (v != Integer.MIN_VALUE) {
            return v != 0;
        }
        return true;
    }

    public void setSpacing(int spacing) {
        short[] attrs = getAttrs();
        attrs = SprmUtil.setSprm(attrs, 16560, spacing);
        setAttrs(attrs);
    }

    /**
     * -1 marks a missing entry, so a stored -1 cannot be told apart from none; getIndent works the
     * same way.
     */
    public int getSpacing() {
        short[] attrs = getAttrs();
        int v = SprmUtil.getValue(attrs, 16560);
        if (v != Integer.MIN_VALUE) {
            return v;
        }
        return -1;
    }

    public void setIndent(int indent) {
        short[] attrs = getAttrs();
        attrs = SprmUtil.setSprm(attrs, 16561, indent);
        setAttrs(attrs);
    }

    public int getIndent() {
        short[] attrs = getAttrs();
        int v = SprmUtil.getValue(attrs, 16561);
        if (v != Integer.MIN_VALUE) {
            return v;
        }
        return -1;
    }

    /**
     * The 16649 entry indexes an int[] of tag indices in the attribute table. The result is true
     * when that lookup finds an object.
     */
    public boolean hasTags(DocumentModel document) {
        short[] attrs = getAttrs();
        int v = SprmUtil.getValue(attrs, 16649);
        Object vals = document.getAttrTable().getObject(536870967, v);
        if (vals != null) {
            return true;
        }
        return false;
    }

    /**
     * Two-level lookup: the 16649 value finds the int[] stored under 536870967, and each element
     * finds a tag string stored under 536870966. Returns null when no list exists or it is empty.
     */
    public String[] getTags(DocumentModel document) {
        String[] tags = null;
        int v = SprmUtil.getValue(getAttrs(), 16649);
        AttrTable at = document.getAttrTable();
        int[] vals = (int[]) at.getObject(536870967, v);
        if (vals != null && vals.length > 0) {
            tags = new String[vals.length];
            for (int i = 0; i < vals.length; i++) {
                tags[i] = (String) at.getObject(536870966, vals[i]);
            }
        }
        return tags;
    }

    /**
     * Each tag string is added to the table, then the array of their indices, and the 16649 entry
     * points at that array; e.g. tags at indices 4 and 7 give {4, 7}, stored as v. A null or empty
     * array removes the entry only if it exists.
     */
    public void setTags(DocumentModel document, String[] tags) {
        if (tags != null && tags.length > 0) {
            AttrTable at = document.getAttrTable();
            int[] vals = new int[tags.length];
            for (int i = 0; i < vals.length; i++) {
                vals[i] = at.addObject(tags[i], 536870966);
            }
            int v = at.addObject(vals, 536870967);
            short[] attrs = getAttrs();
            attrs = SprmUtil.setSprm(attrs, 16649, v);
            setAttrs(attrs);
        } else if (SprmUtil.contains(getAttrs(), 16649)) {
            short[] attrs = getAttrs();
            attrs = SprmUtil.remove(attrs, 16649);
            setAttrs(attrs);
        }
    }

    /**
     * A non-null style is turned into an AttributeSet2 through BookmarkManager.applyStyle and
     * registered with the style manager. The returned index becomes the level. A null style
     * registers null attributes.
     */
    public void attachContext(DocumentModel doc, CharacterStyle ctx) {
        this.context = ctx;
        AttributeSet2 parent = this.context == null ? null : new AttributeSet2();
        if (this.context != null) {
            parent = BookmarkManager.applyStyle(doc, this.context, parent);
        }
        setAttrValue(doc.getStyleManager().addStyle((parent != null ? parent.getRawAttributes(doc) : null), 268435470));
    }

    public void setContext(CharacterStyle style) {
        this.context = style;
    }

    public CharacterStyle getContext() {
        return this.context;
    }

    /**
     * The caret moves to the start, and the formatting of the current range is captured before any
     * edit so inserted text can reuse it. An empty name on type 7 leaves five spaces; on other
     * types it clears the range and removes the mark by label.
     */
    @Override
    public void setText(DocumentBody body, String newName) {
        TextEditor ce = body.getEditor();
        DocumentModel doc = body.getModel();
        ce.getCaret().setPosition(readStart(doc));
        newName = DocumentActions.normalizeNewlines(newName);
        long start = readStart(doc);
        long end = readEnd(doc);
        FontAttributes attrs = DocumentActions.getBorderArray(ce, new long[]{1L, 0, start, end});
        if (newName == null || newName.equals("")) {
            if (getType() == 7) {
                insertText(ce, start, "     ", ce.getModel().getCellRef(start, end, true));
            } else {
                DocumentActions.clearRangeAt(ce, start, end - start);
                ((MarkManager) doc.getHandler(0)).removeMark(this.label);
            }
            return;
        }
        if (getType() == 7) {
            insertText(ce, start, newName, ce.getModel().getCellRef(start, end, true));
            return;
        }
        // A collapsed range cannot widen by itself as text is inserted, so both ends are set again
        // around the new text.
        long newEnd = start + newName.length();
        if (start == end) {
            DocumentActions.insertTextAt(ce, start, newName, attrs);
            setStartOffset(start, doc);
            setEndOffset(newEnd, doc);
        } else {
            ShapeNode table = TableHelper.findTableContaining(doc, start);
            if (table != null) {
                PageLayout p1 = table.getCellAtOffset(start, doc);
                PageLayout p2 = table.getCellAtOffset(end, doc);
                if (p1 != null && p2 != null && p1.getIndex() != p2.getIndex()) {
                    // The range spans cells: keep the new text in the first cell and clear the rest.
                    DocumentActions.insertTextAt(ce, start, newName, attrs);
                    // Trace: start 10, a 3-character name gives newEnd 13. If the first cell ends
                    // at 20, end becomes 19 and 13..19 is cleared. The first cell's end mark
                    // shifts to 13, so newEnd becomes 19 + 1 - 6 = 14, the first offset of the
                    // next cell, and the rest of the range up to readEnd is cleared.
                    end = table.getCellAtOffset(start, doc).getEnd() - 1L;
                    DocumentActions.clearRangeAt(ce, newEnd, end - newEnd);
                    newEnd = end + 1L - (end - newEnd);
                    DocumentActions.clearRangeAt(ce, newEnd, readEnd(doc) - newEnd);
                    return;
                }
            }
            insertText(ce, start, newName, ce.getModel().getCellRef(start, end, true));
        }
    }

    /**
     * Skips the elements the style manager flags as skipped at the start, inserts the new text,
     * then removes the old text that follows it.
     */
    private void insertText(TextEditor ce, long start, String newName, CellRef ref) {
        DocumentModel doc = ce.getDocument();
        long oldStart = readStart(doc);
        long oldEnd = readEnd(doc);
        doc.getText(start, oldEnd - start);
        if (oldEnd > start) {
            boolean result = true;
            while (result) {
                DocElement element = doc.getElementAt(start);
                result = doc.getStyleManager().isSkipped(element);
                if (result) {
                    start++;
                }
            }
        }
        ce.insertString(start, newName, ref, false);
        // Handles are read again because the insertion moved them. A trailing newline is kept out
        // of the cleared span; e.g. new text "new" at 10 with the end now at 23 on a newline
        // clears 13..22.
        oldStart = readStart(doc);
        oldEnd = readEnd(doc);
        if (doc.getString(oldStart, oldEnd - oldStart).endsWith("\n"))
            oldEnd--;
        long newEnd = start + newName.length();
        DocumentActions.clearRangeAt(ce, newEnd, oldEnd - newEnd);
        ce.getCaret().setPosition(newEnd);
    }

    @Override
    public void setUserData(Object[] userData) {
        this.userData = userData;
    }

    @Override
    public Object[] getUserData() {
        return this.userData;
    }

    @Override
    public void applyChange(DocumentBody body, int mode, String text) {
        // Mode 1 renames the mark to text; every other mode removes it. Either way the editor is
        // repainted, the caret is flagged as changed and the view is updated with code 15.
        MarkManager book = (MarkManager) body.getModel().getHandler(0);

        switch (mode) {
            case 1:
                book.renameMark(this, text);
                break;

            case 0:
            default:
                book.removeMarkObject(this);
                break;
        }
        TextEditor to = body.getEditor();
        to.repaint();
        to.getCaret().setChanged(true);
        to.getActionHandler().updateView(to, 15);
    }

    @Override
    public boolean endsAtCellBoundary(DocumentBody body) {
        DocumentModel doc = body.getModel();
        long pos = readEnd(doc);
        ShapeNode table = TableHelper.getTableAt(pos, doc);
        boolean result = false;
        if (table != null) {
            PageLayout layout = table.getCellAtOffset(pos, doc);
            if (layout != null && (layout.getEnd() == pos || layout.getEnd() - 1L == pos))
                result = true;
        }
        return result;
    }
}
