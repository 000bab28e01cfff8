package app.sheet.selection2;

import app.format2.EditAttrs;
import app.format2.IntList;
import app.layout.cell.CellAttributeApplier;
import app.layout.RangeStyler;
import app.props.CellAddress;
import formula.eval.CellEvaluator;
import sheet.formula.text.FormulaUtil;
import app.sheet.calc.RecalcController;
import app.search.FindReplace;
import app.search.ReplaceCommand;
import app.sheet.edit2.ArrayFormulaOps;
import app.sheet.edit2.CellEditor2;
import app.sheet.edit2.MergeRegionManager;
import app.sheet.edit2.cells.CellFormatOps;
import app.sheet.edit2.cells.CellFrameOps;
import app.sheet.edit2.cells.CellGroupOps;
import app.sheet.edit2.cells.CellOffsetOps;
import app.sheet.edit2.cells.CellScaleOps;
import app.sheet.cells.CellTextRewrapper;
import app.sheet.fill.FillHandler;
import app.sheet.fill.PrintNames;
import app.bitset.RangeIterator;
import app.sheet.paste.CellClipboardOps;
import app.sheet.paste.CellPaster;
import app.sheet.range.CellAttrs;
import app.sheet.range.ConditionalFormat;
import app.sheet.range.RectRegion;
import app.ui.draw.RangeIteratorBase;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.ss.ma.CellEntrySource;
import emo.interfaces.ss.ma.MRange;
import emo.interfaces.ss.ma.MWorksheet;
import emo.interfaces.ss.ma.RangeView;
import emo.interfaces.ss.ma.SearchRequest;
import emo.spreadsheet.CellGrid;
import emo.system.AppContext2;

import java.awt.Color;
import java.lang.reflect.Array;
import java.util.Vector;

public class CellSelection implements MRange {

    private AppContext2 application;

    int[] cellFlags = new int[]{-3, -3, -3, -3, -3, -3, -3, -3};

    private boolean sort = false;

    private RangeIteratorBase drawContext;

    private RangeIterator cellIterator;

    private WorksheetImpl host;

    private int sheetIndex;

    private SheetModel2 sheet;

    private SpreadsheetView sheetContext;

    private Vector ranges;

    private ActionTarget helper;

    private boolean canEdit = true;
    private boolean canSort = true;
    private boolean canFill = true;
    private boolean canMerge = true;
    private boolean enabled = true;
    private boolean canPaste = true;
    private boolean canClear = true;
    private boolean canInsert = true;
    private boolean canDelete = true;
    private boolean canFormat = true;
    private boolean canComment = true;
    private boolean canFilter = true;
    private boolean canHyperlink = true;
    private boolean canProtect = true;
    private boolean canResize = true;
    private boolean canHide = true;
    private boolean canShow = true;

    private String latinFontName;

    private String eastAsiaFontName;

    private String complexFontName;

    private int fontStyle;

    private float fontSize = 12.0F;

    private Color fontColor;

    private int alignment;

    private Color backColor;

    private boolean bold;

    private boolean italic;

    private boolean underline;

    private boolean strike;

    private boolean dirty;

    private boolean bottomBorder;

    private boolean hidden;

    private boolean rightBorder;

    private boolean rotated;

    private boolean changed;

    private int borderStyle = -2;

    private boolean active = true;
    private boolean hasWrapFlag = true;
    private boolean hasLevel = true;
    private boolean hasStyleIndex = true;
    private boolean hasIndent = true;
    private boolean bottomBorderFlag = true;
    private boolean diagonalFlag = true;
    private boolean hasExtra = true;
    private boolean hasText = true;
    private boolean quotePrefixFlag = true;
    private boolean hasSelectedIndex = true;
    private boolean canSelectLocked = true;
    private boolean canSelectUnlocked = true;
    private boolean canEditObjects = true;
    private boolean canEditScenarios = true;

    private boolean modified = false;

    private boolean pending = false;

    private int anchorRow;

    private int anchorCol = -1;

    private int firstLevel;

    private int colorIndex = 1;

    private boolean reverse;

    private boolean selected;

    private boolean locked;

    private boolean wrapped;

    private boolean shrinkToFit;

    private int alignCode;

    private int firstRow;

    private int extra;

