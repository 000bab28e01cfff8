/*
 * Parses an SVG stream into a flat list of shapes and text ready for painting, each with a
 * resolved style and a combined transform. It also answers later lookups for clip paths and
 * gradients. Construction runs in a fixed order: collect first indexes every id and every class
 * rule in the whole tree, so references resolve wherever they appear; readSize then reads the
 * root's viewBox and size; walk finally descends the drawable content. The public find and read
 * methods depend on the id map built during construction.
 */
package svg.render;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.milato.Document;
import org.milato.Element;
import org.milato.io.ESAXReader;

import app.export.html.ColorParser;

/**
 * One parsed SVG stream as SvgRenderer paints it: the size and viewBox of the root, and the
 * drawable elements (StyledShape and SvgText) in document order. Group styles are inherited by
 * their children, and the transforms of the groups and the element are joined into the element's
 * style matrix. Clip paths and gradients stay elements, found by id when a style refers to them.
 */
public class SvgDocument {
	/** StyledShape and SvgText in painting order. */
	public List elements = new ArrayList();
	/**
	 * width and height are in px. Without width or height attributes they fall back to the viewBox
	 * size, or to 300 by 150 when there is no viewBox.
	 */
	public boolean hasViewBox;
	public Point2D viewBoxOrigin = new Point2D.Float();
	public float viewBoxWidth;
	public float viewBoxHeight;
	public float width;
	public float height;

	/**
	 * Filled for the whole tree before walk runs; with a repeated id, the later element replaces
	 * the earlier one.
	 */
	private final Map<String, Element> ids = new HashMap<String, Element>();
	/** Rules of the style elements by class name, each "name:value;..." text. */
	private final Map<String, String> classRules = new HashMap<String, String>();

	public SvgDocument(InputStream in, ESAXReader reader) throws Exception {
		Document doc = reader.read(in);
		Element root = doc.getRootElement();
		// Must run before walk, because a use element or a class attribute may refer to an id or a
		// rule defined later in the document.
		collect(root);
		readSize(root);
		// The root's own attributes are not styled here; only its children are walked, starting
		// from a default style and the identity transform.
		walk(root, new SvgStyle(), new AffineTransform());
	}

	private void collect(Element e) {
		String id = e.attributeValue(SvgConstants.ATTR_ID);
		if (id != null) ids.put(id, e);
		// The text of a style element is read as CSS here, and only class selectors are kept.
		if (SvgConstants.TAG_STYLE.equals(e.getName())) readStyleRules(e.getText());
		for (Object o : e.elements()) collect((Element) o);
	}

	private void readStyleRules(String css) {
		if (css == null) return;
		int pos = 0;
		while (true) {
			int open = css.indexOf('{', pos);
			int close = open < 0 ? -1 : css.indexOf('}', open);
			// The loop stops when no further brace pair is found; any text after the last '}' is
			// ignored.
			if (close < 0) return;
			// The selector list before the brace is split on commas. For example, ".a, .b {
			// fill:red }" stores the body under both a and b. A later rule for the same class
			// replaces the earlier one.
			for (String sel : css.substring(pos, open).split(",")) {
				sel = sel.trim();
				if (sel.startsWith(".")) classRules.put(sel.substring(1), css.substring(open + 1, close));
			}
			pos = close + 1;
		}
	}

	private void readSize(Element root) {
		String vb = root.attributeValue(SvgConstants.ATTR_VIEW_BOX);
		float[] box = vb == null ? null : numbers(vb);
		// A viewBox is accepted only with exactly four numbers and a positive width and height.
		if (box != null && box.length == 4 && box[2] > 0 && box[3] > 0) {
			hasViewBox = true;
			viewBoxOrigin = new Point2D.Float(box[0], box[1]);
			viewBoxWidth = box[2];
			viewBoxHeight = box[3];
		}
		// A percentage is taken of the viewBox width; for example, width="50%" with a viewBox of 0
		// 0 200 100 gives 100. Without a viewBox the reference is 0, so 300 is the base and 50%
		// gives 150.
		width = length(root.attributeValue(SvgConstants.ATTR_WIDTH), hasViewBox ? viewBoxWidth : 300, viewBoxWidth);
		height = length(root.attributeValue(SvgConstants.ATTR_HEIGHT), hasViewBox ? viewBoxHeight : 150, viewBoxHeight);
	}

	private void walk(Element parent, SvgStyle parentStyle, AffineTransform parentAt) {
		for (Object o : parent.elements()) {
			Element e = (Element) o;
			String name = e.getName();
			// These elements never paint directly; clip paths and gradients are reached later
			// through findById.
			if (SvgConstants.TAG_DEFS.equals(name) || SvgConstants.TAG_CLIP_PATH.equals(name)
					|| SvgConstants.TAG_PATTERN.equals(name) || SvgConstants.TAG_STYLE.equals(name)
					|| SvgConstants.TAG_LINEAR_GRADIENT.equals(name) || SvgConstants.TAG_RADIAL_GRADIENT.equals(name)
					|| SvgConstants.TAG_DESC.equals(name)) {
				continue;
			}
			// Each child starts from a fresh copy of its parent's inheritable properties, so
			// sibling elements never see each other's settings.
			SvgStyle style = inherit(parentStyle);
			readElementStyle(e, style);
			AffineTransform at = new AffineTransform(parentAt);
			// The element's own transform is placed after its parent's, so its points are mapped
			// by the element first and then by the parent.
			if (style.matrix != null) at.concatenate(new AffineTransform(style.matrix));
			// Cleared so the style never holds a local transform; setMatrix stores the full
			// combined one for elements that draw.
			style.matrix = null;
			// Checked after the style is read, because display may come from a class rule or the
			// style attribute; none drops the whole subtree.
			if (SvgConstants.VALUE_NONE.equalsIgnoreCase(style.display)) continue;
			if (SvgConstants.TAG_GROUP.equals(name) || SvgConstants.TAG_SVG.equals(name)
					|| SvgConstants.TAG_SWITCH.equals(name) || "a".equals(name)) {
				// Containers pass their style and combined transform down to their children.
				walk(e, style, at);
			} else if (SvgConstants.TAG_USE.equals(name)) {
				Element ref = findById(href(e));
				// A missing target draws nothing, and a use element that names itself is skipped.
				if (ref != null && ref != e) {
					// The use element's x and y shift the referenced content inside the use's own
					// transform.
					at.translate(number(e.attributeValue(SvgConstants.ATTR_X), 0), number(e.attributeValue(SvgConstants.ATTR_Y), 0));
					// A copy of the use element holds a copy of the target as its only child, so
					// walk handles the target as a child of the use and leaves the original tree
					// unchanged.
					Element holder = (Element) e.createCopy();
					holder.clearContent();
					holder.add((Element) ref.createCopy());
					walk(holder, style, at);
				}
			} else if (SvgConstants.TAG_TEXT.equals(name)) {
				addText(e, style, at);
			} else {
				// Anything else is tried as a basic shape; unknown tags and shapes of zero size
				// give null and are dropped.
				Shape s = toShape(e);
				if (s != null) {
					setMatrix(style, at);
					elements.add(new StyledShape(s, style));
				}
			}
		}
	}

