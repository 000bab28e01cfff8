/*
 * Builds and paints one chart axis on a rotated 3D plot: it lays out 3D points for the axis line,
 * its major and minor ticks and, in the detailed layout for category and depth axes, a set of
 * label points, then hands them to TickPainter objects that draw ticks and labels.
 * createTickObjects runs the steps in a fixed order: initGeometry sets size, scale and the rotated
 * origin, buildLayout fills the point arrays, transformPoints rotates them, and the painters are
 * then built from the result. Because of that order, a change to the view or layout needs another
 * call, which reset and the three-argument constructor make. The mode field picks the axis kind (0
 * category, 1 value, 4 depth, per the code's own comments), and the chart's origin codes choose
 * the 3D or 2D path in hit testing, drawing and layout. projectPoints turns one side of the axis
 * into screen coordinates in a shared buffer that label placement, tick painting and hit testing
 * all read.
 */
package app.chart.surface;

import emo.chart.control.AxisDescriptor;
import emo.chart.control.ChartAccess;
import emo.chart.control.ChartControl;
import game.commonkit.CommonKit;
import emo.commonkit.font.CompositeFontMetrics;
import emo.doors.DoorData;
import emo.ebeans.UIConstants;

import chart.render.ChartColors;
import chart.render.TextLabel;
import app.doc.util.EditorHelper;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;

/**
 * Inherits mode, series, chart, labels, margin, gap, tickLength and labelOffset from
 * AxisDescriptor; this class supplies the point geometry and placement on top of them.
 */
public class AxisRenderer extends AxisDescriptor {
	/**
	 * Set by computeInside during createTickObjects and only read back through isInside.
	 */
	protected boolean inside;

	/**
	 * Single-slot holder for the rotated reference point made in initGeometry; computeInside reads
	 * its z and x.
	 */
	protected Point3D[] origin = new Point3D[1];

	/**
	 * frontTicks and frontLabels are rebuilt by every createTickObjects call; sideTicks, backTicks
	 * and backLabels are assigned only under some mode and origin-code conditions and are never
	 * cleared there, so they may be null or still hold painters from an earlier build.
	 */
	protected TickPainter frontTicks, backTicks, sideTicks, frontLabels,
			backLabels;

	/**
	 * In the 2D model this makes hitTest check both sides and makes draw take the front-and-back
	 * label branch.
	 */
	protected boolean reversed;

	/**
	 * Taken from DrawSurface in initGeometry and passed to every CellVisitState rotation and
	 * transform call.
	 */
	protected double width, height;

	/**
	 * Indexed [side][point]: side 0 is the plane side and side 1 the opposite side; the value
	 * axis, and the depth axis in the simple layout, have only side 0. After transformPoints the
	 * array holds the transformed points, and every side has the same length.
	 */
	protected Point3D[][] axisPoints; // original 3D coordinates of the chart
										// axis

	protected Point3D[] screenPoints;

	/**
	 * Filled only by buildDetailedPoints for modes 0 and 4, shaped like axisPoints but placed on
	 * the opposite z (or x) face; it feeds sideTicks.
	 */
	protected Point3D[][] labelPoints;

	// Array containing all the major Tick Mark Point coordinates of the
	// charting axis
	protected Point3D[][] tickPoints;

	protected Point3D[] unusedPoints;

	// Array containing all the minor Tick Mark Point coordinates of the
	// charting axis
	protected Point3D[][] minorTickPoints;

	protected Point3D[] extraPoints; // Extra 3D points

	/**
	 * Source of view angles, plane sizes, offsets and the chart; dispose sets it to null, so
	 * nothing that reads it may run after dispose.
	 */
	protected LineChain chartView; // Chart entity

	/**
	 * Multiplies projected screen coordinates before the view offset is applied in projectPoints
	 * and drawEndpoints.
	 */
	protected double scaleFactor; // projection scale

	/**
	 * Stride between labelled entries among the minor points, set by buildLayout and passed to the
	 * label painters; e.g. 6 major and 11 minor value points give (11-1)/(6-1) = 2.
	 */
	private int tickStep;

	/**
	 * Changed only through setLabelsEnabled; draw needs it for the side-label paths.
	 */
	private boolean labelsEnabled;

	// constructor
	public AxisRenderer(LineChain chartView, int type) {
		// Unlike the three-argument form, this does not call createTickObjects, so point arrays
		// and painters stay null until reset runs.
		super(chartView.getChart(), type);

		this.chartView = chartView;
	}
	/**
	 * Builds all geometry and painters at once, so the chart view must already report its sizes
	 * and angles.
	 */
	public AxisRenderer(LineChain chartView, int type, boolean reversed) {
		super(chartView.getChart(), type);

		this.chartView = chartView;
		this.reversed = reversed;

		createTickObjects();
	}

	/**
	 * Reuses this renderer for a new view or axis kind: mode is reassigned directly and the whole
	 * point pipeline is rebuilt.
	 */
	public void reset(LineChain chartView, int type, boolean reversed) {
		this.chartView = chartView;
		this.mode = type;
		this.reversed = reversed;

		createTickObjects();
	}

	/**
	 * Tests if the point p is near the axis line.
	 *
	 */
	public boolean hitTest(int mouseX, Point p, float scaleX, float scaleY) {
		int OriginX = chartView.getChart().getOriginX();
		int OriginY = chartView.getChart().getOriginY();

		// Origin Y above 2 but not 6, with origin X not 0, 5 or 13, selects the 3D model; draw and
		// createTickObjects use the same test. Only p is tested here.
		if ((OriginY > 2) && (OriginY != 6) && (OriginX != 0) && (OriginX != 5)
				&& (OriginX != 13)) // use 3D model
		{
			// In the 3D model the category axis tests both sides, every other mode the plane side
			// only.
			if (this.mode == 0)
			{
				boolean hitTestPoint = false;

				if (isNearSegment(p, 0) || isNearSegment(p, 1))
				{
					hitTestPoint = true;
				}
				else
				{
					hitTestPoint = false;
				}

				return hitTestPoint;
			} else
				return isNearSegment(p, 0);
		} else
			// use 2D model
		{
			if (this.mode == 1)
			{
				return isNearSegment(p, 0); // test front axis only
			} else
			{
				if (reversed) // test both sides
				{
					boolean hitTestPoint = false;

					if (isNearSegment(p, 0) || isNearSegment(p, 1))
					{
						hitTestPoint = true;
					}
					else
					{
						hitTestPoint = false;
					}

					return hitTestPoint;
				} else {
					// A non-reversed 2D axis whose two sides lie within one unit of each other in
					// transformed x is treated as collapsed and is never hit.
					double xLength = Math.abs(axisPoints[0][0].getX()
							- axisPoints[1][0].getX());

					if (xLength <= 1.0) {
						return false;
					}

					return isNearSegment(p, 0);
				}
			}
		}

	}

	/**
	 * Uses the triangle rule: p lies on the segment from the first to the last projected point
	 * when its distances to both ends sum to the segment length within 0.1. E.g. ends (0,0) and
	 * (10,0) with p=(4,0) give 4+6-10 = 0, a hit; p=(4,3) gives 5+6.71-10 = 1.71, so isInBounds
	 * decides. projectPoints overwrites screenPoints on each call.
	 */
	private boolean isNearSegment(Point p, int side) {
		int length = axisPoints[side].length;
		Point3D[] gridPoints = projectPoints(side);

		/* Find the distance origin to end point */
		double dis = Math.sqrt((Math.pow(
				gridPoints[0].getScreenX() - gridPoints[length - 1].getScreenX(), 2) +
				Math.pow(gridPoints[0].getScreenY() - gridPoints[length - 1].getScreenY(), 2))
		);

		/* Find the distance for point p to start, end point */
		double dis1 = Math.sqrt((Math.pow(
				gridPoints[0].getScreenX() - p.getX(), 2)
				+ Math.pow(gridPoints[0].getScreenY() - p.getY(), 2)));

		double dis2 = Math.sqrt((Math.pow(
				gridPoints[length - 1].getScreenX() - p.getX(), 2)
				+ Math.pow(gridPoints[length - 1].getScreenY() - p.getY(), 2)));

		// if the difference is not small enough, assume it's unselected
		double diff = Math.abs(dis1 + dis2 - dis);

		if (diff < 0.1)
		// it's on the segment
		{
			return true;
		}

		// not on the segment, fall back to the bounds test
		return isInBounds(p);
	}

