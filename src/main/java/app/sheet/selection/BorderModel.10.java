package app.sheet.selection;

import game.commonkit.SheetUtils;
import emo.commonkit.font.FontCache;
import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.ScreenUtil;
import emo.ebeans.ToolTip;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetHost;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.spreadsheet.Updatable;
import emo.system.AppContext2;
import emo.system.ShapeContextMenu;
import app.sheet.view.SheetView;
import app.sheet.paste.SheetDropHandler;
import app.sheet.paste.ClipItemFactory;
import app.sheet.paste.CellClipboardOps;
import app.sheet.paste.CellDragDrop;
import app.sheet.paste.CellPaster;
import app.sheet.paste.CellPaster2;
import app.sheet.paste.CellPaster3;
import app.layout.region.ClickRegion;
import app.sheet.edit.SheetUtil;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

// Drag border of a sheet view: tracks its bounds, repaints them, shows the range tips and performs the drop.
public class BorderModel implements Disposable, SheetHost, Updatable {
	private static BasicStroke selectionStroke = new BasicStroke(1.0F);

	private static final int handleSize2 = UIConstants.DPIAdjust(19);

	private static final int MODE_EXTEND = 2;

	private static final int BORDER_WIDTH = 3;

	private static int dragStartCol2;

	private static int dragStartRow;

	private static int originY;

	private static int origX;

	private static int origY;

	private static int dragStartRow2;

	private static int cachedState;

	private static Font labelFont = FontCache.getFontByPoint(UIConstants.FONT_NAME, 0, 10.0F);

	private CellRange[] ranges;

	private Rectangle[] rangeBounds;

	private int anchorX;

	private int anchorY;

	private boolean boundsChanged;

	private boolean copyMode;

	private SheetView sheetView;

	private AppContext2 eventHandler;

	private int hitCol;

	private int hitRow;

	private Rectangle lastRect;

	private Rectangle[] rects;

	private String tipText;

	private Rectangle tipBounds = new Rectangle(0, 0, 0, handleSize2);

	private Rectangle dirtyRect;

	private int dragStartCol;

	private byte dragMode;

	private int anchorIndex;

	private boolean insideSelection;

	private int fillDirection;

	private boolean active2;

	private Point anchor2;

	private String cellTip;

	private static final int handleSize = UIConstants.DPIAdjust(3);