	private static void setMatrix(SvgStyle style, AffineTransform at) {
		// An identity transform leaves style.matrix null, which walk has already cleared.
		if (at.isIdentity()) return;
		double[] m = new double[6];
		// The six values are in AffineTransform order: m00, m10, m01, m11, m02, m12.
		at.getMatrix(m);
		style.matrix = m;
	}

	private void addText(Element e, SvgStyle style, AffineTransform at) {
		float[] x = numbers(e.attributeValue(SvgConstants.ATTR_X));
		float[] y = numbers(e.attributeValue(SvgConstants.ATTR_Y));
		float x0 = x.length > 0 ? x[0] : 0;
		float y0 = y.length > 0 ? y[0] : 0;
		List spans = e.elements(SvgConstants.TAG_TSPAN);
		// Without tspan children the text becomes one string; with them it becomes parallel lines,
		// each with its own x and y.
		if (spans.isEmpty()) {
			String text = e.getTextTrim();
			if (text.length() == 0) return;
			float[] xs = null;
			// Per-character x positions are used only when there are at least two and no more than
			// the characters. For example, x="10 20 30" on "abc" keeps all three. A single x of 10
			// is instead folded into the transform as a translation.
			if (x.length > 1 && x.length <= text.length()) {
				xs = x;
			} else {
				at = new AffineTransform(at);
				at.translate(x0, 0);
			}
			setMatrix(style, at);
			elements.add(new SvgText(style, text, null, xs, new float[] {y0}));
			return;
		}
		List<String> lines = new ArrayList<String>();
		List<float[]> points = new ArrayList<float[]>();
		String own = e.getTextTrim();
		// The element's own trimmed text, when not empty, becomes the first line at x0, y0.
		if (own.length() > 0) {
			lines.add(own);
			points.add(new float[] {x0, y0});
		}
		float cx = x0, cy = y0;
		for (Object o : spans) {
			Element span = (Element) o;
			String t = span.getTextTrim();
			// Each tspan continues from the position before it: an absolute x or y (first value
			// only) replaces the running coordinate, then dx or dy adds to it. For example, after
			// a span at (10, 20), a span with dy="15" and no y is placed at (10, 35).
			cx = number(first(span.attributeValue(SvgConstants.ATTR_X)), cx) + number(span.attributeValue("dx"), 0);
			cy = number(first(span.attributeValue(SvgConstants.ATTR_Y)), cy) + number(span.attributeValue("dy"), 0);
			// An empty span still moves the running position even though it adds no line.
			if (t.length() == 0) continue;
			lines.add(t);
			points.add(new float[] {cx, cy});
		}
		if (lines.isEmpty()) return;
		float[] xs = new float[lines.size()];
		float[] ys = new float[lines.size()];
		for (int i = 0; i < xs.length; i++) {
			xs[i] = points.get(i)[0];
			ys[i] = points.get(i)[1];
		}
		setMatrix(style, at);
		elements.add(new SvgText(style, null, lines.toArray(new String[0]), xs, ys));
	}

	private static String first(String list) {
		if (list == null) return null;
		// Only the first entry of a position list counts; for example, "5, 10 15" yields "5".
		String[] parts = list.trim().split("[\\s,]+");
		return parts.length > 0 ? parts[0] : null;
	}

	/** A copy of the inherited properties; the clip, opacity and transform are not inherited. */
	private static SvgStyle inherit(SvgStyle p) {
		SvgStyle s = new SvgStyle();
		s.fill = p.fill;
		s.stroke = p.stroke;
		s.fillOpacity = p.fillOpacity;
		s.strokeOpacity = p.strokeOpacity;
		s.opacity = p.opacity;
		s.strokeWidth = p.strokeWidth;
		s.strokeLinecap = p.strokeLinecap;
		s.strokeLinejoin = p.strokeLinejoin;
		s.miterLimit = p.miterLimit;
		s.dashArray = p.dashArray;
		s.dashOffset = p.dashOffset;
		s.fontFamily = p.fontFamily;
		s.fontWeight = p.fontWeight;
		// A font size of 0 counts as unset, so the child starts from 16; readElementStyle may
		// still replace it.
		s.fontSize = p.fontSize == 0 ? 16 : p.fontSize;
		return s;
	}

