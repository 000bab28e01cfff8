package app.layout4;

import app.shape.ShapeObject;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

/**
 * Static helper that places a parent's employees, their first employee and up to two assistants
 * inside the parent's bounds. Positions and sizes come from fixed fractions of a drawing area with
 * a 1 : 0.77 aspect ratio. Every object is measured from the parent's own x/y, so the parent's
 * bounds must already be final when this runs.
 */
public class OrgChartLayout2 {

    // Lays out an org chart in radial form: up to four nodes around the centre, each with one
    // grandchild in a corner, and up to two assistants in the middle.
    public static void layoutRadial(ISolidObject parentObj, IShapeMediator mediator) {
        // In this layout, employees are the level-two nodes around the centre and assistants are
        // the level-one objects in the middle. Only the first four employees are placed and only
        // the first two assistants.
        ISolidObject[] lv2Objs = parentObj.getEmployeeObjects();
        ISolidObject[] lv1Objs = parentObj.getAssistObjects();
        int lv1Len = (lv1Objs == null ? 0 : lv1Objs.length);

        // With no employees there is nothing to arrange. Up to two assistants are collapsed to a
        // zero box, hidden and made unselectable. The final pass below is the only place that
        // makes them visible again.
        if (lv2Objs == null || lv2Objs.length == 0) {
            if (lv1Len > 0) {
                int len1 = Math.min(2, lv1Objs.length);
                for (int i = 0; i < len1; i++) {
                    lv1Objs[i].setBoundsByLayout(0, 0, 0, 0);
                    lv1Objs[i].setHide(1);
                    lv1Objs[i].setDrawSelectFlag(false);
                }
            }

            return;
        }

        // The later code relies on node1 existing. Because of this check, node1 is always placed,
        // so left/top/right/bottom always get at least one real update before the centring shift.
        if (lv2Objs[0] == null) {
            return;
        }

        int lv2Len = lv2Objs.length;
        // This is the maximum number of employee slots. subNodeNums caps the shift and finish
        // loops to the same four, so any extra employees are left exactly as they were.
        int type = 4;

        setLayoutType(lv2Objs, type);
        int subNodeNums = lv2Len > type ? type : lv2Len;
        float parentX = parentObj.getX();
        float parentY = parentObj.getY();
        float parentW = parentObj.getWidth();
        float parentH = parentObj.getHeight();
        IBaseShape shape;
        // This fits a 1 : 0.77 area inside the parent. The height is tried first. If the resulting
        // width overflows, the area is fitted to the width instead and centred vertically.
        // Example: a parent of 1000x700 gives nw ≈ 909.1 and offsetX ≈ 45.5. A parent of 1000x1000
        // first gives nw ≈ 1298.7, which is too wide, so the result is nw = 1000, nh = 770 and
        // offsetY = 115.
        float nh = parentH;
        float nw = (float) (nh / 0.77);
        float offsetX = (parentW - nw) / 2, dx;
        float offsetY = 0, dy;
        if (nw > parentW) {
            nw = parentW;
            nh = (float) (nw * 0.77);
            offsetX = 0;
            offsetY = (parentH - nh) / 2;
        }

        // All sizes are fractions of the fitted area. Two node squares plus the gap take 0.433*2 +
        // 0.02 = 0.906 of nh, which leaves 0.047 nh on each side. The grandchild boxes (0.38 nw by
        // 0.32 nh) sit in the corners, behind the nodes.
        float aW = (float) (nw * 0.115);
        float aH = (float) (nw * 0.1);
        float nodeSize = (float) (nh * 0.433);
        float gap = (float) (nh * 0.02);
        float gcW = (float) (nw * 0.38);
        float gcH = (float) (nh * 0.32);
        float ofY = (float) (nh * 0.025);
        // Both assistants share this centred box. ofY moves the first one up and the second one
        // down by 0.025 nh, so that they stack around the centre.
        float assistX = offsetX + (nw - aW) / 2;
        float assistY = offsetY + (nh - aH) / 2;

        float boxX, boxY, boxW, boxH;
        float newW, newH, newX, newY;
        float dw2, dh2;

        // These accumulate the bounding box of everything placed in this call. That box is used
        // only to compute the centring shift.
        float left = Float.MAX_VALUE, top = Float.MAX_VALUE;
        float right = Float.MIN_VALUE, bottom = Float.MIN_VALUE;
        boolean fromLeftToRight = parentObj.isLayoutFromLeftToRight();
        // Left-to-right puts node1 at top-left, node2 at top-right, node3 at bottom-right and
        // node4 at bottom-left, with rotations of 0, 90, 180 and -90. The else branch fills the
        // ring in the other direction: top-right, top-left, bottom-left, bottom-right. Each
        // grandchild always goes into the corner of its own node's quadrant.
        if (fromLeftToRight) {
            // assist01
            if (lv1Len > 0 && lv1Objs[0] != null) {
                setObjectRotation(lv1Objs[0], 0);
                boxX = parentX + assistX;
                boxY = parentY + assistY - ofY;
                boxW = aW;
                boxH = aH;
                // Each box is scaled by the object's own shape factors and kept centred on its
                // slot. The width and height are then capped at the parent's size, but the
                // position is not re-centred after the cap.
                newW = boxW * getShapeX(lv1Objs[0]);
                newH = boxH * getShapeY(lv1Objs[0]);
                newX = boxX + boxW / 2 - newW / 2;
                newY = boxY + boxH / 2 - newH / 2;
                dw2 = (newW < parentW) ? newW : parentW;
                dh2 = (newH < parentH) ? newH : parentH;
                lv1Objs[0].setBoundsByLayout(newX, newY, dw2, dh2);

                left = Math.min(left, newX);
                right = Math.max(right, newX + dw2);
                top = Math.min(top, newY);
                bottom = Math.max(bottom, newY + dh2);

                shape = lv1Objs[0].getShapeByPointer();
                // The adjust values are written only for shape type 741. In this branch the second
                // one is 180, and in the mirrored branch it is -180. Keep the two branches paired
                // if either one changes.
                if (shape != null && shape.getType() == 741) {
                    shape.setAdj(0, 0);
                    shape.setAdj(1, 180);
                }
            }

            // assist02
            if (lv1Len > 1 && lv1Objs[1] != null) {
                // The two assistants get opposite rotations. The else branch swaps which one gets
                // 180.
                setObjectRotation(lv1Objs[1], 180);
                boxX = parentX + assistX;
                boxY = parentY + assistY + ofY;
                boxW = aW;
                boxH = aH;
                newW = boxW * getShapeX(lv1Objs[1]);
                newH = boxH * getShapeY(lv1Objs[1]);
                newX = boxX + boxW / 2 - newW / 2;
                newY = boxY + boxH / 2 - newH / 2;
                dw2 = newW < parentW ? newW : parentW;
                dh2 = newH < parentH ? newH : parentH;
                lv1Objs[1].setBoundsByLayout(newX, newY, dw2, dh2);

                left = Math.min(left, newX);
                right = Math.max(right, newX + dw2);
                top = Math.min(top, newY);
                bottom = Math.max(bottom, newY + dh2);

                shape = lv1Objs[1].getShapeByPointer();
                if (shape != null && shape.getType() == 741) {
                    shape.setAdj(0, 0);
                    shape.setAdj(1, 180);
                }

            }

            float nodeX = offsetX + (nw - nodeSize * 2 - gap) / 2;
            float nodeY = offsetY + (nh - nodeSize * 2 - gap) / 2;
            // node1
            if (lv2Objs.length > 0 && lv2Objs[0] != null) {
                setObjectRotation(lv2Objs[0], 0);
                ((ShapeObject) lv2Objs[0]).setTextScale(0);

                // Only the first employee of each node is laid out, as that node's single
                // grandchild. Any further grandchildren are not touched.
                ISolidObject[] lv3Objs = lv2Objs[0].getEmployeeObjects();
                if (lv3Objs != null && lv3Objs.length > 0 && lv3Objs[0] != null) {
                    setObjectRotation(lv3Objs[0], 0);
                    ((ShapeObject) lv3Objs[0]).setTextScale(0);

                    boxX = parentX + offsetX;
                    boxY = parentY + offsetY;
                    boxW = gcW;
                    boxH = gcH;
                    newW = boxW * getShapeX(lv3Objs[0]);
                    newH = boxH * getShapeY(lv3Objs[0]);
                    newX = boxX + boxW / 2 - newW / 2;
                    newY = boxY + boxH / 2 - newH / 2;
                    dw2 = newW < parentW ? newW : parentW;
                    dh2 = newH < parentH ? newH : parentH;
                    lv3Objs[0].setBoundsByLayout(newX, newY, dw2, dh2);

                    shape = lv3Objs[0].getShapeByPointer();
                    if (shape != null) {
                        // The text rect is in a 0..21600 space. 15120 is 70% and 16200 is 75%, so
                        // the text stays in the part of the corner box that points away from the
                        // centre. The other corners use 6480 (30%) and 5400 (25%) as mirrored
                        // start values.
                        shape.setCustomizedTextRect(0, 0, 15120, 16200);
                    }

                    left = Math.min(left, newX);
                    right = Math.max(right, newX + dw2);
                    top = Math.min(top, newY);
                    bottom = Math.max(bottom, newY + dh2);
                }

                boxX = parentX + nodeX;
                boxY = parentY + nodeY;
                boxW = nodeSize;
                boxH = nodeSize;
                newW = boxW * getShapeX(lv2Objs[0]);
                newH = boxH * getShapeY(lv2Objs[0]);
                newX = boxX + boxW / 2 - newW / 2;
                newY = boxY + boxH / 2 - newH / 2;
                dw2 = newW < parentW ? newW : parentW;
                dh2 = newH < parentH ? newH : parentH;
                lv2Objs[0].setBoundsByLayout(newX, newY, dw2, dh2);

                left = Math.min(left, newX);
                right = Math.max(right, newX + dw2);
                top = Math.min(top, newY);
                bottom = Math.max(bottom, newY + dh2);
            }

            // node2
            if (lv2Objs.length > 1 && lv2Objs[1] != null) {
                setObjectRotation(lv2Objs[1], 90);
                ((ShapeObject) lv2Objs[1]).setTextScale(-90);

                ISolidObject[] lv3Objs = lv2Objs[1].getEmployeeObjects();
                if (lv3Objs != null && lv3Objs.length > 0 && lv3Objs[0] != null) {
                    setObjectRotation(lv3Objs[0], 0);
                    ((ShapeObject) lv3Objs[0]).setTextScale(0);

                    // This is the top-right corner. The slot's x is the area's right edge minus
                    // the grandchild width.
                    boxX = parentX + offsetX + nw - gcW;
                    boxY = parentY + offsetY;
                    boxW = gcW;
                    boxH = gcH;
                    newW = boxW * getShapeX(lv3Objs[0]);
                    newH = boxH * getShapeY(lv3Objs[0]);
                    newX = boxX + boxW / 2 - newW / 2;
                    newY = boxY + boxH / 2 - newH / 2;
                    dw2 = newW < parentW ? newW : parentW;
                    dh2 = newH < parentH ? newH : parentH;
                    lv3Objs[0].setBoundsByLayout(newX, newY, dw2, dh2);

                    shape = lv3Objs[0].getShapeByPointer();
                    if (shape != null) {
                        shape.setCustomizedTextRect(6480, 0, 21600, 16200);
                    }

                    left = Math.min(left, newX);
                    right = Math.max(right, newX + dw2);
                    top = Math.min(top, newY);
                    bottom = Math.max(bottom, newY + dh2);
                }

                // rotated by 90 degrees, so width and height scales are swapped
                boxX = parentX + nodeX + nodeSize + gap;
                boxY = parentY + nodeY;
                boxW = nodeSize;
                boxH = nodeSize;
                newW = boxW * getShapeY(lv2Objs[1]);
                newH = boxH * getShapeX(lv2Objs[1]);
                newX = boxX + boxW / 2 - newW / 2;
                newY = boxY + boxH / 2 - newH / 2;
                dw2 = newW < parentW ? newW : parentW;
                dh2 = newH < parentH ? newH : parentH;
                lv2Objs[1].setBoundsByLayout(newX, newY, dw2, dh2);

                left = Math.min(left, newX);
                right = Math.max(right, newX + dw2);
                top = Math.min(top, newY);
                bottom = Math.max(bottom, newY + dh2);
            }

            // node3
            if (lv2Objs.length > 2 && lv2Objs[2] != null) {
                setObjectRotation(lv2Objs[2], 180);
                ((ShapeObject) lv2Objs[2]).setTextScale(180);

                ISolidObject[] lv3Objs = lv2Objs[2].getEmployeeObjects();
                if (lv3Objs != null && lv3Objs.length > 0 && lv3Objs[0] != null) {
                    setObjectRotation(lv3Objs[0], 0);
                    ((ShapeObject) lv3Objs[0]).setTextScale(0);

                    boxX = parentX + offsetX + nw - gcW;
                    boxY = parentY + offsetY + nh - gcH;
                    boxW = gcW;
                    boxH = gcH;
                    newW = boxW * getShapeX(lv3Objs[0]);
                    newH = boxH * getShapeY(lv3Objs[0]);
                    newX = boxX + boxW / 2 - newW / 2;
                    newY = boxY + boxH / 2 - newH / 2;
                    dw2 = newW < parentW ? newW : parentW;
                    dh2 = newH < parentH ? newH : parentH;
                    lv3Objs[0].setBoundsByLayout(newX, newY, dw2, dh2);

                    shape = lv3Objs[0].getShapeByPointer();
                    if (shape != null) {
                        shape.setCustomizedTextRect(6480, 5400, 21600, 21600);
                    }

                    left = Math.min(left, newX);
                    right = Math.max(right, newX + dw2);
                    top = Math.min(top, newY);
                    bottom = Math.max(bottom, newY + dh2);
                }

                boxX = parentX + nodeX + nodeSize + gap;
                boxY = parentY + nodeY + nodeSize + gap;
                boxW = nodeSize;
                boxH = nodeSize;
                newW = boxW * getShapeX(lv2Objs[2]);
                newH = boxH * getShapeY(lv2Objs[2]);
                newX = boxX + boxW / 2 - newW / 2;
                newY = boxY + boxH / 2 - newH / 2;
                dw2 = newW < parentW ? newW : parentW;
                dh2 = newH < parentH ? newH : parentH;
                lv2Objs[2].setBoundsByLayout(newX, newY, dw2, dh2);

                left = Math.min(left, newX);
                right = Math.max(right, newX + dw2);
                top = Math.min(top, newY);
                bottom = Math.max(bottom, newY + dh2);
            }

            // node4
            if (lv2Objs.length > 3 && lv2Objs[3] != null) {
                setObjectRotation(lv2Objs[3], -90);
                ((ShapeObject) lv2Objs[3]).setTextScale(90);

                ISolidObject[] lv3Objs = lv2Objs[3].getEmployeeObjects();
                if (lv3Objs != null && lv3Objs.length > 0 && lv3Objs[0] != null) {
                    setObjectRotation(lv3Objs[0], 0);
                    ((ShapeObject) lv3Objs[0]).setTextScale(0);

                    boxX = parentX + offsetX;
                    boxY = parentY + offsetY + nh - gcH;
                    boxW = gcW;
                    boxH = gcH;
                    newW = boxW * getShapeX(lv3Objs[0]);
                    newH = boxH * getShapeY(lv3Objs[0]);
                    newX = boxX + boxW / 2 - newW / 2;
                    newY = boxY + boxH / 2 - newH / 2;
                    dw2 = newW < parentW ? newW : parentW;
                    dh2 = newH < parentH ? newH : parentH;
                    lv3Objs[0].setBoundsByLayout(newX, newY, dw2, dh2);

                    shape = lv3Objs[0].getShapeByPointer();
                    if (shape != null) {
                        shape.setCustomizedTextRect(0, 5400, 15120, 21600);
                    }

                    left = Math.min(left, newX);
                    right = Math.max(right, newX + dw2);
                    top = Math.min(top, newY);
                    bottom = Math.max(bottom, newY + dh2);
                }

                boxX = parentX + nodeX;
                boxY = parentY + nodeY + nodeSize + gap;
                boxW = nodeSize;
                boxH = nodeSize;
                // This node is rotated by -90 degrees, so the width and height scales are swapped,
                // the same as for node2.
                newW = boxW * getShapeY(lv2Objs[3]);
                newH = boxH * getShapeX(lv2Objs[3]);
                newX = boxX + boxW / 2 - newW / 2;
                newY = boxY + boxH / 2 - newH / 2;
                dw2 = newW < parentW ? newW : parentW;
                dh2 = newH < parentH ? newH : parentH;
                lv2Objs[3].setBoundsByLayout(newX, newY, dw2, dh2);

                left = Math.min(left, newX);
                right = Math.max(right, newX + dw2);
                top = Math.min(top, newY);
                bottom = Math.max(bottom, newY + dh2);
            }
        } else {
            // assist01
            if (lv1Len > 0 && lv1Objs[0] != null) {
                // This mirrors the left-to-right branch. Rotations, slots and the sign of the
                // second adjust value are swapped. Any change made to one branch needs the
                // matching change in the other.
                setObjectRotation(lv1Objs[0], 180);
                boxX = parentX + assistX;
                boxY = parentY + assistY - ofY;
                boxW = aW;
                boxH = aH;
                newW = boxW * getShapeX(lv1Objs[0]);
                newH = boxH * getShapeY(lv1Objs[0]);
                newX = boxX + boxW / 2 - newW / 2;
                newY = boxY + boxH / 2 - newH / 2;
                dw2 = (newW < parentW) ? newW : parentW;
                dh2 = (newH < parentH) ? newH : parentH;
                lv1Objs[0].setBoundsByLayout(newX, newY, dw2, dh2);

                left = Math.min(left, newX);
                right = Math.max(right, newX + dw2);
                top = Math.min(top, newY);
                bottom = Math.max(bottom, newY + dh2);

                shape = lv1Objs[0].getShapeByPointer();
                if (shape != null && shape.getType() == 741) {
                    shape.setAdj(0, 0);
                    shape.setAdj(1, -180);
                }
            }

            // assist02
            if (lv1Len > 1 && lv1Objs[1] != null) {
                setObjectRotation(lv1Objs[1], 0);
                boxX = parentX + assistX;
                boxY = parentY + assistY + ofY;
                boxW = aW;
                boxH = aH;
                newW = boxW * getShapeX(lv1Objs[1]);
                newH = boxH * getShapeY(lv1Objs[1]);
                newX = boxX + boxW / 2 - newW / 2;
                newY = boxY + boxH / 2 - newH / 2;
                dw2 = newW < parentW ? newW : parentW;
                dh2 = newH < parentH ? newH : parentH;
                lv1Objs[1].setBoundsByLayout(newX, newY, dw2, dh2);

                left = Math.min(left, newX);
                right = Math.max(right, newX + dw2);
                top = Math.min(top, newY);
                bottom = Math.max(bottom, newY + dh2);

                shape = lv1Objs[1].getShapeByPointer();
                if (shape != null && shape.getType() == 741) {
                    shape.setAdj(0, 0);
                    shape.setAdj(1, -180);
                }
            }

            float nodeX = offsetX + (nw - nodeSize * 2 - gap) / 2;
            float nodeY = offsetY + (nh - nodeSize * 2 - gap) / 2;
            // node1
            if (lv2Objs.length > 0 && lv2Objs[0] != null) {
                setObjectRotation(lv2Objs[0], 90);
                ((ShapeObject) lv2Objs[0]).setTextScale(-90);

                ISolidObject[] lv3Objs = lv2Objs[0].getEmployeeObjects();
                if (lv3Objs != null && lv3Objs.length > 0 && lv3Objs[0] != null) {
                    setObjectRotation(lv3Objs[0], 0);
                    ((ShapeObject) lv3Objs[0]).setTextScale(0);

                    boxX = parentX + offsetX + nw - gcW;
                    boxY = parentY + offsetY;
                    boxW = gcW;
                    boxH = gcH;
                    newW = boxW * getShapeX(lv3Objs[0]);
                    newH = boxH * getShapeY(lv3Objs[0]);
                    newX = boxX + boxW / 2 - newW / 2;
                    newY = boxY + boxH / 2 - newH / 2;
                    dw2 = newW < parentW ? newW : parentW;
                    dh2 = newH < parentH ? newH : parentH;
                    lv3Objs[0].setBoundsByLayout(newX, newY, dw2, dh2);

                    shape = lv3Objs[0].getShapeByPointer();
                    if (shape != null) {
                        shape.setCustomizedTextRect(6480, 0, 21600, 16200);
                    }

                    left = Math.min(left, newX);
                    right = Math.max(right, newX + dw2);
                    top = Math.min(top, newY);
                    bottom = Math.max(bottom, newY + dh2);
                }

                boxX = parentX + nodeX + nodeSize + gap;
                boxY = parentY + nodeY;
                boxW = nodeSize;
                boxH = nodeSize;
                // This node is rotated by 90 degrees, so the width and height scales are swapped.
                newW = boxW * getShapeY(lv2Objs[0]);
                newH = boxH * getShapeX(lv2Objs[0]);
                newX = boxX + boxW / 2 - newW / 2;
                newY = boxY + boxH / 2 - newH / 2;
                dw2 = newW < parentW ? newW : parentW;
                dh2 = newH < parentH ? newH : parentH;
                lv2Objs[0].setBoundsByLayout(newX, newY, dw2, dh2);

                left = Math.min(left, newX);
                right = Math.max(right, newX + dw2);
                top = Math.min(top, newY);
                bottom = Math.max(bottom, newY + dh2);
            }

            // node2
            if (lv2Objs.length > 1 && lv2Objs[1] != null) {
                setObjectRotation(lv2Objs[1], 0);
                ((ShapeObject) lv2Objs[1]).setTextScale(0);

                ISolidObject[] lv3Objs = lv2Objs[1].getEmployeeObjects();
                if (lv3Objs != null && lv3Objs.length > 0 && lv3Objs[0] != null) {
                    setObjectRotation(lv3Objs[0], 0);
                    ((ShapeObject) lv3Objs[0]).setTextScale(0);

                    boxX = parentX + offsetX;
                    boxY = parentY + offsetY;
                    boxW = gcW;
                    boxH = gcH;
                    newW = boxW * getShapeX(lv3Objs[0]);
                    newH = boxH * getShapeY(lv3Objs[0]);
                    newX = boxX + boxW / 2 - newW / 2;
                    newY = boxY + boxH / 2 - newH / 2;
                    dw2 = newW < parentW ? newW : parentW;
                    dh2 = newH < parentH ? newH : parentH;
                    lv3Objs[0].setBoundsByLayout(newX, newY, dw2, dh2);

                    shape = lv3Objs[0].getShapeByPointer();
                    if (shape != null) {
                        shape.setCustomizedTextRect(0, 0, 15120, 16200);
                    }

                    left = Math.min(left, newX);
                    right = Math.max(right, newX + dw2);
                    top = Math.min(top, newY);
                    bottom = Math.max(bottom, newY + dh2);
                }

                boxX = parentX + nodeX;
                boxY = parentY + nodeY;
                boxW = nodeSize;
                boxH = nodeSize;
                newW = boxW * getShapeX(lv2Objs[1]);
                newH = boxH * getShapeY(lv2Objs[1]);
                newX = boxX + boxW / 2 - newW / 2;
                newY = boxY + boxH / 2 - newH / 2;
                dw2 = newW < parentW ? newW : parentW;
                dh2 = newH < parentH ? newH : parentH;
                lv2Objs[1].setBoundsByLayout(newX, newY, dw2, dh2);

                left = Math.min(left, newX);
                right = Math.max(right, newX + dw2);
                top = Math.min(top, newY);
                bottom = Math.max(bottom, newY + dh2);
            }

            // node3
            if (lv2Objs.length > 2 && lv2Objs[2] != null) {
                setObjectRotation(lv2Objs[2], -90);
                ((ShapeObject) lv2Objs[2]).setTextScale(90);

                ISolidObject[] lv3Objs = lv2Objs[2].getEmployeeObjects();
                if (lv3Objs != null && lv3Objs.length > 0 && lv3Objs[0] != null) {
                    setObjectRotation(lv3Objs[0], 0);
                    ((ShapeObject) lv3Objs[0]).setTextScale(0);

                    boxX = parentX + offsetX;
                    boxY = parentY + offsetY + nh - gcH;
                    boxW = gcW;
                    boxH = gcH;
                    newW = boxW * getShapeX(lv3Objs[0]);
                    newH = boxH * getShapeY(lv3Objs[0]);
                    newX = boxX + boxW / 2 - newW / 2;
                    newY = boxY + boxH / 2 - newH / 2;
                    dw2 = newW < parentW ? newW : parentW;
                    dh2 = newH < parentH ? newH : parentH;
                    lv3Objs[0].setBoundsByLayout(newX, newY, dw2, dh2);

                    shape = lv3Objs[0].getShapeByPointer();
                    if (shape != null) {
                        shape.setCustomizedTextRect(0, 5400, 15120, 21600);
                    }

                    left = Math.min(left, newX);
                    right = Math.max(right, newX + dw2);
                    top = Math.min(top, newY);
                    bottom = Math.max(bottom, newY + dh2);
                }

                boxX = parentX + nodeX;
                boxY = parentY + nodeY + nodeSize + gap;
                boxW = nodeSize;
                boxH = nodeSize;
                // This node is rotated by -90 degrees, so the width and height scales are swapped.
                newW = boxW * getShapeY(lv2Objs[2]);
                newH = boxH * getShapeX(lv2Objs[2]);
                newX = boxX + boxW / 2 - newW / 2;
                newY = boxY + boxH / 2 - newH / 2;
                dw2 = newW < parentW ? newW : parentW;
                dh2 = newH < parentH ? newH : parentH;
                lv2Objs[2].setBoundsByLayout(newX, newY, dw2, dh2);

                left = Math.min(left, newX);
                right = Math.max(right, newX + dw2);
                top = Math.min(top, newY);
                bottom = Math.max(bottom, newY + dh2);
            }

            // node4
            if (lv2Objs.length > 3 && lv2Objs[3] != null) {
                setObjectRotation(lv2Objs[3], 180);
                ((ShapeObject) lv2Objs[3]).setTextScale(180);

                ISolidObject[] lv3Objs = lv2Objs[3].getEmployeeObjects();
                if (lv3Objs != null && lv3Objs.length > 0 && lv3Objs[0] != null) {
                    setObjectRotation(lv3Objs[0], 0);
                    ((ShapeObject) lv3Objs[0]).setTextScale(0);

                    boxX = parentX + offsetX + nw - gcW;
                    boxY = parentY + offsetY + nh - gcH;
                    boxW = gcW;
                    boxH = gcH;
                    newW = boxW * getShapeX(lv3Objs[0]);
                    newH = boxH * getShapeY(lv3Objs[0]);
                    newX = boxX + boxW / 2 - newW / 2;
                    newY = boxY + boxH / 2 - newH / 2;
                    dw2 = newW < parentW ? newW : parentW;
                    dh2 = newH < parentH ? newH : parentH;
                    lv3Objs[0].setBoundsByLayout(newX, newY, dw2, dh2);

                    shape = lv3Objs[0].getShapeByPointer();
                    if (shape != null) {
                        shape.setCustomizedTextRect(6480, 5400, 21600, 21600);
                    }

                    left = Math.min(left, newX);
                    right = Math.max(right, newX + dw2);
                    top = Math.min(top, newY);
                    bottom = Math.max(bottom, newY + dh2);
                }

                boxX = parentX + nodeX + nodeSize + gap;
                boxY = parentY + nodeY + nodeSize + gap;
                boxW = nodeSize;
                boxH = nodeSize;
                newW = boxW * getShapeX(lv2Objs[3]);
                newH = boxH * getShapeY(lv2Objs[3]);
                newX = boxX + boxW / 2 - newW / 2;
                newY = boxY + boxH / 2 - newH / 2;
                dw2 = newW < parentW ? newW : parentW;
                dh2 = newH < parentH ? newH : parentH;
                lv2Objs[3].setBoundsByLayout(newX, newY, dw2, dh2);

                left = Math.min(left, newX);
                right = Math.max(right, newX + dw2);
                top = Math.min(top, newY);
                bottom = Math.max(bottom, newY + dh2);
            }

        }

        // shift everything so that the bounding box is centred in the parent
        dx = parentX + parentW / 2 - (left + right) / 2;
        // The shift moves the midpoint of the placed objects onto the parent's centre. Example:
        // with left = 100, right = 500 and a parent centre at x = 350, dx = 50. Each object's
        // current bounds are read back and offset, so this has to run after every
        // setBoundsByLayout above.
        dy = parentY + parentH / 2 - (top + bottom) / 2;
        if (dx != 0 || dy != 0) {
            // asist01
            if (lv1Objs != null && lv1Objs.length > 0 && lv1Objs[0] != null) {
                float objW = lv1Objs[0].getWidth();
                float objH = lv1Objs[0].getHeight();
                float objX = lv1Objs[0].getX();
                float objY = lv1Objs[0].getY();
                lv1Objs[0].setBoundsByLayout(objX + dx, objY + dy, objW, objH);

            }
            // asist02
            if (lv1Objs != null && lv1Objs.length > 1 && lv1Objs[1] != null) {
                float objW = lv1Objs[1].getWidth();
                float objH = lv1Objs[1].getHeight();
                float objX = lv1Objs[1].getX();
                float objY = lv1Objs[1].getY();
                lv1Objs[1].setBoundsByLayout(objX + dx, objY + dy, objW, objH);
            }

            // This shifts the same set as was placed, meaning the first four nodes and each one's
            // first grandchild. An object moved here but not included in the box above would be
            // shifted incorrectly.
            for (int i = 0; i < subNodeNums; i++) {
                if (lv2Objs[i] != null) {
                    ISolidObject[] gcObjs = lv2Objs[i].getEmployeeObjects();
                    if (gcObjs != null && gcObjs.length > 0 && gcObjs[0] != null) {
                        float objW = gcObjs[0].getWidth();
                        float objH = gcObjs[0].getHeight();
                        float objX = gcObjs[0].getX();
                        float objY = gcObjs[0].getY();
                        gcObjs[0].setBoundsByLayout(objX + dx, objY + dy, objW, objH);
                    }

                    float objW = lv2Objs[i].getWidth();
                    float objH = lv2Objs[i].getHeight();
                    float objX = lv2Objs[i].getX();
                    float objY = lv2Objs[i].getY();
                    lv2Objs[i].setBoundsByLayout(objX + dx, objY + dy, objW, objH);

                }
            }
        }

        // 最终调整
        if (lv1Objs != null && lv1Objs.length > 0 && lv1Objs[0] != null) {
            layoutObjectBounds(lv1Objs[0], parentX, parentY, parentW, parentH, false);
            lv1Objs[0].setHide(0);
            lv1Objs[0].setDrawSelectFlag(true);
        }

        if (lv1Objs != null && lv1Objs.length > 1 && lv1Objs[1] != null) {
            layoutObjectBounds(lv1Objs[1], parentX, parentY, parentW, parentH, false);
            lv1Objs[1].setHide(0);
            lv1Objs[1].setDrawSelectFlag(true);
        }

        for (int i = 0; i < subNodeNums; i++) {
            if (lv2Objs[i] != null) {
                ISolidObject[] lv3Objs = lv2Objs[i].getEmployeeObjects();
                if (lv3Objs != null && lv3Objs.length > 0 && lv3Objs[0] != null) {
                    layoutObjectBounds(lv3Objs[0], parentX, parentY, parentW, parentH, false);
                    lv3Objs[0].resetContentSize(mediator);
                    lv3Objs[0].setHide(0);
                    lv3Objs[0].setDrawSelectFlag(true);
                }
                layoutObjectBounds(lv2Objs[i], parentX, parentY, parentW, parentH, false);
                lv2Objs[i].resetContentSize(mediator);
                lv2Objs[i].setHide(0);
                lv2Objs[i].setDrawSelectFlag(true);
            }
        }
    }


}
