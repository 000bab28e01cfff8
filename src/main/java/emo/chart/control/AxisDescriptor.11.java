package emo.chart.control;

import game.commonkit.ColorKit;
import emo.commonkit.font.FontContext;
import emo.commonkit.font.FontData;
import engine.model.graph.AxisItem;
import engine.model.graph.ChartPainter;
import chart.render.Range2;
import engine.model.layout.SeriesLayout;
import app.chart.props.CellStyle;
import app.chart.props.LineStyle;
import engine.text.layout.TextMetrics;
import engine.text.unit.UnitConverter;
import engine.view.chart.ChartObject;
import engine.view.chart.ChartPart;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

public class AxisDescriptor implements ChartPart, ChartObject{

    private int originX, originY, width, height;

    public int mode;

    public int gap2;

    protected int extent = 1;

    private double baseValue;

    private int defaultFontSize = 14;

    private boolean inverted = true;

    protected boolean reversed;

    public int labelOffset;

    public int count3;

    public double barWidth = 1.0;

    private double maxValue, accumulated;

    public AxisDescriptor parent;

    /**
     * Label angle in degrees, 45 or 90, written as a side effect of the rotation and placement
     * methods.
     */
    private int unitType;

    public Vector items = new Vector();

    private Range2 bounds;

    public DrawSurface chart;

    /**
     * Number of label groups that share one slot, set by the placement methods. fitLabelPoint
     * divides by it.
     */
    private int stepCount = 1;

    private CellStyle tickStyle;

    private LineStyle axisPaint, brushC;

    private int count2;

    protected int baseOffset;

    private double scaleFactor = 1.0;

    /**
     * Hit test for the axis line. It is true when the point lies strictly inside the grid span
     * along the axis and within 4 pixels of the line across it. In the special layout the span is
     * shifted or trimmed by the offset along the axis, and the cross offset is dropped when not
     * inverted.
     */
    private boolean isPointOnAxis(int x, Point point, int y, Rectangle rectangle, int offset, int right){
        boolean b = false;
        if (isVertical()){
            if (isSpecial()){
                if(!inverted)
                    right = 0;
                if (offset < 0){
                    b = (point.x > rectangle.x + offset
                            && point.x < rectangle.x + rectangle.width + offset
                            && point.y > (y + right) - 4 && point.y < (y + right) + 4);
                }else{
                    b = (point.x > rectangle.x + offset
                            && point.x < rectangle.x + rectangle.width
                            && point.y > (y + right) - 4 && point.y < (y + right) + 4);
                }
            }else{
                b = (point.x > rectangle.x
                        && point.x < rectangle.x + rectangle.width
                        && point.y > y - 4 && point.y < y + 4);
            }
        }else{
            if (isSpecial()){
                if(!inverted)
                    offset = 0;
                if (right < 0){
                    b = (point.y > rectangle.y
                            && point.y < rectangle.y + rectangle.height + right
                            && point.x > (offset + y) - 4 && point.x < (offset + y) + 4);
                }else{
                    b = (point.y > rectangle.y + right
                            && point.y < rectangle.y + rectangle.height
                            && point.x > (offset + y) - 4 && point.x < (offset + y) + 4);
                }
            }else{
                b = (point.y > rectangle.y
                        && point.y < rectangle.y + rectangle.height
                        && point.x > y - 4 && point.x < y + 4);
            }
        }
        return b;
    }

