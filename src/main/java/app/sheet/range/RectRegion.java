/*
 * Represents a sheet shape made of one or more inclusive cell rectangles plus a CellAttrs, and
 * stores both as one row of a DoorData store. The store constructor reads such a row, save writes
 * it (inserting while storeId is 0, updating in place otherwise) and dispose releases the attrs
 * and the row. Point and range tests check every rectangle, while top, left, height and width come
 * from the first rectangle only. The subtract, remove and shift methods rebuild the rectangle
 * array through java.awt.Rectangle (x = column, y = row) and SwingUtilities geometry, and leave
 * the shape unchanged when their result is empty.
 */
package app.sheet.range;

import app.value.CellValue;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.PairHandler;
import emo.doors.Anchored;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;

import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.SwingUtilities;

// 封装 emo.doors.CellRange，和 CellAttrs，使其具有缓冲管理功能
public class RectRegion implements Anchored, PairHandler {

	/**
	 * Element 0 is the main rectangle: getTop, getLeft, getHeight, getWidth and the row, column
	 * and count fields that save writes all read it.
	 */
	private CellRange[] rects; // 构成形状的多个矩形
	private CellAttrs attrs; // 每个矩形拥有的属性
	/**
	 * Zero while the region has no store row; save then inserts a row and keeps its index here,
	 * and later saves overwrite that row.
	 */
	private int storeId; // 属性保存在 DoorData 的索引

	/**
	 * Start cell plus counts give inclusive bounds, e.g. row 2, col 3, rowCount 4, colCount 1
	 * yields rows 2-5 in column 3.
	 */
	public RectRegion(int row, int col, int rowCount, int colCount, CellAttrs attrs) {
		this.rects = new CellRange[] { new CellRange(row, col, row + rowCount - 1, col + colCount - 1) };
		this.attrs = attrs;
	}

	public RectRegion(CellRange[] rects, CellAttrs attrs) {
		this.rects = rects;
		this.attrs = attrs;
	}

	/**
	 * Reads the layout save writes: [0] id, [1] row, [2] col, [3] rowCount, [4] colCount, [5]
	 * attrs data, [6] rectangle array.
	 */
	public RectRegion(DoorData store, int storeId) {
		this.storeId = storeId;
		Object[] data = store.getRow(storeId);
		// Rows without a rectangle array at index 6 fall back to one rectangle rebuilt from the
		// main-rectangle fields.
		if (data.length > 6 && data[6] != null)
			rects = (CellRange[]) data[6];
		else {
			int row = (Integer) data[1];
			int col = (Integer) data[2];
			int rowCount = (Integer) data[3];
			int colCount = (Integer) data[4];
			rects = new CellRange[] { new CellRange(row, col, row + rowCount - 1, col + colCount - 1) };
		}
		attrs = new CellAttrs(store, (int[]) data[5]);
	}

	public RectRegion() {
	}

	public CellAttrs getAttrs() {
		return attrs;
	}

	public void setAttrs(CellAttrs attrs) {
		this.attrs = attrs;
	}

	/**
	 * Only the first rectangle is read, so for several rectangles this is not necessarily the
	 * smallest top row.
	 */
	public int getTop() {
		return rects[0].top();
	}

	public int getBottom() {
		// Starts at 0, so the result is never negative and is 0 for an empty array; getRight works
		// the same way.
		int bottom = 0;
		for (CellRange rect : rects)
			bottom = Math.max(bottom, rect.bottom());
		return bottom;
	}

	public int getLeft() {
		return rects[0].left();
	}

	public int getRight() {
		int right = 0;
		for (CellRange rect : rects)
			right = Math.max(right, rect.right());
		return right;
	}

	public int getHeight() {
		return rects[0].getRowCount();
	}

	public int getWidth() {
		return rects[0].getColumnCount();
	}

	/**
	 * Null entries are skipped; the column comes before the row both here and in the
	 * CellRange.contains call.
	 */
	public boolean containsPoint(int col, int row) {
		for (int i = 0; i < rects.length; i++) {
			CellRange rect = rects[i];
			if (rect == null) {
				continue;
			}
			if (rect.contains(col, row))
				return true;
		}
		return false;
	}

