package app.api.text;

/**
 * Takes text into the edit history of a document: text inserted, and the pending and queued edits
 * committed.
 */
public interface HistorySink {

    void commitPending();

    boolean insertText(String s);

    void commitQueued();
}
