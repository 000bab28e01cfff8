package app.sheet.selection;

import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetHost;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.Updatable;
import emo.spreadsheet.CellGrid;
import emo.system.AppContext2;
import emo.system.ImageLoader;

import app.sheet.cells.AutoFillCommand;
import app.sheet.cells.CellMatrix;
import app.sheet.edit.SheetUtil;
import app.sheet.subtotal.AutoFilter;
import app.sheet.subtotal.TableStyleManager;
import app.sheet.view.SheetView;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Vector;

public class BorderModel implements Disposable, SheetHost, Updatable {
	private static final int BORDER_WIDTH = 3;
	private static int originY;
	private static Cursor cursorResizeH;
	private static Cursor borderMoveCursor;
	private static Cursor cornerCtrlCursor;
	private static Cursor copyCursor;
	private static Cursor cornerDragCursor;
	private CellSelection model;
	private CellRange[] ranges;
	private Rectangle[] rangeBounds;
	private Rectangle bounds;
	private Rectangle[] cellBounds;
	private int anchorX;
	private int anchorY;
	private int activeIndex;
	private SheetView sheetView;
	private AppContext2 eventHandler;
	private int[] sizes;
	private boolean fillEnabled;
	private boolean active = false;
	private boolean autoScroll = false;
	private int dragType = -1;
	private Rectangle lastRect;
	private int anchorCol;
	private int anchorColStart;
	private CellRange activeRange;
	private int anchorIndex;
	private int lastHitIndex;
	private int lastCol;
	private boolean active2;
	private Image cursorImage;
	private boolean drawFirstRangeLast;

	private CellRange lastRange;

	private int anchorX2;

	private int anchorY2;

	/**
	 * 根据数据区计算要选中的列宽
	 */
	private static int findFilledRow(CellGrid data, int startRow, int endRow, int column, Vector cellRanges) {
		for (int row = startRow; row <= endRow && row <= data.getMaxRow(); row++) {
			if (data.getMaxColumn(row) >= column && data.getCell(row, column) != null) {
				int endc = countFilledCells(data, row, column, 3, cellRanges);
				if (endc != 0) {
					return endc;
				}
			}
		}
		return 0;

	}

	private static int findFilledColumn(CellGrid data, int startRow, int endRow, int column, Vector cellRanges) {
		// A negative value means nothing to scan; it also caps endRow.
		int rowCount = data.getMaxColumn(column);
		if (rowCount < 0) {
			return 0;
		}
		if (endRow > rowCount) {
			endRow = rowCount;
		}
		for (int row = startRow; row <= endRow; row++) {
			if (data.getCell(column, row) != null) {
				int endr = countFilledCells(data, column, row, 0, cellRanges);
				if (endr != 0) {
					return endr;
				}
			}
		}
		return 0;
	}

	/**
	 * When cellRanges is non-empty, the start coordinates are taken as one-based and shifted down
	 * to match the ranges, then shifted back up for cell lookups. Direction 0 and 1 count rows up
	 * to or from the containing range's edge; 2 and 3 count columns. A containing range whose
	 * top-left cell is empty yields 0.
	 */
	private static int countFilledCells(CellGrid data, int startRow, int startColumn, int direction, Vector cellRanges) {
		if (cellRanges != null && cellRanges.size() != 0) {
			startRow--;
			startColumn--;
			int count = cellRanges.size();
			while (count-- > 0) {
				CellRange range = (CellRange) cellRanges.get(count);
				if (!range.contains(startRow, startColumn)) {
					continue;
				}
				CellData fl = (CellData) data.getCell(range.getStartRow() + 1, range.getStartColumn() + 1);
				if (fl == null || fl.getContent() == null || fl.getContent().equals("")) {
					return 0;
				}

				switch (direction) {
				case 0:
					return startRow - range.getStartRow() + 1;
				case 1:
					return range.getEndRow() - startRow + 1;
				case 2:
					return range.getEndColumn() - startColumn + 1;
				case 3:
					return startColumn - range.getStartColumn() + 1;
				}
				// No direction matched: 1 if this cell has non-empty content, else 0.
				return ((CellData) data.getCell(startRow + 1, startColumn + 1)).getContent() != null && !((CellData) data.getCell(startRow + 1, startColumn + 1)).getContent().equals("") ? 1 : 0;
			}
			// No range contains the cell: same 1-or-0 content test.
			return ((CellData) data.getCell(startRow + 1, startColumn + 1)).getContent() != null && !((CellData) data.getCell(startRow + 1, startColumn + 1)).getContent().equals("") ? 1 : 0;
		}
		return ((CellData) data.getCell(startRow, startColumn)).getContent() != null && !((CellData) data.getCell(startRow, startColumn)).getContent().equals("") ? 1 : 0;

	}

