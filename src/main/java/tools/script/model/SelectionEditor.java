package tools.script.model;

import tools.word.model.Host;

/**
 * An editor's permission over the ranges of a document that one person (or everyone) may edit:
 * its ranges are found one after another, and the permission is applied or taken away.
 */
public interface SelectionEditor {

    /** Applies the permission to the ranges it holds, removing the ranges that are unchanged. */
    void applyChanges();

    /** Takes the permission away from all of its ranges. */
    void undo();

    /** The title shown for the editor. */
    String getTitle();

    /** The name of the editor the permission is for. */
    String getName();

    /** The next range the editor may edit, searching on from the last one found. */
    Host getRange();

    /** Selects every range the editor may edit and hands back the selection. */
    Host getFullRange();

    /** Lets go of what the permission holds. */
    void release();
}
