package app.layout4;

import app.shape.ShapeObject;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

public class OrgChartLayout2 {

    /**
     * 环形布局子节点，再布局每个子节点的第一个下级节点，并按其旋转角度调整文字方向.
     *
     * @param node 节点
     * @param shapeMediator 图形mediator
     */
    public static void layoutNestedRadial(ISolidObject node, IShapeMediator shapeMediator) {

        // Nothing is laid out if there are no children or the first child is null.
        ISolidObject[] subNodes = node.getEmployeeObjects();
        if(subNodes == null || subNodes.length == 0 || subNodes[0] == null) {
            return;
        }
        int count = subNodes.length;
        float[] nodePoints = new float[count*2];
        float[] nodeSizes = new float[count*2];

        boolean hasAnySize = false;

        for(int i=0; i<count; i++) {

            nodePoints[i*2] = getShapeX(subNodes[i]);
            nodePoints[i*2+1] = getShapeY(subNodes[i]);

            float w = getShapeWidth(subNodes[i]);
            float h = getShapeHeight(subNodes[i]);
            
            // A child with no width and no height falls back to its ratios. Note that the height
            // ratio goes in the width slot and the width ratio in the height slot. hasAnySize
            // records whether any child has a real size.
            if(w == 0 && h == 0) {
                 nodeSizes[i*2]   = getHeightRatio(subNodes[i]);
                 nodeSizes[i*2+1] = getWidthRatio(subNodes[i]);
            } else {
                 nodeSizes[i*2]   = w;
                 nodeSizes[i*2+1] = h;
                 hasAnySize = true;
            }
        }

        // 布局中心圈子节点
        float direction    = (node.isLayoutFromLeftToRight()) ? 360 : -360;
        float startAngle   = 0;
        float maxArc       = direction;
        // Two children sit closer to the centre than larger groups.
        float radiusRatio  = (count == 2) ? 1.3f : 2.25f;
        float compensation = 2f;
        float gapAngle     = maxArc/count;
        layoutRadial(node, nodePoints, nodeSizes, hasAnySize?1:0, 0, startAngle, maxArc, radiusRatio, subNodes, compensation, gapAngle);

        // 布局每个子节点的第一个下级节点
        for (int i = 0; i < count; i++) {
            if (subNodes[i] == null) {
                continue;
            }

            //parent object
            ISolidObject pNode = subNodes[i];
            ISolidObject[] ssNodes = pNode.getEmployeeObjects();

            if (ssNodes != null) {
                //layout children node
                ISolidObject sNode = subNodes[i];
                ISolidObject bNode;
                // The neighbour wraps around, so the last child pairs with the first.
                if(i < count-1) {
                    bNode = subNodes[i+1];
                } else {
                    bNode = subNodes[0];
                }

                // Ratio of the child's width to getShapeX of the child, passed on as the scale for
                // placing its first sub-node. A zero getShapeX makes this infinite or NaN.
                float scale     = sNode.getWidth()/getShapeX(sNode);
                float distRatio = 0.3365f;
                float angle1    = -1;
                float angle2    = -1;
                boolean fromLeftAndRight = false;

                // The first two slots of the shared arrays are reused as scratch for the sub-node.
                // This overwrites the values from the ring pass, which has already finished.
                nodePoints[0] = getShapeX(ssNodes[0]);
                nodePoints[1] = getShapeY(ssNodes[0]);
                nodeSizes[0]  = getShapeWidth(ssNodes[0]);
                nodeSizes[1]  = getShapeHeight(ssNodes[0]);

                layoutConnected(node, ssNodes[0], sNode, bNode, nodePoints, nodeSizes,
                        scale, 0.52f, distRatio, angle1, angle2, fromLeftAndRight);

                // Rotation is normalised into 0..360 and bucketed into 90-degree sectors centred
                // on 0, 90, 180 and 270. The text is counter-rotated so it stays readable. For
                // example, 100 degrees falls in the 45..135 sector and gets -90.
                float ang = ssNodes[0].getRotateAngle();
                if(ang < 0) {
                    ang += 360;
                }

                if(ang >= 0 && ang < 45) {
                    ((ShapeObject)ssNodes[0]).setTextScale(0);
                } else if(ang >= 45 && ang < 135) {
                    ((ShapeObject)ssNodes[0]).setTextScale(-90);
                } else if(ang >= 135 && ang < 225) {
                    ((ShapeObject)ssNodes[0]).setTextScale(180);
                } else if(ang >= 225 && ang < 315) {
                    ((ShapeObject)ssNodes[0]).setTextScale(90);
                } else {
                    ((ShapeObject)ssNodes[0]).setTextScale(0);
                }

                ssNodes[0].setHide(0);
                ssNodes[0].setDrawSelectFlag(true);
            }

            // Children are un-rotated and their text reset only after their sub-nodes are placed,
            // since layoutConnected reads the child's geometry.
            setObjectRotation(subNodes[i], 0);
            ((ShapeObject)subNodes[i]).setTextScale(0);
            subNodes[i].resetContentSize(shapeMediator);
            subNodes[i].setHide(0);
            subNodes[i].setDrawSelectFlag(true);
        }
    }
    
