/*
 * A pooled edit that applies a style over a text span and can restore each paragraph's previous
 * attributes. init records, for every paragraph the span touches, the attribute id transferred
 * into the shared document's table, the paragraph index and a copy of its attribute array. redo
 * applies the source style, at targetIndex when one is set. undo transfers each recorded id back,
 * releases it and rewrites the paragraphs under the write lock, firing one change event. Instances
 * come from and return to the AlignParams pool through obtain, dispose and clearPool.
 */
package app.sheet.task;

import emo.doors.ConfigStore;
import emo.doors.AttrTable;
import emo.doors.Document2;

import app.attrs.AttributeSet2;
import app.attrs.ChangeEvent2;
import app.style2.WpDocument;

import java.util.ArrayList;

public class StyleCopyTask extends app.text.attrs.edit.BaseEdit {

    private app.core.model.text.DocumentModel sheet;
    private long startPosition;
    private long length;
    app.core.model.text.CellRef sourceStyle;

    ArrayList pendingEntries = new ArrayList();
    ArrayList savedStyles = new ArrayList();
    int targetIndex = -1;

    StyleCopyTask(app.core.model.text.DocumentModel sheet) {
        this.sheet = sheet;
    }

    /**
     * Returns this so a pooled instance can be set up and handed out in one expression.
     */
    StyleCopyTask init(app.core.model.text.DocumentModel sheet,
                        long start, long length, app.core.model.text.CellRef style) {
        this.sheet = sheet;
        this.startPosition = start;
        this.length = length;
        final Document2 doc = sheet.getEnvironment().getDocument();
        final Document2 srcDoc = ConfigStore.getSharedDocument(doc);
        if (style != null) {
            if (style instanceof AttributeSet2) {
                // The source style is captured as an AttributeSet2: a cloned copy when it already
                // is one, otherwise a new set built from its attributes for this sheet.
                this.sourceStyle = (AttributeSet2) ((AttributeSet2) style).clone();
            } else {
                this.sourceStyle = new AttributeSet2(style.getAttributes(sheet));
            }
            if (style != null){
                short[] comb = style.getAttributes(sheet);
                // The style's attribute array is retained in this document's attribute table under
                // a fixed code.
                doc.getAttrTable().retainAttr(comb,
                        268435469);
            }

        }
        // The span end is inclusive: start 10 with length 5 gives end 14, and a length of 0 or
        // less keeps end at start, so one paragraph is still examined.
        long end = start;
        if (length > 0) {
            end = end + length - 1;
        }
        // Nothing is recorded when the start position has no elements, and undo then has nothing
        // to restore.
        if (sheet.getElementCount(start) > 0) {
            int level = sheet.getEnvironment().getLevel();
            int pstart = sheet.getParagraphIndex(start);
            int pend = sheet.getParagraphIndex(end);
            for (int i = pstart; i <= pend; i++) {
                app.core.model.text.TextRun attr = sheet.getParagraph(start, i);
                if (attr != null) {
                    int pos = attr.getAttrId();
                    int nid = AttrTable.transferAttr(
                            doc.getAttrTable(), srcDoc.getAttrTable(),
                            268435468, pos, level);
                    // Two values go into pendingEntries per paragraph and one into savedStyles, so
                    // pair k (entries 2k and 2k+1) matches savedStyles[k].
                    pendingEntries.add(nid);
                    pendingEntries.add(i);
                    savedStyles.add(copyShorts(attr.getAttributes()));
                }
            }
            return this;
        }
        return this;
    }

    private short[] copyShorts(short[] src) {
        if (src == null) {
            return null;
        }
        return (short[]) src.clone();
    }

    @Override
    public boolean redo() {
        super.redo();
        // targetIndex stays -1 unless setTargetIndex is called, which selects plain attribute
        // application.
        if (targetIndex != -1) {
            ((WpDocument)sheet).applyStyleAt(
                    startPosition, length, sourceStyle, targetIndex);
        } else {
            ((WpDocument)sheet).applyAttributes(
                    startPosition, length, sourceStyle);
        }
        return true;
    }

    @Override
    public boolean undo() {
        super.undo();
        final int count = pendingEntries.size();
        if (count > 0) {
            final Document2 doc = sheet.getEnvironment().getDocument();
            final Document2 srcDoc = ConfigStore.getSharedDocument(doc);
            int level = sheet.getEnvironment().getLevel();
            // Entries come in pairs of id and paragraph index, so 6 recorded entries restore 3
            // paragraphs.
            int old_id[] = new int[count / 2];
            int idx[] = new int[count / 2];
            int attrID = 0;
            for (int i = 0; i < count; i += 2) {
                attrID = (Integer) pendingEntries.get(i);
                // Each id is transferred back from the shared table into this document's table,
                // and that id is then released in this document's table.
                old_id[i / 2] = AttrTable.transferAttr(
                        srcDoc.getAttrTable(), doc.getAttrTable(),
                        268435468, attrID, level);
                doc.getAttrTable().releaseAttr(-1, -1, -1,
                        268435468, old_id[i / 2], level);
                idx[i / 2] = (Integer) pendingEntries.get(i + 1);
            }
            return applyChanges(idx, old_id);
        }
        return true;
    }

    private boolean applyChanges(int idx[], int old_id[]) {
        try {
            // All paragraph rewrites happen under one write lock and are reported by a single
            // change event covering the whole span.
            sheet.writeLock();
            ChangeEvent2 ce = new ChangeEvent2(sheet, startPosition,
                    length, 4,
                    262144);
            for (int j = 0; j < idx.length; j++) {
                app.core.model.text.TextRun attr = sheet.getParagraph(
                        startPosition, idx[j]);
                if (attr != null) {
                    attr.setAttrId(old_id[j], sheet);
                    // A fresh copy is installed so the stored snapshot stays intact if undo runs
                    // again.
                    attr.setAttributes(copyShorts((short[])
                            savedStyles.get(j)));
                }
            }
            ((WpDocument)sheet).fireChangedUpdate(ce);
        } catch (Exception e) {
            // A failure while applying still reports success, and the lock is released in finally
            // either way.
            return true;
        } finally {
            sheet.writeUnlock();
        }
        return true;
    }
    public void setTargetIndex(int targetIndex) {
        this.targetIndex = targetIndex;
    }
    @Override
    public void dispose() {
        // The instance goes back to the pool, so it must not be used after dispose.
        this.sheet = null;
        // 回收到对象池
        recycle(this);
    }

    @Override
    public long getStart() {
        return startPosition;
    }

    @Override
    public void setStart(long start) {
        this.startPosition = start;
    }

    @Override
    public long getLength() {
        return length;
    }

    @Override
    public void setLength(long len) {
        this.length = len;
    }

    public static StyleCopyTask obtain
            (app.core.model.text.DocumentModel sheet, long start, long length,
             app.core.model.text.CellRef style) {
        return AlignParams.getInstance().obtain(sheet, start, length, style);
    }

    public static void clearPool() {
        AlignParams.getInstance().clear();
    }

    private void recycle(StyleCopyTask stct) {
        AlignParams.getInstance().recycle(stct);
    }
}
