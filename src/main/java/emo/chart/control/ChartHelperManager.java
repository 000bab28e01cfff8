/*
 * Coordinates the floating chart-element bars and the chart-element menu for one ChartControl
 * host. positionAt and reposition work out where three stacked ChartElementBar popups sit over the
 * active SheetView and hide them when they would fall outside it, while the phase, state and
 * active fields decide when they may show or open. A menu pick arrives in onMenuAction, which
 * decodes item.order and lets executeCommand change the chart through the ChartEditTask model and
 * the CommonKit and ChartUtil document calls. The name it returns decides whether an undoable edit
 * is recorded. runNamedCommand selects an element, creating it if needed, by setting the host's
 * stroke width, and handleCommand routes numbered requests to a lazily built auxiliary bar and to
 * the chart wizard. dispose clears the host, which nearly every other method dereferences.
 */
package emo.chart.control;

import emo.chart.dialog.wizard.AddLineDialog;
import emo.chart.dialog.wizard.ChartEditTask;
import emo.chart.dialog.wizard.ChartElementLists;
import emo.chart.dialog.wizard.ChartWizardDialog;
import game.commonkit.ChartUtils;
import game.commonkit.CommonKit;
import game.commonkit.SheetFormulaUtil;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.Disposable;
import emo.doors.Document2;
import emo.ebeans.EMenuItem;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;
import emo.system.MessageBox;

import app.attr.AdjustAttr;
import app.attrs.AttributeSet2;
import app.chart.axis.AxisFormatter;
import app.chart.axis.CellFormatter;
import app.chart.data.BorderEditor;
import app.chart.data.ChartObject;
import app.chart.data.ChartUtil;
import app.chart.edit.ChartEditAction;
import app.chart.mouse.ChartCanvas;
import app.chart.mouse.ChartMenuItem;
import chart.render.BitFields;
import app.chart.render.IRenderSupport;
import chart.render.PolyLineSeries;
import app.dalsavia.AppState;
import chart.toolbar.ChartMenuRegistry;
import app.fill2.ObjectTaskPane;
import app.shape.menu.FormatCommandHandler;
import app.sheet.view.SheetView;
import app.office.labels.ChartDialogLabels;
import app.ui.text.chart.UiStrings;
import app.view.layout.ToolWindow;
import ui.LayoutMetrics;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.util.ArrayList;

public class ChartHelperManager implements Disposable {
    /**
     * The chart control that everything here acts on; dispose sets it to null.
     */
    private ChartControl host;
    /**
     * Edit model for the chart. createWizard, createWizardDialog and resetWizard replace it,
     * getWizard creates it on first use, and releaseWizard clears and reloads it before an edit is
     * recorded.
     */
    private ChartEditTask wizardModel;
    private ChartWizardDialog wizardDialog;
    /**
     * Three bars that createHelpers builds together with the ids 1, 2 and 3; applyLayout places
     * them one rowGap apart, and the drawing-layer paths use them.
     */
    private ChartElementBar primaryHelper;
    private ChartElementBar secondaryHelper;
    private ChartElementBar tertiaryHelper;
    /**
     * Bar used when the host is not on the drawing layer; handleCommand creates it on demand for
     * commands up to 3.
     */
    private ChartElementBar auxHelper;
    /**
     * Sheet view captured when the model was built on the drawing layer; applyLayout refuses to
     * place the bars when its edit target differs from the active view's.
     */
    private SheetView currentChart;
    /**
     * Trend option chosen in group 8 of executeCommand. applyFormat reads it to pick the trend
     * type, and the group sets it back to 0 before returning, so getMode sees a nonzero value only
     * while that call runs.
     */
    private int wizardMode = 0;
    private boolean active;
    private String text;
    /**
     * Pane index last seen by updateHover; a change triggers cancelDrag.
     */
    private int activeIndex;
    /**
     * Last placement computed by positionAt while updates were enabled; handleState(3) replays it.
     */
    private int lastX;
    private int lastY;
    private int lastWidth;
    /**
     * When 1, positionAt and reposition return at once without moving or hiding the bars.
     */
    private int state;
    /**
     * Popup phase. 4 keeps the bars hidden, 5 means positionAt hid them for leaving the view, and
     * 1 asks finishStep to open the primary popup. -1 and 0 are the neutral values set around
     * those steps.
     */
    private int phase;
    /**
     * When false, positionAt neither records nor applies a new placement.
     */
    private boolean updateEnabled = true;
    private boolean ready;
    private boolean changed;
    /**
     * Up/down-bar flags of the last PolyLineSeries renderer that loadSeries visited; group 9 of
     * executeCommand uses them to choose which element to select.
     */
    private boolean hasPrimaryFlag = false;
    private boolean hasSecondaryFlag = false;
    /**
     * Renderer list from the host's auxiliary handles, stored by loadSeries.
     */
    private ArrayList seriesList;

    /**
     * Result of the last checkValues call.
     */
    private boolean valid;
    /**
     * Per-renderer flags filled by loadSeries in renderer order: 1 where the renderer is a
     * PolyLineSeries with the matching trend bit set, 0 otherwise.
     */
    private int[] primaryStates;
    private int[] secondaryStates;

    public ChartHelperManager(ChartControl control) {
        this.host = control;
    }

    /**
     * Resets the recorded placement and the active flag, then builds three new bars bound to
     * currentChart. Because the bars take currentChart when they are built, createWizard, which
     * sets it, has to run first, as it does in refresh.
     */
    public void createHelpers() {
        this.lastX = 0;
        this.lastY = 0;
        this.lastWidth = 0;
        this.setActive(false);
        this.primaryHelper = new ChartElementBar(this.host, 0, this.currentChart, 1);
        this.secondaryHelper = new ChartElementBar(this.host, 0, this.currentChart, 2);
        this.tertiaryHelper = new ChartElementBar(this.host, 0, this.currentChart, 3);
    }

    /**
     * Rebuilds the edit model first so that currentChart is current. When asked, it then resets
     * visibility on the bars that exist at that moment, and only after that, on the drawing layer,
     * are the bars replaced.
     */
    public void refresh(boolean show) {
        this.createWizard();
        if (show) {
            this.setHelperVisible(true);
        }

        if (this.host.isDrawingLayer()) {
            this.createHelpers();
        }
    }

    /**
     * On the drawing layer, records the active view as currentChart and hands the active sheet's
     * model to the new edit task; elsewhere the task gets a null sheet model.
     */
    public void createWizard() {
        SheetModel2 sheetModel = null;
        if (this.host.isDrawingLayer()) {
            SpreadsheetView activeSheet = this.host.getSurface().getWorkbook().getSheetManager().getActiveSheet();
            this.currentChart = (SheetView) this.host.getSurface().getActiveView();
            sheetModel = activeSheet.getActiveSheet();
        }

        this.wizardModel = new ChartEditTask(this.host.getSurface(), this.host, sheetModel);
    }

    /**
     * Builds a fresh edit task from the binder's active sheet model and a wizard dialog of the
     * given type, parented to the main window. The dialog is only stored here, not shown.
     */
    public void createWizardDialog(int type) {
        SheetModel2 sheetModel = this.host.document.getBinder().getSheetRegistry().getWorkbook().getSheetManager().getActiveSheet().getSheetModel();
        this.wizardModel = new ChartEditTask(this.host.getSurface(), this.host, sheetModel);
        this.wizardDialog = new ChartWizardDialog(this.host.getSurface().getMainWindow(), type, this.wizardModel, -1);
    }

    public void onDeferredUpdate(boolean value) {
    }

    /**
     * Places the bars for a chart at x, y with the given width and height inside the active view.
     * Several guards return without any change; phase 4 hides the bars instead of placing them.
     */
    public void positionAt(int x, int y, int width, int height) {
        // Input addressed to a sheet view other than the active one must not move these bars.
        if (this.host != null && this.host.getSurface() != null && this.host.getSurface().getInputState() != null) {
            SheetView inputView = (SheetView) this.host.getSurface().getInputState().activeSheetView;
            if (inputView != null && inputView != (SheetView) this.host.getSurface().getActiveView()) {
                return;
            }
        }

        // Charts of 2 pixels or less on either side never get bars, and a chart whose bottom edge
        // is at or above the view's top counts as off screen.
        if (width > 2 && height > 2) {
            if (height + y <= 0) {
                return;
            }

            if (this.state == 1) {
                return;
            }

            // Any nonzero edit mode, or an input kind of -1, leaves the bars where they are.
            if (AppContext2.findContext(null).getEditMode() != 0) {
                return;
            }

            if (AppContext2.findContext(null).getInputState().kind == -1) {
                return;
            }

            // Phase 4 means the bars are held hidden, so a new placement hides them again rather
            // than moving them.
            if (this.phase == 4) {
                this.hideHelpers();
                return;
            }

            SheetView view = (SheetView) this.host.getSurface().getActiveView();
            if (view.getSheet().isPanning()) {
                return;
            }

            int viewWidth = view.getWidth();
            int cellLeft = view.getEditTarget().getCellLeft(view.getActiveSheet());
            int cellTop = view.getEditTarget().getCellTop(view.getActiveSheet());
            int offsetX = 0;
            // When the editor is a ChartCanvas and the edit target's flag is set, the bars shift
            // right by the editor's screen offset from the view, but never by a negative amount.
            if (this.host.getEditorComponent() instanceof ChartCanvas && view.getEditTarget().isFlagSet()) {
                Point editorLocation = this.locationOnScreen(this.host.getEditorComponent());
                Point viewLocation = this.locationOnScreen(view);
                offsetX = editorLocation.x - viewLocation.x;
                int offsetY = editorLocation.y - viewLocation.y;
                if (offsetX < 0) {
                    offsetX = 0;
                }
            }

            // The bars start 8 DPI-scaled pixels right of the chart inside the cell area. Example:
            // x 100, cellLeft 20, no offset and DPIAdjust(8) equal to 8 give left 128.
            int left = x + cellLeft + UIConstants.DPIAdjust(8) + offsetX;
            int top = y + cellTop;
            int minTop = view.getEditTarget().getCellTop(view.getActiveSheet());
            // Highest allowed top: the bottom of the cell area less two row gaps and a border,
            // which leaves room for the two bars stacked below the first.
            int maxTop = view.getEditTarget().getCellHeight(view.getActiveSheet()) + view.getEditTarget().getCellTop(view.getActiveSheet()) - LayoutMetrics.rowGap * 2 - LayoutMetrics.border;
            // A top slightly above the cell area is pulled down to it. One higher by more than the
            // host's height is left alone, so the range check below hides the bars.
            if (top < minTop && top > -this.host.getHeight()) {
                top = minTop;
            }

            if (this.updateEnabled) {
                // Recorded before the range checks, so handleState(3) can replay a placement even
                // when it was hidden.
                this.lastX = left;
                this.lastY = top;
                this.lastWidth = width;
                // If the bars' right edge plus a border would come within 16 scaled pixels of the
                // view's right edge, the bars are hidden and phase becomes 5.
                if (left + width + LayoutMetrics.border > viewWidth - UIConstants.DPIAdjust(16)) {
                    this.hideHelpers();
                    this.phase = 5;
                    return;
                }

                if (top < -this.host.getHeight() || top > maxTop) {
                    this.hideHelpers();
                    this.phase = 5;
                    return;
                }

                // Coming back into range from phase 5 reshows the bars; finishStep then returns
                // phase to 0.
                if (this.phase == 5) {
                    this.phase = -1;
                    this.showHelpers();
                }

                // Lays out the bars and opens the primary popup if phase is 1; finishStep leaves
                // phase at 0 in every case.
                this.applyLayout(left, top, width);
                this.finishStep(this.phase);
            }
        }
    }

