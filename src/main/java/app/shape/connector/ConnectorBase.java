/*
 * Keeps the two ends of a connector bound to the shapes (aims) they touch, and moves those ends
 * and the middle morph points when attached shapes are dragged. attachStartAim and attachEndAim
 * swap an aim, keep that aim's connector list in step and store its column, while startIndex and
 * endIndex pick the connector point of each aim that an end sits on. The shift and offset fields
 * are written by captureOffsets, applyDragOffset and applyMove, and read by buildPath and
 * finishMove, which also zero them. buildPath applies them only for a preview and then restores
 * the ends, points and modes, while applyMove, finishMove and reconnectAims change the geometry
 * for good. Subclasses supply the coordinate setters, the point computation and the path building.
 */
package app.shape.connector;

import app.macro.support.autolink.AutoLinkHelper;
import app.shape.ShapeUtil;
import app.shape.GroupShape2;
import app.shape.JalsaLioShape;
import app.shape.edit.BarcodeUtils;
import app.shape.edit.ShapeUtils;
import app.storage.BinaryCodec;
import app.storage.ByteWriter;
import emo.doors.DoorData;
import emo.doors.DoorsObject;
import emo.interfaces.graphics.ISolidObject;

import java.awt.Point;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * Subclasses also receive onStartAimChanged and onEndAimChanged after an aim is set, and
 * onGeometryChanged when a move cannot be done as a rigid translation.
 */
public abstract class ConnectorBase extends FrameEdge {
    /**
     * 起点目标的列号
     */
    protected int startColumn = -1;
    /**
     * 终点目标的列号
     */
    protected int endColumn = -1;
    /**
     * Index into the start aim's getConnectorPoints() array; -1 means no point is chosen.
     * finishMove and reconnectAims use it as an array index without a range check, so it must be
     * in range whenever a start aim is set.
     */
    protected int startIndex = -1;
    /**
     * Index into the end aim's connector points, with the same -1 convention and the same range
     * requirement as startIndex.
     */
    protected int endIndex = -1;
    /**
     * Cleared by finishMove and reconnectAims when both ends were moved by one shared translation,
     * and set when the ends were placed independently or a nonzero node type is involved.
     */
    protected transient boolean pathDirty2;
    /**
     * True when the middle points must be worked out again ({@link #computePoints()}) before the
     * path is next built; the path getter clears it once it has done so.
     */
    protected transient boolean dirty = true;
    /**
     * The mode of each morph point, allocated with the points and kept in step with them.
     */
    protected transient int[] pointModes;
    /**
     * 与起点连接的图形
     */
    private transient ISolidObject startAim;
    /**
     * 与终点连接的图形
     */
    private transient ISolidObject endAim;
    /**
     * 起点目标的Id
     */
    private transient int startAimID;
    /**
     * 终点目标的Id
     */
    private transient int endAimID;
    // 移动过程中起点和终点的临时偏移量
    private transient float startShiftX;
    /**
     * Together with startShiftX, the amounts to add to each end for the current move; every method
     * that applies them sets all four back to zero afterwards.
     */
    private transient float startShiftY;
    private transient float endShiftX;
    private transient float endShiftY;
    // 控制点的整体平移量
    private transient int offsetX, offsetY;
    /**
     * False after captureOffsets and true after applyDragOffset; it chooses the selection rule in
     * buildPath and finishMove.
     */
    private transient boolean offsetRelative;
    /**
     * Starts at -1 and is only stored and returned by setCurveRatio and getCurveRatio here.
     */
    private transient float curveRatio = -1.0f;

    /**
     * Tolerance under which two coordinates count as equal when an end is set.
     */
    protected static final float EPSILON = 0.001f;

    public static boolean isNearZero(float f) {
        // For example, a difference of 0.0005 counts as zero and a difference of 0.002 does not.
        if (Math.abs(f) < EPSILON)
            return true;
        return false;
    }

    @Override
    public void setStartPoint(float x, float y) {
        setStartPos(x, y, true);
    }

    public void setStartPos(float x, float y, boolean updateAim) {
        // A move smaller than EPSILON on both axes is ignored and does not mark the shape changed:
        // moving from (10, 5) to (10.0005, 5) does nothing. The updateAim argument is not read.
        if (isNearZero(this.startX - x) && isNearZero(this.startY - y)) {
            return;
        }
        startX = x;
        startY = y;
        setChanged(true);
    }

    @Override
    public void setEndPoint(float x, float y) {
        setEndPos(x, y, true);
    }

