package emo.interfaces.spreadsheet;

import emo.doors.CellRange;
import emo.doors.DoorContext;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.file.print.PageSetup;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeModel;
import emo.spreadsheet.CalcEvent;
import emo.spreadsheet.CellGrid;
import emo.spreadsheet.CellOperations;
import emo.system.AppContext2;

import app.props.CellAddress;
import engine.cell.tool.ToolHolder;
import sheet.edit.CompoundEdit;
import app.hyperlink.dialog.BorderState;
import engine.data.number.NumFormatException;
import doc.edit.EditController;
import app.doc.model.DocumentModel;
import app.export.html.MailCallback;
import app.bitset.RangeIterator;
import app.bitset.SpanCollector;
import app.format2.CellStyle2;
import formula.eval.CellEvaluator;
import app.sheet.edit2.MergeRegionManager;
import app.sheet.cellrender.RenderSnapshot;
import app.sheet.drawing2.AttributeTable;

import java.awt.Color;
import java.awt.Image;
import java.io.File;
import java.util.List;
import java.util.Vector;
import app.chart.data.ChartObject;
import app.layout.region.ClickRegion;
import app.sheet.view.SheetView;
import emo.doors.Binder;
import emo.doors.DataStore;
import app.attrs.CellFormat;
import app.numfmt.FormulaException;
import app.props.text.TextItem;

/**
 * 电子表格模型
 */
public interface SheetModel2 extends DoorData {

    /**
     * 添加过滤器监听器
     */
    void addFilterListener(FilterListener listener);

    /**
     * 移除过滤器监听器
     */
    void removeFilterListener(FilterListener listener);

    /**
     * 清除筛选条件
     */
    void clearFilters();

    /**
     * Whether the sheet is in filter mode (an auto filter is on).
     */
    boolean isFilterMode();

    /**
     * Turns the sheet's filter mode on or off.
     */
    void setFilterMode(boolean filterMode);

    /**
     * Whether a cell of this sheet is open in the cell editor.
     */
    boolean isEditing();

    /**
     * 获取表格视图
     *
     * @return 返回表格视图
     */
    SpreadsheetView getSpreadsheetView();

    /**
     * 获取表格标志
     */
    SheetFlags getSheetFlags();

    /**
     * Narrows the return type declared in DoorData. Implementations must keep returning a
     * DoorData.
     */
    @Override
    DoorData getDoorData();

    /**
     * 刷新布局
     */
    void refreshLayout();

    /**
     * 设置邮件回调
     */
    void setMailCallback(MailCallback mailCallback);

    void clearCache();

    /**
     * Inherited from DoorData and redeclared here with the same signature.
     */
    @Override
    DoorContext getDoorContext();

    /**
     * 设置选择列表
     */
    void setSelectionList(Vector ranges);

    /**
     * 应用多个选择
     *
     * @param ranges      应用范围
     * @param autoExpand  是否自动展开
     */
    void applySelections(Vector ranges, boolean autoExpand);

    /**
     * 应用选择索引
     *
     * @param ranges      应用范围
     * @param index       当前索引
     * @param autoExpand  是否自动展开
     */
    void applySelectionsAt(Vector ranges, int index, boolean autoExpand);


    /**
     * 应用选择范围
     *
     * @param ranges      应用范围
     * @param borderSize  边框大小
     * @param index       当前索引
     * @param autoExpand  是否自动展开
     */
    void applySelectionRange(Vector ranges, int borderSize, int index, boolean autoExpand);

    /**
     * 应用选择块索引
     *
     * @param ranges      应用范围
     * @param left        左边偏移值
     * @param top         上边偏移值
     * @param index       当前索引
     * @param autoExpand  是否自动展开
     */
    void applySelectionBlock(Vector ranges, int left, int top, int index, boolean autoExpand);

    /**
     * 获取所有选择
     */
    Vector getSelectionList();

    /**
     * 获取选择的矩形范围
     */
    CellRange[] getSelectedRanges();

    /**
     * 获取指定索引选择的矩形范围
     */
    CellRange[] getSelectedRangesAt(int index);

    /**
     * 获取可用的矩形范围
     */
    Vector getRangesFor(int index);

    /**
     * 获取所有可用的矩形范围
     */
    Vector getAllRanges();

    /**
     * 获取所有合并的矩形范围
     */
    Vector getMergedRanges();
    Vector getRegions();
    void setAttributeState(Object[] state, int index);
    boolean isDisposed();
    boolean isLocked(int index);
    void setLocked(boolean locked, int index);
    boolean isShrink(int index);
    void setShrink(boolean shrink, int index);
    boolean isMerged(int index);
    void setMerged(boolean merged, int index);
    boolean isVisible(int index);
    void setVisible(boolean visible, int index);

    /**
     * Takes x, y, w and h, not the left, top, right and bottom used by the range methods below. Do
     * not mix the two forms.
     */
    boolean isRangeEmpty(int x, int y, int w, int h);

    /**
     * 获取对象的范围
     */
    CellRange getRangeAt(int x, int y, int w, int h);

    /**
     * 获取矩形范围覆盖的单元格数量
     */
    int countInRange(int left, int top, int right, int bottom);

    /**
     * 矩形范围是否是锁定状态
     */
    boolean isRangeLocked(int left, int top, int right, int bottom);

    /**
     * 矩形范围是否是已经保护
     */
    boolean isRangeProtected(int left, int top, int right, int bottom);

    /**
     * 表格是否有变化
     */
    boolean hasChanges();

    /**
     * 检查指定列是否隐藏
     */
    boolean isColumnHidden(int col);

    /**
     * 设置表格状态
     */
    void setDirtyFlag(boolean dirty);

    /**
     * 设置指定列的锁定属性
     */
    void setLockedAt(boolean locked, int columnIndex);

    /**
     * 获取模型的边框颜色
     */
    Color getBorderColor();

    /**
     * 获取指定列的边框颜色
     */
    Color getBorderColorAt(int col);

    /**
     * 设置模型的边框颜色
     */
    void setBorderColor(Color color);

    /**
     * 设置指定列的边框颜色
     */
    void setBorderColorAt(Color color, int col);

    /**
     * 获取网格线是否可见
     */
    boolean isGridVisible();

    /**
     * 获取指定索引的网格是否可见
     */
    boolean isGridVisibleAt(int index);

    /**
     * 设置网格是否可见
     */
    void setGridVisible(boolean gridVisible);

    /**
     * 设置指定索引的网格是否可见
     */
    void setGridVisibleAt(boolean b, int index);

    /**
     * 获取网格风格
     */
    int getGridStyle();

    /**
     * 获取指定索引的网格风格
     */
    int getGridStyleAt(int index);

    /**
     * 设置网格风格
     */
    void setGridStyles(int[] styles);

    /**
     * 合并值
     */
    Object mergeValue(SpreadsheetView view, int style, SpreadsheetView src);

    /**
     * 设置模型的放大比率
     */
    void setScaleFactor(float factor);

    /**
     * 设置指定索引的放大比率
     */
    void setScaleFactorAt(float scale, int index, CompoundEdit undoable);

    /**
     * 获取模型的放大比率值
     */
    float getScaleFactor();

    /**
     * 获取指定索引的放大比率值
     */
    float getScaleFactorAt(int index);

    /**
     * The row and column scales are kept apart from getScaleFactor. Each also has an indexed form.
     */
    float getRowScale();

    float getRowScaleAt(int index);

    float getColumnScale();

    float getColumnScaleAt(int index);

    /**
     * 单元格是否被锁定
     */
    boolean isCellLocked(int row, int col);

    boolean isCellHidden(int row, int col);

    /**
     * The flag says whether a missing manager should be created. If it is false, callers must be
     * ready for no manager to exist.
     */
    MergeRegionManager getMergeManager(boolean createOnMiss);

    /**
     * 获取指定单元格的矩形范围
     */
    CellRange getCellRange(int row, int col);

