package app.search;

/**
 * The alignment part of a cell format that find and replace searches for or puts in. Each
 * attribute has a "don't care" value: -1 for the alignments, the indent and the number category,
 * 1 for the three-state options (0 off, 1 don't care, 2 on), 100 for the rotation and null for
 * the number pattern.
 */
public class FormatSettings implements Cloneable {
    /** State of a three-state option that is not part of the search. */
    public static final int STATE_ANY = 1;
    /** Rotation that is not part of the search. */
    public static final int ROTATION_ANY = 100;

    private int horizontalAlign = -1;
    private int verticalAlign = -1;
    private int indent = -1;
    private int mergeState = STATE_ANY;
    private int wrapState = STATE_ANY;
    private int shrinkState = STATE_ANY;
    private int distributedState = STATE_ANY;
    /** 0 for vertical text, 1 for horizontal. */
    private int textDirection = 1;
    private int rotation = ROTATION_ANY;
    private int numberCategory = -1;
    /** The index of the number format within its category (-1 for none). */
    private int formatIndex = -1;
    private String numberPattern;

    /**
     * @param context the document the spec is made for (a spreadsheet view or its context)
     */
    public FormatSettings(Object context) {
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    public int getHorizontalAlign() {
        return horizontalAlign;
    }

    public void setHorizontalAlign(int horizontalAlign) {
        this.horizontalAlign = horizontalAlign;
    }

    public int getVerticalAlign() {
        return verticalAlign;
    }

    public void setVerticalAlign(int verticalAlign) {
        this.verticalAlign = verticalAlign;
    }

    public int getIndent() {
        return indent;
    }

    public void setIndent(int indent) {
        this.indent = indent;
    }

    public int getMergeState() {
        return mergeState;
    }

    public void setMergeState(int mergeState) {
        this.mergeState = mergeState;
    }

    public int getWrapState() {
        return wrapState;
    }

    public void setWrapState(int wrapState) {
        this.wrapState = wrapState;
    }

    public int getShrinkState() {
        return shrinkState;
    }

    public void setShrinkState(int shrinkState) {
        this.shrinkState = shrinkState;
    }

    public int getDistributedState() {
        return distributedState;
    }

    public void setDistributedState(int distributedState) {
        this.distributedState = distributedState;
    }

    public int getTextDirection() {
        return textDirection;
    }

    public void setTextDirection(int textDirection) {
        this.textDirection = textDirection;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getNumberCategory() {
        return numberCategory;
    }

    public void setNumberCategory(int numberCategory) {
        this.numberCategory = numberCategory;
    }

    public int getFormatIndex() {
        return formatIndex;
    }

    public void setFormatIndex(int formatIndex) {
        this.formatIndex = formatIndex;
    }

    public String getNumberPattern() {
        return numberPattern;
    }

    public void setNumberPattern(String numberPattern) {
        this.numberPattern = numberPattern;
    }
}
