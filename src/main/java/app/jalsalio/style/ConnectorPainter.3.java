package app.jalsalio.style;

import emo.interfaces.graphics.ISolidObject;
import app.shape.ShapeUtil;
import app.shape.JalsaLioShape;

import java.awt.Color;
import java.util.ArrayList;

/**
 * 根据智慧图形的样式与层次计算节点颜色
 */
public class ConnectorPainter {

	public static final int FLAG_ALPHA = 1;
	public static final int FLAG_TINT = 2;
	public static final int FLAG_NONE = 0;
	public static final int KIND_1 = 1;
	public static final int KIND_4 = 4;
	public static final int KIND_9 = 9;
	public static final int KIND_10 = 10;
	public static final int KIND_11 = 11;
	public static final int KIND_12 = 12;
	public static final int KIND_13 = 13;

	private JalsaLioShape chart;
	private int kind, level;
	private int flag, employeeCount;
	
	public Color resolveColor(ISolidObject object, int index, int phase, int itemStatus) {

		// Hidden nodes and fully transparent nodes return null before any kind-specific rule runs.
		// Callers must therefore accept a null colour as "paint nothing".
		if (!shouldShowNode(object, index, phase, itemStatus)) {
			return null;
		}
		
		if (getOpacity(object, index, phase, itemStatus) == 0.0F) {
			return null;
		}

		Color c = null;
		int style = level;
		int num = style - 8;
		// Styles from 8 upward are read as groups of five: anotherLevel is the position inside a
		// group (0 to 4) and cycle is the group number. For example, style 17 gives num 9,
		// anotherLevel 4 and cycle 1, so accent colour 2 is used below. Styles under 8 set both
		// values to -1.
		int anotherLevel = num >= 0 ? (num % 5) : -1;
		int cycle = num >= 0 ? (num / 5) : -1;
		// Only the last variant of each five-style group (anotherLevel 4) is treated as the alpha
		// variant. Some kinds then fade the colour by node position.
		boolean hasAlpha = (anotherLevel == 4);

		// Every case below writes c or leaves it null. A case that only sets c under some phase
		// (37, 55, 59, 61, 65, 78, 79) returns null for every other phase. Case 124 always returns
		// null.
		switch (kind) {
		case 4:
			if (style < 2 || ColorPalette.isSpecial(style)) {
				c = getFillColor(index);
			} else {
				c = getDefaultColor(index);
				if (phase != 1) {
					if (ColorPalette.isRanged(style)) {
						// Style 3 maps to accent 2. Other ranged styles map to style minus 2.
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
			if (phase == 1 || style < 2 || ColorPalette.isSpecial(style)) {
				c = getFillColor(index);
			} else {
				c = getJalsaLioColor(object, index, 1, itemStatus);
			}
			break;
		case 7:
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
				if (style == 2) {
					c = ColorPalette2.getTextColor(2);
				} else if (phase == 1) {
					c = getJalsaLioColor(object, index, phase, -1);
				} else {
					ISolidObject[] tempObjs = chart.getEmployeeObjects();
					if (tempObjs == null || index >= tempObjs.length) {
						c = getFillColor(index);
						break;
					}

					// The target's position is counted across the grandchildren of all top-level
					// employees. size counts every grandchild slot, even after the target is
					// found, so the level colour spreads over the whole set. For example, parents
					// with 2 and 3 children give size 5, and a match on the first child of the
					// second parent gives index2 2.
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
						// Once the target is found, only the total still needs adding up. index2
						// stops advancing, so it keeps the target's position.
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
								// A grandchild counts as the target when its first own employee is
								// the object being painted, not when the grandchild itself is.
								if (tempObjs3[0] == object) {
									isTarget = true;
									break;
								}
							}
						}
					}
					// If no match is found, index2 ends at the last counted slot and is still
					// passed to getLevelColor.
					c = getLevelColor(index2, style, size);
				} 
			}
			break;
		case 10:
			if (style < 2 || ColorPalette.isSpecial(style)) {
				c = getFillColor(index);
				if (phase == 2 && itemStatus == 1) {
					// Status 1 in phase 2 makes the fill colour slightly translucent.
					c = ColorPalette2.withAlpha(c, 229);
				}
			} else {
				// Status 0 in phase 2 is painted like phase 1. Other phases keep their own colour
				// but are made slightly translucent.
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
				c = (style == 2 || ColorPalette.isRanged(style) || (anotherLevel == 1) ? getJalsaLioColor(object, index,
						phase, itemStatus) : getFillColor(index));
			}
			break;
		case 12:
		case 13:
			// Status 0 means the node gets no fill for both kinds 12 and 13.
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
					// Style 5 maps to accent 2. Other ranged styles map to style minus 2.
					int anotherStyle = (style == 5) ? 2 : style - 2;
					c = ColorPalette2.getAccentColor(anotherStyle);
				} else {
					c = ColorPalette2.getAccentColor(cycle + 1);
					if (hasAlpha) {
						// The alpha step depends on the node's position among employeeCount nodes,
						// so nodes fade progressively.
						int step = ColorPalette2.getStepValue(index, employeeCount);
						c = ColorPalette2.withAlpha(c, step);
					}
				}
			} else {
				c = getFillColor(index);
			}
			break;
		case 30: // 层次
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
			// For kind 26, later variants (anotherLevel above 1) always use the background colour,
			// whatever the phase.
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
			if (style >= 2 && !ColorPalette.isSpecial(style)) {
				c = getJalsaLioColor(object, index, 1, itemStatus);
			} else c = getFillColor(index);
			break;
		case 25:
			if (style >= 2 && !ColorPalette.isSpecial(style)) {
				if (itemStatus == 7) {
					c = getDefaultColor(index);
					break;
				}
				c = getJalsaLioColor(object, index, phase, itemStatus);
			} else c = getFillColor(index);
			break;
		case 31:
			if (phase == 1) {
				c = getFillColor(index);
				break;
			}

			if (style < 2 || ColorPalette.isSpecial(style)) {
				c = getFillColor(index);
			} else if (phase == 2) {
				c = getJalsaLioColor(object, index, 1, itemStatus);
			} else if (ColorPalette.isRanged(style)) {
				c = ColorPalette2.getAccentColor(style - 1);
			} else if (style == 2) {
				c = ColorPalette2.getTextColor(2);
			} else {
				c = ColorPalette2.getAccentColor(cycle + 1);
				if (anotherLevel != 1) {
					// Variant 2 is tinted by 10 and later variants by 20. Variant 1 keeps the
					// plain accent colour, and variant 0 is also tinted by 20.
					c = ColorPalette2.tint(c, anotherLevel == 2 ? 10 : 20);
				}
			}
			break;
		case 32: {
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
			if (phase == 2) {
				int nodeType = object.getJalsaLio_NodeType();
				// In phase 2, only node types 6 and 7 are painted. All other node types are left
				// unfilled.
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
				ISolidObject[] tempDirectChilds = chart.getEmployeeObjects();
				int n = (tempDirectChilds == null) ? 0 : tempDirectChilds.length;
				boolean b34 = false;
				int otherIndex = -1;
				ISolidObject otherParent;
				int k, m, x = 0;
				for (k = 0; k < n; k++) {
					otherParent = tempDirectChilds[k];
					// Parents with a non-zero hide flag are skipped entirely. Their children
					// neither count towards the total nor shift the target's position.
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
			if (phase == 1) {
				c = getFillColor(index);
			}
			break;
		case 38: {
			if (style >= 2 && !ColorPalette.isSpecial(style)) {
				c = getJalsaLioColor(object, index, phase, itemStatus);
			} else c = getFillColor(index);
		}
			break;
		case 39:
			if (style == 2 && phase == 2) {
				c = ColorPalette2.getTextColor(2);
			} else {
				c = getFillColor(index);
			}
			break;
		case 40:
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
			if (style == 2 && phase == 2 && itemStatus == 0) {
				c = getJalsaLioColor(object, index, 1, itemStatus);
			} else if (phase == 2 && itemStatus == 1) {
				c = null;
			} else {
				c = getFillColor(index);
			}
			break;
		case 42:
			if (phase == 1) {
				c = getFillColor(index);
			} else if (itemStatus == 1) {
				if (style >= 2 && !ColorPalette.isSpecial(style)) {
					c = getDefaultColor(index);
				} else c = getFillColor(index);
			} else c = null;
			break;
		case 51:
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
						// total counts visible parents that have children, not the children
						// themselves. targetIndex is the position of the parent whose first child
						// is the object.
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
				// Falls back to the phase-1 smart-art colour when nothing was counted or the
				// object was not found as a first child.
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
				// From style 9 up, variants 2 to 4 replace the smart-art colour with a nearly
				// opaque background colour.
				if (style > 8 && anotherLevel >= 2) {
					c = ColorPalette2.withAlpha(ColorPalette2.getBackgroundColor(1), 229);
				}
			}
			break;
		case 52:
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
			if (phase == 1) {
				c = getFillColor(index);
			} else if (style < 3 || ColorPalette.isSpecial(style)) {
				// Recurses with phase 1, which always takes the first branch above. The recursion
				// therefore ends after one extra call and yields the fill colour, after the
				// visibility checks run again.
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
			// All grandchildren are flattened first so that the target's position and the total
			// size come from the same list.
			ArrayList<ISolidObject> allChilds = new ArrayList<>();
			ISolidObject tempChild = null;
			// A null entry in the top-level array is not skipped here, unlike the loops in other
			// kinds.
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
			// An object that is not among the grandchildren gets no colour at all.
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

			// All style branches of this kind end with the same alpha, so the chosen base colour
			// is always made translucent.
			c = ColorPalette2.withAlpha(c, percentToAlpha(10));
		}
			break;
		case 60:
			if (phase == 1) {
				c = getFillColor(index);
			} else if (style < 2 || ColorPalette.isSpecial(style)) {
				c = getFillColor(index);
			} else {
				c = getPreviousLevelColor(index);
			}
			break;
		case 62:
			if (phase == 1 || phase == 2) {
				c = getFillColor(index);
			} else if (style < 2 || ColorPalette.isSpecial(style)) {
				c = getFillColor(index);
			} else {
				c = getJalsaLioColor(object, index, phase, itemStatus);
			}
			break;
		case 64:
			c = (phase == 2 ? ColorPalette2.getBackgroundColor((style == 2) ? 2 : 1) : getFillColor(index));
			break;
		case 66:
		case 67:
		case 69: {
			int nodeType = object.getJalsaLio_NodeType();
			// For these three kinds, only node type 4 gets a colour. Every other node type returns
			// null.
			if (nodeType != 4) {
				c = null; // 不显示圆点
				break;
			}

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
						// Only the first three root nodes take part. A parent counts only when it
						// has at least two children, so single-child parents add nothing to the
						// total.
						for (int j = 0, t = Math.min(tempObjs.length/* 最多处理3个根节点 */, 3); j < t; j++) {
							ISolidObject tempParent = tempObjs[j];
							if (tempParent.getHide() != 0) {
								continue;
							}
							ISolidObject[] tempChildList = tempParent.getEmployeeObjects();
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
					// The phase-1 smart-art colour is used when no parent qualified or the object
					// is not the first child of a counted parent.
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
			// Node type 4 always takes the fill colour. Other types depend on status first and
			// only then on style.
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
			if (phase == 1 || style < 2 || ColorPalette.isSpecial(style)) {
				c = getFillColor(index);
			} else {
				if (anotherLevel == 4) {
					// The alpha variant spreads colours by employee index over the whole employee
					// count, with the style shifted down by two.
					c = getLevelColor(index, level - 2, employeeCount);
				} else c = getJalsaLioColor(object, index, phase, itemStatus);
			}
			break;
		case 78:
		case 79:
			if (phase == 1) {
				c = getFillColor(index);
			} else {
				c = null;
			}
			break;
		case 82:
			c = (phase == 3 ? null : getFillColor(index));
			break;
		case 83:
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
				// Variants 0 and 1 are darkened by 20 percent, variant 2 is tinted by 3, and later
				// variants are tinted by 20.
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
			if (itemStatus == -1) {
				c = null;
			} else {
				c = getFillColor(index);
			}
			break;
		case 86:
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

				int anotherStyle = (style - 3);
				if (phase == 3) {
					if (style == 7) {
						c = ColorPalette2.getAccentColor(1);
					} else {
						anotherStyle = (style - 3 + 1);
						// In phase 3, styles other than 7 are shifted one step further along a
						// fixed five-step range before the level colour is taken.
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
				c = getChildColor(object.getTargetObject(), style, phase, false, hasAlpha);
			} else {
				c = getFillColor(index);

				// Only styles 4 to 7 use this rule. Nodes of type 3 that belong to the employee at
				// this index take the second background colour.
				if (style > 3 && style < 8) {
					if (object != null && object.getNodeType() == 3) {
						ISolidObject tempObj = getEmployeeAt(index);
						// Membership is tested by scanning the employee's own employees for this
						// exact object.
						boolean same = tempObj != null && containsObject(tempObj.getEmployeeObjects(), object);
						if (same) {
							c = ColorPalette2.getBackgroundColor(2);
						}
					}
				}
			}
			break;
		case 89 :
			if (style < 2 || ColorPalette.isSpecial(style)) {
				c = getFillColor(index);
				break;
			}

			if (ShapeUtil.isBitmapShape(object)) {
				// Bitmap nodes take the colour of their target object one phase further on.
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
				// Ranged styles in phase 2 map style 3 to accent 1 and other styles to style minus
				// 3. Otherwise the leader's list colour is used.
				if (ColorPalette.isRanged(level) && phase == 2) {
					int anotherStyle = (style == 3) ? 1 : (style - 3);
					c = ColorPalette2.getAccentColor(anotherStyle);
				} else {
					c = getListColor(object.getLeaderObject(), index, phase, 0);
				}
			}
			break;
		case 90:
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
				// The bitmap test is always false here, because bitmap nodes left this case above.
				// The offset is therefore always 2.
				c = ColorPalette2.getAccentColor(style - (ShapeUtil.isBitmapShape(object) ? 1 : 2));
			} else {
				c = getLevelColor(0, style, 1);
			}
			break;
		case 91: {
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

			// Passes a null object and advances the phase by one. The colour then depends only on
			// index, phase and status, not on this node.
			c = getJalsaLioColor(null, index, phase + 1, itemStatus);
		}
			break;
		case 92: {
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

				c = getJalsaLioColor(null, index, phase, itemStatus);
			} else {
				c = getFillColor(index);
			}
			break;
		case 98:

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
					// Each employee owns two slots in the level range: an even slot for itself and
					// the next odd slot when itemStatus is 2. For example, index 3 with 5
					// employees gives slot 6 or 7 out of 10.
					int total = employeeCount * 2, targetIndex = index * 2;
					if (itemStatus == 2) {
						targetIndex++;
					}
					// Uses level rather than style here. The two are equal, since style is
					// assigned from level at the start.
					c = getLevelColor(targetIndex, level, total);
				}
			} else {
				c = ColorPalette2.getAccentColor(cycle + 1);
			}
			break;
		case 101:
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
			if (phase == 1 && style == 2) {
				c = ColorPalette2.getTextColor(2);
			} else {
				c = getFillColor(index);
			}
			break;
		case 104: {
			c = (phase == 0 ? ColorPalette2.getBackgroundColor((style == 2) ? 2 : 1) : getFillColor(index));
		}
			break;
		case 106:
			if (phase == 1) {
				c = getFillColor(index);
			} else if (style < 2) {
				c = getFillColor(index);
			} else if (style == 2) {
				c = ColorPalette2.getTextColor(2);
			} else {
				if (anotherLevel != 0 && anotherLevel != 1 && anotherLevel != 4) {
					ISolidObject[] tempParents = chart.getEmployeeObjects();
					// Only the first three root nodes are scanned, and every child is counted
					// whether or not it is hidden.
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
					// The default colour is used when the target is not among the children of the
					// first three roots.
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
			// Statuses 1 and 2 take fill colours before any style rule applies. Only style 2 with
			// status 1 uses the text colour.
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
				// Only the alpha variant fades by node position. The other variants keep the full
				// accent colour.
				if (anotherLevel == 4) {
					c = ColorPalette2.withAlpha(c, ColorPalette2.getStepValue(index, employeeCount));
				}
			}
		}
			break;
		case 123: {
			c = (phase == 2 ? null : getFillColor(index));
		}
			break;
		case 124:
			break;
		case 114:
			if (phase == 1 && (style < 2 || ColorPalette.isSpecial(style))) {
				c = ColorPalette2.getBackgroundColor(1);
			} else {
				c = getFillColor(index);
			}
			break;
		case 115:
			if (phase == 0) {
				c = null;
			} else {
				c = getFillColor(index);
			}
			break;
		case 116:
		case 117: {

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
			if (style == 2) {
				c = ColorPalette2.getTextColor(2);
				break;
			}
			c = getFillColor(index);
		}
			break;
		case 119:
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
			if (style < 2 || ColorPalette.isSpecial(style)) {
				c = getFillColor(index);
				break;
			}
			if (style == 2) {
				c = ColorPalette2.getTextColor(2);
				break;
			}
			if (index == 0 && phase == 0) {
				c = getJalsaLioColor(object, index, phase, itemStatus);
				break;
			}

			// Counts direct children that are neither assistant objects nor of node type 4.
			// targetIndex stops advancing after the object's own slot, so it marks the object's
			// position among the counted children.
			ISolidObject[] dirObjs = chart.getDirectChild();
			ISolidObject[] targetObjs = chart.getAssistObjects();

			int size = 0, targetIndex = -1;
			boolean b121 = false;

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

					// The index is advanced before the equality test, so the matching child's own
					// slot is included. For example, a match on the third counted child gives 2.
					if (!b121) {
						targetIndex++;
					}

					if (dirObj == object) {
						b121 = true;
					}
				}
			}

			// If the object is not among the counted children, targetIndex equals size minus 1, or
			// -1 when nothing was counted.
			c = getLevelColor(targetIndex, level, size);
		}
			break;
		case 125:
		case 126:
			if (style == 2 && phase == 2) {
				c = ColorPalette2.getTextColor(2);
			} else {
				c = getFillColor(index);
			}
			break;
		case 127:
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
			if (style == 2) {
				c = ColorPalette2.getTextColor(2);
			} else if (style >= 2 && !ColorPalette.isSpecial(style)) {
				c = getJalsaLioColor(object, index, phase, itemStatus);
			} else c = getFillColor(index);
		}
			break;
		case 130: {
			if (style >= 2 && !ColorPalette.isSpecial(style)) {
				if (itemStatus == 1) {
					c = getFillColor(index);
				} else {
					// For style 7 in phase 1, every node takes the colour of index 0, so all such
					// nodes share one colour.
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

			if (ColorPalette.isRanged(style)) {
				c = getJalsaLioColor(object, index, phase, itemStatus);
			} else if (style == 0) {
				c = ColorPalette2.getTextColor(1);
			} else if (style == 1) {
				c = getFillColor(index);
				// In phase 1, style 1 keeps the fill colour. Other phases switch to the text
				// colour.
				if (phase == 1) {
					break;
				}
				c = ColorPalette2.getTextColor(2);
			} else if (style == 2) {
				c = ColorPalette2.getTextColor(2);
			} else if (anotherLevel == 0 || anotherLevel == 1) {
				c = ColorPalette2.getAccentColor(cycle + 1);
			} else {
				// Non-first variants reuse the phase-1 colour with status 1, whatever the actual
				// phase and status are.
				c = getJalsaLioColor(object, index, 1, 1);
			}
		}
			break;
		case 132: {
			if (ColorPalette.isRanged(style)) {
				c = (itemStatus == 0 ? getJalsaLioColor(object, index, phase, itemStatus)
						: ColorPalette2.getAccentColor(style - 2));
			} else if (style == 0) {
				c = ColorPalette2.getTextColor(1);
			} else if (style == 1) {
				c = getFillColor(index);
				// Nodes with a non-zero status are darkened by 20 percent so that they stand out
				// from status-0 nodes.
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
			if (style >= 2 && !ColorPalette.isSpecial(style)) {
				if (itemStatus == 2) {
					c = getFillColor(index);
				} else {
					c = getJalsaLioColor(object, index, phase, itemStatus);
				}
			} else c = getFillColor(index);
			break;
		default:
			c = getFillColor(index);
			break;
		}
		return c;
	}

}
