/*
 * Keeps the canvasEditor of a JalsaLioTextDialog in step with keyboard focus. On both gain and
 * loss it refreshes CommentManager items when that is allowed, sets the cursor state and repaints.
 * Losing focus also clears CommentManager.focusPending, which stops RefreshTimer from repainting
 * the canvas.
 */
package app.comment2;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

class FocusHandler implements FocusListener {

    boolean focused;

    final JalsaLioTextDialog editor;

    public FocusHandler(JalsaLioTextDialog e) {
        this.editor = e;
        focused = false;
    }

    public void focusGained(FocusEvent evt) {
        focused = true;
        // Items are refreshed only when CommentManager has types and bit 0 of dirtyFlags is clear;
        // for example, dirtyFlags 3 skips the refresh and 2 allows it.
        if (CommentManager.hasTypes() && ((CommentManager.dirtyFlags & 1) == 0)) {
            CommentManager.refreshItems(editor.canvasEditor);
        }
        CommentManager.updateCursor(editor.canvasEditor, true, false);
        editor.canvasEditor.repaint();
    }

    public void focusLost(FocusEvent evt) {
        focused = false;
        if (CommentManager.hasTypes() && ((CommentManager.dirtyFlags & 1) == 0)) {
            CommentManager.refreshItems(editor.canvasEditor);
        }
        // Cleared before the cursor is applied, so the timer's repaint loop ends once focus has
        // left.
        CommentManager.focusPending = false;
        CommentManager.applyCursor(editor.canvasEditor, true, false, false);
        editor.canvasEditor.repaint();
    }
}
