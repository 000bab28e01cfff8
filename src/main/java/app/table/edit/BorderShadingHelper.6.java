package app.table.edit;

import app.border2.CursorFinder;
import app.doc.util.TextEditor;
import app.model.layout.node.Bounds;
import app.model.layout.node.LayoutNode;
import app.layout.page.PageLayout;
import app.layout.flow.ContainerBox;
import app.layout.flow.GeometryUtil;
import app.layout.flow.LayoutRow;
import app.layout.flow.TextFrame;
import app.sheet.edit4.RangeEditor;
import emo.doors.CellRange;

public class BorderShadingHelper {
	private TextEditor editor;
	private static final byte FLAG_SIDE_MARK = 2;
	private AttrOps attrOps;

	private boolean[] checkSideCollision(LayoutNode node, float x, float y, CellRange range, boolean start, boolean exact, boolean[] flags) {
		int edgeColumn = start ? range.getStartColumn() : range.getEndColumn();
		if (edgeColumn < 0) {
			return flags;
		}
		if (node.getNodeType() == 4) {
			TextFrame frame = (TextFrame) node;
			if (frame.isCollapsed()) {
				return flags;
			}
			Bounds bounds = TextFrame.findPosition(node, x, y);
			float[] step = this.measureStepHeight(frame, new float[]{0.0F, 0.0F});
			float stepOffset = exact ? 0.0F : step[0];
			int mode = this.editor.getParam().mode;
			if (step[1] == 1.0F && (mode == 1 || mode == 3)) {
				bounds.x -= stepOffset;
			}
			float localX = (x - bounds.x) / TextFrame.zoom;
			float localY = (y - bounds.y) / TextFrame.zoom;
			if (frame.getDirection() == 1) {
				localX = frame.getWidth() - localX;
			}
			float[] columnEdges = RangeEditor.cumulativeWidths(frame.getTable());
			float lineWidth = frame.getTable().getBorderStyle().getLineWidth();
			if (range.getStartRow() == range.getEndRow()) {
			}
			if (CursorFinder.hasRowOffsets(frame)) {
				LayoutNode rowNode = CursorFinder.findRowAt(frame, localY);
				if (rowNode == null) {
					rowNode = CursorFinder.findRowAt(frame, localY - 6.0F);
				}
				if (rowNode == null) {
					rowNode = CursorFinder.findRowAt(frame, localY + 6.0F);
				}
				if (rowNode != null) {
					int rowIndex = ((LayoutRow) rowNode).getRowIndex();
					if (rowIndex > range.getEndRow()) {
						rowNode = rowNode.getPrevious();
					} else if (rowIndex < range.getStartRow()) {
						rowNode = rowNode.getNext();
					}
				}
				if (rowNode != null) {
					localX = CursorFinder.toRowX(localX, frame, (LayoutRow) rowNode);
				}
			}
			int tolerance = exact ? 1 : 6;
			// Three windows around the edge column's left boundary: the first column, any column,
			// and the last column (edges has one more entry than columns, so length - 2 is the
			// last column index); the last one allows twice the step offset.
			if (edgeColumn == 0 && localX >= columnEdges[edgeColumn] - tolerance && localX <= columnEdges[edgeColumn] + lineWidth + tolerance + stepOffset
					|| localX >= columnEdges[edgeColumn] - tolerance && localX <= columnEdges[edgeColumn] + lineWidth + tolerance + stepOffset
					|| edgeColumn == columnEdges.length - 2 && localX >= columnEdges[edgeColumn] - tolerance && localX <= columnEdges[edgeColumn] + lineWidth + tolerance + 2.0F * stepOffset) {
				if (Math.round(localX) < Math.round(columnEdges[edgeColumn]) && localX >= 0.0F) {
					if (start) {
						range.setStartColumn(range.getStartColumn() + 1);
					} else {
						range.setEndColumn(range.getEndColumn() + 1);
					}
				}
				if (lineWidth > 0.0F) {
					float span = lineWidth;
					if (edgeColumn == 0) {
						span += lineWidth;
					}
					if (start) {
						flags[1] = !(localX > columnEdges[edgeColumn] - span);
					} else {
						flags[3] = !(localX > columnEdges[edgeColumn] - span);
					}
				}
				flags[4] = true;
				return flags;
			}
			// Pointer near the next column boundary (the right edge of edgeColumn); skipped for
			// the last column so edgeColumn + 1 stays a real boundary.
			if (edgeColumn < columnEdges.length - 2 && Math.round(Math.abs(columnEdges[edgeColumn + 1] - localX + stepOffset)) <= tolerance) {
				if (Math.round(localX) < Math.round(columnEdges[edgeColumn])) {
					if (start) {
						range.setStartColumn(range.getStartColumn() + 1);
					} else {
						range.setEndColumn(range.getEndColumn() + 1);
					}
				}
				if (lineWidth > 0.0F) {
					float span = lineWidth;
					if (edgeColumn + 1 == columnEdges.length - 2) {
						span += lineWidth;
					}
					if (start) {
						flags[1] = !(localX < columnEdges[edgeColumn + 1] + span);
					} else {
						flags[3] = !(localX < columnEdges[edgeColumn + 1] + span);
					}
				}
				flags[4] = true;
				return flags;
			}
			// Same tests as above but measured from the far side of the border line, so a pointer
			// on a thick line still counts as a hit.
			if (Math.round(Math.abs(columnEdges[edgeColumn] + lineWidth - localX + stepOffset)) <= tolerance) {
				if (Math.round(localX) < Math.round(columnEdges[edgeColumn] + lineWidth) && localX >= 0.0F) {
					if (start) {
						range.setStartColumn(range.getStartColumn() + 1);
					} else {
						range.setEndColumn(range.getEndColumn() + 1);
					}
				}
				if (lineWidth > 0.0F) {
					float span = lineWidth;
					if (edgeColumn == 0) {
						span += lineWidth;
					}
					if (start) {
						flags[1] = !(localX > columnEdges[edgeColumn] - span);
					} else {
						flags[3] = !(localX > columnEdges[edgeColumn] - span);
					}
				}
				flags[4] = true;
				return flags;
			}
			if (edgeColumn < columnEdges.length - 2 && Math.round(Math.abs(columnEdges[edgeColumn + 1] + lineWidth - localX + stepOffset)) <= tolerance) {
				if (Math.round(localX) < Math.round(columnEdges[edgeColumn + 1] + lineWidth)) {
					if (start) {
						range.setStartColumn(range.getStartColumn() + 1);
					} else {
						range.setEndColumn(range.getEndColumn() + 1);
					}
				}
				if (lineWidth > 0.0F) {
					float span = lineWidth;
					if (edgeColumn + 1 == columnEdges.length - 2) {
						span += lineWidth;
					}
					if (start) {
						flags[1] = !(localX < columnEdges[edgeColumn + 1] + span);
					} else {
						flags[3] = !(localX < columnEdges[edgeColumn + 1] + span);
					}
				}
				flags[4] = true;
				return flags;
			}
		}
		flags[4] = false;
		return flags;
	}

