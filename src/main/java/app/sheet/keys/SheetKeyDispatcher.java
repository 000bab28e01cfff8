/*
 * Turns AWT key presses and numeric command codes into spreadsheet actions on the sheet view that
 * owns the focused component. dispatchKeyEvent filters key events and packs each key code and its
 * modifier mask into one integer. It passes that integer and the event time to handleCommand,
 * while dispatchCommand enters handleCommand directly with a ready-made code. handleCommand walks
 * up the component tree to find the SheetView and classify the focus context, then a large switch
 * runs the action, mostly through KeyActions, and returns true only when the event counts as
 * handled. isReservedKey answers a separate question about reserved shortcuts, and
 * evaluateFormulaCell computes a typed formula in place for one switch branch.
 */
package app.sheet.keys;

import application.IApplication;

import emo.chart.control.ChartControl;
import emo.chart.control.ChartEditor;
import game.commonkit.ChartUtils;
import game.commonkit.SheetUtils;
import emo.doors.CellRange;
import emo.doors.DoorsObject;
import emo.interfaces.spreadsheet.CellData;
import emo.interfaces.spreadsheet.Formula;
import emo.interfaces.spreadsheet.ObjectView;
import emo.interfaces.spreadsheet.SheetCommands;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.EditHintController;
import emo.spreadsheet.SheetOps;
import emo.system.AppContext2;
import emo.system.DocumentFrame;
import emo.system.MessageBox;
import emo.system.ShapeContextMenu;

import app.control.form.FormControl;
import app.data.region.RegionFinder;
import app.chart.data.ChartObject;
import app.format2.DataSeries;
import app.embed.EmbeddedPicture;
import app.render.field.FieldObject;
import app.view.text.caret.CaretState;
import app.doc.model.TextRun;
import app.sheet.edit2.RefCache;
import app.sheet.edit.CellEditController;
import app.sheet.edit.SheetUtil;
import app.text.layout.CellEditor2;
import app.sheet.editor.field.FieldCellHelper;
import app.chart.interaction.EmbeddedShapeView;
import formula.eval.CellEvaluator;
import formula.eval.FormulaFormatter;
import emo.interfaces.spreadsheet.CellArea;
import sheet.formula.text.FormulaUtil;
import app.sheet.formula.model.token.ArrayValue;
import sheet.formula.text.token.FormulaToken;
import app.search.FindReplace;
import app.sheet.tools.search.VisibleCellSelector;
import app.dropdown.FormulaBar;
import app.dropdown.MultiLineText;
import app.outline.bar.OutlineController;
import app.sheet.view.SheetView;
import app.sheet.border.BorderCommand;
import app.attrs.RowSpanElement;
import app.doc.util.TextEditor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import vba.office.AbstractApplication;
import vba.office.ApplicationFactory;

/**
 * KEY event dispatcher.
 */
public class SheetKeyDispatcher {

    /**
     * Returns true and consumes the event only when handleCommand handled it. Popup keys and
     * Alt+Down are acted on but still return false, so other listeners also see them.
     */
    public static boolean dispatchKeyEvent(AppContext2 appCtx, KeyEvent evt,
                                            Object target) {
        int id = evt.getKeyCode();
        // Capping at 255 keeps the key code in the low byte of the packed command, which
        // handleCommand reads back with a byte cast.
        if (id > 0xff) {
            // only key codes up to 255 are mapped to commands
            return false;
        }

        // Only key presses are mapped, plus Escape arriving as a typed event. Releases and other
        // typed events fall through to return false.
        if (evt.getID()==java.awt.event.KeyEvent.KEY_PRESSED ||
                (id == 27 && evt.getID() == java.awt.event.KeyEvent.KEY_TYPED)) {
            boolean isShift = false;
            boolean isCtrl = false;
            boolean isAlt = false;
            // These are the older InputEvent masks from getModifiers: Shift is 1, Ctrl is 2, Meta
            // is 4 and Alt is 8, and the same mask is later shifted into bits 8 and up of the
            // packed code.
            if ((evt.getModifiers() & KeyEvent.SHIFT_MASK) != 0) {
                isShift = true;
            }
            if ((evt.getModifiers() & KeyEvent.CTRL_MASK) != 0) {
                isCtrl = true;
            }
            if ((evt.getModifiers() & KeyEvent.ALT_MASK) != 0) {
                isAlt = true;
            }
            // plain navigation keys go to an open popup first
            if (!isShift && !isCtrl && !isAlt && (id == 40 || id == 38 || id == 36 || id == 35
                    || id == 33 || id == 34 || id == 9 || id == 27 || id == 10) && appCtx.commands.isPopupVisible()) {
                // The listed codes are the AWT values for down, up, home, end, page up, page down,
                // tab, escape and enter. The popup gets the event, but it is not consumed here.
                appCtx.commands.handlePopupKey(evt);
            }
            else if (isAlt == true && id == KeyEvent.VK_DOWN) {
                // Alt+Down starts a batch on the commands object instead of reaching the command
                // table, and the method still returns false.
                appCtx.commands.beginBatch();
            }
            else if (handleCommand(appCtx, (Component) target, id + 0x1000 + (evt.getModifiers()<< 8), evt.getWhen())) {
                // The packed code is the key code plus 0x1000 plus the modifier mask shifted left
                // by 8. Shift+Left gives 37 + 4096 + 256 = 4389, the value the switch cases match.
                evt.consume();
                return true;
            }
        }

        return false;
    }

