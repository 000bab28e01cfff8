package emo.chart.control;

import chart.render.AbstractCellRenderer;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * The plot of a chart with the handles that edit it: its bounds inside the chart (as ratios of the
 * chart size once the user has placed it, else as laid out), the axes, the series renderers and
 * the series, trendline and data-table items drawn on it.
 * <p>
 * Axis modes: 0 primary category, 1 primary value, 2 secondary category, 3 secondary value,
 * 4 series (depth) axis.
 */
public class AuxHandleSet extends ChartElement {

    private static final int AXIS_COUNT = 5;
    private static final int HANDLE = 5;

    private float scaleX = -1;
    private float scaleY = -1;
    private float widthRatio = -1;
    private float heightRatio = -1;

    private final AxisDescriptor[] axes = new AxisDescriptor[AXIS_COUNT];

    private final ArrayList<AbstractCellRenderer> renderers = new ArrayList<>();
    private final ArrayList<AbstractCellRenderer> textObjects = new ArrayList<>();
    private final ArrayList<Object> labelItems = new ArrayList<>();
    private final ArrayList<Object> extraElements = new ArrayList<>();
    private final ArrayList<ChartSeriesItem> seriesItems = new ArrayList<>();
    private final ArrayList<ChartSeriesItem> trendlines = new ArrayList<>();
    private final ArrayList<ChartSeriesItem> gridItems = new ArrayList<>();
    private final ArrayList<ChartSeriesItem> tables = new ArrayList<>();
    private final ArrayList<Object> handles = new ArrayList<>();

    /** The part of the plot the last hit test found (0 none), and how hits are tested. */
    private int hitPart;
    private int hitMode;
    /** The handle being dragged, or -1. */
    private int activeHandle = -1;
    /** Whether a manual layout places the inner plot (without axis labels) rather than the outer. */
    private boolean innerTarget;
    private View3DSettings view3D;

    public AuxHandleSet(ChartControl chart) {
        super(chart);
    }

    // ------------------------------------------------------------------ layout ratios

    @Override
    public float getScaleX() {
        return scaleX;
    }

    @Override
    public float getScaleY() {
        return scaleY;
    }

    @Override
    public float getWidthRatio() {
        return widthRatio;
    }

    @Override
    public float getHeightRatio() {
        return heightRatio;
    }

    @Override
    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    @Override
    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    @Override
    public void setWidthRatio(float widthRatio) {
        this.widthRatio = widthRatio;
    }

    @Override
    public void setHeightRatio(float heightRatio) {
        this.heightRatio = heightRatio;
    }

    /** Drops the manual layout: the plot is laid out automatically again. */
    public void reset() {
        scaleX = scaleY = widthRatio = heightRatio = -1;
        innerTarget = false;
    }

    public boolean usesInnerBounds() {
        return innerTarget;
    }

    public void setInnerBounds(boolean inner) {
        innerTarget = inner;
    }

    // ------------------------------------------------------------------ position

    public int getOffsetX(float scale) {
        return Math.round(getWidth3() * scale);
    }

    public int getOffsetY(float scale) {
        return Math.round(getHeight2() * scale);
    }

    public int getZoomedOffsetX() {
        return getOffsetX(chart.getScale());
    }

    public int getZoomedOffsetY() {
        return getOffsetY(chart.getRotationAngle());
    }

    /** The right edge of the plot at the given zoom. */
    public float getRight(float scale) {
        return (getWidth3() + getPreferredWidth()) * scale;
    }

    public Point getLocation() {
        return new Point(getWidth3(), getHeight2());
    }

    public Point getOriginPoint() {
        Rectangle r = getInnerPlotBounds();
        return new Point(r.x, r.y + r.height);
    }

    public float getZoom() {
        return chart.getScale();
    }

    public int getTotalWidth() {
        return chart.getWidthPixels();
    }

    public int getTotalHeight() {
        return chart.getHeightPixels();
    }

    // ------------------------------------------------------------------ bounds

    /** The plot in chart coordinates, with its axis labels. */
    public Rectangle getPlotBounds() {
        return new Rectangle(getWidth3(), getHeight2(), getPreferredWidth(), getPreferredHeight());
    }

    /** The outer bounds: the plot grown by the depth of a three-dimensional chart. */
    public Rectangle getOuterBounds() {
        Rectangle r = getPlotBounds();
        r.width += getDepthX();
        r.y -= getDepthY();
        r.height += getDepthY();
        return r;
    }