	/**
	 * This draw method provides some special processing for the axes, and the
	 * rest is handled by the generic chart entity draw routine.
	 *
	 * @param g
	 *            graphics context
	 * @param paintBackground
	 *            flag indicating background filling is to be done
	 * @param mode
	 *            drawing mode
	 * @param xRatio
	 *            X scaling ratio
	 * @param yRatio
	 *            Y scaling ratio
	 */
	@Override
	public void draw(Graphics g, boolean paintBackground, int mode,
			float xRatio, float yRatio) {
		// The line style is read from chart attributes keyed by this axis mode and passed to every
		// painter call below, as is the chart line color.
		int axisLnStyle = CommonKit.read(chartView.getChart().document,
				chartView.getChart().chartIndex, 131072, this.mode, 70);

		int axisLnColor = CommonKit.getLineColor(chartView.getChart().document,
				chartView.getChart().chartIndex);

		// Background is painted only for a value or reversed axis, and for the value axis it is
		// skipped when the view looks straight down it (|angleY| 90, angleX 0) unless the view is
		// flipped; forceDraw is set before painting.
		if ((this.mode == 1) || reversed) {
			if (!((this.mode == 1)
					&& (Math.abs(chartView.getView().getAngleY()) == 90) && (chartView
					.getView().getAngleX() == 0))
					|| chartView.getView().isFlipped()) {
				forceDraw = true;

				paintBackground(g, paintBackground, mode, xRatio, yRatio);
			}
		}

		// Restored after every label branch so that draw leaves the caller's stroke as it found
		// it.
		Stroke oldStroke = ((Graphics2D) g).getStroke();
		
		boolean seriesAxis = false;
		
		// True when the series value exceeds its axis minimum, or for a non-inverted,
		// reverse-ordered category axis; with no series it stays false.
		if ( series != null )
		{
			seriesAxis = ( ( series.value > series.getAxisMin() ) || 
							( !isInverted() && 
							  ( this.mode == 0 ) && series.isReverseOrder() ) );
		}

		// Such a category axis draws only side labels, and only when labels and the series are
		// enabled; otherwise the model branches below run.
		if ((this.mode == 0) && seriesAxis && labelsEnabled) {
			if (series != null && series.isEnabled())
				drawSideLabels(g, chartView.getChart().document, -10, axisLnStyle,
						paintBackground, mode, axisLnColor, xRatio, yRatio);
		} else {
			int OriginX = chartView.getChart().getOriginX();
			int OriginY = chartView.getChart().getOriginY();
			if ((OriginY > 2) && (OriginY != 6) && (OriginX != 0)
					&& (OriginX != 5) && (OriginX != 13)) // use 3D model
			{
				// 3D model: front labels always, plus back labels for the category axis.
				drawFrontLabels(g, chartView.getChart().document, -10, axisLnStyle,
						paintBackground, mode, axisLnColor, xRatio, yRatio);

				// Category axis
				if (this.mode == 0)
				{
					drawBackLabels(g, chartView.getChart().document, -10, axisLnStyle,
							paintBackground, mode, axisLnColor, xRatio, yRatio);
				}
			} else if ((this.mode != 0) && (this.mode != 4)) // use 2D model
			{
				// 2D model for modes other than 0 and 4: only the value axis draws anything.
				if (this.mode == 1)
				{
					drawFrontLabels(g, chartView.getChart().document, -10, axisLnStyle,
							paintBackground, mode, axisLnColor, xRatio, yRatio);
				}
			} else if (this.reversed) {
				// What remains is a reversed 2D axis of mode 0 or 4: front labels need an enabled
				// series and back labels need this axis enabled.
				if ( series != null )
				{
					if ( series.isEnabled() == true )
					{
						drawFrontLabels(g, chartView.getChart().document, -10, axisLnStyle,
								paintBackground, mode, axisLnColor, xRatio, yRatio);
					}
				}

				if (isEnabled())
					drawBackLabels(g, chartView.getChart().document, -10, axisLnStyle,
							paintBackground, mode, axisLnColor, xRatio, yRatio);
				if ((this.mode == 4) && labelsEnabled) {
					// Depth-axis side labels also require the axis at index 0 of the chart's aux
					// handles to exist with a value above its minimum.
					AxisRenderer axis = (AxisRenderer) chart.getAuxHandles().getAxisAt(0);

					boolean visible = axis != null && axis.value > axis.getMin();

					if (visible)
						drawSideLabels(g, chartView.getChart().document, -10,
								axisLnStyle, paintBackground, mode,
								axisLnColor, xRatio, yRatio);
				}
			} else // non-reversed
			{
				// Same collapse test as hitTest: front labels are skipped when the two sides are
				// within one unit in x.
				double xLength = Math.abs(axisPoints[0][0].getX()
						- axisPoints[1][0].getX());

				if (xLength > 1.0)
					drawFrontLabels(g, chartView.getChart().document, -10,
							axisLnStyle, paintBackground, mode,
							axisLnColor, xRatio, yRatio);
			}
		}

		((Graphics2D) g).setStroke(oldStroke);
	} // end of Draw

	// Draw end points fill square;
	public void drawEndpoints(Graphics g, float xRatio, float yRatio) {
		int OriginX = chartView.getChart().getOriginX();
		int OriginY = chartView.getChart().getOriginY();

		if ( isEnabled() == false )
		{
			return;
		}
		
		// The depth axis gets no markers when origin Y is below 6 and origin X is neither 5 nor
		// 13, nor when origin X is 5 and origin Y is not 3.
		if ((this.mode == 4)
			&& (OriginY < 6) && (OriginX != 5)
			&& (OriginX != 13)) // depth axis for some shapes has no endpoints
		{
			return;
		}
		
		if ( (this.mode == 4) && (OriginX == 5) && (OriginY != 3) )
		{
				return;
		}

		// Markers are 6-unit squares centred on the first and last side-0 points before ratio
		// scaling; e.g. an end at (100,50) gives a box from (97,47), 6 by 6, then every value is
		// multiplied by xRatio or yRatio.
		int size = 3;

		int length = axisPoints[0].length;

		// Screen x is the view offset plus the scaled projected x, and screen y is the offset
		// minus the scaled projected y, so larger projected y is higher on screen. These use the
		// transformed points directly, without the quadrant-1 mirroring of projectPoints.
		double x = chartView.getOffsetX() + ( scaleFactor * axisPoints[0][0].getScreenX() );

		double x2 = chartView.getOffsetX()
				+ ( scaleFactor * axisPoints[0][length - 1].getScreenX() );

		double y = chartView.getOffsetY() - ( scaleFactor * axisPoints[0][0].getScreenY() );

		double y2 = chartView.getOffsetY()
				- ( scaleFactor * axisPoints[0][length - 1].getScreenY() );

		ChartAccess.drawMarker(g, (int) ((x - size) * xRatio), (int) ((y - size) * yRatio),
				(int) ((size * 2) * xRatio), (int) ((size * 2) * yRatio) );

		ChartAccess.drawMarker(g, (int) ((x2 - size) * xRatio),
				(int) ((y2 - size) * yRatio),
				(int) ((size * 2) * xRatio), (int) ((size * 2) * yRatio) );
	}

	/* Draw Front labels */
	private void drawFrontLabels(Graphics g, DoorData document, int labelPadding, int lineStyle,
			boolean paintBackground, int mode, int lineColor, float xRatio,
			float yRatio) {
		// Here x and y hold the tick color and tick width read from the chart, not coordinates.
		int x = CommonKit.getTickColor(chart.document, chart.chartIndex);
		int y = CommonKit.getTickWidth(chart.document, chart.chartIndex);

		int fontType = 0;
		// The font type depends only on mode: 6 for the category axis, 5 for the value axis, 33
		// otherwise.
		if (this.mode == 0)
		{
			fontType = 6;
		}
		else if (this.mode == 1)
		{
			fontType = 5;
		}
		else
		{
			fontType = 33;
		}

		// Ticks come from the major points with stride 1 and labels from the minor points with
		// tickStep, both anchored to side 0 of axisPoints.
		frontTicks.draw(g, document, labelPadding, lineStyle, paintBackground, mode,
				lineColor, xRatio, yRatio, false, 1, x, y, fontType, true);

		frontLabels.draw(g, document, labelPadding, lineStyle, paintBackground, mode,
				lineColor, xRatio, yRatio, true, tickStep, x, y, fontType, true);
	}

	/* Draw side labels */
	private void drawSideLabels(Graphics g, DoorData document, int labelPadding, int lineStyle,
			boolean paintBackground, int mode, int lineColor, float xRatio,
			float yRatio) {
		int x = CommonKit.getTickColor(chart.document, chart.chartIndex);
		int y = CommonKit.getTickWidth(chart.document, chart.chartIndex);
		int fontType = 0;

		int OriginX = chartView.getChart().getOriginX();
		int OriginY = chartView.getChart().getOriginY();

		// Same condition under which createTickObjects builds sideTicks and transformPoints
		// transforms labelPoints; for other axes this method draws nothing.
		boolean overlap = (OriginX == 0) || (OriginX == 5) || (OriginX == 13)
				|| (OriginX == 2)
				|| (!((OriginY >= 3) && (OriginY <= 5))
						&& ((OriginX == 10) || (OriginX == 11) || (OriginX == 12)));

		if (((this.mode == 0) || (this.mode == 4)) && overlap) {
			if (this.mode == 0)
				fontType = 6;
			else if (this.mode == 4)
				fontType = 33;

			sideTicks.draw(g, document, labelPadding, lineStyle, paintBackground, mode,
					lineColor, xRatio, yRatio, false, 1, x, y, fontType, true);
		}
	}

	/* Draw back labels */
	private void drawBackLabels(Graphics g, DoorData document, int labelPadding, int lineStyle,
			boolean paintBackground, int mode, int lineColor, float xRatio,
			float yRatio) {
		int x = CommonKit.getTickColor(chart.document, chart.chartIndex);
		int y = CommonKit.getTickWidth(chart.document, chart.chartIndex);
		int fontType = 0;

		if (this.mode == 0)
		{
			fontType = 6;
		}
		else if (this.mode == 1)
		{
			fontType = 5;
		}
		else
		{
			fontType = 33;
		}

		// The final flag is true only for the depth axis, whereas front labels always pass true.
		backTicks.draw(g, document, labelPadding, lineStyle, paintBackground, mode,
				lineColor, xRatio, yRatio, false, 1, x, y, fontType, this.mode == 4);

		backLabels.draw(g, document, labelPadding, lineStyle, paintBackground, mode,
				lineColor, xRatio, yRatio, true, tickStep, x, y, fontType, this.mode == 4);
	}

	protected void initGeometry() {
		// The origin starts at (0, 0, -height) and is rotated with the negated angleX but the
		// plain angleY; only computeInside reads it.
		DrawSurface surface = new DrawSurface(chartView);

		width = surface.getWidth();
		height = surface.getHeight();
		scaleFactor = surface.getScale();

		// Make the origin
		origin[0] = new Point3D(0.0, 0.0, -height);
		// Transform points
		origin[0] = CellVisitState.rotatePoint(origin[0], width, height,
				-chartView.getView().getAngleX(), chartView.getView()
						.getAngleY(), chartView.getView().isFlipped());
	}

	protected void buildLayout() {
		// Origin Y 3 to 5 with origin X not 0, 5 or 13 uses the simple layout, every other code
		// the detailed one. Both fill axisPoints, tickPoints, minorTickPoints and tickStep for
		// modes 0, 1 and 4; only the detailed one fills labelPoints. Any 2D-model code therefore
		// reaches the detailed layout.
		int originX = chartView.getChart().getOriginX();
		int originY = chartView.getChart().getOriginY();
		
		if ( ( originY >= 3 ) && ( originY <= 5 )&& (originX != 0) 
				&& (originX != 5) && (originX != 13) )
		{
			buildSimplePoints();
		}
		else
		{
			buildDetailedPoints();
		}
	}

