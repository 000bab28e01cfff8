package app.text.layout3;

import app.doc.model.TextRun;

/**
 * A plain line of a text block, laid across the block's full width. DrawObjectFactory hands it out
 * from the wide pool for layout type 2 and rebinds it to its run with setSource; release gives it
 * back to that pool once.
 */
public class WideBlockLayout extends LayoutNode {

    public WideBlockLayout(TextRun textRun) {
        super(textRun);
    }

    @Override
    public Object copy() {
        WideBlockLayout copy = new WideBlockLayout(run);
        copyTo(copy);
        return copy;
    }

    @Override
    public void release() {
        if (!visible) {
            DrawObjectFactory.wideCache.giveBack(this);
            visible = true;
        }
    }
}
