/*
 * Exposes a defined name with its reference text, comment, hidden flag, scope and type, plus a
 * remove operation.
 */
package app.sheet.api;

public interface NamedRange {
    Object getOwner();

    void remove();

    String getName();

    String getRefersTo();

    String getComment();

    boolean isHidden();

    int getScope();

    int getType();
}
