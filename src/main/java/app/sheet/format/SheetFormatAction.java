/*
 * Turns formatting commands into cell-style changes on the current selection: bold, italic, font
 * name and size, underline, colours, text effects, borders, number formats, decimal places,
 * indent, wrap, direction, alternating row fills and clearing. The font and colour setters first
 * send the change to an open in-place cell or chart text editor when there is one. Otherwise a
 * setX method builds a CompoundEdit, calls its applyX partner, ends the edit, hands it to
 * SheetFormulaUtil.applyToSheet under an edit label, and records the step through FormulaWriter.
 * The applyX partner fills a fresh CellStyle2 with only the fields to change. Many setters also
 * call setUpdater with an Object[] whose first element is a code, so update can replay the same
 * command later. The view field must be set before any instance method runs, and pendingFormat is
 * a scratch style that several commands overwrite.
 */
package app.sheet.format;

import app.attrs.RowSpanElement;
import app.chart.style2.NumberUtils2;
import app.common.constants.STR;
import app.doc.util.TextEditor;
import app.dalsavia.CellSyncSender;
import app.format2.CellStyle2;
import app.layout.RangeStyler;
import app.layout.RowAutoFit;
import app.macro.support.FormatAttributes;
import app.macro.support.StyleUtils;
import app.macro.support.record.FormulaWriter;
import app.numfmt.FormatResult;
import app.numfmt.CellTextUtil;
import app.numfmt.NumberFormatter;
import sheet.edit.ActionList;
import app.sheet.edit.CellTextBuilder;
import sheet.edit.CompoundEdit;
import app.sheet.subtotal.AutoFilter;
import app.sheet.view.SheetView;
import app.tablestyle.StyleManager;
import app.task.CellRangeUndo;
import app.task.RangeUndoRecord;
import app.text.layout.CellEditor2;
import emo.chart.control.ChartAccess;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartEditor;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontFileParseKit;
import emo.doors.CellRange;
import emo.doors.DoorData;
import emo.doors.DoorsUtil;
import emo.ebeans.EComboItem;
import emo.interfaces.spreadsheet.ObjectView;
import emo.interfaces.spreadsheet.SheetFlags;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.spreadsheet.Updatable;
import emo.spreadsheet.SheetContent;
import emo.spreadsheet.SheetOps;
import emo.system.AppContext2;
import emo.system.MessageBox;

import java.awt.Color;
import java.math.BigDecimal;
import java.util.Vector;

/**
 * Implements Updatable so the sheet can call update with the argument array a setter registered
 * through setUpdater; update turns the leading integer code back into the matching setter call.
 */
public class SheetFormatAction implements Updatable{

    /**
     * Sheet view that every instance method reads for the active sheet, the selection, the
     * in-place editor and the app context; it stays null after the no-arg constructor until
     * setView is called.
     */
    private SheetView view;

    /**
     * Preset font sizes in ascending order. findAdjacentFontSize runs a binary search over them,
     * so the order must be kept. increaseFontSize and decreaseFontSize rely on 6 to 72 being
     * covered, with 72 as the last entry.
     */
    private float[] fontSizes = new float[] { 1, 2, 3, 4, 5, 5.5f, 6.5f, 7.5f, 8, 9, 10, 10.5f, 11, 12, 14, 16, 18, 20, 22, 24, 26, 28, 36, 48, 72 };

    /**
     * Scratch style that many commands reassign right before applying it. Every use assigns it
     * first, so no value carries over between calls. Several methods declare a local of the same
     * name that hides this field.
     */
    private CellStyle2 pendingFormat;

    /**
     * Leaves view null, so setView must be called before any instance command runs.
     */
    public SheetFormatAction() {}

    /**
     * Binds the commands to the given view from the start.
     */
    public SheetFormatAction(SheetView newView) {
        this.view = newView;
    }

    /**
     * Replaces the view that all later commands read. Styles built earlier are not affected.
     */
    public void setView(SheetView newView) {
        view = newView;
    }

    /**
     * With an in-place editor open, the change goes to that editor and the shared font state is
     * updated. This returns true even when no chart text was reached, and false only when a ready
     * chart has no TextEditor. Otherwise the method needs a non-empty selection and a null result
     * from getCellValues with code 24. It then applies bold as one undoable edit, records it,
     * registers repeat code 1 and returns true. It returns false when either check fails.
     */
    public boolean setBold(boolean on) {
        //在采用就地浮动文本栏编辑时，将单元格中使用加黑/取消加黑。

        if (view.hasInstantBarOpen()) {
            // A cell editor toggles bold on its own text. A chart editor goes through its chart
            // below. Any other editor type only gets the font-state update.
            ObjectView target = view.getActiveEditor();
            if (target instanceof CellEditor2) {
                ((CellEditor2)target).toggleBold(on);
            } else if (target instanceof ChartEditor) {
                // A null chart or one with a negative fill mode is left untouched. A ready chart
                // edits its text through the TextEditor's controller. A chart that is not ready
                // has flag item 3 set directly through ChartAccess.
                ChartControl chart = (ChartControl)((ChartEditor)target).getComponent();
                if (chart != null && chart.getFillMode() >= 0) {
                    if (chart.isReady()) {
                        TextEditor editor = chart.getTransform();
                        if (editor == null) {
                            return false;
                        }
                        editor.getController().setBold(editor, on);
                    } else  ChartAccess.applyFormatFlag(chart, on, 3);
                }
            }
            // Keeps the shared font state in step with the editor, even though no cell style
            // changed on this path.
            view.getAppContext().getFontState().bold = on;
            return true;
        }
        SpreadsheetView spreadsheet = view.getSheet();
        // The selected sheets and ranges are read before the checks and handed unchanged to
        // applyBold and then to applyFontFormat.
        SheetModel2[] models = spreadsheet.getSelectedCells();
        CellRange[] ranges = spreadsheet.getSelectedRanges();

        if (hasSelection()) {
            // Proceeds only when getCellValues with code 24 returns null. Any non-null result
            // leaves the cells unchanged and makes the method return false.
            if (spreadsheet.getCellValues(models, spreadsheet.getSelectedRanges(), 24) == null) {
                // All style changes for this command go into one compound edit. It is ended before
                // applyToSheet registers it under the label, so undo treats the command as a
                // single step.
                CompoundEdit undoBuffer = new CompoundEdit();
                applyBold(spreadsheet, models, ranges, on, undoBuffer);
                undoBuffer.end();
                SheetFormulaUtil.applyToSheet(undoBuffer, spreadsheet, "粗体");
                FormulaWriter.recordBold(spreadsheet.getAppContext().getMainControl(), on);
                // Registers code 1 with the on flag, so update can later replay setBold(on) on
                // whatever is selected then.
                spreadsheet.setUpdater(this, new Object[] { 1, on });
                return true;
            }
        }
        return false;
    }

    
    /**
     * The style carries only the font-style change: fontStyleChange 1 adds bold and 2 removes it,
     * while setFontStyle keeps the style's own italic value. applyFontFormat gets mode 1 and the
     * caller's undo buffer, so ending and registering the edit stays with the caller.
     */
    public void applyBold(SpreadsheetView spreadsheet, SheetModel2[] models, CellRange[] ranges, boolean on, CompoundEdit undoBuffer) {
        CellStyle2 format = new CellStyle2(spreadsheet.getAppContext());
        format.fontStyleSet = true;
        format.fontStyleChange = on ? 1 : 2;
        format.setFontStyle(on, format.italic);
        spreadsheet.applyFontFormat(models, ranges, format, 1, true, false, undoBuffer);
    }

    /**
     * Same flow as setBold but for italic: the not-ready chart flag item is 4 instead of 3, the
     * font state's italic field is updated, and repeat code 2 is registered.
     */
    public boolean setItalic(boolean on) {
        //在采用就地浮动文本栏编辑时，将单元格中使用倾斜/取消倾斜。

        if (view.hasInstantBarOpen()) {
            ObjectView target = view.getActiveEditor();
            if (target instanceof CellEditor2) {
                ((CellEditor2)target).toggleItalic(on);
            } else if (target instanceof ChartEditor) {
                ChartControl chart = (ChartControl)((ChartEditor)target).getComponent();
                if (chart != null && chart.getFillMode() >= 0) {
                    if (chart.isReady()) {
                        TextEditor editor = chart.getTransform();
                        if (editor == null) {
                            return false;
                        }
                        editor.getController().setItalic(editor, on);
                    } else ChartAccess.applyFormatFlag(chart, on, 4);
                }
            }
            // The in-place path reports success after updating the font state, whichever editor
            // type was active.
            view.getAppContext().getFontState().italic = on;
            return true;
        }
        SpreadsheetView spreadsheet = view.getSheet();
        SheetModel2[] models = spreadsheet.getSelectedCells();
        CellRange[] ranges = spreadsheet.getSelectedRanges();

        if (hasSelection()) {
            if (spreadsheet.getCellValues(models, spreadsheet.getSelectedRanges(), 24) == null) {
                CompoundEdit undoBuffer = new CompoundEdit();
                applyItalic(spreadsheet, models, ranges, on, undoBuffer);
                undoBuffer.end();
                SheetFormulaUtil.applyToSheet(undoBuffer, spreadsheet, "斜体");
                FormulaWriter.recordItalic(spreadsheet.getAppContext().getMainControl(), on);
                // Code 2 with the flag lets update replay setItalic on a later selection.
                spreadsheet.setUpdater(this, new Object[] { 2, on });
                return true;
            }
        }
        return false;
    }

    
    /**
     * Counterpart of applyBold: fontStyleChange 3 adds and 4 removes italic, setFontStyle keeps
     * the style's bold value, and applyFontFormat gets mode 2 instead of 1.
     */
    public void applyItalic(SpreadsheetView spreadsheet, SheetModel2[] models, CellRange[] ranges, boolean on, CompoundEdit undoBuffer) {
        CellStyle2 format = new CellStyle2(spreadsheet.getAppContext());
        format.fontStyleSet = true;
        format.fontStyleChange = (on ? 3 : 4);//加为3，取消为4；
        format.setFontStyle(format.bold, on);
        spreadsheet.applyFontFormat(models, ranges, format, 2, true, false, undoBuffer);
    }

    /**
     * The in-place path sends the name to the cell editor or chart text. A chart that is not ready
     * gets the name through applyFormatText item 1 and is then refreshed. The sheet path uses the
     * same selection and getCellValues checks as setBold and records the name for macros. It
     * registers no repeat code, so update cannot replay a font-name change.
     */
    public void setFontName(String name) {
        //在采用就地复合文本项栏编辑时，将单元格中采用新选择的字体名。

        if (view.hasInstantBarOpen()) {
            ObjectView target = view.getActiveEditor();
            if (target instanceof CellEditor2) {
                ((CellEditor2)target).setFontName(name);
            } else if (target instanceof ChartEditor) {
                ChartControl chart = (ChartControl)((ChartEditor)target).getComponent();
                if (chart != null && chart.getFillMode() >= 0) {
                    if (chart.isReady()) {
                        TextEditor editor = chart.getTransform();
                        if (editor == null) {
                            return;
                        }
                        editor.getController().setFontName(editor, name);
                    } else {
                        ChartAccess.applyFormatText(chart, name, 1);
                        // The direct text change is followed by a refresh so the chart redraws
                        // with the new name.
                        ChartAccess.refreshChart(chart);
                    }
                }
            }
            return;
        }
        // Nothing happens on the sheet path when the selection is empty or getCellValues returns
        // non-null; the method has no return value to report this.
        SpreadsheetView spreadsheet = view.getSheet();
        SheetModel2[] models = spreadsheet.getSelectedCells();
        CellRange[] ranges = spreadsheet.getSelectedRanges();
        if (hasSelection()) { 
            if (spreadsheet.getCellValues(models, spreadsheet.getSelectedRanges(), 24) == null) {
                CompoundEdit undoBuffer = new CompoundEdit();
                applyFontName(spreadsheet, models, ranges, name, undoBuffer);
                undoBuffer.end();
                SheetFormulaUtil.applyToSheet(undoBuffer, spreadsheet, "字体");
                FormulaWriter.recordFontName(spreadsheet.getAppContext().getMainControl(), name);
            }

        }
    }

    
    /**
     * When SheetUtils.isLegalName rejects the name, it is also stored as the custom font so the
     * style still carries it.
     */
    public void applyFontName(SpreadsheetView spreadsheet, SheetModel2[] models, CellRange[] ranges, String fontName, CompoundEdit undoBuffer) {
        boolean fontExists = SheetUtils.isLegalName(fontName);

        CellStyle2 format = new CellStyle2(spreadsheet.getAppContext());
        if (!fontExists) {
            //设置字体时，如果本机没有该字体，需要使用自定义字体
            format.customFontSet = true;
            format.customFontName = fontName;
        }

        //因为藏语字体在上面的条件处理中，怎都不会跟自定义字体关联起来，
        //所以在这儿添加一个条件判断作为补充
        if (fontExists && FontFileParseKit.isTibetanFont(fontName)) {
            // A name that passes the check but is a Tibetan font according to FontFileParseKit
            // gets the same custom-font marking as an unknown name.
            format.customFontSet = true;
            format.customFontName = fontName;
        }
        // fontName is always set, whether or not the custom fields were filled. syncFont runs only
        // after both the custom and the plain name are in place.
        format.fontNameSet = true;
        format.fontName = fontName;
        //同步设置自定义字体信息
        format.syncFont();
        // Unlike the other font setters, the second boolean passed to applyFontFormat is true
        // here.
        spreadsheet.applyFontFormat(models, ranges, format, 0, true, true, undoBuffer);
    }

