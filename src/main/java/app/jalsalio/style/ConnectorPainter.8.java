package app.jalsalio.style;

import game.commonkit.CellAttributes;
import game.commonkit.CellAttributes2;
import game.commonkit.CellAttributes3;
import emo.doors.AttrTable;
import emo.doors.DoorsUtil;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;

import app.shape.edit.AttLibUtil;
import app.listformat.ListFormatUtil;
import app.listformat.ShapeAttributes;
import app.shape.ShapeObject;
import app.shape.ShapeUtil;
import app.shape.JalsaLioShape;
import app.layout4.LayoutRules;
import app.theme.color.StyleTheme;
import app.view.layout.DrawObject;

import java.awt.Color;

/**
 * JalsaLio 样式检测与颜色应用。
 */
public class ConnectorPainter {

	// ==================== 样式常量表 ====================
	public static final int FLAG_FILL = 0x01;
	public static final int FLAG_LINE = 0x02;
	public static final int MODE_NONE = 0;
	public static final int FLAG_ALPHA = 0x01;
	public static final int KIND_1 = 1;
	public static final int KIND_3 = 3;
	public static final int KIND_4 = 4;


	// ==================== [公开] 检测属性是否与默认值不一致 ====================
	public boolean hasAttributeMismatch(int kind, int level, int variant, int mode, int attributeType, ISolidObject obj) {
		// A missing object or attribute table is treated as differing from the defaults, so
		// callers re-apply the style.
		if (obj == null) {
			return true;
		}
		AttrTable attLib = obj.getShareAttLib();
		if (attLib == null) {
			return true;
		}

		ISolidObject[] objs = new ISolidObject[]{obj};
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
				// The text anchor is compared only for nodes of type 4; every other node type
				// reports no mismatch for this attribute.
				if (obj.getJalsaLio_NodeType() != 4) {
					return false;
				}
				return CellAttributes.getTextAnchor(attLib, obj.getTextAttRow(), obj.getTextAttLib())
						!= getAnchorMode(kind, level, mode, ((ShapeObject) obj).isVerticalText() || ((ShapeObject) obj).isRotatedText());
			}

