package doc.parse.rtf;

import java.util.Vector;

import app.attrs.AttributeSet2;
import app.document.format.MathFont;
import tools.core.model.values.DefaultValues;

/**
 * The state of the paragraph a reader is in the middle of: its paragraph attributes, its runs
 * (each a text with the attribute set it was read with), the tab stops met in it and its frame
 * properties. When the paragraph ends the runs are written out in order and the node is reset
 * for the next one; readers that keep the paragraphs of a shape hold one node each in a list.
 */
public class ShapeNode {
    /** The paragraph attributes. */
    public AttributeSet2 paraAttrs;
    /** The attributes of the paragraph mark that ends the paragraph. */
    public AttributeSet2 endAttrs;
    /** The texts of the runs, one String each, in reading order. */
    public Vector runTexts = new Vector();
    /** The attribute set of each run, at the same index as its text in runTexts. */
    public Vector runAttrs = new Vector();
    /** The number of runs in runTexts and runAttrs. */
    public int runCount;
    /** The number of tab stops met in the paragraph. */
    public int tabCount;
    /** The alignment of each tab stop met, in order. */
    public Vector<Integer> tabAlignments = new Vector<Integer>();
    /** The leader of each tab stop met, at the same index as its alignment. */
    public Vector<Integer> tabLeaders = new Vector<Integer>();
    /** The frame (framePr) properties of the paragraph; null when it stands in no frame. */
    public MathFont frame;
    /** The count the reader had reached when the paragraph was ended. */
    public int level;
    /** The count the reader had reached when the row end was made from this node. */
    public int count;

    public ShapeNode() {
        this.paraAttrs = new AttributeSet2(DefaultValues.DEFAULT);
        this.endAttrs = new AttributeSet2(DefaultValues.DEFAULT);
    }

    /**
     * Makes the node ready for the next paragraph: the runs, the tab stops and the frame are
     * dropped and both attribute sets start again from the defaults. The attribute sets are new
     * objects, since the ones of the paragraph just written stay in use by its runs.
     */
    public void reset() {
        clear();
        this.paraAttrs = new AttributeSet2(DefaultValues.DEFAULT);
        this.endAttrs = new AttributeSet2(DefaultValues.DEFAULT);
        this.frame = null;
    }

    /**
     * Empties the node in place: the run and tab stop lists are emptied, not replaced, so any
     * other holder of them sees them emptied too.
     */
    public void clear() {
        this.runTexts.removeAllElements();
        this.runAttrs.removeAllElements();
        this.runCount = 0;
        this.tabAlignments.removeAllElements();
        this.tabLeaders.removeAllElements();
        this.tabCount = 0;
    }
}
