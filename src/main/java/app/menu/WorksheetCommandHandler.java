/*
 * Turns worksheet commands, each given as an id and usually a sub-index, into chart, shape,
 * autofill, autofilter, page-break, protection and object-placement operations, and passes values
 * to the selected chart's text editor. perform switches on the id, finds the active sheet through
 * mainControl's document area or active view, and hands the work to helper classes or to the
 * private methods below. Recognised ids mostly return true; unknown ids return false. Edits that
 * change the sheet are gathered into a CompoundEdit and registered under an undo name through
 * SheetFormulaUtil. The chart wizard methods find the target chart from the shape selection, the
 * chart sheet or the active cell, and record where they found it as chartType 0, 2 or 1 for the
 * dialog.
 */
package app.menu;

import emo.chart.control.ChartAccess;
import app.jalsalio.JalsaLioData;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartEditUtil;
import emo.chart.control.ChartEffectController;
import emo.chart.control.ChartHelper;
import emo.chart.dialog.wizard.ChartEditTask;
import emo.chart.dialog.wizard.ChartWizardDialog;
import emo.chart.dialog.wizard.MoveChartDialog;
import game.commonkit.ChartUtils;
import game.commonkit.InsertQueue;
import game.commonkit.ShapeObjectUtils;
import game.commonkit.SheetFormulaUtil;
import emo.doors.CellRange;
import emo.ebeans.EMenuItem;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.interfaces.spreadsheet.SheetExtension;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SheetViewport;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.MessageBox;

import app.doc.util.TextEditor;
import media.open.MediaOpener;
import app.sheet.view.ObjectStateController;
import app.sheet.view.SheetView;
import app.sheet.edit2.DoorStateCache;
import app.sheet.cells.AutoFiller;
import app.sheet.edit.cells.CellVisitState;
import app.sheet.format.PictureInserter;
import app.sheet.paste.ClipItemFactory;
import app.sheet.fill.PageBreakEditor;
import app.shape.sync.RangeHelper;
import app.sheet.sync.ShapeSync;
import app.pivot.SheetInteractions;
import app.chart.interaction.EmbeddedShapeView;
import app.sheet.dialog.select.OtherSheetDialog;
import app.filter.view.CellDropdown;
import app.sheet.edit.ProtectionHandler;
import app.sheet.edit.SheetUtil;
import app.sheet.subtotal.AutoFilter;
import app.sheet.subtotal.TableStyleManager;
import app.sheet.calc.RecalcController;
import app.text.layout.CellEditor2;
import app.value.CellValue;
import app.doors.model.ClipUtils;
import app.shape.menu.ShapeMenuActions;
import app.chart.data.ChartObject;
import app.format2.PictureObject;
import app.shape.draw.SelectionUtil;
import app.protect.dialog.ProtectedCellDialog;
import sheet.edit.CompoundEdit;
import app.shape.JalsaLioShape;
import app.fill2.ObjectTaskPane;
import app.fill2.UiState;
import app.clipboard.ShapeEditView;
import app.macro.support.ViewFactory;
import app.control.form.tool.ObjectToolbarState;
import doc.edit.EditController;
import app.view.control.ControlEditor;
import app.doc.api.control.DocumentController;

import java.util.Vector;

/**
 * Command dispatcher for worksheet actions triggered from menus, toolbars,
 * context menus and task panes.
 *
 * <p>The handler maps command ids to shape, chart, sheet and document operations.</p>
 */
public class WorksheetCommandHandler extends ShapeMenuActions implements DocumentController {
    /**
     * Passes a value to the text editor of the selected chart.
     * 将一个值传给所选图表的文本编辑器。
     */
    @Override
    public Object execute(Object arg, int cx, int cy) {
        // The chart is looked up from the current selection on every call. The cx and cy arguments
        // are not used. The value goes through the transform's controller with a null second
        // argument, and the method returns null on every path.
        ChartControl editor = (ChartControl) ChartUtils.findSelectedChart(mainControl, false, false);
        TextEditor transform = editor.getTransform();
        transform.getController().applyValue(transform, null, arg);
        return null;
    }