    /**
     * Draws handle markers at each grid line position. Horizontal positions are scaled by getScale
     * and vertical ones by getRotationAngle.
     */
    public void drawGrid(Graphics graphics){
        float scale = chart.getScale(), rotationAngle = chart.getRotationAngle();
        Rectangle rectangle = chart.getLayout().getGridBounds();
        int xOffset = (int) (chart.getLayout().getOffsetX() * chart.getScale());
        int yOffset = (int) (chart.getLayout().getOffsetY() * chart.getRotationAngle());
        boolean vertical = isVertical();
        int formatType = chart.getLayout().getShiftX();
        int majorTickStyle = chart.getLayout().getShiftY();
        if(getMode() == 0){
            double delta = 0, coordinate = 0;
            delta = ChartPainter.getMinStep(extent);
            coordinate = game.commonkit.ChartAttributes.getAxisNumber(chart.book, chart.chartRef, 131072, mode,  29, -136);
            int pixel = 0;
            // Starts half a bar below zero and advances by the grid step read from the axis
            // attribute.
            for (double i = -barWidth / 2.0; i <= delta + maxValue; i = i + coordinate){
                pixel = toPixel(i);
                if (vertical)
                    drawHandles(graphics, rectangle, (int) (pixel * rotationAngle), xOffset, yOffset, formatType, majorTickStyle, 11);
                else
                    drawHandles(graphics, rectangle, (int) (pixel * scale), xOffset, yOffset, formatType, majorTickStyle, 11);
            }
        }else if(getMode() == 2){
            int interval = game.commonkit.ChartAttributes.getAxisAttribute(chart.book, chart.chartRef, 131072, mode,  -190);
            paintTicks(graphics, interval, 1, -1, -1f, -1, null
                    , -1, true, false, false, 0, scale, rotationAngle);
        }else{
            if (!isReversed()) {
                int ticks = game.commonkit.ChartAttributes.getAxisAttribute(chart.book, chart.chartRef, 131072, 0, 70);
                int lineStyle = game.commonkit.ChartAttributes.getLineAttribute(chart.book, 268435487, ticks, -155);
                boolean needSkip = false;
                if(parent != null && parent.isShown() && lineStyle != 1){
                    needSkip = true;
                }
                int xCoordinate = -1;
                double numValue = toPixel(getValue());
                int majorTickCount = items.size();
                for (int i = 0; i < majorTickCount; i++) {
                    xCoordinate = toPixel(((AxisItem) items.elementAt(i)).angle);
                    // When the parent axis is shown and the line style is not 1, the item at the
                    // getValue() position gets no handles.
                    if (needSkip && xCoordinate == numValue)
                        continue;
                    if (vertical)
                        drawHandles(graphics, rectangle, (int) (xCoordinate * rotationAngle), xOffset, yOffset, formatType, majorTickStyle, 11);
                    else
                        drawHandles(graphics, rectangle, (int) (xCoordinate * scale), xOffset, yOffset, formatType, majorTickStyle, 11);
                }
            }else{
                drawTicks(graphics);
            }
        }
    }

    /**
     * Draws the handle markers at both ends of a grid line.
     * @param graphics The graphics.
     * @param rectangle The grid bounds.
     * @param coordinate The position of the grid line.
     * @param offset The offset in horizontal direction.
     * @param right The offset in vertical direction.
     * @param type The horizontal shift.
     * @param majorTickStyle The vertical shift.
     * @param markerType The type of the marker; 11 draws the larger handles.
     */
    private void drawHandles(Graphics graphics, Rectangle rectangle, int coordinate, int offset, int right, int type, int majorTickStyle, int markerType){
        // Type 11 draws 6x6 markers and other types draw 4x4. Subtracting half the size centers
        // each marker on its point.
        int newSize = (markerType == 11) ? 3 : 2;
        int newType = (markerType == 11) ? 6 : 4;
        if (isVertical()){
            if (isSpecial()){
                // When not inverted, the special layout ignores the offset across the axis.
                if(!inverted)
                    right = 0;
                if (offset < 0){
                    ChartAccess.drawMarker(graphics, rectangle.x + type - newSize,
                            coordinate + right + majorTickStyle - newSize, newType, newType);
                    ChartAccess.drawMarker(graphics, rectangle.x + rectangle.width + offset + type - newSize,
                            coordinate + right + majorTickStyle - newSize, newType, newType);
                }else{
                    ChartAccess.drawMarker(graphics, rectangle.x + offset + type - newSize,
                            coordinate + right + majorTickStyle - newSize, newType, newType);
                    ChartAccess.drawMarker(graphics, rectangle.x + type + rectangle.width - newSize,
                            coordinate + right + majorTickStyle - newSize, newType, newType);
                }
            }else{
                ChartAccess.drawMarker(graphics, rectangle.x + type + offset - newSize,
                        coordinate + right + majorTickStyle - newSize, newType, newType);
                ChartAccess.drawMarker(graphics, rectangle.x + type + rectangle.width - newSize,
                        coordinate + right + majorTickStyle - newSize, newType, newType);
            }
        }else{
            if (isSpecial()){
                if(!inverted)
                    offset = 0;
                if (right < 0){
                    ChartAccess.drawMarker(graphics, offset + coordinate + type - newSize,
                            rectangle.y + majorTickStyle - newSize, newType, newType);
                    ChartAccess.drawMarker(graphics, offset + coordinate + type - newSize,
                            rectangle.y + rectangle.height + right + majorTickStyle - newSize, newType, newType);
                }else{
                    ChartAccess.drawMarker(graphics, offset + type + coordinate - newSize,
                            rectangle.y + majorTickStyle - newSize, newType, newType);
                    ChartAccess.drawMarker(graphics, offset + type + coordinate - newSize,
                            rectangle.y + rectangle.height + right + majorTickStyle - newSize, newType, newType);
                }
            }else{
                ChartAccess.drawMarker(graphics, coordinate + type - newSize,
                        rectangle.y + majorTickStyle - newSize, newType, newType);
                ChartAccess.drawMarker(graphics, coordinate + type - newSize,
                        rectangle.y + rectangle.height + majorTickStyle - newSize, newType, newType);
            }
        }
    }

