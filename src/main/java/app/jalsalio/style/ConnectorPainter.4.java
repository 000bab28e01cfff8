package app.jalsalio.style;

import emo.interfaces.graphics.ISolidObject;
import app.shape.DiagramObject;
import app.shape.ShapeUtil;

import java.awt.Color;

/**
 * Picks fill color, draw mode and spacing for a node from the layout number in kind, the color
 * index in level and the style variant in flag; every answer is decided by that triple plus the
 * caller's group, index and attr.
 */
public class ConnectorPainter {

    public static final int MODE_DOUBLE = 2;
    public static final int MODE_NONE = 0;
    public static final int MODE_SINGLE = 1;
    public static final int KIND_DEFAULT = 1;
    public static final int MODE_ELEVEN = 11;
    public static final int MODE_THIRTEEN = 13;

    private int kind;
    private int level;
    private int flag;
    private DiagramObject chart;

    public Color getFillColor(ISolidObject shape, int group, int index, int attr) {
        // Layouts 14, 28, 33, 46, 70, 118 and 119 skip this early exit, so a hidden node in them
        // still gets a layout-specific color from the switch below.
        if (!shouldShowNode(shape, group, index, attr) && kind != 70 && kind != 14 && kind != 28 && kind != 46
                && kind != 33 && kind != 118 && kind != 119) {
            return ColorPalette2.getTextColor(1);
        }
        // level is read once here; every branch below tests this copy, so a change to level during
        // the call is not seen.
        int index1 = this.level;
        Color result = ColorPalette2.getTextColor(1);
        // The base color before layout rules: level 1 takes text color 2; any other nonzero level
        // that is not special takes background color 1 for flag 0, 1 or 3; level 0 and special
        // levels keep text color 1. For example, level 5 with flag 2 keeps text color 1.
        if (index1 == 1) {
            result = ColorPalette2.getTextColor(2);
        } else if (index1 != 0 && !ColorPalette.isSpecial(index1)) {
            if (flag == 0 || flag == 1 || flag == 3) {
                result = ColorPalette2.getBackgroundColor(1);
            }
        } else {
            result = ColorPalette2.getTextColor(1);
        }
        switch (kind) {
            case 6:
            case 7:
            case 10:
                if (index == 2) {
                    // The recurring rule for index 2: text color 2 when level is 1, otherwise text
                    // color 1, whatever result was.
                    return ColorPalette2.getTextColor(index1 == 1 ? 2 : 1);
                }
                return result;
            case 11:
            case 23:
            case 24:
            case 26:
            case 30:
                if (index == 2) {
                    return ColorPalette2.getTextColor(index1 == 1 ? 2 : 1);
                }
                // Any nonzero attr, including -1, drops these layouts back to text color 1 once
                // index 2 has been handled.
                if (attr != 0) {
                    return ColorPalette2.getTextColor(1);
                }
                return result;
            case 15:
                if (index == 1) {
                    return ColorPalette2.getTextColor(1);
                }
                return result;
            case 18:
            case 32:
                return ColorPalette2.getTextColor(index1 == 1 ? 2 : 1);
            case 25:
                // Level 2 and secondary levels give text color 1; otherwise level 1 gives text
                // color 2 and the rest text color 1.
                if (index1 != 2 && !ColorPalette.isSecondary(index1)) {
                    return ColorPalette2.getTextColor(index1 == 1 ? 2 : 1);
                }
                return ColorPalette2.getTextColor(1);
            case 29:
                if (group == 0 && index != 2) {
                    return ColorPalette2.getBackgroundColor(1);
                }
                return result;
            case 33:
                if (index1 == 1) {
                    return ColorPalette2.getTextColor(2);
                }
                return ColorPalette2.getTextColor(1);
            case 34:
                if (index == 2) {
                    return ColorPalette2.getTextColor(index1 == 1 ? 2 : 1);
                }
                return result;
            case 38:
                return ColorPalette2.getTextColor(1);
            case 40:
                if (index == 2 && attr == 0 && index1 != 1) {
                    return ColorPalette2.getTextColor(1);
                }
                return result;
            case 42:
                if (index == 2) {
                    return ColorPalette2.getTextColor(index1 == 1 ? 2 : 1);
                }
                return result;
            case 44:
                if (index == 2 && index1 > 1) {
                    return ColorPalette2.getTextColor(1);
                }
                return result;
            case 46:
                if (index == 1) {
                    return result;
                }
                return ColorPalette2.getTextColor(index1 == 1 ? 2 : 1);
            case 51:
                if (index == 2) {
                    return ColorPalette2.getTextColor(index1 == 1 ? 2 : 1);
                }
                return result;
            case 53:
                // Only node type 4 gets a chance at result, and only when it is the first child of
                // the third entry of the chart's list; every other shape gets text color 1.
                if (shape.getJalsaLio_NodeType() == 4) {
                    ISolidObject[] patham = chart.getEmployeeObjects();
                    // A missing or empty list returns null, not a color, so callers of this layout
                    // must accept a null fill.
                    if (patham == null) {
                        return null;
                    }
                    int length = patham.length;
                    if (length == 0) {
                        return null;
                    }
                    // The third entry is read only when at least three exist, which keeps
                    // patham[2] within bounds.
                    if (length >= 3) {
                        ISolidObject[] children = patham[2].getEmployeeObjects();
                        // The match is by identity, not equality.
                        if (children != null && children.length >= 1 && shape == children[0]) {
                            return result;
                        }
                    }
                }
                return ColorPalette2.getTextColor(1);
            case 57:
                if (index == 2) {
                    return ColorPalette2.getTextColor(index1 == 1 ? 2 : 1);
                }
                return result;
            case 69:
                if (index == 2) {
                    return ColorPalette2.getTextColor(index1 == 1 ? 2 : 1);
                }
                return result;
            case 85:
                return ColorPalette2.getTextColor(1);
            case 86:
                return index == 1 ? result : ColorPalette2.getTextColor(index1 == 1 ? 2 : 1);
            case 89:
                // Only a negative attr switches to the level-based text color; attr 0 and above
                // keep result.
                return attr >= 0 ? result : ColorPalette2.getTextColor(index1 == 1 ? 2 : 1);
            case 92:
                // Levels above 1 force text color 1, so only levels 0 and 1 keep the base color.
                if (index1 > 1) {
                    result = ColorPalette2.getTextColor(1);
                }
                return result;
            case 93:
            case 97:
                return group > 0 ? ColorPalette2.getTextColor(1) : result;
            case 98:
                if (index == 1) {
                    return ColorPalette2.getTextColor(index1 == 1 ? 2 : 1);
                }
                return result;
            case 101:
                return ColorPalette2.getTextColor(1);
            case 102:
            case 103:
                return ColorPalette2.getTextColor(1);
            case 106:
                if (index == 2) {
                    return ColorPalette2.getTextColor(index1 == 1 ? 2 : 1);
                }
                return result;
            case 110:
            case 111:
                return ColorPalette2.getTextColor(1);
            case 114:
                if (index == 1) {
                    return ColorPalette2.getTextColor(index1 == 1 ? 2 : 1);
                }
                return result;
            case 116:
            case 117:
                if (index == 2 && index1 == 1) {
                    return ColorPalette2.getTextColor(2);
                }
                return ColorPalette2.getTextColor(1);
            case 118:
            case 119:
                // Only group 0 follows the base-color rules, and here flag 2 alone picks text
                // color 1, unlike the base rule where flag 2 is the only one that keeps it.
                if (group == 0) {
                    if (index1 != 0 && !ColorPalette.isSpecial(index1)) {
                        if (index1 == 1) {
                            return ColorPalette2.getTextColor(2);
                        }
                        return flag == 2 ? ColorPalette2.getTextColor(1) : ColorPalette2.getBackgroundColor(1);
                    }
                    return ColorPalette2.getTextColor(1);
                }
                return ColorPalette2.getTextColor(1);
            case 124:
                return ColorPalette2.getBackgroundColor(1);
            case 127:
                if (index == 2) {
                    return ColorPalette2.getTextColor(index1 == 1 ? 2 : 1);
                }
                return result;
            case 130:
                return ColorPalette2.getTextColor(index1 == 1 ? 2 : 1);
            default:
                return result;
        }
    }