    /**
     * Executes one document command.
     * 执行一个文档命令。
     */
    @Override
    public boolean perform(int id, int cmd, EMenuItem item, int index, int modifiers) {
        // performed is assigned only once, after the switch, for ids that no case handles.
        boolean performed;
        switch (id) {
            case -76:
                showFunctionList();
                return true;
            case -75:
                // Reapplies an autofill with fill type index. The sheet is disabled and the edit
                // manager put in batch mode, an earlier autofill may be undone, the fill is rerun,
                // and then the sheet's earlier enabled state is restored.
                SheetView sheetView = (SheetView)this.mainControl.getActiveView();
                InsertQueue undoManager = SheetFormulaUtil.getCurrentUndoManager(this.mainControl);
                String[] undoNames = undoManager.getUndoNames(true);
                // With no undo names the case returns before the sheet is disabled, so its enabled
                // state is left as it was.
                if (undoNames == null) {
                    return true;
                }
                SpreadsheetView addr = sheetView.getSheet();
                // changeTag holds the enabled state from before the command; both later return
                // paths of this case write it back.
                boolean changeTag = addr.isEnabled();
                addr.setEnabled(false);
                sheetView.getEditManager().setBatchMode(true);
                int n = 0;
                // Only the newest undo name, at position 0, is compared with the autofill entry
                // name.
                if (n < undoNames.length) {
                    if (undoNames[n].equals("\u81ea\u52a8\u586b\u5145")) {
                        if (index == 1 || index == 2) {
                            undoManager.beginUndo();
                            ++n;
                            undoManager.undo(n);
                            undoManager.endUndo();
                        } else {
                            ++n;
                        }
                    }
                }
                // Trace: when the newest entry matches, index 1 undoes one step at once and leaves
                // n at 1; index 3 also raises n to 1 and undoes one step here. When it does not
                // match, n stays 0 and undo(0) is called for index 3 or 4.
                if (index == 3 || index == 4) {
                    undoManager.beginUndo();
                    undoManager.undo(n);
                    undoManager.endUndo();
                }
                // Index 5 builds a fresh AutoFiller on the sheet and finishes the autofill without
                // calling fillRange. Batch mode is switched off first, so finish runs outside
                // batch mode.
                if (index == 5) {
                    new AutoFiller(addr, true);
                    sheetView.getEditManager().setBatchMode(false);
                    addr.getAutoFill().setFillType(index);
                    addr.getAutoFill().finish();
                    addr.setEnabled(changeTag);
                    return true;
                }
                sheetView.getEditManager().setBatchMode(false);
                // A pending range from the edit manager takes priority, and only on that path is
                // CellVisitState.lastRange cleared. Otherwise the autofill's own fill range is
                // used. If both are null no fill is made, but the fill type is still set and
                // finish still called.
                CellRange r00 = sheetView.getEditManager().getPendingRange();
                if (r00 != null) {
                    CellVisitState.lastRange = null;
                    sheetView.getEditManager().fillRange(null, index, false, true, r00);
                } else {
                    r00 = addr.getAutoFill().getFillRange();
                    if (r00 != null) {
                        sheetView.getEditManager().fillRange(null, index, false, true, r00);
                    }
                }
                addr.getAutoFill().setFillType(index);
                addr.getAutoFill().finish();
                addr.setEnabled(changeTag);
                return true;
            case -48:
                ChartAccess.showFormatDialog((ChartControl)ChartUtils.findSelectedChart(this.mainControl, false, false));
                return true;
            case -47:
                ChartControl chart = (ChartControl)ChartUtils.findSelectedChart(this.mainControl, false, false);
                this.showTaskPanel();
                return true;
            case -17:
                // No action for this id; the result only tells the caller whether index is
                // positive.
                if (index > 0) return true;
                return false;
            case -15:
                // The menu item's action command text picks the action: one fixed text opens
                // OtherSheetDialog for the active sheet, and any other text is passed to the sheet
                // tabs as a sheet name. item must not be null here.
                String commandKey = item.getActionCommand();
                if (commandKey.equals("\u5176\u4ed6\u5de5\u4f5c\u8868(O)...")) {
                    new OtherSheetDialog(this.mainControl.getFrame(), this.mainControl.getApp().getDocumentArea().getActiveSheet());
                    return true;
                }
                ((SheetView)this.mainControl.getActiveView()).getSheetTabs().selectSheet(commandKey);
                return true;
            case -70:
                // Puts the selected chart into edit mode 1, shows task panel 67, and reapplies
                // properties built from the chart's own origin. After a repaint, the chart effect
                // state is refreshed for the chart found by a second selection lookup.
                ChartControl chartEdit = (ChartControl)ChartUtils.findSelectedChart(this.mainControl, false, false);
                chartEdit.setEditMode(1);
                this.showTaskPanel();
                ChartEditUtil.applyProperties(this.mainControl, chartEdit, ChartEditUtil.createProperties(chartEdit, chartEdit.getOriginX(), chartEdit.getOriginY()));
                chartEdit.repaint();
                ChartEffectController.getInstance(this.mainControl).updateChartState((ChartControl)ChartUtils.findSelectedChart(this.mainControl, false, false));
                return true;
            case -72:
                // The autofilter under the selection comes from sheet entry 10, which is cast to
                // TableStyleManager. Indexes 0, 1 and 2 become the same filter type, index 3
                // becomes type 4, and any other index returns false. When no filter is found the
                // command still counts as handled.
                SpreadsheetView operation = this.mainControl.getApp().getDocumentArea().getActiveSheet();
                TableStyleManager rangeName = (TableStyleManager)operation.findEntry(10);
                AutoFilter autoFilter = rangeName != null ? rangeName.getCellAtSelection(operation) : null;
                if (autoFilter == null) return true;
                if (index == 0) {
                    autoFilter.setFilterType(0);
                    return true;
                }
                if (index == 1) {
                    autoFilter.setFilterType(1);
                    return true;
                }
                if (index == 2) {
                    autoFilter.setFilterType(2);
                    return true;
                }
                if (index != 3) return false;
                autoFilter.setFilterType(4);
                return true;
            case -71:
                // The panel is shown only for indexes 0 to 2, but every index is reported as
                // handled.
                if (index == 0 || index == 1 || index == 2) {
                    this.showTaskPanel();
                }
                return true;
            case -69:
                this.showTaskPanel();
                return true;
            case -34:
                this.floatAboveWorksheet();
                return true;
            case -16:
                this.openDefaultDialog();
                return true;
            case -14:
            case 555:
            case 556:
                // Index 0 is taken as handled with no action; every other index goes to the edit
                // manager's applyCommand.
                if (index == 0) return true;
                ((SheetView)this.mainControl.getActiveView()).getEditManager().applyCommand(index);
                return true;
            case -13:
                ((SheetView)this.mainControl.getActiveView()).getEditManager().applyMerge(null, index, false);
                return true;
            case -4:
            case 792:
            case 794:
            case 795:
            case 796:
            case 804:
            case 812:
                // All these ids share one shape routine, which receives both the sub-index and the
                // raw cmd value.
                this.handleShapeCommand(index, cmd);
                return true;
            case -2:
                // Index 1 scrolls the sheet tabs to the first tab and index 3 to the last; other
                // indexes return false.
                if (index == 1) {
                    ((SheetView)this.mainControl.getActiveView()).getSheetTabs().showFirst();
                    return true;
                }
                if (index != 3) return false;
                ((SheetView)this.mainControl.getActiveView()).getSheetTabs().showLast();
                return true;
            case 553:
                // Index 1 is consumed without action; every other index opens the object link
                // dialog.
                if (index == 1) return true;
                this.openObjectLinkDialog();
                return true;
            case 554:
                SheetModel2 work;
                IShapeMediator test2;
                // Sub-commands: 0 activates the viewport attached to the command controller, 1 and
                // 2 copy and paste a cell, 3 and 4 raise or lower a text level. Any other index
                // falls out of the inner switch and returns false.
                switch (index) {
                    case 0: {
                        Object sl = ((ObjectStateController)this.mainControl.getCommandState().getController(null, 0)).attachedData;
                        // A SheetStorage wrapper is unwrapped to its payload before the viewport
                        // check, so a viewport stored either directly or inside a wrapper is
                        // activated.
                        sl = sl instanceof SheetStorage ? ((SheetStorage)sl).getPayload() : sl;
                        if (!(sl instanceof SheetViewport)) return true;
                        ((SheetViewport)sl).activate();
                        return true;
                    }
                    case 1: {
                        ClipUtils.copyCell(this.mainControl);
                        return true;
                    }
                    case 2: {
                        ClipUtils.pasteCell(this.mainControl);
                        return true;
                    }
                    case 3: {
                        test2 = this.mainControl.getShapeMediator();
                        // While the shape view's editor is a TextEditor, the text level change
                        // takes priority and the sheet operation below is skipped.
                        if (test2 != null && test2.getView().getEditor() instanceof TextEditor) {
                            TextEditor te = (TextEditor)test2.getView().getEditor();
                            te.getController().increaseLevel(te);
                            return true;
                        }
                        work = this.mainControl.getApp().getDocumentArea().getActiveSheet().getActiveSheet();
                        if (work == null) return true;
                        // Cell fallback: the ShapeSync held as sheet entry 31 is applied at the
                        // active cell. A missing active sheet or entry ends the command quietly.
                        ShapeSync manager = (ShapeSync)work.getSheet().findEntry(31);
                        if (manager == null) return true;
                        manager.apply(work, work.getActiveRow(), work.getActiveColumn(), false);
                        return true;
                    }
                    case 4: {
                        test2 = this.mainControl.getShapeMediator();
                        if (test2 != null && test2.getView().getEditor() instanceof TextEditor) {
                            TextEditor te = (TextEditor)test2.getView().getEditor();
                            te.getController().decreaseLevel(te);
                            return true;
                        }
                        work = this.mainControl.getApp().getDocumentArea().getActiveSheet().getActiveSheet();
                        // Cell fallback for lowering: RangeHelper reverts at the active row and
                        // column of the active sheet.
                        RangeHelper.revert(work, work.getActiveRow(), work.getActiveColumn());
                        return true;
                    }
                }
                return false;
            case 558:
                // Opens ProtectedCellDialog for the active cell, unless the protection handler
                // reports that single cell, row,col to row,col, as protected; then the command
                // ends with no dialog.
                work = this.mainControl.getApp().getDocumentArea().getActiveSheet().getActiveSheet();
                int row = work.getActiveRow();
                int col = work.getActiveColumn();
                ProtectionHandler protection = (ProtectionHandler)work.getOperations(0);
                if (protection != null && protection.isProtected(row, col, row, col, 0, true, true)) return true;
                new ProtectedCellDialog(this.mainControl, this.mainControl.getFrame(), work, true);
                return true;
            case 563:
                RecalcController.applyAdjustCells(this.mainControl.getApp().getDocumentArea().getActiveSheet());
                return true;
            case 561:
                // Embeds the selected floating objects into the cells where they start. Three
                // checks run over the whole selection before any change: no two objects may share
                // a start cell, none may sit on a pivot, and each cell must be editable. The first
                // failure shows a message and returns with nothing changed.
                SpreadsheetView container = this.mainControl.getApp().getDocumentArea().getActiveSheet();
                SheetModel2 sheet3 = container.getActiveSheet();
                ISolidObject[] selectedObjects = this.mainControl.getShapeMediator().getSelectedObjects();
                if (selectedObjects == null) {
                    return true;
                }
                CompoundEdit edit = new CompoundEdit();
                Vector<String> positions = new Vector<String>();
                for (ISolidObject obj : selectedObjects) {
                    int bottom;
                    int top = obj.getStartRow();
                    // The key is "row,column" of the object's start cell. For example, two objects
                    // both starting at row 4, column 2 both give "4,2", so the second one triggers
                    // message w13101.
                    String position = new StringBuilder(String.valueOf(top)).append(",").append(bottom = obj.getStartColumn()).toString();
                    if (positions.contains(position)) {
                        MessageBox.show("w13101");
                        return true;
                    }
                    positions.add(position);
                }
                for (ISolidObject obj : selectedObjects) {
                    int bottom;
                    int top = obj.getStartRow();
                    // The pivot found at each object's start cell is hit-tested at that same cell;
                    // any hit stops the whole command.
                    if (!SheetInteractions.hitTestShape(SheetInteractions.findPivot(sheet3, top, bottom = obj.getStartColumn()), top, bottom)) continue;
                    MessageBox.show("w10941");
                    return true;
                }
                for (ISolidObject obj : selectedObjects) {
                    int row2 = obj.getStartRow();
                    int col2 = obj.getStartColumn();
                    CellRange range = new CellRange(row2, col2, row2, col2);
                    // Editability is checked one single-cell range at a time against the document
                    // and the active sheet.
                    if (DoorStateCache.canEdit(container.getDocument(), new SheetModel2[]{sheet3}, new CellRange[]{range})) continue;
                    MessageBox.show("w10203");
                    return true;
                }
                // The embedding edit goes into the compound edit, which is registered under its
                // undo name before end is called.
                edit.addEdit(PictureInserter.embedObjects(container, sheet3, sheet3, selectedObjects));
                SheetFormulaUtil.applyToSheet(edit, container, "\u5d4c\u5165\u5355\u5143\u683c");
                edit.end();
                return true;
            case 577:
                this.mainControl.getViewOptions().apply(this.mainControl.getActiveView(), index);
                return true;
            case 682:
                // Resets every page break on the active sheet as one undoable edit.
                this.resetAllPageBreaks();
                return true;
            case 710:
                // Ids 710 to 713 find the autofilter under the selection the same way as id -72
                // and run filter commands 0 to 3. A missing filter is treated as handled.
                SpreadsheetView operation2 = this.mainControl.getApp().getDocumentArea().getActiveSheet();
                TableStyleManager rangeName2 = (TableStyleManager)operation2.findEntry(10);
                AutoFilter autoFilter2 = rangeName2 != null ? rangeName2.getCellAtSelection(operation2) : null;
                if (autoFilter2 == null) return true;
                autoFilter2.runCommand(0);
                return true;
            case 711:
                SpreadsheetView operation3 = this.mainControl.getApp().getDocumentArea().getActiveSheet();
                TableStyleManager rangeName3 = (TableStyleManager)operation3.findEntry(10);
                AutoFilter autoFilter3 = rangeName3 != null ? rangeName3.getCellAtSelection(operation3) : null;
                if (autoFilter3 == null) return true;
                autoFilter3.runCommand(1);
                return true;
            case 712:
                SpreadsheetView operation4 = this.mainControl.getApp().getDocumentArea().getActiveSheet();
                TableStyleManager rangeName4 = (TableStyleManager)operation4.findEntry(10);
                AutoFilter autoFilter4 = rangeName4 != null ? rangeName4.getCellAtSelection(operation4) : null;
                if (autoFilter4 == null) return true;
                // For 712, a filter that reports data shows all sheet data instead of running
                // command 2.
                if (autoFilter4.hasData()) {
                    operation4.showAllData();
                    return true;
                }
                autoFilter4.runCommand(2);
                return true;
            case 713:
                SpreadsheetView operation5 = this.mainControl.getApp().getDocumentArea().getActiveSheet();
                TableStyleManager rangeName5 = (TableStyleManager)operation5.findEntry(10);
                AutoFilter autoFilter5 = rangeName5 != null ? rangeName5.getCellAtSelection(operation5) : null;
                if (autoFilter5 == null) return true;
                autoFilter5.runCommand(3);
                return true;
            case 797:
            case 805:
            case 806:
            case 807:
            case 808:
            case 809:
            case 810:
            case 815:
                // Index mapping: 1 opens the simple wizard, 2 the full wizard, 3 the wizard at -1,
                // 5 to 9 the wizard at 1 to 5, 10 the wizard at 0, and 4 the edit wizard. For
                // example, index 7 calls openChartWizardAt(3). Any other index is handled with no
                // action.
                if (index == 1) {
                    this.openChartWizardSimple();
                    return true;
                }
                if (index == 2) {
                    this.openChartWizard();
                    return true;
                }
                if (index == 3) {
                    this.openChartWizardAt(-1);
                    return true;
                }
                if (index == 5) {
                    this.openChartWizardAt(1);
                    return true;
                }
                if (index == 6) {
                    this.openChartWizardAt(2);
                    return true;
                }
                if (index == 7) {
                    this.openChartWizardAt(3);
                    return true;
                }
                if (index == 8) {
                    this.openChartWizardAt(4);
                    return true;
                }
                if (index == 9) {
                    this.openChartWizardAt(5);
                    return true;
                }
                if (index == 10) {
                    this.openChartWizardAt(0);
                    return true;
                }
                if (index != 4) return true;
                this.openEditWizard();
                return true;
            case 816:
                ChartHelper.saveChartTemplateDefault(this.mainControl);
                return true;
            case 817:
                // Flag 64 is set before the chart effect state is refreshed, so the refresh sees
                // it.
                this.mainControl.flagSet.set(64, true);
                ChartEffectController.getInstance(this.mainControl).updateChartState((ChartControl)ChartUtils.findSelectedChart(this.mainControl, false, false));
                return true;
            case -102:
                ((SheetView)this.mainControl.getActiveView()).getSheet().getSpreadsheet().getAutoFill().dispose();
                return true;
            case -101:
                ((SheetView)this.mainControl.getActiveView()).getSheet().getSpreadsheet().getAutoFill().dispose();
                SheetFormulaUtil.getDefaultUndoManager(this.mainControl).clear();
                return true;
        }
        // Ids not matched above return false, so the caller can handle them another way.
        performed = false;
        return performed;
    }

