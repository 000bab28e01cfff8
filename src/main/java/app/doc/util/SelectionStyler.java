/*
 * Works out the input attributes that typing at the caret or over a selection should use. It reads
 * the attribute set of the run next to a position and removes attributes that must not carry over.
 * updateSelection and setSelectionRange store the result in attributes. The getRange methods all
 * lead to computeRange, which caches its result against anchor so a repeated collapsed query at
 * that point returns the stored set. The highlighted, selecting and dirty flags, driven by
 * updateHighlight and clearHighlight, decide which run is read and whether a color boundary is
 * honoured.
 */
package app.doc.util;

import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;

import java.awt.Color;

public class SelectionStyler {
    protected AttributeSet2 attributes;
    /**
     * Position at which attributes is valid, or -1 for none; setRange sets both together.
     */
    protected long anchor = -1L;
    protected TextEditor component;
    protected boolean visible;
    protected boolean selecting;
    protected boolean highlighted;
    protected boolean dirty;
    protected boolean locked;
    protected boolean debugEnabled;

    public SelectionStyler(TextEditor component) {
        this.component = component;
        this.attributes = new AttributeSet2();
    }

    public boolean isLocked() {
        return this.locked;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean newVisible) {
        this.visible = newVisible;
    }

    public void setHighlighted(boolean newHglite) {
        this.highlighted = newHglite;
    }

    public boolean isHighlighted() {
        return this.highlighted;
    }

    public void setSelecting(boolean selecting) {
        this.selecting = selecting;
    }

    public boolean isHighlightActive() {
        return this.highlighted;
    }

    public void setAttributes(AttributeSet2 attrs) {
        this.attributes = attrs;
    }

    public void setRange(long anchor, AttributeSet2 attrs) {
        this.anchor = anchor;
        this.attributes = attrs;
    }

    public void clearAnchor() {
        this.anchor = -1L;
    }

    public CellRef getAttributes() {
        return this.attributes;
    }

    public void updateSelection() {
        // While selecting is true the stored attributes stay frozen. Otherwise they are recomputed
        // over the caret's dot and mark, ordered ascending.
        if (!this.selecting && this.component.getCaret() != null) {
            long start = this.component.getCaret().getDot();
            long end = this.component.getCaret().getMark();
            this.attributes = (AttributeSet2) this.getRangeBetween(Math.min(start, end),
                    Math.max(start, end), true);
        }
    }

    public void setSelectionRange(long start, long end) {
        this.attributes = (AttributeSet2) this.getRangeBetween(start, end, true);
    }

    public CellRef getRange(long pos) {
        return this.getRangeBetween(pos, pos, true);
    }

    public CellRef getRangeAt(long pos, boolean shrink) {
        return this.getRangeBetween(pos, pos, shrink);
    }

    public CellRef getRangeBetween(long start, long end, boolean shrink) {
        return this.computeRange(start, end, shrink, false);
    }

