/*
 * A task-pane panel that shows the option editors for the chart element currently selected in the
 * application. rebuildOptions reads the chart's fill mode. It gets the chart type and subtype from
 * the model that createOptionModel builds, then creates or refreshes only the sub-panels that this
 * mode and type need. Four toggle buttons (fill, effect, size, chart) choose which group of
 * sub-panels sits in bodyPanel. updateMenuForType sets which buttons are visible, syncSelection
 * moves the selection onto a visible button, and the add and layout methods attach and size that
 * group. The remembered tab lives in static UiState values that outlast a rebuild. The expected
 * order is: construct, buildLayout, then layoutButtons whenever the width changes. refreshOptions
 * repeats the cycle, and releaseResources ends it.
 */
package app.fill2;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EPanel;
import emo.ebeans.UIConstants;
import emo.ebeans.taskpane.ITaskPanel;
import emo.interfaces.graphics.IShapeMediator;

import app.chart.axis.AdjustableSettings;
import app.chart.axis.AttributePanel;
import app.chart.axis.AxisFormatPanel;
import app.chart.axis.AxisFormatter;
import app.chart.axis.AxisSettings;
import app.chart.axis.CellFillParams;
import app.chart.axis.CellFormatter;
import app.chart.axis.ChartAreaOption;
import app.chart.axis.ChartEditorPanel;
import app.chart.axis.ChartFormatPanel;
import app.chart.axis.ChartTypeOption;
import app.chart.axis.DataTablePanel;
import app.chart.axis.ElementStyle;
import app.chart.axis.FillBorderPanel;
import app.chart.axis.GridOption;
import app.chart.axis.LegendPanel;
import app.chart.axis.LineOption;
import app.chart.axis.LineStyleTaskPanel;
import app.chart.axis.MarkerChartType;
import app.chart.axis.NumberFormatPanel2;
import app.chart.axis.PieOption;
import app.chart.axis.SeriesLabelPanel;
import app.chart.axis.SeriesOptionsPanel;
import app.chart.axis.ShadowPanel;
import app.chart.axis.StyleAttributes;
import app.chart.axis.TrendLinePanel;

import app.chart.data.ChartUtil;
import chart.render.AbstractCellRenderer;
import doc.edit.ShapeEditor;
import app.shape.picture.ui.ToggleButton;
import emo.chart.control.AxisDescriptor;
import emo.chart.control.ChartAccess;
import emo.chart.control.ChartActions;
import emo.chart.control.ChartControl;
import game.commonkit.ChartUtils;
import game.commonkit.CommonKit;
import emo.doors.DoorData;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.system.AppContext2;
import emo.system.ImageLoader;
import ui.LayoutMetrics;
import app.ui.style.StyleMetrics;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Of the ITaskPanel methods, willBeRemoved is the only one with behaviour: it tears the panel
 * down. The ActionListener side handles clicks on the four toggle buttons, told apart by event
 * source.
 */
public class TablePanel extends EPanel implements ITaskPanel, ActionListener {
    /**
     * Host pane that owns the mode bar, whose title label and width the menu methods set. Its
     * height bounds bodyPanel, and getTablePanel().getOptionStrip() is the route to the callout
     * strip.
     */
    private ObjectTaskPane editorHost;
    /**
     * Header area above the options. layoutContent gives it the same height as the button row, as
     * computeContentHeight works it out.
     */
    private EPanel headerPanel;  
    /**
     * Container for the option sub-panels. removeOptionComponents empties it before each add, so
     * only the selected group is shown.
     */
    private EPanel bodyPanel;
    /**
     * The option sub-panels below are created lazily in rebuildOptions the first time their mode
     * needs them, and reused after that. A null field means that mode has not been visited since
     * construction.
     */
    private AttributePanel fillOptions;
    private LineStyleTaskPanel sizeOptions;
    private LineStyleTaskPanel styleOptions;
    private LegendPanel scatterOptions;
    private DataTablePanel areaOptions;
    private ShadowPanel legendOptions;
    private ChartFormatPanel gridOptions;
    private ChartFormatPanel lineOptions;
    private NumberFormatPanel2 floorOptions;
    private TrendLinePanel trendOptions;
    /**
     * The four toggle buttons match UiState row indices 1 to 4 in actionPerformed. Their order
     * (fill, effect, size, chart) also sets the order in which they flow in placeButtonRow.
     */
    private ToggleButton fillButton;
    private ToggleButton effectButton;
    private ToggleButton sizeButton;
    private ToggleButton chartButton;
    private FillBorderPanel primaryPane;
    private ChartEditorPanel secondaryPane;
    /**
     * Callout strip drawn under the buttons. updateSelectionIndicator moves its anchor to the
     * centre of the selected button.
     */
    private CalloutPanel optionStrip;
    /**
     * Computed in rebuildOptions only for fill modes 13 and 14. addFillComponents and
     * layoutSelectedOptions read it only in those modes, so a value left over from an earlier mode
     * is never used.
     */
    private boolean useSecondaryPane;
    private SeriesLabelPanel textOptions;
    private SeriesOptionsPanel wallOptions;
    private AxisFormatPanel labelOptions;
    /**
     * Model for the selected element, rebuilt on every rebuildOptions. Its chart type and subtype
     * steer which panels are refreshed, attached and sized.
     */
    private AxisSettings chartItem;
    private EPanel buttonRow;
    /**
     * The constructor argument is replaced as soon as rebuildOptions calls
     * ChartUtils.getSelectedChart. Most code casts it to ChartControl, so the selected editor must
     * also be a ChartControl.
     */
    private ShapeEditor chart;
    /**
     * Visible buttons in flow order, filled by layoutContent after layoutButtons clears it. The
     * contains checks keep each button in it at most once.
     */
    private Vector selectedButtons;
    private AppContext2 appContext;

    /**
     * Stores the collaborators and runs initPanels, which ends in rebuildOptions. That method uses
     * the chart returned by ChartUtils.getSelectedChart, so a chart must be selected when the
     * panel is built.
     */
    public TablePanel(AppContext2 app, ObjectTaskPane parent, EPanel headerPanel, EPanel bodyPanel, ShapeEditor unit) {
        this.appContext = app;
        this.editorHost = parent;
        this.headerPanel = headerPanel;
        this.bodyPanel = bodyPanel;
        this.chart = unit;
        initPanels();
    }

    /**
     * The null guards let each button, the strip and the list be created once. The buttons get
     * DPI-scaled icons from the application context.
     */
    private void initPanels() {
        if(buttonRow == null){
            buttonRow = new EPanel();
        }
        if(fillButton == null){
            fillButton = new ToggleButton("",ImageLoader.getScaledIcon(8518, appContext.getDpiScale()), false);
        }
        // actionPerformed tells the buttons apart by event source identity, so the same listener
        // serves all four.
        fillButton.addActionListener(this);
        
        if(effectButton == null){
            effectButton = new ToggleButton("",ImageLoader.getScaledIcon(8519,  appContext.getDpiScale()), false);
        }
        effectButton.addActionListener(this);
        
        if(sizeButton == null){
            sizeButton = new ToggleButton("",ImageLoader.getScaledIcon(8517,  appContext.getDpiScale()),  false);
        }
        sizeButton.addActionListener(this);
        
        if(chartButton == null){
            chartButton = new ToggleButton("",ImageLoader.getScaledIcon(8524, appContext.getDpiScale()), false);
        }
        chartButton.addActionListener(this);
        
        if(optionStrip == null){
            // The strip is built with a reference back to this panel.
            optionStrip=new CalloutPanel(this);
        }
        
        if(selectedButtons == null){
            selectedButtons = new Vector();
        }

        // Runs last because rebuildOptions can call initialPieMenu or showSeriesOptionsMenu, which
        // change the visibility of the buttons created above.
        rebuildOptions();
    }

