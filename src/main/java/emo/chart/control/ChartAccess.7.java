package emo.chart.control;

import game.commonkit.CommonKit;
import game.commonkit.SheetUtils;
import game.commonkit.ShapeObjectUtils;
import emo.doors.DoorData;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;

import app.api.control.base.DocumentController;
import app.chart.data.ChartUtil;
import chart.render.AbstractCellRenderer;
import chart.render.BitFields;
import chart.render.ChartColors;
import app.doc.util.EditorHelper;
import app.shape.edit.BarcodeUtils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Arc2D;
import java.util.ArrayList;

public class ChartAccess implements DocumentController {

	/**
	 * 控制器 handle 选中框到画布边界的距离
	 */
	public static int margin = 3;

	private static Color color = new Color(0x577ca4);

	/**
	 * The entries start out null, and updateHandleCursor calls setBounds on all eight without a
	 * check, so they must be assigned first. Entry i maps to hit count i + 1. Entries 0 to 3 are
	 * the NW, SW, NE and SE corners; 4 to 7 are the N, W, S and E edge midpoints.
	 */
	public static Rectangle[] handles = new Rectangle[8];

	/**
	 * 根据边中点 handle 的拖拽位置调整矩形
	 */
	private static void draggOverCanvasRect(Rectangle selectRect, Rectangle rect, int width, int height, Point pt,
			int hitCount, int anchorX, int anchorY) {
		// Hit counts 5 to 8 are the top, left, bottom and right edge handles, and the anchor is
		// the opposite edge. The rectangle keeps the given size and flips to the other side of the
		// anchor once the pointer crosses it. For example, with anchorY = 200 and height = 50,
		// pt.y = 120 gives y = 150, and pt.y = 230 gives y = 200. Other hit counts leave rect
		// unchanged.
		switch (hitCount) {
		case 5:
			rect.x = selectRect.x;
			rect.y = anchorY - height;
			rect.width = selectRect.width;
			rect.height = height;
			if (pt.y > anchorY) {
				rect.y = anchorY;
				rect.height = height;
			}
			break;
		case 6:
			rect.x = anchorX - width;
			rect.y = selectRect.y;
			rect.width = width;
			rect.height = selectRect.height;
			if (pt.x > anchorX) {
				rect.x = anchorX;
			}
			break;
		case 7:
			rect.x = selectRect.x;
			rect.y = selectRect.y;
			rect.width = selectRect.width;
			rect.height = height;
			if (pt.y < anchorY) {
				rect.y = anchorY - height;
			}
			break;
		case 8:
			rect.x = anchorX;
			rect.y = selectRect.y;
			rect.width = width;
			rect.height = selectRect.height;
			if (pt.x < anchorX) {
				rect.x = anchorX - width;
			}
			break;
		}
	}

