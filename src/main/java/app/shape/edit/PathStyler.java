/*
 * Turns an AWT Shape into a filled outline that draws a styled stroke of it. buildStrokePath
 * splits the shape into subpaths with splitShapeIntoSubpaths and turns each subpath into float[8]
 * cubic segments with extractSegments. buildSegments then optionally cuts those segments into
 * dashes with dashSegments, and buildSubpath offsets each piece to both sides with
 * buildOffsetCurves. buildOutline stitches the offsets together with joins, caps and end pieces.
 * Offset sides are arrays made of a start point followed by six floats per cubic. The static
 * tolerances pointTolerance and flatTolerance are shared by the segment filters, and the instance
 * flag closed is read by the miter join.
 */
package app.shape.edit;

import emo.interfaces.graphics.IBaseShape;

import app.shape.line.CurveLine;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.util.ArrayList;

public class PathStyler {

	static transient float unitValue = 1;
	/**
	 * Per-coordinate distance under which extractSegments counts two points as equal. It applies
	 * both when dropping point-like first or last segments of an open subpath and when dropping a
	 * segment that repeats the previous one.
	 */
	private static transient float pointTolerance = 0.1f;

	/**
	 * Per-coordinate tolerance for isPointCurve: a cubic whose three later points all lie within
	 * 0.01 of its start in x and y is treated as a single point by the offset, join and filtering
	 * steps.
	 */
	private static transient float flatTolerance = 0.01f;

	/**
	 * Read only through getClosed, in the miter branch of addJoinSegment; when it is false and
	 * head is 0, the miter point on one side of each turn is not drawn. Being transient, it is
	 * left out of Java serialization.
	 */
	public transient boolean closed = true;

	public boolean getClosed() {
		return closed;
	}

	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	/**
	 * Compares the first point of the first segment with the last two floats of the last array, so
	 * arrays longer than eight floats also work; each coordinate may differ by less than 0.001. An
	 * empty list throws IndexOutOfBoundsException from get(0).
	 */
	public static boolean isLoopClosed(ArrayList path) {
		float[] first = (float[]) path.get(0);
		float[] last = (float[]) path.get(path.size() - 1);
		if (Math.abs(first[0] - last[last.length - 2]) < 0.001
				&& Math.abs(first[1] - last[last.length - 1]) < 0.001)
			return true;
		return false;
	}

	/**
	 * Same test as isLoopClosed; buildSegments uses this one for each undashed curve list and for
	 * each dash, and isLoopClosed for the whole curve a dash came from.
	 */
	public static boolean isPathClosed(ArrayList path) {
		float[] first = (float[]) path.get(0);
		float[] last = (float[]) path.get(path.size() - 1);
		if (Math.abs(first[0] - last[last.length - 2]) < 0.001
				&& Math.abs(first[1] - last[last.length - 1]) < 0.001)
			return true;
		return false;
	}

	/**
	 * Measures the shape's box from its start and end coordinates. A box under 0.01 in either
	 * direction counts as tiny, and so does one whose end lies before its start, since the
	 * difference is then negative. filterRedundantPoints keeps point-like segments for tiny
	 * shapes.
	 */
	public static boolean isTinyShape(IBaseShape baseShape) {
		if (baseShape.getEndX() - baseShape.getStartX() < 0.01
				|| baseShape.getEndY() - baseShape.getStartY() < 0.01) {
			return true;
		}
		return false;
	}

	/**
	 * Returns an empty path when the shape has no segments; otherwise it returns one outline per
	 * subpath or dash, appended in order. strokeWidth holds the signed offsets read by
	 * buildOffsetCurves, head picks how many offset pairs are drawn, corner the join style, tail
	 * the end style, and blockPattern the dash pattern (0 or less for none).
	 */
	public GeneralPath buildStrokePath(Shape geneShape, IBaseShape shape,
			float[] strokeWidth, int head, int corner, int tail,
			int blockPattern) {
		GeneralPath generalPath = new GeneralPath();
		ArrayList subpath = splitShapeIntoSubpaths(geneShape);
		// splitShapeIntoSubpaths returns null only when the path iterator produced no segments at
		// all.
		if (subpath == null)
			return generalPath;
		ArrayList curves = new ArrayList();
		ArrayList listPathList = new ArrayList();
		for (int i = 0; i < subpath.size(); i++) {
			ArrayList pathList = extractSegments((CurveLine) subpath.get(i),
					shape, false);
			// extractSegments returns null when every segment of the subpath was dropped as
			// point-like or repeated; such subpaths add nothing to the result.
			if (pathList == null || pathList.size() == 0)
				continue;
			// Applies to a shape of type 3 with head and blockPattern set, whose box is wider than
			// 0.01 but under 0.01 high. For such a shape a straight cubic one unit long is put in
			// front of the segments, running from one unit right of the start back into it. A
			// start of (10, 5) gives {11,5, 10.7,5, 10.3,5, 10,5}, so the list then begins at (11,
			// 5).
			if (shape.getType() == 3
					&& head != 0
					&& blockPattern != 0
					&& shape.getEndX() - shape.getStartX() > 0.01
					&& shape.getEndY() - shape.getStartY() < 0.01) {
				ArrayList pathList2 = new ArrayList();
				float startPointX = ((float[]) pathList.get(0))[0];
				float startPointY = ((float[]) pathList.get(0))[1];
				pathList2.add(new float[] { startPointX + 1f, startPointY,
						startPointX + 0.7f, startPointY,
						startPointX + 0.3f, startPointY, startPointX,
						startPointY });
				for (int j = 0; j < pathList.size(); j++) {
					pathList2.add((float[]) pathList.get(j));
				}
				pathList = pathList2;
			}
			// curves ends up holding one segment list per kept subpath, in path order.
			curves.add(pathList);

		}
		GeneralPath gp = new GeneralPath();
		ArrayList geneshapeArr = new ArrayList();
		// buildSegments returns one GeneralPath per subpath, or per dash when a pattern is set.
		geneshapeArr = this.buildSegments(curves, shape, strokeWidth, head,
				corner, tail, blockPattern);

		// Appending with connect false keeps each outline as a subpath of its own inside the
		// result.
		for (int i = 0; i < geneshapeArr.size(); i++) {
			generalPath.append((GeneralPath) geneshapeArr.get(i), false);
		}
		return generalPath;
	}

	/**
	 * Without a dash pattern, each curve list becomes one outline. With a pattern, each list is
	 * cut into dashes by dashSegments and each dash is outlined. isOpen and isOpen1 tell
	 * buildOutline whether the dash still starts at the curve's own start and ends at its own end,
	 * which decides where square end pieces are added.
	 */
	private ArrayList buildSegments(ArrayList curves, IBaseShape shape,
			float[] strokeWidth, int head, int corner, int tail,
			int blockPattern) {
		ArrayList paths = new ArrayList();
		GeneralPath path = new GeneralPath();
		ArrayList geneShapeList = new ArrayList();
		ArrayList splitPathList = new ArrayList();
		ArrayList sublistPathGroup = new ArrayList();
		// isOpen tracks the curve's start and isOpen1 its end. They are not reset between dashes
		// or between curves, so once cleared they stay cleared for the rest of this call.
		boolean isOpen = true;
		boolean isOpen1 = true;
		int step = 0;
		// Undashed lists pass isPathClosed of the list as the loop flag, so a list that returns to
		// its first point is drawn as a ring with joins all the way round and no end pieces.
		if (blockPattern <= 0) {
			for (int a = 0; a < curves.size(); a++) {
				ArrayList curvesList = (ArrayList) curves.get(a);
				GeneralPath geneshape = buildSubpath(curvesList, shape,
						strokeWidth, head, tail, corner, blockPattern,
						isPathClosed(curvesList), isOpen, isOpen1);
				geneShapeList.add(geneshape);
			}
			return geneShapeList;
		}
		for (int i = 0; i < curves.size(); i++) {
			ArrayList curve = (ArrayList) curves.get(i);
			// The dash unit is the spread between the first and last offsets: offsets {-1.5, 1.5}
			// give 3, so pattern 1 yields dashes and gaps 3 long. Passing null makes dashSegments
			// fill in the dash and gap lengths of the pattern itself, which it does only for
			// patterns 1 to 7.
			ArrayList dashes = dashSegments(curve, Math.abs(strokeWidth[strokeWidth.length - 1] - strokeWidth[0]), tail, blockPattern, null);
			for (int m = 0; m < dashes.size(); m++) {
				ArrayList c = (ArrayList) dashes.get(m);
				// fl is the dash's first segment and lastSeg its last, giving the dash's start
				// point (p0, p1) and end point (p2, p3).
				float[] fl = (float[]) c.get(0);
				float[] lastSeg = (float[]) c.get(c.size() - 1);
				float p0 = fl[0];
				float p1 = fl[1];
				float p2 = lastSeg[lastSeg.length - 2];
				float p3 = lastSeg[lastSeg.length - 1];
				// temp1 is true only when the dash itself ends where it starts, so it is drawn
				// with closing joins instead of open ends.
				boolean temp1 = isPathClosed(c);
				// once a dash leaves the curve's start or end, that end is no longer open
				if (isLoopClosed(curve)
						|| p0 != ((float[]) curve.get(0))[0]
						|| p1 != ((float[]) curve.get(0))[1]) {
					// A dash that begins at parameter 0 of the first segment keeps curve[0] and
					// curve[1] unchanged through trimCurve, so this exact float comparison holds
					// for it. Every other dash clears isOpen, as does a closed curve or a tail 1
					// offset that shifts the first dash forward.
					isOpen = false;
				}
				// The same test for the end: a dash whose last point is not exactly the curve's
				// last point clears isOpen1, and a closed curve clears it at once.
				if (isLoopClosed(curve)
						|| p2 != ((float[]) curve.get(curve.size() - 1))[((float[]) curve
								.get(curve.size() - 1)).length - 2]
						|| p3 != ((float[]) curve.get(curve.size() - 1))[((float[]) curve
								.get(curve.size() - 1)).length - 1]) {
					isOpen1 = false;
				}
				// Each dash goes through the same outline building as an undashed list, with its
				// own loop flag.
				GeneralPath geneshape = buildSubpath(c, shape, strokeWidth,
						head, tail, corner, blockPattern, temp1, isOpen, isOpen1);
				geneShapeList.add(geneshape);
			}
		}
		return geneShapeList;
	}

	/**
	 * Cuts a chain of cubics into dashes. Distance along the chain is measured with
	 * cumulativeLengths, and each dash end is mapped back to a parameter on one segment through
	 * the sampled tables from sampleCurveLengths. Each returned dash is a list of float[8]
	 * segments: trimmed pieces at its two ends with whole segments between them. pathLength is the
	 * unit of which every pattern length is a multiple.
	 */
	public ArrayList dashSegments(ArrayList curves, float pathLength, int tail,
			int blockPattern, float[] strokeWidth) {
		// This local hides the static field of the same name, so pattern lengths here scale with
		// pathLength only.
		float unitValue = pathLength;
		// length[0] holds each segment's length and length[1] the running totals, so the last
		// total is the chain's full length.
		float[][] length = cumulativeLengths(curves);
		float[] curveLength = length[0];
		float[] totalLengths = length[1];
		ArrayList subpaths = new ArrayList();
		float dashOffset = 0;
		float arrowOffset = 0.18f;
		// With tail 1, every dash start moves forward by unit − 0.18, but the dash ends do not.
		// For unit 3 and pattern 2, the first dash runs from 2.82 to 9 instead of 0 to 9; with
		// pattern 1, each dash keeps only 0.18 of centreline.
		if (tail == 1) {
			dashOffset = unitValue - arrowOffset;
		}
		float dashPeriod = 0;
		// Each pattern sets the alternating dash and gap lengths in units, and dashPeriod to their
		// sum. Pattern 4 with unit 2 gives {8, 6, 2, 6} and a period of 22. dashPeriod is set only
		// for patterns 1 to 7.
		switch (blockPattern) {
		case 1:
			strokeWidth = new float[] { unitValue * 1f, unitValue * 1f };
			dashPeriod = unitValue * 2;
			break;
		case 2:
			strokeWidth = new float[] { unitValue * 3f, unitValue * 1f };
			dashPeriod = unitValue * 4;
			break;
		case 3:
			strokeWidth = new float[] { unitValue * 4f, unitValue * 3f };
			dashPeriod = unitValue * 7;
			break;
		case 4:
			strokeWidth = new float[] { unitValue * 4f, unitValue * 3f,
					unitValue * 1f, unitValue * 3f };
			dashPeriod = unitValue * 11;
			break;
		case 5:
			strokeWidth = new float[] { unitValue * 8f, unitValue * 3f };
			dashPeriod = unitValue * 11;
			break;
		case 6:
			strokeWidth = new float[] { unitValue * 8f, unitValue * 3f,
					unitValue * 1f, unitValue * 3f };
			dashPeriod = unitValue * 15;
			break;
		case 7:
			strokeWidth = new float[] { unitValue * 8f, unitValue * 3f,
					unitValue * 1f, unitValue * 3f, unitValue * 1f,
					unitValue * 3f };
			dashPeriod = unitValue * 19;
			break;
		default:
			break;
		}
		// Patterns 1, 2, 3 and 5 give one dash per period, 4 and 6 give two, and 7 gives three.
		int numDashes = strokeWidth.length / 2;
		// Counts one more period than fully fits, so the last partial period also gets dashes. A
		// total of 30 with a period of 12 gives floor(2.5) + 1 = 3 periods.
		int numSegments = (int) Math.floor(totalLengths[totalLengths.length - 1]
				/ dashPeriod) + 1;
		int numStartPoints = numDashes * numSegments;
		float[] pathSegment1 = new float[numDashes];
		float[] pathSegment2 = new float[numDashes];
		// pathSegment1 and pathSegment2 are each dash's start and end within one period, found by
		// summing the dash and gap lengths before it. For {8, 6, 2, 6} the dashes are [0, 8] and
		// [14, 16].
		if (numDashes == 1) {
			pathSegment1[0] = 0;
			pathSegment2[0] = strokeWidth[0];
		} else if (numDashes == 2) {
			pathSegment1[0] = 0;
			pathSegment2[0] = strokeWidth[0];
			pathSegment1[1] = strokeWidth[0] + strokeWidth[1];
			pathSegment2[1] = strokeWidth[0] + strokeWidth[1] + strokeWidth[2];
		} else if (numDashes == 3) {
			pathSegment1[0] = 0;
			pathSegment2[0] = strokeWidth[0];
			pathSegment1[1] = strokeWidth[0] + strokeWidth[1];
			pathSegment2[1] = strokeWidth[0] + strokeWidth[1] + strokeWidth[2];
			pathSegment1[2] = strokeWidth[0] + strokeWidth[1] + strokeWidth[2]
					+ strokeWidth[3];
			pathSegment2[2] = strokeWidth[0] + strokeWidth[1] + strokeWidth[2]
					+ strokeWidth[3] + strokeWidth[4];
		}
		// Absolute dash positions: dash j of period i is shifted by i periods. Unit 3 with pattern
		// 2 (9 on, 3 off, period 12) gives [0, 9], [12, 21] and [24, 33] over 3 periods.
		float dashStarts[] = new float[numStartPoints];
		float dashEnds[] = new float[numStartPoints];
		for (int i = 0; i < numSegments; i++) {
			for (int j = 0; j < numDashes; j++) {
				dashStarts[i * numDashes + j] = dashOffset + pathSegment1[j]
						+ dashPeriod * i;
				dashEnds[i * numDashes + j] = pathSegment2[j] + dashPeriod * i;
			}
		}
		int startCurve = 0;
		int endCurve = 0;
		int startCurveIndex = 0;
		int endCurveIndex = 0;
		float cdf = 0;
		float pdf = 0;
		// For every segment, a table of parameter values and the arc length reached at each; it
		// turns a distance inside a segment into a parameter.
		ArrayList cumulativeLength = sampleCurveLengths(curves, curveLength,
				unitValue);
		for (int i = 0; i < dashEnds.length; i++) {
			// binarySearchIndex returns the first segment whose running total reaches the
			// distance, or the last segment for a distance past the end. With totals {10, 20, 30},
			// a dash from 24 to 33 maps to segment 2 at both ends.
			startCurve = binarySearchIndex(totalLengths, dashStarts[i]);
			endCurve = binarySearchIndex(totalLengths, dashEnds[i]);
			float startCurvePoints[] = (float[]) curves.get(startCurve);
			float endCurvePoints[] = (float[]) curves.get(endCurve);
			float[] startLengths = ((float[][]) cumulativeLength.get(startCurve))[1];
			float[] endLengths = ((float[][]) cumulativeLength.get(endCurve))[1];
			// cdfStart and cdfEnd become distances from the start of their own segment, by
			// subtracting the total of the segments before it; 24 in the example above becomes 4
			// into segment 2.
			float cdfStart = dashStarts[i];
			float cdfEnd = dashEnds[i];
			if (startCurve > 0)

				cdfStart = dashStarts[i] - totalLengths[startCurve - 1];
			if (endCurve > 0)
				cdfEnd = dashEnds[i] - totalLengths[endCurve - 1];
			// The parameter is the first sampled t whose arc length reaches the local distance, so
			// it moves in steps of 1 / (10 × segment length). A distance beyond the segment's
			// length maps to the last entry, t = 1, which clips the dash ending at 33 in the
			// example to the chain's end at 30.
			startCurveIndex = binarySearchIndex(startLengths, cdfStart);
			float uStart = ((float[][]) cumulativeLength.get(startCurve))[0][startCurveIndex];
			endCurveIndex = binarySearchIndex(endLengths, cdfEnd);
			float uEnd = ((float[][]) cumulativeLength.get(endCurve))[0][endCurveIndex];
			// A dash starting within 0.09 of its segment's end starts at t = 1. A dash ending
			// within 0.09 after a segment's start ends at t = 0, which also leaves out its empty
			// end piece below.
			if (totalLengths[startCurve] - dashStarts[i] < arrowOffset / 2)
				uStart = 1f;
			if (cdfEnd < arrowOffset / 2)
				uEnd = 0f;
			ArrayList subpath = new ArrayList();
			// A dash that begins at the very end of the last segment has nothing to draw. Surplus
			// dashes of the last period, which start beyond the chain's length, reach t = 1 here
			// and are dropped.
			if (startCurve == curves.size() - 1 && uStart > 0.9999)
				continue;
			// Inside one segment, the dash is the part between uStart and uEnd. Otherwise it is
			// the tail of the start segment, every whole segment between, and the head of the end
			// segment.
			if (startCurve == endCurve) {
				float points[] = trimCurve(startCurvePoints, uStart, uEnd);
				subpath.add(points);
				subpaths.add(subpath);
			} else {
				float pointsStart[] = trimCurve(startCurvePoints, uStart, 1);
				float pointsEnd[] = trimCurve(endCurvePoints, 0, uEnd);
				subpath.add(pointsStart);
				for (int j = startCurve + 1; j < endCurve; j++) {
					subpath.add((float[]) curves.get(j));
				}
				// A uEnd of 0 means the end piece would be a single point, so it is left out.
				if (uEnd != 0) {
					subpath.add(pointsEnd);
				}
				subpaths.add(subpath);
			}
		}
		return subpaths;
	}