    /**
     * Measures each label against its slot and sets unitType. A label at least as wide as both
     * half the label height and the slot gives 90, as does one that fills the slot when paramA is
     * set. A label that only fills the slot gives 45. Returns true when either applies, and false
     * for vertical axes, mode 1, or no categories.
     */
    private boolean needsLabelRotation(boolean paramA, int paramB){
        int axisMode = this.getMode();
        if (this.items != null && axisMode != 1 && !this.isVertical()) {
            boolean rotate = false;
            int fontSize = this.chart.getCategoryCount();
            if (fontSize <= 0) {
                return false;
            }

            int slotCount;
            int labelsCount = this.items.size();
            if (axisMode == 2) {
                slotCount = labelsCount;
            } else {
                if (paramA) {
                    labelsCount = paramB;
                }
                // Outside mode 2 the slot count is the larger of the category and label counts.
                // Example: 12 categories and 8 labels on a 600-pixel plot give slots of 50.
                slotCount = fontSize > labelsCount ? fontSize : labelsCount;
            }

            if (slotCount <= 0) {
                return false;
            }

            int halfSize;
            int slotWidth;
            if (this.isVertical()) {
                halfSize = this.chart.getLayout().getAxisBounds().width / 2;
                slotWidth = this.chart.getLayout().getAxisBounds().width / 3;
            } else {
                halfSize = this.chart.getLayout().getLabelBounds().height / 2;
                if (this.mode == 0) {
                    slotWidth = (this.chart.getLayout().getPlotBounds().width - this.parent.count3 - this.parent.gap2) / slotCount;
                } else {
                    slotWidth = this.chart.getLayout().getPlotBounds().width / slotCount;
                }
            }

            // Reset because paramB may have replaced the count above, and the scan must cover
            // every item.
            labelsCount = this.items.size();

            for (int i = 0; i < labelsCount; ++i) {
                AxisItem item = (AxisItem) this.items.elementAt(i);
                if (item != null && item.text != null) {
                    FontContext fontContext = ChartPainter.getFontContext(this.getPixelSize(true), this.chart.book);
                    float xScale = this.chart.getScale();
                    float yScale = this.chart.getRotationAngle();
                    // The text size uses the smaller of the two scale factors.
                    int pixelSize = this.computePixelSize(false, xScale < yScale ? xScale : yScale);
                    pixelSize = UnitConverter.convert(pixelSize, this.chart.book.getEnvironment().getResolution(), ChartAccess.borderInfo);
                    TextMetrics metrics = ChartPainter.getTextMetrics(pixelSize);
                    FontData font = (FontData) fontContext.getFont();
                    float textWidth = ChartPainter.measureText((item.text).toCharArray(), metrics, fontContext, false, font.styleFlags);
                    if (textWidth >= (float) halfSize && textWidth >= (float) slotWidth || paramA && textWidth >= slotWidth) {
                        rotate = true;
                        this.unitType = 90;
                        // 90 degrees is final, so the scan stops; a 45-degree result keeps
                        // scanning in case a later label needs 90. Example: label height 120 gives
                        // halfSize 60. With slots of 50, a 55-pixel label gives 45 and a 65-pixel
                        // label gives 90.
                        break;
                    }

                    if (textWidth >= (float) slotWidth) {
                        rotate = true;
                        this.unitType = 45;
                    }
                }
            }

            return rotate;
        } else {
            return false;
        }
    }

