package app.office.ooxml;

import java.util.Vector;

import app.text.attr.TextAttrs;

/**
 * The paragraph that SlideTextParser is reading: its paragraph attributes, its runs (the
 * attributes of each run and its text, kept in two parallel vectors of runCount entries) and the
 * attributes of its closing paragraph mark. The parser fills the fields directly.
 */
public class ParagraphBuffer {

    /** The attributes of the paragraph. */
    public TextAttrs paraAttrs;

    /** The attributes of each run, TextAttrs, in run order. */
    public Vector runAttrs = new Vector();

    /** The text of each run, String, at the index of its attributes in runAttrs. */
    public Vector texts = new Vector();

    /** How many runs runAttrs and texts hold. */
    public int runCount;

    /** The attributes of the paragraph mark that ends the paragraph. */
    public TextAttrs endAttrs;

    /** Drops the runs and the attributes once the paragraph is no longer needed. */
    public void release() {
        runAttrs.clear();
        texts.clear();
        runCount = 0;
        paraAttrs = null;
        endAttrs = null;
    }
}