    public void setEndPos(float x, float y, boolean updateAim) {
        if (isNearZero(this.endX - x) && isNearZero(this.endY - y)) {
            return;
        }
        endX = x;
        endY = y;
        setChanged(true);
    }

    @Override
    public ISolidObject getStartAim() {
        return startAim;
    }

    @Override
    public ISolidObject getEndAim() {
        return endAim;
    }

    public void attachStart(ISolidObject target, ISolidObject newAim) {
        attachStartAim(target, newAim, true);
    }

    /**
     * Replaces the start aim. shape is the connector's own object, which is registered in the
     * aims' connector lists. flag decides whether onStartAimChanged runs. AutoLinkHelper is told
     * only when the aim reference really changed.
     */
    public void attachStartAim(ISolidObject shape, ISolidObject aim, boolean flag) {
        boolean connectionsChanged = false;
        if (startAim != aim) {
            boolean disconnectedSelfLoop = false;
            // The old aim forgets this connector only when it is not also the end aim, because in
            // a self-loop the end still uses that registration.
            if (shape != null && startAim != null && startAim != this.endAim) {
                disconnectedSelfLoop = true;
                startAim.removeConnector(shape);
            }
            // The column is taken from the new aim before it is stored, and becomes -1 when
            // detaching.
            startColumn = aim == null ? -1 : aim.getColumnNumber();
            this.startAim = aim;
            // The new aim registers this connector unless it is already the end aim. If an old
            // registration was just removed, it registers regardless. Example: start A, end B, new
            // start C, so A drops it and C adds it.
            if (shape != null && startAim != null && (disconnectedSelfLoop || startAim != this.endAim)) {
                startAim.addConnector(shape);
            }
            connectionsChanged = true;
        } else if (aim == null) {
            startColumn = -1;
        }
        // By the time the callback runs, the aim and column already hold their new values.
        if (flag)
            onStartAimChanged();

        if (connectionsChanged) {
            // aim may be null here when the start has just been detached; startIndex is passed as
            // it stands.
            AutoLinkHelper.onStartLinked(aim, startIndex);
        }
    }

    public abstract void onStartAimChanged();

    public void attachEnd(ISolidObject shape, ISolidObject aim) {
        attachEndAim(shape, aim, true);
    }

    /**
     * Mirrors attachStartAim for the end. The self-loop tests compare against the current start
     * aim.
     */
    public void attachEndAim(ISolidObject shape, ISolidObject aim, boolean flag) {
        boolean connectionsChanged = false;
        if (endAim != aim) {
            boolean disconnectedSelfLoop = false;
            if (shape != null && endAim != null && startAim != endAim) {
                disconnectedSelfLoop = true;
                endAim.removeConnector(shape);
            }
            endColumn = aim == null ? -1 : aim.getColumnNumber();
            this.endAim = aim;
            if (shape != null && endAim != null && (disconnectedSelfLoop || startAim != endAim)) {
                endAim.addConnector(shape);
            }
            connectionsChanged = true;
        } else if (aim == null) {
            endColumn = -1;
        }
        if (flag)
            onEndAimChanged();

        if (connectionsChanged) {
            AutoLinkHelper.onEndLinked(aim, endIndex);
        }
    }

    public abstract void onEndAimChanged();

    /**
     * Resets the index of each end attached to aim, whether one end or both, and notifies that
     * end. The aim references themselves change only through attachStartAim and attachEndAim.
     */
    public void detachAim(ISolidObject aim) {
        if (getStartAim() == aim) {
            startIndex = -1;
            onStartAimChanged();
        }
        if (getEndAim() == aim) {
            endIndex = -1;
            onEndAimChanged();
        }
    }

    @Override
    public int getStartIndex() {
        return startIndex;
    }

    @Override
    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    @Override
    public int getEndIndex() {
        return endIndex;
    }

    @Override
    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    @Override
    public void initData(ISolidObject parent, int orgPageIdx) {
        super.initData(parent, orgPageIdx);
    }

    @Override
    public void setStartAimID(int id) {
        startAimID = id;
    }

    public int getStartAimID() {
        return startAimID;
    }

    @Override
    public void setEndAimID(int id) {
        endAimID = id;
    }

    public int getEndAimID() {
        return endAimID;
    }

    @Override
    public void dispose() {
        // The superclass is disposed first, then the aim references are dropped.
        super.dispose();
        startAim = null;
        endAim = null;
    }

