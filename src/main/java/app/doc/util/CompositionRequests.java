/*
 * Answers input-method queries for an InputMethodController and, as a document listener, drops the
 * controller's commit marks whenever a composition event arrives. Every query except
 * getTextLocation returns null or -1. getTextLocation maps the composition start mark plus the
 * controller's caret character index to a screen rectangle. The controller creates one instance
 * lazily and registers it on the document, so both share the controller's markStart, markEnd,
 * compositionStart and caretCharIndex fields.
 */
package app.doc.util;

import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.doc.model.TextEventListener;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.font.TextHitInfo;
import java.awt.im.InputMethodRequests;
import java.text.AttributedCharacterIterator;

public class CompositionRequests implements InputMethodRequests, TextEventListener {
    /**
     * Shared controller. Its component, marks and caret index are read here, and its markStart and
     * markEnd are reset here.
     */
    final InputMethodController controller;

    protected CompositionRequests(InputMethodController controller) {
        this.controller = controller;
    }

    @Override
    public AttributedCharacterIterator cancelLatestCommittedText(AttributedCharacterIterator.Attribute[] attributes) {
        return null;
    }

    @Override
    public AttributedCharacterIterator getCommittedText(int beginIndex, int endIndex,
                                                        AttributedCharacterIterator.Attribute[] attributes) {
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
    public AttributedCharacterIterator getSelectedText(AttributedCharacterIterator.Attribute[] attributes) {
        return null;
    }

    @Override
    public Rectangle getTextLocation(TextHitInfo pos) {
        Rectangle rect = null;

        try {
            // compositionStart is a layout-cache mark, so getPosition resolves it to the current
            // document offset. Adding caretCharIndex places the rectangle at the caret inside the
            // composed text; for example, a mark at 40 with index 3 gives offset 43.
            rect = this.controller.component.modelToView(
                    this.controller.component.getDocument().getLayoutCache().getPosition(this.controller.compositionStart) + (long) this.controller.caretCharIndex, false);
            if (rect != null) {
                Point point = this.controller.component.getLocationOnScreen();
                // modelToView gives coordinates relative to the component; shifting by the
                // component's screen origin gives the screen coordinates the input method needs.
                rect.translate(point.x, point.y);
            }
        } catch (Exception e) {
            rect = null;
        }

        // Never returns null: when no location could be computed, an empty rectangle at the origin
        // is returned.
        if (rect == null) {
            rect = new Rectangle();
        }

        return rect;
    }

    @Override
    public void onCompositionStarted(TextEvent event) {
        this.clearCompositionState();
    }

    @Override
    public void onCompositionUpdated(TextEvent event) {
        this.clearCompositionState();
    }

    @Override
    public void onCompositionCommitted(TextEvent event) {
        this.clearCompositionState();
    }

    @Override
    public void onCompositionEnded(TextEvent event) {
        this.clearCompositionState();
    }

    /**
     * A markStart of 0 means no marks are held. Otherwise both marks are removed from the layout
     * cache before the fields are zeroed, so the cache keeps no marks that nothing refers to.
     */
    private void clearCompositionState() {
        if (this.controller.markStart != 0) {
            DocumentModel doc = this.controller.component.getDocument();
            doc.getLayoutCache().removeMark(this.controller.markStart);
            doc.getLayoutCache().removeMark(this.controller.markEnd);
        }

        this.controller.markStart = 0;
        this.controller.markEnd = 0;
    }
}