			case 5:
			{
				int shapeTypeVal = obj.getShapeType();
				// Line and connector shapes carry no fill, so they never report a fill mismatch.
				if (ShapeUtil.isLineShape(shapeTypeVal, true) || ShapeUtil.isConnectorShape(shapeTypeVal)) {
					return false;
				}
				int filledJalsaLioDrawMode = AttLibUtil.getFillMode(objs);
				int alignIndex = getDrawMode(obj, kind, level, variant);
				// When neither the stored nor the expected fill mode is positive, there is no fill
				// to compare, so nothing differs.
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
					// Alpha converts to a transparency percentage: alpha 255 gives 0, alpha 0
					// gives 100, and alpha 128 gives about 49.8.
					float expectedAlphaPercent = 100.0f - expectedColor.getAlpha() * 100 / 255.0f;
					// Fill transparency is allowed a gap just under one percent, wider than the
					// half-percent used for lines.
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

					// The stored gradient matches only when it has exactly one flag, colour and
					// position per expected stop, type 0, and direction values 0 and 270.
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
						// Stop colours are compared as full ARGB ints, so a change in alpha alone
						// counts as a mismatch, unlike the solid fill path, which checks RGB first
						// and then transparency.
						if (curColors[i] != expectedColors[i].getRGB()) {
							return true;
						}
					}
					return false;
				}
				// A fill mode other than 1 or 2 that still matches the expected mode is always
				// reported as a mismatch.
				return true;
			}

			case 6:
			{
				int curVis = AttLibUtil.getLineMode(attLib, objs);
				int expectedVis = hasColor(obj, kind, level, variant);
				if (curVis != expectedVis) {
					return true;
				}
				// Both sides agree that there is no line, so colour and transparency are not
				// checked.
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
				// The type check repeats the one above; beyond it only the shadow RGB is compared,
				// so a different shadow alpha alone never counts as a mismatch here.
				if (!expected[0].equals(curShadow[0]) || !colorsEqual((Color) expected[1], (Color) curShadow[1])) {
					return true;
				}
				float[] curArr = (float[]) curShadow[2];
				float cAngle = curArr[0], cDist = curArr[1], cSize = curArr[2],
						cBlur = curArr[3], cOpacity = curArr[4];
				float[] expArr = (float[]) expected[2];
				// The expected shadow array uses its own layout: angle, distance, size, blur and
				// opacity sit at 1, 2, 6, 7 and 8, while the stored array keeps them at 0 to 4.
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
				boolean[] set = CellAttributes.getMarginFlags(
						obj.getShareAttLib(), obj.getTextAttRow(), obj.getTextAttLib());
				// Only margins flagged as set are compared; when none is set, the default insets
				// apply and nothing differs.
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
				// A fill pattern index of 0 or more means a pattern is present, which the default
				// style never has.
				return CellAttributes3.getFillPattern(attLib, obj.getFillAttRow(), obj.getPaintFillLib()) >= 0;
		}
		// An attribute type outside 0 to 15 is reported as a mismatch.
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
		int shadowType = ListFormatUtil.getShadowType(attLib, shadowArt, shadowAttLib);
		Color shadowColor = ListFormatUtil.getShadowColor(attLib, shadowArt, shadowAttLib);

		int colorAlpha = ListFormatUtil.getShadowColorAlpha(attLib, shadowArt, shadowAttLib);
		float angle = ListFormatUtil.getShadowAngle(attLib, shadowArt, shadowAttLib);
		float distance = ListFormatUtil.getShadowDistance(attLib, shadowArt, shadowAttLib);
		float width = ListFormatUtil.getShadowWidth(attLib, shadowArt, shadowAttLib);
		float height = ListFormatUtil.getShadowHeight(attLib, shadowArt, shadowAttLib);
		float opacity = ListFormatUtil.getShadowOpacity(attLib, shadowArt, shadowAttLib);
		// The colour alpha is stored as a float at index 0 next to the geometric values, and the
		// opacity sits last at index 5.
		float[] shadowParams = new float[]{colorAlpha, angle, distance, width, height, opacity};
		return new Object[]{shadowType, shadowColor, shadowParams};
	}

	// ==================== [公开] 按标志数组逐项检测全部属性 ====================
	public boolean[] getMismatchFlags(int[] flags, ISolidObject obj) {
		boolean[] result = new boolean[16];
		// There are 16 attribute types, matching the cases in hasAttributeMismatch.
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
		// The comparison is strict, so a difference exactly equal to the tolerance counts as
		// unequal.
		return Math.abs(actual - expected) < tolerance;
	}

	public int defaultValue(int kind, int level, int variant) {
		return 0;
	}

	// ==================== [公开] 样式决策方法 ====================

	public static boolean shouldHideNode(JalsaLioShape parent, ISolidObject obj) {
		// Nodes can be hidden only under style 3 with a solid colour scheme; the colour type is
		// stored one-based and is shifted to zero-based here.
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
				// For layout 53, every node except those led by the parent itself is hidden.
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

		int type = aParent.getJalsaLio_Type();
		int clrType = aParent.getJalsaLio_ColorType() - 1;
		switch (type) {
			case 9:
			case 10: {
				ISolidObject[] nodes = collectNodes(aParent);
				int nodeIndex = -1;
				int totalNodes = nodes.length;
				// The node's index in depth-first order selects its colour, so adding or
				// reordering nodes shifts the colours of the nodes after it.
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
		// Only type-5 nodes are collected, but the walk still descends through every child so
		// nested type-5 nodes are found.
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
		if (nodes == null || !hasColorSettings(aParent)) {
			return;
		}

		int length = nodes.length;
		int layoutType = aParent.getJalsaLio_Type();
		int schemeType = aParent.getJalsaLio_ColorType();
		int variant = aParent.getJalsaLio_Style();
		// Colour type and style are stored one-based and are passed zero-based here.
		ConnectorPainter params = new ConnectorPainter(layoutType, schemeType - 1, variant - 1, aParent);
		// The layout is prepared before the node positions are read in the loop below.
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
				// A node with no computed colour falls back to white, so every non-null node
				// receives a colour.
				fillClr = Color.WHITE;
			}
			if (fillClr != null) {
				obj.setJalsaLioColor(0, fillClr == null ? -1 : fillClr.getRGB());
			}
		}
	}

	public static void refreshJalsaLioColors(IShapeMediator mediator, JalsaLioShape aParent, boolean setPalette,
	                                         boolean createPalette) {
		if (aParent == null || !aParent.isJalsaLioCan()) {
			return;
		}

		ISolidObject[] nodes = aParent.getDirectChild();
		// The first child must be non-null; later null children are skipped inside the loops.
		if (nodes == null || nodes.length == 0 || (ShapeObject) nodes[0] == null) {
			return;
		}

		int length = nodes.length;

		AttrTable attLib = aParent.getShareAttLib();
		int attRow = aParent.getFillAttRow();
		int attLib2 = aParent.getPaintFillLib();
		// Operator 1 marks the palette as set and -1 clears it; the same flag decides below
		// whether colours are re-applied or removed.
		int operator = setPalette ? 1 : -1;

		if (createPalette) {
			// Writing attribute -626 returns the index of the updated fill row, which the parent
			// must store or it keeps pointing to the old row.
			int color = attLib.setValue(attRow, attLib2, -626, operator);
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
		int color = aParent.getShareAttLib().getValue(aParent.getFillAttRow(), aParent.getPaintFillLib(), -626);
		// Only a valid, positive value of attribute -626 counts as having colour settings.
		return DoorsUtil.isValid(color) ? color > 0 : false;
	}
}