    /**
     * Each if below is independent, and more than one can fire for the same mode. Example: mode 6
     * on chart type 7 refreshes styleOptions at two places and also floorOptions. Any panel
     * created here must also be removed in removeOptionComponents, added in an add method, sized
     * in layoutSelectedOptions and released in releaseResources.
     */
    public void rebuildOptions() {
        chart = ChartUtils.getSelectedChart(appContext);
        int currentFlag = chart.getFillMode();
        // createOptionModel reads this.chart, so it must run after the reassignment above.
        chartItem = createOptionModel();
        int chartType = chartItem.getChartType();
        int subType = chartItem.getChartSubtype();

        // Modes 13 and 14 choose between the two fill panes by chart type. Examples: type 2 with
        // subtype 3 uses secondaryPane, type 2 with subtype 6 uses primaryPane, and type 9 with
        // subtype 2 uses primaryPane.
        if (currentFlag == 13 || currentFlag == 14) {
            useSecondaryPane = false;
            if ((chartType == 2 && subType != 6) || chartType == 4
                    || (chartType == 7 && subType != 2)
                    || (chartType == 9 && (subType == 0 || subType == 1))) {
                useSecondaryPane = true;
            }
            if (useSecondaryPane) {
                if(secondaryPane == null){
                    secondaryPane = new ChartEditorPanel(appContext, editorHost);
                }
                // Only the chosen pane is refreshed; the other keeps whatever it was last given.
                secondaryPane.refreshSelection(chartItem);
            } else {
                if(primaryPane == null){
                    primaryPane = new FillBorderPanel(appContext, editorHost);
                }
                primaryPane.applyStyle(chartItem);
            }
            // This type list decides which sub-panel is refreshed in modes 13 and 14. Type 3 is in
            // it only for subtypes other than 2 and 5, and the block below takes exactly those
            // two. So a type 3 chart gets one of textOptions or wallOptions, while a type not
            // listed here, such as 9, gets neither.
            if (chartType == 0 || chartType == 1 || chartType == 6
                    || chartType == 12 || chartType == 11 || chartType == 10 || chartType == 4
                    || (chartType == 3 && subType != 2 && subType != 5)
                    || chartType == 2 || chartType == 5 || chartType == 8 || chartType == 6
                    || chartType == 7) {

                if(textOptions == null){
                    textOptions = new SeriesLabelPanel(appContext, editorHost, chartItem);
                }
                textOptions.setTaskInfo(chartItem);
            }
            // The same condition is repeated in addChartComponents and layoutSelectedOptions; keep
            // all three in step.
            if (chartType == 3 && (subType == 2 || subType == 5)) {

                if(wallOptions == null){
                    wallOptions = new SeriesOptionsPanel(appContext, editorHost);
                }
                wallOptions.setTaskInfo(chartItem);
            }
        } else if (currentFlag == 3
                && (chart.getHandleSize() >> 16) <= 0
                && ((chartType == 2 && subType != 6) || (chartType == 7 && (subType == 1 || subType == 0)) || chartType == 4 || (chartType == 9 && (subType == 0 || subType == 1)))) {
            if(secondaryPane == null){
                secondaryPane = new ChartEditorPanel(appContext, editorHost);
            }
            secondaryPane.refreshSelection(chartItem);
        } else {
            if(primaryPane == null){
                primaryPane = new FillBorderPanel(appContext, editorHost);
            }
            primaryPane.applyStyle(chartItem);
        }

        // Unfolded, this is: the chart has data, and it is not both on the drawing layer and of a
        // surface that ChartActions.isSupportedType accepts. The same expression recurs in
        // showChartMenu and addSizeComponents.
        boolean useDraw = !(((ChartControl) this.chart).hasNoData()
                || (((ChartControl) this.chart).isDrawingLayer()
                && ChartActions.isSupportedType(((ChartControl) this.chart).getSurface())));
        // Combined with useDraw, fillOptions is refreshed only in modes 0 and -1 when the chart is
        // on the drawing layer, has data, and its surface is not a supported type. showChartMenu
        // shows the size button under exactly this condition.
        if (((ChartControl) this.chart).isDrawingLayer() && useDraw && !((ChartControl) this.chart).hasNoData()
                && (currentFlag == 0 || currentFlag == -1)) {

            if(fillOptions == null){
                fillOptions = new AttributePanel(appContext);
            }
            fillOptions.setInfo(chartItem);
        }
        // This mode list is the same as the one in addSizeComponents that attaches sizeOptions. A
        // mode added to one list needs adding to the other.
        if (currentFlag == 7 || currentFlag == 8 || currentFlag == 9 || currentFlag == 34 || currentFlag == 22 || currentFlag == 24 || currentFlag == 23 || currentFlag == 25 || currentFlag == 15 || currentFlag == 16 || currentFlag == 17 || currentFlag == 18 || currentFlag == 32) {

            if(sizeOptions == null){
                sizeOptions = new LineStyleTaskPanel(appContext, editorHost);
            }
            sizeOptions.showStyle(chartItem, 0);
        }
        // styleOptions is given style index 1 for these modes on chart type 7.
        if ((currentFlag == 6 || currentFlag == 20) && chartType == 7) {
            if(styleOptions == null){
                styleOptions = new LineStyleTaskPanel(appContext, editorHost);
            }
            styleOptions.showStyle(chartItem, 1);
        }
        if (currentFlag == 2) {

            if(scatterOptions == null){
                scatterOptions = new LegendPanel(appContext, editorHost);
            }
            scatterOptions.refresh(chartItem);
        }
        if (currentFlag == 12) {
            if(areaOptions == null){
                areaOptions = new DataTablePanel(appContext);
            }
            areaOptions.refreshData(chartItem);
        }
        // For modes 0, -1 and 1, legendOptions is created and then switched on or off, not left
        // out.
        if (currentFlag == 1 || currentFlag == 0 || currentFlag == -1) {
            boolean isNotInit = chart != null && ((ChartControl) chart).hasNoData() && (chart.getOriginX() != 8);
            if(legendOptions == null){
                legendOptions = new ShadowPanel(appContext, editorHost);
            }
            // Active only for a chart with no data whose origin X is not 8, and then only in mode
            // 1, or in mode 0 with no data. Mode -1 always yields false.
            legendOptions.setActive(isNotInit && (currentFlag == 1 || (currentFlag == 0 && ((ChartControl) chart).hasNoData())));
        }

        // For modes 6, 33 and 20 on any chart type except 7. The index from mapOptionIndex is 0, 4
        // or 2, the same numbers createOptionModel uses as the axis type for these modes.
        if ((currentFlag == 6 || currentFlag == 33 || currentFlag == 20) && chartType != 7) {
            if(gridOptions == null){
                gridOptions = new ChartFormatPanel(appContext, editorHost);
            }
            int optionIndex = mapOptionIndex(currentFlag);
            gridOptions.bindTarget(chartItem, optionIndex);
        }
        // Modes 5 and 19 map to indices 1 and 3.
        if (currentFlag == 5 || currentFlag == 19) {
            int optionIndex = mapOptionIndex(currentFlag);
            if(lineOptions == null){
                lineOptions = new ChartFormatPanel(appContext, editorHost);
            }
            lineOptions.bindTarget(chartItem, optionIndex);
        }
        // The chart type 7 counterpart of gridOptions for modes 6 and 20, with the same index
        // mapping.
        if ((currentFlag == 6 || currentFlag == 20) && chartType == 7) {
            if(floorOptions == null){
                floorOptions = new NumberFormatPanel2(appContext, editorHost);
            }
            int optionIndex = mapOptionIndex(currentFlag);
            floorOptions.updateFromInfo(chartItem, optionIndex);
        }
        // Passes style index 1 for mode 6 and index 2 for modes 5, 33, 20 and 19.
        if (currentFlag == 5 || currentFlag == 6 || currentFlag == 33 || currentFlag == 20 || currentFlag == 19) {

            if(styleOptions == null){
                styleOptions = new LineStyleTaskPanel(appContext, editorHost);
            }
            styleOptions.showStyle(chartItem, currentFlag == 6 ? 1 : 2);
        }
        if (currentFlag == 21) {

            if(trendOptions == null){
                trendOptions = new TrendLinePanel(appContext, editorHost);
            }
            trendOptions.refresh(chartItem);
        }
        // Modes 17 and 18 show labelOptions unless the chart's origin X is 13; mode 32 shows it
        // regardless. The index passed is 0 for mode 17, 1 for mode 18 and 2 for mode 32.
        if ((chart.getOriginX() != 13 && (currentFlag == 17 || currentFlag == 18)) || currentFlag == 32) {

            if(labelOptions == null){
                labelOptions = new AxisFormatPanel(appContext, editorHost);
            }
            labelOptions.applySettings(chartItem, (currentFlag == 17) ? 0 : ((currentFlag == 18) ? 1 : 2));
        }
        // Mode 3 sets the mode bar title and hides the effect, size and chart buttons, leaving
        // only fill.
        if (currentFlag == 3) {
            initialPieMenu();
        }
        // Before the series menu is shown, the mode bar's main toggle is cleared.
        if (currentFlag == 14) {
            editorHost.getModeBar().getMainToggle().setSelected(false);
            showSeriesOptionsMenu();
        }
    }

    /**
     * Adds the button row and the four buttons, then restores the tab remembered in UiState. The
     * positions given here are provisional; layoutButtons places the visible buttons for the real
     * width.
     */
    public void buildLayout() {
        int startX = LayoutMetrics.PANEL_WIDTH - LayoutMetrics.PANEL_INSET;
        int yStart = 0;
        
        // The row starts PANEL_INSET in from PANEL_WIDTH at the top of this panel.
        buttonRow.added(this,startX, yStart);
        
        this.fillButton.setToolTipText("\u586b\u5145\u7ebf\u6761");

        this.fillButton.setIcon(ImageLoader.getScaledIcon(8518, appContext.getDpiScale()));

        // Each button is a metric12 square. The next button's x is read from this one's bounds, so
        // the adds must stay in this order.
        EBeanUtilities.added(this.fillButton, this.buttonRow, startX, yStart, SizeConstants.metric12, SizeConstants.metric12);

        this.effectButton.setToolTipText("\u6548\u679c");

        this.effectButton.setIcon(ImageLoader.getScaledIcon(8519, appContext.getDpiScale()));

        EBeanUtilities.added(this.effectButton, this.buttonRow, this.fillButton.getX() + this.fillButton.getWidth() + LayoutMetrics.BUTTON_GAP, yStart, SizeConstants.metric12, SizeConstants.metric12);


        this.sizeButton.setToolTipText("\u5927\u5c0f\u5c5e\u6027");

        this.sizeButton.setIcon(ImageLoader.getScaledIcon(8517, appContext.getDpiScale()));

        EBeanUtilities.added(this.sizeButton, this.buttonRow, this.effectButton.getX() + this.effectButton.getWidth() + LayoutMetrics.BUTTON_GAP, yStart, SizeConstants.metric12, SizeConstants.metric12);


        this.chartButton.setToolTipText("\u56fe\u8868");

        this.chartButton.setIcon( ImageLoader.getScaledIcon(8524, appContext.getDpiScale()));

        EBeanUtilities.added(this.chartButton, this.buttonRow, this.sizeButton.getX() + this.sizeButton.getWidth() + LayoutMetrics.BUTTON_GAP, yStart, SizeConstants.metric12, SizeConstants.metric12);

        // The strip is added to the row at the origin; placeButtonRow later moves it below the
        // last button.
        this.optionStrip.added(buttonRow, 0, 0);

        // Visibility has to be settled first, because syncSelection below falls back on whichever
        // buttons are visible.
        updateMenuForType();
        removeOptionComponents();
        // All four are cleared so that only the restored tab ends up selected.
        fillButton.setSelected(false);
        effectButton.setSelected(false);
        sizeButton.setSelected(false);
        chartButton.setSelected(false);
        // Row index 0 or 1 selects fill, 2 effect, 3 size and 4 chart. Any other value leaves
        // nothing selected, and then syncSelection and addSelectedOptions do nothing.
        if((UiState.getRowIndex() == 1 || UiState.getRowIndex() == 0) ){
            deselectAllButtons();
            fillButton.setSelected(true);
        } else if (UiState.getRowIndex() == 2){
            deselectAllButtons();
            effectButton.setSelected(true);
        } else if (UiState.getRowIndex() == 3){
            deselectAllButtons();
            sizeButton.setSelected(true);
        } else if (UiState.getRowIndex() == 4){
            deselectAllButtons();
            chartButton.setSelected(true);
        }
        // syncSelection moves the restored choice to a visible button before its group is
        // attached.
        syncSelection();
        addSelectedOptions();
    }