	/** The shape of a basic element or path, or null for an element that draws nothing. */
	private Shape toShape(Element e) {
		String name = e.getName();
		if (SvgConstants.TAG_RECT.equals(name)) {
			float w = attr(e, SvgConstants.ATTR_WIDTH), h = attr(e, SvgConstants.ATTR_HEIGHT);
			if (w <= 0 || h <= 0) return null;
			float rx = attr(e, SvgConstants.ATTR_RX), ry = attr(e, SvgConstants.ATTR_RY);
			// A missing rx or ry takes the other one's value; for example, rx=5 alone gives 5 by 5
			// corners.
			if (rx == 0) rx = ry;
			if (ry == 0) ry = rx;
			if (rx == 0) return new Rectangle2D.Float(attr(e, SvgConstants.ATTR_X), attr(e, SvgConstants.ATTR_Y), w, h);
			// RoundRectangle2D takes corner diameters, so the radii are doubled and capped at the
			// rect's size; for example, rx=40 on a width of 60 gives an arc width of 60.
			return new RoundRectangle2D.Float(attr(e, SvgConstants.ATTR_X), attr(e, SvgConstants.ATTR_Y), w, h,
					Math.min(rx * 2, w), Math.min(ry * 2, h));
		} else if (SvgConstants.TAG_CIRCLE.equals(name)) {
			float r = attr(e, SvgConstants.ATTR_R);
			if (r <= 0) return null;
			return new Ellipse2D.Float(attr(e, SvgConstants.ATTR_CX) - r, attr(e, SvgConstants.ATTR_CY) - r, r * 2, r * 2);
		} else if (SvgConstants.TAG_ELLIPSE.equals(name)) {
			float rx = attr(e, SvgConstants.ATTR_RX), ry = attr(e, SvgConstants.ATTR_RY);
			if (rx <= 0 || ry <= 0) return null;
			return new Ellipse2D.Float(attr(e, SvgConstants.ATTR_CX) - rx, attr(e, SvgConstants.ATTR_CY) - ry, rx * 2, ry * 2);
		} else if (SvgConstants.TAG_LINE.equals(name)) {
			return new Line2D.Float(attr(e, SvgConstants.ATTR_X1), attr(e, SvgConstants.ATTR_Y1),
					attr(e, SvgConstants.ATTR_X2), attr(e, SvgConstants.ATTR_Y2));
		} else if (SvgConstants.TAG_POLYLINE.equals(name) || SvgConstants.TAG_POLYGON.equals(name)) {
			float[] p = numbers(e.attributeValue(SvgConstants.ATTR_POINTS));
			// Fewer than two points draws nothing; a trailing odd value is skipped by the i + 1
			// bound.
			if (p.length < 4) return null;
			Path2D.Float path = new Path2D.Float();
			path.moveTo(p[0], p[1]);
			for (int i = 2; i + 1 < p.length; i += 2) path.lineTo(p[i], p[i + 1]);
			if (SvgConstants.TAG_POLYGON.equals(name)) path.closePath();
			return path;
		} else if (SvgConstants.TAG_PATH.equals(name)) {
			String d = e.attributeValue(SvgConstants.ATTR_PATH_DATA);
			Path2D.Float path = d == null ? null : parsePath(d);
			// Only the path's own fill-rule attribute switches to even-odd; otherwise Path2D's
			// default non-zero rule stays.
			if (path != null && "evenodd".equals(ColorParser.normalizeValue(e.attributeValue(SvgConstants.ATTR_FILL_RULE)))) {
				path.setWindingRule(Path2D.WIND_EVEN_ODD);
			}
			return path;
		}
		return null;
	}

	private static float attr(Element e, String name) {
		return number(e.attributeValue(name), 0);
	}

