/*
 * Keeps a connector's two endpoints snapped to connector points on the shapes it is attached to,
 * and builds its drawable paths from visible sub-paths. During a drag, applyDragOffset records
 * each target's offset and accumulateAdjust sums adjustment deltas. buildPath then shifts the
 * geometry for a preview path and puts it back, and finishMove applies the same changes for good.
 * All of these share the drag fields and the cached connectorPoints and pathCache objects.
 */
package app.shape.connector;

import emo.interfaces.graphics.ISolidObject;

import app.shape.edit.BarcodeUtils;
import app.shape.edit.ShapeUtils;

import java.awt.Point;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * 连接线形状。
 */
public class ConnectorShape extends ConnectorShape2 {
    /**
     * Built again on each getLineGeneralPath call; it holds only non-decoration sub-paths.
     */
    transient GeneralPath linePath;

    /**
     * Drag offsets of the start and end targets, recorded by applyDragOffset and consumed, then
     * zeroed, by buildPath.
     */
    private transient float startDx, startDy, endDx, endDy, selectedDx, selectedDy;
    /**
     * Set by accumulateAdjust and cleared by applyDragOffset; while true, buildPath and finishMove
     * apply the summed adjust deltas through moveByValue with status 3.
     */
    private transient boolean adjust;
    private transient float adjustREdX, adjustREdY, adjustBREdX, adjustBREdY;

    @Override
    public GeneralPath getShape(ISolidObject solidObject) {
        return getShape();
    }

    /**
     * 合并所有可见子路径
     */
    @Override
    public GeneralPath getShape() {
        // Geometry is refreshed first so that pathDirty reflects the current sub-paths.
        updateGeometry();
        // pathCache is rebuilt only when flagged dirty. Callers get the same shared object each
        // time, so they must not keep it across later changes.
        if (pathDirty) {
            pathDirty = false;
            if (pathCache == null) {
                pathCache = new GeneralPath();
            } else {
                pathCache.reset();
            }

            if (subPaths != null) {
                int length = subPaths.length;
                for (int i = 0; i < length; i++) {
                    if (subPaths[i].isVisible()) {
                        pathCache.append(subPaths[i].getPath(), false);
                    }
                }
            }
        }
        return pathCache;
    }

    @Override
    public GeneralPath getLineGeneralPath() {
        updateGeometry();

        if (linePath == null) {
            linePath = new GeneralPath();
        } else {
            linePath.reset();
        }
        if (subPaths != null) {
            int length = subPaths.length;
            for (int i = 0; i < length; i++) {
                // Decoration sub-paths are left out, so only the visible line segments are joined.
                if (!subPaths[i].isDecoration() && subPaths[i].isVisible()) {
                    linePath.append(subPaths[i].getPath(), false);
                }
            }
        }
        return linePath;
    }

    @Override
    public Point2D[] getConnectPoint() {
        if (handles != null) {
            updateGeometry();
            Point[] pointBuffer = handles.computePoints(this);
            int length = pointBuffer.length;

            // The array and its points are made once and then updated in place, so each caller
            // receives the same objects.
            if (connectorPoints == null) {
                connectorPoints = new Point2D.Double[length];
                for (int i = 0; i < length; i++) {
                    connectorPoints[i] = new Point2D.Double();
                }
            }
            for (int i = 0; i < length; i++) {
                connectorPoints[i].setLocation(pointBuffer[i]);
            }
            return connectorPoints;
        }
        // Without handles the connector has no endpoints to report.
        return null;
    }

    public void moveEndpoint(Point2D pt, int index) {
        moveEndpointAndAttach(pt, index, autoAttach);
    }

    public void moveEndpointAndAttach(Point2D pt, int index, boolean update) {
        // Endpoints are stored relative to the shape origin. For example, pt (150, 80) with start
        // (100, 50) stores (50, 30).
        setRelativePoint(index, pt.getX() - startX, pt.getY() - startY);
        // Index 0 is the start and index 1 is the end; any other index only updates the relative
        // point.
        if (index == 0) {
            if (update) {
                onStartAimChanged();
            }
            setChanged(true);
        } else if (index == 1) {
            if (update) {
                onEndAimChanged();
            }
            setChanged(true);
        }
    }

    @Override
    public void onStartAimChanged() {
        ISolidObject sop = getStartAim();
        if (sop != null) {
            Point2D p = getConnectPoint()[0];
            // The previous index is passed in, so nearestPointIndex can take the current attachment
            // into account.
            startIndex = ConnectorShape2.nearestPointIndex(p.getX(), p.getY(), sop.getConnectorPoints(), startIndex);
            // A negative index means no connector point was chosen, and the endpoint stays where
            // it was dragged.
            if (startIndex >= 0) {
                setMorphPoint(sop.getConnectorPoints()[startIndex], 0);
            }
        } else {
            // With no start target the endpoint is unattached, and -1 marks that for later
            // snapping.
            startIndex = -1;
        }
    }

