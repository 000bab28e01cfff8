/*
 * Builds and lays out a formatting task pane for the current selection, choosing among a
 * chart-table panel, a shape-format panel, a text panel and a color panel from the app type, the
 * selected objects and the selected chart's fill mode. The constructor, rebuildPanels and
 * checkInfo drive the same sequence: createPanels builds missing sub-panels and recomputes
 * selection state, layoutPanels attaches the chosen panel to topPanel and sets the mode-bar
 * buttons, and doLayout sizes topPanel and bottomPanel around it. The static UiState anchor X acts
 * as the shared tab selector, read as 0 or 1 for shape, 2 for text and 3 for chart. disposePanels
 * tears everything down and showPlaceholder covers the emptied pane, after which the next
 * createPanels rebuilds every sub-panel from scratch.
 */
package app.fill2;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import app.editor.input.ShapeViewHelper;
import app.shape.edit.AttLibUtil;
import app.slide.view.SlideEditorPanel;
import emo.system.AppContext2;
import emo.system.ImageLoader;
import emo.system.CallbackHandler;
import emo.chart.control.ChartControl;
import game.commonkit.ChartUtils;
import game.commonkit.ShapeObjectUtils;
import emo.doors.Document2;
import emo.interfaces.spreadsheet.ObjectView;
import emo.interfaces.spreadsheet.SpreadsheetView;
import doc.edit.ShapeEditor;
import app.jalsalio.JalsaLioData;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.style2.TextEditUtil;
import app.editor.input.TextContent;
import g.a9.view.DocumentPanel;
import app.sheet.view.ObjectViewBinder;
import app.sheet.view.SheetView;
import app.sheet.view.EditSessionHandler;
import app.text.layout.CellEditor2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

/**
 * Registered as a task panel, so the host calls checkInfo with messages, getMinHeight for sizing,
 * and hasBeenAdded and willBeRemoved around its lifetime.
 */
public class ObjectTaskPane extends EPanel implements ITaskPanel, ActionListener {

    // window context
    private AppContext2 window;
    // local state used by the pane
    private IShapeMediator mediator;
    /**
     * Holds the active sub-panel at (0,0), with the mode bar laid over its top edge; doLayout sets
     * its height to that sub-panel's preferred or button-row height.
     */
    private EPanel topPanel;
    /**
     * Placed below topPanel: layoutPanels uses a DPI-adjusted y of 82 or 46, and the doLayout
     * paths move it to the bottom of the active sub-panel and give it the remaining height.
     */
    private EPanel bottomPanel;
    /**
     * Its chart, text and shape option buttons record which tab is showing; getMinHeight and
     * layoutActivePanel read those button states to decide which sub-panel to size.
     */
    private ChartOptionsPanel modeBar;
    private ShapeFormatPanel formatPanel;
    private TextTaskPanel textPanel;
    private TablePanel tablePanel;
    private ColorTaskPanel chartPanel;
    /**
     * Selection after getSelectedChildren; createPanels sets it to null when the first object has
     * object type 20, so null here means no usable selection.
     */
    private ISolidObject[] selectedObjects;
    /**
     * Set from AttLibUtil.containsContentObject; when true, bottomPanel gets the smaller 46 offset
     * instead of 82.
     */
    private boolean mixedSelection;
    /**
     * True only for app type 2 with no selection; in that state the color panel replaces the mode
     * bar and flushEdits goes to the color panel.
     */
    private boolean emptySelectionMode;
    /**
     * Chart returned by ChartUtils.getSelectedChart; its fill mode, together with chartEditable,
     * decides whether the table panel is shown instead of the format panel.
     */
    private ShapeEditor control;

    /**
     * Set by the constructor when the initial mode is 1, and passed to the ChartOptionsPanel
     * constructor.
     */
    public boolean jalsaLioEditing;
    public boolean pendingRefresh;
    public boolean suspendLayout;
    /**
     * Command code stored by setPendingCommand and translated into UiState changes by
     * applyPendingCommand.
     */
    private int pendingCommand;
    /**
     * Static, so it is shared by every pane; set through setSuppressed and cleared by
     * disposePanels. While true, layoutPanels skips the text-panel setup for app type 1 with no
     * selection and skips the color panel in empty-selection mode.
     */
    public static boolean suppressed;
    /**
     * Captured from the mediator in createPanels; the branches in this class test it for 0, 1 and
     * 2.
     */
    private int appType;
    // mode state tracked across refreshes
    private int cachedMode;
    /**
     * Created once in createPanels and never nulled by disposePanels, so showPlaceholder still has
     * it after a teardown.
     */
    private PlaceholderPanel placeholder;

    /**
     * Static and recomputed on every createPanels; exposed through isForcedLayout.
     */
    private static boolean forcedLayout;
    /**
     * Updated only when the selected chart is a ChartControl, so it keeps its previous value when
     * no chart or another editor type is selected.
     */
    private boolean chartEditable;


    public ObjectTaskPane(AppContext2 aw) {
        window = aw;
        int mode = 0;
        // Only app type 1 inspects the active text editor; for every other app type the mode stays
        // 0 and jalsaLioEditing stays false.
        if ( window.getAppType() == 1) {
            TextEditor editor = EditorHelper.getActiveEditor(aw);
            // Element kind 5764607523034234880L, or a selected object holding TextContent, puts
            // the pane into JalsaLio-editing mode (mode 1).
            if (editor != null && TextEditUtil.getElementKind(editor.getDocument().getCurrentElement()) == 5764607523034234880L){
                mode = 1;
            }
            // Without an editor there is no selection to inspect, which leads to mode 0 below.
            ISolidObject[] objects = editor != null ? editor.getShapeMediator().getSelectedObjects() : null;
            if (objects != null) {
                for (int i = 0 ; i < objects.length ; i++){
                    if ( objects[i].getDataByPointer() instanceof TextContent ){
                        mode = 1;
                        break;
                    }
                }
                // A selection with no TextContent object gives mode 2; mode 2 is not stored
                // afterwards, since only mode 1 changes any field.
                if (mode != 1){
                    mode = 2;
                }
            } else {
                mode = 0;
            }
        }

        if (mode == 1){
            jalsaLioEditing = true;
        }
        // createPanels must run first because layoutPanels attaches the sub-panels it builds.
        createPanels();
        layoutPanels();
    }


