/*
 * Handles page-setup, margin, orientation, paper and print menu commands for the active text
 * editor. perform dispatches on the menu id and pushes every change through the editor's
 * controller as a Vector holding one TypedValueStore, which comes from a freshly built
 * PageSetupPanel. A selection index of -1 sends applyLayoutOption and printCurrentSelection down a
 * spreadsheet path. On that path, applyLayoutOption wraps the change in operation flag 9 and
 * restores the saved page setup afterwards. doSpecial and execute add a centre-of-view focus step
 * and a property-42 hook on top of the inherited dialog behaviour.
 */
package app.ui.menu2;

import app.attrs.BitMaskUtil;
import game.commonkit.ChartUtils;
import game.commonkit.DlgUtility;
import game.commonkit.ReflectUtil;
import emo.ebeans.EMenuItem;
import emo.file.print.PageSetup;
import emo.file.print.PrintController;
import emo.file.print.PrintDialog;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.LockedTextHelper;
import app.editor.input.MenuItemFactory;
import app.editor.input.PageSetupPanel;
import app.editor.input.RulerView;
import app.editor.input.SelectionUtil;
import app.editor.input.DocumentPane;
import app.shape.menu.FileDialogs;
import g.a9.d.print.PrintSettingsDialog;
import app.menu.PageSetupCommand;
import app.style2.TextEditUtil;
import app.about.TypedValueStore;

import app.sheet.border.PrintJobUtil;

import app.doc.api.control.DocumentController;
import app.api.editing.core.SheetContext;
import app.doc.model.DocumentModel;
import doc.edit.ShapeEditor;

import java.awt.Rectangle;
import java.util.Vector;

public class PrintMenuActions extends FileDialogs implements DocumentController {

    /**
     * Ends any active edit, then maps the centre of the visible rectangle to a model position. It
     * tries up to three position kinds until one gives something other than -1. If a parent layout
     * exists, that position is selected and its row is stored.
     */
    private void focusCurrentPage() {
        TextEditor activeSheet = EditorHelper.getActiveEditor(this.mainControl);
        if (activeSheet == null) {
            return;
        }
        if (activeSheet.isEditing()) {
            activeSheet.getController().setEditingState(activeSheet, false);
        }
        Rectangle viewport = activeSheet.getVisibleRect();
        // Look up the position at the centre of the view, falling back to other position kinds.
        long caret = activeSheet.viewToModel(0L, viewport.x + viewport.width / 2, viewport.y + viewport.height / 2);
        if (caret == -1L) {
            caret = activeSheet.viewToModel(3458764513820540928L, viewport.x + viewport.width / 2, viewport.y + viewport.height / 2);
        }
        if (caret == -1L) {
            caret = activeSheet.viewToModel(4611686018427387904L, viewport.x + viewport.width / 2, viewport.y + viewport.height / 2);
        }
        // Disabled-type editors also get menu flag 662 cleared and a scroll offset of -5.
        if (EditorHelper.isDisabledType(activeSheet)) {
            this.mainControl.getActionManager().setMenuFlag(662, false);
            this.mainControl.viewport.setScrollOffset(-5);
        }
        SheetContext layout = EditorHelper.getParentLayout(activeSheet);
        if (layout != null) {
            layout.selectCell(caret);
            // The row stored is SelectionUtil's index minus one, so an index of 3 sets row 2.
            int row = SelectionUtil.getIndexAt(activeSheet, caret) - 1;
            layout.setRowIndex(row);
            activeSheet.setLayoutChanged(true);
            this.mainControl.getSelectionState().refreshLayout(false, false);
        }
    }

