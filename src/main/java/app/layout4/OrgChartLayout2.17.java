package app.layout4;

import app.shape.ShapeObject;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

/**
 * 该类用于管理结构图的布局。
 */
public class OrgChartLayout2 {

    /**
     * 布局环形。
     *
     * @param object 布局的数据
     */
    static public void layoutRing(ISolidObject object, IShapeMediator shapeMediator) {
        ISolidObject[] employees = object.getEmployeeObjects();

        // Only the first slot is checked for null; later null entries in the ring loop below would
        // throw, while layoutArc skips them in its helper pass.
        if (employees == null || employees.length == 0 || employees[0] == null) {
            return;
        }

        int nEmployees = employees.length;
        float degree;   // 起始角度

        boolean isLeft2Right = object.isLayoutFromLeftToRight();

        // 助手们的初始角度。
        degree = nEmployees > 2 ? 0 : (isLeft2Right ? -90 : 90);
        float angleSweep = isLeft2Right ? 360 : -360;

        // Two floats per employee, interleaved as x,y in points and as w,h or ratio pair in sizes,
        // so entry i sits at index i*2 and i*2+1.
        float[] points = new float[nEmployees * 2];
        float[] sizes = new float[nEmployees * 2];
        int arrange = 0;

        float count;
        // 1．取得助手们的布局参数。
        for (int i = 0; i < nEmployees; ++i) {
            ISolidObject employee = employees[i];

            points[i * 2] = getShapeX(employee);
            points[i * 2 + 1] = getShapeY(employee);

            float width = getShapeWidth(employee);
            float height = getShapeHeight(employee);
            if (width != 0f || height != 0f) {
                sizes[i * 2] = width;
                sizes[i * 2 + 1] = height;
                // Set to 1 as soon as any employee has a nonzero shape width or height; otherwise
                // the ratio pair is stored instead, with height ratio first and width ratio
                // second.
                arrange = 1;
            } else {
                sizes[i * 2] = getHeightRatio(employee);
                sizes[i * 2 + 1] = getWidthRatio(employee);
            }
        }

        // 2．调用layoutRadial布局算法进行布局。
        layoutRadial(
                object, points, sizes, arrange, 0,
                degree, angleSweep, 0.5f, employees, 1.0f, angleSweep / nEmployees
        );

        // 3．计算副手的位置，并设置助手。
        for (int i = 0; i < nEmployees; ++i) {
            ISolidObject helper, employee = employees[i];

            ISolidObject[] employees2 = employee.getEmployeeObjects();
            if (employees2 != null && employees2.length > 0) {
                helper = employees2[0];
            } else {
                helper = null;
            }

            if (helper != null) {
                // 如果总数组中只有一个助手，则将副手的边界置零并隐藏副手。
                if (nEmployees == 1) {
                    helper.setBoundsByLayout(0, 0, 0, 0);
                    helper.setHide(1);
                    helper.setDrawSelectFlag(false);
                } else {
                    ISolidObject left = employee;
                    ISolidObject right = i < nEmployees - 1 ? employees[i + 1] : employees[0];

                    // Divides by getShapeX(left); a zero value gives an infinite or NaN ratio that
                    // is passed on unchecked.
                    float ratio = left.getWidth() / getShapeX(left);
                    float power = 0.25f;
                    float sector = 1.35f;
                    float textPara1 = 0.22f;
                    float textPara2 = 0.25f;

                    // Reuses the first slots of points and sizes as scratch space for the helper,
                    // overwriting employee 0's layout values after layoutRadial has used them.
                    points[0] = getShapeX(helper);
                    points[1] = getShapeY(helper);
                    sizes[0] = getShapeWidth(helper);
                    sizes[1] = getShapeHeight(helper);

                    float angleMax = 0.8f;
                    float gapMax = 0.4f;
                    float gapLow = 0.015f;
                    float gapSize = 0.015f;

                    // 针对不同的情况采用不同的连接方法。
                    if (nEmployees == 2) {
                        // With exactly two employees, right is the other employee, so the helper
                        // is placed between the two using bounds narrowed to 80% of each width.
                        float leftX = left.getX(), leftY = left.getY(), leftW = left.getWidth(), leftH = left.getHeight();
                        float rightX = right.getX(), rightY = right.getY(), rightW = right.getWidth(), rightH = right.getHeight();
                        if (i == 0) {
                            // For i == 0 the vertical start is lifted by eleven twelfths of the
                            // derived height, while the other pair starts at the centre line, so
                            // the two helpers fall on opposite sides.
                            layoutTwoObjects(
                                    object,
                                    helper,
                                    leftX + leftW / 2f - leftW * 0.8f / 2f, leftY + leftH / 2f - (leftH / points[1]) * 11 / 12f, leftW * 0.8f, (leftH / points[1]),
                                    rightX + rightW / 2f - rightW * 0.8f / 2f, rightY + rightH / 2f - (rightH / points[3]) * 11 / 12f, rightW * 0.8f, (rightH / points[3]),
                                    points, sizes,
                                    ratio, angleMax, gapMax, gapLow, gapSize, true
                            );
                        } else {
                            layoutTwoObjects(
                                    object,
                                    helper,
                                    leftX + leftW / 2f - leftW * 0.8f / 2f, leftY + leftH / 2f, leftW * 0.8f, (leftH / points[1]),
                                    rightX + rightW / 2f - rightW * 0.8f / 2f, rightY + rightH / 2f, rightW * 0.8f, (rightH / points[3]),
                                    points, sizes,
                                    ratio, angleMax, gapMax, gapLow, gapSize, true
                            );
                        }
                    } else {
                        layoutConnected(
                                object,
                                helper,
                                left, right,
                                points, sizes,
                                ratio, power, sector, textPara1, textPara2, true
                        );
                    }

                    // 根据旋转角度决定文本框文本的旋转角度。
                    count = helper.getRotateAngle();
                    // Normalises a negative rotation into 0..360, e.g. -30 becomes 330, so the
                    // quadrant checks below cover every angle once.
                    if (count < 0) {
                        count += 360;
                    }

                    // Each 90 degree band centred on 0, 90, 180 and 270 maps to a fixed text
                    // rotation, so text stays upright whatever angle the helper is drawn at.
                    if (count >= 0 && count < 45) {
                        ((ShapeObject) helper).setTextScale(0);
                    } else if (count >= 45 && count < 135) {
                        ((ShapeObject) helper).setTextScale(-90);
                    } else if (count >= 135 && count < 225) {
                        ((ShapeObject) helper).setTextScale(180);
                    } else if (count >= 225 && count < 315) {
                        ((ShapeObject) helper).setTextScale(90);
                    } else {
                        ((ShapeObject) helper).setTextScale(0);
                    }

                    helper.setHide(0);
                    helper.setDrawSelectFlag(true);
                }
            }

            // 旋转角度归零
            setObjectRotation(employee, 0);
            ((ShapeObject) employee).setTextScale(0);
            // Rotation and text scale are reset before the content size is recomputed, so the size
            // is worked out for an unrotated shape.
            employee.resetContentSize(shapeMediator);
            employee.setHide(0);
            employee.setDrawSelectFlag(true);
        }
    }