    public int getDrawMode(ISolidObject object, int group, int index, int attr) {
        // A hidden node draws nothing: mode 0.
        if (!shouldShowNode(object, group, index, attr)) {
            return 0;
        }
        // attr -1 means no drawing except in layouts 8, 35, 47, 57, 84, 89, 99 and 107, which go
        // on to the switch.
        if (attr == -1 && kind != 8 && kind != 35 && kind != 47 && kind != 57 && kind != 84 && kind != 89
                && kind != 99 && kind != 107) {
            return 0;
        }
        // The default mode: MODE_SINGLE for flag 0 or 1, MODE_DOUBLE for flag 2 or any larger
        // value.
        int mode = flag < 2 ? 1 : 2;
        switch (kind) {
            case 2:
                return index == 2 && attr == 0 ? 0 : mode;
            case 6:
            case 7:
                return index == 2 ? 1 : mode;
            case 8:
                if (flag == 2) {
                    // With flag 2, index 1 is single only when attr is not -1; for the other flags
                    // the test is turned round, so index 1 with attr -1 takes the default mode and
                    // all else is single.
                    return index == 1 && attr != -1 ? 1 : mode;
                }
                return index == 1 && attr == -1 ? mode : 1;
            case 9:
                return attr == 1 ? 1 : mode;
            case 10:
            case 11:
                return index == 1 ? mode : 1;
            case 12:
            case 13:
                return attr == 0 ? 1 : mode;
            case 14:
                if (index == 2 && attr == 0) {
                    return 0;
                }
                return flag == 3 && attr == 1 ? 1 : mode;
            case 15:
                return index == 1 ? 1 : mode;
            case 16:
                return index != 2 && index != 0 ? mode : 1;
            case 17:
                return index == 2 ? 1 : mode;
            case 18:
                return 1;
            case 19:
            case 23:
            case 26:
                return index == 1 ? mode : 1;
            case 21:
            case 24:
            case 46:
                return index == 2 ? 1 : mode;
            case 25:
                if (flag == 3) {
                    return attr == 7 ? 1 : mode;
                }
                return mode;
            case 28:
                return index == 1 ? mode : 0;
            case 29:
                return group == 0 && index != 2 ? 1 : mode;
            case 30:
                return index == 1 ? mode : 1;
            case 31:
                if (index == 0) {
                    return 0;
                }
                if (index == 1) {
                    return mode;
                }
                // For index 2 and above the mode comes from flag directly, not from mode: flag 2
                // gives double and every other flag, including 3, gives single, while mode would
                // give double for flag 3.
                return flag == 2 ? 2 : 1;
            case 32:
                return group == 0 && index == 0 ? mode : 1;
            case 33:
                return index != 1 && attr != 1 ? mode : 1;
            case 34:
                return index == 2 ? 1 : mode;
            case 38:
                return index == 1 ? 0 : mode;
            case 39:
                return index == 2 ? 1 : mode;
            case 40:
                return index == 2 && attr == 0 ? 1 : mode;
            case 41:
                return index == 2 && attr == 0 ? 1 : mode;
            case 42:
                return index == 2 && attr == 1 ? 1 : mode;
            case 43:
                return index == 0 ? 1 : mode;
            case 44:
                return index == 2 ? 1 : mode;
            case 48:
            case 113:
                return index == 0 ? 1 : mode;
            case 51:
                return index == 1 ? mode : 1;
            case 56:
                return index == 2 ? 1 : mode;
            case 60:
            case 76:
            case 77:
                return index == 2 ? 0 : mode;
            case 62:
                return index == 2 ? 1 : mode;
            case 63:
                return index == 0 ? 1 : mode;
            case 68:
                // Non-type-4 shapes with attr 0 or 2 are always single; type 4 shapes always use
                // the default mode.
                if (object.getJalsaLio_NodeType() != 4 && (attr == 0 || attr == 2)) {
                    return 1;
                }
                return mode;
            case 69:
                if (index == 2) {
                    return 1;
                }
                return mode;
            case 78:
                return index == 1 ? mode : 1;
            case 86:
                return index == 2 ? 1 : mode;
            case 90:
                return 0;
            case 92:
                return object.getJalsaLio_NodeType() == 4 ? 1 : mode;
            case 93:
            case 94:
            case 95:
            case 97:
                return group > 0 ? 1 : mode;
            case 98:
                return index == 2 ? mode : 1;
            case 99:
                if (group > 0) {
                    return 0;
                }
                return mode;
            case 100:
                return index == 1 ? mode : 1;
            case 101:
                return index == 1 ? 1 : mode;
            case 102:
                // attr 3 hides the connector, attr 0 forces single, anything else uses the default
                // mode.
                return attr == 3 ? 0 : attr == 0 ? 1 : mode;
            case 103:
                return index == 1 ? 1 : mode;
            case 106:
                return index == 2 ? 1 : mode;
            case 115:
                return index == 0 ? 1 : mode;
            case 118:
            case 119:
            case 120:
                return 1;
            case 121:
                // The first node of group 0 keeps the default mode even under flag 3, where the
                // others become single.
                if (group == 0 && index == 0) {
                    return mode;
                }
                if (flag == 3) {
                    return 1;
                }
                return mode;
            case 122:
                return attr == 2 ? mode : 1;
            case 123:
                return index == 1 ? mode : 1;
            case 124:
                return 1;
            case 125:
            case 126:
            case 127:
                return index == 1 ? mode : 1;
            case 128:
                return 1;
            case 130:
                return index == 2 && attr == 0 ? mode : 1;
            case 133:
                return index == 2 && attr == 0 ? 1 : mode;
            case 134:
                return attr == 2 ? 1 : mode;
            default:
                return mode;
        }
    }

