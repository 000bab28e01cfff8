package app.sheet.view;

import emo.chart.control.ChartControl;
import emo.doors.CellRange;
import emo.doors.Document2;
import emo.ebeans.InstantBar;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.ObjectView;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.SheetContent;
import emo.system.AppContext2;
import emo.system.ShapeContextMenu;

import app.chart.interaction.CommentShape;
import app.chart.interaction.EmbeddedShapeView;
import app.filter.view.CellDropdown;
import app.filter.view.DropDownList;
import app.filter.view.RangeLayout;
import app.layout.region.ClickRegion;
import app.layout.region.PrecedentTracer;
import app.layout.region.RegionSnapshot;
import app.sheet.cellrender.SheetPanelUI;
import app.sheet.drawing2.AttributeTable;
import app.sheet.menu.ColumnHeader;
import app.sheet.menu.HeaderSelectionBar;
import app.sheet.menu.RowHeader;
import app.sheet.paste.SheetDropHandler;
import app.sheet.selection.BorderModel;
import app.sheet.selection.RangeSelector;
import app.sheet.subtotal.DocumentObserver;
import app.shape.edit.ShapeController;
import app.ui.autocomplete.SelectionHandler;
import app.ui.scroll.ScrollBar;
import g.a4.n.event.RangeEvent;
import g.a4.n.event.RangeListener;
import sheet.formula.text.FormulaUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * The on-screen panel of a spreadsheet: it shows one sheet of a workbook view at a time, cut into
 * up to four panes by a split or a freeze, and keeps the selection, the active cell, the zoom and
 * the cell editor of that window. Pane indexes: bit 0 set for the panes right of a vertical split,
 * bit 1 for those below a horizontal one; pane 0 always shows, the others only with a split.
 * It serves numeric requests of the editors it hosts as their {@link ObjectMediatorHub}.
 */
public class SheetView extends JComponent implements ObjectMediatorHub {

    /** The last row and column index of a sheet. */
    public static final int MAX_ROW = 1048575;
    public static final int MAX_COLUMN = 16383;

    /** Split flags of {@link #getZoomLevel()}: rows split, columns split, rows frozen, columns frozen. */
    public static final int SPLIT_ROWS = 1;
    public static final int SPLIT_COLUMNS = 2;
    public static final int FROZEN_ROWS = 4;
    public static final int FROZEN_COLUMNS = 8;

    /** Bits of {@link #getFlags()} that tell a rows split (0x80) and a columns split (0x40). */
    public static final int FLAG_COLUMNS_SPLIT = 0x40;
    public static final int FLAG_ROWS_SPLIT = 0x80;

    /** Width of the bar drawn between split panes. */
    public static final int SPLITTER_SIZE = 4;

    /** Default header sizes at 100%. */
    private static final int ROW_HEADER_WIDTH = 34;
    private static final int COLUMN_HEADER_HEIGHT = 20;

    /** Window ids handed out per workbook view: the first window of a view is 0. */
    private static final Map<SpreadsheetView, Integer> WINDOW_COUNT = new WeakHashMap<SpreadsheetView, Integer>();

    /** Flags of the background renderer (bit 1: high quality running, bit 2: low quality). */
    public int paintFlags;
    /** Paint state read by the panel UI; bits 0 and 1 hold back pending scroll painting. */
    public int paintFlags2;
    /** Set while the back buffer is out of date. */
    public boolean dirty;
    /** Set when mouse motion is taken by the view rather than its editor. */
    public boolean consumeMotion;
    /** Set when the window shows its sheet read-only. */
    public boolean readOnly;
    /** The chart data the window edits when it hosts an embedded chart sheet. */
    public Object chartData;
    /** The window that owns this view, once it is shown. */
    public Window ownerWindow;
    /** The sheet shown, as last activated. */
    public SheetModel2 sheet;

    private final AppContext2 context;
    private SpreadsheetView document;
    private int mode;
    private int viewMode;
    /** The on-disk cache of the window's images, which the background renderer writes. */
    final ImageCache backgroundSource;
    private final int viewId;

    private int sheetIndex;
    private final Map<Integer, AttributeTable> viewStates = new HashMap<Integer, AttributeTable>();

    private int flags;
    private int headerFlags;
    private int delayId;
    private int gridOffset;
    private int enterMode;
    private int referenceFlags;
    private int editFlags;
    private int status;
    private int pendingCursor = -1;
    private int dragState;
    private int highlightMode;
    private boolean highlightOn;
    private boolean busy;
    private boolean ready = true;
    private boolean closing;
    private boolean attached;
    private boolean zooming;
    private boolean panning;
    private boolean paintLocked;
    private boolean pendingRepaint;
    private boolean batchMode;
    private boolean referenceMode;
    private boolean formulaEditing;
    private boolean formulaMode;
    private boolean sheetNameEditing;
    private boolean gridFocused;
    private boolean cellFocus;
    private boolean editable = true;
    private boolean locked;
    private boolean inputVisible = true;
    private boolean trailingOffset = true;
    private boolean headersVisible = true;
    private boolean rightToLeft;
    private boolean composing;
    private boolean tracking;
    private boolean modeActive;
    private boolean hovering;
    private boolean committed = true;
    private boolean filterActive;
    private boolean popupVisible;

    /* The selection of the window. */
    private final Vector<CellRange> selection = new Vector<CellRange>();
    private int activeRow;
    private int activeColumn;
    private int anchorRow;
    private int anchorColumn;
    private int[] selectedIndexes = new int[0];
    private int selectionIndex;
    private int[] filterValues;
    private int[][] filterColumns;
    private int filterRow = -1;
    private int filterColumn = -1;
    private final List<RangeListener> rangeListeners = new ArrayList<RangeListener>();
    private RegionSnapshot rangeListener;
    private ClickRegion[] rangeBindings = new ClickRegion[0];
    private final Vector<CellRange> highlights = new Vector<CellRange>();

    /* The cell editor. */
    private ObjectView activeEditor;
    private boolean editing;
    private int editRow = -1;
    private int editColumn = -1;
    private Object editValue;
    private int lastAction;

    /* The parts of the window, made when first asked for. */
    private RowHeader rowHeader;
    private ColumnHeader columnHeader;
    private HeaderSelectionBar cornerHeader;
    private BorderModel selectionHandler;
    private RangeSelector rangeSelector;
    private FloatingObject selectionHelper;
    private PrecedentTracer precedentTracer;
    private SheetDropHandler dropHandler;
    private RangeLayout floatingBar;
    private CellDropdown headerModel;
    private DropDownList footerModel;
    private DocumentObserver documentObserver;
    private DocumentObserver hitHandler;
    private LinkedPairManager canvasListener;
    private ObjectStateController painter;
    private ScrollBar rowModel;
    /* The splitter boxes beside the vertical and the horizontal scroll bar, placed by the layout. */
    private final PaneRegion leftRegion = new PaneRegion();
    private final PaneRegion rightRegion = new PaneRegion();
    private ScrollBar columnModel;
    private InstantBarManager instantBarHost;
    private CommentShape selectionMediator;
    private ShapeController shapeController;
    private final List<Object> drawObjects = new ArrayList<Object>();
    private final Map<Integer, Object> requests = new HashMap<Integer, Object>();
    private BufferedImage backBuffer;

    public SheetView(SpreadsheetView document, int mode, int viewMode, AppContext2 context) {
        this(document, mode, viewMode, context, null);
    }

    public SheetView(SpreadsheetView document, int mode, int viewMode, AppContext2 context, ImageCache cache) {
        this.document = document;
        this.mode = mode;
        this.viewMode = viewMode;
        this.context = context;
        this.backgroundSource = cache;
        synchronized (WINDOW_COUNT) {
            Integer count = document == null ? null : WINDOW_COUNT.get(document);
            this.viewId = count == null ? 0 : count.intValue();
            if (document != null) {
                WINDOW_COUNT.put(document, Integer.valueOf(this.viewId + 1));
            }
        }
        this.sheetIndex = document == null ? 0 : Math.max(0, document.getActiveIndex());
        this.sheet = getEditTarget();
        this.selection.add(new CellRange(0, 0, 0, 0));
        setOpaque(true);
        setFocusable(true);
        setUI(SheetPanelUI.createUI(this));
    }

    /* ---------------------------------------------------------------- context and models */

    public AppContext2 getAppContext() {
        return context;
    }

    /** The workbook view this window shows. */
    public SpreadsheetView getSheet() {
        return document;
    }

    /** The workbook document behind the view. */
    public Document2 getDocument() {
        return document == null ? null : document.getDocument();
    }

    /** The sheet the window shows and edits. */
    public SheetModel2 getEditTarget() {
        Document2 doc = getDocument();
        if (doc == null || doc.getSheetCount() <= 0) {
            return sheet;
        }
        int index = Math.max(0, Math.min(sheetIndex, doc.getSheetCount() - 1));
        return doc.getSheetModel(index);
    }

    public SheetModel2 getEditingSheet() {
        return editing ? getEditTarget() : null;
    }

    /** The id of this window among the windows of its workbook view. */
    public int getActiveSheet() {
        return viewId;
    }

    /** The index of the sheet shown. */
    public int getSheetIndex() {
        return sheetIndex;
    }

    /** Shows the sheet of the given name, when the workbook holds one. */
    public void setActiveSheet(String name) {
        Document2 doc = getDocument();
        if (doc == null || name == null) {
            return;
        }
        for (int i = 0; i < doc.getSheetCount(); i++) {
            SheetModel2 model = doc.getSheetModel(i);
            if (model != null && name.equalsIgnoreCase(model.getName())) {
                activateSheet(i);
                return;
            }
        }
    }

    /** Shows the sheet at index and takes its window state. */
    public void activateSheet(int index) {
        Document2 doc = getDocument();
        if (doc != null && doc.getSheetCount() > 0) {
            index = Math.max(0, Math.min(index, doc.getSheetCount() - 1));
        }
        if (index != sheetIndex) {
            commitEdit();
        }
        sheetIndex = index;
        sheet = getEditTarget();
        AttributeTable state = getViewState();
        Vector ranges = state.getRanges(state.getCurrentIndex());
        selection.clear();
        if (ranges != null) {
            for (Object r : ranges) {
                if (r instanceof CellRange) {
                    selection.add((CellRange) r);
                }
            }
        }
        if (selection.isEmpty()) {
            selection.add(new CellRange(0, 0, 0, 0));
        }
        activeRow = state.getPositionRow(state.getCurrentIndex());
        activeColumn = state.getPositionColumn(state.getCurrentIndex());
        anchorRow = activeRow;
        anchorColumn = activeColumn;
        dirty = true;
        repaint();
    }

    public void setCurrentSheet(SheetModel2 model, int index) {
        this.sheet = model;
        activateSheet(index);
    }

    public String getSheetName() {
        SheetModel2 target = getEditTarget();
        return target == null ? "" : target.getName();
    }

    /** The indexes of the sheets selected together (the grouped tabs); the shown one when alone. */
    public int[] getSelectedIndexes() {
        return selectedIndexes.length == 0 ? new int[] {sheetIndex} : selectedIndexes.clone();
    }

    /** The sheet tabs of the window. */
    public SheetTabModel getSelectionModel() {
        if (tabModel == null) {
            tabModel = new SheetTabModel(this);
        }
        return tabModel;
    }

    private SheetTabModel tabModel;

    public void setSelectedIndexes(int[] indexes) {
        selectedIndexes = indexes == null ? new int[0] : indexes.clone();
    }