    /**
     * Task panel 67: when it already exists, only an ObjectTaskPane instance gets its row index
     * set and is refreshed. When it is missing, the row index is set before the panel is shown on
     * the left.
     */
    private void showTaskPanel() {
        ITaskPanel temp = this.mainControl.getTaskPaneManager().getTaskPanel(67);
        if (temp != null || temp instanceof ObjectTaskPane) {
            if (temp instanceof ObjectTaskPane) {
                // Row index 2 is set before refresh, as the other menu handlers do before they show panel 67.
                UiState.setRowIndex(2);
                ((ObjectTaskPane)temp).refresh();
            }
            return;
        }
        UiState.setRowIndex(2);
        this.mainControl.getTaskPaneManager().showLeft(67, true);
    }

    /**
     * Shows a dropdown list of items for the current cell of the active sheet view. It first
     * scrolls the pane so the cell is visible, then gives the items to a CellDropdown in list
     * mode.
     */
    private void showFunctionList() {
        SheetView man = (SheetView)this.mainControl.getActiveView();
        if (man.isEditing()) {
            String text2 = ((CellEditor2)man.getActiveEditor()).getView().getText();
            if (text2 != null) {
                // The last character of the editor text is dropped before the formula check.
                String str = text2.substring(0, text2.length() - 1);
                // no list while a formula is being typed
                if (str.length() > 0 && str.charAt(0) == '=') {
                    return;
                }
            }
        }
        SheetModel2 sm = man.getSheet();
        // x and y are checked against the column and row bounds of pane isv, so they act as the
        // target column and row.
        int x = man.getColumnCount();
        int y = man.getColumnStart();
        int isv = man.getGridIndex();
        int startCol = man.getRowPadding(isv);
        int endCol = man.getColumnPosition(isv);
        int startRow = man.getPaneStartRow(isv);
        int endRow = man.getRowPosition(isv);
        if (x < startCol || x > endCol || y < startRow || y > endRow) {
            // The offset is measured from the pane's start edge on both sides. For example, with
            // startCol 10 and endCol 20, x 4 gives -6 and x 25 gives 15, while any x from 10 to 20
            // gives 0.
            int nsOffX = x >= startCol && x <= endCol ? 0 : x - startCol;
            int nsOffY = y >= startRow && y <= endRow ? 0 : y - startRow;
            man.scrollBy(isv, nsOffX, nsOffY);
        }
        String[] av = SheetUtil.getListItems(sm, x, y, null);
        Vector<Object> temp = new Vector<Object>();
        // Each item takes three slots, itself and two nulls, so 4 items give a vector of 12
        // elements for showList.
        for (int i = 0; i < av.length; ++i) {
            temp.add(av[i]);
            temp.add(null);
            temp.add(null);
        }
        CellDropdown drop = new CellDropdown(man, x, y);
        drop.setListMode(true);
        drop.showList(true, true, x, y, null, temp);
    }

