package app.sheet.edit4;
import app.format2.CellStyle2;
import app.border2.TableHelper;
import app.layout.page.ContainerNode;
import app.layout.page.ObjectStyle;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.doc.model.core.DataLeaf;
import app.doc.model.core.DocumentModel;
import app.doc.model.core.TextRun;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import app.commands.CellAlignCommand;
import app.commands.CellMoveAction;
import app.commands.ChartStyle;
import app.sheet.edit4.undo.PropertyChangeAction;
import app.commands.RangeUndo;
import app.sheet.style.StyleUtil;
import app.style2.CellLookup;
import app.style2.TextEditUtil;
import app.attrs.AttributeSet2;
import app.attrs.BitMaskUtil;
import app.attrs.CellFormat;
import app.attrs.RowSpanElement;
import app.ui.units.Defaults;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import java.util.Vector;

public class RangeEditor {

    public static boolean editingLocked = false;


    // ---- Cell Style ----

    public static void applyCellStyle(DocumentModel doc, int sheetIndex,
                                       int row, int col, CellStyle2 style) {
        CellStyle2 oldStyle = null;
        SheetModel2 sheet = TableHelper.getSheetAt(doc, sheetIndex);
        SpreadsheetView view = sheet.getView();
        if (doc.isUndoEnabled()) {
            oldStyle = TableHelper.copyStyleAt(sheet, row, col);
        }
        sheet.setCellFormat(row, col, view.getStyleTable().addStyle(style));
        if (doc.isUndoEnabled()) {
            doc.recordEdit(new PropertyChangeAction(doc, sheetIndex, row, col, oldStyle, 10000));
        }
    }

    protected static void applyCellStyleWithUndo(DocumentModel doc, SheetModel2 sheet,
                                                   int row, int col, CellStyle2 style) {
        CellStyle2 oldStyle = null;
        SpreadsheetView view = sheet.getView();
        if (doc.isUndoEnabled()) {
            oldStyle = TableHelper.copyStyleAt(sheet, row, col);
        }
        sheet.setCellFormat(row, col, view.getStyleTable().addStyle(style));
        if (doc.isUndoEnabled()) {
            doc.recordEdit(new PropertyChangeAction(doc, sheet.getIndex(), row, col, oldStyle, 10000));
        }
    }

    protected static void setCellIndexWithUndo(DocumentModel doc, SheetModel2 sheet,
                                                int row, int col, int index) {
        CellStyle2 oldStyle = null;
        if (doc.isUndoEnabled()) {
            oldStyle = TableHelper.copyStyleAt(sheet, row, col);
        }
        sheet.setCellFormat(row, col, index);
        if (doc.isUndoEnabled()) {
            doc.recordEdit(new PropertyChangeAction(doc, sheet.getIndex(), row, col, oldStyle, 10000));
        }
    }

    public static void applyRowStyle(DocumentModel doc, int sheetIndex, int row, CellStyle2 style) {
        CellStyle2 oldStyle = null;
        if (doc.isUndoEnabled()) {
            oldStyle = copyCellStyle(doc, sheetIndex, row);
        }
        TableHelper.getSheetAt(doc, sheetIndex)
			.setRowFormat(row, TableHelper.getSheetModel(doc).getStyleTable().addStyle(style));
        if (doc.isUndoEnabled()) {
            doc.recordEdit(new PropertyChangeAction(doc, sheetIndex, row, 0, oldStyle, 10001));
        }
    }

    public static void applyTableStyle(DocumentModel doc, int sheetIndex,
                                        CellStyle2 style, boolean noUndo) {
        CellStyle2 oldStyle = null;
        if (doc.isUndoEnabled() && !noUndo) {
            oldStyle = copyDefaultStyle(doc, sheetIndex);
        }
        TableHelper.getSheetAt(doc, sheetIndex)
			.setDefaultFormat(TableHelper.getSheetModel(doc).getStyleTable().addStyle(style));
        if (doc.isUndoEnabled() && !noUndo) {
            doc.recordEdit(new PropertyChangeAction(doc, sheetIndex, 0, 0, oldStyle, 10002));
        }
    }

