package app.style2;

import java.util.Arrays;

/**
 * The frame properties of a paragraph: how the frame wraps, its width and height with their rules,
 * its horizontal and vertical position and what each is measured from, its distance from the text
 * around it and whether its anchor is locked. They are kept as one int array, the form in which the
 * style manager stores them in the document (attribute 32654 holds its index), so a value read back
 * wraps the stored array again.
 * <p>
 * Positions are in hundredths of a point; values above 2147483641 are alignment codes counted down
 * from Integer.MAX_VALUE rather than measures. Sizes and distances are in points.
 */
public class CellAttr {
    /** Slot of the wrap mode: 0 none, 1 around. */
    public static final int WRAP = 0;
    /** Slot of the width rule: 0 auto (the width of the text), 1 exact. */
    public static final int WIDTH_RULE = 1;
    /** Slot of the width, float bits. */
    public static final int WIDTH = 2;
    /** Slot of the height rule: 0 auto, 1 at least, 2 exact. */
    public static final int HEIGHT_RULE = 3;
    /** Slot of the height, float bits. */
    public static final int HEIGHT = 4;
    /** Slot of the horizontal position. */
    public static final int HOR_POS = 5;
    /** Slot of what the horizontal position is measured from: 0 margin, 1 page, 2 column. */
    public static final int HOR_REF = 6;
    /** Slot of the vertical position. */
    public static final int VER_POS = 7;
    /** Slot of what the vertical position is measured from: 0 margin, 1 page, 2 paragraph. */
    public static final int VER_REF = 8;
    /** Slot of the distance from the text left and right, float bits. */
    public static final int HOR_SPACE = 9;
    /** Slot of the distance from the text above and below, float bits. */
    public static final int VER_SPACE = 10;
    /** Slot of the anchor lock: 1 locked. */
    public static final int ANCHOR_LOCK = 11;
    /** The number of slots. */
    public static final int SLOT_COUNT = 12;

    /** The largest position that is a measure; larger ones are alignment codes. */
    public static final int MAX_MEASURE = 2147483641;

    private int[] values;

    /** Frame properties with every value 0: no wrap, auto sizes, at the margin's origin. */
    public CellAttr() {
        this.values = new int[SLOT_COUNT];
    }

    /**
     * Wraps the given array (not a copy); one shorter than SLOT_COUNT is copied into a full one.
     */
    public CellAttr(int[] values) {
        if (values == null) {
            this.values = new int[SLOT_COUNT];
        } else if (values.length < SLOT_COUNT) {
            this.values = Arrays.copyOf(values, SLOT_COUNT);
        } else {
            this.values = values;
        }
    }

    /** The array the values are kept in, as the style manager stores it. */
    public int[] getValues() {
        return values;
    }

    private float getFloat(int slot) {
        return Float.intBitsToFloat(values[slot]);
    }

    private void setFloat(int slot, float value) {
        values[slot] = Float.floatToIntBits(value);
    }

    // wrap

    public int getWrapMode() {
        return values[WRAP];
    }

    public void setWrapMode(int wrap) {
        values[WRAP] = wrap;
    }

    // width

    public int getWidthRule() {
        return values[WIDTH_RULE];
    }

    public void setWidthRule(int rule) {
        values[WIDTH_RULE] = rule;
    }

    public float getWidth() {
        return getFloat(WIDTH);
    }

    public void setWidth(float width) {
        setFloat(WIDTH, width);
    }

    // height

    public int getHeightRule() {
        return values[HEIGHT_RULE];
    }

    public void setHeightRule(int rule) {
        values[HEIGHT_RULE] = rule;
    }

    public float getHeight() {
        return getFloat(HEIGHT);
    }

    public void setHeight(float height) {
        setFloat(HEIGHT, height);
    }

    // horizontal position

    public int getHorPosition() {
        return values[HOR_POS];
    }

    public void setHorizontalPosition(int pos) {
        values[HOR_POS] = pos;
    }

    public int getHorizontalAnchor() {
        return values[HOR_REF];
    }

    public void setHorizontalAnchor(int ref) {
        values[HOR_REF] = ref;
    }

    // vertical position

    public int getVerPosition() {
        return values[VER_POS];
    }

    public void setVerticalPosition(int pos) {
        values[VER_POS] = pos;
    }

    public int getVerticalAnchor() {
        return values[VER_REF];
    }

    public void setVerticalAnchor(int ref) {
        values[VER_REF] = ref;
    }

    /** True when the vertical position is a measure rather than an alignment code. */
    public boolean isPositioned() {
        return values[VER_POS] <= MAX_MEASURE;
    }

    /** True when the frame is placed from its paragraph, so it moves with the text. */
    public boolean isMoveWithText() {
        return values[VER_REF] == 2;
    }

    // distance from the text

    public float getHorizontalSpace() {
        return getFloat(HOR_SPACE);
    }

    public void setHorizontalSpace(float space) {
        setFloat(HOR_SPACE, space);
    }

    public float getVerticalSpace() {
        return getFloat(VER_SPACE);
    }

    public void setVerticalSpace(float space) {
        setFloat(VER_SPACE, space);
    }

    // anchor

    public boolean isAnchorLocked() {
        return values[ANCHOR_LOCK] != 0;
    }

    public void setAnchorLocked(boolean lock) {
        values[ANCHOR_LOCK] = lock ? 1 : 0;
    }

    /** Frame properties are equal when all their values are. */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CellAttr)) {
            return false;
        }
        return Arrays.equals(values, ((CellAttr) obj).values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }
}
