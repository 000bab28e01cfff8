package app.filter.dialog;

import app.attrs.RowSpanElement;
import app.format.presets.FormatConstants;
import app.format2.CellStyle2;
import app.format2.IntList;
import app.format2.ShapePaintCache;
import app.layout.RangeExpander;
import app.range.model.AutoFilterRange;
import app.range.model.FilterPanel;
import app.range.model.FilterStateHolder;
import app.range.model.FilterUtils;
import app.range.model.FilterValueProvider;
import app.range.model.RangeEditHandler;
import app.sheet.action.ActionState;
import app.sheet.edit.CellTextBuilder;
import app.sheet.format.ToolSelector;
import app.sheet.range.CellAttrs;
import app.sheet.range.CellLookup;
import app.sheet.range.ConditionalFormat;
import app.sheet.range.ConditionalRule;
import app.sheet.range.RectRegion;
import app.sheet.subtotal.AutoFilter;
import app.sheet.subtotal.TableStyleManager;
import app.sheet.view.SheetView;
import game.commonkit.CellAttributes3;
import game.commonkit.CompareContext;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.AttrTable;
import emo.doors.CellRange;
import emo.ebeans.UIConstants;
import emo.interfaces.spreadsheet.SheetGrid;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.AttributeStore;
import sheet.edit.CompoundEdit;

import java.awt.Color;
import java.awt.Paint;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Per-column auto filter state: hidden-row flags for the filter grid, plus the distinct fill
 * colours, font colours and icon keys found in one column.
 */
@SuppressWarnings("rawtypes")
public class ConditionState implements FilterValueProvider, FilterStateHolder, Serializable {

    // 作为过滤基准的区域
    private SheetGrid range;

    public boolean applied;

    // 过滤所在的列
    private int row;

    // 过滤区域的最后一行
    private int lastIndex;

    private Vector entries = new Vector<>();

    // 是否有空白单元格
    private boolean blankCell;

    private boolean filterEnabled;

    /**
     * Raised while applyAutoFilter reapplies a column's criteria and lowered afterwards;
     * collectFilterValues also raises it before scanning.
     */
    private boolean locked;

    boolean active;

    // 过滤区域内各行的隐藏状态
    private boolean[] hiddenRows;

    // 某一列中使用过的填充色索引
    private IntList fillColors;

    // 某一列中使用过的字体颜色
    private Vector fontColors;

    // 某一列中使用过的图标
    private Vector items;

    private boolean byRow;

    private boolean isRandomSelection;

    // 是否有无填充色的单元格
    private boolean hasNoFillColor;

    // 是否有自动字体颜色的单元格
    private boolean hasAutoFontColor;

    // 是否有无图标的单元格
    private boolean hasNoIcon;

    private boolean refreshing;

    private boolean done;

    private int levelCount = 0;

    /**
     * 判断条件在条件列表中的索引
     *
     * @param operator
     *            条件文字
     * @return index 判断条件在条件列表中的索引，找不到时为-1
     */
    private int indexOfOption(String operator) {
        // Indexes run across three lists: OPERATORS, then TOP_TEN_OPERATORS offset by its length,
        // then DYNAMIC_OPERATORS after both. With 6 and 4 entries, the second dynamic operator
        // maps to 11. Returns -1 when nothing matches.
        String[] h = FormatConstants.OPERATORS;
        for (int i = 0; i < h.length; i++) {
            if (h[i].equals(operator)) {
                return i;
            }
        }
        String[] topten = FormatConstants.TOP_TEN_OPERATORS;
        for (int i = 0; i < topten.length; i++) {
            if ((topten[i]).equals(operator)) {
                return i + h.length;
            }
        }
        String[] dyn = FormatConstants.DYNAMIC_OPERATORS;
        for (int i = 0; i < dyn.length; i++) {
            if (dyn[i].equals(operator)) {
                return i + h.length + topten.length;
            }
        }
        return -1;
    }