    private String label = "";

    private IntList cellFormat;

    private FillHandler formatHelper;

    public boolean updateEnabled = true;

    public boolean repaintEnabled = true;

    public boolean allOpsEnabled = true;

    private RangeStyler helperCell;

    Vector collected = new Vector<>();

    public CellSelection(WorksheetImpl host, Vector ranges, int index) {
        initialize(host, ranges, index);
    }

    public CellSelection(WorksheetImpl host, Vector ranges) {
        initialize(host, ranges, 0);
    }

    private void initialize(WorksheetImpl host, Vector ranges, int index) {
        this.host = host;
        sheet = this.host.sheet;
        this.sheetIndex = index;
        if (sheet != null) {
            this.application = sheet.getSpreadsheetView().getApplication();
        }
        sheetContext = sheet.getSpreadsheetView();
        this.ranges = ranges;
        this.anchorRow = SheetUtils.getNumericCode(application);
    }

    public SheetModel2 getSheet2() {
        return sheet;
    }

    @Override
    public MWorksheet getWorksheet() {
        return host;
    }

    @Override
    public void activateCell(int row, int col) {
        // Ranges are scanned from last to first so the most recently added range that holds the
        // cell wins; a cell outside every range leaves the active cell unchanged.
        for (int i = ranges.size() - 1; i >= 0; i--) {
            CellRange range = (CellRange) ranges.get(i);
            if (range.contains(row, col)) {
                sheet.setActiveCell(ranges, row, col, true);
                return;
            }
        }
    }

    @Override
    public void activateReference(String text) {
        CellAddress address = PrintNames.parseRange(sheetContext, text);
        // An unparsable reference is ignored rather than reported.
        if (null == address) {
            return;
        }
        activateCell(address.getStartRow(), address.getStartColumn());
    }

    @Override
    public void setValueText(String value) {
        // Automatic recalc is paused while every range is written and recalculated explicitly,
        // then the caller's setting is restored; an exception here skips the restore because there
        // is no finally.
        boolean flag = sheetContext.isRecalcEnabled();
        sheetContext.setRecalcEnabled(false);
        int size = this.ranges.size();
        for (int i = 0; i < size; i++) {
            CellRange range = (CellRange) this.ranges.get(i);
            int row1 = range.getStartRow();
            int col1 = range.getStartColumn();
            int row2 = range.getEndRow();
            int col2 = range.getEndColumn();
            sheet.setRangeValue(row1, col1, row2, col2, value, null);
            RecalcController.recalcRange(sheetContext, sheet, row1, col1, row2, col2);
            sheet.refreshRows(row1, row2, null);
        }
        sheetContext.setRecalcEnabled(flag);
    }

    @Override
    public void setValue(Object content) {
        boolean calculationEnabled = sheetContext.isRecalcEnabled();
        sheetContext.setRecalcEnabled(false);
        try {
            CellRange[] ranges = new CellRange[this.ranges.size()];
            this.ranges.toArray(ranges);
            int type = 1;
            // A lone single-cell selection is pasted with type 0, anything larger with type 1.
            if (ranges.length == 1 && ranges[0].getRowCount() == 1 && ranges[0].getColumnCount() == 1)
                type = 0;
            SheetModel2 key = this.sheet;
            SheetModel2[] sheets = {key};
            sheetContext.pasteData(sheets, ranges, convertValue(content), this.getTopRow(), this.getLeftColumn(), type, null, false, sheetIndex);
        } catch (Exception e) {
        } finally {
            sheetContext.setRecalcEnabled(calculationEnabled);
        }
    }