	/**
	 * Cuts the cubic at each parameter where x or y turns round, so every piece moves one way in
	 * each axis. It then removes single-point pieces and halves pieces not flat enough for
	 * offsetPolyline. A cubic with no turning points comes back as itself, possibly halved.
	 */
	public static ArrayList subdivideCurve(float[] curve) {
		ArrayList extremaT = findExtremaT(curve);
		ArrayList extremaPoints = new ArrayList();
		if (extremaT == null) {
			extremaPoints.add(null);
		} else {
			extremaPoints = splitCurveAt(curve, extremaT);
		}
		// Pieces come back in order along the curve.
		ArrayList subpaths = filterDegenerateCurves(extremaPoints);
		return subpaths;
	}

	/**
	 * Splits the cubic at ascending parameters taken over the whole curve's range and returns the
	 * pieces in order. Each cut is rescaled into the piece still left to its right: cuts at 0.25
	 * and 0.5 split first at 0.25, then at (0.5 − 0.25) / 0.75 = 1/3 of the remainder.
	 */
	private static ArrayList splitCurveAt(float[] curve, ArrayList t) {
		ArrayList subpaths = new ArrayList();
		int k = 0;
		float currentTUpper = 1;
		float currentTLower = 0;
		float[] currentCurve = curve;
		int length = t.size();
		for (int i = 0; i < length; i++) {
			// After a cut at 1, nothing is left to split.
			if (currentTUpper == 0)
				break;
			if (((Float) (t.get(i))).floatValue() == 0) {
				k++;
				continue;
			}
			// A repeated cut rescales to 0 here, and splitBezier at 0 returns a single-point left
			// half, which filterDegenerateCurves later removes.
			if (((Float) (t.get(i))).floatValue() != 1) {
				ArrayList left_right = splitBezier(currentCurve,
						(((Float)(t.get(i))).floatValue() - currentTLower) / currentTUpper);
				subpaths.add(k, (float[]) left_right.get(0));
				k++;
				currentCurve = (float[]) left_right.get(1);
				currentTUpper = 1 - ((Float)(t.get(i))).floatValue();
			} else {
				// A cut at 1 stores the whole remaining piece and sets the upper bound to 0. That
				// ends the loop at the next cut, and with currentTLower set to 1 it stops the
				// trailing piece from being added again.
				subpaths.add(k, currentCurve);
				k++;
				currentTUpper = 0;
			}
			currentTLower = ((Float) (t.get(i))).floatValue();
		}
		// Stores the part to the right of the last cut, unless a cut at 1 already stored it.
		if (currentTLower != 1) {
			subpaths.add(k, currentCurve);
		}

		return subpaths;

	}

	/**
	 * Gathers the parameters strictly between 0 and 1 where dx/dt or dy/dt is zero, x roots first,
	 * then sorts them ascending. A value shared by both axes stays in twice. Returns an empty
	 * list, not null, when there are none.
	 */
	public static ArrayList findExtremaT(float[] curve) {

		ArrayList subListX = solveDerivativeRoots(curve[0], curve[2],
				curve[4], curve[6]);
		ArrayList subListY = solveDerivativeRoots(curve[1], curve[3],
				curve[5], curve[7]);
		ArrayList tList = new ArrayList();

		if (subListX != null) {
			for (int i = 0; i < subListX.size(); i++)
				tList.add(((Float) (subListX.get(i))).floatValue());
		}

		if (subListY != null) {
			for (int i = 0; i < subListY.size(); i++)
				tList.add(((Float) (subListY.get(i))).floatValue());
		}

		int length = tList.size();
		// sort the list
		if (length > 1) {
			// Exchange sort on a copy; the list holds at most four values, two per axis.
			float sortedList[] = new float[length];
			for (int i = 0; i < tList.size(); i++) {
				sortedList[i] = ((Float) (tList.get(i))).floatValue();
			}
			for (int i = 0; i < sortedList.length - 1; i++) {
				for (int j = i + 1; j < sortedList.length; j++) {
					if (sortedList[j] < sortedList[i]) {
						float temp = sortedList[i];
						sortedList[i] = sortedList[j];
						sortedList[j] = temp;
					}
				}
			}
			tList.clear();
			for (int i = 0; i < sortedList.length; i++) {
				tList.add(i, Float.valueOf(sortedList[i]));
			}
			return tList;
		} else
			return tList;
	}

	/**
	 * Finds the roots of the derivative of one coordinate of a cubic with control values w0 to w3,
	 * which is a t² + b t + c with the coefficients computed below. Returns null when the
	 * discriminant is negative or b is zero, and findExtremaT then adds nothing for this axis.
	 * Example: w = 0, 1, 1, 0 gives a = 0, b = −6 and c = 3, so the linear branch returns t = 0.5,
	 * the top of the bump.
	 */
	private static ArrayList solveDerivativeRoots(float w0, float w1,
			float w2, float w3) {
		float x1 = 0;
		float x2 = 0;
		ArrayList tList = new ArrayList();
		float x_a = -w0 + 3 * w1 - 3 * w2 + w3;
		float x_b = w2 - 2 * w1 + w0;
		float x_c = w1 - w0;
		float x_d = w0;

		float a = 3 * (-w0 + 3 * w1 - 3 * w2 + w3);
		float b = 6 * (w0 - 2 * w1 + w2);
		float c = 3 * (w1 - w0);

		float discriminant = b * b - 4 * a * c;
		// x_a and x_b equal a / 3 and b / 6, so these tests check a and b for zero.
		if (x_a != 0 && x_b != 0) {
			if (discriminant < 0) {
				return null;
			}
			float x1_tmp = (float) ((-b - Math.sqrt(discriminant)) / (2 * a));
			float x2_tmp = (float) ((-b + Math.sqrt(discriminant)) / (2 * a));
			x1 = x1_tmp;
			x2 = x2_tmp;
			// Roots within 0.01 of 0, or above 0.99 and up to 1, snap to the ends. Only values
			// strictly inside (0, 1) are kept, so turning points that close to an end never cause
			// a split.
			if (Math.abs(x1_tmp - 0) < 0.01)
				x1 = 0;
			if (Math.abs(x2_tmp - 0) < 0.01)
				x2 = 0;
			if (x1_tmp > 0.99 && x1_tmp <= 1)
				x1 = 1;
			if (x2_tmp > 0.99 && x2_tmp <= 1)
				x2 = 1;

			if (x1 > 0 && x1 < 1) {
				tList.add(x1);
			}
			if (x2 > 0 && x2 < 1) {
				tList.add(x2);
			}
		} else if (x_a == 0 && x_b != 0) // linear roots
		{
			// With no quadratic term, the single root of b t + c = 0.
			float x = -c / b;
			float x_tmp = x;
			if (Math.abs(x_tmp - 0) < 0.01)
				x = 0;
			if (x_tmp > 0.99 && x_tmp <= 1)
				x = 1;
			if (x > 0 && x < 1)
				tList.add(x);
		} else {
			return null;
		}
		return tList;
	}

	/**
	 * One de Casteljau step at t: returns the left half (curve start to the point at t) and the
	 * right half (that point to the curve end), sharing (v10, v11). For the straight cubic {0,0,
	 * 1,0, 2,0, 3,0} at t = 0.5, the shared point is (1.5, 0) and the left half is {0,0, 0.5,0,
	 * 1,0, 1.5,0}.
	 */
	private static ArrayList splitBezier(float[] curve, float t) {
		ArrayList result = new ArrayList();
		float v6 = curve[2] - t * (curve[2] - curve[4]);
		float v7 = curve[3] - t * (curve[3] - curve[5]);
		float v4 = curve[0] - t * (curve[0] - curve[2]);
		float v5 = curve[1] - t * (curve[1] - curve[3]);
		float v2 = v4 - t * (v4 - v6);
		float v3 = v5 - t * (v5 - v7);
		float v8 = curve[4] - t * (curve[4] - curve[6]);
		float v9 = curve[5] - t * (curve[5] - curve[7]);
		float v0 = v6 - t * (v6 - v8);
		float v1 = v7 - t * (v7 - v9);
		float v10 = v2 - t * (v2 - v0);
		float v11 = v3 - t * (v3 - v1);

		float[] result1 = { curve[0], curve[1], v4, v5, v2, v3, v10, v11 };
		float[] result2 = { v10, v11, v0, v1, v8, v9, curve[6], curve[7] }; // left and right halves

		result.add(result1);
		result.add(result2);
		return result;
	}

	/**
	 * Returns the part of the cubic between parameters start and end of the original curve. An end
	 * at 0 or 1 needs only one split. Otherwise splitCurveAt cuts at both values and the middle of
	 * its three pieces is taken: start 0.2 and end 0.6 split at 0.2 and then at 0.4 / 0.8 = 0.5 of
	 * the remainder.
	 */
	private float[] trimCurve(float[] curve, float start, float end) {
		if (start == 0) {
			return (float[]) splitBezier(curve, end).get(0);
		}
		if (end == 1) {
			return (float[]) splitBezier(curve, start).get(1);
		}
		ArrayList points = new ArrayList();
		ArrayList splitTList = new ArrayList();
		splitTList.add(Float.valueOf(start));
		splitTList.add(Float.valueOf(end));
		points = splitCurveAt(curve, splitTList);

		return (float[]) points.get(points.size() - 2);
	}

	/**
	 * Drops pieces whose four points are exactly equal. Each piece that isFlatCurve rejects is
	 * replaced by the two to four pieces from splitCurveInHalf, keeping order. A piece is split at
	 * most twice this way, so a returned piece need not pass isFlatCurve.
	 */
	public static ArrayList filterDegenerateCurves(ArrayList curves) {
		int i = 0;
		ArrayList validCurveRanges = new ArrayList();
		ArrayList filteredSubPaths = new ArrayList();
		float[] currentCurve = null;
		ArrayList range = null;
		for (i = 0; i < curves.size(); i++) {
			currentCurve = (float[]) curves.get(i);
			// Exact equality only; near-point pieces pass through here.
			if (isSinglePoint(currentCurve))
				continue;
			if (!isFlatCurve(currentCurve)) {
				range = splitCurveInHalf(currentCurve);
				for (int k = 0; k < range.size(); k++) {
					validCurveRanges.add((float[]) range.get(k));
				}
				continue;
			}
			validCurveRanges.add(currentCurve);
		}
		return validCurveRanges;
	}

	/**
	 * Splits once at 0.5, then splits each half that isFlatCurve rejects once more at its own 0.5,
	 * returning two, three or four pieces in curve order.
	 */
	public static ArrayList splitCurveInHalf(float[] curve) {
		ArrayList validCurveRanges = new ArrayList();
		ArrayList filteredSubPaths = new ArrayList();
		ArrayList range = new ArrayList();
		ArrayList splitTList = new ArrayList();
		splitTList.add(Float.valueOf(0.5F));
		filteredSubPaths = splitCurveAt(curve, splitTList);
		for (int i = 0; i < filteredSubPaths.size(); i++) {
			float[] currentCurve = (float[]) filteredSubPaths.get(i);
			if (!isFlatCurve(currentCurve)) {
				range = splitBezier(currentCurve, 0.5F);
				for (int k = 0; k < range.size(); k++) {
					validCurveRanges.add((float[]) range.get(k));
				}
				continue;
			}
			validCurveRanges.add(currentCurve);
		}
		return validCurveRanges;
	}

	/**
	 * Decides whether the cubic can be offset as one piece by moving its control points. It passes
	 * when the control points lie on one side of the chord (cond1), the first and last control
	 * legs do not cross (not cond2), and the angle between those legs is small enough (cond3).
	 * Collinear open curves pass at once through isDegenerateCurve.
	 */
	private static boolean isFlatCurve(float[] curve) {

		if (isDegenerateCurve(curve))
			return true;
		float v0 = curve[0];
		float v2 = curve[2];
		float v4 = curve[4];
		float v6 = curve[6];
		float v1 = curve[1];
		float v3 = curve[3];
		float v5 = curve[5];
		float v7 = curve[7];
		// The line through the end points as ax·x + ay·y + b = 0; d2 and d3 are the control
		// points' signed distances from it, scaled by the chord length.
		float ax = v7 - v1;
		float ay = v0 - v6;
		float b = v6 * v1 - v0 * v7;
		float d2 = ax * v2 + ay * v3 + b;
		float d3 = ax * v4 + ay * v5 + b;

		// both control points on the same side of the chord
		boolean cond1;
		// A first control point sitting on the start, or a last one on the end, fails cond1
		// outright when the other control point lies elsewhere and the curve is not within
		// isNearlyStraight.
		if (v2 == v0 && v3 == v1 && (v4 != v6 || v5 != v7)
				&& !isNearlyStraight(curve)) {
			cond1 = false;
		} else if (v4 == v6 && v5 == v7 && (v2 != v0 || v3 != v1)
				&& !isNearlyStraight(curve)) {
			cond1 = false;
		} else if (ax == 0 && ay == 0 || !(d2 * d3 < 0)) {
			cond1 = true;
		} else {
			cond1 = Math.abs(d2) * Math.abs(d3) < 0.001;
		}

		// the first and the last control legs intersect
		boolean cond2 = true;
		// The bounding boxes of legs P0-P1 and P2-P3 are compared first; boxes apart on either
		// axis mean the legs cannot cross.
		if ((v0 > v2 ? v0 : v2) < (v4 < v6 ? v4 : v6)
				|| (v1 > v3 ? v1 : v3) < (v5 < v7 ? v5 : v7)
				|| (v4 > v6 ? v4 : v6) < (v0 < v2 ? v0 : v2)
				|| (v5 > v7 ? v5 : v7) < (v1 < v3 ? v1 : v3)) {
			cond2 = false;
		}

		float v13;
		float v12;
		float v11;
		float v10;
		// Each leg's end points are tested against the other leg's line by cross products; the
		// same sign on either pair means one leg lies wholly to one side, so the legs do not
		// cross.
		v10 = (v0 - v4) * (v7 - v5) - (v1 - v5) * (v6 - v4);
		v11 = (v2 - v4) * (v7 - v5) - (v3 - v5) * (v6 - v4);
		v12 = (v4 - v0) * (v3 - v1) - (v5 - v1) * (v2 - v0);
		v13 = (v6 - v0) * (v3 - v1) - (v7 - v1) * (v2 - v0);

		if (v10 * v11 > 0 || v12 * v13 > 0) {
			cond2 = false;
		}

		// angle between the first and the last control legs
		boolean cond3;

		float c1, c2, c3, v8, v9;

		// c3 is the dot product of the legs P0-P1 and P2-P3, written with both turned a quarter
		// turn, which leaves it unchanged; c1 and c2 are their lengths.
		c3 = (v3 - v1) * (v7 - v5) + (v0 - v2) * (v4 - v6);
		c1 = (float) Math.sqrt((v3 - v1) * (v3 - v1) + (v0 - v2) * (v0 - v2));
		c2 = (float) Math.sqrt((v7 - v5) * (v7 - v5) + (v4 - v6) * (v4 - v6));
		if (Math.abs(c1) <= 0.001) {
			c1 = 0;
		}
		if (Math.abs(c2) <= 0.001) {
			c2 = 0;
		}
		// A leg under 0.001 long has no direction, and cond3 then passes.
		if (c1 == 0 || c2 == 0) {
			cond3 = true;
		} else {
			v8 = c3 / (c1 * c2);
			if (v8 > 1)
				v8 = 1;
			if (v8 < -1)
				v9 = -1;
			// The angle is taken from c3 / (c1·c2) directly; an angle of up to 1.072 radians
			// passes.
			if ((float) Math.acos(c3 / (c1 * c2)) <= 1.072f) {
				cond3 = true;
			} else {
				cond3 = false;
			}
		}
		if (cond1 && !cond2 && cond3) {
			return true;
		}
		return false;
	}

