package app.shape.edit;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Warping a picture onto a shape: the grid over the four corners and each triangle's affine map. */
class MeshBuilderTest {

	@Test
	void affineMapThroughThreePointPairs() {
		// u = 2x + y + 10, v = -x + 3y + 20, points ordered as ImageWarper passes them
		double[][] p = { { 1, 0 }, { 0, 1 }, { 0, 0 } };
		double[][] in = new double[3][];
		for (int i = 0; i < 3; i++) {
			double x = p[i][0];
			double y = p[i][1];
			in[i] = new double[] { x, y, 2 * x + y + 10, -x + 3 * y + 20 };
		}
		double[] k = MeshBuilder.solveAffine(in[0], in[1], in[2]);
		assertArrayEquals(new double[] { 2, 1, 10, -1, 3, 20 }, k, 1e-9);
	}

	@Test
	void affineMapOfAWarpedCell() {
		double[] a = { 10, 0, 55, 7 };
		double[] b = { 0, 10, 40, 31 };
		double[] c = { 0, 0, 37, 12 };
		double[] k = MeshBuilder.solveAffine(a, b, c);
		for (double[] pt : new double[][] { a, b, c }) {
			assertEquals(pt[2], k[0] * pt[0] + k[1] * pt[1] + k[2], 1e-9);
			assertEquals(pt[3], k[3] * pt[0] + k[4] * pt[1] + k[5], 1e-9);
		}
	}

	@Test
	void meshSplitsTheQuadEvenly() {
		MeshGrid grid = new MeshBuilder().buildMesh(10, new float[] { 0, 0 }, new float[] { 100, 0 },
				new float[] { 100, 50 }, new float[] { 0, 50 });
		assertEquals(11, grid.getSide());
		int[] pts = grid.getPoints();
		assertEquals(11 * 11 * 2, pts.length);
		// point (x=3, y=4) of the grid
		int i = 2 * (4 * 11 + 3);
		assertEquals(30, pts[i]);
		assertEquals(20, pts[i + 1]);
		assertEquals(100, pts[2 * 120]);
		assertEquals(50, pts[2 * 120 + 1]);
	}
}
