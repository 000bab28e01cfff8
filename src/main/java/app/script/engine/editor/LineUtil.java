package app.script.engine.editor;

/**
 * Line numbers of script documents as the compiler and debugger count them, from 1.
 */
public final class LineUtil {

    private LineUtil() {
    }

    /** The number, from 1, of the line that holds the offset. */
    public static int getLineNumber(ScriptDocument doc, int offset) {
        return doc.getDefaultRootElement().getElementIndex(offset) + 1;
    }
}
