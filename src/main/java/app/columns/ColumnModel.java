/*
 * Holds one column layout for the columns dialog: the column count, each column's width and
 * following gap in points, and flags for equal width, the line between columns, right-to-left
 * order, layout mode and apply-to scope. Mixed flags record where the selected parts disagree. The
 * count follows the widths array whenever widths are passed in or set. clone copies both arrays,
 * so a copy can be edited while the original stays as it was.
 */
package app.columns;

/**
 * 分栏的设置：各栏的宽度与栏间距、是否等宽、是否有分隔线、是否从右向左，以及作用范围。
 * 多处选中的内容设置不一时，相应的“不一致”标志为真，对话框把该项显示为不确定。
 */
public class ColumnModel implements Cloneable {

    /** 各栏的宽度与其后的间距（磅） */
    private float[] widths, gaps;

    /** 栏数 */
    private int columnCount;

    /**
     * Whether the columns share the width equally, have a line between them and run right to left;
     * only the count constructor turns equal width on.
     */
    private boolean equalWidth, separator, rightToLeft;

    /** 栏宽、等宽、分隔线、方向在选中的内容中不一致 */
    private boolean widthsMixed, equalWidthMixed, lineBetweenMixed, directionMixed;

    /** 是否从新的一节开始、是否在插入点另起新节 */
    private boolean newSection, startNew;

    /** 栏宽是否固定、是否两端对齐 */
    private boolean fixedWidth, justified;

    /** 是否按文字处理的版式计算 */
    private boolean wordLayout = true;

    /** 是否改动过 */
    private boolean modified;

    /** 版式方式、作用范围的类别（0 文档，5 表格中）、所选的作用范围、文字方向、合并方式 */
    private int layoutMode, layoutType, applyTo, direction, mergeMode;

    /** 栏间的留白 */
    private float spacing;

    /**
     * One column with equal width, by way of the count constructor.
     */
    public ColumnModel() {
        this(1);
    }

    /**
     * 等宽的 count 栏，宽度待排版时算出。
     */
    public ColumnModel(int count) {
        // Counts below one are raised to one, so the arrays are never empty: count 0 or -2 both
        // give one column.
        columnCount = Math.max(1, count);
        // New float arrays are zero-filled, so each width and gap reads 0 until it is set.
        widths = new float[columnCount];
        gaps = new float[columnCount];
        equalWidth = true;
    }

    /**
     * @param widths 各栏宽度；null 时沿用原来的栏
     * @param gaps 各栏其后的间距
     */
    public ColumnModel(float[] widths, float[] gaps, boolean equalWidth, boolean separator, boolean rightToLeft) {
        this.widths = widths;
        this.gaps = gaps;
        // Here the count comes from the widths array, so null widths give 0 columns, unlike the
        // count constructor's minimum of 1; the arrays are stored as given.
        this.columnCount = widths == null ? 0 : widths.length;
        this.equalWidth = equalWidth;
        this.separator = separator;
        this.rightToLeft = rightToLeft;
    }

    /** 复制一份设置；栏宽与间距的数组也各复制一份 */
    @Override
    public Object clone() {
        try {
            // super.clone copies every flag and number; the arrays are then cloned, so
            // copy.setWidth(0, 72) leaves the original's widths unchanged.
            ColumnModel copy = (ColumnModel) super.clone();
            copy.widths = widths == null ? null : widths.clone();
            copy.gaps = gaps == null ? null : gaps.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so this branch is not expected to run.
            throw new InternalError(e.toString());
        }
    }

    public int getColumnCount() {
        return columnCount;
    }

    public float[] getWidths() {
        return widths;
    }

    public void setWidths(float[] widths) {
        this.widths = widths;
        // Keeps columnCount in step with the new array; gaps are left as they were, so their
        // length may differ.
        columnCount = widths == null ? 0 : widths.length;
    }

    public float[] getGaps() {
        return gaps;
    }

    public void setGaps(float[] gaps) {
        this.gaps = gaps;
    }

    /** 各栏其后的间距 */
    public float[] getSpaces() {
        // Returns the same array as getGaps.
        return gaps;
    }

    public float getWidth(int index) {
        // There is no range check, so an index outside widths throws
        // ArrayIndexOutOfBoundsException, and null widths throw NullPointerException.
        return widths[index];
    }

    public void setWidth(int index, float width) {
        widths[index] = width;
    }

    public float getGap(int index) {
        // A missing or short gaps array reads as 0: with three widths and two gaps, getGap(2) is
        // 0.
        return gaps == null || index >= gaps.length ? 0 : gaps[index];
    }

    public void setSpacing(float spacing) {
        this.spacing = spacing;
    }

    public boolean isEqualWidth() {
        return equalWidth;
    }

    public void setEqualWidth(boolean equal) {
        equalWidth = equal;
    }

    public boolean isSeparator() {
        return separator;
    }

    public boolean hasSeparator() {
        return separator;
    }

    public void setSeparator(boolean separator) {
        this.separator = separator;
    }

    public boolean isRightToLeft() {
        return rightToLeft;
    }

    public void setRightToLeft(boolean rtl) {
        rightToLeft = rtl;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public boolean isFixedWidth() {
        return fixedWidth;
    }

    public void setFixedWidth(boolean fixed) {
        fixedWidth = fixed;
    }

    public boolean isJustified() {
        return justified;
    }

    public void setJustified(boolean justified) {
        this.justified = justified;
    }

    public boolean isWordLayout() {
        return wordLayout;
    }

    public int getLayoutMode() {
        return layoutMode;
    }

    public void setLayoutMode(int mode) {
        layoutMode = mode;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public void setApplyScope(int type) {
        // The scope category is stored in layoutType, which getLayoutType returns.
        layoutType = type;
    }

    public void setApplyTo(int code) {
        applyTo = code;
    }

    public void setStartNew(boolean on) {
        startNew = on;
    }

    public boolean isNewSection() {
        return newSection;
    }

    public void setNewSection(boolean on) {
        newSection = on;
    }

    public void setMergeMode(int mode) {
        mergeMode = mode;
    }

    public void setModified(boolean on) {
        modified = on;
    }

    public void setWidthsMixed(boolean on) {
        widthsMixed = on;
    }

    public void setEqualWidthMixed(boolean on) {
        equalWidthMixed = on;
    }

    public void setLineBetweenMixed(boolean on) {
        lineBetweenMixed = on;
    }

    public void setDirectionMixed(boolean on) {
        directionMixed = on;
    }

    /** 等宽与否在选中的内容中不一致 */
    public boolean getWantsEqual() {
        // Returns the mixed flag set by setEqualWidthMixed, not equalWidth itself; true means the
        // setting is undecided.
        return equalWidthMixed;
    }

    /** 分隔线有无在选中的内容中不一致 */
    public boolean getWantsSeparator() {
        // Returns the flag set by setLineBetweenMixed, not separator.
        return lineBetweenMixed;
    }

    /** 方向在选中的内容中不一致 */
    public boolean getWantsRightToLeft() {
        // Returns the flag set by setDirectionMixed, not rightToLeft or direction.
        return directionMixed;
    }
}