	/**
	 * True as soon as any rectangle overlaps the inclusive range; entries must be non-null here,
	 * unlike in containsPoint.
	 */
	public boolean intersects(int minCol, int minRow, int maxCol, int maxRow) {
		for (int i = 0; i < rects.length; i++)
			if (rects[i].intersects(minCol, minRow, maxCol, maxRow))
				return true;
		return false;
	}

	// 在当前形状中排除指定的矩形范围，再把该范围作为一个新矩形加入当前形状
	public void excludeArea(int minRow, int minCol, int maxRow, int maxCol) {
		// Width and height add 1 because the cell bounds are inclusive.
		Rectangle excluded = new Rectangle(minCol, minRow, maxCol - minCol + 1, maxRow - minRow + 1);
		Vector<CellRange> rs = new Vector<CellRange>();
		CellRange rect;
		for (int i = 0; i < rects.length; i++) {
			rect = rects[i];
			int top = rect.top();
			int left = rect.left();
			int height = rect.getRowCount();
			int width = rect.getColumnCount();
			Rectangle ca = new Rectangle(left, top, width, height);
			// computeDifference returns an empty array both when ca and excluded do not overlap
			// and when excluded covers all of ca, which is why the else branch tells the two cases
			// apart.
			Rectangle[] ds = SwingUtilities.computeDifference(ca, excluded);
			// 差集结果为多个矩形
			if (ds.length > 0) {
				for (int j = 0; j < ds.length; j++) {
					Rectangle dsr = ds[j];
					// E.g. a Rectangle at x 0, y 3, width 3, height 2 becomes rows 3-4, columns
					// 0-2.
					rs.add(new CellRange(dsr.y, dsr.x, dsr.y + dsr.height - 1, dsr.x + dsr.width - 1));
				}
			} else {
				// 差集为空时，只保留未被 excluded 完全包含的矩形
				if (!SwingUtilities.isRectangleContainingRectangle(excluded, ca)) {
					rs.add(rect);
				}
			}
		}
		// The excluded area is appended as the last rectangle, so the shape still covers those
		// cells, now as a separate piece.
		rs.add(new CellRange(minRow, minCol, maxRow, maxCol));
		rects = new CellRange[rs.size()];
		rs.toArray(rects);
	}

	// 给定行列位于某矩形下方（byRow）或右方时，若该矩形对应的列或行中存在非 CellValue 单元格，返回 true
	public boolean isBlocked(int centerRow, int centerCol, int overlapX, int overlapY, boolean byRow,
			SheetModel2 source) {
		// left and right hold the start and end rows, top and bottom the start and end columns.
		for (CellRange rect : rects) {
			int left = rect.startRow();
			int top = rect.startCol();
			int right = rect.endRow();
			int bottom = rect.endCol();
			if (byRow) { // 列在矩形范围之内且行位于矩形下方
				// E.g. a rectangle at rows 2-4, columns 1-3 with centerRow 6 and centerCol 2
				// qualifies, and rows 2-4 of column 2 are scanned.
				if (centerCol >= top && centerCol <= bottom && centerRow > right) {
					boolean blocked = true;
					for (int i = left; i <= right; i++) {
						// A null cell object is not an instance of CellValue, so an empty cell in
						// the scanned span also makes the method return true.
						if (!(source.getCellObject(i, centerCol) instanceof CellValue)) {
							blocked = false;
							break;
						}
					}
					if (!blocked)
						return true;
				}
			} else { // 行在矩形范围之内且列位于矩形右方
				if (centerRow >= left && centerRow <= right && centerCol > bottom) {
					boolean blocked = true;
					for (int i = top; i <= bottom; i++) {
						if (!(source.getCellObject(centerRow, i) instanceof CellValue)) {
							blocked = false;
							break;
						}
					}
					if (!blocked)
						return true;
				}
			}
		}
		return false;
	}

