/*
 * Extends ActionListener2, so an implementer gets those callbacks too, and adds its own state: a
 * label with optional int flags, flag tests, CompoundEdit objects and ActionList values read by
 * int index, marks by index, and begin, end and commit calls.
 */
package app.doc.model;

import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;

public interface CaretState extends ActionListener2 {
    void setLabel(String label);

    void setLabelWithFlags(String label, int flags);

    boolean hasFlag(int flag);

    boolean isFlagSet(int flag);

    boolean isEmpty();

    boolean isValid();

    void clear();

    String getText();

    String getName();

    boolean isVisible();

    boolean isEnabled();

    void setIndex(int index);

    CompoundEdit getEdit(int index);

    void setEdit(CompoundEdit edit, String name);

    ActionList getActions();

    void addEdit(CompoundEdit edit);

    ActionList getActionsAt(int index);

    int count();

    void begin();

    void end();

    void commit();

    boolean isMarked(int index);

    void setMarked(int index);

    boolean hasMarks();
}