    /**
     * Turns an axis fill mode into the option index given to the axis sub-panels. Example: mode 19
     * gives 3. Unlisted modes fall to 0, the same value as mode 6.
     */
    private int mapOptionIndex(int currentFlag) {
        switch (currentFlag) {
            case 5:
                return 1;
            case 19:
                return 3;
            case 6:
                return 0;
            case 20:
                return 2;
            case 33:
                return 4;
            default:
                return 0;
        }
    }
    /**
     * Builds the settings model for the selected element by fill mode. Several branches treat the
     * handle size as two 16-bit halves, the high half being a series number that the code reduces
     * by 1. Returns null when the mode matches no branch, or when an axis mode has no descriptor.
     */
    private AxisSettings createOptionModel() {
        AxisSettings model = null;
        int currentFlag = chart.getFillMode();
        DoorData context = chart.getSelectedShape();
        int sourceType = chart.getDrawState();
        // Modes 0 and -1 use a ChartAreaOption.
        if (currentFlag == 0 || currentFlag == -1) {
            model = new ChartAreaOption(context, sourceType);
            int cosPosition = 0;
            Object selection = null;
            ObjectMediatorHub hub = appContext.getMediatorHub();
            // On the drawing layer, when the hub exists and the shape mediator it returns for
            // invoke(21, null) reports a selection, the first selected object's cell position is
            // copied into the model.
            if (((ChartControl) this.chart).isDrawingLayer()
                    && (hub != null)
                    && ((IShapeMediator) hub.invoke(21, null)).getSelectedObjects() != null) {
                int index = ((IShapeMediator) hub.invoke(21, null)).getSelectedObjects()[0].getCellPosition();
                ((ChartAreaOption) model).setCellPosition(index);
            }
        } else if ((currentFlag == 1) || (currentFlag == 38) || (currentFlag == 40) || (currentFlag == 39) || (currentFlag == 37)) {
            boolean isHasDataFlag = ((ChartControl) this.chart).hasNoData() && (this.chart.getOriginX() != 3);
            if (isHasDataFlag) {
                model = new ChartTypeOption(context, sourceType, currentFlag);
            } else {
                model = new ChartTypeOption(context, sourceType);
            }
        } else if (currentFlag == 2) {
            boolean includeHeader = false;
            if (((ChartControl) chart).getHeaderHandle() != null) {
                includeHeader = ((ChartControl) chart).getHeaderHandle().isHeaderShown();
            }
            model = new PieOption(context, sourceType,includeHeader);
        } else if (currentFlag == 3) {
            int handleIndex = ((ChartControl) chart).getHandleSize();
            // With a series number, the key keeps the low half and stores series minus 1 in the
            // high half. Example: 0x00030004 gives seriesNumber 2, key 0x00020004, and flag
            // 0xD0000.
            if ((handleIndex >> 16) > 0) {
                int seriesNumber = (handleIndex >> 16) - 1;
                model = new MarkerChartType(context, sourceType, (seriesNumber << 16) + (handleIndex & 0xFFFF), 0xD0000);
            } else {
                // With no series number, the defaults are the raw handle as the point and flag
                // 0xA0000, unless the item checks below switch to flag 0x50000.
                int point = handleIndex;
                int flags = 0xA0000;
                int capacity = 0;
                // A null result keeps the defaults.
                int[] rows = ChartUtil.getItemIds(context, sourceType);
                if (rows != null) {
                    // With exactly one item, its packed cell value is split into high and low
                    // 16-bit halves. The conflict check, or a high half of 3 or 6, switches to
                    // flag 0x50000 with point (rows[0] << 16) + handle. Example: rows[0] = 2 and
                    // handle 5 give 0x00020005.
                    if (rows.length == 1) {
                        int value = CommonKit.getPackedCell(context, sourceType, rows[0]);
                        if (((ChartAccess.hasConflictingValues((ChartControl)this.chart, rows, value >> 16 & 0xFFFF, value&0xFFFF)) || (value >> 16 & 0xFFFF) == 3 || (value >> 16 & 0xFFFF) == 6)) {
                            flags = 0x50000;
                            point = (rows[0] << 16) + handleIndex;
                            capacity = (value >> 16 & 0xFFFF) == 3 ? 1 : 0;
                        }
                    } else if (CommonKit.countSelectedItems(context, sourceType) == 1 && (((ChartControl) this.chart).getOriginX() == 3 || ((ChartControl) this.chart).getOriginX() == 6)) {
                        flags = 0x50000;
                        point = (rows[0] << 16) + handleIndex;
                        capacity = (((ChartControl) chart).getOriginX() == 3) ? 1 : 0;
                    }
                }
                model = new MarkerChartType(context, sourceType, point, flags);
            }
        } else if (currentFlag == 5 || currentFlag == 6 || currentFlag == 20 || currentFlag == 19 || currentFlag == 33) {
            AxisDescriptor axisDescriptor = null;
            int axisType = 0;
            // The axis type set here equals mapOptionIndex for the same mode: 5 gives 1, 6 gives
            // 0, 19 gives 3, 20 gives 2 and 33 gives 4.
            switch (currentFlag) {
                case 5:
                    axisDescriptor = ((ChartControl) chart).getAuxHandles().getAxis(0);
                    axisType = 1;
                    break;
                case 6:
                    axisDescriptor = ((ChartControl) chart).getAuxHandles().getCategoryAxis(0);
                    axisType = 0;
                    break;
                case 19:
                    axisDescriptor = ((ChartControl) chart).getAuxHandles().getAxis(1);
                    axisType = 3;
                    break;
                case 20:
                    axisDescriptor = ((ChartControl) chart).getAuxHandles().getCategoryAxis(1);
                    axisType = 2;
                    break;
                case 33:
                    axisDescriptor = ((ChartControl) chart).getAuxHandles().getSideAxis(0);
                    axisType = 4;
                    break;
            }
            // Returns at once with no model when the chart has no such axis.
            if (axisDescriptor == null) {
                return null;
            }
            model = new AdjustableSettings(context, sourceType, axisType, axisDescriptor);
        } else if (currentFlag == 7 || currentFlag == 8 || currentFlag == 9 || currentFlag == 23 || currentFlag == 25 || currentFlag == 24 || currentFlag == 15 || currentFlag == 16 || currentFlag == 34) {
            int titleCnt = 0;
            switch (currentFlag) {
                case 7:
                    titleCnt = 0;
                    break;
                case 8:
                    titleCnt = 2;
                    break;
                case 9:
                    titleCnt = 1;
                    break;
                case 23:
                    titleCnt = 4;
                    break;
                case 25:
                    titleCnt = 8;
                    break;
                case 24:
                    titleCnt = 7;
                    break;
                case 15:
                    titleCnt = 5;
                    break;
                case 16:
                    titleCnt = 6;
                    break;
                case 34:
                    titleCnt = 9;
                    break;
            }
            model = new CellFormatter(context, sourceType, titleCnt, true, false);
        } else if (currentFlag == 10 || currentFlag == 11 || currentFlag == 30 || currentFlag == 31 || currentFlag == 35 || currentFlag == 36 || currentFlag == 45 || currentFlag == 46 || currentFlag == 47 || currentFlag == 48) {
            boolean major = true;
            int axis = 0;
            switch (currentFlag) {
                case 10:
                    axis = 1;
                    major = true;
                    break;
                case 11:
                    axis = 0;
                    major = true;
                    break;
                case 30:
                    axis = 1;
                    major = false;
                    break;
                case 31:
                    axis = 0;
                    major = false;
                    break;
                case 35:
                    axis = 4;
                    major = true;
                    break;
                case 36:
                    axis = 4;
                    major = false;
                    break;
                case 45:
                    axis = 3;
                    major = true;
                    break;
                case 46:
                    axis = 2;
                    major = true;
                    break;
                case 47:
                    axis = 3;
                    major = false;
                    break;
                case 48:
                    axis = 2;
                    major = false;
                    break;
            }
            // The first mode of each pair passes major = true, the second false.
            model = new GridOption(context, sourceType, axis, major);
        } else if (currentFlag == 12) {
            model = new CellFillParams(context, sourceType);
        } else if (currentFlag == 13) {
            // Mode 13 takes the series number from the high half. Example: handle 0x00020000 gives
            // series 1.
            int seriesNumber = (chart.getHandleSize() >> 16) - 1;
            model = new StyleAttributes(context, sourceType, seriesNumber);
            ArrayList list = ((ChartControl) this.chart).getAuxHandles().getSeriesList();
            int keyVal = ((ChartControl) this.chart).getHandleSize();
            if (list != null) {
                iter2:
                {
                    // Finds the first non-null renderer whose isSeriesVisible accepts the raw
                    // handle size, and copies its count and minimum into the model. The labelled
                    // block lets the break stop the whole scan at that first match.
                    for (Iterator it = list.iterator(); it.hasNext();) {
                        AbstractCellRenderer renderer = (AbstractCellRenderer) it.next();
                        if (renderer != null) {
                            if (renderer.isSeriesVisible(keyVal)) {
                                ((StyleAttributes) model).setSavedAlign(renderer.getCount());

                                ((StyleAttributes) model).setSavedScale(renderer.getMinValue());
                                break iter2;
                            }
                        }
                    }
                }
            }
            ((StyleAttributes) model).loadFromModel();
        } else if (currentFlag == 14) {
            // Both halves are reduced by 1 and packed again. Example: 0x00020003 gives series 1,
            // point 2 and key 0x00010002.
            int seriesNumber = (chart.getHandleSize() >> 16) - 1;
            int keyVal = (chart.getHandleSize() & 0xFFFF) - 1;
            int key = (seriesNumber << 16) + keyVal;
            model = new ElementStyle(context, sourceType, key);
            ArrayList list = ((ChartControl) this.chart).getAuxHandles().getSeriesList();
            int keyVal2 = ((ChartControl) this.chart).getHandleSize();
            if (list != null) {
                iter3:
                {
                    for (Iterator it = list.iterator(); it.hasNext();) {
                        AbstractCellRenderer renderer = (AbstractCellRenderer) it.next();
                        if (renderer != null) {
                            if (renderer.isSeriesVisible(keyVal2)) {
                                ((ElementStyle) model).setCachedIndex(renderer.getCount());
                                ((ElementStyle) model).setCachedValue(renderer.getMinValue());
                                // Only a renderer of kind 3 also hands its offset value to the
                                // model as the fill paint.
                                if (renderer.getKind() == 3) {
                                    ((ElementStyle) model).setFillPaint(renderer.getOffset2());
                                }
                                break iter3;
                            }
                        }
                    }
                }
            }
            ((ElementStyle) model).loadStyle();
        } else if (currentFlag == 17) {
            int val = chart.getHandleSize();
            model = new CellFormatter(context, sourceType, val, false, false);
        } else if (currentFlag == 18) {
            int val = chart.getHandleSize();
            model = new CellFormatter(context, sourceType, val, false, false);
        } else if (currentFlag == 21) {
            int val = chart.getHandleSize();
            int seriesNumber = (val >> 16) - 1;
            model = new AxisFormatter(context, sourceType, (seriesNumber << 16) + (val & 0xFFFF) - 1, seriesNumber);
        } else if (currentFlag == 26 || currentFlag == 27) {
            int subVal = currentFlag == 26 ? -5 : -6;
            model = new LineOption(context, sourceType, subVal, -chart.getHandleSize(), 0);
        } else if (currentFlag == 32) {
            model = new CellFormatter(context, sourceType, chart.getHandleSize(), false, true);
        } else if (currentFlag == 41 || currentFlag == 44) {
            model = new LineOption(context, sourceType, -6, -chart.getHandleSize(), currentFlag == 41 ? 1 : 2);
        }
        // Null when no branch above matched the mode.
        return model;
    }