	public void setRects(CellRange[] rects) {
		this.rects = rects;
	}

	/** Adds the rectangle from (minRow, minCol) to (maxRow, maxCol), inclusive, to the shape. */
	public void addRange(int minRow, int minCol, int maxRow, int maxCol) {
		CellRange range = new CellRange(minRow, minCol, maxRow, maxCol);
		// A region made by the no-argument constructor has no array yet, so the first range
		// becomes the whole shape.
		if (rects == null) {
			rects = new CellRange[] { range };
			return;
		}
		// A new, longer array replaces the old one, so an array returned earlier by getRects keeps
		// its old contents.
		CellRange[] newRects = new CellRange[rects.length + 1];
		System.arraycopy(rects, 0, newRects, 0, rects.length);
		newRects[rects.length] = range;
		rects = newRects;
	}

	/**
	 * Returns the field's array itself, as getRanges and getAreas do, so changing its entries
	 * changes this region.
	 */
	public CellRange[] getRects() {
		return rects;
	}

	public CellRange[] getRanges() {
		return rects;
	}

	public CellRange[] getAreas() {
		return rects;
	}

	@Override
	public String toString() {
		String result = "";
		if (rects != null)
			for (int i = 0; i < rects.length; i++)
				result += rects[i].toString();
		// attrs is appended even when null, which prints as null.
		result = result + attrs;
		return result;
	}

	/**
	 * Needs equal lengths and each own rectangle matching some entry of rs by isSameRange;
	 * presence is checked, not count, so [A, A] against [A, B] returns true.
	 */
	public boolean sameRects(CellRange[] rs) {
		if (rects.length != rs.length)
			return false;
		for (int i = 0; i < rects.length; i++) {
			CellRange rect = rects[i];
			boolean ok = true;
			for (int j = 0; j < rs.length; j++)
				if (rect.isSameRange(rs[j])) {
					ok = false;
					break;
				}
			if (ok) {
				return false; // rects[i] not exists in rs
			}
		}
		return true;
	}

	public int relationTo(CellRange dst) {
		int relation = relationOf(dst.startRow(), dst.startCol(), dst.endRow(), dst.endCol());
		return relation;
	}

	// 返回 0 表示不相交，1 表示相交，2 表示被某个矩形完全包含
	public int relationOf(int minRow, int minCol, int maxRow, int maxCol) {
		int bestRelation = 0;
		CellRange b;
		for (int i = 0; i < rects.length; i++) {
			b = rects[i];
			int bMinRow = b.top();
			int bMinCol = b.left();
			int bMaxRow = b.bottom();
			int bMaxCol = b.right();
			// Skips rectangles that share no row or no column with the range.
			if (maxRow < bMinRow || minRow > bMaxRow || maxCol < bMinCol || minCol > bMaxCol)
				continue;
			int relation = 1;
			if (minRow >= bMinRow && maxRow <= bMaxRow && minCol >= bMinCol && maxCol <= bMaxCol)
				relation = 2;
			// The loop breaks on containment, so the result is 2 if any rectangle contains the
			// range, else 1 if any overlaps, else 0; e.g. against rows 0-4, columns 0-4, the range
			// rows 1-2, columns 1-2 gives 2 and rows 3-6, columns 1-2 gives 1.
			bestRelation = relation;
			if (relation == 2) {
				break;
			}
		}
		return bestRelation;
	}

	@Override
	public Object clone() {
		CellAttrs newAttrs = (CellAttrs) attrs.clone();
		RectRegion newRegion = new RectRegion((CellRange[]) SheetUtils.copyRects(rects), newAttrs);
		// The copy starts unsaved, so its first save inserts a new store row instead of
		// overwriting the original's.
		newRegion.storeId = 0;
		return newRegion;
	}

	@Override
	public void accept(SpreadsheetView v1, SpreadsheetView v2, int type, int param) {
		attrs.accept(v1, v2, type, param);
	}

