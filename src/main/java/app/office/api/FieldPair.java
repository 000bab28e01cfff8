package app.office.api;

/**
 * One key/value pair of a content control's pair table, as FieldCollection hands it out.
 */
public interface FieldPair {

    /** Removes this pair from the table. */
    void delete();

    /** The kind of the pair. */
    int getType();

    void setType(int type);

    /** Moves this pair one row down in the table; the last row stays where it is. */
    void moveDown();

    /** Moves this pair one row up in the table; the first row stays where it is. */
    void moveUp();

    /** Brings the pair up to date with the table. */
    void update();

    /** The key of the pair. */
    String getName();

    void setName(String name);

    /** The value of the pair. */
    String getValue();

    void setValue(String value);
}
