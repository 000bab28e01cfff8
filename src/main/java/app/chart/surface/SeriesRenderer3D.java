/*
 * Turns a host's 3D point grid into a painted chart series. refresh rebuilds the grid, the body,
 * surface and label layers and the three axis renderers, puts the shapes into a paint order, and
 * then lays out the data labels. drawItem paints layers, axes and shapes in a sequence that
 * depends on the view, and drawLabels2 paints the label boxes whose bounds layoutLabels stored.
 * labelBounds2, labelOverflow and labelAdvances are indexed like points, or like halfCells for
 * chart type 5, so slot i of each belongs to the same shape. The hit-test, highlight and position
 * methods search those arrays by series and point index and read state that refresh fills, so
 * refresh must run before them. Selection ids keep the series index plus one in the upper 16 bits
 * and the point index plus one in the lower bits.
 */
package app.chart.surface;

import emo.chart.control.AuxHandleSet;
import emo.chart.control.ChartControl;
import emo.chart.control.SelectionPainter;
import game.commonkit.CellAttributes3;
import game.commonkit.ColorUtil;
import game.commonkit.CommonKit;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.PaintMode;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontGraphics;
import emo.commonkit.font.FontUtils;
import emo.dialog.texture.TextureGridPanel;
import emo.doors.AttrTable;
import emo.doors.DoorsObject;
import emo.ebeans.UIConstants;

import app.doc.util.EditorHelper;
import app.attrs.base.TextModel;
import app.text.run.FillStyle;
import app.attrs.draw.TextPainter;
import app.command2.SelectionState;
import app.attrs.StyleUtil;
import app.attrs.CellFormat;
import app.cells.text.TextStyle;
import app.chart.core.ChartAttrUtil;
import app.chart.core.ChartDataUtil;
import chart.render.AbstractCellRenderer;
import chart.render.BitFields;
import chart.render.ChartColors;
import app.graph.model.auto.AutoColors;
import app.render.kit.core.TextDoc;
import app.render.kit.core.TextSection;
import app.richtext.view.RichTextLabel;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Arc2D;
import java.util.Arrays;

/**
	3D series renderer: keeps the shapes of the host's point grid in draw order,
	paints them together with the axis renderers and label layers, and lays out,
	paints and hit-tests the data labels.
*/
public class SeriesRenderer3D extends AbstractCellRenderer {

	/** Point grid taken from the host. */
	protected ShapeBase[][] grid;

	/** Flattened shapes in draw order. */
	protected ShapeBase[] points;

	/** Half-cell shapes, built when the chart type is 5. */
	protected ShapeBase[] halfCells;

	/** The owning host. */
	protected ChartHost context;

	/** Body layer, drawn first when the elevation is not negative. */
	protected FlatShape bodyLayer;

	/** Surface layer; its faces and outline are drawn around the label layers. */
	protected SurfaceRenderer overlayLayer;

	/** Labels of the primary axis. */
	protected LabelLayer  valueLabels;

	/** Labels of the secondary axis. */
	protected LabelLayer  seriesLabels;

	/** Labels of the tertiary axis. */
	protected LabelLayer  totalLabels;

	/** Primary axis renderer (type 0). */
	protected AxisRenderer primaryLabelSeries;

	/** Secondary axis renderer (type 1). */
	protected AxisRenderer secondaryLabelSeries;

	/** Tertiary axis renderer (type 4). */
	protected AxisRenderer tertiaryLabelSeries;

	/** Per-label layout data used when measuring and breaking label text. */
	private float[][] labelAdvances;

	/** Data-label bounds, rebuilt by {@link #layoutLabels()}. */
	protected Rectangle[] labelBounds2;

	/** Per-label flag; when set a legend key is drawn before the label text. */
	protected boolean[] labelOverflow;

	/**
		Constructs a 3D series renderer for the given host.

		@param ctx host context
	*/
	public SeriesRenderer3D(ChartHost ctx) {
		// The axis renderers are taken from the chart right away, while shapes, layers and label
		// caches stay unset until refresh runs.
		this.context = ctx;
		initSeriesLabels();
	}

	/**
		Rebinds this renderer to a new context and rebuilds it.

		@param ctx new host context
	*/
	public void rebind(ChartHost ctx) {
		// Only the host is swapped here; refresh then rebuilds the grid, layers and labels against
		// it and reuses the layer objects made before.
		this.context = ctx;
		refresh();
	}

	/**
		Takes the three axis renderers from the chart, creating and registering
		those that do not exist yet.
	*/
	private void initSeriesLabels() {
		// When the inherited disabled flag is set, no axis renderer is fetched or made, and the
		// three axis fields keep whatever they held.
		if (disabled) return;
		// Each axis slot is first looked up on the chart's aux handles, so the chart and this
		// renderer share one renderer per axis. A new one is made and registered only when the
		// slot is empty, and renderers found there are cast to AxisRenderer.
		ChartControl chart = context.getControl();
		// Primary
		if (chart.getAuxHandles().getPrimaryAxis(0) == null) {
			// Axis renderers take the same type codes as the label layers in refresh: 0 for the
			// primary, 1 for the secondary and 4 for the tertiary axis.
			primaryLabelSeries = new AxisRenderer(context, 0);
			chart.getAuxHandles().setPrimaryAxis(primaryLabelSeries);
		} else
			primaryLabelSeries = (AxisRenderer)chart.getAuxHandles().getPrimaryAxis(0);
		// Tertiary
		if (chart.getAuxHandles().getTertiaryAxis(0) == null) {
			tertiaryLabelSeries = new AxisRenderer(context, 4);
			chart.getAuxHandles().setTertiaryAxis(tertiaryLabelSeries);
		} else
			tertiaryLabelSeries = (AxisRenderer)chart.getAuxHandles().getTertiaryAxis(0);

		// Secondary
		if (chart.getAuxHandles().getSecondaryAxis(0) == null) {
			secondaryLabelSeries = new AxisRenderer(context, 1);
			chart.getAuxHandles().setSecondaryAxis(secondaryLabelSeries);
		} else
			secondaryLabelSeries = (AxisRenderer)chart.getAuxHandles().getSecondaryAxis(0);
	}

	/**
		Captures the current 3D point grid from the context.
	*/
	private void loadGrid() {
		// The grid is kept by reference. orderPoints may point this field at a reordered copy, but
		// it never writes into the host's arrays.
		this.grid = context.getGrid();
	}

	/**
		Rebuilds the grid, sub-renderer layers, draw order and label layout.
	*/
	@Override
	public void refresh() {
		// The host rebuilds before the grid is read, so loadGrid picks up the new shapes;
		// super.refresh runs only after that.
		context.rebuild();

		loadGrid();
		super.refresh();

		// Layers are made on the first refresh and re-attached to the host on later ones. The body
		// layer must exist before the label layers, because each label layer is given its
		// visibility.
		if (bodyLayer == null)
			bodyLayer = new FlatShape(context);
		else
			bodyLayer.attach(context);

		if (overlayLayer == null)
			overlayLayer = new SurfaceRenderer(context);
		else
			overlayLayer.setChartHost(context);

		if (valueLabels == null)
			valueLabels = new LabelLayer(context, 0, bodyLayer.isVisible());
		else
			valueLabels.reset(context, 0, bodyLayer.isVisible());

		if (seriesLabels == null)
			seriesLabels = new LabelLayer(context, 1, bodyLayer.isVisible());
		else
			seriesLabels.reset(context, 1, bodyLayer.isVisible());

		if (totalLabels == null)
			totalLabels = new LabelLayer(context, 4, bodyLayer.isVisible());
		else
			totalLabels.reset(context, 4, bodyLayer.isVisible());

		// These are the renderers initSeriesLabels obtained, not new ones; they are reset for the
		// current host with the same type codes as their label layers.
		primaryLabelSeries.reset(context, 0, bodyLayer.isVisible());
		secondaryLabelSeries.reset(context, 1, bodyLayer.isVisible());
		tertiaryLabelSeries.reset(context, 4, bodyLayer.isVisible());

		// In this class the chart type is read through getOriginX and the series type through
		// getOriginY.
		int type = context.getControl().getOriginX();

		// Type 5 gets column-wise flattening plus half-cell parts. Every other type gets the
		// stacked regrouping and depth sort of orderPoints.
		if (type == 5) {
			flattenPoints();
			buildHalfCells();
		} else {
			orderPoints();
		}

		// Type 13 gets no data-label layout, so labelBounds2 keeps whatever it held before this
		// refresh.
		if (type != 13)
			layoutLabels();
	}

	/**
		Reorders {@link #grid} for the stacked types (negative values grouped apart from
		positive ones), flattens it into {@link #points} and, unless the type is stacked,
		sorts the points by depth so that they are painted back to front.
	*/
	private void orderPoints() {
		// grid[0] is read, so the grid needs at least one row; s counts the rows and c the shapes
		// in each row.
		int s = grid.length, c = grid[0].length;
		// grid2 is filled only by the regrouping and reversal branches below, and grid is replaced
		// by it only inside them.
		ShapeBase[][] grid2 = new ShapeBase[s][c];

		int chartType = context.getControl().getOriginX();
		int seriesType = context.getControl().getOriginY();

		// Regrouping applies to chart types 0 and 1 with series types 4 or 5, and to chart types
		// 10 to 12 with series types 1, 2, 4 or 5.
		if ((chartType == 0 || chartType == 1) && (seriesType == 4 || seriesType == 5) ||
			(chartType == 10 || chartType == 11 || chartType == 12) &&
			(seriesType == 1 || seriesType == 2 || seriesType == 4 || seriesType == 5)) {
			// Each row ends up as a block of negatives and a block of positives. With rotation at
			// most 180 the negatives fill slots n-1 down to 0 and the positives follow in their
			// order, so [3,-1,2,-5] becomes [-5,-1,3,2]. Past 180 the positives fill from slot
			// c-n-1 downwards and the negatives follow from c-n, so the same row becomes
			// [2,3,-1,-5].
			for (int m = 0; m < s; m++) {
				// count the negative values; they are placed apart from the positive ones
				int n = 0;
				for (int i = 0; i < c; i++)
					if (grid[m][i].value < 0) n++;
				// k1 is the next positive slot when the rotation is at most 180. k2 (moving down)
				// and k3 (moving up) are the next positive and negative slots past 180.
				int k1 = n;
				int k2 = c-n-1;
				int k3 = c-n;
				for (int j = 0; j < c; j++) {
					if (context.getView().getRotation() <= 180) {
						if(grid[m][j].value < 0) {
							grid2[m][n-1]=grid[m][j];
							n--;
						}
						else {
							grid2[m][k1]=grid[m][j];
							k1++;
						}
					}
					else {
						if(grid[m][j].value < 0) {
							grid2[m][k3]=grid[m][j];
							k3++;
						}
						else {
							grid2[m][k2]=grid[m][j];
							k2--;
						}
					}
				}
			}
			grid = grid2;
		}

		// For series type 6 with right-angle axes and a rotation of at most 180, each row is
		// reversed, so [a,b,c] becomes [c,b,a]. Series type 6 never meets the regrouping above, so
		// grid2 is still unfilled here.
		if((chartType == 0 || chartType == 10 || chartType == 11 || chartType == 12)
				&& seriesType == 6) {
			if(context.getView().isRightAngleAxes()) {
				if (context.getView().getRotation() <= 180) {
					for (int m = 0; m < s; m++) {
						int n = 0;
						for (int i = c - 1; i >= 0; i--) {
							grid2[m][n] = grid[m][i];
							n++;
						}
					}
				grid = grid2;
			  }
			}
		}

		// Flattening is row-major: grid[m][n] lands at m*c+n, so with c = 3 the shape grid[1][2]
		// goes to slot 5.
		points = new ShapeBase[s*c];
		for (int m = 0; m < s; m++)
			for (int n = 0; n < c; n++) {
				points[m*c+n] = grid[m][n];
			}
		// Corner coordinates are cached per shape. The a arrays hold x, b holds y and c holds z;
		// suffix 1 is getCorner(false) and suffix 2 is getCorner(true). longArray1 and longArray2
		// are the main and tie-break sort keys, and shapes for which no branch below sets them
		// keep 0.
		double[] points2_a1 = new double[s*c];
		double[] points2_a2 = new double[s*c];
		double[] points2_b1 = new double[s*c];
		double[] points2_b2 = new double[s*c];
		double[] points2_c1 = new double[s*c];
		double[] points2_c2 = new double[s*c];

		double[] longArray1 = new double[s*c];
		double[] longArray2 = new double[s*c];

		// dist is the negated depth from Sizes, and the distance keys below are measured from the
		// point (0, 0, dist).
		double dist = - new Sizes(context).getDepth();

		// depth keys by chart/series type; the stacked types keep their order
		if ((chartType != 10 && chartType != 11 && chartType != 12 || seriesType != 1 && seriesType != 2)
				&& (chartType != 0 && chartType != 1 && chartType != 10 && chartType != 11 && chartType != 12
				|| seriesType != 4 && seriesType != 5)) {
			for (int i = 0; i < s*c; i++) {
				points2_a1[i]=points[i].getCorner(false).getX();
				points2_a2[i]=points[i].getCorner(true).getX();
				points2_b1[i]=points[i].getCorner(false).getY();
				points2_b2[i]=points[i].getCorner(true).getY();
				points2_c1[i]=points[i].getCorner(false).getZ();
				points2_c2[i]=points[i].getCorner(true).getZ();

				// Chart types other than 0, 5 and 13 with series types 3 to 5 sort by the negated
				// y of the first corner, then by the negated x of the second corner.
				if (context.getControl().getOriginX() != 0 && context.getControl().getOriginX() != 5
						&& context.getControl().getOriginX() != 13
						&& context.getControl().getOriginY() >= 3 && context.getControl().getOriginY() <= 5) {
					longArray1[i] = -points2_b1[i];
					longArray2[i] = -points2_a2[i];
				}
				else if ((context.getControl().getOriginX() != 0 && context.getControl().getOriginX() != 5
						|| context.getControl().getOriginY() < 4 || context.getControl().getOriginY() > 5)
						&& (context.getControl().getOriginX() == 0 || context.getControl().getOriginX() == 13
						|| context.getControl().getOriginY() < 1 || context.getControl().getOriginY() > 2)) {
					// This branch takes every combination except two: types 0 or 5 with series
					// types 4 or 5, and types other than 0 and 13 with series types 1 or 2, which
					// fall to the two branches after it. With right-angle axes the keys are z and
					// then ±x of the first corner. Without right-angle axes both keys are the
					// distances of the two corners from (0, 0, dist).
					if(context.getView().isRightAngleAxes()){
						if (context.getControl().getOriginY() != 6
								&& (context.getControl().getOriginX() != 5 || context.getControl().getOriginY() != 3)
								&& context.getControl().getOriginX() != 13) {
							// Under right-angle axes, outside series type 6, type 5 with series
							// type 3 and type 13, keys are set only for type 0 with series type 3
							// or for series type 0 on types other than 0 and 13. Other
							// combinations leave all keys at zero, and those shapes keep their
							// flattened order.
							if (context.getControl().getOriginY() == 3 && context.getControl().getOriginX() == 0
									|| context.getControl().getOriginY() == 0 && context.getControl().getOriginX() != 0
									&& context.getControl().getOriginX() != 13) {
								longArray1[i] = points2_c1[i];
								longArray2[i] = -points2_a1[i];
							}
						}
						else if (context.getControl().getOriginX() == 0) {
							// For type 0 here, the keys are z and then x only when the rotation is
							// past 180 or the primary or tertiary axis is reversed; otherwise they
							// stay zero and the order is kept.
							if (context.getView().getRotation() > 180 ||
								primaryLabelSeries != null && primaryLabelSeries.isReversed() ||
								tertiaryLabelSeries != null && tertiaryLabelSeries.isReversed())
							{
								longArray1[i] = points2_c1[i];
								longArray2[i] = points2_a1[i];
							}
						}
						else {
							longArray1[i] = points2_c1[i];
							longArray2[i] = points2_a1[i];
						}
					}
					else{
						// This is a Euclidean distance. For example, a corner at (3, 4, 0) with
						// dist -12 gives sqrt(9 + 16 + 144) = 13.
						longArray1[i] = Math.sqrt(points2_a1[i] * points2_a1[i] + points2_b1[i] * points2_b1[i]+
							Math.pow((points2_c1[i]-dist),2));
						longArray2[i] = Math.sqrt(points2_a2[i] * points2_a2[i] + points2_b2[i] * points2_b2[i]+
							Math.pow((points2_c2[i]-dist),2));
					}
				}
				else if (context.getView().isRightAngleAxes()) {
					longArray1[i] = Math.sqrt(points2_a2[i] * points2_a2[i] + points2_b2[i] * points2_b2[i]+
						Math.pow((points2_c2[i]-dist),2));
					if(context.getView().getElevation() < 0)
						longArray2[i] = points2_b2[i];
					else
						longArray2[i] = -points2_b2[i];
				}
				else {
					longArray1[i] = Math.sqrt(points2_a2[i] * points2_a2[i] + points2_b2[i] * points2_b2[i]+
						Math.pow((points2_c2[i]-dist),2));
					longArray2[i] = points2_c1[i];
				}
			}

			// Exchange sort, quadratic in the shape count, descending by longArray1, so larger
			// keys paint first. Keys within 0.5 of each other count as equal and are then ordered
			// by longArray2, also descending; 3.0 against 3.3 is such a tie. Both keys are swapped
			// with the shape, so the arrays stay aligned with points.
			for (int i = 0; i < s*c; i++) {
				for (int n = i+1; n < s*c; n++) {
					if (longArray1[i] < longArray1[n]-0.5) {
						ShapeBase tpoint = points[i];
						points[i] = points[n];
						points[n] = tpoint;

						double t = longArray1[i];
						longArray1[i] = longArray1[n];
						longArray1[n] = t;

						t = longArray2[i];
						longArray2[i] = longArray2[n];
						longArray2[n] = t;
					}else if(longArray1[i] >= longArray1[n]-0.5 && longArray1[i] <= longArray1[n]+0.5)
						if (longArray2[i] < longArray2[n]-0.5) {
							ShapeBase tpoint = points[i];
							points[i] = points[n];
							points[n] = tpoint;

							double t = longArray1[i];
							longArray1[i] = longArray1[n];
							longArray1[n] = t;

							t = longArray2[i];
							longArray2[i] = longArray2[n];
							longArray2[n] = t;
						}
				}
			}
		}
	}

