/*
 * Routes spreadsheet formatting commands from menus and toolbars to the dialogs, managers and text
 * editors that carry them out. perform is the main entry point: it switches on an action id and
 * either works on the active sheet or hands off to the shape-text helpers in this class. When
 * control-state flag 81920 is set, those helpers act on the text of the selected shapes.
 * Gallery-style commands (conditional formats, table styles, cell styles, totals) follow a shared
 * preview protocol. That protocol toggles the sheet's toggle mode, pauses undo recording for
 * previews, and undoes the previous preview through the menu-preview undo manager before any new
 * preview or commit. Highlight commands keep the selected index and flag of actions 1087 and 1090
 * in step through the ActionManager.
 */
package app.menu;

import app.doc.api.control.DocumentController;
import app.doc.util.TextEditor;
import app.shape.draw.SelectionUtil;
import app.shape.draw.TextFormatUtils;
import app.clipboard.SelectionEvent;
import app.format2.CellStyle2;
import app.format2.FormatSettings;
import app.chart.style2.CharacterStyle;
import app.sheet.edit5.ShapeTextOps;
import app.format.presets.FormatConstants;
import app.shape.menu.AutoShapeMenuActions;
import app.sheet.range.CondFormatController;
import app.sheet.range.ConditionalFormat;
import app.sheet.control.ShapeSyncController;
import app.sheet.paste.ClipItemFactory;
import app.sheet.edit.fill.CheckBoxUtility;
import app.sheet.format.SheetFormatAction;
import app.sheet.subtotal.AutoFilter;
import app.sheet.subtotal.TableStyle;
import app.sheet.subtotal.TableStyleManager;
import app.chart.interaction.EmbeddedShapeView;
import app.pivot.PivotStyleManager;
import app.tablestyle.StyleManager;
import app.filter.menu.TableStyleDialog;
import app.sheet.table.style.TableStyleEditor;
import app.sheet.table.style.TableStyleItem;
import app.sheet.view.PageMenuItem;
import app.sheet.view.SheetView;
import app.sheet.border.BorderCommand;
import app.sheet.border.BorderDialog;
import app.sheet.border.FormatDialogController;
import app.sheet.border.FormatStateTracker;
import app.sheet.border.PivotStyleBuilder;
import app.sheet.border.RowColumnSizeHandler;
import app.text.font.OperatorCodes;
import app.color.chooser.ColorChooser;
import app.font.dialog.FontDialog;
import game.commonkit.ColorUtil2;
import game.commonkit.SheetFormulaUtil;
import emo.doors.CellRange;
import emo.ebeans.EMenuItem;
import emo.enative.ENativeMethods;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetViewport;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.ss.dialog.format.CellStyle;
import emo.ss.dialog.format.FormatMenuItem;
import emo.ss.dialog.format.MergeStyleDialog;
import emo.ss.dialog.format.StyleDialog;
import emo.spreadsheet.SheetContent;
import emo.system.ActionManager;

import java.awt.Color;
import java.awt.Component;
import java.util.Vector;

/**
 * Every method reads application state through the inherited mainControl field: active view,
 * document holder, shape mediator, action manager, highlight options and undo recording. The class
 * keeps no state of its own between calls, so each command re-reads the active sheet and the
 * current selection.
 */
public class SheetActionHandler extends AutoShapeMenuActions implements DocumentController {

    /**
     * Returns -1 without doing anything when there is no active sheet view or when a cell is being
     * edited. Otherwise a new FormatStateTracker is run over the current selection range and its
     * result is returned. applyNumberFormat calls this as its fallback and discards the returned
     * value.
     */
    public int queryFormatState() {
        SheetView sheetView = (SheetView) mainControl.getActiveView();
        if (sheetView != null && !sheetView.isEditing()) {
            FormatStateTracker tracker = new FormatStateTracker(mainControl);
            return tracker.applyFormat(mainControl.getMainFrame(), sheetView.getSelectionHandler().getRange());
        }
        return -1;
    }

    /**
     * Has the same guard as queryFormatState, but passes categoryId to applyFormatOption.
     * applyNumberFormat calls it with 1 for type 21 and with 0 for type 22.
     */
    public int applyFormatCode(int categoryId) {
        SheetView sheetView = (SheetView) mainControl.getActiveView();
        if (sheetView != null && !sheetView.isEditing()) {
            FormatStateTracker tracker = new FormatStateTracker(mainControl);
            return tracker.applyFormatOption(mainControl.getMainFrame(), sheetView.getSelectionHandler().getRange(), categoryId);
        }
        return -1;
    }
    
    /**
     * Runs the font command with fontType 0. With that value the FontDialog tab is not preset, and
     * the dialogs receive false for their fontType == 1 argument.
     */
    public void runDefaultAction() {
        onCharacterStyle(0);
    }
    
    /**
     * Picks a single target for the font command, in this order: a selected chart element, then
     * shape text when flag 81920 is set, and finally the cell selection. A fontType of 1 is passed
     * on as a boolean to the dialogs, and 2 also preselects a dialog tab.
     */
    @Override
    public void onCharacterStyle(int fontType) {
    	// The tab index is set before any dialog is built, so it only affects a FontDialog that is
    	// created later in this call.
    	if (fontType == 2) {
            FontDialog.setActiveTab(1);
        }
    	// A chart counts only when one is found and its selected index is 0 or more. A chart with
    	// nothing selected inside it falls through to the shape and cell branches.
    	emo.chart.control.ChartControl chart = (emo.chart.control.ChartControl)game.commonkit.ChartUtils.findSelectedChart(mainControl, false, false);
        if (chart != null && chart.getSelectedIndex() >= 0) {
            final emo.chart.control.ChartAccess ca = new emo.chart.control.ChartAccess(mainControl);
  		  	ca.showFont(chart);
        } else if (mainControl.getControlState().isFlagSet(81920)) {
            emo.interfaces.graphics.IShapeMediator smd = mainControl.getShapeMediator();
            emo.interfaces.graphics.ISolidObject[] obs = game.commonkit.ShapeObjectUtils.getSelectedChildren(smd.getSelectedObjects());
            if (obs != null) {
                int mode = smd.getView().getEditMode();
                // In edit mode 2 the font dialog is built from the attributes that OperatorCodes
                // reads, and the method returns at once. The text-editor path below is therefore
                // skipped for this mode.
                if (mode == 2) {
                    new FontDialog(mainControl.getMainFrame(), true, OperatorCodes.getFontAttributes(mainControl), 10, 
                    								   this, fontType == 1);
                    return;
                }
                // This branch needs edit mode 1 or a non-null first selected child. The text
                // editor is then found from the selected objects.
                if (mode == 1 || obs[0] != null) {
                    TextEditor textControl = SelectionUtil.findDocument(obs);
                    if (textControl != null) {
                        textControl.applyFont(mainControl, this, fontType);
                        // The selected shapes are synchronized right after the font change, so
                        // that the shape state matches the new text formatting.
                        smd.synchronizeState(obs);
                    }
                }
            }
        } else {
            // This is a guard that recurs throughout the class. When getCellValues on the selected
            // cells and ranges with argument 24 returns anything non-null, the command stops
            // before any dialog opens.
            SpreadsheetView cs = this.mainControl.getDocumentHolder().getDocument().getActiveSheet();
            if (cs != null) {
                if (cs.getCellValues(cs.getSelectedCells(), 
                		cs.getSelectedRanges(), 24) != null) {
                    return;
                }
            }
            // The second argument is true only when fontType is 1. A fontType of 2 reaches here as
            // false, just as 0 does.
            BorderDialog cd = new BorderDialog(mainControl);
            cd.show(mainControl.getMainFrame(), fontType == 1);
        }
    }
    
    /**
     * Delegates directly to the inherited formatAutoShapes, with no selection checks of its own.
     */
    @Override
    public void onAutoShapeAction() {
        formatAutoShapes();
    }
    
