package emo.chart.control;

import game.commonkit.CommonKit;
import emo.doors.DoorData;
import emo.doors.Document2;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.spreadsheet.SSAwtInvokeInterface;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.system.AppContext2;

import app.binder.doc.open.BinderManager;
import app.chart.props.BorderStyle;
import app.chart.data.ChartObject;
import chart.render.AbstractCellRenderer;
import chart.render.ChartRenderState;
import app.clipboard.ShapeObject;
import app.ui.event.ChartEvent;
import java.awt.Point;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.event.EventListenerList;

public class ChartControl extends JComponent implements Runnable, app.ui.event.ChartFrame, doc.edit.ShapeEditor, SSAwtInvokeInterface {
    private app.chart.mouse.ChartCanvas cellEditor;
    private app.chart.mouse.ChartMediator axisModel;
    private app.chart.mouse.ChartEditController chartDataRange;
    private JComponent dragTargetComponent;
    private ChartObject chartEdit;
    public int chartIndex;
    public DoorData document;
    private int editMode = -1;
    private boolean dragged;
    private boolean initialized;
    private Point lastMousePoint;
    private app.sheet.data.DataReference chartData2;
    private app.doc.api.jalsalio.JalsaLioData headerRange;
    private app.doc.api.jalsalio.JalsaLioData secondaryData;
    private int activeIndex2;
    private int cachedColCount;
    private int[] columnWidths;
    private int[] rowHeights;
    private double[][] cellBounds;
    private double[][] valueGrid;
    private double[][] layoutGrid;
    private String[] labelTexts;
    private String[][] labelGridA;
    private String[][] labelGridB;
    private String[][] columnLabels;
    private String[][] headerLabels;
    private String[][] footerLabels;
    private String[][] sideLabels;
    private ChartLegend areaElement;
    private ChartTitle axisElement;
    private ChartTitle graphicHandler;
    private ChartTitle axisPart;
    private ChartTitle axisLayer;
    private ChartTitle bottomHandle;
    private ChartTitle chartState;
    private ChartTitle categoryAxisElement;
    private ChartTitle annotationPart;
    private ChartTitle commentD;
    private AuxHandleSet auxHandles;
    private BorderStyle auxHolder;
    private Thread animationThread;
    private int lastClickResult;
    private Point lastPoint;
    private String caption;
    private float scaleX = 1.0F;
    private float scaleY = 1.0F;
    private boolean compact;
    private boolean active;
    private boolean batchMode;
    private boolean dirty4;
    private double[] rangeCache;
    private boolean rangeStale;
    private boolean moving;
    private boolean auxStale;
    private boolean dragging;
    private boolean dirty;
    private int editIndex = -1;
    private boolean hasPrimaryFlag;
    private boolean hasSecondaryFlag;
    private boolean[] missingFlags;
    private boolean activeFlag;
    private int[][] cellFlags;
    private int[][] countsTableAlt;
    private int maxOffset;
    private int heightUnits;
    private ShapeObject propertyView;
    private boolean busy;
    private int pageCount;
    private ChartHelperManager chartNotifier;
    private boolean dirty2;
    private int clickLimit = 1;
    private EventListenerList listenerList;
    private AppContext2 appContext;
    private app.chart.style.ColorPalette background;
    private int[] colorIndexes;
    private int clickCount2 = 0;
    private ChartRenderState dataSource;
    private boolean cursorChanged = false;

    /**
     * This throws if the legend is already null. Callers check for null first, as dispose does.
     */
    public void disposeStyle() {
        areaElement.dispose();
        areaElement = null;
    }

    public void disposeLegend() {
        if (axisElement != null) {
            axisElement.release();
            axisElement = null;
        }

    }

    public void disposeTitle() {
        if (graphicHandler != null) {
            graphicHandler.release();
            graphicHandler = null;
        }

    }

    public void disposeAxis() {
        if (axisPart != null) {
            axisPart.release();
            axisPart = null;
        }

    }

    public void disposePlot() {
        if (chartState != null) {
            chartState.release();
            chartState = null;
        }

    }

    public void disposeSeries() {
        if (categoryAxisElement != null) {
            categoryAxisElement.release();
            categoryAxisElement = null;
        }

    }

    public void disposeAnnotation() {
        if (annotationPart != null) {
            annotationPart.release();
            annotationPart = null;
        }

    }

    public void disposeMarker() {
        if (commentD != null) {
            commentD.release();
            commentD = null;
        }

    }

    public void disposeTick() {
        if (bottomHandle != null) {
            bottomHandle.release();
            bottomHandle = null;
        }

    }

    public void disposeGrid() {
        if (axisLayer != null) {
            axisLayer.release();
            axisLayer = null;
        }

    }

