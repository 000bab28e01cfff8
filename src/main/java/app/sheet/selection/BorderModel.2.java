package app.sheet.selection;

import emo.commonkit.font.FontCache;
import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetHost;
import emo.interfaces.spreadsheet.Updatable;
import emo.system.ShapeContextMenu;
import app.sheet.view.SheetView;
import app.sheet.grid.pane.PaneRegion;
import app.sheet.edit.SheetUtil;
import app.sheet.cells.AutoFillCommand;
import app.sheet.cells.FillTaskBase;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.SwingUtilities;

// Handles the border of the current selection: mouse drags on its edges and handles,
// the cursor shown over them, and hit testing.
public class BorderModel implements Disposable, SheetHost, Updatable {
    private static final int TIP_HEIGHT = UIConstants.DPIAdjust(19);
    /**
     * These drop fields are static and shared by every BorderModel, so a second drag running at
     * the same time would overwrite them.
     */
    private static int dropPane;
    private static int dropRow;
    private static int dropColumn;
    private static int grabRowOffset;
    private static int grabColumnOffset;
    private static int lastRow;
    private static int lastColumn;
    private static int dragRows;
    private static int dragColumns;
    private static Cursor moveCursor;
    private static Cursor copyCursor;
    private static Font tipFont = FontCache.getFontByPoint(UIConstants.FONT_NAME, 0, 10.0F);
    private CellRange[] ranges;
    private Rectangle[] rangeBounds;
    private boolean borderShown;
    private boolean tracking;
    private boolean copyMode;
    private boolean insertMode;
    private SheetView view;
    private int[] viewBounds;
    private boolean committed;
    private boolean dragging;
    private boolean onFillHandle;
    private int fillRow;
    private int fillColumn;
    private Vector dragItems;
    private Rectangle tipBounds = new Rectangle(0, 0, 0, BorderModel.TIP_HEIGHT);
    private int viewHeight;
    private int viewWidth;
    private CellRange fillRange;
    // 1 top, 2 right, 3 bottom, 4 left edge; 5 and 6 the corner handles; 0 nothing
    private byte hitPart;
    private int dropFlags;
    private boolean pendingPaste;
    private int scrollRow;
    private int scrollColumn;
    private int anchorPane;
    private boolean autoScrolling;
    private boolean filling;
    private Point pressPoint;

    private void handleMouseReleased(MouseEvent event, int x, int y) {
        // Cleared first, so a release always ends tracking, even while editing.
        this.pressPoint = null;
        this.tracking = false;
        // Read and cleared before the editing or locked check, so a pending paste is used at most
        // once per release.
        boolean pendingPaste = this.pendingPaste;
        this.pendingPaste = false;
        if (!this.view.getEditorContext().isEditing() && !this.view.isLocked()) {
            if (this.filling) {
                boolean reset = true;
                // -50 marks an axis the drag leaves unchanged, and values of 0 or more are real
                // cells. Any other value, such as the -1 reset, falls through to resetState.
                if (this.dragging && this.onFillHandle && (this.fillRow == -50 || this.fillColumn == -50
                        || this.fillRow >= 0 || this.fillColumn >= 0)) {
                    if (event.isShiftDown()) {
                        this.splitRange(this.ranges[0]);
                    } else if (!this.committed) {
                        this.handleMouse(event, 0, pendingPaste);
                    } else if (pendingPaste) {
                        this.handleMouse(event, 0, true);
                    } else {
                        // Already committed with no pending paste, so the state is kept and the
                        // auto fill below runs instead.
                        reset = false;
                    }
                }
                if (reset) {
                    this.resetState();
                } else if (!FillTaskBase.isRangeLocked(this.view.getWorkbook().getDocument(), this.view.getEditTarget(),
                        new int[][]{{this.fillRange.getStartColumn(), this.fillRange.getStartRow(),
                                this.fillRange.getEndColumn(), this.fillRange.getEndRow()}}, true, true)) {
                    if (this.view.getWorkbook().getInputState().getState() == 1) {
                        this.view.getWorkbook().getInputState().setEnabled(false);
                    }
                    // A fill result of 2 gives menu id 11 + 512 = 523.
                    int fillResult = AutoFillCommand.fill(this.view.getWorkbook(), this.fillRange, -1);
                    // the menu id carries the fill result above its low byte
                    new ShapeContextMenu(this.view.getAppContext()).showAt(11 + (fillResult << 8), this.view,
                            event.getX(), event.getY());
                } else {
                    this.resetState();
                }
            }
            // -65 and -129 are the complements of 64 and 128, the flags set when a drag crosses a
            // pane split.
            this.view.setFlags(-65);
            this.view.setFlags(-129);
            this.fillRow = -1;
            this.fillColumn = -1;
            this.tracking = false;
            if (this.filling) {
                this.filling = false;
                // If the filled range differs from the selection it is applied through
                // handleMouse. Otherwise the state is simply reset.
                if (!this.fillRange.sameAs(this.ranges[0])) {
                    this.handleMouse(null, 0, false);
                } else {
                    this.resetState();
                }
            } else {
                this.view.getInstantBarHost().setVisible(false);
            }
            return;
        }
    }

