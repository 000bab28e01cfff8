/*
 * Turns a mouse drag into a rotation step for the targeted shapes and builds the outlines drawn
 * during the drag. setTargets must run first; until it does, rotate returns null. Each rotate call
 * measures the signed angle from the start point to the current point around the shape's center
 * and adds the residue left in accumulatedAngle. It snaps that result and adds it to each editable
 * target's view angle. It then re-anchors ungrouped connectors attached to those targets and
 * gathers outlines, connector paths and absorb points in the shared ShapeMouseHandler.bufferList,
 * which it empties after copying it into the returned array.
 */
package app.shape.edit;

import app.clipboard.HitTester;
import app.clipboard.ShapeEditView;
import app.clipboard.ShapeMouseHandler;
import app.shape.connector.ConnectorBase;
import app.shape.connector.ConnectorShape2;
import app.shape.GroupShape2;
import game.commonkit.ObjectRenderUtil;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.system.DndManager;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * Handles rotation interaction logic for shapes.
 */
public class RotationSnapper {

    private ISolidObject[] targets;
    /**
     * Offset passed, together with the view location, to every outline and path built in rotate.
     */
    double dx;
    double dy;
    private float rotationDelta;
    /**
     * Residue between the raw angle and the snapped angle, carried into the next rotate call.
     */
    private float accumulatedAngle;
    private ArrayList absorbPaths;
    /**
     * Set to the start point when a 15-degree step rounds to zero, and to the current pointer in
     * every other case.
     */
    public Point2D rotationPivot;

    public void setTargets(ISolidObject[] targets, double dx, double dy) {
        this.targets = targets;
        this.dx = dx;
        this.dy = dy;
    }

    // Snap rotation to 15-degree steps when modifier bit 0x40 is set, otherwise to 0/90/180/270 within 3 degrees.
    public Shape[] rotate(Point2D startPoint, Point2D currentPoint, ISolidObject shape, ShapeView view) {
        Shape[] shapes = null;
        if (targets != null) {
            Point2D center = shape.getFinalCenterPoint(1.0, 1.0, null);
            float angle = this.angleBetween(center.getX(), center.getY(), startPoint, currentPoint);
            this.rotationDelta = angle + this.accumulatedAngle;
            ArrayList outlines = ShapeMouseHandler.bufferList;
            ArrayList connectors = null;
            if ((DndManager.modifiers & 0x40) == 64) {
                // The residue makes the final angle a multiple of 15. For a shape at 40 degrees it
                // is -10; a raw delta of 37 truncates to 30, and 30 - 10 = 20 brings the shape to
                // 60.
                this.accumulatedAngle = -(shape.getViewRotateAngle() % 15.0F);
                int step = 15;
                // The int cast truncates toward zero, so -20 becomes -15 and anything strictly
                // between -15 and 15 becomes 0.
                this.rotationDelta = (int) (this.rotationDelta / (float) step) * step;
                if (this.rotationDelta == 0.0F) {
                    this.rotationPivot = startPoint;
                } else {
                    this.rotationPivot = currentPoint;
                }

                this.rotationDelta += this.accumulatedAngle;
            } else {
                float snapped;
                float original = snapped = shape.getViewRotateAngle() + this.rotationDelta;
                // Only 0, 90, 180 and 270 are checked, each within 3 degrees. A total of 89
                // becomes 90, which leaves -1 in accumulatedAngle and raises the delta by 1.
                if (Math.abs(snapped - 90.0F) < 3.0F) {
                    snapped = 90.0F;
                } else if (Math.abs(snapped) < 3.0F) {
                    snapped = 0.0F;
                } else if (Math.abs(snapped - 180.0F) < 3.0F) {
                    snapped = 180.0F;
                } else if (Math.abs(snapped - 270.0F) < 3.0F) {
                    snapped = 270.0F;
                }

                this.accumulatedAngle = original - snapped;
                if (this.accumulatedAngle != 0.0F) {
                    this.rotationDelta += snapped - original;
                }

                this.rotationPivot = currentPoint;
            }

            int count = this.targets.length;

            for (int i = 0; i < count; ++i) {
                // Targets that ShapeUtils.isEditable rejects get no rotation and no outline.
                if (ShapeUtils.isEditable(this.targets[i], view)) {
                    this.targets[i].setViewRotateAngle(this.rotationDelta + this.targets[i].getViewRotateAngle(), true);
                    if (!ObjectRenderUtil.isConnectorType(this.targets[i].getShapeType(), true)) {
                        Enumeration connectorEnum = this.targets[i].getConnector();
                        ConnectorBase connectorShape = null;
                        if (connectorEnum != null && connectorEnum.hasMoreElements()) {
                            while (connectorEnum.hasMoreElements()) {
                                ISolidObject connector = (ISolidObject) connectorEnum.nextElement();
                                // Connectors inside a group are left alone. Each ungrouped one is
                                // re-anchored to the rotated target and recomputed, and the list
                                // holds each connector once even when several targets share it, so
                                // each path is drawn once.
                                if (connector.getGroup() == null) {
                                    if (connectors == null) {
                                        connectors = new ArrayList();
                                    }

                                    if (!connectors.contains(connector)) {
                                        connectors.add(connector);
                                    }

                                    connectorShape = (ConnectorBase) connector.getShapeByPointer();
                                    connectorShape.setRotatedTarget(this.targets[i]);
                                    connectorShape.adjustEndpoints(connector, this.targets[i]);
                                    connectorShape.recalculate();
                                }
                            }
                        }

                        HitTester.addOutline(view, outlines, this.targets[i], this.dx, this.dy, view.getViewLocation());
                    } else {
                        // A connector target is not re-routed; its outline is shown only if an
                        // attached shape, or that shape's outermost group, is also selected.
                        ISolidObject startAim = ((ConnectorShape2) this.targets[i].getShapeByPointer()).getStartAim();
                        ISolidObject endAim = ((ConnectorShape2) this.targets[i].getShapeByPointer()).getEndAim();
                        // Walk up to the outermost group of each attached shape.
                        ISolidObject startTop = startAim;
                        if (startTop != null) {
                            for (; startTop.getGroup() != null; startTop = (GroupShape2) startTop.getGroup()) {
                                ;
                            }
                        }

                        ISolidObject endTop = endAim;
                        if (endTop != null) {
                            for (; endTop.getGroup() != null; endTop = (GroupShape2) endTop.getGroup()) {
                                ;
                            }
                        }

                        if (startAim != null && (startAim.isSelected() || startTop.isSelected())
                                || endAim != null && (endAim.isSelected() || endTop.isSelected())) {
                            HitTester.addOutline(view, outlines, this.targets[i], this.dx, this.dy, view.getViewLocation());
                        }
                    }
                }
            }

            if (connectors != null) {
                count = connectors.size();

                for (int i = 0; i < count; ++i) {
                    ISolidObject connector = (ISolidObject) connectors.get(i);
                    // The paths are built after every target has turned, so each connector
                    // reflects its final end positions.
                    GeneralPath path = ((ConnectorShape2) connector.getShapeByPointer()).buildPath(connector);
                    if (path != null) {
                        outlines.add(ObjectRenderUtil.transformShapeWithFlag(path, this.dx, this.dy, view.getViewLocation(), true));
                    }
                }

                connectors.clear();
            }

            // Absorb points are collected anew on every call and dropped when the view does not
            // draw them.
            if (view.isDrawAbsorb()) {
                if (this.absorbPaths == null) {
                    this.absorbPaths = new ArrayList();
                } else {
                    this.absorbPaths.clear();
                }

                this.absorbPaths = ObjectRenderUtil.collectAbsorbPoints(this.targets, this.absorbPaths);
            } else {
                this.absorbPaths = null;
            }

            // The indicator state is 1 when absorb points exist and 0 otherwise, and its active
            // index is reset to -1 on every call.
            boolean hasAbsorb = this.absorbPaths != null && this.absorbPaths.size() > 0;
            ((ShapeEditView) view).getMouseHandler().absorbIndicator.setState(hasAbsorb ? 1 : 0);
            ((ShapeEditView) view).getMouseHandler().absorbIndicator.setActiveIndex(-1);
            if (hasAbsorb) {
                outlines.add(AbsorbPointTool.buildAbsorbPointPath(this.absorbPaths, this.dx, this.dy, view.getViewLocation()));
            }

            // bufferList is shared, so it is copied out and cleared before returning.
            shapes = (Shape[]) outlines.toArray(new Shape[0]);
            outlines.clear();
            return shapes;
        } else {
            return shapes;
        }
    }

