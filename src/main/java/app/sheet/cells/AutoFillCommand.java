package app.sheet.cells;

import game.commonkit.CellPool;
import game.commonkit.ReflectUtil;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.CellInfo;
import emo.interfaces.spreadsheet.Formula;
import emo.interfaces.spreadsheet.SharedFormula;
import emo.interfaces.spreadsheet.SheetGrid;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.SheetModelImpl;
import emo.system.AppContext2;
import emo.system.MessageBox;

import app.layout.CalcFactory;
import g.a5.calc.FormulaCopyHelper;
import app.task.CellRangeUndo;
import app.settings.DocumentSettings;
import sheet.edit.CompoundEdit;
import app.chart.data.ChartObject;
import g.doc.attr.AttributeSet;
import app.media.MediaInserter;
import app.media.MediaObject;
import app.numfmt.CellTextUtil;
import app.chart.style2.NumberUtils2;
import g.macro.record.sheet.FormulaWriter;
import app.format2.CellStyle2;
import app.format2.DataSeries;
import app.format2.PictureObject;
import app.dalsavia.CellSyncSender;
import formula.eval.CellDrawing;
import g.sheet.cell.shared.SharedFormulaTracker;
import app.sheet.edit2.ArrayCommandRedo;
import app.sheet.edit2.MergeRegionManager;
import app.sheet.edit2.TrackChanges;
import app.sheet.paste.ClipItemFactory;
import app.sheet.border2.ListTableView;
import app.names.RangeSelection;
import g.sheet.pivot.table.PivotHelper;
import app.pivot.FormulaEvaluator;
import app.range.model.RangeEditHandler;
import app.sheet.subtotal.AutoFilter;
import app.sheet.subtotal.TableStyleManager;
import app.filter.view.DataValidation;
import app.doc.util.EditorHelper;
import app.attrs.CellHelper;
import app.attrs.RowSpanElement;
import app.attrs.Searcher;
import app.attrs.TextLeaf;
import app.view.control.ControlEditor;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * 自动填充命令：按源区域的内容向相邻区域填充序列或复制内容。
 */
public class AutoFillCommand extends FillTaskBase {
    private static final int MODE_QUERY_TEXT = -3;
    private static final int MODE_QUERY = -2;
    private static final int MODE_PREVIEW_ONLY = -1;
    private static final int DIR_FORWARD = 1;
    private static final int DIR_BACKWARD = 3;
    private static final int SCAN_STEP = 4;
    protected static final int ROW_KIND_FIRST = 5;
    protected static final int ROW_KIND_SECOND = 6;
    protected static final int ROW_KIND_THIRD = 7;
    protected static final int ROW_KIND_FOURTH = 8;
    protected static final int ROW_KIND_FIFTH = 9;
    protected static final int ROW_KIND_SIXTH = 10;
    protected static final int ROW_KIND_SEVENTH = 11;
    protected static final int KIND_SERIES = 1;
    protected static final int KIND_COPY = 1;
    protected static final int KIND_PATTERN = 2;
    static final byte TYPE_EMPTY = 0;
    static final byte TYPE_NUMBER = 1;
    static final byte TYPE_TEXT = 2;
    static final byte TYPE_FORMULA = 3;
    static final byte TYPE_DATE = 4;
    static final byte TYPE_BOOL = 5;
    static final byte TYPE_ERROR = 6;
    static final byte TYPE_SHAPE = 7;
    static final byte TYPE_OBJECT = 8;
    static final byte TYPE_LINK = 9;
    static final byte TYPE_EXTRA = 10;
    static final int TYPE_MASK = 63;

    AppContext2 sheetModel;
    private int startIndex;
    private int windowSize;
    private int rangeTopLeft;
    private int rangeBottomRight;
    private int rangeStartRow;
    private int rangeEndRow;
    private int seriesIndex;
    private boolean[] seriesSkip;
    private int[] seriesLength;
    protected int fillDirection;
    protected boolean hasSeriesSkip;
    protected int seriesEnd;
    private int patternCursor;
    private byte[] valueKinds;
    private Object[] valueObjects;
    private CellData[] valueCells;
    private SeriesFillBase currentValueSource;
    private static String lastQueryText;
    static boolean isFilling;
    static int currentFillType;
    private int lastResultIndex = -1;
    public static boolean limitToTarget = false;

    public static String fillAndTakeText(SpreadsheetView view, CellRange range, boolean withText) {
        fill(view, range, withText ? -3 : -2);
        String result = lastQueryText;
        lastQueryText = null;
        return result;
    }

    public static int fill(SpreadsheetView view, Object selection, int mode) {
        return fillCount(view, selection, mode, CellMatrix.create(view, false, false));
    }

    public static int fillLimited(SpreadsheetView view, Object selection, int mode, boolean limit) {
        limitToTarget = limit;
        int result = fillCount(view, selection, mode, CellMatrix.create(view, false, false));
        limitToTarget = false;
        return result;
    }

    public static int fillCount(SpreadsheetView view, Object selection, int mode, CellMatrix matrix) {
        Object result = doFill(view, selection, mode, matrix, null);
        if (result instanceof Integer) {
            return ((Integer) result).intValue();
        } else {
            return 0;
        }
    }

    public static Object doFill(SpreadsheetView view, Object selection, int mode, CellMatrix matrix, CompoundEdit compound) {
        if (mode > -1) {
            ClipItemFactory.prepare(view.getDocument().getContext());
        }
        if (selection instanceof CellRange) {
            CellRange expandedSel = (CellRange) ((CellRange) selection).clone();
            if (expandedSel.getStartRow() == 0 && expandedSel.getEndRow() == 1048575) {
                expandedSel.setEndRow(view.getActiveSheet().getMaxRow());
            }
            if (expandedSel.getStartColumn() == 0 && expandedSel.getEndColumn() == 16383) {
                expandedSel.setEndColumn(view.getActiveSheet().getMaxColumn());
            }
            int[] initSelRect = new int[]{expandedSel.getColumn(), expandedSel.getRow(), expandedSel.getLastColumn(), expandedSel.getLastRow()};
            CellMatrix fillMatrix = matrix == null ? CellMatrix.create(view, false, false) : matrix;
            boolean expandRows = false;
            boolean expandCols = false;
            if (fillMatrix.endColumn == 16383) {
                fillMatrix.endColumn = view.getActiveSheet().getMaxColumn();
            }
            if (fillMatrix.ranges[0][0] == 0 && fillMatrix.ranges[0][2] == 16383) {
                expandRows = true;
                int[] firstRange = fillMatrix.ranges[0];
                firstRange[2] = view.getActiveSheet().getMaxColumn();
                fillMatrix.ranges[0] = firstRange;
            }
            if (fillMatrix.startRow == 0 && fillMatrix.endRow == 1048575) {
                fillMatrix.endRow = view.getActiveSheet().getMaxRow();
            }
            if (fillMatrix.ranges[0][1] == 0 && fillMatrix.ranges[0][3] == 1048575) {
                expandCols = true;
                int[] firstRange = fillMatrix.ranges[0];
                firstRange[3] = view.getActiveSheet().getMaxRow();
                fillMatrix.ranges[0] = firstRange;
            }
            if (fillMatrix != null && fillMatrix.isValid()) {
                boolean busyBefore = view.isPaintEnabled();
                view.setPaintEnabled(false);

                try {
                    TrackChanges.changeCount = 0;
                    int[] targetRect = (int[]) fillMatrix.ranges[0].clone();
                    int fillDirFlag = fillMatrix.getDirection(initSelRect);
                    CellRange fillTargetRange = new CellRange(targetRect[1], targetRect[0], targetRect[3], targetRect[2]);
                    adjustFillRange(view.getActiveSheet(), (CellRange) selection, fillTargetRange, initSelRect, fillMatrix);
                    int[] origSourceRect = (int[]) initSelRect.clone();
                    if (fillDirFlag <= 0) {
                        if (fillDirFlag == 0 && mode > -1) {
                            int fixedEnd = fillMatrix.startColumn;
                            int fixedStart = fillMatrix.startRow;
                            Vector<CellRange> ranges = new Vector<>();
                            ranges.add(new CellRange(fixedStart, fixedEnd, fillMatrix.endRow, fillMatrix.endColumn));
                            CompoundEdit compoundEdit1 = new CompoundEdit();
                            if (!view.applyFill(view.getActiveSheet(), fixedStart, fixedEnd, fillMatrix.endRow, fillMatrix.endColumn, compoundEdit1)) {
                                return 0;
                            }

                            compoundEdit1.end();
                            if (compound != null) {
                                compound.addEdit(compoundEdit1);
                            } else {
                                SheetFormulaUtil.applyToSheet(compoundEdit1, view, "自动填充");
                                CompoundEdit compoundEdit = (CompoundEdit) SheetFormulaUtil.getUndoManager(view.getDocument().getContext()).getLastEdit();
                                if (compoundEdit != null) {
                                    ((ListTableView) compoundEdit).setRangesFromBounds(targetRect, origSourceRect);
                                }
                            }

                            return 1;
                        }
                        return 0;
                    }

                    if (fillMatrix.isBlocked(view, mode > -1)) {
                        return 0;
                    }

                    int rowLen = fillMatrix.kind;
                    if (rowLen > 1 && (rowLen == 3 || fillMatrix.vertical)) {
                        if (mode == -1) {
                            return 1;
                        }

                        int code = fillMatrix.vertical ? 0 : 1;
                        if (fillDirFlag == 1) {
                            code += 2;
                        }

                        if (mode < -1) {
                            captureFillText(view, code, fillMatrix);
                            return 1;
                        }

                        CellMatrix.pending = fillMatrix;
                        return FillCommandHelper.showFillOptions(view, code);
                    }

                    AutoFillCommand command = new AutoFillCommand(view, fillMatrix.vertical, mode);
                    command.reverse = fillDirFlag == 1;
                    int[] sheetIds = fillMatrix.sheetIndexes;
                    if (mode == -1) {
                        int activeSheet = view.getActiveSheetIndex();
                        int index = sheetIds.length;

                        do {
                            if (index-- <= 0) {
                                return 0;
                            }
                        } while (sheetIds[index] != activeSheet);

                        return command.computeStyleFlags(view, activeSheet, targetRect[0], targetRect[2], targetRect[1], targetRect[3]);
                    }

                    int[][] dataRows = new int[][]{initSelRect};
                    command.selectionState = view.getSelectionState();
                    CompoundEdit preEdit = null;
                    inAutoFill = true;
                    FillUndoRecord undoRangeRec = null;
                    if (mode > -1 && !undoDisabled) {
                        preEdit = currentEdit = new CompoundEdit();
                        preEdit.addEdit(undoRangeRec = new FillUndoRecord(view.getDocument().getContext(),
                                command.selectionState, sheetIds, null, true));
                        command.trackChanges = view.isTrackingChanges();
                    }

                    fillFlags = 28;
                    Object fillResult = command.fillCells(view, sheetIds, fillMatrix.ranges, (command.byRow ? targetRect[3] - targetRect[1] : targetRect[2] - targetRect[0]) + 1, dataRows, preEdit);
                    fillFlags = 0;
                    inAutoFill = false;
                    currentEdit = null;
                    ((SheetModelImpl) view.getActiveSheet()).fillActive = false;
                    command.clearFillBuffers();
                    if (fillResult != null) {
                        if (fillResult != "PIVOT_AUTO" && fillResult != "PIVOT_FILLAUTO_CHANGESELECTRANGE") {
                            return fillResult;
                        }

                        Vector<CellRange> undoRange = new Vector<>();
                        CellRange modRange = new CellRange(origSourceRect[1], origSourceRect[0], origSourceRect[3], origSourceRect[2]);
                        modRange.union(new CellRange(targetRect[1], targetRect[0], targetRect[3], targetRect[2]));
                        undoRange.add(modRange);
                        view.getActiveSheet().applySelections(undoRange, true);
                        if (fillResult == "PIVOT_FILLAUTO_CHANGESELECTRANGE") {
                            view.getActiveSheet().setActiveCell(modRange.getStartRow(), modRange.getStartColumn());
                        }

                        return fillResult;
                    }

                    refreshSheets(command.sheet.getOwner().getContext(), command.selectionState, sheetIds, command.cachedRows);
                    if (preEdit != null) {
                        if (command.trackChanges) {
                            preEdit.addEdit(new ArrayCommandRedo(view, TrackChanges.changeCount));
                            TrackChanges.changeCount = 0;
                            TrackChanges.limitReached = false;
                        }

                        preEdit.addEdit(undoRangeRec.complete(view.getDocument().getContext(), command.cachedRows));
                        view.getActiveSheet().adjustRowHeights(fillMatrix.startRow, fillMatrix.endRow, 1, preEdit);
                        preEdit.end();
                        if (compound != null) {
                            compound.addEdit(preEdit);
                        } else {
                            SheetFormulaUtil.applyToSheet(preEdit, view, "自动填充");
                            CompoundEdit compoundEdit = (CompoundEdit) SheetFormulaUtil.getUndoManager(view.getDocument().getContext()).getLastEdit();
                            if (compoundEdit != null) {
                                // 整列/整行选择时，撤销记录使用表格的最大边界
                                int[] sourceBounds = new int[origSourceRect.length];
                                sourceBounds[0] = origSourceRect[0];
                                sourceBounds[1] = origSourceRect[1];
                                sourceBounds[2] = expandRows ? 16383 : origSourceRect[2];
                                sourceBounds[3] = expandCols ? 1048575 : origSourceRect[3];
                                int[] targetBounds = new int[targetRect.length];
                                targetBounds[0] = targetRect[0];
                                targetBounds[1] = targetRect[1];
                                targetBounds[2] = expandRows ? 16383 : targetRect[2];
                                targetBounds[3] = expandCols ? 1048575 : targetRect[3];
                                ((ListTableView) compoundEdit).setRangesFromBounds(targetBounds, sourceBounds);
                            }
                        }

                        StringBuffer param = new StringBuffer(5);
                        param.append((char) (mode + 256));
                        param.append((char) origSourceRect[0]);
                        param.append((char) origSourceRect[1]);
                        param.append((char) origSourceRect[2]);
                        param.append((char) origSourceRect[3]);
                        CellSyncSender.broadcast(view, String.valueOf('\u0003'), sheetIds, new int[][]{targetRect}, param.toString(), null);
                        CellSyncSender.record(view, String.valueOf('\u0003'), sheetIds, new int[][]{targetRect}, param.toString());
                        FormulaWriter.recordAutoFill(view.getDocument().getContext(), SheetUtils.getRefText(0, 0, origSourceRect[0], origSourceRect[1], origSourceRect[2] - origSourceRect[0] + 1, origSourceRect[3] - origSourceRect[1] + 1, false, false), mode);
                    }

                    CalcFactory.getCalculator(view, null).setDirty(false);
                    return 1;
                } finally {
                    view.setPaintEnabled(busyBefore);
                }
            }
            return 0;
        }
        return 0;
    }