    private void createPanels() {
        // Built before the mediator check, so the placeholder exists even when the rest of the
        // pane cannot be built.
        if (placeholder == null) {
            placeholder = new PlaceholderPanel(this, ImageLoader.getImageFor(8634, true));
        }
        mediator = window.getMediator();
        // With no mediator nothing else is built; layoutPanels returns early under the same window
        // condition, so no null sub-panel is laid out.
        if (mediator == null) {
            return;
        }
        if (topPanel == null) {
            topPanel = new EPanel();
        }
        if (bottomPanel == null) {
            bottomPanel = new EPanel();
        }
        // The mediator is non-null at this point, so the app type is always taken from the
        // mediator here.
        appType = mediator != null ? mediator.getAppType() : window.getAppType();
        // compute mode for later comparisons
        cachedMode = resolveMode(window);
        // The previous selection is kept so forcedLayout can detect a change from no selection to
        // some selection.
        ISolidObject[] oldSels = selectedObjects;
        selectedObjects = mediator != null ? mediator.getSelectedObjects() : null;
        int ax = UiState.getAnchorX();
        // Example: app type 2, anchor 1, previous selection null and a new raw selection gives
        // true; the same selection seen again gives false because oldSels is no longer null.
        forcedLayout = appType == 2 && (ax == 0 || ax == 1) && oldSels == null && selectedObjects != null;
        selectedObjects = ShapeObjectUtils.getSelectedChildren(selectedObjects);
        // Only the first selected object is tested; if it has object type 20, the whole selection
        // is treated as none.
        if (selectedObjects != null && selectedObjects[0] != null) {
            selectedObjects = selectedObjects[0].getObjectType() == 20 ? null : selectedObjects;
        }

        if (appType == 2 && selectedObjects == null) {
            emptySelectionMode = true;
        } else {
            emptySelectionMode = false;
        }
        // The chart is re-read on every rebuild; chartEditable is refreshed only when it is a
        // ChartControl.
        control = ChartUtils.getSelectedChart(window);
        if (control instanceof ChartControl) {
            chartEditable = ((ChartControl) control).isEditable();
        }
        // The color panel is created only when missing in empty-selection mode; in every other
        // case the mode bar, one of the format or table panels, and the text panel are created if
        // missing.
        if (chartPanel == null && emptySelectionMode) {
            chartPanel = new ColorTaskPanel(window, this, topPanel, bottomPanel);
        } else {
            if (modeBar == null) {
                modeBar = new ChartOptionsPanel(window, this, topPanel, bottomPanel, jalsaLioEditing);
            }
            // A chart counts as usable when it is editable with fill mode above -1, or not
            // editable with fill mode -1 or more; for example fill mode -1 counts only for a
            // non-editable chart. Without a usable chart the format panel is built, otherwise the
            // table panel.
            if (control == null || !(chartEditable && control.getFillMode() > -1 || !chartEditable && control.getFillMode() >= -1)) {
                if (formatPanel == null) {
                    formatPanel = new ShapeFormatPanel(window, this, topPanel, bottomPanel);
                }
            } else {
                if (tablePanel == null) {
                    tablePanel = new TablePanel(window, this, topPanel, bottomPanel, control);
                }
            }
            if (textPanel == null) {
                textPanel = new TextTaskPanel(window, this, topPanel, bottomPanel, modeBar);
            }
        }

    }

