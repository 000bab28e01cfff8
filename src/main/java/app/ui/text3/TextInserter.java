package app.ui.text3;

import app.doc.model.CellRef;
import app.api.model.view.DocumentView;

/**
 * Inserts text at a position within the given cell and returns a long position.
 */
public interface TextInserter extends DocumentView {

    long insertAt(long position, String text, CellRef cell);

}