	/**
	 * Row counterpart of checkSideCollision: true when the pointer lies on a horizontal border of
	 * the range's start or end row, and may move that row index forward by one.
	 */
	private boolean findFreeSlot(LayoutNode node, float x, float y, CellRange range, boolean start, boolean exact) {
		int edgeRow = start ? range.getStartRow() : range.getEndRow();
		if (edgeRow < 0) {
			return false;
		}
		if (node.getNodeType() == 4) {
			float tolerance = exact ? 2.0F : 5.0F / TextFrame.zoom;
			TextFrame frame = (TextFrame) node;
			if (frame.isCollapsed()) {
				return false;
			}
			float pointerX = x;
			float pointerY = y;
			Bounds bounds = TextFrame.findPosition(node, x, y);
			float localX = (x - bounds.x) / TextFrame.zoom;
			float localY = (y - bounds.y) / TextFrame.zoom;
			float halfBorder = frame.getTable().getBorderStyle().getLineWidth() / 2.0F;
			float probeY;
			ContainerBox cell;
			// Probe one unit off the pointer so a hit exactly on a border line still lands in a
			// cell; for the top row of the table the probe goes down first, otherwise up, with the
			// other direction as fallback.
			if (start && range.getStartRow() == 0) {
				cell = GeometryUtil.hitCell(frame, localX + 1.0F, probeY = localY + 1.0F);
				if (cell == null) {
					cell = GeometryUtil.hitCell(frame, localX, probeY = localY - 1.0F);
				} else if (cell.getLayout().getRange().getColumn() < range.getStartColumn()) {
					cell = GeometryUtil.hitCell(frame, localX + cell.getCellWidth() + 1.0F, probeY = localY - 1.0F);
				}
			} else if (start) {
				cell = GeometryUtil.hitCell(frame, localX + 1.0F, probeY = localY - 1.0F);
				if (cell == null) {
					cell = GeometryUtil.hitCell(frame, localX, probeY = localY + 1.0F);
				} else if (cell.getLayout().getRange().getColumn() < range.getStartColumn()) {
					cell = GeometryUtil.hitCell(frame, localX + cell.getCellWidth() + 1.0F, probeY = localY - 1.0F);
				}
			} else {
				cell = GeometryUtil.hitCell(frame, localX - 1.0F, probeY = localY - 1.0F);
				if (cell == null) {
					cell = GeometryUtil.hitCell(frame, localX, probeY = localY + 1.0F);
				}
			}
			if (cell == null) {
				LayoutNode found = TextFrame.findCell(frame, pointerX, pointerY);
				if (found != null) {
					cell = (ContainerBox) found;
				} else {
					// Still no cell: a pointer left of the row takes its first cell, one right of
					// the row takes the cell before its last child.
					LayoutNode rowNode = CursorFinder.findRowAt(frame, probeY);
					if (rowNode != null) {
						float rowX = rowNode.getX();
						if (rowX > localX) {
							cell = (ContainerBox) rowNode.getFirstChild();
						} else if (rowX + rowNode.getWidth() < localX) {
							cell = (ContainerBox) rowNode.getLastChild().getPrevious();
						}
					}
				}
			}
			float topInset = 0.0F;
			float bottomInset = 0.0F;
			if (cell != null) {
				// A placeholder cell stands in for the cell before it, and a covered cell for its
				// main cell, so insets come from the cell that owns the area.
				if (cell.isPlaceholder()) {
					cell = (ContainerBox) cell.getPrevious();
				}
				if (!cell.isMainCell()) {
					cell = (ContainerBox) cell.getMainCell();
				}
				topInset = cell.getTopInset();
				bottomInset = cell.getBottomInset();
			}
			if (cell == null) {
				// No cell under the pointer: test the top and bottom edges of every row.
				for (LayoutNode rowNode = frame.getFirstChild(); rowNode != null; rowNode = rowNode.getNext()) {
					LayoutRow layoutRow = (LayoutRow) rowNode;
					float bottomSpan = halfBorder;
					float topSpan = halfBorder;
					if (layoutRow.getPrevious() == null) {
						// The outer border of the first and last row counts twice, as the whole
						// line lies on one side of the edge.
						topSpan = halfBorder * 2.0F;
					}
					if (layoutRow.getNext() == null) {
						bottomSpan = halfBorder * 2.0F;
					}
					float rowTop = rowNode.getY();
					float rowBottom = rowTop + rowNode.getHeight();
					// When the range starts on the first row its top edge is measured from the
					// frame's top.
					if (range.getStartRow() == 0) {
						rowTop = 0.0F;
					}
					float borderHeight = 0.0F;
					if (halfBorder > 0.0F) {
						borderHeight = layoutRow.getBorderHeight();
					}
					if (Math.abs(rowTop - localY) <= tolerance) {
						if (Math.round(localY) < Math.round(rowTop)) {
							if (start) {
								range.setStartRow(range.getStartRow() + 1);
							} else {
								range.setEndRow(range.getEndRow() + 1);
							}
						}
						return true;
					}
					if (Math.abs(rowBottom - localY) <= tolerance + borderHeight + Math.abs(bottomSpan)) {
						float edge = rowBottom - (borderHeight + Math.abs(bottomSpan));
						if (Math.round(localY) < Math.round(edge)) {
							if (start) {
								// The start row is never pushed past the table's last row.
								int lastRow = frame.getTable().getLastRowIndex();
								if (range.getStartRow() < lastRow) {
									range.setStartRow(range.getStartRow() + 1);
								}
							} else {
								range.setEndRow(range.getEndRow() + 1);
							}
						}
						return true;
					}
				}
				return false;
			}
			LayoutNode rowNode = CursorFinder.findRowAt(frame, probeY);
			if (rowNode == null) {
				rowNode = cell.getRow();
			}
			PageLayout cellLayout = cell.getLayout();
			LayoutRow layoutRow = (LayoutRow) rowNode;
			int cellRow = layoutRow.getRowModel().getIndex();
			// The row under the probe may lie outside the rows spanned by a merged cell; the
			// cell's own row is used instead.
			if (cellRow > cellLayout.getRange().getEndRow() || cellRow < cellLayout.getRange().getStartRow()) {
				layoutRow = cell.getRow();
				cellRow = layoutRow.getRowModel().getIndex();
			}
			float rowTop = layoutRow.getY();
			float cellBottom = rowTop + cell.getY();
			float rowBottom = layoutRow.getY() + layoutRow.getHeight();
			float borderHeight = 0.0F;
			float cellBorder = 0.0F;
			// Without a border line this width is kept and only used in the upper-half test below.
			float frameBorder = 9.0F;
			if (halfBorder != 0.0F) {
				borderHeight = layoutRow.getBorderHeight();
				cellBorder = cell.getBorderWidth((byte) 2);
				frameBorder = frame.getBorderWidth((byte) 2);
				cellBottom += cellBorder;
			}
			boolean belowEdge = cellRow > edgeRow;
			if (localY >= rowTop - tolerance && localY <= cellBottom + tolerance) {
				// Pointer above the cell's content edge means the border belongs to the next row;
				// otherwise, for an end edge, the end row follows the cell's row.
				if (Math.round(localY) < Math.round(cellBottom - topInset - cellBorder - frameBorder)) {
					if (start) {
						range.setStartRow(range.getStartRow() + 1);
					} else {
						range.setEndRow(range.getEndRow() + 1);
					}
				} else if (belowEdge && !start) {
					range.setEndRow(cellRow);
				}
				return true;
			}
			if (Math.abs(rowBottom - localY) <= tolerance + borderHeight + Math.abs(bottomInset)) {
				float edge = rowBottom - (borderHeight + Math.abs(bottomInset));
				if (Math.round(localY) < Math.round(edge)) {
					if (start) {
						int lastRow = frame.getTable().getLastRowIndex();
						if (range.getStartRow() < lastRow) {
							range.setStartRow(range.getStartRow() + 1);
						}
					} else {
						range.setEndRow(range.getEndRow() + 1);
					}
				} else if (Math.round(localY) > Math.round(edge)) {
					CellRange cellRange = cell.getLayout().getRange();
					if (start) {
						if (range.getStartRow() <= cellRange.getStartRow()) {
							range.setStartRow(cellRange.getStartRow() + 1);
						}
					} else if (range.getEndRow() <= cellRange.getEndRow() && range.getStartRow() != range.getEndRow()) {
						range.setEndRow(cellRange.getEndRow() + 1);
					}
				}
				// A hit on the bottom border of the edge row itself always means the boundary
				// after that row.
				if (edgeRow == cellRow) {
					if (start) {
						range.setStartRow(edgeRow + 1);
					} else {
						range.setEndRow(edgeRow + 1);
					}
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Like checkSideCollision but returns only hit or miss, with the windows centred on the border
	 * line (half a line width either side), and the column shift judged from the pointer x shifted
	 * by the step offset.
	 */
	private boolean checkSlotClearance(LayoutNode node, float x, float y, CellRange range, boolean start, boolean exact) {
		int edgeColumn = start ? range.getStartColumn() : range.getEndColumn();
		if (edgeColumn < 0) {
			return false;
		}
		if (node.getNodeType() == 4) {
			TextFrame frame = (TextFrame) node;
			if (frame.isCollapsed()) {
				return false;
			}
			Bounds bounds = TextFrame.findPosition(node, x, y);
			float[] step = this.measureStepHeight(frame, new float[]{0.0F, 0.0F});
			float stepOffset = exact ? 0.0F : step[0];
			float shiftedX = x;
			int mode = this.editor.getParam().mode;
			if (step[1] == 1.0F && (mode == 1 || mode == 3)) {
				bounds.x -= stepOffset;
				shiftedX -= stepOffset;
			} else if (step[1] == 1.0F && edgeColumn == 0 && mode == 2) {
				bounds.x -= stepOffset;
				shiftedX -= stepOffset;
			}
			float localX = (x - bounds.x) / TextFrame.zoom;
			// shiftedLocalX decides whether the column index moves; localX decides whether the
			// pointer is near a boundary at all.
			float shiftedLocalX = (shiftedX - bounds.x) / TextFrame.zoom;
			float localY = (y - bounds.y) / TextFrame.zoom;
			if (frame.getDirection() == 1) {
				localX = frame.getWidth() - localX;
			}
			float[] columnEdges = RangeEditor.cumulativeWidths(frame.getTable());
			float lineWidth = frame.getTable().getBorderStyle().getLineWidth();
			if (range.getStartRow() == range.getEndRow()) {
			}
			LayoutNode rowNode = CursorFinder.findRowAt(frame, localY);
			if (rowNode == null) {
				rowNode = CursorFinder.findRowAt(frame, localY - 6.0F);
			}
			if (rowNode == null) {
				rowNode = CursorFinder.findRowAt(frame, localY + 6.0F);
			}
			if (rowNode != null) {
				int rowIndex = ((LayoutRow) rowNode).getRowIndex();
				if (rowIndex > range.getEndRow()) {
					rowNode = rowNode.getPrevious();
				} else if (rowIndex < range.getStartRow()) {
					rowNode = rowNode.getNext();
				}
			}
			if (rowNode != null) {
				localX = CursorFinder.toRowX(localX, frame, (LayoutRow) rowNode);
				shiftedLocalX = CursorFinder.toRowX(shiftedLocalX, frame, (LayoutRow) rowNode);
			}
			int tolerance = exact ? 1 : 6;
			if (edgeColumn == 0 && localX >= columnEdges[edgeColumn] - tolerance && localX <= columnEdges[edgeColumn] + lineWidth + tolerance + stepOffset
					|| localX >= columnEdges[edgeColumn] - lineWidth / 2.0F - tolerance && localX <= columnEdges[edgeColumn] + lineWidth / 2.0F + tolerance + stepOffset
					|| edgeColumn == columnEdges.length - 2 && localX >= columnEdges[edgeColumn] - lineWidth / 2.0F - tolerance && localX <= columnEdges[edgeColumn] + lineWidth / 2.0F + tolerance + 2.0F * stepOffset) {
				if (Math.round(shiftedLocalX - lineWidth / 2.0F) < Math.round(columnEdges[edgeColumn] - lineWidth / 2.0F) && shiftedLocalX >= 0.0F) {
					if (start) {
						range.setStartColumn(range.getStartColumn() + 1);
					} else {
						range.setEndColumn(range.getEndColumn() + 1);
					}
				}
				return true;
			}
			if (edgeColumn < columnEdges.length - 2 && Math.round(Math.abs(columnEdges[edgeColumn + 1] - localX + stepOffset)) <= tolerance) {
				// Unlike the first window, equality here also moves the column.
				if (Math.round(shiftedLocalX - lineWidth / 2.0F) <= Math.round(columnEdges[edgeColumn + 1] - lineWidth / 2.0F)) {
					if (start) {
						range.setStartColumn(range.getStartColumn() + 1);
					} else {
						range.setEndColumn(range.getEndColumn() + 1);
					}
				}
				return true;
			}
			if (Math.round(Math.abs(columnEdges[edgeColumn] + lineWidth - localX + stepOffset)) <= tolerance) {
				if (Math.round(shiftedLocalX) < Math.round(columnEdges[edgeColumn] + lineWidth) && shiftedLocalX >= 0.0F) {
					if (start) {
						range.setStartColumn(range.getStartColumn() + 1);
					} else {
						range.setEndColumn(range.getEndColumn() + 1);
					}
				}
				return true;
			}
			if (edgeColumn < columnEdges.length - 2 && Math.round(Math.abs(columnEdges[edgeColumn + 1] + lineWidth - localX + stepOffset)) <= tolerance) {
				if (Math.round(shiftedLocalX) <= Math.round(columnEdges[edgeColumn + 1] + lineWidth)) {
					if (start) {
						range.setStartColumn(range.getStartColumn() + 1);
					} else {
						range.setEndColumn(range.getEndColumn() + 1);
					}
				}
				return true;
			}
		}
		return false;
	}

	// result[0]: widest half border of the first-column cells;
	// result[1]: 0 when the first such row already widened the given value, else 1.
	private float[] measureStepHeight(LayoutNode node, float[] result) {
		// Starts from result[0], so the caller's seed is a floor for the maximum.
		float maxBorder = result[0];
		LayoutNode rowNode = node.getFirstChild();
		int steps = 0;
		boolean firstRow = true;
		while (rowNode != null) {
			LayoutRow layoutRow = (LayoutRow) rowNode;
			// Rows after the first collapsed row are not examined.
			if (layoutRow.isCollapsed()) {
				break;
			}
			// Only rows whose first cell sits in column 0 contribute their left border width.
			if (layoutRow.getRowModel().getRange().getColumn() == 0) {
				float cellBorder = ((ContainerBox) layoutRow.getFirstChild()).getBorderWidth((byte) 0) / 2.0F;
				// Widths within half a unit of the current maximum are treated as equal. Example:
				// seed 0, first row border 3, half 1.5: maxBorder becomes 1.5 and steps is 1, so
				// result is {1.5, 0}. If the first row's half border is 0.4, it does not widen,
				// steps stays 0, and result[1] is 1.
				if (cellBorder - maxBorder > 0.5) {
					maxBorder = cellBorder;
					if (firstRow) {
						firstRow = false;
						steps++;
					}
				}
				// Only the first qualifying row can count a step; later wider rows raise the
				// maximum without changing result[1].
				if (firstRow) {
					firstRow = false;
				}
			}
			rowNode = rowNode.getNext();
		}
		result[0] = maxBorder;
		if (steps == 1) {
			result[1] = 0.0F;
		} else {
			result[1] = 1.0F;
		}
		return result;
	}
}