	/**
	 * Drops the dragged block. A negative direction picks the operation from the drag state; any
	 * other value is used as the operation code itself. Nothing happens while the editor is
	 * locked.
	 */
	public void applyResize(int direction) {
		if (sheetView.getEditorContext().isLocked()) {
			return;
		}

		int mode = direction;

		if (direction < 0) {
			// Style flag 8 cancels the drop and only clears the drag outline.
			if ((getStyleFlags() & 8) != 0) {
				resetState();
				return;
			}

			// Pick the drop operation from the drag state
			if (copyMode) {
				// Copy drags give 6 to 9 and move drags give 1 or 2. boundsChanged chooses between
				// the two codes of each pair, and flag 0x400 switches copies to 7 or 9.
				if ((getStyleFlags() & 0x400) != 0)
					mode = boundsChanged ? 7 : 9;
				else
					mode = boundsChanged ? 6 : 8;
			} else {
				mode = boundsChanged ? 2 : 1;
			}
		}

		SheetDropHandler dropHandler = sheetView.getStyleSource();

		int oldRow = origX;
		int oldCol = origY;
		int newRow = dragStartRow2 + 1;
		int newCol = cachedState + 1;

		// A block spanning all 1048576 rows or all 16384 columns keeps its source start on that
		// axis.
		int startRow = newRow == 1048576 ? oldRow : dragStartCol2;
		int startCol = newCol == 16384 ? oldCol : dragStartRow;
		// Pull the block back so its end is the last row. For example, start 1048570 with 10 rows
		// becomes 1048566, which ends on row 1048575.
		if (startRow + newRow > 1048575) {
			startRow = 1048575 - newRow + 1;
		}
		if (startCol + newCol > 16383) {
			startCol = 16383 - newCol + 1;
		}

		SpreadsheetView targetSheet = sheetView.getAppContext().getWorkbook()
				.getSheet(dropHandler.getSheetName()).getView();
		SpreadsheetView sourceSheet = sheetView.getAppContext().getWorkbook()
				.getSheet(SheetDropHandler.getLastSheetName()).getView();
		CellRange dest = new CellRange(startRow, startCol, startRow + newRow - 1, startCol + newCol - 1);
		// A destination rejected by the filter ends the drop before the expression-enter state is
		// touched.
		if (!sheetView.passesFilter(dest)) {
			return;
		}

		boolean differentSpreadsheet = targetSheet != sourceSheet
				|| targetSheet.getDocumentId() != sourceSheet.getDocumentId();
		boolean changed = differentSpreadsheet;
		// Expression entry is off while cells are dropped and restored below.
		boolean oldExpressionEnter = targetSheet.isExpressionEnter();
		targetSheet.setExpressionEnter(false);
		// Same sheet and same start cell is a no-op, except for mode 5, which runs even then.
		if (!changed && (oldRow != startRow || oldCol != startCol)) {
			changed = true;
		}
		if (changed || mode == 5) {
			switch (mode) {
			case 1: {
				CellClipboardOps.canDrop(oldRow, oldCol, newRow, newCol, startRow, startCol, sourceSheet,
						targetSheet);
				break;
			}
			case 2: {
				CellPaster.dropCellsCopy(oldRow, oldCol, newRow, newCol, startRow, startCol, sourceSheet,
						targetSheet);
				break;
			}
			case 3: {
				CellPaster3.dragDropCells(oldRow, oldCol, newRow, newCol, startRow, startCol, sourceSheet,
						targetSheet);
				break;
			}
			case 4: {
				CellDragDrop.dragCellRange(oldRow, oldCol, newRow, newCol, startRow, startCol, sourceSheet,
						targetSheet);
				break;
			}
			case 5: {
				CellPaster2.moveCells(oldRow, oldCol, newRow, newCol, startRow, startCol, sourceSheet, targetSheet);
				break;
			}
			case 6: {
				CellPaster.insertCopiedCells(oldRow, oldCol, newRow, newCol, startRow, startCol, true, sourceSheet,
						targetSheet);
				break;
			}
			case 7: {
				CellPaster.insertCopiedCells(oldRow, oldCol, newRow, newCol, startRow, startCol, false, sourceSheet,
						targetSheet);
				break;
			}
			case 8: {
				CellClipboardOps.insertCutCells(oldRow, oldCol, newRow, newCol, startRow, startCol, true, sourceSheet,
						targetSheet);
				break;
			}
			case 9: {
				CellClipboardOps.insertCutCells(oldRow, oldCol, newRow, newCol, startRow, startCol, false, sourceSheet,
						targetSheet);
				break;
			}
			default:
				break;
			}
		}

		// The change notice is always sent, even when no operation ran.
		targetSheet.notifyChange(targetSheet.getChangeSource(), 33554432L);
		targetSheet.setExpressionEnter(oldExpressionEnter);

		// An unmoved block only refreshes the clip items. A moved one drops the sheet's range
		// bindings.
		if (oldRow == startRow && oldCol == startCol) {
			ClipItemFactory.refresh(sheetView.getAppContext());
		} else {
			ClickRegion[] regions = sheetView.getRangeBindings();
			if (regions != null && regions.length > 0) {
				sheetView.clearSheetRanges();
			}
		}
	}