    /**
     * This releases owned parts and drops references. The legend style part is released only when
     * present, because disposeStyle does not check for null itself.
     */
    public void dispose() {
        this.chartData2 = null;
        if (this.headerRange != null) {
            this.headerRange.dispose();
            this.headerRange = null;
        }

        if (this.secondaryData != null) {
            this.secondaryData.dispose();
            this.secondaryData = null;
        }

        if (this.areaElement != null) {
            this.disposeStyle();
        }

        this.disposeLegend();
        this.disposeTitle();
        this.disposeAxis();
        this.disposePlot();
        this.disposeSeries();
        this.disposeAnnotation();
        this.disposeMarker();
        this.disposeTick();
        this.disposeGrid();
        if (this.auxHandles != null) {
            this.auxHandles.destroy();
            this.auxHandles = null;
        }

        this.document = null;
        this.rowHeights = null;
        this.cellBounds = null;
        this.valueGrid = null;
        this.layoutGrid = null;
        this.labelTexts = null;
        this.columnLabels = null;
        this.headerLabels = null;
        this.labelGridA = null;
        this.labelGridB = null;
        this.footerLabels = null;
        this.sideLabels = null;
        this.rangeCache = null;
        this.missingFlags = null;
        this.lastMousePoint = null;
        this.animationThread = null;
        this.lastPoint = null;
        if (this.chartNotifier != null) {
            this.chartNotifier.dispose();
            this.chartNotifier = null;
        }

        this.chartEdit = null;
        if (this.cellEditor != null) {
            this.cellEditor.dispose();
            this.cellEditor = null;
        }

        if (this.axisModel != null) {
            this.axisModel.dispose();
            this.axisModel = null;
        }

        if (this.chartDataRange != null) {
            this.chartDataRange.release();
            this.chartDataRange = null;
        }

        if (this.dataSource != null) {
            this.dataSource.release();
            this.dataSource = null;
        }

        this.listenerList = null;
        this.dragTargetComponent = null;
    }

    public String getSeriesLabel(int series) {
        return this.getSeriesLabel(series, 0);
    }

    public String getSeriesLabel(int series, int mode) {
        return this.getSeriesLabel(series, mode, false);
    }

    /**
     * The trimmed argument is ignored here; both trim flags are always passed as false.
     */
    public String getSeriesLabel(int series, int mode, boolean trimmed) {
        return this.formatSeriesLabel(series, mode, false, false);
    }

    /**
     * Both trim flags lead to the same result, so either one drops the trailing space from the
     * default prefix. A null label falls back by mode: 1 gives the 1-based number, 2 gives a
     * dialog label, 3 gives the prefixed number, and any other mode gives "". A series missing
     * from the cache returns null.
     */
    public String formatSeriesLabel(int series, int mode, boolean trimmed, boolean trimmedAlt) {
        int index = this.indexOfSeries(series);
        if (index >= 0 && index < this.labelTexts.length) {
            String label = this.labelTexts[index];
            if (label == null) {
                if (mode == 1) {
                    return String.valueOf(series + 1);
                } else if (mode == 2) {
                    return app.office.labels.ChartDialogLabels.labels[9];
                } else {
                    return mode == 3 ? "\u7cfb\u5217 ".concat(String.valueOf(series + 1)) : "";
                }
            } else if (label.length() == 0) {
                if (trimmed) {
                    return mode == 1 ? String.valueOf(series + 1) : "\u7cfb\u5217 ".trim().concat(String.valueOf(series + 1));
                } else if (trimmedAlt) {
                    return mode == 1 ? String.valueOf(series + 1) : "\u7cfb\u5217 ".trim().concat(String.valueOf(series + 1));
                } else {
                    return mode == 1 ? String.valueOf(series + 1) : "\u7cfb\u5217 ".concat(String.valueOf(series + 1));
                }
            } else {
                return this.labelTexts[index];
            }
        } else {
            return null;
        }
    }

