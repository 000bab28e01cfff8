package app.shape.line;

import app.listformat.ShapeBorderAttributes;
import app.shape.connector.FrameEdge;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A free-form line: a polyline or Bezier path given by points, or an ink stroke drawn with a pen.
 * The coordinates are kept in one float array, in sheet units; each node of the path has a point
 * code that packs where its end point lies in that array and how the path reaches it:
 * <pre>
 *   bits 0-1  line attribute of the node (0-3)
 *   bits 2-3  segment kind: 2 move to, 1 line to, 0 cubic curve to, 3 quadratic curve to
 *   bits 4-7  corner property of the node (0-15)
 *   bits 8-   index of the node's end point x in the coordinate array
 * </pre>
 * The control points of a curve lie just before its end point (a cubic's two at index-4 and
 * index-2, a quadratic's one at index-2). An ink stroke also keeps the pen pressure of each point.
 */
public class CurveLine extends FrameEdge {

	/** Segment kinds of the point codes. */
	public static final int CUBIC = 0;
	public static final int LINE = 1;
	public static final int MOVE = 2;
	public static final int QUAD = 3;

	/** How close (in sheet units) a press must be to a point to pick it up. */
	private static final float PICK_DISTANCE = 6f;

	private float[] coords = new float[0];
	private int coordCount;
	private int[] codes = new int[0];
	private int codeCount;

	/** The frame of the points, or null until the points are known. */
	private Rectangle2D.Float pathBounds;

	private boolean closed;
	private boolean freehand;
	private boolean ink;
	private boolean pressureEnabled;
	private double[] pressures;
	private final ArrayList<Double> pendingPressures = new ArrayList<Double>();
	private final ArrayList<Point2D> pendingPoints = new ArrayList<Point2D>();
	private String inkText;

	private int sheetIndex = -1;
	private int markType;
	private float markWidth = 0.75f;
	private float lineWidth = 0.75f;
	private int lineType;
	/** 1 while the line is drawn as a bent (elbow) line, 0 for a free one. */
	public int bendMode;
	private int pathMode;
	private int pathIndex = -1;

	/** While locked (during an animated reveal) only the first visibleNodes nodes are drawn. */
	private boolean shapeLocked;
	private int visibleNodes = -1;

	private int selectedPoint = -1;
	/** 0 no point editing, 1 a point is selected, 2 a point is dragged, 3 editing ended by popup. */
	private int editState;
	private boolean active;
	private boolean editing;
	private boolean finished;
	private boolean changedFlag;
	private boolean dirty = true;
	private boolean collapseEnabled = true;
	private boolean marked;
	private boolean empty;
	private transient GeneralPath curvePathCache;

	public CurveLine() {
	}

	/** A pen mark drawn on the sheet with the given index. */
	public CurveLine(int sheetIndex) {
		this.sheetIndex = sheetIndex;
		this.ink = true;
		this.freehand = true;
	}

	// ---------------------------------------------------------------- point codes

	public static int encodePoint(int coordIndex, int attribute, int kind) {
		return encodePointWithJoin(coordIndex, attribute, kind, 0);
	}

	public static int encodePointWithJoin(int coordIndex, int attribute, int kind, int property) {
		return (coordIndex << 8) | ((property & 0xF) << 4) | ((kind & 3) << 2) | (attribute & 3);
	}

	public static int getCoordIndex(int code) {
		return code >>> 8;
	}

	/** The segment kind of a point code: MOVE, LINE, CUBIC or QUAD. */
	public static int getPointKind(int code) {
		return (code >> 2) & 3;
	}

	private static int getProperty(int code) {
		return (code >> 4) & 0xF;
	}

	/** The line width stored for a shape's line attributes, 0.75 pt where none is set. */
	public static float getLineWidth(AttrTable table, int row, int attrs) {
		float w = ShapeBorderAttributes.getArrowScale(table, row, attrs);
		return w >= 0 ? w : 0.75f;
	}

	// ---------------------------------------------------------------- points

	@Override
	public int getSize() {
		return codeCount;
	}

	public int getPointTotal() {
		return codeCount;
	}

	public boolean isEmptyPath() {
		return codeCount == 0;
	}

	public boolean isSinglePoint() {
		return codeCount == 1;
	}

	/** The x (axis 0) or y (axis 1) of node index. */
	@Override
	public float getPosition(int index, int axis) {
		return coords[getCoordIndex(codes[index]) + axis];
	}

	/** Node index as a point, in sheet units; with part 0 its end point, 1 and 2 its controls. */
	public Point2D getPoint(int index, int part) {
		int at = getCoordIndex(codes[index]);
		int kind = getPointKind(codes[index]);
		if (part > 0 && (kind == CUBIC || kind == QUAD)) {
			at -= kind == CUBIC ? (part == 1 ? 4 : 2) : 2;
		}
		return new Point2D.Float(coords[at], coords[at + 1]);
	}

	public float[] getCoords() {
		return Arrays.copyOf(coords, coordCount);
	}

	public int[] getPointCodes() {
		return Arrays.copyOf(codes, codeCount);
	}

	public int[] getSegmentTypes() {
		int[] kinds = new int[codeCount];
		for (int i = 0; i < codeCount; i++) {
			kinds[i] = getPointKind(codes[i]);
		}
		return kinds;
	}

	/** The last node of the sub-path that node index belongs to. */
	public int getSegmentEnd(int index) {
		int i = index + 1;
		while (i < codeCount && getPointKind(codes[i]) != MOVE) {
			i++;
		}
		return i - 1;
	}

	public void setCoords(float[] values) {
		coords = values == null ? new float[0] : values.clone();
		coordCount = coords.length;
		pathChanged();
	}

	public void setPointCodes(int[] values) {
		codes = values == null ? new int[0] : values.clone();
		codeCount = codes.length;
		pathChanged();
	}

	public void setArrays(float[] values, int[] pointCodes) {
		setCoords(values);
		setPointCodes(pointCodes);
		updateBounds();
	}

	public void setRawArrays(int[] pointCodes, float[] values) {
		setArrays(values, pointCodes);
	}

	public void setPath(int[] pointCodes, float[] values) {
		setArrays(values, pointCodes);
	}

	/** Replaces the points by a polyline through the given points. */
	public void setPoints(Point2D[] points) {
		clearPoints();
		for (Point2D p : points) {
			setPointPosition(codeCount, p);
		}
		updateBounds();
	}

	public void clearPoints() {
		coords = new float[0];
		coordCount = 0;
		codes = new int[0];
		codeCount = 0;
		selectedPoint = -1;
		pathChanged();
	}

	/**
	 * Appends coordinates as one new node: two values are a straight segment (the first node a
	 * move), four a quadratic and six a cubic curve whose last pair is the end point.
	 */
	public void appendCoords(float[] values) {
		int start = coordCount;
		ensureCoords(coordCount + values.length);
		System.arraycopy(values, 0, coords, coordCount, values.length);
		coordCount += values.length;
		int kind = values.length >= 6 ? CUBIC : values.length == 4 ? QUAD : codeCount == 0 ? MOVE : LINE;
		addCode(encodePoint(start + values.length - 2, 0, kind));
		pathChanged();
	}

	/** Moves node index to p; an index at the end adds p as a new straight segment. */
	public void setPointPosition(int index, Point2D p) {
		if (index >= codeCount) {
			appendCoords(new float[] { (float) p.getX(), (float) p.getY() });
			return;
		}
		int at = getCoordIndex(codes[index]);
		coords[at] = (float) p.getX();
		coords[at + 1] = (float) p.getY();
		pathChanged();
	}

	/** Sets the segment kind of node index in the given code array (this line's own codes). */
	public void setPointKindAt(int index, int kind, int[] pointCodes) {
		int c = pointCodes[index];
		setCode(index, (c & ~0xC) | ((kind & 3) << 2));
	}

	/** Sets the corner property of node index in the given code array. */
	public void setPointTypeAt(int index, int type, int[] pointCodes) {
		int c = pointCodes[index];
		setCode(index, (c & ~0xF0) | ((type & 0xF) << 4));
	}

	private void setCode(int index, int code) {
		if (index < codeCount) {
			codes[index] = code;
			pathChanged();
		}
	}

	/** Makes every node after a move a straight segment or a cubic, so the path has only those. */
	public void normalizeTypes() {
		for (int i = 0; i < codeCount; i++) {
			int kind = getPointKind(codes[i]);
			if (i == 0 && kind != MOVE) {
				codes[i] = (codes[i] & ~0xC) | (MOVE << 2);
			} else if (kind == QUAD) {
				codes[i] = (codes[i] & ~0xC) | (LINE << 2);
			}
		}
		pathChanged();
	}

	/** A node that is a sharp corner (property 0) has sign 1; a smooth one -1; none 0. */
	@Override
	public int getSign(int index) {
		if (index < 0 || index >= codeCount) {
			return 0;
		}
		return getProperty(codes[index]) == 0 ? 1 : -1;
	}

	/** The kind of the selected point, or -1 when no point is selected. */
	public int getHandleType() {
		return selectedPoint < 0 || selectedPoint >= codeCount ? -1 : getPointKind(codes[selectedPoint]);
	}

	/** Whether the selected point is a flat (smooth, property 1) point. */
	public boolean isSelectedPointFlat() {
		return selectedPoint >= 0 && selectedPoint < codeCount && getProperty(codes[selectedPoint]) == 1;
	}

	public void addPoint(Point2D p, int kind) {
		int start = coordCount;
		ensureCoords(coordCount + 2);
		coords[coordCount++] = (float) p.getX();
		coords[coordCount++] = (float) p.getY();
		addCode(encodePoint(start, 0, codeCount == 0 ? MOVE : kind));
		pathChanged();
	}

	/**
	 * Adds a point given in view pixels: (x, y) is taken back to sheet units by the view scale
	 * and offset; the pen pressure goes with it. With kind 1 (press or release) the point is
	 * taken at once; with 2 (drag) it waits in the pending points until the stroke ends.
	 */
	public void addPoint(float x, float y, float rawX, float rawY, double scaleX, double scaleY,
			float pressure, Point2D offset, int kind) {
		Point2D p = toSheet(x, y, scaleX, scaleY, offset);
		pendingPoints.add(p);
		pendingPressures.add(Double.valueOf(pressure));
		addPoint(p, LINE);
	}

	/** Starts the stroke at a view point: the line's start point and bounds begin there. */
	public void setStartPoint(float x, float y, double scaleX, double scaleY, Point2D offset) {
		Point2D p = toSheet(x, y, scaleX, scaleY, offset);
		setStartPoint((float) p.getX(), (float) p.getY());
		pathBounds = new Rectangle2D.Float((float) p.getX(), (float) p.getY(), 0, 0);
	}

	/** The last point's control point follows the pen to the given view point. */
	public void setCtrlFromPoint(float x, float y, double scaleX, double scaleY, Point2D offset) {
		if (codeCount == 0) {
			return;
		}
		Point2D p = toSheet(x, y, scaleX, scaleY, offset);
		setPointPosition(codeCount - 1, p);
	}

	private static Point2D toSheet(float x, float y, double scaleX, double scaleY, Point2D offset) {
		double ox = offset == null ? 0 : offset.getX();
		double oy = offset == null ? 0 : offset.getY();
		return new Point2D.Float((float) ((x - ox) / (scaleX == 0 ? 1 : scaleX)),
				(float) ((y - oy) / (scaleY == 0 ? 1 : scaleY)));
	}

	public ArrayList getPendingPoints() {
		return pendingPoints;
	}

	// ---------------------------------------------------------------- ink and pressure

	public void setPressureEnabled(boolean enabled) {
		this.pressureEnabled = enabled;
	}

	public boolean hasPressure() {
		return pressureEnabled || (pressures != null && pressures.length > 0) || !pendingPressures.isEmpty();
	}

	/** The pen pressure at pending point index, or null where none was given. */
	public Double getPressure(int index) {
		return index >= 0 && index < pendingPressures.size() ? pendingPressures.get(index) : null;
	}

	/**
	 * A pressure (0-1) for a mouse stroke, from how far the point lies from the last one: a slow
	 * stroke draws wide, a fast one thin; the first point of a stroke, or a stroke ending, draws at
	 * the given base width.
	 */
	public float computePressure(int x, int y, boolean first, boolean last, float baseWidth) {
		if (first || last || pendingPoints.isEmpty()) {
			return Math.min(1f, Math.max(0.1f, baseWidth / 10f));
		}
		Point2D prev = pendingPoints.get(pendingPoints.size() - 1);
		double d = prev.distance(x, y);
		return (float) Math.max(0.1, Math.min(1.0, 1.0 / (1.0 + d / 20.0)));
	}

	/** The pressures of the stroke's points, in point order. */
	public double[] loadPressures() {
		if (pressures == null && !pendingPressures.isEmpty()) {
			loadPressuresFromStore();
		}
		return pressures == null ? new double[0] : pressures.clone();
	}

	/** Stores the pressures of the stroke's points, in point order (a copy of values). */
	public void setPressures(double[] values) {
		pressures = values == null ? null : values.clone();
	}

	/** Takes the pressures gathered while drawing as the stroke's stored pressures. */
	public void loadPressuresFromStore() {
		if (!pendingPressures.isEmpty()) {
			pressures = new double[pendingPressures.size()];
			for (int i = 0; i < pressures.length; i++) {
				pressures[i] = pendingPressures.get(i).doubleValue();
			}
		}
	}

	/** Points and pressures of an ink stroke as triples x, y, pressure. */
	public double[] getInkPoints() {
		double[] p = loadPressures();
		double[] out = new double[codeCount * 3];
		for (int i = 0; i < codeCount; i++) {
			out[i * 3] = getPosition(i, 0);
			out[i * 3 + 1] = getPosition(i, 1);
			out[i * 3 + 2] = i < p.length ? p[i] : 1.0;
		}
		return out;
	}

	public boolean isInk() {
		return ink;
	}

	public String getInkText() {
		return inkText;
	}

	public void setMarkType(int markType) {
		this.markType = markType;
		this.ink = markType != 0;
	}

	public void setMarkWidth(float width) {
		this.markWidth = width;
	}

	public boolean isFreehand() {
		return freehand;
	}

	public void setFreehand(boolean freehand) {
		this.freehand = freehand;
	}

	// ---------------------------------------------------------------- line settings

	public boolean isClosed() {
		return closed;
	}

	public void setClosed(boolean closed) {
		if (this.closed != closed) {
			this.closed = closed;
			pathChanged();
		}
	}

	@Override
	public int getLineType() {
		return lineType;
	}

	public void setLineType(int lineType) {
		this.lineType = lineType;
		pathChanged();
	}

	public void setLineWidth(float width) {
		this.lineWidth = width;
	}

	/** Whether the outline of the line depends on its width (pen marks drawn with pressure). */
	public boolean isWidthDependent() {
		return ink && hasPressure();
	}

	public void setBendMode(int mode) {
		this.bendMode = mode;
	}

	public void setPathMode(int mode) {
		this.pathMode = mode;
	}

	public void setPathIndex(int index) {
		this.pathIndex = index;
	}

	/** A new line from the toolbar: one straight segment across its frame. */
	public void initDefaultLine() {
		clearPoints();
		addPoint(new Point2D.Float(getStartX(), getStartY()), MOVE);
		addPoint(new Point2D.Float(getEndX(), getEndY()), LINE);
		updateBounds();
	}

	public void setEmpty(boolean empty) {
		this.empty = empty;
	}

	public void setCollapseEnabled(boolean enabled) {
		this.collapseEnabled = enabled;
	}

	public void setMarked(boolean marked) {
		this.marked = marked;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
		if (dirty) {
			curvePathCache = null;
		}
	}

	public void setChangedFlag(boolean changed) {
		this.changedFlag = changed;
		if (changed) {
			setChanged(true);
		}
	}

	public int getPaintFlag() {
		return (ink ? 1 : 0) | (closed ? 2 : 0) | (empty ? 4 : 0) | (marked ? 8 : 0);
	}

	// ---------------------------------------------------------------- geometry

	private void ensureCoords(int n) {
		if (coords.length < n) {
			coords = Arrays.copyOf(coords, Math.max(n, coords.length * 2 + 8));
		}
	}

	private void addCode(int code) {
		if (codes.length <= codeCount) {
			codes = Arrays.copyOf(codes, codes.length * 2 + 4);
		}
		codes[codeCount++] = code;
	}

	private void pathChanged() {
		curvePathCache = null;
		dirty = true;
		changedFlag = true;
	}

	/** The path through the points (the first visibleNodes of them while locked). */
	@Override
	public GeneralPath getShape() {
		if (curvePathCache == null || dirty) {
			curvePathCache = buildPath(shapeLocked && visibleNodes >= 0 ? Math.min(visibleNodes, codeCount) : codeCount);
			dirty = false;
		}
		return curvePathCache;
	}

	@Override
	public GeneralPath getFillShape() {
		GeneralPath p = (GeneralPath) getShape().clone();
		if (!closed) {
			p.closePath();
		}
		return p;
	}

	private GeneralPath buildPath(int nodes) {
		GeneralPath p = new GeneralPath();
		boolean started = false;
		for (int i = 0; i < nodes; i++) {
			int at = getCoordIndex(codes[i]);
			if (at + 1 >= coordCount) {
				break;
			}
			int kind = getPointKind(codes[i]);
			float x = coords[at], y = coords[at + 1];
			if (!started || kind == MOVE) {
				if (started && closed) {
					p.closePath();
				}
				p.moveTo(x, y);
				started = true;
			} else if (kind == CUBIC && at >= 4) {
				p.curveTo(coords[at - 4], coords[at - 3], coords[at - 2], coords[at - 1], x, y);
			} else if (kind == QUAD && at >= 2) {
				p.quadTo(coords[at - 2], coords[at - 1], x, y);
			} else {
				p.lineTo(x, y);
			}
		}
		if (started && closed) {
			p.closePath();
		}
		return p;
	}

	/** Shows the path up to node step only, for an animated reveal of the line. */
	public void buildPathUpTo(int step) {
		visibleNodes = step;
		dirty = true;
	}

	public void setShapeLocked(boolean locked) {
		this.shapeLocked = locked;
		if (!locked) {
			visibleNodes = -1;
		}
		dirty = true;
	}

	/** Rebuilds the path after its points or codes changed. */
	public void updatePath() {
		dirty = true;
		getShape();
	}

	/** The frame of the points, or null before there are any. */
	public Rectangle2D getBounds() {
		return pathBounds;
	}

	public Rectangle2D getPathBounds() {
		return codeCount == 0 ? null : getShape().getBounds2D();
	}

	public void setBounds(Rectangle2D bounds) {
		pathBounds = bounds == null ? null : new Rectangle2D.Float((float) bounds.getX(),
				(float) bounds.getY(), (float) bounds.getWidth(), (float) bounds.getHeight());
	}

	/** Makes the frame (and the start and end points) the box around the points. */
	public void updateBounds() {
		if (codeCount == 0) {
			return;
		}
		Rectangle2D r = getShape().getBounds2D();
		setBounds(r);
		setStartPoint((float) r.getMinX(), (float) r.getMinY());
		setEndPoint((float) r.getMaxX(), (float) r.getMaxY());
	}

	/** Maps the points from the frame {@code from} onto the box (x, y)-(x2, y2). */
	public void scaleToBounds(float x, float y, float x2, float y2, Rectangle2D from) {
		if (from == null) {
			from = pathBounds;
		}
		if (from != null) {
			double sx = from.getWidth() == 0 ? 1 : (x2 - x) / from.getWidth();
			double sy = from.getHeight() == 0 ? 1 : (y2 - y) / from.getHeight();
			for (int i = 0; i + 1 < coordCount; i += 2) {
				coords[i] = (float) (x + (coords[i] - from.getX()) * sx);
				coords[i + 1] = (float) (y + (coords[i + 1] - from.getY()) * sy);
			}
		}
		pathBounds = new Rectangle2D.Float(Math.min(x, x2), Math.min(y, y2), Math.abs(x2 - x), Math.abs(y2 - y));
		setStartPoint(x, y);
		setEndPoint(x2, y2);
		pathChanged();
	}

	/** Sets the frame to (x, y)-(x2, y2), taking the points along. */
	public void setEndpoints(float x, float y, float x2, float y2) {
		scaleToBounds(x, y, x2, y2, pathBounds);
	}

	/** Turns the points by angle degrees about the centre of their frame. */
	public void rotateLine(float angle) {
		Rectangle2D r = pathBounds != null ? pathBounds : getShape().getBounds2D();
		AffineTransform t = AffineTransform.getRotateInstance(Math.toRadians(angle), r.getCenterX(), r.getCenterY());
		t.transform(coords, 0, coords, 0, coordCount / 2);
		pathChanged();
		updateBounds();
	}

	@Override
	public void rotateLine(double angle) {
		rotateLine((float) angle);
	}

	// ---------------------------------------------------------------- point editing

	public boolean isPointEditing() {
		return editState == 1 || editState == 2;
	}

	public boolean isCurveEditing() {
		return editing;
	}

	public int getEditState() {
		return editState;
	}

	public void setEditing(boolean editing) {
		this.editing = editing;
		if (!editing) {
			editState = 0;
			selectedPoint = -1;
		}
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	/** Picks up the point nearest to a press on the shape (view point, unscaled). */
	public void dragByPoint(ISolidObject object, Point p, IShapeMediator mediator) {
		double scale = mediator != null && mediator.getView() != null ? mediator.getView().getViewScale() : 1.0;
		Point2D origin = mediator != null && mediator.getView() != null ? mediator.getView().getViewLocation() : null;
		double px = (p.getX() - (origin == null ? 0 : origin.getX())) / scale;
		double py = (p.getY() - (origin == null ? 0 : origin.getY())) / scale;
		selectedPoint = -1;
		double best = PICK_DISTANCE / scale;
		for (int i = 0; i < codeCount; i++) {
			double d = Point2D.distance(px, py, getPosition(i, 0), getPosition(i, 1));
			if (d <= best) {
				best = d;
				selectedPoint = i;
			}
		}
		editState = selectedPoint >= 0 ? 2 : 0;
		editing = true;
	}

	/** Moves the picked point to a sheet point; angle is the shape's rotation, undone first. */
	public void dragEdit(ISolidObject object, Point2D to, double scale, IShapeMediator mediator, float angle) {
		if (selectedPoint < 0) {
			return;
		}
		Point2D target = to;
		if (angle != 0 && pathBounds != null) {
			target = AffineTransform.getRotateInstance(Math.toRadians(-angle), pathBounds.getCenterX(),
					pathBounds.getCenterY()).transform(to, null);
		}
		setPointPosition(selectedPoint, target);
		editState = 2;
	}

	/** The outline shown while a point is dragged: the path with the picked point marked. */
	public Shape buildSelectionPath(ISolidObject object) {
		GeneralPath p = (GeneralPath) getShape().clone();
		if (selectedPoint >= 0 && selectedPoint < codeCount) {
			float x = getPosition(selectedPoint, 0), y = getPosition(selectedPoint, 1);
			p.append(new Rectangle2D.Float(x - 2, y - 2, 4, 4), false);
		}
		return p;
	}

	/** Ends the editing of the points: the frame is fitted to them again. */
	public void finishEditing(IShapeMediator mediator, Object target) {
		editState = 0;
		selectedPoint = -1;
		editing = false;
		finished = true;
		updateBounds();
		setChangedFlag(true);
	}

	/** Applies a change of the line's kind (1 open, 2 rotated, 3 close) to the shape. */
	@Override
	public void changeProperty(ISolidObject object, int property, IShapeMediator mediator) {
		if (property == 3) {
			setClosed(true);
		} else if (property == 1) {
			setClosed(false);
		}
		updateBounds();
		if (object != null) {
			object.setShapeChanged(0);
		}
	}
}
