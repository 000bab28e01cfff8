package emo.spreadsheet;

import app.bitset.RangeIterator;
import app.layout.CalcFactory;
import app.layout.RangeExpander;
import app.layout.RangeStyler;
import app.layout.RowAutoFit;
import app.task.CellRangeUndo;
import app.calc.task.FlagUndoAction;
import app.task.PropertyUndoAction;
import app.task.RangeData;
import app.task.TaskFactory;
import app.hyperlink.dialog.BorderState;
import app.dalsavia.CellSyncSender;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import app.format2.CellStyle2;
import app.macro.support.events.ColorSetter;
import app.attrs.RowSpanElement;
import app.chart.interaction.SheetShapeModel;
import formula.eval.CellEvaluator;
import sheet.formula.text.FormulaUtil;
import app.layout.region.ClickRegion;
import app.layout.region.RegionSnapshot;
import app.shape.sync.RangeHelper;
import app.tablestyle.StyleManager;
import app.sheet.drawing2.AttributeTable;
import app.sheet.drawing2.ShapeAnchor;
import app.sheet.fill.PageBreakEditor;
import app.sheet.viewdialog.SheetViewDialog;
import game.commonkit.DlgUtility;
import game.commonkit.SheetUtils;
import emo.doors.Anchored;
import emo.doors.BaseSheet;
import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.doors.DoorData;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetNumber;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.MessageBox;
import java.awt.Rectangle;
import java.util.Vector;