    /**
     * Under flag 16384 the command either opens a sync dialog for one special linked shape or
     * formats the auto shapes. Without that flag it either formats a shape being edited or opens
     * CheckBoxUtility for the active sheet.
     */
    @Override
    public void onAutoShapeLinked() {
    	if (mainControl.getControlState().isFlagSet(16384)) {
            emo.interfaces.graphics.IShapeMediator view = mainControl.getShapeMediator();
            emo.interfaces.graphics.ISolidObject[] so = game.commonkit.ShapeObjectUtils.getSelectedChildren(view.getSelectedObjects());
            if (so != null && so.length == 1) {
                emo.interfaces.graphics.ISolidObject o = so[0];
                // The special case needs exactly one selected child whose link row is 79 and whose
                // pointer data is a SheetViewport. Only then does ShapeSyncController open for
                // that object, and the method returns.
                if (o != null && o.getLinkRow() == 79) {
                    Object obj = o.getDataByPointer();
                    if (obj instanceof SheetViewport) {
                    	new ShapeSyncController()
                    		.show(mainControl.getMainFrame(), o);
                        return;
                    }
                }
            }
            // Every other selection under flag 16384 ends here, including none, several, or a
            // single object that fails the link test.
            formatAutoShapes();
            return;
        } else {
            emo.interfaces.graphics.IShapeMediator smd = mainControl.getShapeMediator();
            emo.interfaces.graphics.ISolidObject[] obs = game.commonkit.ShapeObjectUtils.getSelectedChildren(smd.getSelectedObjects());

            // With exactly one selected child, an object in text editing goes to formatAutoShapes.
            // A null or non-editing object goes to CheckBoxUtility instead.
            if (obs != null && obs.length == 1) {
                emo.interfaces.graphics.ISolidObject obj = obs[0];
                if (obj != null && obj.isEditing()) {
                    formatAutoShapes();
                }
                else {
                    new CheckBoxUtility(mainControl.getMainFrame(), mainControl.getDocumentHolder().getDocument().getActiveSheet());
                }
                return;
            }
            // Any selection other than exactly one child, including a null array, also opens
            // CheckBoxUtility.
            new CheckBoxUtility(mainControl.getMainFrame(), mainControl.getDocumentHolder().getDocument().getActiveSheet());
            return;
        }
    }
    
    /**
     * Unlike the border, fill and merge helpers, this one checks neither the edit mode nor
     * canEdit. Once flag 81920 is set, the text editor found from the selection is all it needs.
     */
    public void applyAlignmentAction() {
    	 if (mainControl.getControlState().isFlagSet(81920)) {
             emo.interfaces.graphics.IShapeMediator smd = mainControl.getShapeMediator();
             emo.interfaces.graphics.ISolidObject[] obs = game.commonkit.ShapeObjectUtils.getSelectedChildren(smd.getSelectedObjects());
             TextEditor textControl = SelectionUtil.findDocument(obs);
             if (textControl != null) {
                 textControl.applyAlignment(mainControl, this);
             }
         }
    }
    
    /**
     * This gate is shared by applyBorderAction, applyFillAction and applyMergeAction. It requires
     * flag 81920, a non-null selection, edit mode 1 or a non-null first child, a text editor, and
     * a document that reports canEdit for mainControl.
     */
    public void applyBorderAction() {
    	if (mainControl.getControlState().isFlagSet(81920)) {
            emo.interfaces.graphics.IShapeMediator smd = mainControl.getShapeMediator();
            emo.interfaces.graphics.ISolidObject[] obs = game.commonkit.ShapeObjectUtils.getSelectedChildren(smd.getSelectedObjects());
            if (obs != null) {
                int mode = smd.getView().getEditMode();
                if (mode == 1 || obs[0] != null) {
                    TextEditor textControl = SelectionUtil.findDocument(obs);
                    // canEdit is checked last, so it is asked only after a text editor has been
                    // found. Without it, border changes would reach documents that refuse edits.
                    if (textControl != null && mainControl.getDocumentHolder().getDocument().canEdit(mainControl)) {
                        textControl.applyBorder(mainControl, this);
                    }
                }
            }
        }
    }
    
    /**
     * Has the same gate as applyBorderAction and ends in the editor's applyFill.
     */
    public void applyFillAction() {
    	 if (mainControl.getControlState().isFlagSet(81920)) {
             emo.interfaces.graphics.IShapeMediator smd = mainControl.getShapeMediator();
             emo.interfaces.graphics.ISolidObject[] obs = game.commonkit.ShapeObjectUtils.getSelectedChildren(smd.getSelectedObjects());
             if (obs != null) {
                 int mode = smd.getView().getEditMode();
                 if (mode == 1 || obs[0] != null) {
                     TextEditor textControl = SelectionUtil.findDocument(obs);
                     if (textControl != null && mainControl.getDocumentHolder().getDocument().canEdit(mainControl)) {
                         textControl.applyFill(mainControl, this);
                     }
                 }
             }
         }
    }
    
    /**
     * Has the same gate as applyBorderAction and ends in the editor's applyMerge.
     */
    public void applyMergeAction() {
    	 if (mainControl.getControlState().isFlagSet(81920)) {
             emo.interfaces.graphics.IShapeMediator smd = mainControl.getShapeMediator();
             emo.interfaces.graphics.ISolidObject[] obs = game.commonkit.ShapeObjectUtils.getSelectedChildren(smd.getSelectedObjects());
             if (obs != null) {
                 int mode = smd.getView().getEditMode();
                 if (mode == 1 || obs[0] != null) {
                     TextEditor textControl = SelectionUtil.findDocument(obs);
                     if (textControl != null && this.mainControl.getDocumentHolder().getDocument().canEdit(mainControl)) {
                         textControl.applyMerge(mainControl, this);
                     }
                 }
             }
         }
    }
    
    /**
     * In edit mode 1 the selected text's own format command runs. In any other mode the shape text
     * dialog opens through TextFormatUtils with arguments -1 and 0.
     */
    public void applyFormatsAction() {
    	if (mainControl.getControlState().isFlagSet(81920)) {
            emo.interfaces.graphics.IShapeMediator smd = mainControl.getShapeMediator();
            emo.interfaces.graphics.ISolidObject[] obs = game.commonkit.ShapeObjectUtils.getSelectedChildren(smd.getSelectedObjects());
            if (obs != null) {
                if (smd.getView().getEditMode() == 1) {
                    TextEditor textControl = SelectionUtil.findDocument(obs);
                    if (textControl != null) {
                        textControl.applyFormats(mainControl, this);
                    }
                } else {
                    TextFormatUtils.showTextDialog(mainControl, -1, 0);
                }
            }
            // The repaint is outside the obs null check, so it runs whenever flag 81920 is set,
            // whichever branch was taken.
            smd.getView().repaint(obs, false);
        }
    }
    
    /**
     * Serves action 141 and index 15 of action 1090. In edit mode 1 the selected text's style list
     * opens. In any other mode PivotStyleBuilder shows its dialog on the main frame.
     */
    public void openNewDialog() {
    	emo.interfaces.graphics.IShapeMediator smd = mainControl.getShapeMediator();
        emo.interfaces.graphics.ISolidObject[] obs = game.commonkit.ShapeObjectUtils.getSelectedChildren(smd.getSelectedObjects());
        // The text editor is looked up before the mode test, but only the mode 1 branch uses it.
        TextEditor textControl = SelectionUtil.findDocument(obs);
        if (smd.getView().getEditMode() == 1) {
            if (textControl != null) {
                textControl.openStyles(mainControl, this);
            }
        } else {
            PivotStyleBuilder css = new PivotStyleBuilder(mainControl);
            css.show(mainControl.getMainFrame());
        }
    }
    
    /**
     * @param subType
     */
    public void applyGroupAction(int subType) {
    	// Needs selected children and flag 81920. The text editor here comes from the view, not
    	// from the selected objects as in the other helpers.
    	emo.interfaces.graphics.IShapeMediator smd = mainControl.getShapeMediator();
        emo.interfaces.graphics.ISolidObject[] obs = game.commonkit.ShapeObjectUtils.getSelectedChildren(smd.getSelectedObjects());
        if (obs != null && mainControl.getControlState().isFlagSet(81920)) {
            TextEditor textControl = SelectionUtil.findDocumentFromView(mainControl);
            if (textControl != null) {
                textControl.applyGroup(mainControl, this, subType);
            } else {
                // Without a text editor, the case change goes straight to the selected shapes. The
                // index is shifted down by one, so subType 1 becomes case 0, and the shapes are
                // then repainted.
                ShapeTextOps.changeCase(smd, smd.getSelectedObjects(), subType - 1);
                smd.getView().repaint(obs, false);
            }
        }
    }
    
