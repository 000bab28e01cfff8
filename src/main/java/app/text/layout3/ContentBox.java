package app.text.layout3;

import app.doc.model.TextRun;

/**
 * A layout node that holds the text run boxes of a block, stacked along its direction: the
 * children are painted at the box's position and hit tested by their stacked extents.
 */
public class ContentBox extends LayoutNode {

    protected ContentBox(TextRun run) {
        super(run);
    }
}
