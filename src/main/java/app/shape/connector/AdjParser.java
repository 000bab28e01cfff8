package app.shape.connector;

import emo.interfaces.graphics.IBaseShape;

import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the geometry of a preset shape: the VML path ("m0,0l21600,0,21600,21600xe"), the
 * arguments of its formulas and the positions of its handles. A value is a number, an adjust value
 * ("#n"), the result of an earlier formula ("@n") or a name of the shape's frame (width, height,
 * xcenter, ycenter and so on). The path is drawn in the shape's coordinate space (its coordsize
 * from its coordorigin) and then mapped onto the shape's frame.
 */
public final class AdjParser {

	/** One 16.16 degree, the angle unit of paths and formulas. */
	private static final double FD = 65536.0;
	/** The distance of a quarter ellipse's control points from its corner, as a part of its radius. */
	private static final double KAPPA = 0.5522847498;

	private static AdjParser instance;

	private float[] floatBuffer = new float[8];

	private AdjParser() {
	}

	public static synchronized AdjParser getInstance() {
		if (instance == null) {
			instance = new AdjParser();
		}
		return instance;
	}

	/** Lets go of the shared parser and its buffers. */
	public static synchronized void release() {
		instance = null;
	}

	/** A buffer of at least count values, shared: good only until the next call. */
	public float[] getFloatBuffer(int count) {
		if (floatBuffer.length < count) {
			floatBuffer = new float[Math.max(count, floatBuffer.length * 2)];
		}
		return floatBuffer;
	}

	// ---- numbers ----

