package app.editor.text;

import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.doc.model.CellRef;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.text.run.CharStyle;

/**
 * The attribute manager of text that holds equations. An equation is a run of marker characters
 * and the text between them: a structure mark (character 18) whose attributes give the kind of
 * structure (fraction, script, radical, n-ary, delimiter, accent, group character, matrix ...),
 * its properties and the indexes of its argument slots; each slot opens with a start mark
 * (character 19) that names the structure it belongs to, its role in it and the index of its end
 * mark (character 16). The values are kept as single attributes of those marks, as the other
 * attributes of characters are; the slot indexes are an int array kept in the attribute table.
 */
public class MathCellFormat extends CellFormat {
    /**
     * The kind of equation mark a character is: 10001 the start of an equation, 10006 its end,
     * 10002 a structure mark, 10003 a slot start, 10004 text in a slot, 10005 a slot end; unset
     * (negative) for other text.
     */
    public static final int MATH_TYPE = 16744;
    /** The kind of structure a structure mark opens (0 fraction, 2 superscript, 11 accent ...). */
    public static final int STRUCTURE_TYPE = 16705;
    /** The index of the structure mark a slot start belongs to. */
    public static final int PARENT_INDEX = 16706;
    /** The index of the end mark of a slot, kept on its start mark. */
    public static final int END_INDEX = 16707;
    /** The index, among the int arrays of the attribute table, of a structure's slot starts. */
    public static final int CHILD_INDICES = 16708;
    /** The role of a slot: 0 base, 1 superscript, 2 subscript, 3 lower limit, 4 radical degree. */
    public static final int ARGUMENT_ROLE = 16709;
    /** The size of a slot's text, -2 to 2 steps off that of its structure. */
    public static final int ARGUMENT_SIZE = 16710;
    /** The kind of fraction: 0 stacked with a bar, 1 skewed, 2 linear, 3 stacked without bar. */
    public static final int FRACTION_TYPE = 16711;
    /** Where the limits of an n-ary operator stand: 0 under and over it, 1 at its side. */
    public static final int LIMIT_LOCATION = 16712;
    /** The operator character of an n-ary structure. */
    public static final int NARY_CHAR = 16713;
    /** The combining character of an accent. */
    public static final int ACCENT_CHAR = 16714;
    /** 1 where the delimiters or operator grow with what they hold. */
    public static final int GROW = 16715;
    /** The opening and closing characters of a delimiter structure. */
    public static final int BEG_CHAR = 16716;
    public static final int END_CHAR = 16717;
    /** The number of rows and of columns of a matrix. */
    public static final int ROW_COUNT = 16718;
    public static final int COL_COUNT = 16719;
    /** 1 where the subscript, the superscript or the degree slot is hidden. */
    public static final int SUBSCRIPT_HIDDEN = 16720;
    public static final int SUPERSCRIPT_HIDDEN = 16721;
    public static final int DEGREE_HIDDEN = 16722;
    /** 1 where the empty slots of the equation show no placeholder. */
    public static final int PLACEHOLDER_HIDDEN = 16723;
    /** The character of a group-character structure (a brace over or under its base). */
    public static final int GROUP_CHAR = 16724;
    /** Where a group character or bar stands: 0 over its base, 1 under it. */
    public static final int POSITION = 16725;
    /** How the structure aligns with the text around it: 0 by its top, 1 by its bottom. */
    public static final int VERT_JC = 16726;
    /** 1 where an equation stands on a line of its own, kept on its start mark. */
    public static final int OWN_LINE = 16727;

    public MathCellFormat(DocumentModel doc, int kind) {
        super(doc, kind);
    }

    /** The value of code in cr, or 0 when cr has none. */
    private int valueOf(CellRef cr, int code) {
        int v = getAttrValueOf(cr, code);
        return v == Integer.MIN_VALUE ? 0 : v;
    }

    public void setMathType(AttributeSet2 attrs, int type) {
        setValue(attrs, MATH_TYPE, type);
    }

    /** The kind of equation mark cr is, or Integer.MIN_VALUE when cr is no part of an equation. */
    public int getMathType(CellRef cr) {
        return getAttrValueOf(cr, MATH_TYPE);
    }

    public void setStructureType(AttributeSet2 attrs, int type) {
        setValue(attrs, STRUCTURE_TYPE, type);
    }

    public int getStructureType(CellRef cr) {
        return valueOf(cr, STRUCTURE_TYPE);
    }

    public void setParentIndex(AttributeSet2 attrs, int index) {
        setValue(attrs, PARENT_INDEX, index);
    }

