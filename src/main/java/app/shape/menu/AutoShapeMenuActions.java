/*
 * Routes auto shape menu commands from superPerform and doSpecial to formatting methods that act
 * on the shape mediator held by mainControl. Each format method first checks whether the view is
 * editing text; if a text editor found from the selection has shapes of its own selected, that
 * editor's mediator gets the command instead of the outer one. For a ChartMediator with nothing
 * selected, the index and size methods switch to its target mediator. Size changes for JalsaLio
 * sub-shapes are clamped against the root shape before they are applied, and several commands also
 * update task panel 67 after formatting.
 */
package app.shape.menu;

import game.commonkit.ChartUtils;
import game.commonkit.DlgUtility;
import emo.ebeans.EMenuItem;
import emo.ebeans.data.Methods;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import app.chart.mouse.ChartMediator;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.DocumentPane;
import app.editor.input.MenuItemFactory;
import app.fill2.ObjectTaskPane;
import app.fill2.UiState;
import app.font.dialog.FontDialog;
import app.layout4.JalsaLioUtil;
import app.shape.JalsaLioShape;
import app.shape.draw.SelectionUtil;
import doc.edit.ShapeEditor;

/**
 * Handles auto shape menu commands: formatting, layout, sizing
 * and the auto shape dialog.
 */
public class AutoShapeMenuActions extends Methods {

    /**
     * While the view is editing, a shape selected inside the edited text takes priority: its
     * editor's mediator formats it and the method returns early. In every other case, including no
     * editor found or an editor with no selection, the outer mediator formats its own selection.
     */
    protected void formatAutoShapes() {
        IShapeMediator comp = mainControl.getShapeMediator();
        if (comp.getView().isEditing()) {
            TextEditor tc = SelectionUtil.findDocument(comp.getSelectedObjects());
            if (tc != null && tc.getShapeMediator().getSelectedObjects() != null) {
                tc.getShapeMediator().formatAutoShape();
                return;
            }
        }
        comp.formatAutoShape();
    }

    /**
     * Uses the same routing as formatAutoShapes but passes sep and val through. A ChartMediator
     * with no selection sets UiState to selected index 3 and to updating before switching to its
     * target mediator, so the editing check and the formatting below act on that target.
     */
    protected void formatAutoShapeWithIndex(boolean sep, int val) {
        IShapeMediator comp = mainControl.getShapeMediator();
        if (comp instanceof ChartMediator) {
            if (comp.getSelectedObjects() == null) {
                UiState.setSelectedIndex(3);
                UiState.setUpdating(true);
                comp = ((ChartMediator) comp).getTargetMediator();
            }
        }
        if (comp.getView().isEditing()) {
            TextEditor tc = SelectionUtil.findDocument(comp.getSelectedObjects());
            if (tc != null && tc.getShapeMediator().getSelectedObjects() != null) {
                tc.getShapeMediator().formatAutoShape(sep, val);
                return;
            }
        }
        comp.formatAutoShape(sep, val);
    }

    /**
     * Same editing-first routing, ending in formatAutoShapeLayout; unlike the index and size
     * variants, there is no ChartMediator fallback here.
     */
    protected void formatAutoShapeLayoutMode(int val) {
        IShapeMediator comp = mainControl.getShapeMediator();
        if (comp.getView().isEditing()) {
            TextEditor tc = SelectionUtil.findDocument(comp.getSelectedObjects());
            if (tc != null && tc.getShapeMediator().getSelectedObjects() != null) {
                tc.getShapeMediator().formatAutoShapeLayout(val);
                return;
            }
        }
        comp.formatAutoShapeLayout(val);
    }

    /**
     * Sets the width or height of the selected auto shape.
     * For JalsaLio sub-shapes, clamps to parent dimensions.
     */
    protected void formatAutoShapeSize(boolean widthOnly, float length) {
        // A ChartMediator with no selection hands sizing to its target mediator, without the
        // UiState changes that formatAutoShapeWithIndex makes.
        IShapeMediator comp = mainControl.getShapeMediator();
        if (comp instanceof ChartMediator) {
            if (comp.getSelectedObjects() == null) {
                comp = ((ChartMediator) comp).getTargetMediator();
            }
        }
        // This path returns before the clamping below, so a shape edited inside text gets the
        // requested length unchanged.
        if (comp.getView().isEditing()) {
            TextEditor tc = SelectionUtil.findDocument(comp.getSelectedObjects());
            if (tc != null && tc.getShapeMediator().getSelectedObjects() != null) {
                tc.getShapeMediator().formatAutoShapeWidth_Height(widthOnly, length);
                return;
            }
        }
        ISolidObject[] selected = comp.getSelectedObjects();
        // JalsaLio sub-shapes are clamped to the root shape's size; the root itself is not
        // clamped.
        if (selected != null && selected.length > 0 && selected[0].isJalsaLio()) {
            ISolidObject parent = JalsaLioUtil.jalsaLioOf(selected[0]);
            // Clamping happens only when a root is found and the first selected shape is not that
            // root; only selected[0] is checked, even when more shapes are selected.
            if (parent != null && selected[0] != parent) {
                int dept = 0;
                // For JalsaLio type 23, depth counts the leader links from the shape up to the
                // root; e.g. a shape whose leader's leader is the root gives depth 2, so dept
                // becomes 1.
                if (parent.getJalsaLio_Type() == 23) {
                    int depth = 1;
                    ISolidObject p = selected[0].getLeaderObject();
                    while (p != null) {
                        if (p != parent) {
                            depth++;
                        } else {
                            break;
                        }
                        p = p.getLeaderObject();
                    }
                    if (depth > 1) {
                        dept = 1;
                    }
                }
                // For width the limit is the parent's width; e.g. a request of 200 with a parent
                // 150 wide becomes 150, while a request of 100 stays 100.
                if (widthOnly) {
                    if (dept == 0) {
                        length = Math.min(length, parent.getWidth());
                    } else {
                        length = Math.min(length, parent.getWidth());
                    }
                } else {
                    if (dept == 0) {
                        length = Math.min(length, parent.getHeight());
                    } else {
                        length = Math.min(length, parent.getWidth());
                    }
                }
            }
        }
        // Applies the length, clamped or not, to the outer mediator's selection.
        comp.formatAutoShapeWidth_Height(widthOnly, length);
    }