    /**
     * Sizes the label area of a horizontal category axis into paramC and may change stepCount and
     * unitType. Returns false, leaving paramC untouched, for vertical axes, mode 1, or no
     * categories.
     */
    private boolean layoutLabels(boolean paramA, int paramB, Point paramC) {
        int mode = this.getMode();
        if(this.items != null && mode != 1 && !this.isVertical()){
            int seriesCount = game.commonkit.ChartAttributes.getSeriesCount(this.chart.book, this.chart.chartRef);

            for(int i = 0; i < seriesCount; ++i) {
                int[] ids = engine.model.data.SeriesIndex.collectSortedIds(this.chart.book, this.chart.chartRef, i, false);
                if(ids != null && ids.length == 0) {
                    continue;
                }
            }

            int categoryCount = this.chart.getCategoryCount();
            if(categoryCount <= 0){
                return false;
            }
            int itemCount = this.items.size();
            int labelCount;
            if (mode == 2){
                labelCount = itemCount;
            }else{
                if (paramA){
                    itemCount = paramB;
                }
                labelCount = categoryCount > itemCount ? categoryCount : itemCount;
            }
            if (labelCount <= 0){
                return false;
            }
            int pixelSize = ChartPainter.getFontContext(getPixelSize(true), chart.book).getAwtFont().getSize();
            boolean flag = (game.commonkit.ChartAttributes.getFloatAttribute(chart.book, chart.chartRef, 262144, 16664) == -1.0F);
            // True when the chart is not embedded or attribute 16664 is -1. The label bounds then
            // give the height, and placeLabelPoint applies its reduced fractions.
            boolean vertical = (!chart.getLayout().isEmbedded() || flag);
            int fontSize;

            if (!vertical){
            	fontSize = chart.getChartHeight() - chart.getLayout().getTopInset() - chart.getLayout().getBottomInset();
            }else{
                fontSize = chart.getLayout().getLabelBounds().height;
            }
            int plotWidth = chart.getLayout().getPlotBounds().width;
            int available;
            if (flag && parent != null){
                available = plotWidth - (parent.count3 + parent.gap2);
            }else{
                available = plotWidth + pixelSize;
            }
            if (isInverted()) {
                AxisDescriptor abscissa = chart.getLayout().getAxis(0);
                if (abscissa != null && abscissa.isShown()) {
                    available -= abscissa.count3 + abscissa.gap2;
                }
            }
            if (isSpecial()){
                SeriesLayout surfaceRes = chart.getLayout().getSeriesLayout();
                if(surfaceRes != null && !surfaceRes.isEmpty()){
                    int groupStyle = chart.getChartType();
                    int isMax = chart.getChartSubType();
                    if (groupStyle != 1 && groupStyle != 3) {
                        int total = surfaceRes.getCount();
                        int columns = (groupStyle != 5 && groupStyle != 13 || total <= 1) ? total : (total - 1);
                        if (columns != 0) {
                            // Integer division inside the parentheses: 4 columns with a gap count
                            // of 2 give (4 - 1) / 4 = 0.75.
                            double ratio = (columns - (columns - surfaceRes.getGapCount()) / 2) * 1.0 / columns;
                            if (ratio != 0.0) {
                                int columnWidth = (int) (surfaceRes.getTotalWidth() * 100.0 / surfaceRes.getUnitWidth() / ratio / columns);
                                available = (groupStyle != 5 && isMax != 13 || total <= 1) ? (total * columnWidth) : ((total - 1) * columnWidth);
                            }
                        }
                    }
                }
            }
            // Clamped so that large deductions cannot make the slot width negative.
            if (available < 0)
                available = 0;
            // Fonts of 30 pixels or more get 6 pixels of padding: 24 stays 24, 32 becomes 38.
            int labelSize = pixelSize < 30 ? pixelSize : pixelSize + 6;
            if (mode == 2) {
                placeLabelPoint(paramC, labelCount, available, fontSize, labelSize, vertical);
            } else {
                placeLabelPoint(paramC, chart.getCategoryCount(), available, fontSize, labelSize, vertical);
            }
            return true;
        }
        return false;
    }

