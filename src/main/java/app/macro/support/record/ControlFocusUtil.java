package app.macro.support.record;

import app.script.runtime.MacroService;
import emo.macro.model.BinderImpl;
import emo.system.AppContext2;

/**
 * Writes the layout settings applied to the selected objects (layout and wrap type, position and
 * what it is measured from, wrap distances, anchoring and overlap) into the macro being recorded:
 * each change becomes one statement on the selected shapes ("Selection.ShapeRange.LayoutType = 2"),
 * named after the object property it sets, appended through the macro controller. Nothing is
 * written while the context does not record or before the macro controller is made; the settings
 * recorded without a context are written whenever the controller records a macro.
 */
public final class ControlFocusUtil {

    private ControlFocusUtil() {
    }

    /** Appends "Selection.ShapeRange.property = value" to the macro being recorded. */
    private static void recordProperty(String property, String value) {
        BinderImpl recorder = MacroService.getController();
        if (recorder != null) {
            recorder.recordCommand("Selection.ShapeRange." + property + " = " + value);
        }
    }

    /** Records the property when the context records a macro. */
    private static void recordProperty(AppContext2 context, String property, String value) {
        if (context != null && context.isRecording()) {
            recordProperty(property, value);
        }
    }

    /** A boolean as macro code. */
    private static String literal(boolean value) {
        return value ? "True" : "False";
    }

    /** Records the layout type of the objects (inline, square, tight, behind or before the text...). */
    public static void recordLayoutType(AppContext2 context, int layoutType) {
        recordProperty(context, "LayoutType", String.valueOf(layoutType));
    }

    /** Records the horizontal alignment type; -1 when a new-style alignment type replaces it. */
    public static void recordHorAlignType(AppContext2 context, int type) {
        recordProperty(context, "HorAlignType", String.valueOf(type));
    }

    /** Records the new-style horizontal alignment type; 0 when the classic type is used. */
    public static void recordHorAlignNewType(AppContext2 context, int type) {
        recordProperty(context, "HorAlignNewType", String.valueOf(type));
    }

    /** Records what the horizontal position is measured from. */
    public static void recordHorAlignTo(AppContext2 context, int alignTo) {
        recordProperty(context, "HorAlignTo", String.valueOf(alignTo));
    }

    /** Records the new-style reference of the horizontal position; 0 when the classic one is used. */
    public static void recordNewHorAlignTo(AppContext2 context, int alignTo) {
        recordProperty(context, "NewHorAlignTo", String.valueOf(alignTo));
    }

    /** Records the vertical alignment type; -1 when a new-style alignment type replaces it. */
    public static void recordVerAlignType(AppContext2 context, int type) {
        recordProperty(context, "VerAlignType", String.valueOf(type));
    }

    /** Records the new-style vertical alignment type; 0 when the classic type is used. */
    public static void recordVerAlignNewType(AppContext2 context, int type) {
        recordProperty(context, "VerAlignNewType", String.valueOf(type));
    }

    /** Records what the vertical position is measured from. */
    public static void recordVerAlignTo(AppContext2 context, int alignTo) {
        recordProperty(context, "VerAlignTo", String.valueOf(alignTo));
    }

    /** Records the new-style reference of the vertical position; 0 when the classic one is used. */
    public static void recordNewVerAlignTo(AppContext2 context, int alignTo) {
        recordProperty(context, "NewVerAlignTo", String.valueOf(alignTo));
    }

    /** Records the horizontal position as a percentage of its reference. */
    public static void recordHorPercent(AppContext2 context, float percent) {
        recordProperty(context, "HorPercentValue", String.valueOf(percent));
    }

    /** Records the vertical position as a percentage of its reference. */
    public static void recordVerPercent(AppContext2 context, float percent) {
        recordProperty(context, "VerPercentValue", String.valueOf(percent));
    }

    /** Records the horizontal position of the objects. */
    public static void recordX(AppContext2 context, float x) {
        recordProperty(context, "Left", String.valueOf(x));
    }

    /** Records the vertical position of the objects. */
    public static void recordY(AppContext2 context, float y) {
        recordProperty(context, "Top", String.valueOf(y));
    }

    /** Records whether the objects move with the text they are anchored in. */
    public static void recordMovedByText(boolean moved) {
        recordProperty("MovedByText", literal(moved));
    }

    /** Records whether the anchor of the objects is locked to its paragraph. */
    public static void recordAnchorLock(AppContext2 context, boolean locked) {
        recordProperty(context, "AnchorLock", literal(locked));
    }

    /** Records whether the objects may overlap one another. */
    public static void recordAllowOverlap(boolean allowed) {
        recordProperty("AllowOverlap", literal(allowed));
    }

    /** Records whether the objects are laid out inside the table cell that holds them. */
    public static void recordTableLayout(boolean inCell) {
        recordProperty("TableLayout", literal(inCell));
    }

    /** Records the sides the text wraps on. */
    public static void recordWrapTextType(AppContext2 context, int wrapType) {
        recordProperty(context, "WrapTextType", String.valueOf(wrapType));
    }

    /** Records the distance kept between the objects and the text above them. */
    public static void recordLevelUp(AppContext2 context, float distance) {
        recordProperty(context, "LevelUp", String.valueOf(distance));
    }

    /** Records the distance kept between the objects and the text below them. */
    public static void recordLevelDown(AppContext2 context, float distance) {
        recordProperty(context, "LevelDown", String.valueOf(distance));
    }

    /** Records the distance kept between the objects and the text on their left. */
    public static void recordLevelLeft(AppContext2 context, float distance) {
        recordProperty(context, "LevelLeft", String.valueOf(distance));
    }

    /** Records the distance kept between the objects and the text on their right. */
    public static void recordLevelRight(AppContext2 context, float distance) {
        recordProperty(context, "LevelRight", String.valueOf(distance));
    }
}