    /**
     * This reloads every series name and rebuilds rowHeights, replacing the name cache before the
     * lookup. For example, series 2 with an empty name and mode 3 returns the prefix followed by
     * "3".
     */
    public String loadSeriesLabel(int series, int mode, boolean keepSpace) {
        int[] seriesIndexes = app.chart.data.ChartUtil.getSeriesIndexes(this.document, this.chartIndex);
        int count = seriesIndexes.length;
        String[] names = new String[count];
        this.rowHeights = new int[count];

        for (int i = 0; i < count; ++i) {
            this.rowHeights[i] = seriesIndexes[i];
            names[i] = app.chart.data.BorderEditor.getSeriesName(this.document, this.chartIndex, seriesIndexes[i], 9);
        }

        this.labelTexts = names;
        int index = this.indexOfSeries(series);
        if (index >= 0 && index < this.labelTexts.length) {
            String label = this.labelTexts[index];
            if (label == null) {
                if (mode == 1) {
                    return String.valueOf(series + 1);
                } else if (mode == 2) {
                    return app.office.labels.ChartDialogLabels.labels[9];
                } else {
                    return mode == 3 ? "\u7cfb\u5217 ".concat(String.valueOf(series + 1)) : "";
                }
            } else if (label.length() == 0) {
                if (keepSpace) {
                    return mode == 1 ? String.valueOf(series + 1) : "\u7cfb\u5217 ".concat(String.valueOf(series + 1));
                }
                return mode == 1 ? String.valueOf(series + 1) : "\u7cfb\u5217 ".trim().concat(String.valueOf(series + 1));
            } else {
                return this.labelTexts[index];
            }
        } else {
            return null;
        }
    }

    /**
     * A title is returned only for a cached series. The name is looked up by series number, with
     * "S" plus the 1-based number as the fallback, so series 0 gives "S1".
     */
    public String getSeriesTitle(int series) {
        int index = this.indexOfSeries(series);
        if (index >= 0 && index < this.labelTexts.length) {
            String title = app.chart.data.BorderEditor.getSeriesName(this.document, this.chartIndex, series, 4);
            if (title == null) {
                title = new StringBuilder("S").append(series + 1).toString();
            }

            return title;
        } else {
            return null;
        }
    }

    public double[][] getNumericTable() {
        return this.valueGrid;
    }

    @Override
    public double[] getCoordinates(int series) {
        int index = this.indexOfSeries(series);
        return index >= 0 && index < this.valueGrid.length ? this.valueGrid[index] : null;
    }

    /**
     * X values are rebuilt when they are absent or when the dragging flag marks them stale. The
     * flag is cleared after the rebuild.
     */
    public double[] getValues(int series) {
        if (this.cellBounds == null || this.dragging) {
            int[] seriesIndexes = app.chart.data.ChartUtil.getSeriesIndexes(this.document, this.chartIndex);
            int count = seriesIndexes.length;
            this.cellBounds = new double[count][];

            for (int i = 0; i < count; ++i) {
                this.cellBounds[i] = app.chart.data.BorderEditor.getXValues(this.document, this.chartIndex, seriesIndexes[i], this.cachedColCount);
            }

            this.dragging = false;
        }

        int index = this.indexOfSeries(series);
        return index >= 0 && index < this.cellBounds.length ? this.cellBounds[index] : null;
    }

    public double[] getTargetValues(int series) {
        if (this.layoutGrid == null || this.dirty) {
            this.loadTargetValues();
            this.dirty = false;
        }

        if (this.layoutGrid != null) {
            int index = this.indexOfSeries(series);
            if (index >= 0 && index < this.layoutGrid.length) {
                return this.layoutGrid[index];
            }
        }

        return null;
    }

    public boolean hasMissingValue(int series) {
        if (this.missingFlags == null || this.activeFlag) {
            int[] seriesIndexes = app.chart.data.ChartUtil.getSeriesIndexes(this.document, this.chartIndex);
            int count = seriesIndexes.length;
            this.missingFlags = new boolean[count];

            for (int i = 0; i < count; ++i) {
                this.missingFlags[i] = app.chart.data.BorderEditor.hasEmptyValues(this.document, this.chartIndex, seriesIndexes[i], this.cachedColCount);
            }

            this.activeFlag = false;
        }

        int index = this.indexOfSeries(series);
        return index >= 0 && index < this.missingFlags.length ? this.missingFlags[index] : false;
    }

    public boolean hasPrimaryFlag() {
        return this.hasPrimaryFlag;
    }

    public boolean hasSecondaryFlag() {
        return this.hasSecondaryFlag;
    }

    /**
     * The range falls back to the default for the current point count when the document yields
     * none, so the result is never null unless the default is null.
     */
    public double[] getRange() {
        if (this.rangeCache == null || this.rangeStale) {
            this.rangeCache = app.chart.data.BorderEditor.getRange(this.document, this.chartIndex, this.cachedColCount);
            if (this.rangeCache == null) {
                this.rangeCache = app.chart.data.BorderEditor.getDefaultRange(this.getHitIndex(), false);
            }

            this.rangeStale = false;
        }

        return this.rangeCache;
    }

    protected void resetRange() {
        this.rangeCache = app.chart.data.BorderEditor.getDefaultRange(this.getHitIndex(), false);
        this.rangeStale = false;
    }

    protected void clearRange() {
        this.rangeCache = null;
    }