	/**
	 * Does nothing while a hit handler is active. Several ranges collapse back to one. Otherwise
	 * the selection grows to the surrounding data region or table, or collapses when that region
	 * is a single cell or equals the current selection.
	 */
	public void moveToDataEdge() {
		if (sheetView.getHitHandler() != null && sheetView.getHitHandler().isActive()) {
			return;
		}
		if (ranges.length > 1) {
			resetSelection(true, false, false);
			return;
		}
		SheetModel2 sheet = sheetView.getEditTarget();
		CellRange temp = ranges[0];
		CellRange range;

		if (temp.getRowCount() == 1 && temp.getColumnCount() == 1) {
			range = findRangeAt(sheet, anchorX, anchorY);
		} else {
			// With a table at hand, its range is selected only when it covers the
			// anchor-to-last-cell block; in every other case the selection collapses.
			TableStyleManager mgr = (TableStyleManager) sheet.getBook().getService(10);
			if (mgr != null) {
				AutoFilter table = mgr.findFirstCellOutside(sheet, anchorX, anchorY, temp.getLastRow(), temp.getLastColumn());
				if (table != null) {
					range = table.getRange();
					if (range.isSameAs(temp)) {
						resetSelection(true, false, false);
					} else if (range.containsRange(anchorX, anchorY, temp.getLastRow(), temp.getLastColumn())) {
						selectRangeAndCursor(range, anchorX, anchorY, true);
					} else {
						resetSelection(true, false, false);
					}
					return;
				}
			}

			range = findRangeAt(sheet, anchorX, anchorY);
			// A selection reaching past the found region falls back to the anchor cell, which the
			// 1x1 check below then collapses.
			if (temp.getLastRow() > range.getLastRow() || temp.getLastColumn() > range.getLastColumn()) {
				range = new CellRange(anchorX, anchorY, anchorX, anchorY);
			}

		}

		if (range.getRowCount() == 1 && range.getColumnCount() == 1) {
			resetSelection(true, false, false);
		} else if (range.isSameAs(temp)) {
			resetSelection(true, false, false);
		} else {
			selectRangeAndCursor(range, anchorX, anchorY, true);

			// From the start edge, scroll the far edge into view; from the end edge, snap back to
			// the start.
			if (anchorX == range.getStartRow()) {
				sheetView.scrollToVisible(range.getEndRow(), -1);
			} else if (anchorX == range.getEndRow()) {
				sheetView.snapToStart(range.getStartRow(), -1);
			}

			if (anchorY == range.getStartColumn()) {
				sheetView.scrollToVisible(-1, range.getEndColumn());
			} else if (anchorY == range.getEndColumn()) {
				sheetView.snapToStart(-1, range.getStartColumn());
			}

		}
	}

	public void setVisible(boolean visible) {
		this.fillEnabled = visible;
	}

	public boolean isVisible() {
		return this.fillEnabled;
	}

	public void setEditing(boolean edit) {
		// Acts only on a change, so repeated calls don't repaint or reset twice.
		if (this.active2 != edit) {
			this.active2 = edit;
			if (edit) {
				adjustSelection(sheetView.getGridIndex(), true);
				lastRect = toRectangle(activeRange);
				repaintBounds(sheetView.getGridIndex());
			} else {
				resetState();
			}
		}
	}

	public Rectangle[] getRangeBounds() {
		return model.getBounds();
	}

