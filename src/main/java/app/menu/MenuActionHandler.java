/*
 * Turns insert-menu commands into work on the active sheet, its shapes, charts, media, comments,
 * hyperlinks and formula bar. perform(id, arg, item, sub, extra) is the main entry: it switches on
 * the menu id, either doing the work inline or calling a helper, and returns true for each id it
 * lists and false for any other. doSpecial and execute are further entry points for calls that
 * carry a value or a command object. Nearly every method looks up the active document, sheet view,
 * selection and shape mediator through mainControl at the moment it runs, so it acts on whatever
 * is current then. The ObjectStateController returned by getCommandState().getController(null, 0)
 * holds editMode, editType and pendingState across calls: togglePageBreak reads and flips
 * editMode, and ids 1170–1172 set it before calling togglePageBreak. Multi-step sheet changes are
 * collected in a CompoundEdit or ListTableView and registered through SheetFormulaUtil under one
 * label, so they undo as one step.
 */
package app.menu;

import emo.chart.control.ChartAccess;
import emo.chart.control.ChartActions;
import emo.chart.control.ChartControl;
import emo.chart.control.ChartEditUtil;
import emo.chart.control.ChartEffectController;
import emo.chart.control.ChartUpdater;
import emo.chart.dialog.wizard.ChartWizardBuilder;
import emo.chart.dialog.wizard.ChartWizardOptions;
import emo.chart.dialog.wizard.ChartWizardTabs;
import game.commonkit.ChartUtils;
import game.commonkit.ClipArtDialogHelper;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.commonkit.font.TextFontHelper;
import emo.doors.CellRange;
import emo.doors.Document2;
import emo.doors.DoorsConfig;
import emo.ebeans.EMenuItem;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.IAutoShapeManager;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.MainFrame;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetStorage;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.ss.dialog.pivot.PivotLayoutDialog;
import emo.ss.dialog.pivot.PivotSettingsDialog;
import emo.system.AppContext2;
import emo.system.MessageBox;

import app.about.AudioRecordDialog;
import app.render3.BarcodeData;
import app.chart.edit.ChartEditAction;
import app.chart.interaction.CommentShape;
import app.chart.interaction.EmbeddedShapeView;
import app.chart.mouse.ChartMediator;
import app.clipboard.SelectionEvent;
import app.doc.entry.EntryStore;
import app.editor.input.TextContent;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.ObjectEditDispatcher;
import app.fill2.ObjectTaskPane;
import app.format2.CellStyle2;
import app.formula.dialog.FunctionCatalog;
import formula.eval.CellDrawing;
import formula.eval.CellEvaluator;
import app.formula.write.FormulaWriter;
import app.hyperlink.dialog.BorderState;
import app.hyperlink.dialog.ExternalLinks;
import app.hyperlink.dialog.HyperlinkDialog;
import app.layout.RowAutoFit;
import app.media.MediaInserter;
import app.pivot.FormulaEvaluator;
import app.pivot.PivotStyleManager;
import app.pivot.SheetInteractions;
import app.pivot.style2.PivotGrouping;
import app.props.CellAddress;
import app.range.model.AutoFilterRange;
import app.range.model.FilterCondition;
import app.range.model.RangeEditHandler;
import app.shape.draw.SelectionUtil;
import app.shape.edit.ShapeSnapshot;
import app.shape.menu.InsertMenuActions;
import app.sheet.action.Dispatch;
import app.sheet.border.BorderCommand;
import app.sheet.border2.ListTableView;
import app.sheet.border2.SheetStateCommand;
import app.sheet.edit.ArgStateHolder;
import app.sheet.edit.ProtectionHandler;
import app.sheet.fill.PageBreakEditor;
import app.sheet.fill.PrintNames;
import app.sheet.format.CellInputHandler;
import app.sheet.format.PictureInserter;
import app.sheet.menu.SpinnerMenuItem;
import app.sheet.subtotal.AutoFilter;
import app.sheet.subtotal.TableStyleManager;
import app.sheet.view.ObjectStateController;
import app.sheet.view.SheetView;
import g.i.sheetselect.InsertCellsDialog;
import app.symbol.LabelIcon;
import app.symbol.SymbolDialog2;
import app.ui.sheetname.SheetNameDialog;
import app.ui.sheetname.SheetNameEditDialog;
import app.ui.sheetname.SheetNameInputDialog;
import app.ui.sheetname.SheetNameListDialog;
import app.ui.sheetname.SheetReferenceDialog;
import sheet.edit.ActionList;
import sheet.edit.CompoundEdit;
import app.value.ValueKind;
import app.doc.api.control.DocumentController;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;

/**
 * Inherits mainControl and insertMediaFallback from InsertMenuActions, and passes any doSpecial id
 * it does not handle to the superclass.
 */
public class MenuActionHandler extends InsertMenuActions implements DocumentController {

    /**
     * Only the constructor of InsertCellsDialog is called and the object is not kept; it gets the
     * frame and the active sheet view.
     */
    public void showInsertCellsDialog() {
        new InsertCellsDialog(mainControl.getFrame(), mainControl.getDocumentHolder()
                .getDocument().getActiveSheet());
    }

    /**
     * Passes option unchanged to the active view's applyInsertOption; perform calls this with 0
     * from the insert-cells path (id 86) and with the menu sub index for id 87.
     */
    public void applyOption(int option) {
        mainControl.getDocumentHolder().getDocument().getActiveSheet()
                .applyInsertOption(option);
    }

    /**
     * Hands this handler to the shape mediator's barcode dialog; execute handles the type 61
     * commands for barcodes.
     */
    public void showBarCodeDialog() {
        IShapeMediator mediator = mainControl.getShapeMediator();
        mediator.showBarCodeDlg(this);
    }

    /**
     * Same as showBarCodeDialog but calls the mediator's showBarCodeDlgGw variant; perform picks
     * between the two by sub 0 or 1.
     */
    public void showBarCodeDialogGw() {
        IShapeMediator mediator = mainControl.getShapeMediator();
        mediator.showBarCodeDlgGw(this);
    }

    /**
     * Hands this handler to the mediator's QR-code dialog; execute handles type 132 commands for
     * QR codes.
     */
    public void showQrCodeDialog() {
        IShapeMediator mediator = mainControl.getShapeMediator();
        mediator.showQrCodeDlg(this);
    }

    /**
     * Clears the cell contents of the active sheet view's selection; perform id 88 ends here once
     * its pivot checks do not open a dialog.
     */
    public void clearCells() {
        mainControl.getDocumentHolder().getDocument().getActiveSheet()
                .clearCellContents();
    }

    /**
     * Returns without action when the view has no active sheet model; otherwise passes the view,
     * the model and its current selection list to Dispatch.applyPageBreaks. perform id 86 calls it
     * for editType 3 or 4.
     */
    public void applyFilter() {
        SpreadsheetView spreadsheetView = mainControl.getDocumentHolder()
                .getDocument().getActiveSheet();
        SheetModel2 sheet2Model = spreadsheetView.getActiveSheet();
        if (sheet2Model == null) {
            return;
        }
        // The selection list is read fresh on each call, so the latest selection is used.
        Vector selectionRanges = sheet2Model.getSelectionList();
        Dispatch.applyPageBreaks(spreadsheetView, sheet2Model,
                selectionRanges);
    }

    /**
     * Follows the same steps as applyFilter: a null sheet model ends the call, otherwise the
     * selection list goes to Dispatch.applyPageBreaks. perform id 86 calls it for editType 5 or 6.
     */
    public void reapplyFilter() {
        SpreadsheetView spreadsheetView = mainControl.getDocumentHolder()
                .getDocument().getActiveSheet();
        SheetModel2 sheet2Model = spreadsheetView.getActiveSheet();
        if (sheet2Model == null) {
            return;
        }
        Vector selectionRanges = sheet2Model.getSelectionList();
        Dispatch.applyPageBreaks(spreadsheetView, sheet2Model,
                selectionRanges);
    }

    /**
     * The mainControl parameter hides the inherited field; perform id 926 passes the field, so
     * both name the same object. en selects between clearing and arming; subIndex goes into the
     * shape parameter array.
     */
    private void toggleAutoShape(AppContext2 mainControl, int subIndex, int en) {
        IAutoShapeManager shapeManager = mainControl.getSelectionState();
        // en == 0 resets the auto-shape manager and clears the selected flag of action 926, the
        // same id that perform routes here.
        if (en == 0) {
            shapeManager.reset();
            mainControl.getActionManager().setSelectedFlag(926, false);
        } else {
            // Any non-zero en arms auto-shape 3584, marks action 926 selected, sets selectButton
            // and mode 1, and stores the parameters {9, subIndex, -1} for the next shape drawn.
            shapeManager.setAutoShape(3584);
            mainControl.getActionManager().setSelectedFlag(926, true);
            shapeManager.selectButton = true;
            mainControl.setMode(1);
            mainControl.setShapeParams(new int[] { 9, subIndex, -1 });
        }
    }