    @Override
    public void onEndAimChanged() {
        ISolidObject eop = getEndAim();
        if (eop != null) {
            Point2D p = getConnectPoint()[1];
            endIndex = ConnectorShape2.nearestPointIndex(p.getX(), p.getY(), eop.getConnectorPoints(), endIndex);
            if (endIndex >= 0) {
                setMorphPoint(eop.getConnectorPoints()[endIndex], 1);
            }
        } else {
            endIndex = -1;
        }
    }

    // 连接线始终没有变形点
    @Override
    public Point2D[] getMorphPoint() {
        return null;
    }

    @Override
    public void moveByValue(float dx0, float dy0, float dx1, float dy1, int status) {
        if (status == 0 || status == 2) {
            super.moveByValue(dx0, dy0, dx1, dy1, status);
            return;
        }

        // Endpoint positions are read before the move so they can be turned into adjust values
        // against the new origin.
        Point2D[] point = getConnectPoint();
        super.moveByValue(dx0, dy0, dx1, dy1, status);
        // Scaling maps an offset to coordWidth units. For example, x 150, startX 100, width 200
        // and coordWidth 21600 give 5400. The Y values use coordWidth as well.
        setAdj(0, (int) ((point[0].getX() - startX)/ getWidth()* coordWidth));
        setAdj(1, (int) ((point[0].getY() - startY)/ getHeight()* coordWidth));
        if (point.length > 1) {
            setAdj(2, (int) ((point[1].getX() - startX)/ getWidth()* coordWidth));
            setAdj(3, (int) ((point[1].getY() - startY)/ getHeight()* coordWidth));
        }
    }

    @Override
    public int getDoorsObjectType() {
        return 0x1C3100;
    }

    @Override
    public int getType() {
        return shapeType;
    }

    /**
     * The point count is fixed by the handles, so requests to change it are ignored.
     */
    @Override
    public void setPointCount(int pntCount) {
        // do nothing
    }

    @Override
    public void setMorphPoint(Point2D point, int index) {
        setRelativePoint(index, point.getX() - startX, point.getY() - startY);
    }

    @Override
    public int getInternalType() {
        return 0x1C3100;
    }

    @Override
    public void applyDragOffset(ISolidObject sop, float offsetX, float offsetY, boolean update) {
        // Each new drag starts with no pending shift and no adjust, so values from an earlier drag
        // can't leak in.
        selectedDx = 0;
        selectedDy = 0;
        adjust = false;

        ISolidObject startAim = getStartAim();
        ISolidObject endAim = getEndAim();
        if (startAim != null) {
            ISolidObject group = startAim;
            if (group.getGroup() != null) {
                group = BarcodeUtils.findTopGroup(group);
            }
            // The offset is taken when the dragged object is the target itself or the top group
            // containing it.
            if (sop == startAim || group == sop) {
                startDx = offsetX;
                startDy = offsetY;
            }
        }
        if (endAim != null) {
            ISolidObject group = endAim;
            if (group.getGroup() != null) {
                group = BarcodeUtils.findTopGroup(group);
            }
            if (sop == endAim || group == sop) {
                endDx = offsetX;
                endDy = offsetY;
            }
        }
    }

    @Override
    public GeneralPath buildPath(ISolidObject solidObject) {
        // 成组时不返回路径
        if (solidObject != null && solidObject.getGroup() != null) {
            return null;
        }

        boolean offsetStart = false, offsetEnd = false, changed = false;
        ISolidObject startAim = getStartAim();
        ISolidObject endAim = getEndAim();
        if (startAim != null) {
            offsetStart = startAim.isSelected();
            if (!offsetStart) {
                ISolidObject startGroup = startAim;
                if (startGroup.getGroup() != null) {
                    startGroup = BarcodeUtils.findTopGroup(startGroup);
                }
                offsetStart = startGroup.isSelected();
            }
            // When both targets are selected, the end's offset overwrites the start's, so a single
            // shift is applied.
            if (offsetStart && solidObject.isSelected()) {
                selectedDx = startDx;
                selectedDy = startDy;
            }
        }
        if (endAim != null) {
            offsetEnd = endAim.isSelected();
            if (!offsetEnd) {
                ISolidObject endGroup = endAim;
                if (endGroup.getGroup() != null) {
                    endGroup = BarcodeUtils.findTopGroup(endGroup);
                }
                offsetEnd = endGroup.isSelected();
            }
            if (offsetEnd && solidObject.isSelected()) {
                selectedDx = endDx;
                selectedDy = endDy;
            }
        }

        // point is taken before the temporary shift; its entries are used below to reset the
        // endpoints.
        Point2D[] point = getConnectPoint();
        // The whole connector is moved by the target's drag offset only for this preview; the
        // shift is reversed further down.
        if (solidObject.isSelected() && !adjust) {
            setStartX(getStartX() + selectedDx);
            setStartY(getStartY() + selectedDy);
            setEndX(getEndX() + selectedDx);
            setEndY(getEndY() + selectedDy);
            changed = true;
            setChanged(true);
        }

        if (adjust) {
            moveByValue(adjustREdX, adjustREdY, adjustBREdX, adjustBREdY, 3);
        }
        if (offsetStart) {
            setMorphPoint(startAim.getConnectorPoints()[startIndex], 0);
        }
        if (offsetEnd) {
            setMorphPoint(endAim.getConnectorPoints()[endIndex], 1);
        }
        // pathCache is rebuilt only when an endpoint followed a selected target; otherwise the
        // previous cached path is returned.
        if (offsetStart || offsetEnd) {
            // 更新下形状
            getShape();

            // Every temporary change is undone in reverse, so the stored geometry stays as it was
            // before the drag and only pathCache shows the preview.
            if (changed) {
                setStartX(getStartX()-selectedDx);
                setStartY(getStartY()-selectedDy);
                setEndX(getEndX()-selectedDx);
                setEndY(getEndY()-selectedDy);
            }
            if (adjust) {
                moveByValue(-adjustREdX, -adjustREdY, -adjustBREdX, -adjustBREdY, 3);
            }
            if (offsetStart) {
                setMorphPoint(point[0], 0);
            }
            if (offsetEnd) {
                setMorphPoint(point[1], 1);
            }
        }
        // Target offsets are used once per build and must be recorded again by applyDragOffset
        // before the next one.
        startDx = 0; startDy = 0;
        endDx = 0; endDy = 0;
        return pathCache;
    }