    /**
     * clearRange has no undo argument. Use clearRangeWith when the change must be recorded into a
     * CompoundEdit.
     */
    void clearRange(int left, int top, int right, int bottom);

    void clearRangeWith(int left, int top, int right, int bottom, CompoundEdit undoable);

    void setRangeFlag(int left, int top, int right, int bottom, boolean flag, CompoundEdit undoable);

    /**
     * 插入单元格
     */
    void insertRanges(CellRange[] ranges, int row, int col, CompoundEdit undoable);

    /**
     * The source is given by its corners. The ranges and the row and column name where it goes.
     * Edits go into the undoable.
     */
    void copyRanges(int left, int top, int right, int bottom, CellRange[] ranges, int row, int col, CompoundEdit undoable);

    void setRangeEnabled(int left, int top, int right, int bottom, boolean enabled, CompoundEdit undoable);

    void removeRanges(CellRange[] ranges, int offset, CompoundEdit undoable);

    /**
     * The fill bounds are ordered start row, start column, end row, end column, not the left, top,
     * right, bottom order used elsewhere.
     */
    void fillRange(int startRow, int startColumn, int endRow, int endColumn, Object value, CompoundEdit undoable);

    /**
     * 设置 CellStyle2 到指定的单元格
     */
    void setCellStyle(int row, int col, CellStyle2 style, CompoundEdit undoable);

    void resetCellStyle(int row, int col, CompoundEdit undoable);

    void setRangeStyle(int left, int top, int right, int bottom, CellStyle2 style, CompoundEdit undoable);

    /**
     * applyRangeStyleAt is the same call plus an int type.
     */
    void applyRangeStyle(CellRange[] ranges, int index, CellStyle2 style, boolean flag, boolean flag2, CompoundEdit undoable);

    void applyRangeStyleAt(CellRange[] ranges, int index, CellStyle2 style, int type, boolean flag, boolean flag2, CompoundEdit undoable);

    boolean isAutoRecalc();

    boolean isRangeAvailable(int left, int top, int right, int bottom, boolean flag);

    boolean isValid();

    /**
     * 设置指定单元格的值
     */
    @Override
    public void setValue(int row, int col, Object value);

    /**
     * The DoorData variant that takes an extra int of flags.
     */
    @Override
    public void setValueWith(int row, int col, Object value, int flags);

    @Override
    public Object getValue(int row, int col);

    /**
     * 设置指定单元格的数据
     */
    void setCellData(int row, int col, CellData data);

    /**
     * 获取指定单元格的值
     */
    Object getCellValue(int row, int col, boolean includeFormula);

    void clearCells(int left, int top, int right, int bottom);

    /**
     * setCellAt and setCellRawAt take the same arguments. Keep the raw form separate from the
     * processed one.
     */
    void updateCell(int row, int col, CellData out);

    void setCellRawAt(int row, int col, CellData rawData);

    /**
     * 获取指定单元格的数据
     */
    CellData getCellData(int row, int col);

    /**
     * 获取指定单元格的数据
     */
    CellData getCellDataAt(int row, int col);

    void setCellValue(int row, int col, Object value);

    /**
     * The same as setCellValue, but it records into a CompoundEdit.
     */
    void setCellValueWith(int row, int col, Object value, CompoundEdit undoable);

    /**
     * 获取指定单元格的对象
     */
    CellData getCellObject(int row, int col);

    void setBorderState(int row, int col, BorderState out);

    void clearBorderState(int row, int col);

    BorderState getBorderState(int row, int col);

    ISolidObject getShapeAt(int row, int col);

    Object getCellContent(int row, int col);

    Object evaluateCell(int row, int col, CellEvaluator cellEvaluator);

    void clearRanges(CellRange[] ranges, CompoundEdit undoable);

    void resetRanges(CellRange[] ranges, CompoundEdit undoable);

    /**
     * 清除指定矩形区域
     */
    void clearArea(int left, int top, int right, int bottom, CompoundEdit undoable);

    /**
     * 获取多个矩形几个区域的值
     *
     * @return 获取的值
     */
    Object collectRangeValues(CellRange[] ranges, boolean flag, CompoundEdit undoable);

    /**
     * Only this column style setter lacks a CompoundEdit. Row style changes use setRowStyleWith or
     * setRowStyleFlag to be undoable.
     */
    void setColumnStyle(int col, int style);

    void setRowStyle(int row, int col, CellStyle2 style, boolean flag);

    void setRowStyleWith(int row, int col, CellStyle2 style, CompoundEdit undoable);

    void setRowStyleFlag(int row, int col, CellStyle2 style, boolean flag, CompoundEdit undoable);

    int findRowOffset(int left, int top, int row);

    /**
     * 移动范围
     */
    void moveRange(int source, int target, int span, int dst);

    void shiftRange(int row, int col, int dir);

    CellStyle2 getColumnStyle(int col);

    CellStyle2 getRowStyle(int row);

    CellStyle2 getCellStyle(int row, int col);

    CellStyle2 getCellStyleAt(int row, int col);

    CellStyle2 getCellStyleOf(int row, int col);

    CellStyle2 getStyleOf(int row, int col);

    /**
     * 设置单元格锁定属性
     */
    boolean setCellLocked(int row, int col, boolean locked, CompoundEdit undoable);

    /**
     * The same as setCellLocked plus a trailing flag. Both return a boolean result.
     */
    boolean setCellLockedWith(int row, int col, boolean locked, CompoundEdit undoable, boolean flag);

    /**
     * 设置指定列属性
     */
    void setColumnLocked(int col, boolean locked, CompoundEdit undoable);

    /**
     * 设置矩形范围锁定属性
     */
    void setRangesLocked(CellRange[] ranges, int index, boolean locked, CompoundEdit undoable);

    /**
     * The width getters take a float factor, but getRowHeightFor takes an int one.
     */
    int getColumnWidthFor(int col, float factor);

    /**
     * 获取指定列的宽度
     */
    int getColumnWidthAt(int col, int step, float factor);

    /**
     * The factor is an int here, unlike the float factors of the column width methods.
     */
    int getRowHeightFor(int row, int factor);

    int getRowHeight(int row);

    /** The height in pixels of the rows from startRow to endRow (both included) at the scale. */
    int getRowsHeight(int startRow, int endRow, float scale);

    /** The width in pixels of the columns from startCol to endCol (both included) at the scale. */
    int getColumnsWidth(int startCol, int endCol, float scale);

    /**
     * 获取其索引行的高度
     */
    int getRowHeightAt(int index, boolean variable);

    int getDefaultRowHeight();

    /**
     * Hides or shows count columns starting at col.
     */
    void setColumnHidden(int col, int count, boolean hidden, CompoundEdit undoable);

    void setRangesHidden(CellRange[] ranges, int index, boolean hidden, CompoundEdit undoable);

    float getScaledWidth(int col, float factor);

    int getColumnIndex(int pos, int factor);

    int getScaledHeight(int size, int offset, float factor);

    int getColumnOffset(int index);

    /**
     * The boolean matches the one in getRowHeightAt.
     */
    int getRowOffset(int index, boolean variable);

    void setRowHidden(int row, boolean hidden, CompoundEdit undoable);

    void setRangesRowHidden(CellRange[] ranges, boolean hidden, CompoundEdit undoable);

    boolean isRowHidden(int row);

    /**
     * 设置指定行属性
     */
    void setRowVisible(int row, boolean visible, CompoundEdit undoable);

    /**
     * 设置矩形范围属性
     */
    void setRangesVisible(CellRange[] ranges, boolean visible, CompoundEdit undoable);

    /**
     * isColumnVisible and isColumnHidden are separate calls, so one need not be the negation of
     * the other.
     */
    boolean isColumnVisible(int col);

    /**
     * 检查指定行是否可见
     *
     * @return true则可见
     */
    boolean isRowVisible(int row);