    private void handleMouseMoved(MouseEvent event, int x, int y) {
        // ignore while any mouse button is held
        if ((event.getModifiersEx() & 0x1c00) != 0) {
            return;
        }
        if (this.view.getEditorContext().isEditing()) {
            return;
        }
        // Hit testing works in cell coordinates, not raw view coordinates.
        Point point = SheetUtil.getCellScreenPoint(this.view, x, y);
        this.onFillHandle = this.isOnHandle(point.x, point.y);
        this.view.setCursor(this.onFillHandle ? this.getCornerDragCursor() : this.getDefaultCursor());
    }

    private void handleMouseExited(MouseEvent event) {
        if ((event.getModifiersEx() & 0x1c00) != 0) {
            return;
        }
        this.view.setCursor(SheetUtil.defaultCursor);
        // Keeps onFillHandle during a drag or track, so a drag that leaves the view goes on as a
        // fill drag.
        if (!this.dragging && !this.tracking) {
            this.onFillHandle = false;
        }
        this.copyMode = false;
        this.insertMode = false;
    }

    private void handleFillDrag(MouseEvent event, int x, int y) {
        if (this.view.getEditorContext().isEditing()) {
            return;
        }
        // Set before the bounds check, so a drag outside the view still counts as dragging.
        this.dragging = true;
        // Only a fill-handle drag continues beyond the view's width and height. Other drags out
        // there are dropped.
        if (!this.onFillHandle && (this.viewWidth <= x || this.viewHeight <= y)) {
            return;
        }
        int pane = SheetUtil.getPaneAt(this.view, false, x, y);
        int row = this.view.locateCell(pane, y, true);
        int column = this.view.findRowIndexAt(pane, x, true);
        if (this.onFillHandle) {
            int targetPane = pane;
            int freezeFlags = this.view.getZoomLevel();
            // Bit 8 means a vertical split. When the pointer crosses back over the split, the
            // column is read in the other pane and never goes below leftColumn.
            if ((freezeFlags & 8) != 0) {
                int leftColumn = this.view.getViewState().getLeftColumn();
                int splitX = this.view.getTopGridHeight();
                if (PaneRegion.isRightPane(this.anchorPane)) {
                    if (x >= splitX) {
                        this.view.setFlags(64);
                    } else if (this.view.hasFlag(64) && this.view.getRowPadding(1) != leftColumn) {
                        targetPane = PaneRegion.toLeftPane(this.anchorPane);
                        column = this.view.findRowIndexAt(targetPane, x, true);
                        if (column < leftColumn) {
                            column = leftColumn;
                        }
                    }
                } else if (x < splitX && this.view.getRowPadding(this.anchorPane) != leftColumn) {
                    targetPane = this.anchorPane;
                    column = this.view.findRowIndexAt(this.anchorPane, x, true);
                    if (column < leftColumn) {
                        column = leftColumn;
                    }
                }
            }
            // Bit 4 is the same handling for a horizontal split, with rows clamped to topRow.
            if ((freezeFlags & 4) != 0) {
                int topRow = this.view.getViewState().getTopRow();
                int splitY = this.view.getTotalColumnWidth();
                if (PaneRegion.isBottomPane(this.anchorPane)) {
                    if (y >= splitY) {
                        this.view.setFlags(128);
                    } else if (this.view.hasFlag(128) && this.view.getRowHeight(2) != topRow) {
                        targetPane = PaneRegion.toTopPane(this.anchorPane);
                        row = this.view.locateCell(targetPane, y, true);
                        if (row < topRow) {
                            row = topRow;
                        }
                    }
                } else if (y < splitY && this.view.getRowHeight(this.anchorPane) != topRow) {
                    targetPane = this.anchorPane;
                    row = this.view.locateCell(this.anchorPane, y, true);
                    if (row < topRow) {
                        row = topRow;
                    }
                }
            }
            // When bit 1 or 2 is set, the grid index overrides any pane chosen above.
            if ((freezeFlags & 3) != 0) {
                targetPane = this.view.getGridIndex();
                row = this.view.locateCell(targetPane, y, true);
                column = this.view.findRowIndexAt(targetPane, x, true);
            }
            Rectangle rectangle = this.view.getCellBounds(targetPane);
            // Only an axis outside the pane's cell bounds updates its scroll value. The other axis
            // keeps its last value in setActiveCell.
            boolean outsideRows = !(y >= rectangle.y && y <= rectangle.y + rectangle.height);
            boolean outsideColumns = !(x >= rectangle.x && x <= rectangle.x + rectangle.width);
            if (outsideRows) {
                this.scrollRow = row;
            }
            if (outsideColumns) {
                this.scrollColumn = column;
            }
            if (outsideRows || outsideColumns) {
                this.view.setActiveCell(targetPane, this.scrollRow, this.scrollColumn);
            }
            this.updateCursor(event.getModifiersEx());
            this.dragEdge(targetPane, row, column, x, y);
        } else {
            this.view.setActiveCell(pane, row, column);
        }
    }