    private void layoutPanels() {
        // Matches the early return in createPanels, since the containers and sub-panels may not
        // exist without a mediator.
        if (window.getMediator() == null) {
            return;
        }

        int m = LayoutConstants.LayoutMetrics.MARGIN_X;
        int l = LayoutConstants.LayoutMetrics.MARGIN_Y;
        topPanel.added(this, m, l);
        mixedSelection = AttLibUtil.containsContentObject(selectedObjects);
        // Example: a plain shape selection outside empty mode places bottomPanel at DPIAdjust(82);
        // a selection with content objects, or empty mode, places it at DPIAdjust(46).
        if (!mixedSelection && !emptySelectionMode) {
            bottomPanel.added(this, m, UIConstants.DPIAdjust(82));
        } else {
            bottomPanel.added(this, m, UIConstants.DPIAdjust(46));
        }
        // All three tab buttons are cleared first so exactly one branch below can mark the tab
        // that is actually shown.
        if (modeBar != null) {
            modeBar.getChartOptionButton().setSelected(false);
            modeBar.getTextOptionButton().setSelected(false);
            modeBar.getShapeOptionButton().setSelected(false);
            modeBar.getTextOptionButton().setVisible(true);
        }
        // App type 0 with no selection disables the sub-panel editors; any other case enables
        // them.
        if (appType == 0 && selectedObjects == null) {
            setEditorsEnabled(false);
        } else {
            setEditorsEnabled(true);
        }
        // Same usable-chart test as createPanels, which guarantees tablePanel was built when this
        // branch runs.
        if (control != null && (chartEditable && control.getFillMode() > -1 || !chartEditable && control.getFillMode() >= -1)) {
            modeBar.added(topPanel, 0, 0);
            modeBar.refreshLayout();
            UiState.setAnchorX(3);
            modeBar.getChartOptionButton().setSelected(true);
            tablePanel.added(topPanel, 0, 0);
            tablePanel.refreshLayout();
            tablePanel.refreshContent();
            // Compares the filtered selection type with the mediator's raw selection type, so a
            // single type-3 child whose raw selection is type 22 disables the chart menu.
            if (getSingleObjectType() == 3 && mediator != null && getObjectTypeOf(mediator.getSelectedObjects()) == 22) {
                modeBar.getChartMenu().setEnabled(false);
            } else {
                modeBar.getChartMenu().setEnabled(true);
            }
        } else if (appType == 1 && selectedObjects == null) {
            if (mediator != null) {
                // Skipped while suppressed or while ShapeViewHelper.deselectingAll is set, leaving
                // topPanel without a sub-panel.
                if (!suppressed && !ShapeViewHelper.deselectingAll) {
                    UiState.setAnchorX(2);
                    modeBar.getTextOptionButton().setSelected(true);
                    textPanel.added(topPanel, 0, 0);
                    textPanel.refreshContent();
                    textPanel.updateSelection();
                }
            } else {
                textPanel.added(topPanel, 0, 0);
                textPanel.refreshContent();
            }
        } else if (emptySelectionMode && !suppressed) {
            chartPanel.added(topPanel, 0, 0);
            chartPanel.refreshLayout();
        } else {
            // updateSelectionState runs before the anchor is read, so the tab chosen below
            // reflects the current selection rather than the previous one.
            modeBar.added(topPanel, 0, 0);
            modeBar.refreshLayout();
            updateSelectionState();
            if (UiState.getAnchorX() == 1 || UiState.getAnchorX() == 0) {
                if (modeBar != null) {
                    modeBar.getShapeOptionButton().setSelected(true);
                }
                // The format panel is not attached for app type 2 without a selection, even when
                // the shape tab is chosen.
                if (formatPanel != null && !(appType == 2 && selectedObjects == null)) {
                    formatPanel.added(topPanel, 0, 0);
                    formatPanel.refreshContent();
                }
            } else if (UiState.getAnchorX() == 2) {
                if (modeBar != null) {
                    modeBar.getTextOptionButton().setSelected(true);
                }
                if (textPanel != null) {
                    textPanel.added(topPanel, 0, 0);
                    textPanel.refreshContent();
                    textPanel.updateSelection();
                }
            }
        }
        // App type 2 always activates the sub-panels; other app types deactivate and disable them
        // only when the window has no mediator or UiState reports disabled mode.
        if (appType == 2) {
            updateActivation(true);
        } else if (window.getMediator() == null || UiState.isDisabledMode()) {
            updateActivation(false);
            setEditorsEnabled(false);
        }
    }

    /**
     * Derives the UiState anchor X (the tab) from the selection; later rules override earlier
     * ones, and the chart-related checks at the end have the final say.
     */
    public void updateSelectionState() {
        ISolidObject[] nodes = ShapeObjectUtils.flattenGroupArray(selectedObjects);
        boolean isJalsaLio = false;
        boolean isShape = false;
        boolean isJalsaLioCan = true;
        // isJalsaLio becomes true if any node of the group-flattened selection holds JalsaLioData.
        for (int i = 0; nodes != null && i < nodes.length; i++) {
            if (nodes[i].getDataByPointer() instanceof JalsaLioData) {
                isJalsaLio = true;
                break;
            }
        }
        // For groups, the flattened node at the same index is checked; a top-level JalsaLio object
        // marks isShape and clears isJalsaLioCan, while a non-JalsaLio object whose node is not
        // JalsaLio-capable clears isJalsaLioCan.
        for (int i = 0; selectedObjects != null && i < selectedObjects.length; i++) {
            if (selectedObjects[i].isGroup()) {
                if (nodes[i].getDataByPointer() instanceof JalsaLioData) {
                    isShape = true;
                    break;
                }
            } else if (selectedObjects[i].getDataByPointer() instanceof JalsaLioData) {
                isShape = true;
                isJalsaLioCan = false;
                break;
            } else if (!nodes[i].isJalsaLioCan()) {
                isJalsaLioCan = false;
            }
        }

        // A single type-22 object goes to the shape tab unless some node holds JalsaLioData.
        if (getSingleObjectType() == 22) {
            if (selectedObjects != null && !isJalsaLio) {
                UiState.setAnchorX(1);
            }
        } else if (selectedObjects != null && !isShape && !isJalsaLioCan) {
            UiState.setAnchorX(1);
        }

        // A multiple selection of JalsaLio-capable objects always goes to the shape tab.
        if (selectedObjects != null && isJalsaLioCan && selectedObjects.length > 1) {
            UiState.setAnchorX(1);
        }

        // A single object of type 10 always ends on the shape tab, overriding the rules above.
        if (getSingleObjectType() == 10) {
            UiState.setAnchorX(1);
        }

        // The chart tab needs both a selection and a chart whose fill mode is at least -1;
        // otherwise it falls back to the shape tab (1).
        if (selectedObjects == null && UiState.getAnchorX() == 3) {
            UiState.setAnchorX(1);
        }
        if (control == null && UiState.getAnchorX() == 3) {
            UiState.setAnchorX(1);
        } else if (control != null && control.getFillMode() < -1) {
            if (UiState.getAnchorX() == 3) {
                UiState.setAnchorX(1);
            } else {
                UiState.setAnchorX(UiState.getAnchorX());
            }
        }
    }