    private static void adjustFillRange(SheetModel2 ae, CellRange srcRange, CellRange targetRange, int[] srcRect, CellMatrix fillMatrix) {
        if (srcRange.contains(targetRange)) {
            return;
        }
        int sr1 = targetRange.getStartRow();
        int sc1 = targetRange.getStartColumn();
        int sr2 = targetRange.getEndRow();
        int sc2 = targetRange.getEndColumn();
        int tr1 = srcRange.getStartRow();
        int tc1 = srcRange.getStartColumn();
        int tr2 = srcRange.getEndRow();
        int tc2 = srcRange.getEndColumn();
        if (sc1 == tc1 && sc2 == tc2) {
            if (sr1 == tr1 && sr2 > tr2) {
                for (int i = tr2; i >= tr1 && ae.isRowHidden(i); i--) {
                    --srcRect[3];
                    --fillMatrix.startRow;
                }
                return;
            }
            if (sr2 == tr2 && sr1 < tr1) {
                for (int i = tr1; i <= tr2; i++) {
                    if (ae.isRowHidden(i)) {
                        ++srcRect[1];
                        ++fillMatrix.endRow;
                    }
                }
                return;
            }
        } else if (sr1 == tr1 && sr2 == tr2) {
            if (sc1 == tc1 && sc2 > tc2) {
                for (int i = tc2; i >= tc1 && ae.isColumnHidden(i); i--) {
                    --srcRect[2];
                    --fillMatrix.startColumn;
                }
                return;
            }
            if (sc2 == tc2 && sc1 < tc1) {
                for (int i = tc1; i <= tc2 && ae.isColumnHidden(i); i++) {
                    ++srcRect[0];
                    ++fillMatrix.endColumn;
                }
                return;
            }
        }
    }

    private static void captureFillText(SpreadsheetView view, int dir, CellMatrix matrix) {
        int r1 = dir == 0 ? matrix.startRow : matrix.endRow;
        int c1 = dir == 1 ? matrix.startColumn : matrix.endColumn;
        SheetModel2 ae = view.getSheet(matrix.sheetIndexes[0]);
        CellRange sr = findMergedRange(ae, r1, c1);
        if (sr != null) {
            r1 = sr.getRow();
            c1 = sr.getColumn();
        }

        Object value = asFillValue(ae.getCellValue(r1, c1));
        if (value != null && SheetUtils.canFormat(value)) {
            lastQueryText = SheetUtils.toDisplayString(ae.getSheet(), value, ae.getCellStyle(r1, c1));
        }
    }

    private AutoFillCommand(SpreadsheetView view, boolean rowMajor, int mode) {
        super(view);
        this.sheetModel = view.getDocument().getContext();
        this.byRow = rowMajor;
        this.fillDirection = mode;
        this.attach(view.getDocument());
    }

    public AutoFillCommand(SpreadsheetView view, boolean save) {
        super(view, save);
        this.sheetModel = view.getDocument().getContext();
        this.autoExpand = false;
        this.attach(view.getDocument());
        fillFlags = 16;
    }

    public AutoFillCommand(SpreadsheetView view, int[] fillRanges, Vector merges, boolean currentSheet) {
        super(view, fillRanges, merges, currentSheet);
        this.sheetModel = view.getDocument().getContext();
        this.autoExpand = false;
        this.attach(view.getDocument());
        fillFlags = 16;
    }