    /**
     * Has two paths. With selection index -1, it builds row indexes from the sheet's selected
     * ranges and its resolved print range, then shows a print dialog. Otherwise it needs menu 9 to
     * be enabled, resets the editor, and opens a PageSetupPanel owned by this object only when
     * invertMode stays 0.
     */
    public void printCurrentSelection() {
        TextEditor activeSheet = EditorHelper.getActiveEditor(this.mainControl);
        if (activeSheet == null || !activeSheet.isEnabled()) {
            return;
        }
        if (this.mainControl.getSelectionState().selectionIndex == -1) {
            SpreadsheetView view = this.mainControl.getSheetTools().getSheetOperator().getActiveSheet();
            RulerView layout = (RulerView)EditorHelper.getParentLayout(activeSheet);
            if (layout != null) {
                int[] rows = layout.getRowIndexes(view.getSelectedRanges(), view.resolveRange(new PrintController(view.getPrinter().getPrintFormat(), 0)));
                // The print dialog class is loaded by name.
                PrintDialog dialog = (PrintDialog)ReflectUtil.newInstanceWithArgs("g.a4.f.b.h", view, rows);
                dialog.show(this.mainControl.getFrame(), false);
            }
            return;
        }
        if (!this.mainControl.getActionManager().isMenuEnabled(9)) {
            return;
        }
        EditorHelper.resetEditorStatue(activeSheet);
        int invertMode = 0;
        int mode = EditorHelper.getSelectionKind(activeSheet.getDocument());
        // Selection kinds 0 and 1 always open the panel. Other kinds open it only when
        // isValidRange accepts the range array built as {1, 0, end, start}.
        if (mode == 0 || mode == 1) {
            invertMode = 0;
        } else {
            DocumentModel doc = activeSheet.getDocument();
            long startModel = doc.getBoundary(0L);
            long endModel = doc.getBoundary(0L);
            long[] range = new long[]{1L, 0L, endModel, startModel};
            boolean hasRegion = SelectionUtil.isValidRange(activeSheet, mode, range);
            invertMode = hasRegion ? 0 : 1;
        }
        if (invertMode == 0) {
            PageSetupPanel dialog = new PageSetupPanel(activeSheet, this);
            dialog.execute(this.mainControl.getFrame());
        }
    }