    /**
     * Returns true for every action id it handles and false for any other, which tells the caller
     * whether the command was used. Most cases fetch the active sheet again instead of sharing one
     * lookup.
     */
    @Override
    public boolean perform(int actionId, int arg1, EMenuItem item, int actionType, int subType) {        
        switch (actionId) {
            // While anything is selected, the command goes to the edit controller as special 11
            // with action 326. Otherwise it adjusts either the in-cell editor or the sheet, and
            // actionType 0 is passed on as true.
            case 326:                
                if (this.mainControl.getSelectionState().getSelectSize() > 0) {
                    this.mainControl.getEditController().doSpecial(11, 326, actionType, null);
                } else {
                	TextEditor editor = null;
                    if (((SheetView)this.mainControl.getActiveView()).isEditing()) {
                        // The editor is used only when the active editor's component is a
                        // TextEditor.
                        Component textObj = ((SheetView)this.mainControl.getActiveView()).getActiveEditor() == null ? null : ((SheetView)this.mainControl.getActiveView()).getActiveEditor().getComponent();
                        if (textObj != null && textObj instanceof TextEditor) {
                            editor = (TextEditor) textObj;
                        }
                        editor.getActionHandler().adjust(editor, actionType == 0);
                    } else {
                        // When no cell is being edited, SheetFormatAction applies the same
                        // adjustment to the active sheet view.
                        SheetFormatAction sfa = new SheetFormatAction((SheetView) mainControl.getActiveView());
                        sfa.adjust(actionType == 0);
                    }
                }
                return true;
            case 327: {
                // The view options are updated first. Then any EmbeddedShapeView hosting shapes is
                // refreshed so it reflects the new options, with each link in the chain
                // null-checked.
                this.mainControl.getViewOptions().update(this.mainControl, subType == 1);
                emo.interfaces.graphics.IShapeMediator smd = this.mainControl.getShapeMediator();
                if (smd != null && smd.getView() != null && smd.getView().getComponent() instanceof EmbeddedShapeView) {
                    ((EmbeddedShapeView) smd.getView().getComponent()).refresh();
                }
                return true;
            }
            case 137: {
                // Standard guard: a non-null getCellValues result with argument 24 ends the
                // command before the number format changes.
                SpreadsheetView activeSheet141 = this.mainControl.getDocumentHolder().getDocument().getActiveSheet();
                if (activeSheet141 != null) {
                    if (activeSheet141.getCellValues(activeSheet141.getSelectedCells(), 
                    		activeSheet141.getSelectedRanges(), 24) != null) {
                        return true;
                    }
                }
                // A menu item can carry a category name in property 7. It replaces actionType only
                // when actionType is 0, so an explicit code from the caller takes precedence over
                // the item text.
                if (item != null) {
                    String fmtText = (String)item.getProperty(7);
                    if (fmtText != null && actionType == 0) {
                        actionType = this.parseNumberFormatName(fmtText);
                    }
                }
                // The final code selects the branch in applyNumberFormat. For example, item text
                // matching the fourth category name gives 13, which applies the accounting format.
                this.applyNumberFormat(actionType);
                return true;
            }
            case 139:
                applyAlignmentAction();
                return true;
            case 140:
                applyFormatsAction();
                return true;
            case 141: {
                SpreadsheetView activeSheet148 = this.mainControl.getDocumentHolder().getDocument().getActiveSheet();
                if (activeSheet148 != null) {
                    if (activeSheet148.getCellValues(activeSheet148.getSelectedCells(), 
                    		activeSheet148.getSelectedRanges(), 24) != null) {
                        return true;
                    }
                }
                // When arg1 is 8834, index 15 is selected on action 1090 before the dialog opens.
                // That matches the index that case 1090 routes to openNewDialog.
                if (arg1 == 8834) {
                    this.mainControl.getActionManager().setSelectedIndex(1090, 15);
                }
                this.openNewDialog();
                return true;
            }
            case 142: {
                SpreadsheetView activeSheet152 = this.mainControl.getDocumentHolder().getDocument().getActiveSheet();
                if (activeSheet152 != null) {
                    if (activeSheet152.getCellValues(activeSheet152.getSelectedCells(), 
                    		activeSheet152.getSelectedRanges(), 24) != null) {
                        return true;
                    }
                }
                // Passes the standard guard, then shows FormatDialogController for the active
                // sheet view.
                FormatDialogController ctrl = new FormatDialogController((SheetView)this.mainControl.getActiveView());
                ctrl.show(this.mainControl.getMainFrame());
                return true;
            }
            case 143:
                this.applyBorderAction();
                return true;
            case 144:
                this.applyFillAction();
                return true;
            case 145: {
                SpreadsheetView table156;
                // Multi-sheet selections are refused when a selected sheet is protected without the 0x10 permission.
                switch (actionType) {
                    // Case 1 auto-fits columns and keeps its check in an isWrong flag. Cases 2, 3
                    // and 5 return straight from the loop, and cases 4 and default skip the check
                    // altogether.
                    case 1: {
                        table156 = this.mainControl.getDocumentHolder().getDocument().getActiveSheet();
                        if (table156 != null && table156.getSelectedCells().length > 1) {
                            SheetModel2[] choseRanges = table156.getSelectedCells();
                            boolean isWrong = false;
                            for (int i = 0; i < choseRanges.length; ++i) {
                                if (choseRanges[i].isShapeSelected() && (choseRanges[i].getProtectionFlags() & 0x10) == 0) {
                                    isWrong = true;
                                    break;
                                }
                            }
                            if (isWrong) {
                                return true;
                            }
                        }
                        // The false constructor argument and the true autoFit argument separate
                        // this column auto-fit from the row version in case 146.
                        RowColumnSizeHandler cmdHandler = new RowColumnSizeHandler(this.mainControl, false);
                        cmdHandler.autoFit(true);
                        return true;
                    }
                    // The check runs only when more than one model is selected. A single selection
                    // always goes on to updateColumns.
                    case 2: 
                        table156 = this.mainControl.getDocumentHolder().getDocument().getActiveSheet();
                        if (table156 != null && table156.getSelectedCells().length > 1) {
                            SheetModel2[] choseRanges = table156.getSelectedCells();
                            for (int i = 0; i < choseRanges.length; ++i) {
                                if (choseRanges[i].isShapeSelected() && (choseRanges[i].getProtectionFlags() & 0x10) == 0) {
                                    return true;
                                }
                            }
                        }
                        // Only case 2 refreshes the sheet view afterwards. Case 3 calls
                        // updateColumns with false and does not refresh.
                        table156.updateColumns(null, true);
                        if (this.mainControl.getActiveView() != null) {
                            ((SheetView)this.mainControl.getActiveView()).refresh();
                        }
                        return true;
                    case 3: 
                        table156 = this.mainControl.getDocumentHolder().getDocument().getActiveSheet();
                        if (table156 != null && table156.getSelectedCells().length > 1) {
                            SheetModel2[] choseRanges = table156.getSelectedCells();
                            for (int i = 0; i < choseRanges.length; ++i) {
                                if (choseRanges[i].isShapeSelected() && (choseRanges[i].getProtectionFlags() & 0x10) == 0) {
                                    return true;
                                }
                            }
                        }
                        table156.updateColumns(null, false);
                        return true;
                    // Case 5 resets the columns of the active sheet after the same multi-selection
                    // check.
                    case 5: 
                        table156 = this.mainControl.getDocumentHolder().getDocument().getActiveSheet();
                        if (table156 != null && table156.getSelectedCells().length > 1) {
                            SheetModel2[] choseRanges = table156.getSelectedCells();
                            for (int i = 0; i < choseRanges.length; ++i) {
                                if (choseRanges[i].isShapeSelected() && (choseRanges[i].getProtectionFlags() & 0x10) == 0) {
                                    return true;
                                }
                            }
                        }
                        table156.resetColumns();
                        return true;
                    // Cases 4 and default open dialogs through a handler built with true, the
                    // opposite flag from the auto-fit path.
                    case 4: {
                        RowColumnSizeHandler cmdHandler = new RowColumnSizeHandler(this.mainControl, true);
                        cmdHandler.showStandardWidth(this.mainControl.getMainFrame());
                        return true;
                    }
                    default: {
                        RowColumnSizeHandler cmdHandler = new RowColumnSizeHandler(this.mainControl, true);
                        cmdHandler.showColumnWidthDialog(this.mainControl.getMainFrame());
                        return true;
                    }
                }
            }
            case 146: {
                SpreadsheetView table156;
                // Same as above for rows, using the 0x8 permission.
                switch (actionType) {
                    case 1: {
                        table156 = this.mainControl.getDocumentHolder().getDocument().getActiveSheet();
                        if (table156 != null && table156.getSelectedCells().length > 1) {
                            SheetModel2[] choseRanges = table156.getSelectedCells();
                            boolean isWrong = false;
                            for (int i = 0; i < choseRanges.length; ++i) {
                                if (choseRanges[i].isShapeSelected() && (choseRanges[i].getProtectionFlags() & 0x8) == 0) {
                                    isWrong = true;
                                    break;
                                }
                            }
                            if (isWrong) {
                                return true;
                            }
                        }
                        // This row auto-fit passes false to autoFit, while columns pass true. Case
                        // 2 below likewise refreshes the view after updateRows, and case 3 does
                        // not.
                        RowColumnSizeHandler cmdHandler = new RowColumnSizeHandler(this.mainControl, false);
                        cmdHandler.autoFit(false);
                        return true;
                    }
                    case 2: 
                        table156 = this.mainControl.getDocumentHolder().getDocument().getActiveSheet();
                        if (table156 != null && table156.getSelectedCells().length > 1) {
                            SheetModel2[] choseRanges = table156.getSelectedCells();
                            for (int i = 0; i < choseRanges.length; ++i) {
                                if (choseRanges[i].isShapeSelected() && (choseRanges[i].getProtectionFlags() & 0x8) == 0) {
                                    return true;
                                }
                            }
                        }
                        table156.updateRows(null, true);
                        if (this.mainControl.getActiveView() != null) {
                            ((SheetView)this.mainControl.getActiveView()).refresh();
                        }
                        return true;
                    case 3: 
                        table156 = this.mainControl.getDocumentHolder().getDocument().getActiveSheet();
                        if (table156 != null && table156.getSelectedCells().length > 1) {
                            SheetModel2[] choseRanges = table156.getSelectedCells();
                            for (int i = 0; i < choseRanges.length; ++i) {
                                if (choseRanges[i].isShapeSelected() && (choseRanges[i].getProtectionFlags() & 0x8) == 0) {
                                    return true;
                                }
                            }
                        }
                        table156.updateRows(null, false);
                        return true;
                    case 5: 
                        table156 = this.mainControl.getDocumentHolder().getDocument().getActiveSheet();
                        if (table156 != null && table156.getSelectedCells().length > 1) {
                            SheetModel2[] choseRanges = table156.getSelectedCells();
                            for (int i = 0; i < choseRanges.length; ++i) {
                                if (choseRanges[i].isShapeSelected() && (choseRanges[i].getProtectionFlags() & 0x8) == 0) {
                                    return true;
                                }
                            }
                        }
                        table156.resetRows();
                        return true;
                    case 4: {
                        RowColumnSizeHandler cmdHandler = new RowColumnSizeHandler(this.mainControl, true);
                        cmdHandler.showStandardRowHeightDialog(this.mainControl.getMainFrame());
                        return true;
                    }
                    default: {
                        RowColumnSizeHandler cmdHandler = new RowColumnSizeHandler(this.mainControl, true);
                        cmdHandler.showRowHeightDialog(this.mainControl.getMainFrame());
                        return true;
                    }
                }
            }
            case 148: {
                CondFormatController cfc = new CondFormatController(this.mainControl, this.mainControl.getMainFrame());
                SpreadsheetView sheet1 = this.mainControl.getDocumentHolder().getDocument().getActiveSheet();

                // Negative subType cancels the menu preview, bit 30 shows a preview, bit 29 commits it.
                if (actionType == 0) {
                    // actionType 0 opens the conditional-format dialog for the active sheet model,
                    // with arg1 passed through. Every other code goes through the preview
                    // protocol.
                    cfc.showDialog(sheet1.getActiveSheet(), actionType, arg1);                 
                }
                else {
                	if (subType < 0) 
                	{
                		// A cancel undoes the preview only if previewing is enabled. Otherwise
                		// there is nothing to roll back and the call returns.
                		if (sheet1.isPreviewEnabled()) 
                		{
                			SheetFormulaUtil.getMenuPreviewUndoManager(this.mainControl).undo();
                    		sheet1.setToggleMode(false);
                		}    
                		else 
                		{
                			return true;
                		}
                	} 
                	else 
                	{
                		if ((subType & 0x40000000) != 0) 
                		{
                			if (!sheet1.isPreviewEnabled()) 
                			{
                				return true;
                			}
                			// Toggle mode marks a preview that is still live. A new preview undoes
                			// the last one first, so previews never stack, and then sets toggle
                			// mode again.
                			if (sheet1.isToggleMode()) 
                			{
                				SheetFormulaUtil.getMenuPreviewUndoManager(this.mainControl).undo();
                        		sheet1.setToggleMode(false);
                			}
                			sheet1.setToggleMode(true);
                			// Undo recording is paused around the preview and restored to its
                			// earlier value. A preview therefore adds no user undo step; it is
                			// removed only by the menu-preview undo manager.
                			boolean old_editMode = this.mainControl.isUndoRecording();
                			this.mainControl.setUndoRecording(false);
                			cfc.applyRule(sheet1.getActiveSheet(), actionType);
                			this.mainControl.setUndoRecording(old_editMode);
                		} 
                		else if ((subType & 0x20000000) != 0) 
                		{
                			// A commit first removes any live preview. It then calls
                			// ClipItemFactory.prepare and applies the rule with recording left as
                			// it is, so the change can be undone normally.
                			SheetFormulaUtil.getMenuPreviewUndoManager(this.mainControl).undo();
                			sheet1.setToggleMode(false);
                			ClipItemFactory.prepare(this.mainControl);
                			cfc.applyRule(sheet1.getActiveSheet(), actionType);
                		} 
                		else 
                		{
                			// A plain application (no preview bits, subType of 0 or more) has no
                			// preview to undo. It only prepares the clip items and applies the
                			// rule.
                			ClipItemFactory.prepare(this.mainControl);
                			cfc.applyRule(sheet1.getActiveSheet(), actionType);
                		}
                	}
                	
                }
                return true;
            }
            case 149: 
                // Constructing the CellStyle object is the whole command, and its result is not
                // kept.
                new CellStyle(this.mainControl.getMainFrame(), this.mainControl.getDocumentHolder().getDocument().getActiveSheet());
                return true;
            case 150: {
                SpreadsheetView sheet2 = this.mainControl.getDocumentHolder().getDocument().getActiveSheet();

                // Entry 10 of the sheet holds the table style manager. If it is missing, a new one
                // is built for the sheet so the command can still go ahead.
                TableStyleManager tManager = (TableStyleManager) sheet2.findEntry(10);
                if (tManager == null) {
                    tManager = new TableStyleManager(sheet2);
                }

                TableStyle style = null;
                // Only a TableStyleItem can supply a style. Any other item, or an item without a
                // style, ends the command with no change.
                if (item instanceof TableStyleItem) {
                    style = ((TableStyleItem) item).getStyle();
                }
                if (style == null) {
                    return true;
                }
                // Unlike the other galleries, the cancel also goes ahead when the manager's
                // canApply accepts the active sheet, even if previewing is disabled.
                if (subType < 0) {
                   if (sheet2.isPreviewEnabled() || tManager.canApply(sheet2.getActiveSheet())) {
                	   SheetFormulaUtil.getMenuPreviewUndoManager(this.mainControl).undo();
                	   sheet2.setToggleMode(false);
                   }
                   else {
                       return true;
                   }
                }
                else if ((subType & 0x40000000) != 0) {
                    // The preview is refused only when previewing is disabled and canApply also
                    // rejects the active sheet.
                    if (!sheet2.isPreviewEnabled() && !tManager.canApply(sheet2.getActiveSheet())) {
                        return true;
                    }
                    if (sheet2.isToggleMode()) {
                        SheetFormulaUtil.getMenuPreviewUndoManager(this.mainControl).undo();
                        sheet2.setToggleMode(false);
                    }
                    sheet2.setToggleMode(true);
                    boolean old_editMode = this.mainControl.isUndoRecording();
                    this.mainControl.setUndoRecording(false);
                    // applyStyle takes 1 for a preview and 0 for a real application. The commit
                    // and plain paths below both pass 0.
                    tManager.applyStyle(style, 1);
                    this.mainControl.setUndoRecording(old_editMode);
                }
                else if ((subType & 0x20000000) != 0) {
                	// The commit undoes the live preview, clears toggle mode, applies the style,
                	// and then calls ClipItemFactory.prepare. This order differs from the
                	// conditional-format commits, which call prepare before applying.
                	SheetFormulaUtil.getMenuPreviewUndoManager(this.mainControl).undo();
                	sheet2.setToggleMode(false);
                    tManager.applyStyle(style, 0);
                    ClipItemFactory.prepare(this.mainControl);
                }
                else {
                	tManager.applyStyle(style, 0);
                }
                return true;
            }
            case 161:
                // actionType is used as the subType of applyGroupAction, so the change-case index
                // becomes actionType minus one.
                this.applyGroupAction(actionType);
                return true;
            case 583:
                applyMergeAction();
                return true;
            case 768: {
                SpreadsheetView sheet3 = this.mainControl.getDocumentHolder().getDocument().getActiveSheet();
				// Clearing conditional-format rules follows the same preview protocol as case 148.
				// clearRules(false) is the operation previewed and committed.
				if (subType < 0) 
            	{
                	if (sheet3.isPreviewEnabled()) 
                	{
                		SheetFormulaUtil.getMenuPreviewUndoManager(this.mainControl).undo();
                		sheet3.setToggleMode(false);
                	}  
                	else 
                	{
                		return true;
                	}
            	} 
                else 
                {
                	if ((subType & 0x40000000) != 0) 
                	{
                		if (!sheet3.isPreviewEnabled()) 
                		{
                			return true;
                		}
                		if (sheet3.isToggleMode()) 
                		{
                			SheetFormulaUtil.getMenuPreviewUndoManager(this.mainControl).undo();
                    		sheet3.setToggleMode(false);
                		}
                		sheet3.setToggleMode(true);
                		boolean old_editMode = this.mainControl.isUndoRecording();
                		this.mainControl.setUndoRecording(false);
                		// A fresh CondFormatController is built for each path, because this case
                		// keeps none between calls.
                		new CondFormatController(this.mainControl, this.mainControl.getMainFrame()).clearRules(false);
                		this.mainControl.setUndoRecording(old_editMode);
					} 
                	else if ((subType & 0x20000000) != 0) 
                	{
                		// The commit undoes the live preview and clears toggle mode before
                		// ClipItemFactory.prepare and the real clear.
                		SheetFormulaUtil.getMenuPreviewUndoManager(this.mainControl).undo();
                		sheet3.setToggleMode(false);
                		ClipItemFactory.prepare(this.mainControl);
	                	CondFormatController ctrl2 = new CondFormatController(this.mainControl, this.mainControl.getMainFrame());
	                    ctrl2.clearRules(false);
					} 
                	else 
                	{
                		ClipItemFactory.prepare(this.mainControl);
                		new CondFormatController(this.mainControl, this.mainControl.getMainFrame()).clearRules(false);
                	}
				}
                return true;
            }
            case 769: {
                CondFormatController ctrl = new CondFormatController(this.mainControl, this.mainControl.getMainFrame());
                // Calls clearRules with true, not the false used by case 768, and has no preview
                // handling.
                ctrl.clearRules(true);
                return true;
            }
            case 770: {
                CondFormatController ctrl = new CondFormatController(this.mainControl, this.mainControl.getMainFrame());
                SpreadsheetView sheet4 = this.mainControl.getDocumentHolder().getDocument().getActiveSheet();
                // Opens rule management for the active sheet's model.
                ctrl.manageRules(sheet4.getActiveSheet());
                return true;
            }
            case 932: {
                SpreadsheetView activeSheet1510 = this.mainControl.getDocumentHolder().getDocument().getActiveSheet();
                if (activeSheet1510 != null) {
                    if (activeSheet1510.getCellValues(activeSheet1510.getSelectedCells(), 
                    		activeSheet1510.getSelectedRanges(), 24) != null) {
                        return true;
                    }
                }
                // Passes the standard guard, then builds StyleDialog for the active sheet with a
                // null third argument and true.
                new StyleDialog(this.mainControl.getMainFrame(), this.mainControl.getDocumentHolder().getDocument().getActiveSheet(), null, true);
                return true;
            }
            case 933: {
                SpreadsheetView activeSheet1511 = this.mainControl.getDocumentHolder().getDocument().getActiveSheet();
                if (activeSheet1511 != null) {
                    if (activeSheet1511.getCellValues(activeSheet1511.getSelectedCells(), 
                    		activeSheet1511.getSelectedRanges(), 24) != null) {
                        return true;
                    }
                }
                // Passes the standard guard, then shows MergeStyleDialog for the active sheet.
                new MergeStyleDialog(this.mainControl.getMainFrame(), this.mainControl.getDocumentHolder().getDocument().getActiveSheet()).show();
                return true;
            }
            case 939: 
                // Only a FormatMenuItem carries a cell style. Any other item still returns true,
                // with no effect.
                if (item instanceof FormatMenuItem) {
                    SpreadsheetView activeSheet1512 = this.mainControl.getDocumentHolder().getDocument().getActiveSheet();
                    // Entry 1 of the sheet holds the StyleManager. Unlike entry 10 in case 150, it
                    // is not created when missing.
                    StyleManager manager = (StyleManager)activeSheet1512.findEntry(1);
                    
                    // The cancel path follows the usual rule: undo only if previewing is enabled.
                    if (subType < 0) {
                    	if (activeSheet1512.isPreviewEnabled()) {
                    		SheetFormulaUtil.getMenuPreviewUndoManager(this.mainControl).undo();
                    		activeSheet1512.setToggleMode(false);
                    	} 
                    	else {
                    		return true;
                    	}
                    }
                    else if ((subType & 0x40000000) != 0) {
                    	// A preview needs previewing enabled and must also pass the checked guard,
                    	// before toggle mode is set and recording is paused.
                    	if (!activeSheet1512.isPreviewEnabled()) {
                    		return true;
                    	}
                    	else if (activeSheet1512 != null) {
                            // Preview uses getCellValuesChecked with a final false argument, unlike
                            // the commit paths that use getCellValues.
                            if (activeSheet1512.getCellValuesChecked(activeSheet1512.getSelectedCells(), 
                            		activeSheet1512.getSelectedRanges(), 24, false) != null) {
                                return true;
                            }
                        }
                    	// Toggle mode is set without first undoing an earlier preview, unlike the
                    	// other galleries.
                    	activeSheet1512.setToggleMode(true);
                    	boolean old_editMode = this.mainControl.isUndoRecording();
                    	this.mainControl.setUndoRecording(false);
                    	manager.applyStyle(((FormatMenuItem)item).getStyle());
                    	this.mainControl.setUndoRecording(old_editMode);
                    }
                    else if ((subType & 0x20000000) != 0) {
                        // The commit runs the standard guard before undoing the preview. A guarded
                        // selection therefore keeps its preview and toggle mode.
                        if (activeSheet1512 != null) {
                            if (activeSheet1512.getCellValues(activeSheet1512.getSelectedCells(), 
                            		activeSheet1512.getSelectedRanges(), 24) != null) {
                                return true;
                            }
                        }
                        SheetFormulaUtil.getMenuPreviewUndoManager(this.mainControl).undo();
                        activeSheet1512.setToggleMode(false);
                        manager.applyStyle(((FormatMenuItem)item).getStyle());
                    }
                    else {
                        if (activeSheet1512 != null) {
                            if (activeSheet1512.getCellValues(activeSheet1512.getSelectedCells(), 
                            		activeSheet1512.getSelectedRanges(), 24) != null) {
                                return true;
                            }
                        }
                        // A plain application needs only the standard guard and never touches the
                        // preview undo manager.
                        manager.applyStyle(((FormatMenuItem)item).getStyle());
                    }
                }
                return true;
            case 985: {
                SpreadsheetView activeSheet1514 = this.mainControl.getDocumentHolder().getDocument().getActiveSheet();
                // Uses the same get-or-create step for entry 10 as case 150. The editor is handed
                // the manager and its style list.
                TableStyleManager manager2 = (TableStyleManager) activeSheet1514.findEntry(10);
                if (manager2 == null) {
                    manager2 = new TableStyleManager(activeSheet1514);
                }
                // The first two arguments after the frame are true and 0, the same values the
                // pivot style dialog below receives.
                new TableStyleEditor(this.mainControl.getMainFrame(), true, 0, manager2, manager2.getStyles());
                return true;
            }
            case 986: {
                SpreadsheetView activeSheet1515 = this.mainControl.getDocumentHolder().getDocument().getActiveSheet();
                // Entry 14 holds the pivot style manager, which is created for the sheet when it
                // is absent.
                PivotStyleManager manager3 = (PivotStyleManager) activeSheet1515.findEntry(14);
                if (manager3 == null) {
                	manager3 = new PivotStyleManager(activeSheet1515);
                }
                new TableStyleDialog(this.mainControl.getMainFrame(), true, 0, manager3, manager3.getStyles());
                return true;
            }
            case 987: {
                SpreadsheetView activeSheet1516 = this.mainControl.getDocumentHolder().getDocument().getActiveSheet();
                TableStyleManager manager4 = (TableStyleManager) activeSheet1516.findEntry(10);
                if (manager4 == null) {
                    manager4 = new TableStyleManager(activeSheet1516);
                }
                // Uses the same get-or-create manager as cases 150 and 985, then shows its quick
                // styles.
                manager4.showQuickStyles();
                return true;
            }
            case 1027: {
                SpreadsheetView sheet6 = this.mainControl.getDocumentHolder().getDocument().getActiveSheet();
                SheetModel2 sheetModel = sheet6.getActiveSheet();
                // The conditional-format operations object is operation 4 of the sheet content. It
                // is created for the model when absent.
                ConditionalFormat manager5 = (ConditionalFormat) ((SheetContent)sheetModel).getOperations(4);
                if (manager5 == null) {
                    manager5 = new ConditionalFormat(sheetModel);
                }
                CondFormatController ccm = new CondFormatController(this.mainControl, this.mainControl.getMainFrame());
                // Both flags come from bit tests on the item's theme. Theme 7 sets both. Theme 3
                // sets only includeTitle, because 3 & 5 is 1. Theme 5 sets only nonContinuous,
                // because 5 & 3 is 1.
                boolean includeTitle = (((PageMenuItem)item).theme & 0x3) == 3;
                boolean nonContinuous = (((PageMenuItem)item).theme & 0x5) == 5;
                Vector cRanges = sheetModel.getSelectionList();
                // Only a single selected range is accepted. A null list or more than one range
                // ends the command.
                if (cRanges == null || cRanges.size() > 1) {
                    return true;
                }
                CellRange range = (CellRange) cRanges.get(0);
                // Skip the title row/column when the menu asks for it.
                int sr = range.getFirstRow();
                // A one-row range is never trimmed. For rows 4 to 9 with includeTitle set, the
                // rule starts at row 5. Columns are treated the same way under nonContinuous.
                if (includeTitle && range.getFirstRow() != range.getLastRow()) {
                    ++sr;
                }
                int sc = range.getFirstColumn();
                if (nonContinuous && range.getFirstColumn() != range.getLastColumn()) {
                    ++sc;
                }
                // The trimmed start is combined with the original end row and column, so the rule
                // area shrinks only at its top-left edge.
                CellRange createRange = new CellRange(sr, sc, range.getEndRow(), range.getEndColumn());
                
                if (subType < 0) {
                	if (sheet6.isPreviewEnabled()) {
                		SheetFormulaUtil.getMenuPreviewUndoManager(this.mainControl).undo();
                		sheet6.setToggleMode(false);
                	}  
                	else {
                		return true;
                	}
                }
                else if ((subType & 0x40000000) != 0) {
                	if (!sheet6.isPreviewEnabled()) {
                		return true;
                	}
                	if (sheet6.isToggleMode()) {
                		SheetFormulaUtil.getMenuPreviewUndoManager(this.mainControl).undo();
                		sheet6.setToggleMode(false);
                	}
                	sheet6.setToggleMode(true);
                	boolean old_editMode = this.mainControl.isUndoRecording();
                	this.mainControl.setUndoRecording(false);
                	// Previews go through preview, and the argument order differs from apply
                	// below: actionType comes before the range in preview and after it in apply.
                	manager5.preview(ccm, sheetModel, actionType, createRange);
                	this.mainControl.setUndoRecording(old_editMode);
                }
                else if ((subType & 0x20000000) != 0) {
                	SheetFormulaUtil.getMenuPreviewUndoManager(this.mainControl).undo();
                	sheet6.setToggleMode(false);
                	ClipItemFactory.prepare(this.mainControl);
                	// The commit and plain paths both call ClipItemFactory.prepare before apply.
                	// Only the commit undoes a live preview first.
                	manager5.apply(ccm, sheetModel,createRange, actionType);
                }
                else {
                	ClipItemFactory.prepare(this.mainControl);
                	manager5.apply(ccm, sheetModel,createRange, actionType);
                }
                return true;
            }
            case 1090: {
                ActionManager manager6 = this.mainControl.getActionManager();
                // The selected index of action 1090 decides the command. Indexes 0 to 11 run
                // BorderCommand, 12 to 14 toggle highlighting, 15 opens the style dialog, and any
                // other value does nothing.
                int index = manager6.getSelectedIndex(1090);
                if (index < 0 || index > 11) {
                    // Indexes 12 to 14 flip the selected flag of 1090 and its property 8. When
                    // highlighting was on, 1087 is unselected and the highlight mode drops to 0.
                    if (index >= 12 && index <= 14) {
                        boolean status = manager6.isSelected(1090);
                        manager6.setSelectedFlag(1090, !status);
                        manager6.setProperty(1090, 8, -1, !status);
                        if (status) {
                            manager6.setSelectedFlag(1087, false);
                        } else {
                            // Adding 189 maps indexes 12 to 14 onto 201 to 203, the range that
                            // case 1087 accepts. For example, index 13 selects 202 on action 1087.
                            manager6.setSelectedIndex(1087, index + 189);
                        }

                        // Index 12 gives mode 1 without the isYColor flag, 13 gives mode 1 with
                        // it, and 14 gives mode 2 with it.
                        int type = 0;
                        boolean isYColor = false;
                        if (index == 12) {
                            type = 1;
                            isYColor = false;
                        }
                        if (index == 13) {
                            type = 1;
                            isYColor = true;
                        }
                        if (index == 14) {
                            type = 2;
                            isYColor = true;
                        }
                        SheetView sheetView = (SheetView) this.mainControl.getActiveView();
                        if (sheetView != null) {
                            sheetView.setHighlightMode((status) ? 0 : type, isYColor);
                        }
                    } else if (index == 15) {
                        // Index 15 runs the standard guard, clears 1090's selected flag and
                        // property 8, and then opens the new-style dialog. That dialog is the same
                        // one case 141 reaches.
                        SpreadsheetView activeSheet178 = this.mainControl.getDocumentHolder().getDocument().getActiveSheet();
                        if (activeSheet178 != null) {
                            if (activeSheet178.getCellValues(activeSheet178.getSelectedCells(), 
                            		activeSheet178.getSelectedRanges(), 24) != null) {
                                return true;
                            }
                        }
                        // The same reset of 1090's property 8 and selected flag is done before
                        // BorderCommand, so every path that runs a command leaves 1090 unselected.
                        manager6.setProperty(1090, 8, -1, false);
                        manager6.setSelectedFlag(1090, false);
                        this.openNewDialog();
                    }
                } else {
                    SpreadsheetView activeSheet175 = this.mainControl.getDocumentHolder().getDocument().getActiveSheet();
                    if (activeSheet175 != null) {
                        if (activeSheet175.getCellValues(activeSheet175.getSelectedCells(), 
                        		activeSheet175.getSelectedRanges(), 24) != null) {
                            return true;
                        }
                    }
                    manager6.setProperty(1090, 8, -1, false);
                    manager6.setSelectedFlag(1090, false);

                    // BorderCommand receives the selected index and the current highlight color,
                    // after the standard guard has passed.
                    new BorderCommand().apply(this.mainControl, index, this.mainControl.getHighlightOptions().color);
                }
                return true;
            }
            case 1087: 
                // Codes 201 to 203 are the reverse of case 1090's mapping. Subtracting 189 gives
                // indexes 12 to 14, so code 203 selects index 14. 1090's flag is then made to
                // match 1087's.
                if (actionType >= 201 && actionType <= 203) {
                    ActionManager actionManager = this.mainControl.getActionManager();
                    actionManager.setSelectedIndex(1090, actionType - 189);
                    boolean editMode = actionManager.isSelected(1087);
                    actionManager.setSelectedFlag(1090, editMode);
                    int type = 0;
                    boolean isYColor = false;
                    if (actionType == 201) {
                        type = 1;
                        isYColor = false;
                    }
                    if (actionType == 202) {
                        type = 1;
                        isYColor = true;
                    }
                    if (actionType == 203) {
                        type = 2;
                        isYColor = true;
                    }
                    // Only this path stores crossMode. Cases 1088 and 1089 later read it back to
                    // decide between codes 202 and 201.
                    this.mainControl.getHighlightOptions().crossMode = isYColor;
                    SheetView sheetView = (SheetView) this.mainControl.getActiveView();
                    if (sheetView != null) {
                        sheetView.setHighlightMode((editMode) ? type : 0, isYColor);
                    }
                }
                return true;
            case 1088:
                // Code 40 clears the highlight color, code 41 asks the user to pick one, and codes
                // 64 to 133 take a palette color. All other codes do nothing.
                if (actionType == 40 || actionType == 41 || actionType >= 64 && actionType <= 133) {
                    Color color = this.mainControl.getHighlightOptions().color;
                    if (actionType == 40) {
                        color = null;
                    } else if (actionType == 41) {
                        // "颜色" is the dialog title, and the current color is the starting choice.
                        // Cancelling returns null and ends the command without changing anything.
                        color = ColorChooser.showDialog(this.mainControl.context, this.mainControl.getMainFrame(), "颜色", color);
                        if (color == null) {
                            return true;
                        }
                    } else if (actionType >= 64 && actionType <= 133) {
                        // The palette color is looked up with the action code itself, for example
                        // 64, not with an offset from 64.
                        color = ColorUtil2.paletteColor(actionType);
                    }
                    this.mainControl.getHighlightOptions().color = color;
                    SheetView sheetView = (SheetView) this.mainControl.getActiveView();
                    if (sheetView != null) {
                        boolean arrowY = this.mainControl.getHighlightOptions().crossMode;
                        // After a color change, highlighting is switched on in mode 1. 1090 is
                        // selected at 201 - 189 = 12, or at 13 when crossMode is true, and 1087 is
                        // set to 201 or 202 to match.
                        int actionID = (arrowY) ? 202 : 201;
                        this.mainControl.getActionManager().setSelectedIndex(1090, actionID - 189);
                        this.mainControl.getActionManager().setSelectedFlag(1090, true);
                        this.mainControl.getActionManager().setSelectedIndex(1087, actionID);

                        // This path always uses mode 1, so mode 2 (index 14) is never selected
                        // here.
                        sheetView.setHighlightMode(1, arrowY);
                    }
                }
                return true;
            case 1089:
                // Styles 0 to 12 are stored in the highlight options, and any other code is
                // ignored. Highlighting is then switched back on in the same way as in case 1088.
                if (actionType >= 0 && actionType <= 12) {
                    int oldLait = this.mainControl.getHighlightOptions().style;
                    this.mainControl.getHighlightOptions().style = actionType;
                    SheetView sheetView = (SheetView) this.mainControl.getActiveView();
                    if (sheetView != null) {
                        boolean arrowY = this.mainControl.getHighlightOptions().crossMode;
                        int actionID = (arrowY) ? 202 : 201;
                        this.mainControl.getActionManager().setSelectedIndex(1090, actionID - 189);
                        this.mainControl.getActionManager().setSelectedFlag(1090, true);
                        this.mainControl.getActionManager().setSelectedIndex(1087, actionID);

                        sheetView.setHighlightMode(1, arrowY);
                    }
                }
                return true;
            case 1097: {
                SpreadsheetView tmpSheet = this.mainControl.getDocumentHolder().getDocument().getActiveSheet();
                String funcName = "";
                boolean isQuerySubTotal = false;
                // Uses the same theme bit tests as case 1027 and passes them on to
                // applyFilterCriteria unchanged.
                boolean includeTitle = (((PageMenuItem)item).theme & 0x3) == 3;
                boolean nonContinuous = (((PageMenuItem)item).theme & 0x5) == 5;

                // Codes 5 to 9 repeat the function names of 0 to 4 with isQuerySubTotal set. For
                // example, 6 is AVERAGE inserted as a query subtotal.
                switch (actionType) {
                    case 0: {
                        funcName = "SUM";
                        isQuerySubTotal = false;
                        break;
                    }
                    case 1: {
                        funcName = "AVERAGE";
                        isQuerySubTotal = false;
                        break;
                    }
                    case 2: {
                        funcName = "COUNTA";
                        isQuerySubTotal = false;
                        break;
                    }
                    case 3: {
                        funcName = "QA_SUBTOTAL_PERCENTAGE";
                        isQuerySubTotal = false;
                        break;
                    }
                    case 4: {
                        funcName = "QA_SUBTOTAL";
                        isQuerySubTotal = false;
                        break;
                    }
                    case 5: {
                        funcName = "SUM";
                        isQuerySubTotal = true;
                        break;
                    }
                    case 6: {
                        funcName = "AVERAGE";
                        isQuerySubTotal = true;
                        break;
                    }
                    case 7: {
                        funcName = "COUNTA";
                        isQuerySubTotal = true;
                        break;
                    }
                    case 8: {
                        funcName = "QA_SUBTOTAL_PERCENTAGE";
                        isQuerySubTotal = true;
                        break;
                    }
                    case 9: {
                        funcName = "QA_SUBTOTAL";
                        isQuerySubTotal = true;
                        break;
                    }
                }
                
                // A cancel here does one more step than the other galleries. After undoing, it
                // fires action 98 on the selected cells before toggle mode is cleared.
                if (subType < 0) {
                	if (tmpSheet.isPreviewEnabled()) {
                		SheetFormulaUtil.getMenuPreviewUndoManager(this.mainControl).undo();
                		tmpSheet.fireActionOnCells(tmpSheet.getSelectedCells(), null, 98, null);
                		tmpSheet.setToggleMode(false);
                	} 
                	else {
                		return true;
                	}
                }
                else if ((subType & 0x40000000) != 0) {
                	if (!tmpSheet.isPreviewEnabled()) {
                		return true;
                	}
                	if (tmpSheet.isToggleMode()) {
                		SheetFormulaUtil.getMenuPreviewUndoManager(this.mainControl).undo();
                		tmpSheet.setToggleMode(false);
                	}
                	tmpSheet.setToggleMode(true);
                	boolean old_editMode = this.mainControl.isUndoRecording();
                	this.mainControl.setUndoRecording(false);
                	// The preview inserts totals while recording is paused. The commit and plain
                	// paths below insert them with recording as it was.
                	applyFilterCriteria(funcName, isQuerySubTotal, includeTitle, nonContinuous);
                	this.mainControl.setUndoRecording(old_editMode);
                }
                else if ((subType & 0x20000000) != 0) {
                	SheetFormulaUtil.getMenuPreviewUndoManager(this.mainControl).undo();
                	tmpSheet.setToggleMode(false);
                	applyFilterCriteria(funcName, isQuerySubTotal, includeTitle, nonContinuous);
                }
                else {
                	applyFilterCriteria(funcName, isQuerySubTotal, includeTitle, nonContinuous);
                }
                return true;
            }
        }
        // Any action id not listed above returns false, so the caller can send it elsewhere.
        return false;
    }
    