    private void handleBorderDrag(MouseEvent event, int x, int y) {
        if (!this.view.getEditorContext().isEditing() && !this.view.isLocked()) {
            // A border drag counts as dragging only while filling.
            this.dragging = this.filling;
            Point point = SheetUtil.getCellScreenPoint(this.view, x, y);
            if (this.viewWidth > point.x && this.viewHeight > point.y) {
                int pane = SheetUtil.getPaneAt(this.view, false, x, y);
                int row;
                int column;
                // -50 marks the axis that the dragged edge does not change
                if (this.hitPart != 1 && this.hitPart != 3) {
                    if (this.hitPart != 2 && this.hitPart != 4) {
                        if (this.hitPart != 5 && this.hitPart != 6) {
                            return;
                        }
                        row = this.view.locateCell(pane, y, true);
                        column = this.view.findRowIndexAt(pane, x, true);
                    } else {
                        row = -50;
                        column = this.view.findRowIndexAt(pane, x, true);
                    }
                } else {
                    row = this.view.locateCell(pane, y, true);
                    column = -50;
                }
                int targetPane = pane;
                int freezeFlags = this.view.getZoomLevel();
                // The column >= 0 check keeps split handling away from an axis marked -50.
                if (column >= 0 && (freezeFlags & 8) != 0) {
                    int leftColumn = this.view.getViewState().getLeftColumn();
                    int splitX = this.view.getTopGridHeight();
                    if (PaneRegion.isRightPane(this.anchorPane)) {
                        if (x >= splitX) {
                            this.view.setFlags(64);
                        } else if (this.view.hasFlag(64) && this.view.getRowPadding(1) != leftColumn) {
                            targetPane = PaneRegion.toLeftPane(this.anchorPane);
                            column = this.view.findRowIndexAt(targetPane, x, true);
                            if (column < leftColumn) {
                                column = leftColumn;
                            }
                        }
                    } else if (x < splitX && this.view.getRowPadding(this.anchorPane) != leftColumn) {
                        targetPane = this.anchorPane;
                        column = this.view.findRowIndexAt(this.anchorPane, x, true);
                        if (column < leftColumn) {
                            column = leftColumn;
                        }
                    }
                }
                if (row >= 0 && (freezeFlags & 4) != 0) {
                    int topRow = this.view.getViewState().getTopRow();
                    int splitY = this.view.getTotalColumnWidth();
                    if (PaneRegion.isBottomPane(this.anchorPane)) {
                        if (y >= splitY) {
                            this.view.setFlags(128);
                        } else if (this.view.hasFlag(128) && this.view.getRowHeight(2) != topRow) {
                            targetPane = PaneRegion.toTopPane(this.anchorPane);
                            row = this.view.locateCell(targetPane, y, true);
                            if (row < topRow) {
                                row = topRow;
                            }
                        }
                    } else if (y < splitY && this.view.getRowHeight(this.anchorPane) != topRow) {
                        targetPane = this.anchorPane;
                        row = this.view.locateCell(this.anchorPane, y, true);
                        if (row < topRow) {
                            row = topRow;
                        }
                    }
                }
                this.dragEdge(targetPane, row, column, x, y);
                return;
            }
            return;
        }
    }