    boolean hasHiddenRows();

    /**
     * Whether the line at index is hidden: a column where horizontal, else a row. An index of -1
     * asks whether any line of that kind is hidden.
     */
    default boolean isHidden(boolean horizontal, int index) {
        if (index >= 0) {
            return horizontal ? isColumnHidden(index) : isRowHidden(index);
        }
        return countHidden(horizontal, -1) > 0;
    }

    /**
     * The number of hidden lines (columns where horizontal, else rows) before the line at end; an
     * end of -1 counts them over the whole sheet.
     */
    default int countHidden(boolean horizontal, int end) {
        if (!horizontal && !hasHiddenRows()) {
            return 0;
        }
        int total = horizontal ? getTotalColumns() : getTotalRows();
        int last = end < 0 || end > total ? total : end;
        int count = 0;
        for (int i = 0; i < last; i++) {
            if (horizontal ? isColumnHidden(i) : isRowHidden(i)) {
                count++;
            }
        }
        return count;
    }

    boolean isRowPinned(int row);

    void autoFitAll(CompoundEdit undoable);

    void autoFitSelection(CompoundEdit undoable);

    void autoFitAt(int row, CompoundEdit undoable);

    int getVisibleRowCount();

    int getVisibleColumnCount();

    int getColumnAt(int x);

    int getFirstRow();

    int getPixelOffset(int row);

    int getRowAt(int y, int boundary);

    int getRowAtWith(int y, int height, boolean full);

    /**
     * getTotalRows, getTotalColumns, getColumnExtent, getContentRowCount and getContentIndex are
     * inherited from DoorData.
     */
    @Override
    public int getTotalRows();

    int getHeightOf(int row);

    @Override
    int getTotalColumns();

    int getLastRow();

    int getCellIndex(int row, int col);

    @Override
    public int getColumnExtent(int col, int size);

    int countInBlock(int left, int top, int right, int bottom);

    int getIndexOfRow(int col, int row);

    int getLastColumn();

    int getFirstColumn(int row, int col);

    /**
     * Same arguments as getRowAtWith.
     */
    int getFirstRowIn(int row, int height, boolean full);

    int getLastRowOf(int row);

    int getActiveRow();

    int getActiveColumn();

    /** Moves the active cell of the current pane to the given cell. */
    void setActiveCell(int row, int column);

    @Override
    public int getContentRowCount();

    int getSelectedCount();

    int getSelectedIndex(int sel, int index);

    int getSelectedCountIn(int row, int col, int rows, int cols);

    @Override
    public int getContentIndex(int row, int col);

    /**
     * 获取当前矩形范围的索引
     */
    int getRangeIndex(int index);

    int getRowSpan(int row);

    int getColumnSpan(int col);

    int getDistance(int left, int top);

    int getOffset(int inset, int inset2);

    int getDelta(int index, int index2);

    void setTopLeft(int row, int col, int index);

    int getBottomRight(int row, int col);

    void setBottomRight(int row, int col, int index);

    int getSpanStart(int index);

    int getSpanEnd(int index);

    int getSpanSize(int index);

    int getSpanCount(int index);

    void setRowNumber(int row, SheetNumber number);

    SheetNumber getRowNumber(int row);

    void setColumnNumber(int col, SheetNumber number);

    SheetNumber getColumnNumber(int col);

    void setRangeBorder(int left, int top, int right, int bottom, BorderState out, CompoundEdit undoable);

    void clearRangeBorder(int left, int top, int right, int bottom, CompoundEdit undoable);

    /**
     * The frozen and split setters each take an index and a position as two separate ints.
     */
    void setFrozenRow(int topRow, int position);

    void setFrozenColumn(int leftCol, int position);

    void setSplitRow(int row, int position);

    void setSplitColumn(int col, int position);

    void setFreezeRange(int left, int top, int right, int bottom);

    /**
     * The bounds come first, in start and end order, with the freeze value last.
     */
    void setFreezeLevel(int startRow, int startCol, int endRow, int endCol, int freeze);

    void setScrollRange(int left, int top, int right, int bottom);

    void setScrollArea(int left, int top, int right, int bottom);

    void setViewport(int left, int top, int right, int bottom);

    /**
     * Row height and column width setters record into a CompoundEdit, while setRowLimit and
     * setColumnLimit do not.
     */
    void setRowHeight(int row, int height, CompoundEdit undoable);

    /**
     * The height comes first, then the ranges it applies to. setColumnWidths follows the same
     * order.
     */
    void setRowHeights(int height, CellRange[] ranges, CompoundEdit undoable);

    int getDefaultRowCount();

    void setColumnWidths(int width, CellRange[] ranges, CompoundEdit undoable);

    void setColumnWidth(int width, CompoundEdit undoable);

    int getColumnWidthDefault();

    void setRowHeightDefault(int height, CompoundEdit undoable);

    int getColumnCountDefault();

    boolean isAutoWidth();

    int[] getSelectionIndexes();

    void setAutoWidth(boolean autoWidth);

    int getWidthAt(int col);

    int getMaxRow();

    /** The number of columns up to the last one that holds a cell. */
    int getMaxColumn();

    /** The attribute table of the view with the given id; -1 means the active view. */
    AttributeTable getAttributeTable(int row);

    /** All attribute tables of the sheet, one per view. */
    AttributeTable[] getAttributeTables();

    /** The first row a pane of the view with the given id shows; -1 means the active view. */
    default int getStartRow(int view, int pane) {
        AttributeTable table = getAttributeTable(view);
        return table != null ? table.getTopRow(pane) : 0;
    }

    /** The first column a pane of the view with the given id shows; -1 means the active view. */
    default int getStartColumn(int view, int pane) {
        AttributeTable table = getAttributeTable(view);
        return table != null ? table.getLeftColumn(pane) : 0;
    }

    /** Scrolls a pane of the view with the given id so that row is its first row. */
    default void setStartRow(int view, int pane, int row) {
        AttributeTable table = getAttributeTable(view);
        if (table != null) {
            table.setTopRow(pane, row);
        }
    }

    /** Scrolls a pane of the view with the given id so that column is its first column. */
    default void setStartColumn(int view, int pane, int column) {
        AttributeTable table = getAttributeTable(view);
        if (table != null) {
            table.setFirstColumn(pane, column);
        }
    }

    int getMinRowAt(int row);

    int getMinRow();

    /** The first column the active view shows; getMinRow gives its first row. */
    int getMinColumn();

    void setMinRow(int value, int count);

    void setMinRowRange(int row, int rank, int offset);

    int[] getRowIndexes();

    int[] getColumnIndexes();

    /**
     * 合并矩形范围
     */
    void mergeRanges(CellRange[] ranges, CompoundEdit undoable);

    void unmergeRanges(CellRange[] ranges, CompoundEdit undoable);

    /**
     * The two ints are a value and a count, the same pair that setMinRow takes.
     */
    void setRowMerge(int value, int count, CompoundEdit undoable);

    void setRangeMerge(int left, int top, int right, CompoundEdit undoable);

    void setRowLimit(int row, int limit);

    void setColumnLimit(int col, int limit);

    void setLimitRange(int left, int top, int right, int bottom, CompoundEdit undoable);

    boolean isRowLimited(int row, int count);

    boolean isRangeLimited(int left, int top, int right, int bottom);

    boolean hasLimit();

    boolean isColumnLimited(int col);

    void setLimitFlag(boolean flag, int index);

    boolean isLockedView();

    void setLockedView(boolean lockedView);

    /**
     * Two bounds follow the value. getLimitStart and getLimitEnd read back the default pair.
     */
    void setLimitAt(int value, int min, int max);

    int getLimitStart();

    int getLimitEnd();

    int getLimitStartAt(int index);

    int getLimitEndAt(int index);

    void setRowBackground(int index, Color color);

    Color getRowBackground(int row);

