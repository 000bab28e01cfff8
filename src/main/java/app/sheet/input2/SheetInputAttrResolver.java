/*
 * Works out which character attributes text typed at a caret or selection should take in a sheet
 * cell editor. computeRange looks up the document line and leaf run at the start offset. When a
 * collapsed caret sits on the stored anchor, it returns the cached attributes. Otherwise it picks
 * a source character, maps it through adjustStart to a logical position and builds a fresh
 * attribute set from that run. It then merges in a stored table entry and drops three attributes.
 */
package app.sheet.input2;

import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.doc.util.EditorHelper;
import app.doc.util.SelectionStyler;
import app.doc.util.TextEditor;
import app.style2.SprmUtil;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;

public class SheetInputAttrResolver extends SelectionStyler {
    public SheetInputAttrResolver(TextEditor editor) {
        super(editor);
    }

    @Override
    public CellRef computeRange(long start, long end, boolean extend, boolean update) {
        DocumentModel document = this.component.getDocument();
        CellFormat format = document.getEditor();
        long pos = start;
        // A negative offset, an offset with no line, or one with no leaf run yields null.
        if (start >= 0L && end >= 0L) {
            if (document.getLineAt(pos) == null) {
                return null;
            } else {
                long lineStart = document.getLineStart(pos);
                long lineEnd = document.getLineEnd(pos);
                boolean atLineStart = false;
                if (pos == lineStart) {
                    atLineStart = true;
                }

                TextRun run = document.getLeafElement(pos);
                if (run == null) {
                    return null;
                } else if (start == end && start == this.anchor) {
                    return this.attributes;
                } else {
                    // With the anchor cleared, the cached-attribute shortcut above cannot match
                    // until something sets the anchor again.
                    this.anchor = -1L;
                    boolean atRunStart = false;
                    if (run.getStartOffset(document) == pos) {
                        atRunStart = true;
                    }

                    if (start == end) {
                        // a collapsed caret takes the attributes of the preceding character
                        if (!atLineStart && !atRunStart) {
                            --pos;
                        } else if (atRunStart && this.highlighted && !atLineStart && (format.getListIndex(run) == -1 || format.getListIndex(run) < -1)) {
                            --pos;
                        }
                    }

                    long logical = this.adjustStart(pos, lineStart, lineEnd);
                    if (this.debugEnabled) {
                        System.out.println("SSInputAttrManager 更新输入属性：物理位置:　" + start + "逻辑位置：" + logical);
                    }

                    TextRun logicalRun = document.getLeafElement(logical);
                    AttributeSet2 attrs = new AttributeSet2(logicalRun.getCellRef(), document);
                    // A positive value under this key names an entry in the document's attribute
                    // table. The entry is merged over the run's own raw attributes, and a missing
                    // entry leaves them as they are.
                    int sprm = SprmUtil.getValue(attrs.getRawAttributes(document), 16610);
                    if (sprm > 0) {
                        short[] stored = document.getAttrTable().getAttrs(CellFormat.mapKind(logicalRun), sprm);
                        if (stored != null) {
                            short[] current = attrs.getRawAttributes(document);
                            attrs.setSprms(document.getEditor().mergeWith(current, stored));
                        }
                    }

                    attrs.removeAttribute(109);
                    attrs.removeAttribute(-58);
                    attrs.removeAttribute(-141);
                    return attrs;
                }
            }
        } else {
            return null;
        }
    }
}