    /**
     * Lays out the buttons, the strip, the header and body sizes and the selected group for the
     * given width. Call it after the width changes and after a click; it relies on the menu
     * visibility already being set.
     */
    public void layoutButtons(int maxWidth) {
        int x = LayoutMetrics.PANEL_WIDTH - LayoutMetrics.PANEL_INSET;
        int y = LayoutMetrics.ROW_OFFSET * 2;
        selectedButtons.clear();
        int currentFlag = chart.getFillMode();
        // These fixed slots are a first placement. layoutContent then reflows every visible button
        // through placeButtonRow, so only hidden buttons keep the positions set here.
        EBeanUtilities.setBounds(fillButton, this.buttonRow, x, y, SizeConstants.metric12, SizeConstants.metric12);
        if (currentFlag == 0) {
            EBeanUtilities.setBounds(this.effectButton, this.buttonRow, this.fillButton.getX() + this.fillButton.getWidth() + LayoutMetrics.BUTTON_GAP, y, SizeConstants.metric12, SizeConstants.metric12);
        }
        // Effect and size can both be put in the slot after fill; which is visible decides which
        // one the reflow keeps.
        if (currentFlag != 1) {
            EBeanUtilities.setBounds(this.sizeButton, this.buttonRow, this.fillButton.getX() + this.fillButton.getWidth() + LayoutMetrics.BUTTON_GAP, y, SizeConstants.metric12, SizeConstants.metric12);
        }
        // In modes 2, 12, 13, 14 and 21 the chart button goes straight after fill; otherwise it
        // goes after size.
        if (currentFlag == 2 || currentFlag == 13 || currentFlag == 14 || currentFlag == 12 || currentFlag == 21) {
            EBeanUtilities.setBounds(this.chartButton, this.buttonRow,this.fillButton.getX() + this.fillButton.getWidth() + LayoutMetrics.BUTTON_GAP, y, SizeConstants.metric12, SizeConstants.metric12);
        } else {
            EBeanUtilities.setBounds(this.chartButton, this.buttonRow,this.sizeButton.getX() + this.sizeButton.getWidth() + LayoutMetrics.BUTTON_GAP, y, SizeConstants.metric12, SizeConstants.metric12);
        }
        // Must run before updateSelectionIndicator, which reads the final x of the selected
        // button.
        layoutContent(maxWidth);
        updateSelectionIndicator();
        layoutSelectedOptions();
    }

    /**
     * Collects the visible buttons in fixed order, flows them, then sizes the row, header, body
     * and strip from the resulting height.
     */
    private void layoutContent(int width) {
        int x = LayoutMetrics.PANEL_WIDTH - LayoutMetrics.PANEL_INSET;
        int y = LayoutMetrics.ROW_OFFSET * 2;
        // The visibility checks keep hidden buttons out of the flow; the contains checks stop
        // duplicates if this runs twice without clearing.
        if (fillButton.isVisible() && !selectedButtons.contains(fillButton)) {
            selectedButtons.add(fillButton);
        }
        if (effectButton.isVisible() && !selectedButtons.contains(effectButton)) {
            selectedButtons.add(effectButton);
        }
        if (sizeButton.isVisible() && !selectedButtons.contains(sizeButton)) {
            selectedButtons.add(sizeButton);
        }
        if (chartButton.isVisible() && !selectedButtons.contains(chartButton)) {
            selectedButtons.add(chartButton);
        }
        placeButtonRow(x, y, width);
        // Row height comes from the lowest visible button, so placeButtonRow must already have set
        // the button bounds.
        buttonRow.setSize(width-LayoutMetrics.BUTTON_GAP, computeContentHeight());
        headerPanel.setSize(width, computeContentHeight());
        // The body takes the host's height less the header's, so the header must be sized first.
        bodyPanel.setSize(width, editorHost.getHeight() - headerPanel.getHeight());
        optionStrip.setSize(buttonRow.getWidth() - LayoutMetrics.SIDE_INSET, SizeConstants.metric10);
        optionStrip.doLayout();
    }

    /**
     * The first button sits at (x, y). Each later one moves BUTTON_STEP right, unless the current
     * x plus a button width passes maxWidth - metric20, in which case it wraps to
     * StyleMetrics.lineWidth on the next row, iconSize lower.
     */
    private void placeButtonRow(int x, int y, int maxWidth) {
        int currentRow = 0;
        for (int i = 0; i < selectedButtons.size(); i++) {
            if (i == 0) {
                EBeanUtilities.setBounds((Component)selectedButtons.get(i), this.buttonRow, x, y, SizeConstants.metric12, SizeConstants.metric12);
            } else if (x + SizeConstants.metric12 > maxWidth - SizeConstants.metric20) {
                x = StyleMetrics.lineWidth;
                y += StyleMetrics.iconSize;
                EBeanUtilities.setBounds((Component)selectedButtons.get(i), this.buttonRow, x, y,SizeConstants.metric12, SizeConstants.metric12);
            } else {
                x += LayoutMetrics.BUTTON_STEP;
                EBeanUtilities.setBounds((Component)selectedButtons.get(i), this.buttonRow, x, y, SizeConstants.metric12, SizeConstants.metric12);
            }
        }
        // The strip goes OPTION_GAP below the last flowed button. This needs at least one visible
        // button, which fillButton provides, since nothing in this class hides it.
        EBeanUtilities.setBounds(optionStrip, this.buttonRow, 0, y + ((ToggleButton) selectedButtons.get(selectedButtons.size() - 1)).getHeight() + LayoutMetrics.OPTION_GAP, maxWidth - LayoutMetrics.SIDE_INSET, SizeConstants.metric10);
    }

    /**
     * Returns the bottom of the last button in flow order plus CONTENT_GAP. Later buttons sit on
     * the same row or lower, so the first listed pair that is visible gives the lowest edge.
     * Example: with fill, size and chart visible, chart's bottom is used.
     */
    public int computeContentHeight() {
        boolean allDrawn = fillButton.isVisible() && sizeButton.isVisible() && chartButton.isVisible();
        boolean currentDrawn = fillButton.isVisible() && sizeButton.isVisible();
        boolean currentRow =  fillButton.isVisible() && chartButton.isVisible();
        boolean visibleButton = fillButton.isVisible() && effectButton.isVisible();

        // allDrawn implies currentRow, so this test is the same as checking that fill and chart
        // are both visible.
        if (allDrawn || currentRow) {
            return chartButton.getY() + chartButton.getHeight() + LayoutMetrics.CONTENT_GAP;
        }
        if (currentDrawn) {
            return sizeButton.getY() + sizeButton.getHeight() + LayoutMetrics.CONTENT_GAP;
        }
        if (visibleButton) {
            return effectButton.getY() + effectButton.getHeight() + LayoutMetrics.CONTENT_GAP;
        }
        return fillButton.getY() + fillButton.getHeight() + LayoutMetrics.CONTENT_GAP;
    }

    /**
     * Reapplies menu visibility, clears the body, rebuilds the panels, then reselects and attaches
     * without moving or resizing anything; layoutButtons must follow to size the new panels.
     */
    public void refreshOptions() {
        updateMenuForType();
        removeOptionComponents();
        rebuildOptions();
        syncSelection();
        addSelectedOptions();
    }

    /**
     * Sets the mode bar title and button visibility for the current fill mode through the show
     * methods. Each show method also calls applyMenuVisibility, which remaps the remembered tab
     * while the UiState D flag is set.
     */
    public void updateMenuForType() {
        ChartControl target = (ChartControl) this.chart;
        int currentFlag = target.getFillMode();
        int types = target.getOriginX();
        if (currentFlag == 5 || currentFlag == 19) {
            showAxisMenu();
        }
        if (currentFlag == 33) {
            showAxisMenu();
        }
        // Mode 6 shows the category menu when the chart's origin X is 7, and the axis menu
        // otherwise; mode 20 always gets the axis menu.
        if (currentFlag == 6 && types == 7) {
            showCategoryMenu();
        } else if (currentFlag == 6 || currentFlag == 20) {
            showAxisMenu();
        }
        // These major and minor lists match the pairs that createOptionModel builds a GridOption
        // for.
        if (currentFlag == 10 || currentFlag == 11 || currentFlag == 35 || currentFlag == 45 || currentFlag == 46) {
            showMajorGridMenu();
        }
        if (currentFlag == 30 || currentFlag == 31 || currentFlag == 36 || currentFlag == 47 || currentFlag == 48) {
            showMinorGridMenu();
        }
        if (currentFlag == 1) {
            showPlotAreaMenu();
        }
        if (currentFlag == 7 || currentFlag == 8 || currentFlag == 9 || currentFlag == 34 || currentFlag == 22 || currentFlag == 24 || currentFlag == 23 || currentFlag == 25 || currentFlag == 15 || currentFlag == 16) {
            showTitleMenu();
        }
        if (currentFlag == 0 || currentFlag == -1) {
            showChartMenu();
        }
        if (currentFlag == 2) {
            showLegendMenu();
        }
        if (currentFlag == 21) {
            showTrendlineMenu();
        }
        if (currentFlag == 17 || currentFlag == 18) {
            showLabelMenu();
        }
        if (currentFlag == 13 || currentFlag == 14) {
            showSeriesMenu();
        }
        if (currentFlag == 38 || currentFlag == 40 || currentFlag == 39) {
            showWallMenu();
        }
        if (currentFlag == 37) {
            showFloorMenu();
        }
        if (currentFlag == 12) {
            showTableMenu();
        }
        if (currentFlag == 26) {
            showUpDownBarMenu();
        }
        if (currentFlag == 27) {
            showDownBarMenu();
        }
        if (currentFlag == 41) {
            showHighLowMenu();
        }
        if (currentFlag == 44) {
            showVerticalLineMenu();
        }
        if (currentFlag == 32) {
            showLabelMenu2();
        }
        // Every mode except -1 clears the flag, so the tab remapping in applyMenuVisibility
        // happens only while the flag is still set from before.
        if (currentFlag >= 0) {
            UiState.setFlagD(false);
        }
    }