    void setColumnBackground(int index, Color color);

    Color getColumnBackground(int col);

    void resetRow(int row);

    void resetColumn(int col);

    void setShowGrid(boolean show);

    boolean isShowGrid();

    void setShowGridAt(boolean show, int index);

    boolean isRowShown(int index);

    boolean isColumnShown(int index);

    void setRowShown(boolean shown, int index);

    void setHeaders(Object[] headers, int index);

    ObjectMediatorHub[] getMediators();

    ObjectMediatorHub getMediator(int index);

    ShapeModel getShapeModel();

    void setShapeAllowed(boolean allowed);

    boolean hasShapes();

    boolean isShapeVisible();

    boolean isPrintEnabled();

    boolean isSelectionLocked();

    boolean isEditLocked();

    boolean isCalcLocked();

    void setAlignment(byte alignment);

    int getAlignment();

    boolean isRepeatable();

    boolean isRepeatRow(int index);

    boolean isRepeatValue(int index, Object value);

    PanelContext createPanel(int count, Object value);

    float getZoomFactor();

    void setZoomFactor(float factor);

    void setPrintScale(float scale);

    float getPrintScale();

    /** The first row of the print area, -1 when none is set. */
    int getPrintStartRow();

    void setPrintStartRow(int row);

    /** The row after the last row of the print area. */
    int getPrintEndRow();

    void setPrintEndRow(int row);

    /** The first column of the print area, -1 when none is set. */
    int getPrintStartColumn();

    void setPrintStartCol(int column);

    /** The column after the last column of the print area. */
    int getPrintEndColumn();

    void setPrintEndCol(int column);

    /** Whether the user set the print area (else it follows the used range). */
    boolean isPrintAreaDefined();

    void setPrintAreaDefined(boolean defined);

    /** The manual page breaks between rows: the rows (Integer) a new page starts at, ascending. */
    Vector getHorizontalBreaks();

    void setHorizontalBreaks(Vector list);

    /** The manual page breaks between columns: the columns (Integer) a new page starts at, ascending. */
    Vector getVerticalBreaks();

    void setVerticalBreaks(Vector list);

    /** The automatic row page breaks the pagination found. */
    Vector getAutoHorizontalBreaks();

    void setAutoHorizontalBreaks(Vector list);

    /** The automatic column page breaks the pagination found. */
    Vector getAutoVerticalBreaks();

    void setAutoVerticalBreaks(Vector list);

    /** The manual row page breaks inside the print areas. */
    Vector getHorizontalAreaBreaks();

    void setHorizontalAreaBreaks(Vector list);

    /** The manual column page breaks inside the print areas. */
    Vector getVerticalAreaBreaks();

    void setVerticalAreaBreaks(Vector list);

    /** The automatic row page breaks of each print area. */
    Vector getAutoHorizontalAreaBreaks();

    void setAutoHorizontalAreaBreaks(Vector list);

    /** The automatic column page breaks of each print area. */
    Vector getAutoVerticalAreaBreaks();

    void setAutoVerticalAreaBreaks(Vector list);

    /** The first page number of each print area down the sheet. */
    Vector getHorizontalAreaPageStarts();

    void setHorizontalAreaPageStarts(Vector list);

    /** The first page number of each print area across the sheet. */
    Vector getVerticalAreaPageStarts();

    void setVerticalAreaPageStarts(Vector list);

    int getLeftIndex(int col, int width);

    int getRightIndex(int row, int offset);

    int getTopIndex(int row, int col);

    void setIndexRange(int row, int col, int size);

    int getIndexOffset(int index);

    void setIndexOffset(int row, int col, int offset);

    int getIndexSpan(int row, int size);

    void setIndexSpan(int row, int col);

    int getIndexCount(int index);

    void setIndexCount(int row, int col, int offset);

    int getIndexValue(int row, int col);

    void setIndexValue(int row, int size);

    boolean isPrintFlag();

    /**
     * Takes a byte, but isPrintFlag reports only a boolean.
     */
    void setPrintFlag(byte print);

    byte getStyleByte();

    PageSetup getPageSetup();

    boolean isPageSetupSet();

    void setPageSetup(PageSetup pageSetup);

    int indexOfArea(CellArea area);

    CellArea[] getAreas();

    CellArea getArea(int index);

    void setArea(int index, CellArea area);

    void copyFrom(SheetModel2 source);

    void setAreas(CellArea[] areas);

    void setSourceFile(File template);

    Image getImage();

    /**
     * Also declared in DoorData. The returned kind tells implementations apart.
     */
    @Override
    int getKind();

    /**
     * 获取边框状态的索引
     */
    public int indexOfBorderState(BorderState state);

    public BorderState getBorderStateAt(int index);

    int getCount();

    ISolidObject getObjectAt(int index);

    /**
     * The identifier and name accessors are inherited from DoorData.
     */
    @Override
    void setIdentifier(int id);

    @Override
    int getIdentifier();

    @Override
    void setName(String name);

    @Override
    String getName();

    void setReadOnlyFlag(boolean flag);

    boolean isReadOnlyFlag();

    void setHiddenFlag(boolean flag);

    boolean isHiddenFlag();

    void setTemporary(boolean temporary);

    boolean isTemporary();

    void setLevelByte(byte level);

    byte getLevelByte();

    /**
     * hasFlagAt and getFlagValue take the same boolean and index pair.
     */
    boolean hasFlagAt(boolean flag, int index);

    public int getFlagValue(boolean flag, int index);

    void setSegment(int segment);

    /**
     * This query also takes a CompoundEdit, so calling it can record an undoable change.
     */
    boolean isSegmentSet(int segment, CompoundEdit undoable);

    int getSegment();

    void setSegmentIndex(int value);

    void setSegmentAt(int value, CompoundEdit undoable);

    int getLastSegment();

    int getFirstSegment();

    int getSegmentCount();

    int getMaxSegment();

    int getMinSegment();

    void setLinks(Vector vector);

    Vector getLinks();

    void setLinkIndex(int index);

    int getLinkIndex();

    void setLinksEnabled(boolean enabled);

    boolean isLinksEnabled();

    void setImage(Image image);

    void setImageName(String name);

    String getImageName();

    void setTextColor(Color color, CompoundEdit undoable);

    Color getTextColor();

    void setBackgroundColor(Color color, CompoundEdit undoable);

    Color getBackgroundColor();

    void setCommentList(Vector comments);

    Vector getCommentList();

    void setNoteList(Vector notes);

    Vector getNoteList();

    void setTagList(Vector tagList);

    Vector getTagList();

    void setHistoryList(Vector history);

    Vector getHistoryList();

    void setTabStops(int[] tabStops);

    void setSplitIndexes(int[] splitIndexes);

    int[] getTabStops();

    int[] getSplitIndexes();

    void setSeparatorVisible(boolean visible);

    boolean isSeparatorVisible();

    void setDepth(int depth);

    int getDepth();

    void setPadding(int padding);

    int getPadding();

    void setMargin(int margin);

    int getMargin();

    void setIndent(int indent);

    int getIndent();

    void setWrapText(boolean wrapText);

    boolean isWrapText();

    void setShrinkToFit(boolean shrinkToFit);

    boolean isShrinkToFit();

    void setVerticalText(boolean verticalText);

    boolean isVerticalText();

    boolean isAutoSize();

    void setAutoSize(boolean autoSize);

    boolean isFixedSize();

    void setFixedSize(boolean fixedSize);

    void setSelectable(boolean flag);

    boolean isSelectable();

    void setSerial(long serial);

    /**
     * Sets the serial together with a key range. setSerial sets it alone.
     */
    void setKeyRange(int left, int top, int right, int bottom, long serial);

    long getSerial();

    Vector getEntries();

    void clearEntries();

    void commitEntries();

    void setEntryFlag(int row, int col, boolean flag);

    void setEntryInt(int row, int col, int value);