	/**
	 * Recomputes the outline rectangle in pixels and repaints when it changed. A negative end row
	 * or column, or bits 0x200/0x100 of mode, draws a 6 pixel bar instead of that extent.
	 */
	public void updateBounds(int mode, int startRow, int startCol, int endRow, int endCol) {
		int x, y, cx, cy;
		if ((anchorIndex & 8) != 0) {
			Rectangle bounds = sheetView.computeCellRect(mode & 0x3, startRow, startCol, false);
			x = bounds.x;
			y = bounds.y;
			cx = bounds.width;
			cy = bounds.height;
		} else {
			Rectangle rect = sheetView.computeCellRect(mode & 0x3, startRow, startCol, false);
			x = rect.x;
			y = rect.y;
			cy = cx = -1;
			// Clear both bar bits before deciding them again for this range.
			anchorIndex = anchorIndex & ~0x300;
			if (endRow < 0 || (mode & 0x200) != 0) {
				anchorIndex |= 1 << 9;
				cy = 6;
			} else if (startRow == endRow) {
				cy = rect.height;
			} else {
				// A full-column range uses the sheet's row extent instead of measuring down to row
				// 1048575.
				if (startRow == 0 && endRow == 1048575) {
					cy = computeRowExtent();
				}
			}
			if (endCol < 0 || (mode & 0x100) != 0) {
				anchorIndex |= 1 << 8;
				cx = 6;
			} else if (startCol == endCol) {
				cx = rect.width;
			} else {
				if (startCol == 0 && endCol == 16383) {
					cx = computeColumnExtent();
				}
			}
			// Any extent still unknown runs from the start cell to the far edge of the end cell.
			if ((cx < 0 || cy < 0)) {
				Rectangle r = sheetView.computeCellRect(mode & 0x3, cy < 0 ? endRow : startRow,
						cx < 0 ? endCol : startCol, false);
				if (cy < 0) {
					cy = r.y + r.height - y;
				}
				if (cx < 0) {
					cx = r.x + r.width - x;
				}
			}
		}

		// Bit 0x10 forces a repaint even when the bounds are unchanged.
		if ((mode & 0x10) != 0 || x != lastRect.x || y != lastRect.y || cx != lastRect.width
				|| cy != lastRect.height) {
			lastRect.setBounds(x, y, cx, cy);
			if ((mode & 32) != 0) {
				anchorIndex |= MODE_EXTEND;

				updateTipText(mode & 0x3, startRow, startCol, endRow, endCol);
			}

			repaintBounds(mode & 0x3);
		}
	}

	/**
	 * Repaints the old and new outline areas. mode is remembered in dragStartCol so resetState and
	 * tryDrop can repaint the same pane.
	 */
	private void repaintBounds(int mode) {
		int x = lastRect.x;
		int y = lastRect.y;
		int cx = lastRect.width;
		int cy = lastRect.height;
		if (cx > 0) {
			dragStartCol = mode;
			// The bar is drawn 6 pixels above or left of the cell edge, so the painted area grows
			// that way.
			if ((anchorIndex & 1 << 9) != 0) {
				y -= 6;
				cy += 6;
			} else if ((anchorIndex & 1 << 8) != 0) {
				x -= 6;
				cx += 6;
			}

			// Include the range tip so it is repainted with the outline.
			if (tipBounds.width > 0) {
				int rect[] = SheetUtils.unionRect(x, y, cx, cy, tipBounds.x, tipBounds.y, tipBounds.width,
						tipBounds.height);
				x = rect[0];
				y = rect[1];
				cx = rect[2];
				cy = rect[3];
			}
		}
		// dirtyRect holds the area painted last, or null when nothing is shown.
		if (dirtyRect == null) {
			if (cx == 0)
				return;
			dirtyRect = new Rectangle(x, y, cx, cy);
		} else {
			// Repaint the union of the previous and the new bounds
			int dirtyX = dirtyRect.x;
			int dirtyY = dirtyRect.y;
			int dirtyCX = dirtyRect.width;
			int dirtyCY = dirtyRect.height;
			// An empty outline still repaints the previous area once, then forgets it.
			if (cx == 0) {
				dirtyRect = null;
			} else {
				// For example, old (10,10,20,20) and new (25,15,20,20) give the union
				// (10,10,35,25), which erases the old outline.
				dirtyRect.setBounds(x, y, cx, cy);
				int r1 = dirtyX + dirtyCX;
				int b1 = dirtyY + dirtyCY;
				dirtyX = Math.min(x, dirtyX);
				dirtyCX = Math.max(x + cx, r1) - dirtyX;
				dirtyY = Math.min(y, dirtyY);
				dirtyCY = Math.max(y + cy, b1) - dirtyY;
			}
			x = dirtyX;
			y = dirtyY;
			cx = dirtyCX;
			cy = dirtyCY;
		}

		// The wider margin leaves room for the larger handles drawn while active2 is set.
		if (active2) {
			sheetView.paintResizeHandles(mode, x - 12, y - 12, cx + 24, cy + 24, (byte) 0);
		} else {
			sheetView.paintResizeHandles(mode, x - 2, y - 2, cx + 3, cy + 3, (byte) 0);
		}
	}