    /**
     * The tooltip is set after visibility is applied; it labels the chart button with the same
     * text as the title.
     */
    private void showLabelMenu2() {
        editorHost.getModeBar().getTitleLabel().setText("\u6807\u7b7e\u9009\u9879");
        int titleWidth = EBeanUtilities.getTextWidth("\u6807\u7b7e\u9009\u9879",UIConstants.FONT, 0, 0);
        editorHost.getModeBar().setTitleWidth(titleWidth);
        this.effectButton.setVisible(false);
        this.sizeButton.setVisible(true);
        this.chartButton.setVisible(true);
        applyMenuVisibility();
        this.chartButton.setToolTipText("\u6807\u7b7e\u9009\u9879");
    }

    /**
     * Sets the title, sets UiState anchor X to 3, and hides all but the fill button.
     */
    private void showVerticalLineMenu() {
        editorHost.getModeBar().getTitleLabel().setText("\u5782\u76f4\u7ebf\u9009\u9879");
        int titleWidth = EBeanUtilities.getTextWidth("\u5782\u76f4\u7ebf\u9009\u9879", UIConstants.FONT, 0, 0);
        editorHost.getModeBar().setTitleWidth(titleWidth);
        // Anchor X is set to 3 by the menus that hide the size button, except the pie, legend and
        // table menus.
        UiState.setAnchorX(3);
        this.effectButton.setVisible(false);
        this.sizeButton.setVisible(false);
        this.chartButton.setVisible(false);
        applyMenuVisibility();
    }

    private void showHighLowMenu() {
        editorHost.getModeBar().getTitleLabel().setText("\u9ad8\u4f4e\u70b9\u8fde\u7ebf\u9009\u9879");
        int titleWidth = EBeanUtilities.getTextWidth("\u9ad8\u4f4e\u70b9\u8fde\u7ebf\u9009\u9879", UIConstants.FONT, 0, 0);
        editorHost.getModeBar().setTitleWidth(titleWidth);
        UiState.setAnchorX(3);
        this.effectButton.setVisible(false);
        this.sizeButton.setVisible(false);
        this.chartButton.setVisible(false);
        this.applyMenuVisibility();
    }

    /**
     * The axis menu shows size and chart and hides effect; the label and category menus use the
     * same layout.
     */
    private void showAxisMenu() {
        editorHost.getModeBar().getTitleLabel().setText("\u5750\u6807\u8f74\u9009\u9879");
        int titleWidth = EBeanUtilities.getTextWidth("\u5750\u6807\u8f74\u9009\u9879", UIConstants.FONT, 0, 0);
        editorHost.getModeBar().setTitleWidth(titleWidth);
        this.effectButton.setVisible(false);
        this.sizeButton.setVisible(true);
        this.chartButton.setVisible(true);
        applyMenuVisibility();
        this.chartButton.setToolTipText("\u5750\u6807\u8f74\u9009\u9879");
    }

    // Re-points the remembered tab at a visible button when the menu changes.
    private void applyMenuVisibility() {
        // Remaps only while the D flag is set. Anchor 1 stays 1, anchor 2 is kept only if effect
        // is visible, anchor 3 only if size is visible, and anchor 4 always becomes 1. The row
        // index follows the anchor.
        if (UiState.isFlagD()) {

            // The checks run one after another, but each sets anchor Y either to its own value or
            // to 1, and value 1 is caught only by the first check, so at most one later branch can
            // act.
            if (UiState.getAnchorY() == 1) {
                UiState.setRowIndex(1);
                UiState.setAnchorY(1);
            }
            // Example: leaving a plot-area menu with the effect tab for an axis menu turns anchor
            // 2 into 1, because the axis menu hides effect.
            if (UiState.getAnchorY() == 2) {
                if (effectButton.isVisible()) {
                    UiState.setRowIndex(2);
                    UiState.setAnchorY(2);
                } else {
                    UiState.setRowIndex(1);
                    UiState.setAnchorY(1);
                }
            }
            if (UiState.getAnchorY() == 3) {
                if (sizeButton.isVisible()) {
                    UiState.setRowIndex(3);
                    UiState.setAnchorY(3);
                } else {
                    UiState.setRowIndex(1);
                    UiState.setAnchorY(1);
                }
            }
            // Anchor 4 is mapped back to 1. The chart tab stores 1 in actionPerformed and
            // layoutSelectedOptions, and that 1 is what this restores.
            if (UiState.getAnchorY() == 4) {
                UiState.setRowIndex(1);
                UiState.setAnchorY(1);
            }
        }
    }

    /**
     * Used for mode 6 when the chart's origin X is 7; the visibility is the same as the axis menu,
     * only the title and tooltip differ.
     */
    private void showCategoryMenu() {
        editorHost.getModeBar().getTitleLabel().setText("\u5206\u7c7b\u6807\u5fd7\u9009\u9879");
        int titleWidth = EBeanUtilities.getTextWidth("\u5206\u7c7b\u6807\u5fd7\u9009\u9879", UIConstants.FONT, 0, 0);
        editorHost.getModeBar().setTitleWidth(titleWidth);
        this.effectButton.setVisible(false);
        this.sizeButton.setVisible(true);
        this.chartButton.setVisible(true);
        applyMenuVisibility();
        this.chartButton.setToolTipText("\u5206\u7c7b\u6807\u5fd7\u9009\u9879");
    }

    private void showMajorGridMenu() {
        editorHost.getModeBar().getTitleLabel().setText("\u4e3b\u8981\u7f51\u683c\u7ebf\u9009\u9879");
        int titleWidth = EBeanUtilities.getTextWidth("\u4e3b\u8981\u7f51\u683c\u7ebf\u9009\u9879", UIConstants.FONT, 0, 0);
        editorHost.getModeBar().setTitleWidth(titleWidth);
        UiState.setAnchorX(3);
        this.effectButton.setVisible(false);
        this.sizeButton.setVisible(false);
        this.chartButton.setVisible(false);
        applyMenuVisibility();
    }

    private void showMinorGridMenu() {
        editorHost.getModeBar().getTitleLabel().setText("\u6b21\u8981\u7f51\u683c\u7ebf\u9009\u9879");
        int titleWidth = EBeanUtilities.getTextWidth("\u6b21\u8981\u7f51\u683c\u7ebf\u9009\u9879", UIConstants.FONT, 0, 0);
        editorHost.getModeBar().setTitleWidth(titleWidth);
        UiState.setAnchorX(3);
        this.effectButton.setVisible(false);
        this.sizeButton.setVisible(false);
        this.chartButton.setVisible(false);
        applyMenuVisibility();
    }

    private void showPlotAreaMenu() {
        editorHost.getModeBar().getTitleLabel().setText("\u7ed8\u56fe\u533a\u9009\u9879");
        int titleWidth = EBeanUtilities.getTextWidth("\u7ed8\u56fe\u533a\u9009\u9879", UIConstants.FONT, 0, 0);
        editorHost.getModeBar().setTitleWidth(titleWidth);
        UiState.setAnchorX(3);
        this.sizeButton.setVisible(false);
        this.chartButton.setVisible(false);
        this.effectButton.setVisible(true);
        applyMenuVisibility();
    }

    private void showTitleMenu() {
        editorHost.getModeBar().getTitleLabel().setText("\u6807\u9898\u9009\u9879");
        int titleWidth = EBeanUtilities.getTextWidth("\u6807\u9898\u9009\u9879", UIConstants.FONT, 0, 0);
        editorHost.getModeBar().setTitleWidth(titleWidth);
        this.effectButton.setVisible(false);
        this.sizeButton.setVisible(true);
        this.chartButton.setVisible(false);
        applyMenuVisibility();
    }

    /**
     * Effect is shown and chart hidden for modes 0 and -1. Size is shown only when fillOptions
     * would be refreshed, so the size tab never opens empty for this reason.
     */
    private void showChartMenu() {
        editorHost.getModeBar().getTitleLabel().setText("\u56fe\u8868\u9009\u9879");
        int titleWidth = EBeanUtilities.getTextWidth("\u56fe\u8868\u9009\u9879", UIConstants.FONT, 0, 0);
        editorHost.getModeBar().setTitleWidth(titleWidth);
        this.effectButton.setVisible(true);
        // Same condition as useDraw in rebuildOptions; keep the two in step.
        boolean flag = !(((ChartControl) this.chart).hasNoData() || (((ChartControl) this.chart).isDrawingLayer() && ChartActions.isSupportedType(((ChartControl) this.chart).getSurface())));
        if (((ChartControl) this.chart).isDrawingLayer() && !((ChartControl) this.chart).hasNoData() && flag) {
            this.sizeButton.setVisible(true);
        } else {
            this.sizeButton.setVisible(false);
        }
        this.chartButton.setVisible(false);
        applyMenuVisibility();
    }

    /**
     * Only fill and chart are visible here; the chart tab then holds scatterOptions.
     */
    private void showLegendMenu() {
        editorHost.getModeBar().getTitleLabel().setText("\u56fe\u4f8b\u9009\u9879");
        int titleWidth = EBeanUtilities.getTextWidth("\u56fe\u4f8b\u9009\u9879", UIConstants.FONT, 0, 0);
        editorHost.getModeBar().setTitleWidth(titleWidth);
        this.effectButton.setVisible(false);
        this.sizeButton.setVisible(false);
        this.chartButton.setVisible(true);
        applyMenuVisibility();
        this.chartButton.setToolTipText("\u56fe\u4f8b\u9009\u9879");
    }

