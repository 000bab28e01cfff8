/*
 * Represents one character as a leaf in a node tree that also serves as its own attribute set,
 * with optional per-character attributes layered over a style picked by a small style index.
 * Calling layout attaches the node to its parent and creates its position marker, and only after
 * that do getStart and getEnd work. Calling read fills the fields from a record stream. Attribute
 * lookups check the node's own attributes first, then fall back to a style from the root's style
 * table or a default style. Calling createView writes the style code and any own attributes into
 * an attribute table and wraps the resulting entry with the character in a view item.
 */
package app.chart.node;

import app.doc.util.EquationUtil;
import app.doc.group.CharItem;
import app.chart.io.RecordReader;
import app.view2.ViewItem;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.system.AppContext2;

import java.io.IOException;

public class CharNode implements Node2, AttributeSet2 {

    public char         character;

    public OffsetMarker span;

    public int          level;

    public AttributeSet2 attrs;

    /**
     * A value of 5 marks an unclassified style, which layout replaces via classifyChar, while
     * values below 5 index the root's style table.
     */
    public short        styleIndex = 5;

    public Node2        parent;

    public CharNode(char ch, AttributeSet2 as) {
        this.character = ch;
        if (as != null) {
            // Kept in mutable form so that setValue and merge can change it in place.
            this.attrs = as.toMutable();
        }
    }

    CharNode() {
    }

    @Override
    public final int layout(Node2 parent, int offset) {
        this.parent = parent;
        // This must run before getStart or getEnd, which throw an Error while span is still null.
        this.span = parent.getCharStyle().createMarker(offset);
        if (styleIndex == 5) {
            styleIndex = StyleReader.classifyChar(character);
        }
        // Each character occupies exactly one offset, so the caller advances by 1.
        return 1;
    }

    @Override
    public final AttributeSet2 getStyle() {
        return this;
    }

    @Override
    public final TreeAccess asContainer() {
        return null;
    }

    @Override
    public final int getEnd() {
        if (span == null) {
            throw new Error("getEndOffset before setParent");
        }
        // The end is exclusive, so a character at offset 7 spans 7 to 8.
        return span.offset + 1;
    }

    @Override
    public final int getDepth() {
        return level;
    }

    @Override
    public final int getType() {
        return 106;
    }

    @Override
    public final MarkerList getCharStyle() {
        return parent.getCharStyle();
    }

    @Override
    public final int getStart() {
        if (span == null) {
            throw new Error("getEndOffset before setParent");
        }
        return span.offset;
    }

    @Override
    public final boolean isEnabled() {
        return false;
    }

    @Override
    public final int getLength() {
        return 1;
    }

    public final boolean isCarriageReturn() {
        if (character == '\r') return true;
        return false;
    }

    @Override
    public boolean isAtomic() {
        return true;
    }

    @Override
    public AttributeSet2 toMutable() {
        return attrs == null ? null : attrs.toMutable();
    }

    @Override
    public AttributeSet2 copy() {
        return attrs == null ? null : attrs.copy();
    }

    @Override
    public short getValue(short key) {
        if (attrs != null) {
            short v = attrs.getValue(key);
            // A result of 0x8000 from the own attributes is treated as absent, so the lookup falls
            // through to the style.
            if (v != (short) 0x8000) {
                return v;
            }
        }

        // An index below 5 picks that style from the root's table; otherwise, for example 5 while
        // still unclassified, the style LeaderResolver returns for 1 is used.
        return styleIndex < 5 ? getStyleTable().getStyleAt(styleIndex).getValue(key) : LeaderResolver.getStyle((short) 1)
                .getValue(key);
    }

    @Override
    public AttributeSet2 setValue(short key, short value) {
        if (attrs == null) {
            // The first own attribute becomes a new map backed by a two-slot key and value array
            // from the pool.
            short[] data = ArrayPool.obtainShorts(2);
            data[0] = key;
            data[1] = value;
            attrs = new AttributeMap(data);
        }
        else {
            attrs.setValue(key, value);
        }
        return this;
    }

    @Override
    public AttributeSet2 merge(AttributeSet2 as) {
        if (attrs == null) {
            // The first merge stores a mutable copy of the incoming set rather than the set
            // itself.
            attrs = as.copy().toMutable();
        }
        else {
            attrs = attrs.merge(as);
        }
        return this;
    }

    @Override
    public StateHolder iterator() {
        return null;
    }

    @Override
    public Node2 read(AppContext2 app, RecordReader in) throws IOException {
        this.character = in.readChar();
        this.styleIndex = in.readShort();
        // Negative indices are rejected, but 5 and above are accepted and later resolve to the
        // fallback style in getValue.
        if (this.styleIndex < 0) {
            throw new IOException("Invalid style index: " + this.styleIndex);
        }
        // A boolean tells whether an attribute block follows in the stream.
        if (in.readBoolean()) {
            attrs = NodeReader.readAttributes(in);
        }
        return this;
    }

    @Override
    public short mapChar(short chars) {
        return parent.mapChar(chars);
    }

    @Override
    public final Node2 getParent() {
        return parent;
    }

    @Override
    public boolean conflictsWith(AttributeSet2 as) {
        StateHolder h = as.iterator();
        if (h.isReady()) {
            short c = h.getCode();
            short i = as.getValue(c);
            if (getValue(c) != i) {
                return false;
            }
        }
        return true;
    }

    public RootNode2 getStyleTable() {
        Node2 n = parent;
        // Walks up the parents until it reaches a RootNode2, so the node needs such an ancestor.
        while (!(n instanceof RootNode2))
            n = n.getParent();
        return (RootNode2) n;
    }

    @Override
    public ViewItem createView(DoorData doc) {
        AttrTable art = EquationUtil.resolveAttrTable(doc.getBinder().getApp(), doc);
        int i = art.setAttribute(268435504, -1, -96, toLayoutCode(styleIndex));
        if (attrs != null) {
            // Here i refers to the entry just created for this character's style code.
            int childow = attrs.write(art);
            // The entry's flag is cleared while the own-attributes value is added and then
            // restored, so the flag ends as it was before.
            boolean flag = art.isFlagSet(268435504, i);
            art.setFlagged(268435504, i, false);
            i = art.setAttribute(268435504, i, 10, childow);
            art.setFlagged(268435504, i, flag);
        }
        CharItem item = new CharItem(doc, character, i);
        return item;
    }

    @Override
    public int write(AttrTable art) {
        // Precondition: the own attributes must be set, unlike in createView, which checks for
        // null.
        return this.attrs.write(art);
    }

    // Carriage returns always map to 3; otherwise the style index selects the code.
    private int toLayoutCode(int index) {
        if (character == '\r') {
            return 3;
        }
        // For example, index 2 gives 6, and any index outside 0 to 4 gives 9.
        switch (index) {
            case 0:
                return 1;
            case 1:
                return 3;
            case 2:
                return 6;
            case 3:
                return 8;
            case 4:
                return 2;
            default:
                return 9;
        }
    }
}
