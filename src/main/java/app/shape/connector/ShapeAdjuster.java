/*
 * Maps a drag on a shape's handle onto the shape's integer adjust values. The expression setters
 * parse "first,second" text into up to five AdjustPair slots and mark the adjuster dirty.
 * updateHandles then re-evaluates those pairs against the shape, and getX/getY read the handle
 * position either straight from the base pair or in polar form around the center pair. applyAdjust
 * rescales a dragged point into shape coordinates. It then either sends it by shape type to one of
 * three formula solvers, or writes clamped straight values or an angle/radius through setAdj.
 * Every shape passed in is cast to PresetShape.
 */
package app.shape.connector;

import emo.interfaces.graphics.IAdjustHandler;
import emo.interfaces.graphics.IBaseShape;

public class ShapeAdjuster implements Cloneable, IAdjustHandler {

	// 分别代表第一个调整项
	public static final int SLOT_BASE = 0;
	public static final int SLOT_LOW = 1;
	public static final int SLOT_HIGH = 2;
	public static final int SLOT_CENTER = 3;
	public static final int SLOT_LIMIT = 4;

	// 第一个调整项
	AdjustPair base;
	// 第二个调整项
	AdjustPair low;
	// 第三个调整项
	AdjustPair high;
	/**
	 * When set, the base pair is read as a radius (first) and an angle (second) around this point
	 * instead of as x and y.
	 */
	AdjustPair center;
	/**
	 * Minimum (first) and maximum (second) radius applied during a round adjust; with no limit,
	 * the radius is not written at all.
	 */
	AdjustPair limit;
	/**
	 * Whether the low and high range pairs are currently exchanged; updateDirection swaps the
	 * pairs whenever this value flips.
	 */
	boolean reversed;
	/**
	 * Chosen together with reversed by setOrientation; it selects which comparison updateDirection
	 * uses.
	 */
	boolean relative;
	/**
	 * Stays -1 until setRelativeMode sets it to 0, which makes isRelative true and switches
	 * coordinates and ranges to scaled values.
	 */
	private int mode = -1;

	/**
	 * Set by each expression setter and by a direction swap, cleared once updateHandles has
	 * re-evaluated every pair.
	 */
	boolean dirty;
	/**
	 * When true, updateDirection leaves reversed and the pairs untouched.
	 */
	boolean locked;

	public void setBase(String expr) {
		parseData(expr, SLOT_BASE);
		dirty = true;
	}

	@Override
	public final AdjustPair getData(int index) {
		switch (index) {
		case SLOT_BASE:
			return base;
		case SLOT_LOW:
			return low;
		case SLOT_HIGH:
			return high;
		case SLOT_CENTER:
			return center;
		case SLOT_LIMIT:
			return limit;
		}
		return null;
	}

	/**
	 * Without a center, returns base.first unscaled; with one, the angle in base.second is degrees
	 * times 65536, converted here to radians. Example: center x 100, radius 50, angle 90*65536
	 * gives cos 0, so fx is 100.
	 */
	public double getX(IBaseShape shape) {
		if (center == null) {
			return getData(SLOT_BASE).first;
		}

		double cx = getData(SLOT_CENTER).first;
		AdjustPair data = getData(SLOT_BASE);
		double fx = cx + data.first
				* Math.cos(data.second / 65536.0 * Math.PI / 180);
		// The shape's X scale is applied only in relative mode.
		return fx * (isRelative() ? ((PresetShape) shape).getXScale() : 1);
	}

	/**
	 * Mirrors getX with sine for the y component; an angle of 0 returns the center y unchanged.
	 */
	public double getY(IBaseShape shape) {
		if (center == null) {
			return getData(SLOT_BASE).second;
		}

		double cy = getData(SLOT_CENTER).second;
		AdjustPair data = getData(SLOT_BASE);
		double fy = cy + data.first
				* Math.sin(data.second / 65536.0 * Math.PI / 180);
		return fy * (isRelative() ? ((PresetShape) shape).getYScale() : 1);
	}

	/**
	 * A reversed orientation is stored in the low slot, otherwise in the high slot, and the same
	 * flag is copied into both relative and reversed.
	 */
	public void setOrientation(String expr, boolean reverse) {
		parseData(expr, reverse ? SLOT_LOW : SLOT_HIGH);
		dirty = true;
		relative = reversed = reverse;
	}

	public void setCenter(String expr) {
		parseData(expr, SLOT_CENTER);
		dirty = true;
	}