    /**
     * 找到独立集合点中最接近point的点
     *
     * @param px       目标点x
     * @param py       目标点y
     * @param pointSet 点的集合
     * @param prevMin  上一次最小的索引
     * @return 距离index
     */
    public static int nearestPointIndex(double px, double py, Point2D[] pointSet, int prevMin) {
        // A null or empty set gives -1. Otherwise the result is always a valid index.
        int ct = pointSet != null ? pointSet.length : 0;
        if (ct == 0)
            return -1;
        // An exact hit on the previous index wins before any scan, so coinciding points keep the
        // earlier choice stable.
        if (prevMin >= 0 && prevMin < ct && pointSet[prevMin].distance(px, py) < 0.0000001)
            return prevMin;
        // Distances below 1e-7 count as an exact hit and end the search at once.
        double min = pointSet[0].distance(px, py);
        if (min < 0.0000001)
            return 0;
        int index = 0;
        // Otherwise the first strictly smallest distance wins. Example: points (0,0), (10,0) and
        // (5,0) with query (6,0) give distances 6, 4 and 1, so the result is 2.
        for (int i = 1; i < ct; i++) {
            double t = pointSet[i].distance(px, py);
            if (t < 0.0000001) {
                index = i;
                break;
            } else if (t < min) {
                min = t;
                index = i;
            }
        }
        return index;
    }

    /**
     * 判断起点或终点是否落在图形的连接点上
     *
     * @param shape   图形
     * @param startTo 优先检查的连接点索引
     * @param isStart 是否检查起点
     * @return true,false
     */
    public boolean touchesConnector(ISolidObject shape, int startTo, boolean isStart) {
        // Uses the start or end coordinates according to isStart, with a tolerance of 0.5. startTo
        // is only tried first, since any point within 0.5 gives true. Example: end (10.3, 4) and
        // point (10, 4) are 0.3 apart, so the result is true.
        Point2D[] pointSet = shape.getConnectorPoints();
        int ct = pointSet != null ? pointSet.length : 0;
        if (ct == 0)
            return false;
        double px = isStart ? getStartX() : getEndX();
        double py = isStart ? getStartY() : getEndY();
        if (startTo >= 0 && startTo < ct && pointSet[startTo].distance(px, py) < 0.5)
            return true;
        if (pointSet[0].distance(px, py) < 0.5)
            return true;
        for (int i = 1; i < ct; i++) {
            double t = pointSet[i].distance(px, py);
            if (t < 0.5) {
                return true;
            }
        }
        return false;
    }

    /** Makes room for the given number of middle points; earlier points are dropped. */
    public abstract void setPointCount(int count);

    /** Works the middle points out again from the ends and the connector's type. */
    public abstract void computePoints();

    /** Builds the connector's path again from its ends and middle points. */
    public abstract void updatePath();

    /** Settles the direction of the first segment when the path is marked dirty. */
    protected abstract void updateDirections();

    /**
     * The move methods write ends only through these setters, so subclasses can react to each
     * coordinate change.
     */
    protected abstract void setStartX(float px);

    protected abstract void setStartY(float py);

    protected abstract void setEndX(float px);

    protected abstract void setEndY(float py);

    /**
     * Empty by default. applyMove and buildPath call it when the connector cannot simply be
     * translated.
     */
    public void onGeometryChanged() {
    }

    /**
     * Empty hook that subclasses may override.
     */
    protected void onAimsCleared() {
    }

    /**
     * For each end whose aim, or that aim's top group, is source, records how far the aim's chosen
     * connector point lies from the end now. Grouped aims are compared through their top group, so
     * moving the whole group counts.
     */
    public void captureOffsets(ISolidObject source) {
        ISolidObject shape = getStartAim();
        ISolidObject aim = getEndAim();
        if (shape != null) {
            ISolidObject e3 = shape;
            if (e3.getGroup() != null) {
                e3 = BarcodeUtils.findTopGroup(e3);
            }
            if (source == shape || e3 == source) {
                Point2D[] pointSet = shape.getConnectorPoints();
                // An index beyond the current point count falls back to point 0 and is stored, so
                // the index stays valid if the aim now has fewer points.
                if (startIndex >= pointSet.length) {
                    startIndex = 0;
                }
                Point2D p = pointSet[startIndex];
                startShiftX = (float) (p.getX() - getStartX());
                startShiftY = (float) (p.getY() - getStartY());
            }
        }
        if (aim != null) {
            ISolidObject e4 = aim;
            if (e4.getGroup() != null) {
                e4 = BarcodeUtils.findTopGroup(e4);
            }
            if (source == aim || e4 == source) {
                Point2D[] pointSet = aim.getConnectorPoints();
                if (endIndex >= pointSet.length) {
                    endIndex = 0;
                }
                Point2D p = pointSet[endIndex];
                endShiftX = (float) (p.getX() - getEndX());
                endShiftY = (float) (p.getY() - getEndY());
            }
        }
        // Marks the shifts as absolute for the selection rules in buildPath and finishMove.
        offsetRelative = false;
    }