    /**
     * Inserts, clears or removes page breaks, choosing the action from the shared editMode: 2
     * removes all breaks; 1 and 0 either build the breaks from selection and print areas, when the
     * sheet has a current name, or set or clear a row and column break at the active cell. The
     * sheet-state snapshots are recorded and the undo entry is registered before any break
     * changes. Each path except editMode 2 also flips editMode for the next call.
     */
    public void togglePageBreak() {
        SpreadsheetView spreadsheetView = mainControl.getDocumentHolder()
                .getDocument().getActiveSheet();
        // Pending input is flushed before the state snapshots are taken, so the snapshots include
        // it.
        spreadsheetView.flushPending();
        // One SheetStateCommand per selected sheet index is grouped into a single compound edit;
        // end() is called before the edit is handed to applyToSheet.
        CompoundEdit compoundEdit = new CompoundEdit();
        int[] selectedSheets = spreadsheetView.getSelectedIndices();
        for (int j = 0; j < selectedSheets.length; j++) {
            compoundEdit.add(new SheetStateCommand(spreadsheetView,
                    selectedSheets[j]));
        }
        compoundEdit.end();
        ObjectStateController controlState = (ObjectStateController) mainControl
                .getCommandState().getController(null, 0);
        String pageBreaksString;
        // The undo label is chosen from editMode before the breaks change: 2 gets the remove-all
        // label, 1 the cancel label, and any other value the insert label.
        if (controlState.editMode == 2) {
            pageBreaksString = "重置所有分页符";
        } else if (controlState.editMode == 1) {
            pageBreaksString = "取消分页符";
        } else {
            pageBreaksString = "插入分页符";
        }
        SheetFormulaUtil.applyToSheet(compoundEdit,
                spreadsheetView, pageBreaksString);
        // editMode 2 ends at removeAllBreaks and leaves editMode at 2.
        if (controlState.editMode == 2) {
            PageBreakEditor.create(spreadsheetView).removeAllBreaks();
        } else {
            SheetModel2 sheet2Model = spreadsheetView.getActiveSheet();
            int currentSheet = sheet2Model.getIndex();
            // The break editor is anchored at the active sheet's cursor row and column; every
            // ensure and clear call below acts at that cell.
            PageBreakEditor pageBreakStore = PageBreakEditor.create(
                    sheet2Model, sheet2Model.getActiveRow(),
                    sheet2Model.getActiveColumn());
            // A non-empty current name from the name store selects the path built from selection
            // and print areas; a null or empty name takes the simpler path at the else branch.
            String currentName = sheet2Model.getNameStore().getCurrentName();
            if (currentName != null && currentName.length() > 0) {
                // startRow and startCol start at -1 as "not set yet" so the first print area that
                // contains the cursor seeds them before Math.min runs; endRow and endCol start at
                // 0 so Math.max can only grow them.
                int startRow = -1, endRow = 0, startCol = -1, endCol = 0;
                CellRange[] selectionRange = sheet2Model.getSelectedRanges();
                if (selectionRange != null) {
                    // With no selected ranges (null), neither branch runs and editMode is left
                    // unchanged.
                    if (controlState.editMode == 0) {
                        int cursorRow = sheet2Model.getActiveRow();
                        int cursorCol = sheet2Model.getActiveColumn();
                        boolean isIn = false;
                        // Only the last selected range decides the shape: a whole column sets
                        // endRow to 0x0FFFFF, a range that is neither whole column nor whole row
                        // takes the print-area scan, and a whole row sets endCol to 0x03FFF.
                        if (selectionRange[selectionRange.length - 1]
                                .isEntireColumn()) {
                            endRow = 0x0FFFFF;
                        } else if (!selectionRange[selectionRange.length - 1]
                                .isEntireRow()) {
                            // The bounds become the union of every print area that contains the
                            // cursor. Example: cursor at row 5, column 3, with areas rows 0–9 ×
                            // columns 0–4 and rows 20–30 × columns 0–2: only the first holds the
                            // cursor, giving startRow 0, endRow 9, startCol 0, endCol 4.
                            CellAddress[] startEndAddress = PrintNames
                                    .getPrintAreaRanges(spreadsheetView,
                                            sheet2Model);
                            for (int i = 0; i < startEndAddress.length; i++) {
                                if (cursorRow >= startEndAddress[i]
                                        .getStartRow()
                                        && cursorRow <= startEndAddress[i]
                                        .getEndRow()
                                        && cursorCol >= startEndAddress[i]
                                        .getStartColumn()
                                        && cursorCol <= startEndAddress[i]
                                        .getEndColumn()) {
                                    // Seeds the start values from the first matching area, so the
                                    // following Math.min compares real rows and columns rather
                                    // than the -1 marker.
                                    if (startRow == -1) {
                                        startRow = startEndAddress[i]
                                                .getStartRow();
                                    }
                                    if (startCol == -1) {
                                        startCol = startEndAddress[i]
                                                .getStartColumn();
                                    }
                                    startRow = Math.min(startRow,
                                            startEndAddress[i].getStartRow());
                                    endRow = Math.max(endRow,
                                            startEndAddress[i].getEndRow());

                                    startCol = Math.min(startCol,
                                            startEndAddress[i].getStartColumn());
                                    endCol = Math.max(endCol,
                                            startEndAddress[i].getEndColumn());
                                    isIn = true;
                                }
                            }
                            // When no print area holds the cursor, the bounds span rows 0 to
                            // 0x0FFFFF and columns 0 to 0x03FFF.
                            if (!isIn) {
                                startRow = 0;
                                endRow = 0x0FFFFF;
                                endCol = 0x03FFF;
                                startCol = 0;
                            }
                        } else {
                            endCol = 0x03FFF;
                        }
                        // A row span is added only when the computed top row differs from the
                        // cursor row, and a column span only when the computed left column differs
                        // from the cursor column. Example: with bounds from row 0 and the cursor
                        // on row 5, the row span runs from startCol to endCol.
                        if (startRow != cursorRow) {
                            pageBreakStore.addRowSpan(startCol, endCol);
                        }
                        if (startCol != cursorCol) {
                            pageBreakStore.addColSpan(startRow, endRow);
                        }
                        // After adding spans, editMode becomes 1, so the next call takes the
                        // insertRowBreaks and insertColumnBreaks branch and then sets it back to
                        // 0.
                        controlState.editMode = 1;
                    } else {
                        // Here the bounds still hold the values set at their declaration, because
                        // the scan above runs only when editMode is 0.
                        pageBreakStore.insertRowBreaks(startRow, endRow);
                        pageBreakStore.insertColumnBreaks(startCol, endCol);
                        controlState.editMode = 0;
                    }
                }

            } else {
                // Unnamed sheets: editMode 0 ensures breaks at the cursor, based on the last
                // selected range (column break for a whole column, row break for a whole row, both
                // otherwise); any other editMode clears both breaks.
                if (controlState.editMode == 0) {
                    CellRange[] selectionRange = sheet2Model.getSelectedRanges();
                    if (selectionRange != null) {
                        // As in the named path, only the final entry of the selected-range array
                        // is examined.
                        if (selectionRange[selectionRange.length - 1]
                                .isEntireColumn()) {
                            pageBreakStore.ensureColumnBreak();
                        } else if (selectionRange[selectionRange.length - 1]
                                .isEntireRow()) {
                            pageBreakStore.ensureRowBreak();
                        } else {
                            pageBreakStore.ensureRowBreak();
                            pageBreakStore.ensureColumnBreak();
                        }
                    }
                    // editMode becomes 1 even when there are no selected ranges and no break was
                    // ensured.
                    controlState.editMode = 1;
                } else {
                    // Clears both the row and the column break at the cursor cell, then sets
                    // editMode to 0 so the next call ensures breaks again.
                    pageBreakStore.clearRowBreak();
                    pageBreakStore.clearColumnBreak();
                    controlState.editMode = 0;
                }
                // Repeats a break change on every other selected sheet, skipping the current sheet
                // by index and anchoring each editor at the view's active row and column. This
                // loop runs after editMode has been reassigned above, so it tests the new value.
                for (int j = 0; j < selectedSheets.length; j++) {
                    if (currentSheet != selectedSheets[j]) {
                        PageBreakEditor sheetBreaks = PageBreakEditor
                                .create(
                                        spreadsheetView
                                                .getSheetByIndex(selectedSheets[j]),
                                        spreadsheetView.getActiveRow(),
                                        spreadsheetView.getActiveColumn());
                        if (controlState.editMode == 0) {
                            sheetBreaks.ensureColumnBreak();
                            sheetBreaks.ensureRowBreak();
                        } else {
                            sheetBreaks.clearRowBreak();
                            sheetBreaks.clearColumnBreak();
                        }
                    }
                }
            }
            return;
        }
    }

    /**
     * Turns comment mode on in the active sheet view's selection mediator, enables actions 114,
     * 393 and 391, and sets flag 8388608 in the control state. perform id 114 calls it when the
     * options are not enabled.
     */
    public void enableComments() {
        SheetView v = (SheetView) mainControl.getActiveView();
        v.getSelectionMediator().setCommentMode(true, v);
        mainControl.getActionManager().setEnabled3(114, true);
        mainControl.getActionManager().setEnabled3(393, true);
        mainControl.getActionManager().setEnabled3(391, true);
        mainControl.getControlState().setFlags(8388608);
    }

    /**
     * Calls toggleComments, so the result depends on the current display state rather than always
     * hiding.
     */
    public void hideComment() {
        SheetView v = (SheetView) mainControl.getActiveView();
        v.getSelectionMediator().toggleComments();
    }

    public void showComment() {
        SheetView v = (SheetView) mainControl.getActiveView();
        v.getSelectionMediator().showSelectComment();
    }

    /**
     * Turns comment mode off in the selection mediator first, then calls Dispatch.finishAction.
     */
    public void disableComments() {
        SheetView v = (SheetView) mainControl.getActiveView();
        v.getSelectionMediator().setCommentMode(false, v);
        Dispatch.finishAction(mainControl);
    }

    /**
     * Has two paths. With control-state flag 81920 set, it finishes the pending action and applies
     * an object edit to the text editor of the selected shape children. Otherwise it prepares the
     * active cell's hyperlink and display text and opens a HyperlinkDialog. perform id 136 with
     * sub 0 comes here, and applyCommentAction(1) falls back to it.
     */
    public void insertComment() {
        // In the object path, the edit is applied when an editor was found, or even with a null
        // editor when flag 16384 is set.
        if (mainControl.getControlState().isFlagSet(81920)) {
            Dispatch.finishAction(mainControl);
            IShapeMediator mediator = mainControl.getShapeMediator();
            ISolidObject[] selection = mediator.getSelectedObjects();
            ISolidObject[] children = ShapeObjectUtils
                    .getSelectedChildren(selection);
            TextEditor editor = SelectionUtil.findDocument(children);
            // The editor comes from the children of the selected objects, not from the top-level
            // selection.
            if (editor != null || mainControl.getControlState().isFlagSet(16384)) {
                EditorHelper.getTextService().applyObjectEdit(mainControl, editor,
                        0, this, mediator);
            }
        } else {
            SpreadsheetView v = mainControl.getDocumentHolder().getDocument()
                    .getActiveSheet();
            // The dialog is not opened only when both the read-only mode and the
            // link-edit-disabled checks are true.
            if (ExternalLinks.isReadOnlyMode() && ExternalLinks.isLinkEditDisabled()) {
                return;
            }
            Dispatch.finishAction(mainControl);
            SheetModel2 model2 = v.getActiveSheet();
            int curRow = model2.getActiveRow();
            int curCol = model2.getActiveColumn();
            BorderState link = model2.getHyperlinkAt(curRow, curCol);
            // cellContent stays empty and isString stays true when the chosen cell is null.
            String cellContent = "";
            boolean isString = true;
            CellRange doorsel = (CellRange) v.getDoorList()
                    .elementAt(0);
            int selRow = doorsel.getStartRow();
            int selCol = doorsel.getStartCol();
            // read the upper-left cell of cursor and first selected range
            Object object = model2.getCellValue(curRow <= selRow ? curRow : selRow,
                    curCol <= selCol ? curCol : selCol);
            // A plain String is shown as it is and a TextContent shows its content text. Any other
            // non-null value is replaced by a fixed placeholder label and sets isString false, so
            // the dialog is told the text is not editable cell text.
            if (object instanceof String) {
                cellContent = (String) object;
            } else if (object instanceof TextContent) {
                cellContent = ((TextContent) object).getContentText();
            } else if (object != null) {
                cellContent = "<<在文档中选定的内容>>";
                isString = false;
            }
            // The protection check runs only when isShapeSelected is true and the active cell's
            // format is locked; other cells go straight to the dialog.
            if (model2.isShapeSelected() && model2.getCellFormat(curRow, curCol).locked) {
                Vector v2 = null;
                ProtectionHandler p = (ProtectionHandler) model2
                        .getProtectionAt(0);
                if (p != null) {
                    v2 = p.findRangesAt(model2, curRow, curCol, true);
                }
                // A null range list, either from a missing ProtectionHandler at index 0 or from
                // findRangesAt, shows message w11392 and stops.
                if (v2 == null) {
                    MessageBox.show("w11392");
                    return;
                }
                // A first element of -1 ends the call without any message.
                if (((Integer) v2.get(0)).intValue() == -1) {
                    return;
                }
            }
            // The dialog receives the existing link at the active cell (null if none), the sheet
            // name and the text found above.
            new HyperlinkDialog(mainControl.getFrame(),
                    true, 0, link, model2.getSheetName(), cellContent, isString);
        }
    }

    /**
     * actionType 1 edits or inserts, 2 opens or removes, 3 to 6 do nothing, and any other value
     * (perform sends 7 for id 135, or the sub of id 136) deletes. In each case the target is
     * chosen from flags in the control state: shapes first, then text editors, then the sheet
     * cell.
     */
    private void applyCommentAction(int actionType) {
        // In type 1 with flag 81920, the editor is searched in the top-level selection
        // (insertComment searches the children) and dispatched with action 1.
        if (actionType == 1) {
            if (this.mainControl.getControlState().isFlagSet(81920)) {
                IShapeMediator mediator = this.mainControl.getShapeMediator();
                ISolidObject[] selection = mediator.getSelectedObjects();
                TextEditor editor = SelectionUtil.findDocument(selection);
                if (editor != null || this.mainControl.getControlState().isFlagSet(16384)) {
                    ObjectEditDispatcher.dispatchSelectionAction(this.mainControl, editor, 1, this,
                            mediator);
                }
            } else
                insertComment();
        } else if (actionType == 2) {
            // Both later branches use the selected children; a single child is required for the
            // shape-link cases.
            ISolidObject[] children = ShapeObjectUtils.getSelectedChildren(
                    this.mainControl.getShapeMediator().getSelectedObjects());
            if (this.mainControl.getControlState().isFlagSet(16384)) {
                // With flag 16384 and more or fewer than one child, nothing happens and the method
                // falls to its end.
                if (children != null && children.length == 1) {
                    ExternalLinks.openLink((BorderState) children[0].getHyperLinkByPointer());
                    return;
                }
            } else if (this.mainControl.getControlState().isFlagSet(65536)) {
                TextEditor editor = SelectionUtil.findDocument(children);
                if (editor != null) {
                    editor.getActionHandler().removeItem(editor);
                }
            } else {
                SheetModel2 model2 = ((SheetView) this.mainControl.getActiveView()).getEditTarget();
                int curRow = model2.getActiveRow();
                int curCol = model2.getActiveColumn();
                BorderState hyperlink = model2.getHyperlinkAt(curRow, curCol);
                // A cell hyperlink is marked followed only when ExternalLinks.openLink returns
                // null.
                if (hyperlink != null) {
                    if (ExternalLinks.openLink(hyperlink) == null) {
                        hyperlink.setFollowed(true);
                    }
                } else {
                    // Without a hyperlink, a SheetStorage value that has flag 2 and yields display
                    // text gets that text inserted as a link, and the storage is then marked valid
                    // with 16.
                    Object object = model2.getCellValue(curRow, curCol);
                    if (object instanceof SheetStorage) {
                        SheetStorage storage = (SheetStorage) object;
                        String displayText = CellEvaluator.getDisplayText(storage, model2, curRow, curCol);
                        // getDisplayText is computed before the flag test, but its result is used
                        // only when hasFlag(2) is true.
                        if (storage.hasFlag(2) && displayText != null) {
                            ExternalLinks.insertLink(model2, displayText);
                            storage.setValid(true, 16);
                        }
                    }
                }
            }
        } else if (actionType != 3 && actionType != 4 && actionType != 5 && actionType != 6) {
            // The delete branch removes the single selected shape child's hyperlink, deletes the
            // editor item, or clears the selected cells, depending on flags 16384 and 65536.
            IShapeMediator mediator = this.mainControl.getShapeMediator();
            ISolidObject[] children = ShapeObjectUtils.getSelectedChildren(mediator.getSelectedObjects());
            if (this.mainControl.getControlState().isFlagSet(16384)) {
                if (children != null && children.length == 1) {
                    // The snapshot is created before any pointer is reset, then passed to
                    // fireUndoableEditUpdate under the delete-hyperlink label.
                    ShapeSnapshot cmd = new ShapeSnapshot(mediator, children, 2);
                    // -1 is the "no link" value here: the hyperlink pointer is always reset, while
                    // the click and move action pointers are reset only when they are not already
                    // -1.
                    children[0].setHyperLinkPointer(-1);
                    if (children[0].getActionClickPointer() != -1) {
                        children[0].setActionClickPointer(-1);
                    }
                    if (children[0].getActionMovePointer() != -1) {
                        children[0].setActionMovePointer(-1);
                    }
                    // The state-change event for the single child is fired after the undo entry,
                    // so listeners see the cleared pointers.
                    mediator.fireUndoableEditUpdate(cmd, "删除超链接");
                    mediator.getModel().fireStateChangeEvent(
                            SelectionEvent.obtainSingle(mediator.getView(),
                                    children[0]));
                }
            } else if (this.mainControl.getControlState().isFlagSet(65536)) {
                TextEditor editor = SelectionUtil.findDocument(children);
                if (editor != null) {
                    editor.getActionHandler().deleteItem(editor);
                }
            } else {
                // For cell selections, the cells are cleared and the pending action is finished;
                // no undo edit is built here.
                this.mainControl.getDocumentHolder().getDocument().getActiveSheet().clearSelectionCells();
                Dispatch.finishAction(this.mainControl);
            }
        }
    }