    /**
     * Recursive form of the fit in placeLabelPoint, starting from the current stepCount. stepCount
     * is a divisor, so it must be at least 1 on entry. It is raised in place, so the step found
     * stays on the object. Rows drop to 1 once stepCount reaches count, so the depth is at most
     * count.
     */
    private void fitLabelPoint(Point point, int count, int available, int areaHeight, int pixelSize){
        int limit = (int) (areaHeight * 0.44D);
        int index = (int) (areaHeight * 0.4D);
        // Rows is the ceiling of count over stepCount: 10 with a step of 3 gives 4.
        int rows = count / stepCount + (count % stepCount > 0 ? 1 : 0);
        if (rows <= 1){
            point.x = available;
            point.y = limit;
        }else{
            int slotWidth = available * stepCount / count;
            double ratio = slotWidth * 1.0D / pixelSize;
            int wholeRatio = (int) ratio;
            if (wholeRatio >= 1){
                int overflow = slotWidth - pixelSize;
                if (overflow <= pixelSize / 2){
                    unitType = 90;
                    point.x = slotWidth;
                    point.y = index;
                }else{
                    unitType = 45;
                    if (stepCount == 1){
                        if (rows == 2){
                            point.x = (int) ((ratio - 0.5D) * limit / 3.5D);
                            point.y = point.x > limit ? limit : point.x;
                            point.x = point.y;
                        }else if (rows == 3){
                            point.x = (int) ((ratio - 0.5D) * limit / 2.2D);
                            point.y = point.x > limit ? limit : point.x;
                            point.x = point.y;
                        }else if (rows == 4){
                            point.x = (int) ((ratio - 0.5D) * limit / 1.5D);
                            point.y = point.x > limit ? limit : point.x;
                            point.x = point.y;
                        }else if (rows == 5){
                            point.x = (int) ((ratio - 0.5D) * limit / 1.1D);
                            point.y = point.x > limit ? limit : point.x;
                            point.x = point.y;
                        }else{
                            point.x = limit;
                            point.y = limit;
                        }
                    }else{
                        limit = (rows == 2) ? (int) (areaHeight * 0.15D) : (((rows == 3)
                                ? (int) (areaHeight * 0.25D) : (((rows == 4) ? (int) (areaHeight * 0.35D)
                                : limit))));
                        point.x = limit * overflow / pixelSize;
                        point.y = point.x > limit ? limit : point.x;
                        point.x = point.y;
                    }
                }
            }else{
                stepCount++;
                fitLabelPoint(point, count, available, areaHeight, pixelSize);
            }
        }
    }

