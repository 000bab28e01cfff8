/*
 * Places arrowheads on line shapes and trims line paths so the stroke stops where each arrowhead
 * begins. One shared instance keeps begin and end points and angles (in degrees) in fields.
 * recordPathEnds or cutPathAtArrows fills those fields from a path's first and last segments.
 * createArrowPath, createArrowHead and createArrowPart then read them to build arrow outlines
 * through TexturePaintFactory, so one of the first two must run before any of these.
 * cutPathForArrows uses no fields: it finds where circles of arrow length around the path's start
 * and end cross the path, and returns the part between those crossings.
 */
package app.shape.edit;

import emo.dialog.texture.TexturePaintFactory;
import emo.graphics.wordart.Circle;
import emo.graphics.wordart.LineSegment;
import emo.graphics.wordart.WordArtGeometry;
import emo.interfaces.graphics.IBaseShape;

import java.awt.Shape;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.QuadCurve2D;
import java.util.Vector;

public class ArrowPathBuilder {

	/**
	 * Flatness limit used when cutPathForArrows flattens curves into line pieces.
	 */
	private static final float EPSILON = 0.001f;

	/**
	 * Anchor points and direction angles of the two arrows, written by setArrowPoint and
	 * setArrowAngle and read when arrow shapes are built.
	 */
	private float beginX;
	private float beginY;
	private float beginAngle;
	private float endX;
	private float endY;
	private float endAngle;

	/**
	 * startX/startY come from setLastPoint and prevX/prevY from advancePoint; they feed only the
	 * begin parts in createArrowPart.
	 */
	private float startX;
	private float startY;
	private float prevX;
	private float prevY;

	/**
	 * Each holds 360 minus the matching angle, set by setOppositeAngle.
	 */
	private float beginOppositeAngle;
	private float endOppositeAngle;

	double[] buffer = new double[1];

	static ArrowPathBuilder instance;

	/**
	 * Created on the first call and then shared, so the arrow fields hold whatever the last caller
	 * recorded.
	 */
	public static ArrowPathBuilder getInstance() {
		if (instance == null) {
			instance = new ArrowPathBuilder();
		}
		return instance;
	}

	public GeneralPath createArrowPath(IBaseShape bs, float lineWidth, GeneralPath outlinePath) {
		// When the caller passes a path, it is emptied and returned as the same object.
		if (outlinePath == null)
			outlinePath = new GeneralPath();
		else
			outlinePath.reset();
		Shape ohd = null;

		// For these two shape types, a side without an arrow (style 0 or less) takes the other
		// side's angles turned by 180 degrees. Begin is settled first, so when neither side has an
		// arrow the end angle becomes the old end angle plus 360.
		if (bs.getType() == 186 || bs.getType() == 185) {
			if (bs.getBeginArrowStyle() <= 0) {
				beginAngle = endAngle + 180.0f;
				beginOppositeAngle = endOppositeAngle + 180.0f;
			}
			if (bs.getEndArrowStyle() <= 0) {
				endAngle = beginAngle + 180.0f;
				endOppositeAngle = beginOppositeAngle + 180.0f;
			}
			// Four parts are appended, end before begin, each as a parallel and a non-parallel
			// variant. createArrowPart decides which stored point and angle each one uses, and a
			// null part is skipped.
			Shape pp = createArrowPart(bs.getEndArrowStyle(), bs.getEndArrowSize(), lineWidth, false, true);
			if (pp != null) {
				outlinePath.append(pp, false);
			}
			pp = createArrowPart(bs.getEndArrowStyle(), bs.getEndArrowSize(), lineWidth, false, false);
			if (pp != null) {
				outlinePath.append(pp, false);
			}
			pp = createArrowPart(bs.getBeginArrowStyle(), bs.getBeginArrowSize(), lineWidth, true, true);
			if (pp != null) {
				outlinePath.append(pp, false);
			}
			pp = createArrowPart(bs.getBeginArrowStyle(), bs.getBeginArrowSize(), lineWidth, true, false);
			if (pp != null) {
				outlinePath.append(pp, false);
			}
		} else {
			// Other shapes get one head per side, built from the stored end and begin values; a
			// null head adds nothing.
			ohd = createArrowHead(bs.getEndArrowStyle(), bs.getEndArrowSize(), lineWidth, false);
			if (ohd != null) {
				outlinePath.append(ohd, false);
			}
			ohd = createArrowHead(bs.getBeginArrowStyle(), bs.getBeginArrowSize(), lineWidth, true);
			if (ohd != null) {
				outlinePath.append(ohd, false);
			}
		}
		return outlinePath;
	}

