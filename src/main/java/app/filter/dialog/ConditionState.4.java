package app.filter.dialog;

import app.format2.CellStyle2;
import app.format2.IntList;
import app.sheet.edit.CellTextBuilder;
import app.sheet.edit.SheetUtil;
import app.filter.view.RangeLayout;
import app.sheet.edit2.MergeRegionManager;
import app.range.model.AutoFilterRange;
import app.range.model.ConditionRenderer;
import app.range.model.FilterCondition;
import app.range.model.FilterUtils;
import app.range.model.Layout;
import app.range.model.RangeEditHandler;
import app.sheet.range.CellLookup;
import app.sheet.subtotal.AutoFilter;
import app.sheet.subtotal.TableStyleManager;
import app.tablestyle.StyleManager;
import app.sheet.view.SheetView;
import app.attrs.RowSpanElement;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetGrid;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.ActionManager;
import emo.system.MessageBox;
import java.awt.Cursor;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;
import java.util.Vector;

// Filter state of a sheet range: applies filter conditions to the range and builds
// the value lists shown for a column.
public class ConditionState implements Layout, ConditionRenderer, Serializable {

    private SheetGrid range;
    public boolean dirty2;
    private int row;
    private boolean blankCell;
    public boolean dirty;
    boolean active;
    private boolean[] hiddenRows;
    private Vector items;
    private boolean enabled;
    private boolean useColorFilter;
    private boolean flagged;
    private int dialogMode;
    private int levelCount = 0;
    TreeMap valueMap;
    Object[] cachedValues;

    private CellRange clipRange(CellRange range,
            CellRange newArea, AutoFilter record) {
        // Only one axis is trimmed. When the anchor column lies outside the record's columns, the
        // column side is cut; otherwise the row side is cut. For example, with record columns 3..6
        // and anchor column 1, the end column becomes 2.
        CellRange retRange = new CellRange(newArea);
        int r = range.getStartRow();
        int c = range.getStartColumn();
        CellRange recordRange = record.getRange();
        int sRow = recordRange.getStartRow();
        int sCol = recordRange.getStartColumn();
        int eRow = recordRange.getEndRow();
        int eCol = recordRange.getEndColumn();

        if (c < sCol || c > eCol) {
            if (c < sCol) {
                retRange.setEndColumn(sCol - 1);
            }

            if (c > eCol) {
                retRange.setStartColumn(eCol + 1);
            }
        } else {
            if (r < sRow) {
                retRange.setEndRow(sRow - 1);
            }

            if (r > eRow) {
                retRange.setStartRow(eRow + 1);
            }
        }

        return retRange;
    }

    private int findRowEdge(SheetModel2 sheetModel, int maxStartRowPos,
            int startColPos, int endColPos) {
        int rReturn = maxStartRowPos;
        TableStyleManager tableStyleManager = (TableStyleManager) sheetModel
                .getBook().getManager(10);
        int rows = sheetModel.getRowCount();

        // Row 0 is never checked here. If any row from the start up to row 1 is marked, the start
        // row is returned unchanged.
        for (int rs = maxStartRowPos; rs > 0; --rs) {
            if (sheetModel.getRowMark(rs) > 0) {
                return maxStartRowPos;
            }
        }

        // This finds the first marked row below the start. An auto filter that overlaps the span
        // and starts at or above that row pulls the edge to the row just above the filter. The
        // result depends on the order in which the filters are returned.
        for (int r = maxStartRowPos; r < rows; ++r) {
            int nowRow = r;
            int realRow = r;
            if (sheetModel.getRowMark(realRow) > 0) {
                CellRange range = new CellRange(
                        maxStartRowPos, startColPos, realRow, endColPos);
                AutoFilter[] autoFilter = null;
                if (tableStyleManager != null) {
                    autoFilter = tableStyleManager.findFilters(sheetModel,
                            new CellRange[]{range});
                }

                if (autoFilter != null && autoFilter.length > 0) {
                    for (int af = 0; af < autoFilter.length; ++af) {
                        CellRange afRange = autoFilter[af].getRange();
                        // For example, with the marked row at 20 and a filter starting at row 12,
                        // nowRow becomes 11. The caller clamps any result that lies above the
                        // range start back to the start.
                        if (afRange.getFirstRow() <= nowRow) {
                            nowRow = afRange.getFirstRow() - 1;
                        }
                    }

                    rReturn = nowRow;
                } else {
                    rReturn = realRow;
                }

                return rReturn;
            }
        }

        return rReturn;
    }