    protected static void applyDefaultStyle(DocumentModel doc, SheetModel2 sheet,
                                             CellStyle2 style) {
        CellStyle2 oldStyle = null;
        if (doc.isUndoEnabled()) {
            oldStyle = copyDefaultStyleOf(sheet);
        }
        sheet.setDefaultFormat(TableHelper.getSheetModel(doc).getStyleTable().addStyle(style));
        if (doc.isUndoEnabled()) {
            doc.recordEdit(new PropertyChangeAction(doc, sheet.getIndex(), 0, 0, oldStyle, 10002));
        }
    }

    protected static CellStyle2 getCellStyle(DocumentModel doc, int sheetIndex, int col) {
        SheetModel2 sheet = TableHelper.getSheetAt(doc, sheetIndex);
        return TableHelper.getSheetModel(doc).getStyleTable().getStyle(sheet.getRowFormat(col));
    }

    public static CellStyle2 copyCellStyle(DocumentModel doc, int sheetIndex, int col) {
        CellStyle2 style = getCellStyle(doc, sheetIndex, col);
        return style != null ? (CellStyle2) style.clone() : null;
    }

    protected static CellStyle2 getDefaultStyle(DocumentModel doc, int sheetIndex) {
        SheetModel2 sheet = TableHelper.getSheetAt(doc, sheetIndex);
        return TableHelper.getSheetModel(doc).getStyleTable().getStyle(sheet.getDefaultFormat());
    }

    protected static CellStyle2 getDefaultStyleOf(SheetModel2 sheet) {
        return sheet.getView().getStyleTable().getStyle(sheet.getDefaultFormat());
    }

    public static CellStyle2 copyDefaultStyle(DocumentModel doc, int sheetIndex) {
        CellStyle2 style = getDefaultStyle(doc, sheetIndex);
        return style != null ? (CellStyle2) style.clone() : null;
    }

    protected static CellStyle2 copyDefaultStyleOf(SheetModel2 sheet) {
        CellStyle2 style = getDefaultStyleOf(sheet);
        return style != null ? (CellStyle2) style.clone() : null;
    }

    // ---- Cell Object ----

    protected static Object getCellObject(DocumentModel doc, int sheetIndex, int row, int col) {
        return TableHelper.getCellValue(
            TableHelper.getSheetAt(doc, sheetIndex), row, col);
    }

    public static void setCellObjectWithUndo(DocumentModel doc, int sheetIndex,
                                              int row, int col, Object value, ActionList output) {
        SheetModel2 sheet = TableHelper.getSheetAt(doc, sheetIndex);
        if (TableHelper.getCellValue(sheet, row, col) == value) {
            return;
        }
        int oldAttr = sheet.getAttribute(row, col, 32708);
        int newAttr = -1;
        if (value != null) {
            newAttr = sheet.getObjectPool().register(23, value);
        }
        TableHelper.setCellPosition(sheet, row, col, 32708, newAttr);
        if (doc.isUndoEnabled()) {
            output.addEdit(new CellMoveAction(doc, sheetIndex, row, col, oldAttr, newAttr, 2));
        }
    }

    public static void setCellObject(DocumentModel doc, int sheetIndex,
                                      int row, int col, Object value) {
        SheetModel2 sheet = TableHelper.getSheetAt(doc, sheetIndex);
        if (TableHelper.getCellValue(sheet, row, col) == value) {
            return;
        }
        int oldAttr = sheet.getAttribute(row, col, 32708);
        int newAttr = -1;
        if (value != null) {
            newAttr = sheet.getObjectPool().register(23, value);
        }
        TableHelper.setCellPosition(sheet, row, col, 32708, newAttr);
        if (doc.isUndoEnabled()) {
            doc.recordEdit(new CellMoveAction(doc, sheetIndex, row, col, oldAttr, newAttr, 2));
        }
    }