    /**
     * Like positionAt, but takes the placement from the host's own screen position relative to the
     * active view instead of passed coordinates. It neither records the placement nor sets phase
     * 5, and it opens the primary popup only when the host auto-finishes.
     */
    public void reposition() {
        if (this.state == 1) {
            return;
        }

        if (this.primaryHelper == null) {
            return;
        }

        if (this.phase == 4) {
            this.hideHelpers();
            return;
        }

        SheetView view = (SheetView) this.host.getSurface().getActiveView();
        Point hostLocation = this.locationOnScreen(this.host);
        Point viewLocation = this.locationOnScreen(view);
        int viewWidth = view.getWidth();
        // Left is the screen offset between host and view, moved left by padding and border; top
        // is moved down by padding. Example: host at x 300, view at x 100, padding 4 and border 1
        // give left 195.
        int left = hostLocation.x - viewLocation.x - LayoutMetrics.padding - LayoutMetrics.border;
        int top = hostLocation.y - viewLocation.y + LayoutMetrics.padding;
        int hostWidth = this.host.getWidth();
        int minTop = view.getEditTarget().getCellTop(view.getActiveSheet());
        int maxTop = view.getEditTarget().getCellHeight(view.getActiveSheet()) + view.getEditTarget().getCellTop(view.getActiveSheet()) - LayoutMetrics.rowGap * 2 - LayoutMetrics.border;
        // Here the top is clamped up to the cell area without the host-height limit that
        // positionAt applies.
        if (top < minTop) {
            top = minTop;
        }

        // The bars show only while the top is within the cell area's limit and some part of the
        // host lies right of the view's left edge.
        if (top <= maxTop && left + hostWidth >= 0) {
            // A negative left while the host reports x 0 also hides the bars.
            if (left < 0 && hostLocation.x == 0) {
                this.hideHelpers();
                return;
            }

            if (left + hostWidth + LayoutMetrics.border > viewWidth - UIConstants.DPIAdjust(16)) {
                this.hideHelpers();
                return;
            }

            this.showHelpers();
            this.applyLayout(left, top, hostWidth);
            if (this.host.isAutoFinish()) {
                this.finishStep(this.phase);
            }

            return;
        }

        this.hideHelpers();
    }

    public void onHide() {
    }

    /**
     * Stacks the three bars at y, y + rowGap and y + 2 * rowGap with the same x and width,
     * creating them first when any is missing. Nothing is placed when both the active view and
     * currentChart have edit targets and they differ, so bars built for one sheet do not appear
     * over another.
     */
    private void applyLayout(int x, int y, int width) {
        if (this.primaryHelper == null || this.secondaryHelper == null || this.tertiaryHelper == null) {
            this.createHelpers();
        }

        SheetModel2 viewModel = null;
        SheetModel2 chartModel = null;
        SheetView view = (SheetView) this.host.getSurface().getActiveView();
        if (view != null) {
            viewModel = view.getEditTarget();
        }

        if (this.currentChart != null) {
            chartModel = this.currentChart.getEditTarget();
        }

        if (viewModel != null && chartModel != null && viewModel != chartModel) {
            return;
        }

        this.primaryHelper.showAt(view, x, y, width);
        this.secondaryHelper.showAt(view, x, y + LayoutMetrics.rowGap, width);
        this.tertiaryHelper.showAt(view, x, y + LayoutMetrics.rowGap * 2, width);
    }

    /**
     * Action 0 or 4 hides every bar. Other actions need the panel of the bar for the current layer
     * (primary on the drawing layer, auxiliary elsewhere) and do nothing without it. Action 1
     * attaches and then detaches the panel editors, 2 lays out the current layer's panel again,
     * and 3 replays the last recorded placement and, when active, rebuilds the primary popup.
     */
    public void handleState(int action) {
        if (action != 0 && action != 4) {
            if (this.host.isDrawingLayer()) {
                if (this.primaryHelper == null || this.primaryHelper.getPanel() == null) {
                    return;
                }
            } else if (this.auxHelper == null || this.auxHelper.getPanel() == null) {
                return;
            }

            if (action == 1) {
                // Each bar that has a panel gets an attach followed at once by a detach of its
                // editors, whichever layer the host is on.
                if (this.primaryHelper != null && this.primaryHelper.getPanel() != null) {
                    this.primaryHelper.getPanel().attachEditors();
                    this.primaryHelper.getPanel().detachEditors();
                }

                if (this.auxHelper != null && this.auxHelper.getPanel() != null) {
                    this.auxHelper.getPanel().attachEditors();
                    this.auxHelper.getPanel().detachEditors();
                }
            } else if (action == 2) {
                if (this.host.isDrawingLayer()) {
                    this.primaryHelper.getPanel().layoutPanel();
                } else {
                    this.auxHelper.getPanel().layoutPanel();
                }
            } else if (action == 3) {
                this.applyLayout(this.lastX, this.lastY, this.lastWidth);
                if (this.active) {
                    this.primaryHelper.createPopup();
                    this.primaryHelper.getPanel().detachEditors();
                }
            }

            return;
        }

        this.setHelperVisible(false);
    }

    /**
     * Only step 1 does work: it opens the primary popup when active and detaches its editors.
     * Phase returns to 0 for every step, so a pending open happens at most once per placement.
     */
    private void finishStep(int step) {
        switch (step) {
            case 1:
                if (this.active) {
                    this.primaryHelper.open();
                    this.primaryHelper.getPanel().detachEditors();
                }
                break;
            default:
                break;
        }

        this.phase = 0;
    }

    /**
     * Requested phases are ignored while phase is 5, so only positionAt can leave that state.
     * Leaving 4 reshows the bars. A request of -1 becomes 1 only when active and the primary bar
     * is open, and otherwise keeps the current phase. Requests of 0 and 4 also clear the active
     * flag and the primary bar's opened mark.
     */
    public void setPhase(int phase) {
        if (this.phase == 5) {
            return;
        }

        if (this.phase == 4 && phase != 4) {
            this.showHelpers();
        }

        if (phase == -1) {
            if (this.active && this.primaryHelper != null && this.primaryHelper.isOpen()) {
                this.phase = 1;
            }
        } else {
            if ((phase == 0 || phase == 4) && this.primaryHelper != null) {
                this.setActive(false);
                this.primaryHelper.setOpened(false);
            }

            this.phase = phase;
        }
    }

    /**
     * Resets all four bars, each of which may be absent, to the given visibility. The whole call
     * is skipped when the surface is in quiet mode and the host auto-finishes.
     */
    public void setHelperVisible(boolean value) {
        if (this.host.getSurface().quietMode && this.host.isAutoFinish()) {
            return;
        }

        if (this.primaryHelper != null) {
            this.primaryHelper.reset(value);
        }

        if (this.auxHelper != null) {
            this.auxHelper.reset(value);
        }

        if (this.secondaryHelper != null) {
            this.secondaryHelper.reset(value);
        }

        if (this.tertiaryHelper != null) {
            this.tertiaryHelper.reset(value);
        }
    }

    /**
     * Hides the popups of the three stacked bars; the auxiliary bar is not touched.
     */
    public void hideHelpers() {
        if (this.primaryHelper != null) {
            this.primaryHelper.hidePopups();
        }

        if (this.secondaryHelper != null) {
            this.secondaryHelper.hidePopups();
        }

        if (this.tertiaryHelper != null) {
            this.tertiaryHelper.hidePopups();
        }
    }

    /**
     * Counterpart of hideHelpers for the same three bars.
     */
    public void showHelpers() {
        if (this.primaryHelper != null) {
            this.primaryHelper.showPopups();
        }

        if (this.secondaryHelper != null) {
            this.secondaryHelper.showPopups();
        }

        if (this.tertiaryHelper != null) {
            this.tertiaryHelper.showPopups();
        }
    }

    /**
     * Clears the active flag, refreshes the primary and tertiary bars and reactivates the
     * auxiliary one. In edit mode 2 the chart menu registry gets event 0 for the editor's solid
     * object; in edit mode 1 the auxiliary bar's model is reloaded when it exists.
     */
    public void cancelDrag() {
        this.active = false;
        if (this.primaryHelper != null) {
            this.primaryHelper.refresh();
        }

        if (this.auxHelper != null) {
            this.auxHelper.activate();
        }

        if (this.tertiaryHelper != null) {
            this.tertiaryHelper.refresh();
        }

        if (this.host.getSurface().getEditMode() == 2) {
            ChartMenuRegistry.getInstance(this.host.getSurface()).handleEvent(0, this.host.getChartEditor().getSolidObject());
        } else if (this.host.getSurface().getEditMode() == 1 && this.auxHelper != null && this.auxHelper.getModel() != null) {
            this.auxHelper.getModel().reloadModel();
        }
    }

    /**
     * Sets icon state 2 on the primary and tertiary bars when highlighting and 0 otherwise;
     * nothing happens unless both bars exist.
     */
    public void setHighlight(boolean value) {
        if (value && this.primaryHelper != null && this.tertiaryHelper != null) {
            this.primaryHelper.setIconState(2);
            this.tertiaryHelper.setIconState(2);
        } else if (this.primaryHelper != null && this.tertiaryHelper != null) {
            this.primaryHelper.setIconState(0);
            this.tertiaryHelper.setIconState(0);
        }
    }

    /**
     * Handles a pick in the chart-element menu. Option 16 first ends the current drag, and for
     * group 8 it also updates the chart layout. Only category 1 runs a command. An empty returned
     * name means nothing should be recorded, so only the task pane is refreshed.
     */
    public void onMenuAction(EMenuItem item, Boolean keepOpen) {
        // item.order packs the option (low 10 bits), the element group (bits 12-17) and the category (bits 20-23)
        if ((item.order & 1023) == 16) {
            if ((item.order & 258048) >> 12 == 8) {
                ChartUtils.updateChartLayout(this.host.getSurface(), true);
            }

            this.cancelDrag();
        }

        // The edit action is built before the command runs, from the chart index, fill mode,
        // handle and resolved target as they are at that moment.
        ChartEditAction editAction = new ChartEditAction(this.host.document, this.host.document, new int[]{this.host.chartIndex}, this.host.getFillMode(), this.host.getHandleSize(), ChartActions.resolveTarget(this.host.getSurface()), true);
        // Example: an order of 0x104005 gives category 1, group 4 and option 5.
        int category = (item.order & 15728640) >> 20;
        String editName = "";
        switch (category) {
            case 1:
                // keepOpen is passed as false here, so option 16 runs the named selection command
                // inside executeCommand whatever the caller asked.
                editName = this.executeCommand(item, false);
                break;
            default:
                break;
        }

        // After a command from a menu that is not kept open, option 0 lays out the panels again,
        // disables the current layer's panel and shows the item's container button. Options other
        // than 0 and 16 refresh the panel editors through handleState(1).
        if (category == 1 && !keepOpen) {
            if ((item.order & 1023) == 0) {
                this.handleState(2);
                if (this.auxHelper != null && this.auxHelper.getPanel() != null) {
                    this.auxHelper.getPanel().layoutPanel();
                }

                if (this.host.isDrawingLayer()) {
                    this.primaryHelper.getPanel().setPanelEnabled(false);
                } else {
                    this.auxHelper.getPanel().setPanelEnabled(false);
                }

                ((ChartMenuItem) item).getContainer().getButton().setVisible(true);
            } else if ((item.order & 1023) != 16) {
                this.handleState(1);
            }
        }

        this.setActive(true);
        if ("".equals(editName)) {
            this.updateTaskPane(true);
            return;
        }

        // The edit model is cleared and reloaded before the edit is recorded. On the drawing layer
        // the edit goes through SheetFormulaUtil with the active sheet's formula text and
        // selection; otherwise it is posted as an undoable edit on the shape mediator.
        this.releaseWizard();
        if (this.host.isDrawingLayer()) {
            SpreadsheetView activeSheet = this.currentChart.getEditTarget().getBinder().getActiveSheet();
            SheetFormulaUtil.applyFormula(this.host.getSurface(), editAction, editName, activeSheet.getFormulaText(), activeSheet.getSelectedIndices(), true, true, true);
        } else {
            this.host.getSurface().getShapeMediator().fireUndoableEditUpdate(editAction, editName);
        }

        // The task pane is forced open only for option 16; attachChart then binds the model to the
        // host again.
        this.updateTaskPane((item.order & 1023) == 16);
        this.wizardModel.attachChart(this.host);
    }

