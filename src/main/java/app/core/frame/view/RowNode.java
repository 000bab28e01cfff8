package app.core.frame.view;

/**
 * A row of a laid-out table, as the frames that hold the rows see it.
 */
public interface RowNode {

    /** Whether the row is hidden and takes no room. */
    boolean isHidden();
}