    private int findColumnEdge(SheetModel2 sheetModel, int minStartRowPos,
            int maxStartColPos, int maxEndColPos, int maxEndRowPos) {
        int cReturn = maxStartColPos;
        boolean done = false;

        for (int r = minStartRowPos; r <= maxEndRowPos; ++r) {
            if (sheetModel.getRowCellCount(r) > 0) {
                // maxEndColPos is exclusive here, so the last column of the range is never
                // scanned.
                for (int c = 0; c < maxEndColPos; ++c) {
                    CellStyle2 style = sheetModel.getCellStyle(r, c);
                    CellRange mergeRange = null;
                    if (style != null && style.isMerged()) {
                        mergeRange = sheetModel.getMergedRange(r, c);
                    }

                    // A merged region whose anchor cell holds data counts as data at every column
                    // it covers. A merged region with an empty anchor falls back to checking the
                    // cell itself.
                    if (mergeRange == null
                            || sheetModel.getCell(mergeRange.getFirstRow(),
                                    mergeRange.getFirstColumn()) == null) {
                        if (sheetModel.getCell(r, c) != null) {
                            done = true;
                            if (r == minStartRowPos) {
                                // a single header row: take the leftmost column that has data in the row below
                                if (minStartRowPos == maxEndRowPos
                                        && c > maxStartColPos
                                        && r != 1048575) {
                                    cReturn = c;

                                    for (int col = c; col >= 0; --col) {
                                        if (sheetModel.getCell(r + 1, col) != null) {
                                            cReturn = col;
                                        }
                                    }
                                } else {
                                    // On the first row with data, its leftmost data column
                                    // replaces the start column even when it lies to the right.
                                    // Later rows can only move the edge further left.
                                    cReturn = c;
                                }
                            } else if (c < cReturn) {
                                cReturn = c;
                            }

                            break;
                        }
                    } else {
                        done = true;
                        if (c < cReturn) {
                            cReturn = c;
                        }

                        break;
                    }
                }
            }

            // Column 0 cannot be improved on, so the scan stops early once it is reached.
            if (done && cReturn == 0) {
                break;
            }
        }

        return cReturn;
    }

