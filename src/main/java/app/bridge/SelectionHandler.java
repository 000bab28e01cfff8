/*
 * Forwards editor caret events to its EditorBridge owner and updates the index fields they share.
 */
package app.bridge;

import app.api.edit.listener.CellEditorInterface;
import app.doc.util.EditEvent;

class SelectionHandler implements CellEditorInterface {
    final EditorBridge owner;

    SelectionHandler(EditorBridge owner) {
        this.owner = owner;
    }

    // Receives a selection event from the editor infrastructure and forwards it.
    @Override
    public void caretUpdate(EditEvent evt) {
        // The old index is saved before the layout cache supplies the new one from the selection
        // start; empty comments are then repaired over the selection.
        this.owner.previousIndex = this.owner.currentIndex;
        long selStart = evt.getStartIndex();
        long selEnd = evt.getEndIndex();
        this.owner.currentIndex = evt.getEditor().getDocument().getLayoutCache().insert(selStart, true);
        this.owner.repairEmptyComments(selStart, selEnd, false);
    }
}