    /** The window state of the shown sheet: panes, split, zoom and selection of this window. */
    public AttributeTable getViewState() {
        return viewStateOf(sheetIndex);
    }

    /** The window state of the sheet at index, made when first asked for. */
    private AttributeTable viewStateOf(int index) {
        Document2 doc = getDocument();
        SheetModel2 target = index == sheetIndex ? getEditTarget()
                : doc != null && index >= 0 && index < doc.getSheetCount() ? doc.getSheetModel(index) : null;
        if (target instanceof SheetContent) {
            AttributeTable own = ((SheetContent) target).getAttributeTable(viewId);
            if (own != null) {
                return own;
            }
        }
        AttributeTable state = viewStates.get(Integer.valueOf(index));
        if (state == null) {
            state = new AttributeTable();
            state.setId(viewId);
            if (target != null) {
                state.bindSheet(target);
            }
            viewStates.put(Integer.valueOf(index), state);
        }
        return state;
    }

    /** The window state brought up to date with the size of the window, for painting. */
    public AttributeTable getAttributeTable() {
        AttributeTable state = getViewState();
        state.setViewArea(getRowHeaderWidth(), getColumnHeaderHeight(), getRightMargin(), getBottomMargin());
        for (int pane = 0; pane < 4; pane++) {
            if (state.getPane(pane) != null) {
                state.getPane(pane).setEndIndex(getRowPosition(pane));
            }
        }
        return state;
    }

    public int getMode() {
        return mode;
    }

    /** Steps the window to the given edit mode. */
    public void updateMode(int mode) {
        this.mode = mode;
        modeActive = mode > 0;
        repaint();
    }

    /** 0 for a window on a whole workbook, 1 for one limited in rows (an embedded sheet). */
    public int getDocumentMode() {
        return viewMode;
    }

    public int getDisplayMode(boolean printing) {
        return printing ? 0 : viewMode;
    }

    public boolean isEmbedded() {
        return viewMode != 0 || chartData != null;
    }

    public boolean hasCache() {
        return backgroundSource != null;
    }

    public ImageCache getCache() {
        return backgroundSource;
    }

    public boolean isAttached() {
        return attached;
    }

    public void setAttached(boolean attached) {
        this.attached = attached;
    }

    /* ---------------------------------------------------------------- zoom and split */

    /** The zoom factor of the window, 1 for 100%. */
    public float getZoom() {
        float scale = getViewState().getScale();
        return scale > 0 ? scale : 1f;
    }

    public void setZoom(float zoom) {
        if (zoom <= 0) {
            return;
        }
        getViewState().setScale(Math.max(0.1f, Math.min(4f, zoom)));
        dirty = true;
        updateEditorBounds();
        revalidate();
        repaint();
    }

    /** Sets the zoom in percent. */
    public void applyZoom2(int percent) {
        setZoom(percent / 100f);
    }

    /**
     * Sets how the window shows the sheets at the given indexes (0 the normal view, other kinds a
     * page view) and hands back the indexes of the sheets whose view kind changed, for undo.
     */
    public int[] applyZoomToSelection(int[] sheets, int kind) {
        if (sheets == null) {
            return new int[0];
        }
        int[] changed = new int[sheets.length];
        int n = 0;
        for (int index : sheets) {
            AttributeTable state = viewStateOf(index);
            if (state.getViewKind() != kind) {
                state.setViewKind(kind);
                changed[n++] = index;
                if (index == sheetIndex) {
                    dirty = true;
                    repaint();
                }
            }
        }
        int[] out = new int[n];
        System.arraycopy(changed, 0, out, 0, n);
        return out;
    }

    /** Zooms so that the whole selection fills the active pane. */
    public void applyFitZoom() {
        CellRange r = getSelectedRange();
        float zoom = getZoom();
        int pane = getGridIndex();
        int width = sumRowHeights(r.getStartColumn(), r.getEndColumn());
        int height = computeWidthRange(r.getStartRow(), r.getEndRow());
        Rectangle bounds = getPaneBounds(pane);
        if (width <= 0 || height <= 0 || bounds.width <= 0 || bounds.height <= 0) {
            return;
        }
        float fit = Math.min(bounds.width * zoom / width, bounds.height * zoom / height);
        setZoom(fit);
        scrollTo(pane, r.getStartRow(), r.getStartColumn());
    }

    public boolean isZooming() {
        return zooming;
    }

    public void setZooming(boolean zooming) {
        this.zooming = zooming;
    }

    /** The split flags of the window: {@link #SPLIT_ROWS}, {@link #SPLIT_COLUMNS}, {@link #FROZEN_ROWS}, {@link #FROZEN_COLUMNS}. */
    public int getZoomLevel() {
        return getViewState().getSplitFlags();
    }

    private boolean rowsSplit() {
        return (getZoomLevel() & (SPLIT_ROWS | FROZEN_ROWS)) != 0;
    }

    private boolean columnsSplit() {
        return (getZoomLevel() & (SPLIT_COLUMNS | FROZEN_COLUMNS)) != 0;
    }

    /** The number of panes that show: 1, 2 or 4. */
    public int getSplitCount() {
        return (rowsSplit() ? 2 : 1) * (columnsSplit() ? 2 : 1);
    }

    public boolean isFrozen() {
        return (getZoomLevel() & (FROZEN_ROWS | FROZEN_COLUMNS)) != 0;
    }

    /** The pane that holds the active cell. */
    public int getGridIndex() {
        int pane = getViewState().getCurrentIndex();
        return isPaneShown(pane) ? pane : 0;
    }

    /** The pane at the bottom right of those that show. */
    private int lastPane() {
        return (rowsSplit() ? 2 : 0) | (columnsSplit() ? 1 : 0);
    }

    private boolean isPaneShown(int pane) {
        if (pane < 0 || pane > 3) {
            return false;
        }
        return ((pane & 1) == 0 || columnsSplit()) && ((pane & 2) == 0 || rowsSplit());
    }

    /* ---------------------------------------------------------------- sizes of rows and columns */

    /** The width in pixels at the current zoom of a column; 0 when hidden. */
    public int getRowHeightPixels(int col) {
        SheetModel2 target = getEditTarget();
        if (target == null || col < 0 || col > MAX_COLUMN) {
            return 0;
        }
        if (target.isColumnHidden(col)) {
            return 0;
        }
        int width = target.getWidthAt(col);
        if (width < 0) {
            width = target.getColumnWidthDefault();
        }
        return Math.round(width * getZoom());
    }

    /** The height in pixels at the current zoom of a row; 0 when hidden. */
    public int getRowPixels(int row) {
        SheetModel2 target = getEditTarget();
        if (target == null || row < 0 || row > MAX_ROW) {
            return 0;
        }
        if (target.isRowHidden(row)) {
            return 0;
        }
        int height = target.getRowHeight(row);
        if (height < 0) {
            height = target.getDefaultRowHeight();
        }
        return Math.round(height * getZoom());
    }

    public float getRowHeightPrecise(int row) {
        SheetModel2 target = getEditTarget();
        if (target == null || row < 0 || target.isRowHidden(row)) {
            return 0f;
        }
        return target.getRowHeight(row) * getZoom();
    }

    public int getActiveRowHeight() {
        return getRowPixels(activeRow);
    }

    /** The width of the columns from c1 to c2, both included. */
    public int sumRowHeights(int c1, int c2) {
        int from = Math.max(0, Math.min(c1, c2));
        int to = Math.min(MAX_COLUMN, Math.max(c1, c2));
        int width = 0;
        for (int c = from; c <= to; c++) {
            width += getRowHeightPixels(c);
        }
        return width;
    }

    /** The height of the rows from r1 to r2, both included. */
    public int computeWidthRange(int r1, int r2) {
        int from = Math.max(0, Math.min(r1, r2));
        int to = Math.min(MAX_ROW, Math.max(r1, r2));
        int height = 0;
        for (int r = from; r <= to; r++) {
            height += getRowPixels(r);
        }
        return height;
    }

    /** The distance in pixels from the left edge of column 0 to that of col. */
    public int getScrollOffset(int col) {
        return col <= 0 ? 0 : sumRowHeights(0, col - 1);
    }

    private int rowOffset(int row) {
        return row <= 0 ? 0 : computeWidthRange(0, row - 1);
    }

    /** Pixels from the first column to col, negative when col lies before first. */
    private int columnDistance(int first, int col) {
        if (col >= first) {
            return col == first ? 0 : sumRowHeights(first, col - 1);
        }
        return -sumRowHeights(col, first - 1);
    }

    private int rowDistance(int first, int row) {
        if (row >= first) {
            return row == first ? 0 : computeWidthRange(first, row - 1);
        }
        return -computeWidthRange(row, first - 1);
    }

    /** The default column width (axis 0) or row height (axis 1) in pixels. */
    public int getCellSpacing(int axis) {
        SheetModel2 target = getEditTarget();
        if (target == null) {
            return 0;
        }
        int size = axis == 0 ? target.getColumnWidthDefault() : target.getDefaultRowHeight();
        return Math.round(size * getZoom());
    }

    /** The inner margin of a cell in pixels, across (axis 0) or down (axis 1). */
    public int getCellMargin(int axis) {
        return Math.max(1, Math.round((axis == 0 ? 2 : 1) * getZoom()));
    }

    /* ---------------------------------------------------------------- headers and panes */

    public boolean isHeadersVisible() {
        return headersVisible;
    }

    public void setHeadersVisible(boolean visible) {
        headersVisible = visible;
        revalidate();
        repaint();
    }

    public int getRowHeaderWidth() {
        if (!headersVisible) {
            return 0;
        }
        int digits = Math.max(3, String.valueOf(getRowPosition(rowsSplit() ? 2 : 0) + 1).length());
        return Math.round((ROW_HEADER_WIDTH + (digits - 3) * 7) * Math.max(getZoom(), 0.5f));
    }

    public int getColumnHeaderHeight() {
        return headersVisible ? Math.round(COLUMN_HEADER_HEIGHT * Math.max(getZoom(), 0.5f)) : 0;
    }

    /** The width of the cell area. */
    public int getRightMargin() {
        return Math.max(0, getWidth() - getRowHeaderWidth());
    }

    /** The height of the cell area. */
    public int getBottomMargin() {
        return Math.max(0, getHeight() - getColumnHeaderHeight());
    }

    /** The screen position of the cell area, for popups placed over it. */
    public int getViewX() {
        return isShowing() ? getLocationOnScreen().x + getRowHeaderWidth() : getRowHeaderWidth();
    }

    public int getViewY() {
        return isShowing() ? getLocationOnScreen().y + getColumnHeaderHeight() : getColumnHeaderHeight();
    }

    private int gap(boolean frozen) {
        return frozen ? 1 : SPLITTER_SIZE;
    }

    /** The x of the vertical split line; the left edge of the cells when there is none. */
    public int getSplitX() {
        AttributeTable state = getViewState();
        int flagsNow = state.getSplitFlags();
        int x0 = getRowHeaderWidth();
        if ((flagsNow & FROZEN_COLUMNS) != 0) {
            return x0 + columnDistance(state.getLeftColumn(0), state.getFrozenColumn());
        }
        if ((flagsNow & SPLIT_COLUMNS) != 0) {
            return x0 + Math.max(0, state.getVerticalSplit());
        }
        return x0;
    }