    protected static void setObjectAtSelection(DocumentModel doc, int sheetIndex,
                                                PageLayout layout, int col, Object value) {
        layout.setCellValue(value);
        CellRange range = layout.getRange();
        int row = range.getRow();
        int col2 = range.getColumn();
        SheetModel2 sheet = TableHelper.getSheetAt(doc, sheetIndex);
        int oldAttr = sheet.getAttribute(row, col2, 32708);
        TableHelper.setCellPosition(sheet, row, col2, 32708, col);
        if (doc.isUndoEnabled()) {
            doc.recordEdit(new CellMoveAction(doc, sheetIndex, row, col2, oldAttr, col, 2));
        }
    }

    public static void setObjectAtSelectionWithUndo(DocumentModel doc, int sheetIndex,
                                                     PageLayout layout, int col,
                                                     Object value, ActionList output) {
        ((EditableLayout) layout).setCellValue(value, output);
        CellRange range = layout.getRange();
        int row = range.getRow();
        int col2 = range.getColumn();
        SheetModel2 sheet = TableHelper.getSheetAt(doc, sheetIndex);
        int oldAttr = sheet.getAttribute(row, col2, 32708);
        TableHelper.setCellPosition(sheet, row, col2, 32708, col);
        if (doc.isUndoEnabled()) {
            output.addEdit(new CellMoveAction(doc, sheetIndex, row, col2, oldAttr, col, 2));
        }
    }

    public static void replaceCellObjectWithUndo(DocumentModel doc, SheetModel2 sheet,
                                                  int row, int col, Object value) {
        if (doc.isUndoEnabled()) {
            Object oldObj = sheet.getCellObject(row, col);
            doc.recordEdit(new ChartStyle(sheet, row, col, oldObj, value));
        }
        sheet.setCellObject(row, col, value);
    }

    public static SheetStorage getCellLinkTarget(SheetModel2 sheet, int row, int col) {
        Object cell = sheet.getCellObject(row, col);
        if (cell != null && (cell instanceof SheetStorage)) {
            return (SheetStorage) cell;
        }
        return null;
    }

    protected static Object getCellValue(DocumentModel doc, int sheetIndex, int row, int col) {
        return TableHelper.getSheetAt(doc, sheetIndex).getCellObject(row, col);
    }

    // ---- Clear Range ----

    private static void clearRange(DocumentModel doc, SheetModel2 sheet,
                                    int fromRow, int fromCol, int toRow, int toCol,
                                    boolean addUndo) {
        for (int r = fromRow; r <= toRow; r++) {
            for (int c = fromCol; c <= toCol; c++) {
                if (r == fromRow && c == fromCol) continue;
                if (TableHelper.getCellValue(sheet, r, c) != null) {
                    if (addUndo && doc.isUndoEnabled()) {
                        int oldAttr = sheet.getAttribute(r, c, 32708);
                        Object oldFormula = TableHelper.getCellValue(sheet, r, c);
                        Object oldObj = sheet.getCellObject(r, c);
                        doc.recordEdit(new RangeUndo(sheet, r, c, oldFormula, oldObj, oldAttr));
                    }
                    TableHelper.setCellPosition(sheet, r, c, 32708, -1);
                    sheet.setCellObject(r, c, null);
                }
            }
        }
    }

    // ---- Cell Attributes ----

    public static int getCellAttributeValue(SheetModel2 sheet, int row, int col, int attrType) {
        return sheet.getAttribute(row, col, attrType);
    }

    public static void setColumnAttribute(SheetModel2 sheet, int col1, int col2, int value) {
        TableHelper.setCellPosition(sheet, col1, -1, col2, value);
    }

    public static void setColumnAttributeRange(SheetModel2 sheet, int col1, int col2,
                                                int value, int col3) {
        TableHelper.setCellStyleIndex(sheet, col1, -1, col2, value, col3);
    }

    public static void setRowAttribute(SheetModel2 sheet, int row1, int row2, int value) {
        TableHelper.setCellPosition(sheet, -1, row1, row2, value);
    }