    public void pasteValues(Object content) {
        boolean calculationEnabled = sheetContext.isRecalcEnabled();
        sheetContext.setRecalcEnabled(false);
        try {
            if (content == null) {
                return;
            }
            int topRow = this.getTopRow();
            int bottomRow = this.getBottomRow();
            int leftCol = this.getLeftColumn();
            int rightCol = this.getRightColumn();
            int type = 0;
            String className = content.getClass().getCanonicalName();
            if (className.length() > 2 && className.indexOf("[]") > 0) {
                // Strips one trailing "[]" per pass to count array dimensions from the canonical
                // class name: "java.lang.Object[][]" gives type 2, "java.lang.String[]" gives type
                // 1, and a scalar stays at 0 because the indexOf check fails first.
                while (className.length() > 2 && "[]".equals(className.substring(className.length() - 2))) {
                    className = className.substring(0, className.length() - 2);
                    type++;
                }
            }
            // a one-dimensional array is repeated on every row of the selection
            if (type == 1) {
                // Each of the selection's rows gets a copy of the same source row, so a 3-element
                // array on a 4-row selection becomes a 4x3 grid with identical rows.
                Object[][] multiValue = new Object[bottomRow - topRow + 1][Array.getLength(content)];
                for (int r = 0; r < multiValue.length; r++) {
                    for (int c = 0; c < multiValue[0].length; c++) {
                        multiValue[r][c] = Array.get(content, c);
                    }
                }
                content = multiValue;
            }
            int rows = Array.getLength(content);
            // The column count is taken from row 0 only; ragged rows shorter than row 0 make
            // Array.get throw, and the catch below drops the rest of the paste silently.
            int cols = Array.getLength(Array.get(content, 0));
            for (int r = 0; r < getRowCount(); r++) {
                for (int c = 0; c < getColumnCount(); c++) {
                    int currentRow = topRow + r;
                    int currentCol = leftCol + c;
                    // A source with more than one row but fewer rows than the selection fills the
                    // extra rows with "#N/A"; a single source row is instead reused on every row
                    // because rows == 1 skips this branch.
                    if (rows > 1 && r >= rows) {
                        this.setCellValue(currentRow, currentCol, "#N/A");
                    } else if (getColumnCount() > cols && c >= cols) {
                        this.setCellValue(currentRow, currentCol, "#N/A");
                    } else if (currentRow <= bottomRow && currentCol <= rightCol) {
                        // With one source row every selection row reads row 0; otherwise row r is
                        // read, which the checks above keep within bounds.
                        Object value = rows == 1 ? Array.get(Array.get(content, 0), c) : Array.get(Array.get(content, r), c);
                        this.setCellValue(currentRow, currentCol, convertValue(value));
                    }
                }
            }
            // Recalculation runs once for the whole bounding box after all cells are written,
            // while automatic recalc is held off by the flag set at the top.
            RecalcController.recalcRange(sheetContext, sheet, topRow, leftCol, bottomRow, rightCol);
        } catch (Exception e) {
        } finally {
            sheetContext.setRecalcEnabled(calculationEnabled);
        }
    }

    public void setCellValue(int row, int column, Object value) {
        try {
            int r1 = row;
            int c1 = column;
            int r2 = row;
            int c2 = column;
            EditAttrs style = new EditAttrs(sheet);
            if (value != null) {
                String str = value.toString();
                style.hasValue = true;
                // A leading text marker forces the rest of the string to be stored as plain text:
                // the first character is dropped and the cell is flagged with a quote prefix so it
                // is not reparsed as a number or formula.
                if (SheetUtils.isTextLiteral(str)) {
                    style.quotePrefix = true;
                    value = str.substring(1);
                    sheet.setRangeValue(r1, c1, r2, c2, value, null);
                } else if (sheetContext.isTextCell(sheet, row, column)) {
                    sheet.setRangeValue(r1, c1, r2, c2, value, null);
                } else {
                    value = FormulaUtil.parse(str, sheet, row, column);
                    sheet.setRangeValue(r1, c1, r2, c2, value, null);
                    if (value instanceof SheetStorage) {
                        CellEvaluator.evaluate((SheetStorage) value, sheet, row, column);

                        // A parsed result of this storage type is handled as an array formula and
                        // parsed a second time through the array path; the second result replaces
                        // the cell only when it does not come back with the same type.
                        boolean xlsArray = ((SheetStorage) value).getType() == 2752512;
                        if (xlsArray) {
                            // The array parse mode follows the view's compatibility setting:
                            // non-compatible views use the other array form.
                            boolean osArray = !sheetContext.isXlsCompatible();
                            Object retValue = FormulaUtil.parseArrayFormula(str, sheet, row, column, osArray);
                            CellEvaluator.evaluate((SheetStorage) retValue, sheet, row, column);

                            boolean isOsArray = ((SheetStorage) retValue).getType() == 2752512;
                            if (!isOsArray) {
                                sheet.setRangeValue(r1, c1, r2, c2, retValue, null);
                            }
                        }
                    }
                }
            }
            // Attributes are applied even when value is null, so passing null only clears the
            // quote-prefix state through a fresh EditAttrs and leaves the stored value alone.
            CellAttributeApplier.apply(sheetContext, sheet, r1, c1, r2, c2, style, null);
            // Only rows touched by this single cell are refreshed; callers writing many cells get
            // one refresh per cell.
            sheet.refreshRows(r1, r2, null);
        } catch (Exception e) {
        }
    }

