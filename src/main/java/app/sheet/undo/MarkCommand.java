package app.sheet.undo;

import sheet.edit.Command;
import app.sheet.edit5.SheetEditor;
import app.imagecache.DocumentModel;

/**
 * Marks slides of a presentation whose content is rebuilt from the outline text when the edit is
 * taken back or done again. The outline editor records one before it changes the text (refresh on
 * undo, once the text is back) and one after it (refresh on redo, once the text is changed again),
 * so each slide shows its own rows in both directions.
 */
public final class MarkCommand extends Command {

    private DocumentModel document;
    private int[] indexes;
    private boolean refreshOnUndo;

    /**
     * Marks one slide. With undo true the slide is refreshed on undo; with false on redo.
     */
    public MarkCommand(DocumentModel document, int index, boolean undo) {
        this(document, new int[]{index}, undo);
    }

    /**
     * Marks several slides; an index given twice is refreshed once.
     */
    public MarkCommand(DocumentModel document, int[] indexes, boolean undo) {
        this.document = document;
        this.indexes = indexes;
        this.refreshOnUndo = undo;
    }

    @Override
    public void release() {
        this.document = null;
        this.indexes = null;
        super.release();
    }

    @Override
    public boolean undo() {
        if (refreshOnUndo) {
            refresh();
        }
        return super.undo();
    }

    @Override
    public boolean redo() {
        if (!refreshOnUndo) {
            refresh();
        }
        return super.redo();
    }

    // refreshUniqueRows sorts its array in place, so it gets a copy and the marks stay as given.
    private void refresh() {
        if (document != null && indexes != null && indexes.length > 0) {
            SheetEditor.refreshUniqueRows(indexes.clone(), document);
        }
    }
}