	/** The path data as a shape; commands go through PathState, the current point held there. */
	private Path2D.Float parsePath(String d) {
		Path2D.Float path = new Path2D.Float();
		PathState st = new PathState();
		// Sized for the seven arguments of an arc, the most any command takes.
		float[] nums = new float[7];
		// The last control point and the last command feed the smooth curve forms, which mirror
		// the previous control point only after a curve of the same family.
		float lastCx = 0, lastCy = 0;
		short lastCmd = -1;
		int i = 0, n = d.length();
		boolean started = false;
		while (i < n) {
			char c = d.charAt(i);
			// 'e' and 'E' are excluded because they appear inside numbers such as 1e-3, not as
			// commands.
			if (Character.isLetter(c) && c != 'e' && c != 'E') {
				// Upper-case Z is passed as SEG_CLOSE; every other letter is passed as itself.
				st.setCommand(c == SvgConstants.CHAR_CLOSE_UPPER ? SvgConstants.SEG_CLOSE : String.valueOf(c));
				i++;
				if (st.commandCode == SvgConstants.CMD_CLOSE) {
					if (started) path.closePath();
					// After a close, the current point returns to the start of the subpath, so a
					// following relative command is measured from there.
					st.setPoint(st.originX, st.originY);
					lastCmd = SvgConstants.CMD_CLOSE;
					continue;
				}
			} else if (Character.isWhitespace(c) || c == ',') {
				i++;
				continue;
			}
			// Reached both after a command letter and when a number follows with no letter, which
			// repeats the current command; for example, "L 1 2 3 4" draws two lines.
			int count = argCount(st.commandCode);
			int[] pos = {i};
			for (int k = 0; k < count; k++) {
				Float v = nextNumber(d, pos, st.commandCode, k);
				// Running out of numbers ends parsing: what has been built so far is kept, or null
				// is returned if nothing was drawn yet.
				if (v == null) return started ? path : null;
				nums[k] = v;
			}
			i = pos[0];
			short cmd = st.commandCode;
			// Relative commands have even codes, so the parity decides whether offsets start from
			// the current point.
			boolean rel = cmd % 2 == 0;
			float ox = rel ? st.pointX : 0, oy = rel ? st.pointY : 0;
			// A path that does not open with a move gets a moveTo at the current point (0, 0 at
			// first), because Path2D rejects segments before a move.
			if (!started && cmd != SvgConstants.CMD_MOVE_TO && cmd != SvgConstants.CMD_MOVE_TO_REL) {
				path.moveTo(st.pointX, st.pointY);
			}
			started = true;
			switch (cmd) {
			case SvgConstants.CMD_MOVE_TO:
			case SvgConstants.CMD_MOVE_TO_REL:
				path.moveTo(ox + nums[0], oy + nums[1]);
				// The new point goes into both coordinate pairs; the close branch reads originX
				// and originY as the start of the subpath.
				st.setPoints(ox + nums[0], oy + nums[1], ox + nums[0], oy + nums[1]);
				// Further pairs after a move are lines.
				st.commandCode = (short) (cmd + 2);
				break;
			case SvgConstants.CMD_LINE_TO:
			case SvgConstants.CMD_LINE_TO_REL:
				path.lineTo(ox + nums[0], oy + nums[1]);
				st.setPoint(ox + nums[0], oy + nums[1]);
				break;
			case SvgConstants.CMD_HLINE_TO:
			case SvgConstants.CMD_HLINE_TO_REL:
				// A horizontal line keeps the current y; a relative h adds to the current x.
				path.lineTo(ox + nums[0], st.pointY);
				st.setPoint(ox + nums[0], st.pointY);
				break;
			case SvgConstants.CMD_VLINE_TO:
			case SvgConstants.CMD_VLINE_TO_REL:
				path.lineTo(st.pointX, oy + nums[0]);
				st.setPoint(st.pointX, oy + nums[0]);
				break;
			case SvgConstants.CMD_CUBIC_TO:
			case SvgConstants.CMD_CUBIC_TO_REL:
			case SvgConstants.CMD_SMOOTH_CUBIC_TO:
			case SvgConstants.CMD_SMOOTH_CUBIC_TO_REL: {
				// Relies on the smooth codes sorting after the plain cubic codes.
				boolean smooth = cmd >= SvgConstants.CMD_SMOOTH_CUBIC_TO;
				int k = smooth ? 0 : 2;
				float x1, y1;
				if (!smooth) {
					x1 = ox + nums[0];
					y1 = oy + nums[1];
				} else if (lastCmd >= SvgConstants.CMD_CUBIC_TO && lastCmd <= SvgConstants.CMD_SMOOTH_CUBIC_TO_REL) {
					// The first control point mirrors the previous second control point through
					// the current point; for example, current (10, 10) and previous control (6, 8)
					// give (14, 12).
					x1 = 2 * st.pointX - lastCx;
					y1 = 2 * st.pointY - lastCy;
				} else {
					x1 = st.pointX;
					y1 = st.pointY;
				}
				// The second control point is kept so a later smooth curve can mirror it.
				lastCx = ox + nums[k];
				lastCy = oy + nums[k + 1];
				path.curveTo(x1, y1, lastCx, lastCy, ox + nums[k + 2], oy + nums[k + 3]);
				st.setPoint(ox + nums[k + 2], oy + nums[k + 3]);
				break;
			}
			case SvgConstants.CMD_QUAD_TO:
			case SvgConstants.CMD_QUAD_TO_REL:
			case SvgConstants.CMD_SMOOTH_QUAD_TO:
			case SvgConstants.CMD_SMOOTH_QUAD_TO_REL: {
				boolean smooth = cmd >= SvgConstants.CMD_SMOOTH_QUAD_TO;
				int k = smooth ? 0 : 2;
				if (!smooth) {
					lastCx = ox + nums[0];
					lastCy = oy + nums[1];
				} else if (lastCmd >= SvgConstants.CMD_QUAD_TO && lastCmd <= SvgConstants.CMD_SMOOTH_QUAD_TO_REL) {
					// For quadratics the single control point is mirrored and then kept itself, so
					// a chain of smooth quadratics keeps reflecting.
					lastCx = 2 * st.pointX - lastCx;
					lastCy = 2 * st.pointY - lastCy;
				} else {
					lastCx = st.pointX;
					lastCy = st.pointY;
				}
				path.quadTo(lastCx, lastCy, ox + nums[k], oy + nums[k + 1]);
				st.setPoint(ox + nums[k], oy + nums[k + 1]);
				break;
			}
			case SvgConstants.CMD_ARC_TO:
			case SvgConstants.CMD_ARC_TO_REL:
				// The radii and rotation are never offset by the current point; only the endpoint
				// is made relative.
				appendArc(path, st.pointX, st.pointY, nums[0], nums[1], nums[2], nums[3] != 0, nums[4] != 0,
						ox + nums[5], oy + nums[6]);
				st.setPoint(ox + nums[5], oy + nums[6]);
				break;
			default:
				// An unrecognised command ends parsing and returns what has been built.
				return path;
			}
			lastCmd = cmd;
		}
		return path;
	}

	/**
	 * Number of arguments per command; moves, lines and smooth quadratics take the default of 2.
	 */
	private static int argCount(short cmd) {
		switch (cmd) {
		case SvgConstants.CMD_HLINE_TO: case SvgConstants.CMD_HLINE_TO_REL:
		case SvgConstants.CMD_VLINE_TO: case SvgConstants.CMD_VLINE_TO_REL:
			return 1;
		case SvgConstants.CMD_CUBIC_TO: case SvgConstants.CMD_CUBIC_TO_REL:
			return 6;
		case SvgConstants.CMD_SMOOTH_CUBIC_TO: case SvgConstants.CMD_SMOOTH_CUBIC_TO_REL:
		case SvgConstants.CMD_QUAD_TO: case SvgConstants.CMD_QUAD_TO_REL:
			return 4;
		case SvgConstants.CMD_ARC_TO: case SvgConstants.CMD_ARC_TO_REL:
			return 7;
		default:
			return 2;
		}
	}