	/**
	 * With no arrow outline the ends come from the line alone. If either path is empty, the values
	 * stored by an earlier call stay in place.
	 */
	public void cutPathAtArrows(IBaseShape bs, Shape linePath, Shape arrowsPath) {
		if (arrowsPath == null) {
			recordPathEnds(linePath);
			return;
		}
		PathIterator linePathIter = linePath.getPathIterator(null);
		PathIterator headsPathIter = arrowsPath.getPathIterator(null);
		if (linePathIter.isDone() || headsPathIter.isDone()) {
			return;
		}
		// Arrow style 2 takes its point and angle from the paths in swapped order
		boolean swapBegin = bs.getBeginArrowStyle() == 2;
		boolean swapEnd = bs.getEndArrowStyle() == 2;
		int currentType = -1;
		float coord[] = new float[6];
		// For style 2 the arrows path supplies the point and the line path the angle target, and
		// setArrowAngle measures the direction in the other order.
		PathIterator firstIter = swapBegin ? headsPathIter : linePathIter;
		PathIterator secondIter = swapBegin ? linePathIter : headsPathIter;
		firstIter.currentSegment(coord);
		setArrowPoint(coord[0], coord[1], true);
		setLastPoint(coord[0], coord[1]);
		// Only currentSegment has been called so far, so both iterators still stand on their first
		// segment, and each next() below skips that segment before walking to the last one.
		currentType = secondIter.currentSegment(coord);
		setArrowAngle(coord[0], coord[1], true, swapBegin);
		setOppositeAngle(beginAngle, true);
		firstIter = swapEnd ? headsPathIter : linePathIter;
		secondIter = swapEnd ? linePathIter : headsPathIter;
		firstIter.next();
		// After this walk, currentType and coord hold the last segment, and the switch takes its
		// end point. A close or move segment matches no case and leaves the end point unchanged.
		while (!firstIter.isDone()) {
			currentType = firstIter.currentSegment(coord);
			firstIter.next();
		}
		switch (currentType) {
		case PathIterator.SEG_LINETO:
			setArrowPoint(coord[0], coord[1], false);
			break;
		case PathIterator.SEG_QUADTO:
			setArrowPoint(coord[2], coord[3], false);
			break;
		case PathIterator.SEG_CUBICTO:
			setArrowPoint(coord[4], coord[5], false);
			break;
		}
		// advancePoint reads slots 4 and 5 of coord as they stand after the last read, whichever
		// segment type filled them.
		advancePoint(coord[4], coord[5]);
		// The same walk runs on the other path; its last point is the target for the end angle.
		secondIter.next();
		while (!secondIter.isDone()) {
			currentType = secondIter.currentSegment(coord);
			secondIter.next();
		}
		switch (currentType) {
		case PathIterator.SEG_LINETO:
			setArrowAngle(coord[0], coord[1], false, swapEnd);
			break;
		case PathIterator.SEG_QUADTO:
			setArrowAngle(coord[2], coord[3], false, swapEnd);
			break;
		case PathIterator.SEG_CUBICTO:
			setArrowAngle(coord[4], coord[5], false, swapEnd);
			break;
		}
		setOppositeAngle(endAngle, false);
	}