	/**
	 * 确保拖动后的图表不超出画布边界，并保证最小尺寸
	 */
	private static void checkDraggedDrawArea(ChartControl control, Rectangle rect, int disX, int disY, int leftInset,
			int topInset, int bottomInset, int rightInset) {
		// These two values serve as the canvas width and height here, as they do in mode 0 of
		// updateHandleCursor.
		int winXMax = control.getDragMode();
		int winYMax = control.getSnapMode();

		// Corner cases must be tested before single-edge cases, or a corner overshoot would clamp
		// only one axis. disX/disY is the fixed corner, and the size is rebuilt from it. For
		// example, with margin 3, disX = 100 and rect.x = -5, the result is x = 3 and width = 97.
		if ((rect.x < margin) && (rect.y < margin)) {
			// 在左上角越过边界线
			rect.x = margin;
			rect.y = margin;
			rect.width = Math.abs(margin - disX);
			rect.height = Math.abs(margin - disY);
		} else if ((rect.x < margin) && (rect.y + rect.height > (winYMax - margin))) {
			// 在左下角越过边界线
			rect.x = margin;
			rect.y = disY;
			rect.width = Math.abs(margin - disX);
			rect.height = Math.abs((winYMax - margin) - disY);
		} else if (rect.x < margin) {
			rect.x = margin;
			rect.width = Math.abs(margin - disX);
		} else if ((rect.y < margin) && (rect.x + rect.width > (winXMax - margin))) {
			// 在右上角越过边界线
			rect.x = disX;
			rect.y = margin;
			rect.width = (winXMax - margin - disX);
			rect.height = disY - margin;
		} else if (rect.y < margin) {
			rect.y = margin;
			rect.height = Math.abs(margin - disY);
		} else if ((rect.x + rect.width > (winXMax - margin)) && (rect.y + rect.height > (winYMax - margin))) {
			// 在右下角越过边界线
			rect.width = (winXMax - margin - disX);
			rect.height = (winYMax - margin - disY);
		} else if (rect.x + rect.width > (winXMax - margin)) {
			rect.width = (winXMax - margin - disX);
		} else if (rect.y + rect.height > (winYMax - margin)) {
			rect.height = (winYMax - margin - disY);
		}

		int activeMode = control.getFillMode();

		// Mode 1 enforces a minimum of margin + insets + 10 (13 when called from
		// dragEditableUnderCanvas). It then shifts the rectangle back inside, because growing to
		// the minimum can push it past the right or bottom edge. Mode 2 only keeps each side at
		// least 1. Other modes have no minimum.
		if (activeMode == 1) {
			if (rect.width < (margin + leftInset + rightInset + 10)) {
				rect.width = margin + leftInset + rightInset + 10;
			}
			if (rect.height < (margin + topInset + bottomInset + 10)) {
				rect.height = margin + topInset + bottomInset + 10;
			}
			if (rect.x + rect.width > winXMax - margin) {
				rect.x = winXMax - margin - rect.width;
			}
			if (rect.y + rect.height > winYMax - margin) {
				rect.y = winYMax - margin - rect.height;
			}
		} else if (activeMode == 2) {
			if (rect.width <= 1) {
				rect.width = 1;
			}
			if (rect.height <= 1) {
				rect.height = 1;
			}
		}
	}

	/**
	 * 拖拽角上的 handle 时调整矩形, 并限制在画布内
	 *
	 * @param isFixHiKi 保持高宽比
	 */
	private static void dragEditableUnderCanvas(Rectangle selectRect, Rectangle rect, Point pt, int hitCount,
			ChartControl control, boolean isFixHiKi) {
		AuxHandleSet handles = control.getAuxHandles();

		int disY = 0;
		int disX = 0;

		int movex = handles.getOffsetX();
		int movey = handles.getOffsetY();

		if (movex < margin) {
			movex = margin;
		}

		if (movey < margin) {
			movey = margin;
		}

		// 取与被拖拽角相对的固定点
		if (hitCount == 1) {
			disX = selectRect.x + selectRect.width + movex;
			disY = selectRect.y + selectRect.height + movey;
		} else if (hitCount == 2) {
			disX = selectRect.x + selectRect.width + movex;
			disY = selectRect.y + movey;
		} else if (hitCount == 3) {
			disX = selectRect.x + movex;
			disY = selectRect.y + selectRect.height + movey;
		} else if (hitCount == 4) {
			disX = selectRect.x + movex;
			disY = selectRect.y + movey;
		}
		int offsetX, offsetY;
		offsetX = Math.abs(pt.x - disX);
		offsetY = Math.abs(pt.y - disY);
		int startX, endX, enY, startY;
		if (!isFixHiKi) {
			// Without the ratio branch, the larger pointer distance is used on both axes. For
			// example, offsets 40 and 25 set both startX and endX to 40.
			startX = offsetX > offsetY ? offsetX : offsetY;
			endX = startX;
		} else {
			// The selection width must be non-zero. For a 200x100 selection, yPorX is 0.5. With
			// offsets 80 and 30, startY is 40, which is greater than 30, so endX = 40 and startX =
			// enY = 80. The corner keeps the 2:1 shape.
			double yPorX = selectRect.height * 1.0 / selectRect.width * 1.0;
			startY = (int) (offsetX * yPorX);
			if (startY > offsetY) {
				endX = startY;
				enY = (int) (endX / yPorX);
			} else {
				endX = offsetY;
				enY = (int) (endX / yPorX);
			}
			startX = enY;
		}
		setCornerRect(rect, startX, endX, pt, disX, disY);
		checkDraggedDrawArea(control, rect, disX, disY, 0, 0, 0, 0);
	}

