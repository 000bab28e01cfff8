package app.shape.edit;

/**
 * Raises path segments to cubic form, so that a path can be kept as runs of cubic segments.
 */
public class CurveConverter {

	/**
	 * Rewrites the segment that starts at (x0, y0) as a cubic, in place. For a line (segType 1),
	 * point holds its end in [0, 1]; for a quadratic (segType 3), its control point in [0, 1] and
	 * its end in [2, 3]. Afterwards point holds the two cubic control points in [0..3] and the end
	 * in [4, 5]. Other segment types are left as they are.
	 */
	public static void pendingList(int segType, float x0, float y0, float[] point) {
		if (segType == 1) {
			float x1 = point[0];
			float y1 = point[1];
			point[0] = x0 + (x1 - x0) / 3f;
			point[1] = y0 + (y1 - y0) / 3f;
			point[2] = x0 + (x1 - x0) * 2f / 3f;
			point[3] = y0 + (y1 - y0) * 2f / 3f;
			point[4] = x1;
			point[5] = y1;
		} else if (segType == 3) {
			float qx = point[0];
			float qy = point[1];
			float x1 = point[2];
			float y1 = point[3];
			point[0] = x0 + (qx - x0) * 2f / 3f;
			point[1] = y0 + (qy - y0) * 2f / 3f;
			point[2] = x1 + (qx - x1) * 2f / 3f;
			point[3] = y1 + (qy - y1) * 2f / 3f;
			point[4] = x1;
			point[5] = y1;
		}
	}
}