	@Override
	public void update(Object arg) {
		// Expects {CellRange, Integer mode, int[][] repeat counts or null}; any other argument is
		// ignored.
		if (arg instanceof Object[]) {
			Object[] params = (Object[]) arg;
			CellRange fillRange = (CellRange) params[0];
			int fillMode = ((Integer) params[1]).intValue();
			int[][] repeatCount = (int[][]) params[2];
			CellMatrix repCount = (repeatCount != null) ? CellMatrix.create(this.sheetView.getSheet(), repeatCount) : null;
			AutoFillCommand.doFill(this.sheetView.getSheet(), fillRange, fillMode, repCount, null);
		}
	}

	public int getHitIndex() {
		return this.dragType;
	}

	public boolean isResizing() {
		return this.autoScroll;
	}

	@Override
	public void dispose() {
		// Released before the reference is dropped.
		this.model.release();
		this.model = null;
		this.sheetView = null;
		this.ranges = null;
		this.rangeBounds = null;
		this.bounds = null;
		this.sizes = null;
		this.lastRect = null;
		this.activeRange = null;
		this.cellBounds = null;
		this.cursorImage = null;
	}

	private Cursor getDefaultCursor() {
		// Cached in a static field and shared by every instance; the first call fixes the choice.
		if (cursorResizeH == null) {
			if (AppContext2.defaultCursorOnly) {
				cursorResizeH = Cursor.getDefaultCursor();
			} else {
				cursorResizeH = ImageLoader.getCursor(1410, SheetUtil.cursorOffset, "default", 0);
			}
		}
		return cursorResizeH;
	}

	private Cursor getBorderMoveCursor() {
		if (borderMoveCursor == null) {
			if (AppContext2.defaultCursorOnly) {
				borderMoveCursor = Cursor.getDefaultCursor();
			} else {
				borderMoveCursor = ImageLoader.getCursor(1051, SheetUtil.cursorOffset, "control key press and move cell border", 0);
			}
		}
		return borderMoveCursor;
	}

	private Cursor getCornerCtrlCursor() {
		if (cornerCtrlCursor == null) {
			if (AppContext2.defaultCursorOnly) {
				cornerCtrlCursor = Cursor.getDefaultCursor();
			} else {
				cornerCtrlCursor = ImageLoader.getCursor(1052, SheetUtil.cursorOffset, "control key press and drag corner", 0);
			}
		}
		return cornerCtrlCursor;
	}

	private Cursor getCornerShiftCursor() {
		if (copyCursor == null) {
			if (AppContext2.defaultCursorOnly) {
				copyCursor = Cursor.getDefaultCursor();
			} else {
				copyCursor = ImageLoader.getCursor(1062, SheetUtil.cursorOffset, "shift key press and drag corner", 0);
			}
		}
		return copyCursor;
	}

	private Cursor getCornerDragCursor() {
		if (cornerDragCursor == null) {
			if (AppContext2.defaultCursorOnly) {
				cornerDragCursor = Cursor.getDefaultCursor();
			} else {
				cornerDragCursor = ImageLoader.getCursor(1059, SheetUtil.cursorOffset, "drag corner", 0);
			}
		}
		return cornerDragCursor;
	}

	public void resetLast() {
		lastHitIndex = -1;
		lastCol = -1;
	}

	private void drawSelectionBorder(Graphics g, Rectangle bound, int clipX, boolean reverseOrder) {
		if (bound == null) {
			return;
		}
		Graphics2D g2 = (Graphics2D) g;

		g2.setColor(UIConstants.CELL_SELECTED_COLOR);

		int x = bound.x;
		int y = bound.y;
		int w = bound.width;
		int h = bound.height;

		if (reverseOrder) {
			// Mirrors x inside clipX, e.g. clipX 100, x 10, w 20 gives 71.
			x = clipX - x - w + 1;
		}
		// Two nested rectangles make a 2-pixel border; the interior is then tinted with alpha 20.
		g2.drawRect(x, y, w - 2, h - 2);
		g2.drawRect(x, y, w - 2, h - 2);
		g2.drawRect(x + 1, y + 1, w - 4, h - 4);
		g2.drawRect(x + 1, y + 1, w - 4, h - 4);

		g.setColor(new Color(UIConstants.CELL_SELECTED_COLOR.getRed(), UIConstants.CELL_SELECTED_COLOR.getGreen(), UIConstants.CELL_SELECTED_COLOR.getBlue(), 20));
		g2.fill(new Rectangle(x + 2, y + 2, w - 6, h - 6));

	}