	/**
	 * 根据鼠标位置更新各 handle 的位置、命中状态与光标
	 */
	public static void updateHandleCursor(Point point, ChartControl control) {

		Rectangle selectRect = null;

		int activeMode = control.getFillMode();
		if (activeMode == 2 && control.getHeaderHandle() != null) {
			selectRect = control.getHeaderHandle().getHandleBounds();
		} else if (activeMode == 1) {
			selectRect = control.getAuxHandles().getSelectionBounds();
			if (control.getAuxHandles().hasOuterBounds()) {
				selectRect = control.getAuxHandles().getOuterBounds();
			}
			// The caller's Point is changed in place into selection coordinates.
			point.x = point.x - control.getAuxHandles().getOffsetX();
			point.y = point.y - control.getAuxHandles().getOffsetY();

		} else if (activeMode == 0) {
			SpreadsheetView view = control.document.getData().getActiveView();
			boolean isCurrentRender = false;
			if (view != null) {
				isCurrentRender = view.getSheetPane().isEditing();
			}

			// While the sheet pane is editing, selectRect stays null, so no handle, hit count or
			// cursor is updated.
			if (!isCurrentRender) {
				// This overwrites the shared static ChartColors.tempRect.
				selectRect = ChartColors.tempRect;
				selectRect.x = 0;
				selectRect.y = 0;
				selectRect.width = control.getDragMode();
				selectRect.height = control.getSnapMode();
			}
		}

		if (selectRect != null) {
			handles[0].setBounds(selectRect.x - 4, selectRect.y - 4, 8, 8);

			handles[1].setBounds(selectRect.x - 4, selectRect.y + selectRect.height - 4, 8, 8);

			handles[2].setBounds(selectRect.x + selectRect.width - 4, selectRect.y - 4, 8, 8);

			handles[3].setBounds(selectRect.x + selectRect.width - 4, selectRect.y + selectRect.height - 4, 8, 8);
			// Bar-like charts in mode 1 get empty edge handles. An empty Rectangle contains no
			// point, so only the corners can be hit.
			if (control.isBarLike() && activeMode == 1) {
				handles[4].setBounds(0, 0, 0, 0);
				handles[5].setBounds(0, 0, 0, 0);
				handles[6].setBounds(0, 0, 0, 0);
				handles[7].setBounds(0, 0, 0, 0);
			} else {
				handles[4].setBounds(selectRect.x + selectRect.width / 2 - 4, selectRect.y - 4, 8, 8);
				handles[5].setBounds(selectRect.x - 4, selectRect.y + selectRect.height / 2 - 4, 8, 8);
				handles[6].setBounds(selectRect.x + selectRect.width / 2 - 4, selectRect.y + selectRect.height - 4, 8,
						8);
				handles[7].setBounds(selectRect.x + selectRect.width - 4, selectRect.y + selectRect.height / 2 - 4, 8,
						8);
			}

			// Corners are tested first, so they win where they overlap edge handles on small
			// selections.
			if ((handles[0] != null) && (handles[0].contains(point))) {
				control.setHitCount(1);
				control.setDragging(true);
				control.setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
			} else if ((handles[1] != null) && (handles[1].contains(point))) {
				control.setHitCount(2);
				control.setDragging(true);
				control.setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
			} else if ((handles[2] != null) && (handles[2].contains(point))) {
				control.setHitCount(3);
				control.setDragging(true);
				control.setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
			} else if ((handles[3] != null) && (handles[3].contains(point))) {
				control.setHitCount(4);
				control.setDragging(true);
				control.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
			} else if ((handles[4] != null) && (handles[4].contains(point))) {
				control.setHitCount(5);
				control.setDragging(true);
				control.setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
			} else if ((handles[5] != null) && (handles[5].contains(point))) {
				control.setHitCount(6);
				control.setDragging(true);
				control.setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
			} else if ((handles[6] != null) && (handles[6].contains(point))) {
				control.setHitCount(7);
				control.setDragging(true);
				control.setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
			} else if ((handles[7] != null) && (handles[7].contains(point))) {
				control.setHitCount(8);
				control.setDragging(true);
				control.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
			} else {
				ChartElement e = control.getSelectableElement();
				if (e != null && e.getInnerBounds().contains(point)) {
					control.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
				} else {
					ArrayList<AbstractCellRenderer> cellRenderers = (ArrayList<AbstractCellRenderer>) control
							.getAuxHandles().getCellRenderers();
					for (AbstractCellRenderer renderer : cellRenderers) {
						point.x -= control.getAuxHandles().getOffsetX();
						point.y -= control.getAuxHandles().getOffsetY();
						// Each renderer overwrites the cursor, so the last one in the list decides
						// it, and only mode 18 can give the text cursor. An empty list leaves the
						// cursor unchanged.
						if (activeMode == 18 && renderer != null && renderer.getEditorBounds(control.getHandleSize()) != null
								&& renderer.getEditorBounds(control.getHandleSize()).contains(point)) {
							control.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
						} else {
							control.setCursor(Cursor.getDefaultCursor());
						}
					}
				}
				// Every non-handle position clears the hit count and stops dragging.
				control.setHitCount(0);
				control.setDragging(false);
			}
		}
	}