	public void setLimit(String expr) {
		parseData(expr, SLOT_LIMIT);
		dirty = true;
	}

	/**
	 * Only a 't' or 'T' at offset locks the adjuster; any other character unlocks it, and offset
	 * must lie inside expr.
	 */
	void setLocked(String expr, int offset) {
		char c = Character.toLowerCase(expr.charAt(offset));
		locked = c == 't';
	}

	/**
	 * Refreshes the shape's geometry on every call so formula values are current, but re-evaluates
	 * the five pairs only when something marked the adjuster dirty.
	 */
	void updateHandles(IBaseShape shape) {
		((PresetShape) shape).updateGeometry();
		if (!dirty)
			return;

		for (int i = 0; i < 5; i++) {
			AdjustPair data = getData(i);
			if (data != null)
				data.evaluate(shape);
		}
		dirty = false;
	}

	/**
	 * Only in mode 0 is reversed recomputed, using coordinates truncated to int. Example: px 10.7
	 * and qx 10.2 both become 10, so relative mode yields true (px >= qx) and the other mode
	 * yields false.
	 */
	void updateDirection(float px, float qx) {
		if (!locked) {
			boolean oldReversed = reversed;
			if (mode == 0) {
				reversed = relative ? (int) px >= (int) qx
						: (int) qx > (int) px;
			}

			// On a flip, base is swapped and low and high trade places, so each range follows its
			// axis; dirty forces re-evaluation on the next updateHandles.
			if (oldReversed != reversed) {
				getData(SLOT_BASE).swap();

				AdjustPair tmp = low;
				low = high;
				high = tmp;

				dirty = true;
			}
		}
	}

	public void setRelativeMode() {
		mode = 0;
	}

	boolean isRelative() {
		return mode == 0 ? true : false;
	}

	/**
	 * Evaluates the pairs first, because the range and center values below come from that
	 * evaluation.
	 */
	void applyAdjust(IBaseShape shape, double px, double qy) {
		updateHandles(shape);

		int type = ((PresetShape) shape).getType();
		double px1, qy1;

		// Type codes 703 and 705 always use separate X and Y scales.
		boolean ignore_part = type != 703 && type != 705;
		if (isRelative() && ignore_part) {
			// In relative mode, both coordinates share one factor: the Y scale when the shape is
			// wider than tall, otherwise the X scale. Example: with a scale of 2, px 40 and qy 10
			// become 20 and 5.
			if (((PresetShape) shape).width > ((PresetShape) shape).height) {

				double scale = ((PresetShape) shape).getYScale();
				px1 = px / scale;
				qy1 = qy / scale;
			} else {
				double scale = ((PresetShape) shape).getXScale();
				px1 = px / scale;
				qy1 = qy / scale;
			}
		} else {
			px1 = px / ((PresetShape) shape).getXScale();
			qy1 = qy / ((PresetShape) shape).getYScale();
		}

		// These type codes are solved from precomputed formula values rather than from the parsed
		// ranges, and they return before p and q are read.
		if (type == 104 || type == 105 || type == 103 || type == 102 || type == 749) {
			adjustMultiHandle(shape, px1, qy1);
			return;
		}

		if (type == 13 || type == 66 || type == 67 || type == 68) {
			adjustSimpleHandle(shape, px1, qy1);
			return;
		}

		if (type == 182 || type == 76 || type == 89 || type == 90 || type == 101) {
			adjustRoundedHandle(shape, px1, qy1);
			return;
		}

		// Indices of the adjust values driven by the x and y parts of the base pair; -1 means that
		// part drives none.
		int p = base.getAdjustIndex(true);
		int q = base.getAdjustIndex(false);

		// straight adjust
		if (center == null) {
			if (p != -1) {
				double value = clampValue(shape, px1, true);
				// For type 182, adj[1] is raised to at least adj[0] before the new x value is
				// written.
				if (type == 182 && shape.getAdj()[1] < shape.getAdj()[0])
					shape.setAdj(1, shape.getAdj()[0]);

				shape.setAdj(p, (int) value);
			}

			if (q != -1) {
				double value = clampValue(shape, qy1, false);

				// For these type and index pairs, adj[0] moves by the same amount as adj[q] and
				// may not go below 0. Example: adj[0] 1000, old 3000, new 1500 gives val -500, so
				// adj[0] becomes 0 and adj[q] stops at 2000.
				if (type == 704 && q == 1 || type == 705 && q == 2) {
					int offset = shape.getAdj()[q];
					int val = shape.getAdj()[0] + (int) value - offset;

					if (val < 0) {
						val = 0;
						value = offset - shape.getAdj()[0];
					}

					shape.setAdj(0, val);
				}

				shape.setAdj(q, (int) value);
			}

		} else {
			// round adjust
			double cx = center.first, cy = center.second;
			// Example: center (0,0) and point (0,10) give atan2 of 90 degrees, stored as 90*65536
			// in base.second and in adj[q].
			double dx = px1 - cx, dy = qy1 - cy;
			double dis1 = Math.atan2(dy, dx) * 180.0 / Math.PI
					* 65536.0;
			base.second = dis1;
			shape.setAdj(q, (int) dis1);

			if (limit != null) {
				double dis2 = Math.sqrt(dx * dx + dy * dy);

				if (dis2 < limit.first) {
					dis2 = limit.first;
				} else if (dis2 > limit.second) {
					dis2 = limit.second;
				}

				base.first = dis2;
				shape.setAdj(p, (int) dis2);
			}
		}
	}

