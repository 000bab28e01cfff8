/*
 * Routes the spreadsheet's formatting commands from toolbars, menus and drop-downs to cell
 * formatting, shape and JalsaLio text, charts, zoom, ink and cell comments. perform posts each
 * command's arguments to the sheet and then dispatches it at once through a switch on the action
 * code. update is the callback for those posted arrays: it replays a command, a named style, a
 * font name or a border preset. Many handlers share a four-way protocol on their notify or
 * modifier value: cancel a preview, preview with auto refresh off inside toggle mode, end the
 * preview and apply, or just apply. When a chart in fill mode is selected, several handlers send
 * alignment, number format and font size to ChartAccess; otherwise they use a SheetFormatAction
 * that is built fresh for each call.
 */
package app.menu;

import app.chart.data.ChartObject;
import app.chart.mouse.ChartMediator;
import app.numfmt.NumberParser2;
import app.color.chooser.ColorChooser;
import doc.edit.ShapeEditor;
import app.view.control.ControlEditor;
import app.doc.model.DocumentModel;
import app.text.core.document.UndoManager;
import app.view.text.caret.CaretState;
import app.jalsalio.JalsaLioData;
import app.shape.draw.SelectionUtil;
import app.shape.draw.TextAutoFitter;
import app.embed.support.OLEObjSupport;
import app.clipboard.SelectionEvent;
import app.fill2.ObjectTaskPane;
import app.shape.JalsaLioShape;
import app.layout4.CommandRunner;
import app.layout4.JalsaLioUtil;
import app.layout4.SmartFlagAction;
import app.align.StyleAttributes;
import app.macro.support.bridge.FormulaWriter;
import app.macro.support.bridge.GridlineBridge;
import app.format2.CellStyle2;
import app.chart.style2.CharacterStyle;
import app.chart.style2.NumberUtils2;
import app.shape.ole.OleObject2;
import app.model.ole.view.OleViewHelper;
import app.script.ui.ControlMacroDialog;
import app.shape.menu.ShapeToolbarMethods;
import app.sheet.format.SheetFormatAction;
import app.sheet.paste.ClipItemFactory;
import app.text.layout.CellEditor2;
import app.chart.interaction.EmbeddedShapeView;
import app.tablestyle.StyleManager;
import app.sheet.tools.range.RangeSizeAction;
import app.sheet.view.ObjectStateController;
import app.sheet.view.QuickAnalysisBar;
import app.sheet.view.SheetView;
import app.sheet.border.BorderCommand;
import app.sheet.border.FormatStateTracker;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.RowSpanElement;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.shape.history.ObjectFormatCommand;
import app.text.util.BorderUtil;
import app.props.ColorScheme;
import app.editor.input.DocumentPane;
import app.preview.PreviewController;
import app.word.format.common.FormatUtil;

import emo.chart.control.ChartAccess;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartEditUtil;
import emo.chart.control.ChartEditor;
import game.commonkit.CellAttributes3;
import game.commonkit.ChartUtils;
import game.commonkit.ColorUtil2;
import game.commonkit.DlgUtility;
import game.commonkit.ShapeObjectUtils;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.commonkit.font.TextFontHelper;
import emo.dialog.texture.TextureDialog;
import emo.doors.AttrTable;
import emo.doors.CellRange;
import emo.doors.Document2;
import emo.ebeans.EButtonMenu;
import emo.ebeans.EComboItem;
import emo.ebeans.EMenuItem;
import emo.ebeans.InstantBar;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.IAutoShapeManager;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.ObjectView;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.interfaces.spreadsheet.Updatable;
import emo.ss.dialog.format.FormatDialog;
import emo.system.ActionManager;
import emo.system.AppContext2;
import emo.system.MessageBox;
import emo.system.ViewState;

import java.awt.Color;
import java.awt.Component;
import java.util.Vector;

import javax.swing.Timer;

public class FormatPainterCommands extends ShapeToolbarMethods implements Updatable{
    @Override
    public void cancelEdit(){
        super.cancelEdit();
        Document2 document2=mainControl.getWorkbook().getDocument();
        if(document2==null){
            return;
        }
        SpreadsheetView spreadsheetView=document2.getActiveSheet();
        if (spreadsheetView!=null) {
            mainControl.getCellStatus().showStatus(spreadsheetView.getActiveSheet(),"\u5c31\u7eea");
        }
    }

    @Override
    public void applyAutoShapeState(int type){
        Document2 document2=mainControl.getWorkbook().getDocument();
        SpreadsheetView spreadsheetView = document2.getActiveSheet();
        SheetModel2 currModel = spreadsheetView.getActiveSheet();
        // isGood becomes false only when ClipItemFactory.startPainter reports failure. So the
        // editor and mediator routes show the painter hint whenever the type is nonzero.
        boolean isGood = true;
        IShapeMediator mediator = mainControl.getShapeMediator();
        if (mediator.getView().isEditing()) {
            SolidContentInterface data=mediator.getView().getEditObject().getDataByPointer();
            // Only JalsaLio data takes the painter type. Any other edited object gets no painter
            // change and falls through to the status update.
            if (data instanceof JalsaLioData) {
                JalsaLioData jalsaLioData=(JalsaLioData) data;
                TextEditor fd2=jalsaLioData.getEditor();
                fd2.getActionHandler().setFormatPainter(fd2, type);
            }
        } else {
            if (mainControl.getControlState().isFlagSet(16384)) {
                mainControl.getShapeMediator().setFormatPainterInfo(type);
            } else {
                // The mode is stored as a byte, so a type above 127 wraps. For example, 300
                // becomes 44.
                SheetFormulaUtil.setMode((byte) type);
                // For type 0 on the sheet route, the painter is cleared and the method returns
                // before the status update below. The same happens when there is no current model,
                // so neither case shows any status text.
                if (type == 0) {
                    ClipItemFactory.clearPainter(mainControl);
                    return;
                }
                if (currModel == null) {
                    return;
                }
                Vector currentSel = currModel.getSelectionList();
                // startPainter gets the view, the model and the model's current selection list.
                // Its boolean result decides whether the hint text is shown.
                isGood = ClipItemFactory.startPainter(spreadsheetView, currModel, currentSel, 0);
            }

        }
        // Type 0 only reaches this point through the editor or mediator routes, because the sheet
        // route already returned.
        if(type==0){
            mainControl.getCellStatus().showStatus(currModel,"\u5c31\u7eea");
        }else {
            if (isGood) {
                mainControl.getCellStatus().showStatus(currModel, "\u4f7f\u7528\u9f20\u6807\u5bf9\u5bf9\u8c61\u5e94\u7528\u590d\u5236\u683c\u5f0f");
            }
        }
    }

