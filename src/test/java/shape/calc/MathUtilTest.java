/*
 * Checks MathUtil's hyperbolic, reciprocal-trigonometric and logarithm helpers against
 * java.lang.Math, its trimming of number text to a number of decimals, and FloatStack's push,
 * peek, set and pop order. The inverse functions are tested by round trips at x = 0.7.
 */
package shape.calc;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Plotting a function graph: the math functions it offers, axis number text, and the value stack. */
class MathUtilTest {

	@Test
	void hyperbolicAndReciprocalFunctions() {
		double x = 0.7;
		assertEquals(Math.sinh(x), MathUtil.sinh(x), 1e-12);
		assertEquals(Math.cosh(x), MathUtil.cosh(x), 1e-12);
		assertEquals(Math.tanh(x), MathUtil.tanh(x), 1e-12);
		assertEquals(1 / Math.tanh(x), MathUtil.coth(x), 1e-12);
		assertEquals(1 / Math.cosh(x), MathUtil.sech(x), 1e-12);
		assertEquals(1 / Math.sinh(x), MathUtil.csch(x), 1e-12);
		assertEquals(x, MathUtil.asinh(Math.sinh(x)), 1e-12);
		assertEquals(x + 1, MathUtil.acosh(Math.cosh(x + 1)), 1e-12);
		assertEquals(x, MathUtil.atanh(Math.tanh(x)), 1e-12);
		assertEquals(1 / Math.tan(x), MathUtil.cot(x), 1e-12);
		assertEquals(x, MathUtil.arccot(1 / Math.tan(x)), 1e-12);
		assertEquals(x, MathUtil.arcsec(1 / Math.cos(x)), 1e-12);
		assertEquals(x, MathUtil.arccsc(1 / Math.sin(x)), 1e-12);
		assertEquals(3, MathUtil.log10(1000), 1e-12);
		assertEquals(3, MathUtil.logBase(2, 8), 1e-12);
		assertEquals(1, MathUtil.log2(Math.E), 1e-12, "log2 is the natural logarithm (its comment says so)");
	}

	@Test
	void trimTrailingZerosCutsToThePrecision() {
		assertEquals("1.23", MathUtil.trimTrailingZeros("1.2300", 2));
		// All decimals are zero, so the point goes too.
		assertEquals("5", MathUtil.trimTrailingZeros("5.000", 2));
		// "1.236" becomes "1.23", not "1.24": digits past the precision are cut, not rounded.
		assertEquals("1.23", MathUtil.trimTrailingZeros("1.236", 2));
		// Text with no decimal point keeps its trailing zero.
		assertEquals("120", MathUtil.trimTrailingZeros("120", 2));
		// The precision allows three decimals, yet the trailing zero of "0.50" is still dropped.
		assertEquals("0.5", MathUtil.trimTrailingZeros("0.50", 3));
	}

	@Test
	void floatStackGrowsAndPopsInOrder() {
		// Room for 2 values, yet ten are pushed, so the stack is expected to grow.
		FloatStack s = new FloatStack(2);
		s.reset();
		for (int i = 0; i < 10; i++) {
			s.push(i);
		}
		// getTop is the index of the top value: 9 after ten pushes, and −1 once empty.
		assertEquals(9, s.getTop());
		// peekBelow(1) reads the value one under the top without removing it.
		assertEquals(8f, s.peekBelow(1));
		// setTop replaces the top value in place, so the pops give 42 and then 8 down to 0.
		s.setTop(42f);
		assertEquals(42f, s.pop());
		for (int i = 8; i >= 0; i--) {
			assertEquals(i, s.pop());
		}
		assertEquals(-1, s.getTop());
	}
}
