/*
 * Snapshots and restores the geometry and links of connector shapes so undo and redo can toggle
 * them. The constructor records each connector's endpoints, first direction, morph points, connect
 * points for group-type shapes, and attached start and end aims with their indexes. When the first
 * object has a nonzero node type it also records leader and employee-target values. restoreState
 * captures the current values into fresh arrays, applies the recorded ones and then keeps the
 * captured arrays, so each call flips between the two states.
 */
package app.shape.edit;

import emo.interfaces.graphics.ISolidObject;
import app.shape.ShapeUtil;
import app.shape.connector.ConnectorShape;
import app.shape.connector.ConnectorShape2;
import sheet.edit.Command;

import java.awt.Point;
import java.awt.geom.Point2D;

public class ConnectorStateAction extends Command {

    private ISolidObject objects[];
    private float[] startX, startY, endX, endY;
    private int[] connectType;
    /**
     * Per connector, slot 0 holds the count as a Point(n, n) and slots 1 to 3 hold clones, so at
     * most three morph points fit.
     */
    private Point2D[][] morphPoints;
    /**
     * Filled only for group-type shapes: slot 0 holds the count and slots 1 to 2 hold clones, and
     * other rows stay null.
     */
    private Point2D[][] connectPoints;
    int[] startIndexes;
    int[] endIndexes;
    ISolidObject[] startAims;
    ISolidObject[] endAims;
    int[] leaders, employeeTargets;
    /**
     * Decided from objects[0] alone; when false, leaders and employeeTargets stay null.
     */
    boolean hasOrgLinks;

    public ConnectorStateAction(ISolidObject[] objects) {
        this.objects = objects;
        int len = objects.length;
        startX = new float[len];
        startY = new float[len];
        endX = new float[len];
        endY = new float[len];
        connectType = new int[len];
        morphPoints = new Point2D[len][4];
        connectPoints = new Point2D[len][3];
        startAims = new ISolidObject[len];
        endAims = new ISolidObject[len];
        startIndexes = new int[len];
        endIndexes = new int[len];
        hasOrgLinks = objects[0].getNodeType() != 0;
        if (hasOrgLinks) {
            leaders = new int[len];
            employeeTargets = new int[len];
        }

        for (int i = 0; i < len; i++) {
            // Every object must hold a ConnectorShape2 or the cast fails; a null shape leaves that
            // index at zeros and null entries.
            ConnectorShape2 shape = (ConnectorShape2) objects[i].getShapeByPointer();
            if (shape != null) {
                startX[i] = shape.getStartX();
                startY[i] = shape.getStartY();
                endX[i] = shape.getEndX();
                endY[i] = shape.getEndY();
                connectType[i] = shape.getFirstDirection();
                Point2D[] morphs = shape.getMorphPoint();
                int mlen = morphs == null ? 0 : morphs.length;
                morphPoints[i][0] = new Point(mlen, mlen);
                for (int k = 0; k < mlen; k++) {
                    morphPoints[i][k + 1] = (Point2D) morphs[k].clone();
                }
                startAims[i] = shape.getStartAim();
                startIndexes[i] = shape.getStartIndex();
                endAims[i] = shape.getEndAim();
                endIndexes[i] = shape.getEndIndex();
                if (ShapeUtil.isGroupShapeType(objects[i].getShapeType())) {
                    Point2D[] pts = shape.getConnectPoint();
                    int tmpLen = (pts == null) ? 0 : pts.length;
                    connectPoints[i][0] = new Point(tmpLen, tmpLen);
                    for (int k = 0; k < tmpLen; k++) {
                        connectPoints[i][k + 1] = (Point2D) pts[k].clone();
                    }
                }
                if (hasOrgLinks) {
                    leaders[i] = objects[i].getLeader();
                    employeeTargets[i] = objects[i].getEmployeeTarget();
                }
            }
        }
    }

    /**
     * Clear aims.
     */
    protected void clearAims() {
        // Only the recorded aims are cleared, so the next restore passes null to both attach calls
        // for every connector.
        for (int i = 0; i < objects.length; i++) {
            startAims[i] = null;
            endAims[i] = null;
        }
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        // Undo and redo call the same swap, since each restore keeps the state it replaced.
        restoreState();
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        restoreState();
        return true;
    }