    /**
     * Applies one character attribute to the selected shape text, based on id, and always returns
     * null. State 0 applies a value, and state 4 previews highlight (45) or scale (79). Everything
     * happens only under flag 81920 with a non-null selection.
     */
    @Override
    public Object execute(Object value, int id, int state) {
        if (mainControl.getControlState().isFlagSet(81920)) {
            Object rs = null;
            emo.interfaces.graphics.IShapeMediator smd = this.mainControl.getShapeMediator();
            emo.interfaces.graphics.ISolidObject[] obs = game.commonkit.ShapeObjectUtils.getSelectedChildren(smd.getSelectedObjects());
            if (obs != null) {
            	TextEditor text = SelectionUtil.findDocument(obs);
                int mode = smd.getView().getEditMode();
                // A missing text editor ends the call except in edit mode 2 with id 1. That is the
                // only branch below that works without a text editor.
                if (text == null) {
                    if (mode != 2 || id != 1) {
                        return null;
                    }
                }
                CharacterStyle style;
                // Any state other than 0 or 4, and any id without a branch, changes nothing. The
                // state change event below still fires.
                if (state == 0) {
                    if (id == 1) {
                        if (mode == 2) {
                        	style = (CharacterStyle) value;
                        	OperatorCodes.applyCharacterStyle(mainControl, style);
                        } else {
                        	text.getActionHandler().setFontName(text, smd, value);
                        }
                    } else if (id == 2) {
                    	text.getActionHandler().setFontSize(text, smd, value);
                    } else if (id == 10) {
                        // For id 10 the value must be a Vector whose first element is an Integer.
                        // Only that element is used as the font style.
                        Vector list = (Vector) value;
                        text.getActionHandler().setFontStyle((Integer) list.elementAt(0), text, smd);
                    } else if (id == 3) {
                    	text.getActionHandler().setFontColor(text, value);
                    } else if (id == 4) {
                    	text.getActionHandler().setUnderline(text, value);
                    } else if (id == 18) {
                    	// The text effect is applied with the first selected child as its target
                    	// object.
                    	text.getActionHandler().setEffect(text, (Integer) value, obs[0]);
                    } else if (id == 44) {
                    	text.getActionHandler().setSpacing(text, value);
                    } else if (id == 45) {
                    	text.getActionHandler().setHighlight(text, value);
                    } else if (id == 79) {
                    	text.getActionHandler().setScale(text, value);
                    }
                } else if (state == 4) {
                    // Preview states exist only for highlight and scale. Other ids with state 4
                    // fall through to the state change event.
                    if (id == 45) {
                    	text.getActionHandler().previewHighlight(text, value);
                    } 
                    else if (id == 79) {
                    	text.getActionHandler().previewScale(text, value);
                    }
                }
                
                // A state change event for all selected children is fired on every call that gets
                // this far. Sync then runs only when a text editor exists and has a shape sync.
                smd.getModel().fireStateChangeEvent(SelectionEvent.obtainMulti(smd.getView(), obs));
                if (text != null && text.getShapeSync() != null) {
                	text.getShapeSync().synchronize(obs);
                }
            }
        }
        return null;
    }
    
