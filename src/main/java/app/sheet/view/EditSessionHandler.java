/*
 * Connects one SheetView to a SpreadsheetView and an ObjectStateController, and answers numbered
 * events and queries from the application context as a CallbackHandler. Both handleEvent and
 * queryValue pick a case from the low 16 bits of the code, cast to short, and some cases read a
 * sub-code from the upper bits with type >> 16. refresh pushes the current cell value, overlay
 * flag and command states into the context and marks the embedded shape view active; exit and
 * finishEdit undo this and unregister the handler from the event bus. The fields panel, document,
 * mode and editState are shared by every case, and pendingAction carries a command handler from
 * query 31 to queries 32 and 33. Events 9 and 31 set panel to null.
 */
package app.sheet.view;

import emo.chart.control.ChartAccess;
import emo.chart.control.ChartSession;
import game.commonkit.SheetFormulaUtil;
import game.commonkit.SheetUtils;
import emo.commonkit.mediaplayer.ProgressListener;
import emo.doors.CellRange;
import emo.doors.Document2;
import emo.doors.DoorData;
import emo.ebeans.EDialog;
import emo.ebeans.UIConstants;
import emo.enative.EClient;
import emo.file.ole.OleObject;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.spreadsheet.SheetContent;
import emo.system.ActionInfo;
import emo.system.AppContext2;
import emo.system.CallbackHandler;
import emo.system.link.ClipItem;

import app.layout.CellStyleHelper;
import app.chart.data.ChartObject;
import app.chart.mouse.ChartMediator;
import app.doc.util.EditorHelper;
import app.input.bar.InputBar;
import app.media.MediaInserter;
import app.layout4.CommandRunner;
import app.shape.edit.ShapeController;
import app.sheet.paste.ClipItemFactory;
import app.sheet.content.format.FormatProvider;
import app.sheet.content.format.FormatResult;
import app.sheet.format.PictureInserter;
import app.sheet.data.pivot.PivotSupport;
import app.sheet.dialog.modal.ModalDialogs;
import app.datasource.dialog2.CellOverlaySet;
import app.protect.dialog.UnprotectDialog;
import app.chart.interaction.EmbeddedShapeView;
import app.chart.interaction.SheetShapeModel;
import app.sheet.edit.CellEditController;
import app.sheet.edit.EditCache;
import app.sheet.panel.task.SheetTaskPanel;
import sheet.render.CellPainter;
import app.sheet.view.action.ComponentFilter;
import app.sheet.border.CellFormatDialog;
import app.sheet.view.helper.PreviewHelper;
import app.ui.side.SidePanels;
import sheet.edit.CompoundEdit;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Image;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * 表格编辑模式处理器 handle all the message,model and logic data,
 * update the context view ,such as button status ,status flag .view SheetView
 * update the context view .
 */
public class EditSessionHandler implements CallbackHandler {

    /**
     * Created in each constructor and set to null by events 9 and 31; some branches test for null
     * before use.
     */
    SheetView panel;
    private SpreadsheetView document;
    /**
     * Row-limit code given to SheetUtils.getRowLimitType, decremented by event 10 and passed as
     * the sheet index to activateSheet by events 24, 27, 39, 41 and 67.
     */
    private int mode;
    /**
     * Static, so one setSuspended call affects every instance; only query 7 reads it, for
     * sub-codes -47 and -39.
     */
    private static boolean suspended;
    AppContext2 context;
    /**
     * Holds attachedData, currentMode and autoSelect, which refresh, exit, finishEdit and several
     * events write.
     */
    ObjectStateController editState;
    /**
     * Handler kept by query 31 when its first handleCommand returns null; queries 32 and 33
     * forward to it, and 33 clears it.
     */
    private InteractionHandler pendingAction;

    public EditSessionHandler(Object document, Object state, int type, AppContext2 context) {

        // Delegates with a null cache, so the main-view branch builds its SheetView with a null
        // ImageCache.
        this(document, state, type, context, null);
    }

    public EditSessionHandler(Object docObject, Object stateObject, int mode, AppContext2 context, Object cache) {
        this.mode = mode;
        this.context = context;
        // A state object that is not an ObjectStateController is replaced by controller 0 from the
        // command state, so editState is set on every path.
        if (!(stateObject instanceof ObjectStateController)) {
            stateObject = context.getCommandState().getController(null, 0);
        }
        editState = (ObjectStateController) stateObject;
        context.getSessionHelper().init(context);
        final byte rowLimit = SheetUtils.getRowLimitType(mode);
        // The main view with the image cache is used only when the row-limit type is 0 and no
        // ChartObject is stored in the context; a non-null cache that is not an ImageCache makes
        // the cast fail.
        boolean augmented = rowLimit == 0 && context.getAttribute(ChartObject.class) == null;
        if (augmented) {
            document = ((Document2) docObject).getView();
            panel = new SheetView(document, mode, 0, context, (ImageCache) cache);
        } else {
            ChartObject chartObject = (ChartObject) context.getAttribute(ChartObject.class);
            // When a ChartObject exists and its sheet text is empty, the document's alternate view
            // is used instead of the main one.
            boolean vacant = chartObject != null && "".equals(chartObject.getSheetText());
            document = vacant
                    ? ((Document2) docObject).getAltView()
                    : ((Document2) docObject).getView();

            // Row-limit type 0 reaches this branch only because a ChartObject is present; any
            // other type gives view mode 1.
            final int viewMode = rowLimit == 0 ? 0 : 1;
            panel = new SheetView(document, mode, viewMode, context);
        }

    }