    /**
     * Carries out one menu option for an element group and returns the name under which the change
     * is recorded, or an empty string when no edit should be recorded. Option 16 selects the
     * group's element through runNamedCommand unless keepOpen is set, option 0 is the group's
     * master switch, and higher options set one detail. checked is the item's state as read on
     * entry. Branches that leave the change to a dialog set the item's check mark themselves.
     */
    private String executeCommand(EMenuItem item, Boolean keepOpen) {
        boolean checked = ((ChartMenuItem) item).isChecked();
        ChartEditTask model = this.wizardModel;
        ChartControl control = this.host;
        int group = (item.order & 258048) >> 12;
        int option = item.order & 1023;
        int selectionType = control.getFillMode();
        // For an unchecked item, updateToggle drops the current selection when it is the element
        // being switched off.
        if (!checked) {
            this.updateToggle(selectionType, group, option);
        }

        String result = "";
        switch (group) {
            case 1:
                if (option == 16 && !keepOpen) {
                    return this.runNamedCommand(UiStrings.chartArea);
                }

                // Master switch of group 1: an unchecked item first runs a removal action, then
                // each part is set to the checked state.
                if (option == 0) {
                    if (!checked) {
                        ChartUtil.applyTypedAction(model.chartDocument, model.objectIndex, 131072, 0, -1, 10, true);
                    }

                    boolean basicType = false;
                    int[] chartIndexes = ChartUtil.selectIndicesOrEmpty(control.document, control.chartIndex, false, false, false);
                    // Fallback type: the high half of the chart-wide value, used when the first
                    // index's own value is Integer.MAX_VALUE.
                    int defaultType = CommonKit.read(control.document, control.chartIndex, 196608, 16209) >> 16;
                    if (chartIndexes != null && chartIndexes.length > 0) {
                        int value = CommonKit.getItemAttr(control.document, control.chartIndex, 655360, chartIndexes[0], 16243, false);
                        int type = value == Integer.MAX_VALUE ? defaultType : value >> 16;
                        // Types 0, 1 and 5 count as basic; with no indices basicType stays false.
                        basicType = type == 0 || type == 1 || type == 5;
                    }

                    // The condition reduces to originX 7 with a non-basic type; in that case the
                    // item is only marked checked and the grid setter is not called here.
                    if (control.getOriginX() == 7 && (control.getOriginX() != 7 || !basicType)) {
                        ((ChartMenuItem) item).setChecked(true);
                    } else {
                        model.setGridVisible(checked);
                    }

                    model.setAxisVisible(checked);
                    // Bold and italic are set, and for originX other than 7 the grid again, only
                    // when the chart has data.
                    if (ChartUtil.hasChartData(model.chartDocument, model.objectIndex)) {
                        if (control.getOriginX() != 7) {
                            model.setGridVisible(checked);
                        }

                        model.setItalic(checked);
                        model.setBold(checked);
                    }

                    if (ChartElementLists.isSpecialChartType(control)) {
                        model.setDataTableVisible(checked);
                    }

                    control.pack();
                    // Turning on while fill mode 13 or 14 is current sets the stroke width to 0.
                    if (checked && (control.getFillMode() == 14 || control.getFillMode() == 13)) {
                        control.setStrokeWidth(0);
                    }
                } else if (option == 1) {
                    int originX = control.getOriginX();
                    int originY = control.getOriginY();
                    // Options 1 and 2 drive the axis and grid setters crosswise. For barType with
                    // horizontal (originX 10 to 12 and originY 3 to 5), or for originX 1, option 1
                    // sets the axis and option 2 the grid; otherwise the roles swap.
                    boolean barType = originX == 10 || originX == 11 || originX == 12;
                    boolean horizontal = originY == 3 || originY == 4 || originY == 5;
                    if (barType && horizontal || originX == 1) {
                        model.setAxisVisible(checked);
                    } else {
                        model.setGridVisible(checked);
                    }
                } else if (option == 2) {
                    int originX = control.getOriginX();
                    int originY = control.getOriginY();
                    boolean barType = originX == 10 || originX == 11 || originX == 12;
                    boolean horizontal = originY == 3 || originY == 4 || originY == 5;
                    if (barType && horizontal || originX == 1) {
                        model.setGridVisible(checked);
                    } else {
                        model.setAxisVisible(checked);
                    }
                } else if (option == 3) {
                    model.setBold(checked);
                } else if (option == 4) {
                    model.setItalic(checked);
                } else if (option == 5) {
                    model.setDataTableVisible(checked);
                }

                return UiStrings.chartArea;
            case 2:
                // Groups 2 to 9 follow the same option-16 rule: the selection command runs only
                // when the menu is not kept open, and its own result is returned.
                if (option == 16) {
                    if (!keepOpen) {
                        result = this.runNamedCommand("坐标轴标题");
                    }

                    return result;
                }

                // Master switch for titles. Each title kind that ChartElementLists reports as
                // applicable is set to 0 when checked and -1 when not, and the stroke width set
                // last decides which title ends up selected.
                if (option == 0) {
                    if (ChartElementLists.isCellVisibleStrict(control, model)) {
                        model.setAxisTitle(checked ? 0 : -1);
                        model.setXAxisTitle(checked ? 0 : -1);
                    }

                    if (ChartElementLists.isCellAggregated(control, model)) {
                        model.setSelectedIndex2(checked ? 0 : -1);
                    }

                    if (ChartElementLists.isCellNotAggregated(control, model)) {
                        model.setLegendTitleStyle(checked ? 0 : -1);
                        if (checked) {
                            control.setStrokeWidth(23);
                        }
                    } else if (!ChartElementLists.isSpecialChartType(control) && checked) {
                        control.setStrokeWidth(8);
                    }

                    if (ChartElementLists.isSpecialChartType(control)) {
                        model.setDataType(checked ? 0 : -1);
                        if (checked) {
                            control.setStrokeWidth(34);
                        }
                    }
                } else if (option == 1) {
                    // Each single option sets one title to 0 or -1 and, when turning it on,
                    // selects it through its stroke width.
                    model.setAxisTitle(checked ? 0 : -1);
                    if (checked) {
                        control.setStrokeWidth(9);
                    }
                } else if (option == 2) {
                    model.setXAxisTitle(checked ? 0 : -1);
                    if (checked) {
                        control.setStrokeWidth(8);
                    }
                } else if (option == 3) {
                    model.setSelectedIndex2(checked ? 0 : -1);
                } else if (option == 4) {
                    model.setLegendTitleStyle(checked ? 0 : -1);
                    if (checked) {
                        control.setStrokeWidth(23);
                    }
                } else if (option == 5) {
                    model.setDataType(checked ? 0 : -1);
                    if (checked) {
                        control.setStrokeWidth(34);
                    }
                }

                return "坐标轴标题";
            case 3:
                if (option == 16) {
                    if (!keepOpen) {
                        result = this.runNamedCommand("图表标题");
                    }

                    return result;
                }

                // Chart-title switch: the title is set or removed and bit 2 of the value at -187
                // is cleared. When turning on with a stored attribute index at 10, the title's
                // attributes may also be rebuilt.
                if (option == 0) {
                    model.setChartTitle(checked ? 0 : -1);
                    int titleFlags = CommonKit.setBit(CommonKit.read(control.document, control.chartIndex, 786432, 0, -187), false, 2);
                    CommonKit.setSubValue(control.document, control.chartIndex, 786432, 0, -187, titleFlags);
                    if (checked) {
                        int attrIndex = CommonKit.read(control.document, control.chartIndex, 196608, 10);
                        if (attrIndex != -1) {
                            control.computeLength(true, 1.0F, true, 0);
                            float defaultScale = ChartAccess.defaults.getDefaultScale();
                            int formatFlags = CommonKit.getChartFormatFlags(control.document, control.chartIndex);
                            // Attributes are rebuilt only when the default scale equals bit field
                            // 0 of the format flags. The table's array is cloned before it is
                            // wrapped, and the stored result replaces the index at 10.
                            if (defaultScale == BitFields.getBitValue(formatFlags, 0)) {
                                AttrTable attrTable = control.document.getBinder().getAttrTable();
                                short[] attrs = attrTable.getAttrs(268435470, attrIndex);
                                AttributeSet2 attributeSet;
                                if (attrs == null) {
                                    attributeSet = new AttributeSet2();
                                } else {
                                    short[] attrsCopy = (short[]) attrs.clone();
                                    attributeSet = new AttributeSet2(attrsCopy);
                                }

                                int fontFlag = BitFields.getBitValue(formatFlags, 7);
                                ChartAccess.applyAttributes(control.getSurface(), attributeSet, null, fontFlag, false, -1, null, 2);
                                int storedValue = ChartAccess.toStoredValue(attributeSet, attrTable, control.document.size());
                                CommonKit.setSubValue(control.document, control.chartIndex, 786432, 0, 10, storedValue);
                            }
                        }

                        control.setStrokeWidth(7);
                    }
                } else {
                    // Options above 0 pick the zero-based title style option - 1: as a style when
                    // the title object exists, and by creating the title otherwise. The title is
                    // then selected and the item's order is stored as pending on the panel
                    // section.
                    if (ChartUtil.getObject(model.chartDocument, model.objectIndex, 786432, 0) != null) {
                        model.setChartTitleStyle(option - 1);
                    } else {
                        model.setChartTitle(option - 1);
                    }

                    control.setStrokeWidth(7);
                    this.refreshPanel(item.order);
                }

                return "图表标题";
            case 4:
                if (option == 16) {
                    if (!keepOpen) {
                        result = this.runNamedCommand("数据标签");
                    }

                    return result;
                }

                // Data labels depend on selectionType, which comes in pairs: 13 with 17 and 14
                // with 18 act on the selected handle through position or mode calls, and every
                // other type works on all current values.
                if (option == 0) {
                    if (checked) {
                        if (selectionType != 13 && selectionType != 17) {
                            if (selectionType != 14 && selectionType != 18) {
                                // Turning on for the whole chart: flags are set, each current
                                // value's series gets the three properties through applyFlags, and
                                // its value at 16577 becomes 1 for originX 3 and 0 otherwise.
                                model.setFormatFlags(4, 0);
                                Object[] values = model.getCurrentValues();
                                int count = values != null ? values.length : 0;
                                for (int i = 0; i < count; i++) {
                                    int itemIndex = ((AdjustAttr) values[i]).getValue();
                                    int[] series = ChartUtil.getSeriesForItem(model.chartDocument, model.objectIndex, itemIndex);
                                    if (series != null) {
                                        this.applyFlags(model.chartDocument, model.objectIndex, 16577, series);
                                        this.applyFlags(model.chartDocument, model.objectIndex, 16447, series);
                                        this.applyFlags(model.chartDocument, model.objectIndex, 16448, series);
                                    }

                                    if (control.getOriginX() == 3) {
                                        CommonKit.setSubValue(model.chartDocument, model.objectIndex, 655360, itemIndex, 16577, 1);
                                    } else {
                                        CommonKit.setSubValue(model.chartDocument, model.objectIndex, 655360, itemIndex, 16577, 0);
                                    }
                                }

                                return "数据标签";
                            }

                            // The handle holds two one-based 16-bit halves, and this makes both
                            // zero-based. Example: handle 0x00020005 gives (1 << 16) + 4 = 65540.
                            int position = (((control.getHandleSize() >> 16) - 1) << 16) + ((control.getHandleSize() & 0xffff) - 1);
                            ChartActions.applyLabelMode(control.document, control.chartIndex, position, 4);
                        } else {
                            // Types 13 and 17 act on the series in the handle's high half, made
                            // zero-based.
                            ChartActions.applyLabelPosition(control.document, control.chartIndex, (control.getHandleSize() >> 16) - 1, 4, 0);
                        }
                    } else if (selectionType == 13) {
                        ChartActions.applyLabelPosition(control.document, control.chartIndex, (control.getHandleSize() >> 16) - 1, 0, 0);
                    } else {
                        if (selectionType == 17) {
                            ChartAccess.clearChartState(control);
                            ChartUtil.applyTypedAction(control.document, control.chartIndex, 655360, control.getHandleSize() >> 15, -1, 10, true);
                            this.handleState(1);
                            return "";
                        }

                        if (selectionType == 14) {
                            int position = (((control.getHandleSize() >> 16) - 1) << 16) + ((control.getHandleSize() & 0xffff) - 1);
                            ChartActions.applyLabelMode(control.document, control.chartIndex, position, 0);
                        } else {
                            if (selectionType != 18) {
                                model.setFormatFlags(0, 0);
                                int[] seriesIds = ChartUtil.getItemIds(control.document, control.chartIndex);
                                for (int i = 0; i < seriesIds.length; i++) {
                                    ChartUtil.applyTypedAction(control.document, control.chartIndex, 655360, seriesIds[i], -1, 10, true);
                                }

                                return "数据标签";
                            }

                            ChartAccess.clearChartState(control);
                            this.handleState(1);
                        }
                    }
                } else {
                    // For label contents, optionSet tells whether the panel's first data-label
                    // option is selected. It is read from the primary bar when that bar exists and
                    // from the auxiliary bar otherwise.
                    boolean optionSet;
                    if (this.primaryHelper != null) {
                        optionSet = this.primaryHelper.getPanel().isItemSelected(ChartDialogLabels.dataLabelOptions[0]);
                    } else {
                        optionSet = this.auxHelper.getPanel().isItemSelected(ChartDialogLabels.dataLabelOptions[0]);
                    }

                    if (selectionType == 13) {
                        int seriesIndex = (control.getHandleSize() >> 16) - 1;
                        // When that option is off, labels are switched on first and the content
                        // subtype is applied after.
                        if (!optionSet) {
                            ChartActions.applyLabelPosition(control.document, control.chartIndex, seriesIndex, 4, 0);
                        }

                        // mapSubtype turns the zero-based option into a subtype that suits the
                        // model's row and column counts, or -1 when none fits.
                        new CellFormatter(control.document, control.chartIndex, control.getHandleSize(), false, false).applySubtype(this.mapSubtype(option - 1));
                    } else if (selectionType == 14) {
                        int position = (((control.getHandleSize() >> 16) - 1) << 16) + ((control.getHandleSize() & 0xffff) - 1);
                        if (!optionSet) {
                            ChartActions.applyLabelMode(control.document, control.chartIndex, position, 4);
                        }

                        new CellFormatter(control.document, control.chartIndex, control.getHandleSize(), false, false).applySubtype(this.mapSubtype(option - 1));
                    } else if (optionSet && selectionType == 17) {
                        int handle = control.getHandleSize();
                        new CellFormatter(control.document, control.chartIndex, handle, false, false).applySubtype(this.mapSubtype(option - 1));
                    } else {
                        // Whole-chart branch, taken unless optionSet and type 18 hold together:
                        // the subtype is written chart-wide and to every current value, after that
                        // value's series flags are applied.
                        if (!optionSet || selectionType != 18) {
                            if (!optionSet) {
                                model.setFormatFlags(4, 0);
                            }

                            int subtype = this.mapSubtype(option - 1);
                            CommonKit.setAttribute(model.chartDocument, model.objectIndex, 196608, 16577, subtype);
                            Object[] values = model.getCurrentValues();
                            int count = values != null ? values.length : 0;
                            for (int i = 0; i < count; i++) {
                                int itemIndex = ((AdjustAttr) values[i]).getValue();
                                int[] series = ChartUtil.getSeriesForItem(model.chartDocument, model.objectIndex, itemIndex);
                                if (series != null) {
                                    this.applyFlags(model.chartDocument, model.objectIndex, 16577, series);
                                    this.applyFlags(model.chartDocument, model.objectIndex, 16447, series);
                                    this.applyFlags(model.chartDocument, model.objectIndex, 16448, series);
                                }

                                CommonKit.setSubValue(model.chartDocument, model.objectIndex, 655360, itemIndex, 16577, subtype);
                            }

                            return "数据标签";
                        }

                        // optionSet with type 18 formats only the handle's cell.
                        int handle = control.getHandleSize();
                        new CellFormatter(control.document, control.chartIndex, handle, false, false).applySubtype(this.mapSubtype(option - 1));
                    }
                }

                return "数据标签";
            case 5:
                if (option == 16) {
                    if (!keepOpen) {
                        result = this.runNamedCommand("数据表");
                    }

                    return result;
                }

                // Data-table switch: an unchecked item first runs a removal action. Turning off
                // while fill mode 13 or 14 is current also sets the stroke width to 0 and
                // refreshes the panel editors through handleCommand(9).
                if (option == 0) {
                    if (!checked) {
                        ChartUtil.applyAction(model.chartDocument, model.objectIndex, 393216, -1);
                    }

                    model.setUnderline(checked);
                    if (!checked && (control.getFillMode() == 14 || control.getFillMode() == 13)) {
                        control.setStrokeWidth(0);
                        this.handleCommand(9, null);
                    }
                } else {
                    // Other options always show the table; option 1 turns wrapping on and any
                    // other option turns it off.
                    model.setUnderline(true);
                    model.setWrapText(option == 1);
                    this.refreshPanel(item.order);
                }

                return "数据表";
            case 6:
                if (option == 16) {
                    if (!keepOpen) {
                        result = this.runNamedCommand("网格线");
                    }

                    return result;
                }

                // Gridline master switch: turning on enables only edge 2, while turning off clears
                // all six edges and all four dashed edges.
                if (option == 0) {
                    if (checked) {
                        model.setBorderEdge(2, checked);
                    } else {
                        model.setBorderEdge(0, checked);
                        model.setBorderEdge(1, checked);
                        model.setBorderEdge(2, checked);
                        model.setBorderEdge(3, checked);
                        model.setBorderEdge(4, checked);
                        model.setBorderEdge(5, checked);
                        model.setDashedEdge(0, checked);
                        model.setDashedEdge(1, checked);
                        model.setDashedEdge(2, checked);
                        model.setDashedEdge(3, checked);
                    }
                } else if (option == 1) {
                    model.setBorderEdge(0, checked);
                } else if (option == 2) {
                    model.setBorderEdge(1, checked);
                } else if (option == 3) {
                    model.setBorderEdge(2, checked);
                } else if (option == 4) {
                    model.setBorderEdge(3, checked);
                } else if (option == 5) {
                    model.setDashedEdge(0, checked);
                } else if (option == 6) {
                    model.setDashedEdge(1, checked);
                } else if (option == 7) {
                    model.setDashedEdge(2, checked);
                } else if (option == 8) {
                    model.setDashedEdge(3, checked);
                } else if (option == 9) {
                    model.setBorderEdge(4, checked);
                } else if (option == 10) {
                    model.setBorderEdge(5, checked);
                }

                return "网格线";
            case 7:
                if (option == 16) {
                    if (!keepOpen) {
                        result = this.runNamedCommand("图例");
                    }

                    return result;
                }

                // Legend switch: an unchecked item runs two removal actions, the shadow is always
                // cleared and the frame follows the check. Turning on also sets style 4 when no
                // label position is set, writes 1 at -181 on every series, lets refreshSelection
                // mark related items, and returns at once.
                if (option == 0) {
                    if (!checked) {
                        ChartUtil.applyAction(model.chartDocument, model.objectIndex, 458752, -1);
                        ChartUtil.applyAction(model.chartDocument, model.objectIndex, 524288, -1);
                    }

                    model.setShadow(false);
                    model.setFrameVisible(checked);
                    if (checked && model.getLabelPosition() <= 0) {
                        model.setLineStyle(4);
                    }

                    int[] seriesList = ChartUtil.getItemIds(model.chartDocument, model.objectIndex);
                    int length = seriesList.length;
                    if (checked) {
                        for (int i = 0; i < length; i++) {
                            CommonKit.setSubValue(model.chartDocument, model.objectIndex, 655360, seriesList[i], -181, 1);
                        }

                        this.refreshSelection();
                        model.setLineStyle(4);
                        return "图例";
                    }
                } else {
                    model.setShadow(false);
                    model.setFrameVisible(true);
                    // Other options show the framed legend and use the option number directly as
                    // its line style.
                    model.setLineStyle(option);
                    this.refreshPanel(item.order);
                }

                return "图例";
            case 8: {
                // Trendline selection. For types other than 13, 14 and 21, a chart with exactly
                // one series gets a line at once and the item is checked; with several series the
                // item is unchecked and the dialog lets the user choose. For types 13 and 14 an
                // existing line on the column is selected, or applyFormat makes one when the
                // column has none.
                if (option == 16) {
                    if (!keepOpen) {
                        if (selectionType != 13 && selectionType != 14) {
                            if (selectionType != 21) {
                                AddLineDialog dialog = new AddLineDialog(control.getSurface().getMainWindow(), this.wizardModel, "趋势线", checked, control);
                                int[] seriesIds = ChartUtil.getItemIds(control.document, control.chartIndex);
                                if (seriesIds != null && seriesIds.length == 1) {
                                    dialog.createLine(control, seriesIds[0]);
                                    ((ChartMenuItem) item).setChecked(true);
                                } else {
                                    ((ChartMenuItem) item).setChecked(false);
                                    dialog.show();
                                }
                            }
                        } else {
                            int[] columnSeries = ChartUtil.getSeriesForColumn(control.document, control.chartIndex, (control.getHandleSize() >> 16) - 1);
                            if (columnSeries == null) {
                                this.applyFormat(true);
                            } else if (columnSeries.length == 0) {
                                this.applyFormat(true);
                            } else {
                                control.setStrokeWidth(21);
                                // Series ids hold two zero-based halves and the handle wants them
                                // one-based. Example: 0x00010003 becomes (2 << 16) + 4.
                                control.setHandleSize((((columnSeries[0] >> 16) + 1) << 16) + ((columnSeries[0] & 0xffff) + 1));
                            }
                        }
                    }

                    return "趋势线";
                }

                // wizardMode is set before the formatter and dialogs are made, so applyFormat and
                // getMode see the chosen trend kind while this call runs.
                if (option == 2) {
                    this.wizardMode = 2;
                }

                // Formatter for the handle's zero-based position and column; for type 21, options
                // 1 to 4 set its trend type and period directly.
                AxisFormatter formatter = new AxisFormatter(control.document, control.chartIndex, (((control.getHandleSize() >> 16) - 1) << 16) + (control.getHandleSize() & 0xffff) - 1, (control.getHandleSize() >> 16) - 1);
                if (option == 0) {
                    this.wizardMode = -1;
                    // Option 0 on types other than 13 and 14: turning on goes through the dialog
                    // as option 16 does, and turning off removes the trendlines with one typed
                    // action.
                    if (selectionType != 13 && selectionType != 14) {
                        if (checked) {
                            AddLineDialog dialog = new AddLineDialog(control.getSurface().getMainWindow(), this.wizardModel, "趋势线", checked, control);
                            int[] seriesIds = ChartUtil.getItemIds(control.document, control.chartIndex);
                            if (seriesIds.length == 1) {
                                dialog.createLine(control, seriesIds[0]);
                                ((ChartMenuItem) item).setChecked(true);
                            } else {
                                ((ChartMenuItem) item).setChecked(false);
                                dialog.show();
                            }
                        } else {
                            ChartUtil.applyTypedAction(control.document, model.objectIndex, 196608, -1, -1, 16206, false);
                        }
                    } else if (!checked) {
                        int column = (control.getHandleSize() >> 16) - 1;
                        int[] columnSeries = ChartUtil.getSeriesForColumn(control.document, control.chartIndex, column);
                        for (int i = 0; i < columnSeries.length; i++) {
                            ChartUtil.applyAction(control.document, control.chartIndex, 851968, columnSeries[i]);
                            ChartUtil.applyAction(control.document, control.chartIndex, 524288, columnSeries[i]);
                        }

                        control.setStrokeWidth(13);
                        control.setHandleSize(control.getHandleSize());
                    } else {
                        // Turning on with types 13 and 14 goes through applyFormat while
                        // wizardMode is -1, so no trend type is set on the formatter.
                        this.applyFormat(false);
                    }
                } else if (option == 1) {
                    // Options 1 to 4 differ only in mode. The type-21 branch maps 1 to type 0, 2
                    // to type 4, 3 to type 0 with period 2 and 4 to type 5. applyFormat sets the
                    // same, except for mode 1, where it leaves the type unchanged.
                    this.wizardMode = 1;
                    if (selectionType != 13 && selectionType != 14) {
                        if (selectionType == 21) {
                            formatter.setTrendType(0);
                            formatter.setPeriod(0.0);
                        } else {
                            AddLineDialog dialog = new AddLineDialog(control.getSurface().getMainWindow(), this.wizardModel, "趋势线", checked, control);
                            int[] seriesIds = ChartUtil.getItemIds(control.document, control.chartIndex);
                            if (seriesIds.length == 1) {
                                dialog.createLine(control, seriesIds[0]);
                                ((ChartMenuItem) item).setChecked(true);
                            } else {
                                ((ChartMenuItem) item).setChecked(false);
                                dialog.show();
                            }
                        }
                    } else {
                        this.applyFormat(false);
                    }
                } else if (option == 2) {
                    this.wizardMode = 2;
                    if (selectionType != 13 && selectionType != 14) {
                        if (selectionType == 21) {
                            formatter.setTrendType(4);
                            formatter.setPeriod(0.0);
                        } else {
                            AddLineDialog dialog = new AddLineDialog(control.getSurface().getMainWindow(), this.wizardModel, "趋势线", checked, control);
                            int[] seriesIds = ChartUtil.getItemIds(control.document, control.chartIndex);
                            if (seriesIds.length == 1) {
                                dialog.createLine(control, seriesIds[0]);
                                ((ChartMenuItem) item).setChecked(true);
                            } else {
                                ((ChartMenuItem) item).setChecked(false);
                                dialog.show();
                            }
                        }
                    } else {
                        this.applyFormat(false);
                    }
                } else if (option == 3) {
                    this.wizardMode = 3;
                    if (selectionType != 13 && selectionType != 14) {
                        if (selectionType == 21) {
                            formatter.setTrendType(0);
                            formatter.setPeriod(2.0);
                        } else {
                            AddLineDialog dialog = new AddLineDialog(control.getSurface().getMainWindow(), this.wizardModel, "趋势线", checked, control);
                            int[] seriesIds = ChartUtil.getItemIds(control.document, control.chartIndex);
                            if (seriesIds.length == 1) {
                                dialog.createLine(control, seriesIds[0]);
                                ((ChartMenuItem) item).setChecked(true);
                            } else {
                                ((ChartMenuItem) item).setChecked(false);
                                dialog.show();
                            }
                        }
                    } else {
                        this.applyFormat(false);
                    }
                } else if (option == 4) {
                    this.wizardMode = 4;
                    if (selectionType != 13 && selectionType != 14) {
                        if (selectionType == 21) {
                            formatter.setTrendType(5);
                            formatter.setPeriod(0.0);
                        } else {
                            AddLineDialog dialog = new AddLineDialog(control.getSurface().getMainWindow(), this.wizardModel, "趋势线", checked, control);
                            int[] seriesIds = ChartUtil.getItemIds(control.document, control.chartIndex);
                            if (seriesIds.length == 1) {
                                dialog.createLine(control, seriesIds[0]);
                                ((ChartMenuItem) item).setChecked(true);
                            } else {
                                ((ChartMenuItem) item).setChecked(false);
                                dialog.show();
                            }
                        }
                    } else {
                        this.applyFormat(false);
                    }
                }

                // Set back to 0 on the way out, so later calls to getMode see 0.
                this.wizardMode = 0;
                return "趋势线";
            }
            case 9: {
                // currentUp reads -180 of the series in the handle's high half. allUp holds when
                // every series has -180 equal to 1, and also when there are no series.
                boolean currentUp = CommonKit.read(model.chartDocument, model.objectIndex, 655360, (this.host.getHandleSize() >> 16) - 1, -180) == 1;
                boolean allUp = true;
                int[] seriesList = ChartUtil.getItemIds(model.chartDocument, model.objectIndex);
                int length = seriesList.length;
                for (int i = 0; i < length; i++) {
                    if (CommonKit.read(model.chartDocument, model.objectIndex, 655360, seriesList[i], -180) != 1) {
                        allUp = false;
                    }
                }

                if (option == 16) {
                    if (!keepOpen) {
                        // Option 16 selects an up/down element: stroke 26 or 27, chosen from the
                        // flags that loadSeries read, with handle -58 for the up element and -59
                        // for the down one. When an up/down element (26 or 27) is already
                        // selected, nothing happens.
                        if (selectionType != 13 && selectionType != 14 && selectionType != 21) {
                            if (selectionType != 26 && selectionType != 27) {
                                // setStyle calls loadSeries at its end, so the flags tested below
                                // describe the state after the bars are shown.
                                if (allUp) {
                                    this.setStyle(true, currentUp);
                                    if (this.hasSecondaryFlag && this.hasPrimaryFlag) {
                                        control.setStrokeWidth(26);
                                        control.setHandleSize(-58);
                                    } else if (this.hasSecondaryFlag) {
                                        control.setStrokeWidth(27);
                                        control.setHandleSize(-58);
                                    } else if (control.getOriginX() != 9) {
                                        if (this.secondaryStates[0] == 1 && this.primaryStates[0] == 1) {
                                            control.setStrokeWidth(26);
                                            control.setHandleSize(-58);
                                        } else if (this.secondaryStates[0] == 1) {
                                            control.setStrokeWidth(27);
                                            control.setHandleSize(-58);
                                        } else {
                                            control.setStrokeWidth(26);
                                            control.setHandleSize(-58);
                                        }
                                    } else if (this.hasSecondaryFlag) {
                                        control.setStrokeWidth(27);
                                        control.setHandleSize(-58);
                                    } else {
                                        control.setStrokeWidth(26);
                                        control.setHandleSize(-58);
                                    }
                                } else {
                                    int[] primaryIndexes = ChartUtil.selectIndicesOrEmpty(model.chartDocument, model.objectIndex, true, false, false);
                                    int[] secondaryIndexes = ChartUtil.selectIndicesOrEmpty(model.chartDocument, model.objectIndex, false, false, false);
                                    // With more than one entry in each of the two index selections
                                    // and originX other than 9, the dialog picks the series. Its
                                    // selection, read after show returns, decides between the up
                                    // and the down element.
                                    if (control.getOriginX() != 9 && primaryIndexes != null && primaryIndexes.length > 1 && secondaryIndexes != null && secondaryIndexes.length > 1) {
                                        AddLineDialog dialog = new AddLineDialog(control.getSurface().getMainWindow(), model, "涨/跌柱线", true, control);
                                        ((ChartMenuItem) item).setChecked(false);
                                        dialog.show();
                                        int selectedIndex = dialog.lineList.getSelectedIndex();
                                        boolean selectedUp = CommonKit.read(model.chartDocument, model.objectIndex, 655360, selectedIndex, -180) == 1;
                                        this.loadSeries();
                                        if (selectedUp) {
                                            if (this.secondaryStates[0] == 1 && this.primaryStates[0] == 1) {
                                                control.setStrokeWidth(26);
                                                control.setHandleSize(-58);
                                            } else if (this.secondaryStates[0] == 1) {
                                                control.setStrokeWidth(27);
                                                control.setHandleSize(-58);
                                            } else {
                                                control.setStrokeWidth(26);
                                                control.setHandleSize(-58);
                                            }
                                        } else if (this.secondaryStates[1] == 1 && this.primaryStates[1] == 1) {
                                            control.setStrokeWidth(26);
                                            control.setHandleSize(-59);
                                        } else if (this.secondaryStates[1] == 1) {
                                            control.setStrokeWidth(27);
                                            control.setHandleSize(-59);
                                        } else {
                                            control.setStrokeWidth(26);
                                            control.setHandleSize(-59);
                                        }
                                    } else {
                                        // Otherwise the down bars are shown directly and their
                                        // element selected.
                                        this.setStyle(true, false);
                                        if (this.hasSecondaryFlag) {
                                            control.setStrokeWidth(27);
                                            control.setHandleSize(-59);
                                        } else {
                                            control.setStrokeWidth(26);
                                            control.setHandleSize(-59);
                                        }
                                    }
                                }
                            }
                        } else {
                            // Types 13, 14 and 21 show the bars that match the selected series'
                            // direction and select them.
                            this.setStyle(true, currentUp);
                            if (currentUp) {
                                if (this.secondaryStates[0] == 1 && this.primaryStates[0] == 1) {
                                    control.setStrokeWidth(26);
                                    control.setHandleSize(-58);
                                } else if (this.secondaryStates[0] == 1) {
                                    control.setStrokeWidth(27);
                                    control.setHandleSize(-58);
                                } else {
                                    control.setStrokeWidth(26);
                                    control.setHandleSize(-58);
                                }
                            } else if (this.secondaryStates[1] == 1 && this.primaryStates[1] == 1) {
                                control.setStrokeWidth(26);
                                control.setHandleSize(-59);
                            } else if (this.secondaryStates[1] == 1) {
                                control.setStrokeWidth(27);
                                control.setHandleSize(-59);
                            } else {
                                control.setStrokeWidth(26);
                                control.setHandleSize(-59);
                            }
                        }
                    }
                } else if (selectionType != 13 && selectionType != 14 && selectionType != 21) {
                    // Toggling with mixed directions opens the dialog, checking the item first
                    // when either slot's attributes report -120 as 1. Each series maps to slot 58
                    // or 59, so the loop can only see those two values.
                    if (control.getOriginX() != 9) {
                        if (!allUp) {
                            int shown = 0;
                            for (int i = 0; i < length; i++) {
                                int attrIndex;
                                if (CommonKit.read(model.chartDocument, model.objectIndex, 655360, seriesList[i], -180) == 1) {
                                    attrIndex = CommonKit.read(model.chartDocument, model.objectIndex, 196608, 58);
                                } else {
                                    attrIndex = CommonKit.read(model.chartDocument, model.objectIndex, 196608, 59);
                                }

                                shown = control.document.getBinder().getAttrTable().getInt(268435503, attrIndex, -120);
                                if (shown == 1) {
                                    break;
                                }
                            }

                            if (shown == 1) {
                                ((ChartMenuItem) item).setChecked(true);
                            } else {
                                ((ChartMenuItem) item).setChecked(false);
                            }

                            new AddLineDialog(control.getSurface().getMainWindow(), model, "涨/跌柱线", checked, control).show();
                        } else {
                            // Uniform direction: the up bars are shown or hidden. Turning off
                            // while an up/down element (26 or 27) is selected also clears the
                            // stroke width and the handle.
                            this.setStyle(checked, currentUp);
                            if (!checked && (selectionType == 26 || selectionType == 27)) {
                                control.setStrokeWidth(0);
                                control.setHandleSize(0);
                            }
                        }
                    } else {
                        // For originX 9 the direction comes from allUp rather than from the
                        // selected series.
                        this.setStyle(checked, allUp);
                    }
                } else {
                    this.setStyle(checked, currentUp);
                }

                // The auxiliary handles are refreshed after every group-9 change.
                control.getAuxHandles().refresh();
                return "涨/跌柱线";
            }
            default:
                return "";
        }
    }

