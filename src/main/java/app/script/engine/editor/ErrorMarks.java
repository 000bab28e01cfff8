package app.script.engine.editor;

import java.util.ArrayList;
import java.util.List;

/**
 * The places of a script document where the compiler reported errors: each one a range of the
 * text and its message, kept until the errors are cleared.
 */
public class ErrorMarks {

    private final List<Object[]> marks = new ArrayList<Object[]>();

    /** Marks length characters from offset with the compiler's message. */
    public void addMark(int offset, int length, String message) {
        marks.add(new Object[] { Integer.valueOf(offset), Integer.valueOf(length), message });
    }

    public boolean hasMarks() {
        return !marks.isEmpty();
    }

    public void clearMarks() {
        marks.clear();
    }
}
