package app.sheet.selection;

import game.commonkit.SheetFormulaUtil;
import emo.commonkit.font.FontCache;
import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.InstantBar;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.ChangeListener2;
import emo.interfaces.spreadsheet.SheetHost;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.Updatable;
import emo.system.ImageLoader;
import emo.system.AppContext2;
import emo.system.ShapeContextMenu;

import app.sheet.view.QuickAnalysisBar;
import app.sheet.view.SheetView;
import app.sheet.subtotal.TableStyleManager;
import app.sheet.subtotal.AutoFilter;
import app.sheet.edit.SheetUtil;
import app.sheet.cells.AutoFillCommand;
import app.sheet.cells.CellMatrix;
import app.sheet.cells.FillTaskBase;
import app.layout.RangeExpander;

import java.awt.BasicStroke;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Vector;

public class BorderModel implements Disposable, SheetHost, Updatable {

    private boolean drawFirstRangeLast;

    private static BasicStroke boldStroke = new BasicStroke(3);

	private static BasicStroke selectionStroke = new BasicStroke(1);

    private CellSelection model;

    /**
     * 选区的范围数组，有可能是多选的。
     */
	private CellRange[] ranges;

	private CellRange lastRange;

	private Rectangle[] rangeBounds;

	private Rectangle bounds;

	private Rectangle[] cellBounds;

	private static final int handleSize2 = UIConstants.DPIAdjust(19);

	private int anchorX, anchorY, activeIndex;

	private boolean active;

	private static final int STATE_NONE = 0;

	private static final int STATE_SELECT = 1;

	private boolean modified = false;

	private static final int MODE_EXTEND = 0x02;

	private boolean dragActive;

	private boolean boundsChanged;

	private boolean copyMode;

	private SheetView sheetView;

	private AppContext2 eventHandler;

	private int[] sizes;

    private boolean busy;

	private boolean fillEnabled;

	private boolean colEdgeMoved;

	private int hitX, hitY;

	private Rectangle lastRect;

	private Vector doorVector;

	private Rectangle[] rects;

	private String tipText;

	private Rectangle labelBounds;

	private int[][] fillSources;

	/**
	 * 自动填充最终产生的区域
	 */
	private CellRange fillResult;

	private Rectangle tipBounds  = new Rectangle(0, 0, 0, handleSize2);

	private int dragStartCol;

	private int anchorCol;

	private int anchorColStart;

	private boolean extendMode;

	private CellRange activeRange;

	private CellRange anchorRange;

	private static final int FLAG_ACTIVE = 0x01;

	private byte dragMode;

	private int anchorIndex;

	private boolean insideSelection;

	private boolean columnSelecting;

	private int dragRight;

	private int dragBottom;

	private int anchor;

	private int lastCol;

	private boolean dirty;

	private boolean active2;

	private int fillDirection;

	private Point anchor2;

	private static final int handleSize = UIConstants.DPIAdjust(3);

	private int lastHitIndex;

	private static final int BORDER_WIDTH = 0x03;

	private static int cursorState;						//当移动的时候记录的状态

	private static int dragStartCol2;

	private static int colOffset;						//移动时看起始点是否比滚动当前的点小，小的话，就为0，大的话，就等于相差几行

	private int anchorX2, anchorY2;

	private static int dragStartRow;

	private static int originY;							//跟移动时对应colOffset

	private static final int MARGIN = 4;

	private static int origX;

	private static int origY;

	private static int dragStartRow2;                   //移动时区域的行宽度

	private static int cachedState;						//移动时区域的列宽度

	private boolean autoScroll = false;

	private static Cursor cursorResizeH;

	private static Cursor borderMoveCursor;

	private static Cursor cornerCtrlCursor;

	private static Cursor copyCursor;

	private int dragType = -1;

	private Image cursorImage;

	private static Cursor cornerDragCursor;

    private static Font labelFont = FontCache.getFontByPoint(UIConstants.FONT_NAME, Font.PLAIN, 10.0F);

	private String cellTip;