    @Override
    public void finishMove(ISolidObject child, ISolidObject sop) {
        if (child.getGroup() != null) {
            return;
        }

        ISolidObject startAim = getStartAim();
        ISolidObject endAim = getEndAim();
        // Only when the moved object is this connector is the preview shift added to the stored
        // geometry for good.
        if (child == sop) {
            setStartX(getStartX() + selectedDx);
            setStartY(getStartY() + selectedDy);
            setEndX(getEndX() + selectedDx);
            setEndY(getEndY() + selectedDy);
            resetOffsets();
        }
        // The summed deltas are applied once and then zeroed, so a later finishMove does not apply
        // them again.
        if (adjust) {
            moveByValue(adjustREdX, adjustREdY, adjustBREdX, adjustBREdY, 3);
            adjustREdX = 0; adjustREdY = 0;
            adjustBREdX = 0; adjustBREdY = 0;
        }
        if (startAim != null) {
            ISolidObject group = startAim;
            if (group.getGroup() != null) {
                group = BarcodeUtils.findTopGroup(group);
            }
            // Assumes startIndex is a valid index whenever a start target is set.
            setMorphPoint(startAim.getConnectorPoints()[startIndex], 0);
        }
        if (endAim != null) {
            ISolidObject group = endAim;
            if (group.getGroup() != null) {
                group = BarcodeUtils.findTopGroup(group);
            }
            setMorphPoint(endAim.getConnectorPoints()[endIndex], 1);
        }
        child.changeParentPos();
        if (child.getGroup() == null) {
            // Flip flags follow the direction of the line. For example, a start X of 300 and an
            // end X of 100 sets a horizontal flip.
            child.setHorizontalFlip(startX > endX);
            child.setVerticalFlip(startY > endY);
        }
        child.setRecalPath(true);
        ShapeUtils.notifyChanged(child);
    }

    @Override
    public void resetOffsets() {
        selectedDx = 0; selectedDy = 0;
    }

    @Override
    public void onMoveStart(ISolidObject sop) {
    }

    /**
     * Deltas add up across calls until finishMove applies them; buildPath only previews them.
     */
    public void accumulateAdjust(float dx0, float dy0, float dx1, float dy1) {
        adjustREdX += dx0;
        adjustREdY += dy0;
        adjustBREdX += dx1;
        adjustBREdY += dy1;
        adjust = true;
    }

    @Override
    public Object clone() {
        ConnectorShape bean = (ConnectorShape) super.clone();
        // The copy gets a fresh line path on its next getLineGeneralPath call rather than reusing
        // the original's.
        bean.linePath = null;
        return bean;
    }

    /**
     * Snaps both endpoints to their targets' current connector points and then runs the same
     * refresh steps as finishMove, with no drag offsets involved.
     */
    @Override
    public void updateAttachedEndpoints(ISolidObject sop) {
        ISolidObject startAim = getStartAim();
        ISolidObject endAim = getEndAim();
        if (startAim != null) {
            setMorphPoint(startAim.getConnectorPoints()[startIndex], 0);
        }
        if (endAim != null) {
            setMorphPoint(endAim.getConnectorPoints()[endIndex], 1);
        }
        sop.changeParentPos();
        if (sop.getGroup() == null) {
            sop.setHorizontalFlip(startX > endX);
            sop.setVerticalFlip(startY > endY);
        }
        sop.setRecalPath(true);
        ShapeUtils.notifyChanged(sop);
    }

    @Override
    public boolean canMake3D() {
        return false;
    }
}
