package emo.spreadsheet;

import app.layout.CalcFactory;
import app.cells.core.CellValueLinker;
import app.layout.RangeStyler;
import app.cells.core.RegionFinder;
import app.task.CellRangeUndo;
import app.cells.undo.CellStateUndo;
import app.numfmt.CellTextUtil;
import app.format.number.FormatException;
import app.numfmt.FormatTypeParser;
import app.macro.support.record.FormulaTracer;
import app.macro.support.record.FormulaWriter;
import app.attrs.RowSpanElement;
import app.model.input.InputPanel;
import app.nav.event.core.EventBridge;
import app.rich.text.run.TextRun;
import app.sheet.calc.core.FormulaRangeManager;
import app.sheet.calc.RecalcController;
import app.sheet.calc.fill.FillChecker;
import sheet.formula.text.FormulaUtil;
import app.sheet.edit2.DoorStateCache;
import app.sheet.edit.EntryTable;
import app.sheet.edit2.RangeHelper;
import app.sheet.edit.chart.ChartRefresher;
import app.sheet.edit.fill.SeriesFormula;
import app.sheet.paste.ChangeBuilder;
import app.sheet.paste.ClipItemFactory;
import app.sheet.hint.tip.CellFormat;
import app.sheet.picture.PictureCellEditor;
import app.pivot.SheetInteractions;
import app.sheet.subtotal.TableStyleManager;
import app.sheet.edit.CellTextBuilder;
import app.sheet.view.SheetEditView;
import app.format2.CellStyle2;
import app.format2.PictureObject;
import sheet.edit.CompoundEdit;
import game.commonkit.InsertQueue;
import game.commonkit.ReflectUtil;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.doors.Disposable;
import emo.doors.Document2;
import emo.doors.DoorsNode;
import emo.doors.DoorsObject;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.FormulaArea;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.ObjectView;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SheetStyles;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.MessageBox;

import java.util.Vector;

public class CellEditor2 extends SheetModelBase implements Disposable, SpreadsheetView, Runnable {

    Document2 document;
    public SheetStyles sheetView;
    private DoorsNode doorsNode;
    private SheetModel2 boundSheet;
    public CellStyle2 editFormat;
    public int activeIndex = -1;
    private int[] savedIndexes;
    private int[] extraIndexes;
    private EventBridge eventBridge;
    public int anchorIndex = -1;
    public int focusIndex = -1;
    private int editState;
    private ChartRefresher chartEditor;
    private Object pendingValue;
    private boolean pendingFlag;
    private Vector pendingItems = new Vector<>();
    boolean busy;
    private int pendingCount;
    boolean updating = false;
    public transient boolean dirty;

    @Override
    public boolean isFormattedNumber(CellStyle2 cellStyle2) {
        // The result is true for valid styles of type 4 or 5, or type 11 when the format category
        // is 4 or 5. A null or invalid style gives false.
        boolean isFormatted = false;
        if (cellStyle2 != null) {
            if (!cellStyle2.valid) {
                isFormatted = false;
            } else if (cellStyle2.typeCode != 4 && cellStyle2.typeCode != 5) {
                if (cellStyle2.typeCode == 11) {
                    int category = CellTextUtil.getCategory(cellStyle2.formatCode);
                    if (category == 4 || category == 5) {
                        isFormatted = true;
                    }
                } else {
                    isFormatted = false;
                }
            } else {
                isFormatted = true;
            }
        }

        return isFormatted;
    }

    @Override
    public boolean isFormulaOrText(SheetModel2 sheet, int row, int col) {
        boolean isValid = false;
        if (sheet != null) {
            CellStyle2 style = RangeStyler.resolveStyle(sheetView, sheet, row, col);
            // A cell counts as text for type 9, for an explicit text flag, or for the custom
            // format "@". A null style gives false.
            isValid = style == null ? isValid : (style.typeCode == 9 || style.isText || (style.typeCode == 11 && style.formatCode.equals("@")));
        }

        return isValid;
    }