    private void resetAllPageBreaks() {
        // The edit from resetAll is ended before it is registered, so the undo entry holds the
        // whole reset as one step.
        CompoundEdit edit = new CompoundEdit();
        SpreadsheetView job = this.mainControl.getApp().getDocumentArea().getActiveSheet();
        edit.addEdit(PageBreakEditor.create(job.getActiveSheet()).resetAll());
        edit.end();
        SheetFormulaUtil.applyToSheet(edit, job, "\u91cd\u65b0\u8bbe\u7f6e\u6240\u6709\u5206\u9875\u7b26");
    }

    /**
     * Opens the barcode format dialog for selected shape or JalsaLio content.
     * 为选中的形状或 JalsaLio 内容打开条码格式对话框。
     */
    @Override
    public void formatBarCodeAction() {
        IShapeMediator mediator = this.mainControl.getShapeMediator();
        ISolidObject[] temp = mediator.getSelectedObjects();
        // The JalsaLio path is taken only while editing with exactly one object selected; in all
        // other cases the mediator formats the selection. A null selection array throws here.
        if (mediator.getView().isEditing() && temp.length == 1 && temp[0].getDataByPointer() instanceof JalsaLioData) {
            // When no document is found for the selection, nothing is formatted and the mediator
            // is not used either.
            TextEditor edit = SelectionUtil.findDocument(temp);
            if (edit != null) {
                edit.formatBarCode(this.mainControl, this, temp[0]);
            }
            return;
        }
        mediator.formatBarCode();
    }