    public boolean hasOuterBounds() {
        return getDepthX() != 0 || getDepthY() != 0;
    }

    /** The plot less the room of its axes: where the series are drawn. */
    public Rectangle getInnerPlotBounds() {
        Rectangle r = getPlotBounds();
        int left = getInsetLeft(), top = getInsetTop();
        r.x += left;
        r.y += top;
        r.width = Math.max(0, r.width - left - getInsetRight());
        r.height = Math.max(0, r.height - top - getInsetBottom());
        return r;
    }

    public Rectangle getNewPlotArea() {
        return innerTarget ? getInnerPlotBounds() : getPlotBounds();
    }

    /** The plot in its own coordinates: where its frame handles are drawn. */
    public Rectangle getPlotBox() {
        return new Rectangle(0, 0, getPreferredWidth(), getPreferredHeight());
    }

    /** Where the series are drawn, in the plot's own coordinates: the plot box less its axes. */
    public Rectangle getVisibleRect() {
        Rectangle r = getInnerPlotBounds();
        r.translate(-getWidth3(), -getHeight2());
        return r;
    }

    /** The side of a selection handle of the plot. */
    public int getHandleWidth() {
        return HANDLE;
    }

    public int getHandleHeight() {
        return HANDLE;
    }

    /** The width ratio of a manual layout, or -1 when the plot is laid out automatically. */
    public float getScaleFactor() {
        return widthRatio;
    }

    public Dimension getBoundsSize() {
        return new Dimension(getPreferredWidth(), getPreferredHeight());
    }

    public Dimension getFrameSize() {
        Rectangle r = getInnerPlotBounds();
        return new Dimension(r.width, r.height);
    }

    public int getPlotX() {
        return getInnerPlotBounds().x;
    }

    public int getPlotY() {
        return getInnerPlotBounds().y;
    }

    public int getPlotWidth() {
        return getInnerPlotBounds().width;
    }

    public int getPlotHeight() {
        return getInnerPlotBounds().height;
    }

    /** The room the primary value axis takes on the left. */
    public int getInsetLeft() {
        return shownThickness(axes[1]);
    }

    /** The room the primary category axis takes at the bottom. */
    public int getInsetBottom() {
        return shownSpan(axes[0]);
    }

    /** The room the secondary value axis takes on the right. */
    public int getInsetRight() {
        return shownThickness(axes[3]);
    }

    /** The room the secondary category axis takes at the top. */
    public int getInsetTop() {
        return shownSpan(axes[2]);
    }

    private static int shownThickness(AxisDescriptor a) {
        return a != null && a.isVisible() ? Math.max(0, a.getWidth()) : 0;
    }

    private static int shownSpan(AxisDescriptor a) {
        return a != null && a.isVisible() ? Math.max(0, a.getHeight()) : 0;
    }

    public int getMarginX() {
        return margin;
    }

    public int getMarginY() {
        return margin;
    }

    public int getMarginValue() {
        return margin;
    }

    /** The sideways shift of the back of a three-dimensional plot: the depth of its series axis. */
    public int getDepthX() {
        AxisDescriptor z = axes[4];
        return z != null && z.isVisible() ? Math.max(0, z.getWidth()) : 0;
    }

    public int getDepthY() {
        AxisDescriptor z = axes[4];
        return z != null && z.isVisible() ? Math.max(0, z.getHeight()) : 0;
    }

    // ------------------------------------------------------------------ axes

    /** The axis of mode (0 to 4), made on first use. */
    public AxisDescriptor getAxisAt(int mode) {
        if (mode < 0 || mode >= AXIS_COUNT) {
            return null;
        }
        if (axes[mode] == null) {
            axes[mode] = new AxisDescriptor(chart, mode);
        }
        return axes[mode];
    }

    /** The value axis of the primary (0) or secondary (1) group. */
    public AxisDescriptor getAxis(int group) {
        return getAxisAt(group == 0 ? 1 : 3);
    }

    public AxisDescriptor getValueAxis() {
        return getAxis(0);
    }

    public AxisDescriptor getYAxis() {
        return getAxis(0);
    }

    /** The category axis of the primary (0) or secondary (1) group. */
    public AxisDescriptor getCategoryAxis(int group) {
        return getAxisAt(group == 0 ? 0 : 2);
    }

    public AxisDescriptor getXAxis() {
        return getCategoryAxis(0);
    }

    /** The series (depth) axis. */
    public AxisDescriptor getSeriesAxis(int index) {
        return getAxisAt(4);
    }

