/*
 * Paints chart series and their data labels, and lets the user select, move and edit those labels
 * in place. refresh() loads the visible series ids (itemIds) and the label mode, after setup() and
 * setIndex() have supplied the control and the index. Subclass layout code then fills labelBounds,
 * indexed by position in itemIds and then by point; the hit tests, highlight drawing, selection
 * moves and buildDataLabels all read it. Incoming handles are usually packed as (series + 1) << 16
 * | (point + 1), while document attribute keys and activeIndex use the 0-based (series << 16) +
 * point form. Label text is assembled by formatCell and buildCellText from chart, series and point
 * attributes read through CommonKit, and startEdit/commitEdit open a text editor over a label and
 * write its text back.
 */
package chart.render;

import app.chart.data.ChartUtil;
import app.doc.util.ChartPartBase;
import app.jalsalio.JalsaLioData;
import emo.chart.control.AuxHandleSet;
import emo.chart.control.AxisDescriptor;
import emo.chart.control.ChartAccess;
import emo.chart.control.ChartControl;
import game.commonkit.CommonKit;
import emo.commonkit.font.CompositeFontMetrics;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import emo.chart.control.ChartControlUtil;
import emo.chart.control.ChartEditState;
import game.commonkit.AttrLookup;
import game.commonkit.ObjectFactory;
import game.commonkit.SheetUtils;
import emo.dialog.texture.TextureFactory;
import emo.doors.AttrTable;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SheetModel2;
import app.chart.common.ChartAttrAccess;
import app.attrs.AttributeSet2;
import app.attrs.CellFormat;
import app.attrs.TextLeaf;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.slide.view.EditMediator;
import constants.ShapeTypeTable;
import app.view.text.caret.CaretState;
import app.geom.render.StyleSettings;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import javax.swing.SwingUtilities;
import app.chart.edit.ChartEditAction;
import app.doc.style.AutofitParameters;
import app.text.run.FillStyle;
import app.attrs.StyleUtil;
import sheet.edit.UndoManager2;
import app.doc.model.TextEvent;
import emo.chart.control.ChartActions;
import emo.chart.control.ChartEditUtil;
import emo.chart.control.ChartHelper;
import game.commonkit.ColorUtil;
import game.commonkit.SheetFormulaUtil;
import emo.commonkit.font.CompositeFont;
import emo.doors.DoorObject;
import app.sheet.ops.SheetSelection;
import emo.system.ValueResolver;
import app.chart.data.BorderEditor;
import app.chart.surface.AxisRenderer;
import app.chart.surface.SurfaceRenderer;
import app.format2.CellStyle2;
import java.awt.geom.Area;
import app.numfmt.CellTextUtil;
import app.numfmt.NumberFormatter;
import java.util.Calendar;
import game.commonkit.CellAttributes3;
import game.commonkit.DlgUtility;
import game.commonkit.PaintModes;
import emo.dialog.texture.TextureGridPanel;
import office.chart.common.ChartProps;
import office.graphics.mono.palette.GrayLevels;
import app.chart.style2.CharacterStyle;
import java.awt.geom.Arc2D;
import java.util.ArrayList;
import java.util.HashMap;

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

    // 剪切标记（弧形裁剪）
    protected boolean[][] clipped;

    /**
     * Set by buildCellText to true when bit 5 of the label flags it receives is set; each call
     * that gets past its cellId check first resets it to false.
     */
    protected boolean pending;
    
    /**
     * The label mode, 58 or 59.
     */
    protected int labelMode = 58;
    
    /**
     * Id of the series whose label hitTest last found under the pointer; it starts at -1 and is
     * only written by hitTest.
     */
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
	
    /**
     * Buffer that measureTextCached fills and returns on every call, so a caller that keeps a size
     * must copy it before the next measurement.
     */
    private int[] cachedPos = new int[2];

    protected int extent;

    /**
     * Left edge of the in-place editor as last placed by updateEditorPosition. 0 means not yet
     * anchored; startEdit restores 0 so that the first placement of a new edit records the
     * editor's own position.
     */
    private int anchorX;

    /**
     * Editor width that goes with anchorX; when the width changes, the editor is re-centred on
     * anchorX + anchorWidth / 2.
     */
    private int anchorWidth;

    /**
     * First editor width seen after startEdit; it stays -1 until updateEditorPosition records it.
     */
    private int baseWidth;

    /**
     * First editor top seen after startEdit; it stays -1 until updateEditorPosition records it.
     */
    private int baseY;

    /**
     * Holds the editor top from the latest updateEditorPosition call; startEdit resets it to 0.
     */
    private int hitPart;
    
    /**
     * buildDataLabels sets this to 1 once any series font index differs from defaultStyle, and
     * keeps it at 1 for later series of the same call even when their index matches.
     */
    private int highlightState = 0;

    /**
     * Font index that buildDataLabels compares with each series' font index to drive
     * highlightState.
     */
    private int defaultStyle = 149;
    protected double factor;
    /**
     * Text object that commitEdit writes back. While it is null, commitEdit only clears the
     * editing flag; getEditTarget falls back to it when the document holds no JalsaLio object for
     * a handle.
     */
    private JalsaLioData jalsaLio;
    private int labelLimit = 149;
   /**
    * Axis whose type, base unit and minimum computeDisplayValues reads, and whose gridlines and
    * line drawLabels paints; clear() drops it.
    */
   protected AxisDescriptor categoryAxis;
   /**
    * When this axis is reversed, adjustBounds subtracts the stored vertical margin instead of
    * applying the usual sign rule.
    */
   protected AxisDescriptor valueAxis;
   protected double threshold = Double.MAX_VALUE;
   /**
    * Per-label float arrays, allocated by initLabelBounds as seriesCount × pointCount rows and
    * emptied element by element in clear().
    */
   protected float[][][] labelShapes;
   /**
    * Allocated and dropped together with labelBounds by initLabelBounds.
    */
   protected boolean[][] labelFlags;
   /**
    * Marks labels whose position came from stored margins. adjustBounds and setAdjustedBounds set
    * entries only when it is non-null, so a layout must allocate it before they run for the marks
    * to be kept.
    */
   protected boolean[][] labelMoved;
   /**
    * Compared with 2 in adjustBounds to pick the row of labelMoved on charts whose originX is 9
    * and originY is positive.
    */
   protected int layoutKind;
   protected double baseValue;
   private int[] coords = new int[2];
   /**
    * Bit 0 is read by isShowValue, bit 1 by isShowPercent, bit 2 by isShowSeriesName and bit 3 by
    * isShowCategory; refresh() consults the first two when it chooses the label mode.
    */
   protected int labelOptions;

	/**
	 * The divisor that buildCellText applies to raw values: a scale of 1000 turns 2500 into 2.5.
	 * At exactly 100, values whose label flags have bit 3 set are left undivided.
	 */
	public void setScale(double scale){
		this.scale = scale;
	}

    /**
     * Initial all information of the cell renderer.
     */
    public void refresh() {
        // Only the series that ChartUtil reports as visible for this renderer's index are kept, in
        // that order; every row index elsewhere in this class is a position in this array.
        itemIds = ChartUtil.getVisibleIds(chartControl.document, chartControl.chartIndex, index);
        // With no series the renderer is marked disabled and returns early, so itemCount and
        // labelMode keep their values from the previous refresh.
        if(itemIds == null || itemIds.length == 0){
            disabled = true;
            return;
        }
        disabled = false;
        // judge label type
        labelMode  = CommonKit.read(chartControl.document, chartControl.chartIndex, 655360, itemIds[0], -180);
        // Attribute -180 of the first series decides the label mode of the whole renderer: only a
        // stored 1 gives mode 58, and any other value, including a missing one, gives 59.
        labelMode = (labelMode == 1) ? 58 : 59;
        // set show type
		int mt = CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, -197);
		// Bits 4 to 7 of this chart-level flag word are tested separately below.
		boolean showSeries = CommonKit.isBitSet(mt, 4);
		boolean showCategory = CommonKit.isBitSet(mt, 5);
		boolean showBubble = CommonKit.isBitSet(mt, 6);
		boolean showKey = CommonKit.isBitSet(mt, 7);
		
		// The kind is carried in the high 16 bits of the first series' element kind.
		int kind = CommonKit.getElementKind(chartControl.document, chartControl.chartIndex, itemIds[0])>>16;
		// Outside kinds 3 and 6, a mode 59 chart is switched to mode 58 when it has bits 4 and 5
		// set, bits 6 and 7 clear, and the value or percent option on. This changes which text
		// tables, flags and axes the later steps use.
		if(kind != 3 && kind != 6 && labelMode == 59){
			if(showSeries && showCategory && !showBubble && !showKey && (isShowPercent() || isShowValue())){
				labelMode = 58;
			}
		}
        itemCount = itemIds.length;
		
		// While a label is being edited, the editor shape is resized to the label's current
		// bounds, shifted by the aux handle offsets, so a new layout keeps the editor over its
		// label.
		if(isEditing()){
			// getEditorBounds takes the handle of the current selection and returns the shared
			// rectangle, which is read at once here.
			Rectangle rect = getEditorBounds(chartControl.getHandleSize());
			float scale = chartControl.getScale();
			activeShape.resetSize(rect.x + chartControl.getAuxHandles().getWidth3(), rect.y + chartControl.getAuxHandles().getHeight2(),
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
		// flipped is independent of isHighlighted(), which asks the document whether the points
		// vary their colours.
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
        // maxX and maxY hold the range minimums, and minX and minY the maximums; the tests below
        // use them in that sense.
        double maxX = clipRange.min;
        double minX = clipRange.max;
        double maxY = b2Range.min;
        double minY = b2Range.max;

        // Double.MAX_VALUE marks a missing value; it is mapped to minDistance, which is also
        // Double.MAX_VALUE unless it has been reassigned.
        x2 = x2 == Double.MAX_VALUE ? minDistance : x2;
        y2 = y2 == Double.MAX_VALUE ? minDistance : y2;

        int interval = 0;
        // Each bit records one way of falling outside: bit 1 above the first range, bit 0 below
        // it, bit 3 above the second range, bit 2 below it. For ranges [0, 10] and [0, 100], the
        // point (5, 120) sets only bit 3, gives 8 and is not visible.
        if (y2 != minDistance && x2 != minDistance) {
            interval = ((x2 > minX ? 1 : 0) << 1 | (x2 < maxX ? 1 : 0) << 0 | (y2 > minY ? 1 : 0) << 3 | (y2 < maxY ? 1 : 0) << 2);
        } else {
            // A missing value forces a non-zero code, so such a point is never visible.
            interval = 1;
        }
        // Only a point inside, or on the edge of, both ranges leaves every bit clear.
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
        // With a missing value nothing is set, so the shared point still holds the location from
        // the previous call; callers must check their inputs or copy the result before the next
        // call.
        if (y2 != minDistance && x2 != minDistance) {
            if (reversed) {
                // When reversed, x comes from the second value on secondaryAxis and y from the
                // first value on primaryAxis.
                int x = secondaryAxis.toPixelOffset(y2, clipToBounds);
                int y = primaryAxis.toPixelOffset(x2, clipToBounds);
                ChartColors.tempPoint.setLocation(x, y);
            } else {
                int x = primaryAxis.toPixelOffset(x2, clipToBounds);
                int y = secondaryAxis.toPixelOffset(y2, clipToBounds);
                ChartColors.tempPoint.setLocation(x, y);
            }
        }
        // The same ChartColors.tempPoint is returned by every call and changed by the next one.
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
        // The high word holds series + 1 and the low word point + 1, so a low word of 0 gives
        // opIndex -1, which means the whole series. For 0x00020003 the series is 1 and the point
        // 2.
        int opIndex = (itemId & 0xFFFF) - 1;
        // labelBounds rows follow itemIds, so the series id is turned into its row; a series not
        // drawn by this renderer yields -1 and nothing is painted.
        int indexOfSeries = indexOfSeries(seriesNo);
        if (indexOfSeries == -1) {
            return;
        }
        // Without a label layout there is nothing to outline.
        if (labelBounds == null) {
            return;
        }
        // draw all data labels of a series
        if (opIndex == -1) {
            // The shared rectangle is overwritten for each label and handed to drawHandles before
            // the next one, so it must not be kept.
            Rectangle selectRect = ChartColors.tempRect;
            AuxHandleSet auxHandle = chartControl.getAuxHandles();
            // Every row has the same length, because initLabelBounds allocates a seriesCount ×
            // pointCount array.
            for (int i = 0; i < labelBounds[0].length; i++) {
                if (labelBounds[indexOfSeries][i] != null) {
                    // offsetTop scales the horizontal values and offsetLeft the vertical ones.
                    int x = (int) (labelBounds[indexOfSeries][i].x * offsetTop);
                    int y = (int) (labelBounds[indexOfSeries][i].y * offsetLeft);
                    int width = (int) (labelBounds[indexOfSeries][i].width * offsetTop);
                    int height = (int) (labelBounds[indexOfSeries][i].height * offsetLeft);

                    int color = 0;
                    // A flagged label has a legend key at its left, so the outline is moved right
                    // past that key. The key width is half the label font's ascent plus descent:
                    // for ascent 12 and descent 4 it is 8, so x grows by 10 and width shrinks by
                    // 12.
                    if (hiddenFlags[indexOfSeries][i]) {
                        color = computeFontSize(itemId, computeRowFontSizeScaled(itemIds[indexOfSeries], false, (offsetTop < offsetLeft) ? offsetTop : offsetLeft), false, (offsetTop < offsetLeft) ? offsetTop : offsetLeft, itemIds[indexOfSeries]);
                        // Adjustment area of selected frame
                        CompositeFontMetrics fontMetrics = ChartColors.getFontMetrics(color, chartControl.document);
                        color = (fontMetrics.getAscent() + fontMetrics.getDescent())/2;
                        // For kinds 2 and 4, and kind 7 outside slot 2, the key has a fixed width
                        // of 25 × the control scale instead.
                        if(cellType == 2 || cellType == 4 || (cellType == 7 && this.getSlot() != 2)){
                            color = (int) (25 * chartControl.getScale());
                        }
                        x += color + 2;
                        width = width - (2 + color) - 2;
                    }
                    // The four checks after this keep the box at least 3 pixels inside the chart's
                    // drawing area once the aux handle offsets are added. The right and bottom
                    // checks run last, so a box wider or taller than the area ends up against the
                    // right or bottom edge.
                    selectRect.setBounds(x, y, width, height);
                    // keep the selection box inside the client area
                    if (selectRect.x + auxHandle.getWidth3() < 0) {
                        selectRect.x = 3 - auxHandle.getWidth3();
                    }
                    if (selectRect.y + auxHandle.getHeight2() < 0) {
                        selectRect.y = 3 - auxHandle.getHeight2();
                    }
                    if (selectRect.x + width + auxHandle.getWidth3() + 3 > chartControl.getWidthPixels()) {
                        selectRect.x = chartControl.getWidthPixels() - width - auxHandle.getWidth3() - 3;
                    }
                    if (selectRect.y + height + auxHandle.getHeight2() + 3 > chartControl.getHeightPixels()) {
                        selectRect.y = chartControl.getHeightPixels() - height - auxHandle.getHeight2() - 3;
                    }
                    ChartAccess.drawHandles(graphic, selectRect);
                }
            }
        } else {
            // activeIndex holds the 0-based (series << 16) + point of the label being edited; no
            // outline is drawn for that label.
            if (indexOfSeries(activeIndex >> 16) == indexOfSeries && (activeIndex & 0xFFFF) == opIndex){
            	return;
            }
            if (indexOfSeries == -1 || opIndex == -1){
            	return;
            }
            // A point without a label has no rectangle and is skipped.
            if (labelBounds[indexOfSeries][opIndex] == null) {
                return;
            } else {
                Rectangle selectRect = ChartColors.tempRect;
                int x = (int) (labelBounds[indexOfSeries][opIndex].x * offsetTop);
                int y = (int) (labelBounds[indexOfSeries][opIndex].y * offsetLeft);
                int width = (int) (labelBounds[indexOfSeries][opIndex].width * offsetTop);
                int height = (int) (labelBounds[indexOfSeries][opIndex].height * offsetLeft);
                int color = 0;
                // The same key adjustment as in the whole-series case is applied to this single
                // label.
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
                // Clamped with the same 3-pixel margins as the whole-series outline.
                AuxHandleSet auxHandle = chartControl.getAuxHandles();
                // keep the selection box inside the client area
                if (selectRect.x + auxHandle.getWidth3() < 0) {
                    selectRect.x = 3 - auxHandle.getWidth3();
                }
                if (selectRect.y + auxHandle.getHeight2() < 0) {
                    selectRect.y = 3 - auxHandle.getHeight2();
                }
                if (selectRect.x + width + auxHandle.getWidth3() + 3 > chartControl.getWidthPixels()) {
                    selectRect.x = chartControl.getWidthPixels() - width - auxHandle.getWidth3() - 3;
                }
                if (selectRect.y + height + auxHandle.getHeight2() + 3 > chartControl.getHeightPixels()) {
                    selectRect.y = chartControl.getHeightPixels() - height - auxHandle.getHeight2() - 3;
                }
                ChartAccess.drawHandles(graphic, selectRect);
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
        // isMulti becomes true when the first series of either filtered group has an axis value
        // whose high word is 7. Such charts get descriptor 1 in the non-58 paths and descriptor 0
        // in mode 58.
        boolean isMulti = false;
        int[] series = ChartUtil.getItemIdsFiltered(chartControl.document, chartControl.chartIndex, true);
        // Chart-level fallback, used when a series stores no value of attribute 16243; only its
        // high 16 bits are kept.
        int origin = CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, 16209) >> 16;
        if (series != null && series.length > 0) {
            int axisValue = CommonKit.getItemAttr(chartControl.document, chartControl.chartIndex, 655360, series[0], 16243, false);
            // Integer.MAX_VALUE marks a missing series value.
            axisValue = (axisValue == Integer.MAX_VALUE ? origin : axisValue >> 16);
            isMulti = axisValue == 7;
        }
        int[] otherSeries = ChartUtil.getItemIdsFiltered(chartControl.document, chartControl.chartIndex, false);
        // The second group is consulted only when the first one did not already make the chart
        // multi.
        if (!isMulti && otherSeries != null && otherSeries.length > 0) {
            int axisValue = CommonKit.getItemAttr(chartControl.document, chartControl.chartIndex, 655360, otherSeries[0], 16243, false);
            axisValue = (axisValue == Integer.MAX_VALUE ? origin : axisValue >> 16);
            isMulti = axisValue == 7;
        }
        if (isPrimaryDrawing) {
            // Descriptors 1 and 0 are the two primary axes; each counts as present only when it
            // exists and is visible.
            AxisDescriptor axisDescriptor = chartControl.getAuxHandles().getPrimaryAxis(1);
            boolean needTwoAxis = axisDescriptor != null && axisDescriptor.isVisible();
            AxisDescriptor axisDescriptor2 = chartControl.getAuxHandles().getPrimaryAxis(0);
            boolean needTopX = axisDescriptor2 != null && axisDescriptor2.isVisible();
            boolean twoAxes = true;
            // twoAxes holds when originX is not 9 and both axes are visible or both hidden; a
            // single visible axis, or originX 9, clears it.
            if (chartControl.getOriginX() != 9 && (needTwoAxis && needTopX || !needTwoAxis && !needTopX)) {
                twoAxes = true;
            } else {
                twoAxes = false;
            }
            // In mode 58, descriptor 1 is chosen only when it is reversed, twoAxes holds,
            // descriptor 0 is not reversed and the chart is not multi; every other case returns
            // descriptor 0.
            if (labelMode == 58) {
                return (axisDescriptor != null && axisDescriptor.isReversed() && twoAxes && axisDescriptor2.isReversed() == false) && (isMulti == false) ? axisDescriptor : axisDescriptor2;
            }
            // With two axes, descriptor 1 wins when it exists and is reversed, or exists while
            // descriptor 0 is present and not reversed. It also wins when originX is 3 or 6, or
            // when the chart is multi.
            if (twoAxes) {
                if ((axisDescriptor != null && (axisDescriptor.isReversed() || axisDescriptor2 != null && axisDescriptor2.isReversed() == false))
                		|| (chartControl.getOriginX() == 3 || chartControl.getOriginX() == 6)
                		|| isMulti){
                    return axisDescriptor;
                }
                return axisDescriptor2;
            } else {
                // With a single visible axis, descriptor 1 is returned, which may be null.
                return axisDescriptor;
            }
        }
        // The secondary branch repeats the same choice on the secondary axes, except that a
        // missing twoAxes also selects descriptor 1 in the final test.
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
        if (axisDescriptor != null && (axisDescriptor.isReversed() || (axisDescriptor2 != null && axisDescriptor2.isReversed() == false))
        		|| !twoAxes || chartControl.getOriginX() == 3 || chartControl.getOriginX() == 6
        		|| isMulti) {
            return axisDescriptor;
        }
        return axisDescriptor2;
    }

    /**
     * Draws one legend key into the box x, y, w, h. Kinds 2 (slot other than 6), 4 and 7 (slot
     * other than 2) get a line with an optional marker; the other kinds get a filled rectangle or
     * ellipse with a border. fillPattern carries the series in its high 16 bits and the point in
     * its low 16 bits, and the line, marker, fill and border settings are looked up from it. They
     * fall back to outlineColor, normalColor and fillColor when unset. offsetX/Y and spanX/Y give
     * the key box before scaleX/Y are applied.
     */
    protected void paintCell(Graphics g, int x, int y, int w, int h, int outlineColor, int fillColor, int normalColor, 
    		int fillPattern, boolean scaleSwitch, int highlightMode, int startIndex, int count, int array, int foreColor, int drawMode,
    		boolean printerMode, float offsetX, float offsetY, float spanX, float spanY, float scaleX, float scaleY) {
    	if (this.cellType == 2 && this.cellStyle != 6 || this.cellType == 4 
    			|| this.cellType == 7 && this.cellStyle != 2) {
    		// Attribute 30 gives the marker settings index; -1 means unset and the caller's
    		// outlineColor is used.
    		int lineCode = CommonKit.getStyleRef(this.chartControl.document, this.chartControl.chartIndex, 
    				327680, fillPattern, 30);
    		if (lineCode == -1) {
    			lineCode = outlineColor;
    		}

    		// Attribute 74 gives the line settings index, defaulting to normalColor.
    		int lineWidth = CommonKit.getStyleRef(this.chartControl.document, this.chartControl.chartIndex, 
    				327680, fillPattern, 74);
    		if (lineWidth == -1) {
    			lineWidth = normalColor;
    		}

    		// lineType both offsets and sizes the marker drawn below; an unset value gives 2.
    		int lineType = CommonKit.getStyleValue(this.chartControl.document, 
    				268435487, lineWidth, 
    				-153);
    		if (lineType == -1) {
    			lineType = 2;
    		}

    		// selected stays true for kind 7. For kinds 2 and 4, AttrLookup decides whether the
    		// chart-level entry for the series' label mode is present, and only then is the line
    		// drawn.
    		boolean selected = true;
    		
			if (this.cellType != 7) {
				int filter = CommonKit.getStyleRef(this.chartControl.document, this.chartControl.chartIndex, 
	    				655360, fillPattern >> 16,
	    				-180) == 1 ? 58 : 59;

	    		selected = AttrLookup.isPresent(AttrLookup.getCode(
	    				this.chartControl.document, 
	    				this.chartControl.chartIndex, 
	    				196608, 
	    				filter, 
	    				-124), 0);
			}


    		// For both values, below 1 draws the default line or marker, above 1 draws the stored
    		// style, and exactly 1 draws nothing, as the branches below treat them.
    		int edge1Style = CommonKit.getStyleValue(this.chartControl.document, 
    				268435487, lineWidth, 
    				-155);
			int edge2Style = CommonKit.getStyleValue(this.chartControl.document, 
					268435490, lineCode, 
					-163);
    		
			// Without a highlight index, lineMode switches to 2 unless the marker style is 1 or
			// the effective line style is 2.
			int lineMode = highlightMode;
			if (highlightMode == SheetUtils.NO_INDEX) {
				int edgeStyle = edge1Style;
			    // edgeStyle only feeds the lineMode test; kind 4 slot 0 with an automatic line
			    // counts as style 1 there.
			    if (edge1Style < 1 && this.cellType == 4 
			    		&& this.cellStyle == 0) {
			    	edgeStyle = 1;
			    }
				
			    // These kind and slot combinations get marker style 1 when the line is automatic.
			    // The change also holds for the marker tests further down, so neither marker
			    // branch draws for them.
			    if (edge1Style < 1 && (this.cellType == 4 
			    		&& (this.cellStyle == 2 || this.cellStyle == 4) 
			    		|| this.cellType == 2 
			    		&& (this.cellStyle == 0 
			    				|| this.cellStyle == 1 
			    				|| this.cellStyle == 2))) {
			    	edge2Style = 1;
			    }

		    	if (edge2Style != 1 && edgeStyle != 2) {
					lineMode = 2;
				}
			}
			
			Graphics2D b = (Graphics2D) g;
			float s = 1;
			boolean bScale = false;
			// When UIConstants.OS is not 1 and scaleSwitch is set, the graphics is scaled by 1 / s
			// with s = 72 / EditorHelper.defaultSize[0]. Coordinates are multiplied by s, so every
			// point lands where it would have without the adjustment.
			if (scaleSwitch && UIConstants.OS != 1) {
				s = 72.0F / EditorHelper.defaultSize[0];
				bScale = true;
				
			}
			// The adjustment is applied to the line only when ChartColors.needsScaling agrees for
			// this line index.
			boolean buscale = ChartColors.needsScaling(this.chartControl.document, lineWidth, bScale);
			float newScaleX = scaleX;
			float newScaleY = scaleY;
    		if (buscale) {
                b.scale(1 / s, 1 / s);
    			newScaleX = scaleX * s;
    			newScaleY = scaleY * s;
    		}
    		
    		
    		// The key line is horizontal, at offsetY, from offsetX to offsetX + spanX.
    		if (edge1Style < 1 
    				&& !(this.cellType == 4 && this.cellStyle == 0) && selected) {
    			ChartColors.drawLine(fillPattern >> 16, g, (int) (newScaleX * offsetX), 
						(int) (newScaleY * offsetY), 
						(int) (newScaleX * (offsetX + spanX)), 
						(int) (newScaleY * offsetY), lineMode, 
						startIndex, count, array, foreColor, drawMode, this.chartControl.getScale(), 
						this.chartControl.getOriginX());
    		} else if (edge1Style > 1 && selected) {
    			ChartColors.drawStyledLine(true, this.chartControl.document, 
    					fillPattern >> 16, lineWidth, g, 
						(int) (newScaleX * offsetX), 
						(int) (newScaleY * offsetY), 
						(int) (newScaleX * (offsetX + spanX)), 
						(int) (newScaleY * offsetY), -1.0F, -1, null, -1, 
						scaleSwitch, lineMode, startIndex, count, array, foreColor, 
                        newScaleX);
    		}
    		
    		// The transform is restored before the marker is drawn; the marker helpers receive the
    		// chart scale rather than this adjustment.
    		if (buscale) {
    			b.scale(s, s);
    		}
    		
    		// markerTest lists kind and slot combinations that get the default marker with an
    		// automatic marker style, even where the next test would exclude them; with an
    		// automatic style, kind 9 always qualifies.
    		boolean markerTest = edge2Style < 1 
    				&& (this.cellType == 2 
    						&& (edge2Style == 0 && this.cellStyle < 3 
    								|| this.cellStyle >= 3) 
    						|| this.cellType == 4 
    						&& (this.cellStyle == 0 
    								|| this.cellStyle == 1 
    								|| this.cellStyle == 3 
    								|| edge2Style == 0 
    						&& (this.cellStyle == 2 
    								|| this.cellStyle == 4)) 
    						|| this.cellType == 7 
    						&& this.cellStyle == 1
    						|| this.cellType == 9);
    		// The default marker is drawn for an automatic marker style outside the listed kind
    		// and slot combinations, or when markerTest holds. It is placed lineType left of x + w
    		// / 2 and lineType below y.
    		if (edge2Style < 1 
    				&& !(this.cellType == 2 
    						&& (this.cellStyle == 0 
    								|| this.cellStyle == 1 
    								|| this.cellStyle == 2)) 
    				&& !(this.cellType == 4 
    				&& (this.cellStyle == 2 || this.cellStyle == 4)) 
    				&& !(this.cellType == 7 
    						&& (this.cellStyle == 0 
    								|| this.cellStyle == 2)) 
    														|| markerTest) {
    			ChartColors.drawMarker(this.chartControl.document, 
    					fillPattern >> 16, lineCode, g, 
    					x + w / 2 - lineType, 
    					y + lineType, lineType, 
    					this.chartControl.getScale(), highlightMode, startIndex, count, array, 
    					foreColor, drawMode, true);
    		} else if (edge2Style > 1 
    				|| edge2Style == 0 
    						&& this.cellType == 2 && this.cellStyle == 0) {
    			// An explicit marker style, or style 0 on kind 2 slot 0, gets the styled marker at
    			// the key's horizontal centre.
    			ChartColors.drawStyledMarker(this.chartControl.document, fillPattern 
    					>> 16, lineCode, g, 
    					x + w / 2, y, true, lineType, this.chartControl.getScale(), highlightMode, 
    					startIndex, count, array, foreColor, drawMode);
    		}
    	} else {
    		// Fill branch: when scaleSwitch applies, the whole fill is drawn under the adjusted
    		// transform, without the needsScaling check used for lines.
    		Graphics2D b = (Graphics2D) g;
			float s = 1;
			boolean bScale = false;
			if (scaleSwitch && UIConstants.OS != 1) {
				s = 72.0F / EditorHelper.defaultSize[0];
				bScale = true;
				
			}
			float newScaleX = scaleX;
			float newScaleY = scaleY;
			if (bScale) {
				b.scale(1 / s, 1 / s);
				newScaleX = scaleX * s;
    			newScaleY = scaleY * s;
			}

    		// Attribute 68 gives the fill index; kind 5 always uses the caller's fillColor
    		// instead.
    		int v1 = CommonKit.getStyleRef(this.chartControl.document, this.chartControl.chartIndex, 
    				327680, fillPattern, 68);
    		
    		int shapecode;
    		
    		if (this.cellType == 5) {
    			shapecode = fillColor;
    		} else {
    			shapecode = v1 == -1 ? fillColor : v1;
    		}
    		
    		// Kinds 3 and 6 take their default pattern from the point number in the low 16 bits;
    		// the other kinds use the series number in the high 16 bits.
    		if (this.cellType == 3 || this.cellType == 6) {
    			if (shapecode == -1) {
    				// idx % 19 selects one of 19 palette entries, so number 19 reuses the entry of
    				// number 0.
    				int idx = fillPattern & 0xffff;
    				
    				Paint fillPaint;
    				
    				if (highlightMode == SheetUtils.NO_INDEX) {
    					// In printer mode, entry 0 is white and entry 18 black; on screen, entry 0
    					// is black and entry 1 white. The rest are black and white textures from
    					// the ShapeTypeTable palettes.
    					if (printerMode) {
    						if (idx % 19 == 0) {
    							fillPaint = Color.WHITE;
    						} else if (idx % 19 == 18) {
    							fillPaint = Color.BLACK;
    						} else {
    							fillPaint = TextureFactory.texturePaint(ShapeTypeTable.texturePalette[idx % 19], Color.black, 
    									Color.WHITE);
    						}
    					} else {
    						if (idx % 19 == 0) {
    							fillPaint = Color.BLACK;
    						} else if (idx % 19 == 1) {
    							fillPaint = Color.WHITE;
    						} else {
    							fillPaint = TextureFactory.texturePaint(ShapeTypeTable.patternIds[idx % 19], Color.black, 
        								Color.WHITE);
    						}
    					}
    				} else {
    					// With a highlight index the fill uses a series colour. Kind 6 uses the
    					// point number when points vary their colours and the series number
    					// otherwise; kind 3 uses the point number or 0.
    					if (this.cellType == 6) {
    						idx = isHighlighted() ? idx : fillPattern >> 16;
    					} else {
    						idx = isHighlighted() ? idx : 0;
    					}
    					fillPaint = BitFields.getSeriesFill(drawMode, 
    		                    (Color) ChartColors.getSeriesColor(idx, startIndex, count, array, foreColor), 
    		                    new Rectangle((int) (newScaleX * offsetX), 
    		                    		(int) (newScaleY * offsetY), 
    		                    		(int) (newScaleX * spanX), 
    		                    		(int) (newScaleY * spanY)), printerMode, this.cellType == 1);
    		            
    				}

    				ChartColors.fillArea(idx, g, newScaleX * offsetX, newScaleY * offsetY,
						newScaleX * spanX, newScaleY * spanY, -1, fillPaint, highlightMode);
    			} else {
    				// A stored fill index is drawn as a texture through fillTexture instead of a
    				// palette or series fill.
    				ChartColors.fillTexture(this.chartControl.document, fillPattern & 0xffff, shapecode, g, 
    						newScaleX * offsetX, newScaleY * offsetY, 
    						newScaleX * spanX, newScaleY * spanY, 
    						-1, scaleSwitch, highlightMode, 
    						printerMode, false, this.cellType == 10 || this.cellType == 11,
    						startIndex, count, array, foreColor, null);
    			}
    		} else {
    			// Kind 8 keys are drawn as an ellipse that fills the key box.
    			if (this.cellType == 8) {
    			
    				// ChartColors.ellipse is a shared instance that is reset with setFrame before
    				// each use, so it must not be held across calls.
    				Ellipse2D el = ChartColors.ellipse;
    				el.setFrame(newScaleX * offsetX, newScaleY * offsetY, 
    						newScaleX * spanX, newScaleY * spanY);
    				// Without a stored fill index the ellipse gets the default series fill.
    				if (shapecode == -1) {
    					ChartColors.paintDefaultFill(fillPattern >> 16, g, el, 
    							highlightMode, startIndex, count, array, foreColor, drawMode, scaleSwitch);
    				} else {
    					ChartColors.paintFill(this.chartControl.document, fillPattern >> 16, 
    							shapecode, g, el, null, null, -1, scaleSwitch, 
    							highlightMode, startIndex, count, array, foreColor);
    				}
    			} else if (shapecode == -1) {
    				Paint fillPaint;
    				// Outside kinds 3 and 6 the default palette is indexed by the series number.
    				int tmp = fillPattern >> 16;
					if (highlightMode == SheetUtils.NO_INDEX) {

    					if (printerMode) {
    						if (tmp % 19 == 0) {
    							fillPaint = Color.WHITE;
    						} else if (tmp % 19 == 18) {
                                fillPaint = Color.BLACK;
                            } else {
                                fillPaint = TextureFactory.texturePaint(ShapeTypeTable.texturePalette[tmp % 19], Color.black, 
										Color.WHITE);
                            }
    					} else {
                            if (tmp % 19 == 0) {
								fillPaint = Color.BLACK;
    						} else if (tmp % 19 == 1) {
                                fillPaint = Color.WHITE;
    						} else {
    							fillPaint = TextureFactory.texturePaint(ShapeTypeTable.patternIds[tmp % 19], Color.black, 
        								Color.WHITE);
    						}
    					}
					} else {
	                    // The colour index is the point number when points vary their colours and
	                    // that number is positive, 0 when it is 0, and the series number
	                    // otherwise.
	                    fillPaint = BitFields.getSeriesFill(drawMode, 
	                    		(Color) ChartColors.getSeriesColor(isHighlighted() ? 
	                    				(fillPattern & 0xffff) > 0 
	                    					? (fillPattern & 0xffff) 
	                    							: 0 : tmp,
	                    						startIndex, count, array, foreColor), 
	                    						new Rectangle((int) (newScaleX * offsetX), 
	                    								(int) (newScaleY * offsetY), 
	                    								(int) (newScaleX * spanX), 
	                    								(int) (newScaleY * spanY)), 
	                    								printerMode, this.cellType == 1);
                    }
					ChartColors.fillArea(fillPattern >> 16, g, newScaleX * offsetX, 
							newScaleY * offsetY, 
							newScaleX * spanX, newScaleY * spanY, -1, fillPaint, highlightMode);
    			
    			} else {
					ChartColors.fillTexture(this.chartControl.document, fillPattern >> 16, 
							shapecode, g, newScaleX * offsetX, newScaleY * offsetY, 
							newScaleX * spanX, newScaleY * spanY, -1, scaleSwitch, 
							highlightMode, printerMode, false, this.cellType == 10 || this.cellType == 11,
							startIndex, count, array, 
							foreColor, null);
    			
				}
    			
    		}
    		
    		// Restores the transform before the border, which applies its own adjustment below.
    		if (bScale) {
    			b.scale(s, s);
    			
    		}
    		
    		
    		// Border settings index from attribute 74, with normalColor as the fallback; kind 5
    		// always uses normalColor.
    		int v2 = CommonKit.getStyleRef(this.chartControl.document, this.chartControl.chartIndex, 
    				327680, fillPattern, 74);
    		int lineCode;
    		
    		if (this.cellType == 5) {
    			lineCode = normalColor;
    		} else {
    			lineCode = v2 == -1 ? normalColor : v2;
    		}
    		
    		int lineType = CommonKit.getStyleValue(this.chartControl.document, 
    				268435487, lineCode, 
    				-155);
    		
    		// A -155 value below 1 draws an automatic border in the series colour; exactly 1 draws
    		// none; above 1 draws the stored style.
    		if (lineType < 1) {
    			// getBorderColor may return null, and then no border is drawn.
    			Color color = BitFields.getBorderColor(drawMode, 
                        ChartColors.getSeriesColor(fillPattern >> 16, startIndex, 
                        		count, array, foreColor), printerMode);
    			if (color != null) {
    				if (this.cellType == 8) {
    					Ellipse2D el = ChartColors.ellipse;
						// The automatic border uses the unadjusted scale factors, since the
						// transform has already been restored.
						el.setFrame(scaleX * offsetX, scaleY * offsetY, 
								scaleX * spanX, scaleY * spanY);
    					ChartColors.drawShadedOutline(g, el, this.chartControl.getScale(), 
                                highlightMode, drawMode, color, 1, 0);
    				} else {
    					ChartColors.drawThemedBorder(true, g, scaleX * offsetX, 
                                scaleY * offsetY, 
                                scaleX * spanX, scaleY * spanY, scaleSwitch, 
                                this.chartControl.getScale(), highlightMode, color, 1.0F, 0);
    				}
    			}
			} else if (lineType > 1) {
    			// The styled border is adjusted again only when needsScaling agrees for the border
    			// index, and the transform is restored right after it.
    			boolean mScale = ChartColors.needsScaling(this.chartControl.document, lineCode, bScale);
    			float newScaleX2 = scaleX;
     			float newScaleY2 = scaleY;
    			if (mScale) {
    				b.scale(1 / s, 1 / s);
    				newScaleX2 = scaleX * s;
     				newScaleY2 = scaleY * s;
    			}
    			
				if (this.cellType == 8) {
					Ellipse2D el = ChartColors.ellipse;
    				el.setFrame(newScaleX2 * offsetX, 
    						newScaleY2 * offsetY, 
    						newScaleX2 * spanX, newScaleY2 * spanY);
    				ChartColors.drawStyledOutline(this.chartControl.document, 
    						lineCode, g, el, scaleSwitch, 
                            highlightMode, newScaleX2);
    			} else {
    				ChartColors.drawBorder(true, this.chartControl.document, 
							-8, lineCode, g, 
                            newScaleX2 * offsetX, 
                            newScaleY2 * offsetY, 
                            newScaleX2 * spanX, newScaleY2 * spanY, 
                            -1.0F, -1, null, -1, scaleSwitch, highlightMode, newScaleX2);
    			}
    			
    			if (mScale) {
    				b.scale(s, s);
    			}
    		}
    	}
    }

    /**
     * Collects the attributes of the editor view's cell format, filtered by flags, into a new set;
     * startEdit and buildDataLabels pass 1 when the text is vertical.
     */
    protected AttributeSet2 createBinding(TextEditor comp, 
    		int flags) {
		CellFormat p = comp.getView().getCellFormat();
		AttributeSet2 attris = new AttributeSet2();
		p.collectAttributes(attris, flags);
		return attris;
	}

    /**
     * Looks up attribute 26 with pointNo as a point key and, if that is absent, with seriesNo as a
     * series key; -1 means neither is set. Negative inputs give -1 without a lookup.
     */
    protected int findIndex(int seriesNo, int pointNo) {

    	if (seriesNo < 0 || pointNo < 0) {
    		return -1;
    	}
    	
    	int idx = CommonKit.getStyleRef(this.chartControl.document, 
    			this.chartControl.chartIndex, 
    			327680, pointNo, 
    			26);
    	if (idx == -1) {
            idx = CommonKit.getStyleRef(this.chartControl.document, 
                    this.chartControl.chartIndex, 
                    655360, seriesNo, 
                    26);
        }
		
        return idx;
    }

    /**
     * Opens the in-place text editor over the label of idx, a 1-based packed handle. The text
     * comes from the document's stored label object, or from formatCell when there is none. The
     * editor shape is given the label's alignment, direction and bounds, receives the triggering
     * mouse event and a caret, and the toolbars are refreshed. Any exception ends the method
     * without a report.
     */
    public void startEdit(MouseEvent e, int idx) {
    	int seriesNo = (idx >> 16) - 1;
		int pointNo = (idx & 0xffff) - 1;
		// pos is the 0-based attribute key; it is computed before the -1 check but used only after
		// it.
		int pos = (seriesNo << 16) + pointNo;
		if (seriesNo == -1 || pointNo == -1) {
			return;
		}
		
		try {
            // Resets the anchor and base values so that the next updateEditorPosition re-anchors
            // on the new editor.
            this.anchorX = 0;
            this.baseWidth = -1;
            this.baseY = -1;
            this.hitPart = 0;
			
			int i = this.indexOfSeries(seriesNo);

			this.editing = true;

			Rectangle fr = getEditorBounds(idx);
    		
    		// A label object stored at pos takes precedence over formatted text.
    		AttrTable value = ChartAttrAccess.findDoorObject(
    				this.chartControl.document, this.chartControl.chartIndex, 
    				327680, pos);
			
			// Without a stored object, the text formatCell produces for this row and point is
			// wrapped in a new TextLeaf; a null text ends the setup here.
			if (value == null) {
				String txt1 = formatCell(i, pointNo);
				if (txt1 == null) {
					return;
				}

				value = new TextLeaf(
    					AttrLookup.getTextTable(this.chartControl.document), txt1.toCharArray(), 
                        this.chartControl.document);
			}

			ObjectMediatorHub chart = null;
			if (this.chartControl.isDrawingLayer()) {
				chart = this.chartControl.getSurface().getMediatorHub();
			}
			// The editor shape is created reflectively through ObjectFactory; its editor is the
			// component configured by the rest of this method.
			activeShape = (JalsaLioData) ObjectFactory.newInstanceWithArgs("g.a9.c.ah",
               		 this.chartControl.document, 19);
  			TextEditor editor = activeShape.getEditor();

 			// The text is laid out within a fifth of the chart width and half its height.
 			int width = this.chartControl.getWidthPixels()/5;
			int height = this.chartControl.getHeightPixels()/2;
			float scale = this.chartControl.getScale();
 				
			// For anything other than a TextLeaf (type 4325376), the JalsaLio content is copied
			// into the editor shape. A TextLeaf is first bound to the cell format of its key and
			// then applied.
			if (value == null || value.getDoorsObjectType() != 4325376) {
 				if (value != null) {
					activeShape.setText(((JalsaLioData) value).getContent(), 
                            width, height, 0.0);
				}
			} else {
 				TextLeaf entry = (TextLeaf) value;
 				entry.bindCell(this.getCellFormatIndex(pos, -1, true), 
                        this.chartControl.document);
 				activeShape.applyLeafAt(entry,width, height, 0.0);
 			}

			// The editor always shows the text unrotated, whatever rotation the label has.
			if ((StyleSettings) activeShape.getStyle() != null) {
    			((StyleSettings) activeShape.getStyle()).setRotation(0.0);
    		}
				
			// Vertical text receives the vertical attribute binding; other text is set to mode 0.
			if (isVerticalText(pos)) {
				activeShape.setEditorBinding(createBinding(editor, 1));
			} else {
				activeShape.setMode(0);
			}

			// The alignment comes from createAlignment, which takes the rotation into account.
			activeShape.setLabelLayout(createAlignment(editor, pos));
  			// A JalsaLio object (type 3670016) is also aligned to the same width and height
  			// limits.
  			if (value != null && value.getDoorsObjectType() == 3670016) {
  				activeShape.setAlign(width, height);
  			}
				
  			// The editor opens at the label bounds shifted by the aux handle insets, with 6 extra
  			// pixels on the left.
  			activeShape.beginEdit(this.chartControl, 
					fr.x + this.chartControl.getAuxHandles().getInsetLeft() + 6, 
					fr.y + this.chartControl.getAuxHandles().getInsetTop(), fr.width, fr.height, 0.0, 
					scale);
  			// The mouse event that started the edit is converted to the editor's coordinates and
  			// dispatched to it, so the editor handles the same click.
  			if (e != null) {
  				final MouseEvent mouseEvent = SwingUtilities.convertMouseEvent(this.chartControl, e, editor);
				editor.dispatchEvent(mouseEvent);
  			}
  			// The background comes from the fill index that getTitleFontSize returns for this key.
  			editor.setBackground(ChartControlUtil.getCellColor(this.chartControl.document, getTitleFontSize(pos)));
 			// With a mediator hub the editor is passed on through call 35; otherwise an
 			// EditMediator lends its caret state to both the editor and its view.
 			if (chart != null) {
				chart.invoke(35, editor);
			} else {
				IShapeMediator mediator = this.chartControl.getSurface().getShapeMediator();
				if (mediator instanceof EditMediator) {
					CaretState state = ((EditMediator) mediator).getCaretState();
					editor.setCaret(state);
					editor.getView().setCaretState(state);
				}
			}

			// Places the editor and records the anchor values reset above.
			updateEditorPosition(null);
			// Same 0-based packed form as pos; drawHighlight and buildDataLabels skip this label
			// while it is set.
			this.activeIndex = ( seriesNo << 16) + pointNo;
 			this.chartControl.getSurface().getToolbar().update();
			this.chartControl.repaint();

			// isNormal needs a hub with no selected shapes, no active sheet editing and an
			// unlocked control; then the format bar items are reset one by one, otherwise the
			// command set is refreshed.
			boolean isNormal = false;

			if (chart != null && ((IShapeMediator)chart.invoke(21, null)).getSelectedObjects() == null
					&& (chart.invoke(11, null) == null 
							|| !((SheetModel2) chart.invoke(11, null)).isEditing()) && !this.chartControl.isLocked()) {
				isNormal = true;
			}

			if (isNormal) {
				ChartEditState.resetState(this.chartControl.getSurface());

				this.chartControl.getSurface().getFormatBar().setItemValue(20, -9);
				this.chartControl.getSurface().getFormatBar().setItemValue(21, -9);
				this.chartControl.getSurface().getFormatBar().setItemValue(22, -9);
				this.chartControl.getSurface().getFormatBar().setItemState(162, 8);
				this.chartControl.getSurface().getFormatBar().setItemState(169, 8);
				this.chartControl.getSurface().getFormatBar().setItemState(286, 8);
				this.chartControl.getSurface().getFormatBar().setItemState(285, 8);
				ChartControlUtil.refresh(this.chartControl.getSurface());
			} else {
				this.chartControl.getSurface().getCommands().refresh(4);
			}
 
        } catch (Exception e1) {

        }
    }

    /**
     * Selecting a label commits any edit in progress, with focus handling.
     */
    public void select(int pos) {
        commitEdit(pos, true);
    }

    /**
     * Ends the edit of the label in cell, a 1-based packed handle, and writes its text back. Rich
     * text with content updates the stored font size and object. Rich text that is empty or a lone
     * newline stores the empty leaf and leaves edit mode. Empty plain text clears the label's
     * custom text; otherwise the JalsaLio object is stored when it reports a refresh. Then the
     * undo stack is cleared, the chart is marked modified and refreshed, and a transaction is
     * recorded when isRefreshNeeded was true. Exceptions end the method without a report.
     */
    public void commitEdit(int cell, boolean setFocus) {
        SheetSelection cep = this.chartControl.document.getBinder().getSelection();
        // The edit action is created before this method changes any attribute.
        ChartEditAction chartEditAction = ChartActions.createEditAction(this.chartControl);
        int l = 327680;
        // the handle holds the 1-based series number in its high 16 bits and the 1-based item number in its low 16 bits
        int slotId = (cell >> 16) - 1;
        // For cell 0x00030005, slotId is 2 and objId 0x00020004.
        int objId = ((cell & 0xFFFF) - 1) + (slotId << 16);
        // Editing is cleared before the null check, so the renderer leaves edit mode even when
        // there is no JalsaLio target.
        this.editing = false;
        if (this.jalsaLio == null) {
            return;
        }
        try {
            // The editor commits before the JalsaLio is read, so the reads below see the committed
            // text.
            TextEditor mediaPart = this.jalsaLio.getEditor();
            mediaPart.commit();
            mediaPart.removePreviewListener(this);
            this.jalsaLio.stopEdit(this.chartControl);
            boolean isRichText = this.jalsaLio.isRichText();
            // c is captured now and later decides whether a transaction is recorded.
            boolean c = this.jalsaLio.isRefreshNeeded();
            if (isRichText) {
                TextLeaf tl = (TextLeaf) this.jalsaLio.getContent();
                char[] array = tl.getChars();
                // Content counts as present unless the array is empty or holds a single newline.
                if (array != null && array.length != 0 && (array.length != 1 || array[0] != '\n')) {
                    if (setFocus) {
                        ChartEditUtil.showElementName(this.chartControl.getSurface(), this.chartControl, ChartEditUtil.getElementName(this.chartControl, this.chartControl.getFillMode(), this.chartControl.getHandleSize()));
                    }
                    //\u8bbe\u7f6e\u5b57\u4f53\u5927\u5c0f
                    int tlfontHeight = tl.getFontHeight();
                    // The font height is written only when it differs from the stored height; at a
                    // zoom other than 1 it is first converted back through styleIndex.
                    if (tlfontHeight != this.getFontHeight(objId, -1, true)) {
                        if (this.chartControl.getZoomScale() != 1.0f) {
                            tlfontHeight = ChartAccess.styleIndex(this.chartControl, this.chartControl.getZoomScale(), tlfontHeight);
                        }
                        CommonKit.setStyleAttr(this.chartControl.document, this.chartControl.chartIndex, l, objId, 10, tlfontHeight);
                    }
                    if (this.jalsaLio.isRefreshNeeded()) {
                        // The drawing layer receives the bare TextLeaf content, while other hosts
                        // receive the whole JalsaLio object.
                        if (!this.chartControl.isDrawingLayer()) {
                            app.chart.data.BinderImpl.setObjectValue(this.chartControl.document, this.chartControl.chartIndex, l, objId, this.jalsaLio);
                        }
                        else {
                            app.chart.data.BinderImpl.setObjectValue(this.chartControl.document, this.chartControl.chartIndex, l, objId, (TextLeaf) this.jalsaLio.getContent());
                        }
                    }
                }
                else {
                    //\u8bbe\u7f6e\u6587\u672c
                    app.chart.data.BinderImpl.setObjectValue(this.chartControl.document, this.chartControl.chartIndex, l, objId, tl);
                    // After the empty leaf is stored, the editor is cleared and the chart
                    // refreshed; with setFocus the control also leaves edit mode and the status
                    // text is cleared.
                    ChartEditUtil.clearEditor(this.chartControl.getSurface(), this.chartControl);
                    ChartAccess.refreshChart(this.chartControl);
                    if (setFocus) {
                        this.chartControl.setEditMode(-2, false);
                        ChartEditUtil.finishEdit(this.chartControl.getSurface(), this.chartControl);
                        if (this.chartControl.getSurface().statusBar != null) {
                            this.chartControl.getSurface().statusBar.setStatusText("");
                        }
                    }
                }
            }
            else {
                String s = this.jalsaLio.getContentText();
                // Empty plain text, meaning null, "" or a lone newline, sets the label's -134 flag
                // under attribute 31 to 64 and removes its text runs.
                if (s == null || s.length() == 0 || s.length() == 1 && s.equals("\n")) {
                    //\u8bbe\u7f6e\u6587\u672c
                    CommonKit.setSubAttr(this.chartControl.document, this.chartControl.chartIndex, 327680, objId, 31, -134, 64);
                    ChartUtil.setLabelRuns(this.chartControl.document, this.chartControl.chartIndex, 327680, objId, null, -1);
                    ChartEditUtil.clearEditor(this.chartControl.getSurface(), this.chartControl);
                    if (setFocus) {
                        this.chartControl.setEditMode(-2, false);
                        ChartEditUtil.finishEdit(this.chartControl.getSurface(), this.chartControl);
                        this.chartControl.getSurface().statusBar.setStatusText("");
                    }
                }
                else {
                    if (setFocus) {
                        ChartEditUtil.showElementName(this.chartControl.getSurface(), this.chartControl, ChartEditUtil.getElementName(this.chartControl, this.chartControl.getFillMode(), this.chartControl.getHandleSize()));
                    }
                    if (this.jalsaLio.isRefreshNeeded()) {
                        app.chart.data.BinderImpl.setObjectValue(this.chartControl.document, this.chartControl.chartIndex, l, objId, this.jalsaLio);
                    }
                }
                // jalsaLio is cleared only on the plain-text path; the rich-text path keeps the
                // reference.
                this.jalsaLio = null;
            }
            // Call 29 yields the undo manager, which is cleared; call 49 then receives the
            // committed editor.
            ObjectMediatorHub uIMediatorHub = this.chartControl.getSurface().getMediatorHub();
            if (uIMediatorHub != null) {
                if (uIMediatorHub.invoke(29, null) != null) {
                    ((UndoManager2) uIMediatorHub.invoke(29, null)).clear();
                }
                uIMediatorHub.invoke(49, mediaPart);
            }
            CommonKit.setModified(this.chartControl.document, this.chartControl.chartIndex, true);
            ChartHelper.refreshCharts(this.chartControl.getSurface());
            // From here on no label counts as being edited, so drawHighlight and buildDataLabels
            // treat every label alike.
            this.activeIndex = -1;
            this.chartControl.getSurface().getSelectionHandler().reset();
            boolean isselectShape = false;
            if (uIMediatorHub != null) {
                // isselectShape holds when no shapes are selected, no sheet is editing and the
                // control is not activated; the chart is then selected and, if c is set, the
                // transaction goes through commitChartEdit under a fixed name.
                isselectShape = (((IShapeMediator) uIMediatorHub.invoke(21, null)).getSelectedObjects() == null && (((SheetModel2) uIMediatorHub.invoke(11, null)) == null || !((SheetModel2) uIMediatorHub.invoke(11, null)).isEditing()) && !this.chartControl.isActivated());
            }
            if (isselectShape) {
                ChartAccess.selectChart(this.chartControl.getSurface());
                if (c) {
                    //\u63d0\u4ea4\u4e8b\u52a1
                    ChartHelper.commitChartEdit(this.chartControl.getSurface(), this.chartControl.getOwnerObject(), chartEditAction, "\u6570\u636e\u6807\u7b7e\u683c\u5f0f");
                }
            }
            else {
                // Otherwise the selection handler is set to -1 and, on a drawing layer, the change
                // is recorded through applyFormula over the current sheet range.
                this.chartControl.getSurface().getSelectionHandler().setState(-1);
                if (this.chartControl.isDrawingLayer() && uIMediatorHub != null) {
                    ((ValueResolver) uIMediatorHub.invoke(28, null)).resolve(4171, ColorUtil.valueOf(-1));
                }
                if (c && this.chartControl.isDrawingLayer()) {
                    SheetFormulaUtil.applyFormula(this.chartControl.getSurface(), chartEditAction, "\u6570\u636e\u6807\u7b7e\u683c\u5f0f", cep.getSheet(), cep.getRange(), true, true, true);
                }
            }
            ChartAccess.repaintChart(this.chartControl);
            ChartAccess.refreshChart(this.chartControl);
        }
        catch (Exception ex) {}
    }

    public boolean isEditing() {
        return this.editing;
    }

    /**
     * Tests p against every label of the series in handle; only the high word is used. p is
     * shifted by the aux handle offsets for the comparison and shifted back on both return paths,
     * so the caller's point ends up unchanged.
     */
    public boolean isPointInCell(int handle, Point p) {
        int row = (handle >> 16) - 1;
        if (p != null) {
            p.x -= this.chartControl.getAuxHandles().getWidth3();
            p.y -= this.chartControl.getAuxHandles().getHeight2();
        }
        int index = this.indexOfSeries(row);
        if (index != -1) {
            // Bounds are compared unscaled here, unlike isPointInEditor and hitTest, which scale
            // them first.
            int cols = this.labelBounds[0].length;
            for (int col = 0; col < cols; ++col) {
                if (this.labelBounds[index][col] != null && this.labelBounds[index][col].contains(p)) {
                    if (p != null) {
                        p.x += this.chartControl.getAuxHandles().getWidth3();
                        p.y += this.chartControl.getAuxHandles().getHeight2();
                    }
                    return true;
                }
            }
        }
        if (p != null) {
            p.x += this.chartControl.getAuxHandles().getWidth3();
            p.y += this.chartControl.getAuxHandles().getHeight2();
        }
        return false;
    }

    /**
     * Tests p against the text area of one label. The bounds are scaled by getScale horizontally
     * and getRotationAngle vertically and then shrunk by 6 pixels on each side; for bounds (10,
     * 20, 100, 30) at factors of 1 the area is (16, 26, 88, 18).
     */
    public boolean isPointInEditor(int handle, Point p) {
        int slotId = (handle >> 16) - 1;
        int row = (handle & 0xFFF) - 1;
        int index = this.indexOfSeries(slotId);
        if (index != -1 && this.labelBounds[index][row] != null) {
            // ChartColors.sharedRect is reused, so its contents change on the next call of this
            // method or of getEditorBounds.
            Rectangle textBounds = ChartColors.sharedRect;
            textBounds.setBounds(this.labelBounds[index][row]);
            float sx = this.chartControl.getScale();
            float sy = this.chartControl.getRotationAngle();
            textBounds.x = (int) (textBounds.x * sx + 6.0f);
            textBounds.y = (int) (textBounds.y * sy + 6.0f);
            textBounds.width = (int) (textBounds.width * sx - 12.0f);
            textBounds.height = (int) (textBounds.height * sy - 12.0f);
            if (textBounds.contains(p)) {
                return true;
            }
        }
        return false;
    }

    public int getEditingIndex() {
        return this.activeIndex;
    }

    public Rectangle[][] getCellBounds() {
        return this.labelBounds;
    }

    /**
     * slotId is a series id, turned into its row in itemIds before indexing.
     */
    public Rectangle getCellRect(int slotId, int row) {
        int i = this.indexOfSeries(slotId);
        return this.labelBounds[i][row];
    }

    /**
     * The bounds of the data label of a point of a series, or null when the series has no label
     * row or the point no label.
     */
    protected Rectangle getLabelBounds(int series, int point) {
        // A null layout, an unknown series or an out-of-range point gives null instead of an index
        // error.
        int i = this.labelBounds == null ? -1 : this.indexOfSeries(series);
        if (i == -1 || point < 0 || point >= this.labelBounds[i].length) {
            return null;
        }
        return this.labelBounds[i][point];
    }

    /**
     * Returns the editor area for a 1-based packed handle: the label bounds scaled by getScale and
     * getRotationAngle and inset by 3 pixels on each side, or null when the label has no bounds.
     * For bounds (10, 20, 100, 30) at factors of 1 the result is (13, 23, 94, 24). The rectangle
     * is the shared ChartColors.sharedRect, so callers must read or copy it before the next call.
     */
    public Rectangle getEditorBounds(int handle) {
        int slotId = (handle >> 16) - 1;
        int row = (handle & 0xFFFF) - 1;
        Rectangle rect = this.getLabelBounds(slotId, row);
        if (rect == null) {
            return null;
        }
        float sx = this.chartControl.getScale();
        float sy = this.chartControl.getRotationAngle();
        int x = (int)(rect.x * sx);
        int y = (int)(rect.y * sy);
        int width = (int)(rect.width * sx);
        int height = (int)(rect.height * sy);
        Rectangle textBounds = ChartColors.sharedRect;
        textBounds.x = x + 3;
        textBounds.y = y + 3;
        textBounds.width = width - 6;
        textBounds.height = height - 6;
        return textBounds;
    }

    //\u83b7\u53d6\u6587\u672c\u65b9\u5411\u6570\u503c
    public int getRotation(int objId) {
        // Returns the point's rotation (style -255 under attribute 26), or the series' stored
        // rotation when the point has none. A point whose -256 value is 1 always reports 0, so
        // vertical text never also reports a rotation.
        int rotation = CommonKit.findStyleValue(this.chartControl.document, this.chartControl.chartIndex, 327680, objId, 26, -255, false);
        //\u5773\u76f4\u6587\u672c
        int vert = CommonKit.findStyleValue(this.chartControl.document, this.chartControl.chartIndex, 327680, objId, 26, -256, false);
        if(vert == 1){
        	return 0;
        } 
        // findStyleValue reports a missing value as Integer.MAX_VALUE; the series fallback is read
        // with CommonKit.read instead.
        if (rotation == Integer.MAX_VALUE) {
            rotation = CommonKit.read(this.chartControl.document, this.chartControl.chartIndex, 655360, objId >> 16, 26, -255);
        }
        return rotation;
    }

    //\u662f\u5426\u662f\u5782\u76f4\u6587\u672c
    protected boolean isVerticalText(int objId) {
    	// Decides whether the label of objId is laid out vertically. A rotation stored on the
    	// point without a vertical flag on the point overrides any vertical setting of the series.
    	int vert = CommonKit.findStyleValue(this.chartControl.document, this.chartControl.chartIndex, 327680, objId, 26, -256, false);
    	int rotation = CommonKit.findStyleValue(this.chartControl.document, this.chartControl.chartIndex, 327680, objId, 26, -255, false);
        if(vert==Integer.MAX_VALUE&rotation!=Integer.MAX_VALUE){
        	return false;
        }
        // Otherwise the point's flag, or the series' flag when the point has none, must equal 1.
        vert = (vert == Integer.MAX_VALUE) ? CommonKit.read(this.chartControl.document, this.chartControl.chartIndex, 655360, objId >> 16, 26, -256) : vert;
        if(vert==1){
        	return true;
        } 
        return false;
    }

    /**
     * Keeps the editor centred horizontally on the label as its text grows. The first call after
     * startEdit takes the editor's own x and width as the anchor; each later call centres the new
     * width on the previous centre. It then keeps the editor 3 pixels inside the left and right
     * edges and 10 × scale pixels above the bottom. For anchor x 100 and width 60 the centre is
     * 130, so a new width of 80 gives x 90.
     */
    @Override
    public void updateEditorPosition(TextEvent e) {
        // The current selection handle supplies the series and point.
        int slotId = this.chartControl.getHandleSize();
        int row = (slotId >> 16) - 1;
        int col = (slotId & 0xFFFF) - 1;
        int index = this.indexOfSeries(row);
        if (index == -1 || col == -1) {
            return;
        }
        TextEditor ee = this.getEditTarget((index << 16) + col).getEditor();
        // The editor size comes from its view's autofit parameters, multiplied by the control
        // scale.
        AutofitParameters csectt = ee.getView().getAutofitParameters();
        int ex = ee.getX();
        int ey = ee.getY();
        int ew = (int)(csectt.getWidth() * this.chartControl.getScale());
        int eh = (int)(csectt.getHeight() * this.chartControl.getScale());
        if (this.anchorX == 0) {
            this.anchorX = ex;
            this.anchorWidth = ew;
        }
        int centerX = this.anchorX + this.anchorWidth / 2;
        ex = centerX - ew / 2;
        if (ex + ew > this.chartControl.getWidthPixels()) {
            ex = this.chartControl.getWidthPixels() - ew - 3;
        }
        if (ex < 3) {
            ex = 3;
        }
        int extra = (int)(10.0f * this.chartControl.getScale());
        if (ey + eh + extra > this.chartControl.getHeightPixels()) {
            ey = this.chartControl.getHeightPixels() - extra - eh;
        }
        ee.setBounds(ex, ey, ew, eh);
        // The placed box becomes the anchor for the next call, so the centre stays put unless
        // clamping moved it.
        this.anchorX = ex;
        this.anchorWidth = ew;
        this.hitPart = ey;
        // The base width and top are recorded only once per edit.
        if (this.baseWidth == -1) {
            this.baseWidth = ew;
        }
        if (this.baseY == -1) {
            this.baseY = ey;
        }
    }

    public JalsaLioData getEditTarget(int handle) {

        DoorObject obj = ChartUtil.getObject(this.chartControl.document, this.chartControl.chartIndex, 327680, handle);
        // Only a stored object of the JalsaLio type is returned. Otherwise the editor falls back
        // to the JalsaLio currently being edited, which may be null.
        if (obj != null && obj.getDoorsObjectType() == 3670016) {
            return (JalsaLioData)obj;
        }
        return this.jalsaLio;
    }

    /**
     * slot is a row in itemIds: its series id and its row of labelOffsets are passed on, and
     * validRegionWest serves both as itself and as the point index under which the raw measurement
     * is cached.
     */
    protected int[] measureText(StringBuffer text, boolean includeLegendWidth, int handle, int index, CompositeFontMetrics oldMetric, FillStyle oldStyle, int validRegionLeft, int slot, int validRegionWest) {
        int cachedSlot = this.itemIds[slot];
        return this.measureTextCached(text, includeLegendWidth, handle, index, oldMetric, oldStyle, validRegionLeft, cachedSlot, validRegionWest, this.labelOffsets[slot], validRegionWest);
    }

    // Measures the label text and returns its padded width and height, or null when there is nothing to show.
    protected int[] measureTextCached(StringBuffer text, boolean includeLegendWidth, int handle, int index, CompositeFontMetrics oldMetric, FillStyle oldStyle, int validRegionLeft, int slot, int validRegionWest, float[][] cachedOffsets, int cachedSlot) {
        if (text == null || text.length() < 1) {
            return null;
        }
        float width = -1.0f;
        float height = -1.0f;
        // The text is wrapped within about a fifth of the chart width (width / 5.33) and half its
        // height.
        int maxWidth = (int)(this.chartControl.getWidthPixels() / 5.33);
        int maxHeight = this.chartControl.getHeightPixels() / 2;
        CompositeFontMetrics metric = null;
        FillStyle fInfo = null;
        int fontsize = -1;
        // A stored JalsaLio object is measured with its own layout. Otherwise, a label with an
        // attribute 26 entry and a non-zero rotation, vertical text or alignment other than 1 goes
        // through the control's shared renderer; everything else is measured directly from font
        // metrics.
        DoorObject doorObjImg = ChartUtil.getObject(this.chartControl.document, this.chartControl.chartIndex, 327680, handle);
        double angle = Math.toRadians(this.getRotation(handle));
        //\u5224\u65ad\u662fJalsaLio\u56fe\u5f62
        if (doorObjImg != null && doorObjImg.getDoorsObjectType() == 3670016) {
            final JalsaLioData sb = (JalsaLioData)doorObjImg;
            //\u8bbe\u7f6e\u6587\u672c\u65b9\u5411\u3001\u63a5\u7740\u8bbe\u7f6e\u6587\u672c\u683c\u5f0f
            if (sb.getStyle() != null) {
            	// Text at exactly ±90 degrees is not rotated; it is laid out with text direction 2
            	// or 3 instead.
            	if (getRotation(handle) !=90 && getRotation(handle) != -90 ) {
            		((StyleSettings) sb.getStyle()).setRotation(angle);
            	}
            	else {
            		((StyleSettings) sb.getStyle()).setRotation(0.0);
                }
            }
            //设置文本排列
            if (this.isVerticalText(handle)) {
            	AttributeSet2 attrs=createBinding(sb.getEditor(), 1);
            	sb.setAttributes(attrs);//垂直排布
            } else if(getRotation(handle) == 90) {
            	sb.setTextDirection(2);
            } else if(getRotation(handle) == -90) {
            	sb.setTextDirection(3);
            }
            else {
            	sb.setTextDirection(0);
            }
            // measure returns {width, height}, which are adjusted in place below.
            final float[] ars = sb.measure(maxWidth, maxHeight);
            // With the control's visible flag set, both sizes are multiplied by 0.78125; 100 × 20
            // becomes 78.125 × 15.625.
            if (this.chartControl.isVisibleFlag()) {
                ars[0] *= 0.78125f;
                ars[1] *= 0.78125f;
            }
            if (this.chartControl.isZoomApplied()) {
                float srt = this.chartControl.getZoomScale();
                // A fixed scale cancels the zoom factor.
                if (this.chartControl.isFixedScale()) {
                    srt = 1.0f;
                }
                ars[0] *= srt;
                ars[1] *= srt;
            }
            width = ars[0];
            height = ars[1];
        }
        else if (this.findIndex(slot, handle) != -1 && (this.getRotation(handle) != 0 || this.isVerticalText(handle) || this.findSeriesX(handle) != 1)) {
            // When the shared renderer's model has no source, the size is 0, which makes the
            // method return null below.
            if (this.chartControl.getRendererA().getModel().getSource() == null) {
                width = 0.0f;
                height = 0.0f;
            }
            else {
                // The shared transform is loaded with this text and the label's font height before
                // layout, so its contents are overwritten on every call.
                this.chartControl.getTransform().setChars(text.toString().toCharArray());
                //设置文本字体大小
                this.chartControl.getTransform().setFontHeight(this.getFontHeight(handle, -1, true), this.chartControl.document);
                if (this.getRotation(handle) != 90 && this.getRotation(handle) != -90 ) {
                	this.chartControl.getRendererA().layout(this.chartControl.getTransform(), maxWidth, maxHeight, angle, false);
                }
                else {
                	this.chartControl.getRendererA().layout(this.chartControl.getTransform(), maxWidth, maxHeight, 0d, false);
                }
                // Text direction and the vertical binding are set after layout and before measure.
                if (this.isVerticalText(handle)) {
                	TextEditor zhe = this.chartControl.getRendererA().getEditor();
                	AttributeSet2 attrs=createBinding(zhe, 1);
                	this.chartControl.getRendererA().setAttributes(attrs);//垂直排布
                } else if(getRotation(handle) == 90) {
                	this.chartControl.getRendererA().setTextDirection(2);
                } else if(getRotation(handle) == -90) {
                	this.chartControl.getRendererA().setTextDirection(3);
                }
                else {
                	this.chartControl.getRendererA().setTextDirection(0);
                }
                //当前编辑文字的宽，高
                final float[] ads = this.chartControl.getRendererA().measure(maxWidth, maxHeight);
                width = ads[0];
                height = ads[1];
            }
        }
        else {
            // index is an earlier font height; when the label has no height of its own, index is
            // kept for the comparison below.
            fontsize = this.getFontHeight(handle, index, true);
            fontsize = ((fontsize == -1) ? index : fontsize);
            float[] ars2 = null;
            // Metrics and fill style are rebuilt when no earlier metrics were passed or the
            // label's height differs from index; otherwise the caller's metrics and style are
            // reused.
            if (oldMetric == null) {
                fontsize = this.getFontHeight(handle, -1, true);
                metric = ChartColors.getFontMetrics(fontsize, this.chartControl.document);
                fInfo = ChartColors.toFillStyle(StyleUtil.createStyle(fontsize, this.chartControl.document.getBinder().getStyleSheet(), ChartAccess.defaultSheet));
            }
            else if (index == -1 || fontsize != index) {
                fontsize = this.getFontHeight(handle, -1, true);
                metric = ChartColors.getFontMetrics(fontsize, this.chartControl.document);
                fInfo = ChartColors.toFillStyle(StyleUtil.createStyle(fontsize, this.chartControl.document.getBinder().getStyleSheet(), ChartAccess.defaultSheet));
            }
            else {
                metric = oldMetric;
                fInfo = oldStyle;
            }
            final CompositeFont comf = (CompositeFont)metric.getFont();
            final int mH = metric.getHeight();
            // The height limit is raised to one pixel above the font height, so at least one line
            // fits.
            if (mH >= maxHeight) {
                maxHeight = 1 + mH;
            }
            ars2 = AttrTable.measureText(text.toString().toCharArray(), fInfo, metric, maxWidth, maxHeight, false, 0, comf.styleFlags, true, false);
            if (ars2 != null) {
                width = ars2[0];
                height = ars2[1];
            }
            // The raw measurement is cached only on this path; the JalsaLio and renderer paths
            // leave the cache untouched.
            cachedOffsets[cachedSlot] = ars2;
        }
        // A zero or negative size, including the empty renderer case, yields null.
        if (width <= 0.0f || height <= 0.0f) {
            return null;
        }
        // Padding: 6 pixels now, then the legend key width when requested, and finally 4 more in
        // width and 5 in height. Text of 40 × 12 with an 8-pixel key gives 58 × 17.
        width += 6.0f;
        //添加图例宽度
        if (includeLegendWidth) {
            int legendW;
            fontsize = this.getFontHeight(handle, index, true);
            fontsize = ((fontsize == -1) ? index : fontsize);
            if (oldMetric == null) {
                fontsize = this.getFontHeight(handle, -1, true);
                metric = ChartColors.getFontMetrics(fontsize, this.chartControl.document);
            }
            else if (index != -1 && fontsize == index) {
                metric = oldMetric;
            }
            else {
                fontsize = this.getFontHeight(handle, -1, true);
                metric = ChartColors.getFontMetrics(fontsize, this.chartControl.document);
            }
            // The key width is half the font's ascent plus descent, or 25 for kinds 2 and 4 and
            // for kind 7 outside slot 2, the same rule drawHighlight uses.
            legendW = (metric.getAscent() + metric.getDescent()) / 2;
            int kind = this.getKind();
            int slot2 = this.getSlot();
            if (kind == 2 && slot2 != 6 || kind == 4 || (kind == 7 && slot2 != 2)) {
                legendW = 25;
            }
            width += legendW;
        }
        this.cachedPos[0] = (int)width + 4;
        this.cachedPos[1] = (int)height + 5;
        return this.cachedPos;
    }

    /**
     * Font index of a label at the current zoom, taken with the smaller of the horizontal and
     * vertical factors; row 0 is passed as the colour row.
     */
    public int getFontHeight(int objectId, int oldFontHeight, boolean isInvalid) {
        float wsize = this.chartControl.getScale();
        float hsize = this.chartControl.getRotationAngle();
        return this.computeFontSize(objectId, oldFontHeight, isInvalid, (wsize < hsize) ? wsize : hsize, 0);
    }

    /**
     * Returns the font index for the label objectId, with point attribute 10 first. With no
     * earlier height (-1), the series value is the fallback and the chart default from
     * computeLength the last resort. With an earlier height and no point value, that height is
     * returned as it is, except for chart types 234, 259, 263 and 284, which adjust it by a
     * resolved colour. A stored value is rescaled below; scale100 replaces scale by 1.
     */
    public int computeFontSize(int objectId, int oldFontHeight, boolean scale100, float scale, int row) {
        float sc = scale;
        if (scale100) {
            sc = 1.0f;
        }
        int fontsize = CommonKit.read(this.chartControl.document, this.chartControl.chartIndex, 327680, objectId, 10);
        if (oldFontHeight == -1) {
            if (fontsize == -1) {
                fontsize = CommonKit.read(this.chartControl.document, this.chartControl.chartIndex, 655360, objectId >> 16, 10);
                if (fontsize == -1) {
                    // no stored size: fall back to the default size
                    return this.chartControl.computeLength(scale100, scale, true, 17);
                }
            }
        }
        else if (fontsize == -1) {
            int chartType = CommonKit.getChartType(this.chartControl.document, this.chartControl.chartIndex);
            if (chartType != 234 && chartType != 259 && chartType != 263 && chartType != 284) {
                return oldFontHeight;
            }
            // When points vary their colours, the colour is resolved from objectId; otherwise it
            // is resolved from row.
            if (this.isHighlighted()) {
                return ChartAccess.adjustFontSize(this.chartControl, oldFontHeight,
                        ChartColors.resolveColor(objectId, this.chartControl.getDefaultValue(), CommonKit.getSeriesColors(this.chartControl.document, this.chartControl.chartIndex), CommonKit.getThemeColors(this.chartControl.document, this.chartControl.chartIndex),
                        CommonKit.getColorStyle(this.chartControl.document, this.chartControl.chartIndex)));
            }
            return ChartAccess.adjustFontSize(this.chartControl, oldFontHeight,
                    ChartColors.resolveColor(row, ChartUtil.getDefaultColor(this.chartControl.document, this.chartControl.chartIndex), CommonKit.getSeriesColors(this.chartControl.document, this.chartControl.chartIndex),
                    CommonKit.getThemeColors(this.chartControl.document, this.chartControl.chartIndex), CommonKit.getColorStyle(this.chartControl.document, this.chartControl.chartIndex)));
        }
        // With the visible flag, the zoom times 0.78125 is applied and scale is ignored. Otherwise
        // a zero override from getFontSizeOverride applies only scale, and any other value applies
        // zoom × scale.
        if (this.chartControl.isVisibleFlag()) {
            return ChartAccess.scaledStyleIndex(this.chartControl, this.chartControl.getZoomScale() * 0.78125f, fontsize, 17);
        }else {
        	int fonsize = this.getFontSizeOverride(objectId);
        	if(fonsize == 0) {
        		return ChartAccess.scaledStyleIndex(this.chartControl, sc, fontsize, 17);
        	}
        	else {
        		return ChartAccess.scaledStyleIndex(this.chartControl, this.chartControl.getZoomScale() * sc, fontsize, 17);
        	}
        }
    }

    /**
     * Font index of series row at the current zoom, using the smaller of the two factors.
     */
    protected int getRowFontHeight(int row, boolean scale100) {
        float wsize = this.chartControl.getScale();
        float hsize = this.chartControl.getRotationAngle();
        return (wsize < hsize) ? this.computeRowFontSizeScaled(row, scale100, wsize) : this.computeRowFontSizeScaled(row, scale100, hsize);
    }

    /**
     * Series-level counterpart of computeFontSize: series attribute 10, else the chart default,
     * then the same rescaling, with the series -174 value deciding whether the zoom applies.
     */
    protected int computeRowFontSizeScaled(int row, boolean scale100, float scale) {
        float sc = scale;
        if (scale100) {
            sc = 1.0F;
        }

        int fontsize = CommonKit.read(this.chartControl.document, this.chartControl.chartIndex, 655360, row, 10);
        if (fontsize == -1) {
            return this.chartControl.computeLength(scale100, scale, true, 17);
        } else if (this.chartControl.isVisibleFlag()) {
            return ChartAccess.scaledStyleIndex(this.chartControl, this.chartControl.getZoomScale()  * 0.78125F, fontsize, 17);
        }else {
        	int fonsize = this.getRowFontSize(row);
        	if(fonsize == 0) {
        		return ChartAccess.scaledStyleIndex(this.chartControl, sc, fontsize, 17);
        	}
        	else {
        		return ChartAccess.scaledStyleIndex(this.chartControl, this.chartControl.getZoomScale() * sc, fontsize, 17);
        	}
        }
    }

    /**
     * Point attribute -173, else series attribute -174; computeFontSize applies no zoom when the
     * result is 0.
     */
    public int getFontSizeOverride(int objectId) {
        final int fontSize = CommonKit.read(this.chartControl.document, this.chartControl.chartIndex, 327680, objectId, -173);
        if (fontSize == -1) {
            return CommonKit.read(this.chartControl.document, this.chartControl.chartIndex, 655360, objectId >> 16, -174);
        }
        return fontSize;
    }

    public int getRowFontSize(int row) {
        return CommonKit.read(this.chartControl.document, this.chartControl.chartIndex, 655360, row, -174);
    }

    /**
     * Point attribute 69, else series attribute 67; startEdit and buildDataLabels pass the result
     * as a fill index.
     */
    protected int getTitleFontSize(int index) {
        int fontsize = CommonKit.read(this.chartControl.document, this.chartControl.chartIndex, 327680, index, 69);
        if (fontsize == -1) {
            fontsize = CommonKit.read(this.chartControl.document, this.chartControl.chartIndex, 655360, index >> 16, 67);
        }
        return fontsize;
    }

    /**
     * Point attribute 75, else series attribute 73; buildDataLabels uses the result as a line
     * settings index.
     */
    protected int getSubtitleFontSize(int index) {
        int fontsize = CommonKit.read(this.chartControl.document, this.chartControl.chartIndex, 327680, index, 75);
        if (fontsize == -1) {
            fontsize = CommonKit.read(this.chartControl.document, this.chartControl.chartIndex, 655360, index >> 16, 73);
        }
        return fontsize;
    }

	/**
	 * Returns the packed handle of the label under point, or 0. Rows and points are scanned from
	 * last to first, so the label drawn last wins. Each rectangle is scaled, grown by 4 pixels on
	 * each side and kept inside the chart; point is shifted by the aux offsets during the test and
	 * restored afterwards.
	 */
	public int hitTest(int mode, Point point) {
		if (itemIds == null) {
			return 0;
		}
		// In mode 0 a point is reported only for the series already selected in fill mode 17 or
		// 18; otherwise only the series is returned.
		int pointIndex = getPointIndex();
		AuxHandleSet aux = chartControl.getAuxHandles();
		int result = 0;
		if (point != null) {
			point.x -= chartControl.getAuxHandles().getWidth3();
			point.y -= chartControl.getAuxHandles().getHeight2();
		}
		
		if (labelBounds != null) {
			// One rectangle is reused for every label.
			Rectangle rectangle = new Rectangle();
			for (int row = labelBounds.length - 1; row >= 0; row--) {
				int id = itemIds[row];
				for (int col = labelBounds[0].length - 1; col >= 0; col--) {
					if (labelBounds[row][col] != null) {
						float scaleX = chartControl.getScale();
						float scaleY = chartControl.getRotationAngle();
						int bx = (int) (labelBounds[row][col].x * scaleX);
						int by = (int) (labelBounds[row][col].y * scaleY);
						int bw = (int) (labelBounds[row][col].width * scaleX);
						int bh = (int) (labelBounds[row][col].height * scaleY);
						rectangle.setBounds(bx, by, bw, bh);
						rectangle.x -= 4;
						rectangle.y -= 4;
						rectangle.width += 8;
						rectangle.height += 8;
						if (rectangle.x + aux.getWidth3() < 0) {
							rectangle.x = 3 - aux.getWidth3();
						}
						if (rectangle.y + aux.getHeight2() < 0) {
							rectangle.y = 3 - aux.getHeight2();
						}
						if (rectangle.x + bw + aux.getWidth3() + 3 > chartControl.getWidthPixels()) {
							rectangle.x = chartControl.getWidthPixels() - bw - aux.getWidth3() - 3;
						}
						if (rectangle.y + bh + aux.getHeight2() + 3 > chartControl.getHeightPixels()) {
							rectangle.y = chartControl.getHeightPixels() - bh - aux.getHeight2() - 3;
						}
					}

					if (rectangle.contains(point)) {
						if (id != hoveredIndex) {
							hoveredIndex = id;
						}

						// result packs (item + 1) in the high word and (column + 1) in the low word
						if (mode == 0) {
							// Series id 2 and point 3 give (3 << 16) + 4; a series-only result has
							// a low word of 0.
							if (pointIndex == itemIds[row]) {
								result = (itemIds[row] + 1 << 16) + (col + 1);
							} else {
								result = (itemIds[row] + 1 << 16);
							}
						} else {
							result = (itemIds[row] + 1 << 16) + col + 1;
						}
						// Setting both counters to -1 ends both loops after the first hit.
						row = col = -1;
					}
				}
			}
		}

		if (point != null) {
			point.x += chartControl.getAuxHandles().getWidth3();
			point.y += chartControl.getAuxHandles().getHeight2();
		}
		return result;
	}

	/**
	 * Moves the selected label by dx, dy pixels and stores its new place as offsets from its
	 * default position, in fractions of the chart size, under attributes 16447 and 16448, which
	 * getMarginLeft and getMarginTop read back. The target is kept 3 pixels inside the chart. For
	 * a chart 500 pixels wide, a target x of 120 and a default x of 100, the stored horizontal
	 * offset is 0.04.
	 */
	public void ensureSelectionVisible(int dx, int dy) {
		int row = (chartControl.getHandleSize() >> 16) - 1;
		int col = (chartControl.getHandleSize() & 0xFFFF) - 1;
		if (row != -1 && col != -1) {
			// key is the 0-based attribute key of the label.
			int key = (row << 16) + col;
			float scaleX = chartControl.getScale();
			float scaleY = chartControl.getRotationAngle();
			int offX = chartControl.getAuxHandles().getWidth3();
			int offY = chartControl.getAuxHandles().getHeight2();
			Rectangle rectangle = getLabelBounds(row, col);
			if (rectangle == null) {
				return;
			}
			
			int w = (int) (rectangle.width * scaleX);
			int h = (int) (rectangle.height * scaleY);
			int x0 = (int) (rectangle.x * scaleX) + offX;
			int y0 = (int) (rectangle.y * scaleY) + offY;
			int dragW = chartControl.getWidthPixels();
			int dragH = chartControl.getHeightPixels();
			
			int targetX = x0 + dx;
			int targetY = y0 + dy;
			if (x0 + dx + w + 4 > dragW) {
				targetX = dragW - w - 3;
			}
			if (y0 + dy + h > dragH) {
				targetY = dragH - h - 3;
			}
			if (dx + x0 < 0) {
				targetX = 3;
			}
			if (dy + y0 < 0) {
				targetY = 3;
			}
			
			// The default position comes from the subclass, for the label's unscaled size.
			int[] pos = getRangePositionByIndex(row, col, rectangle.width, rectangle.height);
			int flipFlag = 0;
			// When originX and originY are both 0, a default y greater than the secondary axis
			// crossing sets flipFlag, which negates the stored vertical offset.
			if ((secondaryAxis != null) && (chartControl.getOriginY() == 0) && (chartControl.getOriginX() == 0)) {
				int limit = secondaryAxis.toPosition(secondaryAxis.getCrossValue(), active);
				if (pos[1] > limit) {
					flipFlag = 1;
				}
			}
			
			// leftOver to bottomOver measure how far the default box would reach past a 3-pixel
			// margin; when it does, that overshoot is added to the stored offset.
			float leftOver = pos[0] * scaleX + offX - 3.0F;
			float rightOver = pos[0] * scaleX + offX + w + 3.0F - dragW;
			float topOver = pos[1] * scaleY + offY - 3.0F;
			float bottomOver = pos[1] * scaleY + offY + h + 3.0F - dragH;
			if (leftOver < 0.0F) {
				CommonKit.setObjectFloat(chartControl.document, chartControl.chartIndex, 327680, key, 16447,
						(targetX - (pos[0] * scaleX + offX) + leftOver) * 1.0F / chartControl.getWidthPixels());
			} else if (rightOver > 0.0F) {
				CommonKit.setObjectFloat(chartControl.document, chartControl.chartIndex, 327680, key, 16447,
						(targetX - (pos[0] * scaleX + offX) + rightOver) * 1.0F / chartControl.getWidthPixels());
			} else {
				CommonKit.setObjectFloat(chartControl.document, chartControl.chartIndex, 327680, key, 16447,
						(targetX - (pos[0] * scaleX + offX)) * 1.0F / chartControl.getWidthPixels());
			}
			
			if (topOver < 0.0F) {
				CommonKit.setObjectFloat(chartControl.document, chartControl.chartIndex, 327680, key, 16448,
						(targetY - (pos[1] * scaleY + offY) + topOver) * 1.0F / chartControl.getHeightPixels());
			} else if (bottomOver > 0.0F) {
				CommonKit.setObjectFloat(chartControl.document, chartControl.chartIndex, 327680, key, 16448,
						(targetY - (pos[1] * scaleY + offY) + bottomOver) * 1.0F / chartControl.getHeightPixels());
			} else if (flipFlag != 0) {
				CommonKit.setObjectFloat(chartControl.document, chartControl.chartIndex, 327680, key, 16448,
						-(targetY - (pos[1] * scaleY + offY)) * 1.0F / chartControl.getHeightPixels());
			} else {
				CommonKit.setObjectFloat(chartControl.document, chartControl.chartIndex, 327680, key, 16448,
						(targetY - (pos[1] * scaleY + offY)) * 1.0F / chartControl.getHeightPixels());
			}
		}
	}

	/**
	 * True when ChartUtil.getObjects finds any objects under key 327680; buildDataLabels consults
	 * point-level fill and format attributes only then.
	 */
	public boolean isEditing2() {
		if (ChartUtil.getObjects(chartControl.document, chartControl.chartIndex, 327680) != null) {
			return true;
		}
		return false;
	}

	/**
	 * Draws the selection frame of the currently selected label through ChartAccess, with the
	 * label bounds scaled by the two factors; nothing is drawn when that label has no bounds.
	 */
	public void paintSelection(Graphics graphics, int x, int y, int w, int h, int mode) {
		Rectangle rectangle = getLabelBounds(
				(chartControl.getHandleSize() >> 16) - 1, (chartControl.getHandleSize() & 0xFFFF) - 1);
		if (rectangle == null) {
			return;
		}
		float scaleX = chartControl.getScale();
		float scaleY = chartControl.getRotationAngle();
		ChartAccess.drawSelection(graphics, x, y, w, h, mode, (int) (rectangle.x * scaleX),
				(int) (rectangle.y * scaleY), (int) (rectangle.width * scaleX),
				(int) (rectangle.height * scaleY), chartControl);
	}

	/**
	 * Returns a new copy of the label's unscaled bounds, grown by 2 pixels on each side, so
	 * callers may change it; null for a whole-series key or a label without bounds.
	 */
	public Rectangle getSelectionBounds(int key) {
		int row = (key >> 16) - 1;
		int col = (key & 0xFFFF) - 1;
		if (row != -1 && col != -1) {
			Rectangle rectangle = getLabelBounds(row, col);
			if (rectangle == null) {
				return null;
			}
			
			Rectangle rectangle1 = new Rectangle(rectangle);
			rectangle1.x -= 2;
			rectangle1.y -= 2;
			rectangle1.width += 4;
			rectangle1.height += 4;
			return rectangle1;
		}
		return null;
	}

	/**
	 * Returns a frame 12 pixels wide centred on the label's edge: the box grown by 6 minus the box
	 * shrunk by 6. For (0, 0, 100, 30) this is (-6, -6, 112, 42) minus (6, 6, 88, 18). An empty
	 * area comes back when there are no bounds.
	 */
	public Area getBorderArea(int key) {
		Rectangle rectangle = getLabelBounds((key >> 16) - 1, (key & 0xFFFF) - 1);
		if (rectangle == null) {
			return new Area();
		}
		
		Rectangle rectangle1 = new Rectangle(rectangle);
		Area area = new Area(new Rectangle(rectangle1.x - 6, rectangle1.y - 6,
				rectangle1.width + 12, rectangle1.height + 12));
		area.subtract(new Area(new Rectangle(rectangle1.x + 6, rectangle1.y + 6,
				rectangle1.width - 12, rectangle1.height - 12)));
		return area;
	}

	/**
	 * Stored horizontal offset from the default position, as a fraction of the chart width;
	 * adjustBounds treats -1 as unset.
	 */
	public float getMarginLeft(int index) {
		return CommonKit.getIndexedFloatAttr(chartControl.document, chartControl.chartIndex, 327680, index, 16447);
	}

	public float getMarginTop(int index) {
		return CommonKit.getIndexedFloatAttr(chartControl.document, chartControl.chartIndex, 327680, index, 16448);
	}

	/**
	 * Stored absolute x, as a fraction of the chart width; adjustBounds uses it only when no left
	 * offset is set.
	 */
	public float getMarginRight(int index) {
		return CommonKit.getIndexedFloatAttr(chartControl.document, chartControl.chartIndex, 327680, index, 16226);
	}

	/**
	 * Stored absolute y, as a fraction of the chart height, read together with getMarginRight.
	 */
	public float getMarginBottom(int index) {
		return CommonKit.getIndexedFloatAttr(chartControl.document, chartControl.chartIndex, 327680, index, 16227);
	}

	/**
	 * Point attributes 16228 and 16229 are read the same way as the margins.
	 */
	public float getPaddingLeft(int index) {
		return CommonKit.getIndexedFloatAttr(chartControl.document, chartControl.chartIndex, 327680, index, 16228);
	}

	public float getPaddingTop(int index) {
		return CommonKit.getIndexedFloatAttr(chartControl.document, chartControl.chartIndex, 327680, index, 16229);
	}

	/**
	 * Builds the label text for point col of the series at row. Formats are taken from the point,
	 * then the series, then the chart. The value text comes from the text tables of the current
	 * label mode or, for kinds 4 and 8, from the control's values, and kind 8 also formats the
	 * target value. buildCellText then joins the parts by the merged flags, and null comes back
	 * when the flags show nothing.
	 */
	protected String formatCell(int row, int col) {
		int itemId = itemIds[row];
		// key is the 0-based attribute key of the point.
		int key = (itemIds[row] << 16) + col;
		int defaultFmt = CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, 31);
		int rowFmt = CommonKit.read(chartControl.document, chartControl.chartIndex, 655360, itemId, 31);
		int cellFmt = CommonKit.read(chartControl.document, chartControl.chartIndex, 327680, key, 31);
		// A point format index wins, then the series one, then the chart one; -1 means unset at
		// each level.
		int fmtId = cellFmt == -1 ? (rowFmt == -1 ? defaultFmt : rowFmt) : cellFmt;
		String defaultFmtText = defaultFmt == -1 ? null : CommonKit.getAttrString(chartControl.document, 268435491, defaultFmt, 125);
		String[] labels = chartControl.getLabelsAlt(itemId);
		// values must have an entry for col, since it is indexed without a check below.
		double[] values = chartControl.getCoordinates(itemId);
		String seriesName = chartControl.formatSeriesLabel(itemId, 0, false, true);
		String rowFmtText = rowFmt == -1 ? null : CommonKit.getAttrString(chartControl.document, 268435491, rowFmt, 125);
		String fmtText = rowFmtText == null ? defaultFmtText : rowFmtText;
		int spare1 = -1;
		int spare2 = -1;
		int spare3 = 0;
		Object spareObj1 = null;
		int spare4 = 1;
		int spare5 = 1;
		int spare6 = 0;
		Object spareObj2 = null;
		boolean defaultMode = isDefaultMode();
		boolean primary;
		String[] textA;
		String[] textB;
		// Mode 58 uses the primary text tables and flag; the other mode uses the alternate ones.
		if (defaultMode) {
			primary = chartControl.hasPrimaryFlag();
			textA = chartControl.getTextTable() == null ? null : chartControl.getTextTable()[0];
			textB = chartControl.getTextTableAux() == null ? null : chartControl.getTextTableAux()[0];
		} else {
			primary = chartControl.hasSecondaryFlag();
			textA = chartControl.getTextTableAlt() == null ? null : chartControl.getTextTableAlt()[0];
			textB = chartControl.getTextTableAux2() == null ? null : chartControl.getTextTableAux2()[0];
		}
		// Joined labels replace the second table when BorderEditor supplies them.
		String[] joined = BorderEditor.joinLabels(chartControl, defaultMode);
		if (joined != null) {
			textB = joined;
		}
		
		Object spareObj3 = null;
		Object spareObj4 = null;
		Object spareObj5 = null;
		String sizeText = null;
		double targetValue = 0.0;
		int signMode = CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, 31, -134);
		int styleIdx = CommonKit.read(chartControl.document, chartControl.chartIndex, 655360, itemId, 25);
		boolean plainFlag = CommonKit.read(chartControl.document, chartControl.chartIndex, 655360, itemId, -175) == 1;
		int baseFlags = CommonKit.read(chartControl.document, chartControl.chartIndex, 655360, itemId, 31, -134);
		// Values are divided by the display unit of the primary drawing axis; for kind 4, the
		// primary axis unit also divides the values formatted from the value list.
		double cellScale = pickAxis(true).getDisplayUnit();
		double ratio = getKind() == 4 ? primaryAxis.getDisplayUnit() : 1.0;
		int typeFlag = getKind() == 4 ? 1 : 0;
		int styleVal;
		String styleText;
		// The number format comes from series attribute 25 unless the series' -175 value is 1 or
		// it has no format. Then BorderEditor supplies one, and without it the type is 0 and the
		// code null.
		if (!plainFlag && styleIdx != -1) {
			styleVal = CommonKit.read(chartControl.document, 268435485, styleIdx, -260);
		    	styleText = CommonKit.getAttrString(chartControl.document, 268435485, styleIdx, 124);
		} else {
			CellStyle2 style = BorderEditor.getCellRangeByFlags(
					chartControl.document, chartControl.chartIndex, true, defaultMode, itemIds[row], true);
			if (style != null) {
				styleVal = style.formatId;
				styleText = style.formatCode;
			} else {
				styleVal = 0;
				styleText = null;
			}
		}
		
		// A point format (attribute 25) overrides the series one.
		int altIdx = CommonKit.read(chartControl.document, chartControl.chartIndex, 327680, key, 25);
		int useIdx = altIdx == -1 ? styleIdx : altIdx;
		int valueId;
		String valueText;
		if (useIdx == styleIdx) {
			valueId = styleVal;
			valueText = styleText;
		} else {
			valueId = CommonKit.read(chartControl.document, 268435485, useIdx, -260);
			valueText = CommonKit.getAttrString(chartControl.document, 268435485, useIdx, 124);
		}
		
		int flagX;
		// The flags follow the chosen format level: series flags when the series format was
		// picked, otherwise the point's own flags.
		if (fmtId == rowFmt) {
			flagX = baseFlags;
		} else {
			flagX = CommonKit.read(chartControl.document, chartControl.chartIndex, 327680, key, 31, -134);
		}
		// Point attribute -177 can override the series' -175 setting.
		boolean boolOpt = readBoolOption(key, plainFlag);
		int merged = mergeFlags(signMode, baseFlags, flagX);
		String cellText;
		// This branch applies when the primary or alternate flag is off and either the point is
		// not linked or, for kind 4, the display unit is not 1; it formats the stored values with
		// the number format. Otherwise the labels or the second text table are used as they are.
		if (!primary && (!boolOpt || ((typeFlag == 0) || (ratio != 1.0)) && typeFlag != 0)) {
			if (getKind() == 4 || getKind() == 8) {
				chartControl.getLabels(itemId);
				double[] subValues = chartControl.getValues(itemId);
				// For kinds 4 and 8 the value is divided by ratio; past the end of the values the
				// text is empty.
				cellText = col < subValues.length ? formatValue(subValues[col] / ratio, valueId, valueText) : "";
			} else if (textA != null && col < textA.length) {
				String rawText = textA[col];
				if (rawText != null) {
					cellText = formatValueText(rawText, valueId, valueText);
				} else {
					cellText = "";
				}
			} else {
				cellText = "";
			}
		} else if (getKind() == 4 || getKind() == 8) {
			String[] subLabels = chartControl.getLabels(itemId);
			double[] subValues = chartControl.getValues(itemId);
			if (subLabels != null && col < subLabels.length) {
				cellText = subLabels[col];
			} else {
				cellText = col < subValues.length ? formatValue(subValues[col], 0, null) : "";
			}
		} else if (textB != null && col < textB.length) {
			cellText = textB[col];
		} else {
			cellText = "";
		}
		
		// Kind 8 also formats the target value, with the point's linked format when boolOpt holds
		// and with the value format otherwise.
		if (getKind() == 8) {
			double[] targets = chartControl.getTargetValues(itemId);
			targetValue = targets != null && col < targets.length ? targets[col] : 0.0;
			if (boolOpt) {
				CellStyle2 style = BorderEditor.getCellRangeByFlagsEx(
						chartControl.document, chartControl.chartIndex, false, defaultMode, key, false, true);
				int styleIdx2;
				String styleText2;
				if (style != null) {
					styleIdx2 = style.formatId;
					styleText2 = style.formatCode;
				} else {
					styleIdx2 = 0;
					styleText2 = null;
				}
				sizeText = formatValue(targetValue, styleIdx2, styleText2);
			} else {
				sizeText = formatValue(targetValue, valueId, valueText);
			}
		}
		
		// The value passed on is divided by the axis unit, with NaN and infinity replaced by 0.
		StringBuffer text = buildCellText(key, fmtId, seriesName, labels == null ? null : labels[col],
				cellText, fmtText, !Double.isNaN(values[col]) && !Double.isInfinite(values[col])
						? values[col] / cellScale : 0.0,
				targetValue, sizeText, false,
				valueId, valueText, merged, boolOpt, primary, true);
		return  text == null ? null : text.toString();
	}

	/**
	 * Returns null here; buildDataLabels takes kind 3 labels in slots 2 and 5 from it.
	 */
	protected String getPrefixText(int row, int col, boolean flagA, boolean flagB) {
		return null;
	}

	/**
	 * Returns null here; buildDataLabels takes the other kind 3 and kind 6 labels from it.
	 */
	protected String getSuffixText(int row, int col, boolean flag) {
		return null;
	}

	/**
	 * Same as buildCellText, with no extra text for bit 4 and no trailing newline.
	 */
	protected StringBuffer buildCellTextBasic(int key, int cell, String prefix, String suffix, String altText,
			String defaultSep, double rawValue, double percentValue, boolean isOther, int numFormat,
			String formatPattern, int flagBits, boolean useCellText, boolean extraFlag) {
		return buildCellText(key, cell, prefix, suffix, altText, defaultSep, rawValue, percentValue,
				null, isOther, numFormat, formatPattern, flagBits, useCellText, extraFlag, false);
	}

	/**
	 * Joins label parts by flagBits: bit 0 adds prefix; bit 1 adds altText, or a fixed text when
	 * isOther; bit 2 adds suffix or the formatted value; bit 3 adds the percent value for kinds 3
	 * and 6; and bit 4 adds pctText for kind 8 when percentValue is positive. Parts are separated
	 * by the format's separator. A stored label object or custom format text replaces the whole
	 * result. The returned buffer is shared and overwritten by the next call.
	 */
	protected StringBuffer buildCellText(int key, int cellId, String prefix, String suffix, String altText,
			String defaultSep, double rawValue, double percentValue, String pctText, boolean isOther,
			int numFormat, String formatPattern, int flagBits, boolean useCellText, boolean extraFlag, boolean addNewline) {
		double scaled;
		// At scale 100 with bit 3 the value stays as given; otherwise it is divided by scale, so
		// 2500 at scale 1000 gives 2.5.
		if (scale == 100.0 && ((flagBits >> 3 & 1) == 1)) {
			scaled = rawValue / 1.0;
		} else {
			scaled = rawValue / scale;
		}
		
		if (cellId == -1) {
			return null;
		}
		
		pending = false;
		// Nothing is built when none of the low six bits is set, or when bit 5 is the only one
		// (value 32).
		if (((flagBits & 0x3F) != 0) && (flagBits != 32)) {
			if (((flagBits >> 5) & 1) == 1) {
				pending = true;
			}
			
			StringBuffer out = ChartColors.sharedBuffer;
			out.setLength(0);
			// A stored JalsaLio object or TextLeaf at key supplies the whole text.
			DoorObject obj = ChartUtil.getObject(chartControl.document, chartControl.chartIndex, 327680, key);
			if (obj != null && obj.getDoorsObjectType() == 3670016) {
				out.append(((JalsaLioData) obj).getContentText());
				return out;
			} else if (obj != null && obj.getDoorsObjectType() == 4325376) {
				out.append(((TextLeaf) obj).getText());
				return out;
			} else if (CommonKit.read(chartControl.document, 268435491, cellId, -135) == 0) {
				// A format whose -135 value is 0 supplies fixed text from its attribute 126.
				out.append(CommonKit.getAttrString(chartControl.document, 268435491, cellId, 126));
				return out;
			} else {
				String sep = CommonKit.getAttrString(chartControl.document, 268435491, cellId, 125);
				// A line break replaces the default comma when the control prefers line breaks
				// and, of the lowest four bits, exactly bits 1 and 3 are set.
				int newlineMode = (chartControl.prefersLineBreak() && ((flagBits & 1) == 0) && ((flagBits >> 1 & 1) == 1) &&
						((flagBits >> 2 & 1) == 0) && ((flagBits >> 3 & 1) == 1)) ? 1 : 0;
	            // Separator order: the format's own separator, then defaultSep, then a newline or
	            // ",".
	            if (sep == null) {
	            		if (defaultSep == null) {
	            			if (newlineMode != 0) {
	            				out.append('\n');
	            			} else {
	            				out.append(",");
	            			}
	            		} else {
	            			out.append(defaultSep);
	            		}
	            } else {
	            		out.append(sep);
	            }
	            // A space follows the separator unless it is a lone newline, so flags 0b0101 with
	            // no stored separator give "prefix, value".
	            if ((out.length() != 1) || (out.charAt(0) != '\n')) {
	            		out.append(' ');
	            }
	            
	            // The part buffer is shared as well; out keeps the separator for the parts below.
	            StringBuffer sb = ChartColors.textBuffer;
	            sb.setLength(0);
				if ((flagBits & 1) == 1) {
            			sb.append(prefix);
				}
				if (((flagBits >> 1) & 1) == 1) {
					// The separator goes only between parts, never before the first one.
					if (sb.length() > 0) {
						sb.append(out);
					}
					if (!isOther) {
						if (altText == null) {
							sb.append("");
						} else {
							sb.append(altText);
						}
					} else {
						sb.append("\u5176\u4ed6");
					}
				}
				
				if (((flagBits >> 2) & 1) == 1) {
					if (sb.length() > 0) {
						sb.append(out);
					}
					
					// With the general-format option, suffix is used when useCellText holds;
					// otherwise the value is formatted as "General".
					if (chartControl.getOptions().isGeneralFormat()) {
						if (useCellText) {
							sb.append(suffix);
						} else {
							sb.append(formatValue(scaled, 0, "General"));
						}
					} else {
						boolean sameScale;
						// sameScale is true when the relevant axis has a display unit of 1 or is
						// absent: axis 0 for a SurfaceRenderer, secondaryAxis otherwise.
						if (this instanceof SurfaceRenderer) {
							AxisRenderer axis = (AxisRenderer) chartControl.getAuxHandles().getAxisAt(0);
							sameScale = axis != null && axis.getDisplayUnit() == 1.0 || axis == null;
						} else {
							sameScale = secondaryAxis != null && secondaryAxis.getDisplayUnit() == 1.0 || secondaryAxis == null;
						}

						// The stored cell text is used when the scale is unchanged or the kind is
						// 3 or 6; otherwise the scaled value is formatted.
						if (useCellText && sameScale) {
							sb.append(suffix);
						} else if (useCellText && (getKind() == 3 || getKind() == 6)) {
							sb.append(suffix);
						} else {
							sb.append(formatValue(scaled, numFormat, formatPattern));
						}
					}
				}
				
				if ((getKind() == 3 || getKind() == 6) && ((flagBits >> 3 & 1) == 1)) {
					if (sb.length() > 0) {
						sb.append(out);
					}

					// A format type other than 0 and 6 is used as given, and the "0%" and
					// "General" patterns are kept. Otherwise a pattern without % is replaced by
					// the -124 text of format numFormat, unless that text is missing or "0", and
					// type 6 is used.
					if (numFormat != 6 && numFormat != 0) {
						sb.append(formatValue(percentValue, numFormat, formatPattern));
					} else if ("0%".equals(formatPattern)) {
						sb.append(formatValue(percentValue, 6, "0%"));
					} else if ("General".equals(formatPattern)) {
						sb.append(formatValue(percentValue, numFormat, formatPattern));
					} else {
						if (formatPattern != null && !formatPattern.contains("%")) {
							String orig = formatPattern;
							String pctFmt = CommonKit.getAttrString(chartControl.document, 268435485, numFormat, 124);
							formatPattern = pctFmt != null && !pctFmt.equals("0") ? pctFmt : orig;
						}

						sb.append(formatValue(percentValue, 6, formatPattern));
					}
				}
				
				// For kind 8, only a positive percentValue adds pctText.
				if (getKind() == 8 && percentValue > 0.0 && ((flagBits >> 4 & 1) == 1)) {
					if (sb.length() > 0) {
						sb.append(out);
					}
					sb.append(pctText);
				}
				// The trailing newline is added only when some part was written.
				if (addNewline && sb.length() > 0) {
					sb.append('\n');
				}
				return sb;
			}
		} else {
			return null;
		}
	}

   /**
    * Formats text with NumberFormatter under type and format, with the default font and fill; null
    * text gives an empty string.
    */
   protected String formatLabel(int kind, String text, int type, String format) {
      if (text == null) {
         return "";
      } else {
         return NumberFormatter.formatWithFill(3, text, type, format, NumberFormatter.getDefaultFont(), FillStyle.DEFAULT, 5000, false).getText();
      }
   }

   /**
    * Formats value through NumberFormatter with the default font and fill. A negative value gives
    * an empty string when type is 4 or 5, when type is 11 with a pattern of format type 4, or when
    * the pattern's format type is 5.
    */
   protected String formatValue(double value, int type, String format) {
      if (value < 0.0D && (type == 4 || type == 5 || type == 11 && format != null && CellTextUtil.getFormatType(format) == 4 || CellTextUtil.getFormatType(format) == 5)) {
         return "";
      } else {
         return NumberFormatter.formatNumber(type, value, format, NumberFormatter.getDefaultFont(), FillStyle.DEFAULT, 5000, false).getText();
      }
   }

   /**
    * The same rule for text: under those formats the text must parse as a number that is not
    * negative, otherwise the result is empty, including for non-numeric text.
    */
   protected String formatValueText(String text, int type, String format) {
      if (text == null) {
         return "";
      } else {
         if (type == 4 || type == 5 || type == 11 && format != null && CellTextUtil.getFormatType(format) == 4 || CellTextUtil.getFormatType(format) == 5) {
            try {
               double value = Double.parseDouble(text);
               if (value < 0.0D) {
                  return "";
               }
            } catch (Exception ex) {
               return "";
            }
         }

         return NumberFormatter.formatWithFill(3, text, type, format, NumberFormatter.getDefaultFont(), FillStyle.DEFAULT, 5000, false).getText();
      }
   }

   /**
    * Merges label flags from three levels. When bit 6 is clear in value, base inherits flag unless
    * base has bit 6 itself, and value then takes base's bits; a value with bit 6 is returned
    * unchanged. For flag 0b0001, base 0b0100 and value 0 the result is 0b0101; value 64 stays 64.
    */
   protected int mergeFlags(int flag, int base, int value) {
      if ((value >> 6 & 1) == 0) {
         if ((base >> 6 & 1) == 0) {
            base |= flag;
         }

         value |= base;
      }

      return value;
   }

   /**
    * Builds running stacked sums per category index, one row per entry of itemIds. The three
    * sum arrays must hold at least count entries. Rows of stacked are allocated on first use to
    * the length of that series' values, so series shorter than count are skipped past their end.
    * With no series, nothing is written.
    */
   protected void accumulateSeries(double[] positiveSums, double[] negativeSums, double[] totals, double[][] stacked, int count, boolean percent, double emptyValue, AxisDescriptor axis) {
      int seriesCount = this.itemIds.length;
      double[][] categories = new double[seriesCount][];
      double[][] values = new double[seriesCount][];
      // The axis range bounds which stacked sums are kept.
      Range2 range = axis.getRange();

      int index;
      for (index = 0; index < seriesCount; ++index) {
         // Each series gets its own category sequence of length count.
         categories[index] = BorderEditor.createSequence(count);
         values[index] = this.chartControl.getCoordinates(this.itemIds[index]);
      }

      for (index = 0; index < count && seriesCount != 0; ++index) {
         // The running sums restart at 0 for every category.
         positiveSums[index] = negativeSums[index] = 0.0D;
         int series;
         // In percent mode, totals first gathers the absolute values of the finite, non-empty
         // entries, and a total of 0 becomes 1 so the division below never divides by zero. For
         // values 3, -2 and 4 the total is 9.
         if (percent) {
            totals[index] = 0.0D;

            for (series = 0; series < seriesCount; ++series) {
               if (index < values[series].length) {
                  stacked[series] = stacked[series] == null ? new double[values[series].length] : stacked[series];
                  double category = categories[series][index];
                  double value = values[series][index];
                  if (!Double.isNaN(value) && !Double.isInfinite(value) && !Double.isInfinite(category) && category != emptyValue && value != emptyValue && percent) {
                     totals[index] += Math.abs(value);
                  }
               }
            }

            if (totals[index] == 0.0D) {
               totals[index] = 1.0D;
            }
         }

         for (series = 0; series < seriesCount; ++series) {
            if (index < values[series].length) {
               stacked[series] = stacked[series] == null ? new double[values[series].length] : stacked[series];
               double category = categories[series][index];
               double value = values[series][index];
               // A non-finite value counts as 0; a value or category equal to emptyValue is marked
               // Double.MAX_VALUE and adds nothing to the sums.
               if (!Double.isNaN(value) && !Double.isInfinite(value)) {
                  if (Double.isNaN(value) || Double.isNaN(value) || category == emptyValue || value == emptyValue) {
                     stacked[series][index] = Double.MAX_VALUE;
                     continue;
                  }
               } else {
                  value = 0.0D;
                  if (Double.isNaN(value) || Double.isNaN(value) || category == emptyValue || value == emptyValue) {
                     stacked[series][index] = Double.MAX_VALUE;
                     continue;
                  }
               }

               boolean negative = value < 0.0D;
               int kind = this.getKind();
               int slot = this.getSlot();
               // Kinds 2 and 5 in slots 1, 2, 4 and 5 sum signed values into positiveSums: for 3,
               // -2 and 4 the stacked tops are 3, 1 and 5, or 3/9, 1/9 and 5/9 in percent mode.
               if ((kind == 2 || kind == 5) && (slot == 1 || slot == 2 || slot == 4 || slot == 5)) {
                  positiveSums[index] += value;
                  stacked[series][index] = percent ? positiveSums[index] / totals[index] : positiveSums[index];
               } else {
                  if (stacked[series][index] > range.max) {
                     continue;
                  }

                  // Other kinds keep negative and positive values in separate stacks: for 3, -2
                  // and 4, with the range covering them, the tops are 3, -2 and 7.
                  if (negative) {
                     negativeSums[index] += Math.min(0.0D, value);
                     stacked[series][index] = percent ? negativeSums[index] / totals[index] : negativeSums[index];
                     if (stacked[series][index] > range.max) {
                        continue;
                     }
                  } else {
                     positiveSums[index] += Math.max(0.0D, value);
                     stacked[series][index] = percent ? positiveSums[index] / totals[index] : positiveSums[index];
                     if (stacked[series][index] < range.min) {
                        continue;
                     }
                  }
               }
            }
         }
      }

   }

   /**
    * Draws an XOR line between two unscaled points, scaled by getScale horizontally and
    * getRotationAngle vertically; nothing happens when either end is null.
    */
   protected void drawLine(Point from, Point to) {
      if (from != null && to != null) {
         float scaleX = this.chartControl.getScale();
         float scaleY = this.chartControl.getRotationAngle();
         ChartAccess.drawXorLine(this.chartControl.getGraphics(), this.chartControl, (int)((float)from.x * scaleX), (int)((float)from.y * scaleY), (int)((float)to.x * scaleX), (int)((float)to.y * scaleY));
      }
   }

   /**
    * Releases the series ids, layout arrays, axes, edit target and control. After this, most
    * methods fail until setup and refresh run again, because they read chartControl.
    */
   public void clear() {
      this.itemIds = null;
      this.labelFlags = null;
      this.labelMoved = null;
      this.categoryAxis = null;
      this.valueAxis = null;
      this.chartControl = null;
      if (this.jalsaLio != null) {
         this.jalsaLio = null;
      }

      int length;
      int outer;
      int innerLength;
      if (this.labelShapes != null) {
         length = this.labelShapes.length;

         for(outer = 0; outer < length; ++outer) {
            innerLength = this.labelShapes[outer].length;

            for(int inner = 0; inner < innerLength; ++inner) {
               this.labelShapes[outer][inner] = null;
            }
         }

         this.labelShapes = null;
      }

      if (this.labelBounds != null) {
         length = this.labelBounds.length;

         for(outer = 0; outer < length; ++outer) {
            innerLength = this.labelBounds[outer].length;

            for(int inner = 0; inner < innerLength; ++inner) {
               this.labelBounds[outer][inner] = null;
            }
         }

         this.labelBounds = null;
      }

      this.coords = null;
   }

   /**
    * Returns the row in itemIds that holds series, or -1; for itemIds {0, 2, 5}, series 5 gives 2.
    * A null itemIds also gives -1.
    */
   public int indexOfSeries(int series) {
      if (this.itemIds == null) {
         return -1;
      } else {
         int length = this.itemIds.length;
         boolean found = false;

         // The loop reuses series to hold the found row and ends itself by moving index past the
         // end.
         for(int index = 0; index < length; ++index) {
            if (series == this.itemIds[index]) {
               series = index;
               index = length;
               found = true;
            }
         }

         return found ? series : -1;
      }
   }

   /** The position of a point of the series at seriesPos, as {x, y}. */
   protected abstract int[] getPointPosition(int seriesPos, int pointPos);

   /** The top left corner of a w by h box placed for the point, as {x, y}. */
   protected abstract int[] getRangePosition(int seriesPos, int pointPos, int w, int h);

   /** getRangePosition for a series given by its id rather than its position in itemIds. */
   public int[] getRangePositionByIndex(int series, int pointPos, int w, int h) {
      // A series not drawn here is passed on as row -1.
      return getRangePosition(indexOfSeries(series), pointPos, w, h);
   }

   /**
    * Draws the rubber band line of a drag from a to b, in the chart's pixels, in XOR mode: the
    * same call again erases it. Nothing is drawn while either end is still null.
    */
   protected void drawConnector(Point a, Point b) {
      if (a == null || b == null || chartControl == null) {
         return;
      }
      // A fresh graphics is obtained per call and disposed in finally, so the XOR mode does not
      // carry over to other painting.
      Graphics g = chartControl.getGraphics();
      if (g == null) {
         return;
      }
      try {
         g.setXORMode(Color.white);
         g.setColor(Color.black);
         g.drawLine(a.x, a.y, b.x, b.y);
      } finally {
         g.dispose();
      }
   }

   public abstract boolean hitTest(int id, Point point, float x, float y);

   /**
    * True only for a series id present in itemIds; -1 and a null itemIds give false.
    */
   protected boolean containsSeries(int series) {
      if (this.itemIds != null && series != -1) {
         int length = this.itemIds.length;

         for(int index = 0; index < length; ++index) {
            if (series == this.itemIds[index]) {
               return true;
            }
         }

         return false;
      } else {
         return false;
      }
   }

   /**
    * Returns the selected series id when the fill mode is 13 or 14 and this renderer draws that
    * series, otherwise -1.
    */
   protected int getSelectedIndex() {
      int selection = this.chartControl.getHandleSize();
      int mode = this.chartControl.getFillMode();
      int series;
      if (mode != 13 && mode != 14) {
         series = -1;
      } else {
         series = (selection >> 16) - 1;
         series = this.containsSeries(series) ? series : -1;
      }

      return series;
   }

   /**
    * Point part of the selection handle when a series is given, else -1.
    */
   protected int getSeriesOffset(int series) {
      int selection = this.chartControl.getHandleSize();
      return series != -1 ? (selection & '\uffff') - 1 : -1;
   }

   /**
    * Series part of the selection handle in fill modes 17 and 18, else -1.
    */
   protected int getPointIndex() {
      int selection = this.chartControl.getHandleSize();
      int mode = this.chartControl.getFillMode();
      return mode != 17 && mode != 18 ? -1 : (selection >> 16) - 1;
   }

   /**
    * Value -259 under attribute 26 for the point, else for the series; createAlignment uses it for
    * horizontal text, and measureTextCached treats any value other than 1 as a custom alignment.
    */
   protected int findSeriesX(int id) {
      int value = CommonKit.findStyleValue(this.chartControl.document, this.chartControl.chartIndex, 327680, id, 26, -259, false);
      return value == Integer.MAX_VALUE ? CommonKit.read(this.chartControl.document, this.chartControl.chartIndex, 655360, id >> 16, 26, -259) : value;
   }

   /**
    * Value -258 for the point, else for the series; createAlignment uses it for vertical or
    * ±90-degree text. Unlike findSeriesX, the series fallback can also report Integer.MAX_VALUE,
    * which matches none of the cases there.
    */
   protected int findSeriesY(int id) {
      int value = CommonKit.findStyleValue(this.chartControl.document, this.chartControl.chartIndex, 327680, id, 26, -258, false);
      return value == Integer.MAX_VALUE ? CommonKit.findStyleValue(this.chartControl.document, this.chartControl.chartIndex, 655360, id >> 16, 26, -258, false) : value;
   }

   /**
    * Builds editor attributes that hold the label's alignment as a format id. Values 0 to 4 map to
    * themselves, except that text rotated by exactly 90 degrees swaps 0 and 2; any other value
    * sets no id. The filled flag is always set.
    */
   protected AttributeSet2 createAlignment(TextEditor editor, int id) {
      CellFormat format = editor.getDocument().getEditor();
      AttributeSet2 attributes = new AttributeSet2();
      int alignment;
      if (this.isVerticalText(id) || this.getRotation(id) == 90 || this.getRotation(id) == -90) {
         alignment = this.findSeriesY(id);
      } else {
         alignment = this.findSeriesX(id);
      }

      if (alignment == 0) {
         if (this.getRotation(id) == 90) {
            format.setFormatId(attributes, 2);
         } else {
            format.setFormatId(attributes, 0);
         }
      } else if (alignment == 1) {
         format.setFormatId(attributes, 1);
      } else if (alignment == 2) {
         if (this.getRotation(id) == 90) {
            format.setFormatId(attributes, 0);
         } else {
            format.setFormatId(attributes, 2);
         }
      } else if (alignment == 3) {
         format.setFormatId(attributes, 3);
      } else if (alignment == 4) {
         format.setFormatId(attributes, 4);
      }

      format.setFilled(attributes, true);
      return attributes;
   }

   public double getBaseValue() {
      return this.baseValue;
   }

   /**
    * True only when the kind is below 3 or equal to 5 and the slot is 2 or 5.
    */
   protected boolean isInsideAxis() {
      int kind = this.getKind();
      int slot = this.getSlot();
      return kind >= 3 && kind != 5 || slot != 2 && slot != 5 ? false : true;
   }

   /**
    * Returns the category positions used for layout. A non-date category axis gives BorderEditor's
    * sequence for the item count. A date axis (type 2) with base unit 0 truncates each date to a
    * whole number. Base unit 1 counts from the earliest date or the fixed axis minimum, adding 12
    * per calendar year of difference, and other units count from the axis base date. Infinite
    * dates are treated as 0.
    */
   protected double[] computeDisplayValues() {
      boolean isDateAxis = this.categoryAxis.getAxisType() == 2;
      double[] result;
      if (isDateAxis) {
         double[] dates = this.chartControl.getRange();
         int length = dates.length;
         int baseUnit = this.categoryAxis.getBaseUnit();
         int base;
         double value;
         double date;
         if (baseUnit == 0) {
            result = new double[length];

            for(base = 0; base < length; ++base) {
               value = (double)((int)dates[base]);
               if (value > 0.0D && value < 1.0D) {
                  value = 0.0D;
               }

               result[base] = value;
            }
         } else {
            result = new double[length];
            Calendar calendar = ChartColors.getCalendar();
            int index;
            if (baseUnit == 1) {
               // The earliest date supplies the base unless the axis minimum is fixed.
               index = 0;
               value = dates[0];

               int year;
               for(year = 1; year < dates.length; ++year) {
                  if (dates[year] < value) {
                     value = dates[year];
                     index = year;
                  }
               }

               base = ChartColors.setCalendarDate(dates[index], baseUnit);
               // A fixed minimum is read from attribute -468; when that is negative, the axis
               // minimum is used, or 0 when there is none.
               if (!this.categoryAxis.isMinAuto()) {
                  date = CommonKit.read(this.chartControl.document, this.chartControl.chartIndex, 131072, this.categoryAxis.mode, 29, -468);
                  if (date < 0.0D) {
                     date = this.categoryAxis.getMinimum() == null ? 0.0D : this.categoryAxis.getMinimum().value;
                  }

                  base = ChartColors.setCalendarDate(date, baseUnit);
               }

               // year is read from the calendar after the base is computed; each result adds 12
               // for every year between the date's calendar year and that base year.
               year = calendar.get(1);

               for(index = 0; index < length; ++index) {
                  date = dates[index];
                  if (Double.isInfinite(date)) {
                     date = 0.0D;
                  }

                  result[index] = (double)(ChartColors.setCalendarDate(date, baseUnit) + 12 * (calendar.get(1) - year) - base);
               }
            } else {
               base = ChartColors.setCalendarDate(this.categoryAxis.getBaseDate(), baseUnit);

               for(index = 0; index < length; ++index) {
                  date = dates[index];
                  if (Double.isInfinite(date)) {
                     date = 0.0D;
                  }

                  result[index] = (double)(ChartColors.setCalendarDate(date, baseUnit) - base);
               }
            }
         }
      } else {
         result = BorderEditor.createSequence(this.chartControl.getItemCount());
      }

      return result;
   }

   public double getValueAt(int series, int point) {
      return 0.0D;
   }

   /**
    * id holds the series plus 1 in its high 16 bits. When the renderer is not disabled,
    * itemIds must be non-null.
    */
   public boolean isSeriesVisible(int id) {
      if (this.disabled) {
         return false;
      } else {
         int series = (id >> 16) - 1;
         if (series < 0) {
            return false;
         } else {
            int length = this.itemIds.length;

            for(int index = 0; index < length; ++index) {
               if (series == this.itemIds[index]) {
                  return true;
               }
            }

            return false;
         }
      }
   }

   public double getDefaultValue() {
      return 0.0D;
   }

   public double valueAt(int index, double[] values) {
      return values[index];
   }

   public boolean isAuto() {
      return false;
   }

   /**
    * Same as adjustBounds without inversion.
    */
   protected Rectangle boundsOf(int id, int x, int y, int width, int height) {
      return this.adjustBounds(id, x, y, width, height, false);
   }

   // id holds the series in its high 16 bits and the point in its low 16 bits
   protected Rectangle adjustBounds(int id, int x, int y, int width, int height, boolean invert) {
      // id / 65536 gives the series of a 0-based key.
      int series = id / 65536;
      // Bounds change only when the label has a stored left offset or absolute position; otherwise
      // the box comes back as given.
      if (this.getMarginLeft(id) != -1.0F || this.getMarginRight(id) != -1.0F) {
         // A left offset moves x by that fraction of the chart width. y moves by the top fraction
         // of the height: subtracted on a reversed value axis, otherwise added with its sign, and
         // the reverse when invert holds. For a height of 300 and a fraction of 0.1, y moves by
         // 30.
         if (this.getMarginLeft(id) != -1.0F) {
            x = (int)((float)x + (float)this.chartControl.getWidthPixels() * this.getMarginLeft(id));
            if (this.valueAxis != null && this.valueAxis.isReversed()) {
               y = (int)((float)y - (float)this.chartControl.getHeightPixels() * this.getMarginTop(id));
            } else if (invert) {
               if (this.getMarginTop(id) > 0.0F) {
                  y = (int)(y - Math.floor(Math.abs((float)this.chartControl.getHeightPixels() * this.getMarginTop(id))));
               } else {
                  y = (int)(y + Math.floor(Math.abs((float)this.chartControl.getHeightPixels() * this.getMarginTop(id))));
               }
            } else if (this.getMarginTop(id) > 0.0F) {
               y = (int)(y + Math.floor(Math.abs((float)this.chartControl.getHeightPixels() * this.getMarginTop(id))));
            } else {
               y = (int)(y - Math.floor(Math.abs((float)this.chartControl.getHeightPixels() * this.getMarginTop(id))));
            }
         } else if (this.getMarginRight(id) != -1.0F) {
            // Without a left offset, the absolute fractions of width and height give the position
            // relative to the aux handle origin.
            int absoluteX = (int)((float)this.chartControl.getWidthPixels() * this.getMarginRight(id));
            int absoluteY = (int)((float)this.chartControl.getHeightPixels() * this.getMarginBottom(id));
            x = absoluteX - this.chartControl.getAuxHandles().getLocation().x;
            y = absoluteY - this.chartControl.getAuxHandles().getLocation().y;
         }

         int offsetX;
         int offsetY;
         // The subclass's default position for this label then decides a correction: if that
         // default box would reach past a 3-pixel margin on a side, x or y is shifted by the
         // overshoot.
         if (series != -1) {
            offsetX = this.chartControl.getAuxHandles().getWidth3();
            offsetY = this.chartControl.getAuxHandles().getHeight2();
            int areaWidth = this.chartControl.getWidthPixels();
            int areaHeight = this.chartControl.getHeightPixels();
            float scaleX = this.chartControl.getScale();
            float scaleY = this.chartControl.getRotationAngle();
            int[] position = this.getRangePositionByIndex(series, id & '\uffff', width, height);
            float left = (float)position[0] * scaleX + (float)offsetX - 3.0F;
            float right = (float)position[0] * scaleX + (float)offsetX + (float)width + 3.0F - (float)areaWidth;
            float top = (float)position[1] * scaleY + (float)offsetY - 3.0F;
            float bottom = (float)position[1] * scaleY + (float)offsetY + (float)height + 3.0F - (float)areaHeight;
            // A negative left or top overshoot is subtracted, moving the box right or down by that
            // amount.
            if (left < 0.0F) {
               x = (int)((float)x - left);
            } else if (right > 0.0F) {
               x = (int)((float)x - right);
            }

            if (top < 0.0F) {
               y = (int)((float)y - top);
            } else if (bottom > 0.0F) {
               y = (int)((float)y - bottom);
            }
         }

         // Marks the label as moved. The row is chosen by matching the series against
         // itemIds when the two differ. A series past the end of labelMoved is shifted down
         // by the overflow.
         if (this.labelMoved != null) {
            if (this.chartControl.getOriginX() == 9 && this.chartControl.getOriginY() > 0 && this.layoutKind == 2) {
               if (this.labelMoved.length <= 4) {
                  this.labelMoved[series - 1][id & '\uffff'] = true;
               } else {
                  this.labelMoved[series][id & '\uffff'] = true;
               }
            } else if (this.labelMoved.length < series + 1) {
               offsetX = series + 1 - this.labelMoved.length;
               this.labelMoved[series - offsetX][id & '\uffff'] = true;
            } else if (this.itemIds.length > series) {
               if (this.itemIds[series] != series) {
                  for(offsetY = 0; offsetY < this.itemIds.length; ++offsetY) {
                     if (this.itemIds[offsetY] == series) {
                        this.labelMoved[offsetY][id & '\uffff'] = true;
                        offsetY = this.itemIds.length;
                     }
                  }
               } else {
                  this.labelMoved[series][id & '\uffff'] = true;
               }
            }
         }
      }

      return new Rectangle(x, y, width, height);
   }

   /**
    * Writes the label's position into bounds. With a left offset, x and y move by the left and top
    * fractions; with only an absolute position, x and y are that position less the aux handle
    * offsets. Either way row 0 of labelMoved is marked, and the result is clamped to the chart.
    */
   protected void setAdjustedBounds(int id, int x, int y, int width, int height, Rectangle bounds, boolean invert) {
      if (this.getMarginLeft(id) != -1.0F) {
         x = (int)((float)x + (float)this.chartControl.getWidthPixels() * this.getMarginLeft(id));
         y = (int)((float)y + (float)this.chartControl.getHeightPixels() * this.getMarginTop(id));
         if (this.labelMoved != null) {
            this.labelMoved[0][id & '\uffff'] = true;
         }
      } else if (this.getMarginLeft(id) == -1.0F && this.getMarginRight(id) != -1.0F) {
         x = (int)(this.getMarginRight(id) * (float)this.chartControl.getWidthPixels()) - this.chartControl.getAuxHandles().getWidth3();
         y = (int)(this.getMarginBottom(id) * (float)this.chartControl.getHeightPixels()) - this.chartControl.getAuxHandles().getHeight2();
         if (this.labelMoved != null) {
            this.labelMoved[0][id & '\uffff'] = true;
         }
      }

      bounds.setBounds(x, y, width, height);
      this.clampToChart(bounds);
   }

   /**
    * Moves bounds so that, with the aux offsets added, it stays 3 pixels inside the left, top and
    * right edges; at the bottom it moves only when it passes the edge itself, and is then placed 3
    * pixels inside. For a chart 400 wide, an offset of 10 and a box 100 wide at x 300, x becomes
    * 287.
    */
   public void clampToChart(Rectangle bounds) {
      AuxHandleSet handles = this.chartControl.getAuxHandles();
      if (bounds.x + handles.getWidth3() < 0) {
         bounds.x = 3 - handles.getWidth3();
      }

      if (bounds.y + handles.getHeight2() < 0) {
         bounds.y = 3 - handles.getHeight2();
      }

      if (bounds.x + handles.getWidth3() + bounds.width + 3 > this.chartControl.getWidthPixels()) {
         bounds.x = this.chartControl.getWidthPixels() - bounds.width - handles.getWidth3() - 3;
      }

      if (bounds.y + handles.getHeight2() + bounds.height > this.chartControl.getHeightPixels()) {
         bounds.y = this.chartControl.getHeightPixels() - bounds.height - handles.getHeight2() - 3;
      }

   }

   /**
    * Mode 58 counts as the default mode; it selects the primary text tables and flags in
    * formatCell and buildDataLabels.
    */
   public boolean isDefaultMode() {
      if (this.labelMode == 58) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Whether the points of this series take their own colours rather than the series colour.
    */
   protected boolean isHighlighted() {
      return ChartUtil.isVaryColorsByPoint(this.chartControl.document, this.chartControl.chartIndex, this.isDefaultMode(), this.cellType);
   }

   /**
    * Bit 0 of labelOptions; the three methods below test bits 1, 2 and 3 the same way.
    */
   public boolean isShowValue() {
      if ((this.labelOptions & 1) == 1) {
         return true;
      } else {
         return false;
      }
   }

   public boolean isShowPercent() {
      if ((this.labelOptions >> 1 & 1) == 1) {
         return true;
      } else {
         return false;
      }
   }

   public boolean isShowSeriesName() {
      if ((this.labelOptions >> 2 & 1) == 1) {
         return true;
      } else {
         return false;
      }
   }

   public boolean isShowCategory() {
      if ((this.labelOptions >> 3 & 1) == 1) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Point attribute -177: -1 gives defaultValue, 1 gives true and any other value false.
    */
   protected boolean readBoolOption(int id, boolean defaultValue) {
      int option = CommonKit.read(this.chartControl.document, this.chartControl.chartIndex, 327680, id, -177);
      if (option == -1) {
         return defaultValue;
      } else if (option == 1) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Allocates labelBounds, labelFlags and labelShapes as seriesCount × pointCount only when some
    * label text format exists: when selected is not -1, when a series has attribute 31, or, with
    * perPoint, when one of its points has. Otherwise all three become null, which the hit tests
    * and drawing read as no labels. Returns whether they were allocated.
    */
   protected boolean initLabelBounds(int seriesCount, int pointCount, int selected, boolean perPoint) {
      boolean found = selected != -1;

      // Both loops end early by pushing their counter past the limit once a format is found.
      for(int series = 0; series < seriesCount && !found; ++series) {
         if (CommonKit.read(this.chartControl.document, this.chartControl.chartIndex, 655360, this.itemIds[series], 31) != -1) {
            found = true;
            series = seriesCount;
         } else if (perPoint) {
            for(int point = 0; point < pointCount; ++point) {
               if (CommonKit.read(this.chartControl.document, this.chartControl.chartIndex, 327680, (this.itemIds[series] << 16) + point, 31) != -1) {
                  found = true;
                  point = pointCount;
               }
            }
         }
      }

      if (found) {
         this.labelBounds = new Rectangle[seriesCount][pointCount];
         this.labelFlags = new boolean[seriesCount][pointCount];
         this.labelShapes = new float[seriesCount][pointCount][];
      } else {
         this.labelBounds = null;
         this.labelFlags = null;
         this.labelShapes = null;
      }

      return found;
   }

   /**
    * Draws the category axis gridlines, when it has any, and then the axis itself.
    */
   protected void drawLabels(Graphics graphics, boolean selected, int mode, float scaleX, float scaleY) {
      if (this.categoryAxis.hasGridlines()) {
         this.categoryAxis.drawGridlines(graphics, Double.MAX_VALUE, Double.MAX_VALUE, selected, mode, scaleX, scaleY);
      }

      this.categoryAxis.drawAxis(graphics, true, Double.MAX_VALUE, Double.MAX_VALUE, selected, mode, scaleX, scaleY);
   }

   public int getNoneIndex() {
      return -1;
   }

   public int getStartIndex() {
      return -1;
   }

   public int getEndIndex() {
      return -1;
   }

   public int getLeftIndex() {
      return -1;
   }

   public int getZeroCount() {
      return 0;
   }

   public int getCount() {
      return 0;
   }

   public double getMinValue() {
      return 0.0D;
   }

   /**
    * Point attribute 16577, else the series value, else the chart value; -1 when none is set.
    */
   protected int findLabelIndex(int series, int id) {
      int value = CommonKit.read(this.chartControl.document, this.chartControl.chartIndex, 327680, id, 16577);
      if (value == -1) {
         value = CommonKit.read(this.chartControl.document, this.chartControl.chartIndex, 655360, series, 16577);
         if (value == -1) {
            value = CommonKit.read(this.chartControl.document, this.chartControl.chartIndex, 196608, 16577);
         } else {
            value = CommonKit.read(this.chartControl.document, this.chartControl.chartIndex, 655360, series, 16577);
         }
      }

      return value;
   }

   /**
    * Chart attribute 16422 in mode 58, and 16423 otherwise with 16422 as the fallback. Only a
    * stored 0 means no labels, so an unset value counts as labels present.
    */
   protected boolean hasLabels() {
      int value = CommonKit.read(this.chartControl.document, this.chartControl.chartIndex, 196608, this.isDefaultMode() ? 16422 : 16423);
      if (value == -1 && !this.isDefaultMode()) {
         value = CommonKit.read(this.chartControl.document, this.chartControl.chartIndex, 196608, 16422);
      }

      return value != 0;
   }

    /**
     * 构建数据标签信息。
     * 按系列和数据点计算标签区域、图例项（符号、填充和线条样式）以及标签文本和字体，
     * 返回的映射包含 "dataLabelsArea"、"dataLabelItems"、"dataLabelsText" 和 "pointFlag"。
     *
     * @return 数据标签信息；没有系列或标签区域时返回 null
     */
    public HashMap buildDataLabels() {
        // Returns null until both the series ids and a label layout exist.
        if (itemIds != null && labelBounds != null) {
            HashMap map = new HashMap<>();
            ArrayList areaList = new ArrayList<>();
            ArrayList textList = new ArrayList<>();
            ArrayList symbolList = new ArrayList<>();
            int markerType = -1;
            int markerSize = -1;
            int markerLineWidth = 0;
            Color markerLineColor = null;
            Color markerFillColor = null;
            int chartType = this.chartControl.getOriginX();
            int chartSubType = this.chartControl.getOriginY();
            // Both scale factors are fixed at 1, so every position in the result is in unscaled
            // label coordinates.
            float scaleX = 1.0F;
            float scaleY = 1.0F;
            int paintMode = 0;
            int seriesCount = labelBounds.length;
            int kind = getKind();
            int slot = getSlot();
            boolean primary = isDefaultMode();
            boolean editing = isEditing2();
            this.chartControl.document.getBinder().getAttrTable();
            AttrTable attrTable = this.chartControl.document.getBinder().getAttrTable();
            // keyFill holds for kinds 0 and 1 in slots 1, 2, 4 and 5, and for kind 5.
            boolean keyFill = (kind == 0 || kind == 1)
                    && (this.cellStyle == 1 || this.cellStyle == 2 || this.cellStyle == 4 || this.cellStyle == 5)
                    || kind == 5;
            int labelFormatIndex = CommonKit.read(this.chartControl.document, this.chartControl.chartIndex,
                    196608, 31);
            int chartLabelFlags = CommonKit.read(this.chartControl.document,
                    this.chartControl.chartIndex, 196608, 31, -134);
            // -2 marks that no label flags have been merged yet.
            int pointFlag = -2;
            // clipLabels needs labels enabled by hasLabels and a kind outside 10 to 13.
            boolean clipLabels = hasLabels() && kind != 11 && kind != 13 && kind != 12 && kind != 10;
            Arc2D.Double clipArc = null;
            int chartStyle = ChartProps.getChartStyle(this.chartControl.document, this.chartControl.chartIndex);
            int colorVariant = CommonKit.getColorVariant(this.chartControl.document, this.chartControl.chartIndex);
            int colorScheme = CommonKit.getColorScheme(this.chartControl.document, this.chartControl.chartIndex);
            int colorShade = CommonKit.getColorShade(this.chartControl.document, this.chartControl.chartIndex);
            int themeStyle = CommonKit.getThemeStyle(this.chartControl.document, this.chartControl.chartIndex);
            boolean monochrome = ChartProps.isMonochrome(kind, getSlot());
            // Chart default font index, reused for every series with the same index.
            int chartFontIndex = this.chartControl.computeLength(false, scaleX < scaleY ? scaleX : scaleY, true, 17);
            CompositeFontMetrics chartFontMetrics = ChartColors.getFontMetrics(chartFontIndex,
                    this.chartControl.document);
            FillStyle chartFill = ChartColors.getFillStyle(StyleUtil.createStyledNode(chartFontIndex,
                    this.chartControl.document.getBinder().getAttrTable(), ChartAccess.textStyleTemplate));
            boolean useLinkedText;
            String[] valueTexts;
            String[] linkedTexts;
            // Text tables chosen as in formatCell: the primary ones in mode 58, the alternate ones
            // otherwise.
            if (primary) {
                useLinkedText = this.chartControl.hasPrimaryFlag();
                valueTexts = this.chartControl.getTextTable() == null ? null : this.chartControl.getTextTable()[0];
                linkedTexts = this.chartControl.getTextTableAux() == null ? null
                        : this.chartControl.getTextTableAux()[0];
            } else {
                useLinkedText = this.chartControl.hasSecondaryFlag();
                valueTexts = this.chartControl.getTextTableAlt() == null ? null
                        : this.chartControl.getTextTableAlt()[0];
                linkedTexts = this.chartControl.getTextTableAux2() == null ? null
                        : this.chartControl.getTextTableAux2()[0];
            }
            // 合并的数据标签文本
            String[] joinedLabels = ChartUtil.getLinkedLabels(this.chartControl, primary);
            // Joined labels replace the second table when ChartUtil supplies them.
            if (joinedLabels != null) {
                linkedTexts = joinedLabels;
            }
            // One pass per row of labelBounds, whose rows match itemIds.
            for (int row = 0; row < seriesCount; row++) {
                int seriesFontIndex = computeRowFontSizeScaled(itemIds[row], false, scaleX < scaleY ? scaleX : scaleY);
                CompositeFontMetrics seriesFontMetrics;
                FillStyle seriesFill;
                // Metrics are rebuilt only for a series whose font index differs from the chart
                // default.
                if (seriesFontIndex == chartFontIndex) {
                    seriesFontMetrics = chartFontMetrics;
                    seriesFill = chartFill;
                } else {
                    seriesFontMetrics = ChartColors.getFontMetrics(seriesFontIndex, this.chartControl.document);
                    seriesFill = ChartColors.getFillStyle(StyleUtil.createStyledNode(seriesFontIndex,
                            this.chartControl.document.getBinder().getAttrTable(), ChartAccess.textStyleTemplate));
                }
                int rowFontIndex = getRowFontIndex(itemIds[row], true);
                CommonKit.read(this.chartControl.document, this.chartControl.chartIndex, 655360, itemIds[row],
                        30);
                int seriesFillIndex = CommonKit.read(this.chartControl.document, this.chartControl.chartIndex,
                        655360, itemIds[row], 66);
                CommonKit.read(this.chartControl.document, this.chartControl.chartIndex, 655360, itemIds[row],
                        72);
                CommonKit.getItemAttr(this.chartControl.document, this.chartControl.chartIndex, 655360,
                        itemIds[row], -179, false);
                int seriesLineIndex = CommonKit.read(this.chartControl.document, this.chartControl.chartIndex,
                        655360, itemIds[row], 73);
                int seriesLineStyle = CommonKit.read(this.chartControl.document, 268435487, seriesLineIndex,
                        -155);
                CommonKit.read(this.chartControl.document, 268435487, seriesLineIndex, -154);
                ChartColors.getLineWidth(this.chartControl.document, -1, seriesLineIndex);
                ChartColors.getLineColor(this.chartControl.document, -3, seriesLineIndex, seriesLineStyle);
                int seriesFormatProp = CommonKit.read(this.chartControl.document, this.chartControl.chartIndex,
                        655360, itemIds[row], 25);
                if (CommonKit.read(this.chartControl.document, this.chartControl.chartIndex, 655360,
                        itemIds[row], -175) != 1 && seriesFormatProp != -1) {
                    CommonKit.read(this.chartControl.document, 268435485, seriesFormatProp, -260);
                    CommonKit.getAttrString(this.chartControl.document, 268435485, seriesFormatProp, 124);
                } else {
                    ChartUtil.getSeriesFormat(this.chartControl.document, this.chartControl.chartIndex, true, primary,
                            itemIds[row], true);
                }
                double[] rowValues = this.chartControl.getCoordinates(itemIds[row]);
                int seriesTextFormat = CommonKit.read(this.chartControl.document, this.chartControl.chartIndex,
                        655360, itemIds[row], 31);
                CommonKit.read(this.chartControl.document, this.chartControl.chartIndex, 655360,
                        itemIds[row], 31, -134);
                this.chartControl.getCounts(itemIds[row]);
                this.chartControl.getCountsAlt(itemIds[row]);
                int seriesId = itemIds[row];
                String chartNumberFormat = labelFormatIndex == -1 ? null
                        : CommonKit.getAttrString(this.chartControl.document, 268435491, labelFormatIndex, 125);
                String[] categoryNames = this.chartControl.getLabels(seriesId);
                String seriesName = this.chartControl.formatSeriesLabel(seriesId, 0, false, true);
                String seriesNumberFormat = seriesTextFormat == -1 ? null
                        : CommonKit.getAttrString(this.chartControl.document, 268435491, seriesTextFormat, 125);
                String numberFormat = seriesNumberFormat == null ? chartNumberFormat : seriesNumberFormat;
                String sizeText = null;
                double bubbleSize = 0.0;
                int seriesFormatIndex = CommonKit.read(this.chartControl.document,
                        this.chartControl.chartIndex, 655360, seriesId, 25);
                boolean sourceLinked = CommonKit.read(this.chartControl.document, this.chartControl.chartIndex,
                        655360, seriesId, -175) == 1;
                int seriesLabelFlags = CommonKit.read(this.chartControl.document,
                        this.chartControl.chartIndex, 655360, seriesId, 31, -134);
                double valueUnit = secondaryAxis != null ? secondaryAxis.getDisplayUnit() : 1.0;
                double pieUnit = primaryAxis != null && getKind() == 4 ? primaryAxis.getDisplayUnit() : 1.0;
                boolean pie = getKind() == 4;
                int seriesFormatType;
                String seriesFormatCode;
                // Series number format, chosen as in formatCell.
                if (!sourceLinked && seriesFormatIndex != -1) {
                    seriesFormatType = CommonKit.read(this.chartControl.document, 268435485, seriesFormatIndex,
                            -260);
                    seriesFormatCode = CommonKit.getAttrString(this.chartControl.document, 268435485,
                            seriesFormatIndex, 124);
                } else {
                    CellStyle2 seriesFormat = ChartUtil.getSeriesFormat(this.chartControl.document,
                            this.chartControl.chartIndex, true, primary, itemIds[row], true);
                    if (seriesFormat != null) {
                        seriesFormatType = seriesFormat.formatType;
                        seriesFormatCode = seriesFormat.formatCode;
                    } else {
                        seriesFormatType = 0;
                        seriesFormatCode = null;
                    }
                }
                if (seriesFontIndex != defaultStyle) {
                    highlightState = 1;
                } else if (seriesFontIndex == defaultStyle && highlightState == 1) {
                    highlightState = 1;
                } else {
                    highlightState = 0;
                }
                int pointCount = labelBounds[row].length;
                for (int col = 0; col < pointCount; col++) {
                    if (labelBounds[row][col] != null) {
                        if (clipped != null && itemIds[row] != row) {
                            for (int index = 0; index < itemIds.length; index++) {
                                if (itemIds[row] == index) {
                                    clipped[row][col] = clipped[row][col];
                                    break;
                                }
                            }
                        }
                        // posX to posH are the bounds at scale 1, clamped to the chart through the
                        // handles' scaled offsets; the key items use them.
                        int posX = (int) (labelBounds[row][col].x * scaleX);
                        int posY = (int) (labelBounds[row][col].y * scaleY);
                        int posW = (int) (labelBounds[row][col].width * scaleX);
                        int posH = (int) (labelBounds[row][col].height * scaleY);
                        // 调整标签位置，避免超出图表区域
                        AuxHandleSet handles = this.chartControl.getAuxHandles();
                        if (posX + handles.getOffsetX(scaleX) < 0) {
                            posX = 3 - handles.getOffsetX(scaleX);
                        }
                        if (posY + handles.getOffsetY(scaleY) < 0) {
                            posY = 3 - handles.getOffsetY(scaleY);
                        }
                        if (posX + handles.getOffsetX(scaleX) + posW + 3 > this.chartControl.scaleWidth(scaleX)) {
                            posX = this.chartControl.scaleWidth(scaleX) - posW - handles.getOffsetX(scaleX) - 3;
                        }
                        if (posY + handles.getOffsetY(scaleY) + posH > this.chartControl.scaleHeight(scaleY)) {
                            posY = this.chartControl.scaleHeight(scaleY) - posH - handles.getOffsetY(scaleY) - 3;
                        }
                        if (clipLabels && (clipped != null && clipped[row][col]
                                || this.chartControl.getOriginX() == 3
                                        && (findLabelIndex(row, col) == -1 || findLabelIndex(row, col) == 8)
                                        && this.chartControl.getOriginY() != 5)
                                && clipArc == null) {
                            clipArc = new Arc2D.Double();
                        }
                        // The label under edit is left out of the result.
                        if (indexOfSeries(activeIndex >> 16) != row || (activeIndex & 0xffff) != col) {
                            int pointId = (itemIds[row] << 16) + col;
                            CommonKit.getItemAttr(this.chartControl.document, this.chartControl.chartIndex, 327680,
                                    pointId, -176, false);
                            int pointFillIndex = getTitleFontSize(pointId);
                            // For keyFill kinds the fill index comes from the point when
                            // isEditing2 holds and from the series otherwise.
                            if (keyFill) {
                                int keyFillIndex;
                                if (editing) {
                                    int keyFillProp = CommonKit.read(this.chartControl.document,
                                            this.chartControl.chartIndex, 327680, pointId, 68);
                                    keyFillIndex = keyFillProp == -1 ? seriesFillIndex : keyFillProp;
                                } else {
                                    keyFillIndex = seriesFillIndex;
                                }
                                int pointFillKind;
                                // A missing point fill counts as kind 1, and its paint is not
                                // resolved.
                                if (pointFillIndex == -1) {
                                    pointFillKind = 1;
                                } else {
                                    pointFillKind = CommonKit.read(this.chartControl.document, 268435479,
                                            pointFillIndex, -210);
                                }
                                if (pointFillKind != 1) {
                                    CellAttributes3.resolveTexturedPaint(attrTable, 268435479, pointFillIndex, null,
                                            false, null, paintMode == PaintModes.GRAYSCALE ? 0 : paintMode, null);
                                    CellAttributes3.getFillType(attrTable, 268435479, pointFillIndex);
                                    CellAttributes3.isFillVisible(attrTable, 268435479, pointFillIndex);
                                }
                                int keyFillKind;
                                if (keyFillIndex == -1) {
                                    keyFillKind = 0;
                                } else {
                                    keyFillKind = CommonKit.read(this.chartControl.document, 268435479,
                                            keyFillIndex, -210);
                                }
                                if (keyFillKind != 1) {
                                    Object keyPaint;
                                    if (keyFillKind == 0) {
                                        if (paintMode == PaintModes.GRAYSCALE) {
                                            // 单色方案下按系列序号取灰度
                                            if (monochrome) {
                                                if (itemIds[row] % 19 == 0) {
                                                    keyPaint = Color.WHITE;
                                                } else if (itemIds[row] % 19 == 18) {
                                                    keyPaint = Color.BLACK;
                                                } else {
                                                    keyPaint = TextureGridPanel.mix(
                                                            GrayLevels.whiteFirstLevels[itemIds[row] % 19],
                                                            Color.black, Color.WHITE);
                                                }
                                            } else if (itemIds[row] % 19 == 0) {
                                                keyPaint = Color.BLACK;
                                            } else if (itemIds[row] % 19 == 1) {
                                                keyPaint = Color.WHITE;
                                            } else {
                                                keyPaint = TextureGridPanel.mix(
                                                        GrayLevels.blackFirstLevels[itemIds[row] % 19], Color.black,
                                                        Color.WHITE);
                                            }
                                        } else {
                                            keyPaint = HmtxTable.getSeriesPaint(itemIds[row]);
                                        }
                                    } else {
                                        keyPaint = CellAttributes3.resolveTexturedPaint(attrTable, 268435479,
                                                keyFillIndex, null, false, null,
                                                paintMode == PaintModes.GRAYSCALE ? 0 : paintMode, null);
                                    }
                                    CellAttributes3.getFillType(attrTable, 268435479, keyFillIndex);
                                    CellAttributes3.isFillVisible(attrTable, 268435479, keyFillIndex);
                                }
                            }
                            // The exported area uses the raw bounds clamped with the unscaled aux
                            // offsets.
                            int areaX = labelBounds[row][col].x;
                            int areaY = labelBounds[row][col].y;
                            int areaW = labelBounds[row][col].width;
                            int areaH = labelBounds[row][col].height;
                            if (areaX + handles.getWidth3() < 0) {
                                areaX = 3 - handles.getWidth3();
                            }
                            if (areaY + handles.getHeight2() < 0) {
                                areaY = 3 - handles.getHeight2();
                            }
                            if (areaX + handles.getWidth3() + areaW + 3 > this.chartControl.getWidthPixels()) {
                                areaX = this.chartControl.getWidthPixels() - areaW - handles.getWidth3() - 3;
                            }
                            if (areaY + handles.getHeight2() + areaH > this.chartControl.getHeightPixels()) {
                                areaY = this.chartControl.getHeightPixels() - areaH - handles.getHeight2() - 3;
                            }
                            HashMap labelArea = new HashMap<>();
                            labelArea.put("x", areaX);
                            labelArea.put("y", areaY);
                            labelArea.put("width", areaW);
                            labelArea.put("height", areaH);
                            areaList.add(labelArea);
                            int pointFillType = CommonKit.read(this.chartControl.document, 268435479,
                                    pointFillIndex, -210);
                            // With a theme style, a point whose fill type is 0 passes the series
                            // colour to HeadTable.setSymbolFill.
                            if (themeStyle > 0 && pointFillType == 0) {
                                HeadTable.setSymbolFill(themeStyle,
                                        ChartColors.getSeriesColor(seriesId, chartStyle, colorScheme, colorVariant, colorShade));
                            }
                            int pointLineProp = CommonKit.read(this.chartControl.document,
                                    this.chartControl.chartIndex, 327680, pointId, 75);
                            // A point line index overrides the series one.
                            int pointLineIndex = pointLineProp == -1 ? seriesLineIndex : pointLineProp;
                            if (pointLineIndex != seriesLineIndex) {
                                int pointLineStyle = CommonKit.getStyleValueWithOption(this.chartControl.document, 268435487,
                                        pointLineIndex, -155, false);
                                if (pointLineStyle == Integer.MAX_VALUE) {
                                    pointLineStyle = seriesLineStyle;
                                }
                                CommonKit.read(this.chartControl.document, 268435487, pointLineIndex, -154);
                                if (CommonKit.getStyleValueWithOption(this.chartControl.document, 268435487, pointLineIndex, -153,
                                        false) != Integer.MAX_VALUE || pointLineStyle != 2) {
                                    ChartColors.getLineWidth(this.chartControl.document, -1, pointLineIndex);
                                }
                                int pointLineColor = CommonKit.getStyleValueWithOption(this.chartControl.document, 268435487,
                                        pointLineIndex, -151, false);
                                if (pointLineColor != Integer.MAX_VALUE && pointLineStyle != 0) {
                                    ColorUtil.getColor(pointLineColor);
                                }
                            }
                            int pointBorderIndex = getSubtitleFontSize(pointId);
                            CommonKit.read(this.chartControl.document, 268435487, pointBorderIndex, -155);
                            if (themeStyle > 0 && pointFillType < 1) {
                                HeadTable.setSymbolLine(themeStyle,
                                        ChartColors.getSeriesColor(seriesId, chartStyle, colorScheme, colorVariant, colorShade));
                            }
                            CompositeFontMetrics keyMetrics = ChartColors.getFontMetrics(
                                    computeFontSize(pointId, seriesFontIndex, false,
                                            scaleX < scaleY ? scaleX : scaleY, itemIds[row]),
                                    this.chartControl.document);
                            // The key width is half the label font's ascent plus descent. For
                            // kinds 2 and 4, and kind 7 outside slot 2, it is 25 instead; the
                            // other kinds move the text baseline up by a quarter of the text
                            // height.
                            int keySize = (keyMetrics.getAscent() + keyMetrics.getDescent()) / 2;
                            CompositeFontMetrics textMetrics = ChartColors.getFontMetrics(
                                    getFontHeight(pointId, rowFontIndex, true), this.chartControl.document);
                            // Text starts 3 pixels right of the area and 3 pixels above the
                            // baseline given by the ascent.
                            float textX = areaX + 3.0F / scaleX;
                            float textY = areaY + textMetrics.getAscent() - 3.0F / scaleX;
                            float textHalfHeight = (textMetrics.getAscent() + textMetrics.getDescent()) / 2;
                            if (kind != 2 && kind != 4 && (kind != 7 || slot == 2)) {
                                textY -= textHalfHeight / 2.0F;
                            } else {
                                keySize = 25;
                            }
                            // 图例项：符号及填充、线条样式
                            if (hiddenFlags[row][col]) {
                                // Key items are built only for labels flagged in hiddenFlags.
                                HashMap keyItem = new HashMap<>();
                                int packedType = CommonKit.read(this.chartControl.document,
                                        this.chartControl.chartIndex, 655360, seriesId, 16243);
                                // Series attribute 16243 holds the chart type in its high word and
                                // the sub type in its low word; -1 falls back to the chart's
                                // originX and originY.
                                int keyType = packedType == -1 ? chartType : packedType >> 16;
                                // This assignment changes the renderer's slot, so getSlot() and
                                // every later test of cellStyle see the value of the last series
                                // processed.
                                this.cellStyle = packedType == -1 ? chartSubType : packedType & 0xffff;
                                int keyLineIndex = CommonKit.read(this.chartControl.document,
                                        this.chartControl.chartIndex, 655360, seriesId, 72);
                                int keyLineStyle = CommonKit.read(this.chartControl.document, 268435487,
                                        keyLineIndex, -155);
                                int keyFillIndex = CommonKit.read(this.chartControl.document,
                                        this.chartControl.chartIndex, 655360, seriesId, 66);
                                int keyFillType = CommonKit.read(this.chartControl.document, 268435479,
                                        keyFillIndex, -210);
                                int markerIndex = CommonKit.read(this.chartControl.document,
                                        this.chartControl.chartIndex, 655360, seriesId, 30);
                                HashMap symbolMap = new HashMap<>();
                                int markerStyle = CommonKit.read(this.chartControl.document, 268435490,
                                        markerIndex, -163);
                                // An automatic marker style draws the default marker for the
                                // listed type and sub type pairs, or for chart type 9.
                                if (markerStyle < 1 && (keyType == 2
                                        && (this.cellStyle == 3 || this.cellStyle == 4 || this.cellStyle == 5)
                                        || keyType == 4 && (this.cellStyle == 0 || this.cellStyle == 1 || this.cellStyle == 3)
                                        || keyType == 7 && this.cellStyle == 1 || chartType == 9)) {
                                    int lineWeight = CommonKit.read(this.chartControl.document, 268435487,
                                            keyLineIndex, -153);
                                    if (lineWeight == -1) {
                                        lineWeight = 2;
                                    }
                                    markerType = ChartColors.getMarkerType(seriesId, themeStyle);
                                    // Marker size grows by 2 per step of line weight from 3, so
                                    // weight 2 gives 5; a theme style supplies its own size.
                                    markerSize = (lineWeight - 1) * 2 + 3;
                                    if (themeStyle > 0) {
                                        markerSize = BitFields.getMarkerSize(themeStyle);
                                    }
                                    markerLineWidth = themeStyle > 0 ? BitFields.getMarkerLineWidth(themeStyle) : 1;
                                    int drawType = keyType == 2 && this.cellStyle == 6 ? 0 : keyType;
                                    // Types 3, 6 and 7 take their colour from the point, the
                                    // others from the series; with a negative colour scheme and
                                    // theme style, the colour index is shifted by 8.
                                    if (drawType != 3 && drawType != 6 && drawType != 7) {
                                        markerLineColor = markerFillColor = ChartColors.getSeriesColor(
                                                colorScheme < 0 && themeStyle < 0 ? seriesId + 8 : seriesId,
                                                chartStyle, colorScheme, colorVariant, colorShade);
                                    } else {
                                        markerLineColor = markerFillColor = ChartColors.getSeriesColor(
                                                colorScheme < 0 && themeStyle < 0 ? seriesId + 8 : col, 0, -1, 0, 0);
                                    }
                                    // A blended theme colour that is pure white is ignored, and
                                    // the series colour is kept.
                                    if (themeStyle > 0) {
                                        Color blended = BitFields.getMarkerColor(themeStyle, markerLineColor);
                                        if (blended.getBlue() != 255 || blended.getGreen() != 255
                                                || blended.getRed() != 255) {
                                            markerFillColor = blended;
                                            markerLineColor = blended;
                                        }
                                    }
                                    // Unfilled marker types export no fill colour.
                                    if (ChartColors.isUnfilledMarker(markerType)) {
                                        markerFillColor = null;
                                    }
                                } else if (markerStyle > 1) {
                                    CommonKit.read(this.chartControl.document, 268435487, keyLineIndex, -153);
                                    // An explicit marker style takes its type from -162, with a
                                    // series and theme default, and its size from -161, capped at
                                    // 7.
                                    markerType = CommonKit.read(this.chartControl.document, 268435490,
                                            markerIndex, -162);
                                    if (markerType == -1) {
                                        markerType = ChartColors.getMarkerType(seriesId, themeStyle);
                                    }
                                    int markerWeight = CommonKit.read(this.chartControl.document, 268435490,
                                            markerIndex, -161);
                                    markerSize = markerWeight > 7 ? 7 : markerWeight;
                                    markerLineWidth = 1;
                                    int drawType = keyType == 2 && this.cellStyle == 6 ? 0 : keyType;
                                    if (drawType != 3 && drawType != 6 && drawType != 7) {
                                        markerLineColor = ChartColors.getSeriesColor(
                                                colorScheme < 0 && colorShade < 0 ? seriesId + 8 : seriesId,
                                                chartStyle, colorScheme, colorVariant, colorShade);
                                    } else {
                                        markerLineColor = ChartColors.getSeriesColor(
                                                colorScheme < 0 && colorShade < 0 ? seriesId + 8 : col, 0, -1, 0, 0);
                                    }
                                    if (themeStyle > 0) {
                                        markerLineColor = BitFields.getMarkerColor(themeStyle, markerLineColor);
                                    }
                                    if (drawType != 3 && drawType != 6 && drawType != 7) {
                                        markerFillColor = ChartColors.getSeriesColor(
                                                colorScheme < 0 && colorShade < 0 ? seriesId + 8 : seriesId,
                                                chartStyle, colorScheme, colorVariant, colorShade);
                                    } else {
                                        markerFillColor = ChartColors.getSeriesColor(
                                                colorScheme < 0 && colorShade < 0 ? seriesId + 8 : col, 0, -1, 0, 0);
                                    }
                                    if (themeStyle > 0) {
                                        markerFillColor = BitFields.getMarkerColor(themeStyle, markerFillColor);
                                    }
                                    if (ChartColors.isUnfilledMarker(markerType)) {
                                        markerFillColor = null;
                                    }
                                } else {
                                    symbolMap = null;
                                }
                                // The marker is centred half a key width right of the text start;
                                // its size is converted from points to pixels.
                                if (symbolMap != null) {
                                    symbolMap.put("x", textX + keySize / 2);
                                    symbolMap.put("y", textY);
                                    if (markerType == 6 || markerType == 7) {
                                        markerLineWidth = ChartColors.getMarkerLineWidth(markerSize);
                                    }
                                    symbolMap.put("type", markerType);
                                    symbolMap.put("size", (int) (markerSize * DlgUtility.POINT_TO_PIXEL));
                                    symbolMap.put("lw", markerLineWidth);
                                    symbolMap.put("lc", new int[]{markerLineColor.getRed(), markerLineColor.getGreen(),
                                            markerLineColor.getBlue()});
                                    if (markerFillColor != null) {
                                        symbolMap.put("fc", new int[]{markerFillColor.getRed(),
                                                markerFillColor.getGreen(), markerFillColor.getBlue()});
                                    }
                                    keyItem.put("symbol", symbolMap);
                                }
                                keyItem.put("x", posX + 3);
                                keyItem.put("y", posY);
                                keyItem.put("width", keySize);
                                int drawType = keyType == 2 && this.cellStyle == 6 ? 0 : keyType;
                                // Types 2, 4 and 7 (except sub type 2 of type 7) export no key
                                // height and no fill.
                                if (drawType != 2 && drawType != 4 && drawType != 7) {
                                    keyItem.put("height", keySize);
                                }
                                if (drawType == 7 && this.cellStyle == 2) {
                                    keyItem.put("height", keySize);
                                }
                                HashMap styleMap = new HashMap<>();
                                int keyX = (int) textX;
                                int keyY = (int) textY;
                                int keyW = keySize;
                                int keyH = keySize;
                                if (drawType != 2 && drawType != 4 && drawType != 7
                                        || drawType == 7 && this.cellStyle == 2) {
                                    Paint paint;
                                    // Fill type -1 uses the automatic series or point colour, 1
                                    // exports no fill, and other types resolve the stored texture
                                    // with the colour as fallback.
                                    if (keyFillType == -1) {
                                        if (chartType == 9) {
                                            paint = BitFields.getSeriesFill(themeStyle,
                                                    (Color) ChartColors.getSeriesColor(0, 0, colorScheme, colorVariant,
                                                            colorShade),
                                                    new Rectangle(keyX, keyY, keyW, keyH), false, chartType == 1);
                                        } else if (drawType != 3 && drawType != 6 && drawType != 7) {
                                            paint = BitFields.getSeriesFill(themeStyle,
                                                    (Color) ChartColors.getSeriesColor(seriesId, chartStyle, colorScheme,
                                                            colorVariant, colorShade),
                                                    new Rectangle(keyX, keyY, keyW, keyH), false, chartType == 1);
                                        } else {
                                            paint = BitFields.getSeriesFill(themeStyle,
                                                    (Color) ChartColors.getSeriesColor(col, chartStyle, colorScheme,
                                                            colorVariant, colorShade),
                                                    new Rectangle(keyX, keyY, keyW, keyH), false, chartType == 1);
                                        }
                                    } else if (keyFillType == 1) {
                                        paint = null;
                                    } else {
                                        attrTable = this.chartControl.document.getBinder().getAttrTable();
                                        paint = CellAttributes3.resolveTexturedPaint(attrTable, 268435479,
                                                keyFillIndex, new Rectangle(keyX, keyY, keyW, keyH), false, null, 0,
                                                null);
                                        if (paint == null) {
                                            if (drawType != 3 && drawType != 6) {
                                                paint = ChartColors.getSeriesColor(seriesId, chartStyle, colorScheme,
                                                        colorVariant, colorShade);
                                            } else {
                                                paint = ChartColors.getSeriesColor(col, 0, -1, 0, 0);
                                            }
                                        }
                                    }
                                    // A plain colour is exported as RGB; any other paint only as
                                    // "others".
                                    if (paint != null) {
                                        HashMap fillMap = new HashMap<>();
                                        if (paint instanceof Color) {
                                            fillMap.put("pureColor",
                                                    new int[]{((Color) paint).getRed(), ((Color) paint).getGreen(),
                                                    ((Color) paint).getBlue()});
                                        } else {
                                            fillMap.put("others", "others");
                                        }
                                        styleMap.put("fill", fillMap);
                                    }
                                }
                                HashMap lineMap = new HashMap<>();
                                // Line style 1 exports null; below 1 gives an automatic line in
                                // the theme or series colour; above 1 gives the stored line, or
                                // null when its -154 pattern is 0. Types 3 and 6 always get
                                // pattern 1 in the automatic case.
                                if (keyLineStyle == 1) {
                                    lineMap = null;
                                } else if (keyLineStyle < 1) {
                                    Color themeColor = null;
                                    // When colorScheme and colorShade are both negative,
                                    // themeColor stays null and the line is black; otherwise a
                                    // non-null theme line colour takes this branch.
                                    if (colorScheme < 0 && colorShade < 0 || themeStyle > 0
                                            && (themeColor = BitFields.getLineColor(themeStyle,
                                                    chartType == 9
                                                            ? ChartColors.getSeriesColor(0, 0, colorScheme, colorVariant,
                                                                    colorShade)
                                                            : ChartColors.getSeriesColor(seriesId, chartStyle,
                                                                    colorScheme, colorVariant, colorShade),
                                                    false)) != null) {
                                        int dashType = BitFields.getLineType(themeStyle);
                                        Color lineColor = themeColor == null ? Color.black : themeColor;
                                        BitFields.getLineWidth(themeStyle);
                                        if (drawType != 3 && drawType != 6) {
                                            lineMap.put("pattern", dashType);
                                        } else {
                                            lineMap.put("pattern", 1);
                                        }
                                        lineMap.put("color",
                                                new int[]{lineColor.getRed(), lineColor.getGreen(), lineColor.getBlue()});
                                        lineMap.put("width",
                                                ChartColors.getLineWidth(this.chartControl.document, seriesId, keyLineIndex));
                                    } else {
                                        lineMap = new HashMap<>();
                                        int dashType = BitFields.getLineType(themeStyle);
                                        Color lineColor;
                                        if (drawType != 3 && drawType != 6 && drawType != 7
                                                || drawType == 7 && this.cellStyle == 2) {
                                            lineColor = ChartColors.getSeriesColor(
                                                    colorScheme < 0 && themeStyle < 0 ? seriesId + 8 : seriesId,
                                                    chartStyle, colorScheme, colorVariant, colorShade);
                                        } else {
                                            lineColor = ChartColors.getSeriesColor(
                                                    colorScheme < 0 && themeStyle < 0 ? seriesId + 8 : col, chartStyle,
                                                    colorScheme, colorVariant, colorShade);
                                        }
                                        if (drawType != 3 && drawType != 6) {
                                            lineMap.put("pattern", dashType);
                                        } else {
                                            lineMap.put("pattern", 1);
                                        }
                                        lineMap.put("color",
                                                new int[]{lineColor.getRed(), lineColor.getGreen(), lineColor.getBlue()});
                                        lineMap.put("width",
                                                ChartColors.getLineWidth(this.chartControl.document, seriesId, keyLineIndex));
                                    }
                                } else {
                                    int linePattern = CommonKit.read(this.chartControl.document, 268435487,
                                            keyLineIndex, -154);
                                    if (linePattern == 0) {
                                        lineMap = null;
                                    }
                                    Color lineColor;
                                    if (drawType != 3 && drawType != 6 && drawType != 7
                                            || drawType == 7 && this.cellStyle == 2) {
                                        lineColor = ChartColors.getLineColor(this.chartControl.document, -1,
                                                keyLineIndex, keyLineStyle, -1, -1, -1, -1);
                                    } else {
                                        lineColor = ChartColors.getSeriesColor(
                                                colorScheme < 0 && themeStyle < 0 ? seriesId + 8 : col, 0, -1, 0, 0);
                                    }
                                    if (lineMap != null) {
                                        lineMap.put("pattern", linePattern);
                                        lineMap.put("color",
                                                new int[]{lineColor.getRed(), lineColor.getGreen(), lineColor.getBlue()});
                                        lineMap.put("width",
                                                ChartColors.getLineWidth(this.chartControl.document, seriesId, keyLineIndex));
                                    }
                                }
                                styleMap.put("line", lineMap);
                                keyItem.put("style", styleMap);
                                symbolList.add(keyItem);
                            }
                            DoorObject labelObject = ChartProps.getDoorsObject(this.chartControl.document,
                                    this.chartControl.chartIndex, 327680, pointId);
                            // A label stored as a JalsaLio object gets its alignment, direction
                            // and layout refreshed, but adds no text entry.
                            if (labelObject != null && labelObject.getDoorsObjectType() == 3670016) {
                                // 标签是文本框对象：只更新其排版
                                JalsaLioData textBox = (JalsaLioData) labelObject;
                                TextEditor editor = textBox.getEditor();
                                textBox.setLayoutAttributes(createAlignment(editor, pointId));
                                if (isVerticalText(pointId)) {
                                    textBox.setVerticalAttributes(createBinding(editor, 1));
                                } else if (getRotation(pointId) == 90) {
                                    textBox.setTextDirection(2);
                                } else if (getRotation(pointId) == -90) {
                                    textBox.setTextDirection(3);
                                } else {
                                    textBox.setTextDirection(0);
                                }
                                textBox.refresh();
                                float textScaleX = scaleX;
                                float textScaleY = scaleY;
                                if (this.chartControl.isFixedScale()) {
                                    textScaleX = 0.78125F;
                                    textScaleY = 0.78125F;
                                }
                                if (this.chartControl.isZoomed()) {
                                    float zoom = this.chartControl.getZoom();
                                    if (this.chartControl.isZoomIgnored()) {
                                        zoom = 1.0F;
                                    }
                                    float zoomedX = textScaleX * zoom;
                                    float zoomedY = textScaleY * zoom;
                                }
                            } else {
                                // Text format index: point attribute 31, else the series one, else
                                // the chart one.
                                int pointTextProp = CommonKit.read(this.chartControl.document,
                                        this.chartControl.chartIndex, 327680, pointId, 31);
                                int textFormatIndex = pointTextProp == -1
                                        ? seriesTextFormat == -1 ? labelFormatIndex : seriesTextFormat
                                        : pointTextProp;
                                int formatType;
                                String formatCode;
                                // When isEditing2 holds, point-level flags and number formats are
                                // consulted; otherwise the series ones apply.
                                if (editing) {
                                    int pointLabelFlags;
                                    if (textFormatIndex == seriesTextFormat) {
                                        pointLabelFlags = seriesLabelFlags;
                                    } else {
                                        pointLabelFlags = CommonKit.read(this.chartControl.document,
                                                this.chartControl.chartIndex, 327680, pointId, 31, -134);
                                    }
                                    mergeFlags(chartLabelFlags, seriesLabelFlags, pointLabelFlags);
                                    int pointFormatProp = CommonKit.read(this.chartControl.document,
                                            this.chartControl.chartIndex, 327680, (itemIds[row] << 16) + col, 25);
                                    int pointFormatIndex = pointFormatProp == -1 ? seriesFormatIndex : pointFormatProp;
                                    if (pointFormatIndex == seriesFormatIndex) {
                                        formatType = seriesFormatType;
                                        formatCode = seriesFormatCode;
                                        if (seriesFormatIndex != -1) {
                                            HmtxTable.checkNumberFormat(formatCode);
                                        }
                                    } else {
                                        formatType = CommonKit.read(this.chartControl.document, 268435485,
                                                pointFormatIndex, -260);
                                        formatCode = CommonKit.getAttrString(this.chartControl.document, 268435485,
                                                pointFormatIndex, 124);
                                        HmtxTable.checkNumberFormat(formatCode);
                                    }
                                } else {
                                    formatType = seriesFormatType;
                                    formatCode = seriesFormatCode;
                                    mergeFlags(chartLabelFlags, seriesLabelFlags, seriesLabelFlags);
                                    if (seriesFormatIndex != -1) {
                                        HmtxTable.checkNumberFormat(formatCode);
                                    }
                                }
                                double pointValue = valueAt(col, rowValues);
                                int pointFontProp = getFontHeight(pointId, seriesFontIndex, false);
                                int pointFontIndex = pointFontProp == -1 ? seriesFontIndex : pointFontProp;
                                CompositeFontMetrics labelMetrics;
                                FillStyle labelFill;
                                // The series metrics are reused when the point's font index equals
                                // the series one.
                                if (seriesFontMetrics != null && seriesFontIndex != -1
                                        && pointFontIndex == seriesFontIndex) {
                                    labelMetrics = seriesFontMetrics;
                                    labelFill = seriesFill;
                                } else {
                                    int fontIndex = getFontHeight(pointId, -1, false);
                                    labelMetrics = ChartColors.getFontMetrics(fontIndex, this.chartControl.document);
                                    labelFill = ChartColors.getFillStyle(StyleUtil.createStyledNode(fontIndex,
                                            this.chartControl.document.getBinder().getAttrTable(),
                                            ChartAccess.textStyleTemplate));
                                }
                                int pointLabelFlags;
                                if (textFormatIndex == seriesTextFormat) {
                                    pointLabelFlags = seriesLabelFlags;
                                } else {
                                    pointLabelFlags = CommonKit.read(this.chartControl.document,
                                            this.chartControl.chartIndex, 327680, pointId, 31, -134);
                                }
                                // The value text is chosen as in formatCell, using the point's
                                // -177 option with the series' linked flag as the default.
                                boolean linkedFormat = readBoolOption(pointId, sourceLinked);
                                // pointFlag keeps the flags of the last label processed and is
                                // written to the map with each label.
                                pointFlag = mergeFlags(chartLabelFlags, seriesLabelFlags, pointLabelFlags);
                                String valueText;
                                if (!useLinkedText && (!linkedFormat || (!pie || pieUnit != 1.0) && pie)) {
                                    if (getKind() != 4 && getKind() != 8) {
                                        if (valueTexts != null && col < valueTexts.length) {
                                            String rawText = valueTexts[col];
                                            if (rawText != null) {
                                                valueText = formatValueText(rawText, formatType, formatCode);
                                            } else {
                                                valueText = "";
                                            }
                                        } else {
                                            valueText = "";
                                        }
                                    } else {
                                        this.chartControl.getLabelsAlt(seriesId);
                                        double[] displayValues = this.chartControl.getCoordinates(seriesId);
                                        valueText = col < displayValues.length
                                                ? formatValue(displayValues[col] / pieUnit, formatType, formatCode)
                                                : "";
                                    }
                                } else if (getKind() != 4 && getKind() != 8) {
                                    if (linkedTexts != null && col < linkedTexts.length) {
                                        valueText = linkedTexts[col];
                                    } else {
                                        valueText = "";
                                    }
                                } else {
                                    String[] pointTexts = this.chartControl.getLabelsAlt(seriesId);
                                    double[] displayValues = this.chartControl.getCoordinates(seriesId);
                                    if (pointTexts != null && col < pointTexts.length) {
                                        valueText = pointTexts[col];
                                    } else {
                                        valueText = col < displayValues.length
                                                ? formatValue(displayValues[col], 0, null)
                                                : "";
                                    }
                                }
                                // 气泡图的气泡大小文本
                                if (getKind() == 8) {
                                    double[] bubbleSizes = this.chartControl.getBubbleSizes(seriesId);
                                    bubbleSize = bubbleSizes != null && col < bubbleSizes.length ? bubbleSizes[col] : 0.0;
                                    if (linkedFormat) {
                                        CellStyle2 pointFormat = ChartUtil.getPointFormat(this.chartControl.document,
                                                this.chartControl.chartIndex, false, primary, pointId, false, true);
                                        int sizeFormatType;
                                        String sizeFormatCode;
                                        if (pointFormat != null) {
                                            sizeFormatType = pointFormat.formatType;
                                            sizeFormatCode = pointFormat.formatCode;
                                        } else {
                                            sizeFormatType = 0;
                                            sizeFormatCode = null;
                                        }
                                        sizeText = formatValue(bubbleSize, sizeFormatType, sizeFormatCode);
                                    } else {
                                        sizeText = formatValue(bubbleSize, formatType, formatCode);
                                    }
                                }
                                String labelText;
                                // Kinds other than 3 and 6 use buildCellText, with the value
                                // divided by the secondary axis unit.
                                if (kind != 3 && kind != 6) {
                                    StringBuffer buffer = buildCellText(pointId, textFormatIndex, seriesName,
                                            categoryNames == null ? null : categoryNames[col], valueText, numberFormat,
                                            !Double.isNaN(pointValue) && !Double.isInfinite(pointValue)
                                                    ? pointValue / valueUnit
                                                    : 0.0,
                                            bubbleSize, sizeText, false, formatType, formatCode, pointFlag,
                                            linkedFormat, useLinkedText, false);
                                    map.put("pointFlag", pointFlag);
                                    // A label whose flags show nothing is skipped.
                                    if (buffer == null) {
                                        continue;
                                    }
                                    // Labels with an attribute 26 entry and a non-zero rotation,
                                    // vertical text or alignment other than 1 are exported
                                    // unwrapped; the others are laid out with the offsets
                                    // measureTextCached cached in labelOffsets.
                                    if (findIndex(itemIds[row], pointId) != -1 && (getRotation(pointId) != 0
                                            || isVerticalText(pointId) || findSeriesX(pointId) != 1)) {
                                        labelText = buffer.toString();
                                    } else {
                                        labelText = ChartColors.layoutText(buffer, labelOffsets[row][col]);
                                    }
                                } else {
                                    map.put("pointFlag", pointFlag);
                                    // Kinds 3 and 6 take their text from getPrefixText or
                                    // getSuffixText and wrap it unless it has its own orientation
                                    // or alignment.
                                    if (kind == 3 && (this.cellStyle == 2 || this.cellStyle == 5)) {
                                        labelText = getPrefixText(row, col, editing, false);
                                    } else {
                                        labelText = getSuffixText(row, col, false);
                                    }
                                    if (findIndex(itemIds[row], pointId) == -1 || getRotation(pointId) == 0
                                            && !isVerticalText(pointId) && findSeriesX(pointId) == 1) {
                                        labelText = ChartColors.wrapText(labelText, labelOffsets[row][col]);
                                    }
                                }
                                // Null or empty text adds no text entry.
                                if (labelText != null && labelText.length() >= 1) {
                                    HashMap textItem = new HashMap<>();
                                    textItem.put("text", labelText);
                                    HashMap textStyle = new HashMap<>();
                                    int labelFontIndex = computeFontSize(pointId, seriesFontIndex, false,
                                            scaleX < scaleY ? scaleX : scaleY, itemIds[row]);
                                    StyleUtil.createStyledNode(labelFontIndex, this.chartControl.document.getBinder().getAttrTable(),
                                            new CharacterStyle());
                                    CompositeFont font = (CompositeFont) labelMetrics.getFont();
                                    String fontName = font.getName();
                                    float fontSize = font.getSize();
                                    int fontStyle = font.getStyle();
                                    CharacterStyle characterStyle = StyleUtil.createStyledNode(labelFontIndex,
                                            this.chartControl.document.getBinder().getAttrTable(),
                                            ChartAccess.textStyleTemplate);
                                    Color fontColor;
                                    // The font name, size and style come from labelMetrics; the
                                    // colour comes from the character style, black when it has
                                    // none; the degree is always 0.
                                    if (characterStyle != null && characterStyle.getForeground() != null) {
                                        fontColor = characterStyle.getForeground();
                                    } else {
                                        fontColor = Color.black;
                                    }
                                    textStyle.put("font_name", fontName);
                                    textStyle.put("font_size", fontSize);
                                    textStyle.put("font_style", fontStyle);
                                    textStyle.put("font_color",
                                            new int[]{fontColor.getRed(), fontColor.getGreen(), fontColor.getBlue()});
                                    textStyle.put("degree", 0);
                                    textItem.put("textStyle", textStyle);
                                    // 文本在图例项右侧的剩余宽度内居中
                                    textItem.put("x", posX + keySize + (posW - (keySize + 6)
                                            - labelMetrics.stringWidth(labelText, labelFill, false,
                                                    font.compositeStyle)) / 2.0F + 4.0F);
                                    // The x stored above centres the text in the width left after
                                    // the key: for posX 10, key 8, width 100 and a text width of
                                    // 50 it is 10 + 8 + (100 - 14 - 50) / 2 + 4 = 40.
                                    textItem.put("y", posY);
                                    textList.add(textItem);
                                }
                            }
                        }
                    }
                }
                // While no label has merged flags (pointFlag still -2), a row with points records
                // the chart-level flags instead.
                if (pointCount > 0 && pointFlag == -2) {
                    pointFlag = CommonKit.read(this.chartControl.document, this.chartControl.chartIndex,
                            196608, 31, -134);
                    map.put("pointFlag", pointFlag);
                }
            }
            // The result holds the three lists and, when one was set, the last pointFlag.
            map.put("dataLabelsArea", areaList);
            map.put("dataLabelItems", symbolList);
            map.put("dataLabelsText", textList);
            return map;
        }
        return null;
    }
}
