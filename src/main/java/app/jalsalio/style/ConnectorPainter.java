package app.jalsalio.style;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import app.shape.JalsaLioShape;

public class ConnectorPainter {

    public static final int KIND_A = 0;
    public static final int FLAG_FILL = 1;
    public static final int FLAG_LINE = 2;
    public static final int MODE_NONE = 0;
    public static final int KIND_E = 1;
    public static final int FLAG_ALPHA = 1;
    public static final int KIND_G = 0;
    public static final int KIND_H = 1;
    public static final int KIND_2 = 2;
    public static final int KIND_3 = 3;
    public static final int KIND_4 = 4;
    public static final int KIND_L = 5;
    public static final int KIND_6 = 6;
    public static final int KIND_7 = 7;
    public static final int KIND_O = 8;
    public static final int KIND_9 = 9;
    public static final int KIND_10 = 10;
    public static final int MODE_ELEVEN = 11;
    public static final int KIND_12 = 12;
    public static final int MODE_THIRTEEN = 13;
    public static final int KIND_14 = 14;
    public static final int KIND_15 = 15;
    public static final int KIND_W = 16;

    private int _kind;
    private int _level;
    private int _flag;
    private int _ndCount;
    private JalsaLioShape _so;

    protected ConnectorPainter(int kind, int level, int flag, JalsaLioShape so) {
        _kind = kind;
        _level = level;
        _flag = flag;
        // Captured once here, so later changes to the shape's employee count are not seen by uses
        // of _ndCount; the kind 110 check reads the live count instead.
        _ndCount = so.getEmployeeCount();
        _so = so;
        // The palette theme is set as a side effect of construction, so every new painter replaces
        // the theme for all ColorPalette2 users.
        ColorPalette2.initTheme(AppContext2.getTheme(so));
    }

    // Filters a node by the current kind, its node type and its position.
    private boolean shouldShowNode(ISolidObject node, int index, int sa_mode, int color_mode) {
        // Any kind not listed falls to default and shows every node, so a new kind needs a case
        // only when it has to hide something.
        switch (_kind) {
            case 2:
            case 5:
                // Hides the node only when sa_mode is 2 and color_mode is 0; every other
                // combination shows it.
                return color_mode != 0 || sa_mode != 2;
            case 3:
            case 9:
            case 38:
            case 48:
            case 63:
            case 64:
            case 71:
            case 75:
            case 122:
            case 128:
            case 129:
                if (sa_mode != 1)
                    return true;
                return false;
            case 4:
                if (color_mode == -1)
                    return true;
                return false;
            case 8:
                // && binds tighter than ||, so this is (sa_mode 1 with nonzero color_mode) or
                // sa_mode 3 regardless of color_mode.
                if (sa_mode == 1 && color_mode != 0 || sa_mode == 3)
                    return true;
                return false;
            case 12:
            case 13:
                if (sa_mode == 2 && (color_mode == 0 || color_mode == 1))
                    return true;
                return false;
            case 14:
                return sa_mode != 2 || color_mode != 0;
            case 25:
                if (sa_mode != 1)
                    return true;
                return false;
            case 28:
                if (sa_mode == 1)
                    return true;
                return false;
            case 33:
                // Shows the node for sa_mode 1, or for sa_mode 2 with color_mode 0; all other
                // modes hide it.
                if (sa_mode != 1 && (sa_mode != 2 || color_mode != 0))
                    return false;
                return true;
            case 35:
                // Only the negative color modes -1 and -2 show the node.
                if (color_mode != -1 && color_mode != -2)
                    return false;
                return true;
            case 39:
                // In sa_mode 2 a type-4 node is hidden outright; other types are also hidden there
                // when color_mode is 1.
                if (sa_mode == 2 && node.getJalsaLio_NodeType() == 4)
                    return false;
                return sa_mode != 2 || color_mode != 1;
            case 45:
            case 70:
                if (sa_mode == 0)
                    return true;
                return false;
            case 47:
                if (color_mode == -1)
                    return true;
                return false;
            case 49:
                if (sa_mode == 1)
                    return true;
                return false;
            case 52:
                if (sa_mode == 2)
                    return false;
                return true;
            case 53:
                if (sa_mode != 1)
                    return true;
                return false;
            case 54: {
                if (node.getJalsaLio_NodeType() == 4) {
                    ISolidObject[] objs = _so.getEmployeeObjects();
                    // Shows a type-4 node only when it is the last employee object and there are
                    // at least two; a lone node or a null array hides it.
                    if (objs != null && objs.length > 1 && objs[objs.length - 1] == node)
                        return true;
                    return false;
                }
                return true;
            }
            case 58:
            case 118:
            case 119:
            case 120:
            case 121:
                if (node.getJalsaLio_NodeType() != 4)
                    return true;
                return false;
            case 62:
                if (sa_mode == 2 && node.getJalsaLio_NodeType() == 4)
                    return false;
                return true;
            case 68:
                if (node.getJalsaLio_NodeType() == 4)
                    return _ndCount > 3 ? index < 3 : index < _ndCount - 1;
                return true;
            case 90:
                if (node.getJalsaLio_NodeType() != 4)
                    return true;
                return false;
            case 91:
                if (node.getJalsaLio_NodeType() != 4)
                    return true;
                return false;
            case 101:
                if (sa_mode != 2)
                    return true;
                return false;
            case 102:
                if (sa_mode != 1)
                    return true;
                return false;
            case 104:
                if (sa_mode != 1)
                    return true;
                return false;
            case 108:
                // Hides only the one combination sa_mode 2 with color_mode 1.
                if (sa_mode == 2 && color_mode == 1)
                    return false;
                return true;
            case 109:
                if (sa_mode != 1)
                    return true;
                return false;
            case 110:
                // Reads the count from the shape each time rather than the value cached at
                // construction.
                if (node.getJalsaLio_NodeType() == 4 && _so.getEmployeeCount() >= 5)
                    return false;
                return true;
            case 131:
                if (color_mode != 2)
                    return true;
                return false;
            case 132:
                if (sa_mode != 1)
                    return true;
                return false;
            case 133:
                if (sa_mode == 2)
                    return true;
                return false;
            case 134:
                if (sa_mode != 1)
                    return true;
                return false;
            default:
                return true;
        }
    }
}