    /**
     * Applies one layout action without a dialog round trip, except for actions 5, 6 and 7. It
     * loads the current range into a new panel, edits its settings according to the action, maps
     * the paper index, applies the settings as document attributes, and refreshes the view.
     */
    public void applyLayoutOption(int menuId, int action, int option, EMenuItem menuItem) {
        boolean overrideForChart = false;
        PageSetup tempSetup = null;
        SheetModel2 sheetModel = null;
        SpreadsheetView activeView = null;
        g.a4.f.b.h formatHelper = null;
        if (action == 0) {
            // The property is set only for the duration of printCurrentSelection and cleared right
            // after, so it is visible only to that call.
            this.mainControl.putProperty("printSetForLastPageMargin", Boolean.TRUE);
            this.printCurrentSelection();
            this.mainControl.putProperty("printSetForLastPageMargin", null);
            return;
        }
        TextEditor activeSheet = EditorHelper.getActiveEditor(this.mainControl);
        if (activeSheet == null || !activeSheet.isEnabled()) {
            return;
        }
        // On the spreadsheet path, action 6 is handed entirely to PageSetupCommand. Actions 13, 14
        // and 1000 or above also run PageSetupCommand, then keep the view, sheet model, page setup
        // and format helper so the format can be restored once the attributes are applied.
        if (this.mainControl.getSelectionState().selectionIndex == -1) {
            if (action == 6) {
                PageSetupCommand.applyPageOption(this.mainControl, action, option, menuItem);
                return;
            }
            if (action == 13 || action == 14 || action >= 1000) {
                overrideForChart = true;
                DocumentModel doc = activeSheet.getDocument();
                doc.setOperationFlag(9, true);
                PageSetupCommand.applyPageOption(this.mainControl, action, option, menuItem);
                activeView = this.mainControl.getSelectionState().sheetOperator.getActiveSheet();
                sheetModel = activeView.getActiveSheet();
                tempSetup = sheetModel.getPageSetup();
                formatHelper = new g.a4.f.b.h(activeView, activeView.getFirstCell());
            }
        }
        PageSetupPanel dialog = new PageSetupPanel(activeSheet, null);
        dialog.loadCurrentRange();
        TypedValueStore settings = dialog.getSettings();
        Vector<TypedValueStore> args = new Vector<TypedValueStore>();
        boolean isForChart = false;
        // Actions 5 and 6 show the dialog with the flags (false, true) and action 7 with (true,
        // false). Other actions set their values directly.
        if ((action == 5) || (action == 6)) {
            dialog.showDialog(this.mainControl.getFrame(), false, true);
        } else if (action == 7) {
            dialog.showDialog(this.mainControl.getFrame(), true, false);
        } else if ((action == 13) || (action == 14)) {
            isForChart = true;
            // action - 13 stores 0 in key 285 for action 13 and 1 for action 14. Menu 9/13 is
            // checked only for 13, and flag 844 is on only for 14. Keys 513 and 512 are read and
            // written back with the same values.
            boolean isPortrait = action == 13;
            settings.setGroupChanged(2, true);
            settings.setInt(285, action - 13);
            double width = settings.getDouble(513);
            double height = settings.getDouble(512);
            settings.setDouble(513, width);
            settings.setDouble(512, height);
            this.mainControl.getActionManager().setMenuChecked(9, 13, isPortrait);
            this.mainControl.getActionManager().setMenuFlag(844, !isPortrait);
        } else if (action >= 1000) {
            isForChart = true;
            // Action 1000 + n selects paper index n, so action 1003 selects index 3.
            this.setPaperIndex(settings, dialog, action - 1000);
        }
        // The stored paper index is passed through mapIndex before the attributes are applied;
        // cases 775 and 777 do the same.
        settings.setInt(257, dialog.mapIndex(settings.getInt(257)));
        // Only actions 13, 14 and 1000 or above reach this step. It zeroes key 266 and stores a
        // one-element string array under key 777.
        if (isForChart) {
            String[] sysName = new String[]{"\u6240\u9009\u8282"};
            settings.setInt(266, 0);
            settings.setObject(777, sysName);
        }
        args.add(settings);
        activeSheet.getController().applyDocAttributes(activeSheet, args);
        ChartUtils.refreshView(this.mainControl);
        // The order is: border lines updated, flag 9 cleared, format restored from the page setup
        // saved before the change, then the print job cleaned up for the saved view.
        if (overrideForChart) {
            PageSetupCommand.updateBorderLines(sheetModel);
            activeSheet.getDocument().setOperationFlag(9, false);
            formatHelper.restoreFormat(sheetModel, tempSetup);
            PrintJobUtil.cleanup(activeView);
        }
    }

    /*
     * 设置页边距。
     */
    public void setMargins(TypedValueStore s2, double top, double left, double bottom, double right) {
        // The inputs are centimetres and pass through float during conversion, so they keep only
        // float precision. They land in keys 514 to 517 in the order top, left, bottom, right,
        // with group 2 marked changed.
        top = (double)DlgUtility.fromCentimeters((float)top);
        left = (double)DlgUtility.fromCentimeters((float)left);
        bottom = (double)DlgUtility.fromCentimeters((float)bottom);
        right = (double)DlgUtility.fromCentimeters((float)right);
        s2.setGroupChanged(2, true);
        s2.setDouble(514, top);
        s2.setDouble(515, left);
        s2.setDouble(516, bottom);
        s2.setDouble(517, right);
    }

    /**
     * Loads the panel values into s2 and takes its size table. If key 257 already equals the
     * index, it returns without marking group 2. Otherwise it stores the mapped index and the size
     * pair, swapping the pair on orientation. With key 285 = 0 and defSize[index] = {a, b}, it
     * sets 512 = b and 513 = a; any other orientation gives 512 = a and 513 = b.
     */
    public void setPaperIndex(TypedValueStore s2, PageSetupPanel dialog, int index) {
        dialog.loadValues(s2, -1, 1);
        double[][] defSize = dialog.getSizes();
        if (s2.getInt(257) == index) {
            return;
        }
        s2.setGroupChanged(2, true);
        int newIndex = dialog.mapIndex(index);
        s2.setInt(257, newIndex);
        if (s2.getInt(285) == 0) {
            s2.setDouble(512, defSize[index][1]);
            s2.setDouble(513, defSize[index][0]);
        } else {
            s2.setDouble(512, defSize[index][0]);
            s2.setDouble(513, defSize[index][1]);
        }
    }