	// 保存属性到缓冲中，并返回缓冲 ID
	public int save(DoorData store) {
		CellRange mainRect = rects[0];
		int row = mainRect.startRow();
		int col = mainRect.startCol();
		int rowCount = mainRect.getRowCount();
		int colCount = mainRect.getColumnCount();
		// A fresh row gets its id at index 0 only after indexOfAll returns it; until then that
		// entry holds 0.
		if (storeId > 0) {
			store.setAt(storeId, 1, row); // set row
			store.setAt(storeId, 2, col); // set col
			store.setAt(storeId, 3, rowCount); // set rowCount
			store.setAt(storeId, 4, colCount); // set colCount
			store.setAt(storeId, 5, attrs.save(store)); // set attrs
			store.setAt(storeId, 6, rects); // set rects
		} else {
			storeId = store.indexOfAll(new Object[] { Integer.valueOf(0), Integer.valueOf(row), Integer.valueOf(col),
					Integer.valueOf(rowCount), Integer.valueOf(colCount), attrs.save(store), rects });
			// set storeId
			store.setAt(storeId, 0, Integer.valueOf(storeId));
		}
		return storeId;
	}

	// 在销毁之前需要将自己在缓冲池中对应的 attrs 和 storeId 记录移除
	public void dispose(SheetModel2 source) {
		// The store id is released only while attrs is set, so a second dispose just resets
		// storeId to 0.
		if (attrs != null) {
			attrs.dispose(source);
			attrs = null;
			source.releaseStoreId(storeId);
		}
		storeId = 0;
	}

	// 在 newObject 的形状中移除与给定矩形相同的矩形块
	public void removeCell(RectRegion newObject, CellRange cell) {
		if (newObject == null)
			return;
		Vector<CellRange> result = new Vector<CellRange>();
		// This region's own rects field is replaced by newObject's array and still refers to it
		// after the call.
		rects = newObject.getRects();
		if (rects == null)
			return;
		if (rects.length == 0)
			return;
		for (int i = 0; i < rects.length; i++) {
			CellRange rect = rects[i];
			if (rect == null) {
				// A null entry ends the method before newObject is changed.
				return;
			}
			if (!rect.isSameRange(cell)) { // if two ranges are identical then do not
				// add to `result`
				result.add(rect);
			}
		}
		// If every rectangle matched, newObject keeps its old shape rather than becoming empty.
		if (result.size() == 0)
			return;
		CellRange[] newRects = new CellRange[result.size()];
		result.toArray(newRects);
		newObject.setRects(newRects);
	}

	// 在 newObject 的形状中减去与给定矩形重叠的区域
	public void subtractArea(RectRegion newObject, CellRange cell) {
		if (newObject == null)
			return;
		int startRow2 = cell.startRow();
		int startCol2 = cell.startCol();
		int endRow2 = cell.endRow();
		int endCol2 = cell.endCol();
		Vector<CellRange> result = new Vector<CellRange>();
		rects = newObject.getRects();
		if (rects == null)
			return;
		if (rects.length == 0)
			return;
		for (int i = 0; i < rects.length; i++) {
			CellRange rect = rects[i];
			if (rect == null) {
				return;
			}
			int startRow = rect.startRow();
			int startCol = rect.startCol();
			int endRow = rect.endRow();
			int endCol = rect.endCol();
			if (rect.isSameRange(cell)) { // if two ranges are identical then do not
				// add to `result`
				continue;
			}
			// Overlapping rectangles are replaced by their pieces outside cell, and one lying
			// wholly inside cell yields none and disappears; e.g. rows 0-9 of column 0 minus rows
			// 4-5 of column 0 leaves rows 0-3 and 6-9.
			if (rect.intersects(cell)) { // intersects
				// !!! 下面的代码与 RectRegion.shiftUp 或 RectRegion.shiftDown 中的代码相似
				Rectangle thisRect = new Rectangle(startCol, startRow, endCol - startCol + 1, endRow - startRow + 1);
				Rectangle otherRect = new Rectangle(startCol2, startRow2, endCol2 - startCol2 + 1,
						endRow2 - startRow2 + 1);
				Rectangle[] difference = SwingUtilities.computeDifference(thisRect, otherRect);
				if (difference.length > 0) {
					for (int j = 0; j < difference.length; j++) {
						Rectangle r = difference[j];

						startRow = r.y;
						startCol = r.x;
						endRow = r.y + r.height - 1;
						endCol = r.x + r.width - 1;

						CellRange cellRange = new CellRange(startRow, startCol, endRow, endCol);
						result.add(cellRange);
					}
				}
			} else {
				result.add(rect);
			}
		}
		if (result.size() == 0)
			return;
		CellRange[] newRects = new CellRange[result.size()];
		result.toArray(newRects);
		newObject.setRects(newRects);
	}