	public void hideCellTip() {

		cellTip = null;
		ToolTip.startTip(sheetView, null, -3, 0, 0);

	}

	public void hideTip() {
		tipText = null;
		ToolTip.startTip(sheetView, null, -3, 0, 0);
	}

	/**
	 * Shows the range tip at one corner of the visible part of the last range. position 0 to 3
	 * means above-left, below-left, above-right and below-right.
	 */
	public void showCellTip(int mode, int position) {

		emo.doors.CellRange ran = getLastRange();
		// A single cell, or a range overlapping the edit target, shows no tip.
		if ((ran.getColumnCount() == 1 && ran.getRowCount() == 1)
				|| SheetUtil.overlapsAnyRange(sheetView.getEditTarget(), ran) == true) {
			cellTip = null;
			ToolTip.startTip(sheetView, null, -3, 0, 0);
			return;
		}

		int firstRow = sheetView.getRowHeight(mode);
		int firstCol = sheetView.getRowPadding(mode);
		int lastRow = sheetView.getRowPosition(mode);
		int lastCol = sheetView.getColumnPosition(mode);
		if (cellTip != null) {

			cellTip = eventHandler.resources.getTipTexts().getRangeTip();
		} else {
			int rowSpan = lastRow - firstRow;
			int colSpan = lastCol - firstCol;
			// Otherwise the tip appears only when some range is larger than the visible rows or
			// columns.
			if (ranges != null && ranges.length > 0) {

				for (emo.doors.CellRange r : ranges) {
					if (r.getRowCount() > rowSpan || r.getColumnCount() > colSpan) {
						cellTip = eventHandler.resources.getTipTexts().getRangeTip();
						break;
					}
				}

			}
		}

		if (cellTip == null) {
			ToolTip.startTip(sheetView, null, -3, 0, 0);
			return;
		}

		// col1/col2 take the range's row bounds and row1/row2 its column bounds, each clamped to
		// the visible span.
		int col1 = ran.getStartRow();
		int row1 = ran.getStartColumn();
		int col2 = ran.getEndRow();
		int row2 = ran.getEndColumn();
		col1 = col1 < firstRow ? firstRow : col1;
		col1 = col1 > lastRow ? lastRow : col1;

		row1 = row1 < firstCol ? firstCol : row1;
		row1 = row1 > lastCol ? lastCol : row1;

		col2 = col2 > lastRow ? lastRow : col2;
		col2 = col2 < firstRow ? firstRow : col2;

		row2 = row2 > lastCol ? lastCol : row2;
		row2 = row2 < firstCol ? firstCol : row2;

		Rectangle cellRect = new Rectangle(0, 0, 0, 0);
		int toolTipX = 0, toolTipY = 0;

		if (position == 0) {
			cellRect.x = sheetView.computeRowScreenY(mode, row1, true);
			cellRect.y = sheetView.computeColumnScreenX(mode, col1, true);
			toolTipX = cellRect.x - ToolTip.TOOL_TIP.getWidth() - handleSize;
			toolTipY = cellRect.y - ToolTip.TOOL_TIP.getHeight() - handleSize;
		}
		if (position == 1) {
			cellRect.x = sheetView.computeRowScreenY(mode, row1, true);
			cellRect.y = sheetView.computeColumnScreenX(mode, col1, true);
			cellRect.height = sheetView.computeWidthRange(col1, col2);
			toolTipX = cellRect.x - ToolTip.TOOL_TIP.getWidth() - handleSize;
			toolTipY = (cellRect.y + cellRect.height + handleSize);
		}
		if (position == 2) {
			cellRect.x = sheetView.computeRowScreenY(mode, row1, true);
			cellRect.y = sheetView.computeColumnScreenX(mode, col1, true);
			cellRect.width = sheetView.sumRowHeights(row1, row2);
			toolTipX = (cellRect.x + cellRect.width + handleSize);
			toolTipY = cellRect.y - ToolTip.TOOL_TIP.getHeight() - handleSize;
		}
		if (position == 3) {
			cellRect.x = sheetView.computeRowScreenY(mode, row1, true);
			cellRect.y = sheetView.computeColumnScreenX(mode, col1, true);
			cellRect.width = sheetView.sumRowHeights(row1, row2);
			cellRect.height = sheetView.computeWidthRange(col1, col2);
			toolTipX = (cellRect.x + cellRect.width + handleSize);
			toolTipY = (cellRect.y + cellRect.height + handleSize);
		}

		// Keep the tip inside the usable area of the screen
		int screen = ScreenUtil.getScreen(sheetView);
		Rectangle sBounds = ScreenUtil.getBounds(screen);
		Insets sInsets = ScreenUtil.getScreenInsets(
				screen | 0x4000, sheetView);
		Rectangle screenBounds = new Rectangle(0, 0, 0, 0);
		screenBounds.x = sBounds.x + sInsets.left;
		screenBounds.y = sBounds.y + sInsets.top;
		screenBounds.width = sBounds.width - sInsets.left - sInsets.right;
		screenBounds.height = sBounds.height - sInsets.top - sInsets.bottom;

		Point loc = sheetView.getLocationOnScreen();
		// Bottom is checked before top, so a tip taller than the screen aligns with the top edge.
		// The same applies to right and left.
		if (loc.y + toolTipY + ToolTip.TOOL_TIP.getHeight() > screenBounds.y
				+ screenBounds.height) {
			toolTipY = screenBounds.y + screenBounds.height - ToolTip.TOOL_TIP.getHeight() - loc.y;
		}
		if (loc.y + toolTipY < screenBounds.y) {
			toolTipY = screenBounds.y - loc.y;
		}
		if (loc.x + toolTipX + ToolTip.TOOL_TIP.getWidth() > screenBounds.x
				+ screenBounds.width) {
			toolTipX = screenBounds.x + screenBounds.width - ToolTip.TOOL_TIP.getWidth() - loc.x;
		}
		if (loc.x + toolTipX < screenBounds.x) {
			toolTipX = screenBounds.x - loc.x;
		}

		// Mirroring is applied after clamping, on the view's own coordinates.
		if (sheetView.isMirrored()) {
			toolTipX = sheetView.getWidth() - toolTipX - ToolTip.TOOL_TIP.getWidth();
		}
		ToolTip.startTip(sheetView, cellTip, 0, toolTipX, toolTipY);

	}