    private Object fillCells(SpreadsheetView view, int[] sheetIds, int[][] rangeRef, int colWidth, int[][] rows, CompoundEdit compound) {
        this.autoExpand = false;
        int sheetCount = sheetIds.length;
        boolean[] mergeFlags = new boolean[sheetCount];
        int[][] seriesPatterns = new int[sheetCount][];
        int[] targetRow0 = rangeRef[0];
        int r1 = targetRow0[0];
        int row2 = targetRow0[2];
        int col1 = targetRow0[1];
        int col2 = targetRow0[3];
        if (!this.byRow) {
            int temp = r1;
            r1 = col1;
            col1 = temp;
            temp = row2;
            row2 = col2;
            col2 = temp;
        }

        this.setRange(col1, col2, colWidth);
        if (this.fillDirection < -1) {
            this.sheet = view.getActiveSheet();
            this.fillSpan(view.getDocument().getContext(), r1, col1, col2, colWidth);
            return true;
        }

        this.cachedRows = new int[sheetCount][][];
        for (int index = 0; index < sheetCount; ++index) {
            this.selectSheet(view, sheetIds[index]);
            mergeFlags[index] = this.hasMerges = this.hasMergedCells(r1, row2, col1, col2);
            if (this.hasMerges) {
                seriesPatterns[index] = this.computeSeries(r1, row2, col1, col2, colWidth);
            }

            this.cachedRows[index] = rows;
        }

        if (this.checkBlocked(-1, view, sheetIds, this.cachedRows)) {
            return true;
        }

        if (sheetCount == 1) {
            int lastRegionCount = 0;
            view.getSheetByIndex(sheetIds[0]);

            for (int index = col1; index <= col2; ++index) {
                if (this.byRow) {
                    if (this.sheet.isRowHidden(index)) {
                        lastRegionCount = 1;
                        break;
                    }
                } else if (this.sheet.isColumnHidden(index)) {
                    lastRegionCount = 1;
                    break;
                }
            }
        }

        CellRange wholeRange;
        CellRange srcRangeRec;
        if (this.byRow) {
            wholeRange = new CellRange(col1, r1, col2, row2);
            int sourceStart = this.reverse ? col2 - colWidth + 1 : col1;
            srcRangeRec = new CellRange(sourceStart, r1, sourceStart + colWidth - 1, row2);
        } else {
            wholeRange = new CellRange(r1, col1, row2, col2);
            int sourceStart = this.reverse ? col2 - colWidth + 1 : col1;
            srcRangeRec = new CellRange(r1, sourceStart, row2, sourceStart + colWidth - 1);
        }

        SheetModel2[] sheets = view.getSelectedCells();
        CellRange[] wholeRanges = {wholeRange};
        CellRange[] sourceRanges = {srcRangeRec};
        int id = this.getCommandId();
        Object result = view.checkAction(sheets, wholeRanges, sheets, sourceRanges, id, 45, true);
        if (result != null) {
            return result;
        }

        int[] commandInfo = new int[]{id, this.fillDirection};
        view.fireFullAction(sheets, wholeRanges, sheets, sourceRanges, commandInfo, 45, true, compound);
        CellInfo pivotInfo = PivotHelper.findPivot(sheets[0], srcRangeRec.getRow(), srcRangeRec.getColumn());
        if (pivotInfo != null) {
            CellRange tableRange = ((FormulaEvaluator) pivotInfo).getTableRange();
            CellRange pageRange = ((FormulaEvaluator) pivotInfo).getFilterBounds();
            Rectangle[] diffRects = SwingUtilities.computeDifference(new Rectangle(wholeRange.getColumn(), wholeRange.getRow(), wholeRange.getWidth(), wholeRange.getHeight()),
                    new Rectangle(srcRangeRec.getColumn(), srcRangeRec.getRow(), srcRangeRec.getWidth(), srcRangeRec.getHeight()));
            CellRange fillArea = new CellRange(diffRects[0].y, diffRects[0].x,
                    diffRects[0].height + diffRects[0].y - 1, diffRects[0].width + diffRects[0].x - 1);
            if (!srcRangeRec.contains(tableRange) && (pageRange == null || !srcRangeRec.intersects(pageRange))
                    && ((FormulaEvaluator) pivotInfo).getTable().findRange(sheets[0], fillArea.getStartRow(), fillArea.getStartColumn(), fillArea.getEndRow(), fillArea.getEndColumn()) != null) {
                return "PIVOT_AUTO";
            }

            int areaType = PivotHelper.getAreaType(PivotHelper.getCellInfo(pivotInfo, srcRangeRec.getStartRow() - pivotInfo.getTableRange().getStartRow(), srcRangeRec.getStartColumn() - pivotInfo.getTableRange().getStartColumn()));
            if ((((FormulaEvaluator) pivotInfo).getRowHeaderBounds().contains(srcRangeRec) || ((FormulaEvaluator) pivotInfo).getColumnHeaderBounds().contains(srcRangeRec)) && (areaType == 3 || areaType == 4)
                    && PivotHelper.getAreaType(PivotHelper.getCellInfo(pivotInfo, srcRangeRec.getEndRow() - pivotInfo.getTableRange().getStartRow(), srcRangeRec.getEndColumn() - pivotInfo.getTableRange().getStartColumn())) != 9) {
                TableStyleManager tableManager = (TableStyleManager) this.sheet.getBook().getManager(10);
                if (tableManager != null && tableManager.findCellAt(sheets[0], fillArea.getStartRow(), fillArea.getStartColumn(), fillArea.getEndRow(), fillArea.getEndColumn()) != null) {
                    MessageBox.show("w11419");
                } else {
                    MessageBox.show("w10941");
                }

                return "PIVOT_FILLAUTO_CHANGESELECTRANGE";
            }

            if (areaType == 9) {
                return null;
            }
        }

        for (int index = 0; index < sheetCount; ++index) {
            this.selectSheet(view, sheetIds[index]);
            prepareSheet(this.sheet, this.byRow, this.reverse);
            this.hasMerges = mergeFlags[index];
            this.fillStep(view, r1, row2, col1, col2, colWidth, seriesPatterns[index]);
            this.finishRow(r1, row2, col1, col2, colWidth, sheetIds[index]);
        }

        this.finishAll();
        view.fireFullAction(sheets, wholeRanges, sheets, sourceRanges, commandInfo, 45, false, compound);
        return null;
    }

    @Override
    protected int[][] splitRanges(int[][] rows, int maxLines, boolean forward) {
        int rowSize = rows.length / maxLines;
        int[][] result = new int[rowSize][];
        int first = this.reverse ? 0 : 1;
        int index = rowSize + first - 1;

        while (index-- > first) {
            int[] rowRef = rows[index];
            result[index] = makeRange(rowRef[0], rowRef[1], maxLines + rowRef[0] - 1, rowRef[2], 0);
        }

        return result;
    }

    protected int[][] makeRanges(AppContext2 context, int[][] rows, int r1, int c1, int r2, int c2, boolean allowEmpty) {
        return new int[][]{makeRange(r1, this.seriesLength[this.seriesIndex] + 1, r2, c2, 0)};
    }

    void fillStep(SpreadsheetView view, int r1, int r2, int c1, int c2, int fillCount, int[] seriesLengths) {
        boolean isReverse = isFilling = this.reverse;
        int anchor = c2;
        this.setAnchor(this.byRow ? anchor : r2, this.byRow ? r2 : anchor);
        if (inAutoFill) {
            if (this.hasMerges && seriesLengths != null && !this.sheet.getBook().isShared()) {
                this.fillLine(view.getDocument().getContext(), r1, r2, c1, c2, fillCount, seriesLengths, isReverse, true);
            }

            if (currentEdit != null) {
                if (this.byRow) {
                    if (this.reverse) {
                        currentEdit.addEdit(new CellRangeUndo(view.getSheet(this.sheetIndex), c1, r1, c2 - fillCount, r2));
                    } else {
                        currentEdit.addEdit(new CellRangeUndo(view.getSheet(this.sheetIndex), c1 + fillCount, r1, c2, r2));
                    }
                } else if (this.reverse) {
                    currentEdit.addEdit(new CellRangeUndo(view.getSheet(this.sheetIndex), r1, c1, r2, c2 - fillCount));
                } else {
                    currentEdit.addEdit(new CellRangeUndo(view.getSheet(this.sheetIndex), r1, c1 + fillCount, r2, c2));
                }
            }

            if (this.fillDirection != 4 && !this.trackChanges) {
                this.markRanges(new int[][]{this.byRow ? new int[]{r1, c1, r2, c2} : new int[]{c1, r1, c2, r2}}, true);
                this.recordRow(r1, r2 - r1 + 1, c1, c2, fillCount);
            }
        }

        this.fillLine(view.getDocument().getContext(), r1, r2, c1, c2, fillCount, seriesLengths, isReverse, false);
        isFilling = false;
        CellDrawing.refreshAll();
        this.clearFillBuffers();
        DataValidation.refreshInvalidMarkers(null, null, null, false, false);
    }

