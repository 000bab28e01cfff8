package app.contentcontrol;

import emo.doors.DoorData;

import app.doc.model.DocumentModel;
import app.doc.util.TextEditor;
import app.style2.CellLookup;

/**
 * The content controls of a text document as its editing code reaches them: the document's
 * content control plug-in (slot 25, an SdtController) and the controls it keeps in row 123 of
 * the document's store, in order of their start.
 */
public final class ContentControls {
    /** Row of the document store that holds the content controls. */
    private static final int CONTROL_ROW = 123;

    private ContentControls() {
    }

    /** The content control plug-in of doc. */
    public static SdtController getFormStore(DocumentModel doc) {
        return (SdtController) doc.getHandler(25);
    }

    /** Whether the store cells hold any content control. */
    public static boolean hasControls(DoorData cells) {
        return CellLookup.getValueCount(cells, CONTROL_ROW) > 0;
    }

    /** The control at index in the store cells. */
    public static ShapeElement getControl(DoorData cells, int index) {
        return (ShapeElement) CellLookup.getValueAt(cells, CONTROL_ROW, index);
    }

    public static ShapeElement getControlOf(DocumentModel doc, int index) {
        return getControl(doc.getDocument(), index);
    }

    /** Puts control in place of the control at index (the caller records the undo). */
    public static void setControl(DocumentModel doc, int index, ShapeElement control) {
        CellLookup.setValue(doc, doc.getDocument(), CONTROL_ROW, index, control);
    }

    /** Index of the innermost control that holds pos, or -1. */
    public static int findControlIndex(DocumentModel doc, long pos) {
        SdtController controller = getFormStore(doc);
        return controller == null ? -1 : controller.findControlIndex(pos);
    }

    /** The innermost control that holds pos, or null. */
    public static ShapeElement getControlAtPosition(DocumentModel doc, long pos) {
        SdtController controller = getFormStore(doc);
        return controller == null ? null : controller.getControlAt(pos, true);
    }

    /** Whether the caret of editor lies in a content control of its document. */
    public static boolean isCaretInControl(TextEditor editor) {
        return getControlAtPosition(editor.getDocument(), editor.getCaret().getDot()) != null;
    }

    /**
     * The innermost control of editor's document that holds the whole selection (selection[2]
     * its start, selection[3] its end), or null.
     */
    public static ShapeElement getControlFor(TextEditor editor, long[] selection) {
        DocumentModel doc = editor.getDocument();
        ShapeElement control = getControlAtPosition(doc, selection[2]);
        if (control == null || control.getPosAttr(doc) < selection[3]) {
            return null;
        }
        return control;
    }

    /**
     * Whether a content control of editor's document lies wholly within start..end (the range
     * contains it).
     */
    public static boolean containsControl(TextEditor editor, long start, long end) {
        SdtController controller = getFormStore(editor.getDocument());
        return controller != null && controller.getControlsIn(start, end, true) != null;
    }

    /**
     * After an edit at pos: drops a control there that only held its placeholder, and brings
     * the controls of that paragraph up to date.
     */
    public static void refreshControl(DocumentModel doc, long pos) {
        SdtController controller = getFormStore(doc);
        if (controller != null) {
            controller.refreshAtRange(pos, pos);
        }
    }

    /**
     * After length characters changed at offset: flags 128 looks for the control inside the
     * range first. See SdtController.refreshAfterEdit.
     */
    public static void updateControlRange(DocumentModel doc, long offset, long length, int flags) {
        SdtController controller = getFormStore(doc);
        if (controller != null) {
            controller.refreshAfterEdit(offset, length, flags);
        }
    }
}
