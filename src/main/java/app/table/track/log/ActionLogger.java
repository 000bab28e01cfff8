package app.table.track.log;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.script.runtime.MacroService;
import emo.macro.model.BinderImpl;

/**
 * Writes the keys and commands of the text editor into the macro being recorded: each action
 * becomes one statement on the selection object ("WpSelection.tabKey();"), appended through the
 * macro controller. Nothing is written while the editor's window does not record a macro or
 * before the macro controller is made.
 */
public final class ActionLogger {

    private ActionLogger() {
    }

    /** Appends one statement to the macro being recorded from the editor's window. */
    private static void append(TextEditor editor, String statement) {
        if (!EditorHelper.isMacroRecording(editor)) {
            return;
        }
        BinderImpl recorder = MacroService.getController();
        if (recorder != null) {
            recorder.recordCommand(statement + ";\n");
        }
    }

    /** The text as a quoted macro string. */
    private static String quote(String text) {
        return "\"" + (text == null ? "" : text.replace("\\", "\\\\").replace("\"", "\\\"")) + "\"";
    }

    /**
     * The statement of a cursor key: arrows move by a character or a line, Home and End go to
     * the line's ends, Page Up and Page Down by a screen; extend is handed on as the statement's
     * extend argument. Null for any other key.
     */
    private static String keyStatement(int keyCode, int extend) {
        switch (keyCode) {
            case 37:
                return "WpSelection.moveLeft(1, 1, " + extend + ")";
            case 39:
                return "WpSelection.moveRight(1, 1, " + extend + ")";
            case 38:
                return "WpSelection.moveUp(5, 1, " + extend + ")";
            case 40:
                return "WpSelection.moveDown(5, 1, " + extend + ")";
            case 36:
                return "WpSelection.homeKey(5, " + extend + ")";
            case 35:
                return "WpSelection.endKey(5, " + extend + ")";
            case 33:
                return "WpSelection.pageUpKey(" + extend + ")";
            case 34:
                return "WpSelection.pageDownKey(" + extend + ")";
            default:
                return null;
        }
    }

    /** Records a cursor key (arrows, Home, End, Page Up, Page Down) with its extend mode. */
    public static void logAction(TextEditor editor, int keyCode, int extend) {
        String statement = keyStatement(keyCode, extend);
        if (statement != null) {
            append(editor, statement);
        }
    }

    /** Records the Tab key: a tab, a deeper outline level or a wider indent, as the key did. */
    public static void logAction(TextEditor editor) {
        append(editor, "WpSelection.tabKey()");
    }

    /** Records Shift+Tab: a higher outline level or a narrower indent, as the key did. */
    public static void logCaretEnd(TextEditor editor) {
        append(editor, "WpSelection.shiftTabKey()");
    }

    /** Records Escape, which drops the pending target of the dialog state. */
    public static void logEdit(TextEditor editor) {
        append(editor, "WpSelection.escapeKey()");
    }

    /** Records selecting the whole table cell the selection reached. */
    public static void logCursorMove(TextEditor editor) {
        append(editor, "WpSelection.expand(12)");
    }

    /** Records moving the focus to the next object. */
    public static void logNext(TextEditor editor) {
        append(editor, "WpSelection.goTo(8, 2)");
    }

    /** Records moving the focus to the previous object. */
    public static void logPrevious(TextEditor editor) {
        append(editor, "WpSelection.goTo(8, 3)");
    }

    /** Records a new paragraph started by Enter. */
    public static void recordInput(TextEditor editor) {
        append(editor, "WpSelection.insertParagraph()");
    }

    /** Records Backspace. */
    public static void recordDeletePrevious(TextEditor editor) {
        append(editor, "WpSelection.typeBackspace()");
    }

    /** Records Delete. */
    public static void recordDeleteNext(TextEditor editor) {
        append(editor, "WpSelection.delete()");
    }

    /** Records a break inserted at the selection; type 0 is recorded as a page break (7). Count is not recorded. */
    public static void recordPageBreak(TextEditor editor, int type, int count) {
        append(editor, "WpSelection.insertBreak(" + (type == 0 ? 7 : type) + ")");
    }

    /** Records a break of the given type inserted at the selection. */
    public static void recordBreak(TextEditor editor, int type, int count) {
        append(editor, "WpSelection.insertBreak(" + type + ")");
    }

    /** Records the font size the size toggle left on the selection. */
    public static void recordToggleSize(TextEditor editor, float size) {
        append(editor, "WpSelection.setFontSize(" + size + ")");
    }

    /** Records toggling the character before the caret to its code (true) or back (false). */
    public static void recordCodeToggle(TextEditor editor, boolean toCode) {
        append(editor, "WpSelection.toggleCharacterCode(" + toCode + ")");
    }

    /** Records a symbol inserted at the selection. */
    public static void recordInsertSymbol(TextEditor editor, String symbol) {
        if (symbol != null && !symbol.isEmpty()) {
            append(editor, "WpSelection.insertSymbol(" + symbol.codePointAt(0) + ", \"\")");
        }
    }

    /** Records text typed at the selection. */
    public static void recordInsertText(TextEditor editor, String text) {
        append(editor, "WpSelection.insertAfter(" + quote(text) + ")");
    }

    /** Records picking up the selection's format with the format painter. */
    public static void recordFormatPainter(TextEditor editor) {
        append(editor, "WpSelection.copyFormat()");
    }

    /** Records widening the indent of the selected paragraphs. */
    public static void logIncreaseIndent(TextEditor editor) {
        append(editor, "WpSelection.increaseIndent()");
    }

    /** Records narrowing the indent of the selected paragraphs. */
    public static void logDecreaseIndent(TextEditor editor) {
        append(editor, "WpSelection.decreaseIndent()");
    }

    /** Records a hanging indent set by the key. */
    public static void recordHangingIndent(TextEditor editor) {
        append(editor, "WpSelection.tabHangingIndent(1)");
    }
}
