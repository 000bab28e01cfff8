package app.table.edit;

import app.border2.CursorFinder;
import app.border2.TableHelper;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.DocumentPane;
import app.editor.input.DocumentViewUtils;
import app.contentcontrol.ContentControls;
import app.contentcontrol.SdtController;
import app.contentcontrol.ShapeElement;
import app.command.DocumentGuard;
import app.format.CellStyle;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.page.table.cell.TableRow;
import app.layout.pagestate.TextFlow;
import app.page.view.model.DocumentModel;
import app.page.view.node.Bounds;
import app.page.view.node.LayoutNode;
import app.props.ColorScheme;
import app.table.action.DialogConfig;
import app.table.action.SheetEditHelper;
import app.commands.ActionCommand;
import app.layout.flow.GeometryUtil;
import app.layout.flow.LayoutRow;
import app.layout.flow.TextFrame;
import app.sheet.style.StyleUtil;
import emo.doors.CellRange;
import emo.system.MessageBox;

import java.awt.Color;
import java.util.ArrayList;

/**
 * Applies drawn border lines to table cells and creates tables from a drawn rectangle.
 */
public class BorderShadingHelper {
    /**
     * Per-drag border settings; loadStyles() fills these, and each edit copies them into all four
     * sides of a new CellStyle.
     */
    private long stamp;
    private Color lineColor;
    private int borderStyle;
    private ColorScheme borderStyle2;
    private float lineWidth;
    private int borderKind;
    private EditContext context;
    private TextEditor document;

