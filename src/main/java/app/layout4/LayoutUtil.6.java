package app.layout4;
import emo.interfaces.graphics.ISolidObject;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/**
 * JalsaLio layout helpers: placing a connector between two nodes and laying out
 * trees of nodes.
 */
public class LayoutUtil implements FrameEdge, ActionListener {
    private static int[] cachedIndices;

    /**
     * Place a connector between two nodes. The connector is sized and rotated to
     * follow the line between the nodes, and its center is kept inside the parent
     * node.
     */
    public static void placeObject(ISolidObject parent, ISolidObject child, float x1, float y1,
                            float w1, float h1, float x2, float y2, float w2, float h2,
                            float[] sizeRates, float[] offsets, float defaultLen, float lenRate,
                            float widthRate, float beginSpace, float endSpace, boolean isBetween) {
        // A null child returns before the parent is read. Otherwise the parent must be non-null,
        // because its bounds are read below.
        if (child == null)
            return;

        // A missing or short sizeRates array means a scale of 1. A missing or short offsets array
        // means an offset of 0.
        float widthRate2 = sizeRates == null || sizeRates.length <= 0 ? 1 : sizeRates[0];
        float heightRate = sizeRates == null || sizeRates.length <= 1 ? 1 : sizeRates[1];
        float xOffsetRate = offsets == null || offsets.length <= 0 ? 0 : offsets[0];
        float yOffsetRate = offsets == null || offsets.length <= 1 ? 0 : offsets[1];

        // the centers of the two nodes
        x1 += w1 / 2;
        y1 += h1 / 2;
        x2 += w2 / 2;
        y2 += h2 / 2;

        // the result width
        float width;
        // the result height
        float height;
        // the result rotate
        float rotate;
        // the center coordinates of the connector
        float centerX, centerY;

        if (isBetween) {
            // gap between the two nodes along the line through their centers
            float distance = (float) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1)) - w1 / 2 - w2 / 2;
            if (distance < 0)
                distance = -distance;
            // The spaces are fractions of the gap. For example, a gap of 200 with beginSpace 0.1
            // and endSpace 0.1 gives a width of 160.
            width = distance * (1 - beginSpace - endSpace);
            // The thickness depends only on the default length and the rates, never on the
            // distance between the nodes.
            height = defaultLen * lenRate * widthRate;
            // A negative space switches to a fixed length of defaultLen * lenRate. In this branch
            // that length is not capped.
            if (beginSpace < 0 || endSpace < 0) {
                width = defaultLen * lenRate;
            }

            rotate = (float) angleBetween(x1, y1, x2, y2);