	private void buildSimplePoints() {
		// Spacing of the first aux item; getScaledY turns it into a plane coordinate for the axis
		// offset.
		double pad = (chartView.getChart().getAuxHandles().getItem(0))
				.getSpacing();

		// Label interval from chart attributes; it divides the segment counts, so zero would throw
		// ArithmeticException.
		int labelEvery = CommonKit.read(chart.document, chart.chartIndex,
				131072, this.mode, 29, -136);
		// Value axis
		if (this.mode == 1) {
			// Plane spacing is step over range times plane width, and counts round range/step to
			// the nearest whole number then add one. E.g. min 0, max 100, major 20, minor 10,
			// width 200: increment 40, 6 major points, 11 minor points, tickStep (11-1)/(6-1) = 2.
			double increment = getMajorStep()
					/ (getMax() - getMin()) * chartView.getPlaneWidth();
			double smallIncrement = getMinorStep()
					/ (getMax() - getMin()) * chartView.getPlaneWidth();

			int ticks = (int) ((getMax() - getMin()) / getMajorStep() + .5)
					+ 1;
			int minorTicks = (int) ((getMax() - getMin())
					/ getMinorStep() + .5) + 1;

			// Locate position for the ticks
			axisPoints = new Point3D[1][ticks];
			tickPoints = new Point3D[1][ticks];
			minorTickPoints = new Point3D[1][minorTicks];

			double y = 0;
			double z = -chartView.getPlaneHeight() / 2;
			double x = -chartView.getPlaneDepth() / 2;

			// Reverse order negates the two fixed coordinates; quadrant 1 also negates the
			// horizontal position of axisPoints only, so tickPoints and minor points keep the
			// unmirrored position.
			boolean po = series != null && series.isReverseOrder();
			
			for (int i = 0; i < ticks; i++) {
				// horizontal placement for each axis
				double horzPos = i * increment - chartView.getPlaneWidth() / 2;
				if ( po ) {
					if ( this.getQuadrant() == 1 )
					{
						axisPoints[0][i] = new Point3D(-horzPos, -z, -x);
					}
					else
					{
						axisPoints[0][i] = new Point3D(horzPos, -z, -x);
					}
					tickPoints[0][i] = new Point3D(horzPos, -z, -x);
				} else {
					if ( this.getQuadrant() == 1 )
						axisPoints[0][i] = new Point3D(-horzPos, z, x);
					else
						axisPoints[0][i] = new Point3D(horzPos, z, x);
					tickPoints[0][i] = new Point3D(horzPos, z, x);
				}

			}
			// Locate position for the small ticks
			for (int i = 0; i < minorTicks; i++) {
				double horzPos = i * smallIncrement
						- chartView.getPlaneWidth() / 2;
				if ( po )
				{
					minorTickPoints[0][i] = new Point3D(horzPos, -z, -x);
				}
				else
				{
					minorTickPoints[0][i] = new Point3D(horzPos, z, x);
				}
			}
			tickStep = (minorTicks - 1) / (ticks - 1);

		}
		// Category axis
		if (this.mode == 0) {

			// Axis points follow every segment, major points every labelEvery segments and minor
			// points every half interval; e.g. 6 segments with labelEvery 2 give 7 axis, 4 major
			// and 7 minor points, all spread evenly over the plane height.
			int ticks = chartView.getView().getSegments() + 1;
			int majorTicks = chartView.getView().getSegments() / labelEvery + 1;
			int minorTicks = chartView.getView().getSegments() * 2
					/ labelEvery + 1;

			axisPoints = new Point3D[2][ticks];
			tickPoints = new Point3D[2][majorTicks];
			minorTickPoints = new Point3D[2][minorTicks];

			double x = chartView.getScaledY(pad)
					* chartView.getPlaneWidth() / chartView.getPlaneHeight();
			double y = 0;
			double z = -chartView.getPlaneDepth() / 2;
			// With reverse order side 0 moves to -z and side 1 to the +width edge; otherwise side
			// 1 sits at the -width edge. Quadrant 1 negates the vertical position of side 0 under
			// reverse order and of side 1 otherwise.
			boolean po = series != null && series.isReverseOrder();

			// Locate position for the ticks
			for (int i = 0; i < ticks; i++) {
				// vertical placement for each axis
				double vertPos = i * chartView.getPlaneHeight() / (ticks - 1)
						- chartView.getPlaneHeight() / 2;
				if (po) {
					if (this.getQuadrant() == 1)
						axisPoints[0][i] = new Point3D(x, -vertPos, -z);
					else
						axisPoints[0][i] = new Point3D(x, vertPos, -z);
					axisPoints[1][i] = new Point3D(chartView.getPlaneWidth() / 2,
							vertPos, z);
				} else {
					axisPoints[0][i] = new Point3D(x, vertPos, z);
					if (this.getQuadrant() == 1)
						axisPoints[1][i] = new Point3D(-chartView.getPlaneWidth() / 2,
								-vertPos, z);
					else
						axisPoints[1][i] = new Point3D(-chartView.getPlaneWidth() / 2,
								vertPos, z);
				}
			}
			// Locate position for the major ticks
			for (int i = 0; i < majorTicks; i++) {
				// vertical placement for each axis
				double vertPos = i * chartView.getPlaneHeight()
						/ (majorTicks - 1) - chartView.getPlaneHeight() / 2;
				if (po) {

					tickPoints[0][i] = new Point3D(x, vertPos, -z);

					tickPoints[1][i] = new Point3D(chartView.getPlaneWidth() / 2,
							vertPos, z);
				} else {
					tickPoints[0][i] = new Point3D(x, vertPos, z);
					tickPoints[1][i] = new Point3D(-chartView.getPlaneWidth() / 2,
							vertPos, z);
				}
			}

			// Locate position for the minor ticks
			for (int i = 0; i < minorTicks; i++) {
				// vertical placement for each axis
				double vertPos = i * chartView.getPlaneHeight()
						/ (minorTicks - 1) - chartView.getPlaneHeight() / 2;
				if (po) {

					minorTickPoints[0][i] = new Point3D(x, vertPos, -z);

					minorTickPoints[1][i] = new Point3D(
							chartView.getPlaneWidth() / 2, vertPos, z);
				} else {
					minorTickPoints[0][i] = new Point3D(x, vertPos, z);
					minorTickPoints[1][i] = new Point3D(-chartView.getPlaneWidth() / 2,
							vertPos, z);
				}
			}

			// Minor points are spaced at half the major spacing, so every second minor entry lines
			// up with a major one.
			tickStep = 2;
		}
		// Depth axis
		if (this.mode == 4) {
			// Every depth point in this layout is placed at the same corner (x, y, z), so the
			// points coincide rather than spread along the axis.
			int ticks = chartView.getView().getSegmentsY() + 1;
			int majorTicks = chartView.getView().getSegmentsY() / labelEvery + 1;
			int minorTicks = chartView.getView().getSegmentsY() * 2
					/ labelEvery + 1;

			axisPoints = new Point3D[1][ticks];
			tickPoints = new Point3D[1][majorTicks];
			minorTickPoints = new Point3D[1][minorTicks];

			double x = chartView.getPlaneWidth() / 2; // put at right side
			double y = -chartView.getPlaneHeight() / 2;
			double z = chartView.getPlaneDepth() / 2;

			// Locate position for the ticks
			for (int i = 0; i < ticks; i++) {
				axisPoints[0][i] = new Point3D(x, y, z);
			}

			for (int i = 0; i < majorTicks; i++) {
				tickPoints[0][i] = new Point3D(x, y, z);
			}
			for (int i = 0; i < minorTicks; i++) {
				minorTickPoints[0][i] = new Point3D(x, y, z);
			}

			tickStep = 2;
		}
	}