    /**
     * 按所选单元格的值或格式进行筛选
     *
     * @param criterion
     *            0=值; 1=单元格颜色; 2=字体颜色; 3=图标; 4=自定条件
     * @param isFreeSelection 是否为启用自动筛选
     */
    public void applyAutoFilter(boolean isFreeSelection, int criterion, SheetModel2 smodel, int rowIndex, int colIndex, CompoundEdit edit, app.sheet.subtotal.AutoFilter autofilter2) {

        ActionState.clear(smodel.getWorkbook().getMainControl());
        CellStyle2 lastStyle = CellLookup.lookupStyle(smodel, rowIndex, colIndex);
        // 把隐藏的行信息保存
        if (getSheetGrid() != null) {
            int lastIndexN = getSheetGrid().getEndRow();
            int firstIndexN = getSheetGrid().getStartRow();
            // One slot per row after the start row, the same layout collectFilterValues uses.
            // Start row 2 and end row 10 give 8 slots for rows 3 to 10.
            hiddenRows = new boolean[lastIndexN - firstIndexN];
            lastIndex = lastIndexN;
            // Offset of the column from the grid's first column; it indexes the per-column
            // criteria.
            int chosenLine = colIndex - getSheetGrid().getStartColumn();
            // A column with criteria of type above 0 is re-filtered while locked is raised and
            // then registered on the grid again. Otherwise the existing hidden flags are only
            // copied into hiddenRows.
            boolean hid = this.getSheetGrid().getCriteriaType(chosenLine) > 0;
            if (hid) {
                locked = true;
                reapplyFilter(smodel, getSheetGrid(), chosenLine, autofilter2);
                locked = false;
                getSheetGrid().setFilter(this);
            } else {
                boolean hiddenFlag = false;
                int[] isHidden2 = null;
                if (getSheetGrid() != null) {
                    isHidden2 = getSheetGrid().getHiddenFlags();
                    if (isHidden2 != null) {
                        for (int i = isHidden2.length; --i >= 0;) {
                            if (isHidden2[i] != 0) {
                                hiddenFlag = true;
                                break;
                            }
                        }
                    }
                }
                if (hiddenFlag) {
                    markHiddenRows(smodel, hiddenRows, firstIndexN, lastIndexN);
                }
            }
        }
        // The fifth argument passed is 10 for values, 4 for fill, font and icon, and 9 for custom.
        // The sixth is criterion - 1 for value, fill and font (-1, 0, 1), 5 for icons and -1 for
        // custom.
        switch (criterion) {
        // 按值
        case 0:
            Object cellValue = smodel.getCellValue(rowIndex, colIndex);
            String listValue = null;
            if (cellValue != null) {
                listValue = SheetUtils.toDisplayString(smodel.getSpreadsheetView(), cellValue, smodel.getSpreadsheetView().getAttributeStore().getFormat(smodel.getCellAttrIndex(rowIndex, colIndex), true)).trim();
            } else {
                blankCell = true;
            }
            // Null cells are matched through the "(空白)" placeholder with the flag set to true.
            // Other cells are matched by their formatted, trimmed display text.
            applyFilter(smodel.getWorkbook().getMainControl(), (SheetView) smodel.getWorkbook().getMainControl().getFrame(), cellValue != null ? new String[] { listValue } : new String[] { "(空白)" }, getSheetGrid().getStartRow(), colIndex, 10, criterion - 1, cellValue == null?true:false, edit);

            break;
        // 按单元格颜色
        case 1:
            // Fill index 0 counts as no fill, so the conditional style's colour is tried. Null is
            // passed when that style is missing or its index is also 0.
            if (lastStyle == null || ((lastStyle != null) && lastStyle.fillColorIndex == 0)) {
                lastStyle = FilterUtils.getConditionalStyle(rowIndex, colIndex, smodel);
                applyFilter(smodel.getWorkbook().getMainControl(), (SheetView) smodel.getWorkbook().getMainControl().getFrame(), lastStyle == null ? null : (lastStyle.fillColorIndex == 0 ? null : Integer.valueOf(lastStyle.fillColorIndex)), getSheetGrid().getStartRow(), colIndex, 4, criterion - 1, true, edit);
            } else {
                applyFilter(smodel.getWorkbook().getMainControl(), (SheetView) smodel.getWorkbook().getMainControl().getFrame(), lastStyle.fillColorIndex, getSheetGrid().getStartRow(), colIndex, 4, criterion - 1, true, edit);
            }
            break;
        // 按字体颜色
        case 2:
            // A null font colour likewise falls back to the conditional style's colour, or to
            // null.
            if (lastStyle == null || ((lastStyle != null) && lastStyle.fontColor == null)) {
                lastStyle = FilterUtils.getConditionalStyle(rowIndex, colIndex, smodel);
                applyFilter(smodel.getWorkbook().getMainControl(), (SheetView) smodel.getWorkbook().getMainControl().getFrame(), lastStyle == null ? null : lastStyle.fontColor, getSheetGrid().getStartRow(), colIndex, 4, criterion - 1, true, edit);
            } else {
                applyFilter(smodel.getWorkbook().getMainControl(), (SheetView) smodel.getWorkbook().getMainControl().getFrame(), lastStyle.fontColor, getSheetGrid().getStartRow(), colIndex, 4, criterion - 1, true, edit);
            }
            break;
        // 按图标
        case 3:
            Object value = null;
            ConditionalFormat c = (ConditionalFormat) smodel.getHandler(4);
            String val = null;
            if (c != null) {
                // Same key layout as the icon list in collectFilterValues. {-1, -1} gives "0";
                // with no handler or a null result, the value stays null.
                int i[] = c.getIconIndex(smodel, rowIndex, colIndex, true);
                if (i != null) {
                    if (i[0] == -1 && i[1] == -1) {
                        val = "0";
                    } else if (i[0] < 10) {
                        val = "0" + String.valueOf(i[0]) + String.valueOf(i[1]);
                    } else if (i[0] >= 10) {
                        val = String.valueOf(i[0]) + String.valueOf(i[1]);
                    }
                }
            }
            value = val;
            applyFilter(smodel.getWorkbook().getMainControl(), (SheetView) smodel.getWorkbook().getMainControl().getFrame(), value, getSheetGrid().getStartRow(), colIndex, 4, 5, true, edit);

            break;
        // 自定条件
        case 4:
            value = null;
            applyFilter(smodel.getWorkbook().getMainControl(), (SheetView) smodel.getWorkbook().getMainControl().getFrame(), value, getSheetGrid().getStartRow(), colIndex, 9, -1, false, edit);
            break;

        default:
            break;
        }
        // The compound edit is closed before it is posted; the label depends on isFreeSelection.
        edit.end();
        if (isFreeSelection) {
            SheetFormulaUtil.postEdit(edit, smodel.getSpreadsheetView(), "启用自动筛选");
        } else {
            SheetFormulaUtil.postEdit(edit, smodel.getSpreadsheetView(), "筛选");
        }
    }