	public void updateTipText(int mode, int startRow, int startCol, int endRow, int endCol) {
		tipText = formatRangeText(startRow, startCol, endRow, endCol);
		tipBounds.width = EBeanUtilities.getTextWidth(tipText, labelFont, 0, 0) + 4;
		positionTip(mode);
	}

	private void positionTip(int mode) {
		// The tip sits 5 pixels past the bottom-right corner of the outline. A negative hit column
		// with the hit row before anchorY moves it to the left edge instead.
		int startX = lastRect.x + lastRect.width + 5;
		if (hitCol < 0 && hitRow < anchorY && hitRow >= 0) {
			startX -= lastRect.width;
		}
		if (startX == 0 || tipText == null) {
			tipBounds.x = -1;
		}

		int startY = lastRect.y + lastRect.height + 5;
		if (hitRow < 0 && hitCol < anchorX && hitCol >= 0) {
			startY -= lastRect.height;
		}

		int cx = sheetView.getColumnEndPosition(mode, true);
		int cy = sheetView.getRowEndPosition(mode, true);
		// Shift the tip back when it would pass the end of the visible cells.
		int rightOverflow = startX + ToolTip.TOOL_TIP.getWidth() + 1 - cx;
		int bottomOverflow = startY + ToolTip.TOOL_TIP.getHeight() + 1 - cy;
		if (rightOverflow > 0) {
			startX -= rightOverflow;
		}
		if (bottomOverflow > 0) {
			startY -= bottomOverflow;
		}
		int x = startX + sheetView.computeRowScreenY(mode, 0, true);
		int y = startY + sheetView.computeColumnScreenX(mode, 0, true);
		tipBounds.x = x;
		tipBounds.y = y;
		if (sheetView.isMirrored()) {
			tipBounds.x = sheetView.getWidth() - ToolTip.TOOL_TIP.getWidth() - tipBounds.x;
		}
		// The previous tip is closed before the new text is shown.
		ToolTip.close();
		ToolTip.startTip(sheetView, tipText, 0, x, y);
	}

