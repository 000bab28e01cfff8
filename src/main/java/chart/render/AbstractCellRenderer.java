package chart.render;

import app.chart.data.ChartUtil;
import app.doc.util.ChartPartBase;
import app.editor.text.shape.JalsaLioData;
import emo.chart.control.AuxHandleSet;
import emo.chart.control.AxisDescriptor;
import emo.chart.control.ChartAccess;
import emo.chart.control.ChartControl;
import game.commonkit.CommonKit;
import emo.commonkit.font.CompositeFontMetrics;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Base class for renderers that paint a chart series together with its data labels.
 */
public abstract class AbstractCellRenderer extends ChartPartBase {

	/**
	 * The zoom scale.
	 */
	private double scale = 1.0;

    /**
     * The number of data points in series or label
     */
    protected int itemCount;

    /**
     * The index of series or label
     */
    protected int index;

    /**
     * The array of an ID of data point model
     */
    protected int[] itemIds;

    /**
     * The chart view control
     */
    protected ChartControl chartControl;

    /**
     * The primary coordinate axis
     */
    protected AxisDescriptor primaryAxis;

    /**
     * The secondary coordinate axis
     */
    protected AxisDescriptor secondaryAxis;
    
    /**
     * Whether the renderer is active.
     */
    public boolean active = true;

    protected boolean reversed;

    /**
     * Whether the series or data labels is visible
     */
    protected boolean enabled;

    /**
     * Sentinel marking a missing value
     */
    protected double minDistance = Double.MAX_VALUE;

    /**
     * The offset array of the labels for all series or data points
     */
    protected float[][][] labelOffsets;

    /**
     * The bound array of the labels for all series or data points
     */
    protected Rectangle[][] labelBounds;

    /**
     * Per-label flags; the highlight box of a flagged label leaves room at its left
     */
    protected boolean[][] hiddenFlags;

    protected boolean[][] clipped;

    protected boolean pending;
    
    /**
     * The label mode, 58 or 59.
     */
    protected int labelMode = 58;
    
    private int hoveredIndex = -1;
    
    /**
     * Packed series and data point id of the active label.
     */
    private int activeIndex = -1;
    
    /**
     * The shape that is resized in refresh while editing.
     */
    private JalsaLioData activeShape;
    
    /**
     * Is the data label controller in editing state or not.
     */
    private boolean editing;
    
    /**
     * Whether no data points were found
     */
    protected boolean disabled;
    
	protected boolean flipped;

	/**
	 * the kind of the current chart
	 */
	protected int cellType;

	/**
	 * the slot of the current chart
	 */
	protected int cellStyle;

	protected double offset;
	
    private int[] cachedPos = new int[2];

    protected int extent;

    private int anchorX;

    private int anchorWidth;

    private int baseWidth;

    private int baseY;

    private int hitPart;
    
    private int highlightState = 0;

    private int defaultStyle = 149;

	public void setScale(double scale){
		this.scale = scale;
	}

    /**
     * Initial all information of the cell renderer.
     */
    public void refresh() {
        itemIds = ChartUtil.getDataPointIds(chartControl.document, chartControl.chartIndex, index);
        // With no data points the renderer is marked disabled and all other fields keep their
        // previous values.
        if(itemIds == null || itemIds.length == 0){
            disabled = true;
            return;
        }
        disabled = false;
        // judge label type
        labelMode  = CommonKit.getElementAttribute(chartControl.document, chartControl.chartIndex, 655360, itemIds[0], -180);
        // The attribute value 1 selects mode 58; every other value, including a missing one,
        // selects 59.
        labelMode = (labelMode == 1) ? 58 : 59;
        // set show type
		int mt = CommonKit.getAttribute(chartControl.document, chartControl.chartIndex, 196608, -197);
		boolean showSeries = CommonKit.isBitSet(mt, 4);
		boolean showCategory = CommonKit.isBitSet(mt, 5);
		boolean showBubble = CommonKit.isBitSet(mt, 6);
		boolean showKey = CommonKit.isBitSet(mt, 7);
		
		int kind = CommonKit.getElementKind(chartControl.document, chartControl.chartIndex, itemIds[0])>>16;
		// Outside kinds 3 and 6, showing series and category with percent or value but without
		// bubble or key switches mode 59 back to 58.
		if(kind != 3 && kind != 6 && labelMode == 59){
			if(showSeries && showCategory && !showBubble && !showKey && (isShowPercent() || isShowValue())){
				labelMode = 58;
			}
		}
        itemCount = itemIds.length;
		
		// While editing, the edited shape is resized to the new editor bounds, shifted by the
		// handle offsets and at the control's current scale.
		if(isEditing()){
			Rectangle rect = getEditorBounds(chartControl.getHandleSize());
			float scale = chartControl.getScale();
			activeShape.resetSize(rect.x + chartControl.getAuxHandles().getOffsetX(), rect.y + chartControl.getAuxHandles().getOffsetY(),
					rect.width, rect.height, scale);
		}

    }