    /**
     * Like captureOffsets, but uses the real connector point only when the aim's shape passes
     * checkShapeTypeFlags and still has a connector at the stored index. Otherwise it takes
     * factorX and factorY as the shift. relative is not read, and offsetRelative is always set to
     * true.
     */
    public void applyDragOffset(ISolidObject source, float factorX, float factorY, boolean relative) {
        ISolidObject shape = getStartAim();
        ISolidObject aim = getEndAim();
        if (shape != null) {
            GroupShape2 group = BarcodeUtils.findTopGroup(shape);
            if (source == shape || group == source) {
                // The cast to FrameEdge is reached only when the type check passes, because &&
                // stops at a false first test.
                if (ShapeUtil.checkShapeTypeFlags(shape.getShapeByPointer().getType(), true, false)
                        && ((FrameEdge) shape.getShapeByPointer()).hasConnectorAt(startIndex)) {
                    Point2D p = shape.getConnectorPoints()[startIndex];
                    startShiftX = (float) (p.getX() - getStartX());
                    startShiftY = (float) (p.getY() - getStartY());
                } else {
                    startShiftX = factorX;
                    startShiftY = factorY;
                }
            }
        }
        if (aim != null) {
            GroupShape2 group = BarcodeUtils.findTopGroup(aim);
            if (source == aim || group == source) {
                if (ShapeUtil.checkShapeTypeFlags(aim.getShapeByPointer().getType(), true, false)
                        && ((FrameEdge) aim.getShapeByPointer()).hasConnectorAt(endIndex)) {
                    Point2D p = aim.getConnectorPoints()[endIndex];
                    endShiftX = (float) (p.getX() - getEndX());
                    endShiftY = (float) (p.getY() - getEndY());
                } else {
                    endShiftX = factorX;
                    endShiftY = factorY;
                }
            }
        }
        offsetRelative = true;
    }

    /**
     * Works out the shifts as applyDragOffset does, then commits them straight to the ends and
     * morph points and tells shape's parent about the new position.
     */
    public void applyMove(ISolidObject shape, ISolidObject source, float factorX, float factorY) {
        ISolidObject e = getStartAim();
        ISolidObject aim = getEndAim();
        boolean useStartDelta = false, useEndDelta = false;
        boolean selectionFlag = false;
        if (e != null) {
            GroupShape2 group = BarcodeUtils.findTopGroup(e);
            if (source == e || group == source) {
                if (ShapeUtil.checkShapeTypeFlags(e.getShapeByPointer().getType(), true, false)
                        && ((FrameEdge) e.getShapeByPointer()).hasConnectorAt(startIndex)) {
                    Point2D p = e.getConnectorPoints()[startIndex];
                    startShiftX = (float) (p.getX() - getStartX());
                    startShiftY = (float) (p.getY() - getStartY());
                } else {
                    startShiftX = factorX;
                    startShiftY = factorY;
                }
            }
            if (!e.isSelected() && group != null && group.isSelected()) {
            }
        }
        if (aim != null) {
            GroupShape2 group = BarcodeUtils.findTopGroup(aim);
            if (source == aim || group == source) {
                if (ShapeUtil.checkShapeTypeFlags(aim.getShapeByPointer().getType(), true, false)
                        && ((FrameEdge) aim.getShapeByPointer()).hasConnectorAt(endIndex)) {
                    Point2D p = aim.getConnectorPoints()[endIndex];
                    endShiftX = (float) (p.getX() - getEndX());
                    endShiftY = (float) (p.getY() - getEndY());
                } else {
                    endShiftX = factorX;
                    endShiftY = factorY;
                }
            }
            if (!aim.isSelected() && group != null && group.isSelected()) {
            }
        }
        // With only the end attached, the free start takes the end's shift, so the whole connector
        // translates. The point offset is that shift cut to int: a shift of (3.7, -2.2) gives an
        // offset of (3, -2).
        if (e == null && aim != null) {
            startShiftX = endShiftX;
            startShiftY = endShiftY;
            offsetX = (int) startShiftX;
            offsetY = (int) startShiftY;
            useStartDelta = true;
        }
        // With only the start attached, the free end follows the start in the same way.
        if (aim == null && e != null) {
            endShiftX = startShiftX;
            endShiftY = startShiftY;
            offsetX = (int) startShiftX;
            offsetY = (int) startShiftY;
            useStartDelta = true;
        }
        // With both ends attached, the connector translates rigidly when both aims are selected or
        // both share one top group. Either case uses the start shift as the point offset.
        if (e != null && aim != null) {
            if (e.isSelected() && aim.isSelected()) {
                offsetX = (int) startShiftX;
                offsetY = (int) startShiftY;
                useStartDelta = true;
            }
            GroupShape2 group = BarcodeUtils.findTopGroup(e);
            if (group != null && group == BarcodeUtils.findTopGroup(aim)) {
                offsetX = (int) startShiftX;
                offsetY = (int) startShiftY;
                useStartDelta = true;
            }
        }
        setStartX(getStartX() + startShiftX);
        setStartY(getStartY() + startShiftY);
        setEndX(getEndX() + endShiftX);
        setEndY(getEndY() + endShiftY);
        // The shifts are zeroed here so a later buildPath or finishMove does not apply them a
        // second time.
        startShiftX = startShiftY = endShiftX = endShiftY = 0;
        // A rigid move only shifts the morph points. Otherwise the subclass is asked to recompute
        // through onGeometryChanged.
        if (useStartDelta) {
            Point2D[] controlPoints = getMorphPoint();
            if (controlPoints != null) {
                for (int i = 0; i < controlPoints.length; i++) {
                    controlPoints[i].setLocation(controlPoints[i].getX() + offsetX, controlPoints[i].getY() + offsetY);
                }
            }
        } else {
            onGeometryChanged();
        }
        setChanged(true);
        shape.changeParentPos();
    }