	/**
	 * 选择单个单元格
	 */
	public void selectCell(int row, int col) {
		// Rows 0-1048575 and columns 0-16383; out-of-range input is silently ignored.
		if (row < 0 || row > 1048575 || col < 0 || col > 16383) {
			return;
		}
		// Anchor for later extendSelectionTo / extendSelectionLine calls.
		anchorX2 = row;
		anchorY2 = col;
		CellRange r = findOrCreateDoor(row, col, row, col);
		lastRange = r;
		applySelection(r);
	}

	/**
	 * 选择行或列
	 * 
	 * @param rowAndCol
	 *            true：选择行
	 */
	public void selectLine(int lineIndex, boolean rowAndCol) {
		CellRange r = new CellRange(0, 0, 0, 0);
		if (rowAndCol) {
			anchorX2 = lineIndex;
			anchorY2 = 0;
			r.setRange(lineIndex, 0, lineIndex, 16383);
		} else {
			anchorX2 = 0;
			anchorY2 = lineIndex;
			r.setRange(0, lineIndex, 1048575, lineIndex);
		}
		lastRange = r;
		applySelection(r);
	}

	private void applySelection(CellRange r) {
		Vector v = new Vector();
		v.add(r);
		CellRange[] rs = getRanges();
		for (CellRange range : rs) {
			v.add(range);
		}

		// Read before the model is cleared, so the active cell is put back at the previous anchor.
		int x = anchorX;
		int y = anchorY;
		// The new range is prepended, so the active index moves up by one; an index out of bounds
		// falls to the last range.
		int ri = this.activeIndex + 1;
		int len = v.size();

		// A busy view only clears the model instead of a full reset.
		if (this.sheetView.isBusy()) {
			model.clear();
		} else {
			reset();
		}

		CellRange[] newRanges = new CellRange[len];
		Rectangle[] newBounds = new Rectangle[len];
		if (ri < 0 || ri >= len) {
			ri = len - 1;
		}

		for (int i = 0; i < len; i++) {
			CellRange range = (CellRange) v.get(i);
			newRanges[i] = findOrCreateDoor(range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn());
			newBounds[i] = toRectangle(newRanges[i]);
		}

		model.setRanges(newRanges, newBounds, ri, 8);

		commitSelection(false);
		model.setActiveCell(x, y, true);
		restoreSelection(false);
		model.refresh();
	}

	/**
	 * 添加选择范围
	 */
	public void extendSelectionTo(int row, int col) {
		if (row < 0 || row > 1048575 || col < 0 || col > 16383) {
			return;
		}
		// Skips rebuilding when a drag reports the same range again.
		CellRange r = findOrCreateDoor(anchorX2, anchorY2, row, col);
		if (r.isSameAs(lastRange)) {
			return;
		}
		lastRange = r;
		applyExtension(r);
	}

	/**
	 * 添加选择行或列
	 */
	public void extendSelectionLine(int lineIndex, boolean rowAndCol) {
		CellRange r = new CellRange(0, 0, 0, 0);
		if (rowAndCol) {
			// min/max lets the drag go either way from the anchor line.
			r.setRange(Math.min(anchorX2, lineIndex), 0, Math.max(anchorX2, lineIndex), 16383);
		} else {
			r.setRange(0, Math.min(anchorY2, lineIndex), 1048575, Math.max(anchorY2, lineIndex));
		}
		if (r.isSameAs(lastRange)) {
			return;
		}
		lastRange = r;
		applyExtension(r);
	}

	private void applyExtension(CellRange r) {
		Vector v = new Vector();
		v.add(r);
		// Replaces range 0 with the extended one and keeps the rest; the active index is
		// unchanged.
		CellRange[] rs = getRanges();
		int len = rs.length;
		for (int i = 1; i < len; i++) {
			v.add(rs[i]);
		}

		int x = anchorX;
		int y = anchorY;
		int ri = this.activeIndex;
		len = v.size();

		if (this.sheetView.isBusy()) {
			model.clear();
		} else {
			reset();
		}

		CellRange[] newRanges = new CellRange[len];
		Rectangle[] newBounds = new Rectangle[len];
		if (ri < 0 || ri >= len) {
			ri = len - 1;
		}

		for (int i = 0; i < len; i++) {
			CellRange range = (CellRange) v.get(i);
			newRanges[i] = findOrCreateDoor(range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn());
			newBounds[i] = toRectangle(newRanges[i]);
		}

		model.setRanges(newRanges, newBounds, ri, 8);

		commitSelection(false);
		model.setActiveCell(x, y, true);
		restoreSelection(false);
		model.refresh();
	}