	private void buildDetailedPoints() {
		double pad = ((chartView.getChart()).getAuxHandles()).getItem(0)
				.getSpacing();
		int labelEvery = CommonKit.read(chart.document, chart.chartIndex,
				131072, this.mode, 29, -136);
		int OriginX = chartView.getChart().getOriginX();
		// Category axis
		if (this.mode == 0) {
			// Origin X 5 or 13 forces at least two segments and removes one point from each array.
			// E.g. 4 segments with labelEvery 1 normally give 5 axis, 5 major and 9 minor points;
			// with these codes 4, 4 and 8.
			int ticks = chartView.getView().getSegments();
			int origin = OriginX;

			boolean specialShape = (origin == 5) || (origin == 13);

			if (specialShape && (ticks < 2)) {
				ticks = 2;
			}

			int axisPts = ticks + 1;
			int majorTicks = ticks / labelEvery + 1;
			int minorTicks = ticks * 2 / labelEvery + 1;

			if (specialShape) {
				axisPts--;
				majorTicks--;
				minorTicks--;
			}

			// [0] = plane side [1] = opposite side
			axisPoints = new Point3D[2][axisPts];
			tickPoints = new Point3D[2][majorTicks];
			minorTickPoints = new Point3D[2][minorTicks];
			labelPoints = new Point3D[2][axisPts];

			boolean po = series != null && series.isReverseOrder();
			// Locate position for the axis points
			for (int i = 0; i < axisPts; i++) {
				// horizontal placement for each axis
				double x = i * chartView.getPlaneWidth() / (axisPts - 1)
						- chartView.getPlaneWidth() / 2;
				double z = 0;

				// Flipped views, and angleX in [0,90) or [270,360], put axis points at -depth/2,
				// others at +depth/2; labelPoints always take the opposite z so labels sit on the
				// other face.
				if (chartView.getView().isFlipped()) {
					z = -chartView.getPlaneDepth() / 2;
				} else if (((chartView.getView().getAngleX() >= 0) && (chartView
						.getView().getAngleX() < 90))
						|| ((270 <= chartView.getView().getAngleX()) && (chartView
								.getView().getAngleX() <= 360))) {
					z = -chartView.getPlaneDepth() / 2;
				} else {
					z = chartView.getPlaneDepth() / 2;
				}

				if (po)
				{
					// Under reverse order, side 0 is mirrored in x unless the axis is mirrored,
					// and only for quadrant 1 or a bit-flipped, unflipped chart; label side 0 is
					// mirrored in that branch regardless.
					boolean bitFlip = ChartAccess.isBitFlip(chart.document, chart.chartIndex);

					if (!isMirrored() && ((getQuadrant() == 1) || (bitFlip && !isFlipped()))) {
						axisPoints[0][i] = new Point3D(-x, chartView.getScaledY(pad), -z);
					} else
						axisPoints[0][i] = new Point3D(x, chartView.getScaledY(pad), -z);
					axisPoints[1][i] = new Point3D(x,
							chartView.getPlaneHeight() / 2, -z);

					labelPoints[0][i] = new Point3D(-x, chartView.getScaledY(pad), z);
					labelPoints[1][i] = new Point3D(x,
							chartView.getPlaneHeight() / 2, z);
				} else {
					axisPoints[0][i] = new Point3D(x, chartView.getScaledY(pad), z);
					if ((getQuadrant() == 1))
						axisPoints[1][i] = new Point3D(-x,
								-chartView.getPlaneHeight() / 2, z);
					else
						axisPoints[1][i] = new Point3D(x,
								-chartView.getPlaneHeight() / 2, z);

					labelPoints[0][i] = new Point3D(x, chartView.getScaledY(pad), -z);
					labelPoints[1][i] = new Point3D(x,
							-chartView.getPlaneHeight() / 2, -z);

				}
			}
			// Major ticks sit labelEvery axis intervals apart; unlike axis points, their z choice
			// ignores the flipped view.
			for (int i = 0; i < majorTicks; i++) {
				double horzPos = i * labelEvery * chartView.getPlaneWidth()
						/ (axisPts - 1) - chartView.getPlaneWidth() / 2;
				double z = 0;
				if (((chartView.getView().getAngleX() >= 0) && (chartView
						.getView().getAngleX() < 90))
						|| (chartView.getView().getAngleX() >= 270)) {
					z = -chartView.getPlaneDepth() / 2;
				} else {
					z = chartView.getPlaneDepth() / 2;
				}

				if (po) {
					tickPoints[0][i] = new Point3D(-horzPos, chartView.getScaledY(pad), -z);
					tickPoints[1][i] = new Point3D(horzPos,
							chartView.getPlaneHeight() / 2, z);
				} else {
					tickPoints[0][i] = new Point3D(horzPos, chartView.getScaledY(pad), z);
					tickPoints[1][i] = new Point3D(horzPos,
							-chartView.getPlaneHeight() / 2, z);
				}
			}

			for (int i = 0; i < minorTicks; i++) {
				// 1/2 of labelEvery for minor ticks
				double horzPos = i * labelEvery * 0.5
						* chartView.getPlaneWidth() / (axisPts - 1)
						- chartView.getPlaneWidth() / 2;
				double z = 0;
				double delta = 0;
				if (((chartView.getView().getAngleX() >= 0) && (chartView
						.getView().getAngleX() < 90))
						|| (chartView.getView().getAngleX() >= 270)) {
					z = -chartView.getPlaneDepth() / 2;
				} else {
					z = chartView.getPlaneDepth() / 2;
				}

				// Origin X 5 shifts every minor point, origin X 13 only the last, by
				// width/(minorTicks-2); e.g. width 200 and 8 minor points give a shift of 33.3.
				// With exactly two minor points there is no shift, which avoids a division by
				// zero.
				if ((origin == 5)
						|| ((origin == 13) && (i == (minorTicks - 1)))) {
					if (minorTicks != 2) {
						delta = chartView.getPlaneWidth() / (minorTicks - 2);
					}
				} else {
					delta = 0;
				}

				if (po) {
					minorTickPoints[0][i] = new Point3D(-horzPos + delta, chartView.getScaledY(pad), -z);
					minorTickPoints[1][i] = new Point3D(-horzPos + delta,
							chartView.getPlaneHeight() / 2, z);
				} else {
					minorTickPoints[0][i] = new Point3D(horzPos - delta, chartView.getScaledY(pad), z);
					minorTickPoints[1][i] = new Point3D(horzPos - delta,
							-chartView.getPlaneHeight() / 2, z);
				}
			}

			tickStep = 2;
		}

		// Depth axis
		else if (this.mode == 4) {
			// Origin X 13 drops one point from each array; angleX in [0,180) or exactly 360 puts
			// the axis at +width/2, otherwise at -width/2.
			int ticks = chartView.getView().getSegmentsY() + 1;
			int majorTicks = chartView.getView().getSegmentsY() / labelEvery + 1;
			int minorTicks = chartView.getView().getSegmentsY() * 2
					/ labelEvery + 1;

			int origin = OriginX;

			if (origin == 13) {
				ticks--;
				majorTicks--;
				minorTicks--;
			}

			axisPoints = new Point3D[2][ticks];
			tickPoints = new Point3D[2][majorTicks];
			minorTickPoints = new Point3D[2][minorTicks];

			labelPoints = new Point3D[2][ticks];

			// The depth axis takes its reverse order from the axis at index 0 of the aux handles,
			// not from its own series; if that axis is absent it counts as not reversed.
			AxisRenderer depth = (AxisRenderer) chart.getAuxHandles().getAxisAt(0);
			boolean po = depth != null && depth.isReverseOrder();

			// Locate position for the ticks
			for (int i = 0; i < ticks; i++) {
				double z = i * chartView.getPlaneDepth() / (ticks - 1)
						- chartView.getPlaneDepth() / 2;

				double x = 0;

				if (((chartView.getView().getAngleX() >= 0) && (chartView
						.getView().getAngleX() < 180))
						|| (chartView.getView().getAngleX() == 360)) {
					x = chartView.getPlaneWidth() / 2;
				} else {
					x = -chartView.getPlaneWidth() / 2;
				}
				// find the positions for tick points and label points
				if (po) {
					if (this.getQuadrant() == 1)
						axisPoints[0][i] = new Point3D(-x,
								chartView.getScaledY(pad), -z);
					else
						axisPoints[0][i] = new Point3D(-x,
								chartView.getScaledY(pad), z);
					axisPoints[1][i] = new Point3D(x,
							chartView.getPlaneHeight() / 2, z);

					labelPoints[0][i] = new Point3D(-x,
							-chartView.getScaledY(pad), -z);
					labelPoints[1][i] = new Point3D(-x,
							-chartView.getPlaneHeight() / 2, z);
				} else {
					axisPoints[0][i] = new Point3D(x,
							chartView.getScaledY(pad), z);
					if (this.getQuadrant() == 1)
						axisPoints[1][i] = new Point3D(x,
								-chartView.getPlaneHeight() / 2, -z);
					else
						axisPoints[1][i] = new Point3D(x,
								-chartView.getPlaneHeight() / 2, z);

					labelPoints[0][i] = new Point3D(-x, chartView.getScaledY(pad), z);
					labelPoints[1][i] = new Point3D(-x, chartView.getPlaneHeight() / 2, z);
				}

			}

			for (int i = 0; i < majorTicks; i++) {
				// vertical placement for each axis
				double z = i * labelEvery * chartView.getPlaneDepth()
						/ (ticks - 1) - chartView.getPlaneDepth() / 2;
				double x = 0;
				if (((chartView.getView().getAngleX() >= 0) && (chartView
						.getView().getAngleX() < 180))
						|| (chartView.getView().getAngleX() == 360)) {
					x = chartView.getPlaneWidth() / 2;
				} else {
					x = -chartView.getPlaneWidth() / 2;
				}
				if (po) {
					tickPoints[0][i] = new Point3D(-x, chartView.getScaledY(pad), z);
					tickPoints[1][i] = new Point3D(x,
							chartView.getPlaneHeight() / 2, z);
				} else {
					tickPoints[0][i] = new Point3D(x, chartView.getScaledY(pad), z);
					tickPoints[1][i] = new Point3D(x, -chartView.getPlaneHeight() / 2,
							z);
				}
			}

			for (int i = 0; i < minorTicks; i++) {
				double z = i * labelEvery * 0.5 * chartView.getPlaneDepth()
						/ (ticks - 1) - chartView.getPlaneDepth() / 2;
				double x = 0;
				double delta = 0;
				if (((chartView.getView().getAngleX() >= 0) && (chartView
						.getView().getAngleX() < 180))
						|| (chartView.getView().getAngleX() == 360)) {
					x = chartView.getPlaneWidth() / 2;
				} else {
					x = -chartView.getPlaneWidth() / 2;
				}
				// Same shift rule as the category minor ticks, applied along depth instead of
				// width.
				if ((origin == 5)
						|| ((origin == 13) && (i == (minorTicks - 1)))) {
					if (minorTicks != 2) {
						delta = chartView.getPlaneDepth() / (minorTicks - 2);
					}
				} else {
					delta = 0;
				}
				if (po) {
					minorTickPoints[0][i] = new Point3D(-x, chartView
							.getScaledY(pad), -z + delta);
					minorTickPoints[1][i] = new Point3D(x,
							chartView.getPlaneHeight() / 2, -z + delta);
				} else {
					minorTickPoints[0][i] = new Point3D(x, chartView
							.getScaledY(pad), z - delta);
					minorTickPoints[1][i] = new Point3D(x, -chartView
							.getPlaneHeight() / 2, z - delta);
				}
			}

			tickStep = 2;
		}

		// Value axis: major points span the plane height; the minor interval comes from a chart
		// attribute when positive, otherwise from getMinorStep.
		if (this.mode == 1) {
			// Value axis
			double increment = getMajorStep()
					/ (getMax() - getMin()) * chartView.getPlaneHeight();

			int ticks = (int) ((getMax() - getMin()) / getMajorStep() + .5)
					+ 1;

			double SmallIncrement = CommonKit.getDoubleAttr(chart.document, chart.chartIndex, 131072,
					this.mode, 138);

			if (SmallIncrement <= 0.0)
				SmallIncrement = getMinorStep();

			double smallIncrement = SmallIncrement
					/ (getMax() - getMin()) * chartView.getPlaneHeight();
			int minorTicks = (int) ((getMax() - getMin())
					/ SmallIncrement + .5) + 1;

			boolean reduceSmallTick = false;
			int tempStep = 1;

			// The minor count is capped at aux-handle spacing times rotation angle, cast to int; a
			// cap of 0 leaves it alone. When capped, minor points are spread original/cap
			// intervals apart and tickStep becomes 1. E.g. 21 minor points capped at 10 give a
			// stride of 2, so points fall at 0, 2, ..., 18 intervals.
			ChartControl Chart = chartView.getChart();
			if (Chart != null) {
				int newTicks = (int) (Chart.getAuxHandles().getSpacing() * Chart.getRotationAngle());
				int minorTempTicks = minorTicks;

				if (newTicks != 0) {
					tempStep = minorTempTicks / newTicks;

					if (minorTempTicks > newTicks) {
						reduceSmallTick = true;
						minorTicks = newTicks;
					}
				}
			}

			axisPoints = new Point3D[1][ticks];
			tickPoints = new Point3D[1][ticks];
			minorTickPoints = new Point3D[1][minorTicks];

			double x = chartView.getPlaneWidth() / 2;
			double z = chartView.getPlaneDepth() / 2;
			double y;

			// x and z start at +width/2 and +depth/2; a flipped view with angleX under 180, or an
			// unflipped angleX in [0,90) or [180,270), negates both, and other cases negate x
			// only. Reverse order then negates both again.
			if (chartView.getView().isFlipped()) {
				if (chartView.getView().getAngleX() < 180) {
					x = -x;
					z = -z;
				} else {
					x = -x;
				}
			} else if ((((chartView.getView().getAngleX() >= 0) && (chartView
					.getView().getAngleX() < 90)) || ((180 <= chartView.getView()
					.getAngleX()) && (chartView.getView().getAngleX() < 270)))) {
				x = -x;
				z = -z;
			} else {
				x = -x;
			}
			
			if ( ( series != null ) && ( series.isReverseOrder() == true ) )
			{
				x = - x;
				z = - z;
			}
			
			// Locate position for the ticks
			for (int i = 0; i < ticks; i++) {
				double vertPos = i * increment - chartView.getPlaneHeight() / 2;
				// vertical placement for each axis
				if (this.getQuadrant() == 1)
				{
					y = -vertPos;
				}
				else
				{
					y = vertPos;
				}

				axisPoints[0][i] = new Point3D(x, y, z);
				tickPoints[0][i] = new Point3D(x, vertPos, z);
			}

			// Locate position for the small ticks
			if (reduceSmallTick) {
				for (int i = 0; i < minorTicks; i++) {
					double vertPos = i * tempStep * smallIncrement
							- chartView.getPlaneHeight() / 2;

					minorTickPoints[0][i] = new Point3D(x, vertPos, z);
				}

				tickStep = 1;
			} else {
				for (int i = 0; i < minorTicks; i++) {
					double vertPos = i * smallIncrement
							- chartView.getPlaneHeight() / 2;

					minorTickPoints[0][i] = new Point3D(x, vertPos, z);
				}

				// A single major point, from a range under half a major step, gives tickStep 0
				// instead of dividing by zero.
				if (ticks != 1)
					tickStep = (minorTicks - 1) / (ticks - 1);
				else
					tickStep = 0;
			}
		}
	}