    @Override
    public void setArrayFormula(String str) {
        int row1 = getTopRow();
        int col1 = getLeftColumn();
        int row2 = getBottomRow();
        int col2 = getRightColumn();
        Object formula = FormulaUtil.parse(str, sheet, row1, col1);
        // The formula is parsed relative to the top-left cell, then spread over the whole bounding
        // box of the selection.
        ArrayFormulaOps.apply(sheet, row1, col1, row2, col2, formula);
        sheet.fireChange(2L);
    }

    @Override
    public void pasteContent(Object content) {
        CellRange[] ranges = new CellRange[this.ranges.size()];
        this.ranges.toArray(ranges);
        int type = 1;
        if (ranges.length == 1 && ranges[0].getRowCount() == 1 && ranges[0].getColumnCount() == 1)
            type = 0;
        SheetModel2 key = this.sheet;
        SheetModel2[] sheets = {key};
        // The paste type is always 2 here; the type computed above is not passed on.
        sheetContext.pasteData(sheets, ranges, content, this.getTopRow(), this.getLeftColumn(), 2, null, false, sheetIndex);
    }

    @Override
    public void select() {
        RangeView rangeView = getRangeView();
        rangeView.activate();
    }

    @Override
    public void setIndent(int quotePrefix) {
        int[] sheetIndexes = {sheet.getSheetIndex()};
        CellOffsetOps.applyIndent(sheetContext, sheetIndexes, ranges, quotePrefix);
    }

    @Override
    public void setAlignment(boolean reverse, int type, int align, double degree, double rotation, boolean custom) {
        int[] sheetIndexes = {sheet.getSheetIndex()};
        CellFormatOps.applyAlignment(sheetContext, sheetIndexes, ranges, reverse, type, align, degree, rotation, custom);
    }

    @Override
    public void rewrapText() {
        int[] sheetIndexes = {sheet.getSheetIndex()};
        CellTextRewrapper.rewrap(sheetContext, sheetIndexes, ranges);
    }

    @Override
    public void applyFrame(String expr, int no) {
        CellAddress address = PrintNames.parseRange(sheetContext, expr);
        if (null == address) {
            return;
        }
        // The shared group list is rebuilt from the current selection before the frame is drawn,
        // because the frame operations read it.
        CellGroupOps.groups = CellGroupOps.collect(sheetContext, sheetContext.getActiveSheets(), ranges, false, false);
        CellRange range = new CellRange(address.getStartRow(), address.getStartColumn(), address.getEndRow(), address.getEndColumn());
        CellFrameOps.setupFrame(sheetContext, range, no);
        CellFrameOps.drawFrame(sheetContext, range, no, true);
    }

    @Override
    public void setScale(double angle, double spacing, int staff) {
        int[] sheetIndexes = {sheet.getSheetIndex()};
        CellScaleOps.applyScale(sheetContext, sheetIndexes, ranges, angle, spacing, staff);
    }

    @Override
    public void copyTo(String name1, int type) {
        CellAddress range = PrintNames.parseRange(sheetContext, name1);
        if (null == range) {
            return;
        }
        int row1 = getTopRow();
        int col1 = getLeftColumn();
        int height = getBottomRow() - row1 + 1;
        int width = getRightColumn() - col1 + 1;
        int row2 = range.getStartRow();
        int col2 = range.getStartColumn();
        // Types 0 and 1 paste through CellPaster and types 2 and 3 transfer through the clipboard
        // ops, each pair differing only in the boolean flag; any other type does nothing.
        switch (type) {
            case 0:
                CellPaster.paste(row1, col1, height, width, row2, col2, true, sheetContext, sheetContext);
                break;
            case 1:
                CellPaster.paste(row1, col1, height, width, row2, col2, false, sheetContext, sheetContext);
                break;
            case 2:
                CellClipboardOps.transfer(row1, col1, height, width, row2, col2, true, sheetContext, sheetContext);
                break;
            case 3:
                CellClipboardOps.transfer(row1, col1, height, width, row2, col2, false, sheetContext, sheetContext);
                break;
            default:
                break;
        }
    }

