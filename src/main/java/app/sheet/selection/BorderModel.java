package app.sheet.selection;

import game.commonkit.SheetFormulaUtil;
import emo.commonkit.font.FontCache;
import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.InstantBar;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.ChangeListener2;
import emo.interfaces.spreadsheet.FillHandler;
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
import app.sheet.view.PaneRegion;
import java.awt.MouseInfo;
import java.awt.event.KeyEvent;
import javax.swing.SwingUtilities;
import game.commonkit.SheetUtils;
import java.awt.Color;
import java.awt.Graphics;
import game.commonkit.ColorUtil;
import emo.interfaces.spreadsheet.SpreadsheetView;
import app.dalsavia.CellSyncSender;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import app.macro.support.color.ColorSetter;
import java.util.Iterator;
import app.sheet.drawing2.ShapeAnchor;
import app.sheet.navigation.SheetNavigator;
import app.sheet.ui.fill.FillModel;
import app.sheet.view.edit.EditCursor;
import app.format2.CellStyle2;
import app.macro.support.FormulaWriter;
import app.attrs.RowSpanElement;
import app.history.edit.SheetEdit;
import app.sheet.edit.history.SelectionEdit;
import app.range.model.RangeEditHandler;
import app.search.SeriesFillDialog;
import game.commonkit.UndoRegistry;
import emo.interfaces.spreadsheet.SheetGrid;
import emo.system.MessageBox;
import emo.ebeans.ScreenUtil;
import emo.ebeans.ToolTip;
import app.sheet.paste.SheetDropHandler;
import app.sheet.paste.ClipItemFactory;
import app.sheet.paste.CellClipboardOps;
import app.sheet.paste.CellDragDrop;
import app.sheet.paste.CellPaster;
import app.sheet.paste.CellPaster2;
import app.sheet.paste.CellPaster3;
import app.layout.region.ClickRegion;
import java.awt.Insets;
import app.sheet.edit.AddressFormat;
import emo.interfaces.spreadsheet.CellData;
import emo.spreadsheet.CellGrid;

public class BorderModel implements Disposable, FillHandler, Updatable {

    /**
     * When true, paintMultiple outlines the first range's rectangle with drawSelectionBorder
     * instead of filling it like the others; setExtending sets it and the no-argument
     * clearSelection clears it.
     */
    private boolean drawFirstRangeLast;

    /**
     * Three-pixel stroke for the drag outline in paintHandle; that method switches back to
     * selectionStroke before it returns so later drawing uses one pixel again.
     */
    private static BasicStroke boldStroke = new BasicStroke(3);

	private static BasicStroke selectionStroke = new BasicStroke(1);

    /**
     * Holds the selection itself; the ranges, rects, rangeBounds and activeIndex fields are copies
     * taken from it by commitSelection and restoreSelection, so they go stale until one of those
     * runs after a model change.
     */
    private CellSelection model;

    /**
     * 选区的范围数组，有可能是多选的。
     */
	private CellRange[] ranges;

	/**
	 * Last range applied by selectCell(int, int), selectLine and the two extend methods;
	 * extendSelectionTo(int, int) and extendSelectionLine return early when the new range equals
	 * it, and clearSelection() sets it to null.
	 */
	private CellRange lastRange;

	/**
	 * Rectangles as painted, built by adjustRects: for a single range index 0 is the range and
	 * indices 1 to 4 the strips around the anchor cell, any of which may be null; with several
	 * ranges the non-empty others come first and the active range's strips follow.
	 */
	private Rectangle[] rangeBounds;

	/**
	 * Shared rectangle reused by computeSelectionBounds on every call, so a caller that keeps the
	 * result sees it change on the next paint.
	 */
	private Rectangle bounds;

	/**
	 * Highlight-mode rectangles built by buildHandles and filled as one path by fillBoundaryPath;
	 * an empty array makes fillBoundaryPath rebuild them.
	 */
	private Rectangle[] cellBounds;

	/**
	 * Height given back to tipBounds whenever the drag tip is reset.
	 */
	private static final int handleSize2 = UIConstants.DPIAdjust(19);

	/**
	 * anchorX holds the anchor cell's row and anchorY its column, as applySelectionRange assigns
	 * them; -1 in both means there is no anchor yet, which extendSelectionTo and extendRowOrColumn
	 * test. activeIndex indexes the active range in ranges.
	 */
	private int anchorX, anchorY, activeIndex;

	/**
	 * Result of checkFillTarget, true when the fill source holds numeric content; handleMouseEvent
	 * then forces fill type 1 and updateTip uses the selection text.
	 */
	private boolean active = false;

	private static final int STATE_NONE = 0;

	private static final int STATE_SELECT = 1;

	/**
	 * Copied from the painter's isComposingActive state by paint when the view is not busy; while
	 * true a single range is drawn by paintCellRange instead of paintSingleRange, and buildHandles
	 * also returns highlight rectangles for a single range.
	 */
	private boolean modified = false;

	/**
	 * Bit of the style flags (anchorIndex) set by updateBounds when its mode carries 0x20; tryDrop
	 * refuses a drop at a point while it is clear, and resetState clears it.
	 */
	private static final int MODE_EXTEND = 0x02;

	/**
	 * Set by beginDrag and continueDrag and cleared by endDrag and after every drag event in
	 * dispatchMouseEvent; onDoubleClick, beginDrag and continueDrag return at once while it is
	 * set.
	 */
	private boolean dragActive;

	/**
	 * Taken from the Ctrl modifier bit by updateCursor and cleared by endDrag; isDragging returns
	 * it, applyResize uses it to choose between the two drop operations of each kind, and
	 * updateTip uses it to pick the tip text.
	 */
	private boolean boundsChanged;

	/**
	 * Set from a Shift or Ctrl modifier bit by chooseCursor and updateCursor; applyResize reads it
	 * to choose a copy or insert drop and updateTip shows no tip while it is set.
	 */
	private boolean copyMode;

	/**
	 * The view this model belongs to; eventHandler is that view's application context, read for
	 * theme colours and tip texts.
	 */
	private SheetView sheetView;

	private AppContext2 eventHandler;

	/**
	 * Visible grid area stored by setBounds as left, top, right and bottom pixels; paintCellRange
	 * and paintSelectionFrame clip every line to it.
	 */
	private int[] sizes;

    /**
     * Set by beginDrag from isPopupTrigger of the press; endDrag fills at once for a normal drag,
     * and for a popup-trigger drag only when it ended inside the selection, otherwise shows a
     * menu. isRowEdgeMoved returns it.
     */
    private boolean busy;

	/**
	 * Set by updateDragEdgeSnapped while an edge follows the pointer; endDrag only considers a
	 * fill while it is set and clears it. setVisible and isVisible read and write the same field.
	 */
	private boolean fillEnabled;

	/**
	 * When true a press starts a corner drag: beginDrag sets columnSelecting for the left button,
	 * takes the pane from the press point and captures the source cells into fillSources, and
	 * endDrag restores the corner-drag cursor and clears flags 64 and 128 on the view.
	 */
	private boolean colEdgeMoved;

	/**
	 * Row (hitX) and column (hitY) the dragged edge last snapped to in updateDragEdgeSnapped: -1
	 * when unset, -50 when the edge came back to or before the start; endDrag fills only when one
	 * of them is -50 or not negative.
	 */
	private int hitX, hitY;

	/**
	 * Outline of the current drag target in pixels; updateBounds and the drag code set it,
	 * repaintBounds repaints it, paint draws it through paintHandle, and resetState empties it.
	 */
	private Rectangle lastRect;

	/**
	 * Tables and merged blocks overlapping the first range, collected at the press;
	 * updateDragEdgeSnapped snaps the edge to their grid and past them, and endDrag drops the
	 * list.
	 */
	private Vector doorVector;

	/**
	 * Unadjusted rectangles of the ranges, one per range; updateBounds rewrites them in place and
	 * restoreSelection and updateBoundingBox read them.
	 */
	private Rectangle[] rects;

	private String tipText;

	private Rectangle labelBounds;

	/**
	 * Source positions captured by setSavedPositions, one int[4] per block holding start column,
	 * start row, end column and end row, the order in which every CellRange here is built from
	 * them.
	 */
	private int[][] fillSources;

	/**
	 * 自动填充最终产生的区域
	 */
	private CellRange fillResult;

	/**
	 * Bounds of the drag tip; a width of 0 means no tip, and repaintBounds adds it to the repaint
	 * area when the width is positive.
	 */
	private Rectangle tipBounds  = new Rectangle(0, 0, 0, handleSize2);

	/**
	 * Pane index remembered by repaintBounds, so resetState and tryDrop can repaint the same pane
	 * later.
	 */
	private int dragStartCol;

    /**
     * Column remembered by moveCursor after a tracked move, used to return to it when a vertical
     * move leaves a merged range; shiftCells, handleMouseEvent, updateSelectionBounds and
     * adjustSelection read it as the dragged column, where -50 and -1 select special cases.
     */
    private int anchorCol;

	// row and column remembered while moving through merged cells, -1 when unset
   private int anchorColStart;

	/**
	 * Set through setLocked; while true commitSelection neither sends the ranges out nor fires the
	 * model's change event.
	 */
	private boolean extendMode = false;

	/**
	 * Working range of a drag or fill: the target that AutoFillCommand fills and that a finished
	 * drag selects; rebuilt from ranges[0] at each drag step.
	 */
	private CellRange activeRange;

	/**
	 * Copy of ranges[0] taken by continueDrag at the press; adjustSelection measures the dragged
	 * edge against it.
	 */
	private CellRange anchorRange;

	/**
	 * Bit of the style flags that the constructor sets; dispatchMouseEvent ignores every event
	 * while it is clear.
	 */
	private static final int FLAG_ACTIVE = 0x01;

    /**
     * Part of the frame under the pointer: 1 to 4 are the top, right, bottom and left edges as the
     * switch comments in onDoubleClick name them, 5 and 6 the handles that isFillMode treats as
     * fill; 0 means none, which isActive tests.
     */
    private byte dragMode;

	/**
	 * Bit set returned by getStyleFlags and changed by setStyleFlags: 0x01 enables mouse handling,
	 * 0x02 marks a pending drop, 0x08 limits updateBounds to the first cell, 0x100 and 0x200 mark
	 * a thin column or row bar for paintHandle, 0x400 picks the drop direction, and paint tests
	 * 0x04, 0x10 and 0x20.
	 */
	private int anchorIndex;

	/**
	 * True when the dragged edge now lies inside the original range, as updateSelectionBounds
	 * decides; updateCursor picks its hint from it and paintHandle shades the part left out.
	 */
	private boolean insideSelection;

	/**
	 * Set on a left-button press while colEdgeMoved holds and cleared on a left-button release;
	 * onDoubleClick and beginDrag return early while it is set.
	 */
	private boolean columnSelecting;

	/**
	 * End column of ranges[0] at the press; dragBottom below holds its end row, read again after
	 * clampDoor.
	 */
	private int dragRight;

	private int dragBottom;

	/**
	 * Pane index used by beginDrag to add the pane's leading and edge sizes to the press point;
	 * also updated from the press point for corner drags.
	 */
	private int anchor;

	private int lastCol;

	/**
	 * Result of checkNumericCell, true for a one-cell selection holding a plain number;
	 * handleMouseEvent and updateTip then let the Ctrl state choose the fill type.
	 */
	private boolean dirty;

	/**
	 * Set through setEditing; while true the busy frame draws the corner image, repaints use a
	 * 12-pixel margin, and updateDragEdgeFree only moves the outline instead of selecting.
	 */
	private boolean active2;

	/**
     * 记录填充方向
     */
    private int fillDirection;

	/**
	 * Last pane point seen by updateDragEdgeFree; snapDelta compares the pointer with it so a move
	 * back toward it does not switch edges.
	 */
	private Point anchor2;

	/**
	 * Gap in pixels between the range and the tip that showCellTip places beside it.
	 */
	private static final int handleSize = UIConstants.DPIAdjust(3);

	private int lastHitIndex;

	/**
	 * Amount paintSelectionFrame adds on each side of the rectangle before drawing the busy-view
	 * frame.
	 */
	private static final int BORDER_WIDTH = 0x03;

	/**
	 * Filled by beginDrag from bits 22 and 23 of the hit test and passed to setGridOffset.
	 */
	private static int cursorState;						//当移动的时候记录的状态

	/**
	 * Destination start row of a cell drop; beginDrag sets it to the source start row, and
	 * applyResize and tryDrop read it with dragStartRow (the destination start column).
	 */
	private static int dragStartCol2;

	private static int colOffset;						//移动时看起始点是否比滚动当前的点小，小的话，就为0，大的话，就等于相差几行

	private int anchorX2, anchorY2;

	/**
	 * Destination start column of a cell drop; beginDrag and continueDrag set it to the source
	 * start column.
	 */
	private static int dragStartRow;

	private static int originY;							//跟移动时对应colOffset

	private static final int MARGIN = 4;

	/**
	 * Source start row of the dragged block; origY below is its start column. applyResize moves
	 * cells from this origin, and tryDrop compares it with the destination.
	 */
	private static int origX;

	private static int origY;

	private static int dragStartRow2;                   //移动时区域的行宽度

	private static int cachedState;						//移动时区域的列宽度

	/**
	 * Result of isRangeEmpty, true when no cell in the checked range has text; isResizing returns
	 * it.
	 */
	private boolean autoScroll = false;

	/**
	 * Cursors below are loaded once on first use and shared by every instance.
	 */
	private static Cursor cursorResizeH;

	private static Cursor borderMoveCursor;

	private static Cursor cornerCtrlCursor;

	private static Cursor copyCursor;

	private int dragType = -1;

	private Image cursorImage;

	private static Cursor cornerDragCursor;

    /**
     * Font used to measure the tip width in updateTip and updateTipText.
     */
    private static Font labelFont = FontCache.getPointFont(UIConstants.FONT_NAME, Font.PLAIN, 10.0F);

	/**
	 * Text of the range tip that showCellTip shows beside a range larger than the pane; null while
	 * no such tip is up.
	 */
	private String cellTip;
    private static final int TIP_HEIGHT = UIConstants.DPIAdjust(19);
    /**
     * Drop state shared by all instances: locateDropCell writes dropPane, dropRow and dropColumn;
     * refreshDragBounds compares them with lastRow and lastColumn; dragRows and dragColumns give
     * the block size and the grab offsets where it was picked up.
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
    private static Font tipFont = FontCache.getPointFont(UIConstants.FONT_NAME, 0, 10.0F);
    /**
     * hitHandle only tests the frame while this is true.
     */
    private boolean borderShown;
    private boolean tracking;
    private boolean insertMode;
    private SheetView view;
    /**
     * Visible area as left, top, right and bottom pixels; isOnHandle places the mid-edge handles
     * of whole rows and columns inside it.
     */
    private int[] viewBounds;
    private boolean committed;
    private boolean dragging;
    private boolean onFillHandle;
    private int fillRow;
    private int fillColumn;
    private Vector dragItems;
    /**
     * Size of the view area; drags with the pointer beyond it are ignored unless the fill handle
     * is held.
     */
    private int viewHeight;
    private int viewWidth;
    /**
     * Target of a fill drag in the view-field handlers; handleMouseReleased fills it or resets
     * when it equals the first range.
     */
    private CellRange fillRange;
    // 1 top, 2 right, 3 bottom, 4 left edge; 5 and 6 the corner handles; 0 nothing
    private byte hitPart;
    /**
     * Drop flags: 0x400 records that an insert drop shifts rows, 8 that tryDrop rejected the
     * insert.
     */
    private int dropFlags;
    private boolean pendingPaste;
    private int scrollRow;
    private int scrollColumn;
    private int anchorPane;
    private boolean autoScrolling;
    private boolean filling;
    private Point pressPoint;
    /**
     * When true, a busy single-range paint draws the frame of activeRange in lastRect instead of
     * the first range.
     */
    private boolean useActiveRange;
    private static int sharedValue;
    private boolean suspended;
    private boolean repaintPending;
    /**
     * Context read for the highlight colour of the skin and the modern-style flag when painting.
     */
    private AppContext2 appContext;
    private boolean moving;
    private int dragStartX;
    private int dragStartY;
    private Vector cachedRanges;
    private int scrollX;
    private int scrollY;
    private static int pendingState;
    private static int dragState;
    /**
     * Area repainted by the last repaintBounds call; the next call repaints the union of it and
     * the new outline so the old outline is erased.
     */
    private Rectangle dirtyRect;
   private static int lastState;
   private static Font smallFont = FontCache.getFont(UIConstants.FONT_NAME, 0, 10.0F);
    private int anchorRow;
	private int hitCol;
	private int hitRow;
   private static int doorStep;