	void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/**
	 * A true flag clamps an x value against low, and a false flag clamps a y value against high;
	 * with neither pair set, the value passes through unchanged.
	 */
	double clampValue(IBaseShape shape, double value, boolean flag) {
		double min = Double.MIN_VALUE;
		double max = Double.MAX_VALUE;

		if (low == null && high == null)
			return value;

		boolean relative = isRelative();
		if (flag && low != null) {
			// In relative mode, range bounds are converted from shape width to coordinate width.
			// Example: low (0,100), width 200, coordWidth 21600 gives max 10800.
			min = relative ? (low.first / ((PresetShape) shape).width * ((PresetShape) shape).coordWidth)
					: low.first;
			max = relative ? (low.second / ((PresetShape) shape).width * ((PresetShape) shape).coordWidth)
					: low.second;
		} else if (!flag && high != null) {

			if (relative) {
				double scale = 1.0F / ((PresetShape) shape).width * ((PresetShape) shape).coordWidth;
				int type = ((PresetShape) shape).getType();

				// These two type codes scale the y range by height instead of width.
				if (type == 703 || type == 705)
					scale = 1.0F / ((PresetShape) shape).height * ((PresetShape) shape).coordHeight;

				min = high.first * scale;
				max = high.second * scale;
			} else {
				min = high.first;
				max = high.second;
			}
		}

		if (value < min) {
			value = min;
		} else if (value > max) {
			value = max;
		}
		return value;
	}

	/**
	 * 解析以逗号分隔的两个表达式
	 * 
	 * @param text
	 *            公式
	 * @param slot
	 *            0 ~ 4
	 */
	private final void parseData(String text, int slot) {
		int index = text.indexOf(',');
		AdjustPair range = getData(slot);

		if (range == null) {
			switch (slot) {
			case SLOT_BASE:
				range = base = new AdjustPair();
				break;
			case SLOT_LOW:
				range = low = new AdjustPair();
				break;
			case SLOT_HIGH:
				range = high = new AdjustPair();
				break;
			case SLOT_CENTER:
				range = center = new AdjustPair();
				break;
			case SLOT_LIMIT:
				range = limit = new AdjustPair();
				break;
			}
		}
		range.firstExpr = text.substring(0, index);
		range.secondExpr = text.substring(index + 1);
	}

	/**
	 * True once a base or center expression has been parsed.
	 */
	public boolean hasData() {
		return base != null || center != null;
	}

	@Override
	public Object clone() {
		try {
			ShapeAdjuster adjuster = (ShapeAdjuster) super.clone();
			if (base != null)
				adjuster.base = (AdjustPair) base.clone();

			if (low != null)
				adjuster.low = (AdjustPair) low.clone();

			if (high != null)
				adjuster.high = (AdjustPair) high.clone();

			if (center != null)
				adjuster.center = (AdjustPair) center.clone();

			if (limit != null)
				adjuster.limit = (AdjustPair) limit.clone();
			return adjuster;
		} catch (CloneNotSupportedException e) {
		}
		return null;
	}