    /**
     * Opens the object link view for a form control. When control state flag 16384 is set, the
     * control comes from the selected child shapes; otherwise it is the object held in the active
     * cell. The view gets the sheet index, a position and the object info from sheet extension 22.
     */
    private void openObjectLinkDialog() {
        Object contro;
        SpreadsheetView sheetview = this.mainControl.getApp().getDocumentArea().getActiveSheet();
        SheetModel2 working = sheetview.getActiveSheet();
        contro = null;
        if (this.mainControl.getControlState().isFlagSet(16384)) {
            ControlEditor actContro;
            ISolidObject[] temp = ShapeObjectUtils.getSelectedChildren(this.mainControl.getShapeMediator().getSelectedObjects());
            // Only the first selected child is checked, and only when its data is a ControlEditor.
            if (temp != null && temp.length > 0 && temp[0].getDataByPointer() instanceof ControlEditor) {
                actContro = (ControlEditor)temp[0].getDataByPointer();
                contro = actContro;
            }
        } else {
            ControlEditor actContro = (ControlEditor)working.getCellObject(working.getActiveRow(), working.getActiveColumn());
            contro = actContro;
        }
        if (contro == null) {
            return;
        }
        int pos = -1;
        // An active control is identified by its solid object's id; an inactive one by its mode
        // value.
        if (((ControlEditor)contro).isActive()) {
            ISolidObject actobj = (ISolidObject)((ControlEditor)contro).getSolidObject();
            pos = actobj.getObjectID();
        } else {
            pos = ((ControlEditor)contro).getMode();
        }
        SheetExtension manager = (SheetExtension)working.getOperations(22);
        // Without sheet extension 22 no view is opened.
        if (manager != null) {
            ViewFactory.showView(this.mainControl, this.mainControl.getFrame(), true, working.getIndex(), pos, manager.getObjectInfo(pos));
        }
    }