    /**
     * Returns null on success, or the message key that was shown. Every failure path resets the
     * same set of action states, so they stay consistent with a filter that was not applied.
     */
    private Object applyFilter2(SheetModel2 sheetModel, CellRange range2, boolean notDisplay2) {
        if (range2 == null) {
            // With dirty2 set, the message is suppressed but the action states are still reset.
            // The inverted-range branch below always shows its message.
            if (!dirty2) {
                MessageBox.showMessage("w10011");
            }

            ActionManager mgrTemp = sheetModel.getDocument().getFrame().getActionManager();
            mgrTemp.setSelectedState(1139, 0, false);
            mgrTemp.setProperty(1139, 8, 0, false);
            mgrTemp.setSelectedFlag(224, false);
            mgrTemp.setEnabled3(225, false);
            return "w10011";
        } else if (range2.getStartRow() <= range2.getEndRow()
                && range2.getStartColumn() <= range2.getEndColumn()) {
            int startRowPos = Math.max(range2.getStartRow(),
                    this.findRowEdge(sheetModel, range2.getStartRow(), range2.getStartColumn(),
                            range2.getEndColumn()));
            int startColPos = Math.max(range2.getStartColumn(),
                    this.findColumnEdge(sheetModel, startRowPos, range2.getStartColumn(),
                            range2.getEndColumn(), range2.getEndRow()));
            // The end position is clamped to the sheet size. The start positions come from the
            // edge searches and are clamped only against the requested range.
            int endColPos = Math.min(range2.getEndColumn(), sheetModel.getColumnCount() - 1);
            int endRowPos = Math.min(range2.getEndRow(), sheetModel.getRowCount() - 1);
            boolean done = false;
            int temp;
            if (endRowPos < startRowPos) {
                temp = startRowPos;
                endRowPos = startRowPos;
                startRowPos = temp;
            }

            if (endColPos < startColPos) {
                temp = startColPos;
                endColPos = startColPos;
                startColPos = temp;
            }

            StyleManager styleManager = (StyleManager) sheetModel.getBook().getManager(1);
            CellStyle2 defaultStyle = sheetModel.getBook().getStyleTable()
                    .getStyle(styleManager.getStyleIndex("\u5e38\u89c4"));

            // Walk up from the last row until a row holds a value or a non-default style.
            while (endRowPos >= startRowPos) {
                for (int c = endColPos; c >= startColPos; --c) {
                    Object value = FilterUtils.toFilterValue(sheetModel.getCellValue(endRowPos, c));
                    if (value != null) {
                        done = true;
                        break;
                    }

                    CellStyle2 style = CellLookup.getCellStyle(sheetModel, endRowPos, c);
                    if (style == null) {
                        continue;
                    }

                    // A number format above 1 that differs from the default style counts as
                    // content, even in an empty cell. When the default style is not found, any
                    // such format counts.
                    if (style.formatIndex > 1
                            && (defaultStyle == null || style.formatIndex != defaultStyle.formatIndex)) {
                        done = true;
                        break;
                    }

                    if (value instanceof RowSpanElement) {
                        if (CellTextBuilder.collect(sheetModel, (RowSpanElement) value).size() <= 0) {
                            continue;
                        }

                        done = true;
                        break;
                    }

                    // A fill that differs from the default style's fill also counts as content.
                    // Without a default style, any non-null fill counts.
                    if (style.fillPattern == null
                            || defaultStyle != null && style.fillPattern.equals(defaultStyle.fillPattern)) {
                        continue;
                    }

                    done = true;
                    break;
                }

                if (done) {
                    break;
                }

                --endRowPos;
            }

            if (!done) {
                if (!dirty2) {
                    MessageBox.showMessage("w10377");
                }

                ActionManager mgrTemp = sheetModel.getDocument().getFrame().getActionManager();
                mgrTemp.setSelectedState(1139, 0, false);
                mgrTemp.setProperty(1139, 8, 0, false);
                mgrTemp.setSelectedFlag(224, false);
                mgrTemp.setEnabled3(225, false);
                return "w10377";
            }

            int cc = this.countFilterableRows(sheetModel, startRowPos,
                    startColPos, endColPos);
            FilterCondition[] nfc = new FilterCondition[cc];
            int[] cols = new int[cc];

            for (int i = 0; i < cc; ++i) {
                nfc[i] = new FilterCondition();
            }

            // The last row is dropped after the trailing-row walk when it holds a chart.
            if (this.hasChartAt(sheetModel, endRowPos, startColPos,
                    endColPos)) {
                --endRowPos;
            }

            RangeEditHandler itemListEditor = (RangeEditHandler) sheetModel.getSheetModule(5);
            SheetView view = (SheetView) sheetModel.getDocument().getFrame().getActiveView();
            // The first time, a new filter range is built over the computed area. Later calls
            // rebind this state to the existing range and clear every hidden-row flag while
            // keeping the array length.
            if (range == null) {
                AutoFilterRange ar = new AutoFilterRange(sheetModel, startRowPos,
                        endRowPos, startColPos, endColPos, cols, nfc);
                ar.setPending(notDisplay2);
                if (itemListEditor == null) {
                    itemListEditor = new RangeEditHandler(sheetModel);
                }

                FilterCondition[] conditions = ar.getConditions();
                int startIndex = ar.getStartIndex();
                int firstField = ar.getFirstField();
                // Filter rows are cleared only when the range is displayed and has more than one
                // condition.
                if (!notDisplay2 && conditions.length > 1) {
                    for (int idx = 0; idx < conditions.length; ++idx) {
                        this.clearFilterRow(conditions, startIndex,
                                sheetModel, firstField, idx);
                    }
                }

                itemListEditor.setRange(ar);
                resetStoredRange(sheetModel);
            } else {
                range.setFilter(this);
                if (itemListEditor == null) {
                    itemListEditor = new RangeEditHandler(sheetModel);
                }

                itemListEditor.setRange(range);
                if (hiddenRows != null) {
                    hiddenRows = new boolean[hiddenRows.length];
                } else {
                    hiddenRows = new boolean[range.getEndIndex()
                            - range.getStartIndex()];
                }

                this.refreshRows(sheetModel, range,
                        this.row - range.getFirstField(), null);
            }

            if (view != null && !dirty2) {
                view.setActiveCell(-1, startRowPos, startColPos);
            }

            return null;
        } else {
            MessageBox.showMessage("w10011");
            ActionManager mgrTemp = sheetModel.getDocument().getFrame().getActionManager();
            mgrTemp.setSelectedState(1139, 0, false);
            mgrTemp.setProperty(1139, 8, 0, false);
            mgrTemp.setSelectedFlag(224, false);
            mgrTemp.setEnabled3(225, false);
            return "w10011";
        }
    }