	/**
	 * Transforms the 3D points according to the rotation and view angle, and
	 * projects the points to set the 2D surface.
	 *
	 */
	protected void transformPoints() {
		// All three point sets go through the same view angles and flip, and each transformed
		// result replaces the array.
		axisPoints = CellVisitState.transform(axisPoints, width, height, chartView
				.getView().getAngleX(), chartView.getView().getAngleY(),
				chartView.getView().isFlipped());

		tickPoints = CellVisitState.transform(tickPoints, width, height, chartView
				.getView().getAngleX(), chartView.getView().getAngleY(),
				chartView.getView().isFlipped());

		minorTickPoints = CellVisitState.transform(minorTickPoints, width, height,
				chartView.getView().getAngleX(), chartView.getView()
						.getAngleY(), chartView.getView().isFlipped());

		int OriginX = chartView.getChart().getOriginX();
		int OriginY = chartView.getChart().getOriginY();

		boolean overlap = (OriginX == 0) || (OriginX == 5) || (OriginX == 13)
				|| (OriginX == 2)
				|| (!((OriginY >= 3) && (OriginY <= 5))
						&& ((OriginX == 10) || (OriginX == 11) || (OriginX == 12)));

		// labelPoints is transformed only under the same overlap condition used for sideTicks.
		if (((this.mode == 0) || (this.mode == 4)) && overlap) {
			labelPoints = CellVisitState.transform(labelPoints, width, height,
					chartView.getView().getAngleX(), chartView.getView()
							.getAngleY(), chartView.getView().isFlipped());

		}
	}

	/**
	 * Order matters: initGeometry must set size and scale before the layout, transformPoints must
	 * follow buildLayout, and the painters are built from the transformed arrays and the current
	 * offsets, so any later change needs another call.
	 */
	public void createTickObjects() {
		this.initGeometry();
		this.buildLayout();
		this.transformPoints();
		inside = this.computeInside();

		// Only the first entry of this mode's axis styles is used, as the alignment for every
		// painter.
		int axisAlign = CellVisitState.getAxisStyles(chartView.getChart(), this.mode)[0];

		// create major tick painter for front face of axis
		frontTicks = new TickPainter(tickPoints[0], axisPoints[0], chartView.getOffsetX(),
				chartView.getOffsetY(), scaleFactor, axisAlign, this.getMajorTickMark());

		// create major ticks with labels painter for front face of axis
		frontLabels = new TickPainter(minorTickPoints[0], axisPoints[0], chartView.getOffsetX(),
				chartView.getOffsetY(), scaleFactor, axisAlign, this.getMinorTickMark());

		int OriginX = chartView.getChart().getOriginX();
		int OriginY = chartView.getChart().getOriginY();

		boolean overlap = (OriginX == 0) || (OriginX == 5) || (OriginX == 13)
				|| (OriginX == 2)
				|| (!((OriginY >= 3) && (OriginY <= 5))
						&& ((OriginX == 10) || (OriginX == 11) || (OriginX == 12)));

		if (((this.mode == 0) || (this.mode == 4))
				&& overlap) {
			// Side ticks pair the major points of side 0 with labelPoints side 0, not with
			// axisPoints.
			sideTicks = new TickPainter(tickPoints[0], labelPoints[0], chartView.getOffsetX(),
					chartView.getOffsetY(), scaleFactor, axisAlign, this.getMajorTickMark());
		}

		// back axis ticks
		if ((this.mode == 0) || (this.mode == 4)) {
			// use 3D model
			if ((OriginY > 2) && (OriginY != 6) && (OriginX != 0)
					&& (OriginX != 5) && (OriginX != 13)) {
				if (this.mode == 0) {
					// create ticks for back face of axis
					backTicks = new TickPainter(tickPoints[1], axisPoints[1], chartView.getOffsetX(),
							chartView.getOffsetY(), scaleFactor, axisAlign, this.getMajorTickMark());
					// create labels for back face of axis
					backLabels = new TickPainter(minorTickPoints[1], axisPoints[1],
							chartView.getOffsetX(), chartView.getOffsetY(), scaleFactor, axisAlign,
							this.getMinorTickMark());
				}
			}// use 2D model
			else {
				backTicks = new TickPainter(tickPoints[1], axisPoints[1], chartView.getOffsetX(),
						chartView.getOffsetY(), scaleFactor, axisAlign, this.getMajorTickMark());

				backLabels = new TickPainter(minorTickPoints[1], axisPoints[1],
						chartView.getOffsetX(), chartView.getOffsetY(), scaleFactor, axisAlign,
						this.getMinorTickMark());
			}
		}
	}

	/**
	 * Only category and depth axes can be inside; e.g. a plane depth of 100 with a rotated origin
	 * z of -30 gives 30 < 50, so a category axis is inside.
	 */
	private boolean computeInside() {
		double zPos = Math.abs(origin[0].getZ());
		double xPos = Math.abs(origin[0].getX());

		if ((this.mode == 0) && (zPos < chartView.getPlaneDepth() / 2))
			return true;

		if ((this.mode == 4) && (xPos < chartView.getPlaneWidth() / 2))
			return true;

		return false;
	}

	public boolean isInside() {
		return inside;
	}

	/**
	 * Defaults to the last side and falls back to side 0 in the cases below. For modes other than
	 * 4 a series must be set, because its reverse-order flag is read directly.
	 */
	public Point3D[] getStartPoints() {
		int side = this.axisPoints.length - 1;

		boolean po = this.mode == 4 ? chart.getAuxHandles().getAxisAt(0)
				.isReverseOrder() : series.isReverseOrder();
		
		int quadrant = getQuadrant();
		
		// Origin X 1, 10, 11 or 12 with origin Y 3 to 5, for a reverse-ordered category axis in
		// quadrant 1, uses side 0.
		if ( ((chart.getOriginX() == 1) || 
				(chart.getOriginX() == 10) || 
				(chart.getOriginX() == 11) || 
				(chart.getOriginX() == 12))
			&& ((chart.getOriginY() == 5) || 
					(chart.getOriginY() == 4) || 
					(chart.getOriginY() == 3))
			&& (this.mode == 0) && (quadrant == 1) && (series != null) 
			&& (series.isReverseOrder() == true)) 
		{
			side = 0;
		}

		// Reverse order in quadrant 2, any axis in quadrant 3, or reverse order in quadrant 1 when
		// not inverted enters this group; inside it, the last side survives only for a
		// non-mirrored, reverse-ordered category axis in quadrant 1 or 2 whose series value is
		// above its axis minimum.
		boolean equal = (( po && quadrant == 2 )
				|| quadrant == 3
				|| ((!isInverted() && (quadrant == 1)) && po) ? true : false);

		if (equal) {
			boolean draw = series == null ? false : series.value > series
					.getAxisMin();

			if (draw && (!isMirrored() && (this.mode == 0)) && po
					&& ((quadrant == 2) || (quadrant == 1))) {
				draw = true;
			} else {
				draw = false;
			}
			if (!draw) {
				side = 0;
			}
		}

		// project the 3D points onto the 2D
		return this.projectPoints(side);
	}

	/**
	 * Quadrant 3 drops to side 0 for the depth axis, and for the category axis when there is no
	 * series or its value is not above its minimum. Projection here skips the quadrant-1
	 * mirroring.
	 */
	public Point3D[] getMidPoints() {
		int side = this.axisPoints.length - 1;

		if (this.getQuadrant() == 3) {
			if (this.mode == 4) {
				side = 0;
			} else if (this.mode == 0) {
				boolean test = series == null ? false : series.value > series
						.getAxisMin();
				if (!test) {
					side = 0;
				}
			}
		}

		// project the 3D points onto the 2D
		return this.projectPointsSimple(side);
	}

	/**
	 * Always the last side, with the full quadrant-aware projection.
	 */
	public Point3D[] getEndPoints() {
		int side = this.axisPoints.length - 1;
		// project the 3D points onto the 2D
		return this.projectPoints(side);
	}