    /**
     * Closes popups only for sub-panels that are showing: line color, transparency, style and
     * arrow, picture trim, scale and offset, and the text list style popup. The text check sits
     * inside the format-panel check, so it runs only when formatPanel exists.
     */
    public void hidePopups() {
        if (formatPanel != null) {
            if (formatPanel.getLinePanel() != null && formatPanel.getLinePanel().isShowing()) {
                if (formatPanel.getLineColorPanel().isShowing()) {
                    formatPanel.getLineColorPanel().closePopup();
                }
                if (formatPanel.getLineTransparencyPanel().isShowing()) {
                    formatPanel.getLineTransparencyPanel().closePopup();
                }
                if (formatPanel.getLineStylePanel() != null && formatPanel.getLineStylePanel().isShowing()) {
                    formatPanel.getLineStylePanel().closePopup();
                }
                if (formatPanel.getLineArrowPanel() != null && formatPanel.getLineArrowPanel().isShowing()) {
                    formatPanel.getLineArrowPanel().closePopup();
                }
            }
            if (formatPanel.getPictureTrimPanel() != null && formatPanel.getPictureTrimPanel().isShowing()) {
                PictureTrimPanel ptPanel = formatPanel.getPictureTrimPanel();
                if (ptPanel.getTrimPanel() != null && ptPanel.getTrimPanel().isShowing()) {
                    ptPanel.getTrimPanel().closePopup();
                }
                if (ptPanel.getScalePanel() != null && ptPanel.getScalePanel().isShowing()) {
                    ptPanel.getScalePanel().closePopup();
                }
                if (ptPanel.getOffsetPanel() != null && ptPanel.getOffsetPanel().isShowing()) {
                    ptPanel.getOffsetPanel().closePopup();
                }
            }
            if (textPanel != null) {
                if (textPanel.getListPanel() != null) {
                    if (textPanel.getListPanel().getStylePanel() != null && textPanel.getListPanel().isShowing()) {
                        textPanel.getListPanel().getStylePanel().closePopup();

                    }
                }
            }

        }
    }

    @Override
    public void doLayout() {
        // Re-reads the chart and selection on every layout pass, without the type-20 filter that
        // createPanels applies.
        control = ChartUtils.getSelectedChart(window);
        selectedObjects = mediator != null ? mediator.getSelectedObjects() : null;
        selectedObjects = ShapeObjectUtils.getSelectedChildren(selectedObjects);
        // The handler registered at (null, 0) is cast to ObjectViewBinder; its currentMode of
        // 8192, together with panelDisabled, is one of the teardown conditions.
        ObjectViewBinder inputEventHandler = (ObjectViewBinder) window.getHandlerRegistry().getHandler(null, 0);
        int mode = inputEventHandler.currentMode;
        // With no chart and either no mediator or a disabled 8192 mode, the pane is torn down and
        // the placeholder fills it instead of being sized.
        if (control == null && (window.getMediator() == null || mode == 8192 && window.getEditState().panelDisabled)) {
            disposePanels();
            showPlaceholder();
            return;
        }
        // No sizing happens while editing, preview or update is suspended on the window.
        if (!window.suspendedEditing && !window.suspendedPreview && !window.suspendedUpdate) {
            ISolidObject[] nodes = ShapeObjectUtils.flattenGroupArray(selectedObjects);
            boolean isJalsaLio = false;
            boolean isShape = false;
            for (int i = 0; nodes != null && i < nodes.length; i++) {
                if (nodes[i].getDataByPointer() instanceof JalsaLioData) {
                    isJalsaLio = true;
                    break;
                }
            }
            for (int i = 0; selectedObjects != null && i < selectedObjects.length; i++) {
                if (selectedObjects[i].isGroup()) {
                    // Guards against a null flattened array before reading the node at the group's
                    // index.
                    Object info = nodes != null ? nodes[i].getDataByPointer() : null;
                    if (info instanceof JalsaLioData) {
                        isShape = true;
                        break;
                    }
                } else if (selectedObjects[i].getDataByPointer() instanceof JalsaLioData) {
                    isShape = true;
                    break;
                }
            }
            // App type 1 with no selection sizes the text panel and topPanel to the text panel's
            // preferred height and places bottomPanel directly below it.
            if (appType == 1 && selectedObjects == null && textPanel != null) {
                textPanel.resizeComponents(getWidth());
                textPanel.setSize(getWidth(), textPanel.getPreferredHeight());
                topPanel.setSize(getWidth(), textPanel.getPreferredHeight());
                EBeanUtilities.setBounds(bottomPanel, this, LayoutConstants.LayoutMetrics.MARGIN_X, textPanel.getPreferredHeight(), getWidth(), getHeight() - topPanel.getHeight());
            } else if (emptySelectionMode) {
                // In empty-selection mode the top strip is a fixed DPIAdjust(44) tall and the
                // color panel fills it.
                topPanel.setSize(getWidth(), UIConstants.DPIAdjust(44));
                bottomPanel.setSize(getWidth(), getHeight() - topPanel.getHeight());
                chartPanel.setSize(getWidth(), topPanel.getHeight());
                chartPanel.doLayout();
            } else {
                boolean isOLE = getSingleObjectType() == 22;
                if (isOLE) {
                    if (isJalsaLio) {
                        modeBar.setVisible(true);
                    }
                    layoutByContent(isJalsaLio);
                } else if (selectedObjects == null || (!isShape || selectedObjects.length <= 1) && (selectedObjects.length != 1 || !selectedObjects[0].isJalsaLioCan())) {
                    layoutByContent(isShape);
                } else {
                    layoutActivePanel();
                }
            }
        }
    }

    private void layoutByContent(boolean isJalsaLioEditor) {
        // Lays out the format panel alone, with the mode bar hidden. This applies when there is a
        // selection that isn't the JalsaLio editor and no usable chart (none, or fill mode below
        // -1), and always for single-object type 10.
        if (selectedObjects != null && !isJalsaLioEditor && (control != null && control.getFillMode() < -1 || control == null) || getSingleObjectType() == 10) {
            // layout formatPanel
            if (modeBar != null) {
                // The mode bar is hidden because only the format panel is shown in this case.
                modeBar.setVisible(false);
            }
            if (formatPanel != null) {
                // The format panel is laid out for the current width first, since its button-row
                // bottom decides heights; for example a bottom of 200 puts bottomPanel at y 200
                // with height getHeight() minus 200.
                formatPanel.layoutPanels(getWidth());
                formatPanel.setSize(getWidth(), formatPanel.getButtonRowBottom());
                topPanel.setSize(getWidth(), formatPanel.getButtonRowBottom());
                EBeanUtilities.setBounds(bottomPanel, this, LayoutConstants.LayoutMetrics.MARGIN_X, formatPanel.getButtonRowBottom(), getWidth(), getHeight() - topPanel.getHeight());
            }
        } else {
            layoutActivePanel();
        }
    }