    /**
     * Applies a drawn line to the table under the pointer. atStart true treats the stroke as
     * horizontal (modes 1/4, top edge flag); false treats it as vertical (modes 2/8, left edge
     * flag). The cell range is snapped to real cell boundaries before the edit, and the cursor and
     * IME/selection positions are restored afterwards. Returns with no change when no frame, row,
     * table or target cell rectangle is found.
     */
    public void applyBorderEdit(LayoutNode node, Bounds bounds, boolean atStart) {
        // With no node given, the frame is located one unit inside the top-left corner of the cell
        // bounds, so the probe lands inside the cell and not on its border.
        if (node == null) {
            Bounds cellBounds = TextFrame.findCellBounds(bounds);
            if (cellBounds != null) {
                node = TextFrame.findLayoutAt(this.document,
                        TextFrame.toPoint(cellBounds.x + 1.0F, cellBounds.y + 1.0F),
                        (cellBounds.x + 1.0F) / TextFrame.scale,
                        (cellBounds.y + 1.0F) / TextFrame.scale);
            }
        }
        if (node == null) {
            return;
        }
        Bounds currentRowBounds = TextFrame.findBoundsAt(node, bounds.x, bounds.y);
        if (currentRowBounds == null) {
            return;
        }
        TextFrame frame = (TextFrame) node;
        if (frame.isEmpty()) {
            return;
        }
        ShapeNode table = frame.getFrame();
        if (table == null) {
            return;
        }
        DocumentModel model = frame.getDocModel();
        CellRange cellRangeAtPoint = computeCellDoors(node, bounds, false);
        ArrayList imeRange = null;
        ArrayList selection = null;
        int styleIdx = EditorHelper.getStyleIndex(table.getKind());
        if (this.document instanceof DocumentPane
                && ((DocumentPane) this.document).isImeActive()
                && styleIdx != 5) {
            long tablePos = table.getPosition();
            if (!DocumentGuard.isRangeEditable((DocumentPane) this.document, tablePos - 1L, tablePos)) {
                return;
            }
            DocumentGuard guard = ((DocumentPane) this.document).getImeHandler();
            imeRange = guard.getRangeIndices(tablePos, true);
            if (imeRange != null) {
                // imeRange arrives holding two position indices at [0] and [1]. Their current
                // positions are appended at [2] and [3] so they can be compared after the edit.
                imeRange.add(Long.valueOf(model.getPositions().getPosition(((Integer) imeRange.get(0)).intValue())));
                imeRange.add(Long.valueOf(model.getPositions().getPosition(((Integer) imeRange.get(1)).intValue())));
            }
            ArrayList selectedIndices = guard.getSelectedIndices();
            if (selectedIndices.size() > 0) {
                selection = new ArrayList<>();
                selection.add((Integer) selectedIndices.get(0));
                selection.add((Integer) selectedIndices.get(1));
                // selection layout is [0], [1] position indices, then [2], [3] their positions.
                // Later only [2] (to find the table) and [1] (to reset) are read.
                selection.add(Long.valueOf(model.getPositions().getPosition(((Integer) selectedIndices.get(0)).intValue())));
                selection.add(Long.valueOf(model.getPositions().getPosition(((Integer) selectedIndices.get(1)).intValue())));
            }
        }

        // [0] top, [1] left, [2] bottom, [3] right edge hit
        boolean[] edges = new boolean[4];
        // The top and left flags are probed at the start point, and the bottom and right flags at
        // the far corner. The top and bottom flags come from findFreeSlot; the left and right
        // flags come from checkSlotClearance.
        edges[0] = this.findFreeSlot(frame, bounds.x, bounds.y, cellRangeAtPoint, true, false);
        edges[1] = this.checkSlotClearance(frame, bounds.x,
                atStart ? bounds.y : bounds.y + 6.0F, cellRangeAtPoint, true, false);
        // A zero-height stroke is a horizontal line. Its bottom flag copies the top flag and the
        // range collapses to one row.
        if (bounds.height == 0.0F) {
            edges[2] = edges[0];
            if (cellRangeAtPoint.getStartRow() != cellRangeAtPoint.getEndRow()) {
                cellRangeAtPoint.setEndRow(cellRangeAtPoint.getStartRow());
            }
        } else {
            edges[2] = this.findFreeSlot(frame, bounds.x + bounds.width, bounds.y + bounds.height,
                    cellRangeAtPoint, false, false);
        }
        // A zero-width stroke is a vertical line. Its right flag copies the left flag and the
        // range collapses to one column.
        if (bounds.width == 0.0F) {
            edges[3] = edges[1];
            if (cellRangeAtPoint.getStartCol() != cellRangeAtPoint.getEndCol()) {
                cellRangeAtPoint.setEndCol(cellRangeAtPoint.getStartCol());
            }
        } else {
            edges[3] = this.checkSlotClearance(frame, bounds.x + bounds.width, bounds.y + bounds.height,
                    cellRangeAtPoint, false, false);
        }
        // End row is capped at getZOrder(). End column is pulled back to getShapeCount() - 1 only
        // when it runs past getShapeCount().
        if (cellRangeAtPoint.getEndRow() > table.getZOrder()) {
            cellRangeAtPoint.setEndRow(table.getZOrder());
        }
        if (cellRangeAtPoint.getEndCol() > table.getShapeCount()) {
            cellRangeAtPoint.setEndCol(table.getShapeCount() - 1);
        }
        // A non-zero table border width is read as the table being selected. This blocks widening
        // the start column to a merged cell.
        boolean isSelected = table.getBorderProps().getBorderWidth() != 0.0F;
        if (atStart && cellRangeAtPoint.getStartCol() >= 0
                && cellRangeAtPoint.getStartCol() < table.getShapeCount()) {
            // When the top edge was hit, the line belongs to the row above, so the cell one row up
            // is inspected.
            PageLayout cell = table.getCellAt(edges[0] ? cellRangeAtPoint.getStartRow() - 1
                    : cellRangeAtPoint.getStartRow(), cellRangeAtPoint.getStartCol());
            if (cell != null && cell.isVisible()) {
                int minColIdx = cell.getRange().getMinCol();
                int maxColIdx = cell.getRange().getMaxCol();
                // Widens the start column to the merged cell's first column, unless the start
                // already sits on that cell's last column.
                if (minColIdx < cellRangeAtPoint.getStartCol() && !isSelected
                        && cellRangeAtPoint.getStartCol() != maxColIdx) {
                    cellRangeAtPoint.setStartCol(minColIdx);
                }
            }
            if (cell == null && !edges[0]) {
                if (edges[0]) {
                    TableRow rowObj = table.getRowAt(cellRangeAtPoint.getStartRow() - 1);
                    if (rowObj != null) {
                        cellRangeAtPoint.setStartCol(rowObj.getRange().getMinCol());
                    }
                } else {
                    TableRow rowObj = table.getRowAt(cellRangeAtPoint.getStartRow());
                    if (rowObj != null) {
                        cellRangeAtPoint.setStartCol(rowObj.getRange().getMinCol());
                    }
                }
            }
        }
        // A horizontal stroke on row getZOrder() that is not on the top edge has no cell below it
        // to draw on.
        if (atStart && cellRangeAtPoint.getStartRow() == table.getZOrder() && !edges[0]) {
            return;
        }
        // Start column equal to getShapeCount() is one past the last column. If neither the first
        // nor the last row has a cell there, the range shifts one column left.
        if (!atStart && edges[1] && cellRangeAtPoint.getStartCol() == table.getShapeCount()) {
            PageLayout targetCell = table.getCellAt(cellRangeAtPoint.getStartRow(),
                    cellRangeAtPoint.getStartCol());
            PageLayout endCell = table.getCellAt(cellRangeAtPoint.getEndRow() - 1,
                    cellRangeAtPoint.getStartCol());
            if (targetCell == null && endCell == null) {
                cellRangeAtPoint.setStartCol(cellRangeAtPoint.getStartCol() - 1);
                cellRangeAtPoint.setEndCol(cellRangeAtPoint.getEndCol() - 1);
            }
        } else if (!atStart && edges[1] && cellRangeAtPoint.getStartCol() < table.getShapeCount()) {
            boolean adjusted = false;
            PageLayout targetCell = table.getCellAt(cellRangeAtPoint.getStartRow(),
                    cellRangeAtPoint.getStartCol());
            if (targetCell != null && targetCell.isVisible()) {
                CellRange currentRow = targetCell.getRange();
                if (cellRangeAtPoint.getStartCol() == currentRow.getStartCol()) {
                    adjusted = true;
                }
                if (cellRangeAtPoint.getStartCol() > currentRow.getStartCol()
                        && cellRangeAtPoint.getEndCol() <= currentRow.getEndCol()) {
                    // Columns no wider than 6 units are treated as too narrow to hold the line, so
                    // it moves to the next column. For a merged cell spanning columns 1..5, end
                    // column 3 becomes 4, while end column 5 (the cell's end) becomes 6.
                    if (table.getColumnWidth(cellRangeAtPoint.getEndCol()) <= 6.0F) {
                        int col = cellRangeAtPoint.getEndCol() < currentRow.getEndCol()
                                ? cellRangeAtPoint.getEndCol() + 1
                                : currentRow.getEndCol() + 1;
                        cellRangeAtPoint.setStartCol(col);
                        cellRangeAtPoint.setEndCol(col);
                        adjusted = true;
                    }
                } else if (cellRangeAtPoint.getStartCol() == currentRow.getStartCol() + 1
                        && table.getColumnWidth(currentRow.getStartCol()) <= 6.0F) {
                    cellRangeAtPoint.setStartCol(currentRow.getStartCol());
                    cellRangeAtPoint.setEndCol(currentRow.getStartCol());
                    adjusted = true;
                }
            } else if (targetCell == null) {
                // With no cell at the start, a range exactly covering the first cell's rows but
                // left of it is snapped onto that cell's first column.
                TableRow startRowObj = table.getRowAt(cellRangeAtPoint.getStartRow());
                if (startRowObj != null) {
                    PageLayout firstCell = startRowObj.getChild(0);
                    if (firstCell != null) {
                        CellRange currentRow = firstCell.getRange();
                        if (cellRangeAtPoint.getStartRow() == currentRow.getStartRow()
                                && cellRangeAtPoint.getEndRow() - 1 == currentRow.getEndRow()
                                && cellRangeAtPoint.getStartCol() < currentRow.getStartCol()) {
                            cellRangeAtPoint.setStartCol(currentRow.getStartCol());
                            cellRangeAtPoint.setEndCol(currentRow.getStartCol());
                            adjusted = true;
                        }
                    }
                }
            }
            // If the start row gave no answer, the same narrow-column rules are tried on the last
            // row of the range. The end row acts as one past the last row here, hence getEndRow()
            // - 1.
            if (!adjusted) {
                PageLayout endCell = table.getCellAt(cellRangeAtPoint.getEndRow() - 1,
                        cellRangeAtPoint.getStartCol());
                if (endCell != null && endCell.isVisible()) {
                    CellRange currentRow = endCell.getRange();
                    if (cellRangeAtPoint.getStartCol() > currentRow.getStartCol()
                            && cellRangeAtPoint.getEndCol() <= currentRow.getEndCol()) {
                        if (table.getColumnWidth(cellRangeAtPoint.getEndCol()) <= 6.0F) {
                            // Unlike the start-row case, an end column equal to the cell's end
                            // stays on that column (5 stays 5 in the example above) and does not
                            // move past it.
                            int col = cellRangeAtPoint.getEndCol() < currentRow.getEndCol()
                                    ? cellRangeAtPoint.getEndCol() + 1
                                    : currentRow.getEndCol();
                            cellRangeAtPoint.setStartCol(col);
                            cellRangeAtPoint.setEndCol(col);
                            adjusted = true;
                        }
                    } else if (cellRangeAtPoint.getStartCol() == currentRow.getStartCol() + 1
                            && table.getColumnWidth(currentRow.getStartCol()) <= 6.0F) {
                        cellRangeAtPoint.setStartCol(currentRow.getStartCol());
                        cellRangeAtPoint.setEndCol(currentRow.getStartCol());
                        adjusted = true;
                    }
                    if (!adjusted && cellRangeAtPoint.getStartCol() > currentRow.getStartCol()
                            && cellRangeAtPoint.getEndCol() <= currentRow.getEndCol()
                            && table.getColumnWidth(edges[1] ? cellRangeAtPoint.getEndCol() - 1
                                    : cellRangeAtPoint.getEndCol()) <= 6.0F) {
                        cellRangeAtPoint.setStartCol(cellRangeAtPoint.getEndCol() - 1);
                        cellRangeAtPoint.setEndCol(cellRangeAtPoint.getEndCol() - 1);
                    }
                } else if (endCell == null) {
                    TableRow startRowObj = table.getRowAt(cellRangeAtPoint.getStartRow());
                    if (startRowObj != null) {
                        PageLayout firstCell = startRowObj.getChild(0);
                        if (firstCell != null) {
                            CellRange currentRow = firstCell.getRange();
                            if (cellRangeAtPoint.getStartRow() == currentRow.getStartRow()
                                    && cellRangeAtPoint.getEndRow() - 1 == currentRow.getEndRow()
                                    && cellRangeAtPoint.getStartCol() < currentRow.getStartCol()) {
                                cellRangeAtPoint.setStartCol(currentRow.getStartCol());
                                cellRangeAtPoint.setEndCol(currentRow.getStartCol());
                            }
                        }
                    }
                }
            }
        }
        // A vertical stroke that reaches the bottom edge is stretched to cover the whole grouped
        // cell. The end row is set to the group's last row + 1, keeping the end exclusive.
        if (!atStart && edges[2]) {
            if (edges[1]) {
                PageLayout cell = table.getCellAt(cellRangeAtPoint.getEndRow(), cellRangeAtPoint.getStartCol());
                PageLayout leftCell = table.getCellAt(cellRangeAtPoint.getEndRow(),
                        cellRangeAtPoint.getStartCol() - 1);
                if (cell != null && (cell.isGroupEnd() || leftCell != null
                        && cell.getParent().getRange().getEndRow() == leftCell.getParent().getRange().getEndRow())) {
                    PageLayout groupCell = table.getCellAt(cellRangeAtPoint.getEndRow(),
                            cellRangeAtPoint.getStartCol() - 1);
                    if (groupCell != null && groupCell.isGroupStart()) {
                        cellRangeAtPoint.setEndRow(groupCell.getParent().getRange().getEndRow() + 1);
                    }
                }
            } else {
                PageLayout target = table.getCellAt(cellRangeAtPoint.getEndRow(), cellRangeAtPoint.getEndCol());
                if (target != null && target.isGroupStart()) {
                    cellRangeAtPoint.setEndRow(target.getParent().getRange().getEndRow() + 1);
                }
            }
        }
        // While the cursor is in the table, a vertical stroke may not extend past the row end
        // reported by GeometryUtil for its start row.
        if (CursorFinder.isCursorInTable(frame) && !atStart) {
            int startRow = cellRangeAtPoint.getStartRow();
            int endRow = cellRangeAtPoint.getEndRow();
            int rowEnd = GeometryUtil.getRowEndIndex(frame, startRow);
            if (rowEnd + 1 < endRow) {
                cellRangeAtPoint.setEndRow(rowEnd + 1);
            }
        }
        // Must run before the style fields are read, because the border settings below come from
        // it.
        this.loadStyles();
        CellStyle style = new CellStyle();
        style.topColor = this.lineColor;
        style.topStyle = this.borderStyle;
        style.topScheme = this.borderStyle2;
        style.topWidth = this.lineWidth;
        style.topKind = this.borderKind;
        style.bottomColor = this.lineColor;
        style.bottomStyle = this.borderStyle;
        style.bottomScheme = this.borderStyle2;
        style.bottomWidth = this.lineWidth;
        style.bottomKind = this.borderKind;
        style.leftColor = this.lineColor;
        style.leftStyle = this.borderStyle;
        style.leftScheme = this.borderStyle2;
        style.leftWidth = this.lineWidth;
        style.leftKind = this.borderKind;
        style.rightColor = this.lineColor;
        style.rightStyle = this.borderStyle;
        style.rightScheme = this.borderStyle2;
        style.rightWidth = this.lineWidth;
        style.rightKind = this.borderKind;
        int firstIndex = 0;
        // Row indices in a split frame start at the row group's first index, not 0. This bounds
        // the step up to the previous row.
        if (frame.hasIndex()) {
            LayoutNode layoutRow = frame.getParentRow();
            if (layoutRow != null) {
                TableRow rowGroup = ((LayoutRow) layoutRow).getRowGroup();
                if (rowGroup != null) {
                    firstIndex = rowGroup.getFirstIndex();
                }
            }
        }
        // A horizontal stroke on the top edge measures against the row above, unless it is already
        // the first row of this frame. A vertical stroke on the left edge likewise measures
        // against the column to its left, unless it is column 0.
        int rowIdx = !atStart ? cellRangeAtPoint.getStartRow()
                : cellRangeAtPoint.getStartRow() > firstIndex && edges[0]
                        ? cellRangeAtPoint.getStartRow() - 1
                        : cellRangeAtPoint.getStartRow();
        int colIdx = atStart ? cellRangeAtPoint.getStartCol()
                : cellRangeAtPoint.getStartCol() > 0 && edges[1]
                        ? cellRangeAtPoint.getStartCol() - 1
                        : cellRangeAtPoint.getStartCol();
        Bounds cellRect = TextFrame.findRectAt(frame, rowIdx, colIdx, bounds.x, bounds.y);
        if (cellRect == null) {
            return;
        }
        // hit tolerance in pixels, the same whether zoomed or not
        int tolerance = TextFrame.isZoomed() ? 6 : 6;
        float halfBorder = table.getBorderProps().getBorderWidth() / 2.0F;
        PageLayout startCell = table.getCellAt(cellRangeAtPoint.getStartRow(), cellRangeAtPoint.getStartCol());
        boolean removeControl = false;
        SdtController formStore = null;
        ShapeElement control = null;
        if (startCell != null) {
            long pos = startCell.getPosition();
            // A control flagged with isFlag0 at the start cell is removed after the edit, but only
            // when the view feature is off. A control flagged with isFlag2 aborts the whole edit.
            if (!DocumentViewUtils.isFeatureEnabled(model.getSettings().getViewSettings().getFeatureMask())) {
                SdtController store = ContentControls.getFormStore(model);
                ShapeElement existing = store == null ? null : store.getControlAt(pos, true);
                if (existing != null && existing.isFlag0()) {
                    removeControl = true;
                }
            }
            long cellPos = startCell.getPosition();
            formStore = ContentControls.getFormStore(model);
            control = formStore == null ? null : formStore.getControlAt(cellPos, true);
            if (control != null && control.isFlag2()) {
                return;
            }
        }
        short result;
        if (atStart) {
            // A read-only table still accepts a stroke on its outer top edge (or left edge for
            // vertical); any other stroke shows the message and stops.
            if (!edges[0] && table.getBorderProps().isReadOnly()) {
                MessageBox.show("w11069");
                return;
            }
            float offsetY = bounds.y - cellRect.y;
            // Mode 4 applies when the stroke is within tolerance of the cell top or at/below its
            // bottom; otherwise mode 1 applies.
            boolean nearEdge = offsetY <= tolerance || offsetY >= cellRect.height;
            result = SheetEditHelper.applyCellEdit(model, table, cellRangeAtPoint, edges[0],
                    nearEdge ? (short) 4 : (short) 1, style, frame,
                    this.alignRectToRow(frame, bounds, cellRangeAtPoint), this.toRelativeRect(frame, bounds));
            if (removeControl) {
                formStore.deleteControl(control);
            }
        } else {
            if (!edges[1] && table.getBorderProps().isReadOnly()) {
                MessageBox.show("w11069");
                return;
            }
            float offsetX = bounds.x - currentRowBounds.x;
            TextFlow flow = frame.getChildAt(cellRangeAtPoint.getStartRow());
            if (flow != null) {
                // The x offset is corrected against the row's own layout before being converted
                // back to an absolute x.
                offsetX = CursorFinder.adjustOffset(offsetX, frame, (LayoutRow) flow);
            }
            float pointX = offsetX + currentRowBounds.x;
            float pastRight = pointX - cellRect.x - cellRect.width;
            // A point less than one unit past the cell's right edge is not treated as a split.
            // With cellRect.x 100 and width 50, x = 150.5 gives pastRight 0.5 and mode 2.
            boolean justPastRight = pastRight > 0.0F && pastRight < 1.0F;
            float fromLeft = pointX - cellRect.x - halfBorder;
            // For cells narrower than the tolerance, adding the tolerance means the left-side test
            // passes only when fromLeft ≤ 0. With width 4, fromLeft 3 gives 9 > 6, so it is not
            // near the edge.
            boolean nearEdge = fromLeft + (cellRect.width < tolerance ? tolerance : 0) <= tolerance
                    || fromLeft >= (int) (cellRect.width + halfBorder);
            boolean split = justPastRight ? false : nearEdge;
            result = SheetEditHelper.applyCellEdit(model, table, cellRangeAtPoint, edges[1],
                    split ? (short) 8 : (short) 2, style, frame,
                    this.alignRectToRow(frame, bounds, cellRangeAtPoint), this.toRelativeRect(frame, bounds));
            if (removeControl) {
                formStore.deleteControl(control);
            }
        }
        // If the edit grew the IME range's end, its start is moved forward by the same amount.
        // Shrinking leaves it as it was.
        if (imeRange != null) {
            long rangeStart = (Long) imeRange.get(2);
            long rangeEnd = (Long) imeRange.get(3);
            long growth = model.getPositions().getPosition((Integer) imeRange.get(1)) - rangeEnd;
            if (growth > 0L) {
                model.getPositions().setPosition((Integer) imeRange.get(0), rangeStart + growth);
            }
        }
        // When the saved selection still lies in this table, its end index is reset to the table's
        // position, which the edit may have moved.
        if (selection != null) {
            ShapeNode selectedTable = TableHelper.getTableAt((Long) selection.get(2), model);
            if (selectedTable != null && selectedTable.equals(table)) {
                int index = (Integer) selection.get(1);
                long tablePos = table.getPosition();
                model.getPositions().setPosition(index, tablePos);
            }
        }
        // View type 2 with result 8 or 9 reapplies the shape style to the selected free table. A
        // clone of the selected indexes is passed, so the table's own array is not handed over.
        boolean freeTableView = model != null && model.getActiveView() != null
                && model.getActiveView().getViewType() == 2;
        if (freeTableView && (result == 9 || result == 8)) {
            int[] indexes = table.getBorderProps().getSelectedIndexes().clone();
            StyleUtil.applyShapeStyle(TableHelper.getSelectedFreeTableFromEvent(model.getActiveView()),
                    table, indexes, false);
        }
        // Pending layout is flushed first so the cursor move and the positions below reflect the
        // edited table.
        this.document.flushPending();
        this.document.getCursor().moveTo(bounds.x, bounds.y);
        // Results 7, 8 and 9 reposition the cursor. A group-start cell uses its parent's position;
        // a group-end cell steps back before its end mark.
        switch (result) {
            case 7: {
                long cursorPos = this.document.getCursor().getPosition();
                PageLayout cell = table.findCellByPos(cursorPos, model);
                if (cell != null) {
                    if (cell.isGroupStart()) {
                        long parentPos = cell.getParent().getPosition();
                        this.document.getCursor().setPosition(parentPos);
                    } else if (cell.isGroupEnd()) {
                        // Two positions back from the hit position, one further than cases 8 and
                        // 9, which step back one from the cell's own position.
                        this.document.getCursor().setPosition(cursorPos - 1L - 1L);
                    }
                }
                this.document.showStatus("\u8bbe\u7f6e\u8fb9\u6846\u548c\u5e95\u7eb9\u683c\u5f0f");
                break;
            }
            case 8: {
                PageLayout cell = table.getCellAt(cellRangeAtPoint.getStartRow(), cellRangeAtPoint.getStartCol());
                if (cell != null) {
                    long pos = cell.getPosition();
                    if (cell.isGroupStart()) {
                        pos = cell.getParent().getPosition();
                    } else if (cell.isGroupEnd()) {
                        pos -= 1L;
                    }
                    this.document.getCursor().setPosition(pos);
                }
                this.document.showStatus("\u63d2\u5165\u884c");
                break;
            }
            case 9: {
                // In view type 2 the cursor goes to the start row; otherwise it goes to the last
                // row of the exclusive range.
                PageLayout cell = table.getCellAt(freeTableView ? cellRangeAtPoint.getStartRow()
                        : cellRangeAtPoint.getEndRow() - 1, cellRangeAtPoint.getEndCol());
                if (cell != null) {
                    long pos = cell.getPosition();
                    if (cell.isGroupStart()) {
                        pos = cell.getParent().getPosition();
                    } else if (cell.isGroupEnd()) {
                        pos -= 1L;
                    }
                    this.document.getCursor().setPosition(pos);
                }
                this.document.showStatus("\u62c6\u5206\u5355\u5143\u683c");
                break;
            }
            default:
                break;
        }
    }