	/**
	 * Reuses screenPoints when its length matches, otherwise allocates a new one; either way the
	 * returned array is the shared field, so a later call for any side overwrites what an earlier
	 * caller holds. Quadrant 1 mirrors both axes about the view offset unless the chart is
	 * bit-flipped, not mirrored and not flipped. E.g. offset (100,100), scale 2, projected (10,5):
	 * normal (120,90), mirrored (80,110).
	 */
	private Point3D[] projectPoints(int side) {
		int quadrant = this.getQuadrant();

		int length = axisPoints[side].length;

		if ((screenPoints != null) && (screenPoints.length == length)) {
			for (int i = 0; i < length; i++) {
				screenPoints[i].set(axisPoints[side][i].getX(),
						axisPoints[side][i].getY(), axisPoints[side][i].getZ());

				if (quadrant == 1) {
					boolean bitFlip = ChartAccess.isBitFlip(
							chart.document, chart.chartIndex);

					if (isMirrored() || (!bitFlip || isFlipped()))
					{
						screenPoints[i].setScreen((-axisPoints[side][i]
								.getScreenX() * scaleFactor)
								+ chartView.getOffsetX(), chartView
								.getOffsetY()
								+ (axisPoints[side][i].getScreenY() * scaleFactor));
					} else {
						screenPoints[i]
								.setScreen(
										(axisPoints[side][i].getScreenX() * scaleFactor)
												+ chartView.getOffsetX(),
										chartView.getOffsetY()
												- (axisPoints[side][i]
														.getScreenY() * this.scaleFactor));
					}
				} else {
					screenPoints[i]
							.setScreen(
									(axisPoints[side][i].getScreenX() * scaleFactor)
											+ chartView.getOffsetX(),
									chartView.getOffsetY()
											- (axisPoints[side][i].getScreenY() * this.scaleFactor));
				}

			}
		} else {
			screenPoints = new Point3D[length];

			for (int i = 0; i < length; i++) {
				screenPoints[i] = new Point3D(axisPoints[side][i].getX(),
						this.axisPoints[side][i].getY(), axisPoints[side][i]
								.getZ());

				if (quadrant == 1) {
					boolean bitFlip = ChartAccess.isBitFlip(
							chart.document, chart.chartIndex);

					if (isMirrored() || (!bitFlip || isFlipped()))
					{
						screenPoints[i].setScreen((-axisPoints[side][i]
								.getScreenX() * scaleFactor)
								+ chartView.getOffsetX(), chartView
								.getOffsetY()
								+ (axisPoints[side][i].getScreenY() * scaleFactor));
					} else {
						screenPoints[i]
								.setScreen(
										(axisPoints[side][i].getScreenX() * scaleFactor)
												+ chartView.getOffsetX(),
										chartView.getOffsetY()
												- (axisPoints[side][i]
														.getScreenY() * scaleFactor));
					}
				} else {
					screenPoints[i]
							.setScreen(
									(axisPoints[side][i].getScreenX() * scaleFactor)
											+ chartView.getOffsetX(),
									chartView.getOffsetY()
											- (axisPoints[side][i].getScreenY() * scaleFactor));
				}
			}
		}

		return screenPoints;
	}

	/**
	 * Same buffer reuse as projectPoints, but every point uses the normal projection with no
	 * quadrant mirroring.
	 */
	private Point3D[] projectPointsSimple(int side) {
		int side_length;

		side_length = axisPoints[side].length;

		if ((screenPoints != null) && (screenPoints.length == side_length)) {
			for (int i = 0; i < side_length; i++) {
				screenPoints[i].set(axisPoints[side][i].getX(),
						axisPoints[side][i].getY(), axisPoints[side][i].getZ());
				{
					screenPoints[i]
							.setScreen(
									(axisPoints[side][i].getScreenX() * scaleFactor)
											+ chartView.getOffsetX(),
									chartView.getOffsetY()
											- (axisPoints[side][i].getScreenY() * this.scaleFactor));
				}
			}
		} else {
			screenPoints = new Point3D[side_length];

			for (int i = 0; i < side_length; i++) {
				screenPoints[i] = new Point3D(axisPoints[side][i].getX(),
						this.axisPoints[side][i].getY(), axisPoints[side][i]
								.getZ());

				screenPoints[i]
							.setScreen(
									(axisPoints[side][i].getScreenX() * scaleFactor)
											+ chartView.getOffsetX(),
									chartView.getOffsetY()
											- (axisPoints[side][i].getScreenY() * this.scaleFactor));
			}
		}

		return screenPoints;
	}

	// get Label Anchor
	public Point3D[] getLabelAnchors() {
		// Returns transformed 3D points of side 1, not screen positions; a one-sided layout has no
		// index 1, so this needs a category axis or a detailed depth layout.
		return minorTickPoints[1];
	}

	// getPointGrid
	public Point3D[][] getPointGrid() {
		// Returns the live array, so changes by the caller affect later projections.
		return axisPoints;
	}

	// Set up axis labels.
	@Override
	public void layoutLabels() {
		if ( isEnabled() == false )
		{
			return;
		}

		// Radial placement applies in the angle bands of isVisibleFromAngle, vertical placement
		// otherwise; a disabled axis places nothing.
		if (isVisibleFromAngle())
			placeLabelsRadial();
		else
			placeLabelsVertical();
	}

	// place Labels Vertical
	private void placeLabelsVertical() {
		boolean legacyChart = CommonKit.getFloatAttr(chart.document, chart.chartIndex,
				262144, 16664) == -1.0F;

		int[] TickAlign = CellVisitState.getAxisStyles(chart, this.mode);

		int lbsize = labels.size();

		int size = lbsize;

		// Labels beyond the hundredth are not positioned by this method.
		if (size > 100) {
			size = 100;
		}

		Point3D[] startPoints = this.getStartPoints();
		int length = startPoints.length;

		double xPos;
		double yPos;

		int px = 0;

		// The absolute label angle chooses the horizontal shift below; the index stride is 1 for
		// the value axis and the label step otherwise.
		int saveQuirk1 = Math.abs(getLabelAngle());
		int saveQuirk2;

		if (this.mode == 1) {
			saveQuirk2 = 1;
		} else {
			saveQuirk2 = getLabelStep();
		}

		boolean po = this.mode == 4 ? chart.getAuxHandles().getAxisAt(0)
				.isReverseOrder() : series.isReverseOrder();

		int eval = this.getQuadrant();

		// lx is true for reverse order in quadrant 2 or 3, or normal order in quadrant 1; it
		// switches which side of the anchor labels go.
		boolean lx = po && (eval == 3 || eval == 2) || !po && eval == 1;

		for (int i = 0; i < size; i++) {
			TextLabel Plb = (TextLabel) labels
					.get(i);

			// Apart from value axes, origin X 13, and category axes under origin X 5, labels
			// centre between two adjacent start points; e.g. stride 2 and i 3 average points 6 and
			// 7. Reverse order counts from the end: with 10 points, i 3 averages points 3 and 2.
			if ((this.mode != 1) && (chart.getOriginX() != 13)
					&& ((chart.getOriginX() != 5) || (this.mode != 0))) {
				if (isReverseOrder()) {
					xPos = ((startPoints[length - (i * saveQuirk2) - 1].getScreenX()) + (startPoints[length
							- (i * saveQuirk2) - 2].getScreenX())) / 2.0;

					yPos = ((startPoints[length - (i * saveQuirk2) - 1].getScreenY()) + (startPoints[length
							- (i * saveQuirk2) - 2].getScreenY())) / 2.0;
				} else {
					xPos = ((startPoints[(i * saveQuirk2)].getScreenX()) + (startPoints[(i * saveQuirk2)
							+ 1].getScreenX()))
							/ 2.0;

					yPos = ((startPoints[(i * saveQuirk2)].getScreenY()) + (startPoints[(i * saveQuirk2)
							+ 1].getScreenY()))
							/ 2.0;
				}
			} else {
				// label on the tick itself
				if (isReverseOrder()) {
					xPos = startPoints[length - (i * saveQuirk2) - 1].getScreenX();
					yPos = startPoints[length - (i * saveQuirk2) - 1].getScreenY();
				} else {
					xPos = startPoints[(i * saveQuirk2)].getScreenX();
					yPos = startPoints[(i * saveQuirk2)].getScreenY();
				}
			}

			// The first axis-style entry picks the rule: 54, 52 and 51 have their own branches,
			// and any other value uses the ones after them.
			if (TickAlign[0] == 54) {
				// Alignment 54 puts the label 2 units plus margin below the anchor and shifts it
				// left by 40% of its width at angle 0, by half at 90, and by the full width or not
				// at all for other angles depending on lx.
				int labelY = (int) (yPos + 2.0) + margin;
				int labelX;

				if (saveQuirk1 == 0) {
					labelX = (int) (xPos - Plb.getWidth() * 0.4);
				} else if (saveQuirk1 == 90) {
					labelX = (int) (xPos - Plb.getWidth() * 0.5);
				} else if (getLabelAngle() > 0) {
					if (lx)
						labelX = (int) xPos;
					else
						labelX = (int) (xPos - Plb.getWidth());
				} else if (lx) {
					labelX = (int) (xPos - Plb.getWidth());
				} else {
					labelX = (int) xPos;
				}

				// With lx the label moves above the anchor by its height plus two margins, and the
				// non-inverted, reverse-ordered quadrant-1 case then drops it back by half its
				// height.
				if (lx)
					labelY -= Plb.getHeight() + 2 * margin;

				if (!isInverted() && po && eval == 1) {
					labelY += Plb.getHeight() / 2;
				}

				Plb.setPosition(labelX, labelY);
			} else if (TickAlign[0] == 52) {
				// Alignment 52 sits above the anchor, centred for angles 0 and 90 and
				// right-aligned to the anchor otherwise.
				Plb.setPosition((int) (xPos - (saveQuirk1 != 0 && saveQuirk1 != 90 ? Plb.getWidth()
						: Plb.getWidth() / 2.0)), (int) (yPos - Plb.getHeight() - 2.0) - margin);
			} else if (TickAlign[0] == 51) {
				// Alignment 51 centres labels vertically on the anchor and places them left or
				// right of it; a label whose left edge would reach x 0 or less is moved 2 units
				// right of the usual left position.
				if ((chart.getOriginX() != 5 && chart.getOriginX() != 13)
						|| this.mode != 1) {
					if (chartView.getView().getAngleX() < 180) {
						if (xPos - Plb.getWidth() - margin <= 0.0) {
							Plb.setPosition((int) Math.ceil(xPos - Plb.getWidth()) - margin + 2,
									(int) (yPos - Plb.getHeight() / 2.0));
						} else if (!chartView.getView().isFlipped() && (chartView.getView().getAngleX() == 90)) {
							Plb.setPosition((int) Math.ceil(xPos + Plb.getWidth()) - margin,
									(int) (yPos - Plb.getHeight() / 2.0));
						} else if (lx) {
							Plb.setPosition((int) xPos + margin, (int) (yPos - Plb.getHeight() / 2.0));
						} else {
							Plb.setPosition((int) Math.ceil(xPos - Plb.getWidth()) - margin,
									(int) (yPos - Plb.getHeight() / 2.0));
						}
					} else if (lx) {
						Plb.setPosition((int) xPos + margin - 2, (int) (yPos - Plb.getHeight() / 2.0));
					} else {
						Plb.setPosition((int) Math.ceil(xPos - Plb.getWidth()) - margin + 2,
								(int) (yPos - Plb.getHeight() / 2.0));
					}
				} else {
					Plb.setPosition((int) Math.ceil(xPos + Plb.getWidth()) - margin,
							(int) (yPos - Plb.getHeight() / 2.0));
				}
			} else if ((chart.getOriginX() != 5 && chart.getOriginX() != 13)
					|| this.mode != 1) {
				if (getLabelAngle() < 0) {
					if (this.mode != 1 && (this.mode != 4 || eval != 1 && (!lx || eval == 1))) {
						Plb.setPosition((int) xPos + 3 * margin, (int) yPos);
					} else {
						// Left
						Plb.setPosition((int) Math.ceil(xPos - Plb.getWidth() - margin),
								(int) (yPos - Plb.getHeight() / 2.0));
					}
				} else if (lx) {
					// Left
					Plb.setPosition((int) Math.ceil(xPos - Plb.getWidth()) - 3 * margin,
							(int) (yPos - Plb.getHeight() / 2.0));
				} else if (this.chartView.getView().isFlipped() && this.mode == 1) {
					Plb.setPosition((int) Math.ceil(xPos - Plb.getWidth() - margin),
							(int) (yPos - Plb.getHeight() / 2.0));
				} else {
					Plb.setPosition((int) xPos + 3 * margin, (int) (yPos - Plb.getHeight() / 2.0));
				}
			} else if (getLabelAngle() < 0) {
				if (((eval == 1) && po) || ((eval != 1) && !po)) {
					// Left
					Plb.setPosition((int) Math.ceil(xPos - Plb.getWidth()),
							(int) (yPos - Plb.getHeight() / 2.0));
				} else {
					// Right
					Plb.setPosition((int) xPos + 3 * margin, (int) yPos);
				}
			} else if (lx) {
				// Right
				Plb.setPosition((int) xPos + 3 * margin, (int) (yPos - Plb.getHeight() / 2.0));
			} else {
				// Left
				Plb.setPosition((int) Math.ceil(xPos - Plb.getWidth()) - 3 * margin,
						(int) (yPos - Plb.getHeight() / 2.0));
			}
		}
	}

