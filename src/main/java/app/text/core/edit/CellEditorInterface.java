package app.text.core.edit;

/**
 * The cell editor a text editor works for (a sheet cell or a table cell being typed into): it
 * decides which edits the text editor may make in the range it holds.
 */
public interface CellEditorInterface {

    /**
     * The edit state of the range of size characters from sel: 0 where the range may be edited,
     * another value (the reason) where it may not. context is the kind of edit asked for.
     */
    int getEditState(long sel, long size, int context);
}
