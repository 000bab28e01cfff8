package app.layout4;

import app.jalsalio.style.PresetGeometry;
import app.shape.connector.PresetShape;
import app.shape.JalsaLioShape;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import java.awt.event.ActionListener;
import java.util.ArrayList;

public class LayoutUtil
        implements FrameEdge, ActionListener
{
    private static int[] cachedValues;
    private static ArrayList cachedList;
    /**
     * True only while layoutJalsaLio is running a pass.
     */
    private boolean layingOut = false;
    private static boolean debugEnabled;

    /**
     * Lays out the children of a JalsaLio object according to its JalsaLio type,
     * then refreshes the geometry and bounds of every child.
     */
    public synchronized void layoutJalsaLio(ISolidObject obj, IShapeMediator mediator, boolean resetTree)
    {

        // Null and non-JalsaLio objects are ignored. Everything below casts obj to JalsaLioShape,
        // so any object reporting isJalsaLio must be one.
        if (obj == null || !obj.isJalsaLio())
        {
            return;
        }

        // The pending flag is set at the end of every pass, so a reset-tree request is dropped
        // until something clears it. A call with resetTree false still runs.
        if (resetTree && ((JalsaLioShape) obj).isJalsaLioPending())
        {
            return;
        }


        // Only a pass without resetTree turns debugging off. A reset-tree pass leaves the flag as
        // it is.
        if (!resetTree && (debugEnabled))
        {
            LayoutUtil.setDebug(false);
        }

        // Stays true until the end of this pass. The method is synchronized, so on one instance
        // only one pass holds it at a time.
        layingOut = true;

        // The type picks the layout routine. A type with no case here lays nothing out but still
        // goes through the refresh below.
        switch (obj.getJalsaLio_Type())
        {
            case 1:
                OrgChartLayout.resetLayout(obj, mediator);
                break;
            case 2:
                OrgChartLayout.layoutTwoLevel(obj, mediator);
                break;
            case 3:
                OrgChartLayout.layoutNestedRows(obj, mediator);
                break;
            case 4:
                OrgChartLayout.layoutChildren(obj, mediator);
                break;
            case 5:
                OrgChartLayout.layoutVertical(obj, mediator);
                break;
            case 6:
                OrgChartLayout.layoutHorizontal(obj, mediator);
                break;
            case 7:
                OrgChartLayout.layoutSubordinates2(obj, mediator);
                break;
            case 8:
                OrgChartLayout.layoutEmployees3(obj, mediator);
                break;
            case 9:
                OrgChartLayout.layoutHanging(obj, mediator);
                break;
            case 10:
                OrgChartLayout.layoutStaff(obj, mediator);
                break;
            case 11:
                OrgChartLayout.layoutTwoLevel2(obj, mediator);
                break;
            case 12:
                OrgChartLayout.layoutFanned(obj, mediator);
                break;
            case 13:
                OrgChartLayout.layoutEmployees4(obj, mediator);
                break;
            case 14:
                OrgChartLayout.layoutArrowProcess(obj, mediator);
                break;
            case 15:
                OrgChartLayout.layoutNestedCircles(obj, mediator);
                break;
            case 16:
                OrgChartLayout.layoutSubordinatesRow2(obj, mediator);
                break;
            case 17:
                OrgChartLayout.layoutSubordinatesScaled(obj, mediator);
                break;
            case 18:
                OrgChartLayout.layoutSubordinatesStaggered(obj, mediator);
                break;
            case 19:
                OrgChartLayout.layoutSubordinatesTextRect(obj, mediator);
                break;
            case 20:
                OrgChartLayout.layoutFixed(obj, mediator);
                break;
            case 21:
                OrgChartLayout.layoutScaled(obj, mediator);
                break;
            case 22:
                OrgChartLayout.layoutTree2(obj, mediator);
                break;
            case 23:
                OrgChartLayout.layoutSideTree(obj, mediator);
                break;
            case 24:
                OrgChartLayout.layoutEmployees5(obj, mediator);
                break;
            case 25:
                OrgChartLayout.layoutEmployees(obj, mediator);
                break;
            case 26:
                OrgChartLayout.layoutPairedLevels(obj, mediator);
                break;
            case 27:
                OrgChartLayout.layoutRotatedRow(obj, mediator);
                break;
            case 28:
                OrgChartLayout.layoutSubordinates(obj, mediator);
                break;
            case 29:
                OrgChartLayout.arrangeStacked(obj, mediator);
                break;
            case 30:
                OrgChartLayout.arrangeArcs(obj, mediator);
                break;
            case 31:
                OrgChartLayout.arrangeFan(obj, mediator);
                break;
            case 32:
                OrgChartLayout.layoutAssistantAndStaff(obj, mediator);
                break;
            case 33:
                OrgChartLayout.layoutHangingStaff(obj, mediator);
                break;
            case 34:
                // Types 34 and 88 to 97 get child levels assigned before their tree layout runs.
                // No other type calls assignChildLevels.
                this.assignChildLevels(obj);
                OrgChartLayout.layoutSubordinateTree(obj, mediator);
                break;
            case 35:
                OrgChartLayout.layoutTree(obj, mediator);
                break;
            case 36:
                OrgChartLayout.layoutSubordinatesRow(obj, mediator);
                break;
            case 37:
                OrgChartLayout.layoutSubordinateStaircase(obj, mediator);
                break;
            case 38:
                OrgChartLayout.layoutSubordinateBranches(obj, mediator);
                break;
            case 39:
                OrgChartLayout.layoutSideBranches(obj, mediator);
                break;
            case 40:
                OrgChartLayout.layoutSubordinatesPaired(obj, mediator);
                break;
            case 41:
                OrgChartLayout.layoutStaffBranches(obj, mediator);
                break;
            case 42:
                OrgChartLayout.layoutElbowConnectors(obj, mediator);
                break;
            case 43:
                OrgChartLayout.layoutWithAssistant(obj, mediator);
                break;
            case 44:
                OrgChartLayout.layoutEmployees2(obj, mediator);
                break;
            case 45:
                OrgChartLayout.layoutEmployeeTree(obj, mediator);
                break;
            case 46:
                OrgChartLayout2.layoutTwoLevels(obj, mediator);
                break;
            case 47:
                OrgChartLayout2.layoutAssistantTree(obj, mediator);
                break;
            case 48:
                OrgChartLayout2.layoutHorizontalTree(obj, mediator);
                break;
            case 49:
                OrgChartLayout2.layoutTiered(obj, mediator);
                break;
            case 50:
                OrgChartLayout2.layoutSingleColumn(obj, mediator);
                break;
            case 51:
                OrgChartLayout2.layoutTreeToFit(obj, mediator);
                break;
            case 52:
                OrgChartLayout2.layoutTwoLevels2(obj, mediator);
                break;
            case 53:
                OrgChartLayout2.layoutEmployees6(obj, mediator);
                break;
            case 54:
                OrgChartLayout2.layoutHierarchy(obj, mediator);
                break;
            case 55:
                OrgChartLayout2.layoutHanging(obj, mediator);
                break;
            case 56:
                OrgChartLayout2.layoutByType(obj, mediator);
                break;
            case 57:
                OrgChartLayout2.layoutEmployees7(obj, mediator);
                break;
            case 58:
                OrgChartLayout2.layoutEmployees8(obj, mediator);
                break;
            case 59:
                OrgChartLayout2.layoutAligned(obj, mediator);
                break;
            case 60:
                OrgChartLayout2.layoutConnected(obj, mediator);
                break;
            case 61:
                OrgChartLayout2.layoutSpaced(obj, mediator);
                break;
            case 62:
                OrgChartLayout2.layoutOrgChart(obj, mediator);
                break;
            case 63:
                OrgChartLayout2.layoutGroupedFive(obj, mediator);
                break;
            case 64:
                OrgChartLayout2.layoutGroupedSeven(obj, mediator);
                break;
            case 65:
                OrgChartLayout2.layoutEmployeeTree(obj, mediator);
                break;
            case 66:
                OrgChartLayout2.layoutEmployeeChain(obj, mediator);
                break;
            case 67:
                OrgChartLayout2.layoutEmployeeGroups(obj, mediator);
                break;
            case 68:
                OrgChartLayout2.layoutOrgTree(obj, mediator);
                break;
            case 69:
                OrgChartLayout2.layoutEmployees(obj, mediator);
                break;
            case 70:
                OrgChartLayout2.layoutAssistantRow(obj, mediator);
                break;
            case 71:
                OrgChartLayout2.layoutNestedEmployees(obj, mediator);
                break;
            case 72:
                OrgChartLayout2.layoutRadialSpread(obj, mediator);
                break;
            case 73:
                OrgChartLayout2.layoutRadialSpreadAlt(obj, mediator);
                break;
            case 74:
                OrgChartLayout2.layoutRing(obj, mediator);
                break;
            case 75:
                OrgChartLayout2.layoutArc(obj, mediator);
                break;
            case 76:
                OrgChartLayout2.layoutCurvedConnectors(obj, mediator);
                break;
            case 77:
                OrgChartLayout2.layoutConnectors(obj, mediator);
                break;
            case 78:
                OrgChartLayout2.layoutEmployees2(obj, mediator);
                break;
            case 79:
                OrgChartLayout2.layoutNestedRadial(obj, mediator);
                break;
            case 80:
                OrgChartLayout2.layoutRadialRing(obj, mediator);
                break;
            case 81:
                OrgChartLayout2.layoutEmployees3(obj, mediator);
                break;
            case 82:
                OrgChartLayout2.layoutEmployees4(obj, mediator);
                break;
            case 83:
                OrgChartLayout2.arrange(obj, mediator);
                break;
            case 84:
                OrgChartLayout2.layoutRadialGrid(obj, mediator);
                break;
            case 85:
                OrgChartLayout2.layoutEmployees5(obj, mediator);
                break;
            case 86:
                OrgChartLayout2.layoutRadial(obj, mediator);
                break;
            case 87:
                OrgChartLayout2.layoutChildren(obj, mediator);
                break;
            case 88:
                this.assignChildLevels(obj);
                OrgChartLayout3.layoutLeaderTree(obj, mediator);
                break;
            case 89:
                this.assignChildLevels(obj);
                OrgChartLayout3.layoutDutyTree(obj, mediator);
                break;
            case 90:
                this.assignChildLevels(obj);
                OrgChartLayout3.layoutAssistTree(obj, mediator);
                break;
            case 91:
                this.assignChildLevels(obj);
                OrgChartLayout3.layoutPairTree(obj, mediator);
                break;
            case 92:
                this.assignChildLevels(obj);
                OrgChartLayout3.layoutOffsetTree(obj, mediator);
                break;
            case 93:
                this.assignChildLevels(obj);
                OrgChartLayout3.layoutSubtreeCentered(obj, mediator);
                break;
            case 94:
                this.assignChildLevels(obj);
                OrgChartLayout3.layoutLeafRow(obj, mediator);
                break;
            case 95:
                this.assignChildLevels(obj);
                OrgChartLayout3.layoutRotatedChildren(obj, mediator);
                break;
            case 96:
                this.assignChildLevels(obj);
                OrgChartLayout3.layoutTreeSpread(obj, mediator);
                break;
            case 97:
                this.assignChildLevels(obj);
                OrgChartLayout3.layoutTreeBalanced(obj, mediator);
                break;
            case 98:
                OrgChartLayout3.arrangeSubordinates2(obj, mediator);
                break;
            case 99:
                OrgChartLayout3.arrangeTree(obj, mediator);
                break;
            case 100:
                OrgChartLayout3.layoutOrgChart3(obj, mediator);
                break;
            case 101:
                OrgChartLayout3.layoutOrgChart4(obj, mediator);
                break;
            case 102:
                OrgChartLayout3.layoutAssistants(obj, mediator);
                break;
            case 103:
                OrgChartLayout3.arrangeChildren(obj, mediator);
                break;
            case 104:
                OrgChartLayout3.layoutEmployees4(obj, mediator);
                break;
            case 105:
                OrgChartLayout3.layoutChildren(obj, mediator);
                break;
            case 106:
                OrgChartLayout3.layoutOrgChart5(obj, mediator);
                break;
            case 107:
                OrgChartLayout3.layoutEmployees5(obj, mediator);
                break;
            case 108:
                OrgChartLayout3.layoutOrgChart6(obj, mediator);
                break;
            case 109:
                OrgChartLayout3.layoutChildren2(obj, mediator);
                break;
            case 110:
                OrgChartLayout3.layoutTemplate(obj, mediator);
                break;
            case 111:
                OrgChartLayout3.layoutEvenly(obj, mediator);
                break;
            case 112:
                OrgChartLayout3.layoutRadialEmployees(obj, mediator);
                break;
            case 113:
                OrgChartLayout3.layoutQuadrantEmployees(obj, mediator);
                break;
            case 114:
                OrgChartLayout3.arrangeSubordinates(obj, mediator);
                break;
            case 115:
                OrgChartLayout3.layoutEmployees(obj, mediator);
                break;
            case 116:
                OrgChartLayout3.layoutChildrenRotated(obj, mediator);
                break;
            case 117:
                OrgChartLayout3.layoutChildrenFlipped(obj, mediator);
                break;
            case 118:
                OrgChartLayout3.layoutEmployees2(obj, mediator);
                break;
            case 119:
                OrgChartLayout3.layoutOrgChart(obj, mediator);
                break;
            case 120:
                OrgChartLayout3.layoutEmployees3(obj, mediator);
                break;
            case 121:
                OrgChartLayout3.layoutAssistAndEmployees(obj, mediator);
                break;
            case 122:
                OrgChartLayout3.layoutThreeBranches(obj, mediator);
                break;
            case 123:
                OrgChartLayout3.layoutFlippedBranches(obj, mediator);
                break;
            case 124:
                OrgChartLayout3.layoutCenteredBranches(obj, mediator);
                break;
            case 125:
                OrgChartLayout3.layoutDualBranches(obj, mediator);
                break;
            case 126:
                OrgChartLayout3.layoutSubordinatesWide(obj, mediator);
                break;
            case 127:
                OrgChartLayout3.layoutTwoAssistants(obj, mediator);
                break;
            case 128:
                OrgChartLayout3.layoutSubtreesVertically(obj, mediator);
                break;
            case 129:
                OrgChartLayout3.layoutSubtreesHorizontally(obj, mediator);
                break;
            case 130:
                OrgChartLayout3.layoutSubordinates(obj, mediator);
                break;
            case 131:
                OrgChartLayout3.layoutThreeChildren(obj, mediator);
                break;
            case 132:
                OrgChartLayout3.layoutTwoChildren(obj, mediator);
                break;
            case 133:
                OrgChartLayout3.arrangeEmployees(obj, mediator);
                break;
            case 134:
                OrgChartLayout3.layoutOrgChart2(obj, mediator);
            default:
                break;
        }

        ISolidObject[] objects = obj.getObjects();
        // A JalsaLio with no children skips the loop but still has its fonts fitted and is marked
        // pending.
        int len = objects == null ? 0 : objects.length;

        for (int i = 0; i < len; i++)
        {
            IBaseShape ibase = objects[i].getShapeByPointer();

            // Only preset-geometry children get their geometry adjusted after layout.
            if (ibase instanceof PresetShape)
            {
                PresetGeometry.adjustForJalsaLio(objects[i], (PresetShape) objects[i].getShapeByPointer());

                if (objects[i].getApplicationType() == 1 && ibase.isChanged() && objects[i].getJalsaLio_NodeType() == 4)
                {
                    objects[i].resetContentSize(mediator);
                }
            }

            // Every child, preset or not, is flagged so its shown bounds refresh.
            objects[i].setShowBoundsChanged(true);
        }

        // Fonts are fitted only after every child has its final bounds. After that, the object is
        // marked pending, which blocks the next reset-tree pass.
        JalsaLioUtil.fitChildFontSizes(obj, mediator);
        ((JalsaLioShape) obj).setJalsaLioPending(true);
        layingOut = false;
    }


    /**
     * Places the objects side by side in the given box, each with its own gap
     * taken from spaces. centerPos 0 runs from the left edge, any other value
     * from the right; space_type 0 aligns to the top, 1 to the middle, else to the bottom.
     */
    public static void arrangeRowObjects(ISolidObject[] arr, float x, float y, float w, float h, float spaceRatio,
                                         float[] spaces, float spaceVarRatio, float[] weights,
                                         float[] moves, int centerPos, int space_type, float space_scale)
    {
        if (arr == null || (arr.length == 0))
        {
            return;
        }

        int obj_num = arr.length;
        int i;

        // weights holds a (width, height) pair per object, so it needs 2 * obj_num entries. If
        // null, all weights are 1. A short array is padded with 1 in a new array, and the caller's
        // array is left unchanged.
        if (weights == null)
        {
            weights = new float[obj_num * 2];
            for (i = 0; i < obj_num * 2; i++)
            {
                weights[i] = 1;
            }
        }
        else if (weights.length < obj_num * 2)
        {
            float[] fweights = new float[obj_num * 2];
            System.arraycopy(weights, 0, fweights, 0, weights.length);

            for (i = weights.length; i < obj_num * 2; i++)
            {
                fweights[i] = 1;
            }

            weights = fweights;
        }

        float scaley = 0;
        float sx = 0;

        for (i = 0; i < obj_num; i++)
        {
            // Total length in width units: each width weight plus the gap after every object but
            // the last. Three objects of weight 1 with spaces {0.5, 0.5, any} give 1 + 0.5 + 1 +
            // 0.5 + 1 = 4.
            sx += weights[2 * i] + (i < obj_num - 1 ? spaces[i] : 0);
        }

        if (sx < 1)
        {
            // A total under one unit would make w / sx exceed w, and zero would divide by zero, so
            // the whole width becomes the unit instead.
            scaley = w;
        }
        else
        {
            // Size of one width unit. For w = 400 and sx = 4 it is 100, so each object is 100 wide
            // and each gap 50.
            scaley = w / sx;
        }

        // A positive space_scale caps the unit size and leaves part of the width unused. Zero or
        // less means no cap.
        if (space_scale > 0 && (scaley > space_scale))
        {
            scaley = space_scale;
        }

        float roffy = 0;
        float sy = 0;

        // With a positive spaceRatio, the height unit follows the width unit. Otherwise each
        // object is the box height minus a margin at top and bottom.
        if (spaceRatio > 0)
        {
            sy = scaley * spaceRatio;

            // Float.MIN_VALUE is the smallest positive float, not the most negative one. If every
            // height weight is zero or negative, temp stays at that tiny value and the shrink
            // below never triggers.
            float temp = Float.MIN_VALUE;
            for (i = 0; i < obj_num; i++)
            {
                if (weights[2 * i + 1] > temp)
                {
                    temp = weights[2 * i + 1];
                }
            }

            // If the tallest object would overflow h, the height unit shrinks to fit and the width
            // unit is derived back from it, so proportions hold. With a unit of 100, spaceRatio
            // 1.5, tallest weight 2 and h = 200, the height is 300 > 200, so sy becomes 100 and
            // scaley about 66.7.
            if (sy * temp > h)
            {
                sy = h / temp;
                scaley = sy / spaceRatio;
            }
        }
        else
        {
            // The margin is spaceVarRatio times the amount by which h exceeds the width unit,
            // never negative. With h = 200, a unit of 100 and a ratio of 0.25, the margin is 25
            // and sy is 150.
            roffy = spaceVarRatio * (h - scaley);

            if (roffy < 0)
            {
                roffy = 0;
            }

            sy = h - 2 * roffy;
        }

        // Caps the height unit at h, whichever branch set it. A height weight below 1 in the first
        // branch can leave sy above h.
        if (sy > h)
        {
            sy = h;
        }

        // Half the width left over once the unit was capped or shrunk. The row then spans x + dx
        // to x + w - dx. With w = 400, sx = 4 and a unit capped at 80, the row is 320 wide and dx
        // is 40.
        float dx = (w - scaley * sx) / 2;

        if (centerPos == 0)
        {
            float lx = x + dx;

            for (i = 0; i < obj_num; i++)
            {
                // A null entry gets no bounds, but its slot and gap are still stepped over below,
                // so the other objects keep their places.
                if (arr[i] != null)
                {
                    float lw = scaley * weights[2 * i];
                    float lh = sy * weights[2 * i + 1];

                    // A zero or negative height weight still yields an object one unit high rather
                    // than an empty or inverted one.
                    if (lh <= 0)
                    {
                        lh = 1;
                    }
                    else if (lh > h)
                    {
                        // Heights taller than the box are cut back only when spaceRatio is zero or
                        // more. A negative spaceRatio lets an object stand taller than h.
                        if (spaceRatio >= 0)
                        {
                            lh = h;
                        }
                    }

                    float offx = 0;

                    // moves, when given, holds a (horizontal, vertical) pair per object and must
                    // have 2 * obj_num entries. The horizontal part is counted in width units, the
                    // vertical part in height units.
                    if (moves != null && moves[2 * i] != 0)
                    {
                        offx = Math.abs(scaley) * moves[2 * i];
                    }

                    // A shifted object stays inside the used span. A right shift stops with its
                    // right edge at x + w - dx, and a left shift stops with its left edge at x +
                    // dx.
                    if (offx > 0 && lx + offx + lw > x + w - dx)
                    {
                        offx = x + w - dx - lx - lw;
                    }
                    else if (offx < 0 && lx + offx < x + dx)
                    {
                        offx = x + dx - lx;
                    }

                    float ly = 0;
                    if (space_type == 0)
                    {
                        ly = y;
                    }
                    else if (space_type == 1)
                    {
                        ly = y + (h / 2) - (lh / 2);
                    }
                    else
                    {
                        ly = y + h - lh;
                    }

                    float offy = 0;
                    if (moves != null && moves[2 * i + 1] != 0)
                    {
                        offy = sy * moves[2 * i + 1];
                    }

                    // The vertical shift is clamped so the object stays between y and y + h.
                    if (offy > 0 && ly + lh + offy > y + h)
                    {
                        offy = y + h - lh - ly;
                    }
                    else if (offy < 0 && ly + offy < y)
                    {
                        offy = y - ly;
                    }

                    arr[i].setBoundsByLayout(lx + offx, ly + offy, lw, lh);
                }
                // Advances past this object and the gap after it, so spaces must be non-null with
                // an entry for every object, the last included, even though the total above leaves
                // out the last gap.
                lx += scaley * weights[2 * i] + scaley * spaces[i];
            }
        }
        else
        {
            // Starts at the right end of the used span and works leftward, so arr[0] ends up
            // rightmost.
            float ldx = x + w - dx;
            for (i = 0; i < obj_num; i++)
            {
                if (arr[i] != null)
                {
                    float lw = scaley * weights[2 * i];
                    float lh = sy * weights[2 * i + 1];

                    if (lh <= 0)
                    {
                        lh = 1;
                    }
                    else if (lh > h)
                    {
                        if (spaceRatio >= 0)
                        {
                            lh = h;
                        }
                    }

                    float offx = 0;

                    if (moves != null && moves[2 * i] != 0)
                    {
                        offx = Math.abs(scaley) * moves[2 * i];
                    }

                    if (offx > 0 && ldx + offx + lw > x + w - dx)
                    {
                        offx = x + w - dx - ldx - lw;
                    }
                    else if (offx < 0 && ldx + offx < x + dx)
                    {
                        offx = x + dx - ldx;
                    }

                    float ly = 0;
                    if (space_type == 0)
                    {
                        ly = y;
                    }
                    else if (space_type == 1)
                    {
                        ly = y + (h / 2) - (lh / 2);
                    }
                    else
                    {
                        ly = y + h - lh;
                    }

                    float offy = 0;
                    if (moves != null && moves[2 * i + 1] != 0)
                    {
                        offy = sy * moves[2 * i + 1];
                    }

                    if (offy > 0 && ly + lh + offy > y + h)
                    {
                        offy = y + h - lh - ly;
                    }
                    else if (offy < 0 && ly + offy < y)
                    {
                        offy = y - ly;
                    }

                    // ldx is the right edge of this slot, so the object's left edge is ldx - lw.
                    arr[i].setBoundsByLayout(ldx - lw + offx, ly + offy, lw, lh);
                }

                // Steps left by this object and its gap, so spaces again needs obj_num entries.
                ldx -= scaley * weights[2 * i] + scaley * spaces[i];
            }
        }

    }


    /**
     * Like arrangeRowObjects, but with one common gap between all objects.
     */
    public static void arrangeColumnObjects(ISolidObject[] arr, float x, float y, float w, float h, float spaceRatio,
                                            float space, float spaceVarRatio, float[] weights,
                                            float[] moves, int centerPos, int space_type, float space_scale)
    {
        if (arr == null || (arr.length == 0))
        {
            return;
        }
        int i;
        int obj_num = arr.length;

        if (weights == null)
        {
            weights = new float[obj_num * 2];
            for (i = 0; i < obj_num * 2; i++)
            {
                weights[i] = 1;
            }
        }
        else if (weights.length < obj_num * 2)
        {
            float[] fweights = new float[obj_num * 2];
            System.arraycopy(weights, 0, fweights, 0, weights.length);

            for (i = weights.length; i < obj_num * 2; i++)
            {
                fweights[i] = 1;
            }

            weights = fweights;
        }

        float scaley = 0;
        float sx = 0;

        for (i = 0; i < obj_num; i++)
        {
            // A single gap size for all objects, counted obj_num - 1 times. Four objects of weight
            // 1 with space 0.25 give sx = 4 + 3 * 0.25 = 4.75.
            sx += weights[2 * i] + (i < obj_num - 1 ? space : 0);
        }

        if (sx < 1)
        {
            scaley = w;
        }
        else
        {
            scaley = w / sx;
        }

        if (space_scale > 0 && (scaley > space_scale))
        {
            scaley = space_scale;
        }

        float roffy = 0;
        float sy = 0;

        if (spaceRatio > 0)
        {
            sy = scaley * spaceRatio;

            float temp = Float.MIN_VALUE;
            for (i = 0; i < obj_num; i++)
            {
                if (weights[2 * i + 1] > temp)
                {
                    temp = weights[2 * i + 1];
                }
            }

            // Unlike arrangeRowObjects, only the height unit shrinks here. Widths keep scaley, so
            // the objects get flatter instead of the whole row getting narrower.
            if (sy * temp > h)
            {
                sy = h / temp;
            }
        }
        else
        {
            roffy = spaceVarRatio * (h - scaley);

            if (roffy < 0)
            {
                roffy = 0;
            }

            sy = h - 2 * roffy;
        }

        // Gap length in layout units. It is also the unit for horizontal moves below.
        float fspace = scaley * space;

        if (sy > h)
        {
            sy = h;
        }

        float dx = (w - scaley * sx) / 2;

        if (centerPos == 0)
        {
            float lx = x + dx;

            for (i = 0; i < obj_num; i++)
            {
                if (arr[i] != null)
                {
                    float lw = scaley * weights[2 * i];
                    float lh = sy * weights[2 * i + 1];

                    if (lh <= 0)
                    {
                        lh = 1;
                    }
                    else if (lh > h)
                    {
                        if (spaceRatio >= 0)
                        {
                            lh = h;
                        }
                    }

                    float offx = 0;

                    if (moves != null && moves[2 * i] != 0)
                    {
                        // Horizontal moves here are measured in gaps rather than width units, so
                        // with space 0 they have no effect.
                        offx = Math.abs(fspace) * moves[2 * i];
                    }

                    if (offx > 0 && lx + offx + lw > x + w - dx)
                    {
                        offx = x + w - dx - lx - lw;
                    }
                    else if (offx < 0 && lx + offx < x + dx)
                    {
                        offx = x + dx - lx;
                    }

                    float ly = 0;
                    if (space_type == 0)
                    {
                        ly = y;
                    }
                    else if (space_type == 1)
                    {
                        ly = y + (h / 2) - (lh / 2);
                    }
                    else
                    {
                        ly = y + h - lh;
                    }

                    float offy = 0;
                    if (moves != null && moves[2 * i + 1] != 0)
                    {
                        offy = sy * moves[2 * i + 1];
                    }

                    if (offy > 0 && ly + lh + offy > y + h)
                    {
                        offy = y + h - lh - ly;
                    }
                    else if (offy < 0 && ly + offy < y)
                    {
                        offy = y - ly;
                    }

                    arr[i].setBoundsByLayout(lx + offx, ly + offy, lw, lh);
                }
                // Each step is the object's width plus one gap. The gap after the last object is
                // added as well but never used.
                lx += scaley * weights[2 * i] + fspace;
            }
        }
        else
        {
            float ldx = x + w - dx;
            for (i = 0; i < obj_num; i++)
            {
                if (arr[i] != null)
                {
                    float lw = scaley * weights[2 * i];
                    float lh = sy * weights[2 * i + 1];

                    if (lh <= 0)
                    {
                        lh = 1;
                    }
                    else if (lh > h)
                    {
                        if (spaceRatio >= 0)
                        {
                            lh = h;
                        }
                    }

                    float offx = 0;

                    if (moves != null && moves[2 * i] != 0)
                    {
                        offx = Math.abs(fspace) * moves[2 * i];
                    }

                    if (offx > 0 && ldx + offx + lw > x + w - dx)
                    {
                        offx = x + w - dx - ldx - lw;
                    }
                    else if (offx < 0 && ldx + offx < x + dx)
                    {
                        offx = x + dx - ldx;
                    }

                    float ly = 0;
                    if (space_type == 0)
                    {
                        ly = y;
                    }
                    else if (space_type == 1)
                    {
                        ly = y + (h / 2) - (lh / 2);
                    }
                    else
                    {
                        ly = y + h - lh;
                    }

                    float offy = 0;
                    if (moves != null && moves[2 * i + 1] != 0)
                    {
                        offy = sy * moves[2 * i + 1];
                    }

                    if (offy > 0 && ly + lh + offy > y + h)
                    {
                        offy = y + h - lh - ly;
                    }
                    else if (offy < 0 && ly + offy < y)
                    {
                        offy = y - ly;
                    }

                    arr[i].setBoundsByLayout(ldx - lw + offx, ly + offy, lw, lh);
                }

                ldx -= scaley * weights[2 * i] + fspace;
            }
        }
    }
}
