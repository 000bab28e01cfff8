package app.desktop;

/**
 * The labels and icons of the macro editor's menu items whose text or picture follows the
 * editor's state, read by MacroMenuResource. A label left null and an icon left at NO_ICON keep
 * the item's own text and picture.
 */
public final class MacroMenuState {

    /** An icon id that ImageLoader never renders, so the item keeps its own icon. */
    public static final int NO_ICON = Integer.MIN_VALUE;

    public static String labelForItem0;
    public static String labelForItem3;
    public static String labelForItem72;
    public static String labelForItem73;
    public static String labelForItem74;
    public static String labelForItem92;

    public static int iconForItem137 = NO_ICON;
    public static int iconForItem145 = NO_ICON;
    public static int iconForItem148 = NO_ICON;

    /** The editor's mode; in mode 2 item 104 shows icon 2045, else 2035. */
    public static int editorMode;

    private MacroMenuState() {
    }
}