    private void fillLine(AppContext2 context, int r1, int r2, int c1, int c2, int fillCount, int[] seriesLengths, boolean isReverse, boolean isGroupFill) {
        int patternStartIndex = 0;
        CellRange[] ranges = null;
        if (!this.byRow) {
            ranges = this.sheet.getBook().getFilteredRanges(this.sheet,
                    new CellRange[]{new CellRange(r1, c1, r2, c2)},
                    null, 44);
            if (ranges != null) {
                r1 = ranges[0].getStartRow();
                r2 = ranges[0].getEndRow();
                patternStartIndex = 1;
            }
        }

        while (r1 <= r2) {
            if (seriesLengths != null) {
                this.sampleSeries(r1, seriesLengths, isReverse ? -1 : 1);
            }

            int slotStart = isReverse ? c2 - fillCount + 1 : c1;
            CellRange targetArea = limitToTarget ? new CellRange(r1, c1, r2, c2) : getTableBounds(this.sheet);
            if (!isGroupFill) {
                this.valueCells = this.collectVisibleCells(r1, slotStart, slotStart + fillCount - 1,
                        null, isReverse ? fillCount - 1 : 0, targetArea);
                if (this.valueCells == null) {
                    ++r1;
                    continue;
                }

                if (this.valueCells.length == 1 && this.valueCells[0] != null) {
                    int attrIndex = this.valueCells[0].getAttribute(32715);
                    if (SheetUtils.isValidIndex(attrIndex)) {
                        AttributeSet stdStyle = (AttributeSet) this.sheet.getAttributeSet(attrIndex).clone(
                                this.sheet, 30, this.sheet, 30, 0);
                        this.lastResultIndex = this.sheet.getStylePool().addAttribute(30, stdStyle);
                    }
                }

                this.buildValues(context, slotStart, new int[]{r1, c1, c2}, isReverse, seriesLengths);
            }

            int targetIndex = 0;
            if (isReverse) {
                while (true) {
                    if (slotStart <= c1) {
                        if (!isGroupFill) {
                            this.restoreRange(r1, c1, c2);
                        }
                        break;
                    }

                    --slotStart;
                    // 跳过隐藏的行或列
                    if (!this.includeHidden && (this.byRow
                            ? this.sheet.isRowHidden(slotStart) && targetArea.getEndRow() >= slotStart && targetArea.getStartRow() <= slotStart
                            : this.sheet.isColumnHidden(slotStart))) {
                        continue;
                    }

                    if (!isGroupFill) {
                        targetIndex = this.fillCell(r1, slotStart, targetIndex, seriesLengths);
                        continue;
                    }

                    TableStyleManager tableManager = (TableStyleManager) this.sheet.getBook().getManager(10);
                    if (tableManager != null) {
                        CellRange seriesArea = new CellRange(this.rangeStartRow, this.rangeTopLeft, this.rangeEndRow, this.rangeBottomRight);
                        CellRange checkArea = new CellRange();
                        if (seriesArea.getEndColumn() - seriesArea.getStartColumn() == r2 - r1) {
                            checkArea = new CellRange(c1, r1, c2, r2);
                        } else if (seriesArea.getEndRow() - seriesArea.getStartRow() == r2 - r1 && r2 != r1) {
                            checkArea = new CellRange(r1, c1, r2, c2);
                        }

                        AutoFilter filter = tableManager.findCellAt(this.sheet, checkArea.getStartRow(), checkArea.getStartColumn(), checkArea.getEndRow(), checkArea.getEndColumn());
                        if (filter != null) {
                            CellRange filterRange = filter.getRange();
                            if (filterRange != null && filterRange.intersects(checkArea)) {
                                MessageBox.show("w12011");
                                return;
                            }
                            continue;
                        }

                        this.setCellValue(r1, slotStart, targetIndex, seriesLengths, fillCount, currentEdit);
                        targetIndex = ++targetIndex >= fillCount ? 0 : targetIndex;
                        continue;
                    }

                    this.setCellValue(r1, slotStart, targetIndex, seriesLengths, fillCount, currentEdit);
                    targetIndex = ++targetIndex >= fillCount ? 0 : targetIndex;
                }
            } else {
                int offset = slotStart + fillCount;

                while (true) {
                    if (offset > c2) {
                        if (!isGroupFill) {
                            this.restoreRange(r1, c1, c2);
                        }
                        break;
                    }

                    // 跳过隐藏的行或列
                    if (!this.includeHidden) {
                        if (this.byRow) {
                            if (this.sheet.isRowHidden(offset) && targetArea.getEndRow() >= offset && targetArea.getStartRow() <= offset) {
                                offset++;
                                continue;
                            }
                        } else if (this.sheet.isColumnHidden(offset)) {
                            offset++;
                            continue;
                        }
                    }

                    if (!isGroupFill) {
                        targetIndex = this.fillCell(r1, offset++, targetIndex, seriesLengths);
                        continue;
                    }

                    TableStyleManager tableManager = (TableStyleManager) this.sheet.getBook().getManager(10);
                    if (tableManager != null) {
                        CellRange seriesArea = new CellRange(this.rangeStartRow, this.rangeTopLeft, this.rangeEndRow, this.rangeBottomRight);
                        CellRange checkArea = new CellRange();
                        if (seriesArea.getEndColumn() - seriesArea.getStartColumn() == r2 - r1) {
                            checkArea = new CellRange(c1, r1, c2, r2);
                        } else if (seriesArea.getEndRow() - seriesArea.getStartRow() == r2 - r1 && r2 != r1) {
                            checkArea = new CellRange(r1, c1, r2, c2);
                        }

                        AutoFilter filter = tableManager.findCellAt(this.sheet, checkArea.getStartRow(), checkArea.getStartColumn(), checkArea.getEndRow(), checkArea.getEndColumn());
                        if (filter != null) {
                            CellRange filterRange = filter.getRange();
                            if (filterRange != null && filterRange.intersects(checkArea)) {
                                MessageBox.show("w12011");
                                return;
                            }
                            offset++;
                            continue;
                        }

                        this.setCellValue(r1, offset++, targetIndex, seriesLengths, fillCount, currentEdit);
                        targetIndex = ++targetIndex >= fillCount ? 0 : targetIndex;
                        continue;
                    }

                    this.setCellValue(r1, offset++, targetIndex, seriesLengths, fillCount, currentEdit);
                    targetIndex = ++targetIndex >= fillCount ? 0 : targetIndex;
                }
            }

            ++r1;
            if (ranges != null && r1 > r2 && patternStartIndex < ranges.length) {
                r1 = ranges[patternStartIndex].getStartRow();
                r2 = ranges[patternStartIndex].getEndRow();
                ++patternStartIndex;
            }
        }

        if (this.byRow && this.fillDirection == 3) {
            this.sheet.fitColumns(c1, c2, currentEdit);
        }

        if (!inAutoFill) {
            TrackChanges.changeCount = 0;
            TrackChanges.limitReached = false;
        }
    }

    private void fillSpan(AppContext2 context, int r1, int r2, int c1, int seriesLength) {
        boolean isReverse = isFilling = this.reverse;
        int targetDist = (c1 - r2 - seriesLength) % seriesLength;
        int targetStart = isReverse ? c1 - targetDist : r2 + targetDist;
        CellRange range = findMergedRange(this.sheet, this.byRow ? targetStart : r1, this.byRow ? r1 : targetStart);
        if (range != null) {
            int column = range.getColumn();
            int row = range.getRow();
            if (this.byRow) {
                r1 = column;
                if (!isReverse) {
                    c1 -= targetStart - row;
                    targetStart = row;
                }
            } else {
                r1 = row;
                if (!isReverse) {
                    c1 -= targetStart - column;
                    targetStart = column;
                }
            }
        }

        if (this.fillDirection != -3) {
            int slotStart = isReverse ? c1 - seriesLength + 1 : r2;
            this.valueCells = this.collectCells(r1,
                    slotStart, slotStart + seriesLength - 1, null, isReverse ? seriesLength - 1 : 0);
            this.buildValues(context, slotStart, null, isReverse, null);
            int targetIndex = 0;
            if (isReverse) {
                while (slotStart > r2) {
                    --slotStart;
                    targetIndex = this.advanceQueryValue(targetIndex,
                            this.byRow ? targetStart : r1,
                            this.byRow ? r1 : targetStart);
                }
            } else {
                int dist = slotStart + seriesLength;

                while (dist <= c1) {
                    ++dist;
                    targetIndex = this.advanceQueryValue(targetIndex,
                            this.byRow ? targetStart : r1,
                            this.byRow ? r1 : targetStart);
                }
            }
        } else {
            if (!this.byRow) {
                int temp = targetStart;
                targetStart = r1;
                r1 = temp;
            }

            CellData cell = this.sheet.getCell(targetStart, r1);
            if ((this.queryValue = asFillValue(cell != null ? cell.getValue() : null)) != null) {
                this.queryStyle = this.sheet.getStyleIndex(targetStart, r1);
            }
        }

        if (this.queryValue != null && SheetUtils.canFormat(this.queryValue)) {
            lastQueryText = SheetUtils.toDisplayString(this.sheet.getBook(), this.queryValue, this.sheet.getBook().getStyleTable().getStyle(this.queryStyle));
            if (!lastQueryText.equals(null) && lastQueryText.length() == 0) {
                lastQueryText = null;
            }
        }

        isFilling = false;
    }

    private static Object asFillValue(Object value) {
        return !(value instanceof String) && !(value instanceof Number) && !(value instanceof RowSpanElement) ? null : value;
    }

    private int advanceQueryValue(int index, int row, int column) {
        byte vType = this.valueKinds[index];
        CellData cellData = this.valueCells[index];
        Object result = null;
        Object vObj = this.valueObjects[index];
        if (vType == 4) {
            this.valueCells[index] = cellData = mergeValue(cellData, ((SeriesFillBase) vObj).computeValue(this.sheetModel, true, null, 0), this.sheet.getCell(row, column));
            this.valueKinds[index] = 0;
            this.valueObjects[index] = null;
        } else if (vType >= 5) {
            if (vObj instanceof SeriesFillBase) {
                result = (this.currentValueSource = (SeriesFillBase) vObj).computeValue(this.sheetModel, false, null, 0);
                this.patternCursor = 0;
            } else {
                result = this.currentValueSource.computeValue(this.sheetModel, false, vObj, this.patternCursor++);
            }
        }

        if ((this.queryValue = asFillValue(result == null && cellData != null ? cellData.getValue() : result)) != null) {
            this.queryStyle = cellData == null ? -1 : cellData.getStyleIndex();
        }

        ++index;
        return index >= this.valueCells.length ? 0 : index;
    }

    private void clearFillBuffers() {
        this.valueCells = null;
        this.valueObjects = null;
        this.valueKinds = null;
    }

    private int lastFillIndex(int area, int fromRow, int r) {
        int toRow = r;

        while (toRow > fromRow && this.isCellEmpty(area, toRow)) {
            --toRow;
        }

        if (toRow != r) {
            CellRange range = findMergedRange(this.sheet, this.byRow ? toRow : area, this.byRow ? area : toRow);
            if (range != null) {
                return this.byRow ? range.getLastRow() : range.getLastColumn();
            }
        }

        return toRow;
    }

    @Override
    protected String getTitle() {
        return "自动填充";
    }

    @Override
    protected int getCommandId() {
        return this.byRow ? 163 : 131;
    }

    @Override
    protected void applyStyle(AppContext2 model, int cmdId) {
        FormulaWriter.recordSeries(model, this.byRow, 3, 0, 0.0D, 0.0D, false);
    }

    @Override
    protected void prepareRow(int index, int row, int r, int col1, int col2) {
        this.hasSeriesSkip = this.seriesSkip[index];
        this.recordRow(row, r - row + 1, col1, col2, (this.seriesEnd = this.seriesLength[index]) - col1 + 1);
    }

    @Override
    protected void initBuffers(int index, int maxKind) {
        if (maxKind == 0) {
            this.seriesLength = new int[index];
            this.seriesSkip = new boolean[index];
        }

        this.seriesIndex = maxKind;
    }

    @Override
    protected int[][] computeRanges(SheetModel2 ae, int area, int r, int r1, int fromRow) {
        int[][] ranges = buildRanges(area, r, r1, fromRow);
        int sr = 0;

        for (int index = area; index <= r; ++index) {
            int fRow = this.lastFillIndex(index, r1, fromRow);
            if (sr < fRow) {
                sr = fRow;
            }
        }

        if (sr == fromRow) {
            return new int[0][0];
        }

        this.setRange(r1, fromRow, sr - r1 + 1);
        if (this.hasMerges && this.computeSeries(area, r, r1, fromRow, sr - r1 + 1) == null) {
            return null;
        }

        this.seriesLength[this.seriesIndex] = sr;
        this.seriesSkip[this.seriesIndex] = true;
        return ranges;
    }

    @Override
    protected int[][] extendRanges(int[][] ranges) {
        int index = ranges.length;
        int[][] result = new int[index][];

        while (index-- > 0) {
            int[] patRange = ranges[index];
            int r = patRange[3];
            if (r < 0) {
                continue;
            }
            int areaIndex = patRange[0];
            int r1 = patRange[1];
            int r2 = patRange[2];
            if (r1 >= r2) {
                continue;
            }
            int startIndex = this.lastFillIndex(areaIndex, r1, r2) + 1;
            if (startIndex > r1 && startIndex <= r2) {
                result[index] = makeRange(areaIndex,
                        startIndex,
                        (this.byRow ? r : patRange[4]) + areaIndex - 1,
                        r2, 0);
            }
        }

        return result;
    }

