/*
 * Scrolls the document view by one step when a scroll bar arrow button fires, then starts the
 * owner's auto-scroller in the same direction. Each path through actionPerformed is bracketed by
 * notifyTasks(0, …) at the start and notifyTasks(1, …) at the end, so every early return also
 * sends the closing 1.
 */
package g.a9.a.menu;

import emo.system.AppContext2;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import office.text.layout.element.DocumentElement;
import app.editor.input.DocumentViewUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ArrowActionHandler implements ActionListener {
    final ScrollBarUI2 owner;
    /**
     * Only mode 0 scrolls; with any other mode the handler just sends the two notifications.
     */
    private int mode = -1;
    boolean scrolled = false;

    public ArrowActionHandler(final ScrollBarUI2 owner, final int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        DocumentViewUtils.notifyTasks(0, EditorHelper.getActiveEditor(AppContext2.findContext(null)));
        TextEditor editor = null;
        final DocumentElement element = this.owner.getOwnerComponent();
        if (element != null && element.getEditorComponent() instanceof TextEditor) {
            editor = (TextEditor)element.getEditorComponent();
        }
        if (editor != null) {
            // A TextEditor without a model has nothing to scroll, so the handler stops after the
            // closing notification.
            if (editor.getModel() == null) {
                DocumentViewUtils.notifyTasks(1, EditorHelper.getActiveEditor(AppContext2.findContext(null)));
                return;
            }
            if (this.mode == 0) {
                if (!this.owner.scrollBar.isEnabled()) {
                    DocumentViewUtils.notifyTasks(1, EditorHelper.getActiveEditor(AppContext2.findContext(null)));
                    return;
                }
                DocumentViewUtils.refreshVisibleArea(this.owner.getOwnerComponent());
                // 1 when the bottom button was pressed, 0 otherwise
                final int direction = (actionEvent.getSource() == this.owner.bottomButton) ? 1 : 0;
                this.owner.scrollByWheel(direction);
                // The auto-scroller takes the same direction as the single step just taken, with
                // smoothing off, and the scrolled flag records that a step happened.
                this.owner.autoScroller.setDirection(direction);
                this.owner.autoScroller.setSmooth(false);
                this.scrolled = true;
            }
        }
        DocumentViewUtils.notifyTasks(1, EditorHelper.getActiveEditor(AppContext2.findContext(null)));
    }
}
