package app.api.text;

import tools.script.model.SelectionEditor;

/**
 * The editors (users allowed to change parts of a protected document) whose marks enclose a range
 * of a text document: counted, found by name or by number, and added over the range
 * (app.bridge.FieldFinder).
 */
public interface EditorList {

    /** The number of editor marks that hold the whole range. */
    int count();

    /**
     * The editor of the name, or of the number: -1 everyone, n the n-th distinct name (from 1).
     *
     * @return the editor, or null where there is none
     */
    SelectionEditor find(Object obj);

    /** Gives the editor of the name a mark over the range. */
    SelectionEditor create(String name);
}
