package app.text.layout;

import app.attrs.DecodedText;
import app.attrs.TextRunIndex;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.text.run.CharStyle;

/**
 * A line or word break engine over the decoded text of a document, as the layout's line breaker
 * uses it (app.text.layout4.RuleBreakIterator, handed out by LineBreaker.obtainEngine): the range
 * it walks, the boundaries next to and previous to its position and those following and preceding
 * an offset, the text it walks (set whole, over a range, or around a position with the run, the
 * run index, the model and the style it comes from), its break flags and its lock. A boundary
 * method answers -1 when there is none.
 */
public interface GlyphCache {

    /** The first index of the range walked. */
    int getRangeStart();

    /** The index the range walked ends at. */
    int getRangeEnd();

    int nextBoundary();

    int previousBoundary();

    int followingBoundary(int offset);

    int precedingBoundary(int offset);

    /** Walks the whole of text, from position. */
    void setText(DecodedText text, int position);

    /** Walks text from start to limit, at position. */
    void setRangeText(DecodedText text, int start, int position, int limit, TextRun languageKey, TextRunIndex textRun, DocumentModel layoutContext, CharStyle breakSettings, int flags);

    /** Walks the text around position. */
    void setContextText(DecodedText text, int position, TextRun languageKey, TextRunIndex textRun, DocumentModel layoutContext, CharStyle breakSettings, int flags);

    /** Lets go of the text set. */
    void reset();

    void setFlags(boolean forwardDirection, boolean noSurroundCheck);

    void resetFlags();

    /** Takes the engine for the calling thread until releaseLock. */
    void acquireLock();

    void releaseLock();
}