	public BorderModel(final SheetView view) {

		this.sheetView = view;
		this.eventHandler = view.getAppContext();

		ranges = new CellRange[0];
		lastRect = new Rectangle(0,0,0,0);
		rangeBounds = new Rectangle[0];
		cellBounds = new Rectangle[0];
		bounds = new Rectangle();
		// -1 marks "no anchor cell yet".
		anchorX = anchorY = activeIndex = -1;
		activeRange = new CellRange(0,0,0,0);
		anchorRange = new CellRange(0,0,0,0);

		this.model = new CellSelection();
		model.init(view);

		cursorImage =
                ImageLoader.getImage(5366);
		cursorImage =
				cursorImage.getScaledInstance(16, 16, Image.SCALE_SMOOTH);
		anchorIndex |= FLAG_ACTIVE;
	}

	/**
	 * 处理鼠标事件的统一入口。
	 * @param event
	 * @param x 横坐标
	 * @param y 纵坐标
	 */
    public boolean dispatchMouseEvent(MouseEvent event, int x, int y) {
        // The tip is hidden before the active check, so even ignored events clear it.
        sheetView.hideTip();
        if ((getStyleFlags() & FLAG_ACTIVE) == 0)
            return false;

        // While busy, single clicks are dropped, but double clicks still reach onDoubleClick.
        if (sheetView.isBusy() && event.getID() == MouseEvent.MOUSE_CLICKED
                && event.getClickCount() < 2)
            return false;

        // In busy state, press, release and drag go to a separate set of handlers.
        switch (event.getID()) {
        case MouseEvent.MOUSE_CLICKED:
            onDoubleClick(event);
            return true;
        case MouseEvent.MOUSE_PRESSED:
            if (sheetView.isBusy())
                continueDrag(event, x, y);
            else
                beginDrag(event, x, y);
            return true;

        case MouseEvent.MOUSE_RELEASED:
            if (sheetView.isBusy())
                onRelease(event, x, y);
            else
                endDrag(event, x, y);

            return true;

        case MouseEvent.MOUSE_ENTERED:
        case MouseEvent.MOUSE_MOVED:
            updateCursor(event, x, y);
            return true;
        case MouseEvent.MOUSE_EXITED:
            resetCursor(event);
            return true;
        case MouseEvent.MOUSE_DRAGGED:

            if (sheetView.isBusy())
                resizeDrag(event, x, y);
            else
                extendSelection(event, x, y);

            // This is cleared after every drag event. As a result, the dragActive guard in the
            // press handlers only blocks a second press that comes before any motion.
            dragActive = false;
            return true;
        }
        return true;
    }

    private void onDoubleClick(MouseEvent event) {

        if (sheetView.getEditorContext().isModal())
            return;

        if (dragActive)
            return;

        if (!sheetView.commitEdit())
            return;

        if (columnSelecting)
            return;

        // MOUSE_CLICKED comes here for every click. Only a non-popup double click acts. Modes 1-4
        // are the edges and 5 extends to data.
        if (EBeanUtilities.isPopupTrigger(event)
                || event.getClickCount() < 2)
            return;

        switch (dragMode) {

        case 1: // 上边
        case 2: // 右边
        case 3: // 下边
        case 4: // 左边
            jumpToEdge(event);
            break;
        case 5:
            extendSelectionToData();
            break;
        }
    }

    // present 为 true 时判断该行 startCol 到 endCol 的格子是否全为空，否则判断是否全有内容。
    private static boolean isRangeClear(SheetModel2 sheet, int row, int startCol, int endCol, boolean present) {
        for (int col = startCol; col <= endCol; col++) {
            if (present) {
                if (sheet.getCell(row, col) != null) return false;
            } else {
                if (sheet.getCell(row, col) == null) return false;
            }
        }
        return true;
    }