    public static void setRowAttributeRange(SheetModel2 sheet, int row1, int row2,
                                             int value, int row3) {
        TableHelper.setCellStyleIndex(sheet, -1, row1, row2, value, row3);
    }

    // ---- Chart Stack Mode ----

    public static void setChartStackMode(ShapeNode shape, int mode, boolean recursive) {
        if (shape == null) return;
        shape.getChartFormat().setStackType((byte) mode);
        float totalValue = shape.getTotal();
        int seriesCount = shape.getSeriesCount();
        ObjectStyle binding = shape.getChartFormat();
        float base = binding.getBase();
        if (mode == 1) {
            binding.setPercentStacked(true);
            binding.setCumulative(false);
            for (int i = 0; i < seriesCount; i++) {
                ContainerNode containerNode = shape.getSeries(i);
                int pointCount = containerNode.getPointCount();
                for (int j = 0; j < pointCount; j++) {
                    PageLayout layout = containerNode.getPoint(j);
                    layout.getLabel().setPercent(100.0f * (layout.getValue() - base) / totalValue);
                }
            }
            binding.setPercentAxis(true);
            binding.setMaximum(100.0f);
            if (binding.getOffset() != 0.0f) {
                int anchor = binding.getOffsetUnit();
                binding.setOffset(0.0f);
                binding.setOffsetUnit(anchor);
            }
        } else if (mode == 0) {
            binding.setMaximum(0.0f);
            binding.setPercentStacked(false);
            for (int i = 0; i < seriesCount; i++) {
                ContainerNode containerNode = shape.getSeries(i);
                int pointCount = containerNode.getPointCount();
                for (int j = 0; j < pointCount; j++) {
                    containerNode.getPoint(j).getLabel().setPercent(0.0f);
                }
            }
            binding.setPercentAxis(false);
        } else {
            binding.setPercentStacked(false);
            for (int i = 0; i < seriesCount; i++) {
                ContainerNode containerNode = shape.getSeries(i);
                int pointCount = containerNode.getPointCount();
                for (int j = 0; j < pointCount; j++) {
                    PageLayout layout = containerNode.getPoint(j);
                    layout.getLabel().setPercent(layout.getValue() - base);
                }
            }
            binding.setPercentAxis(false);
            binding.setMaximum(0.0f);
        }
        if (recursive) {
            binding.setStacked(mode == 1 || mode == 0
                     || mode == 3 || mode == 4);
        }
    }

    public static void setChartStackModeSimple(ShapeNode shape, int mode) {
        if (shape == null) return;
        shape.getChartFormat().setStackType((byte) mode);
        float totalValue = shape.getTotal();
        int seriesCount = shape.getSeriesCount();
        ObjectStyle binding = shape.getChartFormat();
        if (mode == 1) {
            binding.setPercentStacked(true);
            for (int i = 0; i < seriesCount; i++) {
                ContainerNode containerNode = shape.getSeries(i);
                int pointCount = containerNode.getPointCount();
                for (int j = 0; j < pointCount; j++) {
                    PageLayout layout = containerNode.getPoint(j);
                    layout.getLabel().setPercent(100.0f * layout.getValue() / totalValue);
                }
            }
            binding.setPercentAxis(true);
            binding.setMaximum(100.0f);
            binding.setOffset(0.0f);
        } else if (mode == 0) {
            binding.setMaximum(0.0f);
            binding.setPercentStacked(false);
            for (int i = 0; i < seriesCount; i++) {
                ContainerNode containerNode = shape.getSeries(i);
                int pointCount = containerNode.getPointCount();
                for (int j = 0; j < pointCount; j++) {
                    containerNode.getPoint(j).getLabel().setPercent(0.0f);
                }
            }
            binding.setPercentAxis(false);
        } else {
            binding.setPercentStacked(false);
            for (int i = 0; i < seriesCount; i++) {
                ContainerNode containerNode = shape.getSeries(i);
                int pointCount = containerNode.getPointCount();
                for (int j = 0; j < pointCount; j++) {
                    PageLayout layout = containerNode.getPoint(j);
                    layout.getLabel().setPercent(layout.getValue());
                }
            }
            binding.setPercentAxis(false);
            binding.setMaximum(0.0f);
        }
    }