	public void recordPathEnds(Shape pathToApplyArrow) {
		PathIterator pathIter = pathToApplyArrow.getPathIterator(null);
		float[] coords = new float[6];
		int type = -1;
		if (pathIter.isDone())
			return;
		// The first segment's point becomes the begin point. The begin angle uses the second
		// segment's first coordinate pair, which is a line end or a first control point; with a
		// single segment, coords still hold the begin point itself.
		type = pathIter.currentSegment(coords);
		setArrowPoint(coords[0], coords[1], true);
		pathIter.next();
		Point2D.Float lastPoint = new Point2D.Float(coords[0], coords[1]);
		Point2D.Float prevPoint = new Point2D.Float(coords[0], coords[1]);
		if (!pathIter.isDone()) {
			type = pathIter.currentSegment(coords);
			pathIter.next();
		}
		setArrowAngle(coords[0], coords[1], true, false);
		// lastPoint stays one segment behind. When the loop ends, type and coords hold the last
		// segment and lastPoint is where that segment starts. Example: moveTo(0,0) lineTo(5,0)
		// lineTo(5,5) puts the end arrow at (5,5), with its angle taken from (5,0).
		while (!pathIter.isDone()) {
			prevPoint.setLocation(lastPoint);
			switch (type) {
			case PathIterator.SEG_LINETO: {
				lastPoint.setLocation(coords[0], coords[1]);
				break;
			}
			case PathIterator.SEG_QUADTO: {
				lastPoint.setLocation(coords[2], coords[3]);
				break;
			}
			case PathIterator.SEG_CUBICTO: {
				lastPoint.setLocation(coords[4], coords[5]);
				break;
			}
			}
			type = pathIter.currentSegment(coords);
			pathIter.next();
		}
		// For curves the angle comes from the control point nearest the end, not from the segment
		// start. If the last segment is a close or move, the end values from an earlier call
		// remain.
		switch (type) {
		case PathIterator.SEG_LINETO:
			setArrowPoint(coords[0], coords[1], false);
			setArrowAngle(lastPoint.getX(), lastPoint.getY(), false, false);
			break;
		case PathIterator.SEG_QUADTO:
			setArrowPoint(coords[2], coords[3], false);
			setArrowAngle(coords[0], coords[1], false, false);
			break;
		case PathIterator.SEG_CUBICTO:
			setArrowPoint(coords[4], coords[5], false);
			setArrowAngle(coords[2], coords[3], false, false);
			break;
		}
	}