    @Override
    public void editCells(int type) {
        SheetModel2[] sheets = {sheet};
        if (type == 0) {
            CellRange[] ranges = new CellRange[this.ranges.size()];
            this.ranges.toArray(ranges);
            sheetContext.insertCellsRight(sheets, ranges, null);
            sheetContext.getApplication().getMarqueeManager().clear(application);
        } else if (type == 1) {
            CellRange[] ranges = new CellRange[this.ranges.size()];
            this.ranges.toArray(ranges);
            sheetContext.insertCellsDown(sheets, ranges, null);
            sheetContext.getApplication().getMarqueeManager().clear(application);
        } else if (type == 2) {
            // Deleting cells from a range that holds no cells only refreshes the view and fires
            // the change event, with no shift-left.
            if (isRangeEmpty(sheets, this.ranges)) {
                RecalcController.refreshAll(this.application, this.sheetContext);
                sheet.fireChange(33554432L);
                return;
            }
            CellRange[] ranges = new CellRange[this.ranges.size()];
            this.ranges.toArray(ranges);
            sheetContext.deleteCellsLeft(sheets, ranges, true, null);
            sheetContext.getApplication().getMarqueeManager().clear(application);
        } else if (type == 3) {
            int size = this.ranges.size();
            for (int i = 0; i < size; i++) {
                CellRange range = (CellRange) this.ranges.get(i);
                int row1 = range.getStartRow();
                int col1 = range.getStartColumn();
                int row2 = range.getEndRow();
                int col2 = range.getEndColumn();
                // Under a protection conflict a range is skipped, but other ranges are still
                // cleared.
                if (sheetContext.findProtectionConflict(sheet, range, 23) == null) {
                    CellEditor2.clearRange(sheet, row1, col1, row2, col2, null);
                }
            }
        }
        sheet.fireChange(33554432L);
    }

    private boolean isRangeEmpty(SheetModel2[] sheets, Vector ranges) {
        int l = sheets.length;
        while (l-- > 0) {
            CellGrid grid = sheets[l].getCellGrid();
            // Rows past the grid's last stored row are clipped, since they can hold no cells.
            int m = grid.getRowCount() - 1;
            int size = ranges.size() - 1;
            while (size >= 0) {
                CellRange range = (CellRange) ranges.get(size);
                int row1 = range.getStartRow();
                int col1 = range.getStartColumn();
                int row2 = range.getEndRow();
                int col2 = range.getEndColumn();
                if (m < row2) {
                    row2 = m;
                }
                for (int row = row1; row <= row2; row++) {
                    // Each row is cut at its stored length so columns past the end are not read;
                    // the length is looked up with row + 1.
                    int c2 = Math.min(grid.getRowLength(row + 1), col2);
                    for (int column = col1; column <= c2; column++) {
                        Object val = grid.getCell(row, column);
                        if (val != null) {
                            return false;
                        }
                    }
                }
                size--;
            }
        }
        return true;
    }