    /**
     * Returns null when the view has no TableStyleManager as controller 10 or when the active
     * sheet has no selected ranges; otherwise returns the manager's filters that cover those
     * ranges.
     */
    public AutoFilter[] getFieldItems(SpreadsheetView view) {
        SheetModel2 model = view.getActiveSheet();
        Object value = null;
        CellRange[] ranges = model.getSelectedRanges();
        TableStyleManager manager = (TableStyleManager) view
                .getController(10);
        AutoFilter[] filters = null;
        // An empty ranges array also yields null, so a caller must treat null and an empty result
        // as "no filter".
        if (manager != null && ranges != null
                && ranges.length >= 1) {
            filters = manager.getCellsOf(model, ranges);
        }

        return filters;
    }

    /**
     * When DoorsConfig reports a file for type 1, it shows the clip-art dialog in mode 0 for the
     * active view and document; otherwise it uses the inherited insertMediaFallback. perform id
     * 124 comes here.
     */
    public void showChartDialog() {
        if (DoorsConfig.fileExistsForType(1, 0, null)) {
            Document2 document = this.mainControl.getDocumentHolder().getDocument();
            ClipArtDialogHelper.showClipArtDialog(this.mainControl.getFrame(),
                    mainControl.getActiveView(), document, 0, 0, false);
        } else {
            insertMediaFallback();
        }
    }

    /**
     * Inserts pictures through a dialog into the active sheet view and its SheetView, passing the
     * selection index i unchanged.
     */
    @Override
    public void onSelectionChanged(int i) {
        new PictureInserter().insertPicturesFromDialog(
                this.mainControl.getDocumentHolder().getDocument().getActiveSheet(),
                (SheetView) this.mainControl.getActiveView(), this.mainControl.getFrame(), i);
    }

    /**
     * Each media insert returns at once when mainControl is not ready; this one passes media kind
     * byte 3 with the mediator hub.
     */
    public void insertImageMedia() {
        if (!mainControl.isReady()) {
            return;
        }
        MediaInserter.insertImage((byte) 3, mainControl.getMediatorHub());
    }

    /**
     * Passes kind byte 1 to insertMedia2; perform id 130 reaches it with sub 1 and only when the
     * document can be edited.
     */
    public void insertVideoMedia() {
        if (!mainControl.isReady()) {
            return;
        }
        MediaInserter.insertMedia2((byte) 1, mainControl.getMediatorHub());
    }

    /**
     * Uses the same clip-art dialog as showChartDialog but with mode 1. When the files for type 1
     * are missing, it shows one of two messages chosen by UIConstants.OS.
     */
    public void insertSpecialMedia() {
        if (!mainControl.isReady()) {
            return;
        }
        if (DoorsConfig.fileExistsForType(1, 0, null)) {
            Document2 document = this.mainControl.getDocumentHolder()
                    .getDocument();
            ClipArtDialogHelper.showClipArtDialog(this.mainControl.getFrame(),
                    mainControl.getActiveView(), document, 1, 0, false);
        } else {
            // OS value 1 selects message w11546; every other value selects w10602.
            if (UIConstants.OS == 1) {
                MessageBox.show("w11546");
            } else {
                MessageBox.show("w10602");
            }
        }
    }

    /**
     * Passes kind byte 2 to insertMedia2; perform id 130 reaches it with sub 3. doSpecial id 130
     * uses the same byte range (1, 2, 3) when it maps arg.
     */
    public void insertAudioMedia() {
        if (!mainControl.isReady()) {
            return;
        }
        MediaInserter.insertMedia2((byte) 2, mainControl.getMediatorHub());
    }

    /**
     * timeStep comes from perform id 559's sub and is passed on with the frame and the active
     * sheet view.
     */
    public void scheduleMedia(int timeStep) {
        if (!mainControl.isReady()) {
            return;
        }
        MediaInserter.scheduleShow(timeStep, mainControl
                .getFrame(), mainControl.getDocumentHolder().getDocument().getActiveSheet());
    }

    /**
     * Unlike the insert methods, it does not check isReady before stopping playback on the active
     * sheet model.
     */
    public void stopMediaPlayback() {
        SpreadsheetView spreadsheetView = mainControl.getDocumentHolder()
                .getDocument().getActiveSheet();
        MediaInserter.stopCellPlayback(
                spreadsheetView.getActiveSheet());
    }

    /**
     * Records audio through AudioRecordDialog and inserts the saved file at the cell that was
     * active before the dialog was created. perform id 133 calls it only when the document can be
     * edited.
     */
    public void recordAudio() {
        if (!mainControl.isReady()) {
            return;
        }
        SpreadsheetView sheets = mainControl.getDocumentHolder()
                .getDocument().getActiveSheet();
        // Row and column are read before the dialog is constructed, so a cursor move during
        // recording does not change where the file goes.
        int row = sheets.getActiveRow();
        int col = sheets.getActiveColumn();
        AudioRecordDialog ard = new AudioRecordDialog(mainControl.getFrame(),
                true);
        // Insertion needs the dialog not cancelled, accepted, and a non-null path; the file is
        // inserted with media kind byte 2, the same kind insertAudioMedia uses.
        if (!ard.is_cancel && ard.isAccepted()) {
            String path = ard.getFilePath();
            if (path != null)
                MediaInserter.insertFiles(
                        new File[]{new File(path)},
                        sheets.getActiveSheet(), row, col,
                        (byte) 2);
        }
    }

    /**
     * Creates solid object 15, tags its shape with the book title, sheet id and sheet-view id,
     * centers a 311.81 × 113.39 box on the mediator's source rectangle, mirrors it for
     * right-to-left sheets, then adds, selects and registers it as one undoable edit before
     * starting to edit it.
     */
    @Override
    public void insertEvermorePlug() {
        IShapeMediator mediator = mainControl.getShapeMediator();
        // The shape pointer is read from the new solid so the book, sheet and view identifiers are
        // stored on the shape before the object is placed.
        ISolidObject solid = mediator.getSolidObject(15);
        SpreadsheetView view = mainControl.getDocumentHolder().getDocument().getActiveSheet();
        IBaseShape shape = solid.getShapeByPointer();
        shape.setBookName(view.getDocument().getTitle());
        shape.setSheetID(view.getSheetId());
        shape.setSheetViewID(view.getSheetViewId());
        // These fixed sizes are in the same units as the bounds and total width used below, since
        // they are subtracted from them directly.
        float height = 113.39f;
        float width = 311.81f;
        SheetModel2 model = view.getActiveSheet();
        Rectangle2D sourceBounds = null;
        // The source rectangle comes from CommentShape.getCellRectangle or
        // ChartMediator.getBounds, depending on the mediator's runtime type.
        if (mediator instanceof CommentShape) {
            sourceBounds = ((CommentShape) mediator).getCellRectangle();
        } else if (mediator instanceof ChartMediator) {
            sourceBounds = ((ChartMediator) mediator).getBounds();
        }
        // Center of the source rectangle. Example: x 100, width 200, y 50, height 40 gives center
        // (200, 70).
        float x = (float) (sourceBounds.getX() + sourceBounds.getWidth() / 2.0D);
        float y = (float) (sourceBounds.getY() + sourceBounds.getHeight() / 2.0D);
        // Content changes are turned off around setBounds and turned back on afterwards, so the
        // resize is applied as a plain placement.
        solid.setChangeContent(false);
        // Shifts from the center to the top-left corner, then clamps at 0. Example: (200, 70)
        // becomes (44.095, 13.305); a center of (100, 40) would give negative values and is
        // clamped to (0, 0).
        x = x - width / 2.0f;
        y = y - height / 2.0f;
        x = (x > 0 ? x : 0);
        y = (y > 0 ? y : 0);
        float nx;
        // Right-to-left sheets measure from the right edge. Example: total width 1000 and x 44.095
        // give nx = 1000 − 44.095 − 311.81 = 644.095.
        if (model.isRightToLeft()) {
            nx = model.getTotalWidth() - x - width;
        } else {
            nx = x;
        }

        solid.setBounds(nx, y, width, height);
        solid.setChangeContent(true);
        // addObject returns the edit list that is registered below under the object's display
        // text; deselecting before select(solid, false) leaves the new object as the only
        // selection.
        ActionList compoundEdit = mediator.addObject(solid);
        mediator.deSelectAll();
        mediator.select(solid, false);
        mediator.synchronizeState(solid);
        mediator.fireUndoableEditUpdate(compoundEdit,
                ObjectRenderUtil.getDisplayText(solid));
        mediator.getView().beginEdit(solid);
    }

    /**
     * Does nothing when no text editor can be found from the active view; otherwise the editor
     * runs its hyperlink action with this handler. perform id 92 comes here.
     */
    public void insertHyperlinkAction() {
        TextEditor editor = SelectionUtil.findDocumentFromView(this.mainControl);
        if (editor == null)
            return;
        editor.insertHyperlinkAction(this.mainControl, this);
    }

    /**
     * Applies the given command text to the text editor of the selection, but only while
     * control-state flag 65536 is set. perform ids 97–99 pass the action command of
     * EMenuItem.actionEvent.
     */
    @Override
    public void onCommandText(String text) {
        if (this.mainControl.getControlState().isFlagSet(65536)) {
            IShapeMediator mediator = this.mainControl.getShapeMediator();
            ISolidObject[] selection = mediator.getSelectedObjects();
            TextEditor editor = SelectionUtil.findDocument(selection);
            editor.getActionHandler().applyText(editor, text, true);
        }
    }

    /**
     * Runs only with flag 65536 and a non-null selection. The menu action 2 is applied when the
     * view's edit mode is 1 or the first selected object is non-null, and only if a text editor is
     * found.
     */
    public void applyChartMenuAction() {
        if (this.mainControl.getControlState().isFlagSet(65536)) {
            IShapeMediator mediator = this.mainControl.getShapeMediator();
            ISolidObject[] selection = mediator.getSelectedObjects();
            if (selection == null)
                return;
            // The edit-mode test comes first, so in edit mode 1 a null first element still reaches
            // findDocument.
            if (mediator.getView().getEditMode() == 1
                    || selection[0] != null) {
                TextEditor editor = SelectionUtil.findDocument(selection);
                if (editor != null)
                    editor.applyMenuAction(this.mainControl, this, 2);
            }
        }
    }

    /**
     * perform id 96: with flag 65536 and a text editor in the selection, the editor runs its first
     * action with this handler.
     */
    public void applyShapeAction() {
        if (this.mainControl.getControlState().isFlagSet(65536)) {
            IShapeMediator mediator = this.mainControl.getShapeMediator();
            ISolidObject[] selection = mediator.getSelectedObjects();
            TextEditor editor = SelectionUtil.findDocument(selection);
            if (editor != null)
                editor.applyFirstAction(this.mainControl, this);
        }
    }

    /**
     * perform id 94: same conditions as applyShapeAction, but calls the editor's second action.
     */
    public void applyShapeAction2() {
        if (this.mainControl.getControlState().isFlagSet(65536)) {
            IShapeMediator mediator = this.mainControl.getShapeMediator();
            ISolidObject[] selection = mediator.getSelectedObjects();
            TextEditor editor = SelectionUtil.findDocument(selection);
            if (editor != null)
                editor.applySecondAction(this.mainControl, this);
        }
    }

