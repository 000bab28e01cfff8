package doc.api.kit.core;

import app.doc.model.CellRef;
import emo.system.link.ClipItem;

/**
 * Takes part in the edits of a document: each method is told of one edit (text and elements
 * inserted, removed, changed, styled, moved, copied, marked, pasted, selected or refreshed, at a
 * position or over a range); the pending flag and the event mask say what it waits for.
 */
public interface DocumentListener {

    boolean isPending();

    void setPending(boolean modified);

    byte getEventMask();

    void insertStrings(long pos, String[] ns, String s, CellRef[] pNs);

    void insertWithStyle(long pos, String s, CellRef pN, CellRef pri, int flag);

    long insertString(long pos, String s, CellRef pN);

    void removeRange(long spos, long ep);

    void insertElement(long pos, CellRef pN, int i, int flag);

    void applyStyle(long spos, long ep, CellRef pN);

    void applyParagraphStyle(long spos, long ep, CellRef pN);

    void changeElement(long pos, int i, int flag, CellRef pN);

    void changeRange(long p1, long p2, CellRef pN);

    void changeStyle(CellRef pN);

    void moveRange(long spos, long ep, int flag);

    void copyRange(long spos, long ep, int mode);

    void setElementText(long spos, CellRef pN, int param, String text, int type);

    void markRange(long spos, long ep, int flag);

    void pasteBlocks(long[] block, ClipItem item);

    void paste(long spos, ClipItem item);

    void removeElement(long spos, CellRef pN);

    void updatePosition(long a);

    void selectRange(long spos, long ep);

    void refreshRange(long spos, long ep);
}