    /**
     * Shows the same buttons and sets the same title and anchor as showSeriesOptionsMenu.
     */
    private void showSeriesMenu() {
        editorHost.getModeBar().getTitleLabel().setText("\u7cfb\u5217\u9009\u9879");
        int titleWidth = EBeanUtilities.getTextWidth("\u7cfb\u5217\u9009\u9879", UIConstants.FONT, 0, 0);
        editorHost.getModeBar().setTitleWidth(titleWidth);
        UiState.setAnchorX(3);
        this.effectButton.setVisible(false);
        this.sizeButton.setVisible(false);
        this.chartButton.setVisible(true);
        applyMenuVisibility();
        this.chartButton.setToolTipText("\u7cfb\u5217\u9009\u9879");
    }

    private void showTrendlineMenu() {
        editorHost.getModeBar().getTitleLabel().setText("\u8d8b\u52bf\u7ebf\u9009\u9879");
        int titleWidth = EBeanUtilities.getTextWidth("\u8d8b\u52bf\u7ebf\u9009\u9879", UIConstants.FONT, 0, 0);
        editorHost.getModeBar().setTitleWidth(titleWidth);
        UiState.setAnchorX(3);
        this.effectButton.setVisible(false);
        this.sizeButton.setVisible(false);
        this.chartButton.setVisible(true);
        applyMenuVisibility();
        this.chartButton.setToolTipText("\u8d8b\u52bf\u7ebf\u9009\u9879");
    }

    private void showLabelMenu() {
        editorHost.getModeBar().getTitleLabel().setText("\u6807\u7b7e\u9009\u9879");
        int titleWidth = EBeanUtilities.getTextWidth("\u6807\u7b7e\u9009\u9879", UIConstants.FONT, 0, 0);
        editorHost.getModeBar().setTitleWidth(titleWidth);
        this.effectButton.setVisible(false);
        this.sizeButton.setVisible(true);
        this.chartButton.setVisible(true);
        applyMenuVisibility();
        this.chartButton.setToolTipText("\u6807\u7b7e\u9009\u9879");
    }

    /**
     * Hides all but fill, as the floor, grid, trendline-free bar and line menus do.
     */
    private void showWallMenu() {
        editorHost.getModeBar().getTitleLabel().setText("\u5899\u58c1\u9009\u9879");
        int titleWidth = EBeanUtilities.getTextWidth("\u5899\u58c1\u9009\u9879", UIConstants.FONT, 0, 0);
        editorHost.getModeBar().setTitleWidth(titleWidth);
        UiState.setAnchorX(3);
        this.effectButton.setVisible(false);
        this.sizeButton.setVisible(false);
        this.chartButton.setVisible(false);
        this.applyMenuVisibility();
    }

    private void showFloorMenu() {
        this.editorHost.getModeBar().getTitleLabel().setText("\u57fa\u5e95\u9009\u9879");
        int titleWidth = EBeanUtilities.getTextWidth("\u57fa\u5e95\u9009\u9879", UIConstants.FONT, 0, 0);
        this.editorHost.getModeBar().setTitleWidth(titleWidth);
        UiState.setAnchorX(3);
        this.effectButton.setVisible(false);
        this.sizeButton.setVisible(false);
        this.chartButton.setVisible(false);
        this.applyMenuVisibility();
    }

    /**
     * Fill and chart are visible; the chart tab then holds areaOptions.
     */
    private void showTableMenu() {
        editorHost.getModeBar().getTitleLabel().setText("\u8868\u9009\u9879");
        int titleWidth = EBeanUtilities.getTextWidth("\u8868\u9009\u9879", UIConstants.FONT, 0, 0);
        editorHost.getModeBar().setTitleWidth(titleWidth);
        this.effectButton.setVisible(false);
        this.sizeButton.setVisible(false);
        this.chartButton.setVisible(true);
        applyMenuVisibility();
        this.chartButton.setToolTipText("\u8868\u9009\u9879");
    }

    /**
     * Fill is the only tab for the bar-line menus.
     */
    private void showUpDownBarMenu() {
        editorHost.getModeBar().getTitleLabel().setText("\u6da8\u67f1\u7ebf\u9009\u9879");
        int titleWidth = EBeanUtilities.getTextWidth("\u6da8\u67f1\u7ebf\u9009\u9879", UIConstants.FONT, 0, 0);
        editorHost.getModeBar().setTitleWidth(titleWidth);
        UiState.setAnchorX(3);
        this.effectButton.setVisible(false);
        this.sizeButton.setVisible(false);
        this.chartButton.setVisible(false);
        this.applyMenuVisibility();
    }

    private void showDownBarMenu() {
        editorHost.getModeBar().getTitleLabel().setText("\u8dcc\u67f1\u7ebf\u9009\u9879");
        int titleWidth = EBeanUtilities.getTextWidth("\u8dcc\u67f1\u7ebf\u9009\u9879", UIConstants.FONT, 0, 0);
        editorHost.getModeBar().setTitleWidth(titleWidth);
        UiState.setAnchorX(3);
        this.effectButton.setVisible(false);
        this.sizeButton.setVisible(false);
        this.chartButton.setVisible(false);
        this.applyMenuVisibility();
    }

    /**
     * Public so rebuildOptions can call it for mode 3. Unlike most menus that hide size, it leaves
     * anchor X unchanged.
     */
    public void initialPieMenu() {
        editorHost.getModeBar().getTitleLabel().setText("\u56fe\u4f8b\u9879\u9009\u9879");
        int titleWidth = EBeanUtilities.getTextWidth("\u56fe\u4f8b\u9879\u9009\u9879", UIConstants.FONT, 0, 0);
        editorHost.getModeBar().setTitleWidth(titleWidth);
        this.effectButton.setVisible(false);
        this.sizeButton.setVisible(false);
        this.chartButton.setVisible(false);
        this.applyMenuVisibility();
    }

    /**
     * Called by rebuildOptions for mode 14 after the main toggle has been cleared.
     */
    public void showSeriesOptionsMenu() {
        editorHost.getModeBar().getTitleLabel().setText("\u7cfb\u5217\u9009\u9879");
        int titleWidth = EBeanUtilities.getTextWidth("\u7cfb\u5217\u9009\u9879", UIConstants.FONT, 0, 0);
        editorHost.getModeBar().setTitleWidth(titleWidth);
        UiState.setAnchorX(3);
        this.effectButton.setVisible(false);
        this.sizeButton.setVisible(false);
        this.chartButton.setVisible(true);
        applyMenuVisibility();
        this.chartButton.setToolTipText("\u7cfb\u5217\u9009\u9879");
    }

    /**
     * Keeps the first selected button, checked in the order fill, effect, size, chart. If that
     * button is hidden, it falls back: effect goes to size, then chart, then fill; size goes to
     * chart, then effect, then fill; chart goes to size, then effect, then fill. Fill is kept
     * without a visibility check. With nothing selected, nothing changes.
     */
    public void syncSelection() {
        if(fillButton.isSelected()){
            deselectAllButtons();
            fillButton.setSelected(true);
        } else if(effectButton.isSelected()){
            deselectAllButtons();
            if(effectButton.isVisible()){
                effectButton.setSelected(true);
            } else{
                if(sizeButton.isVisible()){
                    sizeButton.setSelected(true);
                } else{
                    if(chartButton.isVisible()){
                        chartButton.setSelected(true);
                    }else{
                        fillButton.setSelected(true);
                    }
                }
            }
        }else if(sizeButton.isSelected()){
            deselectAllButtons();
            if(sizeButton.isVisible()){
                sizeButton.setSelected(true);
            } else{
                if(chartButton.isVisible()){
                    chartButton.setSelected(true);
                } else{
                    if(effectButton.isVisible()){
                        effectButton.setSelected(true);
                    }else{
                        fillButton.setSelected(true);
                    }
                }
            }
        }else if(chartButton.isSelected()){
            deselectAllButtons();
            if(chartButton.isVisible()){
                chartButton.setSelected(true);
            } else{
                if(sizeButton.isVisible()){
                    sizeButton.setSelected(true);
                } else{
                    if(effectButton.isVisible()){
                        effectButton.setSelected(true);
                    }else{
                        fillButton.setSelected(true);
                    }
                }
            }
        }
    }

    /**
     * Attaches the group of every selected button; after syncSelection at most one is selected.
     * removeOptionComponents must run first, or panels from the previous group stay in bodyPanel.
     */
    public void addSelectedOptions(){
        if (fillButton.isSelected()) {
            addFillComponents();
        }
        if (effectButton.isSelected()) {
            addEffectComponents();
        }
        if (sizeButton.isSelected()) {
            addSizeComponents();
        }
        if (chartButton.isSelected()) {
            addChartComponents();
        }
    }

