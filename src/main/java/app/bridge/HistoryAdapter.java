/*
 * Adapts a TextEditor to the history sink interface. Text goes in through Edits, and a
 * text-changed event follows. Both commit methods reach the editor's history only when Edits
 * reports pending edits for the document.
 */
package app.bridge;

import app.history.record.Edits;
import app.doc.util.TextEditor;

public class HistoryAdapter implements app.api.text.HistorySink {

    private TextEditor document;

    public HistoryAdapter(TextEditor document) {
        this.document = document;
    }

    @Override
    public void commitPending() {
        if (Edits.getPendingCount(document) > 0) {
            document.getHistory().commitPending(document);
        }
    }

    @Override
    public boolean insertText(String s) {
        // The change event fires only when the insert reports success, so a failed insert returns
        // false without notifying listeners.
        boolean ret = Edits.insertText(document, s);
        if (ret) {
            document.getChangeSupport().fireTextChanged(document);
        }
        return ret;
    }

    @Override
    public void commitQueued() {
        if (Edits.getPendingCount(document) > 0) {
            document.getHistory().commitQueued(document);
        }
    }

}
