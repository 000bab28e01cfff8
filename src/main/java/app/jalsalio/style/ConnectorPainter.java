/*
 * Works out how each node of a JalsaLio chart is styled from three integers: a layout kind, a
 * color level and a style flag. getJalsaLioColor and resolveColor switch on kind and split levels
 * from 8 up into a group and a position within it. Many branches also find the node among the
 * chart's employee, assistant or direct-child arrays to choose a palette slot. Sibling methods
 * give the expected fill, fill mode, line width, shadow and text geometry, and
 * hasAttributeMismatch checks stored attributes against them. shouldShowNode reads the underscore
 * fields set by the constructor; every other method reads kind, level, flag, chart and
 * employeeCount.
 */
package app.jalsalio.style;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import app.shape.JalsaLioShape;
import app.layout4.JalsaLioLayoutHelper;
import java.awt.Color;
import java.util.ArrayList;
import app.shape.ShapeUtil;
import game.commonkit.CellAttributes;
import emo.doors.AttrTable;
import app.shape.ShapeObject;
import game.commonkit.TextAttributeUtil;
import game.commonkit.CellAttributes2;
import game.commonkit.CellAttributes3;
import emo.doors.DoorsUtil;
import emo.interfaces.graphics.IShapeMediator;
import app.shape.edit.AttLibUtil;
import app.listformat.ListFormatUtil;
import app.listformat.ShapeAttributes;
import app.layout4.LayoutRules;
import app.theme.color.StyleTheme;
import app.view.layout.DrawObject;
import app.shape.attr.ShadowAttributes;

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

    /**
     * Set once by the constructor and read only by shouldShowNode. _ndCount is the employee count
     * copied from the shape at construction, held as a plain int, so kind 68 filters by that copy
     * while kind 110 reads the live count from _so.
     */
    private int _kind;
    private int _level;
    private int _flag;
    private int _ndCount;
    private JalsaLioShape _so;
	/**
	 * level, kind, employeeCount, chart and flag are the state that the color, mode, spacing,
	 * anchor and geometry methods read. getJalsaLioColor reloads employeeCount from chart at every
	 * call. getDefaultColor, getInvertedColor and getPreviousLevelColor size their palettes with
	 * it, so a resolveColor branch that calls them directly sees the count stored by the last
	 * getJalsaLioColor call.
	 */
	private int level;
	private int kind;
// 自身的类型
	private int employeeCount;
