package emo.file.print;

import app.doc.util.TextEditor;
import app.sheet.api.SheetContext;
import tools.word.model.DocumentBody;

import java.awt.Dimension;

import javax.swing.JPanel;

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

    /** The application type of the document shown (1 for a text document). */
    int getAppType();

    /** The body of the document that the view shows. */
    DocumentBody getDocumentBody();

    /** The body shown in the main pane. */
    DocumentBody getPrimaryBody();

    /** The body shown in the second pane of a split view (the primary one while not split). */
    DocumentBody getSecondaryBody();

    /** Whether the view has been closed and let go of its document. */
    boolean isDisposed();

    /** Whether the view shows the document read-only (reading view). */
    boolean isViewMode();

    /** Whether the document holds no content. */
    boolean isEmpty();

    /** Makes this the active view and gives its editor the focus. */
    void activate();

    /** Lets the view go inactive (an embedded view stops showing as active); false when it stays. */
    boolean deactivate();

    /** The editor that is active in the view. */
    TextEditor getActiveEditor();

    /** The kind of the view (1 for a text document view). */
    int getViewType();

    /** Builds the custom bar of the view once, where it is still missing. */
    void ensureCustomBar();

    /** The custom bar of the view, built where it is still missing. */
    JPanel getCustomBar();

    /** Whether the horizontal ruler of the main editor is showing. */
    boolean isRulerShowing();

    /** Shows, hides and lays out the rulers of the given editor. */
    void setupRulers(TextEditor editor);

    /** Runs the help action on the active editor. */
    void performHelpAction();

    /** Ends the editing of the linked frame that holds the caret. */
    void endFrameEditing();

    /** Cancels a pending link insertion of the active editor's shape view. */
    void cancelInsertLink();

    /** Closes the views of the document and lets them go. */
    void disposeDocument();

    /** Sets the view's flag that follows action 402. */
    void setFlagAt(boolean flag);

    /** The view's flag that follows action 402. */
    boolean isFlagAt();

    /** The editor of the second (right) pane, the main one while the view is not split. */
    default TextEditor getRightView() {
        TextEditor aux = getAuxEditor();
        return aux != null ? aux : getMainEditor();
    }

    /** Whether the view is split in two panes. */
    default boolean isSplit() {
        return !isSingleView();
    }

    /** The size at which the editor is shown. */
    default Dimension getEditorSize(TextEditor editor) {
        return editor.getSize();
    }
}