	/** The next number of the path data from pos[0]; the arc flags (args 3 and 4) are one digit. */
	private static Float nextNumber(String d, int[] pos, short cmd, int arg) {
		int i = pos[0], n = d.length();
		while (i < n && (Character.isWhitespace(d.charAt(i)) || d.charAt(i) == ',')) i++;
		if (i >= n) return null;
		// Arc flags are read as a single character, so compact data parses; for example, "a5 5 0
		// 1010 10" gives flags 1 and 0 and the endpoint (10, 10).
		boolean flag = (cmd == SvgConstants.CMD_ARC_TO || cmd == SvgConstants.CMD_ARC_TO_REL) && (arg == 3 || arg == 4);
		int start = i;
		if (flag) {
			char c = d.charAt(i);
			if (c != '0' && c != '1') return null;
			pos[0] = i + 1;
			return Float.valueOf(c - '0');
		}
		// Scans an optional sign, digits with at most one dot, and an optional exponent. A second
		// dot or a sign after digits ends the number, so "0.5.5" reads as 0.5 then .5, and "10-5"
		// reads as 10 then -5.
		if (d.charAt(i) == '+' || d.charAt(i) == '-') i++;
		boolean dot = false, digits = false;
		while (i < n) {
			char c = d.charAt(i);
			if (Character.isDigit(c)) {
				digits = true;
			} else if (c == '.' && !dot) {
				dot = true;
			} else if ((c == 'e' || c == 'E') && digits) {
				i++;
				if (i < n && (d.charAt(i) == '+' || d.charAt(i) == '-')) i++;
				while (i < n && Character.isDigit(d.charAt(i))) i++;
				break;
			} else {
				break;
			}
			i++;
		}
		// A lone sign or dot with no digits is rejected.
		if (!digits) return null;
		pos[0] = i;
		return Float.valueOf(d.substring(start, i));
	}

	/** Appends an endpoint arc (SVG implementation notes, F.6.5) as an arc about its centre. */
	private static void appendArc(Path2D.Float path, float x0, float y0, float rx, float ry, float angle,
			boolean large, boolean sweep, float x, float y) {
		// Identical endpoints mean the arc is left out entirely.
		if (x0 == x && y0 == y) return;
		rx = Math.abs(rx);
		ry = Math.abs(ry);
		// A zero radius becomes a straight line to the endpoint.
		if (rx == 0 || ry == 0) {
			path.lineTo(x, y);
			return;
		}
		double phi = Math.toRadians(angle % 360);
		double cos = Math.cos(phi), sin = Math.sin(phi);
		double dx2 = (x0 - x) / 2.0, dy2 = (y0 - y) / 2.0;
		// Half the chord, rotated into the ellipse's unrotated frame.
		double x1 = cos * dx2 + sin * dy2;
		double y1 = -sin * dx2 + cos * dy2;
		double rxs = rx * rx, rys = ry * ry, x1s = x1 * x1, y1s = y1 * y1;
		double check = x1s / rxs + y1s / rys;
		// Radii too small to span the endpoints are scaled up evenly by just enough; for example,
		// rx = ry = 1 between (0, 0) and (4, 0) gives check 4, so both radii become 2.
		if (check > 1) {
			rx = (float) (Math.sqrt(check) * rx);
			ry = (float) (Math.sqrt(check) * ry);
			rxs = rx * rx;
			rys = ry * ry;
		}
		// The sign picks which of the two possible centres gives the requested combination of
		// large and sweep.
		double sign = large == sweep ? -1 : 1;
		double sq = (rxs * rys - rxs * y1s - rys * x1s) / (rxs * y1s + rys * x1s);
		// Clamped at 0 so that rounding after scaling cannot turn a tiny negative value into NaN.
		double coef = sign * Math.sqrt(Math.max(0, sq));
		double cx1 = coef * (rx * y1 / ry);
		double cy1 = coef * -(ry * x1 / rx);
		double cx = (x0 + x) / 2.0 + (cos * cx1 - sin * cy1);
		double cy = (y0 + y) / 2.0 + (sin * cx1 + cos * cy1);
		double ux = (x1 - cx1) / rx, uy = (y1 - cy1) / ry;
		double vx = (-x1 - cx1) / rx, vy = (-y1 - cy1) / ry;
		double start = Math.toDegrees(Math.atan2(uy, ux));
		// The signed angle from the start vector to the end vector, adjusted next to the sweep
		// direction.
		double extent = Math.toDegrees(Math.atan2(ux * vy - uy * vx, ux * vx + uy * vy));
		// sweep 1 needs a positive extent and sweep 0 a negative one, measured in SVG's y-down
		// frame.
		if (!sweep && extent > 0) extent -= 360;
		else if (sweep && extent < 0) extent += 360;
		// Arc2D angles run counter-clockwise with y up, so both are negated.
		Arc2D.Double arc = new Arc2D.Double(cx - rx, cy - ry, rx * 2, ry * 2, -start, -extent, Arc2D.OPEN);
		// The ellipse is built axis-aligned around the centre and then rotated by phi about that
		// centre.
		AffineTransform t = AffineTransform.getRotateInstance(phi, cx, cy);
		// With connect set to true, the arc joins the current point instead of starting a new
		// subpath.
		path.append(t.createTransformedShape(arc).getPathIterator(null), true);
	}

