/*
 * Checks how ChartStyle sorts its border lines into a preset kind, and which lines each mode lets
 * it hold. The assertion messages name kind 0 as none, 1 as box, 2 as grid and 4 as custom, while
 * kind 3 covers the line types 8 and 9 on all sides. Mode 1 takes no inner or diagonal lines, and
 * mode 2 and above can. Each test builds a style with box, changes some lines or flags, and then
 * reads getKind or a line getter.
 */
package app.chart.style2;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;

import org.junit.jupiter.api.Test;

/** The border model of the format dialogs: which preset a set of lines shows, and which lines a mode holds. */
class ChartStyleTest {

	/**
	 * Left and right get one line type and top and bottom another, all in colour c at width 1. The
	 * mode is set before any line, because the inner and diagonal tests show that the mode decides
	 * which lines are kept.
	 */
	private static ChartStyle box(int mode, int leftRight, int topBottom, Color c) {
		ChartStyle s = new ChartStyle();
		s.setMode(mode);
		s.setLeftLine(new BorderLine(leftRight, c, 1f));
		s.setRightLine(new BorderLine(leftRight, c, 1f));
		s.setTopLine(new BorderLine(topBottom, c, 1f));
		s.setBottomLine(new BorderLine(topBottom, c, 1f));
		return s;
	}

	@Test
	void presetKindOfTheOuterLines() {
		ChartStyle none = new ChartStyle();
		none.setMode(1);
		assertEquals(0, none.getKind(), "no lines: preset none");

		ChartStyle s = box(1, 1, 1, Color.BLACK);
		assertEquals(1, s.getKind(), "four equal sides: box");
		// computeKind agrees with getKind here, so either can be used to check the preset.
		assertEquals(1, s.computeKind());
		s.setBlockGrid(true);
		// The same four sides give kind 2 instead of 1 once the block-grid flag is set.
		assertEquals(2, s.getKind(), "four equal sides over a block: grid");

		// With type 8 on all four sides the kind is 3, but type 8 on the sides with type 9 on top
		// and bottom falls back to box, kind 1.
		assertEquals(3, box(1, 8, 8, Color.BLACK).getKind(), "one type of a mirrored pair on all sides");
		assertEquals(1, box(1, 8, 9, Color.BLACK).getKind(), "a mirrored pair, sides against top and bottom");

		ChartStyle mixed = box(1, 1, 1, Color.BLACK);
		// One red side among black ones is enough to make the kind custom.
		mixed.setTopLine(new BorderLine(1, Color.RED, 1f));
		assertEquals(4, mixed.getKind(), "a side of another colour: custom");
		// The preset-none flag overrides any lines that are present and reports kind 0.
		mixed.setPresetNone(true);
		assertEquals(0, mixed.getKind(), "preset none wins");
	}

	@Test
	void innerLinesAndDiagonalsFollowTheMode() {
		ChartStyle s = box(2, 1, 1, Color.BLACK);
		BorderLine inner = new BorderLine(1, Color.BLACK, 1f);
		s.setFirstInnerLine(inner);
		// In mode 2 an inner line is dropped until the both-inner flag is set, so this first call
		// stores nothing.
		assertNull(s.getFirstInnerLine(), "a range without inner flags takes no inner line");
		s.setRangeBothInner(true);
		s.setFirstInnerLine(inner);
		s.setSecondInnerLine(inner);
		// The stored inner line is checked with sameAs rather than with identity.
		assertTrue(inner.sameAs(s.getFirstInnerLine()));
		assertEquals(2, s.getKind(), "inner lines equal to the sides: grid");

		// Inner lines of type 0, red and at width 0.5, differ from the black sides, so the kind
		// becomes custom.
		s.setFirstInnerLine(new BorderLine(0, Color.RED, 0.5f));
		s.setSecondInnerLine(new BorderLine(0, Color.RED, 0.5f));
		assertEquals(4, s.getKind(), "inner lines of another colour: custom");

		ChartStyle one = box(1, 1, 1, Color.BLACK);
		one.setFirstDiagonalLine(new BorderLine(1, Color.BLACK, 1f));
		// In mode 1 the diagonal setter keeps nothing, so the mode has to change before a diagonal
		// can be set.
		assertNull(one.getFirstDiagonalLine(), "a single cell has no diagonal before mode 2");
		one.setMode(2);
		one.setFirstDiagonalLine(new BorderLine(1, Color.BLACK, 1f));
		assertEquals(1, one.getFirstDiagonalType());
		assertEquals(4, one.getKind(), "any diagonal: custom");
		one.setMode(1);
		// Going back to mode 1 makes the diagonal type read -1, and the message says the line
		// stays stored.
		assertEquals(-1, one.getFirstDiagonalType(), "mode 1 hides the stored diagonal");
	}

	@Test
	void thinInnerLinesOverAThickPresetAreKindThree() {
		ChartStyle s = box(3, 8, 9, Color.BLACK);
		s.setFirstInnerLine(new BorderLine(0, Color.BLACK, 0.5f));
		s.setSecondInnerLine(new BorderLine(0, Color.BLACK, 0.5f));
		// In mode 3 with sides of types 8 and 9, black type-0 inner lines at width 0.5 leave the
		// kind at 3.
		assertEquals(3, s.getKind());
	}

	@Test
	void firstLineIndexAndClear() {
		ChartStyle s = new ChartStyle();
		s.setMode(1);
		// With no lines the index is -1. The indices are left 0, right 1 and top 2, and they are
		// searched as left, then top, then right, so right plus top gives 2.
		assertEquals(-1, s.getFirstLineIndex());
		s.setRightLine(new BorderLine(1, Color.BLACK, 1f));
		assertEquals(1, s.getFirstLineIndex(), "right is 1");
		s.setTopLine(new BorderLine(1, Color.BLACK, 1f));
		assertEquals(2, s.getFirstLineIndex(), "top is looked at before right");
		s.setLeftDefault(true);
		// setLeftDefault makes the left line the shared DEFAULT_STYLE instance, which then counts
		// as a line at index 0.
		assertSame(ChartStyle.DEFAULT_STYLE, s.getLeftLine());
		assertEquals(0, s.getFirstLineIndex());

		s.setLeftDefault(false);
		s.setMode(1);
		assertFalse(s.isTopTypeModified());
		s.clearLines();
		assertEquals(-1, s.getFirstLineIndex());
		// clearLines removes every side, so the index goes back to -1, and it also sets the
		// top-type-modified flag.
		assertTrue(s.isTopTypeModified(), "clearing counts as a change");
	}
}