    /**
     * Works only on ranges[0], so at least one range must exist. The last row this method scans is
     * 1048575.
     */
    private void extendSelectionToData() {

        int l;
        int t, r, b;

        b = ranges[0].getEndRow();
        if (b >= 1048575) {
            return;
        }

        l = ranges[0].getStartColumn();
        r = ranges[0].getEndColumn();
        t = ranges[0].getStartRow();

        SheetModel2 sheet = sheetView.getEditTarget();
        boolean empty = true;
        // A selection with no cells has nothing to fill from.
        for (int y = t; y <= b && empty; y++) {
            for (int x = l; x <= r; x++) {
                if (sheet.getCell(y, x) != null) {
                    empty = false;
                    break;
                }
            }
        }
        if (empty) {
            return;
        }

        // 取选形范围下面一行的格子，检测是否存在值。
        CellRange edge = null;
        // If the row below is all empty, the target bottom comes from neighbouring data. Otherwise
        // the method walks down through rows that are fully filled.
        boolean allOn = isRangeClear(sheet, b + 1, l, r, true);
        if (allOn) {
            edge = findExtent(sheet, ranges[0]);
            CellRange[] found = sheet.getBook().findRanges(sheet, new CellRange(t, l, t, l), 45);
            if (found == null) {
                CellRange expanded = RangeExpander.expandCell(sheet, t, l);
                // Takes the smaller bottom. For example, expanded bottom 20 and extent bottom 15
                // give 15.
                int row = expanded.getBottomRow() < (edge != null ? edge.getBottomRow() : 0) ? expanded.getBottomRow() : edge.getBottomRow();
                if (row == b) // 如果已经在边界了
                    return;
                activeRange.setRange(t, l, row, r);
            } else {
                int row = found[0].getBottomRow() > (edge != null ? edge.getBottomRow() : 0) ? found[0].getBottomRow() : edge.getBottomRow();
                if (row == b) // 如果已在边界
                    return;
                // The whole range is replaced, so its columns can differ from l..r.
                activeRange = found[0].getBottomRow() > (edge != null ? edge.getBottomRow() : 0) ? found[0] : edge;
            }
        } else {
            boolean removed = false;
            int row = b;
            // Moves down while the next row is filled in every column l..r. For example, b=4 with
            // rows 5 and 6 full and row 7 not gives row=6. removed records that at least one row
            // was taken.
            while (row + 1 <= 1048575) {
                if (!isRangeClear(sheet, row + 1, l, r, false))
                    break;
                removed = true;
                row++;
            }
            TableStyleManager mgr = (TableStyleManager) sheet.getBook().getManager(10);
            if (mgr != null) {
                AutoFilter filter = mgr.getAutoFilter(sheet.getBook());
                // With an active filter, the end row can be pulled back by one. Which case applies
                // depends on whether the selection ended one row above the filter's last row.
                if (filter != null && filter.isFiltering()) {
                    if (b == filter.getRange().getEndRow() - 1 && removed) {
                        if (isRangeClear(sheet, row, l, r, false)) {
                            row--;
                        }
                    } else {
                        if (isRangeClear(sheet, row + 1, l, r, false)) {
                            row--;
                        }
                    }
                }
            }
            if (row == b) {
                return;
            }
            activeRange.setRange(t, l, row, r);
            CellRange[] found = sheetView.getSheet().findRanges(sheet, activeRange, 45);
            // A found range that ends at b means the data already ends at the selection.
            if (found != null && found.length > 0 && found[0].getBottomRow() == b) {
                return;
            }
            activeRange = found != null ? found[0] : activeRange;
        }
        // fillSources entries are column-first {col, row, col, row}, while CellRange takes rows
        // first, so the indices are swapped here.
        if (fillSources != null) {
            int[] fillSource = fillSources[0];
            ChangeListener2 listener = sheetView.getSheet().getFillListener();
            CellRange cellRange = new CellRange(fillSource[1], fillSource[0], fillSource[3], fillSource[2]);
            listener.setSource(cellRange);
            // The fill target direction is 0x01 only when the new range keeps exactly the
            // selection's rows.
            boolean up = activeRange.getTopRow() == ranges[0].getTopRow() && activeRange.getBottomRow() == ranges[0].getBottomRow();
            if (checkFillTarget(cellRange, up ? 0x01 : -1, true)) {
                dragType = 1;
            }
        }
        CellRange[] found = sheetView.getSheet().findRanges(sheet, activeRange, 45);
        if (found != null && found.length > 0 ) {
            fillResult = found[0];
        } else {
            fillResult = (CellRange) activeRange.clone();
        }
        int flags = AutoFillCommand.fill(sheetView.getSheet(), activeRange, 0);
        // A non-zero result means a fill took place. The new area is selected and the fill
        // listener is re-attached.
        if ((flags) != 0) {// 可能已经填充完成
            selectRangeAt(activeRange, anchorX, anchorY);// 选中新的区域
            if (sheetView != null && sheetView.getInstantBarHost() != null) {
                sheetView.getInstantBarHost().close();
            }
            ChangeListener2 l2 = sheetView.getSheet().getFillListener();
            l2.setOption(false);
            l2.setSheet(sheetView.getEditTarget());
            l2.attach(sheetView, 1, true);
        }
    }

