package app.script.engine.editor;

/**
 * The layer of a script document that the code window paints its error marks from.
 */
public class ErrorLayer {

    private final ErrorMarks marks = new ErrorMarks();

    public ErrorMarks getMarks() {
        return marks;
    }
}