    /**
     * These hooks have empty bodies in this class, so dispatch paths that reach them change
     * nothing here unless a subclass overrides them.
     */
    public void onCharacterStyle(int direction) {
    }

    protected void onAutoShapeAction() {
    }

    public void onAutoShapeLinked() {
    }

    public void onToggleAutoShape(boolean on) {
    }

    protected void onJalsaLioFormat(int command) {
    }

    public void openAutoShapeDialog() {
        mainControl.getDialogManager().showAutoShapeDialog(mainControl);
    }

    /**
     * Dispatches the auto-shape action command based on the current
     * menu state of the command.
     */
    private boolean dispatchAutoShapeCommand(int cmdId, int option, EMenuItem source, int command) {
        // The state stored for cmdId picks the branch, with -1 as the default passed to
        // getStateIndex. Every branch ends in return true, so the caller always sees the command
        // as handled.
        switch (mainControl.getActionManager().getStateIndex(cmdId, -1)) {
            case 0x0004:
                onAutoShapeAction();
                break;
            case 0x0005:
                if (mainControl.getSelectionState().selectPicture == -1 && mainControl.getSelectionState().selectLinkedObj == -1) {
                    onAutoShapeLinked();
                } else if (command != 3 && command != 4 && command < 300) {
                    formatAutoShapes();
                } else {
                    formatAutoShapeWithIndex(false, command);
                    // The panel is updated only when panel 67 is an ObjectTaskPane. It selects the
                    // same command value and is then refreshed, so it shows the item just applied.
                    ITaskPanel activeTp = mainControl.getTaskPaneManager().getTaskPanel(67);
                    if (activeTp instanceof ObjectTaskPane) {
                        ((ObjectTaskPane) activeTp).selectItem(command);
                        ((ObjectTaskPane) activeTp).refresh();
                    }
                }
                break;
            case 0x0006:
                if (mainControl.getSelectionState().selectLinkedObj != -1) {
                    onAutoShapeLinked();
                } else {
                    // tp stays 0 for any chart type not listed. E.g. chart type 3 yields 12, and
                    // types 8 and 9 both yield 8; the result is then passed to perform(13, -4,
                    // ...).
                    int tp = 0;
                    switch (ChartUtils.getChartType(mainControl)) {
                        case 1:
                            tp = 1;
                            break;
                        case 2:
                            tp = 2;
                            break;
                        case 9:
                        case 0x0008:
                            tp = 8;
                            break;
                        case 3:
                            tp = 12;
                            break;
                        case 14:
                            tp = 9;
                            break;
                        case 7:
                            tp = 6;
                            break;
                        case 13:
                            tp = 5;
                            break;
                        default:
                            break;
                    }
                    mainControl.getCommands().perform(13, -4, option, source, tp, 0);
                }
                break;
            case 0x0007:
                onAutoShapeLinked();
                break;
            default:
                // Unlike state 0x0005, only 3, 4 and 300 through 305 take the indexed path here;
                // e.g. command 306 goes to formatAutoShapes instead.
                if (command != 3
                        && command != 4
                        && command != 300
                        && command != 301
                        && command != 302
                        && command != 303
                        && command != 304
                        && command != 305) {
                    formatAutoShapes();
                } else {
                    formatAutoShapeWithIndex(false, command);
                    ITaskPanel activeTp = mainControl.getTaskPaneManager().getTaskPanel(67);
                    if (activeTp instanceof ObjectTaskPane) {
                        ((ObjectTaskPane) activeTp).selectItem(command);
                        ((ObjectTaskPane) activeTp).refresh();
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Dispatches auto shape menu commands.
     */
    @Override
    public final boolean superPerform(int cmdId, int option, EMenuItem source, int command, int p4) {
        // Returns true for each listed cmdId and false for any other.
        switch (cmdId) {
            case 0x008A:
                // Option 0x21EC opens the font dialog on tab 1 and 0x00AD on tab 0; other options
                // leave the tab as it is. onCharacterStyle then receives 2 for options 0x047F and
                // 0x203D, and 0 for all others.
                if (option == 0x21EC) {
                    FontDialog.setActiveTab(1);
                } else if (option == 0x00AD) {
                    FontDialog.setActiveTab(0);
                }
                onCharacterStyle(option == 0x047F || option == 0x203D ? 2 : 0);
                return true;
            case 0x0097:
                return dispatchAutoShapeCommand(cmdId, option, source, command);
            case 0x009A:
                openAutoShapeDialog();
                return true;
            case 0x0146:
                // A selectSize above 0 sends the command to doSpecial(11, ...) instead of
                // toggling; otherwise command 0 turns the shape on and any other value turns it
                // off.
                if (mainControl.getSelectionState().selectSize > 0) {
                    mainControl.getCommands().doSpecial(11, 0x0146, command, null);
                } else if (command == 0) {
                    onToggleAutoShape(true);
                } else {
                    onToggleAutoShape(false);
                }
                return true;
            case 0x009F:
            case 0x00A0:
            case 0x046F:
                // A pending chart edit is committed first; a chart with a fill mode of 0 or more
                // sends the command to onJalsaLioFormat.
                ShapeEditor chartEditor = ChartUtils.getSelectedChart(mainControl);
                boolean hasMode = false;
                if (chartEditor != null) {
                    hasMode = chartEditor.getFillMode() >= 0;
                    if (chartEditor.isReady()) {
                        chartEditor.commitState();
                    }
                }
                // With no chart editor hasMode stays false, so a positive selectSize alone decides
                // whether doSpecial runs.
                if (mainControl.getSelectionState().selectSize > 0 && !hasMode) {
                    mainControl.getCommands().doSpecial(11, 0x009F, command, null);
                    IShapeMediator comp = mainControl.getShapeMediator();
                    ISolidObject[] objs = comp.getSelectedObjects();
                    if (objs != null && objs.length >= 1 && objs[0].isJalsaLio()) {
                        // The first selected object is used directly when it is a JalsaLioShape;
                        // otherwise its root is looked up with jalsaLioOf.
                        JalsaLioShape sas = objs[0] instanceof JalsaLioShape
                                ? (JalsaLioShape) objs[0] : JalsaLioUtil.jalsaLioOf(objs[0]);
                        // JalsaLio layout is rebuilt from its root so the change reaches the whole
                        // diagram.
                        JalsaLioUtil.updateLayout(sas, comp);
                    }
                } else {
                    onJalsaLioFormat(command);
                }
                // Every command except 15 is stored as the state of 159 (0x009F), whichever of the
                // three ids arrived.
                if (command != 15) {
                    mainControl.getActionManager().setState(159, command);
                }
                return true;
            case 0x030F:
                // Always applies index 3, then selects item 3 in task panel 67 when that panel is
                // an ObjectTaskPane.
                formatAutoShapeWithIndex(false, 3);
                ITaskPanel activeTp = mainControl.getTaskPaneManager().getTaskPanel(67);
                if (activeTp instanceof ObjectTaskPane) {
                    ((ObjectTaskPane) activeTp).selectItem(3);
                    ((ObjectTaskPane) activeTp).refresh();
                }
                return true;
            case 0x031E:
                // Command 1 sets the width only and command 0 the height. The validated value is
                // converted to points and rounded by DlgUtility before sizing.
                if (command == 0 || command == 1) {
                    double d = MenuItemFactory.validateWithSelection(mainControl, cmdId, source, command, p4);
                    // A NaN result ends the command with no change, while still reporting it as
                    // handled.
                    if (String.valueOf(d).trim().equals("NaN")) {
                        return true;
                    }
                    TextEditor te = EditorHelper.getActiveEditor(mainControl);
                    // The active DocumentPane is marked as resized before the new size is applied.
                    if (te != null && te instanceof DocumentPane) {
                        ((DocumentPane) te).setResized(true);
                    }
                    float length = DlgUtility.roundSize(
                            DlgUtility.toPoints(mainControl, (float) d));
                    formatAutoShapeSize(command == 1, length);
                    return true;
                }
                // Command 3 is first offered as 0x0097 to the methods object at index 4, and local
                // dispatch runs only when that call returns false. Commands other than 0, 1 and 3
                // return true without doing anything.
                if (command == 3) {
                    if (!mainControl.getCommands().getMethods(4).perform(
                            0x0097, option, source, command, p4)) {
                        return dispatchAutoShapeCommand(cmdId, option, source, command);
                    }
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Handles special function dispatch for character styles and auto shape edits.
     */
    @Override
    public Object doSpecial(int cmdId, int option, Object target) {
        // Returns this for handled ids and null otherwise. The option goes straight to
        // onCharacterStyle, unlike superPerform, which maps it to 2 or 0.
        switch (cmdId) {
            case 0x008A:
                onCharacterStyle(option);
                return this;
            case 0x0097:
                onAutoShapeLinked();
                return this;
            default:
                return null;
        }
    }
}
