/*
 * Line and page bookkeeping over a DocumentModel, where document positions are long offsets and
 * lines and pages are int indexes, with lookups each way, start and end setters, and invalidation
 * or relayout of an offset range. It also declares suspend and lock flags, a beginUpdate/endUpdate
 * pair, text insertion and removal, and TextRun replacement with a TextEvent argument.
 */
package app.doc.model;

public interface LayoutOps {
    boolean isSuspended();

    void setSuspended(boolean suspended);

    boolean isLocked();

    void setLocked(boolean locked);

    void beginUpdate();

    void endUpdate();

    void install(DocumentModel model);

    Object[] getState();

    void restoreState(Object[] state);

    /**
     * Takes an Object[] rather than returning one, unlike getState.
     */
    void saveState(Object[] state);

    int[] getLineRange(long start, long end);

    int getLineAt(long offset, boolean forward);

    int getPageAt(long offset, boolean forward);

    void setLineStart(int line, long offset);

    void setPageStart(int page, long offset);

    long getLineStart(int line);

    int findLine(int line, boolean forward, long offset);

    void invalidate(long start, long end);

    void relayout(long start, long end);

    void insertText(DocumentModel model, long start, long end, int first, int second);

    void removeText(DocumentModel model, long start, long end, int first, int second);

    long getStartOf(TextRun run, DocumentModel model);

    long getEndOf(TextRun run, DocumentModel model);

    void replaceRuns(DocumentModel model, int first, int second, int third, TextRun[] oldRuns, TextRun[] newRuns, TextEvent event);

    void setPageEnd(int page, long offset);

    void insertRuns(DocumentModel model, int first, int second, int third, TextRun[] oldRuns, TextRun[] newRuns, TextEvent event);

    void setLines(int[] lines, long offset);

    int[] findLines(long[] offsets, boolean[] flags);
}
