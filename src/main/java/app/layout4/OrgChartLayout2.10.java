package app.layout4;

import app.shape.connector.ConnectorShape2;
import app.shape.ShapeObject;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

public class OrgChartLayout2 {

    /**
     * Lays out the children as a chain of nodes joined by block arrows; each child's first
     * sub-object is its connector to the next child, and nothing is done when there are no
     * children or the first is null.
     */
    public static void layoutBlockArrows(ISolidObject object, IShapeMediator mediator) {
        ISolidObject[] employeeObjects = object.getEmployeeObjects();
        if (employeeObjects != null && employeeObjects.length != 0 && employeeObjects[0] != null) {
            int length = employeeObjects.length;
            float x = object.getX();
            float y = object.getY();
            float width = object.getWidth();
            float height = object.getHeight();
            // width and height factors of every node, stored in pairs
            float[] sizeFactors = new float[length * 2];
            for (int i = 0; i < length; i++) {
                ISolidObject child = employeeObjects[i];
                float widthFactor = getShapeX(child);
                float heightFactor = getShapeY(child);
                sizeFactors[i * 2] = widthFactor;
                sizeFactors[i * 2 + 1] = heightFactor;
            }
            // Nodes take 0.6 of the layout unit and both gaps take 0.4; the direction flag is 0
            // for left to right and 1 otherwise.
            float nodeScale = 0.6F;
            float gapScale = 0.4F;
            applyLayoutParams(object, nodeScale, gapScale, gapScale, 0.0F, 1, sizeFactors, null, 0, 0,
                    object.isLayoutFromLeftToRight() ? 0 : 1, 0, 0.0F, 1);
            for (int i = 0; i < length; i++) {
                ISolidObject child = employeeObjects[i];
                // Layout resets each node to no rotation and makes it visible and selectable
                // before placing it, so earlier edits to those do not survive a relayout.
                setObjectRotation(child, 0.0F);
                ((ShapeObject) child).setContentRotation(0.0F);
                child.setHide(0);
                child.setDrawSelectFlag(true);
                ((ShapeObject) child).setContentRotation(0.0F);
                layoutObjectBounds(child, x, y, width, height, false);
                // Content is re-sized after the bounds change, so the text area follows the new
                // node size.
                child.resetContentSize(mediator);
            }
            // Scale from layout units to drawing units, taken from the first node alone; it
            // assumes every node got the same scale, and a zero width factor for that node gives
            // infinity or NaN here.
            float connectorScale = employeeObjects[0].getWidth() / sizeFactors[0];
            float thicknessRatio = 0.62F;
            float lengthRatio = 0.4F;
            for (int i = 0; i < length; i++) {
                ISolidObject child = employeeObjects[i];
                ISolidObject[] childObjects = child.getEmployeeObjects();
                if (childObjects != null && childObjects.length > 0 && childObjects[0] != null) {
                    ISolidObject connector = childObjects[0];
                    if (i == length - 1) {
                        // the last node has nothing to point to
                        connector.setBoundsByLayout(0.0F, 0.0F, 0.0F, 0.0F);
                        connector.setHide(1);
                        connector.setDrawSelectFlag(false);
                    } else {
                        ISolidObject current = child;
                        ISolidObject next = employeeObjects[i + 1];
                        // Slots 0 and 1 are reused to pass the connector's own factors; the node
                        // pairs are no longer needed once the nodes are placed, so overwriting
                        // them is harmless only because nothing below reads them again.
                        sizeFactors[0] = getShapeX(connector);
                        sizeFactors[1] = getShapeY(connector);
                        placeConnectorBetween(object, connector, current, next, sizeFactors, null, connectorScale,
                                lengthRatio, thicknessRatio, 0.22F, 0.25F, false);
                        // A negative angle is moved into 0 to 360 so the quadrant tests below
                        // cover every value once.
                        float rotateAngle = connector.getRotateAngle();
                        if (rotateAngle < 0.0F) {
                            rotateAngle += 360.0F;
                        }
                        // keep the content upright for the quadrant the arrow points to
                        if (rotateAngle >= 0.0F && rotateAngle < 45.0F) {
                            ((ShapeObject) connector).setContentRotation(0.0F);
                        } else if (rotateAngle >= 45.0F && rotateAngle < 135.0F) {
                            ((ShapeObject) connector).setContentRotation(-90.0F);
                        } else if (rotateAngle >= 135.0F && rotateAngle < 225.0F) {
                            ((ShapeObject) connector).setContentRotation(180.0F);
                        } else if (rotateAngle >= 225.0F && rotateAngle < 315.0F) {
                            ((ShapeObject) connector).setContentRotation(90.0F);
                        } else {
                            ((ShapeObject) connector).setContentRotation(0.0F);
                        }
                        connector.setHide(0);
                        connector.setDrawSelectFlag(true);
                        // The connector bounds are mapped into the parent's frame only after its
                        // rotation and content rotation are set.
                        layoutObjectBounds(connector, x, y, width, height, false);
                    }
                }
            }
        }
    }