    public String[][] getTextTable() {
        // One moving flag marks both category tables stale. Whichever getter runs first clears it,
        // so the other table keeps its old data until it becomes null.
        if (this.labelGridA == null || this.moving) {
            this.labelGridA = app.chart.data.BorderEditor.getCategoryLabels(this.document, this.chartIndex, this.cachedColCount, false, this.clickLimit);
            this.moving = false;
        }

        return this.labelGridA;
    }

    public String[][] getTextTableAlt() {
        if (this.labelGridB == null || this.moving) {
            this.labelGridB = app.chart.data.BorderEditor.getCategoryLabels(this.document, this.chartIndex, this.cachedColCount, true, this.clickLimit);
            this.moving = false;
        }

        return this.labelGridB;
    }

    public String[] getLabels(int series) {
        if (this.columnLabels == null || this.dragged) {
            this.loadLabels(false);
            this.dragged = false;
        }

        if (this.columnLabels != null) {
            int index = this.indexOfSeries(series);
            if (index >= 0 && index < this.columnLabels.length) {
                return this.columnLabels[index];
            }
        }

        return null;
    }

    public String[] getLabelsAlt(int series) {
        if (this.headerLabels == null || this.initialized) {
            this.loadLabels(true);
            this.initialized = false;
        }

        if (this.headerLabels != null) {
            int index = this.indexOfSeries(series);
            if (index >= 0 && index < this.headerLabels.length) {
                return this.headerLabels[index];
            }
        }

        return null;
    }

    public String[][] getTextTableAux() {
        if (this.footerLabels == null || this.auxStale) {
            this.footerLabels = app.chart.data.BorderEditor.getLevelTexts(this.document, this.chartIndex, this.cachedColCount, this.clickLimit);
            this.auxStale = false;
        }

        return this.footerLabels;
    }

    /**
     * This never clears auxStale, so it reloads on every call until getTextTableAux clears the
     * flag.
     */
    public String[][] getTextTableAux2() {
        if (this.sideLabels == null || this.auxStale) {
            this.sideLabels = app.chart.data.BorderEditor.readLevelTexts(this.document, this.chartIndex, this.cachedColCount, true, this.clickLimit);
        }

        return this.sideLabels;
    }

    /**
     * This shares the initialized flag and the loader with getLabelsAlt, so either call refreshes
     * both the value texts and the counts.
     */
    public int[] getCounts(int series) {
        if (this.cellFlags == null || this.initialized) {
            this.loadLabels(true);
            this.initialized = false;
        }

        if (this.cellFlags != null) {
            int index = this.indexOfSeries(series);
            if (index >= 0 && index < this.cellFlags.length) {
                return this.cellFlags[index];
            }
        }

        return null;
    }

    public int[] getCountsAlt(int series) {
        if (this.countsTableAlt == null || this.dragged) {
            this.loadLabels(false);
            this.dragged = false;
        }

        if (this.countsTableAlt != null) {
            int index = this.indexOfSeries(series);
            if (index >= 0 && index < this.countsTableAlt.length) {
                return this.countsTableAlt[index];
            }
        }

        return null;
    }

    @Override
    public int getHitIndex() {
        return this.cachedColCount;
    }

    /**
     * Index 0 is chosen when the argument is true. The argument must not be null, and columnWidths
     * must already be set by loadSeries.
     */
    public int getIndexFor(Boolean first) {
        return first.booleanValue() ? this.columnWidths[0] : this.columnWidths[1];
    }

    // Position of the given series number in the cached arrays, or -1.
    private int indexOfSeries(int series) {
        if (this.rowHeights != null) {
            int count = this.rowHeights.length;

            for (int i = 0; i < count; ++i) {
                if (this.rowHeights[i] == series) {
                    return i;
                }
            }

            return -1;
        } else {
            return -1;
        }
    }