    /**
     * mode 0 opens SymbolDialog2 for the best target; any other mode inserts text directly. The
     * equation editor is tried first, then a text editor, then the active cell through
     * CellInputHandler.
     */
    private void insertFunctionOrSymbol(int mode, String text) {
        AppContext2 mainControl = this.mainControl;
        // With something selected, the dialog opens only for a single editable equation or when
        // flag 65536 marks a text target; any other selection opens no dialog.
        if (mode == 0) {
            // With nothing selected (selectSize 0 or less), the dialog targets a new
            // CellInputHandler, that is, the active cell.
            if (mainControl.getSelectionState().selectSize > 0) {
                if (mainControl.getSelectionState().selectSize == 1
                        && mainControl.getSelectionState().selectEquation != -1
                        && mainControl.getEquationEditor().isEditable()) {
                    new SymbolDialog2(mainControl, mainControl
                            .getFrame(), true, mainControl.getEquationEditor());
                } else if (mainControl.getControlState().isFlagSet(65536)) {
                    new SymbolDialog2(mainControl, mainControl.getFrame(), true,
                            SelectionUtil.findDocumentFromView(mainControl));
                }
            } else {
                new SymbolDialog2(mainControl, mainControl.getFrame(), true,
                        new CellInputHandler(mainControl));
            }
        } else {
            // Edit mode 2 sends the text to the equation editor after mapping its punctuation with
            // mapVerticalPunctuation(text, false), using the first font scheme.
            if (mainControl.getShapeMediator().getView().getEditMode() == 2) {
                mainControl.getEquationEditor().onInsert(
                        TextFontHelper.mapVerticalPunctuation(text, false), UIConstants.FONT_SCHEME[0]);
            } else {
                // The text goes to the active editor first; the formula bar is updated only if its
                // own editor is enabled, and the method then returns without touching the cell.
                TextEditor editor = EditorHelper.getActiveEditor(mainControl);
                if (editor != null) {
                    editor.getActionHandler().insertSymbolText(editor, text);
                    // The formula bar gets the editor text minus its last character, and its caret
                    // is moved to the editor's dot. Example: editor text "abc" puts "ab" in the
                    // formula bar.
                    String shortText = editor.getText().substring(0,
                            editor.getText().length() - 1);
                    if (mainControl.formulaBar.getEditor().isEnabled()) {
                        mainControl.formulaBar.setFormulaEditorText_T(shortText);
                        mainControl.formulaBar.getEditor().getCaret().setOffset(
                                (int) editor.getCaret().getDot());
                    }
                    return;
                }
                // Reached only when no active editor exists; the text is entered through the cell
                // input handler.
                new CellInputHandler(mainControl).insertText(text);
            }
        }
    }

    /**
     * A String[] value is {key, text}. When action 110 is enabled it is inserted into the equation
     * editor, the open text editor, a ready chart in fill mode, or the active cell, in that order
     * of preference. When 110 is disabled, only the locked-cell check runs. Any other value
     * inserts the templates returned by doSpecial(13, 562, 0, null) near the selection or active
     * cell, when action 103 is enabled and no single editable equation is selected.
     */
    private void insertNamedFunction(Object value) {
        AppContext2 mainControl = this.mainControl;
        IShapeMediator mediator = mainControl.getShapeMediator();
        // perform id 110 builds the array as {LabelIcon key, LabelIcon value}, so key and text
        // below come from the icon.
        if (value instanceof String[]) {
            // Action 110's enabled state chooses between inserting and the protection-only branch.
            if (mainControl.getActionManager().isEnabled3(110)) {
                String key = ((String[]) value)[0];
                String text = ((String[]) value)[1];
                // A single selected equation that is editable takes the key and text directly.
                if (mainControl.getSelectionState().selectSize == 1
                        && mainControl.getSelectionState().selectEquation != -1
                        && mainControl.getEquationEditor().isEditable()) {
                    mainControl.getEquationEditor().onInsert(key, text);
                } else if (mainControl.getControlState().isFlagSet(65536)) {
                    if (!mainControl.getActionManager().isEnabled3(110)) {
                        return;
                    }
                    TextEditor editor = null;
                    // An open view editor is cast to TextEditor; note that applyFormulaName
                    // receives text before key.
                    if (mediator.getView().isEditing()) {
                        editor = (TextEditor) mediator.getView().getEditor();
                    }
                    if (editor != null) {
                        EditorHelper.getTextService().applyFormulaName(editor, text, key,
                                false);
                    } else {
                        // Without an open editor, the function goes to the chart view only if one
                        // exists, its fill mode is above 0 and it reports ready; otherwise nothing
                        // is inserted.
                        ChartControl chart = ChartAccess.getChartView(mainControl);
                        if (chart != null && chart.getFillMode() > 0 && chart.isReady()) {
                            chart.getTransform().insertFunction(key, text);
                        }
                    }
                } else {
                    new CellInputHandler(mainControl).insertFunction(key, text);
                }
            } else {
                // Mirrors insertComment's protection check: a missing handler or null result shows
                // w11392, and a first element of -1 returns silently.
                SheetModel2 model = mainControl.getDocumentHolder().getDocument()
                        .getActiveSheet().getActiveSheet();
                int row = model.getActiveRow();
                int col = model.getActiveColumn();
                if (model.isShapeSelected() && model.getCellFormat(row, col).locked) {
                    Vector ranges = null;
                    ProtectionHandler handler = (ProtectionHandler) model
                            .getProtectionAt(0);
                    if (handler != null) {
                        ranges = handler.findRangesAt(model, row, col, true);
                    }
                    if (ranges == null) {
                        MessageBox.show("w11392");
                        return;
                    }
                    if (((Integer) ranges.get(0)).intValue() == -1) {
                        return;
                    }
                }
                // This branch returns in every case without inserting the function.
                return;
            }
        } else if (mainControl.getActionManager().isEnabled3(103)
                && (mainControl.getSelectionState().selectSize != 1
                || mainControl.getSelectionState().selectEquation == -1
                || !mainControl.getEquationEditor().isEditable())) {
            // Both coordinates start at Double.MAX_VALUE so the first selected object's connector
            // bounds always replace them in the minimum search.
            double posX = Double.MAX_VALUE;
            double posY = Double.MAX_VALUE;
            ISolidObject[] selection = mediator.getSelectedObjects();
            SheetView sheetView = (SheetView) mainControl.getActiveView();
            // The templates come from the control state's doSpecial(13, 562, 0, null); a result
            // that is not an ISolidObject array, or an empty one, ends the call.
            Object special = mainControl.getControlState().doSpecial(13, 562, 0, null);
            ISolidObject[] templates = null;
            if (special instanceof ISolidObject[]) {
                templates = (ISolidObject[]) special;
            }
            SheetModel2 model = mainControl.getDocumentHolder().getDocument()
                    .getActiveSheet().getActiveSheet();
            int sheetWidth = model.getTotalWidth();
            float maxWidth = 0.0F;
            float height = 0.0F;
            // This return runs after the model lookup, so a sheet model is needed even when no
            // template exists.
            if (templates == null || templates.length == 0) {
                return;
            }

            // The widest template is used for every clamp below, so the whole group stays within
            // the sheet width.
            for (int i = 0; i < templates.length; ++i) {
                maxWidth = Math.max(maxWidth, templates[i].getWidth());
            }

            // With a selection, the templates go 10 units right and down from the top-left corner
            // of all selected connector bounds. Example: objects at (40, 60) and (100, 20) give
            // (50, 30).
            if (selection != null && selection.length != 0) {
                for (int i = 0; i < selection.length; ++i) {
                    Rectangle2D bounds = selection[i].getConnectorBounds();
                    if (bounds.getX() < posX) {
                        posX = bounds.getX();
                    }

                    if (bounds.getY() < posY) {
                        posY = bounds.getY();
                    }
                }

                // The offset is added after the minimum search, so it applies once to the combined
                // corner.
                posX += 10.0D;
                posY += 10.0D;
                // Clamps x so the widest template ends at most one unit past the sheet width.
                // Example: sheet width 500 and template width 80 give maxX 421; y is not clamped.
                int maxX = sheetWidth - (int) maxWidth + 1;
                if (posX > maxX) {
                    posX = maxX;
                }
            } else {
                // App type 3 places the templates at (3, 3); other app types use the active cell's
                // rectangle.
                if (mediator.getView() != null
                        && mediator.getView().getAppType() == 3) {
                    posX = 3.0D;
                    posY = 3.0D;
                } else {
                    // The cell rectangle is in zoomed view pixels, so it is divided by the zoom to
                    // get the unzoomed position used for placement.
                    Rectangle cellRect = sheetView.computeCellRect(
                            sheetView.getGridIndex(), model.getActiveRow(),
                            model.getActiveColumn(), false);
                    posX = cellRect.x / sheetView.getZoom();
                    posY = cellRect.y / sheetView.getZoom();
                    // Right-to-left sheets mirror x as sheetWidth − x − maxWidth with a floor of
                    // 0. Left-to-right sheets use the same maxX clamp as the selection case.
                    if (model.isRightToLeft()) {
                        posX = sheetWidth - posX - maxWidth;
                        if (posX < 0.0D) {
                            posX = 0.0D;
                        }
                    } else {
                        int maxX = sheetWidth - (int) maxWidth + 1;
                        if (posX > maxX) {
                            posX = maxX;
                        }
                    }
                }
            }

            // Templates are inserted only when value is a Document2; otherwise, for app type 0,
            // the formula bar is only switched to insert mode 0.
            if (value instanceof Document2) {
                mediator.insertTemplate(mediator.getBaseShape(),
                        new Point2D.Double(posX, posY), false, templates);
                mainControl.refreshLayout();
            } else if (mediator.getAppType() == 0) {
                mainControl.formulaBar.setInsertMode(0);
            }

        }
    }

    /**
     * Inserts cells along one axis with every selected range resized to extent cells, records old
     * and new ranges in a ListTableView, and registers the undo entry only when the insert
     * succeeds. dir 2 and 6 work on rows; every other dir works on columns. perform passes 2 or 4
     * with pendingState as extent.
     */
    public boolean insertCellsOrRows(SpreadsheetView view, int dir, int extent) {
        // 插入多个单元格或行,列
        boolean vinsert = dir == 2 || dir == 6;
        // oldex holds the selection as passed to setRanges; only the ranges taken from newex are
        // resized in the loop.
        Vector oldex = (Vector) SheetUtils.copyList(view.getDoorList());
        Vector newex = (Vector) SheetUtils.copyList(oldex);
        // Each range keeps its start and has its end set to start + extent − 1 on the chosen axis;
        // the other axis is unchanged.
        for (int i = 0; i < newex.size(); i++) {
            CellRange cr = (CellRange) newex.get(i);
            int offset;
            int span;
            if (vinsert) {
                offset = cr.getStartRow();
                span = cr.getEndRow();
            } else {
                offset = cr.getStartCol();
                span = cr.getEndCol();
            }
            // Example: rows 3–4 with extent 5 give span 3 + 5 − 1 = 7, so the range becomes rows
            // 3–7; a range already 5 rows tall is left as it is.
            if (extent != span - offset + 1) {
                // 重新计算行列值
                span = offset + extent - 1;
            }
            if (vinsert) {
                cr.setEndRow(span);
            } else {
                cr.setEndCol(span);
            }
        }
        // The ListTableView is created before the insert and passed into insertCellsRange, so the
        // edits made during the insert are collected into it.
        ListTableView list = new ListTableView(true, view, false);
        list.setRanges(oldex, newex);
        // 插入单元格范围
        CellRange[] rgs = new CellRange[newex.size()];
        newex.toArray(rgs);
        // On failure, end() is never called and no undo entry is registered; the selection is not
        // changed.
        if (!view.insertCellsRange(rgs, dir, false, list))
            return false;//插入单元格失败
        // end() closes the list before the new ranges are applied as the selection and the list is
        // registered under the insert-cells label for the document and its selected sheets.
        list.end();
        view.applySheetRanges(newex, true);
        SheetFormulaUtil.applyFormulaSimple(this.mainControl, list,
                "插入单元格", view.getDocument().getTitle(), view.getSelectedIndices(),
                false, false);
        Dispatch.finishAction(this.mainControl);
        // Listeners are notified with {0, dir} after the action is finished.
        view.notifyStateChange(view, new Object[] { 0, dir });
        return true;
    }

