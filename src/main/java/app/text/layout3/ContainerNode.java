package app.text.layout3;

import app.doc.model.TextRun;

/**
 * A layout node that frames other boxes of a run: the border, shape, column and paragraph frames
 * and the bracket and radical boxes of formulas. It lays out, pools and walks its children as a
 * {@link LayoutNode} does; each kind of frame adds its own painting and hit testing.
 */
public class ContainerNode extends LayoutNode {

    protected ContainerNode(TextRun run) {
        super(run);
    }
}