    /**
     * Writes 1 at -181 on every series and sets bit 0 of -172 on every label index. Style ids also
     * get -459 set to 1 when a single series passes the range check on its anchor or originX is 3
     * or 6; with several series, only when the series layout is 1 and originX is 3 or 6.
     */
    private void refreshSelection() {
        int[] seriesIds = ChartUtil.getItemIds(this.host.document, this.host.chartIndex);
        int length = seriesIds.length;
        for (int i = 0; i < length; i++) {
            CommonKit.setSubValue(this.host.document, this.host.chartIndex, 655360, seriesIds[i], -181, 1);
        }

        int[] trendlines = ChartUtil.getLabelIndices(this.host.document, this.host.chartIndex);
        if (trendlines != null) {
            int trendCount = trendlines.length;
            for (int i = 0; i < trendCount; i++) {
                int flags = CommonKit.setBit(CommonKit.read(this.host.document, this.host.chartIndex, 851968, trendlines[i], -172), true, 0);
                CommonKit.setSubValue(this.host.document, this.host.chartIndex, 851968, trendlines[i], -172, flags);
            }
        }

        boolean markPoints = false;
        int[] seriesList = ChartUtil.getItemIds(this.host.document, this.host.chartIndex);
        if (seriesList != null) {
            if (seriesList.length == 1) {
                // The anchor packs two 16-bit halves, split here into high and low for the range
                // check.
                int anchor = CommonKit.getSeriesAnchor(this.host.document, this.host.chartIndex, seriesList[0]);
                if (ChartAccess.isSeriesInRange(this.host, seriesList, anchor >> 16 & 0xffff, anchor & 0xffff) || this.host.getOriginX() == 3 || this.host.getOriginX() == 6) {
                    markPoints = true;
                }
            } else if (CommonKit.getSeriesLayout(this.host.document, this.host.chartIndex) == 1 && (this.host.getOriginX() == 3 || this.host.getOriginX() == 6)) {
                markPoints = true;
            }
        }

        if (markPoints) {
            int[] points = ChartUtil.getStyleIds(this.host.document, this.host.chartIndex);
            if (points != null) {
                int pointCount = points.length;
                for (int i = 0; i < pointCount; i++) {
                    CommonKit.setSubValue(this.host.document, this.host.chartIndex, 327680, points[i], -459, 1);
                }
            }
        }
    }