    public static void layoutArc(ISolidObject object, IShapeMediator shapeMediator) {
        ISolidObject[] employees = object.getEmployeeObjects();

        if (employees == null || employees.length == 0 || employees[0] == null) {
            return;
        }

        int nEmployees = employees.length;

        // 弧形在总布局中的布局左、上、宽、高
        float left = object.getX();
        float top = object.getY();
        float width = object.getWidth();
        float height = object.getHeight();

        float degree;         // 起始角度
        boolean isLeft2Right = object.isLayoutFromLeftToRight();

        // 助手们的初始角度。
        degree = nEmployees > 2 ? (isLeft2Right ? 180 / nEmployees : -180 / nEmployees) : (isLeft2Right ? 90 : -90);
        float angleSweep = isLeft2Right ? 360f : -360f;

        float[][] centers = new float[nEmployees][4];   // 每个助手的两个连接端点
        float radius;

        // 1．布局助手们，并求出连接端点。
        if (nEmployees == 2) {
            float radius2 = height / 2;
            // Caps the radius so that 2.64 radii fit in the width, e.g. width 100 and height 80
            // give radius2 = 100 / 2.64, about 37.9, not 40.
            if (width - radius2 * 2.64f < 0) {
                radius2 = width / 2.64f;
            }

            float radius3 = radius2;

            float centerX = left + width / 2f;
            float centerY = top + height / 2.0f;

            radius = radius2 * 0.82f;

            for (int i = 0; i < nEmployees; i++) {
                float angle = isLeft2Right ? 180 * i : 180 * (1 - i);
                // Every employee is placed with the ratios of employees[0], so both share the same
                // size and the same angle offset.
                float heightRatio = getHeightRatio(employees[0]);
                float angleOffset = getWidthRatio(employees[0]) / 5.0f * 180.0f;
                float x = (float) (centerX + radius * heightRatio * Math.cos((angle + angleOffset) / 180.0f * Math.PI));
                float y = (float) (centerY + radius * heightRatio * Math.sin((angle + angleOffset) / 180.0f * Math.PI));
                float w = radius2 * getShapeX(employees[0]);
                float h = radius3 * getShapeY(employees[0]);
                float boundW = w < width ? w : width;
                float boundH = h < height ? h : height;
                // A null second employee is skipped here, but the endpoint code below still reads
                // employees[1] without a check.
                if (employees[i] != null) {
                    employees[i].setBoundsByLayout(x - boundW / 2.0f, y - boundH / 2.0f, boundW, boundH);
                }
            }

            int i = 0;
            if (isLeft2Right) {
                // Each arc endpoint pair is the bottom and the top of the shape at 40% or 60% of
                // its width, mirrored when the layout runs right to left.
                centers[i][0] = employees[i].getX() + employees[i].getWidth() * 0.4f;
                centers[i][1] = employees[i].getY() + employees[i].getHeight();
                centers[i][2] = employees[i].getX() + employees[i].getWidth() * 0.4f;
                centers[i][3] = employees[i].getY();

                i++;
                centers[i][0] = employees[i].getX() + employees[i].getWidth() * 0.6f;
                centers[i][1] = employees[i].getY();
                centers[i][2] = employees[i].getX() + employees[i].getWidth() * 0.6f;
                centers[i][3] = employees[i].getY() + employees[i].getHeight();
            } else {
                centers[i][0] = employees[i].getX() + employees[i].getWidth() * 0.6f;
                centers[i][1] = employees[i].getY() + employees[i].getHeight();
                centers[i][2] = employees[i].getX() + employees[i].getWidth() * 0.6f;
                centers[i][3] = employees[i].getY();

                i++;
                centers[i][0] = employees[i].getX() + employees[i].getWidth() * 0.4f;
                centers[i][1] = employees[i].getY();
                centers[i][2] = employees[i].getX() + employees[i].getWidth() * 0.4f;
                centers[i][3] = employees[i].getY() + employees[i].getHeight();
            }
        } else {
            radius = layoutOnCircle(
                    object,
                    degree,
                    angleSweep,
                    1.5f,
                    employees,
                    1.0f,
                    nEmployees > 3,
                    centers
            );
        }

        // Endpoint pairs that sit no farther than this radius from their midpoint are joined with
        // an arc of this radius; pairs farther apart use the midpoint as centre.
        float radiusSquare = radius * radius;

        float[] vector = new float[2];      // 弧的两个端点确定的向量
        float[] mid = new float[2];         // 两端点的中点
        float[] center = new float[2];      // 所连弧的圆心
        float[] ptA = new float[2];         // 弧的其中一个端点
        float[] ptB = new float[2];         // 弧的另一个端点

        // 如果总数组中只有一个助手，则将副手的边界置零并隐藏副手。
        if (nEmployees == 1) {
            // With one employee there is no neighbour to connect to, so its helper is hidden with
            // zero bounds and the method ends early.
            ISolidObject helper, employee = employees[0];

            ISolidObject[] helpers = employee.getEmployeeObjects();
            if (helpers != null && helpers.length > 0) {
                helper = helpers[0];
            } else {
                helper = null;
            }

            if (helper != null) {
                helper.setBoundsByLayout(0, 0, 0, 0);
                helper.setHide(1);
                helper.setDrawSelectFlag(false);
            }
            setObjectRotation(employee, 0);
            ((ShapeObject) employee).setTextScale(0);
            employee.setHide(0);
            employee.setDrawSelectFlag(true);
            employee.resetContentSize(shapeMediator);
            return;
        }

        // 2．副手的位置布局。
        for (int i = 0; i < nEmployees; ++i) {
            ISolidObject employee = employees[i];
            if (employee == null)
                continue;

            ISolidObject helper;
            ISolidObject[] employees2 = employee.getEmployeeObjects();
            if (employees2 != null && employees2.length > 0) {
                helper = employees2[0];
            } else {
                helper = null;
            }

            if (helper != null) {
                ptA[0] = centers[i][2];
                ptA[1] = centers[i][3];
                // Wraps the last employee to the first, so the helpers close the ring: each arc
                // runs from employee i's second endpoint to the next employee's first endpoint.
                ptB[0] = i < nEmployees - 1 ? centers[i + 1][0] : centers[0][0];
                ptB[1] = i < nEmployees - 1 ? centers[i + 1][1] : centers[0][1];

                // 求两交点a，b构成的向量。
                vector[0] = ptB[0] - ptA[0];
                vector[1] = ptB[1] - ptA[1];

                // 求中点。
                mid[0] = (ptB[0] + ptA[0]) / 2f;
                mid[1] = (ptB[1] + ptA[1]) / 2f;

                // 端点到中点距离的平方。
                float distanceSquare = ((ptA[0] - mid[0]) * (ptA[0] - mid[0]) + (ptA[1] - mid[1]) * (ptA[1] - mid[1]));

                float radiusPost;
                // When half the chord is at least the radius, an arc of the given radius cannot
                // reach both ends, so the chord's midpoint becomes the centre and half the chord
                // becomes the radius.
                if (distanceSquare >= radiusSquare) {
                    center[0] = mid[0];
                    center[1] = mid[1];
                    radiusPost = (float) Math.sqrt(distanceSquare);
                } else {
                    // 圆心在两端点连线的中垂线上。
                    radiusPost = radius;
                    // Distance from the chord's midpoint to the centre along the perpendicular
                    // bisector: sqrt(r^2 - d^2); e.g. r = 5 and d = 3 give 4.
                    float offset = (float) Math.sqrt(radiusSquare - distanceSquare);
                    // The result of distance() is used as an angle in degrees for the sin and cos
                    // below.
                    float angle = (float) distance(ptA[0], ptA[1], ptB[0], ptB[1]);

                    // The sign chosen picks which side of the chord the centre lies on; it flips
                    // with the direction and again between the two-employee and ring cases.
                    if (isLeft2Right) {
                        if (nEmployees == 2) {
                            center[0] = mid[0] - offset * (float) Math.sin(angle * Math.PI / 180.);
                            center[1] = mid[1] - offset * (float) Math.cos(angle * Math.PI / 180.);
                        } else {
                            center[0] = mid[0] - offset * (float) Math.sin(angle * Math.PI / 180.);
                            center[1] = mid[1] + offset * (float) Math.cos(angle * Math.PI / 180.);
                        }
                    } else {
                        if (nEmployees == 2) {
                            center[0] = mid[0] + offset * (float) Math.sin(angle * Math.PI / 180.);
                            center[1] = mid[1] + offset * (float) Math.cos(angle * Math.PI / 180.);
                        } else {
                            center[0] = mid[0] + offset * (float) Math.sin(angle * Math.PI / 180.);
                            center[1] = mid[1] - offset * (float) Math.cos(angle * Math.PI / 180.);
                        }
                    }
                }

                // The helper's width and height ratios act as offsets in units of the diameter,
                // e.g. radius 10 and ratio 0.5 place X at center[0] exactly.
                float X = center[0] + radiusPost * 2.0f * getShapeWidth(helper) - radiusPost;
                float Y = center[1] + radiusPost * 2.0f * getShapeHeight(helper) - radiusPost;
                float w = 2.0f * radiusPost * getShapeX(helper);
                float h = 2.0f * radiusPost * getShapeY(helper);
                float boundW = w < width ? w : width;
                float boundH = h < height ? h : height;
                helper.setBoundsByLayout(X, Y, boundW, boundH);
                IBaseShape shape = helper.getShapeByPointer();
                if (shape != null) {
                    int x;
                    int y;
                    int z;
                    int angle;
                    if (isLeft2Right) {
                        if (nEmployees == 2) {
                            // The results of distance() are treated as whole degrees; their
                            // difference is wrapped into 0..359 for left to right and into -359..0
                            // for right to left.
                            x = (int) distance(center[0], center[1], ptA[0], ptA[1]);
                            y = (int) distance(center[0], center[1], ptB[0], ptB[1]);
                            z = x - y;
                            angle = z < 0 ? (z + 360) : z;
                            // Both adjustments pull in by a tenth of the sweep, e.g. sweep 100
                            // gives start x - 10 and adj y = 100 - 20 = 80.
                            x = x - angle / 10;
                            y = angle - (angle / 10) * 2;
                        } else {
                            x = (int) distance(center[0], center[1], ptB[0], ptB[1]);
                            y = (int) distance(center[0], center[1], ptA[0], ptA[1]);
                            z = x - y;
                            angle = z < 0 ? (z + 360) : z;
                            x = x - angle / 10;
                            y = angle - (angle / 10) * 2;
                        }
                    } else {
                        if (nEmployees == 2) {
                            x = (int) distance(center[0], center[1], ptA[0], ptA[1]);
                            y = (int) distance(center[0], center[1], ptB[0], ptB[1]);
                            z = x - y;
                            angle = z > 0 ? (z - 360) : z;
                            x = x - angle / 10;
                            y = angle - (angle / 10) * 2;
                        } else {
                            x = (int) distance(center[0], center[1], ptB[0], ptB[1]);
                            y = (int) distance(center[0], center[1], ptA[0], ptA[1]);
                            z = x - y;
                            angle = z > 0 ? (z - 360) : z;
                            x = x - angle / 10;
                            y = angle - (angle / 10) * 2;
                        }
                    }
                    shape.setAdj(0, x);
                    shape.setAdj(1, y);
                }

                // 旋转角度归零
                setObjectRotation(helper, 0);
                helper.setHide(0);
                helper.setDrawSelectFlag(true);
            }

            // Runs for every non-null employee, with or without a helper, so all employees end up
            // unrotated and visible.
            setObjectRotation(employees[i], 0);
            ((ShapeObject) employees[i]).setTextScale(0);
            employees[i].setHide(0);
            employees[i].setDrawSelectFlag(true);
            employees[i].resetContentSize(shapeMediator);
        }
    }

}