    /**
     * Maps a number format category name to its action code (10 to 20).
     * 
     * @param name
     * @return
     */
    private int parseNumberFormatName(String name) {
        // Starts at -1, which is what an unmatched name returns.
        int type = -1;
        // The name is trimmed first, so spaces around the item text do not prevent an exact equals
        // match.
        name = name.trim();

        int ln = FormatConstants.categoryNames.length;
        int index = -1;
        // The first matching category name wins.
        for (int i = 0; i < ln; i++) {
            if (FormatConstants.categoryNames[i].equals(name)) {
                index = i;
                break;
            }
        }

        // Indexes 0 to 10 map to index + 10, so index 3 gives 13. An index above 10 is returned as
        // it is, and no match gives -1, which applyNumberFormat uses only to report the format
        // name.
        switch (index) {
            case 0: {
                type = 10;
                break;
            }
            case 1: {
                type = 11;
                break;
            }
            case 2: {
                type = 12;
                break;
            }
            case 3: {
                type = 13;
                break;
            }
            case 4: {
                type = 14;
                break;
            }
            case 5: {
                type = 15;
                break;
            }
            case 6: {
                type = 16;
                break;
            }
            case 7: {
                type = 17;
                break;
            }
            case 8: {
                type = 18;
                break;
            }
            case 9: {
                type = 19;
                break;
            }
            case 10: {
                type = 20;
                break;
            }
            default: {
                type = index;
                break;
            }
        }
        return type;
    }