    /**
     * Builds a preview path for the current shifts without changing the connector for good. Ends,
     * morph points and modes are shifted, the path is built, and everything is put back. Returns
     * null for a connector inside a group.
     */
    public GeneralPath buildPath(ISolidObject shape) {
        if (shape != null) {
            if (shape.getGroup() != null) {
                return null;
            }
        }
        ISolidObject startObj = getStartAim();
        ISolidObject endObj = getEndAim();
        // When neither end is attached, both branches run: the start first takes the end's shift,
        // and the end then takes that same value back, so the end's shift is used for both.
        if (startObj == null) {
            startShiftX = endShiftX;
            startShiftY = endShiftY;
            offsetX = (int) startShiftX;
            offsetY = (int) startShiftY;
        }
        if (endObj == null) {
            endShiftX = startShiftX;
            endShiftY = startShiftY;
            offsetX = (int) startShiftX;
            offsetY = (int) startShiftY;
        } else if (startObj != null) {
            // An aim counts as selected when it, or its top group, is selected.
            boolean startSel = startObj.isSelected();
            if (!startSel) {
                ISolidObject parent = BarcodeUtils.findTopGroup(startObj);
                if (parent != null) {
                    startSel = parent.isSelected();
                }
            }
            boolean endSel = endObj.isSelected();
            if (!endSel) {
                ISolidObject parent = BarcodeUtils.findTopGroup(endObj);
                if (parent != null) {
                    endSel = parent.isSelected();
                }
            }
            if (startSel && endSel) {
                offsetX = (int) startShiftX;
                offsetY = (int) startShiftY;
            }
        }
        setStartX(getStartX() + startShiftX);
        setStartY(getStartY() + startShiftY);
        setEndX(getEndX() + endShiftX);
        setEndY(getEndY() + endShiftY);
        // Points and modes are saved before shifting. pointModes must be at least as long as
        // morphPoints, which allocatePoints ensures.
        int pointCount = morphPoints != null ? morphPoints.length : 0;
        Point[] savedPoints = null;
        int[] savedModes = null;
        if (pointCount != 0) {
            savedPoints = new Point[pointCount];
            savedModes = new int[pointCount];
            System.arraycopy(pointModes, 0, savedModes, 0, pointCount);
        }
        for (int i = 0; i < pointCount; i++) {
            savedPoints[i] = new Point();
            savedPoints[i].setLocation(morphPoints[i]);
            morphPoints[i].setLocation(morphPoints[i].getX() + offsetX, morphPoints[i].getY() + offsetY);
        }
        boolean relocate = false;
        if (startObj != null && endObj != null) {
            boolean startSel = startObj.isSelected();
            if (!startSel) {
                ISolidObject parent = BarcodeUtils.findTopGroup(startObj);
                if (parent != null) {
                    startSel = parent.isSelected();
                }
            }
            boolean endSel = endObj.isSelected();
            if (!endSel) {
                ISolidObject parent = BarcodeUtils.findTopGroup(endObj);
                if (parent != null) {
                    endSel = parent.isSelected();
                }
            }
            // Relative shifts need a recompute only when exactly one end is selected, and absolute
            // shifts need one when either end is selected. A connector missing an aim never
            // recomputes here.
            relocate = offsetRelative ? (startSel != endSel) : (startSel || endSel);
        }
        if (relocate) {
            onGeometryChanged();
        }
        updatePath();
        // Taking away the same shifts brings the ends back to where they were before the preview.
        setStartX(getStartX() - startShiftX);
        setStartY(getStartY() - startShiftY);
        setEndX(getEndX() - endShiftX);
        setEndY(getEndY() - endShiftY);
        if (pointCount != 0) {
            // The arrays are re-created at the original length before the saved points and modes
            // are copied back, whatever updatePath left in them.
            allocatePoints(pointCount);
            System.arraycopy(savedModes, 0, pointModes, 0, pointCount);
        }
        for (int i = 0; i < pointCount; i++) {
            morphPoints[i].setLocation(savedPoints[i]);
        }
        startShiftX = startShiftY = endShiftX = endShiftY = 0;
        setChanged(true);
        // Returns pathCache as updatePath left it, built from the shifted geometry.
        return pathCache;
    }