    /**
     * Returns 0 when there is no merge manager, which makes both condition arrays empty. The loop
     * treats endCol as exclusive.
     */
    private int countFilterableRows(SheetModel2 sheetModel, int row1, int startCol, int endCol) {
        MergeRegionManager grm = (MergeRegionManager) sheetModel.getSheetModule(2);
        if (grm == null) {
            return 0;
        }
        int offset = 0;

        for (int c = startCol; c < endCol; ++c) {
            if (grm.getRegion(row1, c, row1, c) != null) {
                --offset;
            }

            ++offset;
        }

        return endCol - startCol - offset;
    }

    @Override
    public void onItemClick(Object src, int icol, int irow) {
        int refreshRow;
        if (!(src instanceof RangeLayout)) {
            return;
        }
        RangeLayout frs = (RangeLayout) src;
        SheetView view = frs.getSheetView();
        if (view == null) {
            return;
        }

        SpreadsheetView tframe = view.getSheet();
        if (tframe == null) {
            return;
        }

        int[] n = tframe.getSelectedSheets();
        // Filtering works on exactly one selected sheet.
        if (n == null || n.length != 1) {
            return;
        }

        SheetModel2 sheetModel = tframe.getActiveSheet();
        if (sheetModel == null) {
            return;
        }

        AutoFilter tempAutoFilter = null;
        TableStyleManager tableStyleManager = (TableStyleManager) tframe.getManager(10);
        SheetGrid grid = null;
        if (tableStyleManager != null) {
            // A table filter at the clicked cell takes precedence over the sheet-level filter
            // range.
            tempAutoFilter = tableStyleManager.findFilter(sheetModel, icol,
                    irow, icol, irow);
            if (tempAutoFilter != null) {
                grid = tempAutoFilter.getFilterRange();
            }
        }

        if (grid == null) {
            RangeEditHandler itemListEditor = (RangeEditHandler) sheetModel.getSheetModule(5);
            grid = itemListEditor == null ? null : itemListEditor.getRange();
        }

        if (grid == null) {
            return;
        }

        ConditionState fce = grid.getFilter();
        // A state is created on first use and bound to the grid, so later clicks reuse its cached
        // lists.
        if (fce == null) {
            fce = new ConditionState();
            grid.setFilter(fce);
            fce.range = grid;
        }

        if (tempAutoFilter == null) {
            // In a sheet auto filter the clicked row is mapped to a field index. In a table filter
            // the index is used as given.
            fce.row = ((AutoFilterRange) grid).findField(irow);
        } else {
            fce.row = irow;
        }

        Cursor cursortemp = view.getCursor();
        // The wait cursor covers only the item collection and is restored right after it.
        view.setCursor(SheetUtil.getWaitCursor());
        Vector t = fce.collectItems(sheetModel, icol, fce.row);
        view.setCursor(cursortemp);
        // This offset from the first field indexes the per-field arrays of the range: type, color
        // mode and condition.
        refreshRow = fce.row - grid.getFirstField();
        int fielditemtype = grid.getFieldType(refreshRow);
        int colorMode = grid.getColorMode(refreshRow);
        int topType = fce.dialogMode;
        int yearCount = 0;
        int condition = -1;
        int mode = 9;
        FilterCondition fca = ((AutoFilterRange) grid).getCondition(refreshRow);
        int[][] dateData = null;
        String[] items = null;
        IntList ilist = new IntList();
        boolean needBlank = false;
        int blankCellBackup = 0;
        int operator = fca.getOperator();
        boolean applyForAll;
        int colorSelect;

        switch (fielditemtype) {
            case 1:
            case 4:
                mode = 6;
                if (fca.getKind() == 0) {
                    if ("".equals(fca.getValue())) {
                        // With an empty value, the operator is kept only for topType 1 with
                        // operator 3..6, or topType 2 with operator 3 or 5. For example, topType 2
                        // with operator 4 gives condition -1.
                        if (topType != 1 || operator < 3 || operator > 6) {
                            if (topType != 2 || operator != 3 && operator != 5) {
                                condition = -1;
                            } else {
                                condition = fca.getOperator();
                            }
                        } else {
                            condition = fca.getOperator();
                        }

                        if (fca.getOperator() == 1) {
                            mode = 10;
                            blankCellBackup = 1;
                        } else if (fca.getOperator() == 2) {
                            mode = 10;
                            blankCellBackup = 2;
                        }
                    } else if ((topType != 1 && topType != 2 || operator < 7
                            || operator > 12)
                            && (topType != 0 || operator < 3 || operator > 6)) {
                        condition = fca.getOperator();
                    } else {
                        condition = -1;
                    }
                }
                break;
            case 2:
            case 3:
            case 5:
            case 6:
                mode = 6;
                condition = 21;
                break;
            case 8:
                mode = 10;
                dateData = fca.getDateSelections();
                items = fca.getItems();
                needBlank = fca.includesBlank();
                break;
            case 10:
            case 24:
            case 25:
                mode = 10;
                dateData = fca.getDateSelections();
                items = fca.getItems();
                needBlank = fca.includesBlank();
                condition = fielditemtype;
                break;
            case 11:
            case 12:
            case 17:
                mode = 4;
                switch (fielditemtype) {
                    case 11:
                    case 12:
                        condition = fielditemtype == 11 ? 0 : 1;
                        applyForAll = fca.isPercent();
                        colorSelect = fca.getCount();
                        // The first list entry is -1 for all colors and 0 otherwise; the second is
                        // the color value.
                        ilist.add(applyForAll ? -1 : 0);
                        ilist.add(colorSelect);
                        break;
                    case 17:
                        condition = 2;
                        colorSelect = fca.getCount();
                        // A count of -1 or 0 means all colors. Otherwise the color kind and count
                        // are joined as decimal text, so kind 2 with count 15 gives 215.
                        applyForAll = colorSelect == -1
                                || colorSelect == 0;
                        ilist.add(applyForAll ? -1 : 0);
                        if (!applyForAll) {
                            colorSelect = Integer
                                    .parseInt(String.valueOf(fca.getColorKind())
                                            + colorSelect);
                        }

                        ilist.add(colorSelect);
                }
                break;
            case 13:
            case 14:
            case 15:
                mode = 6;
                if (fielditemtype == 13) {
                    condition = 22;
                } else if (fielditemtype == 14) {
                    condition = 23;
                } else {
                    condition = 20;
                }
                break;
            case 16:
                mode = 8;
                condition = fca.getColorIndex();
        }

        int k = 0;

        // the year nodes come first in the item list
        for (int temp = t.size(); k < temp; ++k) {
            Object tempObj = t.get(k);
            if (!(tempObj instanceof YearUnit)) {
                break;
            }

            ++yearCount;
        }

        // Operator 2 selects everything: all years are negated, and every item after the date
        // nodes is selected. The blank entry is selected only when needBlank is set.
        if (blankCellBackup == 1) {
            needBlank = true;
        } else if (blankCellBackup == 2) {
            for (k = 0; k < yearCount; ++k) {
                YearUnit yu = (YearUnit) t.get(k);
                yu.value = -yu.value;
            }

            if (fce.blankCell) {
                t.add(0, "(\u7a7a\u767d)");
                ++yearCount;
                if (needBlank) {
                    ilist.add(0);
                }
            }

            for (k = yearCount; k < t.size(); ++k) {
                ilist.add(k);
            }
        } else {
            int selectLen = dateData == null ? 0 : dateData.length;
            if (selectLen > 0) {
                // selected date nodes are marked by negating their value
                int i;
                int ii;
                YearUnit yu;
                ArrayList cul;
                int i_cul;
                int d;
                int i_d;
                MonthUnit m;
                MinuteUnit mu;
                for (k = 0; k < yearCount; ++k) {
                    boolean selectflag = false;
                    yu = (YearUnit) t.get(k);

                    // Each dateData entry is a path whose length gives its depth: one value
                    // matches a year, two a month under that year, up to six for a second. For
                    // example, an entry {y, m} negates only the month with value m under the year
                    // with value y.
                    for (i = 0; i < selectLen; ++i) {
                        ii = dateData[i].length;
                        if (ii == 1 && dateData[i][0] == yu.value) {
                            selectflag = true;
                            yu.value = -yu.value;
                            break;
                        }
                    }

                    if (!selectflag) {
                        cul = yu.units;
                        i_cul = cul.size();

                        for (d = 0; d < i_cul; ++d) {
                            m = (MonthUnit) cul.get(d);
                            selectflag = false;

                            for (ii = 0; ii < selectLen; ++ii) {
                                i = dateData[ii].length;
                                if (i == 2 && dateData[ii][0] == yu.value
                                        && dateData[ii][1] == m.value) {
                                    selectflag = true;
                                    m.value = -m.value;
                                    break;
                                }
                            }

                            if (!selectflag) {
                                ArrayList cul2 = m.units;
                                i_d = cul2.size();

                                for (int d2 = 0; d2 < i_d; ++d2) {
                                    DayUnit d3 = (DayUnit) cul2.get(d2);
                                    selectflag = false;

                                    for (ii = 0; ii < selectLen; ++ii) {
                                        i = dateData[ii].length;
                                        if (i == 3 && dateData[ii][0] == yu.value
                                                && dateData[ii][1] == m.value
                                                && dateData[ii][2] == d3.value) {
                                            selectflag = true;
                                            d3.value = -d3.value;
                                            break;
                                        }
                                    }

                                    // Hour, minute and second nodes are matched only when
                                    // levelCount is 2; otherwise the walk stops at days.
                                    if (fce.levelCount == 2 && !selectflag) {
                                        ArrayList cul3 = d3.units;
                                        int i_d3 = cul3.size();

                                        for (int h = 0; h < i_d3; ++h) {
                                            HourUnit hu = (HourUnit) cul3.get(h);
                                            selectflag = false;

                                            for (i = 0; i < selectLen; ++i) {
                                                ii = dateData[i].length;
                                                if (ii == 4 && dateData[i][0] == yu.value
                                                        && dateData[i][1] == m.value
                                                        && dateData[i][2] == d3.value
                                                        && dateData[i][3] == hu.value) {
                                                    selectflag = true;
                                                    hu.value = -hu.value;
                                                    break;
                                                }
                                            }

                                            if (!selectflag) {
                                                ArrayList cul4 = hu.units;
                                                int i_h = cul4.size();

                                                for (int f = 0; f < i_h; ++f) {
                                                    mu = (MinuteUnit) cul4.get(f);
                                                    selectflag = false;

                                                    for (i = 0; i < selectLen; ++i) {
                                                        ii = dateData[i].length;
                                                        if (ii == 5 && dateData[i][0] == yu.value
                                                                && dateData[i][1] == m.value
                                                                && dateData[i][2] == d3.value
                                                                && dateData[i][3] == hu.value
                                                                && dateData[i][4] == mu.value) {
                                                            selectflag = true;
                                                            mu.value = -mu.value;
                                                            break;
                                                        }
                                                    }

                                                    if (!selectflag) {
                                                        ArrayList cul5 = mu.units;
                                                        int i_f = cul5.size();

                                                        for (int s = 0; s < i_f; ++s) {
                                                            SecondUnit su = (SecondUnit) cul5
                                                                    .get(s);

                                                            for (i = 0; i < selectLen; ++i) {
                                                                ii = dateData[i].length;
                                                                if (ii == 6 && dateData[i][0] == yu.value
                                                                        && dateData[i][1] == m.value
                                                                        && dateData[i][2] == d3.value
                                                                        && dateData[i][3] == hu.value
                                                                        && dateData[i][4] == mu.value
                                                                        && dateData[i][5] == su.value) {
                                                                    su.value = -su.value;
                                                                    break;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // The blank label is inserted at index 0 after the date marking, so index 0 in ilist
            // refers to it. Every later item shifts by one.
            if (fce.blankCell) {
                t.add(0, "(\u7a7a\u767d)");
                if (needBlank) {
                    ilist.add(0);
                }
            }

            // A single null item means no text items.
            if (items != null && (items.length != 1 || items[0] != null)) {
                String[] items2 = sortedUpperNames(items);
                // When there are no year nodes, the blank label is not skipped. It is compared
                // like any other text item.
                if (fce.blankCell && yearCount != 0) {
                    ++yearCount;
                }

                for (int i = yearCount; i < t.size(); ++i) {
                    Object tn = t.get(i);
                    // The match is case-insensitive, and binarySearch needs items2 sorted in
                    // natural String order. Every entry after the date nodes must be a String, or
                    // the cast throws.
                    if (Arrays.binarySearch(items2, ((String) tn).toUpperCase()) >= 0) {
                        ilist.add(i);
                    }
                }
            }
        }

        String[] temp = fca == null ? null : fca.getItems();
        // A blank was requested but no blank cell exists and there are no text items, so the panel
        // falls back to the operator condition form.
        if (needBlank && !fce.blankCell && (temp == null || temp.length == 0
                || temp.length == 1 && temp[0] == null)) {
            condition = fca.getOperator();
            mode = 6;
        }

        // An empty selection is passed on as null. For type 10, one stored item keeps the
        // operator, and two items clear the condition.
        if (ilist.isEmpty()) {
            if (fielditemtype == 10) {
                k = fca.getItems().length;
                if (k == 1) {
                    condition = fca.getOperator();
                    mode = 6;
                } else if (k == 2) {
                    condition = -1;
                    mode = 6;
                }
            }

            n = null;
        } else {
            n = ilist.toArray();
        }

        if (t == null) {
            t = this.createVector();
        }

        CellArea rect = new CellArea(this);
        // The panel gets its own Vector, but the clone is shallow, so the negated date nodes are
        // shared with t.
        rect.items = (Vector) t.clone();
        rect.selection = n;
        rect.level = fce.levelCount;
        rect.formatInfo = fca.getFormatInfo(sheetModel);
        this.propagateFlags(colorMode, fielditemtype, fce);

        frs.showPanel(irow, colorMode, mode, condition, fce.useColorFilter,
                fce.dialogMode, rect, fce.valueMap, fce.cachedValues);
    }
}