    public void refreshDragBounds(SheetView target) {
        int row = BorderModel.dropRow;
        int column = dropColumn;
        // Skips the update when the drop cell has not moved, unless style flag 2 forces a redraw.
        if (row == lastRow && column == lastColumn && (this.getStyleFlags() & 2) == 0) {
            return;
        }
        int flags = BorderModel.dropPane;
        int endRow = row;
        int endColumn = column;
        // With a null target the bounds collapse to the single drop cell.
        if (target != null) {
            endRow += dragRows;
            endColumn += dragColumns;
            if (!this.committed && this.insertMode) {
                // 0x400 is set in locateDropCell for whole-column inserts and for cell flag 0x800.
                // It picks 256 over 512 here.
                flags |= (this.dropFlags & 0x400) != 0 ? 256 : 512;
            }
        }
        this.updateBounds(flags | 0x20, row, column, endRow, endColumn);
    }

    public long locateDropCell(SheetView target, Point point, int mode) {
        // The caller's Point is shifted by the pane offset, so the caller sees the moved point
        // after this returns.
        point.y += target.getPaneOffsetY(target.getGridIndex());
        point.x += target.getPaneOffsetX(target.getGridIndex());
        // the high 32 bits hold the row, the low 16 the column, the bits between them flags
        long position = SheetUtil.getScrollPosition(this.view, point.x, point.y,
                target == this.view && (this.view.getZoomLevel() & 3) != 0 ? 1 : 0);
        int row = (int) (position >> 32);
        // The char cast keeps the low 16 bits unsigned, so columns up to 16383 survive.
        int column = (char) (int) position;
        // Bits 16 to 31 of the position, which are shifted back into place on return.
        int cellFlags = (int) position >> 16;
        // The pane sits in bits 6 and 7 of the flags, which are bits 22 and 23 of the position, as
        // read in beginAt.
        int pane = dropPane = cellFlags >> 6 & 3;
        if ((mode & 1) != 0) {
            this.view.setActiveCell(pane, row, column);
        }
        int rowCount = 0;
        int columnCount = 0;
        boolean shiftCells = false;
        if (target != null && (mode & 2) != 0) {
            rowCount = dragRows;
            columnCount = dragColumns;
            if (!this.committed && this.insertMode) {
                shiftCells = true;
                this.dropFlags &= ~0x400;
                // A row count of 1048575 means the dragged block spans every row, so it always
                // lands at row 0. A column count of 16383 is the same case for whole rows.
                if (rowCount == 1048575) {
                    row = 0;
                    if ((cellFlags & 0x100) != 0) {
                        column++;
                    }
                    this.dropFlags |= 0x400;
                } else if (columnCount == 16383) {
                    column = 0;
                    if ((cellFlags & 0x200) != 0) {
                        row++;
                    }
                } else if ((cellFlags & 0x800) != 0) {
                    row -= grabRowOffset;
                    this.dropFlags |= 0x400;
                } else {
                    column -= grabColumnOffset;
                }
            } else {
                row -= grabRowOffset;
                column -= grabColumnOffset;
            }
        }
        // keep the dropped block inside the last row and column of the sheet
        if (row < 0) {
            row = 0;
        } else if (row > 1048575 - rowCount) {
            row = 1048575 - rowCount;
        }
        if (column < 0) {
            column = 0;
        } else if (column > 16383 - columnCount) {
            column = 16383 - columnCount;
        }
        dropRow = row;
        dropColumn = column;
        // Bit 8 is set only when cells would shift and tryDrop refuses. It is cleared on every
        // other call.
        this.dropFlags = shiftCells && !this.tryDrop(target, null) ? this.dropFlags | 8 : this.dropFlags & ~8;
        // Packs the result the same way the scroll position was read: row in the high 32 bits,
        // flags back in bits 16 to 31, column in the low 16. With mode bit 2 set, 0x400 is cleared
        // from the flags (-1025 is ~0x400); otherwise 0x800 is cleared (-2049 is ~0x800). For
        // example, row 5, column 3 and no flags give (5L << 32) | 3.
        return (long) row << 32 | ((cellFlags & ((mode & 2) != 0 ? -1025 : -2049)) << 16 | column);
    }