    // Raises the label step until a label fits its slot, then sets the label angle and extent.
    private void placeLabelPoint(Point point, int labelCount, int available, int areaHeight, int pixelSize, boolean vertical){
        int limit = areaHeight;
        int index = areaHeight;
        // Only the vertical layout reserves fractions of the area: 44 percent for the extent cap
        // and 40 percent for upright labels. Otherwise both use the whole height.
        if (vertical){
            limit = (int) (areaHeight * 0.44D);
            index = (int) (areaHeight * 0.4D);
        }
        boolean placed = false;
        double ratio = 0;
        int overflow = 0;
        int slotWidth = 0;
        int rows = 0;
        stepCount = 0;
        // Integer division, so a partial trailing group is dropped from the count.
        int groups = labelCount / chart.getGroupSize();
        // Starts the search near the answer: with 500 groups and 200 pixels, stepCount begins at 1
        // and the first pass tries 2.
        if (groups > available && available > 0){
            stepCount = groups / available - 1;
        }
        // The loop runs at least once because ratio starts at 0. It stops when one slot is at
        // least one label wide or when all groups fit in one row. With available at 0 the slot
        // stays 0, so only the row test can end it, once stepCount reaches groups.
        while (((int) ratio) < 1){
            stepCount++;
            rows = groups / stepCount + (groups % stepCount > 0 ? 1 : 0);
            // Everything fits one row, so the label gets the full width and the upper height
            // limit. unitType keeps whatever angle it already had.
            if (rows <= 1){
                point.x = available;
                point.y = limit;
                placed = true;
                break;
            }
            slotWidth = available * stepCount / groups;
            ratio = slotWidth * 1.0D / pixelSize;
            overflow = slotWidth - pixelSize;
        }
        if (!placed){
            // A slot at most half a label wider than the label leaves no room to slant, so labels
            // stand at 90 degrees. Example: label 20 and slot 29 give an overflow of 9, which is
            // at most 10, so 90.
            if (overflow <= pixelSize / 2){
                unitType = 90;
                point.x = slotWidth;
                point.y = index;
            }else{
                unitType = 45;
                // At 45 degrees x and y are set equal. With a step of 1 the extent shrinks less as
                // the row count grows. Area 200 gives limit 88, and ratio 3.0 with 2 rows gives
                // 2.5 * 88 / 3.5 = 62, so the point is (62, 62). Six rows or more take the full
                // limit.
                if (stepCount == 1){
                    if (rows == 2){
                        point.x = (int) ((ratio - 0.5D) * limit / 3.5D);
                        point.y = point.x > limit ? limit : point.x;
                        point.x = point.y;
                    }else if (rows == 3){
                        point.x = (int) ((ratio - 0.5D) * limit / 2.2D);
                        point.y = point.x > limit ? limit : point.x;
                        point.x = point.y;
                    }else if (rows == 4){
                        point.x = (int) ((ratio - 0.5D) * limit / 1.5D);
                        point.y = point.x > limit ? limit : point.x;
                        point.x = point.y;
                    }else if (rows == 5){
                        point.x = (int) ((ratio - 0.5D) * limit / 1.1D);
                        point.y = point.x > limit ? limit : point.x;
                        point.x = point.y;
                    }else{
                        point.x = limit;
                        point.y = limit;
                    }
                }else{
                    // With a step above 1 the cap depends on rows: 15, 25 or 35 percent of the
                    // area for 2, 3 or 4 rows, otherwise 44 percent. The extent is the cap scaled
                    // by overflow over label size, then clamped. Area 200, 3 rows, label 20 and
                    // slot 45 give 50 * 25 / 20 = 62, clamped to 50.
                    limit = (rows == 2) ? (int) (areaHeight * 0.15D) : (((rows == 3)
                            ? (int) (areaHeight * 0.25D) : (((rows == 4) ? (int) (areaHeight * 0.35D)
                            : limit))));
                    point.x = limit * overflow / pixelSize;
                    point.y = point.x > limit ? limit : point.x;
                    point.x = point.y;
                }
            }
        }
    }