    /**
     * Moves pictures, charts and controls held in the selected cells so that they
     * float above the worksheet.
     * 将所选单元格中的图片、图表和控件改为浮于工作表上方。
     */
    public void floatAboveWorksheet() {
        // Every cell of every selected range is visited, bottom row first and right to left within
        // each row. A picture, chart or control held in a cell is floated above the sheet and that
        // cell is then cleared, and all changes go into one compound edit.
        CompoundEdit edit = new CompoundEdit();
        SpreadsheetView container = this.mainControl.getApp().getDocumentArea().getActiveSheet();
        SheetModel2 sheet = container.getActiveSheet();
        Vector<CellRange> temp = sheet.getSelectionList();
        int count = temp.size();
        boolean bl = false;
        PictureInserter helper = new PictureInserter();
        for (int i = 0; i < count; ++i) {
            CellRange r = temp.get(i);
            int startRow = r.getStartRow();
            int startCol = r.getStartColumn();
            int endRow = r.getEndRow();
            int endCol = r.getEndColumn();
            int rowIndex = endRow;
            while (rowIndex >= startRow) {
                for (int colIndex = endCol; colIndex >= startCol; --colIndex) {
                    Object orignObj = sheet.getCellObject(rowIndex, colIndex);
                    // A CellValue wrapping a PictureObject is unwrapped so it takes the picture
                    // path; other wrapped values fall through every check and are skipped.
                    if (orignObj instanceof CellValue && ((CellValue)orignObj).getValue() instanceof PictureObject) {
                        orignObj = ((CellValue)orignObj).getValue();
                    }
                    if (orignObj instanceof PictureObject) {
                        PictureObject pictObj = (PictureObject)orignObj;
                        // Pictures receive the compound edit as an argument instead of going
                        // through addEdit; afterwards the tool is reset to 0 and the picture
                        // toolbar updated.
                        PictureInserter.floatPicture((SheetView)this.mainControl.getActiveView(), pictObj, pictObj.getImage(), rowIndex, colIndex, true, edit);
                        container.clearCells(sheet, rowIndex, colIndex, rowIndex, colIndex, false, edit);
                        this.mainControl.toolState.setTool(0);
                        ObjectToolbarState.updatePictureTools(this.mainControl);
                        continue;
                    }
                    if (orignObj instanceof ChartObject) {
                        boolean endTransaction = false;
                        // Redraw is turned off only while a chart is floated, and turned back on
                        // only if it was on before, so a caller that had already disabled redraw
                        // keeps it off.
                        if (this.mainControl.isRedrawEnabled()) {
                            endTransaction = true;
                            this.mainControl.setRedrawEnabled(false);
                        }
                        // bl records that at least one chart moved; this picks the workbook-level
                        // registration below.
                        bl = true;
                        ChartObject chrtObj = (ChartObject)orignObj;
                        edit.addEdit(helper.floatChart((SheetView)this.mainControl.getActiveView(), rowIndex, colIndex, chrtObj));
                        container.clearCells(sheet, rowIndex, colIndex, rowIndex, colIndex, false, edit);
                        if (endTransaction) {
                            this.mainControl.setRedrawEnabled(true);
                        }
                        ObjectToolbarState.updateChartTools(this.mainControl);
                        continue;
                    }
                    if (!(orignObj instanceof ControlEditor)) continue;
                    // Controls are floated through the same helper instance and their cell is
                    // cleared, but no toolbar is updated.
                    edit.addEdit(helper.floatControl((SheetView)this.mainControl.getActiveView(), rowIndex, colIndex, (ControlEditor)orignObj));
                    container.clearCells(sheet, rowIndex, colIndex, rowIndex, colIndex, false, edit);
                }
                --rowIndex;
            }
        }
        edit.end();
        // When a chart moved, the edit is registered through applyToWorkbook with the document and
        // undo context; otherwise applyToSheet is used with the same undo name.
        if (bl) {
            SheetFormulaUtil.applyToWorkbook(this.mainControl, edit, "\u6d6e\u4e8e\u5de5\u4f5c\u8868\u4e0a\u65b9", container.getDocument(), container.getUndoContext(), true, false, true);
        } else {
            SheetFormulaUtil.applyToSheet(edit, container, "\u6d6e\u4e8e\u5de5\u4f5c\u8868\u4e0a\u65b9");
        }
    }