    // ---- Cell Creation Utilities ----

    protected static int createDefaultCellFormat(DocumentModel doc, int param, boolean defaultMargin) {
        CellStyle2 style = new CellStyle2(doc.getContext());
        style.alignTop = true;
        style.alignTopValue = 0;
        style.alignBottom = true;
        style.alignBottomValue = 0;
        style.wrapEnabled = true;
        style.shrinkEnabled = true;
        style.lockedEnabled = true;
        style.hiddenEnabled = false;
        style.indentEnabled = true;
        style.indentLevel = 0;
        style.indentObject = null;
        style.indentScale = 0.5f;
        style.borderEnabled = true;
        style.borderStyle = 0;
        style.borderColor = null;
        style.borderWidth = 0.5f;
        style.patternEnabled = true;
        style.patternIndex = 0;
        style.patternColor = null;
        style.patternScale = 0.5f;
        style.fontEnabled = true;
        style.fontIndex = 0;
        style.fontObject = null;
        style.fontScale = 0.5f;
        style.numberEnabled = true;
        style.numberIndex = 0;
        style.leftMarginSet = true;
        style.leftMargin = (int)(TableHelper.roundToThousandth(Defaults.CELL_MARGIN) * 1000.0f);
        style.rightMarginSet = true;
        style.rightMargin = (int)(TableHelper.roundToThousandth(Defaults.CELL_MARGIN) * 1000.0f);
        style.topMarginSet = true;
        style.topMargin = (int)(TableHelper.roundToThousandth(0.0f) * 1000.0f);
        style.bottomMarginSet = true;
        style.bottomMargin = (int)(TableHelper.roundToThousandth(0.0f) * 1000.0f);
        return TableHelper.getSheetModel(doc).getStyleTable().addStyle(style);
    }

    public static CellStyle2 createDefaultStyle(Object context) {
        CellStyle2 style = new CellStyle2(context);
        style.alignTop = true;
        style.alignTopValue = 0;
        style.alignBottom = true;
        style.alignBottomValue = 0;
        style.wrapEnabled = true;
        style.shrinkEnabled = true;
        style.lockedEnabled = true;
        style.hiddenEnabled = false;
        style.indentEnabled = true;
        style.indentLevel = 0;
        style.indentObject = null;
        style.indentScale = 0.5f;
        style.borderEnabled = true;
        style.borderStyle = 0;
        style.borderColor = null;
        style.borderWidth = 0.5f;
        style.patternEnabled = true;
        style.patternIndex = 0;
        style.patternColor = null;
        style.patternScale = 0.5f;
        style.fontEnabled = true;
        style.fontIndex = 0;
        style.fontObject = null;
        style.fontScale = 0.5f;
        style.spacingEnabled = true;
        style.spacingIndex = -2;
        style.spacingObject = null;
        style.spacingScale = 0.5f;
        style.protectionEnabled = true;
        style.protectionIndex = -2;
        style.protectionObject = null;
        style.protectionScale = 0.5f;
        style.leftMargin = 0;
        style.numberEnabled = true;
        style.numberIndex = 0;
        style.leftMarginSet = true;
        style.leftMargin = (int)(TableHelper.roundToThousandth(7.2f) * 1000.0f);
        style.rightMarginSet = true;
        style.rightMargin = (int)(TableHelper.roundToThousandth(7.2f) * 1000.0f);
        style.topMarginSet = true;
        style.topMargin = (int)(TableHelper.roundToThousandth(0.0f) * 1000.0f);
        style.bottomMarginSet = true;
        style.bottomMargin = (int)(TableHelper.roundToThousandth(0.0f) * 1000.0f);
        return style;
    }

    private static CellStyle2 createStyle(Object context) {
        return createDefaultStyle(context);
    }

    // ---- Reset Cell Style ----