	/**
	 * Reads the presentation attributes, the class rules and the style attribute of the element
	 * into the style (later ones win), and its transform (gradientTransform for a gradient) into
	 * the style matrix.
	 */
	public void readElementStyle(Element elem, SvgStyle style) {
		// Properties are collected in rising priority: attributes, then each class rule in order,
		// then the style attribute, with each put replacing earlier values.
		Map<String, String> props = new HashMap<String, String>();
		for (Object o : elem.attributes()) {
			org.dom4j.Attribute a = (org.dom4j.Attribute) o;
			props.put(a.getName(), a.getValue());
		}
		String cls = elem.attributeValue(SvgConstants.ATTR_CLASS);
		if (cls != null) {
			// An unknown class name gives a null rule, which readDeclarations ignores.
			for (String c : cls.trim().split("\\s+")) readDeclarations(classRules.get(c), props);
		}
		readDeclarations(elem.attributeValue("style"), props);

		String v;
		// Only properties that are present are applied; absent ones keep the inherited value.
		if ((v = props.get(SvgConstants.ATTR_FILL)) != null) style.fill = color(v);
		if ((v = props.get(SvgConstants.ATTR_STROKE)) != null) style.stroke = color(v);
		if ((v = props.get(SvgConstants.ATTR_DISPLAY)) != null) style.display = v.trim();
		if ((v = props.get(SvgConstants.ATTR_CLIP_PATH)) != null && !SvgConstants.VALUE_NONE.equals(v.trim())) {
			style.clipPath = v.trim();
			style.clipFirst = true;
		}
		// number falls back to the current value, so a missing or unreadable value keeps the
		// inherited one.
		style.opacity = number(props.get(SvgConstants.ATTR_OPACITY), style.opacity);
		style.fillOpacity = number(props.get(SvgConstants.ATTR_FILL_OPACITY), style.fillOpacity);
		style.strokeOpacity = number(props.get(SvgConstants.ATTR_STROKE_OPACITY), style.strokeOpacity);
		style.strokeWidth = number(props.get(SvgConstants.ATTR_STROKE_WIDTH), style.strokeWidth);
		if ((v = props.get(SvgConstants.ATTR_STROKE_LINECAP)) != null) style.strokeLinecap = v.trim();
		if ((v = props.get(SvgConstants.ATTR_STROKE_LINEJOIN)) != null) style.strokeLinejoin = v.trim();
		style.miterLimit = number(props.get(SvgConstants.ATTR_STROKE_MITERLIMIT), style.miterLimit);
		if ((v = props.get(SvgConstants.ATTR_STROKE_DASHARRAY)) != null) {
			float[] dashes = numbers(v);
			boolean positive = false;
			for (float f : dashes) positive |= f > 0;
			// A dash list with no positive entry, such as "0 0", turns dashing off.
			style.dashArray = positive ? dashes : null;
		}
		style.dashOffset = number(props.get(SvgConstants.ATTR_STROKE_DASHOFFSET), style.dashOffset);
		if ((v = props.get(SvgConstants.ATTR_FONT_FAMILY)) != null) {
			// Only the first family in the list is kept, with quotes removed; for example, "'My
			// Font', serif" gives My Font.
			style.fontFamily = v.split(",")[0].trim().replace("'", "").replace("\"", "");
		}
		if ((v = props.get(SvgConstants.ATTR_FONT_WEIGHT)) != null) style.fontWeight = v.trim();
		style.fontSize = number(props.get(SvgConstants.ATTR_FONT_SIZE), style.fontSize);

		String name = elem.getName();
		boolean gradient = SvgConstants.TAG_LINEAR_GRADIENT.equals(name) || SvgConstants.TAG_RADIAL_GRADIENT.equals(name);
		// Gradients take gradientTransform instead of transform. A missing or identity transform
		// leaves style.matrix unchanged.
		AffineTransform at = parseTransform(props.get(gradient ? "gradientTransform" : SvgConstants.ATTR_TRANSFORM));
		if (at != null) {
			double[] m = new double[6];
			at.getMatrix(m);
			style.matrix = m;
		}
	}

	private static void readDeclarations(String text, Map<String, String> props) {
		if (text == null) return;
		for (String decl : text.split(";")) {
			int colon = decl.indexOf(':');
			// Declarations with no name before the colon are skipped; for example, "fill:red;
			// stroke : blue" gives fill=red and stroke=blue.
			if (colon > 0) props.put(decl.substring(0, colon).trim(), decl.substring(colon + 1).trim());
		}
	}

	/** A paint value the renderer can read: none, url(...), or a colour it parses (black else). */
	private static String color(String v) {
		String t = v.trim();
		// none and url(...) references pass through unchanged so the renderer can resolve them.
		if (SvgConstants.VALUE_NONE.equalsIgnoreCase(t) || t.startsWith(SvgConstants.FUNC_URL)) return t;
		if (ColorParser.parseColor(t) != null) return t;
		Color c = rgbColor(t);
		// When ColorParser rejects an rgb() form, it is rewritten as hex; for example, rgb(100% 0%
		// 0%) becomes #FF0000.
		if (c != null) return String.format("#%06X", c.getRGB() & 0xFFFFFF);
		return SvgConstants.COLOR_NAMES[2];
	}

	/** rgb(r, g, b) with percentages or spaces, which ColorParser does not take. */
	private static Color rgbColor(String t) {
		if (!t.toLowerCase().startsWith(SvgConstants.FUNC_RGB)) return null;
		int open = t.indexOf('('), close = t.indexOf(')');
		if (open < 0 || close < open) return null;
		String[] parts = t.substring(open + 1, close).trim().split("[\\s,]+");
		if (parts.length < 3) return null;
		int[] rgb = new int[3];
		for (int i = 0; i < 3; i++) {
			String p = parts[i];
			float f = p.endsWith("%") ? number(p.substring(0, p.length() - 1), 0) * 2.55f : number(p, 0);
			// Each channel is rounded and clamped to 0..255, so 300 gives 255 and -5 gives 0.
			rgb[i] = Math.max(0, Math.min(255, Math.round(f)));
		}
		return new Color(rgb[0], rgb[1], rgb[2]);
	}