	public void resetState() {

		// Clears bits 0x2, 0x8, 0x100 and 0x200.
		anchorIndex &= ~0x30a;
		// While busy, only the outline area is repainted. Otherwise the tip is hidden and the
		// whole view repainted.
		if (sheetView.isBusy()) {
			if (lastRect != null && lastRect.width > 0) {
				repaintBounds(dragStartCol);
				lastRect.setBounds(0, 0, 0, 0);
			}
		} else {

			if (lastRect != null && lastRect.width > 0) {
				lastRect.setBounds(0, 0, 0, 0);

				tipBounds.setBounds(0, 0, 0, handleSize2);
				hideTip();

				sheetView.repaint();
			}
			insideSelection = false;
		}
	}

	/**
	 * With a point, shows the drop menu and returns true. With no point, returns whether the
	 * choice selected by bit 0x400 is allowed. A busy view returns true at once.
	 */
	public boolean tryDrop(SheetView sheetView, Point point) {
		if (sheetView.isBusy()) {
			return true;
		}
		if (point != null && (anchorIndex & MODE_EXTEND) == 0) {
			return false;
		}

		boolean sameSheet = sheetView == this.sheetView;
		if (!sameSheet) {
			if (sheetView != null
					&& this.sheetView.getEditTarget() == sheetView.getEditTarget()) {
				sameSheet = true;
			}
		}
		boolean right = true, bottom = true;
		int maxRow = dragStartCol2 + dragStartRow2;
		int maxCol = dragStartRow + cachedState;
		int maxRow2 = origX + dragStartRow2;
		int maxCol2 = origY + cachedState;
		// right is refused when the block reaches row 1048575. On the same sheet it is also
		// refused when the block overlaps the source, unless it starts in the same column above
		// the source.
		if (maxRow == 1048575) {
			right = false;
		} else if (sameSheet) {
			if (maxCol >= origY && dragStartRow <= maxCol2 && dragStartCol2 <= maxRow2) {
				if (dragStartRow != origY || dragStartCol2 >= origX) {
					right = false;
				}
			}
		}

		if ((maxCol == 16383)) {
			bottom = false;
		} else if (sameSheet) {
			if (maxRow >= origX && dragStartCol2 <= maxRow2 && dragStartRow <= maxCol2) {
				if (dragStartCol2 != origX || dragStartRow >= origY) {
					bottom = false;
				}
			}
		}

		if (point == null) {
			return (anchorIndex & 1 << 10) != 0 ? bottom : right;
		}

		// Actions 555 and 556 mirror right and bottom before the menu opens.
		this.sheetView.getAppContext().getActionManager().setEnabled(555, right);
		this.sheetView.getAppContext().getActionManager().setEnabled(556, bottom);
		beginAt(point);
		repaintBounds(dragStartCol);
		(new ShapeContextMenu(this.sheetView.getAppContext())).show(10, this.sheetView, point.x, point.y);
		return true;
	}