    /**
     * 数字圈布局，最多布局7个子节点
     *
     * @param node 节点
     * @param shapeMediator 图形mediator
     */
    public static void layoutRadialRing(ISolidObject node, IShapeMediator shapeMediator) {

        ISolidObject[] subNodes = node.getEmployeeObjects();
        if (subNodes == null || subNodes.length == 0 || subNodes[0] == null) {
            return;
        }

        int count = subNodes.length;
        int maxCount = 7;

        // Children beyond maxCount are handed to setLayoutType, and only the first seven are
        // positioned below.
        setLayoutType(subNodes, maxCount);
        count = (count > maxCount) ? maxCount : count;

        float pX = node.getX();
        float pY = node.getY();
        float pWidth = node.getWidth();
        float pHeight = node.getHeight();
        // The layout uses the largest centred square inside the parent. remainW/remainH are the
        // offsets that centre that square.
        float bMin = (pWidth < pHeight) ? pWidth : pHeight;
        float bWidth = bMin, bHeight = bMin;
        float remainW = (pWidth - bWidth)/2.0f;
        float remainH = (pHeight - bHeight)/2.0f;

        //small square ratio
        float sRatio = 0.84f;
        float cWidth = sRatio*bWidth;
        float cHeight = sRatio*bHeight;
        // Each child gets an equal share of the circle. For example, 5 children give 72 degrees
        // each.
        float cAngle = 360.0f/count;

        float minX = Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        // Float.MIN_VALUE is the smallest positive float, not the most negative. The max values
        // start just above zero.
        float maxX = Float.MIN_VALUE;
        float maxY = Float.MIN_VALUE;

        // Half of 8% of the square side, truncated to an int. For example, bMin=200 gives
        // (int)16/2 = 8. Small squares grow by this on each side around their ring slot.
        int betweenMargin = (int)(0.08f*bMin)/2;

        // 设置轮辐形状的shape type
        for(int i=0; i<count; i++) {

            if (subNodes[i] != null && !subNodes[i].isChangeShapeTypeSM()) {
                IBaseShape shape = subNodes[i].getShapeByPointer();
                if(shape != null) {

                    // A single child uses shape type 3. Several children use type 709. Children
                    // whose type was changed by the user (isChangeShapeTypeSM) keep it.
                    if(count == 1) {

                        if(shape.getType() != 3) {
                            subNodes[i].changeType(3);
                            subNodes[i].setShapeTypeSM(3);
                        }

                    } else {

                        if(shape.getType() != 709) {
                            subNodes[i].changeType(709);
                            subNodes[i].setShapeTypeSM(709);
                        }
                    }
                }
            }
        }
        
        // Position table, one row per child count. Each pair is the top-left of a ring slot as a
        // fraction of the square side. Rows are read with count-1, so they must stay in count
        // order.
        float[][] all_p = {
                /*count=1*/{0.08f, 0.08f},
                /*count=2*/{0.1f, 0.08f, 0.06f, 0.08f},
                /*count=3*/{0.0973f, 0.07f, 0.08f, 0.1f, 0.0627f, 0.07f},
                /*count=4*/{0.0941f, 0.0659f, 0.0941f, 0.0941f, 0.0659f, 0.0941f, 0.0659f, 0.0659f},
                /*count=5*/{0.0918f, 0.0638f, 0.099f, 0.0862f, 0.08f, 0.1f, 0.061f, 0.0862f, 0.0682f, 0.0638f},
                /*count=6*/{0.09f, 0.0627f, 0.1f, 0.08f, 0.09f, 0.0973f, 0.07f, 0.0973f, 0.06f, 0.08f, 0.07f, 0.0627f},
                /*count=7*/{0.0887f, 0.0620f, 0.0995f, 0.0755f, 0.0956f, 0.0925f, 0.08f, 0.1f, 0.0644f, 0.0925f, 0.0605f, 0.0755f, 0.0713f, 0.0620f}
        };
        
        // Text box table, one row per child count. Each group of four is x, y, width, height as
        // fractions of the square side.
        float[][] all_t = {
            /*count=1*/{0.22f, 0.22f, 0.56f, 0.56f},
            /*count=2*/{0.559f, 0.3f, 0.3f, 0.4f, 0.141f,0.3f,0.3f,0.4f},
            /*count=3*/{0.54f, 0.248f, 0.3f, 0.25f, 0.28f, 0.645f, 0.45f, 0.22f, 0.16f, 0.248f, 0.3f, 0.25f},
            /*count=4*/{0.54f, 0.24f, 0.31f, 0.23f, 0.54f, 0.53f, 0.31f, 0.23f, 0.15f, 0.53f, 0.31f, 0.23f, 0.15f, 0.24f, 0.31f, 0.23f},
            /*count=5*/{0.53f, 0.205f, 0.27f, 0.18f, 0.64f, 0.47f, 0.25f, 0.2f, 0.38f, 0.69f, 0.24f, 0.22f, 0.11f, 0.47f, 0.25f, 0.2f, 0.2f, 0.205f, 0.27f, 0.18f},
            /*count=6*/{0.53f, 0.17f, 0.22f, 0.17f, 0.67f, 0.42f, 0.23f, 0.165f, 0.53f, 0.665f, 0.22f, 0.17f, 0.25f, 0.665f, 0.22f, 0.17f, 0.1f, 0.42f, 0.23f, 0.165f, 0.25f, 0.17f, 0.22f, 0.17f},
            /*count=7*/{0.53f, 0.14f, 0.2f, 0.16f, 0.67f, 0.38f, 0.23f, 0.14f, 0.635f, 0.59f, 0.2f, 0.155f, 0.4025f, 0.76f, 0.195f, 0.14f, 0.165f, 0.59f, 0.2f, 0.155f, 0.1f, 0.38f, 0.23f, 0.14f, 0.27f, 0.14f, 0.2f, 0.16f}
        };
        
        if (node.isLayoutFromLeftToRight()) {

            float beginAngle = 270.0f; // 数字圈起始位置
            float startAngle = beginAngle; //第一个开始角度
            // The first slot spans beginAngle to beginAngle+cAngle, wrapped into 0..360.
            float startAngle2 = startAngle + cAngle; //第二个开始角度
            if(startAngle2 > 360) {
                startAngle2 -= 360;
            }

            for (int i = 0; i < count; i++) {

                if( subNodes[i] == null) {
                    continue;
                }

                ISolidObject[] ssNodes = subNodes[i].getEmployeeObjects();
                if (ssNodes != null && ssNodes.length > 0 && ssNodes[0] != null) {

                    // 清除小正方形的旋转
                    setObjectRotation(ssNodes[0], 0);

                    //small square bounding location
                    float __x = pX + remainW + bWidth*all_p[count-1][i*2] - betweenMargin;
                    float __y = pY + remainH + bHeight*all_p[count-1][i*2+1] - betweenMargin;
                    float ssWidth = cWidth + 2*betweenMargin;
                    float ssHeight = cHeight + 2*betweenMargin;

                    // getShapeX/getShapeY act as scale factors on the slot size here. The result
                    // is clamped to the parent size and kept centred on the slot.
                    ssWidth =  ssWidth *getShapeX(ssNodes[0]);
                    ssHeight = ssHeight*getShapeY(ssNodes[0]);
                    ssWidth = (ssWidth < pWidth) ? ssWidth : pWidth;
                    ssHeight = (ssHeight < pHeight) ? ssHeight : pHeight;

                    float ss_x1 = __x + (cWidth + 2*betweenMargin)/2 - ssWidth/2;
                    float ss_y1 = __y + (cHeight + 2*betweenMargin)/2 - ssHeight/2;
                    float ss_x2 = ss_x1 + ssWidth;
                    float ss_y2 = ss_y1 + ssHeight;

                    ssNodes[0].setBoundsByLayout(ss_x1, ss_y1, ssWidth, ssHeight);

                    // 小正方形的shape adj
                    IBaseShape ssShape = ssNodes[0].getShapeByPointer();
                    if (ssShape != null) {
                        // The small square gets whole degrees, not the 1/65536 units used for its
                        // ring. Its sweep is the positive per-child angle.
                        ssShape.setAdj(0, (int) startAngle2);
                        ssShape.setAdj(1, (int) cAngle);
                    }
                    //轨迹位置
                    minX = Math.min(minX, ss_x1);
                    maxX = Math.max(maxX, ss_x2);
                    minY = Math.min(minY, ss_y1);
                    maxY = Math.max(maxY, ss_y2);
                }

                // 清除旋转
                setObjectRotation(subNodes[i], 0);
                ((ShapeObject)subNodes[i]).setTextScale(0);
                // 按数量选取位置表中的位置
                float __x = pX + remainW + bWidth*all_p[count-1][i*2];
                float __y = pY + remainH + bHeight*all_p[count-1][i*2+1];
                float gtWidth = cWidth;
                float gtHeight = cHeight;

                gtWidth = gtWidth*getShapeX(subNodes[i]);
                gtHeight = gtHeight*getShapeY(subNodes[i]);
                gtWidth = (gtWidth < pWidth) ? gtWidth : pWidth;
                gtHeight = (gtHeight < pHeight) ? gtHeight : pHeight;

                float gtx1 = __x + cWidth/2 - gtWidth/2;
                float gty1 = __y + cHeight/2 - gtHeight/2;
                float gtx2 = gtx1 + gtWidth;
                float gty2 = gty1 + gtHeight;
                subNodes[i].setBoundsByLayout(gtx1, gty1, gtWidth, gtHeight);

                // 数字圈对象的shape adj
                IBaseShape gtShape = subNodes[i].getShapeByPointer();
                if (gtShape != null) {

                    gtShape.setAdj(0, (int)(startAngle2*65536));
                    gtShape.setAdj(1, (int)(startAngle*65536));

                    // 圈圈调整时候, 设置内部textRect
                    int textX1 = (int)((all_t[count-1][i*4+0]-all_p[count-1][i*2+0])*bWidth*21600/cWidth);
                    int textY1 = (int)((all_t[count-1][i*4+1]-all_p[count-1][i*2+1])*bHeight*21600/cHeight);
                    int textX2 = textX1 + (int)(all_t[count-1][i*4+2]*bWidth*21600/cWidth);
                    int textY2 = textY1 + (int)(all_t[count-1][i*4+3]*bHeight*21600/cHeight);
                    gtShape.setCustomizedTextRect(textX1, textY1, textX2, textY2);

                }

                //轨迹位置
                minX = Math.min(minX, gtx1);
                maxX = Math.max(maxX, gtx2);
                minY = Math.min(minY, gty1);
                maxY = Math.max(maxY, gty2);

                //next angle
                startAngle = startAngle2;
                startAngle2 += cAngle;
                if (startAngle2 > 360) {
                    startAngle2 -= 360;
                }

            }
        } else {

            float beginAngle = 270.0f; // 数字圈起始位置
            float startAngle = beginAngle; //第一个开始角度
            float startAngle2 = startAngle - cAngle; //第二个开始角度
            if(startAngle2 < 0) {
                startAngle2 += 360;
            }

            for (int i = 0; i < count; i++) {

                if( subNodes[i] == null) {
                    continue;
                }

                ISolidObject[] ssNodes = subNodes[i].getEmployeeObjects();
                if (ssNodes != null && ssNodes.length > 0 && ssNodes[0] != null) {

                    // 清除小正方形的旋转
                    setObjectRotation(ssNodes[0], 0);

                    //small square bounding location
                    float __x = pX + remainW + bWidth*all_p[count-1][(count-i-1)*2] - betweenMargin;
                    float __y = pY + remainH + bHeight*all_p[count-1][(count-i-1)*2+1] - betweenMargin;
                    float ssWidth = cWidth + 2*betweenMargin;
                    float ssHeight = cHeight + 2*betweenMargin;

                    ssWidth =  ssWidth *getShapeX(ssNodes[0]);
                    ssHeight = ssHeight*getShapeY(ssNodes[0]);
                    ssWidth = (ssWidth < pWidth) ? ssWidth : pWidth;
                    ssHeight = (ssHeight < pHeight) ? ssHeight : pHeight;

                    float ss_x1 = __x + (cWidth + 2*betweenMargin)/2 - ssWidth/2;
                    float ss_y1 = __y + (cHeight + 2*betweenMargin)/2 - ssHeight/2;
                    float ss_x2 = ss_x1 + ssWidth;
                    float ss_y2 = ss_y1 + ssHeight;

                    ssNodes[0].setBoundsByLayout(ss_x1, ss_y1, ssWidth, ssHeight);

                    // 小正方形的shape adj
                    IBaseShape ssShape = ssNodes[0].getShapeByPointer();
                    if (ssShape != null) {
                        ssShape.setAdj(0, (int) startAngle2);
                        // Here the small square gets whole degrees, not the 1/65536 units its ring
                        // uses, and a negative sweep because the ring runs clockwise.
                        ssShape.setAdj(1, -(int) cAngle);
                    }
                    //轨迹位置
                    minX = Math.min(minX, ss_x1);
                    maxX = Math.max(maxX, ss_x2);
                    minY = Math.min(minY, ss_y1);
                    maxY = Math.max(maxY, ss_y2);
                }

                // 清除旋转
                setObjectRotation(subNodes[i], 0);
                ((ShapeObject)subNodes[i]).setTextScale(0);
                // 按数量选取位置表中的位置
                float __x = pX + remainW + bWidth*all_p[count-1][(count-i-1)*2];
                float __y = pY + remainH + bHeight*all_p[count-1][(count-i-1)*2+1];
                float gtWidth = cWidth;
                float gtHeight = cHeight;

                gtWidth = gtWidth*getShapeX(subNodes[i]);
                gtHeight = gtHeight*getShapeY(subNodes[i]);
                gtWidth = (gtWidth < pWidth) ? gtWidth : pWidth;
                gtHeight = (gtHeight < pHeight) ? gtHeight : pHeight;

                float gtx1 = __x + cWidth/2 - gtWidth/2;
                float gty1 = __y + cHeight/2 - gtHeight/2;
                float gtx2 = gtx1 + gtWidth;
                float gty2 = gty1 + gtHeight;
                subNodes[i].setBoundsByLayout(gtx1, gty1, gtWidth, gtHeight);

                // 数字圈对象的shape adj
                IBaseShape gtShape = subNodes[i].getShapeByPointer();
                if (gtShape != null) {

                    // Adjustment 0 and adjustment 1 are swapped relative to the left-to-right
                    // branch because here the angles run downward.
                    gtShape.setAdj(0, (int)(startAngle*65536));
                    gtShape.setAdj(1, (int)(startAngle2*65536));

                    // 圈圈调整时候, 设置内部textRect
                    int textX1 = (int)((all_t[count-1][(count-i-1)*4+0]-all_p[count-1][(count-i-1)*2+0])*bWidth*21600/cWidth);
                    int textY1 = (int)((all_t[count-1][(count-i-1)*4+1]-all_p[count-1][(count-i-1)*2+1])*bHeight*21600/cHeight);
                    int textX2 = textX1 + (int)(all_t[count-1][(count-i-1)*4+2]*bWidth*21600/cWidth);
                    int textY2 = textY1 + (int)(all_t[count-1][(count-i-1)*4+3]*bHeight*21600/cHeight);
                    gtShape.setCustomizedTextRect(textX1, textY1, textX2, textY2);

                }

                //轨迹位置
                minX = Math.min(minX, gtx1);
                maxX = Math.max(maxX, gtx2);
                minY = Math.min(minY, gty1);
                maxY = Math.max(maxY, gty2);

                //next angle
                startAngle = startAngle2;
                startAngle2 -= cAngle;
                if (startAngle2 < 0) {
                    startAngle2 += 360;
                }

            }
        }


        //轨迹居中
        float dX = pX + pWidth/2F - (minX + maxX)/2;
        float dY = pY + pHeight/2F - (minY + maxY)/2;
        if(dX != 0 || dY != 0) {
            for(int i=0; i<count; i++) {
                if(subNodes[i] == null) {
                    continue;
                }

                ISolidObject[] ssNodes = subNodes[i].getEmployeeObjects();
                if(ssNodes != null && ssNodes.length > 0 && ssNodes[0] != null) {
                    ssNodes[0].setBoundsByLayout(
						ssNodes[0].getX()+dX, ssNodes[0].getY()+dY,
						ssNodes[0].getWidth(), ssNodes[0].getHeight());
                }
                subNodes[i].setBoundsByLayout(
					subNodes[i].getX()+dX, subNodes[i].getY()+dY,
					subNodes[i].getWidth(), subNodes[i].getHeight());
            }
        }

        for(int i = 0; i < count; i++) {
            if(subNodes[i] == null) {
                continue;
            }

            ISolidObject[] ssNodes = subNodes[i].getEmployeeObjects();
            if(ssNodes!=null && ssNodes.length > 0 && ssNodes[0] != null) {
            	
                // A final bounds pass runs against the parent rectangle after centring, then the
                // children are shown and resized to their content.
                layoutObjectBounds(ssNodes[0], pX, pY, pWidth, pHeight, false);

                ssNodes[0].setHide(0);
                ssNodes[0].setDrawSelectFlag(true);
                ssNodes[0].resetContentSize(shapeMediator);

            }

            layoutObjectBounds(subNodes[i], pX, pY, pWidth, pHeight, false);

            ((ShapeObject)subNodes[i]).setTextScale(0);
            subNodes[i].setHide(0);
            subNodes[i].setDrawSelectFlag(true);

            subNodes[i].resetContentSize(shapeMediator);
        }
    }
}