    public AxisDescriptor getSeriesAxis() {
        return getAxisAt(4);
    }

    public AxisDescriptor getZAxis(int index) {
        return getAxisAt(4);
    }

    public AxisDescriptor getSideAxis(int index) {
        return getAxisAt(4);
    }

    public AxisDescriptor getAxisDescriptor() {
        return getAxisAt(4);
    }

    /** The axis of kind (0 category, 1 value) of the primary group, if one was made. */
    public AxisDescriptor getPrimaryAxis(int kind) {
        return kind == 0 || kind == 1 ? axes[kind] : null;
    }

    /** The axis of kind (0 category, 1 value) of the secondary group, if one was made. */
    public AxisDescriptor getSecondaryAxis(int kind) {
        return kind == 0 || kind == 1 ? axes[2 + kind] : null;
    }

    /** The series axis, if one was made. */
    public AxisDescriptor getTertiaryAxis(int index) {
        return axes[4];
    }

    /**
     * The category axis of group (0 primary, 1 secondary) as the area the plot's hit tests try:
     * the primary one is made on first use, the secondary one only when the chart has it.
     */
    public AxisDescriptor getAreaShape(int group) {
        return group == 0 ? getAxisAt(0) : axes[2];
    }

    /** The value axis of group (0 primary, 1 secondary), as getAreaShape. */
    public AxisDescriptor getBorderShape(int group) {
        return group == 0 ? getAxisAt(1) : axes[3];
    }

    /** The axis of kind (0 category, 1 value) of the primary group, made on first use. */
    public AxisDescriptor getPrimaryPart(int kind) {
        return getAxisAt(kind == 0 ? 0 : 1);
    }

    /** The axis of kind (0 category, 1 value) of the secondary group, made on first use. */
    public AxisDescriptor getSecondaryPart(int kind) {
        return getAxisAt(kind == 0 ? 2 : 3);
    }

    /**
     * The category axis of group (0 primary, 1 secondary) if one was made, else null: the chart's
     * item 6, edited as axis 0.
     */
    public AxisDescriptor getFirstHandle(int group) {
        return axes[group == 0 ? 0 : 2];
    }

    /**
     * The value axis of group (0 primary, 1 secondary) if one was made, else null: the chart's
     * item 5, edited as axis 1.
     */
    public AxisDescriptor getSecondHandle(int group) {
        return axes[group == 0 ? 1 : 3];
    }

    public void setPrimaryAxis(AxisDescriptor axis) {
        axes[0] = axis;
    }

    public void setSecondaryAxis(AxisDescriptor axis) {
        axes[2] = axis;
    }

    public void setTertiaryAxis(AxisDescriptor axis) {
        axes[4] = axis;
    }

    private List<AxisDescriptor> axisList(int... modes) {
        List<AxisDescriptor> list = new ArrayList<>();
        for (int m : modes) {
            list.add(getAxisAt(m));
        }
        return list;
    }

    public List<AxisDescriptor> getPrimaryAxes() {
        return axisList(0, 1);
    }

    public List<AxisDescriptor> getSecondaryAxes() {
        return axisList(2, 3);
    }

    public List<AxisDescriptor> getCategoryAxes() {
        return axisList(0, 2);
    }

    public List<AxisDescriptor> getValueAxes() {
        return axisList(1, 3);
    }

    /** Whether axis shows labels: it is one of the plot's axes and shown. */
    public boolean hasAxisLabels(AxisDescriptor axis) {
        for (AxisDescriptor a : axes) {
            if (a == axis) {
                return a.isVisible();
            }
        }
        return false;
    }

    /** Paints the labels of every shown axis, each at its own position. */
    public void paintTickLabels(Graphics g) {
        for (AxisDescriptor a : axes) {
            if (a != null && a.isVisible()) {
                a.paintLabels(g, false, 0, 0f, 0f);
            }
        }
    }

    /** The three-dimensional view of the chart. */
    public View3DSettings getView3D() {
        if (view3D == null) {
            view3D = new View3DSettings(chart);
        }
        return view3D;
    }

    /** Whether the chart has a three-dimensional view to turn and tilt. */
    public boolean isEffectsSupported() {
        return game.commonkit.CommonKit.read(chart.document, chart.chartIndex, 196608, 58, -381)
                != game.commonkit.CommonKit.NONE;
    }

    // ------------------------------------------------------------------ renderers and items

    public ArrayList<AbstractCellRenderer> getRenderers() {
        return renderers;
    }