    public void setBlankCell(boolean blankCell) {
        this.blankCell = blankCell;
    }

    /**
     * 列表中只有一项时给copy设置标志
     */
    private void propagateFlags(int contents, int value, ConditionState copy) {
        // 颜色列表
        if (contents == 2 || value == 11) {
            // The copy is flagged only for type 11, 12 or 17 when its matching list has exactly
            // one entry. A flag that is already set is not cleared here.
            if ((copy.fillColors != null) && (copy.fillColors.size() == 1) && value == 11) {
                copy.isRandomSelection = true;
            }
        }
        // 字体颜色列表
        if (contents == 3 || value == 12) {
            if ((copy.fontColors != null) && (copy.fontColors.size() == 1) && value == 12) {
                copy.isRandomSelection = true;
            }
        }
        // 图标列表
        if (contents == 4 || value == 17) {
            if ((copy.items != null) && (copy.items.size() == 1) && value == 17) {
                copy.isRandomSelection = true;
            }
        }
    }

    // 列表中只有一项时把该项写入listbackup
    private void fillFilterValues(int contents, int value, Object[] listbackup) {
        if (contents == 2 || value == 11) {
            // A slot is overwritten only when the criteria type is 11, 12 or 17 and the matching
            // list has exactly one entry. The contents argument alone never triggers it.
            if ((fillColors != null) && (fillColors.size() == 1) && value == 11) {
                listbackup[0] = fillColors.toArray();
            }
        }
        if (contents == 3 || value == 12) {
            if ((fontColors != null) && (fontColors.size() == 1) && value == 12) {
                listbackup[1] = fontColors.toArray(new Color[0]);
            }
        }
        if (contents == 4 || value == 17) {
            if ((items != null) && (items.size() == 1) && value == 17) {
                listbackup[2] = items.toArray(new String[0]);
            }
        }
    }

    /**
     * 更新过滤列表
     */
    public void updateFilter(SheetModel2 smodel, Vector indexRegion) {
        doUpdateFilter(smodel, indexRegion);
    }

