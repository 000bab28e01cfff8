/*
 * Prepares the document's list collections when a list group starts and, when it ends, advances
 * the list position and restores the parse mode. The constructor enters mode 5, sets the parent
 * marker's listPending flag and creates any missing list collections; endElement clears that flag,
 * so the two calls bracket one list group.
 */
package doc.parse.rtf;

import java.util.HashMap;
import java.util.LinkedList;

class ListInitHandler extends TokenHandler {

    final IndexMarker parent;

    public ListInitHandler(IndexMarker marker, DocState state) {
        super(state);
        this.parent = marker;
        state.enterMode(5);
        marker.listPending = true;
        if (state.listTable == null) {
            state.listTable = new LinkedList();
        }
        // listIdMap and listOverrideMap are created together, and only listIdMap's null check
        // decides this.
        if (state.listIdMap == null) {
            state.listIdMap = new HashMap();
            state.listOverrideMap = new HashMap();
        }
        if (state.overrideTable == null) {
            state.overrideTable = new LinkedList();
        }
    }

    @Override
    public void endElement() {
        int count = docState.listTable.size();
        // With no lists yet, or with the current element nested deeper than 0, the current element
        // is committed and a paragraph appended, and that paragraph is counted.
        if (count == 0 || docState.current.depth > 0) {
            docState.current.commit();
            docState.appendParagraph(docState.paraAttrs);
            count++;
        }
        // keep the high 32 bits, clear the low 32 bits
        docState.listPosition &= -4294967296L;
        // Example: a position of (2 << 32) + 5 is masked to 2 << 32 and then becomes 3 << 32;
        // rangeStart and rangeEnd both take that value, giving an empty range.
        if (count > 0) {
            docState.listPosition += 4294967296L;
        }
        docState.rangeStart = docState.listPosition;
        docState.rangeEnd = docState.rangeStart;
        docState.restoreMode(docState.savedMode);
        this.parent.listPending = false;
    }
}
