package app.sheet.view;

/**
 * A hit region of the sheet view, such as a splitter box beside a scroll bar: a rectangle in view
 * coordinates that is parked outside the view with bounds of -1 on every side. The static members
 * read pane indexes, where bit 0 is set for the panes right of a vertical split and bit 1 for
 * those below a horizontal one.
 */
public class PaneRegion {

    /** Bit of a pane index set for the panes right of a vertical split. */
    private static final int RIGHT = 1;

    /** Bit of a pane index set for the panes below a horizontal split. */
    private static final int BOTTOM = 2;

    private int x = -1;
    private int y = -1;
    private int width = -1;
    private int height = -1;

    /** Whether the pane lies right of a vertical split. */
    public static boolean isRightPane(int pane) {
        return (pane & RIGHT) != 0;
    }

    /** Whether the pane lies below a horizontal split. */
    public static boolean isBottomPane(int pane) {
        return (pane & BOTTOM) != 0;
    }

    /** The pane left of the split in the same row of panes. */
    public static int toLeftPane(int pane) {
        return pane & ~RIGHT;
    }

    /** The pane above the split in the same column of panes. */
    public static int toTopPane(int pane) {
        return pane & ~BOTTOM;
    }

    /** Places the region; a width or height below 1 leaves it holding no point. */
    public void setArea(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /** Whether the point lies inside the region. */
    public boolean contains(int px, int py) {
        return width > 0 && height > 0 && px >= x && px < x + width && py >= y && py < y + height;
    }
}