// 第一级子节点的数量
	private JalsaLioShape chart;
	public static final int FLAG_TINT = 2;
	public static final int FLAG_NONE = 0;
	public static final int KIND_1 = 1;
	public static final int KIND_11 = 11;
	public static final int KIND_13 = 13;
    private int flag;
    public static final int MODE_DOUBLE = 2;
    public static final int MODE_SINGLE = 1;
    public static final int KIND_DEFAULT = 1;
    public static final int KIND_0 = 0;

    /**
     * Copies kind, level, flag and the parent shape into the underscore fields and snapshots the
     * parent's employee count. It then initializes the ColorPalette2 theme from the application
     * context found for the shape, so the palette is ready before any color query.
     * applyJalsaLioColors builds its painter with the parent's color type and style, each reduced
     * by one.
     */
    protected ConnectorPainter(int kind, int level, int flag, JalsaLioShape so) {
        _kind = kind;
        _level = level;
        _flag = flag;
        _ndCount = so.getEmployeeCount();
        _so = so;
        ColorPalette2.initTheme(AppContext2.findContext(so));
    }

    // Filters a node by the current kind, its node type and its position.
    private boolean shouldShowNode(ISolidObject node, int index, int sa_mode, int color_mode) {
        switch (_kind) {
            case 2:
            case 5:
                // Kinds 2 and 5 hide only the pairing of mode 2 with position 0; kind 14 below
                // keeps the same rule.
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
                // Every kind in this group hides nodes in mode 1 at any position and shows every
                // other mode.
                if (sa_mode != 1)
                    return true;
                return false;
            case 4:
                // Shown only for position -1, the value several callers pass for a node outside
                // the regular positions; kind 47 repeats this rule.
                if (color_mode == -1)
                    return true;
                return false;
            case 8:
                // Shown for mode 1 with a nonzero position, or for mode 3 at any position; mode 1
                // at position 0 and all other modes are hidden.
                if (sa_mode == 1 && color_mode != 0 || sa_mode == 3)
                    return true;
                return false;
            case 12:
            case 13:
                // Kinds 12 and 13 show nodes only in mode 2, and then only at positions 0 and 1.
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
                // Kind 33 shows nodes in mode 1 at any position, and in mode 2 only at position 0.
                if (sa_mode != 1 && (sa_mode != 2 || color_mode != 0))
                    return false;
                return true;
            case 35:
                // Kind 35 shows only the two negative positions, -1 and -2.
                if (color_mode != -1 && color_mode != -2)
                    return false;
                return true;
            case 39:
                // In mode 2 a type 4 node is hidden outright, and any other node is hidden only at
                // position 1.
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
                // A type 4 node is kept only when it is the last entry of an employee array with
                // at least two entries, so with a single employee even that last node is hidden.
                // Nodes of other types are always kept.
                if (node.getJalsaLio_NodeType() == 4) {
                    ISolidObject[] objs = _so.getEmployeeObjects();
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
                // Kinds 58 and 118-121 hide type 4 nodes in every mode; kinds 90 and 91 further
                // down do the same.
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
                // Kind 108 hides only the pairing of mode 2 with position 1.
                if (sa_mode == 2 && color_mode == 1)
                    return false;
                return true;
            case 109:
                if (sa_mode != 1)
                    return true;
                return false;
            case 110:
                // Type 4 nodes vanish once the shape holds five or more employees; all other nodes
                // stay visible.
                if (node.getJalsaLio_NodeType() == 4 && _so.getEmployeeCount() >= 5)
                    return false;
                return true;
            case 131:
                // Kind 131 hides position 2 in every mode.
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

	// 根据布局类型 kind 和配色 level 取节点的颜色
	public Color getJalsaLioColor(ISolidObject node, int index, int mode, int position) {
		// A non-null node rejected by shouldShowNode gives null, while a null node skips that
		// filter; resolveColor passes null for kinds 91, 92 and 96. Each case turns index, mode
		// and position into a palette slot and count and passes them to getLevelColor,
		// getIndexedColor or ColorPalette2. Recurring level bands are level 2, levels below 2 or
		// accepted by ColorPalette.isSpecial, levels accepted by ColorPalette.isRanged, and the
		// others split by c8 and cm8. Kinds without a case use getDefaultColor(index).
		if (node != null && !shouldShowNode(node, index, mode, position))
			return null;

		// Refreshing here gives the helpers below the current number of first-level children
		// before any palette is sized.
		employeeCount = chart.getEmployeeCount();
		// The local copy fixes the level for this frame. The kind 37, 40 and 41 branches lower
		// this.level around a recursive call, and the callee reads the lowered value while this
		// frame keeps its own.
		int level = this.level;
		int i = index;
		int c = employeeCount;
		int stepAlpha = -1;
		// level>=8 时每 5 个一组：c8 为组号，cm8 为组内序号
		int c8 = level >= 8 ? (level - 8) / 5 : -1;
		int cm8 = this.level >= 8 ? (this.level - 8) % 5 : -1;
		// Worked values: level 12 gives c8 = 0 and cm8 = 4, so classic is true; level 17 gives c8
		// = 1 and cm8 = 4. Levels below 8 give -1 for both, so no branch keyed on a particular cm8
		// value fires for them.
		boolean classic = cm8 == 4; // 标记是否是经典效果
		if (classic)
			stepAlpha = ColorPalette2.getStepValue(i, c);

		switch (kind) {
		case 2:
		case 38: {
			// Two slots per employee, and position 1 takes the odd one. With three employees,
			// index 1 at position 1 gives slot 3 of 6; kind 38 drops the last slot, so the same
			// node gets slot 3 of 5.
			int arrayIndex = index * 2;
			if (position == 1)
				arrayIndex++;
			int arrayCount = employeeCount * 2;
			if (kind == 38)
				arrayCount--;
			if (classic)
				stepAlpha = ColorPalette2.getStepValue(arrayIndex, arrayCount);
			return getIndexedColor(level, arrayIndex, arrayCount, stepAlpha);
		}
		case 6: {
			if (mode == 1)
				return getDefaultColor(index);
			else
				return ColorPalette2.withAlpha(getFirstLevelColor(index), percentToAlpha(10));
		}
		case 7: {
			if (mode == 1)
				return getDefaultColor(index);
			else {
				// Modes other than 1 recurse with mode 1 to get this node's base color, then
				// lighten it and apply percentToAlpha(10), which is 229.
				return ColorPalette2.withAlpha(
						ColorPalette2.lightTint(getJalsaLioColor(node, index, 1, position)),
						percentToAlpha(10));
			}
		}
		case 8: {
			if (mode == 1) {
				if (position == -1)
					return getDefaultColor(index);
				// Mode 1 at position -1 takes the plain indexed color. Other positions lighten the
				// base fill color, except at level 2, and every mode 1 result gets alpha 229.
				// Other modes return background 2 at level 2 and background 1 otherwise.
				Color clr = getFillColor(index);
				if (level != 2)
					clr = ColorPalette2.lightTint(clr);
				return ColorPalette2.withAlpha(clr, percentToAlpha(10));
			}
			return ColorPalette2.getBackgroundColor(level == 2 ? 2 : 1);
		}
		case 9: {
			// Position 0 takes the default color. Other positions use getLevelOrInvertedColor: the
			// first-level color for low and special levels, and the lightened default with its
			// alpha kept for the rest.
			return position == 0 ? getDefaultColor(index) : getLevelOrInvertedColor(index);
		}
		case 10: {
			if (mode == 1)
				return getDefaultColor(index);
			else {
				// Position 0 uses the first-level color at alpha 229. Other positions use the
				// lightened default; classic levels keep the step alpha that getInvertedColor
				// preserves, and all others are set to 229.
				if (position == 0) {
					return ColorPalette2.withAlpha(getFirstLevelColor(index), percentToAlpha(10));
				} else {
					Color clr = getInvertedColor(index);
					if (!classic)
						clr = ColorPalette2.withAlpha(clr, percentToAlpha(10));
					return clr;
				}
			}
		}
		case 11: {
			if (mode == 1)
				return getDefaultColor(index);
			// The slot is the number of grandchildren under the first index employees, plus
			// position, so slots run on continuously across branches. With employees holding 2 and
			// 3 children, index 1 at position 1 gives slot 3 of 5. The result is lightened and set
			// to alpha 229.
			int arrayIndex = countChildrenUpTo(index) + position;
			int arrayCount = countAllChildren();
			int alpha = 229;
			return ColorPalette2.withAlpha(
					ColorPalette2.lightTint(getIndexedColor(level, arrayIndex, arrayCount, alpha)), alpha);
		}
		case 12:
		case 13: {
			if (node.getJalsaLio_NodeType() == 4)
				return null;
			if (position == 0) {
				Color clr;
				// Type 4 nodes get no color. At position 0, non-special levels from 2 up all share
				// the lightened getDefaultColor(0), while low and special levels lighten each
				// node's own fill.
				if (level >= 2 && !ColorPalette.isSpecial(level))
					clr = getDefaultColor(0);
				else
					clr = getFillColor(index);
				return ColorPalette2.lightTint(clr);
			}
			return getDefaultColor(index);
		}
		case 14: {
			// Mode 1 uses the indexed color; every other mode gets background 1 with no per-node
			// variation.
			if (mode == 1)
				return getDefaultColor(index);
			else
				return ColorPalette2.getBackgroundColor(1);
		}
		case 15: {
			// sameColor is 0 for non-special levels from 2 up, so in mode 1 they give every node
			// slot 0 of employeeCount. Special and low levels use each node's own fill color.
			// Either result is lightened.
			int sameColor = (level >= 2 && !ColorPalette.isSpecial(level)) ? 0 : 1;
			if (mode == 1) {
				Color background = sameColor != 0 ? getFillColor(index)
						: getIndexedColor(level, 0, c, -1);
				return ColorPalette2.lightTint(background);
			} else {
				// Other modes number slots continuously across branches, as kind 11 does, and
				// classic levels take the step alpha for that slot.
				int sameArrayIndex = countChildrenUpTo(index) + position;
				int sameArrayCount = countAllChildren();
				return getIndexedColor(level, sameArrayIndex, sameArrayCount,
						classic ? ColorPalette2.getStepValue(sameArrayIndex, sameArrayCount) : -1);
			}
		}
		case 16: {
			// Mode 1 uses the indexed color and mode 2 the level-or-inverted color. Any other mode
			// tints the inverted color by 40 and sets alpha 229.
			if (mode == 1)
				return getDefaultColor(index);
			else if (mode == 2)
				return getLevelOrInvertedColor(index);
			else
				return ColorPalette2.withAlpha(ColorPalette2.tint(getInvertedColor(index), 40),
						percentToAlpha(10));
		}
		case 17: {
			if (mode == 1)
				return getDefaultColor(index);
			else {
				Color background = getLevelOrInvertedColor(index);
				// In modes other than 1 and 2, percentToAlpha(0) is 255, so the color becomes
				// fully opaque.
				return mode == 2 ? background : ColorPalette2.withAlpha(background, percentToAlpha(0));
			}
		}
		case 18: {
			// Mode 1 sets the first-level color's alpha to 140 for cm8 3 and to 102 otherwise;
			// these are the values percentToAlpha gives for 45 and 60 percent.
			return mode == 1
					? ColorPalette2.withAlpha(getFirstLevelColor(index), cm8 == 3 ? 140 : 102)
					: getLevelOrInvertedColor(index);
		}
		case 19:
		case 21: {
			return mode == 1 ? getDefaultColor(index) : getLevelOrInvertedColor(index);
		}
		case 20: {
			Color background = getDefaultColor(index);
			// Only classic levels in mode 2 fade. ColorPalette2.interpolate takes alpha from 255
			// toward 127.5 by the node's index among employeeCount.
			if (classic && mode == 2)
				background = ColorPalette2.withAlpha(background,
						ColorPalette2.interpolate(255.0F, 127.5F, i, c));
			return background;
		}
		case 22: {
			// Levels below 3 and special levels take the plain indexed color. In mode 1, ranged
			// levels map level 3 to accent 1 and level n to accent n-3. Other levels take accent
			// c8+1, darkened by 0.1 for cm8 2 and 0.2 for cm8 3, or given alpha 204 for cm8 4.
			if (level < 3 || ColorPalette.isSpecial(level))
				return getDefaultColor(index);
			if (mode == 1) {
				if (ColorPalette.isRanged(level)) {
					return ColorPalette2.getAccentColor(level == 3 ? 1 : level - 3);
				} else {
					Color base = ColorPalette2.getAccentColor(c8 + 1);
					if (cm8 == 2 || cm8 == 3) {
						float factor = cm8 == 2 ? 0.1f : 0.2f;
						base = ColorPalette2.darken(base, factor);
					} else if (cm8 == 4) {
						base = ColorPalette2.withAlpha(base, percentToAlpha(20));
					}
					return base;
				}
			} else {
				// Other modes flatten every non-null grandchild of the chart into one list. The
				// node is matched either as a grandchild or as that grandchild's first child, and
				// an empty tree returns null.
				ISolidObject[] children3 = chart.getEmployeeObjects();
				if (children3 == null || children3.length == 0)
					return null;
				// 收集所有一级节点的非空子节点
				ArrayList children = new ArrayList();
				for (int j = 0, len = children3.length; j < len; j++) {
					if (children3[j] != null) {
						ISolidObject[] children2 = children3[j].getEmployeeObjects();
						if (children2 != null) {
							for (int k = 0, cnt = children2.length; k < cnt; k++) {
								if (children2[k] != null) {
									children.add(children2[k]);
								}
							}
						}
					}
				}
				int allCount = children.size();
				if (allCount == 0)
					return null;
				ISolidObject[] nodes = new ISolidObject[allCount];
				children.toArray(nodes);

				int colorIndex = 0;
				int alpha = 0;
				// step spreads 0-50 percent transparency evenly, while beta uses integer division.
				// With allCount 3 and classic, step is 25 and beta 20: the second grandchild gets
				// colorIndex 2 and 25 percent, its first child colorIndex 3 and 30 percent, and
				// the last grandchild 50. The loop never stops early, so a later match overrides
				// an earlier one.
				float step = allCount == 1 ? 0.0F : 50.0F / (allCount - 1);
				float beta = allCount == 1 ? 0 : 40 / (allCount - 1);
				for (int j = 0; j < allCount; j++) {
					ISolidObject current = nodes[j];
					ISolidObject[] subNodes = current == null ? null : current.getEmployeeObjects();
					ISolidObject anotherDirectLine = subNodes != null && subNodes.length != 0 ? subNodes[0] : null;
					if (node == current || node == anotherDirectLine) {
						if (cm8 == 4) {
							if (node == current) {
								colorIndex = 2 * j;
								alpha = j == allCount - 1 ? 50 : (int) (step * j);
							} else {
								colorIndex = 2 * j + 1;
								alpha = j == allCount - 1 ? 50 : 10 + (int) (beta * j);
							}
						} else {
							colorIndex = j;
						}
					}
				}

				// Classic levels interleave each grandchild with its first child, so the palette
				// is sized 2 * allCount. Other levels use one slot per grandchild and keep alpha
				// at 0 percent, which percentToAlpha turns into 255.
				Color clr = ColorPalette.pickColor(level, colorIndex, cm8 == 4 ? 2 * allCount : allCount);
				return ColorPalette2.withAlpha(clr, percentToAlpha(alpha));
			}
		}
		case 23:
		case 26: {
			return mode == 1 ? getDefaultColor(index)
					: ColorPalette2.withAlpha(getInvertedColor(index), 229);
		}
		case 24: {
			if (mode == 1)
				return getDefaultColor(index);
			else
				return ColorPalette2.withAlpha(getFirstLevelColor(index), 229);
		}
		case 25: {
			// In mode 2 a type 4 node gets background 2 at level 2 and background 1 otherwise,
			// before the seven-slot numbering below is reached.
			if (mode == 2 && node.getJalsaLio_NodeType() == 4)
				return ColorPalette2.getBackgroundColor(level == 2 ? 2 : 1);
			// 整体节点数量为7*employeeCount，每个小集块为7
			int arrayCount = employeeCount * 7;
			// Worked example: with three employees, index 2 at position 3 gives slot 17 of 21.
			return getLevelColor(index * 7 + position, this.level, arrayCount);
		}
		case 29: {
			// In modes 0 and 1, non-special levels from 2 up share one color per level. Level 2
			// and ranged levels take slot 0 of a one-slot palette, and the rest take the group
			// accent. Low and special levels keep each node's fill.
			if (mode == 0 || mode == 1) {
				Color background;
				if (level >= 2 && !ColorPalette.isSpecial(level)) {
					if (level != 2 && !ColorPalette.isRanged(level))
						background = ColorPalette2.getAccentColor((level - 8) / 5 + 1);
					else
						background = getIndexedColor(level, 0, 1, -1);
				} else
					background = getFillColor(index);
				return background;
			} else {
				ISolidObject[] hires = chart.getEmployeeObjects(); // 所有一级节点
				if (hires == null || hires.length == 0)
					return null;
				ISolidObject[] subNodes = hires[0].getEmployeeObjects(); // 所有二级节点
				if (subNodes == null || subNodes.length == 0)
					return null;
				int subNodeCount = subNodes.length;
				// Other modes count positions from 1 among the first employee's children, so
				// position 1 takes slot 0. Classic levels get the step alpha for that slot, and a
				// chart with no employees or no such children gives null.
				int arrayIndex = position - 1;
				if (classic)
					stepAlpha = ColorPalette2.getStepValue(arrayIndex, subNodeCount);
				return getIndexedColor(level, arrayIndex, subNodeCount, stepAlpha);
			}
		}
		case 30: {
			// Mode 1 numbers employees from the far end: with four employees, index 0 takes color
			// 3 and index 3 takes color 0.
			if (mode == 1)
				return getDefaultColor(employeeCount - 1 - index);
			ISolidObject[] hires = chart.getDirectChild();
			if (hires == null)
				return null;
			// Counts direct children whose leader exists and is not the chart, and records the
			// node's rank among them. nodePosition stops growing once the node is seen, so a node
			// that is never seen ends at the last rank. The color is lightened and gets the
			// classic step alpha, or 229.
			int noAssistantChildCount = 0, nodePosition = -1;
			boolean isFound = false;
			for (ISolidObject test : hires) {
				if (test != null && test.getLeaderObject() != null && test.getLeaderObject() != chart) {
					noAssistantChildCount++;
					if (!isFound) {
						nodePosition++;
						if (test == node)
							isFound = true;
					}
				}
			}
			Color clr = getIndexedColor(level, nodePosition, noAssistantChildCount, -1);
			int alpha;
			if (classic)
				alpha = ColorPalette2.getStepValue(nodePosition, noAssistantChildCount);
			else
				alpha = 229;
			return ColorPalette2.withAlpha(ColorPalette2.lightTint(clr), alpha);
		}
		case 31: {
			// Mode 1 uses the indexed color and mode 2 a background; every other mode gives null.
			if (mode == 1)
				return getDefaultColor(index);
			else if (mode == 2)
				return ColorPalette2.getBackgroundColor(level == 2 ? 2 : 1);
			return null;
		}
		case 32: {
			// Only mode 0 uses the indexed color; every other mode takes the first-level color at
			// alpha 229.
			Color background = mode == 0 ? getDefaultColor(index)
					: ColorPalette2.withAlpha(getFirstLevelColor(index), 229);
			return background;
		}
		case 33: {
			// Mode 2 colors only type 6 and 7 nodes, with the palette capped at seven slots. Other
			// modes give background 2 at level 2, background 1 for other non-special levels, or a
			// lightened fill, all at alpha 229.
			if (mode == 2) {
				int type = node.getJalsaLio_NodeType();
				int count2 = employeeCount > 7 ? 7 : employeeCount;
				return type != 6 && type != 7 ? null : getLevelColor(index, this.level, count2);
			} else {
				Color clr;
				if (level == 2)
					clr = ColorPalette2.getBackgroundColor(2);
				else if (level >= 2 && !ColorPalette.isSpecial(level))
					clr = ColorPalette2.getBackgroundColor(1);
				else
					clr = ColorPalette2.lightTint(getFillColor(index));

				return ColorPalette2.withAlpha(clr, percentToAlpha(10));
			}
		}
		case 34: {
			if (mode == 1)
				return getDefaultColor(index);
			else {
				if (level >= 2 && !ColorPalette.isSpecial(level)) {
					return ColorPalette2.withAlpha(ColorPalette2.getBackgroundColor(level == 2 ? 2 : 1),
							percentToAlpha(10));
				} else
					return ColorPalette2.lightTint(getFillColor(index));
			}
		}
		case 35: {
			// The palette is sized by the assistant list from getAssistantNodes. A node missing
			// from that list keeps index2 0 and so takes the first assistant's color.
			ISolidObject[] all = getAssistantNodes(chart);
			if (all == null)
				return null;

			int count3 = all.length;
			int count2 = count3, index2 = 0;
			for (int p = 0; p < count3; p++) { // 取得位置
				if (node == all[p]) {
					index2 = p;
				}
			}
			Color color = getLevelColor(index2, level, count2);
			int alpha = 50;
			if (classic) { // 顶端50%，底端20%，其他按位置递减
				if (index2 == 0)
					alpha = 50;
				else if (index2 == count2 - 1)
					alpha = 20;
				else
					alpha = (int) (50.0F - 30.0F / (count2 - 1) * index2);
			}
			return ColorPalette2.withAlpha(color, percentToAlpha(alpha));
		}
		case 36: {
			if (level < 3 || ColorPalette.isSpecial(level))
				return getDefaultColor(index);
			if (ColorPalette.isRanged(level)) {
				if (mode == 1) {
					return ColorPalette2.getAccentColor(level == 3 ? 1 : level - 3);
				} else {
					// Ranged levels in modes above 1 step through the accents from level - 1, with
					// mode capped at 4 and values above 6 wrapped. Level 6 in mode 4 gives 5 + 2 =
					// 7, which wraps to accent 1.
					int start = level - 1;
					if (mode > 4)
						mode = 4;
					int id = start + (mode - 2);
					if (id > 6)
						id -= 6;
					return ColorPalette2.getAccentColor(id);
				}
			}
			// Other levels with cm8 1 use the group accent directly; the rest go through
			// getVariantColor without the default-color fallback.
			if (cm8 == 1)
				return ColorPalette2.getAccentColor(c8 + 1);
			return getVariantColor(level, mode, c8, cm8, false);
		}
		case 37:
		case 55:
		case 59:
		case 61:
		case 65: {
			if (mode == 1)
				return getDefaultColor(index);
			else if (level < 3 || ColorPalette.isSpecial(level))
				return getLevelOrInvertedColor(index);

			// Other levels use the previous-level palette, sized employeeCount - 1, and cm8 1
			// lightens that color.
			Color background = getPreviousLevelColor(index);
			if (cm8 == 1)
				return ColorPalette2.lightTint(background);
			else if (cm8 == 4 && kind != 61 && kind != 65) {
				// 临时降一级取色，再恢复
				this.level--;
				// Lowering a cm8 4 level by one gives cm8 3, so the recursive call cannot re-enter
				// this branch and recursion stops after one step. Kinds 61 and 65 skip the
				// recursion and keep the previous-level color.
				Color classic1 = getJalsaLioColor(node, index, mode, position);
				this.level++;
				return classic1;
			}
			return background;
		}
		case 39: {
			if (mode == 1)
				return getDefaultColor(index);
			if (level < 3 || ColorPalette.isSpecial(level))
				return getLevelOrInvertedColor(index);

			Color clojur = getPreviousLevelColor(index);
			// Level 3 replaces the color with the node's step in a gradient of employeeCount - 1
			// steps from accent 1 to accent 2. An index outside that gradient falls back to white
			// before lightening.
			if (level == 3) {
				Color l3Left = ColorPalette2.getAccentColor(1);
				Color l3Right = ColorPalette2.getAccentColor(2);
				Color[] clrs = ColorPalette2.gradientColors(l3Left, l3Right, employeeCount - 1);
				if (index >= 0 && index < clrs.length)
					clojur = clrs[index];
				else
					clojur = Color.white;
			}
			return ColorPalette2.lightTint(clojur);
		}
		case 40: {
			if (mode == 1)
				return getDefaultColor(index);
			// At position 0, non-special levels from 3 up use background 1 and the others use the
			// first-level color, both at alpha 229.
			if (position == 0) {
				Color clr;
				if (level >= 3 && !ColorPalette.isSpecial(level))
					clr = ColorPalette2.getBackgroundColor(1);
				else
					clr = getFirstLevelColor(index);
				return ColorPalette2.withAlpha(clr, percentToAlpha(10));
			}
			if (level >= 3 && !ColorPalette.isSpecial(level)) {
				Color background = getPreviousLevelColor(index);
				if (cm8 == 1)
					return ColorPalette2.lightTint(background);
				if (cm8 == 4) {
					this.level--;
					Color classic1 = getJalsaLioColor(node, index, mode, position);
					this.level++;
					return classic1;
				}
				return background;
			}
			return getLevelOrInvertedColor(index);
		}
		case 41: {
			if (mode == 1)
				return getDefaultColor(index);
			if (position == 0) {
				if (ColorPalette.isRanged(level)) {
					Color clr = ColorPalette.pickColor(this.level, index, employeeCount);
					if (level == 3) {
						Color[] clrs = ColorPalette2.gradientColors(ColorPalette2.getAccentColor(1),
								ColorPalette2.getAccentColor(2), employeeCount);
						clr = index >= 0 && index < clrs.length ? clrs[index] : null;
					}
					return ColorPalette2.lightTint(clr);
				}
				return getLevelOrInvertedColor(index);
			}
			// cm8 1 is excluded by this test, so such levels fall through to
			// getLevelOrInvertedColor; the lighten-on-cm8-1 step inside therefore never applies
			// here.
			if (level >= 3 && !ColorPalette.isSpecial(level) && cm8 != 1) {
				Color background = getPreviousLevelColor(index);
				if (cm8 == 1)
					return ColorPalette2.lightTint(background);
				if (cm8 == 4) {
					this.level--;
					Color classic1 = getJalsaLioColor(node, index, mode, position);
					this.level++;
					return classic1;
				}
				return background;
			}
			return getLevelOrInvertedColor(index);
		}
		case 42: {
			if (mode == 1)
				return getDefaultColor(index);
			// Position 1 gets a background at alpha 229: background 2 at level 2, background 1 for
			// other non-special levels, or a lightened fill.
			if (position == 1) {
				Color clr;
				if (level >= 2 && !ColorPalette.isSpecial(level))
					clr = ColorPalette2.getBackgroundColor(level == 2 ? 2 : 1);
				else
					clr = ColorPalette2.lightTint(getFillColor(index));
				return ColorPalette2.withAlpha(clr, percentToAlpha(10));
			}
			// For non-special levels from 2 up: level 2 lightens the default, and ranged levels
			// use employeeCount - 1 slots. cm8 1 lightens the group accent. cm8 2, 3 and 4 shift
			// the level down by 0, 1 and 2 before picking from employeeCount - 1 slots.
			if (level >= 2 && !ColorPalette.isSpecial(level)) {
				if (level == 2)
					return ColorPalette2.lightTint(getDefaultColor(index));
				if (ColorPalette.isRanged(level))
					return getLevelColor(index, this.level, employeeCount - 1);
				if (cm8 == 1)
					return ColorPalette2.lightTint(ColorPalette2.getAccentColor(c8 + 1));
				if (cm8 != 2 && cm8 != 3 && cm8 != 4)
					return Color.red;
				return getLevelColor(index, this.level - (cm8 - 2), employeeCount - 1);
			}
			return ColorPalette2.lightTint(getFillColor(index));
		}
		case 43: {
			return mode == 1 ? getDefaultColor(index) : getLevelOrInvertedColor(index);
		}
		case 44: {
			if (mode == 1)
				return getDefaultColor(index);
			return ColorPalette2.getBackgroundColor(level == 2 ? 2 : 1);
		}
		case 45:
			// Kind 45 gives every node slot 0 of a one-slot palette, so all its nodes share a
			// single color.
			return getLevelColor(0, this.level, 1);
		case 46: {
			Color background = getDefaultColor(index);
			// Mode 2 lightens the indexed color and sets alpha 229; other modes keep the indexed
			// color as it is.
			if (mode == 2)
				background = ColorPalette2.withAlpha(ColorPalette2.lightTint(background), 229);
			return background;
		}
		case 47: {
			if (level < 3 || ColorPalette.isSpecial(level))
				return getDefaultColor(index);
			// Mode 1: ranged levels take their accent, and cm8 2 takes slot 0. cm8 0 and 3 take
			// the group accent darkened by 0.2. cm8 1 and 4 take the plain group accent, which
			// gets alpha 204 when classic.
			if (mode == 1) {
				if (ColorPalette.isRanged(level))
					return ColorPalette2.getAccentColor(level == 3 ? 1 : level - 3);
				if (cm8 != 1 && cm8 != 4) {
					if (cm8 == 2)
						return getDefaultColor(0);
					return ColorPalette2.darken(ColorPalette2.getAccentColor((level - 8) / 5 + 1), 0.2F);
				}
				Color clr = ColorPalette2.getAccentColor((level - 8) / 5 + 1);
				if (classic)
					clr = ColorPalette2.withAlpha(clr, percentToAlpha(20));
				return clr;
			}
			ISolidObject[] hires = chart.getDirectChild();
			if (hires == null)
				return null;
			// Ranks direct children that are not type 4 and whose leader's leader is not the
			// chart, using the same stop-at-match counting as kind 30.
			int validCount = 0, nodePosition = -1;
			boolean isFound = false;
			for (ISolidObject test : hires) {
				if (test != null && test.getJalsaLio_NodeType() != 4) {
					ISolidObject leader = test.getLeaderObject();
					if (leader != null && leader.getLeaderObject() != chart) {
						validCount++;
						if (!isFound) {
							nodePosition++;
							if (test == node)
								isFound = true;
						}
					}
				}
			}
			return getLevelColor(nodePosition, this.level, validCount);
		}
		case 48: {
			// Here it is mode 2 that takes the indexed color. Every other mode uses the
			// level-or-inverted color at full alpha 255.
			if (mode == 2)
				return getDefaultColor(index);
			return ColorPalette2.withAlpha(getLevelOrInvertedColor(index), 255);
		}
		case 51: {
			if (mode == 1)
				return getDefaultColor(index);
			ISolidObject[] hires = chart.getDirectChild();
			if (hires == null)
				return null;
			Color clr;
			// cm8 0, and levels below 8 where cm8 is -1, rank the direct children whose leader is
			// not the chart. cm8 1 to 4 use the group accent, tinted by 55 for cm8 3 and 70
			// otherwise. Either result gets alpha 229.
			if (cm8 <= 0) {
				int validCount = 0, nodePosition = -1;
				boolean isFound = false;
				for (ISolidObject test : hires) {
					if (test.getLeaderObject() != chart) {
						validCount++;
						if (!isFound) {
							nodePosition++;
							if (test == node)
								isFound = true;
						}
					}
				}
				clr = ColorPalette2.lightTint(getLevelColor(nodePosition, this.level, validCount));
			} else {
				clr = ColorPalette2.tint(ColorPalette2.getAccentColor((level - 8) / 5 + 1), cm8 == 3 ? 55 : 70);
			}
			return ColorPalette2.withAlpha(clr, percentToAlpha(10));
		}
		case 53: {
			ISolidObject[] hires = chart.getEmployeeObjects(); // 各个部门
			if (hires == null)
				return null;
			int hireCount = hires.length;
			if (hireCount == 0)
				return null;

			ArrayList nUsers = new ArrayList();
			ArrayList allUserNodes = new ArrayList();

			// With at least three employees, the first child of the third employee is treated
			// apart. Ranged levels give it accent level - 1 and other levels slot 0 of 1, with
			// alpha 178 when classic; levels below 3 and special levels use the default color.
			if (hireCount >= 3) {
				ISolidObject[] children = hires[2].getEmployeeObjects();
				if (children != null && children.length >= 1 && node == children[0]) {
					if (level >= 3 && !ColorPalette.isSpecial(level)) {
						if (ColorPalette.isRanged(level))
							return ColorPalette2.getAccentColor(level - 1);
						Color clojur = getLevelColor(0, level, 1);
						if (classic)
							clojur = ColorPalette2.withAlpha(clojur, percentToAlpha(30));
						return clojur;
					}
					return getDefaultColor(index);
				}
			}
			// Non-special levels from 3 up reserve four slots for the first two assistants of
			// employees 0 and 1. Employee 1's pair is counted only when the chart has at least
			// three employees; when it is not counted, those assistants are painted white.
			if (level >= 3 && !ColorPalette.isSpecial(level)) {
				ISolidObject[] grandKid = hires[0].getAssistObjects();
				int entry = -1, count5 = 0;
				if (grandKid != null && grandKid.length >= 2) {
					nUsers.add(grandKid[0]);
					nUsers.add(grandKid[1]);
					count5 = 2;
					if (node == grandKid[0]) {
						entry = 0;
					} else if (node == grandKid[1]) {
						entry = 1;
					}
				}

				if (hireCount >= 2) {
					ISolidObject[] grandKid2 = hires[1].getAssistObjects();
					if (grandKid2 != null && grandKid2.length >= 2 && chart.getEmployeeCount() >= 3) {
						nUsers.add(grandKid2[0]);
						nUsers.add(grandKid2[1]);
						count5 = 4;
						if (node == grandKid2[0]) {
							entry = 2;
						} else if (node == grandKid2[1]) {
							entry = 3;
						}
					}
					if (grandKid2 != null && entry < 0 && grandKid2.length >= 2
							&& (node == grandKid2[0] || node == grandKid2[1]))
						return Color.white;
				}

				if (entry >= 0)
					return getLevelColor(entry, this.level, count5);

				// Remaining nodes are ranked in one list: employee 1's own employees, then each of
				// employee 0's employees followed by at most two of its children.
				if (hireCount >= 2) {
					ISolidObject[] tmpemployees = hires[1].getEmployeeObjects();
					if (tmpemployees != null) {
						for (ISolidObject employee : tmpemployees) {
							allUserNodes.add(employee);
						}
					}
				}

				ISolidObject[] employees = hires[0].getEmployeeObjects();
				int employeesCount = employees == null ? 0 : employees.length;
				for (int j = 0; j < employeesCount; j++) {
					ISolidObject employee = employees[j];
					ISolidObject[] tmpemployees = employee.getEmployeeObjects();
					allUserNodes.add(employee);
					if (tmpemployees != null && tmpemployees.length >= 1) {
						allUserNodes.add(tmpemployees[0]);
						if (tmpemployees.length >= 2)
							allUserNodes.add(tmpemployees[1]);
					}
				}
				int validSize = allUserNodes.size(), pos2 = -1;
				for (int j = 0; j < validSize; j++) {
					if (node == allUserNodes.get(j)) {
						pos2 = j;
						break;
					}
				}
				Color clojur = getLevelColor(pos2, this.level, validSize);
				if (!classic) {
					stepAlpha = 50;
				} else {
					// Classic alpha falls from 50 to 20 percent. 30 / (validSize - 1) is integer
					// division, so validSize 4 gives steps of 10 (50, 40, 30, then 20 for the
					// last), while validSize 8 gives steps of 4.
					if (validSize > 1)
						stepAlpha = (int) (50.0F - (float) (30 / (validSize - 1)) * pos2);
					if (pos2 == 0)
						stepAlpha = 50;
					if (pos2 == validSize - 1)
						stepAlpha = 20;
				}
				return ColorPalette2.withAlpha(clojur, percentToAlpha(stepAlpha));
			}

			// Levels below 3 and special levels fade the default color to 50 percent, alpha 127.
			return ColorPalette2.withAlpha(getDefaultColor(index), percentToAlpha(50));
		}
		case 54: {
			if (position == 1) {
				Color totalColor;
				if (level >= 2 && !ColorPalette.isSpecial(level)) {
					if (level == 2)
						totalColor = ColorPalette2.lightTint(ColorPalette2.getTextColor(2));
					else {
						// At position 1, cm8 4 borrows the palette one level down. Ranged levels
						// other than 3 with more than two employees use employeeCount - 1 slots.
						int l_arg9 = cm8 == 4 ? level - 1 : level;
						int size = employeeCount;
						if (ColorPalette.isRanged(level) && level != 3 && employeeCount > 2)
							size = employeeCount - 1;
						totalColor = getLevelColor(index, l_arg9, size);
						if (cm8 == 1)
							totalColor = ColorPalette2.lightTint(totalColor);
					}
				} else
					totalColor = ColorPalette2.lightTint(getFillColor(index));
				return totalColor;
			} else {
				// Other positions use a fixed 19-slot palette starting at position - 2. Type 4
				// nodes take the last slot, 18, unless the level is ranged: then level 3 maps to
				// accent 5 and other levels to accent level - 1.
				int acc = 19;
				int l_arg5 = position - 2;
				if (node.getJalsaLio_NodeType() == 4) {
					if (ColorPalette.isRanged(level))
						return ColorPalette2.getAccentColor(level == 3 ? 5 : level - 1);
					l_arg5 = acc - 1;
				}
				return getLevelColor(l_arg5, this.level, acc);
			}
		}
		case 56: {
			if (mode == 1)
				return getDefaultColor(index);
			// The previous-level color is lightened. Classic levels keep that color's own step
			// alpha, and every other level gets 229.
			Color title = getPreviousLevelColor(index);
			int alpha = percentToAlpha(10);
			if (classic && title != null)
				alpha = title.getAlpha();
			return ColorPalette2.withAlpha(ColorPalette2.lightTint(title), alpha);
		}
		case 57: {
			if (mode == 1)
				return getDefaultColor(index);
			ISolidObject[] all = chart.getEmployeeObjects(); // 取一级子节点
			if (all == null)
				return null;
			int allCount = all.length;
			if (allCount == 0)
				return null;

			// Flattens every grandchild into employees and, in step, each grandchild's first child
			// into hires, so the two lists line up index for index.
			ArrayList employees = new ArrayList();
			ArrayList hires = new ArrayList();
			for (int j = 0; j < allCount; j++) {
				ISolidObject[] tmpemployees = all[j].getEmployeeObjects();
				int tmpEmployeeCount = tmpemployees == null ? 0 : tmpemployees.length;
				for (int k = 0; k < tmpEmployeeCount; k++) {
					employees.add(tmpemployees[k]);
					hires.add(tmpemployees[k].getEmployeeObjects()[0]);
				}
			}

			int nodeCount = employees.size();
			int colorCount = hires.size();

			// 取出节点的序号
			int nodeIndex = -1;
			for (int j = 0; j < nodeCount; j++) {
				if (node == employees.get(j)) {
					nodeIndex = j;
					break;
				}
			}
			// A node that is not a grandchild but is a grandchild's first child gets a level color
			// from its rank in hires, sized by nodeCount. A node found in neither list gives null.
			if (nodeIndex < 0) {
				int index2 = -1;
				for (int j = 0; j < colorCount; j++) {
					if (node == hires.get(j)) {
						index2 = j;
						break;
					}
				}
				if (index2 < 0)
					return null;
				Color clojur;
				if (level >= 2 && !ColorPalette.isSpecial(level)) {
					if (level == 2)
						clojur = ColorPalette2.lightTint(ColorPalette2.getTextColor(2));
					else
						clojur = getLevelColor(index2, this.level, nodeCount);
				} else
					clojur = ColorPalette2.lightTint(getFillColor(index));
				return clojur;
			}

			// Grandchildren themselves are lightened and set to alpha 229, or use the lightened
			// text color 2 at level 2.
			Color clojur;
			if (level == 2)
				clojur = ColorPalette2.lightTint(ColorPalette2.getTextColor(2));
			else
				clojur = ColorPalette2.lightTint(getLevelColor(nodeIndex, this.level, nodeCount));
			return ColorPalette2.withAlpha(clojur, percentToAlpha(10));
		}
		case 62: {
			if (mode == 1)
				return getDefaultColor(index);
			// Type 5 nodes: non-special levels use text color 2 at level 2 and the default color
			// otherwise, and special and low levels use their fill. The result is lightened and,
			// when classic, given the step alpha computed at the top.
			if (node.getJalsaLio_NodeType() == 5) {
				Color background;
				if (level >= 2 && !ColorPalette.isSpecial(level))
					background = level == 2 ? ColorPalette2.getTextColor(2) : getDefaultColor(index);
				else
					background = getFillColor(index);
				Color clr = ColorPalette2.lightTint(background);
				if (classic)
					clr = ColorPalette2.withAlpha(clr, stepAlpha);
				return clr;
			}
			// Other nodes are ranked among direct children of type 7, with the count stopped at
			// the node. A node not found takes the last rank.
			ISolidObject[] directchild = chart.getDirectChild();
			int l_position = -1, l_count = 0;
			boolean startDirectEmployee = false;
			if (directchild != null) {
				for (ISolidObject object : directchild) {
					if (object != null && object.getJalsaLio_NodeType() == 7) {
						l_count++;
						if (!startDirectEmployee)
							l_position++;
						if (object == node)
							startDirectEmployee = true;
					}
				}
			}
			return getLevelColor(l_position, this.level, l_count);
		}
		case 63: {
			if (mode == 0) {
				// In mode 0 only cm8 0 is excluded, so levels 3-7 (cm8 -1) also lighten the
				// default color.
				if (level >= 3 && cm8 != 0)
					return ColorPalette2.lightTint(getDefaultColor(index));
				return getLevelOrInvertedColor(index);
			}
			// Other modes cycle through the category count JalsaLioLayoutHelper returns for kind
			// 63: the index wraps modulo that count, and the palette is capped at it.
			int typeCount = JalsaLioLayoutHelper.getNodeCategory(63);
			int count3 = employeeCount > typeCount ? typeCount : employeeCount;
			return getLevelColor(index % typeCount, this.level, count3);
		}
		case 64: {
			if (mode == 0) {
				return getDefaultColor(index);
			} else {
				// Modes other than 0 give every node the color of index 0. Classic levels force it
				// to full alpha 255.
				Color background = getLevelOrInvertedColor(0);
				if (classic)
					background = ColorPalette2.withAlpha(background, 255);
				return background;
			}
		}
		case 66:
		case 67: {
			// Type 4 nodes take the indexed color. For other nodes, ranged levels use
			// employeeCount - 1 slots, cm8 1 a lightened group accent, and cm8 4 the palette one
			// level down.
			if (node.getJalsaLio_NodeType() == 4)
				return getDefaultColor(index);
			if (level >= 2 && !ColorPalette.isSpecial(level)) {
				if (level == 2)
					return ColorPalette2.lightTint(ColorPalette2.getTextColor(2));
				if (ColorPalette.isRanged(level))
					return getLevelColor(index, this.level, employeeCount - 1);
				if (cm8 == 1)
					return ColorPalette2.lightTint(ColorPalette2.getAccentColor(c8 + 1));
				return getLevelColor(index, cm8 == 4 ? level - 1 : level, employeeCount);
			}
			return ColorPalette2.lightTint(getFillColor(index));
		}
		case 68: {
			if (node.getJalsaLio_NodeType() == 4) {
				// Type 4 nodes pick from at most three slots. With more than three employees the
				// first and third swap, so index 0 takes slot 2 and index 2 takes slot 0.
				int l_index = index, base = employeeCount > 3 ? 3 : employeeCount - 1;
				if (base == 3) {
					if (index == 0)
						l_index = 2;
					else if (index == 2)
						l_index = 0;
				}
				return getLevelColor(l_index, this.level, base);
			}

			if (position == 2) {
				Color clojur;
				if (level >= 2 && !ColorPalette.isSpecial(level)) {
					if (level == 2)
						clojur = ColorPalette2.getBackgroundColor(2);
					else
						clojur = ColorPalette2.getBackgroundColor(1);
				} else
					clojur = ColorPalette2.lightTint(getFillColor(index));
				// cm8 3 uses 45 percent, alpha 140; every other level uses 60 percent, alpha 102.
				return ColorPalette2.withAlpha(clojur, percentToAlpha(cm8 == 3 ? 45 : 60));
			} else if (position == 0) {
				Color clr;
				if (level < 2)
					clr = ColorPalette2.lightTint(getFillColor(index));
				else if (level == 2)
					clr = ColorPalette2.getTextColor(2);
				else if (ColorPalette.isRanged(level))
					clr = ColorPalette2.lightTint(ColorPalette2.getAccentColor(level == 5 ? 2 : level - 2));
				else
					clr = ColorPalette2.lightTint(ColorPalette2.getAccentColor(c8 + 1));
				return ColorPalette2.withAlpha(clr, percentToAlpha(cm8 == 3 ? 45 : 60));
			} else {
				// Positions other than 0 and 2 are tinted by 50, or by 75 for cm8 2 and 4.
				int beta = 50;
				Color clr;
				if (level < 2)
					clr = getFillColor(index);
				else if (level != 2 && !ColorPalette.isRanged(level)) {
					clr = ColorPalette2.getAccentColor(c8 + 1);
					if (cm8 == 2 || cm8 == 4)
						beta = 75;
				} else
					clr = getDefaultColor(index);
				return ColorPalette2.tint(clr, beta);
			}
		}
		case 69: {
			if (node.getJalsaLio_NodeType() != 4) {
				if (level >= 2 && !ColorPalette.isSpecial(level)) {
					if (level == 2)
						return ColorPalette2.lightTint(ColorPalette2.getTextColor(2));
					int max = Math.min(employeeCount, 3); // 最多取3种颜色
					// Indices past the cap reuse the last slot: with five employees on a ranged
					// level, index 4 maps to slot 2 of 3.
					int tmpIndex = Math.min(index, max - 1);
					if (ColorPalette.isRanged(level))
						return getLevelColor(tmpIndex, this.level, max);
					if (cm8 == 1)
						return ColorPalette2.lightTint(ColorPalette2.getAccentColor(c8 + 1));
					return getLevelColor(tmpIndex, cm8 == 4 ? level - 1 : level, employeeCount);
				}
				return ColorPalette2.lightTint(getFillColor(index));
			}
			// Type 4 nodes in mode 2 get a background at alpha 229; in other modes they reuse the
			// three-slot capped palette.
			if (mode == 2) {
				Color clojur;
				if (level >= 2 && !ColorPalette.isSpecial(level)) {
					if (level == 2)
						clojur = ColorPalette2.getBackgroundColor(2);
					else
						clojur = ColorPalette2.getBackgroundColor(1);
				} else
					clojur = ColorPalette2.lightTint(getFillColor(index));
				return ColorPalette2.withAlpha(clojur, percentToAlpha(10));
			}
			int max = Math.min(employeeCount, 3);
			return getLevelColor(Math.min(index, max - 1), this.level, max);
		}
		case 71: {
			// At most two slots: index 0 takes slot 0 and every later index shares slot 1.
			int count2 = employeeCount > 2 ? 2 : employeeCount;
			return getLevelColor(index > 1 ? 1 : index, this.level, count2);
		}
		case 74: {
			if (mode == 1)
				return getDefaultColor(index);
			// Levels accepted here with cm8 other than 1 take the indexed color; this includes
			// levels 3-7, whose cm8 is -1.
			if (level >= 3 && !ColorPalette.isSpecial(level) && cm8 != 1)
				return getDefaultColor(index);
			return getLevelOrInvertedColor(index);
		}
		case 78: {
			if (mode == 1) {
				return getDefaultColor(index);
			}
			if (level < 2 || ColorPalette.isSpecial(level))
				return ColorPalette2.lightTint(getFillColor(index));
			else {
				Color clojur;
				if (ColorPalette.isRanged(level)) {
					int colorAccentIndex = level == 3 ? 2 : level - 2;
					clojur = ColorPalette2.getAccentColor(colorAccentIndex);
				} else {
					// Other levels recurse with index 0 and mode 1, which for kind 78 returns
					// getDefaultColor(0). Every node therefore shares the first color before
					// lightening.
					clojur = getJalsaLioColor(node, 0, 1, position);
				}
				return ColorPalette2.lightTint(clojur);
			}
		}
		case 79: {
			if (mode == 1)
				return getDefaultColor(index);

			// Ranged levels and cm8 2 and 3 use the indexed color unchanged.
			if (ColorPalette.isRanged(level) || cm8 == 2 || cm8 == 3)
				return getDefaultColor(index);
			Color clr;
			if (level < 2 || ColorPalette.isSpecial(level))
				clr = getFillColor(index);
			else {
				// cm8 4 borrows the palette two levels down and, unlike every other result here,
				// is not lightened.
				clr = cm8 == 4 ? getLevelColor(index, this.level - 2, employeeCount)
						: getDefaultColor(index);
			}

			if (cm8 != 4)
				clr = ColorPalette2.lightTint(clr);
			return clr;
		}
		case 80: {
			boolean leftToRightLayout = chart.isLayoutFromLeftToRight();
			// Right-to-left layouts reverse the index: with four employees, index 0 maps to 3.
			int arrayIndex = leftToRightLayout ? index : employeeCount - index - 1;

			if (node.getJalsaLio_NodeType() == 4)
				return getDefaultColor(arrayIndex);

			if (level < 2 || ColorPalette.isSpecial(level))
				return ColorPalette2.lightTint(getFillColor(arrayIndex));

			if (level == 2)
				return ColorPalette2.lightTint(ColorPalette2.getTextColor(2));
			if (ColorPalette.isRanged(level))
				return getDefaultColor(arrayIndex);

			if (cm8 == 1) {
				return ColorPalette2.lightTint(ColorPalette2.getAccentColor(c8 + 1));
			}

			// cm8 0 and 3 tint the default color by 15. cm8 2 and 4 tint by 5, and cm8 4 also uses
			// the palette two levels down.
			if (cm8 != 2 && cm8 != 4)
				return ColorPalette2.tint(getDefaultColor(arrayIndex), 15);

			return ColorPalette2.tint(
					getLevelColor(arrayIndex, cm8 == 4 ? level - 2 : level, employeeCount), 5);
		}
		case 81: {
			return getDefaultColor(
					chart.isLayoutFromLeftToRight() ? index : employeeCount - index - 1);
		}
		case 82: {
			if (mode == 1) {
				// Mode 1: ranged levels take accent level - 3, or 1 for level 3; others take slot
				// 0. Classic levels add alpha 204.
				Color clr;
				if (ColorPalette.isRanged(level))
					clr = ColorPalette2.getAccentColor(level == 3 ? 1 : level - 3);
				else
					clr = getDefaultColor(0);
				if (classic)
					clr = ColorPalette2.withAlpha(clr, percentToAlpha(20));
				return clr;
			} else {
				ISolidObject[] all = chart.getDirectChild();
				if (all == null)
					return null;

				// Slot count is half of the direct children after removing one: seven direct
				// children give three slots, and fewer than three give none, which returns null.
				int count3 = (all.length - 1) / 2;
				if (count3 <= 0)
					return null;

				if (mode == 2)
					return getLevelColor(position - 1, this.level, count3);
				if (!ColorPalette.isRanged(level) && cm8 != 2 && cm8 != 3 && cm8 != 4) {
					Color clr;
					if (cm8 != 1 && level != 2)
						clr = getFillColor(index);
					else
						clr = getDefaultColor(index);
					return ColorPalette2.lightTint(clr);
				}
				Color clr;
				if (cm8 == 4)
					clr = getLevelColor(position - 1, this.level - 2, count3);
				else
					clr = getLevelColor(position - 1, this.level, count3);
				return clr;
			}
		}
		case 83: {
			if (mode == 1) {
				Color clr;
				if (ColorPalette.isRanged(level))
					clr = ColorPalette2.getAccentColor(level == 3 ? 1 : level - 3);
				else
					clr = getDefaultColor(0);
				if (classic)
					clr = ColorPalette2.withAlpha(clr, percentToAlpha(20));
				return clr;
			} else {
				ISolidObject[] all = chart.getDirectChild();
				if (all == null)
					return null;
				int count3 = (all.length - 1) / 2;
				if (count3 <= 0)
					return null;

				if (mode == 2) {
					return getLevelColor(position - 1, this.level, count3);
				}
				return null;
			}
		}
		case 84:
		case 107: {
			if (mode == 1) {
				Color clr;
				if (ColorPalette.isRanged(level))
					clr = ColorPalette2.getAccentColor(level == 3 ? 1 : level - 3);
				else
					clr = getDefaultColor(0);
				if (classic)
					clr = ColorPalette2.withAlpha(clr, percentToAlpha(20));
				return clr;
			} else {
				if (chart.getDirectChild() == null)
					return null;
				ISolidObject[] employee = chart.getEmployeeObjects();
				if (employee == null || employee.length == 0 || employee[0] == null)
					return null;
				// The palette size is the first employee's own employee count. When it is zero,
				// white is returned before any slot is computed.
				int count3 = employee[0].getEmployeeCount();
				if (count3 <= 0)
					return Color.white;

				// Mode 2 with a positive position counts positions from 1, so position 1 takes
				// slot 0.
				if (mode == 2 && position > 0)
					return getLevelColor(position - 1, this.level, count3);

				if (!ColorPalette.isRanged(level) && cm8 != 2 && cm8 != 3 && cm8 != 4) {
					Color clr;
					if (cm8 != 1 && level != 2)
						clr = getFillColor(index);
					else
						clr = getDefaultColor(index);
					return ColorPalette2.lightTint(clr);
				}
				// arrayIndex ranks the node among direct children that are not type 4, stopping at
				// the match.
				int arrayIndex = -1;
				ISolidObject[] all = chart.getDirectChild();
				boolean startCount = false;
				if (all != null) {
					for (ISolidObject n : all) {
						if (n != null && n.getJalsaLio_NodeType() != 4 && !startCount) {
							arrayIndex++;
							if (node == n)
								startCount = true;
						}
					}
				}

				Color clr;
				if (cm8 == 4)
					clr = getLevelColor(arrayIndex, this.level - 2, count3);
				else
					clr = getLevelColor(arrayIndex, this.level, count3);
				return clr;
			}
		}
		case 85: {
			ISolidObject[] employee = chart.getEmployeeObjects();
			if (employee == null || employee.length == 0 || employee[0] == null)
				return getDefaultColor(index);
			ISolidObject[] children = employee[0].getEmployeeObjects();
			// count3 is the first employee's child count plus one, and position is clamped to
			// count3 - 1. With three children count3 is 4, and classic alpha runs 50, 40, 30 and
			// 20 percent for positions 0-3.
			int count3 = (children == null) ? 1 : children.length + 1;
			int childIndex = position > (count3 - 1) ? (count3 - 1) : position;
			Color clr = getLevelColor(childIndex, this.level, count3);
			int alpha = 50;
			if (classic) {
				alpha = (int) (50.0F - 30.0F / (count3 - 1) * childIndex);
				if (childIndex == count3 - 1)
					alpha = 20;
			}
			return ColorPalette2.withAlpha(clr, percentToAlpha(alpha));
		}
		case 86: {
			if (mode == 0) {
				Color clr;
				if (level >= 2 && !ColorPalette.isSpecial(level))
					clr = getDefaultColor(index);
				else
					clr = getFillColor(index);
				return ColorPalette2.lightTint(clr);
			} else if (mode == 1) {
				// Mode 1 caps the palette at four slots, so with six employees each index picks
				// from four colors.
				int count2 = employeeCount > 4 ? 4 : employeeCount;
				return getLevelColor(index, this.level, count2);
			} else {
				Color clr;
				// Other modes use background 1 on non-special levels from 3 up and the fill
				// otherwise, lightened except at level 2, and set to alpha 229.
				if (level >= 3 && !ColorPalette.isSpecial(level))
					clr = ColorPalette2.getBackgroundColor(1);
				else
					clr = getFillColor(index);
				if (level != 2)
					clr = ColorPalette2.lightTint(clr);

				return ColorPalette2.withAlpha(clr, percentToAlpha(10));
			}
		}
		case 87: {
			ISolidObject[] hires = chart.getEmployeeObjects(); // 各个部门
			if (hires == null || hires.length == 0 || hires[0] == null)
				return getDefaultColor(index);

			ArrayList nUsers = new ArrayList();
			nUsers.add(hires[0]); // 第一个是主管节点

			// Builds a pre-order list two levels deep under the first employee: the employee
			// itself, each of its employees, then that employee's own employees. A node outside
			// the list takes the indexed color.
			ISolidObject[] employees = hires[0].getEmployeeObjects();
			int employeesCount = employees != null ? employees.length : 0;
			for (int j = 0; j < employeesCount; j++) {
				nUsers.add(employees[j]); // 子节点
				ISolidObject[] tmpemployees = employees[j].getEmployeeObjects();
				if (tmpemployees != null) {
					for (ISolidObject tmpemployee : tmpemployees) {
						nUsers.add(tmpemployee); // 孙节点
					}
				}
			}

			int validSize = nUsers.size();
			int pos2 = -1;
			for (int j = 0; j < validSize; j++) {
				if (node == nUsers.get(j)) {
					pos2 = j;
					break;
				}
			}
			if (pos2 < 0)
				return getDefaultColor(index);
			return getLevelColor(pos2, this.level, validSize);
		}
		case 88: {
			boolean isChild = false;
			// A type 3 node of JalsaLio type 4 looks itself up in the pairs from collectAllNodes.
			// When found, its stored depth replaces mode and isChild is set before
			// getNextLevelColor picks the color.
			if (node.getNodeType() == 3 && node.getJalsaLio_NodeType() == 4) {
				// 列表按 [节点, 模式] 成对存放
				ArrayList arr = collectAllNodes(chart);
				if (arr != null && arr.size() > 0) {
					int childMode = -1;
					for (int j = 0, cnt = arr.size(); j < cnt; j += 2) {
						if (arr.get(j) == node) {
							childMode = (Integer) arr.get(j + 1);
							break;
						}
					}
					isChild = childMode >= 0;
					if (isChild)
						mode = childMode;
				}
			}

			return getNextLevelColor(node, level, mode, isChild, classic);
		}
		case 89: {
			// Ranged levels in mode 1 take their accent. Everything else goes to getListColor,
			// where position arrives as its mode argument, so position -2 yields the translucent
			// background.
			if (ColorPalette.isRanged(this.level) && mode == 1)
				return ColorPalette2.getAccentColor(level == 3 ? 1 : level - 3);
			else
				return getListColor(node, index, mode, position);
		}
		case 91:
		case 92:
		case 96: {
			// Kind 92 type 4 nodes get a background at 10 percent transparency, alpha 229.
			boolean isTitle = kind == 92 && node != null && node.getJalsaLio_NodeType() == 4;
			if (isTitle) {
				int intensity = 10;
				Color totalColor;
				if (level >= 2 && !ColorPalette.isSpecial(level)) {
					if (level == 2)
						totalColor = ColorPalette2.getBackgroundColor(2);
					else
						totalColor = ColorPalette2.getBackgroundColor(1);
				} else
					totalColor = ColorPalette2.lightTint(getFillColor(index));

				return ColorPalette2.withAlpha(totalColor, percentToAlpha(intensity));
			}

			if (level < 2 || ColorPalette.isSpecial(level))
				return ColorPalette2.getBackgroundColor(1);
			else if (level == 2)
				return ColorPalette2.getTextColor(2);
			// Kinds 91 and 92 shift mode down by one before indexing, so their mode 2 behaves like
			// kind 96's mode 1.
			if (kind != 96)
				mode--;
			if (ColorPalette.isRanged(level)) {
				// Ranged example: level 5 in mode 3 gives accent 3 + 5 - 3 = 5. The mode 1
				// override maps levels above 3 to accent level - 3.
				int tmpLevel = (mode > 4 ? 4 : mode) + level - 3;
				if (tmpLevel > 6) // 色板共6种颜色，超出时从头取
					tmpLevel -= 6;
				if (mode == 1 && level > 3)
					tmpLevel = level - 3;
				return ColorPalette2.getAccentColor(tmpLevel);
			}
			// Classic levels fade the group accent by mode: 20 percent for mode 1, 30 for 2, 50
			// for 3 and 70 from mode 4 up.
			if (cm8 == 4) {
				int alpha = mode == 1 ? 20 : mode == 2 ? 30 : mode == 3 ? 50 : 70;
				return ColorPalette2.withAlpha(ColorPalette2.getAccentColor(c8 + 1), percentToAlpha(alpha));
			}
			// cm8 2 takes slot mode - 1, capped at 3, of four. cm8 3 darkens the accent for mode
			// 1, and otherwise takes one slot earlier from the palette one level down.
			if (cm8 == 2) {
				int arrayIndex2 = mode - 1;
				if (arrayIndex2 > 3)
					arrayIndex2 = 3;
				return getLevelColor(arrayIndex2, this.level, 4);
			}
			if (cm8 == 3) {
				if (mode == 1)
					return ColorPalette2.darken(ColorPalette2.getAccentColor(c8 + 1), 0.2f);
				int arrayIndex2 = mode - 1;
				if (arrayIndex2 > 3)
					arrayIndex2 = 3;
				return getLevelColor(arrayIndex2 - 1, this.level - 1, 4);
			}
			return ColorPalette2.getAccentColor(c8 + 1);
		}
		case 93:
		case 97: {
			// Nodes after the first take a lightened base. Index 0 goes through getVariantColor
			// with the default-color fallback enabled.
			if (index > 0) {
				Color clojur;
				if (level < 2 || ColorPalette.isSpecial(level))
					clojur = getFillColor(index);
				else {
					if (level == 2)
						clojur = ColorPalette2.getTextColor(2);
					else if (ColorPalette.isRanged(level)) {
						int colorAccentIndex = level == 3 ? level - 1 : level - 2;
						clojur = ColorPalette2.getAccentColor(colorAccentIndex);
					} else {
						clojur = ColorPalette2.getAccentColor(c8 + 1);
					}
				}
				clojur = ColorPalette2.lightTint(clojur);
				return clojur;
			}
			return getVariantColor(level, mode, c8, cm8, true);
		}
		case 94:
		case 95: {
			// Levels below 3, special levels and cm8 1 use the indexed color; the rest use
			// getVariantColor without the fallback.
			if (level < 3 || ColorPalette.isSpecial(level) || cm8 == 1)
				return getDefaultColor(index);
			else
				return getVariantColor(level, mode, c8, cm8, false);
		}
		case 98: {
			if (mode == 2) {
				if (level < 2 || ColorPalette.isSpecial(level))
					return getDefaultColor(index);
				ISolidObject[] directChild = chart.getDirectChild();
				if (directChild != null) {
					// Mode 2 sizes the palette as directChild - 4. Index 1 uses position directly,
					// and other indices add the second employee's child count to position.
					int childCount = directChild.length - 4;
					int n = 0;
					if (childCount >= 0) {
						int arrayIndex2;
						if (index == 1)
							arrayIndex2 = position;
						else if (chart.getEmployeeObjects().length >= 2) {
							ISolidObject node2 = chart.getEmployeeObjects()[1];
							if (node2 != null)
								n = node2.getEmployeeCount();
							arrayIndex2 = n + position;
						} else
							arrayIndex2 = 0;
						return getLevelColor(arrayIndex2, this.level, childCount);
					}
				}
				return null;
			}

			int alpha = 75;
			Color clr;
			if (level >= 2 && !ColorPalette.isSpecial(level)) {
				if (ColorPalette.isRanged(level))
					clr = getLevelColor(mode == 1 ? index : position == 0 ? 2 : 3, this.level, 4);
				else if (level == 2)
					clr = ColorPalette2.getTextColor(2);
				else {
					clr = ColorPalette2.getAccentColor((level - 8) / 5 + 1);
					alpha = cm8 == 3 ? 50 : 75;
				}
			} else
				clr = getDefaultColor(index);
			return ColorPalette2.withAlpha(ColorPalette2.tint(clr, alpha), percentToAlpha(10));
		}
		case 99: {
			ISolidObject[] children = chart.getEmployeeObjects();
			if (children == null)
				return null;
			int currentChildrenCount = children.length;
			if (currentChildrenCount == 0)
				return null;
			ISolidObject first = children[0];
			// The first employee itself takes text color 2 at level 2, its accent on ranged
			// levels, or the indexed color.
			if (node == first) {
				Color clojur;
				if (level == 2)
					clojur = ColorPalette2.getTextColor(2);
				else if (ColorPalette.isRanged(level))
					clojur = ColorPalette2.getAccentColor(level == 3 ? 1 : level - 3);
				else
					clojur = getDefaultColor(index);
				return clojur;
			}

			ArrayList all = new ArrayList();
			ISolidObject[] assistances = first.getAssistObjects();
			ISolidObject[] customers = first.getEmployeeObjects();

			// Only the first employee's subtree is listed: its assistants, then each of its
			// employees followed by that employee's assistants and its own employees.
			if (currentChildrenCount > 1)
				currentChildrenCount = 1;

			for (int j = 0; j < currentChildrenCount; j++) {
				int assistCount = assistances == null ? 0 : assistances.length;
				for (int k = 0; k < assistCount; k++) {
					all.add(assistances[k]);
				}
				// 一级子节点及其助手、子节点
				int tmpCount = customers == null ? 0 : customers.length;
				for (int k = 0; k < tmpCount; k++) {
					all.add(customers[k]);
					ISolidObject[] customerLeaders = customers[k].getAssistObjects();
					int leaderCount = customerLeaders == null ? 0 : customerLeaders.length;
					for (int m = 0; m < leaderCount; m++) {
						all.add(customerLeaders[m]);
					}
					ISolidObject[] customers2 = customers[k].getEmployeeObjects();
					int tmpCount2 = customers2 == null ? 0 : customers2.length;
					for (int m = 0; m < tmpCount2; m++) {
						all.add(customers2[m]);
					}
				}
			}

			int allCount = all.size();
			// 取出节点的序号
			int nodeIndex = -1;
			for (int j = 0; j < allCount; j++) {
				if (node == all.get(j)) {
					nodeIndex = j;
					break;
				}
			}

			if (nodeIndex < 0)
				return null;
			Color clojur;
			if (ColorPalette.isRanged(level))
				clojur = getLevelColor(nodeIndex, this.level, allCount);
			else {
				clojur = getLevelColor(nodeIndex, this.level, allCount);
			}
			return clojur;
		}
		case 100: {
			if (mode == 1)
				return getDefaultColor(index);
			else {
				// Position 1 gives background 2 at level 2 and a lightened fill on low and special
				// levels. Every other combination falls through to background 1.
				if (position == 1) {
					if (level == 2)
						return ColorPalette2.getBackgroundColor(2);
					else if (level < 2 || ColorPalette.isSpecial(level))
						return ColorPalette2.lightTint(getFillColor(index));
				}
				return ColorPalette2.getBackgroundColor(1);
			}
		}
		case 101: {
			if (node.getJalsaLio_NodeType() == 4) {
				Color clojur;
				if (level < 2 || ColorPalette.isSpecial(level))
					clojur = getFillColor(index);
				else if (ColorPalette.isRanged(level)) {
					// Ranged levels offset the accent by index; a null accent becomes white before
					// lightening.
					clojur = ColorPalette2.getAccentColor(level - 2 + index);
					if (clojur == null)
						clojur = Color.white;
				} else {
					clojur = getLevelColor(index, cm8 == 4 ? level - 2 : level, employeeCount);
				}
				return ColorPalette2.lightTint(clojur);
			}
			return getDefaultColor(index);
		}
		case 102: {
			// Position 3 has no color, and positions 1 and 2 take slots 0 and 1 of a two-slot
			// palette.
			if (position == 3)
				return null;
			if (position == 1 || position == 2)
				return getLevelColor(position - 1, this.level, 2);
			if (ColorPalette.isRanged(level))
				return ColorPalette2.lightTint(ColorPalette2.getAccentColor(level - 2));
			if (level == 2)
				return ColorPalette2.lightTint(ColorPalette2.getTextColor(2));
			if (level >= 2 && !ColorPalette.isSpecial(level))
				return ColorPalette2.lightTint(ColorPalette2.getAccentColor((level - 8) / 5 + 1));
			return ColorPalette2.lightTint(getFillColor(index));
		}
		case 103: {
			if (mode == 2) {
				// Mode 2 uses two slots, with index 0 alone on slot 0 and every later index
				// sharing slot 1.
				int count2 = employeeCount > 2 ? 2 : employeeCount;
				return getLevelColor(index > 1 ? 1 : index, this.level, count2);
			}
			if (level >= 2 && !ColorPalette.isSpecial(level)) {
				if (level == 2)
					return ColorPalette2.lightTint(ColorPalette2.getTextColor(2));
				if (ColorPalette.isRanged(level))
					return ColorPalette2.lightTint(ColorPalette2.getAccentColor(level - 2 + index));
				return ColorPalette2.tint(getLevelColor(index, cm8 == 4 ? level - 2 : level, employeeCount), 65);
			}
			return ColorPalette2.lightTint(getFillColor(index));
		}
		case 104: {
			if (mode == 2) {
				int count2 = employeeCount > 2 ? 2 : employeeCount;
				return getLevelColor(index > 1 ? 1 : index, this.level, count2);
			}
			if (level < 2)
				return ColorPalette2.lightTint(getFillColor(index));
			if (level == 2)
				return ColorPalette2.lightTint(ColorPalette2.getTextColor(2));
			if (ColorPalette.isRanged(level))
				return ColorPalette2.lightTint(ColorPalette2.getAccentColor(level == 3 ? 2 : level - 2));
			// Other levels tint the group accent by 80 for cm8 2 and 4, and by 60 for cm8 0, 1 and
			// 3.
			Color clr = ColorPalette2.getAccentColor((level - 8) / 5 + 1);
			if (cm8 != 0 && cm8 != 1 && cm8 != 3)
				return ColorPalette2.tint(clr, 80);
			return ColorPalette2.tint(clr, 60);
		}
		case 105:
		case 112:
		case 109: {
			// Kinds 109, 112 and 105 cap the palette at 5, 7 and 9 slots; fewer employees shrink
			// it further.
			int maxCount = 5;
			if (kind == 112)
				maxCount = 7;
			else if (kind == 105)
				maxCount = 9;

			int min = employeeCount > maxCount ? maxCount : employeeCount;
			return getLevelColor(index, this.level, min);
		}
		case 106: {
			if (mode == 1) {
				int tmpCount = employeeCount;
				// Mode 1 caps the palette at three for nodes whose hide value is 0.
				if (node.getHide() == 0 && tmpCount > 3)
					tmpCount = 3;
				return getLevelColor(index, this.level, tmpCount);
			} else {
				Color clojur;
				if (level >= 3 && (!ColorPalette.isSpecial(level)))
					clojur = ColorPalette2.getBackgroundColor(1);
				else {
					clojur = getFillColor(index);
					if (level != 2)
						clojur = ColorPalette2.lightTint(clojur);
				}

				return ColorPalette2.withAlpha(clojur, percentToAlpha(10));
			}
		}
		case 108: {
			// Type 4 nodes take slots 1 through employeeCount of employeeCount + 1 slots, and
			// every other node takes slot 0.
			int l_index = node.getJalsaLio_NodeType() == 4 ? index + 1 : 0,
					lcnt = employeeCount + 1;
			Color clr = getLevelColor(l_index, this.level, lcnt);
			return clr;
		}
		case 110:
		case 111: {
			// Kind 110 right-to-left: two employees swap indices, and three or four keep index 0
			// and mirror the rest. With four employees, index 1 maps to 3 and index 3 maps to 1.
			if (kind == 110 && !chart.isLayoutFromLeftToRight()) {
				if (employeeCount == 2) {
					index = employeeCount - index - 1;
				} else if (employeeCount >= 2 && employeeCount < 5 && index > 0) {
					index = employeeCount - index;
				}
			}

			Color clojur;
			if (level >= 2 && !ColorPalette.isSpecial(level))
				clojur = getDefaultColor(index);
			else
				clojur = ColorPalette2.lightTint(getFillColor(index));
			int morphAlpha = 50;
			// Classic levels fade from 50 percent at index 0 to 20 at the last, so four employees
			// give 50, 40, 30 and 20. Others stay at 50, alpha 127.
			if (cm8 == 4 && employeeCount > 1) {
				float step = 30.0F / (employeeCount - 1);
				if (index == employeeCount - 1)
					morphAlpha = 20;
				else
					morphAlpha = (int) (50.0F - step * index);
			}
			clojur = ColorPalette2.withAlpha(clojur, percentToAlpha(morphAlpha));
			return clojur;
		}
		case 113: {
			if (mode == 1)
				return getDefaultColor(index);
			else
				return ColorPalette2.withAlpha(getLevelOrInvertedColor(index), 255);
		}
		case 114: {
			if (mode == 1) {
				Color clr;
				if (level >= 2 && !ColorPalette.isSpecial(level))
					clr = getDefaultColor(index);
				else
					clr = getFillColor(index);
				return ColorPalette2.lightTint(clr);
			} else {
				return getLevelColor(position - 1, this.level, 4);
			}
		}
		case 115: {
			if (mode == 0) {
				Color clojur;
				if (level >= 2 && !ColorPalette.isSpecial(level))
					clojur = getDefaultColor(index);
				else
					clojur = getFillColor(index);
				return ColorPalette2.lightTint(clojur);
			} else
				return getDefaultColor(index);
		}
		case 116:
		case 117: {
			if (mode == 1)
				return getDefaultColor(index);
			else {
				Color clojur;
				if (level == 2)
					clojur = ColorPalette2.getBackgroundColor(2);
				else if ((level >= 2) && !ColorPalette.isSpecial(level))
					clojur = ColorPalette2.getBackgroundColor(1);
				else
					clojur = ColorPalette2.lightTint(getFillColor(index));

				return ColorPalette2.withAlpha(clojur, percentToAlpha(10));
			}
		}
		case 118: {
			if (level < 2 || ColorPalette.isSpecial(level))
				return ColorPalette2.lightTint(getFillColor(index));
			if (level == 2)
				return ColorPalette2.lightTint(ColorPalette2.getTextColor(2));
			if (ColorPalette.isRanged(level)) {
				Color color;
				if (index == 0)
					color = ColorPalette2.getAccentColor(level - 2);
				else if (level == 3) {
					Color[] clrs = ColorPalette2.gradientColors(ColorPalette2.getAccentColor(1),
							ColorPalette2.getAccentColor(6), employeeCount - 1);
					color = clrs[index - 1];
				} else
					color = getLevelColor(index - 1, this.level, employeeCount - 1);
				return ColorPalette2.lightTint(color);
			}
			if (index == 0)
				return ColorPalette2.lightTint(ColorPalette2.getAccentColor(c8 + 1));
			return ColorPalette2.lightTint(getLevelColor(index - 1,
					cm8 == 3 ? this.level + 1 : cm8 == 4 ? this.level - 1 : this.level, employeeCount - 1));
		}
		case 119: {
			if (level < 2 || ColorPalette.isSpecial(level))
				return ColorPalette2.lightTint(getFillColor(index));
			if (level == 2)
				return ColorPalette2.lightTint(ColorPalette2.getTextColor(2));
			if (level == 3)
				return ColorPalette2.lightTint(ColorPalette2.gradientColors(ColorPalette2.getAccentColor(1),
						ColorPalette2.getAccentColor(6), employeeCount)[index]);
			if (ColorPalette.isRanged(level))
				return ColorPalette2.lightTint(getDefaultColor(index));
			int colorArgLevel = level;
			if (cm8 == 3 || cm8 == 4)
				colorArgLevel -= 2;

			return ColorPalette2.lightTint(getLevelColor(index, colorArgLevel, employeeCount));
		}
		case 120: {
			Color clojur;
			if (level < 2 || ColorPalette.isSpecial(level))
				clojur = getFillColor(index);
			else {
				if (level == 2)
					clojur = ColorPalette2.getTextColor(2);
				else if (ColorPalette.isRanged(level)) {
					if (position == 2) {
						if (level == 3)
							clojur = ColorPalette2.gradientColors(ColorPalette2.getAccentColor(1),
									ColorPalette2.getAccentColor(6), employeeCount)[index];
						else
							clojur = getDefaultColor(index);
					} else
						clojur = ColorPalette2.getAccentColor(level == 5 ? 2 : level - 2);
				} else if (position == 2) {
					clojur = getLevelColor(index, cm8 > 2 ? level - 2 : level, employeeCount);
				} else
					clojur = ColorPalette2.getAccentColor(c8 + 1);
			}
			clojur = ColorPalette2.lightTint(clojur);
			if (position != 2)
				clojur = ColorPalette2.withAlpha(clojur, percentToAlpha(cm8 == 3 ? 45 : 60));
			return clojur;
		}
		case 121: {
			// Only index 0 in mode 0 uses a five-slot palette indexed by position; everything else
			// takes a background.
			if (index == 0 && mode == 0)
				return getLevelColor(position, this.level, 5);
			return ColorPalette2.getBackgroundColor(level == 2 ? 2 : 1);
		}
		case 122: {
			// Mode 1 has no color and position 2 uses the indexed color. Positions other than 1
			// and 2 take a lightened fill at percentToAlpha(60), which is 102.
			if (mode == 1)
				return null;
			else if (position == 2)
				return getDefaultColor(index);
			else if (position == 1) {
				Color clojur;
				if (level < 2 || ColorPalette.isSpecial(level))
					clojur = getFillColor(index);
				else {
					if (level == 3)
						clojur = ColorPalette2.gradientColors(
								ColorPalette2.getAccentColor(1), ColorPalette2.getAccentColor(6), employeeCount)[index];
					else
						clojur = getLevelColor(cm8 == 3 ? 0 : index, cm8 == 4 ? level - 2 : level, employeeCount);
				}
				return ColorPalette2.lightTint(clojur);
			} else {
				Color clojur = ColorPalette2.lightTint(getFillColor(index));
				return ColorPalette2.withAlpha(clojur, percentToAlpha(60));
			}
		}

		case 123: {
			if (mode == 1) {
				// Mode 1 gives ranged levels their accent and every other level slot 0. Other
				// modes lighten a per-level color shared by all nodes.
				if (ColorPalette.isRanged(level))
					return ColorPalette2.getAccentColor(level == 3 ? 1 : level - 3);
				return getDefaultColor(0);
			} else {
				Color clojur;
				if (level < 2 || ColorPalette.isSpecial(level))
					clojur = ColorPalette2.lightTint(getFillColor(index));
				else {
					if (level == 2)
						clojur = ColorPalette2.lightTint(ColorPalette2.getTextColor(2));
					else if (ColorPalette.isRanged(level)) {
						int typePickColorIndex = level == 3 ? 2 : level - 2;
						clojur = ColorPalette2.lightTint(ColorPalette2.getAccentColor(typePickColorIndex));
					} else {
						clojur = ColorPalette2.lightTint(getDefaultColor(0));
					}
				}
				return clojur;
			}
		}
		case 124: {
			boolean isLine = mode == 1;
			// Line mode tints by 70 and sets alpha to percentToAlpha(60), which is 102; fill mode
			// tints by 80 and leaves alpha alone.
			int alignCount = percentToAlpha(60);
			int alignCount2 = 70, alignCount3 = 80;
			if (level < 2 || ColorPalette.isSpecial(level)) {
				Color clojur = getFillColor(index);
				if (isLine)
					return ColorPalette2.withAlpha(ColorPalette2.tint(clojur, alignCount2), alignCount);
				else
					return ColorPalette2.tint(clojur, alignCount3);
			}

			if (ColorPalette.isRanged(level)) {
				int typePickColorIndex = level - 2;
				// Ranged levels take accent level - 2, switched to 2 for level 3 in mode 2 and for
				// level 5 in mode 1.
				if (level == 3 && mode == 2 || level == 5 && mode == 1)
					typePickColorIndex = 2;
				Color clojur = ColorPalette2.tint(ColorPalette2.getAccentColor(typePickColorIndex),
						isLine ? alignCount2 : alignCount3);
				if (isLine)
					clojur = ColorPalette2.withAlpha(clojur, alignCount);
				return clojur;
			} else {
				Color clojur = ColorPalette2.tint(getDefaultColor(0), isLine ? alignCount2 : alignCount3);
				if (isLine)
					clojur = ColorPalette2.withAlpha(clojur, alignCount);
				return clojur;
			}
		}
		case 125:
		case 126: {
			if (mode == 1)
				return getDefaultColor(index);
			else {
				Color clojur;
				if (level < 2 || ColorPalette.isSpecial(level))
					clojur = getFillColor(index);
				else {
					// Level 3 takes the node's step in an employeeCount-step gradient from accent
					// 1 to accent 6. cm8 3 puts every node on slot 0, and cm8 4 uses the palette
					// two levels down.
					if (level == 3)
						clojur = ColorPalette2.gradientColors(ColorPalette2.getAccentColor(1),
								ColorPalette2.getAccentColor(6), employeeCount)[index];
					else
						clojur = getLevelColor(cm8 == 3 ? 0 : index, cm8 == 4 ? level - 2 : level, employeeCount);
				}
				return ColorPalette2.lightTint(clojur);
			}
		}
		case 127: {
			if (mode == 1)
				return getDefaultColor(index);
			else if (position == 1) {
				Color clojur;
				if (level == 2)
					clojur = ColorPalette2.getBackgroundColor(2);
				else if (level >= 2 && !ColorPalette.isSpecial(level))
					clojur = ColorPalette2.getBackgroundColor(1);
				else
					clojur = ColorPalette2.lightTint(getFillColor(index));
				return ColorPalette2.withAlpha(clojur, percentToAlpha(10));
			} else {
				Color clojur;
				if (level < 2 || ColorPalette.isSpecial(level))
					clojur = getFillColor(index);
				else {
					if (level == 3)
						clojur = ColorPalette2.gradientColors(
								ColorPalette2.getAccentColor(1), ColorPalette2.getAccentColor(6), employeeCount)[index];
					else
						clojur = getLevelColor(cm8 == 3 ? 0 : index, cm8 == 4 ? level - 2 : level, employeeCount);
				}
				return ColorPalette2.lightTint(clojur);
			}
		}
		case 128: {
			if (mode == 1)
				return null;
			else {
				Color clojur;
				if (level < 2 || ColorPalette.isSpecial(level))
					clojur = getFillColor(index);
				else {
					if (level == 3)
						clojur = ColorPalette2.gradientColors(
								ColorPalette2.getAccentColor(1), ColorPalette2.getAccentColor(6), employeeCount)[index];
					else
						clojur = getLevelColor(cm8 == 3 ? 0 : index, cm8 == 4 ? level - 2 : level, employeeCount);
				}
				return ColorPalette2.lightTint(clojur);
			}
		}
		case 129: {
			if (mode == 1)
				return null;
			else
				return getDefaultColor(index);
		}
		case 130: {
			if (mode == 1) {
				// Mode 1 lightens the indexed color and applies the classic step alpha, or 229 for
				// other levels.
				Color clr = getDefaultColor(index);
				return ColorPalette2.withAlpha(
						ColorPalette2.lightTint(clr), classic ? stepAlpha : percentToAlpha(10));
			} else {
				// Two slots per employee over 2n - 1: position 0 takes 2 * index, and position 2
				// takes the slot before it. Index 0 at position 2 uses the indexed color instead.
				// With index 2, position 0 gives slot 4 and position 2 gives slot 3.
				int arrayIndex = index * 2;
				if (position == 2) {
					if (arrayIndex == 0) {
						Color clr = getDefaultColor(index);
						return clr;
					} else
						arrayIndex--;
				}

				if (position == 0 || position == 2) {
					return getLevelColor(arrayIndex, level, employeeCount * 2 - 1);
				}
				Color clojur;
				if (level < 2 || ColorPalette.isSpecial(level))
					clojur = getFillColor(index);
				else {
					if (level == 3)
						clojur = ColorPalette2.gradientColors(
								ColorPalette2.getAccentColor(1), ColorPalette2.getAccentColor(6), employeeCount)[index];
					else
						clojur = getLevelColor(cm8 == 3 ? 0 : index, cm8 == 4 ? level - 2 : level, employeeCount);
				}
				return ColorPalette2.lightTint(clojur);
			}
		}
		case 133: {
			// Position 0 lightens a per-level color. Level 3 uses the accent 1 to 6 gradient, and
			// cm8 3 and 4 use the palette two levels down.
			if (position == 0) {
				Color clojur;
				if (level < 2 || ColorPalette.isSpecial(level))
					clojur = getFillColor(index);
				else {
					if (level == 3)
						clojur = ColorPalette2.gradientColors(
								ColorPalette2.getAccentColor(1), ColorPalette2.getAccentColor(6), employeeCount)[index];
					else if (ColorPalette.isRanged(level))
						clojur = getDefaultColor(index);
					else {
						int level2 = level;
						if (cm8 == 3 || cm8 == 4)
							level2 = level - 2;
						clojur = getLevelColor(index, level2, employeeCount);
					}
				}
				return ColorPalette2.lightTint(clojur);
			} else {
				// Four slots per employee, counted from position 1: index 1 at position 2 gives
				// slot 5 of employeeCount * 4.
				int total2 = employeeCount * 4;
				return getLevelColor(index * 4 + position - 1, this.level, total2);
			}
		}
		case 134: {
			// Position 2 is a title. It is lightened and, when classic, given the step alpha
			// computed at the top.
			boolean isTitle = position == 2;
			if (isTitle) {
				Color clojur;
				if (level >= 2 && !ColorPalette.isSpecial(level))
					clojur = getDefaultColor(index);
				else
					clojur = getFillColor(index);
				clojur = ColorPalette2.lightTint(clojur);
				return classic ? ColorPalette2.withAlpha(clojur, stepAlpha) : clojur;
			}

			// nc is 1 for position 0 and 0 otherwise. The tables give each employee its own pair
			// of slots in palettes of 2, 3, 6, 8, 9, 11, 14 and 13 slots for counts 1 to 8 and up.
			// With three employees, index 1 at position 1 takes slot 2 of 6, and at position 0
			// slot 4.
			int nc = position == 0 ? 1 : 0;
			if (employeeCount == 1) {
				return getLevelColor(nc, this.level, 2);
			} else if (employeeCount == 2) {
				return getLevelColor(index * 2 + nc, this.level, 3);
			} else if (employeeCount == 3) {
				return getLevelColor(
						index == 0 ? nc : nc == 0 ? index + 1 : index == 1 ? 4 : 5, this.level, 6);
			} else if (employeeCount == 4) {
				int nc2 = index == 0 ? nc
						: index == 1 ? nc == 0 ? 2 : 4
								: index == 2 ? nc == 0 ? 3 : 5 : nc == 0 ? 6 : 7;
				return getLevelColor(nc2, this.level, 8);
			} else if (employeeCount == 5) {
				return getLevelColor(
						index == 0 ? nc
								: index == 1 ? nc == 0 ? 2 : 4
										: index == 2 ? nc == 0 ? 3 : 5
												: index == 3 ? nc == 0 ? 6 : 7 : 8,
						this.level, 9);
			} else if (employeeCount == 6) {
				int nc2 = index == 0 ? nc
						: index == 1 ? nc == 0 ? 2 : 4
								: index == 2 ? nc == 0 ? 3 : 5
										: index == 3 ? nc == 0 ? 6 : 7
												: index == 4 ? nc == 0 ? 8 : 10 : 9;
				return getLevelColor(nc2, this.level, 11);
			} else if (employeeCount == 7) {
				int nc2 = index == 0 ? nc
						: index == 1 ? nc == 0 ? 2 : 4
								: index == 2 ? nc == 0 ? 3 : 5 : index == 3 ? nc == 0 ? 6 : 7
										: index == 4 ? nc == 0 ? 8 : 10 : index == 5 ? 9 : 11;
				return getLevelColor(nc2 + 1, this.level, 14);
			} else if (employeeCount >= 8) {
				int nc2 = index == 0 ? nc
						: index == 1 ? nc == 0 ? 2 : 4
								: index == 2 ? nc == 0 ? 3 : 5 : index == 3 ? nc == 0 ? 6 : 7
										: index == 4 ? nc == 0 ? 8 : 10 : index == 5 ? 9
												: index == 6 ? 11 : 12;
				return getLevelColor(nc2, this.level, 13);
			}
			return null;
		}
		default:
			return getDefaultColor(index);
		}
	}

	/**
	 * Gives the line color: hasColor and hasAttributeMismatch type 6 compare its result with the
	 * stored line. It returns null when shouldShowNode rejects the node or getOpacity reports 0.
	 * Otherwise it switches on kind, often falling back to getFillColor(index) or delegating to
	 * getJalsaLioColor with a fixed mode or status. Kinds without a case use getFillColor(index).
	 */
	public Color resolveColor(ISolidObject object, int index, int phase, int itemStatus) {

		if (!shouldShowNode(object, index, phase, itemStatus)) {
			return null;
		}
		
		if (getOpacity(object, index, phase, itemStatus) == 0.0F) {
			return null;
		}

		Color c = null;
		// Same level split as getJalsaLioColor: level 17 gives cycle 1 and anotherLevel 4, so
		// hasAlpha is true; levels below 8 give -1 for both.
		int style = level;
		int num = style - 8;
		int anotherLevel = num >= 0 ? (num % 5) : -1;
		int cycle = num >= 0 ? (num / 5) : -1;
		boolean hasAlpha = (anotherLevel == 4);

		switch (kind) {
		case 4:
			// Low and special levels keep the fill, and phase 1 keeps the indexed color.
			if (style < 2 || ColorPalette.isSpecial(style)) {
				c = getFillColor(index);
			} else {
				c = getDefaultColor(index);
				if (phase != 1) {
					if (ColorPalette.isRanged(style)) {
						// Phases other than 1 on ranged levels first switch to accent level - 2,
						// or accent 2 for level 3. Level 2, ranged levels and anotherLevel 1 then
						// tint by 50, while other levels are replaced by the group accent.
						int anotherStyle = (style == 3) ? 2 : (style - 2);
						c = ColorPalette2.getAccentColor(anotherStyle);
					}
					
					if (style == 2 || ColorPalette.isRanged(style) || anotherLevel == 1) {
						c = ColorPalette2.tint(c, 50);
					} else c = ColorPalette2.getAccentColor(cycle + 1);
				}
			}
			break;
		case 6:
			// Phase 1 and low or special levels keep the fill. Otherwise the color comes from
			// getJalsaLioColor in mode 1.
			if (phase == 1 || style < 2 || ColorPalette.isSpecial(style)) {
				c = getFillColor(index);
			} else {
				c = getJalsaLioColor(object, index, 1, itemStatus);
			}
			break;
		case 7:
			// Low and special levels use the fill at alpha 229; other levels take kind 7's
			// getJalsaLioColor result.
			if (style < 2 || ColorPalette.isSpecial(style)) {
				c = getFillColor(index);
				c = ColorPalette2.withAlpha(c, percentToAlpha(10));
			} else {
				c = getJalsaLioColor(object, index, phase, itemStatus);
			}
			break;
		case 8:
			if (style < 2 || ColorPalette.isSpecial(style)) {
				c = getFillColor(index);
			} else {
				// Level 2 uses text color 2, and phase 1 delegates with position -1 so kind 8's
				// mode 1 branch returns the indexed color.
				if (style == 2) {
					c = ColorPalette2.getTextColor(2);
				} else if (phase == 1) {
					c = getJalsaLioColor(object, index, phase, -1);
				} else {
					// Counts all grandchildren into size and ranks the node by each grandchild's
					// first child, stopping the rank at the match. An index beyond the employee
					// array falls back to the fill color.
					ISolidObject[] tempObjs = chart.getEmployeeObjects();
					if (tempObjs == null || index >= tempObjs.length) {
						c = getFillColor(index);
						break;
					}

					int size = 0; // 得到总数据个数
					int index2 = -1; // 得到目标数据索引
					boolean isTarget = false;
					for (int k = 0, t = tempObjs.length; k < t; k++) {
						if (tempObjs[k] == null) {
							continue;
						}
						ISolidObject[] tempObjs2 = tempObjs[k].getEmployeeObjects();
						if (tempObjs2 == null) {
							continue;
						}
						size += tempObjs2.length;
						if (isTarget) {
							continue;
						}

						for (int n = 0, nn = tempObjs2.length; n < nn; n++) {
							index2++;
							if (tempObjs2[n] == null) {
								continue;
							}
							ISolidObject[] tempObjs3 = tempObjs2[n].getEmployeeObjects();
							if (tempObjs3 != null && tempObjs3.length > 0) {
								if (tempObjs3[0] == object) {
									isTarget = true;
									break;
								}
							}
						}
					}
					c = getLevelColor(index2, style, size);
				} 
			}
			break;
		case 10:
			if (style < 2 || ColorPalette.isSpecial(style)) {
				c = getFillColor(index);
				if (phase == 2 && itemStatus == 1) {
					c = ColorPalette2.withAlpha(c, 229);
				}
			} else {
				// Phase 1, and phase 2 with status 0, delegate in mode 1. Other combinations take
				// this kind's own color and force alpha 229.
				if (phase == 1 || (phase == 2 && itemStatus == 0)) {
					c = getJalsaLioColor(object, index, 1, itemStatus);
				} else {
					c = getJalsaLioColor(object, index, phase, itemStatus);
					c = ColorPalette2.withAlpha(c, 229);
				}
			}
			break;
		case 11:
			if (phase == 1) {
				c = getFillColor(index);
			} else {
				// Level 2, ranged levels and anotherLevel 1 delegate; every other level keeps the
				// fill color outside phase 1.
				c = (style == 2 || ColorPalette.isRanged(style) || (anotherLevel == 1) ? getJalsaLioColor(object, index,
						phase, itemStatus) : getFillColor(index));
			}
			break;
		case 12:
		case 13:
			// Status 0 has no line. Other statuses use the fill on low and special levels, and
			// otherwise delegate.
			if (itemStatus == 0) {
				c = null;
			} else {
				if (style < 2 || ColorPalette.isSpecial(style)) {
					c = getFillColor(index);
				} else {
					c = getJalsaLioColor(object, index, phase, itemStatus);
				}
			}
			break;
		case 14:
			// Outside phase 1, non-special levels from 2 up use the previous-level palette sized
			// employeeCount - 1.
			if (phase == 1) {
				c = getFillColor(index);
			} else {
				if (style < 2 || ColorPalette.isSpecial(style)) {
					c = getFillColor(index);
				} else {
					c = getPreviousLevelColor(index);
				}
			}
			break;
		case 16:
			// Phase 0 is the only one that varies by level; other phases use the fill.
			if (phase == 0) {
				if (style < 2 || ColorPalette.isSpecial(style)) {
					c = ColorPalette2.withAlpha(getFillColor(index), 229);
				} else {
					c = getJalsaLioColor(object, index, phase, itemStatus);
				}
			} else {
				c = getFillColor(index);
			}
			break;
		case 17:
			if (phase == 0) {
				// Phase 0 always takes background 1; every other phase uses the node's fill.
				c = ColorPalette2.getBackgroundColor(1);
			} else {
				c = getFillColor(index);
			}
			break;
		case 18:
			if (phase == 1) {
				if (style < 2 || ColorPalette.isSpecial(style)) {
					c = getFillColor(index);
				} else if (style == 2) {
					c = getDefaultColor(0);
				} else if (ColorPalette.isRanged(style)) {
					int anotherStyle = (style == 5) ? 2 : style - 2;
					c = ColorPalette2.getAccentColor(anotherStyle);
				} else {
					c = ColorPalette2.getAccentColor(cycle + 1);
					// Classic levels add the step alpha for this index among employeeCount, the
					// count left by the last getJalsaLioColor call.
					if (hasAlpha) {
						int step = ColorPalette2.getStepValue(index, employeeCount);
						c = ColorPalette2.withAlpha(c, step);
					}
				}
			} else {
				c = getFillColor(index);
			}
			break;
		case 30: // 层次
			// Non-special levels from 2 up delegate outside phase 1. Otherwise the fill is used,
			// set to alpha 229 outside phase 1.
			if (style >= 2 && !ColorPalette.isSpecial(style) && phase != 1) {
				c = getJalsaLioColor(object, index, phase, itemStatus);
			} else {
				c = getFillColor(index);
				if (phase != 1) {
					c = ColorPalette2.withAlpha(c, 229);
				}
			}
			break;
		case 23:
		case 26:
			// Kind 26 with anotherLevel 2 or higher uses background 1 in every phase.
			if (kind == 26 && anotherLevel > 1) {
				c = ColorPalette2.getBackgroundColor(1);
			} else if (phase == 1) {
				c = getFillColor(index);
			} else {
				if (style < 2 || ColorPalette.isSpecial(style)) {
					c = getFillColor(index);
				} else {
					c = getJalsaLioColor(object, index, phase, itemStatus);
				}
				c = ColorPalette2.withAlpha(c, 229);
			}
			break;
		case 24:
			// Non-special levels from 2 up always delegate in mode 1, whatever the phase.
			if (style >= 2 && !ColorPalette.isSpecial(style)) {
				c = getJalsaLioColor(object, index, 1, itemStatus);
			} else c = getFillColor(index);
			break;
		case 25:
			if (style >= 2 && !ColorPalette.isSpecial(style)) {
				// Status 7 on those levels takes the indexed color. shouldDraw and getDrawMode
				// also treat status 7 apart for kind 25.
				if (itemStatus == 7) {
					c = getDefaultColor(index);
					break;
				}
				c = getJalsaLioColor(object, index, phase, itemStatus);
			} else c = getFillColor(index);
			break;
		case 31:
			// Phase 1 keeps the fill. Phase 2 delegates in mode 1, while other phases follow the
			// per-level chain.
			if (phase == 1) {
				c = getFillColor(index);
				break;
			}

			if (style < 2 || ColorPalette.isSpecial(style)) {
				c = getFillColor(index);
			} else if (phase == 2) {
				c = getJalsaLioColor(object, index, 1, itemStatus);
			} else if (ColorPalette.isRanged(style)) {
				// Remaining phases: ranged levels use accent level - 1, level 2 text color 2, and
				// other levels the group accent, tinted by 10 for anotherLevel 2 and 20 for 3 and
				// 4.
				c = ColorPalette2.getAccentColor(style - 1);
			} else if (style == 2) {
				c = ColorPalette2.getTextColor(2);
			} else {
				c = ColorPalette2.getAccentColor(cycle + 1);
				if (anotherLevel != 1) {
					c = ColorPalette2.tint(c, anotherLevel == 2 ? 10 : 20);
				}
			}
			break;
		case 32: {
			// Index 0 in phase 0 and low or special levels keep the fill. Others take slot index
			// of employeeCount, with the classic step alpha when anotherLevel is 4.
			boolean b321 = (index == 0 && phase == 0);
			boolean b322 = (style < 2 || ColorPalette.isSpecial(style));
			if (b321 || b322) {
				c = getFillColor(index);
			} else {
				int step = -1;
				if (hasAlpha) {
					step = ColorPalette2.getStepValue(index, employeeCount);
				}
				c = getIndexedColor(style, index, employeeCount, step);
			}
		}
			break;
		case 33:
			// Phase 2 draws only for type 6 and 7 nodes, using their fill; other types give null.
			if (phase == 2) {
				int nodeType = object.getJalsaLio_NodeType();
				if (nodeType == 6 || nodeType == 7) {
					c = getFillColor(index);
				} else c = null;
			} else if (style >= 2 && !ColorPalette.isSpecial(style)) {
				c = getDefaultColor(index);
			} else c = getFillColor(index);
			break;
		case 34:
			if (phase == 1) {
				c = getFillColor(index);
				break;
			}

			// Bitmap shapes get one color per level band, all using index 0.
			if (ShapeUtil.isBitmapShape(object)) {

				if (style < 2 || ColorPalette.isSpecial(style)) {
					c = getFillColor(0);
				} else if (style == 2) {
					c = ColorPalette2.getTextColor(2);
				} else if (ColorPalette.isRanged(style)) {
					c = ColorPalette2.getAccentColor(style - 1);
				} else {
					c = getDefaultColor(0);
				}

				break;
			}

			if (style < 2 || ColorPalette.isSpecial(style)) {
				c = getFillColor(0);
			} else {
				// Ranks the node among grandchildren under employees whose hide value is 0. x
				// counts all of them, so the palette spans every visible grandchild and a node not
				// found takes the last rank.
				ISolidObject[] tempDirectChilds = chart.getEmployeeObjects();
				int n = (tempDirectChilds == null) ? 0 : tempDirectChilds.length;
				boolean b34 = false;
				int otherIndex = -1;
				ISolidObject otherParent;
				int k, m, x = 0;
				for (k = 0; k < n; k++) {
					otherParent = tempDirectChilds[k];
					if (otherParent.getHide() != 0) {
						continue;
					}

					ISolidObject[] tempObjs = otherParent.getEmployeeObjects();
					if (tempObjs == null || tempObjs.length <= 0) {
						continue;
					}
					// x 统计全部子节点，otherIndex 只计到目标节点为止
					for (m = 0; m < tempObjs.length; m++, x++) {
						if (b34) {
							continue;
						}
						otherIndex++;
						if (object == tempObjs[m]) {
							b34 = true;
						}
					}
				}
				c = getLevelColor(otherIndex, style, x);
			}
			break;
		case 37:
		case 55:
		case 59:
		case 61:
		case 65:
			// Only phase 1 has a line; other phases leave c null.
			if (phase == 1) {
				c = getFillColor(index);
			}
			break;
		case 38: {
			// Non-special levels from 2 up delegate; the others keep the fill.
			if (style >= 2 && !ColorPalette.isSpecial(style)) {
				c = getJalsaLioColor(object, index, phase, itemStatus);
			} else c = getFillColor(index);
		}
			break;
		case 39:
			// Level 2 in phase 2 uses text color 2; everything else uses the fill.
			if (style == 2 && phase == 2) {
				c = ColorPalette2.getTextColor(2);
			} else {
				c = getFillColor(index);
			}
			break;
		case 40:
			// Phase 1 keeps the fill and status 1 has no line. Other statuses delegate in mode 1
			// on non-special levels from 2 up.
			if (phase == 1) {
				c = getFillColor(index);
			} else if (itemStatus == 1) {
				c = null;
			} else if (style >= 2 && !ColorPalette.isSpecial(style)) {
				c = getJalsaLioColor(object, index, 1, itemStatus);
			} else {
				c = getFillColor(index);
			}
			break;
		case 41:
			// Level 2 in phase 2 at status 0 delegates in mode 1, phase 2 at status 1 has no line,
			// and the rest use the fill.
			if (style == 2 && phase == 2 && itemStatus == 0) {
				c = getJalsaLioColor(object, index, 1, itemStatus);
			} else if (phase == 2 && itemStatus == 1) {
				c = null;
			} else {
				c = getFillColor(index);
			}
			break;
		case 42:
			// Phase 1 keeps the fill, and status 1 uses the indexed color on non-special levels.
			// Other statuses have no line.
			if (phase == 1) {
				c = getFillColor(index);
			} else if (itemStatus == 1) {
				if (style >= 2 && !ColorPalette.isSpecial(style)) {
					c = getDefaultColor(index);
				} else c = getFillColor(index);
			} else c = null;
			break;
		case 51:
			// Phase 1 and low or special levels keep the fill; other levels delegate with the same
			// phase and status.
			if (phase == 1 || style < 2 || ColorPalette.isSpecial(style)) {
				c = getFillColor(index);
			} else {
				c = getJalsaLioColor(object, index, phase, itemStatus);
			}
			break;
		case 44:
			if (phase == 1 || style < 2 || ColorPalette.isSpecial(style)) {
				c = getFillColor(index);
			} else if (style == 2) {
				c = ColorPalette2.getTextColor(2);
			} else if (ColorPalette.isRanged(style)) {
				// Ranged levels rank the node among visible employees that have children, matching
				// on each employee's first child. A node never matched ends at the last rank, so
				// only an empty count falls back to the mode 1 color.
				int total = 0, targetIndex = -1;
				boolean b44 = false;
				ISolidObject[] targetChilds = chart.getEmployeeObjects();
				if (targetChilds != null) {
					for (ISolidObject tempParent : targetChilds) {
						if (tempParent.getHide() != 0) {
							continue;
						}
						ISolidObject[] tempChildList = tempParent.getEmployeeObjects();
						if (tempChildList == null || tempChildList.length <= 0) {
							continue;
						}
						total++;
						if (b44) {
							continue;
						}
						targetIndex++;
						if (tempChildList[0] == object) {
							b44 = true;
						}
					}
				}
				if (total == 0 || targetIndex < 0) {
					c = getJalsaLioColor(object, index, 1, itemStatus);
				} else {
					c = getLevelColor(targetIndex, style, total);
				}
			} else {
				c = ColorPalette2.getAccentColor(cycle + 1);
			}
			break;
		case 46:
			if (phase == 1 || style < 2 || ColorPalette.isSpecial(style)) {
				c = getFillColor(index);
			} else {
				c = getJalsaLioColor(object, index, phase, itemStatus);
				// Levels above 8 with anotherLevel 2 or more replace the delegated color with
				// background 1 at alpha 229.
				if (style > 8 && anotherLevel >= 2) {
					c = ColorPalette2.withAlpha(ColorPalette2.getBackgroundColor(1), 229);
				}
			}
			break;
		case 52:
			// Only phase 3 gets a level-specific color; every other phase uses the fill.
			if (phase != 3) {
				c = getFillColor(index);
				break;
			}
			if (style < 2 || ColorPalette.isSpecial(style)) {
				c = getFillColor(index);
			} else if (style == 2) {
				c = ColorPalette2.getTextColor(2);
			} else if (ColorPalette.isRanged(style)) {
				c = ColorPalette2.getAccentColor(style - 2);
			} else {
				c = ColorPalette2.getAccentColor(cycle + 1);
			}
			break;
		case 54:
			if (itemStatus == 1) { // 不填充
				c = null;
				break;
			}
			c = getFillColor(index);
			break;
		case 56:
			// Phase 1 keeps the fill. Levels below 3 and special levels recurse with phase 1,
			// which returns that same fill.
			if (phase == 1) {
				c = getFillColor(index);
			} else if (style < 3 || ColorPalette.isSpecial(style)) {
				c = resolveColor(object, index, 1, itemStatus);
			} else {
				c = getJalsaLioColor(object, index, phase, itemStatus);
				if (hasAlpha) {
					c = ColorPalette2.withAlpha(c, percentToAlpha(10));
				}
			}
			break;
		case 57: {
			if (phase == 1) {
				c = getFillColor(index);
				break;
			}

			// 先求出总节点个数，再定位目标节点索引
			ISolidObject[] tempObjs = chart.getEmployeeObjects();
			if (tempObjs == null) {
				c = null;
				break;
			}

			int size = tempObjs.length;
			if (size == 0) {
				c = null;
				break;
			}

			int target = -1;
			// Flattens the grandchildren and finds the node among them; a node outside them gives
			// null. A found node gets a lightened color at alpha 229.
			ArrayList<ISolidObject> allChilds = new ArrayList<>();
			ISolidObject tempChild = null;
			for (int i = 0; i < size; i++, tempChild = null) {
				ISolidObject[] childList;
				childList = tempObjs[i].getEmployeeObjects();
				int n = childList == null ? 0 : childList.length;
				for (int j = 0; j < n; j++) {
					allChilds.add(childList[j]);
				}
			}

			size = allChilds.size();
			for (int i = 0; i < size; i++, tempChild = null) {
				tempChild = allChilds.get(i);
				if (object == tempChild) {
					target = i;
					break;
				}
			}
			if (target < 0) {
				c = null;
				break;
			}

			if (style < 2 || ColorPalette.isSpecial(style)) {
				c = getFillColor(index);
			} else if (style == 2) {
				c = ColorPalette2.getTextColor(2);
				c = ColorPalette2.lightTint(c);
			} else {
				c = getLevelColor(target, style, size);
				c = ColorPalette2.lightTint(c);
			}

			c = ColorPalette2.withAlpha(c, percentToAlpha(10));
		}
			break;
		case 60:
			// Phase 1 and low or special levels keep the fill; others use the previous-level
			// palette.
			if (phase == 1) {
				c = getFillColor(index);
			} else if (style < 2 || ColorPalette.isSpecial(style)) {
				c = getFillColor(index);
			} else {
				c = getPreviousLevelColor(index);
			}
			break;
		case 62:
			// Phases 1 and 2 keep the fill; only other phases delegate.
			if (phase == 1 || phase == 2) {
				c = getFillColor(index);
			} else if (style < 2 || ColorPalette.isSpecial(style)) {
				c = getFillColor(index);
			} else {
				c = getJalsaLioColor(object, index, phase, itemStatus);
			}
			break;
		case 64:
			// Phase 2 takes a background, 2 at level 2 and 1 otherwise; every other phase uses the
			// fill.
			c = (phase == 2 ? ColorPalette2.getBackgroundColor((style == 2) ? 2 : 1) : getFillColor(index));
			break;
		case 66:
		case 67:
		case 69: {
			int nodeType = object.getJalsaLio_NodeType();
			if (nodeType != 4) {
				c = null; // 不显示圆点
				break;
			}

			// Kind 69 colors type 4 nodes per level only in phase 2; kinds 66 and 67 always use
			// the fill.
			if (kind == 69) {
				if (phase != 2 || style < 2 || ColorPalette.isSpecial(style)) {
					c = getFillColor(index);
				} else if (style == 2) {
					c = ColorPalette2.getTextColor(2);
				} else {
					ISolidObject[] tempObjs = chart.getEmployeeObjects();
					int size = 0, targetIndex = -1;
					boolean b69 = false;
					if (tempObjs != null) {
						for (int j = 0, t = Math.min(tempObjs.length/* 最多处理3个根节点 */, 3); j < t; j++) {
							ISolidObject tempParent = tempObjs[j];
							if (tempParent.getHide() != 0) {
								continue;
							}
							ISolidObject[] tempChildList = tempParent.getEmployeeObjects();
							// Only employees with at least two children are counted, and the node
							// is ranked by each employee's first child. A node never matched ends
							// at the last rank.
							if (tempChildList == null || tempChildList.length <= 1) {
								continue;
							}
							size++;
							if (b69) {
								continue;
							}
							targetIndex++;
							if (tempChildList[0] == object) {
								b69 = true;
							}
						}
					}
					if (size == 0 || targetIndex < 0) {
						c = getJalsaLioColor(object, index, 1, itemStatus);
					} else {
						c = getLevelColor(targetIndex, style, size);
					}
				}
			} else {
				c = getFillColor(index);
			}
		}
			break;
		case 68:
			// Non-type-4 nodes: status 0 has no line and status 1 takes background 1. Other
			// statuses follow the level bands, and anotherLevel 4 adds alpha 229.
			if (object.getJalsaLio_NodeType() != 4) {
				if (itemStatus == 0) {
					c = null;
				} else if (itemStatus == 1) {
					c = ColorPalette2.getBackgroundColor(1);
				} else if (style < 2) {
					c = getFillColor(index);
				} else if (style == 2) {
					c = ColorPalette2.getTextColor(2);
				} else if (ColorPalette.isRanged(style)) {
					int anotherStyle = (style == 5) ? 2 : style - 2;
					c = ColorPalette2.getAccentColor(anotherStyle);
				} else {
					c = ColorPalette2.getAccentColor(cycle + 1);
					if (anotherLevel == 4) {
						c = ColorPalette2.withAlpha(c, percentToAlpha(10));
					}
				}
			} else {
				c = getFillColor(index);
			}
			break;
		case 76:
		case 77:
			// Phase 1 and low or special levels keep the fill. anotherLevel 4 borrows the palette
			// two levels down, and the rest delegate.
			if (phase == 1 || style < 2 || ColorPalette.isSpecial(style)) {
				c = getFillColor(index);
			} else {
				if (anotherLevel == 4) {
					c = getLevelColor(index, level - 2, employeeCount);
				} else c = getJalsaLioColor(object, index, phase, itemStatus);
			}
			break;
		case 78:
		case 79:
			// Only phase 1 has a line; every other phase gives null.
			if (phase == 1) {
				c = getFillColor(index);
			} else {
				c = null;
			}
			break;
		case 82:
			// Phase 3 has no line; any other phase uses the fill.
			c = (phase == 3 ? null : getFillColor(index));
			break;
		case 83:
			// A non-negative status keeps the fill; only a negative status reaches the per-level
			// colors. There, anotherLevel 0 and 1 darken the group accent by 0.2, 2 tints it by 3,
			// and the rest tint it by 20.
			if (itemStatus >= 0) {
				c = getFillColor(index);
			} else if (style < 2) {
				c = getFillColor(index);
			} else if (style == 2) {
				c = ColorPalette2.getTextColor(2);
			} else if (ColorPalette.isRanged(style)) {
				int anotherStyle = (style - 1);
				c = ColorPalette2.getAccentColor(anotherStyle);
			} else {
				c = ColorPalette2.getAccentColor(cycle + 1);
				if (anotherLevel == 0 || anotherLevel == 1) {
					c = ColorPalette2.darken(c, 0.2f);
				} else if (anotherLevel == 2) {
					c = ColorPalette2.tint(c, 3);
				} else {
					c = ColorPalette2.tint(c, 20);
				}
			}
			break;
		case 84:
			// Status -1 has no line; any other status uses the fill.
			if (itemStatus == -1) {
				c = null;
			} else {
				c = getFillColor(index);
			}
			break;
		case 86:
			// Phase 0 takes a background and phase 1 the fill. Other phases rank the node among
			// employees that have children, by each one's first child.
			if (phase == 0) {
				c = ColorPalette2.getBackgroundColor((style == 2) ? 2 : 1);
			} else if (phase == 1) {
				c = getFillColor(index);
			} else if (style < 2 || ColorPalette.isSpecial(style)) {
				c = getFillColor(index);
			} else {
				int total = 0, targetIndex = -1;
				boolean b86 = false;
				ISolidObject[] targetChilds = chart.getEmployeeObjects();
				if (targetChilds != null) {
					for (ISolidObject tempParent : targetChilds) {
						ISolidObject[] tempChildList = tempParent.getEmployeeObjects();
						if (tempChildList == null || tempChildList.length <= 0) {
							continue;
						}
						total++;
						if (b86) {
							continue;
						}
						targetIndex++;
						if (tempChildList[0] == object) {
							b86 = true;
						}
					}
				}
				if (total == 0 || targetIndex < 0) {
					c = getJalsaLioColor(object, index, 1, itemStatus);
				} else {
					c = getLevelColor(targetIndex, style, total);
				}
			}
			break;
		case 87:
			// A non-negative status keeps the fill, as in kind 83.
			if (itemStatus >= 0) {
				c = getFillColor(index);
				break;
			}

			if (style < 2 || ColorPalette.isSpecial(style)) {
				c = getFillColor(0);
			} else if (style == 2) {
				c = ColorPalette2.getTextColor(2);
			} else if (style < 2) {
				c = getFillColor(index);
			} else if (style == 2) {
				c = ColorPalette2.getTextColor(2);
			} else if (ColorPalette.isRanged(style)) {

				// Ranged levels index a five-slot level-3 palette from level - 3, one step further
				// in phase 3. Level 7 in phase 3 uses accent 1 instead.
				int anotherStyle = (style - 3);
				if (phase == 3) {
					if (style == 7) {
						c = ColorPalette2.getAccentColor(1);
					} else {
						anotherStyle = (style - 3 + 1);
						c = getLevelColor(anotherStyle, 3, 5);
					}
				} else {
					c = getLevelColor(anotherStyle, 3, 5);
				}
			} else {
				c = ColorPalette2.getAccentColor(cycle + 1);
				if (anotherLevel == 0 || anotherLevel == 1) {
					c = ColorPalette2.darken(c, 0.2f);
				} else if (anotherLevel == 2) {
					c = ColorPalette2.tint(c, 3);
				} else {
					c = ColorPalette2.tint(c, 20);
				}
			}
			break;
		case 88:
			if (style < 2 || ColorPalette.isSpecial(style)) {
				c = getFillColor(index);
			} else if (itemStatus == -1) {
				// Status -1 colors by the depth of the target object. Other statuses keep the
				// fill, replaced by background 2 on levels 4-7 for a type 3 node that is a direct
				// child of the employee at this index.
				c = getNextLevelColor(object.getTargetObject(), style, phase, false, hasAlpha);
			} else {
				c = getFillColor(index);

				if (style > 3 && style < 8) {
					if (object != null && object.getNodeType() == 3) {
						ISolidObject tempObj = getEmployeeAt(index);
						boolean same = tempObj != null && containsObject(tempObj.getEmployeeObjects(), object);
						if (same) {
							c = ColorPalette2.getBackgroundColor(2);
						}
					}
				}
			}
			break;
		case 89 :
			// Low and special levels keep the fill.
			if (style < 2 || ColorPalette.isSpecial(style)) {
				c = getFillColor(index);
				break;
			}

			if (ShapeUtil.isBitmapShape(object)) {
				// Bitmap shapes color by the target object's depth within branch index; phase + 1
				// fills getNodeColor's level argument.
				c = getNodeColor(object.getTargetObject(), index, phase + 1, 0);
				break;
			}

			c = getFillColor(index);
			if (style > 3 && style < 8 && object != null && object.getNodeType() == 3) {
				ISolidObject tempObj = getEmployeeAt(index);
				boolean same = tempObj != null && containsObject(tempObj.getEmployeeObjects(), object);
				if (same) {
					c = ColorPalette2.getBackgroundColor(2);
				}
			} else if (object.getJalsaLio_NodeType() == 9) {
				if (ColorPalette.isRanged(level) && phase == 2) {
					int anotherStyle = (style == 3) ? 1 : (style - 3);
					c = ColorPalette2.getAccentColor(anotherStyle);
				} else {
					c = getListColor(object.getLeaderObject(), index, phase, 0);
				}
			}
			break;
		case 90:
			// Bitmap shapes get text color 2 at level 2 and getVariantColor with the default
			// fallback on other non-special levels. Non-bitmap shapes use the second chain.
			if (ShapeUtil.isBitmapShape(object)) {
				if (style < 2 || ColorPalette.isSpecial(style)) {
					c = getFillColor(index);
				} else if (style == 2) {
					c = ColorPalette2.getTextColor(2);
				} else {
					c = getVariantColor(style, phase, cycle, anotherLevel, true);
				}
				break;
			}
			if (style < 2 || ColorPalette.isSpecial(style)) {
				c = getFillColor(index);
			} else if (ColorPalette.isRanged(style)) {
				c = ColorPalette2.getAccentColor(style - (ShapeUtil.isBitmapShape(object) ? 1 : 2));
			} else {
				c = getLevelColor(0, style, 1);
			}
			break;
		case 91: {
			// Non-bitmap shapes keep the fill.
			if (!ShapeUtil.isBitmapShape(object)) {
				c = getFillColor(index);
				break;
			}

			if (style < 2 || ColorPalette.isSpecial(style)) {
				c = getFillColor(index);
				break;
			} else if (style == 2) {
				c = ColorPalette2.getTextColor(2);
				break;
			}

			// Bitmap shapes delegate with a null node, which skips shouldShowNode, and with phase
			// + 1, which kind 91's decrement in getJalsaLioColor brings back to phase.
			c = getJalsaLioColor(null, index, phase + 1, itemStatus);
		}
			break;
		case 92: {
			// Bitmap shapes and type 4 nodes take the level-specific path; all other nodes keep
			// the fill.
			if (ShapeUtil.isBitmapShape(object) || object.getJalsaLio_NodeType() == 4) {

				if (style < 2 || ColorPalette.isSpecial(style)) {
					c = getFillColor(index);
					break;
				} else if (style == 2) {
					c = ColorPalette2.getTextColor(2);
					break;
				}

				c = getJalsaLioColor(null, index, phase + 1, itemStatus);
			} else {
				c = getFillColor(index);
			}
		}
			break;
		case 93:
		case 94:
		case 95:
		case 97:
			// Only bitmap shapes get a level-specific color, through getVariantColor with the
			// default fallback.
			if (ShapeUtil.isBitmapShape(object)) {
				if (style < 2 || ColorPalette.isSpecial(style)) {
					c = getFillColor(index);
				} else if (style == 2) {
					c = ColorPalette2.getTextColor(2);
				} else {
					c = getVariantColor(style, phase, cycle, anotherLevel, true);
				}
			} else {
				c = getFillColor(index);
			}
			break;
		case 96:
			if (ShapeUtil.isBitmapShape(object)) {
				if (style < 2 || ColorPalette.isSpecial(style)) {
					c = getFillColor(index);
					break;
				} else if (style == 2) {
					c = ColorPalette2.getTextColor(2);
					break;
				}

				// Kind 96 delegates with phase unchanged, since getJalsaLioColor does not
				// decrement mode for 96.
				c = getJalsaLioColor(null, index, phase, itemStatus);
			} else {
				c = getFillColor(index);
			}
			break;
		case 98:

			// Phase 2 and low or special levels keep the fill; the rest delegate unchanged.
			if (phase == 2) {
				c = getFillColor(index);
				break;
			}

			if (style < 2 || ColorPalette.isSpecial(style)) {
				c = getFillColor(index);
				break;
			}

			c = getJalsaLioColor(object, index, phase, itemStatus);
			break;
		case 100:
			// Phase 1 uses the indexed color on non-special levels and the fill otherwise.
			if (phase == 1) {
				if (style < 2 || ColorPalette.isSpecial(style)) {
					c = getFillColor(index);
				} else {
					c = getDefaultColor(index);
				}
			} else if (style < 2) {
				c = getFillColor(index);
			} else if (style == 2) {
				c = ColorPalette2.getTextColor(2);
			} else if (ColorPalette.isRanged(style)) {
				if (itemStatus == 1) {
					c = getDefaultColor(index);
				} else {
					// Two slots per employee, and status 2 takes the odd one: index 1 at status 2
					// gives slot 3 of employeeCount * 2.
					int total = employeeCount * 2, targetIndex = index * 2;
					if (itemStatus == 2) {
						targetIndex++;
					}
					c = getLevelColor(targetIndex, level, total);
				}
			} else {
				c = ColorPalette2.getAccentColor(cycle + 1);
			}
			break;
		case 101:
			// A type 4 node at level 2 takes text color 2. Status 0 keeps the fill, and level 2
			// otherwise takes background 2.
			if (style == 2 && object.getJalsaLio_NodeType() == 4) {
				c = ColorPalette2.getTextColor(2);
			} else if (itemStatus == 0) {
				c = getFillColor(index);
			} else if (style == 2) {
				c = ColorPalette2.getBackgroundColor(2);
			} else if (style >= 2 && !ColorPalette.isSpecial(style)) {
				if (ColorPalette.isRanged(style)) {
					c = ColorPalette2.lightTint(getDefaultColor(0));
				} else {
					c = ColorPalette2.getAccentColor(cycle + 1);
					if (anotherLevel == 1) {
						c = ColorPalette2.lightTint(c);
					}
				}
			} else c = getFillColor(index);
			break;
		case 102: {
			// Level 2 always uses text color 2. On other non-special levels status 0 takes
			// background 1, statuses 1 and 2 delegate, and the rest take an accent.
			if (style == 2) {
				c = ColorPalette2.getTextColor(2);
				break;
			}

			if (style >= 2 && !ColorPalette.isSpecial(style)) {
				if (itemStatus == 0) {
					c = ColorPalette2.getBackgroundColor(1);
				} else if (itemStatus != 1 && itemStatus != 2) {
					if (ColorPalette.isRanged(style)) {
						int anotherStyle = (style - 2);
						c = ColorPalette2.getAccentColor(anotherStyle);
					} else {
						int anotherStyle = (cycle + 1);
						c = ColorPalette2.getAccentColor(anotherStyle);
					}
				} else {
					c = getJalsaLioColor(object, index, phase, itemStatus);
				}

			} else c = getFillColor(index);
		}
			break;
		case 103:
			// Only level 2 in phase 1 changes the color, to text color 2.
			if (phase == 1 && style == 2) {
				c = ColorPalette2.getTextColor(2);
			} else {
				c = getFillColor(index);
			}
			break;
		case 104: {
			// Phase 0 takes a background, 2 at level 2 and 1 otherwise; other phases use the fill.
			c = (phase == 0 ? ColorPalette2.getBackgroundColor((style == 2) ? 2 : 1) : getFillColor(index));
		}
			break;
		case 106:
			// Phase 1 and levels below 2 keep the fill, and level 2 uses text color 2.
			if (phase == 1) {
				c = getFillColor(index);
			} else if (style < 2) {
				c = getFillColor(index);
			} else if (style == 2) {
				c = ColorPalette2.getTextColor(2);
			} else {
				// anotherLevel 2 and 3 rank the node among children of the first three employees.
				// anotherLevel 0, 1 and 4 use the group accent.
				if (anotherLevel != 0 && anotherLevel != 1 && anotherLevel != 4) {
					ISolidObject[] tempParents = chart.getEmployeeObjects();
					int n = tempParents.length, total = 0, targetIndex = -1, t, tt;
					boolean b106 = false;
					for (t = 0; t < Math.min(n, 3) /* 最多处理3个根节点 */; t++) {
						ISolidObject parent = tempParents[t];
						ISolidObject[] tempChildList = parent.getEmployeeObjects();
						tt = (tempChildList) == null ? 0 : tempChildList.length;
						for (int m = 0; m < tt; m++) {
							total++;
							if (b106) {
								continue;
							}
							targetIndex++;
							if (object == tempChildList[m]) {
								b106 = true;
							}
						}
					}
					if (targetIndex < 0 || total == 0) {
						c = getDefaultColor(index);
					} else {
						c = getLevelColor(targetIndex, level, total);
					}
				} else {
					c = ColorPalette2.getAccentColor(cycle + 1);
				}
			}
			break;
		case 108: {
			// Only phase 2 with status 0 gets a level-specific color.
			if (phase != 2 || itemStatus != 0) {
				c = getFillColor(index);
			} else {
				if (style >= 2 && !ColorPalette.isSpecial(style)) {
					if (style == 2) {
						c = ColorPalette2.getTextColor(2);
					} else {
						int anotherStyle = (style - 2);
						if (ColorPalette.isRanged(style)) {
							c = ColorPalette2.getAccentColor(anotherStyle);
						} else {
							anotherStyle = (cycle + 1);
							c = ColorPalette2.getAccentColor(anotherStyle);
						}
					}
				} else c = getFillColor(index);
			}
		}
			break;
		case 109:
			// Status 0 keeps the fill. Level 2 and ranged levels lighten slot 0, and other levels
			// use the group accent, lightened for anotherLevel 1.
			if (itemStatus == 0) {
				c = getFillColor(index);
			} else if (style >= 2 && !ColorPalette.isSpecial(style)) {
				if (style != 2 && !ColorPalette.isRanged(style)) {
					c = ColorPalette2.getAccentColor(cycle + 1);
					if (anotherLevel == 1) {
						c = ColorPalette2.lightTint(c);
					}
				} else {
					c = ColorPalette2.lightTint(getLevelColor(0, level, employeeCount));
				}
			} else c = getFillColor(index);
			break;
		case 122: {
			if (phase == 0) {
				c = null;
				break;
			}
			// Phase 0 has no line. Statuses 1 and 2 use the fill, or text color 2 at level 2 for
			// status 1.
			if (itemStatus == 1 || itemStatus == 2) {
				if (style == 2 && itemStatus == 1) {
					c = ColorPalette2.getTextColor(2);
				} else {
					c = getFillColor(index);
				}
				break;
			}
			if (style == 0) {
				c = getFillColor(index);
				break;
			} else if (style == 1) {
				c = getFillColor(index);
				break;
			} else if (style == 2) {
				c = ColorPalette2.getTextColor(2);
				break;
			}
			if (ColorPalette.isRanged(style)) {
				int anotherStyle = (style == 5) ? 2 : (style - 2);
				c = ColorPalette2.getAccentColor(anotherStyle);
			} else {
				c = ColorPalette2.getAccentColor(cycle + 1);
				if (anotherLevel == 4) {
					c = ColorPalette2.withAlpha(c, ColorPalette2.getStepValue(index, employeeCount));
				}
			}
		}
			break;
		case 123: {
			// Phase 2 has no line; other phases use the fill.
			c = (phase == 2 ? null : getFillColor(index));
		}
			break;
		// Kind 124 has no line color, so c stays null.
		case 124:
			break;
		case 114:
			// Phase 1 on low or special levels takes background 1; everything else uses the fill.
			if (phase == 1 && (style < 2 || ColorPalette.isSpecial(style))) {
				c = ColorPalette2.getBackgroundColor(1);
			} else {
				c = getFillColor(index);
			}
			break;
		case 115:
			// Phase 0 has no line; other phases use the fill.
			if (phase == 0) {
				c = null;
			} else {
				c = getFillColor(index);
			}
			break;
		case 116:
		case 117: {

			// Phase 1 keeps the fill. Other phases on non-special levels rank the node among
			// visible employees with children, by each one's first child.
			if (phase == 1) {
				c = getFillColor(index);
				break;
			}

			if (style >= 2 && !ColorPalette.isSpecial(style)) {
				ISolidObject[] tempObjs = chart.getEmployeeObjects();
				int size = 0, targetIndex = -1;
				boolean b116 = false;
				if (tempObjs != null) {
					for (ISolidObject tempParent : tempObjs) {
						if (tempParent.getHide() != 0) {
							continue;
						}
						ISolidObject[] tempChildList = tempParent.getEmployeeObjects();
						if (tempChildList == null || tempChildList.length <= 0) {
							continue;
						}
						size++;
						if (b116) {
							continue;
						}
						targetIndex++;
						if (tempChildList[0] == object) {
							b116 = true;
						}
					}
				}
				if (size == 0 || targetIndex < 0) {
					c = getDefaultColor(index);
				} else {
					c = getLevelColor(targetIndex, style, size);
				}
			} else {
				c = getFillColor(index);
			}
		}
			break;
		case 118: {
			// Level 2 uses text color 2; every other level uses the fill.
			if (style == 2) {
				c = ColorPalette2.getTextColor(2);
				break;
			}
			c = getFillColor(index);
		}
			break;
		case 119:
			// Only bitmap shapes on levels from 3 up get accents; other shapes keep the fill.
			if (style < 2 || ColorPalette.isSpecial(style)) {
				c = getFillColor(index);
			} else if (style == 2) {
				c = ColorPalette2.getTextColor(2);
			} else if (ShapeUtil.isBitmapShape(object)) {
				if (ColorPalette.isRanged(style)) {
					c = ColorPalette2.getAccentColor(style - 2);
				} else {
					int anotherStyle = (cycle + 1);
					c = ColorPalette2.getAccentColor(anotherStyle);
				}
			} else {
				c = getFillColor(index);
			}
			break;
		case 120:
			// Only status 2 has a line: text color 2 at level 2 and the fill otherwise.
			if (itemStatus == 2) {
				if (style == 2) {
					c = ColorPalette2.getTextColor(2);
				} else {
					c = getFillColor(index);
				}
			} else {
				c = null;
			}
			break;
		case 121: {
			// Low and special levels keep the fill, and level 2 uses text color 2.
			if (style < 2 || ColorPalette.isSpecial(style)) {
				c = getFillColor(index);
				break;
			}
			if (style == 2) {
				c = ColorPalette2.getTextColor(2);
				break;
			}
			// Index 0 in phase 0 delegates, which for kind 121 gives position-based slots of five.
			if (index == 0 && phase == 0) {
				c = getJalsaLioColor(object, index, phase, itemStatus);
				break;
			}

			ISolidObject[] dirObjs = chart.getDirectChild();
			ISolidObject[] targetObjs = chart.getAssistObjects();

			int size = 0, targetIndex = -1;
			boolean b121 = false;

			// Ranks direct children that are neither type 4 nor one of the chart's assistants,
			// stopping at the node. A node not found takes the last rank.
			if (dirObjs != null) {
				for (ISolidObject dirObj : dirObjs) {
					int k = dirObj.getJalsaLio_NodeType();
					if (dirObj == null || k == 4) {
						continue;
					}

					boolean e = false;
					for (ISolidObject em : targetObjs) {
						if (dirObj == em) {
							e = true;
							break;
						}
					}
					if (e) { // 是助手
						continue;
					}

					size++;

					if (!b121) {
						targetIndex++;
					}

					if (dirObj == object) {
						b121 = true;
					}
				}
			}

			c = getLevelColor(targetIndex, level, size);
		}
			break;
		case 125:
		case 126:
			// Level 2 in phase 2 uses text color 2; everything else uses the fill.
			if (style == 2 && phase == 2) {
				c = ColorPalette2.getTextColor(2);
			} else {
				c = getFillColor(index);
			}
			break;
		case 127:
			// Level 2 in phase 2 at status 0 uses text color 2. Phase 2 at status 1 uses the
			// indexed color on levels from 3 up.
			if (style == 2 && phase == 2 && itemStatus == 0) {
				c = ColorPalette2.getTextColor(2);
			} else if (phase == 2 && itemStatus == 1) {
				if (style >= 2 && !ColorPalette.isSpecial(style)) {
					if (style == 2) {
						c = ColorPalette2.getTextColor(2);
					} else {
						c = getDefaultColor(index);
					}
				} else c = getFillColor(index);
			} else {
				c = getFillColor(index);
			}
			break;
		case 128: {
			// Phase 1 has no line, and level 2 uses text color 2.
			if (phase == 1) {
				c = null;
			} else if (style == 2) {
				c = ColorPalette2.getTextColor(2);
			} else {
				c = getFillColor(index);
			}
		}
			break;
		case 129: {
			// Level 2 uses text color 2, other non-special levels delegate, and the rest keep the
			// fill.
			if (style == 2) {
				c = ColorPalette2.getTextColor(2);
			} else if (style >= 2 && !ColorPalette.isSpecial(style)) {
				c = getJalsaLioColor(object, index, phase, itemStatus);
			} else c = getFillColor(index);
		}
			break;
		case 130: {
			// Status 1 keeps the fill.
			if (style >= 2 && !ColorPalette.isSpecial(style)) {
				if (itemStatus == 1) {
					c = getFillColor(index);
				} else {
					// Level 7 in phase 1 delegates with index 0, so every node shares one color.
					if (style == 7 && phase == 1) {
						c = getJalsaLioColor(object, 0, phase, itemStatus);
					} else {
						c = getJalsaLioColor(object, index, phase, itemStatus);
					}
				}
			} else c = getFillColor(index);
		}
			break;
		case 131: {
			if (itemStatus == 1) {
				c = getFillColor(index);
				break;
			}

			// Status 1 keeps the fill and ranged levels delegate. Level 0 takes text color 1, and
			// level 1 the fill in phase 1 or text color 2 otherwise. Level 2 takes text color 2,
			// anotherLevel 0 and 1 the group accent, and the rest the mode 1, status 1 color.
			if (ColorPalette.isRanged(style)) {
				c = getJalsaLioColor(object, index, phase, itemStatus);
			} else if (style == 0) {
				c = ColorPalette2.getTextColor(1);
			} else if (style == 1) {
				c = getFillColor(index);
				if (phase == 1) {
					break;
				}
				c = ColorPalette2.getTextColor(2);
			} else if (style == 2) {
				c = ColorPalette2.getTextColor(2);
			} else if (anotherLevel == 0 || anotherLevel == 1) {
				c = ColorPalette2.getAccentColor(cycle + 1);
			} else {
				c = getJalsaLioColor(object, index, 1, 1);
			}
		}
			break;
		case 132: {
			// Status 0 delegates or keeps the fill. A nonzero status darkens by 0.2: the fill at
			// level 1, text color 2 at level 2, and the group accent on other levels.
			if (ColorPalette.isRanged(style)) {
				c = (itemStatus == 0 ? getJalsaLioColor(object, index, phase, itemStatus)
						: ColorPalette2.getAccentColor(style - 2));
			} else if (style == 0) {
				c = ColorPalette2.getTextColor(1);
			} else if (style == 1) {
				c = getFillColor(index);
				c = (itemStatus == 0 ? c : ColorPalette2.darken(c, 0.2f));
			} else if (style == 2) {
				c = ColorPalette2.getTextColor(2);
				c = (itemStatus == 0 ? c : ColorPalette2.darken(c, 0.2f));
			} else if (itemStatus == 0) {
				c = ColorPalette.isSpecial(style) ? getFillColor(index) : getJalsaLioColor(object, index, phase,
						itemStatus);
			} else {
				c = ColorPalette2.darken(ColorPalette2.getAccentColor(cycle + 1), 0.2f);
			}
		}
			break;
		case 134:
			// Status 2 keeps the fill on non-special levels; other statuses delegate.
			if (style >= 2 && !ColorPalette.isSpecial(style)) {
				if (itemStatus == 2) {
					c = getFillColor(index);
				} else {
					c = getJalsaLioColor(object, index, phase, itemStatus);
				}
			} else c = getFillColor(index);
			break;
		default:
			// Kinds without a case use the node's fill color.
			c = getFillColor(index);
			break;
		}
		return c;
	}

    /**
     * Gives the solid fill expected for a node, which applyJalsaLioColors writes and
     * hasAttributeMismatch type 5 checks. A hidden node returns text color 1, except for kinds 70,
     * 14, 28, 46, 33, 118 and 119, which go on. Each case then overrides the starting value by the
     * index or attr argument.
     */
    public Color getFillColor(ISolidObject shape, int group, int index, int attr) {
        if (!shouldShowNode(shape, group, index, attr) && kind != 70 && kind != 14 && kind != 28 && kind != 46
                && kind != 33 && kind != 118 && kind != 119) {
            return ColorPalette2.getTextColor(1);
        }
        int index1 = this.level;
        // Starting value: text color 2 for level 1, and background 1 for other non-special nonzero
        // levels when flag is 0, 1 or 3. Flag 2 on those levels, and levels 0 and special, stay at
        // text color 1.
        Color result = ColorPalette2.getTextColor(1);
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
                // For index 2 these kinds give text color 2 at level 1 and text color 1 otherwise;
                // other indices keep the starting value.
                if (index == 2) {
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
                // A nonzero attr forces text color 1 for these kinds.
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
                // Kind 25 uses text color 1 at level 2 and for levels ColorPalette.isSecondary
                // accepts.
                if (index1 != 2 && !ColorPalette.isSecondary(index1)) {
                    return ColorPalette2.getTextColor(index1 == 1 ? 2 : 1);
                }
                return ColorPalette2.getTextColor(1);
            case 29:
                // Group 0 with index other than 2 takes background 1 regardless of level.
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
                // Kind 53 keeps the starting value only for a type 4 node that is the first child
                // of the third employee. An empty employee array gives null, and every other node
                // gets text color 1.
                if (shape.getJalsaLio_NodeType() == 4) {
                    ISolidObject[] patham = chart.getEmployeeObjects();
                    if (patham == null) {
                        return null;
                    }
                    int length = patham.length;
                    if (length == 0) {
                        return null;
                    }
                    if (length >= 3) {
                        ISolidObject[] children = patham[2].getEmployeeObjects();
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
                // Kind 86 keeps the starting value only at index 1.
                return index == 1 ? result : ColorPalette2.getTextColor(index1 == 1 ? 2 : 1);
            case 89:
                // Non-negative attr keeps the starting value; a negative one picks text color 2 at
                // level 1 and text color 1 otherwise.
                return attr >= 0 ? result : ColorPalette2.getTextColor(index1 == 1 ? 2 : 1);
            case 92:
                // Kind 92 drops to text color 1 for levels above 1.
                if (index1 > 1) {
                    result = ColorPalette2.getTextColor(1);
                }
                return result;
            case 93:
            case 97:
                // A positive group gets text color 1.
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
                // Kinds 118 and 119 color only group 0. Level 1 gives text color 2, other
                // non-special nonzero levels give text color 1 with flag 2 or background 1
                // otherwise, and everything else gives text color 1.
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

    /**
     * Gives the expected fill mode: 0 none, 1 solid, 2 gradient. hasAttributeMismatch type 5
     * compares it with the stored mode before checking colors. Hidden nodes return 0, as does attr
     * -1 except for kinds 8, 35, 47, 57, 84, 89, 99 and 107. The default is solid for flags 0 and
     * 1 and gradient for 2 and 3.
     */
    public int getDrawMode(ISolidObject object, int group, int index, int attr) {
        if (!shouldShowNode(object, group, index, attr)) {
            return 0;
        }
        if (attr == -1 && kind != 8 && kind != 35 && kind != 47 && kind != 57 && kind != 84 && kind != 89
                && kind != 99 && kind != 107) {
            return 0;
        }
        int mode = flag < 2 ? 1 : 2;
        switch (kind) {
            case 2:
                // Index 2 with attr 0 has no fill.
                return index == 2 && attr == 0 ? 0 : mode;
            case 6:
            case 7:
                return index == 2 ? 1 : mode;
            case 8:
                // Kind 8 flips on flag: flag 2 makes index 1 solid unless attr is -1. Other flags
                // keep index 1 at attr -1 on the default and make everything else solid.
                if (flag == 2) {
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
                // Index 0 has no fill and index 1 the default. Other indices get a gradient only
                // at flag 2.
                if (index == 0) {
                    return 0;
                }
                if (index == 1) {
                    return mode;
                }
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
                // Non-type-4 nodes at attr 0 or 2 are solid; everything else follows the flag.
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
                // Kind 90 never fills.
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
                // Positive groups have no fill.
                if (group > 0) {
                    return 0;
                }
                return mode;
            case 100:
                return index == 1 ? mode : 1;
            case 101:
                return index == 1 ? 1 : mode;
            case 102:
                // attr 3 has no fill, attr 0 is solid, and other values follow the flag.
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

    /**
     * Gives the expected line width, which hasAttributeMismatch type 7 compares with the stored
     * width within 0.1. Hidden nodes get 0. Most kinds choose 2.0 for flags 0 and 1 and 0.75 for
     * flags 2 and 3, or fall back to the base below.
     */
    public float getSpacing(ISolidObject shape, int group, int index, int attr) {
        if (!shouldShowNode(shape, group, index, attr)) {
            return 0.0F;
        }
        // Base spacing only applies to the first two flag values
        float spacingBase = 0.0F;
        // The base is 2 for flag 0 and 3 for flag 1; flags 2 and 3 leave it at 0.
        if (flag == 0 || flag == 1) {
            spacingBase = 2 + flag;
        }
        switch (kind) {
            case 4:
                // Kind 4 ignores the base: flag 2 gets 0.75 and every other flag 2.0.
                return flag == 2 ? 0.75F : 2.0F;
            case 6:
                if (index == 1) {
                    return spacingBase;
                }
                return flag < 2 ? 1.0F : 0.75F;
            case 7:
                return flag < 2 ? 2.0F : 0.75F;
            case 8:
                return flag < 2 ? 2.0F : 0.75F;
            case 9:
                // Only flag 2 with attr 1 narrows to 0.75.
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
                // attr 1 gets 2.0 at flag 1 and 0.75 at flags 2 and 3. At flag 0 it falls through
                // to the base, which is 2.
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
                // Indices other than 1 and 2 get 2.0 up to flag 2 and 0.75 only at flag 3.
                return flag < 3 ? 2.0F : 0.75F;
            case 32:
                if (index == 1) {
                    return flag < 2 ? 2.0F : 0.75F;
                }
                return spacingBase;
            case 33:
                if (flag == 1 && index == 1 || attr == 1) {
                    return 2.0F;
                }
                if (flag > 1 && index == 1 || attr == 1) {
                    return 0.75F;
                }
                return spacingBase;
            case 34:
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
                // Any index from 1 up gets 0.75 regardless of flag.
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
                // Non-type-4 nodes at attr 0 or 2, or at flag 2, get 0.75.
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
                    // Type 4 nodes get 2 for flags 0 and 1 and 0 otherwise; other nodes get 0.75.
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
                    if (flag == 0 || flag == 1) {
                        return 1.0F;
                    }
                    if (flag == 2 || flag == 3) {
                        return 0.5F;
                    }
                }
                // Kind 86 uses its own widths. Index 2 gets 1.0 or 0.5 by flag. Indices 0 and 1
                // get 1.0 at flag 0 and 1.5 at flag 1, and index 0 gets 0.5 at flag 2.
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
                // Bitmap shapes get 2.0 except at flag 3, where they get 0.75.
                if (ShapeUtil.isBitmapShape(shape)) {
                    return flag == 3 ? 0.75F : 2.0F;
                }
                return spacingBase;
            case 90:
                // Non-bitmap type 4 nodes have no line; every other node gets 2.0.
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
                if (kind == 92 && shape.getJalsaLio_NodeType() == 4) {
                    return flag < 2 ? 2.0F : 0.75F;
                }
                return spacingBase;
            case 93:
            case 94:
            case 95:
            case 97:
                // Non-type-4 nodes get 2.0 up to flag 2 and 0.75 at flag 3. Type 4 nodes in a
                // positive group get 0.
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
                // attr 0, and attr 1 at flag 2, use 1.0.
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
                if (attr != 0 && attr != 1) {
                    return spacingBase;
                }
                return flag < 2 ? 2.0F : 0.75F;
            default:
                return spacingBase;
        }
    }

	/**
	 * [ConnectorPainter]: 颜色数组
	 */
	public Color[] buildColorArray(ISolidObject solid, int nodeType, int margin, int levelIndex) {
        // Builds the gradient stops for a node from getJalsaLioColor, returning null when that
        // does. The shades come from ColorPalette2.getFilteredShades, whose last argument is false
        // only for kind 17, margin 0 and flag 2. Every stop gets the base alpha, and the first and
        // last entries are swapped. hasAttributeMismatch compares each stop's RGB with the stored
        // gradient.
        Color baseColor = getJalsaLioColor(solid, nodeType, margin, levelIndex);
        if (baseColor == null) {
            return null;
        }

        boolean flag = true;
        if (this.kind == 17 && margin == 0 && this.flag == 2) {
            flag = false;
        }
        Color[] colors = ColorPalette2.getFilteredShades(baseColor, this.flag == 2, flag);
        int alpha = baseColor.getAlpha();
        int[] alphas = { alpha, alpha, alpha };
        colors = ColorPalette2.applyAlphas(colors, alphas);
        ColorPalette2.swapColors(colors, 0, 2);
        return colors;
    }

	/**
	 * [ConnectorPainter]: 得到渐变关键位置
	 */
	public float[] getGradientPositions(int margin, int bandType, int lineProps) {
		// Stop positions matched against buildColorArray's colors: flag 2 gives 0, 0.35 and 1, and
		// other flags give 0, 0.8 and 1. hasAttributeMismatch allows a 0.5 difference per stop.
		return (this.flag == 2) ? new float[]{0f, 0.35f, 1f} : new float[]{0f, 0.8f, 1f};
	}

	/**
	 * [ConnectorPainter]: 是否绘制
	 */
	protected boolean shouldDraw(ISolidObject solid, int nodeType, int margin, int levelIndex) {
        // Decides whether a shadow is expected, which becomes the first entry of getRenderParams.
        // Kind 118 type 4 nodes at nodeType 0 pass at any flag above 0 before the other tests.
        // Otherwise the node must pass shouldDrawNode, with kind 70 exempt. Flags 0 and 3 draw
        // nothing, and each kind then limits by margin or levelIndex.
        if (this.flag > 0 && kind == 118 && nodeType == 0 && solid.getJalsaLio_NodeType() == 4) {
            return true;
        }
        if (!shouldDrawNode(solid, nodeType, margin, levelIndex) && this.kind != 70) {
            return false;
        }
        if (this.flag == 0 || this.flag == 3) {
            return false;
        }
        switch (this.kind) {
        case 4: {
            // Kind 4 draws for margins 0, 1 and 2.
            return margin < 3;
        }
        case 6:
        case 7:
        case 10:
        case 11:
        case 14:
        case 23:
        case 24:
        case 26:
        case 30:
        case 44:
        case 46:
        case 56:
        case 60: {
            return margin == 1;
        }
        case 8: {
            return margin == 1 && levelIndex == -1;
        }
        case 12:
        case 13: {
            // Kinds 12 and 13 skip only levelIndex 0 at flag 1.
            return levelIndex != 0 || this.flag != 1;
        }
        case 15: {
            return margin != 1 || this.flag != 1;
        }
        case 16: {
            return margin != 0;
        }
        case 18: {
            return margin > 1;
        }
        case 20: {
            return this.flag != 2 || margin != 2;
        }
        case 22: {
            return this.flag != 2 || margin != 2;
        }
        case 25: {
            return levelIndex != 7;
        }
        case 29: {
            return this.flag != 1 || nodeType != 0 || margin == 2;
        }
        case 31: {
            return margin == 1;
        }
        case 32: {
            return margin == 0;
        }
        case 33: {
            return margin == 2 && levelIndex == 0;
        }
        case 34: {
            return margin == 1;
        }
        case 35: {
            return false;
        }
        case 38: {
            return margin != 1;
        }
        case 40: {
            return margin == 1 || levelIndex == 1;
        }
        case 42: {
            return margin == 1 || levelIndex == 0;
        }
        case 43: {
            return margin == 1 || this.flag > 1;
        }
        case 48:
        case 63: {
            return this.flag > 1 || margin != 0;
        }
        case 51: {
            return margin == 1;
        }
        case 52: {
            return margin != 3;
        }
        case 53: {
            // Kind 53 draws the first child of the third employee and the first two assistants of
            // the first or second employee; any other node has no shadow.
            ISolidObject[] objects = this.chart.getEmployeeObjects();
            if (objects == null) {
                return false;
            }
            int count = objects.length;
            if (count == 0) {
                return false;
            }
            if (count >= 3) {
                ISolidObject[] employeeObjects = objects[2].getEmployeeObjects();
                if (employeeObjects != null && employeeObjects.length >= 1 && solid == employeeObjects[0]) {
                    return true;
                }
            }
            ISolidObject[] firstAssists = objects[0].getAssistObjects();
            if (firstAssists != null && firstAssists.length >= 2 && (solid == firstAssists[0] || solid == firstAssists[1])) {
                return true;
            }
            if (count >= 2) {
                ISolidObject[] secondAssists = objects[1].getAssistObjects();
                if (secondAssists != null && secondAssists.length >= 2 && (solid == secondAssists[0] || solid == secondAssists[1])) {
                    return true;
                }
            }
            return false;
        }
        case 68: {
            // Type 4 nodes always draw; others skip levelIndex 0 and 2.
            return solid.getJalsaLio_NodeType() == 4 || (levelIndex != 0 && levelIndex != 2);
        }
        case 69: {
            return margin != 2;
        }
        case 77: {
            if (solid.getJalsaLio_NodeType() == 4) {
                return true;
            }
            return false;
        }
        case 78: {
            return margin == 1 || this.flag > 1;
        }
        case 83:
        case 87: {
            return levelIndex >= 0;
        }
        case 85: {
            return false;
        }
        case 86: {
            return margin != 2;
        }
        case 88:
        case 89: {
            return levelIndex != -1;
        }
        case 91:
        case 92: {
            return !ShapeUtil.isBitmapShape(solid) && solid.getJalsaLio_NodeType() != 4;
        }
        case 93:
        case 94:
        case 95:
        case 97: {
            // A positive nodeType draws only at flag 2 and above; nodeType 0 draws only for type 4
            // nodes.
            return (nodeType > 0) ? (this.flag > 1) : (solid.getJalsaLio_NodeType() == 4);
        }
        case 96: {
            return !ShapeUtil.isBitmapShape(solid);
        }
        case 98: {
            return margin == 2;
        }
        case 100: {
            return margin == 1;
        }
        case 102: {
            return levelIndex != 3;
        }
        case 106: {
            return margin == 1;
        }
        case 108: {
            return margin != 2 || levelIndex != 0;
        }
        case 109: {
            return levelIndex != 0 || this.flag != 2;
        }
        case 110:
        case 111: {
            return false;
        }
        case 113: {
            return this.flag != 1 || margin != 0;
        }
        case 119: {
            return !ShapeUtil.isBitmapShape(solid);
        }
        case 120: {
            return levelIndex == 2;
        }
        case 121: {
            return nodeType == 0 && margin == 0;
        }
        case 122: {
            return levelIndex == 1 || levelIndex == 2;
        }
        case 123: {
            return margin == 1 || this.flag > 1;
        }
        case 124: {
            return margin == 2 && this.flag > 1;
        }
        case 127: {
            return margin == 1 || levelIndex == 0;
        }
        case 128: {
            return margin != 1;
        }
        case 130: {
            return margin != 1;
        }
        case 131: {
            return margin == 1 || levelIndex == 1;
        }
        case 132: {
            return levelIndex == 0;
        }
        default: {
            return true;
        }
        }
    }

    /**
	 * [ConnectorPainter]: 得到绘制参数
	 */
	public Object[] getRenderParams(ISolidObject solid, int nodeType, int margin, int levelIndex) {
        // params[1] is 255 - 255 * ratio truncated: 96 for ratio 0.62 and 89 for ratio 0.65 at
        // flag 3. The returned array is {1 or 0 from shouldDraw, black, params}, which
        // hasAttributeMismatch type 8 reads against the stored shadow.
        float ratio = (this.flag == 3) ? 0.65f : 0.62f;
        float[] params = { 0f, (int)(255f - 255f * ratio), 1f, 1f, 0f, 0f, 3.15f, 90f, 1.6f };
        boolean flag = this.shouldDraw(solid, nodeType, margin, levelIndex);
        return new Object[] { flag ? 1 : 0, Color.black, params };
    }

    /**
     * [ConnectorPainter]: 按当前配色取指定序号的颜色
     */
    private Color getDefaultColor(int level) {
        // The argument is used as a slot index into the current level's palette, sized by the
        // shared employeeCount.
        return getLevelColor(level, this.level, this.employeeCount);
    }

    /**
     * [ConnectorPainter]: 按配色、序号和总数取颜色, 部分配色附加渐变透明度
     */
    private static Color getLevelColor(int index, int level, int columnCount) {
        // Levels above 8 whose in-group position is 4 also apply ColorPalette2's step alpha for
        // this index and count. Level 12 gets it and level 11 does not. A negative step leaves the
        // picked color as it is.
        Color color = ColorPalette.pickColor(level, index, columnCount);
        int transparency = -1;
        if (level > 8 && (level - 8) % 5 == 4) {
            transparency = ColorPalette2.getStepValue(index, columnCount);
        }
        if (transparency >= 0) {
        	color = ColorPalette2.withAlpha(color, transparency);
        }
        return color;
    }

    private Color getFirstLevelColor(int index) {
        // Level 2 uses background 2, low and special levels a lightened base color, and every
        // other level plain white.
        if (this.level == 2) {
            return ColorPalette2.getBackgroundColor(2);
        }
        if (this.level < 2 || ColorPalette.isSpecial(this.level)) {
            return ColorPalette2.lightTint(this.getFillColor(index));
        }
        return Color.white;
    }

    /**
     * [ConnectorPainter]: 取浅色版本并保留原透明度
     */
    private Color getInvertedColor(int level) {
        // Lightens the indexed color but restores its original alpha, so classic step transparency
        // survives. With no employees, index 0 is taken from a one-slot palette instead.
        Color defaultColor = this.getDefaultColor(level);
        if (level == 0 && this.employeeCount == 0) {
            defaultColor = getLevelColor(level, this.level, 1);
        }
        if (defaultColor != null) {
            int alpha = defaultColor.getAlpha();
            defaultColor = ColorPalette2.lightTint(defaultColor);
            defaultColor = ColorPalette2.withAlpha(defaultColor, alpha);
        }
        return defaultColor;
    }

    private Color getLevelOrInvertedColor(int index) {
        // Low and special levels take the first-level color; all others take the inverted color.
        if (this.level < 2 || ColorPalette.isSpecial(this.level)) {
            return getFirstLevelColor(index);
        }
        return getInvertedColor(index);
    }

    /**
     * [ConnectorPainter]: 按层深取颜色, 可选按层深附加透明度
     */
    private Color getNextLevelColor(ISolidObject object, int colorLevel, int depth, boolean extended, boolean transparent) {
        // Ranged levels map depth to accents. Depth 1 uses the level's own accent; deeper nodes
        // add depth, capped at 4 (5 when extended), to level - 3, then values 7 and 8 are folded
        // back and levels 6 and 7 adjusted. Level 5 at depth 3 gives 5. Level 7 at depth 4, not
        // extended, gives 8, folded to 3, then 1, then raised to 2.
        int marker = -1;
        if (ColorPalette.isRanged(colorLevel)) {
            if (depth == 1) {
                return ColorPalette2.getAccentColor((colorLevel == 3) ? 1 : (colorLevel - 3));
            }
            int limit = extended && depth > 4 ? 5 : 4;
            int accent = (depth > limit ? limit : depth) + (colorLevel - 3);
            if (accent == 7) {
                accent = extended ? 1 : 2;
            }
            if (accent == 8) {
                accent = 3;
                if (colorLevel == 7 && depth >= limit) {
                    accent = 1;
                }
            }
            if (colorLevel == 6 && depth >= limit && accent > 1) {
                accent--;
            }
            else if (colorLevel == 7) {
                if (depth == 3) {
                    accent--;
                }
                else if (depth >= limit) {
                    accent++;
                }
            }
            return ColorPalette2.getAccentColor(accent % 7);
        }
        // Other levels use three slots: depth 2 and below map to slot 0, depth 3 to 1, and 4 or
        // deeper to 2. Transparency is 20 percent at depth 1, 30 at 2, 50 at 3 and 70 from 4 up.
        // Type 3 nodes deeper than 4 stay at 50.
        int index = depth > 4 ? 2 : depth - 2;
        if (index < 0) {
            index = 0;
        }
        Color color = getLevelColor(index, colorLevel, 3);
        if (transparent) {
            int percent = depth == 1 ? 20 : depth == 2 ? 30 : 30 + index * 20;
            if (object.getNodeType() == 3 && depth > 4 && index > 1) {
                percent = 30 + (index - 1) * 20;
            }
            color = ColorPalette2.withAlpha(color, this.percentToAlpha(percent));
        }
        return color;
    }

    private Color getPreviousLevelColor(int index) {
        // Same as getLevelColor, but the palette and step alpha are sized employeeCount - 1.
        Color color = ColorPalette.pickColor(this.level, index, this.employeeCount - 1);
        int transparency = -1;
        if (this.level > 8 && (this.level - 8) % 5 == 4) {
            transparency = ColorPalette2.getStepValue(index, this.employeeCount - 1);
        }
        if (transparency >= 0) {
        	color = ColorPalette2.withAlpha(color, transparency);
        }
        return color;
    }

    /**
     * [ConnectorPainter]: 透明百分比换算为 0-255 的不透明度
     */
    private int percentToAlpha(int percent) {
        // Integer multiply, float divide, then truncation: 10 gives 229, 20 gives 204, 50 gives
        // 127, 60 gives 102 and 0 gives 255.
        return (int)(255 * (100 - percent) / 100.0f);
    }

    private Color getFillColor(int index) {
        // The base color for the index at the current level, with no shouldShowNode filter, unlike
        // the public overload.
        return ColorPalette.getBaseColor(this.level, index);
    }

    private static Color getIndexedColor(int level, int index, int count, int alpha) {
        // An empty palette yields white. An index at or past count wraps, so index 7 of 5 becomes
        // 2, while a negative index passes through unchanged. A negative alpha keeps the picked
        // color's own alpha.
        if (count <= 0) {
            return Color.white;
        }
        if (index >= count) {
            index %= count;
        }
        Color color = ColorPalette.pickColor(level, index, count);
        if (alpha >= 0) {
        	color = ColorPalette2.withAlpha(color, alpha);
        }
        return color;
    }

    private int countAllChildren() {
        // A negative limit makes countChildrenUpTo add up every first-level child's children.
        return countChildrenUpTo(-1);
    }

    /**
     * [ConnectorPainter]: 统计前 limit 个下属的下属总数, limit 为负时统计全部
     */
    private int countChildrenUpTo(int limit) {
        if (this.chart == null) {
            return 0;
        }
        final ISolidObject[] employeeObjects = this.chart.getEmployeeObjects();
        if (employeeObjects == null) {
            return 0;
        }
        int count = employeeObjects.length;
        // With employees holding 2, 3 and 1 children, limit 2 gives 5 and a negative limit gives
        // 6. A limit past the array length is clamped, and null child arrays add nothing.
        if (limit >= 0) {
            count = Math.min(count, limit);
        }
        int total = 0;
        for (int i = 0; i < count; ++i) {
            final ISolidObject[] children = employeeObjects[i].getEmployeeObjects();
            if (children != null) {
                total += children.length;
            }
        }
        return total;
    }

    private ISolidObject getEmployeeAt(int index) {
        final ISolidObject[] employeeObjects = this.chart.getEmployeeObjects();
        // Out-of-range indices and a missing employee array give null rather than throwing.
        if (employeeObjects == null || index < 0 || index >= employeeObjects.length) {
            return null;
        }
        return employeeObjects[index];
    }

    /**
     * [ConnectorPainter]: 按节点在第 index 个分支中的层深取颜色
     */
    private Color getNodeColor(ISolidObject object, int index, int level, int baseIndex) {
        // Finds the object's depth: 0 when its leader is the chart, and 1 to 3 for children,
        // grandchildren and great-grandchildren of branch index's employee. It is 4 when not
        // found, and type 2 nodes are capped at 3. A null object or a missing branch takes the
        // indexed color.
        if (object == null) {
            return this.getDefaultColor(index);
        }
        int depth = -1;
        if (object.getLeaderObject() == this.chart) {
            depth = 0;
        }
        else {
            final ISolidObject employeeAt = this.getEmployeeAt(index);
            if (employeeAt == null) {
                return this.getDefaultColor(index);
            }
            final ISolidObject[] employeeObjects = employeeAt.getEmployeeObjects();
            if (this.containsObject(employeeObjects, object)) {
                depth = 1;
            }
            else if (employeeObjects != null) {
                for (final ISolidObject child : employeeObjects) {
                    final ISolidObject[] grandChildren = child.getEmployeeObjects();
                    if (this.containsObject(grandChildren, object)) {
                        depth = 2;
                        break;
                    }
                    if (grandChildren != null) {
                        for (final ISolidObject grandChild : grandChildren) {
                            if (this.containsObject(grandChild.getEmployeeObjects(), object)) {
                                depth = 3;
                                break;
                            }
                        }
                    }
                    if (depth > 0) {
                        break;
                    }
                }
            }
        }
        if (depth < 0) {
            depth = 4;
        }
        if (object.getNodeType() == 2 && depth > 3) {
            depth = 3;
        }
        final int scheme = this.level;
        final int colorIndex = depth;
        Color color;
        // Ranged schemes take the level's accent at depth 0 and otherwise slot depth + scheme - 4
        // of a five-slot level-3 palette. Scheme 6 from depth 3 uses accent 1, and scheme 7 from
        // depth 2 uses accent (depth - 2) % 6 + 1. Other schemes use four slots by depth.
        if (ColorPalette.isRanged(scheme)) {
            if (depth == 0) {
                color = ColorPalette2.getAccentColor((scheme == 3) ? 1 : (scheme - 3));
            }
            else {
                color = getLevelColor(depth + (scheme - 4), 3, 5);
            }
            if (scheme == 6 && depth >= 3) {
                color = ColorPalette2.getAccentColor(scheme - 5);
            }
            else if (scheme == 7 && depth >= 2) {
                color = ColorPalette2.getAccentColor((depth - 2) % 6 + 1);
            }
        }
        else {
            color = getLevelColor(colorIndex, scheme, 4);
        }
        return color;
    }

    /**
     * [ConnectorPainter]: 按节点在整棵树中的顺序取颜色
     */
    private Color getListColor(final ISolidObject solid, final int index, final int margin, final int mode) {
        // Mode -2 returns a background at alpha 229: the fill at level 2, background 1 for other
        // non-special levels, and a lightened fill otherwise.
        if (mode == -2) {
            Color backgroundColor;
            if (this.level >= 2 && !ColorPalette.isSpecial(this.level)) {
                if (this.level == 2) {
                    backgroundColor = getFillColor(index);
                }
                else {
                    backgroundColor = ColorPalette2.getBackgroundColor(1);
                }
            }
            else {
                backgroundColor = ColorPalette2.lightTint(getFillColor(index));
            }
            return ColorPalette2.withAlpha(backgroundColor, this.percentToAlpha(10));
        }
        // Levels below 3 and special levels share slot 0 for every node.
        if (this.level < 3 || ColorPalette.isSpecial(this.level)) {
            return getDefaultColor(0);
        }
        final ISolidObject[] employeeObjects = this.chart.getEmployeeObjects();
        Object previous = null;
        final boolean ranged = ColorPalette.isRanged(this.level);
        boolean b = this.containsObject(employeeObjects, solid);
        boolean onlyGroups = false;
        boolean sorted = false;
        // Ranged levels give type 3 nodes slot level - 3 of a five-slot level-3 palette and
        // first-level nodes their accent. Remaining nodes are ranked among type 2 nodes only, with
        // type 2 children ordered before type 3 at each level.
        if (ranged) {
            if (solid.getNodeType() == 3) {
                return getLevelColor(this.level - 3, 3, 5);
            }
            if (b) {
                return ColorPalette2.getAccentColor((this.level == 3) ? 1 : (this.level - 3));
            }
            onlyGroups = true;
            sorted = true;
        }
        // Collects each first-level subtree depth first and ranks the node in that list; a node
        // not in it gets accent 1.
        final ArrayList<ISolidObject> list = new ArrayList<ISolidObject>();
        for (int i = 0; i < employeeObjects.length; ++i) {
            collectNodes(employeeObjects[i], list, onlyGroups, sorted);
        }
        int position = -1;
        for (int j = 0, size = list.size(); j < size; ++j) {
            if (list.get(j) == solid) {
                position = j;
                break;
            }
        }
        if (position < 0) {
            return ColorPalette2.getAccentColor(1);
        }
        return getLevelColor(position, this.level, list.size());
    }

    private Color getVariantColor(int level, int index, int baseIndex, int baseValue, boolean flag) {
        // Uses the per-mode scheme of kinds 91, 92 and 96, with index standing for mode. Ranged
        // levels step through accents from level - 1, wrapping past 6. baseValue 4 fades the group
        // accent by 20, 30, 50 or 70 percent, and baseValue 2 and 3 index four-slot palettes.
        // Otherwise flag selects the indexed color, and without it the accent is index + level -
        // 3.
        if (ColorPalette.isRanged(level)) {
            if (index == 1) {
                return ColorPalette2.getAccentColor((level == 3) ? 1 : (level - 3));
            }
            int start = level - 1;
            if (index > 4) {
                index = 4;
            }
            int accent = start + (index - 2);
            if (accent > 6) {
                accent -= 6;
            }
            return ColorPalette2.getAccentColor(accent);
        }
        if (baseValue == 4) {
            final Color accentColor = ColorPalette2.getAccentColor(baseIndex + 1);
            int percent = 70;
            if (index == 1) {
                percent = 20;
            }
            else if (index == 2) {
                percent = 30;
            }
            else if (index == 3) {
                percent = 50;
            }
            return ColorPalette2.withAlpha(accentColor, this.percentToAlpha(percent));
        }
        if (baseValue == 2) {
            int shifted = index - 1;
            if (shifted > 3) {
                shifted = 3;
            }
            return getLevelColor(shifted, this.level, 4);
        }
        if (baseValue == 3) {
            if (index == 1) {
                return ColorPalette2.darken(ColorPalette2.getAccentColor(baseIndex + 1), 0.2f);
            }
            int shifted = index - 1;
            if (shifted > 3) {
                shifted = 3;
            }
            return getLevelColor(shifted - 1, this.level - 1, 4);
        }
        else {
            if (flag) {
                return getDefaultColor(index);
            }
            if (index == 1) {
                return ColorPalette2.getAccentColor((level == 3) ? 1 : (level - 3));
            }
            int accent = (index > 4 ? 4 : index) + level - 3;
            if (accent > 6) {
                accent -= 6;
            }
            return ColorPalette2.getAccentColor(accent);
        }
    }

    /**
     * [ConnectorPainter]: 深度优先收集节点; 排序时每层先放类型 2 的节点, 再放类型 3 的节点
     */
    private void collectNodes(ISolidObject root, ArrayList<ISolidObject> out, boolean onlyGroupNodes, boolean skipSpecialNodes) {
        // Depth-first pre-order. onlyGroupNodes adds only type 2 nodes but still descends through
        // every child. skipSpecialNodes rebuilds the child list with type 2 children first and
        // type 3 after, dropping nulls and children of any other type.
        int type = root.getNodeType();
        
        if (onlyGroupNodes) {
            if (type == 2) {
                out.add(root);
            }
        } else {
            out.add(root);
        }

        ISolidObject[] children = root.getEmployeeObjects();
        if (children == null) {
            return;
        }
        
        int count = children.length;
        if (skipSpecialNodes) {
            ArrayList<ISolidObject> groupNodes = new ArrayList<ISolidObject>();
            ArrayList<ISolidObject> specialNodes = new ArrayList<ISolidObject>();
            
            for (int i = 0; i < count; i++) {
                ISolidObject child = children[i];
                if (child != null) {
                    int childType = child.getNodeType();
                    if (childType == 2) {
                        groupNodes.add(child);
                    } else if (childType == 3) {
                        specialNodes.add(child);
                    }
                }
            }
            
            int groupCount = groupNodes.size();
            int specialCount = specialNodes.size();
            count = groupCount + specialCount;
            
            children = new ISolidObject[count];
            
            for (int i = 0; i < groupCount; i++) {
                children[i] = groupNodes.get(i);
            }
            
            for (int i = 0, idx = groupCount; i < specialCount; i++, idx++) {
                children[idx] = specialNodes.get(i);
            }
        }
        
        for (int i = 0; i < count; i++) {
            collectNodes(children[i], out, onlyGroupNodes, skipSpecialNodes);
        }
    }

    /**
     * Returns a flat list of alternating entries, a node followed by its Integer depth, for every
     * type 3 node of JalsaLio type 4 found under root; a null root gives null.
     */
    public ArrayList collectAllNodes(ISolidObject root) {
        ArrayList result = new ArrayList();
        if (root == null) {
            return null;
        }
        collectGroups(result, root, 0);
        return result;
    }

    /**
     * Matching children are recorded at childLevel, and other children are descended into, with
     * their returned level becoming the running childLevel. The decrement after the last child
     * makes each call return the level it was given, so a matching grandchild of root is recorded
     * at depth 2.
     */
    private int collectGroups(ArrayList out, ISolidObject root, int level) {
        ISolidObject[] children = root.getEmployeeObjects();
        if (children == null) {
            return level;
        }
        int childLevel = 1 + level;
        int count = children.length;
        
        for (int i = 0; i < count; i++) {
            ISolidObject child = children[i];
            
            if (child.getNodeType() == 3 && child.getJalsaLio_NodeType() == 4) {
                this.collectGroupWithLevel(out, child, childLevel);
            } else {
                childLevel = this.collectGroups(out, child, childLevel);
            }
            
            if (i == count - 1) {
                -- childLevel;
            }
        }
        
        return childLevel;
    }

    /**
     * [ConnectorPainter]: 依次加入节点及其层级, 并递归处理其下属
     */
    public void collectGroupWithLevel(ArrayList out, ISolidObject root, int level) {
        // When root is a type 3 node of JalsaLio type 4, records it with level, then recurses into
        // each child at the same level, so a chain of such nodes shares one depth. The loop body
        // runs at most once because current is cleared. A root that does not match adds nothing
        // and ends that descent.
        ISolidObject current = root;
        
        while (current != null 
               && current.getNodeType() == 3 
               && current.getJalsaLio_NodeType() == 4) {
            
            out.add(current);
            out.add(Integer.valueOf(level));

            ISolidObject[] children = current.getEmployeeObjects();
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    ISolidObject child = children[i];
                    this.collectGroupWithLevel(out, child, level);
                }
            }

            current = null;
        }
    }

    /**
     * For each first-level child with exactly two assistants, adds assistant 0 when the child has
     * no employees, or assistants 1 then 0 otherwise. It then appends the assistants of the
     * child's descendants depth first, and drops the last entry when the child has employees.
     * Assistants A, B with descendant assistants X, Y give B, A, X.
     */
    private ISolidObject[] getAssistantNodes(ISolidObject root) {
        ISolidObject[] children = root.getEmployeeObjects();
        if (children == null) {
            return new ISolidObject[0];
        }
        
        ArrayList result = new ArrayList();
        int count = children.length;
        
        for (int i = 0; i < count; i++) {
            ArrayList temp = new ArrayList();
            ISolidObject child = children[i];
            
            if (child != null) {
                ISolidObject[] assistants = child.getAssistObjects();
                int grandChildCount = child.getEmployeeCount();
                
                if (assistants != null && assistants.length == 2) {
                    if (grandChildCount == 0) {
                        temp.add(assistants[0]);
                    } else {
                        temp.add(assistants[1]);
                        temp.add(assistants[0]);
                    }
                }
                
                collectAssistObjects(child, temp);
                
                if (temp.size() > 0 && grandChildCount > 0) {
                    temp.remove(temp.size() - 1);
                }
                
                result.addAll(temp);
            }
        }
        
        return (ISolidObject[]) result.toArray(new ISolidObject[result.size()]);
    }

    private void collectAssistObjects(ISolidObject object, ArrayList list)
    {
        // Pre-order walk: each non-null child's non-null assistants are added before descending
        // into that child.
        ISolidObject[] children = object.getEmployeeObjects();
        if(children == null) {
            return;
        }
        int i = 0;
        for(int size = children.length; i < size; i++)
        {
            ISolidObject child = children[i];
            if(child == null) {
                continue;
            }
            ISolidObject[] assists = child.getAssistObjects();
            if(assists != null)
            {
                int j = 0;
                for(int assistSize = assists.length; j < assistSize; j++) {
                    if(assists[j] != null) {
                        list.add(assists[j]);
                    }
                }
            }
            collectAssistObjects(child, list);
        }
    }

    private boolean containsObject(ISolidObject objects[], ISolidObject target)
    {
        // Compares by identity; a null array contains nothing.
        if(objects == null) {
            return false;
        }
        for(ISolidObject obj : objects) {
            if(obj == target) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断形状是否有颜色
     * 通过调用resolveColor()获取颜色，并检查返回值
     */
    public int hasColor(ISolidObject object, int i, int j, int k)
    {
        // 如果返回值不为null，表示有颜色，返回1；否则返回0
        return resolveColor(object, i, j, k) != null ? 1 : 0;
    }

    /**
     * 根据当前布局类型和布局方向计算文本矩形区域
     *
     * @return 计算得到的文本矩形区域数组
     */
    public int[] getTextRect(int a, int b, int c)
    {
        return computeTextRect(this.kind, a, b, c, this.chart.isLayoutFromLeftToRight());
    }

    /**
     * 更新文本属性库
     * 根据形状的默认文本内边距更新文本属性
     *
     * @param pObj 形状对象
     * @return 更新后的文本属性ID
     */
    public int updateTextAttLib(ISolidObject pObj, int ks, int ids, int flags)
    {
        // 检查传入对象是否为null
        if(pObj == null)
            return 0;
        // 检查获取到的形状对象是否为null
        if(pObj.getShapeByPointer() == null)
            return 0;
        boolean flag = chart.isLayoutFromLeftToRight();
        // 获取形状的共享属性库和文本属性行、列
        AttrTable attLib = pObj.getShareAttLib();
        int r = pObj.getTextAttRow();
        int c = pObj.getTextAttLib();
        // 四个方向的标记：左、上、右、下
        boolean flick[] = CellAttributes.getSideFlags(attLib, r, c);
        boolean hl = flick[0];// 左
        boolean ht = flick[1];// 上
        boolean hr = flick[2];// 右
        boolean hb = flick[3];// 下
        float result[] = computeOffsets(kind, ks, ids, flags, !flag);
        //获取属性库中设置的文本内边距
        float l = CellAttributes3.getLeftInset(attLib, r, c);
        float t = CellAttributes.getTop(attLib, r, c);
        float ra = CellAttributes3.getRightInset(attLib, r, c);
        float b = CellAttributes.getBottom(attLib, r, c);
        float adjust = 0.1f;
        // 内边距与图形默认值几乎相同时清除对应方向的标记
        if(hl && nearlyEqual(l, result[0], adjust)) {
            hl = false;
        }
        if(ht && nearlyEqual(t, result[1], adjust)) {
            ht = false;
        }
        if(hr && nearlyEqual(ra, result[2], adjust)) {
            hr = false;
        }
        if(hb && nearlyEqual(b, result[3], adjust)) {
            hb = false;
        }
        // 计算新的标记
        int sideFlags = 0;
        // The mask keeps the sides that are still flagged: left 1, top 2, right 4, bottom 8, so
        // left and bottom alone give 9.
        if(hl) sideFlags |= 1;
        if(ht) sideFlags |= 2;
        if(hr) sideFlags |= 4;
        if(hb) sideFlags |= 8;
        attLib.prepareAttribute(r, c, false);
        // 添加新的属性项
        int fly = attLib.setAttribute(r, c, -623, sideFlags);
        // 获取图形内置文本缩进并保存
        float textOffsets[] = this.getShapeOffsets(ks, ids, flags);
        int newLib = CellAttributes.setTextInsets(attLib, r, fly, textOffsets[0], textOffsets[1], textOffsets[2], textOffsets[3]);
        pObj.setTextAttLib(newLib);
        return newLib;
    }

    /**
     * 为每个直接子对象重新设置自定义文本矩形的副本
     */
    public static void adjustChildTextRects(JalsaLioShape shape, boolean flag) {
        // Children without a shape or a customized rect are skipped. Each other child gets a new
        // four-element array holding the same left, top, right and bottom values.
        ISolidObject childObjects[] = shape.getDirectChild();
        if(childObjects != null)
        {
            int i = 0;
            for(int j = childObjects.length; i < j; i++) {
                if(childObjects[i] != null && childObjects[i].getShapeByPointer() != null)
                {
                    int dstText[] = childObjects[i].getShapeByPointer().getCustomizedTextRect();
                    if(dstText != null) {
                        int l = dstText[0];
                        int t = dstText[1];
                        int r = dstText[2];
                        int b = dstText[3];
                        int rect[] = new int[]{
                                l, t, r, b
                        };
                        childObjects[i].setCustomizedTextRect(rect);
                    }
                }
            }
        }
    }

    /**
     * 根据布局类型计算文本矩形区域（21600坐标系）
     *
     * @param kind 布局类型
     * @param flag 是否从左向右布局，为false时左右镜像
     * @return 计算得到的文本矩形区域{left, top, right, bottom}
     */
    private static int[] computeTextRect(int kind, int a, int b, int c, boolean flag)
    {
        double rect[] = new double[4];
        double i = 0.0;// 左边距
        double j = 0.0;// 上边距
        double r = 21600.0;// 右边距
        double bot = 21600.0;// 底边距
        // Each kind accepts one value of b and returns null for any other; kinds without a case
        // return null. Edges start at the full 0-21600 box, and one or two of them are moved.
        switch (kind) {
            case 10:
                if(b != 1)
                    return null;
                r = 14040.0;
                break;
            case 11:
                if(b != 2)
                    return null;
                i = 3240.0;
                break;
            case 14:
                if(b != 1)
                    return null;
                r = 5400.0;
                bot = 18000.0;// 底边距
                break;
            case 15:
                if(b != 1)
                    return null;
                bot = 5400.0;
                break;
            case 17:
                if(b != 1)
                    return null;
                j = 8640.0;// 上边距
                bot = 17280.0;// 底边距
                break;
            case 19:
                if(b != 1)
                    return null;
                i = 4752.0;
                break;
            case 28:
                if(b != 1)
                    return null;
                i = 15552.0;// 左边距
                bot = 19440.0;// 底边距
                break;
            case 40:
                if(b != 1)
                    return null;
                // The (int) cast below truncates this bottom edge to 15119.
                bot = 15119.999999999998D;
                break;
            case 46:
                if(b != 2)
                    return null;
                i = 4752.0;
                j = 5400.0;
                r = 17280.0;
                bot = 21600.0 - j; // 底边距
                break;
            case 86:
                if(b != 2) {
                    return null;
                }
                // Kind 86 picks a 16200-wide box touching one corner: a 0 top-left, 1 top-right, 2
                // bottom-right, 3 bottom-left. Other values keep the full box, and right-to-left
                // mirroring still applies.
                switch (a) {
                    case 0:
                        r = 16200.0;
                        bot = 16200.0;
                        break;

                    case 1:
                        i = 5400.0;
                        bot = 16200.0;
                        break;

                    case 2:
                        i = 5400.0;
                        j = 5400.0;
                        break;

                    case 3:
                        j = 5400.0;
                        r = 16200.0;
                }
                break;
            case 105:
                return new int[] {
                        5400, 10800, 21600 - 5400, 21600
                };
            case 114:
                if(b != 2) {
                    return null;
                }
                int angle;
                // Kind 114 maps c and direction to an angle, then to one of two fixed boxes.
                // Angles 90 and 270 drop the left 4320, and 0 and 180 cut the bottom to 17280.
                // These boxes are returned without the mirroring below.
                if (c == 4) {
                    if (!flag) {
                        angle = 180;
                    }
                    else {
                        angle = 90;
                    }
                }
                else if (c == 2) {
                    if (!flag) {
                        angle = 270;
                    }
                    else {
                        angle = 0;
                    }
                }
                else if (c == 1) {
                    if (!flag) {
                        angle = 0;
                    }
                    else {
                        angle = 270;
                    }
                }
                else {
                    if (!flag) {
                        angle = 90;
                    }
                    else {
                        angle = 180;
                    }
                }
                if (angle == 90) {
                    return new int[] {4320, 0, 21600, 21600};
                }
                if (angle == 0) {
                    return new int[] {0, 0, 21600, 17280};
                }
                if (angle == 270) {
                    return new int[] {4320, 0, 21600, 21600};
                }
                if (angle == 180) {
                    return new int[] {0, 0, 21600, 17280};
                }
                return null;
            default:
                return null;
        }
        // Right-to-left mirrors the horizontal edges: kind 10 with right edge 14040 becomes left
        // 7560 and right 21600. Kind 28 keeps its edges.
        if(!flag && kind != 28 && kind != 114) {
            rect[0] = 21600.0 - r;
            rect[2] = 21600.0 - i;
        }
        else {
            rect[0] = i;
            rect[2] = r;
        }
        rect[1] = j;
        rect[3] = bot;
        return (new int[] {
                (int)rect[0], (int)rect[1], (int)rect[2], (int)rect[3]
        });
    }

    public int getDefaultLeft(int ks, int ids, int rotate) {
        return 0;
    }

    public int getDefaultTop(int ks, int ids, int rotate) {
        return  0;
    }

    public int getDefaultRight(int ks, int ids, int rotate) {
        return 0;
    }

    public int checkVisibility(int ks, int ids, int rotate) {
        // Kind 25 reports 0 only for ids 2 with rotate below 7; everything else reports 1.
        // hasAttributeMismatch type 3 compares this with the stored visibility.
        if(kind == 25 && ids == 2)
        {
            if(rotate < 7) {
                return 0;
            }
        }
        return 1;
    }

    public int getDefaultBottom(int ks, int ids, int rotate) {
        return 0;
    }

    public int getDefaultWidth(int ks, int ids, int rotate) {
        return 0;
    }

    public int getDefaultHeight(int ks, int ids, int rotate) {
        return 0;
    }

    public int getDefaultSpacing(int ks, int ids, int rotate) {
        return 0;
    }

    public int getAnchorMode(int i, int j, int k, boolean flag) {
        // Gives the expected text anchor code, which hasAttributeMismatch type 4 compares for type
        // 4 nodes, with flag true for vertical or rotated text. Many kinds choose 0 or 1 by flag,
        // some by j or i, and kinds without a case give -1.
        switch(kind) {
            case 1:
            case 18:
            case 19:
            case 20:
            case 21:
            case 27:
            case 31:
            case 32:
            case 37:
            case 41:
            case 43:
            case 50:
            case 59:
            case 60:
            case 61:
            case 72:
            case 73:
            case 76:
            case 77:
            case 78:
            case 79:
            case 80:
            case 81:
            case 100:
            case 109:
            case 112:
            case 113:
            case 115:
            case 121:
            case 126:
            case 133:
                return flag ? 0 : 1;

            case 2:
            case 11:
            case 15:
            case 22:
            case 29:
            case 30:
            case 34:
            case 42:
            case 51:
            case 52:
            case 53:
            case 54:
            case 57:
            case 62:
            case 87:
            case 98:
            case 107:
            case 114:
                if(j == 1) {
                    return 1;
                }
                return flag ? 0 : 1;

            case 3:
            case 4:
            case 14:
            case 16:
            case 38:
            case 40:
            case 102:
            case 103:
            case 132:
                return  0;

            case 5:
            case 6:
            case 7:
            case 10:
            case 26:
            case 28:
            case 44:
            case 45:
            case 49:
            case 69:
            case 86:
            case 101:
            case 117:
            case 120:
            case 131:
                if(j >  1) {
                    return 0;
                }
                return 1;

            case 8:
            case 23:
            case 24:
            case 33:
            case 36:
            case 39:
            case 46:
            case 55:
            case 56:
            case 58:
            case 65:
            case 66:
            case 67:
            case 68:
            case 70:
            case 71:
            case 74:
            case 75:
            case 82:
            case 83:
            case 84:
            case 85:
            case 88:
            case 89:
            case 90:
            case 91:
            case 92:
            case 94:
            case 95:
            case 96:
            case 99:
            case 104:
            case 105:
            case 108:
            case 110:
            case 111:
            case 116:
            case 122:
            case 123:
            case 124:
            case 125:
            case 127:
            case 130:
                return 1;

            case 9:
                if(j == 1) {
                    // Kind 9 follows the layout direction for j 1, gives 0 for j 2 and gives -1
                    // for every other j.
                    return chart.isLayoutFromLeftToRight() ? 0 : 1;
                }
                if(j == 2) {
                    return  0;
                }
                else  {
                    return -1;
                }
            case 12:
            case 13:
                if(j >  1) {
                    return 0;
                }
                return 2;
            case 17:
                return flag ? 3 : 1;
            case 25:
                if(j == 1) {
                    return 2;
                }
                return flag ? 0 : 1;
            case 35:
                if(j < 3) {
                    return 1;
                }
                if(flag) {
                    return 0;
                }
                return 1;
            case 47:
                if(j > 2) {
                    return 0;
                }
                return 1;
            case 48:
                // Kind 48 alternates by the parity of i: even i gives 5 or 2 and odd i gives 3 or
                // 0, depending on flag.
                if(i % 2 == 0) {
                    if(flag) {
                        return 5;
                    }
                    return 2;
                }
                if(flag) {
                    return 3;
                }
                return 0;
            case 63: {
                boolean layoutFromLeftToRight = chart.isLayoutFromLeftToRight();
                if(k != 1 && !layoutFromLeftToRight) {
                    return 2;
                }
                return 0;
            }
            case 64:
                // The last item, or any item when flag is set, gives 0. The first otherwise gives
                // 2, and middle items give 1.
                if(i == k - 1 || flag) {
                    return 0;
                }
                else if(i == 0) {
                    return 2;
                }
                else {
                    return 1;
                }
            case 93:
            case 97:
                if(i == 0) {
                    return 1;
                }
                if(flag) {
                    return 0;
                }
                else {
                    return 1;
                }
            case 106:
                if(j == 1) {
                    return 0;
                }
                return flag ? 0 : 1;
            case 118:
            case 134:
                if(flag) {
                    return 0;
                }
                if(i == 0)
                    return 2;
                else
                    return 1;
            case 119:
                if(i == 0) {
                    return 2;
                }
                if(flag) {
                    return 0;
                }
                else {
                    return 1;
                }
            case 128:
            case 129:
                return 2;
            default:
                return -1;
        }
    }

    public float[] getShapeOffsets(int i, int j, int k) {
        return computeOffsets(
                kind,
                i,
                j,
                k,
                chart.isLayoutFromLeftToRight()
        );
    }

    public float[] getOffsetsForType(int shapeType, int i, int j, int k) {
        return computeOffsets(shapeType, i, j, k, chart.isLayoutFromLeftToRight());
    }

    public static float[] computeOffsets(
            int shapeType,
            int kind,
            int depth,
            int index,
            boolean flag
    )
    {
        // updateTextAttLib compares entries 0-3 with its left, top, right and bottom insets. -1
        // marks a side with no offset, and 0 a side that shapeType and depth set to zero.
        float fs[] = new float[4];
        float f = -1F;
        float f1 = -1F;
        float f2 = -1F;
        float f3 = -1F;
        boolean flag1 = true;

        switch (shapeType)
        {
            case 3:
                if (depth == 1)
                    f1 = 0F;
                break;

            case 6:
                if (depth == 1)
                {
                    f1 = 0F;
                    f = 0F;
                }
                break;

            case 7:
                // Shape type 7 keeps entries 2 and 3 in place for right-to-left layouts; every
                // other type swaps them.
                flag1 = false;
                break;

            case 9:
                if (depth == 1)
                {
                    f2 = 0F;
                    f1 = 0F;
                    f = 0F;
                }
                break;

            case 10:
                if (depth == 1)
                {
                    f1 = 0F;
                    f = 0F;
                }
                break;

            case 11:
                if (depth == 1)
                {
                    f3 = 0F;
                    f2 = 0F;
                    f1 = 0F;
                    f = 0F;
                }
                else if (depth == 2)
                {
                    f2 = 0F;
                }
                break;

            case 13:
                f3 = f2 = f1 = f = 0F;
                break;

            case 14:
                if (depth == 1)
                {
                    f2 = 0F;
                    f1 = 0F;
                }
                else if (depth == 2)
                {
                    f3 = 0F;
                    f2 = 0F;
                    f1 = 0F;
                }
                break;

            case 27:
                f1 = f = 0F;
                break;

            case 28:
                if (depth == 1)
                    f = 0F;
                break;

            case 35:
                if (depth < 3)
                    f3 = f2 = 0F;
                break;

            case 45:
                f3 = f2 = 0F;
                if (depth == 2)
                    f1 = f = 0F;
                break;

            case 47:
                if (depth == 1)
                    f3 = f1 = f = 0F;
                else
                    f2 = f1 = f = 0F;
                break;

            case 49:
                if (depth == 2)
                    f3 = f2 = f1 = f = 0F;
                break;

            case 51:
                f3 = 0F;
                break;

            case 52:
                if (depth == 1)
                {
                    f3 = f2 = f1 = f = 0F;
                }
                break;

            case 63:
                f3 = f1 = f = 0F;
                break;

            case 70:
                f3 = 0F;
                f2 = 0F;
                break;

            case 71:
                f = 0F;
                break;

            case 100:
                f3 = 0F;
                f2 = 0F;
                break;

            case 108:
                if (depth == 2)
                    f3 = f2 = f1 = f = 0F;
                break;

            case 110:
                f3 = f2 = f1 = f = 0F;
                break;

            case 120:
                if (depth == 2)
                    f3 = f2 = f1 = f = 0F;
                break;

            case 121:
                f1 = 0F;
                break;

            case 128:
                f1 = 0F;
                f2 = 0F;
                break;

            case 130:
                f3 = f2 = f1 = f = 0F;
                break;

            default:
                break;
        }

        // Apply RTL adjustments
        if (!flag && flag1)
        {
            float f5 = f2;
            f2 = f3;
            f3 = f5;
        }

        fs[0] = f;
        fs[1] = f1;
        fs[2] = f2;
        fs[3] = f3;

        return fs;
    }

    /**
     * Returns four text margins for the child, chosen from the JalsaLio type, the child's role and
     * the layout direction.
     */
    public static float[] computeNodeMargins(JalsaLioShape jalsaLio, ISolidObject child, float scale) {
        int dimension = jalsaLio.getColumnNumber();
        int producerFlag = child.getLeader();
        // A child leader value of -1, or one equal to the parent's column number, marks the child
        // as emphasized, and most cases branch on that.
        boolean emphasized = producerFlag == -1 || dimension == producerFlag;
        // left and right are swapped for right-to-left layouts unless the layout type opts out
        boolean resolveNode = true;

        float left = 1.5f;
        float right = 1.5f;
        float top = 1.5f;
        float bottom = 1.5f;

        int styleCode = child.getApplicationType();

        // Margins are divided by paddingNorm and multiplied by scale; a few cases lower
        // paddingNorm to 4, which enlarges the scaled result by a quarter.
        float paddingNorm = 5f;
        float shapeWidth = jalsaLio.getWidth();
        int jalsaLioType = jalsaLio.getJalsaLio_Type();
        switch (jalsaLioType) {
            case 3:
                left = 2.8f;
                right = 2.8f;
                bottom = 2.8f;
                top = -1f;
                break;

            case 5:
                if (!emphasized) {
                    // Early returns skip the right-to-left swap. The array order is bottom, top,
                    // right, left, so index 2 is right: a 420-wide parent gets right 10.
                    float[] margins = scaleMargins(0.5f, 0.5f, right, 2.8f, 4f, scale);
                    margins[2] = shapeWidth / 42f;
                    return margins;
                }
                break;

            case 6: {
                if (emphasized) {
                    // Both side slots come from the parent width, 1/50 for emphasized children and
                    // 1/20 otherwise: width 500 gives 10 and 25.
                    float[] margins = scaleMargins(0f, 0f, right, left, paddingNorm, scale);
                    margins[2] = margins[3] = shapeWidth / 50f;
                    return margins;
                }
                float[] margins = scaleMargins(7.76f, 2.64f, right, left, paddingNorm, scale);
                margins[2] = margins[3] = shapeWidth / 20f;
                return margins;
            }

            case 7:
                resolveNode = false;
                if (emphasized) {
                    top = bottom = 1.6f;
                    left = right = 2.8f;
                    break;
                }
                right = bottom = 2.1f;
                top = 3.15f;
                left = 2.8f;
                break;

            case 8:
            case 22:
                if (emphasized) {
                    left = 0.75f;
                    right = 0.75f;
                    top = bottom = 0.5f;
                    break;
                }
                left = right = top = bottom = 2.8f;
                break;

            case 9:
                if (emphasized) {
                    left = right = top = bottom = -1f;
                    break;
                }
                bottom = -1f;
                paddingNorm = 4f;
                top = 2.8f;
                left = 2.8f;
                right = 2.8f;
                break;

            case 10:
                if (emphasized) {
                    top = bottom = -1f;
                    left = 0.5f;
                    break;
                }
                top = 0.5f;
                left = 0.5f;
                right = 0.5f;
                break;

            case 11:
                if (emphasized) {
                    left = right = top = bottom = -1f;
                    break;
                }
                left = 2.8f;
                top = 2.8f;
                bottom = 2.8f;
                right = -1f;
                break;

            case 12:
            case 87:
            case 124:
            case 131:
                left = right = top = bottom = 1f;
                break;

            case 13:
            case 50:
            case 110:
            case 130:
                left = right = top = bottom = -1f;
                break;

            case 14:
                if (emphasized) {
                    bottom = 1.35f;
                    left = 1.75f;
                    right = -1f;
                    top = -1f;
                } else {
                    bottom = 1.35f;
                    top = -1f;
                    left = -1f;
                    right = -1f;
                }
                break;

            case 15:
                if (!emphasized) {
                    top = bottom = 0.75f;
                    left = right = 1f;
                }
                break;

            case 16:
            case 17:
                if (emphasized) {
                    left = right = top = bottom = 2.8f;
                }
                break;

            case 18:
                right = -1f;
                break;

            case 21:
                right = -1f;
                left = 2.8f;
                break;

            case 23:
                bottom = top = 0.75f;
                if (styleCode == 2 && !emphasized && child.hasChangeFontSize()) {
                    // A fixed array in bottom, top, right, left order, returned unscaled.
                    return new float[] {9.5f, 9.5f, 19.69f, 19.69f};
                }
                break;

            case 24:
                left = 0.25f;
                top = bottom = 0.25f;
                right = emphasized ? 0.25f : 2.8f;
                break;

            case 25:
                if (!emphasized) {
                    left = right = top = bottom = 1f;
                }
                break;

            case 26:
                if (emphasized) {
                    top = bottom = 0.75f;
                    break;
                }
                left = right = top = bottom = 0.25f;
                break;

            case 27:
                right = 2.5f;
                left = 2.55f;
                top = bottom = -1f;
                break;

            case 28:
                if (emphasized) {
                    bottom = -1f;
                    top = 0.5f;
                    left = 2.25f;
                }
                break;

            case 30:
                if (emphasized) {
                    left = right = top = bottom = 2.8f;
                    break;
                }
                left = 2.8f;
                right = 2.8f;
                top = bottom = 0.5f;
                break;

            case 31:
                right = -1f;
                left = 1f;
                break;

            case 34:
                left = 0.75f;
                right = 0.75f;
                top = bottom = 0.5f;
                break;

            case 35: {
                ISolidObject leaderObject = child.getLeaderObject();
                ISolidObject rootObject = leaderObject == null ? null : leaderObject.getLeaderObject();

                // The margins here apply only when the child's grand-leader is something other
                // than the JalsaLio itself. If either leader is null, the emphasized branch below
                // is used instead.
                if (rootObject != null && rootObject != jalsaLio) {
                    right = 6.45f;
                    left = 0;
                    top = bottom = 0.55f;
                    break;
                }
                if (emphasized) {
                    top = bottom = 0.5f;
                } else {
                    paddingNorm = 4f;
                    top = bottom = 0.4f;
                }
                left = right = -1f;
                break;
            }

            case 40:
                if (emphasized) {
                    left = 2.8f;
                    right = 2.8f;
                    bottom = 2.8f;
                    break;
                }
                left = right = top = bottom = 2.8f;
                break;

            case 42:
                if (emphasized) {
                    left = 0.75f;
                    right = 0.75f;
                    top = bottom = 0.5f;
                    break;
                }
                left = right = top = bottom = 0.75f;
                break;

            case 44:
                if (emphasized) {
                    top = -1f;
                }
                break;

            case 45:
                if (emphasized) {
                    top = bottom = 4f;
                } else {
                    top = bottom = -1f;
                }
                left = right = -1f;
                break;

            case 46:
                if (emphasized) {
                    left = right = top = bottom = 0.25f;
                    break;
                }
                right = -1f;
                top = bottom = 0.25f;
                left = 0.5f;
                break;

            case 47:
                if (emphasized) {
                    right = 1f;
                    left = -1f;
                } else {
                    left = 1f;
                    right = -1f;
                }
                top = bottom = -1f;
                break;

            case 48:
            case 60:
            case 72:
            case 73:
            case 104:
            case 112:
                left = right = top = bottom = 2.8f;
                break;

            case 49:
                if (emphasized) {
                    right = 1.58f;
                    top = bottom = 0.53f;
                    left = 0.53f;
                    break;
                }
                left = right = top = bottom = -1f;
                break;

            case 51:
                right = 0.5f;
                top = bottom = 0.25f;
                left = -1f;
                break;

            case 52:
                if (emphasized) {
                    left = right = top = bottom = -1f;
                    break;
                }
                left = right = top = bottom = 2.8f;
                break;

            case 54:
                left = right = top = bottom = 0.5f;
                if (!emphasized) {
                    paddingNorm = 4f;
                }
                break;

            case 57:
            case 64:
            case 65:
            case 66:
            case 67:
            case 69:
            case 74:
            case 75:
            case 80:
            case 81:
            case 82:
            case 84:
            case 85:
                left = right = top = bottom = 0.5f;
                break;

            case 58:
                left = right = top = bottom = 0.25f;
                if (!emphasized) {
                    paddingNorm = 4f;
                }
                break;

            case 62:
                if (!emphasized) {
                    right = 2.8f;
                    top = bottom = 1f;
                    left = 1f;
                    break;
                }
                right = 5.2f;
                top = bottom = 1f;
                left = 1f;
                break;

            case 63:
                left = -1f;
                top = bottom = -1f;
                break;

            case 68: {
                float margin = 0.5f;
                ISolidObject[] children = jalsaLio.getEmployeeObjects();
                // Only the last first-level child gets 2.8 on every side; other children get 0.5.
                if (children != null && children.length - 1 >= 0 && child == children[children.length - 1]) {
                    margin = 2.8f;
                }
                top = bottom = left = right = margin;
                break;
            }

            case 70:
                bottom = 1.4f;
                top = 1.5f;
                left = right = -1f;
                break;

            case 71:
                top = 2.8f;
                left = 2.8f;
                right = 2.8f;
                bottom = -1f;
                break;

            case 83:
            case 88:
            case 90:
            case 94:
            case 95:
            case 96:
            case 129:
                left = right = top = bottom = 0.25f;
                break;

            case 86:
                if (emphasized) {
                    left = right = top = bottom = 2.8f;
                    break;
                }
                left = right = top = bottom = 2.58f;
                break;

            case 89:
                if (child.getJalsaLio_NodeType() == 4) {
                    left = 0.25f;
                    right = 0.25f;
                    bottom = 0.25f;
                    top = -1f;
                    break;
                }
                left = right = 1f;
                top = bottom = 0.25f;
                break;

            case 93: {
                ISolidObject[] children = jalsaLio.getEmployeeObjects();
                if (children != null) {
                    int count = children.length;
                    for (int i = 1; i < count; i++) {
                        if (children[i] == child) {
                            left = right = top = bottom = 2.8f;
                        }
                    }
                }
                break;
            }

            case 97: {
                ISolidObject[] children = jalsaLio.getEmployeeObjects();
                if (children != null && children.length > 0) {
                    ISolidObject firstChild = children[0];
                    ISolidObject node = child;
                    // walk up the leader chain looking for the first child
                    boolean underFirst = node == firstChild;
                    while (!underFirst && node != null) {
                        node = node.getLeaderObject();
                        underFirst = node == firstChild;
                    }
                    // Nodes outside the first child's subtree get 2.85; nodes inside it, or all
                    // nodes when there are no children, get 0.25.
                    if (!underFirst) {
                        left = right = top = bottom = 2.85f;
                        break;
                    }
                }
                left = right = top = bottom = 0.25f;
                break;
            }

            case 100:
                top = bottom = 0.5f;
                left = right = -1f;
                break;

            case 102:
            case 123:
                left = right = top = bottom = 0.75f;
                break;

            case 103:
                right = 1.5f;
                left = 2.25f;
                top = bottom = 2.5f;
                break;

            case 107: {
                float margin = emphasized ? 0.25f : 0.75f;
                top = bottom = left = right = margin;
                break;
            }

            case 108:
                if (emphasized) {
                    left = right = top = bottom = 0.25f;
                    break;
                }
                left = right = top = bottom = -1f;
                break;

            case 109:
                right = 2.8f;
                top = bottom = 0.5f;
                left = 0.5f;
                break;

            case 111:
                top = bottom = 0.5f;
                break;

            case 114:
                if (!emphasized) {
                    left = right = top = bottom = 2.8f;
                }
                break;

            case 116:
            case 117:
                if (emphasized) {
                    left = right = top = bottom = 0.5f;
                }
                break;

            case 118: {
                ISolidObject[] children = jalsaLio.getEmployeeObjects();
                // The first child gets 1 on every side; the others get 0.5 at top and bottom and 1
                // at the sides.
                boolean isFistChild = children != null && children.length > 0 && child == children[0];
                if (isFistChild) {
                    top = bottom = left = right = 1;
                } else {
                    top = bottom = 0.5f;
                    left = 1;
                    right = 1;
                }
                break;
            }

            case 119: {
                ISolidObject[] children = jalsaLio.getEmployeeObjects();
                boolean isFistChild = children != null && children.length > 0 && child == children[0];
                if (isFistChild) {
                    top = bottom = 0;
                    left = right = 0;
                } else {
                    top = bottom = 0;
                }
                break;
            }

            case 120:
                if (emphasized) {
                    left = right = 4f;
                    break;
                }
                left = right = top = bottom = -1f;
                break;

            case 121:
                left = 2.8f;
                right = 2.8f;
                bottom = 1f;
                top = -1f;
                break;

            case 128:
                right = -1f;
                top = -1f;
                break;

            case 134:
                left = 0.5f;
                right = 0.5f;
                bottom = 0.5f;
                top = 0.05f;
                break;

            default:
                break;
        }

        if (!jalsaLio.isLayoutFromLeftToRight() && resolveNode) {
            float temp = right;
            right = left;
            left = temp;
        }

        // Scaled result: bottom 2.8 with paddingNorm 5 and scale 10 becomes 5.6, and sides set to
        // -1 stay -1.
        return scaleMargins(bottom, top, right, left, paddingNorm, scale);
    }

    public static void applyTextMargins(ISolidObject child, float left, float top, float right, float bottom) {

        // Sides the attribute table flags as explicit become -1 before writing. The layout-changed
        // flag is forced on for the setTextInsets write and restored in finally, even if the write
        // throws.
        AttrTable attrTable = child.getShareAttLib();
        int textAttrIndex = child.getTextAttRow();
        int textAttrGroup = child.getTextAttLib();

        boolean[] explicitFlags = TextAttributeUtil.getExplicitInsetFlags(attrTable, textAttrIndex, textAttrGroup);
        if (explicitFlags[0]) left = -1f;
        if (explicitFlags[1]) top = -1f;
        if (explicitFlags[2]) right = -1f;
        if (explicitFlags[3]) bottom = -1f;

        boolean oldFlag = ((ShapeObject)child).isJalsaLioLayoutChanged();
        try {
            ((ShapeObject)child).setJalsaLioLayoutChanged(true);
            child.setTextAttLib(TextAttributeUtil.setTextInsets(attrTable, textAttrIndex, textAttrGroup, left, top, right, bottom, false));
        } finally {
            ((ShapeObject)child).setJalsaLioLayoutChanged(oldFlag);
        }
    }

    // a negative margin stays -1; others are scaled by scale / paddingNorm
    private static float[] scaleMargins(float bottom, float top, float right, float left, float paddingNorm, float scale) {
        // The result keeps the parameter order: bottom, top, right, left.
        float bottomNorm = bottom < 0f ? -1f: scale * bottom / paddingNorm;
        float topNorm = top < 0f ? -1f: scale * top / paddingNorm;
        float rightNorm = right < 0f ? -1f: scale * right / paddingNorm;
        float leftNorm = left < 0f ? -1f: scale * left / paddingNorm;
        return new float[] {bottomNorm, topNorm, rightNorm, leftNorm};
    }

    public boolean allowsResize(int nodeType, int group, int layoutId) {
        return true;
    }

    public boolean allowsPlacement(int nodeType, int group, int layoutId) {
        return true;
    }

    public boolean isNodeVisible(int[] nodeInfo, int styleFlags, ISolidObject child) {
        // Returns hasAttributeMismatch for attribute type styleFlags, with nodeInfo unpacked into
        // kind, level, variant and mode.
        return hasAttributeMismatch(nodeInfo[0], nodeInfo[1], nodeInfo[2], nodeInfo[3], styleFlags, child);
    }

	// ==================== [公开] 检测属性是否与默认值不一致 ====================
	public boolean hasAttributeMismatch(int kind, int level, int variant, int mode, int attributeType, ISolidObject obj) {
		// True when the stored attribute of type attributeType differs from what this painter
		// expects. A null object, a missing table or an unknown type also returns true. Types 0-3
		// compare left, top, right and visibility with the default getters, 4 the anchor, 5 the
		// fill, 6 the line, 7 the width, 8 the shadow, 9 a text setting and 11 the insets. Types
		// 10 and 12-15 flag paint fill, reflection, glow, 3D or a fill pattern.
		if (obj == null) {
			return true;
		}
		AttrTable attLib = obj.getShareAttLib();
		if (attLib == null) {
			return true;
		}

		ISolidObject[] objs = new ISolidObject[]{obj};
		// Theme data from the parent draw object resolves the themed line color in type 6.
		DrawObject jalsaLio = obj.getParent();
		StyleTheme styleTheme = jalsaLio == null ? null : jalsaLio.getStyleTheme();
		int[] themeClrIndex = jalsaLio == null ? null : jalsaLio.getThemeColorIndexes();

		switch (attributeType) {
			case 0:
				return AttLibUtil.getLeft(attLib, objs) != getDefaultLeft(kind, level, variant);
			case 1:
				return AttLibUtil.getTop(attLib, objs) != getDefaultTop(kind, level, variant);
			case 2:
				return AttLibUtil.getRight(attLib, objs) != getDefaultRight(kind, level, variant);
			case 3:
				return AttLibUtil.getVisibility(attLib, objs) != checkVisibility(kind, level, variant);

			case 4:
			{
				if (obj.getJalsaLio_NodeType() != 4) {
					return false;
				}
				return CellAttributes.getTextAnchor(attLib, obj.getTextAttRow(), obj.getTextAttLib())
						!= getAnchorMode(kind, level, mode, ((ShapeObject) obj).isVerticalText() || ((ShapeObject) obj).isRotatedText());
			}

			case 5:
			{
				// Line and connector shapes are never checked for fill.
				int shapeTypeVal = obj.getShapeType();
				if (ShapeUtil.isLineShape(shapeTypeVal, true) || ShapeUtil.isConnectorShape(shapeTypeVal)) {
					return false;
				}
				int filledJalsaLioDrawMode = AttLibUtil.getFillMode(objs);
				int alignIndex = getDrawMode(obj, kind, level, variant);
				// No fill on either side counts as a match; modes that differ are a mismatch
				// before any color is read.
				if (filledJalsaLioDrawMode <= 0 && alignIndex <= 0) {
					return false;
				}
				if (filledJalsaLioDrawMode != alignIndex) {
					return true;
				}
				if (filledJalsaLioDrawMode == 1) {
					Color expectedColor = getFillColor(obj, kind, level, variant);
					Color currentColor = CellAttributes3.getColor(attLib, 268435479, obj.getFillAttLib());
					if (currentColor == null) {
						return expectedColor != null;
					}
					if (expectedColor == null) {
						return true;
					}
					if (currentColor.getRed() != expectedColor.getRed()
							|| currentColor.getGreen() != expectedColor.getGreen()
							|| currentColor.getBlue() != expectedColor.getBlue()) {
						return true;
					}
					// Stored transparency is a percentage: alpha 229 expects 10.2 percent, and a
					// difference under 0.9 passes.
					float expectedAlphaPercent = 100.0f - expectedColor.getAlpha() * 100 / 255.0f;
					return !nearlyEqual(CellAttributes3.getTransparency(attLib, 268435479, obj.getFillAttLib()), expectedAlphaPercent, 0.9f);
				} else if (filledJalsaLioDrawMode == 2) {
					Color[] expectedColors = buildColorArray(obj, kind, level, variant);
					float[] expectedPos = getGradientPositions(kind, level, variant);
					int stopCount = expectedPos.length;

					Object[] gfill = AttLibUtil.getGradientFill(objs);
					int curType = (Integer) gfill[0];
					int[] curFlags = (int[]) gfill[1];
					int curDx = (Integer) gfill[2];
					int curDy = (Integer) gfill[3];
					int[] curColors = (int[]) gfill[4];
					float[] curPositions = (float[]) gfill[5];

					// A stored gradient must have one stop per expected position, type 0, dx 0 and
					// dy 270, and every stop must have flag 0.
					if (curFlags == null || curFlags.length != stopCount
							|| curColors == null || curColors.length != stopCount
							|| curPositions == null || curPositions.length != stopCount
							|| curType != 0
							|| curDx != 0
							|| curDy != 270) {
						return true;
					}
					for (int i = 0; i < stopCount; i++) {
						if (curFlags[i] != 0) {
							return true;
						}
						if (!nearlyEqual(curPositions[i], expectedPos[i], 0.5f)) {
							return true;
						}
						if (curColors[i] != expectedColors[i].getRGB()) {
							return true;
						}
					}
					return false;
				}
				return true;
			}

			case 6:
			{
				// Expected line visibility is 1 when resolveColor gives a color. When both sides
				// are 0 the check ends with no mismatch.
				int curVis = AttLibUtil.getLineMode(attLib, objs);
				int expectedVis = hasColor(obj, kind, level, variant);
				if (curVis != expectedVis) {
					return true;
				}
				if (curVis == 0) {
					return false;
				}
				Color expectedLineColor = resolveColor(obj, kind, level, variant);
				int lineStyleIndex = AttLibUtil.getLineAttLib(attLib, objs);
				Color currentLineColor = CellAttributes3.getThemeColor(attLib, 268435479, lineStyleIndex, styleTheme, themeClrIndex);
				if (currentLineColor == null) {
					return expectedLineColor != null;
				}
				if (expectedLineColor == null) {
					return true;
				}
				if (currentLineColor.getRed() != expectedLineColor.getRed()
						|| currentLineColor.getGreen() != expectedLineColor.getGreen()
						|| currentLineColor.getBlue() != expectedLineColor.getBlue()) {
					return true;
				}
				float expectedAlpha = 100.0f - expectedLineColor.getAlpha() * 100 / 255.0f;
				return !nearlyEqual(CellAttributes3.getTransparency(attLib, 268435479, lineStyleIndex), expectedAlpha, 0.5f);
			}

			case 7:
				return !nearlyEqual(AttLibUtil.getLineWidth(attLib, objs), getSpacing(obj, kind, level, variant), 0.1f);

			case 8:
			{
				// Shadow types must match, and when both have none there is no mismatch. Otherwise
				// the RGB and five numeric entries must agree within 0.5.
				Object[] curShadow = readShadowAttributes(obj);
				if (curShadow == null) {
					return true;
				}
				Object[] expected = getRenderParams(obj, kind, level, variant);
				int expectedShadowType = (Integer) expected[0];
				int curShadowType = (Integer) curShadow[0];
				if (expectedShadowType != curShadowType) {
					return true;
				}
				if (expectedShadowType == 0) {
					return false;
				}
				if (!expected[0].equals(curShadow[0]) || !colorsEqual((Color) expected[1], (Color) curShadow[1])) {
					return true;
				}
				float[] curArr = (float[]) curShadow[2];
				float cAngle = curArr[0], cDist = curArr[1], cSize = curArr[2],
						cBlur = curArr[3], cOpacity = curArr[4];
				float[] expArr = (float[]) expected[2];
				float eAngle = expArr[1], eDist = expArr[2], eSize = expArr[6],
						eBlur = expArr[7], eOpacity = expArr[8];
				float eps = 0.5f;
				return !(nearlyEqual(cAngle, eAngle, eps)
						&& nearlyEqual(cDist, eDist, eps)
						&& nearlyEqual(cSize, eSize, eps)
						&& nearlyEqual(cBlur, eBlur, eps)
						&& nearlyEqual(cOpacity, eOpacity, eps));
			}

			case 9:
				return CellAttributes.getTextSetting(attLib, obj.getTextAttRow(), obj.getTextAttLib()) != defaultValue(kind, level, variant);

			case 10:
				return CellAttributes3.getPaintFill(attLib, obj.getFillAttRow(), obj.getPaintFillLib()) != null;

			case 11:
			{
				// Only sides with a margin flag are compared with getShapeOffsets, within 0.01;
				// with no side flagged there is no mismatch.
				boolean[] set = CellAttributes.getMarginFlags(
						obj.getShareAttLib(), obj.getTextAttRow(), obj.getTextAttLib());
				boolean anySet = set[0] || set[1] || set[2] || set[3];
				if (!anySet) {
					return false;
				}
				float[] expected = getShapeOffsets(kind, level, variant);
				int row = obj.getTextAttRow();
				int lib = obj.getTextAttLib();
				final float MARGIN_EPS = 0.01f;
				if (set[0] && !nearlyEqual(expected[0], CellAttributes.getInsetLeft(attLib, row, lib), MARGIN_EPS)) {
					return true;
				}
				if (set[1] && !nearlyEqual(expected[1], CellAttributes.getInsetRight(attLib, row, lib), MARGIN_EPS)) {
					return true;
				}
				if (set[2] && !nearlyEqual(expected[2], CellAttributes.getInsetTop(attLib, row, lib), MARGIN_EPS)) {
					return true;
				}
				if (set[3] && !nearlyEqual(expected[3], CellAttributes.getInsetBottom(attLib, row, lib), MARGIN_EPS)) {
					return true;
				}
				return false;
			}

			case 12:
				return ShapeAttributes.getReflectionSize(attLib, obj.getReflectAttRow(), obj.getReflectAttLib()) > 0;

			case 13:
			{
				int shineRow = obj.getShineAttRow();
				int shineLib = obj.getShineAttLib();
				int glowRadius = ShapeAttributes.getGlowRadius(attLib, shineRow, shineLib);
				int glowAlpha = ShapeAttributes.getGlowAlpha(attLib, shineRow, shineLib);
				return glowRadius > 0 || glowAlpha > 0;
			}

			case 14:
				return CellAttributes2.hasThreeD(attLib, obj.getThreeDAttRow(), obj.getThreeDAttLib());

			case 15:
				return CellAttributes3.getFillPattern(attLib, obj.getFillAttRow(), obj.getPaintFillLib()) >= 0;
		}
		return true;
	}

	private static boolean colorsEqual(Color a, Color b) {
		if (a == b) {
			return true;
		}
		if (a == null || b == null) {
			return false;
		}
		return a.getRed() == b.getRed() && a.getGreen() == b.getGreen() && a.getBlue() == b.getBlue();
	}

	private static Object[] readShadowAttributes(ISolidObject objs) {
		AttrTable attLib = objs.getShareAttLib();
		int shadowArt = objs.getShadowAttRow();
		int shadowAttLib = objs.getShadowAttLib();
		int shadowType = ShadowAttributes.getShadowType(attLib, shadowArt, shadowAttLib);
		Color shadowColor = ShadowAttributes.getShadowColor(attLib, shadowArt, shadowAttLib);

		int colorAlpha = ListFormatUtil.getShadowColorAlpha(attLib, shadowArt, shadowAttLib);
		float angle = ListFormatUtil.getShadowAngle(attLib, shadowArt, shadowAttLib);
		float distance = ListFormatUtil.getShadowDistance(attLib, shadowArt, shadowAttLib);
		float width = ListFormatUtil.getShadowWidth(attLib, shadowArt, shadowAttLib);
		float height = ListFormatUtil.getShadowHeight(attLib, shadowArt, shadowAttLib);
		float opacity = ListFormatUtil.getShadowOpacity(attLib, shadowArt, shadowAttLib);
		float[] shadowParams = new float[]{colorAlpha, angle, distance, width, height, opacity};
		return new Object[]{shadowType, shadowColor, shadowParams};
	}

	// ==================== [公开] 按标志数组逐项检测全部属性 ====================
	public boolean[] getMismatchFlags(int[] flags, ISolidObject obj) {
		// One entry per attribute type 0-15, each from isNodeVisible with the same flags array.
		boolean[] result = new boolean[16];
		for (int i = 0; i < 16; i++) {
			result[i] = isNodeVisible(flags, i, obj);
		}
		return result;
	}

	// ==================== [公开] 用指定参数一次性检测全部属性不一致 ====================
	public boolean[] getMismatchFlagsFor(int kind, int level, int variant, int mode, ISolidObject obj) {
		boolean[] result = new boolean[16];
		for (int i = 0; i < 16; i++) {
			result[i] = hasAttributeMismatch(kind, level, variant, mode, i, obj);
		}
		return result;
	}

	// 通用相似性判断
	private boolean nearlyEqual(float actual, float expected, float tolerance) {
		// The test is strictly less than, so a difference equal to the tolerance counts as
		// unequal.
		return Math.abs(actual - expected) < tolerance;
	}

	public int defaultValue(int kind, int level, int variant) {
		return 0;
	}

	// ==================== [公开] 样式决策方法 ====================

	public static boolean shouldHideNode(JalsaLioShape parent, ISolidObject obj) {
		// Only style 3 parents with a plain color type, color type minus one below 2 or special,
		// hide nodes. Type 22 hides type 4 nodes, type 35 hides every other node, and type 53
		// hides nodes not led directly by the parent.
		if (parent.getJalsaLio_Style() != 3) {
			return false;
		}
		int clrType = parent.getJalsaLio_ColorType() - 1;
		boolean isPureColor = clrType < 2
				|| ColorPalette.isSpecial(clrType);
		if (!isPureColor) {
			return false;
		}
		switch (parent.getJalsaLio_Type()) {
			case 22:
				return obj.getJalsaLio_NodeType() == 4;
			case 35:
				return obj.getJalsaLio_NodeType() != 4;
			case 53:
				return obj.getLeaderObject() != parent;
		}
		return false;
	}

	// ==================== [公开] JalsaLio 节点颜色引擎 ====================

	public static Color getJalsaLioColor(AppContext2 ac2, JalsaLioShape aParent, ISolidObject obj) {
		// Colour is produced only when option 911 is on and the object is a type-5 node inside a
		// JalsaLio; otherwise the caller keeps its own colour.
		if (!ac2.getOptions().isEnabled(911)
				|| aParent == null
				|| !aParent.isJalsaLio()
				|| obj.getJalsaLio_NodeType() != 5) {
			return null;
		}

		// Types 9 and 10 number every type 5 node of the parent's tree depth first and return the
		// lightened level color for the node's position. Other types, and nodes not found, give
		// null.
		int type = aParent.getJalsaLio_Type();
		int clrType = aParent.getJalsaLio_ColorType() - 1;
		switch (type) {
			case 9:
			case 10: {
				ISolidObject[] nodes = collectNodes(aParent);
				int nodeIndex = -1;
				int totalNodes = nodes.length;
				for (int i = 0; i < totalNodes; i++) {
					if (obj == nodes[i]) {
						nodeIndex = i;
						break;
					}
				}
				if (nodeIndex < 0) {
					return null;
				}
				return ColorPalette2.lightTint(getLevelColor(nodeIndex, clrType, nodes.length));
			}
		}
		return null;
	}

	/**
	 * The parent itself is included when it is type 5, and null entries are skipped.
	 */
	private static ISolidObject[] collectNodes(ISolidObject parent) {
		java.util.ArrayList<ISolidObject> result = new java.util.ArrayList<>();
		collectNodesRecursive(parent, result);
		return result.toArray(new ISolidObject[result.size()]);
	}

	private static void collectNodesRecursive(ISolidObject obj,
	                                          java.util.ArrayList<ISolidObject> list) {
		if (obj == null) {
			return;
		}
		if (obj.getJalsaLio_NodeType() == 5) {
			list.add(obj);
		}
		ISolidObject[] employeeObjects = obj.getEmployeeObjects();
		if (employeeObjects != null) {
			for (ISolidObject child : employeeObjects) {
				collectNodesRecursive(child, list);
			}
		}
	}

	/**
	 * 批量写入节点颜色。
	 */
	public static void applyJalsaLioColors(IShapeMediator mediator, JalsaLioShape aParent, ISolidObject[] nodes) {
		// Requires color settings on the parent. Builds one painter from the parent's type, color
		// type minus one and style minus one, and prepares the layout first. Each node's [level,
		// row, column] position then gives the fill written to color slot 0, with white when none
		// is returned.
		if (nodes == null || !hasColorSettings(aParent)) {
			return;
		}

		int length = nodes.length;
		int layoutType = aParent.getJalsaLio_Type();
		int schemeType = aParent.getJalsaLio_ColorType();
		int variant = aParent.getJalsaLio_Style();
		ConnectorPainter params = new ConnectorPainter(layoutType, schemeType - 1, variant - 1, aParent);
		LayoutRules.prepareLayout(aParent, mediator);

		for (int i = 0; i < length; i++) {
			ShapeObject obj = (ShapeObject) nodes[i];
			if (obj == null) {
				continue;
			}
			int[] position = obj.getNodePosition();
			int level = position[0];
			int rowIdx = position[1];
			int colIdx = position[2];
			Color fillClr = params.getFillColor(obj, level, rowIdx, colIdx);
			if (fillClr == null) {
				fillClr = Color.WHITE;
			}
			if (fillClr != null) {
				obj.setJalsaLioColor(0, fillClr == null ? -1 : fillClr.getRGB());
			}
		}
	}

	public static void refreshJalsaLioColors(IShapeMediator mediator, JalsaLioShape aParent, boolean setPalette,
	                                         boolean createPalette) {
		// createPalette first stores 1 or -1 under attribute -626 of the parent's fill entry.
		// setPalette false then clears every direct child's color with -1, -1, and true recomputes
		// the colors through applyJalsaLioColors.
		if (aParent == null || !aParent.isJalsaLioCan()) {
			return;
		}

		ISolidObject[] nodes = aParent.getDirectChild();
		if (nodes == null || nodes.length == 0 || (ShapeObject) nodes[0] == null) {
			return;
		}

		int length = nodes.length;

		AttrTable attLib = aParent.getShareAttLib();
		int attRow = aParent.getFillAttRow();
		int attLib2 = aParent.getPaintFillLib();
		int operator = setPalette ? 1 : -1;

		if (createPalette) {
			int color = attLib.setAttribute(attRow, attLib2, -626, operator);
			aParent.setFillAttLib(color);
		}

		// 清除节点颜色
		if (!setPalette) {
			for (int i = 0; i < length; i++) {
				ShapeObject obj = (ShapeObject) nodes[i];
				if (obj != null) {
					obj.setJalsaLioColor(-1, -1);
				}
			}
		}
		// 重新应用当前颜色
		else {
			applyJalsaLioColors(mediator, aParent, nodes);
		}
	}

	public static boolean hasColorSettings(JalsaLioShape aParent) {
		if (aParent == null || !aParent.isJalsaLioCan()) return false;
		// A valid and positive -626 value on the parent's paint-fill entry means colors are set;
		// an invalid or non-positive value means they are not.
		int color = aParent.getShareAttLib().getInt(aParent.getFillAttRow(), aParent.getPaintFillLib(), -626);
		return DoorsUtil.isValid(color) ? color > 0 : false;
	}
}