    void setEntryFloat(int row, int col, float value);

    void setEntryObject(int row, int col, Object value);

    Object getEntryObject(int row, int col);

    int indexOfEntry(Object[] value);

    void setEntries(int row, Object[] entries);

    Object[] getEntryArray(int index);

    int getEntryCount(int index);

    void setEntryCount(int count);

    void clearEntryList();

    void flushEntries();

    void closeEntries();

    /**
     * Inherited from DoorData. The public modifiers on these overrides are redundant.
     */
    @Override
    public void dispose();

    @Override
    public Object getStoredValue(int row, int col);

    @Override
    int getRowState(int row);

    @Override
    public void setStoredValue(int row, int col, Object value);

    /**
     * Redeclares Object.toString. Every implementation already has it.
     */
    @Override
    public String toString();

    void setEditController(EditController editController);

    EditController getEditController();

    void attachDocument(DocumentModel document, int left, int top, int right, int bottom);

    void setAppContext(AppContext2 appContext2);

    void setBounds(int x, int y, int width, int height);

    String getBoundsText(int x, int y, int width, int height);

    CellStyle2 getStyleAt(int row, int col);

    int[] getIndexesAt(int load, int file, int version);

    /**
     * The expression is resolved against the given row and column.
     */
    SheetStorage getStorage(String expression, int row, int col);

    double getNumber(String expression);

    CellRange[] parseRanges(String range);

    Object getValueAt(String range, int row, int col);

    Object getRawValue(String range, int row, int col);

    /**
     * Throws the checked NumFormatException, so callers must catch or declare it.
     */
    Object parseValue(String range) throws NumFormatException;

    CellStyle2 getDefaultStyle();

    double computeNumber(String range, SheetModel2 sheetModel, int col);

    Object getDisplayValue(String range, int row, int col);

    void setStorage(SheetStorage storage, int row, int col);

    CellRange[] getStorageRanges(SheetStorage storage, int row, int col);

    void clearStorage(SheetStorage storage, int row, int col);

    String getRowLabel(int row);

    String getRangeText(CellRange range, int row, int col);

    String getAddressText(AppContext2 appContext2, CellAddress address, int row, int col);

    String getStorageText(SheetStorage storage, int row, int col);

    String getStorageTextWith(SheetStorage storage, int row, int col, boolean nullItem, boolean full);

    SheetView getSheetView();

    /** Whether the sheet runs from right to left, as its view shows it. */
    default boolean isRightToLeft() {
        SheetView view = getSheetView();
        return view != null && view.isMirrored();
    }

    int countCells(int row, int col, boolean recursive);

    String getCellText(CellRange range, SheetModel2 sheetModel, int row, int col);

    /**
     * Reads from array starting at off. The caller must leave enough bytes after off.
     */
    int readInt(byte[] array, int off);

    short readShort(byte[] array, int off);

    Vector getRangeList();

    void setRangeList(Vector rangeList);

    ToolHolder getToolHolder(int row);

    void setOperations(CellOperations cellOperations);

    void addOperations(CellOperations cellOperations);

    void removeOperations(int index);

    CellOperations getOperations(int index);

    Object getEventValue(CalcEvent event, boolean enabled);

    Object evaluateValue(Object cache, CellEvaluator cellEvaluator);

    void fireEvent(CalcEvent event, CompoundEdit undoable);

    public void fillCells(SheetModel2 source, CellRange[] ranges, int row, int col, int count, Object value);

    /**
     * Combines style arguments into a single CellStyle2.
     */
    CellStyle2 mergeStyle(int didxUnlocked, int didx, CellStyle2 locked, int unlocked);

    /**
     * Copies into dstShr and returns the resulting ranges. The rangeMap is passed as a plain
     * Object.
     */
    CellRange[] copyRangesTo(SheetModel2 dstShr, CellRange[] cellRanges, Object rangeMap, int pasteSpecial);

    void setGrid(CellGrid cellGrid);

    CellGrid getGrid();

    /**
     * Check this before using getGrid when the grid may not have been set yet.
     */
    boolean isGridReady();

    RangeIterator getRangeView(int left, int top, int right, int bottom);

    /**
     * Uses different argument names from getRangeView, so its bounds are not in left, top,
     * right, bottom order.
     */
    RangeIterator getRangeViewWithFlag(int boundary, int height, int col, int boundary1, boolean flag);

    RangeIterator getSelectionRange();

    RangeIterator getActiveRange();

    SpanCollector getRangeBounds(int boundary, int height, int col, int boundary1);

    // 获取指定区域的范围列表
    List listRanges(int left, int top, int right, int bottom);

    void setRangeItems(List rangeItems);

    int getMinIndex(int sel, int index);

    int getMaxIndex(int sel, int index);

    int getNextIndex(int distance);

    int getPrevIndex(int distance);

    int getFirstIndex(int i);

    int getLastIndex(int i, int j);

    int getMiddleIndex(int i, int j);

    void setFlagGrid(boolean[][] grid);

    /**
     * The column array gives the columns that the grid applies to.
     */
    void setFlagGridFor(int[] column, boolean[][] grid);

    boolean isFlagSet(int col);

    void clearFlag(int col);

    int getFlagCount();

    boolean isFlagged();

    void setFlagged(boolean flag);

    void setFlagList(Vector list);

    Vector getFlagList();

    boolean hasFlagList();

    void setHasFlagList(boolean flag);

    void attachContext(AppContext2 appContext);

    RenderSnapshot[] getSnapshots();

    void setSnapshots(RenderSnapshot[] snapshots);

    byte getMode();

    void setMode(byte mode);

    CellRange getCurrentRange();

    void setCurrentRange(CellRange range);

    Vector getPending();

    void setPending(Vector vector);

    Vector getMarks();

    void setMarks(Vector vector);

    Vector getAnchors();

    void setAnchors(Vector list);

    Vector getSnapshotList();

    void setSnapshotList(Vector snapshotList);

    Vector getExtras();

    void setExtras(Vector extras);

    Vector getCaches();

    void setCaches(Vector caches);

    /*
     * Members that SheetContent (and its base BaseSheet) already hold under these names and that
     * callers use through this interface.
     */
    int getIndex();

    int getProtectionFlags();

    BorderState getCellFormat(int row, int col);

    boolean isHidden();

    int getLastColumnInRow(int row);

    /** The first used column of the row, counted from 1; -1 when the row is empty. */
    int getColumnStart(int row);

    /** The row and column of the first cell with content, row by row; null on an empty sheet. */
    int[] getStartCell();

    Object getCellObject2(int token, int width);

    void setRowColor(int row, Color color);

    int getRowLength(int row);

    void markDirty(long mask);

    Object getProperty(int tag, int attr);

    DataStore getParent();

    void setInt(int row, int col, int value);

    int getDefaultColumnWidth();

    int getUsedRowCount();

    /**
     * Whether no row of the sheet holds content.
     */
    default boolean isEmpty() {
        return getUsedRowCount() <= 0;
    }

    boolean isReadOnly();

    ClickRegion[] getRanges();

    String getSheetName();

    int getRowLimit();
    /** The sheet's bounds as a range: rows 0 to the row limit, columns 0 to the column limit. */
    CellRange getLimits();

    Color getRowColor(int row);

    int getActiveIndex();

    int getType();

    /** The kind of sheet: 0 a worksheet, 1 a chart sheet, 2 a macro sheet, 4 a dialog sheet. */
    byte getSheetType();

    void setSheetType(byte type);

    /** Whether this is a chart sheet (sheet type 1), which holds one chart and no cells. */
    boolean isChartSheet();

    ISolidObject getSolidObject(int pos);

    void setProperty(int tag, int attr, Object val);

    void setCellObject(int row, int col, CellData value);

    CellStyle2 getRowFormat(int row);

    int getTotalWidth();

    SpreadsheetView getSheet();