    public static void resetCellStyle(DocumentModel doc, int sheetIndex, int row) {
        resetCellStyleWithUndo(doc, sheetIndex, row, false);
    }

    public static void resetCellStyleWithUndo(DocumentModel doc, int sheetIndex,
                                               int row, boolean noUndo) {
        if (doc.isUndoEnabled() && !noUndo) {
            CellStyle2 defaultStyle = (CellStyle2)
                createDefaultStyle(doc.getContext()).clone();
            doc.recordEdit(new PropertyChangeAction(doc, sheetIndex, row, defaultStyle, 100002));
        }
        SheetModel2 sheet = TableHelper.getSheetAt(doc, sheetIndex);
        setColumnAttribute(sheet, row, 16269, 0);
        setColumnAttribute(sheet, row, 16261, 1);
        setColumnAttribute(sheet, row, 16262, 0);
    }

    public static CellStyle2 createBlankStyle(DocumentModel doc, int sheetIndex) {
        CellStyle2 style = new CellStyle2(doc.getContext());
        style.fontEnabled = false;
        style.patternEnabled = false;
        style.indentEnabled = false;
        style.borderEnabled = false;
        return style;
    }

    // ---- Merged Range ----

    protected static CellRange findSelectedObject(DocumentModel doc, int sheetIndex, int row, int col) {
        SheetModel2 sheet = TableHelper.getSheetAt(doc, sheetIndex);
        Object sel = null;
        CellStyle2 style;
        if (doc.getDocType() == 14) {
            style = StyleUtil.getEffectiveStyle(doc, sheetIndex, row, col);
        } else {
            style = TableHelper.getStyleOf(doc, sheetIndex, row, col);
        }
        if (style != null && style.ownStyle) {
            Vector ranges = sheet.getMergedRanges();
            if (ranges != null) {
                int n = ranges.size();
                for (int i = 0; i < n; i++) {
                    CellRange range = (CellRange) ranges.get(i);
                    if (range != null && range.contains(row, col)) {
                        return range;
                    }
                }
            }
            if (style.ownStyle) {
                CellStyle2 resolved = TableHelper.getStyleCopy(doc, sheetIndex, row, col);
                resolved.sharedStyle = true;
                resolved.ownStyle = false;
                applyCellStyle(doc, sheetIndex, row, col, resolved);
            }
        }
        return null;
    }

    protected static ActionList clearMergedRange(DocumentModel doc, int sheetIndex,
                                                  int row, int col, int rowSpan, int colSpan) {
        if (rowSpan <= 0 && colSpan <= 0) {
            return null;
        }
        SheetModel2 sheet = TableHelper.getSheetAt(doc, sheetIndex);
        int endRow = row + rowSpan - 1;
        int endCol = col + colSpan - 1;
        int[] cell = findFirstNonEmptyCell(sheet, row, col, endRow, endCol);
        Object firstValue = null;
        int firstAttr = -1;
        if (cell != null) {
            firstValue = TableHelper.getCellValue(sheet, cell[0], cell[1]);
            firstAttr = getCellAttributeValue(sheet, cell[0], cell[1], 32708);
        }
        if (cell == null || cell[0] != row || cell[1] != col) {
            TableHelper.setCellPosition(sheet, row, col, 32708, firstAttr);
        }
        clearRange(doc, sheet, row, col, endRow, endCol, false);
        return null;
    }