    /**
     * Set the visibility of the series or data labels.
     * @param enabled
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

	/**
	 * Sets the flipped flag.
	 */
	public void setHighlighted(boolean hot) {
		flipped = hot;
	}
	
	/**
	 * Returns the flipped flag.
	 */
	public boolean getHighlighted() {
		return flipped;
	}
	
    /**
     * The series or data labels have interactive capabilities
     */
    public boolean isInteractive() {
        return false;
    }

    /**
     * Whether the point lies inside both ranges; a missing value counts as outside.
     * @param x2 the value checked against the first range
     * @param y2 the value checked against the second range
     */
    boolean isVisibleIn(double x2, double y2, Range2 clipRange, Range2 b2Range) {
        boolean isVisible = false;
        double maxX = clipRange.min;
        double minX = clipRange.max;
        double maxY = b2Range.min;
        double minY = b2Range.max;

        // Double.MAX_VALUE is folded into the minDistance sentinel so that both spellings of a
        // missing value are treated alike by the test below.
        x2 = x2 == Double.MAX_VALUE ? minDistance : x2;
        y2 = y2 == Double.MAX_VALUE ? minDistance : y2;

        int interval = 0;
        if (y2 != minDistance && x2 != minDistance) {
            // A bit is set for each bound the point lies beyond; any set bit, or a missing value
            // (forced to 1 below), makes the point invisible. Note the local names are crossed:
            // maxX holds the range minimum and minX the maximum, so x2 is compared as outside when
            // above max or below min.
            interval = ((x2 > minX ? 1 : 0) << 1 | (x2 < maxX ? 1 : 0) << 0 | (y2 > minY ? 1 : 0) << 3 | (y2 < maxY ? 1 : 0) << 2);
        } else {
            interval = 1;
        }
        if (interval == 0) {
            isVisible = true;
        }
        return isVisible;
    }

    /**
     * Map the two values to a screen point through the axes; reversed swaps the axes.
     * The shared point is returned unchanged when a value is missing.
     */
    protected Point computeScreenPoint(AxisDescriptor primaryAxis, AxisDescriptor secondaryAxis, double x2, double y2, boolean reversed, boolean clipToBounds) {
        // When either value is missing the shared point keeps whatever location the previous call
        // set, so callers must check for a missing value before trusting the result.
        if (y2 != minDistance && x2 != minDistance) {
            if (reversed) {
                int x = secondaryAxis.toPixel(y2, clipToBounds);
                int y = primaryAxis.toPixel(x2, clipToBounds);
                // The returned point is shared across calls; a caller that keeps it must copy it
                // before the next call.
                ChartColors.tempPoint.setLocation(x, y);
            } else {
                int x = primaryAxis.toPixel(x2, clipToBounds);
                int y = secondaryAxis.toPixel(y2, clipToBounds);
                ChartColors.tempPoint.setLocation(x, y);
            }
        }
        return ChartColors.tempPoint;
    }

    /**
     * Paint the background of the chart.
     */
    public void paintBackground(Graphics graphic, float offsetTop, float offsetLeft) {
    }

