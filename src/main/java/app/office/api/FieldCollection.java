package app.office.api;

/**
 * The key/value pairs of a content control's pair table, in table order.
 */
public interface FieldCollection {

    /** Puts a pair of key and value into the table at row index and gives it back. */
    FieldPair add(String key, String value, int index);

    /** Empties the table. */
    void clear();

    /** The number of pairs in the table. */
    int getCount();

    /** The pair at row index. */
    FieldPair getItem(int index);

    /** All pairs, in table order. */
    FieldPair[] getItems();
}