    @Override
    public void applyItemValue(Object value, int notifyAction) {
        Document2 doc = mainControl.getWorkbook().getDocument();
        SpreadsheetView spreadsheetView = doc.getActiveSheet();
        SheetView view = (SheetView) mainControl.getObjectHub();
        // negative: cancel the preview, 0x40000000: show a preview, 0x20000000: end the preview and apply
        if (notifyAction < 0) {
            // With previews disabled, a cancel is ignored and the caret is left as it is.
            if (!spreadsheetView.isPreviewEnabled()) return;
            SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).end();
            spreadsheetView.setToggleMode(false);
            if (view.hasInstantBarOpen()) {
                ObjectView activeEditor = view.getActiveEditor();
                if (activeEditor != null && activeEditor instanceof CellEditor2) {
                    CellEditor2 ce = (CellEditor2) view.getActiveEditor();
                    ce.setCaretVisible(true);
                }
            }
        } else if ((notifyAction & 0x40000000) != 0) {
            if (view.hasInstantBarOpen()) {
                ObjectView activeEditor = view.getActiveEditor();
                if (activeEditor != null && activeEditor instanceof CellEditor2) {
                    CellEditor2 ce = (CellEditor2) view.getActiveEditor();
                    ce.setCaretVisible(false);
                }
            }
            if (!spreadsheetView.isPreviewEnabled()) return;
            spreadsheetView.setToggleMode(true);
            // Auto refresh is saved and turned off for the preview apply. It is then restored to
            // the saved value rather than forced on, so a caller that had it off keeps it off.
            boolean isAttached = mainControl.isAutoRefresh();
            mainControl.setAutoRefresh(false);

            applyDropdownValue(value);
            mainControl.setAutoRefresh(isAttached);
        } else if ((notifyAction & 0x20000000) != 0) {
            // The preview undo manager is ended and toggle mode is left before the real apply. The
            // final font is therefore set after the preview session has closed.
            SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).end();
            spreadsheetView.setToggleMode(false);
            applyDropdownValue(value);
            if (view.hasInstantBarOpen()) {
                ObjectView activeEditor = view.getActiveEditor();
                if (activeEditor != null && activeEditor instanceof CellEditor2) {
                    CellEditor2 ce = (CellEditor2) view.getActiveEditor();
                    ce.setCaretVisible(true);
                }
            }
        } else {
            // Any other value applies directly, with no preview or caret handling. This includes
            // 0, and also 1, which update passes when it replays a posted font name: 1 has neither
            // 0x40000000 nor 0x20000000 set and is not negative.
            applyDropdownValue(value);
        }
    }

    /**
     * Sets the font name on the selected cells by matching it against fontNames. Control-state
     * flag 65536 sends the raw value to doSpecial with code 297 instead. Flag 16384 makes the call
     * do nothing. Flag 65536 is tested first, so when both flags are set the value goes to
     * doSpecial. After the font is set, the combo shows the view state's font again, the editor
     * gets focus, and the name is posted back to the sheet.
     */
    private void applyDropdownValue(Object value) {
        if (mainControl.getControlState().isFlagSet(65536)) {
            mainControl.getCommands().doSpecial(11, 297, -1, value);
            return;
        }
        if (mainControl.getControlState().isFlagSet(16384)) {
            return;
        }
        String fontName;
        if (value instanceof String) {
            fontName = (String) value;
        } else {
            // A value that is neither a String nor an EComboItem fails this cast. The text is
            // taken from the combo's selected item.
            fontName = (String) ((EComboItem) value).getSelectedItem();
        }
        SheetFormatAction formatController = newFormatController();
        // The match ignores case, but the spelling stored in fontNames is the one applied. For
        // example, "arial" matched against an entry "Arial" sets "Arial". A name with no match
        // sets no font and leaves the static cjkFontApplied flag unchanged. Focus and the post
        // still happen.
        for (int index = 0; index < fontNames.length; index++) {
            if (fontName.equalsIgnoreCase(fontNames[index])) {
                formatController.setFontName(fontNames[index]);
                TextFontHelper.cjkFontApplied = true;
                break;
            }
        }
        // The combo is reset to mainControl's view-state font name, not to the name just chosen.
        if (value instanceof EComboItem) {
            ((EComboItem) value).setSelectedItem(mainControl.getViewState().fontName);
        }
        ((SheetView) mainControl.getObjectHub()).focusEditor();
        ((SheetView) mainControl.getObjectHub()).getSheet().postAction(this, new Object[]{2, fontName});
    }

    @Override
    public void applyComboItem(EComboItem combo, int notifyAction) {
        Document2 doc = mainControl.getWorkbook().getDocument();
        SpreadsheetView spreadsheetView = doc.getActiveSheet();
        if (notifyAction < 0) {
            if (!spreadsheetView.isPreviewEnabled()) return;
            SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).end();
            spreadsheetView.setToggleMode(false);
        } else if ((notifyAction & 0x40000000) != 0) {
            if (!spreadsheetView.isPreviewEnabled()) return;
            spreadsheetView.setToggleMode(true);
            boolean isAttached = mainControl.isAutoRefresh();
            mainControl.setAutoRefresh(false);

            // no preview while a chart in the open instant bar is being filled
            ObjectMediatorHub objhub = mainControl.getObjectHub();
            if (objhub != null && objhub instanceof SheetView) {
                SheetView sheetView = (SheetView) objhub;
                if (sheetView.hasInstantBarOpen()) {
                    ObjectView activeEditor = sheetView.getActiveEditor();
                    if (activeEditor != null && activeEditor instanceof ChartEditor) {
                        ChartEditor chartEditor = (ChartEditor) activeEditor;
                        Component comp = chartEditor.getComponent();
                        if (comp != null && comp instanceof ChartControl) {
                            ChartControl chart = (ChartControl) comp;
                            if (chart != null && chart.getFillMode() >= 0) {
                                return;
                            }
                        }
                    }
                }
            }

            // applyZoomItem parses the combo text and sets a font size through SheetFormatAction,
            // not a view zoom.
            applyZoomItem(combo);
            mainControl.setAutoRefresh(isAttached);
        } else if ((notifyAction & 0x20000000) != 0) {
            SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).end();
            spreadsheetView.setToggleMode(false);
            applyZoomItem(combo);
        } else {
            applyZoomItem(combo);
        }
    }

    /**
     * Normalizes the combo text and parses it with SheetUtils.parseZoom. A result of -1f is
     * treated as unparsable: a message is shown and combo property 114 is reset with null. Values
     * in range are sent to setFontSize together with the combo, and then the editor gets focus.
     */
    private void applyZoomItem(EComboItem combo) {
        String zoomStr = (String) combo.getSelectedItem();
        zoomStr = DlgUtility.normalizeInput(zoomStr);
        float z = SheetUtils.parseZoom(zoomStr);
        if (z == -1f) {
            MessageBox.show("w10611");
            combo.setProperty(114, null);
            return;
        }
        // This static flag is cleared before the range check, so it is false after any parsable
        // input, even one that is then rejected.
        CharacterStyle.applyOnSet = false;
        // The bounds are inclusive. For example, "12" gives 12 and is applied, while "0.5" and
        // "1639" are rejected with a message and the combo property is reset. Text that
        // NumberUtils2 flags as invalid is also rejected, even when it is inside the range.
        if (z < 1f || z > 1638f || NumberUtils2.isInvalid(zoomStr)) {
            MessageBox.show("w10347");
            combo.setProperty(114, null);
        } else {
            newFormatController().setFontSize(z, combo);

            ((SheetView) mainControl.getObjectHub()).focusEditor();
        }
    }

    @Override
    public void setFillEnabled(boolean hasFill) {
        if (mainControl.getControlState().isFlagSet(81920)) {
            mainControl.getCommands().doSpecial(11, 299, (hasFill ? 0x1 : 0x0) | 0x1, null);
            return;
        }
        newFormatController().setBold(hasFill);
        mainControl.getCommands().refresh(-1);
    }

    @Override
    public void setOutlineEnabled(boolean hasOutline) {
        if (mainControl.getControlState().isFlagSet(81920)) {
            mainControl.getCommands().doSpecial(11, 299, (hasOutline ? 0x1 : 0x0) | 0x2, null);
            return;
        }
        newFormatController().setItalic(hasOutline);
        mainControl.getCommands().refresh(-1);
    }

    @Override
    public void setEffectEnabled(boolean status, int flag) {
        if (mainControl.getControlState().isFlagSet(81920)) {
            mainControl.getCommands().doSpecial(11, 299, (status ? 0x1 : 0x0) << 16 | 0x5, null);
            return;
        }
        newFormatController().setUnderline(status);
    }

    @Override
    public void applyLineWidth(int type, int notifyAction) {
        Document2 doc = mainControl.getWorkbook().getDocument();
        SpreadsheetView spreadsheetView = doc.getActiveSheet();
        if (notifyAction < 0) {
            if (!spreadsheetView.isPreviewEnabled()) return;
            SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).end();
            spreadsheetView.setToggleMode(false);
        } else if ((notifyAction & 0x40000000) != 0) {
            if (!spreadsheetView.isPreviewEnabled()) return;
            spreadsheetView.setToggleMode(true);
            boolean isAttached = mainControl.isAutoRefresh();
            mainControl.setAutoRefresh(false);
            newFormatController().setUnderlineStyle(type);
            mainControl.setAutoRefresh(isAttached);
        } else if ((notifyAction & 0x20000000) != 0) {
            SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).end();
            spreadsheetView.setToggleMode(false);
            newFormatController().setUnderlineStyle(type);
        } else {
            newFormatController().setUnderlineStyle(type);
        }
    }

    @Override
    public void applyFillPaint(int type, Color color, int patternType, ColorScheme cs, int notifyAction) {
        Document2 doc = mainControl.getWorkbook().getDocument();
        SpreadsheetView spreadsheetView = doc.getActiveSheet();
        if (notifyAction < 0) {
            if (!spreadsheetView.isPreviewEnabled()) return;
            SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).end();
            spreadsheetView.setToggleMode(false);
        } else if ((notifyAction & 0x40000000) != 0) {
            if (!spreadsheetView.isPreviewEnabled()) return;
            spreadsheetView.setToggleMode(true);
            boolean isAttached = mainControl.isAutoRefresh();
            mainControl.setAutoRefresh(false);
            newFormatController().setUnderlineColor(type, color);
            mainControl.setAutoRefresh(isAttached);
        } else if ((notifyAction & 0x20000000) != 0) {
            SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).end();
            spreadsheetView.setToggleMode(false);
            newFormatController().setUnderlineColor(type, color);
        } else {
            newFormatController().setUnderlineColor(type, color);
        }
    }

    @Override
    public void applyFillColor(Color color, int patternType, ColorScheme cs, int notifyAction) {
        Document2 doc = mainControl.getWorkbook().getDocument();
        SpreadsheetView spreadsheetView = doc.getActiveSheet();
        if (notifyAction < 0) {
            if (!spreadsheetView.isPreviewEnabled()) return;
            SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).end();
            spreadsheetView.setToggleMode(false);
        } else if ((notifyAction & 0x40000000) != 0) {
            if (!spreadsheetView.isPreviewEnabled()) return;
            spreadsheetView.setToggleMode(true);
            boolean isAttached = mainControl.isAutoRefresh();
            mainControl.setAutoRefresh(false);
            newFormatController().setFontColor(color);
            mainControl.setAutoRefresh(isAttached);
        } else if ((notifyAction & 0x20000000) != 0) {
            SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).end();
            spreadsheetView.setToggleMode(false);
            newFormatController().setFontColor(color);
        } else {
            newFormatController().setFontColor(color);
        }
    }

    @Override
    public void setFillTransparency(int type, boolean isApply) {
        ChartControl chart = (ChartControl) ChartUtils.findSelectedChart(mainControl, false, false);
        if (chart != null && chart.getFillMode() >= 0) {
            // chart presets are numbered from 0
            switch (type) {
                case 1:
                    type = 0;
                    break;
                case 2:
                    type = 1;
                    break;
                case 3:
                    type = 2;
                    break;
                case 4:
                    type = 3;
                    break;
                case 5:
                    type = 4;
                    break;
                default:
                    break;
            }
            ChartAccess.applyFormat(chart, type, 6);
            ChartAccess.refreshChart(chart);

            return;
        }
        // Under flag 81920, the type and either this object (apply) or null (remove) go to
        // doSpecial with command 300, and no preset or post follows.
        if (mainControl.getControlState().isFlagSet(81920)) {
            mainControl.getCommands().doSpecial(11, 300, type, (isApply ? this : null));
            return;
        }
        // On apply, types 1, 2, 3, 4 and 5 choose presets 1, 2, 3, 5 and 7, and no type chooses
        // presets 4 or 6. Any other type applies nothing but is still posted. Removing always
        // applies preset 0 and posts type 0.
        if (isApply) switch (type) {
            case 1:
                newFormatController().applyBorderPreset1();
                break;
            case 2:
                newFormatController().applyBorderPreset2();
                break;
            case 3:
                newFormatController().applyBorderPreset3();
                break;
            case 4:
                newFormatController().applyBorderPreset5();
                break;
            case 5:
                newFormatController().applyBorderPreset7();
                break;
        } else {
            newFormatController().applyBorderPreset0();
            type = 0;
        }
        ((SheetView) mainControl.getObjectHub()).getSheet().postAction(this, new Object[]{3, type, isApply});
    }

    /**
     * Command 304 calls this with value 1 (display true, selected from the modifiers) or value 3
     * (false, true). A null object hub skips both the door update and the instant bar update.
     */
    public void updateSheetState(boolean display, boolean selected) {
        final SheetView sheetView = (SheetView) mainControl.getObjectHub();
        if (sheetView != null) {
            sheetView.applyDoorsWithCheck(display, selected);
            sheetView.getInstantBarHost().updateIfIdle();
        }
    }

    /**
     * Command 304 chooses invokeSheetActionA to invokeSheetActionE with values 2, 4, 5, 6 and 7,
     * and command 305 calls invokeSheetActionF. Each one forwards to a single SheetView method.
     * Each casts the object hub without a null check, so the spreadsheet view must be active.
     */
    public void invokeSheetActionA() {
        final SheetView sheetView = (SheetView) mainControl.getObjectHub();
        sheetView.checkAndApplySelection();
    }

    public void invokeSheetActionB() {
        final SheetView sheetView = (SheetView) mainControl.getObjectHub();
        sheetView.adjustSingleDoor();
    }

    public void invokeSheetActionC() {
        final SheetView sheetView = (SheetView) mainControl.getObjectHub();
        sheetView.refreshSingleDoor();
    }

    public void invokeSheetActionD() {
        final SheetView sheetView = (SheetView) mainControl.getObjectHub();
        sheetView.refreshSelectedDoors();
    }

    public void invokeSheetActionE() {
        final SheetView sheetView = (SheetView) mainControl.getObjectHub();
        sheetView.lockSelectedDoors();
    }

    public void invokeSheetActionF() {
        final SheetView sheetView = (SheetView) mainControl.getObjectHub();
        sheetView.hideSelectedDoors();
    }

    /**
     * Sets wrap text on the selected cells. Command 302 reaches this with modifiers != 0 as the
     * flag when no cell editor is active.
     */
    public void setPainterOption(boolean showDoor) {
        newFormatController().setWrapText(showDoor);
    }

    /**
     * alignLeft, alignCenter, alignRight and alignJustify pass indexes 0 to 3 with format kind 7
     * to a chart in fill mode. Otherwise they apply side presets 0 to 3 to cells. Command 303
     * picks one by value, and any value other than 0, 1 or 2 lands on justify.
     */
    public void alignLeft() {
        ChartControl chart = (ChartControl) ChartUtils.findSelectedChart(mainControl, false, false);
        if (chart != null && chart.getFillMode() >= 0) {
            ChartAccess.applyFormat(chart, 0, 7);
            return;
        }
        newFormatController().applySidePreset0();
    }

    public void alignCenter() {
        ChartControl chart = (ChartControl) ChartUtils.findSelectedChart(mainControl, false, false);
        if (chart != null && chart.getFillMode() >= 0) {
            ChartAccess.applyFormat(chart, 1, 7);
            return;
        }
        newFormatController().applySidePreset1();
    }

    public void alignRight() {
        ChartControl chart = (ChartControl) ChartUtils.findSelectedChart(mainControl, false, false);
        if (chart != null && chart.getFillMode() >= 0) {
            ChartAccess.applyFormat(chart, 2, 7);
            return;
        }
        newFormatController().applySidePreset2();
    }

    public void alignJustify() {
        ChartControl chart = (ChartControl) ChartUtils.findSelectedChart(mainControl, false, false);
        if (chart != null && chart.getFillMode() >= 0) {
            ChartAccess.applyFormat(chart, 3, 7);
            return;
        }
        newFormatController().applySidePreset3();
    }

    /**
     * Sends the chosen number format to a chart in fill mode as applyNumberFormat(chart, 0, type),
     * or otherwise to the cells. Command 308 passes its value here.
     */
    public void setChartIndex(int type) {
        ChartControl chart = (ChartControl) ChartUtils.findSelectedChart(mainControl, false, false);
        if (chart != null && chart.getFillMode() >= 0) {
            ChartAccess.applyNumberFormat(chart, 0, type);
        } else {
            newFormatController().setNumberFormat(type);
        }
    }

    /**
     * This method and the three after it send number-format kinds 1, 2, 3 and 4 with -1 to a chart
     * in fill mode. Without such a chart they set, in order: percent format, thousands separator,
     * automatic decimals and a decimal decrease on the cells. Command 307 picks between the first
     * two by subCode 430, and command 309 picks between the last two by subCode 432.
     */
    public void increaseIndent() {
        ChartControl chart = (ChartControl) ChartUtils.findSelectedChart(mainControl, false, false);
        if (chart != null && chart.getFillMode() >= 0) {
            ChartAccess.applyNumberFormat(chart, 1, -1);
        } else {
            newFormatController().setPercentFormat();
        }
    }

    public void decreaseIndent() {
        ChartControl chart = (ChartControl) ChartUtils.findSelectedChart(mainControl, false, false);
        if (chart != null && chart.getFillMode() >= 0) {
            ChartAccess.applyNumberFormat(chart, 2, -1);
        } else {
            newFormatController().setThousandsSeparator();
        }
    }

    public void applyWrapOption() {
        ChartControl chart = (ChartControl) ChartUtils.findSelectedChart(mainControl, false, false);
        if (chart != null && chart.getFillMode() >= 0) {
            ChartAccess.applyNumberFormat(chart, 3, -1);
        } else {
            newFormatController().setAutoDecimal();
        }
    }

    public void applyStackOption() {
        ChartControl chart = (ChartControl) ChartUtils.findSelectedChart(mainControl, false, false);
        if (chart != null && chart.getFillMode() >= 0) {
            ChartAccess.applyNumberFormat(chart, 4, -1);
        } else {
            newFormatController().setDecimalDecrease();
        }
    }

    @Override
    public void applyLinePreset(int type, boolean isApply) {
        if (mainControl.getControlState().isFlagSet(81920)) {
            mainControl.getCommands().doSpecial(11, 310, type, (isApply ? this : null));
            return;
        }
        if (type == 1) {
            MessageBox.show("c10299");
        } else if (type == 2) {
            MessageBox.show("c10299");
        } else if (type == 3) {
            MessageBox.show("c10299");
        } else if (type == 4) {
            MessageBox.show("c10299");
        } else if (type == 5) {
            MessageBox.show("c10299");
        }
    }

    @Override
    public void stepIncrease() {
        final SheetView sheetView = (SheetView) mainControl.getObjectHub();
        SheetFormatAction.clearSelectionFormats(sheetView.getSheet());
    }

    @Override
    public void stepDecrease() {
        final SheetView sheetView = (SheetView) mainControl.getObjectHub();
        SheetFormatAction.clearFormats(sheetView.getSheet());
    }

    /**
     * The formula bar title is set before FormulaWriter inserts the sum.
     */
    public void insertSumFunction() {
        mainControl.formulaBar.setTitle("SUM");
        FormulaWriter.insertSum();
    }

    /**
     * Sets the formula bar title, then turns on both cell-status mode flags for mainControl.
     */
    public void showRangeDialog() {
        mainControl.formulaBar.setTitle("RANGE");
        mainControl.getCellStatus().setModeFlags(true, true, mainControl);
    }

    public void resetInput() {
        mainControl.formulaBar.cancelInput();
    }

    /**
     * A new BorderCommand is made for each call. Command 319 passes the stored border index and
     * the view state's border colour.
     */
    public void applyBorderColor(int index, Color color) {
        new BorderCommand().applyBorder(mainControl, index, color);
    }

    @Override
    protected void applyFillSettings(int flag, Color color, int index, ColorScheme scheme, int data, boolean b) {
        Document2 doc = mainControl.getWorkbook().getDocument();
        SpreadsheetView spreadsheetView = doc.getActiveSheet();
        if (data < 0) {
            if (!spreadsheetView.isPreviewEnabled()) return;
            SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).end();
            spreadsheetView.setToggleMode(false);
        } else if ((data & 0x40000000) != 0) {
            if (!spreadsheetView.isPreviewEnabled()) return;
            spreadsheetView.setToggleMode(true);
            boolean isAttached = mainControl.isAutoRefresh();
            mainControl.setAutoRefresh(false);
            newFormatController().setBackgroundColor(color);
            mainControl.setAutoRefresh(isAttached);
        } else if ((data & 0x20000000) != 0) {
            SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).end();
            spreadsheetView.setToggleMode(false);
            newFormatController().setBackgroundColor(color);
        } else {
            newFormatController().setBackgroundColor(color);
        }
    }

    @Override
    public float getLineWidth(Object value, int item_id) {
        if (item_id == 5) {
            SheetView app = (SheetView) mainControl.getObjectHub();
            app.applyFitZoom();
            app.applyFitZoom();
            return -1f;
        }

        EComboItem item_value = value instanceof EComboItem ? (EComboItem) value : null;

        String item_str = (String) (item_value != null ? item_value.getSelectedItem() : value);

        // The current zoom is turned into percent text to detect a repeated choice. For example,
        // zoom 1.5f gives "150.0", which becomes "150", so "150%" returns 0 and nothing is done.
        int zoomRatio = 100;
        String cmp1 = Float.toString(mainControl.getViewState().zoom * zoomRatio);
        if (cmp1.endsWith(".0")) cmp1 = cmp1.substring(0, cmp1.length() - 2);
        if (item_str.equalsIgnoreCase(cmp1 + '%')) {
            return 0;
        }
        // A fixed string entry fits the zoom to the selection and returns -1f without changing the
        // stored zoom.
        if (item_str.equalsIgnoreCase("\u9009\u5b9a\u533a\u57df")) {
            SheetView app = (SheetView) mainControl.getObjectHub();
            app.applyFitZoom();
            return -1f;
        }


        // Strip trailing percent sign
        int ip = item_str.indexOf('%');
        // The sign is stripped only when there is exactly one "%" and it is the last character.
        // "120 %" becomes "120", while "12%0%" is kept whole and then fails to parse.
        if (ip >= 0 && item_str.endsWith("%"))
            if (ip == item_str.lastIndexOf("%")) item_str = item_str.substring(0, ip).trim();

        // Parse; reject invalid zoom values
        Double obj = NumberParser2.parse(item_str);
        // A null result from NumberParser2 is the only value that fails this test. It shows
        // message w10085 and returns 0.
        if (!(obj instanceof Number)) {
            MessageBox.show("w10085");
            return 0;
        }
        // intValue truncates, so "99.9" becomes 99. The accepted range is 10 to 400 inclusive.
        // Anything outside it shows message w10327, with bounds text built from 10 and 400, and
        // returns 0.
        int num = ((Number) obj).intValue();
        if (num < 10 || num > 400) {
            String param1 = "10".concat(" \u548c ").concat("400");
            String param2 = "";
            MessageBox.showMessage(mainControl.getFrame(), "w10327", param1, param2);
            return 0;
        }
        // For example, "125%" gives 125 and a factor of 1.25. This value is stored in the view
        // state, set on the view, fitted and returned.
        float val = num / 100f;

        mainControl.getViewState().zoom = val;

        SheetView app = (SheetView) mainControl.getObjectHub();
        app.setZoom(val);
        app.applyFitZoom();

        return val;
    }

    /**
     * This method and decreaseSpacing change the font size. In shape mode, a single JalsaLio frame
     * is replaced by its current objects. Groups are walked through their selected children, or
     * through the flattened group when a child is itself a group. Each JalsaLio text is resized
     * and laid out again inside one undoable edit.
     */
    @Override
    public void increaseSpacing() {
        // Under flag 81920, the selected shapes' text is grown in place. Without it, the selected
        // cells' font size is increased through SheetFormatAction.
        if (mainControl.getControlState().isFlagSet(81920)) {
            IShapeMediator smgr = mainControl.getShapeMediator();
            ISolidObject[] objs = smgr.getSelectedObjects();
            if (objs != null) {
                boolean smartArtkinds = true;
                // A selection of exactly one object of type 21 that is JalsaLio is replaced by
                // that object's current objects. Every later step works on those objects.
                if (!(objs != null && objs.length == 1 && objs[0].getObjectType() == 21 &&
                        objs[0].isJalsaLio())) {
                    smartArtkinds = false;
                }
                if (smartArtkinds == true) {
                    objs = (objs[0].getCurrentObjects());
                }
                // When no text editor is found for the objects, the edit, repaint and state event
                // are skipped, but the fit step below still runs.
                TextEditor smedit = SelectionUtil.findDocument(objs);
                boolean textMode = false;
                if (smedit != null) {
                    DocumentModel doc = smedit.getDocument();
                    // Any edit mode other than 1 takes the object-level path, which resizes every
                    // JalsaLio text. Mode 1 grows the font of the found editor's text instead, and
                    // sets textMode so that synchronizeState is skipped.
                    if (smgr.getView().getEditMode() != 1) {
                        // The edit is opened before any flags change, so the JalsaLio change flags
                        // and the text resize undo together.
                        ObjectFormatCommand ofc = new ObjectFormatCommand(smgr, objs, objs, smedit);
                        smedit.beginEdit(ofc);
                        for (ISolidObject obj : objs) {
                            if (obj != null && obj.isJalsaLio()) {
                                // The change flag is read before and after setChangeFontSize. A
                                // SmartFlagAction carrying both values is fired only when the
                                // document is recording.
                                int oldflag = obj.getSmartChangeFlag();
                                obj.setChangeFontSize();
                                int newflag = obj.getSmartChangeFlag();
                                if (doc.isRecording()) {
                                    SmartFlagAction flagAction = new SmartFlagAction(obj, oldflag, newflag);
                                    doc.fireCommand(flagAction);
                                }
                            }
                        }

                        // Objects are walked from last to first.
                        for (int i = objs.length; --i >= 0; ) {
                            if (objs[i].isGroup()) {
                                // For a group, both its selected children and its flattened
                                // members are collected. When either is null, the group is
                                // skipped.
                                ISolidObject[] selectedObjs = ShapeObjectUtils.getSelectedChildren(new ISolidObject[]{objs[i]});
                                ISolidObject[] flatGroup = ShapeObjectUtils.flattenGroupArray(new ISolidObject[]{objs[i]});
                                if (selectedObjs != null && flatGroup != null) {
                                    for (int j = 0; j < selectedObjs.length; j++) {
                                        // A selected child that is not a group is resized by
                                        // itself. A child that is itself a group opens a nested
                                        // edit over the whole flattened group and resizes every
                                        // JalsaLio member of it.
                                        if (!selectedObjs[j].isGroup()) {
                                            SolidContentInterface sol = selectedObjs[j].getDataByPointer();
                                            if (sol instanceof JalsaLioData) {
                                                JalsaLioData sa = (JalsaLioData) sol;
                                                smedit = sa.getEditor();
                                                // A JalsaLio object with no editor ends the whole
                                                // method here. endEdit, repaint and the fit step are
                                                // not reached.
                                                if (smedit == null) return;
                                                doc = smedit.getDocument();
                                                RowSpanElement el = sa.getContent();
                                                // applyLineStyle runs over the full content range,
                                                // from its start to its end position, with true to
                                                // grow. decreaseSpacing passes false.
                                                EditorHelper.applyLineStyle(doc, el.getStartPosition(doc),
                                                        el.getEndPosition(doc), true);
                                                sa.refresh();

                                                // The adjust flag is cleared on the top-level object
                                                // objs[i], even when the text resized is a child of
                                                // that group. adjustTextSize then fits the text with
                                                // mode 2.
                                                objs[i].setAdjustBySSShape(false);
                                                TextAutoFitter.adjustTextSize(selectedObjs[j], smgr.getView(), 2);
                                                smedit.refresh();
                                            }
                                        } else {
                                            smedit.beginEdit(new ObjectFormatCommand(smgr, flatGroup, flatGroup, smedit));
                                            for (int k = 0; k < flatGroup.length; k++) {
                                                SolidContentInterface sol = flatGroup[k].getDataByPointer();
                                                if (sol instanceof JalsaLioData) {
                                                    JalsaLioData sa = (JalsaLioData) sol;
                                                    smedit = sa.getEditor();
                                                    if (smedit == null) return;
                                                    doc = smedit.getDocument();
                                                    RowSpanElement el = sa.getContent();
                                                    EditorHelper.applyLineStyle(doc, el.getStartPosition(doc),
                                                            el.getEndPosition(doc), true);
                                                    sa.refresh();
                                                    objs[i].setAdjustBySSShape(false);
                                                    TextAutoFitter.adjustTextSize(flatGroup[k], smgr.getView(), 2);
                                                    smedit.refresh();
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                SolidContentInterface sol = objs[i].getDataByPointer();
                                if (sol instanceof JalsaLioData) {
                                    JalsaLioData sa = (JalsaLioData) sol;
                                    smedit = sa.getEditor();
                                    if (smedit == null) return;
                                    doc = smedit.getDocument();
                                    RowSpanElement el = sa.getContent();
                                    EditorHelper.applyLineStyle(doc, el.getStartPosition(doc),
                                            el.getEndPosition(doc), true);
                                    sa.refresh();
                                    objs[i].setAdjustBySSShape(false);
                                    TextAutoFitter.adjustTextSize(objs[i], smgr.getView(), 2);

                                    smedit.refresh();
                                }
                            }
                        }
                        // smedit is reassigned inside the loops. So endEdit goes to the last
                        // JalsaLio editor visited, or to the editor found earlier when none was
                        // visited.
                        smedit.endEdit("增大字体");
                    } else {
                        smedit.getActionHandler().growFont(smedit, true);
                        smedit.refresh();
                        textMode = true;
                    }

                    if (!textMode) {
                        smgr.synchronizeState(objs);
                    }
                    smgr.getView().repaint(objs, false);
                    // The selection event is built from the same objects that were repainted,
                    // including the current objects that replaced a single JalsaLio frame.
                    smgr.getModel().fireStateChangeEvent(SelectionEvent.obtainMulti(smgr.getView(), objs));
                }
                // Runs whenever the first object is JalsaLio and the application is not embedded,
                // whether or not an editor was found.
                if (objs[0] != null && objs[0].isJalsaLio() && !mainControl.getEnvironment().isEmbedded()) {
                    JalsaLioUtil.fitSelection(mainControl, false);
                }
            } else if (smgr instanceof ChartMediator) {
                ChartControl chart = (ChartControl) ChartUtils.findSelectedChart(mainControl, false, false);
                if (chart != null && chart.isReady()) {
                    TextEditor transform = chart.getTransform();
                    if (transform == null) return;
                    transform.getActionHandler().growFont(transform, true);
                } else if (chart != null && chart.getFillMode() >= 0) {
                    ChartAccess.changeFontSize(chart, true);
                    ChartAccess.refreshChart(chart);
                }
            }
        } else {
            newFormatController().increaseFontSize();
        }
    }

    @Override
    public void decreaseSpacing() {
        if (mainControl.getControlState().isFlagSet(81920)) {
            IShapeMediator smgr = mainControl.getShapeMediator();
            ISolidObject[] objs = smgr.getSelectedObjects();
            if (objs != null) {
                boolean smartArtkinds = true;
                if (!(objs != null && objs.length == 1 && objs[0].getObjectType() == 21 &&
                        objs[0].isJalsaLio())) {
                    smartArtkinds = false;
                }
                if (smartArtkinds == true) {
                    objs = (objs[0].getCurrentObjects());
                }
                TextEditor smedit = SelectionUtil.findDocument(objs);
                if (smedit != null) {
                    DocumentModel doc = smedit.getDocument();
                    if (smgr.getView().getEditMode() != 1) {
                        // This edit is opened before any change flags are set. So the flag actions
                        // fired below and the text resizing fall into the same edit, closed by
                        // endEdit.
                        smedit.beginEdit(new ObjectFormatCommand(smgr, objs, objs, smedit));
                        for (ISolidObject obj : objs) {
                            if (obj != null && obj.isJalsaLio()) {
                                int oldflag = obj.getSmartChangeFlag();
                                obj.setChangeFontSize();
                                int newflag = obj.getSmartChangeFlag();
                                if (doc.isRecording()) {
                                    SmartFlagAction flagAction = new SmartFlagAction(obj, oldflag, newflag);
                                    doc.fireCommand(flagAction);
                                }
                            }
                        }
                        for (int i = objs.length; --i >= 0; ) {
                            if (objs[i].isGroup()) {
                                ISolidObject[] selectedObjs = ShapeObjectUtils.getSelectedChildren(new ISolidObject[]{objs[i]});
                                ISolidObject[] flatGroup = ShapeObjectUtils.flattenGroupArray(new ISolidObject[]{objs[i]});
                                if (selectedObjs != null && flatGroup != null) {
                                    for (int j = 0; j < selectedObjs.length; j++) {
                                        if (!selectedObjs[j].isGroup()) {
                                            SolidContentInterface sol = selectedObjs[j].getDataByPointer();
                                            if (sol instanceof JalsaLioData) {
                                                JalsaLioData sa = (JalsaLioData) sol;
                                                smedit = sa.getEditor();
                                                if (smedit == null) return;
                                                doc = smedit.getDocument();
                                                RowSpanElement el = sa.getContent();
                                                EditorHelper.applyLineStyle(doc, el.getStartPosition(doc),
                                                        el.getEndPosition(doc), false);
                                                sa.refresh();

                                                objs[i].setAdjustBySSShape(false);
                                                TextAutoFitter.adjustTextSize(selectedObjs[j], smgr.getView(), 2);
                                                smedit.refresh();
                                            }
                                        } else {
                                            smedit.beginEdit(new ObjectFormatCommand(smgr, flatGroup, flatGroup, smedit));
                                            for (int k = 0; k < flatGroup.length; k++) {
                                                SolidContentInterface sol = flatGroup[k].getDataByPointer();
                                                if (sol instanceof JalsaLioData) {
                                                    JalsaLioData sa = (JalsaLioData) sol;
                                                    smedit = sa.getEditor();
                                                    if (smedit == null) return;
                                                    doc = smedit.getDocument();
                                                    RowSpanElement el = sa.getContent();
                                                    EditorHelper.applyLineStyle(doc, el.getStartPosition(doc),
                                                            el.getEndPosition(doc), false);
                                                    sa.refresh();
                                                    objs[i].setAdjustBySSShape(false);
                                                    TextAutoFitter.adjustTextSize(flatGroup[k], smgr.getView(), 2);
                                                    smedit.refresh();
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                SolidContentInterface sol = objs[i].getDataByPointer();
                                if (sol instanceof JalsaLioData) {
                                    JalsaLioData sa = (JalsaLioData) sol;
                                    smedit = sa.getEditor();
                                    if (smedit == null) return;
                                    doc = smedit.getDocument();
                                    RowSpanElement el = sa.getContent();
                                    EditorHelper.applyLineStyle(doc, el.getStartPosition(doc),
                                            el.getEndPosition(doc), false);
                                    sa.refresh();
                                    objs[i].setAdjustBySSShape(false);
                                    TextAutoFitter.adjustTextSize(objs[i], smgr.getView(), 2);
                                    smedit.refresh();
                                }
                            }
                        }
                        // As in increaseSpacing, smedit may by now be the last JalsaLio editor
                        // visited rather than the editor found first.
                        smedit.endEdit("缩小字体");
                    } else {
                        smedit.getActionHandler().growFont(smedit, false);
                        smedit.refresh();
                    }
                    smgr.synchronizeState(objs);
                    smgr.getView().repaint(objs, false);
                    smgr.getModel().fireStateChangeEvent(SelectionEvent.obtainMulti(smgr.getView(), objs));
                }
                if (objs[0] != null && objs[0].isJalsaLio() && !mainControl.getEnvironment().isEmbedded()) {
                    JalsaLioUtil.fitSelection(mainControl, false);
                }
            } else if (smgr instanceof ChartMediator) {
                ChartControl chart = (ChartControl) ChartUtils.findSelectedChart(mainControl, false, false);
                if (chart != null && chart.isReady()) {
                    TextEditor transform = chart.getTransform();
                    if (transform == null) return;
                    transform.getActionHandler().growFont(transform, false);
                } else if (chart != null && chart.getFillMode() >= 0) {
                    ChartAccess.changeFontSize(chart, false);
                    ChartAccess.refreshChart(chart);
                }
            }
        } else {
            // Without flag 81920, the font size of the selected cells is decreased.
            newFormatController().decreaseFontSize();
        }
    }

    /**
     * The grid flag is set on the sheet, then the document view is refreshed and the choice is
     * kept in the view state. GridlineBridge is told only while auto refresh is on. Command 306
     * calls this with modifiers != 0.
     */
    public void setShowGridlines(boolean show) {
        ((SheetView) mainControl.getObjectHub()).getSheet().setGridVisible(show);
        mainControl.getWorkbook().getDocument().refreshView();
        mainControl.getViewState().showGridlines = show;
        if (mainControl.isAutoRefresh()) {
            GridlineBridge.setGridlines(show);
        }
    }

    @Override
    public void selectTool(int type, boolean selected) {
        super.selectTool(type, selected);
        if (selected) {
            SheetView sheetView = (SheetView) mainControl.getObjectHub();
            if (sheetView != null) {
                sheetView.getSelectionMediator().removeBean();
                sheetView.getSelectionMediator().deSelectAll();
                sheetView.startEditingWith(true);
            }
        }
    }

    @Override
    public void toggleInkMode(boolean isDown) {
        SheetView sheetView = (SheetView) mainControl.getObjectHub();

        if(sheetView!=null&&sheetView.hasInstantBarOpen()){
            sheetView.commitEdit();
        }

        EmbeddedShapeView aurora = (EmbeddedShapeView) sheetView.getSelectionMediator().getView();
        aurora.setInkFlag(isDown);
        if (isDown) {
            sheetView.getSelectionMediator().removeBean();
            sheetView.startEditingWith(true);
        } else {
            mainControl.resetCursor();
            this.cancelEdit();
            mainControl.inkActive = false;

            ISolidObject[] objs = sheetView.getShapeController().getSelectedObjects();
            boolean isShape = false;
            // Finding any selected object of type 8 or 35 is enough. It deselects everything and
            // starts editing; otherwise the control panel is attached to the view component and
            // the text editor is repainted.
            if (objs != null) for (int i = 0; i < objs.length; i++) {
                if (objs[i].getObjectType() == 8 || objs[i].getObjectType() == 35) {
                    isShape = true;
                    break;
                }
            }
            if (isShape) {
                sheetView.getSelectionMediator().deSelectAll();
                sheetView.startEditingWith(true);
            } else {
                mainControl.getControlPanel().attach(sheetView.getViewComponent(), null);
                sheetView.getTextEditor().repaint();
            }
        }
        mainControl.getCommands().refresh(-1);
        ActionManager am = mainControl.getActionManager();
        am.setSelectedFlag(341, isDown);
    }

    @Override
    public void editSelectedObject() {
        IShapeMediator mgr = mainControl.getShapeMediator();
        ISolidObject objs[] = ShapeObjectUtils.getSelectedChildren(mgr.getSelectedObjects());
        if (objs != null && objs.length == 1 && objs[0].getObjectType() == 35) {
            if (UIConstants.OS == 0) {
                OleObject2 obj = (OleObject2) objs[0].getDataByPointer();
                OleViewHelper.open(mainControl, mainControl.getFrame(), obj);
            } else {
                OleViewHelper.open(mainControl, mainControl.getFrame(), null);
            }
        } else if (objs != null && objs.length == 1 && objs[0].getObjectType() == 8) {
            mainControl.getControlPanel().show();
            mainControl.getControlPanel().edit(objs[0].getCellObjectSheet(), (ControlEditor) objs[0].getDataByPointer());
        } else {
            mainControl.showObjectDialog(true);
        }
    }

    @Override
    public void clearState() {
        ISolidObject objs[] = ShapeObjectUtils.getSelectedChildren(mainControl.getShapeMediator().getSelectedObjects());
        if (objs != null && objs.length == 1 && objs[0].getObjectType() == 8) {
            ControlMacroDialog.show(mainControl,mainControl.getWorkbook().getDocument().getActiveSheet().getActiveSheetIndex(),objs[0].getObjectID());
        } else {
            ObjectStateController cctrl = (ObjectStateController) mainControl.getCommandState().getController(null, 0);
            if (cctrl.attachedData instanceof ControlEditor) {
                ControlEditor editor = (ControlEditor) cctrl.attachedData;
                ControlMacroDialog.show(mainControl,mainControl.getWorkbook().getDocument().getActiveSheet().getActiveSheetIndex(),editor.getMode());
            } else {
                ControlMacroDialog.show(mainControl,mainControl.getWorkbook().getDocument().getActiveSheet().getActiveSheetIndex(),-1);
            }
        }
    }

    /**
     * A new ChartEditUtil is made for each call. setLegend and switchTable are called statically
     * instead.
     */
    private ChartEditUtil chartController() {
        return new ChartEditUtil();
    }

    @Override
    public void applyStyleValue(int flag, int action,int anchor) {
        newFormatController().setTextEffect(action, anchor != 0);
    }

    @Override
    public void applyPenValue(int scheme, int editMode) {
        newFormatController().setTextEffect(scheme, editMode != 0);
    }

    /**
     * A new SheetFormatAction is built over the current object hub on each call, so no formatting
     * state is kept between calls.
     */
    private SheetFormatAction newFormatController() {
        return new SheetFormatAction((SheetView) mainControl.getObjectHub());
    }

    @Override
    public boolean perform(int actionCode, int subCode, EMenuItem source, int value, int modifiers) {
        SpreadsheetView view = ((SheetView) mainControl.getObjectHub()).getSheet();
        view.postAction(this, new Object[]{0, actionCode, subCode, source, value, modifiers, view});
        return dispatchMenuCommand(view, actionCode, subCode, source, value, modifiers);
    }

    /**
     * Returns true for each action code it handles, including codes that end early or do nothing.
     * It returns false for any code not listed. In most cases modifiers carries the preview flags,
     * and subCode or value picks the variant.
     */
    private boolean dispatchMenuCommand(SpreadsheetView spreadsheetView, int actionCode, int subCode, EMenuItem source, int value, int modifiers) {
        switch (actionCode) {
            case 285:
                Document2 doc = mainControl.getWorkbook().getDocument();
                spreadsheetView = doc.getActiveSheet();
                // Cell-style gallery. The refresh mode is set before any branch, so it is set even
                // when a cancel returns early.
                ClipItemFactory.setRefreshMode(1);

                // Cancelling a preview also reruns command 12 when the current canvas is a
                // JalsaLio canvas.
                if (modifiers < 0) {
                    // The cancel branch tests isFontPreviewEnabled, while the preview branch below
                    // tests isPreviewEnabled.
                    if (!spreadsheetView.isFontPreviewEnabled()) return true;
                    SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).end();
                    spreadsheetView.setToggleMode(false);

                    IShapeMediator smgr1 = mainControl.getShapeMediator();
                    ISolidObject smartCan = (smgr1 != null ? smgr1.getCurrentCanvas() : null);
                    if (smartCan != null && smartCan.isJalsaLioCan()) {
                        CommandRunner.getInstance(mainControl).run(12, true);
                    }
                } else if ((modifiers & 0x40000000) != 0) {
                    if (!spreadsheetView.isPreviewEnabled()) return true;
                    spreadsheetView.setToggleMode(true);
                    boolean isAttached = mainControl.isAutoRefresh();
                    mainControl.setAutoRefresh(false);

                    // route the editor's edits to the preview undo manager while previewing
                    TextEditor tEditor = this.findCurrentEditor(mainControl.getShapeMediator());
                    UndoManager state = null;
                    if (tEditor != null) {
                        // The editor's own undo manager is saved through storeUndoManager before
                        // the preview manager is installed. It is put back only when both the
                        // editor and the saved manager are non-null.
                        state = tEditor.getUndoManager();
                        tEditor.storeUndoManager(state);
                        tEditor.setUndoManager(SheetFormulaUtil.getMenuPreviewUndoManager(mainControl));
                    }

                    // Previews pass false so that visible cells are not refreshed. The final and
                    // plain applies below pass true.
                    applyStyleToSelection(spreadsheetView, subCode, value, false);

                    if (tEditor != null && state != null) {
                        tEditor.setUndoManager(state);
                    }

                    mainControl.setAutoRefresh(isAttached);
                } else if ((modifiers & 0x20000000) != 0) {
                    SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).end();
                    spreadsheetView.setToggleMode(false);
                    applyStyleToSelection(spreadsheetView, subCode, value, true);
                } else {
                    applyStyleToSelection(spreadsheetView, subCode, value, true);
                }
                return true;
            case 286:
                // Cell-format gallery. It follows the same protocol as 285, but applies only the
                // cell format. After the final apply it also hides the instant bar.
                doc = mainControl.getWorkbook().getDocument();
                spreadsheetView = doc.getActiveSheet();
                ClipItemFactory.setRefreshMode(1);

                if (modifiers < 0) {
                    if (!spreadsheetView.isFontPreviewEnabled()) return true;
                    SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).end();
                    spreadsheetView.setToggleMode(false);

                    IShapeMediator smgr1 = mainControl.getShapeMediator();
                    ISolidObject smartCan = (smgr1 != null ? smgr1.getCurrentCanvas() : null);
                    if (smartCan != null && smartCan.isJalsaLioCan()) {
                        CommandRunner.getInstance(mainControl).run(12, true);
                    }
                } else if ((modifiers & 0x40000000) != 0) {
                    if (!spreadsheetView.isPreviewEnabled()) return true;
                    spreadsheetView.setToggleMode(true);
                    boolean isAttached = mainControl.isAutoRefresh();
                    mainControl.setAutoRefresh(false);

                    TextEditor tEditor = this.findCurrentEditor(mainControl.getShapeMediator());
                    UndoManager state = null;
                    if (tEditor != null) {
                        state = tEditor.getUndoManager();
                        tEditor.storeUndoManager(state);
                        tEditor.setUndoManager(SheetFormulaUtil.getMenuPreviewUndoManager(mainControl));
                    }

                    this.applyFillOnly(spreadsheetView, subCode, value);

                    if (tEditor != null && state != null) {
                        tEditor.setUndoManager(state);
                    }

                    mainControl.setAutoRefresh(isAttached);
                } else if ((modifiers & 0x20000000) != 0) {
                    SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).end();
                    spreadsheetView.setToggleMode(false);
                    this.applyFillOnly(spreadsheetView, subCode, value);

                    SheetView view = (SheetView) mainControl.getObjectHub();
                    if (view != null) {
                        view.getInstantBarHost().setShown(false);
                    }

                } else {
                    this.applyFillOnly(spreadsheetView, subCode, value);
                }
                return true;

            // Accepted as handled without doing anything.
            case 287:
                return true;

            case 295:
                // In edit mode 2, the combo source is forwarded to doSpecial with code 295
                // instead.
                if (mainControl.getShapeMediator().getView().getEditMode() == 2) {
                    mainControl.getCommands().doSpecial(11, 295, -1, source);
                    return true;
                }
                // The source must be an EComboItem. Its selected text names the cell style that
                // the StyleManager at entry 1 applies.
                String fontName = (String) ((EComboItem) source).getSelectedItem();
                SheetView sheetView = (SheetView) mainControl.getObjectHub();
                StyleManager manager = (StyleManager) sheetView.getSheet().findEntry(1);
                manager.applyStyle(fontName);
                // When any cell-status flags are set, the status is also applied to the selected
                // doors of the active sheet.
                if (mainControl.getCellStatus().getFlags(mainControl) != 0) {

                    mainControl.getCellStatus().applyRanges(sheetView.getSelectedDoors(), sheetView.getSheet().getActiveSheet());
                }

                // update's case 1 receives this array and applies the same named style again
                // through the StyleManager of the posted sheet.
                sheetView.getSheet().postAction(this, new Object[]{1, sheetView.getSheet(), fontName});
                return true;

            case 302:
                // When a CellEditor2 is active, a line break is inserted at its selection and the
                // result is mirrored into the formula bar. A non-editable editor ends the command
                // with no change.
                sheetView =  (SheetView) mainControl.getObjectHub();
                ObjectView editor = sheetView.getActiveEditor();
                if (editor != null && editor instanceof CellEditor2) {
                    TextEditor te = ((CellEditor2) editor).getView();
                    if (!te.isEditable()) return true;
                    app.editor.input.DocumentViewUtils.insertText("\n", te, true, true, te.getSelectionStart(), te.getSelectionEnd(), false);
                    te.getActionHandler().update(te, 5);
                    mainControl.getActionManager().setSelectedFlag(actionCode, false);
                    String s = te.getText();
                    // A trailing "\r" is dropped before the text is copied into the formula bar.
                    if (s.endsWith("\r")) {
                        s = s.substring(0, s.length() - 1);
                    }
                    sheetView.getAppContext().formulaBar.getEditor().clear();
                    sheetView.getAppContext().formulaBar.getEditor().setText(s);
                    int selStart = (int) te.getSelectionStart();
                    int selEnd = (int) te.getSelectionEnd();
                    // An empty selection places the formula-bar caret at the same offset, for
                    // example 3..3 puts the caret at 3. A range such as 2..5 is selected as 2..5.
                    if (selStart == selEnd) {
                        CaretState state = sheetView.getAppContext().formulaBar.getEditor().getCaret();
                        if (state != null) {
                            state.setPosition(selStart);
                        }
                    } else {
                        sheetView.getAppContext().formulaBar.getEditor().select(selStart, selEnd);
                    }
                    return true;
                }
                // When getCellValues with code 24 returns non-null for the active cell and
                // selected ranges, the toggle flag is set from the active cell's wrapText and
                // nothing is changed. Otherwise wrap text is set from modifiers.
                if(spreadsheetView!=null&&spreadsheetView.getCellValues(new SheetModel2[] {spreadsheetView.getActiveCell()},spreadsheetView.getSelectedRanges(), 24)!=null) {
                    int row = spreadsheetView.getActiveSheet().getActiveRow();
                    int col = spreadsheetView.getActiveSheet().getActiveColumn();
                    CellStyle2 style = spreadsheetView.getActiveSheet().getCellStyle(row, col);
                    mainControl.getActionManager().setSelectedFlag(actionCode, style.wrapText);
                    return true;
                }
                setPainterOption(modifiers != 0);
                return true;
            case 303:
                // The same getCellValues code-24 test stops this command after
                // showProtectedWarning(false). Commands 307, 308, 309 and 572 use it the same way.
                if(spreadsheetView!=null&&spreadsheetView.getCellValues(new SheetModel2[] {spreadsheetView.getActiveCell()},spreadsheetView.getSelectedRanges(), 24)!=null) {
                    mainControl.getViewState().showProtectedWarning(false);
                    return true;
                }
                // subCode 411 reapplies the stored alignment index. Any other subCode stores value
                // as both the state and the selected index before applying it.
                if (subCode == 411) {
                    value = mainControl.getActionManager().getStateIndex(actionCode, -1);
                } else {
                    mainControl.getActionManager().setState(actionCode, value);
                    mainControl.getActionManager().setSelectedIndex(actionCode, value);
                }


                switch (value) {
                    case 0:
                        alignLeft();
                        break;
                    case 1:
                        alignCenter();
                        break;
                    case 2:
                        alignRight();
                        break;
                    default:
                        alignJustify();
                        break;
                }


                return true;
            case 304: {
                // Values outside 1 to 7 do nothing, but the command is still reported as handled.
                if (value == 1) {
                    updateSheetState(true, modifiers != 0);
                } else if (value == 3) {
                    updateSheetState(false, true);
                } else if (value == 2) {
                    this.invokeSheetActionA();
                } else if (value == 4) {
                    this.invokeSheetActionB();
                } else if (value == 5) {
                    this.invokeSheetActionC();
                } else if (value == 6) {
                    this.invokeSheetActionD();
                } else if (value == 7) {
                    this.invokeSheetActionE();
                }
                return true;
            }
            case 305:
                invokeSheetActionF();
                return true;

            case 306:
                setShowGridlines(modifiers != 0);
                return true;

            case 307:
                if(spreadsheetView!=null&&spreadsheetView.getCellValues(new SheetModel2[] {spreadsheetView.getActiveCell()},spreadsheetView.getSelectedRanges(), 24)!=null) {
                    mainControl.getViewState().showProtectedWarning(false);
                    return true;
                }
                if (subCode == 430) {
                    increaseIndent();
                } else {
                    decreaseIndent();
                }
                return true;

            case 308:
                if(spreadsheetView!=null&&spreadsheetView.getCellValues(new SheetModel2[] {spreadsheetView.getActiveCell()},spreadsheetView.getSelectedRanges(), 24)!=null) {
                    mainControl.getViewState().showProtectedWarning(false);
                    return true;
                }
                setChartIndex(value);
                return true;
            case 309:
                if(spreadsheetView!=null&&spreadsheetView.getCellValues(new SheetModel2[] {spreadsheetView.getActiveCell()},spreadsheetView.getSelectedRanges(), 24)!=null) {
                    mainControl.getViewState().showProtectedWarning(false);
                    return true;
                }
                // subCode 432 sets automatic decimals. Every other subCode decreases the decimals.
                if (subCode == 432) {
                    applyWrapOption();
                } else {
                    applyStackOption();
                }
                return true;

            case 319:
                // The code-24 test stops this command without a warning.
                if(spreadsheetView!=null&&spreadsheetView.getCellValues(new SheetModel2[] {spreadsheetView.getActiveCell()},spreadsheetView.getSelectedRanges(), 24)!=null) {
                    return true;
                }
                int colorId;
                // subCode 449 reuses the border index stored in the view state. Any other subCode
                // stores value as the new index and selects it on action 319.
                if (subCode != 449) {
                    colorId = value;
                    mainControl.getViewState().borderIndex = value;
                    mainControl.getActionManager().setSelectedIndex(319, colorId);
                } else {
                    colorId = mainControl.getViewState().borderIndex;
                }

                // Action 1090 is given the same index, has its selected flag cleared, and has
                // property 8 set to false before the border is applied.
                mainControl.getActionManager().setSelectedIndex(1090, colorId);
                mainControl.getActionManager().setSelectedFlag(1090, false);
                mainControl.getActionManager().setProperty(1090, 8, -1, Boolean.FALSE);

                applyBorderColor(colorId, mainControl.getViewState().borderColor);
                return true;
            // Case 320 has no statements, so it runs the body of case 1132.
            case 320:

            case 1132:
                // Colour item with the shared preview protocol, guarded by protection tests. A
                // preview is also dropped when findLockExcluding returns non-null for the active
                // cell and selected ranges.
                doc = mainControl.getWorkbook().getDocument();
                spreadsheetView = doc.getActiveSheet();
                if (modifiers < 0) {
                    if (!spreadsheetView.isPreviewEnabled()) return true;
                    SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).end();
                    spreadsheetView.setToggleMode(false);
                } else if ((modifiers & 0x40000000) != 0) {
                    if (!spreadsheetView.isPreviewEnabled()) return true;
                    if(spreadsheetView!=null&&spreadsheetView.findLockExcluding(spreadsheetView.getActiveCell(),spreadsheetView.getSelectedRanges(), 24,false)!=null) {
                        return true;
                    }
                    spreadsheetView.setToggleMode(true);
                    boolean isAttached = mainControl.isAutoRefresh();
                    mainControl.setAutoRefresh(false);

                    TextEditor tEditor = this.findCurrentEditor(mainControl.getShapeMediator());
                    UndoManager state = null;
                    if (tEditor != null) {
                        state = tEditor.getUndoManager();
                        tEditor.storeUndoManager(state);
                        tEditor.setUndoManager(SheetFormulaUtil.getMenuPreviewUndoManager(mainControl));
                    }

                    applyColorItem(source, value, modifiers);

                    if (tEditor != null && state != null) {
                        tEditor.setUndoManager(state);
                    }

                    mainControl.setAutoRefresh(isAttached);
                } else if ((modifiers & 0x20000000) != 0) {
                    if(spreadsheetView!=null) {
                        IAutoShapeManager asMgr = mainControl.getSelectionState();
                        ViewState v = mainControl.getViewState();
                        boolean isShapeFill = v != null ? v.shapeFill : false;
                        SheetModel2 sheetModel = spreadsheetView.getActiveSheet();
                        // appliedShapeFill needs a shape selection on the active sheet and bit
                        // 0x2000 in its flags, so flags 0x2001 qualify.
                        boolean appliedShapeFill = (sheetModel != null
                                && (sheetModel).hasShapeSelection() == true
                                && (((sheetModel).getFlags() & 0x2000) != 0) ? true : false);
                        // For example, two selected auto shapes, shapeFill false and flags with
                        // 0x2000 skip the code-24 test for the final apply. Any other combination
                        // runs that test, which can stop the apply.
                        boolean isShapeSelect = (asMgr != null && asMgr.selectSize > 0 && !isShapeFill && appliedShapeFill);
                        if (isShapeSelect == false) {
                            if (spreadsheetView.getCellValues(new SheetModel2[] {spreadsheetView.getActiveCell()}, spreadsheetView.getSelectedRanges(), 24) != null) {
                                return true;
                            }
                        }
                    }
                    SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).end();
                    spreadsheetView.setToggleMode(false);
                    applyColorItem(source, value, modifiers);
                } else {
                    // The plain apply always runs the code-24 test before applying the colour.
                    if(spreadsheetView!=null&&spreadsheetView.getCellValues(new SheetModel2[] {spreadsheetView.getActiveCell()},spreadsheetView.getSelectedRanges(), 24)!=null) {
                        return true;
                    }
                    applyColorItem(source, value, modifiers);
                }

                return true;
            case 322:
                // value is passed as the subCode of applyFillColorItem.
                applyFillColorItem(actionCode, source, value, modifiers);
                return true;
            case 328:
                chartController().showEditor(mainControl);
                return true;
            case 329:
                EComboItem edCombo=(EComboItem)source;
                String selitem=(String)edCombo.getSelectedItem();
                // Text that is not in the combo's list resets property 114 and selects no series.
                if(edCombo.getIndex(selitem)==-1) {
                    source.setProperty(114,null);
                    return true;
                }
                chartController().selectSeries(mainControl,selitem);
                return true;

            case 330:
                int legendPos;
                // A nonzero value keeps only its low four bits and stores them as the selected
                // index. For example, 0x23 gives legend position 3. A value of 0 reuses the stored
                // index.
                if (value != 0) {
                    legendPos = value & 0xf;
                    mainControl.getActionManager().setSelectedIndex(actionCode, legendPos);
                } else {
                    legendPos = mainControl.getActionManager().getStateIndex(actionCode, -1);
                }
                ChartEditUtil.setLegend(mainControl, legendPos);
                return true;

            case 331:
                insertFunctionMenu();
                return true;

            case 332:
                chartController().showValues(mainControl,modifiers!=0);
                return true;

            case 333:
                chartController().showCategories(mainControl,modifiers!=0);
                return true;

            case 334:
            case 335:
                // 334 asks for the data table and 335 asks to hide it. When switchTable returns
                // true, the two flags follow the request. For example, 335 with a true result sets
                // 334 false and 335 true; a false result inverts both.
                boolean wantShow=actionCode==334;
                boolean isShow=ChartEditUtil.switchTable(mainControl,wantShow);

                mainControl.getActionManager().setSelectedFlag(334,isShow?wantShow:!wantShow);
                mainControl.getActionManager().setSelectedFlag(335,isShow?!wantShow:wantShow);
                return true;

            case 336:
            case 337:
                if(actionCode==336) {
                    chartController().showMajorGridlines(mainControl,modifiers!=0);
                }else {
                    chartController().showMinorGridlines(mainControl,modifiers!=0);
                }
                // With modifiers 0, the gridlines are turned off and both commands' states become
                // -1. Otherwise both get value. Task panel 67 is rebuilt only when it is an
                // ObjectTaskPane.
                int aid=value;
                if(modifiers==0) {
                    aid=-1;
                }
                mainControl.getActionManager().setState(337,aid);
                mainControl.getActionManager().setState(336,aid);
                ITaskPanel pane1;
                pane1=mainControl.getTaskPaneManager().getTaskPanel(67);
                if(pane1 instanceof ObjectTaskPane) {
                    ((ObjectTaskPane)pane1).rebuildPanels();
                }
                return true;

            case 391:
                // Commands 391, 393, 409 and 410 show, clear, and step backward and forward
                // through cell comments. Clearing also clears the format painter. Stepping returns
                // focus to the frame.
                SheetView sv=(SheetView)mainControl.getObjectHub();
                sv.getSelectionMediator().showSelectComment();
                return true;
            case 393:
                sv=(SheetView)mainControl.getObjectHub();
                sv.getSelectionMediator().clearCellComment(false,(SheetView)mainControl.getObjectHub());
                ClipItemFactory.clearPainter(mainControl);
                return true;
            case 409:
                sv = (SheetView)mainControl.getObjectHub();
                sv.getSelectionMediator().selectPreviousComment();
                mainControl.getFrame().requestFocus();
                return true;
            case 410:
                sv = (SheetView)mainControl.getObjectHub();
                sv.getSelectionMediator().selectNextComment();
                mainControl.getFrame().requestFocus();
                return true;
            case 515:
            case 831: {
                // Shape effect with the preview protocol, but without the isPreviewEnabled tests
                // used elsewhere. A cancel also clears JalsaLio effect images.
                doc = mainControl.getWorkbook().getDocument();
                spreadsheetView = doc.getActiveSheet();
                if (modifiers < 0) {
                    SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).end();
                    spreadsheetView.setToggleMode(false);
                    clearJalsaLioEffects();
                } else if ((modifiers & 0x40000000) != 0) {
                    spreadsheetView.setToggleMode(true);
                    boolean isAttached = mainControl.isAutoRefresh();
                    mainControl.setAutoRefresh(false);

                    TextEditor tEditor = this.findCurrentEditor(mainControl.getShapeMediator());
                    UndoManager state = null;
                    if (tEditor != null) {
                        state = tEditor.getUndoManager();
                        tEditor.storeUndoManager(state);
                        tEditor.setUndoManager(SheetFormulaUtil.getMenuPreviewUndoManager(mainControl));
                    }

                    applyShapeEffect(actionCode, source, value, modifiers);

                    if (tEditor != null && state != null) {
                        // After the preview, the editor gets SheetFormulaUtil's default undo
                        // manager rather than the manager saved above.
                        tEditor.setUndoManager(SheetFormulaUtil.getDefaultUndoManager(mainControl));
                    }

                    mainControl.setAutoRefresh(isAttached);
                } else if ((modifiers & 0x20000000) != 0) {
                    SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).end();
                    spreadsheetView.setToggleMode(false);
                    applyShapeEffect(actionCode, source, value, modifiers);

                    // After the final apply, action 515 gets property -3 with a null value.
                    mainControl.getActionManager().setProperty(515,-3,-1,null);
                } else {
                    applyShapeEffect(actionCode, source, value, modifiers);
                }
                return true;
            }
            case 572:
                if(spreadsheetView!=null&&spreadsheetView.getCellValues(new SheetModel2[] {spreadsheetView.getActiveCell()},spreadsheetView.getSelectedRanges(), 24)!=null) {
                    mainControl.getViewState().showProtectedWarning(false);
                    return true;
                }
                // The format dialog opens on page 7, with a FormatStateTracker over mainControl.
                FormatDialog dlg = new FormatDialog(mainControl.getFrame(), mainControl.getWorkbook().getDocument(), new FormatStateTracker(mainControl),
                        7);
                dlg.setVisible(true);
                return true;
            case 575: {
                // Table style with the preview protocol. A missing view or active sheet ends the
                // command before any branch. Previews pass false for the last flag and dispose the
                // preview session afterwards. The final and plain applies pass true through
                // applyStyleWithDefault.
                doc = mainControl.getWorkbook().getDocument();
                spreadsheetView = doc.getActiveSheet();
                ClipItemFactory.setRefreshMode(1);
                if (spreadsheetView == null || spreadsheetView.getActiveSheet() == null) return true;

                if (modifiers < 0) {
                    if (!spreadsheetView.isFontPreviewEnabled()) return true;
                    SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).end();
                    spreadsheetView.setToggleMode(false);
                } else if ((modifiers & 0x40000000) != 0) {
                    if (!spreadsheetView.isPreviewEnabled()) return true;
                    spreadsheetView.setToggleMode(true);
                    boolean isAttached = mainControl.isAutoRefresh();
                    mainControl.setAutoRefresh(false);
                    applyFontStyleChange(spreadsheetView, spreadsheetView.getActiveSheet(), subCode, value, false);
                    spreadsheetView.getPreviewSession().dispose();
                    mainControl.setAutoRefresh(isAttached);
                } else if ((modifiers & 0x20000000) != 0) {
                    SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).end();
                    spreadsheetView.setToggleMode(false);
                    applyStyleWithDefault(spreadsheetView, spreadsheetView.getActiveSheet(), subCode, value);
                } else {
                    // A plain apply with value 2, or from code with no menu source, disposes the
                    // preview session first. The style is then recorded, marking value 3.
                    if(value==2||source==null) {
                        spreadsheetView.getPreviewSession().dispose();
                    }

                    applyStyleWithDefault(spreadsheetView, spreadsheetView.getActiveSheet(), subCode, value);
                    FormulaWriter.recordStyle(mainControl, value, 0, false, (value == 3));
                }
                return true;
            }
            case 576:
                // Value 0 uses 0 when action 576 has property 8 set, and otherwise the view
                // state's predefined style. A nonzero value becomes the new predefined style.
                if (value == 0) {
                    value = mainControl.getActionManager().getProperty(576, 8) != null ? 0 : mainControl.getViewState().predefinedStyle;
                } else {
                    mainControl.getViewState().predefinedStyle = value;
                }
                applyFontScale(value);
                return true;
            case 651:
                applyFillEffect(value);
                return true;
            case 714: {
                SheetView rangeView = (SheetView) mainControl.getObjectHub();
                // The combo text selects a range size. The resulting column and row counts are
                // written back as action 714's property 7, formatted in SheetFormulaUtil's unit.
                new RangeSizeAction(rangeView.getSheet()).select((String) ((EComboItem) source).getSelectedItem(), false);
                int rowCount = rangeView.getRowTotal();
                int columnCount = rangeView.getColumnCount();
                mainControl.getActionManager().setProperty(714, 7, -1,
                        SheetUtils.formatSize(0, 0, columnCount, rowCount, 1, 1, true, SheetFormulaUtil.getUnit()));
                return true;
            }
            case 740:
                // Toggles the visibility of panel 37. Commands 742 and 743 select index 0 and 1 of
                // action 741.
                mainControl.panelManager.setVisible(37, !mainControl.panelManager.isVisible(37));
                return true;
            case 742:
                mainControl.getActionManager().setSelectedIndex(741, 0);
                return true;
            case 743:
                mainControl.getActionManager().setSelectedIndex(741, 1);
                return true;
            case 830: {
                IShapeMediator mediator = mainControl.getShapeMediator();
                // A chart mediator with nothing selected, or a single selected ChartObject, gets
                // the chart style directly. A preview call does nothing here, and every other
                // call, including a cancel, applies the style.
                if (mediator instanceof ChartMediator
                        && (mediator.getSelectedObjects() == null || mediator.getSelectedObjects().length == 0)) {
                    if ((modifiers & 0x40000000) == 0) {
                        applyChartStyle(mediator, null, value);
                    }
                    return true;
                }
                if (mediator.getSelectedObjects() != null && mediator.getSelectedObjects().length == 1
                        && mediator.getSelectedObjects()[0].getDataByPointer() instanceof ChartObject) {
                    if ((modifiers & 0x40000000) == 0) {
                        applyChartStyle(mediator, mediator.getSelectedObjects()[0], value);
                    }
                    return true;
                }
                // For other selections, the shape style uses the preview protocol without the
                // isPreviewEnabled tests.
                doc = mainControl.getWorkbook().getDocument();
                spreadsheetView = doc.getActiveSheet();
                if (modifiers < 0) {
                    SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).end();
                    spreadsheetView.setToggleMode(false);
                } else if ((modifiers & 0x40000000) != 0) {
                    spreadsheetView.setToggleMode(true);
                    boolean isAttached = mainControl.isAutoRefresh();
                    mainControl.setAutoRefresh(false);

                    TextEditor tEditor = this.findCurrentEditor(mainControl.getShapeMediator());
                    UndoManager state = null;
                    if (tEditor != null) {
                        state = tEditor.getUndoManager();
                        tEditor.storeUndoManager(state);
                        tEditor.setUndoManager(SheetFormulaUtil.getMenuPreviewUndoManager(mainControl));
                    }

                    applyShapeStyle(mediator, source, value, modifiers);

                    if (tEditor != null && state != null) {
                        tEditor.setUndoManager(state);
                    }

                    mainControl.setAutoRefresh(isAttached);
                } else if ((modifiers & 0x20000000) != 0) {
                    SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).end();
                    spreadsheetView.setToggleMode(false);
                    applyShapeStyle(mediator, source, value, modifiers);
                } else {
                    applyShapeStyle(mediator, source, value, modifiers);
                }
                return true;
            }
            case 843: {
                // postAction is called with nulls first. Each branch then works on the
                // quick-analysis bar returned by openBar, ignoring any other bar type.
                spreadsheetView.postAction(null, null);
                SheetView barView = (SheetView) mainControl.getObjectHub();
                if (modifiers < 0) {
                    InstantBar bar = barView.getInstantBarHost().openBar(-1, null);
                    if (bar != null && bar instanceof QuickAnalysisBar) {
                        ((QuickAnalysisBar) bar).closePreview();
                    }
                } else if ((modifiers & 0x40000000) != 0) {
                    InstantBar bar = barView.getInstantBarHost().openBar(-1, null);
                    if (bar != null && bar instanceof QuickAnalysisBar) {
                        ((QuickAnalysisBar) bar).preview(2, value);
                    }
                } else if ((modifiers & 0x20000000) != 0) {
                    InstantBar bar = barView.getInstantBarHost().openBar(-1, null);
                    if (bar != null && bar instanceof QuickAnalysisBar) {
                        ((QuickAnalysisBar) bar).closePreview();
                    }
                    // The final apply closes the preview before selecting the cell for value. A
                    // plain apply selects it directly.
                    barView.getInstantBarHost().getWizard(false).selectCell(value);
                } else {
                    barView.getInstantBarHost().getWizard(false).selectCell(value);
                }
                return true;
            }
            case 992: {
                // Table format with the preview protocol. The preview disposes the preview session
                // both before and after applying. A plain apply begins a session with subCode and
                // value, applies and records the style, marking value 3.
                doc = mainControl.getWorkbook().getDocument();
                spreadsheetView = doc.getActiveSheet();
                ClipItemFactory.setRefreshMode(1);
                if (modifiers < 0) {
                    if (!spreadsheetView.isFontPreviewEnabled()) return true;
                    SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).end();
                    spreadsheetView.setToggleMode(false);
                } else if ((modifiers & 0x40000000) != 0) {
                    if (!spreadsheetView.isPreviewEnabled()) return true;
                    spreadsheetView.setToggleMode(true);
                    boolean isAttached = mainControl.isAutoRefresh();
                    mainControl.setAutoRefresh(false);
                    spreadsheetView.getPreviewSession().dispose();
                    ClipItemFactory.applyTableFormat(spreadsheetView, spreadsheetView.getActiveSheet(), spreadsheetView.getSelectedRanges(),
                            spreadsheetView.getSelectionList(), 0, 0, false, true);
                    spreadsheetView.getPreviewSession().dispose();
                    mainControl.setAutoRefresh(isAttached);
                } else if ((modifiers & 0x20000000) != 0) {
                    SheetFormulaUtil.getMenuPreviewUndoManager(mainControl).end();
                    spreadsheetView.setToggleMode(false);
                    ClipItemFactory.applyTableFormat(spreadsheetView, spreadsheetView.getActiveSheet(), spreadsheetView.getSelectedRanges(),
                            spreadsheetView.getSelectionList(), 0, 0, false, true);
                } else {
                    spreadsheetView.getPreviewSession().begin(subCode, value);
                    ClipItemFactory.applyTableFormat(spreadsheetView, spreadsheetView.getActiveSheet(), spreadsheetView.getSelectedRanges(),
                            spreadsheetView.getSelectionList(), 0, 0, false, true);
                    FormulaWriter.recordStyle(mainControl, value, 0, false, (value == 3));
                }
                return true;
            }
            case 1006: {
                // Opens the quick-analysis preview. It stops when the instant bar host cannot be
                // shown. A preview session in state 0 is disposed.
                spreadsheetView.postAction(null, null);
                SheetView sv1 = (SheetView) mainControl.getObjectHub();
                if (!sv1.getInstantBarHost().tryShow()) return true;

                if (spreadsheetView.getPreviewSession().getState() == 0) {
                    spreadsheetView.getPreviewSession().dispose();
                }


                CellRange[] ranges = sv1.getRangeSelection().getRanges();
                // A single range of one row and one column is expanded to its region. For example,
                // one lone cell grows, while a 2 by 3 range is kept.
                if (ranges != null && ranges.length == 1 && ranges[0] != null && ranges[0].getRowCount() == 1 && ranges[0].getColumnCount() == 1) {
                    sv1.getRangeSelection().expandToRegion();
                }

                // The host is hidden before openBar, and openPreview runs only on a
                // QuickAnalysisBar.
                sv1.getInstantBarHost().setShown(false);
                InstantBar bar = sv1.getInstantBarHost().openBar(-1, null);
                if (bar != null && bar instanceof QuickAnalysisBar) {
                    ((QuickAnalysisBar) bar).openPreview();
                }
                return true;
            }
            // Commands 1147 and 1148 start and erase ink through the selection mediator.
            case 1147:
                ((SheetView) mainControl.getObjectHub()).getSelectionMediator().startInk();
                return true;
            case 1148:
                ((SheetView) mainControl.getObjectHub()).getSelectionMediator().eraseInk();
                return true;

            // Unknown codes return false without any action.
            default:
                return false;
        }
    }

    /**
     * JalsaLio effect images are cleared on the parent JalsaLio shape when there is one, and
     * otherwise on the object itself.
     */
    private void clearJalsaLioEffects() {
        IShapeMediator smgr = mainControl.getShapeMediator();
        // Nothing is done when there is no shape mediator or the selection is null. Null entries
        // and objects that are not JalsaLio are skipped.
        ISolidObject copy[] = (smgr != null ? smgr.getSelectedObjects(2) : null);
        if (copy == null) return;

        for (ISolidObject object : copy) {
            if (object != null && object.isJalsaLio()) {
                if (object.getParentObject() != null && object.getParentObject() instanceof JalsaLioShape) {
                    ((JalsaLioShape) object.getParentObject()).clearEffectImage();
                } else {
                    object.clearEffectImage();
                }
            }
        }
    }

    @Override
    protected void applyWordArtStyle(int subCode, int action) {
        StyleAttributes style = createWordArtStyle(subCode, false);
        FormatUtil.applyStyle(mainControl, style, "\u827a\u672f\u5b57\u6837\u5f0f");
        mainControl.getViewState().wordArtIndex = -1;
        mainControl.getViewState().wordArtStyle = null;
        clearJalsaLioEffects();
        if (!mainControl.painterActive) {
            IShapeMediator smgr = mainControl.getShapeMediator();
            ISolidObject[] objs = (smgr != null ? smgr.getSelectedObjects(2) : null);
            smgr.synchronizeState(objs);
        }
    }

    @Override
    protected void applyFontColorEffect(int action) {
        TextEditor tEditor = this.findCurrentEditor(mainControl.getShapeMediator());
        if (action < 0) {
            PreviewController.cancel((DocumentPane) tEditor, false);
        } else if ((action & 0x40000000) != 0) {
            StyleAttributes style = createFontColorStyle(true);
            PreviewController.previewTextEffect((DocumentPane) tEditor, tEditor.getInputAttributes(), style, 5);
        } else {
            if ((action & 0x20000000) != 0) {
                PreviewController.cancel((DocumentPane) tEditor, true);
            }
            StyleAttributes style = createFontColorStyle(false);
            FormatUtil.applyStyle(mainControl, style, "\u5b57\u4f53\u989c\u8272");
            mainControl.getViewState().fillColorIndex = -1;
            mainControl.getViewState().fillColorData = null;
            mainControl.getViewState().fillColor = null;
        }
    }

    @Override
    protected void applyObjectFormat(AppContext2 ac, IShapeMediator smgr, ISolidObject[] objs, int value, int action) {
        Document2 doc = ac.getWorkbook().getDocument();
        SpreadsheetView spreadsheetView = doc.getActiveSheet();
        if (action < 0) {
            if (!spreadsheetView.isPreviewEnabled()) return;
            SheetFormulaUtil.getMenuPreviewUndoManager(ac).end();
            spreadsheetView.setToggleMode(false);
        } else if ((action & 0x40000000) != 0) {
            if (!spreadsheetView.isPreviewEnabled()) return;
            spreadsheetView.setToggleMode(true);
            boolean isAttached = ac.isAutoRefresh();
            ac.setAutoRefresh(false);

            super.applyObjectFormat(ac, smgr, objs, value, action);
            ac.setAutoRefresh(isAttached);
        } else if ((action & 0x20000000) != 0) {
            SheetFormulaUtil.getMenuPreviewUndoManager(ac).end();
            spreadsheetView.setToggleMode(false);
            super.applyObjectFormat(ac, smgr, objs, value, action);
        } else {
            super.applyObjectFormat(ac, smgr, objs, value, action);
        }
    }


    /**
     * Returns the text editor of the current selection: the text of a filled chart,
     * the editor component of a selected object, or the editor in text edit mode.
     *
     * @return the editor, or null when nothing is selected
     */
    private TextEditor findCurrentEditor(IShapeMediator smgr) {
        TextEditor tEditor = null;

        // A chart's transform editor is taken first. An edit-mode lookup replaces it in modes 0
        // and 1, and other modes keep it.
        ShapeEditor oshape = ChartUtils.findSelectedChart(mainControl, false, false);
        if (oshape != null && oshape.getFillMode() >= 0 && oshape.isReady())
            tEditor = oshape.getTransform();

        ISolidObject[] oobjs = smgr.getSelectedObjectsAndComment(2);
        // Without selected objects and comments, null is returned even when a chart editor was
        // found.
        if (oobjs == null) return null;

        int ocompmode = smgr.getView().getEditMode();
        if (ocompmode == 0) {
            Component ocomp = BorderUtil.getEditorComponent(mainControl, smgr);
            if (ocomp instanceof TextEditor)
                tEditor = (TextEditor) ocomp;
        } else if (ocompmode == 1) {
            tEditor = SelectionUtil.getEditingEditor(mainControl);
        }
        return tEditor;
    }

    @Override
    public Object doSpecial(int type, int skio, Object value) {
        // The short cast lets larger codes match. For example, 65856 (0x10140) becomes 320 and
        // sets the indent to skio. Any other code goes to the inherited doSpecial.
        switch ((short) type) {
            case 320:
                newFormatController().setIndent(skio);
                return this;
            default:
                return super.doSpecial(type, skio, value);
        }

    }

    /**
     * The preview session is begun with subCode and action before the view is disabled. The view
     * is re-enabled afterwards with the value read from isRedrawEnabled. action goes to
     * applyCellStyle as its last argument.
     */
    private void applyStyleToSelection(SpreadsheetView spreadsheetView, int subCode, int action, boolean refreshVisible) {
        spreadsheetView.getPreviewSession().begin(subCode, action);
        boolean select = spreadsheetView.isRedrawEnabled();
        spreadsheetView.setEnabled(false);
        ClipItemFactory.applyCellStyle(spreadsheetView, spreadsheetView.getActiveSheet(), spreadsheetView.getSelectedRanges(),
                spreadsheetView.getActiveSheet().getSelectionList(), refreshVisible, action);
        spreadsheetView.setEnabled(select);
    }

    /**
     * Follows the same session and enable steps as applyStyleToSelection, but calls
     * applyCellFormat, which takes no refresh flag.
     */
    private void applyFillOnly(SpreadsheetView spreadsheetView, int subCode, int action) {
        spreadsheetView.getPreviewSession().begin(subCode, action);
        boolean select = spreadsheetView.isRedrawEnabled();
        spreadsheetView.setEnabled(false);
        ClipItemFactory.applyCellFormat(spreadsheetView, spreadsheetView.getActiveSheet(), spreadsheetView.getSelectedRanges(),
                spreadsheetView.getActiveSheet().getSelectionList(), action);
        spreadsheetView.setEnabled(select);
    }

    /**
     * Passes true as the last flag. Previews call applyFontStyleChange directly with false.
     */
    private void applyStyleWithDefault(SpreadsheetView spreadsheetView, SheetModel2 sheet, int subCode, int action) {
        applyFontStyleChange(spreadsheetView, sheet, subCode, action, true);
    }

    /**
     * Maps subCode to a table-style index. 1413 to 1417 choose 0, 1, 2, 4 and 3. Other codes keep
     * action, and 1591 applies the default table style with the session marked pending.
     */
    private void applyFontStyleChange(SpreadsheetView spreadsheetView, SheetModel2 sheet, int subCode, int action, boolean dis) {
        int[] ca = spreadsheetView.getSelectedRanges();
        Vector seecs = sheet.getSelectionList();

        spreadsheetView.getPreviewSession().begin(subCode, action);
        boolean select = spreadsheetView.isRedrawEnabled();
        spreadsheetView.setEnabled(false);
        int sel = action;
        if (subCode == 1413) {
            sel = 0;
        } else if (subCode == 1414) {
            sel = 1;
        } else if (subCode == 1415) {
            sel = 2;
        } else if (subCode == 1416) {
            sel = 4;
        } else if (subCode == 1417) {
            sel = 3;
        } else if (subCode == 1591) {
            spreadsheetView.getPreviewSession().setPending(true);
            ClipItemFactory.applyDefaultTableStyle(spreadsheetView, sheet, ca, seecs, -1);
            spreadsheetView.setEnabled(select);
            return;
        }
        // Index 4 becomes 7, and 3 is sent as style 0 with the flag set. Others are sent as index
        // plus one. For example, 1413 gives 1, 1416 gives 8, 1417 gives 0 with the flag, and an
        // unknown code with action 5 gives 6.
        int dropdown = sel == 4 ? 7 : sel;

        ClipItemFactory.applyTableStyle(spreadsheetView, sheet, ca, seecs, dropdown == 3 ? 0 : dropdown + 1, 0, false, dropdown == 3, dis);
        spreadsheetView.setEnabled(select);
    }

    /**
     * When exactly one selected child, from the shape model's call 8, is of type 14, it is
     * selected through the document's object selector. Command 815 then runs either way.
     */
    public void insertFunctionMenu() {
        SheetModel2 sheet = mainControl.getWorkbook().getDocument().getActiveSheet().getActiveSheet();
        ISolidObject refs[] =
                ShapeObjectUtils.getSelectedChildren((ISolidObject[]) sheet.getShapeModel().call(8, null));
        if (refs != null && refs.length == 1 && refs[0].isSelected() && refs[0].getObjectType() == 14) {
            mainControl.getWorkbook().getDocument().getObjectSelector().select(sheet.getIndex(), refs[0]);
        }
        mainControl.getCommands().perform(13, 815, -1, null, 2, 0);
    }

    /**
     * Applies a fill effect to the sheet's attribute table and then the alternating background at
     * the resulting level, starting from the view state's fill level. Code 0 reapplies the colour
     * held in action 651's property 9, or none. Codes 64 and above use a palette colour. 40 hides
     * the fill. 41 opens a colour dialog. 42 opens the texture dialog.
     */
    private void applyFillEffect(int code) {
        SheetView sv = (SheetView) mainControl.getObjectHub();

        SpreadsheetView dv = sv.getSheet();
        AttrTable set = dv.getAttributes();

        int level = mainControl.getViewState().fillLevel;
        if (code == 0) {
            Object value = mainControl.getActionManager().getProperty(651, 9);
            if (value == null || value instanceof Color) {
                level = CellAttributes3.setFillColor(set, 268435479, -1, (Color) value);
            }
        } else {
            // Codes from 1 to 39 and from 43 to 63 change nothing here. Action 651's values are
            // still cleared and the background is applied at the stored level.
            if (code >= 64) {
                level = CellAttributes3.setFillColor(set, 268435479, -1, ColorUtil2.paletteColor(code));
            } else if (code == 40) {
                level = CellAttributes3.setFillVisible(set, 268435479, -1, false);
            } else if (code == 41) {
                // A stored level whose fill type is -1 is added first, so the dialog can be seeded
                // with that level's colour.
                if (level != -1 && CellAttributes3.getFillType(set, 268435479, level) == -1) {
                    CellAttributes3.addLevel(set, 268435479, level);
                }
                Color color = ColorChooser.showDialog(0, mainControl.getFrame(),
                        "\u989c\u8272",
                        CellAttributes3.getColor(set, 268435479, level, null, 0, 1, null));
                level = CellAttributes3.setFillColor(set, 268435479, -1, color);
                // A cancelled dialog still passes null to setFillColor before returning, so no
                // background is applied.
                if (color == null) return;
            } else if (code == 42) {
                // The dialog mode is 0 when auto shapes are selected. Otherwise it is appType + 1
                // for appType 0 to 2, 2 for appType 3, and 4 for anything else; appType 1 gives 2.
                TextureDialog dlg = new TextureDialog(mainControl, mainControl.getFrame(), set,
                        "\u586b\u5145\u6548\u679c",
                        level, null,
                        mainControl.getSelectionState().selectSize > 0 ? 0 :
                                (mainControl.appType >= 0 && mainControl.appType <= 2) ? mainControl.appType + 1 :
                                        mainControl.appType == 3 ? 2 : 4,
                        null);
                level = dlg.showTextureDialog();
                // A cancelled texture dialog returns before the properties are reset and before
                // the background is applied.
                if (!dlg.isOK) return;
            }
            mainControl.getActionManager().setProperty(651, 9, -1, null);
            mainControl.getActionManager().setValue2(651, "", null);
        }
        newFormatController().applyAlternatingBackground(dv, level);
    }

    /**
     * Scales characters of the selected objects or comments; nothing is done without any. In edit
     * mode 0, types 1 to 8 pick scales 2.0, 1.5, 1.0, 0.9, 0.8, 0.66, 0.5 and 0.33. Any other type
     * applies an empty attribute set. In mode 1, the type goes to the active editor's
     * scaleCharacters.
     */
    protected void applyFontScale(int type) {
        Component c;
        IShapeMediator inEditor = mainControl.getShapeMediator();
        ISolidObject[] inObjs = inEditor.getSelectedObjectsAndComment(2);
        if (inObjs == null || inObjs.length == 0) return;

        int mode = inEditor.getView().getEditMode();
        if (mode == 0) {
            c = BorderUtil.getEditorComponent(mainControl, inEditor);
            if (c != null) {
                boolean isEditing = false;
                CellFormat format = EditorHelper.getCellFormat(mainControl, inEditor);
                AttributeSet2 set = new AttributeSet2();
                switch (type) {
                    case 1:
                        format.setFontScale(set, 2.0f);
                        break;
                    case 2:
                        format.setFontScale(set, 1.5f);
                        break;
                    case 3:
                        format.setFontScale(set, 1.0f);
                        break;
                    case 4:
                        format.setFontScale(set, 0.9f);
                        break;
                    case 5:
                        format.setFontScale(set, 0.8f);
                        break;
                    case 6:
                        format.setFontScale(set, 0.66f);
                        break;
                    case 7:
                        format.setFontScale(set, 0.5f);
                        break;
                    case 8:
                        format.setFontScale(set, 0.33f);
                        break;
                }
                EditorHelper.applyAttributes(c, inObjs, set, 0,
                        EditorHelper.getTarget(mainControl, inEditor),
                        "字符缩放");
                if (isEditing) {
                    inEditor.getView().beginEdit(inObjs[0]);
                }
            }
            // The change event fires in mode 0 even when no editor component was found.
            inEditor.fireChangeEvent(inObjs, -1);
        } else if (mode == 1) {
            TextEditor ed = EditorHelper.getActiveEditor(mainControl);
            if (ed == null) return;
            ed.getActionHandler().scaleCharacters(ed, type);
        }
    }

    @Override
    protected void selectAutoShape(AppContext2 ac, int data, int notifyAction) {
        if (UIConstants.OS == 0) {
            IAutoShapeManager asMgr = ac.getSelectionState();
            if (notifyAction == 0) {
                cancelEdit();
                asMgr.reset();
            } else {
                asMgr.selectButton = true;
                toggleInkMode(true);
                asMgr.setAutoShape(data);
                ac.setCursorMode(1);
                ac.setInsertTypes(new int[]{35, -1, -1});
            }
        }
    }

    @Override
    protected void selectOleShape(AppContext2 ac, int data) {
        // OLE shape indexes are shifted past the length of OLEObjSupport.clsidTable. For example,
        // with 10 entries, data 2 becomes 12. The selection always uses notify 1.
        selectAutoShape(ac, data + OLEObjSupport.clsidTable.length, 1);
    }

    @Override
    public void update(Object pan) {
        Object[] args = (Object[]) pan;
        switch ((Integer) (args[0])) {
            case 0:
                this.perform(((Integer) (args[1])).intValue(), ((Integer) (args[2])).intValue(), (EMenuItem) args[3], ((Integer) (args[4])).intValue(), ((Integer) (args[5])).intValue());
                SpreadsheetView view = (SpreadsheetView) args[6];
                if (view != null) {
                    view.getPreviewSession().dispose();
                }
                break;
            case 1:
                StyleManager manager = (StyleManager) ((SpreadsheetView) args[1]).findEntry(1);
                manager.applyStyle((String) args[2]);
                break;
            case 2:
                this.applyItemValue(args[1], 1);
                break;
            case 3:
                this.setFillTransparency(((Integer) (args[1])).intValue(), ((Boolean) (args[2])).booleanValue());
                break;
            default:
                break;
        }
    }

    @Override
    protected void applyFillColorItem(int actionCode, EMenuItem source, int subCode, int modifiers) {
        IAutoShapeManager asMgr = mainControl.getSelectionState();
        ActionManager am = mainControl.getActionManager();


        ViewState v = mainControl.getViewState();

        TextEditor tEditor=EditorHelper.getActiveEditor(mainControl);

        int level = -1;
        Color color = null;
        boolean isLoad = false;
        if (source instanceof EButtonMenu) {
            color = (Color) source.getProperty(9);

            if (level != -1 && mainControl.appType == 2) {
                Color oldColor = (Color) mainControl.getThemeColors().getColor((0xe | (level << 16)), this);
                if (!(color == null && oldColor == null) &&
                        !(color != null && oldColor != null && color.equals(oldColor))) {
                    level = -1;
                }
            }
        } else {
            level = -1;
            // A negative subCode takes the colour from mainControl's property keyed by
            // Timer.class. Codes 64 and above use a palette colour.
            if (subCode < 0) {
                color = (Color) mainControl.property(Timer.class, null);
            } else if (subCode >= 64) {
                color = ColorUtil2.paletteColor(subCode);
            } else if (!(
                    subCode == 40 ||
                            subCode == (mainControl.appType == 2 ? 55 : 51)
                    )) {
                // Code 41 seeds the dialog with the view state's fill colour. The current style's
                // colour replaces it when present, and the theme colour of the word art index is
                // used when neither exists. A cancelled dialog returns before anything is
                // recorded.
                if (subCode == 41) {
                    Color oldColor = v.fillColor;
                    StyleAttributes attr = FormatUtil.getCurrentStyle(mainControl);
                    Color c1 = attr == null ? null : attr.getColor();
                    if (c1 != null) oldColor = c1;
                    if (oldColor == null) {
                        oldColor = (Color) mainControl.getThemeColors().getColor(0xe | (v.wordArtIndex << 16), this);
                    }
                    color = ColorChooser.showDialog(mainControl.appType,
                            mainControl.getFrame(),
                            "\u989c\u8272", oldColor);

                    if (tEditor!=null&&tEditor instanceof DocumentPane){
                        ((DocumentPane)tEditor).setInputFlag(false);
                    }

                    if (color == null) return;
                } else if (subCode == 56) {
                    // color is still null here, so the method returns after the fill dialog.
                    showFillDialog(322);
                    if(color == null)
                        return;
                } else {
                    // Other codes below 64 become theme levels, for example 45 gives level 2.
                    level = subCode - 43;
                }
            } else {
                // Code 40 and the no-fill code (55 for appType 2, otherwise 51) take this branch.
                // For appType 2 they use level 1, and isLoad depends on the source's text.
                if (mainControl.appType == 2) level = 1;

                if (source instanceof EMenuItem)
                    isLoad = source.getText() == "\u65e0\u586b\u5145\u989c\u8272";
            }
            // For appType 2, the theme lookup key puts the level in the upper half. For example,
            // level 2 gives 0xe | 0x20000, which is 0x2000E.
            if (level != -1 && mainControl.appType == 2) {
                color = (Color) mainControl.getThemeColors().getColor((0xe | (level << 16)), this);
            }

            // A preview leaves action property 9 unchanged. The recent colour is stored as RGB, or
            // 0 when there is no colour.
            if ((modifiers & 0x40000000) == 0) {
                am.setProperty(actionCode, 9, 36, color);
            }

            am.setValue2(actionCode, "", level < 0 ? null : "");
            mainControl.getWorkbook().setRecentColor(0, 3, 13, color == null ? 0 : color.getRGB());
        }

        // isLoad clears the stored fill colour and sends the modifiers to applyFontColorEffect
        // instead.
        if (isLoad) {
            v.fillColorIndex = -1;
            v.fillColor = null;
            this.applyFontColorEffect(modifiers);
            return;
        }

        v.fillColorIndex = level;
        v.fillColor = color;

        if (asMgr.selectSize > 0) {
            // The mask keeps the top three bits, so the preview flags travel with the action code.
            // For example, 322 with 0x40000000 becomes 0x40000142.
            mainControl.getCommands().doSpecial(11, actionCode | (modifiers & 0xe0000000), level, color);
        } else {
            applyFillSettings(actionCode, color, level, null, modifiers, true);
        }
        // The choice is recorded through the pane's IME secondary only when its input flag is off
        // and a colour was chosen.
        if (tEditor!=null&&tEditor instanceof DocumentPane&&!((DocumentPane)tEditor).getInputFlag()&&color!=null){
            DocumentPane pane=(DocumentPane)tEditor;
            pane.getImeSecondary().record(13, 0, actionCode, color);
        }
    }
}