	/**
	 * The number written in text between start and end (end -1 for the end of the text), rounded:
	 * any characters around it ("(153)", spaces) are passed over; 0 when there is none.
	 */
	public static int parseNumber(String text, int start, int end) {
		if (text == null) {
			return 0;
		}
		int stop = end < 0 || end > text.length() ? text.length() : end;
		int i = Math.max(0, start);
		while (i < stop && !isNumberStart(text.charAt(i))) {
			i++;
		}
		int j = i;
		if (j < stop && (text.charAt(j) == '-' || text.charAt(j) == '+')) {
			j++;
		}
		while (j < stop && (Character.isDigit(text.charAt(j)) || text.charAt(j) == '.')) {
			j++;
		}
		if (j == i) {
			return 0;
		}
		try {
			return (int)Math.round(Double.parseDouble(text.substring(i, j)));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The whole number written in text from start on, or def when there is none. */
	public static int parseIndex(String text, int start, int def) {
		if (text == null || start >= text.length()) {
			return def;
		}
		int j = start;
		while (j < text.length() && Character.isDigit(text.charAt(j))) {
			j++;
		}
		return j == start ? def : Integer.parseInt(text.substring(start, j));
	}

	/** The whole number written in text between start and end. */
	public static int parseInt(String text, int start, int end) {
		return Integer.parseInt(text.substring(start, end).trim());
	}

	private static boolean isNumberStart(char c) {
		return Character.isDigit(c) || c == '-' || c == '+' || c == '.';
	}

	// ---- values ----

	/**
	 * The value of one handle coordinate: a value as {@link #evaluateExpression} reads it, or one
	 * of the positions topLeft, bottomRight and center of the coordinate space.
	 *
	 * @param x whether the coordinate is the handle's x (else its y)
	 */
	public static double evaluate(IBaseShape shape, String expr, boolean x) {
		if (expr == null) {
			return 0;
		}
		String e = expr.trim();
		FrameEdge f = shape instanceof FrameEdge ? (FrameEdge)shape : null;
		if (f != null) {
			int origin = x ? f.originX : f.originY;
			int size = x ? f.coordWidth : f.coordHeight;
			if ("topLeft".equals(e)) {
				return origin;
			}
			if ("bottomRight".equals(e)) {
				return origin + size;
			}
			if ("center".equals(e)) {
				return origin + size / 2.0;
			}
		}
		return evaluateExpression(shape, e, x, x ? 1 : 2);
	}

	/**
	 * The value of one argument of a formula or a path.
	 *
	 * @param x for a value that differs by axis (a handle position), whether the x one is meant
	 * @param axis 1 for an x coordinate, 2 for a y coordinate, 0 when it is no coordinate
	 */
	public static double evaluateExpression(IBaseShape shape, String expr, boolean x, int axis) {
		if (expr == null) {
			return 0;
		}
		String e = expr.trim();
		if (e.length() == 0) {
			return 0;
		}
		char c = e.charAt(0);
		FrameEdge f = shape instanceof FrameEdge ? (FrameEdge)shape : null;
		if (c == '@') {
			int i = parseIndex(e, 1, -1);
			return f != null && f.values != null && i >= 0 && i < f.values.length ? f.values[i] : 0;
		}
		if (c == '#') {
			int i = parseIndex(e, 1, -1);
			int[] adj = shape == null ? null : shape.getAdj();
			return adj != null && i >= 0 && i < adj.length ? adj[i] : 0;
		}
		if (isNumberStart(c)) {
			try {
				String n = e.endsWith("f") ? e.substring(0, e.length() - 1) : e;
				return Double.parseDouble(n);
			} catch (NumberFormatException ex) {
				return parseNumber(e, 0, -1);
			}
		}
		if (f == null) {
			return 0;
		}
		switch (e) {
			case "width":
				return f.coordWidth;
			case "height":
				return f.coordHeight;
			case "xcenter":
				return f.originX + f.coordWidth / 2.0;
			case "ycenter":
				return f.originY + f.coordHeight / 2.0;
			case "xlimo":
			case "xrange":
				return f.coordWidth;
			case "ylimo":
			case "yrange":
				return f.coordHeight;
			case "pixelWidth":
			case "pixelHeight": {
				double size = "pixelWidth".equals(e) ? f.getWidth() : f.getHeight();
				return Math.abs(size);
			}
			case "pixelLineWidth":
				return 1;
			case "emuWidth":
				return Math.abs(f.getWidth()) * 12700;
			case "emuHeight":
				return Math.abs(f.getHeight()) * 12700;
			case "emuWidth2":
				return Math.abs(f.getWidth()) * 12700 / 2;
			case "emuHeight2":
				return Math.abs(f.getHeight()) * 12700 / 2;
			case "lineDrawn":
			case "hasStroke":
				return f.hasStroke() ? 1 : 0;
			case "hasFill":
				return f.hasFill() ? 1 : 0;
			default:
				return 0;
		}
	}

	// ---- paths ----

	/**
	 * The parts of a path written in VML (m, l, c, x, e, t, r, v, nf, ns, ae, al, at, ar, wa, wr,
	 * qx, qy, qb), drawn in the shape's coordinate space and mapped onto its frame.
	 */
	public SubPath[] buildPaths(IBaseShape shape, String path, SubPath[] old) {
		if (path == null || path.length() == 0) {
			return old;
		}
		FrameEdge f = shape instanceof FrameEdge ? (FrameEdge)shape : null;
		int join = f != null ? f.getJoinStyle() : 2;
		List<SubPath> parts = new ArrayList<>();
		GeneralPath gp = new GeneralPath();
		boolean stroked = true;
		boolean filled = true;
		double cx = 0, cy = 0;
		boolean open = false;
		int i = 0;
		int n = path.length();
		List<Double> args = new ArrayList<>();
		while (i < n) {
			char ch = path.charAt(i);
			if (!Character.isLetter(ch)) {
				i++;
				continue;
			}
			String cmd;
			if (i + 1 < n && isTwoLetter(ch, path.charAt(i + 1))) {
				cmd = path.substring(i, i + 2);
				i += 2;
			} else {
				cmd = String.valueOf(ch);
				i++;
			}
			args.clear();
			i = readArgs(shape, path, i, args);
			switch (cmd) {
				case "m":
					for (int k = 0; k + 1 < args.size(); k += 2) {
						cx = args.get(k);
						cy = args.get(k + 1);
						if (k == 0) {
							gp.moveTo(cx, cy);
						} else {
							gp.lineTo(cx, cy);
						}
					}
					open = true;
					break;
				case "t":
					for (int k = 0; k + 1 < args.size(); k += 2) {
						cx += args.get(k);
						cy += args.get(k + 1);
						if (k == 0) {
							gp.moveTo(cx, cy);
						} else {
							gp.lineTo(cx, cy);
						}
					}
					open = true;
					break;
				case "l":
				case "r":
					for (int k = 0; k + 1 < args.size(); k += 2) {
						double x = args.get(k), y = args.get(k + 1);
						if ("r".equals(cmd)) {
							x += cx;
							y += cy;
						}
						ensureStart(gp, open, cx, cy);
						open = true;
						gp.lineTo(x, y);
						cx = x;
						cy = y;
					}
					break;
				case "c":
				case "v":
					for (int k = 0; k + 5 < args.size(); k += 6) {
						double dx = "v".equals(cmd) ? cx : 0, dy = "v".equals(cmd) ? cy : 0;
						ensureStart(gp, open, cx, cy);
						open = true;
						gp.curveTo(args.get(k) + dx, args.get(k + 1) + dy, args.get(k + 2) + dx, args.get(k + 3) + dy,
								args.get(k + 4) + dx, args.get(k + 5) + dy);
						cx = args.get(k + 4) + dx;
						cy = args.get(k + 5) + dy;
					}
					break;
				case "x":
					if (open) {
						gp.closePath();
					}
					break;
				case "e":
					if (gp.getCurrentPoint() != null) {
						parts.add(new SubPath(gp, stroked, filled, join));
					}
					gp = new GeneralPath();
					stroked = true;
					filled = true;
					open = false;
					break;
				case "nf":
					filled = false;
					break;
				case "ns":
					stroked = false;
					break;
				case "ae":
				case "al":
					for (int k = 0; k + 5 < args.size(); k += 6) {
						double ccx = args.get(k), ccy = args.get(k + 1), rw = args.get(k + 2), rh = args.get(k + 3);
						double start = args.get(k + 4) / FD, sweep = args.get(k + 5) / FD;
						Arc2D arc = new Arc2D.Double(ccx - rw, ccy - rh, 2 * rw, 2 * rh, -start, -sweep, Arc2D.OPEN);
						boolean connect = "ae".equals(cmd) && open && gp.getCurrentPoint() != null;
						gp.append(arc, connect);
						open = true;
						Point2D end = arc.getEndPoint();
						cx = end.getX();
						cy = end.getY();
					}
					break;
				case "at":
				case "ar":
				case "wa":
				case "wr":
					for (int k = 0; k + 7 < args.size(); k += 8) {
						double l = args.get(k), t = args.get(k + 1), rr = args.get(k + 2), b = args.get(k + 3);
						double x1 = args.get(k + 4), y1 = args.get(k + 5), x2 = args.get(k + 6), y2 = args.get(k + 7);
						double ecx = (l + rr) / 2, ecy = (t + b) / 2;
						double rx = Math.abs(rr - l) / 2, ry = Math.abs(b - t) / 2;
						double a1 = angleOn(ecx, ecy, rx, ry, x1, y1);
						double a2 = angleOn(ecx, ecy, rx, ry, x2, y2);
						boolean clockwise = cmd.charAt(0) == 'w';
						double sweep = a2 - a1;
						if (clockwise && sweep <= 0) {
							sweep += 360;
						} else if (!clockwise && sweep >= 0) {
							sweep -= 360;
						}
						Arc2D arc = new Arc2D.Double(ecx - rx, ecy - ry, 2 * rx, 2 * ry, -a1, -sweep, Arc2D.OPEN);
						boolean connect = (cmd.equals("at") || cmd.equals("wa")) && open && gp.getCurrentPoint() != null;
						gp.append(arc, connect);
						open = true;
						Point2D end = arc.getEndPoint();
						cx = end.getX();
						cy = end.getY();
					}
					break;
				case "qx":
				case "qy": {
					boolean xFirst = "qx".equals(cmd);
					for (int k = 0; k + 1 < args.size(); k += 2) {
						double x = args.get(k), y = args.get(k + 1);
						ensureStart(gp, open, cx, cy);
						open = true;
						if (xFirst) {
							gp.curveTo(cx + KAPPA * (x - cx), cy, x, y - KAPPA * (y - cy), x, y);
						} else {
							gp.curveTo(cx, cy + KAPPA * (y - cy), x - KAPPA * (x - cx), y, x, y);
						}
						cx = x;
						cy = y;
						xFirst = !xFirst;
					}
					break;
				}
				case "qb": {
					int count = args.size() / 2;
					if (count == 0) {
						break;
					}
					ensureStart(gp, open, cx, cy);
					open = true;
					for (int k = 0; k < count - 1; k++) {
						double qx = args.get(2 * k), qy = args.get(2 * k + 1);
						double ex, ey;
						if (k == count - 2) {
							ex = args.get(2 * k + 2);
							ey = args.get(2 * k + 3);
						} else {
							ex = (qx + args.get(2 * k + 2)) / 2;
							ey = (qy + args.get(2 * k + 3)) / 2;
						}
						gp.quadTo(qx, qy, ex, ey);
						cx = ex;
						cy = ey;
					}
					if (count == 1) {
						cx = args.get(0);
						cy = args.get(1);
						gp.lineTo(cx, cy);
					}
					break;
				}
				default:
					break;
			}
		}
		if (gp.getCurrentPoint() != null) {
			parts.add(new SubPath(gp, stroked, filled, join));
		}
		if (f != null) {
			AffineTransform at = frameTransform(f);
			for (SubPath p : parts) {
				p.path.transform(at);
			}
		}
		return parts.toArray(new SubPath[0]);
	}

	/** From the shape's coordinate space onto its frame. */
	private static AffineTransform frameTransform(FrameEdge f) {
		double sx = f.getWidth() / (f.coordWidth == 0 ? 1 : f.coordWidth);
		double sy = f.getHeight() / (f.coordHeight == 0 ? 1 : f.coordHeight);
		AffineTransform at = AffineTransform.getTranslateInstance(f.getStartX(), f.getStartY());
		at.scale(sx, sy);
		at.translate(-f.originX, -f.originY);
		return at;
	}

	private static void ensureStart(GeneralPath gp, boolean open, double x, double y) {
		if (!open || gp.getCurrentPoint() == null) {
			gp.moveTo(x, y);
		}
	}

	/** The angle in degrees (clockwise on the screen from +x) of a point's place on an ellipse. */
	private static double angleOn(double cx, double cy, double rx, double ry, double x, double y) {
		double dx = rx == 0 ? 0 : (x - cx) / rx;
		double dy = ry == 0 ? 0 : (y - cy) / ry;
		return Math.toDegrees(Math.atan2(dy, dx));
	}

	private static boolean isTwoLetter(char a, char b) {
		switch (a) {
			case 'n':
				return b == 'f' || b == 's';
			case 'a':
				return b == 'e' || b == 'l' || b == 't' || b == 'r';
			case 'w':
				return b == 'a' || b == 'r';
			case 'q':
				return b == 'x' || b == 'y' || b == 'b';
			default:
				return false;
		}
	}

	/** Reads the arguments that follow a command, up to the next command; an empty one is 0. */
	private static int readArgs(IBaseShape shape, String path, int i, List<Double> args) {
		int n = path.length();
		StringBuilder tok = new StringBuilder();
		boolean pending = false;
		while (i < n) {
			char c = path.charAt(i);
			if (Character.isLetter(c) && !(c == 'f' && tok.length() > 0)) {
				break;
			}
			if (c == ',') {
				args.add(tok.length() == 0 ? 0.0 : evaluateExpression(shape, tok.toString(), false, 0));
				tok.setLength(0);
				pending = true;
			} else if (c == ' ' || c == '\t' || c == '\r' || c == '\n') {
				if (tok.length() > 0) {
					args.add(evaluateExpression(shape, tok.toString(), false, 0));
					tok.setLength(0);
					pending = false;
				}
			} else if ((c == '-' || c == '@' || c == '#') && tok.length() > 0) {
				args.add(evaluateExpression(shape, tok.toString(), false, 0));
				tok.setLength(0);
				tok.append(c);
				pending = true;
			} else {
				tok.append(c);
				pending = true;
			}
			i++;
		}
		if (tok.length() > 0) {
			args.add(evaluateExpression(shape, tok.toString(), false, 0));
		} else if (pending && !args.isEmpty()) {
			args.add(0.0);
		}
		return i;
	}
}