	private static Rectangle cachedBounds;

	/**
	 * 判断是否存在活动的控制式
	 */
	public static boolean hasActiveSelection(AppContext2 context) {
		ChartControl control = ChartAccess.getChartView(context);
		// This is true only when a control exists and reports ready.
		return (control == null || !control.isReady()) ? false : true;
	}

	public static boolean hasBoundObjects(DoorData ourData) {
		ISolidObject[] objs = ourData.getData().getActiveView().getSheetPane().getObjectSelection()
				.getCurrentObjects();
		// A null selection gives false.
		if (objs != null) {
			for (int i = 0, length = objs.length; i < length; i++) {
				if (objs[i] != null && BarcodeUtils.findBarcode(ShapeObjectUtils.getSelectedChildren(objs)[i]) != null)
					return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * 在给定区域内绘制系列的线条、数据标记或填充形状
	 */
	public static void paintObject(Graphics g, ChartControl cht, int chartOffx, // x坐标
			int chartOffy, // y坐标
			int chartWidth, // 宽度
			int chartHeight, // 高度
			int index,
			boolean isProportional,
			boolean singleItem,
			boolean isbfra,
			int changeStyle, // 线条样式
			int three_dimensionalX,
			int three_dimensionalY,
			int depth,
			int three_dimensionalChar,
			int eleVision,
			int leftX, // 左上角x
			int leftY, // 左上角y
			int rwidth, // 要显示的实际宽度
			int rheight, // 要显示的实际高度
			float magnification, float mScale) {
		int stdLeftX = cht.getOriginX();
		int stdTop_Y = cht.getOriginY();
		// The packed value holds left in the high 16 bits and top in the low 16 bits. For example,
		// 0x00040002 gives left 4 and top 2. A value of -1 falls back to the chart origin.
		int w = CommonKit.getIntAttribute(cht.document, cht.chartIndex, 655360, index, 16243);
		int left = w == -1 ? stdLeftX : w >> 16;
		int top = w == -1 ? stdTop_Y : w & 0xFFFF;
		// 取行
		if (isProportional && (index >> 16) > 0) {
			// For example, index 0x00030005 becomes key 0x00020005.
			w = CommonKit.getAttribute(cht.document, cht.chartIndex, 851968, ((index >> 16) - 1) << 16 | index & 0xFFFF,
					76);
			// A style below 1 draws a plain series line; otherwise the line is drawn from the
			// style attribute.
			if (CommonKit.getStyleAttribute(cht.document, 268435487, w, -155) < 1) {
				ChartColors.drawSeriesLine((index >> 16) - 1, g, chartOffx, chartOffy + chartHeight / 2,
						chartOffx + chartWidth - 1, chartOffy + chartHeight / 2, changeStyle, three_dimensionalX,
						three_dimensionalY, depth, three_dimensionalChar, eleVision, magnification, left, true);
				return;
			} else {
				float scaXS = 1;
				Graphics2D g2 = (Graphics2D) g;
				boolean infixed = false;
				// Only when isbfra is set and UIConstants.OS is not 1, the graphics is scaled by
				// 1/scaXS while coordinates and magnification are multiplied by scaXS, so the
				// drawn size stays the same. For example, defaultSize[0] = 96 gives scaXS = 0.75.
				// The matching scale at the end must run on every path, or later painting inherits
				// the changed transform.
				if (isbfra && UIConstants.OS != 1) {
					scaXS = 72f / EditorHelper.defaultSize[0];
					infixed = true;
				}
				boolean f = ChartColors.needsScaling(cht.document, w, infixed);
				float tmpM = magnification;
				float tmpS = mScale;

				if (f) {
					g2.scale(1 / scaXS, 1 / scaXS);
					tmpM *= scaXS;
					tmpS *= scaXS;
				}

				// 进行绘制数据
				ChartColors.drawStyledLine(true, cht.document, (((index >> 16) - 1) << 16) | (index & 0xFFFF), w, g,
						(int) (leftX * tmpM), (int) ((leftY + rheight / 2) * tmpS),
						(int) ((leftX + rwidth - 1) * tmpM), (int) ((leftY + rheight / 2) * tmpS), -1, -1, null, -1,
						isbfra, changeStyle, -1, -1, -1, -1, tmpM);

				if (f) {
					g2.scale(scaXS, scaXS);
				}

			}
			return;
		}
		int content = CommonKit.getAttribute(cht.document, cht.chartIndex, 655360, index, 66);
		int bgc = CommonKit.getAttribute(cht.document, cht.chartIndex, 655360, index, 72);

		int yjDef = CommonKit.getAttribute(cht.document, cht.chartIndex, 655360, index, 30);

		int contentIsVisable = CommonKit.getStyleAttribute(cht.document, 268435479, content, -210);

		int bgColorIsTransparent = CommonKit.getStyleAttribute(cht.document, 268435487, bgc, -155);

		// An unset (-1) background for left 4, top 0 is treated as 1. This is repeated after each
		// override below.
		if (bgColorIsTransparent == -1 && left == 4 && top == 0) {
			bgColorIsTransparent = 1;
		}
		if (CommonKit.getSeriesMode(cht.document, cht.chartIndex) == 1) {
			int[] bomb = ChartUtil.getSeriesIndexes(cht.document, cht.chartIndex, 0);
			if (left == 3 || left == 6 || (bomb != null && bomb.length == 1 && singleItem)) {
				// 数据点的设置优先于系列的设置
				int seriesContent = CommonKit.getAttribute(cht.document, cht.chartIndex, 655360, bomb[0], 66);
				int seriesBgc = CommonKit.getAttribute(cht.document, cht.chartIndex, 655360, bomb[0], 72);
				int pointContent = CommonKit.getAttribute(cht.document, cht.chartIndex, 327680, (bomb[0] << 16) + index,
						68);
				content = pointContent == -1 ? seriesContent : pointContent;
				int pointBgc = CommonKit.getAttribute(cht.document, cht.chartIndex, 327680, (bomb[0] << 16) + index, 74);
				bgc = pointBgc == -1 ? seriesBgc : pointBgc;
				contentIsVisable = CommonKit.getStyleAttribute(cht.document, 268435479, content, -210);
				bgColorIsTransparent = CommonKit.getStyleAttribute(cht.document, 268435487, bgc, -155);

				if (bgColorIsTransparent == -1 && left == 4 && top == 0) {
					bgColorIsTransparent = 1;
				}
				int seriesMarker = CommonKit.getAttribute(cht.document, cht.chartIndex, 655360, bomb[0], 30);
				int pointMarker = CommonKit.getAttribute(cht.document, cht.chartIndex, 327680, (bomb[0] << 16) + index,
						30);
				yjDef = pointMarker == -1 ? seriesMarker : pointMarker;
				// The first series index replaces index unless left is 6 or the type is supported.
				if (left != 6 && !ChartUtil.supportsType(cht.document, cht.chartIndex, true, left)) {
					index = bomb[0];
				}
			}
			// Point attributes use the full index, and series attributes use its high half. A
			// point value of -1 falls back to the series value.
			if (!isProportional && left != 3 && left != 6) {
				int seriesContent = CommonKit.getAttribute(cht.document, cht.chartIndex, 655360, index >> 16, 66);
				int seriesBgc = CommonKit.getAttribute(cht.document, cht.chartIndex, 655360, index >> 16, 72);
				int pointContent = CommonKit.getAttribute(cht.document, cht.chartIndex, 327680, index, 68);
				content = pointContent == -1 ? seriesContent : pointContent;
				int pointBgc = CommonKit.getAttribute(cht.document, cht.chartIndex, 327680, index, 74);
				bgc = pointBgc == -1 ? seriesBgc : pointBgc;
				contentIsVisable = CommonKit.getStyleAttribute(cht.document, 268435479, content, -210);
				bgColorIsTransparent = CommonKit.getStyleAttribute(cht.document, 268435487, bgc, -155);

				if (bgColorIsTransparent == -1 && left == 4 && top == 0) {
					bgColorIsTransparent = 1;
				}
				int seriesMarker = CommonKit.getAttribute(cht.document, cht.chartIndex, 655360, index >> 16, 30);
				int pointMarker = CommonKit.getAttribute(cht.document, cht.chartIndex, 327680, index, 30);
				yjDef = pointMarker == -1 ? seriesMarker : pointMarker;
			}
		} else if (left == 3 || left == 6) {
			// Types 3 and 6 read point 0 of this index. A value of -1 keeps the series setting.
			int pointContent = CommonKit.getAttribute(cht.document, cht.chartIndex, 327680, (index << 16) + 0, 68);
			content = pointContent == -1 ? content : pointContent;
			int pointBgc = CommonKit.getAttribute(cht.document, cht.chartIndex, 327680, (index << 16) + 0, 74);
			bgc = pointBgc == -1 ? bgc : pointBgc;
		}
		// From here on, index is the high half, except in proportional mode or for types 3 and 6.
		if (!isProportional && left != 3 && left != 6) {
			index = index >> 16; // 取行
		}
		// left 2 with top 6 is sent to the default drawCell path instead of the line path.
		switch (left == 2 && top == 6 ? 0 : left) {
		case 2:
		case 4:
		case 7: {
			if (left == 7 && top == 2) {
				drawCell(g, chartOffx, chartOffy, chartWidth, chartHeight, content, bgc, index, cht, isbfra, changeStyle,
						three_dimensionalX, three_dimensionalY, depth, three_dimensionalChar, eleVision, false, leftX,
						leftY, rwidth, rheight, magnification, mScale, false);
				break;
			}
			int dd = CommonKit.getAttribute(cht.document, cht.chartIndex, 655360, index, -180) == 1 ? 58 : 59;

			// Because of operator precedence, left 7 always shows the line; left 2 and 4 need bit
			// 0 of the element flag.
			boolean textShow = CommonKit.hasFlag(
					CommonKit.getElementAttribute(cht.document, cht.chartIndex, 196608, dd, -124), 0)
					&& (left == 2 || left == 4) || left == 7;

			int ek = CommonKit.getStyleAttribute(cht.document, 268435490, yjDef, -163);

			int lineStyle = changeStyle;
			// When no line style is given, style 2 is used unless the marker is off (ek 1) or dg
			// is 2.
			if (changeStyle == SheetUtils.NO_INDEX) {
				int dg = bgColorIsTransparent;
				if (bgc == -1 && left == 4 && top == 0) {
					dg = 1;
				}
				if (yjDef == -1 && (left == 4 && (top == 2 || top == 4)
						|| left == 2 && (top == 0 || top == 1 || top == 2) || left == 7 && top == 0)) {
					ek = 1;
				}
				if (ek != 1 && dg != 2) {
					lineStyle = 2;
				}
			}

			boolean isBlank = false;
			if (left == 4 && top == 0
					&& CommonKit.getIntAttribute(cht.document, cht.chartIndex, 655360, index, 16397) == 1) {
				int bgState = CommonKit.getStyleAttribute(cht.document, 268435487, bgc, -155);
				if (bgState == 0 || bgState == -1) {
					String[] labels = cht.getLabels(index);
					if (labels != null && labels.length > 2) {
						isBlank = true;
					}
				}
			}

			// w is reused as the vertical centre for the marker. The styled branch replaces it
			// with the scaled y.
			w = chartOffy + chartHeight / 2;
			if ((bgColorIsTransparent < 1 && (left != 4 || top != 0) || isBlank) && textShow) {
				ChartColors.drawLine(index, g, chartOffx, chartOffy + chartHeight / 2, chartOffx + chartWidth - 1,
						chartOffy + chartHeight / 2, lineStyle, three_dimensionalX, three_dimensionalY, depth,
						three_dimensionalChar, eleVision, magnification, left);
			} else if (bgColorIsTransparent > 1 && textShow) {
				Graphics2D g2 = (Graphics2D) g;
				float scaXS = 1;
				boolean infixed = false;
				if (isbfra && UIConstants.OS != 1) {
					scaXS = 72f / EditorHelper.defaultSize[0];
					infixed = true;
				}
				boolean f = ChartColors.needsScaling(cht.document, bgc, infixed);
				float tmpM = magnification;
				float tmpS = mScale;
				if (f) {
					g2.scale(1 / scaXS, 1 / scaXS);
					tmpM *= scaXS;
					tmpS *= scaXS;
				}

				ChartColors.drawStyledLine(true, cht.document, index, bgc, g, (int) (leftX * tmpM),
						(int) ((leftY + rheight / 2) * tmpS), (int) ((leftX - 1) * tmpM + chartWidth),
						(int) ((leftY + rheight / 2) * tmpS), -1, -1, null, -1, isbfra, lineStyle, three_dimensionalX,
						three_dimensionalY, depth, three_dimensionalChar, tmpM);
				w = (int) ((leftY + rheight / 2) * tmpS);
				if (f) {
					g2.scale(scaXS, scaXS);
				}
			}

			// 数据点的显示
			if (ek < 1 && (left == 2 && (ek == 0 && top < 3 || top >= 3)
					|| left == 4 && (top == 0 || top == 1 || top == 3 || ek == 0 && (top == 2 || top == 4))
					|| left == 7 && top == 1 || stdLeftX == 9)) {
				int markerStyle = CommonKit.getStyleAttribute(cht.document, 268435487, bgc, -153);
				if (markerStyle == -1) {
					markerStyle = 2;
				}
				ChartColors.drawMarker(cht.document, index, yjDef, g, chartOffx + chartWidth / 2, w, markerStyle,
						magnification, changeStyle, three_dimensionalX, three_dimensionalY, depth,
						three_dimensionalChar, eleVision, isProportional);
				break;
			}
			if (ek > 1) {
				int markerStyle = CommonKit.getStyleAttribute(cht.document, 268435487, bgc, -153);
				if (markerStyle == -1) {
					markerStyle = 2;
				}
				ChartColors.drawStyledMarker(cht.document, index, yjDef, g, chartOffx + chartWidth / 2, w,
						isProportional, markerStyle, magnification, changeStyle, three_dimensionalX,
						three_dimensionalY, depth, three_dimensionalChar, eleVision);
			}
		}
			break;
		case 8: {
			// A full 0 to 360 chord gives a closed ellipse filling the area.
			java.awt.geom.Arc2D.Double arc = new java.awt.geom.Arc2D.Double(chartOffx, chartOffy, chartWidth,
					chartHeight, 0, 360, Arc2D.CHORD);
			if (contentIsVisable < 1) {
				ChartColors.fillShape(index, g, arc, changeStyle, three_dimensionalX, three_dimensionalY, depth,
						three_dimensionalChar, eleVision, isbfra);
			} else if (contentIsVisable > 1) {
				ChartColors.fillStyledShape(cht.document, index, content, g, arc, null, null, -1, isbfra, changeStyle,
						three_dimensionalX, three_dimensionalY, depth, three_dimensionalChar);
			}
			if (bgColorIsTransparent < 1) {
				// With three_dimensionalY >= 0 and three_dimensionalChar < 0, no outline is drawn.
				if (three_dimensionalY < 0 && three_dimensionalChar < 0) {
					ChartColors.drawOutline(g, arc, magnification, changeStyle);
				} else if (three_dimensionalChar >= 0) {
					ChartColors.drawShadedOutline(g, arc, magnification, changeStyle, eleVision,
							BitFields.combine(eleVision, ChartColors.getShadeColor(index, three_dimensionalX,
									three_dimensionalY, depth, three_dimensionalChar)),
							BitFields.getFirst(eleVision), BitFields.getSecond(eleVision));
				}
			} else if (bgColorIsTransparent > 1) {
				ChartColors.drawStyledOutline(cht.document, bgc, g, arc, isbfra, changeStyle, magnification);
			}
		}
			break;
		default: {
			// The last flag is true only for types 10 and 11.
			drawCell(g, chartOffx, chartOffy, chartWidth, chartHeight, content, bgc, index, cht, isbfra, changeStyle,
					three_dimensionalX, three_dimensionalY, depth, three_dimensionalChar, eleVision,
					ChartUtil.matchesSubtype(left, top), leftX, leftY, rwidth, rheight, magnification, mScale,
					left == 10 || left == 11);
		}
		}
	}

}