	// 102 ~ 105, 749
	void adjustMultiHandle(IBaseShape shape, double px, double py) {
		int p = base.getFormulaIndex(true);
		int q = base.getFormulaIndex(false);
		double[] v = ((PresetShape) shape).values;
		double v3 = v[3];
		double v4 = v[4];
		double v5 = v[5];
		double v7 = v[7];
		double v8 = v[8];

		switch (((PresetShape) shape).getType()) {
		case 104:
			double v16 = v[16];
			double v24 = v[24];
			double v31 = v[31];
			double v32 = v[32];
			if (q == -1) {
				double ld = computeHandleValue(v3, v32, v31, v8, v7, v4, v16,
						v5, v24, px, py, 0);
				shape.setAdj(1, (int) ld);
			} else {
				if (v[p] == v32) {
					double ld = computeHandleValue(v3, v32, v31, v8, v7, v4,
							v16, v5, v24, px, py, 2);
					shape.setAdj(2, (int) ld);
				} else {
					double ld = computeHandleValue(v3, v32, v31, v8, v7, v4,
							v16, v5, v24, px, py, 1);
					shape.setAdj(0, (int) ld);
				}
			}
			break;
		case 105:
			double v18 = v[18];
			double v32_ = v[32];
			double v33 = v[33];
			// Type 105 works with y reflected about v[32] and with v[25] offset by v[32].
			double v25 = v[25] - v32_;
			double px_ = v32_ - py;
			if (p == 29) {
				double ld = computeHandleValue(v3, v33, v32_, v8, v7, v4, v18,
						v5, v25, px, px_, 0);
				shape.setAdj(1, (int) ld);
			} else {
				if (v[p] == v33) {
					double ld = computeHandleValue(v3, v33, v32_, v8, v7, v4,
							v18, v5, v25, px, px_, 2);
					shape.setAdj(2, (int) ld);
				} else {
					double ld = computeHandleValue(v3, v33, v32_, v8, v7, v4,
							v18, v5, v25, px, px_, 1);
					shape.setAdj(0, (int) ld);
				}
			}
			break;

		case 103:
			double v21 = v[21];
			double v28 = v[28];
			double v29 = v[29];
			double v19 = v[19];

			if (v[p] == v28) {
				double ld = computeHandleValue(v3, v29, v28, v8, v7, v4, v19,
						v5, v21, py, px, 0);
				shape.setAdj(1, (int) ld);
			}

			if (q == 23) {
				// Part 1 for this type reflects py about v[25] + v[12] before solving.
				double tmp = (v[25] + v[12]) * 2 - py;
				double ld = computeHandleValue(v3, v29, v28, v8, v7, v4, v19,
						v5, v21, tmp, px, 1);
				shape.setAdj(0, (int) ld);
			}

			if (v[q] == v29) {
				double ld = computeHandleValue(v3, v29, v28, v8, v7, v4, v19,
						v5, v21, py, px, 2);
				shape.setAdj(2, (int) ld);
			}
			break;
		case 102:
			double v21_ = v[21];
			double v29_ = v[29];
			double v30_ = v[30];
			double v19_ = v[19];
			double pxd = v29_ - px;

			if (q == 26) {
				double ld = computeHandleValue(v3, v30_, v29_, v8, v7, v4,
						v19_, v5, v21_, py, pxd, 0);
				shape.setAdj(1, (int) ld);
			}

			if (q == 24) {
				double tmp = (v[26] + v[12]) * 2 - py;
				double ld = computeHandleValue(v3, v30_, v29_, v8, v7, v4,
						v19_, v5, v21_, tmp, pxd, 1);
				shape.setAdj(0, (int) ld);
			}

			if (q == 30) {
				double ld = computeHandleValue(v3, v30_, v29_, v8, v7, v4,
						v19_, v5, v21_, py, pxd, 2);
				shape.setAdj(2, (int) ld);
			}

			break;

		case 749:
			// Type 749 stores the angle of the point around the coordinate centre, in degrees
			// times 65536, in adj[0] when p is 34 and in adj[1] otherwise.
			double d = shape.getCoordWidth() / 2.0f;
			double r = Math.atan2(py - shape.getCoordHeight() / 2.0f, px - d);
			double dg = Math.toDegrees(r) * 65536.0;

			base.second = dg;
			shape.setAdj(p == 34 ? 0 : 1, (int) dg);
			break;
		}
	}