    private CellRange findExtent(SheetModel2 sheet, CellRange val) {
        int t, l, b, r;
        t = val.getStartRow();
        l = val.getStartColumn();
        b = val.getEndRow();
        r = val.getEndColumn();

        // 先向上、向左、向右找出相邻的数据区域
        int top = t, left = l, right = r;

        // The upward search checks only the first column of the selection.
        while (top > 0)
            if (sheet.getCell(top - 1, l) != null)
                top--;
            else
                break;

        while (left > 0) {
            boolean h = false;
            // Side columns are tested from one row above top, unless top is already row 0.
            int start = top == 0 ? top : top - 1;
            for (int i = start; i < b + 1; i++) {
                if (sheet.getCell(i, left - 1) != null) {
                    h = true;
                }
            }
            if (h)
                left--;
            else
                break;
        }

        while (right < 16383) {
            boolean h = false;
            int start = top == 0 ? top : top - 1;
            for (int i = start; i < b + 1; i++) {
                if (sheet.getCell(i, right + 1) != null) {
                    h = true;
                    break;
                }
            }
            if (h)
                right++;
            else
                break;
        }

        TableStyleManager mgr = (TableStyleManager) sheet.getBook().getManager(10);
        boolean inTable = false;
        boolean hasFilter = false;
        CellRange hasDoor = null;
        if (mgr != null) {
            AutoFilter filter = mgr.getAutoFilter(sheet.getBook());
            if (filter != null) {
                hasDoor = filter.getRange();
                if (hasDoor.contains(val))
                    inTable = true;
                if (filter.isFiltering())
                    hasFilter = true;
            }
        }

        int bottom = b;
        boolean hasData = false;
        if (!inTable) {
            // Counts rows down from b while any column in left..right has data. It stops early at
            // a later row that holds data in the selection's own columns. If b=2 and rows 2..9
            // have data, then bottom goes to 10 and the final decrement gives 9, the last data
            // row. If row b has no data, bottom stays b.
            for (int rn = b; rn < 1048575; rn++) {

                boolean isBreak = false;
                if (rn > b) {
                    // 原选区的列中出现数据时停止
                    for (int i = l; i <= r; i++) {
                        if (sheet.getCell(rn, i) != null) {
                            isBreak = true;
                            hasData = true;
                            break;
                        }
                    }
                }
                if (isBreak) {
                    break;
                }

                boolean containsData = false;
                // 在扩展后的列中检查该行是否还有数据
                for (int i = left; i <= right; i++) {
                    if (sheet.getCell(rn, i) != null) {
                        containsData = true;
                        hasData = true;
                        break;
                    }
                }
                if (containsData) {
                    bottom++;
                } else {
                    break;
                }
            }
            if (hasData) {
                bottom--;
            }
        } else {
            if (!hasFilter) {
                bottom = hasDoor.getBottomRow();
            } else {
                bottom = hasDoor.getBottomRow() - 1;
            }
        }
        // Only the bottom row comes from the search. The start row and the columns stay those of
        // the selection, so top, left and right above only widen the columns tested for data.
        return new CellRange(t, l, bottom, r);
    }

