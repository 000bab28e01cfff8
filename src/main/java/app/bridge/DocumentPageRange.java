/*
 * Presents a document span as sentences. Both ends live in the WpDocument layout cache as indices,
 * and each query turns them back into offsets with getPosition, so it sees the positions the cache
 * holds at that moment. getSentences sizes its array from getSentenceCount.
 */
package app.bridge;

import tools.word.model.Host;
import app.api.model.SentenceModel;
import app.doc.util.TextEditor;
import app.editor.input.DocumentViewUtils;
import app.style2.WpDocument;

/**
 * SentenceModel over a range of a document; the range ends are kept as offset indices.
 */
public class DocumentPageRange implements SentenceModel {
    private TextEditor document;
    private int startIndex;
    private int endIndex;

    public DocumentPageRange(TextEditor document, long startPosition, long endPosition) {
        this.document = document;
        WpDocument doc = (WpDocument) document.getDocument();
        // insert returns a cache index, not an offset.
        this.startIndex = doc.getLayoutCache().insert(startPosition, true);
        this.endIndex = doc.getLayoutCache().insert(endPosition, true);
    }

    @Override
    public void setStartPosition(long position) {
        this.startIndex = ((WpDocument) this.document.getDocument()).getLayoutCache().insert(position, true);
    }

    @Override
    public void setEndPosition(long position) {
        this.endIndex = ((WpDocument) this.document.getDocument()).getLayoutCache().insert(position, true);
    }

    /**
     * Iterates through sentences in the configured range and builds TextRange3 objects.
     */
    @Override
    public Host[] getSentences() {
        WpDocument doc = (WpDocument) this.document.getDocument();
        long startPos = DocumentViewUtils.findSentenceBoundary(this.document,
                doc.getLayoutCache().getPosition(this.startIndex));
        long endPos = DocumentViewUtils.findSentenceEnd(this.document,
                doc.getLayoutCache().getPosition(this.endIndex));
        // Sized by getSentenceCount, whose walk can stop at a different point; slots past the last
        // one filled stay null.
        int maxSentences = this.getSentenceCount();
        TextRange3[] result = new TextRange3[maxSentences];
        int idx = 0;
        long sentenceStart = startPos;
        while (startPos < endPos) {
            long rawEnd = DocumentViewUtils.findRawSentenceEnd(this.document, startPos);
            startPos = DocumentViewUtils.findSentenceEnd(this.document, startPos);
            // A sentence is kept only when its raw end is within endPos and a slot is free;
            // sentenceStart moves only when one is kept, so a skipped sentence is folded into the
            // next range.
            if (rawEnd <= endPos && idx < maxSentences) {
                result[idx] = new TextRange3(this.document, sentenceStart, startPos);
                sentenceStart = startPos;
                ++idx;
            }
        }
        return result;
    }

    @Override
    public int getSentenceCount() {
        int count = 0;
        WpDocument doc = (WpDocument) this.document.getDocument();
        long startPos = doc.getLayoutCache().getPosition(this.startIndex);
        long endPos = doc.getLayoutCache().getPosition(this.endIndex);
        // An end sitting exactly on a paragraph start is kept as is; any other end is pushed out
        // to the end of its sentence.
        long effectiveEnd = doc.getParagraphElement(endPos).getStartOffset(doc) == endPos
                ? endPos : DocumentViewUtils.findSentenceEnd(this.document, endPos);
        while (startPos < effectiveEnd) {
            long rawEnd = DocumentViewUtils.findRawSentenceEnd(this.document, startPos);
            startPos = DocumentViewUtils.skipWhitespaceInRange(doc, rawEnd, effectiveEnd) + 1L;
            // A sentence whose raw end passes effectiveEnd is left out of the count, while
            // startPos still advances past it.
            if (rawEnd > effectiveEnd) continue;
            ++count;
        }
        // Never returns zero; an empty span counts as one sentence.
        return count == 0 ? 1 : count;
    }
}