    /** The y of the horizontal split line; the top edge of the cells when there is none. */
    public int getSplitY() {
        AttributeTable state = getViewState();
        int flagsNow = state.getSplitFlags();
        int y0 = getColumnHeaderHeight();
        if ((flagsNow & FROZEN_ROWS) != 0) {
            return y0 + rowDistance(state.getTopRow(0), state.getFrozenRow());
        }
        if ((flagsNow & SPLIT_ROWS) != 0) {
            return y0 + Math.max(0, state.getHorizontalSplit());
        }
        return y0;
    }

    /** The height of the panes above the horizontal split. */
    public int getTopGridHeight() {
        return rowsSplit() ? getSplitY() - getColumnHeaderHeight() : 0;
    }

    public int getPaneLeft(int pane) {
        if ((pane & 1) == 0 || !columnsSplit()) {
            return getRowHeaderWidth();
        }
        return getSplitX() + gap((getZoomLevel() & FROZEN_COLUMNS) != 0);
    }

    public int getPaneTop(int pane) {
        if ((pane & 2) == 0 || !rowsSplit()) {
            return getColumnHeaderHeight();
        }
        return getSplitY() + gap((getZoomLevel() & FROZEN_ROWS) != 0);
    }

    public int getPaneRight(int pane) {
        if ((pane & 1) == 0 && columnsSplit()) {
            return getSplitX();
        }
        return (pane & 1) != 0 && !columnsSplit() ? getPaneLeft(pane) : Math.max(getPaneLeft(pane), getWidth());
    }

    public int getPaneBottom(int pane) {
        if ((pane & 2) == 0 && rowsSplit()) {
            return getSplitY();
        }
        return (pane & 2) != 0 && !rowsSplit() ? getPaneTop(pane) : Math.max(getPaneTop(pane), getHeight());
    }

    public Rectangle getPaneBounds(int pane) {
        pane = pane & 3;
        int x = getPaneLeft(pane);
        int y = getPaneTop(pane);
        return new Rectangle(x, y, Math.max(0, getPaneRight(pane) - x), Math.max(0, getPaneBottom(pane) - y));
    }

    public java.awt.Dimension getViewportSize(int pane) {
        Rectangle r = getPaneBounds(pane);
        return new java.awt.Dimension(r.width, r.height);
    }

    /** The frozen part of the window: the panes left of and above the freeze lines. */
    public Rectangle getFrozenArea(int pane) {
        Rectangle r = getPaneBounds(pane);
        if ((getZoomLevel() & FROZEN_COLUMNS) != 0 && (pane & 1) != 0) {
            r = r.union(getPaneBounds(pane & 2));
        }
        if ((getZoomLevel() & FROZEN_ROWS) != 0 && (pane & 2) != 0) {
            r = r.union(getPaneBounds(pane & 1));
        }
        return r;
    }

    /** The width of a pane. */
    public int getRowSize(int pane) {
        return getPaneBounds(pane).width;
    }

    /** The height of a pane. */
    public int getColumnSize(int pane) {
        return getPaneBounds(pane).height;
    }

    /** The width (axis 0) or height (axis 1) of a pane. */
    public int getViewportOffset(int axis, int pane) {
        return axis == 0 ? getRowSize(pane) : getColumnSize(pane);
    }

    /** The splitter space left of a pane. */
    public int computeShrinkFlag(int pane) {
        return (pane & 1) != 0 && columnsSplit() ? gap((getZoomLevel() & FROZEN_COLUMNS) != 0) : 0;
    }

    /** The splitter space above a pane. */
    public int computeWrapFlags(int pane) {
        return (pane & 2) != 0 && rowsSplit() ? gap((getZoomLevel() & FROZEN_ROWS) != 0) : 0;
    }

    /** The pixels of a pane left over after its last whole column. */
    public int getExtraWidth(int pane) {
        int x = getPaneLeft(pane);
        int right = getPaneRight(pane);
        for (int c = getRowPadding(pane); c <= MAX_COLUMN && x < right; c++) {
            int w = getRowHeightPixels(c);
            if (x + w > right) {
                break;
            }
            x += w;
        }
        return Math.max(0, right - x);
    }

    /** The pixels of a pane left over after its last whole row. */
    public int getExtraHeight(int pane) {
        int y = getPaneTop(pane);
        int bottom = getPaneBottom(pane);
        for (int r = getPaneStartRow(pane); r <= MAX_ROW && y < bottom; r++) {
            int h = getRowPixels(r);
            if (y + h > bottom) {
                break;
            }
            y += h;
        }
        return Math.max(0, bottom - y);
    }

    /* ---------------------------------------------------------------- first and last cells of the panes */

    /** The first row a pane shows. */
    public int getPaneStartRow(int pane) {
        pane &= 3;
        AttributeTable state = getViewState();
        int row = state.getTopRow(pane);
        if ((state.getSplitFlags() & FROZEN_ROWS) != 0) {
            row = (pane & 2) == 0 ? state.getTopRow(0) : Math.max(row, state.getFrozenRow());
        }
        return Math.max(0, Math.min(row, MAX_ROW));
    }

    /** The first column a pane shows. */
    public int getRowPadding(int pane) {
        pane &= 3;
        AttributeTable state = getViewState();
        int col = state.getLeftColumn(pane);
        if ((state.getSplitFlags() & FROZEN_COLUMNS) != 0) {
            col = (pane & 1) == 0 ? state.getLeftColumn(0) : Math.max(col, state.getFrozenColumn());
        }
        return Math.max(0, Math.min(col, MAX_COLUMN));
    }

    public int getSheetTopRow() {
        return getPaneStartRow(getGridIndex());
    }

    public void setSheetTopRow(int row) {
        scrollTo(getGridIndex(), row, getRowPadding(getGridIndex()));
    }

    /** The last row a pane shows, even in part. */
    public int getRowPosition(int pane) {
        int bottom = getPaneBottom(pane);
        int y = getPaneTop(pane);
        int row = getPaneStartRow(pane);
        while (row < MAX_ROW) {
            y += getRowPixels(row);
            if (y >= bottom) {
                break;
            }
            row++;
        }
        return row;
    }

    /** The last column a pane shows, even in part. */
    public int getColumnPosition(int pane) {
        int right = getPaneRight(pane);
        int x = getPaneLeft(pane);
        int col = getRowPadding(pane);
        while (col < MAX_COLUMN) {
            x += getRowHeightPixels(col);
            if (x >= right) {
                break;
            }
            col++;
        }
        return col;
    }

    /** The pixels scrolled past in a pane, across. */
    public int getLeadingSize(int pane) {
        return getScrollOffset(getRowPadding(pane));
    }

    /** The pixels scrolled past in a pane, down. */
    public int getEdgeSize(int pane) {
        return rowOffset(getPaneStartRow(pane));
    }

    public int getScrollX() {
        return getLeadingSize(getGridIndex());
    }

    public int getScrollY() {
        return getEdgeSize(getGridIndex());
    }

    /* ---------------------------------------------------------------- cell positions */

    /** The x of the left edge of col in a pane; with clip, kept inside the pane. */
    public int computeRowScreenY(int pane, int col, boolean clip) {
        int x = getPaneLeft(pane) + columnDistance(getRowPadding(pane), col);
        return clip ? Math.max(getPaneLeft(pane), Math.min(x, getPaneRight(pane))) : x;
    }

    /** The y of the top edge of row in a pane; with clip, kept inside the pane. */
    public int computeColumnScreenX(int pane, int row, boolean clip) {
        int y = getPaneTop(pane) + rowDistance(getPaneStartRow(pane), row);
        return clip ? Math.max(getPaneTop(pane), Math.min(y, getPaneBottom(pane))) : y;
    }

    /** The x of col in the pane that shows it. */
    public int getColumnScreenX(int col) {
        return computeRowScreenY(paneOf(activeRow, col), col, false);
    }

    /** The y of row in the pane that shows it. */
    public int getRowScreenY(int row) {
        return computeColumnScreenX(paneOf(row, activeColumn), row, false);
    }

    /** The right edge of col, in the active pane or (with frozen) in the pane that shows it. */
    public int getColumnEndPosition(int col, boolean frozen) {
        int pane = frozen ? paneOf(activeRow, col) : getGridIndex();
        return computeRowScreenY(pane, col, false) + getRowHeightPixels(col);
    }

    public int getRowEndPosition(int row, boolean frozen) {
        int pane = frozen ? paneOf(row, activeColumn) : getGridIndex();
        return computeColumnScreenX(pane, row, false) + getRowPixels(row);
    }

    /** The pane that shows a cell. */
    public int paneOf(int row, int col) {
        AttributeTable state = getViewState();
        int pane = 0;
        if ((state.getSplitFlags() & FROZEN_ROWS) != 0 ? row >= state.getFrozenRow()
                : (state.getSplitFlags() & SPLIT_ROWS) != 0 && (getGridIndex() & 2) != 0) {
            pane |= 2;
        }
        if ((state.getSplitFlags() & FROZEN_COLUMNS) != 0 ? col >= state.getFrozenColumn()
                : (state.getSplitFlags() & SPLIT_COLUMNS) != 0 && (getGridIndex() & 1) != 0) {
            pane |= 1;
        }
        return pane;
    }

    /** The bounds of a cell in a pane, widened to the merged range that holds it. */
    public Rectangle computeCellRect(int pane, int row, int col, boolean merged) {
        return fillCellRect(new Rectangle(), pane, row, col, merged);
    }

    /** Sets rect to the bounds of a cell in a pane and returns it; a new rectangle when rect is null. */
    public Rectangle fillCellRect(Rectangle rect, int pane, int row, int col, boolean merged) {
        if (rect == null) {
            rect = new Rectangle();
        }
        CellRange r = merged ? getCellAt(row, col) : new CellRange(row, col, row, col);
        rect.x = computeRowScreenY(pane, r.getStartColumn(), false);
        rect.y = computeColumnScreenX(pane, r.getStartRow(), false);
        rect.width = sumRowHeights(r.getStartColumn(), r.getEndColumn());
        rect.height = computeWidthRange(r.getStartRow(), r.getEndRow());
        return rect;
    }

    /** The bounds of a cell in the pane that shows it. */
    public Rectangle getCellBounds(int row, int col) {
        return computeCellRect(paneOf(row, col), row, col, true);
    }

    /* ---------------------------------------------------------------- cells at a point */

    /** The row at y in a pane; with inside, -1 for a y outside the pane. */
    public int locateCell(int pane, int y, boolean inside) {
        if (inside && (y < getPaneTop(pane) || y >= getPaneBottom(pane))) {
            return -1;
        }
        int row = getPaneStartRow(pane);
        int top = getPaneTop(pane);
        if (y < top) {
            while (row > 0 && y < top) {
                row--;
                top -= getRowPixels(row);
            }
            return row;
        }
        while (row < MAX_ROW) {
            int h = getRowPixels(row);
            if (y < top + h) {
                break;
            }
            top += h;
            row++;
        }
        return row;
    }

    /** The column at x in a pane; with inside, -1 for an x outside the pane. */
    public int findRowIndexAt(int pane, int x, boolean inside) {
        if (inside && (x < getPaneLeft(pane) || x >= getPaneRight(pane))) {
            return -1;
        }
        int col = getRowPadding(pane);
        int left = getPaneLeft(pane);
        if (x < left) {
            while (col > 0 && x < left) {
                col--;
                left -= getRowHeightPixels(col);
            }
            return col;
        }
        while (col < MAX_COLUMN) {
            int w = getRowHeightPixels(col);
            if (x < left + w) {
                break;
            }
            left += w;
            col++;
        }
        return col;
    }