    /** Whether the sheet belongs to an embedded workbook (shown inside another document). */
    boolean isEmbedded();

    /** The document of the book that holds this sheet; null while the sheet has no book. */
    Document2 getBookModel();

    Binder getBinder();

    Vector getObjectList();

    CellStyle2 getColumnFormat(int col);

    boolean isMarked();

    int getRowSize(int row);

    float getScale();

    void addObjects(Vector objects, boolean bPost);

    void setMarked(boolean state);

    int getColumnLimit();

    CellData getCellWithDefaults(int row, int col);

    void applyCellStyle(int row, int col, CellStyle2 format, CompoundEdit undo);

    Color getColumnColor(int col);

    void setColumnColor(int col, Color color);

    void setHidden(boolean h);

    int getColumnCountForRow(int row);

    void setModified(boolean edit);

    void setObject(int index, CellArea ea);

    SheetView getCellEditor();

    void clearCellFormat(int row, int col);

    boolean isRowAutoFit(int row);

    boolean isColumnAutoFit(int col);

    void setActiveIndex(int index);

    boolean isEditable();

    void deleteRows(int index, int count);

    void deleteColumns(int index, int count);

    void insertRows(int row, int width);

    int getTotalHeight();

    CellArea getObject(int index);

    int getCellHeight(int row);

    void setDefaultRowHeight(int nHeight, CompoundEdit edit);

    void setDefaultColumnWidth(int nWidth, CompoundEdit edit);

    int getUsedColumns();

    void setImageFile(File f);

    boolean isFlag1();

    void adjustRowHeight(int aColumn, int aRow, CompoundEdit anUndo);

    int getUsedColumnCount(int no);

    boolean isShared();

    Color getColor(int attributeIndex);

    Vector getEdges();

    Vector getGuides();

    CellStyle2 getDefaultFormat();

    void setBoolean(int row, int col, boolean value);

    boolean isFlag3();

    CellRange getActiveObject();

    void setScale(float zoomFactor);

    void setImagePath(String file);

    void setCellWithUndo(int row, int col, Object value, CompoundEdit undo);

    int findCellIndex(int row, int col, int key);

    void setCellAttributeValue(int row, int col, int attrs);

    void flushToBook();

    void loadProperties(MailCallback mailCallback);

    void loadExtras();

    void setVisibleAt(boolean visible, int index);

    void applyDoorsAction(CellRange[] targets, int action, CompoundEdit edit);

    boolean containsCell(int r, int c);

    void setLineWidth(int lw);

    void updateBorderWidth(int cw, CompoundEdit ce);

    void saveCellIds();

    int storeValues(Object[] var);

    /** The sheet's container of properties, stored values and objects. */
    DoorData getDoors();

    /** Frees the record stored under the id; 0 (never stored) frees nothing. */
    void releaseStoreId(int id);

    /** The sheet's list (its tags). */
    Vector getList();

    /** Sets the sheet's list; with store it is written to the sheet's properties too. */
    void setList(Vector list, boolean store);

    void setObjects(CellArea[] objs);

    float getScaleX();

    float getScaleY();

    boolean isModified();

    int findRowBreak(int row, int col, boolean up);

    SheetNumber getCellAttribute(int nRow);

    void setRowFlag(int row, boolean flag, CompoundEdit undo);

    void addObjectsAt(Vector objects, int nRow, int nColumn, boolean bPost);

    CellGrid getCellTable();

    Vector getPoints();

    Vector getLines();

    Object[] getValues(int tag);

    void setGuides(Vector bi);

    void setEdges(Vector bh);

    void addObjectsAt(Vector objects, int nRow, int nColumn, int attributeIndex, boolean bPost);

    void setCellAttributeRange(int row, int col, int key, int value);

    /** Drops the value of the key from the cell; an empty position stays empty. */
    void removeAttribute(int row, int col, int key);

    void addDirtyRect(int left, int top, int right, int bottom, long type);

    void insertCellsShiftDown(int row, int column, int rows, int columns);

    void deleteCellsShiftUp(int row, int column, int rows, int columns);

    java.awt.Color getFillColor();

    int getRowValue(int row);

    ChartObject getDataObject();

    Object evaluateFormula(String expression, int row, int col);

    boolean isShapeSelected();

    int getColumnWidthAt(int col);

    int getColumnWidthAt(int col, boolean raw);

    void setColumnWidth(int columnIndex, int width, boolean animated, CompoundEdit compoundEdit);

    boolean setRowHeight(int row, int height, boolean hidden, CompoundEdit undo);

    void setColumnHidden(int col, boolean hidden, CompoundEdit compoundEdit);

    CellRange getRangeAt(int r, int c);

    int getCellValueIndex(int row, int col);

    int resolveIndex(int row, int col);

    void setCellEntry(int row, int col, int index);

    int getColumnValue(int col);

    void setColumnEntry(int col, int index);

    void setRowEntry(int row, int index);

    int getRowCellAttribute(int row, int col);

    /*
     * Values worked out from the members above.
     */

    /**
     * The attribute of the key that every cell from start to end shares, -1 where they differ.
     * start and end are cell addresses as CellRange gives them: the row in the high 32 bits, the
     * column in the low ones.
     */
    default int getAttributeMask(long start, long end, int key) {
        int row1 = (int) (start >> 32), col1 = (int) start;
        int row2 = (int) (end >> 32), col2 = (int) end;
        int value = findCellIndex(row1, col1, key);
        for (int r = row1; r <= row2; r++) {
            for (int c = col1; c <= col2; c++) {
                if (findCellIndex(r, c, key) != value) {
                    return -1;
                }
            }
        }
        return value;
    }

    /** The number of cells of the sheet that hold something, the header lines not counted. */
    default int getCellCount() {
        int count = 0;
        CellGrid grid = getCellTable();
        for (RangeIterator it = grid != null ? grid.iterator() : null; it != null && it.hasNext(); it.next()) {
            if (it.startIndex() >= 0 && it.endIndex() >= 0) {
                count++;
            }
        }
        return count;
    }

    /** Columns in use: one past the last used column, as rows are one past getLastRow. */
    default int getColumnCount() { return getLastColumn() + 1; }