            // the center coordinates of the result position
            if (w1 == w2) {
                centerX = (x1 + x2) / 2;
                centerY = (y1 + y2) / 2;
            } else {
                float cosAngle = (float) Math.cos(rotate);
                float sinAngle = (float) Math.sin(rotate);
                centerX = (x1 + w1 / 2 * cosAngle + x2 - w2 / 2 * cosAngle) / 2;
                centerY = (y1 + w1 / 2 * sinAngle + y2 - w2 / 2 * sinAngle) / 2;
            }
        } else {
            // get the angle from the center of the 1st node to the center of the 2nd node
            float angle1 = (float) angleBetween(x1, y1, x2, y2);
            // get the angle between the center of the 1st node and its right-bottom corner
            float angle2 = (float) angleBetween(x1, y1, x1 + w1 / 2, y1 + h1 / 2);
            // get the connecting point from the center of the first node to the second one
            // by determining which edge of the first node intersects the ray going to the
            // second node.
            float startX, startY;
            // The angle to the node's corner splits the node into four edge sectors. The ray
            // toward the second node leaves through the right, bottom, left or top edge, depending
            // on which sector angle1 falls in.
            if (angle1 >= 0 && angle1 <= angle2 || angle1 >= 360 - angle2 && angle1 <= 360) {
                startX = x1 + w1 / 2;
                // On the right edge, y moves by half the width times the ray's slope. For example,
                // with w1 = 100 and a second center 200 right and 100 down, startY = y1 + 50 / 200
                // * 100 = y1 + 25.
                startY = y1 + w1 / 2 / (x2 - x1) * (y2 - y1);
            } else if (angle1 >= angle2 && angle1 <= 180 - angle2) {
                startX = x1 + h1 / 2 / (y2 - y1) * (x2 - x1);
                startY = y1 + h1 / 2;
            } else if (angle1 >= 180 - angle2 && angle1 <= 180 + angle2) {
                startX = x1 - w1 / 2;
                startY = y1 + w1 / 2 / (x1 - x2) * (y2 - y1);
            } else {
                startX = x1 + h1 / 2 / (y1 - y2) * (x2 - x1);
                startY = y1 - h1 / 2;
            }

            // get the connecting point from the center of the second node to the first one
            // by determining which edge of the second node intersects the ray coming
            // from the first node.
            // reverse the direction
            angle1 = (angle1 + 180) % 360;
            // get the angle between the center of the 2nd node and its right-bottom corner
            angle2 = (float) angleBetween(x2, y2, x2 + w2 / 2, y2 + h2 / 2);
            float endX, endY;
            if (angle1 >= 0 && angle1 <= angle2 || angle1 >= 360 - angle2 && angle1 <= 360) {
                endX = x2 + w2 / 2;
                // These are the same four edge formulas as for the first node, with the roles of
                // the two nodes swapped.
                endY = y2 + w2 / 2 / (x1 - x2) * (y1 - y2);
            } else if (angle1 >= angle2 && angle1 <= 180 - angle2) {
                endX = x2 + h2 / 2 / (y1 - y2) * (x1 - x2);
                endY = y2 + h2 / 2;
            } else if (angle1 >= 180 - angle2 && angle1 <= 180 + angle2) {
                endX = x2 - w2 / 2;
                endY = y2 + w2 / 2 / (x2 - x1) * (y1 - y2);
            } else {
                endX = x2 + h2 / 2 / (y2 - y1) * (x1 - x2);
                endY = y2 - h2 / 2;
            }

            // the result length
            float length = (float) Math.sqrt((endX - startX) * (endX - startX)
                    + (endY - startY) * (endY - startY));

            // a connector of default length takes at most 80% of the gap
            float maxLength = length * 0.8f;

            // The length here is measured edge to edge, not center to center. A negative space
            // falls back to the fixed length, capped at 80% of that edge-to-edge length.
            width = length * (1 - beginSpace - endSpace);
            height = defaultLen * lenRate * widthRate;
            if (beginSpace < 0 || endSpace < 0) {
                width = defaultLen * lenRate;
                if (width > maxLength)
                    width = maxLength;
            }

            // get the center of the connector (line)
            centerX = (startX + endX) / 2;
            centerY = (startY + endY) / 2;
            // set the rotate angle of the connector
            rotate = (float) angleBetween(startX, startY, endX, endY);
        }

        // extra offset of the connector, relative to its size
        float extraX = width * xOffsetRate;
        // The offsets are taken from the size before widthRate2 and heightRate are applied. Moving
        // the scaling above this line would change the offsets.
        float extraY = height * yOffsetRate;

        // apply the size rates
        width *= widthRate2;
        height *= heightRate;

        // make the connector no larger than the parent node
        if (width > parent.getWidth())
            width = parent.getWidth();
        // Each dimension is capped separately, so the connector's aspect ratio can change.
        if (height > parent.getHeight())
            height = parent.getHeight();

        // determine the left-top corner coordinate of the connector
        float x = centerX - width / 2;
        float y = centerY - height / 2;
        // set the extra offset
        x += extraX;
        y += extraY;

        // keep the connector's center inside the parent node
        if (x + width / 2 < parent.getX())
            x = parent.getX() - width / 2;
        else if (x + width / 2 > parent.getX() + parent.getWidth())
            x = parent.getX() + parent.getWidth() - width / 2;
        // Only the connector's center is kept inside the parent. The connector itself may still
        // extend past the parent's edges.
        if (y + height / 2 < parent.getY())
            y = parent.getY() - height / 2;
        else if (y + height / 2 > parent.getY() + parent.getHeight())
            y = parent.getY() + parent.getHeight() - height / 2;

        // The bounds are set before the rotation.
        child.setBoundsByLayout(x, y, width, height);
        setJalsaLioRotation(child, rotate);
    }

    /** Layout width factor of a node: its scale, combined with a partner's for some layout types. */
    private static float widthFor(ISolidObject parent, ISolidObject child) {
        switch (parent.getJalsaLio_Type()) {
            case 89:
                ISolidObject picObj = child.getDutyObject();
                float scaleSoli = getScaleX(child);
                float scalePic = getScaleX(picObj);
                // This is the extent of the union of two spans, one centered at 0.5 and one at
                // 0.65. For example, with both scales equal to 1, the result is max(1.0, 1.1) -
                // min(0, 0.2) = 1.1.
                return Math.max(0.5f + scaleSoli / 2, 0.65f + 0.9f * scalePic / 2) - Math.min(0.5f - scaleSoli / 2, 0.65f - 0.9f * scalePic / 2);
            case 91:
                ISolidObject[] partners = child.getAssistObjects();
                if (partners != null && partners.length > 0 && partners[0] != null) {
                    scaleSoli = getScaleX(partners[0]);
                    scalePic = getScaleX(child);
                    return Math.max(0.2f + 0.4f * scaleSoli / 2, 0.70000005f + 0.6f * scalePic / 2) - Math.min(0.2f - 0.4f * scaleSoli / 2, 0.70000005f - 0.6f * scalePic / 2);
                }
                // Without a first partner, the node's own scale is used.
                return getScaleX(child);
            case 95:
                float result = getScaleX(child);
                // The scale is divided only when the child's leader is the layout parent itself.
                if (child.getLeaderObject() == parent) {
                    result /= 3.28f;
                }
                return result;
            default:
                return getScaleX(child);
        }
    }

    /** Layout height factor of a node: its scale, combined with a partner's for some layout types. */
    private static float heightFor(ISolidObject parent, ISolidObject child) {
        switch (parent.getJalsaLio_Type()) {
            case 89:
                ISolidObject picObj = child.getDutyObject();
                float scaleSoli = getScaleY(child);
                float scalePic = getScaleY(picObj);
                return Math.max(0.45f + 0.9f * scaleSoli / 2, 0.85f + 0.30f * scalePic / 2) - Math.min(0.45f - 0.9f * scaleSoli / 2, 0.85f - 0.3f * scalePic / 2);
            case 91:
                ISolidObject[] partners = child.getAssistObjects();
                if (partners != null && partners.length > 0 && partners[0] != null) {
                    scaleSoli = getScaleY(partners[0]);
                    scalePic = getScaleY(child);
                    return Math.max(0.5f + 0.8f * scaleSoli / 2, 0.44f + 0.8f * scalePic / 2) - Math.min(0.5f - 0.8f * scaleSoli / 2, 0.44f - 0.8f * scalePic / 2);
                }
                return getScaleY(child);
            case 95:
                float result = getScaleY(child);
                if (child.getLeaderObject() == parent) {
                    result /= 0.19f;
                }
                return result;
            default:
                return getScaleY(child);
        }
    }

    /** Lay out one node at (x, y) and then its employee nodes. */
    private static void layoutNode(ISolidObject parent, ISolidObject child, int type, int mode,
                                   int side, float x, float y, float gx, float gy,
                                   float distanceX, float distanceY) {
        if (child == null)
            return;

        float width = gx;
        // gy acts as a height-to-width ratio. A node is gx wide and gx * gy tall before scaling.
        float height = gx * gy;
        // modify the size of the node
        width *= widthFor(parent, child);
        height *= heightFor(parent, child);

        // with side 2 the node extends to the left of x
        if (side == 2) {
            child.setBoundsByLayout(x - width, y, width, height);
        } else {
            child.setBoundsByLayout(x, y, width, height);
        }

        // starting point of the children: centered below the node for types 0 and 1,
        // beside it otherwise
        float curX = type == 0 || type == 1 ? x + width / 2 : y + height / 2;
        // For types 2 and 3, curX holds a y coordinate and curY holds an x coordinate.
        // layoutChildren passes them back in swapped order.
        float curY = type == 0 || type == 1
                ? y + height + distanceY
                : side == 2 ? x - width - distanceX : x + width + distanceX;

        // A null result leaves both the assistants and the employees null.
        ArrayList result = splitEmployees(child);
        ISolidObject[] assistants = result == null
                ? null
                : (ISolidObject[]) result.get(1);

        ISolidObject[] employees = result == null
                ? null
                : (ISolidObject[]) result.get(0);

        // layout the assistant children
        curY = alignAlternating(parent, assistants, type, mode, side, gx, gy, curX,
                curY, distanceX, distanceY);

        // Assistants were laid out first, so employee layouts start from the position returned for
        // the assistants.
        switch (child.getJalsaLioLayoutType()) {
            case 1: {
                alignAlternating(parent, employees, type, mode, side, gx, gy, curX, curY,
                        distanceX, distanceY);
                break;
            }
            case 2: {
                // With no assistants, the start moves to the node's edge: the right edge for case
                // 2 and the left edge for case 3. For JalsaLio type 90, the start stays centered.
                if (assistants == null || assistants.length == 0) {
                    if (type != 0 && type != 1) {
                        curX = y;
                    } else if (parent != null && parent.getJalsaLio_Type() != 90) {
                        curX = x + width;
                    }
                }
                stackFromEnd(parent, employees, type, mode, side, gx, gy, curX, curY,
                        distanceX, distanceY);
                break;
            }
            case 3: {
                if (assistants == null || assistants.length == 0) {
                    if (type != 0 && type != 1) {
                        curX = y + height;
                    } else if (parent != null && parent.getJalsaLio_Type() != 90) {
                        curX = x;
                    }
                }
                stackFromStart(parent, employees, type, mode, side, gx, gy, curX, curY,
                        distanceX, distanceY);
                break;
            }
            default: {
                layoutChildren(parent, child, employees, type, mode, side, gx, gy, curX,
                        curY, distanceX, distanceY);
                break;
            }
        }
    }

    /**
     * Split the employee nodes of JalsaLio node type 4 by their node type.
     *
     * @return null when the node has no employees, else a list of two arrays
     *         {index0: nodes of other node types, index1: nodes of node type 3};
     *         an entry is null when it would be empty
     */
    public static ArrayList splitEmployees(ISolidObject irregObj) {
        // Only employees whose JalsaLio node type is 4 are returned. Every other employee is
        // dropped. Every entry in the array must be non-null.
        ISolidObject[] children = irregObj.getEmployeeObjects();
        int duty_len = 0;
        if (children != null)
            duty_len = children.length;
        // A node with no employees gives null. A node whose employees all fail the type test still
        // gives a list, but both entries are null.
        if (duty_len == 0)
            return null;
        ArrayList res = new ArrayList();
        ArrayList hidPartners = new ArrayList();
        ArrayList alignOnly = new ArrayList();
        for (int i = 0; i < duty_len; i++) {
            if (children[i].getJalsaLio_NodeType() == 4) {
                if (children[i].getNodeType() == 3) {
                    hidPartners.add(children[i]);
                } else {
                    alignOnly.add(children[i]);
                }
            }
        }
        ISolidObject[] displaced = hidPartners.size() == 0 ? null : new ISolidObject[hidPartners
                .size()];
        if (hidPartners.size() > 0) {
            hidPartners.toArray(displaced);
        }
        ISolidObject[] aligns = alignOnly.size() == 0 ? null : new ISolidObject[alignOnly.size()];
        if (alignOnly.size() > 0) {
            alignOnly.toArray(aligns);
        }
        // The order matters: callers read index 0 as the employees and index 1 as the assistants.
        res.add(aligns);
        res.add(displaced);
        return res;
    }

    /**
     * Lay out the given nodes in a row (types 0 and 1) or a column (types 2 and 3)
     * centered on curX, at curY across, and return the position just past the
     * laid-out subtrees.
     */
    private static float layoutChildren(ISolidObject parent, ISolidObject irreObj, ISolidObject[] objs,
                                        int type, int mode, int side, float gx, float gy,
                                        float curX, float curY, float distanceX, float distanceY) {
        if (objs != null) {
            int spe = parent.getJalsaLio_Type();
            float sumScale, farEdge;
            if (type == 0) { // left to right
                int len = objs.length;
                // left point of center alignment
                sumScale = 0;
                for (int i = 0; i < len; i++) {
                    sumScale += widthFor(parent, objs[i]);
                }
                // The row starts half its total width left of the center. For example, three nodes
                // of scale 1 with gx = 100 and distanceX = 20 span 340, so the row starts at curX
                // - 170.
                curX -= (sumScale * gx + (len - 1) * distanceX) / 2;
                farEdge = 0;
                for (int i = 0; i < len; i++) {
                    layoutNode(parent, objs[i], type, mode, side, curX, curY, gx, gy,
                            distanceX, distanceY);
                    Rectangle2D.Float rect = computeTreeBounds(objs[i], spe);
                    // The next row starts distanceY below the lowest subtree bottom, not below the
                    // lowest node.
                    if ((rect.y + rect.height) > farEdge) {
                        farEdge = rect.y + rect.height;
                    }
                    // The step uses the width that layoutNode actually set, so nodes scaled by
                    // widthFor stay evenly spaced.
                    curX += objs[i].getWidth() + distanceX;
                }
                curY = farEdge + distanceY;
                // Overlaps are separated only after the whole row is placed.
                separateOverlaps(parent, irreObj, objs, type, distanceX);
            } else if (type == 1) { // right to left
                int len = objs.length;
                // right point of center alignment
                sumScale = 0;
                for (int i = 0; i < len; i++) {
                    sumScale += widthFor(parent, objs[i]);
                }
                curX += (sumScale * gx + (len - 1) * distanceX) / 2;
                farEdge = 0;
                for (int i = 0; i < len; i++) {
                    // Going right to left, each node's left edge is the running right edge minus
                    // its scaled width.
                    float childX = curX - gx * widthFor(parent, objs[i]);
                    layoutNode(parent, objs[i], type, mode, side, childX, curY, gx, gy,
                            distanceX, distanceY);
                    Rectangle2D.Float rect = computeTreeBounds(objs[i], spe);
                    if ((rect.y + rect.height) > farEdge) {
                        farEdge = rect.y + rect.height;
                    }
                    curX -= objs[i].getWidth() + distanceX;
                }
                curY = farEdge + distanceY;
                separateOverlaps(parent, irreObj, objs, type, distanceX);
            } else if (type == 2) { // up to down
                int len = objs.length;
                // top point of center alignment
                sumScale = 0;
                for (int i = 0; i < len; i++) {
                    sumScale += heightFor(parent, objs[i]);
                }
                curX -= (sumScale * gx * gy + (len - 1) * distanceY) / 2;
                farEdge = 0;
                for (int i = 0; i < len; i++) {
                    // curY is passed as the x coordinate and curX as the y coordinate, which
                    // undoes the swap made in layoutNode.
                    layoutNode(parent, objs[i], type, mode, side, curY, curX, gx, gy,
                            distanceX, distanceY);
                    Rectangle2D.Float rect = computeTreeBounds(objs[i], spe);
                    if ((rect.x + rect.width) > farEdge) {
                        farEdge = rect.x + rect.width;
                    }
                    curX += objs[i].getHeight() + distanceY;
                }
                // With side 2, the returned position is negated.
                curY = side == 2 ? -(farEdge + distanceX) : farEdge + distanceX;
                separateOverlaps(parent, irreObj, objs, type, distanceY);
            } else if (type == 3) { // down to up
                int len = objs.length;
                // bottom point of center alignment
                sumScale = 0;
                for (int i = 0; i < len; i++) {
                    sumScale += heightFor(parent, objs[i]);
                }
                curX += (sumScale * gx * gy + (len - 1) * distanceY) / 2;
                farEdge = 0;
                for (int i = 0; i < len; i++) {
                    float childY = curX - gx * gy * heightFor(parent, objs[i]);
                    layoutNode(parent, objs[i], type, mode, side, curY, childY, gx, gy,
                            distanceX, distanceY);
                    Rectangle2D.Float rect = computeTreeBounds(objs[i], spe);
                    if ((rect.x + rect.width) > farEdge) {
                        farEdge = rect.x + rect.width;
                    }
                    curX -= objs[i].getHeight() + distanceY;
                }
                curY = side == 2 ? -(farEdge + distanceX) : farEdge + distanceX;
                separateOverlaps(parent, irreObj, objs, type, distanceY);
            }
        }
        // When objs is null or the type is outside 0 to 3, curY is returned unchanged.
        return curY;
    }
}