public class SheetContent extends BaseSheet
        implements Anchored, Disposable, SheetModel2 {

    public SpreadsheetView sheet;      // 所属的工作簿视图
    private DoorData attributeStore;       // 单元格属性表存储
    public CellGrid cellTable;   // 单元格表存储
    public int sheetIndex;     // 工作表位
    private int lastEditIndex = -1;
    private int borderWidth = -1;
    public int cachedHeight = -1;
    public int cachedCol = -1;
    public int activeId = -1;
    private float viewScale = 1.0F;
    private ShapeModel shapeModel;
    public byte rowScanState;
    public byte colScanState;
    public int cachedRowCount;
    public int cachedColCount;
    private static int defaultExtent = DlgUtility.scaleSize(409.0F);

    private byte flags;


    private byte anchorType;


    @Override
    public int[] getMaxExtent() {
        if(fillStyles == null){
            return null;
        }
        int l = fillStyles.length;

        int x_resu = 0;
        int y_resu = 0;

        int x_tmp;
        int y_tmp;

        int[] x;
        int[] y;

        Rectangle[] rects;

        for (int i = 0; i < l; i++) {
            x_tmp = fillStyles[i].getAnchorX();
            if (x_resu < x_tmp) {
                x_resu = x_tmp;
            }

            y_tmp = fillStyles[i].getAnchorY();
            if (y_resu < y_tmp) {
                y_resu = y_tmp;
            }

            x = fillStyles[i].getPointsX();
            y = fillStyles[i].getPointsY();

            if (x != null && x.length > 0) {
                for (int n = x.length - 1; n >= 0; n--) {
                    if (x[n] > x_resu) {
                        x_resu = x[n];
                    }

                    if (y[n] > y_resu) {
                        y_resu = y[n];
                    }
                }
            }

            rects = fillStyles[i].getRects();
            if (rects != null && rects.length > 0) {
                for (int n = rects.length - 1; n >= 0; n--) {
                    if (rects[n].width > x_resu) {
                        x_resu = rects[n].width;
                    }

                    if (rects[n].height > y_resu) {
                        y_resu = rects[n].height;
                    }
                }
            }
        }

        return new int[]{x_resu, y_resu};
    }

    @Override
    public int getCellValue2(int nRow, int nColumn) {
        AttributeTable temp = getAttributeTable(nRow);
        if (temp != null) {
            ShapeAnchor ptemp = ((ShapeAnchor) temp.getEntry(nColumn));
            return (ptemp == null ? 0 : ptemp.getEndIndex());
        }
        return 0;
    }

    /**
     * 设置单元格属性
     */
    @Override
    public void setCellFlags(int row, int column, int nNewFlags) {
        getAttributeTable(row).setFlags(column, nNewFlags);
    }

    /**
     * 获取表格中某行单元格的数目
     */
    @Override
    public int getCellLength(int nRow) {
        return getAttributeTable(nRow).getLength();
    }

    /**
     * 获取表格中某行单元格项的Array长度
     */
    @Override
    public int getCellCapacity(int nRow) {
        return getAttributeTable(nRow).getCapacity();
    }


    /**
     * 获取某单元格属性
     */
    @Override
    public int getCellStatus(int nRow) {
        AttributeTable temp = getAttributeTable(nRow);
        return temp != null ? temp.getStatus() : 0;
    }

    /**
     * 获取某行属性表中信息的长度
     */
    @Override
    public int getCellExtent(int nRow) {
        return getAttributeTable(nRow).getExtent();
    }

    /**
     * 设置表格中的单元格
     */
    @Override
    public void setCellObject(int nRow, SheetNumber oCell) {
        cellTable.setColumnData(nRow, oCell);
    }

    /**
     * 获取表格中的单元格
     */
    @Override
    public SheetNumber getCellObject(int nRow) {
        return cellTable.getColumnData(nRow);
    }

    /**
     * 设置某单元格属性
     */
    @Override
    public void setCellAttribute(int nRow, SheetNumber oCellAttr) {
        cellTable.setRowData(nRow, oCellAttr);
    }

    /**
     * 获取某单元格属性
     */
    @Override
    public SheetNumber getCellAttribute(int nRow) {
        return cellTable.getRowData(nRow);
    }

    // 基本操作

    /**
     * 给出区域中各单元格补充公有属性信息
     *
     * @param aStartRow    区域起始行
     * @param aStartColumn 区域起始列
     * @param aEndRow      区域终止行
     * @param aEndColumn   区域终止列
     * @param aCellAttr    需要添加的单元格属性
     */
    @Override
    public void fillRange(int aStartRow, int aStartColumn, int aEndRow, int aEndColumn,
                          BorderState aCellAttr, CompoundEdit anUndo) {
        if (isRangeLocked(aStartRow, aStartColumn, aEndRow, aEndColumn, false)) {
            return;
        }
        if (aCellAttr == null) {
            return;
        } else {
            int num = (aEndRow - aStartRow + 1) * (aEndColumn - aStartColumn + 1);
            if (num > 256 && MessageBox.confirm("w20493") != 0) {
                return;
            }
        }
        if (anUndo != null) {
            anUndo.addEdit(new CellRangeUndo(this, aStartRow, aStartColumn, aEndRow, aEndColumn));
        }

        String obj = aCellAttr.getDisplayText();
        if (obj != null && obj.length() != 0
                && !obj.equals("<<在文档中选定的内容>>")) {   //选定内容不添加到单元格中
            if (!obj.equals(getCellContent(aStartRow, aStartColumn))) {
                try {
                    Object value = sheet.isTextCell(this, aStartRow, aStartColumn)
                            ? obj : FormulaUtil.parseValue(obj, this, aStartRow, aStartColumn);
                    if (value instanceof String) {
                        if (SheetUtils.isTextLiteral((String) value)) {

                            CellStyle2 str_style = new CellStyle2(sheet.getDocument());
                            str_style.forceText = true;
                            str_style.quotePrefix = true;
                            RangeStyler.applyStyle(sheet, this, aStartRow, aStartColumn, aEndRow, aEndColumn,
                                    str_style, null);
                            value = ((String) value).substring(1);
                        }
                    } else if (value instanceof SheetStorage) {
                        //  公式源码值
                        CalcFactory.prepare(this.getBook(), null);
                        CellEvaluator.recalcCell(((SheetStorage) value), this, aStartRow, aStartColumn);
                    }

                    setCellValue(aStartRow, aStartColumn, value);
                } catch (Exception e) {
                }
            }
        }

        int anAttributeAddOn = this.indexOfStyle(aCellAttr);
        int nRow, nColumn;
        CellData oCell;
        for (nRow = aEndRow; nRow >= aStartRow; nRow--) {
            for (nColumn = aEndColumn; nColumn >= aStartColumn; nColumn--) {
                oCell = getCell(nRow, nColumn);
                if (oCell == null) oCell = new StyledCell(null, -1);
                else {
                    Object content = oCell.getContent();
                    if(content instanceof RowSpanElement){
                        oCell = oCell.withContent(SheetUtils.toPlainContent((RowSpanElement) content));
                    }
                }
                oCell = oCell.withAttribute(32715, anAttributeAddOn);
                setCell(nRow, nColumn, oCell);
            }
        }

        ((StyleManager) sheet.getManager(1)).applyHyperlink(this, aStartRow, aStartColumn, aEndRow, aEndColumn);

        refreshRows(aStartRow, aEndRow, anUndo);

        sheet.updateRanges(this, new CellRange[]{new CellRange(aStartRow, aStartColumn, aEndRow, aEndColumn)},
                "INSERT_HYPERLINK", 25, false, anUndo);

        markDirty(2L);

        CellSyncSender.broadcastIntsGridWith(sheet, String.valueOf('\u0002'), new int[]{sheetIndex},
                new int[][]{{aStartRow, aStartColumn, aEndRow, aEndColumn}},
                null, aCellAttr);

        ColorSetter.apply(sheet.getEventSource(), aCellAttr);
    }

    /**
     * 清除区域内容
     */
    @Override
    public void clearRangeValues(int aStartRow, int aStartColumn, int aEndRow, int aEndColumn, CompoundEdit anUndo) {
        if (anUndo != null) {
            anUndo.addEdit(new CellRangeUndo(this, aStartRow, aStartColumn, aEndRow, aEndColumn));
        }
        int row;
        int column;
        // 行数较多时用区域迭代器遍历
        if (aEndRow - aStartRow + 1 > 16383) {
            for (RangeIterator it = getRangeView(aStartRow, aStartColumn, aEndRow, aEndColumn);
                 it.hasNext(); ) {
                CellData obj = (CellData) it.next();
                if (!SheetUtils.isValidIndex((obj.getAttribute(32715)))) {
                    continue;
                }
                clearCell(it.startIndex(), it.endIndex());
            }
        } else {
            for (row = aEndRow; row >= aStartRow; row--) {
                for (column = aEndColumn; column >= aStartColumn; column--) {
                    if (!SheetUtils.isValidIndex(findCellIndex(row, column, 32715))) {
                        continue;
                    }
                    clearCell(row, column);
                }
            }
        }
        refreshRows(aStartRow, aEndRow, anUndo);

        ColorSetter.clear(sheet.getEventSource());
        markDirty(33554432L);
    }

    private void clearCell(int row, int column) {
        CellStyle2 style = null;
        clearCellFormat(row, column);
        style = getEffectiveCellFormat(row, column);
        int xfIndex1 = -2;
        if (style != null) {
            CellStyle2 tmpStyle = new CellStyle2(sheet.getDocument());
            tmpStyle.locked = style.locked;
            tmpStyle.formulaHidden = style.formulaHidden;
            tmpStyle.quotePrefix = style.quotePrefix;
            tmpStyle.forceText = style.forceText;
            if (keepsAlignment()) {
                tmpStyle.alignment = style.alignment;
                tmpStyle.indent = style.indent;
                tmpStyle.rotation = style.rotation;
                tmpStyle.readingOrder = style.readingOrder;
            }
            if (tmpStyle.hasAttributes()) {
                xfIndex1 = sheet.getStyleTable().addStyle(tmpStyle);
            }
        }
        setStyleIndex(row, column, xfIndex1);
    }

    @Override
    public void deleteRows(int index, int count) {
        cellTable.removeRows(index, count);
        this.rowScanState = 0;
        this.cachedRowCount = 0;
        this.cachedHeight = -1;
        markDirty(64L);
    }

    @Override
    public void deleteColumns(int index, int count) {
        cellTable.removeColumns(index, count);
        this.rowScanState = 0;
        this.cachedRowCount = 0;
        this.cachedHeight = -1;
        markDirty(512L);
    }

    private void updateRowRange(int aStartRow, int aEndRow, CompoundEdit anUndo) {
        int anEffectedRows = aEndRow - aStartRow + 1;
        applyRangeEdit(aStartRow, 0, anEffectedRows, 16384, true, anUndo);

        if (hasRowBreaks() || hasColumnBreaks()) {
            ActionList undoAction = PageBreakEditor.of(this).shiftDown(aStartRow, 0,
                    anEffectedRows, 16384);
            if (anUndo != null) {
                anUndo.addEdit(undoAction);
            }
        }

        SheetViewDialog.updateRange(sheet, sheetIndex, aStartRow, anEffectedRows, true, false);
    }

    private void updateColumnRange(int aStartCol, int aEndCol, CompoundEdit anUndo) {
        int anEffectedCols = aEndCol - aStartCol + 1;

        SheetModel2[] sheetModel = new SheetModel2[1];
        sheetModel[0] = this;
        CellRange[] ranges = new CellRange[1];
        ranges[0] = new CellRange(0, aStartCol, 1048575, aEndCol);
        sheet.saveRanges(sheetModel, ranges, null, 5, true, anUndo);

        applyRangeEdit(0, aStartCol, 1048576, anEffectedCols, false, anUndo);

        if (hasRowBreaks() || hasColumnBreaks()) {
            ActionList undoAction = PageBreakEditor.of(this).shiftRight(0, aStartCol,
                    1048576, anEffectedCols);
            if (anUndo != null) {
                anUndo.addEdit(undoAction);
            }
        }

        SheetViewDialog.updateRange(sheet, sheetIndex, aStartCol, anEffectedCols, false, false);
        sheet.fixRanges(sheetModel, ranges, 5, anUndo);
    }

    private void updateRectangle(int aStartRow, int aStartCol, int aEndRow, int aEndCol,
                                 CompoundEdit anUndo) {
        int anEffectedRows = aEndRow - aStartRow + 1;
        int anEffectedCols = aEndCol - aStartCol + 1;

        SheetModel2[] sheetModel = new SheetModel2[1];
        sheetModel[0] = this;
        CellRange[] ranges = new CellRange[1];
        ranges[0] = new CellRange(aStartRow, aStartCol, aEndRow, aEndCol);
        sheet.saveRanges(sheetModel, ranges, null,
                9, true, anUndo);

        RangeData editRange = TaskFactory.createRange(this, aStartRow, aStartCol, anEffectedRows, anEffectedCols, false);
        applyEdit(editRange, false, anUndo);

        sheet.fixRanges(sheetModel, ranges,
                9, anUndo);

        if (hasRowBreaks() || hasColumnBreaks()) {
            ActionList undoAction = PageBreakEditor.of(this).shiftRight(aStartRow, aStartCol,
                    anEffectedRows, anEffectedCols);
            if (anUndo != null) {
                anUndo.addEdit(undoAction);
            }
        }
        refreshRows(aStartRow, aEndRow, anUndo);
    }

    private void updateRectangleWithAnchor(int aStartRow, int aStartCol, int aEndRow, int aEndCol,
                                           CompoundEdit anUndo) {
        int anEffectedRows = aEndRow - aStartRow + 1;
        int anEffectedCols = aEndCol - aStartCol + 1;

        SheetModel2[] sheetModel = new SheetModel2[1];
        sheetModel[0] = this;
        CellRange[] ranges = new CellRange[1];
        ranges[0] = new CellRange(aStartRow, aStartCol, aEndRow, aEndCol);
        sheet.saveRanges(sheetModel, ranges, null,
                7, true, anUndo);

        applyRangeEdit(aStartRow, aStartCol, anEffectedRows, anEffectedCols, true, anUndo);

        sheet.fixRanges(sheetModel, ranges,
                7, anUndo);

        if (hasRowBreaks() || hasColumnBreaks()) {
            ActionList undoAction = PageBreakEditor.of(this).shiftDown(aStartRow, aStartCol,
                    anEffectedRows, anEffectedCols);
            if (anUndo != null) {
                anUndo.addEdit(undoAction);
            }
        }
        int temp = getLastRowInColumns(aStartCol, aEndCol);
        refreshRows(aStartRow, (temp >= 0) ? temp : aStartRow, anUndo);
    }

    /**
     * 设置表格中某行的高度
     */
    @Override
    public void setRowSize(int nRow, int nNewSize) {
        cellTable.setRowSize(nRow, nNewSize);
        colScanState = 0;
        cachedColCount = 0;
        this.cachedCol = -1;
        markDirty(128L);
    }

    /**
     * 设置表格中某列的宽度
     */
    @Override
    public void setColumnSize(int nCol, int nNewSize) {
        cellTable.setColumnSize(nCol, nNewSize);
        colScanState = 0;
        cachedColCount = 0;
        this.cachedCol = -1;
        markDirty(1024L);
    }

    /**
     * 设置表格中一个区域的属性
     */
    @Override
    public void setRegionAttr(int nStartRow, int nStartColumn,
                              int nRows, int nColumns) {
        setRegionAttrs(nStartRow, nStartColumn, nRows, nColumns, 0);
    }

    /**
     * 设置表格中一个区域的属性
     */
    @Override
    public void setRegionAttrs(int nStartRow, int nStartColumn,
                               int nRows, int nColumns, int nAttr) {
        cellTable.setRegionAttrs(nStartRow, nStartColumn, nRows, nColumns, nAttr);
        markDirty(256L);
    }

    /**
     * 插入列
     */
    @Override
    public void insertColumns(int aRow, int aCol, int aCount, int aMaxCol) {
        int maxRow = getLastRow();
        cellTable.insertColumns(aRow + 1, aCol + 1, aRow + aCount, aCol + aMaxCol);
        int startRowIndex = maxRow - aCount;
        if (startRowIndex < aRow) {
            startRowIndex = aRow;
        }
        int attr = activeId;
        if (attr == -1) {
            attr = -2;
        }
        int styleIndex;
        int endColIndex = aCol + aMaxCol - 1;
        for (int i = maxRow - 1; i >= startRowIndex; i--) {
            if (getRowStyle(i) != -1) {
                for (int j = aCol; j <= endColIndex; j++) {
                    styleIndex = getColumnStyle(j);
                    if (styleIndex != -1) {
                        setStyleIndex(i, j, styleIndex);
                    } else {
                        setStyleIndex(i, j, attr);
                    }
                }
            }
        }
        markDirty(2048L);
    }

    /**
     * 设置表格中一个区域的标志
     */
    @Override
    public void setRegionFlags(int nStartRow, int nStartColumn,
                               int nRows, int nColumns) {
        cellTable.setRegionFlags(nStartRow + 1, nStartColumn + 1, nStartRow + nRows - 1 + 1, nStartColumn + nColumns - 1 + 1);
        markDirty(256L);
    }

    /**
     * 设置区域宽度
     */
    @Override
    public void setRegionWidth(int aStartRow, int aStartCol, int aWidth, int aHeight) {
        cellTable.setRegionWidth(aStartRow, aStartCol, aWidth, aHeight);
        markDirty(2048L);
    }

    // 计算相关的操作

    /**
     * 在某行输入内容后调整行高
     */
    @Override
    public void adjustRowHeight(int aColumn, int aRow, CompoundEdit anUndo) {

        if (isRowHeightLocked(aRow)) {
            return;
        }

        // 计算输入内容的高度
        int newHeight = RowAutoFit.getCellHeight(this, aColumn, aRow);

        // 必要时调整行高
        if ((newHeight) > getRowHeight(aRow, true)) {
            changeRowHeight(aRow, newHeight, false, anUndo);

            ((SheetShapeModel) shapeModel).getShapeLayout().relayout(null);
            ActionList undoAction = ((SheetShapeModel) shapeModel).getShapeLayout().createUndo();
            if (anUndo != null) {
                anUndo.addEdit(undoAction);
            }

            RangeHelper.refreshRow(aRow, this);
        }
    }

    /**
     * 将行高应用到区域记录中的各行
     *
     * @param aHeight 行高，0 表示隐藏
     * @param ranges  行列区域记录
     */
    @Override
    public void applyRangeChange(int aHeight, CellRange[] ranges, CompoundEdit anUndo) {
        for (CellRange range : ranges) {
            int startRow = range.getStartRow();
            int colCount = range.getColumnCount();
            int rowCount = range.getRowCount();
            int type = RangeExpander.getDefaultSize(colCount, rowCount);
            switch (type) {
                case 10:
                    for (int row = startRow; row < startRow + rowCount; row++) {
                        if (aHeight == 0) {
                            setRowHidden(row, true, anUndo);
                        } else {
                            if (isRowHidden(row)) {
                                setRowHidden(row, false, anUndo);
                            }
                            changeRowHeight(row, aHeight, true, anUndo);
                        }
                    }
                    break;
                case 20:
                    for (int row1 = startRow; row1 < startRow + rowCount; row1++) {
                        if (aHeight == 0) {
                            setRowHidden(row1, true, anUndo);
                        } else {
                            if (isRowHidden(row1)) {
                                setRowHidden(row1, false, anUndo);
                            }
                            changeRowHeight(row1, aHeight, true, anUndo);
                        }
                    }
                    break;
                case 40:
                    if (aHeight == 0) {
                        setRowHidden(startRow, true, anUndo);
                    } else {
                        if (isRowHidden(startRow)) {
                            setRowHidden(startRow, false, anUndo);
                        }
                        changeRowHeight(startRow, aHeight, true, anUndo);
                    }
                    break;
                case 30:
                case 50:
                    if (aHeight > 0) {
                        if (isWrapColumns()) {
                            if (anUndo != null) {
                                anUndo.addEdit(new FlagUndoAction(this, flags, false));
                            }
                            setWrapColumns(false);
                        }
                        if (anUndo != null) {
                            anUndo.addEdit(new PropertyUndoAction(this, borderWidth, anchorType, false));
                        }
                        setRowFlagBit(true);
                        updateBorderWidth(aHeight, null);
                        for (int row = 0; row < cellTable.getRowCount(); row++) {
                            SheetNumber pcell = cellTable.getRowData(row);
                            if (pcell == null) {
                                continue;
                            }
                            if (isRowHidden(row)) {
                                setRowHidden(row, false, anUndo);
                            }
                            changeRowHeight(row, aHeight, true, anUndo);
                        }
                    } else {
                        if (anUndo != null) {
                            anUndo.addEdit(new FlagUndoAction(this, flags, false));
                        }
                        setWrapColumns(true);

                        for (int row1 = cellTable.getRowCapacity() - 1; row1 >= 0; row1--) {
                            SheetNumber pcell = cellTable.getRowData(row1);
                            if (pcell == null) {
                                continue;
                            }
                            setRowHidden(row1, true, anUndo);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        sheet.fixRanges(new SheetModel2[]{this}, ranges, 15, anUndo);
        markDirty(8L);
    }

    @Override
    public int getUniformValue() {
        Vector v = getObjectList();
        int[] sameValue = new int[v.size()];

        int value = 0;
        boolean isUniform = true;
        boolean firstHidden = false;
        for (int i = 0, l = v.size(); i < l; i++) {
            CellRange range = (CellRange) v.elementAt(i);
            int row1 = range.getStartRow();
            int cols = range.getColumnCount();
            int rows = range.getRowCount();
            switch (RangeExpander.getDefaultSize(cols, rows)) {
                case 10:
                case 20:
                case 40:
                    if (cellTable.getRowData(row1) != null) {
                        firstHidden = isRowHidden(row1);
                        if (firstHidden) {
                            value = 0;
                        } else {
                            value = getRowHeight(row1, true);
                        }
                    } else {
                        value = getBaseRowHeight();
                    }
                    for (int k = row1 + 1; k < row1 + rows; k++) {
                        if (cellTable.getRowData(k) == null) {
                            int defaultRowHeight = getBaseRowHeight();
                            if (defaultRowHeight != value) {
                                isUniform = false;
                                break;
                            }
                        } else {
                            boolean isHidden = isRowHidden(k);
                            if (isHidden != firstHidden) {
                                isUniform = false;
                                break;
                            }
                            int content_h = 0;
                            if (!isHidden) {
                                content_h = getRowHeight(k, true);
                            }
                            if (content_h != value) {
                                isUniform = false;
                                break;
                            }
                        }
                    }
                    break;
                case 30:
                case 50:
                    if (!isWrapColumns()) {
                        value = getColumnWidth(0);

                        for (int i1 = 1; i1 <= 16383; ++i1) {
                            int content_w = getColumnWidth(i1);
                            if (content_w != value) {
                                isUniform = false;
                                break;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            if (!isUniform) {
                return -1;
            }

            if (i == 0){
                sameValue[i] = value;
            } else {
                for (int n = 0; n < i; n++) {
                    if (value != sameValue[n]) {
                        return -1;
                    }
                    if (n == i - 1) {
                        sameValue[n + 1] = value;
                    }
                }
            }
        }
        return value;
    }

    /**
     * @param aWidth 列宽，0 表示隐藏
     * @param ranges 需要处理的行列范围记录
     */
    @Override
    public void applyRangeHidden(int aWidth, CellRange[] ranges, CompoundEdit anUndo) {
        boolean isNotify = sheet.isNotifying();
        sheet.setNotifying(false);
        try {
            for (CellRange range : ranges) {
                int col_start = range.getStartColumn();
                int cols = range.getColumnCount();
                int rows = range.getRowCount();
                int type = RangeExpander.getDefaultSize(cols, rows);
                switch (type) {
                    case 20:
                        for (int column = col_start; column < col_start + cols; column++) {
                            if (aWidth == 0) {
                                setColumnHidden(column, true, anUndo);
                            } else {
                                if (isColumnHidden(column)) {
                                    setColumnHidden(column, false, anUndo);
                                }
                                changeColumnWidth(column, aWidth, true, anUndo);
                            }
                        }
                        break;
                    case 30:
                        if (aWidth == 0) {
                            for (int r_c = col_start; r_c < col_start + cols; r_c++) {
                                if (!isColumnHidden(r_c)) {
                                    setColumnHidden(r_c, true, anUndo);
                                }
                            }
                        } else {
                            for (int r_c = col_start; r_c < col_start + cols; r_c++) {
                                if (isColumnHidden(r_c)) {
                                    setColumnHidden(r_c, false, anUndo);
                                }
                                changeColumnWidth(r_c, aWidth, true, anUndo);
                            }
                        }
                        break;
                    case 40:
                        if (aWidth == 0) {
                            setColumnHidden(col_start, true, anUndo);
                        } else {
                            if (isColumnHidden(col_start)) {
                                setColumnHidden(col_start, false, anUndo);
                            }
                            changeColumnWidth(col_start, aWidth, true, anUndo);
                        }
                        break;
                    case 10:
                    case 50:
                        if (aWidth > 0) {
                            if (isWrapRows()) {
                                if (anUndo != null) {
                                    anUndo.addEdit(new FlagUndoAction(this, flags, true));
                                }
                                setWrapRows(false);
                            }
                            if (anUndo != null) {
                                anUndo.addEdit(new PropertyUndoAction(this, lastEditIndex, anchorType, true));
                            }
                            setFlagBit(true);
                            setBaseColumnWidth(aWidth);
                            for (int column = 0, l = cellTable.getColumnCount(); column < l; column++) {
                                SheetNumber pcell = cellTable.getColumnData(column);
                                if (pcell == null) {
                                    continue;
                                }
                                if (isColumnHidden(column)) {
                                    setColumnHidden(column, false, anUndo);
                                }
                                changeColumnWidth(column, aWidth, true, anUndo);
                            }
                        } else {
                            if (anUndo != null) {
                                anUndo.addEdit(new FlagUndoAction(this, flags, true));
                            }
                            setWrapRows(true);
                        }
                        break;
                    default:
                        break;
                }
            }
            sheet.fixRanges(new SheetModel2[]{this}, ranges, 13, anUndo);
            markDirty(4L);
        } finally {
            sheet.setNotifying(isNotify);
        }
    }


    @Override
    public void setDefaultRowHeight(int nHeight, CompoundEdit edit) {
        if (nHeight == getBaseRowHeight()) {
            return;
        }
        updateBorderWidth(nHeight, edit);
    }

    @Override
    public int getDefaultRowHeight() {
        return getBaseRowHeight();
    }

    @Override
    public void setDefaultColumnWidth(int nWidth, CompoundEdit edit) {
        if (nWidth == getBaseColumnWidth()) {
            return;
        }
        updateLineWidth(nWidth, edit);
    }

    @Override
    public int getDefaultColumnWidth() {
        return getBaseColumnWidth();
    }

    public RegionSnapshot getOverlay() {
        return bounds;
    }

    public void setOverlay(RegionSnapshot bounds) {
        this.bounds = bounds;
        this.sheet.refresh();
    }

    public ClickRegion[] getRanges() {
        if (this.fillStyles == null)
            this.fillStyles = new ClickRegion[0];
        return this.fillStyles;
    }

    public void setRanges(ClickRegion[] ranges) {
        this.fillStyles = ranges;
        this.sheet.refresh();
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    private boolean hidden;
    private ClickRegion[] fillStyles;
    private RegionSnapshot bounds;

    @Override
    public void setHidden(boolean h) {
        hidden = h;
    }

    @Override
    public int getCellWidth(int row) {

        AttributeTable pCellAttr = getAttributeTable(row);

        if (pCellAttr == null) {
            return 0;
        }

        int nAllocated = pCellAttr.getAllocatedCount();

        ShapeAnchor cellObj = (ShapeAnchor) pCellAttr.getEntry(nAllocated);
        return cellObj != null ? cellObj.getTop() : 0;
    }

    /**
     * 获取整体宽度
     */
    @Override
    public int getTotalWidth() {
        return getCellWidth(-1);
    }

    @Override
    public int getCellHeight(int row) {
        AttributeTable pCellAttr = getAttributeTable(row);
        if (pCellAttr == null) {
            return 0;
        }
        int nAllocated = pCellAttr.getAllocatedCount();
        ShapeAnchor cellObj = (ShapeAnchor) pCellAttr.getEntry(nAllocated);
        return cellObj != null ? cellObj.getBottom() : 0;
    }

    /**
     * 获取整体高度
     */
    @Override
    public int getTotalHeight() {
        return getCellHeight(-1);
    }

    @Override
    public void setRowHeight(int row, int height) {
        setRowHeightAt(-1, row, height);
    }
}