    /**
     * Swaps left and right arrows in a packed code when the view is mirrored, by rewriting its low
     * bits. Right (0x27) is tested first because its bits contain those of left (0x25): 4135
     * (0x1027) becomes 4133 (0x1025), and 4133 becomes 4135. Codes for a view that is not mirrored
     * come back unchanged. Callers pass only left or right arrow codes, since any other code
     * sharing these bits would be rewritten too.
     */
    private static int flipArrowKeyForRtl(int keyCode, SheetView view) {
        if (view.isMirrored()) {
            if ((keyCode & 0x27) == 0x27) {
                keyCode = (keyCode & ~0x27) | 0x25;
            } else if ((keyCode & 0x25) == 0x25) {
                keyCode = (keyCode & ~0x25) | 0x27;
            }
        }
        return keyCode;
    }

    /**
     * Runs a command code that did not come from a key event. The event time passed on is 0, and
     * the timed branches receive it unchanged.
     */
    public static boolean dispatchCommand(AppContext2 appCtx,
                                           Component component, int command) {
        return handleCommand(appCtx, component, command, 0);
    }

    /**
     * Finds the owning SheetView and a context type, then runs the matching action. cmdType is 1
     * when the view's workbook state holds a workbook, 2 with the instant bar open, 3 for plain
     * sheet focus, 4 for an embedded shape and 5 when focus is inside a descendant of the view or
     * a MultiLineText. A context of 0 or a missing view handles nothing. Most branches act only
     * for certain context types, or only when the component is the view itself.
     */
    private static boolean handleCommand(AppContext2 appCtx, Component component,
                                          int command, long when) {

        int cmdType = 0;
        Component search = component;
        SheetView view = null;
        // Walks from the component up through its parents. The first SheetView ends the walk, and
        // it classifies the context only if no shape or text component set cmdType earlier.
        while (search != null) {
            if (search instanceof SheetView) {
                view = (SheetView) search;
                if (cmdType == 0) {
                    if (search == component) {
                        // Classification for the view itself: 1 if the workbook state holds a
                        // workbook, otherwise 2 with the instant bar open, otherwise 3.
                        cmdType = (view.getAppContext().getWorkbookState().workbook != null) ? 1 :
                                view.hasInstantBarOpen() ? 2 : 3;
                        // An open instant bar whose active editor is a chart editor is treated as
                        // plain sheet focus.
                        if(view.hasInstantBarOpen()&&view.getActiveEditor()!=null&&view.getActiveEditor() instanceof ChartEditor){
                            cmdType = 3;
                        }
                    } else {
                        // The SheetView is an ancestor of the focused component, for example of an
                        // editor nested inside it.
                        cmdType = 5;
                    }
                }
                break;
            } else if (search instanceof EmbeddedShapeView) {
                // An embedded shape counts as sheet focus (3) when its parent view has a selected
                // chart control with a fill mode of zero or more. Otherwise it stays 4.
                cmdType = 4;
                Container parent = search.getParent();
                if (parent instanceof SheetView) {
                    SheetView sheetView = (SheetView) parent;
                    ChartControl ctrl = (ChartControl) ChartUtils.findSelectedChart(sheetView.getAppContext(), false, false);
                    if (ctrl != null && ctrl.getFillMode() >= 0) {
                        cmdType = 3;
                    }
                }
            }
            // A MultiLineText forces type 5, even over a shape seen below it, and supplies the
            // active sheet view when none was found yet. The walk continues, so a SheetView
            // ancestor can still replace that view while type 5 is kept.
            if (search instanceof MultiLineText) {
                cmdType = 5;
                if (view == null) {
                    view = (SheetView) appCtx.getActiveSheetView();
                }
            }
            search = search.getParent();
        }

        // Nothing below runs without both a context type and a view, so later uses of view rely on
        // this check.
        if (cmdType != 0 && view != null) {

            // Only codes 4467, 4215, 4471 and 2680 pass this gate. Every other code returns false
            // unconsumed while the selection holds an object.
            if (view.getCurrentSelection().getSelectedItem() != null &&
                    command != 4467 && command != 4215 &&
                    command != 4471 && command != 2680) {
                // while an object is selected only a few commands pass through
                return false;
            }

            // Bit 0x100 is the Shift mask in a packed key code, and the byte cast recovers the
            // key: 4389 (0x1125) casts to 37, the left arrow. Shifted navigation keys sent by the
            // view itself set flag 0x100 on it before the switch runs.
            if ((command & 0x0100) != 0) {
                switch ((byte) command) {
                    case KeyEvent.VK_LEFT:
                    case KeyEvent.VK_UP:
                    case KeyEvent.VK_RIGHT:
                    case KeyEvent.VK_DOWN:
                    case KeyEvent.VK_HOME:
                    case KeyEvent.VK_END:
                    case KeyEvent.VK_PAGE_UP:
                    case KeyEvent.VK_PAGE_DOWN:
                        if (component == view) {
                            view.setFlags(0x0100);
                        }
                        break;
                }
            }

            // Each case either returns directly or breaks to the shared selection-shift tail after
            // the switch. Several arrow cases fall through on purpose after the right-to-left
            // flip.
            switch (command) {
                case 120:
                case 376:
                case 2680:
                case 4216:
                    // Sheet focus shows a menu and consumes the key. The other contexts may
                    // evaluate the edited formula, but they return false and leave the key
                    // unconsumed.
                    if (cmdType == 3) {
                        KeyActions.showMenu(view,command);
                        return true;
                    }
                    if (cmdType == 2 || (cmdType == 5 && view != null && view.hasInstantBarOpen())) {
                        evaluateFormulaCell(view);
                    }
                    return false;
                case 369:
                case 847:
                    // Reference mode and any context other than sheet focus leave the key
                    // unhandled. The same two guards open most of the formatting cases below.
                    if (view.getAppContext().isReferenceMode()) {
                        return false;
                    }
                    if (cmdType != 3) {
                        return false;
                    }
                    KeyActions.editComment(view,command);
                    return true;
                case 545:
                    // Codes 545 and 546 run with no context or focus check. Code 546 goes through
                    // the timed runner with time 0 instead of an event time.
                    KeyActions.runCommand(view,command);
                    return true;
                case 546:
                    KeyActions.runTimedCommand(view,command,0L);
                    return true;
                case 558:
                case 622:
                    // Clearing the code makes the shared tail call shiftSelection with false and a
                    // step of 0.
                    command = 0;
                    break;
                case 559:
                case 603:
                case 604:
                case 605:
                case 618:
                case 623:
                case 859:
                case 860:
                case 861:
                case 4920:
                    if (view.getAppContext().isReferenceMode()) {
                        return false;
                    }
                    if (cmdType != 3) {
                        return false;
                    }
                    KeyActions.applyStyle(view,command);
                    // The view is repainted right after the style change so it shows at once.
                    view.repaint();
                    return true;
                case 566:
                    if(view.getAppContext().isReferenceMode()){
                        return false;
                    }
                    // The selection-state button is reset when option 360 is on or option 361 is
                    // not 0xffff. This happens before the context check, so it also happens when
                    // the method then returns false.
                    if(view.getAppContext().getOptions().isEnabled(360)
                            || view.getAppContext().getOptions().getInt(361)!=0xffff)
                        view.getAppContext().getSelectionState().resetButton();

                    // Handled only for sheet, shape or nested focus, with the instant bar closed
                    // and no cell edit in progress.
                    if ((cmdType != 3 && cmdType != 4 && cmdType != 5) || view.hasInstantBarOpen() || view.isEditing()) {
                        return false;
                    }
                    if(view.getAppContext().getMode()==2)//mode:1编辑mode:2输入
                    {
                        view.getAppContext().setInputText("");
                    }
                    view.refresh();
                    return true;
                case 571:
                case 827:
                case 2109:
                    // The split toggles only for sheet focus or an open instant bar. False is
                    // returned either way, so this branch never consumes the key.
                    if(cmdType == 3 || view.hasInstantBarOpen()){
                        KeyActions.toggleSplit(view,command);
                    }
                    return false;
                case 704: {
                    if (cmdType == 3) {
                        // The new grid state is the inverse of the edit target's current one. It
                        // is written to options 251 and 595 and to toolbar 14 so they stay in
                        // step, then the view is refreshed and any cell edit and overlay are
                        // dropped.
                        boolean value = !view.getEditTarget().isGridVisible();
                        appCtx.getOptions().setState(251, value);
                        appCtx.toolBars.setVisible(14, value);
                        appCtx.getOptions().setState(595, value);
                        appCtx.getViewManager().refreshView(appCtx, value);
                        view.cancelEdit();
                        view.clearOverlay();
                        view.repaint();
                        return true;
                    }
                    return false;
                }
                case 813:
                case 823:
                    if(view.getAppContext().isReferenceMode()){
                        return false;
                    }
                    if (cmdType != 3) {
                        return false;
                    }
                    new BorderCommand().applyBorderToSheet(appCtx,
                            ((byte) command) == 55 ? 10 : 0, null, true);
                    return true;
                case 817:
                case 818:
                case 819:
                case 820:
                case 821:
                case 822:
                case 960:
                    if(view.getAppContext().isReferenceMode()){
                        return false;
                    }
                    if (cmdType != 3) {
                        return false;
                    }
                    KeyActions.applyNumberFormat(view,command);
                    return true;
                case 853: {
                    SheetCommands commands = appCtx.commands;
                    // appCtx.commands is cast to FormulaBar to toggle its expanded state, and the
                    // key still returns false.
                    if (commands != null) {
                        ((FormulaBar) commands).toggleExpanded();
                    }
                    return false;
                }
                case 2597:
                case 2599:
                    // These codes keep their value and break to the shared tail, which turns the
                    // low byte into a step. 2597 (0xA25) ends in 37 and steps -1, and 2599 (0xA27)
                    // ends in 39 and steps +1.
                    break;
                case 4105:
                case 4106:
                case 4361:
                case 4362:
                case 4618:
                case 4874:
                    // With the 0x1000 packing these are Tab (low byte 9) and Enter (low byte 10)
                    // with various modifiers. They act only when the view itself sent the key.
                    if (component == view) {
                        KeyActions.moveAfterInput(view,command);
                        return true;
                    }
                    return false;
                case 4123: {
                    if (component == view) {
                        AppContext2 ctx = view.getAppContext();
                        int status = view.getStatus();

                        // The ternary binds last, so isFormatbar is false only when the context is
                        // not editing, not in reference mode and the view status is -1. In every
                        // other case it is true, and only the false case leaves full screen below.
                        boolean isFormatbar = !ctx.isEditing() &&
                                !ctx.isReferenceMode() && status == -1 ? false : true;

                        // Reference-mode selection is cancelled before the editor is cleaned up.
                        // Then any active view mode is reset and the hover state refreshed.
                        if (ctx.isReferenceMode()) {
                            ctx.cancelSelection(view, 1);
                        }
                        view.cleanupEditor();
                        if (view.isModeActive()) {
                            view.resetMode();
                            view.updateHoverState();
                        }
                        SheetModel2 ge = view.getEditTarget();
                        // The sheet's change listener is cast to EditHintController and disposed.
                        // A null listener is skipped.
                        EditHintController helper = (EditHintController) ge.getSheet().getChangeListener();
                        if (helper != null) {
                            helper.dispose();
                        }
                        if(ctx.getMode()!=0){
                            ctx.setInputText("");
                        }
                        // leave the full screen view
                        if(!isFormatbar){
                            // The full-screen exit depends on the frame. A DocumentFrame switches
                            // view mode to 0; otherwise the application object chosen by the
                            // environment mode hides its current full-screen type.
                            if ((appCtx.getFrame() instanceof DocumentFrame)) {
                                appCtx.setViewMode(0);
                            } else {
                                if (appCtx.getEnvironment().isExcelMode()) {
                                    AbstractApplication application = ApplicationFactory.getExcelApp(appCtx);
                                    application.setFullScreenVisible(application.getFullScreentType(), false);
                                } else {
                                    IApplication officeApp = application.ApplicationFactory.getApplication(appCtx);
                                    officeApp.setFullScreenVisible(officeApp.getFullScreentType(), false);
                                }
                            }
                        }
                        return true;
                    }
                    return false;
                }
                case 4129:
                case 4385:
                case 4641:
                case 4897:
                case 6177:
                case 6433:
                    // Page Up variants (low byte 0x21) with Shift, Ctrl, Alt and their
                    // combinations run at once. In input mode the input text is cleared first.
                    if (component == view) {
                        if(view.getAppContext().getMode()==2)//mode:1编辑mode:2输入
                        {
                            view.getAppContext().setInputText("");
                        }
                        KeyActions.runCommand(view,command);
                        return true;
                    }
                    return false;
                case 4130:
                case 4386:
                case 4642:
                case 4898:
                case 6178:
                case 6434:
                    // Page Down variants (low byte 0x22) go to the timed runner with the event
                    // time, which is 0 when entered through dispatchCommand.
                    if (component == view) {
                        if(view.getAppContext().getMode()==2)//mode:1编辑mode:2输入
                        {
                            view.getAppContext().setInputText("");
                        }
                        KeyActions.runTimedCommand(view,command,when);
                        return true;
                    }
                    return false;
                case 4131:
                case 4387:
                case 4643:
                case 4899:
                    if (component == view) {
                        // End variants (low byte 0x23) also receive the event time. The Home
                        // variants below do not.
                        KeyActions.handleEnd(view,command,when);
                        return true;
                    }
                    return false;
                case 4132:
                case 4388:
                case 4644:
                case 4900:
                    if (component == view) {
                        KeyActions.handleHome(view,command);
                        return true;
                    }
                    return false;
                case 4133:
                case 4135:
                case 4389:
                case 4391:
                    // Left and right variants are mirrored for right-to-left views and then fall
                    // through, while up and down variants skip the flip. Unlike most keys here,
                    // these move the selection whatever component sent them.
                    command = flipArrowKeyForRtl(command, view);
                case 4134:
                case 4136:
                case 4390:
                case 4392:
                    KeyActions.moveSelection(view,command);
                    return true;
                case 4209:
                    if (component == view) {
                        KeyActions.clearSelectedText(view);
                        if(view.getAppContext().getMode()==2)//mode:1编辑mode:2输入
                        {
                            view.getAppContext().setInputText("");
                        }
                        return true;
                    }
                    return false;
                case 4211:
                    if (view == component) {
                        // A filter is initialised on the sheet only while the instant bar is
                        // closed. The editor is activated either way.
                        if (!view.hasInstantBarOpen()) {
                            view.getSheet().initFilter();
                        }
                        if(view.getAppContext().getMode()==2)//mode:1编辑mode:2输入
                        {
                            view.getAppContext().setInputText("");
                        }
                        EditActions.activateEditor(view);
                        // The app context is cast to CellEditController to read its status bar.
                        // Focus returns to the view unless the bar shows exactly the edit label
                        // compared here.
                        if (!((CellEditController) view.getAppContext()).statusBar.getText().equals(" 编辑")) {
                            view.requestFocus();
                        }
                        return true;
                    }
                    return false;
                case 4213:
                case 4469: {
                    if (view == component) {
                        if(view.getAppContext().getMode()==2)//mode:1编辑mode:2输入
                        {
                            view.getAppContext().setInputText("");
                        }
                        // Auto-switch is forced on only for the pane switch and then restored, so
                        // the user's setting is the same afterwards.
                        boolean value = view.getAppContext().isAutoSwitch();
                        view.getAppContext().setAutoSwitch(true);
                        KeyActions.switchPane(view,command);
                        view.getAppContext().setAutoSwitch(value);
                        return true;
                    }
                    return false;
                }
                case 4215:
                case 4471: {
                    if (view == component) {
                        // Command mode turns on for 4471, which has the Shift bit 0x100 set, and
                        // off for 4215, which lacks it.
                        view.getAppContext().setCommandMode((command & 0x100) != 0);
                        return true;
                    }
                    return false;
                }
                case 4218:
                case 6256: {
                    // The wizard needs a closed instant bar and no reference mode. The
                    // chart-key-disabled flag blocks only 4218, never 6256.
                    if (!view.hasInstantBarOpen() && !view.getAppContext().isReferenceMode()
                            && (!view.isChartKeyDisabled() || command != 4218)) {
                        // A read-only sheet, or for 6256 a chart-restricted edit target, shows a
                        // message and leaves the key unconsumed.
                        if(view.getSheet().isReadOnlySheet()){
                            MessageBox.show("w10454");
                            return false;
                        }
                        if (command == 6256 && view.getEditTarget().isChartRestricted()) {
                            MessageBox.show("w11393");
                            return false;
                        }
                        // More than one selected sheet index, or a row count above 65536, stops
                        // the wizard silently.
                        int[] number1 = view.getSheet().getSelectionIndexes();
                        if(number1!=null&&number1.length>1){
                            return false;
                        }
                        int n= view.getEditTarget().getRowCount();
                        if (n>65536) {
                            return false;
                        }
                        // 4218 opens the wizard with a last argument of 2, and 6256 with 0.
                        emo.chart.dialog.wizard.ChartHelper.showWizard(view.getAppContext(),
                                view.getEditTarget(), 0, 0, command == 4218 ? 2 : 0);
                        return true;
                    }
                    return false;
                }
                case 4223:
                case 4735:
                    if (component == view) {
                        KeyActions.deleteContents(view,command);
                        if(view.getAppContext().getMode()==2)//mode:1编辑mode:2输入
                        {
                            view.getAppContext().setInputText("");
                        }
                        return true;
                    }
                    return false;
                case 4360:
                    if (view.getAppContext().isReferenceMode()) {
                        return false;
                    }
                    if (cmdType != 3) {
                        return false;
                    }
                    KeyActions.collapseSelection(view);
                    return true;
                case 4384:
                    if (cmdType == 3) {
                        // Row selection here, and column selection in the branch below, act for
                        // sheet focus whatever component sent the key.
                        view.getSelectionHandler().selectActiveRow();
                        return true;
                    }
                    return false;
                case 4467:
                    if (view == component) {
                        if(view.getAppContext().getMode()==2)//mode:1编辑mode:2输入
                        {
                            view.getAppContext().setInputText("");
                        }
                        FindReplace.findNext(view);
                        return true;
                    }
                    return false;
                case 4473: {
                    if (cmdType == 3) {
                        // The value from getColumnStart is clamped between getPaneStartRow and
                        // getRowPosition. The value from getColumnCount is clamped between
                        // getRowPadding and getColumnPosition.
                        int gridIndex = view.getGridIndex();
                        int row = view.getPaneStartRow(gridIndex);
                        int rowNum = view.getRowPadding(gridIndex);
                        int col = view.getRowPosition(gridIndex);
                        int colNum = view.getColumnPosition(gridIndex);
                        int activeRow = view.getColumnStart();
                        int activeCol = view.getColumnCount();
                        int begin = activeRow;
                        int end = activeCol;
                        // clamp the active cell into the visible area
                        if (begin < row) {
                            begin = row;
                        } else if (begin > col) {
                            begin = col;
                        }

                        if (end < rowNum) {
                            end = rowNum;
                        } else if (end > colNum) {
                            end = colNum;
                        }

                        Rectangle rect = view.getCellBounds(begin, end);
                        // The click point is the bottom-right corner of the clamped cell: bounds
                        // at x 100, width 64, y 40, height 20 give (164, 60).
                        int x = rect.x + rect.width;
                        int y = rect.y + rect.height;

                        // handleClick gets the unclamped active values together with the clamped
                        // cell's corner point, and the cursor is reset to the default afterwards.
                        view.handleClick(activeRow, activeCol, x, y);
                        view.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                        return true;
                    }
                    // With the instant bar open the key is consumed and nothing else happens. A
                    // MultiLineText instead shows the shape context menu at its own location.
                    if (cmdType == 2) {
                        return true;
                    }
                    if(component instanceof MultiLineText){
                        new ShapeContextMenu(appCtx).showAt(14,component,component.getX(),component.getY());
                        return true;
                    }
                    return false;
                }
                case 4616:
                    if (view.getAppContext().isReferenceMode()) {
                        return false;
                    }
                    if (view == component) {
                        KeyActions.scrollToActiveCell(view);
                        return true;
                    }
                    return false;
                case 4640:
                    if (cmdType == 3) {
                        view.getSelectionHandler().selectActiveColumn();
                        return true;
                    }
                    return false;
                case 4645:
                case 4647:
                case 4901:
                case 4903:
                    // Ctrl and Ctrl+Shift arrow codes (modifier 2 or 3, low byte 0x25 to 0x28)
                    // flip left and right for mirrored views. They then extend the selection only
                    // when the view sent the key.
                    command = flipArrowKeyForRtl(command, view);
                case 4646:
                case 4648:
                case 4902:
                case 4904:
                    if (component == view) {
                        KeyActions.extendSelection(view,command);
                        if(view.getAppContext().getMode()==2)//mode:1编辑mode:2输入
                        {
                            view.getAppContext().setInputText("");
                        }
                        return true;
                    }
                    return false;
                case 4661:
                    if (view.getAppContext().isReferenceMode()) {
                        return false;
                    }
                    if (cmdType != 3) {
                        return false;
                    }
                    KeyActions.toggleStrikethrough(view);
                    return true;
                case 4664: {
                    if (component == view) {
                        SheetModel2 model = view.getEditTarget();
                        if (model == null) {
                            return true;
                        }
                        // Operation slot 20 is read as an OutlineController and may be empty. A
                        // null model or controller still consumes the key.
                        OutlineController outline = (OutlineController) model.getOperations(20);
                        if (outline != null) {
                            outline.toggleSymbols(view);
                        }
                        return true;
                    }
                    return false;
                }
                case 4697:
                    if (view == component && !view.hasInstantBarOpen()) {
                        view.getSheet().initFilter();
                        return true;
                    }
                    return false;
                case 4830:
                case 5086: {
                    if (view.getAppContext().isReferenceMode()) {
                        return false;
                    }
                    if (cmdType != 3) {
                        return false;
                    }
                    SheetModel2 model = view.getEditTarget();
                    // Fills the active cell from the cell above. Reference mode or any context but
                    // sheet focus returns false; past that, the key is always consumed, even when
                    // nothing is copied.
                    int row = model.getActiveRow();
                    int col = model.getActiveColumn();
                    CellRange merged = SheetUtil.findMergedRange(model, row, col);
                    HashMap areas = RefCache.getAreas(model.getSheetContext().getAreaTable(),
                            model.getSheetContext().getSheetIndex(), model.getRowCount());
                    // Area checks are strict on the top and left edges. For an area with top 2 and
                    // left 1, row 3 column 2 is blocked with a message, while row 2 is not.
                    if (areas.size() > 0) {
                        Iterator iterator = areas.entrySet().iterator();
                        while (iterator.hasNext()) {
                            CellArea area = (CellArea) ((Map.Entry) iterator.next()).getValue();
                            if (row > area.getTop() && row <= area.getBottom()
                                    && col > area.getLeft() && col <= area.getRight()) {
                                MessageBox.show("w10013");
                                return true;
                            }
                        }
                    }
                    // A non-null value of kind 20 at the active cell ends the command with nothing
                    // copied.
                    if (model.getSheet().getCellValue(model, new CellRange(row, col, row, col), 20) != null) {
                        return true;
                    }
                    // Inside a merged block the work starts from the block's top row.
                    if (merged != null) {
                        row = merged.getStartRow();
                    }
                    // the source is the cell above, or the top of its merged block
                    int sourceRow = row - 1;
                    // When the row above belongs to a merged block, that block's top row is the
                    // source. Otherwise the source is one row up, which is -1 on the first row.
                    if (row >= 1) {
                        CellRange above = SheetUtil.findMergedRange(model, row - 1, col);
                        if (above != null) {
                            sourceRow = above.getStartRow();
                        }
                    }
                    if (row >= 0) {
                        SpreadsheetView sheet = view.getSheet();
                        Object source = model.getCellObject(sourceRow, col);
                        // Objects at the source are copied as objects, never as text. Pictures and
                        // charts go through applyValue, fields are applied only when exactly one
                        // sheet is selected, and data series are consumed without change.
                        if (sourceRow >= 0) {
                            if (source instanceof EmbeddedPicture || source instanceof ChartObject) {
                                CellData data = row > 0 ? model.getCellData(row - 1, col) : null;
                                if (data != null) {
                                    ((DoorsObject) data).getDoorsObjectType();
                                }
                                sheet.applyValue(sheet.getSelectedCells(), row, col, source);
                                return true;
                            }
                            if (source instanceof FormControl) {
                                // Form controls get prepareControlCopy before the same applyValue
                                // call used for pictures and charts.
                                SheetOps.prepareControlCopy();
                                sheet.applyValue(sheet.getSelectedCells(), row, col, source);
                                return true;
                            }
                            if (source instanceof FieldObject) {
                                SheetModel2[] sheets = sheet.getSelectedCells();
                                if (sheets != null && sheets.length == 1) {
                                    for (int k = 0; k < sheets.length; k++) {
                                        // Each selected sheet's field helper comes from operation
                                        // slot 22 and is created for that sheet when the slot is
                                        // empty.
                                        FieldCellHelper fieldHelper = (FieldCellHelper) sheets[k].getOperations(22);
                                        if (fieldHelper == null) {
                                            fieldHelper = new FieldCellHelper(sheets[k]);
                                        }
                                        fieldHelper.applyField(row, col, (FieldObject) source);
                                    }
                                    return true;
                                }
                                return true;
                            }
                            if (source instanceof DataSeries) {
                                return true;
                            }
                        }
                        Object value;
                        // 4830 copies the displayed content one row up, or the active cell's own
                        // content on row 0. 5086 reads the stored value one row up through
                        // getCellValue.
                        if (command == 4830) {
                            value = row > 0 ? view.getCellContent(row - 1, col) : view.getCellContent(row, col);
                            if (value instanceof RowSpanElement) {
                                value = SheetUtils.getTrimmedText((RowSpanElement) value);
                            } else if (value instanceof Formula) {
                                Formula formula = (Formula) value;
                                String text;
                                // Formulas are turned back into text relative to the row above, so
                                // references read as they did there. Kind 2 is formatted from its
                                // token list.
                                if (formula.getKind() == 2) {
                                    text = FormulaFormatter.toTextFromTokens(formula.getItems(), model, row - 1, col);
                                } else {
                                    text = FormulaFormatter.toText(formula, model, row - 1, col);
                                    if (formula.getKind() == 3) {
                                        // For kind 3 the text runs from the '{' up to, but not
                                        // including, the '}', and the brace becomes '='. A
                                        // formatted '{SUM(A1)}' yields '=SUM(A1)'.
                                        text = text.substring(text.indexOf(123), text.indexOf(125)).replace('{', '=');
                                    }
                                }
                                // The formula path opens the editor without a mouse event, inserts
                                // the text and returns straight after placing the caret.
                                view.startEditing(row, col, null);
                                ObjectView editor = view.getAppContext().getCellEditor();
                                if (editor instanceof CellEditor2) {
                                    ((CellEditor2) editor).insertText(text);
                                    TextEditor textEditor = (TextEditor) ((CellEditor2) editor).getComponent();
                                    CaretState caret = textEditor.getCaret();
                                    long offset = textEditor.getDocument().getModel().offsetOf(caret);
                                    // The caret goes one position before where insertion left it
                                    // and is made visible.
                                    textEditor.getCaret().setPosition(offset - 1L);
                                    textEditor.getCaret().setVisibleFlag(true);
                                }
                                return true;
                            }
                        } else {
                            value = SheetUtils.getCellValue(model, row - 1, col);
                        }
                        // A missing value becomes an empty string, so the editor still opens and
                        // toString has a value to work on.
                        if (value == null) {
                            value = "";
                        }
                        // The editor starts with a synthetic mouse event whose click count is 2.
                        // The text is then inserted and the caret moved back one position, as in
                        // the formula path.
                        view.startEditing(row, col, new MouseEvent(view, 0, 0L, 2, 1, 1, 2, false));
                        ObjectView editor = view.getAppContext().getCellEditor();
                        if (editor instanceof CellEditor2) {
                            ((CellEditor2) editor).insertText(value.toString());
                            TextEditor textEditor = (TextEditor) ((CellEditor2) editor).getComponent();
                            CaretState caret = textEditor.getCaret();
                            long offset = textEditor.getDocument().getModel().offsetOf(caret);
                            textEditor.getCaret().setPosition(offset - 1L);
                            textEditor.getCaret().setVisibleFlag(true);
                        }
                    }
                    return true;
                }
                case 4896: {
                    if (cmdType == 3) {
                        // Repeated presses widen the selection. A single range lying inside a
                        // larger current region selects that region. A region equal to the range,
                        // one not containing it, or several ranges select the whole grid of
                        // 1048576 rows by 16384 columns.
                        Vector ranges = view.getSelectedDoors();
                        SheetModel2 model = view.getEditTarget();
                        int row = view.getColumnStart();
                        int col = view.getColumnCount();
                        CellRange target;
                        if (ranges.size() > 1) {
                            target = new CellRange(0, 0, 1048575, 16383);
                        } else {
                            CellRange current = (CellRange) ranges.get(0);
                            CellRange region = RegionFinder.findCurrentRegion(model, row, col);
                            if (!region.isSameRange(current) && region.contains(current)) {
                                target = region;
                            } else {
                                target = new CellRange(0, 0, 1048575, 16383);
                            }
                        }
                        // The chosen range is wrapped in a new Vector and added at the active
                        // position with the last flag true.
                        Vector selection = new Vector<>();
                        selection.add(target);
                        model.addObjectsAt(selection, row, col, true);
                        return true;
                    }
                    return false;
                }
                case 6203: {
                    if (view.getAppContext().isReferenceMode()) {
                        return false;
                    }
                    if (cmdType == 3) {
                        VisibleCellSelector selector = new VisibleCellSelector(view.getSheet());
                        AppContext2 context = view.getAppContext();
                        // Only the first type entry is set, to 14, and the second stays 0. A false
                        // result from select shows a message, and the key is consumed either way.
                        int[] types = new int[2];
                        types[0] = 14;
                        if (!selector.select(context, types)) {
                            MessageBox.show("w10090");
                        }
                        return true;
                    }
                    return false;
                }
                case 6437:
                    if (component == view) {
                        OutlineController.openUngroupDialog(appCtx.getFrame(),view.getSheet());
                        return true;
                    }
                    return false;
                case 6439: {
                    if (component == view) {
                        // The group dialog needs an outline controller. When slot 20 of the active
                        // sheet is empty, a new controller is built for it.
                        OutlineController outline = (OutlineController) view.getSheet().getActiveSheet().getOperations(20);
                        if(outline ==null)
                        {
                            outline=new OutlineController(view.getSheet().getActiveSheet());
                        }

                        outline.openGroupDialog(appCtx.getFrame(),view.getSheet());
                        return true;
                    }
                    return false;
                }
                case 8219:
                    if (component == view) {
                        // The overlay is hidden only while a view mode is active, but the key is
                        // consumed in both cases.
                        if (view.isModeActive()) {
                            view.getOverlay2().hideOverlay();
                        }
                        return true;
                    }
                    return false;
                default:
                    return false;
            }

            // shared tail of the cases that break out of the switch
            if (view.getAppContext().isReferenceMode()) {
                // Only the break cases reach this point, and reference mode skips the shift.
                return false;
            }
            if (cmdType == 3) {
                // A zero code shifts with false and step 0. Otherwise a low byte of 37 steps -1
                // and any other value +1, after which the view scrolls to the active position in
                // the current grid.
                view.getSelectionController().shiftSelection(command != 0,
                        command == 0 ? 0 : ((byte) command == 37 ? -1 : 1));
                view.scrollToCell(view.getGridIndex(), view.getColumnStart(), view.getColumnCount());
                return true;
            }
            return false;
        }

        // A component outside any SheetView, or with no context type, never handles a command.
        return false;
    }