	public Shape cutPathForArrows(IBaseShape bs, float lw, GeneralPath lineWrapPath) {
		if (lineWrapPath == null)
			return null;
		GeneralPath newLine = new GeneralPath();
		// These lengths serve as circle radii for the begin and end cuts.
		final double beginArrowLength = getArrowLength(bs.getBeginArrowStyle(), bs.getBeginArrowSize(), lw);
		final double endArrowLength = getArrowLength(bs.getEndArrowStyle(), bs.getEndArrowSize(), lw);
		int cutIndex = -1;
		// A side with style 0 or less needs no cut, so it counts as found from the start. With
		// neither arrow the scan loop never runs and the whole path is copied.
		boolean beginFound = (bs.getBeginArrowStyle() <= 0);
		boolean firstStage = true;
		boolean endFound = (bs.getEndArrowStyle() <= 0);
		PathIterator pathIterator = lineWrapPath.getPathIterator(null);
		float[] params = new float[6];
		int segmentType = 0;
		// Segments are collected first, so the end point is known before scanning and the kept
		// middle can later be copied by index.
		Vector<ThreeDValues> vec_type_values = new Vector<ThreeDValues>();
		while (!pathIterator.isDone()) {
			segmentType = pathIterator.currentSegment(params);
			vec_type_values.add(new ThreeDValues(params, segmentType));
			pathIterator.next();
		}

		Point2D endPoint;
		// The last segment gives the end point, and a path ending in a close cannot be cut. An
		// empty path leaves segmentType at 0 (SEG_MOVETO) with zero params, so the end point
		// becomes the origin.
		switch (segmentType) {
		case PathIterator.SEG_MOVETO:
		case PathIterator.SEG_LINETO:
			endPoint = new Point2D.Float(params[0], params[1]);
			break;
		case PathIterator.SEG_QUADTO:
			endPoint = new Point2D.Float(params[2], params[3]);
			break;
		case PathIterator.SEG_CUBICTO:
			endPoint = new Point2D.Float(params[4], params[5]);
			break;
		case PathIterator.SEG_CLOSE:
			throw new IllegalArgumentException("Shape is closed.Can't be cutted.");
		default:
			throw new IllegalArgumentException("End arrow type error: " + segmentType);
		}
		pathIterator = lineWrapPath.getPathIterator(null);
		Point2D startPoint = new Point2D.Float();
		Point2D movePoint = new Point2D.Float();

		// triples_NUM starts as the segment count and drops to the index of the end-cut segment,
		// which ends the scan and bounds the copy below. square receives the begin-cut segment
		// after its cut. toRemain receives the end-cut segment before its cut, or the piece
		// between both cuts when they fall in one segment.
		int triples_NUM = vec_type_values.size();
		GeneralPath square = new GeneralPath();
		GeneralPath toRemain = new GeneralPath();
		int index = 0;
		QuadCurve2D qc = new QuadCurve2D.Double();
		CubicCurve2D cc = new CubicCurve2D.Double();
		// firstStage stays true until the begin cut is found and flips at the end of that
		// iteration. After that, later segments are measured against the end circle.
		while (index < triples_NUM && (!beginFound || !endFound)) {
			ThreeDValues triple_temp = (ThreeDValues) vec_type_values.get(index);
			int sType = triple_temp.type;
			params = triple_temp.values;
			if (!beginFound || !endFound) {
				switch (sType) {
				case PathIterator.SEG_MOVETO:
					startPoint.setLocation(params[0], params[1]);
					movePoint.setLocation(params[0], params[1]);
					break;
				case PathIterator.SEG_LINETO:
					// && binds tighter than ||. The segment is examined while the begin cut is
					// pending, or when it crosses into the end circle: its end lies within
					// endArrowLength of the end point and its start lies outside.
					if (!beginFound || (!endFound && Point2D.distance(params[0], params[1], endPoint.getX(), endPoint.getY()) <= endArrowLength)
							&& Point2D.distance(movePoint.getX(), movePoint.getY(), endPoint.getX(), endPoint.getY()) > endArrowLength) {
						// In the begin stage the circle sits on the path start with the begin
						// length; in the end stage it sits on the end point with the end length.
						Circle fartest = new Circle();
						if (firstStage) {
							fartest.centerX = startPoint.getX();
							fartest.centerY = startPoint.getY();
							fartest.radius = beginArrowLength;
						} else {
							fartest.centerX = endPoint.getX();
							fartest.centerY = endPoint.getY();
							fartest.radius = endArrowLength;
							toRemain.reset();
							toRemain.moveTo((float) movePoint.getX(), (float) movePoint.getY());
						}
						LineSegment aLineSeg = null;
						double[] touchPoint = fartest.intersect(new LineSegment(movePoint.getX(), movePoint.getY(),
								params[0], params[1]));
						boolean notOk = true;
						// The intersect result is read as one or two x,y pairs, and a pair is
						// accepted only inside the segment's bounding box. If neither pair lies
						// there, movePoint jumps to the segment end and the retry loop stops.
						while (notOk) {
							notOk = false;
							if (touchPoint != null) {
								boolean newPointOk = true;
								if (touchPoint[1] >= Math.min(params[1], movePoint.getY())
										&& touchPoint[1] <= Math.max(params[1], movePoint.getY())
										&& touchPoint[0] >= Math.min(params[0], movePoint.getX())
										&& touchPoint[0] <= Math.max(params[0], movePoint.getX()))
									movePoint.setLocation(touchPoint[0], touchPoint[1]);
								else if (touchPoint.length > 3 && touchPoint[2] >= Math.min(params[0], movePoint.getX())
										&& touchPoint[2] <= Math.max(params[0], movePoint.getX())
										&& touchPoint[3] >= Math.min(params[1], movePoint.getY())
										&& touchPoint[3] <= Math.max(params[1], movePoint.getY())) {
									movePoint.setLocation(touchPoint[2], touchPoint[3]);
								} else {
									newPointOk = false;
									movePoint.setLocation(params[0], params[1]);
								}
								// After a begin cut, the rest of the same segment is tested
								// against the end circle on another pass, so one segment can hold
								// both cuts. Example: moveTo(0,0) lineTo(10,0) with begin length 2
								// and end length 3 cuts at (2,0) and then at (7,0). Both cutIndex
								// and triples_NUM become 1, so toRemain, from (2,0) to (7,0), is
								// returned alone.
								if (newPointOk && !beginFound) {
									beginFound = true;
									cutIndex = index;
									square.moveTo((float) movePoint.getX(), (float) movePoint.getY());
									toRemain.moveTo((float) movePoint.getX(), (float) movePoint.getY());
									square.lineTo(params[0], params[1]);
									if (!endFound) {
										aLineSeg = new LineSegment(
												movePoint.getX(), movePoint.getY(), params[0], params[1]);
										Circle endCircle = new Circle();
										endCircle.centerX = endPoint.getX();
										endCircle.centerY = endPoint.getY();
										endCircle.radius = endArrowLength;
										touchPoint = endCircle.intersect(aLineSeg);
										notOk = true;
									}
								} else if (newPointOk) {
									triples_NUM = index;
									toRemain.lineTo((float) movePoint.getX(),
											(float) movePoint.getY());
									break;
								}
							}
						}
						movePoint.setLocation(params[0], params[1]);
					} else
						movePoint.setLocation(params[0], params[1]);
					break;
				case PathIterator.SEG_QUADTO:
					if (!beginFound || (!endFound && Point2D.distance(params[2], params[3], endPoint.getX(), endPoint.getY()) <= endArrowLength)
							&& Point2D.distance(movePoint.getX(), movePoint.getY(), endPoint.getX(), endPoint.getY()) > endArrowLength) {
						qc.setCurve(movePoint.getX(), movePoint.getY(), params[0], params[1], params[2], params[3]);
						// When index was stepped back after a begin cut in this curve, the end
						// search walks the cut remainder in square instead of the whole curve.
						PathIterator lineIter = (index == cutIndex && !firstStage)
								? square.getPathIterator(null, EPSILON)
								: qc.getPathIterator(null, EPSILON);
						if (!lineIter.isDone()) {
							float[] seg2Params = new float[6];
							lineIter.currentSegment(seg2Params);
							if (!firstStage) {
								toRemain.reset();
								toRemain.moveTo(seg2Params[0], seg2Params[1]);
							}
							double dis1 = -1.0;
							boolean finished = false;
							Point2D.Float p0 = new Point2D.Float(seg2Params[0], seg2Params[1]);
							Point2D.Float p1 = new Point2D.Float(seg2Params[0], seg2Params[1]);
							Point2D.Float p2 = new Point2D.Float(seg2Params[0], seg2Params[1]);
							boolean isFirst = false;
							// Each flattened point is measured against the start point in the
							// begin stage or the end point in the end stage. p0 keeps the previous
							// point, so a crossing can be placed on the chord between the two.
							while (!lineIter.isDone() && !finished) {
								lineIter.currentSegment(seg2Params);
								if (firstStage)
									dis1 = Point2D.distance(startPoint.getX(), startPoint.getY(), seg2Params[0],
											seg2Params[1]);
								else
									dis1 = Point2D.distance(endPoint.getX(), endPoint.getY(), seg2Params[0],
											seg2Params[1]);
								// The first point at or beyond the begin length marks the cut, and
								// index-- makes the outer loop revisit this curve for the end cut.
								// A point exactly on the circle starts square there; otherwise the
								// chord crossing does.
								if (!beginFound && dis1 >= beginArrowLength) {
									beginFound = true;
									cutIndex = index;
									isFirst = true;
									index--;
									if (dis1 > beginArrowLength) {
										LineSegment aLineSeg = new LineSegment(p0.getX(),
												p0.getY(), seg2Params[0], seg2Params[1]);
										Circle cutCircle = new Circle();
										cutCircle.centerX = startPoint.getX();
										cutCircle.centerY = startPoint.getY();
										cutCircle.radius = beginArrowLength;
										double[] cutLinePoint = cutCircle.intersect(aLineSeg);
										if (cutLinePoint != null) {
											// A lone pair, or a first pair inside the chord's
											// bounding box, is used; otherwise the second pair.
											if (cutLinePoint.length < 3 || (cutLinePoint[1] >= Math.min(seg2Params[1], p0.y)
													&& cutLinePoint[1] <= Math.max(seg2Params[1], p0.y)
													&& cutLinePoint[0] >= Math.min(seg2Params[0], p0.x)
													&& cutLinePoint[0] <= Math.max(seg2Params[0], p0.x)))
												p0.setLocation(cutLinePoint[0], cutLinePoint[1]);
											else
												p0.setLocation(cutLinePoint[2], cutLinePoint[3]);
											square.moveTo(p0.x, p0.y);
											square.lineTo(seg2Params[0], seg2Params[1]);
										}
									} else {
										square.reset();
										square.moveTo(seg2Params[0], seg2Params[1]);
									}
								} else if (beginFound) {
									if (firstStage) {
										if (!isFirst)
											square.lineTo(seg2Params[0], seg2Params[1]);
										else
											isFirst = false;
									} else if (!endFound) {
										// The first flattened point within the end length ends the
										// search. A point strictly inside the circle is moved back
										// to the chord crossing on the circle.
										if (dis1 <= endArrowLength) {
											triples_NUM = index;
											finished = true;
											if (dis1 < endArrowLength) {
												LineSegment aLineSeg = new LineSegment(p0.getX(),
														p0.getY(), seg2Params[0], seg2Params[1]);
												Circle cutCircle = new Circle();
												cutCircle.centerX = endPoint.getX();
												cutCircle.centerY = endPoint.getY();
												cutCircle.radius = endArrowLength;
												double[] cutLinePoint = cutCircle.intersect(aLineSeg);
												if (cutLinePoint != null) {
													if (cutLinePoint.length < 3 || (cutLinePoint[1] >= Math.min(seg2Params[1], p0.y)
															&& cutLinePoint[1] <= Math.max(seg2Params[1], p0.y)
															&& cutLinePoint[0] >= Math.min(seg2Params[0], p0.x)
															&& cutLinePoint[0] <= Math.max(seg2Params[0], p0.x))) {
														seg2Params[0] = (float) cutLinePoint[0];
														seg2Params[1] = (float) cutLinePoint[1];
													} else {
														seg2Params[0] = (float) cutLinePoint[2];
														seg2Params[1] = (float) cutLinePoint[3];
													}
												}
											}
										}
										if (isFirst)
											toRemain.lineTo(seg2Params[0], seg2Params[1]);
										else
											isFirst = true;
										if (finished)
											toRemain.lineTo(seg2Params[0], seg2Params[1]);
									}
								}
								p2.setLocation(p1);
								p1.setLocation(p0);
								p0.setLocation(seg2Params[0], seg2Params[1]);
								lineIter.next();
							}
							// square is finished with the curve's end point. movePoint stays at
							// the curve's start, so the revisit begins from the same place.
							if (firstStage && beginFound) {
								square.lineTo(params[2], params[3]);
							} else
								movePoint.setLocation(params[2], params[3]);
						}
					} else
						movePoint.setLocation(params[2], params[3]);
					break;
				case PathIterator.SEG_CUBICTO:
					// The curve is examined while the begin cut is pending, or when its end lies
					// strictly within the end length and its start at or beyond it.
					if (!beginFound || Point2D.distance(params[4], params[5], endPoint.getX(), endPoint.getY()) < endArrowLength
							&& Point2D.distance(movePoint.getX(), movePoint.getY(), endPoint.getX(), endPoint.getY()) >= endArrowLength) {
						cc.setCurve(movePoint.getX(), movePoint.getY(), params[0], params[1], params[2], params[3],
								params[4], params[5]);
						PathIterator lineIter = (index == cutIndex && !firstStage)
								? square.getPathIterator(null, EPSILON)
								: cc.getPathIterator(null, EPSILON);
						if (!lineIter.isDone()) {
							float[] seg2Params = new float[6];
							lineIter.currentSegment(seg2Params);
							if (!firstStage) {
								toRemain.reset();
								toRemain.moveTo(seg2Params[0], seg2Params[1]);
							}
							double dis1 = -1.0;
							boolean finished = false;
							Point2D.Float p0 = new Point2D.Float(seg2Params[0], seg2Params[1]);
							while (!lineIter.isDone() && !finished) {
								lineIter.currentSegment(seg2Params);
								if (firstStage) {
									dis1 = Point2D.distance(startPoint.getX(), startPoint.getY(), seg2Params[0],
											seg2Params[1]);
								} else
									dis1 = Point2D.distance(endPoint.getX(), endPoint.getY(), seg2Params[0],
											seg2Params[1]);
								// A cubic is not rebuilt from its flattened points. square gets a
								// curve from the crossing to the original end, using the original
								// control points. If intersect returns null, square stays empty
								// but the begin cut is still recorded.
								if (!beginFound && dis1 >= beginArrowLength) {
									LineSegment aLineSeg = new LineSegment(p0.getX(),
											p0.getY(), seg2Params[0], seg2Params[1]);
									Circle cutCircle = new Circle();
									cutCircle.centerX = startPoint.getX();
									cutCircle.centerY = startPoint.getY();
									cutCircle.radius = beginArrowLength;
									double[] cutLinePoint = cutCircle.intersect(aLineSeg);
									if (cutLinePoint != null) {
										if (cutLinePoint.length < 3 || (cutLinePoint[1] >= Math.min(seg2Params[1], p0.y)
												&& cutLinePoint[1] <= Math.max(seg2Params[1], p0.y)
												&& cutLinePoint[0] >= Math.min(seg2Params[0], p0.x)
												&& cutLinePoint[0] <= Math.max(seg2Params[0], p0.x)))
											p0.setLocation(cutLinePoint[0], cutLinePoint[1]);
										else
											p0.setLocation(cutLinePoint[2], cutLinePoint[3]);
										square.moveTo(p0.x, p0.y);
										square.curveTo(params[0], params[1], params[2], params[3], params[4],
												params[5]);
									}
									beginFound = true;
									cutIndex = index;
									index--;
									finished = true;
								} else if (beginFound && !endFound && dis1 <= endArrowLength) {
									endFound = true;
									triples_NUM = index;
									finished = true;
									LineSegment aLineSeg = new LineSegment(p0.getX(),
											p0.getY(), seg2Params[0], seg2Params[1]);
									Circle cutCircle = new Circle();
									cutCircle.centerX = endPoint.getX();
									cutCircle.centerY = endPoint.getY();
									cutCircle.radius = endArrowLength;
									double[] cutLinePoint = cutCircle.intersect(aLineSeg);
									if (cutLinePoint != null) {
										if (cutLinePoint.length < 3 || (cutLinePoint[1] >= Math.min(seg2Params[1], p0.y)
												&& cutLinePoint[1] <= Math.max(seg2Params[1], p0.y)
												&& cutLinePoint[0] >= Math.min(seg2Params[0], p0.x)
												&& cutLinePoint[0] <= Math.max(seg2Params[0], p0.x))) {
											seg2Params[0] = (float) cutLinePoint[0];
											seg2Params[1] = (float) cutLinePoint[1];
										} else {
											seg2Params[0] = (float) cutLinePoint[2];
											seg2Params[1] = (float) cutLinePoint[3];
										}
										toRemain.curveTo(params[0], params[1], params[2], params[3], seg2Params[0],
												seg2Params[1]);
									}
								}
								p0.setLocation(seg2Params[0], seg2Params[1]);
								lineIter.next();
							}
							// During the begin iteration movePoint stays at the curve start, ready
							// for the revisit.
							if (!firstStage || !beginFound)
								movePoint.setLocation(params[4], params[5]);
						}
					} else
						movePoint.setLocation(params[4], params[5]);
					break;
				}
			}
			if (firstStage && beginFound)
				firstStage = false;
			index++;
		}
		newLine.reset();
		// When cutIndex equals triples_NUM, both cuts fell in one segment and toRemain is the
		// whole result.
		if (cutIndex == triples_NUM) {
			newLine.append(toRemain, true);
			return newLine;
		} else if (cutIndex >= 0) {
			newLine.append(square, true);
		} else
			cutIndex = -1;
		// && binds before ||. A needed cut that was never found, as when an arrow is longer than
		// the path, gives a zero-length path at the midpoint of start and end. Example: start
		// (0,0) and end (4,2) give moveTo and lineTo at (2,1).
		if (cutIndex < 0 && bs.getBeginArrowStyle() > 0 || triples_NUM >= vec_type_values.size()
				&& bs.getEndArrowStyle() > 0) {
			newLine.reset();
			newLine.moveTo((float) ((startPoint.getX() + endPoint.getX()) / 2),
					(float) ((startPoint.getY() + endPoint.getY()) / 2));
			newLine.lineTo((float) ((startPoint.getX() + endPoint.getX()) / 2),
					(float) ((startPoint.getY() + endPoint.getY()) / 2));
			return newLine;
		}
		// Copies the segments after the begin-cut segment up to, but not including, the end-cut
		// segment. With no begin arrow cutIndex is -1, so copying starts at the first segment.
		index = cutIndex + 1;
		while (index < triples_NUM) {
			ThreeDValues triple_temp = (ThreeDValues) vec_type_values.get(index);
			int sType = triple_temp.type;
			params = triple_temp.values;
			switch (sType) {
			case PathIterator.SEG_MOVETO:
				newLine.moveTo(params[0], params[1]);
				break;
			case PathIterator.SEG_LINETO:
				newLine.lineTo(params[0], params[1]);

				break;
			case PathIterator.SEG_QUADTO:
				newLine.quadTo(params[0], params[1], params[2], params[3]);
				break;
			case PathIterator.SEG_CUBICTO:
				newLine.curveTo(params[0], params[1], params[2], params[3], params[4], params[5]);
				break;
			case PathIterator.SEG_CLOSE:
				newLine.closePath();
				break;
			}
			index++;
		}
		// Appending with connect set to true joins toRemain to the copied middle.
		if (triples_NUM < vec_type_values.size()) {
			newLine.append(toRemain, true);
		}
		return newLine;
	}