    /**
     * 单元格在合并区域内且不在其最后一列时，使对应的过滤面板失效
     */
    private void clearFilterRow(FilterPanel[] filterMG, int appItemID, SheetModel2 currentSheet, int currentColumn,
            int data) {
        CellRange contents = null;
        if (currentSheet != null) {
            contents = currentSheet.getMergedRange(appItemID, currentColumn + data);
        }
        if (contents != null) {
            // Deactivates the panel at offset data only when the cell lies in a merged range that
            // ends at another column and there are at least two panels. data must be below
            // filterMG.length.
            if (contents.getEndColumn() != currentColumn + data) {
                if (filterMG != null && filterMG.length > 1) {
                    filterMG[data].setActive(false);
                }
            }
        }
    }

    /**
     * 由自动筛选的范围使用，取得要过滤的区域
     */
    public CellRange expandFilterRange(Vector indexRegion, SheetModel2 sheetModel2) {
        // Returns null for a null or empty vector or a null first element; only the first region
        // is used.
        if (indexRegion == null || indexRegion.size() < 1 || indexRegion.get(0) == null) {
            return null;
        }
        CellRange expandRegion = (CellRange) ((CellRange) indexRegion.get(0)).clone();
        if (FilterUtils.needsExpansion(sheetModel2, indexRegion)) {
            // The region is grown from the first cell of the first region only, so the rest of the
            // selection does not shape the result.
            expandRegion = RangeExpander.expand(sheetModel2, expandRegion.getFirstRow(), expandRegion.getFirstColumn(), expandRegion.getFirstRow(), expandRegion.getFirstColumn());
            int xStart  = expandRegion.getStartRow();
            int yStart = expandRegion.getStartColumn();
            boolean isBlankLastCell = true;
            boolean isColorCrossTop = false;
            boolean hascolor = false;
            SpreadsheetView table = sheetModel2.getSpreadsheetView();
            // 第一行的空单元格数目，第二行的非数字单元格数目
            int notNumCell = 0, nullCellCount = 0;
            for (int y = expandRegion.getEndColumn(); y >= yStart; y--) {
                if (sheetModel2.getCellValue(xStart, y) != null) {
                    isBlankLastCell = false;
                } else {
                    nullCellCount++;
                }
                if (sheetModel2.getCellValue(xStart + 1, y) != null) {
                    if (!(sheetModel2.getCellValue(xStart + 1, y) instanceof Number)) {
                        notNumCell++;
                    }
                }
                // The second-row background test stops once a coloured cell is found. The top-row
                // test runs only until then, or until a coloured top cell is found.
                if (!hascolor) {
                    hascolor = (sheetModel2.getCellAttributes(xStart + 1, y) != null ? sheetModel2.getCellAttributes(xStart + 1, y).hasBackground(table) : false);
                    if (!isColorCrossTop) {
                        CellStyle2 topCells = sheetModel2.getCellAttributes(xStart, y);
                        isColorCrossTop = (topCells == null ? false : topCells.hasBackground(table));
                    }
                }
            }
            // An all-blank top row moves the start down one row. If that top row has a background
            // while the second row has none, the start moves back, so the net change is zero.
            if (isBlankLastCell) {
                expandRegion.setStartRow(expandRegion.getStartRow() + 1);
                if (isColorCrossTop && !hascolor) {
                    expandRegion.setStartRow(expandRegion.getStartRow() - 1);
                }
            } else if (nullCellCount > 0 && (notNumCell == expandRegion.getColumnCount() || notNumCell > expandRegion.getColumnCount() - nullCellCount)) {
                expandRegion.setStartRow(xStart + 1);
            }
            TableStyleManager checker = (TableStyleManager) table.getManager(10);
            if (checker != null) {
                app.sheet.subtotal.AutoFilter af = checker.findFilter(sheetModel2, expandRegion.getStartRow(), expandRegion.getStartColumn(), expandRegion.getEndRow(), expandRegion.getEndColumn());
                if (af != null) {
                    expandRegion = clipToFilter(expandRegion, expandRegion, af);
                }
            }
        }

        // 限制在表格范围内
        int col1 = Math.max(expandRegion.getStartRow(), findFirstRow(sheetModel2, expandRegion.getStartRow(), expandRegion.getStartColumn(), expandRegion.getEndColumn()));
        int row1 = Math.max(expandRegion.getStartColumn(), findFirstColumn(sheetModel2, col1, expandRegion.getStartColumn(), expandRegion.getEndColumn(), expandRegion.getEndRow()));
        int col2 = Math.min(expandRegion.getEndColumn(), sheetModel2.getMaxColumns() - 1);
        int row2 = Math.min(expandRegion.getEndRow(), sheetModel2.getMaxRows() - 1);
        // 边界检测
        if (row2 < col1) {
            int num=col1;
            row2=col1;
            col1=num;
        }
        if(col2<row1){
            int num=row1;
            col2=row1;
            row1=num;
        }
        if (isExtraRow(sheetModel2, row2, row1, col2)) {
            row2--;
        }
        expandRegion.setBounds(col1, row1, row2, col2);
        return expandRegion;
    }