    /**
     * Creates a table, or new cells, from a drawn rectangle. It does nothing when the table is
     * read-only, when the rectangle lies inside one cell, or when it crosses the row end while the
     * cursor is in the table.
     */
    public void createTable(LayoutNode node, Bounds bounds) {
        if (node == null) {
            Bounds cellBounds = TextFrame.findCellBounds(bounds);
            if (cellBounds != null) {
                node = TextFrame.findLayoutAt(this.document,
                        TextFrame.toPoint(cellBounds.x + 1.0F, cellBounds.y + 1.0F),
                        (cellBounds.x + 1.0F) / TextFrame.scale,
                        (cellBounds.y + 1.0F) / TextFrame.scale);
            }
        }
        if (node == null) {
            return;
        }
        TextFrame frame = (TextFrame) node;
        if (frame.isEmpty()) {
            return;
        }
        ShapeNode table = frame.getFrame();
        if (table.getBorderProps().isReadOnly()) {
            MessageBox.show("w11069");
            return;
        }
        DocumentModel model = frame.getDocModel();
        // A busy model first runs an ActionCommand of kind 6 on the table before the range is
        // computed.
        if (model.isBusy()) {
            model.execute(new ActionCommand(table, 6));
        }
        CellRange range = this.computeCellRange(node, bounds);
        if (range == null) {
            return;
        }
        // A rectangle covering a single cell is widened upward by one row, so the start row may
        // become -1. Later code guards against negative start rows.
        if (range.getStartCol() == range.getEndCol() && range.getStartRow() == range.getEndRow()) {
            range.setStartRow(range.getStartRow() - 1);
        }
        this.loadStyles();
        boolean[] edges = new boolean[4];
        edges[0] = false;
        edges[1] = false;
        edges[2] = false;
        edges[3] = false;
        // The top edge is only tested on row 0, and the bottom edge only on the last row
        // (getZOrder()).
        if (range.getStartRow() == 0) {
            edges[0] = this.findFreeSlot(frame, bounds.x, bounds.y, range, true, false);
        }
        if (range.getEndRow() == table.getZOrder()) {
            edges[2] = this.findFreeSlot(frame, bounds.x + bounds.width, bounds.y + bounds.height,
                    range, false, false);
        }
        // A one-row range cannot be on both the top edge and inside it, so the top flag is
        // dropped.
        if (edges[0] && range.getEndRow() == range.getStartRow()) {
            edges[0] = false;
        }
        // With several rows, a bottom-edge hit is turned into one fewer row instead of an edge
        // flag.
        if (edges[2] && range.getEndRow() > range.getStartRow()) {
            edges[2] = false;
            range.setEndRow(range.getEndRow() - 1);
        }
        // Negative start indices fall back to the end row or column, so getCellAt always gets the
        // side that is inside the table.
        PageLayout cell = table.getCellAt(range.getStartRow() >= 0 ? range.getStartRow() : range.getEndRow(),
                range.getStartCol() >= 0 ? range.getStartCol() : range.getEndCol());
        if (cell != null) {
            CellRange cellRange = cell.getRange();
            // the drawn rectangle lies inside a single cell
            if (range.getStartRow() >= cellRange.getStartRow()
                    && range.getStartCol() >= cellRange.getStartCol()
                    && range.getEndRow() <= cellRange.getEndRow()
                    && range.getEndCol() <= cellRange.getEndCol()) {
                return;
            }
        }
        if (CursorFinder.isCursorInTable(frame)) {
            int startRow = range.getStartRow();
            int endRow = range.getEndRow();
            // Only non-negative, multi-row ranges are tested against the row end; a one-row range
            // always passes.
            if (startRow >= 0 && endRow > startRow
                    && GeometryUtil.getRowEndIndex(frame, startRow) < endRow) {
                return;
            }
        }
        CellStyle style = new CellStyle();
        style.topColor = this.lineColor;
        style.topStyle = this.borderStyle;
        style.topScheme = this.borderStyle2;
        style.topWidth = this.lineWidth;
        style.topKind = this.borderKind;
        style.bottomColor = this.lineColor;
        style.bottomStyle = this.borderStyle;
        style.bottomScheme = this.borderStyle2;
        style.bottomWidth = this.lineWidth;
        style.bottomKind = this.borderKind;
        style.leftColor = this.lineColor;
        style.leftStyle = this.borderStyle;
        style.leftScheme = this.borderStyle2;
        style.leftWidth = this.lineWidth;
        style.leftKind = this.borderKind;
        style.rightColor = this.lineColor;
        style.rightStyle = this.borderStyle;
        style.rightScheme = this.borderStyle2;
        style.rightWidth = this.lineWidth;
        style.rightKind = this.borderKind;
        int rowIdx = range.getStartRow();
        int colIdx = range.getStartCol();
        short result = SheetEditHelper.applyTableCreate(this.document, model, table, node, range, edges, style,
                this.alignRectToCell(node, bounds, range));
        // After creation a non-zero table border width is reset to 0 and the shape is refreshed.
        if (table.getBorderProps().getBorderWidth() != 0.0F) {
            table.getBorderProps().setBorderWidth(0.0F);
            DialogConfig.refreshShape(table);
        }
        this.document.flushPending();
        // Result 10 moves the cursor into the new area. Each index steps one inward unless its
        // edge flag is set, then is kept within 0..getZOrder() for rows and up to getShapeCount()
        // for columns.
        if (result == 10) {
            if (!edges[0]) {
                rowIdx++;
            }
            if (!edges[1]) {
                colIdx++;
            }
            if (rowIdx < 0) {
                rowIdx = 0;
            }
            if (colIdx < 0) {
                rowIdx = 0;
            }
            if (rowIdx > table.getZOrder()) {
                rowIdx--;
            }
            if (colIdx > table.getShapeCount()) {
                colIdx--;
            }
            PageLayout targetCell = table.getCellAt(rowIdx, colIdx);
            if (targetCell != null) {
                this.document.getCursor().moveTo(bounds.x, bounds.y);
                long pos = targetCell.getPosition();
                if (targetCell.isGroupStart()) {
                    pos = targetCell.getParent().getPosition();
                } else if (targetCell.isGroupEnd()) {
                    pos -= 1L;
                }
                this.document.getCursor().setPosition(pos);
            }
            // In view type 2 the shape style is reapplied to the selected free table, using the
            // table's current selected indexes.
            if (model.getActiveView().getViewType() == 2) {
                StyleUtil.applyShapeStyle(TableHelper.getSelectedFreeTableFromEvent(model.getActiveView()),
                        table, table.getBorderProps().getSelectedIndexes(), false);
            }
            this.document.showStatus("\u521b\u5efa\u8868\u683c");
        }
    }
}