	// Place labels Radial
	private void placeLabelsRadial() {
		// Alignment always comes from the category-axis (mode 0) style, whatever this axis's mode.
		int[] TickAlign = CellVisitState.getAxisStyles(chart, 0);
		Point3D[] startPoints = this.getStartPoints();

		int length = startPoints.length;

		double xPos;
		double yPos;

		int lbsize = labels.size();

		String[][] labels2 = chart.getTextTableAux();

		int cols = labels2[0].length;
		// size is the text table's column count, capped at (int)getMax()+1 when the columns minus
		// one exceed it; e.g. 10 columns and max 5 give 6.
		int size = cols - 1 > (int) getMax() ? (int) getMax() + 1 : cols;

		CompositeFontMetrics fm = ChartColors.getFontMetrics(
				getLabelFont(true), chart.document);

		int nlevel = getRowCount();
		int numelem = labels2[0].length;
		int saveQuirk1 = 0;
		int saveQuirk2 = nlevel - 1;

		// Offset for outer label rows: (font height + gap/2 + margin) times (levels - 2) plus
		// labelOffset. E.g. height 12, gap 4, margin 2, 3 levels and offset 0 give 16; after
		// numelem labels the level drops and the offset becomes 0.
		int possy = (fm.getHeight() + (gap / 2) + margin) * (saveQuirk2 - 1) + labelOffset;

		int lvfixed = lbsize;

		// When the table is wider than the point list, the label count becomes points minus one
		// and size 0, so only the first loop runs.
		if (size > length) {
			lvfixed = length - 1;
			size = 0;
		}

		boolean po = this.mode == 4 ? chart.getAuxHandles().getAxisAt(0)
				.isReverseOrder() : series.isReverseOrder();

		int eval = this.getQuadrant();

		boolean lx = (po && ((eval == 3) || (eval == 2)))
				|| ((!po) && (eval == 1)) ? true : false;

		// The first loop places the earlier labels with the row offset; the second places the last
		// size labels right next to the axis.
		for (int i = 0; i < (lvfixed - size); i++) {
			if (saveQuirk1 == numelem) {
				saveQuirk1 = 0;
				saveQuirk2--;

				if (saveQuirk2 > 0) {
					possy = (fm.getHeight() + (gap / 2) + margin) * (saveQuirk2 - 1) + labelOffset;
				}
			}

			saveQuirk1++;

			TextLabel Plb = (TextLabel) labels
					.elementAt(i);

			if (isReverseOrder()) {
				// Each label's angle value, cast to int, serves as its index among the start
				// points, counted from the end under reverse order.
				xPos = (int) (((startPoints[(length - ((int) (Plb.getAngle() + .5)) - 1)].getScreenX()) + (startPoints[(length - (int) Plb
						.getAngle()) - 2].getScreenX())) / 2.0);

				yPos = (int) (((startPoints[(length - ((int) Plb.getAngle()) - 1)].getScreenY()) + (startPoints[(length - (int) Plb
						.getAngle()) - 2].getScreenY())) / 2.0);

			} else {
				if ((chart.getOriginX() != 13) && 
						(chart.getOriginX() != 5)) {
					xPos = (int) (((startPoints[(int) (Plb.getAngle() + .5)].getScreenX()) + (startPoints[((int) Plb
							.getAngle()) + 1].getScreenX())) / 2.0);

					yPos = (int) (((startPoints[(int) (Plb.getAngle() + .5)].getScreenY()) + (startPoints[((int) Plb
							.getAngle()) + 1].getScreenY())) / 2.0);

				} else {
					xPos = (int) startPoints[(int) Plb.getAngle()].getScreenX();
					yPos = (int) startPoints[(int) Plb.getAngle()].getScreenY();
				}
			}

			// Alignments 52 and 54 centre labels horizontally above or below the anchor; all
			// others put them left or right, centred vertically, with lx choosing the side.
			switch (TickAlign[0]) {
			case 52:
			case 54:
				if (lx) {
					xPos = xPos - Plb.getWidth() / 2;
					yPos = yPos - possy - Plb.getHeight() - (gap / 2) - margin;
				} else {
					xPos = xPos - Plb.getWidth() / 2;
					yPos = yPos + possy + (gap / 2) + margin;
				}

				break;
			default:
				if (lx) {
					xPos = xPos + possy + (gap / 2) + margin;
					yPos = yPos - Plb.getHeight() / 2;
				} else {
					xPos = xPos - Plb.getWidth() - possy - (gap / 2) - margin;
					yPos = yPos - (Plb.getHeight() / 2);
				}

				break;
			}

			Plb.setPosition((int) xPos, (int) yPos);
		}

		for (int i = lvfixed - size; i < lvfixed; i++) {
			TextLabel Plb = (TextLabel) labels
					.elementAt(i);

			if (isReverseOrder()) {
				xPos = (int) (((startPoints[(length - ((int) Plb.getAngle()) - 1)].getScreenX()) + (startPoints[(length
						- (int) Plb.getAngle()) - 2].getScreenX())) / 2.0);

				yPos = (int) (((startPoints[(length - ((int) Plb.getAngle()) - 1)].getScreenY()) + (startPoints[(length
						- (int) Plb.getAngle()) - 2].getScreenY())) / 2.0);
			} else {
				if ((chart.getOriginX() != 13) && 
						(chart.getOriginX() != 5)) {
					xPos = (int) (((startPoints[(int) (Plb.getAngle() + .5)].getScreenX()) + (startPoints[(int) Plb
							.getAngle() + 1].getScreenX())) / 2.0);

					yPos = (int) (((startPoints[(int) (Plb.getAngle() + .5)].getScreenY()) + (startPoints[(int) Plb
							.getAngle() + 1].getScreenY())) / 2.0);
				} else {
					xPos = (int) startPoints[(int) Plb.getAngle()].getScreenX();
					yPos = (int) startPoints[(int) Plb.getAngle()].getScreenY();
				}
			}

			switch (TickAlign[0]) {
			case 52:
			case 54:
				if (lx) {
					xPos = xPos - Plb.getWidth() / 2;
					yPos = yPos - Plb.getHeight() - (gap / 2) - margin;
				} else {
					xPos = xPos - Plb.getWidth() / 2;
					yPos = yPos + (gap / 2) + margin;
				}

				break;
			default:
				if (lx) {
					xPos = xPos + (gap / 2) + margin;
					yPos = yPos - Plb.getHeight() / 2;
				} else {
					xPos = xPos - Plb.getWidth() - (gap / 2) - margin;
					yPos = yPos - Plb.getHeight() / 2;
				}

				break;
			}

			Plb.setPosition((int) xPos, (int) yPos);
		}
	}

