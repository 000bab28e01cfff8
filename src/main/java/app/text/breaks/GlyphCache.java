package app.text.breaks;

import app.attrs.DecodedText;
import app.attrs.TextRunIndex;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.text.run.CharStyle;

/**
 * A break iterator over the decoded text of a document: the first, last, next and previous
 * boundaries and those following and preceding an offset; the text it walks, set whole, over a range or
 * around an offset with the run, style and model it comes from; its break modes; and its lock.
 */
public interface GlyphCache {

    int first();

    int last();

    int next();

    int previous();

    int following(int offset);

    int preceding(int offset);

    void setText(DecodedText newText, int begin);

    void setTextRange(DecodedText text, int beginIndex, int endIndex, int flag, TextRun textRun, TextRunIndex textRunIndex, DocumentModel model, CharStyle charStyle, int docLock);

    void setTextAt(DecodedText text, int offset, TextRun textRun, TextRunIndex textRunIndex, DocumentModel model, CharStyle charStyle, int docLock);

    void clearText();

    void setBreakModes(boolean normalBreaks, boolean loosenBreaks);

    void resetBreakModes();

    void lock();

    void unlock();
}
