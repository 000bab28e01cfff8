package app.jalsalio.style;
import emo.interfaces.graphics.ISolidObject;
import app.shape.JalsaLioShape;
import app.layout4.JalsaLioLayoutHelper;

import java.awt.Color;
import java.util.ArrayList;

public class ConnectorPainter {
	public static final int MODE_NONE = 0;
	public static final int FLAG_FILL = 1;
	public static final int KIND_6 = 6;
	public static final int KIND_7 = 7;
	public static final int KIND_9 = 9;
	public static final int KIND_10 = 10;
	public static final int MODE_ELEVEN = 11;
	public static final int MODE_THIRTEEN = 13;
	public static final int KIND_15 = 15;
	public static final int KIND_12 = 12;
	public static final int KIND_14 = 14;
	public static final int KIND_4 = 4;

	private int level;
	private int kind; // 自身的类型
	private int employeeCount; // 第一级子节点的数量
	private JalsaLioShape chart;

	// 根据布局类型 kind 和配色 level 取节点的颜色
	public Color getJalsaLioColor(ISolidObject node, int index, int mode, int position) {
		// A non-null node that should not be shown gets no color. A null node skips this test;
		// several branches below then dereference it.
		if (node != null && !shouldShowNode(node, index, mode, position))
			return null;

		// The first-level count is refreshed on every call, because most branches size their color
		// range from it.
		employeeCount = chart.getEmployeeCount();
		int level = this.level;
		int i = index;
		int c = employeeCount;
		int stepAlpha = -1;
		// level>=8 时每 5 个一组：c8 为组号，cm8 为组内序号
		int c8 = level >= 8 ? (level - 8) / 5 : -1;
		int cm8 = this.level >= 8 ? (this.level - 8) % 5 : -1;
		// Slot 4 of each group is the classic style. Several branches then replace the fixed alpha
		// with a position-dependent step value.
		boolean classic = cm8 == 4; // 标记是否是经典效果
		if (classic)
			stepAlpha = ColorPalette2.getStepValue(i, c);

		switch (kind) {
		case 2:
		case 38: {
			// Each first-level node owns two slots, and position 1 selects the odd one. With 3
			// nodes, the slots are 0..5 and the count is 6. Kind 38 uses 5 because its last slot
			// is not counted.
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
				// The recursive call passes mode 1, which returns getDefaultColor straight away,
				// so the recursion is only one level deep.
				return ColorPalette2.withAlpha(
						ColorPalette2.lightTint(getJalsaLioColor(node, index, 1, position)),
						percentToAlpha(10));
			}
		}
		case 8: {
			if (mode == 1) {
				if (position == -1)
					return getDefaultColor(index);
				Color clr = getFillColor(index);
				if (level != 2)
					clr = ColorPalette2.lightTint(clr);
				return ColorPalette2.withAlpha(clr, percentToAlpha(10));
			}
			// Palette level 2 has its own background, and every other level shares background 1.
			return ColorPalette2.getBackgroundColor(level == 2 ? 2 : 1);
		}
		case 9: {
			return position == 0 ? getDefaultColor(index) : getLevelOrInvertedColor(index);
		}
		case 10: {
			if (mode == 1)
				return getDefaultColor(index);
			else {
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
			// Flattens the node's child position into one sequence across all children, so colors
			// run across the whole chart rather than restarting for each parent.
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
				if (level >= 2 && !ColorPalette.isSpecial(level))
					clr = getDefaultColor(0);
				else
					clr = getFillColor(index);
				return ColorPalette2.lightTint(clr);
			}
			return getDefaultColor(index);
		}
		case 14: {
			if (mode == 1)
				return getDefaultColor(index);
			else
				return ColorPalette2.getBackgroundColor(1);
		}
		case 15: {
			// sameColor 0 means one shared palette color for all nodes. Otherwise each node uses
			// its own fill.
			int sameColor = (level >= 2 && !ColorPalette.isSpecial(level)) ? 0 : 1;
			if (mode == 1) {
				Color background = sameColor != 0 ? getFillColor(index)
						: getIndexedColor(level, 0, c, -1);
				return ColorPalette2.lightTint(background);
			} else {
				int sameArrayIndex = countChildrenUpTo(index) + position;
				int sameArrayCount = countAllChildren();
				return getIndexedColor(level, sameArrayIndex, sameArrayCount,
						classic ? ColorPalette2.getStepValue(sameArrayIndex, sameArrayCount) : -1);
			}
		}
		case 16: {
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
				return mode == 2 ? background : ColorPalette2.withAlpha(background, percentToAlpha(0));
			}
		}
		case 18: {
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
			// The classic style fades from 255 down to 127.5 in alpha across the node positions.
			if (classic && mode == 2)
				background = ColorPalette2.withAlpha(background,
						ColorPalette2.interpolate(255.0F, 127.5F, i, c));
			return background;
		}
		case 22: {
			if (level < 3 || ColorPalette.isSpecial(level))
				return getDefaultColor(index);
			if (mode == 1) {
				if (ColorPalette.isRanged(level)) {
					// Ranged levels pick one accent: 1 for level 3, otherwise level - 3.
					return ColorPalette2.getAccentColor(level == 3 ? 1 : level - 3);
				} else {
					Color base = ColorPalette2.getAccentColor(c8 + 1);
					if (cm8 == 2 || cm8 == 3) {
						// Slot 2 darkens by 10 percent and slot 3 by 20. Slot 4 keeps the color
						// but draws it at 20 percent alpha.
						float factor = cm8 == 2 ? 0.1f : 0.2f;
						base = ColorPalette2.darken(base, factor);
					} else if (cm8 == 4) {
						base = ColorPalette2.withAlpha(base, percentToAlpha(20));
					}
					return base;
				}
			} else {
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
				// step is a float division, but beta divides integers before widening. With 3
				// nodes, step is 25.0 and beta is 20. With 4 nodes, step is 16.67 and beta is 13.
				float step = allCount == 1 ? 0.0F : 50.0F / (allCount - 1);
				float beta = allCount == 1 ? 0 : 40 / (allCount - 1);
				// The loop does not break, so when a node matches more than once the last match
				// wins. With no match, colorIndex and alpha stay 0.
				for (int j = 0; j < allCount; j++) {
					ISolidObject current = nodes[j];
					ISolidObject[] subNodes = current == null ? null : current.getEmployeeObjects();
					ISolidObject anotherDirectLine = subNodes != null && subNodes.length != 0 ? subNodes[0] : null;
					if (node == current || node == anotherDirectLine) {
						// In the classic style, each child takes two color slots: 2j for itself
						// and 2j+1 for its first sub-node. That is why the count passed to
						// pickColor below is doubled.
						if (cm8 == 4) {
							if (node == current) {
								colorIndex = 2 * j;
								// The last child is forced to exactly 50 so the ramp ends on a
								// fixed value regardless of rounding in step * j.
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
			if (mode == 2 && node.getJalsaLio_NodeType() == 4)
				return ColorPalette2.getBackgroundColor(level == 2 ? 2 : 1);
			// 整体节点数量为7*employeeCount，每个小集块为7
			int arrayCount = employeeCount * 7;
			return getLevelColor(index * 7 + position, this.level, arrayCount);
		}
		case 29: {
			if (mode == 0 || mode == 1) {
				Color background;
				if (level >= 2 && !ColorPalette.isSpecial(level)) {
					// Grouped levels use their group's accent, while level 2 and ranged levels use
					// the first indexed color.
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
				// position is 1-based here, so position 1 maps to color 0 among the second-level
				// nodes of the first branch.
				int arrayIndex = position - 1;
				if (classic)
					stepAlpha = ColorPalette2.getStepValue(arrayIndex, subNodeCount);
				return getIndexedColor(level, arrayIndex, subNodeCount, stepAlpha);
			}
		}
		case 30: {
			// Mode 1 walks the colors in reverse. With 4 nodes, index 0 takes color 3.
			if (mode == 1)
				return getDefaultColor(employeeCount - 1 - index);
			ISolidObject[] hires = chart.getDirectChild();
			if (hires == null)
				return null;
			int noAssistantChildCount = 0, nodePosition = -1;
			boolean isFound = false;
			for (ISolidObject test : hires) {
				// Only children whose leader is some node other than the chart are counted.
				// nodePosition stops advancing once the node is found; if the node is never found,
				// it ends at count - 1.
				if (test != null && test.getLeaderObject() != null && test.getLeaderObject() != chart) {
					noAssistantChildCount++;
					if (!isFound) {
						nodePosition++;
						if (test == node)
							isFound = true;
					}
				}
			}
			// If the node is not a counted child, it takes the last counted slot.
			Color clr = getIndexedColor(level, nodePosition, noAssistantChildCount, -1);
			int alpha;
			if (classic)
				alpha = ColorPalette2.getStepValue(nodePosition, noAssistantChildCount);
			else
				alpha = 229;
			return ColorPalette2.withAlpha(ColorPalette2.lightTint(clr), alpha);
		}
		case 31: {
			if (mode == 1)
				return getDefaultColor(index);
			else if (mode == 2)
				return ColorPalette2.getBackgroundColor(level == 2 ? 2 : 1);
			return null;
		}
		case 32: {
			Color background = mode == 0 ? getDefaultColor(index)
					: ColorPalette2.withAlpha(getFirstLevelColor(index), 229);
			return background;
		}
		case 33: {
			if (mode == 2) {
				int type = node.getJalsaLio_NodeType();
				// At most seven distinct colors are used, however many first-level nodes there
				// are.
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
			// A worked example with 5 nodes gives alphas 50, 42, 35, 27 and 20 percent. The ends
			// are pinned so the truncation of the float expression cannot shift them.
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
					int start = level - 1;
					// mode is clamped to 4 and the result wraps past accent 6. For example, level
					// 5 with mode 4 gives 4 + 2 = 6, and level 6 with mode 4 gives 7, which wraps
					// to 1.
					if (mode > 4)
						mode = 4;
					int id = start + (mode - 2);
					if (id > 6)
						id -= 6;
					return ColorPalette2.getAccentColor(id);
				}
			}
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

			Color background = getPreviousLevelColor(index);
			if (cm8 == 1)
				return ColorPalette2.lightTint(background);
			else if (cm8 == 4 && kind != 61 && kind != 65) {
				// 临时降一级取色，再恢复
				this.level--;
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
			if (level == 3) {
				Color l3Left = ColorPalette2.getAccentColor(1);
				Color l3Right = ColorPalette2.getAccentColor(2);
				// The gradient has employeeCount - 1 entries. An index outside that range falls
				// back to white instead of throwing.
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
					// Same one-level-down trick as in the shared case above: at level - 1, cm8
					// becomes 3, so the recursion ends after one step. The field is restored
					// before returning.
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
						// Level 3 overrides the picked color with a two-accent gradient. Any index
						// outside the gradient yields null.
						clr = index >= 0 && index < clrs.length ? clrs[index] : null;
					}
					return ColorPalette2.lightTint(clr);
				}
				return getLevelOrInvertedColor(index);
			}
			if (level >= 3 && !ColorPalette.isSpecial(level) && cm8 != 1) {
				Color background = getPreviousLevelColor(index);
				if (cm8 == 1)
					return ColorPalette2.lightTint(background);
				if (cm8 == 4) {
					// The recursive call runs with cm8 equal to 3 and therefore returns without
					// recursing again. this.level is put back right after.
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
			if (position == 1) {
				Color clr;
				if (level >= 2 && !ColorPalette.isSpecial(level))
					clr = ColorPalette2.getBackgroundColor(level == 2 ? 2 : 1);
				else
					clr = ColorPalette2.lightTint(getFillColor(index));
				return ColorPalette2.withAlpha(clr, percentToAlpha(10));
			}
			if (level >= 2 && !ColorPalette.isSpecial(level)) {
				if (level == 2)
					return ColorPalette2.lightTint(getDefaultColor(index));
				if (ColorPalette.isRanged(level))
					return getLevelColor(index, this.level, employeeCount - 1);
				if (cm8 == 1)
					return ColorPalette2.lightTint(ColorPalette2.getAccentColor(c8 + 1));
				if (cm8 != 2 && cm8 != 3 && cm8 != 4)
					return Color.red;
				// Slot 3 shifts the palette level down by one and slot 4 by two. Slot 2 keeps the
				// current level.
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
			return getLevelColor(0, this.level, 1);
		case 46: {
			Color background = getDefaultColor(index);
			if (mode == 2)
				background = ColorPalette2.withAlpha(ColorPalette2.lightTint(background), 229);
			return background;
		}
		case 47: {
			if (level < 3 || ColorPalette.isSpecial(level))
				return getDefaultColor(index);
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
			int validCount = 0, nodePosition = -1;
			boolean isFound = false;
			for (ISolidObject test : hires) {
				// Titles are skipped, and only nodes whose leader's leader is not the chart are
				// counted, so the range covers deeper nodes only.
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
			// Styles with cm8 at 0 or below, including levels under 8 where cm8 is -1, use
			// position-based colors; the other slots use a tinted group accent.
			if (cm8 <= 0) {
				int validCount = 0, nodePosition = -1;
				boolean isFound = false;
				for (ISolidObject test : hires) {
					// Every direct child is expected to be non-null here, since getLeaderObject is
					// called on each without a check.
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

			if (hireCount >= 3) {
				ISolidObject[] children = hires[2].getEmployeeObjects();
				// The first child of the third department gets a single highlight color.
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
					// A node that is an assistant of the second department, when that department's
					// assistants were not counted, is painted white.
					if (grandKid2 != null && entry < 0 && grandKid2.length >= 2
							&& (node == grandKid2[0] || node == grandKid2[1]))
						return Color.white;
				}

				if (entry >= 0)
					return getLevelColor(entry, this.level, count5);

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
					if (validSize > 1)
						stepAlpha = (int) (50.0F - (float) (30 / (validSize - 1)) * pos2);
					if (pos2 == 0)
						stepAlpha = 50;
					if (pos2 == validSize - 1)
						stepAlpha = 20;
				}
				return ColorPalette2.withAlpha(clojur, percentToAlpha(stepAlpha));
			}

			return ColorPalette2.withAlpha(getDefaultColor(index), percentToAlpha(50));
		}
		case 54: {
			if (position == 1) {
				Color totalColor;
				if (level >= 2 && !ColorPalette.isSpecial(level)) {
					if (level == 2)
						totalColor = ColorPalette2.lightTint(ColorPalette2.getTextColor(2));
					else {
						// The classic slot reads the palette one level down.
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
				int acc = 19;
				int l_arg5 = position - 2;
				// Title nodes take the last of 19 slots, and other nodes use position - 2.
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
			Color title = getPreviousLevelColor(index);
			int alpha = percentToAlpha(10);
			// In the classic style, the alpha is inherited from the previous level's color.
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

			ArrayList employees = new ArrayList();
			ArrayList hires = new ArrayList();
			for (int j = 0; j < allCount; j++) {
				ISolidObject[] tmpemployees = all[j].getEmployeeObjects();
				int tmpEmployeeCount = tmpemployees == null ? 0 : tmpemployees.length;
				for (int k = 0; k < tmpEmployeeCount; k++) {
					employees.add(tmpemployees[k]);
					// Every second-level node is expected to have at least one child. Element 0 of
					// its employee array is read without a check.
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
			// A node that is not a second-level node is looked up among the first grandchildren
			// instead. Anything else gets no color.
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
			ISolidObject[] directchild = chart.getDirectChild();
			int l_position = -1, l_count = 0;
			boolean startDirectEmployee = false;
			if (directchild != null) {
				for (ISolidObject object : directchild) {
					// Only direct children of node type 7 are counted. The position stops
					// advancing once the node is reached.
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
				if (level >= 3 && cm8 != 0)
					return ColorPalette2.lightTint(getDefaultColor(index));
				return getLevelOrInvertedColor(index);
			}
			int typeCount = JalsaLioLayoutHelper.getNodeCategory(63);
			// The index wraps over the number of categories for this layout, and the range is
			// capped at the same number.
			int count3 = employeeCount > typeCount ? typeCount : employeeCount;
			return getLevelColor(index % typeCount, this.level, count3);
		}
		case 64: {
			if (mode == 0) {
				return getDefaultColor(index);
			} else {
				Color background = getLevelOrInvertedColor(0);
				if (classic)
					background = ColorPalette2.withAlpha(background, 255);
				return background;
			}
		}
		case 66:
		case 67: {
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
				// Colors are capped at three. With three, indexes 0 and 2 swap so the outer nodes
				// exchange colors, while the middle keeps its own.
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
					int tmpIndex = Math.min(index, max - 1);
					if (ColorPalette.isRanged(level))
						return getLevelColor(tmpIndex, this.level, max);
					if (cm8 == 1)
						return ColorPalette2.lightTint(ColorPalette2.getAccentColor(c8 + 1));
					return getLevelColor(tmpIndex, cm8 == 4 ? level - 1 : level, employeeCount);
				}
				return ColorPalette2.lightTint(getFillColor(index));
			}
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
			// At most two colors: index 0 gets the first, and every later index shares the second.
			int count2 = employeeCount > 2 ? 2 : employeeCount;
			return getLevelColor(index > 1 ? 1 : index, this.level, count2);
		}
		case 74: {
			if (mode == 1)
				return getDefaultColor(index);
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
					clojur = getJalsaLioColor(node, 0, 1, position);
				}
				return ColorPalette2.lightTint(clojur);
			}
		}
		case 79: {
			if (mode == 1)
				return getDefaultColor(index);

			if (ColorPalette.isRanged(level) || cm8 == 2 || cm8 == 3)
				return getDefaultColor(index);
			Color clr;
			if (level < 2 || ColorPalette.isSpecial(level))
				clr = getFillColor(index);
			else {
				clr = cm8 == 4 ? getLevelColor(index, this.level - 2, employeeCount)
						: getDefaultColor(index);
			}

			if (cm8 != 4)
				clr = ColorPalette2.lightTint(clr);
			return clr;
		}
		case 80: {
			// In right-to-left layouts the index is mirrored, so with 4 nodes, index 0 becomes 3.
			boolean leftToRightLayout = chart.isLayoutFromLeftToRight();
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

			// Slots 0 and 3 tint lightly, and slots 2 and 4 use the palette level-adjusted and
			// tinted at 5.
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

				// Direct children are counted in pairs after the first one. For example, 7 direct
				// children give 3 entries, and fewer than 3 give none.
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
				// Uses the same pair count as the case above; only mode 2 produces a color here.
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
				// The color range is the number of children under the first first-level node. An
				// empty range gives white.
				int count3 = employee[0].getEmployeeCount();
				if (count3 <= 0)
					return Color.white;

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
				int arrayIndex = -1;
				ISolidObject[] all = chart.getDirectChild();
				boolean startCount = false;
				if (all != null) {
					for (ISolidObject n : all) {
						// The loop counts non-title direct children up to and including the node
						// itself. If the node is absent, arrayIndex ends at the last counted slot.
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
			int count3 = (children == null) ? 1 : children.length + 1;
			// position is clamped to the last slot. count3 includes one extra slot beyond the
			// children.
			int childIndex = position > (count3 - 1) ? (count3 - 1) : position;
			Color clr = getLevelColor(childIndex, this.level, count3);
			int alpha = 50;
			if (classic) {
				// With 4 slots, the alphas are 50, 40, 30 and 20 percent. The last slot is pinned
				// to 20.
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
				// At most four colors in mode 1.
				int count2 = employeeCount > 4 ? 4 : employeeCount;
				return getLevelColor(index, this.level, count2);
			} else {
				Color clr;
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
			if (node.getNodeType() == 3 && node.getJalsaLio_NodeType() == 4) {
				// 列表按 [节点, 模式] 成对存放
				ArrayList arr = collectAllNodes(chart);
				if (arr != null && arr.size() > 0) {
					int childMode = -1;
					// collectAllNodes returns a flat list of alternating node and Integer mode, so
					// the list is stepped by two and the mode is read from j + 1.
					for (int j = 0, cnt = arr.size(); j < cnt; j += 2) {
						if (arr.get(j) == node) {
							childMode = (Integer) arr.get(j + 1);
							break;
						}
					}
					isChild = childMode >= 0;
					// A matched child adopts the mode stored with it, which replaces the caller's
					// mode for the color lookup.
					if (isChild)
						mode = childMode;
				}
			}

			return getChildColor(node, level, mode, isChild, classic);
		}
		case 89: {
			if (ColorPalette.isRanged(this.level) && mode == 1)
				return ColorPalette2.getAccentColor(level == 3 ? 1 : level - 3);
			else
				return getListColor(node, index, mode, position);
		}
		case 91:
		case 92:
		case 96: {
			// Only kind 92 has a title form, and only for type 4 nodes.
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
			// Kinds 91 and 92 are one mode ahead of kind 96, so the mode is shifted down to share
			// the tables below.
			if (kind != 96)
				mode--;
			if (ColorPalette.isRanged(level)) {
				// The accent index is the clamped mode plus level minus 3, wrapped into 1..6. For
				// example, level 5 with mode 4 gives 6, and level 6 with mode 4 gives 7, which
				// wraps to 1.
				int tmpLevel = (mode > 4 ? 4 : mode) + level - 3;
				if (tmpLevel > 6) // 色板共6种颜色，超出时从头取
					tmpLevel -= 6;
				if (mode == 1 && level > 3)
					tmpLevel = level - 3;
				return ColorPalette2.getAccentColor(tmpLevel);
			}
			if (cm8 == 4) {
				// The classic style maps modes 1, 2 and 3 to alphas of 20, 30 and 50 percent. Any
				// other mode gets 70.
				int alpha = mode == 1 ? 20 : mode == 2 ? 30 : mode == 3 ? 50 : 70;
				return ColorPalette2.withAlpha(ColorPalette2.getAccentColor(c8 + 1), percentToAlpha(alpha));
			}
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
				// Here the slot is one lower and the level one lower than for slot 2. Mode 2
				// therefore reads slot 0 at the previous level.
				return getLevelColor(arrayIndex2 - 1, this.level - 1, 4);
			}
			return ColorPalette2.getAccentColor(c8 + 1);
		}
		case 93:
		case 97: {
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
					// The first four direct children are excluded from the color range. Fewer than
					// four children gives no color.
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

			// Only the first first-level node contributes to the list, because the loop is clamped
			// to a single pass.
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
					// The accent index grows with the node index. A null accent falls back to
					// white before tinting.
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
			Color clr = ColorPalette2.getAccentColor((level - 8) / 5 + 1);
			// Slots 2 and 4 tint to 80 and the others to 60.
			if (cm8 != 0 && cm8 != 1 && cm8 != 3)
				return ColorPalette2.tint(clr, 80);
			return ColorPalette2.tint(clr, 60);
		}
		case 105:
		case 112:
		case 109: {
			int maxCount = 5;
			if (kind == 112)
				maxCount = 7;
			else if (kind == 105)
				maxCount = 9;

			// Each of these kinds caps the palette at its own size: 9, 7 or 5 colors.
			int min = employeeCount > maxCount ? maxCount : employeeCount;
			return getLevelColor(index, this.level, min);
		}
		case 106: {
			if (mode == 1) {
				int tmpCount = employeeCount;
				// A node whose hide value is 0 limits the range to three colors.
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
			// Title nodes take slots 1..employeeCount. Every other node shares slot 0.
			int l_index = node.getJalsaLio_NodeType() == 4 ? index + 1 : 0,
					lcnt = employeeCount + 1;
			Color clr = getLevelColor(l_index, this.level, lcnt);
			return clr;
		}
		case 110:
		case 111: {
			if (kind == 110 && !chart.isLayoutFromLeftToRight()) {
				// For right-to-left layouts, two nodes swap, and with 3 or 4 nodes every index
				// except 0 is mirrored. For example, with 4 nodes, index 1 becomes 3.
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
			if (cm8 == 4 && employeeCount > 1) {
				// The classic style fades from 50 percent down to 20 across the nodes. With 4
				// nodes, this gives 50, 40, 30 and 20.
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
					// Index 0 takes its own accent. The remaining nodes share a gradient of
					// employeeCount - 1 entries, so the list is shifted down by one.
					color = clrs[index - 1];
				} else
					color = getLevelColor(index - 1, this.level, employeeCount - 1);
				return ColorPalette2.lightTint(color);
			}
			if (index == 0)
				return ColorPalette2.lightTint(ColorPalette2.getAccentColor(c8 + 1));
			// Slot 3 reads the next level and slot 4 the previous one, with one color fewer than
			// there are nodes.
			return ColorPalette2.lightTint(getLevelColor(index - 1,
					cm8 == 3 ? this.level + 1 : cm8 == 4 ? this.level - 1 : this.level, employeeCount - 1));
		}
		case 119: {
			if (level < 2 || ColorPalette.isSpecial(level))
				return ColorPalette2.lightTint(getFillColor(index));
			if (level == 2)
				return ColorPalette2.lightTint(ColorPalette2.getTextColor(2));
			// The level 3 gradient runs from accent 1 to accent 6 over employeeCount entries.
			// index must be below employeeCount.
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
					// Slots 3 and 4 both read the palette two levels down.
					clojur = getLevelColor(index, cm8 > 2 ? level - 2 : level, employeeCount);
				} else
					clojur = ColorPalette2.getAccentColor(c8 + 1);
			}
			clojur = ColorPalette2.lightTint(clojur);
			// Positions other than 2 are drawn translucent: 45 percent for slot 3 and 60 percent
			// otherwise.
			if (position != 2)
				clojur = ColorPalette2.withAlpha(clojur, percentToAlpha(cm8 == 3 ? 45 : 60));
			return clojur;
		}
		case 121: {
			// Only the first node in mode 0 is colored, across five position slots; everything
			// else uses the background.
			if (index == 0 && mode == 0)
				return getLevelColor(position, this.level, 5);
			return ColorPalette2.getBackgroundColor(level == 2 ? 2 : 1);
		}
		case 122: {
			// Mode 1 draws no color.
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
			// Only the line alpha is converted from a percentage. 70 and 80 are tint amounts.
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
				// Two level and mode pairs share accent 2 instead of following level - 2.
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
				Color clr = getDefaultColor(index);
				return ColorPalette2.withAlpha(
						ColorPalette2.lightTint(clr), classic ? stepAlpha : percentToAlpha(10));
			} else {
				int arrayIndex = index * 2;
				// For position 2 the slot moves one back, onto the odd slot between two nodes.
				// Index 0 has no previous slot and uses its default color.
				if (position == 2) {
					if (arrayIndex == 0) {
						Color clr = getDefaultColor(index);
						return clr;
					} else
						arrayIndex--;
				}

				if (position == 0 || position == 2) {
					// There are 2n - 1 slots: one per node plus one between each neighbouring
					// pair.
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
				// Each node owns four slots, and position is 1-based. Index 1 with position 2
				// gives slot 5 of 4 * employeeCount.
				int total2 = employeeCount * 4;
				return getLevelColor(index * 4 + position - 1, this.level, total2);
			}
		}
		case 134: {
			boolean isTitle = position == 2;
			if (isTitle) {
				Color clojur;
				if (level >= 2 && !ColorPalette.isSpecial(level))
					clojur = getDefaultColor(index);
				else
					clojur = getFillColor(index);
				clojur = ColorPalette2.lightTint(clojur);
				// The classic style applies the step alpha computed at the top for index over the
				// first-level count.
				return classic ? ColorPalette2.withAlpha(clojur, stepAlpha) : clojur;
			}

			// nc is 1 for position 0 and 0 otherwise. Each index then maps to a fixed slot in a
			// table sized by the node count.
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
				// With seven nodes the table is shifted by one within 14 slots, so slot 0 is never
				// used.
				return getLevelColor(nc2 + 1, this.level, 14);
			} else if (employeeCount >= 8) {
				int nc2 = index == 0 ? nc
						: index == 1 ? nc == 0 ? 2 : 4
								: index == 2 ? nc == 0 ? 3 : 5 : index == 3 ? nc == 0 ? 6 : 7
										: index == 4 ? nc == 0 ? 8 : 10 : index == 5 ? 9
												: index == 6 ? 11 : 12;
				// From eight nodes upward the table is the same. Every index above 6 shares slot
				// 12.
				return getLevelColor(nc2, this.level, 13);
			}
			return null;
		}
		// Any kind not listed uses the node's default color.
		default:
			return getDefaultColor(index);
		}
	}
}