    private float angleBetween(double centerX, double centerY, Point2D from, Point2D to) {
        double fromX = from.getX();
        double toX = to.getX();
        double fromY = from.getY();
        double toY = to.getY();
        // The cosine is the dot product of the two center-relative vectors divided by their
        // lengths. Rounding can push it just past 1 or -1, where acos would return NaN, which is
        // why it is clamped.
        double cos = ((fromX - centerX) * (toX - centerX) + (fromY - centerY) * (toY - centerY)) / (Math.sqrt((fromX - centerX) * (fromX - centerX) + (fromY - centerY) * (fromY - centerY)) * Math.sqrt((toX - centerX) * (toX - centerX) + (toY - centerY) * (toY - centerY)));
        if (cos < -1.0D) {
            cos = -1.0D;
        } else if (cos > 1.0D) {
            cos = 1.0D;
        }

        float angle = (float) Math.acos(cos);
        // Side of the line through the center and the start point decides the sign.
        double side = toY - (fromY - centerY) / (fromX - centerX) * toX - (centerY * (fromX - centerX) - centerX * (fromY - centerY)) / (fromX - centerX);
        // side evaluates the line through the start point and the center at the current point, as
        // y - m*x - c with m the slope. A start point right of or on the center negates the angle
        // when side is negative; a start point left of the center negates it when side is
        // positive.
        if (side < 0.0D && fromX >= centerX) {
            angle *= -1.0F;
        }

        if (side > 0.0D && fromX < centerX) {
            angle *= -1.0F;
        }

        // Converts radians to degrees; for example, acos(0) = pi/2 gives 90.
        angle = (float) ((double) (angle * 180.0F) / 3.141592653589793D);
        return angle;
    }

    public float getRotationDelta() {
        return rotationDelta;
    }
}