    /**
     * Commits a move. Each attached end snaps onto its aim's chosen connector point. An end whose
     * aim was not moved is carried by offsetX/offsetY when the other aim is source. Then the path
     * state, flips and refresh are updated, and offsets and shifts are cleared.
     */
    public void finishMove(ISolidObject shape, ISolidObject source) {
        if (shape.getGroup() != null) {
            return;
        }
        boolean startDeltaChanged = false;
        float startX = getStartX();
        float startY = getStartY();
        float endX = getEndX();
        float endY = getEndY();
        ISolidObject startObj = getStartAim();
        ISolidObject endObj = getEndAim();
        if (startObj != null) {
            GroupShape2 group = BarcodeUtils.findTopGroup(startObj);
            Point2D p = startObj.getConnectorPoints()[startIndex];
            startX = (float) p.getX();
            startY = (float) p.getY();
            // If the start aim is source, the end is moved by the offset. Example: offset (5, 0)
            // with an unattached end at (100, 40) gives (105, 40).
            if (source == startObj || group == source) {
                startDeltaChanged = true;
                endX += offsetX;
                endY += offsetY;
            }
        }
        if (endObj != null) {
            GroupShape2 group = BarcodeUtils.findTopGroup(endObj);
            Point2D p = endObj.getConnectorPoints()[endIndex];
            endX = (float) p.getX();
            endY = (float) p.getY();
            if (source == endObj || group == source) {
                // The start is carried only when the start branch did not already apply, so the
                // offset is never added to both ends.
                if (!startDeltaChanged) {
                    startX += offsetX;
                    startY += offsetY;
                }
            }
        }
        setStartX(startX);
        setStartY(startY);
        setEndX(endX);
        setEndY(endY);
        pathDirty2 = false;
        if (startObj != null && endObj != null) {
            boolean startTransfrom = false;
            boolean endTransfrom = false;
            // A selected aim counts as transformed only when its shape has no connector at the
            // stored index. An unselected one takes the selection of its top group, or of its
            // JalsaLio container when that container is the moved source.
            if (startObj.isSelected()) {
                startTransfrom = !((FrameEdge) startObj.getShapeByPointer()).hasConnectorAt(startIndex);
            } else {
                boolean tellSrc = false;
                ISolidObject e = startObj;
                if (e.getGroup() != null) {
                    e = BarcodeUtils.findTopGroup(e);
                    tellSrc = true;
                }
                startTransfrom = e.isSelected();
                if (!tellSrc) {
                    JalsaLioShape smart = BarcodeUtils.getJalsaLio(startObj);
                    if (smart != null && smart == source) {
                        startTransfrom = smart.isSelected();
                    }
                }
            }
            if (endObj.isSelected()) {
                endTransfrom = !((FrameEdge) endObj.getShapeByPointer()).hasConnectorAt(endIndex);
            } else {
                boolean tellSrc = false;
                ISolidObject e = endObj;
                if (e.getGroup() != null) {
                    e = BarcodeUtils.findTopGroup(e);
                    tellSrc = true;
                }
                endTransfrom = e.isSelected();
                if (!tellSrc) {
                    JalsaLioShape smart = BarcodeUtils.getJalsaLio(endObj);
                    if (smart != null && smart == source) {
                        endTransfrom = smart.isSelected();
                    }
                }
            }
            // With relative shifts the path is dirty only when exactly one end was transformed.
            // With absolute shifts it is always dirty.
            pathDirty2 = offsetRelative ? (startTransfrom != endTransfrom)
                    : true;
            // An aim with a nonzero node type always forces a dirty path.
            if (startObj.getNodeType() != 0 || endObj.getNodeType() != 0) {
                pathDirty2 = true;
            }
            if (!offsetRelative && startTransfrom) {

            }
        }
        // Morph points follow the committed offset, which is zero unless an earlier step set it.
        int pointCount = morphPoints != null ? morphPoints.length : 0;
        for (int i = 0; i < pointCount; i++) {
            morphPoints[i].setLocation(morphPoints[i].getX() + offsetX, morphPoints[i].getY() + offsetY);
        }
        setChanged(true);
        getShape();
        // Clearing offsets and shifts here means the next drag starts from zero.
        offsetX = offsetY = 0;
        startShiftX = startShiftY = endShiftX = endShiftY = 0;
        shape.changeParentPos();
        if (shape.getGroup() == null) {
            // Flips are set only for a connector outside a group.
            updateFlips(shape);
        }
        shape.setShapeType(getType());
        shape.setRecalPath(true);
        ShapeUtils.refreshObject(shape);
    }