    /**
     * Draw the data label of given series or data point when mouse over or select.
     * @param itemId the packed series and data point id
     * @param offsetTop the horizontal scale factor
     * @param offsetLeft the vertical scale factor
     */
    public void drawHighlight(Graphics graphic, int itemId, float offsetTop, float offsetLeft) {
        // obtain the index of series and data label
        int seriesNo = (itemId >> 16) - 1;
        // The low 16 bits hold the data point number plus one, so zero there gives -1, meaning the
        // whole series; the high 16 bits hold the series number plus one.
        int opIndex = (itemId & 0xFFFF) - 1;
        int indexOfSeries = indexOfSeries(seriesNo);
        if (indexOfSeries == -1) {
            return;
        }
        if (labelBounds == null) {
            return;
        }
        // draw all data labels of a series
        if (opIndex == -1) {
            Rectangle selectRect = ChartColors.tempRect;
            AuxHandleSet auxHandle = chartControl.getAuxHandles();
            // The loop is bounded by the first row's length, so every row of labelBounds and
            // hiddenFlags must be at least that long.
            for (int i = 0; i < labelBounds[0].length; i++) {
                if (labelBounds[indexOfSeries][i] != null) {
                    int x = (int) (labelBounds[indexOfSeries][i].x * offsetTop);
                    int y = (int) (labelBounds[indexOfSeries][i].y * offsetLeft);
                    int width = (int) (labelBounds[indexOfSeries][i].width * offsetTop);
                    int height = (int) (labelBounds[indexOfSeries][i].height * offsetLeft);

                    int color = 0;
                    if (hiddenFlags[indexOfSeries][i]) {
                        // The smaller of the two scale factors is used for the font so the
                        // measured text never exceeds the scaled box in either direction.
                        color = computeFontSize(itemId, computeRowFontSizeScaled(itemIds[indexOfSeries], false, (offsetTop < offsetLeft) ? offsetTop : offsetLeft), false, (offsetTop < offsetLeft) ? offsetTop : offsetLeft, itemIds[indexOfSeries]);
                        // Adjustment area of selected frame
                        CompositeFontMetrics fontMetrics = ChartColors.getFontMetrics(color, chartControl.document);
                        // The left inset is half the text height, e.g. ascent 12 and descent 4
                        // give 8, so the box moves right by 10 and shrinks by 12 in width.
                        color = (fontMetrics.getAscent() + fontMetrics.getDescent())/2;
                        // For these kinds and slots a fixed inset of 25 pixels at the current zoom
                        // replaces the font-based one.
                        if(cellType == 2 || cellType == 4 || (cellType == 7 && this.getSlot() != 2)){
                            color = (int) (25 * chartControl.getScale());
                        }
                        x += color + 2;
                        width = width - (2 + color) - 2;
                    }
                    selectRect.setBounds(x, y, width, height);
                    // keep the selection box inside the client area
                    if (selectRect.x + auxHandle.getOffsetX() < 0) {
                        selectRect.x = 3 - auxHandle.getOffsetX();
                    }
                    if (selectRect.y + auxHandle.getOffsetY() < 0) {
                        selectRect.y = 3 - auxHandle.getOffsetY();
                    }
                    // getDragMode and getSnapMode are used here as the client width and height
                    // limits.
                    if (selectRect.x + width + auxHandle.getOffsetX() + 3 > chartControl.getDragMode()) {
                        selectRect.x = chartControl.getDragMode() - width - auxHandle.getOffsetX() - 3;
                    }
                    if (selectRect.y + height + auxHandle.getOffsetY() + 3 > chartControl.getSnapMode()) {
                        selectRect.y = chartControl.getSnapMode() - height - auxHandle.getOffsetY() - 3;
                    }
                    ChartAccess.drawSelectionBox(graphic, selectRect);
                }
            }
        } else {
            // The active label is skipped here, so no highlight box is drawn over it; activeIndex
            // packs the series in its high 16 bits and the point in its low 16 bits.
            if (indexOfSeries(activeIndex >> 16) == indexOfSeries && (activeIndex & 0xFFFF) == opIndex){
            	return;
            }
            if (indexOfSeries == -1 || opIndex == -1){
            	return;
            }
            if (labelBounds[indexOfSeries][opIndex] == null) {
                return;
            } else {
                Rectangle selectRect = ChartColors.tempRect;
                int x = (int) (labelBounds[indexOfSeries][opIndex].x * offsetTop);
                int y = (int) (labelBounds[indexOfSeries][opIndex].y * offsetLeft);
                int width = (int) (labelBounds[indexOfSeries][opIndex].width * offsetTop);
                int height = (int) (labelBounds[indexOfSeries][opIndex].height * offsetLeft);
                int color = 0;
                if (hiddenFlags[indexOfSeries][opIndex]) {
                    color = computeFontSize(itemId, computeRowFontSizeScaled(itemIds[indexOfSeries], false, (offsetTop < offsetLeft) ? offsetTop : offsetLeft), false, (offsetTop < offsetLeft) ? offsetTop : offsetLeft, itemIds[indexOfSeries]);
                    // adjustment area of selected frame
                    CompositeFontMetrics fontMetrics = ChartColors.getFontMetrics(color, chartControl.document);
                    color = (fontMetrics.getAscent() + fontMetrics.getDescent())/2;
                    if(cellType == 2 || cellType == 4 || (cellType == 7 && this.getSlot() != 2)){
                        color = (int) (25 * chartControl.getScale());
                    }
                    x += color + 2;
                    width = width - (2 + color) - 2;
                }
                selectRect.setBounds(x, y, width, height);
                AuxHandleSet auxHandle = chartControl.getAuxHandles();
                // keep the selection box inside the client area
                if (selectRect.x + auxHandle.getOffsetX() < 0) {
                    selectRect.x = 3 - auxHandle.getOffsetX();
                }
                if (selectRect.y + auxHandle.getOffsetY() < 0) {
                    selectRect.y = 3 - auxHandle.getOffsetY();
                }
                if (selectRect.x + width + auxHandle.getOffsetX() + 3 > chartControl.getDragMode()) {
                    selectRect.x = chartControl.getDragMode() - width - auxHandle.getOffsetX() - 3;
                }
                if (selectRect.y + height + auxHandle.getOffsetY() + 3 > chartControl.getSnapMode()) {
                    selectRect.y = chartControl.getSnapMode() - height - auxHandle.getOffsetY() - 3;
                }
                ChartAccess.drawSelectionBox(graphic, selectRect);
            }
        }
    }