    /**
     * Lays out the children as a chain joined by elbow connectors glued to connection sites; the
     * sites are chosen from where the next node lies relative to this one.
     */
    public static void layoutElbowConnectors(ISolidObject object, IShapeMediator mediator) {
        ISolidObject[] employeeObjects = object.getEmployeeObjects();
        if (employeeObjects != null && employeeObjects.length != 0 && employeeObjects[0] != null) {
            int length = employeeObjects.length;
            float x = object.getX();
            float y = object.getY();
            float width = object.getWidth();
            float height = object.getHeight();
            // width and height factors of every node, stored in pairs
            float[] sizeFactors = new float[length * 2];
            for (int i = 0; i < length; i++) {
                ISolidObject child = employeeObjects[i];
                float widthFactor = getShapeX(child);
                float heightFactor = getShapeY(child);
                sizeFactors[i * 2] = widthFactor;
                sizeFactors[i * 2 + 1] = heightFactor;
            }
            float nodeScale = 0.6F;
            float gapScale = 0.23F;
            float secondGapScale = gapScale;
            int layoutType = 0;
            int direction = 0;
            int childAlign = 0;
            boolean layoutFromLeftToRight = object.isLayoutFromLeftToRight();
            applyLayoutParams(object, nodeScale, gapScale, secondGapScale, 0.0F, layoutType, sizeFactors, null,
                    direction, childAlign, layoutFromLeftToRight ? 0 : 1, 0, 0.0F, 1);
            for (int index = 0; index < length; index++) {
                ISolidObject child = employeeObjects[index];
                setObjectRotation(child, 0.0F);
                ((ShapeObject) child).setContentRotation(0.0F);
                child.setHide(0);
                child.setDrawSelectFlag(true);
                ((ShapeObject) child).setContentRotation(0.0F);
                layoutObjectBounds(child, x, y, width, height, false);
                child.resetContentSize(mediator);
            }
            for (int index = 0; index < length; index++) {
                ISolidObject child = employeeObjects[index];
                ISolidObject[] childObjects = child.getEmployeeObjects();
                if (childObjects != null && childObjects.length > 0 && childObjects[0] != null) {
                    ISolidObject connector = childObjects[0];
                    if (index == length - 1) {
                        // the last node has no follower: hide and detach its connector
                        connector.setBoundsByLayout(0.0F, 0.0F, 0.0F, 0.0F);
                        connector.setHide(1);
                        connector.setDrawSelectFlag(false);
                        // A detached ConnectorShape2 keeps no start or end shape, so it cannot
                        // stay glued to a node when it is hidden.
                        IBaseShape shapeByPointer = connector.getShapeByPointer();
                        if (shapeByPointer instanceof ConnectorShape2) {
                            ConnectorShape2 connectorShape = (ConnectorShape2) shapeByPointer;
                            connectorShape.setStartShape(connector, null, false);
                            connectorShape.setEndShape(connector, null, false);
                        }
                    } else {
                        ISolidObject current = child;
                        ISolidObject next = employeeObjects[index + 1];
                        IBaseShape shapeByPointer = connector.getShapeByPointer();
                        // The link is turned into shape type 34 only when it was not given a type
                        // on purpose, so a type chosen through isChangeShapeTypeSM is kept.
                        if (!connector.isChangeShapeTypeSM() && shapeByPointer != null && shapeByPointer.getType() != 34) {
                            connector.changeType(34);
                            connector.setShapeTypeSM(34);
                        }
                        float left = current.getX();
                        float right = current.getX() + current.getWidth();
                        float top = current.getY();
                        float bottom = current.getY() + current.getHeight();
                        float nextLeft = next.getX();
                        float nextRight = next.getX() + next.getWidth();
                        float nextTop = next.getY();
                        float nextBottom = next.getY() + next.getHeight();
                        if (layoutFromLeftToRight) {
                            // The next node lies wholly to the right, so the connector runs from
                            // site 3 of this node to site 1 of the next; no bounds are computed
                            // here, attachConnector places the connector from the two sites.
                            if (nextLeft > right) {
                                attachConnector(connector, current, 3, next, 1);
                            } else if (nextRight < left) {
                                attachConnector(connector, current, 2, next, 0);
                            } else {
                                // overlapping columns: join the closest pair of connection sites
                                float sideX = right;
                                float sideY = (top + bottom) / 2.0F;
                                float bottomX = (left + right) / 2.0F;
                                float bottomY = bottom;
                                float nextSideX = nextLeft;
                                float nextSideY = (nextTop + nextBottom) / 2.0F;
                                float nextTopX = (nextLeft + nextRight) / 2.0F;
                                float nextTopY = nextTop;
                                // Squared distances are enough to find the nearest pair, so no
                                // square root is taken.
                                float sideToSide = (sideX - nextSideX) * (sideX - nextSideX) + (sideY - nextSideY) * (sideY - nextSideY);
                                float sideToTop = (sideX - nextTopX) * (sideX - nextTopX) + (sideY - nextTopY) * (sideY - nextTopY);
                                float bottomToSide = (bottomX - nextSideX) * (bottomX - nextSideX) + (bottomY - nextSideY) * (bottomY - nextSideY);
                                float min = Math.min(Math.min(Math.min(sideToSide, sideToTop), bottomToSide),
                                        (bottomX - nextTopX) * (bottomX - nextTopX) + (bottomY - nextTopY) * (bottomY - nextTopY));
                                // Equality is tested in this order, so when two distances tie the
                                // earlier pairing wins and side-to-side is preferred.
                                if (min == sideToSide) {
                                    attachConnector(connector, current, 3, next, 1);
                                } else if (min == sideToTop) {
                                    attachConnector(connector, current, 3, next, 0);
                                } else if (min == bottomToSide) {
                                    attachConnector(connector, current, 2, next, 1);
                                } else {
                                    attachConnector(connector, current, 2, next, 0);
                                }
                            }
                        } else if (nextLeft > right) {
                            attachConnector(connector, current, 2, next, 0);
                        } else if (nextRight < left) {
                            attachConnector(connector, current, 1, next, 3);
                        } else {
                            // overlapping columns: join the closest pair of connection sites
                            float sideX = left;
                            float sideY = (top + bottom) / 2.0F;
                            float bottomX = (left + right) / 2.0F;
                            float bottomY = bottom;
                            float nextSideX = nextRight;
                            float nextSideY = (nextTop + nextBottom) / 2.0F;
                            float nextTopX = (nextLeft + nextRight) / 2.0F;
                            float nextTopY = nextTop;
                            float sideToSide = (sideX - nextSideX) * (sideX - nextSideX) + (sideY - nextSideY) * (sideY - nextSideY);
                            float sideToTop = (sideX - nextTopX) * (sideX - nextTopX) + (sideY - nextTopY) * (sideY - nextTopY);
                            float bottomToSide = (bottomX - nextSideX) * (bottomX - nextSideX) + (bottomY - nextSideY) * (bottomY - nextSideY);
                            float min = Math.min(Math.min(Math.min(sideToSide, sideToTop), bottomToSide),
                                    (bottomX - nextTopX) * (bottomX - nextTopX) + (bottomY - nextTopY) * (bottomY - nextTopY));
                            if (min == sideToSide) {
                                attachConnector(connector, current, 1, next, 3);
                            } else if (min == sideToTop) {
                                attachConnector(connector, current, 1, next, 0);
                            } else if (min == bottomToSide) {
                                attachConnector(connector, current, 2, next, 3);
                            } else {
                                attachConnector(connector, current, 2, next, 0);
                            }
                        }
                        connector.setHide(0);
                        connector.setDrawSelectFlag(true);
                    }
                }
            }
        }
    }