	/**
	 * Offsets the four points of a cubic by distance and returns them as a new float[8]. When the
	 * normals at the two ends meet, every point moves toward or away from that meeting point,
	 * chosen so that a positive distance moves the start along (Δy, −Δx) of the first leg. When
	 * the normals are parallel, each point moves along the same kind of normal to its chord from
	 * the start.
	 */
	public static float[] offsetPolyline(float[] curve, float distance) {
		float[] points = new float[8];
		float v0 = curve[0];
		float v2 = curve[2];
		float v4 = curve[4];
		float v6 = curve[6];
		float v1 = curve[1];
		float v3 = curve[3];
		float v5 = curve[5];
		float v7 = curve[7];
		// point is where the normals at the start and end cross, or null when they are parallel.
		float[] point = intersectTangents(curve);

		// Example {0,0, 1,0, 2,0, 3,0} with distance 2: both end normals are vertical, so this
		// branch runs, the first leg gives the unit normal (0, −1), and every point lands on y =
		// −2.
		if (point == null) {
			// parallel end tangents: offset along the normal of the first distinct leg
			for (int j = 2; j < curve.length; j += 2) {
				if (isDistinctPoint(v0, v1, curve[j], curve[j + 1])) {
					float tempLength = (float) (Math.sqrt((curve[j + 1] - v1)
							* (curve[j + 1] - v1) + (v0 - curve[j])
							* (v0 - curve[j])));
					float dy = (v0 - curve[j]) / tempLength;
					float dx = (curve[j + 1] - v1) / tempLength;
					points[0] = v0 + dx * distance;
					points[1] = v1 + dy * distance;
					break;
				}
			}
			// Each later point moves along the normal of its chord from the start; a point equal
			// to the start takes the start's new position.
			for (int k = 2; k < curve.length; k += 2) {
				if (isDistinctPoint(v0, v1, curve[k], curve[k + 1])) {
					float tempLength2 = (float) (Math
							.sqrt((curve[k + 1] - v1) * (curve[k + 1] - v1)
									+ (v0 - curve[k]) * (v0 - curve[k])));
					float dy = (v0 - curve[k]) / tempLength2;
					float dx = (curve[k + 1] - v1) / tempLength2;
					points[k] = curve[k] + dx * distance;
					points[k + 1] = curve[k + 1] + dy * distance;
				} else {
					points[k] = points[0];
					points[k + 1] = points[1];
				}

			}
			return points;
		}

		float x_sect = point[0];
		float y_sect = point[1];

		if (point != null) {
			// cond1 is true when the meeting point lies on the positive side of the first leg's
			// normal; points then move toward it, and otherwise away from it.
			boolean cond1 = ((v3 - v1) * (x_sect - v0) + (v0 - v2) * (y_sect - v1)) > 0;
			if (cond1) {
				float length1 = (float) Math.sqrt((x_sect - v0)
						* (x_sect - v0) + (y_sect - v1) * (y_sect - v1));
				float length2 = (float) Math.sqrt((x_sect - v2)
						* (x_sect - v2) + (y_sect - v3) * (y_sect - v3));
				float length3 = (float) Math.sqrt((x_sect - v4)
						* (x_sect - v4) + (y_sect - v5) * (y_sect - v5));
				float length4 = (float) Math.sqrt((x_sect - v6)
						* (x_sect - v6) + (y_sect - v7) * (y_sect - v7));

				points[0] = v0 + ((x_sect - v0) / length1) * distance;
				points[1] = v1 + ((y_sect - v1) / length1) * distance;
				points[2] = v2 + ((x_sect - v2) / length2) * distance;
				points[3] = v3 + ((y_sect - v3) / length2) * distance;
				points[4] = v4 + ((x_sect - v4) / length3) * distance;
				points[5] = v5 + ((y_sect - v5) / length3) * distance;
				points[6] = v6 + ((x_sect - v6) / length4) * distance;
				points[7] = v7 + ((y_sect - v7) / length4) * distance;
			}

			else {
				float length1 = (float) Math.sqrt((x_sect - v0)
						* (x_sect - v0) + (y_sect - v1) * (y_sect - v1));
				float length2 = (float) Math.sqrt((x_sect - v2)
						* (x_sect - v2) + (y_sect - v3) * (y_sect - v3));
				float length3 = (float) Math.sqrt((x_sect - v4)
						* (x_sect - v4) + (y_sect - v5) * (y_sect - v5));
				float length4 = (float) Math.sqrt((x_sect - v6)
						* (x_sect - v6) + (y_sect - v7) * (y_sect - v7));

				points[0] = v0 + ((v0 - x_sect) / length1) * distance;
				points[1] = v1 + ((v1 - y_sect) / length1) * distance;
				points[2] = v2 + ((v2 - x_sect) / length2) * distance;
				points[3] = v3 + ((v3 - y_sect) / length2) * distance;
				points[4] = v4 + ((v4 - x_sect) / length3) * distance;
				points[5] = v5 + ((v5 - y_sect) / length3) * distance;
				points[6] = v6 + ((v6 - x_sect) / length4) * distance;
				points[7] = v7 + ((v7 - y_sect) / length4) * distance;
			}
		}
		return points;
	}

	/**
	 * Builds each end's normal line from the end point and the end point plus its leg turned a
	 * quarter turn, then intersects the two lines.
	 */
	private static float[] intersectTangents(float[] curve) {
		float[] point = new float[2];
		float v0 = curve[0];
		float v2 = curve[2];
		float v4 = curve[4];
		float v6 = curve[6];
		float v1 = curve[1];
		float v3 = curve[3];
		float v5 = curve[5];
		float v7 = curve[7];
		point = intersectLines(v0, v1, v0 + (v3 - v1), v1 + (v0 - v2), v6, v7,
				v6 + (v7 - v5), v7 + (v4 - v6));

		return point;
	}

	/**
	 * Exact comparison: any difference at all counts as distinct.
	 */
	private static boolean isDistinctPoint(float v0, float v1, float v2,
			float v3) {
		if (v0 != v2 || v1 != v3)
			return true;
		return false;
	}

	/**
	 * Exact equality of all four points; isPointCurve is the tolerant test.
	 */
	private static boolean isSinglePoint(float[] curve) {
		if (curve[0] == curve[2] && curve[0] == curve[4]
				&& curve[0] == curve[6] && curve[1] == curve[3]
				&& curve[1] == curve[5] && curve[1] == curve[7])
			return true;
		return false;
	}

	/**
	 * Intersects the line through (px1, py1) and (px2, py2) with the line through (px3, py3) and
	 * (px4, py4) by Cramer's rule. Each line is written as A·x + B·y = C, with A = y1 − y2 and B =
	 * x2 − x1. Only an exactly zero determinant returns null; nearly parallel lines give a far-off
	 * point.
	 */
	private static float[] intersectLines(float px1, float py1, float px2,
			float py2, float px3, float py3, float px4, float py4) {
		float[] x_sect = new float[2];
		float x_t1, x_t2, x_t3, x_t5, x_t6, x_e, den;
		x_t1 = (py1 - py2);
		x_t2 = (px2 - px1);
		x_t3 = x_t1 * px1 + x_t2 * py1;
		x_t5 = (py3 - py4);
		x_t6 = (px4 - px3);
		x_e = x_t5 * px3 + x_t6 * py3;
		den = x_t1 * x_t6 - x_t5 * x_t2;
		if (Math.abs(den) == 0)
			return null;
		x_sect[0] = ((x_t6 / den) * x_t3 + (-1 * x_t2 / den) * x_e);
		x_sect[1] = ((-1 * x_t5 / den) * x_t3 + (x_t1 / den) * x_e);
		return x_sect;
	}

	/**
	 * Reverses the order of the x, y pairs for an array of any even length: {1,2, 3,4, 5,6}
	 * becomes {5,6, 3,4, 1,2}. offsetBackward uses it on offset arrays of 2 + 6n floats.
	 */
	public static float[] reverseCurve(float[] curve) {
		float[] reverseCurve = new float[curve.length];
		for (int i = 0; i < curve.length - 1; i += 2) {
			reverseCurve[i] = curve[curve.length - i - 2];
			reverseCurve[i + 1] = curve[curve.length - i - 1];
		}
		return reverseCurve;
	}

	/**
	 * Returns values spread from −w/2 to w/2 across a width w for arrowType 0 to 4, and null for
	 * any other type. Type 1 with width 6 gives {−3, −1, 1, 3}.
	 */
	public static float[] createArrowHead(int arrowType, float strokeWidth,
			float[] coords, boolean transform, IBaseShape baseShape) {
		float lineWidth = strokeWidth;
		// For types other than 0, each flip negates the width, so a shape flipped both ways keeps
		// the original sign, and a single flip makes the values run from high to low.
		if (baseShape.isHorizonFlip() && arrowType != 0) {
			lineWidth = -lineWidth;
		}
		if (baseShape.isVerticalFlip() && arrowType != 0) {
			lineWidth = -lineWidth;
		}

		if (arrowType < 0 || arrowType > 4)
			return null;

		switch (arrowType) {
		case 0:
			coords = new float[] { -lineWidth / 2, lineWidth / 2, };
			break;
		case 1:
			coords = new float[] { -lineWidth / 2, -lineWidth / 6,
					lineWidth / 6, lineWidth / 2 };
			break;
		case 2:
			coords = new float[] { -lineWidth / 2, -lineWidth * 3 / 10,
					-lineWidth / 10, lineWidth * 3 / 10,
					lineWidth * 3 / 10, lineWidth / 2 };
			break;
		case 3:
			coords = new float[] { -lineWidth / 2, -lineWidth * 3 / 10,
					-lineWidth * 3 / 10, lineWidth / 10, lineWidth * 3 / 10,
					lineWidth / 2 };
			break;
		case 4:
			coords = new float[] { -lineWidth / 2, -lineWidth / 3,
					-lineWidth / 6, lineWidth / 6, lineWidth / 3, lineWidth / 2 };
			break;
		}
		return coords;
	}