    @Override
    public void ignoreCommandU() {
        this.toggleBarCodeFormat();
    }

    @Override
    public void ignoreCommandW() {
        this.toggleBarCodeFormat();
    }

    /**
     * Opens or closes the media player for the object selected inside a JalsaLio diagram. It needs
     * media to be enabled, a shape mediator and a child selection. When the first inner object is
     * the media opener's current object the dialog is closed; otherwise the object is opened.
     */
    private void toggleBarCodeFormat() {
        if (!this.mainControl.isMediaEnabled()) {
            return;
        }
        IShapeMediator mediator = this.mainControl.getShapeMediator();
        if (mediator != null) {
            ISolidObject[] selectedObjects = mediator.getSelectedObjects();
            ISolidObject[] childrens = ShapeObjectUtils.getSelectedChildren(selectedObjects);
            // Only the first selected child is checked, and its contents must be JalsaLio; an
            // empty, non-null child array throws here.
            if (childrens != null && childrens[0].getDataByPointer() instanceof JalsaLioData) {
                ISolidObject selectedMediaAry;
                JalsaLioData soft = (JalsaLioData)childrens[0].getDataByPointer();
                ISolidObject[] temp = soft.getDiagramView().getShapeMediator().getSelectedObjects();
                // media objects (types 5 and 6) open or close their player
                if (temp != null && ((selectedMediaAry = temp[0]).getObjectType() == 5 || selectedMediaAry.getObjectType() == 6)) {
                    if (!MediaOpener.isCurrentObject(selectedMediaAry)) {
                        MediaOpener.open(selectedMediaAry);
                    } else {
                        MediaOpener.closeDialog();
                    }
                }
            }
        }
    }

    @Override
    public void openChartWizard() {
        // The chart comes from one of three sources. A selected child of type 14 or 3 gives
        // chartType 0. On a chart sheet, the sheet's graphic gives 2, or 0 when exactly one
        // selected type 3 shape is inside it. A chart held in the active cell gives 1. A non-null
        // selection whose first entry is not a chart does not fall back to the other sources.
        ChartControl unique = null;
        int chartType = -1;
        SpreadsheetView container = this.mainControl.getApp().getDocumentArea().getActiveSheet();
        SheetModel2 working = container.getActiveSheet();
        boolean checkPrivi = false;
        ISolidObject[] selected = ShapeObjectUtils.getSelectedChildren(((SheetView)this.mainControl.getActiveView()).getShapeController().getSelectedObjects());
        ISolidObject chartObj = null;
        if (selected != null) {
            // The editor is taken only when the shape's data is a ChartObject; a type 14 shape
            // without one leaves unique null, so no dialog opens.
            if (selected[0].isSelected() && (selected[0].getObjectType() == 14 || selected[0].getObjectType() == 3)) {
                chartObj = selected[0];
                if (selected[0].getDataByPointer() instanceof ChartObject) {
                    unique = ((ChartObject)selected[0].getDataByPointer()).getChartEditor();
                }
                chartType = 0;
            }
        } else if (working.isChartSheet()) {
            int pos = working.getIndex();
            EditController chartObj2 = this.mainControl.getApp().getDocumentArea().getActiveSheet().getGraphicAt(pos);
            if (chartObj2 instanceof EditController) {
                unique = ((ChartObject)chartObj2).getChartEditor();
                chartType = 2;
                ISolidObject[] selecteds = unique.getShapeMediator().getSelectedObjects();
                if (selecteds != null && selecteds.length == 1 && selecteds[0].getObjectType() == 3 && selecteds[0].isSelected()) {
                    chartObj = selecteds[0];
                    unique = ((ChartObject)selecteds[0].getDataByPointer()).getChartEditor();
                    chartType = 0;
                }
            }
        } else {
            int pos = working.getIndex();
            Object chart = this.mainControl.getApp().getDocumentArea().getActiveSheet().getCellObject(pos, working.getActiveRow(), working.getActiveColumn());
            if (chart instanceof ChartObject) {
                unique = ((ChartObject)chart).getChartEditor();
                chartType = 1;
                checkPrivi = true;
            }
        }
        // Only charts held in a cell are checked for protection; protected selection ranges stop
        // the wizard before any dialog.
        if (checkPrivi) {
            ProtectionHandler ph = (ProtectionHandler)container.getActiveSheet().getOperations(0);
            if (ph != null && ph.checkProtected(container.getSelectionRanges(), 0, true)) {
                return;
            }
        }
        if (unique != null) {
            ChartEditTask edit = new ChartEditTask(1, working, unique, chartType, chartObj);
            new ChartWizardDialog(this.mainControl.getFrame(), 1, edit).show();
            // ClipItemFactory.current is cleared only after the dialog has been shown.
            ClipItemFactory.current = null;
        }
    }

