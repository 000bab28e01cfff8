package app.chart.surface;

/**
 * Where a part of a three-dimensional chart stands in the plot box of its host, in model units,
 * and the scale it is drawn at. A wall stands at the middle of the box. A bar stands at the middle
 * of its category slot and series row, with its value end on the value axis; where the bars lie
 * along the x axis (see {@link #isAcross(ChartHost)}) the category runs up the box and the value
 * across it, in x units.
 */
public class Sizes {

	private final double x;
	private final double y;
	private final double z;
	private final double scale;
	private final double depth;

	/** The middle of the box of host. */
	public Sizes(ChartHost host) {
		this.x = 0.0;
		this.y = 0.0;
		this.z = 0.0;
		this.scale = host.getScale();
		this.depth = host.getEyeDistance();
	}

	/**
	 * The place of a bar: category slot subIndex, series row row (counted from the front), and
	 * the value end of value stacked on group (0 for the first of a stack).
	 */
	public Sizes(ChartHost host, int subIndex, int row, int group, double value) {
		double end = group > 0 ? host.projectValue(value, group, subIndex)[1] : host.scaleX(value);
		double slot;
		if (isAcross(host)) {
			slot = -host.getSizeY() / 2 + (subIndex + 0.5) * host.getDepth();
			this.x = end * host.getSizeX() / host.getSizeY();
			this.y = slot;
		} else {
			slot = -host.getSizeX() / 2 + (subIndex + 0.5) * host.getWidth();
			this.x = slot;
			this.y = end;
		}
		this.z = -host.getSizeZ() / 2 + (row + 0.5) * host.getRowDepth();
		this.scale = host.getScale();
		this.depth = host.getEyeDistance();
	}

	/**
	 * Whether the bars of host lie along the x axis: every layout but 6 and, for chart type 0,
	 * layouts 3 to 5.
	 */
	public static boolean isAcross(ChartHost host) {
		int type = host.getControl().getOriginX();
		int layout = host.getControl().getOriginY();
		return !(layout == 6 || (layout >= 3 && layout <= 5 && type == 0));
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}

	public double getScale() {
		return scale;
	}

	/** How far in front of the middle of the box the eye stands (0 without perspective). */
	public double getDepth() {
		return depth;
	}
}