    /**
     * Dispatches menu commands by id. sub and extra carry the submenu choice, and item is needed
     * only for id 86's spinner check and id 110's icon. Every listed case returns true, even when
     * a guard skips the work; only ids without a case return false.
     */
    @Override
    public boolean perform(int id, int arg, EMenuItem item, int sub, int extra) {
        switch (id) {
            // Insert-cells entry. A busy view or one that does not allow edits makes it return
            // true without any action.
            case 86: {
                if (mainControl.getDocumentHolder().getDocument().getActiveSheet().isBusy())
                    return true;
                if (!mainControl.getDocumentHolder().getDocument().getActiveSheet().isEditAllowed())
                    return true;
                ObjectStateController controlState = (ObjectStateController) this.mainControl.getCommandState()
                        .getController(null, 0);
                int editType = controlState.editType;
                int specialEditId = controlState.pendingState;
                // A SpinnerMenuItem in editType 1 or 2 with pendingState 0 shows w10085 and resets
                // pendingState to -1, so no row or column count is pending afterwards.
                if ((editType == 1 || editType == 2) && specialEditId == 0
                        && (item instanceof SpinnerMenuItem)) {
                    MessageBox.show("w10085");
                    controlState.pendingState = -1;
                    return true;
                }
                SpreadsheetView view = mainControl.getDocumentHolder().getDocument().getActiveSheet();
                // The view's dialog host is disposed before the selection is classified.
                view.getDialogHost().dispose();
                TableStyleManager manager = (TableStyleManager) view.getController(10);
                int rangeType = 0;
                AutoFilter flag = null;
                // rangeType stays 0 (plain dialog) unless the view has a TableStyleManager and the
                // selected ranges meet one of its filters.
                if (manager != null) {
                    CellRange[] rangeArray = view.getRanges();
                    if (rangeArray != null && rangeArray.length != 0) {
                        AutoFilter[] cells = manager.getCellsOf(view.getSelectedSheetModels()[0], rangeArray);
                        if (cells != null && cells.length != 0) {//判断是否属于筛选区域
                            flag = cells[0];
                            CellRange contentRange = flag.getRange();
                            // Classification is skipped only when the filter is a title row and
                            // the first selected range covers the whole first row of the filter
                            // range; otherwise classifySelection returns 0, 1 or 2.
                            if (!flag.isTitleRow() || !rangeArray[0].contains(
                                    contentRange.getFirstRow(),
                                    contentRange.getFirstCol(),
                                    contentRange.getFirstRow(),
                                    contentRange.getLastCol())) {
                                rangeType = this.classifySelection(view, cells[0], rangeArray[0]);
                            }
                        }
                    }
                }

                // editType 0 picks by rangeType: 0 shows the insert-cells dialog, 1 calls
                // applyOption(0), 2 asks the filter to apply structure operation 0 to its
                // selection.
                if (editType == 0) {
                    if (rangeType == 0)
                        showInsertCellsDialog();
                    if (rangeType == 1)
                        applyOption(0);
                    if (rangeType == 2)
                        flag.applyStructureOpToSelection(0);
                } else if (editType == 1) {
                    // A positive pendingState is the number of rows to insert (dir 2) and is reset
                    // to -1 afterwards; without it the view applies table layout 2.
                    if (specialEditId > 0) {
                        insertCellsOrRows(view, 2, specialEditId);
                        controlState.pendingState = -1;
                    } else
                        view.applyTableLayout(2);
                } else if (editType == 2) {
                    // Column inserts first reset the filter's mode to 0, when a filter was found,
                    // then use dir 4 or table layout 4.
                    if (flag != null)
                        flag.setMode(0);
                    if (specialEditId > 0) {
                        insertCellsOrRows(view, 4, specialEditId);
                        controlState.pendingState = -1;
                    } else
                        view.applyTableLayout(4);
                } else if (editType == 3 || editType == 4) {
                    applyFilter();
                } else if (editType == 5 || editType == 6) {
                    reapplyFilter();
                }
                return true;
            }
            // When the active cell lies in a pivot region whose mapFlag for this view is 0 or 3,
            // kinds other than 1 and 3 open PivotSettingsDialog; kinds 1 and 3 open
            // PivotLayoutDialog when the pivot can be grouped. Any other outcome calls
            // applyOption(sub).
            case 87:
                if (!mainControl.getDocumentHolder().getDocument().getActiveSheet().isBusy()) {
                    SpreadsheetView view = mainControl.getDocumentHolder().getDocument().getActiveSheet();
                    if (view == null)
                        return true;
                    // Controller 14 is the pivot manager; without it the pivot checks are skipped
                    // and only applyOption runs.
                    PivotStyleManager pivotM = (PivotStyleManager) view.getController(14);
                    if (pivotM != null) {
                        int row = view.getActiveRow();
                        int col = view.getActiveColumn();
                        MainFrame pivot = pivotM.findRegionAt(view.getActiveSheet(), row, col);
                        if (pivot != null) {
                            int cf = ((FormulaEvaluator) pivot).mapFlag(view.getSheetViewId());
                            // mapFlag values other than 0 and 3 skip both dialogs.
                            if (cf == 0 || cf == 3) {
                                int kind = SheetInteractions.unpackKind(
                                        SheetInteractions.getShapeKey(pivot, row, col));
                                if (kind != 1 && kind != 3) {
                                    new PivotSettingsDialog(mainControl.getFrame(),
                                            (SheetView) mainControl.getActiveView(), pivot).show();
                                    return true;
                                }
                                // Kinds 1 and 3 that fail checkGroupable fall through to
                                // applyOption below.
                                if (PivotGrouping.checkGroupable((FormulaEvaluator) pivot)) {
                                    new PivotLayoutDialog(mainControl.getFrame(), pivot).show();
                                    return true;
                                }
                            }
                        }
                    }
                    // A busy view skips this call as well.
                    applyOption(sub);
                }
                return true;
            // Uses the same pivot checks as id 87; when no dialog opens, the selected cells are
            // cleared instead of an insert option being applied.
            case 88:
                if (!mainControl.getDocumentHolder().getDocument().getActiveSheet().isBusy()) {
                    SpreadsheetView view = mainControl.getDocumentHolder().getDocument().getActiveSheet();
                    if (view == null)
                        return true;
                    PivotStyleManager pivotM = (PivotStyleManager) view.getController(14);
                    if (pivotM != null) {
                        int row = view.getActiveRow();
                        int col = view.getActiveColumn();
                        MainFrame pivot = pivotM.findRegionAt(view.getActiveSheet(), row, col);
                        if (pivot != null) {
                            int cf = ((FormulaEvaluator) pivot).mapFlag(view.getSheetViewId());
                            if (cf == 0 || cf == 3) {
                                int kind = SheetInteractions.unpackKind(
                                        SheetInteractions.getShapeKey(pivot, row, col));
                                if (kind != 1 && kind != 3) {
                                    new PivotSettingsDialog(mainControl.getFrame(),
                                            (SheetView) mainControl.getActiveView(), pivot).show();
                                    return true;
                                }
                                if (PivotGrouping.checkGroupable((FormulaEvaluator) pivot)) {
                                    new PivotLayoutDialog(mainControl.getFrame(), pivot).show();
                                    return true;
                                }
                            }
                        }
                    }
                }
                // clearCells is outside the busy check.
                clearCells();
                return true;
            case 92:
                insertHyperlinkAction();
                return true;
            case 94:
                applyShapeAction2();
                return true;
            case 95:
                applyChartMenuAction();
                return true;
            case 96:
                applyShapeAction();
                return true;
            case 97:
            case 98:
            case 99:
                // All three ids apply the action command of the current EMenuItem action event as
                // text.
                onCommandText(EMenuItem.actionEvent.getActionCommand());
                return true;
            case 105:
                togglePageBreak();
                return true;
            case 106:
            // sub selects the summary: 0 and 4 SUM, 1 COUNTA (these three then call
            // FormulaWriter.finishWrite), 5 AVERAGE, 6 COUNT, 7 MAX, 8 MIN, 3 argument display, 2
            // the RANGE title with mode flags. Any other sub is read as mainIndex * 100 +
            // typeIndex.
            case 1140: {
                // Checked in a fixed order; sub values 9 and above reach the decoding branch at
                // the end.
                if (sub == 3) {
                    mainControl.formulaBar.showArgs();
                } else if (sub == 1) {
                    insertSummaryFunction("COUNTA");
                    FormulaWriter.finishWrite();
                } else if (sub == 0) {
                    insertSummaryFunction("SUM");
                    FormulaWriter.finishWrite();
                } else if (sub == 4) {
                    insertSummaryFunction("SUM");
                    FormulaWriter.finishWrite();
                } else if (sub == 5) {
                    insertSummaryFunction("AVERAGE");
                } else if (sub == 6) {
                    insertSummaryFunction("COUNT");
                } else if (sub == 7) {
                    insertSummaryFunction("MAX");
                } else if (sub == 8) {
                    insertSummaryFunction("MIN");
                } else if (sub == 2) {
                    mainControl.formulaBar.setTitle("RANGE");
                    mainControl.getCellStatus().setModeFlags(true, true, mainControl);
                } else {
                    // Example: sub 105 gives mainIndex 1 and typeIndex 5, the sixth entry of the
                    // function-name list; sub 312 gives entry 12 of the list loaded for groups[3]
                    // + "_Type".
                    int mainIndex = sub / 100;
                    int typeIndex = sub % 100;
                    // mainIndex 1 reads the function-name list; any other value (including 0 for
                    // sub 9–99) goes through the FunctionType groups.
                    if (mainIndex == 1) {
                        Vector names = FunctionCatalog
                                .getFunctionNames(this.mainControl.getDocumentHolder());
                        mainControl.formulaBar.insertFunctionName((String) names
                                .get(typeIndex));
                    } else {
                        // The group names come from "FunctionType", and each group's list comes
                        // from its name with "_Type" appended.
                        ArgStateHolder holder = new ArgStateHolder();
                        String[] groups = holder.loadArgs(this.mainControl, "FunctionType");
                        String[] list = holder.loadArgs(this.mainControl, groups[mainIndex] + "_Type");
                        mainControl.formulaBar.insertFunctionName(list[typeIndex]);
                    }
                }
                return true;
            }
            // sub 0 opens the sheet-name dialog; any other sub opens the sheet-reference dialog
            // with the active SheetView.
            case 107:
                if (sub == 0) {
                    new SheetNameDialog(mainControl.getFrame(), mainControl
                            .getDocumentHolder().getDocument().getActiveSheet());
                    return true;
                }
                new SheetReferenceDialog(mainControl.getFrame(), mainControl
                        .getDocumentHolder().getDocument().getActiveSheet(),
                        (SheetView) mainControl.getActiveView());
                return true;
            case 108:
                new SheetNameInputDialog(mainControl, mainControl.getFrame(), null);
                return true;
            case 109:
                new SheetNameListDialog(mainControl.getFrame(), mainControl.getDocumentHolder().getDocument().getActiveSheet());
                return true;
            case 110: {
                if (sub == 0) {
                    insertFunctionOrSymbol(sub, "");
                    return true;
                }
                // Only a LabelIcon carries the insert data; any other icon, or none, does nothing
                // and still returns true.
                Icon icon = item.getIcon();
                if (icon != null && (icon instanceof LabelIcon)) {
                    String item1 = ((LabelIcon) icon).getValue();
                    String value = ((LabelIcon) icon).getKey();
                    // A non-empty label value makes it a named function {key, value}; an empty or
                    // null value inserts the key as symbol text with the same sub as mode.
                    if (item1 != null && item1.length() > 0)
                        insertNamedFunction(new String[]{value, item1});
                    else
                        insertFunctionOrSymbol(sub, value);
                }
                return true;
            }
            // sub 0 and 1 select the two barcode dialogs; other sub values do nothing.
            case 113:
                if (sub == 0)
                    showBarCodeDialog();
                else if (sub == 1)
                    showBarCodeDialogGw();
                return true;
            case 114:
                // With options enabled, the comment display is toggled directly; otherwise comment
                // mode is enabled.
                if (this.mainControl.getOptions().enabled) {
                    ((SheetView) this.mainControl.getActiveView()).getSelectionMediator()
                            .toggleComments();
                    return true;
                }
                enableComments();
                return true;
            case 120:
                insertChart(sub);
                return true;
            case 124:
                showChartDialog();
                return true;
            // Video (sub 1) and audio (sub 3) are inserted only when the document allows edits;
            // other sub values do nothing.
            case 130:
                if (mainControl.getDocumentHolder().getDocument().canEdit(mainControl)) {
                    if (sub == 1)
                        insertVideoMedia();
                    else if (sub == 3)
                        insertAudioMedia();
                }
                return true;
            case 131:
                if (mainControl.getDocumentHolder().getDocument().canEdit(mainControl))
                    insertSpecialMedia();
                return true;
            case 133:
                if (mainControl.getDocumentHolder().getDocument().canEdit(mainControl))
                    recordAudio();
                return true;
            // Opens the link (action 2) for the current target.
            case 134:
                applyCommentAction(2);
                return true;
            case 135:
                applyCommentAction(7);
                return true;
            // sub 0 inserts; other sub values go to applyCommentAction, where 1 edits, 2 opens,
            // 3–6 do nothing and any other deletes.
            case 136:
                if (sub == 0) {
                    insertComment();
                    return true;
                }
                applyCommentAction(sub);
                return true;
            case 559:
                scheduleMedia(sub);
                return true;
            case 560:
                stopMediaPlayback();
                return true;
            case 692:
                if (mainControl.getDocumentHolder().getDocument().canEdit(mainControl))
                    insertImageMedia();
                return true;
            case 869:
                new SheetNameEditDialog(mainControl.getFrame(), true, mainControl.getDocumentHolder().getDocument().getActiveSheet());
                return true;
            // sub becomes the shape sub-index and extra decides between reset (0) and arming (any
            // other value).
            case 926:
                toggleAutoShape(mainControl, sub, extra);
                return true;
            case 1118:
                showQrCodeDialog();
                return true;
            // Builds the catalog on the target sheet of the active sheet view.
            case 1151:
                createCatalogSheet(mainControl.getDocumentHolder().getDocument().getActiveSheet());
                return true;
            // Ids 1170, 1171 and 1172 preset editMode to 0, 1 or 2 so togglePageBreak takes its
            // insert, clear or remove-all path; without a command state or controller nothing
            // happens.
            case 1170:
                if (this.mainControl.getCommandState() != null
                        && this.mainControl.getCommandState().getController(null, 0) != null) {
                    ((ObjectStateController) this.mainControl.getCommandState().getController(null, 0))
                            .editMode = 0;
                    togglePageBreak();
                }
                return true;
            case 1171:
                if (this.mainControl.getCommandState() != null
                        && this.mainControl.getCommandState().getController(null, 0) != null) {
                    ((ObjectStateController) this.mainControl.getCommandState().getController(null, 0))
                            .editMode = 1;
                    togglePageBreak();
                }
                return true;
            case 1172:
                if (this.mainControl.getCommandState() != null
                        && this.mainControl.getCommandState().getController(null, 0) != null) {
                    ((ObjectStateController) this.mainControl.getCommandState().getController(null, 0))
                            .editMode = 2;
                    togglePageBreak();
                }
                return true;
            // Unlisted ids report false so the caller can handle them another way.
            default:
                return false;
        }
    }