    /**
     * Paint/draw the series or labels.
     */
    public abstract void drawItem(Graphics graphic, boolean paintSelection, int itemId, float offsetTop, float offsetLeft);

    /**
     * Asks whether the drawing element can be touched. true : the drawing element can be touched; false: the drawing element cannot be touched
     */
    public boolean isHitAt(int seriesID, int dataPointID, double touchPrecision) {
        return false;
    }

    /**
     * Return a hit handle indicating which part of series and labels was hit(mouse location).
     */
    public abstract int hitTest2(int extHit, java.awt.Point point, float offsetTop, float offsetLeft);

    /**
     * Notify the cell renderer of a mouse button press. Optional.
     */
    public boolean handlePress(int itemId, int modifiers) {
        return false;
    }


    /**
     * Reset the fields which depend on the current renderer.
     */
    public void clearState() {
    }

    /**
     * Does the drag event that this control gets from the mouse.
     */
    public void onDrag(int itemId, int modifiers) {
    }

    /**
     * Does the release event that this control gets from the mouse.
     */
    public void onRelease(int itemId, int modifiers) {
    }

    /**
     * Complete initialization of the renderer.
     */
    public void setup(ChartControl control, int kind, int slot) {
        this.chartControl = control;
        this.cellType = kind;
        this.cellStyle = slot;
    }