    /**
     * Takes the view directly and always reads controller 0 from the command state; the two
     * branches differ only in the view mode, 0 for row-limit type 0 and 1 otherwise.
     */
    public EditSessionHandler(SpreadsheetView document, int type, AppContext2 context) {
        this.mode = type;
        this.context = context;
        editState = (ObjectStateController) context.getCommandState().getController(null, 0);
        final byte rowLimit = SheetUtils.getRowLimitType(type);
        if (rowLimit == 0) {
            this.document = document;
            panel = new SheetView(document, type, 0, context);
        } else {
            this.document = document;
            panel = new SheetView(document, type, 1, context);
        }
    }

    public void refresh() {
        // Without a selection mediator there is no shape view to activate, so nothing is pushed to
        // the context.
        if (panel.getSelectionMediator() == null) {
            return;
        }
        // The shape view is marked active only when no other editor is current; exit and
        // finishEdit clear the flag again.
        if (context.currentEditor == null) {
            ((EmbeddedShapeView) panel.getSelectionMediator().getView()).setActiveFlag(true);
        }
        // Column start and column count are passed as the coordinates of the cell value kept in
        // attachedData.
        int x = panel.getColumnStart();
        int y = panel.getColumnCount();
        editState.attachedData = panel.getCellValue(x, y);
        int special = 0;
        EditorHelper.setAutoSpacing(context, false);
        String text = null;
        // A non-null special text is wrapped in parentheses, so "A" becomes "(A)"; a null text
        // passes null to action 14 and clears the value.
        if (document.getSpecialInfo() != null) {
            text = document.getSpecialInfo().getTextValue();
            if (text != null) {
                text = "(".concat(text).concat(")");
            }
        }
        context.getActionManager().setValue2(14, "special", text);
        // special stays 0 unless the panel shows an overlay, so the view-state flag is 1 only
        // while an overlay is present.
        if (panel != null && panel.hasOverlay()) {
            special = 1;
        }
        context.getViewState().setFlagValue(special == 0 ? 0 : 1);
        panel.beginEdit2();
        // Command 25 follows whether the session helper can paste a link at this moment.
        context.getCommands().setCommandFlag(25,
                context.getSessionHelper().canPasteLink());
        context.getCommands().setEnabled(80, false);
        CellFormatDialog.openChartEditor(context, document.getActiveSheet());
    }

    @Override
    public boolean isReady() {
        // Asking whether the handler is ready ends the session through exit(false), which also
        // unregisters it from the event bus.
        return exit(false);
    }

    public boolean exit(boolean focusChanged) {
        // With no selection mediator there is nothing to end, and the caller gets true.
        if (panel.getSelectionMediator() == null) {
            return true;
        }
        ((EmbeddedShapeView) panel.getSelectionMediator().getView()).setActiveFlag(false);
        context.getSelectionState().resetButton();
        context.resetAll();
        ProgressListener.reset();
        editState.attachedData = null;
        context.getViewState().inlineEdit = false;
        context.getViewState().linkMode = false;
        context.getActionManager().setValue2(14, "special", null);
        // The result of panel.activate becomes the return value; event 0 refreshes only when it is
        // true.
        boolean exited = panel.activate();
        // currentMode is kept while an instant bar is open, so queries that test its bits still
        // see the old mode.
        if (!panel.hasInstantBarOpen()) {
            editState.currentMode = 0;
        }
        // Event 0 passes true so the handler stays registered while it exits and refreshes again;
        // only other callers unregister it here.
        if (!focusChanged) {
            context.getEventBus().setHandler(false, this);
        }
        return exited;
    }

    public ObjectMediatorHub getPanel() {
        return panel;
    }

    public ShapeController getBean() {
        // Returns the selection mediator, which is null when the panel has none.
        return panel.getSelectionMediator();
    }

