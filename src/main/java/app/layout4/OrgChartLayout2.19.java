package app.layout4;

import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import app.shape.edit.ShapeMover;
import app.shape.ShapeObject;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

/**
 * 使用径向重新布局
 */
public class OrgChartLayout2  {

    /**
     * Places the subordinates of parentObject around its centre and returns the ring radius used:
     * 0 for one subordinate, the two-node radius for two, and for three or more the ring radius,
     * scaled when external alignment rescales the group.
     */
    private static float layoutRing(ISolidObject parentObject, float angle, float arcRange,
                                    float spacing, ISolidObject[] subordinates,
                                    float widthToHeightRatio, boolean useExternalAlignment,
                                    float[][] nodeAnchorPoints)
    {
        // With nothing to place, no bounds change and the radius is 0.
        if (subordinates == null || subordinates.length == 0)
            return 0f;

        int subordinateCount = subordinates.length;
        float parentX = parentObject.getX();
        float parentY = parentObject.getY();
        float parentWidth = parentObject.getWidth();
        float parentHeight = parentObject.getHeight();

        // 检查微调器
        float radius = 0f;
        // Both arrays hold one pair per subordinate, so node i uses entries i*2 and i*2+1. Size
        // pairs scale width and height. Angle pairs hold a radial multiple, then an angle offset
        // where 5 units equal 180 degrees.
        float[] sizeAdjustments = new float[subordinateCount * 2];
        float[] angleAdjustments = new float[subordinateCount * 2];

        for (int i = 0; i < subordinateCount; ++i)
        {
            sizeAdjustments[i * 2] = getShapeX(subordinates[i]);
            sizeAdjustments[i * 2 + 1] = getShapeY(subordinates[i]);
            angleAdjustments[i * 2] = getHeightRatio(subordinates[i]);
            angleAdjustments[i * 2 + 1] = getWidthRatio(subordinates[i]);
        }

        // A single subordinate is fitted to the parent at the requested width-to-height ratio,
        // centred, and then shifted only horizontally.
        if (subordinates.length == 1)
        {
            // 适合父级
            float width = (parentWidth < parentHeight * widthToHeightRatio) ? parentWidth : parentHeight * widthToHeightRatio;
            if (sizeAdjustments != null && sizeAdjustments.length > 0)
                width *= sizeAdjustments[0];

            float height = (parentWidth < parentHeight * widthToHeightRatio) ? parentWidth / widthToHeightRatio : parentHeight;
            if (sizeAdjustments != null && sizeAdjustments.length > 1)
                height *= sizeAdjustments[1];

            float rectX = parentX + (parentWidth - width) / 2f;
            float rectY = parentY + (parentHeight - height) / 2f;

            // 通过角度微调器调整形状
            float dx = 0f;
            if (angleAdjustments != null && angleAdjustments.length > 0)
            {
                float adj = angleAdjustments[0];
                // The radial shift reuses the ring geometry for an eighth-turn half step (PI/8).
                // scaledRadius is bigRadius squared over smallRadius, so an adjustment of 1 gives
                // dx = 0 and smaller values move the shape right.
                float bigRadius = ((parentWidth < parentHeight * widthToHeightRatio) ? parentWidth : parentHeight) / 2f;
                float smallRadius = Math.abs((float)Math.sin(Math.PI / 8.0)) / (1f + spacing + Math.abs((float)Math.sin(Math.PI / 8.0))) * bigRadius;
                float scaledRadius = bigRadius / smallRadius * bigRadius;
                dx = scaledRadius - scaledRadius * adj; // 向左
            }
            float dy = 0f;

            setObjectRotation(subordinates[0], 0f);
            subordinates[0].setBoundsByLayout(rectX + dx, rectY + dy, width, height);
        }
        else if (subordinates.length == 2)
        {
            // Two nodes side by side plus the spacing must fit the parent width. The size is
            // capped by the parent height and made square before the ratio is applied.
            float width = parentWidth / (2f * widthToHeightRatio + spacing);
            if (width > parentHeight) width = parentHeight;
            float height = width;

            float centerX = parentX + parentWidth / 2f;
            float centerY = parentY + parentHeight / 2f;

            // The first node starts a quarter turn back from angle. The second is placed half a
            // turn further, so the pair always sits on opposite sides of the centre.
            angle -= 90f;

            // 替换左侧或顶部（第一个影响者）
            setObjectRotation(subordinates[0], 0f);

            float adjustAngle = 0f;
            float multiple = 1f;
            if (angleAdjustments != null && angleAdjustments.length > 0)
                multiple = angleAdjustments[0];

            if (angleAdjustments != null && angleAdjustments.length > 1)
            {
                float ratio = 5.0f;
                // Angle offset in units of 5 per half turn: a value of 1 rotates the node by 36
                // degrees.
                adjustAngle = angleAdjustments[1] / ratio * 180f;
            }

            // The centre distance keeps the node's ratio-scaled half width inside the parent's
            // half width.
            radius = parentWidth / 2f - height / 2f * widthToHeightRatio;
            float rectX = (float)(centerX + radius * multiple * Math.cos((angle + adjustAngle) / 180f * Math.PI));
            float rectY = (float)(centerY + radius * multiple * Math.sin((angle + adjustAngle) / 180f * Math.PI));

            // 应用微调器
            float tmpRectWidth = width * widthToHeightRatio;
            if (sizeAdjustments != null && sizeAdjustments.length > 0)
                tmpRectWidth *= sizeAdjustments[0];

            float tmpRectHeight = height;
            if (sizeAdjustments != null && sizeAdjustments.length > 1)
                tmpRectHeight *= sizeAdjustments[1];

            subordinates[0].setBoundsByLayout(rectX - tmpRectWidth / 2f, rectY - tmpRectHeight / 2f,
                    tmpRectWidth, tmpRectHeight);

            // 替换右侧或底部（第二个影响者）
            angle += 180f;

            setObjectRotation(subordinates[1], 0f);

            adjustAngle = 0f;
            multiple = 1f;
            if (angleAdjustments != null && angleAdjustments.length > 2)
                multiple = angleAdjustments[2];

            if (angleAdjustments != null && angleAdjustments.length > 3)
            {
                adjustAngle = angleAdjustments[3] / 5.0f * 180f;
            }

            rectX = (float)(centerX + radius * multiple * Math.cos((angle + adjustAngle) / 180f * Math.PI));
            rectY = (float)(centerY + radius * multiple * Math.sin((angle + adjustAngle) / 180f * Math.PI));

            // 应用微调器
            tmpRectWidth = width * widthToHeightRatio;
            if (sizeAdjustments != null && sizeAdjustments.length > 2)
                tmpRectWidth *= sizeAdjustments[2];

            tmpRectHeight = height;
            if (sizeAdjustments != null && sizeAdjustments.length > 3)
                tmpRectHeight *= sizeAdjustments[3];

            subordinates[1].setBoundsByLayout(rectX - tmpRectWidth / 2f, rectY - tmpRectHeight / 2f,
                    tmpRectWidth, tmpRectHeight);

            // External alignment scales the union of all placed nodes uniformly, so it fills the
            // parent along its tighter axis and is centred on the other. A zero-height or
            // zero-width union makes the ratio infinite.
            if (useExternalAlignment)
            {
                // 检查所有影响者的边界
                Rectangle2D.Float totalRect = null;
                int numChanged = subordinates.length;
                for (int i = 0; i < numChanged; ++i)
                {
                    if (totalRect == null)
                        totalRect = (Rectangle2D.Float)subordinates[i].getRectBounds().clone();
                    else
                        totalRect.add(subordinates[i].getRectBounds());
                }

                Rectangle2D.Float newRect = null;
                float offsetX, offsetY, widthRatio, heightRatio;
                offsetX = offsetY = widthRatio = heightRatio = 0f;
                float z1 = parentHeight / totalRect.height;
                float z2 = parentWidth / totalRect.width;
                if (z1 < z2)
                {
                    widthRatio = heightRatio = z1;
                    width = totalRect.width * widthRatio;
                    offsetX = parentX + (parentWidth - width) / 2f;
                    offsetY = parentY;
                    newRect = new Rectangle2D.Float(offsetX, offsetY, width, parentHeight);
                }
                else
                {
                    widthRatio = heightRatio = z2;
                    height = totalRect.height * heightRatio;
                    offsetX = parentX;
                    offsetY = parentY + (parentHeight - height) / 2f;
                    newRect = new Rectangle2D.Float(offsetX, offsetY, parentWidth, height);
                }

                // ShapeMover is called only when the target differs from the current union, and
                // computeOffsets must run before moveObjectsToRect.
                if ((newRect.x != totalRect.x) || (newRect.y != totalRect.y) || (newRect.width != totalRect.width) || (newRect.height != totalRect.height))
                {
                    ShapeMover.getInstance().computeOffsets(totalRect.x, totalRect.y, totalRect.width, totalRect.height, subordinates);
                    ShapeMover.getInstance().moveObjectsToRect(null, totalRect, newRect, subordinates, 2, true);
                }
            }
        }
        else
        {
            // 三个及以上的影响者按环形排列
            float centerX = parentX + parentWidth / 2f;
            float centerY = parentY + parentHeight / 2f;

            float smallestAxis = ((parentWidth < parentHeight) ? parentWidth : parentHeight);

            // The sine of half the angular step sets node size against ring size. A full circle
            // divides the arc by the count. A partial arc divides by count-1 so both ends get a
            // node. Example: 4 nodes over 360 gives sin(45 degrees) = 0.707. With spacing 0,
            // radius2 = 0.707/1.707 = 0.414 of the half axis.
            float minRadius = Math.abs((float)Math.sin( Math.abs(arcRange) < 360f ? arcRange / (subordinateCount - 1) / 360f * Math.PI : arcRange / subordinateCount / 360f * Math.PI));
            float radius2 = (minRadius / (1f + spacing + minRadius)) * (smallestAxis / 2f);
            // The ring radius leaves room for a node's half size inside the parent's smaller half
            // axis.
            radius = smallestAxis / 2f - radius2;
            float radiusSquared = radius * radius;

            // 分配向量以保存交点
            // 边的编号：1 上，2 右，3 下，4 左
            Vector clipPoints = new Vector();

            // Degrees between neighbours. For example, 360 over 4 nodes gives 90, while 180 over 4
            // nodes gives 60 with nodes at both ends.
            float angleStep = Math.abs(arcRange) < 360f ? arcRange / (subordinateCount - 1) : arcRange / subordinateCount;
            for (int i = 0; i < subordinateCount; ++i)
            {
                setObjectRotation(subordinates[i], 0f);
                // Angles are measured clockwise from the top, because screen y grows downward and
                // 90 is subtracted.
                float currentAngle = (angle - 90f) + i * angleStep;

                float currentAdjustment = 1f;
                if (angleAdjustments != null && i * 2 < angleAdjustments.length)
                    currentAdjustment = angleAdjustments[i * 2];

                float localAdjust = 0f;
                if (angleAdjustments != null && i * 2 + 1 < angleAdjustments.length)
                {
                    float ratio = 5.0f;
                    localAdjust = angleAdjustments[i * 2 + 1] / ratio * 180f;
                }

                float rectX = (float)(centerX + (radius * currentAdjustment) * Math.cos((currentAngle + localAdjust) / 180f * Math.PI));
                float rectY = (float)(centerY + (radius * currentAdjustment) * Math.sin((currentAngle + localAdjust) / 180f * Math.PI));

                // The anchor geometry below uses this unadjusted size and the unadjusted ring
                // position, not the adjusted bounds just set.
                float tmpRectWidth = radius2 * 2f * widthToHeightRatio;
                float origRectWidth = tmpRectWidth;

                if (sizeAdjustments != null && i * 2 < sizeAdjustments.length)
                    tmpRectWidth *= sizeAdjustments[i * 2];

                float tmpRectHeight = radius2 * 2f;
                float origRectHeight = tmpRectHeight;

                if (sizeAdjustments != null && i * 2 + 1 < sizeAdjustments.length)
                    tmpRectHeight *= sizeAdjustments[i * 2 + 1];

                subordinates[i].setBoundsByLayout(rectX - tmpRectWidth / 2f, rectY - tmpRectHeight / 2f,
                        tmpRectWidth, tmpRectHeight);

                // The node's nominal centre on the ring, before the per-node radial and angle
                // adjustments.
                float radiusFractionX = (float)(centerX + radius * Math.cos(currentAngle / 180f * Math.PI));
                float radiusFractionY = (float)(centerY + radius * Math.sin(currentAngle / 180f * Math.PI));

                // Each of the four blocks intersects the ring with one edge line of the nominal
                // rectangle and records {side, x, y}. Two points are stored when the line reaches
                // the circle, none when it misses.
                float radiusFraction2 = (radiusFractionX - centerX - origRectWidth / 2f);
                radiusFraction2 *= radiusFraction2;
                if (radiusFraction2 <= radiusSquared)
                {
                    float radiusFraction3 = (float)Math.sqrt(radiusSquared - radiusFraction2);
                    clipPoints.addElement(new float[] { 4f, centerX + (radiusFractionX - centerX - origRectWidth / 2f), centerY + radiusFraction3 });
                    clipPoints.addElement(new float[] { 4f, centerX + (radiusFractionX - centerX - origRectWidth / 2f), centerY - radiusFraction3 });
                }

                radiusFraction2 = (radiusFractionX - centerX + origRectWidth / 2f);
                radiusFraction2 *= radiusFraction2;
                if (radiusFraction2 <= radiusSquared)
                {
                    float radiusFraction3 = (float)Math.sqrt(radiusSquared - radiusFraction2);
                    clipPoints.addElement(new float[] { 2f, centerX + (radiusFractionX - centerX + origRectWidth / 2f), centerY + radiusFraction3 });
                    clipPoints.addElement(new float[] { 2f, centerX + (radiusFractionX - centerX + origRectWidth / 2f), centerY - radiusFraction3 });
                }

                radiusFraction2 = (radiusFractionY - centerY - origRectHeight / 2f);
                radiusFraction2 *= radiusFraction2;
                if (radiusFraction2 <= radiusSquared)
                {
                    float radiusFraction3 = (float)Math.sqrt(radiusSquared - radiusFraction2);
                    clipPoints.addElement(new float[] { 1f, centerX + radiusFraction3, centerY + (radiusFractionY - centerY - origRectHeight / 2f) });
                    clipPoints.addElement(new float[] { 1f, centerX - radiusFraction3, centerY + (radiusFractionY - centerY - origRectHeight / 2f) });
                }

                radiusFraction2 = (radiusFractionY - centerY + origRectHeight / 2f);
                radiusFraction2 *= radiusFraction2;
                if (radiusFraction2 <= radiusSquared)
                {
                    float radiusFraction3 = (float)Math.sqrt(radiusSquared - radiusFraction2);
                    clipPoints.addElement(new float[] { 3f, centerX + radiusFraction3, centerY + (radiusFractionY - centerY + origRectHeight / 2f) });
                    clipPoints.addElement(new float[] { 3f, centerX - radiusFraction3, centerY + (radiusFractionY - centerY + origRectHeight / 2f) });
                }

                // 检查每条线到矩形的交点
                Rectangle2D.Float rectBounds = new Rectangle2D.Float(radiusFractionX - origRectWidth / 2f - 0.005f, radiusFractionY - origRectHeight / 2f - 0.005f,
                        origRectWidth + 0.01f, origRectHeight + 0.01f);
                // Keeps only intersections lying on the rectangle, with a 0.005 tolerance against
                // float rounding. The vector is shared across iterations, so points from the
                // previous node also pass through this filter.
                for (int j = clipPoints.size() - 1; j >= 0; --j)
                {
                    float[] tmpPoint = (float[])clipPoints.get(j);
                    if (!rectBounds.contains(tmpPoint[1], tmpPoint[2]))
                        clipPoints.remove(j);
                }

                //得到点
                if (clipPoints.size() != 2)
                {
                    // 操作失败：在上/下设置端点。
                    clipPoints = new Vector(2);
                    clipPoints.addElement(new float[] { 1f, radiusFractionX, radiusFractionY - origRectHeight / 2f });
                    clipPoints.addElement(new float[] { 3f, radiusFractionX, radiusFractionY + origRectHeight / 2f });
                }
                float[] pointA, pointB;

                pointA = (float[])clipPoints.get(0);
                pointB = (float[])clipPoints.get(1);

                // Orders the two crossings by the direction of travel around the ring, using the
                // tangent angle (node angle plus 90) and the layout direction.
                if (isSideAllowed(currentAngle + 90f, pointA[0], parentObject.isLayoutFromLeftToRight()))
                {
                    pointA = (float[])clipPoints.get(1);
                    pointB = (float[])clipPoints.get(0);
                }
                if (nodeAnchorPoints != null)
                {
                    // Anchors are first stored as 0..1 fractions of the nominal rectangle on the
                    // crossed side: side 1 has y 0, side 2 has x 1, side 3 has y 1, and side 4 has
                    // x 0.
                    nodeAnchorPoints[i] = new float[4];
                    if (pointA[0] == 1f)
                    {
                        nodeAnchorPoints[i][0] = (pointA[1] - (radiusFractionX - origRectWidth / 2f)) / origRectWidth;
                        nodeAnchorPoints[i][1] = 0f;
                    }
                    else if (pointA[0] == 2f)
                    {
                        nodeAnchorPoints[i][0] = 1f;
                        nodeAnchorPoints[i][1] = (pointA[2] - (radiusFractionY - origRectHeight / 2f)) / origRectHeight;
                    }
                    else if (pointA[0] == 3f)
                    {
                        nodeAnchorPoints[i][0] = (pointA[1] - (radiusFractionX - origRectWidth / 2f)) / origRectWidth;
                        nodeAnchorPoints[i][1] = 1f;
                    }
                    else
                    {
                        nodeAnchorPoints[i][0] = 0f;
                        nodeAnchorPoints[i][1] = (pointA[2] - (radiusFractionY - origRectHeight / 2f)) / origRectHeight;
                    }
                    if (pointB[0] == 1f)
                    {
                        nodeAnchorPoints[i][2] = (pointB[1] - (radiusFractionX - origRectWidth / 2f)) / origRectWidth;
                        nodeAnchorPoints[i][3] = 0f;
                    }
                    else if (pointB[0] == 2f)
                    {
                        nodeAnchorPoints[i][2] = 1f;
                        nodeAnchorPoints[i][3] = (pointB[2] - (radiusFractionY - origRectHeight / 2f)) / origRectHeight;
                    }
                    else if (pointB[0] == 3f)
                    {
                        nodeAnchorPoints[i][2] = (pointB[1] - (radiusFractionX - origRectWidth / 2f)) / origRectWidth;
                        nodeAnchorPoints[i][3] = 1f;
                    }
                    else
                    {
                        nodeAnchorPoints[i][2] = 0f;
                        nodeAnchorPoints[i][3] = (pointB[2] - (radiusFractionY - origRectHeight / 2f)) / origRectHeight;
                    }
                }
            }

            // 计算新的边界
            if (useExternalAlignment)
            {
                // 检查所有影响者的边界
                Rectangle2D.Float totalRect = null;
                int numChanged = subordinates.length;
                for (int i = 0; i < numChanged; ++i)
                {
                    if (totalRect == null)
                        totalRect = (Rectangle2D.Float)subordinates[i].getRectBounds().clone();
                    else
                        totalRect.add(subordinates[i].getRectBounds());
                }

                Rectangle2D.Float newRect = null;
                float offsetX, offsetY, widthRatio, heightRatio;
                offsetX = offsetY = widthRatio = heightRatio = 0f;
                float z1 = parentHeight / totalRect.height;
                float z2 = parentWidth / totalRect.width;
                if (z1 < z2)
                {
                    widthRatio = heightRatio = z1;
                    float width = totalRect.width * widthRatio;
                    offsetX = parentX + (parentWidth - width) / 2f;
                    offsetY = parentY;
                    newRect = new Rectangle2D.Float(offsetX, offsetY, width, parentHeight);
                    // The returned radius follows the same uniform scale that is applied to the
                    // nodes.
                    radius *= widthRatio;
                }
                else
                {
                    widthRatio = heightRatio = z2;
                    float height = totalRect.height * heightRatio;
                    offsetX = parentX;
                    offsetY = parentY + (parentHeight - height) / 2f;
                    newRect = new Rectangle2D.Float(offsetX, offsetY, parentWidth, height);
                    radius *= widthRatio;
                }

                if ((newRect.x != totalRect.x) || (newRect.y != totalRect.y) || (newRect.width != totalRect.width) || (newRect.height != totalRect.height))
                {
                    ShapeMover.getInstance().computeOffsets(totalRect.x, totalRect.y, totalRect.width, totalRect.height, subordinates);
                    ShapeMover.getInstance().moveObjectsToRect(null, totalRect, newRect, subordinates, 2, true);
                }

            }
            // Fractions become absolute points only here, after any alignment move, so they follow
            // each node's final bounds. This needs every entry filled by the loop above.
            if (nodeAnchorPoints != null)
            {
                int numChanged = subordinates.length;
                for (int j = 0; j < numChanged; ++j)
                {
                    // Example: x 100, width 40 and fraction 0.5 give an anchor x of 120.
                    nodeAnchorPoints[j][0] = subordinates[j].getX() + nodeAnchorPoints[j][0] * subordinates[j].getWidth();
                    nodeAnchorPoints[j][1] = subordinates[j].getY() + nodeAnchorPoints[j][1] * subordinates[j].getHeight();
                    nodeAnchorPoints[j][2] = subordinates[j].getX() + nodeAnchorPoints[j][2] * subordinates[j].getWidth();
                    nodeAnchorPoints[j][3] = subordinates[j].getY() + nodeAnchorPoints[j][3] * subordinates[j].getHeight();
                }
            }
        }

        return radius;
    }
    /**
     * Check if side is allowed. 检查是否允许
     *
     * @param angle 角度值
     * @param side  侧边，取值 1（上）、2（右）、3（下）、4（左）
     * @param isLeftToRight 是否从左到右布局
     * @return 如果允许则返回true，否则返回false。 True if allowed, false otherwise.
     */
    private static boolean isSideAllowed( float angle, float side, boolean isLeftToRight )
    {
        // 将负角度转换到 0~360 范围
        if ( angle < 0f )
            angle += 360;

        // The angle is normalised only once, so inputs below -360 stay negative and inputs of 360
        // or more land in the last branch. Each quadrant rejects the two sides facing against the
        // travel direction.
        if ( isLeftToRight ){
            if ( angle >= 0f && angle <= 90f ){

                if ( side == 1f || side == 4f )
                    return false;
            }
            else if ( angle > 90f && angle <= 180f ){

                if (side == 1f || side == 2f ){
                    return false;
                }
            }
            else if ( angle > 180f && angle <= 270f ){

                if ( side == 2f || side == 3f )
                    return false;
            }
            else {

                if ( side == 3f || side == 4f )
                    return false;
            }
        }
        else
        {
            // In this direction an angle of exactly 0 falls to the last branch, unlike the
            // left-to-right case.
            if ( angle > 0 && angle <= 90f ){

                if ( side == 2f || side == 3f )
                    return false;
            }
            else if ( angle > 90f && angle <= 180f ){

                if (side == 3f || side == 4f )
                    return false;
            }
            else if ( angle > 180f && angle <= 270f ){

                if ( side == 1f || side == 4f  )
                    return false;
            }
            else{

                if ( side == 1f || side == 2f )
                    return false;
            }
        }
        return true;
    }