    @Override
    protected void fillRow(int[] range, boolean isBackward, int mode) {
        int r = range[0];
        int c1 = range[1];
        int c2 = range[2];
        if (c1 == c2) {
            return;
        }
        int slotStart = this.hasSeriesSkip ? this.seriesEnd : this.lastFillIndex(r, c1, c2);
        if (slotStart >= c1 && slotStart != c2) {
            int[] seriesLengths = this.hasSeriesSkip && this.hasMerges ? this.sampleSeries(r, null, 1) : null;
            if (inAutoFill) {
                if (seriesLengths != null) {
                    int targetLength = slotStart - c1 + 1;
                    int i = 0;

                    for (int position = slotStart + 1; position <= c2; ++position) {
                        this.setCellValue(r, position, i, seriesLengths, targetLength, null);
                        i = ++i >= targetLength ? 0 : i;
                    }
                }

                if (currentEdit != null) {
                    currentEdit.addEdit(new MoveRangeOp(this, range, slotStart));
                }

                if (!this.hasSeriesSkip) {
                    this.recordRow(r, range[this.byRow ? 3 : 4], c1, c2, slotStart);
                }
            }

            this.valueCells = this.collectCells(r, c1, slotStart, null, 0);
            this.buildValues(this.sheet.getOwner().getContext(), c1, range, false, seriesLengths);
            if (this.byRow && this.sheet.getCellValue(c2, r) == null) {
                this.sheet.setCellValue(c2, r, null);
            } else if (!this.byRow && this.sheet.getCellValue(r, c2) == null) {
                this.sheet.setCellValue(r, c2, null);
            }

            int slot = 0;
            for (int position = slotStart + 1; position <= c2; ++position) {
                slot = this.fillCell(r, position, slot, seriesLengths);
            }

            this.restoreRange(r, c1, c2);
            this.clearFillBuffers();
        }
    }

    @Override
    protected int[][] getRanges(SheetModel2 ae, boolean isBackward) {
        return this.hasMerges ? null : this.defaultRanges(isBackward);
    }

    @Override
    protected void fillRanges(int[][] rows, int sourceIndex, int patternLen) {
        int[] srcRow = rows[sourceIndex];
        int r = srcRow[0];
        int pStart = srcRow[1];
        int count = srcRow[2] - pStart + 1;
        if (currentEdit != null) {
            currentEdit.addEdit(new FillPivotColumnTask(this, rows, sourceIndex, patternLen));
        }

        this.valueCells = new CellData[count];
        this.collectCells(r, pStart, srcRow[2], this.valueCells, 0);
        this.buildValues(this.sheet.getOwner().getContext(), pStart, null, false, null);
        int i = sourceIndex;

        while (++i <= patternLen) {
            int[] row = rows[i];
            int slot = 0;
            int position = row[1];
            int end = row[2];

            for (; position <= end; ++position) {
                slot = this.fillCell(r, position, slot, null);
            }

            // 走完剩余的模式位置
            for (; slot != 0; slot = this.fillCell(-1, 0, slot, null)) {
            }
        }
    }

    private Object pickValue(Object[] vArr) {
        return vArr[0] == null ? this.queryValue : vArr[1];
    }

    private boolean hasWideChar(String cValue) {
        int i = cValue.length();

        do {
            if (i-- <= 0) {
                return false;
            }
        } while (cValue.charAt(i) <= 255);

        return true;
    }

    private void setCellValue(int line, int position, int slot, int[] fillResult, int count, CompoundEdit compound) {
        if (line >= 0 && this.fillDirection != 4 && slot < fillResult.length) {
            int span = fillResult[slot];
            if (span > 0) {
                if (!this.byRow) {
                    int temp = line;
                    line = position;
                    position = temp;
                }

                ((MergeRegionManager) this.sheet.getHandler(2)).refreshMergeRange(position, line, span >> 12, span & 4095, compound);
            }
        }
    }

    private void restoreRange(int areaIndex, int r, int r1) {
        if (this.valueObjects == null) {
            return;
        }
        for (int i = 0; i < this.valueObjects.length; ++i) {
            Object item = this.valueObjects[i];
            if (item instanceof Formula) {
                Formula ref = (Formula) item;
                if (ref.getType() == 1) {
                    int startRow;
                    int endRow;
                    int startCol;
                    int endCol;
                    if (this.byRow) {
                        startRow = r;
                        endRow = r1;
                        startCol = areaIndex;
                        endCol = areaIndex;
                    } else {
                        startRow = areaIndex;
                        endRow = areaIndex;
                        startCol = r;
                        endCol = r1;
                    }

                    int sharedIndex = ref.getIndex();
                    SharedFormula shared = this.sheet.getSharedFormulas()[sharedIndex];
                    if (startRow < shared.getStartRow() || startCol < shared.getStartColumn() || endRow > shared.getEndRow() || endCol > shared.getEndColumn()) {
                        SharedFormulaTracker.update((SheetModelImpl) this.sheet, shared.getStartRow(), shared.getStartColumn(), shared, false);
                    }

                    // 扩展共享公式的范围以覆盖填充区域
                    shared.setStartRow(Math.min(startRow, shared.getStartRow()));
                    shared.setStartColumn(Math.min(startCol, shared.getStartColumn()));
                    shared.setEndRow(Math.max(endRow, shared.getEndRow()));
                    shared.setEndColumn(Math.max(endCol, shared.getEndColumn()));
                    if (shared.isModified()) {
                        shared.update();
                        this.sheet.setSharedFormula(sharedIndex, shared);
                        shared.setModified(false);
                        SharedFormulaTracker.update((SheetModelImpl) this.sheet, shared.getStartRow(), shared.getStartColumn(), shared, true);
                    }
                }
            }
        }
    }

    private int fillCell(int line, int position, int slot, int[] seriesLengths) {
        int seriesDepth = seriesLengths != null && slot < seriesLengths.length ? seriesLengths[slot] : 0;
        byte vType = this.valueKinds[slot];
        int vKind = vType & 0x3f;
        CellData valueCell = this.valueCells[slot];
        CellData targetCell = this.sheet.getCell(this.byRow ? position : line, this.byRow ? line : position);
        Object value = null;
        Object valueObj = this.valueObjects[slot];
        if (targetCell != null) {
            Object oldValue = targetCell.getValue();
            if (oldValue != null && oldValue instanceof MediaObject) {
                MediaInserter.release(oldValue);
            }
        }

        if (vKind == 1) {
            boolean isRow = this.byRow;
            int row = isRow ? position : line;
            int column = isRow ? line : position;
            if (valueObj instanceof SharedFormula) {
                value = ((SharedFormula) valueObj).createFormula();
                FormulaCopyHelper.copyContent((g.a5.b.c) value, ((RangeSelection) valueObj).getFormula().getContent());
            } else if (valueObj instanceof Formula) {
                g.a5.b.c formula = (g.a5.b.c) valueObj;
                if (formula.getType() == 1) {
                    g.a5.b.c copy = (g.a5.b.c) ReflectUtil.newInstanceWithArgs("g.a5.b.c", 1);
                    copy.setIndex(formula.getIndex());
                    copy.setFlags(formula.getFlags());
                    FormulaCopyHelper.copyContent(copy, formula.getContent());
                    value = copy;
                } else {
                    int srcRow = isRow ? this.startIndex + slot : row;
                    int srcColumn = isRow ? column : this.startIndex + slot;
                    value = CellDrawing.shiftCellsInternal(this.docContext, this.docContext, formula, this.sheet, this.sheet, srcRow, srcColumn, row - srcRow, column - srcColumn, false, true, true);
                }
            } else if (this.queryValue instanceof DataSeries) {
                value = ((DataSeries) this.queryValue).clone();
            } else {
                value = (ControlEditor) ((ControlEditor) ((Object[]) valueObj)[0]).clone();
            }
        } else if (vKind == 4) {
            Object nextValue = ((SeriesFillBase) valueObj).computeValue(this.sheetModel, true, null, 0);
            if (vType != 0 && valueCell != null) {
                Object oldValue = valueCell.getValue();
                if (oldValue != null) {
                    if (nextValue instanceof String && this.hasWideChar((String) nextValue)) {
                        nextValue = new Object[]{oldValue, nextValue};
                    }
                } else {
                    nextValue = null;
                }
            } else if (nextValue instanceof String && this.hasWideChar((String) nextValue)) {
                Object[] pair = new Object[2];
                pair[1] = nextValue;
                nextValue = pair;
            }

            this.valueCells[slot] = valueCell = mergeValue(valueCell, nextValue, targetCell);
            this.valueKinds[slot] = (byte) (0 | vType);
            this.valueObjects[slot] = null;
        } else if (vKind >= 5) {
            if (valueObj instanceof SeriesFillBase) {
                value = (this.currentValueSource = (SeriesFillBase) valueObj).computeValue(this.sheetModel, false, null, 0);
                this.patternCursor = 0;
            } else {
                value = this.currentValueSource.computeValue(this.sheetModel, false, valueObj, this.patternCursor++);
            }
        }

        if (line >= 0) {
            // 交换后 position 为行、line 为列
            if (!this.byRow) {
                int temp = line;
                line = position;
                position = temp;
            }

            if (this.fillDirection == 4) {
                if (valueCell != null) {
                    if (this.valueCells != null && this.valueCells.length == 1 && (valueCell.getValue() instanceof Long || valueCell.getValue() instanceof Double)) {
                        value = valueCell.getValue();
                    }

                    if (value == null) {
                        value = valueCell.getValue();
                        if (value instanceof Object[]) {
                            value = this.pickValue((Object[]) value);
                        }
                    }

                    if (value instanceof MediaObject) {
                        value = ((MediaObject) value).clone(this.sheet, -1, this.sheet, -1, 0);
                    } else if (value instanceof PictureObject) {
                        int attr = valueCell.getAttribute(1703936);
                        this.sheet.setAttribute(position, line, 1703936, attr);
                    }
                }

                if (this.trackChanges) {
                    Object oldValue = this.sheet.getCellValue(line, position);
                    this.sheet.setCellValue(position, line, value);
                    this.recordChange(this.sheet.getBook(), position, line, oldValue, value);
                } else {
                    this.sheet.setCellValue(position, line, value);
                }
            } else if (seriesDepth >= 0) {
                if (this.fillDirection == 3) {
                    if (this.sheet.getCellStyle(position, line) != null) {
                        this.sheet.setCellStyle(position, line, null);
                    }

                    if (valueCell != null && valueCell.getStyleIndex() != -1) {
                        CellData existing = this.sheet.getCell(position, line);
                        CellData styled;
                        if (existing == null) {
                            styled = CellPool.findOrCreateCell(null, valueCell.getStyleIndex());
                        } else {
                            styled = CellPool.findOrCreateCell(existing.getValue(), valueCell.getStyleIndex());
                        }

                        this.sheet.setCell(position, line, styled);
                    }
                } else {
                    CellData newCell;
                    if (value != null) {
                        if (valueCell != null && valueCell.getValue() instanceof RowSpanElement && vKind != 10) {
                            RowSpanElement element = (RowSpanElement) valueCell.getValue();
                            DoorData document = element.getDocument();
                            RowSpanElement copied = this.copyRowSpan(element.copy(document, element.getOffset(), document, element.getOffset(), 0, false), document);
                            if (valueCell != null && ((DoorsObject) valueCell).getDoorsObjectType() == 2822144) {
                                newCell = CellPool.findOrCreateCell(copied, valueCell.getStyleIndex());
                            } else {
                                newCell = CellPool.createValueCell(copied);
                            }
                        } else {
                            newCell = deriveCell(valueCell, value, targetCell, this.byRow ? position : line, this.byRow ? line : position, this.valueCells.length == 1);
                        }
                    } else if (valueCell != null) {
                        Object source = valueCell.getValue();
                        if (source instanceof Object[]) {
                            source = this.pickValue((Object[]) source);
                            valueCell = CellPool.findOrCreateCell(source, valueCell.getStyleIndex());
                        } else if (source instanceof RowSpanElement) {
                            source = (RowSpanElement) ((RowSpanElement) valueCell.getValue()).clone(this.sheet.getStylePool(), -1, this.sheet.getStylePool(), -1, 0);
                        } else if (source instanceof MediaObject) {
                            source = ((MediaObject) source).clone(this.sheet, -1, this.sheet, -1, 0);
                        } else if (source instanceof PictureObject) {
                            int attr = valueCell.getAttribute(1703936);
                            this.sheet.setAttribute(position, line, 1703936, attr);
                        } else if (source instanceof ChartObject) {
                            int mode = ((ChartObject) source).getObjectPointer();
                            source = ((ChartObject) source).clone(this.sheet.getStylePool(), mode, this.sheet.getStylePool(), -1, this.sheet.getStylePool().getDefaultIndex());
                        }

                        newCell = deriveCell(valueCell, source, targetCell, this.byRow ? position : line, this.byRow ? line : position, this.valueCells.length == 1);
                    } else {
                        newCell = mergeValue(valueCell, value, targetCell);
                    }

                    this.putCell(line, position, newCell);
                }
            } else if (seriesDepth < 0 && valueCell != null) {
                CellStyle2 style = this.sheet.getBook().getStyleTable().getStyle(valueCell.getStyleIndex());
                if (style != null && style.keepFormat) {
                    this.putCell(line, position, CellPool.findOrCreateCell(null, valueCell.getStyleIndex()));
                }
            }
        }

        ++slot;
        return slot >= this.valueCells.length ? 0 : slot;
    }