    /**
     * In-place editing goes to the cell editor or chart text. For a chart that is not ready, the
     * font state's underline is set to 1 or 0 and applyFormatColor item 17 gets the same value. On
     * the sheet it skips the getCellValues check and the local CompoundEdit and applies
     * pendingFormat through applyFormatWithLabel, which takes the edit label itself. No repeat
     * code is registered.
     */
    public void setUnderline(boolean on) {
        if (view.hasInstantBarOpen()) {
            ObjectView target = view.getActiveEditor();
            if (target instanceof CellEditor2) {
                ((CellEditor2)target).toggleUnderline(on);
            } else if (target instanceof ChartEditor) {
                ChartControl chart = (ChartControl)((ChartEditor)target).getComponent();
                if (chart != null && chart.getFillMode() >= 0) {
                    if (chart.isReady()) {
                        TextEditor editor = chart.getTransform();
                        if (editor == null) {
                            return;
                        }
                        // Ready chart text gets underline style 1 when on and 0 when off, with a
                        // null colour and final argument 1.
                        editor.getController().setUnderline(editor, on ? 1 : 0, null, -1, null, 1);
                    } else {
                        view.getAppContext().getFontState().underline = on ? 1 : 0;
                        ChartAccess.applyFormatColor(chart, on ? 1 : 0, null, 17);
                    }
                }
            }
            return;
        }
        if (!hasSelection()) {
            return;
        }
        // underlineChange 1 adds and 2 removes. This toolbar toggle uses underline value 2 for on,
        // while setUnderlineStyle passes its argument through unchanged.
        pendingFormat = new CellStyle2(view.getAppContext());
        pendingFormat.underlineChange = on ? 1 : 2;
        pendingFormat.underlineSet = true;
        //设置下画线，如果下画线样式style为0那么为无下画线
        pendingFormat.underline = on ? 2 : 0;
        // Black is set as the underline colour even when removing the underline, and the same
        // style and colour pair is recorded for the macro.
        pendingFormat.underlineColor = Color.black;
        view.getSheet().applyFormatWithLabel(pendingFormat, 0, false, "下划线");
        FormulaWriter.recordUnderline(view.getAppContext(), pendingFormat.underline, pendingFormat.underlineColor);
    }

    
    /**
     * In-place chart text gets the same value. A chart that is not ready goes through
     * applyFormatColor item 17 with no colour. The sheet path follows setBold's checks and
     * registers repeat code 5.
     */
    public void setUnderlineStyle(int value) {
        //在采用就地浮动文本栏编辑时，将单元格中使用所选的下划线样式。

        if (view.hasInstantBarOpen()) {
            ObjectView target = view.getActiveEditor();
            if (target instanceof CellEditor2) {
                ((CellEditor2)target).setUnderlineStyle(value);
            } else if (target instanceof ChartEditor) {
                ChartControl chart = (ChartControl)((ChartEditor)target).getComponent();
                if (chart != null && chart.getFillMode() >= 0) {
                    if (chart.isReady()) {
                        TextEditor editor = chart.getTransform();
                        if (editor == null) {
                            return;
                        }
                        // The controller receives the chosen style with no colour and final
                        // argument 1, the same shape setUnderline uses.
                        editor.getController().setUnderline(editor, value, null, -1, null, 1);
                    } else ChartAccess.applyFormatColor(chart, value, null, 17);
                }
            }
            return;
        }
        SpreadsheetView spreadsheet = view.getSheet();
        SheetModel2[] models = spreadsheet.getSelectedCells();
        CellRange[] ranges = spreadsheet.getSelectedRanges();
        if (hasSelection()) { 
            if (spreadsheet.getCellValues(models, spreadsheet.getSelectedRanges(), 24) == null) {
                CompoundEdit undoBuffer = new CompoundEdit();
                applyUnderlineStyle(spreadsheet, models, ranges, value, undoBuffer);
                undoBuffer.end();
                SheetFormulaUtil.applyToSheet(undoBuffer, spreadsheet, "下划线");
                FormulaWriter.recordUnderline(spreadsheet.getAppContext().getMainControl(), value, null);
                // Code 5 with the integer style lets update call setUnderlineStyle again.
                spreadsheet.setUpdater(this, new Object[] { 5, value });
            }
        }
    }

    
    /**
     * Any non-zero style counts as adding an underline (change 1), and 0 removes it (change 2).
     * underlineColorSet is not set here, so the colour field does not take part in this change.
     */
    public void applyUnderlineStyle(SpreadsheetView spreadsheet, SheetModel2[] models, CellRange[] ranges, int value, CompoundEdit undoBuffer) {
        CellStyle2 format = new CellStyle2(spreadsheet.getAppContext());
        format.underlineChange = value != 0 ? 1 : 2;
        format.underlineSet = true;
        //设置下画线，如果下画线样式style为0那么为无下画线
        format.underline = value;
        spreadsheet.applyFontFormat(models, ranges, format, 0, true, false, undoBuffer);
    }

    /**
     * Sets the underline style and colour together. Ready chart text gets both with final argument
     * 0. A chart that is not ready uses applyFormatColor item 5 and copies the style into the font
     * state. The sheet path mirrors setBold's checks and registers code 3 with both arguments.
     */
    public void setUnderlineColor(int value, Color color) {
        if (view.hasInstantBarOpen()) {
            ObjectView target = view.getActiveEditor();
            if (target instanceof CellEditor2) {
                ((CellEditor2)target).setUnderlineColor(value, color);
            } else if (target instanceof ChartEditor) {
                ChartControl chart = (ChartControl)((ChartEditor)target).getComponent();
                if (chart != null && chart.getFillMode() >= 0) {
                    if (chart.isReady()) {
                        TextEditor editor = chart.getTransform();
                        if (editor == null) {
                            return;
                        }
                        editor.getController().setUnderline(editor, value, color, -1, null, 0);
                    } else {
                        ChartAccess.applyFormatColor(chart, value, color, 5);
                        view.getAppContext().getFontState().underline = value;
                    }
                }
            }
            return;
        }

        SpreadsheetView spreadsheet = view.getSheet();
        SheetModel2[] models = spreadsheet.getSelectedCells();
        CellRange[] ranges = spreadsheet.getSelectedRanges();
        if (hasSelection()) {
            if (spreadsheet.getCellValues(models, spreadsheet.getSelectedRanges(), 24) == null) {
                CompoundEdit undoBuffer = new CompoundEdit();
                applyUnderlineColor(spreadsheet, models, ranges, value, color, undoBuffer);
                undoBuffer.end();
                SheetFormulaUtil.applyToSheet(undoBuffer, spreadsheet, "下划线");
                FormulaWriter.recordUnderline(spreadsheet.getAppContext().getMainControl(), value, color);
                // update casts args[1] to Integer and args[2] to Color for code 3, matching the
                // order built here.
                spreadsheet.setUpdater(this, new Object[] { 3, value, color });
            }

        }
    }

    
    /**
     * Same as applyUnderlineStyle, but the colour is also marked as set. For example, value 2 with
     * Color.red gives underlineChange 1, underline 2 and a red colour. Value 0 removes the
     * underline but still writes the colour.
     */
    public void applyUnderlineColor(SpreadsheetView spreadsheet, SheetModel2[] models, CellRange[] ranges, int value, Color color, CompoundEdit undoBuffer) {
        CellStyle2 format = new CellStyle2(spreadsheet.getAppContext());
        format.underlineChange = value != 0 ? 1 : 2;
        format.underlineSet = true;
        //设置下画线，如果下画线样式style为0那么为无下画线
        format.underline = value;
        format.underlineColorSet = true;
        format.underlineColor = color;
        spreadsheet.applyFontFormat(models, ranges, format, 0, true, false, undoBuffer);
    }

    /**
     * The colour is applied as underline colour. For chart text, when the shared font state shows
     * no underline, the call also switches on style 2; otherwise -1 is passed with the colour. The
     * sheet path uses setBold's checks, records through recordUnderlineColor and registers repeat
     * code 4.
     */
    public void setFontColor(Color color) {
        //在采用就地浮动文本栏编辑时，将单元格中使用所选的下划线颜色。

        if (view.hasInstantBarOpen()) {
            ObjectView target = view.getActiveEditor();
            if (target instanceof CellEditor2) {
                ((CellEditor2)target).setFontColor(color);
            } else if (target instanceof ChartEditor) {
                ChartControl chart = (ChartControl)((ChartEditor)target).getComponent();
                if (chart != null && chart.getFillMode() >= 0) {
                    if (chart.isReady()) {
                        TextEditor editor = chart.getTransform();
                        if (editor == null) {
                            return;
                        }
                        // Only the underline value in the shared font state decides whether the
                        // chart call also switches underlining on.
                        if (view.getAppContext().getFontState().underline == 0) {
                            editor.getController().setUnderline(editor, 2, color, -1, null, 2);
                        } else {
                            editor.getController().setUnderline(editor, -1, color, -1, null, 2);
                        }
                    } else {
                        if (view.getAppContext().getFontState().underline == 0) {
                            ChartAccess.applyFormatColor(chart, 2, color, 5);
                        } else {
                            ChartAccess.applyFormatColor(chart, -1, color, 5);
                        }
                    }
                }
            }
            return;
        }

        SpreadsheetView spreadsheet = view.getSheet();
        SheetModel2[] models = spreadsheet.getSelectedCells();
        CellRange[] ranges = spreadsheet.getSelectedRanges();
        if (hasSelection()) {
            if (spreadsheet.getCellValues(models, spreadsheet.getSelectedRanges(), 24) == null) {
                CompoundEdit undoBuffer = new CompoundEdit();
                applyFontColor(spreadsheet, models, ranges, color, undoBuffer);
                undoBuffer.end();
                SheetFormulaUtil.applyToSheet(undoBuffer, spreadsheet, "下划线");
                // The macro step records only the colour; the underline value added by
                // applyFontColor is not part of it.
                FormulaWriter.recordUnderlineColor(spreadsheet.getAppContext().getMainControl(), color);
                spreadsheet.setUpdater(this, new Object[] { 4, color });
            }
        }
    }

    
    /**
     * The caller's models and ranges are used for the change, but hasStyledCellInSelection
     * inspects the view's current selection.
     */
    public void applyFontColor(SpreadsheetView spreadsheet, SheetModel2[] models, CellRange[] ranges, Color color, CompoundEdit undoBuffer) {
        CellStyle2 format = new CellStyle2(spreadsheet.getAppContext());
        // When no selected cell already has an underline, the style also adds underline 2 with
        // change 1. Otherwise only the colour is changed, and each cell keeps its own underline
        // value.
        if (!hasStyledCellInSelection()) {
            //选定区域里面没有带下划线的单元格时，也要把它们设置上下划线
            //设置为单下划线
            format.underlineChange = 1;
            format.underlineSet = true;
            format.underline = 2;
        }
        format.underlineColorSet = true;
        format.underlineColor = color;
        spreadsheet.applyFontFormat(models, ranges, format, 0, true, false, undoBuffer);
    }