    /** The pane under a point of the window. */
    public int paneAt(int x, int y) {
        for (int pane = 0; pane < 4; pane++) {
            if (isPaneShown(pane) && getPaneBounds(pane).contains(x, y)) {
                return pane;
            }
        }
        return getGridIndex();
    }

    public int getColumnIndexAt(int x) {
        return findRowIndexAt(paneAt(x, getPaneTop(getGridIndex())), x, false);
    }

    public int getRowIndexAt(int y) {
        return locateCell(paneAt(getPaneLeft(getGridIndex()), y), y, false);
    }

    /* ---------------------------------------------------------------- scrolling */

    /** Scrolls a pane so that its first row and column are row and col. */
    public void scrollTo(int pane, int row, int col) {
        pane &= 3;
        AttributeTable state = getViewState();
        row = Math.max(0, Math.min(row, MAX_ROW));
        col = Math.max(0, Math.min(col, MAX_COLUMN));
        // Panes beside each other scroll their rows together, panes above each other their columns;
        // the frozen panes do not scroll.
        if ((state.getSplitFlags() & FROZEN_ROWS) == 0 || (pane & 2) != 0) {
            state.setTopRow(pane, row);
            state.setTopRow(pane ^ 1, row);
        }
        if ((state.getSplitFlags() & FROZEN_COLUMNS) == 0 || (pane & 1) != 0) {
            state.setFirstColumn(pane, col);
            state.setFirstColumn(pane ^ 2, col);
        }
        dirty = true;
        updateEditorBounds();
        repaint();
    }

    public void scrollTo(int row, int col) {
        scrollTo(getGridIndex(), row, col);
    }

    /** Scrolls a pane by rows and columns; false when it is already at the edge. */
    public boolean scrollBy(int pane, int rows, int cols) {
        int row = getPaneStartRow(pane);
        int col = getRowPadding(pane);
        int newRow = Math.max(0, Math.min(MAX_ROW, row + rows));
        int newCol = Math.max(0, Math.min(MAX_COLUMN, col + cols));
        if (newRow == row && newCol == col) {
            return false;
        }
        scrollTo(pane, newRow, newCol);
        return true;
    }

    /**
     * Scrolls the pane of mode (its low two bits) to a first row and column; the pixel offsets into
     * them are not kept, as panes scroll by whole cells.
     */
    public void setCellExtent(int mode, int row, int rowOffset, int col, int colOffset) {
        scrollTo(mode & 3, row, col);
    }

    /** Scrolls the pane of a cell until the cell shows whole. */
    public void scrollToCell(int pane, int row, int col) {
        pane &= 3;
        int firstRow = getPaneStartRow(pane);
        int firstCol = getRowPadding(pane);
        int newRow = firstRow;
        int newCol = firstCol;
        if (row < firstRow) {
            newRow = row;
        } else if ((getZoomLevel() & FROZEN_ROWS) == 0 || (pane & 2) != 0) {
            while (newRow < row && computeColumnScreenX(pane, row, false) - rowDistance(firstRow, newRow) + getRowPixels(row) > getPaneBottom(pane)) {
                newRow++;
            }
        }
        if (col < firstCol) {
            newCol = col;
        } else if ((getZoomLevel() & FROZEN_COLUMNS) == 0 || (pane & 1) != 0) {
            while (newCol < col && computeRowScreenY(pane, col, false) - columnDistance(firstCol, newCol) + getRowHeightPixels(col) > getPaneRight(pane)) {
                newCol++;
            }
        }
        if (newRow != firstRow || newCol != firstCol) {
            scrollTo(pane, newRow, newCol);
        }
    }

    public void scrollToVisible(int row, int col) {
        scrollToCell(paneOf(row, col), row, col);
    }

    public void scrollToCell() {
        scrollToVisible(activeRow, activeColumn);
    }

    /** Scrolls so that a cell becomes the first one of its pane. */
    public void snapToStart(int row, int col) {
        scrollTo(paneOf(row, col), row, col);
    }

    /** The rows (axis 1) or columns (axis 0) that one page of a pane scrolls, from index on. */
    public int getScrollStep(int axis, int pane, int index) {
        int count = 0;
        if (axis == 0) {
            int width = getRowSize(pane);
            for (int c = index; c <= MAX_COLUMN && width > 0; c++, count++) {
                width -= getRowHeightPixels(c);
            }
        } else {
            int height = getColumnSize(pane);
            for (int r = index; r <= MAX_ROW && height > 0; r++, count++) {
                height -= getRowPixels(r);
            }
        }
        return Math.max(1, count - 1);
    }

    /** The number of cells shown in a pane between two indexes of one axis (0 columns, 1 rows). */
    public int countCellsInRange(int axis, int from, int to) {
        int count = 0;
        for (int i = Math.min(from, to); i <= Math.max(from, to); i++) {
            if ((axis == 0 ? getRowHeightPixels(i) : getRowPixels(i)) > 0) {
                count++;
            }
        }
        return count;
    }

    /** Splits the window at a cell: rows above row and columns left of col; freeze keeps them fixed. */
    public void setSplit(int row, int col, boolean freeze) {
        AttributeTable state = getViewState();
        int flagsNow = 0;
        if (row > 0) {
            flagsNow |= freeze ? FROZEN_ROWS : SPLIT_ROWS;
        }
        if (col > 0) {
            flagsNow |= freeze ? FROZEN_COLUMNS : SPLIT_COLUMNS;
        }
        int top = getPaneStartRow(getGridIndex());
        int left = getRowPadding(getGridIndex());
        state.setFrozen(row, col);
        state.setSplitPositions(row > 0 ? rowDistance(top, row) : 0, col > 0 ? columnDistance(left, col) : 0);
        state.setSplitFlags(flagsNow);
        for (int pane = 0; pane < 4; pane++) {
            state.setTopRow(pane, (pane & 2) != 0 && freeze ? Math.max(row, top) : top);
            state.setFirstColumn(pane, (pane & 1) != 0 && freeze ? Math.max(col, left) : left);
        }
        dirty = true;
        repaint();
    }

    public void setFrozen(boolean frozen) {
        if (frozen) {
            setSplit(activeRow, activeColumn, true);
        } else {
            setSplit(0, 0, false);
        }
    }

    /* ---------------------------------------------------------------- the active cell and the selection */

    /** The active row (the callers read the cell as row, column). */
    public int getColumnStart() {
        return activeRow;
    }

    /** The active column. */
    public int getColumnCount() {
        return activeColumn;
    }

    public int getAnchorRow() {
        return anchorRow;
    }

    public int getBaseColumn() {
        return anchorColumn;
    }

    /** The number of rows of the selected range. */
    public int getRowTotal() {
        CellRange r = getSelectedRange();
        return r.getEndRow() - r.getStartRow() + 1;
    }

    /** Makes a cell of a pane the active one and selects it alone. */
    public void setActiveCell(int pane, int row, int col) {
        row = Math.max(0, Math.min(row, MAX_ROW));
        col = Math.max(0, Math.min(col, MAX_COLUMN));
        if (isPaneShown(pane)) {
            getViewState().setCurrentIndex(pane);
        }
        activeRow = anchorRow = row;
        activeColumn = anchorColumn = col;
        selection.clear();
        selection.add(getCellAt(row, col));
        storeSelection();
        fireRangeChanged();
        repaint();
    }

    public void setActiveColumn(int col) {
        setActiveCell(getGridIndex(), activeRow, col);
    }

    /** Moves the active cell to a cell of the sheet at index. */
    public void moveCursor(int sheetIndex, int row, int col) {
        if (sheetIndex != this.sheetIndex) {
            activateSheet(sheetIndex);
        }
        setActiveCell(paneOf(row, col), row, col);
        scrollToVisible(row, col);
    }

    /** Moves the active cell to the row and column of a cell, keeping the pane. */
    public void focusCell(int pane) {
        setActiveCell(pane, activeRow, activeColumn);
        requestFocusInWindow();
    }

    /** Selects the active cell again when nothing is being edited. */
    public void selectCellIfIdle(int pane) {
        if (!editing && !busy) {
            setActiveCell(pane, activeRow, activeColumn);
        }
    }

    public void focusCellIfIdle(int pane) {
        if (!editing && !busy) {
            focusCell(pane);
        }
    }

    /** The merged range that holds a cell, or the cell alone. */
    public CellRange getCellAt(int row, int col) {
        CellRange merged = getMergedRange(row, col);
        return merged != null ? merged : new CellRange(row, col, row, col);
    }

    /** The merged range that holds a cell, null when none does. */
    public CellRange getMergedRange(int row, int col) {
        SheetModel2 target = getEditTarget();
        Vector merged = target == null ? null : target.getMergedRanges();
        if (merged != null) {
            for (Object o : merged) {
                if (o instanceof CellRange && ((CellRange) o).contains(row, col)) {
                    return new CellRange((CellRange) o);
                }
            }
        }
        return null;
    }

    /** The range selected last (the one that holds the active cell). */
    public CellRange getSelectedRange() {
        if (selection.isEmpty()) {
            return new CellRange(activeRow, activeColumn, activeRow, activeColumn);
        }
        int index = Math.max(0, Math.min(selectionIndex, selection.size() - 1));
        return selection.get(index);
    }

    /** The selected ranges, a copy. */
    public Vector getSelectedDoors() {
        return new Vector<CellRange>(selection);
    }

    public CellRange[] getSelectedRegion() {
        return selection.toArray(new CellRange[selection.size()]);
    }

    /** The selected range as {start row, start column, end row, end column}. */
    public int[] getSelectionRange() {
        CellRange r = getSelectedRange();
        return new int[] {r.getStartRow(), r.getStartColumn(), r.getEndRow(), r.getEndColumn()};
    }