    public static ActionList clearRangeWithUndo(DocumentModel doc, int sheetIndex,
                                                 int row, int col, int rowSpan, int colSpan) {
        if (rowSpan <= 0 && colSpan <= 0) {
            return null;
        }
        SheetModel2 sheet = TableHelper.getSheetAt(doc, sheetIndex);
        int endRow = row + rowSpan - 1;
        int endCol = col + colSpan - 1;
        int[] cell = findFirstNonEmptyCell(sheet, row, col, endRow, endCol);
        SheetStorage firstLink = null;
        int firstAttr = -1;
        if (cell != null) {
            firstLink = getCellLinkTarget(sheet, cell[0], cell[1]);
            firstAttr = getCellAttributeValue(sheet, cell[0], cell[1], 32708);
        }
        if (cell == null || cell[0] != row || cell[1] != col) {
            if (doc.isUndoEnabled()) {
                int oldAttr = sheet.getAttribute(row, col, 32708);
                doc.recordEdit(new CellAlignCommand(
                    sheet, row, col, 32708,
                    oldAttr == Integer.MAX_VALUE ? -1 : oldAttr, firstAttr));
            }
            TableHelper.setCellPosition(sheet, row, col, 32708, firstAttr);
            if (firstLink != null) {
                replaceCellObjectWithUndo(doc, sheet, row, col, firstLink);
            }
        }
        clearRange(doc, sheet, row, col, endRow, endCol, true);
        return null;
    }

    private static int[] findFirstNonEmptyCell(SheetModel2 sheet, int fromRow, int fromCol,
                                                int toRow, int toCol) {
        int[] cell = new int[2];
        for (int r = fromRow; r <= toRow; r++) {
            for (int c = fromCol; c <= toCol; c++) {
                if (sheet.getCell(r, c) != null
                    && TableHelper.getCellValue(sheet, r, c) != null) {
                    cell[0] = r;
                    cell[1] = c;
                    return cell;
                }
            }
        }
        return null;
    }

    // ---- Selection Record ----

    protected static ActionList getSelectionRecord(
            DocumentModel doc, int sheetIndex, int row, int col,
            int rowCount, int colCount) {
        CompoundEdit edit = new CompoundEdit();
        TableHelper.getSheetAt(doc, sheetIndex)
            .collectEdits(row, col, rowCount, colCount, edit);
        if (edit.isEmpty()) {
            return null;
        }
        edit.end();
        return edit;
    }

    protected static ActionList getSelectionRecordOf(
            DocumentModel doc, int sheetIndex, CellRange range) {
        return getSelectionRecord(
            doc, sheetIndex,
            range.getRow(), range.getColumn(),
            range.getRowCount(), range.getColumnCount());
    }

    // ---- Attribute Element Creation ----

    protected static RowSpanElement createCellStyleAt(
            DoorData doors, DocumentModel doc, long position) {
        TextRun empty = TextEditUtil.createText(doc, null, new char[]{});
        RowSpanElement stateEl = (RowSpanElement)
            BitMaskUtil.createElement(doc, doors, (short) 10000);
        int startRow = stateEl.getRowIndex(doc);
        CellLookup.setCell(doc, doors, startRow, 0,
            TextEditUtil.createRange(doc, null, position, position + 1));
        CellLookup.setCell(doc, doors, startRow, 1, empty);
        return stateEl;
    }

    protected static RowSpanElement createCellStyleAtWithIndex(
            DoorData doors, DocumentModel doc, long position, int styleIndex) {
        TextRun empty = TextEditUtil.createText(doc, null, new char[]{});
        RowSpanElement stateEl = (RowSpanElement)
            BitMaskUtil.createElement(doc, doors, (short) 10000);
        int startRow = stateEl.getRowIndex(doc);
        AttributeSet2 newAttrs = new AttributeSet2();
        CellFormat fmt = doc.getCellFormat();
        fmt.setStyleIndex(newAttrs, styleIndex);
        fmt.setFlag(newAttrs, true);
        fmt.setIndent(newAttrs, 0.0f);
        CellLookup.setCell(doc, doors, startRow, 0,
            TextEditUtil.createRange(doc, newAttrs, position, position + 1));
        CellLookup.setCell(doc, doors, startRow, 1, empty);
        return stateEl;
    }

    // ---- Data Leaves ----

    public static DataLeaf[] getRangeDataArray(
            DocumentModel doc, ShapeNode cellSlot, RowSpanElement rowSpanElement) {
        return collectDataLeaves(doc,
            TableHelper.getDoorsAt(cellSlot.getParentNode(), doc), rowSpanElement);
    }

}
