package app.script.engine.editor;

import javax.swing.text.Element;

/**
 * One line of a code document: where it starts and ends, its line break included.
 */
public class LineElement {

    private final Element line;

    LineElement(Element line) {
        this.line = line;
    }

    public int getStartOffset() {
        return line.getStartOffset();
    }

    public int getEndOffset() {
        return line.getEndOffset();
    }
}
