package emo.file.print;

import app.doc.util.TextEditor;
import app.sheet.api.SheetContext;

/**
 * The view of a text document as printing, dialogs and commands reach it: its editors (the one in
 * use, the main one and, while the view is split, the second one) and the host of its embedded
 * sheets.
 */
public interface DocumentHandle {

    /** The editor that has the focus, or the main one when none has. */
    TextEditor getCurrentEditor();

    /** The editor of the main pane. */
    TextEditor getMainEditor();

    /** The editor of the second pane of a split view, or null. */
    TextEditor getAuxEditor();

    /** Whether the view shows one pane, not two. */
    boolean isSingleView();

    /** The host of the sheets embedded in the document. */
    SheetContext getSheetContext();
}