    public ArrayList<AbstractCellRenderer> getRendererList() {
        return renderers;
    }

    public ArrayList<AbstractCellRenderer> getCellRenderers() {
        return renderers;
    }

    public ArrayList<AbstractCellRenderer> getElements() {
        return renderers;
    }

    public ArrayList<AbstractCellRenderer> getItems() {
        return renderers;
    }

    public ArrayList<AbstractCellRenderer> getSeriesList() {
        return renderers;
    }

    public ArrayList<AbstractCellRenderer> getAxisHandle() {
        return renderers;
    }

    public ArrayList<AbstractCellRenderer> getTextObjects() {
        return textObjects;
    }

    public ArrayList<Object> getLabelItems() {
        return labelItems;
    }

    public ArrayList<Object> getExtraElements() {
        return extraElements;
    }

    public ArrayList<Object> getHandles() {
        return handles;
    }

    public ArrayList<ChartSeriesItem> getSeriesItems() {
        return seriesItems;
    }

    public ArrayList<ChartSeriesItem> getTrendlines() {
        return trendlines;
    }

    public ArrayList<ChartSeriesItem> getTrendLines() {
        return trendlines;
    }

    public ArrayList<ChartSeriesItem> getGridHandle() {
        return gridItems;
    }

    public ArrayList<ChartSeriesItem> getTables() {
        return tables;
    }

    /** The data table item, or null when the chart shows none. */
    public ChartSeriesItem getDataTable() {
        return tables.isEmpty() ? null : tables.get(0);
    }

    public Rectangle getDataTableBounds() {
        ChartSeriesItem t = getDataTable();
        return t == null ? new Rectangle() : t.getBounds();
    }

    /** Marks the items of the series in the upper 16 bits of key selected, and the others not. */
    public void selectSeries(int key) {
        for (ChartSeriesItem item : seriesItems) {
            item.setSelected(item.getRank() >> 16 == key >> 16);
        }
    }

    /** Makes the hit part follow the selection: the key of the first selected series item, or 0. */
    public void updateSeriesSelection() {
        hitPart = 0;
        for (ChartSeriesItem item : seriesItems) {
            if (item.isSelected()) {
                hitPart = item.getRank();
                break;
            }
        }
    }

    // ------------------------------------------------------------------ hits and handles

    public void resetHits() {
        hitPart = 0;
    }

    public void setHitPart(int part) {
        hitPart = part;
    }

    public int getHitPart() {
        return hitPart;
    }

    public void setHitMode(int mode) {
        hitMode = mode;
    }

    public void setActiveHandle(int handle) {
        activeHandle = handle;
    }

    /** A handle of the plot is being dragged. */
    public boolean isAuxiliaryEditing() {
        return activeHandle >= 0;
    }

    /** While a handle is dragged the items on the plot take no hits. */
    public boolean isLocked() {
        return activeHandle >= 0;
    }

    /**
     * Tests the renderers at point (in plot coordinates), topmost first, in the hit mode set: the
     * hit code of the first one hit (its series number, from 1, in the upper 16 bits and its
     * point number in the lower), or -1 when none is. The code is kept for getHitPart.
     */
    public int hitTestPoint(Point point, MouseEvent event, boolean select, float scaleX, float scaleY) {
        for (int i = renderers.size() - 1; i >= 0; i--) {
            int code = renderers.get(i).hitTest(hitMode, point);
            if (code > 0) {
                hitPart = code;
                return code;
            }
        }
        hitPart = 0;
        return -1;
    }

    // ------------------------------------------------------------------ life cycle

    /**
     * Lays the plot out again. A manual layout keeps its ratios of the chart size; otherwise the
     * plot takes the chart less the margin on every side. The hit state is dropped.
     */
    public void refresh() {
        if (!hasScale()) {
            // Without ratios the element keeps its left and top in its width and height fields.
            setWidth(margin);
            setHeight(margin);
            setPreferredWidth(Math.max(0, chart.getWidthPixels() - 2 * margin));
            setPreferredHeight(Math.max(0, chart.getHeightPixels() - 2 * margin));
        }
        hitPart = 0;
        activeHandle = -1;
    }

    public void destroy() {
        renderers.clear();
        textObjects.clear();
        labelItems.clear();
        extraElements.clear();
        seriesItems.clear();
        trendlines.clear();
        gridItems.clear();
        tables.clear();
        handles.clear();
        for (int i = 0; i < AXIS_COUNT; i++) {
            axes[i] = null;
        }
    }
}
