package app.text.layout3;

import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.text.run.BaseLayout;

/**
 * A layout node for an object that stands in the text flow (DrawObjectFactory: style order 1 and
 * node type 12 give type 24, style order -48 and node type 13 give type 25). The type is the
 * node's type, so callers tell the two kinds apart by getType, getNodeType or kind.
 */
public class FlowItem extends BaseLayout {

    /** Set when the item was selected from the keyboard (the caret stepped onto it). */
    public boolean keyboardSelected;

    /** Whether the item's range holds revision attributes (RevisionTips.isInRange), set at layout. */
    private boolean rangeFlag;

    /** A node for run of doc, of type 24 or 25. */
    public FlowItem(DocumentModel doc, TextRun run, int type) {
        super(run);
        this.type = (short) type;
        this.document = doc;
    }

    /** Records whether the item's range holds revision attributes. */
    public void setRangeFlag(boolean inRange) {
        this.rangeFlag = inRange;
    }
}
