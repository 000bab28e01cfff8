package app.layout4;

import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import app.shape.ShapeObject;

/**
 * Static ring layouts for a parent's direct children; each child's first own child, when present,
 * is the arc connector drawn from that node to the next one round the ring.
 */
public class OrgChartLayout2 {

    /**
     * Places the child nodes on a ring and bends each arc connector between neighbouring nodes,
     * shortening the arc and giving it an arrow head in the layout direction.
     */
    public static void layoutCurvedConnectors( ISolidObject parent, IShapeMediator mediator) {
        ISolidObject[] allEmployees = parent.getEmployeeObjects();
        // A null or empty child array leaves everything untouched, and so does a null first child,
        // because later steps read sizes and ratios from child 0.
        if (allEmployees != null && allEmployees.length != 0) {
            if (allEmployees[0] == null) {
                return;
            }

            int number = allEmployees.length;
            float startX = (float) parent.getX();
            float startY = (float) parent.getY();
            float size = (float) parent.getWidth();
            float childHeight = (float) parent.getHeight();
            boolean IsLayoutFromLeftToRight_theory = parent.isLayoutFromLeftToRight();
            float angle = IsLayoutFromLeftToRight_theory ? -90.0F : 90.0F;
            // With more than two nodes the start angle is 0 whatever the direction; the ±90 start
            // applies only when there are one or two nodes.
            if (number > 2) {
                angle = 0.0F;
            }

            float sweepAngle = IsLayoutFromLeftToRight_theory ? 360.0F : -360.0F;
            float[][] linesXY = new float[number][4];
            float superNodeLineRadius = 0.0F;
            float superHeight_center_w = 0.0F;
            float superR = 0.0F;
            if (number == 2) {
                // Two nodes get a hand-made layout. The base size is the parent height over 1.35,
                // capped so that 2.1 of it fits the width; e.g. height 135 and width 200 give 100,
                // but width 150 caps it to about 71.4.
                superHeight_center_w = childHeight / 1.35F;
                if (size - superHeight_center_w * 2.1F < 0.0F) {
                    superHeight_center_w = size / 2.1F;
                }

                superR = 0.65F * superHeight_center_w;
                float basePosX_center_w = startX + size / 2.0F;
                float basePosY_center_w = startY + childHeight / 2.0F;
                superNodeLineRadius = 0.55F * superHeight_center_w;

                for (int i = 0; i < number; ++i) {
                    // Left to right puts node 0 at 180° and node 1 at 0°; the other direction
                    // swaps them, so the two nodes always sit on opposite sides of the centre.
                    float childShapeAngle = IsLayoutFromLeftToRight_theory ? 180.0F * (1.0F - (float) i) : 180.0F * (float) i;

                    // The ratios and shape scales always come from node 0, so both nodes get the
                    // same size and radial offset even if node 1 differs.
                    float ratioHeight = getHeightRatio(allEmployees[0]);
                    float ratioWidth = getWidthRatio(allEmployees[0]);
                    float positionAngle = ratioWidth / 5.0F * 180.0F;
                    float posx_center = (float) ((double) basePosX_center_w + superNodeLineRadius * ratioHeight * Math.cos((childShapeAngle + positionAngle) / 180.0F * 3.141592653589793));
                    float posy_center = (float) ((double) basePosY_center_w + superNodeLineRadius * ratioHeight * Math.sin((childShapeAngle + positionAngle) / 180.0F * 3.141592653589793));
                    float tmpWidth = (float) superHeight_center_w * getShapeX(allEmployees[0]);
                    float tmpHeight = (float) superR * getShapeY(allEmployees[0]);
                    // Node size is clamped to the parent width and height so a large shape scale
                    // cannot push a node past the parent's bounds.
                    float childWidth = tmpWidth < size ? tmpWidth : size;
                    float childShapeHeight = tmpHeight < childHeight ? tmpHeight : childHeight;
                    // Earlier lines read ratios from node 0 only, so a null node 1 is just skipped
                    // here; the end-point code below still reads node 1 without a check.
                    if (allEmployees[i] != null) {
                        allEmployees[i].setBoundsByLayout(posx_center - childWidth / 2.0F, posy_center - childShapeHeight / 2.0F, childWidth, childShapeHeight);
                    }
                }

                // connector end points: [startX, startY, endX, endY] for each node
                if (IsLayoutFromLeftToRight_theory) {
                    // Each row is [start x, start y, end x, end y]. Node 0's line runs bottom to
                    // top at 60% of its width and node 1's top to bottom at 40%; the other
                    // direction uses the mirrored fractions, so the connectors meet at matching
                    // sides.
                    linesXY[0][0] = allEmployees[0].getX() + 0.6F * allEmployees[0].getWidth();
                    linesXY[0][1] = allEmployees[0].getY() + allEmployees[0].getHeight();
                    linesXY[0][2] = allEmployees[0].getX() + 0.6F * allEmployees[0].getWidth();
                    linesXY[0][3] = allEmployees[0].getY();
                    linesXY[1][0] = allEmployees[1].getX() + 0.4F * allEmployees[1].getWidth();
                    linesXY[1][1] = allEmployees[1].getY();
                    linesXY[1][2] = allEmployees[1].getX() + 0.4F * allEmployees[1].getWidth();
                    linesXY[1][3] = allEmployees[1].getY() + allEmployees[1].getHeight();
                } else {
                    linesXY[0][0] = allEmployees[0].getX() + 0.4F * allEmployees[0].getWidth();
                    linesXY[0][1] = allEmployees[0].getY() + allEmployees[0].getHeight();
                    linesXY[0][2] = allEmployees[0].getX() + 0.4F * allEmployees[0].getWidth();
                    linesXY[0][3] = allEmployees[0].getY();
                    linesXY[1][0] = allEmployees[1].getX() + 0.6F * allEmployees[1].getWidth();
                    linesXY[1][1] = allEmployees[1].getY();
                    linesXY[1][2] = allEmployees[1].getX() + 0.6F * allEmployees[1].getWidth();
                    linesXY[1][3] = allEmployees[1].getY() + allEmployees[1].getHeight();
                }
            } else {
                // Three or more nodes are placed by layoutRing, which also fills linesXY and
                // returns the radius the arcs should follow.
                superNodeLineRadius = layoutRing(parent, angle, sweepAngle, 1.5F, allEmployees, 1.6F, number > 3, linesXY);
            }

            float superNodeLineRadius_rt = superNodeLineRadius * superNodeLineRadius;
            float[] lineA_L_xyH = new float[2];
            float[] childShapeXY = new float[2];
            float[] lineA_center_xy = new float[2];
            float[] lineA_c_xy = new float[2];
            float[] lineA_A_xy = new float[2];
            float lineA_length;
            float lineA_angle;
            float regionW;
            // A lone node has no neighbour to connect to, so its connector is shrunk to zero size,
            // hidden and made unselectable instead of being drawn as a closed loop.
            if (number == 1) {
                ISolidObject[] child = allEmployees[0].getEmployeeObjects();
                if (child != null && child.length > 0 && child[0] != null) {
                    child[0].setBoundsByLayout(0.0F, 0.0F, 0.0F, 0.0F);
                    child[0].setHide(1);
                    child[0].setDrawSelectFlag(false);
                }

                setObjectRotation(allEmployees[0], 0.0F);
                ((ShapeObject) allEmployees[0]).setTextScale(0.0F);
                allEmployees[0].setHide(0);
                allEmployees[0].setDrawSelectFlag(true);
                allEmployees[0].resetContentSize(mediator);
            } else {
                for (int i = 0; i < number; ++i) {

                    if (allEmployees[i] != null) {
                        ISolidObject[] child = allEmployees[i].getEmployeeObjects();
                        if (child != null && child.length > 0 && child[0] != null) {
                            lineA_c_xy[0] = linesXY[i][2];
                            lineA_c_xy[1] = linesXY[i][3];
                            // The last node wraps round to node 0, closing the ring.
                            lineA_A_xy[0] = i < number - 1 ? linesXY[i + 1][0] : linesXY[0][0];
                            lineA_A_xy[1] = i < number - 1 ? linesXY[i + 1][1] : linesXY[0][1];
                            lineA_L_xyH[0] = lineA_A_xy[0] - lineA_c_xy[0];
                            lineA_L_xyH[1] = lineA_A_xy[1] - lineA_c_xy[1];
                            lineA_center_xy[0] = (lineA_A_xy[0] + lineA_c_xy[0]) / 2.0F;
                            lineA_center_xy[1] = (lineA_A_xy[1] + lineA_c_xy[1]) / 2.0F;
                            // squared half distance between the two connector ends
                            float halfLengthSquared = (lineA_c_xy[0] - lineA_center_xy[0]) * (lineA_c_xy[0] - lineA_center_xy[0]) + (lineA_c_xy[1] - lineA_center_xy[1]) * (lineA_c_xy[1] - lineA_center_xy[1]);
                            // When the half-chord is at least the ring radius, an arc of that
                            // radius cannot span the gap; the arc is then centred on the chord
                            // midpoint with the half-chord as radius, which gives a half circle.
                            if (halfLengthSquared >= superNodeLineRadius_rt) {
                                childShapeXY[0] = lineA_center_xy[0];
                                childShapeXY[1] = lineA_center_xy[1];
                                lineA_length = (float) Math.sqrt((double) halfLengthSquared);
                            } else {
                                // move the arc centre off the chord so that the arc keeps the ring radius
                                lineA_length = superNodeLineRadius;
                                // Distance from the chord midpoint to the centre of a circle of
                                // the ring radius through both ends: sqrt(r² − h²). E.g. r = 5 and
                                // half-chord 3 give 4.
                                float lineA_c_m = (float) Math.sqrt((double) (superNodeLineRadius_rt - halfLengthSquared));
                                // distance() is used here as a direction in degrees, not a length;
                                // its result goes straight into sin and cos after conversion to
                                // radians.
                                lineA_angle = (float) distance((double) lineA_c_xy[0], (double) lineA_c_xy[1], (double) lineA_A_xy[0], (double) lineA_A_xy[1]);
                                // The offset is taken perpendicular to the chord, to one side or
                                // the other depending on direction, so the arc bulges outward from
                                // the ring in the layout direction.
                                if (IsLayoutFromLeftToRight_theory) {
                                    childShapeXY[0] = lineA_center_xy[0] - lineA_c_m * (float) Math.sin((double) lineA_angle * 3.141592653589793D / 180.0D);
                                    childShapeXY[1] = lineA_center_xy[1] + lineA_c_m * (float) Math.cos((double) lineA_angle * 3.141592653589793D / 180.0D);
                                } else {
                                    childShapeXY[0] = lineA_center_xy[0] + lineA_c_m * (float) Math.sin((double) lineA_angle * 3.141592653589793D / 180.0D);
                                    childShapeXY[1] = lineA_center_xy[1] - lineA_c_m * (float) Math.cos((double) lineA_angle * 3.141592653589793D / 180.0D);
                                }
                            }

                            regionW = lineA_length * 2.0F;
                            // The connector's bounds are the square around its circle, so its arc
                            // geometry refers to that centre and radius.
                            child[0].setBoundsByLayout(childShapeXY[0] - lineA_length, childShapeXY[1] - lineA_length, regionW, regionW);
                            IBaseShape shape = child[0].getShapeByPointer();
                            int sumAdj;
                            int delta;
                            int adj2;
                            int adj3;
                            if (shape != null) {
                                if (IsLayoutFromLeftToRight_theory) {
                                    // adj 0 is the start angle and adj 1 the sweep, both in whole
                                    // degrees measured from the circle centre toward each
                                    // connector end. The sweep is wrapped into 0..359 when
                                    // negative; e.g. start 300 and raw sweep −20 give 340.
                                    adj2 = 360 - (int) distance((double) childShapeXY[0], (double) childShapeXY[1], (double) lineA_A_xy[0], (double) lineA_A_xy[1]);
                                    adj3 = 360 - (int) distance((double) childShapeXY[0], (double) childShapeXY[1], (double) lineA_c_xy[0], (double) lineA_c_xy[1]) - adj2;
                                    sumAdj = adj3 < 0 ? adj3 + 360 : adj3;
                                    // trim a fifth of the sweep at the start of the arc
                                    delta = sumAdj / 5;
                                    shape.setAdj(0, adj2 + delta);
                                    shape.setAdj(1, sumAdj - delta * 2);
                                    // The arrow sits at the begin end for left to right and at the
                                    // end for the other direction, so it always points along the
                                    // layout direction.
                                    shape.setEndArrowStyle(0);
                                    shape.setBeginArrowStyle(2);
                                    shape.setBeginArrowSize(7);
                                } else {
                                    // For the other direction the roles of the two ends are
                                    // swapped, so the sweep still runs from one node to the next.
                                    adj2 = 360 - (int) distance((double) childShapeXY[0], (double) childShapeXY[1], (double) lineA_c_xy[0], (double) lineA_c_xy[1]);
                                    adj3 = 360 - (int) distance((double) childShapeXY[0], (double) childShapeXY[1], (double) lineA_A_xy[0], (double) lineA_A_xy[1]) - adj2;
                                    sumAdj = adj3 < 0 ? adj3 + 360 : adj3;
                                    delta = sumAdj / 5;
                                    shape.setAdj(0, adj2 + delta);
                                    shape.setAdj(1, sumAdj - delta * 2);
                                    shape.setBeginArrowStyle(0);
                                    shape.setEndArrowStyle(2);
                                    shape.setEndArrowSize(7);
                                }
                            }

                            // Rotation is reset and the connector shown after its bounds are set,
                            // so it draws at the new place and unrotated.
                            setObjectRotation(child[0], 0.0F);
                            child[0].setHide(0);
                            child[0].setDrawSelectFlag(true);
                        }

                        setObjectRotation(allEmployees[i], 0.0F);
                        ((ShapeObject) allEmployees[i]).setTextScale(0.0F);
                        allEmployees[i].setHide(0);
                        allEmployees[i].setDrawSelectFlag(true);
                        // Content size is recomputed last, after the bounds, rotation and text
                        // scale are final.
                        allEmployees[i].resetContentSize(mediator);
                    }
                }
            }

        }
    }