    /**
     * Sizes the sub-panel for the selected tab; a usable chart with a table panel takes precedence
     * over the button states.
     */
    private void layoutActivePanel() {
        if (modeBar == null) {
            return;
        }
        if (control != null && (chartEditable && control.getFillMode() > -1 || !chartEditable && control.getFillMode() >= -1) && tablePanel != null) {
            tablePanel.resizeComponents(getWidth());
            topPanel.setSize(getWidth(), tablePanel.getPreferredHeight());
            EBeanUtilities.setBounds(bottomPanel, this, LayoutConstants.LayoutMetrics.MARGIN_X, tablePanel.getPreferredHeight(), getWidth(), getHeight() - topPanel.getHeight());
        } else if (modeBar.getShapeOptionButton().isSelected()) {
            formatPanel.layoutPanels(getWidth());
            topPanel.setSize(getWidth(), formatPanel.getButtonRowBottom());
            EBeanUtilities.setBounds(bottomPanel, this, LayoutConstants.LayoutMetrics.MARGIN_X, formatPanel.getButtonRowBottom(), getWidth(), getHeight() - topPanel.getHeight());
        } else if (modeBar.getTextOptionButton().isSelected()) {
            textPanel.resizeComponents(getWidth());
            topPanel.setSize(getWidth(), textPanel.getPreferredHeight());
            EBeanUtilities.setBounds(bottomPanel, this, LayoutConstants.LayoutMetrics.MARGIN_X, textPanel.getPreferredHeight(), getWidth(), getHeight() - topPanel.getHeight());
        }
        // The mode bar is placed over the top strip of topPanel at BAR_HEIGHT after the active
        // sub-panel has set topPanel's size.
        EBeanUtilities.setBounds(modeBar, topPanel, 0, 0, topPanel.getWidth(), LayoutConstants.LayoutMetrics.BAR_HEIGHT);
        modeBar.doLayout();
        // The bar stays visible for a chart with fill mode -1 or more, or for any selection; it is
        // hidden only with neither.
        if (control != null && control.getFillMode() >= -1) {
            modeBar.setVisible(true);
        } else if (selectedObjects != null) {
            modeBar.setVisible(true);
        } else {
            modeBar.setVisible(false);
        }
    }

    /**
     * Commits pending edits in active line color, line transparency and picture crop editors;
     * nothing happens without a selection, and the crop edit applies only to a single non-group
     * object.
     */
    public void closeEditors() {
        if (selectedObjects == null || selectedObjects[0] == null) {
            return;
        }
        if (formatPanel != null) {
            if (formatPanel.getLinePanel() != null) {
                if (formatPanel.getLineColorPanel() != null && formatPanel.getLineColorPanel().isActive() && formatPanel.getLineColorPanel().hasPendingChanges()) {
                    formatPanel.getLineColorPanel().applyChange();
                    // After applying, the change state is reset with (false, -1), as openEditors
                    // also does for the same panel.
                    formatPanel.getLineColorPanel().setChangeState(false, -1);
                }
                if (formatPanel.getLineTransparencyPanel() != null && formatPanel.getLineTransparencyPanel().isActive() && formatPanel.getLineTransparencyPanel().hasPendingChange()) {
                    formatPanel.getLineTransparencyPanel().applyChange();
                }
            }
            if (formatPanel.getPictureTrimPanel() != null && selectedObjects.length == 1 && !selectedObjects[0].isGroup()) {
                if (formatPanel.getPictureCropPanel() != null && formatPanel.getPictureCropPanel().isActive() && formatPanel.getPictureCropPanel().hasPendingChanges()) {
                    formatPanel.getPictureCropPanel().applyChanges();
                }
            }
        }
    }

    /**
     * Applies pending edits of popups that are showing. It does nothing if any selected object is
     * JalsaLio, a JalsaLio container or has node type -2.
     */
    public void openEditors() {
        if (selectedObjects != null) {
            int length = selectedObjects.length;
            for (int i = 0; i < length; i++) {
                if (selectedObjects[i].isJalsaLioCan() || selectedObjects[i].isJalsaLio() || selectedObjects[i].getJalsaLio_NodeType() == -2) {
                    return;
                }
            }
        }
        // Unlike closeEditors, this tests isShowing instead of isActive and also covers the line
        // style, arrow and trim popups.
        if (formatPanel != null) {
            if (formatPanel.getLinePanel() != null && formatPanel.getLinePanel().isShowing()) {
                if (formatPanel.getLineColorPanel().isShowing() && formatPanel.getLineColorPanel().hasPendingChanges()) {
                    formatPanel.getLineColorPanel().applyChange();
                    formatPanel.getLineColorPanel().setChangeState(false, -1);
                }
                if (formatPanel.getLineTransparencyPanel().isShowing() && formatPanel.getLineTransparencyPanel().hasPendingChange()) {
                    formatPanel.getLineTransparencyPanel().applyChange();
                }
                if (formatPanel.getLineStylePanel() != null && formatPanel.getLineStylePanel().isShowing() && formatPanel.getLineStylePanel().hasPendingChanges()) {
                    formatPanel.getLineStylePanel().applyChanges();
                }
                if (formatPanel.getLineArrowPanel() != null && formatPanel.getLineArrowPanel().isShowing() && formatPanel.getLineArrowPanel().hasPendingChange()) {
                    formatPanel.getLineArrowPanel().applyChange();
                }
            }
            if (formatPanel.getPictureTrimPanel() != null && formatPanel.getPictureTrimPanel().isShowing()) {
                PictureTrimPanel ptPanel = formatPanel.getPictureTrimPanel();
                if (ptPanel.getTrimPanel() != null && ptPanel.getTrimPanel().isShowing() && ptPanel.getTrimPanel().hasPendingChange()) {
                    ptPanel.getTrimPanel().applyChange();
                }
            }
        }
        // The text list style change is applied even when no format panel exists.
        if (textPanel != null) {
            if (textPanel.getListPanel() != null) {
                if (textPanel.getListPanel().getStylePanel() != null && textPanel.getListPanel().isShowing()) {
                    if (textPanel.getListPanel().getStylePanel().hasPendingChange()) {
                        textPanel.getListPanel().getStylePanel().applyChange();
                    }
                }
            }
        }
    }