    @Override
    public Object applyInput(Object input, int x, int y, int updateMode, CellStyle2 style, boolean showUI) {
        Vector selection = getActiveSheetRows();
        CellRange[] ranges = new CellRange[selection.size()];
        selection.toArray(ranges);
        return applyCellInput(getSelectedCells(), ranges, input, x, y, updateMode, style, showUI);
    }

    @Override
    public Object applyCellInput(SheetModel2[] sheets, CellRange[] targetRanges, Object input, int mergeMode, int updateMode, int mergeFlag, CellStyle2 cellStyle, boolean showUI) {
        AppContext2.setBusy(true);
        boolean wasEnabled = isEnabled();

        try {
            int inputType = SheetInteractions.checkInput(sheets[0], mergeMode, updateMode, input);
            // A check result of -1 rejects the input with false, and 1 ends quietly with null. A
            // null input cancels the edit.
            if (inputType == -1) {
                return false;
            } else if (inputType == 1) {
                return null;
            } else if (input == null) {
                RecalcController.cancelEdit(getAppContext(), this);
                return null;
            }

            boolean isTextRun = false;
            String inputText;
            if (input instanceof TextRun) {
                inputText = SheetUtils.getTrimmedText((TextRun) input);
                isTextRun = true;
            } else {
                inputText = input.toString();
            }

            // Entering an empty string into a single empty cell, outside array or merge mode, is
            // treated as a cancel rather than a write.
            if (inputText.length() == 0 && mergeFlag == 0 && sheets.length == 1 &&
                    (sheets[0].getCellObject(mergeMode, updateMode) == null || sheets[0].getCellObject(mergeMode, updateMode).getValue() == null)) {
                RecalcController.cancelEdit(getAppContext(), this);
                return null;
            }

            setEnabledState(false);
            boolean checkRange = false;
            // Shared or tracked documents check edit rights first, then modify rights. Each
            // refusal returns its message key so callers without UI still see the reason.
            if (mergeFlag == 0 && (DoorStateCache.isShared(this) || DoorStateCache.isTracked(this))) {
                if (!DoorStateCache.canEdit(getName(), sheets, targetRanges)) {
                    if (showUI) {
                        MessageBox.show("w10203");
                    }
                    return "w10203";
                }

                if (!DoorStateCache.canModify(getName(), sheets, targetRanges)) {
                    if (showUI && MessageBox.show("w20013") == 2) {
                        AppContext2 context = getAppContext();
                        if (context != null) {
                            ObjectMediatorHub dataSource = context.getObjectMediatorHub();
                            if (dataSource != null && dataSource instanceof SheetEditView) {
                                SheetEditView editView = (SheetEditView) dataSource;
                                if (editView.hasInstantBarOpen()) {
                                    editView.cleanupEditor();
                                }
                            }
                        }
                    }

                    return "w20013";
                }

                if (DoorStateCache.isTracked(this)) {
                    checkRange = true;
                }
            }

            // On a locked sheet an array entry falls back to mode 1.
            if (this.isLocked2() && mergeFlag == 2) {
                mergeFlag = 1;
            }

            // shortText is the abbreviated input used in undo descriptions, fullText the whole input
            String shortText = "";
            String fullText = "";
            prepareEdit();
            CompoundEdit edit = new CompoundEdit();
            Object data = null;
            if (inputText != null && inputText.length() > 0) {
                try {
                    shortText = inputText;
                    fullText = shortText;
                    // Undo descriptions are capped at 32 characters. A 40-character input keeps
                    // its first 29 characters plus "...", which makes 32.
                    if (shortText.length() > 32) {
                        shortText = shortText.substring(0, 29) + "...";
                    }

                    SheetModel2 sheet = this.getActiveSheet();
                    boolean isInput4Cell = SheetUtils.isTextLiteral(inputText);
                    boolean isDataResult = false;
                    // Input parsed as a value takes this branch. Text literals and writable cells
                    // keep the raw input below.
                    if (!isInput4Cell && !(isDataResult = this.isCellWritable(sheet, mergeMode, updateMode))) {
                        data = FormulaUtil.parseValue(inputText, sheet, mergeFlag == 2 ? (short) 2 : (short) 0);
                        // A parsed number always starts from a fresh style, ignoring the one
                        // passed in.
                        if (data instanceof Number) {
                            cellStyle = new CellStyle2(this);
                            cellStyle.userEntered = true;
                        } else {
                            if (cellStyle == null) {
                                cellStyle = new CellStyle2(this);
                            }

                            cellStyle.userEntered = true;
                            if (data instanceof String) {
                                if (((String) data).length() != 0) {
                                    cellStyle.isText = SheetUtils.isTextLiteral((String) data);
                                    // When parsing left the text unchanged, the original input
                                    // object is kept, which may be a rich text run.
                                    if (data.equals(inputText)) {
                                        data = input;
                                    }
                                } else {
                                    // A parse result that is an empty string stores no value.
                                    data = null;
                                }
                            }
                        }

                        cellStyle.applyFrom(FormulaUtil.getInputStyle(this, null));
                        int matchFormat = CellTextUtil.matchFormat(inputText, CellTextUtil.getFormatType(cellStyle.formatCode));
                        if (data instanceof Number && matchFormat == 0) {}
                    } else {
                        if (cellStyle == null) {
                            cellStyle = new CellStyle2(this);
                        }

                        cellStyle.userEntered = true;
                        cellStyle.isText = isInput4Cell;
                        if (isDataResult && isTextRun) {
                            // In a writable cell, rich text that parses as a formula is stored as
                            // plain text.
                            if (FormulaUtil.parseFormula(inputText, sheet) instanceof SheetStorage) {
                                data = inputText;
                            } else {
                                data = input;
                            }
                        } else {
                            data = input;
                        }
                    }

                    // Characters 10 and 13 are line feed and carriage return. Multi-line rich text
                    // turns on wrapping.
                    if (isTextRun && (inputText.indexOf(10) != -1 || inputText.indexOf(13) != -1)) {
                        cellStyle.multiLine = true;
                        cellStyle.wrapText = true;
                    }

                    if (cellStyle.isText) {
                        if (data instanceof String) {
                            // Drops the leading character that marked the input as text.
                            data = ((String) data).substring(1);
                        } else if (data instanceof RowSpanElement) {
                            CellTextBuilder.stripQuote(sheet, (RowSpanElement) data);
                        }
                    }

                    // a number typed into a cell keeps the cell's existing number format where it fits
                    if (data instanceof Number) {
                        CellStyle2 style2 = RangeStyler.resolveStyle(sheetView, getActiveSheet(), mergeMode, updateMode);
                        if (style2 != null && style2.valid) {
                            int oldType = style2.typeCode;
                            // A custom format (type 11) is resolved to its underlying type before
                            // the comparisons below.
                            if (oldType == 11) {
                                oldType = FormatTypeParser.parseType(style2.formatCode);
                            }

                            if (oldType == 11) {
                                // A custom existing format replaces the new style's type only when
                                // the new style is valid and not general or types 4 and 5. For a
                                // custom new style, this happens only when the two cannot be
                                // coerced.
                                if (cellStyle.valid && cellStyle.typeCode != 0 && cellStyle.typeCode != 4 && cellStyle.typeCode != 5) {
                                    boolean ext = true;
                                    if (cellStyle.typeCode == 11) {
                                        ext = !FormulaUtil.canCoerce(style2, cellStyle);
                                    }

                                    if (ext) {
                                        cellStyle.typeCode = oldType;
                                        cellStyle.formatCode = style2.formatCode;
                                    }
                                }
                            } else if (oldType == 9) {
                                // An existing type 9 format makes a typed number be stored as its
                                // input text.
                                data = inputText;
                            } else if (oldType == cellStyle.typeCode) {
                                // Matching types, or the listed compatible pairs, clear the new
                                // style so the cell keeps its current format.
                                cellStyle.valid = false;
                            } else if (oldType == 1 && cellStyle.typeCode == 8) {
                                cellStyle.valid = false;
                            } else if (oldType == 5) {
                                if (FormatTypeParser.parseType(cellStyle.formatCode) == 4) {
                                    cellStyle.valid = false;
                                }
                            } else if (oldType == 3) {
                                cellStyle.valid = false;
                            } else if (cellStyle.valid) {
                                int newType = cellStyle.typeCode;
                                if (cellStyle.typeCode == 11) {
                                    newType = FormatTypeParser.parseType(cellStyle.formatCode);
                                }

                                if (newType == 4 && oldType == 4) {
                                    cellStyle.valid = false;
                                }
                            }
                        }
                    }
                } catch (FormatException ex) {
                    // A format error shows the format tooltip when one is available and returns
                    // the exception's value as the result.
                    if (getAppContext().tooltipManager != null && getAppContext().getObjectMediatorHub() != null) {
                        CellFormat cellFormat = getAppContext().tooltipManager.getTooltipFor((SheetEditView) getAppContext().getObjectMediatorHub());
                        if (cellFormat.getToolTipText() != null) {
                            cellFormat.setVisible(true);
                            getAppContext().tooltipManager.setTooltipVisible(true);
                        }
                    }

                    ObjectView pView = this.getSheetModel().getActiveView();
                    if (pView != null && pView.getSource() instanceof InputPanel) {
                        this.getSheetModel().setCurrentSheet(this.getActiveSheet(), 1);
                    }

                    return ex.getValue();
                }
            }

            boolean succeeded;
            // Array entry needs a formula value. Any other value with mode 2 goes to the change
            // builder below.
            if (mergeFlag == 2 && (data instanceof SheetStorage || data instanceof SheetStorage[])) {
                Object errorCode;
                if ((errorCode = this.getCellValuesChecked(sheets, targetRanges, 28, showUI)) != null) {
                    return errorCode;
                }

                boolean applied = RangeHelper.applyArray(this, sheets, targetRanges, data, mergeMode, updateMode, shortText, edit);
                FormulaWriter.record(this.getAppContext(), fullText, data, 2);
                succeeded = applied;
            } else if (mergeFlag != 1 && mergeFlag != 2) {
                boolean isMultiRange = false;
                // If any target range is anything other than the single active cell (mergeMode as
                // row, updateMode as column), only that one cell is written.
                for (int i = targetRanges.length - 1; i >= 0; --i) {
                    CellRange cRect = targetRanges[i];
                    if (cRect.getStartRow() != cRect.getEndRow() || cRect.getStartCol() != cRect.getEndCol() ||
                            cRect.getStartRow() != mergeMode || cRect.getStartCol() != updateMode) {
                        isMultiRange = true;
                        break;
                    }
                }

                // Every later check, notification and undo record uses this reduced range list.
                CellRange[] realRanges = isMultiRange ? new CellRange[]{new CellRange(mergeMode, updateMode, mergeMode, updateMode)} : targetRanges;
                Object errorCode;
                if ((errorCode = this.getCellValuesChecked(sheets, realRanges, 26, showUI)) != null) {
                    return errorCode;
                }

                this.notifyRangeChange(sheets, realRanges, 26, true, edit);
                if (checkRange) {
                    // In tracked mode the cell must be reserved first. Failure returns false
                    // before any cell changes.
                    if (!DoorStateCache.reserveRange(this.getAppContext(), this.getName(), this.getChildren(), mergeMode, updateMode, mergeMode, updateMode)) {
                        return false;
                    }

                    edit.add(DoorStateCache.createUndo(this));
                }

                int len = sheets.length;
                CellData[] oldDatas = new CellData[len];
                Object realData = data;

                for (int i = 0; i < len; ++i) {
                    boolean optimizable = false;
                    SheetModel2 sheet = sheets[i];
                    if (!sheet.isReadonlyCell()) {
                        // With an array of storages, sheet i takes element i, so the array needs
                        // at least as many elements as there are sheets.
                        if (realData instanceof SheetStorage[]) {
                            data = ((SheetStorage[]) realData)[i];
                        }

                        edit.add(new CellStateUndo(sheet, mergeMode, updateMode, mergeMode, updateMode));
                        CellStyle2 style2 = sheet.getEffectiveCellFormat(mergeMode, updateMode);
                        if (cellStyle != null) {
                            int index;
                            if (style2 == null) {
                                index = sheetView.indexOfStyle(cellStyle);
                                if (index != -1) {
                                    sheet.setFormatIndex(mergeMode, updateMode, index);
                                    optimizable = true;
                                }
                            } else {
                                style2 = (CellStyle2) style2.clone();
                                style2.applyFrom(cellStyle);
                                index = sheetView.indexOfStyle(style2);
                                // When no stored style equals the merged style, -2 is stored
                                // instead of -1 unless the row, column and sheet defaults are all
                                // -1.
                                if (index == -1 && (index != sheet.getRowFormat(mergeMode) ||
                                        index != sheet.getColumnFormat(updateMode) || index != ((SheetContent) sheet).activeId)) {
                                    index = -2;
                                }

                                if (index != sheet.getFormatIndex(mergeMode, updateMode)) {
                                    sheet.setFormatIndex(mergeMode, updateMode, index);
                                    optimizable = true;
                                }
                            }
                        }

                        oldDatas[i] = sheet.getCellObject(mergeMode, updateMode);
                        Object oldData = oldDatas[i] != null ? oldDatas[i].getValue() : null;
                        if (data == null && sheet.getCellObject(mergeMode, updateMode) == null) {
                            this.applyCellValue(sheet, mergeMode, updateMode, data, edit);
                        } else {
                            if (data instanceof SheetStorage) {
                                // Storage values are cloned per sheet so that no two sheets hold
                                // the same object.
                                data = ((DoorsObject) data).clone();
                            } else if (data instanceof RowSpanElement) {
                                RowSpanElement rowSpanElement = (RowSpanElement) data;
                                // A span element from another sheet is cloned onto this sheet. One
                                // from the same sheet is stored as is.
                                if (rowSpanElement.getSheet() != sheet.getSheet()) {
                                    data = rowSpanElement.clone(rowSpanElement.getSheet(), -1, sheet.getSheet(), -1, 0);
                                }
                            }

                            this.applyCellValue(sheet, mergeMode, updateMode, data, edit);
                            if (data instanceof SheetStorage) {
                                ((SheetStorage) data).setCompressed(sheet.isFlag1());
                            } else if (data == null) {
                                sheet.clearCellFormat(mergeMode, updateMode);
                            }
                        }

                        // Only a previously empty cell that now has a value may extend
                        // neighbouring formulas.
                        if (oldData == null && data != null) {
                            this.applyCellRangeUpdate(sheet, mergeMode, updateMode, edit);
                        }

                        // Re-entering an identical plain value with no format change cancels the
                        // edit and returns null, as if nothing was typed.
                        if (data != null && !(data instanceof g.a5.b.c_2) &&
                                data.equals(oldData) && !optimizable) {
                            RecalcController.cancelEdit(this.getAppContext(), this);
                            return null;
                        }

                        if (sheet.hasSharedRange() && this.getCurrentSheet() != null) {
                            CalcFactory.forBook(sheets[0].getBook(), null).setChanged(true);
                        }

                        this.applyCellRange(sheet, realRanges, oldDatas[i], 26, false, edit);
                        // A change is recorded only when the book's calc state is flagged as
                        // changed, which shared ranges force just above.
                        if (CalcFactory.forBook(sheets[0].getBook(), null).isChanged()) {
                            RecalcController.recordChange(this, this.getAppContext(), oldData, this.document.getFormulaContext(), ((SheetContent) sheet).sheetIndex, mergeMode, updateMode, data,
                                    data instanceof SheetStorage);
                        }
                        sheet.refreshCellLayout(mergeMode, mergeMode, edit);
                        // Row height is adjusted only for calculated values, and never when the
                        // existing format fixes the height.
                        if (this.isCalcValue(data) && (style2 == null || style2 != null && !style2.heightFixed)) {
                            sheet.adjustRowHeight(mergeMode, updateMode, edit);
                        }
                        sheet.markDirty(2L);
                    }
                }

                edit.end();
                boolean updateArray = true;
                ObjectView editView = this.getSheetModel() != null ? this.getSheetModel().getActiveView() : null;
                // A formula typed into a picture editor whose dependent is a picture object does
                // not update array formulas.
                if (input instanceof g.a5.b.c_2 && editView instanceof PictureCellEditor &&
                        ((g.a5.b.c_2) input).getDependent() instanceof PictureObject) {
                    updateArray = false;
                }

                if (updateArray) {
                    SheetFormulaUtil.applyFormulaToArray(this.getAppContext(), edit, InsertQueue.describeInsertRanges(shortText, targetRanges, 0), this.document.getFormulaContext(), sheets);
                }

                ClipItemFactory.refresh(this.getAppContext());
                FormulaTracer.log(this.getAppContext(), fullText, data);
                succeeded = true;
            } else {
                succeeded = ChangeBuilder.apply(this, sheets, targetRanges, mergeMode, updateMode, data, cellStyle, shortText, edit);
                FormulaWriter.record(this.getAppContext(), fullText, data, 1);
            }

            // Success returns null and failure returns Boolean.FALSE. Refusals earlier return a
            // message key or an error code instead.
            return succeeded ? null : Boolean.valueOf(succeeded);
        } finally {
            AppContext2.setBusy(false);
            setEnabledState(wasEnabled);
            if (sheets != null) {
                for (int i = sheets.length - 1; i >= 0; i--) {
                    sheets[i].setEditMode(4);
                }
            }

            // Pending chart updates are committed only when no main chart editor is registered.
            Document2 chartDocument = getAppContext().getAppState().endUpdate2();
            if (chartDocument != null && getAppContext().getNamed("mainChartEditor") == null) {
                chartDocument.commitChanges();
                getAppContext().getAppState().refreshViews();
                if (chartEditor != null) {
                    chartEditor.refresh();
                }
            }
        }
    }