	// 按给定范围调整各矩形：位于范围下方的部分下移 range.height() 行
	public void shiftDown(CellRange range) {
		int startRow2 = range.startRow();
		int startCol2 = range.startCol();
		int endRow2 = range.endRow();
		int endCol2 = range.endCol();
		// Number of rows by which cells at and below the range move.
		int height2 = range.getRowCount();
		Vector<CellRange> result = new Vector<CellRange>();
		rects = getRects();
		if (rects == null) {
			return;
		}
		if (rects.length == 0) {
			return;
		}
		for (int i = 0; i < rects.length; i++) {
			CellRange rect = rects[i];
			if (rect == null) {
				return;
			}
			int startRow = rect.startRow();
			int startCol = rect.startCol();
			int endRow = rect.endRow();
			int endCol = rect.endCol();
			if (rect.intersects(range)) { // intersects
				// !!! 下面的代码与 subtractArea 或 RectRegion.shiftUp 中的代码相似
				Rectangle thisRect = new Rectangle(startCol, startRow, endCol - startCol + 1, endRow - startRow + 1);
				Rectangle otherRect = new Rectangle(startCol2, startRow2, endCol2 - startCol2 + 1,
						endRow2 - startRow2 + 1);
				Rectangle[] difference = SwingUtilities.computeDifference(thisRect, otherRect);
				if (difference.length > 0) {
					for (int j = 0; j < difference.length; j++) {
						Rectangle r = difference[j];
						int top = r.y;
						int left = r.x;
						int bottom = r.y + r.height - 1;
						int right = r.x + r.width - 1;
						// E.g. range rows 5-6 (height2 2) and rect rows 3-8, columns 2-4 give
						// pieces rows 3-4 and 7-8; the second starts just under the range and
						// becomes rows 7-10.
						if (top == endRow2 + 1 && left <= endCol2 && right >= startCol2) {
							// 紧贴指定范围下边缘的部分向下延伸
							result.add(new CellRange(top, left, bottom + height2, right));
						} else {
							result.add(new CellRange(top, left, bottom, right));
						}
					}
				}
				// 矩形未延伸到指定范围下方时，把交集部分下移
				if (endRow <= endRow2) {
					int shiftRows = height2;
					int shiftCols = 0;
					// computeIntersection writes the overlap into otherRect and returns it, which
					// is harmless because otherRect is rebuilt per rectangle; e.g. rect rows 4-6
					// against range rows 5-6 moves rows 5-6 to rows 7-8.
					Rectangle r = SwingUtilities.computeIntersection(startCol, startRow, endCol - startCol + 1,
							endRow - startRow + 1, otherRect);
					startRow = r.y + shiftRows;
					startCol = r.x + shiftCols;
					endRow = r.y + r.height - 1 + shiftRows;
					endCol = r.x + r.width - 1 + shiftCols;
					result.add(new CellRange(startRow, startCol, endRow, endCol));
				}
			} else {
				// Only rectangles wholly below the range that share columns with it move; those
				// above or beside it are kept as they are.
				if (startRow > endRow2 && startCol <= endCol2 && endCol >= startCol2) {
					// 在指定范围下方且列有重叠
					if (startCol > startCol2 && endCol < endCol2) {
						// 整个矩形位于指定列范围内，整体下移
						result.add(new CellRange(startRow + height2, startCol, endRow + height2, endCol));
					} else {
						// 指定列范围外的部分保留，范围内的部分下移
						Rectangle c1 = new Rectangle(startCol, startRow, endCol - startCol + 1, endRow - startRow + 1);
						// c2 covers the range's columns over this rectangle's rows, so the
						// difference is the part outside them; e.g. range columns 2-5 and rect row
						// 4, columns 0-3 keep columns 0-1 in row 4 and move columns 2-3 to row 4 +
						// height2.
						Rectangle c2 = new Rectangle(startCol2, startRow, endCol2 - startCol2 + 1,
								endRow - startRow + 1);
						Rectangle[] diff = SwingUtilities.computeDifference(c1, c2);
						for (Rectangle r : diff) {
							result.add(new CellRange(r.y, r.x, r.y + r.height - 1, r.x + r.width - 1));
						}
						int fromCol = startCol > startCol2 ? startCol : startCol2;
						int toCol = endCol < endCol2 ? endCol : endCol2;
						result.add(new CellRange(startRow + height2, fromCol, endRow + height2, toCol));
					}
				} else {
					result.add(rect);
				}
			}
		}
		// An empty result leaves the current rectangles in place.
		if (result.size() == 0)
			return;
		CellRange[] newRects = new CellRange[result.size()];
		result.toArray(newRects);
		this.setRects(newRects);
	}