    /**
     * Sizes each attached panel to fill bodyPanel, repeating the branch conditions of
     * rebuildOptions so that the same fill pane is chosen. It then records the tab in anchor Y: 1
     * for fill and chart, 2 for effect, 3 for size.
     */
    private void layoutSelectedOptions(){
        int currentFlag = chart.getFillMode();
        int type = chartItem.getChartType();
        int subType = chartItem.getChartSubtype();
        // The chart type and subtype come from chartItem, so this needs the model built by the
        // last rebuildOptions.
        if (currentFlag == 13 || currentFlag == 14) {
            if (useSecondaryPane) {
                if (fillButton.isSelected() && (secondaryPane != null)) {
                    EBeanUtilities.setBounds(secondaryPane,this.bodyPanel, 0, 0, this.bodyPanel.getWidth(), this.bodyPanel.getHeight());
                }
            } else {
                if (fillButton.isSelected() && (primaryPane != null)) {
                    EBeanUtilities.setBounds(primaryPane,this.bodyPanel, 0, 0, this.bodyPanel.getWidth(), this.bodyPanel.getHeight());
                }
            }
            if (type == 0 || type == 1 || type == 6
                    || type == 12 || type == 11 || type == 10 || type == 4
                    || (type == 3 && subType != 2 && subType != 5)
                    || type == 2 || type == 5 || type == 8 || type == 6
                    || type == 7) {
                if (chartButton.isSelected() && (textOptions != null)) {
                    EBeanUtilities.setBounds(textOptions,this.bodyPanel, 0, 0, this.bodyPanel.getWidth(), this.bodyPanel.getHeight());
                }
            }
            if (type == 3 && (subType == 2 || subType == 5)) {
                if (chartButton.isSelected() && (wallOptions != null)) {
                    EBeanUtilities.setBounds(wallOptions,this.bodyPanel, 0, 0, this.bodyPanel.getWidth(), this.bodyPanel.getHeight());
                }
            }
        } else if (currentFlag == 3
                && (chart.getHandleSize() >> 16) <= 0
                && ((type == 2 && subType != 6) || (type == 7 && (subType == 1 || subType == 0)) || type == 4 || (type == 9 && (subType == 0 || subType == 1)))) {
            // Mirrors the mode 3 condition in rebuildOptions and addFillComponents.
            if (fillButton.isSelected() && (secondaryPane != null)) {
                EBeanUtilities.setBounds(secondaryPane,this.bodyPanel, 0, 0, this.bodyPanel.getWidth(), this.bodyPanel.getHeight());
            }
        } else {
            if (fillButton.isSelected() && (primaryPane != null)) {
                EBeanUtilities.setBounds(primaryPane,this.bodyPanel, 0, 0, this.bodyPanel.getWidth(), this.bodyPanel.getHeight());
            }
        }


        // The groups outside the fill tab are sized whenever their panel exists and the tab is
        // selected, whatever the current mode.
        if (effectButton.isSelected() && (legendOptions != null) ) {
            EBeanUtilities.setBounds(legendOptions,this.bodyPanel, 0, 0, this.bodyPanel.getWidth(), this.bodyPanel.getHeight());
        }
        // The size tab can hold fillOptions, sizeOptions or styleOptions; each one that exists
        // gets the full body bounds.
        if (sizeButton.isSelected() && (fillOptions != null) ) {
            EBeanUtilities.setBounds(fillOptions,this.bodyPanel, 0, 0, this.bodyPanel.getWidth(), this.bodyPanel.getHeight());
        }
        if (sizeButton.isSelected() && (sizeOptions != null) ) {
            EBeanUtilities.setBounds(sizeOptions,this.bodyPanel, 0, 0, this.bodyPanel.getWidth(), this.bodyPanel.getHeight());
        }
        if (sizeButton.isSelected() && (styleOptions != null) ) {
            EBeanUtilities.setBounds(styleOptions,this.bodyPanel, 0, 0, this.bodyPanel.getWidth(), this.bodyPanel.getHeight());
        }
        if (chartButton.isSelected() && (scatterOptions != null) ) {
            EBeanUtilities.setBounds(scatterOptions, this.bodyPanel, 0, 0, this.bodyPanel.getWidth(), this.bodyPanel.getHeight());
        }
        if (chartButton.isSelected() && (areaOptions != null) ) {
            EBeanUtilities.setBounds(areaOptions, this.bodyPanel, 0, 0, this.bodyPanel.getWidth(), this.bodyPanel.getHeight());
        }
        if (chartButton.isSelected() && (floorOptions != null) ) {
            EBeanUtilities.setBounds(floorOptions, this.bodyPanel, 0, 0, this.bodyPanel.getWidth(), this.bodyPanel.getHeight());
        }
        if (chartButton.isSelected() && (gridOptions != null)) {
            EBeanUtilities.setBounds(gridOptions, this.bodyPanel, 0, 0, this.bodyPanel.getWidth(), this.bodyPanel.getHeight());
        }
        if (chartButton.isSelected() && (lineOptions != null)) {
            EBeanUtilities.setBounds(lineOptions,this.bodyPanel, 0, 0, this.bodyPanel.getWidth(), this.bodyPanel.getHeight());
        }
        if (chartButton.isSelected() && (trendOptions != null)) {
            EBeanUtilities.setBounds(trendOptions,this.bodyPanel, 0, 0, this.bodyPanel.getWidth(), this.bodyPanel.getHeight());
        }
        if (chartButton.isSelected() && (labelOptions != null)) {
            EBeanUtilities.setBounds(labelOptions, this.bodyPanel, 0, 0, this.bodyPanel.getWidth(), this.bodyPanel.getHeight());
        }
        // The chart tab stores anchor 1, not 4, in line with actionPerformed.
        if(fillButton.isSelected()){
            UiState.setAnchorY(1);
        }else if(effectButton.isSelected()){
            UiState.setAnchorY(2);
        }else if(sizeButton.isSelected()){
            UiState.setAnchorY(3);
        }else if(chartButton.isSelected()){
            UiState.setAnchorY(1);
        }
    }

    /**
     * Sets the strip's anchor x to the centre of the selected button. Example: a button at x 40
     * with width 24 gives 52. The second array slot stays 0.
     */
    private void updateSelectionIndicator() {
        if(fillButton.isSelected()){
            CalloutPanel optionStrip2 = editorHost.getTablePanel().getOptionStrip();
            int[] anchor = new int[2];
            // The strip is reached through editorHost's table panel, not the local field.
            anchor[0] = fillButton.getX() + fillButton.getWidth() / 2;
            optionStrip2.setAnchor(anchor);
        }
        if(effectButton.isSelected()){
            CalloutPanel optionStrip2 = editorHost.getTablePanel().getOptionStrip();
            int[] anchor = new int[2];
            anchor[0] = effectButton.getX() + effectButton.getWidth() / 2;
            optionStrip2.setAnchor(anchor);
        }
        if(sizeButton.isSelected()){
            CalloutPanel optionStrip2 = editorHost.getTablePanel().getOptionStrip();
            int[] anchor = new int[2];
            anchor[0] = sizeButton.getX() + sizeButton.getWidth() / 2;
            optionStrip2.setAnchor(anchor);
        }
        if(chartButton.isSelected()){
            CalloutPanel optionStrip2 = editorHost.getTablePanel().getOptionStrip();
            int[] anchor = new int[2];
            anchor[0] = chartButton.getX() + chartButton.getWidth() / 2;
            optionStrip2.setAnchor(anchor);
        }
    }

    /**
     * Clears all four selections; callers then select a single button.
     */
    public void deselectAllButtons() {
        fillButton.setSelected(false);
        effectButton.setSelected(false);
        sizeButton.setSelected(false);
        chartButton.setSelected(false);
    }

    /**
     * Returns no component.
     */
    @Override
    public JComponent getComponent() {
        return null;
    }

    public CalloutPanel getOptionStrip() {
        return optionStrip;
    }

    /**
     * Tears the panel down for good. Afterwards its fields are null, so it cannot be rebuilt or
     * laid out again.
     */
    @Override
    public void willBeRemoved() {
        releaseResources();
    }

    @Override
    public void hasBeenAdded() {
    }

    /**
     * Reports no info, and getMinHeight below reports zero.
     */
    @Override
    public Object checkInfo(int s, Object o) {
        return null;
    }

    @Override
    public int getMinHeight(int i) {
        return 0;
    }

    public ToggleButton getFillButton() {
        return this.fillButton;
    }

    public ToggleButton getEffectButton() {
        return this.effectButton;
    }

    public ToggleButton getSizeButton() {
        return this.sizeButton;
    }
    public ToggleButton getChartButton(){
        return this.chartButton;
    }

    public FillBorderPanel getPrimaryPane() {
        return this.primaryPane;
    }

    public ChartEditorPanel getSecondaryPane() {
        return secondaryPane;
    }

    /**
     * Removes every sub-panel that exists from the body, selected or not, then calls updateUI.
     * Each add method relies on this having run just before it.
     */
    public void removeOptionComponents() {
        if (this.primaryPane != null) {
            this.bodyPanel.remove(this.primaryPane);
        }
        if (this.secondaryPane != null) {
            this.bodyPanel.remove(this.secondaryPane);
        }
        if (this.fillOptions != null) {
            this.bodyPanel.remove(this.fillOptions);
        }
        if (this.sizeOptions != null) {
            this.bodyPanel.remove(this.sizeOptions);
        }
        if (this.styleOptions != null) {
            this.bodyPanel.remove(this.styleOptions);
        }
        if (this.scatterOptions != null) {
            this.bodyPanel.remove(this.scatterOptions);
        }
        if (this.areaOptions != null) {
            this.bodyPanel.remove(this.areaOptions);
        }
        if (this.legendOptions != null) {
            this.bodyPanel.remove(this.legendOptions);
        }
        if (this.floorOptions != null) {
            this.bodyPanel.remove(this.floorOptions);
        }
        if (this.gridOptions != null) {
            this.bodyPanel.remove(this.gridOptions);
        }
        if (this.lineOptions != null) {
            this.bodyPanel.remove(this.lineOptions);
        }
        if (this.trendOptions != null) {
            this.bodyPanel.remove(this.trendOptions);
        }
        if (this.labelOptions != null) {
            this.bodyPanel.remove(this.labelOptions);
        }
        if (this.textOptions != null) {
            this.bodyPanel.remove(this.textOptions);
        }
        if ((this.wallOptions != null) ) {
            this.bodyPanel.remove(this.wallOptions);
        }
        // Refreshes the body after the removals.
        this.bodyPanel.updateUI();
    }

    /**
     * Attaches the fill pane chosen by the same branch conditions as rebuildOptions. The null
     * checks cover a pane that has never been created.
     */
    public void addFillComponents() {
        int currentFlag = chart.getFillMode();
        // type_qq holds the chart subtype.
        int type_qq = chartItem.getChartSubtype();
        int type = chartItem.getChartType();
        if (currentFlag == 13 || currentFlag == 14) {
            if (useSecondaryPane) {
                if (secondaryPane != null) {

                    secondaryPane.added(this.bodyPanel, 0, 0);
                }
            } else {
                if (primaryPane != null) {
                    primaryPane.added(this.bodyPanel, 0, 0);
                }
            }
        } else if (currentFlag == 3
                && (chart.getHandleSize() >> 16) <= 0
                && ((type == 2 && type_qq != 6) || (type == 7 && (type_qq == 1 || type_qq == 0)) || type == 4 || (type == 9 && (type_qq == 0 || type_qq == 1)))) {
            if (secondaryPane != null) {
                secondaryPane.added(this.bodyPanel, 0, 0);
            }
        } else {
            if (this.primaryPane != null) {
                primaryPane.added(this.bodyPanel, 0, 0);
            }
        }
    }