    private boolean isCellEmpty(int r, int c1) {
        CellData cell = this.byRow ? this.sheet.getCell(c1, r) : this.sheet.getCell(r, c1);
        Object value;
        if (cell != null && (value = cell.getValue()) != null && !value.equals("")) {
            return false;
        }

        return true;
    }

    private CellData[] collectCells(int index, int from, int to, CellData[] cells, int startSlot) {
        int step = 1;
        if (cells == null) {
            cells = new CellData[to - from + 1];
            if (startSlot != 0) {
                step = -1;
            }
        }

        int i = from;
        int slot = startSlot;
        while (i <= to) {
            cells[slot] = this.byRow ? cellAt(index, i) : cellAt(i, index);
            i++;
            slot += step;
        }

        return cells;
    }

    private CellData[] collectVisibleCells(int areaIndex, int from, int to, CellData[] cells, int slot, CellRange target) {
        int step = slot == 0 ? 1 : -1;
        boolean isConflict = (this.byRow
                ? new CellRange(from, areaIndex, to, areaIndex)
                : new CellRange(areaIndex, from, areaIndex, to)).intersects(target);
        if (this.byRow) {
            if (cells == null) {
                int count = 0;

                for (int i = from; i <= to; ++i) {
                    if (this.sheet != null && (!this.sheet.isRowHidden(i) || !isConflict)) {
                        ++count;
                    }
                }

                cells = new CellData[count == 0 ? to - from + 1 : count];
                if (slot != 0) {
                    slot = count == 0 ? to - from : count - 1;
                }
            }

            for (int i = from; i <= to; ++i) {
                if (this.sheet != null && (!this.sheet.isRowHidden(i) || !isConflict)) {
                    cells[slot] = cellAt(areaIndex, i);
                    slot += step;
                }
            }
            return cells;
        }

        if (cells == null && this.sheet != null && (!this.sheet.isRowHidden(areaIndex) || !isConflict)) {
            cells = new CellData[to - from + 1];
            if (slot != 0) {
                step = -1;
            }

            for (int i = from; i <= to; ++i) {
                cells[slot] = cellAt(i, areaIndex);
                slot += step;
            }
            return cells;
        }

        return cells;
    }

    private void buildValues(AppContext2 context, int index, int[] sr, boolean isFallback, int[] depth) {
        int valueCount = this.valueCells.length;
        int groupCount = 0;
        int groupType = 2;
        Object vObj = null;
        this.valueObjects = new Object[valueCount];
        this.valueKinds = new byte[valueCount];
        currentFillType = this.fillDirection;

        for (int slot = 0; slot < valueCount; ++slot) {
            CellData rawValue = this.valueCells[slot];
            if (depth != null && slot < depth.length && depth[slot] < 0) {
                rawValue = null;
            }

            int vType = 2;
            Object prevObj = vObj;
            Object cellValue;
            if (this.fillDirection != 3 && rawValue != null && (cellValue = rawValue.getValue()) != null && !cellValue.equals("")) {
                vType = 0;
                if (cellValue instanceof Number) {
                    if (this.fillDirection != 1) {
                        CellStyle2 style = this.sheet.getBook().getStyleTable().getStyle(rawValue.getStyleIndex());
                        double vDouble = ((Number) cellValue).doubleValue();
                        if (style != null && style.isNumberFormat && style.formatType != -1) {
                            int formatType = style.formatType;
                            int dateKind = CellTextUtil.getDateKind(style.formatCode);
                            if (formatType == 4 || formatType == 5 || formatType == 11 && (dateKind == 4 || dateKind == 5)) {
                                int dayValue = (int) vDouble;
                                // 超出日期范围时按普通数字处理
                                if (dayValue < 0 || dayValue > (this.date1904 ? 2957003 : 2958465)) {
                                    formatType = 0;
                                }
                            }

                            if (formatType != 4 && (formatType != 11 || dateKind != 4)) {
                                if (formatType != 5 && (formatType != 11 || dateKind != 5)) {
                                    if (this.fillDirection < 5 || this.fillDirection > 8) {
                                        vObj = new FillDoubleValue(vDouble);
                                        vType = 8;
                                    }
                                } else if (this.fillDirection < 5) {
                                    vObj = new FillFloatValue(vDouble);
                                    vType = 7;
                                }
                            } else if (this.fillDirection <= 8) {
                                if (this.fillDirection == 6) {
                                    vObj = new FillIntValue((int) vDouble);
                                } else {
                                    vObj = new FillLongValue(vDouble);
                                }

                                vType = 6;
                            }
                        } else if (this.fillDirection < 5 || this.fillDirection > 8) {
                            vObj = new FillDoubleValue(vDouble);
                            vType = 8;
                        }
                    }
                } else if (cellValue instanceof Formula) {
                    Formula formula = (Formula) cellValue;
                    if (formula.getType() == 1) {
                        if (this.fillDirection >= -1) {
                            vObj = cellValue;
                            vType = 1;
                        }
                    } else if (this.fillDirection >= -1) {
                        if (sr != null) {
                            int targetRow;
                            int targetCol;
                            int startRow;
                            int endRow;
                            int startCol;
                            int endCol;
                            if (this.byRow) {
                                targetRow = isFallback ? sr[2] - slot : sr[1] + slot;
                                targetCol = sr[0];
                                startRow = sr[1];
                                endRow = sr[2];
                                endCol = startCol = sr[0];
                            } else {
                                targetRow = sr[0];
                                targetCol = isFallback ? sr[2] - slot : sr[1] + slot;
                                startCol = sr[1];
                                endCol = sr[2];
                                startRow = endRow = sr[0];
                            }

                            if (CellDrawing.canShare(formula)) {
                                vObj = new RangeSelection(this.sheet, targetRow, targetCol, startRow, startCol, endRow, endCol,
                                        (Formula) ((DoorsObject) cellValue).clone());
                                int sharedIndex = this.sheet.addSharedFormula((SharedFormula) vObj);
                                ((SharedFormula) vObj).setIndex(sharedIndex);
                                SharedFormulaTracker.update((SheetModelImpl) this.sheet, startRow, startCol, vObj, true);
                            } else {
                                vObj = formula;
                            }
                        }

                        vType = 1;
                    }
                } else if ((cellValue instanceof String || cellValue instanceof RowSpanElement) && this.fillDirection != 1 && this.fillDirection < 8) {
                    String text;
                    if (cellValue instanceof RowSpanElement) {
                        text = SheetUtils.getPlainText((TextRun) cellValue);
                    } else {
                        text = (String) cellValue;
                    }

                    int textEnd = text.length();

                    trimScan:
                    for (int first = 0; first < textEnd; ++first) {
                        if (text.charAt(first) != ' ') {
                            do {
                                if (textEnd-- <= first) {
                                    break trimScan;
                                }
                            } while (text.charAt(textEnd) == ' ');
                            textEnd++;

                            if ((vObj = this.parseListItem(context, text, first, textEnd)) != null) {
                                vType = 10;
                                break;
                            }

                            if (this.fillDirection < 5 && (vObj = cellValue instanceof RowSpanElement
                                    ? this.parseNumber(text, first, text.length())
                                    : this.parseNumberSimple(text, first, text.length())) != null) {
                                vType = 9;
                            }
                            break;
                        }
                    }
                } else if (this.fillDirection >= -1) {
                    if (cellValue instanceof DataSeries) {
                        vObj = cellValue;
                        vType = 1;
                    } else if (cellValue instanceof ControlEditor) {
                        vObj = new Object[]{cellValue, new int[]{index + (isFallback ? valueCount - slot - 1 : slot)}};
                        vType = 1;
                    } else if (cellValue instanceof PictureObject) {
                        vObj = cellValue;
                        vType = 3;
                    }
                }

                this.valueObjects[slot] = vObj;
            }

            this.valueKinds[slot] = (byte) vType;
            // 判断当前值能否与前一组连成同一序列
            int sameGroup = 0;
            if (vType == 2) {
                sameGroup = 1;
            } else if (vType == groupType && groupType > 5) {
                sameGroup = groupType != 10 && groupType != 9 || ((SeriesFillBase) vObj).sameKind((SeriesFillBase) prevObj) ? 1 : 0;
            }

            if (sameGroup == 0) {
                this.flushValues(groupCount, slot, groupType);
                groupType = vType;
                groupCount = 1;
            } else {
                ++groupCount;
            }
        }

        if (groupCount > 0) {
            this.flushValues(groupCount, valueCount, groupType);
        }
    }