    @Override
    public void handleEvent(int type, Object data) {

        // The static disabled flag on AppContext2 drops every event before any case runs.
        if (AppContext2.disabled) {
            return;
        }

        // Only the low 16 bits select the case; for example type (1090 << 16) | 58 runs case 58
        // with sub-code 1090.
        switch ((short) type) {

            case 0:
                panel.activateSheet(document.getActiveIndex());
                // The sheet is activated first, and refresh runs only if exit succeeds.
                if (!exit(true)) {
                    return;
                }
                refresh();
                break;

            case 1:
                panel.handleEvent(type, data);
                break;

            case 2:
                if (context.taskPanel != null) {
                    context.taskPanel.refresh();
                }
                break;

            case 9:
                // After release and dispose the panel field is null, so this handler cannot serve
                // later events that dereference it.
                panel.releaseSheet(this.mode);
                panel.dispose();
                panel = null;
                break;

            case 10:
                panel.activateSheet(document.getActiveIndex());
                // Pre-decrement changes the field before the call, so mode 3 becomes 2 and
                // updateMode receives 2.
                panel.updateMode(--this.mode);
                break;

            case 16: {
                // The edit controller shows a fixed status text; a second mode text is set only
                // when a shape controller exists and its view's edit mode is non-zero.
                document.getEditController().showStatus(panel.getEditTarget(), "\u5c31\u7eea");
                IShapeMediator mediator = panel.getShapeController();
                if (mediator != null) {
                    if (context.taskPanel != null) {
                        context.taskPanel.setState(0);
                    }
                    if (mediator.getView().getEditMode() != 0) {
                        document.getEditController().setModeText("\u7f16\u8f91");
                    }
                }
            }
            break;

            case 17: {
                if (document.getEditController() != null) {
                    document.getEditController().clear();
                }
                // A non-null data object means the side content is being shown, and the task
                // panel, status busy state and side panel follow that one flag.
                boolean shown = data != null;
                if (context.taskPanel != null) {
                    if (shown) {
                        context.taskPanel.setState(0);
                    } else {
                        ((SheetTaskPanel) context.taskPanel).clearItems();
                        ((SheetTaskPanel) context.taskPanel).updateItems();
                        context.taskPanel.setMode(1);
                    }
                }
                document.getStatusPanel().setBusyState(shown);
                if (SidePanels.current != null) {
                    SidePanels.current.setShowing(shown, false);
                    if (shown) {
                        // Focus is moved later on the Swing event thread, after the current event
                        // has finished.
                        SwingUtilities.invokeLater(new DeferredFocusTask(this));
                    }
                }
                // The active panel, which may differ from this.panel, receives event 61 with the
                // same data.
                if (context.getActivePanel() instanceof SheetView) {
                    ((SheetView) context.getActivePanel()).postEvent(61, data);
                }
                ChartAccess.updateChartView(context, true, true, -1, false);
            }
            break;

            case 20: {
                panel.getSelectionMediator().removeBean();
                context.commandBar.setEnabled(23, false);
                // data must be the Document2 being previewed; a new data entry of kind 22 with
                // view type 1 is added as a view of it.
                Document2 doc = (Document2) data;
                DoorData preview = doc.newData(22);
                preview.setTitle("(\u9884\u89c8)");
                preview.setViewType(1);
                // The active index is reset to -1 before the preview view is added.
                context.getStateFactory().setActiveIndex(-1);
                ActionInfo frame = context.getViewBuilder().addView(doc, preview, false);
                PreviewHelper.bindPreview(doc, frame.getBody());
                // Any non-zero upper bits in the event code show the preview toolbar; zero hides
                // it.
                if (type >> 16 != 0) {
                    PreviewHelper.showToolbar(frame.getBody());
                } else {
                    PreviewHelper.hideToolbar(frame.getBody());
                }
                // flag is bit 20; the command value is that bit when the active sheet reports a
                // selected shape, and otherwise its complement ~flag, which has every other bit
                // set.
                int flag = 1048576;
                SheetModel2 sheet = doc.getView() == null ? null : doc.getView().getActiveSheet();
                boolean isProtected = sheet == null ? false : sheet.isShapeSelected();
                context.getCommands().setCommandValue(574, isProtected ? flag : ~flag);
                // Input bar mode 1 is set for the preview; event 21 sets it back to 0.
                InputBar bar = (InputBar) EditorHelper.getInputBar(EditorHelper.getFrame(context));
                if (bar != null) {
                    bar.setMode(1);
                }
            }
            break;

            case 21: {
                // Ends the preview opened by event 20 and closes its window with data as the
                // window argument.
                PreviewHelper.endPreview(document);
                PreviewHelper.restoreToolbars(context);
                context.getDocumentManager().closeWindow(document.getDocument(), data);
                SheetModel2 sheet = document.getActiveSheet();
                String title = sheet.getSettings().getTitle();
                // The titled flag follows whether the sheet settings hold a non-empty title; a
                // null title counts as untitled.
                if (title != null && title.length() > 0) {
                    sheet.setTitled(true);
                } else {
                    sheet.setTitled(false);
                }
                // A frozen sheet has the flag 2147483648L (bit 31) removed; an unfrozen one is
                // marked for recalculation.
                if (sheet.isFrozen()) {
                    sheet.removeFlags(2147483648L);
                } else {
                    sheet.setRecalcNeeded(true);
                }
                EditorHelper.setAutoSpacing(context, false);
                InputBar bar = (InputBar) EditorHelper.getInputBar(EditorHelper.getFrame(context));
                if (bar != null) {
                    bar.setMode(0);
                    bar.setTarget(null);
                }
                // The cell painter cache, the static pending formula flag and the edit cache
                // entries are reset when the preview ends.
                CellPainter.clearCache();
                SheetFormulaUtil.pending = false;
                EditCache.entries.clear();
            }
            break;

            case 22: {
                // data must be the SheetModel2 that becomes active.
                final SheetModel2 model = (SheetModel2) data;
                Document2 odoc = document.getDocument();
                // A sheet with a pending edit is not switched to while the document has unsaved
                // modifications; otherwise it becomes the active cell target first.
                if (model.isPendingEdit()) {
                    if (odoc.getModifyCount() != 0) {
                        return;
                    }
                    document.setActiveCell(model, document.getActiveIndex(), false);
                }
                if (panel != null) {
                    panel.activateSheet(document.getActiveIndex());
                    // Inside a batch only the selection model and document manager are updated,
                    // and the text editor is not stopped.
                    if (context.getViewState().batchDepth > 0) {
                        panel.getSelectionModel().selectSheet(model);
                        context.getDocumentManager().notifySheetChanged(odoc, model);
                    } else {
                        // Text editing stops before the cell index is selected and focused.
                        panel.getTextEditor().stopEdit();
                        int idx = model.getCellIndex();
                        panel.selectCellIfIdle(idx);
                        panel.focusCellIfIdle(idx);
                        // A non-negative code, one with bit 31 clear, also sets the model index to
                        // 1.
                        if (type >= 0) {
                            model.setIndex(1);
                        }
                        // The sheet-change notice is skipped while an instant bar is open.
                        if (!panel.hasInstantBarOpen()) {
                            context.getDocumentManager().notifySheetChanged(odoc, model);
                        }
                    }
                }
            }
            break;

            case 24:
            case 27:
            case 39:
            case 41: {
                // While the panel holds a cache these events are dropped; otherwise the sheet
                // given by the mode field is activated and the event is passed on to the panel.
                if (panel.hasCache()) {
                    return;
                }
                if (panel != null) {
                    panel.activateSheet(mode);
                    panel.handleEvent(type, data);
                }
                // Only event 27 updates the chart view, and only while the panel is showing.
                if ((short) type == 27 && panel != null
                        && panel.isShowing()) {
                    ChartAccess.updateChartView(context, true, true, 0, true);
                }
            }
            break;

            case 25:
                // Only a Dialog as data disposes the status panel, hides the instant bar of the
                // active SheetView and clears the edit controller.
                if (data instanceof Dialog) {
                    document.getStatusPanel().dispose();
                    if (context.getActivePanel() instanceof SheetView) {
                        ((SheetView) context.getActivePanel()).getInstantBarHost().hideBar();
                    }
                    if (document.getEditController() != null) {
                        document.getEditController().clear();
                    }
                }
                break;

            case 29: {
                // With a cache the panel only takes focus and none of the activation below runs.
                if (panel.hasCache()) {
                    panel.requestFocusInWindow();
                    return;
                }
                context.commandBar.setEnabled(23, false);
                // Command 902 is enabled only when auto-recalculation is on and the command is not
                // already selected.
                if (context.getDocumentOptions().isAutoRecalc()) {
                    if (!context.getCommands().isSelected(902)) {
                        context.getCommands().setEnabled(902, true);
                    }
                }
                panel.activateSheet(document.getActiveIndex());
                refresh();
                CommandRunner.getInstance(context).invokeWithArgs(16, (Object) null);
                if (panel.getSelectionMediator() != null) {
                    EmbeddedShapeView shapeView = ((EmbeddedShapeView) panel.getSelectionMediator().getView());
                    if (context.currentEditor == null) {
                        shapeView.setActiveFlag(true);
                    }
                    // The all-selected state is read before any deselection, and command 341 is
                    // enabled from that earlier value.
                    boolean selectedAll = shapeView.isAllSelected();
                    // If some shapes but not all are selected they are deselected, and the
                    // all-selected flag is written back with its current value.
                    if (shapeView.getSelectionCount() > 0) {
                        if (!selectedAll) {
                            getBean().deSelectAll();
                        }
                        shapeView.setAllSelected(shapeView.isAllSelected());
                    }
                    context.getCommands().setEnabled(341, selectedAll);
                }
                // Command 3875 is dispatched and command 3888 sent for the document with the
                // current document info.
                if (null != document) {
                    context.getCommandDispatcher().dispatch(document.getDocument(), null, 3875);
                    context.sendCommand(3888, document.getDocument(), context.getDocumentInfo().current);
                }
                context.viewActions.setEnabledAll(true);
                // View action 67 receives 0 here; event 31 passes 1 when it disables the view
                // actions.
                context.viewActions.invoke(67, 0, null);
                if (context.getAuxiliary() != null) {
                    context.getAuxiliary().release();
                }
            }
            break;

            case 30: {
                // Same cache rule as event 29: only focus is requested.
                if (panel.hasCache()) {
                    panel.requestFocusInWindow();
                    return;
                }
                panel.activateSheet(document.getActiveIndex());
                context.commandBar.setEnabled(23, false);
                panel.focusEditor();
                context.viewActions.setEnabledAll(true);
                // The editor is focused and view actions enabled before the clip item is pasted
                // into the document.
                ClipItemFactory.paste(document, context, context.getCommands());
                context.viewActions.invoke(67, 0, null);
                ChartAccess.syncChart(context);
            }
            break;

            case 31: {
                // The chart session is looked up from the panel's chart data before the panel is
                // discarded at the end of this case.
                ChartSession session = ChartSession.of(panel.chartData);
                if (context.getSelectionState() != null && context.getFrameManager() != null) {
                    Vector frames = context.getFrameManager().getFrames();
                    // Chart info is cleared only when exactly one frame exists.
                    if (frames != null && frames.size() == 1) {
                        context.getSelectionState().chartInfo = null;
                    }
                }
                // The chart data is detached from its session before the session closes and the
                // pivot support releases it.
                session.detach(panel.chartData);
                session.close(context, false);
                PivotSupport.release(panel.chartData);
                PivotSupport.setActive(context, false);
                context.viewActions.setEnabledAll(false);
                context.viewActions.invoke(67, 1, null);
                // Running OLE objects on the active sheet are deactivated before the panel is
                // detached and set to null.
                deactivateOleObjects();
                panel.setAttached(false);
                panel = null;
            }
            break;

            case 32: {
                panel.activateSheet(document.getActiveIndex());
                EmbeddedShapeView view = (EmbeddedShapeView) panel.getSelectionMediator().getView();
                // The native handle status is set only when UIConstants.OS is 0 and the view's
                // native handle is non-zero.
                if (UIConstants.OS == 0 && view.getNativeHandle(false) != 0L) {
                    EClient.setStatus(view.getNativeHandle(false), 39);
                }
                // Reattaches the panel that event 31 detached.
                panel.setAttached(true);
            }
            break;

            case 33: {
                if (panel.hasCache()) {
                    return;
                }
                panel.activateSheet(document.getActiveIndex());
                // Cell overlays are rebuilt from the current selection before the command states.
                CellOverlaySet.updateFromSelection(panel, document);
                // Non-null data turns off auto-select and closes the pivot panel when view action
                // 66 is active and that panel is open.
                if (data != null) {
                    editState.autoSelect = false;
                    if (context.viewActions.isActive(66) && PivotSupport.isPanelOpen(context)) {
                        PivotSupport.setPanelOpen(context, false);
                    }
                }
                // Command states are updated with a flag that is true when data is non-null.
                editState.updateCommandStates(document, this, data != null);
                if (panel.isShowing()) {
                    ChartAccess.syncChart(context);
                }
                // View action 67 receives code 16396 and the controller's current mode.
                context.viewActions.invoke(67, 16396, editState.currentMode);
            }
            break;

            case 43: {
                // data must be a Boolean, since it is unboxed for command 687.
                context.getCommands().setEnabled(687, (Boolean) data);
                LinkedPairManager link = LinkedPairManager.getInstance();
                SheetView v = (SheetView) context.getActivePanel();
                // The active SheetView is linked if there is one, otherwise this panel; locked
                // state and size are synced only when linking succeeds.
                if (link.link(v == null ? panel : v)) {
                    link.syncLocked();
                    link.syncSize();
                    link.setLinked(true);
                }
            }
            break;

            case 46:
                LinkedPairManager.getInstance().unlink();
                break;

            case 48:
                LinkedPairManager.getInstance().setLinked((Boolean) data);
                break;

            case 54:
                // data must be a SheetModel2 for events 54, 55 and 56.
                panel.getSelectionModel().addSheet((SheetModel2) data);
                break;

            case 55:
                panel.getSelectionModel().setSheetState((SheetModel2) data, true);
                // Event 55 sets the sheet state to true and disables view actions; event 56 sets
                // it to false and re-enables them.
                context.viewActions.setEnabledAll(false);
                break;

            case 56:
                panel.getSelectionModel().setSheetState((SheetModel2) data, false);
                context.viewActions.setEnabledAll(true);
                break;

            case 57: {
                // data is an Object array of four: a Document2, an Object array, and two Integer
                // values for the move.
                Object os[] = (Object[]) data;
                RangeMoveCommand.startMove((Document2) os[0],
                        (Object[]) os[1],
                        (Integer) os[2],
                        (Integer) os[3]);
                break;
            }

            case 58: {
                if (panel.hasCache()) {
                    return;
                }
                // The sub-code picks command ids that leave the panel mode alone; for example (18
                // << 16) | 58 gives id 18 and skips the reset.
                int id = type >> 16;
                boolean checkline = id == 1090 || id == 1087 || id == 1088 || id == 1089
                        || id == 18 || id == 19 || id == 85 || id == 84
                        || id == 294 || id == 55 || id == 56 || id == 277
                        || id == 278 || id == 778 || id == 76 || id == 829;
                // For any other id, an active panel mode is reset and the hover state refreshed.
                if (!checkline && panel.isModeActive()) {
                    panel.resetMode();
                    panel.updateHoverState();
                }
            }
            break;

            case 59:
                // The context is attached only when the sub-code is 288.
                if (document != null && (type >> 16) == 288) {
                    document.attachContext(context);
                }
                break;

            case 60: {
                if (panel != null) {
                    // State 0 of the ActionInfo in data is true when more than one index is
                    // selected.
                    panel.activateSheet(document.getActiveIndex());
                    ((ActionInfo) data).setState(0,
                            panel.getSelectedIndexes().length > 1);
                }
            }
            break;

            case 61: {
                // With sub-code 13, bits 0 to 5 of the stored value set six states of action
                // 0x241; value 5 (binary 101) selects states 0 and 2 and clears the others.
                if (type >> 16 == 13) {
                    int value = SheetFormulaUtil.getStoredValue(context);
                    for (int i = 0; i < 6; i++) {
                        context.getActionManager().setSelectedState(0x241, i, (value & (1 << i)) != 0);
                    }
                    document.getStatusPanel().setBusyState(false);
                }
            }
            break;

            case 62:
                // Event 62 returns at once and does nothing.
                return;

            case 63: {
                if (panel.hasCache()) {
                    return;
                }
                panel.activateSheet(document.getActiveIndex());
                ((EmbeddedShapeView) panel.getSelectionMediator().getView()).clearCache();
                panel.getInstantBarHost().updateIfIdle();
                panel.consumeMotion = true;
                panel.getAppContext().updateSelection(panel.getSelectedDoors(), panel.getEditTarget());
                // The chart view is updated only while the panel is showing and its edit target is
                // usable.
                if (panel != null && panel.isShowing() && panel.getEditTarget().isUsable()) {
                    ChartAccess.updateChartView(context, true, true, -1, true);
                }
            }
            break;

            case 65: {
                // Only a Boolean true changes state 526; false and non-Boolean data do nothing.
                if ((data != null) && (data instanceof Boolean)) {
                    boolean reset = ((Boolean) data).booleanValue();
                    if (reset) {
                        int level = context.getCommands().getState(526);
                        // The level goes down by one for right-to-left layouts and up by one
                        // otherwise, so level 2 becomes 1 or 3.
                        if (context.rightToLeft) {
                            context.getCommands().setState(526, level - 1);
                        } else {
                            context.getCommands().setState(526, level + 1);
                        }
                    }
                }
            }
            break;

            case 67: {
                // readOnly is cleared here, so later default events skip applyAction until the
                // flag is set again.
                panel.readOnly = false;
                panel.activateSheet(mode);
                ((SheetShapeModel) ((SheetContent) panel.getEditTarget()).getShapeModel()).notifyLayerObjects();
                panel.consumeMotion = true;
                panel.markDirty();
                // The layer objects are notified and the panel is marked dirty and laid out before
                // refresh reads its state.
                panel.getLayout().layoutContainer(panel);
                refresh();
                editState.updateCommandStates(document, this, data != null);
                // The action sub-type is -65530 unless the context's active view is a selected
                // EmbeddedShapeView, which gives 5.
                int subType = -65530;
                if (context.getActiveView() != null && context.getActiveView().getView() != null
                        && (context.getActiveView().getView() instanceof EmbeddedShapeView)) {
                    EmbeddedShapeView editView = (EmbeddedShapeView) context.getActiveView().getView();
                    if (editView != null && editView.isSelected()) {
                        subType = 5;
                    }
                }
                editState.applyAction(document, subType, null, panel);
                panel.repaint();
            }
            break;

            case 68: {
                // Only an Integer equal to 67 triggers view action 67 with code 68.
                if (data instanceof Integer && ((Integer) data).intValue() == 67) {
                    context.viewActions.invoke(67, 68, null);
                }
            }
            break;

            default:
                // Unlisted events are dropped while the panel holds a cache.
                if (panel.hasCache()) {
                    return;
                }
                // Event 18 deactivates running OLE objects on the active sheet.
                if (type == 18) {
                    deactivateOleObjects();
                }
                // Only a read-only panel passes the event to the controller.
                if (panel.readOnly) {
                    editState.applyAction(document, type, data, panel);
                }
                break;
        }
    }