	public double getArrowLength(int arrowStyle, int arrowSize, float lineWidth) {
		// When the factory reports zero, the length falls back to half the line width, or to 1
		// when the width is 0; a width of 4 gives 2.
		double arrowLengh = TexturePaintFactory.arrowLength(arrowStyle, arrowSize, lineWidth);
		if (arrowLengh == 0)
			arrowLengh = (lineWidth == 0 ? 1 : lineWidth / 2);
		return arrowLengh;
	}

	public Shape createArrowHead(int arrowShape, int sizeIndex, float lineWidth, boolean isBegin) {
		// Uses the stored point and angle of the requested side. The cast truncates the angle to
		// whole degrees, so 45.9 becomes 45.
		return TexturePaintFactory.createArrow(arrowShape, sizeIndex, lineWidth,
				isBegin ? beginX : endX, isBegin ? beginY : endY, (int) (isBegin ? beginAngle : endAngle));
	}

	public Shape createArrowPart(int arrowShape, int sizeIndex, float lineWidth, boolean isBegin, boolean parallel) {
		// Begin parts use prev or start points with the opposite angles. End parts use the begin
		// point with beginAngle when parallel, and the end point with endAngle otherwise.
		Shape pp = null;
		if (isBegin) {
			pp = parallel
					? TexturePaintFactory.createArrow(arrowShape, sizeIndex, lineWidth, prevX,
							prevY, (int) endOppositeAngle)
					: TexturePaintFactory.createArrow(arrowShape, sizeIndex, lineWidth, startX,
							startY, (int) beginOppositeAngle);
		} else {
			pp = parallel
					? TexturePaintFactory.createArrow(arrowShape, sizeIndex, lineWidth,
							beginX, beginY, (int) beginAngle)
					: TexturePaintFactory.createArrow(arrowShape, sizeIndex, lineWidth,
							endX, endY, (int) endAngle);
		}
		return pp;
	}