    private void flushValues(int count, int end, int kind) {
        if (this.fillDirection != -1 && count > 0 && (kind & 0x3f) >= 6) {
            int first = end - count;
            ((SeriesFillBase) this.valueObjects[first]).applyFill(this.sheetModel, this.valueObjects, this.valueKinds, first, end - 1);
        }
    }

    private Object parseNumber(String text, int start, int end) {
        int lastStart = end;
        boolean inDigits = false;
        boolean overflow = false;
        long digitValue = 0L;
        int position = 0;
        int digitCount = 0;
        int width = 0;
        FillNumberToken token = null;
        boolean fullWidth = false;
        int index = end;

        // 从右向左查找最后一组数字
        while (index-- > start) {
            position = index;
            int ch = text.charAt(index) - 48;
            if (ch > 9) {
                ch = text.charAt(index) - 65296;
                if (!fullWidth) {
                    fullWidth = !inDigits && (char) ch <= '\t';
                }
            }

            if ((char) ch <= '\t') {
                if (!overflow) {
                    if (inDigits) {
                        ++digitCount;
                        if (digitValue < 4503599627370495L) {
                            digitValue += (long) (ch * (int) Math.pow(10.0D, digitCount));
                            if (digitValue > 4503599627370495L) {
                                overflow = true;
                            }
                        } else {
                            overflow = true;
                        }

                        ++width;
                        continue;
                    }

                    inDigits = true;
                    overflow = false;
                    digitValue = ch;
                    lastStart = index;
                    if (digitValue == 0L) {
                        width = 1;
                        continue;
                    }

                    width = digitCount == 0 ? 1 : -127;
                }
                continue;
            }

            if (inDigits && !overflow) {
                token = new FillNumberToken(text, start, end, index + 1, lastStart + 1, width, digitValue, fullWidth);
                if ((char) ch - 48 > 9) {
                    return token;
                }
            }

            inDigits = false;
            overflow = false;
            fullWidth = false;
        }

        if (inDigits && !overflow) {
            return new FillNumberToken(text, start, end, position, lastStart + 1, width, digitValue, fullWidth);
        }

        return token;
    }

    private Object parseNumberSimple(String text, int start, int end) {
        boolean seenOther = false;
        boolean inDigits = false;
        boolean overflow = false;
        long digitValue = 0L;
        int digitStart = 0;
        int width = 0;
        FillNumberToken token = null;
        boolean fullWidth = false;

        for (int index = start; index < end; ++index) {
            int ch = text.charAt(index) - 48;
            if (ch > 9) {
                ch = text.charAt(index) - 65296;
                if (!fullWidth) {
                    fullWidth = !inDigits && (char) ch <= '\t';
                }
            }

            if ((char) ch <= '\t') {
                if (!overflow) {
                    if (inDigits) {
                        if (digitValue < 4503599627370495L) {
                            digitValue = digitValue * 10L + ch;
                            if (digitValue > 4503599627370495L) {
                                overflow = true;
                            }
                        } else {
                            overflow = true;
                        }

                        ++width;
                    } else {
                        inDigits = true;
                        overflow = false;
                        digitValue = ch;
                        digitStart = index;
                        width = digitValue == 0L ? 1 : -127;
                    }
                }
            } else {
                if (inDigits) {
                    if (!overflow) {
                        token = new FillNumberToken(text, start, end, digitStart, index, width, digitValue, fullWidth);
                        // 开头的数字后跟空格时直接采用
                        if (!seenOther && ch == -16) {
                            return token;
                        }
                    }

                    inDigits = false;
                    overflow = false;
                    fullWidth = false;
                }

                seenOther = true;
            }
        }

        if (inDigits && !overflow) {
            return new FillNumberToken(text, start, end, digitStart, end, width, digitValue, fullWidth);
        }

        return token;
    }

    private FillSeriesItem parseListItem(AppContext2 context, String value, int index, int end) {
        String original = value;
        if (index != 0 || value.length() != end) {
            value = value.substring(index, end);
            int trimmedLength = end - index;
        }

        short[] listEntries = null;
        short entryCount = 0;
        byte caseMode = 0;
        char firstChar = value.charAt(0);
        char lastChar = value.charAt(value.length() - 1);
        if (firstChar > 'Z' && firstChar <= 'z' && lastChar > 'Z' && lastChar <= 'z') {
            --caseMode;
        } else if (firstChar < 'a' && firstChar >= 'A' && lastChar < 'a' && lastChar >= 'A') {
            ++caseMode;
        }

        DoorData lists = context.getDataStore().getData(DocumentSettings.getCustomListKey());
        int baseRow = context.getListTable().getStartRow();
        Object listCount = lists.getValue(baseRow, 1);
        if (!(listCount instanceof Number)) {
            return null;
        }

        ++baseRow;
        int listIndex = ((Number) listCount).intValue();

        nextList:
        while (listIndex-- > 0) {
            if (this.fillDirection >= 5) {
                if (this.fillDirection == 7) {
                    if (listIndex > 3) {
                        listIndex = 3;
                    } else if (listIndex < 2) {
                        break;
                    }
                } else if (listIndex > 1) {
                    listIndex = 1;
                }
            }

            int row = baseRow + listIndex;
            Object itemCount = lists.getValue(row, 1);
            if (!(itemCount instanceof Number)) {
                continue;
            }

            int itemIndex = ((Number) itemCount).intValue();
            Object item;

            do {
                if (itemIndex-- <= 0) {
                    continue nextList;
                }

                item = lists.getValue(row, 2 + itemIndex);
                if (!(item instanceof String)) {
                    continue nextList;
                }
            } while (!value.equalsIgnoreCase((String) item));

            short[] previous = listEntries;
            listEntries = new short[entryCount + 2];
            if (entryCount > 0) {
                System.arraycopy(previous, 0, listEntries, 0, entryCount);
            }

            short next = (short) (entryCount + 1);
            listEntries[entryCount] = (short) listIndex;
            entryCount = (short) (next + 1);
            listEntries[next] = (short) itemIndex;
            if (listIndex < 4 && caseMode == 0 && value.length() > 2) {
                if (value.charAt(0) > 'Z') {
                    --caseMode;
                    continue;
                }

                if (value.charAt(1) < 'a') {
                    ++caseMode;
                }
            }
        }

        if (entryCount == 0) {
            return null;
        }

        return new FillSeriesItem(index == 0 ? null : original.substring(0, index), listEntries, entryCount, caseMode);
    }

    protected int[] sampleSeries(int index, int[] patRef, int n) {
        int slot = 0;
        int positionVal = this.startIndex;
        int lastPos = this.windowSize;
        if (patRef == null) {
            patRef = new int[lastPos];
        }

        while (slot < lastPos) {
            int result = 0;
            CellRange merged = findMergedRange(this.sheet, this.byRow ? positionVal : index, this.byRow ? index : positionVal);
            if (merged != null) {
                int firstCol = merged.getColumn();
                int lastCol = merged.getLastColumn();
                int firstRow = merged.getRow();
                int lastRow = merged.getLastRow();
                if (firstCol < this.rangeTopLeft || lastCol > this.rangeBottomRight || firstRow < this.rangeStartRow || lastRow > this.rangeEndRow) {
                    return null;
                }

                // 高位存合并的行数，低 12 位存列数
                if (this.keepMerges) {
                    result = (lastRow - firstRow + 1 << 12) + (lastCol - firstCol + 1);
                } else {
                    result = -1;
                }
            }

            patRef[slot++] = result;
            positionVal += n;
        }

        return patRef;
    }

    protected void setRange(int startIndex, int r1, int eRow) {
        int startOffset = r1 - startIndex + 1 - eRow;
        this.windowSize = eRow > startOffset ? startOffset : eRow;
        this.startIndex = this.reverse ? r1 : startIndex;
    }

    protected int[] computeSeries(int rowIndex, int patLen, int sc, int r, int vectorSize) {
        int fillLength = r - sc + 1 - vectorSize;
        int fillStart = this.reverse ? r - vectorSize : sc + vectorSize;
        int size = this.windowSize;
        int first = this.startIndex;
        if (this.reverse) {
            first -= size - 1;
        }

        if (this.byRow) {
            this.rangeTopLeft = rowIndex;
            this.rangeBottomRight = patLen;
            this.rangeStartRow = first;
            this.rangeEndRow = first + size - 1;
        } else {
            this.rangeStartRow = rowIndex;
            this.rangeEndRow = patLen;
            this.rangeTopLeft = first;
            this.rangeBottomRight = first + size - 1;
        }

        int step = this.reverse ? -1 : 1;
        int[] spans = new int[size];

        for (; rowIndex <= patLen; ++rowIndex) {
            if (this.sampleSeries(rowIndex, spans, step) == null) {
                return null;
            }

            int target = fillStart;
            int remaining = fillLength;
            int slot = 0;

            while (remaining-- > 0) {
                if (slot >= size) {
                    slot = 0;
                }

                int spanVal = spans[slot++];
                if (spanVal <= 0) {
                    if (findMergedRange(this.sheet, this.byRow ? target : rowIndex, this.byRow ? rowIndex : target) != null
                            && (spanVal == 0 || this.keepMerges)) {
                        return null;
                    }
                } else {
                    int spanCols = spanVal & 0xfff;
                    int spanRows = spanVal >> 12;
                    int spanEnd = target + (this.byRow ? spanRows : spanCols) - 1;
                    if (spanEnd > r) {
                        return null;
                    }

                    if (hasMergeConflict(this.sheet, rowIndex, target, spanEnd, spanCols, spanRows)) {
                        return null;
                    }
                }

                target += step;
            }
        }

        return spans;
    }

