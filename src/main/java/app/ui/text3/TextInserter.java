/*
 * Extends DocumentView with one method that inserts text at an offset for a cell reference and
 * returns a long.
 */
package app.ui.text3;

import app.doc.model.CellRef;
import doc.api.DocumentView;

public interface TextInserter extends DocumentView {

    long insertAt(long position, String text, CellRef cell);

}