	/**
	 * Results are in units of width/10000. Part 0 is clamped to [0, x2y2], part 1 to [0, x3r] and
	 * part 2 to [0, a]; any other part returns 0. Example for part 2: pyd 50 and width 200 give
	 * 2500.
	 */
	double computeHandleValue(double width, double x1y1, double w, double k,
			double y2h, double x2y2, double a, double x3r, double m,
			double pxd, double pyd, int part) {

		double value = 0;
		if (part == 0) {
			value = 10000 * (k + (Math.sqrt(1 - m * m / (w * w))
					* (2 * x1y1 - k - y2h) - 4 * pxd - 3 * k + y2h + 2 * x1y1)
					/ (3 + Math.sqrt(1 - m * m / (w * w)))) / width;

			if (value > x2y2)
				value = x2y2;

			if (value < 0)
				value = 0;
		}

		if (part == 1) {
			value = 10000 * (y2h + (4 * pxd - 2 * x1y1 + k - 3 * y2h
					- Math.sqrt(1 - m * m / (w * w)) * (2 * x1y1 - k - y2h))
					/ (3 - Math.sqrt(1 - m * m / (w * w)))) / width;

			if (value < 0)
				value = 0;
			if (value > x3r)
				value = x3r;

		}
		if (part == 2) {
			value = 10000 * pyd / width;
			if (value < 0)
				value = 0;
			if (value > a)
				value = a;

		}
		return value;
	}

	// 13, 66, 67, 68
	void adjustSimpleHandle(IBaseShape shape, double px, double py) {
		int p = base.getFormulaIndex(true);
		int q = base.getFormulaIndex(false);
		double[] v = ((PresetShape) shape).values;
		double v14 = v[14];
		double v13 = v[13];
		double v2 = v[2];
		double v3 = v[3];
		switch (((PresetShape) shape).getType()) {
		case 13:

			if (q == 9) {
				double ld1 = clampHandleRatio(v2, v14, v13, v3, px, py, 0);
				shape.setAdj(0, (int) ld1);
			} else {
				double ld1 = clampHandleRatio(v2, v14, v13, v3, px, py, 1);
				shape.setAdj(1, (int) ld1);
			}

			break;
		case 66:
			if (q == 9) {
				double val = clampHandleRatio(v2, v14, v13, v3, px, py, 0);
				shape.setAdj(0, (int) val);
			} else {
				double val = clampHandleRatio(v2, v14, v13, v3, px, py, 2);
				shape.setAdj(1, (int) val);
			}
			break;
		case 67:
			if (p == 9) {
				double ld = clampHandleRatio(v2, v13, v14, v3, py, px, 0);
				shape.setAdj(0, (int) ld);
			} else {
				double ld = clampHandleRatio(v2, v13, v14, v3, py, px, 1);
				shape.setAdj(1, (int) ld);
			}

			break;

		case 68:
			if (p == 9) {
				double ld = clampHandleRatio(v2, v13, v14, v3, py, px, 0);
				shape.setAdj(0, (int) ld);
			} else {
				double ld = clampHandleRatio(v2, v13, v14, v3, py, px, 2);
				shape.setAdj(1, (int) ld);
			}
			break;
		}
	}

	/**
	 * Part 0 returns (y2 - 2qy) * 10000 / y2 clamped to 0..10000, so y2 100 and qy 25 give 5000.
	 * Parts 1 and 2 scale by x and are clamped to [0, ym].
	 */
	double clampHandleRatio(double x, double y2h, double y2, double ym, double qx,
			double qy, int part) {
		double value = 0;

		if (part == 0) {
			value = (y2 - 2 * qy) * 10000 / y2;
			if (value < 0)
				value = 0;
			if (value > 10000)
				value = 10000;
		}

		if (part == 1) {
			value = (y2h - qx) * 10000 / x;
			if (value < 0)
				value = 0;
			if (value > ym)
				value = ym;
		}

		if (part == 2) {
			value = qx * 10000 / x;
			if (value < 0)
				value = 0;
			if (value > ym)
				value = ym;
		}
		return value;
	}