    // Extends formulas of the neighbouring columns down to a newly filled row.
    private void applyCellRangeUpdate(SheetModel2 sheet, int row, int col, CompoundEdit edit) {
        // Rows 0 to 3 never trigger auto-extension, because there are not enough rows above to
        // show a series.
        if (row < 4) {
            return;
        }
        if (!isSeriesPattern(sheet, row, col)) {
            return;
        }
        CellRange range = createFillRange(sheet, row, col);
        if (!canExtendRange(sheet, row, col, range)) {
            return;
        }
        if (range != null) {
            int startRow = range.getStartRow();
            int startCol = range.getStartCol();
            int endRow = range.getEndRow();
            int endCol = range.getEndCol();
            if (startRow == endRow && startCol == endCol) {
                return;
            }
            Vector ranges = new Vector<>();
            TableStyleManager manager = (TableStyleManager) findEntry(10);
            for (int c = startCol; c <= endCol; ++c) {
                // Only empty neighbour cells in the edited row are filled. The edited column
                // itself is skipped.
                if (c != col && (sheet.getCellObject2(row, c) == null || sheet.getCellObject2(row, c).equals(""))) {
                    int count = 0;
                    for (int r = row - 1; r >= startRow; --r) {
                        // Cells inside a table found by the style manager, or inside a pivot, are
                        // not counted.
                        if (sheet.getCellObject2(r, c) instanceof g.a5.b.c_2 && (manager == null || manager.findCellAt(sheet, r, c, r, c) == null)
                                && SheetInteractions.findPivot(sheet, r, c) == null) {
                            ++count;
                        }
                    }

                    // A neighbour column qualifies only with at least four formula cells counted
                    // above the row. The new range spans that many rows ending just above the
                    // edited row, so a count of 4 at row 20 gives rows 16 to 19.
                    if (count >= 4) {
                        ranges.add(new CellRange(row - count, c, row - 1, c));
                    }
                }
            }
            if (ranges.isEmpty()) {
                return;
            }

            for (CellRange extendedRange : (Vector<CellRange>) ranges) {
                extendedRange.getStartRow();
                int extendedRangeStartCol = extendedRange.getStartCol();
                int extendedRangeEndRow = extendedRange.getEndRow();
                int extendedRangeEndCol = extendedRange.getEndCol();
                if (!canExtendRange(sheet, row, extendedRangeStartCol, extendedRange)) {
                    continue;
                }
                CellStyle2 format = findRepeatedFormat(sheet, row, extendedRangeStartCol, range);
                // The target cell goes through the same edit check as a typed value. A refusal
                // skips that column silently, because showUI is false.
                if (getCellValuesChecked(new SheetModel2[]{sheet}, new CellRange[]{new CellRange(row, extendedRangeStartCol, row, extendedRangeStartCol)}, 26, false) != null) {
                    continue;
                }
                int applied = 1;
                if (FillChecker.canFill(sheet, extendedRange, row, col)) {
                    edit.add(new CellRangeUndo(sheet, row, extendedRangeStartCol, row, extendedRangeStartCol));
                    Object value = sheet.getCellObject2(extendedRangeEndRow, extendedRangeEndCol);
                    if (value instanceof SheetStorage) {
                        g.a5.b.c_2 source = (g.a5.b.c_2) value;
                        if (source.getKind() == 1) {
                            // the formula belongs to an array area: grow that area down to the row
                            int areaIndex = source.getAreaIndex();
                            FormulaArea area = sheet.getFormulaArea(areaIndex);
                            g.a5.b.c_2 copy = (g.a5.b.c_2) ReflectUtil.create("g.a5.b.c", 1);
                            copy.setAreaIndex(areaIndex);
                            copy.setExpression(source.getExpression());
                            CellValueLinker.link(copy, source.getDependent());
                            // The array area only grows. The old area is updated first only when
                            // the row lies past its current end.
                            if (row > area.getEndRow()) {
                                FormulaRangeManager.updateArea((SheetContent) sheet, area.getStartRow(), area.getStartCol(), area, false);
                            }
                            area.setEndRow(Math.max(row, area.getEndRow()));
                            // A dirty area is rebuilt and stored back, then cleared before the
                            // range manager sees the new bounds.
                            if (area.isDirty()) {
                                area.rebuild();
                                sheet.setFormulaArea(areaIndex, area);
                                area.setDirty(false);
                                FormulaRangeManager.updateArea((SheetContent) sheet, area.getStartRow(), area.getStartCol(), area, true);
                            }
                            sheet.setCellObject(row, extendedRangeEndCol, copy);
                        } else {
                            // Cells that are not array formulas get a new series area one row
                            // below the last source cell, built from a clone so the source
                            // expression stays unshared.
                            SeriesFormula formula = new SeriesFormula(sheet, extendedRangeEndRow, extendedRangeEndCol, extendedRangeEndRow + 1, extendedRangeEndCol,
                                    extendedRangeEndRow + 1, extendedRangeEndCol, (SheetStorage) source.clone());
                            formula.setIndex(sheet.addFormulaArea(formula));
                            FormulaRangeManager.updateArea((SheetContent) sheet, extendedRangeEndRow, extendedRangeEndCol, formula, true);
                            SheetStorage result = formula.getFormula();
                            CellValueLinker.link((g.a5.b.c_2) result, formula.getCell().getDependent());
                            sheet.setCellObject(row, extendedRangeEndCol, result);
                        }
                        if (format != null) {
                            sheet.setCellFormat(row, extendedRangeEndCol, format, edit);
                        }
                        notifyCellsChanged(new SheetModel2[]{sheet}, new CellRange[]{new CellRange(row, extendedRangeEndCol, row, extendedRangeEndCol)}, null, 26, false, edit);
                    }
                }
            }
            return;
        }
    }