	// 按给定范围调整各矩形：减去与范围重叠的部分，紧贴范围下边缘的部分上移 range.height() 行
	public void shiftUp(CellRange range) {
		int startRow2 = range.startRow();
		int startCol2 = range.startCol();
		int endRow2 = range.endRow();
		int endCol2 = range.endCol();
		int height2 = range.getRowCount();
		Vector<CellRange> result = new Vector<CellRange>();
		rects = getRects();
		if (rects == null) {
			return;
		}
		if (rects.length == 0) {
			return;
		}
		for (int i = 0; i < rects.length; i++) {
			CellRange rect = rects[i];
			if (rect == null) {
				return;
			}
			int startRow = rect.startRow();
			int startCol = rect.startCol();
			int endRow = rect.endRow();
			int endCol = rect.endCol();
			// A rectangle identical to the range is dropped.
			if (rect.isSameRange(range)) { // if two ranges are identical then do not
				// add to `result`
				continue;
			}
			// Non-overlapping rectangles are kept unchanged even when below the range; only pieces
			// of overlapping rectangles can move up.
			if (rect.intersects(range)) { // intersects
				// !!! 下面的代码与 subtractArea 或 RectRegion.shiftDown 中的代码相似
				Rectangle thisRect = new Rectangle(startCol, startRow, endCol - startCol + 1, endRow - startRow + 1);
				Rectangle otherRect = new Rectangle(startCol2, startRow2, endCol2 - startCol2 + 1,
						endRow2 - startRow2 + 1);
				Rectangle[] difference = SwingUtilities.computeDifference(thisRect, otherRect);
				if (difference.length > 0) {
					for (int j = 0; j < difference.length; j++) {
						Rectangle r = difference[j];
						startRow = r.y;
						startCol = r.x;
						endRow = r.y + r.height - 1;
						endCol = r.x + r.width - 1;
						// E.g. range rows 5-6, columns 0-9 and rect rows 3-8, columns 2-4 give
						// pieces rows 3-4 and 7-8; the second starts at row 7, passes the column
						// test since 2 < 9, and moves to rows 5-6.
						if (startRow == endRow2 + 1 && (startCol < endCol2 || endCol > startCol2)) {
							// 紧贴指定范围下边缘的部分上移
							result.add(new CellRange(startRow - height2, startCol, endRow - height2, endCol));
						} else {
							result.add(new CellRange(startRow, startCol, endRow, endCol));
						}
					}
				}
			} else {
				result.add(rect);
			}
		}
		if (result.size() == 0)
			return;
		CellRange[] newRects = new CellRange[result.size()];
		result.toArray(newRects);
		this.setRects(newRects);
	}
}