    /**
     * 判定所选区域之中是否有设置了下划线的单元格
     * 
     * @return 若有设置了下划线的单元格，则返回true，否则返回false。
     */
    private boolean hasStyledCellInSelection() {
        // Tests every range of the active sheet's selection list against every selected sheet
        // index and returns at the first underlined cell. An empty selection or no selected sheets
        // gives false. The cost grows with ranges times sheets times cells, because isStyledCell
        // visits each cell.
        SpreadsheetView spreadsheet = view.getSheet();
        int[] indexes = spreadsheet.getSelectedIndices();
        // The selection ranges come from the active sheet only; they are reused for every selected
        // sheet.
        Vector selection = view.getSheet().getActiveSheet().getSelectionList();
        int max = selection.size();
        for (int idx = 0; idx < max; idx++) {
            CellRange range = (CellRange)selection.get(idx);
            int row = range.getStartRow();
            int col = range.getStartColumn();
            int maxRow = range.getEndRow();
            int maxCol = range.getEndColumn();
            for (int i = 0; i < indexes.length; i++) {
                SheetModel2 model = spreadsheet.getSheetByIndex(indexes[i]);
                if (isStyledCell(model, row, col, maxRow, maxCol)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判定工作表model中区域(row, col, maxRow, maxCol)之间是否有设置了下划线的单元格
     * 
     * @param model 要判定的工作表
     * @param row   区域开始行
     * @param col   区域开始列
     * @param maxRow  区域截至行
     * @param maxCol  区域截至列
     * @return 若有设置了下划线的单元格，则返回true，否则返回false
     */
    private boolean isStyledCell(SheetModel2 model, int row, int col, int maxRow, int maxCol) {
        // A null model has no cells to inspect, so it counts as having no underline.
        if (model == null) {
            return false;
        }
        SheetFlags sf = model.getSheet().getSheetFlags();
        // prefix remembers the last style index looked up, so neighbouring cells with the same
        // style are checked once. Indexes below 1 have no style record and are skipped.
        int prefix = -1;
        for (int rc = row; rc <= maxRow; rc++) {
            for (int cc = col; cc <= maxCol; cc++) {
                int fmt = model.resolveIndex(rc, cc);
                if (fmt < 1 || prefix == fmt) {
                    continue;
                }
                CellStyle2 fmtRec = sf.getStyle(fmt);
                // Any positive underline value counts, whatever style number it is.
                if (fmtRec.underline > 0) {
                    return true;
                }
                prefix = fmt;
            }
        }
        return false;
    }

    /**
     * For a ready chart, the combo box supplies the size to the controller, and the box is then
     * set back to the formatted requested size. On the sheet it needs only a non-empty selection.
     * It applies pendingFormat through applyFormat without a local CompoundEdit, records the size,
     * and registers code 7 together with the combo box.
     */
    public void setFontSize(float size, EComboItem box) {
        //在采用就地复合组框栏编辑时，将单元格中采用新选择的字号。

        if (view.hasInstantBarOpen()) {
            ObjectView target = view.getActiveEditor();
            if (target instanceof CellEditor2) {
                ((CellEditor2)target).setNumberFormat(box);
            } else if (target instanceof ChartEditor) {
                ChartControl chart = (ChartControl)((ChartEditor)target).getComponent();
                if (chart != null && chart.getFillMode() >= 0) {
                    if (chart.isReady()) {
                        TextEditor editor = chart.getTransform();
                        if (editor == null) {
                            return;
                        }
                        editor.getController().setFontSize(editor, box);
                        // The box's selected item is replaced after the controller has read it, so
                        // the box shows the requested size.
                        box.setSelectedItem(NumberUtils2.format(size));
                    } else ChartAccess.applyFormatSize(chart, size, 2);
                }
            }
            return;
        }
        if (!hasSelection()) {
            return;
        }
        pendingFormat = new CellStyle2(view.getAppContext());
        pendingFormat.fontSizeSet = true;
        pendingFormat.fontSize = size;
        pendingFormat.syncFont();
        // applyFormat takes only the style; the selected models and ranges are not passed
        // explicitly as in the other font setters.
        view.getSheet().applyFormat(pendingFormat);
        FormulaWriter.recordFontSize(view.getAppContext(), size);
        // Code 7 keeps the combo box reference, so update can pass the same box to setFontSize
        // again.
        view.getSheet().setUpdater(this, new Object[] { 7, size, box });
    }

    
    /**
     * In-place chart text gets the effect through its controller. On the sheet it uses setBold's
     * checks and applies the effect as one edit. It then repaints the view, records the effect and
     * registers code 11.
     */
    public void setTextEffect(int type, boolean on) {
        if (view.hasInstantBarOpen()) {
            ObjectView target = view.getActiveEditor();
            if (target instanceof CellEditor2) {
                ((CellEditor2)target).setIndent(type, on);
            } else if (target instanceof ChartEditor) {
                ChartControl chart = (ChartControl)((ChartEditor)target).getComponent();
                if (chart != null && chart.getFillMode() >= 0) {
                    if (chart.isReady()) {
                        TextEditor editor = chart.getTransform();
                        if (editor == null) {
                            return;
                        }
                        editor.getController().setEffect(editor, type, on);
                    } else {
                        // For a chart that is not ready, types 4 to 11 map to flag items 8 to 15
                        // (type plus 4), so type 7 becomes item 11. Any other type keeps item -1.
                        int itemId = -1;
                        switch (type) {
                            case 4:
                                itemId = 8;
                                break;
                            case 5:
                                itemId = 9;
                                break;
                            case 6:
                                itemId = 10;
                                break;
                            case 7:
                                itemId = 11;
                                break;
                            case 8:
                                itemId = 12;
                                break;
                            case 9:
                                itemId = 13;
                                break;
                            case 10:
                                itemId = 14;
                                break;
                            case 11:
                                itemId = 15;
                                break;
                        }
                        ChartAccess.applyFormatFlag(chart, on, itemId);
                    }
                }
            }
            return;
        }
        SpreadsheetView spreadsheet = view.getSheet();
        SheetModel2[] models = spreadsheet.getSelectedCells();
        CellRange[] ranges = spreadsheet.getSelectedRanges();
        if (hasSelection()) { 
            if (spreadsheet.getCellValues(models, spreadsheet.getSelectedRanges(), 24) == null) {
                // The edit label is special only for types 5 and 6. Every other type falls back to
                // the generic font label.
                String edit = null;
                if (type == 5) {
                    edit = "上标";
                } else if (type == 6) {
                    edit = "下标";
                }
                CompoundEdit undoBuffer = new CompoundEdit();
                applyTextEffect(spreadsheet, models, ranges, type, on, undoBuffer);
                undoBuffer.end();
                SheetFormulaUtil.applyToSheet(undoBuffer, spreadsheet, edit != null ? edit : "字体");
                // The repaint happens after the edit is registered, so the new effect shows before
                // the macro step is written.
                view.repaint();
                FormulaWriter.recordEffect(spreadsheet.getAppContext().getMainControl(), type, on);
                spreadsheet.setUpdater(this, new Object[] { 11, type, on });
            }

        }
    }

    
    /**
     * The type is shifted by 2 before the switch. Caller type 1 lands on case 3, type 4 on strike,
     * 5 on superscript, 6 on subscript and 7 on effect 1. Types 8 and 9 give effects 4 and 8, and
     * 10 and 11 give text cases 1 and 2. Any other type returns before applyFontFormat, leaving
     * the undo buffer untouched.
     */
    public void applyTextEffect(SpreadsheetView spreadsheet, SheetModel2[] models, CellRange[] ranges, int type, boolean on, CompoundEdit undoBuffer) {
        CellStyle2 format = new CellStyle2(spreadsheet.getAppContext());
        type = type + 2;
        switch (type) {
            case 3:
                format.effectSet = true;
                format.effect = on ? 2 : 0;
                if (Color.white.equals(getSelectionFontColor())) {//若选区中的所有单元格的字体为白色，则把字体设置为黑色；
                    format.fontColorSet = true;
                    format.fontColor = Color.black;
                }
                // Case 3 pairs effect value 2 with effect type 2. Case 9 below pairs effect value
                // 1 with effect type 1.
                format.setEffectType((byte)2);
                break;
            case 6:
                format.strikeSet = true;
                format.strike = on ? 2 : 0;
                break;
            case 7:
                //上标
                format.scriptSet = true;
                format.superscript = on;
                format.script = on ? 1 : 0;
                break;
            case 8:
                //下标
                format.scriptSet = true;
                format.subscript = on;
                format.script = on ? 2 : 0;
                break;
            case 9:
                format.effectSet = true;
                format.effect = on ? 1 : 0;
                if (Color.white.equals(getSelectionFontColor())) {//若选区中的所有单元格的字体为白色，则把字体设置为黑色；
                    format.fontColorSet = true;
                    format.fontColor = Color.black;
                }
                format.setEffectType((byte)1);
                break;
            case 10:
                format.effectSet = true;

                // Turning effect 4 on makes an all-black selection white. Turning it off makes an
                // all-white selection black again. A mixed selection keeps its colours, because
                // getSelectionFontColor returns null for it.
                if (on) {
                    format.effect = 4;
                    if (Color.black.equals(getSelectionFontColor())) {//若选区中的所有单元格的字体为黑色，则把字体设置为白色；
                        format.fontColorSet = true;
                        format.fontColor = Color.white;
                    }
                } else {
                    format.effect = 0;
                    if (Color.white.equals(getSelectionFontColor())) {//若选区中的所有单元格的字体为白色，则把字体设置为黑色；
                        format.fontColorSet = true;
                        format.fontColor = Color.black;
                    }
                }
                break;
            case 11:
                format.effectSet = true;

                if (on) {
                    format.effect = 8;
                    if (Color.black.equals(getSelectionFontColor())) {//若选区中的所有单元格的字体为黑色，则把字体设置为白色；
                        format.fontColorSet = true;
                        format.fontColor = Color.white;
                    }
                } else {
                    format.effect = 0;
                    if (Color.white.equals(getSelectionFontColor())) {//若选区中的所有单元格的字体为白色，则把字体设置为黑色；
                        format.fontColorSet = true;
                        format.fontColor = Color.black;
                    }
                }
                break;
            // Cases 12 and 13 write the same textCase field, so switching on one value replaces
            // the other, and switching either off writes 0.
            case 12:
                format.caseSet = true;
                format.textCase = on ? 1 : 0;
                break;
            case 13:
                format.caseSet = true;
                format.textCase = on ? 2 : 0;
                break;
            // Shifted values 4 and 5 (caller types 2 and 3) and anything outside the listed cases
            // end here without any change.
            default:
                return;
        }
        spreadsheet.applyFontFormat(models, ranges, format, 0, true, false, undoBuffer);
    }

    /**
     * Returns the font colour shared by the whole selection, or null when it varies. The reference
     * is the active cell's style colour, or black when the active cell has no style index (below
     * 1). If the active style has no colour, the method returns null at once. Each cell whose
     * style index differs from the active cell's is then compared. Cells with the same index are
     * skipped, because they share the reference style.
     */
    private Color getSelectionFontColor() {
        SpreadsheetView spreadsheet = view.getSheet();
        int[] indexes = spreadsheet.getSelectedIndices();
        Vector selection = spreadsheet.getActiveSheet().getSelectionList();
        int row = spreadsheet.getActiveRow();
        int col = spreadsheet.getActiveColumn();
        // prefix is resolved on the active sheet, but the loop below compares cells of every
        // selected sheet against it.
        int prefix = spreadsheet.getActiveSheet().resolveIndex(row, col);
        SheetFlags sf = spreadsheet.getSheetFlags();
        // Black is the reference when the active cell has no style record, so an unstyled active
        // cell in an all-black selection still reports black.
        Color curColor = Color.black;
        if (prefix >= 1) {
            curColor = sf.getStyle(prefix).fontColor;
            if (curColor == null)
                return null;
        }
        // The active sheet's selection list is reused for every selected sheet index.
        for (int i = 0; i < indexes.length; i++) {
            SheetModel2 model = spreadsheet.getSheetByIndex(indexes[i]);
            int max = selection.size();
            for (int idx = 0; idx < max; idx++) {
                CellRange range = (CellRange)selection.get(idx);
                int startRow = range.getStartRow();
                int maxRow = range.getEndRow();
                int startCol = range.getStartColumn();
                int maxCol = range.getEndColumn();
                row = startRow;
                for (; row <= maxRow; row++) {
                    for (col = startCol; col <= maxCol; col++) {
                        int fmt = model.resolveIndex(row, col);
                        if (fmt != prefix) {
                            CellStyle2 fmtRec = sf.getStyle(fmt);
                            // A missing style record is ignored. A record with a different or null
                            // font colour ends the scan with null.
                            if (fmtRec != null && !curColor.equals(fmtRec.fontColor)) {

                                return null;
                            }
                        }
                    }
                }
            }
        }
        return curColor;
    }

    
    /**
     * Styles outside 0 to 7 fall back to 0, and every style other than 1 also sets inner lines to
     * 0. The style is sent through CellSyncSender before it is written with applySelectionFormat
     * into the caller's edit. Ending and registering that edit is left to the caller.
     */
    public void setBorderStyle(SpreadsheetView spreadsheet, SheetModel2[] models, Vector selection, int style, CompoundEdit edit) {
        if (!hasSelection())
            return;

        if (style < 0 || style > 7) {
            style = 0;
        }
        pendingFormat = new CellStyle2(spreadsheet.getAppContext());
        if (style != 1) {
            //style不为1时，将内框线设置为无
            pendingFormat.innerLineSet = true;
            pendingFormat.innerLine = 0;
        }
        pendingFormat.borderSet = true;
        pendingFormat.borderType = style;

        // Each border and side preset sends its style through CellSyncSender, with a newline
        // separator and the selected sheet indices, before changing the local cells.
        CellSyncSender.sendPlainVectors(spreadsheet, String.valueOf('\n'), spreadsheet.getSelectedIndices(), selection, null, pendingFormat);
        spreadsheet.applySelectionFormat(models, selection, pendingFormat, edit);
    }

    
    /**
     * The public preset wrappers share one pattern. Each builds a CompoundEdit for the selected
     * sheets and the active sheet's selection list and calls the matching Cells method. It then
     * ends the edit, registers it under the cell-format label and records the preset for macros.
     * With no selection the Cells method returns early, and the empty edit is still ended and
     * registered.
     */
    public void applyBorderPreset1() {
        SpreadsheetView spreadsheet = view.getSheet();
        CompoundEdit edit = new CompoundEdit();
        SheetModel2[] models = spreadsheet.getSelectedCells();
        Vector selection = spreadsheet.getActiveSheet().getSelectionList();
        applyBorderPreset1Cells(spreadsheet, models, selection, edit);
        edit.end();
        SheetFormulaUtil.applyToSheet(edit, spreadsheet, "设置单元格格式");
        FormulaWriter.recordBorderPreset1(spreadsheet.getAppContext().getMainControl());
    }

    
    /**
     * Border type 1 only. Unlike presets 0, 2, 5 and 7, inner lines are left as they are, which
     * matches setBorderStyle(1).
     */
    public void applyBorderPreset1Cells(SpreadsheetView spreadsheet, SheetModel2[] models, Vector selection, CompoundEdit edit) {
        if (!hasSelection())
            return;

        CellStyle2 pendingFormat = new CellStyle2(spreadsheet.getAppContext());
        pendingFormat.borderSet = true;
        pendingFormat.borderType = 1;
        CellSyncSender.sendPlainVectors(spreadsheet, String.valueOf('\n'), spreadsheet.getSelectedIndices(), selection, null, pendingFormat);
        spreadsheet.applySelectionFormat(models, selection, pendingFormat, edit);
    }

    
    /**
     * Same wrapper pattern, for border type 2.
     */
    public void applyBorderPreset2() {
        SpreadsheetView spreadsheet = view.getSheet();
        CompoundEdit edit = new CompoundEdit();
        SheetModel2[] models = spreadsheet.getSelectedCells();
        Vector selection = spreadsheet.getActiveSheet().getSelectionList();
        applyBorderPreset2Cells(spreadsheet, models, selection, edit);
        edit.end();
        SheetFormulaUtil.applyToSheet(edit, spreadsheet, "设置单元格格式");
        FormulaWriter.recordBorderPreset2(spreadsheet.getAppContext().getMainControl());
    }

    
    /**
     * Border type 2 with inner lines set to 0, the same style setBorderStyle(2) builds.
     */
    public void applyBorderPreset2Cells(SpreadsheetView spreadsheet, SheetModel2[] models, Vector selection, CompoundEdit edit) {
        if (!hasSelection())
            return;

        CellStyle2 pendingFormat = new CellStyle2(spreadsheet.getAppContext());
        pendingFormat.borderSet = true;
        pendingFormat.borderType = 2;
        pendingFormat.innerLineSet = true;
        pendingFormat.innerLine = 0;
        CellSyncSender.sendPlainVectors(spreadsheet, String.valueOf('\n'), spreadsheet.getSelectedIndices(), selection, null, pendingFormat);
        spreadsheet.applySelectionFormat(models, selection, pendingFormat, edit);
    }

    
    /**
     * Same wrapper pattern, for border type 3.
     */
    public void applyBorderPreset3() {
        SpreadsheetView spreadsheet = view.getSheet();
        CompoundEdit edit = new CompoundEdit();
        SheetModel2[] models = spreadsheet.getSelectedCells();
        Vector selection = spreadsheet.getActiveSheet().getSelectionList();
        applyBorderPreset3Cells(spreadsheet, models, selection, edit);
        edit.end();
        SheetFormulaUtil.applyToSheet(edit, spreadsheet, "设置单元格格式");
        FormulaWriter.recordBorderPreset3(spreadsheet.getAppContext().getMainControl());
    }

    
    /**
     * Border type 3 without touching inner lines. setBorderStyle(3), by contrast, also sets inner
     * lines to 0.
     */
    public void applyBorderPreset3Cells(SpreadsheetView spreadsheet, SheetModel2[] models, Vector selection, CompoundEdit edit) {
        if (!hasSelection())
            return;

        CellStyle2 pendingFormat = new CellStyle2(spreadsheet.getAppContext());
        pendingFormat.borderSet = true;
        pendingFormat.borderType = 3;
        CellSyncSender.sendPlainVectors(spreadsheet, String.valueOf('\n'), spreadsheet.getSelectedIndices(), selection, null, pendingFormat);
        spreadsheet.applySelectionFormat(models, selection, pendingFormat, edit);
    }

    
    /**
     * Same wrapper pattern, for border type 0.
     */
    public void applyBorderPreset0() {
        SpreadsheetView spreadsheet = view.getSheet();
        CompoundEdit edit = new CompoundEdit();
        SheetModel2[] models = spreadsheet.getSelectedCells();
        Vector selection = spreadsheet.getActiveSheet().getSelectionList();
        applyBorderPreset0Cells(spreadsheet, models, selection, edit);
        edit.end();
        SheetFormulaUtil.applyToSheet(edit, spreadsheet, "设置单元格格式");
        FormulaWriter.recordBorderPreset0(spreadsheet.getAppContext().getMainControl());
    }

    
    /**
     * Border type 0 with inner lines set to 0. setBorderStyle produces this style for 0 and for
     * any out-of-range value.
     */
    public void applyBorderPreset0Cells(SpreadsheetView spreadsheet, SheetModel2[] models, Vector selection, CompoundEdit edit) {
        if (!hasSelection())
            return;

        CellStyle2 pendingFormat = new CellStyle2(spreadsheet.getAppContext());
        pendingFormat.borderSet = true;
        pendingFormat.borderType = 0;
        pendingFormat.innerLineSet = true;
        pendingFormat.innerLine = 0;
        CellSyncSender.sendPlainVectors(spreadsheet, String.valueOf('\n'), spreadsheet.getSelectedIndices(), selection, null, pendingFormat);
        spreadsheet.applySelectionFormat(models, selection, pendingFormat, edit);
    }

    
    /**
     * Same wrapper pattern, for border type 5.
     */
    public void applyBorderPreset5() {
        SpreadsheetView spreadsheet = view.getSheet();
        CompoundEdit edit = new CompoundEdit();
        SheetModel2[] models = spreadsheet.getSelectedCells();
        Vector selection = spreadsheet.getActiveSheet().getSelectionList();
        applyBorderPreset5Cells(spreadsheet, models, selection, edit);
        edit.end();
        SheetFormulaUtil.applyToSheet(edit, spreadsheet, "设置单元格格式");
        FormulaWriter.recordBorderPreset5(spreadsheet.getAppContext().getMainControl());
    }

    
    /**
     * Border type 5 with inner lines set to 0. The order in which the fields are set does not
     * matter, since only the finished style is sent.
     */
    public void applyBorderPreset5Cells(SpreadsheetView spreadsheet, SheetModel2[] models, Vector selection, CompoundEdit edit) {
        if (!hasSelection())
            return;

        CellStyle2 pendingFormat = new CellStyle2(spreadsheet.getAppContext());
        pendingFormat.borderSet = true;
        pendingFormat.innerLineSet = true;
        pendingFormat.innerLine = 0;
        pendingFormat.borderType = 5;
        CellSyncSender.sendPlainVectors(spreadsheet, String.valueOf('\n'), spreadsheet.getSelectedIndices(), selection, null, pendingFormat);
        spreadsheet.applySelectionFormat(models, selection, pendingFormat, edit);
    }

    
    /**
     * Same wrapper pattern, for border type 7.
     */
    public void applyBorderPreset7() {
        SpreadsheetView spreadsheet = view.getSheet();
        CompoundEdit edit = new CompoundEdit();
        SheetModel2[] models = spreadsheet.getSelectedCells();
        Vector selection = spreadsheet.getActiveSheet().getSelectionList();
        applyBorderPreset7Cells(spreadsheet, models, selection, edit);
        edit.end();
        SheetFormulaUtil.applyToSheet(edit, spreadsheet, "设置单元格格式");
        FormulaWriter.recordBorderPreset7(spreadsheet.getAppContext().getMainControl());
    }

    
    /**
     * Border type 7 with inner lines set to 0, matching setBorderStyle(7).
     */
    public void applyBorderPreset7Cells(SpreadsheetView spreadsheet, SheetModel2[] models, Vector selection, CompoundEdit edit) {
        if (!hasSelection())
            return;

        CellStyle2 pendingFormat = new CellStyle2(spreadsheet.getAppContext());
        pendingFormat.borderSet = true;
        pendingFormat.innerLineSet = true;
        pendingFormat.innerLine = 0;
        pendingFormat.borderType = 7;
        CellSyncSender.sendPlainVectors(spreadsheet, String.valueOf('\n'), spreadsheet.getSelectedIndices(), selection, null, pendingFormat);
        spreadsheet.applySelectionFormat(models, selection, pendingFormat, edit);
    }

    
    /**
     * Same wrapper pattern for side type 0. Side presets go through their own Cells methods and
     * recorder calls.
     */
    public void applySidePreset0() {
        SpreadsheetView spreadsheet = view.getSheet();
        CompoundEdit edit = new CompoundEdit();
        SheetModel2[] models = spreadsheet.getSelectedCells();
        Vector selection = spreadsheet.getActiveSheet().getSelectionList();
        applySidePreset0Cells(spreadsheet, models, selection, edit);
        edit.end();
        SheetFormulaUtil.applyToSheet(edit, spreadsheet, "设置单元格格式");
        FormulaWriter.recordSidePreset0(spreadsheet.getAppContext().getMainControl());
    }

    
    /**
     * Side presets set only sideSet and sideType. Border and inner-line fields are left out of the
     * style.
     */
    public void applySidePreset0Cells(SpreadsheetView spreadsheet, SheetModel2[] models, Vector selection, CompoundEdit edit) {
        if (!hasSelection())
            return;
        CellStyle2 pendingFormat = new CellStyle2(spreadsheet.getAppContext());
        pendingFormat.sideSet = true;
        pendingFormat.sideType = 0;
        CellSyncSender.sendPlainVectors(spreadsheet, String.valueOf('\n'), spreadsheet.getSelectedIndices(), selection, null, pendingFormat);
        spreadsheet.applySelectionFormat(models, selection, pendingFormat, edit);
    }

    
    /**
     * Same wrapper pattern, for side type 1.
     */
    public void applySidePreset1() {
        SpreadsheetView spreadsheet = view.getSheet();
        CompoundEdit edit = new CompoundEdit();
        SheetModel2[] models = spreadsheet.getSelectedCells();
        Vector selection = spreadsheet.getActiveSheet().getSelectionList();
        applySidePreset1Cells(spreadsheet, models, selection, edit);
        edit.end();
        SheetFormulaUtil.applyToSheet(edit, spreadsheet, "设置单元格格式");
        FormulaWriter.recordSidePreset1(spreadsheet.getAppContext().getMainControl());
    }

    
    /**
     * Side type 1 only, sent and applied like the border presets.
     */
    public void applySidePreset1Cells(SpreadsheetView spreadsheet, SheetModel2[] models, Vector selection, CompoundEdit edit) {
        if (!hasSelection())
            return;

        CellStyle2 pendingFormat = new CellStyle2(spreadsheet.getAppContext());
        pendingFormat.sideSet = true;
        pendingFormat.sideType = 1;
        CellSyncSender.sendPlainVectors(spreadsheet, String.valueOf('\n'), spreadsheet.getSelectedIndices(), selection, null, pendingFormat);
        spreadsheet.applySelectionFormat(models, selection, pendingFormat, edit);
    }

    
    /**
     * Same wrapper pattern, for side type 2.
     */
    public void applySidePreset2() {
        SpreadsheetView spreadsheet = view.getSheet();
        CompoundEdit edit = new CompoundEdit();
        SheetModel2[] models = spreadsheet.getSelectedCells();
        Vector selection = spreadsheet.getActiveSheet().getSelectionList();
        applySidePreset2Cells(spreadsheet, models, selection, edit);
        edit.end();
        SheetFormulaUtil.applyToSheet(edit, spreadsheet, "设置单元格格式");
        FormulaWriter.recordSidePreset2(spreadsheet.getAppContext().getMainControl());
    }

    
    /**
     * Side type 2 only.
     */
    public void applySidePreset2Cells(SpreadsheetView spreadsheet, SheetModel2[] models, Vector selection, CompoundEdit edit) {
        if (!hasSelection())
            return;

        CellStyle2 pendingFormat = new CellStyle2(spreadsheet.getAppContext());
        pendingFormat.sideSet = true;
        pendingFormat.sideType = 2;
        CellSyncSender.sendPlainVectors(spreadsheet, String.valueOf('\n'), spreadsheet.getSelectedIndices(), selection, null, pendingFormat);
        spreadsheet.applySelectionFormat(models, selection, pendingFormat, edit);
    }

    
    /**
     * Same wrapper pattern, for side type 3.
     */
    public void applySidePreset3() {
        SpreadsheetView spreadsheet = view.getSheet();
        CompoundEdit edit = new CompoundEdit();
        SheetModel2[] models = spreadsheet.getSelectedCells();
        Vector selection = spreadsheet.getActiveSheet().getSelectionList();
        applySidePreset3Cells(spreadsheet, models, selection, edit);
        edit.end();
        SheetFormulaUtil.applyToSheet(edit, spreadsheet, "设置单元格格式");
        FormulaWriter.recordSidePreset3(spreadsheet.getAppContext().getMainControl());
    }

    
    /**
     * Side type 3 only.
     */
    public void applySidePreset3Cells(SpreadsheetView spreadsheet, SheetModel2[] models, Vector selection, CompoundEdit edit) {
        if (!hasSelection())
            return;

        CellStyle2 pendingFormat = new CellStyle2(spreadsheet.getAppContext());
        pendingFormat.sideSet = true;
        pendingFormat.sideType = 3;
        CellSyncSender.sendPlainVectors(spreadsheet, String.valueOf('\n'), spreadsheet.getSelectedIndices(), selection, null, pendingFormat);
        spreadsheet.applySelectionFormat(models, selection, pendingFormat, edit);
    }

    /**
     * Switches wrapping on or off without looking for an in-place editor. The edit is registered
     * and recorded even when applyWrapText returned early for lack of a selection.
     */
    public void setWrapText(boolean on) {
        SpreadsheetView spreadsheet = view.getSheet();
        CompoundEdit edit = new CompoundEdit();
        SheetModel2[] models = spreadsheet.getSelectedCells();
        Vector selection = spreadsheet.getActiveSheet().getSelectionList();

        applyWrapText(spreadsheet, models, selection, on, edit);
        edit.end();
        SheetFormulaUtil.applyToSheet(edit, spreadsheet, "自动换行");
        FormulaWriter.recordWrapText(spreadsheet.getAppContext().getMainControl(), on);
        // Code 6 with a Boolean lets update replay setWrapText.
        spreadsheet.setUpdater(this, new Object[] { 6, Boolean.valueOf(on) });
    }

    
    /**
     * The selection Vector is copied into an array for applyFormatCells. The two flags passed are
     * true then false, the reverse of the number-format calls.
     */
    public void applyWrapText(SpreadsheetView spreadsheet, SheetModel2[] models, Vector selection, boolean on, CompoundEdit edit) {
        if (!hasSelection()) {
            return;
        }
        CellStyle2 pendingFormat = new CellStyle2(spreadsheet.getAppContext());
        pendingFormat.wrapSet = true;
        pendingFormat.wrap = (on);
        // The array is sized from the Vector, so toArray fills it in place and the order of the
        // ranges is kept.
        CellRange[] ranges = new CellRange[selection.size()];
        selection.toArray(ranges);
        spreadsheet.applyFormatCells(models, ranges, pendingFormat, true, false, edit);
    }

    /**
     * Runs applyNumberFormat in one edit, registers it under the cell-format label and records the
     * format number. No repeat code is registered.
     */
    public void setNumberFormat(int format) {
        SpreadsheetView spreadsheet = view.getSheet();
        CompoundEdit edit = new CompoundEdit();
        SheetModel2[] models = spreadsheet.getSelectedCells();
        Vector selection = spreadsheet.getActiveSheet().getSelectionList();

        applyNumberFormat(spreadsheet, models, selection, format, edit);
        edit.end();
        SheetFormulaUtil.applyToSheet(edit, spreadsheet, "设置单元格格式");
        FormulaWriter.recordNumberFormat(spreadsheet.getAppContext().getMainControl(), format);
    }

    
    /**
     * 按格式编号给选区设置货币格式。
     * 
     * @param spreadsheet
     * @param models
     * @param selection
     * @param format
     * @param edit
     */
    public void applyNumberFormat(SpreadsheetView spreadsheet, SheetModel2[] models, Vector selection, int format, CompoundEdit edit) {
        if (!hasSelection()) {
            return;
        }
        // Format 8 first applies the named currency style into the same edit, then uses the
        // currency type and code from the application options. Every other format forces type 3
        // and picks a fixed code below.
        if (format == 8) {
            StyleManager man = (StyleManager)spreadsheet.findEntry(1);
            man.applyStyleByName(models, selection, "货币", edit);
        }
        CellStyle2 pendingFormat = new CellStyle2(spreadsheet.getAppContext());
        // The options' type and code are read for every format. Only format 8 and unlisted formats
        // keep the code.
        int fmt = spreadsheet.getAppContext().getMainControl().getOptions().getCurrencyType();
        String fmtCode = spreadsheet.getAppContext().getMainControl().getOptions().getCurrencyCode();
        if (format != 8) {
            fmt = 3;
            switch (format) {
                case 0:
                    fmtCode = "_ [$¥-804]* #,##0.00_ ;_ [$¥-804]* -#,##0.00_ ;_ [$¥-804]* \"-\"??_ ;_ @_ ";
                    break;
                case 1:
                    fmtCode = "_-[$NT$-404]* #,##0.00_-;-[$NT$-404]* #,##0.00_-;_-[$NT$-404]* \"-\"??_-;_-@_-";
                    break;
                case 2:
                    fmtCode = "_-[$$-409]* #,##0.00_ ;_-[$$-409]* -#,##0.00 ;_-[$$-409]* \"-\"??_ ;_-@_ ";
                    break;
                case 3:
                    fmtCode = "_-[$¥-411]* #,##0.00_-;-[$¥-411]* #,##0.00_-;_-[$¥-411]* \"-\"??_-;_-@_-";
                    break;
                case 4:
                    fmtCode = "_-* #,##0.00 [$CHF-100C]_-;-* #,##0.00 [$CHF-100C]_-;_-* \"-\"?? [$CHF-100C]_-;_-@_-";
                    break;
                case 5:
                    fmtCode = "_-[$£-809]* #,##0.00_-;-[$£-809]* #,##0.00_-;_-[$£-809]* \"-\"??_-;_-@_-";
                    break;
                case 6:
                    fmtCode = "_ [$€-2] * #,##0.00_ ;_ [$€-2] * -#,##0.00_ ;_ [$€-2] * \"-\"??_ ;_ @_ ";
                    break;
                case 9:
                    fmtCode = "_-[$¥-804]* #,##0.00_-;-[$¥-804]* #,##0.00_-;_-[$¥-804]* \"-\"??_-;_-@_-";
                    break;
                case 10:
                    fmtCode = "_ * #,##0.00  [$€-1]_-;_ * #,##0.00  [$€-1]-;_ * \"-\"??[$€-1]_- ;_ @_";
                    break;
                // Unlisted formats, such as 7, values of 11 and above, or negatives, keep the
                // options' currency code but still use type 3.
                default:
                    break;
            }
        }
        if (fmtCode.contains("\uffe5")) {
            fmtCode = fmtCode.replaceAll("\uffe5", STR.LOCAL_CURRENCY);
        }

        pendingFormat.numberFormatSet = true;
        pendingFormat.numberFormatType = fmt;
        pendingFormat.numberFormatCode = fmtCode;
        CellRange[] ranges = new CellRange[selection.size()];
        selection.toArray(ranges);
        // Number-format changes pass false then true to applyFormatCells.
        // PictureInserter.recalculateRange then receives the applied style.
        spreadsheet.applyFormatCells(models, ranges, pendingFormat, false, true, edit);
        PictureInserter.recalculateRange(spreadsheet, pendingFormat);
    }

    /**
     * Registers whatever edit buildPercentFormat returns under the cell-format label and records
     * the step. No repeat code is registered.
     */
    public void setPercentFormat() {
        SpreadsheetView spreadsheet = view.getSheet();
        SheetModel2[] models = spreadsheet.getSelectedCells();
        Vector selection = spreadsheet.getActiveSheet().getSelectionList();
        ActionList edit = buildPercentFormat(spreadsheet, models, selection);
        SheetFormulaUtil.applyToSheet(edit, spreadsheet, "设置单元格格式");
        FormulaWriter.recordPercentFormat(spreadsheet.getAppContext().getMainControl());
    }

    
    /**
     * Returns null with no selection. Otherwise it applies the named percentage style and then
     * sets the code 0% with type 6 in the same edit. It ends the edit, refreshes the status
     * display and returns the edit, leaving registration to the caller.
     */
    public ActionList buildPercentFormat(SpreadsheetView spreadsheet, SheetModel2[] models, Vector selection) {
        if (!hasSelection()) {
            return null;
        }
        CellStyle2 cs = new CellStyle2(spreadsheet.getAppContext());
        CellSyncSender.sendPlainVectors(spreadsheet, String.valueOf('\n'), spreadsheet.getSelectedIndices(), spreadsheet.getActiveSheet().getSelectionList(), null, cs);
        // Style manager entry 1 applies named cell styles. The number-format override below goes
        // into the same edit after the named style.
        StyleManager man = (StyleManager)spreadsheet.findEntry(1);
        CompoundEdit edit = new CompoundEdit();
        man.applyStyleByName(models, selection, "百分比", edit);
        //同时把格式码设为0%
        cs.numberFormatSet = true;
        cs.numberFormatCode = "0%";
        cs.numberFormatType = 6;
        CellRange[] ranges = new CellRange[selection.size()];
        selection.toArray(ranges);

        spreadsheet.applyFormatCells(models, ranges, cs, false, true, edit);
        // The edit is ended here, so the caller only registers it.
        edit.end();

        SheetOps.refreshStatus(spreadsheet.getAppContext().getMainControl());
        return edit;
    }

    /**
     * Same pattern as setPercentFormat, using the thousands-separator builder and recorder.
     */
    public void setThousandsSeparator() {
        SpreadsheetView spreadsheet = view.getSheet();
        SheetModel2[] models = spreadsheet.getSelectedCells();
        Vector selection = spreadsheet.getActiveSheet().getSelectionList();
        ActionList edit = buildThousandsSeparator(spreadsheet, models, selection);
        SheetFormulaUtil.applyToSheet(edit, spreadsheet, "设置单元格格式");
        FormulaWriter.recordThousandsSeparator(spreadsheet.getAppContext().getMainControl());
    }

    
    /**
     * Applies only the named thousands-separator style. cs gets no fields of its own and is passed
     * to CellSyncSender and recalculateRange as built.
     */
    public ActionList buildThousandsSeparator(SpreadsheetView spreadsheet, SheetModel2[] models, Vector selection) {
        if (!hasSelection()) {
            return null;
        }
        CellStyle2 cs = new CellStyle2(spreadsheet.getAppContext());
        CellSyncSender.sendPlainVectors(spreadsheet, String.valueOf('\n'), spreadsheet.getSelectedIndices(), spreadsheet.getActiveSheet().getSelectionList(), null, cs);
        StyleManager man = (StyleManager)spreadsheet.findEntry(1);
        CompoundEdit edit = new CompoundEdit();
        // The named style is the only change written to this edit.
        man.applyStyleByName(models, selection, "千位分隔", edit);
        edit.end();
        SheetOps.refreshStatus(spreadsheet.getAppContext().getMainControl());
        PictureInserter.recalculateRange(spreadsheet, cs);
        return edit;
    }

    
    /**
     * Formats the value with the "General" number format.
     * 
     * @param value the value to format.
     * @param f the font used for measuring.
     * @param accurate whether to format accurately.
     * @param style the cell style, may be <code>null</code>.
     * @param width the available width.
     * @return formatted string value.
     */
    private static String formatValue(Object value, CompositeFont f, boolean accurate, CellStyle2 style, int width) {
        // Double values use value type 0 and any other type uses 1, including Long.
        int valueType = 1;
        if (value instanceof Double) {
            valueType = 0;
        }
        // General format at the given width. A non-null style with accurateDisplay gets the full
        // text instead of the width-fitted text.
        FormatResult r = NumberFormatter.formatValue(valueType, value, 0, "General", f, width, accurate);
        if (style != null && style.accurateDisplay) {
            return r.getFullText();
        } else {
            return r.getText();
        }
    }

    /**
     * Adds one decimal place to the selection. The edit is ended, registered and recorded even
     * when there is no selection and nothing was added.
     */
    public void setAutoDecimal() {
        SpreadsheetView spreadsheet = view.getSheet();
        CompoundEdit edit = new CompoundEdit();
        if (hasSelection()) {
            SheetModel2[] models = spreadsheet.getSelectedCells();
            Vector selection = spreadsheet.getActiveSheet().getSelectionList();
            applyAutoDecimalVector(spreadsheet, models, selection, edit);
        }
        edit.end();
        SheetFormulaUtil.applyToSheet(edit, spreadsheet, "设置单元格格式");
        FormulaWriter.recordIncreaseDecimal(spreadsheet.getAppContext().getMainControl());
    }

    
    /**
     * Converts the selection Vector to an array and delegates, so range-based callers and
     * Vector-based callers share one implementation.
     */
    public void applyAutoDecimalVector(SpreadsheetView spreadsheet, SheetModel2[] models, Vector selection,
            CompoundEdit edit) {
        CellRange[] ranges = new CellRange[selection.size()];
        selection.toArray(ranges);
        applyAutoDecimal(spreadsheet, models, ranges, edit);
    }

    
    /**
     * Builds one number format from a single source cell and applies it to all ranges. The source
     * is the numeric cell with the most decimals when every selected cell holds a Long or Double;
     * otherwise it is the active cell. A style whose number-format type is not 0 gets one more
     * decimal in each section. Type 0 or no style gets a code derived from the formatted value. A
     * locked/unlocked scan then sets the two flags for applyFormatCells.
     */
    public void applyAutoDecimal(SpreadsheetView spreadsheet, SheetModel2[] models, CellRange[] ranges,
            CompoundEdit edit) {
        SheetModel2 model = spreadsheet.getActiveSheet();
        // The accuracy option and default font feed formatValue. They are read before the
        // empty-range check even though only the General branch uses them.
        boolean accurate = spreadsheet.getAppContext().getMainControl().getOptions().isAccurate(spreadsheet.getAppContext());
        CompositeFont font = NumberFormatter.getDefaultFont();
        int r = model.getActiveRow();
        int c = model.getActiveColumn();
        // Null or empty ranges leave the edit untouched.
        if (ranges == null || ranges.length == 0) {
            return;
        }
        // With an active auto filter, the command stops when a selected range touches the filter's
        // first row and the active cell is text or empty. Its style must also be missing or of
        // type 0, 4, 5, 7 or 9. The test always uses the active cell, whichever range intersects.
        AutoFilter filter = (AutoFilter)((SheetContent)model).getOperations(10);
        if (filter != null && filter.isActive()) {

            CellStyle2 cs = model.getCellStyle(r, c);
            CellRange fRange = filter.getRange();
            // fr covers only the first row of the filter range, from its first to its last column.
            CellRange fr = new CellRange(fRange.getFirstRow(), fRange.getFirstColumn(), fRange.getFirstRow(), fRange.getLastColumn());
            for (CellRange range : ranges) {
                if (range.intersects(fr)) {
                    Object value = model.getCellValue(r, c);
                    if ((value instanceof String || value == null)
                            && (cs == null || cs.numberFormatType == 0 || cs.numberFormatType == 4 || cs.numberFormatType == 5
                                    || cs.numberFormatType == 7 || cs.numberFormatType == 9)) {
                        return;
                    }
                }
            }
        }
        // isNum ends true only if every cell in every range holds a Long or Double. The first
        // other value, null included, stops all three loops.
        boolean isNum = true;

        for (CellRange range : ranges) {
            int sr = range.getFirstRow();
            int sc = range.getFirstColumn();
            int er = range.getLastRow();
            int ec = range.getLastColumn();
            for (int m = sr; m < er + 1; m++) {
                for (int n = sc; n < ec + 1; n++) {
                    Object value = model.getCellValue(m, n);
                    if (value instanceof Long || value instanceof Double) {
                        isNum = true;
                    } else {
                        isNum = false;
                        break;
                    }
                }
                if (!isNum) {
                    break;
                }
            }
            if (!isNum) {
                break;
            }
        }
        int newR = r;
        int newC = c;
        int maxLen = 0;
        if (isNum) {
            //找出小数位数最多的单元格
            for (CellRange range : ranges) {
                int sr = range.getFirstRow();
                int sc = range.getFirstColumn();
                int er = range.getLastRow();
                int ec = range.getLastColumn();
                for (int m = sr; m < er + 1; m++) {
                    for (int n = sc; n < ec + 1; n++) {
                        Object value = model.getCellValue(m, n);
                        double dv = 0.0D;
                        if (value instanceof Long) {
                            dv = ((Long)value).longValue();
                        } else {
                            dv = ((Double)value).doubleValue();
                        }
                        // Going through String.valueOf keeps the double's short decimal text
                        // rather than its exact binary value, so 0.1 counts as one decimal. A Long
                        // such as 5 becomes 5.0 and also counts as one.
                        BigDecimal bd = new BigDecimal(String.valueOf(dv));
                        String[] num = bd.toString().split("\\.");
                        // Only a strictly longer fraction moves the source cell, so among ties the
                        // first cell in range order wins.
                        if (num.length >= 2 && num[1].length() > maxLen) {
                            maxLen = num[1].length();
                            newR = m;
                            newC = n;
                        }
                    }
                }
            }
        } else {
            newR = model.getActiveRow();
            newC = model.getActiveColumn();
        }
        Object value = model.getCellValue(newR, newC);
        // A SheetStorage value is unwrapped so the General branch formats its payload.
        if (value instanceof SheetStorage) {
            value = ((SheetStorage)value).getPayload();
        }
        pendingFormat = model.getCellStyle(newR, newC);
        // A style whose number-format type is not 0 is worked on as a clone. Types 4, 5, 7, 9 and
        // 10 end the method without applying anything.
        if (pendingFormat != null && pendingFormat.numberFormatType != 0) {
            pendingFormat = (CellStyle2)pendingFormat.clone();
            int curFormat = pendingFormat.numberFormatType;
            if (curFormat == 4 || curFormat == 5 || curFormat == 7 || curFormat == 10 || curFormat == 9) {
                return;
            }
            String formatFlag = pendingFormat.numberFormatCode;
            int moreUsed = 0;
            // moreUsed marks two fixed four-section codes, the second built with
            // STR.LOCAL_CURRENCY. Only for those is the decimal count later compared with the ?
            // run of the third section.
            if (formatFlag.equals("_ * #,##0.00_ ;_ * -#,##0.00_ ;_ * \"-\"??_ ;_ @_ ")
                    || formatFlag.equals("_ " + STR.LOCAL_CURRENCY + "* #,##0.00_ ;_ " + STR.LOCAL_CURRENCY + "* -#,##0.00_ ;_ "
                            + STR.LOCAL_CURRENCY + "* \"-\"??_ ;_ @_ ")) {
                moreUsed = 1;
            }
            StringBuffer buffer = new StringBuffer();
            // splitSections yields the ;-separated sections. A null result is treated as one
            // section holding the whole code.
            String[] subFormat = CellTextUtil.splitSections(formatFlag);
            if (subFormat == null) {
                subFormat = new String[1];
                subFormat[0] = pendingFormat.numberFormatCode;
            }
            for (int m = 0; m < subFormat.length; m++) {
                formatFlag = subFormat[m];
                // end is the index of the first ], or -1, so bracketed prefixes are skipped when
                // searching for digits. A section with no 0 after that point but a [ before the ]
                // is split. The text before [ is edited and the bracketed tail is appended again,
                // so 0[Red] becomes 0.0[Red]. A section with no 0 at all is left unchanged.
                int end = formatFlag.indexOf(']');
                String rightPart = "";
                int count = 1;
                if (formatFlag.indexOf('0', end) == -1) {
                    if (end < 0) {
                        continue;
                    }
                    int left = formatFlag.indexOf('[');
                    if (left < 0 || left > end) {
                        continue;
                    }
                    rightPart = formatFlag.substring(left);
                    formatFlag = formatFlag.substring(0, left);
                    count = 0;
                    end = -1;
                }
                buffer.setLength(0);
                if (formatFlag.equals("0E+00")) {
                    subFormat[m] = "0.0E+00";
                } else {
                    // Without a dot, each run of zeros gets .0 after its last 0, so #,##0 becomes
                    // #,##0.0. With a dot, a 0 is added right after each dot, so 0.00 becomes
                    // 0.000 and [Red]0.00 becomes [Red]0.000.
                    if (formatFlag.indexOf('.', end) == -1) {
                        while ((end = formatFlag.indexOf('0', end)) != -1) {
                            //找到这一串0的末尾，在其后加上".0"
                            for (int n = end; n < formatFlag.length(); n++) {
                                if (!formatFlag.substring(n, n + 1).equals("0")) {
                                    end = n - 1;
                                    break;
                                }
                                if (n == formatFlag.length() - 1) {
                                    end = n;
                                }
                            }
                            buffer = buffer.append(formatFlag.substring(0, end + 1).concat(".0"));
                            formatFlag = formatFlag.substring(end + 1, formatFlag.length());
                        }
                    } else {
                        while ((end = formatFlag.indexOf('.', end)) != -1) {
                            buffer = buffer.append(formatFlag.substring(0, end + 1).concat("0"));
                            formatFlag = formatFlag.substring(end + 1, formatFlag.length());
                        }
                    }
                    buffer = buffer.append(formatFlag);
                    if (count == 0) {
                        buffer = buffer.append(rightPart);
                    }
                    subFormat[m] = buffer.toString();
                }
            }

            // A fresh style is built so that only number-format fields are applied. The original
            // type is kept and the sections are joined again with ;.
            pendingFormat = new CellStyle2(spreadsheet.getAppContext());
            pendingFormat.numberFormatSet = true;
            pendingFormat.numberFormatType = curFormat;
            switch (subFormat.length) {
                case 1:
                    pendingFormat.numberFormatCode = subFormat[0];
                    break;
                case 2:
                    pendingFormat.numberFormatCode = subFormat[0] + ";" + subFormat[1];
                    break;
                case 3:
                    pendingFormat.numberFormatCode = subFormat[0] + ";" + subFormat[1] + ";" + subFormat[2];
                    break;
                case 4:
                    pendingFormat.numberFormatCode = subFormat[0] + ";" + subFormat[1] + ";" + subFormat[2] + ";" + subFormat[3];
                    // For the marked four-section codes, the digit count after 0. in the first
                    // section is compared with the length of the ? run in the third. If they
                    // differ, the type becomes 11. For example, 0.00 grown to 0.000 against ??
                    // gives 3 versus 2.
                    if (moreUsed == 1) {
                        int first = subFormat[0].indexOf("0.");
                        int last = subFormat[2].indexOf("?");
                        if (last != -1) {
                            String rightPart = subFormat[2].substring(last, subFormat[2].lastIndexOf("?") + 1);
                            int lastZero = subFormat[0].lastIndexOf("0");
                            if (subFormat[0].substring(first + 2, lastZero + 1).length() != rightPart.length()) {
                                pendingFormat.numberFormatType = 11;
                            }
                        }
                    }
                    break;
                // With more than four sections, the code becomes formatFlag, the text left in that
                // variable after the section loop.
                default:
                    pendingFormat.numberFormatCode = formatFlag;
                    break;
            }
        } else {
            // With type 0 or no style, only a Long or Double in the source cell can be formatted.
            // Anything else ends the command without a change.
            if (!(value instanceof Long) && !(value instanceof Double)) {
                return;
            }
            // Formats the value as General at width 500 to find how many decimals it currently
            // shows.
            String valueText = formatValue(value, font, accurate, pendingFormat, 500);
            StringBuffer buffer = new StringBuffer("0.0");
            pendingFormat = new CellStyle2(spreadsheet.getAppContext());
            pendingFormat.numberFormatSet = true;
            pendingFormat.numberFormatType = 1;
            // Scientific text gives type 8 and code 0.0E+00, plus one extra 0 per shown decimal,
            // capped at 10. For example, 1.23E+15 shows two decimals, so two zeros are inserted
            // after the dot, giving 0.000E+00.
            if (valueText.contains("E")) {
                buffer.setLength(0);
                buffer.append("0.0E+00");
                //最多显示10位小数
                pendingFormat.numberFormatType = 8;
                if (valueText.indexOf('.') != -1) {
                    int decLen = valueText.indexOf('E') - valueText.indexOf('.') - 1;
                    decLen = decLen > 10 ? 10 : decLen;
                    while (decLen-- > 0) {
                        buffer.insert(valueText.indexOf('.') + 1, "0");
                    }
                }
                pendingFormat.numberFormatCode = buffer.toString();
            } else {
                //末尾加1位小数,最多显示10位
                if (value instanceof Double) {
                    // A Double shown with decimals gets one extra 0 per shown decimal, so 3.14
                    // gives 0.000. The cap keeps the result at 10 decimals or fewer. A Long, or a
                    // Double shown without a dot, keeps 0.0.
                    if (valueText.indexOf('.') != -1) {
                        int intLen = valueText.length() - valueText.indexOf('.');
                        intLen = intLen > 10 ? 10 : intLen;
                        for (int i = 0; i < intLen - 1; i++)
                            buffer.append("0");
                    }
                }
                // The non-scientific code is stored with type 11.
                pendingFormat.numberFormatCode = buffer.toString();
                pendingFormat.numberFormatType = 11;
            }
        }

        // effectiveCurrent becomes true if any scanned cell's style is locked. effectiveNext
        // becomes true if any cell is unlocked or has no style. The scan stops as soon as both are
        // true.
        boolean effectiveCurrent = false;
        boolean effectiveNext = false;
        for (CellRange range : ranges) {
            int startRow = range.getFirstRow();
            int startCol = range.getFirstColumn();
            int maxRow = range.getLastRow();
            int maxCol = range.getLastColumn();
            // The scan is bounded by findRow and findColumn for the range, each clamped to the
            // range's end, so rows and columns past those results are not visited.
            int lastRow = model.findRow(startCol, maxCol);
            int lastCol = model.findColumn(startRow, maxRow);
            lastRow = lastRow > maxRow ? maxRow : lastRow;
            lastCol = lastCol > maxCol ? maxCol : lastCol;
            for (int row = startRow; row < lastRow + 1; row++) {
                for (int col = startCol; col < lastCol + 1; col++) {
                    CellStyle2 cs = model.getCellStyle(row, col);
                    if (cs != null && cs.locked) {
                        effectiveCurrent = true;
                    } else {
                        effectiveNext = true;
                    }
                    if (effectiveCurrent && effectiveNext)
                        break;
                }
                if (effectiveCurrent && effectiveNext)
                    break;
            }
            if (effectiveCurrent && effectiveNext)
                break;
        }
        // The two scanned flags replace the fixed true/false pairs that the other commands pass to
        // applyFormatCells.
        spreadsheet.applyFormatCells(models, ranges, pendingFormat, effectiveCurrent, effectiveNext, edit);
        PictureInserter.recalculateRange(spreadsheet, pendingFormat);
    }

    /**
     * Removes one decimal place. Like setAutoDecimal, it ends, registers and records the edit even
     * with no selection.
     */
    public void setDecimalDecrease() {
        SpreadsheetView spreadsheet = view.getSheet();
        CompoundEdit edit = new CompoundEdit();
        if (hasSelection()) {
            SheetModel2[] models = spreadsheet.getSelectedCells();
            Vector selection = spreadsheet.getActiveSheet().getSelectionList();
            applyDecimalDecrease(spreadsheet, models, selection, edit);
        }
        edit.end();
        SheetFormulaUtil.applyToSheet(edit, spreadsheet, "设置单元格格式");
        FormulaWriter.recordDecreaseDecimal(spreadsheet.getAppContext().getMainControl());
    }

    
    /**
     * Uses the active cell alone as its source, unlike applyAutoDecimal, which looks for the cell
     * with the most decimals. The auto-filter check is the same. A style whose type is not 0 has
     * one digit removed per section. Type 0 or no style gets a code derived from the value shown
     * at the column width minus 5. The result goes through CellSyncSender and applySelectionFormat
     * rather than applyFormatCells.
     */
    public void applyDecimalDecrease(SpreadsheetView spreadsheet, SheetModel2[] models, Vector selection,
            CompoundEdit edit) {
        SheetModel2 model = spreadsheet.getActiveSheet();
        StringBuffer buffer = new StringBuffer();
        int r = model.getActiveRow();
        int c = model.getActiveColumn();
        Object value = model.getCellValue(r, c);
        boolean accurate = spreadsheet.getAppContext().getMainControl().getOptions().isAccurate(spreadsheet.getAppContext());
        CompositeFont font = NumberFormatter.getDefaultFont();

        CellRange range = null;
        AutoFilter filter = (AutoFilter)((SheetContent)model).getOperations(10);
        if (filter != null && filter.isActive()) {

            CellStyle2 cs = model.getCellStyle(r, c);
            int max = selection.size();
            CellRange fRange = filter.getRange();
            CellRange fr = new CellRange(fRange.getFirstRow(), fRange.getFirstColumn(), fRange.getFirstRow(), fRange.getLastColumn());
            for (int i = 0; i < max; i++) {
                range = (CellRange)selection.elementAt(i);
                if (range.intersects(fr)) {
                    Object cellValue = model.getCellValue(r, c);
                    if ((cellValue instanceof String || cellValue == null)
                            && (cs == null || cs.numberFormatType == 0 || cs.numberFormatType == 4 || cs.numberFormatType == 5
                                    || cs.numberFormatType == 7 || cs.numberFormatType == 9)) {
                        return;
                    }
                }
            }
        }
        // The cell's own style object is only read here. A fresh style is built before anything is
        // applied.
        pendingFormat = model.getCellStyle(r, c);
        if (value instanceof SheetStorage) {
            value = ((SheetStorage)value).getPayload();
        }

        if (pendingFormat != null && pendingFormat.numberFormatType != 0) {
            int curFormat = pendingFormat.numberFormatType;
            // Same list of type numbers that stop applyAutoDecimal.
            if (curFormat == 4 || curFormat == 5 || curFormat == 7 || curFormat == 10 || curFormat == 9) {
                return;
            }
            int moreUsed = 0;
            if (pendingFormat.numberFormatCode.equals("_ * #,##0.00_ ;_ * -#,##0.00_ ;_ * \"-\"??_ ;_ @_ ")
                    || pendingFormat.numberFormatCode.equals("_ " + STR.LOCAL_CURRENCY + "* #,##0.00_ ;_ " + STR.LOCAL_CURRENCY + "* -#,##0.00_ ;_ " + STR.LOCAL_CURRENCY
                            + "* \"-\"??_ ;_ @_ ")) {
                moreUsed = 1;
            }

            // Sections are split as in applyAutoDecimal. A null result becomes a single section
            // holding the whole code.
            String[] subFormat = CellTextUtil.splitSections(pendingFormat.numberFormatCode);
            if (subFormat == null) {
                subFormat = new String[1];
                subFormat[0] = pendingFormat.numberFormatCode;
            }
            for (int m = 0; m < subFormat.length; m++) {
                String fingle = subFormat[m];
                int end = fingle.indexOf(']');
                String rightPart = "";
                int count = 1;
                // A section with no dot after end loses a trailing [..] part for editing. Since
                // the remaining text still has no dot, such sections end up unchanged.
                if (fingle.indexOf('.', end) == -1) {
                    if (end < 0) {
                        continue;
                    }
                    int left = fingle.indexOf('[');
                    if (left < 0 || left > end) {
                        continue;
                    }
                    rightPart = fingle.substring(left);
                    fingle = fingle.substring(0, left);
                    count = 0;
                    end = -1;
                }
                int dot = fingle.indexOf('.', end);
                if (dot != -1) {
                    // 0.0E+00 drops to 0E+00 and sets type 11. The break leaves any later sections
                    // unedited.
                    if (dot == 1 && fingle.equals("0.0E+00")) {
                        subFormat[m] = "0E+00";
                        curFormat = 11;
                        break;
                    }
                    buffer.setLength(0);
                    // A single decimal (.0 but not .00) drops the dot and that zero, so 0.0
                    // becomes 0. With more decimals, one zero after the dot is removed, so 0.00
                    // becomes 0.0.
                    if (fingle.indexOf(".0") != -1 && fingle.indexOf(".00") == -1) {
                        while (fingle.indexOf(".0") != -1) {
                            buffer = buffer.append(fingle.substring(0, dot));
                            fingle = fingle.substring(dot + 2, fingle.length());
                        }
                    } else {
                        while (fingle.indexOf(".0") != -1) {
                            buffer = buffer.append(fingle.substring(0, dot + 1));
                            fingle = fingle.substring(dot + 2, fingle.length());
                        }
                    }
                    buffer = buffer.append(fingle);
                    if (count == 0) {
                        buffer = buffer.append(rightPart);
                    }
                    subFormat[m] = buffer.toString();
                }
            }
            // Only number-format fields go into the new style, with the current type or 11 from
            // the scientific case.
            pendingFormat = new CellStyle2(spreadsheet.getAppContext());
            pendingFormat.numberFormatSet = true;
            pendingFormat.numberFormatType = curFormat;
            switch (subFormat.length) {
                case 1:
                    pendingFormat.numberFormatCode = subFormat[0];
                    break;
                case 2:
                    pendingFormat.numberFormatCode = subFormat[0] + ";" + subFormat[1];
                    break;
                case 3:
                    pendingFormat.numberFormatCode = subFormat[0] + ";" + subFormat[1] + ";" + subFormat[2];
                    break;
                case 4:
                    pendingFormat.numberFormatCode = subFormat[0] + ";" + subFormat[1] + ";" + subFormat[2] + ";" + subFormat[3];
                    // Same first-section versus third-section comparison as in applyAutoDecimal,
                    // switching to type 11 when the counts differ.
                    if (moreUsed == 1) {
                        int frist = subFormat[0].indexOf("0.");
                        int last = subFormat[2].indexOf("?");
                        if (last != -1) {
                            String rightPart = subFormat[2].substring(last, subFormat[2].lastIndexOf("?") + 1);
                            String leftPart;
                            if (frist != -1) {
                                int lastZero = subFormat[0].lastIndexOf("0");
                                leftPart = subFormat[0].substring(frist + 2, lastZero + 1);
                            } else {
                                int zero = subFormat[0].indexOf("0");
                                leftPart = subFormat[0].substring(zero + 2, zero + 1);
                            }

                            if (!(leftPart.length() == rightPart.length())) {
                                pendingFormat.numberFormatType = 11;

                            }
                        }
                    }
                    break;

            }

        } else {
            // With type 0 or no style, the source cell must hold a Double or Long. Text or an
            // empty cell ends the command unchanged.
            if (!(value instanceof Double) && !(value instanceof Long)) {
                return;
            }
            // format keeps the original style, possibly null, so formatValue can still see its
            // accurateDisplay flag.
            CellStyle2 format = pendingFormat;
            pendingFormat = new CellStyle2(spreadsheet.getAppContext());
            pendingFormat.numberFormatSet = true;
            pendingFormat.numberFormatType = 1;
            // The width is the active column's width minus 5, so the shown decimal count follows
            // what fits in the cell. Text without a dot ends the command.
            String valueText = formatValue(value, font, accurate, format, model.getColumnWidthAt(c) - 5);

            if (valueText.indexOf('.') == -1) {
                return;
            }
            // Scientific text with one shown decimal gives 0E+00, and two give 0.0E+00. n above 2
            // gives 0.0E+00 with n minus 2 more zeros after the dot, so n minus 1 decimals, with n
            // capped at 10.
            if (valueText.contains("E")) {
                int decLen = valueText.indexOf('E') - valueText.indexOf('.') - 1;
                decLen = decLen > 10 ? 10 : decLen;//最多显示10位
                if (decLen == 1)
                    buffer.append("0E+00");
                else if (decLen != 2) {
                    buffer.append("0.0E+00");
                    int pos = valueText.indexOf('.') + 1;
                    int zeros = decLen - 2;
                    while (zeros-- > 0)
                        buffer.insert(pos, 0);
                } else
                    buffer.append("0.0E+00");
            } else {
                // For plain text a Long ends the command. A Double shown with d decimals gets d
                // minus 1, so 3.14 gives 0.0 and 3.1 gives 0.
                if (value instanceof Long)
                    return;
                //指定小数位数
                int decLen = valueText.length() - valueText.indexOf('.');
                decLen = decLen > 10 ? 10 : decLen;//最多显示10位
                if (decLen != 2) {
                    buffer.append("0.");
                    for (int j = 0; j < decLen - 2; j++)
                        buffer.append("0");
                } else {
                    buffer.append("0");
                }
            }
            pendingFormat.numberFormatCode = buffer.toString();
        }

        // Unlike applyAutoDecimal, the result is sent through CellSyncSender and written with
        // applySelectionFormat into the caller's edit.
        CellSyncSender.sendPlainVectors(spreadsheet, String.valueOf('\n'), spreadsheet.getSelectedIndices(), spreadsheet.getActiveSheet().getSelectionList(), null, pendingFormat);
        spreadsheet.applySelectionFormat(models, selection, pendingFormat, edit);
        PictureInserter.recalculateRange(spreadsheet, pendingFormat);
    }

    /**
     * Steps the font size up through fontSizes, starting from the active cell's style. Sizes below
     * 6 jump to 6, 72 and above stop, and anything else moves to the next larger preset: 10.5 goes
     * to 11, and 13 goes to 14. After applying, the shared font state and font panel are updated,
     * the size is recorded and code 9 is registered with the new absolute size.
     */
    public void increaseFontSize() {
        if (!hasSelection()) {
            return;
        }

        // While an in-place editor is open, only a cell editor is acted on, through
        // enableWrapText. A chart editor gets nothing.
        if (view.hasInstantBarOpen()) {
            ObjectView target = view.getActiveEditor();
            if (target instanceof CellEditor2) {
                ((CellEditor2)target).enableWrapText();
            }
            return;
        }

        SpreadsheetView spreadsheet = view.getSheet();
        SheetModel2[] models = spreadsheet.getSelectedCells();
        CellRange[] ranges = spreadsheet.getSelectedRanges();
        // A non-null getCellValues result with code 24 stops the command, the same check setBold
        // uses.
        if (spreadsheet.getCellValues(models, ranges, 24) != null) {
            //受保护时不处理
            return;
        }

        int row = spreadsheet.getActiveRow();
        int col = spreadsheet.getActiveColumn();
        // Only the active cell's style decides the new size, and applyFormat gives the whole
        // selection that one size.
        CellStyle2 fmt = spreadsheet.getActiveSheet().getCellStyle(row, col);
        if (fmt == null) {
            fmt = new CellStyle2(spreadsheet.getAppContext());
        } else {
            fmt = (CellStyle2)fmt.clone();
        }
        float fontSize = fmt.fontSize;
        // A style size below 6, including a zero in a fresh style, is raised straight to 6 and
        // skips the preset search.
        if (fontSize < 6) {
            fontSize = 6;
        } else if (fmt.fontSize >= 72) {
            return;
        } else {
            fontSize = findAdjacentFontSize(fmt.fontSize, true);
        }
        CellStyle2 newFormat = new CellStyle2(spreadsheet.getAppContext());
        newFormat.fontSizeSet = true;
        newFormat.fontSize = fontSize;
        spreadsheet.applyFormat(newFormat);
        // The font state and panel are set to the new size so the toolbar matches the cells.
        view.getAppContext().getFontState().fontSize = fontSize;
        view.getAppContext().getFontPanel().refresh();
        FormulaWriter.recordFontSize(spreadsheet.getAppContext().getMainControl(), fontSize);
        // Code 9 stores the resulting size, not the step, so update reapplies that exact size.
        spreadsheet.setUpdater(this, new Object[] { 9, Float.valueOf(fontSize) });
    }

    /**
     * Mirror of increaseFontSize. A size of 6 or less stops, a size above 72 drops to 72, and
     * anything else moves to the next smaller preset: 11 goes to 10.5, and 13 goes to 12. A cell
     * editor gets disableWrapText, and code 10 is registered.
     */
    public void decreaseFontSize() {
        if (!hasSelection()) {
            return;
        }
        if (view.hasInstantBarOpen()) {
            ObjectView target = view.getActiveEditor();
            if (target instanceof CellEditor2) {
                ((CellEditor2)target).disableWrapText();
            }
            return;
        }
        SpreadsheetView spreadsheet = view.getSheet();
        SheetModel2[] models = spreadsheet.getSelectedCells();
        CellRange[] ranges = spreadsheet.getSelectedRanges();
        if (spreadsheet.getCellValues(models, ranges, 24) != null) {
            //受保护时不处理
            return;
        }

        int row = spreadsheet.getActiveRow();
        int col = spreadsheet.getActiveColumn();
        CellStyle2 fmt = spreadsheet.getActiveSheet().getCellStyle(row, col);
        if (fmt == null) {
            fmt = new CellStyle2(spreadsheet.getAppContext());
        } else {
            fmt = (CellStyle2)fmt.clone();
        }
        float fontSize = fmt.fontSize;
        // A size of exactly 6 already stops here, so findAdjacentFontSize only sees sizes above 6
        // from this method.
        if (fontSize <= 6) {
            return;
        } else if (fmt.fontSize > 72) {
            fontSize = 72;
        } else {
            fontSize = findAdjacentFontSize(fmt.fontSize, false);
        }
        CellStyle2 newFormat = new CellStyle2(spreadsheet.getAppContext());
        newFormat.fontSizeSet = true;
        newFormat.fontSize = fontSize;
        spreadsheet.applyFormat(newFormat);
        view.getAppContext().getFontState().fontSize = fontSize;
        view.getAppContext().getFontPanel().refresh();
        FormulaWriter.recordFontSize(spreadsheet.getAppContext().getMainControl(), fontSize);
        // Like code 9, code 10 carries the absolute size that was applied.
        spreadsheet.setUpdater(this, new Object[] { 10, Float.valueOf(fontSize) });
    }

    /**
     * Chart text receives the colour through setTextColor, or applyFormatColor item 16 when the
     * chart is not ready. The sheet path follows setBold's checks, records through recordFontColor
     * and registers code 8.
     */
    public void setBackgroundColor(Color color) {
        if (view.hasInstantBarOpen()) {
            ObjectView target = view.getActiveEditor();
            if (target instanceof CellEditor2) {
                ((CellEditor2)target).setBackgroundColor(color);
            } else if (target instanceof ChartEditor) {
                ChartControl chart = (ChartControl)((ChartEditor)target).getComponent();
                if (chart != null && chart.getFillMode() >= 0) {
                    if (chart.isReady()) {
                        TextEditor editor = chart.getTransform();
                        if (editor == null) {
                            return;
                        }
                        // Ready chart text gets the colour through its controller's setTextColor.
                        editor.getController().setTextColor(editor, color);
                    } else {
                        ChartAccess.applyFormatColor(chart, -1, color, 16);
                    }
                }
            }
            return;
        }

        SpreadsheetView spreadsheet = view.getSheet();
        SheetModel2[] models = spreadsheet.getSelectedCells();
        CellRange[] ranges = spreadsheet.getSelectedRanges();
        if (hasSelection()) {
            if (spreadsheet.getCellValues(models, spreadsheet.getSelectedRanges(), 24) == null) {
                CompoundEdit undoBuffer = new CompoundEdit();
                applyBackgroundColor(spreadsheet, models, ranges, color, undoBuffer);
                undoBuffer.end();
                SheetFormulaUtil.applyToSheet(undoBuffer, spreadsheet, "字体");
                FormulaWriter.recordFontColor(spreadsheet.getAppContext().getMainControl(), color);
                spreadsheet.setUpdater(this, new Object[] { 8, color });
            }

        }

    }

    
    /**
     * Only the font colour field is set and marked, so applyFontFormat changes nothing else in the
     * cells' styles.
     */
    public void applyBackgroundColor(SpreadsheetView spreadsheet, SheetModel2[] models, CellRange[] ranges, Color color,
            CompoundEdit undoBuffer) {
        CellStyle2 format = new CellStyle2(spreadsheet.getAppContext());
        format.fontColorSet = true;
        format.fontColor = color;
        spreadsheet.applyFontFormat(models, ranges, format, 0, true, false, undoBuffer);
    }

    /**
     * When macro recording is on, the editor content's format is captured before the change. It is
     * then passed with the width to buildFormat afterwards for the recorded step. The change
     * itself goes through applyIndent in one edit, and code 0 is registered.
     */
    public void setIndent(int width) {
        FormatAttributes uf = null;
        if (view.getAppContext().isRecording()) {
            Object o2 = view.getEditTarget().getEditor().getContent();
            uf = StyleUtils.captureFormat(o2, 268435479, 0);
        }

        SpreadsheetView spreadsheet = view.getSheet();
        SheetModel2[] models = spreadsheet.getSelectedCells();
        Vector selection = spreadsheet.getActiveSheet().getSelectionList();
        CompoundEdit edit = new CompoundEdit();
        applyIndent(spreadsheet, models, selection, width, edit);
        edit.end();
        SheetFormulaUtil.applyToSheet(edit, spreadsheet, "设置单元格格式");

        // The second capture runs after the edit is registered, so the recorded format reflects
        // the applied value.
        if (view.getAppContext().isRecording()) {
            // 将本次的设置内容加入到宏的转换中
            Object o = view.getEditTarget().getEditor().getContent();
            uf = StyleUtils.buildFormat(o, 268435479, width, null, uf,
                    1);
            FormulaWriter.recordFill(view.getAppContext(), uf);
        }

        // Code 0 with the integer width lets update call setIndent again.
        spreadsheet.setUpdater(this, new Object[] { 0, width });
    }

    
    /**
     * Stores indent in the style's fill field and looks up its shared style index once. It writes
     * that index with mask 16 over every target range of every selected sheet, going through
     * sheets and ranges from last to first. Null models, a null selection or an empty selection
     * return before anything changes.
     */
    public void applyIndent(SpreadsheetView spreadsheet, SheetModel2[] models, Vector selection, int indent,
            CompoundEdit edit) {

        if (models == null || selection == null || !hasSelection()) {
            return;
        }
        CellStyle2 cs = new CellStyle2(spreadsheet.getAppContext());
        cs.fillSet = true;
        cs.fill = indent;
        // The index is resolved once, before the loops, so every range gets the same shared style
        // entry.
        int fl = spreadsheet.getSheetFlags().indexOfStyle(cs);
        boolean toUpdate = spreadsheet.isEnabled();
        // Sheet updates stay off while the ranges are written and are restored in finally, even if
        // a call throws.
        spreadsheet.setEnabled(false);
        CellRange[] ranges = new CellRange[selection.size()];
        selection.toArray(ranges);
        try {
            int count = models.length;
            for (int i = count - 1; i >= 0; i--) {
                SheetModel2 model = models[i];
                // getDataRanges narrows the ranges per sheet. A null result means the full
                // selection ranges are used.
                CellRange[] targets = spreadsheet.getDataRanges(model, ranges,
                        null, 24);
                if (targets == null) {
                    targets = ranges;
                }
                int styleType = 24;
                // fireValueAction is called with true before and false after the style writes,
                // bracketing them within the same edit.
                spreadsheet.fireValueAction(model, targets, cs, styleType,
                        true, edit);
                for (int ranIdx = targets.length - 1; ranIdx >= 0; --ranIdx) {
                    CellRange range = targets[ranIdx];
                    RangeStyler.setStyleIndex(model, fl, (short)16, range.getStartRow(), range.getStartColumn(),
                            range.getEndRow(), range.getEndColumn(), edit);
                    // Each written range marks its sheet dirty with the same flag used after other
                    // style changes.
                    model.markDirty(0x2000000L);
                }

                spreadsheet.fireValueAction(model, targets, cs, styleType,
                        false, edit);
            }
        } finally {
            spreadsheet.setEnabled(toUpdate);
        }

    }

    /**
     * @return an ActionList that contains all actions applied to the selection,
     *         or <code>null</code> if there is no active selection in the spreadsheet.
     * @param underline true to use blue underlined text, false to use black text without underline
     */
    public ActionList createUnderlineSample(boolean underline) {
        // Returns null when nothing is selected, without building a style or disabling updates.
        if (!hasSelection()) {
            return null;
        }
        return buildUnderlineSample(view.getSheet(), underline);
    }

    /*
     * Applies the font color and underline to the selection, also inside rich text cells.
     * With underline set, the text becomes blue and underlined.
     */

    
    public static ActionList buildUnderlineSample(SpreadsheetView spreadsheet, boolean underline) {
        // Works only on the active sheet's selection. For each range it first adds a CellRangeUndo
        // snapshot. It then restyles every rich-text cell (a RowSpanElement value) by cloning,
        // styling and storing it back. Finally it formats the whole range with the sample style.
        // Updates are disabled during the work and restored in finally.
        boolean toUpdate = spreadsheet.isEnabled();
        spreadsheet.setEnabled(false);
        try {
            CellStyle2 sample = new CellStyle2(spreadsheet.getAppContext());
            // Name, size and style are marked as set before syncFont is called. Colour and
            // underline are then set to blue with style 2 when underline is true, and to black
            // with 0 otherwise.
            sample.fontNameSet = true;
            sample.fontSizeSet = true;
            sample.fontStyleSet = true;
            sample.syncFont();
            sample.fontColorSet = true;
            sample.underlineColorSet = true;
            sample.underlineSet = true;
            int underStyle = 0;
            Color wkColor = Color.black;
            if (underline) {
                underStyle = 2;
                wkColor = Color.blue;
            }
            sample.fontColor = wkColor;
            sample.underline = underStyle;
            sample.underlineColor = wkColor;
            CompoundEdit edit = new CompoundEdit();

            SheetModel2 model = spreadsheet.getActiveSheet();
            Vector selection = spreadsheet.getActiveSheet().getSelectionList();
            for (int i = 0, size = selection.size(); i < size; i++) {
                CellRange range = (CellRange)selection.elementAt(i);
                int startRow = range.getStartRow();
                int startCol = range.getStartColumn();
                int endRow = range.getEndRow();
                int endCol = range.getEndColumn();
                // The snapshot for the range is added before any of its cells change.
                edit.addEdit(new CellRangeUndo(model, startRow, startCol, endRow, endCol));
                for (int row = startRow; row <= endRow; row++) {
                    for (int col = startCol; col <= endCol; col++) {
                        Object cellValue = model.getCellValue(row, col);
                        // Only rich-text cells are rebuilt here. Plain cells get the sample
                        // through formatSelectedRange after the cell loop.
                        if (cellValue instanceof RowSpanElement) {
                            RowSpanElement rs = (RowSpanElement)cellValue;
                            DoorData dd = model.getDoorData();
                            // The rich text is cloned within the same DoorData and styled through
                            // CellTextBuilder with a style holding only the colour and underline
                            // fields. The clone is written back, and the original element is not
                            // changed by this code.
                            RowSpanElement rs2 = (RowSpanElement)rs.clone(dd, -1, dd, -1, 0);
                            CellStyle2 noline = new CellStyle2(spreadsheet.getAppContext());
                            noline.fontColorSet = true;
                            noline.fontColor = wkColor;
                            noline.underlineSet = true;
                            noline.underline = underStyle;
                            noline.underlineColorSet = true;
                            noline.underlineColor = wkColor;
                            CellTextBuilder.applyTextStyle(model, rs2, noline);
                            model.setCellValue(row, col, rs2);
                        }
                    }
                }
                // The range-wide style is applied after the rich-text cells are written back.
                spreadsheet.formatSelectedRange(startRow, startCol, endRow, endCol, sample, null);
            }
            // One dirty mark covers all ranges, after every range is done.
            spreadsheet.getActiveSheet().markDirty(0x2000000L);
            edit.end();
            return edit;
        } finally {
            spreadsheet.setEnabled(toUpdate);
        }

    }

    /**
     * Uses the same sample style as buildUnderlineSample and applies it to one rectangle of sm
     * through RangeStyler.applyStyle into the caller's edit. Rich-text runs are not visited here.
     * The dirty flag is set on the view's active sheet rather than on sm.
     */
    public static void applyUnderlineSample(SheetModel2 sm, int startRow, int startCol, int endRow, int endCol,
            boolean underline, CompoundEdit edit) {
        SpreadsheetView spreadsheet = sm.getSheet();
        boolean toUpdate = spreadsheet.isEnabled();
        spreadsheet.setEnabled(false);
        try {
            CellStyle2 sample = new CellStyle2(spreadsheet.getAppContext());
            sample.fontNameSet = true;
            sample.fontSizeSet = true;
            sample.fontStyleSet = true;
            sample.syncFont();
            sample.fontColorSet = true;
            sample.underlineColorSet = true;
            sample.underlineSet = true;
            int underStyle = 0;
            Color wkColor = Color.black;
            if (underline) {
                underStyle = 2;
                wkColor = Color.blue;
            }
            sample.fontColor = wkColor;
            sample.underline = underStyle;
            sample.underlineColor = wkColor;

            // The caller's edit receives the change, so ending and registering it is left to the
            // caller.
            RangeStyler.applyStyle(sm.getSheet(), sm, startRow, startCol, endRow, endCol, sample, edit);
            spreadsheet.getActiveSheet().markDirty(0x2000000L);
        } finally {
            spreadsheet.setEnabled(toUpdate);
        }

    }

    /**
     * When nothing was added to the edit, the command ends quietly without registering or
     * recording anything.
     */
    public static void clearFormats(SpreadsheetView spreadsheet) {
        CompoundEdit edit = new CompoundEdit();
        SheetModel2[] models = spreadsheet.getSelectedCells();
        CellRange[] ranges = spreadsheet.getSelectedRanges();
        clearFormatsFromCells(spreadsheet, models, ranges, edit);
        if (edit.isEmpty()) {
            return;
        }
        edit.end();
        SheetFormulaUtil.applyToSheet(edit, spreadsheet, "设置单元格格式");
        FormulaWriter.recordClearFormats(spreadsheet.getAppContext().getMainControl());
    }

    
    /**
     * Goes through every sheet and range from last to first. For each it clears formats and
     * auto-fit data, refits rows, and then recomputes heights for rows that exist.
     * fireActionOnCells then runs with code 24, and the active sheet is marked dirty. Null models
     * return early; ranges must not be null.
     */
    public static void clearFormatsFromCells(SpreadsheetView spreadsheet, SheetModel2[] models, CellRange[] ranges,
            CompoundEdit edit) {

        if (models == null) {
            return;
        }

        int mIdx, rangesIdx;
        for (mIdx = models.length - 1; mIdx >= 0; mIdx--) {
            for (rangesIdx = ranges.length - 1; rangesIdx >= 0; rangesIdx--) {
                SheetModel2 model = models[mIdx];
                CellRange range = ranges[rangesIdx];
                int startRow = range.getStartRow();
                int startCol = range.getStartColumn();
                int endRow = range.getEndRow();
                int endCol = range.getEndColumn();
                // Clearing formats comes first, so the auto-fit clearing and row refit that follow
                // see the cleared styles.
                RangeStyler.clearFormats(spreadsheet, model, startRow, startCol, endRow, endCol, edit);
                RowAutoFit.clearRange(model, startRow, startCol, endRow, endCol, false, edit);
                model.fitRowsWithEdit(startRow, endRow, edit);
                //清除格式后，行高自适应
                int lastRow = Math.min(model.getRowCount() - 1, endRow);
                if (lastRow >= startRow) {
                    // rows[i] is the computed height for startRow + i. hasSetHeight becomes true
                    // if any row without a fixed height differs from its current height.
                    int[] rows = RowAutoFit.computeRowHeightsRange(model, startRow, lastRow, 0, edit);
                    if (rows != null) {
                        boolean hasSetHeight = false;
                        for (int i = rows.length - 1; i >= 0; i--) {
                            int row = startRow + i;
                            if (model.getRowHeightAt(row, true) != rows[i] && !model.isRowHeightFixed(row)) {
                                //判断行高是否自适应，跟原值不同才自适应行高
                                hasSetHeight = true;
                            }
                        }
                        // When no row needs a new height, action 14 is fired over whole rows,
                        // columns 0 to 16383, within the same edit.
                        if (!hasSetHeight) {
                            spreadsheet.fireActionInRange(model, new CellRange(startRow, 0, endRow, 16383), 14, edit);
                        }
                    }
                }
            }
        }
        // Runs once for all models and ranges, after the per-range loops, with a null edit.
        spreadsheet.fireActionOnCells(models, ranges, 24, null);

        spreadsheet.getActiveSheet().markDirty(0x2000000L);
    }

    /**
     * Reads the current selection and delegates, so the edit is built, registered and recorded
     * inside clearSelectionFormatsInRanges.
     */
    public static void clearSelectionFormats(SpreadsheetView view) {
        SheetModel2[] models = view.getSelectedCells();
        CellRange[] ranges = view.getSelectedRanges();
        clearSelectionFormatsInRanges(view, models, ranges);
    }

    /**
     * Clears styles rather than formats and refits rows per range without the height comparison.
     * It always ends, registers and records the edit, even when nothing changed.
     */
    public static void clearSelectionFormatsInRanges(SpreadsheetView spreadsheet, SheetModel2[] models, CellRange[] ranges) {
        if (models == null) {
            return;
        }
        CompoundEdit edit = new CompoundEdit();
        for (int mIdx = models.length - 1; mIdx >= 0; mIdx--) {
            for (int rangesIdx = ranges.length - 1; rangesIdx >= 0; rangesIdx--) {
                CellRange range = ranges[rangesIdx];
                int startRow = range.getStartRow();
                int startCol = range.getStartColumn();
                int endRow = range.getEndRow();
                int endCol = range.getEndColumn();
                // Each model is cleared over every range, in reverse order, before its rows are
                // refitted.
                RangeStyler.clearStyles(spreadsheet, models[mIdx], startRow, startCol, endRow, endCol, edit);
                models[mIdx].fitRowsWithEdit(startRow, endRow, edit);
            }
        }
        // Runs once after all ranges, outside the compound edit, with code 24 and a null edit.
        spreadsheet.fireActionOnCells(models, ranges,
                24, null);

        spreadsheet.getActiveSheet().markDirty(0x2000000L);
        edit.end();
        SheetFormulaUtil.applyToSheet(edit, spreadsheet, "设置单元格格式");
        FormulaWriter.recordClearFormats(spreadsheet.getAppContext().getMainControl());
    }

    /**
     * Returns the innerLine value of the given style, or 0 for null. Only a clone is read, so the
     * caller's style stays as it was.
     */
    public int getIndentOf(CellStyle2 fmt) {
        int indent = 0;
        if (fmt != null) {
            fmt = (CellStyle2)fmt.clone();
            indent = fmt.innerLine;
        }
        return indent;
    }

    /**
     * True when the active sheet's selection list holds at least one range. Most commands check
     * this first; a multi-sheet selection is judged by the active sheet alone.
     */
    private boolean hasSelection() {
        return view.getSheet().getActiveSheet().getSelectionList().size() >= 1;
    }

    //文本方向设置函数
    public void setTextDirection(boolean isLeftToRight) {
        // Does nothing without a selection. There is no in-place editor branch here.
        if (!hasSelection()) {
            return;
        }
        // Direction 0 means left-to-right and 1 means right-to-left. The edit label follows the
        // same choice, and no macro step or repeat code is registered.
        pendingFormat = new CellStyle2(view.getAppContext());
        pendingFormat.directionSet = true;
        pendingFormat.direction = isLeftToRight ? 0 : 1;

        CompoundEdit edit = new CompoundEdit();
        // applyTextDirection writes into this edit, which is then ended and registered here.
        view.getSheet().applyTextDirection(pendingFormat, edit);
        edit.end();
        SheetFormulaUtil.applyToSheet(edit, view.getSheet(), isLeftToRight ? "从左至右文字方向" : "从右至左文字方向");
    }

    /**
     * Binary search over fontSizes. An exact match returns the neighbour in the requested
     * direction, staying at 72 going up or 1 going down. A size between presets ends the search
     * with low just above it and high just below it, and that entry is returned. Callers keep
     * sizes between 6 and 72 before calling.
     */
    private float findAdjacentFontSize(float size, boolean bigger) {
        int low = 0, high = fontSizes.length - 1;
        while (low <= high) {
            int mid = (low + high) / 2;
            // An exact hit such as 10.5 at index 11 gives 11 going up and 10 going down.
            if (size == fontSizes[mid]) {
                // find adjacent font size
                if (bigger) {
                    // 72 is returned unchanged, since it is the last preset.
                    size = (size == 72 ? size : fontSizes[mid + 1]);
                } else {
                    size = (size == 1 ? size : fontSizes[mid - 1]);
                }
                return size;
            } else if (size < fontSizes[mid]) {
                high = mid - 1;
            } else {
                low = mid + 1;
            }
        }
        // not found
        return (bigger ? fontSizes[low] : fontSizes[high]);
    }

    /**
     * 设置交替背景
     * @param spreadsheet 电子表格视图
     */
    public void applyAlternatingBackground(SpreadsheetView spreadsheet, int color) {
        // Colour values below 1 are ignored before any recording or busy state is set up.
        if (color < 1) {
            return;
        }

        // With macro recording on, the format before the change is captured for buildFormat to use
        // afterwards.
        FormatAttributes uf = null;
        if (view.getAppContext().isRecording()) {
            Object o2 = view.getEditTarget().getEditor().getContent();
            uf = StyleUtils.captureFormat(o2, 268435479, 0);
        }
        view.getAppContext();
        // Marks the application busy. The finally block clears it and restores sheet updates on
        // every exit, including the early returns below.
        AppContext2.setBusy(true);
        // 保存更新状态，并将该状态设成false，执行完本方法的最后再恢复更新状态。
        boolean toUpdate = spreadsheet.isEnabled();
        // Updates are switched off before the checks, so even the message-box returns pass through
        // finally to restore them.
        spreadsheet.setEnabled(false);
        try {
            Vector selection = spreadsheet.getActiveSheet().getSelectionList();
            // A null selection list ends the command before any counting or style work.
            if (selection == null) {
                return;
            }
            SheetModel2[] models = spreadsheet.getSelectedCells();
            // 单元格数量的上限。
            final int CELLS_LIMIT = 10000;
            int numCells = 0;
            CellRange cr = null;
            // Each selected range of each selected sheet adds its row count to numCells.
            for (int mIdx = models.length - 1; mIdx >= 0; mIdx--) {
                Vector ranges = models[mIdx].getSelectionList();
                for (int rangesIdx = ranges.size() - 1; rangesIdx >= 0; rangesIdx--) {
                    cr = (CellRange)ranges.elementAt(rangesIdx);
                    if (cr == null) {
                        continue;
                    }
                    // 只有一行时不能应用交替背景
                    if (cr.getRowCount() < 2) {
                        // A range with fewer than 2 rows shows a message and stops the whole
                        // command before any style is written.
                        MessageBox.show("w11267");
                        return;
                    }
                    numCells += cr.getRowCount();
                }
            }
            // 大于单元格数量上限，提示用户，选择终止操作，还是继续执行。
            if (numCells >= CELLS_LIMIT) {
                // When numCells reaches 10000 or more, the user is asked to confirm, and any
                // answer other than 0 stops the command.
                final int res = MessageBox.show("w51268");
                if (res != 0) {
                    return;
                }
            }

            // cs carries the chosen fill. Its shared index is looked up again in
            // applyAlternatingRow and in the broadcast below.
            CellStyle2 cs = new CellStyle2(spreadsheet.getAppContext());
            cs.fillSet = true;
            cs.fill = color;
            // cleanBG uses fill -1 for the rows that are left without a colour.
            CellStyle2 cleanBG = new CellStyle2(spreadsheet.getAppContext());
            cleanBG.fillSet = true;
            cleanBG.fill = -1;
            // tip joins DoorsUtil.toCode of the fill value and of color, which are the same number
            // here.
            String tip = new StringBuilder(String.valueOf(DoorsUtil.toCode(cs.fill))).append(DoorsUtil.toCode(color)).toString();
            // The style is sent through CellSyncSender before any local change, and the same tip
            // is broadcast with the style index after the edit is registered.
            CellSyncSender.sendPlainVectors(spreadsheet, String.valueOf('\n'), spreadsheet.getIndexesOf(models), selection, tip, cs);
            CompoundEdit edit = new CompoundEdit();
            // Every selected sheet is written into the same edit, so one undo restores all of
            // them.
            for (int mIdx = models.length - 1; mIdx >= 0; mIdx--) {
                applyAlternatingRow(edit, spreadsheet, models[mIdx], cs, cleanBG);
            }

            edit.end();
            SheetFormulaUtil.applyToSheet(edit, spreadsheet, "设置交替背景");
            // The broadcast follows registration and sends the shared index of cs instead of the
            // style itself.
            CellSyncSender.broadcastIntsVectorsWith(spreadsheet, String.valueOf('\n'), spreadsheet.getIndexesOf(models), selection, tip, spreadsheet.getSheetFlags().indexOfStyle(cs));

            // The recorded step combines the earlier captured format with the colour.
            if (view.getAppContext().isRecording()) {
                // 将本次的设置内容加入到宏的转换中
                Object o = view.getEditTarget().getEditor().getContent();
                uf = StyleUtils.buildFormat(o, 268435479, color, null,
                        uf, 1);
                FormulaWriter.recordAlternatingFill(spreadsheet.getAppContext().getMainControl(), uf);
            }
        } finally {
            spreadsheet.setEnabled(toUpdate);
            spreadsheet.getAppContext().getMainControl();
            AppContext2.setBusy(false);
        }
    }

    /**
     * For each of the sheet's selected ranges, a RangeUndoRecord is added first when edit is not
     * null, and then the rows are restyled. The individual style writes pass a null edit. Rows are
     * walked bottom-up, alternating between the fill index and the cleanBG index.
     */
    public void applyAlternatingRow(CompoundEdit edit, SpreadsheetView spreadsheet, SheetModel2 model, CellStyle2 cs,
            CellStyle2 cleanBG) {
        int fl = spreadsheet.getSheetFlags().indexOfStyle(cs);
        int flBg = spreadsheet.getSheetFlags().indexOfStyle(cleanBG);
        int startRow = 0;
        int startCol = 0;
        int endCol = 0;
        Vector ranges = model.getSelectionList();
        // The starting parity comes from the row count, so the first row of every range gets
        // cleanBG and the second gets the fill. Rows 3 to 6 (4 rows) start at row 6 with the fill,
        // giving 3 clean, 4 filled, 5 clean, 6 filled.
        boolean oddRows = false; // 为true时该行清除背景。
        for (int ranIdx = ranges.size() - 1; ranIdx >= 0; --ranIdx) {
            CellRange range = (CellRange)ranges.elementAt(ranIdx);
            startRow = range.getFirstRow();
            startCol = range.getFirstColumn();
            endCol = range.getLastColumn();
            // An odd row count makes the bottom row clean. With 3 rows from 3 to 5, row 5 is
            // clean, 4 filled and 3 clean.
            oddRows = range.getRowCount() % 2 != 0;
            if (edit != null) {
                edit.addEdit(new RangeUndoRecord(model, startRow, startCol, range.getLastRow(), endCol));
            }
            // Each row is written across the range's full column span with mask 16, without its
            // own undo entry.
            for (int row = range.getLastRow(); row >= startRow; row--) {
                RangeStyler.setStyleIndex(model, oddRows ? flBg : fl, (short)16, row, startCol, row,
                        endCol, null);
                oddRows = !oddRows;
            }
        }
        // One dirty mark per sheet, after all of its ranges are done.
        model.markDirty(0x2000000L);
    }

    /**
     * This is the repeat hook. The first element of args is the code passed to setUpdater: 0
     * indent, 1 bold, 2 italic, 3 underline colour, 4 font colour, 5 underline style, 6 wrap, 7
     * font size, 8 colour, 9 and 10 grow and shrink, 11 text effect. The remaining elements must
     * match the types that were registered for that code.
     */
    @Override
    public void update(Object value) {
        // Each case casts args by position, so the array must have the layout its setter
        // registered. Codes 9 and 10 reapply the stored absolute size through applyFormat instead
        // of stepping again. They leave the font state, the font panel and macro recording alone.
        // An unknown code does nothing.
        Object[] args = (Object[])value;
        int type = (Integer)args[0];
        switch (type) {
            case 0:
                setIndent((Integer)args[1]);
                break;
            case 1:
                setBold((Boolean)args[1]);
                break;
            case 2:
                setItalic((Boolean)args[1]);
                break;
            case 3:
                setUnderlineColor((Integer)args[1], (Color)args[2]);
                break;
            case 4:
                setFontColor((Color)args[1]);
                break;
            case 5:
                setUnderlineStyle((Integer)args[1]);
                break;
            case 6:
                setWrapText((Boolean)args[1]);
                break;
            case 7:
                setFontSize((Float)args[1], (EComboItem)args[2]);
                break;
            case 8:
                setBackgroundColor((Color)args[1]);
                break;
            // Codes 9 and 10 build the same style; only the code that registered them differs.
            case 9:
                SpreadsheetView spreadsheet = view.getSheet();
                pendingFormat = new CellStyle2(spreadsheet.getAppContext());
                pendingFormat.fontSizeSet = true;
                pendingFormat.fontSize = (Float)args[1];
                spreadsheet.applyFormat(pendingFormat);
                break;
            case 10:
                spreadsheet = view.getSheet();
                pendingFormat = new CellStyle2(spreadsheet.getAppContext());
                pendingFormat.fontSizeSet = true;
                pendingFormat.fontSize = (Float)args[1];
                spreadsheet.applyFormat(pendingFormat);
                break;
            case 11:
                setTextEffect((Integer)args[1], (Boolean)args[2]);
        }
    }
}