    /**
     * This method rebuilds every per-series cache from the document for the given series numbers.
     * It first nulls the lazily loaded tables so that their getters reload them against the new
     * dimensions. rowHeights holds the series numbers, and indexOfSeries maps a series number to
     * its slot in every array.
     */
    private void loadSeries(int[] seriesIndexes) {
        this.fireEvent(new ChartEvent(this, 64));
        int chartType = this.getOriginX();
        int count = seriesIndexes.length;
        this.hasPrimaryFlag = false;
        this.missingFlags = null;
        this.cellBounds = null;
        this.layoutGrid = null;
        this.rangeCache = null;
        this.columnLabels = null;
        this.headerLabels = null;
        this.labelGridA = null;
        this.labelGridB = null;
        this.footerLabels = null;
        this.sideLabels = null;
        this.labelTexts = new String[count];
        this.valueGrid = new double[count][];
        this.rowHeights = new int[count];
        // cachedColCount is the larger of the two dimensions, and every later load uses it as the
        // point count. Type 3 asks for dimensions in its alternate orientation.
        this.columnWidths = app.chart.data.BorderEditor.getDimensions(this.document, this.chartIndex, chartType == 3);
        this.cachedColCount = Math.max(this.columnWidths[0], this.columnWidths[1]);
        // Sampling applies only when the widest dimension exceeds both five times maxOffset and
        // 10000 points; clickLimit then becomes the step. For example, 50000 points with maxOffset
        // 1000 gives a step of 50. Otherwise every point is kept with a step of 1. A maxOffset of
        // 0 passes the first test for any positive count, so the division would throw.
        if (this.cachedColCount > this.maxOffset * 5 && this.cachedColCount > 10000) {
            this.clickLimit = this.cachedColCount / this.maxOffset;
        } else {
            this.clickLimit = 1;
        }

        String sourceName = CommonKit.getStringAttribute(this.document, this.chartIndex, 196608, 16698);
        Document2 openedDocument = null;
        Document2 sourceDocument = this.document.getWorkbook().getAppContext().getDocumentManager().findDocument(sourceName);
        // The source document is looked up first in this app's document manager. If a
        // "subChartEditor" context is registered, the lookup is repeated in that context instead.
        // Finding a document whose name matches clears dirty2, so the source is not opened again
        // below.
        if (this.dirty2 && sourceName != null && !"".equals(sourceName)) {
            Object subEditor = this.document.getWorkbook().getAppContext().getAttribute("subChartEditor");
            if (subEditor != null) {
                sourceDocument = ((AppContext2)subEditor).getDocumentManager().findDocument(sourceName);
            }

            if (sourceDocument != null && sourceName.equals(sourceDocument.getName())) {
                this.dirty2 = false;
            }
        }

        // The source is opened only when dirty2 is still set, this control's own context has no
        // "subChartEditor", and a non-empty source name exists. Clearing dirty2 before opening
        // means a failed or repeated call never opens it twice. The document is closed again at
        // the end of this method.
        if (this.dirty2 && this.appContext.getAttribute("subChartEditor") == null && sourceName != null && !"".equals(sourceName)) {
            this.dirty2 = false;
            openedDocument = BinderManager.openDocument(this.document.getWorkbook().getAppContext(), sourceName);
        }

        // Cached values are read only for an external chart object that has no live data source.
        // In every other case the values come from the document cells.
        boolean useCache = this.chartEdit != null && this.chartEdit.isExternal() && this.chartEdit.getDataSource() == null;
        // Chart kind 1 is the only path that fills X or Z arrays and missing flags. All other
        // kinds load only names and Y values, and they set the primary and secondary flags from
        // isFlagSet.
        if (CommonKit.getChartKind(this.document, this.chartIndex) == 1) {
            // Type 7 with fewer than two points always reads cached labels for a fixed width of 2,
            // whatever the real count is.
            if (this.cachedColCount < 2 && chartType == 7) {
                this.labelGridA = app.chart.data.BorderEditor.getCachedLabels(this.document, this.chartIndex, 2, this.clickLimit);
                this.footerLabels = app.chart.data.BorderEditor.readLevelTexts(this.document, this.chartIndex, 2, false, this.clickLimit);
                this.hasPrimaryFlag = app.chart.data.BorderEditor.isPrimaryFlagSet(this.document, this.chartIndex, 2);
            } else if (chartType != 4 && chartType != 8) {
                if (this.chartEdit != null && useCache) {
                    this.labelGridA = app.chart.data.BorderEditor.getCachedLabels(this.document, this.chartIndex, this.cachedColCount, this.clickLimit);
                    this.footerLabels = app.chart.data.BorderEditor.readLevelTexts(this.document, this.chartIndex, this.cachedColCount, false, this.clickLimit);
                    this.hasPrimaryFlag = app.chart.data.BorderEditor.isPrimaryFlagSet(this.document, this.chartIndex, this.cachedColCount);
                } else {
                    this.labelGridA = app.chart.data.BorderEditor.getLabels(this.document, this.chartIndex, this.cachedColCount, this.clickLimit);
                    this.footerLabels = app.chart.data.BorderEditor.readLevelTexts(this.document, this.chartIndex, this.cachedColCount, false, this.clickLimit);
                    this.hasPrimaryFlag = app.chart.data.BorderEditor.isPrimaryFlagSet(this.document, this.chartIndex, this.cachedColCount);
                }
            } else if (chartType == 4) {
                this.cellBounds = new double[count][];
                this.missingFlags = new boolean[count];
            } else {
                this.cellBounds = new double[count][];
                this.layoutGrid = new double[count][];
                this.missingFlags = new boolean[count];
            }

            if (chartType != 4 && chartType != 8) {
                for (int i = 0; i < count; ++i) {
                    this.rowHeights[i] = seriesIndexes[i];
                    if (this.chartEdit != null && useCache) {
                        this.labelTexts[i] = app.chart.data.BorderEditor.getCachedSeriesName(this.document, this.chartIndex, seriesIndexes[i]);
                        this.valueGrid[i] = app.chart.data.BorderEditor.getCachedValues(this.document, this.chartIndex, seriesIndexes[i], this.cachedColCount, 1);
                    } else {
                        // Name format 10 is used when there is exactly one series, and format 9
                        // when there are several.
                        this.labelTexts[i] = app.chart.data.BorderEditor.getSeriesName(this.document, this.chartIndex, seriesIndexes[i], count == 1 ? 10 : 9);
                        this.valueGrid[i] = app.chart.data.BorderEditor.loadYValues(this.document, this.chartIndex, seriesIndexes[i], this.cachedColCount);
                    }
                }
            } else if (chartType == 4) {
                for (int i = 0; i < count; ++i) {
                    this.rowHeights[i] = seriesIndexes[i];
                    if (this.chartEdit != null && useCache) {
                        this.labelTexts[i] = app.chart.data.BorderEditor.getCachedSeriesName(this.document, this.chartIndex, seriesIndexes[i]);
                        this.cellBounds[i] = app.chart.data.BorderEditor.getCachedValues(this.document, this.chartIndex, seriesIndexes[i], this.cachedColCount, 0);
                        this.valueGrid[i] = app.chart.data.BorderEditor.getCachedValues(this.document, this.chartIndex, seriesIndexes[i], this.cachedColCount, 1);
                        // Missing flags are always true for cached data, because cached values
                        // carry no emptiness information.
                        this.missingFlags[i] = true;
                    } else {
                        this.labelTexts[i] = app.chart.data.BorderEditor.getSeriesName(this.document, this.chartIndex, seriesIndexes[i], count == 1 ? 10 : 9);
                        this.cellBounds[i] = app.chart.data.BorderEditor.loadXValues(this.document, this.chartIndex, seriesIndexes[i], this.cachedColCount, true);
                        this.valueGrid[i] = app.chart.data.BorderEditor.loadYValues(this.document, this.chartIndex, seriesIndexes[i], this.cachedColCount);
                        this.missingFlags[i] = app.chart.data.BorderEditor.hasEmptyValues(this.document, this.chartIndex, seriesIndexes[i], this.cachedColCount);
                    }
                }
            } else {
                for (int i = 0; i < count; ++i) {
                    this.rowHeights[i] = seriesIndexes[i];
                    if (this.chartEdit != null && useCache) {
                        this.labelTexts[i] = app.chart.data.BorderEditor.getCachedSeriesName(this.document, this.chartIndex, seriesIndexes[i]);
                        this.cellBounds[i] = app.chart.data.BorderEditor.getCachedValues(this.document, this.chartIndex, seriesIndexes[i], this.cachedColCount, 0);
                        this.valueGrid[i] = app.chart.data.BorderEditor.getCachedValues(this.document, this.chartIndex, seriesIndexes[i], this.cachedColCount, 1);
                        this.layoutGrid[i] = app.chart.data.BorderEditor.getCachedValues(this.document, this.chartIndex, seriesIndexes[i], this.cachedColCount, 2);
                        this.missingFlags[i] = true;
                    } else {
                        this.labelTexts[i] = app.chart.data.BorderEditor.getSeriesName(this.document, this.chartIndex, seriesIndexes[i], count == 1 ? 10 : 9);
                        this.cellBounds[i] = app.chart.data.BorderEditor.loadXValues(this.document, this.chartIndex, seriesIndexes[i], this.cachedColCount, true);
                        this.valueGrid[i] = app.chart.data.BorderEditor.loadYValues(this.document, this.chartIndex, seriesIndexes[i], this.cachedColCount);
                        this.layoutGrid[i] = app.chart.data.BorderEditor.loadZValues(this.document, this.chartIndex, seriesIndexes[i], this.cachedColCount);
                        this.missingFlags[i] = app.chart.data.BorderEditor.hasEmptyValues(this.document, this.chartIndex, seriesIndexes[i], this.cachedColCount);
                    }
                }
            }
        } else {
            this.hasPrimaryFlag = app.chart.data.BorderEditor.isFlagSet(this.document, this.chartIndex, this.cachedColCount, false);
            this.hasSecondaryFlag = app.chart.data.BorderEditor.isFlagSet(this.document, this.chartIndex, this.cachedColCount, true);

            for (int i = 0; i < count; ++i) {
                this.rowHeights[i] = seriesIndexes[i];
                if (this.chartEdit != null && useCache) {
                    this.labelTexts[i] = app.chart.data.BorderEditor.getCachedSeriesName(this.document, this.chartIndex, seriesIndexes[i]);
                    this.valueGrid[i] = app.chart.data.BorderEditor.getCachedValues(this.document, this.chartIndex, seriesIndexes[i], this.cachedColCount, 1);
                } else {
                    this.labelTexts[i] = app.chart.data.BorderEditor.getSeriesName(this.document, this.chartIndex, seriesIndexes[i], count == 1 ? 10 : 9);
                    this.valueGrid[i] = app.chart.data.BorderEditor.loadYValues(this.document, this.chartIndex, seriesIndexes[i], this.cachedColCount);
                }
            }
        }

        // Close the source document again if it was opened only to read the data.
        if (openedDocument != null && openedDocument.isOpen()) {
            openedDocument.close();
            this.appContext.getDocumentManager().refresh();
        }

    }