    /**
     * The lock is held around super.onClose only for a nonzero selection kind, but it is released
     * in every case before the controller state is reset with 0.
     */
    @Override
    public void onClose() {
        TextEditor activeSheet = EditorHelper.getActiveEditor(this.mainControl);
        EditorHelper.resetEditorStatue(activeSheet);
        if (EditorHelper.getSelectionKind(activeSheet.getDocument()) != 0) {
            LockedTextHelper.setLocked(true);
        }
        super.onClose();
        LockedTextHelper.setLocked(false);
        activeSheet.getController().resetState(activeSheet, 0);
    }

    @Override
    public Object execute(Object value, int property, int direction) {
        TextEditor activeSheet = EditorHelper.getActiveEditor(this.mainControl);
        if (property == 42) {
            if (direction == 0) {
                activeSheet.getController().applyDocAttributes(activeSheet, value);
                ((DocumentPane)activeSheet).getImeSecondary().setValue(42, value);
            }
            return null;
        }
        return super.execute(value, property, direction);
    }

    @Override
    public boolean perform(final int menuId, int action, EMenuItem menuItem, int subAction, int subArg) {
        final TextEditor activeSheet = EditorHelper.getActiveEditor(this.mainControl);
        if (activeSheet != null) {
            // An editor whose controller refuses check 2046 consumes the command with no effect.
            if (activeSheet.getController() != null && !activeSheet.getController().isAllowed(activeSheet, 2046)) {
                return true;
            }
        }
        Vector<TypedValueStore> args = new Vector();
        switch (menuId) {
            case 9: 
            case 844: {
                ShapeEditor sheet = ChartUtils.getSelectedChart(this.mainControl);
                // A ready selected chart commits its state before any page change is made.
                if (sheet != null && sheet.isReady()) {
                    sheet.commitState();
                }
                if (activeSheet != null) {
                    if (activeSheet instanceof DocumentPane) {
                        ((DocumentPane)activeSheet).setInputFlag(true);
                    }
                }
                // subAction 1 sets the grid flag and 2 sets the line flag, each true when subArg
                // is nonzero. subAction 3 and 4 set the X and Y scale, and anything else is passed
                // to applyLayoutOption as the action.
                if (subAction != 1) {
                    if (subAction != 2) {
                        if (subAction == 3 || subAction == 4) {
                            double value = MenuItemFactory.validateWithLimit(this.mainControl, menuId, menuItem, subAction, subArg);
                            String tmp = String.valueOf(value).trim();
                            // A NaN result from validation ends the command but still reports it
                            // as handled.
                            if (tmp.equals("NaN")) {
                                return true;
                            }
                            value = DlgUtility.toInternalUnit(this.mainControl, (float)value);
                            if (subAction == 3) {
                                activeSheet.getController().setScaleValue(activeSheet, (float)value);
                            } else {
                                activeSheet.getController().setScaleValueY(activeSheet, (float)value);
                            }
                        } else {
                            this.applyLayoutOption(menuId, subAction, subArg, menuItem);
                        }
                    } else {
                        activeSheet.getController().setLineFlag(activeSheet, subArg != 0);
                    }
                } else {
                    activeSheet.getController().setGridFlag(activeSheet, subArg != 0);
                }
                return true;
            }
            case 775: {
                if (activeSheet != null) {
                    if (activeSheet instanceof DocumentPane) {
                        ((DocumentPane)activeSheet).setInputFlag(true);
                    }
                }
                PageSetupPanel dialog = new PageSetupPanel(activeSheet, null);
                dialog.reloadSettings();
                TypedValueStore settings = dialog.getSettings();
                // The menu event is recorded before the settings are changed.
                this.mainControl.getActionManager().recordMenuEvent(menuId, subAction);
                // subActions 15 to 18 reload group 11 and mark group 4 changed. 15 sets key 271 to
                // 0. 16, 17 and 18 set 271 to 2 and key 274 to 2, 0 and 1 respectively. Any other
                // subAction reapplies the loaded settings with only the index mapped.
                if (subAction == 15) {
                    dialog.loadValues(settings, -1, 11);
                    settings.setGroupChanged(4, true);
                    settings.setInt(271, 0);
                } else if (subAction == 16) {
                    dialog.loadValues(settings, -1, 11);
                    settings.setGroupChanged(4, true);
                    settings.setInt(271, 2);
                    settings.setInt(274, 2);
                } else if (subAction == 17) {
                    dialog.loadValues(settings, -1, 11);
                    settings.setGroupChanged(4, true);
                    settings.setInt(271, 2);
                    settings.setInt(274, 0);
                } else if (subAction == 18) {
                    dialog.loadValues(settings, -1, 11);
                    settings.setGroupChanged(4, true);
                    settings.setInt(271, 2);
                    settings.setInt(274, 1);
                }
                settings.setInt(257, dialog.mapIndex(settings.getInt(257)));
                args.add(settings);
                activeSheet.getController().applyDocAttributes(activeSheet, args);
                return true;
            }
            case 777: {
                PageSetupPanel dialog = new PageSetupPanel(activeSheet, null);
                dialog.reloadSettings();
                TypedValueStore settings = dialog.getSettings();
                this.mainControl.getActionManager().recordMenuEvent(menuId, subAction);
                // Preset margins are given in centimetres as top, left, bottom, right. Presets 1
                // and 5 share 2.54/2.54/3.18/3.18 but force key 269 to 0 and 1 respectively,
                // marking group 3 only when the value actually flips.
                if (subAction == 1) {
                    this.setMargins(settings, 2.54, 2.54, 3.18, 3.18);
                    if (settings.getInt(269) == 1) {
                        settings.setGroupChanged(3, true);
                        settings.setInt(269, 0);
                    }
                } else if (subAction == 2) {
                    this.setMargins(settings, 1.27, 1.27, 1.27, 1.27);
                } else if (subAction == 3) {
                    this.setMargins(settings, 2.54, 2.54, 1.91, 1.91);
                } else if (subAction == 4) {
                    this.setMargins(settings, 2.54, 2.54, 5.08, 5.08);
                } else if (subAction == 5) {
                    this.setMargins(settings, 2.54, 2.54, 3.18, 3.18);
                    if (settings.getInt(269) == 0) {
                        settings.setGroupChanged(3, true);
                        settings.setInt(269, 1);
                    }
                }
                settings.setInt(257, dialog.mapIndex(settings.getInt(257)));
                args.add(settings);
                activeSheet.getController().applyDocAttributes(activeSheet, args);
                return true;
            }
            // Saves the editor's position, opens the print settings dialog, then writes the
            // position back. The position is reset to 0 when its type bits match the constant
            // below.
            case 1081: {
                long currentPos = activeSheet.getPositionHolder().getSavedPosition();
                final PrintController controller = new PrintController(this.mainControl, this.mainControl.printInfo);
                new PrintSettingsDialog(this.mainControl, controller, this.mainControl.frame, true);
                long positionType = BitMaskUtil.getTypeBits(currentPos);
                if (positionType == 5764607523034234880L) {
                    currentPos = 0L;
                }
                activeSheet.getPositionHolder().setSavedPosition(currentPos);
                return true;
            }
        }
        return false;
    }

    @Override
    public Object doSpecial(int option, int subArg, Object args) {
        switch (option) {
            case 13: {
                this.focusCurrentPage();
                return this;
            }
        }
        return null;
    }
}