    /**
     * Selects the element belonging to a group's name string by setting the host's stroke width,
     * creating or enabling it first when it is absent. The name comes back only when something was
     * created or turned on, so a plain selection returns an empty string and the caller records no
     * edit. Off the drawing layer the host is repainted after a selection. The task pane is
     * updated before returning, except on the early data-label return.
     */
    private String runNamedCommand(String name) {
        ChartEditTask model = this.wizardModel;
        ChartControl control = this.host;
        String result = "";
        if (UiStrings.chartArea.equals(name)) {
            // Chart area: originX 7 selects 5, enabling the axis first if needed. Otherwise the
            // first visible part wins in this order: grid 6, axis 5, busy data 20, then a
            // special-type data table 33. With none visible every part is enabled and the grid is
            // selected.
            if (control.getOriginX() == 7) {
                if (!model.isAxisVisible()) {
                    model.setAxisVisible(true);
                    result = name;
                }

                control.setStrokeWidth(5);
                if (!control.isDrawingLayer()) {
                    control.repaint();
                }
            } else if (model.isGridVisible()) {
                control.setStrokeWidth(6);
                if (!control.isDrawingLayer()) {
                    control.repaint();
                }
            } else if (model.isAxisVisible()) {
                control.setStrokeWidth(5);
                if (!control.isDrawingLayer()) {
                    control.repaint();
                }
            } else if (ChartUtil.hasChartData(model.chartDocument, model.objectIndex) && model.isBusy()) {
                control.setStrokeWidth(20);
                if (!control.isDrawingLayer()) {
                    control.repaint();
                }
            } else if (ChartUtil.hasChartData(model.chartDocument, model.objectIndex) && model.isBusy()) {
                control.setStrokeWidth(19);
                if (!control.isDrawingLayer()) {
                    control.repaint();
                }
            } else if (ChartElementLists.isSpecialChartType(control) && model.isDataTableVisible()) {
                control.setStrokeWidth(33);
                if (!control.isDrawingLayer()) {
                    control.repaint();
                }
            } else {
                model.setGridVisible(true);
                model.setAxisVisible(true);
                if (ChartUtil.hasChartData(model.chartDocument, model.objectIndex)) {
                    model.setBold(true);
                    model.setItalic(true);
                }

                if (ChartElementLists.isSpecialChartType(control)) {
                    model.setDataTableVisible(true);
                }

                control.setStrokeWidth(6);
                if (!control.isDrawingLayer()) {
                    control.repaint();
                }

                result = name;
            }

            boolean flush = true;
            int originX = control.getOriginX();
            if (originX == 3 || originX != 6 || originX != 7) {
                flush = false;
            }

            if (flush && ChartUtil.hasChartData(model.chartDocument, model.objectIndex)) {
                int[] chartIndexes = ChartUtil.selectIndicesOrEmpty(model.chartDocument, model.objectIndex, false, false, false);
                if (chartIndexes != null && chartIndexes.length > 0) {
                    int value = CommonKit.getItemAttr(model.chartDocument, model.objectIndex, 655360, chartIndexes[0], 16243, false);
                    int type = value == Integer.MAX_VALUE ? originX : value >> 16;
                    if (type == 3 || type != 6 || type != 7) {
                        flush = false;
                    }
                }
            }

            if (flush) {
                control.getAuxHandles().refresh();
            }
        } else if ("坐标轴标题".equals(name)) {
            // Axis title: the first existing title that also has a handle is selected (9, 8, 23,
            // 22 or 34). When there is none, each applicable title is created, handles are shown,
            // the host is packed, and the stroke-9 title is selected.
            if (model.getTitleAttachment() >= 0 && control.getXAxisHandle() != null) {
                control.setStrokeWidth(9);
            } else if (model.getAxisTitlePosition() >= 0 && control.getYAxisHandle() != null) {
                control.setStrokeWidth(8);
            } else if (model.getLegendTitleState() >= 0 && control.getPlotHandle() != null) {
                control.setStrokeWidth(23);
            } else if (model.getLegendTitleStyle() >= 0 && control.getPlotHandle() != null) {
                control.setStrokeWidth(22);
            } else if (model.getTrendTitleStyle() >= 0 && control.getLegendHandle() != null) {
                control.setStrokeWidth(34);
            } else {
                if (ChartElementLists.isCellVisibleStrict(control, model)) {
                    model.setAxisTitle(0);
                    model.setXAxisTitle(0);
                }

                if (ChartElementLists.isCellAggregated(control, model)) {
                    model.setSelectedIndex2(0);
                }

                if (ChartElementLists.isCellNotAggregated(control, model)) {
                    model.setLegendTitleStyle(0);
                }

                if (ChartElementLists.isSpecialChartType(control)) {
                    model.setDataType(0);
                }

                control.setStrokeWidth(9);
                control.setShowHandles(true);
                control.pack();
                result = name;
            }

            if (!control.isDrawingLayer()) {
                control.repaint();
            }
        } else if ("图表标题".equals(name)) {
            // Chart title: created when the document has no title object, then selected with 7 in
            // either case.
            if (ChartUtil.getObject(model.chartDocument, model.objectIndex, 786432, 0) == null) {
                model.setChartTitle(0);
                result = name;
            }

            control.setStrokeWidth(7);
            if (!control.isDrawingLayer()) {
                control.repaint();
            }
        } else if ("数据标签".equals(name)) {
            // Data labels: fill modes 17 and 18 select nothing and return an empty name. Mode 13
            // selects 17, first turning labels on for the handle's series when it is not
            // formatted. Mode 14 selects 18, marking the chart modified and returning the name
            // when the cell is not formatted.
            if (control.getFillMode() != 17 && control.getFillMode() != 18) {
                if (control.getFillMode() == 13) {
                    if (ChartElementLists.isSeriesFormatted(control)) {
                        control.setStrokeWidth(17);
                        if (!control.isDrawingLayer()) {
                            control.repaint();
                        }
                    } else {
                        ChartActions.applyLabelPosition(control.document, control.chartIndex, (control.getHandleSize() >> 16) - 1, 4, 0);
                        CommonKit.setModified(control.document, control.chartIndex, true);
                        control.setStrokeWidth(17);
                        if (!control.isDrawingLayer()) {
                            control.repaint();
                        }

                        result = name;
                    }
                } else if (control.getFillMode() != 14) {
                    // Other modes: when the model counts positive series or rows that are not 64,
                    // labels must already be formatted, otherwise an empty string returns at once
                    // and the task-pane update is skipped. When neither count qualifies, label
                    // flags are set and the change is recorded.
                    if (model.countSeries() > 0 && model.countSeries() != 64 || model.countRows() > 0 && model.countRows() != 64) {
                        if (!ChartElementLists.isSelectionFormatted(control, model)) {
                            return "";
                        }
                    } else {
                        model.setFormatFlags(4, 0);
                        result = name;
                    }

                    int handle = 0;
                    Object[] values = model.getCurrentValues();
                    int[] categories = ChartUtil.getCategoryIndexes(control.document, control.chartIndex, false);
                    // The handle points at the first value whose category index is 0, one-based in
                    // the high half with a zero low half. Example: value 2 gives 3 << 16 = 196608.
                    // With no such category the handle is 0.
                    for (int i = 0; i < categories.length; i++) {
                        if (categories[i] == 0) {
                            handle = (((AdjustAttr) values[i]).getValue() + 1) << 16;
                            break;
                        }
                    }

                    control.setHandleSize(handle);
                    control.setStrokeWidth(17);
                    if (!control.isDrawingLayer()) {
                        control.repaint();
                    }
                } else if (ChartElementLists.isCellFormatted(control)) {
                    int position = (((control.getHandleSize() >> 16) - 1) << 16) + ((control.getHandleSize() & 0xffff) - 1);
                    control.setStrokeWidth(18);
                    if (!control.isDrawingLayer()) {
                        control.repaint();
                    }
                } else {
                    int position = (((control.getHandleSize() >> 16) - 1) << 16) + ((control.getHandleSize() & 0xffff) - 1);
                    CommonKit.setModified(control.document, control.chartIndex, true);
                    control.setStrokeWidth(18);
                    if (!control.isDrawingLayer()) {
                        control.repaint();
                    }

                    result = name;
                }
            }
        } else if ("数据表".equals(name)) {
            // Data table: shown when the model is not finished, then selected with 12.
            if (!model.isFinished()) {
                model.setUnderline(true);
                result = name;
            }

            control.setStrokeWidth(12);
            if (!control.isDrawingLayer()) {
                control.repaint();
            }
        } else if ("网格线".equals(name)) {
            if (!model.isMarkersVisible() && !model.hasChanges()) {
                if (!model.isHiLoLines() && !model.isErrorBars()) {
                    if (!model.isChartLinked() && !model.isExplodedPie()) {
                        if (!model.isDropLines() && !model.hasChanges()) {
                            if (model.isGridShown()) {
                                control.setStrokeWidth(35);
                                if (!control.isDrawingLayer()) {
                                    control.repaint();
                                }
                            } else if (model.isAdvancedMode()) {
                                control.setStrokeWidth(36);
                                if (!control.isDrawingLayer()) {
                                    control.repaint();
                                }
                            } else {
                                model.setBorderEdge(2, true);
                                control.setStrokeWidth(10);
                                if (!control.isDrawingLayer()) {
                                    control.repaint();
                                }

                                result = name;
                            }
                        } else {
                            control.setStrokeWidth(31);
                            if (!control.isDrawingLayer()) {
                                control.repaint();
                            }
                        }
                    } else {
                        control.setStrokeWidth(30);
                        if (!control.isDrawingLayer()) {
                            control.repaint();
                        }
                    }
                } else {
                    control.setStrokeWidth(11);
                    if (!control.isDrawingLayer()) {
                        control.repaint();
                    }
                }
            } else {
                control.setStrokeWidth(10);
                if (!control.isDrawingLayer()) {
                    control.repaint();
                }
            }
        } else if ("图例".equals(name)) {
            // Legend: the frame is shown when the model is not open, then stroke 2 selects it.
            if (!model.isOpen()) {
                model.setFrameVisible(true);
                result = name;
            }

            control.setStrokeWidth(2);
            if (!control.isDrawingLayer()) {
                control.repaint();
            }
        }

        this.updateTaskPane(true);
        return result;
    }