    /**
     * Returns null for a negative position or one without a run, and the cached set for a
     * collapsed query at anchor. Otherwise it copies the attributes of the chosen run into a new
     * AttributeSet2. For editor types other than 7 it then strips layout, style, color and other
     * attributes before returning.
     */
    public CellRef computeRange(long l1, long l2, boolean b1, boolean b2) {
        TextRun run;
        AttributeSet2 as;
        DocumentModel doc = this.component.getDocument();
        CellFormat format = doc.getEditor();
        boolean aligned;
        boolean atStart;
        long cs;
        int fl;
        if (l1 >= 0L && l2 >= 0L) {
            cs = l1;
            if (doc.getLeafElement(l1) == null) {
                return null;
            }

            long ce = doc.getParagraphStart(l1);
            long ue = doc.getParagraphEnd(l1);
            aligned = l1 == ce;
            run = doc.getLeafElement(l1);
            if (run == null) {
                return null;
            }

            // A collapsed query at the cached anchor reuses the stored set; any other query
            // invalidates the cache.
            if (l1 == l2 && l1 == this.anchor) {
                return this.attributes;
            }

            this.anchor = -1L;
            atStart = run.getStartOffset(doc) == l1;
            // For a collapsed position the character before it supplies the attributes. Inside a
            // run and not at paragraph start, cs steps back one; for example, a caret at 12 in a
            // run starting at 10 reads position 11. At a run start it steps back only when
            // highlighted and the run's list index is below 0, and at paragraph start only for
            // editor types other than 7.
            if (l1 == l2) {
                if (!aligned && !atStart) {
                    --cs;
                } else if (atStart && this.highlighted && (!aligned || this.component.getEditorType() != 7)
                        && (format.getListIndex(run) == -1 || format.getListIndex(run) < -1)) {
                    --cs;
                }
            }

            // adjustStart moves cs out of a stretch of runs with layout bits 1.
            cs = this.adjustStart(cs, ce, ue);

            if (this.debugEnabled) {
                System.out.println(new StringBuilder("\u66f4\u65b0\u8f93\u5165\u5c5e\u6027\uff1a\u7269\u7406\u4f4d\u7f6e:\u3000")
                        .append(l1).append("\u903b\u8f91\u4f4d\u7f6e\uff1a").append(cs).toString());
            }

            run = doc.getLeafElement(cs);
            // When no run exists at the adjusted position, the previously stored attributes are
            // returned.
            if (run == null) {
                return this.attributes;
            }

            as = new AttributeSet2(run.getCellRef(), doc);
            // Editor type 7 gets the run's attributes without any filtering.
            if (this.component.getEditorType() == 7) {
                return as;
            }
        } else {
            return null;
        }

        CellRef st = null;
        TextRun readRun1 = doc.getLeafElement(l1);
        CellRef st1 = readRun1.getCellRef();
        // st is the cell of the character before l1, or l1's own cell when l1 starts its
        // paragraph; hasStyle receives both.
        if (l1 > doc.getParagraphStart(l1)) {
            st = doc.getLeafElement(l1 - 1L).getCellRef();
        } else {
            st = st1;
        }

        fl = format.getFlags16040(as);
        int layoutBits = format.getLayoutBits(as);
        if (fl > 0 || layoutBits > 0) {
            // Layout bits 1 always clear the four layout and style values; layout bits 2 clear
            // them only for a collapsed position.
            if (layoutBits == 2 && l1 == l2) {
                format.setLayoutBitsShifted(as, 0);
                format.setLayoutBits(as, 0);
                format.setAttr297(as, 0);
                format.setStyleIndex(as, 0);
            }

            if (layoutBits == 1) {
                format.setLayoutBitsShifted(as, 0);
                format.setLayoutBits(as, 0);
                format.setAttr297(as, 0);
                format.setStyleIndex(as, 0);
            }
        }

        // locked records hasStyle's result for isLocked; when it is true, four more attributes are
        // removed.
        this.locked = this.hasStyle(as, st1, st, l1, l2);
        if (this.locked) {
            as.removeAttribute(32728);
            as.removeAttribute(-307);
            as.removeAttribute(32727);
            as.removeAttribute(32726);
        }

        // At a run or paragraph start, boundary is true and needsColorBoundary returns false, so
        // the color is kept. Elsewhere the color is dropped when only one side of l1 has a color.
        if (format.getColor287(as) != null) {
            boolean boundary = false;
            if (atStart || aligned) {
                boundary = true;
            }

            if (this.needsColorBoundary(boundary, l1)) {
                as.removeAttribute(-287);
            }
        }

        if (as.hasAttribute(-5)) {
            as.removeAttribute(-5);
        }

        // These five attributes are removed from every filtered result.
        as.removeAttribute(109);
        as.removeAttribute(-58);
        as.removeAttribute(-141);
        as.removeAttribute(16362);
        as.removeAttribute(16363);
        return as;
    }