	private void setArrowPoint(float px, float py, boolean beginArrow) {
		if (beginArrow) {
			beginX = px;
			beginY = py;
		} else {
			endX = px;
			endY = py;
		}
	}

	private void setArrowAngle(double px, double py, boolean beginArrow, boolean oppositeDirection) {
		// The stored point of that side must already be set. The method passes (px,py) and then
		// that point to angleBetweenCoords, or the reverse order when oppositeDirection is set,
		// and converts the result from radians to degrees.
		float fromX = beginArrow ? beginX : endX;
		float fromY = (beginArrow ? beginY : endY);
		if (beginArrow) {
			if (oppositeDirection)
				beginAngle = (float) (WordArtGeometry.angleBetweenCoords(fromX, fromY, px, py) / Math.PI * 180.0);
			else
				beginAngle = (float) (WordArtGeometry.angleBetweenCoords(px, py, fromX, fromY) / Math.PI * 180.0);
		} else {
			if (oppositeDirection)
				endAngle = (float) (WordArtGeometry.angleBetweenCoords(fromX, fromY, px, py) / Math.PI * 180.0);
			else
				endAngle = (float) (WordArtGeometry.angleBetweenCoords(px, py, fromX, fromY) / Math.PI * 180.0);
		}
	}

	private void setLastPoint(float px, float py) {
		startX = px;
		startY = py;
	}

	/**
	 * prevY receives the old startY before startY is replaced, and startX is left unchanged.
	 */
	private void advancePoint(float px, float py) {
		prevX = px;
		prevY = startY;
		startY = py;
	}

	private void setOppositeAngle(float angle, boolean beginArrow) {
		// No wrapping is applied: 30 gives 330 and -30 gives 390.
		if (beginArrow) {
			beginOppositeAngle = 360 - angle;
		} else {
			endOppositeAngle = 360 - angle;
		}
	}

}