    @Override
    public Object queryValue(int type, Object data) {
        // Like handleEvent, the case comes from the low 16 bits; many cases answer this for yes
        // and null for no.
        switch ((short) type) {
            case 0: {
                // With no data and an open instant bar the menu helper's editor is returned;
                // otherwise the editor of the shape controller's view, or null.
                if (data == null && panel.hasInstantBarOpen()) {
                    return context.getMenuHelper().getEditor();
                }
                IShapeMediator bean = panel.getShapeController();
                return bean != null && bean.getView() != null
                        ? bean.getView().getEditor() : null;
            }
            case 1: {
                // The edit controller must be a CellEditController; its status bar field is
                // returned.
                CellEditController sce = (CellEditController) document.getEditController();
                return sce.statusBar;
            }
            case 2: {
                if (data == null && panel != null) {
                    IShapeMediator bean = panel.getShapeController();
                    // A chart mediator whose view is editing counts as disabled, which sends the
                    // query to an overlay rather than an undo manager.
                    boolean enabled = true;
                    if (bean != null && bean instanceof ChartMediator) {
                        enabled = bean.getView() == null || !bean.getView().isEditing();
                    }

                    if ((panel.hasInstantBarOpen()
                            && panel.getEditorOverlay() != null)
                            || (panel.getTextEditor() != null && panel.getTextEditor().isEditing())
                            || !enabled) {
                        // Edit mode 2 of the shape view returns the panel overlay; any other mode
                        // returns the editor overlay.
                        if (bean != null && bean.getView().getEditMode() == 2) {
                            return panel.getOverlay();
                        }
                        return panel.getEditorOverlay();
                    }
                }
                // Depth above zero returns the embedded undo manager; otherwise the default one.
                if (context.getDepth() > 0) {
                    return SheetFormulaUtil.getEmbedUndoManager(context);
                } else {
                    return SheetFormulaUtil.getDefaultUndoManager(context);
                }
            }
            case 3:
                return panel;
            case 6: {
                // Groups of four entries: an id from 64 to 67, a label, a null, and a class name
                // string.
                Object item[] = {
                    64, "\u56fe\u8868\u6837\u5f0f", null, "emo.chart.control.ChartTaskPanel",
                    65, "图表三维视图", null, "emo.chart.control.c",
                    66, "数据透视表", null, "g.a4.p.f.j",
                    67, "属性", null, "g.o.g.ai"};
                return item;
            }
            case 7: {
                // Sub-codes from the upper bits; any break here ends in the null at the end of the
                // method.
                switch (type >> 16) {
                    case -59: {
                        // All paths in this sub-code return the same four command ids 1298, 1299,
                        // 1300 and 1703.
                        Vector list = document.getActiveSheet().getRangesFor(panel.getActiveSheet());
                        if (list.size() == 1) {
                            CellRange range = (CellRange) list.get(0);
                            if (range.getStartRow() == range.getEndRow() && range.getStartColumn() == range.getEndColumn()) {
                                if (!Double.isNaN(CellStyleHelper.computeValue(document.getActiveSheet(),
                                        range.getStartRow(), range.getStartColumn()))) {
                                    return new short[]{1298, 1299, 1300, 1703};
                                }
                                return new short[]{1298, 1299, 1300, 1703};
                            }
                            return new short[]{1298, 1299, 1300, 1703};
                        }
                        return new short[]{1298, 1299, 1300, 1703};
                    }
                    case -47: {
                        FormatProvider provider = (FormatProvider) document.getFormatProvider(11);
                        FormatResult fhead = provider == null
                                ? null : provider.resolve(document,
                                        document.getSelectedRange(), document.getSelectedCell());
                        // When suspended or selection is hidden, a null format result yields null;
                        // otherwise the three ids 330, 331 and 573 are returned.
                        if (suspended || !context.getViewState().showSelection) {
                            if (fhead == null) {
                                break;
                            }
                        }
                        return new short[]{330, 331, 573};
                    }
                    case -39:
                        // While suspended, sub-code -39 gets an empty string; otherwise null.
                        if (suspended) {
                            return "";
                        }
                        break;
                }
                break;
            }
            case 15:
                // With DoorData.class as data the edit target's door data is returned; any other
                // non-null data returns the target itself; null data returns null.
                if (data != null) {
                    SheetModel2 model = panel.getEditTarget();
                    return model == null
                            ? null : (data == DoorData.class ? model.getDoorData() : model);
                }
                break;

            case 16: {
                switch (type >> 16) {
                    case 43: {
                        // Sub-code 43 answers yes only in inline-edit mode, 0x35 only in link
                        // mode, and 0x36 only in formula mode when the document is not protected
                        // by isProtectedBy(null).
                        if (!context.getViewState().inlineEdit) {
                            return null;
                        }
                        return this;
                    }
                    case 0x35: {
                        if (!context.getViewState().linkMode) {
                            return null;
                        }
                        return this;
                    }
                    case 0x36: {
                        boolean enable = context.getViewState().formulaMode
                                && !context.getDocumentOptions().isProtectedBy(null);
                        return enable ? this : null;
                    }
                    default:
                        break;
                }
            }
            break;
            case 17:
                return panel;
            case 18:
                // Non-null data asks for the selection mediator, null data for the shape
                // controller.
                return data != null ? panel.getSelectionMediator() : panel.getShapeController();
            case 19:
                return ComponentFilter.accepts(context, (Component) data, type >> 16) ? this : null;
            case 20: {
                switch (type >> 16) {
                    case 47: {
                        int[] index = panel.getSelectedIndexes();
                        Object lineColor = this;
                        // Selected indexes are scanned from last to first with this as the marker
                        // for no color yet; mixed colors return this, otherwise the one shared
                        // color, which may be null. Red and red give red; red and blue give this;
                        // an empty selection gives this.
                        for (int i = index.length; i-- > 0;) {
                            Color color = document.getCellStyleAt(index[i]).getLineColor();
                            if (lineColor == this) {
                                lineColor = color;
                            } else if (lineColor != color
                                    && (lineColor == null || !lineColor.equals(color))) {
                                return this;
                            }
                        }
                        return lineColor;
                    }
                    case 48: {
                        int[] index = panel.getSelectedIndexes();
                        Object fillColor = this;
                        for (int i = index.length; i-- > 0;) {
                            Color color = document.getCellStyleAt(index[i]).getFillColor();
                            if (fillColor == this) {
                                fillColor = color;
                            } else if (fillColor != color
                                    && (fillColor == null || !fillColor.equals(color))) {
                                return this;
                            }
                        }
                        // Same scan for fill color, except a shared null fill is returned as
                        // Boolean.TRUE so it differs from this and from null.
                        return fillColor != null ? fillColor : Boolean.TRUE;
                    }
                }
                break;
            }
            case 22: {
                return panel != null ? panel.ownerWindow : null;
            }
            case 23: {
                // Null means the panel is ready to paint; this means it is not.
                return panel.isReadyToPaint() ? null : this;
            }
            case 24:
                // Null only when the sheet is not ready, the document is unmodified and at most
                // one index is selected; otherwise this.
                return !document.isSheetReady()
                        && document.getDocument().getModifyCount() == 0
                        && panel.getSelectedIndexes().length <= 1 ? null : this;

            case 31: {
                // A fresh handler gets the command; a non-null result answers yes and discards it,
                // a null result keeps it as pendingAction for queries 32 and 33.
                InteractionHandler handler = new InteractionHandler();
                if (handler.handleCommand(panel, type, (Object[]) data) != null) {
                    return this;
                }
                pendingAction = handler;
                return null;
            }
            case 32:
            case 33:
                if (pendingAction != null) {
                    pendingAction.handleCommand(panel, type, (Object[]) data);
                    // Query 33 forwards the last command and then drops the handler; both return
                    // null.
                    if ((short) type == 33) {
                        pendingAction = null;
                    }
                }
                return null;

            case 46: {
                return document;
            }

            case 47:
                return document.getDocument().getHistory().getCurrent();

            case 48: {
                SheetModel2 sheet = panel.getEditTarget();
                // Column start and count are passed as the target cell coordinates, as in refresh.
                int x = panel.getColumnStart();
                int y = panel.getColumnCount();
                final int level = context.getDocumentOptions().getLevel();
                // Cell editing is possible only when no shape is selected and the document level
                // is below 2.
                boolean edit = !sheet.isShapeSelected() && level < 2;
                if (edit) {
                    if (panel.hasFocus()) {
                        // When editing is possible, the panel has focus and checkCellAccess
                        // returns true, null is returned and no picture is placed.
                        if (document.checkCellAccess(sheet, x, y)) {
                            return null;
                        }
                    }
                }

                String path = (String) data;
                // data must be a String path; the picture is placed without a compound edit and
                // the query answers this.
                PictureInserter.placePicture(panel, path, sheet, x, y, edit, true, null);
            }
            return this;

            case 49: {
                // The info array must have at least two entries; a non-zero second entry on a
                // protected sheet opens the unprotect dialog.
                int[] states = (int[]) document.getInfo(0, 1, 11);
                if (states != null && states[1] != 0) {
                    if (document.isSheetProtected()) {
                        UnprotectDialog dlg = new UnprotectDialog(context.getMainFrame(),
                                document, "\u5bc6\u7801\u4fdd\u62a4");
                        // An unconfirmed dialog answers this; every other path answers null.
                        if (!dlg.isConfirmed()) {
                            return this;
                        }
                    }
                }
                return null;
            }

            case 50: {
                // Cell info of kind 16 at the current position decides whether the lookup runs at
                // all.
                Object cell = panel.getEditTarget().getCellInfo(panel.getColumnStart(),
                        panel.getColumnCount(), 16);
                if (cell != null) {
                    document.getDocument().bindView(document);
                    DoorData data2 = document.getDocument().getDataByIndex((Integer) data);
                    if (data2 != null) {
                        // The current undo manager commits before the data entry for the Integer
                        // index in data is returned.
                        SheetFormulaUtil.getCurrentUndoManager(context).commit();
                        return data2;
                    }
                }
            }
            return null;

            case 51:
                if (panel != null && panel.getSelectionModel() != null
                        && panel.getSelectionModel().hasSheets()) {
                    // With sheets present, non-null data and an empty selection set state flag
                    // 1048576 and answer null; otherwise this.
                    if (data != null && panel.getSelectionModel().isEmpty()) {
                        context.getStateFactory().setFlags(1048576);
                        return null;
                    }
                    return this;
                }
                return null;

            case 52:
                return document;

            case 54:
                // Shift binds tighter than &, so the mask is (type >> 16) << 8; sub-code 3 gives
                // mask 0x300, and currentMode 0x100 answers this.
                return editState == null
                        ? null
                        : ((editState.currentMode & (type >> 16) << 8) != 0 ? this : null);

            case 55: {
                if (panel != null) {
                    // The menu helper is made not busy and applied to the panel; this is returned
                    // only if it reports it was applied.
                    context.getMenuHelper().setBusy(false);
                    context.getMenuHelper().apply(panel, 0);
                    if (context.getMenuHelper().isApplied()) {
                        return this;
                    }
                }
            }
            return null;

            case 56:
                applyPastedItems(data);
                return null;

            case 58: {
                // Null data refreshes the session; other data closes any open modal dialogs, ends
                // the edit, and discards its result.
                if (data == null) {
                    redraw();
                } else {
                    if (ModalDialogs.current() != null) {
                        EDialog.closeDialogs(true);
                    }
                    finishEdit();
                }
            }
            return null;

            case 59:
                return context.getEventBus();

            case 60:
                // Returns what showInstantBar gives for -1; query 61 uses -2 and answers null.
                return panel.showInstantBar(-1, null);

            case 61:
                panel.showInstantBar(-2, null);
                return null;

            case 65:
                // Boolean false, not null, refuses the paste while an instant bar is open and the
                // clip item is a copied auto shape or holds an Image.
                if (data != null && panel != null && panel.hasInstantBarOpen()) {
                    ClipItem clipData = (ClipItem) data;
                    Object originData = clipData.getData();
                    if (clipData.isCopyAutoShape() || (originData instanceof Image)) {
                        return false;
                    }
                }
                return null;

            case 67: {
                SheetModel2 doc = panel.getEditTarget();
                int x = panel.getColumnStart();
                int y = panel.getColumnCount();
                final int level = context.getDocumentOptions().getLevel();
                // Same cell-access guard as query 48; the single path from data is embedded
                // through the context instead of placed at the cell.
                boolean edit = !doc.isShapeSelected() && level < 2;
                if (edit) {
                    if (panel.hasFocus()) {
                        if (document.checkCellAccess(doc, x, y)) {
                            return null;
                        }
                    }
                }

                String paths[] = {(String) data};
                PictureInserter.embedPicturesInCell(context, paths);
            }
            return this;

            default:
                // Any other query goes to the controller with this handler.
                return editState.getCommandValue(type, data, this);
        }
        return null;
    }