	/**
	 * Returns 1 to snap horizontally, -1 vertically, or 0 for neither. Modes 5 and 6 are tested
	 * even while busy. The edge zones reach half a neighbouring cell: with left 100 and neighbour
	 * sizes 40 and 60, they span 80 to 130.
	 */
	private int snapDelta(int row1, int row2, int col1, int col2, Rectangle rect, int x, int y) {
		if (!sheetView.isBusy() && (dragMode == MODE_EXTEND || dragMode == 4) || dragMode == 5 || dragMode == 6 ||
				(row1 == 0 && row2 == 1048575)) {
			int left = rect.x;
			int right = rect.x + rect.width;
			int p1 = left - (col1 > 0 ? sheetView.getRowHeightPixels(col1 - 1) / 2 : 0);
			int p2 = left + (col1 < 16383 ? sheetView.getRowHeightPixels(col1) / 2 : 0);
			int p3 = right - (col2 > 0 ? sheetView.getRowHeightPixels(col2) / 2 : 0);
			int p4 = right + (col2 < 16383 ? sheetView.getRowHeightPixels(col2 + 1) / 2 : 0);
			if ((col1 != col2 || x < left || x > right) && (x < p3 || x > p4) && (x < p1 || x > p2)) {
				if (anchor2 != null && (x > p4 && x < anchor2.x || x < p1 && x < anchor2.x)) {
					return 0;
				}
				return 1;
			}
		}
		if (!sheetView.isBusy() && (dragMode == 1 || dragMode == 3) || dragMode == 5 || dragMode == 6 ||
				col1 == 0 && col2 == 16383) {
			int top = rect.y;
			int bottom = rect.y + rect.height;
			int p1 = top - (row1 > 0 ? sheetView.computeColumnWidth(row1 - 1) / 2 : 0);
			int p2 = top + (row1 < 1048575 ? sheetView.computeColumnWidth(row1) / 2 : 0);
			int p3 = bottom - (row2 > 0 ? sheetView.computeColumnWidth(row2) / 2 : 0);
			int p4 = bottom + (row2 < 1048575 ? sheetView.computeColumnWidth(row2 + 1) / 2 : 0);
			if ((row1 != row2 || y < top || y > bottom) && (y < p3 || y > p4) && (y < p1 || y > p2)) {
				if (anchor2 != null && (y > p4 && y < anchor2.y || y < p1 && y > anchor2.y)) {
					return 0;
				}
				return -1;
			}
		}
		return 0;
	}

	/**
	 * Outside busy drags this never returns 0.
	 */
	private int computeSnap(int row1, int row2, int col1, int col2, Rectangle rect, int x, int y) {
		if (sheetView.isBusy()) {
			return snapDelta(row1, row2, col1, col2, rect, x, y);
		}
		return prefersForward(row1, row2, col1, col2, rect, x, y) ? 1 : -1;
	}

	private boolean prefersForward(int row1, int row2, int col1, int col2, Rectangle rect, int x, int y) {
		int right = rect.x + rect.width;
		int p = right + (col2 < 16383 ? sheetView.getRowHeightPixels(col2 + 1) / 2 : 0);

		// A pointer within half the next column past the right edge counts as on the edge.
		if (x > right && x <= p) {
			x = right;
		}
		int bottom = rect.y + rect.height;
		p = bottom + (row2 < 1048575 ? sheetView.computeColumnWidth(row2 + 1) / 2 : 0);
		if (y > bottom && y <= p) {
			y = bottom;
		}
		// Requires rangeBounds to hold at least one rectangle.
		int left = rangeBounds[0].x - (col1 > 0 ? sheetView.getRowHeightPixels(col1 - 1) / 2 : 0);
		int top = rangeBounds[0].y - (row1 > 0 ? sheetView.computeColumnWidth(row1 - 1) / 2 : 0);
		int dx;
		boolean horizontal = false;
		if (x < left) {
			dx = left - x;
		} else {
			if (x > right) {
				dx = x - right;
			} else {
				dx = right - x;
				horizontal = true;
			}
		}
		int dy;
		boolean vertical = false;
		if (y < top) {
			dy = top - y;
		} else {
			if (y > bottom) {
				dy = y - bottom;
			} else {
				dy = bottom - y;
				vertical = true;
			}
		}
		// Inside exactly one axis, the answer is whether the pointer lies within the vertical
		// span.
		if (horizontal != vertical) {
			return vertical;
		}
		if (horizontal) {
			if (col1 == col2 && row1 != row2) {
				return false;
			}
			if (row1 == row2 && col1 != col2) {
				return true;
			}
		}
		// Ties return false.
		return dx > dy ? true : false;
	}

}