    /**
     * Uses the start and end fields directly: a start at x=80 and an end at x=20 give a horizontal
     * flip.
     */
    public void updateFlips(ISolidObject shape) {
        shape.setHorizontalFlip(startX > endX);
        shape.setVerticalFlip(startY > endY);
    }

    /**
     * Creates new arrays of equal length, so earlier points are dropped. Points start at the
     * origin and modes at 0.
     */
    public void allocatePoints(int ct) {
        morphPoints = new Point[ct];
        pointModes = new int[ct];
        for (int i = 0; i < ct; i++) {
            morphPoints[i] = new Point();
        }
    }

    public void resetOffsets() {
        offsetX = offsetY = 0;
    }

    public void setStartColumn(int index) {
        startColumn = index;
    }

    public void setEndColumn(int index) {
        endColumn = index;
    }

    /**
     * The copy starts with no aim references, so it is unattached until its aims are set again.
     */
    @Override
    public DoorsObject clone(DoorData destDoor, int destPageIdx, DoorData srcDoor, int srcPageIdx, int flags) {
        ConnectorBase obj = (ConnectorBase) super.clone(destDoor, destPageIdx, srcDoor, srcPageIdx, flags);
        obj.startAim = null;
        obj.endAim = null;
        return obj;
    }

    @Override
    public byte[] getBytes(DoorData destDoor, int flags) {
        ByteWriter writer = new ByteWriter();
        byte[] data = super.getBytes(destDoor, flags);
        if (data != null)
            writer.write(data);

        writer.reserve(4);
        BinaryCodec.writeInt(writer.buffer, writer.length - 4, startColumn);
        writer.reserve(4);
        BinaryCodec.writeInt(writer.buffer, writer.length - 4, endColumn);

        return writer.toByteArray();
    }

    public void setCurveRatio(float ratio) {
        curveRatio = ratio;
    }

    public float getCurveRatio() {
        return curveRatio;
    }