	/**
	 * Builds the offset pairs for one curve list or dash, then joins them into outline subpaths in
	 * buildOutline. The three corner styles make the same call here, since buildOutline and its
	 * join helpers branch on corner themselves. A head outside 0 to 4, or a corner outside 0 to 2,
	 * returns an empty path.
	 */
	private GeneralPath buildSubpath(ArrayList listPath, IBaseShape shape,
			float[] strokeWidth, int head, int tail, int corner,
			int blockPattern, boolean temp1, boolean isOpen, boolean isOpen1) {
		GeneralPath geShape = new GeneralPath();
		// build outer and inner curves
		ArrayList offsetPathGroup = buildOffsetCurves(listPath, strokeWidth,
				head, corner, tail, blockPattern, temp1, isOpen, isOpen1);

		// build outline using joins and caps
		switch (head) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			switch (corner) {
			case 0: // miter
				geShape = buildOutline(listPath, shape, offsetPathGroup,
						strokeWidth, head, corner, tail, blockPattern, temp1,
						isOpen, isOpen1);
				break;
			case 1: // round
				geShape = buildOutline(listPath, shape, offsetPathGroup,
						strokeWidth, head, corner, tail, blockPattern, temp1,
						isOpen, isOpen1);
				break;
			case 2: // bevel
				geShape = buildOutline(listPath, shape, offsetPathGroup,
						strokeWidth, head, corner, tail, blockPattern, temp1,
						isOpen, isOpen1);
				break;
			default:
				break;
			}
			default:
				break;
		}
		return geShape;
	}

	/**
	 * Offsets each segment of a curve list to one side and returns one array per kept segment: the
	 * offset start point followed by six floats per piece, so a segment cut into three pieces
	 * gives 20 floats. Segments shorter than 1 are offset whole; longer ones are cut by
	 * subdivideCurve first. Point-like segments get the single point from computeJoinPoint
	 * instead, or nothing when it returns null.
	 */
	private ArrayList offsetForward(ArrayList curves, float offset) {
		ArrayList offsetPathGroup = new ArrayList();
		ArrayList divideTempPath = new ArrayList();
		float[] divideTempCur = new float[8];
		float[] dividePath = new float[8];
		float pointNum = 0;

		// Process each curve in the list
		for (int i = 0; i < curves.size(); i++) {
			float[] curve = (float[]) curves.get(i);

			// curveLength with t = 1 measures the whole segment.
			if (curveLength(curve, 1) < 1) {
				// A curve shorter than 1 unit is used as it is
				divideTempPath.add(0, curve);
			} else {
				// Divide the curve into multiple paths if it's longer than 1 unit
				divideTempPath = subdivideCurve(curve);
			}
			// Calculate the number of points in the offset paths
			pointNum = 2 + divideTempPath.size() * 6;
			float[] offsetPoints = new float[(int) pointNum];

			// If the curve is not just a single point, calculate offset points
			if (!isPointCurve(curve)) {
				// Offset the first point in the divided path and add it to the offset points array
				float[] temPoints = offsetPolyline(
						(float[]) divideTempPath.get(0), offset);
				// Only the first piece contributes its start point. Every later piece writes its
				// other three points, so each piece continues from the previous piece's offset end
				// even where offsetPolyline placed its own start slightly elsewhere.
				System.arraycopy(temPoints, 0, offsetPoints, 0, 2);
				// Offset the remaining points and add them to the offset points array
				for (int j = 0; j < divideTempPath.size(); j++) {
					temPoints = offsetPolyline(
							(float[]) divideTempPath.get(j), offset);
					// Piece j fills floats 2 + 6j to 7 + 6j.
					System.arraycopy(temPoints, 2, offsetPoints, 2 + j * 6, 6);
				}
				// Add the offset points to the offsetPathGroup list
				offsetPathGroup.add(offsetPoints);
			}
			// If the curve is a single point, calculate the join point
			else {
				// Calculate the join point for a single point curve
				float[] temPoints = computeJoinPoint(curves, curve, i, offset);
				// A point-like segment measures under 1, so offsetPoints here has exactly eight
				// floats, matching the eight copied from computeJoinPoint.
				if (temPoints != null) {
					// Add the join point to the offset points array
					System.arraycopy(temPoints, 0, offsetPoints, 0, 8);
					offsetPathGroup.add(offsetPoints);
				}
			}
			// Clear the divided path list for the next curve
			divideTempPath.clear();
		}
		return offsetPathGroup;
	}

	/**
	 * Builds the other side of the stroke by walking the segments from last to first and reversing
	 * every offset array. The result runs from the curve's end back to its start, so buildOutline
	 * can draw it after the forward side. Offsetting and point handling match offsetForward.
	 */
	private ArrayList offsetBackward(ArrayList curves, float offset) {
		ArrayList offsetPathGroup = new ArrayList();
		ArrayList divideTempPath = new ArrayList();
		float[] divideTempCur = new float[8];
		float[] dividePath = new float[8];
		float tempValue = 0;

		// Process each curve in the list in reverse order
		for (int i = curves.size() - 1; i >= 0; i--) {
			float[] curve = (float[]) curves.get(i);
			// A curve shorter than 1 unit is used as it is
			if (curveLength(curve, 1) < 1) {
				divideTempPath.add(0, curve);
			}
			// Divide the curve into multiple paths if it's longer than 1 unit
			else {
				divideTempPath = subdivideCurve(curve);
			}
			// Same layout as offsetForward before reversal: a start point plus six floats per
			// piece.
			tempValue = 2 + divideTempPath.size() * 6;

			float[] offsetPoints = new float[(int) tempValue];

			// If the curve is not just a single point, calculate offset points
			if (!isPointCurve(curve)) {
				// Offset the first point in the divided path and add it to the offset points array
				float[] temPoints = offsetPolyline(
						(float[]) divideTempPath.get(0), offset);
				System.arraycopy(temPoints, 0, offsetPoints, 0, 2);

				// Offset the remaining points and add them to the offset points array
				for (int j = 0; j < divideTempPath.size(); j++) {
					temPoints = offsetPolyline(
							(float[]) divideTempPath.get(j), offset);
					System.arraycopy(temPoints, 2, offsetPoints, 2 + j * 6, 6);
				}

				// Reverse the offsetPoints array and add it to the offsetPathGroup list
				offsetPathGroup.add(reverseCurve(offsetPoints));
			}

			// If the curve is a single point, calculate the join point
			else {
				// Calculate the join point for a single point curve
				float[] temPoints = computeJoinPoint(curves, curve, i, offset);
				if (temPoints != null) {
					System.arraycopy(temPoints, 0, offsetPoints, 0, 8);
					// Reverse the offsetPoints array and add it to the offsetPathGroup list
					offsetPathGroup.add(reverseCurve(offsetPoints));
				}
			}
			// Clear the divided path list for the next curve
			divideTempPath.clear();
		}
		return offsetPathGroup;
	}

	/**
	 * Replaces the point-like segment at index i by a degenerate cubic, with all four points
	 * equal, moved by −offset along the unit direction toward a neighbouring segment. A point at
	 * (0, 0) whose neighbour's first distinct point is (4, 0) gives (−2, 0) for an offset of 2.
	 * Interior segments use the next segment and return null unless the segments before and after
	 * meet head-on. The last segment uses the first segment, the first uses the second, and a
	 * one-segment list gets the segment back unchanged.
	 */
	private float[] computeJoinPoint(ArrayList curves, float[] cur, int i,
			float offset) {
		float cur1[] = cur;
		float[] curve = new float[8];
		int j = 0;
		float tempValue = 0;
		float dx = cur1[0];
		float v2 = cur1[2];
		float v4 = cur1[4];
		float v6 = cur1[6];
		float dy = cur1[1];
		float v3 = cur1[3];
		float v5 = cur1[5];
		float v7 = cur1[7];
		tempValue = -offset;

		if (i != 0 && i < curves.size() - 1 && curves.size() > 1) {
			// cur1 becomes the following segment, so j = i + 1 names the neighbour used for the
			// direction.
			while (isPointCurve(cur1)) {
				j = i + 1;
				cur1 = (float[]) curves.get(j);
			}
			// The direction runs from the point to the neighbour's first control point that
			// differs from it.
			for (int k = 2; k < cur1.length; k += 2) {
				if (isDistinctPoint(dx, dy, cur1[k], cur1[k + 1])) {
					float length = (float) (Math
							.sqrt((cur1[k + 1] - dy) * (cur1[k + 1] - dy)
									+ (dx - cur1[k]) * (dx - cur1[k])));
					curve[0] = dx
							+ ((cur1[k] - dx) / length) * tempValue;
					curve[1] = dy
							+ ((cur1[k + 1] - dy) / length) * tempValue;
					break;
				}
			}
			curve[2] = curve[0];
			curve[3] = curve[1];
			curve[4] = curve[0];
			curve[5] = curve[1];
			curve[6] = curve[0];
			curve[7] = curve[1];
			// j − 2 is the segment before the point; only a full reversal across the point keeps
			// the degenerate cubic. This matches the rule filterRedundantPoints uses for the same
			// segments.
			if (cosAngleBetween((float[]) curves.get(j - 2),
					(float[]) curves.get(j)) != -1) {
				curve = null;
			}
			return curve;
		}
		// The last segment takes its direction from the first segment of the list.
		if (i == curves.size() - 1 && curves.size() > 1) {
			float[] neighbor = (float[]) curves.get(0);
			for (int k = 2; k < neighbor.length; k += 2) {
				if (isDistinctPoint(dx, dy, neighbor[k], neighbor[k + 1])) {
					float length = (float) (Math
							.sqrt((neighbor[k + 1] - dy) * (neighbor[k + 1] - dy)
									+ (dx - neighbor[k]) * (dx - neighbor[k])));
					curve[0] = dx
							+ ((neighbor[k] - dx) / length) * tempValue;
					curve[1] = dy + ((neighbor[k + 1] - dy) / length)
							* tempValue;
					break;
				}
			}
			curve[2] = curve[0];
			curve[3] = curve[1];
			curve[4] = curve[0];
			curve[5] = curve[1];
			curve[6] = curve[0];
			curve[7] = curve[1];
			return curve;
		}
		// A first segment takes its direction from the second; this two-segment case and the
		// longer case below compute the same thing.
		if (i == 0 && curves.size() == 2) {
			float[] neighbor = (float[]) curves.get(1);
			for (int k = 2; k < neighbor.length; k += 2) {
				if (isDistinctPoint(dx, dy, neighbor[k], neighbor[k + 1])) {
					float length = (float) (Math
							.sqrt((neighbor[k + 1] - dy) * (neighbor[k + 1] - dy)
									+ (dx - neighbor[k]) * (dx - neighbor[k])));
					curve[0] = dx
							+ ((neighbor[k] - dx) / length) * tempValue;
					curve[1] = dy + ((neighbor[k + 1] - dy) / length)
							* tempValue;
					break;
				}
			}
			curve[2] = curve[0];
			curve[3] = curve[1];
			curve[4] = curve[0];
			curve[5] = curve[1];
			curve[6] = curve[0];
			curve[7] = curve[1];
			return curve;
		}
		if (i == 0 && curves.size() > 2) {
			float[] neighbor = (float[]) curves.get(1);
			for (int k = 2; k < neighbor.length; k += 2) {
				if (isDistinctPoint(dx, dy, neighbor[k], neighbor[k + 1])) {
					float length = (float) (Math
							.sqrt((neighbor[k + 1] - dy) * (neighbor[k + 1] - dy)
									+ (dx - neighbor[k]) * (dx - neighbor[k])));
					curve[0] = dx
							+ ((neighbor[k] - dx) / length) * tempValue;
					curve[1] = dy + ((neighbor[k + 1] - dy) / length)
							* tempValue;
					break;
				}
			}
			curve[2] = curve[0];
			curve[3] = curve[1];
			curve[4] = curve[0];
			curve[5] = curve[1];
			curve[6] = curve[0];
			curve[7] = curve[1];
			return curve;
		}

		// Reached only with a one-segment list, where the point segment itself is returned.
		return cur1;
	}

	/**
	 * Produces the offset curve lists as forward and backward pairs, forward from the even-indexed
	 * widths and backward from the odd ones. head 0 gives one pair from strokeWidth[0] and [1],
	 * head 1 gives two pairs from [0] to [3], and any other head gives three pairs from [0] to
	 * [5]. strokeWidth therefore needs 2, 4 or 6 entries.
	 */
	private ArrayList buildOffsetCurves(ArrayList curvelist,
			float[] strokeWidth, int head, int corner, int tail,
			int blockPattern, boolean temp1, boolean isOpen, boolean isOpen1) {
		ArrayList offsetCurves = new ArrayList();
		ArrayList forwardOffset = new ArrayList();
		ArrayList backwardOffset = new ArrayList();
		ArrayList forwardOffset1 = new ArrayList();
		ArrayList backwardOffset1 = new ArrayList();
		ArrayList forwardOffset2 = new ArrayList();
		ArrayList backwardOffset2 = new ArrayList();
		ArrayList otherLineStyle = new ArrayList();

		if (head == 0) // one line
		{
			forwardOffset = offsetForward(curvelist, strokeWidth[0]);
			backwardOffset = offsetBackward(curvelist, strokeWidth[1]);
			otherLineStyle.add(forwardOffset);
			otherLineStyle.add(backwardOffset);

		} else if (head == 1) // two lines
		{
			forwardOffset = offsetForward(curvelist, strokeWidth[0]);
			backwardOffset = offsetBackward(curvelist, strokeWidth[1]);
			forwardOffset1 = offsetForward(curvelist, strokeWidth[2]);
			backwardOffset1 = offsetBackward(curvelist, strokeWidth[3]);
			otherLineStyle.add(forwardOffset);
			otherLineStyle.add(backwardOffset);
			otherLineStyle.add(forwardOffset1);
			otherLineStyle.add(backwardOffset1);
		} else {
			forwardOffset = offsetForward(curvelist, strokeWidth[0]);
			backwardOffset = offsetBackward(curvelist, strokeWidth[1]);
			forwardOffset1 = offsetForward(curvelist, strokeWidth[2]);
			backwardOffset1 = offsetBackward(curvelist, strokeWidth[3]);
			forwardOffset2 = offsetForward(curvelist, strokeWidth[4]);
			backwardOffset2 = offsetBackward(curvelist, strokeWidth[5]);
			otherLineStyle.add(forwardOffset);
			otherLineStyle.add(backwardOffset);
			otherLineStyle.add(forwardOffset1);
			otherLineStyle.add(backwardOffset1);
			otherLineStyle.add(forwardOffset2);
			otherLineStyle.add(backwardOffset2);
		}
		return otherLineStyle;
	}

	/**
	 * Stitches each forward and backward pair into outline subpaths. The forward side's pieces are
	 * drawn as cubics, with a join (or a cap where an original segment is a point) between
	 * neighbours, then the loop-closing join or the end handling, and the backward side is drawn
	 * the same way. After all pairs, tail 1 adds round end pieces between the outermost sides and
	 * tail 2 adds square ones for every pair, both only for open curves.
	 */
	private GeneralPath buildOutline(ArrayList listPath, IBaseShape shape,
			ArrayList offsetCurves, float[] strokeWidth, int head, int corner,
			int tail, int blockPattern, boolean temp1, boolean isOpen,
			boolean isOpen1) {
		ArrayList outer = new ArrayList();
		ArrayList inner = new ArrayList();
		
		// temp is true while the forward side is drawn and false for the backward side; the join
		// helpers use it to choose which side of the turn they are on.
		boolean temp = true;
		int numCurves = 0;

		GeneralPath geShape = new GeneralPath();
		// Pairs sit at indexes (0, 1), (2, 3) and (4, 5); each pair uses strokeWidth[i] for its
		// forward side and strokeWidth[i + 1] for its backward side.
		for (int i = 0; i < offsetCurves.size() - 1; i += 2) {
			outer = (ArrayList) offsetCurves.get(i);
			inner = (ArrayList) offsetCurves.get(i + 1);
			// draw outer curve
			float[] outerCurve = (float[]) outer.get(0);
			float[] innerCurve = (float[]) inner.get(0);
			float[] outerStart = outerCurve;
			temp = true;
			numCurves = (outerCurve.length - 2) / 6;
			// move to start point
			geShape.moveTo(outerCurve[0], outerCurve[1]);
			// Every piece but the last is drawn, then the gap to the next piece is filled.
			for (int j = 0; j < outer.size() - 1; j++) {
				outerCurve = (float[]) outer.get(j);
				numCurves = (outerCurve.length - 2) / 6;
				for (int k = 0; k < numCurves; k++) {
					// Offset arrays are a start point plus six floats per cubic, so cubic k reads
					// floats 2 + 6k to 7 + 6k.
					geShape.curveTo(outerCurve[1 + 6 * k + 1],
							outerCurve[1 + 6 * k + 2], outerCurve[1 + 6 * k + 3],
							outerCurve[1 + 6 * k + 4], outerCurve[1 + 6 * k + 5],
							outerCurve[1 + 6 * k + 6]);
				}
				float[] preCurve = (float[]) outer.get(j);
				float[] nCurve = (float[]) outer.get(j + 1);
				float[] preCurve1 = (float[]) listPath.get(j);
				float[] nCurve1 = (float[]) listPath.get(j + 1);
				// The forward side's piece j belongs to original segment j, so the original pair
				// (j, j + 1) decides between a join and a cap.
				if (!isPointCurve(preCurve1) && !isPointCurve(nCurve1)) {
					addJoinSegment(shape, geShape, preCurve, nCurve, preCurve1,
							nCurve1, head, corner, strokeWidth[i], temp);
				} else {
					addCapSegment(geShape, preCurve, nCurve, preCurve1,
							nCurve1, corner, strokeWidth[i], temp);
				}
				// Ends each join at the next piece's start, so the path stays connected whatever
				// the join added.
				geShape.lineTo(nCurve[0], nCurve[1]);
			}
			// draw last segment or join of outer curve
			outerCurve = (float[]) outer.get(outer.size() - 1);
			numCurves = (outerCurve.length - 2) / 6;
			for (int m = 0; m < numCurves; m++) {
				geShape.curveTo(outerCurve[1 + 6 * m + 1], outerCurve[1 + 6 * m + 2],
						outerCurve[1 + 6 * m + 3], outerCurve[1 + 6 * m + 4],
						outerCurve[1 + 6 * m + 5], outerCurve[1 + 6 * m + 6]);
			}
			// temp1 marks a loop: the last piece joins back to the first, and the forward side
			// becomes a ring of its own.
			if (temp1) // loop
			{
				float[] preCurve = (float[]) outer.get(outer.size() - 1);
				float[] nCurve = (float[]) outer.get(0);
				float[] preCurve1 = (float[]) listPath.get(outer.size() - 1);
				float[] nCurve1 = (float[]) listPath.get(0);
				if (!isPointCurve(preCurve1) && !isPointCurve(nCurve1)) {
					addJoinSegment(shape, geShape, preCurve, nCurve, preCurve1,
							nCurve1, head, corner, strokeWidth[i], temp);
				} else {
					addCapSegment(geShape, preCurve, nCurve, preCurve1,
							nCurve1, corner, strokeWidth[i], temp);
				}
			} else {
				float[] crv1 = (float[]) listPath.get(outer.size() - 1);
				// Applies to open curves with several segments and a head other than 0. When the
				// last original segment is nearly straight, addSweepSegment may add a corner point
				// for each of the pair's two widths before the run crosses to the backward side.
				if (head != 0
						&& (outer.size()) > 1
						&& isNearlyStraight(crv1)
						&& !isPointCurve(crv1)) {

					float[] preCurve = (float[]) outer.get(outer.size() - 2);
					float[] nCurve = (float[]) outer.get(outer.size() - 1);
					float[] preCurve1 = (float[]) listPath.get(outer.size() - 2);
					float[] nCurve1 = (float[]) listPath.get(outer.size() - 1);
					addSweepSegment(geShape, preCurve, nCurve, preCurve1,
							nCurve1, nCurve1, corner, strokeWidth[i], temp);
					addSweepSegment(geShape, preCurve, nCurve, preCurve1,
							nCurve1, nCurve1, corner, strokeWidth[i + 1], temp);
				}
				// The forward run ends at the backward side's start, crossing the curve's end.
				geShape.lineTo(innerCurve[0], innerCurve[1]);
			}
			// draw inner curve
			temp = false;

			// move to start point
			innerCurve = (float[]) inner.get(0);
			numCurves = (innerCurve.length - 2) / 6;

			// The backward side begins a new subpath at its first point; for an open curve the
			// forward run has just ended there.
			geShape.moveTo(innerCurve[0], innerCurve[1]);
			for (int n = 0; n < inner.size() - 1; n++) {

				innerCurve = (float[]) inner.get(n);
				numCurves = (innerCurve.length - 2) / 6;

				for (int q = 0; q < numCurves; q++) {
					geShape.curveTo(innerCurve[1 + 6 * q + 1],
							innerCurve[1 + 6 * q + 2], innerCurve[1 + 6 * q + 3],
							innerCurve[1 + 6 * q + 4], innerCurve[1 + 6 * q + 5],
							innerCurve[1 + 6 * q + 6]);
				}
				float[] preCurve = (float[]) inner.get(n);
				float[] nCurve = (float[]) inner.get(n + 1);
				// The backward pieces run in reverse order, so piece n belongs to original segment
				// size − 1 − n. The join after it sits between original segments size − 2 − n and
				// size − 1 − n, which are passed in original order.
				float[] preCurve1 = (float[]) listPath.get(inner.size() - 1 - n
						- 1);
				float[] nCurve1 = (float[]) listPath.get(inner.size() - 1 - n);
				if (!isPointCurve(preCurve1) && !isPointCurve(nCurve1)) {
					addJoinSegment(shape, geShape, preCurve, nCurve, preCurve1,
							nCurve1, head, corner, strokeWidth[i + 1], temp);
				} else {
					addCapSegment(geShape, preCurve, nCurve, preCurve1,
							nCurve1, corner, strokeWidth[i + 1], temp);
				}
				geShape.lineTo(nCurve[0], nCurve[1]);
			}
			// draw last segment or join for inner curve
			innerCurve = (float[]) inner.get(inner.size() - 1);
			numCurves = (innerCurve.length - 2) / 6;
			for (int j = 0; j < numCurves; j++) {
				geShape.curveTo(innerCurve[1 + 6 * j + 1],
						innerCurve[1 + 6 * j + 2], innerCurve[1 + 6 * j + 3],
						innerCurve[1 + 6 * j + 4], innerCurve[1 + 6 * j + 5],
						innerCurve[1 + 6 * j + 6]);
			}
			if (temp1) // loop
			{
				float[] preCurve = (float[]) inner.get(inner.size() - 1);
				float[] nCurve = (float[]) inner.get(0);
				float[] preCurve1 = (float[]) listPath.get(inner.size() - 1);
				float[] nCurve1 = (float[]) listPath.get(0);
				if (!isPointCurve(preCurve1) && !isPointCurve(nCurve1)) {
					addJoinSegment(shape, geShape, preCurve, nCurve, preCurve1,
							nCurve1, head, corner, strokeWidth[i + 1], temp);
				} else {
					addCapSegment(geShape, preCurve, nCurve, preCurve1,
							nCurve1, corner, strokeWidth[i + 1], temp);
				}
			} else {
				// For an open curve the backward side ends at the curve's start, so the
				// straightness test and the sweep use the first two original segments.
				float[] crv1 = (float[]) listPath.get(0);
				if (head != 0 && inner.size() > 1
						&& isNearlyStraight(crv1) && !isPointCurve(crv1)) {

					float[] preCurve = (float[]) inner.get(inner.size() - 2);
					float[] nCurve = (float[]) inner.get(inner.size() - 1);
					float[] preCurve1 = (float[]) listPath.get(0);
					float[] nCurve1 = (float[]) listPath.get(1);
					addSweepSegment(geShape, preCurve, nCurve, preCurve1,
							nCurve1, preCurve1, corner, strokeWidth[i + 1], temp);
					addSweepSegment(geShape, preCurve, nCurve, preCurve1,
							nCurve1, preCurve1, corner, strokeWidth[i], temp);
				}
				// Ends the backward run at the forward side's first point, crossing the curve's
				// start.
				geShape.lineTo(outerStart[0], outerStart[1]);
			}
		}
		// draw end caps
		if (tail == 1 && !temp1) {
			// Round end pieces use the first pair's forward side and the last pair's backward
			// side, the outermost edges when several pairs are drawn. The first piece spans from
			// the forward end to the backward start at the curve's end.
			outer = (ArrayList) offsetCurves.get(0);
			inner = (ArrayList) offsetCurves.get(offsetCurves.size() - 1);
			float[] preCurve = (float[]) outer.get(outer.size() - 1);
			float[] nCurve = (float[]) inner.get(0);
			addArrowSegment(geShape, preCurve, nCurve, tail, blockPattern,
					strokeWidth);
			// inner.get(outer.size() − 1) is the backward side's last piece, which ends at the
			// curve's start, so this piece spans that end back to the forward start.
			float[] preCurve1 = (float[]) inner.get(outer.size() - 1);
			float[] nCurve1 = (float[]) outer.get(0);
			addArrowSegment(geShape, preCurve1, nCurve1, tail, blockPattern,
					strokeWidth);
		}
		// Square ends are added per pair, and only at ends that still belong to the undashed
		// curve: isOpen1 governs the end and isOpen the start.
		if (tail == 2 && !temp1) {
			for (int i = 0; i < offsetCurves.size(); i += 2) {
				outer = (ArrayList) offsetCurves.get(i);
				inner = (ArrayList) offsetCurves.get(i + 1);
				float[] preCurve = (float[]) outer.get(outer.size() - 1);
				float[] nCurve = (float[]) inner.get(0);
				if (isOpen1) {
					addArrowSegment(geShape, preCurve, nCurve, tail, blockPattern,
							strokeWidth);
				}

				float[] preCurve1 = (float[]) inner
						.get(outer.size() - 1);
				float[] nCurve1 = (float[]) outer.get(0);
				if (isOpen) {
					addArrowSegment(geShape, preCurve1, nCurve1, tail, blockPattern,
							strokeWidth);
				}
			}
		}
		return geShape;
	}

	/**
	 * Fills the gap at the joint between original segments preCurve1 and nCurve1 on one side of
	 * the stroke, drawing on from the end of offset piece preCurve. angle is the cosine of the
	 * turn (1 straight on, −1 a full reversal) and cross gives its direction; together with the
	 * sign of offset, they tell whether this side is the outside of the turn. corner 0 adds a
	 * miter point, 1 an arc outside or a point inside, and 2 a straight line.
	 */
	private void addJoinSegment(IBaseShape shape, GeneralPath path,
			float[] preCurve, float[] nCurve, float[] preCurve1,
			float[] nCurve1, int head, int corner, float offset, boolean outer) {
		ArrayList points = new ArrayList();
		float[] point1 = new float[2];
		float[] point2 = new float[2];
		float[] point3 = new float[2];
		int length = preCurve.length;
		// (x1, y1) is where the previous offset piece ends and (x2, y2) where the next one starts.
		float x1 = preCurve[length - 2];
		float y1 = preCurve[length - 1];

		float x2 = nCurve[0];
		float y2 = nCurve[1];

		length = preCurve1.length;
		// (x7, y7) and (x8, y8) are the joint on the original path, seen as the end of the first
		// segment and the start of the second.
		float x6 = preCurve1[length - 4];
		float y6 = preCurve1[length - 3];
		float x7 = preCurve1[length - 2];
		float y7 = preCurve1[length - 1];

		float x8 = nCurve1[0];
		float y8 = nCurve1[1];
		float x9 = nCurve1[2];
		float y9 = nCurve1[3];

		float vec1x = x7 - x6;
		float vec1y = y7 - y6;
		float vec2x = x8 - x9;
		float vec2y = y8 - y9;
		// The tangent at the joint comes from the nearest control point that differs from it,
		// checking P2, P1, then P0 of the first segment and P1, P2, then P3 of the second, so
		// coinciding control points do not zero it.
		for (int i = 3; i < 8; i += 2) {
			if (isDistinctPoint(x7, y7, preCurve1[preCurve1.length - i - 1],
					preCurve1[preCurve1.length - i])) {
				vec1x = x7 - preCurve1[preCurve1.length - i - 1];
				vec1y = y7 - preCurve1[preCurve1.length - i];
				break;
			}
		}
		for (int i = 2; i < 8; i += 2) {
			if (isDistinctPoint(x8, y8, nCurve1[i], nCurve1[i + 1])) {
				vec2x = x8 - nCurve1[i];
				vec2y = y8 - nCurve1[i + 1];
				break;
			}
		}

		// vec1 points along the first segment into the joint and vec2 back along the second, so
		// −vec1·vec2 over their lengths is the cosine between the two directions of travel.
		float angle = (float) ((-vec1x * vec2x + -vec1y * vec2y)
				/ (Math.sqrt(vec1x * vec1x + vec1y * vec1y) * Math.sqrt(vec2x
						* vec2x + vec2y * vec2y)));

		if (angle > 1)
			angle = 1;
		// Nearly reversed turns are treated as exact reversals, which the branches below test with
		// ==.
		if (angle <= -0.9999)
			angle = -1;
		float radianAngle = (float) Math.acos(angle);

		float vec1 = 0f, vec2 = 0f;
		// cross is the z-component of first direction × second direction; its sign tells which way
		// the path turns.
		float cross = -vec1x * vec2y - vec2x * -vec1y;

		switch (corner) {
		case 0: { // miter
			boolean convex = true;
			if (Math.abs(cross) < 0.01)
				cross = 0;
			// convex means this side is the outside of the turn, where the offset's sign and the
			// turn's sign agree.
			if ((offset * cross) <= 0)
				convex = false;
			// A full reversal has no turn sign. The side with negative offset is then treated as
			// the outside, except for shape types 102 to 105.
			if (angle == -1) {
				convex = false;
				cross = 0;
				if (offset < 0 && shape.getType() != 102
						&& shape.getType() != 103
						&& shape.getType() != 104
						&& shape.getType() != 105) {
					convex = true;
				}
			}
			boolean add = true;
			// For turns sharper than this, scale = offset / sin(halfAngle) grows without bound. On
			// the outside, two points at a fixed angle are used instead, cutting the corner. On
			// the inside nothing is added, and buildOutline's lineTo joins the pieces directly.
			if (angle <= -0.97029572) {
				if (convex) {
					float sharpAngle = (float) (Math.PI / 2 - 2.8972464f / 2);
					float c;
					float s;
					if (cross <= 0) {
						c = (float) Math.cos(Math.PI - sharpAngle);
						s = (float) Math.sin(Math.PI - sharpAngle);
					} else {
						c = (float) Math.cos(sharpAngle);
						s = (float) Math.sin(sharpAngle);
					}
					float scale = (float) (offset / Math.sin(sharpAngle));
					point2[0] = (float) ((s * vec1y + c * vec1x)
							/ Math.sqrt(vec1x * vec1x + vec1y * vec1y) * scale + x7);
					point2[1] = (float) ((c * vec1y - s * vec1x)
							/ Math.sqrt(vec1x * vec1x + vec1y * vec1y) * scale + y7);
					point3[0] = (float) ((-s * vec2y + c * vec2x)
							/ Math.sqrt(vec2x * vec2x + vec2y * vec2y) * scale + x8);
					point3[1] = (float) ((c * vec2y + s * vec2x)
							/ Math.sqrt(vec2x * vec2x + vec2y * vec2y) * scale + y8);
					// The two points are added in the order that follows this side's direction of
					// drawing.
					if (outer) {
						points.add(point2);
						points.add(point3);
					} else {
						points.add(point3);
						points.add(point2);
					}
				}
			} else {
				// halfAngle is 90° minus half the turn. For a right-angle turn, angle is 0, the
				// turn is π/2 and halfAngle is π/4, so scale is offset / sin(π/4), about 1.41
				// times the offset.
				float halfAngle = (float) (Math.PI / 2 - radianAngle / 2);
				// vec1 and vec2 here hold the cosine and sine that rotate the unit tangent into
				// the miter direction; the branch picks the rotation for the turn direction.
				if (cross >= 0) {
					// With head 0, only one side gets a rotation. When the other side is drawn and
					// closed is true, vec1 and vec2 stay 0, so point1 lands on the path's own
					// joint; when closed is false, add is cleared and the point is skipped.
					if (head == 0) {
						if (!outer) {
							vec1 = (float) Math.cos(halfAngle);
							vec2 = (float) Math.sin(halfAngle);
						} else if (!getClosed()) {
							add = false;
						}
					} else {
						vec1 = (float) Math.cos(halfAngle);
						vec2 = (float) Math.sin(halfAngle);
					}
				} else if (head == 0) {
					if (outer) {
						vec1 = (float) Math.cos(Math.PI - halfAngle);
						vec2 = (float) Math.sin(Math.PI - halfAngle);
					} else if (!getClosed()) {
						add = false;
					}
				} else {
					vec1 = (float) Math.cos(Math.PI - halfAngle);
					vec2 = (float) Math.sin(Math.PI - halfAngle);
				}
				float scale = (float) (offset / Math.sin(halfAngle));
				// point1 is the joint plus the first segment's unit tangent, rotated by the chosen
				// angle and stretched by scale.
				point1[0] = (float) ((vec2 * vec1y + vec1 * vec1x)
						/ Math.sqrt(vec1x * vec1x + vec1y * vec1y) * scale + x7);
				point1[1] = (float) ((vec1 * vec1y - vec2 * vec1x)
						/ Math.sqrt(vec1x * vec1x + vec1y * vec1y) * scale + y7);
				points.add(point1);
			}

			for (int i = 0; i < points.size(); i++) {
				float[] pointss = (float[]) points.get(i);
				if (pointss != null && add) {
					path.lineTo(pointss[0], pointss[1]);
				}
			}
			break;
		}
		case 1: { // round
			// Round corners: the outside of a turn gets an arc, and the inside gets the same point
			// logic as a miter.
			boolean convex = true;
			if ((offset * cross) <= 0)
				convex = false;
			// A full reversal always counts as the outside here, and it is drawn as a half-circle:
			// the first quarter whole and the second cut at (180° − 90°) / 90° = 1.
			if (angle == -1)
				convex = true;
			// The arc is centred on the joint and starts at the previous offset end (x1, y1), so
			// its radius is the distance from there to the centre. firstArc is a quarter turn from
			// (x1, y1), and secondArc continues a second quarter to the point opposite (x1, y1).
			// The forward side centres on (x7, y7), the backward side on (x8, y8), and they turn
			// opposite ways.
			if (convex) {
				// quarter-circle Bezier constant
				float k1 = (float) (1.3333333730697632 * (Math.sqrt(2.0) - 1.0));
				float sign = offset / Math.abs(offset);
				float endX;
				float endY;
				float ctrl1X;
				float ctrl1Y;
				float ctrl2X;
				float ctrl2Y;
				float[] firstArc;
				float[] secondArc;
				if (outer) {
					float centerX = x7;
					float centerY = y7;
					float farX = 2 * centerX - x1;
					float farY = 2 * centerY - y1;
					endX = sign * -(y1 - centerY) + centerX;
					endY = sign * -(centerX - x1) + centerY;
					ctrl1X = sign * -(y1 - centerY) * k1 + x1;
					ctrl1Y = sign * -(centerX - x1) * k1 + y1;
					ctrl2X = sign * -(centerY - endY) * k1 + endX;
					ctrl2Y = sign * -(endX - centerX) * k1 + endY;
					firstArc = new float[] { x1, y1, ctrl1X, ctrl1Y, ctrl2X,
							ctrl2Y, endX, endY };
					secondArc = new float[] { endX, endY,
							sign * -(endY - centerY) * k1 + endX,
							sign * -(centerX - endX) * k1 + endY,
							sign * -(y1 - farY) / 2 * k1 + farX,
							sign * -(farX - x1) / 2 * k1 + farY, farX, farY };
				} else {
					float centerX = x8;
					float centerY = y8;
					float farX = 2 * centerX - x1;
					float farY = 2 * centerY - y1;
					endX = sign * (y1 - centerY) + centerX;
					endY = sign * (centerX - x1) + centerY;
					ctrl1X = sign * (y1 - centerY) * k1 + x1;
					ctrl1Y = sign * (centerX - x1) * k1 + y1;
					ctrl2X = sign * (centerY - endY) * k1 + endX;
					ctrl2Y = sign * (endX - centerX) * k1 + endY;
					firstArc = new float[] { x1, y1, ctrl1X, ctrl1Y, ctrl2X,
							ctrl2Y, endX, endY };
					secondArc = new float[] { endX, endY,
							sign * (endY - centerY) * k1 + endX,
							sign * (centerX - endX) * k1 + endY,
							sign * (y1 - farY) / 2 * k1 + farX,
							sign * (farX - x1) / 2 * k1 + farY, farX, farY };
				}
				// For turns up to 90°, firstArc is cut at turn / 90°, so a 45° turn keeps its
				// first half. Larger turns draw firstArc whole and cut secondArc at (turn − 90°) /
				// 90°, so a 135° turn adds half of the second quarter.
				if (angle >= 0) {
					float[] leftAns = (float[]) splitBezier(firstArc,
							(float) (Math.acos(angle) / Math.acos(-1.0) * 180.0 / 90.0))
							.get(0);
					path.curveTo(leftAns[2], leftAns[3], leftAns[4],
							leftAns[5], leftAns[6], leftAns[7]);
					break;
				}
				float[] leftAns = (float[]) splitBezier(secondArc,
						(float) ((Math.acos(angle) / Math.acos(-1.0) * 180.0 - 90.0) / 90.0))
						.get(0);
				path.curveTo(ctrl1X, ctrl1Y, ctrl2X, ctrl2Y, endX, endY);
				path.curveTo(leftAns[2], leftAns[3], leftAns[4], leftAns[5],
						leftAns[6], leftAns[7]);
				break;
			}
			boolean bevelOuter = true;
			if ((offset * cross) <= 0)
				bevelOuter = false;
			// The inside of a round corner uses a threshold of −0.7808667 instead of the miter's
			// and does not treat head or closed specially.
			if (angle <= -0.7808667) {
				if (bevelOuter) {
					float sharpAngle = (float) (Math.PI / 2 - 2.8972464f / 2);
					float c;
					float s;
					if (cross <= 0) {
						c = (float) Math.cos(Math.PI - sharpAngle);
						s = (float) Math.sin(Math.PI - sharpAngle);
					} else {
						c = (float) Math.cos(sharpAngle);
						s = (float) Math.sin(sharpAngle);
					}
					float scale = (float) (offset / Math.sin(sharpAngle));
					point2[0] = (float) ((s * vec1y + c * vec1x)
							/ Math.sqrt(vec1x * vec1x + vec1y * vec1y) * scale + x7);
					point2[1] = (float) ((c * vec1y - s * vec1x)
							/ Math.sqrt(vec1x * vec1x + vec1y * vec1y) * scale + y7);
					point3[0] = (float) ((-s * vec2y + c * vec2x)
							/ Math.sqrt(vec2x * vec2x + vec2y * vec2y) * scale + x8);
					point3[1] = (float) ((c * vec2y + s * vec2x)
							/ Math.sqrt(vec2x * vec2x + vec2y * vec2y) * scale + y8);
					if (outer) {
						points.add(point2);
						points.add(point3);
					} else {
						points.add(point3);
						points.add(point2);
					}
				}
			} else {
				float halfAngle = (float) (Math.PI / 2 - (float) Math.acos(angle) / 2);
				float c;
				float s;
				if (cross >= 0) {
					c = (float) Math.cos(halfAngle);
					s = (float) Math.sin(halfAngle);
				} else {
					c = (float) Math.cos(Math.PI - halfAngle);
					s = (float) Math.sin(Math.PI - halfAngle);
				}
				float scale = (float) (offset / Math.sin(halfAngle));
				point1[0] = (float) ((s * vec1y + c * vec1x)
						/ Math.sqrt(vec1x * vec1x + vec1y * vec1y) * scale + x7);
				point1[1] = (float) ((c * vec1y - s * vec1x)
						/ Math.sqrt(vec1x * vec1x + vec1y * vec1y) * scale + y7);
				points.add(point1);
			}
			for (int i = 0; i < points.size(); i++) {
				float[] pointss = (float[]) points.get(i);
				if (pointss != null) {
					path.lineTo(pointss[0], pointss[1]);
				}
			}
			break;
		}
		case 2: // bevel
			// A bevel is the straight edge to the next offset piece's start; buildOutline then
			// draws a lineTo to the same point.
			path.lineTo(x2, y2);
			break;
		default:
			break;
		}
	}

	/**
	 * Fills the gap at a joint where one of the two original segments is point-like, drawing on
	 * from the end of offset piece cur0. Unlike addJoinSegment, the tangents point away from the
	 * joint, and the direction comes from whichever segment is not the point. corner 0 and the
	 * negative-offset case of corner 1 add one point, corner 1 with a non-negative offset adds a
	 * quarter-circle arc, and corner 2 draws a line to the next piece.
	 */
	private void addCapSegment(GeneralPath geShape, float[] cur0,
			float[] nCurve, float[] preCurve1, float[] nCurve1, int corner,
			float offset, boolean temp) {

		ArrayList points = new ArrayList();
		float[] point1 = new float[2];
		boolean curve0Flag = false;
		boolean curve1Flag = false;

		int length = cur0.length;
		float x1 = cur0[length - 2];
		float y1 = cur0[length - 1];

		float x2 = nCurve[0];
		float y2 = nCurve[1];

		length = preCurve1.length;
		float x6 = preCurve1[length - 4];
		float y6 = preCurve1[length - 3];
		float x7 = preCurve1[length - 2];
		float y7 = preCurve1[length - 1];

		float x8 = nCurve1[0];
		float y8 = nCurve1[1];
		float x9 = nCurve1[2];
		float y9 = nCurve1[3];
		// When both segments are point-like, the settings made below for nCurve1 override those
		// made for preCurve1.
		if (isPointCurve(preCurve1)) {
			curve0Flag = true;
		}
		if (isPointCurve(nCurve1)) {
			curve1Flag = true;
		}
		float vec1x = x6 - x7;
		float vec1y = y6 - y7;
		float vec2x = x9 - x8;
		float vec2y = y9 - y8;
		for (int i = 3; i < 8; i += 2) {
			if (isDistinctPoint(x7, y7, preCurve1[preCurve1.length - i - 1],
					preCurve1[preCurve1.length - i])) {
				vec1x = preCurve1[preCurve1.length - i - 1] - x7;
				vec1y = preCurve1[preCurve1.length - i] - y7;
				break;
			}
		}
		for (int i = 2; i < 8; i += 2) {
			if (isDistinctPoint(x8, y8, nCurve1[i], nCurve1[i + 1])) {
				vec2x = nCurve1[i] - x8;
				vec2y = nCurve1[i + 1] - y8;
				break;
			}
		}

		switch (corner) {
		case 0: {
			// With angle fixed at π/2, radianAngle is π/4, so k1 and k2 rotate the unit tangent by
			// 45° one way or the other. k_1 = −offset / sin(π/4), about −1.41 times the offset, so
			// an offset of 2 puts the point about 2.83 from the joint, at 45° to the live
			// segment's tangent line.
			float angle = (float) Math.acos(0.0F);
			float k1 = 0f, k2 = 0f;
			float radianAngle = (float) (Math.PI / 2 - angle / 2);
			if (curve0Flag) {
				k1 = (float) Math.cos(2 * Math.PI - radianAngle);
				k2 = (float) Math.sin(2 * Math.PI - radianAngle);
			}
			if (curve1Flag) {
				k1 = (float) Math.cos(2 * Math.PI + radianAngle);
				k2 = (float) Math.sin(2 * Math.PI + radianAngle);
			}
			float k_1 = (float) (-offset / Math.sin(Math.PI / 2 - angle / 2));
			// When the first segment is the point, the corner is built off the second segment's
			// start (x8, y8) and its direction; when the second is the point, it is built off the
			// first segment's end (x7, y7).
			if (curve0Flag) {
				point1[0] = (float) ((k2 * vec2y + k1 * vec2x)
						/ Math.sqrt(vec2x * vec2x + vec2y * vec2y) * k_1 + x8);
				point1[1] = (float) ((k1 * vec2y - k2 * vec2x)
						/ Math.sqrt(vec2x * vec2x + vec2y * vec2y) * k_1 + y8);
			}
			if (curve1Flag) {
				point1[0] = (float) ((k2 * vec1y + k1 * vec1x)
						/ Math.sqrt(vec1x * vec1x + vec1y * vec1y) * k_1 + x7);
				point1[1] = (float) ((k1 * vec1y - k2 * vec1x)
						/ Math.sqrt(vec1x * vec1x + vec1y * vec1y) * k_1 + y7);
			}
			points.add(point1);

			for (int i = 0; i < points.size(); i++) {
				float[] pointss = (float[]) points.get(i);
				if (pointss != null) {
					geShape.lineTo(pointss[0], pointss[1]);
				}
			}
			break;
		}
		case 1: { // round
			boolean convex = true;
			float cosAngle = 0f;
			// A negative offset takes the single-point corner further down instead of the arc.
			if (offset < 0)
				convex = false;
			if (convex) {
				// quarter-circle Bezier constant
				float k_1 = (float) (1.3333333730697632 * (Math.sqrt(2.0) - 1.0));
				float sign = offset / Math.abs(offset);
				float endX;
				float endY;
				float ctrl1X;
				float ctrl1Y;
				float ctrl2X;
				float ctrl2Y;
				float[] firstArc;
				float[] secondArc;
				// Same arc construction as addJoinSegment: centred on (x7, y7) for the forward
				// side and on (x8, y8) for the backward side, starting at (x1, y1).
				if (temp) {
					float centerX = x7;
					float centerY = y7;
					float farX = 2 * centerX - x1;
					float farY = 2 * centerY - y1;
					endX = sign * -(y1 - centerY) + centerX;
					endY = sign * -(centerX - x1) + centerY;
					ctrl1X = sign * -(y1 - centerY) * k_1 + x1;
					ctrl1Y = sign * -(centerX - x1) * k_1 + y1;
					ctrl2X = sign * -(centerY - endY) * k_1 + endX;
					ctrl2Y = sign * -(endX - centerX) * k_1 + endY;
					firstArc = new float[] { x1, y1, ctrl1X, ctrl1Y, ctrl2X,
							ctrl2Y, endX, endY };
					secondArc = new float[] { endX, endY,
							sign * -(endY - centerY) * k_1 + endX,
							sign * -(centerX - endX) * k_1 + endY,
							sign * -(y1 - farY) / 2 * k_1 + farX,
							sign * -(farX - x1) / 2 * k_1 + farY, farX, farY };
				} else {
					float centerX = x8;
					float centerY = y8;
					float farX = 2 * centerX - x1;
					float farY = 2 * centerY - y1;
					endX = sign * (y1 - centerY) + centerX;
					endY = sign * (centerX - x1) + centerY;
					ctrl1X = sign * (y1 - centerY) * k_1 + x1;
					ctrl1Y = sign * (centerX - x1) * k_1 + y1;
					ctrl2X = sign * (centerY - endY) * k_1 + endX;
					ctrl2Y = sign * (endX - centerX) * k_1 + endY;
					firstArc = new float[] { x1, y1, ctrl1X, ctrl1Y, ctrl2X,
							ctrl2Y, endX, endY };
					secondArc = new float[] { endX, endY,
							sign * (endY - centerY) * k_1 + endX,
							sign * (centerX - endX) * k_1 + endY,
							sign * (y1 - farY) / 2 * k_1 + farX,
							sign * (farX - x1) / 2 * k_1 + farY, farX, farY };
				}
				// cosAngle is 0 here, so the split parameter works out to (π/2) / π · 180 / 90 = 1
				// and the whole first quarter arc is drawn.
				if (cosAngle >= 0) {
					float[] left = (float[]) splitBezier(firstArc,
							(float) (Math.acos(cosAngle) / Math.acos(-1.0) * 180.0 / 90.0))
							.get(0);
					geShape.curveTo(left[2], left[3], left[4], left[5],
							left[6], left[7]);
					break;
				}
				float[] left = (float[]) splitBezier(secondArc,
						(float) ((Math.acos(cosAngle) / Math.acos(-1.0) * 180.0 - 90.0) / 90.0))
						.get(0);
				geShape.curveTo(ctrl1X, ctrl1Y, ctrl2X, ctrl2Y, endX, endY);
				geShape.curveTo(left[2], left[3], left[4], left[5], left[6],
						left[7]);
				break;
			}
			float angle = (float) Math.acos(0.0F);
			float k1 = 0f, k2 = 0f;
			float radianAngle = (float) (Math.PI / 2 - angle / 2);
			if (curve0Flag) {
				k1 = (float) Math.cos(2 * Math.PI - radianAngle);
				k2 = (float) Math.sin(2 * Math.PI - radianAngle);
			}
			if (curve1Flag) {
				k1 = (float) Math.cos(2 * Math.PI + radianAngle);
				k2 = (float) Math.sin(2 * Math.PI + radianAngle);
			}
			float k_1 = (float) (-offset / Math.sin(Math.PI / 2 - angle / 2));
			if (curve0Flag) {
				point1[0] = (float) ((k2 * vec2y + k1 * vec2x)
						/ Math.sqrt(vec2x * vec2x + vec2y * vec2y) * k_1 + x8);
				point1[1] = (float) ((k1 * vec2y - k2 * vec2x)
						/ Math.sqrt(vec2x * vec2x + vec2y * vec2y) * k_1 + y8);
			}
			if (curve1Flag) {
				point1[0] = (float) ((k2 * vec1y + k1 * vec1x)
						/ Math.sqrt(vec1x * vec1x + vec1y * vec1y) * k_1 + x7);
				point1[1] = (float) ((k1 * vec1y - k2 * vec1x)
						/ Math.sqrt(vec1x * vec1x + vec1y * vec1y) * k_1 + y7);
			}
			points.add(point1);
			for (int i = 0; i < points.size(); i++) {
				float[] pointss = (float[]) points.get(i);
				if (pointss != null) {
					geShape.lineTo(pointss[0], pointss[1]);
				}
			}
			break;
		}
		case 2:
			// Straight edge to the next offset piece's start.
			geShape.lineTo(x2, y2);
			break;
		default:
			break;
		}

	}

	/**
	 * Adds a corner point at the joint beside the end segment of an open curve list, and only on
	 * the inside of the turn between preCurve1 and nCurve1. It also requires the offset to be wide
	 * enough to reach past the segment temp. angle and cross follow addJoinSegment, with tangents
	 * pointing away from the joint; type is the corner style and temp1 the side being drawn.
	 */
	private void addSweepSegment(GeneralPath geShape, float[] cur0,
			float[] nCurve, float[] preCurve1, float[] nCurve1, float[] temp,
			int type, float offset, boolean temp1) {

		ArrayList points = new ArrayList();
		float[] point1 = new float[2];
		float[] point2 = new float[2];
		float[] point3 = new float[2];

		int length = preCurve1.length;
		float x6 = preCurve1[length - 4];
		float y6 = preCurve1[length - 3];
		float x7 = preCurve1[length - 2];
		float y7 = preCurve1[length - 1];

		float x8 = nCurve1[0];
		float y8 = nCurve1[1];
		float x9 = nCurve1[2];
		float y9 = nCurve1[3];

		float vec1x = x6 - x7;
		float vec1y = y6 - y7;
		float vec2x = x9 - x8;
		float vec2y = y9 - y8;

		for (int i = 3; i < 8; i += 2) {
			if (isDistinctPoint(x7, y7, preCurve1[preCurve1.length - i - 1],
					preCurve1[preCurve1.length - i])) {
				vec1x = preCurve1[preCurve1.length - i - 1] - x7;
				vec1y = preCurve1[preCurve1.length - i] - y7;
				break;
			}
		}
		for (int i = 2; i < 8; i += 2) {
			if (isDistinctPoint(x8, y8, nCurve1[i], nCurve1[i + 1])) {
				vec2x = nCurve1[i] - x8;
				vec2y = nCurve1[i + 1] - y8;
				break;
			}
		}

		float angle = (float) ((-vec1x * vec2x + -vec1y * vec2y)
				/ (Math.sqrt(vec1x * vec1x + vec1y * vec1y) * Math.sqrt(vec2x
						* vec2x + vec2y * vec2y)));

		if (angle > 1)
			angle = 1;
		if (angle < -1)
			angle = -1;
		// curveOffsetFlag records whether the chord of temp is shorter than the distance the
		// offset edge needs at this angle.
		boolean curveOffsetFlag = false;

		// whether the offset reaches past the end of the short segment
		double x_theta = (Math.PI) - Math.acos(angle);
		// x_theta is the angle between the two segments at the joint. (1 + cos x) / sin x equals 1
		// / tan(x / 2), so all three tests apply the same bound, |offset| / tan(x_theta / 2). For
		// a right angle that bound is |offset| itself, and a shorter chord sets the flag.
		if (angle < 0
				&& endpointDistance(temp) < Math.abs(offset)
				* ((1 + Math.cos(x_theta)) / Math.sin(x_theta)))
			curveOffsetFlag = true;
		if (angle == 0 && endpointDistance(temp) < Math.abs(offset))
			curveOffsetFlag = true;
		if (angle > 0
				&& angle < 1
				&& endpointDistance(temp) < Math.abs(offset)
				/ Math.tan(x_theta / 2))
			curveOffsetFlag = true;

		switch (type) {
		case 0: {
			boolean convex = true;
			float cross = -vec1x * vec2y - vec2x * -vec1y;
			if ((offset * cross) <= 0)
				convex = false;
			// A point is drawn only on the inside of the turn, where offset and turn sign
			// disagree, and only when the turn is below the sharp threshold and curveOffsetFlag is
			// set.
			if ((offset * cross) <= 0 && angle > -0.97029572
					&& curveOffsetFlag) {
				if (angle <= -0.97029572) {
					if (convex) {
						float sharpAngle = 2.8972464f;
						float radianAngle;
						if (cross <= 0) {
							radianAngle = (float) (Math.PI / 2 - sharpAngle / 2);
						} else {
							radianAngle = (float) (Math.PI / 2 + sharpAngle / 2);
						}
						float c = (float) Math.cos(2 * Math.PI - radianAngle);
						float s = (float) Math.sin(2 * Math.PI - radianAngle);
						float scale = (float) (offset / Math.sin(Math.PI / 2
								- sharpAngle / 2));
						point2[0] = (float) ((s * vec1y + c * vec1x)
								/ Math.sqrt(vec1x * vec1x + vec1y * vec1y) * scale + x7);
						point2[1] = (float) ((c * vec1y - s * vec1x)
								/ Math.sqrt(vec1x * vec1x + vec1y * vec1y) * scale + y7);
						point3[0] = (float) ((-s * vec2y + c * vec2x)
								/ Math.sqrt(vec2x * vec2x + vec2y * vec2y) * scale + x8);
						point3[1] = (float) ((c * vec2y + s * vec2x)
								/ Math.sqrt(vec2x * vec2x + vec2y * vec2y) * scale + y8);
						if (temp1) {
							points.add(point2);
							points.add(point3);
						} else {
							points.add(point3);
							points.add(point2);
						}
					}
				} else {
					// The point is the joint plus the unit vector back along the first segment,
					// rotated by 2π − half and scaled by offset / sin(π/2 − turn/2).
					float radianAngle = (float) Math.acos(angle);
					float c;
					float s;
					if (cross <= 0) {
						float half = (float) (Math.PI / 2 - radianAngle / 2);
						c = (float) Math.cos(2 * Math.PI - half);
						s = (float) Math.sin(2 * Math.PI - half);
					} else {
						float half = (float) (Math.PI / 2 + radianAngle / 2);
						c = (float) Math.cos(2 * Math.PI - half);
						s = (float) Math.sin(2 * Math.PI - half);
					}
					float scale = (float) (offset / Math.sin(Math.PI / 2
							- radianAngle / 2));
					point1[0] = (float) ((s * vec1y + c * vec1x)
							/ Math.sqrt(vec1x * vec1x + vec1y * vec1y) * scale + x7);
					point1[1] = (float) ((c * vec1y - s * vec1x)
							/ Math.sqrt(vec1x * vec1x + vec1y * vec1y) * scale + y7);
					points.add(point1);
				}

				for (int i = 0; i < points.size(); i++) {
					float[] pointss = (float[]) points.get(i);
					if (pointss != null) {
						geShape.lineTo(pointss[0], pointss[1]);
					}
				}
			}
			break;
		}
		case 1: {
			boolean convex = true;
			float cross = -vec1x * vec2y - vec2x * -vec1y;
			if ((offset * cross) <= 0)
				convex = false;
			if (angle == -1)
				convex = true;
			// The round style uses the −0.7808667 threshold and treats a full reversal as the
			// outside, so nothing is added for a reversal.
			if (!convex && angle > -0.7808667 && curveOffsetFlag) {
				boolean bevelOuter = true;
				if ((offset * cross) <= 0)
					bevelOuter = false;
				if (angle <= -0.7808667) {
					if (bevelOuter) {
						float sharpAngle = 2.8972464f;
						float radianAngle;
						if (cross <= 0) {
							radianAngle = (float) (Math.PI / 2 - sharpAngle / 2);
						} else {
							radianAngle = (float) (Math.PI / 2 + sharpAngle / 2);
						}
						float c = (float) Math.cos(2 * Math.PI - radianAngle);
						float s = (float) Math.sin(2 * Math.PI - radianAngle);
						float scale = (float) (offset / Math.sin(Math.PI / 2
								- sharpAngle / 2));
						point2[0] = (float) ((s * vec1y + c * vec1x)
								/ Math.sqrt(vec1x * vec1x + vec1y * vec1y) * scale + x7);
						point2[1] = (float) ((c * vec1y - s * vec1x)
								/ Math.sqrt(vec1x * vec1x + vec1y * vec1y) * scale + y7);
						point3[0] = (float) ((-s * vec2y + c * vec2x)
								/ Math.sqrt(vec2x * vec2x + vec2y * vec2y) * scale + x8);
						point3[1] = (float) ((c * vec2y + s * vec2x)
								/ Math.sqrt(vec2x * vec2x + vec2y * vec2y) * scale + y8);
						if (temp1) {
							points.add(point2);
							points.add(point3);
						} else {
							points.add(point3);
							points.add(point2);
						}
					}
				} else {
					float radianAngle = (float) Math.acos(angle);
					float c;
					float s;
					if (cross <= 0) {
						float half = (float) (Math.PI / 2 - radianAngle / 2);
						c = (float) Math.cos(2 * Math.PI - half);
						s = (float) Math.sin(2 * Math.PI - half);
					} else {
						float half = (float) (Math.PI / 2 + radianAngle / 2);
						c = (float) Math.cos(2 * Math.PI - half);
						s = (float) Math.sin(2 * Math.PI - half);
					}
					float scale = (float) (offset / Math.sin(Math.PI / 2
							- radianAngle / 2));
					point1[0] = (float) ((s * vec1y + c * vec1x)
							/ Math.sqrt(vec1x * vec1x + vec1y * vec1y) * scale + x7);
					point1[1] = (float) ((c * vec1y - s * vec1x)
							/ Math.sqrt(vec1x * vec1x + vec1y * vec1y) * scale + y7);
					points.add(point1);
				}
				for (int i = 0; i < points.size(); i++) {
					float[] pointss = (float[]) points.get(i);
					if (pointss != null)
						geShape.lineTo(pointss[0], pointss[1]);
				}
			}
			break;
		}
		default:
			break;
		}

	}

	/**
	 * Adds a round (type 1) or square (type 2) cap from the end of one
	 * offset curve to the start of the other.
	 */
	private void addArrowSegment(GeneralPath geShape, float[] cur0,
			float[] cur1, int type, int blockPattern, float[] w) {
		// Both end styles use w[0], the first offset, negated; temp is its size, so k_1 / temp ·
		// offset is k_1 times the offset's sign.
		float offset = -w[0];
		float temp = Math.abs(offset);
		float[] point1 = new float[2];
		float[] point2 = new float[2];
		int length = cur0.length;
		float x1 = cur0[length - 2];
		float y1 = cur0[length - 1];

		float x2 = cur1[0];
		float y2 = cur1[1];

		switch (type) {
		case 1: {
			// quarter-circle Bezier constant
			float k_1 = (float) (1.3333333730697632 * (Math.sqrt(2.0) - 1.0));

			// (m2, n2) is the midpoint between the two offset ends. point1 and point2 lie |offset|
			// from (x1, y1) and (x2, y2), perpendicular to the line joining them, and (m4, n4)
			// between them is the far point. Ends (0, 0) and (0, 4) with w[0] = −2 give (−2, 0),
			// (−2, 4) and a far point of (−2, 2).
			float m2 = (x1 + x2) / 2;
			float n2 = (y1 + y2) / 2;
			point1[0] = (float) ((y1 - n2)
					/ Math.sqrt((m2 - x1) * (m2 - x1) + (n2 - y1) * (n2 - y1))
					* offset + x1);
			point1[1] = (float) ((m2 - x1)
					/ Math.sqrt((m2 - x1) * (m2 - x1) + (n2 - y1) * (n2 - y1))
					* offset + y1);
			point2[0] = (float) ((n2 - y2)
					/ Math.sqrt((m2 - x2) * (m2 - x2) + (n2 - y2) * (n2 - y2))
					* offset + x2);
			point2[1] = (float) ((x2 - m2)
					/ Math.sqrt((m2 - x2) * (m2 - x2) + (n2 - y2) * (n2 - y2))
					* offset + y2);
			float m4 = (point1[0] + point2[0]) / 2;
			float n4 = (point1[1] + point2[1]) / 2;

			// Control points for two cubic quarter arcs, from (x1, y1) to the far point and from
			// there to (x2, y2). In the example, the first arc's controls are about (−1.10, 0) and
			// (−2, 0.90), tracing a half circle of radius 2 around (0, 2).
			float r_m1 = (y1 - n2) * k_1 / temp * offset + x1;
			float r_n1 = (m2 - x1) * k_1 / temp * offset + y1;
			float r_m2 = (n2 - n4) * k_1 / temp * offset + m4;
			float r_n2 = (m4 - m2) * k_1 / temp * offset + n4;
			float r_m3 = (n4 - n2) * k_1 / temp * offset + m4;
			float r_n3 = (m2 - m4) * k_1 / temp * offset + n4;
			float r_m4 = (y1 - y2) / 2 * k_1 / temp * offset + x2;
			float r_n4 = (x2 - x1) / 2 * k_1 / temp * offset + y2;
			// Each end piece begins a subpath of its own at cur0's end.
			geShape.moveTo(cur0[cur0.length - 2], cur0[cur0.length - 1]);
			geShape.curveTo(r_m1, r_n1, r_m2, r_n2, m4, n4);
			geShape.curveTo(r_m3, r_n3, r_m4, r_n4, x2, y2);
			break;
		}
		case 2: {
			float m2 = (x1 + x2) / 2;
			float n2 = (y1 + y2) / 2;
			point1[0] = (float) ((y1 - n2)
					/ Math.sqrt((m2 - x1) * (m2 - x1) + (n2 - y1) * (n2 - y1))
					* offset + x1);
			point1[1] = (float) ((m2 - x1)
					/ Math.sqrt((m2 - x1) * (m2 - x1) + (n2 - y1) * (n2 - y1))
					* offset + y1);
			point2[0] = (float) ((n2 - y2)
					/ Math.sqrt((m2 - x2) * (m2 - x2) + (n2 - y2) * (n2 - y2))
					* offset + x2);
			point2[1] = (float) ((x2 - m2)
					/ Math.sqrt((m2 - x2) * (m2 - x2) + (n2 - y2) * (n2 - y2))
					* offset + y2);
			// Square end: straight edges out to point1, across to point2 and back to cur1's start,
			// a box |offset| deep.
			geShape.moveTo(cur0[cur0.length - 2], cur0[cur0.length - 1]);
			geShape.lineTo(point1[0], point1[1]);
			geShape.lineTo(point2[0], point2[1]);
			geShape.lineTo(cur1[0], cur1[1]);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Splits the shape's path into one CurveLine per subpath.
	 * @param shape
	 * @return the subpaths, or null when the path has no segments
	 */
	private ArrayList splitShapeIntoSubpaths(Shape shape) {
		// Makes two passes over the path. The first counts, for each subpath, its segments and the
		// floats it needs: 2 for the move, 6 for each line, quad or cubic, and none for a close.
		// The second fills one CurveLine per subpath with arrays of exactly those sizes.
		float[] point = new float[6];
		ArrayList segArr = new ArrayList();
		ArrayList FltArr = new ArrayList();
		int segCountTemp = 0;
		int fltCountTemp = 0;
		for (PathIterator paths = shape.getPathIterator(null); !paths.isDone(); paths
				.next()) {
			switch (paths.currentSegment(point)) {
			case PathIterator.SEG_MOVETO:
				// A move ends the count of the subpath before it, if that subpath had any
				// segments.
				if (segCountTemp != 0) {
					segArr.add(Integer.valueOf(segCountTemp));
					FltArr.add(Integer.valueOf(fltCountTemp));
					segCountTemp = 0;
					fltCountTemp = 0;
				}
				segCountTemp++;
				fltCountTemp += 2;
				break;
			case PathIterator.SEG_LINETO:
				segCountTemp++;
				fltCountTemp += 6;
				break;
			case PathIterator.SEG_QUADTO:
				segCountTemp++;
				fltCountTemp += 6;
				break;
			case PathIterator.SEG_CUBICTO:
				segCountTemp++;
				fltCountTemp += 6;
				break;
			default:
				break;
			}
		}
		if (segCountTemp != 0) {
			segArr.add(Integer.valueOf(segCountTemp));
			FltArr.add(Integer.valueOf(fltCountTemp));
		}
		int size = segArr.size();
		if (size > 0) {
			ArrayList subPathList = new ArrayList();
			PathIterator path = shape.getPathIterator(null);
			int k = 0;
			int l = 0;
			float pathInitX = 0;
			float pathInitY = 0;
			float PathX = 0;
			float PathY = 0;
			CurveLine curveLine = null;
			int[] segTypeArrayTemp = null;
			float[] SegArrayTemp = null;
			int subpathIndex = 0;
			boolean close = false;
			while (!path.isDone()) {
				int segment = path.currentSegment(point);
				switch (segment) {
				case PathIterator.SEG_MOVETO: {
					// A move finishes the CurveLine built so far before the next one is started.
					if (k != 0) {
						curveLine.setArrays(SegArrayTemp, segTypeArrayTemp);
						if (close) {
							curveLine.setClosed(true);
						}
						curveLine.normalizeTypes();
						subPathList.add(curveLine);
						k = 0;
						l = 0;
					}
					close = false;
					// Stops at more moves than the first pass counted subpaths.
					if (subpathIndex >= size)
						break;

					curveLine = new CurveLine();
					curveLine.setLineType(0);

					// Arrays are sized from the first pass. SegArrayTemp holds the start point and
					// then six floats per segment, and segTypeArrayTemp holds one code per counted
					// segment, including the move, built from the float index of that entry's end
					// point and the segment type.
					int segCount = ((Integer) segArr.get(subpathIndex))
							.intValue();
					fltCountTemp = ((Integer) FltArr.get(subpathIndex))
							.intValue();
					subpathIndex++;

					segTypeArrayTemp = new int[segCount];
					SegArrayTemp = new float[fltCountTemp];

					// first point of the subpath
					segTypeArrayTemp[k++] = CurveLine.encodePointWithJoin(l,
							3, 0, 0);
					System.arraycopy(point, 0, SegArrayTemp, l, 2);

					pathInitX = point[0];
					pathInitY = point[1];
					PathX = point[0];
					PathY = point[1];

					l = l + 2;
					break;
				}
				case PathIterator.SEG_LINETO:
				case PathIterator.SEG_QUADTO: {
					// Lines and quads are coded as types 1 and 3, and point goes with the current
					// point through CurveConverter.pendingList before six floats of it are copied.
					int segType = segment == PathIterator.SEG_LINETO ? 1 : 3;
					CurveConverter.pendingList(segType, PathX, PathY, point);
					segTypeArrayTemp[k++] = CurveLine.encodePointWithJoin(l + 4,
							3, 0, segType);
					System.arraycopy(point, 0, SegArrayTemp, l, 6);

					l = l + 6;
					// The segment's end, at floats 4 and 5, becomes the current point for the next
					// line or quad.
					PathX = point[4];
					PathY = point[5];
					break;
				}
				case PathIterator.SEG_CUBICTO:
					// Cubics keep their own points; SegmentClassifier.classifySegment supplies
					// their type code.
					segTypeArrayTemp[k++] = CurveLine.encodePointWithJoin(l + 4,
							3, 0, SegmentClassifier.classifySegment(point));
					System.arraycopy(point, 0, SegArrayTemp, l, 6);
					l = l + 6;
					PathX = point[4];
					PathY = point[5];
					break;
				// A close runs from the current point back to the subpath's first point.
				// pendingList receives that line, the first four floats of point are appended in
				// an array grown by 4, and bits 4 to 7 of the first entry's code are cleared and
				// then set to 0x10.
				case PathIterator.SEG_CLOSE: {
					close = true;
					point[0] = pathInitX;
					point[1] = pathInitY;

					CurveConverter.pendingList(1, PathX, PathY, point);
					// Extend array
					float[] tempSegArray = new float[fltCountTemp + 4];
					System.arraycopy(SegArrayTemp, 0, tempSegArray, 0, l);
					System.arraycopy(point, 0, tempSegArray, l, 4);
					l = l + 4;
					SegArrayTemp = tempSegArray;
					segTypeArrayTemp[0] = segTypeArrayTemp[0] & (~0xf0)
							| 0x10;
					break;
				}
				default:
					break;
				}
				path.next();
			}
			// The last subpath gets the same closing data when it ended without a close segment;
			// earlier open subpaths are stored without it.
			if (!close) {
				point[0] = pathInitX;
				point[1] = pathInitY;
				CurveConverter.pendingList(1, PathX, PathY, point);
				// Extend array
				float[] tempSegArray = new float[fltCountTemp + 4];
				System.arraycopy(SegArrayTemp, 0, tempSegArray, 0, l);
				System.arraycopy(point, 0, tempSegArray, l, 4);
				l = l + 4;
				SegArrayTemp = tempSegArray;
				segTypeArrayTemp[0] = segTypeArrayTemp[0] & (~0xf0)
						| 0x10;
			}
			if (curveLine != null) {
				curveLine.setArrays(SegArrayTemp, segTypeArrayTemp);
				if (close){
					curveLine.setClosed(true);
				}
				curveLine.normalizeTypes();
				subPathList.add(curveLine);
				
			}
			return subPathList;
		} else {
			return null;
		}
	}

	/**
	 * Turns a CurveLine's coordinates, a start point followed by six floats per segment, into one
	 * float[8] cubic per segment. Segment i reads floats 6i to 6i + 7, so neighbours share their
	 * joint. With temp true, repeated segments are kept and filterRedundantPoints is skipped.
	 * Returns null when nothing is kept.
	 */
	private ArrayList extractSegments(CurveLine subpath, IBaseShape shape,
			boolean temp) {
		float pointArr[] = subpath.getCoords();
		// A closed subpath gets one more segment than an open one, its last running back to the
		// first point.
		int pointSize = subpath.isClosed() ? subpath.getSize() : subpath
				.getSize() - 1;
		ArrayList segments = new ArrayList();
		float[] curSeg = null; // each path seg's array
		int j1 = 0;
		float lastEndX = Float.NaN;
		float lastEndY = Float.NaN;

		int firstIndex = -1;
		float[] previous = null;

		for (int i = 0; i < pointSize; i++) {
			curSeg = new float[8];
			// The closing segment copies its first three points and takes the subpath's first
			// point as its end.
			if (i == pointSize - 1 && subpath.isClosed()) {
				System.arraycopy(pointArr, j1, curSeg, 0, 6);
				curSeg[6] = pointArr[0];
				curSeg[7] = pointArr[1];
			} else {
				System.arraycopy(pointArr, j1, curSeg, 0, 8);
				j1 = j1 + 6;
			}

			// A start within 1 unit of the previous kept segment's end in both axes is moved onto
			// that end, so the chain has no small gaps. lastEndX starts as NaN, which fails the
			// test until a segment has been kept.
			if (i > 0 && Math.abs(curSeg[0] - lastEndX) <= 1
					&& Math.abs(curSeg[1] - lastEndY) <= 1) {
				curSeg[0] = (float) (lastEndX);
				curSeg[1] = (float) (lastEndY);
			}
			// skip point-like end segments of open paths
			if ((i == 0 || i == pointSize - 1) && pointSize > 1
					&& subpath.isClosed() == false
					&& (Math.abs(curSeg[0] - curSeg[2]) <= pointTolerance)
					&& (Math.abs(curSeg[1] - curSeg[3]) <= pointTolerance)
					&& (Math.abs(curSeg[0] - curSeg[4]) <= pointTolerance)
					&& (Math.abs(curSeg[1] - curSeg[5]) <= pointTolerance)
					&& (Math.abs(curSeg[0] - curSeg[6]) <= pointTolerance)
					&& (Math.abs(curSeg[1] - curSeg[7]) <= pointTolerance)) {
				continue;
			}

			// skip a segment repeating the previous one
			if (!temp && i != 0 && previous != null
					&& (Math.abs(previous[0] - curSeg[0]) <= pointTolerance)
					&& (Math.abs(previous[1] - curSeg[1]) <= pointTolerance)
					&& (Math.abs(previous[2] - curSeg[2]) <= pointTolerance)
					&& (Math.abs(previous[3] - curSeg[3]) <= pointTolerance)
					&& (Math.abs(previous[4] - curSeg[4]) <= pointTolerance)
					&& (Math.abs(previous[5] - curSeg[5]) <= pointTolerance)
					&& (Math.abs(previous[6] - curSeg[6]) <= pointTolerance)
					&& (Math.abs(previous[7] - curSeg[7]) <= pointTolerance))
				continue;
			segments.add(curSeg);
			lastEndX = curSeg[6];
			lastEndY = curSeg[7];
			if (firstIndex == -1) {
				firstIndex = i;
			}
			previous = curSeg;
		}

		int segmentSize = segments.size();
		if (segmentSize > 0) {
			// The last kept segment of a closed subpath is made to end exactly where the first
			// kept segment starts; for a firstIndex of 2 that is floats 12 and 13.
			if (subpath.isClosed()) {
				float[] lastCurSeg = (float[]) segments.get(segmentSize - 1);
				lastCurSeg[6] = pointArr[firstIndex * 6];
				lastCurSeg[7] = pointArr[firstIndex * 6 + 1];
			}
			if (!temp && pointSize > 1) {
				segments = filterRedundantPoints(segments, subpath, shape);
			}

			return segments;
		} else {
			return null;
		}
	}

	/**
	 * Same conversion as extractSegments, including the snapping and closing, but every segment is
	 * kept: nothing is skipped, and filterRedundantPoints is not applied.
	 */
	private ArrayList extractSegmentsRaw(CurveLine subpath, IBaseShape shape) {
		float pointArr[] = subpath.getCoords();
		int pointSize = subpath.isClosed() ? subpath.getSize() : subpath
				.getSize() - 1;
		ArrayList segments = new ArrayList();
		float[] curSeg = null; // each path seg's array
		int j1 = 0;
		float lastEndX = Float.NaN;
		float lastEndY = Float.NaN;

		int firstIndex = -1;

		for (int i = 0; i < pointSize; i++) {
			curSeg = new float[8];
			if (i == pointSize - 1 && subpath.isClosed()) {
				System.arraycopy(pointArr, j1, curSeg, 0, 6);
				curSeg[6] = pointArr[0];
				curSeg[7] = pointArr[1];
			} else {
				System.arraycopy(pointArr, j1, curSeg, 0, 8);
				j1 = j1 + 6;
			}

			if (i > 0 && Math.abs(curSeg[0] - lastEndX) <= 1
					&& Math.abs(curSeg[1] - lastEndY) <= 1) {
				curSeg[0] = (float) (lastEndX);
				curSeg[1] = (float) (lastEndY);
			}
			segments.add(curSeg);
			lastEndX = curSeg[6];
			lastEndY = curSeg[7];
			if (firstIndex == -1) {
				firstIndex = i;
			}
		}

		int segmentSize = segments.size();
		if (segmentSize > 0) {
			if (subpath.isClosed()) {
				float[] lastCurSeg = (float[]) segments.get(segmentSize - 1);
				lastCurSeg[6] = pointArr[firstIndex * 6];
				lastCurSeg[7] = pointArr[firstIndex * 6 + 1];
			}
			return segments;
		} else {
			return null;
		}
	}

	/**
	 * For ordinary shapes, every point-like segment is removed. For tiny shapes, an interior
	 * point-like segment survives only where its neighbours meet head-on (cosAngleBetween of −1),
	 * and computeJoinPoint later gives it a position. A point-like first segment of an open
	 * subpath is always removed. A point-like last segment is kept only in a closed subpath whose
	 * previous segment and first segment meet head-on.
	 */
	private static ArrayList filterRedundantPoints(ArrayList segments,
			CurveLine subpath, IBaseShape shape) {
		boolean temp = false;
		if (shape != null) {
			temp = isTinyShape(shape);
		}
		ArrayList list = new ArrayList();
		float[] Segs0 = null;
		float[] Segs1 = null;
		float[] Segs2 = null;
		int segmentSize = segments.size();
		for (int i = 0; i < segments.size(); i++) {
			float[] Segs = (float[]) segments.get(i);
			if ((!temp && isPointCurve(Segs))
					|| (i == 0 && isPointCurve(Segs) && !subpath.isClosed())) {
				continue;
			}

			if (i != 0 && i != segmentSize - 1) {
				Segs0 = (float[]) segments.get(i - 1);
				Segs1 = (float[]) segments.get(i + 1);
				// Neighbours come from the unfiltered list, so a segment removed earlier can still
				// serve as one.
				if (isPointCurve(Segs)
						&& cosAngleBetween(Segs0, Segs1) != -1) {
					continue;
				}
			}

			if (i == segmentSize - 1 && isPointCurve(Segs)) {
				Segs0 = (float[]) segments.get(i - 1);
				Segs1 = (float[]) segments.get(0);
				if (subpath.isClosed() == false
						|| cosAngleBetween(Segs0, Segs1) != -1) {
					continue;
				}
			}
			list.add(Segs);
		}
		return list;
	}

	/**
	 * Arc length of the cubic from 0 to t by Gauss-Legendre quadrature.
	 */
	public static float curveLength(float[] curve, float t) {
		// z are the quadrature weights and T the matching nodes on [−1, 1]; both come in pairs,
		// with each node paired with its negative.
		float z[] = { 0.36f, 0.36f, 0.3137f, 0.3137f, 0.22238f, 0.22238f,
				0.1012285f, 0.1012285f };
		float T[] = { -0.18343f, +0.18343f, -0.52553f, +0.52553f, -0.7966665f,
				+0.7966665f, -0.9602898f, +0.9602898f };

		float lenghts[] = new float[T.length];
		float ts[] = new float[z.length];
		float speeds[] = new float[z.length];
		float gauss[] = new float[z.length];

		// Maps each node from [−1, 1] onto [0, t].
		for (int i = 0; i < T.length; i++) {
			lenghts[i] = (t / 2) * T[i] + (t / 2);
		}
		for (int j = 0; j < z.length; j++) {
			ts[j] = curveSpeed(curve, lenghts[j]);
		}
		float total = 0;
		// The weighted sum of speeds times t/2. The weights add up to about 1.9946, so the
		// straight cubic {0,0, 1,0, 2,0, 3,0}, whose speed is 3 everywhere, measures about 2.99
		// for t = 1.
		for (int i = 0; i < gauss.length; i++) {
			gauss[i] = z[i] * ts[i];
			total += (t / 2) * gauss[i];
		}
		return total;
	}

	/**
	 * Returns the speed |B′(t)| of the cubic at t, from the derivative's coefficients per axis:
	 * 3(−P0 + 3P1 − 3P2 + P3) t² + 6(P0 − 2P1 + P2) t + 3(P1 − P0).
	 */
	private static float curveSpeed(float[] curve, float t) {

		float v0 = curve[0];
		float v2 = curve[2];
		float v4 = curve[4];
		float v6 = curve[6];
		float ax = -v0 + 3 * v2 - 3 * v4 + v6;
		float bx = v4 - 2 * v2 + v0;
		float cx = v2 - v0;
		float dx = v0;
		float axd = 3 * (-v0 + 3 * v2 - 3 * v4 + v6);
		float bxd = 6 * (v0 - 2 * v2 + v4);
		float cxd = 3 * (v2 - v0);

		float v1 = curve[1];
		float v3 = curve[3];
		float v5 = curve[5];
		float v7 = curve[7];
		float ay = -v1 + 3 * v3 - 3 * v5 + v7;
		float by = v5 - 2 * v3 + v1;
		float cy = v3 - v1;
		float dy = v1;
		float ayd = 3 * (-v1 + 3 * v3 - 3 * v5 + v7);
		float byd = 6 * (v1 - 2 * v3 + v5);
		float cyd = 3 * (v3 - v1);

		float vx = (axd * t * t + bxd * t + cxd);
		float vy = (ayd * t * t + byd * t + cyd);

		return (float) Math.sqrt(vx * vx + vy * vy);
	}

	/**
	 * Builds, for each segment, a pair of arrays: parameter values and the arc length from 0 to
	 * each, with about ten samples per unit of length. A segment 2.5 long gets 27 entries, with t
	 * = 0, 0.04, …, 1.0 and a final entry at t = 1 holding the full measured length. A zero-length
	 * segment gets a single entry, t = 1 with length 0.
	 */
	private ArrayList sampleCurveLengths(ArrayList curves, float[] lengths,
			float t) {
		ArrayList outerArrayForCurves = new ArrayList();
		float curveLength = 0;
		float curve[] = null;
		int count = 0;
		float[][] range = new float[2][count];
		for (int i = 0; i < curves.size(); i++) {
			curve = (float[]) curves.get(i);
			curveLength = lengths[i];
			if (curveLength == 0) {
				count = 1;
			} else {
				count = (int) (curveLength * 10) + 2;
			}
			float[] ts = new float[count];
			float[] lens = new float[count];
			for (int j = 0; j < ts.length; j++) {
				if (j != ts.length - 1) {
					ts[j] = j / (curveLength * 10);
					lens[j] = curveLength(curve, ts[j]);
				} else {
					ts[j] = 1;
					lens[j] = curveLength;
				}
			}

			// curveRange ends up holding references to this segment's ts and lens arrays; the rows
			// allocated with it are replaced by the copy.
			float[][] curveRange = new float[2][count];
			range[0] = ts;
			range[1] = lens;
			System.arraycopy(range, 0, curveRange, 0, 2);
			outerArrayForCurves.add(curveRange);
		}
		return outerArrayForCurves;
	}

	/**
	 * Returns each segment's arc length and the running totals: lengths 2, 3 and 1 give {2, 3, 1}
	 * and {2, 5, 6}.
	 */
	private float[][] cumulativeLengths(ArrayList curves) {

		float[] curveLength = new float[curves.size()];
		float[] cumLength = new float[curves.size()];
		float length = 0;
		float cumLen = 0;
		for (int i = 0; i < cumLength.length; i++) {
			length = curveLength((float[]) curves.get(i), 1);
			cumLen = cumLen + length;
			curveLength[i] = length;
			cumLength[i] = cumLen;
		}

		return new float[][] { curveLength, cumLength };
	}

	/**
	 * Returns the first index whose value is at least key in an ascending array, or the last index
	 * when key is at least the last value. With {2, 5, 9}, key 5 gives 1, key 6 gives 2 and key 0
	 * gives 0. Here high is the lower bound of the search range and low the upper bound.
	 */
	private int binarySearchIndex(float[] data, float key) {
		int high = 0;
		int low = data.length - 1;
		int mid = 0;

		// Keys at or beyond the end clamp to the last index, which dashSegments relies on for dash
		// ends past the chain's length.
		if (key >= data[data.length - 1]) {
			return data.length - 1;
		}

		while (low >= high) {
			mid = (low + high) / 2;
			if (data[mid] >= key) {
				low = mid - 1;
			} else if (data[mid] < key) {
				high = mid + 1;
			} else {
				return high;
			}
		}
		return high;
	}

	/**
	 * Whether a shape made of a single subpath ends where it starts; true
	 * for any other shape.
	 */
	public boolean isSingleStraight(Shape path) {
		// The segments are taken with temp true, so repeated segments are kept and no point
		// filtering is applied before the closure test.
		ArrayList subPath = splitShapeIntoSubpaths(path);
		ArrayList curvesList = new ArrayList();
		ArrayList listPathList = new ArrayList();
		// A path with several subpaths, or whose only subpath yields no segments, returns true.
		if (subPath.size() == 1) {
			curvesList = extractSegments((CurveLine) subPath.get(0), null,
					true);
			if (curvesList == null || curvesList.size() == 0) {
			} else {

				return isPathClosed(curvesList);
			}
		}

		return true;
	}

	/**
	 * d1 and d2 are the cross products of consecutive control legs, the areas of the
	 * parallelograms they span, so the test works in absolute units and depends on the drawing's
	 * scale. For {0,0, 1,0, 2,1, 3,1}, both are 1, under the limit of 3.
	 */
	public static boolean isNearlyStraight(float[] curve) {
		float v0 = curve[0];
		float v1 = curve[1];
		float v2 = curve[2];
		float v3 = curve[3];
		float v4 = curve[4];
		float v5 = curve[5];
		float v6 = curve[6];
		float v7 = curve[7];
		float d1 = Math.abs((v3 - v1) * (v4 - v2) - (v5 - v3) * (v2 - v0));
		float d2 = Math.abs((v5 - v3) * (v6 - v4) - (v7 - v5) * (v4 - v2));
		if (d1 < 3 && d2 < 3) {
			return true;
		}
		return false;
	}

	/**
	 * Uses the same cross products as isNearlyStraight with a limit of 0.01, but a curve whose
	 * ends coincide within 0.001 is never degenerate here.
	 */
	public static boolean isDegenerateCurve(float[] curve) {
		float v0 = curve[0];
		float v1 = curve[1];
		float v2 = curve[2];
		float v3 = curve[3];
		float v4 = curve[4];
		float v5 = curve[5];
		float v6 = curve[6];
		float v7 = curve[7];
		float d1 = Math.abs((v3 - v1) * (v4 - v2) - (v5 - v3) * (v2 - v0));
		float d2 = Math.abs((v5 - v3) * (v6 - v4) - (v7 - v5) * (v4 - v2));
		boolean name = false;
		if (Math.abs(v0 - v6) < 0.001f && Math.abs(v1 - v7) < 0.001f) {
			name = true;
		}
		if (d1 < 0.01f && d2 < 0.01f && name == false) {
			return true;
		}
		return false;
	}

	/**
	 * Straight-line distance between the first and last points, not the arc length.
	 */
	private float endpointDistance(float[] curve) {
		float v0 = curve[0];
		float v1 = curve[1];
		float v2 = curve[2];
		float v3 = curve[3];
		float v4 = curve[4];
		float v5 = curve[5];
		float v6 = curve[6];
		float v7 = curve[7];
		return (float) (Math.sqrt((v6 - v0) * (v6 - v0) + (v7 - v1)
				* (v7 - v1)));
	}

	/**
	 * True when the three later points all lie within flatTolerance of the first in both axes.
	 */
	public static boolean isPointCurve(float[] curve) {
		if (Math.abs(curve[0] - curve[2]) <= flatTolerance
				&& Math.abs(curve[1] - curve[3]) <= flatTolerance
				&& Math.abs(curve[0] - curve[4]) <= flatTolerance
				&& Math.abs(curve[1] - curve[5]) <= flatTolerance
				&& Math.abs(curve[0] - curve[6]) <= flatTolerance
				&& Math.abs(curve[1] - curve[7]) <= flatTolerance)
			return true;
		return false;
	}

	/**
	 * Returns the cosine between the direction the first curve has on arrival at its end and the
	 * direction the second has on leaving its start. Only the last eight floats of preCurve are
	 * read, so longer offset arrays also work. Values within 0.0001 of ±1 snap to ±1, so callers
	 * can test for −1, a full reversal, with ==.
	 */
	public static float cosAngleBetween(float[] preCurve, float[] nCurve) {
		float cos = 0f;
		float x0 = 0f, y0 = 0f, x1 = 0f, y1 = 0f, x2 = 0f, y2 = 0f, x3 = 0f, y3 = 0f, x4 = 0f, y4 = 0f, x5 = 0f, y5 = 0f, x6 = 0f, y6 = 0f, x7 = 0f, y7 = 0f;
		int length = preCurve.length;
		x0 = preCurve[length - 8];
		y0 = preCurve[length - 7];
		x1 = preCurve[length - 6];
		y1 = preCurve[length - 5];
		x2 = preCurve[length - 4];
		y2 = preCurve[length - 3];
		x3 = preCurve[length - 2];
		y3 = preCurve[length - 1];

		length = nCurve.length;
		x4 = nCurve[0];
		y4 = nCurve[1];
		x5 = nCurve[2];
		y5 = nCurve[3];
		x6 = nCurve[4];
		y6 = nCurve[5];
		x7 = nCurve[6];
		y7 = nCurve[7];

		float vec1x = x3 - x2;
		float vec1y = y3 - y2;
		float vec2x = x5 - x4;
		float vec2y = y5 - y4;

		// The arrival tangent comes from the nearest control point distinct from the end, scanning
		// P2, P1, then P0; the next loop does the same from the start, over P1, P2, then P3.
		for (int i = 3; i < 8; i += 2) {
			if (isDistinctPoint(x3, y3, preCurve[preCurve.length - i - 1],
					preCurve[preCurve.length - i])) {
				vec1x = x3 - preCurve[preCurve.length - i - 1];
				vec1y = y3 - preCurve[preCurve.length - i];
				break;
			}
		}
		for (int i = 2; i < 8; i += 2) {
			if (isDistinctPoint(x4, y4, nCurve[i], nCurve[i + 1])) {
				vec2x = nCurve[i] - x4;
				vec2y = nCurve[i + 1] - y4;
				break;
			}
		}
		cos = (float) ((vec1x * vec2x + vec1y * vec2y) / ((Math.sqrt(vec1x
				* vec1x + vec1y * vec1y)) * (Math.sqrt(vec2x * vec2x + vec2y
				* vec2y))));
		if (cos > 0.9999) {
			cos = 1;
		}
		if (cos < -0.9999) {
			cos = -1;
		}
		return cos;
	}

	/**
	 * Builds a path that runs every subpath backward: each starts at its last segment's end and
	 * draws the segments from last to first, each one reversed. Segments come from
	 * extractSegmentsRaw, so nothing is dropped. The reversed subpaths are appended, in order, to
	 * the first one.
	 */
	public GeneralPath buildReversedOutline(Shape path, IBaseShape shape) {
		ArrayList subpath = splitShapeIntoSubpaths(path);
		ArrayList curvesList = new ArrayList();
		ArrayList subPathList = new ArrayList();
		boolean isOpen = false;

		GeneralPath geShape = new GeneralPath();
		for (int i = 0; i < subpath.size(); i++) {
			// A fresh path is started for every subpath.
			if (geShape != null) {
				geShape = new GeneralPath();
			}

			curvesList = extractSegmentsRaw((CurveLine) subpath.get(i), shape);
			if (curvesList.size() == 0) {
				continue;
			}
			// Only the last subpath is tested for ending where it starts, so only it can get
			// closePath.
			if (i == subpath.size() - 1) {
				isOpen = isPathClosed(curvesList);
			}
			float[] listPath = (float[]) curvesList.get(curvesList.size() - 1);
			geShape.moveTo(listPath[listPath.length - 2], listPath[listPath.length - 1]);
			for (int c = curvesList.size() - 1; c >= 0; c--) {
				listPath = (float[]) curvesList.get(c);
				listPath = reverseCurve(listPath);
				// After reverseCurve, floats 2 to 7 hold the two control points and the new end,
				// which is the old start.
				geShape.curveTo(listPath[2], listPath[3], listPath[4], listPath[5], listPath[6], listPath[7]);
			}
			if (isOpen)
				geShape.closePath();

			subPathList.add(geShape);
		}
		geShape = (GeneralPath) subPathList.get(0);
		for (int i = 1; i < subPathList.size(); i++) {
			geShape.append((Shape) subPathList.get(i), false);
		}
		return geShape;
	}
}