    /**
     * With show set, panel 67 is opened on the left when none exists and rebuilt when it is an
     * ObjectTaskPane; without show, only an existing ObjectTaskPane is rebuilt. Then the name of
     * the selected element, derived from fill mode and handle, is displayed.
     */
    public void updateTaskPane(boolean show) {
        ITaskPanel panel = this.host.getSurface().getTaskPaneManager().getTaskPanel(67);
        if (show) {
            if (panel == null && !(panel instanceof ObjectTaskPane)) {
                this.host.getSurface().getTaskPaneManager().showLeft(67, true);
            } else if (panel instanceof ObjectTaskPane) {
                ((ObjectTaskPane) panel).rebuildPanels();
            }
        } else if (panel instanceof ObjectTaskPane) {
            ((ObjectTaskPane) panel).rebuildPanels();
        }

        ChartEditUtil.showElementName(this.host.getSurface(), this.host, ChartEditUtil.getElementName(this.host, this.host.getFillMode(), this.host.getHandleSize()));
    }

    /**
     * Clears and reloads the model; a null model is left alone.
     */
    public void releaseWizard() {
        if (this.wizardModel != null) {
            this.wizardModel.clearState();
            this.wizardModel.reload();
        }
    }

    /**
     * Builds the model on first use as createWizard does, but reaches the workbook through the
     * document binder. An existing model is cleared and reloaded, so every call returns a freshly
     * reloaded model.
     */
    public ChartEditTask getWizard() {
        if (this.wizardModel == null) {
            SheetModel2 sheetModel = null;
            if (this.host.isDrawingLayer()) {
                SpreadsheetView activeSheet = this.host.document.getBinder().getSheetRegistry().getWorkbook().getSheetManager().getActiveSheet();
                this.currentChart = (SheetView) this.host.getSurface().getActiveView();
                sheetModel = activeSheet.getActiveSheet();
            }

            this.wizardModel = new ChartEditTask(this.host.getSurface(), this.host, sheetModel);
        } else {
            this.releaseWizard();
        }

        return this.wizardModel;
    }