    public int getAppType() {
        return appType;
    }

    public boolean isChartEditable() {
        return chartEditable;
    }


    /**
     * Each iteration overwrites flag, so the result is the ink-mark state of the last selected
     * object; no selection gives false.
     */
    public boolean hasInkMarks() {
        boolean flag = false;
        if (selectedObjects == null) {
            return flag;
        }

        for (int i = 0; i < selectedObjects.length; i++) {
            flag = selectedObjects[i].isInkMark();
        }
        return flag;
    }

    /**
     * The loop body runs only for exactly one selected object; for example two objects, or none,
     * give -1.
     */
    public int getSingleObjectType() {
        int t = -1;
        if (selectedObjects == null) {
            return t;
        }
        int len = selectedObjects.length;
        for (int i = 0; len == 1 && i < len; i++) {
            t = selectedObjects[i].getObjectType();
        }
        return t;
    }

    /**
     * Whether more than one object is selected.
     */
    public boolean isMultiSelect() {
        return selectedObjects != null && selectedObjects.length > 1;
    }

    /**
     * Same rule as getSingleObjectType but for any array: the object type when it holds exactly
     * one element, otherwise -1.
     */
    public int getObjectTypeOf(ISolidObject[] array) {
        int t = -1;
        if (array == null) {
            return t;
        }
        int len = array.length;
        for (int i = 0; len == 1 && i < len; i++) {
            t = array[i].getObjectType();
        }
        return t;
    }

    /**
     * Releases and nulls every container and sub-panel, so the next createPanels builds all of
     * them again; the placeholder is kept.
     */
    protected void disposePanels() {
        if (topPanel != null) {
            topPanel.removeAll();
            topPanel = null;
        }
        if (bottomPanel != null) {
            bottomPanel.removeAll();
            bottomPanel = null;
        }
        if (modeBar != null) {
            modeBar.release();
            modeBar.removeAll();
            modeBar = null;
        }

        if (formatPanel != null) {
            formatPanel.releaseResources();
            formatPanel.removeAll();
            formatPanel = null;
        }
        if (textPanel != null) {
            textPanel.release();
            textPanel.removeAll();
            textPanel = null;
        }

        if (tablePanel != null) {
            tablePanel.release();
            tablePanel.removeAll();
            tablePanel = null;
        }
        if (chartPanel != null) {
            chartPanel.release();
            chartPanel.removeAll();
            chartPanel = null;
        }
        selectedObjects = null;
        mixedSelection = false;
        emptySelectionMode = false;
        control = null;
        // Clearing the static flag affects every pane, since it is shared.
        suppressed = false;
        // reset remembered mode
        cachedMode = -1;
    }

    public ChartOptionsPanel getModeBar() {
        return modeBar;
    }

    public ShapeFormatPanel getFormatPanel() {
        return formatPanel;
    }

    public TextTaskPanel getTextPanel() {
        return textPanel;
    }

    public TablePanel getTablePanel() {
        return tablePanel;
    }

    public ShapeEditor getControl() {
        return control;
    }

    public boolean isMixedSelection() {
        return mixedSelection;
    }