    /**
     * 系统保留的快捷键
     * @param appCtx
     * @param evt
     * @return
     */
    public static boolean isReservedKey(AppContext2 appCtx,KeyEvent evt) {
        // Outside app mode 4 every key counts as reserved. In mode 4 the code is the key code plus
        // the modifiers shifted by 8, without the 0x1000 offset used by handleCommand, so these
        // values differ from that switch's cases.
        if(appCtx.getAppMode() != 4){
            return true;
        }
        int id = evt.getKeyCode();
        // Shift with key code 117 gives 117 + 256 = 373, which is one of the listed codes.
        id += evt.getModifiers()<< 8;
        switch (id) {
            case 27:
            case 117:
            case 119:
            case 373:
            case 375:
            case 558:
            case 847:
            case 2107:
                return true;
            default:
                return false;
        }
    }

    /**
     * Computes the formula typed in the instant-bar cell editor and replaces the editor text with
     * the result. It does nothing without an open instant bar, a CellEditor2 as the active editor
     * and non-empty text. A parse that does not give a Formula, or any exception inside the try,
     * ends it quietly. The first branch of handleCommand's switch calls it and then returns false.
     */
    private static void evaluateFormulaCell(SheetView view) {
        // evaluates the formula typed in the cell editor and puts the result back
        if (!view.hasInstantBarOpen()) {
            return;
        }
        ObjectView context = view.getActiveEditor();
        if (!(context instanceof CellEditor2)) {
            return;
        }
        Object value = ((CellEditor2) context).getValue();
        String text = null;
        // Rich text runs are reduced to trimmed plain text, and any other value is cast to String.
        if (value instanceof TextRun) {
            text = SheetUtils.getTrimmedText((TextRun) value);
        } else {
            text = (String) value;
        }
        if (text == null || text.length() == 0) {
            return;
        }
        Object item = null;
        try {
            // The text is parsed against the edit target with mode 2. A result that is not a
            // Formula ends the method before the editor is touched.
            item = FormulaUtil.parseFormula(text, view.getEditTarget(), (short) 2);
            if (!(item instanceof Formula)) {
                return;
            }
            Formula ele = (Formula) item;
            FormulaToken[] it = ele.getItems();
            // Tokens of type 0 are retyped to 2 before evaluation.
            for (int i = 0; i < it.length; i++) {
                if (it[i].type == 0) {
                    it[i].setType((byte) 2);
                }
            }
            // The formula is recalculated at the view's active position, and its payload then
            // holds the result.
            CellEvaluator.recalcCell((Formula) item, view.getEditTarget(),
                    view.getColumnStart(), view.getColumnCount());
            String name = null;
            Object parsed = ((Formula) item).getPayload();
            int count = 0;
            // An array result has its cached position reset to -1 and every empty cell filled with
            // 0, so count ends as rows times columns. A 2 by 3 array gives 6 and is formatted as
            // array text, while a 1 by 1 array shows its single cell.
            if (parsed instanceof ArrayValue) {
                ArrayValue range = (ArrayValue) parsed;
                range.cachedRow = -1;
                range.cachedCol = -1;
                int row = range.x;
                int col = range.y;
                for (int x = 0; x < row; x++) {
                    for (int y = 0; y < col; y++) {
                        Object result = range.getCell(x, y);
                        if (result != null) {
                            count++;
                        } else {
                            range.setCell(x, y, 0);
                            count++;
                        }
                    }
                }
                if (count > 1) {
                    name = FormulaFormatter.toTextFromTokens(
                            new FormulaToken[] { (ArrayValue) parsed },
                            view.getEditTarget(), view.getColumnStart(),
                            view.getColumnCount());
                } else {
                    name = ((ArrayValue)parsed).getCell(0, 0).toString();
                }
                view.getInputHandler().refresh();
            } else if (((Formula)item).getPayload()instanceof Double) {
                name = ((Formula) item).getPayload().toString();
            } else {
                name = item.toString();
            }
            TextEditor text2 = (TextEditor) context.getView();
            ((CellEditor2) context).insertText(name);
            // After insertion the selection runs from the editor's key offset over the trimmed
            // result length, so a result of ' 42' selects two characters.
            long offset = ((CellEditor2) context).getKey();
            text2.select(offset, offset + name.trim().length());
            // The same text becomes the commands path, and the whole formatter text is selected.
            view.getAppContext().commands.setPath(name);
            view.getAppContext().commands.getFormatter().selectAll();
        } catch (Exception e) {
        }
    }

}
