package app.text.layout3;

import app.doc.model.TextRun;

/**
 * A layout node that lays out the text boxes of a run; its kinds of box add their own painting
 * and caret placement to what {@link LayoutNode} does for them.
 */
public class TextLayoutNode extends LayoutNode {

    protected TextLayoutNode(TextRun run) {
        super(run);
    }
}