    public ColorTaskPanel getChartPanel() {
        return chartPanel;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    public static boolean isForcedLayout() {
        return forcedLayout;
    }

    /**
     * Checks the shape, text and chart tabs in that order and returns the first selected one's
     * height plus EXTRA_HEIGHT; with no selected tab or missing panel it returns 0.
     */
    @Override
    public int getMinHeight(int width) {
        EPanel activeComponent = null;
        int height = 0;
        if (modeBar != null && formatPanel != null && modeBar.getShapeOptionButton().isSelected()) {
            activeComponent = formatPanel;
            height = formatPanel.getButtonRowBottom();
        } else if (modeBar != null && textPanel != null && modeBar.getTextOptionButton().isSelected()) {
            activeComponent = textPanel;
            height = textPanel.getPreferredHeight();
        } else if (modeBar != null && tablePanel != null && modeBar.getChartOptionButton().isSelected()) {
            activeComponent = tablePanel;
            height = tablePanel.getPreferredHeight();
        }
        if (activeComponent == null) {
            return 0;
        } else {
            return height + LayoutConstants.LayoutMetrics.EXTRA_HEIGHT;
        }
    }

    public void refresh() {

    }


    @Override
    public void willBeRemoved() {
        // Pending edits are committed before teardown so they are not lost when the sub-panels are
        // released.
        closeEditors();

        int mode = window.getAppType();
        mediator = window.getMediator();
        // App type 1 with a mediator restores focus through the mediator; every other case uses
        // restoreFocusToView, which needs window, so window is cleared only afterwards.
        if (mode == 1 && mediator != null) {
            mediator.restoreFocus();
        } else {
            restoreFocusToView();
        }

        window = null;
        disposePanels();
        // Resets UiState after disposal, and it is static, so later panes start from that reset
        // view.
        UiState.resetView();
    }


    @Override
    public void hasBeenAdded() {

    }

    /**
     * Translates the stored command into a tab (anchor X), an anchor Y and one UiState flag, then
     * rebuilds; commands 600 and 601 change only anchor Y, and an unlisted command changes nothing
     * but still rebuilds.
     */
    public void applyPendingCommand() {
        if (pendingCommand == 3) {
            UiState.setAnchorX(1);
            UiState.setAnchorY(3);
            UiState.setDragging(true);
        } else if (pendingCommand == 4) {
            UiState.setAnchorX(1);
            UiState.setAnchorY(1);
        } else if (pendingCommand == 53) {
            UiState.setAnchorX(1);
            UiState.setAnchorY(3);
            UiState.setReadOnly(true);
        } else if (pendingCommand == 64) {
            UiState.setAnchorX(1);
            UiState.setAnchorY(1);
            UiState.setShowRuler(true);
        } else if (pendingCommand == 300 || pendingCommand == 301) {
            UiState.setAnchorX(1);
            UiState.setAnchorY(1);
            UiState.setShowGrid(true);
        } else if (pendingCommand == 302) {
            UiState.setAnchorX(1);
            UiState.setAnchorY(2);
            UiState.setShowHeader(true);
        } else if (pendingCommand == 303) {
            UiState.setAnchorX(1);
            UiState.setAnchorY(2);
            UiState.setShowFooter(true);
        } else if (pendingCommand == 304) {
            UiState.setAnchorX(1);
            UiState.setAnchorY(2);
            UiState.setHidden(true);
        } else if (pendingCommand == 305) {
            UiState.setAnchorX(1);
            UiState.setAnchorY(2);
            UiState.setAutoScroll(true);
        } else if (pendingCommand == 600) {
            UiState.setAnchorY(4);
            UiState.setFocused(true);
        } else if (pendingCommand == 601) {
            UiState.setAnchorY(4);
            UiState.setModified(true);
        } else if (pendingCommand == 330) {
            // Command 330 sets the caret position and switches to the text tab (2).
            UiState.setCaretPos(2);
            UiState.setAnchorX(2);
        }
        rebuildPanels();
    }


    public void setPendingCommand(int command) {
        pendingCommand = command;
    }

    public void rebuildPanels() {
        // With a chart selected, any suspended state on the window cancels the rebuild.
        if (control != null) {
            if (window.suspendedEditing || window.suspendedPreview || window.suspendedUpdate) {
                return;
            }
        }
        // For an editable chart, a sheet that is still editing cancels the rebuild and sets action
        // 67 to false; no document or active sheet also cancels it.
        if (control != null && ((ChartControl) control).isEditable()) {
            Document2 doc = window.getDocumentHolder().getDocument();
            if (doc == null) {
                return;
            }
            SpreadsheetView sw = doc.getActiveSheet();
            if (sw == null) {
                return;
            }
            if (sw.getController().isEditing()) {
                window.getActionManager().setState(67, false);
                return;
            }
        }

        // reset
        removeAll();
        updateUI();
        if (topPanel != null) {
            topPanel.removeAll();
        }
        if (bottomPanel != null) {
            bottomPanel.removeAll();
        }
        if (modeBar != null) {
            modeBar.resetContents();
        }
        if (formatPanel != null) {
            formatPanel.removeAll();
        }
        if (textPanel != null) {
            textPanel.removeAll();
        }
        if (tablePanel != null) {
            tablePanel.removeAll();
        }
        if (chartPanel != null) {
            chartPanel.removeAll();
        }
        // Same order as the constructor, followed by doLayout to size the freshly attached panels.
        createPanels();
        layoutPanels();
        doLayout();

    }

    /**
     * Activates or deactivates the format and text panels directly; the color panel in app type 2
     * also depends on the slide editor's state.
     */
    public void updateActivation(boolean flag) {
        if (formatPanel != null) {
            formatPanel.setActive(flag);
        }
        if (textPanel != null) {
            textPanel.setActive(flag);
        }
        // Without an active slide editor view, the color panel is deactivated and the method
        // returns.
        if (chartPanel != null && window.currentAppType == 2) {
            SlideEditorPanel sep = (SlideEditorPanel) window.getActiveView();
            if (sep == null) {
                chartPanel.setActive(false);
                return;
            }

            boolean pviewActivation = sep.isPreviewActive();
            // slideRemoved is true only when a current slide exists and its state is 0; a null
            // slide or a nonzero state gives false.
            boolean slideRemoved = sep.getCurrentSlide() == null || sep.getCurrentSlide().getState() != 0 ? false : true;
            int viewMode = sep.getViewMode();
            boolean temp = viewMode == 5
                    || viewMode == 6
                    || viewMode == 7
                    || viewMode == 8;
            // In view modes 5 to 8 the slide state is ignored; otherwise, for example a current
            // slide with state 0 keeps the color panel inactive even when flag is true, and an
            // active preview always keeps it inactive.
            if (temp) {
                chartPanel.setActive(flag && !pviewActivation);
            } else {
                chartPanel.setActive(!slideRemoved && flag && !pviewActivation);
            }
        }
    }

    public void setFormatEnabled(boolean flag) {
        if (formatPanel != null) {
            formatPanel.setFormattingEnabled(flag);
        }
    }

    /**
     * Mode value used when no editing mode applies.
     */
    private static final int MODE_NONE = -1;

    /** Helper to determine current editing mode. */
    private int resolveMode(AppContext2 aw) {
        // Only app type 0 yields a mode; handler mode 8192 maps to 63 when secondaryMode is set,
        // MODE_NONE when the panel is disabled, and otherwise 62.
        if (appType != 0) return MODE_NONE;
        ObjectViewBinder h = (ObjectViewBinder) aw.getHandlerRegistry().getHandler(null, 0);
        if (h == null) {
            return MODE_NONE;
        }
        ObjectViewBinder ix = h;
        int tmAny = ix.currentMode;
        if (tmAny == 8192) {
            if (aw.getEditState().secondaryMode) {
                return 63;
            }
            if (aw.getEditState().panelDisabled) {
                return MODE_NONE;
            }
            return 62;
        } else if (tmAny == 32768) {
            SheetView svo = (SheetView) aw.getViewComponent();
            if (svo != null) {
                ObjectView dbo = svo.getActiveEditor();
                if (dbo != null && dbo instanceof CellEditor2) {
                    if (((CellEditor2) dbo).getView().getActiveEditor() == null) {
                        return 61;
                    }
                    return 60;
                }
            }
            return MODE_NONE;
        }
        return MODE_NONE;
    }

    @Override
    public Object checkInfo(int msg, Object info) {
        switch (msg) {
            // Messages 0 and 16388 first honor a pending rebuild request and clear it, then
            // forward the message to the format and text effect panels and activate the
            // sub-panels.
            case 0:
            case 16388:
                if (UiState.isRebuildRequested()) {
                    rebuildPanels();
                    UiState.setRebuildRequested(false);
                }
                if (formatPanel != null && formatPanel.getEffectPanel() != null) {
                    formatPanel.getEffectPanel().checkInfo(msg, null);
                }
                if (textPanel != null) {
                    if (textPanel.getEffectPanel() != null) {
                        textPanel.getEffectPanel().checkInfo(msg, null);
                    }
                }
                updateActivation(true);
                break;

            // Message 1 clears the skip flag and the remembered mode, and tears the pane down when
            // the window has lost its mediator.
            case 1:
                UiState.setSkipNextUpdate(false);
                cachedMode = -1;
                if (window.getMediator() == null) {
                    disposePanels();
                    showPlaceholder();
                }
                break;
            case 68:
                closeEditors();
                break;

            // Message 16384 always tears the pane down and shows the placeholder.
            case 16384:
                disposePanels();
                showPlaceholder();
                break;
            case 16396:
                // A set skip flag suppresses exactly one 16396 update and is cleared.
                if (UiState.isSkipNextUpdate()) {
                    UiState.setSkipNextUpdate(false);
                    break;
                }
                int tm = resolveMode(window);
                int exmode = -1;
                if (appType == 0) {
                    ObjectViewBinder h = (ObjectViewBinder) window.getHandlerRegistry().getHandler(null, 0);
                    exmode = h != null ? h.currentMode : -1;
                }
                boolean needRebuild = false;
                // In handler modes 8192 and 32768 the pane rebuilds only when resolveMode changed,
                // for example a cached 62 followed by 63 rebuilds while a repeated 63 does not; in
                // other modes it rebuilds unless the window is suspended.
                if (exmode == 8192 || exmode == 32768) {
                    if (cachedMode != tm) {
                        cachedMode = tm;
                        needRebuild = true;
                    }
                } else {
                    needRebuild = !(window.suspendedEditing || window.suspendedPreview || window.suspendedUpdate);
                }
                if (needRebuild) {
                    rebuildPanels();
                }
                break;

            // Message 65536 disables formatting in the format panel; every message returns null.
            case 65536: {
                setFormatEnabled(false);
                break;
            }
        }
        return null;
    }

    /**
     * Fills the whole pane with the non-opaque placeholder; it does nothing if the placeholder was
     * never created.
     */
    private void showPlaceholder() {
        if (placeholder != null) {
            placeholder.setOpaque(false);
            placeholder.added(this, 0, 0);
            placeholder.setBounds(0, 0, getWidth(), getHeight());
        }
    }

    public void setEditorsEnabled(boolean b) {
        if (formatPanel != null) {
            formatPanel.setEditorsEnabled(b);
        }
        if (textPanel != null) {
            textPanel.setEditorsEnabled(b);
        }
    }

    /**
     * Empty-selection mode flushes the color panel, every other mode flushes the format panel.
     */
    public void flushEdits() {
        if (emptySelectionMode) {
            if (chartPanel != null) {
                chartPanel.flushEdits();
            }
        } else {
            if (formatPanel != null) {
                formatPanel.flushEdits();
            }
        }
    }

    public void endFormatEdit() {
        if (formatPanel != null) {
            formatPanel.endEdit();
        }
    }

    /**
     * An object of type 23 always clears the static flag, whatever value is passed.
     */
    public static void setSuppressed(boolean flag, ISolidObject obj) {
        if (obj != null && obj.getObjectType() == 23) {
            suppressed = false;
        } else {
            suppressed = flag;
        }
    }

    /**
     * Helper: restore focus to the active editor view (slide/document/sheet),
     * falling back to the shape mediator.
     */
    public void restoreFocusToView() {
        CallbackHandler vr = window.getActiveView();
        if (vr != null && vr instanceof SlideEditorPanel) {
            TextEditor editor = EditorHelper.getActiveEditor(window);
            if (editor != null) {
                editor.requestFocusInWindow();
            } else {
                // A slide editor with no active text editor falls back to the window's mediator
                // for focus.
                IShapeMediator m = window.getMediator();
                m.restoreFocus();
            }
        } else if (vr != null && vr instanceof DocumentPanel) {
            TextEditor editor = EditorHelper.getActiveEditor(window);
            // The mediator field is filled from the window here if it is still null, before being
            // used as the fallback.
            if (mediator == null) mediator = window.getMediator();
            if (editor != null) {
                editor.requestFocusInWindow();
            } else {
                mediator.restoreFocus();
            }
        } else if (vr != null && vr instanceof EditSessionHandler) {
            // A sheet session gives focus to the sheet view component itself.
            SheetView svo = (SheetView) window.getViewComponent();
            svo.requestFocusInWindow();
        }
    }
}
