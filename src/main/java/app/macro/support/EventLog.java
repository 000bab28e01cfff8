package app.macro.support;

import app.script.runtime.MacroService;
import emo.macro.model.BinderImpl;
import emo.system.AppContext2;

/**
 * Writes the document actions of the dialogs (inserting an object from a file, saving, opening
 * and deleting a version, running a proofing tool) into the macro being recorded, one statement
 * per action, through the macro controller. Nothing is written while the context does not record
 * or before the macro controller is made.
 */
public final class EventLog {

    /** The statements of the proofing tools, by tool: spelling, grammar, thesaurus. */
    private static final String[] TOOL_STATEMENTS = {
        "ActiveDocument.CheckSpelling",
        "ActiveDocument.CheckGrammar",
        "Selection.Range.CheckSynonyms"
    };

    private EventLog() {
    }

    /** Appends one statement to the macro being recorded. */
    private static void append(String statement) {
        BinderImpl recorder = MacroService.getController();
        if (recorder != null) {
            recorder.recordCommand(statement);
        }
    }

    /** Whether the context records a macro now. */
    private static boolean recording(AppContext2 context) {
        return context != null && context.isRecording();
    }

    /** The text as a quoted macro string. */
    private static String quote(String text) {
        return "\"" + (text == null ? "" : text.replace("\"", "\"\"")) + "\"";
    }

    /** Records inserting the file as an embedded object at the selection. */
    public static void record(AppContext2 context, String fileName) {
        if (recording(context)) {
            append("Selection.InlineShapes.AddOLEObject FileName:=" + quote(fileName)
                    + ", LinkToFile:=False");
        }
    }

    /** Records running a proofing tool: 0 spelling, 1 grammar, 2 thesaurus. */
    public static void record(int tool) {
        if (tool >= 0 && tool < TOOL_STATEMENTS.length) {
            append(TOOL_STATEMENTS[tool]);
        }
    }

    /** Records saving a version of the active document with the note as its comment. */
    public static void recordSaveVersion(AppContext2 context, String note) {
        if (recording(context)) {
            append("ActiveDocument.Versions.Save Comment:=" + quote(note));
        }
    }

    /** Records opening the version at the 1-based position, counted from the oldest. */
    public static void recordOpenVersion(AppContext2 context, int index) {
        if (recording(context)) {
            append("ActiveDocument.Versions(" + index + ").Open");
        }
    }

    /** Records deleting the version at the 1-based position, counted from the oldest. */
    public static void recordDeleteVersion(AppContext2 context, int index) {
        if (recording(context)) {
            append("ActiveDocument.Versions(" + index + ").Delete");
        }
    }
}
