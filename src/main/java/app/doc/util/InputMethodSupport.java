/*
 * Answers input-method requests for an editing view and listens for composition events. Only
 * getTextLocation computes anything: it looks up the stored caret offset in the view's layout
 * cache, adds offsetAdjust, and converts the result to a rectangle in screen coordinates. The
 * other request methods return null or -1. Each of the four composition callbacks resets the
 * composition range to -1, -1. All offsets come from the constructor, and only the composition
 * range changes after that.
 */
package app.doc.util;

import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.font.TextHitInfo;
import java.awt.im.InputMethodRequests;
import java.text.AttributedCharacterIterator;

public class InputMethodSupport implements InputMethodRequests, TextEventListener {
    private ActionContext view;

    /**
     * -1 means there is no composition range, and every composition callback resets both ends to
     * this value.
     */
    private int compositionStart = -1;
    private int compositionEnd = -1;
    /**
     * This offset is fixed at construction, so getTextLocation always reports the place of this
     * stored offset, not of wherever the caret is later.
     */
    private int caretOffset = -1;
    private int anchorOffset = -1;
    /**
     * Added to the layout-cache position before modelToView is called; for example, position 40
     * with an adjust of 2 asks for the bounds at 42.
     */
    private int offsetAdjust;


    public InputMethodSupport(ActionContext view, int compositionStart, int compositionEnd, int caretOffset, int anchorOffset, int offsetAdjust) {
        this.view = view;
        this.compositionStart = compositionStart;
        this.compositionEnd = compositionEnd;
        this.caretOffset = caretOffset;
        this.anchorOffset = anchorOffset;
        this.offsetAdjust = offsetAdjust;
    }

    @Override
    public AttributedCharacterIterator cancelLatestCommittedText(AttributedCharacterIterator.Attribute[] attributes) {
        return null;
    }

    @Override
    public AttributedCharacterIterator getCommittedText(int beginIndex, int endIndex, AttributedCharacterIterator.Attribute[] attributes) {
        return null;
    }

    @Override
    public int getCommittedTextLength() {
        return -1;
    }

    @Override
    public int getInsertPositionOffset() {
        return -1;
    }

    @Override
    public TextHitInfo getLocationOffset(int x, int y) {
        return null;
    }

    @Override
    public Rectangle getTextLocation(TextHitInfo info) {
        Rectangle bounds;
        // Any exception during the lookup, including one caused by a null view, document or layout
        // cache, is caught and turned into an empty rectangle, so callers never receive null.
        try {
            bounds = this.view.modelToView(this.view.getDocument().getLayoutCache().getPosition(this.caretOffset) + this.offsetAdjust, false);
            if (bounds != null) {
                // modelToView gives bounds relative to the view, so they are shifted by the view's
                // screen origin; for example, (5,10) on a view at (100,200) becomes (105,210).
                Point screen = this.view.getLocationOnScreen();
                bounds.translate(screen.x, screen.y);
            }
        } catch (Exception e) {
            bounds = null;
        }

        // A null result from modelToView also ends up here, and an empty rectangle at (0,0) is
        // returned instead.
        if (bounds == null) {
            bounds = new Rectangle();
        }

        return bounds;
    }

    @Override
    public AttributedCharacterIterator getSelectedText(AttributedCharacterIterator.Attribute[] attributes) {
        return null;
    }

    @Override
    public void onCompositionBegin(TextEvent event) {
        this.compositionStart = -1;
        this.compositionEnd = -1;
    }

    @Override
    public void onCompositionEnd(TextEvent event) {
        this.compositionStart = -1;
        this.compositionEnd = -1;
    }

    @Override
    public void onCompositionChange(TextEvent event) {
        this.compositionStart = -1;
        this.compositionEnd = -1;
    }

    @Override
    public void onCompositionCommit(TextEvent event) {
        this.compositionStart = -1;
        this.compositionEnd = -1;
    }
}