    public void beginAt(Point point) {
        this.tipBounds.setBounds(0, 0, 0, TIP_HEIGHT);
        this.dragging = false;
        this.onFillHandle = false;
        this.committed = false;
        this.tracking = false;
        this.autoScrolling = false;
        this.dragItems = null;
        this.hideTip();
        if (!this.onHandle(point.x, point.y)) {
            this.view.setCursor(SheetUtil.defaultCursor);
        } else {
            this.view.setCursor(this.chooseCursor(false, 0, false));
        }
        int freezeFlags = this.view.getZoomLevel();
        // True whenever bit 4 or bit 8 is set.
        if ((freezeFlags & 0xc) != 0 || (freezeFlags & 4) != 0 || (freezeFlags & 8) != 0) {
            long position = SheetUtil.getScrollPosition(this.view, point.x, point.y, 0);
            // Bits 22 and 23 of the position hold the pane, as in locateDropCell.
            this.view.setGridOffset((int) position >> 22 & 3);
        }
        this.view.getEditorContext().setStatusText(this.view.getEditTarget(), "\u5c31\u7eea");
    }

    public Cursor chooseCursor(boolean rightDrag, int modifiers, boolean showStatus) {
        // shift inserts the cells, ctrl copies them
        this.insertMode = (modifiers & 0x40) != 0;
        this.copyMode = (modifiers & 0x80) != 0;
        if (showStatus) {
            this.view.getEditorContext().setStatusText(this.view.getEditTarget(),
                    rightDrag
                    ? "\u62d6\u52a8\u5355\u5143\u683c\uff0c\u677e\u5f00\u9f20\u6807\u5f39\u51fa\u7c98\u8d34\u9009\u9879"
                    : this.copyMode
                    ? this.insertMode
                    ? "\u62d6\u52a8\u9f20\u6807\u53ef\u4ee5\u590d\u5236\u548c\u63d2\u5165\u5355\u5143\u683c\u5185\u5bb9"
                    : "\u62d6\u52a8\u9f20\u6807\u590d\u5236\u5355\u5143\u683c\u5185\u5bb9"
                    : this.insertMode
                    ? "\u62d6\u52a8\u9f20\u6807\u53ef\u4ee5\u526a\u5207\u548c\u63d2\u5165\u5355\u5143\u683c\u5185\u5bb9"
                    : "\u62d6\u52a8\u9f20\u6807\u53ef\u79fb\u52a8\u5355\u5143\u683c\u5185\u5bb9");
        }
        // A left drag in copy mode gets the border move cursor. Everything else gets the default
        // cursor.
        return !rightDrag && this.copyMode ? this.getBorderMoveCursor() : this.getDefaultCursor();
    }

    public void onKeyEvent(KeyEvent event) {
        // 400 is KEY_TYPED
        if (event.getID() == 400) {
            return;
        }
        // A key event carries no pointer position, so the pointer is read and converted into view
        // coordinates.
        Point location = MouseInfo.getPointerInfo().getLocation();
        SwingUtilities.convertPointFromScreen(location, this.view);
        // Mirrored for right-to-left views, to match the hit-test coordinates.
        int x = this.view.isRightToLeft() ? this.view.getWidth() - location.x : location.x;
        PaneRegion leftRegion = this.view.getLeftRegion();
        PaneRegion rightRegion = this.view.getRightRegion();
        if (leftRegion != null && leftRegion.contains(x, location.y)) {
            return;
        }
        if (rightRegion != null && rightRegion.contains(x, location.y)) {
            return;
        }
        // The hit part is refreshed only while neither button 1 nor button 3 is held, so a drag
        // keeps its part.
        if ((event.getModifiersEx() & 0x1400) == 0) {
            this.onHandle(x, location.y);
        }
        if (this.hitPart <= 0) {
            return;
        }
        int modifiersEx = event.getModifiersEx();
        if (this.onFillHandle) {
            this.updateCursor(modifiersEx);
            int pane = SheetUtil.getPaneAt(this.view, false, x, location.y);
            this.updateTip(pane);
            this.repaintBounds(pane);
        } else if (event.getKeyCode() != 27 && this.dragging) {
            this.view.setCursor(this.chooseCursor((modifiersEx & 0x1000) != 0, modifiersEx, (modifiersEx & 0x1400) != 0));
        }
    }