    /**
     * Draws a spoke from the center for each category, with short tick marks along each spoke.
     * Spoke i lies at 2π·i/n clockwise from straight up, so with 4 categories the spokes point up,
     * right, down and left. With no categories nothing is drawn.
     */
    private void drawRadialMarkers(Graphics graphics, boolean isVertical, int yOrigin, float y1, float y2)
	{
		int seriesCount = chart.getCategoryCount();
		// coordinates of center point
		int centerX, centerY;
		centerX = originX + width;
		centerY = originY + height;
		int paintIndex = game.commonkit.ChartAttributes.getFillAttribute(chart.book, chart.chartRef);
		int bAttr = game.commonkit.ChartAttributes.getAxisAttribute(chart.book, chart.chartRef, 131072, mode, 70);

		int bColor = -1,
				bWidth = game.commonkit.ChartAttributes.getLineAttribute(chart.book, 268435487, bAttr, -155),
				bStyle = game.commonkit.ChartAttributes.getLineAttribute(chart.book, 268435487, bAttr, -154);
		float bShade = ChartPainter.getLineShade(chart.book, bColor, bAttr);
		Color color = ChartPainter.getLineColor(chart.book, bColor, bAttr, bWidth);

		// An axis with no line attribute on a filled chart falls back to gray.
		if (bAttr < 0 && paintIndex >= 0)
			color = ColorKit.newColor(158, 158, 158);

		// Spokes are omitted only for lines of width 1 or less on a chart that has a fill.
		boolean majorGridFlag = (bWidth <= 1
				&& game.commonkit.ChartAttributes.getFillType(chart.book, chart.chartRef) > 0) ? false : true;
		// A set bit 4 in attribute -189 hides this tick set; bit 8 hides the secondary ticks.
		boolean minorGridFlag = game.commonkit.ChartAttributes.hasFlag(game.commonkit.ChartAttributes.getAxisAttribute(chart.book, chart.chartRef, 131072, mode, -189), 4) ? false : true;
		boolean nextMinorGridFlag = game.commonkit.ChartAttributes.hasFlag(game.commonkit.ChartAttributes.getAxisAttribute(chart.book, chart.chartRef, 131072, mode, -189), 8) ? false : true;
		boolean tickMarksOn = (!isTickHidden() && !isGridVisible()) ? true : false;
		boolean isGridVisible = isGridVisible();
		// the length of small lines
		int offLength = 5;
		int shortLength = 3;
		// computation of delta
		double iStep = ChartPainter.getMinStep(extent), m = 0;
		int startOffset = getPixelOrigin();
		double interval =  baseValue;
		double mNext = baseValue / 5.0;
		// The secondary step is a fifth of the major step only when flag 3 is set; otherwise it is
		// read from attribute 138.
		if (!game.commonkit.ChartAttributes.hasFlag(game.commonkit.ChartAttributes.getAxisNumber(chart.book, chart.chartRef, 131072, mode,  29, -140), 3))
			mNext = game.commonkit.ChartAttributes.getAxisDouble(chart.book, chart.chartRef, 131072, mode,  138);
		// drawing big Markers
		for (int i = 0; i < seriesCount; i++)
		{
			// coordinates of the ending point
			int xo = (int) (Math.sin(2 * Math.PI / seriesCount * i) * height),
					yo = (int) (Math.cos(Math.PI - 2 * Math.PI / seriesCount * i) * height);
			int x = xo + centerX,
					y = yo + centerY;

			if (majorGridFlag)
				ChartPainter.drawLine(chart.book, bColor, bAttr, graphics, centerX, centerY, x, y, bShade,
					bStyle, color, bWidth, isVertical, yOrigin,
						y1, y2);
			// drawing small Markers
			if (minorGridFlag && tickMarksOn)
			{
				m = firstTickValue(interval);

				// A step below the minimum is replaced by twice the minimum, which keeps the tick
				// count bounded. The extra iStep on the upper bound keeps the last tick despite
				// rounding.
				double step = (interval < iStep) ? iStep * 2 : interval;
				double angle = 2 * Math.PI / seriesCount * i;

				for (m = m + step; m <= maxValue + iStep; m = m + step)
				{
					// Distance from the center, measured inward from the spoke end.
					int offset = height - (toPixel(m) + startOffset);
					int xi = (int) (Math.sin(angle) * offset),
							yi = (int) (Math.cos(Math.PI - angle) * offset);
					int x0 = xi + centerX, y0 = yi + centerY;
					// (cos, sin) is perpendicular to the spoke direction (sin, -cos). Each major
					// tick is therefore a 10-pixel crossbar centered on the spoke; the secondary
					// ticks below are 6 pixels.
					double offX = offLength * Math.cos(angle);
					double offY = offLength * Math.sin(angle);

					ChartPainter.drawLine(chart.book, bColor, bAttr, graphics, (int) (x0 + offX), (int) (y0 + offY), (int) (x0 - offX), (int) (y0
							- offY), bShade, bStyle, color,
							(bWidth <= 1) ? 0 : 2, isVertical,
							yOrigin, y1, y2);
				}
			}

			if (nextMinorGridFlag && !isGridVisible)
			{
				m = firstTickValue(mNext);

				double step = (mNext < iStep) ? iStep * 2 : mNext;
				double angle = 2 * Math.PI / seriesCount * i;

				for (m = m + step; m <= maxValue + iStep; m = m + step)
				{
					int offset = height - (toPixel(m) + startOffset);
					int xi = (int) (Math.sin(angle) * offset),
							yi = (int) (Math.cos(Math.PI - angle) * offset);
					int x0 = xi + centerX, y0 = yi + centerY;

					double offX = shortLength * Math.cos(angle);
					double offY = shortLength * Math.sin(angle);

					ChartPainter.drawLine(chart.book, bColor, bAttr, graphics, (int) (x0 + offX), (int) (y0 + offY), (int) (x0 - offX), (int) (y0
							- offY), bShade, bStyle, color,
							(bWidth <= 1) ? 0 : 2, isVertical, yOrigin,
							y1, y2);
				}
			}
		}
	}