	@Override
	protected void paintTicks2(Graphics g, boolean paintBackground, int mode, float xRatio, float yRatio) {
		Graphics2D graphics2D = (Graphics2D) g;

		Stroke oldStroke = graphics2D.getStroke();

		int x11, x2, y1, y2;

		float oldRatio = 1.0f;
		boolean switchRatio = false;

		// Background painting on a platform other than UIConstants.OS 1 prepares a ratio of 72
		// over the default editor size; if it were 96 the ratio would be 0.75, the graphics would
		// scale by 1.333 and both ratios would shrink by 0.75, keeping drawn sizes unchanged.
		if ((paintBackground == true) && (UIConstants.OS != 1)) {
			oldRatio = 72f / EditorHelper.defaultSize[0];
			switchRatio = true;
		}

		int chartidx = chart.chartIndex;

		int lineStyle = CommonKit.read(chart.document, chartidx, 131072, this.mode, 70);
		boolean petite = ChartColors.needsScaling(chart.document, lineStyle, switchRatio);

		// Whether the scaling applies is left to ChartColors.needsScaling; the inverse scale is
		// applied at the end under the same flag.
		if (petite) {
			// scale current drawing to fit within ratio
			graphics2D.scale(1.0f / oldRatio, 1.0f / oldRatio); 
			xRatio = xRatio * oldRatio; 
			yRatio = yRatio * oldRatio;
		}

		int xMin = 0, yMin = 0;
		int xMax = chart.getX() + chart.getWidthPixels();
		int yMax = chart.getY() + chart.getHeightPixels();

		int lastX, lastY;

		int xOffset = chart.getAuxHandles().getInsetLeft();
		int yOffset = chart.getAuxHandles().getInsetTop();

		int color = CommonKit.read(chart.document, chart.chartIndex,
				131072, this.mode, 70);
		int x = CommonKit.getTickColor(chart.document, chart.chartIndex);
		int y = CommonKit.getTickWidth(chart.document, chart.chartIndex);
		// read the tick line style
		int tickLine = CommonKit.read(chart.document, 268435487, color, 
				-155);

		CompositeFontMetrics fm = ChartColors.getFontMetrics(
				getLabelFont(true), chart.document);

		int nlevel = labelGrid.length;
		int numelem = labelGrid[0].length;
		int possy = (fm.getHeight() + (gap / 2) + margin) * (nlevel - 1 - 1)
				+ labelOffset;

		int[] TickAlign = CellVisitState.getAxisStyles(chart, 0);
		// Array containing all of the Graphic point objects
		Point3D[] startPoints = this.getStartPoints();

		// With fewer start points than grid columns, the column count drops to points minus one so
		// the closing tick index stays in range.
		if (startPoints.length < numelem) {
			numelem = startPoints.length - 1;
		}

		boolean po = this.mode == 4 ? chart.getAuxHandles().getAxisAt(0)
				.isReverseOrder() : series.isReverseOrder();

		int eval = this.getQuadrant();

		boolean lx = po
				&& ((eval == 3) || (eval == 2)) ? true
				: ((!po) && (eval == 1)) ? true : false;

		for (int j = 0; j < numelem; j++) {
			int rob = nlevel - 1;

			for (int i = (nlevel - 1); i >= 1; --i) {
				if (labelGrid[i][j] == 1) {
					rob--;
					continue;
				} else {
					i = 0;
					continue;
				}
			}

			// Tick length is tickLength plus margin, negated when lx so the tick points the other
			// way.
			int tickLengthAdj = tickLength + margin;

			if (lx) {
				tickLengthAdj = -tickLengthAdj;
			}

			// Averaging a point with itself yields that point's own screen position.
			lastX = (int) ((startPoints[j].getScreenX() + startPoints[j].getScreenX()) / 2.0);
			lastY = (int) ((startPoints[j].getScreenY() + startPoints[j].getScreenY()) / 2.0);

			// Alignments 52 and 54 draw vertical ticks whose end is kept within the chart height
			// after adding the top inset; others draw horizontal ticks.
			switch (TickAlign[0]) {
			case 52:
			case 54:
				x2 = lastX;
				x11 = lastX;
				y1 = lastY;
				y2 = y1 + tickLengthAdj;

				if ((y2 + yOffset) < yMin)
					y2 = yMin + 3;
				else if ((y2 + yOffset) > yMax) {
					y2 = yMax - 3 - yOffset;
				}
				break;
			default:
				x2 = lastX - tickLengthAdj;
				x11 = lastX;
				y1 = lastY;
				y2 = y1;

				if ((y1 + xOffset) < xMin)
					y1 = xMin + 3;
				else if ((y1 + xOffset) > xMax)
					x11 = xMax - 3 - xOffset;

				break;
			}

			if (tickLine < 1) {
				ChartColors.drawLine(g, x11, y1, x2, y2, xRatio, yRatio,
						mode, x, y, 6);
			} else if (tickLine > 1) {
				ChartColors.drawStyledLine(chart.document, color, g, x11, y1, x2,
						y2, paintBackground, mode, xRatio, yRatio);
			}
		}

		// Draw Axis end major tick line
		int tickLengthAdj = tickLength + margin;

		if (lx) {
			tickLengthAdj = -tickLengthAdj;
		}

		// The closing tick uses point numelem, or numelem - 1 for origin X 13 or 5, since those
		// layouts have one point fewer.
		if ((chart.getOriginX() != 13) && 
				(chart.getOriginX() != 5)) {
			lastX = (int) ((startPoints[numelem].getScreenX() + startPoints[numelem].getScreenX()) / 2.0);
			lastY = (int) ((startPoints[numelem].getScreenY() + startPoints[numelem].getScreenY()) / 2.0);
		} else {
			lastX = (int) startPoints[numelem - 1].getScreenX();
			lastY = (int) startPoints[numelem - 1].getScreenY();

		}

		switch (TickAlign[0]) {
		case 52:
		case 54:
			x2 = lastX;
			x11 = lastX;
			y1 = lastY;
			y2 = y1 + tickLengthAdj;

			if ((y2 + yOffset) < yMin)
				y2 = yMin + 3;
			else if ((y2 + yOffset) > yMax) {
				y2 = yMax - 3 - yOffset;
			}
			break;
		default:
			x2 = lastX - tickLengthAdj;
			x11 = lastX;
			y1 = lastY;
			y2 = y1;

			if ((y1 + xOffset) < xMin)
				y1 = xMin + 3;
			else if ((y1 + xOffset) > xMax)
				x11 = xMax - 3 - xOffset;

			break;
		}

		if (tickLine < 1) {
			ChartColors.drawLine(g, x11, y1, x2, y2, xRatio, yRatio,
					mode, x, y, 6);
		} else if (tickLine > 1) {
			ChartColors.drawStyledLine(chart.document, color, g, x11, y1, x2, y2, paintBackground, mode,
					xRatio, yRatio);
		}

		// restore ratio
		if (petite) {
			graphics2D.scale(oldRatio, oldRatio); 
		}

		graphics2D.setStroke(oldStroke);
	}

	// isVisibleFromAngle
	@Override
	public boolean isVisibleFromAngle() {
		boolean b = false;

		// Visible only for angleX in [0,45), [135,224) or [315,360], and only when the base class
		// also reports visible.
		int angle = chartView.getView().getAngleX();

		if ( ( ( angle >= 0 ) && ( angle < 45 ) ) || 
			  ( ( angle >= 135 ) && ( angle < 224 ) ) ||
			  ( ( angle >= 315 ) && ( angle <= 360 ) ) ) {
			b = true;
		}

		return (super.isVisibleFromAngle() ? b : false);
	}

	@Override
	public boolean hitTest2(int outlineWidth, Point pt, float xRatio,
			float yRatio) {
		// always return false
		return false;
	}

	@Override
	public boolean hitTestEdge(int outlineWidth, Point pt) {
		// always return false
		return false;
	}

	@Override
	public boolean isTitleAxis() {
		boolean b = false;

		// True when the first style entry of the depth axis (mode 4) is 51.
		int flip = CellVisitState.getAxisStyles(chart, 4)[0];
		if (flip == 51) {
			b = true;
		}

		return b;
	}

	@Override
	public int getOriginX() {
		// Returns the truncated screen x of the first start point, so it carries getStartPoints'
		// preconditions and overwrites screenPoints.
		Point3D[] start = this.getStartPoints();

		return (int) start[0].getScreenX();
	}

	public void setLabelsEnabled(boolean labelsEnabled) {
		this.labelsEnabled = labelsEnabled;
	}

	@Override
	public void dispose() {
		// Releases the front and back painters; sideTicks is left as it is.
		super.dispose();

		int i, j;

		if (origin != null) {
			origin[0] = null;
		}

		if (frontTicks != null) {
			frontTicks.dispose();
			frontTicks = null;
		}

		if (backTicks != null) {
			backTicks.dispose();
			backTicks = null;
		}

		if (frontLabels != null) {
			frontLabels.dispose();
			frontLabels = null;
		}

		if (backLabels != null) {
			backLabels.dispose();
			backLabels = null;
		}

		if (chartView != null) {
			chartView = null;
		}

		// Each row is cleared using the length of row 0, which holds because every layout gives
		// all sides the same length.
		if (axisPoints != null) {
			int length = axisPoints.length;
			int length1 = axisPoints[0].length;

			for (i = 0; i < length; i++) {
				for (j = 0; j < length1; j++) {
					axisPoints[i][j] = null;
				}
			}
		}

		if (screenPoints != null) {
			int length = screenPoints.length;

			for (i = 0; i < length; i++) {
				screenPoints[i] = null;
			}
		}

		if (tickPoints != null) {
			int length = tickPoints.length;
			int length1 = tickPoints[0].length;

			for (i = 0; i < length; i++) {
				for (j = 0; j < length1; j++) {
					tickPoints[i][j] = null;
				}
			}
		}

		if (labelPoints != null) {
			int length = labelPoints.length;
			int length1 = labelPoints[0].length;

			for (i = 0; i < length; i++) {
				for (j = 0; j < length1; j++) {
					labelPoints[i][j] = null;
				}
			}
		}

		if (unusedPoints != null) {
			int length = unusedPoints.length;

			for (i = 0; i < length; i++) {
				unusedPoints[i] = null;
			}
		}

		if (minorTickPoints != null) {
			int length = minorTickPoints.length;
			int length1 = minorTickPoints[0].length;

			for (i = 0; i < length; i++) {
				for (j = 0; j < length1; j++) {
					minorTickPoints[i][j] = null;
				}
			}
		}

		if (extraPoints != null) {
			int length = extraPoints.length;

			for (i = 0; i < length; i++) {
				extraPoints[i] = null;
			}
		}
	}
}