    public boolean hitHandle(int x, int y) {
        // Only a single shown range has handles. The fill handle is tested first, then the top,
        // left, bottom and right bands, so where bands overlap the earlier one wins.
        if (this.borderShown && this.ranges.length == 1) {
            Point point = SheetUtil.getCellScreenPoint(this.view, x, y);
            int cellX = point.x;
            int cellY = point.y;
            if (this.isOnHandle(cellX, cellY)) {
                this.hitPart = 5;
                return true;
            }
            Rectangle rectangle = this.rangeBounds[0];
            // For rectangle y 100 the top band covers y 97 to 101.
            if (cellX >= rectangle.x - 2 && cellX <= rectangle.x + rectangle.width + 2 && cellY >= rectangle.y - 3
                    && cellY <= rectangle.y + 1) {
                this.hitPart = 1;
                return true;
            }
            if (cellX >= rectangle.x - 2 && cellX <= rectangle.x + 1 && cellY >= rectangle.y - 1
                    && cellY <= rectangle.y + rectangle.height + 2) {
                this.hitPart = 4;
                return true;
            }
            if (cellX >= rectangle.x - 1 && cellX <= rectangle.x + rectangle.width + 2
                    && cellY >= rectangle.y + rectangle.height - 2 && cellY <= rectangle.y + rectangle.height + 1) {
                this.hitPart = 3;
                return true;
            }
            if (cellX >= rectangle.x + rectangle.width - 2 && cellX <= rectangle.x + rectangle.width + 1
                    && cellY >= rectangle.y - 1 && cellY <= rectangle.y + rectangle.height + 2) {
                this.hitPart = 2;
                return true;
            }
            this.hitPart = 0;
            return false;
        }
        this.hitPart = 0;
        return false;
    }

    /**
     * When the view is not busy this is plain hitHandle. The busy path does not check borderShown.
     */
    public boolean onHandle(int x, int y) {
        if (!this.view.isBusy()) {
            return this.hitHandle(x, y);
        }
        if (this.ranges.length != 1) {
            this.hitPart = 0;
            return false;
        }
        Point point = SheetUtil.getCellScreenPoint(this.view, x, y);
        int cellX = point.x;
        int cellY = point.y;
        // isOnHandle has already set hitPart in the busy case, so it is kept.
        if (this.isOnHandle(cellX, cellY)) {
            return true;
        }
        // wider hit areas around the border
        Rectangle rectangle = new Rectangle(this.rangeBounds[0]);
        // The rectangle grows by 3 on each side, and each band widens by a further 6. For
        // rectangle y 100 the top band covers 88 to 104, against 97 to 101 when not busy.
        int margin = 3;
        rectangle.x -= 3;
        rectangle.y -= 3;
        rectangle.width += 6;
        rectangle.height += 6;
        if (cellX >= rectangle.x - 2 && cellX <= rectangle.x + rectangle.width + 2
                && cellY >= rectangle.y - 3 - 2 * margin && cellY <= rectangle.y + 1 + 2 * margin) {
            this.hitPart = 1;
            return true;
        }
        if (cellX >= rectangle.x - 2 - 2 * margin && cellX <= rectangle.x + 1 + 2 * margin && cellY >= rectangle.y - 1
                && cellY <= rectangle.y + rectangle.height + 2) {
            this.hitPart = 4;
            return true;
        }
        if (cellX >= rectangle.x - 1 && cellX <= rectangle.x + rectangle.width + 2
                && cellY >= rectangle.y + rectangle.height - 2 - 2 * margin
                && cellY <= rectangle.y + rectangle.height + 1 + 2 * margin) {
            this.hitPart = 3;
            return true;
        }
        if (cellX >= rectangle.x + rectangle.width - 2 - 2 * margin
                && cellX <= rectangle.x + rectangle.width + 1 + 2 * margin
                && cellY >= rectangle.y - 1 && cellY <= rectangle.y + rectangle.height + 2) {
            this.hitPart = 2;
            return true;
        }
        this.hitPart = 0;
        return false;
    }

