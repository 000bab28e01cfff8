package emo.graphics.wordart;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;

import org.junit.jupiter.api.Test;

/** WordArt outline subdivision: lines are split at each step of the kind and turned into quads. */
class PathSubdividerTest {

	@Test
	void lineIsSplitIntoQuadsAtEveryStep() {
		// kind 2 steps at fs / 3: x = 10 and 20 lie strictly inside the line, x = 30 is its end
		GeneralPath path = PathSubdivider.subdivideByKind(new Line2D.Float(0, 0, 30, 60), 2, 30);
		float[] c = new float[6];
		PathIterator it = path.getPathIterator(null);
		assertEquals(PathIterator.SEG_MOVETO, it.currentSegment(c));
		assertArrayEquals(new float[] { 0, 0 }, new float[] { c[0], c[1] });
		float[][] expected = { { 5, 10, 10, 20 }, { 15, 30, 20, 40 }, { 25, 50, 30, 60 } };
		for (float[] quad : expected) {
			it.next();
			assertEquals(PathIterator.SEG_QUADTO, it.currentSegment(c));
			assertArrayEquals(quad, new float[] { c[0], c[1], c[2], c[3] }, 1e-4f);
		}
		it.next();
		assertTrue(it.isDone());
	}
}
