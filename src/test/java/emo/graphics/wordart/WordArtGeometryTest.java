/*
 * Checks WordArtGeometry's static helpers against hand-worked values: angles from coordinates,
 * points on circles and ellipses cut to whole pixels, ellipse perimeters and arc lengths, and the
 * mapping of an angle on an ellipse to a polar angle. Each assertion calls one helper with fixed
 * inputs, so the tests share no state.
 */
package emo.graphics.wordart;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;

import org.junit.jupiter.api.Test;

/** Geometry for laying WordArt text along circles and ellipses. */
class WordArtGeometryTest {

	@Test
	void anglesCoverAllFourQuadrants() {
		assertEquals(Math.PI / 4, WordArtGeometry.angleOf(1, 1), 1e-12);
		assertEquals(3 * Math.PI / 4, WordArtGeometry.angleOf(-1, 1), 1e-12);
		// A third-quadrant direction gives 5π/4 rather than a negative angle, so angles are
		// expected in the range 0 to 2π.
		assertEquals(5 * Math.PI / 4, WordArtGeometry.angleOf(-1, -1), 1e-12);
		assertEquals(7 * Math.PI / 4, WordArtGeometry.angleOf(1, -1), 1e-12);
		assertEquals(Math.PI / 2, WordArtGeometry.angleOf(0, 5), 1e-12);
		// From (3, 2) to (1, 2) points straight along negative x, which is half a turn.
		assertEquals(Math.PI, WordArtGeometry.angleBetweenCoords(3, 2, 1, 2), 1e-12);
		assertEquals(0, WordArtGeometry.angleBetweenPoints(new Point(1, 1), new Point(4, 1)), 1e-12);
	}

	@Test
	void polarPointsAreTruncatedToWholePixels() {
		// Sine adds to y: 20 + 5·sin(π/2) gives 25, and 10 + 5·cos(π/2), a tiny positive value,
		// still gives 10.
		Point p = WordArtGeometry.polarOffsetPoint(10, 20, 5, Math.PI / 2);
		assertEquals(new Point(10, 25), new Point(p));
		// 10·cos(π/3) = 5 and 10·sin(π/3) ≈ 8.66, which is cut down to 8 rather than rounded to 9.
		p = WordArtGeometry.offsetPolarPoint(new Point(0, 0), 10, Math.PI / 3);
		assertEquals(new Point(5, 8), new Point(p));
		// The ellipse fills a 100 by 50 box with its centre at (50, 25), so angle 0 is the right
		// edge and π/2 is the edge at y = 50.
		assertEquals(new Point(100, 25), WordArtGeometry.boundedEllipsePoint(100, 50, 0));
		assertEquals(new Point(50, 50), WordArtGeometry.boundedEllipsePoint(100, 50, Math.PI / 2));
	}

	@Test
	void lengthsOfEllipsesAndArcs() {
		assertEquals(2 * Math.PI, WordArtGeometry.ellipsePerimeter(1, 1), 1e-9);
		// Ramanujan's approximation for a = 2, b = 1
		assertEquals(9.6884, WordArtGeometry.ellipsePerimeter(2, 1), 1e-3);
		// a full turn of a 100 by 100 box is a circle of diameter 100
		assertEquals(Math.PI * 100, WordArtGeometry.arcLength(100, 100, 0, 2 * Math.PI), 0.5);
		// Half a turn gives half the circumference, 50π; the tolerance of half a unit allows an
		// approximate length.
		assertEquals(Math.PI * 50, WordArtGeometry.arcLength(100, 100, 0, Math.PI), 0.5);
		assertEquals(40, WordArtGeometry.ellipseY(50, 40, 0), 1e-12);
		assertEquals(0, WordArtGeometry.ellipseY(50, 40, 80), 1e-12, "x is clamped to the radius");
		// 50·√(1 − (32/40)²) = 50·0.6 = 30.
		assertEquals(30, WordArtGeometry.ellipseX(50, 40, 32), 1e-9);
	}

	@Test
	void polarAnglesOnAnEllipse() {
		assertEquals(45, WordArtGeometry.ellipseAngle(1, 1, 45), 1e-9, "a circle keeps the angle");
		assertEquals(330, WordArtGeometry.toPolarAngle(1, 1, 330), 1e-9);
		// At 90 degrees the tangent is infinite, yet the result is expected to be exactly 90.
		assertEquals(90, WordArtGeometry.toPolarAngle(2, 1, 90), 0);
		double a = WordArtGeometry.toPolarAngle(2, 1, 45);
		// tan θ = (1/2)·tan 45° = 0.5, so the polar angle is atan(0.5), about 26.57 degrees.
		assertEquals(Math.toDegrees(Math.atan(0.5)), a, 1e-9);
		// 225 degrees stays in the third quadrant: 180 plus the same 26.57 degrees.
		assertEquals(180 + Math.toDegrees(Math.atan(0.5)), WordArtGeometry.toPolarAngle(2, 1, 225), 1e-9);
	}
}
