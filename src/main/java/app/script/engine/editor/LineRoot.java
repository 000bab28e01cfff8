package app.script.engine.editor;

import javax.swing.text.Element;

/**
 * The lines of a code document, numbered from 0.
 */
public class LineRoot {

    private final Element root;

    LineRoot(Element root) {
        this.root = root;
    }

    /** The number of the line that holds the offset. */
    public int getElementIndex(int offset) {
        return root.getElementIndex(offset);
    }

    public LineElement getLine(int index) {
        return new LineElement(root.getElement(index));
    }
}