    public int getMode() {
        return this.wizardMode;
    }

    /**
     * Maps a zero-based label option to a subtype from the model's row and column counts,
     * returning -1 when the combination has none. Rows 3, rows 2, 4 or 8, and rows 0 or 1 each
     * have their own mapping, and in the last one columns 0 and columns 1 or 2 differ. Example:
     * index 1 with rows 0 and columns 2 gives 3; index 4 yields 7 only for rows 2, 4 or 8.
     */
    private int mapSubtype(int index) {
        int rows = this.wizardModel.countRows();
        int columns = this.wizardModel.countColumns();
        switch (index) {
            case 0:
                if (rows == 3) {
                    return 8;
                }

                if (rows != 2 && rows != 4 && rows != 8) {
                    if (rows != 0 && rows != 1) {
                        break;
                    }

                    if (columns == 0) {
                        return 0;
                    }

                    if (columns != 1 && columns != 2) {
                        break;
                    }

                    return 1;
                }

                return 4;
            case 1:
                if (rows == 3) {
                    return 0;
                }

                if (rows != 2 && rows != 4 && rows != 8) {
                    if (rows != 0 && rows != 1) {
                        break;
                    }

                    if (columns == 0) {
                        return 1;
                    }

                    if (columns != 1 && columns != 2) {
                        break;
                    }

                    return 3;
                }

                return 5;
            case 2:
                if (rows == 3) {
                    return 1;
                }

                if (rows != 2 && rows != 4 && rows != 8) {
                    if (rows != 0 && rows != 1) {
                        break;
                    }

                    if (columns == 0) {
                        return 3;
                    }

                    if (columns != 1 && columns != 2) {
                        break;
                    }

                    return 2;
                }

                return 3;
            case 3:
                if (rows == 3) {
                    return 3;
                }

                if (rows != 2 && rows != 4 && rows != 8) {
                    // Index 3 in the rows-0-or-1 mapping needs columns 0; any other column count
                    // gives -1.
                    if (rows != 0 && rows != 1 || columns != 0) {
                        break;
                    }

                    return 2;
                }

                return 6;
            case 4:
                if (rows != 2 && rows != 4 && rows != 8) {
                    break;
                }

                return 7;
            default:
                break;
        }

        return -1;
    }

    /**
     * Creates or updates the trendline of the series at the handle's column. The formatter is
     * built for that series, the series is released, and the trend type comes from wizardMode: 2
     * gives type 4, 3 gives type 0 with period 2, 4 gives type 5, and other modes set no type.
     * select chooses stroke 21 with a one-based handle taken from the series id; otherwise stroke
     * 13 on the unchanged handle. The chart is then marked modified, redrawn and flushed.
     */
    private void applyFormat(boolean select) {
        int column = (this.host.getHandleSize() >> 16) - 1;
        int seriesId = ChartUtil.getSeriesIdAt(this.host.document, this.host.chartIndex, column);
        AxisFormatter formatter = new AxisFormatter(this.host.document, this.host.chartIndex, seriesId, column);
        ChartUtil.releaseSeries(this.host.document, this.host.chartIndex, seriesId);
        if (this.wizardMode == 2) {
            formatter.setTrendType(4);
        } else if (this.wizardMode == 3) {
            formatter.setTrendType(0);
            formatter.setPeriod(2.0);
        } else if (this.wizardMode == 4) {
            formatter.setTrendType(5);
        }

        this.host.setShowHandles(true);
        this.host.pack();
        if (select) {
            this.host.setStrokeWidth(21);
            this.host.setHandleSize((((seriesId >> 16) + 1) << 16) + ((seriesId & 0xffff) + 1));
        } else {
            this.host.setStrokeWidth(13);
            this.host.setHandleSize(this.host.getHandleSize());
        }

        CommonKit.setModified(this.host.document, this.host.chartIndex, true);
        ChartHelper.refreshCharts(this.host.getSurface());
        this.host.document.getBinder().flushChanges();
    }

    /**
     * Rebuilds primaryStates and secondaryStates from the auxiliary renderers, with the same
     * length and order. For each PolyLineSeries, bit 1 of its trend flags sets the primary entry
     * and bit 0 the secondary; flags 2, for example, mark primary only. The two boolean fields are
     * overwritten for each such renderer, so they end up describing the last one.
     */
    private void loadSeries() {
        int index = 0;
        this.seriesList = this.host.getAuxHandles().getRenderers();
        this.primaryStates = new int[this.seriesList.size()];
        this.secondaryStates = new int[this.seriesList.size()];
        for (IRenderSupport renderer : (ArrayList<IRenderSupport>) this.seriesList) {
            if (renderer instanceof PolyLineSeries) {
                int flags = ((PolyLineSeries) renderer).getTrendFlags();
                this.hasPrimaryFlag = (flags >> 1 & 1) == 1;
                this.hasSecondaryFlag = (flags & 1) == 1;
                if (this.hasPrimaryFlag) {
                    this.primaryStates[index] = 1;
                }

                if (this.hasSecondaryFlag) {
                    this.secondaryStates[index] = 1;
                }
            }

            index++;
        }
    }

    /**
     * Writes -120 (1 for shown, 0 for hidden) into the attribute set at slot 58 for up or 59 for
     * down, and stores the index that setAttribute returns back in that slot. Hiding also runs two
     * typed actions on the slots. The chart is then marked modified, redrawn and flushed before
     * loadSeries reads the renderer flags again.
     */
    private void setStyle(boolean visible, boolean up) {
        AttrTable attrTable = this.host.document.getBinder().getAttrTable();
        if (up) {
            int value = attrTable.setAttribute(268435503, CommonKit.read(this.wizardModel.chartDocument, this.wizardModel.objectIndex, 196608, 58), -120, visible ? 1 : 0);
            CommonKit.setAttribute(this.wizardModel.chartDocument, this.wizardModel.objectIndex, 196608, 58, value);
        } else {
            int value = attrTable.setAttribute(268435503, CommonKit.read(this.wizardModel.chartDocument, this.wizardModel.objectIndex, 196608, 59), -120, visible ? 1 : 0);
            CommonKit.setAttribute(this.wizardModel.chartDocument, this.wizardModel.objectIndex, 196608, 59, value);
        }

        if (!visible) {
            ChartUtil.applyTypedAction(this.wizardModel.chartDocument, this.wizardModel.objectIndex, 196608, -1, 58, 63, true);
            ChartUtil.applyTypedAction(this.wizardModel.chartDocument, this.wizardModel.objectIndex, 196608, -1, up ? 58 : 59, 64, true);
            CommonKit.setModified(this.host.document, this.host.chartIndex, true);
        }

        CommonKit.setModified(this.host.document, this.host.chartIndex, true);
        ChartHelper.refreshCharts(this.host.getSurface());
        this.host.document.getBinder().flushChanges();
        this.loadSeries();
    }

    /**
     * Runs one typed action per series id, with arguments chosen by property. -155, -154, -153 and
     * -151 go with 75 and true; 69, 75, -173, -176, 26 and 10 with -1 and true; -259, -258, -255
     * and -256 with 26 and true, where -255 also applies -256; anything else with -1 and false.
     * The three properties passed in this file all take the last path, and a null array does
     * nothing.
     */
    private void applyFlags(DoorData document, int objectIndex, int property, int[] series) {
        if (series != null) {
            int length = series.length;
            for (int i = 0; i < length; i++) {
                if (property != -155 && property != -154 && property != -153 && property != -151) {
                    if (property != 69 && property != 75 && property != -173 && property != -176 && property != 26 && property != 10) {
                        if (property != -259 && property != -258 && property != -255 && property != -256) {
                            ChartUtil.applyTypedAction(document, objectIndex, 327680, series[i], -1, property, false);
                        } else {
                            ChartUtil.applyTypedAction(document, objectIndex, 327680, series[i], 26, property, true);
                            if (property == -255) {
                                ChartUtil.applyTypedAction(document, objectIndex, 327680, series[i], 26, -256, true);
                            }
                        }
                    } else {
                        ChartUtil.applyTypedAction(document, objectIndex, 327680, series[i], -1, property, true);
                    }
                } else {
                    ChartUtil.applyTypedAction(document, objectIndex, 327680, series[i], 75, property, true);
                }
            }
        }
    }

    /**
     * Called only for unchecked items. When the selected element type matches the option being
     * turned off, or that group's master option 0, the stroke width becomes 0. Only groups 1, 5
     * and 6 can reach that reset.
     */
    private void updateToggle(int selectionType, int group, int option) {
        boolean reset = false;
        switch (group) {
            case 1:
                // Example: in group 1, selection type 6 with option 1 or 0 clears the selection.
                if (selectionType == 6 && (option == 1 || option == 0) || selectionType == 5 && (option == 2 || option == 0)
                        || selectionType == 20 && (option == 3 || option == 0) || selectionType == 19 && (option == 4 || option == 0) || selectionType == 33 && option == 5) {
                    reset = true;
                }
                break;
            case 2:
                if (selectionType == 9 && (option == 1 || option == 0) || selectionType == 8 && (option == 2 || option == 0)
                        || selectionType == 22 && (option == 3 || option == 0) || selectionType == 23 && (option == 4 || option == 0)
                        || selectionType == 34 && (option == 5 || option == 0)) {
                    boolean matched = true;
                }
            case 3:
                return;
            case 4:
                return;
            case 5:
                if (selectionType == 12 && option == 0) {
                    reset = true;
                }
                break;
            case 6:
                if (selectionType == 11 && (option == 1 || option == 0) || selectionType == 10 && (option == 3 || option == 0)
                        || selectionType == 31 && (option == 2 || option == 0) || selectionType == 30 && (option == 4 || option == 0)
                        || selectionType == 35 && (option == 5 || option == 0) || selectionType == 36 && (option == 6 || option == 0)) {
                    reset = true;
                }
                break;
            case 7:
                return;
            case 8:
                return;
            case 9:
                return;
            default:
                return;
        }

        if (reset) {
            this.host.setStrokeWidth(0);
        }
    }

    public ChartElementBar getPrimaryHelper() {
        return this.primaryHelper;
    }

    public ChartElementBar getSecondaryHelper() {
        return this.secondaryHelper;
    }