    /**
     * Returns 0 when range is not fully inside the filter's range. Inside it, 1 when the row span
     * is not larger than the column span and 2 when it is. Example: rows 2–3 and columns 1–5 give
     * 1 ≤ 4, so 1; a single cell gives 0 ≤ 0, so 1.
     */
    private int classifySelection(SpreadsheetView view, AutoFilter filter,
                                  CellRange range) {
        int firstRow = range.getFirstRow();
        int firstCol = range.getFirstCol();
        int lastRow = range.getLastRow();
        int lastCol = range.getLastCol();
        if (firstRow >= filter.getRange().getFirstRow()
                && lastRow <= filter.getRange().getLastRow()
                && firstCol >= filter.getRange().getFirstCol()
                && lastCol <= filter.getRange().getLastCol()) {
            // Spans are compared as end minus start, without the +1, which gives the same order as
            // comparing counts.
            if (lastRow - firstRow <= lastCol - firstCol) {
                return 1;
            }
            return 2;
        }
        return 0;
    }

    /**
     * Handles value-carrying calls: 110 inserts a named function or templates, 125 and 130 go to
     * setEmptyA and setEmptyB, and each returns this. Other ids go to the superclass.
     */
    @Override
    public Object doSpecial(int id, int arg, Object value) {
        switch (id) {
            case 110:
                insertNamedFunction(value);
                return this;
            case 125:
                setEmptyA(value);
                return this;
            case 130:
                // arg 164 maps to byte 1, 166 to byte 2, and any other arg to byte 3.
                setEmptyB(value, arg == 164 ? (byte) 1 : arg == 166 ? (byte) 2 : (byte) 3);
                return this;
            default:
                return super.doSpecial(id, arg, value);
        }
    }

    /**
     * Applies a command to the text editor of the active view, if there is one, when type is 22,
     * 17, 50 or 14. Returns a name list for id 33, and runs barcode (type 61) or QR-code (type
     * 132) operations on the shape mediator. The editor's decor is refreshed at the end, and the
     * result is null except for the name list and the barcode size rejection.
     */
    @Override
    public Object execute(Object command, int type, int id) {
        // The editor lookup comes first and its result is used again by the final refresh; type
        // 132 may replace it.
        TextEditor editor = SelectionUtil.findDocumentFromView(this.mainControl);
        if (editor != null) {
            if (type == 22) {
                if (id == 0) {
                    editor.getActionHandler().applyValue(editor, command);
                }
            } else if (type == 17) {
                if (id == 0)
                    editor.getActionHandler().applyFormat(editor, command);
                else if (id == 23) {
                    editor.getActionHandler().deleteItem(editor);
                }
            } else if (type == 50) {
                if (id == 0)
                    editor.getActionHandler().applyStyleValue(editor, command);
            } else if (type == 14) {
                if (id == 0)
                    editor.getActionHandler().applyPlacement(editor, command);
                else if (id == 1)
                    editor.getActionHandler().applyPlacementAlt(editor, command);
            }
        }
        // Id 33 returns the entry names as strings whatever the type, after any editor dispatch
        // above, so no barcode or QR step runs for it.
        if (id == 33) {
            Vector names = EntryStore.getNames(
                    this.mainControl, false);
            String[] array = new String[names.size()];
            int i = 0;
            for (int size = names.size(); i < size; i++) {
                array[i] = names.get(i).toString();
            }
            return array;
        }

        // Type 61: id 0 inserts a barcode and fires a multi-selection change for the current
        // selection, 44 formats the auto shape, and 47 checks or applies a barcode layout.
        if (type == 61) {
            IShapeMediator mediator = this.mainControl.getShapeMediator();
            if (id == 0) {
                mediator.insertBarCode(command);
                mediator.getModel().fireStateChangeEvent(
                        SelectionEvent.obtainMultiFlagged(mediator
                                .getView(), mediator
                                .getSelectedObjects(), true));
            } else if (id == 44) {
                mediator.formatAutoShape();
            } else if (id == 47) {
                // Id 47 expects a list of [object or null, data vector, container width, container
                // height] in that order; the casts fail on any other shape.
                List list = (List) command;
                ISolidObject obj = (ISolidObject) list.get(0);
                Vector datas = (Vector) list.get(1);
                int containerWidth = ((Integer) list.get(2)).intValue();
                int containerHeight = ((Integer) list.get(3)).intValue();
                if (obj != null) {
                    BarcodeData barcode = (BarcodeData) obj
                            .getDataByPointer();
                    barcode.loadFromVector(datas);
                    barcode.encodeAndLayout();

                    // A layout is rejected when rows × columns exceeds width × (height − 2).
                    // Example: 20 × 20 = 400 against a 30 × 12 container gives 30 × 10 = 300, so a
                    // new Object() is returned as the rejection signal; a fitting barcode is
                    // resized to its image size.
                    if (barcode.getRows() * barcode.getColumns() > containerWidth * (containerHeight - 2)) {
                        return new Object();
                    }
                    obj.setSize(barcode.getImageWidth(), barcode
                            .getImageHeight());
                    mediator.getModel().fireStateChangeEvent(
                            SelectionEvent.obtainSingleFlagged(mediator
                                    .getView(), obj, true));
                } else {
                    // With no target object, the layout is only calculated on a temporary
                    // BarcodeData to run the same size check; nothing is inserted.
                    BarcodeData barcode = new BarcodeData();
                    barcode.loadFromVector(datas);
                    barcode.calculateLayout();
                    if (barcode.getRows() * barcode.getColumns() > containerWidth * (containerHeight - 2)) {
                        return new Object();
                    }
                }
            }
        }

        if (type == 132) {
            IShapeMediator mediator = this.mainControl.getShapeMediator();
            if (id == 0) {
                // When exactly one object is selected, it is deselected first and the editor is
                // looked up again, so the final refresh acts on the editor that is current after
                // the deselect.
                ISolidObject[] selected = mediator.getSelectedObjects();
                if (selected != null && selected.length == 1) {
                    mediator.deSelectAll(true);
                    editor = SelectionUtil
                            .findDocumentFromView(this.mainControl);
                }
                mediator.insertQrCode(command);
                mediator.getModel().fireStateChangeEvent(
                        SelectionEvent.obtainMultiFlagged(mediator
                                .getView(), mediator
                                .getSelectedObjects(), true));
            } else if (id == 44) {
                mediator.formatAutoShape();
            }
        }
        // Reached by every path that does not return early, including the rejection-free barcode
        // paths.
        if (editor != null)
            editor.getDecor().refresh();
        return null;
    }

    private void setEmptyB(Object value, byte mediaFlags) {
    }

    private void setEmptyA(Object value) {
    }