    private int computeStyleFlags(SpreadsheetView view, int sheetId, int c1, int c2, int r1, int r2) {
        this.selectSheet(view, sheetId);
        int flags = this.byRow ? c1 : r1;
        int lineEnd = this.byRow ? c2 : r2;
        int position = this.byRow ? r1 : c1;
        int endPos = this.byRow ? r2 : c2;

        for (int line = flags; line <= lineEnd; ++line) {
            this.valueCells = this.collectCells(line, position, endPos, null, 0);
            this.buildValues(view.getDocument().getContext(), position, null, false, null);
            flags = 13;
            position = this.valueKinds.length;
            byte lastKind = 2;

            while (position-- > 0) {
                byte kind;
                if ((kind = this.valueKinds[position]) == 2) {
                    continue;
                }

                if (kind >= 6) {
                    flags |= 0x402;
                    if (kind == 6) {
                        flags |= 0xf0;
                    } else if (kind == 8) {
                        if (lastKind == kind) {
                            flags |= 0x300;
                        }
                    } else if (kind == 10 && (flags & 0x70) != 112) {
                        Object item = this.valueObjects[position];
                        if (item instanceof FillSeriesItem) {
                            short[] entries = ((FillSeriesItem) item).entries;
                            int count = entries.length;

                            while (true) {
                                count -= 2;
                                if (count < 0) {
                                    break;
                                }

                                short listIndex;
                                if ((listIndex = entries[count]) < 4) {
                                    flags |= listIndex < 2 ? 48 : 64;
                                }
                            }
                        }
                    }
                }

                lastKind = kind;
            }
        }

        this.clearFillBuffers();
        return flags;
    }

    private RowSpanElement copyRowSpan(RowSpanElement vElem, DoorData aData) {
        if (findDigitRun(vElem.getText().toCharArray()) != -1) {
            int firstPara = vElem.getStartParagraph(null);
            int vSize = vElem.getEndParagraph(null);

            while (vSize-- > firstPara) {
                int vIndex = CellHelper.getLeafCount(aData, vSize);
                if (vIndex > 1) {
                    ArrayList vContainerList = new ArrayList<>();
                    boolean found = false;
                    int lastLeaf = 0;
                    boolean allDigits = true;
                    int leafIndex = vIndex;

                    while (leafIndex-- > 1) {
                        TextLeaf leaf = (TextLeaf) CellHelper.getLeaf(aData, vSize, leafIndex);
                        if (leaf == null) {
                            continue;
                        }

                        char[] vList = leaf.getText().toCharArray();
                        int vA = vList.length;
                        int vJ = findDigitRun(vList);
                        if (vJ != -1) {
                            if (vJ == 0 && !found) {
                                vContainerList.add(leaf);
                                found = true;
                                lastLeaf = leafIndex;
                                continue;
                            }

                            if (vJ > 0 && leafIndex < vIndex && leafIndex > 0) {
                                TextLeaf previous = (TextLeaf) vContainerList.get(vContainerList.size() - 1);
                                char[] vListT = previous.getText().toCharArray();
                                if (findDigitRun(vListT) == 0 && leaf.getCachedAttr() == previous.getCachedAttr()) {
                                    int index = findLeadingSpace(vListT);
                                    char[] joined = new char[index == -1 ? vList.length + vListT.length : vList.length + index];
                                    char[] rest = new char[index == -1 ? 1 : vListT.length - index];

                                    for (int i3 = 0; i3 < joined.length; ++i3) {
                                        joined[i3] = i3 < vList.length ? vList[i3] : vListT[i3 - vList.length];
                                    }

                                    if (index != -1) {
                                        for (int i3 = 0; i3 < rest.length; ++i3) {
                                            rest[i3] = vListT[index + i3];
                                        }
                                    }

                                    if (rest.toString().isEmpty()) {
                                        vContainerList.remove(vContainerList.size() - 1);
                                    } else {
                                        previous.setText(rest);
                                        vContainerList.set(vContainerList.size() - 1, previous);
                                    }

                                    leaf.setText(joined);
                                    vList = joined;
                                    vA = joined.length;
                                }
                            }

                            if (found && (!found || !NumberUtils2.isDigitChar(isNewlineChar(vList[vA - 1]) ? vList[vA - 2] : vList[vA - 1])
                                    || !allDigits)) {
                                leafIndex++;
                                CellHelper.replaceLeaves(null, vElem, aData, vSize, leafIndex, vIndex - leafIndex, this.toContainerList(vContainerList));
                                applyStyleTo(vElem, aData);
                                return vElem;
                            }

                            for (int i4 = 0; i4 < vList.length; ++i4) {
                                allDigits = allDigits && NumberUtils2.isDigitChar(vList[i4]);
                            }

                            vContainerList.add(leaf);
                            found = true;
                            lastLeaf = leafIndex;
                            continue;
                        }

                        if (found) {
                            CellHelper.replaceLeaves(null, vElem, aData, vSize, leafIndex + 1, vIndex - leafIndex - 1, this.toContainerList(vContainerList));
                            applyStyleTo(vElem, aData);
                            return vElem;
                        }

                        vContainerList.add(leaf);
                        lastLeaf = leafIndex;
                    }

                    if (found) {
                        CellHelper.replaceLeaves(null, vElem, aData, vSize, lastLeaf, vIndex - lastLeaf, this.toContainerList(vContainerList));
                        applyStyleTo(vElem, aData);
                        return vElem;
                    }
                }
            }

            return vElem;
        }
        return vElem;
    }

    private static void applyStyleTo(RowSpanElement element, DoorData document) {
        DocumentModel model = EditorHelper.getNavigationService().getEditor(document, 7).getModel();
        Searcher.relayout(model, element, element.getPosition(model));
    }

    private static boolean isNewlineChar(char vChar) {
        return vChar == '\r' || vChar == '\n';
    }

    private TextLeaf[] toContainerList(ArrayList seq) {
        if (seq != null && seq.size() > 0) {
            int listSize = seq.size();
            TextLeaf[] resultList = new TextLeaf[listSize];
            boolean itemFound = false;
            int index = 0;

            for (int listIndex = listSize - 1; listIndex >= 0; --listIndex) {
                TextLeaf vElement = (TextLeaf) seq.get(listIndex);
                String vText = vElement.getText();
                Object vNumber = this.parseNumber(vText, 0, vText.length());
                if (vNumber != null) {
                    if (itemFound) {
                        StringBuffer vSBuffer = new StringBuffer(vText);

                        // 删除开头的数字
                        for (int i = 0; i < vSBuffer.length(); ++i) {
                            char vCh = vSBuffer.charAt(i);
                            if (vCh < '0' || vCh > '9') {
                                break;
                            }

                            vSBuffer.deleteCharAt(i);
                            --i;
                        }

                        if (vSBuffer.length() > 0) {
                            TextLeaf newElement = new TextLeaf(vElement.getCellRef(), vSBuffer.toString().toCharArray(), this.sheet);
                            resultList[index++] = newElement;
                        }
                        continue;
                    }

                    itemFound = true;
                    FillNumberToken token = (FillNumberToken) vNumber;
                    token.step = this.currentValueSource.step - this.currentValueSource.base;
                    token.base = this.currentValueSource.base;
                    Object vStr = token.nextValue(this.sheetModel, false, null, 0);
                    TextLeaf newElement = new TextLeaf(vElement.getCellRef(), ((String) vStr).toCharArray(), this.sheet);
                    resultList[index++] = newElement;
                } else {
                    resultList[index++] = vElement;
                }
            }

            return resultList;
        }
        return null;
    }

    private int findDigitRun(char[] vChar) {
        boolean found = false;
        int i = vChar.length;

        while (i-- > 0) {
            if (NumberUtils2.isDigitChar(vChar[i])) {
                if (!found) {
                    found = true;
                }
                continue;
            }

            if (found) {
                return i + 1;
            }
        }

        return found ? 0 : -1;
    }

    private int findLeadingSpace(char[] vChar) {
        boolean found = false;
        int i = vChar.length;

        while (i-- > 0) {
            if (!NumberUtils2.isDigitChar(vChar[i])) {
                if (!found) {
                    found = true;
                }
                continue;
            }

            if (found) {
                return i + 1;
            }
        }

        return found ? 0 : -1;
    }

    private static CellRange getTableBounds(SheetModel2 ae) {
        CellRange bounds = new CellRange();
        RangeEditHandler rm = (RangeEditHandler) ae.getOperations(5);
        if (rm != null) {
            SheetGrid rule = rm.getRange();
            if (rule != null) {
                bounds.setBounds(rule.getFrozenRow(), rule.getHiddenRows(), rule.getFrozenColumn(), rule.getHiddenColumns());
            }
        }

        TableStyleManager tm = (TableStyleManager) ae.getSheet().findEntry(10);
        if (tm != null) {
            AutoFilter fl = tm.getCellAtSelection(ae.getSheet());
            if (fl != null) {
                SheetGrid tRule = fl.getArea();
                if (tRule != null) {
                    bounds.setBounds(tRule.getFrozenRow(), tRule.getHiddenRows(), tRule.getFrozenColumn(), tRule.getHiddenColumns());
                }
            }
        }

        return bounds;
    }

    @Override
    protected void reset() {
        super.reset();
        this.currentValueSource = null;
        this.seriesLength = null;
        this.seriesSkip = null;
    }

    public int getLastResultIndex() {
        return this.lastResultIndex;
    }
}