    /**
     * Applies the number format for the given action code; -1 only reports the current cell's format.
     * 
     * @param type
     */
    private void applyNumberFormat(int type) {
        FormatSettings settings = null;
        // The default case sits in the middle of the switch. Every code not listed, such as 0,
        // goes to queryFormatState. Codes 10 to 20 each set a fixed pattern, and 21 and 22 go to
        // applyFormatCode.
        switch (type) {
            case -1: {
                // For -1 the format of the active cell in the active sheet model is read, and
                // nothing is written to cells.
                SheetModel2 book = this.mainControl.getDocumentHolder().getDocument().getActiveSheet().getActiveSheet();
                if (book != null) {
                    int rrow = book.getActiveRow();
                    int scol = book.getActiveColumn();
                    CellStyle2 cs = book.getCellStyle(rrow, scol);
                    // If the cell has no style, the label falls back to this fixed name. Otherwise
                    // formatType is used as an index into typeNames.
                    String nfName = "常规";
                    if (cs != null) {
                        nfName = FormatConstants.typeNames[cs.formatType];
                    }
                    // Only the label of action 137 is updated, so the menu shows the current
                    // format name.
                    this.mainControl.getActionManager().setLabel(137, nfName);
                }
                return;
            }
            default: {
                queryFormatState();
                return;
            }
            // Each pattern case reads the current settings, changes only the type and pattern, and
            // writes them back. Any other settings are kept as they were read.
            case 10: {
                FormatStateTracker tracker = new FormatStateTracker(this.mainControl);
                settings = tracker.getStyle(this.mainControl);
                settings.setType(0);
                settings.setPattern("General");
                tracker.setStyle(this.mainControl, settings);
                return;
            }
            // Codes 21 and 22 run applyFormatCode with categories 1 and 0, which returns -1 and
            // does nothing while a cell is being edited.
            case 21: {
                this.applyFormatCode(1);
                return;
            }
            case 22: {
                this.applyFormatCode(0);
                return;
            }
            case 11: {
                FormatStateTracker tracker = new FormatStateTracker(this.mainControl);
                settings = tracker.getStyle(this.mainControl);
                settings.setType(1);
                settings.setPattern("0.00_ ");
                tracker.setStyle(this.mainControl, settings);
                return;
            }
            case 12: {
                FormatStateTracker tracker = new FormatStateTracker(this.mainControl);
                settings = tracker.getStyle(this.mainControl);
                settings.setType(2);
                // The currency pattern puts the local currency sign before both the positive and
                // the negative section. Negatives are shown in parentheses under a bracketed color
                // section.
                final String localMoneySign = ENativeMethods.getLocalCurrency();
                settings.setPattern(localMoneySign + "#,##0.00_);[红色](" + localMoneySign + "#,##0.00)");
                tracker.setStyle(this.mainControl, settings);
                return;
            }
            case 13: {
                // The accounting format is applied through SheetFormatAction with argument 0
                // instead of the settings tracker.
                SheetFormatAction sfa = new SheetFormatAction((SheetView) this.mainControl.getActiveView());
                sfa.applyAccountingFormat(0);
                return;
            }
            case 14: {
                FormatStateTracker tracker = new FormatStateTracker(this.mainControl);
                settings = tracker.getStyle(this.mainControl);
                settings.setType(4);
                // Codes 14 and 15 both use type 4 with the first and second date patterns. Code 16
                // uses type 5 with the third.
                settings.setPattern(FormatConstants.datePatterns[0]);
                tracker.setStyle(this.mainControl, settings);
                return;
            }
            case 15: {
                FormatStateTracker tracker = new FormatStateTracker(this.mainControl);
                settings = tracker.getStyle(this.mainControl);
                settings.setType(4);
                settings.setPattern(FormatConstants.datePatterns[1]);
                tracker.setStyle(this.mainControl, settings);
                return;
            }
            case 16: {
                FormatStateTracker tracker = new FormatStateTracker(this.mainControl);
                settings = tracker.getStyle(this.mainControl);
                settings.setType(5);
                settings.setPattern(FormatConstants.datePatterns[2]);
                tracker.setStyle(this.mainControl, settings);
                return;
            }
            case 17: {
                FormatStateTracker tracker = new FormatStateTracker(this.mainControl);
                settings = tracker.getStyle(this.mainControl);
                settings.setType(6);
                // With two decimals, 0.125 is shown as 12.50%.
                settings.setPattern("0.00%");
                tracker.setStyle(this.mainControl, settings);
                return;
            }
            case 18: {
                FormatStateTracker tracker = new FormatStateTracker(this.mainControl);
                settings = tracker.getStyle(this.mainControl);
                settings.setType(7);
                // With this fraction pattern, 2.5 is shown as 2 1/2.
                settings.setPattern("# ?/?");
                tracker.setStyle(this.mainControl, settings);
                return;
            }
            case 19: {
                FormatStateTracker tracker = new FormatStateTracker(this.mainControl);
                settings = tracker.getStyle(this.mainControl);
                settings.setType(8);
                settings.setPattern("0.00E+00");
                tracker.setStyle(this.mainControl, settings);
                return;
            }
            case 20: {
                FormatStateTracker tracker = new FormatStateTracker(this.mainControl);
                settings = tracker.getStyle(this.mainControl);
                settings.setType(9);
                // The "@" pattern marks the cells as text.
                settings.setPattern("@");
                tracker.setStyle(this.mainControl, settings);
                return;
            }
        }
    }
    