    /**
     * Inserts the summary function type (SUM, AVERAGE, COUNTA, COUNT, MAX or MIN) for the first
     * selected range. Without an autofilter over the selection, or with several filters or ranges,
     * it only sets the formula-bar title. Inside a filter, the choice between fillSubtotals,
     * applySubtotal, applyStyle, applySubtotalQuick and the title depends on where the selection
     * lies. Only the applySubtotal and applyStyle paths set needPerformAction and get an undo
     * entry.
     */
    private void insertSummaryFunction(String type) {
        int i;
        SpreadsheetView view = mainControl.getDocumentHolder().getDocument()
                .getActiveSheet();
        SheetModel2 sheet2 = view.getActiveSheet();
        Vector doorsel = sheet2.getSelectionList();
        // A missing or empty selection list ends the call; the view is already dereferenced on the
        // line above, so its null test cannot stop that.
        if (doorsel == null || view == null || doorsel.size() == 0)
            return;

        CellRange cr = (CellRange) doorsel.get(0);
        int startRow = cr.getStartRow();
        int startCol = cr.getStartCol();
        int endRow = cr.getEndRow();
        int endCol = cr.getEndCol();
        boolean needPerformAction = false;
        CellRange[] ranges = sheet2.getSelectedRanges();
        TableStyleManager helper = (TableStyleManager) view
                .getController(10);

        // The compound edit collects the applySubtotal and applyStyle changes, which take it as an
        // argument; applySubtotalQuick and fillSubtotals do not take it.
        CompoundEdit edit = new CompoundEdit();
        Vector oldSelectionRanges = new Vector();
        // ori is cloned before cr can be narrowed in the vertical branch, so it keeps the starting
        // bounds for the cursor and the undo selection.
        CellRange ori = (CellRange) cr.clone();
        oldSelectionRanges.add(ori);
        AutoFilter[] autoFilters = null;
        if (helper != null && ranges != null && ranges.length >= 1) {//有筛选的时候
            autoFilters = helper.getCellsOf(sheet2, ranges);
        }

        // The content range of the first filter gives x1–x2 (columns) and y1–y2 (rows), used by
        // the position tests below.
        if (autoFilters != null && autoFilters.length > 0) {
            CellRange autoRange = autoFilters[0].getContentRange();
            int x1 = autoRange.getStartCol();
            int y1 = autoRange.getStartRow();
            int x2 = autoRange.getEndCol();
            int y2 = autoRange.getEndRow();

            // nullData ends true only when every content cell is null. break leaves only the inner
            // loop, which does not change the result.
            boolean nullData = true;
            for (i = y1; i <= y2; i++) {
                for (int j = x1; j <= x2; j++) {
                    Object obj = sheet2.getCellValue(i, j);
                    if (obj != null) {
                        nullData = false;
                        break;
                    }
                }
            }
            // downHasValue looks at the content's bottom row and rightHasValue at its right
            // column; each stops at the first non-null cell.
            boolean downHasValue = false;
            boolean rightHasValue = false;
            for (i = x1; i <= x2; i++) {
                if (sheet2.getCellValue(y2, i) != null) {
                    downHasValue = true;
                    break;
                }
            }
            for (i = y1; i <= y2; i++) {
                if (sheet2.getCellValue(i, x2) != null) {
                    rightHasValue = true;
                    break;
                }
            }

            // Scans the selection's bottom row. A SheetStorage cell sets the flag from its export
            // or print flag, any other cell leaves the previous value, and the scan stops the
            // first time the flag is false, so a false first cell ends it at once.
            boolean isRealCellObject = false;
            for (i = startCol; i <= endCol; i++) {
                Object obj = sheet2.getCellValue(endRow, i);
                if (obj instanceof SheetStorage) {
                    isRealCellObject = CellDrawing.endsWithExportFlag((ValueKind) obj, sheet2)
                            || CellDrawing.endsWithPrintFlag((ValueKind) obj, sheet2);
                }
                if (!isRealCellObject)
                    break;
            }

            if (autoFilters != null && autoFilters.length > 0) {
                // Several filters or several ranges only set the title.
                if (autoFilters.length > 1 || (ranges != null && ranges.length > 1)) {
                    this.mainControl.formulaBar.setTitle(type);
                } else {
                    // A single-cell selection with an empty cell to its left (and not in column 0)
                    // applies the quick subtotal; every other single cell only sets the title.
                    if (ranges != null && ranges.length > 0
                            && ranges[0].getFirstRow() == ranges[0].getLastRow()
                            && ranges[0].getFirstCol() == ranges[0].getLastCol()) {
                        int x = ranges[0].getFirstCol();
                        int y = ranges[0].getFirstRow();
                        AutoFilter filter = autoFilters[0];
                        int autoFromRow = filter.getContentRange().getFirstRow();
                        if (x != 0
                                && sheet2.getCellValue(ranges[0].getFirstRow(), x - 1) == null) {
                            if (y - autoFromRow <= 2 && y - autoFromRow != 0) {
                                filter.applySubtotalQuick(type, true);
                            } else {
                                filter.applySubtotalQuick(type, true);
                            }
                        } else {
                            this.mainControl.formulaBar.setTitle(type);
                        }

                    } else {
                        // Multi-cell selections compare the selection bounds (startRow, endRow,
                        // startCol, endCol) with the filter range (firstRow to lastRow, firstCol
                        // to lastCol) and its first content row.
                        AutoFilter filter = autoFilters[0];
                        int firstCol = filter.getRange().getFirstCol();
                        int firstRow = filter.getRange().getFirstRow();
                        int lastRow = filter.getRange().getLastRow();
                        int lastCol = filter.getRange().getLastCol();
                        int contentFirstRow = filter.getContentRange().getFirstRow();
                        boolean isVertical = filter.getVertical();
                        // bottomEmpty: the selection's last row is empty across its columns.
                        boolean bottomEmpty = true;
                        for (i = startCol; i <= endCol; i++) {
                            if (sheet2.getCellValue(endRow, i) != null) {
                                bottomEmpty = false;
                                break;
                            }
                        }
                        // rightEmpty: the selection's last column is empty, ignoring the filter's
                        // first row.
                        boolean rightEmpty = true;
                        for (i = startRow; i <= endRow; i++) {
                            if (sheet2.getCellValue(i, endCol) != null && i != firstRow) {
                                rightEmpty = false;
                                break;
                            }
                        }
                        // belowEmpty and rightNextEmpty test the row just below and the column
                        // just right of the selection. These loops do not break, which gives the
                        // same result.
                        boolean belowEmpty = true;
                        for (i = startCol; i <= endCol; i++) {
                            if (sheet2.getCellValue(endRow + 1, i) != null) {
                                belowEmpty = false;
                            }
                        }
                        boolean rightNextEmpty = true;
                        for (i = startRow; i <= endRow; i++) {
                            if (sheet2.getCellValue(i, endCol + 1) != null) {
                                rightNextEmpty = false;
                            }
                        }
                        // Tested in order: empty content, a vertical filter reached or passed by
                        // the selection, the content bottom row with real cell objects, wide or
                        // title-row selections, then the position from classifyRange.
                        if (nullData) {
                            this.mainControl.formulaBar.setTitle(type);
                        } else if (isVertical && endRow >= lastRow) {
                            // A one-row selection at or below the filter's last row fills
                            // subtotals for cr directly.
                            if (startRow == endRow) {
                                filter.fillSubtotals(false, type, cr);
                            } else if (endRow == lastRow && (startRow == firstRow || startRow == contentFirstRow)) {
                                // A selection one column wider than the filter also gets a
                                // subtotal before the style is applied; both go into edit, and the
                                // undo entry is registered.
                                if (endCol == lastCol + 1) {
                                    filter.applySubtotal(type, true, edit);
                                }
                                this.mainControl.formulaBar.applyStyle(type, true, edit);
                                needPerformAction = true;
                            } else if (endRow > lastRow + 1) {
                                // Selections ending two or more rows below the filter get their
                                // subtotal (if one column wider) and a style applied to the rows
                                // under the content only. Then the cursor and the original
                                // selection are restored.
                                if (endCol == lastCol + 1) {
                                    filter.applySubtotal(type, true, edit);
                                }
                                // limit the selection to the rows below the filter content
                                cr.setEndRow(cr.getLastRow());
                                // Example: content rows 2–10 and columns 1–3, selection rows 0–14
                                // and columns 1–4: cr becomes rows 11–14 and columns 1–3 while the
                                // style is applied.
                                cr.setStartRow(filter.getContentRange().getLastRow() + 1);
                                cr.setStartCol(filter.getContentRange().getFirstCol());
                                cr.setEndCol(filter.getContentRange().getLastCol());
                                Vector selectionRanges = new Vector();
                                selectionRanges.add(cr);
                                sheet2.setSelectionList(selectionRanges);
                                this.mainControl.formulaBar.applyStyle(type, true, edit);
                                sheet2.setCursor(ori.getFirstRow(), ori.getFirstCol());
                                sheet2.applySelections(oldSelectionRanges, true);
                                needPerformAction = true;
                            } else {
                                // Selections ending exactly one row past the filter get the quick
                                // subtotal only when they extend past its last column; the title
                                // is set in both cases.
                                if (endCol > lastCol) {
                                    filter.applySubtotalQuick(type, true);
                                }
                                this.mainControl.formulaBar.setTitle(type);
                            }
                        } else if (endRow == y2 && isRealCellObject) {
                            this.mainControl.formulaBar.setTitle(type);
                        } else if ((endCol > lastCol + 1 && startRow <= contentFirstRow) || endRow == startRow
                                && endRow == firstRow) {
                            this.mainControl.formulaBar.setTitle(type);
                        } else {
                            // classifyRange's result (0, 1 or 2) combines with the bounds tests
                            // below; each branch is tried in order and the first match wins.
                            int position = filter.classifyRange(sheet2, cr);
                            if (position == 0 && endCol > lastCol && startRow > firstRow && endRow > lastRow) {
                                filter.applySubtotalQuick(type, true);
                            } else if (position == 0 && endCol > lastCol && startRow <= firstRow) {
                                if (bottomEmpty && endRow < lastRow) {
                                    this.mainControl.formulaBar.applyStyle(type, true, edit);
                                }
                                filter.applySubtotal(type, true, edit);
                                needPerformAction = true;
                            } else if (position == 0 && startCol < firstCol && endRow == startRow) {
                                if (rightNextEmpty && endCol < lastCol || rightEmpty && endCol <= lastCol
                                        || endCol > lastCol + 1) {
                                    this.mainControl.formulaBar.setTitle(type);
                                } else {
                                    filter.applySubtotalQuick(type, true);
                                }
                            } else if (position == 0 && rightEmpty) {
                                filter.applySubtotalQuick(type, true);
                            } else if (position == 2 && startRow == endRow && startRow == contentFirstRow) {
                                filter.applySubtotalQuick(type, true);
                            } else if (position == 2 && (startRow == y1 || startRow == firstRow)) {
                                if (!rightEmpty && (!belowEmpty || endRow >= y2) && !bottomEmpty) {
                                    filter.applySubtotalQuick(type, false);
                                } else {
                                    this.mainControl.formulaBar.setTitle(type);
                                }
                            } else if (position == 2 && startRow > y1) {
                                filter.applySubtotalQuick(type, true);
                            } else {
                                // Position 1 is split further by whether the selection brackets
                                // the content columns, the content has one row, and the bottom
                                // row, right column and selection edges hold values.
                                if (position == 1) {
                                    // A selection that starts left of and ends right of the
                                    // content and ends no more than one row below it gets two
                                    // subtotals, with true and with false, in the same edit.
                                    if (startCol < x1 && endCol > x2 && endRow <= y2 + 1) {
                                        filter.applySubtotal(type, true, edit);
                                        filter.applySubtotal(type, false, edit);
                                        needPerformAction = true;
                                    } else if (autoRange.getRowCount() == 1) {
                                        if (endRow <= y2) {
                                            filter.applySubtotalQuick(type, true);
                                        } else {
                                            filter.applySubtotalQuick(type, false);
                                        }
                                    } else if (!downHasValue) {
                                        this.mainControl.formulaBar.setTitle(type);
                                    } else if (!rightHasValue) {
                                        if (endRow > y2) {
                                            filter.applySubtotalQuick(type, false);
                                        }
                                        this.mainControl.formulaBar.setTitle(type);
                                    } else if (rightEmpty) {
                                        filter.applySubtotal(type, true, edit);
                                        if (endRow > y2 + 1) {
                                            this.mainControl.formulaBar.applyStyle(type, true, edit);
                                        }
                                        needPerformAction = true;
                                    } else if (bottomEmpty && endRow == y2 + 1 || endRow == y2) {
                                        filter.applySubtotalQuick(type, false);
                                    } else {
                                        this.mainControl.formulaBar.setTitle(type);
                                    }
                                } else {
                                    filter.applySubtotalQuick(type, false);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // No filter covers the selection, so only the formula-bar title is set.
            this.mainControl.formulaBar.setTitle(type);
        }
        // end() is always called, but the edit is registered only when a subtotal or style path
        // set needPerformAction.
        edit.end();
        // The label depends on type; a type outside the six listed gets an empty label.
        if (edit != null && needPerformAction) {
            String undoName = "";
            if (type.equals("SUM")) {
                undoName = "自动求和";
            } else if (type.equals("AVERAGE")) {
                undoName = "平均值";
            } else if (type.equals("COUNTA")) {
                undoName = "计数值";
            } else if (type.equals("COUNT")) {
                undoName = "计数";
            } else if (type.equals("MAX")) {
                undoName = "最大值";
            } else if (type.equals("MIN")) {
                undoName = "最小值";
            }
            SheetFormulaUtil.applyToSheet(edit,
                    view, undoName);
            // The registered undo is fetched back from the command handler, cast to ListTableView,
            // and given the selections before and after plus the starting cursor, so undo restores
            // the original selection.
            edit = (CompoundEdit) SheetFormulaUtil
                    .getCommandHandler(sheet2.getFormatSettings().getCommandKey()).getUndo();
            Vector newSelectionRanges = sheet2.getSelectionList();
            ((ListTableView) edit).setRanges(oldSelectionRanges, newSelectionRanges);
            ((ListTableView) edit).setCursor(ori.getStartRow(),
                    ori.getStartCol());
        }

    }

    /**
     * chartType 0 or 200–206 opens the chart wizard. The wizard is refused with w13042 when no
     * chart view is open and the selection collapses to one empty cell. Any other chartType
     * encodes a type as chartType / 10 − 1 and a subtype as chartType % 10, and is applied to the
     * chart being edited or to the sheet.
     */
    private void insertChart(int chartType) {
        // chartType 0 takes the else branch at the end, which repeats the wizard steps of cases
        // 200–206.
        if (chartType != 0) {
            switch (chartType) {
                case 200:
                case 201:
                case 202:
                case 203:
                case 204:
                case 205:
                case 206: {
                    SheetView sheetView = null;
                    if (mainControl != null) {
                        sheetView = (SheetView) mainControl.getActiveView();
                    }
                    // The empty-cell check runs only when no chart view is open; with a chart
                    // view, the wizard opens even for an empty cell.
                    ChartControl chart = ChartAccess.getChartView(mainControl);
                    Vector ranges = new Vector<>();
                    if (sheetView != null && sheetView.getEditTarget() != null) {
                        ranges = SheetUtils.collapseMergedRanges(sheetView.getEditTarget(),
                                sheetView.getEditTarget().getSelectionList());
                    }
                    // Merged cells are collapsed first, so a single merged block counts as one
                    // range and its start cell is the one tested.
                    if (ranges != null && sheetView != null && sheetView.getEditTarget() != null
                            && ranges.size() == 1 && chart == null) {
                        CellRange range = (CellRange) ranges.get(0);
                        if (range != null && range.getRowCount() == 1 && range.getColumnCount() == 1
                                && sheetView.getEditTarget().getCellEntry(range.getStartRow(), range.getStartCol()) == null) {
                            MessageBox.showMessage(null, "w13042");
                            return;
                        }
                    }
                    // The chosen type is stored in ChartWizardOptions before the wizard is built,
                    // so the builder starts with that type.
                    ChartWizardOptions.setChartType(chartType);
                    new ChartWizardBuilder(mainControl, mainControl.getFrame(), false);
                    break;
                }
                default: {
                    // In chart edit mode, the undo edit is created from the chart before any
                    // change and registered through the shape path or the sheet path, depending on
                    // ChartUtils.isShapeMode.
                    if (mainControl.getSelectionState().isChartEdit()) {
                        ChartControl chart = (ChartControl) ChartUtils.findSelectedChart(mainControl, false, false);
                        // Created before performCommand and applyChartType so it holds the state
                        // before the type change.
                        ChartEditAction editAction = ChartEditUtil.createUndoEdit(chart);
                        // Shape mode fires the edit on the chart editor; otherwise it is
                        // registered for the document and its selected sheets.
                        if (ChartUtils.isShapeMode()) {
                            ChartActions.fireChartEdit(mainControl, chart.getChartEditor(), editAction, "图表");
                        } else {
                            SpreadsheetView view = mainControl.getDocumentHolder().getDocument().getActiveSheet();
                            SheetFormulaUtil.applyChartEdit(mainControl, editAction, "图表", view.getDocument().getTitle(),
                                    view.getSelectedIndices(), true, true, true);
                        }
                        // Choosing the type the chart already has runs command 6; a different type
                        // runs commands 1 and 4. Both need a chart editor.
                        if (chart.getChartEditor() != null) {
                            // Example: chartType 34 gives type 34 / 10 − 1 = 2 and subtype 34 % 10
                            // = 4, compared with the chart's origin X and Y.
                            if (chart.getOriginX() == chartType / 10 - 1 && chart.getOriginY() == chartType % 10) {
                                chart.performCommand(6, false, 1);
                            } else {
                                chart.performCommand(1, false, -1);
                                chart.performCommand(4, false, -1);
                            }
                        }
                        // The chart's current style is passed on so it survives the type change;
                        // the dirty, layout, refresh, relayout, update and effect calls then
                        // redraw the chart with the new type.
                        ChartWizardTabs.applyChartType(chart, chartType / 10 - 1, chartType % 10,
                                chart.getChartFormat().getStyle());
                        chart.setDirty(true);
                        chart.setNeedsLayout(true);
                        ChartUtils.refreshChart(chart);
                        chart.relayout();
                        ChartUpdater.applyUpdate(mainControl, chart,
                                ChartUpdater.createUpdate(chart, chart.getFillMode(), chart.getDirection()));
                        ChartEffectController.getInstance(mainControl).refresh(chart);
                    } else {
                        // Outside chart editing, the type is applied to the sheet's active model
                        // and focus moves to the view's text editor if it does not have it.
                        ChartWizardTabs.applySheetChartType(
                                ((SheetView) mainControl.getActiveView()).getSheet().getActiveSheet(),
                                chartType / 10 - 1, chartType % 10);
                        EmbeddedShapeView shapeView = ((SheetView) mainControl.getActiveView()).getTextEditor();
                        if (!shapeView.hasFocus()) {
                            shapeView.requestFocus();
                        }
                    }
                    // Task panel 67 is refreshed only when it is an ObjectTaskPane.
                    ITaskPanel panel = mainControl.getTaskPaneManager().getTaskPanel(67);
                    if (panel instanceof ObjectTaskPane) {
                        ((ObjectTaskPane) panel).refresh();
                    }
                    break;
                }
            }
        } else {
            // Same empty-cell guard and wizard launch as cases 200–206, reached when chartType is
            // 0.
            SheetView sheetView = null;
            if (mainControl != null) {
                sheetView = (SheetView) mainControl.getActiveView();
            }
            ChartControl chart = ChartAccess.getChartView(mainControl);
            Vector ranges = new Vector<>();
            if (sheetView != null && sheetView.getEditTarget() != null) {
                ranges = SheetUtils.collapseMergedRanges(sheetView.getEditTarget(),
                        sheetView.getEditTarget().getSelectionList());
            }
            if (ranges != null && sheetView != null && sheetView.getEditTarget() != null
                    && ranges.size() == 1 && chart == null) {
                CellRange range = (CellRange) ranges.get(0);
                if (range != null && range.getRowCount() == 1 && range.getColumnCount() == 1
                        && sheetView.getEditTarget().getCellEntry(range.getStartRow(), range.getStartCol()) == null) {
                    MessageBox.showMessage(null, "w13042");
                    return;
                }
            }
            ChartWizardOptions.setChartType(chartType);
            new ChartWizardBuilder(mainControl, mainControl.getFrame(), false);
        }
    }

    /**
     * Turns the target sheet into a catalog. It renames the sheet to a free catalog name and
     * writes a title at row 10, column 5, merged across columns 5–6. Row 11 gets a header, and
     * from row 12 each visible, unlocked sheet gets its number and a hyperlink to its A1 cell,
     * with alternating styles. It then adds borders, sets sizes, adds an autofilter on the header
     * and selects the title cell.
     */
    private void createCatalogSheet(SpreadsheetView spreadsheetView) {
        //获得有多少个子表
        Vector modelVector = (Vector) spreadsheetView.getSheets().clone();
        SheetModel2[] models = null;
        int length = 0;
        // The Vector is a copy of the view's sheet list, so removing hidden and locked sheets does
        // not change the view.
        if (modelVector != null) {
            for (int i = 0; i < modelVector.size(); i++) {
                if (((SheetModel2) modelVector.get(i)).isHidden() || ((SheetModel2) modelVector.get(i)).isLocked2()) {
                    // i-- after a removal makes the loop re-check the sheet that moved into index
                    // i, so two adjacent hidden sheets are both removed.
                    modelVector.remove(i);
                    i--;
                }
            }
            models = (SheetModel2[]) modelVector.toArray(new SheetModel2[0]);
            length = models.length;
        }

        //获得当前选中子表
        SheetModel2 selectSheetModel = spreadsheetView.getTargetSheet();

        //修改当前表格名称
        if (selectSheetModel == null)
            return;
        // Option flag 2097152 is set on the view before the rename; a null target sheet has
        // already returned, so the flag is set only when a catalog is built.
        spreadsheetView.setOptionFlags(2097152L);
        // The base catalog name is used both as the sheet name and as the title text in cell (10,
        // 5).
        String catalogsheet = "目录";
        // If the base name is taken, the smallest suffix from 1 up that is free is appended.
        // Example: base and base1 exist, so the sheet becomes base2.
        if (spreadsheetView.getSheetByName(catalogsheet) != null) {
            int i = 1;
            while (spreadsheetView.getSheetByName(catalogsheet + i) != null) {
                i++;
            }
            spreadsheetView.renameSheet(selectSheetModel, catalogsheet + i);
        } else {
            spreadsheetView.renameSheet(selectSheetModel, catalogsheet);
        }
        // The renamed sheet is made active and refreshed, and the view is set to mode 0 before any
        // cell is written.
        int sheetIndex = spreadsheetView.indexOfSheet(selectSheetModel);
        spreadsheetView.setActiveIndex(sheetIndex);
        spreadsheetView.refreshCellsWithFlags(new int[]{sheetIndex}, 1048576L);
        this.mainControl.getSheetContext().refreshView(this.mainControl, false);
        spreadsheetView.setViewMode(0);
        //样式1:表格名称
        CellStyle2 style = (CellStyle2) new CellStyle2(selectSheetModel).clone();
        Color color = new Color(191, 191, 191);
        Color.HSBtoRGB(0.0F, 0.0F, 75.0F);
        style.bold = true;
        style.fontSize = 16.0F;
        style.setBordered(true);
        style.setBackground(spreadsheetView, color);
        // The title is written in column 5 only; the merge at the end spreads it over column 6.
        selectSheetModel.setCellValue(10, 5, "目录");
        style.borderFlag = true;
        style.borderType = 2;
        selectSheetModel.setCellStyle(10, 5, style, null);
        //样式2:表头
        style = new CellStyle2(selectSheetModel);
        Color color2 = new Color(84, 141, 212);
        Color.HSBtoRGB(213.0F, 60.0F, 83.0F);
        style.setBackground(spreadsheetView, color2);
        style.setBordered(true);
        style.shaded = true;
        style.foreground = Color.white;
        // The header cells share the blue style; clones keep separate border types, 2 for the left
        // cell and 1 for the right.
        CellStyle2 catalogsheetDownLeft = (CellStyle2) style.clone();
        CellStyle2 catalogsheetDownRight = (CellStyle2) style.clone();
        catalogsheetDownLeft.borderFlag = true;
        catalogsheetDownLeft.borderType = 2;
        catalogsheetDownRight.borderFlag = true;
        catalogsheetDownRight.borderType = 1;
        // Header texts go in columns 5 and 6 of row 11, the row the autofilter is placed on.
        selectSheetModel.setCellValue(11, 5, "编号");
        selectSheetModel.setCellValue(11, 6, "工作表");
        selectSheetModel.setCellStyle(11, 5, catalogsheetDownLeft, null);
        selectSheetModel.setCellStyle(11, 6, catalogsheetDownRight, null);
        //内容2:单元格
        style = new CellStyle2(selectSheetModel);
        Color color3 = new Color(219, 229, 241);
        Color color4 = new Color(84, 141, 212);
        Color.HSBtoRGB(212.0F, 9.0F, 95.0F);
        Color.HSBtoRGB(213.0F, 60.0F, 83.0F);
        style.setBackground(spreadsheetView, color3);
        CellStyle2 contentLeftStyle = (CellStyle2) style.clone();
        CellStyle2 contentRightStyle = (CellStyle2) style.clone();
        contentLeftStyle.borderFlag = true;
        contentLeftStyle.borderType = 2;
        contentRightStyle.borderFlag = true;
        contentRightStyle.borderType = 1;
        // Odd i uses fresh default styles with only border types set, so the entries alternate
        // between the shaded style and the plain one.
        CellStyle2 evenCellLeftStyle = (CellStyle2) new CellStyle2(selectSheetModel).clone();
        CellStyle2 evenCellRightStyle = (CellStyle2) new CellStyle2(selectSheetModel).clone();
        evenCellLeftStyle.borderFlag = true;
        evenCellLeftStyle.borderType = 2;
        evenCellRightStyle.borderFlag = true;
        evenCellRightStyle.borderType = 1;
        //循环设置单元格内容和样式
        int maxHeight = -1;
        // Entry i goes in row i + 12. Example: 3 listed sheets fill rows 12, 13 and 14, and i 0
        // and 2 get the shaded style.
        for (int i = 0; i < length; i++) {
            // Both branches write the same content; only the styles differ.
            if (i % 2 == 0) {
                for (int j = 0; j < 2; j++) {
                    switch (j) {
                        case 0:
                            //设置单元格样式和内容
                            selectSheetModel.setRowStyleFlag(i + 12, j + 5, contentLeftStyle, true, null);
                            // The number is i + 1, so numbering counts only the listed sheets,
                            // with hidden and locked ones skipped.
                            selectSheetModel.setCellNumber(i + 12, j + 5, (long) (i + 1));
                            break;
                        case 1:
                            //设置单元格样式和内容
                            selectSheetModel.setRowStyleFlag(i + 12, j + 5, contentRightStyle, true, null);
                            // Each link is hidden and locked, has a null target and zero offsets,
                            // and uses the formula formatSheetRef(name) + "!A1". The name is read
                            // after the rename, so the catalog sheet's own entry, if it is listed,
                            // uses its new name.
                            BorderState hyperlink = new BorderState(mainControl);
                            hyperlink.setSheet(selectSheetModel);
                            // formatSheetRef formats the sheet name for the reference before "!A1"
                            // is appended.
                            hyperlink.setFormula(this.mainControl, 1, ExternalLinks.formatSheetRef(models[i].getName().toString()) + "!" + "A1");
                            hyperlink.setSourceName(models[i].getName().toString());
                            hyperlink.setVisible(false);
                            hyperlink.setLocked(true);
                            hyperlink.setBorderFlag(true);
                            hyperlink.setTarget(null);
                            hyperlink.setRowOffset(0);
                            hyperlink.setColOffset(0);
                            selectSheetModel.setCellObject(i + 12, j + 5, i + 12, j + 5, hyperlink, null);
                            // maxHeight keeps the largest measured height of the link cells; it
                            // later sets the width of column 6.
                            int height = RowAutoFit.getCellHeight(selectSheetModel, i + 12, j + 5);
                            if (height > maxHeight)
                                maxHeight = height;
                            break;
                        default:
                            break;
                    }
                }
            } else {
                for (int j = 0; j < 2; j++) {
                    switch (j) {
                        case 0:
                            selectSheetModel.setRowStyleFlag(i + 12, j + 5, evenCellLeftStyle, true, null);
                            //设置单元格样式和内容
                            selectSheetModel.setCellNumber(i + 12, j + 5, (long) (i + 1));
                            break;
                        case 1:
                            //设置单元格样式和内容
                            selectSheetModel.setRowStyleFlag(i + 12, j + 5, evenCellRightStyle, true, null);
                            BorderState hyperlink_t = new BorderState(mainControl);
                            hyperlink_t.setSheet(selectSheetModel);
                            hyperlink_t.setFormula(this.mainControl, 1, ExternalLinks.formatSheetRef(models[i].getName().toString()) + '!' + "A1");
                            hyperlink_t.setSourceName(models[i].getName().toString());
                            hyperlink_t.setVisible(false);
                            hyperlink_t.setLocked(true);
                            hyperlink_t.setBorderFlag(true);
                            hyperlink_t.setTarget(null);
                            hyperlink_t.setRowOffset(0);
                            hyperlink_t.setColOffset(0);
                            selectSheetModel.setCellObject(i + 12, j + 5, i + 12, j + 5, hyperlink_t, null);
                            int height_t = RowAutoFit.getCellHeight(selectSheetModel, i + 12, j + 5);
                            if (height_t > maxHeight)
                                maxHeight = height_t;
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        // Border 9 in the header blue is applied to rows 10 to length + 11, columns 5–6. Example:
        // 3 sheets give rows 10–14, the title through the last entry.
        BorderCommand command = new BorderCommand();
        // With no listed sheets, length is 0 and the range covers only rows 10–11.
        CellRange range = new CellRange(10, 5, length + 11, 6);
        Vector rangesVector = new Vector<>();
        rangesVector.add(range);
        command.applyBorderToCells(spreadsheetView, new SheetModel2[]{selectSheetModel}, rangesVector, 9, color4, false, null);

        // Merges the title row across columns 5 and 6 after its style is set.
        CellRange rangeMerge = new CellRange(10, 5, 10, 6);
        spreadsheetView.mergeCells(new SheetModel2[]{selectSheetModel}, new CellRange[]{rangeMerge}, true, null);

        //设置单元格行高
        selectSheetModel.setRowHeight(10, 25, false, null);

        //设置列宽
        if (maxHeight < 189) {
            // Column 6 is at least 189 wide; a larger measured value replaces it.
            selectSheetModel.setColumnWidth(6, 189, false, null);
        } else {
            selectSheetModel.setColumnWidth(6, maxHeight, false, null);
        }

        //添加筛选
        RangeEditHandler handler = new RangeEditHandler(selectSheetModel);
        // The autofilter on row 11, columns 5–6, gets one default condition and one zero sort type
        // for each of its two columns.
        FilterCondition[] fconditions = new FilterCondition[2];
        int[] sortTypes = new int[2];
        for (int i = 0; i < 2; i++) {
            fconditions[i] = new FilterCondition();
        }
        // The filter range goes to the handler first; range flag 216 is then applied with 0 and
        // with 2 on this sheet.
        handler.setRange(new AutoFilterRange(selectSheetModel, 11, 11, 5, 6, sortTypes, fconditions));
        spreadsheetView.applyRangeFlag(selectSheetModel.getIndex(), 216, 0, null);
        spreadsheetView.applyRangeFlag(selectSheetModel.getIndex(), 216, 2, null);

        SheetView sheetView1 = (SheetView) mainControl.getActiveView();
        if (sheetView1 != null) {
            // Selects the title cell (10, 5) with grid index -1, then updates the instant bar if
            // it is idle.
            sheetView1.setActiveCell(-1, 10, 5);
            sheetView1.getInstantBarHost().updateIfIdle();
        }
    }

}