    private void jumpToEdge(MouseEvent event) {
        int b = ranges[0].getEndRow();;
        int l = ranges[0].getStartColumn();
        int r = ranges[0].getEndColumn();
        int t = ranges[0].getStartRow();;

        int x2, y2, x3, y3;
        switch (dragMode) {
        case 1: // 上边
            x3 = 0;
            y3 = -1;
            x2 = t;
            // The row or column that was not clicked comes from the mouse position. For this
            // method x2 is a row and y2 is a column.
            y2 = sheetView.getColumnIndexAt(event.getX());
            break;
        case 2: // 右边
            x3 = 1;
            y3 = 0;
            x2 = sheetView.getRowIndexAt(event.getY());
            y2 = r;
            break;
        case 3: // 下边
            x3 = 0;
            y3 = 1;
            x2 = b;
            y2 = sheetView.getColumnIndexAt(event.getX());
            break;
        case 4: // 左边
            x3 = -1;
            y3 = 0;
            x2 = sheetView.getRowIndexAt(event.getY());
            y2 = l;
            break;
        default:
            return;
        }
        Boolean nonempty = null;

        SheetModel2 sheet = sheetView.getEditTarget();
        if (x3 == 0) {
            int row = x2;
            // Hidden rows are skipped. The first visible cell decides whether the run is of empty
            // or filled cells, and the walk stops before the first cell that differs. The result
            // is the last cell of that run.
            while (row + y3 >= 0 && (row + y3 <= 1048575)) {
                row += y3;
                if (sheet.isRowHidden(row)) {
                    continue;
                }
                if (nonempty == null) {
                    nonempty = sheet.getCell(row, y2) == null;
                } else if ((sheet.getCell(row, y2) == null) != nonempty) {
                    break;
                }
                x2 = row;
            }
            // A run of empty cells that reaches the sheet's last row leaves the selection where it
            // is.
            if (x2 == 1048575 && nonempty != null && nonempty) {
                return;
            }
        } else {
            int col = y2;
            while (col + x3 >= 0 && col + x3 <= 16383) {
                col += x3;
                if (sheet.isColumnHidden(col)) {
                    continue;
                }
                if (nonempty == null) {
                    nonempty = sheet.getCell(x2, col) == null;
                } else if ((sheet.getCell(x2, col) == null) != nonempty) {
                    break;
                }
                y2 = col;
            }
            // The same rule applies to columns, with 16383 as the last column.
            if (y2 == 16383 && nonempty != null && nonempty) {
                return;
            }
        }
        // Shift moves only the side that was double-clicked. Without Shift the selection becomes
        // the single landing cell.
        if (event.isShiftDown()) {
            switch (dragMode) {
            case 1:
                t = x2;
                break;
            case 2:
                r = y2;
                break;
            case 3:
                b = x2;
                break;
            case 4:
                l = y2;
                break;
            default:
                return;
            }
            selectRangeAt(new CellRange(t, l, b, r), anchorX, anchorY);
        } else {
            selectCellAt(x2, y2);
            sheetView.setActiveCell(-1, x2, y2);
        }
    }

    private void beginDrag(MouseEvent event, int x, int y) {
        if (sheetView.getEditorContext().isModal())
            return;
        if (dragActive)
            return;
        if (!sheetView.commitEdit())
            return;
        if (columnSelecting)
            return;

        int buttons = MouseEvent.BUTTON1_DOWN_MASK | MouseEvent.BUTTON3_DOWN_MASK;
        // A press with both left and right buttons held is ignored.
        if ((event.getModifiersEx() & buttons) == buttons)
            return;

        sheetView.setSelectionIndex(4);

        if (EBeanUtilities.isLeftButton(event) && colEdgeMoved)
            columnSelecting = true;

        int startRow = ranges[0].getStartRow();
        int startCol = ranges[0].getStartColumn();
        int bottom = this.dragBottom = ranges[0].getEndRow();
        int right = this.dragRight = ranges[0].getEndColumn();

        if (sheetView.getHitHandler() != null) {
            if  (!colEdgeMoved)  {
                this.sheetView.clampDoor(ranges[0]);
                bottom = this.dragBottom = ranges[0].getEndRow();
            }
        }
        doorVector = collectOverlappingTables(ranges[0]);

        // Move the press point 2 pixels inward from the grabbed edge so it maps to a cell of the
        // selection, not its neighbour.
        switch (dragMode) {
        case 1:
            y = y + 2;
            sheetView.setCursor(null);
            break;
        case 2:
            x = x - 2;
            sheetView.setCursor(null);
            break;
        case 3:
            y = y - 2;
            sheetView.setCursor(null);
            break;
        case 4:
            x = x + 2;
            sheetView.setCursor(null);
            break;
        }

        int realX = x + this.sheetView.getLeadingSize(this.anchor);
        int realY = y + this.sheetView.getEdgeSize(this.anchor);
        // The packed result holds the row in the high 32 bits and the column in the low 16 bits
        // (the char cast). The two bits starting at bit 22 give cursorState.
        long pos = SheetUtil.getScrollPosition(this.sheetView, realX, realY, 0);
        int top = (int) (pos >> 32);
        char left = (char) pos;
        // These statics are shared by every BorderModel, so the last drag start on any sheet view
        // wins. For rows 5..10, dragStartRow2 is 5, the height minus one.
        dragStartRow2 = bottom - startRow;
        cachedState = right - startCol;
        origX = startRow;
        dragStartCol2 = startRow;
        origY = startCol;
        dragStartRow = startCol;

        // colOffset is the grabbed row's offset inside the selection, clamped to
        // 0..bottom-startRow. For rows 5..10: grabbing row 7 gives 2, row 12 gives 5, and row 3
        // gives 0. originY is the same offset for columns.
        colOffset = (top <= startRow) ? 0 : ((top > bottom) ? bottom : top)
                - startRow;
        originY = (left <= startCol) ? 0 : ((left > right) ? right : left)
                - startCol;
        if (!colEdgeMoved) {
            int state = (int) (pos >> 22);
            cursorState = ((state >> 0) & 3);
            this.sheetView.setGridOffset(cursorState);
        } else {
            this.anchor = SheetUtil.getFrozenRegion(this.sheetView, false, realX, realY);
        }
        // A popup-trigger press marks the drag busy. On release, endDrag then shows the fill menu
        // instead of dropping.
        busy = EBeanUtilities.isPopupTrigger(event);
        if (!colEdgeMoved) {
            chooseCursor(busy, event.getModifiersEx(), true);
        } else {
            updateCursor(event.getModifiersEx());
        	setSavedPositions(CellMatrix.capture(sheetView.getSheet(), false, false));
        }
        hitX = hitY = -1;
        activeRange = new CellRange(0,0,0,0);
        anchorColStart = computeColumnExtent();
        anchorCol = computeRowExtent();

        // Only a single-cell selection is checked. For any other selection, dirty is reset.
        if (ranges.length == 1 && ranges[0] != null
                && ranges[0].getRowCount() == 1 && ranges[0].getColumnCount() == 1) {
            checkNumericCell(ranges[0]);
        } else {
            dirty = false;
        }
        dragActive = true;
        insideSelection = false;
    }