	/**
		Flattens the grid column by column into {@link #points} for chart type 5,
		sorting by depth: the whole array for series type 3, each column otherwise.
	*/
	private void flattenPoints() {
		// grid[0] is read, so at least one row is needed. The body acts only for chart type 5, the
		// only type refresh calls this for.
		int s = grid.length, c = grid[0].length;
		points = new ShapeBase[s*c];

		int chartType = context.getControl().getOriginX();
		int seriesType = context.getControl().getOriginY();

		if (chartType == 5) {
			// Series type 3 flattens column-major, placing grid[i][j] at j*s+i, and then sorts all
			// shapes in one pass. With s = 2, grid[1][2] goes to slot 5.
			if (seriesType == 3) {
				for (int j=0; j<c; j++)
					for (int i=0; i<s; i++)
						points[j*s+i] = grid[i][j];

				sortRowByDepth(points);
				return;
			}

			// Other series types keep each column together. Each transposed column is sorted on
			// its own and appended, so no shape moves into another column's block.
			int index=0;
			ShapeBase[][] f = new ShapeBase[c][s];

			// transpose the grid
			for (int j=0; j<c; j++)
				for (int i=0; i<s; i++)
					f[j][i] = grid[i][j];

			// With a negative elevation the columns are appended from the last to the first. The
			// returns keep the forward loop below from running as well.
			if (context.getView().getElevation() < 0) {
				for (int j=c-1; j>=0; j--) {
					sortRowByDepth(f[j]);
					for (int p=0; p<s; p++)
						points[index++] = f[j][p];
				}
				return;
			}
			for (int j=0; j<c; j++) {
				sortRowByDepth(f[j]);
				for (int p=0; p<s; p++)
					points[index++] = f[j][p];
			}
		}
	}

	/**
		Sorts a row of shapes in place by the depth of their centers.
	*/
	private void sortRowByDepth(ShapeBase[] row) {

		int len = row.length;
		context.getControl().getOriginX();
		context.getControl().getOriginY();

		double[] points2_a1 = new double[len];
		double[] points2_a2 = new double[len];
		double[] points2_b1 = new double[len];
		double[] points2_b2 = new double[len];
		double[] points2_c1 = new double[len];
		double[] points2_c2 = new double[len];

		double[] longArray1 = new double[len];
		double[] longArray2 = new double[len];

		double dist = - new Sizes(context).getDepth();

		context.getView().getElevation();
		int viewRotation = context.getView().getRotation();
		// isReversed is 0 only without right-angle axes and with a rotation outside the open
		// ranges 90 to 180 and 270 to 360. Rotation 45 gives 0; rotation 120, or right-angle axes
		// at any rotation, give 1. It picks the sign of the x tie-break key.
		int isReversed = !context.getView().isRightAngleAxes() && (viewRotation <= 90 || viewRotation >= 180)
				&& (viewRotation <= 270 || viewRotation >= 360) ? 0 : 1;

		for (int i = 0; i < len; i++) {
			// Only the shape's center is used. Its z is the main key, and its x, or -x when
			// isReversed is 0, is the tie-break.
			Point3D center = row[i].getCenter();
			points2_a1[i] = center.getX();
			points2_b1[i] = center.getY();
			points2_c1[i] = center.getZ();

			longArray1[i] = points2_c1[i];
			longArray2[i] = isReversed != 0 ? points2_a1[i] : -points2_a1[i];
		}

		// This is the same descending exchange sort with the 0.5 tolerance as in orderPoints,
		// applied in place to the row passed in.
		for (int i = 0; i < len; i++)
			for (int n = i+1; n < len; n++) {
				if (longArray1[i] < longArray1[n]-0.5) {
					ShapeBase tpoint = row[i];
					row[i] = row[n];
					row[n] = tpoint;

					double t = longArray1[i];
					longArray1[i] = longArray1[n];
					longArray1[n] = t;

					t = longArray2[i];
					longArray2[i] = longArray2[n];
					longArray2[n] = t;
				} else if (longArray1[i] >= longArray1[n]-0.5 && longArray1[i] <= longArray1[n]+0.5)

					if (longArray2[i] < longArray2[n]-0.5) {
						ShapeBase tpoint = row[i];
						row[i] = row[n];
						row[n] = tpoint;

						double t = longArray1[i];
						longArray1[i] = longArray1[n];
						longArray1[n] = t;

						t = longArray2[i];
						longArray2[i] = longArray2[n];
						longArray2[n] = t;
					}
			}
	}

	/**
		Builds {@link #halfCells}: every shape is split into parts made of the
		mirrored corner pairs of its two corner rows.
	*/
	private void buildHalfCells() {
		// With no points, halfCells is not assigned and keeps its previous value.
		if (points != null && points.length != 0) {
			int size1 = points.length;
			// The first shape's corner count is used for every shape. Each shape yields size2/2
			// parts, and with an odd count the middle corner column joins no pair, so size2 = 5
			// gives the parts (0,4) and (1,3).
			int size2 = points[0].corners[0].length;
			int size2_2 = size2/2;

			CurvedSurfaceRenderer[][] halfCells2 = new CurvedSurfaceRenderer[size1][size2_2];
			for (int i = 0; i < size1; i++)
				if (points[i] != null) {
					// Part j takes corners j and size2-j-1 from both corner rows; with size2 = 6
					// the parts pair the columns (0,5), (1,4) and (2,3).
					Point3D[][] c = points[i].corners;
					for (int j = 0; j < size2_2; j++) {
						Point3D[][] tmpC = new Point3D[2][2];

						tmpC[0][0] = c[0][j].clone();
						tmpC[0][1] = c[0][size2-j-1].clone();
						tmpC[1][0] = c[1][j].clone();
						tmpC[1][1] = c[1][size2-j-1].clone();

						// Each part takes the shape's paint style, data reference and layer, and
						// records its own index j in partIndex.
						halfCells2[i][j] = new CurvedSurfaceRenderer();
						halfCells2[i][j].corners = tmpC;
						halfCells2[i][j].partIndex = j;
						halfCells2[i][j].paintStyle = points[i].paintStyle;
						halfCells2[i][j].dataRef = points[i].dataRef;
						halfCells2[i][j].layer = points[i].layer;
					}
				}
			// Parts are flattened shape by shape, so part k of points[j] sits at j*size2_2+k.
			// Parts of null shapes stay null, which is why every reader of halfCells checks for
			// null.
			halfCells = new CurvedSurfaceRenderer[size1*size2_2];
			for (int j = 0; j < size1; j++)
				for (int k = 0; k < size2_2; k++) {
					halfCells[j*size2_2+k]=halfCells2[j][k];
				}
		}
	}

