package app.shape.edit;

/**
 * Tells the kind of a cubic path segment, in the segment codes that PathStyler stores: 1 for a
 * straight segment, 3 for a curve.
 */
public class SegmentClassifier {

	/** How far a control point may lie from the chord for the segment to count as straight. */
	private static final float TOLERANCE = 0.01f;

	/**
	 * Classifies the cubic whose control points are in point[0..3] and whose end is in [4, 5].
	 * The start is not part of point, so the segment is straight when both control points lie on
	 * the line from the first control point to the end.
	 */
	public static int classifySegment(float[] point) {
		float dx = point[4] - point[0];
		float dy = point[5] - point[1];
		double length = Math.sqrt(dx * dx + dy * dy);
		if (length < TOLERANCE) {
			double cx = point[2] - point[0];
			double cy = point[3] - point[1];
			return Math.sqrt(cx * cx + cy * cy) < TOLERANCE ? 1 : 3;
		}
		double distance = Math.abs((point[2] - point[0]) * dy - (point[3] - point[1]) * dx) / length;
		return distance < TOLERANCE ? 1 : 3;
	}
}