    private boolean canExtendRange(SheetModel2 sheet, int row, int col, CellRange range) {
        EntryTable table = (EntryTable) findEntry(2);
        // Extension is skipped entirely once entry table 2 holds more than 10000 entries.
        if (table != null && table.getEntries().size() > 10000) {
            return false;
        }
        int startRow = range.getStartRow();
        CellRange merged = sheet.getMergedRegion(row, col);
        // If the edited cell is merged, every row from the range start down to it must be merged
        // with exactly the same column span. Otherwise, none of those rows may be merged at all.
        if (merged != null) {
            int mergedStartCol = merged.getStartCol();
            int mergedEndCol = merged.getEndCol();
            for (int r = startRow; r < row; r++) {
                CellRange other = sheet.getMergedRegion(r, col);
                if (other == null) {
                    return false;
                }
                if (other.getStartCol() != mergedStartCol || other.getEndCol() != mergedEndCol) {
                    return false;
                }
            }
            return true;
        }
        for (int r = startRow; r < row; r++) {
            if (sheet.getMergedRegion(r, col) != null) {
                return false;
            }
        }
        return true;
    }

    // Checks whether the cells above hold values of the same kind as the new one.
    private boolean isSeriesPattern(SheetModel2 sheet, int row, int col) {
        int matchCount = 0;
        int otherCount = 0;
        int marker = -1;
        Object value = sheet.getCellObject2(row, col);
        int kind;
        if (value instanceof Number) {
            kind = 0;
        } else if (value instanceof String) {
            if (isDigits((String) value)) {
                kind = 0;
            } else {
                kind = 1;
            }
        } else {
            if (!(value instanceof SheetStorage)) {
                return false;
            }
            kind = 2;
        }
        // The window runs from five rows above down to the new cell itself, so six cells in all.
        // For row 10 it scans rows 10 down to 5. Rows below 5 scan from row 0.
        int firstRow = row > 4 ? row - 5 : 0;
        for (int r = row; r >= firstRow; r--) {
            Object other = sheet.getCellObject2(r, col);
            if (other != null && !other.equals("")) {
                // Digit-only strings are treated like numbers when counting matches.
                if (kind == 0 && other instanceof Number || other instanceof String && isDigits((String) other)) {
                    matchCount++;
                } else if (kind == 1 && other instanceof String) {
                    matchCount++;
                } else if (kind == 2 && other instanceof SheetStorage) {
                    matchCount++;
                } else {
                    otherCount++;
                }
            } else {
                otherCount++;
            }
        }
        // The scan counts the new cell too. The two counts together are the number of rows
        // scanned, so fewer than 4 means there are too few rows above to form a pattern.
        if (matchCount + otherCount < 4) {
            return false;
        }
        // With exactly four rows scanned (row 3), three must match. With more rows, two matches
        // are enough.
        if (matchCount + otherCount == 4) {
            if (matchCount < 3) {
                return false;
            }
            return true;
        }
        if (matchCount + otherCount > 4) {
            if (matchCount < 2) {
                return false;
            }
            return true;
        }
        return true;
    }