    void initShape();
    void loadProperties();
    void addObjects(Vector objects);
    void addObjects(Vector objects, int attributeIndex, boolean bPost);
    boolean hasObjectAt(int nBeginRow, int nBeginColumn, int nEndRow, int nEndColumn);
    int getOverlapType(int nBeginRow, int nBeginColumn, int nEndRow, int nEndColumn);
    void setVisible2(boolean bVisible);
    Color getColor();
    void setColor(Color color);
    void setColor(Color color, int attributeIndex);
    int getValue();
    int getValueAt(int index);
    Object duplicate(SpreadsheetView targetSheet, int sheetIdx, SpreadsheetView sourceSheet);
    float getSizeX();
    float getSizeY();
    boolean containsPoint(int r, int c);
    boolean isSinglePoint(int r, int c);
    void setMargins(int top, int left, int w, int h);
    void fillRange(int top, int left, int h, int w, CompoundEdit spans);
    void fillArea(int top, int left, int right, int bottom, boolean merge, CompoundEdit spans);
    void applyRect(int r, int c, int h, int w, boolean b, CompoundEdit spans);
    void applyFormatAt(int row, int col, CellFormat format, CompoundEdit edit);
    boolean hitTestShape(int row, int col, int type, int anchorC, boolean critical);
    Object getCellData(int row, int col, boolean allocate);
    void restoreCells(List data);
    int findNextVisibleRow(int data);
    int findPrevVisibleRow(int data);
    void applyRangeStyle(CellRange[] rangesArray, CompoundEdit editor);
    void setRowFormat(int row, CellStyle2 style);
    int getRowHeight(int row, float scale);
    void setColumnWidths(CellRange[] ranges, int width, boolean animated, CompoundEdit compoundEdit);
    void setColumnsHidden(CellRange[] ranges, boolean hidden, CompoundEdit compoundEdit);
    void resetRowHeights(CompoundEdit compoundEdit);
    void resetColumnWidths(CompoundEdit compoundEdit);
    int findRow(int row);
    int findRow(int startRow, int endRow);
    int findRow(int startRow, int endRow, boolean forward);
    /** The first row at or below row that holds a cell; -1 when none does. */
    int nextRow(int row);
    /** The first column at or right of col in the row that holds a cell; -1 when none does. */
    int nextCol(int row, int col);
    int getRowOffset(int row);
    int findColumn(int row, int col);
    int findColumn(int row, int col, boolean forward);
    int findColumn(int col);
    int getRangeSize(int row, int col);
    int getCellStatus(int nRow);
    void setCellObject(int nRow, SheetNumber oCell);
    SheetNumber getCellObject(int nRow);
    void setCellAttribute(int nRow, SheetNumber oCellAttr);
    void setRowSize(int nRow, int nNewSize);
    void setColumnSize(int nCol, int nNewSize);
    int getCellWidth(int row);
    void setRowHeight(int row, int height);
    int[] getFirstCell();
    void updateRanges(CellRange[] ranges, CompoundEdit cmp);
    void adjustRowHeights(int startRow, int endRow);
    void fitRows(int startRow, int endRow);
    boolean isRangeFree(final int row, final int col, final int rowCount, final int colCount);
    void setEditable(boolean editable);
    boolean isGroupFlag(int row);
    void setDisplayFlag(boolean flag);
    void setDisplayMode(byte displayMode);
    int getDisplayMode();
    boolean fireEvent(int type);
    void setScaleX(final float scaleX);
    void setScaleY(final float scaleY);
    int resolveValue(int row, int col);
    void setAnchorType(byte type);
    byte getAnchorType();
    int addObject(CellArea arr);
    int getAnchorMode();
    void setFlags(byte flags);
    byte getFlags();
    int getLineWidth();
    void assignLineWidth(int width);
    int getCachedHeight();
    int getCachedWidth();
    void setAutoRecalc(boolean autoRecalc);
    void setFillColor(java.awt.Color color, CompoundEdit ce);
    void dispatchCommand(java.awt.Color c, CompoundEdit ce);
    Color getLineColor();
    void setRowIndexes(int[] rowIndexes);
    void setSortIndex(int sortIndex);
    int getSortIndex();
    void setGroupIndex(int groupIndex);
    int getGroupIndex();
    void setLayerIndex(int layerIndex);
    int getLayerIndex();
    void setSpan(int var);
    int getSpan();
    void setBookEditable(boolean v);
    void setFlag1(boolean var);
    boolean isFlag2();
    void setFlag2(boolean var);
    void setFlag3(boolean var);
    void setFlag4(boolean var);
    boolean isFlag4();
    void removeValues(int tag);
    void recalculateRange(DocumentModel model, int startRow, int startCol, int endRow, int endCol);
    void onSheetChanged(AppContext2 context);
    void markRange(int startRow, int startCol, int endRow, int endCol);
    String getRangeText(int startRow, int startCol, int endRow, int endCol);
    Object evaluateText(String expression, int row, int col);
    void applyFormat(SheetStorage storage, int row, int col);
    void applyStyle(SheetStorage data, int row, int col);
    String formatIndex(int value);
    void setVisibleState(boolean visible);
    boolean isAutoFit();
    void setAutoFit(boolean autoFit);
    void setCustomNames(Vector customNames);
    Vector getCustomNames();
    boolean isDirtyFlag();
    Vector getFilters();
    void setFilters(Vector filters);
    Vector getFrames();
    void setFrames(Vector frames);
    void setBreaks(Vector breaks);

    // The members below are those SheetContent, the implementer, declares with @Override in the first commit.
    /**
     * 判断给定区域中是否含有活动的单元格。
     *
     * @param nBeginRow    int 指定启始行索引。
     * @param nBeginColumn int 指定启始列索引。
     * @param nEndRow      int 指定结束行索引。
     * @param nEndColumn   int 指定结束列索引。
     * @return boolean 如果含有则返回true，否则返回false。
     */
    boolean hasActiveCellIn(int nBeginRow, int nBeginColumn, int nEndRow, int nEndColumn);

    /**
     * 判断给定区域中是否含有选中的单元格。
     *
     * @param nBeginRow    int 指定启始行索引。
     * @param nBeginColumn int 指定启始列索引。
     * @param nEndRow      int 指定结束行索引。
     * @param nEndColumn   int 指定结束列索引。
     * @return boolean 如果含有则返回true，否则返回false。
     */
    boolean hasSelectedCellIn(int nBeginRow, int nBeginColumn, int nEndRow, int nEndColumn);

    /**
     * 判断是否可见。
     *
     * @return boolean 如果可见则返回true，否则返回false。
     */
    boolean isVisible3();

    /**
     * 判断是否锁定。
     *
     * @return boolean 如果锁定则返回true，否则返回false。
     */
    boolean isLocked6();

    void setVisible3(boolean visible);

    /**
     * Replaces series values; the map holds pairs of (series id, new value).
     */
    void applyValueMap(int[] valueMap);

    float getSizeXAt(int compress);

    float getSizeYAt(int compress);

    void adjustForInsert(int startRow, int endRow, int b, int i1, CellRange[] aRefItem, int op, int p, CompoundEdit spans);

    void applyRangeAction(CellRange[] aRefItem, int action, int targetCol, CompoundEdit spans);

    void clearCellAt(int row, int col, CompoundEdit edit);

    void applyFormatRange(int startRow, int startCol, int endRow, int endCol, CellFormat format, CompoundEdit edit);

    void applyFormatToObjects(CellRange[] targets, int type, CellFormat format, boolean adjustHeight, boolean fillBackground, CompoundEdit edit);

    void applyAttributesToObjects(CellRange[] targets, int type, CellFormat format, int flags, boolean adjustHeight, boolean fillBackground, CompoundEdit edit);

    boolean isProtectedFor(int flagBits);

    boolean isFlagEnabled();

    List getCellsInRange(int startRow, int startCol, int endRow, int endCol);

    int findRowAtPoint(int x, int y);

    int findColumnAtPoint(int x, int y);

    int findColumnIndex(int x);

    void applyRectStyle(int startRow, int endRow, int startCol, int endCol, CompoundEdit undo);

    Object removeRanges(CellRange[] range, boolean needAutoFit, CompoundEdit undo);

    void setRangeFormat(int row, int col, CellStyle2 format, boolean expandSelection);

    void setRangeFormatFull(int row, int col, CellStyle2 format, boolean expandSelection, CompoundEdit undo);

    CellStyle2 getCellFormatInfo(int row, int col);

    CellStyle2 getCellStyleFromDict(int row, int col);

    boolean setRowHeightFull(int row, int height, boolean hidden, CompoundEdit undo, boolean notifyChanged);

    void setRangeHeight(CellRange[] range, int height, boolean hidden, CompoundEdit undo);

    /**
     * Returns the row height shared by all selected ranges, or -1 if they differ.
     *
     * @return the common row height
     */
    int getCommonRowHeight();

    int getScaledColumnWidth(int col, int pane);

    /**
     * Returns whether auto fit flag.
     *
     * @return true if auto fit flag
     */
    boolean isAutoFitFlag();

    /**
     * Find last row in range.
     * @param startRow the start row
     * @param endRow the end row
     * @return the found row index
     */
    int findLastRowInRange(int startRow, int endRow);

    int getContentSpan(int row, int col);

    int findContentRow(int startRow, int endRow, int startCol, int endCol);

    int getOccupiedSpan(int row, int col);

    /**
     * Find last row in.
     * @param row the row
     * @param col the column
     * @return the found row index
     */
    int findLastRowIn(int row, int col);

    int getOccupiedColumns(int row, int col);