    public float getSpacing(ISolidObject shape, int group, int index, int attr) {
        if (!shouldShowNode(shape, group, index, attr)) {
            return 0.0F;
        }
        // Base spacing only applies to the first two flag values
        float spacingBase = 0.0F;
        if (flag == 0 || flag == 1) {
            spacingBase = 2 + flag;
        }
        switch (kind) {
            case 4:
                // Only flag 2 gives the thin 0.75; flag 3 still gives 2.0, unlike the usual flag <
                // 2 test.
                return flag == 2 ? 0.75F : 2.0F;
            case 6:
                if (index == 1) {
                    return spacingBase;
                }
                // Index 1 takes the base; other indexes get 1.0 instead of the usual 2.0 for low
                // flags.
                return flag < 2 ? 1.0F : 0.75F;
            case 7:
                return flag < 2 ? 2.0F : 0.75F;
            case 8:
                return flag < 2 ? 2.0F : 0.75F;
            case 9:
                return flag == 2 && attr == 1 ? 0.75F : spacingBase;
            case 10:
                return flag < 2 ? 2.0F : 0.75F;
            case 11:
                if (index != 1) {
                    return flag < 2 ? 2.0F : 0.75F;
                }
                return spacingBase;
            case 12:
            case 13:
                if (attr == 0) {
                    return 0.0F;
                }
                return flag < 2 ? 2.0F : 0.75F;
            case 14:
                if (index == 2 && attr == 0) {
                    return 0.0F;
                }
                // attr 1 with flag 0 falls through to the base, which is also 2.0, so all flags
                // below 2 end up at 2.0.
                if (attr == 1) {
                    if (flag == 1) {
                        return 2.0F;
                    }
                    if (flag == 2 || flag == 3) {
                        return 0.75F;
                    }
                }
                return spacingBase;
            case 15:
                if (index == 1) {
                    return 0.0F;
                }
                return spacingBase;
            case 16:
                if (index == 0) {
                    return flag < 2 ? 2.0F : 0.75F;
                }
                return flag == 2 && index == 2 ? 0.75F : spacingBase;
            case 17:
                return flag == 2 && index != 1 ? 0.75F : spacingBase;
            case 18:
                if (index == 1) {
                    return 0.75F;
                }
                return flag == 2 ? 0.75F : spacingBase;
            case 19:
                return flag == 2 && index == 2 ? 0.75F : spacingBase;
            case 20:
                return flag >= 2 && index == 2 ? 0.75F : spacingBase;
            case 21:
                return flag == 2 && index == 2 ? 0.75F : spacingBase;
            case 22:
                if (flag == 3 && index == 2) {
                    return 0.75F;
                }
                return spacingBase;
            case 23:
            case 26:
                if (index == 2) {
                    return flag < 2 ? 2.0F : 0.75F;
                }
                return spacingBase;
            case 24:
                return flag < 2 ? 2.0F : 0.75F;
            case 25:
                return flag < 2 ? 2.0F : 0.75F;
            case 28:
                return index == 2 ? 0.0F : spacingBase;
            case 29:
                if (group == 0 && index != 2) {
                    return 0.0F;
                }
                return spacingBase;
            case 30:
                if (index == 2) {
                    return flag < 2 ? 2.0F : 0.75F;
                }
                return spacingBase;
            case 31:
                if (index == 1) {
                    return spacingBase;
                }
                if (index == 2) {
                    return flag < 2 ? 2.0F : 0.75F;
                }
                return flag < 3 ? 2.0F : 0.75F;
            case 32:
                if (index == 1) {
                    return flag < 2 ? 2.0F : 0.75F;
                }
                return spacingBase;
            case 33:
                // The attr == 1 in this test makes the second test's attr clause unreachable: attr
                // 1 always gives 2.0 here, for every flag.
                if (flag == 1 && index == 1 || attr == 1) {
                    return 2.0F;
                }
                if (flag > 1 && index == 1 || attr == 1) {
                    return 0.75F;
                }
                return spacingBase;
            case 34:
                // attr -1 is tested before index, so it wins over index 2; only flag 3 and above
                // get 0.75 there.
                if (attr == -1) {
                    return flag < 3 ? 2.0F : 0.75F;
                }
                if (index == 2) {
                    return flag < 2 ? 2.0F : 0.75F;
                }
                return spacingBase;
            case 37:
            case 55:
            case 59:
            case 61:
            case 65:
                return index == 1 ? spacingBase : 0.0F;
            case 38:
                if (index == 1) {
                    return 0.0F;
                }
                return flag < 2 ? 2.0F : 0.75F;
            case 39:
                return index == 2 && flag == 2 ? 0.75F : spacingBase;
            case 40:
                if (index == 2 && attr == 1) {
                    return 0.0F;
                }
                if (index == 2 && attr == 0) {
                    return flag < 2 ? 2.0F : 0.75F;
                }
                return spacingBase;
            case 41:
                if (index == 2 && attr == 1) {
                    return 0.0F;
                }
                if (index == 2 && attr == 0 && flag == 2) {
                    return 0.75F;
                }
                return spacingBase;
            case 42:
                if (index == 2 && attr == 1) {
                    return flag < 2 ? 2.0F : 0.75F;
                }
                if (index == 2 && attr == 0) {
                    return 0.0F;
                }
                return spacingBase;
            case 43:
                return index == 0 ? 0.0F : spacingBase;
            case 44:
                if (index == 1) {
                    return spacingBase;
                }
                return flag < 2 ? 2.0F : 0.75F;
            case 46:
            case 51:
            case 56:
                if (index == 2) {
                    return flag < 2 ? 2.0F : 0.75F;
                }
                return spacingBase;
            case 48:
                return index == 0 ? 0.0F : spacingBase;
            case 52:
                if (index == 3) {
                    return flag < 3 ? 2.0F : 0.75F;
                }
                return spacingBase;
            case 54:
                if (attr == 1) {
                    return 0.0F;
                }
                return spacingBase;
            case 58:
            case 76:
                return index >= 1 ? 0.75F : spacingBase;
            case 60:
                return index == 2 ? 0.75F : spacingBase;
            case 62:
                if (index != 1 && index != 2) {
                    return flag < 2 ? 2.0F : 0.75F;
                }
                return spacingBase;
            case 63:
                return index == 0 ? 0.0F : spacingBase;
            case 64:
                return index == 2 && flag == 2 ? 0.75F : spacingBase;
            case 67:
                if (index == 2) {
                    return 0.0F;
                }
                return spacingBase;
            case 68:
                if (shape.getJalsaLio_NodeType() != 4) {
                    if (attr == 0 || attr == 2) {
                        return 0.75F;
                    }
                    if (flag == 2) {
                        return 0.75F;
                    }
                }
                return spacingBase;
            case 69:
                if (index == 2) {
                    return flag < 2 ? 2.0F : 0.75F;
                }
                return spacingBase;
            case 74:
                return index == 2 ? 0.0F : spacingBase;
            case 77:
                if (shape.getJalsaLio_NodeType() == 4) {
                    // These are int constants widened to float: 2.0 for low flags, 0 otherwise,
                    // while other shapes always get 0.75.
                    return flag < 2 ? 2 : 0;
                }
                return 0.75F;
            case 79:
                return index == 1 ? spacingBase : 0.0F;
            case 80:
                if (shape.getJalsaLio_NodeType() == 4) {
                    return spacingBase;
                }
                return 0.0F;
            case 83:
            case 87:
                if (attr < 0) {
                    return flag < 3 ? 2.0F : 0.75F;
                }
                return spacingBase;
            case 84:
                if (attr == -1) {
                    return 0.0F;
                }
                return index >= 1 ? 0.75F : spacingBase;
            case 86:
                if (index == 2) {
                    // Index 2 halves the usual widths: 1.0 for flags 0 and 1, 0.5 for flags 2 and
                    // 3. Other flag values fall through to the checks below.
                    if (flag == 0 || flag == 1) {
                        return 1.0F;
                    }
                    if (flag == 2 || flag == 3) {
                        return 0.5F;
                    }
                }
                // Index 0 and 1 use their own widths: 1.0 for flag 0 and 1.5 for flag 1, below the
                // base of 2.0 and 3.0.
                if (flag == 0 && (index == 0 || index == 1)) {
                    return 1.0F;
                }
                if (flag == 1 && (index == 0 || index == 1)) {
                    return 1.5F;
                }
                if (flag == 2 && index == 0) {
                    return 0.5F;
                }
                return spacingBase;
            case 88:
            case 89:
                // For picture shapes only flag 3 is thin; flag 2 still gets 2.0.
                if (ShapeUtil.isBitmapShape(shape)) {
                    return flag == 3 ? 0.75F : 2.0F;
                }
                return spacingBase;
            case 90:
                // Non-picture type 4 shapes get no spacing; everything else, at any flag, gets a
                // fixed 2.0.
                if (!ShapeUtil.isBitmapShape(shape) && shape.getJalsaLio_NodeType() == 4) {
                    return 0.0F;
                }
                return 2.0F;
            case 91:
            case 92:
            case 96:
                if (ShapeUtil.isBitmapShape(shape)) {
                    return flag < 3 ? 2.0F : 0.75F;
                }
                // This test runs only for layout 92, which shares the bitmap rule above with 91
                // and 96.
                if (kind == 92 && shape.getJalsaLio_NodeType() == 4) {
                    return flag < 2 ? 2.0F : 0.75F;
                }
                return spacingBase;
            case 93:
            case 94:
            case 95:
            case 97:
                // Nodes other than type 4 use the flag < 3 rule; type 4 nodes outside group 0 get
                // no spacing.
                if (shape.getJalsaLio_NodeType() != 4) {
                    return flag < 3 ? 2.0F : 0.75F;
                }
                return group > 0 ? 0.0F : spacingBase;
            case 98:
                return index == 2 ? spacingBase : flag < 2 ? 2.0F : 0.75F;
            case 100:
                return flag < 2 ? 2.0F : 0.75F;
            case 101:
                if (index == 1) {
                    return flag == 2 ? 0.75F : spacingBase;
                }
                if (attr == 1) {
                    return flag == 2 ? 0.75F : 2.0F;
                }
                return spacingBase;
            case 102:
                if (attr == 0) {
                    return flag == 2 ? 0.75F : spacingBase;
                }
                if (attr != 1 && attr != 2) {
                    return flag < 3 ? 2.0F : 0.75F;
                }
                return flag < 2 ? 2.0F : 0.75F;
            case 103:
                return index == 1 && flag == 2 ? 0.75F : spacingBase;
            case 104:
                return index == 0 && flag == 2 ? 0.75F : spacingBase;
            case 106:
                if (index == 2) {
                    return flag < 2 ? 2.0F : 0.75F;
                }
                return spacingBase;
            case 107:
                return attr == -1 ? 0.0F : spacingBase;
            case 108:
                if (index == 2 && attr == 0) {
                    return flag < 3 ? 2.0F : 0.75F;
                }
                return spacingBase;
            case 109:
                if (attr == 0) {
                    // With attr 0, flags above 1 give 0.75, so both flag 2 and flag 3 are thin
                    // here, while other attr values give 0.75 only for flag 2.
                    return flag > 1 ? 0.75F : spacingBase;
                }
                return flag == 2 ? 0.75F : 2.0F;
            case 113:
                return index == 0 ? 0.0F : spacingBase;
            case 118:
                return flag == 2 ? 0.75F : spacingBase;
            case 119:
                if (ShapeUtil.isBitmapShape(shape)) {
                    return flag < 3 ? 2.0F : 0.75F;
                }
                return flag == 2 ? 0.75F : spacingBase;
            case 120:
                if (attr == 2) {
                    return flag == 2 ? 0.75F : spacingBase;
                }
                return 0.0F;
            case 121:
                return flag < 2 ? 2.0F : 0.75F;
            case 122:
                // attr 0 is a fixed 1.0 at every flag; attr 1 is 1.0 only with flag 2.
                if (attr == 0) {
                    return 1.0F;
                }
                if (attr == 1 && flag == 2) {
                    return 1.0F;
                }
                return spacingBase;
            case 123:
                return index == 2 ? 0.0F : spacingBase;
            case 124:
                return 0.0F;
            case 125:
            case 126:
                return index == 2 && flag == 2 ? 0.75F : spacingBase;
            case 127:
                if (index == 2) {
                    if (attr == 0) {
                        return flag == 2 ? 0.75F : spacingBase;
                    }
                    if (attr == 1) {
                        // Flag 1 gives 2.0 and flags 2 and above give 0.75; flag 0 takes the base,
                        // which is also 2.0.
                        return flag == 1 ? 2.0F : flag >= 2 ? 0.75F : spacingBase;
                    }
                }
                return spacingBase;
            case 128:
                if (index == 1) {
                    return 0.0F;
                }
                return flag == 2 ? 0.75F : spacingBase;
            case 129:
                return flag < 2 ? 2.0F : 0.75F;
            case 130:
                if (index == 1) {
                    return flag < 2 ? 2.0F : 0.75F;
                }
                if (index == 2 && attr == 0) {
                    return flag < 2 ? 2.0F : 0.75F;
                }
                if (attr == 1) {
                    return flag == 2 ? 0.75F : spacingBase;
                }
                // Only attr 1 below index 1 and outside the index 2 and attr 0 case can reach the
                // base; every other path uses flag < 2.
                return flag < 2 ? 2.0F : 0.75F;
            case 131:
                if (attr == 1) {
                    return spacingBase;
                }
                return flag < 2 ? 2.0F : 0.75F;
            case 132:
                if (attr == 1) {
                    return flag < 2 ? 2.0F : 0.75F;
                }
                return flag < 3 ? 2.0F : 0.75F;
            case 133:
                return flag == 2 && index == 2 && attr == 0 ? 0.75F : spacingBase;
            case 134:
                // attr 0 and 1 use flag < 2; any other attr, including -1, takes the base.
                if (attr != 0 && attr != 1) {
                    return spacingBase;
                }
                return flag < 2 ? 2.0F : 0.75F;
            default:
                return spacingBase;
        }
    }
}