    /**
     * The busy path sets hitPart itself: 5 near the top-left corner, 6 near the bottom-right, and
     * edge parts for whole-row or whole-column selections. The other path only reports the fill
     * handle and leaves hitPart alone.
     */
    private boolean isOnHandle(int x, int y) {
        Rectangle rectangle = this.rangeBounds[0];
        if (this.view.isBusy()) {
            int scale = 1;
            int dx = x - rectangle.x;
            int dy = y - rectangle.y;
            if (dx >= -9 * scale && dx <= 5 * scale && dy >= -9 * scale && dy <= 5 * scale) {
                this.hitPart = 5;
                return true;
            }
            int dxEnd = dx - rectangle.width;
            int dyEnd = dy - rectangle.height;
            if (dxEnd >= -6 * scale && dxEnd <= 9 * scale && dyEnd >= -6 * scale && dyEnd <= 9 * scale) {
                this.hitPart = 6;
                return true;
            }
            CellRange range = this.ranges[0];
            // whole columns selected: handles sit midway down the left and right edges
            if (range.getStartRow() == 0 && range.getEndRow() == 1048575) {
                int left = rectangle.x;
                // viewBounds is read as left, top, right, bottom. The handle sits midway down the
                // view and counts only while that edge lies inside the view.
                int midY = this.viewBounds[1] + (this.viewBounds[3] - this.viewBounds[1]) / 2;
                if (rectangle.x >= this.viewBounds[0] && rectangle.x <= this.viewBounds[2] && x >= left - 6 * scale
                        && x <= left + 5 * scale && y >= midY - 6 * scale && y <= midY + 5 * scale) {
                    this.hitPart = 4;
                    return true;
                }
                if (rectangle.x + rectangle.width >= this.viewBounds[0]
                        && rectangle.x + rectangle.width <= this.viewBounds[2]) {
                    int right = left + rectangle.width;
                    if (x >= right - 6 * scale && x <= right + 5 * scale && y >= midY - 6 * scale
                            && y <= midY + 5 * scale) {
                        this.hitPart = 2;
                        return true;
                    }
                }
            // whole rows selected: handles sit midway along the top and bottom edges
            } else if (range.getStartColumn() == 0 && range.getEndColumn() == 16383) {
                int midX = this.viewBounds[0] + (this.viewBounds[2] - this.viewBounds[0]) / 2;
                int top = rectangle.y;
                if (rectangle.y >= this.viewBounds[1] && rectangle.y <= this.viewBounds[3] && x >= midX - 6 * scale
                        && x <= midX + 5 * scale && y >= top - 6 * scale && y <= top + 5 * scale) {
                    this.hitPart = 1;
                    return true;
                }
                if (rectangle.y + rectangle.height >= this.viewBounds[1]
                        && rectangle.y + rectangle.height <= this.viewBounds[3]) {
                    int bottom = top + rectangle.height;
                    if (x >= midX - 6 * scale && x <= midX + 5 * scale && y >= bottom - 6 * scale
                            && y <= bottom + 5 * scale) {
                        this.hitPart = 3;
                        return true;
                    }
                }
            }
            return false;
        }
        CellRange range = this.ranges[0];
        int dx = x - rectangle.x;
        int dy = y - rectangle.y;
        // A whole-sheet selection has no fill handle. Whole columns put it at the top right, whole
        // rows at the bottom left, and any other range at the bottom right.
        if (range.getStartRow() == 0 && range.getEndRow() == 1048575) {
            if (range.getStartColumn() == 0 && range.getEndColumn() == 16383) {
                return false;
            }
            dx -= rectangle.width;
        } else if (range.getStartColumn() == 0 && range.getEndColumn() == 16383) {
            dy -= rectangle.height;
        } else {
            dx -= rectangle.width;
            dy -= rectangle.height;
        }
        // The corner handle spans 6 pixels: offsets -3 to 2 on each axis.
        if (dx >= -3 && dx <= 2 && dy >= -3 && dy <= 2) {
            return true;
        }
        return false;
    }
}
