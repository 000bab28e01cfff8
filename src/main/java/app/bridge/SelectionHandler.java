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
        this.owner.previousAnchor = this.owner.selectionAnchor;
        long selStart = evt.getStart();
        long selEnd = evt.getEnd();
        this.owner.selectionAnchor = evt.getEditor().getDocument().getPositionRegistry().addAnchor(selStart, true);
        this.owner.onSelectionChanged(selStart, selEnd, false);
    }
}