    /**
     * Attaches the size-tab panels whose mode condition matches the one rebuildOptions used to
     * refresh them, so a panel left over from an earlier mode stays out.
     */
    public void addSizeComponents(){
        int currentFlag = chart.getFillMode();
        // Same condition as useDraw in rebuildOptions.
        boolean canDraw = !(((ChartControl) this.chart).hasNoData() || (((ChartControl) this.chart).isDrawingLayer() && ChartActions.isSupportedType(((ChartControl) this.chart).getSurface())));
        if (this.fillOptions != null && canDraw && ((ChartControl) this.chart).isDrawingLayer() && !((ChartControl) this.chart).hasNoData() && (currentFlag == 0 || currentFlag == -1)) {
            this.fillOptions.added(this.bodyPanel, 0, 0);
        }
        // The same mode list as the sizeOptions block in rebuildOptions.
        if ((this.sizeOptions != null) && (currentFlag == 7 || currentFlag == 8 || currentFlag == 9 || currentFlag == 34 || currentFlag == 22 || currentFlag == 24 || currentFlag == 23 || currentFlag == 25 || currentFlag == 15 || currentFlag == 16 || currentFlag == 17 || currentFlag == 18 || currentFlag == 32)) {
            this.sizeOptions.added(this.bodyPanel, 0, 0);
        }
        if (this.styleOptions != null && (currentFlag == 5 || currentFlag == 6 || currentFlag == 33 || currentFlag == 20 || currentFlag == 19)) {
            this.styleOptions.added(this.bodyPanel, 0, 0);
        }
    }

    /**
     * Attaches the chart-tab panels whose mode and type conditions match rebuildOptions.
     */
    public void addChartComponents() {
        int currentFlag = chart.getFillMode();
        int type = chartItem.getChartType();
        int type_qq = chartItem.getChartSubtype();
        // Each panel checks its own mode, so a panel created for an earlier mode is skipped even
        // though it still exists.
        if (this.scatterOptions != null && currentFlag == 2) {
            this.scatterOptions.added(this.bodyPanel, 0, 0);
        }
        if (this.areaOptions != null && currentFlag == 12) {
            this.areaOptions.added(this.bodyPanel, 0, 0);
        }
        if ((this.floorOptions != null) && (currentFlag == 6 || currentFlag == 20) && type == 7) {
            this.floorOptions.added(this.bodyPanel, 0, 0);
        }
        if ((this.lineOptions != null) && (currentFlag == 5 || currentFlag == 19)) {
            this.lineOptions.added(this.bodyPanel, 0, 0);
        }
        if ((this.gridOptions != null) && (currentFlag == 6 || currentFlag == 33 || currentFlag == 20) && type != 7) {
            this.gridOptions.added(this.bodyPanel, 0, 0);
        }
        // The type 3 subtype split matches rebuildOptions: subtypes 2 and 5 go to wallOptions, the
        // others to textOptions.
        if ((currentFlag == 13 || currentFlag == 14) && (type == 0 || type == 1 || type == 6 || type == 12 || type == 11 || type == 10 || type == 4 || (type == 3 && type_qq != 2 && type_qq != 5) || type == 2 || type == 5 || type == 8 || type == 6 || type == 7)) {
            if (this.textOptions != null) {
                this.textOptions.added(this.bodyPanel, 0, 0);
            }
        }
        if ((currentFlag == 13 || currentFlag == 14) && type == 3 && (type_qq == 2 || type_qq == 5)) {
            if (this.wallOptions != null) {
                this.wallOptions.added(this.bodyPanel, 0, 0);
            }
        }
        if (this.trendOptions != null && currentFlag == 21) {
            this.trendOptions.added(this.bodyPanel, 0, 0);
        }
        if ((this.labelOptions != null) && (currentFlag == 17 || currentFlag == 18 || currentFlag == 32)) {
            this.labelOptions.added(this.bodyPanel, 0, 0);
        }
    }

    /**
     * Only legendOptions lives on the effect tab, and only for modes 1, 0 and -1.
     */
    public void addEffectComponents() {
        int currentFlag = chart.getFillMode();
        if ((this.legendOptions != null) && (currentFlag == 1 || currentFlag == 0 || currentFlag == -1)) {
            this.legendOptions.added(this.bodyPanel, 0, 0);
        }
    }
    /**
     * A click stores the row index and anchor in UiState, selects only the clicked button, and
     * swaps the body content. It then lays everything out again at the current row width, so the
     * strip anchor and panel bounds follow.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        Object m = e.getSource();
         // The four if blocks are independent but compare against different buttons, so at most
         // one fires for a given source.
         if (m == this.fillButton) {
             UiState.setRowIndex(1);
             this.fillButton.setSelected(true);
             this.effectButton.setSelected(false);
             this.sizeButton.setSelected(false);
             this.chartButton.setSelected(false);
             UiState.setAnchorY(1);
             removeOptionComponents();
             addFillComponents();
        }
         if (m == this.effectButton) {
             UiState.setRowIndex(2);
             this.effectButton.setSelected(true);
             this.fillButton.setSelected(false);
             this.sizeButton.setSelected(false);
             this.chartButton.setSelected(false);
             UiState.setAnchorY(2);
             removeOptionComponents();
             addEffectComponents();
        }
         if (m == this.sizeButton) {
             UiState.setRowIndex(3);
             this.sizeButton.setSelected(true);
             this.fillButton.setSelected(false);
             this.effectButton.setSelected(false);
             this.chartButton.setSelected(false);
             UiState.setAnchorY(3);
             removeOptionComponents();
             addSizeComponents();
        }
         if (m == this.chartButton) {
             UiState.setRowIndex(4);
             this.chartButton.setSelected(true);
             this.fillButton.setSelected(false);
             this.effectButton.setSelected(false);
             this.sizeButton.setSelected(false);
             // The chart tab stores anchor 1 while its row index is 4; applyMenuVisibility maps
             // anchor 4 to 1 as well.
             UiState.setAnchorY(1);
             removeOptionComponents();
             addChartComponents();
        }
         // Runs for any event source, including one that is not a button.
         this.layoutButtons(this.buttonRow.getWidth());
    }

    public AxisSettings getChartItem() {
        return chartItem;
    }

    public ShapeEditor getChart() {
        return chart;
    }


    /**
     * Releases all references in turn. Each option panel gets willBeRemoved where it is called,
     * then clearReference and removeAll before its field is nulled. The host is emptied with
     * removeAll.
     */
    public void releaseResources() {
        appContext = null;

        // Clears the host's children before dropping it.
        if (this.editorHost != null) {
            this.editorHost.removeAll();
            this.editorHost = null;
        }

        if (this.headerPanel != null) {
            this.headerPanel.clearReference();
            this.headerPanel.removeAll();
            this.headerPanel = null;
        }

        if (this.bodyPanel != null) {
            this.bodyPanel.clearReference();
            this.bodyPanel.removeAll();
            this.bodyPanel = null;
        }

        // buttonRow
        if (this.buttonRow != null) {
            this.buttonRow.clearReference();
            this.buttonRow.removeAll();
            this.buttonRow = null;
        }
        if (this.fillButton != null) {
            this.fillButton.removeActionListener(this);
            this.fillButton = null;
        }

        if (this.effectButton != null) {
            this.effectButton.removeActionListener(this);
            this.effectButton = null;
        }

        if (this.sizeButton != null) {
            this.sizeButton.removeActionListener(this);
            this.sizeButton = null;
        }

        if (this.chartButton != null) {
            this.chartButton.removeActionListener(this);
            this.chartButton = null;
        }

        if (this.optionStrip != null) {
            this.optionStrip.clearReference();
            this.optionStrip.removeAll();
            this.optionStrip = null;
        }

        // fillOptions
        if (this.fillOptions != null) {
            // willBeRemoved runs before the panel's children are removed.
            this.fillOptions.willBeRemoved();
            this.fillOptions.clearReference();
            this.fillOptions.removeAll();
            this.fillOptions = null;
        }

        if (this.sizeOptions != null) {
            this.sizeOptions.willBeRemoved();
            this.sizeOptions.clearReference();
            this.sizeOptions.removeAll();
            this.sizeOptions = null;
        }

        if (this.styleOptions != null) {
            this.styleOptions.willBeRemoved();
            this.styleOptions.clearReference();
            this.styleOptions.removeAll();
            this.styleOptions = null;
        }

        if (this.scatterOptions != null) {
            this.scatterOptions.willBeRemoved();
            this.scatterOptions.clearReference();
            this.scatterOptions.removeAll();
            this.scatterOptions = null;
        }

        if (this.areaOptions != null) {
            this.areaOptions.willBeRemoved();
            this.areaOptions.clearReference();
            this.areaOptions.removeAll();
            this.areaOptions = null;
        }

        if (this.legendOptions != null) {
            this.legendOptions.willBeRemoved();
            this.legendOptions.clearReference();
            this.legendOptions.removeAll();
            this.legendOptions = null;
        }

        if (this.gridOptions != null) {
            this.gridOptions.willBeRemoved();
            this.gridOptions.clearReference();
            this.gridOptions.removeAll();
            this.gridOptions = null;
        }

        if (this.lineOptions != null) {
            this.lineOptions.willBeRemoved();
            this.lineOptions.clearReference();
            this.lineOptions.removeAll();
            this.lineOptions = null;
        }

        if (this.floorOptions != null) {
            this.floorOptions.willBeRemoved();
            this.floorOptions.clearReference();
            this.floorOptions.removeAll();
            this.floorOptions = null;
        }

        if (this.trendOptions != null) {
            this.trendOptions.willBeRemoved();
            this.trendOptions.clearReference();
            this.trendOptions.removeAll();
            this.trendOptions = null;
        }

        if (this.primaryPane != null) {
            this.primaryPane.willBeRemoved();
            this.primaryPane.clearReference();
            this.primaryPane.removeAll();
            this.primaryPane = null;
        }

        // The secondary pane is cleared and emptied the same way, without a willBeRemoved call.
        if (this.secondaryPane != null) {
            this.secondaryPane.clearReference();
            this.secondaryPane.removeAll();
            this.secondaryPane = null;
        }

        if (this.textOptions != null) {
            this.textOptions.willBeRemoved();
            this.textOptions.clearReference();
            this.textOptions.removeAll();
            this.textOptions = null;
        }

        if (this.wallOptions != null) {
            this.wallOptions.willBeRemoved();
            this.wallOptions.clearReference();
            this.wallOptions.removeAll();
            this.wallOptions = null;
        }

        if (this.labelOptions != null) {
            this.labelOptions.willBeRemoved();
            this.labelOptions.clearReference();
            this.labelOptions.removeAll();
            this.labelOptions = null;
        }

        // The button list is emptied and dropped last.
        if (this.selectedButtons != null) {
            this.selectedButtons.clear();
            this.selectedButtons = null;
        }
    }
}