	/**
	 * 移除重叠部分
	 */
	public void removeOverlaps() {
		// Subtracts the first range from every other one and drops the first range itself.
		CellRange[] rs = getRanges();
		if (rs == null || rs[0] == null) {
			return;
		}
		Vector v = new Vector();
		int last = -1;
		CellRange current = rs[0];
		int len = rs.length;
		for (int i = 1; i < len; i++) {
			CellRange[] trs = subtractRange(rs[i], current);
			// Pieces are added in reverse slot order.
			for (int j = trs.length - 1; j >= 0; j--) {
				if (trs[j] != null) {
					v.add(trs[j]);
				}
			}
		}
		// When nothing remains, the anchor cell is selected with no active index (-1).
		if (v.size() == 0) {
			v.add(new CellRange(anchorX2, anchorY2, anchorX2, anchorY2));
		} else {
			last = v.size() - 1;
		}
		selectRangeList(v, last, true);
	}

	/**
	 * Splits range into up to four pieces that lie outside sub: [0] above, [1] left, [2] right,
	 * [3] below. Left and right pieces cover only the rows the two ranges share. Example: rows
	 * 0-9, cols 0-9 minus rows 3-5, cols 2-4 gives rows 0-2 cols 0-9, rows 3-5 cols 0-1, rows 3-5
	 * cols 5-9, rows 6-9 cols 0-9. Empty slots stay null; a disjoint range comes back whole in
	 * [0].
	 */
	private CellRange[] subtractRange(CellRange range, CellRange sub) {
		CellRange[] rs = new CellRange[4];
		if (range == null || !range.intersects(sub)) {
			rs[0] = range;
			return rs;
		}
		if (sub.getFirstRow() > range.getFirstRow()) {
			rs[0] = new CellRange(range.getFirstRow(), range.getFirstColumn(), sub.getFirstRow() - 1, range.getLastColumn());
		}
		if (sub.getFirstColumn() > range.getFirstColumn()) {
			rs[1] = new CellRange(Math.max(range.getFirstRow(), sub.getFirstRow()), range.getFirstColumn(), Math.min(range.getLastRow(), sub.getLastRow()), sub.getFirstColumn() - 1);
		}
		if (sub.getLastColumn() < range.getLastColumn()) {
			rs[2] = new CellRange(Math.max(range.getFirstRow(), sub.getFirstRow()), sub.getLastColumn() + 1, Math.min(range.getLastRow(), sub.getLastRow()), range.getLastColumn());
		}
		if (sub.getLastRow() < range.getLastRow()) {
			rs[3] = new CellRange(sub.getLastRow() + 1, range.getFirstColumn(), range.getLastRow(), range.getLastColumn());
		}
		return rs;
	}

	public void setExtending(boolean calc) {
		this.drawFirstRangeLast = calc;
	}

	public boolean isExtending() {
		return this.drawFirstRangeLast;
	}

	public boolean containsCell(int row, int col) {
		CellRange[] rs = getRanges();
		for (CellRange range : rs) {
			if (range.contains(row, col)) {
				return true;
			}
		}
		return false;
	}

	public boolean containsColumn(int col) {
		CellRange[] rs = getRanges();
		int len = rs.length;
		for (int i = 0; i < len; i++) {
			if (rs[i].isEntireRow() && rs[i].contains(col, 0)) {
				return true;
			}
		}
		return false;
	}

	public boolean containsRow(int row) {
		CellRange[] rs = getRanges();
		int len = rs.length;
		for (int i = 0; i < len; i++) {
			if (rs[i].isEntireColumn() && rs[i].contains(0, row)) {
				return true;
			}
		}
		return false;
	}

	public void clearSelection() {
		drawFirstRangeLast = false;
		anchorX2 = -1;
		anchorY2 = -1;
		// A null lastRange stops the next extend from being skipped as a duplicate.
		lastRange = null;
	}
}