	/**
	 * Starts with no ranges and no anchor (-1), creates the CellSelection bound to the view, loads
	 * the corner image, and sets FLAG_ACTIVE so dispatchMouseEvent accepts events from the start.
	 */
	public BorderModel(final SheetView view) {

		this.sheetView = view;
		this.eventHandler = view.getAppContext();

		ranges = new CellRange[0];
		lastRect = new Rectangle(0,0,0,0);
		rangeBounds = new Rectangle[0];
		cellBounds = new Rectangle[0];
		bounds = new Rectangle();
		anchorX = anchorY = activeIndex = -1;
		activeRange = new CellRange(0,0,0,0);
		anchorRange = new CellRange(0,0,0,0);

		this.model = new CellSelection();
		model.init(view);

		// The corner image is drawn at the fill corner by paintSelectionFrame while active2 is
		// set; it is scaled once here to 16 by 16 pixels.
		cursorImage =
                ImageLoader.getImage3(5366);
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
        // Any tip is hidden first; without FLAG_ACTIVE the event is left unhandled (false) so the
        // caller can pass it on.
        sheetView.hideTip();
        if ((getStyleFlags() & FLAG_ACTIVE) == 0)
            return false;

        // While the view is busy a single click is not consumed; only double clicks reach
        // onDoubleClick.
        if (sheetView.isBusy() && event.getID() == MouseEvent.MOUSE_CLICKED
                && event.getClickCount() < 2)
            return false;

        // Each event kind goes to one of two handlers chosen by sheetView.isBusy(); every kind,
        // listed or not, returns true once the guards above pass.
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

            // dragActive is cleared after each drag event, so the guards that test it only hold
            // between a press and the first drag.
            dragActive = false;
            return true;
        }
        return true;
    }

    /**
     * Acts only on a real double click outside a modal dialog and after any cell edit commits: one
     * on an edge jumps to the data edge that way, one on the fill handle (mode 5) fills down to
     * the data.
     */
    private void onDoubleClick(MouseEvent event) {

        if (sheetView.getAppContext().isModal())
            return;

        if (dragActive)
            return;

        if (!sheetView.commitEdit())
            return;

        if (columnSelecting)
            return;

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
        // Stops at the first cell that breaks the rule; when startCol is past endCol nothing is
        // checked and the row counts as clear.
        for (int col = startCol; col <= endCol; col++) {
            if (present) {
                if (sheet.getCellObject(row, col) != null) return false;
            } else {
                if (sheet.getCellObject(row, col) == null) return false;
            }
        }
        return true;
    }

    /**
     * Double click on the fill handle: if the first range holds any value, works out how far down
     * to fill, runs AutoFillCommand on activeRange and selects the result. It returns without a
     * fill when the range already ends on the last row, holds no value, or the computed bottom
     * equals the current one.
     */
    private void extendSelectionToData() {

        int l;
        int t, r, b;

        b = ranges[0].getEndRow();
        // 1048575 is the last row index (getMaxRow), so nothing lies below the range.
        if (b >= 1048575) {
            return;
        }

        l = ranges[0].getStartColumn();
        r = ranges[0].getEndColumn();
        t = ranges[0].getStartRow();

        SheetModel2 sheet = sheetView.getEditTarget();
        // Scans the range for any non-null cell; an all-empty range has nothing to fill from, and
        // the scan stops at the first hit.
        boolean empty = true;
        for (int y = t; y <= b && empty; y++) {
            for (int x = l; x <= r; x++) {
                if (sheet.getCellObject(y, x) != null) {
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
        boolean allOn = isRangeClear(sheet, b + 1, l, r, true);
        // allOn means the row below is empty, so the length comes from neighbouring data: with no
        // data range at the top-left cell the smaller of the expanded-cell bottom and findExtent's
        // bottom is used, otherwise the larger of the data range's bottom and findExtent's bottom.
        if (allOn) {
            edge = findExtent(sheet, ranges[0]);
            CellRange[] found = sheet.getSheet().getDataRange(sheet, new CellRange(t, l, t, l), 45);
            if (found == null) {
                CellRange expanded = RangeExpander.expandCell(sheet, t, l);
                int row = expanded.getBottomRow() < (edge != null ? edge.getBottomRow() : 0) ? expanded.getBottomRow() : edge.getBottomRow();
                if (row == b) // 如果已经在边界了
                    return;
                activeRange.setBounds(t, l, row, r);
            } else {
                int row = found[0].getBottomRow() > (edge != null ? edge.getBottomRow() : 0) ? found[0].getBottomRow() : edge.getBottomRow();
                if (row == b) // 如果已在边界
                    return;
                activeRange = found[0].getBottomRow() > (edge != null ? edge.getBottomRow() : 0) ? found[0] : edge;
            }
        } else {
            // The row below is full in every column: the bottom moves down while each following
            // row is fully filled, so row ends on the last full row; removed records that it moved
            // at all.
            boolean removed = false;
            int row = b;
            while (row + 1 <= 1048575) {
                if (!isRangeClear(sheet, row + 1, l, r, false))
                    break;
                removed = true;
                row++;
            }
            // Inside a filtering AutoFilter the grown bottom steps back one row in either of the
            // two cases tested below, depending on whether the range sat on the row before the
            // filter range's end and grew.
            TableStyleManager mgr = (TableStyleManager) sheet.getSheet().findEntry(10);
            if (mgr != null) {
                AutoFilter filter = mgr.getCellAtSelection(sheet.getSheet());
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
            activeRange.setBounds(t, l, row, r);
            // If the sheet's data range for the grown range ends where the selection already ends
            // there is nothing to add; otherwise that data range, when one is found, replaces
            // activeRange.
            CellRange[] found = sheetView.getSheet().getDataRange(sheet, activeRange, 45);
            if (found != null && found.length > 0 && found[0].getBottomRow() == b) {
                return;
            }
            activeRange = found != null ? found[0] : activeRange;
        }
        // With captured source positions the change listener gets the source range, and
        // checkFillTarget decides whether the source is numeric; up is true when the target keeps
        // the source's rows, which asks for the one-row orientation (0x01). A numeric source sets
        // dragType to 1.
        if (fillSources != null) {
            int[] fillSource = fillSources[0];
            ChangeListener2 listener = sheetView.getSheet().getChangeListener();
            CellRange cellRange = new CellRange(fillSource[1], fillSource[0], fillSource[3], fillSource[2]);
            listener.setSource(cellRange);
            boolean up = activeRange.getTopRow() == ranges[0].getTopRow() && activeRange.getBottomRow() == ranges[0].getBottomRow();
            if (checkFillTarget(cellRange, up ? 0x01 : -1, true)) {
                dragType = 1;
            }
        }
        // fillResult records what the fill will cover: the data range of activeRange when there is
        // one, else a copy of activeRange.
        CellRange[] found = sheetView.getSheet().getDataRange(sheet, activeRange, 45);
        if (found != null && found.length > 0 ) {
            fillResult = found[0];
        } else {
            fillResult = (CellRange) activeRange.clone();
        }
        // A non-zero result from AutoFillCommand.fill means cells were filled: the new area is
        // selected around the old anchor, any instant bar closed, and the change listener reopened
        // on the edit target.
        int flags = AutoFillCommand.fill(sheetView.getSheet(), activeRange, 0);
        if ((flags) != 0) {// 可能已经填充完成
            selectRangeAt(activeRange, anchorX, anchorY);// 选中新的区域
            if (sheetView != null && sheetView.getInstantBarHost() != null) {
                sheetView.getInstantBarHost().closeBar();
            }
            ChangeListener2 l2 = sheetView.getSheet().getChangeListener();
            l2.setOption(false);
            l2.setSheet(sheetView.getEditTarget());
            l2.reopen(sheetView, 1, true);
        }
    }

    /**
     * Returns val with only its bottom row changed: first top, left and right are widened over
     * neighbouring data (top over filled cells above column l, left and right over columns with
     * data in rows from one above top to b), then rows are counted down from b while data lies
     * beside the range. Inside an AutoFilter range the bottom is that range's bottom, one less
     * while filtering.
     */
    private CellRange findExtent(SheetModel2 sheet, CellRange val) {
        int t, l, b, r;
        t = val.getStartRow();
        l = val.getStartColumn();
        b = val.getEndRow();
        r = val.getEndColumn();

        // 先向上、向左、向右找出相邻的数据区域
        int top = t, left = l, right = r;

        // top moves up while the cell above in column l holds a value; it only sets the first row
        // scanned when widening left and right.
        while (top > 0)
            if (sheet.getCellObject(top - 1, l) != null)
                top--;
            else
                break;

        while (left > 0) {
            boolean h = false;
            int start = top == 0 ? top : top - 1;
            for (int i = start; i < b + 1; i++) {
                if (sheet.getCellObject(i, left - 1) != null) {
                    h = true;
                }
            }
            if (h)
                left--;
            else
                break;
        }

        // 16383 is the last column index (getMaxColumn).
        while (right < 16383) {
            boolean h = false;
            int start = top == 0 ? top : top - 1;
            for (int i = start; i < b + 1; i++) {
                if (sheet.getCellObject(i, right + 1) != null) {
                    h = true;
                    break;
                }
            }
            if (h)
                right++;
            else
                break;
        }

        TableStyleManager mgr = (TableStyleManager) sheet.getSheet().findEntry(10);
        boolean inTable = false;
        boolean hasFilter = false;
        CellRange hasDoor = null;
        if (mgr != null) {
            AutoFilter filter = mgr.getCellAtSelection(sheet.getSheet());
            if (filter != null) {
                hasDoor = filter.getRange();
                if (hasDoor.contains(val))
                    inTable = true;
                if (filter.isFiltering())
                    hasFilter = true;
            }
        }

        // Walks down from b: a row with data in the original columns l..r below b stops the walk,
        // a row with no data in the widened columns stops it too, and every row with data in the
        // widened columns adds one to bottom.
        int bottom = b;
        boolean hasData = false;
        if (!inTable) {
            for (int rn = b; rn < 1048575; rn++) {

                boolean isBreak = false;
                if (rn > b) {
                    // 原选区的列中出现数据时停止
                    for (int i = l; i <= r; i++) {
                        if (sheet.getCellObject(rn, i) != null) {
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
                    if (sheet.getCellObject(rn, i) != null) {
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
            // bottom counted row b itself, so one is taken back. Example: b = 4, data beside the
            // range on rows 4 to 6 only: bottom rises to 7 and ends as 6.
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
        return new CellRange(t, l, bottom, r);
    }

    /**
     * Double click on an edge: walks from that edge in its direction along the row or column under
     * the pointer, skipping hidden rows or columns, and stops on the last cell whose emptiness
     * matches the first visible cell passed. With Shift only the clicked edge moves there; without
     * it that single cell is selected and made active.
     */
    private void jumpToEdge(MouseEvent event) {
        int b = ranges[0].getEndRow();;
        int l = ranges[0].getStartColumn();
        int r = ranges[0].getEndColumn();
        int t = ranges[0].getStartRow();;

        // x2 and y2 end up as the target row and column, x3 and y3 as the column and row step; the
        // edge fixes one coordinate and the pointer position gives the other.
        int x2, y2, x3, y3;
        switch (dragMode) {
        case 1: // 上边
            x3 = 0;
            y3 = -1;
            x2 = t;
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
        // nonempty stays null until the first visible cell is read; it then holds whether that
        // cell is empty, and the walk stops before the first cell that differs.
        Boolean nonempty = null;

        SheetModel2 sheet = sheetView.getEditTarget();
        if (x3 == 0) {
            int row = x2;
            while (row + y3 >= 0 && (row + y3 <= 1048575)) {
                row += y3;
                if (sheet.isRowHidden(row)) {
                    continue;
                }
                if (nonempty == null) {
                    nonempty = sheet.getCellObject(row, y2) == null;
                } else if ((sheet.getCellObject(row, y2) == null) != nonempty) {
                    break;
                }
                x2 = row;
            }
            // Reaching the last row through empty cells only means there is no data that way, so
            // nothing changes.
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
                    nonempty = sheet.getCellObject(x2, col) == null;
                } else if ((sheet.getCellObject(x2, col) == null) != nonempty) {
                    break;
                }
                y2 = col;
            }
            // Same rule for the last column: empty cells all the way leave the selection as it is.
            if (y2 == 16383 && nonempty != null && nonempty) {
                return;
            }
        }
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

    /**
     * Starts a drag on the frame: after the same guards as onDoubleClick, and ignoring a press
     * with both left and right buttons down, it records the first range's position, size and the
     * pressed offset in the static fields that applyResize and tryDrop read later, picks the
     * cursor, resets activeRange, and checks a one-cell selection for a plain number.
     */
    private void beginDrag(MouseEvent event, int x, int y) {
        if (sheetView.getAppContext().isModal())
            return;
        if (dragActive)
            return;
        if (!sheetView.commitEdit())
            return;
        if (columnSelecting)
            return;

        int buttons = MouseEvent.BUTTON1_DOWN_MASK | MouseEvent.BUTTON3_DOWN_MASK;
        if ((event.getModifiersEx() & buttons) == buttons)
            return;

        sheetView.setSelectionIndex(4);

        if (EBeanUtilities.isLeftButton(event) && colEdgeMoved)
            columnSelecting = true;

        // bottom and right also go to dragBottom and dragRight; clampDoor may change ranges[0], so
        // the end row is read again after it.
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

        // The point moves two pixels toward the inside of the range for the grabbed edge: down for
        // the top, left for the right, up for the bottom and right for the left edge.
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

        // hitTest returns the row in the high 32 bits and the column in the low 16 bits, as read
        // just below; bits 22 and 23 hold the grid offset.
        int realX = x + this.sheetView.getLeadingSize(this.anchor);
        int realY = y + this.sheetView.getEdgeSize(this.anchor);
        long pos = SheetUtil.hitTest(this.sheetView, realX, realY, 0);
        int top = (int) (pos >> 32);
        char left = (char) pos;
        // Block size minus one in rows and columns, and the source start copied into both the
        // origin fields (origX, origY) and the destination fields (dragStartCol2, dragStartRow).
        dragStartRow2 = bottom - startRow;
        cachedState = right - startCol;
        origX = startRow;
        dragStartCol2 = startRow;
        origY = startCol;
        dragStartRow = startCol;

        // colOffset is the pressed row's offset inside the range, clamped to it: with rows 5 to 9,
        // a press on row 3 gives 0, on row 7 gives 2, and on row 12 gives 9 - 5 = 4; originY does
        // the same for columns.
        colOffset = (top <= startRow) ? 0 : ((top > bottom) ? bottom : top)
                - startRow;
        originY = (left <= startCol) ? 0 : ((left > right) ? right : left)
                - startCol;
        if (!colEdgeMoved) {
            int state = (int) (pos >> 22);
            cursorState = ((state >> 0) & 3);
            this.sheetView.setGridOffset(cursorState);
        } else {
            this.anchor = SheetUtil.getPaneIndex(this.sheetView, false, realX, realY);
        }
        // busy marks a popup-trigger press; endDrag then fills at once only when the drag ends
        // inside the selection and otherwise offers a menu.
        busy = EBeanUtilities.isPopupTrigger(event);
        if (!colEdgeMoved) {
            chooseCursor(busy, event.getModifiersEx(), true);
        } else {
            updateCursor(event.getModifiersEx());
        	setSavedPositions(CellMatrix.capture(sheetView.getSheet(), false, false));
        }
        // hitX and hitY start unset so endDrag does not fill unless the drag snaps the edge
        // somewhere.
        hitX = hitY = -1;
        activeRange = new CellRange(0,0,0,0);
        anchorColStart = computeColumnExtent();
        anchorCol = computeRowExtent();

        // Only a selection of one range and one cell is checked by checkNumericCell; any other
        // leaves dirty false.
        if (ranges.length == 1 && ranges[0] != null
                && ranges[0].getRowCount() == 1 && ranges[0].getColumnCount() == 1) {
            checkNumericCell(ranges[0]);
        } else {
            dirty = false;
        }
        dragActive = true;
        insideSelection = false;
    }

    /**
     * Busy-view counterpart of beginDrag: copies ranges[0] into activeRange and anchorRange,
     * nudges the point the same way, records the same position, size and offsets in the static
     * drag fields and takes the pane from the pressed point, but picks no cursor and leaves busy
     * as it is.
     */
    private void  continueDrag(MouseEvent event, int x, int y) {
        if (sheetView.getAppContext().isModal())
            return;
        if (dragActive)
            return;
        if (!sheetView.commitEdit())
            return;

        activeRange.setBounds(
                ranges[0].getStartRow(),
                ranges[0].getStartColumn(),
                ranges[0].getEndRow(),
                ranges[0].getEndColumn()
        );

        // anchorRange keeps the range as it was at the press; adjustSelection measures every later
        // drag step against it.
        anchorRange.setBounds(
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

        long pos = SheetUtil.hitTest(this.sheetView, x, y, 0);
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
        this.anchor = SheetUtil.getPaneIndex(this.sheetView, false, x, y);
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

    /**
     * Ends a drag once no mouse button is down: clears the drag state, fills or offers a fill
     * menu, restores the cursor and status text, resets the fill bookkeeping, and when a fill
     * direction was recorded rebuilds the change listener and hides or closes the instant bar.
     */
    private void endDrag(MouseEvent event, int x, int y) {
        if ((event.getModifiersEx()
                & (MouseEvent.BUTTON1_DOWN_MASK | MouseEvent.BUTTON3_DOWN_MASK)) != 0) {
            return;
        }

        if (EBeanUtilities.isLeftButton(event)) {
            columnSelecting = false;
        }
        boundsChanged = false;
        dragActive = false;
        boolean old = insideSelection;
        insideSelection = false;
        hideTip();
        if (sheetView.getAppContext().isModal()) {
            return;
        }
        // dis stays true unless a popup-trigger drag ends outside the selection; then the fill is
        // not run here and, if FillTaskBase does not block the target, a context menu offers the
        // fill choices.
        boolean dis = true;
        if (fillEnabled) {
            // A fill needs an edge that snapped to a row or column (0 or more, or -50 for a return
            // to the start). Shift splits the range; a normal drag fills at once; a popup-trigger
            // drag fills at once only when it ended inside the selection.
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
        } else if (!FillTaskBase.isBlocked(sheetView.getSheet().getAppContext(), sheetView.getEditTarget(),
                new int[][]{{activeRange.getStartColumn(), activeRange.getStartRow(), activeRange.getEndColumn(), activeRange.getEndRow()}}, true, true)) {
            if (sheetView.getSheet().getChangeListener().getState() == 1) {
                sheetView.getSheet().getChangeListener().setActive(false);
            }
            // As in handleMouseReleased the fill result sits above the low byte of the menu id: a
            // result of 3 gives 11 + (3 << 8) = 779.
            int cmd = AutoFillCommand.fill(sheetView.getSheet(), activeRange, -1);
            new ShapeContextMenu(sheetView.getAppContext())
                    .showAt(11 + (cmd << 8), sheetView, event.getX(), event.getY());
        } else {
            resetState();
        }
        if (colEdgeMoved) {
            sheetView.setFlags(-65);
            sheetView.setFlags(-129);
        }
        // The cursor after release depends on whether the pointer is still on a handle: off it the
        // default cursor, on it the corner-drag cursor for a corner drag, else the selection
        // cursor.
        if (!updateHandleAt(x, y)) {
            sheetView.setCursor(SheetUtil.defaultCursor);
        } else if (colEdgeMoved) {
            sheetView.setCursor(getCornerDragCursor());
        } else {
            sheetView.setCursor(getDefaultCursor());
        }

        SheetModel2 sheet = sheetView.getEditTarget();
        // The status line gets one of two fixed texts, chosen by whether the edit target's index
        // equals the view status and the formula mode is 0.
        if (sheet.getIndex() == sheetView.getStatus() && SheetFormulaUtil.getMode() == 0) {
            sheetView.getAppContext().setStatusText(sheet,
                    "\u9009\u5b9a\u76ee\u6807\u533a\u57df\uff0c\u7136\u540e\u6309 Enter \u6216\u9009\u62e9\u201c\u7c98\u8d34\u201d\u547d\u4ee4");
        } else {
            sheetView.getAppContext().setStatusText(sheet, "\u5c31\u7eea");
        }
        hitX = -1;
        hitY = -1;
        tipBounds.setBounds(0, 0, 0, handleSize2);
        fillEnabled = false;
        busy = false;
        doorVector = null;

        ChangeListener2 listener = sheetView.getSheet().getChangeListener();
        InstantBar bar = sheetView.showInstantBar(-1, null);
        // A positive fillDirection was set by handleMouseEvent after a fill; the listener is
        // cleared and given the new source and result, and only reopened when the fill was not
        // handed to the menu.
        if (fillDirection > 0) {// create new autofill commond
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
            if (dis) {
                listener.reopen(sheetView, 1, true);
            }
        }
        // Direction 2 closes the instant bar when it is a QuickAnalysisBar and direction 1 hides
        // the bar; both set the direction back to 0 so the next release starts clean.
        if (fillDirection == 2) {
            if (bar != null
                    && bar instanceof QuickAnalysisBar) {
                sheetView.getInstantBarHost().closeBar();
            }
            fillDirection = 0;
        } else if (fillDirection == 1) {
            sheetView.getInstantBarHost().hideBar();
            fillDirection = 0;
        }
    }


    /**
     * Release handler of the view-field drag: clears the press state and, unless the app is
     * editing or the view locked, ends a fill as endDrag does, clears the split-crossing flags,
     * and applies the fill range or resets when it equals the first range.
     */
    private void handleMouseReleased(MouseEvent event, int x, int y) {
        this.pressPoint = null;
        this.tracking = false;
        // pendingPaste is read before it is cleared so the branches below still see the value from
        // the press.
        boolean pendingPaste = this.pendingPaste;
        this.pendingPaste = false;
        if (!this.view.getAppContext().isEditing() && !this.view.isLocked()) {
            if (this.filling) {
                boolean reset = true;
                if (this.dragging && this.onFillHandle && (this.fillRow == -50 || this.fillColumn == -50
                        || this.fillRow >= 0 || this.fillColumn >= 0)) {
                    if (event.isShiftDown()) {
                        this.splitRange(this.ranges[0]);
                    } else if (!this.committed) {
                        this.handleMouse(event, 0, pendingPaste);
                    } else if (pendingPaste) {
                        this.handleMouse(event, 0, true);
                    } else {
                        reset = false;
                    }
                }
                if (reset) {
                    this.resetState();
                } else if (!FillTaskBase.isRangeLocked(this.view.getSheet().getDocument(), this.view.getEditTarget(),
                        new int[][]{{this.fillRange.getStartColumn(), this.fillRange.getStartRow(),
                                this.fillRange.getEndColumn(), this.fillRange.getEndRow()}}, true, true)) {
                    if (this.view.getSheet().getInputState().getState() == 1) {
                        this.view.getSheet().getInputState().setEnabled(false);
                    }
                    int fillResult = AutoFillCommand.fill(this.view.getSheet(), this.fillRange, -1);
                    // the menu id carries the fill result above its low byte
                    new ShapeContextMenu(this.view.getAppContext()).showAt(11 + (fillResult << 8), this.view,
                            event.getX(), event.getY());
                } else {
                    this.resetState();
                }
            }
            // -65 and -129 are the complements of 64 and 128, the flags handleFillDrag and
            // handleBorderDrag set when the drag crosses a frozen split.
            this.view.setFlags(-65);
            this.view.setFlags(-129);
            this.fillRow = -1;
            this.fillColumn = -1;
            this.tracking = false;
            if (this.filling) {
                this.filling = false;
                // A fill range that differs from the first range is applied through handleMouse
                // with no event; an unchanged one needs only the reset.
                if (!this.fillRange.isSameRange(this.ranges[0])) {
                    this.handleMouse(null, 0, false);
                } else {
                    this.resetState();
                }
            } else {
                this.view.getInstantBarHost().hideBar();
            }
            return;
        }
    }

    private void handleMouseMoved(MouseEvent event, int x, int y) {
        // ignore while any mouse button is held
        if ((event.getModifiersEx() & 0x1c00) != 0) {
            return;
        }
        if (this.view.getAppContext().isEditing()) {
            return;
        }
        // The point is converted to pane coordinates before the handle test, and the cursor
        // follows the result.
        Point point = SheetUtil.toPanePoint(this.view, x, y);
        this.onFillHandle = this.isOnHandle(point.x, point.y);
        this.view.setCursor(this.onFillHandle ? this.getCornerDragCursor() : this.getDefaultCursor());
    }

    /**
     * With no button held, restores the default cursor and drops the copy and insert modifiers;
     * onFillHandle is kept while a drag or tracking is in progress so the drag can go on outside.
     */
    private void handleMouseExited(MouseEvent event) {
        if ((event.getModifiersEx() & 0x1c00) != 0) {
            return;
        }
        this.view.setCursor(SheetUtil.defaultCursor);
        if (!this.dragging && !this.tracking) {
            this.onFillHandle = false;
        }
        this.copyMode = false;
        this.insertMode = false;
    }

    /**
     * Fill drag in the view-field handlers: works out the row and column under the pointer per
     * pane; with frozen or split panes a pointer crossing back over the split is measured in the
     * anchor's pane and clamped to that pane's first visible row or column, and a pointer leaving
     * the pane moves the active cell before dragEdge moves the edge.
     */
    private void handleFillDrag(MouseEvent event, int x, int y) {
        if (this.view.getAppContext().isEditing()) {
            return;
        }
        this.dragging = true;
        // Off the fill handle, a pointer beyond the view's width or height is ignored.
        if (!this.onFillHandle && (this.viewWidth <= x || this.viewHeight <= y)) {
            return;
        }
        int pane = SheetUtil.getPaneIndex(this.view, false, x, y);
        int row = this.view.locateCell(pane, y, true);
        int column = this.view.findRowIndexAt(pane, x, true);
        if (this.onFillHandle) {
            int targetPane = pane;
            int freezeFlags = this.view.getZoomLevel();
            // Bit 8 of the zoom level marks a vertical split: on the right pane, a pointer past
            // splitX sets flag 64, and one back on the left switches to the left pane when flag 64
            // is set and the pane's padding differs from the left column.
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
            // Bit 4 does the same for a horizontal split with flag 128, splitY and the top row.
            if ((freezeFlags & 4) != 0) {
                int topRow = this.view.getViewState().getTopRow();
                int splitY = this.view.getSplitY();
                if (PaneRegion.isBottomPane(this.anchorPane)) {
                    if (y >= splitY) {
                        this.view.setFlags(128);
                    } else if (this.view.hasFlag(128) && this.view.getRowPixels(2) != topRow) {
                        targetPane = PaneRegion.toTopPane(this.anchorPane);
                        row = this.view.locateCell(targetPane, y, true);
                        if (row < topRow) {
                            row = topRow;
                        }
                    }
                } else if (y < splitY && this.view.getRowPixels(this.anchorPane) != topRow) {
                    targetPane = this.anchorPane;
                    row = this.view.locateCell(this.anchorPane, y, true);
                    if (row < topRow) {
                        row = topRow;
                    }
                }
            }
            // Bits 1 and 2 override the pane choice with the view's current grid pane and measure
            // both coordinates there.
            if ((freezeFlags & 3) != 0) {
                targetPane = this.view.getGridIndex();
                row = this.view.locateCell(targetPane, y, true);
                column = this.view.findRowIndexAt(targetPane, x, true);
            }
            // A pointer outside the pane records the row or column it points at, and setActiveCell
            // is called with those stored values.
            Rectangle rectangle = this.view.getPaneBounds(targetPane);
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

    /**
     * Edge drag: top and bottom edges (1, 3) track the row and pass -50 as the column, left and
     * right (2, 4) the reverse, the handles (5, 6) both; any other hitPart does nothing. The
     * frozen-pane adjustment of handleFillDrag applies to each tracked coordinate.
     */
    private void handleBorderDrag(MouseEvent event, int x, int y) {
        if (!this.view.getAppContext().isEditing() && !this.view.isLocked()) {
            this.dragging = this.filling;
            Point point = SheetUtil.toPanePoint(this.view, x, y);
            // The pane-relative point must lie inside the view size, or the event is ignored.
            if (this.viewWidth > point.x && this.viewHeight > point.y) {
                int pane = SheetUtil.getPaneIndex(this.view, false, x, y);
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
                // Only a tracked column (0 or more) takes part in the vertical-split adjustment;
                // -50 passes through unchanged.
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
                    int splitY = this.view.getSplitY();
                    if (PaneRegion.isBottomPane(this.anchorPane)) {
                        if (y >= splitY) {
                            this.view.setFlags(128);
                        } else if (this.view.hasFlag(128) && this.view.getRowPixels(2) != topRow) {
                            targetPane = PaneRegion.toTopPane(this.anchorPane);
                            row = this.view.locateCell(targetPane, y, true);
                            if (row < topRow) {
                                row = topRow;
                            }
                        }
                    } else if (y < splitY && this.view.getRowPixels(this.anchorPane) != topRow) {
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

    /**
     * Redraws the drop outline at the cell last found by locateDropCell; an unchanged cell is
     * skipped unless MODE_EXTEND is set. With a target view the outline covers the dragged block,
     * and an insert drag adds 256 or 512 so updateBounds draws a 6-pixel bar between cells; 0x20
     * makes it update the address tip.
     */
    public void refreshDragBounds(SheetView target) {
        int row = BorderModel.dropRow;
        int column = dropColumn;
        if (row == lastRow && column == lastColumn && (this.getStyleFlags() & 2) == 0) {
            return;
        }
        int flags = BorderModel.dropPane;
        int endRow = row;
        int endColumn = column;
        if (target != null) {
            endRow += dragRows;
            endColumn += dragColumns;
            if (!this.committed && this.insertMode) {
                flags |= (this.dropFlags & 0x400) != 0 ? 256 : 512;
            }
        }
        this.updateBounds(flags | 0x20, row, column, endRow, endColumn);
    }

    /**
     * Hit-tests a point of the target view, stores the drop cell in dropRow, dropColumn and
     * dropPane, and returns it packed like hitTest. Mode bit 1 also moves the active cell; bit 2
     * treats the point as the grab point of a block of dragRows by dragColumns. For an insert drag
     * a block spanning all rows or columns snaps to row or column 0.
     */
    public long locateDropCell(SheetView target, Point point, int mode) {
        // The point becomes grid coordinates by adding the current pane's top and left offsets.
        point.y += target.getPaneTop(target.getGridIndex());
        point.x += target.getPaneLeft(target.getGridIndex());
        // the high 32 bits hold the row, the low 16 the column, the bits between them flags
        long position = SheetUtil.hitTest(this.view, point.x, point.y,
                target == this.view && (this.view.getZoomLevel() & 3) != 0 ? 1 : 0);
        int row = (int) (position >> 32);
        // The char cast keeps the low 16 bits as an unsigned column; cellFlags holds bits 16 and
        // up of the low int, whose bits 6 and 7 give the pane.
        int column = (char) (int) position;
        int cellFlags = (int) position >> 16;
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
                // A block spanning every row drops at row 0 and moves one column right when flag
                // 0x100 is set; 0x400 in dropFlags records that it shifts columns. A block
                // spanning every column does the same with rows.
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
        // Bit 8 of dropFlags marks an insert drop that tryDrop rejects; any other drop clears it.
        this.dropFlags = shiftCells && !this.tryDrop(target, null) ? this.dropFlags | 8 : this.dropFlags & ~8;
        // The returned flags lose 0x400 when mode bit 2 is set and 0x800 otherwise, then row,
        // flags and column are packed as hitTest packs them.
        return (long) row << 32 | ((cellFlags & ((mode & 2) != 0 ? -1025 : -2049)) << 16 | column);
    }

    /**
     * Resets the per-drag state for a new drop at point, picks the cursor by whether the point is
     * on a frame handle, takes the grid offset from the hit test when panes are frozen or split,
     * and sets the status line to the same text endDrag uses in its default case.
     */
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
        // The offset is taken when bit 4 or bit 8 of the zoom level is set; it is bits 22 and 23
        // of the hit test.
        if ((freezeFlags & 0xc) != 0 || (freezeFlags & 4) != 0 || (freezeFlags & 8) != 0) {
            long position = SheetUtil.hitTest(this.view, point.x, point.y, 0);
            this.view.setGridOffset((int) position >> 22 & 3);
        }
        this.view.getAppContext().setStatusText(this.view.getEditTarget(), "\u5c31\u7eea");
    }

    public Cursor chooseCursor(boolean rightDrag, int modifiers, boolean showStatus) {
        // shift inserts the cells, ctrl copies them
        this.insertMode = (modifiers & 0x40) != 0;
        this.copyMode = (modifiers & 0x80) != 0;
        // With showStatus the status line gets one of four fixed texts, chosen by rightDrag first,
        // then copyMode, then insertMode.
        if (showStatus) {
            this.view.getAppContext().setStatusText(this.view.getEditTarget(),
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
        // The border-move cursor shows only for a left-button copy; every other case gets the
        // default selection cursor.
        return !rightDrag && this.copyMode ? this.getBorderMoveCursor() : this.getDefaultCursor();
    }

    /**
     * Rechecks the frame under the mouse when a modifier key changes: typed keys and pointers over
     * the left or right region are ignored, hitPart is refreshed when no button is held, and then
     * the fill cursor, tip and outline, or during a drag the drag cursor and status, are
     * refreshed; Escape skips the drag refresh.
     */
    public void onKeyEvent(KeyEvent event) {
        // 400 is KEY_TYPED
        if (event.getID() == 400) {
            return;
        }
        // The pointer position comes from the screen, so it is converted to view coordinates and
        // mirrored for right-to-left views.
        Point location = MouseInfo.getPointerInfo().getLocation();
        SwingUtilities.convertPointFromScreen(location, this.view);
        int x = this.view.isMirrored() ? this.view.getWidth() - location.x : location.x;
        PaneRegion leftRegion = this.view.getLeftRegion();
        PaneRegion rightRegion = this.view.getRightRegion();
        if (leftRegion != null && leftRegion.contains(x, location.y)) {
            return;
        }
        if (rightRegion != null && rightRegion.contains(x, location.y)) {
            return;
        }
        // 0x1400 is BUTTON1_DOWN_MASK (0x400) plus BUTTON3_DOWN_MASK (0x1000), so the handle test
        // only runs with neither button held.
        if ((event.getModifiersEx() & 0x1400) == 0) {
            this.onHandle(x, location.y);
        }
        if (this.hitPart <= 0) {
            return;
        }
        int modifiersEx = event.getModifiersEx();
        if (this.onFillHandle) {
            this.updateCursor(modifiersEx);
            int pane = SheetUtil.getPaneIndex(this.view, false, x, location.y);
            this.updateTip(pane);
            this.repaintBounds(pane);
        } else if (event.getKeyCode() != 27 && this.dragging) {
            // 0x1000 is BUTTON3_DOWN_MASK, so a right-button drag counts as rightDrag; the status
            // text is only updated while a button is held.
            this.view.setCursor(this.chooseCursor((modifiersEx & 0x1000) != 0, modifiersEx, (modifiersEx & 0x1400) != 0));
        }
    }

    /**
     * Sets hitPart for the single-range frame under a point: 5 on the fill handle, then 1, 4, 3
     * and 2 for bands a few pixels wide along the top, left, bottom and right edges, tested in
     * that order, and 0 elsewhere, when the border is hidden or when more than one range is
     * selected. Example: for a frame at x 100, y 50, a point at y 48 between x 98 and the right
     * edge plus 2 hits the top.
     */
    public boolean hitHandle(int x, int y) {
        if (this.borderShown && this.ranges.length == 1) {
            Point point = SheetUtil.toPanePoint(this.view, x, y);
            int cellX = point.x;
            int cellY = point.y;
            if (this.isOnHandle(cellX, cellY)) {
                this.hitPart = 5;
                return true;
            }
            Rectangle rectangle = this.rangeBounds[0];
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
     * Non-busy views use hitHandle; busy views need exactly one range and use wider bands: the
     * frame is grown by 3 on each side and each band widened by 2 * margin. A handle match returns
     * at once because isOnHandle has already set hitPart.
     */
    public boolean onHandle(int x, int y) {
        if (!this.view.isBusy()) {
            return this.hitHandle(x, y);
        }
        if (this.ranges.length != 1) {
            this.hitPart = 0;
            return false;
        }
        Point point = SheetUtil.toPanePoint(this.view, x, y);
        int cellX = point.x;
        int cellY = point.y;
        if (this.isOnHandle(cellX, cellY)) {
            return true;
        }
        // wider hit areas around the border
        Rectangle rectangle = new Rectangle(this.rangeBounds[0]);
        int margin = 3;
        rectangle.x -= 3;
        rectangle.y -= 3;
        rectangle.width += 6;
        rectangle.height += 6;
        // With a frame at y 50 the grown rectangle starts at y 47, so the top band covers y 38 to
        // 54.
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
     * In a busy view the handles are circles at the top-left (hitPart 5) and bottom-right (6)
     * corners, and for whole columns or rows also the mid-points of the visible side edges (4, 2)
     * or top and bottom edges (1, 3). Otherwise only a small square counts: at the bottom-right
     * corner, at the top of the right edge for whole columns, at the left of the bottom edge for
     * whole rows, and none for the whole sheet.
     */
    private boolean isOnHandle(int x, int y) {
        Rectangle rectangle = this.rangeBounds[0];
        if (this.view.isBusy()) {
            int scale = 1;
            int dx = x - rectangle.x;
            int dy = y - rectangle.y;
            // The top-left circle covers offsets -9 to 5 from the frame corner on each axis, the
            // bottom-right one -6 to 9.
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
        // The square spans offsets -3 to 2 from the chosen corner: for a frame ending at x 200, y
        // 120, points from 197 to 202 across and 117 to 122 down hit it.
        if (dx >= -3 && dx <= 2 && dy >= -3 && dy <= 2) {
            return true;
        }
        return false;
    }

    /**
     * Stores the visible area as left, top, right and bottom rather than as a size: setBounds(10,
     * 20, 300, 200) stores 10, 20, 310, 220. The paint and hit-test code clips to these values,
     * and sizes stays null until the first call.
     */
    public void setBounds(int x,int y,int width,int height){
        if (this.sizes == null){
            this.sizes = new int[4];
        }

        this.sizes[0] = x;
        this.sizes[1] = y;
        this.sizes[2] = x+width;
        this.sizes[3] = y + height;
    }

    // Repaints the union of the selection's rectangles, widened by 5 pixels to the right and bottom.
    public void refresh(){
        this.sheetView.isBusy();
        if(this.sheetView.needsFullRepaint()) {
            this.sheetView.repaint();
            return;
        }
        Rectangle[] rectArray = this.model.getRectangles();
        int[] ensureBound = new int[4];
        for (Rectangle rec : rectArray) {
            ensureBound = SheetUtils.unionRect(rec.x, rec.y, rec.width, rec.height, ensureBound[0], ensureBound[1], ensureBound[2], ensureBound[3]);
        }
        this.sheetView.repaintRegion(ensureBound[0],ensureBound[1],ensureBound[2] + 5,ensureBound[3] + 5);
    }

    /**
     * Draws the selection only when style flag 0x04 is clear, 0x01 or 0x02 is set and 0x10 and
     * 0x20 are clear. Several ranges go to paintMultiple; one range gets the busy handle frame,
     * the thick border, or paintCellRange while composing. In a non-busy view the drag outline
     * from lastRect follows, in the current pane or whenever panes are frozen or split, unless
     * flag 0x08 is set.
     */
    public void paint(Graphics graphics, int mirrorX, boolean rightToLeft, int paintContext) {
        if ((this.getStyleFlags() & 4) == 0){
            if ((this.getStyleFlags() & 3) != 0){
                if ((this.getStyleFlags() & 0x10) == 0
                        && (this.getStyleFlags() & 0x20) == 0){
                    boolean busy = this.sheetView.isBusy();
                    if (!busy) {
                        this.modified = this.sheetView.getAppContext().getPainter().isComposingActive();
                    }
                    if (this.ranges.length == 0){
                        return;
                    }
                    if ((this.getStyleFlags() & 1) != 0) {
                        if (this.ranges.length > 1) {
                            this.paintMultiple(graphics, mirrorX, rightToLeft);
                        } else {
                            if (busy) {
                                if (this.useActiveRange) {
                                    this.paintSelectionFrame(graphics, this.activeRange, new Rectangle(this.lastRect), mirrorX, rightToLeft);
                                } else {
                                    this.paintSelectionFrame(graphics, this.ranges[0], new Rectangle(this.rangeBounds[0]), mirrorX, rightToLeft);
                                }
                            } else if (!this.modified){
                                this.paintSingleRange(graphics, mirrorX, rightToLeft);
                            }else {
                                this.paintCellRange(graphics, this.ranges[0], new Rectangle(this.rangeBounds[0]), mirrorX, rightToLeft);
                            }
                        }
                    }
                    if (!busy && (this.sheetView.getGridIndex() == paintContext || (this.sheetView.getZoomLevel() & 0xc) != 0)){
                        if ((this.getStyleFlags() & 8) == 0) {
                            this.paintHandle(graphics, this.lastRect,mirrorX,rightToLeft);
                        }
                        graphics.setPaintMode();
                    }
                    return;
                }
                return;
            }
            return;
        }
    }

    /**
     * Repaints the union of all range rectangles and the drag outline, with a 12-pixel margin in a
     * busy view, where the round handles reach further out, and 2 pixels otherwise.
     */
    public void updateBoundingBox() {
        if(this.rects == null || this.rects.length == 0) {
            return;
        }
        if(this.sheetView.needsFullRepaint()) {
            this.sheetView.repaint();
            return;
        }
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxX = -1;
        int maxY = -1;
        int index = this.rects.length;
        // walks the rects from last to first, then takes lastRect unless it is empty
        while (index-- >= 0) {
            Rectangle candidateRect;
            if(index < 0) {
                if(this.lastRect.width == 0 && this.lastRect.height == 0) {
                    break;
                }
                candidateRect = this.lastRect;
            }else {
                candidateRect = this.rects[index];
            }
            if(candidateRect == null) {
                continue;
            }
            if(minX > candidateRect.x) {
                minX = candidateRect.x;
            }
            if(minY > candidateRect.y){
                minY = candidateRect.y;
            }
            int rightEdge = candidateRect.x + candidateRect.width;
            if(maxX < rightEdge) {
                maxX = rightEdge;
            }
            int bottomEdge = candidateRect.y + candidateRect.height;
            if(maxY < bottomEdge) {
                maxY = bottomEdge;
            }
        }
        // minX still at MAX_VALUE means every rectangle was null and lastRect empty, so nothing is
        // repainted.
        if(minX != Integer.MAX_VALUE) {
            if(this.sheetView.isBusy()) {
                this.sheetView.repaintGridArea(this.sheetView.getGridIndex(), minX - 12, minY - 12, maxX - minX + 24, maxY - minY + 24, (byte) 3);
            }else {
                this.sheetView.repaintGridArea(this.sheetView.getGridIndex(), minX - 2, minY - 2, maxX - minX + 5, maxY - minY + 5, (byte) 3);
            }
        }
    }

    /**
     * Several ranges: the highlight path first, then the ranges after the first filled from last
     * to first, the first one filled or outlined as drawFirstRangeLast says, and finally a thin
     * rectangle around the active cell from computeSelectionBounds.
     */
    private void paintMultiple(Graphics graphics, int mirrorX, boolean rightToLeft) {
        this.fillBoundaryPath(graphics, mirrorX, rightToLeft);
        for (int index2 = this.rangeBounds.length - 1; index2 >= 1; index2--) {
            if (this.rangeBounds[index2] != null) {
                this.fillRegionBounds(this.rangeBounds[index2], graphics, mirrorX, rightToLeft);
            }
        }
        if ((this.rangeBounds.length > 0) && (this.rangeBounds[0] != null)) {
            if (this.drawFirstRangeLast) {
                this.drawSelectionBorder(graphics, this.rangeBounds[0], mirrorX, rightToLeft);
            } else {
                this.fillRegionBounds(this.rangeBounds[0], graphics, mirrorX, rightToLeft);
            }
        }
        Rectangle selectionRect = this.computeSelectionBounds();
        this.drawCursorRect(selectionRect,graphics,mirrorX,rightToLeft);
    }

    /**
     * Draws one range's thick frame clipped to the area in sizes: whole columns get side lines and
     * a square at the top of the right edge, whole rows top and bottom lines and a square at the
     * left of the bottom edge, and other ranges two dark lines and a white line on each visible
     * edge plus the fill handle at the bottom-right.
     */
    private void paintCellRange(Graphics graphics,CellRange rang,Rectangle rangeBound,int mirrorX,boolean rightToLeft){
        // When the app is active and another sheet than the edit target is being edited, the tip
        // is hidden and nothing is drawn.
        if (this.sheetView.getAppContext().isActive() && this.sheetView.getEditingSheet() != null &&
                this.sheetView.getEditTarget().getIndex() != this.sheetView.getEditingSheet().getIndex()) {
            this.sheetView.hideTip();
            graphics.setPaintMode();
            return;
        }
        // Ranges after the first are filled with the selection colour before the frame is drawn
        // over them.
        for (int n2 = this.rangeBounds.length - 1; n2 > 0; n2--) {
            if (this.rangeBounds[n2] != null) {
                this.fillRegionBounds(this.rangeBounds[n2], graphics, mirrorX, rightToLeft);
                this.fillRegionBounds(this.rangeBounds[n2], graphics, mirrorX, rightToLeft);
            }
        }
        boolean bl = this.sheetView.getEditTarget().hidesEdgeLines();
        Color color = this.eventHandler.useTheme2019 ? UIConstants.C2019_SELECTED:Color.black;
        graphics.setColor(color);
        // whole columns: all rows selected
        if (rang.getStartRow() == 0 && rang.getEndRow() == 1048575) {
            // A range with no width or height is drawn as a single two-pixel line where it lies,
            // and only when that line is inside the visible area.
            if (rangeBound.width == 0 || rangeBound.height == 0) {
                int n2;
                if (rangeBound.width == 0 && rangeBound.x >= this.sizes[0] && rangeBound.x <= this.sizes[2]) {
                    if (rightToLeft) {
                        graphics.fillRect(mirrorX - rangeBound.x - 1, this.sizes[1] - 1, 2, this.sizes[3] - this.sizes[1] + 2);
                    } else {
                        graphics.fillRect(rangeBound.x - 2, this.sizes[1] - 1, 2, this.sizes[3] - this.sizes[1] + 2);
                    }
                }
                if (rangeBound.height == 0) {
                    n2 = this.sizes[1] - 1;
                    if (rightToLeft) {
                        graphics.fillRect(mirrorX - rangeBound.x - 1, n2, rangeBound.width - 2, 2);
                    } else {
                        graphics.fillRect(rangeBound.x - 1, n2, rangeBound.width - 2, 2);
                    }
                }
            } else {
                int n2;
                if (rangeBound.x >= this.sizes[0] && rangeBound.x <= this.sizes[2]) {
                    if (rightToLeft) {
                        graphics.fillRect(mirrorX - rangeBound.x - 1, this.sizes[1] - 1, 2, this.sizes[3] - this.sizes[1] + 2);
                    } else {
                        graphics.fillRect(rangeBound.x - 2, this.sizes[1] - 1, 2, this.sizes[3] - this.sizes[1] + 2);
                    }
                }
                if (rangeBound.x + rangeBound.width >= this.sizes[0] && rangeBound.x + rangeBound.width <= this.sizes[2]) {
                    if (rightToLeft) {
                        graphics.fillRect(mirrorX - rangeBound.x - rangeBound.width, this.sizes[1] + 5, 2, this.sizes[3] - this.sizes[1]);
                    } else {
                        graphics.fillRect(rangeBound.x + rangeBound.width - 1, this.sizes[1] + 5, 2, this.sizes[3] - this.sizes[1]);
                    }
                }
                if (rangeBound.y + rangeBound.height >= this.sizes[3]) {
                    n2 = rangeBound.y + rangeBound.height - 2;
                    if (rightToLeft) {
                        graphics.fillRect(mirrorX - rangeBound.x - rangeBound.width + 2, n2, rangeBound.width - 2, 2);
                    } else {
                        graphics.fillRect(rangeBound.x + 1, n2, rangeBound.width - 2, 2);
                    }
                }
                if (rightToLeft) {
                    graphics.fillRect(mirrorX - rangeBound.x - rangeBound.width - 2, this.sizes[1] - 2, 5, 5);
                } else {
                    graphics.fillRect(rangeBound.x + rangeBound.width - 3, this.sizes[1] - 2, 5, 5);
                }
            }
        // whole rows: all columns selected
        } else if (rang.getStartColumn() == 0 && rang.getEndColumn() == 16383) {
            if (rangeBound.width == 0 || rangeBound.height == 0) {
                if (rangeBound.width == 0 && rangeBound.x >= this.sizes[0] && rangeBound.x <= this.sizes[2]) {
                    if (rightToLeft) {
                        graphics.fillRect(mirrorX - this.sizes[2], rangeBound.y - 2, this.sizes[2] - this.sizes[0] + 1, 2);
                    } else {
                        graphics.fillRect(this.sizes[0] + 1, rangeBound.y - 2, this.sizes[2] - this.sizes[0] + 1, 2);
                    }
                }
                if (rangeBound.height == 0 && rangeBound.y >= this.sizes[1] && rangeBound.y <= this.sizes[3]) {
                    if (rightToLeft) {
                        graphics.fillRect(mirrorX - this.sizes[2] - 1, rangeBound.y - 2, this.sizes[2] - this.sizes[0] + 1, 3);
                    } else {
                        graphics.fillRect(this.sizes[0] - 1, rangeBound.y - 2, this.sizes[2] - this.sizes[0] + 1, 3);
                    }
                }
            } else {
                int n2;
                if (rangeBound.y >= this.sizes[1] && rangeBound.y <= this.sizes[3]) {
                    if (rightToLeft) {
                        graphics.fillRect(mirrorX - this.sizes[2], rangeBound.y - 2, this.sizes[2] - this.sizes[0] + 1, 2);
                    } else {
                        graphics.fillRect(this.sizes[0] + 1, rangeBound.y - 2, this.sizes[2] - this.sizes[0] + 1, 2);
                    }
                }
                if (rangeBound.x + rangeBound.width >= this.sizes[2]) {
                    if (rightToLeft) {
                        graphics.fillRect(mirrorX - rangeBound.x - rangeBound.width - 2 + 1, rangeBound.y + 1, 3, rangeBound.height - 2);
                    } else {
                        graphics.fillRect(rangeBound.x + rangeBound.width - 2, rangeBound.y + 1, 3, rangeBound.height - 2);
                    }
                }
                if (rangeBound.y + rangeBound.height >= this.sizes[1] && rangeBound.y + rangeBound.height <= this.sizes[3]) {
                    n2 = rangeBound.y + rangeBound.height - 2;
                    if (rightToLeft) {
                        graphics.fillRect(mirrorX - this.sizes[2] - 4 - 2, n2, this.sizes[2] - this.sizes[0], 2);
                    } else {
                        graphics.fillRect(this.sizes[0] + 7, n2, this.sizes[2] - this.sizes[0], 2);
                    }
                }
                if (rightToLeft) {
                    graphics.fillRect(mirrorX - this.sizes[0] - 4, rangeBound.y + rangeBound.height - 3, 5, 5);
                } else {
                    graphics.fillRect(this.sizes[0] + 1, rangeBound.y + rangeBound.height - 3, 5, 5);
                }
            }
        } else {
            graphics.setPaintMode();
            this.fillBoundaryPath(graphics, mirrorX, rightToLeft);
            graphics.setColor(color);
            // clip the range to the visible area, widened by 2 pixels on each side
            int n2 = rangeBound.x;
            int n3 = rangeBound.y;
            int n4 = rangeBound.x + rangeBound.width;
            int n5 = rangeBound.y + rangeBound.height;
            int n6 = this.sizes[0] - 2;
            int n7 = this.sizes[1] - 2;
            int n8 = this.sizes[2] + 2;
            int n9 = this.sizes[3] + 2;
            if (n2 < n6) {
                n2 = n6;
            }
            if (n3 < n7) {
                n3 = n7;
            }
            if (n4 > n8) {
                n4 = n8;
            }
            if (n5 > n9) {
                n5 = n9;
            }
            int n10 = n4 - n2;
            int n11 = n5 - n3;
            // Clipping left no area, so the range is off screen or collapsed; only a zero-width or
            // zero-height range inside the view gets a line.
            if (n10 <= 0 || n11 <= 0) {
                int n12;
                if (n10 == 0 && rangeBound.x >= this.sizes[0] && rangeBound.x <= this.sizes[2]) {
                    if (rightToLeft) {
                        graphics.fillRect(mirrorX - rangeBound.x - 2, n3 - 2, 2, n11 + 3);
                    } else {
                        graphics.fillRect(rangeBound.x - 2, n3 - 2, 2, n11 + 3);
                    }
                }
                if (n11 == 0 && rangeBound.y >= this.sizes[1] && rangeBound.y <= this.sizes[3]) {
                    n12 = rangeBound.y - 2;
                    if (rightToLeft) {
                        graphics.fillRect(mirrorX - n2 - 1, n12, n10 + 3, 2);
                    } else {
                        graphics.fillRect(n2 - 2, n12, n10 + 3, 2);
                    }
                }
                graphics.setPaintMode();
                return;
            }
            int n12;
            int n13;
            // Each visible edge gets two dark lines just outside the range and a white line on its
            // first pixel; edges outside sizes are skipped.
            if (rangeBound.y >= this.sizes[1] && rangeBound.y <= this.sizes[3]) {
                n12 = rangeBound.y;
                n13 = n10;
                int n14 = n2;
                if (rightToLeft) {
                    n14 = mirrorX - n2 - n13 + 1;
                }
                graphics.setColor(color);
                graphics.drawLine(n14 - 2, n12 - 2, n14 + n13, n12 - 2);
                graphics.drawLine(n14 - 2, n12 - 1, n14 + n13, n12 - 1);
                graphics.setColor(Color.white);
                graphics.drawLine(n14, n12, n14 + n13 - 2, n12);
            }
            if (rangeBound.x >= this.sizes[0] && rangeBound.x <= this.sizes[2]) {
                n12 = n3;
                n13 = n11;
                if (rightToLeft) {
                    int n14 = mirrorX - rangeBound.x - 1;
                    graphics.setColor(color);
                    graphics.drawLine(n14 + 2, n12 - 2, n14 + 2, n12 + n13);
                    graphics.drawLine(n14 + 1, n12 - 2, n14 + 1, n12 + n13);
                    graphics.setColor(Color.white);
                    graphics.drawLine(n14, n12, n14, n12 + n13 - 2);
                } else {
                    int n14 = rangeBound.x;
                    graphics.setColor(color);
                    graphics.drawLine(n14 - 2, n12 - 2, n14 - 2, n12 + n13);
                    graphics.drawLine(n14 - 1, n12 - 2, n14 - 1, n12 + n13);
                    graphics.setColor(Color.white);
                    graphics.drawLine(n14, n12, n14, n12 + n13 - 2);
                }
            }
            n12 = rangeBound.x + rangeBound.width;
            n13 = rangeBound.y + rangeBound.height;
            int n14;
            if (n12 >= this.sizes[0] && n12 <= this.sizes[2]) {
                n14 = n3;
                int n15 = n11;
                if (rightToLeft == true) {
                    int n16 = mirrorX - rangeBound.x - rangeBound.width + 1;
                    graphics.setColor(color);
                    graphics.drawLine(n16 - 2, n14 - 2, n16 - 2, n14 + n15);
                    graphics.drawLine(n16 - 1, n14 - 2, n16 - 1, n14 + n15);
                    graphics.setColor(Color.white);
                    graphics.drawLine(n16, n14, n16, n14 + n15 - 2);
                } else {
                    int n16 = rangeBound.x + rangeBound.width - 2;
                    graphics.setColor(color);
                    graphics.drawLine(n16 + 2, n14 - 2, n16 + 2, n14 + n15);
                    graphics.drawLine(n16 + 1, n14 - 2, n16 + 1, n14 + n15);
                    graphics.setColor(Color.white);
                    graphics.drawLine(n16, n14, n16, n14 + n15 - 2);
                }
            }
            if (n13 >= this.sizes[1] && n13 <= this.sizes[3]) {
                n14 = rangeBound.y + rangeBound.height - 2;
                int n15 = n10;
                int n16 = n2;
                if (rightToLeft) {
                    n16 = mirrorX - n2 - n15 + 1;
                }
                graphics.setColor(color);
                graphics.drawLine(n16 - 2, n14 + 2, n16 + n15, n14 + 2);
                graphics.drawLine(n16 - 2, n14 + 1, n16 + n15, n14 + 1);
                graphics.setColor(Color.white);
                graphics.drawLine(n16, n14, n16 + n15 - 2, n14);
            }
            // fill handle at the bottom-right corner
            if (n13 >= this.sizes[1] && n13 <= this.sizes[3] && (n12 >= this.sizes[0] && n12 <= this.sizes[2])) {
                int n15;
                if (rightToLeft) {
                    graphics.setColor(color);
                    graphics.fillRect(n14 = mirrorX - n12 - 2, n15 = n13 - 3, 5, 5);
                    graphics.setColor(Color.white);
                    graphics.drawLine(n14 + 5, n15 - 1, n14 + 5, n15 + 5 - 1);
                    graphics.drawLine(n14, n15 - 1, n14 + 5 - 1, n15 - 1);
                } else {
                    graphics.setColor(color);
                    graphics.fillRect(n14 = n12 - 3, n15 = n13 - 3, 5, 5);
                    graphics.setColor(Color.white);
                    graphics.drawLine(n14 - 1, n15 - 1, n14 - 1, n15 + 5 - 1);
                    graphics.drawLine(n14, n15 - 1, n14 + 5 - 1, n15 - 1);
                }
            }
            // When the edit target shows edge lines, an edge lying exactly on the view's top or
            // left border gets an extra dark and white line pair inside the range.
            if (!bl) {
                if (rangeBound.y == this.sizes[1]) {
                    n14 = rangeBound.y;
                    int n15 = n10;
                    int n16 = n2;
                    if (rightToLeft) {
                        n16 = mirrorX - n2 - n15 + 1;
                    }
                    graphics.setColor(color);
                    graphics.drawLine(n16, n14 + 1, n16 + n15 - 2, n14 + 1);
                    graphics.setColor(Color.white);
                    graphics.drawLine(n16, n14 + 2, n16 + n15 - 2, n14 + 2);
                }
                if (rangeBound.x == this.sizes[0]) {
                    n14 = n3;
                    int n15 = n11;
                    int n16 = rangeBound.x;
                    if (rightToLeft) {
                        n16 = mirrorX - rangeBound.x - 1;
                    }
                    graphics.setColor(color);
                    graphics.drawLine(n16 + 1, n14, n16 + 1, n14 + n15 - 2);
                    graphics.setColor(Color.white);
                    graphics.drawLine(n16 + 2, n14, n16 + 2, n14 + n15 - 2);
                }
            }
        }
    }

    /**
     * Draws the three-pixel frame of the first range as four filled bars around rangeBounds[0],
     * mirrored for right-to-left, then fills the anchor strips after index 0 with the selection
     * colour. Example: a rectangle at x 100 and width 80 gets a top bar from x 98, 83 pixels long.
     */
    private void paintSingleRange(Graphics graphics, int mirrorX, boolean rightToLeft) {
        graphics.setColor(this.eventHandler.useTheme2019 ? UIConstants.C2019_SELECTED:Color.black);
        int x = this.rangeBounds[0].x;
        if (rightToLeft) {
            x = mirrorX - x - this.rangeBounds[0].width + 1;
        }
        graphics.fillRect(x - 2, this.rangeBounds[0].y - 2, this.rangeBounds[0].width + 3, 3);
        graphics.fillRect(x - 2, this.rangeBounds[0].y + 1, 3, this.rangeBounds[0].height - 3);
        graphics.fillRect(x + this.rangeBounds[0].width - 2, this.rangeBounds[0].y + 1, 3, this.rangeBounds[0].height - 3);
        graphics.fillRect(x - 2, this.rangeBounds[0].y + this.rangeBounds[0].height - 2, this.rangeBounds[0].width + 3, 3);
        graphics.setPaintMode();
        for (int j = this.rangeBounds.length - 1; j > 0; --j) {
            if (this.rangeBounds[j] != null) {
                this.fillRegionBounds(this.rangeBounds[j],graphics,mirrorX,rightToLeft);
            }
        }
    }

    /**
     * Busy-view frame, drawn in green with round handles after the highlight path; the rectangle
     * is first grown by BORDER_WIDTH on each side. Whole columns get vertical bars split by a
     * circle at mid-height, whole rows horizontal bars split at mid-width, other ranges four bars
     * clipped to sizes widened by 5 and 8 with circles at two corners. paint passes its
     * rightToLeft flag as borderUpdated, and while it is true most bars and circles are skipped.
     */
    private void paintSelectionFrame(Graphics g, CellRange r, Rectangle rect, int width, boolean borderUpdated) {
        fillBoundaryPath(g, width, borderUpdated);
        // In an active edit whose linked sheet is another sheet, the view is refreshed instead of
        // drawing the frame.
        if (sheetView.getEditState().isActive() && sheetView.getLinkedSheet() != null
                && sheetView.getSheet().getId() != sheetView.getLinkedSheet().getId()) {
            sheetView.refresh();
            return;
        }
        rect.x -= BORDER_WIDTH;
        rect.y -= BORDER_WIDTH;
        rect.width += 2 * BORDER_WIDTH;
        rect.height += 2 * BORDER_WIDTH;
        if (!active2) {
            for (int i = rangeBounds.length - 1; i > 0; i--) {
                if (rangeBounds[i] != null) {
                    fillRegionBounds(rangeBounds[i], g, width, borderUpdated);
                }
            }
            g.setColor(ColorUtil.getColor(33, 115, 70));
        } else {
            g.setColor(ColorUtil.getColor(33, 115, 70));
        }
        if (r.getStartRow() == 0 && r.getEndRow() == 1048575) {
            int left = rect.x;
            // y is the vertical middle of the visible area; each whole-column edge is a bar above
            // and a bar below a 10-pixel circle centred there.
            int y = sizes[1] + (sizes[3] - sizes[1]) / 2;
            if (rect.x >= sizes[0] - 5 && rect.x <= sizes[2] + 8
                    && !borderUpdated) {
                g.fillRect(rect.x - 2, sizes[1] - 1, 3, (sizes[3] - sizes[1]) / 2 - 4 + 1);
                g.fillOval(left - 6, y - 5, 10, 10);
                g.fillRect(rect.x - 2, y + 5, 3, (sizes[3] - sizes[1]) / 2 - 4);
            }
            if (rect.x + rect.width >= sizes[0] - 5
                    && rect.x + rect.width <= sizes[2] + 8) {
                left += rect.width;
                if (!borderUpdated) {
                    g.fillRect(rect.x + rect.width - 2, sizes[1] - 1, 3,
                            (sizes[3] - sizes[1]) / 2 - 4 + 1);
                    g.fillOval(left - 6, y - 5, 10, 10);
                    g.fillRect(rect.x + rect.width - 2, y + 5, 3,
                            (sizes[3] - sizes[1]) / 2 - 4);
                }
            }
            if (rect.y + rect.height >= sizes[3] + 8 && !borderUpdated) {
                g.fillRect(rect.x + 1, rect.y + rect.height - 2,
                        rect.width - 3, 3);
            }
        }else if (r.getStartColumn() == 0 && r.getEndColumn() == 16383){
            int x = sizes[0] + (sizes[2] - sizes[0]) / 2;
            int top = rect.y;
            if (rect.y >= sizes[1] - 5 && rect.y <= sizes[3] + 8
                    && !borderUpdated) {
                g.fillRect(sizes[0], rect.y - 2, (sizes[2] - sizes[0]) / 2 - 6 + 1, 3);
                g.fillOval(x - 6, top - 6, 10, 10);
                g.fillRect(x + 4, rect.y - 2, (sizes[2] - sizes[0]) / 2 - 4, 3);
            }
            if (rect.x + rect.width >= sizes[2] + 8 && !borderUpdated){
                g.fillRect(rect.x + rect.width - 2, rect.y + 1, 3, rect.height - 3);
            }
            if (rect.y + rect.height >= sizes[1] - 5 && rect.y + rect.height <= sizes[3] + 8) {
                top += rect.height;
                if (!borderUpdated) {
                    g.fillRect(sizes[0], rect.y + rect.height - 2, (sizes[2] - sizes[0]) / 2 - 6 + 1, 3);
                    g.fillOval(x - 6, top - 6, 10, 10);
                    g.fillRect(x + 4, rect.y + rect.height - 2, (sizes[2] - sizes[0]) / 2 - 4, 3);
                }
            }
        }else {
            int left = rect.x;
            int top = rect.y;
            int S_MIN_LFET = sizes[0] - 5;
            int S_MIN_TOP = sizes[1] - 5;
            int S_MAX_RIGHT = sizes[2] + 8;
            int S_MAX_BOTTOM = sizes[3] + 8;
            int right = rect.x + rect.width;
            int bottom = rect.y + rect.height;
            // The four bars are clipped to the visible area widened by 5 pixels before and 8
            // after, so the circles at the corners stay in the repainted area.
            if(left < S_MIN_LFET) {
                left = S_MIN_LFET;
            }
            if(top < S_MIN_TOP){
                top = S_MIN_TOP;
            }
            if(right > S_MAX_RIGHT){
                right = S_MAX_RIGHT;
            }
            if (bottom > S_MAX_BOTTOM) {
                bottom = S_MAX_BOTTOM;
            }
            //矩形中可视区域中的坐标
            int vRect_width = right - left;
            int vRect_height = bottom -top;

            if (rect.y >= sizes[1] && rect.y <= sizes[3]
                    && !borderUpdated) {
                // 上边
                g.fillRect(left + 4, rect.y - 2, vRect_width - 3, 3);
            }
            if (rect.x >= sizes[0] && rect.x <= sizes[2]
                    && !borderUpdated) {
                 // 左边
                g.fillRect(rect.x - 2, top + 4, 3,
                        vRect_height - 6);
            }
            right = rect.x + rect.width;
            bottom = rect.y + rect.height;
            if (right >= sizes[0]
                    && right <= sizes[2]
                    && !borderUpdated){
              // 右边
                g.fillRect(right - 2,  top + 1, 3,
                        vRect_height - 6);
            }
            if (bottom >= sizes[1]
                    && bottom <= sizes[3]
                    && !borderUpdated){
                // 下边
                g.fillRect(left - 2, bottom - 2,
                        vRect_width - 3, 3);
            }

            // draws the handle circles
            g.fillOval(rect.x - 6, top - 6, 10, 10);
            if (!borderUpdated){
                g.fillOval(right - 6, bottom - 6, 10, 10);

            }

            // The corner image sits over the bottom-right circle while active2 is set.
            if (active2 && cursorImage != null) {
                g.drawImage(cursorImage, right - 10, bottom - 10, null);
            }
        }
        g.setPaintMode();
    }

    /**
     * Fills rect shrunk by 1 at the top and left and 2 at the right and bottom with the selection
     * colour; with borderUpdated, which callers pass as the right-to-left flag, x is mirrored
     * against width.
     */
    private void fillRegionBounds(Rectangle rect, Graphics g, int width, boolean borderUpdated) {
        g.setColor(UIConstants.CELL_SELECTED_COLOR);
        if (rect != null) {
            if (borderUpdated) {
                Rectangle rt = new Rectangle(
                        width - rect.x + 2 - rect.width, rect.y + 1, rect.width - 3, rect.height - 3);
                ((Graphics2D) g).fill(rt);
            } else {
                Rectangle rt = new Rectangle(
                        rect.x + 1, rect.y + 1, rect.width - 3, rect.height - 3);
                ((Graphics2D) g).fill(rt);
            }
        }
    }

    /**
     * Only in highlight mode: builds cellBounds when empty and fills their union as one path in
     * the skin's highlight colour. In the mirrored case each rectangle is moved in place, so
     * cellBounds itself holds mirrored positions afterwards.
     */
    private void fillBoundaryPath(Graphics g, int width, boolean borderUpdated) {
        if (sheetView.isHighlightMode()) {
            if (cellBounds == null || cellBounds.length == 0) {
                cellBounds = buildHandles();
            }
            g.setColor(appContext.getSkin().getHighlightColor());
            GeneralPath pathUtil = new GeneralPath();
            if (borderUpdated) {
                for (int i = 0; i < cellBounds.length; i++) {
                    if (cellBounds[i] != null) {
                        cellBounds[i].setLocation(
                                width - cellBounds[i].x - cellBounds[i].width,
                                cellBounds[i].y);
                        // A rectangle already inside the path is not appended again.
                        if (!pathUtil.contains(cellBounds[i])) {
                            pathUtil.append(cellBounds[i], true);
                        }
                    }
                }
            } else {
                for (int i = 0; i < cellBounds.length; i++) {
                    if (cellBounds[i] != null) {
                        if (!pathUtil.contains(cellBounds[i])) {
                            pathUtil.append(cellBounds[i], true);
                        }
                    }
                }
            }
            ((Graphics2D) g).fill(pathUtil);
        }
    }

    /**
     * Outlines the active cell one pixel inside its rectangle, in the modern selection colour or
     * black, mirrored for right-to-left.
     */
    private void drawCursorRect(Rectangle rect, Graphics g, int width, boolean borderUpdated) {
        g.setColor(appContext.modernStyle ?
                UIConstants.C2019_SELECTED : Color.black);
        int left = rect.x;
        if (borderUpdated) {
            left = width - left - rect.width + 1;
        }
        g.drawRect(left + 1, rect.y + 1, rect.width - 4, rect.height - 4);
    }

    /**
     * Returns the shared bounds field set to the anchor cell's rectangle, widened to the whole
     * merged range when the anchor lies in one; merged ranges are searched from last to first and
     * the first match wins.
     */
    private Rectangle computeSelectionBounds() {
        Rectangle r = sheetView.computeCellRect(0, anchorX, anchorY,
                false);
        bounds.x = r.x;
        bounds.y = r.y;
        Rectangle oppRect = r;
        boolean found = false;
        Vector ranges =  sheetView.getEditTarget().getMergedRanges();
        if (ranges != null && ranges.size() != 0) {
            for (int i = ranges.size() - 1; i >= 0; --i) {
                CellRange cr = (CellRange) ranges.get(i);
                if (cr.contains(anchorX, anchorY)) {
                    int r2 = cr.getEndRow();
                    int r3 = cr.getEndColumn();
                    oppRect = sheetView.computeCellRect(0, r2, r3, false);
                    found = true;
                    break;
                }
            }
        }
        if (found) {
            bounds.width = oppRect.width + oppRect.x - bounds.x;
            bounds.height = oppRect.height + oppRect.y - bounds.y;
        } else {
            bounds.width = oppRect.width;
            bounds.height = oppRect.height;
        }
        return bounds;
    }

    /**
     * @return the selection model.
     */
    public CellSelection getModel() {
        return model;
    }

    /**
     * Refreshes the selection model.
     */
    public void refreshModel() {
        model.refresh();
    }

    /**
     * Takes the model's ranges and rectangles after a change: rects keeps the plain rectangles,
     * rangeBounds gets the adjusted ones, and highlight rectangles are rebuilt. Unless extendMode
     * is set, a call with receiving false sends all ranges through CellSyncSender, while one with
     * receiving true only fires the model's change event.
     */
    private void commitSelection(boolean receiving) {
        ranges = model.getRanges();
        rangeBounds = model.getRangeBounds();
        rects = new Rectangle[rangeBounds.length];
        System.arraycopy(rangeBounds, 0, rects, 0, rangeBounds.length);
        activeIndex = model.getActiveIndex();
        // adjustRects reads the ranges field, so ranges has to be assigned first, as above.
        rangeBounds = adjustRects(rangeBounds, anchorX, anchorY);
        if (sheetView.isHighlightMode()) {
            cellBounds = buildHandles();
        }
        if (!extendMode) {
            if (!receiving) {
                SpreadsheetView sv = sheetView.getSheet().getSpreadsheetView();
                int size = model.getRanges().length;
                Vector v = new Vector();
                for (int i = 0; i < size; i++) {
                    v.add(model.getRanges()[i]);
                }
                CellSyncSender.sendViaNet(sv, "b", sv.getActiveId(),
                        v, sv.getDocument().getDocumentId(), null, 1);
            } else {
                model.fireChanged();
            }
        }
    }

    /**
     * Refreshes the anchor and active index from the model and rebuilds rangeBounds from rects
     * without rereading the ranges; used after the active cell moves inside an unchanged
     * selection. Fires the model's change event when receiving is true.
     */
    private void restoreSelection(boolean receiving) {
        anchorX = model.getAnchorX();
        anchorY = model.getAnchorY();
        activeIndex = model.getActiveIndex();
        rangeBounds = adjustRects(rects, anchorX, anchorY);
        if (sheetView.isHighlightMode()) {
            cellBounds = buildHandles();
        }
        if (receiving) {
            model.fireChanged();
        }
    }

    /**
     * Empties the local copies only; callers such as resetSelection clear the model themselves
     * before this.
     */
    private void clearSelection(boolean receiving) {
        rangeBounds = new Rectangle[0];
        ranges = new CellRange[0];
        activeIndex = 0;
        cellBounds = new Rectangle[0];
        if (receiving) {
            model.fireChanged();
        }
    }

    /**
     * Highlight rectangles for selected rows and columns: for each range, its row band across the
     * whole sheet width and its column band down the whole sheet height, without the range itself.
     * With one range this happens only while modified is set; otherwise the result is empty.
     */
    private Rectangle[] buildHandles() {
        Rectangle[] dest = new Rectangle[0];
        if ((getStyleFlags() & 1) != 0) {
            int vw = sheetView.sumRowHeights(0, 16383);
            int vh = sheetView.computeWidthRange(0, 1048575);
            Rectangle[] rects = model.getRangeBounds();
            if (ranges.length > 1) {
                for (int i = 0; i < rects.length; i++) {
                    dest = concatRects(dest,
                            subtractRegion(rects[i], vw, vh));
                }
                return dest;
            }
            if (modified && rects != null && rects.length == 1)
                return subtractRegion(rects[0], vw, vh);
        }
        return dest;
    }

    /**
     * Returns the row band and column band of region minus their shared part, the range itself;
     * for a range at x 100, y 50, 80 by 20 pixels, the row band starts at y 51 and is 17 pixels
     * tall across the full width x.
     */
    private Rectangle[] subtractRegion(Rectangle region, int x, int y) {
        Rectangle[] dest = new Rectangle[0];
        Rectangle rleft = new Rectangle(0, region.y + 1, x, region.height - 3);
        Rectangle rtop = new Rectangle(region.x + 1, 0, region.width - 3, y);
        dest = concatRects(dest,
                SwingUtilities.computeDifference(rtop, rleft));
        dest = concatRects(dest,
                SwingUtilities.computeDifference(rleft, rtop));
        return dest;
    }

    private Rectangle[] concatRects(Rectangle[] left, Rectangle[] right) {
        Rectangle[] result = new Rectangle[left.length + right.length];
        System.arraycopy(left, 0, result, 0, left.length);
        System.arraycopy(right, 0, result, left.length, right.length);
        return result;
    }

    /**
     * Returns a copy of oldRects prepared for painting: empty when there is no rectangle array or
     * no range, the anchor strips of buildFrameRects for one range, and adjustOtherRects for
     * several.
     */
    private Rectangle[] adjustRects(Rectangle[] oldRects, int anchorX, int anchorY) {
        if (oldRects == null || ranges.length == 0) {
            return new Rectangle[0];
        }
        int size = oldRects.length;
        Rectangle[] rects = new Rectangle[size];
        System.arraycopy(oldRects, 0, rects, 0, size);
        int len = ranges.length;
        if (len != 1) {
            return adjustOtherRects(rects, anchorX, anchorY);
        }
        return buildFrameRects(rects, anchorX, anchorY);
    }

    /**
     * Returns five rectangles: index 0 is the range and 1 to 4 the strips above, left of, right of
     * and below the anchor cell or its merged area, each overlapping the cell by offset pixels and
     * null when the cell touches that side. Example: range at y 100, height 60, anchor cell at y
     * 120: the top strip starts at y 100 with height 20 + 3 = 23.
     */
    private Rectangle[] buildFrameRects(Rectangle[] rects, int anchorX, int anchorY) {
        int size = rects.length;
        Rectangle[] oldRects = new Rectangle[size];
        System.arraycopy(rects, 0, oldRects, 0, size);
        int viewId = sheetView.getActiveSheet();
        Rectangle r = sheetView.computeCellRect(viewId,
                anchorX, anchorY, false);
        int base = 1;

        int len = ranges.length;
        int start = -1;
        int stop = -1;
        if (activeIndex >= 0 && activeIndex < len) {
            CellRange range = ranges[activeIndex];
            if (range.contains(anchorX, anchorY)) {
                start = range.getStartRow();
                stop = range.getEndRow();
            }
        }
        if (start == -1 && stop == -1) {
            for (int i = 0; i < len; i++) {
                if (ranges[i].contains(anchorX, anchorY)) {
                    CellRange range = ranges[i];
                }
            }
        }
        // a merged area at the anchor cell widens the frame to the whole area
        Vector ranges_s =  sheetView.getEditTarget().getMergedRanges();
        if (ranges_s != null && ranges_s.size() != 0) {
            for (int i = ranges_s.size() - 1; i >= 0; --i) {
                CellRange range = (CellRange) ranges_s.get(i);
                if (range.contains(this.anchorX, this.anchorY)) {
                    int endRow = range.getEndRow();
                    int endCol = range.getEndColumn();
                    Rectangle rr2 = sheetView.computeCellRect(0, range.getStartRow(), range.getStartColumn(), false);
                    Rectangle rr = sheetView.computeCellRect(0, endRow, endCol, false);
                    rr2 = rr.union(rr2);
                    r = new Rectangle(r.x, r.y, rr2.x - r.x
                            + rr2.width, rr2.y - r.y + rr2.height);
                    break;
                }
            }
        }
        Rectangle[] newRects = new Rectangle[base + 4];
        System.arraycopy(oldRects, 0, newRects, 0, base);
        int offset = 3;
        // shift is the gap between the range's side and the anchor cell's side; 0 means the cell
        // touches that side and no strip is needed.
        int shift = r.y - newRects[0].y;
        newRects[base] = shift == 0 ? null :
                new Rectangle(newRects[0].x, newRects[0].y, newRects[0].width,
                        shift + offset);
        shift = r.x - newRects[0].x;
        newRects[base + 1] = shift == 0 ? null :
                new Rectangle(newRects[0].x, r.y, shift + offset, r.height);
        shift = newRects[0].width
                - (newRects[base + 1] == null ? offset :
                newRects[base + 1].width) - r.width;
        newRects[base + 2] = shift == 0 ? null : new Rectangle(
                r.x + r.width - offset, r.y, shift + 2 * offset, r.height);
        shift = newRects[0].height
                - (newRects[base] == null ? offset :
                newRects[base].height) - r.height;
        newRects[base + 3] = shift == 0 ? null : new Rectangle(newRects[0].x,
                r.y + r.height - offset, newRects[0].width, shift + 2 * offset
        );
        size = newRects.length;
        rects = new Rectangle[size];
        System.arraycopy(newRects, 0, rects, 0, size);
        return rects;
    }

    /**
     * For several ranges: drops empty rectangles, clones the others except the active one, and
     * appends the four anchor strips of the active range. Index 0 of buildFrameRects, the whole
     * active rectangle, is left out, and an empty active rectangle adds no strips.
     */
    private Rectangle[] adjustOtherRects(Rectangle[] rects,
                                         int anchorX, int anchorY) {
        int len = rects.length;
        for (int i = 0; i < len; i++) {
            if (rects[i].width == 0 || rects[i].height == 0) {
                rects[i] = null;
            }
        }
        Rectangle[] rc = new Rectangle[len];
        int x = 0;
        for (int i = 0; i < len; i++) {
            if (rects[i] != null && i != activeIndex) {
                rc[x] = (Rectangle) rects[i].clone();
                x++;
            }
        }
        if (activeIndex >= 0 && activeIndex <= len - 1) {
            Rectangle[] newRects = new Rectangle[1];
            if (rects[activeIndex] != null) {
                Rectangle rt = (Rectangle) rects[activeIndex].clone();
                newRects = buildFrameRects(new Rectangle[]{rt}, anchorX, anchorY);
            }
            Rectangle[] lastRects = new Rectangle[x + newRects.length - 1];
            System.arraycopy(rc, 0, lastRects, 0, x);
            System.arraycopy(newRects, 1, lastRects, x, newRects.length - 1);
            return lastRects;
        }
        return rc;
    }

	//去掉空矩形，再从后面的矩形中减去与前面矩形重叠的部分（容差minD），最后拆分包含焦点单元格的矩形
	private Rectangle []subtractOverlaps(Rectangle []src, int focusRow, int focusCol){
		int n = src.length;
		int count = n;
		for (int i = 0 ; i < n; ++i) {
			if(src[i].width==0 || src[i].height==0) {
				src[i]=null;
				count--;
			}
		}
		Rectangle []src_nulltmp = new Rectangle[count];
		int k=0;
		for (int i = 0 ; i < n; ++i) {
			if(src[i]!=null) {
				src_nulltmp[k] = (Rectangle)src[i].clone();
				k++;
			}
		}
		src = new Rectangle[k];
		System.arraycopy(src_nulltmp, 0, src, 0, k);
		
		// minD is a 3-pixel tolerance: each rectangle is compared after moving its edges 3 pixels
		// inward, so frames that only share border lines do not count as overlapping.
		int minD = 3;
		for (int i = 0; i < src.length-1; i++) {
			if(src[i]==null) continue;
			
			int x_i = src[i].x+minD;
			int y_i = src[i].y+minD;
			int xr_i = src[i].x + src[i].width-minD;
			int yd_i = src[i].y + src[i].height - minD;
			
			for (int j = i+1; j < src.length; j++) {
				if(src[j]==null) continue;
				
				int x_j = src[j].x+minD;
				int y_j = src[j].y+minD;
				int xr_j = src[j].x + src[j].width-minD;
				int yd_j = src[j].y + src[j].height - minD;
				//j完全包含i：保留j的上、左、右、下四部分
				if(x_i>x_j && xr_i<xr_j && y_i>y_j && yd_i<yd_j) {
					// Each split case replaces src[j] with null and inserts the kept pieces right
					// after it, shifting the rest; the array grows and the loop over j goes on
					// into the new pieces.
					Rectangle []temp = new Rectangle[src.length+4];
					System.arraycopy(src, 0, temp, 0, j);
					temp[j+1] = new Rectangle(src[j].x, src[j].y, src[j].width, src[i].y-src[j].y+minD);	
					temp[j+2] = new Rectangle(src[j].x, src[i].y, src[i].x-src[j].x + minD, src[i].height);
					temp[j+3] = new Rectangle(src[i].x + src[i].width-minD, src[i].y,src[j].x + src[j].width-src[i].x-src[i].width+minD, src[i].height);
					temp[j+4] = new Rectangle(src[j].x, src[i].y+src[i].height-minD, src[j].width, src[j].y+src[j].height-src[i].y-src[i].height+minD);
					
					temp[j] = null;
					if(src.length>j)System.arraycopy(src, j+1, temp, j+5, src.length-j-1);
					src = new Rectangle[temp.length];
					System.arraycopy(temp, 0, src, 0, temp.length);
				}else {
					boolean inside = x_i<=x_j && xr_i>=xr_j && y_i<=y_j && yd_i>=yd_j;
					if(inside){//i包含j
						src[j] = null;
					}else if(x_i<=x_j && y_i>y_j && xr_i>=xr_j && yd_i<yd_j){//i横向覆盖j：保留j的上、下部分
						Rectangle []temp = new Rectangle[src.length+2];
						System.arraycopy(src, 0, temp, 0, j);
						temp[j+1] = new Rectangle(src[j].x, src[j].y, src[j].width, src[i].y-src[j].y+minD);	
						temp[j+2] = new Rectangle(src[j].x, src[i].y+src[i].height-minD, src[j].width, src[j].y+src[j].height-src[i].y-src[i].height+minD);	
						
						temp[j] = null;
						if(src.length>j)System.arraycopy(src, j+1, temp, j+3, src.length-j-1);
						src = new Rectangle[temp.length];
						System.arraycopy(temp, 0, src, 0, temp.length);
						
					}else if(x_i>x_j && y_i<=y_j && xr_i<xr_j && yd_i>=yd_j){//i纵向覆盖j：保留j的左、右部分
						Rectangle []temp = new Rectangle[src.length+2];
						System.arraycopy(src, 0, temp, 0, j);
						temp[j+1] = new Rectangle(src[j].x, src[j].y, src[j].width - src[j].x-src[j].width + src[i].x+minD, src[j].height);
						temp[j+2] = new Rectangle(src[i].x+src[i].width-minD,src[j].y,  src[j].x + src[j].width-src[i].x-src[i].width+minD, src[j].height);
						
						temp[j] = null;
						if(src.length>j)System.arraycopy(src, j+1, temp, j+3, src.length-j-1);
						src = new Rectangle[temp.length];
						System.arraycopy(temp, 0, src, 0, temp.length);
						
					}else if(x_i>x_j && y_i>y_j && x_i<xr_j && y_i<yd_j && xr_i>=xr_j && yd_i>=yd_j){//i覆盖j的右下角：保留j的上、左部分
						Rectangle []temp = new Rectangle[src.length+2];
						System.arraycopy(src, 0, temp, 0, j);
						temp[j+1] = new Rectangle(src[j].x, src[j].y, src[j].width, src[i].y-src[j].y+minD);
						temp[j+2] = new Rectangle(src[j].x, src[i].y, src[i].x-src[j].x+minD, src[j].y+src[j].height-src[i].y);
						
						temp[j] = null;
						if(src.length>j)System.arraycopy(src, j+1, temp, j+3, src.length-j-1);
						src = new Rectangle[temp.length];
						System.arraycopy(temp, 0, src, 0, temp.length);
						
					}else if(x_i<=x_j && xr_i>x_j && y_i<yd_j && yd_i>=yd_j && xr_i<xr_j && y_i>y_j){//i覆盖j的左下角：保留j的上、右部分
						Rectangle []temp = new Rectangle[src.length+2];
						System.arraycopy(src, 0, temp, 0, j);
						temp[j+1] = new Rectangle(src[j].x, src[j].y, src[j].width, src[i].y-src[j].y+minD);
						temp[j+2] = new Rectangle(src[i].x-minD + src[i].width, src[i].y,src[j].x + src[j].width-src[i].x-src[i].width+minD, src[j].y+src[j].height-src[i].y);
						
						temp[j] = null;
						if(src.length>j)System.arraycopy(src, j+1, temp, j+3, src.length-j-1);
						src = new Rectangle[temp.length];
						System.arraycopy(temp, 0, src, 0, temp.length);
						
					}else if(x_i<xr_j && x_i>x_j && xr_i>=xr_j && y_i<=y_j && yd_i>y_j && xr_i>x_j && yd_i<yd_j){//i覆盖j的右上角：保留j的左、下部分
					
						Rectangle []temp = new Rectangle[src.length+2];
						System.arraycopy(src, 0, temp, 0, j);
						temp[j+1] = new Rectangle(src[j].x, src[j].y, src[i].x-src[j].x+minD, src[i].y+src[i].height-src[j].y);
						temp[j+2] = new Rectangle(src[j].x, src[i].y+src[i].height-minD, src[j].width, src[j].y+src[j].height-src[i].y-src[i].height+minD);
						
						temp[j] = null;
						if(src.length>j) System.arraycopy(src, j+1, temp, j+3, src.length-j-1);
						src = new Rectangle[temp.length];
						System.arraycopy(temp, 0, src, 0, temp.length);
					}else if(x_i<=x_j && xr_i>x_j && y_i<=y_j && yd_i>y_j && xr_i<xr_j && yd_i<yd_j){//i覆盖j的左上角：保留j的右、下部分
						
						Rectangle []temp = new Rectangle[src.length+2];
						System.arraycopy(src, 0, temp, 0, j);
						temp[j+1] = new Rectangle(src[i].x + src[i].width-minD, src[j].y, src[j].x + src[j].width-src[i].x-src[i].width+minD, src[i].y+src[i].height-src[j].y);
						temp[j+2] = new Rectangle(src[j].x, src[i].y+src[i].height-minD, src[j].width, src[j].y+src[j].height-src[i].y-src[i].height+minD);
						
						temp[j] = null;
						if(src.length>j)System.arraycopy(src, j+1, temp, j+3, src.length-j-1);
						src = new Rectangle[temp.length];
						System.arraycopy(temp, 0, src, 0, temp.length);
						
					}else if(x_i<=x_j && xr_i>=xr_j && y_i<yd_j && yd_i>=yd_j && y_i>y_j){//i覆盖j的下部：保留j的上部分
						
						Rectangle []temp = new Rectangle[src.length+1];
						System.arraycopy(src, 0, temp, 0, j);
						
						temp[j+1] = new Rectangle(src[j].x, src[j].y, src[j].width, src[i].y-src[j].y+minD);
						temp[j] = null;
						if(src.length>j)System.arraycopy(src, j+1, temp, j+2, src.length-j-1);
						src = new Rectangle[temp.length];
						System.arraycopy(temp, 0, src, 0, temp.length);
					}else if(x_i<=x_j && xr_i>x_j && xr_i<xr_j && yd_i>=yd_j && y_i<=y_j){//i覆盖j的左部：保留j的右部分
						
						Rectangle []temp = new Rectangle[src.length+1];
						System.arraycopy(src, 0, temp, 0, j);
						
						temp[j+1] = new Rectangle(src[i].x + src[i].width-minD, src[j].y, src[j].x + src[j].width-src[i].x-src[i].width+minD, src[j].height);
						
						temp[j] = null;
						if(src.length>j)System.arraycopy(src, j+1, temp, j+2, src.length-j-1);
						src = new Rectangle[temp.length];
						System.arraycopy(temp, 0, src, 0, temp.length);
					}else if(x_i>x_j && x_i<xr_j && xr_i >= xr_j && yd_i>=yd_j && y_i<=y_j){//i覆盖j的右部：保留j的左部分
					
						Rectangle []temp = new Rectangle[src.length+1];
						System.arraycopy(src, 0, temp, 0, j);
						
						temp[j+1] = new Rectangle(src[j].x, src[j].y, src[i].x-src[j].x+minD, src[j].height);
						temp[j] = null;
						if(src.length>j)System.arraycopy(src, j+1, temp, j+2, src.length-j-1);
						src = new Rectangle[temp.length];
						System.arraycopy(temp, 0, src, 0, temp.length);
					}else if(x_i<=x_j && xr_i>=xr_j && y_i<=y_j && yd_i>y_j && yd_i<yd_j){//i覆盖j的上部：保留j的下部分
						
						Rectangle []temp = new Rectangle[src.length+1];
						System.arraycopy(src, 0, temp, 0, j);
						
						temp[j+1] = new Rectangle(src[j].x, src[i].y+src[i].height-minD, src[j].width, src[j].y+src[j].height-src[i].y-src[i].height+minD);
						temp[j] = null;
						if(src.length>j) System.arraycopy(src, j+1, temp, j+2, src.length-j-1);
						src = new Rectangle[temp.length];
						System.arraycopy(temp, 0, src, 0, temp.length);
					}else if(x_i>x_j && xr_i<xr_j && y_i>y_j && y_i<yd_j && yd_i>=yd_j){//i覆盖j的中下部：保留j的左、上、右部分
						
						Rectangle []temp = new Rectangle[src.length+3];
						System.arraycopy(src, 0, temp, 0, j);
						
						temp[j+1] = new Rectangle(src[j].x, src[j].y, src[i].x-src[j].x + minD, src[j].height);
						temp[j+2] =  new Rectangle(src[i].x, src[j].y, src[i].width, src[i].y-src[j].y+minD);
						temp[j+3] = new Rectangle(src[i].x+src[i].width-minD, src[j].y, src[j].x+src[j].width-src[i].x-src[i].width+minD, src[j].height);
						
						temp[j] = null;
						if(src.length>j) System.arraycopy(src, j+1, temp, j+4, src.length-j-1);
						src = new Rectangle[temp.length];
						System.arraycopy(temp, 0, src, 0, temp.length);
					}else if(x_i>x_j && x_i<xr_j && xr_i>=xr_j && y_i>y_j && yd_i<yd_j){//i覆盖j的中右部：保留j的上、左、下部分
						
						Rectangle []temp = new Rectangle[src.length+3];
						System.arraycopy(src, 0, temp, 0, j);
						
						temp[j+1] = new Rectangle(src[j].x, src[j].y, src[j].width, src[i].y-src[j].y+minD);
						temp[j+2] =  new Rectangle(src[j].x, src[i].y, src[i].x-src[j].x+minD, src[i].height);
						temp[j+3] = new Rectangle(src[j].x, src[i].y+src[i].height-minD, src[j].width, src[j].y+src[j].height-src[i].y-src[i].height+minD);
						
						temp[j] = null;
						if(src.length>j) System.arraycopy(src, j+1, temp, j+4, src.length-j-1);
						src = new Rectangle[temp.length];
						System.arraycopy(temp, 0, src, 0, temp.length);
					}else if(x_i<=x_j && xr_i>x_j && xr_i<xr_j && y_i>y_j && yd_i<yd_j){//i覆盖j的中左部：保留j的上、右、下部分
						
						Rectangle []temp = new Rectangle[src.length+3];
						System.arraycopy(src, 0, temp, 0, j);
						
						temp[j+1] = new Rectangle(src[j].x, src[j].y, src[j].width, src[i].y-src[j].y+minD);
						temp[j+2] =  new Rectangle(src[i].x+src[i].width-minD, src[i].y, src[j].x+src[j].width-src[i].x-src[i].width+minD, src[i].height);
						temp[j+3] = new Rectangle(src[j].x, src[i].y + src[i].height-minD, src[j].width, src[j].y+src[j].height-src[i].y-src[i].height+minD);
						
						temp[j] = null;
						if(src.length>j) System.arraycopy(src, j+1, temp, j+4, src.length-j-1);
						src = new Rectangle[temp.length];
						System.arraycopy(temp, 0, src, 0, temp.length);
					}else if(x_i>x_j && xr_i<xr_j && y_i<=y_j && yd_i>y_j && yd_i<yd_j){//i覆盖j的中上部：保留j的左、下、右部分
						
						Rectangle []temp = new Rectangle[src.length+3];
						System.arraycopy(src, 0, temp, 0, j);
						
						temp[j+1] = new Rectangle(src[j].x, src[j].y, src[i].x-src[j].x + minD, src[j].height);
						temp[j+2] =  new Rectangle(src[i].x, src[i].y + src[i].height-minD, src[i].width, src[j].y+src[j].height-src[i].y-src[i].height+minD);
						temp[j+3] = new Rectangle(src[i].x+src[i].width-minD, src[j].y, src[j].x+src[j].width-src[i].x-src[i].width+minD, src[j].height);
						
						temp[j] = null;
						if(src.length>j) System.arraycopy(src, j+1, temp, j+4, src.length-j-1);
						src = new Rectangle[temp.length];
						System.arraycopy(temp, 0, src, 0, temp.length);
					}
				}
			}
		}
		
		Rectangle focusRect = sheetView.computeCellRect(0, focusRow, focusCol, false);
		
		// Finds the first rectangle that holds the focus cell's rectangle with minD pixels of
		// slack on each side.
		n = src.length;
		int flag = -1;
		for (int i = 0; i < n; i++) {
			if(src[i]!=null && focusRect.x>=src[i].x-minD && focusRect.y>=src[i].y-minD && focusRect.x+focusRect.width<=src[i].x+src[i].width+minD && focusRect.y+focusRect.height<=src[i].y+src[i].height+minD) {
				flag = i;
				break;
			}
		}
		//用重新拆分后的矩形替换包含焦点单元格的矩形
		if(flag!=-1) {
			Rectangle []mm = new Rectangle[1];
			if(n==0) {
				mm[0] = focusRect;
			}else {
				mm[0] = src[flag];
			}
			if(mm[0]!=null && n!=0) {

				// Index 0 of buildFrameRects is the whole rectangle and is blanked so only the
				// strips around the focus cell remain; the result has n + 4 entries.
				Rectangle []mm_modify = buildFrameRects(mm, focusRow, focusCol);
				mm_modify[0] = null;
				int temp_length = mm_modify.length;
				Rectangle []temp = new Rectangle[n];
				System.arraycopy(src, 0, temp, 0, src.length);
				src = new Rectangle[n+temp_length-1];
				System.arraycopy(temp, 0, src, 0, flag);
				System.arraycopy(mm_modify, 0, src, flag, temp_length);
				System.arraycopy(temp, flag+1, src, flag+temp_length, n-flag-1);
			}
		}
		return src;
	}

    /**
     * Selects one cell with flags 8; scroll reaches commitSelection as its receiving argument.
     */
    public void selectCell(int row, int col, boolean scroll) {
        selectRange(row, col, row, col, scroll, 8);
    }

    public void selectCellWithMode(int row, int col, int flags) {
        selectRange(row, col, row, col, true, flags);
    }

    private void selectRange(int startRow, int startCol, int endRow, int endCol, boolean scroll, int flags) {
        applySelectionRange(startRow, startCol, endRow, endCol, -1, -1, scroll, flags);
    }

    /**
     * Replaces the selection with one range: coordinates outside the sheet are refused, the range
     * grows over merged cells through findOrCreateDoor, the view may refuse it, and the given
     * anchor is kept only when it lies in the requested range. After the model is updated,
     * commitSelection gets scroll as its receiving argument and ColorSetter the new selection and
     * scroll position.
     */
    private void applySelectionRange(int startRow, int startCol, int endRow, int endCol, int anchorRow, int anchorCol, boolean scroll, int flags) {
        if (startRow < 0 || startCol < 0 || startRow > 1048575 || startCol > 16383 || endRow < 0 || endCol < 0 || endRow > 1048575 || endCol > 16383) {
            return;
        }
        CellRange range = findOrCreateDoor(startRow, startCol, endRow, endCol);
        if (!sheetView.isSelectable(range)) {
            return;
        }
        Rectangle rect = toRectangle(range);
        // Callers that pass -1, -1, as selectRange does, always fail this test, so the anchor
        // becomes the grown range's top-left cell.
        if (anchorRow < startRow || anchorRow > endRow || anchorCol < startCol || anchorCol > endCol) {
            anchorRow = range.getStartRow();
            anchorCol = range.getStartColumn();
        }
        this.anchorX = anchorRow;
        this.anchorY = anchorCol;
        this.model.select(range, rect, anchorRow, anchorCol, flags);
        commitSelection(scroll);
        ColorSetter.update(sheetView.getDocument(), model.getSelection(), sheetView.getScrollX(), sheetView.getScrollY());
    }

    /**
     * Screen rectangle of a range in the current pane: the first two Rectangle arguments, x and y,
     * come from the start column and start row; width sums the columns and height the rows.
     */
    private Rectangle toRectangle(CellRange range) {
        int startRow = range.getStartRow();
        int startCol = range.getStartColumn();
        int endRow = range.getEndRow();
        int endCol = range.getEndColumn();
        int gridIndex = this.sheetView.getGridIndex();
        return new Rectangle(this.sheetView.computeRowScreenY(gridIndex, startCol, false), this.sheetView.computeColumnScreenX(gridIndex, startRow, false), this.sheetView.sumRowHeights(startCol, endCol), this.sheetView.computeWidthRange(startRow, endRow));
    }

    /**
     * Returns the range clamped to the sheet; a whole-row or whole-column range is replaced by a
     * merged range that holds it, any other range is grown over the merged ranges it overlaps.
     */
    public CellRange findOrCreateDoor(int startRow, int startCol, int endRow, int endCol) {
        if (startRow > 1048575) {
            startRow = 1048575;
        }
        if (endRow > 1048575) {
            endRow = 1048575;
        }
        if (startCol > 16383) {
            startCol = 16383;
        }
        if (endCol > 16383) {
            endCol = 16383;
        }
        // Corners are normalised, so a range given backwards works: rows 5 to 2 and columns 3 to 1
        // become rows 2 to 5 and columns 1 to 3.
        if (startRow > endRow) {
            int temp = startRow;
            startRow = endRow;
            endRow = temp;
        }
        if (startCol > endCol) {
            int temp = startCol;
            startCol = endCol;
            endCol = temp;
        }
        Vector vector = this.sheetView.getEditTarget().getMergedRanges();
        // A whole row or column is only swapped for a merged range that contains it completely; it
        // is never grown.
        if (startRow == 0 && endRow == 1048575 || startCol == 0 && endCol == 16383) {
            if (vector != null) {
                for (Iterator iterator = vector.iterator(); iterator.hasNext();) {
                    CellRange cellRange = (CellRange) iterator.next();
                    if (startRow >= cellRange.getStartRow() && endRow <= cellRange.getEndRow() && startCol >= cellRange.getStartColumn() && endCol <= cellRange.getEndColumn()) {
                        return cellRange;
                    }
                }
            }
            return new CellRange(startRow, startCol, endRow, endCol);
        }
        if (vector == null || vector.size() == 0) {
            return new CellRange(startRow, startCol, endRow, endCol);
        }
        // Growing repeats until a pass adds nothing, since taking in one merged range can make the
        // range touch another: rows 2 to 3 next to a merge over rows 3 to 6, which meets one over
        // rows 6 to 8, end as rows 2 to 8.
        boolean flag = true;
        while (flag) {
            flag = false;
            for (int i = vector.size() - 1; i >= 0; i--) {
                CellRange cellRange = (CellRange) vector.get(i);
                int curStartRow = cellRange.getStartRow();
                int curStartCol = cellRange.getStartColumn();
                int curEndRow = cellRange.getEndRow();
                int curEndCol = cellRange.getEndColumn();
                if (startRow <= curEndRow && endRow >= curStartRow && startCol <= curEndCol && endCol >= curStartCol) {
                    if (curStartRow < startRow) {
                        startRow = curStartRow;
                        flag = true;
                    }
                    if (curStartCol < startCol) {
                        startCol = curStartCol;
                        flag = true;
                    }
                    if (curEndRow > endRow) {
                        endRow = curEndRow;
                        flag = true;
                    }
                    if (curEndCol > endCol) {
                        endCol = curEndCol;
                        flag = true;
                    }
                }
            }
        }
        return new CellRange(startRow, startCol, endRow, endCol);
    }

    public void extendSelection(int row, int col) {
        extendSelectionTo(row, col, 8);
    }

    /**
     * Changes the active range from an edge drag: edge 0 moves the start corner to (row, col);
     * edge 1 takes the smaller of the old start and the point as start and the larger of the
     * anchor and the point as end. Unchanged bounds select nothing; otherwise setSelectionRange
     * runs without merged-range growth for whole rows or columns.
     */
    public void adjustSelectionEdge(int row, int col, int edge) {
        CellRange anchorRange = getAnchorRange();
        int startRow = anchorRange.getStartRow();
        int startCol = anchorRange.getStartColumn();
        int endRow = anchorRange.getEndRow();
        int endCol = anchorRange.getEndColumn();

        int newStartRow = startRow;
        int newStartCol = startCol;
        int newEndRow = endRow;
        int newEndCol = endCol;

        if (edge == 0) {
            newStartRow = row;
            newStartCol = col;
        } else if (edge == 1) {
            newStartRow = startRow > row ? row : startRow;
            newStartCol = startCol > col ? col : startCol;
            newEndRow = anchorX > row ? anchorX : row;
            newEndCol = anchorY > col ? anchorY : col;
        }

        if (newStartRow != startRow || newStartCol != startCol || newEndRow != endRow || newEndCol != endCol) {
            setSelectionRange(newStartRow, newStartCol, newEndRow, newEndCol, true, false, 8);
        }
    }

    /**
     * Extends from the anchor to (row, col): with no anchor yet that cell is selected instead, a
     * range the view refuses is ignored, and merged ranges are always taken in.
     */
    public void extendSelectionTo(int row, int col, int flags) {
        if (row < 0 || col < 0 || row > 1048575 || col > 16383) {
            return;
        }
        if (this.anchorX == -1 && this.anchorY == -1) {
            selectCell(row, col, true);
            return;
        }
        if (!sheetView.isSelectable(new CellRange(this.anchorX, this.anchorY, row, col))) {
            return;
        }
        setSelectionRange(this.anchorX, this.anchorY, row, col, true, true, flags);
    }

    /**
     * Replaces the active range through model.extend after normalising the corners and, when
     * expandMerges is set or the range is not whole rows or columns, growing it over merged ranges
     * until stable. The rectangle is computed in the current pane; commitSelection and ColorSetter
     * follow as in applySelectionRange.
     */
    private void setSelectionRange(int startRow, int startCol, int endRow, int endCol, boolean scroll, boolean expandMerges, int flags) {
        if (startRow > endRow) {
            int temp = startRow;
            startRow = endRow;
            endRow = temp;
        }
        if (startCol > endCol) {
            int temp = startCol;
            startCol = endCol;
            endCol = temp;
        }
        // Whole rows or columns are only grown over merged ranges when asked to.
        if (expandMerges || (startRow != 0 || endRow != 1048575) && (startCol != 0 || endCol != 16383)) {
            Vector vector = this.sheetView.getEditTarget().getMergedRanges();
            if (vector != null && vector.size() != 0) {
                boolean flag = true;
                while (flag) {
                    flag = false;
                    for (int j = vector.size() - 1; j >= 0; j--) {
                        CellRange cellRange = (CellRange) vector.get(j);
                        int curStartRow = cellRange.getStartRow();
                        int curStartCol = cellRange.getStartColumn();
                        int curEndRow = cellRange.getEndRow();
                        int curEndCol = cellRange.getEndColumn();
                        if (startRow <= curEndRow && endRow >= curStartRow && startCol <= curEndCol && endCol >= curStartCol) {
                            if (curStartRow < startRow) {
                                startRow = curStartRow;
                                flag = true;
                            }
                            if (curStartCol < startCol) {
                                startCol = curStartCol;
                                flag = true;
                            }
                            if (curEndRow > endRow) {
                                endRow = curEndRow;
                                flag = true;
                            }
                            if (curEndCol > endCol) {
                                endCol = curEndCol;
                                flag = true;
                            }
                        }
                    }
                }
            }
        }
        int gridIndex = this.sheetView.getGridIndex();
        Rectangle rect = new Rectangle(this.sheetView.computeRowScreenY(gridIndex, startCol, false), this.sheetView.computeColumnScreenX(gridIndex, startRow, false), this.sheetView.sumRowHeights(startCol, endCol), this.sheetView.computeWidthRange(startRow, endRow));
        this.model.extend(new CellRange(startRow, startCol, endRow, endCol), rect, flags);
        commitSelection(scroll);
        ColorSetter.update(this.sheetView.getDocument(), this.model.getSelection(), this.sheetView.getScrollX(), this.sheetView.getScrollY());
    }

    // type 0: index is a row and whole rows are selected; type 1: index is a column and whole columns are selected.
    public void selectRowOrColumn(int index, int type, boolean scroll) {
        if (index < 0) {
            return;
        }
        if (type == 0 && index > 1048575 || type == 1 && index > 16383) {
            return;
        }
        // The anchor goes to the first visible row or column of pane 0 on the other axis, after
        // skipping hidden ones.
        SheetModel2 model2 = this.sheetView.getEditTarget();
        int topRow = this.sheetView.getPaneStartRow(0);
        int leftCol = this.sheetView.getRowPadding(0);
        // Skip hidden rows and columns at the top left of the view.
        for (; model2.isRowHidden(topRow) && topRow < 1048575; topRow++) {
        }
        for (; model2.isColumnHidden(leftCol) && leftCol < 16383; leftCol++) {
        }
        // newIndex2 is the end index; a merged range spanning the full other axis that touches
        // index widens index to newIndex2 over it, and the scan stops at the first such range.
        int newIndex2 = index;
        CellRange hitRange = null;
        Vector vector = model2.getMergedRanges();
        boolean expanded = true;
        if (vector != null && vector.size() != 0) {
            expanded = false;
            for (int j = vector.size() - 1; j >= 0; j--) {
                CellRange cellRange2 = (CellRange) vector.get(j);
                int curStartRow = cellRange2.getStartRow();
                int curStartCol = cellRange2.getStartColumn();
                int curEndRow = cellRange2.getEndRow();
                int curEndCol = cellRange2.getEndColumn();
                if (type == 0) {
                    // hitRange remembers a merged range covering the cell the anchor will start
                    // on.
                    if (cellRange2.contains(index, leftCol)) {
                        hitRange = new CellRange(cellRange2);
                    }
                    if (curStartCol == 0 && curEndCol == 16383 && index <= curEndRow && newIndex2 >= curStartRow) {
                        if (index > curStartRow) {
                            index = curStartRow;
                            expanded = true;
                        }
                        if (newIndex2 < curEndRow) {
                            newIndex2 = curEndRow;
                            expanded = true;
                        }
                        break;
                    }
                } else if (type == 1) {
                    if (cellRange2.contains(topRow, index)) {
                        hitRange = new CellRange(cellRange2);
                    }
                    if (curStartRow == 0 && curEndRow == 1048575 && index <= curEndCol && newIndex2 >= curStartCol) {
                        if (index > curStartCol) {
                            index = curStartCol;
                            expanded = true;
                        }
                        if (newIndex2 < curEndCol) {
                            newIndex2 = curEndCol;
                            expanded = true;
                        }
                        break;
                    }
                }
            }
        }
        CellRange cellRange1 = new CellRange();
        boolean protectOn = model2.isShapeSelected();
        int protectFlags = model2.getProtectionFlags();
        // With protectOn, whole rows are checked by canSelectRange only when flags 0x10, 0x40 and
        // 0x200 are clear, whole columns when 8, 0x20 and 0x100 are clear. A refused or
        // unselectable range still marks the selection state changed and recommits the model's
        // ranges.
        if (type == 0 && protectOn && (protectFlags & 0x10) == 0 && (protectFlags & 0x40) == 0 && (protectFlags & 0x200) == 0) {
            cellRange1 = new CellRange(index, 0, newIndex2, 16383);
            if (!canSelectRange(index, 0, newIndex2, 16383)) {
                this.sheetView.getAppContext().getSelectionState().setChanged(true);
                commitSelection(scroll);
                return;
            }
        } else if (type == 1 && protectOn && (protectFlags & 8) == 0 && (protectFlags & 0x20) == 0 && (protectFlags & 0x100) == 0) {
            cellRange1 = new CellRange(0, index, 1048575, newIndex2);
            if (!canSelectRange(0, index, 1048575, newIndex2)) {
                this.sheetView.getAppContext().getSelectionState().setChanged(true);
                commitSelection(scroll);
                return;
            }
        }
        if (!this.sheetView.isSelectable(cellRange1)) {
            this.sheetView.getAppContext().getSelectionState().setChanged(true);
            commitSelection(scroll);
            return;
        }
        Rectangle r;
        if (type == 0) {
            this.anchorX = index;
            this.anchorY = leftCol;
            // When the anchor cell sits in a merged range of several rows that was not absorbed,
            // extendRange moves the anchor column past merged cells; running past the last column
            // means none is free, so the anchor returns to the first column and the selection
            // grows to the merged range's rows.
            if (hitRange != null && hitRange.getStartRow() != hitRange.getEndRow() && !expanded) {
                this.anchorY = extendRange(vector, this.anchorX, this.anchorY, false);
                if (this.anchorY > 16383) {
                    this.anchorY = leftCol;
                    if (hitRange != null) {
                        int hitStartRow = hitRange.getStartRow();
                        int hitEndRow = hitRange.getEndRow();
                        if (index > hitStartRow) {
                            this.anchorX = hitStartRow;
                            index = hitStartRow;
                        }
                        newIndex2 = hitEndRow;
                    }
                }
            }
            // r spans the width from computeColumnExtent, and its height runs to the bottom of the
            // last selected row.
            r = this.sheetView.computeCellRect(0, index, 0, false);
            r.width = computeColumnExtent();
            if (index != newIndex2) {
                Rectangle r2 = this.sheetView.computeCellRect(0, newIndex2, 0, false);
                r.height = r2.y + r2.height - r.y;
            }
        } else {
            if (type != 1) {
                return;
            }
            this.anchorX = topRow;
            this.anchorY = index;
            if (hitRange != null && hitRange.getStartColumn() != hitRange.getEndColumn() && !expanded) {
                this.anchorX = extendRange(vector, this.anchorX, this.anchorY, true);
                if (this.anchorX > 1048575) {
                    this.anchorX = topRow;
                    if (hitRange != null) {
                        int hitStartCol = hitRange.getStartColumn();
                        int hitEndCol = hitRange.getEndColumn();
                        if (index > hitStartCol) {
                            this.anchorY = hitStartCol;
                            index = hitStartCol;
                        }
                        newIndex2 = hitEndCol;
                    }
                }
            }
            r = this.sheetView.computeCellRect(0, 0, index, false);
            r.height = computeRowExtent();
            if (index != newIndex2) {
                Rectangle r2 = this.sheetView.computeCellRect(0, 0, newIndex2, false);
                r.width = r2.x + r2.width - r.x;
            }
        }
        this.sheetView.getAppContext().getSelectionState().setChanged(true);
        if (type == 0) {
            cellRange1.setBounds(index, 0, newIndex2, 16383);
        } else {
            cellRange1.setBounds(0, index, 1048575, newIndex2);
        }
        this.model.select(cellRange1, new Rectangle(r.x, r.y, r.width, r.height), this.anchorX, this.anchorY, 0);
        commitSelection(scroll);
        ColorSetter.update(this.sheetView.getDocument(), this.model.getSelection(), this.sheetView.getScrollX(), this.sheetView.getScrollY());
    }

    /**
     * Extends whole rows (type 0) or columns (type 1) from the anchor's row or column to index;
     * with no anchor it selects instead. The pair is ordered, a swap is recorded, and it grows
     * over merged bands spanning the other axis until stable. A protected result is refused
     * without any change.
     */
    public void extendRowOrColumn(int index, int type, boolean scroll) {
        if (index < 0) {
            return;
        }
        if (type == 0 && index > 1048575 || type == 1 && index > 16383) {
            return;
        }
        if (this.anchorX == -1 && this.anchorY == -1) {
            selectRowOrColumn(index, type, scroll);
            return;
        }
        boolean rowsSwapped = false;
        boolean colsSwapped = false;
        Vector vector = this.sheetView.getEditTarget().getMergedRanges();
        int startRowIndex;
        int startColIndex;
        if (type == 0) {
            startRowIndex = this.anchorX;
            startColIndex = 0;
            if (startRowIndex > index) {
                int temp = startRowIndex;
                startRowIndex = index;
                index = temp;
                rowsSwapped = true;
            }
            if (vector != null) {
                // The last merged range holding the target cell may push the end row down.
                CellRange hitRange = null;
                for (int k = vector.size() - 1; k >= 0; k--) {
                    CellRange cellRange = (CellRange) vector.get(k);
                    if (cellRange.contains(index, this.anchorY)) {
                        hitRange = cellRange;
                        break;
                    }
                }
                int endRow;
                if (hitRange != null && startRowIndex >= hitRange.getStartRow() && index < (endRow = hitRange.getEndRow())) {
                    index = endRow;
                }
            }
        } else {
            if (type != 1) {
                return;
            }
            startRowIndex = 0;
            startColIndex = this.anchorY;
            if (startColIndex > index) {
                int temp = startColIndex;
                startColIndex = index;
                index = temp;
                colsSwapped = true;
            }
        }

        if (vector != null && vector.size() != 0) {
            boolean changed = true;
            while (changed) {
                changed = false;
                for (int j = vector.size() - 1; j >= 0; j--) {
                    CellRange cellRange2 = (CellRange) vector.get(j);
                    int curStartRow = cellRange2.getStartRow();
                    int curStartCol = cellRange2.getStartColumn();
                    int curEndRow = cellRange2.getEndRow();
                    int curEndCol = cellRange2.getEndColumn();
                    if (type == 0) {
                        if (curStartCol == 0 && curEndCol == 16383) {
                            // After a swap index holds the anchor's row; if that lies inside a
                            // full-width merged band the end moves to the band's last row.
                            if (rowsSwapped && index < curEndRow && index >= curStartRow) {
                                index = curEndRow;
                            }
                            if (startRowIndex <= curEndRow && index >= curStartRow && startRowIndex >= curStartRow && index <= curEndRow) {
                                if (startRowIndex > curStartRow) {
                                    startRowIndex = curStartRow;
                                    changed = true;
                                }
                                if (index < curEndRow) {
                                    index = curEndRow;
                                    changed = true;
                                }
                            }
                        }
                    } else if (type == 1 && curStartRow == 0 && curEndRow == 1048575) {
                        if (colsSwapped && index < curEndCol && index >= curStartCol) {
                            index = curEndCol;
                        }
                        if (startColIndex <= curEndCol && index >= curStartCol && startColIndex >= curStartCol && index <= curEndCol) {
                            if (startColIndex > curStartCol) {
                                startColIndex = curStartCol;
                                changed = true;
                            }
                            if (index < curEndCol) {
                                index = curEndCol;
                                changed = true;
                            }
                        }
                    }
                }
            }
        }

        Rectangle r2 = this.sheetView.computeCellRect(0, startRowIndex, startColIndex, false);
        int selXPos = r2.x;
        int selYPos = r2.y;
        if (type == 0) {
            if (!canSelectRange(startRowIndex, startColIndex, index, 16383)) {
                return;
            }
            r2 = this.sheetView.computeCellRect(0, index, 0, false);
            int width = computeColumnExtent();
            int height = r2.y + r2.height - selYPos;
            this.model.extend(new CellRange(startRowIndex, startColIndex, index, 16383), new Rectangle(selXPos, selYPos, width, height), 0);
            commitSelection(scroll);
        } else {
            if (!canSelectRange(startRowIndex, startColIndex, 1048575, index)) {
                return;
            }
            r2 = this.sheetView.computeCellRect(0, 0, index, false);
            int width = r2.x + r2.width - selXPos;
            int height = computeRowExtent();
            this.model.extend(new CellRange(startRowIndex, startColIndex, 1048575, index), new Rectangle(selXPos, selYPos, width, height), 0);
            commitSelection(scroll);
        }
        ColorSetter.update(this.sheetView.getDocument(), this.model.getSelection(), 0, 0);
    }

    // On a protected sheet, flag 1 allows selecting locked ranges and flag 2 unlocked ones.
    private boolean canSelectRange(int startRow, int startCol, int endRow, int endCol) {
        SheetModel2 sheet = sheetView.getEditTarget();
        if (sheet.isShapeSelected()) {
            int flags = sheet.getProtectionFlags();
            if (sheet.isRangeLocked(startRow, startCol, endRow, endCol)) {
                if ((flags & 1) != 0) {
                    return true;
                }
                return false;
            }
            if ((flags & 2) != 0) {
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Selects the full columns spanned by the active range through model.extend with flags 8,
     * unless the sheet is protected or canSelectRange refuses.
     */
    public void selectActiveColumn() {
        if (this.ranges == null || this.ranges.length < 1) {
            return;
        }
        if (sheetView.getSheet().isProtected()) {
            return;
        }
        int left = this.ranges[this.activeIndex].getStartColumn();
        int right = this.ranges[this.activeIndex].getEndColumn();
        if (!canSelectRange(0, left, 1048575, right)) {
            return;
        }
        Rectangle r = this.sheetView.computeCellRect(0, 0, left, false);
        r.width = this.sheetView.sumRowHeights(left, right);
        r.height = computeRowExtent();
        CellRange cellRange = new CellRange(0, left, 1048575, right);
        this.model.extend(cellRange, r, 8);
        commitSelection(true);
    }

    /**
     * Selects the full rows spanned by the active range through model.extend with flags 8, if
     * canSelectRange allows it.
     */
    public void selectActiveRow() {
        if (this.ranges == null || this.ranges.length < 1) {
            return;
        }
        int top = this.ranges[this.activeIndex].getStartRow();
        int bottom = this.ranges[this.activeIndex].getEndRow();
        if (!canSelectRange(top, 0, bottom, 16383)) {
            return;
        }
        Rectangle r = this.sheetView.computeCellRect(0, top, 0, false);
        r.height = this.sheetView.computeWidthRange(top, bottom);
        r.width = computeColumnExtent();
        CellRange cellRange = new CellRange(top, 0, bottom, 16383);
        this.model.extend(cellRange, r, 8);
        commitSelection(true);
    }

    /**
     * Moves by minus the active range's start row, which brings it to the first row.
     */
    public void moveToFirstRow(boolean extend) {
        if (this.ranges.length > 0) {
            CellRange currentRange = this.ranges[this.activeIndex];
            int dx = 0 - currentRange.getStartRow();
            getNextSelection(dx, 0, extend);
        }
    }

    /**
     * Moves by minus the active range's start column, which brings it to the first column.
     */
    public void moveToFirstColumn(boolean extend) {
        if (this.ranges.length > 0) {
            CellRange currentRange = this.ranges[this.activeIndex];
            int dx = 0 - currentRange.getStartColumn();
            getNextSelection(0, dx, extend);
        }
    }

    /**
     * Moves the active cell from the current active cell.
     */
    public int[] moveActiveCell(boolean stateHasSelection, int deltaRow, int deltaColumn) {
        int currentRow = this.anchorX;
        int currentCol = this.anchorY;
        //Find any merge ranges that contain the current cell ref.
        CellRange range = SheetUtil.findMergedRange(this.sheetView.getEditTarget(), this.anchorX, this.anchorY);
        //If we are in a merge range, set our cursor position to the appropriate edge of the range based on direction.
        if (range != null) {
            if (deltaRow < 0) {
                currentRow = range.getStartRow();
            }
            if (deltaRow > 0) {
                currentRow = range.getEndRow();
            }
            if (deltaColumn < 0) {
                currentCol = range.getStartColumn();
            }
            if (deltaColumn > 0) {
                currentCol = range.getEndColumn();
            }
        }
        //Skip hidden rows or columns in the direction of travel.
        if (deltaRow == 1 || deltaRow == -1) {
            SheetModel2 doc = this.sheetView.getEditTarget();
            while (currentRow + deltaRow >= 0 && currentRow + deltaRow <= 1048575 &&
                    doc.isRowHidden(currentRow + deltaRow)) {
                currentRow += deltaRow;
            }
        } else if (deltaColumn == 1 || deltaColumn == -1) {
            SheetModel2 doc = this.sheetView.getEditTarget();
            while ((currentCol + deltaColumn) >= 0 && (currentCol + deltaColumn) <= 16383 &&
                    doc.isColumnHidden(currentCol + deltaColumn)) {
                currentCol += deltaColumn;
            }
        }
        //Move cursor to the next available row or column in the direction requested
        //Never go outside sheet bounds
        currentRow = currentRow + deltaRow;
        currentCol = currentCol + deltaColumn;
        if (currentRow < 0) {
            currentRow = 0;
        } else if (currentRow > 1048575) {
            currentRow = 1048575;
        }
        if (currentCol < 0) {
            currentCol = 0;
        } else if (currentCol > 16383) {
            currentCol = 16383;
        }
        // With stateHasSelection false the anchor moves, snapped to a merged range's top-left, the
        // active range becomes that cell through setSelectionRange, and the cursor follows; with
        // true the whole selection becomes the cell through selectCell.
        if (!stateHasSelection) {
            //Check to see if the destination cell is merged, and if so, use the top left cell of the merge.
            CellRange newRange = SheetUtil.findMergedRange(this.sheetView.getEditTarget(), currentRow, currentCol);
            if (newRange != null) {
                currentRow = newRange.getStartRow();
                currentCol = newRange.getStartColumn();
            }
            this.anchorX = currentRow;
            this.anchorY = currentCol;
            setSelectionRange(currentRow, currentCol, currentRow, currentCol, true, false, 8);
            setCursor(currentRow, currentCol);
        } else {
            selectCell(currentRow, currentCol, true);
        }
        return new int[]{currentRow, currentCol};
    }

    /**
     * Chooses the keyboard move and returns the new row and column: End mode jumps to data edges
     * (extending when asked) and ends after one use, key-state mode 2 moves only the active cell
     * and marks the key handled, extend grows by the deltas, and a plain move goes through
     * moveCursor with tracking.
     */
    public int[] navigate(int deltaRow, int deltaCol, boolean extend) {
        if (sheetView.getKeyState().isEndMode()) {
            int[] result;
            if (extend) {
                result = expandToDataEdge(deltaRow, deltaCol);
            } else {
                result = moveByGrid(deltaRow, deltaCol);
            }
            sheetView.getKeyState().clearEndMode();
            return result;
        }
        if (this.sheetView.getKeyState().getMode() == 2) {
            int[] result = moveActiveCell(!this.sheetView.getKeyState().isHandled(), deltaRow, deltaCol);
            this.sheetView.getKeyState().setHandled(true);
            return result;
        }
        if (extend) {
            return moveSelectionByDelta(deltaRow, deltaCol);
        }
        return moveCursor(deltaRow, deltaCol, true, false);
    }

    /**
     * Jumps the anchor to the previous or next data row and column for each non-zero delta, sets
     * it as the anchor cell and returns the new row and column.
     */
    private int[] moveByGrid(int deltaRow, int deltaCol) {
        int[] result = new int[2];
        int targetRow = this.anchorX;
        int targetCol = this.anchorY;
        SheetModel2 doc = this.sheetView.getEditTarget();
        if (deltaRow < 0) {
            targetRow = SheetUtil.previousDataRow(doc, this.anchorX, this.anchorY);
        } else if (deltaRow > 0) {
            targetRow = SheetUtil.nextDataRow(doc, this.anchorX, this.anchorY);
        }
        if (deltaCol < 0) {
            targetCol = SheetUtil.previousDataColumn(doc, this.anchorX, this.anchorY);
        } else if (deltaCol > 0) {
            targetCol = SheetUtil.nextDataColumn(doc, this.anchorX, this.anchorY);
        }
        setAnchorCell(targetRow, targetCol);
        result[0] = targetRow;
        result[1] = targetCol;
        return result;
    }

   /**
    * Extends the active range toward the next data edge on each axis with a non-zero delta: it
    * first pulls the far edge (the side away from the anchor) back to the previous data cell if
    * that stays on the anchor's side, and otherwise pushes the near edge out to the data beyond
    * it. Edges on zero-height rows or zero-width columns move past them; the result is the row and
    * column to keep in view. With no ranges the active cell goes to (0, 0).
    */
   public int[] expandToDataEdge(int rowDelta, int colDelta) {
      int length = this.ranges.length;
      int[] result = new int[2];
      if (length > 0) {
         SheetModel2 sheet = this.sheetView.getEditTarget();
         int startRow = this.ranges[this.activeIndex].getStartRow();
         int startCol = this.ranges[this.activeIndex].getStartColumn();
         int endRow = this.ranges[this.activeIndex].getEndRow();
         int endCol = this.ranges[this.activeIndex].getEndColumn();
         Vector tables = this.collectOverlappingTables(this.ranges[this.activeIndex]);
         if (rowDelta < 0) {
            // first try to pull the far edge back towards the anchor, else push the near edge out
            boolean grow = true;
            if (this.anchorX < endRow) {
               rowDelta = SheetUtil.previousDataRow(sheet, endRow, this.anchorY) - endRow;
               int edge = endRow + rowDelta;
               if (edge >= this.anchorX) {
                  // Hidden rows have height 0; the edge moves up past them, stopping at row 0.
                  for(; sheet.getRowHeight(edge) == 0 && edge > 0; --edge) {
                     ;
                  }

                  this.setSelectionBounds(this.anchorX, startCol, edge, endCol);
                  grow = false;
                  result[0] = edge;
                  if (colDelta == 0) {
                     result[1] = this.anchorY;
                  } else {
                     result[1] = endCol;
                  }
               }
            }

            if (grow) {
               rowDelta = SheetUtil.previousDataRow(sheet, startRow, this.anchorY) - startRow;
               this.clampOutsideTables(endRow + rowDelta, tables, 0);

               // The loop lowers startRow rather than the target, so each hidden row found moves
               // the new start one more row up.
               for(; startRow + rowDelta > 0 && sheet.getRowHeight(startRow + rowDelta) == 0; --startRow) {
                  ;
               }

               this.setSelectionBounds(startRow + rowDelta, startCol, this.anchorX, endCol);
               result[0] = startRow + rowDelta;
               result[1] = startCol;
            }
         } else if (rowDelta > 0) {
            boolean grow = true;
            if (this.anchorX > startRow) {
               rowDelta = SheetUtil.nextDataRow(sheet, startRow, this.anchorY) - startRow;
               int edge = this.clampOutsideTables(startRow + rowDelta, tables, 2);
               if (edge <= this.anchorX) {
                  for(; sheet.getRowHeight(edge) == 0 && edge < 1048575; ++edge) {
                     ;
                  }

                  this.setSelectionBounds(edge, startCol, this.anchorX, endCol);
                  grow = false;
                  result[0] = edge;
                  result[1] = startCol;
               }
            }

            if (grow) {
               rowDelta = SheetUtil.nextDataRow(sheet, endRow, this.anchorY) - endRow;
               // The new bottom may not pass the last row.
               if (endRow + rowDelta > 1048575) {
                  rowDelta = 1048575 - endRow;
               }

               for(; endRow + rowDelta < 1048575 && sheet.getRowHeight(endRow + rowDelta) == 0; ++endRow) {
                  ;
               }

               this.setSelectionBounds(this.anchorX, startCol, endRow + rowDelta, endCol);
               result[0] = endRow + rowDelta;
               if (colDelta == 0) {
                  result[1] = startCol;
               } else {
                  result[1] = endCol;
               }
            }
         }

         if (colDelta < 0) {
            boolean grow = true;
            if (this.anchorY < endCol) {
               int edge = this.clampOutsideTables(endCol + (SheetUtil.previousDataColumn(sheet, this.anchorX, endCol) - endCol), tables, 1);
               if (edge >= this.anchorY) {
                  for(; sheet.getColumnWidthAt(edge) == 0 && edge > 0; --edge) {
                     ;
                  }

                  this.setSelectionBounds(startRow, this.anchorY, endRow, edge);
                  grow = false;
                  result[1] = edge;
                  if (rowDelta == 0) {
                     result[0] = this.anchorX;
                  } else {
                     result[0] = endRow;
                  }
               }
            }

            if (grow) {
               int step = SheetUtil.previousDataColumn(sheet, this.anchorX, startCol) - startCol;
               this.clampOutsideTables(endCol + step, tables, 1);

               for(; startCol + step > 0 && sheet.getColumnWidthAt(startCol + step) == 0; --startCol) {
                  ;
               }

               this.setSelectionBounds(startRow, startCol + step, endRow, this.anchorY);
               result[1] = startCol + step;
               result[0] = startRow;
            }
         } else if (colDelta > 0) {
            boolean grow = true;
            if (this.anchorY > startCol) {
               int edge = this.clampOutsideTables(startCol + (SheetUtil.nextDataColumn(sheet, this.anchorX, startCol) - startCol), tables, 3);
               if (edge <= this.anchorY) {
                  for(; sheet.getColumnWidthAt(edge) == 0 && edge < 16383; ++edge) {
                     ;
                  }

                  this.setSelectionBounds(startRow, edge, endRow, this.anchorY);
                  grow = false;
                  result[1] = edge;
                  result[0] = startRow;
               }
            }

            if (grow) {
               int step = SheetUtil.nextDataColumn(sheet, this.anchorX, endCol) - endCol;
               if (endCol + step > 16383) {
                  step = 16383 - endCol;
               }

               for(; endCol + step < 16383 && sheet.getColumnWidthAt(endCol + step) == 0; ++endCol) {
                  ;
               }

               this.setSelectionBounds(startRow, this.anchorY, endRow, endCol + step);
               result[1] = endCol + step;
               if (rowDelta == 0) {
                  result[0] = startRow;
               } else {
                  result[0] = endRow;
               }
            }
         }

         this.setCursor(this.anchorX, this.anchorY);
      } else {
         this.setActiveCell(0, 0);
      }

      return result;
   }

   /**
    * Clamps to the sheet and selects through setSelectionRange with merged-range growth; the
    * corners may arrive in either order because setSelectionRange normalises them.
    */
   private void setSelectionBounds(int startRow, int startCol, int endRow, int endCol) {
      this.setSelectionRange(Math.max(0, startRow), Math.max(0, startCol), Math.min(endRow, 1048575), Math.min(endCol, 16383), true, true, 8);
   }

   public int[] getNextSelection(int rowDelta, int colDelta, boolean extend) {
      if (extend) {
         return this.moveSelectionByDelta(rowDelta, colDelta);
      } else {
         return this.moveCursor(rowDelta, colDelta, false, false);
      }
   }

   /**
    * True when the sheet is protected without flag 1 and any cell in the block has its locked bit
    * set.
    */
   private boolean containsProtectedCell(int startRow, int startCol, int endRow, int endCol) {
      SheetModel2 sheet = this.sheetView.getEditTarget();
      if (sheet.isShapeSelected() && (sheet.getProtectionFlags() & 1) == 0) {
         for(int row = startRow; row <= endRow; ++row) {
            for(int col = startCol; col <= endCol; ++col) {
               if (sheet.getCellObject(row, col).locked) {
                  return true;
               }
            }
         }

         return false;
      } else {
         return false;
      }
   }

   /**
    * Grows or shrinks the active range by one step relative to the anchor: with rowDelta below 0
    * the bottom moves up while it stays below the anchor, else the top moves up past hidden rows
    * and out of tables; columns work the same way. A step that would take in a locked cell returns
    * null; otherwise the result is the row and column to keep in view.
    */
   public int[] moveSelectionByDelta(int rowDelta, int colDelta) {
      int length = this.ranges.length;
      int[] result = new int[2];
      SheetModel2 sheet = this.sheetView.getEditTarget();
      if (length > 0) {
         int startRow = this.ranges[this.activeIndex].getStartRow();
         int startCol = this.ranges[this.activeIndex].getStartColumn();
         int endRow = this.ranges[this.activeIndex].getEndRow();
         int endCol = this.ranges[this.activeIndex].getEndColumn();
         Vector tables = this.collectOverlappingTables(this.ranges[this.activeIndex]);
         int edge;
         int next;
         if (rowDelta != 0) {
            // A whole-column selection with the anchor in its middle does not move; the first
            // visible row and column of pane 0 are returned.
            if (startRow == 0 && endRow == 1048575 && this.anchorX != startRow && this.anchorX != endRow) {
               result[0] = this.sheetView.getRowPixels(0);
               result[1] = this.sheetView.getRowPadding(0);
               return result;
            }

            if (rowDelta < 0) {
               int clamped = this.clampOutsideTables(endRow + rowDelta, tables, 0);
               if (clamped < this.anchorX) {
                  for(edge = startRow + rowDelta; edge > 0 && sheet.isRowHidden(edge); --edge) {
                     ;
                  }

                  // When every row up to the sheet's edge is hidden the range stays as it is.
                  if (sheet.isRowHidden(edge)) {
                     result[0] = startRow;
                  } else {
                     if (this.containsProtectedCell(edge, startCol, edge, endCol)) {
                        return null;
                     }

                     this.setSelectionBounds(edge, startCol, endRow, endCol);
                     result[0] = this.ranges[this.activeIndex].getStartRow();
                  }

                  result[1] = startCol;
               } else {
                  while(sheet.getRowHeight(clamped) == 0 && clamped > 0) {
                     --clamped;
                  }

                  this.setSelectionBounds(startRow, startCol, clamped, endCol);
                  result[0] = this.ranges[this.activeIndex].getEndRow();
                  result[1] = endCol;
               }
            } else {
               edge = this.clampOutsideTables(startRow + rowDelta, tables, 2);
               if (edge > this.anchorX) {
                  for(next = endRow + rowDelta; next < 1048575 && sheet.isRowHidden(next); ++next) {
                     ;
                  }

                  if (sheet.isRowHidden(next)) {
                     result[0] = endRow;
                  } else {
                     if (this.containsProtectedCell(next, startCol, next, endCol)) {
                        return null;
                     }

                     this.setSelectionBounds(startRow, startCol, next, endCol);
                     result[0] = this.ranges[this.activeIndex].getEndRow();
                  }

                  result[1] = endCol;
               } else {
                  while(sheet.getRowHeight(edge) == 0 && edge < 1048575) {
                     ++edge;
                  }

                  this.setSelectionBounds(edge, startCol, endRow, endCol);
                  result[0] = this.ranges[this.activeIndex].getStartRow();
                  result[1] = startCol;
               }
            }
         }

         if (colDelta != 0) {
            if (startCol == 0 && endCol == 16383 && this.anchorY != startCol && this.anchorY != endCol) {
               result[0] = this.sheetView.getRowPixels(0);
               result[1] = this.sheetView.getRowPadding(0);
               return result;
            }

            if (colDelta < 0) {
               edge = this.clampOutsideTables(endCol + colDelta, tables, 1);
               if (edge < this.anchorY) {
                  for(next = startCol + colDelta; next > 0 && sheet.isColumnHidden(next); --next) {
                     ;
                  }

                  if (sheet.isColumnHidden(next)) {
                     result[1] = startCol;
                  } else {
                     if (this.containsProtectedCell(startRow, next, endRow, next)) {
                        return null;
                     }

                     this.setSelectionBounds(startRow, next, endRow, endCol);
                     result[1] = this.ranges[this.activeIndex].getStartColumn();
                  }

                  result[0] = startRow;
               } else {
                  while(sheet.getColumnWidthAt(edge) == 0 && edge > 0) {
                     --edge;
                  }

                  this.setSelectionBounds(startRow, startCol, endRow, edge);
                  result[1] = this.ranges[this.activeIndex].getEndColumn();
                  result[0] = endRow;
               }
            } else {
               edge = this.clampOutsideTables(startCol + colDelta, tables, 3);
               if (edge > this.anchorY) {
                  for(next = endCol + colDelta; next < 16383 && sheet.isColumnHidden(next); ++next) {
                     ;
                  }

                  if (sheet.isColumnHidden(next)) {
                     result[1] = endCol;
                  } else {
                     if (this.containsProtectedCell(startRow, next, endRow, next)) {
                        return null;
                     }

                     this.setSelectionBounds(startRow, startCol, endRow, next);
                     result[1] = this.ranges[this.activeIndex].getEndColumn();
                  }

                  result[0] = endRow;
               } else {
                  while(sheet.getColumnWidthAt(edge) == 0 && edge < 16383) {
                     ++edge;
                  }

                  this.setSelectionBounds(startRow, edge, endRow, endCol);
                  result[1] = this.ranges[this.activeIndex].getStartColumn();
                  result[0] = startRow;
               }
            }
         }

         if (startRow == 0 && endRow == 1048575) {
            result[0] = this.sheetView.getRowPixels(0);
         }

         if (startCol == 0 && endCol == 16383) {
            result[1] = this.sheetView.getRowPadding(0);
         }

         this.setCursor(this.anchorX, this.anchorY);
      }

      return result;
   }

   /**
    * Sets the column span from the anchor column to anchorY + colDelta on the side colDelta points
    * to, keeping the rows and stepping out of tables; a locked cell in the new block returns null.
    * result[0] is the row on the far side from the anchor.
    */
   public int[] resizeSelectionEdge(int colDelta) {
      int length = this.ranges.length;
      int[] result = new int[2];
      if (length > 0) {
         int startRow = this.ranges[this.activeIndex].getStartRow();
         int startCol = this.ranges[this.activeIndex].getStartColumn();
         int endRow = this.ranges[this.activeIndex].getEndRow();
         int endCol = this.ranges[this.activeIndex].getEndColumn();
         Vector tables = this.collectOverlappingTables(this.ranges[this.activeIndex]);
         if (startCol == 0 && endCol == 16383 && this.anchorY != startCol && this.anchorY != endCol) {
            result[0] = this.sheetView.getRowPixels(0);
            result[1] = this.sheetView.getRowPadding(0);
            return result;
         }

         int edge;
         if (colDelta < 0) {
            edge = this.clampOutsideTables(this.anchorY + colDelta, tables, 1);
            if (this.containsProtectedCell(startRow, edge, endRow, this.anchorY)) {
               return null;
            }

            this.setSelectionBounds(startRow, edge, endRow, this.anchorY);
            result[1] = edge;
            result[0] = startRow == this.anchorX ? endRow : startRow;
         } else {
            edge = this.clampOutsideTables(this.anchorY + colDelta, tables, 3);
            if (this.containsProtectedCell(startRow, this.anchorY, endRow, edge)) {
               return null;
            }

            this.setSelectionBounds(startRow, this.anchorY, endRow, edge);
            result[1] = edge;
            result[0] = startRow == this.anchorX ? endRow : startRow;
         }
      }

      return result;
   }

   /**
    * True when moveCursor should step over the cell vertically: its row is hidden, or the sheet is
    * protected without flag 1 and the cell is locked.
    */
   private boolean isFreeColumnCell(SheetModel2 sheet, int row, int col) {
      if (sheet.getRowHeight(row) == 0) {
         return true;
      } else if (sheet.isShapeSelected() && (sheet.getProtectionFlags() & 1) == 0 && sheet.getCellObject(row, col).locked) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Horizontal counterpart: the column is hidden, or the cell is locked on a protected sheet
    * without flag 1.
    */
   private boolean isFreeRowCell(SheetModel2 sheet, int row, int col) {
      if (sheet.getColumnWidthAt(col) == 0) {
         return true;
      } else if (sheet.isShapeSelected() && (sheet.getProtectionFlags() & 1) == 0 && sheet.getCellObject(row, col).locked) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Moves the active cell by the deltas and returns its row and column. A tracked move leaves a
    * merged range from its far side and returns to the column or row remembered from the last
    * tracked move; the target is clamped to the sheet and stepped over hidden or locked cells. An
    * untracked move in a pane that is not split or frozen is put on the pane's first row or column
    * when it leaves the pane.
    */
   public int[] moveCursor(int rowDelta, int colDelta, boolean tracked, boolean resetColumn) {
      if (tracked) {
         this.sheetView.addEditFlags(4);
      }

      int mode = this.sheetView.getDisplayMode(false);
      // With resetColumn, edit flag 16 and a display mode that passes these tests, the anchor
      // column goes back to EditCursor.getColumn() before the move.
      if (resetColumn && mode % 2 != 1 && (mode != 0 || this.anchorX != 1048575) && (mode != 2 || this.anchorX != 0) && this.sheetView.hasEditFlag(16)) {
         this.anchorY = EditCursor.getColumn();
         this.refreshAnchor();
      }

      int row = this.anchorX + rowDelta;
      int col = this.anchorY + colDelta;
      SheetModel2 sheet = this.sheetView.getEditTarget();
      int[] result = new int[2];
      if (tracked) {
         CellRange merged = SheetNavigator.findRangeAt(sheet, this.anchorX, this.anchorY);
         if (merged != null) {
            if (rowDelta != 0 && this.anchorCol != -1) {
               col = this.anchorCol;
            }

            if (colDelta != 0 && this.anchorColStart != -1) {
               row = this.anchorColStart;
            }
         }

         if (merged != null && merged.contains(row, col)) {
            if (rowDelta < 0) {
               row = merged.getStartRow() - 1;
            }

            if (rowDelta > 0) {
               row = merged.getEndRow() + 1;
            }

            if (colDelta < 0) {
               col = merged.getStartColumn() - 1;
            }

            if (colDelta > 0) {
               col = merged.getEndColumn() + 1;
            }
         }
      }

      if (row > 1048575) {
         row = 1048575;
      } else if (row < 0) {
         row = 0;
      }

      if (col > 16383) {
         col = 16383;
      } else if (col < 0) {
         col = 0;
      }

      if (rowDelta != 0) {
         boolean hitEdge = false;
         // Example: moving down from row 4 onto hidden rows 5 and 6 goes on to row 7.
         while(this.isFreeColumnCell(sheet, row, col)) {
            row += rowDelta > 0 ? 1 : -1;
            if (row > 1048575) {
               row = 1048575;
               hitEdge = true;
               break;
            }

            if (row < 0) {
               row = 0;
               hitEdge = true;
               break;
            }
         }

         // If the walk hit the sheet's edge while the anchor row itself is skippable in this
         // column, the row returns to the anchor; otherwise it walks back until it finds a usable
         // cell, ending at 0 when none is found.
         stepBack: {
            if (this.isFreeColumnCell(sheet, this.anchorX, col) && hitEdge) {
               row = this.anchorX;
            } else {
               do {
                  if (!this.isFreeColumnCell(sheet, row, col)) {
                     break stepBack;
                  }

                  row -= rowDelta > 0 ? 1 : -1;
                  if (row > 1048575) {
                     row = 1048575;
                     break stepBack;
                  }
               } while(row >= 0);

               row = 0;
            }
         }
      }

      if (colDelta != 0) {
         boolean hitEdge = false;
         while(this.isFreeRowCell(sheet, row, col)) {
            col += colDelta > 0 ? 1 : -1;
            if (col > 16383) {
               col = 16383;
               hitEdge = true;
               break;
            }

            if (col < 0) {
               col = 0;
               hitEdge = true;
               break;
            }
         }

         stepBack: {
            if (this.isFreeRowCell(sheet, row, this.anchorY) && hitEdge) {
               col = this.anchorY;
            } else {
               do {
                  if (!this.isFreeRowCell(sheet, row, col)) {
                     break stepBack;
                  }

                  col -= colDelta > 0 ? 1 : -1;
                  if (col > 16383) {
                     col = 16383;
                     break stepBack;
                  }
               } while(col >= 0);

               col = 0;
            }
         }
      }

      int pane = this.sheetView.getGridIndex();
      mode = this.sheetView.getZoomLevel();
      if (!tracked && ((mode & 8) == 0 || !FillModel.isSplitPane(pane)) && ((mode & 4) == 0 || !FillModel.isFrozenPane(pane))) {
         // keep the cursor inside the current pane
         int first;
         int last;
         if (rowDelta != 0) {
            first = this.sheetView.getRowPixels(pane);
            last = this.sheetView.getRowPosition(pane);
            if (row < first || row > last) {
               row = first;
            }
         }

         if (colDelta != 0) {
            first = this.sheetView.getRowPadding(pane);
            last = this.sheetView.getColumnPosition(pane);
            if (col < first || col > last) {
               col = first;
            }
         }
      }

      // Tracked moves remember where they landed for the next vertical or horizontal move out of a
      // merged range.
      if (tracked) {
         this.anchorColStart = row;
         this.anchorCol = col;
      }

      this.setActiveCell(row, col);
      result[0] = row;
      result[1] = col;
      return result;
   }

   // direction: 0 = before the start row, 1 = before the start column, 2 = after the end row, 3 = after the end column
   private int clampOutsideTables(int value, Vector tables, int direction) {
      // No tables leaves the value as it is. Otherwise the value is pushed out of every table it
      // falls in, repeating until stable since leaving one table can land in another. Example,
      // direction 2, table rows 10 to 20: 15 becomes 21, while 10 stays because the test is value
      // > startRow.
      if (tables == null) {
         return value;
      } else {
         boolean changed = true;

         while(true) {
            while(changed) {
               changed = false;

               for(int index = tables.size() - 1; index >= 0; --index) {
                  CellRange table = (CellRange)tables.get(index);
                  int startRow = table.getStartRow();
                  int startCol = table.getStartColumn();
                  int endRow = table.getEndRow();
                  int endCol = table.getEndColumn();
                  if (direction == 0) {
                     if (value < endRow && value >= startRow) {
                        value = startRow - 1;
                        changed = true;
                     }
                  } else if (direction == 1) {
                     if (value < endCol && value >= startCol) {
                        value = startCol - 1;
                        changed = true;
                     }
                  } else if (direction == 2) {
                     if (value > startRow && value <= endRow) {
                        value = endRow + 1;
                        changed = true;
                     }
                  } else if (direction == 3 && value > startCol && value <= endCol) {
                     value = endCol + 1;
                     changed = true;
                  }
               }
            }

            return value;
         }
      }
   }

   /**
    * Wraps the ranges SheetNavigator.collectRangesInArea finds in the area in a Vector, in reverse
    * order; returns null when there are none, which clampOutsideTables and findCellFrom treat as
    * no tables.
    */
   private Vector collectOverlappingTables(CellRange range) {
      CellRange[] found = SheetNavigator.collectRangesInArea(this.sheetView.getEditTarget(), range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn());
      if (found != null && found.length >= 1) {
         Vector tables = new Vector();

         for(int index = found.length - 1; index >= 0; --index) {
            tables.add(found[index]);
         }

         return tables;
      } else {
         return null;
      }
   }

   /**
    * Selects the whole sheet when the view allows it. Unless exclusive or keepAnchor is set, the
    * anchor moves to the pane's top-left cell, past hidden rows and columns and onto a merged
    * range's top-left. With extend and the whole sheet already selected, the call selects cell (0,
    * 0), grown over merges, instead.
    */
   public void selectAll(boolean exclusive, boolean extend, boolean keepAnchor) {
      if (this.isSelectable(0, 0, 1048575, 16383)) {
         CellRange whole = new CellRange(0, 0, 1048575, 16383);
         if (this.sheetView.passesFilter(whole)) {
            // The no-argument clearSelection only resets the extension state (anchorX2, anchorY2,
            // lastRange) and drawFirstRangeLast; the model is replaced by setSelection below.
            if (exclusive || !extend) {
               this.clearSelection();
            }

            CellRange range;
            if (!exclusive && !keepAnchor) {
               ShapeAnchor paneState = (ShapeAnchor)this.sheetView.getViewState().getPane(0);
               this.anchorX = paneState.getStartIndex();
               this.anchorY = paneState.getEndIndex();
               SheetModel2 sheet = this.sheetView.getEditTarget();
               if (sheet.isRowHidden(this.anchorX)) {
                  int nextRow = sheet.findNextVisibleRow(this.anchorX);
                  if (nextRow <= 1048575) {
                     this.anchorX = nextRow;
                  }
               }

               if (sheet.isColumnHidden(this.anchorY)) {
                  int nextCol;
                  for(nextCol = this.anchorY + 1; sheet.isColumnHidden(nextCol); ++nextCol) {
                     ;
                  }

                  if (nextCol <= 16383) {
                     this.anchorY = nextCol;
                  }
               }

               range = SheetNavigator.findRangeAt(this.sheetView.getEditTarget(), this.anchorX, this.anchorY);
               if (range != null) {
                  this.anchorX = range.getStartRow();
                  this.anchorY = range.getStartColumn();
               }
            }

            if (!exclusive && extend) {
               CellRange[] current = this.getRanges();
               CellRange[] existing = current;
               int count = current.length;

               for(int index = 0; index < count; ++index) {
                  if (whole.isSameRange(existing[index])) {
                     this.clearSelection();
                     range = this.findOrCreateDoor(0, 0, 0, 0);
                     this.anchorX = range.getStartRow();
                     this.anchorY = range.getStartColumn();
                     Rectangle bounds = this.toRectangle(range);
                     this.model.setSelection(range, bounds, this.anchorX, this.anchorY, 0);
                     this.commitSelection(true);
                     return;
                  }
               }
            }

            this.model.setSelection(whole, new Rectangle(0, 0, this.computeColumnExtent(), this.computeRowExtent()), this.anchorX, this.anchorY, exclusive ? 8 : 0);
            this.commitSelection(true);
         }
      }
   }

    /**
     * Steps the active cell through the selection: mode 0 walks down a column and wraps to the
     * next column, mode 1 walks across a row and wraps to the next row, modes 2 and 3 walk back.
     * At a range's end it moves to the next or previous range's first or last cell, and on a
     * protected sheet locked cells are passed over. A one-cell selection only walks the whole
     * sheet when protected and skipLocked is set.
     */
    public boolean moveToNextCell(int deltaX, int deltaY, boolean skipLocked) {
        boolean clamped;
        if ((this.getStyleFlags() & 1) == 0) {
            return false;
        }
        // modes 0 and 1 step forward, modes 2 and 3 step backward
        int mode = -1;
        if (deltaX < 0) {
            mode = 2;
        } else if (deltaX > 0) {
            mode = 0;
        } else if (deltaY < 0) {
            mode = 3;
        } else if (deltaY > 0) {
            mode = 1;
        } else {
            return true;
        }
        int rangeCount = this.ranges.length;
        if (rangeCount > 0) {
            int curIdx = this.model.getActiveIndex();
            emo.doors.CellRange curRange = this.ranges[curIdx];
            SheetModel2 sm = this.sheetView.getEditTarget();
            boolean enableMerge = sm.isShapeSelected();
            boolean clamped2 = false;
            if (rangeCount == 1) {
                if (SheetUtil.overlapsAnyRange(this.sheetView.getEditTarget(), curRange)) {
                    return false;
                }
                if (curRange.getRowCount() == 1 && curRange.getColumnCount() == 1) {
                    if (enableMerge && skipLocked) {
                        clamped2 = true;
                        curRange = new emo.doors.CellRange(0, 0, sm.getRowCount() - 1, sm.getColumnCount() - 1);
                    } else {
                        return false;
                    }
                }
            }
            boolean ignoreLock = (sm.getProtectionFlags() & 1) == 0;
            int loopCount = 1;
            do {
                // moveWithin steps inside the current range; when it runs off the end, the next or
                // previous range (or the same whole-sheet range when clamped2) is entered at its
                // first or last cell.
                if (!this.moveWithin(curRange, mode, clamped2)) {
                    int startY;
                    int startX;
                    if (mode == 0 || mode == 1) {
                        if (!clamped2) {
                            curIdx = (curIdx + 1) % rangeCount;
                            curRange = this.ranges[curIdx];
                        }
                        startX = curRange.getStartRow();
                        startY = curRange.getStartColumn();
                        ++loopCount;
                    } else {
                        if (!clamped2) {
                            --curIdx;
                            if (curIdx < 0) {
                                curIdx = rangeCount - 1;
                            }
                            curRange = this.ranges[curIdx];
                        }
                        startX = curRange.getEndRow();
                        startY = curRange.getEndColumn();
                        ++loopCount;
                    }
                    Vector overlaps = this.collectOverlappingTables(curRange);
                    this.findCellFrom(overlaps, mode, curRange, startX, startY, clamped2);
                }
                // loopCount counts range changes; after more than one full round the search gives
                // up and returns true without updating the model.
                if (loopCount > rangeCount + 1) {
                    return true;
                }
                CellStyle2 style = sm.getCellStyle(this.anchorX, this.anchorY);
                clamped = enableMerge && style.locked;
                if (!skipLocked) {
                    clamped = clamped && ignoreLock;
                }
            } while (clamped);
            int lockedCol = this.model.getCursorRow();
            int lockedRow = this.model.getCursorColumn();
            // getCursorRow and getCursorColumn give the previous active cell; the model is only
            // updated when the range or the cell changed. The new bounds are the door's rectangle
            // moved 4 pixels in at the top-left and 2 at the bottom-right.
            if (curIdx != this.model.getActiveIndex() || lockedCol != this.anchorX || lockedRow != this.anchorY) {
                if (clamped2) {
                    this.selectCell(this.anchorX, this.anchorY);
                } else {
                    emo.doors.CellRange door = this.findOrCreateDoor(lockedCol, lockedRow, this.anchorX, this.anchorY);
                    Rectangle newBounds = this.toRectangle(door);
                    newBounds.x += 4;
                    newBounds.y += 4;
                    newBounds.width -= 6;
                    newBounds.height -= 6;
                    this.model.moveActiveCell(curIdx, this.anchorX, this.anchorY, newBounds, true);
                    this.restoreSelection(true);
                }
            }
            FormulaWriter.writeActiveCell(this.sheetView.getAppContext(), this.anchorX, this.anchorY);
            return true;
        }
        return false;
    }

    /**
     * Computes the cell after the anchor in direction, wrapping at the range's last row or column,
     * and lets findCellFrom step over tables and hidden cells; false when the step leaves the
     * range.
     */
    private boolean moveWithin(emo.doors.CellRange range, int direction, boolean clamped) {
        int left = range.getStartRow();
        int top = range.getStartColumn();
        int right = range.getEndRow();
        int bottom = range.getEndColumn();
        Vector overlaps = this.collectOverlappingTables(range);
        int nextX = -1;
        int nextY = -1;
        if (direction == 0) {
            nextX = this.anchorX + 1;
            nextY = this.anchorY;
            if (nextX > right) {
                nextX = left;
                nextY = this.anchorY + 1;
            }
        } else if (direction == 1) {
            nextX = this.anchorX;
            nextY = this.anchorY + 1;
            if (nextY > bottom) {
                nextX = this.anchorX + 1;
                nextY = top;
            }
        } else if (direction == 2) {
            nextX = this.anchorX - 1;
            nextY = this.anchorY;
            if (nextX < left) {
                nextX = right;
                nextY = this.anchorY - 1;
            }
        } else if (direction == 3) {
            nextX = this.anchorX;
            nextY = this.anchorY - 1;
            if (nextY < top) {
                nextX = this.anchorX - 1;
                nextY = bottom;
            }
        }
        if (nextX >= left && nextX <= right && nextY >= top && nextY <= bottom) {
            return this.findCellFrom(overlaps, direction, range, nextX, nextY, clamped);
        }
        return false;
    }

    /**
     * Moves the target off any block in overlaps: forward directions jump past the block's end,
     * backward ones land on the block's top-left when the target is its first cell, and partial
     * overlaps step one cell at a time. This repeats until no block moves the target; hidden rows
     * (and, with clamped, rows of negative state) and hidden columns are then stepped over, and
     * the anchor is set when the target is still in range.
     */
    private boolean findCellFrom(Vector overlaps, int direction, emo.doors.CellRange range, int targetX, int targetY, boolean clamped) {
        int i;
        int left = range.getStartRow();
        int top = range.getStartColumn();
        int right = range.getEndRow();
        int bottom = range.getEndColumn();
        boolean retry = overlaps != null;
        while (retry) {
            retry = false;
            for (i = overlaps.size() - 1; i >= 0; --i) {
                emo.doors.CellRange overlap = (emo.doors.CellRange)overlaps.get(i);
                int oLeft = overlap.getStartRow();
                int oTop = overlap.getStartColumn();
                int oRight = overlap.getEndRow();
                int oBottom = overlap.getEndColumn();
                if (!overlap.contains(targetX, targetY)) continue;
                boolean partial = this.intersectsPartially(overlap, range);
                if (targetX == oLeft && targetY == oTop && !partial) {
                    retry = false;
                    break;
                }
                if (direction == 0) {
                    targetX = oRight + 1;
                    if (targetX > right) {
                        targetX = left;
                        ++targetY;
                    }
                    retry = true;
                    continue;
                }
                if (direction == 1) {
                    targetY = oBottom + 1;
                    if (targetY > bottom) {
                        targetY = top;
                        ++targetX;
                    }
                    retry = true;
                    continue;
                }
                if (direction == 2) {
                    if (targetY == oTop && !partial) {
                        targetX = oLeft;
                        retry = false;
                        break;
                    }
                    targetX = partial ? targetX - 1 : oLeft - 1;
                    if (targetX < left) {
                        targetX = right;
                        --targetY;
                    }
                    retry = true;
                    continue;
                }
                if (direction != 3) continue;
                if (targetX == oLeft && !partial) {
                    targetY = oTop;
                    retry = false;
                    break;
                }
                targetY = partial ? targetY - 1 : oTop - 1;
                if (targetY < top) {
                    targetY = bottom;
                    --targetX;
                }
                retry = true;
            }
        }
        SheetModel2 sm = this.sheetView.getEditTarget();
        // skip hidden rows and columns
        while (targetX > 0 && targetX < 1048575 && (sm.getRowHeight(targetX) == 0 || clamped && sm.getRowState(targetX) < 0)) {
            if (direction == 0 || direction == 1) {
                ++targetX;
                continue;
            }
            if (direction != 2 && direction != 3) continue;
            --targetX;
        }
        while (targetY > 0 && targetY < 16383 && sm.getColumnWidthAt(targetY) == 0) {
            if (direction == 1 || direction == 0) {
                ++targetY;
                continue;
            }
            if (direction != 3 && direction != 2) continue;
            --targetY;
        }
        if (targetX >= left && targetX <= right && targetY >= top && targetY <= bottom) {
            this.anchorX = targetX;
            this.anchorY = targetY;
            return true;
        }
        return false;
    }

    /**
     * True when outer overlaps inner without lying wholly inside it; a block fully inside inner
     * and one that does not touch it both give false.
     */
    private boolean intersectsPartially(emo.doors.CellRange outer, emo.doors.CellRange inner) {
        if (outer.getStartRow() >= inner.getStartRow() && outer.getStartColumn() >= inner.getStartColumn() && outer.getEndRow() <= inner.getEndRow() && outer.getEndColumn() <= inner.getEndColumn()) {
            return false;
        }
        if (outer.getStartRow() <= inner.getEndRow() && outer.getEndRow() >= inner.getStartRow() && outer.getStartColumn() <= inner.getEndColumn() && outer.getEndColumn() >= inner.getStartColumn()) {
            return true;
        }
        return false;
    }

    public void setCursor(int x, int y) {
        this.setCursorAndNotify(x, y, true);
    }

    /**
     * Moves the model's active cell only when it differs, then refreshes the local copies; notify
     * goes to restoreSelection as its receiving argument.
     */
    public void setCursorAndNotify(int x, int y, boolean notify) {
        if (this.model.getCursorRow() != x || this.model.getCursorColumn() != y) {
            this.model.setCursorPosition(x, y, notify);
            this.restoreSelection(notify);
        }
    }

    public int getCursorCol() {
        return this.model.getCursorRow();
    }

    public int getCursorRow() {
        return this.model.getCursorColumn();
    }

    /**
     * Recomputes every range's rectangle in place from cell geometry, then rebuilds rangeBounds
     * and, when isLocked2 is true, the highlight rectangles. Whole rows or columns take the grid
     * extent on their open side. rects must hold one rectangle per range because each is
     * overwritten.
     */
    public void updateBounds() {
        int count = this.ranges.length;
        Rectangle tempRect = new Rectangle(0, 0, 0, 0);
        int i = count - 1;
        while (i >= 0) {
            int left = this.ranges[i].getStartRow();
            int top = this.ranges[i].getStartColumn();
            // tempRect is cleared before fillCellRect, which fills and returns it.
            tempRect.y = 0;
            tempRect.x = 0;
            tempRect.width = 0;
            tempRect.height = 0;
            tempRect = this.sheetView.fillCellRect(tempRect, 0, left, top, false);
            int offsetX = tempRect.x;
            int offsetY = tempRect.y;
            int w = 0;
            int h = 0;
            int rowRight = this.ranges[i].getEndRow();
            int rowBottom = this.ranges[i].getEndColumn();
            if (rowRight == 1048575 && left == 0 && rowBottom == 16383 && top == 0) {
                h = this.computeRowExtent();
                w = this.computeColumnExtent();
            } else if (rowRight == 1048575 && left == 0) {
                h = this.computeRowExtent();
                tempRect = this.sheetView.computeCellRect(0, 0, rowBottom, false);
                w = tempRect.x + tempRect.width - offsetX;
            } else if (rowBottom == 16383 && top == 0) {
                w = this.computeColumnExtent();
                tempRect = this.sheetView.computeCellRect(0, rowRight, 0, false);
                h = tempRect.y + tempRect.height - offsetY;
            } else {
                tempRect = this.sheetView.computeCellRect(0, rowRight, rowBottom, false);
                w = tempRect.x + tempRect.width - offsetX;
                h = tempRect.y + tempRect.height - offsetY;
            }
            this.rects[i].x = offsetX;
            this.rects[i].y = offsetY;
            this.rects[i].width = w;
            this.rects[i].height = h;
            --i;
        }
        this.rangeBounds = this.adjustRects(this.rects, this.anchorX, this.anchorY);
        if (this.sheetView.isLocked2()) {
            this.cellBounds = this.buildHandles();
        }
    }

    public void refreshVisibleBounds() {
        if (this.sheetView.isLocked2()) {
            this.cellBounds = this.buildHandles();
        }
    }

    /**
     * Edges of the last range: getLastRight and getLastLeft return its end and start rows,
     * getLastBottom and getLastTop its end and start columns; each returns 0 when there are no
     * ranges.
     */
    public int getLastRight() {
        int count = this.ranges.length;
        if (count == 0) {
            return 0;
        }
        return this.ranges[count - 1].getEndRow();
    }

    public int getLastBottom() {
        int count = this.ranges.length;
        if (count == 0) {
            return 0;
        }
        return this.ranges[count - 1].getEndColumn();
    }

    public emo.doors.CellRange getLastRange() {
        if (this.ranges != null && this.ranges.length > 0) {
            return this.ranges[this.ranges.length - 1];
        }
        return new emo.doors.CellRange(0, 0, 0, 0);
    }

    /**
     * Falls back to a fresh (0, 0, 0, 0) range rather than null when activeIndex is out of range.
     */
    public emo.doors.CellRange getAnchorRange() {
        if (this.ranges != null && this.ranges.length > this.activeIndex) {
            return this.ranges[this.activeIndex];
        }
        return new emo.doors.CellRange(0, 0, 0, 0);
    }

    public boolean isModelBusy() {
        return this.model.isBusy();
    }

    public int getLastLeft() {
        int count = this.ranges.length;
        if (count == 0) {
            return 0;
        }
        return this.ranges[count - 1].getStartRow();
    }

    public int getLastTop() {
        int count = this.ranges.length;
        if (count == 0) {
            return 0;
        }
        return this.ranges[count - 1].getStartColumn();
    }

    public emo.doors.CellRange[] getRanges() {
        return this.model.getRanges();
    }

    public void setModelOption(boolean flag, int option) {
        this.model.setOption(flag, option);
        this.restoreSelection(true);
    }

    public void selectRange(emo.doors.CellRange range, int flags) {
        this.selectRangeInternal(range, -1, -1, true, flags);
    }

	/**
	 * 选择单个单元格
	 */
	public void selectCell(int row, int col) {
		if (row < 0 || row > 1048575 || col < 0 || col > 16383) {
			return;
		}
		// anchorX2 and anchorY2 become the fixed corner for extendSelectionTo(int, int) and
		// extendSelectionLine, and lastRange lets those skip repeats.
		anchorX2 = row;
		anchorY2 = col;
		CellRange r = findOrCreateDoor(row, col, row, col);
		lastRange = r;
		applySelection(r);
	}

    public void selectRangeNoScroll(emo.doors.CellRange range, boolean notify) {
        this.selectRangeInternal(range, -1, -1, notify, 8);
    }

    public void selectRangeAt(emo.doors.CellRange range, int x, int y) {
        this.selectRangeInternal(range, x, y, true, 8);
    }

    /**
     * Replaces the selection with range: a range the view filters out is ignored, the sheet
     * controller is activated, the model (busy view) or all local state is cleared, and
     * applySelectionRange does the rest with the given anchor.
     */
    public void selectRangeInternal(emo.doors.CellRange range, int x, int y, boolean notify, int flags) {
        if (range == null) {
            return;
        }
        if (!this.sheetView.passesFilter(range)) {
            return;
        }
        this.sheetView.getSheet().getController().setActive(true);
        if (this.sheetView.isBusy()) {
            this.model.clear();
        } else {
            this.resetSelection();
        }
        this.applySelectionRange(range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), x, y, notify, flags);
    }

    /**
     * Selects several ranges at once, each grown over merges. The first range holding (anchorCol,
     * anchorRow) becomes active; with none, the last range is active with its top-left as anchor.
     * The anchor snaps to a merged range holding it, and for whole rows or columns moves past
     * merged cells through extendRange; otherwise the active range is widened over that merged
     * range.
     */
    public void selectRanges(Vector nameRanges, int anchorCol, int anchorRow, boolean notify) {
        int count;
        if (nameRanges == null || (count = nameRanges.size()) == 0) {
            return;
        }
        this.resetSelection();
        emo.doors.CellRange[] doors = new emo.doors.CellRange[count];
        Rectangle[] rects = new Rectangle[count];
        int anchorIdx = -1;
        for (int i = 0; i < count; ++i) {
            emo.doors.CellRange src = (emo.doors.CellRange)nameRanges.get(i);
            doors[i] = this.findOrCreateDoor(src.getStartRow(), src.getStartColumn(), src.getEndRow(), src.getEndColumn());
            rects[i] = this.toRectangle(doors[i]);
            if (anchorIdx != -1 || !doors[i].contains(anchorCol, anchorRow)) continue;
            anchorIdx = i;
        }
        if (anchorIdx < 0) {
            this.model.setSelection(doors, rects, count - 1, 8);
            this.anchorX = doors[count - 1].getStartRow();
            this.anchorY = doors[count - 1].getStartColumn();
            this.commitSelection(notify);
            return;
        }
        emo.doors.CellRange anchorRange = doors[anchorIdx];
        int left = anchorRange.getStartRow();
        int top = anchorRange.getStartColumn();
        int right = anchorRange.getEndRow();
        int bottom = anchorRange.getEndColumn();
        emo.doors.CellRange overlap = null;
        boolean isBorder = false;
        int type = 0;
        // type 3 is the whole sheet, 1 whole columns (every row), 2 whole rows (every column), 0
        // anything else.
        if (left == 0 && right == 1048575 && top == 0 && bottom == 16383) {
            type = 3;
        } else if (left == 0 && right == 1048575) {
            type = 1;
        } else if (top == 0 && bottom == 16383) {
            type = 2;
        }
        Vector overlaps = this.sheetView.getEditTarget().getMergedRanges();
        if (overlaps == null || overlaps.size() == 0) {
            isBorder = true;
        } else {
            Iterator it = overlaps.iterator();
            while (it.hasNext()) {
                emo.doors.CellRange o = (emo.doors.CellRange)it.next();
                if (!o.contains(anchorCol, anchorRow)) continue;
                overlap = new emo.doors.CellRange(o);
                // isBorder marks a merged range as tall (type 1) or wide (type 2) as the sheet;
                // such an anchor is not moved past it.
                if (type == 1 && o.getRowCount() == 1048576 || type == 2 && o.getColumnCount() == 16384) {
                    isBorder = true;
                }
                break;
            }
        }
        this.anchorX = anchorCol;
        this.anchorY = anchorRow;
        if (overlap != null) {
            this.anchorX = overlap.getStartRow();
            this.anchorY = overlap.getStartColumn();
        }
        boolean extended = false;
        if (type == 2) {
            if (overlap != null && overlap.getStartRow() != overlap.getEndRow() && !isBorder) {
                this.anchorY = this.extendRange(overlaps, this.anchorX, this.anchorY, false);
                if (this.anchorY > 16383) {
                    this.anchorX = overlap.getStartRow();
                    this.anchorY = overlap.getStartColumn();
                } else {
                    extended = true;
                }
            }
        } else if (type == 1 && overlap != null && overlap.getStartColumn() != overlap.getEndColumn() && !isBorder) {
            this.anchorX = this.extendRange(overlaps, this.anchorX, this.anchorY, true);
            if (this.anchorX > 1048575) {
                this.anchorX = overlap.getStartRow();
                this.anchorY = overlap.getStartColumn();
            } else {
                extended = true;
            }
        }
        if (overlap != null && !extended) {
            anchorRange.setStartColumn(Math.min(overlap.getStartColumn(), top));
            anchorRange.setStartRow(Math.min(overlap.getStartRow(), left));
            anchorRange.setEndColumn(Math.max(overlap.getEndColumn(), bottom));
            anchorRange.setEndRow(Math.max(overlap.getEndRow(), right));
            rects[anchorIdx] = this.toRectangle(anchorRange);
        }
        this.model.setSelection(doors, rects, anchorIdx, 8);
        if (this.anchorX != doors[anchorIdx].getStartRow() || this.anchorY != doors[anchorIdx].getStartColumn()) {
            this.setCursorAndNotify(this.anchorX, this.anchorY, false);
        }
        this.commitSelection(notify);
    }

    /**
     * Moves a position past merged ranges that contain it: with columnOnly the row x goes below
     * each multi-column merge holding (x, y), else the column y past each multi-row merge. Ranges
     * still relevant are kept for further passes until one moves nothing. A result past the last
     * row or column tells callers no free cell exists. Example: a merge over rows 3 to 5 holding
     * (3, y) gives x = 6.
     */
    private int extendRange(Vector tables, int x, int y, boolean columnOnly) {
        int count;
        if (tables == null || (count = tables.size()) <= 0) {
            return columnOnly ? x : y;
        }
        emo.doors.CellRange[] buf1 = new emo.doors.CellRange[count];
        emo.doors.CellRange[] buf2 = new emo.doors.CellRange[count];
        tables.toArray(buf1);
        boolean clean = true;
        boolean allMatched = true;
        emo.doors.CellRange[] src = buf1;
        emo.doors.CellRange[] dst = buf2;
        int idx = count - 1;
        int pass = 0;
        // repeat passes over the ranges kept from the last pass until the position stops moving
        while (idx >= 0) {
            if (columnOnly) {
                if (x > 1048575) break;
                if (src[idx].getStartColumn() <= y && y <= src[idx].getEndColumn() && src[idx].getEndRow() >= x) {
                    if (src[idx].contains(x, y) && src[idx].getFirstColumn() != src[idx].getLastColumn()) {
                        x = 1 + Math.max(x, src[idx].getEndRow());
                        clean = false;
                        allMatched = false;
                    }
                } else {
                    allMatched = false;
                }
            } else {
                if (y > 16383) break;
                if (src[idx].getStartRow() <= x && x <= src[idx].getEndRow() && src[idx].getEndColumn() >= y) {
                    if (src[idx].contains(x, y) && src[idx].getFirstRow() != src[idx].getLastRow()) {
                        y = 1 + Math.max(y, src[idx].getEndColumn());
                        clean = false;
                        allMatched = false;
                    }
                } else {
                    allMatched = false;
                }
            }
            if (allMatched) {
                dst[pass++] = src[idx];
            } else {
                allMatched = true;
            }
            --idx;
            if (idx < 0) {
                if (clean || pass <= 0) break;
                int passCount = pass;
                idx = passCount - 1;
                pass = 0;
                src = dst;
                dst = new emo.doors.CellRange[passCount];
                clean = true;
                continue;
            }
        }
        return columnOnly ? x : y;
    }

    /**
     * Rebuilds the selection by appending each range in nameRanges, then sets the anchor to
     * (anchorCol, anchorRow) or the top-left of the merged range holding it; when that snapping
     * moved it, the cursor is set to the given cell before the single commit with notify.
     */
    public void setRanges(emo.doors.CellRange[] nameRanges, int anchorCol, int anchorRow, boolean notify) {
        if (nameRanges == null) {
            return;
        }
        int count = nameRanges.length;
        this.resetSelection();
        int asl = 0;
        int asr = 0;
        int ast = 0;
        int asb = 0;
        int i = 0;
        while (i < count) {
            this.appendSelectionRange(nameRanges[i].getStartRow(), nameRanges[i].getStartColumn(), nameRanges[i].getEndRow(), nameRanges[i].getEndColumn(), false, 8);
            this.anchorX = anchorCol;
            this.anchorY = anchorRow;
            Vector vecSelections = this.sheetView.getEditTarget().getMergedRanges();
            if (vecSelections != null && vecSelections.size() != 0) {
                for (int j = vecSelections.size() - 1; j >= 0; --j) {
                    emo.doors.CellRange cellRange = (emo.doors.CellRange)vecSelections.get(j);
                    if (!cellRange.contains(this.anchorX, this.anchorY)) continue;
                    this.anchorX = cellRange.getStartRow();
                    this.anchorY = cellRange.getStartColumn();
                }
            }
            ++i;
        }
        if (this.anchorX != anchorCol || this.anchorY != anchorRow) {
            this.setCursorAndNotify(anchorCol, anchorRow, false);
        }
        this.commitSelection(notify);
    }

    /**
     * Selects range, grown over merges, without notifying, puts the anchor on (anchorCol,
     * anchorRow) or the top-left of the merged range holding it, moves the cursor there, and
     * commits once with notify.
     */
    public void selectRangeAndCursor(emo.doors.CellRange range, int anchorCol, int anchorRow, boolean notify) {
        if (range == null) {
            return;
        }
        int asl = 0;
        int asr = 0;
        int ast = 0;
        int asb = 0;
        emo.doors.CellRange door = this.findOrCreateDoor(range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn());
        this.selectRangeNoScroll(door, false);
        this.anchorX = anchorCol;
        this.anchorY = anchorRow;
        Vector vecSelections = this.sheetView.getEditTarget().getMergedRanges();
        if (vecSelections != null && vecSelections.size() != 0) {
            for (int j = vecSelections.size() - 1; j >= 0; --j) {
                emo.doors.CellRange cellRange = (emo.doors.CellRange)vecSelections.get(j);
                if (!cellRange.contains(this.anchorX, this.anchorY)) continue;
                this.anchorX = cellRange.getStartRow();
                this.anchorY = cellRange.getStartColumn();
            }
        }
        this.setCursorAndNotify(this.anchorX, this.anchorY, false);
        this.commitSelection(notify);
    }

    /**
     * Replaces the selection with the listed ranges, each grown over merges; an activeIndex out of
     * range picks the last. The anchor is the active range's top-left, and ColorSetter gets the
     * new range colours.
     */
    public void selectRangeList(Vector ranges, int activeIndex, boolean notify) {
        int count;
        if (ranges == null || (count = ranges.size()) == 0) {
            return;
        }
        if (this.sheetView.isBusy()) {
            this.model.clear();
        } else {
            this.resetSelection();
        }
        emo.doors.CellRange[] doors = new emo.doors.CellRange[count];
        Rectangle[] rects = new Rectangle[count];
        if (activeIndex < 0 || activeIndex >= count) {
            activeIndex = count - 1;
        }
        for (int i = 0; i < count; ++i) {
            emo.doors.CellRange src = (emo.doors.CellRange)ranges.get(i);
            doors[i] = this.findOrCreateDoor(src.getStartRow(), src.getStartColumn(), src.getEndRow(), src.getEndColumn());
            rects[i] = this.toRectangle(doors[i]);
            if (i != activeIndex) continue;
            this.anchorX = doors[i].getStartRow();
            this.anchorY = doors[i].getStartColumn();
        }
        this.model.setSelection(doors, rects, activeIndex, 8);
        this.commitSelection(notify);
        ColorSetter.setRangeColors(this.sheetView.getAppContext(), this.model.getRanges(), this.sheetView.getColumnStart(), this.sheetView.getColumnCount());
    }

    /**
     * Clears the model and the local copies without firing any event.
     */
    public void resetSelection() {
        this.model.clear();
        this.clearSelection(false);
    }

    /**
     * 按拖动位置删除或插入单元格，并把前后选区写入最近的撤销记录
     */
    private void shiftCells(CellRange range) {
        Vector oldRanges = sheetView.getSelectedDoors();
        int activeColumn = sheetView.getColumnCount();
        int activeRow = sheetView.getColumnStart();
        int startCol = range.getStartColumn();
        int startRow = range.getStartRow();
        int endCol = range.getEndColumn();
        int endRow = range.getEndRow();
        // anchorCol or anchorRow at -50 (the edge dragged back to the start) deletes the whole
        // range with deleteContent(7) or (9); a position inside the range deletes the part past
        // it; a position beyond the range with the other at -1 inserts cells up to it,
        // insertCells(8) for rows and (6) for columns, and the grown range is selected.
        if(anchorCol == -50) {
            CellRange first = new CellRange(startCol, startRow, endCol, endRow);
            Vector<CellRange> selection = new Vector<>();
            selection.add(first);
            sheetView.setSelectionRanges(selection);
            sheetView.getSheet().deleteContent(7);
            CellRange second = new CellRange(startCol, startRow, endCol, endRow);
            selection.clear();
            selection.add(second);
            sheetView.setSelectionRanges(selection);
        }else if(anchorRow == -50) {
            CellRange first = new CellRange(startCol, startRow, endCol, endRow);
            Vector<CellRange> selection = new Vector<>();
            selection.add(first);
            sheetView.setSelectionRanges(selection);
            sheetView.getSheet().deleteContent(9);
            CellRange second = new CellRange(startCol, startRow, endCol, endRow);
            selection.clear();
            selection.add(second);
            sheetView.setSelectionRanges(selection);
        }else if(anchorCol >= startCol && anchorCol <= endCol) {
            CellRange first = new CellRange(anchorCol + 1, startRow, endCol, endRow);
            Vector<CellRange> selection = new Vector<>();
            selection.add(first);
            sheetView.setSelectionRanges(selection);
            sheetView.getSheet().deleteContent(7);
            CellRange second = new CellRange(startCol, startRow, anchorCol, endRow);
            selection.clear();
            selection.add(second);
            sheetView.setSelectionRanges(selection);
        }else if(anchorRow >= startRow && anchorRow <= endRow) {
            CellRange first = new CellRange(startCol, anchorRow + 1, endCol, endRow);
            Vector<CellRange> selection = new Vector<>();
            selection.add(first);
            sheetView.setSelectionRanges(selection);
            sheetView.getSheet().deleteContent(9);
            CellRange second = new CellRange(startCol, startRow, endCol, anchorRow);
            selection.clear();
            selection.add(second);
            sheetView.setSelectionRanges(selection);
        }else if(anchorCol == -1 && anchorRow > endRow) {
            CellRange first = new CellRange(startCol, endRow + 1, endCol, anchorRow);
            Vector<CellRange> selection = new Vector<>();
            selection.add(first);
            sheetView.setSelectionRanges(selection);
            sheetView.getSheet().insertCells(8);
            CellRange second = new CellRange(startCol, startRow, endCol, anchorRow);
            selection.clear();
            selection.add(second);
            sheetView.setSelectionRanges(selection);
        }else if(anchorCol == -1 && anchorRow < startRow) {
            CellRange first = new CellRange(startCol, anchorRow, endCol, startRow - 1);
            Vector<CellRange> selection = new Vector<>();
            selection.add(first);
            sheetView.setSelectionRanges(selection);
            sheetView.getSheet().insertCells(8);
            CellRange second = new CellRange(startCol, anchorRow, endCol, endRow);
            selection.clear();
            selection.add(second);
            sheetView.setSelectionRanges(selection);
        }else if(anchorRow == -1 && anchorCol > endCol) {
            CellRange first = new CellRange(endCol + 1, startRow, anchorCol, endRow);
            Vector<CellRange> selection = new Vector<>();
            selection.add(first);
            sheetView.setSelectionRanges(selection);
            sheetView.getSheet().insertCells(6);
            CellRange second = new CellRange(startCol, startRow, anchorCol, endRow);
            selection.clear();
            selection.add(second);
            sheetView.setSelectionRanges(selection);
        }else if(anchorRow == -1 && anchorCol < startCol) {
            CellRange first = new CellRange(anchorCol, startRow, startCol - 1, endRow);
            Vector<CellRange> selection = new Vector<>();
            selection.add(first);
            sheetView.setSelectionRanges(selection);
            sheetView.getSheet().insertCells(6);
            CellRange second = new CellRange(anchorCol, startRow, endCol, endRow);
            selection.clear();
            selection.add(second);
            sheetView.setSelectionRanges(selection);
        }
        resetState();
        // When the last undo edit is a SelectionEdit it gets the selections from before and after
        // and the active cell from before.
        SheetEdit edit = (SheetEdit) UndoRegistry.get(sheetView.getAppContext()).getLastEdit();
        if(edit == null) {
            return;
        }
        if(edit instanceof SelectionEdit) {
            ((SelectionEdit) edit).setSelections(oldRanges, sheetView.getSelectedDoors());
            ((SelectionEdit) edit).setActiveCell(activeColumn, activeRow);
        }
    }

    @Override
    public boolean isActive() {
        return dragMode != 0;
    }

    @Override
    public boolean isFillMode() {
        return dragMode == 5 || dragMode == 6;
    }

    /**
     * A busy view counts any frame part as a fill drag; otherwise only the fill handle (5).
     */
    public boolean isAutoFill() {
        if(sheetView.isBusy()) {
            return dragMode != 0;
        }else {
            return dragMode == 5;
        }
    }

   public boolean isDragging() {
      return this.boundsChanged;
   }

    /**
     * 根据按键状态重设光标，并显示拖动提示
     */
    private void updateCursor(int flags) {
        // 0x1400 tests the left or right button; copyMode takes the Shift mask 0x40 and
        // boundsChanged the Ctrl mask 0x80.
        boolean shiftDown = (flags & 0x1400) != 0 ;

        copyMode = (flags & 0x40) != 0;


        boundsChanged = (flags & 0x80) != 0;


        // With a button down during a popup-trigger drag the corner cursor shows and the hint
        // describes the menu that opens on release; the hint only reaches the status line while a
        // button is held.
        boolean showCopyCursor = shiftDown & busy;
        String hint = null;
        if(showCopyCursor) {
            sheetView.setCursor(getCornerDragCursor());
            if(copyMode | boundsChanged) {
                hint ="拖动单元格，松开鼠标弹出粘贴选项";
            }else {
                if(insideSelection) {
                    hint ="拖动单元格，松开鼠标弹出粘贴选项";
                }else {
                    hint = "向外拖动单元格，松开鼠标弹出填充选项；向内拖动则清除数据";
                }
            }

        }else {
            if(copyMode) {
                sheetView.setCursor(getCornerShiftCursor());
                hint = "向外拖动选定区域插入单元格；向内拖动选定区域删除单元格";
            }else {
                if(boundsChanged) {
                    sheetView.setCursor(getCornerCtrlCursor());
                    hint = "向外拖动选定区域，可以扩展或填充序列；向内拖动则进行清除";
                }else {
                    sheetView.setCursor(cornerDragCursor);
                    if(insideSelection) {
                        hint = "向内拖动选定区域可以清除单元格";
                    }else {
                        hint = "向外拖动选定区域可以填充序列；向内拖动则进行清除";
                    }
                }
            }

        }

        if(shiftDown) {
            sheetView.getAppContext().showHint(sheetView.getEditTarget(), hint);
        }

    }

    /**
     * Pixel width used for full-row selections: the right edge of the last column when the pane
     * reaches it, otherwise getCellMargin when zoom exceeds 1 and getCellSpacing when not.
     */
    private int computeColumnExtent() {
        int lastCol = sheetView.getColumnPosition(0);
        if(lastCol >= 16383) {
            lastCol = 16383;
            return sheetView.computeRowScreenY(0, lastCol, false) + sheetView.sumRowHeights(lastCol, lastCol);
        }else if(sheetView.getZoom()>1){
            return sheetView.getCellMargin(0);
        }
        return sheetView.getCellSpacing(0);
    }

    /**
     * Pixel height used for full-column selections, worked out the same way from the last row.
     */
    private int computeRowExtent() {
        int lastRow = sheetView.getRowPosition(0);
        if(lastRow >= 1048575) {
            lastRow = 1048575;
            return sheetView.computeColumnScreenX(0, lastRow, false) + sheetView.computeWidthRange(lastRow, lastRow);
        }else if(sheetView.getZoom()>1){
            return sheetView.getCellMargin(1);
        }
        return sheetView.getCellSpacing(1);

    }

    /**
     * 是否数字单元格
     */
    private boolean checkNumericCell(CellRange range) {
        // Only a single cell is examined; any other range gives false.
        if(range == null||range.getColumnCount() != 1 || range.getColumnCount() != 1) {
            dirty = false;
            return dirty;
        }
        SheetModel2 model = sheetView.getEditTarget();
        int col = range.getStartColumn();
        int row = range.getStartRow();
        Object value = model.getCellValue(col,row);

        CellStyle2 xStyle = model.getCellStyle(col, row);
        // dirty is true only for a number in a cell of style kind 0 or 1 that is not
        // text-formatted and where hasValueInRange finds no hidden column in an overlapping edit
        // or filter area.
        if (xStyle != null && xStyle.kind != 0 &&  xStyle.kind != 1) {
            dirty = false;
        } else if(value instanceof Number && !model.getSheet().isTextFormat(model.resolveIndex(col, row))){
            CellRange r = new CellRange(col,row,col,row);
            if(hasValueInRange(model, r, true)){
                dirty = false;
            } else {
                dirty = true;
            }
        }else if (value instanceof String && SheetUtils.isNumberText(value)) {
            dirty = false;
        } else {
            dirty = false;
        }
        return dirty;
    }

    /**
     * 对目标区域进行判断，即填充区域的判断
     */
    private boolean checkFillTarget(CellRange range, int orient, boolean anchor) {
        // orient 1 needs a one-row range and -1 a one-column range; any other shape sets active
        // false.
        if(range == null || !((orient == 1 && range.getRowCount() == 1) || (orient == -1 && range.getColumnCount()==1))){
            active = false;
            return active;
        }
        active = false;

        SheetModel2 model = sheetView.getEditTarget();

        int c1 = range.getFirstColumn(), r1 = range.getFirstRow(), c2 = range.getLastColumn(), r2 = range.getLastRow();

        //遍历填充范围内的每一个单元格
        int col = c1;
        while(col < c2 + 1 && !active) {
            int row = r1;
            while(row < r2 + 1 && !active) {
                Object value = model.getCellValue(col, row);

                // A numeric text that is not text-formatted decides at once: active becomes true
                // only when hasValueInRange finds a hidden column in an overlapping area.
                if(SheetUtils.isNumberText(value) && value instanceof String && !model.getSheet().isTextFormat(model.resolveIndex(col, row))){

                    if(hasValueInRange(model, range, true)) {
                        active = true;
                    }
                    return active;
                }
                row++;
            }
            col++;
        }

        // A row or column of several cells is active when any cell holds a number or text with a
        // digit; the else branch is only reached for a single cell, which needs a number or
        // numeric text not formatted as text.
        if((orient == 1 && range.getRowCount() == 1 && range.getColumnCount() != 1) || (orient == -1 && range.getColumnCount() == 1 && range.getRowCount() != 1)){
            int start = orient == 1 ? c1 : r1;
            int end = orient == 1 ? c2 : r2;
            boolean valid = false;
            for (int k = start; k <= end; k++) {
                Object num = orient == 1 ? model.getCellValue(k, r1) : model.getCellValue(c1, k);
                String result = new String();
                if(num instanceof RowSpanElement) {
                    result = SheetUtils.getTrimmedText((RowSpanElement)num);
                }else if (num instanceof String) {
                    result = (String)num;
                }
                if(containsDigit(result) || (num instanceof Number)){
                    valid = true;
                    break;
                }


            }
            if(valid) {
                active = true;
            }else {
                return active;
            }
        } else {
            //遍历填充范围内的每一个单元格
            col = c1;
            while(col < c2 + 1) {
                int row = r1;
                while(row < r2 + 1) {
                    Object value = model.getCellValue(col, row);
                    if((value instanceof Number || SheetUtils.isNumberText(value)) && !model.getSheet().isTextFormat(model.resolveIndex(col, row))) {
                        active = true;
                        break;
                    }
                    row++;
                }
                col++;
            }
        }
        return active;
    }

    private boolean containsDigit(String text) {
        if(text == null || text.isEmpty()){
            return  false;
        }
        int length = text.length();
        boolean contains= false;
        for (int i = 0; i < length; i++) {
            // The result is true as soon as one character alone passes isNumberText. Null or
            // empty text is false.
            String ch = text.substring(i, i + 1);
            if(SheetUtils.isNumberText(ch)){
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * 区域是否与编辑区域或筛选区域相交
     */
    private boolean hasValueInRange(SheetModel2 model, CellRange range, boolean flag) {

        // result starts empty, takes the range edit handler's area, and is replaced by the filter
        // dropdown area when there is one.
        CellRange result=new CellRange();
        RangeEditHandler rangeEditHandler=(RangeEditHandler)model.getOperations(5);
        if( rangeEditHandler!=null){
            SheetGrid trace=rangeEditHandler.getRange();
            if(trace!=null)
                result.setBounds(trace.getFrozenRow(),trace.getHiddenRows(), trace.getFrozenColumn(), trace.getHiddenColumns());
        }

        TableStyleManager styleManager = (TableStyleManager)model.getSheet().findEntry(10);
        AutoFilter topListSpan;
        if(styleManager != null && ((topListSpan = styleManager.getCellAtSelection(model.getSheet()))!=null)) {
            SheetGrid grid = topListSpan.getDropdown();
            if(grid != null) {
                result.setBounds(grid.getFrozenRow(),grid.getHiddenRows(), grid.getFrozenColumn(), grid.getHiddenColumns());
            }
        }

        // When range meets that area, the answer is whether any column of the area is hidden; with
        // flag false it is true on any intersection.
        if(result.intersects(range)) {
            boolean valued = false;
            int c1 = result.getFirstColumn();
            int c2 = result.getLastColumn();

            int i = c1;
            while(i <= c2 && !valued) {
                if(model.isHidden(i)) {
                    valued = true;
                }
                i++;
            }

            if(flag)
                valued = valued;
            else valued = true;

            return valued;
        }else {
            return false;
        }
    }

    /**
     * 是否都是空单元格
     */
    private boolean isRangeEmpty(CellRange range) {
        // True when no cell holds a value with non-empty text; the result is kept in autoScroll,
        // which isResizing returns, and the scan stops at the first such value.
        SheetModel2 model = sheetView.getEditTarget();

        int c1 = range.getFirstColumn(), r1 = range.getFirstRow(), c2 = range.getLastColumn(), r2 = range.getLastRow();
        autoScroll = true;
        //遍历填充范围内的每一个单元格
        int col = c1;
        while(col < c2 + 1 && autoScroll) {
            int row = r1;
            while(row < r2 + 1 && autoScroll) {
                Object value = model.getCellValue(col, row);
                if(value != null) {
                    if(!value.toString().isEmpty())
                        autoScroll = false;
                }
                row++;
            }
            col++;
        }
        return autoScroll;
    }

    /**
     * 拖动结束后按填充类型处理选区
     */
    @Override
    public void handleMouse(MouseEvent event, int col, boolean ieWebContent) {
        // Ends a drag with activeRange as both the target and the range compared with the first
        // selected range.
        handleMouseEvent(event,col,ieWebContent, false, activeRange);
    }

    @Override
    public void handleMouseEvent(MouseEvent event, int col, boolean ieWebContent, boolean pb, CellRange prevCellRange) {

        // In a busy view only AutoFillCommand.fill runs with col (type 11 is skipped); a non-zero
        // result records the fill direction and selects activeRange, a zero result resets, and
        // range bindings are cleared.
        if(sheetView.isBusy()){
            if(col != 11) {
                int clear = AutoFillCommand.fill(sheetView.getSheet(), activeRange, col);
                if(clear != 0) {
                    Vector copied = sheetView.getEditTarget().getCopiedRanges();
                    if(copied.size() > 0 && copied.get(0) != null && prevCellRange.isSameRange((CellRange) copied.get(0))) {
                        fillDirection = 0;
                        fillResult = null;
                    }else {
                        fillDirection = (copied.size() > 0 && copied.get(0) != null && prevCellRange.intersects((CellRange) copied.get(0)) ? 2 : 1);
                        fillResult = activeRange;
                    }
                    selectRangeAt(activeRange, anchorX,anchorY);
                }else {
                    resetState();
                }
            }
            if(sheetView.getRangeBindings() != null){
                sheetView.clearSheetRanges();
            }
            return;
        }

        // The fill type comes from the event: Ctrl (modifier mask 2) gives 1, else 0, and a
        // numeric fill source (active) forces 1; the choice is kept in dragType.
        if(event != null){
            if(dirty){
                col = (event.getModifiers()  & 2) != 0 ? 1 : 0;
            }else if(active){
                col = 1;
            }else {
                col = (event.getModifiers() & 2) != 0 ? 1 : 0;
            }
            this.dragType = col;
        }

        // fillable is true when the target equals the first range, that is nothing was dragged
        // out; then no fill count is computed unless an edge sits at -50.
        boolean fillable = !pb && prevCellRange.isSameRange(ranges[0]);
        if(!fillable){
            // A target touching locked cells shows a message and stops.
            if(containsProtectedCell(prevCellRange.getStartColumn(), prevCellRange.getStartRow(), prevCellRange.getEndColumn(), prevCellRange.getEndRow())){
                MessageBox.show("w11392");
                return;
            }
        }

        int dragCount = 0;
        SpreadsheetView sheet = sheetView.getSheet();
        boolean isFill = sheetView.passesFilter(prevCellRange);
        if(!isFill) {
            return;
        }
        if(!fillable || anchorCol == -50 || anchorRow == -50) {
            if(col == 11) {
                dragCount = SeriesFillDialog.open(sheetView.getAppContext().getMainFrame(),sheet,prevCellRange);
            }else if(pb && fillSources != null){
                // The source positions are copied down to each int array before CellMatrix.of uses
                // them, so fillSources keeps its own values.
                int[][] sources = fillSources.clone();
                for (int i = 0; i < sources.length; i++) {
                    sources[i] = fillSources[i].clone();
                }
                dragCount = AutoFillCommand.fillCount(sheet,prevCellRange,col, CellMatrix.of(sheet, sources));
            }else {
                dragCount = AutoFillCommand.fillCount(sheet,prevCellRange,col,null);
            }
        }


        if(dragCount == 0) {
            if(!pb) {
                resetState();
            }
            if(! ieWebContent)
                return;
        } else {
            if(!pb) {
                Vector copied = sheetView.getEditTarget().getCopiedRanges();
                // fillDirection 0 means the target is the first copied range, 2 that it overlaps
                // it and 1 that it lies apart or nothing is copied; endDrag reads this to rebuild
                // the change listener.
                if(copied.size() > 0 && copied.get(0) != null && prevCellRange.isSameRange((CellRange) copied.get(0))) {
                    fillDirection = 0;
                    fillResult = null;
                }else {

                    fillDirection = (copied.size() > 0 && copied.get(0) != null && prevCellRange.intersects((CellRange) copied.get(0)) ? 2 : 1);
                    fillResult = activeRange;
                }
            }
        }

        int mouseX = 0;
        int mouseY = 0;
        if(!ieWebContent) {
            mouseX = anchorX;
            mouseY = anchorY;
        }

        // After a fill into a new area activeRange is selected; when nothing was filled or an edge
        // came back to the start, the first range is selected again.
        if(anchorRow != -50 &&  anchorCol != -50 && dragCount != 0) {
            selectRangeNoScroll(activeRange,true);
        }else {
            CellRange range = ranges[0];
            resetSelection();
            selectRangeNoScroll(range,true);
        }
        if(!ieWebContent && !pb) {
            setCursorAndNotify(mouseX, mouseY, true);
        }

        if(!fillable && sheetView.getRangeBindings() != null){
            sheetView.clearSheetRanges();
        }

        if(!pb){
            resetState();
        }
    }

    /**
     * Keeps its own copy of the captured positions, down to each int array; null clears
     * fillSources.
     */
    public void setSavedPositions(CellMatrix curLocs) {
        if(curLocs != null) {
            fillSources = curLocs.getPositions().clone();
            for (int i = 0; i < fillSources.length; i++) {
                fillSources[i] = curLocs.getPositions()[i].clone();
            }
        }else {
            fillSources = null;
        }
    }

    /**
     * 获取填充方向
     */
    @Override
    public int getFillDirection() {
        return this.fillDirection;
    }

    public void setFillDirection(int fillDirection) {
        this.fillDirection = fillDirection;
    }

    /**
     * 锁定方向
     */
    public void setLocked(boolean bl) {
        // While set, commitSelection neither sends the ranges nor fires the change event.
        this.extendMode = bl;
    }

    public CellRange getTargetRange(){
        return fillResult;
    }

    public void setTargetRange(CellRange targetRange){

        this.fillResult = targetRange;
    }

    /**
     * 更新选区边界下标
     */
    private void updateSelectionBounds(){

        // activeRange starts as the first range and one side moves to anchorCol or anchorRow,
        // whichever is 0 or more; insideSelection records whether that side now lies inside the
        // original range, and -50 counts as inside. Example: columns 2 to 6 with anchorCol 4 end
        // at column 4 and insideSelection is true.
        activeRange.setBounds(ranges[0].getStartColumn(),ranges[0].getStartRow(),ranges[0].getEndColumn(),ranges[0].getEndRow());

        if(anchorCol >= 0) {
            if(anchorCol < ranges[0].getStartColumn()) {
                activeRange.setStartColumn(anchorCol);
                insideSelection = false;
            }else {
                activeRange.setEndColumn(anchorCol);

                if(anchorCol < ranges[0].getEndColumn()) {
                    insideSelection = true;
                }else {
                    insideSelection = false;
                }
            }

        }else if(anchorCol == -50) {
            insideSelection = true;
        }

        if(anchorRow >= 0) {
            if(anchorRow < ranges[0].getStartRow()) {
                activeRange.setStartRow(anchorRow);
                insideSelection = false;
            }else {
                activeRange.setEndRow(anchorRow);
                if(anchorRow < ranges[0].getEndRow()) {
                    insideSelection = true;
                }else {
                    insideSelection = false;
                }
            }
        }else if(anchorRow == -50) {
            insideSelection = true;
        }

    }

    /**
     * 调整选区坐标
     */
    private void adjustSelection(int mode, boolean insideSelection){
        // Rebuilds activeRange from the first range and, when the drag is not inside, stretches it
        // between anchorRange and the dragged column or row by dragMode: modes 1 and 5 measure
        // columns from anchorRange's end column, 3 and 6 from its start column; 4 and 5 measure
        // rows from its end row, 2 and 6 from its start row.
        activeRange.setBounds(ranges[0].getStartColumn(),ranges[0].getStartRow(),ranges[0].getEndColumn(),ranges[0].getEndRow());
        if(!insideSelection){
            if(anchorCol >= 0) {
                if(dragMode == 1 || dragMode == 5) {
                    if(anchorCol == anchorRange.getEndColumn()) {
                        activeRange.setStartColumn(anchorCol);
                        activeRange.setEndColumn(anchorCol);
                    }else if(anchorCol < anchorRange.getEndColumn()) {
                        activeRange.setStartColumn(anchorCol);
                        activeRange.setEndColumn(anchorRange.getEndColumn());
                    }else {
                        activeRange.setStartColumn(anchorRange.getEndColumn());
                        activeRange.setEndColumn(anchorCol);
                    }
                }else if(dragMode == 3 || dragMode == 6) {
                    if(anchorCol == anchorRange.getStartColumn()) {
                        activeRange.setStartColumn(anchorCol);
                        activeRange.setEndColumn(anchorCol);
                    }else if(anchorCol < anchorRange.getStartColumn()) {
                        activeRange.setEndColumn(anchorRange.getStartColumn());
                        activeRange.setStartColumn(anchorCol);
                    }else {
                        activeRange.setStartColumn(anchorRange.getStartColumn());
                        activeRange.setEndColumn(anchorCol);
                    }
                }
            }
            if(anchorRow >= 0 ) {
                if(dragMode == 4 || dragMode == 5) {
                    if(anchorRow == anchorRange.getEndRow()) {
                        activeRange.setStartRow(anchorRow);
                        activeRange.setEndRow(anchorRow);
                    }else if(anchorRow < anchorRange.getEndRow()) {
                        activeRange.setStartRow(anchorRow);
                        activeRange.setEndRow(anchorRange.getEndRow());
                    }else {
                        activeRange.setStartRow(anchorRange.getEndRow());
                        activeRange.setEndRow(anchorRow);
                    }
                }else if(dragMode == 2 || dragMode == 6) {
                    if(anchorRow == anchorRange.getStartRow()) {
                        activeRange.setStartRow(anchorRow);
                        activeRange.setEndRow(anchorRow);
                    }else if(anchorRow < anchorRange.getStartRow()) {
                        activeRange.setEndRow(anchorRange.getStartRow());
                        activeRange.setStartRow(anchorRow);
                    }else {
                        activeRange.setStartRow(anchorRange.getStartRow());
                        activeRange.setEndRow(anchorRow);
                    }
                }

            }
        }

    }

	/**
	 * Performs a cell drop. A negative direction derives the operation: copyMode with style flag
	 * 0x400 gives 7 or 9, without it 6 or 8, and a plain drop 2 or 1, the first of each pair when
	 * boundsChanged. The destination is the stored drop position kept inside the sheet, and the
	 * matching paste or move call runs when the sheet or position changed, or always for mode 5.
	 */
	public void applyResize(int direction) {
		if (sheetView.getAppContext().isLocked()) {
			return;
		}

		// A locked context or, for a derived operation, style flag 0x08 ends the drop; the latter
		// also resets the drag state.
		int mode = direction;

		if (direction < 0) {
			if ((getStyleFlags() & 8) != 0) {
				resetState();
				return;
			}

			// Pick the drop operation from the drag state
			if (copyMode) {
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
		// newRow and newCol are block sizes, the stored spans plus one, so 1048576 means every row
		// and keeps the source's start row.
		int newRow = dragStartRow2 + 1;
		int newCol = cachedState + 1;

		int startRow = newRow == 1048576 ? oldRow : dragStartCol2;
		int startCol = newCol == 16384 ? oldCol : dragStartRow;
		// A 10-row block starting at row 1048570 moves up so it ends on the last row: 1048575 - 10
		// + 1 = 1048566.
		if (startRow + newRow > 1048575) {
			startRow = 1048575 - newRow + 1;
		}
		if (startCol + newCol > 16383) {
			startCol = 16383 - newCol + 1;
		}

		SpreadsheetView targetSheet = sheetView.getAppContext().getWorkbook()
				.getSheetByName(dropHandler.getSheetName()).getSheet();
		SpreadsheetView sourceSheet = sheetView.getAppContext().getWorkbook()
				.getSheetByName(SheetDropHandler.getLastSheetName()).getSheet();
		CellRange dest = new CellRange(startRow, startCol, startRow + newRow - 1, startCol + newCol - 1);
		if (!sheetView.passesFilter(dest)) {
			return;
		}

		boolean differentSpreadsheet = targetSheet != sourceSheet
				|| targetSheet.getDocument().getTitle() != sourceSheet.getDocument().getTitle();
		boolean changed = differentSpreadsheet;
		// Expression entry is turned off during the drop; the change notification goes out before
		// the old setting is restored.
		boolean oldExpressionEnter = targetSheet.isExpressionEnter();
		targetSheet.setExpressionEnter(false);
		if (!changed && (oldRow != startRow || oldCol != startCol)) {
			changed = true;
		}
		if (changed || mode == 5) {
			switch (mode) {
			case 1: {
				CellClipboardOps.canDragMove(oldRow, oldCol, newRow, newCol, startRow, startCol, sourceSheet,
						targetSheet);
				break;
			}
			case 2: {
				CellPaster.dropCellsCopy(oldRow, oldCol, newRow, newCol, startRow, startCol, sourceSheet,
						targetSheet);
				break;
			}
			case 3: {
				CellPaster3.dragCells(oldRow, oldCol, newRow, newCol, startRow, startCol, sourceSheet,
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

		targetSheet.notifyChange(targetSheet.getChangeSource(), 33554432L);
		targetSheet.setExpressionEnter(oldExpressionEnter);

		// A drop onto the same place refreshes the clipboard items; any other drop clears the
		// range bindings.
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
	 * Sets lastRect to the outline of the block in pane mode & 3 and repaints when it changed or
	 * flag 0x10 forces it. Unless style flag 0x08 keeps the first cell's rectangle, flags 0x200
	 * and 0x100 (or a negative end) make a 6-pixel bar and record it in anchorIndex for
	 * paintHandle. Flag 0x20 sets MODE_EXTEND and shows the address tip.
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
			anchorIndex = anchorIndex & ~0x300;
			if (endRow < 0 || (mode & 0x200) != 0) {
				anchorIndex |= 1 << 9;
				cy = 6;
			} else if (startRow == endRow) {
				cy = rect.height;
			} else {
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
			// A size of -1 still needs measuring: it runs from the start corner to the far side of
			// the end cell.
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
	 * Repaints the old and new drag outline: the outline grows by 6 pixels on the bar side and
	 * takes in the tip, the union with dirtyRect is repainted with a 12-pixel margin while active2
	 * is set and 2 otherwise, and an empty outline repaints the last area once and forgets it.
	 */
	private void repaintBounds(int mode) {
		int x = lastRect.x;
		int y = lastRect.y;
		int cx = lastRect.width;
		int cy = lastRect.height;
		if (cx > 0) {
			dragStartCol = mode;
			if ((anchorIndex & 1 << 9) != 0) {
				y -= 6;
				cy += 6;
			} else if ((anchorIndex & 1 << 8) != 0) {
				x -= 6;
				cx += 6;
			}

			if (tipBounds.width > 0) {
				int rect[] = SheetUtils.unionRect(x, y, cx, cy, tipBounds.x, tipBounds.y, tipBounds.width,
						tipBounds.height);
				x = rect[0];
				y = rect[1];
				cx = rect[2];
				cy = rect[3];
			}
		}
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
			if (cx == 0) {
				dirtyRect = null;
			} else {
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
	 * Shows the range tip at corner position 0 to 3 (top-left, bottom-left, top-right,
	 * bottom-right) of the last range, only when that range has more than one cell, overlaps no
	 * other range, and, unless a tip is up already, is larger than the pane in rows or columns.
	 * The range is clamped to the pane first.
	 */
	public void showCellTip(int mode, int position) {

		emo.doors.CellRange ran = getLastRange();
		if ((ran.getColumnCount() == 1 && ran.getRowCount() == 1)
				|| SheetUtil.overlapsAnyRange(sheetView.getEditTarget(), ran) == true) {
			cellTip = null;
			ToolTip.startTip(sheetView, null, -3, 0, 0);
			return;
		}

		int firstRow = sheetView.getRowPixels(mode);
		int firstCol = sheetView.getRowPadding(mode);
		int lastRow = sheetView.getRowPosition(mode);
		int lastCol = sheetView.getColumnPosition(mode);
		if (cellTip != null) {

			cellTip = eventHandler.menuResource.getTipTexts().getRangeTip();
		} else {
			int rowSpan = lastRow - firstRow;
			int colSpan = lastCol - firstCol;
			if (ranges != null && ranges.length > 0) {

				for (emo.doors.CellRange r : ranges) {
					if (r.getRowCount() > rowSpan || r.getColumnCount() > colSpan) {
						cellTip = eventHandler.menuResource.getTipTexts().getRangeTip();
						break;
					}
				}

			}
		}

		if (cellTip == null) {
			ToolTip.startTip(sheetView, null, -3, 0, 0);
			return;
		}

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

		if (sheetView.isMirrored()) {
			toolTipX = sheetView.getWidth() - toolTipX - ToolTip.TOOL_TIP.getWidth();
		}
		ToolTip.startTip(sheetView, cellTip, 0, toolTipX, toolTipY);

	}

	/**
	 * Builds the address text for the block, sizes the tip to its width plus 4 pixels and places
	 * it.
	 */
	public void updateTipText(int mode, int startRow, int startCol, int endRow, int endCol) {
		tipText = formatRangeText(startRow, startCol, endRow, endCol);
		tipBounds.width = EBeanUtilities.getTextWidth(tipText, labelFont, 0, 0) + 4;
		positionTip(mode);
	}

	/**
	 * Places the tip 5 pixels past the outline's bottom-right, or on its left or top side when the
	 * drag went before the anchor, and pulls it back inside the pane by the amount it would
	 * overflow.
	 */
	private void positionTip(int mode) {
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
		// Example: pane end 600, startX 560, tip width 80: overflow 560 + 80 + 1 - 600 = 41, so
		// startX becomes 519.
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
		ToolTip.close();
		ToolTip.startTip(sheetView, tipText, 0, x, y);
	}

	/**
	 * Clears the drag outline: bits 0x02, 0x08, 0x100 and 0x200 (0x30a) leave the style flags. A
	 * busy view repaints the outline's last area; otherwise the tip is hidden, the view repainted
	 * and insideSelection cleared.
	 */
	public void resetState() {

		anchorIndex &= ~0x30a;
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
	 * Decides whether a drop may shift cells. right is false when the block ends on the last row,
	 * bottom when it ends on the last column, and on the same sheet either is false when the
	 * destination overlaps the source in the tested way. With a point the two results enable two
	 * actions and the drop menu opens; without one, style bit 1 << 10 picks which result is
	 * returned.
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

		this.sheetView.getAppContext().getActionManager().setEnabled3(555, right);
		this.sheetView.getAppContext().getActionManager().setEnabled3(556, bottom);
		beginAt(point);
		repaintBounds(dragStartCol);
		(new ShapeContextMenu(this.sheetView.getAppContext())).showAt(10, this.sheetView, point.x, point.y);
		return true;
	}

	/**
	 * Busy-view edge choice: 1 when the pointer left the range sideways by more than half a
	 * neighbouring column, -1 for the same vertically, 0 otherwise; a move back across the last
	 * point stored in anchor2 gives 0.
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
			int p1 = top - (row1 > 0 ? sheetView.getRowPixels(row1 - 1) / 2 : 0);
			int p2 = top + (row1 < 1048575 ? sheetView.getRowPixels(row1) / 2 : 0);
			int p3 = bottom - (row2 > 0 ? sheetView.getRowPixels(row2) / 2 : 0);
			int p4 = bottom + (row2 < 1048575 ? sheetView.getRowPixels(row2 + 1) / 2 : 0);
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
	 * 1 means the column edge follows the pointer, -1 the row edge; only the busy path can return
	 * 0 for no change.
	 */
	private int computeSnap(int row1, int row2, int col1, int col2, Rectangle rect, int x, int y) {
		if (sheetView.isBusy()) {
			return snapDelta(row1, row2, col1, col2, rect, x, y);
		}
		return prefersForward(row1, row2, col1, col2, rect, x, y) ? 1 : -1;
	}

	/**
	 * Compares how far the pointer lies outside the range sideways (dx) and vertically (dy), with
	 * half a cell of slack past the right and bottom. Outside on one axis only, that axis wins;
	 * inside on both, a one-row or one-column range prefers its long axis. Example: 30 pixels
	 * right and 10 below gives dx 30 > dy 10, so the column edge moves.
	 */
	private boolean prefersForward(int row1, int row2, int col1, int col2, Rectangle rect, int x, int y) {
		int right = rect.x + rect.width;
		int p = right + (col2 < 16383 ? sheetView.getRowHeightPixels(col2 + 1) / 2 : 0);

		if (x > right && x <= p) {
			x = right;
		}
		int bottom = rect.y + rect.height;
		p = bottom + (row2 < 1048575 ? sheetView.getRowPixels(row2 + 1) / 2 : 0);
		if (y > bottom && y <= p) {
			y = bottom;
		}
		int left = rangeBounds[0].x - (col1 > 0 ? sheetView.getRowHeightPixels(col1 - 1) / 2 : 0);
		int top = rangeBounds[0].y - (row1 > 0 ? sheetView.getRowPixels(row1 - 1) / 2 : 0);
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
		return dx > dy ? true : false;
	}

   // Step of the merged-cell grid covering the range, or the whole range size when it is not a regular grid.
   private static int computeGridStep(SheetModel2 model, CellRange range, boolean isColumnMode) {
      // Example: a 4 by 6 range covered by 2 by 3 merges gives 3 in column mode and 2 otherwise;
      // one odd merge gives the full size.
      int gridWidth = range.getColumnCount();
      int gridHeight = range.getRowCount();
      int col = range.getStartColumn();
      int row = range.getStartRow();
      CellRange door = SheetUtil.findMergedRange(model, row, col);
      if (door == null) {
         return isColumnMode ? gridWidth : gridHeight;
      } else {
         int doorH = door.getRowCount();
         int doorW = door.getColumnCount();
         if (gridHeight % doorH == 0 && gridWidth % doorW == 0) {
            while(row <= range.getEndRow()) {
               while(col <= range.getEndColumn()) {
                  CellRange cellDoor = SheetUtil.findMergedRange(model, row, col);
                  if (cellDoor == null || cellDoor.getColumnCount() != doorW || cellDoor.getRowCount() != doorH) {
                     return isColumnMode ? gridWidth : gridHeight;
                  }

                  col += doorW;
               }

               row += doorH;
               col = range.getStartColumn();
            }

            return isColumnMode ? doorW : doorH;
         } else {
            return isColumnMode ? gridWidth : gridHeight;
         }
      }
   }

   private boolean updateDragEdge(int pageIndex, int row, int col, int screenX, int screenY) {
      return sheetView.isBusy() ? this.updateDragEdgeFree(pageIndex, row, col, screenX, screenY) : this.updateDragEdgeSnapped(pageIndex, row, col, screenX, screenY);
   }

   /**
    * Non-busy drag: computeSnap picks the edge, the pointer becomes a target column or row rounded
    * to the nearer half of the cell, -50 when the drag returns to or before the start, and with
    * tables present the target steps by the merge grid and past merges. The outline covers source
    * plus target; when it changes, activeRange, the tip and the repaint follow.
    */
   private boolean updateDragEdgeSnapped(int pageIndex, int row, int col, int screenX, int screenY) {
      this.hitX = -1;
      this.hitY = -1;
      this.fillEnabled = true;
      CellRange range = this.ranges[0];
      int startRow = range.getStartRow();
      int endRow = range.getEndRow();
      int startCol = range.getStartColumn();
      int endCol = range.getEndColumn();
      Point cellPt = SheetUtil.toPanePoint(this.sheetView, screenX, screenY);
      int edge = this.computeSnap(startRow, endRow, startCol, endCol, this.rangeBounds[0], cellPt.x, cellPt.y);
      if (edge == 0) {
         return false;
      } else {
         this.checkFillTarget(range, edge, false);
         int x;
         int y;
         int w;
         int h;
         int i;
         int j;
         if (edge == 1) {
            i = col;
            boolean down = cellPt.x > this.rangeBounds[0].x;
            j = this.sheetView.computeRowScreenY(pageIndex, col, true);
            int size = this.sheetView.getRowHeightPixels(col);
            // Moving right, a pointer in the left half of a column counts as the previous column;
            // moving left, one in the right half counts as the next.
            if (down && screenX < j + size / 2) {
               --i;
            }

            if (!down && screenX > j + size / 2) {
               ++i;
            }

            if (i > 16383 || i == -2) {
               i = 16383;
            }

            if (down && i < startCol || !down && i == startCol) {
               i = -50;
            }

            if (this.doorVector != null && i != -50) {
               int step = computeGridStep(this.sheetView.getEditTarget(), range, true);
               if (i > endCol) {
                  // Steps past the end in whole grid steps: endCol 5, step 3, pointer column 7
                  // gives 5 + (1 + 1 / 3) * 3 = 8.
                  i = endCol + (1 + (i - endCol - 1) / step) * step;

                  while(i > 16383) {
                     i -= step;
                  }
               } else if (i < startCol) {
                  i = startCol - (1 + (startCol - i - 1) / step) * step;

                  while(i < 0) {
                     i += step;
                  }

                  if (i == startCol) {
                     i = endCol;
                  }
               } else {
                  boolean rowGrow = true;

                  while(rowGrow) {
                     rowGrow = false;

                     for(int f = this.doorVector.size() - 1; f >= 0; --f) {
                        CellRange door = (CellRange)this.doorVector.get(f);
                        if (i >= door.getStartColumn() && i < door.getEndColumn()) {
                           i = door.getEndColumn();
                        }
                     }
                  }
               }
            }

            this.hitY = i;
            if (i == -50) {
               x = this.rangeBounds[0].x;
               y = this.rangeBounds[0].y;
               h = this.rangeBounds[0].height;
               w = 0;
            } else {
               int toCol;
               int fromCol;
               if (i < startCol) {
                  fromCol = i;
                  toCol = endCol;
               } else {
                  fromCol = startCol;
                  toCol = i;
               }

               Rectangle d = this.sheetView.computeCellRect(pageIndex, startRow, fromCol, false);
               x = d.x;
               y = d.y;
               d.x = 0;
               d.y = 0;
               d.height = 0;
               d.width = 0;
               d = this.sheetView.fillCellRect(d, pageIndex, endRow, toCol, false);
               w = d.x + d.width - x;
               h = this.rangeBounds[0].height;
            }
         } else {
            i = row;
            boolean right = cellPt.y > this.rangeBounds[0].y;
            j = this.sheetView.computeColumnScreenX(pageIndex, row, true);
            int rowHeight = this.sheetView.getRowPixels(row);
            if (right && screenY < j + rowHeight / 2) {
               --i;
            }

            if (!right && screenY > j + rowHeight / 2) {
               ++i;
            }

            if (i > 1048575 || i == -2) {
               i = 1048575;
            }

            if (right && i < startRow || !right && i == startRow) {
               i = -50;
            }

            if (this.doorVector != null && i != -50) {
               int step = computeGridStep(this.sheetView.getEditTarget(), range, false);
               if (i > endRow) {
                  i = endRow + (1 + (i - endRow - 1) / step) * step;

                  while(i > 1048575) {
                     i -= step;
                  }
               } else if (i < startRow) {
                  i = startRow - (1 + (startRow - i - 1) / step) * step;

                  while(i < 0) {
                     i += step;
                  }

                  if (i == startRow) {
                     i = endRow;
                  }
               } else {
                  boolean colGrow = true;

                  while(colGrow) {
                     colGrow = false;

                     for(int f = this.doorVector.size() - 1; f >= 0; --f) {
                        CellRange cr = (CellRange)this.doorVector.elementAt(f);
                        if (i >= cr.getStartRow() && i < cr.getEndRow()) {
                           i = cr.getEndRow();
                        }
                     }
                  }
               }
            }

            this.hitX = i;
            if (i == -50) {
               x = this.rangeBounds[0].x;
               y = this.rangeBounds[0].y;
               h = this.rangeBounds[0].height;
               w = 0;
            } else {
               int toRow;
               int fromRow;
               if (i < startRow) {
                  fromRow = i;
                  toRow = endRow;
               } else {
                  fromRow = startRow;
                  toRow = i;
               }

               Rectangle cr = this.sheetView.computeCellRect(pageIndex, fromRow, startCol, false);
               x = cr.x;
               y = cr.y;
               cr = this.sheetView.computeCellRect(pageIndex, toRow, endCol, false);
               h = cr.y + cr.height - y;
               w = this.rangeBounds[0].width;
            }
         }

         // Only a changed outline updates the drag target, tip and repaint, so repeated events
         // over the same cell return false.
         if (x != this.lastRect.x || y != this.lastRect.y || w != this.lastRect.width || h != this.lastRect.height) {
            this.lastRect.setBounds(x, y, w, h);
            this.updateSelectionBounds();
            this.updateTip(pageIndex);
            this.repaintBounds(pageIndex);
            return true;
         } else {
            return false;
         }
      }
   }

   /**
    * Busy-view drag: follows the pointer's column or row, moves the active cell with it, stretches
    * activeRange through adjustSelection, and then either repaints the outline (active2) or
    * selects the stretched range at once.
    */
   private boolean updateDragEdgeFree(int pageIndex, int row, int col, int screenX, int screenY) {
      this.hitX = -1;
      this.hitY = -1;
      CellRange current = this.activeRange;
      int startRow = current.getStartRow();
      int endRow = current.getEndRow();
      int startCol = current.getStartColumn();
      int endCol = current.getEndColumn();
      Rectangle bounds = this.rangeBounds[0];
      if (bounds == null) {
         return false;
      } else {
         Point cellPt = SheetUtil.toPanePoint(this.sheetView, screenX, screenY);
         int edge = this.computeSnap(startRow, endRow, startCol, endCol, bounds, cellPt.x, cellPt.y);
         this.anchor2 = cellPt;
         if (edge == 0) {
            return false;
         } else {
            int i;
            int j;
            if (edge == 1) {
               i = col;
               boolean down = cellPt.x > bounds.x && cellPt.x < bounds.x + bounds.width;
               j = this.sheetView.computeRowScreenY(pageIndex, col, true);
               int size = this.sheetView.getRowHeightPixels(col);
               if (down) {
                  if (screenX < j + size / 2) {
                     --i;
                  } else if (screenX > j + size / 2) {
                     ++i;
                  }
               }

               if (i > 16383 || i == -2) {
                  i = 16383;
               }

               this.hitY = i;
               this.sheetView.setActiveCell(pageIndex, this.sheetView.getRowPixels(pageIndex), this.hitY);
            } else {
               i = row;
               boolean right = cellPt.y > bounds.y && cellPt.y < bounds.y + bounds.height;
               j = this.sheetView.computeColumnScreenX(pageIndex, row, true);
               int size = this.sheetView.getRowPixels(row);
               if (right) {
                  if (screenY < j + size / 2) {
                     --i;
                  } else if (screenY > j + size / 2) {
                     ++i;
                  }
               }

               if (i > 1048575 || i == -2) {
                  i = 1048575;
               }

               this.hitX = i;
               this.sheetView.setActiveCell(pageIndex, this.hitX, this.sheetView.getRowPadding(pageIndex));
            }

            this.adjustSelection(pageIndex, false);
            if (this.active2) {
               int minRow = this.activeRange.getStartRow();
               int maxRow = this.activeRange.getEndRow();
               int minCol = this.activeRange.getStartColumn();
               int maxCol = this.activeRange.getEndColumn();
               // A stretched range outside the sheet is dropped without a repaint.
               if (minRow < 0 || minCol < 0 || minRow > 1048575 || minCol > 16383 || maxRow < 0 || maxCol < 0 || maxRow > 1048575 || maxCol > 16383) {
                  return false;
               }

               this.activeRange = this.findOrCreateDoor(minRow, minCol, maxRow, maxCol);
               Rectangle r = this.toRectangle(this.activeRange);
               if (!r.equals(this.lastRect)) {
                  this.lastRect = r;
                  this.repaintBounds(pageIndex);
               }
            } else if (!this.activeRange.isSameRange(this.ranges[0])) {
               this.selectRangeNoScroll(this.activeRange, true);
            }

            return true;
         }
      }
   }

   /**
    * Asks AutoFillCommand for the fill text of activeRange, cut to 30 characters plus an ellipsis
    * and kept on one line; copy mode shows no tip.
    */
   private void updateTip(int pageIndex) {
      if (this.copyMode) {
         this.hideTip();
      } else {
         int useCount = 0;
         boolean useSelection;
         if (this.dirty) {
            useSelection = this.boundsChanged;
         } else if (this.active) {
            useSelection = true;
         } else {
            useSelection = this.boundsChanged;
         }

         this.tipText = AutoFillCommand.fillAndTakeText(this.sheetView.getSheet(), this.activeRange, useSelection);
         if (this.tipText != null && this.tipText.length() > 30) {
            this.tipText = this.tipText.substring(0, 30) + "...";
         }
      }

      if (this.tipText != null) {
         this.tipText = this.tipText.replace('\n', ' ');
         this.tipBounds.width = EBeanUtilities.getTextWidth(this.tipText, labelFont, 0, 0) + 4;
         this.positionTip(pageIndex);
      } else {
         this.hideTip();
      }
   }

   /**
    * Draws the drag outline in lastRect with a 3-pixel stroke: a horizontal bar with end ticks for
    * bit 0x200, a vertical bar for 0x100, otherwise a rectangle, shading the part of the original
    * range a fill drag has left out. An outline with no width is skipped unless an edge sits at
    * -50.
    */
   private void paintHandle(Graphics g, Rectangle rect, int pageWidth, boolean rtl) {
      if (rect.width == 0 && hitX != -50 && hitY != -50) {
          return;
      }
      Graphics2D gg = (Graphics2D)g;
      gg.setStroke(boldStroke);
      int hx = rect.x;
      if (rtl) {
         hx = pageWidth - hx - rect.width + 1;
      }
      int lx;
      if ((anchorIndex & 512) != 0) {
         gg.setColor(eventHandler.modernStyle ? UIConstants.C2019_SELECTED : Color.gray);
         lx = 1;
         gg.drawLine(hx - lx, rect.y - lx, hx - lx + rect.width, rect.y - lx);
         gg.drawLine(hx - lx, rect.y - 6, hx - lx, rect.y + 5);
         gg.drawLine(hx - lx + rect.width, rect.y - 6, hx - lx + rect.width, rect.y + 4);
      } else if ((anchorIndex & 256) != 0) {
         gg.setColor(eventHandler.modernStyle ? UIConstants.C2019_SELECTED : Color.gray);
         lx = 1;
         if (rtl) {
            gg.drawLine(hx, rect.y - lx, hx + 11, rect.y - lx);
            gg.drawLine(hx + 5, rect.y - lx, hx + 5, rect.y - lx + rect.height);
            gg.drawLine(hx, rect.y - lx + rect.height, hx + 11, rect.y - lx + rect.height);
         } else {
            gg.drawLine(hx - 6, rect.y - lx, hx + 5, rect.y - lx);
            gg.drawLine(hx - lx, rect.y - lx, hx - lx, rect.y - lx + rect.height);
            gg.drawLine(hx - 6, rect.y - lx + rect.height, hx + 5, rect.y - lx + rect.height);
         }
      } else {
          gg.setColor(eventHandler.modernStyle ? UIConstants.C2019_SELECTED : Color.gray);
          gg.drawRect(hx - 1, rect.y - 1, rect.width, rect.height);
          if (dragMode == 5 && insideSelection) {
              if (!eventHandler.modernStyle) {
                  gg.setXORMode(Color.WHITE);
              } else {
                  gg.setColor(new Color(0x80, 0x80, 0x80, 100));
              }
              int sx = rangeBounds[0].x;
              if (rtl) {
                  sx = pageWidth - sx - rangeBounds[0].width + 1;
              }
              // Shade the part of the original range that the drag has left out.
              int w2 = rangeBounds[0].width - rect.width;
              int h2 = rangeBounds[0].height - rect.height;
              int fx = h2 == 0 ? sx + rect.width : hx;
              int fy = w2 == 0 ? rangeBounds[0].y + rect.height : rect.y;
              int fw = w2 == 0 ? rect.width : w2;
              int fh = h2 == 0 ? rect.height : h2;
              gg.fillRect(fx, fy, fw, fh);
          }
      }

      gg.setStroke(selectionStroke);
   }

   /**
    * Qualified addresses include the sheet name and index; otherwise a plain A1 reference is
    * built.
    */
   private String formatRangeText(int startRow, int endRow, int startCol, int endCol) {
      String text = "";
      String text11;
      if (this.sheetView.getDocument().getOptions().isQualifiedAddress()) {
         int sheetIndex = this.sheetView.getEditTarget().getIndex();
         text11 = AddressFormat.formatAddress(startRow, endRow, startCol, endCol, this.sheetView.getEditTarget().getSheetName(), sheetIndex);
      } else {
         text11 = SheetUtils.getA1Reference(startRow, endRow, startCol, endCol);
      }

      return text11;
   }

   @Override
   public int getMaxRow() {
      return 1048575;
   }

   @Override
   public int getMaxColumn() {
      return 16383;
   }

   @Override
   public void setStyleFlags(int flags) {
      this.anchorIndex = flags > 0 ? this.anchorIndex | flags : this.anchorIndex & flags;
   }

   @Override
   public int getStyleFlags() {
      return this.anchorIndex;
   }

   public boolean isRowEdgeMoved() {
      return this.busy;
   }

   public boolean isColEdgeMoved() {
      return this.colEdgeMoved;
   }

   /**
    * Finds the data block around a cell, as expandRange grows it over the used area; if it crosses
    * AutoFilter tables, it is grown again within limits that keep it off tables above, below, left
    * and right of the cell. A block ending on the cell's row with no data in that row, or on its
    * column with none there, collapses to the cell.
    */
   public CellRange findRangeAt(SheetModel2 sheet, int startRow, int startCol) {
      CellRange range = expandRange(sheet, startRow, startCol, startRow, startCol, 0, 0, sheet.getLastRow(), sheet.getLastColumn());
      if (range.getRowCount() > 1 || range.getColumnCount() > 1) {
         TableStyleManager tsm = (TableStyleManager)sheet.getSheet().findEntry(10);
         if (tsm != null) {
            AutoFilter[] filters = tsm.findCellsIntersecting(sheet, new CellRange[]{range});
            if (filters != null) {
               Vector doorVector = new Vector();

               int i;
               for(i = filters.length - 1; i >= 0; --i) {
                  if (filters[i] != null) {
                     doorVector.add(filters[i].getRange());
                  }
               }

               if (!doorVector.isEmpty()) {
                  // Keep the range clear of the filtered ranges around the start cell.
                  i = range.getFirstRow();
                  int endRow = range.getLastRow();

                  CellRange tempRange;
                  int j;
                  for(j = doorVector.size() - 1; j >= 0; --j) {
                     tempRange = (CellRange)doorVector.get(j);
                     if (tempRange.getStartColumn() <= startCol && tempRange.getEndColumn() >= startCol) {
                        if (tempRange.getEndRow() < startRow) {
                           i = Math.max(i, tempRange.getEndRow() + 1);
                        }

                        if (tempRange.getStartRow() > startRow) {
                           endRow = Math.min(endRow, tempRange.getStartRow() - 1);
                        }
                     }
                  }

                  int startCol2 = range.getFirstColumn();
                  int endCol = range.getLastColumn();

                  for(j = doorVector.size() - 1; j >= 0; --j) {
                     tempRange = (CellRange)doorVector.get(j);
                     if (tempRange.getStartRow() <= endRow && tempRange.getEndRow() >= i) {
                        if (tempRange.getEndColumn() < startCol) {
                           startCol2 = Math.max(startCol2, tempRange.getEndColumn() + 1);
                        }

                        if (tempRange.getStartColumn() > startCol) {
                           endCol = Math.min(endCol, tempRange.getStartColumn() - 1);
                        }
                     }
                  }

                  tempRange = new CellRange(i, startCol2, endRow, endCol);
                  range = expandRange(sheet, startRow, startCol, startRow, startCol, tempRange.getFirstRow(), tempRange.getFirstColumn(), tempRange.getLastRow(), tempRange.getLastColumn());
               }
            }
         }
      }

      if (range.getRowCount() > 1 || range.getColumnCount() > 1) {
         if (range.getEndRow() == startRow) {
            boolean hasData = false;

            for(int j = range.getLastColumn(); j >= range.getFirstColumn(); --j) {
               CellData cellData = sheet.getCellObject(startRow, j);
               Object data = cellData == null ? null : cellData.getValue();
               if (data != null && !data.equals("")) {
                  hasData = true;
                  break;
               }
            }

            if (!hasData) {
               range = new CellRange(startRow, startCol, startRow, startCol);
            }
         }

         if (range.getEndColumn() == startCol) {
            boolean hasData = false;

            for(int j = range.getLastRow(); j >= range.getFirstRow(); --j) {
               CellData cellData = sheet.getCellObject(j, startCol);
               Object data = cellData == null ? null : cellData.getValue();
               if (data != null && !data.equals("")) {
                  hasData = true;
                  break;
               }
            }

            if (!hasData) {
               range = new CellRange(startRow, startCol, startRow, startCol);
               return range;
            }
         }
      }

      return range;
   }

   // Grows the range, within the given bounds, while neighbouring cells hold data; works in 1-based indices internally.
   private static CellRange expandRange(SheetModel2 sheet, int sr, int sc, int er, int ec, int sr2, int sc2, int er2, int ec2) {
      // Bounds that end before the start return the start range unchanged.
      if (er2 < sr || ec2 < sc) {
          return new CellRange(sr, sc, er, ec);
      }
      ++sr;
      ++sc;
      ++er;
      ++ec;
      ++sr2;
      ++sc2;
      ++er2;
      ++ec2;
      if (sheet != null) {
          CellGrid grids = sheet.getCellTable();
          if (sheet.getLastRow() > 0) {
              Vector spans = sheet.getSpanRanges();
              boolean c = false;
              // Each pass tries to grow right, down, left and up in turn; any growth repeats the
              // pass, since data reached on one side can open growth on another.
              while (!c) {
                  c = true;
                  int rr = sr > sr2 ? sr - 1 : sr;
                  while (ec < ec2) {
                      int cc = scanRowExtent(grids, rr, er, ec + 1, spans);
                      if (cc == 0) {
                          break;
                      }
                      ec += cc;
                      c = false;
                  }
                  rr = ec >= ec2 ? ec : ec + 1;
                  while (er < er2) {
                      int cc = scanColExtent(grids, sc, rr, er + 1, spans);
                      if (cc == 0) {
                          break;
                      }
                      er += cc;
                      c = false;
                  }
                  rr = er >= er2 ? er : er + 1;
                  while (sc > sc2) {
                      int cc = findFilledRow(grids, sr, rr, sc - 1, spans);
                      if (cc == 0) {
                          break;
                      }
                      sc -= cc;
                      c = false;
                  }
                  rr = sc > sc2 ? sc - 1 : sc;
                  while (sr > sr2) {
                      int cc = findFilledColumn(grids, rr, ec, sr - 1, spans);
                      if (cc == 0) {
                          break;
                      }
                      sr -= cc;
                      c = false;
                  }
              }
          }
      }
      // The result is clamped to the bounds and turned back into 0-based indices.
      if (sr < sr2) sr = sr2;
      if (sc < sc2) sc = sc2;
      if (er > er2) er = er2;
      if (ec > ec2) ec = ec2;
      return new CellRange(--sr, --sc, --er, --ec);
   }

   /**
    * Looks in rows i to endRow for the first filled cell in column c and returns how many columns
    * it adds, more than 1 when it starts a span; 0 when none is found.
    */
   private static int scanRowExtent(CellGrid grids, int i, int endRow, int c, Vector spans) {
       while (i <= endRow) {
           if (i > grids.getLastRow()) {
               break;
           }
           int endCol = grids.getLastColumn(i);
           if (endCol >= c) {
               if (grids.getCell(i, c) != null) {
                   int result = countFilledCells(grids, i, c, 2, spans);
                   if (result != 0) {
                       return result;
                   }
               }
           }
           i++;
       }
       return 0;
   }

   /**
    * In row, looks at columns i to toCol, limited to that row's last column, for the first filled
    * cell and returns how many rows it adds.
    */
   private static int scanColExtent(CellGrid grids, int i, int toCol, int row, Vector spans) {
       int endCol = grids.getLastColumn(row);
       if (endCol < 0) {
           return 0;
       }
       if (toCol > endCol) {
           toCol = endCol;
       }
       while (i <= toCol) {
           if (grids.getCell(row, i) != null) {
               int result = countFilledCells(grids, row, i, 1, spans);
               if (result != 0) {
                   return result;
               }
           }
           i++;
       }
   return 0;
   }

	/**
	 * 根据数据区计算要选中的列宽
	 */
	private static int findFilledRow(CellGrid data, int startRow, int endRow, int column, Vector cellRanges) {
		// Returns how many columns to add leftward (direction 3) for the first filled cell in
		// column within the rows; 0 when none.
		for (int row = startRow; row <= endRow && row <= data.getMaxRows(); row++) {
			if (data.getMaxColumn(row) >= column && data.getCell(row, column) != null) {
				int endc = countFilledCells(data, row, column, 3, cellRanges);
				if (endc != 0) {
					return endc;
				}
			}
		}
		return 0;

	}

	/**
	 * Returns how many rows to add upward (direction 0) for the first filled cell found; 0 when
	 * none.
	 */
	private static int findFilledColumn(CellGrid data, int startRow, int endRow, int column, Vector cellRanges) {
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
	 * Indices arrive 1-based. A cell in a span range takes the span's first cell: empty gives 0,
	 * otherwise the distance to the span's edge in direction (0 up, 1 down, 2 right, 3 left)
	 * counting the cell. Outside spans, non-empty content gives 1. Example: span columns 3 to 6,
	 * cell in column 4, direction 2: 6 - 4 + 1 = 3.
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
				return ((CellData) data.getCell(startRow + 1, startColumn + 1)).getContent() != null && !((CellData) data.getCell(startRow + 1, startColumn + 1)).getContent().equals("") ? 1 : 0;
			}
			return ((CellData) data.getCell(startRow + 1, startColumn + 1)).getContent() != null && !((CellData) data.getCell(startRow + 1, startColumn + 1)).getContent().equals("") ? 1 : 0;
		}
		return ((CellData) data.getCell(startRow, startColumn)).getContent() != null && !((CellData) data.getCell(startRow, startColumn)).getContent().equals("") ? 1 : 0;

	}

	/**
	 * Toggles between the anchor cell and the data block around it: several ranges, a one-cell
	 * block or a block already selected reset the selection; otherwise the block, or the
	 * AutoFilter table holding the selection, is selected and the view scrolled toward its far
	 * side.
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
			TableStyleManager mgr = (TableStyleManager) sheet.getSheet().findEntry(10);
			if (mgr != null) {
				AutoFilter table = mgr.findFirstCellOutside(sheet, anchorX, anchorY, temp.getLastRow(), temp.getLastColumn());
				if (table != null) {
					range = table.getRange();
					if (range.isSameRange(temp)) {
						resetSelection(true, false, false);
					} else if (range.contains(anchorX, anchorY, temp.getLastRow(), temp.getLastColumn())) {
						selectRangeAndCursor(range, anchorX, anchorY, true);
					} else {
						resetSelection(true, false, false);
					}
					return;
				}
			}

			range = findRangeAt(sheet, anchorX, anchorY);
			if (temp.getLastRow() > range.getLastRow() || temp.getLastColumn() > range.getLastColumn()) {
				range = new CellRange(anchorX, anchorY, anchorX, anchorY);
			}

		}

		if (range.getRowCount() == 1 && range.getColumnCount() == 1) {
			resetSelection(true, false, false);
		} else if (range.isSameRange(temp)) {
			resetSelection(true, false, false);
		} else {
			selectRangeAndCursor(range, anchorX, anchorY, true);

			// On the block's first row the view scrolls to show its last row, on its last row it
			// snaps to the first; columns work alike.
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

	/**
	 * Shares fillEnabled with the drag code, which sets it during a snapped drag and clears it on
	 * release.
	 */
	public void setVisible(boolean visible) {
		this.fillEnabled = visible;
	}

	public boolean isVisible() {
		return this.fillEnabled;
	}

	/**
	 * Turning active2 on stretches activeRange from the drag state, takes its rectangle as the
	 * outline and repaints; turning it off clears the drag state.
	 */
	public void setEditing(boolean edit) {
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
		// Runs a fill given as {range, mode, repeat counts}; null counts pass no matrix.
		if (arg instanceof Object[]) {
			Object[] params = (Object[]) arg;
			CellRange fillRange = (CellRange) params[0];
			int fillMode = ((Integer) params[1]).intValue();
			int[][] repeatCount = (int[][]) params[2];
			CellMatrix repCount = (repeatCount != null) ? CellMatrix.create(this.sheetView.getSheet(), repeatCount) : null;
			AutoFillCommand.doFill(this.sheetView.getSheet(), fillRange, fillMode, repCount, null);
		}
	}

	/**
	 * dragType: -1 at first, 1 after a numeric double-click fill source, 0 after a normal drag
	 * end, or the fill type chosen in handleMouseEvent.
	 */
	public int getHitIndex() {
		return this.dragType;
	}

	public boolean isResizing() {
		return this.autoScroll;
	}

	@Override
	public void dispose() {
		// Releases the model and drops references; no other method may be called afterwards.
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
		// Each cursor is created once and shared; with defaultCursorOnly the system default cursor
		// is used instead of the loaded image.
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

	/**
	 * Outlines bound with nested rectangles in the selection colour and fills the inside with the
	 * same colour at alpha 20; x is mirrored when reverseOrder is set.
	 */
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
			x = clipX - x - w + 1;
		}
		g2.drawRect(x, y, w - 2, h - 2);
		g2.drawRect(x, y, w - 2, h - 2);
		g2.drawRect(x + 1, y + 1, w - 4, h - 4);
		g2.drawRect(x + 1, y + 1, w - 4, h - 4);

		g.setColor(new Color(UIConstants.CELL_SELECTED_COLOR.getRed(), UIConstants.CELL_SELECTED_COLOR.getGreen(), UIConstants.CELL_SELECTED_COLOR.getBlue(), 20));
		g2.fill(new Rectangle(x + 2, y + 2, w - 6, h - 6));

	}

	/**
	 * 选择行或列
	 * 
	 * @param rowAndCol
	 *            true：选择行
	 */
	public void selectLine(int lineIndex, boolean rowAndCol) {
		// The line is added in front of the current ranges, as in selectCell(int, int), and
		// becomes the fixed corner for extendSelectionLine.
		CellRange r = new CellRange(0, 0, 0, 0);
		if (rowAndCol) {
			anchorX2 = lineIndex;
			anchorY2 = 0;
			r.setBounds(lineIndex, 0, lineIndex, 16383);
		} else {
			anchorX2 = 0;
			anchorY2 = lineIndex;
			r.setBounds(0, lineIndex, 1048575, lineIndex);
		}
		lastRange = r;
		applySelection(r);
	}

	/**
	 * Adds r in front of the current ranges and reselects them all, each grown over merges; the
	 * active index moves up by one so the same range stays active, or becomes the last when out of
	 * range. commitSelection(false) sends the change unless extendMode is set, then the old anchor
	 * is made the active cell again.
	 */
	private void applySelection(CellRange r) {
		Vector v = new Vector();
		v.add(r);
		CellRange[] rs = getRanges();
		for (CellRange range : rs) {
			v.add(range);
		}

		int x = anchorX;
		int y = anchorY;
		int ri = this.activeIndex + 1;
		int len = v.size();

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
		// The range from the fixed corner (anchorX2, anchorY2) to the cell replaces the first
		// range; a range equal to the last one applied is skipped, so repeated drag events over
		// one cell do nothing.
		CellRange r = findOrCreateDoor(anchorX2, anchorY2, row, col);
		if (r.isSameRange(lastRange)) {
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
			r.setBounds(Math.min(anchorX2, lineIndex), 0, Math.max(anchorX2, lineIndex), 16383);
		} else {
			r.setBounds(0, Math.min(anchorY2, lineIndex), 1048575, Math.max(anchorY2, lineIndex));
		}
		if (r.isSameRange(lastRange)) {
			return;
		}
		lastRange = r;
		applyExtension(r);
	}

	/**
	 * Same as applySelection, except that r replaces the first range instead of being added, and
	 * the active index stays as it is.
	 */
	private void applyExtension(CellRange r) {
		Vector v = new Vector();
		v.add(r);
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
			for (int j = trs.length - 1; j >= 0; j--) {
				if (trs[j] != null) {
					v.add(trs[j]);
				}
			}
		}
		if (v.size() == 0) {
			v.add(new CellRange(anchorX2, anchorY2, anchorX2, anchorY2));
		} else {
			last = v.size() - 1;
		}
		selectRangeList(v, last, true);
	}

	/**
	 * Returns up to four pieces of range outside sub: above it at full width, left and right of it
	 * within the shared rows, below it at full width; null for missing sides, and range alone when
	 * they do not meet. Example: rows 0-9, columns 0-9 minus rows 3-5, columns 3-5 leaves rows
	 * 0-2, rows 3-5 columns 0-2, rows 3-5 columns 6-9, and rows 6-9.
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

	/**
	 * Resets only the extension corner, lastRange and the first-range drawing flag; the model and
	 * ranges are left alone.
	 */
	public void clearSelection() {
		drawFirstRangeLast = false;
		anchorX2 = -1;
		anchorY2 = -1;
		lastRange = null;
	}
}