    /**
     * Moves the ends back onto their aims' connector points after the aims have changed. A single
     * attached aim carries the whole connector with it, and two aims place each end independently.
     */
    public void reconnectAims(ISolidObject shape) {
        ISolidObject e1 = getStartAim();
        ISolidObject e2 = getEndAim();
        float anchorStartX = getStartX();
        float anchorStartY = getStartY();
        float anchorEndX = getEndX();
        float anchorEndY = getEndY();
        boolean changed = false;
        Point2D p = null;
        GroupShape2 group = null;
        ISolidObject startGroupChild = null, endGroupChild = null;
        // Finds a group that holds both aims and is the connector's own group. It climbs from the
        // start aim's group to the connector's group, then from the end aim's group to that
        // result. group ends non-null only when both aims are nested under the connector's group.
        if (shape.getGroup() != null && e1 != null && e2 != null) {
            GroupShape2 shapeGroup = (GroupShape2) shape.getGroup();
            group = (GroupShape2) e1.getGroup();
            while (group != null && group != shapeGroup) {
                group = (GroupShape2) group.getGroup();
            }
            GroupShape2 e4 = group;
            group = (GroupShape2) e2.getGroup();
            while (group != null && group != e4) {
                group = (GroupShape2) group.getGroup();
            }
            if (group != null) {
                // The children of that group on each aim's chain are detached while the connector
                // points are read. Every later exit reattaches them, since the early returns in
                // the one-aim branches happen only when group is null.
                startGroupChild = e1;
                while (startGroupChild != null && startGroupChild.getParentObject() != group) {
                    startGroupChild = (ISolidObject) startGroupChild.getParentObject();
                }
                startGroupChild.setParentObject(null);
                endGroupChild = e2;
                if (e1 != e2) {
                    while (endGroupChild != null && endGroupChild.getParentObject() != group) {
                        endGroupChild = (ISolidObject) endGroupChild.getParentObject();
                    }
                    if (endGroupChild != null)
                        endGroupChild.setParentObject(null);
                }
            }
        }
        if (e1 != null && e1.getConnectorPoints() != null) {
            p = e1.getConnectorPoints()[startIndex];
            // With only the start attached, a connector point within 1 unit on both axes means
            // nothing is done. Otherwise the end and morph points shift by the same amount.
            // Example: point (50, 20) and start (47, 20) move everything by (3, 0).
            if (e2 == null) {
                if (Math.abs(p.getX() - anchorStartX) < 1 && Math.abs(p.getY() - anchorStartY) < 1)
                    return;
                float tx = (float) (p.getX() - anchorStartX);
                float ty = (float) (p.getY() - anchorStartY);
                setStartX((float) p.getX());
                setStartY((float) p.getY());
                setEndX(getEndX() + tx);
                setEndY(getEndY() + ty);
                pathDirty2 = false;
                int ct = morphPoints != null ? morphPoints.length : 0;
                for (int i = 0; i < ct; i++) {
                    morphPoints[i].setLocation(morphPoints[i].getX() + tx, morphPoints[i].getY() + ty);
                }
                // For node type 0 the pending point offset is cleared, since the morph points were
                // already moved here.
                if (e1.getNodeType() == 0) {
                    offsetX = offsetY = 0;
                }
                changed = true;
            } else {
                // When both ends already lie within 1 unit of their connector points, the group
                // links are restored and nothing else changes.
                if (Math.abs(p.getX() - anchorStartX) < 1 && Math.abs(p.getY() - anchorStartY) < 1) {
                    Point2D pt = e2.getConnectorPoints()[endIndex];
                    if (Math.abs(pt.getX() - anchorEndX) < 1 && Math.abs(pt.getY() - anchorEndY) < 1) {
                        if (group != null) {
                            startGroupChild.setParentObject(group);
                            if (endGroupChild != null)
                                endGroupChild.setParentObject(group);
                        }
                        return;
                    }
                }
                p = e1.getConnectorPoints()[startIndex];
                setStartX((float) p.getX());
                setStartY((float) p.getY());
                changed = true;
                p = e2.getConnectorPoints()[endIndex];
                setEndX((float) p.getX());
                setEndY((float) p.getY());
                // The ends were placed separately, so the path is marked dirty.
                pathDirty2 = true;
            }
        } else if (e2 != null && e2.getConnectorPoints() != null) {
            // Mirrors the start-only case: the end snaps onto its point, and the start and morph
            // points follow by the same amount.
            p = e2.getConnectorPoints()[endIndex];
            if (Math.abs(p.getX() - anchorEndX) < 1 && Math.abs(p.getY() - anchorEndY) < 1)
                return;
            setEndX((float) p.getX());
            setEndY((float) p.getY());
            float tx = (float) (p.getX() - anchorEndX);
            float ty = (float) (p.getY() - anchorEndY);
            setStartX(getStartX() + tx);
            setStartY(getStartY() + ty);
            pathDirty2 = false;
            int ct = morphPoints != null ? morphPoints.length : 0;
            for (int i = 0; i < ct; i++) {
                morphPoints[i].setLocation(morphPoints[i].getX() + tx, morphPoints[i].getY() + ty);
            }
            if (e2.getNodeType() == 0) {
                offsetX = offsetY = 0;
            }
            changed = true;
        }
        if (changed) {
            setChanged(true);
            getShape();
            shape.changeParentPos();
            if (shape.getGroup() == null) {
                // As in updateFlips, the flip follows the order of the end coordinates.
                shape.setHorizontalFlip(startX > endX);
                shape.setVerticalFlip(startY > endY);
            }
            shape.setShapeType(getType());
            shape.setRecalPath(true);
            ShapeUtils.refreshObject(shape);
        }
        // Restores the group links detached above, whatever happened in between.
        if (group != null) {
            startGroupChild.setParentObject(group);
            if (endGroupChild != null)
                endGroupChild.setParentObject(group);
        }
    }
}
