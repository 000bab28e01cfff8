package app.chart.surface;

import emo.chart.control.AxisDescriptor;
import emo.chart.control.ChartControl;
import emo.chart.control.View3DSettings;
import game.commonkit.CommonKit;

import java.awt.Rectangle;
import java.util.BitSet;

/**
 * The three-dimensional plot of one chart as its bars and walls see it: a box of sizeX (across
 * the categories) by sizeY (the value axis) by sizeZ (the depth), centred on the origin, turned by
 * the view's rotation about the vertical axis and tilted by its elevation, and drawn around the
 * base point so that the turned box fills the plot area. A model point (x, y, z) is drawn at
 * (base x + screen x * scale, base y - screen y * scale).
 */
public class ChartHost {

	private ChartControl control;
	private double sizeX;
	private double sizeY;
	private double sizeZ;
	private double baseX;
	private double baseY;
	private double scale = 1.0;
	/** The ends (two bits a stack group: base end, value end) whose handle the host draws. */
	private final BitSet handles = new BitSet();

	public ChartHost(ChartControl control) {
		this.control = control;
		rebuild();
	}

	public ChartControl getControl() {
		return control;
	}

	/** The view record of the chart: rotation, elevation, height, depth, gap depth, perspective. */
	public View3DSettings getView() {
		return control.getAuxHandles().getView3D();
	}

	/**
	 * Works the box out again from the plot area and the view: the box is as wide as the plot
	 * area, as high as its height percent of the plot height, and as deep as one category slot
	 * at the depth percent for each series row (one row unless every series stands in its own
	 * row); then the scale and base point that fit the turned box into the plot area.
	 */
	public void rebuild() {
		handles.clear();
		Rectangle plot = control.getAuxHandles().getPlotBounds();
		View3DSettings view = getView();
		int width = Math.max(1, plot.width);
		int height = Math.max(1, plot.height);
		sizeX = width;
		sizeY = height * view.getHeightPercent() / 100.0;
		sizeZ = getWidth() * view.getDepthPercent() / 100.0 * (1 + view.getGapDepth() / 100.0) * getRowCount();

		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
		double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		Point3D corner = new Point3D();
		for (int i = 0; i < 8; i++) {
			corner.set((i & 1) == 0 ? -sizeX / 2 : sizeX / 2, (i & 2) == 0 ? -sizeY / 2 : sizeY / 2,
					(i & 4) == 0 ? -sizeZ / 2 : sizeZ / 2);
			project(corner);
			minX = Math.min(minX, corner.getScreenX());
			maxX = Math.max(maxX, corner.getScreenX());
			minY = Math.min(minY, corner.getScreenY());
			maxY = Math.max(maxY, corner.getScreenY());
		}
		double spanX = maxX - minX;
		double spanY = maxY - minY;
		scale = Math.min(spanX > 0 ? width / spanX : 1.0, spanY > 0 ? height / spanY : 1.0);
		// The middle of the turned box goes to the middle of the plot area.
		baseX = plot.x + width / 2.0 - (minX + maxX) / 2 * scale;
		baseY = plot.y + height / 2.0 + (minY + maxY) / 2 * scale;
	}

