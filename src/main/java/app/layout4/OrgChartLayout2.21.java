package app.layout4;

import app.office.shape.ArcArrowFollowObject;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

/**
 * Lays out up to 7 employee shapes of a group as arc segments of one shared ring; every segment
 * gets the same square cell and differs only in its start/end angles and its text rectangle.
 */
public class OrgChartLayout2 {
    // 将员工对象排列为围绕圆心的弧形（最多 7 个）
    public static void layoutEmployees3(ISolidObject group, IShapeMediator mediator)
    {
        ISolidObject[] objects = group.getEmployeeObjects();
        // Nothing is laid out when there are no employees or the first slot is null.
        if (objects == null || objects.length == 0) return;
        if (objects[0] == null) return;
        int len = objects.length;           // 个数
        // Only the first 7 employees are placed; the percentage tables below have rows for 1..7,
        // so raising this limit needs matching rows.
        int preNum = 7;
        setLayoutType(objects, preNum);

        int num = len;                      // 所有员工个数
        if (num > preNum)                   // 超出属于多余显示
            num = preNum;
        float initX = group.getX();
        float initY = group.getY();
        float w = group.getWidth();
        float h = group.getHeight();
        float d = w < h ? w : h;

        float scale = 0.84f;
        float cellWidth = d * scale;
        float cellHeight = d * scale;
        // Each employee covers an equal slice of the full circle, e.g. 5 employees give 72 degrees
        // each.
        float add = 360f / num, temp, temp2, tempWidth, tempHeight;
        float offX, offY, x, y ;
        float boundsX1 = Float.MAX_VALUE, boundsX2 = -Float.MAX_VALUE;
        float boundsY1 = Float.MAX_VALUE, boundsY2 = -Float.MAX_VALUE;
        // Arcs start at the top of the circle (270 degrees in the shape's angle system).
        float startAngle = 270f;

        // 未被单独改过形状的员工，恢复为圆环（单个）或弧形（多个）
        for (int j = 0; j < num; j++) {
            // Employees whose shape type was changed individually keep their own shape.
            if (objects[j] == null || objects[j].isChangeShapeTypeSM())
                continue;
            IBaseShape shape = objects[j].getShapeByPointer();
            if (shape == null)
                continue;
            // A single employee becomes a full ring (type 3); several become arc segments (type
            // 709).
            if (num == 1) {
                if (shape.getType() != 3) {
                    objects[j].changeType(3);
                    objects[j].setShapeTypeSM(3);
                }
            }
            else {
                if (shape.getType() != 709) {
                    objects[j].changeType(709);
                    objects[j].setShapeTypeSM(709);
                }
            }
        }
        // 以下为弧形员工文本矩形比例，每个员工四个数据，均相对于短边。
        // 顺时针时按员工顺序取用，逆时针时倒序取用
        if (group.isLayoutFromLeftToRight()) {
            // 前两个是位置，后两个是长宽
            float[][] precentage = new float[][]{
                    {0.205f, 0.205f, 0.59f, 0.59f},
                    {0.52f, 0.205f, 0.295f, 0.59f,
                            0.2f, 0.205f, 0.295f, 0.59f},
                    {0.58f, 0.21f, 0.285f, 0.28f,
                            0.31f, 0.61f, 0.38f, 0.26f,
                            0.17f, 0.245f, 0.285f, 0.28f},
                    {0.545f, 0.2f, 0.31f, 0.25f,
                            0.515f, 0.515f, 0.31f, 0.25f,
                            0.175f, 0.515f, 0.31f, 0.25f,
                            0.175f, 0.235f, 0.31f, 0.25f},
                    {0.54f, 0.165f, 0.285f, 0.195f,
                            0.629f, 0.46f, 0.25f, 0.211f,
                            0.35f, 0.71f, 0.3f, 0.18f,
                            0.12f, 0.46f, 0.25f, 0.211f,
                            0.2025f, 0.208f, 0.285f, 0.195f},
                    {0.534f, 0.1267f, 0.245f, 0.18f,
                            0.655f, 0.415f, 0.254f, 0.17f,
                            0.509f, 0.65f, 0.245f, 0.18f,
                            0.246f, 0.65f, 0.245f, 0.18f,
                            0.093f, 0.415f, 0.245f, 0.17f,
                            0.246f, 0.17f, 0.245f, 0.18f},
                    {0.53f, 0.115f, 0.23f, 0.145f,
                            0.655f, 0.38f, 0.244f, 0.155f,
                            0.62f, 0.58f, 0.22f, 0.16f,
                            0.3875f, 0.74f, 0.225f, 0.16f,
                            0.16f, 0.58f, 0.22f, 0.16f,
                            0.101f, 0.38f, 0.244f, 0.155f,
                            0.262f, 0.16f, 0.23f, 0.145f}
            };

            temp = startAngle;
            // Clockwise end angle of the first arc, wrapped back into 0..360.
            temp += add;
            if (temp > 360f)
                temp -= 360f;
            // Per-count offsets for the first arc only; later arcs use the fixed 0.08*d offset set
            // after this block.
            if (num == 1) {
                offX = 0.08f * d;
                offY = offX;
            } else if (num == 2) {
                offX = 0.100f * d;
                offY = 0.08f * d;
            } else if (num == 3) {
                offX = 0.1233f * d;
                offY = 0.055f * d;
            } else if (num == 4) {
                offX = 0.1154f * d;
                offY = 0.0446f * d;
            } else if (num == 5) {
                offX = 0.1094f * d;
                offY = 0.0395f * d;
            } else if (num == 6) {
                offX = 0.105f * d;
                offY = 0.0367f * d;
            } else {
                offX = 0.1017f * d;
                offY = 0.035f * d;
            }
            if (objects[0] != null) {
                setObjectRotation(objects[0], 0f);
                ((ArcArrowFollowObject)objects[0]).setTextScale(0f);
                x = initX + offX;
                y = initY + offY;
                tempWidth = cellWidth * getShapeX(objects[0]);
                tempHeight = cellHeight * getShapeY(objects[0]);
                // Width and height are capped at the group's size so a scaled shape never exceeds
                // the group.
                tempWidth = tempWidth < w ? tempWidth : w;
                tempHeight = tempHeight < h ? tempHeight : h;
                // Centers the possibly scaled shape inside the cell.
                temp2 = x + cellWidth / 2 - tempWidth / 2;
                float temp3 = y + cellHeight / 2 - tempHeight / 2;
                objects[0].setBoundsByLayout(temp2, temp3, tempWidth, tempHeight);
                IBaseShape shape = objects[0].getShapeByPointer();
                if (shape != null) {
                    // Angles are passed as 16.16 fixed point (degrees * 65536); adj 0 is the end
                    // angle and adj 1 the start angle of the arc.
                    shape.setAdj(0, (int)(temp * 65536f));
                    shape.setAdj(1, (int)(startAngle * 65536f));

                    // 在符号获取坐标后，设置文本区域
                    int nextX = (int)((precentage[num - 1][0] * d - offX) * 21600f / cellWidth);
                    int nextY = (int)((precentage[num - 1][1] * d - offY) * 21600f / cellHeight);
                    int nextW = (int)(precentage[num - 1][2] * d * 21600f / cellWidth);
                    int nextH = (int)(precentage[num - 1][3] * d * 21600f / cellHeight);
                    shape.setCustomizedTextRect(nextX, nextY, nextX + nextW, nextY + nextH);
                }
                // Tracks the union of all placed bounds so the whole ring can be centered
                // afterwards.
                boundsX1 = Math.min(boundsX1, temp2);
                boundsX2 = Math.max(boundsX2, temp2 + tempWidth);
                boundsY1 = Math.min(boundsY1, temp3);
                boundsY2 = Math.max(boundsY2, temp3 + tempHeight);
            }
            offX = 0.08f * d;
            offY = offX;

            for (int k = 1; k < num; k++) {
                // temp2 keeps the previous end angle, which becomes this arc's start, so adjacent
                // arcs meet with no gap.
                temp2 = temp;
                temp += add;
                if (temp > 360f)
                    temp -= 360f;
                // The angle still advances for a null slot, so its sector stays empty instead of
                // the others closing up.
                if (objects[k] == null)
                    continue;
                setObjectRotation(objects[k], 0f);
                ((ArcArrowFollowObject)objects[k]).setTextScale(0f);

                x = initX + offX;
                y = initY + offY;
                tempWidth = cellWidth * getShapeX(objects[k]);
                tempHeight = cellHeight * getShapeY(objects[k]);
                tempWidth = tempWidth < w ? tempWidth : w;
                tempHeight = tempHeight < h ? tempHeight : h;
                float temp3 = x + cellWidth / 2 - tempWidth / 2;
                float temp4 = y + cellHeight / 2 - tempHeight / 2;
                objects[k].setBoundsByLayout(temp3, temp4, tempWidth, tempHeight);
                IBaseShape shape1 = objects[k].getShapeByPointer();
                if (shape1 != null) {
                    shape1.setAdj(0, (int)(temp * 65536f));
                    shape1.setAdj(1, (int)(temp2 * 65536f));

                    // 在符号获取坐标后，设置文本区域
                    int nextX = (int)((precentage[num - 1][k * 4] * d - offX) * 21600f / cellWidth);
                    int nextY = (int)((precentage[num - 1][k * 4 + 1] * d - offY) * 21600f / cellHeight);
                    int nextW = (int)(precentage[num - 1][k * 4 + 2] * d * 21600f / cellWidth);
                    int nextH = (int)(precentage[num - 1][k * 4 + 3] * d * 21600f / cellHeight);
                    shape1.setCustomizedTextRect(nextX, nextY, nextX + nextW, nextY + nextH);
                }
                boundsX1 = Math.min(boundsX1, temp3);
                boundsX2 = Math.max(boundsX2, temp3 + tempWidth);
                boundsY1 = Math.min(boundsY1, temp4);
                boundsY2 = Math.max(boundsY2, temp4 + tempHeight);
            }
        }
        else {
            // 前两个是位置，后两个是长宽
            float[][] precentage = new float[][]{
                    {0.205f, 0.205f, 0.59f, 0.59f},
                    {0.52f, 0.205f, 0.295f, 0.59f,
                            0.2f, 0.205f, 0.295f, 0.59f},
                    {0.545f, 0.245f, 0.285f, 0.28f,
                            0.31f, 0.61f, 0.38f, 0.26f,
                            0.14f, 0.21f, 0.285f, 0.28f},
                    {0.515f, 0.235f, 0.31f, 0.25f,
                            0.515f, 0.515f, 0.31f, 0.25f,
                            0.175f, 0.515f, 0.31f, 0.25f,
                            0.145f, 0.2f, 0.31f, 0.25f},
                    {0.51f, 0.208f, 0.285f, 0.195f,
                            0.629f, 0.46f, 0.25f, 0.211f,
                            0.350f, 0.71f, 0.3f, 0.18f,
                            0.12f, 0.46f, 0.25f, 0.211f,
                            0.18f, 0.165f, 0.285f, 0.195f},
                    {0.509f, 0.17f, 0.245f, 0.18f,
                            0.655f, 0.415f, 0.254f, 0.17f,
                            0.509f, 0.65f, 0.245f, 0.18f,
                            0.246f, 0.65f, 0.245f, 0.18f,
                            0.093f, 0.415f, 0.245f, 0.17f,
                            0.221f, 0.1267f, 0.245f, 0.18f},
                    {0.508f, 0.16f, 0.23f, 0.145f,
                            0.655f, 0.38f, 0.244f, 0.155f,
                            0.62f, 0.58f, 0.22f, 0.16f,
                            0.3875f, 0.74f, 0.225f, 0.16f,
                            0.16f, 0.58f, 0.22f, 0.16f,
                            0.101f, 0.38f, 0.244f, 0.155f,
                            0.2403f, 0.115f, 0.23f, 0.145f}
            };

            temp = startAngle;
            // Counter-clockwise: end angle of the first arc is add degrees before 270, wrapped
            // into 0..360.
            temp -= add;
            if (temp < 0)
                temp += 360f;
            if (num == 1) {
                offX = 0.08f * d;
                offY = offX;
            } else if (num == 2) {
                offX = 0.06f * d;
                offY = 0.08f * d;
            } else if (num == 3) {
                offX = 0.0367f * d;
                offY = 0.055f * d;
            } else if (num == 4) {
                offX = 0.0446f * d;
                offY = 0.0446f * d;
            } else if (num == 5) {
                offX = 0.0506f * d;
                offY = 0.0395f * d;
            } else if (num == 6) {
                offX = 0.055f * d;
                offY = 0.0367f * d;
            } else {
                offX = 0.0583f * d;
                offY = 0.035f * d;
            }
            if (objects[0] != null) {
                setObjectRotation(objects[0], 0f);
                ((ArcArrowFollowObject)objects[0]).setTextScale(0f);
                x = initX + offX;
                y = initY + offY;
                tempWidth = cellWidth * getShapeX(objects[0]);
                tempHeight = cellHeight * getShapeY(objects[0]);
                tempWidth = tempWidth < w ? tempWidth : w;
                tempHeight = tempHeight < h ? tempHeight : h;
                temp2 = x + cellWidth / 2 - tempWidth / 2;
                float temp3 = y + cellHeight / 2 - tempHeight / 2;
                objects[0].setBoundsByLayout(temp2, temp3, tempWidth, tempHeight);
                IBaseShape shape = objects[0].getShapeByPointer();
                if (shape != null) {

                    // Adjustments are swapped relative to the clockwise branch: the arc runs from
                    // startAngle back to temp, which lies add degrees counter-clockwise.
                    shape.setAdj(0, (int)(startAngle * 65536f));
                    shape.setAdj(1, (int)(temp * 65536f));

                    // 在符号获取坐标后，设置文本区域
                    int nextX = (int)((precentage[num - 1][(num - 1) * 4] * d - offX) * 21600f / cellWidth);
                    int nextY = (int)((precentage[num - 1][(num - 1) * 4 + 1] * d - offY) * 21600f / cellHeight);
                    int nextW = (int)(precentage[num - 1][(num - 1) * 4 + 2] * d * 21600f / cellWidth);
                    int nextH = (int)(precentage[num - 1][(num - 1) * 4 + 3] * d * 21600f / cellHeight);
                    shape.setCustomizedTextRect(nextX, nextY, nextX + nextW, nextY + nextH);
                }
                boundsX1 = Math.min(boundsX1, temp2);
                boundsX2 = Math.max(boundsX2, temp2 + tempWidth);
                boundsY1 = Math.min(boundsY1, temp3);
                boundsY2 = Math.max(boundsY2, temp3 + tempHeight);
            }
            offX = 0.08f * d;
            offY = offX;
            for (int k = 1; k < num; k++) {
                temp2 = temp;
                temp -= add;
                if (temp < 0)
                    temp += 360f;
                if (objects[k] == null)
                    continue;
                setObjectRotation(objects[k], 0f);
                ((ArcArrowFollowObject)objects[k]).setTextScale(0f);

                x = initX + offX;
                y = initY + offY;

                tempWidth = cellWidth * getShapeX(objects[k]);
                tempHeight = cellHeight * getShapeY(objects[k]);
                tempWidth = tempWidth < w ? tempWidth : w;
                tempHeight = tempHeight < h ? tempHeight : h;
                float temp3 = x + cellWidth / 2 - tempWidth / 2;
                float temp4 = y + cellHeight / 2 - tempHeight / 2;
                objects[k].setBoundsByLayout(temp3, temp4, tempWidth, tempHeight);
                IBaseShape shape1 = objects[k].getShapeByPointer();
                if (shape1 != null) {
                    shape1.setAdj(0, (int)(temp2 * 65536f));
                    shape1.setAdj(1, (int)(temp * 65536f));

                    // 在符号获取坐标后，设置文本区域
                    int nextX = (int)((precentage[num - 1][(num - k - 1) * 4] * d - offX) * 21600f / cellWidth);
                    int nextY = (int)((precentage[num - 1][(num - k - 1) * 4 + 1] * d - offY) * 21600f / cellHeight);
                    int nextW = (int)(precentage[num - 1][(num - k - 1) * 4 + 2] * d * 21600f / cellWidth);
                    int nextH = (int)(precentage[num - 1][(num - k - 1) * 4 + 3] * d * 21600f / cellHeight);
                    shape1.setCustomizedTextRect(nextX, nextY, nextX + nextW, nextY + nextH);
                }
                boundsX1 = Math.min(boundsX1, temp3);
                boundsX2 = Math.max(boundsX2, temp3 + tempWidth);
                boundsY1 = Math.min(boundsY1, temp4);
                boundsY2 = Math.max(boundsY2, temp4 + tempHeight);
            }
        }

        // 居中
        float limitX = initX + w / 2 - (boundsX1 + boundsX2) / 2;
        float limitY = initY + h / 2 - (boundsY1 + boundsY2) / 2;
        if (limitX != 0 || limitY != 0) {
            for (int j = 0; j < num; j++) {
                if (objects[j] != null)
                    objects[j].setBoundsByLayout(objects[j].getX() + limitX, objects[j].getY() + limitY, objects[j].getWidth(), objects[j].getHeight());
            }
        }

        for (int j = 0; j < num; j++) {
            if (objects[j] != null) {
                // Final pass runs after centering so bounds limits, text scale, visibility and
                // content size apply to the final positions.
                layoutObjectBounds(objects[j], initX, initY, w, h, false);
                ((ArcArrowFollowObject)objects[j]).setTextScale(0f);
                objects[j].setHide(0);
                objects[j].setDrawSelectFlag(true);
                objects[j].resetContentSize(mediator);
            }
        }
    }

}