	private static AffineTransform parseTransform(String text) {
		if (text == null) return null;
		AffineTransform at = new AffineTransform();
		int pos = 0;
		// Functions are applied left to right, each one post-multiplying, so in "translate(10)
		// scale(2)" points are scaled first and then translated.
		while (true) {
			int open = text.indexOf('(', pos);
			int close = open < 0 ? -1 : text.indexOf(')', open);
			if (close < 0) break;
			// Commas between functions are removed from the name before it is matched.
			String fn = text.substring(pos, open).replace(",", " ").trim();
			float[] a = numbers(text.substring(open + 1, close));
			if (SvgConstants.TRANSFORM_TRANSLATE.equals(fn) && a.length > 0) {
				at.translate(a[0], a.length > 1 ? a[1] : 0);
			} else if (SvgConstants.TRANSFORM_SCALE.equals(fn) && a.length > 0) {
				at.scale(a[0], a.length > 1 ? a[1] : a[0]);
			} else if (SvgConstants.TRANSFORM_ROTATE.equals(fn) && a.length > 0) {
				if (a.length >= 3) at.rotate(Math.toRadians(a[0]), a[1], a[2]);
				else at.rotate(Math.toRadians(a[0]));
			} else if (SvgConstants.TRANSFORM_MATRIX.equals(fn) && a.length == 6) {
				at.concatenate(new AffineTransform(a[0], a[1], a[2], a[3], a[4], a[5]));
			} else if ("skewX".equals(fn) && a.length > 0) {
				at.shear(Math.tan(Math.toRadians(a[0])), 0);
			} else if ("skewY".equals(fn) && a.length > 0) {
				at.shear(0, Math.tan(Math.toRadians(a[0])));
			}
			pos = close + 1;
		}
		// Identity comes back as null, so callers can skip setting a matrix.
		return at.isIdentity() ? null : at;
	}

	/** The shape of the clipPath that url(#id) names, its child shapes joined; null if none. */
	public StyledShape findClipShape(String clipPath) {
		Element clip = findById(urlId(clipPath));
		if (clip == null) return null;
		Area area = null;
		for (Object o : clip.elements()) {
			Element e = (Element) o;
			Shape s = toShape(e);
			if (s == null) continue;
			// Each child's own transform is applied; the clipPath element's own transform is not
			// read.
			AffineTransform at = parseTransform(e.attributeValue(SvgConstants.ATTR_TRANSFORM));
			if (at != null) s = at.createTransformedShape(s);
			// The children are unioned, so the clip covers every area any child covers.
			if (area == null) area = new Area(s);
			else area.add(new Area(s));
		}
		return area == null ? null : new StyledShape(area, new SvgStyle());
	}

	/** The gradient that a url(#id) paint names, or null. */
	public Element findPaintElement(String paint) {
		return findById(urlId(paint));
	}

	/**
	 * Fills the stops of a linear gradient into colors and dist and sets its start and end; with
	 * objectBoundingBox units (the default) the coordinates are fractions of the bounds.
	 */
	public void readLinearGradient(Element elem, Color[] colors, float[] dist, float width, float height,
			float x, float y, Point2D.Float start, Point2D.Float end, SvgStyle style) {
		// Units default to objectBoundingBox unless this gradient, or one it inherits from, says
		// userSpaceOnUse.
		boolean box = !"userSpaceOnUse".equals(inherited(elem, "gradientUnits"));
		float x1 = coord(inherited(elem, SvgConstants.ATTR_X1), 0, box, width);
		float y1 = coord(inherited(elem, SvgConstants.ATTR_Y1), 0, box, height);
		// x2 defaults to the far side: 1 as a fraction, or the full width in user space.
		float x2 = coord(inherited(elem, SvgConstants.ATTR_X2), box ? 1 : width, box, width);
		float y2 = coord(inherited(elem, SvgConstants.ATTR_Y2), 0, box, height);
		// Box fractions are mapped onto the bounds; for example, x1 = 0.25 with x = 10 and width
		// 40 gives 20.
		if (box) {
			x1 = x + x1 * width;
			y1 = y + y1 * height;
			x2 = x + x2 * width;
			y2 = y + y2 * height;
		}
		// A line of zero length is nudged so the paint gets two distinct points.
		if (x1 == x2 && y1 == y2) x2 += 0.01f;
		start.setLocation(x1, y1);
		end.setLocation(x2, y2);
		readStops(elem, colors, dist, style);
	}

	/**
	 * Fills the stops of a radial gradient, sets start to its centre and end to its focus, and
	 * returns its radius (0 when it has none).
	 */
	public float readRadialGradient(Point2D.Float start, Point2D.Float end, float[] dist, Color[] colors,
			float width, float height, float x, float y, SvgStyle style, Element elem) {
		boolean box = !"userSpaceOnUse".equals(inherited(elem, "gradientUnits"));
		// In box units the radius scales by the mean of width and height; for example, r = 0.5 on
		// a 100 by 60 box gives 40.
		float size = (width + height) / 2;
		float cx = coord(inherited(elem, SvgConstants.ATTR_CX), box ? 0.5f : width / 2, box, width);
		float cy = coord(inherited(elem, SvgConstants.ATTR_CY), box ? 0.5f : height / 2, box, height);
		float r = coord(inherited(elem, SvgConstants.ATTR_R), box ? 0.5f : size / 2, box, size);
		float fx = coord(inherited(elem, SvgConstants.ATTR_FX), cx, box, width);
		// The focus defaults to the centre value before mapping, so it follows cx and cy.
		float fy = coord(inherited(elem, SvgConstants.ATTR_FY), cy, box, height);
		if (box) {
			cx = x + cx * width;
			cy = y + cy * height;
			fx = x + fx * width;
			fy = y + fy * height;
			r = r * size;
		}
		start.setLocation(cx, cy);
		end.setLocation(fx, fy);
		readStops(elem, colors, dist, style);
		return r;
	}