    public ChartElementBar getTertiaryHelper() {
        return this.tertiaryHelper;
    }

    public void setUpdateEnabled(boolean value) {
        this.updateEnabled = value;
    }

    public void setActive(boolean value) {
        this.active = value;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setState(int value) {
        this.state = value;
    }

    public int getState() {
        return this.state;
    }

    public void setReady(boolean value) {
        this.ready = value;
    }

    public boolean isReady() {
        return this.ready;
    }

    /**
     * Whether the element pane has to be built again before it is shown (set each time the
     * element popup opens, cleared when the pane is rebuilt).
     */
    public boolean isChanged() {
        return this.changed;
    }

    public void setChanged(boolean value) {
        this.changed = value;
    }

    public void setText(String value) {
        this.text = value;
    }

    public String getText(String key) {
        return this.text;
    }

    public int getPhase() {
        return this.phase;
    }

    /**
     * getLocationOnScreen fails for a component that is not showing; the position relative to its
     * parent is used in that case.
     */
    private Point locationOnScreen(Component component) {
        try {
            return component.getLocationOnScreen();
        } catch (Throwable e) {
            return component.getLocation();
        }
    }

    /**
     * Moves x and y by the origin of pane 0 plus offset and tests the point against the bounds of
     * the view's current pane. Entering a pane other than the last one seen ends any drag through
     * cancelDrag. Returns false for a null view or a point outside the pane.
     */
    private boolean updateHover(SheetView view, int x, int y, int offset) {
        if (view == null) {
            return false;
        }

        int gridIndex = view.getGridIndex();
        int pointX = (int) (x + (view.getPaneBounds(0).getX() + offset));
        int pointY = (int) (y + view.getPaneBounds(0).getY());
        Rectangle bounds = view.getPaneBounds(gridIndex);
        if (bounds != null && bounds.contains(pointX, pointY)) {
            if (gridIndex != this.activeIndex) {
                this.activeIndex = gridIndex;
                this.cancelDrag();
            }

            return true;
        }

        return false;
    }

    /**
     * Checks that a series' values are all positive once blanks are handled. With blank mode 1,
     * NaN becomes 0 and every point is kept; otherwise NaN points are dropped, and for originX 4
     * or 8 points with a NaN x are dropped too. Example: values 2, NaN, 3 give true in mode 0,
     * where 2 and 3 remain, but false in mode 1, where the 0 fails. Returns false when the series
     * has no values.
     */
    public boolean checkValues(int series) {
        this.valid = true;
        this.host.getFillMode();
        ChartEditTask model = this.host.getLayoutManager().getWizard();
        int originX = this.host.getOriginX();
        boolean needsX = originX == 4 || originX == 8;
        int blankMode = CommonKit.read(model.chartDocument, model.objectIndex, 196608, -196);
        int categoryCount = BorderEditor.countCategories(model.chartDocument, model.objectIndex, originX == 3);
        double[] values = BorderEditor.getSeriesValues(model.chartDocument, model.objectIndex, series, categoryCount);
        if (values == null) {
            return false;
        }

        int length = values.length;
        // x values come from the categories only for originX 4 or 8, and from a sequence of the
        // same length otherwise; positions past the end of a shorter x array read as 0.
        double[] xValues = originX != 4 && originX != 8 ? BorderEditor.createSequence(length) : BorderEditor.getCategoryValues(model.chartDocument, model.objectIndex, series, length);
        int kept = 0;
        if (blankMode == 1) {
            kept = length;
        }

        boolean[] included = new boolean[length];
        double[] filtered = new double[length];
        int xLength = xValues.length;
        for (int i = 0; i < length; i++) {
            double xValue = i < xLength ? xValues[i] : 0.0;
            double value = values[i];
            if (blankMode == 1 && Double.isNaN(value)) {
                value = 0.0;
            }

            if (blankMode != 1) {
                if (!Double.isNaN(value) && (!needsX || !Double.isNaN(xValue))) {
                    included[i] = true;
                    kept++;
                }
            } else {
                included[i] = true;
            }

            filtered[i] = value;
        }

        // Compaction keeps the included values in order; in mode 1 kept equals length and the
        // array is used as it is.
        if (kept != length) {
            double[] compacted = new double[kept];
            int next = 0;
            for (int i = 0; i < length; i++) {
                if (included[i]) {
                    compacted[next] = filtered[i];
                    next++;
                }
            }

            filtered = compacted;
        }

        for (int i = 0; i < kept; i++) {
            if (filtered[i] <= 0.0) {
                this.valid = false;
            }
        }

        return this.valid;
    }

    /**
     * Drops the model and the dialog, disposes and drops the three stacked bars, then drops the
     * host.
     */
    @Override
    public void dispose() {
        this.wizardModel = null;
        this.wizardDialog = null;
        if (this.primaryHelper != null) {
            this.primaryHelper.dispose();
            this.primaryHelper = null;
        }

        if (this.secondaryHelper != null) {
            this.secondaryHelper.dispose();
            this.secondaryHelper = null;
        }

        if (this.tertiaryHelper != null) {
            this.tertiaryHelper.dispose();
            this.tertiaryHelper = null;
        }

        this.host = null;
    }

    /**
     * Routes numbered requests; commands up to 3 first make sure an auxiliary bar exists. 1 to 3
     * go to dispatchCommand, 4 hides the auxiliary bar and sets property 3 of the given window to
     * 2 when the chart is missing or 0 otherwise, 7 resets the model, and 8 returns whether the
     * chart is missing. 9 refreshes panel editors, primary first, 10 moves the auxiliary popup,
     * and 11 returns Boolean.TRUE when that popup is visible and null otherwise. Any other command
     * returns null.
     */
    public Object handleCommand(int command, Object argument) {
        if (this.auxHelper == null && command <= 3) {
            this.auxHelper = new ChartElementBar(this.host, 1);
        }

        switch (command) {
            case 1:
            case 2:
            case 3:
                this.dispatchCommand(command, (Component) argument);
                return null;
            case 4:
                this.hideTrendHelper();
                if (argument != null) {
                    ((ToolWindow) argument).setWindowProperty(3, this.hasNoChart() ? 2 : 0);
                }

                return null;
            case 7:
                this.resetWizard();
                return null;
            case 8:
                return this.hasNoChart();
            case 9:
                if (this.primaryHelper != null && this.primaryHelper.getPanel() != null) {
                    this.primaryHelper.getPanel().attachEditors();
                    this.primaryHelper.getPanel().detachEditors();
                } else if (this.auxHelper != null && this.auxHelper.getPanel() != null) {
                    this.auxHelper.getPanel().attachEditors();
                    this.auxHelper.getPanel().detachEditors();
                }

                return null;
            case 10:
                this.showPopup((Component) argument);
                return null;
            case 11:
                return this.auxHelper != null && this.auxHelper.isPopupVisible() ? Boolean.TRUE : null;
            default:
                return null;
        }
    }

    /**
     * Command 1 attaches the auxiliary bar to the component, 2 hides it and opens left panel 64,
     * and 3 opens the chart's data source and then the wizard.
     */
    private void dispatchCommand(int command, Component component) {
        switch (command) {
            case 1:
                this.auxHelper.attach(component);
                break;
            case 2: {
                this.hideTrendHelper();
                this.host.getSurface().navPanel.showLeft(64, true);
                break;
            }
            case 3: {
                this.hideTrendHelper();
                // Another sub-chart editor is open. If its window is visible or edit mode is not
                // 2, a message is shown and nothing opens; otherwise that editor is brought to the
                // front and the property cleared.
                Object editor = this.host.getSurface().getAttribute("subChartEditor");
                if (editor != null && this.host != null && editor != this.host.getChartEditor().getContext()) {
                    if (((AppContext2) editor).getMainWindow().isVisible() || this.host.getSurface().getEditMode() != 2) {
                        MessageBox.show("w12043");
                        return;
                    }

                    ChartUtils.bringChartEditorToFront(this.host.getSurface());
                    this.host.getSurface().putProperty("subChartEditor", null);
                }

                // The data source has to open before the wizard, which works on the active sheet
                // of the editor's sheet view and on the editor's solid object.
                if (!this.openChartFile()) {
                    return;
                }

                SpreadsheetView chartSheet = ChartAccess.getSheetOfEditor(this.host);
                if (chartSheet == null) {
                    return;
                }

                SheetModel2 sheetModel = chartSheet.getActiveSheet();
                ISolidObject solidObject = (ISolidObject) this.host.getChartEditor().getSolidObject();
                ChartEditTask task = new ChartEditTask(1, sheetModel, this.host, 0, solidObject);
                AppContext2 subEditor = (AppContext2) this.host.getSurface().getAttribute("subChartEditor");
                ChartWizardDialog dialog;
                // With a sub-chart editor present, the dialog is parented to its window and the
                // sub chart is made visible.
                if (subEditor != null) {
                    dialog = new ChartWizardDialog(subEditor.getMainWindow(), 1, task);
                    ChartAccess.setSubChartVisible(this.host.getSurface(), true);
                } else {
                    dialog = new ChartWizardDialog(this.host.getSurface().getMainWindow(), 1, task);
                }

                // The wizard's second pane opens at its index 1.
                dialog.getSecondWizardPane().setSelectedIndex(1);
                dialog.show();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Builds a model without a sheet model and leaves currentChart unchanged.
     */
    private void resetWizard() {
        this.wizardModel = new ChartEditTask(this.host.getSurface(), this.host, null);
    }

    /**
     * Stores the menu order as pending on the current layer's panel section: the primary bar on
     * the drawing layer, the auxiliary bar otherwise.
     */
    private void refreshPanel(int order) {
        if (this.host.isDrawingLayer()) {
            this.primaryHelper.getPanel().getLayout().getSection().setPendingOrder(order);
        } else {
            this.auxHelper.getPanel().getLayout().getSection().setPendingOrder(order);
        }
    }

    private void hideTrendHelper() {
        if (this.auxHelper != null) {
            this.auxHelper.reset(false);
        }
    }

    /**
     * True when the document has no chart reference at the host's index.
     */
    private boolean hasNoChart() {
        if (ChartUtil.getChartRef(this.host.document, this.host.chartIndex, true) == null) {
            return true;
        }

        return false;
    }

    /**
     * Moves the auxiliary popup to the component when that bar has a panel.
     */
    private void showPopup(Component component) {
        if (this.auxHelper != null && this.auxHelper.getPanel() != null) {
            this.auxHelper.updateLocation(component, false);
        }
    }

    /**
     * Opens the sheet the chart draws from and tells the caller whether the wizard may follow. A
     * file path must point to an existing file; a remote file is handed to the shell and stops the
     * flow, and a document already loaded in the workbook is simply shown. With no path, the sheet
     * row must be set and its view must exist. In the remaining cases the chart editor command
     * opens the file or sheet and true is returned.
     */
    private boolean openChartFile() {
        SpreadsheetView sheet = null;
        ChartObject chartObject = this.host.getChartEditor();
        AppContext2 surface = this.host.getSurface();
        String path = chartObject.getSheetText();
        if (path != null && !"".equals(path)) {
            File file = new File(path);
            if (!file.exists()) {
                MessageBox.show("w12044");
                return false;
            }

            if (AppState.isRemote(file)) {
                ChartUtils.openFileInShell(surface, path);
                return false;
            }

            // An already loaded document is shown without going through the chart editor command.
            Document2 document = this.host.getSelectedShape().getBinder().getSheetRegistry().getWorkbook().findDocument(path);
            if (document != null) {
                surface.getDocumentView().openDocument(document, null);
                return true;
            }
        } else {
            int sheetRow = chartObject.getSheetRow();
            if (sheetRow == -1) {
                MessageBox.show("w12044");
                return false;
            }

            sheet = this.host.getSelectedShape().getBinder().getSheetViewAt(sheetRow);
            if (sheet == null) {
                MessageBox.show("w12044");
                return false;
            }
        }

        ((FormatCommandHandler) surface.getCommandHub().getMethods(11)).openChartEditor(surface, sheet, chartObject, path);
        return true;
    }
}