    // Returns the format of the cell above when most cells above share it.
    private CellStyle2 findRepeatedFormat(SheetModel2 sheet, int row, int col, CellRange range) {
        CellStyle2 format = sheet.getEffectiveCellFormat(row - 1, col);
        int firstRow = row > 4 ? row - 5 : 0;
        // The count starts at 1 for the cell directly above. The loop compares the earlier rows
        // against it. For row 10 it checks rows 5 to 8 against row 9, and at least three equal
        // formats (two null formats count as equal) are needed.
        int sameCount = 1;
        for (int r = firstRow; r < row - 1; r++) {
            CellStyle2 other = sheet.getEffectiveCellFormat(r, col);
            if (format == null && other == null) {
                sameCount++;
            } else if (format != null && format.equals(other)) {
                sameCount++;
            }
        }
        if (sameCount >= 3) {
            return format;
        }
        return null;
    }

    private CellRange createFillRange(SheetModel2 sheet, int row, int col) {
        CellRange range = RegionFinder.findRegion(sheet, row, col);
        // The range never extends below the row being edited.
        if (range.getEndRow() > row) {
            range.setEndRow(row);
        }
        // The fill range covers at most five rows ending at the clamped end row. An end row of 12
        // gives rows 8 to 12, and an end row below 4 starts at row 0.
        range.setStartRow(range.getEndRow() >= 4 ? range.getEndRow() - 4 : 0);
        range.setEndCol(sheet.getLastColumn(range.getStartRow()));
        // The start column becomes the first occupied cell to the left of col in the start row. If
        // there is none, it keeps whatever RegionFinder returned.
        for (int c = 0; c < col; c++) {
            if (sheet.getCellObject2(range.getStartRow(), c) != null) {
                range.setStartCol(c);
                break;
            }
        }
        return range;
    }

    public boolean isDigits(String text) {
        // Null or blank text gives false. Only unsigned ASCII digit strings match, so "-3" and
        // "1.5" give false.
        if (text != null && !"".equals(text.trim())) {
            return text.matches("^[0-9]*$");
        }
        return false;
    }
}