    /**
     * Set the index of series or data label.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public int getKind() {
        return cellType;
    }

    public int getSlot() {
        return cellStyle;
    }

    /**
     * Pick a coordinate axis to draw the object.
     */
    AxisDescriptor pickAxis(boolean isPrimaryDrawing) {
        boolean isMulti = false;
        int[] series = ChartUtil.getSeriesIds(chartControl.document, chartControl.chartIndex, true);
        // The packed chart attribute's high 16 bits give the fallback axis value used when a
        // series has no value of its own.
        int origin = CommonKit.getPackedAttribute(chartControl.document, chartControl.chartIndex, 196608, 16209) >> 16;
        if (series != null && series.length > 0) {
            int axisValue = CommonKit.findElementAttribute(chartControl.document, chartControl.chartIndex, 655360, series[0], 16243, false);
            // Integer.MAX_VALUE signals that the series attribute was not found; otherwise the
            // axis value is in the high 16 bits, and 7 marks the multi case.
            axisValue = (axisValue == Integer.MAX_VALUE ? origin : axisValue >> 16);
            isMulti = axisValue == 7;
        }
        int[] otherSeries = ChartUtil.getSeriesIds(chartControl.document, chartControl.chartIndex, false);
        // The other group of series is only checked when the first group did not already mark the
        // chart as multi.
        if (!isMulti && otherSeries != null && otherSeries.length > 0) {
            int axisValue = CommonKit.findElementAttribute(chartControl.document, chartControl.chartIndex, 655360, otherSeries[0], 16243, false);
            axisValue = (axisValue == Integer.MAX_VALUE ? origin : axisValue >> 16);
            isMulti = axisValue == 7;
        }
        if (isPrimaryDrawing) {
            AxisDescriptor axisDescriptor = chartControl.getAuxHandles().getPrimaryAxis(1);
            boolean needTwoAxis = axisDescriptor != null && axisDescriptor.isVisible();
            AxisDescriptor axisDescriptor2 = chartControl.getAuxHandles().getPrimaryAxis(0);
            boolean needTopX = axisDescriptor2 != null && axisDescriptor2.isVisible();
            boolean twoAxes = true;
            // Two axes are treated as a pair when origin is not 9 and both or neither of the two
            // axes are visible.
            if (chartControl.getOriginX() != 9 && (needTwoAxis && needTopX || !needTwoAxis && !needTopX)) {
                twoAxes = true;
            } else {
                twoAxes = false;
            }
            if (labelMode == 58) {
                // In mode 58 the alternative axis is chosen only when it is reversed, the pair
                // applies, its partner is not reversed and the chart is not multi; axisDescriptor2
                // must be non-null whenever twoAxes holds with axisDescriptor reversed.
                return (axisDescriptor != null && axisDescriptor.isReversed() && twoAxes && axisDescriptor2.isReversed() == false) && (isMulti == false) ? axisDescriptor : axisDescriptor2;
            }
            if (twoAxes) {
                if ((axisDescriptor != null && (axisDescriptor.isReversed() || axisDescriptor2 != null && axisDescriptor2.isReversed() == false))
                		|| (chartControl.getOriginX() == 3 || chartControl.getOriginX() == 6)
                		|| isMulti){
                    return axisDescriptor;
                }
                return axisDescriptor2;
            } else {
                return axisDescriptor;
            }
        }
        AxisDescriptor axisDescriptor = chartControl.getAuxHandles().getSecondaryAxis(1);
        boolean needLeftX = axisDescriptor != null && axisDescriptor.isVisible();
        AxisDescriptor axisDescriptor2 = chartControl.getAuxHandles().getSecondaryAxis(0);
        boolean needTwoAxis = axisDescriptor2 != null && axisDescriptor2.isVisible();
        boolean twoAxes = true;
        if (chartControl.getOriginX() != 9 && (needLeftX && needTwoAxis || !needLeftX && !needTwoAxis)) {
            twoAxes = true;
        } else {
            twoAxes = false;
        }
        if (labelMode == 58) {
            return (axisDescriptor != null && axisDescriptor.isReversed() && twoAxes && axisDescriptor2.isReversed() == false) && (isMulti == false)? axisDescriptor : axisDescriptor2;
        }
        // Unlike the primary branch, a lone axis, origin 3 or 6, a reversed first axis or a
        // non-reversed second axis all select axisDescriptor.
        if (axisDescriptor != null && (axisDescriptor.isReversed() || (axisDescriptor2 != null && axisDescriptor2.isReversed() == false))
        		|| !twoAxes || chartControl.getOriginX() == 3 || chartControl.getOriginX() == 6
        		|| isMulti) {
            return axisDescriptor;
        }
        return axisDescriptor2;
    }
}