    private void  continueDrag(MouseEvent event, int x, int y) {
        if (sheetView.getEditorContext().isModal())
            return;
        if (dragActive)
            return;
        if (!sheetView.commitEdit())
            return;

        // Both ranges start as copies of ranges[0]'s bounds.
        activeRange.setRange(
                ranges[0].getStartRow(),
                ranges[0].getStartColumn(),
                ranges[0].getEndRow(),
                ranges[0].getEndColumn()
        );

        anchorRange.setRange(
                ranges[0].getStartRow(),
                ranges[0].getStartColumn(),
                ranges[0].getEndRow(),
                ranges[0].getEndColumn()
        );


        sheetView.setSelectionIndex(4);
        int startRow = ranges[0].getStartRow();
        int startCol = ranges[0].getStartColumn();
        int bottom = ranges[0].getEndRow();
        int right = ranges[0].getEndColumn();

        switch (dragMode) {
            case 1:
                y = y + 2;
                break;
            case 2:
                x = x - 2;
                break;
            case 3:
                y = y - 2;
                break;
            case 4:
                x = x + 2;
                break;
        }

        // Unlike beginDrag, this uses the raw coordinates without leading or edge sizes, and it
        // always recomputes anchor.
        long pos = SheetUtil.getScrollPosition(this.sheetView, x, y, 0);
        int top = (int) (pos >> 32);
        char left = (char) pos;
        dragStartRow2 = bottom - startRow;
        cachedState = right - startCol;
        origX = startRow;
        dragStartCol2 = startRow;
        origY = startCol;
        dragStartRow = startCol;

        colOffset = (top <= startRow) ? 0 : ((top > bottom) ? bottom : top)
                - startRow;
        originY = (left <= startCol) ? 0 : ((left > right) ? right : left)
                - startCol;
        this.anchor = SheetUtil.getFrozenRegion(this.sheetView, false, x, y);
        hitX = hitY = -1;
        anchorColStart = computeColumnExtent();
        anchorCol = computeRowExtent();
        dragActive = true;
        if (ranges.length == 1 && ranges[0] != null) {
            if (ranges[0].getRowCount() == 1 && ranges[0].getColumnCount() == 1) {
                checkNumericCell(ranges[0]);
            }
        }
        dragActive = true;
        insideSelection = false;
    }

