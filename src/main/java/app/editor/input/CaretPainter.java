package app.editor.input;

import app.doc.util.TextCaret;
import app.doc.util.TextEditor;

import java.awt.Point;
import java.awt.geom.Point2D;

/**
 * The caret of word-processor panes: a TextCaret that also keeps several selected ranges (table
 * cells, column selections) and can be held still while the pane is rebuilt.
 */
public class CaretPainter extends TextCaret {
    private boolean suspended;
    private boolean sticky;
    private boolean frameFlag;

    public CaretPainter(TextEditor editor) {
        super(editor);
    }

    /**
     * Selects from mark to dot.
     */
    public void setSelection(long mark, long dot) {
        setRange(mark, dot, false);
    }

    public void selectRange(long start, long end) {
        setRange(start, end, false);
    }

    public void moveMark(long offset, boolean atEnd) {
        updateMark(offset, true, atEnd);
    }

    public void clearSelection() {
        setPosition(getDot());
    }

    public void showCaretAtDot() {
        scrollToDot(getDot(), isBack());
    }

    public boolean isExtend() {
        return getDot() != getMark();
    }

    public void setScrollLocked(boolean locked) {
        setScrollEnabled(!locked);
    }

    /**
     * A suspended caret neither blinks nor follows edits until it is resumed.
     */
    @Override
    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
        setUpdate(!suspended);
        setPaintEnabled(!suspended);
    }

    public boolean isSuspended() {
        return this.suspended;
    }

    public void setResumed(boolean resumed) {
        setSuspended(!resumed);
    }

    public void setStickyFlag(boolean sticky) {
        this.sticky = sticky;
    }

    public boolean isStickyFlag() {
        return this.sticky;
    }

    /**
     * The caret's origin in view coordinates.
     */
    public Point2D.Float getCaretPoint() {
        return new Point2D.Float(getCaretX(), getCaretY());
    }

    /**
     * Set while the caret stands in a text frame rather than in the body text.
     */
    public void setFrameFlag(boolean frameFlag) {
        this.frameFlag = frameFlag;
    }

    public boolean isFrameFlag() {
        return this.frameFlag;
    }
}