	/**
		Paints this series: body and surface layers, label layers, axes that belong
		behind the points, the points in an order depending on the view, and the
		remaining axes.
	*/
	@Override
	public void drawItem(Graphics g, boolean isPrinting, int handleSize, float xScale, float aScale) {
		// Order matters because later calls paint over earlier ones. The floor and surface come
		// first, then the label layers, the surface outline, the axes that sit behind, the shapes,
		// and last the axes in front.
		int chartType = this.context.getControl().getOriginX();
		int seriesType = this.context.getControl().getOriginY();

		// Turn on antialiasing
		if (chartType != 10 && chartType != 11)
			((Graphics2D)g).setRenderingHint(
				RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		// The body layer face is skipped when the elevation is negative.
		if (this.context.getView().getElevation() >= 0)
			bodyLayer.drawFace(g, isPrinting, handleSize, xScale, aScale);

		overlayLayer.drawFace(g, isPrinting, handleSize, xScale, aScale);
		// A label layer paints when its axis shows labels or has label text of its own. The
		// tertiary layer also needs series type 6, chart type 13, or type 5 with series type 3,
		// the same gate used for the tertiary axis below.
		if (primaryLabelSeries.isLabelShown() || primaryLabelSeries.hasLabelText())
			valueLabels.paint(g, isPrinting, handleSize, xScale, aScale);

		if (secondaryLabelSeries.isLabelShown() || secondaryLabelSeries.hasLabelText())
			seriesLabels.paint(g, isPrinting, handleSize, xScale, aScale);

		if ((tertiaryLabelSeries.isLabelShown() || tertiaryLabelSeries.hasLabelText()) &&
			(seriesType == 6 || chartType == 13 || chartType == 5 && seriesType == 3))
			totalLabels.paint(g, isPrinting, handleSize, xScale, aScale);

		overlayLayer.paintOutline(g, isPrinting, handleSize, xScale, aScale);
		// axisCond is set when the primary range's minimum exceeds its maximum, and axisPolar when
		// that range is reversed; both stay false without a range.
		boolean axisCond = false;
		boolean axisPolar = false;
		if (primaryLabelSeries.axisRange != null) {
			axisCond = primaryLabelSeries.axisRange.minimum > primaryLabelSeries.axisRange.getMaximum();
			axisPolar = primaryLabelSeries.axisRange.isReversed();
		}
		// The primary axis is drawn before the shapes when it is behind without right-angle axes,
		// or when its range is inverted but not reversed. The behind flag is left false after that
		// draw, or true after the reversed branch, and the draw after the shapes reads the flag as
		// changed here.
		if ((primaryLabelSeries.isBehind() && !this.context.getView().isRightAngleAxes()) || (axisCond && !axisPolar))
		{
			primaryLabelSeries.setBehind(true);
			primaryLabelSeries.draw(g, isPrinting, handleSize, xScale, aScale);
			primaryLabelSeries.setBehind(false);
		}
		else if(axisPolar)
		{
			primaryLabelSeries.setBehind(false);
			primaryLabelSeries.draw(g, isPrinting, handleSize, xScale, aScale);
			primaryLabelSeries.setBehind(true);
		}
		// The tertiary axis goes before the shapes only when it is behind and the series or chart
		// type uses it. Its behind flag is left false afterwards.
		if (tertiaryLabelSeries.isVisible() && tertiaryLabelSeries.isBehind() &&
				(seriesType == 6 || chartType == 13 || chartType == 5 && seriesType == 3)) {
			tertiaryLabelSeries.setBehind(true);
			tertiaryLabelSeries.draw(g, isPrinting, handleSize, xScale, aScale);
			tertiaryLabelSeries.setBehind(false);
		}
		// When visible, the secondary axis is always drawn before the shapes.
		if (secondaryLabelSeries.isVisible())
			secondaryLabelSeries.draw(g, isPrinting, handleSize, xScale, aScale);

		// draw points
		int len = points.length;
		// Type 5 with series type 3 paints whole shapes in order. Otherwise each pass finishes
		// before the next begins, so every part 0 lies under every part 1, and those under every
		// part 2; the part-1 pass runs from last to first when the secondary axis is reversed.
		if (chartType == 5)
		{
			if (seriesType == 3) {
				for (int i = 0; i < len; i++)
					points[i].paint(g, isPrinting, handleSize, xScale, aScale);
			} else {
				// parts 0, 1 and 2 of all points are painted in separate passes
				for (int i = 0; i < len; i++)
					points[i].paintPart(g, isPrinting, handleSize, xScale, aScale, 0);
				if (secondaryLabelSeries.isReversed()) {
					for (int i = len-1; i >= 0; i--)
						points[i].paintPart(g, isPrinting, handleSize, xScale, aScale, 1);
				} else {
					for (int i = 0; i < len; i++)
						points[i].paintPart(g, isPrinting, handleSize, xScale, aScale, 1);
				}
				for (int i = 0; i < len; i++)
					points[i].paintPart(g, isPrinting, handleSize, xScale, aScale, 2);
			}
		} else if (!this.context.getView().isRightAngleAxes()) {
			// Without right-angle axes, the stacked combinations with a negative elevation paint
			// from the last shape to the first, and everything else paints forwards.
			if ((chartType == 0 && (seriesType == 4 || seriesType == 5)
					|| (chartType == 10 || chartType == 11 || chartType == 12) && (seriesType == 1 || seriesType == 2))
					&& context.getView().getElevation() < 0) {
				// A shape whose value is NaN is skipped unless the view's empty-cell mode is
				// non-zero. In the forward loop and the loops after it, types 5 and 13 are never
				// skipped.
				for (int i = len-1; i >= 0; i--)
					if (!Double.isNaN(context.getValue(points[i].getColumn(), points[i].getRow())) || context.getView().getEmptyCellMode() != 0)
						points[i].paint(g, isPrinting, handleSize, xScale, aScale);
			} else
				for (int i = 0; i < len; i++) {
					if (chartType == 5 || chartType == 13 || !Double.isNaN(context.getValue(points[i].getColumn(), points[i].getRow())) || context.getView().getEmptyCellMode() != 0)
						points[i].paint(g, isPrinting, handleSize, xScale, aScale);
				}
		}
		else if (context.getView().getRotation()>180 && context.getView().getRotation()<360 &&
				 seriesType != 6 && seriesType != 4 && seriesType != 5) {
			// With right-angle axes and a rotation strictly between 180 and 360, series types
			// other than 4, 5 and 6 paint from the last shape to the first.
			for (int i = len-1; i >= 0; i--)
				if (chartType == 5 || chartType == 13 || !Double.isNaN(context.getValue(points[i].getColumn(), points[i].getRow())) || context.getView().getEmptyCellMode() != 0)
					points[i].paint(g, isPrinting, handleSize, xScale, aScale);
		}
		else if ((chartType == 0 && (seriesType == 4 || seriesType == 5)
				|| (chartType == 10 || chartType == 11 || chartType == 12) && (seriesType == 1 || seriesType == 2))
				&& ((secondaryLabelSeries.isReversed() ? context.getView().getRotation() < 180 : context.getView().getRotation() > 180)
				|| context.getView().getElevation() < 0)) {
			// Stacked combinations paint backwards when the rotation is past 180 (below 180 if the
			// secondary axis is reversed) or when the elevation is negative.
			for (int i = len-1; i >= 0; i--)
				if (chartType == 5 || chartType == 13 || !Double.isNaN(context.getValue(points[i].getColumn(), points[i].getRow())) || context.getView().getEmptyCellMode() != 0)
					points[i].paint(g, isPrinting, handleSize, xScale, aScale);
		}
		else if (tertiaryLabelSeries.isReversed() && chartType == 0 && seriesType == 6 || secondaryLabelSeries.isReversed() && chartType == 1) {
			// Forward order is used for a reversed tertiary axis on type 0 with series type 6, or
			// for a reversed secondary axis on type 1. This case is checked before the block order
			// below.
			for (int i = 0; i < len; i++)
				if (chartType == 5 || chartType == 13 || !Double.isNaN(context.getValue(points[i].getColumn(), points[i].getRow())) || context.getView().getEmptyCellMode() != 0)
					points[i].paint(g, isPrinting, handleSize, xScale, aScale);
		} else if (primaryLabelSeries.isReversed() &&
			(chartControl.getOriginX() == 12 || chartControl.getOriginX() == 1 || chartControl.getOriginX() == 0)
				&& chartControl.getOriginY() >= 3 && chartControl.getOriginY() <= 5) {
			// With itemIds.length = 4 and two series, slots 4 to 7 paint before slots 0 to 3. The
			// loop needs points to hold at least seriesCount times itemIds.length shapes.
			int seriesCount = chartControl.getItemCount();
			int lineSize = itemIds.length;
			// draw the series blocks backwards
			for (int m = seriesCount-1; m >= 0; m--)
				for (int i = m * lineSize; i < m * lineSize + lineSize; i++)
					if (chartType == 5 || chartType == 13 || !Double.isNaN(context.getValue(points[i].getColumn(), points[i].getRow())) ||
						context.getView().getEmptyCellMode() != 0)
						points[i].paint(g, isPrinting, handleSize, xScale, aScale);
		}
		else
			// draw forwards
			for (int i = 0; i < len; i++)
				if (chartType == 5 || chartType == 13 || !Double.isNaN(context.getValue(points[i].getColumn(), points[i].getRow())) || context.getView().getEmptyCellMode() != 0) {
					points[i].paint(g, isPrinting, handleSize, xScale, aScale);
				}

		if (chartType == 12)
			((Graphics2D)g).setRenderingHint(
				RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_OFF);

		((Graphics2D)g).setRenderingHint(
			RenderingHints.KEY_ANTIALIASING,
			RenderingHints.VALUE_ANTIALIAS_ON);

		// The remaining axes go on top of the shapes. The primary axis is drawn when visible and
		// not behind, or with right-angle axes, and also whenever its range is inverted but not
		// reversed.
		if (primaryLabelSeries.isVisible() &&
		   (!primaryLabelSeries.isBehind() || this.context.getView().isRightAngleAxes()) || (axisCond && !axisPolar))
			primaryLabelSeries.draw(g, isPrinting, handleSize, xScale, aScale);

		// The tertiary axis in front uses the same series and chart-type gate as its label layer.
		if (tertiaryLabelSeries.isVisible() &&
			(!tertiaryLabelSeries.isBehind() || this.context.getView().isRightAngleAxes()) &&
			(seriesType == 6 || chartType == 13 || chartType == 5 && seriesType == 3))
			tertiaryLabelSeries.draw(g, isPrinting, handleSize, xScale, aScale);
	}

	/**
		Tests whether a point of the series encoded in {@code creationId} is under {@code p}.
	*/
	@Override
	public boolean hitTest(int creationId, Point p, float xScale, float aScale) {
		// creationId keeps the series index plus one in its upper 16 bits. (2 << 16) gives series
		// 1, and any id below 1 << 16 gives -1.
		int seriesIdx = (creationId>>16) - 1;

		if (containsSeries(seriesIdx)) {
			// Shapes are scanned from the last painted to the first. A shape of another series
			// under p does not end the scan, so true means some shape of the requested series
			// contains p.
			for (int i = points.length-1; i >= 0; i--) {
				if (points[i].contains(p, xScale, aScale))
					if (seriesIdx == points[i].getRow())
						return true;
			}
			return false;
		}
		return false;
	}

	/**
		Hit-tests axes, points, label layers and surface parts in turn.  Returns 0 for
		no hit, a positive point handle, or a negative id of the hit component
		(-10..-12 axes, -13..-15 and -20..-22 label layers, -16..-19 body and surface).
	*/
	@Override
	public int hitTest2(int handleSize, Point p, float xScale, float aScale) {

		// Axes are tested before shapes, shapes before label layers, and the body and surface
		// last. For handle sizes 0 and 3 a selection code is passed to setStrokeWidth, and these
		// numbers are the cases paintBackground switches on: 6, 5 and 33 for the three axes.
		if (primaryLabelSeries.isVisible() && primaryLabelSeries.hitTest(handleSize, p, xScale, aScale))
		{
			if (handleSize==0||handleSize==3)
				chartControl.setStrokeWidth(6);
			return -10;
		}

		if (secondaryLabelSeries.isVisible() && secondaryLabelSeries.hitTest(handleSize, p, xScale, aScale))
		{
			if (handleSize==0||handleSize==3)
				chartControl.setStrokeWidth(5);
			return -11;
		}

		if (tertiaryLabelSeries.isVisible() && tertiaryLabelSeries.hitTest(handleSize, p, xScale, aScale))
		{
			if (handleSize==0||handleSize==3)
				chartControl.setStrokeWidth(33);
			return -12;
		}

		// Shapes are tested from the last painted, so the topmost shape under p wins and its
		// positive handle is returned.
		for (int i = points.length-1; i >= 0; i--) {
			int hit = points[i].hitTest(handleSize, p, xScale, aScale);
			if (hit > 0) {
				// Chart type 13 returns -1 in modes 0 and 3 instead of the handle, and sets code 0
				// in every mode except 1.
				if (chartControl.getOriginX() == 13) {
					if (handleSize!=1)
						chartControl.setStrokeWidth(0);
					return (handleSize==0||handleSize==3) ? -1 : hit;
				}
				// In modes 0 and 2 the code is 13 (whole series) when the control's current id has
				// no series part, and 14 (single point) otherwise. paintBackground handles the two
				// codes differently.
				if (handleSize == 0 || handleSize == 2)
				{
					// no series selected yet: select the whole series
					if ((context.getControl().getHandleSize() >> 16) - 1 == -1)
						chartControl.setStrokeWidth(13);
					else
						chartControl.setStrokeWidth(14);
				}
				return hit;
			}
		}

		// A label layer's hitTest is positive on a label and negative on the layer's other area. A
		// positive result maps to -13 with code 11, a negative one to -20 with code 31, and the
		// layer is asked again each time the result is used.
		if ((primaryLabelSeries.isLabelShown() || primaryLabelSeries.hasLabelText()) &&
			valueLabels.hitTest(handleSize, p, xScale, aScale) != 0) {
			if (handleSize==0||handleSize==3)
			{
				if (valueLabels.hitTest(handleSize, p, xScale, aScale) > 0)
					chartControl.setStrokeWidth(11);
				else
					chartControl.setStrokeWidth(31);
			}

			return (valueLabels.hitTest(handleSize, p, xScale, aScale) > 0) ? -13 : -20;
		}

		// The secondary labels follow the same pattern: -14 with code 10, or -21 with code 30.
		if ((secondaryLabelSeries.isLabelShown() || secondaryLabelSeries.hasLabelText()) &&
			seriesLabels.hitTest(handleSize, p, xScale, aScale) != 0) {

			if (handleSize==0||handleSize==3)
			{
				if (seriesLabels.hitTest(handleSize, p, xScale, aScale) > 0)
					chartControl.setStrokeWidth(10);
				else
					chartControl.setStrokeWidth(30);
			}

			return (seriesLabels.hitTest(handleSize, p, xScale, aScale) > 0) ? -14 : -21;
		}
		// The tertiary labels give -15 with code 35, or -22 with code 36.
		if ((tertiaryLabelSeries.isLabelShown() || tertiaryLabelSeries.hasLabelText()) &&
			totalLabels.hitTest(handleSize, p, xScale, aScale) != 0) {

			if (handleSize==0||handleSize==3)
			{
				if (totalLabels.hitTest(handleSize, p, xScale, aScale) > 0)
					chartControl.setStrokeWidth(35);
				else
					chartControl.setStrokeWidth(36);
			}
			return (totalLabels.hitTest(handleSize, p, xScale, aScale) > 0) ? -15 : -22;
		}

		// A body-layer hit gives -16 with code 37.
		if (bodyLayer.hitTest(handleSize, p, xScale, aScale) > 0) {
			if (handleSize==0||handleSize==3)
				chartControl.setStrokeWidth(37);
		return -16;
		}

		// The surface layer reports which part was hit: 1, 2 and 3 map to -17, -18 and -19 with
		// codes 38 to 40. Any other positive result falls through to 0.
		if (overlayLayer.hitTest(handleSize, p, xScale, aScale) > 0) {

			if (overlayLayer.hitTest(handleSize, p, xScale, aScale) == 1) {
				if (handleSize==0||handleSize==3)
					chartControl.setStrokeWidth(38);
				return -17;
			}
			if (overlayLayer.hitTest(handleSize, p, xScale, aScale) == 2) {
				if (handleSize==0||handleSize==3)
					chartControl.setStrokeWidth(39);
				return -18;
			}
			if (overlayLayer.hitTest(handleSize, p, xScale, aScale) == 3) {
				if (handleSize==0||handleSize==3)
					chartControl.setStrokeWidth(40);
				return -19;
			}
		}
		return 0;
	}

	@Override
	public boolean handlePress(int seriesIdx, int pointIdx) {
		// Always reports the press as not handled by this renderer.
		return false;
	}

	/**
		Disposes all renderer state including the sub-renderers.
	*/
	@Override
	public void clear() {
		// The host is disposed and the field cleared before any array is released.
		if (context != null) {
			context.dispose();
			context = null;
		}
		if (points != null) {
			int size = points.length;
			for (int i=0; i < size; i++)
				points[i] = null;
			points = null;
		}
		if (halfCells != null) {
			int size = halfCells.length;
			for (int i=0; i < size; i++)
				halfCells[i] = null;
			halfCells = null;
		}
		// grid[0] is read, so the grid needs at least one row here. If grid is still the array
		// loaded from the host, clearing its slots also empties the host's own grid.
		if (grid != null) {
			int size = grid.length, size2 = grid[0].length;
			for (int i=0; i < size; i++)
				for (int j=0; j < size2; j++)
					grid[i][j] = null;
			grid = null;
		}
		if (labelBounds2 != null) {
			int size = labelBounds2.length;
			for (int i=0; i < size; i++)
				labelBounds2[i] = null;
			labelBounds2 = null;
		}
		// Layers are released and axis renderers disposed. The axis renderers may be the ones
		// shared with the chart through initSeriesLabels.
		if (bodyLayer != null) {
			bodyLayer.release();
			bodyLayer = null;
		}
		if (overlayLayer != null) {
			overlayLayer.release();
			overlayLayer = null;
		}
		if (valueLabels != null) {
			valueLabels.release();
			valueLabels = null;
		}
		if (seriesLabels != null) {
			seriesLabels.release();
			seriesLabels = null;
		}
		if (totalLabels != null) {
			totalLabels.release();
			totalLabels = null;
		}
		if(primaryLabelSeries != null){
			primaryLabelSeries.dispose();
			primaryLabelSeries = null;
		}
		if(secondaryLabelSeries != null){
			secondaryLabelSeries.dispose();
			secondaryLabelSeries = null;
		}
		if(tertiaryLabelSeries != null){
			tertiaryLabelSeries.dispose();
			tertiaryLabelSeries = null;
		}
		super.clear();
	}

	/**
		Paints the selection marks of the selected component; for selection 14 the
		selected point, for selection 13 all points of the selected series.
	*/
	@Override
	public void paintBackground(Graphics g, float xScale, float aScale) {
		// getFillMode gives a selection code; these are the same numbers hitTest2 passes to
		// setStrokeWidth for the component it hit.
		int selectType = chartControl.getFillMode();
		switch (selectType) {
			case 5:
				secondaryLabelSeries.drawEndpoints(g, xScale, aScale);
			break;
			case 6:
				primaryLabelSeries.drawEndpoints(g, xScale, aScale);
			break;
			case 10:
			case 30:
				seriesLabels.paintSelection(g, xScale, aScale);
			break;
			case 11:
			case 31:
				valueLabels.paintSelection(g, xScale, aScale);
			break;
			case 33:
				tertiaryLabelSeries.drawEndpoints(g, xScale, aScale);
			break;
			case 35:
			case 36:
				totalLabels.paintSelection(g, xScale, aScale);
			break;
			case 37:
				bodyLayer.drawOutline(g, xScale, aScale);
			break;
			case 38:
			case 39:
			case 40:
				overlayLayer.drawOutline(g, xScale, aScale);
			break;
			default:
			break;
		}
		// The empty-cell mode and value table are read here for the series case below.
		int emptyCellMode = CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, -196);
		double[][] s_table = chartControl.getValues();
		// For code 14, the control's id packs series plus one in the upper 16 bits and point plus
		// one below. For example, (2 << 16) + 5 gives series 1 and point 4, and every shape with
		// those indices is marked.
		if (selectType == 14) {
			int selectedId = context.getControl().getHandleSize();
			int size = points.length;
			int seriesIdx = (selectedId>>16) - 1;
			int pointIdx = selectedId - ((seriesIdx+1)<<16) - 1;

			for (int i = 0; i < size; i++)
				if (points[i].getIndices()[0] == pointIdx && points[i].getIndices()[1] == seriesIdx)
					points[i].paintSelection(g, xScale, aScale);
		}
		// For code 13, every shape of the series is marked. Points whose value is NaN or infinite
		// are skipped when the empty-cell mode is 0, but points outside the value table are still
		// marked.
		if (selectType == 13) {
			int selectedId = context.getControl().getHandleSize();
			int size = points.length;
			int seriesIdx = (selectedId >>16) - 1;

			for(int i = 0; i < size; i++) {
				if (points[i].getIndices()[1] == seriesIdx) {
					int pointIdx = points[i].getIndices()[0];
					// do not highlight empty cells
					if (s_table != null && s_table.length > seriesIdx &&
						s_table[seriesIdx].length > pointIdx) {
						double val = s_table[seriesIdx][pointIdx];
						if (emptyCellMode == 0 && (Double.isNaN(val) || Double.isInfinite(val)))
							continue;
					}
					points[i].paintSelection(g, xScale, aScale);
				}
			}
			return;
		}
	}