    @Override
    public MRange[] findAll(SearchRequest sb) {
        if (sheet.isBlank()) {
            return null;
        }
        SearchSettings settings = (SearchSettings) sb;
        FindReplace FR = new FindReplace(sheet.getSpreadsheetView());
        // When searching by format, the formatted extent bounds the scan instead of the value
        // extent.
        int m = settings.getFormat() == null ? sheet.getLastRow() : sheet.getLastFormattedRow();
        int c = settings.getFormat() == null ? sheet.getLastColumn() : sheet.getLastFormattedColumn();
        int who = settings.getScope();
        boolean teamMatch = settings.isMatchCase();
        boolean gamerMatch = settings.isMatchEntireCell();
        String text = settings.getSearchText();
        EditAttrs find = settings.getFormat();
        Vector vector = new Vector();
        int size = ranges.size() - 1;
        while (size >= 0) {
            CellRange range = (CellRange) ranges.get(size);
            int row1 = range.getStartRow();
            int col1 = range.getStartColumn();
            int row2 = range.getEndRow();
            int col2 = range.getEndColumn();
            // Each range is widened to at least the used extent, so a small selection is scanned
            // out to the last used row and column.
            if (row2 < m) {
                row2 = m;
            }
            if (col2 < c) {
                col2 = c;
            }
            for (int row = row1; row <= row2; row++) {
                for (int col = col1; col <= col2; col++) {
                    if (FindReplace.matches(sheet, who, teamMatch, gamerMatch, row, col, text, find, null)) {
                        Vector system = new Vector();
                        system.add(new CellRange(row, col, row, col));
                        // Every match becomes its own single-cell selection on the same worksheet;
                        // no match returns null, not an empty array.
                        vector.add(new CellSelection(this.host, system));
                    }
                }
            }
            size--;
        }
        if (vector.size() == 0) {
            return null;
        } else {
            MRange[] found = new MRange[vector.size()];
            vector.toArray(found);
            return found;
        }
    }

    @Override
    public MRange find(SearchRequest sb) {
        SearchSettings settings = (SearchSettings) sb;
        int row = sheet.getActiveRow();
        int col = sheet.getActiveRow();
        boolean contain = false;
        int size = ranges.size() - 1;
        while (size >= 0) {
            CellRange range = (CellRange) ranges.get(size);
            if (range.contains(row, col)) {
                contain = true;
                break;
            }
            size--;
        }
        if (!contain) {
            CellRange range = (CellRange) ranges.get(0);
        }
        FindReplace FR = new FindReplace(sheet.getSpreadsheetView());
        if (settings.getDirection() == 2) {
            if (FR.findPrevious(sheet, settings.getOptions(), settings.getSearchText(),
                    settings.getFormat(), ranges, settings.getLookIn())) {
                int targetRow = FR.getFoundRow();
                int targetCol = FR.getFoundColumn();
                if ((targetRow != -1) && (targetCol != -1)) {
                    Vector vector = new Vector();
                    vector.add(new CellRange(targetRow, targetCol, targetRow, targetCol));
                    return new CellSelection(this.host, vector);
                }
                return null;
            }
        } else {
            if (FR.findNext(sheet, settings.getOptions(), settings.getSearchText(),
                    settings.getFormat(), ranges, settings.getLookIn())) {
                int targetRow = FR.getFoundRow();
                int targetCol = FR.getFoundColumn();
                if ((targetRow != -1) && (targetCol != -1)) {
                    Vector vector = new Vector();
                    vector.add(new CellRange(targetRow, targetCol, targetRow, targetCol));
                    return new CellSelection(this.host, vector);
                }
                return null;
            }
            return null;
        }
        return null;
    }

    @Override
    public MRange findAcrossSheets(SearchRequest sb) {
        SearchSettings settings = (SearchSettings) sb;
        int[] searchMode = settings.getOptions();
        // The option in slot 10 is reset to 0 before the whole-book search; this changes the
        // caller's array in place.
        if (searchMode[10] != 0) {
            searchMode[10] = 0;
        }
        FindReplace FR = new FindReplace(sheetContext);
        if (FR.findInBook(searchMode, settings.getSearchText(), settings.getFormat())) {
            // A hit is returned as a selection built from the found row and column.
            return this.cellSelectionAt(FR.getFoundRow(), FR.getFoundColumn());
        }
        return null;
    }

    @Override
    public void replace(SearchRequest sb) {
        SearchSettings settings = (SearchSettings) sb;

        if (settings.isInSelection()) {
            ReplaceCommand rp2 = new ReplaceCommand(sheet.getSpreadsheetView());
            rp2.replaceInRanges(settings.getOptions(), settings.getSearchText(), settings.getFormat(),
                    settings.getReplaceText(), settings.getReplaceFormat(), null, ranges, new int[]{sheet.getSheetIndex()}, null, null);
        } else {
            // Outside the selection the replace runs over the view's whole scope, with no range
            // list passed.
            ReplaceCommand rp2 = new ReplaceCommand(sheet.getSpreadsheetView());//替换
            rp2.executeWithListener(settings.getOptions(), settings.getSearchText(), settings.getFormat(), settings.getReplaceText(), settings.getReplaceFormat(), null, null);//执行 替换
        }
    }

