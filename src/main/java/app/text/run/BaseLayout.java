package app.text.run;

import app.doc.model.TextRun;
import app.text.layout3.Anchor;
import app.text.layout3.LayoutElement;

/**
 * The base of the nodes of the text layout (lines, runs, cells, objects): a layout box made for an
 * element of the document, that other objects and positions can be anchored to.
 */
public abstract class BaseLayout extends LayoutElement implements Anchor {

    protected BaseLayout() {
    }

    protected BaseLayout(TextRun run) {
        super(run, (short) 0);
    }
}