    /**
     * Opens MoveChartDialog for the chart found from a chart sheet, a shape selection or the
     * active cell. chartType is 2 for the chart sheet itself, 0 for a chart shape, and 1 for a
     * chart held in a cell. Redraw is held off while the dialog is open.
     */
    public void openEditWizard() {
        ChartControl unique = null;
        ISolidObject[] selected = null;
        ISolidObject chartObj = null;
        int chartType = -1;
        SpreadsheetView container = this.mainControl.getApp().getDocumentArea().getActiveSheet();
        SheetModel2 working = container.getActiveSheet();
        IShapeMediator mediator = null;
        if (working.isChartSheet()) {
            int pos = working.getIndex();
            EditController chartObj2 = container.getGraphicAt(pos);
            if (chartObj2 instanceof EditController) {
                unique = ((ChartObject)chartObj2).getChartEditor();
                selected = unique.getShapeMediator().getSelectedObjects();
                chartType = 2;
            }
            if (selected != null) {
                for (int i = 0; i < selected.length; ++i) {
                    ChartControl chart;
                    // The first selected ChartObject whose editor exists and whose origin X is not
                    // -1 is taken; its edit is stopped in the chart sheet's shape view.
                    if (!selected[i].isSelected() || !(selected[i].getDataByPointer() instanceof ChartObject) || (chart = ((ChartObject)selected[i].getDataByPointer()).getChartEditor()) == null || chart.getOriginX() == -1) continue;
                    chartObj = selected[i];
                    // The mediator is read from the chart sheet editor before unique is replaced
                    // by the inner chart.
                    mediator = unique.getShapeMediator();
                    unique = chart;
                    chartType = 0;
                    ((ChartObject)selected[i].getDataByPointer()).stopEdit((ShapeEditView)mediator.getView());
                    break;
                }
            }
        } else {
            // Shape model call 8 yields the selection; only a single selected shape is examined.
            selected = (ISolidObject[])working.getShapeModel().call(8, null);
            if (selected != null && selected.length == 1) {
                if (selected[0].getDataByPointer() != null && selected[0].getDataByPointer() instanceof ChartObject) {
                    ChartControl chart = ((ChartObject)selected[0].getDataByPointer()).getChartEditor();
                    if (chart != null && chart.getOriginX() != -1) {
                        chartObj = selected[0];
                        mediator = ((SheetView)this.mainControl.getActiveView()).getShapeController();
                        unique = chart;
                        chartType = 0;
                    }
                } else if (selected[0].isGroup()) {
                    unique = null;
                } else if (selected[0] instanceof JalsaLioShape) {
                    ISolidObject[] objs = ((JalsaLioShape)selected[0]).getCurrentObjects();
                    if (objs != null) {
                        EmbeddedShapeView view = (EmbeddedShapeView)((SheetView)this.mainControl.getActiveView()).getShapeController().getView();
                        // Every chart inside the JalsaLio is processed in turn, so the last one
                        // found is the one used.
                        for (int i = 0; i < objs.length; ++i) {
                            SolidContentInterface cont = objs[i].getDataByPointer();
                            if (cont == null || !(cont instanceof ChartObject)) continue;
                            chartObj = objs[i];
                            mediator = ((SheetView)this.mainControl.getActiveView()).getShapeController();
                            ((ChartObject)cont).stopEdit(view);
                            unique = ((ChartObject)cont).getChartEditor();
                            chartType = 0;
                        }
                    }
                }
            }
            // Any case that did not set chartType 0 falls back to the active cell. A cell chart is
            // used only when its editor's parent is a SheetView; otherwise unique becomes null and
            // no dialog opens.
            if (chartType != 0) {
                chartType = 1;
                Object chart = working.getCellObject(working.getActiveRow(), working.getActiveColumn());
                if (chart instanceof ChartObject && (unique = ((ChartObject)chart).getChartEditor()).getParent() instanceof SheetView) {
                    chartType = 1;
                } else {
                    unique = null;
                }
            }
        }
        if (unique != null) {
            boolean outside = false;
            // Redraw is restored after show only if this method turned it off.
            if (this.mainControl.isRedrawEnabled()) {
                outside = true;
                this.mainControl.setRedrawEnabled(false);
            }
            MoveChartDialog dialog = new MoveChartDialog(this.mainControl.getFrame(), chartType, unique, chartObj, mediator, this.mainControl.getContext());
            // An editor that is not loaded runs performCommand(0, false, -1) before the dialog is
            // shown.
            if (!unique.isLoaded()) {
                unique.performCommand(0, false, -1);
            }
            dialog.show();
            if (outside) {
                this.mainControl.setRedrawEnabled(true);
            }
        }
    }
}