	/**
	 * One colour and offset per child of the gradient (the arrays are sized by its children),
	 * offsets kept rising as the paints require; the opacity of the stop and of the style applied.
	 */
	private void readStops(Element elem, Color[] colors, float[] dist, SvgStyle style) {
		// Reads colors.length children by position, so the caller sizes the arrays to the
		// gradient's child count.
		List stops = elem.elements();
		float last = -1;
		for (int i = 0; i < colors.length; i++) {
			Element stop = (Element) stops.get(i);
			Map<String, String> props = new HashMap<String, String>();
			props.put(SvgConstants.ATTR_STOP_COLOR, stop.attributeValue(SvgConstants.ATTR_STOP_COLOR));
			props.put(SvgConstants.ATTR_STOP_OPACITY, stop.attributeValue(SvgConstants.ATTR_STOP_OPACITY));
			readDeclarations(stop.attributeValue("style"), props);
			String c = props.get(SvgConstants.ATTR_STOP_COLOR);
			// The colour goes through color() first, so rgb() percentages work; a result that
			// still cannot be parsed becomes black.
			Color color = c == null ? Color.BLACK : ColorParser.parseColor(color(c));
			if (color == null) color = Color.BLACK;
			// Stop opacity is multiplied by the style's opacity and clamped to 0..1; for example,
			// 0.5 with opacity 0.5 gives alpha 64 out of 255.
			float alpha = number(props.get(SvgConstants.ATTR_STOP_OPACITY), 1) * (style == null ? 1 : style.opacity);
			alpha = Math.max(0, Math.min(1, alpha));
			colors[i] = alpha < 1 ? new Color(color.getRed(), color.getGreen(), color.getBlue(), Math.round(alpha * 255)) : color;
			String off = stop.attributeValue(SvgConstants.ATTR_OFFSET);
			// Offsets may be fractions or percentages; "50%" and "0.5" both give 0.5.
			float f = off != null && off.trim().endsWith("%") ? number(off.trim().replace("%", ""), 0) / 100 : number(off, 0);
			f = Math.max(0, Math.min(1, f));
			// Each offset is pushed just above the previous one; for example, 0.3 and 0.3 become
			// 0.3 and 0.3001.
			if (f <= last) f = Math.min(1, last + 0.0001f);
			dist[i] = f;
			last = f;
		}
		// The paints want rising offsets within 0..1; a run squeezed at 1 is spread back below it.
		for (int i = dist.length - 2; i >= 0; i--) {
			// The backward pass handles offsets piled up at 1; for example, 0.9, 1, 1 becomes 0.9,
			// 0.9999, 1.
			if (dist[i] >= dist[i + 1]) dist[i] = dist[i + 1] - 0.0001f;
		}
	}

	/** The attribute of the gradient, or of the gradient its href names when it has none. */
	private String inherited(Element elem, String name) {
		String v = elem.attributeValue(name);
		Element ref = elem;
		// Follows href links for up to 8 steps, taking the first element that has the attribute; a
		// broken link ends the search with null.
		for (int depth = 0; v == null && depth < 8; depth++) {
			ref = findById(href(ref));
			if (ref == null) break;
			v = ref.attributeValue(name);
		}
		return v;
	}

	private static float coord(String v, float def, boolean box, float size) {
		if (v == null) return def;
		String t = v.trim();
		if (t.endsWith("%")) {
			float p = number(t.substring(0, t.length() - 1), 0) / 100;
			// In box units a percentage becomes a fraction (50% gives 0.5); in user space it
			// scales the reference size.
			return box ? p : p * size;
		}
		return number(t, def);
	}

	private Element findById(String id) {
		return id == null ? null : ids.get(id);
	}

	private static String href(Element e) {
		String h = e.attributeValue(SvgConstants.ATTR_HREF);
		if (h == null) {
			for (Object o : e.attributes()) {
				org.dom4j.Attribute a = (org.dom4j.Attribute) o;
				if (SvgConstants.ATTR_HREF.equals(a.getName())) h = a.getValue();
			}
		}
		// Only local references starting with '#' are returned, without the '#'; anything else
		// gives null.
		return h != null && h.startsWith("#") ? h.substring(1) : null;
	}

	/** The id of url(#id), or null. */
	private static String urlId(String url) {
		if (url == null) return null;
		int hash = url.indexOf('#');
		// Looks for ')' after the '#' and strips quotes, so both url(#a) and url('#a') give a.
		int close = url.indexOf(')', hash);
		if (hash < 0 || close < 0) return null;
		return url.substring(hash + 1, close).trim().replace("'", "").replace("\"", "");
	}

	/** A length in px: px, pt and unitless values, a percentage of the reference. */
	private static float length(String v, float def, float reference) {
		if (v == null) return def;
		String t = v.trim();
		if (t.endsWith("%")) return number(t.substring(0, t.length() - 1), 100) / 100 * (reference > 0 ? reference : def);
		// pt converts at 96/72; for example, 12pt gives 16.
		if (t.endsWith(SvgConstants.UNIT_PT)) return number(t.substring(0, t.length() - 2), def) * 96f / 72f;
		// number cuts off any other suffix, so 20px and 20mm both give 20.
		return number(t, def);
	}

	/** The leading number of the value (units such as px dropped), or def. */
	private static float number(String v, float def) {
		if (v == null) return def;
		String t = v.trim();
		int end = 0;
		while (end < t.length() && ("+-.0123456789eE".indexOf(t.charAt(end)) >= 0)) end++;
		while (end > 0 && "eE+-".indexOf(t.charAt(end - 1)) >= 0) end--;
		try {
			return end == 0 ? def : Float.parseFloat(t.substring(0, end));
		} catch (NumberFormatException e) {
			// A malformed run such as "1.2.3" gives def.
			return def;
		}
	}

	/** The numbers of a list separated by spaces or commas (units dropped). */
	private static float[] numbers(String v) {
		if (v == null || v.trim().length() == 0) return new float[0];
		String[] parts = v.trim().split("[\\s,]+");
		float[] out = new float[parts.length];
		// Each entry is read with a default of 0, so an unreadable entry becomes 0 rather than
		// being dropped.
		for (int i = 0; i < parts.length; i++) out[i] = number(parts[i], 0);
		return out;
	}
}
