package doc.api.model.edit;

import app.doc.model.CellRef;
import emo.system.link.ClipItem;

/**
 * Takes part in the edits of a text document (app.style2.ListenerChain calls its listeners in
 * priority order). Each edit method is told of one edit, at a position or over a range (from, to)
 * with the attributes it applies; a listener that calls setConsumed(true) on an edit made at
 * priority 1 keeps the document from making it.
 */
public interface EditListener {
    void insertStrings(long from, String[] lines, String level, CellRef[] attrs);

    /** Inserts text at from with style, and answers the position it was inserted at. */
    long insertString(long from, String text, CellRef style);

    void replaceString(long from, String text, CellRef style, CellRef paraStyle, int flags);

    void remove(long from, long to);

    void setCharAttributes(long from, CellRef attrs, int last, int index);

    void setRangeStyle(long from, long to, CellRef style);

    void setRangeAttributes(long from, long to, CellRef attrs);

    void setIndexedStyle(long pos, int attr, int index, CellRef style);

    void setRangeProperty(long from, long to, CellRef attrs);

    void setObjectData(CellRef data);

    void setRangeFlag(long from, long to, int type);

    void setRangeMode(long from, long to, int type);

    void setNamedAttribute(long pos, CellRef attrs, int index, String value, int oldLength);

    void setRangeLevel(long from, long to, int level);

    void setPositionData(long pos, CellRef attrs);

    void deleteAt(long pos);

    void setRangeSpan(long from, long to);

    void setRangeUnits(long from, long to);

    void insertClipItems(long[] positions, ClipItem item);

    void insertClipItem(long pos, ClipItem item);

    /** The priority this listener is called at: 1 before the edit may be consumed, 16 before it is made, 18 after. */
    byte getPriority();

    /** Whether the listener consumed the edit it was last told of. */
    boolean isConsumed();

    void setConsumed(boolean consumed);
}