    /**
     * When values is true, this fills the value texts and the per-series int arrays, but only if
     * valueGrid is loaded. When values is false, it fills the category texts, but only if
     * cellBounds is loaded. Nothing happens when there are no series.
     */
    private void loadLabels(boolean values) {
        if (!values || this.valueGrid != null) {
            if (values || this.cellBounds != null) {
                int[] seriesIndexes = app.chart.data.ChartUtil.getSeriesIndexes(this.document, this.chartIndex);
                if (seriesIndexes != null && seriesIndexes.length > 0) {
                    if (values) {
                        // When the attribute is 1, empty value texts are replaced with "0" after
                        // formatting.
                        int emptyAsZero = CommonKit.getIntAttribute(this.document, this.chartIndex, 196608, -196);
                        this.headerLabels = new String[seriesIndexes.length][];
                        this.cellFlags = new int[seriesIndexes.length][];
                        ArrayList list = new ArrayList();
                        int count = seriesIndexes.length;

                        for (int i = 0; i < count; ++i) {
                            list.clear();
                            this.headerLabels[i] = app.chart.data.BorderEditor.formatValueTexts(this.document, this.chartIndex, seriesIndexes[i], this.cachedColCount, list, this.clickLimit, emptyAsZero == 1);
                            if (emptyAsZero == 1 && this.headerLabels[i] != null && this.headerLabels[i].length > 0) {
                                int textCount = this.headerLabels[i].length;

                                for (int j = 0; j < textCount; ++j) {
                                    if (this.headerLabels[i][j].isEmpty()) {
                                        this.headerLabels[i][j] = String.valueOf(0);
                                    }
                                }
                            }

                            // The formatter may return an int array through the list as its first
                            // entry. Without one, that series' counts stay null.
                            if (list.size() > 0) {
                                this.cellFlags[i] = (int[])list.get(0);
                            }
                        }

                    } else {
                        this.columnLabels = new String[seriesIndexes.length][];
                        this.countsTableAlt = new int[seriesIndexes.length][];
                        ArrayList list = new ArrayList();
                        int count = seriesIndexes.length;

                        for (int i = 0; i < count; ++i) {
                            list.clear();
                            this.columnLabels[i] = app.chart.data.BorderEditor.formatCategoryTexts(this.document, this.chartIndex, seriesIndexes[i], this.cachedColCount, list, this.clickLimit);
                            if (list.size() > 0) {
                                this.countsTableAlt[i] = (int[])list.get(0);
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * This writes into rowHeights without resizing it. It assumes rowHeights already holds at
     * least as many slots as there are series, as set by loadSeries.
     */
    private void loadTargetValues() {
        int[] seriesIndexes = app.chart.data.ChartUtil.getSeriesIndexes(this.document, this.chartIndex);
        if (seriesIndexes != null && seriesIndexes.length > 0) {
            int count = seriesIndexes.length;
            this.layoutGrid = new double[count][];

            for (int i = 0; i < count; ++i) {
                this.rowHeights[i] = seriesIndexes[i];
                this.layoutGrid[i] = app.chart.data.BorderEditor.loadZValues(this.document, this.chartIndex, seriesIndexes[i], this.cachedColCount);
            }

        }
    }

    public void setReady(boolean compact) {
        this.compact = compact;
    }

    /**
     * A hit is searched for only when the chart has at least one series. The fixed parts are
     * tested before the auxiliary handle set.
     */
    public boolean hitTest(Point point) {
        int[] seriesIndexes = app.chart.data.ChartUtil.getSeriesIndexes(this.document, this.chartIndex);
        if (seriesIndexes != null && seriesIndexes.length > 0) {
            if (this.areaElement != null && this.areaElement.getArea().contains(point)) {
                return true;
            } else if (this.axisElement != null && this.axisElement.getArea().contains(point)) {
                return true;
            } else if (this.graphicHandler != null && this.graphicHandler.getArea().contains(point)) {
                return true;
            } else if (this.axisPart != null && this.axisPart.getArea().contains(point)) {
                return true;
            } else if (this.chartState != null && this.chartState.getArea().contains(point)) {
                return true;
            } else if (this.categoryAxisElement != null && this.categoryAxisElement.getArea().contains(point)) {
                return true;
            } else if (this.bottomHandle != null && this.bottomHandle.getArea().contains(point)) {
                return true;
            } else if (this.annotationPart != null && this.annotationPart.getArea().contains(point)) {
                return true;
            } else if (this.axisLayer != null && this.axisLayer.getArea().contains(point)) {
                return true;
            } else {
                if (this.getAuxHandles().getArea().contains(point)) {
                    // Test in the handle set's own coordinates, then restore the point.
                    point.x -= this.auxHandles.getOffsetX();
                    point.y -= this.auxHandles.getOffsetY();
                    if (this.auxHandles.getPlotArea().contains(point)) {
                        point.x += this.auxHandles.getOffsetX();
                        point.y += this.auxHandles.getOffsetY();
                        return true;
                    }

                    if (this.auxHandles.getPrimaryPart(0).hitTest(0, point, this.scaleX, this.scaleY)) {
                        point.x += this.auxHandles.getOffsetX();
                        point.y += this.auxHandles.getOffsetY();
                        return true;
                    }

                    if (this.auxHandles.getSecondaryPart(0).hitTest(0, point, this.scaleX, this.scaleY)) {
                        point.x += this.auxHandles.getOffsetX();
                        point.y += this.auxHandles.getOffsetY();
                        return true;
                    }

                    if (this.auxHandles.getInnerArea().contains(point)) {
                        point.x += this.auxHandles.getOffsetX();
                        point.y += this.auxHandles.getOffsetY();
                        return true;
                    }

                    point.x += this.auxHandles.getOffsetX();
                    point.y += this.auxHandles.getOffsetY();
                }

                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public void run() {
        try {
            Thread.sleep(300L);
            // The 300 ms delay lets a following click interrupt this thread through stopAnimation
            // before the hit is resolved. An interrupt ends the thread silently. The locate result
            // is a bit set where 0 means nothing was hit.
            this.lastClickResult = ((AbstractCellRenderer)this.auxHandles.getElements().get(this.editIndex)).locate(0, this.lastPoint);
            this.activeIndex2 = this.lastClickResult;
            if (this.lastClickResult == 0) {
                return;
            }

            // Any set bit in the low 16 bits selects an editable element: stroke width 18, the
            // task panel, and the resolved edit action. A hit with only high bits set gets stroke
            // width 17 and no edit.
            if ((this.lastClickResult & 0xffff) != 0) {
                this.setStrokeWidth(18);
                this.setTaskPanelVisible(true);
                ChartEditUtil.apply(this, ChartEditUtil.resolve(this, this.editMode, this.lastClickResult));
            } else {
                this.setStrokeWidth(17);
            }

            this.repaint();
        } catch (InterruptedException e) {
        }
    }

    public void stopAnimation() {
        if (this.animationThread != null) {
            this.animationThread.interrupt();
            this.animationThread = null;
        }

    }

    public Point getPressPoint() {
        return this.lastPoint;
    }

    /**
     * While the chart is not being edited on the drawing layer, the shape view from mediator 21 is
     * also repainted, but only when its app type is 0.
     */
    @Override
    public void repaint() {
        super.repaint();
        if (this.chartEdit != null && !this.chartEdit.isEditing() && this.isDrawingLayer()) {
            ObjectMediatorHub hub = this.appContext.getMediatorHub();
            if (hub != null && hub.getMediator(21, null) != null) {
                ShapeView view = ((IShapeMediator)hub.getMediator(21, null)).getView();
                if (view != null && view.getAppType() == 0) {
                    ((JComponent)view).repaint();
                }
            }

        }
    }

    public ChartObject getChartEditor() {
        return this.chartEdit;
    }

    @Override
    public boolean canUndo() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isSelecting() {
        return this.batchMode;
    }

    @Override
    public void setConstrained(boolean batchMode) {
        this.batchMode = batchMode;
    }

    public void setDirty(boolean dirty4) {
        this.dirty4 = dirty4;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

}
