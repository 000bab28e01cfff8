package app.macro.support.record;

import java.awt.event.InputEvent;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.script.runtime.MacroService;
import emo.macro.model.BinderImpl;

/**
 * Writes typed text, tabs and the bookmark list settings of a text window into the macro being
 * recorded, through the macro controller. Typed text goes to the controller's text buffer, so
 * text typed in a row becomes one insertAfter statement; the other actions become one statement
 * each. Nothing is written while the editor's window does not record a macro or before the macro
 * controller is made.
 */
public final class ActionLogger {

    /** The element code of typed text: the controller merges text of this element typed in a row. */
    private static final int TYPED_TEXT = 1009;

    private ActionLogger() {
    }

    /** The macro controller while the editor's window records a macro, else null. */
    private static BinderImpl recorder(TextEditor editor) {
        if (!EditorHelper.isMacroRecording(editor)) {
            return null;
        }
        return MacroService.getController();
    }

    /** Appends one statement to the macro being recorded from the editor's window. */
    private static void append(TextEditor editor, String statement) {
        BinderImpl recorder = recorder(editor);
        if (recorder != null) {
            recorder.recordCommand(statement);
        }
    }

    /** Records text typed at the selection; text typed in a row is merged into one statement. */
    public static void recordInput(TextEditor editor, String text) {
        BinderImpl recorder = recorder(editor);
        if (recorder != null && text != null && !text.isEmpty()) {
            recorder.recordText(text, "WpSelection.insertAfter(\"", TYPED_TEXT);
        }
    }

    /** Records a tab character inserted at the caret by the Tab key. */
    public static void logInsert(TextEditor editor) {
        append(editor, "WpSelection.insertAfter(\"\\t\");\n");
    }

    /** Records whether the bookmark list shows the hidden bookmarks. */
    public static void logHidden(TextEditor editor, boolean showHidden) {
        append(editor, "ActiveDocument.Bookmarks.ShowHidden = " + (showHidden ? "True" : "False"));
    }

    /** Records the order of the bookmark list: 0 by name, 1 by position in the document. */
    public static void logSortMode(TextEditor editor, int mode) {
        append(editor, "ActiveDocument.Bookmarks.DefaultSorting = " + mode);
    }

    /**
     * The mode argument of the WpSelection move statements for the key modifiers of a move:
     * "0" plain, "1" with Shift (the selection is extended), "2" with Ctrl (by a word or a
     * paragraph), "3" with both. Other modifiers are left out.
     */
    public static String getUnitName(int modifiers) {
        int mode = 0;
        if ((modifiers & (InputEvent.SHIFT_MASK | InputEvent.SHIFT_DOWN_MASK)) != 0) {
            mode |= 1;
        }
        if ((modifiers & (InputEvent.CTRL_MASK | InputEvent.CTRL_DOWN_MASK)) != 0) {
            mode |= 2;
        }
        return String.valueOf(mode);
    }
}