    private void redraw() {
        // Query 58 with null data reaches refresh through this method.
        refresh();
    }

    private boolean finishEdit() {
        ((EmbeddedShapeView) panel.getSelectionMediator().getView()).setActiveFlag(false);
        ProgressListener.reset();
        editState.attachedData = null;
        context.getViewState().inlineEdit = false;
        context.getViewState().linkMode = false;
        context.getActionManager().setValue2(14, "special", null);
        context.getEventBus().setHandler(false, this);
        boolean success = panel.endEdit(true);
        // As in exit, currentMode is kept while an instant bar is open.
        if (!panel.hasInstantBarOpen()) {
            editState.currentMode = 0;
        }
        return success;
    }

    /**
     * Entries come in pairs: a file path followed by its kind
     * ("1" picture, "2" or "3" media).
     */
    private void applyPastedItems(Object data) {
        // Any data that is not a String array is ignored.
        if (!(data instanceof String[])) {
            return;
        }
        String[] entries = (String[]) data;
        int size = entries.length;

        // This local shadows the document field; the field is still used through this.document
        // when the edit is applied.
        SheetModel2 document = panel.getEditTarget();
        int x = panel.getColumnStart();
        int y = panel.getColumnCount();
        final int level = context.getDocumentOptions().getLevel();
        // Same editability rule as queries 48 and 67: no selected shape and level below 2.
        boolean edit = !document.isShapeSelected() && level < 2;
        String token;
        String type;
        boolean picture;
        // k is advanced twice per pair, once here and once by the loop; {"a","1","b","2"} reads
        // (a, 1) then (b, 2). An odd length makes the last type read go past the end of the array
        // and throw.
        for (int k = 0; k < size; k++) {
            token = entries[k++];
            type = entries[k];
            picture = "1".equalsIgnoreCase(type);
            if (picture) {
                // Each picture collects its changes in its own compound edit, which is ended and
                // applied to the sheet as one step only when non-empty.
                CompoundEdit edits = new CompoundEdit();
                PictureInserter.placePicture(panel, token, document, x, y, edit, true, edits);
                if (!edits.isEmpty()) {
                    edits.end();
                    SheetFormulaUtil.applyToSheet(edits, this.document, "粘贴");
                }
            } else if ("2".equalsIgnoreCase(type)
                    || "3".equalsIgnoreCase(type)) {
                MediaInserter.insertFileAt(token, document, x, y, "粘贴");
            }
        }
    }

    public static void setSuspended(boolean suspended) {
        // Writes the static flag, so all handlers see the change.
        EditSessionHandler.suspended = suspended;
    }

    private void deactivateOleObjects() {
        // Returns quietly when there is no view, no active sheet, no shape model or no object
        // array.
        if (document == null || document.getActiveSheet() == null) {
            return;
        }
        ShapeModel model = document.getActiveSheet().getShapeModel();
        if (model == null) {
            return;
        }

        ISolidObject[] shapes = model.getAllObjects(true);
        if (shapes == null) {
            return;
        }

        for (int i = 0; i < shapes.length; i++) {
            // Only shapes whose data is an OleObject that is running receive operation 3; events
            // 18 and 31 use this.
            if (shapes[i].getDataByPointer() instanceof OleObject) {
                OleObject ole = (OleObject) shapes[i].getDataByPointer();
                if (ole.isOleRunning()) {
                    ole.opOleObject(3);
                }
            }
        }

    }

}
