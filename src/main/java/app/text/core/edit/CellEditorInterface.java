package app.text.core.edit;

/**
 * The cell editor a text editor works for (a sheet cell or a table cell being typed into): it
 * decides which edits the text editor may make in the range it holds.
 */
public interface CellEditorInterface {

    /** Whether the range of size characters from sel may be edited; context is the kind of edit. */
    boolean canEdit(long sel, long size, int context);

    /** Checks the ranges that ranges holds: 0 where all of them may be edited, another value where one may not. */
    int checkRanges(long[] ranges);

    /**
     * The edit state of the range of size characters from sel: 0 where the range may be edited,
     * another value (the reason) where it may not. context is the kind of edit asked for.
     */
    int getEditState(long sel, long size, int context);
}