    /**
     * Lays out the children with straight links drawn between fixed anchor points on each pair of
     * neighbouring nodes.
     */
    public static void layoutLineConnectors(ISolidObject object, IShapeMediator mediator) {
        ISolidObject[] employeeObjects = object.getEmployeeObjects();
        if (employeeObjects != null && employeeObjects.length != 0 && employeeObjects[0] != null) {
            int length = employeeObjects.length;
            float x = object.getX();
            float y = object.getY();
            float width = object.getWidth();
            float height = object.getHeight();
            // width and height factors of every node, stored in pairs
            float[] sizeFactors = new float[length * 2];
            for (int i = 0; i < length; i++) {
                ISolidObject child = employeeObjects[i];
                float widthFactor = getShapeX(child);
                float heightFactor = getShapeY(child);
                sizeFactors[i * 2] = widthFactor;
                sizeFactors[i * 2 + 1] = heightFactor;
            }
            float nodeScale = 0.6F;
            float gapScale = 0.33F;
            float secondGapScale = 0.25F;
            int layoutType = 1;
            int direction = 1;
            int childAlign = 0;
            // With only two nodes the direction and child alignment change to 2, which alters how
            // applyLayoutParams places the pair.
            if (length == 2) {
                direction = 2;
                childAlign = 2;
            }
            boolean layoutFromLeftToRight = object.isLayoutFromLeftToRight();
            applyLayoutParams(object, nodeScale, gapScale, secondGapScale, 0.0F, layoutType, sizeFactors, null,
                    direction, childAlign, layoutFromLeftToRight ? 0 : 1, 1, 0.0F, 1);
            for (int index = 0; index < length; index++) {
                ISolidObject child = employeeObjects[index];
                setObjectRotation(child, 0.0F);
                ((ShapeObject) child).setContentRotation(0.0F);
                child.setHide(0);
                child.setDrawSelectFlag(true);
                ((ShapeObject) child).setContentRotation(0.0F);
                layoutObjectBounds(child, x, y, width, height, false);
                child.resetContentSize(mediator);
            }
            for (int index = 0; index < length; index++) {
                ISolidObject child = employeeObjects[index];
                ISolidObject[] childObjects = child.getEmployeeObjects();
                if (childObjects != null && childObjects.length > 0 && childObjects[0] != null) {
                    ISolidObject connector = childObjects[0];
                    if (index == length - 1) {
                        // the last node has nothing to link to
                        connector.setBoundsByLayout(0.0F, 0.0F, 0.0F, 0.0F);
                        connector.setHide(1);
                        connector.setDrawSelectFlag(false);
                    } else {
                        ISolidObject next = employeeObjects[index + 1];
                        float scaleX = child.getWidth() / getShapeX(child);
                        float scaleY = child.getHeight() / getShapeY(child);
                        // The anchor sits at 0.2 of one layout unit from the left edge, or 0.8
                        // when laid out right to left, so it mirrors with the direction; the
                        // vertical offset also uses scaleX, not scaleY.
                        float startX = child.getX() + scaleX * (layoutFromLeftToRight ? 0.2F : 0.8F);
                        float startY = child.getY() + scaleX * 0.145F;
                        float nextScaleX = next.getWidth() / getShapeX(next);
                        float nextScaleY = next.getHeight() / getShapeY(next);
                        float endX = next.getX() + nextScaleX * (layoutFromLeftToRight ? 0.2F : 0.8F);
                        float endY = next.getY() + nextScaleX * 0.145F;
                        // The centre-to-centre length is stretched by the connector's width
                        // factor; for example anchors 30 apart horizontally and 40 apart
                        // vertically with a factor of 0.5 give a length of 25.
                        float lineLength = (float) Math.sqrt((startX - endX) * (startX - endX) + (startY - endY) * (startY - endY)) * getShapeX(connector);
                        // Length and thickness are capped at the parent's size so the link can
                        // never outgrow the diagram frame.
                        if (lineLength > width) {
                            lineLength = width;
                        }
                        // Thickness follows this node's vertical scale, not the line length, so
                        // links keep a steady weight between nodes of one size.
                        float lineThickness = scaleY * 0.15F * getShapeY(connector);
                        if (lineThickness > height) {
                            lineThickness = height;
                        }
                        // centre the link between the two anchor points and turn it along the line
                        connector.setBoundsByLayout((startX + endX) / 2.0F - lineLength / 2.0F, (startY + endY) / 2.0F - lineThickness / 2.0F, lineLength,
                                lineThickness);
                        float angle = (float) computeAngle(startX, startY, endX, endY);
                        // A rotation the user added on top of the layout is kept by adding it to
                        // the computed angle.
                        if (connector.hasJalsaLioChangeRotateAngle()) {
                            angle += connector.getRotateAngle();
                        }
                        setObjectRotation(connector, angle);
                        connector.setHide(0);
                        connector.setDrawSelectFlag(true);
                        layoutObjectBounds(connector, x, y, width, height, false);
                    }
                }
            }
        }
    }
}