    /**
     * 对图形内部的对象按环形排列。
     * @param parentObject 父对象
     * @param mediator 工具
     */
    public static void layoutEmployees2( ISolidObject parentObject, IShapeMediator mediator )
    {
        // 收集所有为目标对象作出贡献的对象。
        ISolidObject[] empMembers = parentObject.getEmployeeObjects();
        ISolidObject[] assistants = parentObject.getAssistObjects();

        // Without employees, the first assistant is collapsed to empty bounds and hidden, and
        // nothing else is laid out.
        if ( empMembers == null || empMembers.length == 0 )
        {
            if ( assistants != null && assistants.length > 0 && assistants[ 0 ] != null ){

                setObjectRotation( assistants[ 0 ], 0.0F );
                assistants[ 0 ].setBoundsByLayout( 0F, 0F, 0F, 0F );
                assistants[ 0 ].setHide( 1 );
                assistants[ 0 ].setDrawSelectFlag( false );
            }
            return;
        }

        // Only the first employee is checked for null here. Later entries are null-checked only in
        // the final loop.
        if ( empMembers[ 0 ] == null )
            return;

        int empMembersSize = empMembers.length;

        float parentX = parentObject.getX();
        float parentY = parentObject.getY();
        float parentWidth = parentObject.getWidth();
        float parentHeight = parentObject.getHeight();

        float minSize = parentWidth < parentHeight ? parentWidth : parentHeight;
        float diameter = minSize;

        // 检查微调器
        float[] sizeAdjustments = new float[ empMembersSize * 2 ];
        float[] angleAdjustments = new float[ empMembersSize * 2 ];
        IBaseShape shape = null;

        if (assistants != null && assistants.length > 0 && assistants[ 0 ] != null){

            ISolidObject link = assistants[ 0 ];

            setObjectRotation( link, 0f );

            // A connector needs at least two members, so with one member it is collapsed and
            // hidden.
            if ( empMembersSize < 2 ){ // 成员少于两个时隐藏辅助对象

                link.setBoundsByLayout( 0F, 0F, 0F, 0F );
                link.setHide( 1 );
                link.setDrawSelectFlag( false );
            }
            else{

                // Sizes are factors of the parent's smaller side, clamped to the parent's width
                // and height.
                float width = getShapeX( link ) * minSize;
                if ( width > parentWidth )
                    width = parentWidth;
                float height = getShapeY( link ) * diameter;
                if ( height > parentHeight )
                    height = parentHeight;

                link.setBoundsByLayout( parentX + (parentWidth - width) / 2f, parentY + (parentHeight - height) / 2f, width, height );
                link.setHide( 0 );
                link.setDrawSelectFlag( true );
                layoutObjectBounds( link, parentX, parentY, parentWidth, parentHeight, false );

                shape = link.getShapeByPointer();
            }
        }

        // 检查尺寸
        boolean checkDimension = false;
        int idxAngle = 0, idxSize = 0, idxDimension = 0;
        float relWidth, relHeight;
        relWidth = relHeight = 0;
        // Fills one size pair and one angle pair per member. idxAngle and idxSize always move
        // together by 2.
        for ( idxAngle = 0, idxSize = 0, idxDimension = 0; idxAngle < empMembersSize * 2; idxAngle += 2,idxSize += 2, idxDimension++ ){

            sizeAdjustments[ idxSize ] = getShapeX( empMembers[ idxDimension ] );
            sizeAdjustments[ idxSize + 1 ] = getShapeY( empMembers[ idxDimension ] );
            relWidth = getShapeWidth( empMembers[ idxDimension ] );
            relHeight = getShapeHeight( empMembers[ idxDimension ] );

            // 检查是否按相对尺寸调整进行布局
            if ( relWidth == 0f && relHeight == 0f ){

                angleAdjustments[ idxAngle ] = getHeightRatio( empMembers[ idxDimension ] );
                angleAdjustments[ idxAngle + 1 ] = getWidthRatio( empMembers[ idxDimension ] );
            }
            else{

                angleAdjustments[ idxAngle ] = relWidth;
                angleAdjustments[ idxAngle + 1 ] = relHeight;
                checkDimension = true;
            }
        }

        // The sign sets the direction around the full circle. The last argument is the step per
        // member, for example 360/6 = 60 degrees.
        float rotationAngle = parentObject.isLayoutFromLeftToRight() ? 360 : -360;
        layoutRadial( parentObject, sizeAdjustments, angleAdjustments, checkDimension ? 1 : 0, 0,
                      0.0F, rotationAngle, empMembersSize == 2 ? 0.80F : 1.25F,
                      empMembers, 2.0F, rotationAngle / empMembersSize );

        // 计算线点
        float perimeter = empMembers[ 0 ].getWidth() / getShapeX( empMembers[ 0 ] );
        float radius = diameter / 2f;
        // atan of tan returns the original angle only while it stays within plus or minus 90
        // degrees. For example, perimeter/radius = 1 gives about 40 degrees for theta and 17
        // degrees for theta1, truncated to whole degrees.
        float tanTheta = (float)Math.tan( 0.7 * perimeter / radius );
        float tanTheta1 = (float)Math.tan( 0.3 * perimeter / radius );
        int theta = ( int ) ( Math.atan( tanTheta ) * 180.0D / Math.PI );
        int theta1 = ( int ) ( Math.atan( tanTheta1 ) * 180.0D / Math.PI );
        if ( shape != null && shape.getType() == 741 ) {

            if ( parentObject.isLayoutFromLeftToRight() ){

                // The two adjustment values are mirrored for right-to-left layouts.
                shape.setAdj( 0, -90 - theta );
                shape.setAdj( 1, 360 - theta - theta1 );
            }
            else{

                shape.setAdj( 0, -90 + theta );
                shape.setAdj( 1, theta + theta1 - 360 );
            }
        }

        // 给每个成员分配支点
        for ( idxAngle = 0; idxAngle < empMembersSize; idxAngle++ ){

            if ( empMembers[ idxAngle ] != null ){
                // Every non-null member is shown and selectable again. The cast requires each
                // member to be a ShapeObject.
                empMembers[ idxAngle ].resetContentSize( mediator );
                empMembers[ idxAngle ].setHide( 0 );
                empMembers[ idxAngle ].setDrawSelectFlag( true );
                ( ( ShapeObject )empMembers[ idxAngle ] ).setTextScale( 0.0F );
            }
        }
    }

}
