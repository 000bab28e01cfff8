package app.document.format;

/**
 * The frame properties (framePr) of a paragraph as the readers take them from a document: the
 * position and size of the frame, what it is anchored to, how text wraps around it, its drop-cap
 * mode and the direction of its text. A reader starts from a new, empty frame or from a copy of
 * the frame of the style it is based on, and sets the values the document gives.
 */
public class MathFont {
    /** Horizontal position; below zero one of the aligned positions (-4 centre, -8 right, -12 inside, -16 outside). */
    public short x;
    /** Vertical position; below zero one of the aligned positions (-4 top, -8 centre, -12 bottom, -16 inside, -20 outside). */
    public short y;
    /** Frame width. */
    public int width;
    /** Frame height: positive for exactly that height, negative for at least its size, zero for auto. */
    public int height;
    /** Horizontal distance kept from the surrounding text. */
    public short horizontalSpace;
    /** Vertical distance kept from the surrounding text. */
    public short verticalSpace;
    /** Lines a drop cap spans. */
    public byte lines;
    /** Drop-cap mode: 1 dropped into the text, 2 in the margin, 0 none. */
    public byte elriNor;
    /** What the horizontal position is measured from: 1 margin, 2 page, 0 text. */
    public byte horizontalAnchor;
    /** What the vertical position is measured from: 1 page, 2 text, 0 otherwise. */
    public byte verticalAnchor;
    /** Text wrapping: 1 not beside the frame, 2 around it, 0 automatic. */
    public byte wrap;
    /** Direction of the frame's text, as the readers code it (1 to 4, 7). */
    public byte textDirection;
    /** The vertical anchor was given. */
    public boolean hasVerticalAnchor;
    /** A vertical position was given. */
    public boolean hasVerticalPosition;
    /** y is an absolute position rather than an aligned one. */
    public boolean absoluteY;
    /** The width follows the text. */
    public boolean autoWidth;
    /** The height follows the text. */
    public boolean autoHeight;
    /** The anchor stays with its paragraph. */
    public boolean anchorLock;

    /** A new frame with the values of frame, or a new empty frame for null. */
    public static MathFont copy(MathFont frame) {
        MathFont copy = new MathFont();
        if (frame != null) {
            copy.x = frame.x;
            copy.y = frame.y;
            copy.width = frame.width;
            copy.height = frame.height;
            copy.horizontalSpace = frame.horizontalSpace;
            copy.verticalSpace = frame.verticalSpace;
            copy.lines = frame.lines;
            copy.elriNor = frame.elriNor;
            copy.horizontalAnchor = frame.horizontalAnchor;
            copy.verticalAnchor = frame.verticalAnchor;
            copy.wrap = frame.wrap;
            copy.textDirection = frame.textDirection;
            copy.hasVerticalAnchor = frame.hasVerticalAnchor;
            copy.hasVerticalPosition = frame.hasVerticalPosition;
            copy.absoluteY = frame.absoluteY;
            copy.autoWidth = frame.autoWidth;
            copy.autoHeight = frame.autoHeight;
            copy.anchorLock = frame.anchorLock;
        }
        return copy;
    }
}
