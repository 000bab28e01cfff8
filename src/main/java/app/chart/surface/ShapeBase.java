package app.chart.surface;

import java.awt.Graphics;
import java.awt.Point;
import java.util.Arrays;
import java.util.Comparator;

/**
 * One solid part of a three-dimensional chart (a bar of one value): two rows of corners, row 0 at
 * the base end and row 1 at the value end, and the faces between them, faces 0-3 the sides and 4
 * and 5 the base and value caps. {@link #prepare()} lays it out for its host: the place and scale
 * ({@link #loadParams()}), the corners ({@link #layoutCorners()}), which corners make which face
 * ({@link #buildFaces()}), their projection on screen ({@link #refreshLayout()}) and the order of
 * the sides from back to front ({@link #sortFaces()}).
 */
public abstract class ShapeBase {

	protected ChartHost host;
	/** Where the part stands in the box of the host. */
	protected Sizes sizes;
	/** Pixels for one model unit. */
	protected double scale;
	protected Point3D[][] corners;
	protected Face[] faces;
	/** The corners of each face, in the order of {@link #faces}. */
	private Point3D[][] outlines;

	/** The series of the value. */
	protected int itemIndex;
	/** The category of the value. */
	protected int subIndex;
	/** The place of the series in its stack (0 for the first). */
	protected int group;
	/** The point whose colour the part takes where colours vary by point, else -1. */
	protected int pointIndex = -1;
	protected int fillIndex;
	protected int lineIndex;
	protected double value;

	/** The series of the value: its row in the chart's data. */
	public int getRow() {
		return itemIndex;
	}

	/** The category of the value: its column in the chart's data. */
	public int getColumn() {
		return subIndex;
	}

	/** The category and the series of the value, in that order: {column, row}. */
	public int[] getIndices() {
		return new int[] {subIndex, itemIndex};
	}

	/** Lays the part out for the host as it stands; see the class comment for the steps. */
	public abstract void prepare();

	/** Sets the corners in model space. */
	protected abstract void layoutCorners();

	/** Paints the faces of the part, zoomed by unitX and unitY. */
	public abstract void paint(Graphics g, boolean hit, int silent, float unitX, float unitY);

	/**
	 * Paints one layer of the part: layer 0 the faces behind, 1 the side strips, any other the faces
	 * in front. The host paints layer 0 of every part, then 1, then 2, so nearer faces cover farther
	 * ones. A part that is not split into layers paints all its faces with layer 0.
	 */
	public void paintPart(Graphics g, boolean hit, int silent, float unitX, float unitY, int layer) {
		if (layer == 0) {
			paint(g, hit, silent, unitX, unitY);
		}
	}

	/** Paints the selection handles of the part, zoomed by unitX and unitY. */
	public abstract void paintSelection(Graphics g, float unitX, float unitY);

	/** Where the data label of the part goes on screen: the middle of a side face. */
	public abstract Point getSidePoint(boolean needCheck);

	/** The middle of all the corners, in model space and on screen (in model units). */
	public Point3D getCenter() {
		double x = 0, y = 0, z = 0, sx = 0, sy = 0;
		int n = 0;
		for (Point3D[] row : corners) {
			for (Point3D corner : row) {
				x += corner.getX();
				y += corner.getY();
				z += corner.getZ();
				sx += corner.getScreenX();
				sy += corner.getScreenY();
				n++;
			}
		}
		Point3D center = new Point3D(x / n, y / n, z / n);
		center.setScreen(sx / n, sy / n);
		return center;
	}

	/** The middle of the value end (the last row of corners), in model space and in pixels on screen. */
	public Point3D getLabelAnchor() {
		Point3D[] end = corners[corners.length - 1];
		double x = 0, y = 0, z = 0, sx = 0, sy = 0;
		for (Point3D corner : end) {
			x += corner.getX();
			y += corner.getY();
			z += corner.getZ();
			sx += corner.getScreenX();
			sy += corner.getScreenY();
		}
		int n = end.length;
		Point3D anchor = new Point3D(x / n, y / n, z / n);
		anchor.setScreen(sx / n * scale + host.getBaseX(), host.getBaseY() - sy / n * scale);
		return anchor;
	}

	/**
	 * Reads where the part stands: its category slot, its series row (each series has its own
	 * row in layout 6), the value end of its value on its stack, and the scale of the host.
	 */
	protected void loadParams() {
		int row = host.getControl().getOriginY() == 6 ? group : 0;
		sizes = new Sizes(host, subIndex, row, group, value);
		scale = sizes.getScale();
	}

	/**
	 * Says which corners make which face: side j runs from corner j to corner j + 1 of the base
	 * row and back along the value row; the caps are the two rows themselves.
	 */
	protected void buildFaces() {
		outlines = new Point3D[6][];
		for (int j = 0; j < 4; j++) {
			int next = (j + 1) % 4;
			outlines[j] = new Point3D[] { corners[0][j], corners[0][next], corners[1][next], corners[1][j] };
		}
		outlines[4] = corners[0];
		outlines[5] = corners[1];
	}

	/** Sets the screen position of every corner to where the host's view shows it. */
	protected void transformPoints() {
		for (Point3D[] row : corners) {
			for (Point3D corner : row) {
				host.project(corner);
			}
		}
	}

	/** Projects the corners on screen and draws the faces out from them. */
	protected void refreshLayout() {
		transformPoints();
		faces = new Face[outlines.length];
		for (int i = 0; i < outlines.length; i++) {
			faces[i] = new Face(outlines[i], host.getBaseX(), host.getBaseY(), scale);
		}
	}

	/** Orders the four sides from the farthest to the nearest, so the near ones paint over. */
	protected void sortFaces() {
		Arrays.sort(faces, 0, 4, Comparator.comparingDouble(
				(Face face) -> host.getDistance(face.getCenter())).reversed());
	}

	/**
	 * Whether an end of the part (false the base end, true the value end) is an outer end of its
	 * stack: no value of the same sign of its category stands below it (base end) or above it
	 * (value end).
	 */
	protected boolean checkLabel(boolean valueEnd) {
		double[][] table = host.getControl().getNumericTable();
		if (table == null) {
			return true;
		}
		int from = valueEnd ? group + 1 : 0;
		int to = valueEnd ? table.length : Math.min(group, table.length);
		for (int i = from; i < to; i++) {
			double[] values = table[i];
			if (values != null && subIndex >= 0 && subIndex < values.length && values[subIndex] != 0
					&& (values[subIndex] < 0) == (value < 0)) {
				return false;
			}
		}
		return true;
	}
}