    @Override
    public void setConditionalFormat(CellEntrySource hc) {
        ConditionalFormat cfrs = (ConditionalFormat) sheet.getModule(4);
        int r = sheet.getActiveRow(), c = sheet.getActiveColumn();
        CellAttrs cs = null;
        if (hc != null) {
            // The rule layout is built once, relative to the active cell, and shared by every
            // range.
            cs = ((EntryList) hc).buildLayout(sheet, r, c);
        }
        int size = ranges.size() - 1;
        while (size >= 0) {
            CellRange range = (CellRange) ranges.get(size);
            // A null source clears conditional formats from each range instead of adding a rule.
            if (hc == null) {
                cfrs.subtractArea(range.getStartRow(), range.getStartColumn(), range.getRowCount(), range.getColumnCount());
            } else {
                cfrs.insertRule(new RectRegion(range.getStartRow(), range.getStartColumn(), range.getRowCount(), range.getColumnCount(), cs), true);
            }
            size--;
        }
        sheet.fireChange(33554432L);
    }

    @Override
    public boolean fill(int side) {
        SheetModel2[] sheets = {sheet};
        CellRange[] ranges = new CellRange[this.ranges.size()];
        this.ranges.toArray(ranges);
        // Sides 0 to 3 map to fill codes 8, 6, 2 and 4; a blocked fill returns false before
        // anything changes, and any other side returns true without filling.
        if (side == 0) {
            if (sheetContext.checkFillBlocked(sheets, ranges, 8) != null) {
                return false;
            }
            sheetContext.fillCells(sheets, ranges, 8, false, null);
        }
        else if (side == 1) {
            if (sheetContext.checkFillBlocked(sheets, ranges, 6) != null) {
                return false;
            }
            sheetContext.fillCells(sheets, ranges, 6, false, null);
        }
        else if (side == 2) {
            if (sheetContext.checkFillBlocked(sheets, ranges, 2) != null) {
                return false;
            }
            sheetContext.fillCells(sheets, ranges, 2, false, null);
        }
        else if (side == 3) {
            if (sheetContext.checkFillBlocked(sheets, ranges, 4) != null) {
                return false;
            }
            sheetContext.fillCells(sheets, ranges, 4, false, null);
        }
        return true;
    }

    @Override
    public boolean containsObjects() {
        int size = ranges.size();
        for (int i = 0; i < size; i++) {
            CellRange range = (CellRange) ranges.get(i);
            int row1 = range.getStartRow();
            int col1 = range.getStartColumn();
            int row2 = range.getEndRow();
            int col2 = range.getEndColumn();
            for (int row = row1; row <= row2; row++) {
                for (int col = col1; col <= col2; col++) {
                    // True as soon as any cell in any range has a stored object; empty selections
                    // return false.
                    Object cv = sheet.getCellObject(row, col);
                    if (cv != null) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void merge(boolean insertone) {
        CellRange[] range = new CellRange[this.ranges.size()];
        this.ranges.toArray(range);
        sheetContext.mergeRanges(new SheetModel2[]{sheet}, range, insertone, null);
    }

    @Override
    public void unmerge() {
        int size = ranges.size();
        for (int i = 0; i < size; i++) {
            CellRange range = (CellRange) ranges.get(i);
            int row1 = range.getStartRow();
            int col1 = range.getStartColumn();
            int row2 = range.getRowCount();
            int col2 = range.getColumnCount();
            SheetModel2[] sheets = {sheet};
            CellRange[] range2 = {new CellRange(row1, col1, row1 + row2 - 1, col1 + col2 - 1)};
            // A protected range ends the whole unmerge, leaving ranges after it untouched even
            // though earlier ones were already unmerged.
            if (sheetContext.checkProtected(sheets, range2, true, 41) != null) {
                return;
            }
            MergeRegionManager manager = (MergeRegionManager) sheet.getModule(2);
            // A sheet without a merge module gets a fresh manager so the removal call still runs.
            if (manager == null) {
                manager = new MergeRegionManager(sheet);
            }
            manager.tryRemoveMerges(range2, false, null);
        }
    }
}