    /**
     * Returns pos unchanged unless the run there has layout bits 1, because the early-return test
     * reduces to layoutBits != 1. Otherwise it walks forward by boundaries, stepping back one so
     * each step stays inside a segment. Once the cursor reaches the start of the original run it
     * walks backward with getPreviousBoundary instead. It returns the first position whose run has
     * other layout bits.
     */
    protected long adjustStart(long pos, long ss, long se) {
        DocumentModel doc = this.component.getDocument();
        CellFormat format = doc.getEditor();
        long cursor = pos;
        TextRun run1 = doc.getLeafElement(pos);
        if (run1 == null) {
            return pos;
        } else {
            int fl = format.getFlags16040(run1);
            int layoutBits = format.getLayoutBits(run1);
            TextRun readRun = doc.getLeafElement(pos);
            long runStart = readRun.getStartOffset(doc);
            if (fl <= 0 && layoutBits <= 0 || layoutBits != 1) {
                return pos;
            } else {
                boolean fwd = true;
                long boundPos = doc.getNextBoundary(pos);
                if (boundPos > runStart) {
                    cursor = boundPos - 1L;
                } else {
                    cursor = boundPos;
                }

                TextRun run = doc.getLeafElement(cursor);

                while (format.getLayoutBits(run) == 1) {
                    if (cursor <= runStart) {
                        fwd = false;
                    }

                    if (fwd) {
                        cursor = doc.getNextBoundary(cursor);
                        if (cursor > runStart) {
                            --cursor;
                            run = doc.getLeafElement(cursor);
                        }
                    } else {
                        cursor = doc.getPreviousBoundary(cursor);
                        run = doc.getLeafElement(cursor);
                    }
                }

                return cursor;
            }
        }
    }

    public boolean isSpecialSegment(AttributeSet2 attrs, CellRef pc1,
                                    CellRef c, long pos1, long pos2) {
        return false;
    }

    public boolean hasStyle(AttributeSet2 attrs, CellRef pc1, CellRef pc2,
                            long pos1, long pos2) {
        return false;
    }

    /**
     * Returns true only when check is false, dirty is off, and exactly one side has a color287
     * value. The sides are the character before pos within its paragraph and the character at pos.
     * Colors are compared by reference, so two distinct non-null Color objects give false.
     */
    public boolean needsColorBoundary(boolean check, long pos) {
        if (check) {
            return false;
        } else {
            DocumentModel doc = this.component.getDocument();
            CellFormat format = doc.getEditor();
            CellRef lc;
            TextRun run;
            if (pos > doc.getParagraphStart(pos)) {
                lc = doc.getLeafElement(pos - 1L).getCellRef();
            } else {
                lc = null;
            }

            run = doc.getLeafElement(pos);
            CellRef rc = run.getCellRef();
            Color lcolor = lc == null ? null : format.getColor287(lc);
            Color rcolor = format.getColor287(rc);
            if (lcolor != rcolor) {
                if (this.dirty) {
                    return false;
                }

                if (lcolor == null || rcolor == null) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * When there is a selection or the caret is not at paragraph start, highlighting is turned on
     * and the attributes are recomputed. selecting is then set to freeze them. updateSelection
     * must run before selecting is set, since it does nothing while selecting is true.
     */
    public void updateHighlight() {
        if (this.component.getCaret() == null) {
            return;
        }

        long caret = this.component.getCaret().getDot();
        if (caret != this.component.getCaret().getMark()
                || caret != this.component.getDocument().getParagraphStart(caret)) {
            this.highlighted = true;
            this.dirty = true;
            this.updateSelection();
            this.selecting = true;
        }
    }

    public void clearHighlight() {
        this.highlighted = false;
        this.selecting = false;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    /**
     * Releases the attribute set and drops the component reference, after which the styler cannot
     * be used.
     */
    public void release() {
        if (this.attributes != null) {
            this.attributes.release();
        }

        this.attributes = null;
        this.component = null;
    }

}