    /** The index of the structure mark the slot cr starts belongs to, or Integer.MIN_VALUE. */
    public int getParentIndex(CellRef cr) {
        return getAttrValueOf(cr, PARENT_INDEX);
    }

    public void setEndIndex(AttributeSet2 attrs, int index) {
        setValue(attrs, END_INDEX, index);
    }

    /** The index of the end mark of the slot cr starts, or Integer.MIN_VALUE when cr starts none. */
    public int getEndIndex(CellRef cr) {
        return getAttrValueOf(cr, END_INDEX);
    }

    /** Keeps the indexes of a structure's slot starts in attrs; null takes them out. */
    public void setChildIndices(AttributeSet2 attrs, int[] indexes) {
        setValue(attrs, CHILD_INDICES,
                indexes == null ? Integer.MIN_VALUE : getAttrTable().addObject(indexes, INT_ARRAYS));
    }

    /** The indexes of the slot starts of the structure cr opens, or null. */
    public int[] getChildIndices(CellRef cr) {
        int index = getAttrValueOf(cr, CHILD_INDICES);
        return index < 0 ? null : (int[]) getObjectFromModel(INT_ARRAYS, index);
    }

    public void setArgumentRole(AttributeSet2 attrs, int role) {
        setValue(attrs, ARGUMENT_ROLE, role);
    }

    public int getArgumentRole(CellRef cr) {
        return valueOf(cr, ARGUMENT_ROLE);
    }

    public void setArgumentSize(AttributeSet2 attrs, int size) {
        setValue(attrs, ARGUMENT_SIZE, size);
    }

    public void setFractionType(AttributeSet2 attrs, int type) {
        setValue(attrs, FRACTION_TYPE, type);
    }

    public int getFractionType(CellRef cr) {
        return valueOf(cr, FRACTION_TYPE);
    }

    public void setLimitLocation(AttributeSet2 attrs, int location) {
        setValue(attrs, LIMIT_LOCATION, location);
    }

    public void setNaryChar(AttributeSet2 attrs, char ch) {
        setValue(attrs, NARY_CHAR, ch);
    }

    public void setAccentChar(AttributeSet2 attrs, char ch) {
        setValue(attrs, ACCENT_CHAR, ch);
    }

    public void setGrow(AttributeSet2 attrs, boolean grow) {
        setValue(attrs, GROW, grow ? 1 : 0);
    }

    public void setBegChar(AttributeSet2 attrs, char ch) {
        setValue(attrs, BEG_CHAR, ch);
    }

    public void setEndChar(AttributeSet2 attrs, char ch) {
        setValue(attrs, END_CHAR, ch);
    }

    public void setRowCount(AttributeSet2 attrs, int rows) {
        setValue(attrs, ROW_COUNT, rows);
    }

    public void setColCount(AttributeSet2 attrs, int columns) {
        setValue(attrs, COL_COUNT, columns);
    }

    public void setSubscriptHidden(AttributeSet2 attrs, boolean hidden) {
        setValue(attrs, SUBSCRIPT_HIDDEN, hidden ? 1 : 0);
    }

    public void setSuperscriptHidden(AttributeSet2 attrs, boolean hidden) {
        setValue(attrs, SUPERSCRIPT_HIDDEN, hidden ? 1 : 0);
    }

    public void setDegreeHidden(AttributeSet2 attrs, boolean hidden) {
        setValue(attrs, DEGREE_HIDDEN, hidden ? 1 : 0);
    }

    public void setPlaceholderHidden(AttributeSet2 attrs, boolean hidden) {
        setValue(attrs, PLACEHOLDER_HIDDEN, hidden ? 1 : 0);
    }

    public void setChar(AttributeSet2 attrs, char ch) {
        setValue(attrs, GROUP_CHAR, ch);
    }

    public void setPosition(AttributeSet2 attrs, int position) {
        setValue(attrs, POSITION, position);
    }

    public void setVertJc(AttributeSet2 attrs, int justification) {
        setValue(attrs, VERT_JC, justification);
    }

    /** Marks in attrs whether the equation they start stands on a line of its own. */
    public void setBreakFlag(AttributeSet2 attrs, boolean ownLine) {
        setValue(attrs, OWN_LINE, ownLine ? 1 : 0);
    }

    /** Whether the equation cr starts stands on a line of its own. */
    public boolean hasBreakFlag(CellRef cr) {
        return valueOf(cr, OWN_LINE) == 1;
    }

    /**
     * Whether the text of run is measured in the style of revised text: run carries revision
     * records and style shows it.
     */
    public boolean isSpecialFor(TextRun run, CharStyle style) {
        return style.visible && getRevisions(run) != null;
    }
}
