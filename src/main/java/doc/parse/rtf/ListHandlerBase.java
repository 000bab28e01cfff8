package doc.parse.rtf;

import app.attrs.AttributeSet2;
import doc.paragraph.Paragraph;
import doc.paragraph.ParagraphStub;

import java.util.Vector;

/**
 * Reads the list table. Each list becomes a vector that holds its list record first and then one
 * paragraph per level; the vector is kept in levelStyles under the index of the list. The
 * paragraph attributes read inside a level group are the attributes of that level.
 */
class ListHandlerBase extends TokenHandler {
    /** The group depth of the level group being read, while hasSavedDepth is set. */
    int savedDepth;
    boolean hasSavedDepth;
    final ListState listState;

    ListHandlerBase(DocState owner, DocState state) {
        super(state);
        this.listState = new ListState(owner);
    }

    @Override
    public boolean handleToken(int token) {
        if (token == 3322014) {
            // a new list: the list read so far is complete
            this.listState.finish();
            return true;
        }
        return super.handleToken(token);
    }

    @Override
    public boolean handleNumber(int token, int value) {
        if (token == -1212506714) {
            this.listState.addLevel(value);
            return true;
        }
        return super.handleNumber(token, value);
    }

    @Override
    public void onEndGroup() {
        // When the level group closes, the level takes the paragraph attributes read in it.
        if (this.hasSavedDepth && this.docState.groupDepth == this.savedDepth) {
            this.listState.closeLevel(this.docState.paraAttrs.copy());
            this.hasSavedDepth = false;
        }
    }

    @Override
    public void endElement() {
        this.listState.finish();
    }

    /** The list being read and the table positions its levels take. */
    static final class ListState {
        private final DocState owner;
        private Vector levels;
        private int index = -1;
        private int nextIndex;

        ListState(DocState owner) {
            this.owner = owner;
        }

        /** Starts the list with the given index; a list still open is completed first. */
        void start(int listIndex) {
            finish();
            ParagraphStub stub = new ParagraphStub();
            stub.setListId(listIndex);
            this.levels = new Vector();
            this.levels.add(stub);
            this.index = listIndex;
            this.nextIndex = Math.max(this.nextIndex, listIndex + 1);
        }

        /** Adds a level to the list being read, starting a list when none is open. */
        void addLevel(int level) {
            if (this.levels == null) {
                start(this.nextIndex);
            }
            ParagraphStub stub = (ParagraphStub) this.levels.get(0);
            stub.setLevelIndex(level);
            Paragraph paragraph = new Paragraph();
            paragraph.setListId(this.index);
            paragraph.setIndentLevel((byte) level);
            this.levels.add(paragraph);
        }

        /** Gives the level read last the attributes of its group. */
        void closeLevel(AttributeSet2 attrs) {
            if (this.levels != null && this.levels.size() > 1) {
                ((Paragraph) this.levels.lastElement()).setTabStops(attrs.getRawAttributes(this.owner.context));
            }
        }

        /** Frees the table position a list had, so that the list tables hold nothing there. */
        void releaseIndex(int position) {
            for (int kind = 52; kind < 62; kind++) {
                this.owner.paraTable.remove(kind, position);
            }
        }

        /** Keeps the list read in levelStyles under its index. */
        void finish() {
            if (this.levels != null) {
                this.owner.levelStyles.put(this.index, this.levels);
                this.levels = null;
            }
        }
    }
}