    /**
     * Places the child nodes on a ring and fits each arc connector exactly between neighbouring nodes.
     */
    public static void layoutConnectors(ISolidObject parent, IShapeMediator mediator) {
        // Same layout as layoutCurvedConnectors, but the connector's start angle and sweep are
        // used in full, with no trimming and no arrow heads set.
        ISolidObject[] allEmployees = parent.getEmployeeObjects();
        if (allEmployees != null && allEmployees.length != 0) {
            if (allEmployees[0] == null) {
                return;
            }

            int number = allEmployees.length;
            float startX = (float) parent.getX();
            float startY = (float) parent.getY();
            float size = (float) parent.getWidth();
            float childHeight = (float) parent.getHeight();
            boolean IsLayoutFromLeftToRight_theory = parent.isLayoutFromLeftToRight();
            float angle = IsLayoutFromLeftToRight_theory ? -90.0F : 90.0F;
            if (number > 2) {
                angle = 0.0F;
            }

            float sweepAngle = IsLayoutFromLeftToRight_theory ? 360.0F : -360.0F;
            float[][] linesXY = new float[number][4];
            float superNodeLineRadius = 0.0F;
            float superHeight_center_w = 0.0F;
            float superR = 0.0F;
            if (number == 2) {
                superHeight_center_w = childHeight / 1.35F;
                if (size - superHeight_center_w * 2.1F < 0.0F) {
                    superHeight_center_w = size / 2.1F;
                }

                superR = 0.65F * superHeight_center_w;
                float basePosX_center_w = startX + size / 2.0F;
                float basePosY_center_w = startY + childHeight / 2.0F;
                superNodeLineRadius = 0.55F * superHeight_center_w;

                for (int i = 0; i < number; ++i) {
                    float childShapeAngle = IsLayoutFromLeftToRight_theory ? 180.0F * (1.0F - (float) i) : 180.0F * (float) i;

                    float ratioHeight = getHeightRatio(allEmployees[0]);
                    float ratioWidth = getWidthRatio(allEmployees[0]);
                    float positionAngle = ratioWidth / 5.0F * 180.0F;
                    float posx_center = (float) ((double) basePosX_center_w + superNodeLineRadius * ratioHeight * Math.cos((childShapeAngle + positionAngle) / 180.0F * 3.141592653589793));
                    float posy_center = (float) ((double) basePosY_center_w + superNodeLineRadius * ratioHeight * Math.sin((childShapeAngle + positionAngle) / 180.0F * 3.141592653589793));
                    float tmpWidth = (float) superHeight_center_w * getShapeX(allEmployees[0]);
                    float tmpHeight = (float) superR * getShapeY(allEmployees[0]);
                    float childWidth = tmpWidth < size ? tmpWidth : size;
                    float childShapeHeight = tmpHeight < childHeight ? tmpHeight : childHeight;
                    if (allEmployees[i] != null) {
                        allEmployees[i].setBoundsByLayout(posx_center - childWidth / 2.0F, posy_center - childShapeHeight / 2.0F, childWidth, childShapeHeight);
                    }
                }

                // connector end points: [startX, startY, endX, endY] for each node
                if (IsLayoutFromLeftToRight_theory) {
                    linesXY[0][0] = allEmployees[0].getX() + 0.6F * allEmployees[0].getWidth();
                    linesXY[0][1] = allEmployees[0].getY() + allEmployees[0].getHeight();
                    linesXY[0][2] = allEmployees[0].getX() + 0.6F * allEmployees[0].getWidth();
                    linesXY[0][3] = allEmployees[0].getY();
                    linesXY[1][0] = allEmployees[1].getX() + 0.4F * allEmployees[1].getWidth();
                    linesXY[1][1] = allEmployees[1].getY();
                    linesXY[1][2] = allEmployees[1].getX() + 0.4F * allEmployees[1].getWidth();
                    linesXY[1][3] = allEmployees[1].getY() + allEmployees[1].getHeight();
                } else {
                    linesXY[0][0] = allEmployees[0].getX() + 0.4F * allEmployees[0].getWidth();
                    linesXY[0][1] = allEmployees[0].getY() + allEmployees[0].getHeight();
                    linesXY[0][2] = allEmployees[0].getX() + 0.4F * allEmployees[0].getWidth();
                    linesXY[0][3] = allEmployees[0].getY();
                    linesXY[1][0] = allEmployees[1].getX() + 0.6F * allEmployees[1].getWidth();
                    linesXY[1][1] = allEmployees[1].getY();
                    linesXY[1][2] = allEmployees[1].getX() + 0.6F * allEmployees[1].getWidth();
                    linesXY[1][3] = allEmployees[1].getY() + allEmployees[1].getHeight();
                }
            } else {
                superNodeLineRadius = layoutRing(parent, angle, sweepAngle, 1.5F, allEmployees, 1.6F, number > 3, linesXY);
            }

            float superNodeLineRadius_rt = superNodeLineRadius * superNodeLineRadius;
            float[] lineA_L_xyH = new float[2];
            float[] childShapeXY = new float[2];
            float[] lineA_center_xy = new float[2];
            float[] lineA_c_xy = new float[2];
            float[] lineA_A_xy = new float[2];
            float lineA_length;
            float lineA_angle;
            float regionW;
            if (number == 1) {
                ISolidObject[] child = allEmployees[0].getEmployeeObjects();
                if (child != null && child.length > 0 && child[0] != null) {
                    child[0].setBoundsByLayout(0.0F, 0.0F, 0.0F, 0.0F);
                    child[0].setHide(1);
                    child[0].setDrawSelectFlag(false);
                }

                setObjectRotation(allEmployees[0], 0.0F);
                ((ShapeObject) allEmployees[0]).setTextScale(0.0F);
                allEmployees[0].setHide(0);
                allEmployees[0].setDrawSelectFlag(true);
                allEmployees[0].resetContentSize(mediator);
            } else {
                for (int i = 0; i < number; ++i) {

                    if (allEmployees[i] != null) {
                        ISolidObject[] child = allEmployees[i].getEmployeeObjects();
                        if (child != null && child.length > 0 && child[0] != null) {
                            lineA_c_xy[0] = linesXY[i][2];
                            lineA_c_xy[1] = linesXY[i][3];
                            lineA_A_xy[0] = i < number - 1 ? linesXY[i + 1][0] : linesXY[0][0];
                            lineA_A_xy[1] = i < number - 1 ? linesXY[i + 1][1] : linesXY[0][1];
                            lineA_L_xyH[0] = lineA_A_xy[0] - lineA_c_xy[0];
                            lineA_L_xyH[1] = lineA_A_xy[1] - lineA_c_xy[1];
                            lineA_center_xy[0] = (lineA_A_xy[0] + lineA_c_xy[0]) / 2.0F;
                            lineA_center_xy[1] = (lineA_A_xy[1] + lineA_c_xy[1]) / 2.0F;
                            // squared half distance between the two connector ends
                            float halfLengthSquared = (lineA_c_xy[0] - lineA_center_xy[0]) * (lineA_c_xy[0] - lineA_center_xy[0]) + (lineA_c_xy[1] - lineA_center_xy[1]) * (lineA_c_xy[1] - lineA_center_xy[1]);
                            if (halfLengthSquared >= superNodeLineRadius_rt) {
                                childShapeXY[0] = lineA_center_xy[0];
                                childShapeXY[1] = lineA_center_xy[1];
                                lineA_length = (float) Math.sqrt((double) halfLengthSquared);
                            } else {
                                // move the arc centre off the chord so that the arc keeps the ring radius
                                lineA_length = superNodeLineRadius;
                                float lineA_c_m = (float) Math.sqrt((double) (superNodeLineRadius_rt - halfLengthSquared));
                                lineA_angle = (float) distance((double) lineA_c_xy[0], (double) lineA_c_xy[1], (double) lineA_A_xy[0], (double) lineA_A_xy[1]);
                                if (IsLayoutFromLeftToRight_theory) {
                                    childShapeXY[0] = lineA_center_xy[0] - lineA_c_m * (float) Math.sin((double) lineA_angle * 3.141592653589793D / 180.0D);
                                    childShapeXY[1] = lineA_center_xy[1] + lineA_c_m * (float) Math.cos((double) lineA_angle * 3.141592653589793D / 180.0D);
                                } else {
                                    childShapeXY[0] = lineA_center_xy[0] + lineA_c_m * (float) Math.sin((double) lineA_angle * 3.141592653589793D / 180.0D);
                                    childShapeXY[1] = lineA_center_xy[1] - lineA_c_m * (float) Math.cos((double) lineA_angle * 3.141592653589793D / 180.0D);
                                }
                            }

                            regionW = lineA_length * 2.0F;
                            child[0].setBoundsByLayout(childShapeXY[0] - lineA_length, childShapeXY[1] - lineA_length, regionW, regionW);
                            IBaseShape shape = child[0].getShapeByPointer();
                            int sumAdj;
                            int adj2;
                            int adj3;
                            if (shape != null) {
                                if (IsLayoutFromLeftToRight_theory) {
                                    adj2 = 360 - (int) distance((double) childShapeXY[0], (double) childShapeXY[1], (double) lineA_A_xy[0], (double) lineA_A_xy[1]);
                                    adj3 = 360 - (int) distance((double) childShapeXY[0], (double) childShapeXY[1], (double) lineA_c_xy[0], (double) lineA_c_xy[1]) - adj2;
                                    sumAdj = adj3 < 0 ? adj3 + 360 : adj3;
                                    // Unlike the curved variant, the full start angle and sweep
                                    // are kept, so the arc reaches both connector ends and no
                                    // arrow style is changed.
                                    shape.setAdj(0, adj2);
                                    shape.setAdj(1, sumAdj);
                                } else {
                                    adj2 = 360 - (int) distance((double) childShapeXY[0], (double) childShapeXY[1], (double) lineA_c_xy[0], (double) lineA_c_xy[1]);
                                    adj3 = 360 - (int) distance((double) childShapeXY[0], (double) childShapeXY[1], (double) lineA_A_xy[0], (double) lineA_A_xy[1]) - adj2;
                                    sumAdj = adj3 < 0 ? adj3 + 360 : adj3;
                                    shape.setAdj(0, adj2);
                                    shape.setAdj(1, sumAdj);
                                }
                            }

                            setObjectRotation(child[0], 0.0F);
                            child[0].setHide(0);
                            child[0].setDrawSelectFlag(true);
                        }

                        setObjectRotation(allEmployees[i], 0.0F);
                        ((ShapeObject) allEmployees[i]).setTextScale(0.0F);
                        allEmployees[i].setHide(0);
                        allEmployees[i].setDrawSelectFlag(true);
                        allEmployees[i].resetContentSize(mediator);
                    }
                }
            }

        }
    }

}