	// 76, 89, 90, 91, 101, 182
	void adjustRoundedHandle(IBaseShape sp, double px, double y) {
		int p = base.getFormulaIndex(true);
		int q = base.getFormulaIndex(false);
		int kn = -1;
		int[] adj = sp.getAdj();
		double sw = sp.getCoordWidth(), sh = sp.getCoordHeight();
		// Ratio units are measured against the shorter coordinate side.
		double side = Math.min(sw, sh);

		double waterAdj = 0;
		double heightAdj = 0;
		double adj4 = 0;
		int W = -1;
		int H = -1;
		int U = -1;
		int K = -1;
		int Y = -1;
		int U2 = -1;
		int maxY = 0;
		double waterUAdj = 0;
		int waterK = -1;
		int fillK = -1;

		switch (sp.getType()) {
		case 182:
		case 76:
			waterAdj = (sw - 2 * px) / 2;
			heightAdj = sw - 2 * px;
			adj4 = y;
			W = p == 17 ? 1 : 0;
			H = q == -1 ? 1 : 0;
			K = p == 27 ? 1 : 0;
			U = adj[1] * 2;
			Y = 5000;
			U2 = 5000 - adj[1];
			break;
		case 89:
			waterAdj = (sw - px) / 2;
			heightAdj = sh * 2 - 2 * y - adj[1] * side / 5000;
			adj4 = y;
			W = q == 20 ? 1 : 0;
			H = q == -1 ? 1 : 0;
			K = q == 10 ? 1 : 0;

			U = adj[1] * 2;

			Y = 5000;

			U2 = 10000 - 2 * adj[1];
			break;
		case 90:
			waterAdj = (sw - px) / 2;
			heightAdj = sh - y;
			adj4 = y;
			W = p == -1 ? 1 : 0;
			H = q == -1 ? 1 : 0;
			K = q == 9 ? 1 : 0;
			U = 5000;

			Y = 5000;
			U2 = 5000;
			break;
		case 91:
			waterAdj = y / 2;
			heightAdj = px;
			adj4 = sw - px;
			waterUAdj = px;
			W = p == 10 ? 1 : 0;
			H = p == 30 ? 1 : 0;
			K = p == 25 ? 1 : 0;
			waterK = p == 21 ? 1 : 0;

			U = adj[1] * 2;
			Y = 5000;
			U2 = 5000;
			fillK = (int) (Math.min(sw - adj[2] * side / 10000, sh - adj[1]
					* side / 10000 + adj[0] * side / 20000) * 10000 / side);
			break;

		case 101:
			// cs is the adjust index type 101 writes; pos holds its candidate value and max_ its
			// cap.
			int cs = 3;
			if (q == -1)
				cs = 3;
			else if (p == 20)
				cs = 0;
			else if (p == 45)
				cs = 4;
			else if (q == 44)
				cs = 1;
			else
				cs = 2;

			int[] pos = new int[adj.length];
			int[] max_ = new int[adj.length];
			int adjIndex = -1;
			// 负值在下面置0
			pos[0] = toRatioUnits(px, side);
			pos[1] = (int) ((sw - px) * 5000 / side);
			pos[2] = (int) ((sh * adj[4] - y * 10000) / side);
			pos[3] = toRatioUnits(px, side);
			pos[4] = toRatioUnits(y, sh);

			max_[0] = 2 * adj[1];
			max_[1] = 2500;
			max_[2] = (int) ((sh * 10000 / side) - adj[0]);
			max_[3] = (int) Math.min((sw * 5000 / side - adj[1] / 2 + adj[0] / 4), (sh
					* adj[4] / side - adj[2]));
			max_[4] = 10000;

			int tmp = pos[cs];

			int max = max_[cs];
			if (cs != -1) {
				tmp = tmp < 0 ? 0 : Math.min(tmp, max);
				sp.setAdj(cs, tmp);

			}
			break;
		}

		// Example: side 200 and heightAdj 50 give 2500 units; with U = 2*adj[1] = 2000, adj[0]
		// becomes 2000.
		if (W == 1) {

			int val = toRatioUnits(heightAdj, side);

			if (val < 0) {
				val = 0;
				sp.setAdj(0, val);
			} else if (val > U)
				sp.setAdj(0, U);
			else
				sp.setAdj(0, val);

		} else if (H == 1) {

			int val = toRatioUnits(waterAdj, side);

			if (val < 0) {
				val = 0;
				sp.setAdj(1, val);
			} else if (val > Y) {
				sp.setAdj(1, Y);
			} else
				sp.setAdj(1, val);

		} else if (K == 1) {

			int val = toRatioUnits(adj4, side);
			if (val < 0) {
				val = 0;
				sp.setAdj(2, val);
			} else if (val > U2) {
				sp.setAdj(2, U2);
			} else
				sp.setAdj(2, val);

		} else if (waterK == 1) {
			int val = toRatioUnits(waterUAdj, side);

			if (val < 0) {
				val = 0;
				sp.setAdj(3, val);
			} else if (val > fillK)
				sp.setAdj(3, fillK);
			else
				sp.setAdj(3, val);
		}
	}

	/**
	 * Converts a length to units of side/10000, truncating toward zero: 33.33 against 100 gives
	 * 3333.
	 */
	int toRatioUnits(double px, double side) {
		return (int) (px * 10000 / side);
	}
}