	/**
		Returns the screen position {@code [x, y]} of a point, or {@code [x, y, x2, y2]}
		for chart types 0 and 1, or {@code null} when the point is not found.
	*/
	@Override
	public int[] getPointPosition(int seriesIdx, int pointIdx) {
		// Type 5 searches the half-cell parts instead of the shapes, and the first entry with the
		// requested indices gives the result.
		int chartType = getKind();
		int seriesType = getSlot();
		int size = (chartType == 5 ? halfCells.length : points.length);
		for (int i=0; i < size; i++) {
			ShapeBase p = (chartType == 5 ? halfCells[i] : points[i]);
			if (p != null) {
				int[] traits = p.getIndices();
				int s_idx = traits[1];
				int c_idx = traits[0];
				// getIndices gives the point index at 0 and the series index at 1.
				if (seriesIdx == s_idx && pointIdx == c_idx) {
					Point3D p1 = p.getStartPoint();
					// Only chart types 0 and 1 get the four-value form with the end point; every
					// other type returns the start point alone. Screen coordinates are truncated
					// to int.
					if (chartType != 1 && chartType != 0 || seriesType <= 2 && seriesType >= 6) {
						return new int[] {(int)p1.getScreenX(), (int)p1.getScreenY()};
					}
					Point3D p2 = p.getEndPoint();
					return new int[] {(int)p1.getScreenX(), (int)p1.getScreenY(),
						(int)p2.getScreenX(), (int)p2.getScreenY()};
				}
			}
		}

		// null when no shape has the requested indices.
		return null;
	}

	/**
		Computes the data-label bounds from {@link #points} / {@link #halfCells} and
		stores them in {@link #labelBounds2} and {@link #labelOverflow}.
	*/
	protected void layoutLabels() {
		// Nothing is laid out before a refresh has built points. validRegion is reset once here,
		// not for each label.
		if (points == null) return;
		validRegion = false;

		int chartType = getKind();
		int count  = this.itemIds.length;
		int[] s_ids = this.itemIds;
		// s_ids is the same array as itemIds, so itemIds itself is sorted. Its last entry is then
		// the largest series id and maxSeriesId is one more, so ids {0, 2} give 3.
		Arrays.sort(s_ids);
		int maxSeriesId = s_ids[count-1]+1;

		// There is one label slot per shape, or one per half-cell part for type 5.
		int size = (chartType == 5 ? halfCells.length : points.length);
		int formatId = CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, 31);
		boolean hasClips = hasAbsorbFlag();
		// When no format applies anywhere, initLabelBounds drops the caches and no label is laid
		// out.
		if (!initLabelBounds(this.itemIds.length, size, formatId, hasClips))
			return;

		// clipped is indexed [series id][size / item count]; with 2 series and 12 shapes each row
		// has 6 entries.
		if (cacheEnabled())
			clipped = new boolean[maxSeriesId][size/this.itemIds.length];

		String formatStr = formatId == -1 ? null :
			CommonKit.getAttrString(chartControl.document, 268435491, formatId, 125);

		// default label font
		int defaultSize = chartControl.computeLength(true, 1.0F, true, 17);
		CompositeFontMetrics defaultFontMetrics = ChartColors.getFontMetrics(defaultSize, chartControl.document);
		FillStyle defaultFill = ChartColors.getFillStyle(StyleUtil.createTextStyle(defaultSize,
			chartControl.document.attrs().getTable(), SelectionPainter.BASE_FONT));

		boolean defNeg = isDefaultMode();
		boolean isCDlabels = chartControl.hasPrimaryFlag();
		// The first row of the auxiliary text table gives the label texts, and custom labels from
		// ChartDataUtil replace it when present.
		String[] cdLabelsVals = chartControl.getTextTableAux() == null ? null :
			chartControl.getTextTableAux()[0];
		String[] cdValues = chartControl.getTextTable() == null ? null : chartControl.getTextTable()[0];
		String[] joinCd = ChartDataUtil.getCustomLabels(chartControl, defNeg);
		if (joinCd != null)
			cdLabelsVals =joinCd;

