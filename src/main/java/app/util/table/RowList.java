package app.util.table;

import java.util.ArrayList;

/**
 * The rows of a laid-out table in order, kept by the table's layout controller.
 */
public class RowList extends ArrayList<Object> {

    public RowList(int capacity) {
        super(capacity);
    }

    /** The row at index, as the layout row it is. */
    public app.layout.flow.LayoutRow getRow(int index) {
        return (app.layout.flow.LayoutRow) get(index);
    }

}