	/**
	 * The bars of the chart, one row a series and one column a category, each laid out for this
	 * host: series i is stack group i, and its value of category j is the bar's value.
	 */
	public ShapeBase[][] getGrid() {
		double[][] table = control.getNumericTable();
		int rows = table == null ? 0 : table.length;
		int columns = 0;
		for (int i = 0; i < rows; i++) {
			if (table[i] != null) {
				columns = Math.max(columns, table[i].length);
			}
		}
		ShapeBase[][] grid = new ShapeBase[rows][columns];
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < columns; j++) {
				SolidShape bar = new SolidShape();
				bar.host = this;
				bar.itemIndex = i;
				bar.group = i;
				bar.subIndex = j;
				bar.value = table[i] != null && j < table[i].length ? table[i][j] : 0.0;
				bar.prepare();
				grid[i][j] = bar;
			}
		}
		return grid;
	}

	/**
	 * The value of category column of series row in the chart's data; NaN where the data holds
	 * none there.
	 */
	public double getValue(int column, int row) {
		double[][] table = control.getNumericTable();
		if (table == null || row < 0 || row >= table.length || table[row] == null || column < 0
				|| column >= table[row].length) {
			return Double.NaN;
		}
		return table[row][column];
	}

	/** Forgets the chart; the host is not used after this. */
	public void dispose() {
		handles.clear();
		control = null;
	}

	/** The number of series rows along the depth: each series has its own row in layout 6. */
	private int getRowCount() {
		if (control.getOriginY() == 6) {
			return Math.max(1, CommonKit.getSeriesCount(control.document, control.chartIndex));
		}
		return 1;
	}

	private int getCategoryCount() {
		return Math.max(1, control.getItemCount());
	}

	/**
	 * Sets the screen position of p to where the turned and tilted view shows it, in model units.
	 * Without right angle axes the perspective (in degrees of view) draws far points smaller.
	 */
	public void project(Point3D p) {
		View3DSettings view = getView();
		double rotation = Math.toRadians(view.getRotation());
		double elevation = Math.toRadians(view.getElevation());
		double x = p.getX() * Math.cos(rotation) + p.getZ() * Math.sin(rotation);
		double z = p.getZ() * Math.cos(rotation) - p.getX() * Math.sin(rotation);
		double y = p.getY() * Math.cos(elevation) + z * Math.sin(elevation);
		double depth = getDistance(p);
		double eye = getEyeDistance();
		if (eye > 0) {
			double factor = eye / (eye + depth);
			x *= factor;
			y *= factor;
		}
		p.setScreen(x, y);
	}

	/**
	 * How far in front of the middle of the box the eye stands, in model units: the farther the
	 * narrower the perspective (in degrees of view); 0 where the view has right angle axes or no
	 * perspective, and everything is drawn at one size.
	 */
	public double getEyeDistance() {
		View3DSettings view = getView();
		int perspective = Math.min(view.getPerspective(), 120);
		if (view.isRightAngleAxes() || perspective <= 0) {
			return 0.0;
		}
		double diagonal = Math.sqrt(sizeX * sizeX + sizeY * sizeY + sizeZ * sizeZ);
		return diagonal / Math.tan(Math.toRadians(perspective) / 2) + diagonal / 2;
	}

	/** How far behind the middle of the box the turned and tilted view sees p, in model units. */
	public double getDistance(Point3D p) {
		View3DSettings view = getView();
		double rotation = Math.toRadians(view.getRotation());
		double elevation = Math.toRadians(view.getElevation());
		double z = p.getZ() * Math.cos(rotation) - p.getX() * Math.sin(rotation);
		return z * Math.cos(elevation) - p.getY() * Math.sin(elevation);
	}

	/** The screen x of the model origin, in pixels. */
	public double getBaseX() {
		return baseX;
	}

	/** The screen y of the model origin, in pixels. */
	public double getBaseY() {
		return baseY;
	}

	/** Pixels for one model unit. */
	public double getScale() {
		return scale;
	}

	public double getSizeX() {
		return sizeX;
	}

	public double getSizeY() {
		return sizeY;
	}

	public double getSizeZ() {
		return sizeZ;
	}

	/** The slot of one category across the box (x). */
	public double getWidth() {
		return sizeX / getCategoryCount();
	}

	/** The slot of one category up the box (y), where the bars lie along the x axis. */
	public double getDepth() {
		return sizeY / getCategoryCount();
	}

	/** The slot of one series row along the depth of the box (z). */
	public double getRowDepth() {
		return sizeZ / getRowCount();
	}

	/**
	 * The place of a value on the value axis, in y units of the box: the axis minimum at the
	 * bottom (-sizeY / 2), its maximum at the top, the other way round on a reversed axis; values
	 * outside the axis stay on its ends.
	 */
	public double scaleX(double value) {
		AxisDescriptor axis = control.getAuxHandles().getAxis(0);
		if (axis == null) {
			return -sizeY / 2;
		}
		double min = Math.min(axis.getMinValue(), axis.getMaxValue());
		double max = Math.max(axis.getMinValue(), axis.getMaxValue());
		double t = max > min ? (Math.max(min, Math.min(max, value)) - min) / (max - min) : 0.0;
		if (axis.isReversed()) {
			t = 1.0 - t;
		}
		return -sizeY / 2 + t * sizeY;
	}

	/**
	 * The two ends of a stacked value on the value axis, in y units: [0] where it starts (the
	 * sum of the values of the same sign stacked below it, in groups 0 to group - 1, of category
	 * subIndex) and [1] where it ends. Layout 5 stacks to 100 percent of the category's total.
	 */
	public double[] projectValue(double value, int group, int subIndex) {
		double[][] table = control.getNumericTable();
		double below = 0.0;
		double total = 0.0;
		int count = table == null ? 0 : table.length;
		for (int i = 0; i < count; i++) {
			double[] values = table[i];
			if (values == null || subIndex < 0 || subIndex >= values.length) {
				continue;
			}
			double v = values[subIndex];
			total += Math.abs(v);
			if (i < group && (v < 0) == (value < 0)) {
				below += v;
			}
		}
		double end = below + value;
		if (control.getOriginY() == 5 && total > 0) {
			below = below * 100.0 / total;
			end = end * 100.0 / total;
		}
		return new double[] { scaleX(below), scaleX(end) };
	}

	/** Marks that the host draws the handle of one end (0 base, 1 value) of a stack group. */
	public void setHandle(int group, int end) {
		handles.set(group * 2 + end);
	}
}
