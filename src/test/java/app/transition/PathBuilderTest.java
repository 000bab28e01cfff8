/*
 * Tests the transition PathBuilder. It checks the random index permutation, mosaic tiles that
 * cover the bounds with no gaps or overlaps, and carried tiles that only grow until the last one
 * covers everything. Coverage is measured by testing pixel centres against each path.
 */
package app.transition;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.awt.geom.GeneralPath;

import org.junit.jupiter.api.Test;

/** The mosaic slide transitions: strips that together reveal the whole slide. */
class PathBuilderTest {

	/** Counts, for each sample pixel centre of the bounds, how many paths hold it. */
	private static int[] coverage(GeneralPath[] paths, Rectangle b) {
		// Samples at pixel centres, the +0.5 below, so no sample falls on a tile edge where
		// contains could go either way.
		int[] hits = new int[b.width * b.height];
		for (int y = 0; y < b.height; y++) {
			for (int x = 0; x < b.width; x++) {
				for (GeneralPath p : paths) {
					if (p.contains(b.x + x + 0.5, b.y + y + 0.5)) {
						hits[y * b.width + x]++;
					}
				}
			}
		}
		return hits;
	}

	@Test
	void randomPermutationHoldsEveryIndexOnce() {
		// Sorting the permutation must give exactly 0 to 49, so each index appears once.
		int[] p = new PathBuilder(10, 10).randomPermutation(50);
		int[] sorted = p.clone();
		java.util.Arrays.sort(sorted);
		for (int i = 0; i < 50; i++) {
			assertEquals(i, sorted[i]);
		}
	}

	@Test
	void columnAndRowMosaicsTileTheSlideOnce() {
		Rectangle b = new Rectangle(10, 20, 100, 80);
		// Types 5 and 10 each build six tiles, and every sample must fall in exactly one tile.
		for (int type : new int[] { 5, 10 }) {
			GeneralPath[] tiles = new PathBuilder(100, 80).buildTiles(type, 6, b);
			assertEquals(6, tiles.length);
			for (int hits : coverage(tiles, b)) {
				assertEquals(1, hits, "type " + type);
			}
		}
		// Null bounds give null rather than tiles.
		assertNull(new PathBuilder(100, 80).buildTiles(5, 6, null));
	}

	@Test
	void carriedTilesOnlyGrowAndEndCoveringAll() {
		Rectangle b = new Rectangle(0, 0, 100, 80);
		// Each step must cover at least every sample the previous step did, and the last step must
		// cover each sample exactly once.
		GeneralPath[] steps = new PathBuilder(100, 80).buildCarriedTiles(5, 5, b);
		int[] last = null;
		for (GeneralPath step : steps) {
			int[] now = coverage(new GeneralPath[] { step }, b);
			if (last != null) {
				for (int i = 0; i < now.length; i++) {
					assertTrue(now[i] >= last[i]);
				}
			}
			last = now;
		}
		for (int hits : last) {
			assertEquals(1, hits);
		}
	}
}