    /**
     * 所选区域是否与指定区域所属的过滤区域相交
     *
     *@return: boolean
     */
    private boolean isInFilterArea(SheetModel2 sheetModel2, CellRange selection, CellRange indexRegion) {
        TableStyleManager checker = (TableStyleManager) sheetModel2.getSpreadsheetView().getManager(10);
        if (checker != null) {
            app.sheet.subtotal.AutoFilter af = checker.getFilter(sheetModel2, indexRegion.getFirstRow(), indexRegion.getFirstColumn(), indexRegion
                    .getLastRow(), indexRegion.getLastColumn());
            if (af != null) {
                // Inclusive overlap test: touching the filter area's edge counts. Returns false
                // when there is no manager 10 or no filter for indexRegion.
                if (selection.getLastColumn() >= af.getArea().getFirstColumn() && selection.getFirstColumn() <= af.getArea().getLastColumn() && selection.getFirstRow() <= af
                        .getArea().getLastRow() && selection.getLastRow() >= af.getArea().getFirstRow()) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * 获取颜色索引对应的颜色
     *
     * @return Color||null
     */
    private Color getCellColor(int colorIndex, SpreadsheetView table) {
        ShapePaintCache cellattrs = ((AttributeStore) table.getAttributeStore()).getPaintCache(colorIndex);
        AttrTable attrTable = table.getBook().getAttrTable();
        // Null when there is no paint cache for the index, or when the paint is not a plain Color
        // (for example, a GradientPaint).
        Paint color = cellattrs != null ? cellattrs.getPaint(attrTable, 268435479, colorIndex) : null;
        if (color != null && color instanceof Color) {
            return (Color) color;
        }
        return null;
    }

    /**
     * 条件格式中是否有类型为3的规则
     *
     * @return : boolean
     */
    private boolean hasDynamicCriteria(ConditionalFormat c) {
        if (c != null) {
            Vector v = c.regions;
            if (v != null && v.size() > 0) {
                // Iterates a clone of the region vector, so changes to c.regions during the loop
                // do not disturb it. collectFilterValues reads icon indices only when this returns
                // true.
                for (RectRegion r : (Vector<RectRegion>) (v.clone())) {
                    CellAttrs attr = r.getAttrs();
                    if (attr == null) {
                        continue;
                    }
                    ConditionalRule[] rules = attr.getRules();
                    if (rules == null) {
                        continue;
                    }
                    for (ConditionalRule rule : rules) {
                        if (rule.getType() == 3) {
                            return true;
                        }
                    }
                }
                return false;
            } else {
                return false;
            }
        } else {
            return false;
        }

    }

    /**
     * 取得某一列的填充色、字体颜色和图标列表
     */
    @Override
    public Object[] collectFilterValues(int firstLine, int data, SheetModel2 smodel) {
        // 0 = 填充色; 1 = 字体颜色; 2 = 图标
        Object[] listvalue = new Object[3];
        TableStyleManager checker = (TableStyleManager) smodel
                .getSpreadsheetView().getManager(10);
        app.sheet.subtotal.AutoFilter af = null;
        if (checker != null) {
            af = checker.getFilter(smodel, firstLine, data, firstLine, data);
        }
        // A table filter's grid takes precedence: its end row is taken from the filter's range and
        // the grid is set back on the filter. Otherwise the grid comes from handler 5.
        if ((af != null) && (af.getGrid() != null)) {
            range = af.getGrid();
            CellRange temp = af.getRange();
            range.setEndRow(temp.getEndRow());
            af.setGrid(range);
            done = true;
        } else {
            RangeEditHandler roan = (RangeEditHandler) smodel
                    .getHandler(5);
            if (roan != null) {
                range = roan.getFilterGrid();
            } else {
                range = null;
            }
        }

        lastIndex = range.getEndRow();
        ConditionState filterMGTemp = range
                .getConditionState();
        // Without a table filter, the grid is cast to AutoFilterRange to map the column, so the
        // handler's grid must be one. With a table filter, data is used unchanged.
        if (af == null) {
            row = ((AutoFilterRange) range).mapColumn(data);
        } else {
            row = (data);
        }

        // Offset of the column from the grid's first column; it indexes the per-column criteria.
        int startRow = row - range.getStartColumn();

        // One slot per row below firstLine, and row i uses slot i - firstLine - 1. With firstLine
        // 4 and lastIndex 20 there are 16 slots: row 5 is slot 0 and row 20 is slot 15.
        hiddenRows = new boolean[lastIndex - firstLine];

        locked = true;

        SpreadsheetView table = smodel.getSpreadsheetView();
        int dynamicCriteria = range.getCriteriaType(startRow);
        int isPutY = range.getCriteriaKind(startRow);
        boolean needRefresh = dynamicCriteria > 0;
        if (needRefresh) {
            reapplyFilter(smodel, range, startRow, af);
        } else {
            boolean hiddenFlag = false;
            int[] isHidden2 = null;
            if (range != null) {
                isHidden2 = range.getHiddenFlags();
                if (isHidden2 != null) {
                    for (int i = isHidden2.length; --i >= 0;) {
                        if (isHidden2[i] != 0) {
                            hiddenFlag = true;
                            break;
                        }
                    }
                }
            }
            if (hiddenFlag) {
                markHiddenRows(smodel, hiddenRows, firstLine, lastIndex);
            }
        }

        // The lists and flags are reset on every call, so the result reflects only this column.
        levelCount = 0;
        hasNoFillColor = false;
        hasAutoFontColor = false;
        hasNoIcon = false;
        fillColors = new IntList();
        fontColors = new Vector();
        items = new Vector();
        CellStyle2 unionStyle = ToolSelector.select(smodel, 5);
        AttrTable attrTable = smodel.getWorkbook().getAttrTable();
        // 当前所在的合并区域
        CellRange mergetest = null;

        filterEnabled = false;
        blankCell = false;

        Vector tempColor = new Vector();
        CompareContext.setActive(false);

        ConditionalFormat c = (ConditionalFormat) smodel
                .getHandler(4);
        boolean exist = hasDynamicCriteria(c);
        // Each row's style starts as a clone of unionStyle, which carries only the sheet default's
        // fill and font colour.
        unionStyle.hasFillColor = false;
        unionStyle.fillColorIndex = 0;
        unionStyle.hasFontColor = false;
        unionStyle.fontColor = null;

        CellStyle2 attr2 = table.getDefaultStyle();
        if (attr2.hasFillColor) {
            unionStyle.hasFillColor = true;
            unionStyle.fillColorIndex = attr2.fillColorIndex;
        }
        if (attr2.hasFontColor) {
            unionStyle.hasFontColor = true;
            unionStyle.fontColor = attr2.fontColor;
        }
        CellStyle2[] smodelstyles = null;
        // Conditional styles are fetched only when the column has used rows below firstLine. They
        // cover rows firstLine+1 to the smaller of lastIndex and the last used row.
        int size = smodel.getLastRow(data);
        int arraySize = range.getEndColumn() - range.getStartColumn() + 1;
        if (c != null) {
            if (firstLine < size) {
                smodelstyles = c.getStyles(smodel, firstLine + 1, data, (lastIndex < size ? lastIndex : size), data, arraySize, unionStyle);
            }
        }
        Object value;
        for (int i = firstLine + 1; i <= lastIndex; i++) {
            CellStyle2 attr1 = (CellStyle2) unionStyle.clone();
            boolean rel = hiddenRows[i - firstLine - 1];

            // A row flagged in hiddenRows is skipped only while it is still hidden. An unflagged
            // hidden row is also skipped, unless the column's criteria were just reapplied
            // (needRefresh). In that case it is scanned like a visible row.
            if (rel) {
                if (smodel.isRowHidden(i)) {
                    continue;
                }
            } else if (!needRefresh) {
                if (smodel.isRowHidden(i)) {
                    continue;
                }
            }
            value = FilterUtils.unwrapValue(smodel.getCellValue(i, data));
            // Only rows firstLine+1 to firstLine+10000 add values; with firstLine 0 that is rows 1
            // to 10000. Later rows are still iterated but add nothing to the lists.
            if (i < firstLine + 10001) {
                smodel.getSpreadsheetView().refreshCell(smodel, i, data, null, true);
                // 合并单元格只取第一个格子
                if (mergetest != null) {
                    if (mergetest.contains(i, data, i, data)) {
                        continue;
                    } else {
                        mergetest = null;
                        if (value == null) {
                            if (data != 0) {
                                CellStyle2 leftStyle = smodel.getCellFormat(i, data);
                                if (leftStyle != null) {
                                    if (leftStyle.isMerged()) {
                                        mergetest = smodel.getMergedRange(i, data);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    if (value == null) {
                        CellStyle2 leftStyle = smodel.getCellFormat(i, data);
                        if (leftStyle != null) {
                            if (leftStyle.isMerged()) {
                                mergetest = smodel.getMergedRange(i, data);
                            }
                        }
                    }
                }
                // 没有预先取得的样式时，合并条件格式和单元格自身的颜色
                if (c == null || smodelstyles == null) {
                    int attrIndex = smodel.getCellAttrIndex(i, data);
                    CellStyle2 condStyle = FilterUtils.getConditionalStyle(i, data, smodel);
                    if (condStyle != null) {
                        if (condStyle.hasFillColor) {
                            attr1.hasFillColor = true;
                            attr1.fillColorIndex = condStyle.fillColorIndex;
                        }
                        if (condStyle.hasFontColor) {
                            attr1.hasFontColor = true;
                            attr1.fontColor = condStyle.fontColor;
                        }
                    }
                    if (attrIndex >= 0) {
                        CellStyle2 cellStyle = ((AttributeStore) table.getAttributeStore()).getStyle(attrIndex);
                        if (cellStyle != null) {
                            if (cellStyle.hasFillColor) {
                                attr1.hasFillColor = true;
                                attr1.fillColorIndex = cellStyle.fillColorIndex;
                            }
                            if (cellStyle.hasFontColor) {
                                attr1.hasFontColor = true;
                                attr1.fontColor = cellStyle.fontColor;
                            }
                        }
                    }
                }
                if (c != null) {
                    if (smodelstyles != null) {
                        // smodelstyles slot k belongs to row firstLine + 1 + k and covers rows
                        // only up to the column's last used row. Rows past its end fall back to
                        // attr1.
                        attr2 = (i - firstLine - 1 < smodelstyles.length ? smodelstyles[i - firstLine - 1] : attr1);
                    } else {
                        attr2 = attr1;
                    }
                } else {
                    attr2 = attr1;
                }
                if (attr2 != null) {
                    int index = attr2.fillColorIndex;
                    // A fill index of 0 from a precomputed style falls back to the conditional
                    // style's own fill index.
                    if (index == 0 && c != null && smodelstyles != null) {
                        CellStyle2 style = FilterUtils.getConditionalStyle(i, data, smodel);
                        if (style != null) {
                            index = style.fillColorIndex;
                        }
                    }
                    // An index counts as a fill only when it is 1 or more and the attribute table
                    // has an entry for it. Anything else, including 0, marks the row as having no
                    // fill.
                    if (index >= 1 && CellAttributes3.getAttribute(attrTable, 268435479, index) != null) {
                        Color color = getCellColor(index, table);
                        if (color != null) {
                            // Fill colours are de-duplicated by resolved Color, so two indices
                            // with the same colour are listed once, under the first index seen.
                            // When the colour cannot be resolved, de-duplication is by index
                            // instead.
                            if (!tempColor.contains(color)) {
                                fillColors.add(index);
                            }
                            tempColor.add(color);
                        } else if (fillColors.contains(index) == false) {
                            // 防止对同一索引的重复添加
                            fillColors.add(index);
                        }
                    } else {
                        // 无填充色
                        hasNoFillColor = true;
                        // The no-fill, no-icon and rich-text automatic-font flags are also set on
                        // the grid's own ConditionState. That may be another instance, and this
                        // method never clears the flags there.
                        if (filterMGTemp != null) {
                            filterMGTemp.hasNoFillColor = true;
                        }
                    }
                }

                // Without a type 3 rule (exist false), j stays {-1, -1}, so every row counts as
                // having no icon.
                int j[] = { -1, -1 };
                if (c != null) {
                    if (exist) {
                        j = c.getIconIndex(smodel, i, data, true);
                    }
                }
                if (c != null) {
                    // An icon key is the set index padded to two digits followed by the icon
                    // index: {3, 2} gives "032" and {12, 1} gives "121".
                    if (j[0] > -1) {
                        if (j[0] < 10) {
                            String newContext = "0" + String.valueOf(j[0]) + String.valueOf(j[1]);
                            if (!items.contains(newContext)) {
                                items.add("0" + String.valueOf(j[0]) + String.valueOf(j[1]));
                            }
                        } else if (j[0] >= 10) {
                            String newContext = String.valueOf(j[0]) + String.valueOf(j[1]);
                            if (!items.contains(newContext)) {
                                items.add(String.valueOf(j[0]) + String.valueOf(j[1]));
                            }
                        }
                    } else {
                        if (filterMGTemp != null) {
                            filterMGTemp.hasNoIcon = true;
                        }
                        hasNoIcon = true;
                    }
                } else {
                    if (filterMGTemp != null) {
                        filterMGTemp.hasNoIcon = true;
                    }
                    hasNoIcon = true;
                }

                // Rich text adds every run colour. A null run colour falls back to the conditional
                // font colour, and null or the window font colour counts as automatic.
                if (value instanceof RowSpanElement) {
                    ArrayList colors = CellTextBuilder
                            .getColors(smodel, (RowSpanElement) value);
                    int colorSize = colors.size();
                    for (int h = 0; h < colorSize; h++) {
                        Color tempColor3 = (Color) colors.get(h);
                        if (tempColor3 == null) {
                            // 颜色可能来自条件格式
                            CellStyle2 attr = FilterUtils.getConditionalStyle(i, data, smodel);
                            if (attr != null) {
                                tempColor3 = attr.fontColor;
                            }
                        }
                        if ((tempColor3 == null) || (tempColor3 != null && tempColor3.equals(UIConstants.WINDOW_FONTCOLOR))) {
                            hasAutoFontColor = true;
                            if (filterMGTemp != null) {
                                filterMGTemp.hasAutoFontColor = true;
                            }
                        } else {
                            if (!fontColors.contains(tempColor3)) {
                                fontColors.add(tempColor3);
                            }
                        }
                    }// for
                } else {
                    if (attr2 != null) {
                        Color tempColor3 = attr2.fontColor;
                        if (tempColor3 == null && c != null && smodelstyles != null) {
                            CellStyle2 attr = FilterUtils.getConditionalStyle(i, data, smodel);
                            if (attr != null) {
                                tempColor3 = attr.fontColor;
                            }
                        }

                        if ((tempColor3 == null) || (tempColor3 != null && tempColor3.equals(UIConstants.WINDOW_FONTCOLOR))) {
                            hasAutoFontColor = true;
                        } else {
                            if (!fontColors.contains(tempColor3)) {
                                fontColors.add(tempColor3);
                            }
                        }
                    }
                }
            }
        }// for

        // The markers -1 (no fill), null (automatic font) and "-1" (no icon) are appended after
        // the scan, so they always come last in their lists.
        if (hasNoFillColor) {
            fillColors.add(-1);
        }
        if (hasAutoFontColor) {
            fontColors.add(null);
        }

        if (hasNoIcon) {
            items.add("-1");
        }

        listvalue[0] = toIndexArray(fillColors);
        listvalue[1] = toColorArray(fontColors);
        listvalue[2] = toStringArray(items);

        // Runs after the markers are added, so a single-entry list may hold only a marker.
        fillFilterValues(isPutY, dynamicCriteria, listvalue);
        return listvalue;
    }

    /**
     * 检查某一行在给定列范围内的单元格是否有值
     *
     * @param tLeft
     *            起始列
     * @param tBottom
     *            结束列
     * @param colIndex
     *            行
     * @return 是否有值
     */
    public boolean hasValueInRange(int tLeft, int tBottom, int colIndex, SheetModel2 smodel) {
        // Checks columns tLeft to tBottom in row colIndex. Stops at the first non-null value and
        // returns false when tLeft exceeds tBottom.
        boolean hasValue = false;
        for (int i = tLeft; i <= tBottom; i++) {
            if (smodel.getCellValue(colIndex, i) != null) {
                hasValue = true;
                break;
            }
        }
        return hasValue;
    }

}