		int allFmt = CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, 31, -134);
		double displayUnit = secondaryLabelSeries.getDisplayUnit();
		int length = (chartType == 5 ? halfCells.length : points.length);
		int emptyCellMode = CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, -196);

		// A shape is skipped when its series is missing, its point lies past the series end, or
		// its value is NaN or infinite while the empty-cell mode is 0. A skipped slot keeps null
		// bounds, which the paint and hit code check for.
		for (int i = 0; i < length; i++) {
			ShapeBase p = (chartType == 5 ? halfCells[i] : points[i]);
			if (p == null)
				continue;

			int[] traits = p.getIndices();
			int s_idx = traits[1];
			int c_idx = traits[0];
			double[] series = chartControl.getCoordinates(s_idx);
			if (series == null || c_idx >= series.length
					|| emptyCellMode == 0 && (Double.isNaN(series[c_idx]) || Double.isInfinite(series[c_idx])))
				continue;

			String[] catValues = chartControl.getLabelsAlt(s_idx);
			// labelIdx packs the series index into the upper 16 bits and the point index below,
			// without the plus one of selection ids; series 1, point 4 gives (1 << 16) + 4.
			int labelIdx = (s_idx << 16) + c_idx;

			int seriesFmt = CommonKit.read(chartControl.document, chartControl.chartIndex, 655360, s_idx, 31);
			String suffix = chartControl.formatSeriesLabel(s_idx, 0, false, true);
			// A series label format string, when set, overrides the chart-wide one.
			String rfstr = seriesFmt == -1 ? null :
				CommonKit.getAttrString(chartControl.document, 268435491, seriesFmt, 125);
			String labelFormat = rfstr == null ? formatStr : rfstr;

			int fontSize = getFontIndex(s_idx, true);
			CompositeFontMetrics fm;
			FillStyle fill;
			// Metrics and fill are reused when the series font equals the default size, and built
			// anew otherwise.
			if (fontSize == defaultSize) {
				fm = defaultFontMetrics;
				fill = defaultFill;
			} else {
				fm = ChartColors.getFontMetrics(fontSize, chartControl.document);
				fill = ChartColors.getFillStyle(StyleUtil.createTextStyle(fontSize,
					chartControl.document.attrs().getTable(), SelectionPainter.BASE_FONT));
			}

			int numFmtId = CommonKit.read(chartControl.document, chartControl.chartIndex, 655360, s_idx, 25);
			boolean isLinked = CommonKit.read(chartControl.document, chartControl.chartIndex,
				655360, s_idx, -175) == 1;
			int seriesFlags = CommonKit.read(chartControl.document, chartControl.chartIndex,
				655360, s_idx, 31, -134);

			int numberFormatId;
			String cellFormat;
			// The number format is the series' own when it is not linked and is set. Otherwise it
			// is the one getSeriesNumberFormat returns, or id 0 with no pattern when that gives
			// null.
			if (!isLinked && numFmtId != -1) {
				numberFormatId = CommonKit.read(chartControl.document, 268435485, numFmtId, -260);
				cellFormat = CommonKit.getAttrString(chartControl.document, 268435485, numFmtId, 124);
			} else {
				CellFormat cs = ChartDataUtil.getSeriesNumberFormat(chartControl.document,
					chartControl.chartIndex, true, defNeg, s_idx, true);
				if (cs != null) {
					numberFormatId = cs.formatId;
					cellFormat = cs.pattern;
				} else {
					numberFormatId = 0;
					cellFormat = null;
				}
			}

			int pointFmt = CommonKit.read(chartControl.document, chartControl.chartIndex, 327680, labelIdx, 31);
			// The label format comes from the point, else the series, else the chart-wide id.
			int labelFmt = pointFmt == -1 ? seriesFmt == -1 ? formatId : seriesFmt : pointFmt;
			int nFormatId;
			String nFormat;
			int labelFlags;
			boolean useLinked;
			// With point-level formats on, a point's number format overrides the series one, and a
			// format equal to the series id reuses what was read above. Flags come from the series
			// when the label format is the series format.
			if (hasClips) {
				int pointNumFmt = CommonKit.read(chartControl.document, chartControl.chartIndex,
					327680, labelIdx, 25);
				int numFmt = pointNumFmt == -1 ? numFmtId : pointNumFmt;
				if (numFmt == numFmtId) {
					nFormatId = numberFormatId;
					nFormat = cellFormat;
				} else {
					nFormatId = CommonKit.read(chartControl.document, 268435485, numFmt, -260);
					nFormat = CommonKit.getAttrString(chartControl.document, 268435485, numFmt, 124);
				}
				if (labelFmt == seriesFmt)
					labelFlags = seriesFlags;
				else
					labelFlags = CommonKit.read(chartControl.document, chartControl.chartIndex,
						327680, labelIdx, 31, -134);
				useLinked = isEditLinkedInfo(labelIdx, isLinked);
			} else {
				nFormatId = numberFormatId;
				nFormat = cellFormat;
				useLinked = isLinked;
				labelFlags = seriesFlags;
				int numFmt = numFmtId;
			}
			// Chart-wide, series and label flags are merged into the flags used to build the label
			// text.
			int flags = mergeFormatFlags(allFmt, seriesFlags, labelFlags);

			String valueText;
			// Labels that are neither custom nor linked format the source value text; the others
			// use the custom label texts. A missing entry gives an empty string.
			if (!isCDlabels && !useLinked) {
				if (cdValues != null && c_idx < cdValues.length)
					valueText = applyNumberFormat(cdValues[c_idx], nFormatId, nFormat);
				else
					valueText = "";
			} else if (cdLabelsVals != null && c_idx < cdLabelsVals.length)
				valueText = cdLabelsVals[c_idx];
			else
				valueText = "";

			// The numeric value is divided by the secondary axis display unit, so 2500 with unit
			// 1000 gives 2.5. NaN or infinite values pass 0.
			StringBuffer buf = buildCellText(labelIdx, labelFmt, suffix, catValues == null ? null : catValues[c_idx],
				valueText, labelFormat,
				!Double.isNaN(series[c_idx]) && !Double.isInfinite(series[c_idx]) ? series[c_idx] / displayUnit : 0.0,
				0.0, false, nFormatId, nFormat, flags, useLinked && displayUnit == 1.0, isCDlabels);
			// labelOverflow[i] records validRegion as it stands after this label's text is built,
			// and drawLabels2 draws a legend key for each set slot.
			labelOverflow[i] = validRegion;
			// Bounds are stored at the shape's own index, which keeps labelBounds2 aligned with
			// points or halfCells.
			labelBounds2[i] = layoutLabel(p, buf, validRegion, series[c_idx] < 0.0, labelIdx, fontSize, fm, fill,
				getTextObjectId(s_idx, labelIdx), s_idx, c_idx, i);
		}
	}

	/**
		Measures one data label and places it beside its shape according to the
		chart type and label position.
	*/
	private Rectangle layoutLabel(ShapeBase p, StringBuffer buffer, boolean overflow, boolean negative, int labelIdx,
			int fontSize, CompositeFontMetrics fm, FillStyle fill, int textObjectId, int s_idx, int c_idx, int index) {
		// measureLabel receives labelAdvances and this index for the later line breaking and
		// returns [width, height]; null leaves the slot empty.
		int[] size = measureLabel(buffer, overflow, labelIdx, fontSize, fm, fill, textObjectId, s_idx, c_idx,
			labelAdvances, index);
		if (size == null)
			return null;
		int width = size[0];
		int height = size[1];
		int new_h = height;
		int new_w = width;
		int x = 0;
		int y0 = 0;
		int chartType = getKind();
		int seriesType = getSlot();
		int y;
		// Placement depends on the series and chart type. Most cases center the box on a point of
		// the shape, series type 6 puts it above the label anchor, and type 1 puts it beside the
		// side point. With the anchor at (100, 50) and a 40 x 12 box, the above-anchor case gives
		// x = 80 and y = 36.
		if (seriesType != 0 && (seriesType != 3 || chartType == 5)) {
			if (seriesType == 6 && chartType != 2) {
				Point3D anchor = p.getLabelAnchor();
				int x1 = (int)anchor.getScreenX();
				y = (int)anchor.getScreenY();
				x = x1 - new_w/2;
				// A negative value or a reversed secondary axis puts the box's top at the anchor
				// instead of above it.
				if (!negative && !secondaryLabelSeries.isReversed())
					y = y - new_h - 2;
			} else if (chartType == 5) {
				Point pt = p.getCenterPoint();
				if (pt != null) {
					x = pt.x;
					y0 = pt.y;
				}
				x -= new_w/2;
				y = y0 - new_h/2;
			} else if (chartType != 11 && chartType != 12) {
				Point pt = p.getSidePoint(false);
				if (pt != null) {
					x = pt.x;
					y0 = pt.y;
				}
				// Type 2 keeps the box's left edge at the side point, while other types center the
				// box on it.
				if (chartType != 2)
					x -= new_w/2;
				y = y0 - new_h/2;
			} else {
				Point pt = p.getCenterPoint();
				if (pt != null) {
					x = pt.x;
					y0 = pt.y;
				}
				x -= new_w/2;
				y = y0 - new_h/2;
			}
		} else if (chartType == 1) {
			Point pt = p.getSidePoint(true);
			if (pt != null) {
				x = pt.x;
				y0 = pt.y;
			}
			// With the secondary axis reversed, the box ends at the side point instead of starting
			// there.
			if (secondaryLabelSeries.isReversed())
				x -= new_w;
			y = y0 - new_h/2;
		} else if (chartType != 0 && seriesType != 0) {
			// In this branch the series type is 3. Types 10 and 11 put the box's top at the start
			// point, and the others center the box vertically on it.
			if (chartType != 10 && chartType != 11 || seriesType != 3) {
				Point3D start = p.getStartPoint();
				x = (int)start.getScreenX();
				y = (int)start.getScreenY() - new_h/2;
			} else {
				Point3D start = p.getStartPoint();
				x = (int)start.getScreenX();
				y = (int)start.getScreenY();
			}
		} else {
			Point3D anchor = p.getLabelAnchor();
			int x1 = (int)anchor.getScreenX();
			y = (int)anchor.getScreenY();
			x = x1 - new_w/2;
			if (!negative && !secondaryLabelSeries.isReversed())
				y = y - new_h - 2;
		}
		// placeLabel turns the position and size into the bounds stored for this label.
		return placeLabel(labelIdx, x, y, width, height);
	}

	/**
		Returns the top-left position for a label box of size {@code w} x {@code h}
		at the given point.
	*/
	@Override
	protected int[] getRangePosition(int seriesIdx, int pointIdx, int w, int h) {
		int chartType = getKind();
		int seriesType = getSlot();

		int size = (chartType == 5 ? halfCells.length : points.length);
		int x = 0, y = 0;
		int new_w = w, new_h = h;
		// Placement matches layoutLabel with fewer cases: series type 6 always goes above the
		// anchor, type 1 is never shifted for a reversed axis, and the start-point case always
		// centers vertically. The loop does not stop at a match, so the last matching entry wins,
		// and with no match the result is (0, 0).
		for (int i=0; i < size; i++) {
			ShapeBase p = (chartType == 5 ? halfCells[i] : points[i]);
			if (p != null) {
				int[] traits = p.getIndices();
				int s_idx = traits[1];
				int c_idx = traits[0];

				if (seriesIdx == s_idx && pointIdx == c_idx) {
					if (seriesType != 0 && (seriesType != 3 || chartType == 5)) {
						if (seriesType == 6 && chartType != 2) {
							Point3D pt1 = p.getLabelAnchor();
							int x1 = (int)pt1.getScreenX(), y1 = (int)pt1.getScreenY();
							x = x1 - new_w/2;
							y = y1 - new_h-2;
						}
						else if (chartType == 5) {
							Point pt1 = p.getCenterPoint();
							if (pt1 != null) {
								x = pt1.x;
								y = pt1.y;
							}
							x -= new_w/2;
							y -= new_h/2;
						}
						else {
							Point tmp_x = p.getSidePoint(false);
							if (tmp_x != null) {
								x = tmp_x.x;
								y = tmp_x.y;
							}
							if (chartType != 2)
								x -= new_w/2;
							y -= new_h/2;
						}
					}
					else if (chartType == 1) {
						Point tmp_x = p.getSidePoint(true);
						if (tmp_x != null) {
							x = tmp_x.x;
							y = tmp_x.y;
						}
						y -= new_h/2;
					}
					else if (chartType != 0 && seriesType != 0) {
						Point3D pt1 = p.getStartPoint();
						x = (int)pt1.getScreenX();
						y = (int)pt1.getScreenY() - new_h/2;
					}
					else {
						Point3D pt1 = p.getLabelAnchor();
						int x1 = (int)pt1.getScreenX(), y1 = (int)pt1.getScreenY();
						x = x1 - new_w/2;
						y = y1 - new_h-2;
					}
				}
			}
		}

		return new int[] { x, y };

	}

	/**
		Allocates the label caches when any data label has a format of its own
		(or the chart-wide format is set), else drops them.

		@return whether the caches were allocated
	*/
	@Override
	public boolean initLabelBounds(int seriesCount, int categCount, int format, boolean allfmt) {
		// The caches are needed when the chart-wide format is set, when any series has its own
		// label format, or, with allfmt set, when any point of a series without one has its own.
		boolean remnant = format != -1;
		for (int i=0; !remnant && i < seriesCount; i++)
			if (CommonKit.read(chartControl.document,
				chartControl.chartIndex, 655360,
				itemIds[i], 31) != -1) {
				remnant = true;
				break;
			}
			else if (allfmt) {
				// Point ids are (series id << 16) + category index. The first point with a format
				// ends the inner loop, and the outer loop stops because remnant is now set.
				for (int j=0; j < categCount; j++) {
					int compSelectedIdx = CommonKit.read(chartControl.document,
						chartControl.chartIndex,
						327680,
						(itemIds[i] << 16) + j, 31);

					if (compSelectedIdx != -1) {
						remnant = true;
						break;
					}
				}
			}

		if (remnant) {
			// All three caches get one slot per label, so their indices match those of points or
			// halfCells.
			labelBounds2 = new Rectangle[categCount];
			labelOverflow  = new boolean[categCount];

			this.labelAdvances = new float[categCount][];
		}
		else {
			labelBounds2 = null;
			labelOverflow  = null;

			this.labelAdvances = null;
		}
		return remnant;
	}

	/**
		Paints all data labels: fill, shadow, border, optional legend key and the
		label text (rich text object or plain text lines).
	*/
	@Override
	public void drawLabels2(Graphics g, boolean isPrinting,
			int nDPIMultiplier, float widthDPI, float heightDPI) {
		// Nothing is painted without series ids or laid-out bounds.
		if (this.itemIds == null || this.labelBounds2 == null)
			return;
		// The stroke is saved once and set back before each label's text is drawn.
		Stroke stroke_tmp = ((Graphics2D)g).getStroke();

		// A fifth of the scaled width and half of the scaled height are the layout limits given to
		// the shared text renderer.
		int widthO5 = chartControl.scaleWidth(widthDPI)/5;
		int heightO2 = chartControl.scaleHeight(heightDPI)/2;
		int chartType = getKind();
		int seriesType = getSlot();
		int rightToLeft = 0;
		int bidiLevel = rightToLeft != 0 ? 1 : 0;
		boolean defNeg = isDefaultMode();
		boolean hasClips = hasAbsorbFlag();

		AttrTable s_cpR = chartControl.document.attrs().getTable();
		AttrTable s_cpF = chartControl.document.attrs().getTable();
		Color labelFillColor = null;
		Color seriesFillColor = null;

		int slot = getSlot();
		// Fill colors are tracked only for types 0 and 1 with series types 1, 2, 4 or 5, and for
		// type 5.
		int fillsAllowed = (chartType != 0 && chartType != 1 || slot != 1 && slot != 2 && slot != 4 && slot != 5)
				&& chartType != 5 ? 0 : 1;
		int locale = CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, 31);
		int allfmt = CommonKit.read(chartControl.document, chartControl.chartIndex, 196608, 31, -134);
		int themeColor = ChartAttrUtil.getThemeColorIndex(chartControl.document, chartControl.chartIndex);
		int arrengeMode = CommonKit.getStyleId(chartControl.document, chartControl.chartIndex);
		int gapWidth = CommonKit.getColorSchemeId(chartControl.document, chartControl.chartIndex);
		int cCol2 = CommonKit.getStyleVariant(chartControl.document, chartControl.chartIndex);
		int cardColsIdx = CommonKit.getThemeId(chartControl.document, chartControl.chartIndex);
		Graphics2D g2d = (Graphics2D)g;

		float printScale = 1.0F;
		boolean prevDisplayModeB = false;
		// When printing on an OS code other than 1, the print scale is undone around fills and
		// thick borders; printScale is 72 over the editor's default size.
		if (isPrinting && UIConstants.OS != 1) {
			printScale = 72.0F / EditorHelper.defaultSize[0];
			prevDisplayModeB = true;
		}

		// The reference font uses the smaller DPI factor, and labels whose font id matches it
		// reuse these metrics.
		int refFontSize4twips = chartControl.computeLength(false,
			widthDPI < heightDPI ? widthDPI : heightDPI, true, 17);

		CompositeFontMetrics metrics = ChartColors.getFontMetrics(refFontSize4twips, chartControl.document);
		TextStyle textStyle = StyleUtil.createTextStyle(refFontSize4twips, chartControl.document.attrs().getTable(),
			SelectionPainter.BASE_FONT);
		FillStyle defaultRff = ChartColors.getFillStyle(textStyle);

		AuxHandleSet auxHandes = chartControl.getAuxHandles();
		int kind = getKind();
		// Labels follow the shape array, or the half-cell parts for type 5.
		int length = ((kind == 5) ? halfCells.length : points.length);

		// Clip marks are drawn only when caching is on and the chart type is not 10, 11 or 12.
		int useLabelDisplayMode = cacheEnabled() && chartType != 11 && chartType != 12 && chartType != 10 ? 1 : 0;

		Arc2D.Double arc = null;
		for (int i = 0; i < length; i++) {
			if (labelBounds2[i] == null)
				continue;

			ShapeBase p = ((kind == 5) ? halfCells[i] : points[i]);
			if (p == null)
				continue;
			int[] traits = p.getIndices();
			int s_idx = traits[1];
			int c_idx = traits[0];

			// Uses the same label id packing as layoutLabels.
			int labelIdx = (s_idx << 16) + c_idx;
			// a rotated label that is being edited is not painted here
			if (this.getEditingLabel() >> 16 == s_idx && (this.getEditingLabel() & 0xffff) == c_idx &&
				getRotation(labelIdx) != 0)
				continue;

			int scaledFont = getScaledFontIndex(s_idx, false, widthDPI < heightDPI ? widthDPI : heightDPI);
			int fontIndex = getFontIndex(s_idx, true);
			int seriesFillId = CommonKit.read(chartControl.document, chartControl.chartIndex, 655360, s_idx, 66);
			int seriesKeyBorderId = CommonKit.read(chartControl.document, chartControl.chartIndex, 655360, s_idx, 72);
			int seriesShadow = CommonKit.getItemAttr(chartControl.document, chartControl.chartIndex, 655360, s_idx,
				-179, false);
			int seriesBorderId = CommonKit.read(chartControl.document, chartControl.chartIndex, 655360, s_idx, 73);
			int seriesNumFmt = CommonKit.read(chartControl.document, chartControl.chartIndex, 655360, s_idx, 25);
			if ((CommonKit.read(chartControl.document, chartControl.chartIndex, 655360, s_idx, -175) == 1 ? 1 : 0) == 0
					&& seriesNumFmt != -1) {
				CommonKit.read(chartControl.document, 268435485, seriesNumFmt, -260);
				CommonKit.getAttrString(chartControl.document, 268435485, seriesNumFmt, 124);
			} else {
				ChartDataUtil.getSeriesNumberFormat(chartControl.document, chartControl.chartIndex, true, defNeg, s_idx, true);
			}
			boolean redNegative = false;
			double[] series = chartControl.getCoordinates(s_idx);
			int seriesFmt = CommonKit.read(chartControl.document, chartControl.chartIndex, 655360, s_idx, 31);
			CommonKit.read(chartControl.document, chartControl.chartIndex, 655360, s_idx, 31, -134);
			int[] valueFlags = chartControl.getCounts(s_idx);
			int[] secondaryFlags = chartControl.getCountsAlt(s_idx);
			String formatStr = locale == -1 ? null : CommonKit.getAttrString(chartControl.document, 268435491, locale, 125);
			String[] catValues = chartControl.getLabelsAlt(s_idx);
			String seriesName = chartControl.formatSeriesLabel(s_idx, 0, false, true);
			String rfstr = seriesFmt == -1 ? null : CommonKit.getAttrString(chartControl.document, 268435491, seriesFmt, 125);
			String labelFormat = rfstr == null ? formatStr : rfstr;
			boolean isCDlabels = chartControl.hasPrimaryFlag();
			String[] cdLabelsVals = chartControl.getTextTableAux()[0];
			String[] joinCd = ChartDataUtil.getCustomLabels(chartControl, defNeg);
			if (joinCd != null)
				cdLabelsVals = joinCd;
			String[] cdValues = chartControl.getTextTable()[0];
			String cdRangeName = null;
			double repValue = 0.0;
			int numFmtId = CommonKit.read(chartControl.document, chartControl.chartIndex, 655360, s_idx, 25);
			boolean isLinked = CommonKit.read(chartControl.document, chartControl.chartIndex, 655360, s_idx, -175) == 1;
			int seriesFlags = CommonKit.read(chartControl.document, chartControl.chartIndex, 655360, s_idx, 31, -134);
			// Kind 4 takes display units from yAxis and xAxis and sets isScatter, while other
			// kinds use 1.
			double yUnit = getKind() == 4 ? yAxis.getDisplayUnit() : 1.0;
			double xUnit = getKind() == 4 ? xAxis.getDisplayUnit() : 1.0;
			int isScatter = getKind() == 4 ? 1 : 0;
			int numberFormatId;
			String cellFormat;
			if (!isLinked && numFmtId != -1) {
				numberFormatId = CommonKit.read(chartControl.document, 268435485, numFmtId, -260);
				cellFormat = CommonKit.getAttrString(chartControl.document, 268435485, numFmtId, 124);
			} else {
				CellFormat cs2 = ChartDataUtil.getSeriesNumberFormat(chartControl.document, chartControl.chartIndex,
					true, defNeg, s_idx, true);
				if (cs2 != null) {
					numberFormatId = cs2.formatId;
					cellFormat = cs2.pattern;
				} else {
					numberFormatId = 0;
					cellFormat = null;
				}
			}

			// label box in screen pixels, kept inside the chart
			int x = (int)(labelBounds2[i].x * widthDPI);
			int y = (int)(labelBounds2[i].y * heightDPI);
			int w = (int)(labelBounds2[i].width * widthDPI);
			int h = (int)(labelBounds2[i].height * heightDPI);
			// Clamping keeps a 3-pixel margin. A box at x = -5 with offset 0 moves to 3. With a
			// scaled width of 500, offset 10 and w = 60, x = 440 would end at 513, so it moves to
			// 427.
			if (x + auxHandes.getOffsetX(widthDPI) < 0)
				x = 3 - auxHandes.getOffsetX(widthDPI);
			if (y + auxHandes.getOffsetY(heightDPI) < 0)
				y = 3 - auxHandes.getOffsetY(heightDPI);
			if (x + auxHandes.getOffsetX(widthDPI) + w + 3 > chartControl.scaleWidth(widthDPI))
				x = chartControl.scaleWidth(widthDPI) - w - auxHandes.getOffsetX(widthDPI) - 3;
			if (y + auxHandes.getOffsetY(heightDPI) + h > chartControl.scaleHeight(heightDPI))
				y = chartControl.scaleHeight(heightDPI) - h - auxHandes.getOffsetY(heightDPI) - 3;
			// Clipped labels get a clip mark, and the arc is made on first use and reused for
			// later labels.
			if (useLabelDisplayMode != 0 && clipped != null && clipped[s_idx][c_idx]) {
				if (arc == null)
					arc = new Arc2D.Double();
				drawClipMark(g, itemIds[s_idx], c_idx, s_idx, labelBounds2[i].x, labelBounds2[i].y,
					labelBounds2[i].width, labelBounds2[i].height, arc, widthDPI, heightDPI, labelBounds2[i]);
			}
			int pointShadow = CommonKit.getItemAttr(chartControl.document, chartControl.chartIndex, 327680, labelIdx,
				-176, false);
			// A point shadow of Integer.MAX_VALUE counts as unset and falls back to the series
			// shadow.
			int shadow = pointShadow == Integer.MAX_VALUE ? seriesShadow : pointShadow;
			int fillId = getLabelFillId(labelIdx);
			// Solid label and series fill colors are remembered so the text can get a contrasting
			// backdrop when its color equals one of them.
			if (fillsAllowed != 0) {
				// remember solid fills so text of the same color gets a contrasting backdrop
				int bgFillId;
				if (hasClips) {
					int pointFill = CommonKit.read(chartControl.document, chartControl.chartIndex, 327680, labelIdx, 68);
					bgFillId = pointFill == -1 ? seriesFillId : pointFill;
				} else {
					bgFillId = seriesFillId;
				}
				int fillType;
				// An unset fill id is treated as fill type 1, which records no label color.
				if (fillId == -1) {
					fillType = 1;
				} else {
					fillType = CommonKit.read(chartControl.document, 268435479, fillId, -210);
				}
				if (fillType != 1) {
					Paint paint = CellAttributes3.resolveTexturedPaint(s_cpF, 268435479, fillId, null, false, null,
						nDPIMultiplier == PaintMode.MONOCHROME ? 0 : nDPIMultiplier, null);
					int fillKind = CellAttributes3.getFillType(s_cpF, 268435479, fillId);
					boolean solid = CellAttributes3.isSolid(s_cpF, 268435479, fillId);
					if ((fillId == -1 || fillKind == Integer.MAX_VALUE || fillKind == -1 || !solid) && paint != null
							&& paint instanceof Color) {
						labelFillColor = (Color) paint;
					}
				}
				int bgType;
				if (bgFillId == -1) {
					bgType = 0;
				} else {
					bgType = CommonKit.read(chartControl.document, 268435479, bgFillId, -210);
				}
				if (bgType != 1) {
					Object bgPaint = null;
					// An unset series fill gives no paint except in monochrome, where s_idx % 19
					// picks white for 0, black for 18, and otherwise the color that contrasts with
					// the automatic series color.
					if (bgType == 0) {
						if (nDPIMultiplier == PaintMode.MONOCHROME) {
							if (s_idx % 19 == 0) {
								bgPaint = Color.WHITE;
							} else if (s_idx % 19 == 18) {
								bgPaint = Color.BLACK;
							} else {
								bgPaint = TextureGridPanel.toContrastColor(AutoColors.SERIES_COLORS[s_idx % 19],
									Color.black, Color.WHITE);
							}
						}
					} else {
						bgPaint = CellAttributes3.resolveTexturedPaint(s_cpF, 268435479, bgFillId, null, false, null,
							nDPIMultiplier == PaintMode.MONOCHROME ? 0 : nDPIMultiplier, null);
					}
					int bgKind = CellAttributes3.getFillType(s_cpF, 268435479, bgFillId);
					boolean bgSolid = CellAttributes3.isSolid(s_cpF, 268435479, bgFillId);
					if ((bgFillId == -1 || bgKind == Integer.MAX_VALUE || bgKind == -1 || !bgSolid) && bgPaint != null
							&& bgPaint instanceof Color) {
						seriesFillColor = (Color) bgPaint;
					}
				}
			}

			// label box in model units
			int x1 = labelBounds2[i].x;
			int y1 = labelBounds2[i].y;
			int width = labelBounds2[i].width;
			int height = labelBounds2[i].height;
			// The same clamp is applied in model units against the chart size, using the getWidth3
			// and getHeight2 offsets.
			if (x1 + auxHandes.getWidth3() < 0)
				x1 = 3 - auxHandes.getWidth3();
			if (y1 + auxHandes.getHeight2() < 0)
				y1 = 3 - auxHandes.getHeight2();
			if (x1 + auxHandes.getWidth3() + width + 3 > chartControl.getWidth())
				x1 = chartControl.getWidth() - width - auxHandes.getWidth3() - 3;
			if (y1 + auxHandes.getHeight2() + height > chartControl.getHeight())
				y1 = chartControl.getHeight() - height - auxHandes.getHeight2() - 3;
			float sx = widthDPI;
			float sy = heightDPI;
			int fillType = CommonKit.read(chartControl.document, 268435479, fillId, -210);
			Paint themePaint = null;
			// A theme paint is used only with a theme id above 0 and fill type 0.
			if (cardColsIdx > 0 && fillType == 0)
				themePaint = BitFields.getThemePaint(cardColsIdx,
					ChartColors.getThemeIndex(s_idx, themeColor, gapWidth, arrengeMode, cCol2));
			// Fill and shadow are drawn only for fill types above 1, a theme paint or a shadow.
			// When printing, the print scale is undone around them and then reapplied.
			if (fillType > 1 || themePaint != null || shadow == 1) {
				if (prevDisplayModeB) {
					g2d.scale(1.0F / printScale, 1.0F / printScale);
					sx = widthDPI * printScale;
					sy = heightDPI * printScale;
				}
				if (shadow == 1) {
					// The shadow offset is 3 units scaled by widthDPI, and also by printScale when
					// printing.
					int shadowSize = 3;
					int shadowWidth;
					if (prevDisplayModeB)
						shadowWidth = (int)(shadowSize * widthDPI * printScale);
					else
						shadowWidth = (int)(shadowSize * widthDPI);
					float fx = x1 * sx;
					float fy = y1 * sy;
					float fw = width * sx;
					float fh = height * sy;
					ChartColors.TEMP_RECT2D.setRect(fx, fy, fw, fh);
					ChartColors.drawShadow(g2d, ChartColors.TEMP_RECT2D, 2, shadowWidth, nDPIMultiplier);
					ChartColors.fillShape(chartControl.document, -3, fillId, g, fx, fy, fw, fh, -1, isPrinting,
						nDPIMultiplier, false, themePaint);
				} else {
					ChartColors.fillShape(chartControl.document, -3, fillId, g, x1 * sx, y1 * sy, width * sx,
						height * sy, -1, isPrinting, nDPIMultiplier, false, themePaint);
				}
				if (prevDisplayModeB)
					g2d.scale(printScale, printScale);
			}
			// A label being edited still gets its fill and shadow, but no border, key or text.
			if (getEditingLabel() >> 16 == s_idx && (getEditingLabel() & 0xffff) == c_idx)
				continue;

			int pointBorder = CommonKit.read(chartControl.document, chartControl.chartIndex, 327680, labelIdx, 75);
			// The point's border is used when set, else the series border.
			int borderId = pointBorder == -1 ? seriesBorderId : pointBorder;
			boolean thickBorder = ChartColors.isThickBorder(chartControl.document, borderId, prevDisplayModeB);
			int borderType = CommonKit.read(chartControl.document, 268435487, borderId, -155);
			int borderStyle = CommonKit.read(chartControl.document, 268435487, borderId, -154);
			float lineWidth = ChartColors.getLineWidth(chartControl.document, -1, borderId);
			int borderRgb = CommonKit.getStyleInt(chartControl.document, 268435487, borderId, -151, false);
			Color borderColor;
			// An unset color or border type 0 gives black. A theme border color replaces it when
			// the theme id is above 0 and the fill type is below 1.
			if (borderRgb == Integer.MAX_VALUE)
				borderColor = Color.BLACK;
			else if (borderType == 0)
				borderColor = Color.black;
			else
				borderColor = ColorUtil.getColor(borderRgb);
			float bx = widthDPI;
			float by = heightDPI;
			int labelBorder = getLabelBorderId(labelIdx);
			int labelBorderType = CommonKit.read(chartControl.document, 268435487, labelBorder, -155);
			Color themeBorder = null;
			if (cardColsIdx > 0 && fillType < 1) {
				themeBorder = BitFields.getThemeColor(cardColsIdx,
					ChartColors.getThemeIndex(s_idx, themeColor, gapWidth, arrengeMode, cCol2));
				borderColor = themeBorder;
			}
			// The border is drawn only for label border types above 1, a theme border or a shadow;
			// a theme border or a shadow uses the default border.
			if (labelBorderType > 1 || themeBorder != null || shadow == 1) {
				if (thickBorder) {
					g2d.scale(1.0F / printScale, 1.0F / printScale);
					bx = widthDPI * printScale;
					by = heightDPI * printScale;
				}
				if (themeBorder == null && shadow != 1)
					ChartColors.drawBorder(true, chartControl.document, -3, labelBorder, g, x1 * bx, y1 * by, width * bx,
						height * by, lineWidth, borderStyle, borderColor, borderType, isPrinting, nDPIMultiplier, bx);
				else
					ChartColors.drawDefaultBorder(true, g, x1 * bx, y1 * by, width * bx, height * by, isPrinting,
						printScale, nDPIMultiplier, themeBorder);
				if (thickBorder)
					g2d.scale(printScale, printScale);
			}

			int keySize = 0;
			// The legend key is half the font height, so ascent 12 and descent 4 give 8. Types 2
			// (not slot 6), 4 and 7 (not series type 2) use a fixed 25 units instead, and the
			// others shift the key up by half its size. The text start then moves right by the key
			// size.
			if (labelOverflow[i]) {
				CompositeFontMetrics keyMetrics = ChartColors.getFontMetrics(getLabelFontIndex(labelIdx, scaledFont, false,
					widthDPI < heightDPI ? widthDPI : heightDPI, s_idx), chartControl.document);
				keySize = (keyMetrics.getAscent() + keyMetrics.getDescent()) / 2;
				int keyX = x + 3;
				int keyY = y + keyMetrics.getAscent() - 3;
				CompositeFontMetrics baseMetrics = ChartColors.getFontMetrics(getLabelFontId(labelIdx, fontIndex, true),
					chartControl.document);
				float keyX2 = x1 + (prevDisplayModeB ? 3.0F / widthDPI : 3.0F);
				float keyY2 = y1 + baseMetrics.getAscent() - (prevDisplayModeB ? 3.0F / widthDPI : 3.0F);
				float keySize2 = (baseMetrics.getAscent() + baseMetrics.getDescent()) / 2;
				if (chartType == 2 && slot != 6 || chartType == 4 || chartType == 7 && seriesType != 2) {
					keySize = (int)(25.0F * chartControl.getScaleX());
					keySize2 = 25.0F;
				} else {
					keyY -= keySize / 2;
					keyY2 -= keySize2 / 2.0F;
				}
				drawLegendKey(g, keyX, keyY, keySize, keySize, -1, seriesFillId, seriesKeyBorderId, labelIdx, isPrinting,
					nDPIMultiplier, themeColor, gapWidth, arrengeMode, cCol2, cardColsIdx, true, keyX2, keyY2, keySize2,
					keySize2, widthDPI, heightDPI);
				x += keySize;
			}
			((Graphics2D) g).setStroke(stroke_tmp);

			// A rich text label object is painted by itself, with coordinates divided back by the
			// DPI factors, and the loop moves on. Only its text state, direction, vertical style
			// and rotation come from this label.
			DoorsObject textObject = ChartAttrUtil.getTextObject(chartControl.document, chartControl.chartIndex, 327680,
				labelIdx);
			if (textObject != null && textObject.getDoorsObjectType() == 3670016) {
				// rich text label object
				RichTextLabel richLabel = (RichTextLabel) textObject;
				TextModel model = richLabel.getTextModel();
				richLabel.setTextState(createTextState(model, labelIdx));
				if (isVerticalText(labelIdx))
					richLabel.setVerticalStyle(getVerticalStyle(model, 1));
				else if (getRotation(labelIdx) == 90)
					richLabel.setTextDirection(2);
				else if (getRotation(labelIdx) == -90)
					richLabel.setTextDirection(3);
				else
					richLabel.setTextDirection(0);
				Color textColor = richLabel.getTextColor();
				// When the text color equals a remembered fill color, a backdrop is filled first:
				// black behind white text, white behind any other color.
				if (labelFillColor != null && textColor != null && textColor.getRGB() == labelFillColor.getRGB()
						|| seriesFillColor != null && textColor != null && textColor.getRGB() == seriesFillColor.getRGB()) {
					if (textColor.getRGB() == Color.WHITE.getRGB()) {
						Color prev = g.getColor();
						g.setColor(Color.BLACK);
						g.fillRect((int) ((x + 5) / widthDPI), (int) ((y + 3) / widthDPI), w - 6, h - 6);
						g.setColor(prev);
					} else {
						Color prev = g.getColor();
						g.setColor(Color.WHITE);
						g.fillRect((int) ((x + 5) / widthDPI), (int) ((y + 3) / widthDPI), w - 6, h - 6);
						g.setColor(prev);
					}
				}
				// Thumbnails paint at a fixed scale, and zoom multiplies both factors unless the
				// chart has a fixed size.
				if (chartControl.isThumbnail()) {
					widthDPI = 0.78125F;
					heightDPI = 0.78125F;
				}
				if (chartControl.isZoomed()) {
					float zoom = chartControl.getZoomScale();
					if (chartControl.isFixedSize())
						zoom = 1.0F;
					widthDPI *= zoom;
					heightDPI *= zoom;
				}
				// Rotations of 90 and -90 are handled by the text direction set above, so their
				// paint angle is 0; any other rotation is passed in radians.
				if (getRotation(labelIdx) != 90 && getRotation(labelIdx) != -90)
					richLabel.paint(g, (x + 5) / widthDPI, (y + 3) / heightDPI, w / widthDPI, h / heightDPI,
						(float) Math.toRadians(getRotation(labelIdx)), -1, widthDPI, heightDPI, false,
						nDPIMultiplier, isPrinting);
				else
					richLabel.paint(g, (x + 5) / widthDPI, (y + 3) / heightDPI, w / widthDPI, h / heightDPI, 0.0F, -1,
						widthDPI, heightDPI, false, nDPIMultiplier, isPrinting);
				continue;
			}

			// Format precedence for plain and shared-renderer text is again point, then series,
			// then chart-wide.
			int pointFmt = CommonKit.read(chartControl.document, chartControl.chartIndex, 327680, labelIdx, 31);
			int labelFmt = pointFmt == -1 ? seriesFmt == -1 ? locale : seriesFmt : pointFmt;
			int nFormatId;
			String nFormat;
			if (hasClips) {
				int pointFlags;
				if (labelFmt == seriesFmt)
					pointFlags = seriesFlags;
				else
					pointFlags = CommonKit.read(chartControl.document, chartControl.chartIndex, 327680, labelIdx,
						31, -134);
				int flags = mergeFormatFlags(allfmt, seriesFlags, pointFlags);
				int pointNumFmt = CommonKit.read(chartControl.document, chartControl.chartIndex, 327680,
					(s_idx << 16) + c_idx, 25);
				int numFmt = pointNumFmt == -1 ? numFmtId : pointNumFmt;
				if (numFmt == numFmtId) {
					nFormatId = numberFormatId;
					nFormat = cellFormat;
					// Without an explicit number format, red is used when bit 2 of the merged
					// flags and bit 1 of the value's count flags are set. Kind 4 with bit 2 clear
					// and bit 1 set checks the secondary counts instead. With an explicit format,
					// its pattern decides.
					if (numFmtId == -1) {
						if ((flags >> 2 & 1) == 1 && valueFlags != null && c_idx < valueFlags.length
								&& (valueFlags[c_idx] >> 1 & 1) == 1)
							redNegative = true;
						else if (getKind() == 4 && (flags >> 2 & 1) == 0 && (flags >> 1 & 1) == 1
								&& secondaryFlags != null && c_idx < secondaryFlags.length
								&& (secondaryFlags[c_idx] >> 1 & 1) == 1)
							redNegative = true;
					} else
						redNegative = ChartColors.isRedNegativeFormat(nFormat);
				} else {
					nFormatId = CommonKit.read(chartControl.document, 268435485, numFmt, -260);
					nFormat = CommonKit.getAttrString(chartControl.document, 268435485, numFmt, 124);
					redNegative = ChartColors.isRedNegativeFormat(nFormat);
				}
			} else {
				nFormatId = numberFormatId;
				nFormat = cellFormat;
				int flags = mergeFormatFlags(allfmt, seriesFlags, seriesFlags);
				if (numFmtId == -1) {
					if ((flags >> 2 & 1) == 1 && valueFlags != null && c_idx < valueFlags.length
							&& (valueFlags[c_idx] >> 1 & 1) == 1)
						redNegative = true;
					else if (getKind() == 4 && (flags >> 2 & 1) == 0 && (flags >> 1 & 1) == 1
							&& secondaryFlags != null && c_idx < secondaryFlags.length
							&& (secondaryFlags[c_idx] >> 1 & 1) == 1)
						redNegative = true;
				} else
					redNegative = ChartColors.isRedNegativeFormat(nFormat);
			}
			// red only applies to negative values
			if (series == null || c_idx >= series.length || series[c_idx] >= 0.0)
				redNegative = false;
			double value = getPointValue(c_idx, series);
			int labelFontId = getLabelFontId(labelIdx, scaledFont, false);
			int fontId = labelFontId == -1 ? scaledFont : labelFontId;
			CompositeFontMetrics fm;
			FillStyle fill;
			// Metrics are reused when the label font equals the reference font, and otherwise come
			// from the label's own font attribute.
			if (fontId == refFontSize4twips) {
				fm = metrics;
				fill = defaultRff;
			} else {
				int fontAttr = getLabelFontId(labelIdx, -1, false);
				fm = ChartColors.getFontMetrics(fontAttr, chartControl.document);
				fill = ChartColors.getFillStyle(StyleUtil.createTextStyle(fontAttr, chartControl.document.attrs().getTable(),
					SelectionPainter.BASE_FONT));
			}
			int labelFlags;
			if (labelFmt == seriesFmt)
				labelFlags = seriesFlags;
			else
				labelFlags = CommonKit.read(chartControl.document, chartControl.chartIndex, 327680, labelIdx, 31,
					-134);
			boolean useLinked = isEditLinkedInfo(labelIdx, isLinked);
			int flags = mergeFormatFlags(allfmt, seriesFlags, labelFlags);
			String valueText;
			// The source value text is formatted when labels are not custom and either not linked,
			// or isScatter is set with an x display unit other than 1. Otherwise the custom label
			// text is used.
			if (!isCDlabels && (!useLinked || (isScatter == 0 || xUnit != 1.0) && isScatter != 0)) {
				if (cdValues != null && c_idx < cdValues.length) {
					String raw = cdValues[c_idx];
					if (raw != null)
						valueText = applyNumberFormat(raw, nFormatId, nFormat);
					else
						valueText = "";
				} else
					valueText = "";
			} else if (cdLabelsVals != null && c_idx < cdLabelsVals.length)
				valueText = cdLabelsVals[c_idx];
			else
				valueText = "";
			// The value is divided by yUnit, with NaN or infinite values passing 0, and a null
			// buffer skips the label.
			StringBuffer buffer = buildLabelText(labelIdx, labelFmt, seriesName, catValues == null ? null : catValues[c_idx],
				valueText, labelFormat, !Double.isNaN(value) && !Double.isInfinite(value) ? value / yUnit : 0.0, repValue,
				cdRangeName, false, nFormatId, nFormat, flags, useLinked, isCDlabels, false);
			if (buffer == null)
				continue;
			// Labels with a text object that are rotated, vertical or not alignment 1 keep their
			// text unbroken for the shared renderer. All others are broken into lines using this
			// slot's advances from layoutLabels.
			boolean richText = getTextObjectId(s_idx, labelIdx) != -1
				&& (getRotation(labelIdx) != 0 || isVerticalText(labelIdx) || getLabelAlignment(labelIdx) != 1);
			String text;
			if (richText)
				text = buffer.toString();
			else
				text = ChartColors.layoutText(buffer, labelAdvances[i]);
			if (text == null || text.length() < 1)
				continue;
			if (getTextObjectId(s_idx, labelIdx) != -1
					&& (getRotation(labelIdx) != 0 || isVerticalText(labelIdx) || getLabelAlignment(labelIdx) != 1)) {
				// rotated, vertical or aligned text goes through the shared label renderer
				TextModel model = chartControl.getRendererA().getTextModel();
				// The shared renderer gets this label's text and a font attribute swapped into the
				// attribute table. Its previous text state and the table entry are put back after
				// painting, so the next label finds the renderer as before.
				TextDoc doc = model.getContent();
				long styleKey = chartControl.getRendererA().getStyleTable().getStyleKey(doc);
				TextSection section = chartControl.getRendererA().getSection(styleKey);
				SelectionState state = new SelectionState(section, doc);
				int pos = doc.getLayout().indexOf(state);
				doc.getLayout().update(state, pos);
				chartControl.getTextBuffer().setChars(text.toCharArray());
				int fontAttr = getLabelFontIndex(labelIdx, scaledFont, false, widthDPI < heightDPI ? widthDPI : heightDPI,
					s_idx);
				int redAttr = 0;
				// replaceAttr returns the attribute now in place, and red negatives derive a red
				// variant of it for the text buffer.
				int prevAttr = s_cpR.replaceAttr(268435470, -1, -1, 268435470, fontAttr, -1);
				if (redNegative) {
					redAttr = CommonKit.deriveAttr(chartControl.document, 268435470, fontAttr, -303, Color.RED.getRGB());
					chartControl.getTextBuffer().setAttr(redAttr, chartControl.document);
				} else {
					chartControl.getTextBuffer().setAttr(prevAttr, chartControl.document);
				}
				int rgb = CommonKit.read(chartControl.document, 268435470, chartControl.getTextBuffer().getAttrId(), -303);
				// An unset color counts as black for the backdrop check.
				Color textColor = rgb == -2147483647 ? Color.BLACK : ColorUtil.getColor(rgb);
				if (labelFillColor != null && textColor != null && textColor.getRGB() == labelFillColor.getRGB()
						|| seriesFillColor != null && textColor != null && textColor.getRGB() == seriesFillColor.getRGB()) {
					if (textColor.getRGB() == Color.WHITE.getRGB()) {
						Color prev = g.getColor();
						g.setColor(Color.BLACK);
						g.fillRect(x + 3, y + 3, w - 6, h - 6);
						g.setColor(prev);
					} else {
						Color prev = g.getColor();
						g.setColor(Color.WHITE);
						g.fillRect(x + 3, y + 3, w - 6, h - 6);
						g.setColor(prev);
					}
				}
				if (getRotation(labelIdx) != 90 && getRotation(labelIdx) != -90)
					chartControl.getRendererA().layout(chartControl.getTextBuffer(), widthO5, heightO2,
						Math.toRadians(getRotation(labelIdx)), false);
				else
					chartControl.getRendererA().layout(chartControl.getTextBuffer(), widthO5, heightO2, 0.0, false);
				chartControl.getRendererA().setTextState(createTextState(model, labelIdx));
				if (isVerticalText(labelIdx))
					chartControl.getRendererA().setVerticalStyle(getVerticalStyle(model, 1));
				else if (getRotation(labelIdx) == 90)
					chartControl.getRendererA().setTextDirection(2);
				else if (getRotation(labelIdx) == -90)
					chartControl.getRendererA().setTextDirection(3);
				else if (chartControl.getRendererA().getTextDirection() != 0)
					chartControl.getRendererA().setTextDirection(0);
				if (getRotation(labelIdx) != 90 && getRotation(labelIdx) != -90)
					chartControl.getRendererA().paint(g, x + 5, y + 3, w, h,
						(float) Math.toRadians(getRotation(labelIdx)), -1, 1.0F, 1.0F, false, nDPIMultiplier,
						isPrinting);
				else
					chartControl.getRendererA().paint(g, x + 5, y + 3, w, h, 0.0F, -1, 1.0F, 1.0F, false,
						nDPIMultiplier, isPrinting);
				// Puts back the text state captured before this label, then the attribute table
				// entry.
				chartControl.getRendererA().setTextState(state);
				// restore the attribute table
				if (redNegative)
					s_cpR.replaceAttr(268435470, redAttr, -1, -1, -1, -1);
				else
					s_cpR.replaceAttr(268435470, prevAttr, -1, -1, -1, -1);
			} else {
				// plain text, painted line by line and centered
				CompositeFont font = (CompositeFont) fm.getFont();
				FontGraphics fg = FontGraphics.create((Graphics2D) g);
				fg.setFont(font, fill);
				// The text is red for negatives, or in the style color when nDPIMultiplier is 0;
				// in all other cases it is black.
				if (nDPIMultiplier == 0 && textStyle != null && textStyle.getColor() != null) {
					if (redNegative)
						fg.setColor(Color.red);
					else
						fg.setColor(textStyle.getColor());
				} else if (redNegative && nDPIMultiplier == 0) {
					fg.setColor(Color.red);
				} else {
					fg.setColor(Color.black);
				}
				Color textColor = fg.getColor();
				if (labelFillColor != null && textColor != null && textColor.getRGB() == labelFillColor.getRGB()
						|| seriesFillColor != null && textColor != null && textColor.getRGB() == seriesFillColor.getRGB()) {
					if (textColor.getRGB() == Color.WHITE.getRGB()) {
						Color prev = g.getColor();
						g.setColor(Color.BLACK);
						g.fillRect(x + 3, y + 3, w - 6, h - 6);
						g.setColor(prev);
					} else {
						Color prev = g.getColor();
						g.setColor(Color.WHITE);
						g.fillRect(x + 3, y + 3, w - 6, h - 6);
						g.setColor(prev);
					}
				}
				// Lines are split at newlines and drawn until the next one would pass the box
				// height; setting k to lineCount ends the loop.
				int lineHeight = fm.getHeight();
				String[] lines = ObjectRenderUtil.split(text, '\n');
				int lineCount = lines.length;
				if (rightToLeft == 0) {
					for (int k = 0; k < lineCount; k++) {
						if ((k + 1) * lineHeight > labelBounds2[i].height * heightDPI) {
							k = lineCount;
						} else {
							// Each line is centered in the box width minus the key and a 6-pixel
							// margin, then offset by 5. With w = 80, no key and a 40-pixel line,
							// it starts at x + 22.
							TextPainter.drawChars(lines[k].toCharArray(),
								x + (w - (keySize + 6) - fm.stringWidth(lines[k], fill, false, font.styleFlags)) / 2.0F + 5.0F,
								y + 3 + k * lineHeight, fg, fm, null, (byte) 0, false, 0, (byte) bidiLevel,
								font.styleFlags | 0x200, 1.0F);
						}
					}
				} else {
					// The right-to-left branch measures the reordered characters one by one and
					// places each line from the right side of the text area.
					float textArea = w - (keySize + 6);
					for (int k = 0; k < lineCount; k++) {
						if (!((k + 1) * lineHeight > labelBounds2[i].height * heightDPI)) {
							char[] chars = lines[k].toCharArray();
							FontUtils.reorder(chars, 0, chars.length, 0);
							float textWidth = 0.0F;
							for (int n = 0; n < chars.length; n++)
								textWidth += fm.charWidth(chars[n], fill, false, font.styleFlags);
							TextPainter.drawChars(lines[k].toCharArray(),
								x + textArea - (textArea - textWidth) / 2.0F + 5.0F,
								y + 3 + k * lineHeight, fg, fm, null, (byte) 0, false, 0, (byte) bidiLevel,
								font.styleFlags | 0x200, 1.0F);
						} else {
							k = lineCount;
						}
					}
				}
				fg.dispose();
			}
		}
	}

	/**
		Tests whether {@code point} lies in a data label of the series encoded in {@code id}.
	*/
	@Override
	public boolean isPointInCell(int id, Point point) {
		// id keeps the series index plus one in its upper 16 bits.
		int seriesIdx = (id >> 16) - 1;
		if (point != null) {
			// The caller's point is shifted into label coordinates for the test and shifted back
			// on every return path.
			point.x -= chartControl.getAuxHandles().getWidth3();
			point.y -= chartControl.getAuxHandles().getHeight2();
		}
		if (containsSeries(seriesIdx)) {
			int length = labelBounds2.length;
			int kind = getKind();
			for (int i = 0; i < length; i++) {
				Rectangle rectangle = labelBounds2[i];
				ShapeBase p = kind == 5 ? halfCells[i] : points[i];
				// The first label of the series that contains the point gives true.
				if (p != null && rectangle != null && seriesIdx == p.getIndices()[1] && rectangle.contains(point)) {
					if (point != null) {
						point.x += chartControl.getAuxHandles().getWidth3();
						point.y += chartControl.getAuxHandles().getHeight2();
					}
					return true;
				}
			}
		}
		if (point != null) {
			point.x += chartControl.getAuxHandles().getWidth3();
			point.y += chartControl.getAuxHandles().getHeight2();
		}
		return false;
	}

	/**
		Tests whether {@code point} lies in the text area of the data label encoded in {@code id}.
	*/
	@Override
	public boolean isPointInEditor(int id, Point point) {
		int seriesIdx = (id >> 16) - 1;
		int pointIdx = (id & 0xfff) - 1;
		if (containsSeries(seriesIdx)) {
			int length = labelBounds2.length;
			int kind = getKind();
			for (int i = 0; i < length; i++) {
				Rectangle rectangle = labelBounds2[i];
				ShapeBase p = kind == 5 ? halfCells[i] : points[i];
				if (p != null && rectangle != null) {
					int[] traits = p.getIndices();
					int s_idx = traits[1];
					int c_idx = traits[0];
					if (seriesIdx == s_idx && pointIdx == c_idx) {
						// The bounds are scaled by the control's zoom and inset by 3 on each side,
						// so (10, 20, 50, 16) at zoom 2 gives (23, 43, 94, 26). The shared
						// TEMP_RECT is overwritten.
						Rectangle r = ChartColors.TEMP_RECT;
						r.setBounds(rectangle);
						float zoomX = chartControl.getScaleX();
						float zoomY = chartControl.getScaleY();
						r.x = (int) (r.x * zoomX + 3.0F);
						r.y = (int) (r.y * zoomY + 3.0F);
						r.width = (int) (r.width * zoomX - 6.0F);
						r.height = (int) (r.height * zoomY - 6.0F);
						if (r.contains(point))
							return true;
						// The first label with the requested indices decides, and later ones are
						// not tested.
						return false;
					}
				}
			}
			return false;
		}
		return false;
	}

	/**
		Returns the id of the data label under {@code point}, or 0.  With {@code mode} 0 a
		series id is returned unless the label's series is already selected.
	*/
	@Override
	public int hitTest(int mode, Point point) {
		if (itemIds == null)
			return 0;
		// When a selected series is not drawn by this renderer, no label here counts as hit.
		int selectedSeries = getSelectedSeries();
		if (selectedSeries != -1 && !containsSeries(selectedSeries))
			return 0;
		AuxHandleSet auxHandles = chartControl.getAuxHandles();
		int result = 0;
		if (point != null) {
			// The point is moved into label coordinates by the zoomed offsets and restored before
			// returning.
			point.x -= chartControl.getAuxHandles().getZoomedOffsetX();
			point.y -= chartControl.getAuxHandles().getZoomedOffsetY();
		}
		if (labelBounds2 != null) {
			Rectangle rectangle = new Rectangle();
			int length = labelBounds2.length;
			int kind = getKind();
			// Labels are tested from the last to the first, and i = -1 stops at the first hit, so
			// a later label wins over an earlier one.
			for (int i = length - 1; i >= 0; i--) {
				Rectangle bounds = labelBounds2[i];
				ShapeBase p = kind == 5 ? halfCells[i] : points[i];
				if (p != null && bounds != null) {
					int[] traits = p.getIndices();
					int s_idx = traits[1];
					int c_idx = traits[0];
					float zoomX = chartControl.getScaleX();
					float zoomY = chartControl.getScaleY();
					int rx = (int) (bounds.x * zoomX);
					int ry = (int) (bounds.y * zoomY);
					int rw = (int) (bounds.width * zoomX);
					int rh = (int) (bounds.height * zoomY);
					rectangle.setBounds(rx, ry, rw, rh);
					// Each box grows by 4 on every side, so a 50 x 16 box tests as 58 x 24, and it
					// is then clamped inside the scaled chart.
					rectangle.x -= 4;
					rectangle.y -= 4;
					rectangle.width += 8;
					rectangle.height += 8;
					if (rectangle.x + auxHandles.getZoomedOffsetX() < 0)
						rectangle.x = 3 - auxHandles.getZoomedOffsetX();
					if (rectangle.y + auxHandles.getZoomedOffsetY() < 0)
						rectangle.y = 3 - auxHandles.getZoomedOffsetY();
					if (rectangle.x + rw + auxHandles.getZoomedOffsetX() + 3 > chartControl.getScaledWidth())
						rectangle.x = chartControl.getScaledWidth() - rw - auxHandles.getZoomedOffsetX() - 3;
					if (rectangle.y + rh + auxHandles.getZoomedOffsetY() + 3 > chartControl.getScaledHeight())
						rectangle.y = chartControl.getScaledHeight() - rh - auxHandles.getZoomedOffsetY() - 3;
					if (rectangle.contains(point)) {
						// In mode 0, a label of the already selected series returns its full id;
						// for example, series 1, point 4 gives (2 << 16) + 5. Any other label
						// returns only the series part, while the other modes always return the
						// full id.
						if (mode == 0) {
							if (selectedSeries == s_idx)
								result = (s_idx + 1 << 16) + c_idx + 1;
							else
								result = s_idx + 1 << 16;
						} else {
							result = (s_idx + 1 << 16) + c_idx + 1;
						}
						i = -1;
					}
				}
			}
		}
		if (point != null) {
			point.x += chartControl.getAuxHandles().getZoomedOffsetX();
			point.y += chartControl.getAuxHandles().getZoomedOffsetY();
		}
		return result;
	}

	/**
		Paints the selection frames of the data labels of a series, or of the single
		data label encoded in {@code id}.
	*/
	@Override
	public void drawHighlight(Graphics g, int id, float xScale, float yScale) {
		// A point index of -1 (low bits 0) asks for every label of the series.
		int seriesIdx = (id >> 16) - 1;
		int pointIdx = (id & 0xffff) - 1;
		if (!containsSeries(seriesIdx))
			return;
		if (labelBounds2 != null) {
			if (pointIdx == -1) {
				// Each box of the series is scaled and clamped like the hit boxes, then given
				// handles through the shared TEMP_RECT.
				Rectangle r = ChartColors.TEMP_RECT;
				AuxHandleSet auxHandles = chartControl.getAuxHandles();
				int length = labelBounds2.length;
				int kind = getKind();
				for (int i = 0; i < length; i++) {
					Rectangle bounds = labelBounds2[i];
					ShapeBase p = kind == 5 ? halfCells[i] : points[i];
					if (p != null && bounds != null && seriesIdx == p.getIndices()[1]) {
						int rx = (int) (bounds.x * xScale);
						int ry = (int) (bounds.y * yScale);
						int rw = (int) (bounds.width * xScale);
						int rh = (int) (bounds.height * yScale);
						r.setBounds(rx, ry, rw, rh);
						if (r.x + auxHandles.getZoomedOffsetX() < 0)
							r.x = 3 - auxHandles.getZoomedOffsetX();
						if (r.y + auxHandles.getZoomedOffsetY() < 0)
							r.y = 3 - auxHandles.getZoomedOffsetY();
						if (r.x + rw + auxHandles.getZoomedOffsetX() + 3 > chartControl.getScaledWidth())
							r.x = chartControl.getScaledWidth() - rw - auxHandles.getZoomedOffsetX() - 3;
						if (r.y + rh + auxHandles.getZoomedOffsetY() + 3 > chartControl.getScaledHeight())
							r.y = chartControl.getScaledHeight() - rh - auxHandles.getZoomedOffsetY() - 3;
						SelectionPainter.paintHandles(g, r);
					}
				}
				return;
			}
			// A single label that is being edited gets no handles.
			if (getEditingLabel() >> 16 == seriesIdx && (getEditingLabel() & 0xffff) == pointIdx)
				return;
			Rectangle bounds = getLabelBounds(seriesIdx, pointIdx);
			if (seriesIdx != -1 && pointIdx != -1 && bounds != null) {
				Rectangle r = ChartColors.TEMP_RECT;
				int rx = (int) (bounds.x * xScale);
				int ry = (int) (bounds.y * yScale);
				int rw = (int) (bounds.width * xScale);
				int rh = (int) (bounds.height * yScale);
				r.setBounds(rx, ry, rw, rh);
				AuxHandleSet auxHandles = chartControl.getAuxHandles();
				if (r.x + auxHandles.getZoomedOffsetX() < 0)
					r.x = 3 - auxHandles.getZoomedOffsetX();
				if (r.y + auxHandles.getZoomedOffsetY() < 0)
					r.y = 3 - auxHandles.getZoomedOffsetY();
				if (r.x + rw + auxHandles.getZoomedOffsetX() + 3 > chartControl.getScaledWidth())
					r.x = chartControl.getScaledWidth() - rw - auxHandles.getZoomedOffsetX() - 3;
				if (r.y + rh + auxHandles.getZoomedOffsetY() + 3 > chartControl.getScaledHeight())
					r.y = chartControl.getScaledHeight() - rh - auxHandles.getZoomedOffsetY() - 3;
				SelectionPainter.paintHandles(g, r);
			}
		}
	}

	/**
		Returns the bounds of the data label at {@code (seriesIdx, pointIdx)}, or {@code null}.
	*/
	@Override
	protected Rectangle getLabelBounds(int seriesIdx, int pointIdx) {

		// The first label with the requested indices is returned, and a point index of -1 gives
		// null.
		if (containsSeries(seriesIdx) && pointIdx != -1) {
			int size = labelBounds2.length;
			int kind = getKind();
			for (int i=0; i < size; i++) {
				Rectangle rr = labelBounds2[i];
				ShapeBase p = kind == 5 ? halfCells[i] : points[i];
				if (p != null && rr != null) {
					int[] traits = p.getIndices();
					int s_idx = traits[1];
					int c_idx = traits[0];

					if (seriesIdx == s_idx && pointIdx == c_idx)
						return rr;
				}
			}
			return null;
		}
		return null;
	}

	/**
		Returns the bounds of the data label at {@code (seriesIdx, pointIdx)}, searching
		from the last label, or {@code null}.
	*/
	@Override
	public Rectangle getCellRect(int seriesIdx, int pointIdx) {
		// The search runs from the last label, so when several slots match, the last one is
		// returned. Unlike getLabelBounds, it does not check that the series belongs to this
		// renderer.
		if (labelBounds2 != null) {
			int size = labelBounds2.length;
			int kind = getKind();
			for (int i = size - 1; i >= 0; i--) {
				Rectangle rr = labelBounds2[i];
				ShapeBase p = kind == 5 ? halfCells[i] : points[i];
				if (p != null && rr != null) {
					int[] traits = p.getIndices();
					int s_idx = traits[1];
					int c_idx = traits[0];
					if (seriesIdx == s_idx && pointIdx == c_idx)
						return rr;
				}
			}
			return null;
		}
		return null;
	}

	@Override
	public boolean containsSurfacePoint(Point p, float xScale, float aScale) {
		// Delegates to the surface layer, which exists only after refresh has run.
		return overlayLayer.containsPoint(p, xScale, aScale);
	}
}