    /**
     * Inserts the summary function, through the selection's filter table when there is one.
     * 
     * @param funcName
     * @param calcType
     * @param includeTitle
     * @param nonContinuous
     */
    private void applyFilterCriteria(String funcName, boolean calcType, boolean includeTitle, boolean nonContinuous) {
        // The filter table is looked up before the selection list is read, and it is null unless
        // exactly one range is selected.
        SpreadsheetView tmpSheet = this.mainControl.getDocumentHolder().getDocument().getActiveSheet();
        AutoFilter autoFilter = findFilterForSelection(tmpSheet);
        Vector cRanges = tmpSheet.getActiveSheet().getSelectionList();
        // An empty selection list ends the call without inserting anything.
        if (cRanges != null && tmpSheet != null) {
			if (cRanges.size() == 0) {
				return;
			}
		}
		else {
			return;
		}
        // Only the first selected range decides whether the filter's total row contains the
        // selection.
        CellRange tRange = (CellRange) cRanges.get(0);
        if (autoFilter != null) {
            if (autoFilter.hasTotalRow()) {
                // The total row is the last row of the filter range across all its columns. A
                // filter over A1:D10 gives A10:D10.
                CellRange oriRange = autoFilter.getRange();
                CellRange oriDataRange = new CellRange(oriRange.getEndRow(), oriRange.getStartColumn(), oriRange.getEndRow(), oriRange.getEndColumn());

                // A plain total (calcType false) placed inside the total row goes to the shared
                // formula helper. Every other case with a total row goes to the filter's own
                // insertTotals.
                if (!calcType && oriDataRange.contains(tRange)) {
                    this.mainControl.formulaHelper.insertTotals(funcName, false, includeTitle, nonContinuous);
                } else {
                	autoFilter.insertTotals(funcName, calcType, includeTitle, nonContinuous);
                }
                return;
            }
            // A filter table without a total row always inserts through the filter, whatever
            // calcType is.
            autoFilter.insertTotals(funcName, calcType, includeTitle, nonContinuous);
        } else {
            // With no filter table under the selection, totals go through mainControl's formula
            // helper with all four arguments unchanged.
            this.mainControl.formulaHelper.insertTotals(funcName, calcType, includeTitle, nonContinuous);
        }
    }

    /**
     * Returns the filter table found by entry 10's manager at the bounds of the single selected
     * range. It returns null when there is no model, no manager, or not exactly one range.
     */
    public AutoFilter findFilterForSelection(final SpreadsheetView view) {
        SheetModel2 model = view.getActiveSheet();
        CellRange[] chosedRanges = null;
        if (model != null) {
            final CellRange[] cr = model.getSelectedRanges();
            chosedRanges = cr;
        }
        TableStyleManager manager = (TableStyleManager) view.findEntry(10);
        AutoFilter selectedFilter = null;
        // The lookup uses the full start and end rows and columns of that range, so a filter is
        // found only if the manager matches that whole area.
        if (manager != null && chosedRanges != null && 1 == chosedRanges.length) {
            selectedFilter = manager.findCellAt(model, 
            		chosedRanges[0].getStartRow(), chosedRanges[0].getStartColumn(), 
            		chosedRanges[0].getEndRow(), 
            		chosedRanges[0].getEndColumn());
        }
        return selectedFilter;
    }

}