    private void restoreState() {
        int len = objects.length;
        float[] tmpStartX = new float[len];
        float[] tmpStartY = new float[len];
        float[] tmpEndX = new float[len];
        float[] tmpEndY = new float[len];
        int[] tmpConnectType = new int[len];
        Point2D[][] tmpMorphPoints = new Point2D[len][4];
        Point2D[][] tmpConnectPoints = new Point2D[len][3];
        ISolidObject[] tmpStartAims = new ISolidObject[len];
        ISolidObject[] tmpEndAims = new ISolidObject[len];
        int[] tmpStartIndexes = new int[len];
        int[] tmpEndIndexes = new int[len];
        int[] tmpLeaders = hasOrgLinks ? new int[len] : null;
        int[] tmpEmployeeTargets = hasOrgLinks ? new int[len] : null;
        float ax, ay;
        for (int i = 0; i < len; i++) {
            ConnectorShape2 shape = (ConnectorShape2) objects[i].getShapeByPointer();
            // The center is read before any change so changeAnimationPathPos below receives the
            // pre-restore anchor.
            Point2D pt = shape.getCenterPoint();
            ax = (float) pt.getX();
            ay = (float) pt.getY();
            tmpStartX[i] = shape.getStartX();
            tmpStartY[i] = shape.getStartY();
            tmpEndX[i] = shape.getEndX();
            tmpEndY[i] = shape.getEndY();
            tmpConnectType[i] = shape.getFirstDirection();
            Point2D[] morphs = shape.getMorphPoint();
            int mlen = morphs == null ? 0 : morphs.length;
            tmpMorphPoints[i][0] = new Point(mlen, mlen);
            for (int k = 0; k < mlen; k++) {
                tmpMorphPoints[i][k + 1] = (Point2D) morphs[k].clone();
            }
            tmpStartAims[i] = shape.getStartAim();
            tmpStartIndexes[i] = shape.getStartIndex();
            tmpEndAims[i] = shape.getEndAim();
            tmpEndIndexes[i] = shape.getEndIndex();
            if (ShapeUtil.isGroupShapeType(objects[i].getShapeType())) {
                Point2D[] pts = shape.getConnectPoint();
                int tmpLen = (pts == null) ? 0 : pts.length;
                tmpConnectPoints[i][0] = new Point(tmpLen, tmpLen);
                for (int k = 0; k < tmpLen; k++) {
                    tmpConnectPoints[i][k + 1] = (Point2D) pts[k].clone();
                }
            }
            // Restore state.
            shape.setStartPos(startX[i], startY[i], false);
            shape.setEndPos(endX[i], endY[i], false);
            shape.setFirstDirection(connectType[i]);
            Point2D[] savedMorph = morphPoints[i];
            int morphCount = (int) savedMorph[0].getX();
            // The point count is set before the points so indexes 0 to n-1 exist. Example: slot 0
            // = (2, 2) sets two points from slots 1 and 2, and null slots are skipped.
            shape.setPointCount(morphCount);
            for (int k = 0; k < morphCount; k++) {
                if (savedMorph[k + 1] != null) {
                    shape.setMorphPoint(savedMorph[k + 1], k);
                }
            }
            shape.attachStartAim(objects[i], startAims[i], false);
            shape.attachEndAim(objects[i], endAims[i], false);
            shape.setStartIndex(startIndexes[i]);
            shape.setEndIndex(endIndexes[i]);
            if (ShapeUtil.isGroupShapeType(objects[i].getShapeType())) {
                // Reads the count from slot 0 and moves endpoint k to the point in slot k+1; the
                // row is filled only for group-type shapes, which this branch matches.
                int connectCount = (int) connectPoints[i][0].getX();
                ConnectorShape lineShape = (ConnectorShape) objects[i].getShapeByPointer();
                for (int k = 0; k < connectCount; k++) {
                    if (connectPoints[i][k + 1] != null) {
                        lineShape.moveEndpoint(connectPoints[i][k + 1], k);
                    }
                }
            }
            if (hasOrgLinks) {
                // Current org values are saved before the recorded ones are written, so the next
                // restore can bring them back.
                tmpLeaders[i] = objects[i].getLeader();
                tmpEmployeeTargets[i] = objects[i].getEmployeeTarget();
                objects[i].setLeader(leaders[i]);
                objects[i].setEmployeeTarget(employeeTargets[i]);
            }
            // The shape is marked changed and its directions recomputed before the parent
            // position, flips, animation path and refresh use it.
            shape.setChanged(true);
            shape.resetDirections();
            objects[i].changeParentPos();
            // Flips follow the restored endpoints: startX 50 with endX 10 sets a horizontal flip,
            // while equal values clear it.
            objects[i].setHorizontalFlip(startX[i] > endX[i]);
            objects[i].setVerticalFlip(startY[i] > endY[i]);
            objects[i].changeAnimationPathPos(shape, ax, ay);
            ShapeUtils.refreshObject(objects[i]);
        }
        // Swapping in the captured arrays makes the next undo or redo reapply the state that was
        // live before this call.
        startX = tmpStartX;
        startY = tmpStartY;
        endX = tmpEndX;
        endY = tmpEndY;
        connectType = tmpConnectType;
        morphPoints = tmpMorphPoints;
        startAims = tmpStartAims;
        endAims = tmpEndAims;
        startIndexes = tmpStartIndexes;
        endIndexes = tmpEndIndexes;
        connectPoints = tmpConnectPoints;
        leaders = tmpLeaders;
        employeeTargets = tmpEmployeeTargets;
    }

    @Override
    public void release() {
        objects = null;
        startX = startY = endX = endY = null;
        connectType = null;
        morphPoints = null;
        startIndexes = endIndexes = null;
        startAims = endAims = null;
    }
}
