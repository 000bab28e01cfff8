/*
 * Shared constants for the divider classes: the two orientation codes they compare
 * panel.orientation against, and string keys for sides, the divider and layout settings.
 */
package app.ui.splitpane;

public interface DividerConstants
{
    public static final int VERTICAL_SPLIT = 0;
    /**
     * HORIZONTAL_SPLIT makes DividerMouseHandler start a HorizontalDividerDrag; any other value
     * gets a VerticalDividerDrag.
     */
    public static final int HORIZONTAL_SPLIT = 1;
    public static final String LEFT = "left";
    public static final String RIGHT = "right";
    public static final String TOP = "top";
    public static final String BOTTOM = "bottom";
    public static final String DIVIDER = "divider";
    public static final String ORIENTATION = "orientation";
    public static final String CONTINUOUS_LAYOUT = "continuousLayout";
    public static final String DIVIDER_SIZE = "dividerSize";
    public static final String ONE_TOUCH_EXPANDABLE = "oneTouchExpandable";
    public static final String LAST_DIVIDER_LOCATION = "lastDividerLocation";
    public static final String DIVIDER_LOCATION = "dividerLocation";
}
