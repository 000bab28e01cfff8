package app.sheet.selection;

import java.util.EventListener;

/**
 * A part that follows the cell selection of a sheet view: it is told of each change of a
 * {@link CellSelection} by a {@link SelectionEvent} whose source is that selection.
 */
public interface CellSource extends EventListener {

    /** The selection given as the event's source changed. */
    void onSelection(SelectionEvent e);
}