    /** The selected ranges in A1 form, parted by commas. */
    public String getSelectionName() {
        StringBuilder sb = new StringBuilder();
        for (CellRange r : selection) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(formatRef(r.getStartRow(), r.getStartColumn(), r.getEndRow(), r.getEndColumn()));
        }
        return sb.toString();
    }

    /** The A1 reference of a range; a single cell gives one cell reference. */
    public String formatRef(int row1, int col1, int row2, int col2) {
        String first = game.commonkit.SheetUtils.getColumnName(new StringBuffer(), col1) + (row1 + 1);
        if (row1 == row2 && col1 == col2) {
            return first;
        }
        return first + ':' + game.commonkit.SheetUtils.getColumnName(new StringBuffer(), col2) + (row2 + 1);
    }

    public boolean isSelectionEmpty() {
        return selection.isEmpty();
    }

    /** 2 when the whole sheet is selected, 1 for whole rows or columns, 0 for cells. */
    public int getSelectionKind() {
        CellRange r = getSelectedRange();
        boolean rows = r.getStartColumn() == 0 && r.getEndColumn() >= MAX_COLUMN;
        boolean cols = r.getStartRow() == 0 && r.getEndRow() >= MAX_ROW;
        return rows && cols ? 2 : rows || cols ? 1 : 0;
    }

    public int getSelectionIndex() {
        return selectionIndex;
    }

    public void setSelectionIndex(int index) {
        selectionIndex = Math.max(0, index);
    }

    /** Replaces the selection; the active cell goes to the start of the last range. */
    public void setSelectionRanges(Vector<CellRange> ranges) {
        setSelectionSilently(ranges);
        fireRangeChanged();
        repaint();
    }

    private void setSelectionSilently(Vector ranges) {
        selection.clear();
        if (ranges != null) {
            for (Object o : ranges) {
                if (o instanceof CellRange) {
                    selection.add(new CellRange((CellRange) o));
                }
            }
        }
        if (selection.isEmpty()) {
            selection.add(getCellAt(activeRow, activeColumn));
        }
        selectionIndex = selection.size() - 1;
        CellRange last = selection.lastElement();
        if (!last.contains(activeRow, activeColumn)) {
            activeRow = anchorRow = last.getStartRow();
            activeColumn = anchorColumn = last.getStartColumn();
        }
        storeSelection();
    }

    /** Selects the ranges given by pairs of start and end rows and start and end columns. */
    public void setSelection(int[] rows, int[] cols) {
        setSelectionSilently(rows, cols);
        fireRangeChanged();
        repaint();
    }

    public void setSelectionSilently(int[] rows, int[] cols) {
        Vector<CellRange> ranges = new Vector<CellRange>();
        if (rows != null && cols != null) {
            for (int i = 0; i + 1 < rows.length && i + 1 < cols.length; i += 2) {
                ranges.add(new CellRange(rows[i], cols[i], rows[i + 1], cols[i + 1]));
            }
        }
        setSelectionSilently(ranges);
    }

    /** Adds a range to the selection and makes it the current one. */
    public void addSelection(CellRange range) {
        if (range == null) {
            return;
        }
        selection.add(new CellRange(range));
        selectionIndex = selection.size() - 1;
        activeRow = anchorRow = range.getStartRow();
        activeColumn = anchorColumn = range.getStartColumn();
        storeSelection();
        fireRangeChanged();
        repaint();
    }

    /** Selects a sheet too, grouping it with the selected sheets. */
    public void addSelection(SheetModel2 model) {
        Document2 doc = getDocument();
        if (doc == null || model == null) {
            return;
        }
        for (int i = 0; i < doc.getSheetCount(); i++) {
            if (doc.getSheetModel(i) == model) {
                int[] now = getSelectedIndexes();
                for (int n : now) {
                    if (n == i) {
                        return;
                    }
                }
                int[] more = java.util.Arrays.copyOf(now, now.length + 1);
                more[now.length] = i;
                java.util.Arrays.sort(more);
                selectedIndexes = more;
                return;
            }
        }
    }

    /** Selects whole rows (bit 0x10 of mode) or whole columns from value to index. */
    public void selectCells(int mode, int value, int index) {
        int from = Math.min(value, index);
        int to = Math.max(value, index);
        CellRange range = (mode & 0x10) != 0 ? new CellRange(from, 0, to, MAX_COLUMN) : new CellRange(0, from, MAX_ROW, to);
        Vector<CellRange> ranges = new Vector<CellRange>();
        ranges.add(range);
        setSelectionRanges(ranges);
    }

    public void selectAllCells() {
        Vector<CellRange> ranges = new Vector<CellRange>();
        ranges.add(new CellRange(0, 0, MAX_ROW, MAX_COLUMN));
        setSelectionRanges(ranges);
    }

    /** The selection limited to the bounds of the sheet. */
    public void clampDoor(CellRange range) {
        if (range == null) {
            return;
        }
        range.setBounds(Math.max(0, range.getStartRow()), Math.max(0, range.getStartColumn()),
                Math.min(MAX_ROW, range.getEndRow()), Math.min(MAX_COLUMN, range.getEndColumn()));
    }

    /** True when no locked cell of a protected sheet lies in range. */
    public boolean isSelectable(CellRange range) {
        SheetModel2 target = getEditTarget();
        if (range == null || target == null || !isProtected()) {
            return range != null;
        }
        int rows = Math.min(range.getEndRow(), getRowPosition(lastPane()));
        int cols = Math.min(range.getEndColumn(), getColumnPosition(lastPane()));
        for (int r = range.getStartRow(); r <= rows; r++) {
            for (int c = range.getStartColumn(); c <= cols; c++) {
                if (target.isCellLocked(r, c)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** True when range lies in no row the filter of the window hides. */
    public boolean passesFilter(CellRange range) {
        SheetModel2 target = getEditTarget();
        if (range == null || target == null || !filterActive) {
            return range != null;
        }
        for (int r = range.getStartRow(); r <= range.getEndRow() && r <= MAX_ROW; r++) {
            if (!target.isRowHidden(r)) {
                return true;
            }
        }
        return false;
    }

    /** Drops the ranges of the selection but the current one. */
    public void clearSheetRanges() {
        CellRange current = getSelectedRange();
        selection.clear();
        selection.add(current);
        selectionIndex = 0;
        storeSelection();
        repaint();
    }

    public void clearSelectionState() {
        highlights.clear();
        rangeBindings = new ClickRegion[0];
        repaint();
    }

    private void storeSelection() {
        AttributeTable state = getViewState();
        int pane = state.getCurrentIndex();
        state.setRanges(pane, new Vector<CellRange>(selection));
        state.setPosition(pane, activeRow, activeColumn);
    }

    /** Keeps the selection of the model and of the window alike. */
    public void syncSelection() {
        storeSelection();
        repaint();
    }

    public void checkAndApplySelection() {
        for (CellRange r : selection) {
            clampDoor(r);
        }
        syncSelection();
    }

    public void showSelection() {
        scrollToVisible(activeRow, activeColumn);
        repaint();
    }

    public void applyDoorsWithCheck(boolean check, boolean scroll) {
        if (check) {
            checkAndApplySelection();
        }
        if (scroll) {
            showSelection();
        }
    }

    /** Selects one range, or with null the active cell alone. */
    public void setSelectedRange(CellRange range) {
        Vector<CellRange> ranges = new Vector<CellRange>();
        ranges.add(range != null ? range : getCellAt(activeRow, activeColumn));
        setSelectionRanges(ranges);
    }

    /** False when the edit of the active cell cannot be ended (its value is refused). */
    public boolean canLeaveCell(int row, int col, MouseEvent event) {
        if (!editing || row == editRow && col == editColumn && event == null) {
            return true;
        }
        return commitEdit();
    }

    /** The texts of the cells above and below the active one in its column, for completion. */
    public Vector collectNearbyStrings() {
        Vector<String> strings = new Vector<String>();
        SheetModel2 target = getEditTarget();
        if (target == null) {
            return strings;
        }
        for (int step = -1; step <= 1; step += 2) {
            for (int r = activeRow + step; r >= 0 && r <= MAX_ROW; r += step) {
                Object v = target.getCellValue(r, activeColumn, false);
                if (v == null || String.valueOf(v).length() == 0) {
                    break;
                }
                if (v instanceof String && !strings.contains(v)) {
                    strings.add((String) v);
                }
            }
        }
        return strings;
    }

    /* ---------------------------------------------------------------- reference mode */

    public void setReferenceMode(boolean on) {
        referenceMode = on;
        if (!on) {
            highlights.clear();
        }
        repaint();
    }

    public boolean isReferenceMode() {
        return referenceMode;
    }

    public void setReferenceFlags(int flags) {
        referenceFlags = flags;
    }

    public int getReferenceFlags() {
        return referenceFlags;
    }

    public void addRangeListener(RangeListener listener) {
        if (listener != null && !rangeListeners.contains(listener)) {
            rangeListeners.add(listener);
        }
    }

    public void removeRangeListener(RangeListener listener) {
        rangeListeners.remove(listener);
    }

    private void fireRangeChanged() {
        if (rangeListeners.isEmpty()) {
            return;
        }
        RangeEvent event = new RangeEvent(this, getSelectionName(), activeRow, activeColumn);
        for (RangeListener l : new ArrayList<RangeListener>(rangeListeners)) {
            l.rangeChanged(context, event);
        }
    }

    public RegionSnapshot getRangeListener() {
        return rangeListener;
    }

    public void setRangeListener(RegionSnapshot snapshot) {
        rangeListener = snapshot;
    }

    public ClickRegion[] getRangeBindings() {
        return rangeBindings;
    }

    public void setRangeBindings(ClickRegion[] bindings) {
        rangeBindings = bindings == null ? new ClickRegion[0] : bindings;
        repaint();
    }

    /** Marks ranges of a sheet (the references of a formula) to paint over the cells. */
    public void applyHighlight(SheetModel2 model, CellRange[] ranges, boolean on) {
        if (model != null && model != getEditTarget()) {
            return;
        }
        highlightRanges(ranges, on);
    }

    public void highlightRanges(CellRange[] ranges, boolean on) {
        highlights.clear();
        if (on && ranges != null) {
            for (CellRange r : ranges) {
                if (r != null) {
                    highlights.add(new CellRange(r));
                }
            }
        }
        highlightOn = on;
        repaint();
    }

    public Vector getHighlights() {
        return new Vector<CellRange>(highlights);
    }

    /** Drops the highlight when the sheet at index is shown. */
    public void clearHighlightOfSheet(int index) {
        if (index == sheetIndex) {
            highlightRanges(null, false);
        }
    }

    public void setHighlightMode(int mode, boolean on) {
        highlightMode = on ? mode : 0;
        highlightOn = on;
        repaint();
    }

    public boolean isHighlightMode() {
        return highlightOn;
    }

    /* ---------------------------------------------------------------- filter state */

    public void setFilterRange(int row, int col) {
        filterRow = row;
        filterColumn = col;
        filterActive = row >= 0;
    }

    public int getFilterId() {
        return filterColumn;
    }

    public void setFilterColumns(int[][] columns) {
        filterColumns = columns;
        filterActive = columns != null || filterRow >= 0;
    }

    public int[][] getFilterColumns() {
        return filterColumns;
    }

    public void setFilterValues(int[] values) {
        filterValues = values;
    }

    public int[] getFilterValues() {
        return filterValues;
    }

    /* ---------------------------------------------------------------- the cell editor */

    /** The editor of the cell or object being edited, null when none is. */
    public ObjectView getActiveEditor() {
        return activeEditor;
    }

    /** The component of the open editor, null when none is open. */
    public Object getEditorOverlay() {
        return activeEditor == null ? null : activeEditor.getComponent();
    }

    public boolean isEditing() {
        return editing;
    }

    public boolean isCellEditing() {
        return editing && activeEditor instanceof app.text.layout.CellEditor2;
    }

    public int getEditRow() {
        return editing ? editRow : activeRow;
    }

    /** The column of the cell being edited (the active column when none is). */
    public int getEditRow2() {
        return editing ? editColumn : activeColumn;
    }

    public boolean isComposing() {
        return composing;
    }

    public void setComposing(boolean composing) {
        this.composing = composing;
    }

    /** True when the cells of the window may be changed. */
    public boolean isObjectEditable() {
        return editable && !readOnly && !locked;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void allowEdit() {
        editable = true;
    }

    public void denyEdit() {
        commitEdit();
        editable = false;
    }

    public void setEditMode(boolean on) {
        if (on) {
            startEditingWith(false);
        } else {
            commitEdit();
        }
    }

    /** Opens the cell editor on a cell; false when the cell may not be edited. */
    public boolean startEditing(int row, int col, MouseEvent event) {
        SheetModel2 target = getEditTarget();
        if (target == null || !isObjectEditable() || (isProtected() && target.isCellLocked(row, col))) {
            return false;
        }
        if (editing) {
            commitEdit();
        }
        CellRange cell = getCellAt(row, col);
        row = cell.getStartRow();
        col = cell.getStartColumn();
        scrollToVisible(row, col);
        app.text.layout.CellEditor2 editor = new app.text.layout.CellEditor2(this, target);
        Rectangle bounds = getCellBounds(row, col);
        editValue = target.getCellValue(row, col, true);
        Component component = editor.createComponent(this, editValue, event == null, mode, row, col, bounds);
        activeEditor = editor;
        editRow = row;
        editColumn = col;
        editing = true;
        committed = false;
        if (component != null) {
            add(component);
            component.setBounds(bounds);
            component.requestFocusInWindow();
        }
        repaint();
        return true;
    }

    /** Opens the editor on the active cell; with keep, the cell text is kept for editing. */
    public void startEditingWith(boolean keep) {
        if (startEditing(activeRow, activeColumn, null) && !keep && activeEditor instanceof app.text.layout.CellEditor2) {
            ((app.text.layout.CellEditor2) activeEditor).reset();
        }
    }

    public void beginEdit2() {
        startEditingWith(true);
    }

    public void resumeEditing() {
        if (!editing && !committed) {
            startEditing(editRow, editColumn, null);
        }
    }

    /** Writes the edited text to the cell and closes the editor; false when there was none. */
    public boolean commitEdit() {
        if (!editing) {
            return false;
        }
        boolean done = true;
        if (activeEditor instanceof app.text.layout.CellEditor2) {
            done = ((app.text.layout.CellEditor2) activeEditor).stopEditing();
        }
        if (done) {
            closeEditor();
            committed = true;
        }
        return done;
    }

    /** Commits (or, without commit, drops) the edit. */
    public void commitEdit(boolean commit) {
        if (commit) {
            commitEdit();
        } else {
            cancelEdit();
        }
    }

    /** Commits the edit of a window and moves the active cell as the enter mode says. */
    public void commitEdit(SheetView view, int enterMode) {
        if (view == null) {
            return;
        }
        if (view.commitEdit()) {
            view.moveAfterEnter(enterMode);
        }
    }

    private void moveAfterEnter(int direction) {
        int row = activeRow;
        int col = activeColumn;
        switch (direction) {
            case 1:
                col++;
                break;
            case 2:
                row--;
                break;
            case 3:
                col--;
                break;
            default:
                row++;
                break;
        }
        setActiveCell(getGridIndex(), Math.max(0, Math.min(MAX_ROW, row)), Math.max(0, Math.min(MAX_COLUMN, col)));
        scrollToVisible(activeRow, activeColumn);
    }

    public void setEnterMode(int mode) {
        enterMode = mode;
    }

    public int getEnterMode() {
        return enterMode;
    }

    /** Ends the edit: commit keeps the text, otherwise it is dropped; false when nothing was edited. */
    public boolean endEdit(boolean commit) {
        if (!editing) {
            return false;
        }
        if (commit) {
            return commitEdit();
        }
        cancelEdit();
        return true;
    }

    /** Ends the edit and, with move, moves the active cell on. */
    public void endEdit(boolean commit, boolean move) {
        if (endEdit(commit) && move) {
            moveAfterEnter(enterMode);
        }
    }

    public void commitPending() {
        if (editing && !committed) {
            commitEdit();
        }
    }

    public boolean isCommitted() {
        return committed;
    }

    /** Closes the editor and drops what was typed. */
    public void cancelEdit() {
        if (editing) {
            closeEditor();
            committed = true;
        }
    }

    public void tryCloseEditor() {
        if (editing && !busy) {
            commitEdit();
        }
    }

    /** Hides the editor without ending the edit; with force, ends it too. */
    public void tryHideEditor(boolean force) {
        if (activeEditor != null && activeEditor.getComponent() != null) {
            activeEditor.getComponent().setVisible(false);
        }
        if (force) {
            commitEdit();
        }
    }

    public void cleanupEditor() {
        if (!editing && activeEditor != null) {
            closeEditor();
        }
    }

    /** Closes every editor of the window, keeping what was typed. */
    public void clearEditors() {
        commitEdit();
        cleanupEditor();
    }

    private void closeEditor() {
        ObjectView editor = activeEditor;
        activeEditor = null;
        editing = false;
        if (editor != null) {
            Component c = editor.getComponent();
            if (c != null && c.getParent() == this) {
                remove(c);
            }
            editor.dispose();
        }
        requestFocusInWindow();
        repaint();
    }

    /** Moves the editor over its cell after a scroll or a zoom. */
    public void updateEditorBounds() {
        if (activeEditor == null || activeEditor.getComponent() == null) {
            return;
        }
        Component c = activeEditor.getComponent();
        Rectangle bounds = getCellBounds(editRow, editColumn);
        bounds.width = Math.max(bounds.width, c.getPreferredSize().width);
        c.setBounds(bounds);
    }

    public void refreshEditor() {
        updateEditorBounds();
        if (activeEditor instanceof app.text.layout.CellEditor2) {
            ((app.text.layout.CellEditor2) activeEditor).refresh();
        }
    }

    public void focusEditor() {
        if (activeEditor != null && activeEditor.getComponent() != null) {
            activeEditor.getComponent().requestFocusInWindow();
        } else {
            requestFocusInWindow();
        }
    }

    /** The value of a cell of the shown sheet. */
    public Object getCellValue(int row, int col) {
        SheetModel2 target = getEditTarget();
        if (target == null) {
            return null;
        }
        if (editing && row == editRow && col == editColumn) {
            return editValue;
        }
        return target.getCellValue(row, col, false);
    }

    public Object getCellContent(int row, int col) {
        SheetModel2 target = getEditTarget();
        return target == null ? null : target.getCellObject(row, col);
    }

    /** The value of a cell, or with formula its formula. */
    public Object getItemValue(int row, int col, boolean formula, boolean edited) {
        if (edited && editing && row == editRow && col == editColumn) {
            return editValue;
        }
        SheetModel2 target = getEditTarget();
        return target == null ? null : target.getCellValue(row, col, formula);
    }

    /** The number a formula text gives on a sheet (the shown one for null). */
    public double evaluateRange(String text, SheetModel2 model, int flags) {
        return FormulaUtil.evaluateNumberWith(text, model != null ? model : getEditTarget(), flags);
    }

    /** The last edit command the window ran. */
    public int getLastAction() {
        return lastAction;
    }

    /* ---------------------------------------------------------------- parts of the window */

    public RowHeader getRowHeader() {
        if (rowHeader == null) {
            rowHeader = new RowHeader(this);
        }
        return rowHeader;
    }

    public ColumnHeader getColumnHeader() {
        if (columnHeader == null) {
            columnHeader = new ColumnHeader(this);
        }
        return columnHeader;
    }

    public HeaderSelectionBar getCornerHeader() {
        if (cornerHeader == null) {
            cornerHeader = new HeaderSelectionBar(this);
        }
        return cornerHeader;
    }

    /** The handler of mouse selection over the cells. */
    public BorderModel getSelectionHandler() {
        if (selectionHandler == null) {
            selectionHandler = new BorderModel(this);
        }
        return selectionHandler;
    }

    public RangeSelector getInputHandler() {
        if (rangeSelector == null) {
            rangeSelector = new RangeSelector(this);
        }
        return rangeSelector;
    }

    /** The selection of cells picked one at a time while the sheet's protection limits selecting. */
    public FloatingObject getSelectionHelper() {
        if (selectionHelper == null) {
            selectionHelper = new FloatingObject(this);
        }
        return selectionHelper;
    }

    public PrecedentTracer getPrecedentTracer() {
        if (precedentTracer == null) {
            precedentTracer = new PrecedentTracer(this);
        }
        return precedentTracer;
    }

    /** The handler of what is dropped on the window. */
    public SheetDropHandler getStyleSource() {
        if (dropHandler == null) {
            dropHandler = new SheetDropHandler(this);
        }
        return dropHandler;
    }

    public RangeLayout getFloatingBar() {
        if (floatingBar == null) {
            floatingBar = new RangeLayout(this);
        }
        return floatingBar;
    }

    /** The drop-down of a cell that shows, null when none does. */
    public CellDropdown getHeaderModel() {
        return headerModel;
    }

    public void setHeaderModel(CellDropdown dropdown) {
        headerModel = dropdown;
        repaint();
    }

    /** The list that drops from a cell, null when none does. */
    public DropDownList getDropDownList() {
        return footerModel;
    }

    public void setFooterModel(DropDownList list) {
        footerModel = list;
    }

    public boolean isPopupVisible() {
        return popupVisible || footerModel != null && footerModel.isPopupVisible();
    }

    /** Drops the list of a cell and its popup. */
    public void hidePopup() {
        popupVisible = false;
        if (footerModel != null) {
            footerModel.setEnabled(false);
        }
        footerModel = null;
        repaint();
    }

    public DocumentObserver getDocumentObserver() {
        return documentObserver;
    }

    public void setDocumentObserver(DocumentObserver observer) {
        documentObserver = observer;
    }

    public DocumentObserver getHitHandler() {
        return hitHandler;
    }

    public void setHitHandler(DocumentObserver handler) {
        hitHandler = handler;
    }

    public LinkedPairManager getCanvasListener() {
        return canvasListener;
    }

    public void setCanvasListener(LinkedPairManager listener) {
        canvasListener = listener;
    }

    /** The painter of object state over the cells. */
    public ObjectStateController getPainter() {
        if (painter == null) {
            painter = new ObjectStateController(context);
        }
        return painter;
    }

    public void setPainter(ObjectStateController painter) {
        this.painter = painter;
    }

    /** The vertical scroll bar of the window. */
    public ScrollBar getRowModel() {
        if (rowModel == null) {
            rowModel = new ScrollBar(this, 1, javax.swing.SwingConstants.VERTICAL);
        }
        return rowModel;
    }

    /** The horizontal scroll bar of the window. */
    public ScrollBar getColumnModel() {
        if (columnModel == null) {
            columnModel = new ScrollBar(this, 0, javax.swing.SwingConstants.HORIZONTAL);
        }
        return columnModel;
    }

    /** The sheet tab bar of the window, made when first asked for. */
    public SelectionHandler getSheetTabs() {
        if (sheetTabs == null) {
            sheetTabs = new SelectionHandler(this);
        }
        return sheetTabs;
    }

    private SelectionHandler sheetTabs;

    /** The splitter box beside the vertical scroll bar, where a drag splits the rows. */
    public PaneRegion getLeftRegion() {
        return leftRegion;
    }

    /** The splitter box beside the horizontal scroll bar, where a drag splits the columns. */
    public PaneRegion getRightRegion() {
        return rightRegion;
    }

    /** The component the cells paint in. */
    public JComponent getViewComponent() {
        return this;
    }

    public JComponent getFocusTarget() {
        return activeEditor != null && activeEditor.getComponent() instanceof JComponent
                ? (JComponent) activeEditor.getComponent() : this;
    }

    /* ---------------------------------------------------------------- objects over the cells */

    /** The controller of the drawing objects of the shown sheet. */
    public CommentShape getSelectionMediator() {
        SheetModel2 target = getEditTarget();
        if (target == null) {
            return null;
        }
        if (selectionMediator == null || selectionSheet != target) {
            selectionMediator = new CommentShape(target.getShapeModel(), context);
            selectionSheet = target;
            installObjectView(selectionMediator);
        }
        return selectionMediator;
    }

    private SheetModel2 selectionSheet;

    /**
     * The view that paints and edits the drawing objects of the shown sheet over its cells; it lies
     * over the cell area, right of the row headers and below the column headers. Null while no sheet
     * is shown.
     */
    public EmbeddedShapeView getTextEditor() {
        return getSelectionMediator() == null ? null : objectView;
    }

    /** Puts a new object view for the mediator of the shown sheet in place of the previous one. */
    private void installObjectView(CommentShape mediator) {
        if (objectView != null) {
            remove(objectView);
        }
        objectView = new EmbeddedShapeView(mediator, true);
        objectView.setOpaque(false);
        add(objectView);
        layoutObjectView();
    }

    private EmbeddedShapeView objectView;

    private void layoutObjectView() {
        if (objectView != null) {
            int x = getRowHeaderWidth();
            int y = getColumnHeaderHeight();
            objectView.setBounds(x, y, Math.max(0, getWidth() - x), Math.max(0, getHeight() - y));
        }
    }

    @Override
    public void doLayout() {
        super.doLayout();
        layoutObjectView();
    }

    /** The controller of the shapes of the shown sheet. */
    public ShapeController getShapeController() {
        SheetModel2 target = getEditTarget();
        if (target == null) {
            return null;
        }
        if (shapeController == null || shapeSheet != target) {
            shapeController = new ShapeController(target.getShapeModel(), context);
            shapeSheet = target;
        }
        return shapeController;
    }

    private SheetModel2 shapeSheet;

    /** The chart editor of the window: that of the chart it hosts, or the editor open on a chart. */
    public ChartControl getChartControl() {
        if (chartData instanceof app.chart.data.ChartObject) {
            return ((app.chart.data.ChartObject) chartData).getChartEditor();
        }
        if (activeEditor != null && activeEditor.getComponent() instanceof ChartControl) {
            return (ChartControl) activeEditor.getComponent();
        }
        return null;
    }

    /**
     * The chart selected on the sheet, as a pair: the chart object (index 0) and the chart editor
     * of that chart (index 1, null when the object holds no chart data); null when the selection
     * is not exactly one chart.
     */
    public Object[] getChartSelection() {
        CommentShape mediator = getSelectionMediator();
        emo.interfaces.graphics.ISolidObject[] selected = mediator == null ? null : mediator.getSelectedObjects();
        if (selected == null || selected.length != 1 || selected[0] == null || selected[0].getObjectType() != 3) {
            return null;
        }
        Object data = selected[0].getDataByPointer();
        ChartControl editor = data instanceof app.chart.data.ChartObject
                ? ((app.chart.data.ChartObject) data).getChartEditor() : null;
        return new Object[] {selected[0], editor};
    }

    /** Takes away the object selection, leaving the cells selected. */
    public void deselectShape() {
        CommentShape mediator = getSelectionMediator();
        if (mediator != null) {
            mediator.deSelectAll(true);
        }
        repaint();
    }

    /** Adds an object that paints over the cells (a dialog's marquee). */
    public void addDrawObject(Object object) {
        if (object != null && !drawObjects.contains(object)) {
            drawObjects.add(object);
            repaint();
        }
    }

    public void removeDrawObject(Object object) {
        if (drawObjects.remove(object)) {
            repaint();
        }
    }

    public List<Object> getDrawObjects() {
        return new ArrayList<Object>(drawObjects);
    }

    /* ---------------------------------------------------------------- the instant bar */

    /**
     * The floating bar of a kind for the window, which the caller shows; type -1 hands back the
     * open bar and type -2 forgets it (see InstantBarManager.openBar).
     */
    public InstantBar showInstantBar(int type, Object menu) {
        return getInstantBarHost().openBar(type, menu);
    }

    /** The manager of the window's floating bars, made when first asked for. */
    public InstantBarManager getInstantBarHost() {
        if (instantBarHost == null) {
            instantBarHost = new InstantBarManager(this);
        }
        return instantBarHost;
    }

    public boolean hasInstantBarOpen() {
        InstantBar bar = instantBarHost == null ? null : instantBarHost.openBar(-1, null);
        return bar != null && bar.isShowing();
    }

    public void closeInstantBar() {
        if (instantBarHost != null) {
            instantBarHost.closeBar();
        }
    }

    /** True when a point of the window lies over the open floating bar. */
    public boolean isPointInBar(int x, int y) {
        if (!hasInstantBarOpen() || !isShowing()) {
            return false;
        }
        Point p = new Point(x, y);
        SwingUtilities.convertPointToScreen(p, this);
        InstantBar instantBar = instantBarHost.openBar(-1, null);
        Point bar = instantBar.getLocationOnScreen();
        return new Rectangle(bar.x, bar.y, instantBar.getWidth(), instantBar.getHeight()).contains(p);
    }

    /** Sets the text colour of the edited text, or of the selected cells. */
    public void setFontColor(Color color) {
        if (activeEditor instanceof app.text.layout.CellEditor2) {
            ((app.text.layout.CellEditor2) activeEditor).setFontColor(color);
        } else if (getEditTarget() != null) {
            getEditTarget().setTextColor(color, null);
            repaint();
        }
    }

    /* The font commands of the text toolbar while a cell is edited (edit mode 2): each goes to the
       edited text through the floating bar's editor, else to the selected cells with undo. */

    /** The underline style last chosen for the cells, taken by {@link #setCellUnderlineColor}. */
    private int cellUnderlineType = 2;

    private app.sheet.format.SheetFormatAction formatAction() {
        return new app.sheet.format.SheetFormatAction(this);
    }

    public void setCellFontColor(AppContext2 context, Color color) {
        formatAction().setFontColor(color);
    }

    public void setCellFontName(AppContext2 context, String name) {
        formatAction().setFontName(name);
    }

    public void setCellFontSize(AppContext2 context, float size) {
        formatAction().setFontSize(size, null);
    }

    public void setCellUnderline(AppContext2 context, boolean on) {
        formatAction().setUnderline(on);
    }

    public void setCellUnderlineType(AppContext2 context, int type) {
        if (type > 0) {
            cellUnderlineType = type;
        }
        formatAction().setUnderlineStyle(type);
    }

    public void setCellUnderlineStyle(AppContext2 context, int type, Color color) {
        if (type > 0) {
            cellUnderlineType = type;
        }
        formatAction().setUnderlineColor(type, color);
    }

    /** Colours the underline, in the style last chosen (a plain underline when none was). */
    public void setCellUnderlineColor(AppContext2 context, Color color) {
        formatAction().setUnderlineColor(cellUnderlineType, color);
    }

    /** Turns a text effect (strike-through 4, superscript 5, subscript 6, ...) on or off. */
    public void setCellCharFormat(AppContext2 context, int type, boolean on) {
        formatAction().setTextEffect(type, on);
    }

    /** Sets the fill colour of the selected cells. */
    public void setFillColor(Color color) {
        if (activeEditor instanceof app.text.layout.CellEditor2) {
            ((app.text.layout.CellEditor2) activeEditor).setBackgroundColor(color);
        } else if (getEditTarget() != null) {
            getEditTarget().setBackgroundColor(color, null);
            repaint();
        }
    }

    /** True while objects paint over the cells: marquees of dialogs, a cell drop-down. */
    public boolean hasOverlay() {
        return !drawObjects.isEmpty() || headerModel != null;
    }

    /** Takes away what paints over the cells. */
    public void clearOverlay() {
        drawObjects.clear();
        headerModel = null;
        repaint();
    }

    /** True while a tip shows for the cell under the mouse. */
    public boolean hasCellTip() {
        return getToolTipText() != null;
    }

    public void hideTip() {
        setToolTipText(null);
    }

    /** Whether the grid shows at zooms under 40% too. */
    public boolean isGridForced() {
        return gridForced;
    }

    public void setGridForced(boolean forced) {
        gridForced = forced;
        repaint();
    }

    private boolean gridForced;

    /** Whether the tables (list objects) of the sheet paint their styles. */
    public boolean isTableLayerShown() {
        return !isPageView();
    }

    /** Chart keys do nothing while no chart is edited. */
    public boolean isChartKeyDisabled() {
        return getChartControl() == null;
    }

    /** True while the window works without feedback (a batch of edits). */
    public boolean isQuietMode() {
        return batchMode;
    }

    /** The index of the sheet whose cell is edited, -1 when none is. */
    public int getEditingSheetId() {
        return editing ? sheetIndex : -1;
    }

    public void updateSheetView(boolean full) {
        if (full) {
            refresh();
        } else {
            repaint();
        }
    }

    /** Repaints an area of a pane. */
    public void repaintGridArea(int pane, int x, int y, int w, int h, byte mode) {
        Rectangle r = new Rectangle(x, y, w, h).intersection(getPaneBounds(pane));
        if (!r.isEmpty()) {
            repaint(r);
        }
    }

    /** Repaints the handles around an area of a pane. */
    public void paintResizeHandles(int pane, int x, int y, int w, int h, byte mode) {
        repaintGridArea(pane, x - 3, y - 3, w + 6, h + 6, mode);
    }

    /* ---------------------------------------------------------------- state flags */

    /** The state word of the window (see {@link #FLAG_COLUMNS_SPLIT}, {@link #FLAG_ROWS_SPLIT}). */
    public int getFlags() {
        int value = flags & ~(FLAG_COLUMNS_SPLIT | FLAG_ROWS_SPLIT);
        if (columnsSplit()) {
            value |= FLAG_COLUMNS_SPLIT;
        }
        if (rowsSplit()) {
            value |= FLAG_ROWS_SPLIT;
        }
        return value;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public boolean hasFlag(int flag) {
        return (getFlags() & flag) != 0;
    }

    /** Flags of the headers: 256 holds back header clicks, 512 makes the whole header a hit. */
    public int getHeaderFlags() {
        return headerFlags;
    }

    public void setHeaderFlags(int flags) {
        headerFlags = flags;
    }

    public void addEditFlags(int flags) {
        editFlags |= flags;
    }

    public boolean hasEditFlag(int flag) {
        return (editFlags & flag) != 0;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getDelayId() {
        return delayId;
    }

    public void setDelayId(int id) {
        delayId = id;
    }

    public int getGridOffset() {
        return gridOffset;
    }

    public void setGridOffset(int offset) {
        gridOffset = offset;
        repaint();
    }

    public int getDragState() {
        return dragState;
    }

    public void setDragState(int state) {
        dragState = state;
    }

    public int getPendingCursor() {
        return pendingCursor;
    }

    public void setPendingCursor(int type) {
        pendingCursor = type;
    }

    /** Shows the cursor of a type (a {@link Cursor} constant) over the window. */
    public void updateCursor(int type) {
        pendingCursor = -1;
        setCursor(Cursor.getPredefinedCursor(type));
    }

    /** The cursor waiting to be shown, null when none waits. */
    public Cursor getOverrideCursor() {
        return pendingCursor < 0 ? null : Cursor.getPredefinedCursor(pendingCursor);
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public boolean isReady() {
        return ready && !closing;
    }

    public void setReadyState(boolean ready) {
        this.ready = ready;
    }

    public boolean isInitialized() {
        return getEditTarget() != null;
    }

    public boolean isClosing() {
        return closing;
    }

    public boolean isReadyToPaint() {
        return isReady() && !paintLocked && getEditTarget() != null;
    }

    public boolean isPaintLocked() {
        return paintLocked;
    }

    public void setPaintLocked(boolean locked) {
        paintLocked = locked;
        if (!locked && pendingRepaint) {
            pendingRepaint = false;
            repaint();
        }
    }

    public void setPendingRepaint(boolean pending) {
        pendingRepaint = pending;
    }

    public boolean needsFullRepaint() {
        return dirty || pendingRepaint;
    }

    public void setBatchMode(boolean batch) {
        batchMode = batch;
        if (!batch) {
            repaint();
        }
    }

    public boolean isPanning() {
        return panning;
    }

    public void setPanning(boolean panning) {
        this.panning = panning;
        setCursor(Cursor.getPredefinedCursor(panning ? Cursor.MOVE_CURSOR : Cursor.DEFAULT_CURSOR));
    }

    public boolean isTracking() {
        return tracking;
    }

    public void setTracking(boolean tracking) {
        this.tracking = tracking;
    }

    public boolean isModeActive() {
        return modeActive;
    }

    /** Leaves a special mode (format painter, reference picking) for the plain one. */
    public void resetMode() {
        modeActive = false;
        referenceMode = false;
        highlights.clear();
        setCursor(Cursor.getDefaultCursor());
        repaint();
    }

    /** Follows the mouse over the cells to update the hover effects. */
    public void updateHoverState() {
        Point p = getMousePosition();
        boolean over = p != null && p.x >= getRowHeaderWidth() && p.y >= getColumnHeaderHeight();
        if (over != hovering) {
            hovering = over;
            repaint();
        }
    }

    public boolean isFormulaEditing() {
        return formulaEditing;
    }

    public void setFormulaEditing(boolean on) {
        formulaEditing = on;
    }

    public void setFormulaMode(boolean on) {
        formulaMode = on;
        repaint();
    }

    public boolean isFormulaMode() {
        return formulaMode;
    }

    public void setSheetNameEditing(boolean on) {
        sheetNameEditing = on;
    }

    public boolean isSheetNameEditing() {
        return sheetNameEditing;
    }

    public void setGridFocused(boolean focused) {
        gridFocused = focused;
        repaint();
    }

    public boolean isGridFocused() {
        return gridFocused;
    }

    public void setCellFocus(boolean focus) {
        cellFocus = focus;
        if (focus) {
            requestFocusInWindow();
        }
    }

    public void setInputVisible(boolean visible) {
        inputVisible = visible;
    }

    public boolean isInputVisible() {
        return inputVisible;
    }

    public void setNormalView(boolean normal) {
        getViewState().setViewKind(normal ? 0 : 1);
        dirty = true;
        repaint();
    }

    /** True in the page layout view, false in the normal one. */
    public boolean isPageView() {
        return getViewState().getViewKind() != 0;
    }

    /** Whether the window leaves room after the last row and column for the scroll bars. */
    public void setTrailingOffset(boolean on) {
        trailingOffset = on;
        revalidate();
    }

    public boolean hasTrailingOffset() {
        return trailingOffset;
    }

    /* ---------------------------------------------------------------- protection */

    /** True when the shown sheet is protected. */
    public boolean isProtected() {
        SheetModel2 target = getEditTarget();
        return target != null && target.isLockedView();
    }

    public boolean isProtectedView() {
        return readOnly || isProtected();
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    /** True when the window takes no edit: locked by a command or showing read-only. */
    public boolean isLocked() {
        return locked || readOnly;
    }

    /** True when the active cell may not be changed: on a protected sheet and locked. */
    public boolean isLocked2() {
        SheetModel2 target = getEditTarget();
        return isLocked() || target != null && isProtected() && target.isCellLocked(activeRow, activeColumn);
    }

    public void applyLock(boolean lock) {
        locked = lock;
        if (lock) {
            commitEdit();
        }
        repaint();
    }

    public void refreshIfUnlocked() {
        if (!locked) {
            refresh();
        }
    }

    public void updateProtectionState() {
        if (isProtected() && isLocked2()) {
            cancelEdit();
        }
        repaint();
    }

    /* ---------------------------------------------------------------- right to left */

    public boolean isMirrored() {
        return rightToLeft;
    }

    public void setRightToLeft(boolean rtl) {
        rightToLeft = rtl;
        dirty = true;
        repaint();
    }

    /** The transform that paints the window mirrored when it shows right to left. */
    public AffineTransform getMirrorTransform() {
        if (!rightToLeft) {
            return new AffineTransform();
        }
        AffineTransform t = AffineTransform.getTranslateInstance(getWidth(), 0);
        t.scale(-1, 1);
        return t;
    }

    /* ---------------------------------------------------------------- painting */

    /** Repaints the whole window. */
    public void refresh() {
        dirty = true;
        updateEditorBounds();
        revalidate();
        repaint();
    }

    public void refreshPictures() {
        dirty = true;
        repaint();
    }

    public void refreshCellTip() {
        repaint(getCellBounds(activeRow, activeColumn));
    }

    public void updateStatusBar() {
        repaint(0, 0, getRowHeaderWidth(), getColumnHeaderHeight());
    }

    /** Lays the window out again; with full, also the headers; then scrolls to a cell. */
    public void refreshLayout(boolean full, int row, int col) {
        if (full) {
            getRowHeader();
            getColumnHeader();
        }
        refresh();
        if (row >= 0 && col >= 0) {
            scrollToVisible(row, col);
        }
    }

    /** Repaints the cells of a pane. */
    public void paintCells(int pane) {
        repaint(getPaneBounds(pane));
    }

    /** Repaints a range of cells. */
    public void repaintRegion(int row1, int col1, int row2, int col2) {
        Rectangle r = getCellBounds(Math.min(row1, row2), Math.min(col1, col2));
        r = r.union(getCellBounds(Math.max(row1, row2), Math.max(col1, col2)));
        repaint(r);
    }

    /** Paints the window into an image; low quality paints without text antialiasing. */
    public BufferedImage renderOffscreen(boolean highQuality) {
        int w = Math.max(1, getWidth());
        int h = Math.max(1, getHeight());
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, highQuality
                    ? java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON : java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
            g.setColor(getBackground() != null ? getBackground() : Color.WHITE);
            g.fillRect(0, 0, w, h);
            paint(g);
        } finally {
            g.dispose();
        }
        return image;
    }

    /**
     * Writes an image into the directory under the file name hash: a PNG file with a ".png" suffix
     * on Windows (OS 1), a serialized image elsewhere, as {@link ImageCache} reads them back.
     */
    public void saveImage(BufferedImage image, String directory, int hash) {
        if (image == null || directory == null) {
            return;
        }
        String name = String.valueOf(hash);
        if (emo.ebeans.UIConstants.OS == 1) {
            try {
                javax.imageio.ImageIO.write(image, "png", new java.io.File(directory + name + ".png"));
            } catch (java.io.IOException e) {
                new java.io.File(directory + name + ".png").delete();
            }
        } else {
            emo.commonkit.image.ImageUtils.saveSerializedImage(directory, name, image, true);
        }
    }

    /** Paints the back buffer again when it is out of date. */
    public void updateBackBuffer() {
        if (dirty || backBuffer == null || backBuffer.getWidth() != getWidth() || backBuffer.getHeight() != getHeight()) {
            backBuffer = renderOffscreen(true);
            dirty = false;
        }
    }

    public BufferedImage getBackBuffer() {
        return backBuffer;
    }

    /** Brings the window up to date after the cells moved: editor, selection and buffer. */
    public void updateAfterMove() {
        updateEditorBounds();
        checkAndApplySelection();
        dirty = true;
        repaint();
    }

    /** The pane under a point (or the active pane for a null point), repainted. */
    public void selectAt(Point point) {
        int pane = point == null ? getGridIndex() : paneAt(point.x, point.y);
        paintCells(pane);
    }

    /* ---------------------------------------------------------------- focus and life */

    public void requestViewFocus(boolean temporary) {
        if (activeEditor != null && activeEditor.getComponent() != null) {
            activeEditor.getComponent().requestFocusInWindow();
        } else if (temporary) {
            requestFocus(true);
        } else {
            requestFocusInWindow();
        }
    }

    /** Gives the focus back and hands a key that arrived meanwhile to the editor or the window. */
    public void restoreFocus(KeyEvent event) {
        focusEditor();
        if (event != null) {
            Component target = activeEditor != null && activeEditor.getComponent() != null ? activeEditor.getComponent() : this;
            target.dispatchEvent(new KeyEvent(target, event.getID(), event.getWhen(), event.getModifiersEx(), event.getKeyCode(),
                    event.getKeyChar(), event.getKeyLocation()));
        }
    }

    public void restoreFocusState() {
        requestViewFocus(false);
    }

    /** Hands a mouse event to the component under it. */
    public void forwardMouseEvent(MouseEvent event) {
        if (event == null) {
            return;
        }
        Component target = SwingUtilities.getDeepestComponentAt(this, event.getX(), event.getY());
        if (target == null || target == this) {
            processMouseEvent(event);
            return;
        }
        target.dispatchEvent(SwingUtilities.convertMouseEvent(this, event, target));
    }

    /** Makes the window the active one; false when it was already active. */
    public boolean activate() {
        boolean was = attached;
        attached = true;
        ownerWindow = SwingUtilities.getWindowAncestor(this);
        activateSheet(document == null ? sheetIndex : document.getActiveIndex());
        requestFocusInWindow();
        return !was;
    }

    public void deactivate() {
        commitEdit();
        closeInstantBar();
        attached = false;
    }

    /** Lets go of the sheet shown in a mode, before it closes. */
    public void releaseSheet(int mode) {
        commitEdit();
        closeInstantBar();
        if (mode == this.mode) {
            viewStates.remove(Integer.valueOf(sheetIndex));
        }
    }

    public void dispose() {
        closing = true;
        cancelEdit();
        if (instantBarHost != null) {
            instantBarHost.dispose();
            instantBarHost = null;
        }
        rangeListeners.clear();
        drawObjects.clear();
        viewStates.clear();
        requests.clear();
        backBuffer = null;
        if (getParent() != null) {
            getParent().remove(this);
        }
    }

    /** Marks the workbook as changed. */
    public void markDirty() {
        dirty = true;
        Document2 doc = getDocument();
        if (document != null) {
            document.update(doc);
        }
    }

    /** The settings the window keeps per sheet, by name. */
    public Map<String, Object> getAttributes() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("zoom", Float.valueOf(getZoom()));
        map.put("activeRow", Integer.valueOf(activeRow));
        map.put("activeColumn", Integer.valueOf(activeColumn));
        map.put("topRow", Integer.valueOf(getSheetTopRow()));
        map.put("leftColumn", Integer.valueOf(getRowPadding(getGridIndex())));
        map.put("splitFlags", Integer.valueOf(getZoomLevel()));
        map.put("rightToLeft", Boolean.valueOf(rightToLeft));
        return map;
    }

    /* ---------------------------------------------------------------- requests of the hosted editors */

    private Object put(int code, Object value) {
        synchronized (requests) {
            return value == null ? requests.remove(Integer.valueOf(code)) : requests.put(Integer.valueOf(code), value);
        }
    }

    private Object get(int code, Object fallback) {
        synchronized (requests) {
            Object value = requests.get(Integer.valueOf(code));
            return value != null ? value : fallback;
        }
    }

    /**
     * Serves a request of a hosted editor by its code. The window's own objects answer live: 11 the
     * sheet shown, 21 its shape controller, 22 that controller's view, 23 the workbook, 26 the chart
     * editor, 33 the zoom. Any other code stores the value given under it as the last action, and
     * with no value gives back the one that stands there.
     */
    public Object invoke(int code, Object value) {
        switch (code) {
        case 11:
            return getEditTarget();
        case 21:
            return getShapeController();
        case 22: {
            ShapeController controller = getShapeController();
            return controller == null ? null : controller.getView();
        }
        case 23:
            return document;
        case 26:
            return getChartControl();
        case 33:
            return Float.valueOf(getZoom());
        default:
            if (value == null) {
                return get(code, null);
            }
            lastAction = code;
            return put(code, value);
        }
    }
}