    /**
     * Find column in range.
     * @param row the row
     * @param col the column
     * @return the found column index
     */
    int findColumnInRange(int row, int col);

    /**
     * Getter for max column in.
     * @param row the row
     * @param col the column
     * @param startRow the start row
     * @param endRow the end row
     * @return the max column in
     */
    int getMaxColumnIn(int row, int col, int startRow, int endRow);

    /**
     * Getter for row slot count.
     * @param row the row
     * @return the row slot count
     */
    int getRowSlotCount(int row);

    int getColumnsInRowCount(int row);

    int getShapeLevel(int row, int col);

    int getShapePosition(int row, int col);

    int getShapeStartIndex(int row, int col);

    void setShapeAttributeRange(int row, int start, int end);

    int[] getMaxExtent();

    int getCellValue2(int nRow, int nColumn);

    /**
     * 设置单元格属性
     */
    void setCellFlags(int row, int column, int nNewFlags);

    /**
     * 获取表格中某行单元格的数目
     */
    int getCellLength(int nRow);

    /**
     * 获取表格中某行单元格项的Array长度
     */
    int getCellCapacity(int nRow);

    /**
     * 获取某行属性表中信息的长度
     */
    int getCellExtent(int nRow);

    /**
     * 清除区域内容
     */
    void clearRangeValues(int aStartRow, int aStartColumn, int aEndRow, int aEndColumn, CompoundEdit anUndo);

    /**
     * 设置表格中一个区域的属性
     */
    void setRegionAttr(int nStartRow, int nStartColumn, int nRows, int nColumns);

    /**
     * 设置表格中一个区域的属性
     */
    void setRegionAttrs(int nStartRow, int nStartColumn, int nRows, int nColumns, int nAttr);

    /**
     * 设置表格中一个区域的标志
     */
    void setRegionFlags(int nStartRow, int nStartColumn, int nRows, int nColumns);

    /**
     * 设置区域宽度
     */
    void setRegionWidth(int aStartRow, int aStartCol, int aWidth, int aHeight);

    int getUniformValue();

    /**
     * When split flag bits 4 or 8 are set, all four panes receive the value. Otherwise only the
     * active pane does.
     */
    void setAttributeAt(int row, int attr1, int attr2);

    int[] getUsedOrigin();

    void fitRowsWithEdit(int startRow, int endRow, CompoundEdit cmp);

    void fitRowRange(int startRow, int endRow, int mode, CompoundEdit edit);

    void updateRowHeightRange(int startRow, int startCol, int endRow, int endCol, CompoundEdit edit);

    boolean isActiveRowFlagged();

    boolean isRowFlagged(int row);

    /**
     * The property is marked dirty even when no group exists for the row.
     */
    void setRowFlagged(boolean fixed, int row);

    void setGroupRange(int start, int end, int row);

    int getActiveSubStart();

    int getActiveSubEnd();

    int getSubStart(int row);

    int getSubEnd(int row);

    /**
     * Duplicate ids are ignored, and the array grows by exactly one element per new group. In
     * single mode every group, old and new, is unlocked and made inactive.
     */
    void addCellGroup(int value);

    /**
     * Only the first group with a matching id is removed. It is detached before the array is
     * shrunk.
     */
    void removeCellGroup(int value);

    void setActiveGroupFlag(boolean flag);

    boolean isActiveGroupFlag();

    void setGroupFlag(boolean flag, int row);

    boolean isGroupVisible(int row);

    void setGroupVisible(boolean visible, int row);

    /**
     * The group is re-keyed to the row before its values are replaced by index.
     */
    void setGroupValues(Object[] values, int row);

    /**
     * Only modes 0 to 4 count as valid, even though modes 10, 20 and 30 have their own checks.
     */
    boolean isDisplayModeValid();

    boolean isModeOne();

    boolean isModeTen();

    boolean isModeTwenty();

    boolean isModeThirty();

    /**
     * Valid indices are 1 through 65536 inclusive. An index of 0 is invalid.
     */
    boolean isSheetIndexValid();

    /**
     * Listeners are stored as class/instance pairs, so the walk goes from the last pair down in
     * steps of two. The first listener that returns false stops dispatch and makes the result
     * false. An exception from a listener also stops dispatch, but the result is true.
     */
    boolean fireEventTo(int type, Object obj);

    /**
     * Only types 4, 16, 32, 64 and 128 carry obj. Types 1, 2 and 8 drop it. Type 0 and any value
     * that is not listed yield null.
     */
    PanelContext createFilterEvent(int type, Object obj);

    void setCellAttributeAt(int col, int row, int value);

    int getCellAttributeAt(int col, int row);

    void setRowCellAttribute(int row, int col, int value);

    /**
     * 复制全部对象至目标工作表内
     *
     * @param tar
     *            目标工作表
     */
    void copyObjectsTo(SheetModel2 tar);

    /**
     * 设置是否折叠行
     *
     * @param wrap
     *            是否折叠
     * @see #setWrapColumns(boolean)
     * @see #isWrapRows()
     */
    void setWrapRows(boolean wrap);

    /**
     * 是否折叠行
     *
     * @return 是否折叠
     * @see #setWrapRows(boolean)
     */
    boolean isWrapRows();

    /**
     * 设置是否折叠列
     *
     * @param wrap
     *            是否折叠
     * @see #setWrapRows(boolean)
     * @see #isWrapColumns()
     */
    void setWrapColumns(boolean wrap);

    /**
     * 是否折叠列
     *
     * @return 是否折叠
     * @see #setWrapColumns(boolean)
     */
    boolean isWrapColumns();

    /**
     * 检测工作表中是否存在满足条件的行或是列.
     *
     * @param isRow
     *            <strong>true</strong>:行, <strong>false</strong>:列
     * @param index
     *            索引, 不小于0时只检测该行或列
     * @return 是否存在
     */
    boolean hasLine(boolean isRow, int index);

    /**
     * 指定位置前满足条件的<code>行或是列</code>数目.
     *
     * @param isRow
     *            <strong>true</strong>:行, <strong>false</strong>:列
     * @param index
     *            索引位置<br>
     *            - 如果为<code>-1</code>统计全部满足条件的行或是列数目
     * @return 行或是列的数目
     */
    int countLinesBefore(boolean isRow, int index);

    /**
     * 设置行高的默认值
     *
     * @param lw
     *            行高
     * @param ce
     *            用于记录操作的事务
     * @return 如果行高有变化，返回 true
     */
    boolean updateLineWidth(int lw, CompoundEdit ce);

    void setColIndexes(int[] colIndexes);

    void setDataValue(EditController d);

    boolean isBookEditable();

    void setBookVisible(boolean v);

    boolean isBookVisible();

    long getDirtyFlags();

    Vector getDirtyRects();

    void repaintDirtyRegions();

    void clearDirty();

    void onInit();

    int[] getCellOffsets(int row, int col, int displayFlags);

    Object evaluateRaw(String expression) throws FormulaException;

    Object evaluateNamed(String name, int row, int col);

    Vector getStringList();

    void setStringList(Vector list);

    TextItem getStringAt(int index);

    void removeObserver(CellOperations observer);

    CellStyle2 resolveBoundsAt(int row, int col, CellStyle2 style2, int operationId);

    CellRange[] mapCellsAll(SheetModel2 sheetModel, CellRange[] ranges, Object selectedObject, int mapIndex);

    /**
     * 标记单元公式中引用到的内容
     */
    void markRefs(boolean[][] referenced);

    void updateDependents(int iCom[], boolean[][] depend);

    boolean hasStorageItems();

    int getAnchorState();

    void setAnchorState(int code);

    byte getAnchorCode();

    void setAnchorCode(byte anchorCode);

    Vector getColumnVector();

    void setColumnVector(Vector columnVector);

    Vector getBreaks();

    Vector getInsertVector();

    void setInsertVector(Vector insertVector);

}