    /**
     * Draws the closed polygon joining the spoke ends. Fewer than two categories are treated as
     * two, so the angle step stays finite.
     */
    private void drawPolygonEdges(int index, Graphics graphics, int yOrigin, float y1, int count, Color color, int rightAngle, boolean nonRight, int pixelSize, float y2, float y3, int fontSize)
	{
		// computation of coordinates
		int seriesCount = chart.getCategoryCount();

		// keep the count >= 2
		if (seriesCount < 2) seriesCount = 2;
		int x0 = originX + width, y0 = originY + height;
		// the first point of the polygon line
		int x = x0, y = yOrigin;
		// The first edge starts from the unshifted yOrigin, while the radius uses the shifted
		// value.
		yOrigin += getPixelOrigin();
		// the paint info of the chart background
		int bgColor = -1,
		    bgAttr = game.commonkit.ChartAttributes.getFillAttribute(chart.book, chart.chartRef),
		    bgType = game.commonkit.ChartAttributes.getFillType(chart.book, chart.chartRef);
		int borderWidth = game.commonkit.ChartAttributes.getLineAttribute(chart.book, 268435487, index, -155);
		// The plot bounds are scaled by y2 across and by y3 down for the plain-line path.
		Rectangle rectangle = chart.getLayout().getPlotBounds(), rc = new Rectangle((int) (rectangle.x * y2),
				(int) (rectangle.y * y3),
				(int) (rectangle.width * y2),
				(int) (rectangle.height * y3));
		// drawing edges
		for (int i = 1; i <= seriesCount; i++)
		{
			// i % seriesCount sends the last edge back to vertex 0, which closes the polygon.
			int xi = (int) (Math.sin(2 * Math.PI / seriesCount * (i % seriesCount)) * (height - yOrigin));
			int yi = (int) (Math.cos(Math.PI - 2 * Math.PI / seriesCount * (i % seriesCount)) * (height - yOrigin));
			int px = xi + x0, py = yi + y0;

			if (borderWidth < 1)
			{
				ChartPainter.drawPlainLine(graphics, x, y, px, py, y2, y3, pixelSize, bgAttr, bgType,
						fontSize, rc);
			}
			else if (borderWidth > 1)
			{
				ChartPainter.drawLine(chart.book, bgColor, index, graphics, x, y, px, py, y1,
					count, color, rightAngle, nonRight, pixelSize, y2,
						y3);
			}
			x = px;
			y = py;
		}
	}

}