    private void endDrag(MouseEvent event, int x, int y) {
        // Nothing happens while either button is still held, so a two-button drag ends only when
        // both are up.
        if ((event.getModifiersEx()
                & (MouseEvent.BUTTON1_DOWN_MASK | MouseEvent.BUTTON3_DOWN_MASK)) != 0) {
            return;
        }

        if (EBeanUtilities.isLeftButton(event)) {
            columnSelecting = false;
        }
        boundsChanged = false;
        dragActive = false;
        // old keeps the inside flag before it is cleared, so handleMouse still sees it.
        boolean old = insideSelection;
        insideSelection = false;
        hideTip();
        if (sheetView.getEditorContext().isModal()) {
            return;
        }
        // dis stays true except for a popup-trigger drag that was not released inside the
        // selection. That case shows the fill menu instead of resetting the state.
        boolean dis = true;
        if (fillEnabled) {
            if (colEdgeMoved && (hitX == -50 || hitY == -50  || hitX >= 0 || hitY >= 0)) {
                isRangeEmpty(ranges[0]);
                if (event.isShiftDown()) {
                    splitRange(ranges[0]);
                } else if (!busy) {
                    dragType = 0;
                    handleMouse(event, 0, old);
                } else if (old) {
                    dragType = 0;
                    handleMouse(event, 0, true);
                } else {
                    dis = false;
                }
            }
        }
        if (dis) {
            resetState();
        } else if (!FillTaskBase.isBlocked(sheetView.getSheet().getContext(), sheetView.getEditTarget(),
                new int[][]{{activeRange.getStartColumn(), activeRange.getStartRow(), activeRange.getEndColumn(), activeRange.getEndRow()}}, true, true)) {
            if (sheetView.getSheet().getFillListener().getState() == 1) {
                sheetView.getSheet().getFillListener().setActive(false);
            }
            int cmd = AutoFillCommand.fill(sheetView.getSheet(), activeRange, -1);
            // The menu code keeps 11 in the low byte and puts the fill command result from bit 8
            // up. A cmd of 3 gives 779.
            new ShapeContextMenu(sheetView.getAppContext())
                    .show(11 + (cmd << 8), sheetView, event.getX(), event.getY());
        } else {
            resetState();
        }
        if (colEdgeMoved) {
            sheetView.setFlags(-65);
            sheetView.setFlags(-129);
        }
        if (!updateHandleAt(x, y)) {
            sheetView.setCursor(SheetUtil.defaultCursor);
        } else if (colEdgeMoved) {
            sheetView.setCursor(getCornerDragCursor());
        } else {
            sheetView.setCursor(getDefaultCursor());
        }

        SheetModel2 sheet = sheetView.getEditTarget();
        if (sheet.getId() == sheetView.getStatus() && SheetFormulaUtil.getMode() == 0) {
            sheetView.getEditorContext().setStatusText(sheet,
                    "\u9009\u5b9a\u76ee\u6807\u533a\u57df\uff0c\u7136\u540e\u6309 Enter \u6216\u9009\u62e9\u201c\u7c98\u8d34\u201d\u547d\u4ee4");
        } else {
            sheetView.getEditorContext().setStatusText(sheet, "\u5c31\u7eea");
        }
        // Per-drag state is reset so the next press starts fresh. tipBounds keeps its handleSize2
        // height.
        hitX = -1;
        hitY = -1;
        tipBounds.setBounds(0, 0, 0, handleSize2);
        fillEnabled = false;
        busy = false;
        doorVector = null;

        ChangeListener2 listener = sheetView.getSheet().getFillListener();
        InstantBar bar = sheetView.showInstantBar(-1, null);
        if (fillDirection > 0) {// create new autofill commond
            // The previous fill command is disposed before the listener is set up again. The
            // option is true only for direction 1.
            listener.dispose();// clear old autofill command
            listener.setOption(fillDirection < 2);
            listener.setSheet(sheetView.getEditTarget());
            if (fillSources != null) {
                int[] fillSource = fillSources[0];
                listener.setSource(new CellRange(fillSource[1], fillSource[0],
                        fillSource[3], fillSource[2]));
            }
            if (fillSources != null) {
                listener.setResult(fillResult);
            }
            // The listener is attached only when no fill menu was shown.
            if (dis) {
                listener.attach(sheetView, 1, true);
            }
        }
        // Each direction is handled once and then fillDirection returns to 0. Direction 2 closes a
        // QuickAnalysisBar, and direction 1 hides the bar host.
        if (fillDirection == 2) {
            if (bar != null
                    && bar instanceof QuickAnalysisBar) {
                sheetView.getInstantBarHost().close();
            }
            fillDirection = 0;
        } else if (fillDirection == 1) {
            sheetView.getInstantBarHost().setVisible(false);
            fillDirection = 0;
        }
    }

}
