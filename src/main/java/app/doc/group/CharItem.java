package app.doc.group;

import emo.doors.AttrTable;
import emo.doors.DoorData;
import app.doc.util.EquationUtil;

/**
 * A leaf of an equation that holds one character (kind 106). Its attribute set, made by the
 * character's model (CharNode.createView), carries the layout code under key -96: 1, 2, 3, 6, 8
 * or 9 by the character's style, 3 for a carriage return.
 */
public class CharItem extends LeafNode {

    /** The kind of a character leaf. */
    public static final int KIND = 106;

    private char character;

    /**
     * @param doc the sheet that holds the equation
     * @param character the character shown
     * @param attrIndex the entry of the leaf's attribute set
     */
    public CharItem(DoorData doc, char character, int attrIndex) {
        super(doc, -1, attrIndex);
        this.character = character;
        kind = KIND;
    }

    public char getChar() {
        return character;
    }

    /** The layout code stored under key -96 of the leaf's attribute set. */
    public int getCode() {
        return EquationUtil.getAttr(this, -96);
    }

    /**
     * Writes code as the leaf's layout code (key -96) and moves the leaf onto the attribute set
     * that holds it. The caller records the old code for undo.
     */
    public void setStyle(int code) {
        AttrTable table = EquationUtil.resolveAttrTable(doc.getBinder().getApp(), doc);
        refreshPosition(table.setAttribute(getAttrType(), getLevel(), -96, code));
    }

    /** Whether the character ends a line of the equation. */
    public boolean isBreak() {
        return character == '\r';
    }

    public final int getNodeType() {
        return KIND;
    }
}
