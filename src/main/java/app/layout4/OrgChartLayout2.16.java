package app.layout4;
import app.shape.ShapeObject;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

/**
 * 组织结构图布局算法：助手图层布局、嵌套层级布局与径向布局。
 */
public class OrgChartLayout2 {

    // ==================== 助手图层布局 ====================

    /**
     * 助手图层布局：前两个员工在布局区域内错位排列，助手居中放置，
     * 其余员工隐藏；没有员工时隐藏助手。
     *
     * @param obj    助手图层对象
     * @param shapes 图形中介者对象
     */
    public static void layoutAssistantRow(ISolidObject obj, IShapeMediator shapes) {
        ISolidObject[] subObjs = obj.getEmployeeObjects();
        ISolidObject[] assObjs = obj.getAssistObjects();

        // With no employees there is nothing to flank the assistant. The first assistant is then
        // shrunk to zero size, hidden and made unselectable, and the method stops.
        if (subObjs == null || subObjs.length == 0) {
            if (assObjs != null && assObjs.length > 0) {
                assObjs[0].setBoundsByLayout(0, 0, 0, 0);
                assObjs[0].setHide(1);
                assObjs[0].setDrawSelectFlag(false);
            }
            return;
        }

        ISolidObject emp1 = subObjs[0];
        // Only the first employee is null-checked. Later slots are used as they are.
        if (emp1 == null) {
            return;
        }

        int cnt = subObjs.length;
        float objX = obj.getX();
        float objY = obj.getY();
        float objW = obj.getWidth();
        float objH = obj.getHeight();

        // 布局区域保持 2.5:1 的宽高比，并在对象内居中
        float layoutWidth = objW;
        float layoutHeight = objH;
        float layoutX = objX;
        float layoutY = objY;
        float ratio = 2.5f;
        if (layoutWidth > layoutHeight * ratio) {
            layoutWidth = layoutHeight * ratio;
            layoutX += (objW - layoutWidth) / 2F;
        } else {
            layoutHeight = layoutWidth / ratio;
            layoutY += (objH - layoutHeight) / 2F;
        }

        // These bounds collect the union of every placed shape. They are used later to centre the
        // whole group in the object.
        float minX = Float.MAX_VALUE;
        float maxX = Float.MIN_VALUE;
        float minY = Float.MAX_VALUE;
        float maxY = Float.MIN_VALUE;

        boolean left2right = obj.isLayoutFromLeftToRight();
        float staffCtrX = 0f;
        float staffCtrY = 0f;
        float x = 0f;
        float y = 0f;
        float width = 0f;
        float height = 0f;

        // In left-to-right order the first employee takes the upper-left slot and the second takes
        // the lower-right slot. Otherwise the order is swapped. With a single employee in
        // right-to-left order, firstEmp stays null and that employee is placed only in the
        // lower-right slot.
        boolean isSwap = left2right;
        ISolidObject firstEmp = null;
        ISolidObject secondEmp = null;
        if (isSwap) {
            firstEmp = subObjs[0];
            if (cnt > 1) {
                secondEmp = subObjs[1];
            }
        } else {
            firstEmp = cnt > 1 ? subObjs[1] : null;
            secondEmp = subObjs[0];
        }

        if (firstEmp != null) {
            // X. 计算第一个 staff 的边界
            ratio = 0.32999998f;
            float ratioX = getShapeX(firstEmp);
            width = layoutWidth * ratio * ratioX;
            // Width and height are clamped to the object size, so a large shape factor cannot grow
            // past the container.
            if (width > objW) {
                width = objW;
            }

            staffCtrX = layoutX + layoutWidth * 0.12f + layoutWidth * ratio / 2F;
            x = staffCtrX - width / 2F;

            staffCtrY = layoutY + layoutHeight * 0.42000002f;
            ratioX = getShapeY(firstEmp);
            height = layoutHeight * 0.49f * ratioX;
            if (height > objH) {
                height = objH;
            }
            y = staffCtrY - height / 2F;

            // These bounds are provisional and relative to the layout area. The centring offset is
            // added later, so the min/max tracking must finish first.
            firstEmp.setBoundsByLayout(x, y, width, height);

            if (x < minX) {
                minX = x;
            }
            if (x + width > maxX) {
                maxX = x + width;
            }
            if (y < minY) {
                minY = y;
            }
            if (y + height > maxY) {
                maxY = y + height;
            }
        }

        if (secondEmp != null) {
            // X. 计算第二个 staff 的边界（右侧）
            ratio = 0.39f;
            float ratioX = getShapeX(secondEmp);
            width = layoutWidth * ratio * ratioX;
            if (width > objW) {
                width = objW;
            }

            staffCtrX = layoutX + layoutWidth * 0.5f + layoutWidth * ratio / 2F;
            x = staffCtrX - width / 2F;

            staffCtrY = layoutY + layoutHeight * 0.58f;
            ratioX = getShapeY(secondEmp);
            height = layoutHeight * 0.49f * ratioX;
            if (height > objH) {
                height = objH;
            }
            y = staffCtrY - height / 2F;

            secondEmp.setBoundsByLayout(x, y, width, height);

            if (x < minX) {
                minX = x;
            }
            if (x + width > maxX) {
                maxX = x + width;
            }
            if (y < minY) {
                minY = y;
            }
            if (y + height > maxY) {
                maxY = y + height;
            }
        }

        // 助手居中放置在布局区域内
        ISolidObject middleEmp = null;

        // The assistant is sized from the full layout area scaled by its shape factors, and it is
        // centred. It therefore overlaps the gap between the two staggered employees.
        if (assObjs != null && assObjs.length > 0) {
            middleEmp = assObjs[0];
            width = layoutWidth * getShapeX(middleEmp);
            if (width > objW) {
                width = objW;
            }

            x = layoutX + layoutWidth / 2F - width / 2F;

            height = layoutHeight * getShapeY(middleEmp);
            if (height > objH) {
                height = objH;
            }
            y = layoutY + layoutHeight / 2F - height / 2F;

            middleEmp.setBoundsByLayout(x, y, width, height);

            if (x < minX) {
                minX = x;
            }
            if (x + width > maxX) {
                maxX = x + width;
            }
            if (y < minY) {
                minY = y;
            }
            if (y + height > maxY) {
                maxY = y + height;
            }
        }

        // 使所有图形的整体包围盒在对象内居中的偏移
        float xOff = objX + objW / 2f - (maxX + minX) / 2f;
        float yOff = objY + objH / 2f - (maxY + minY) / 2f;

        if (firstEmp != null) {
            staffCtrX = xOff;
            staffCtrY = yOff;
            // The offset must be applied before layoutObjectBounds and resetContentSize, because
            // both read the final bounds.
            firstEmp.setBoundsByLayout(firstEmp.getX() + staffCtrX, firstEmp.getY() + staffCtrY, firstEmp.getWidth(), firstEmp.getHeight());
            setObjectRotation(firstEmp, 0F);
            ((ShapeObject) firstEmp).setTextScale(0F);

            firstEmp.setHide(0);
            firstEmp.setDrawSelectFlag(true);

            layoutObjectBounds(firstEmp, objX, objY, objW, objH, false);
            firstEmp.resetContentSize(shapes);
        }
        if (secondEmp != null) {
            staffCtrX = xOff;
            staffCtrY = yOff;
            secondEmp.setBoundsByLayout(secondEmp.getX() + staffCtrX, secondEmp.getY() + staffCtrY, secondEmp.getWidth(), secondEmp.getHeight());
            setObjectRotation(secondEmp, 0F);
            ((ShapeObject) secondEmp).setTextScale(0F);

            secondEmp.setHide(0);
            secondEmp.setDrawSelectFlag(true);

            layoutObjectBounds(secondEmp, objX, objY, objW, objH, false);
            secondEmp.resetContentSize(shapes);
        }
        if (middleEmp != null) {
            staffCtrX = xOff;
            staffCtrY = yOff;
            middleEmp.setBoundsByLayout(middleEmp.getX() + staffCtrX, middleEmp.getY() + staffCtrY, middleEmp.getWidth(), middleEmp.getHeight());
            setObjectRotation(middleEmp, 0F);
            ((ShapeObject) middleEmp).setTextScale(0F);

            // 助手图形统一使用 734 型
            IBaseShape shape = middleEmp.getShapeByPointer();
            // The type is forced only when the user has not changed the shape type and the current
            // type differs. setShapeTypeSM records the forced type alongside it.
            if (!middleEmp.isChangeShapeTypeSM() && shape != null && shape.getType() != 734) {
                middleEmp.changeType(734);
                middleEmp.setShapeTypeSM(734);
            }

            middleEmp.setHide(0);
            middleEmp.setDrawSelectFlag(true);

            layoutObjectBounds(middleEmp, objX, objY, objW, objH, false);
            middleEmp.resetContentSize(shapes);
        }

        //子员工超过两个
        for (int i = 2; i < cnt; i++) {
            ISolidObject em = subObjs[i];
            x = 0F;
            y = 0F;
            em.setBoundsByLayout(x, y, 0f, 0f);
            em.setHide(1);
            em.setDrawSelectFlag(false);
        }
    }

    // ==================== 嵌套员工布局 ====================

    /**
     * 嵌套员工布局：布置前两个子级及各自的第一个子级（孙级），
     * 整体居中后，超过两个的子级隐藏。
     *
     * @param obj    图层对象
     * @param shapes 图形中介者对象
     */
    public static void layoutNestedEmployees(ISolidObject obj, IShapeMediator shapes) {
        ISolidObject[] subObjs = obj.getEmployeeObjects();

        if (subObjs == null || subObjs.length == 0 || subObjs[0] == null) {
            return;
        }

        int cnt = subObjs.length;

        // Every child is marked with layout type 2 before placement.
        setLayoutType(subObjs, 2);

        float objX = obj.getX();
        float objY = obj.getY();
        float objW = obj.getWidth();
        float objH = obj.getHeight();
        boolean left2right = obj.isLayoutFromLeftToRight();

        float minX = Float.MAX_VALUE;
        float maxX = Float.MIN_VALUE;
        float minY = Float.MAX_VALUE;
        float maxY = Float.MIN_VALUE;

        // A single child and its first grandchild use the full container height. With two or more
        // children, each pair gets 0.48 of the height, and the lower pair starts at 0.52, leaving
        // a 0.04 gap.
        if (cnt == 1) {
            // 单个子级：子级与孙级占满容器高度
            ISolidObject emp1 = subObjs[0];

            // 参考宽度，容器高度不够时按高度反推
            float layoutWidth = objW;
            // 0.33 * 0.75 = 0.2475. When that share of the width exceeds the available height, the
            // reference width is derived back from the height. For example, objH = 99 gives
            // layoutWidth = 400, because 400 * 0.2475 = 99.
            if (layoutWidth * 0.33f * 0.75f > objH) {
                layoutWidth = objH / 0.2475f;
            }

            float emp1AreaWidth = layoutWidth * 0.56f;
            float emp1Width = emp1AreaWidth * getShapeX(emp1);
            if (emp1Width > objW) {
                emp1Width = objW;
            }
            // In left-to-right order the child sits to the right of the 0.33-wide grandchild
            // column, offset by a factor of 1.03. Otherwise it starts 0.1 in and the grandchild
            // column moves to the right, at 0.67.
            float emp1X = left2right ? objX + layoutWidth * 0.33f * 1.03f + emp1AreaWidth / 2F - emp1Width / 2F
                    : objX + layoutWidth * 0.1f + emp1AreaWidth / 2F - emp1Width / 2F;
            float emp1AreaHeight = objH;
            float emp1Height = emp1AreaHeight * getShapeY(emp1);
            if (emp1Height > objH) {
                emp1Height = objH;
            }
            float emp1Y = objY + emp1AreaHeight / 2F - emp1Height / 2F;
            emp1.setBoundsByLayout(emp1X, emp1Y, emp1Width, emp1Height);

            if (emp1X < minX) {
                minX = emp1X;
            }
            if (emp1X + emp1Width > maxX) {
                maxX = emp1X + emp1Width;
            }
            if (emp1Y < minY) {
                minY = emp1Y;
            }
            if (emp1Y + emp1Height > maxY) {
                maxY = emp1Y + emp1Height;
            }

            // 孙级
            ISolidObject[] em1SubObjs = emp1.getEmployeeObjects();
            // Only the first grandchild is placed. Any other grandchildren are left untouched by
            // this method.
            if (em1SubObjs != null && em1SubObjs.length > 0) {
                ISolidObject grandChild = em1SubObjs[0];
                float grandAreaWidth = layoutWidth * 0.33f;
                float grandWidth = grandAreaWidth * getShapeX(grandChild);
                if (grandWidth > objW) {
                    grandWidth = objW;
                }
                float grandX = left2right ? objX + grandAreaWidth / 2F - grandWidth / 2F
                        : objX + layoutWidth * 0.67f + grandAreaWidth / 2F - grandWidth / 2F;
                float grandAreaHeight = objH;
                float grandHeight = grandAreaHeight * getShapeY(grandChild);
                if (grandHeight > objH) {
                    grandHeight = objH;
                }
                float grandY = objY + grandAreaHeight / 2F - grandHeight / 2F;
                grandChild.setBoundsByLayout(grandX, grandY, grandWidth, grandHeight);

                if (grandX < minX) {
                    minX = grandX;
                }
                if (grandX + grandWidth > maxX) {
                    maxX = grandX + grandWidth;
                }
                if (grandY < minY) {
                    minY = grandY;
                }
                if (grandY + grandHeight > maxY) {
                    maxY = grandY + grandHeight;
                }
            }
        } else {
            // 两个或更多子级：第一个在上半部分，第二个在下半部分
            ISolidObject emp1 = subObjs[0];

            // 参考宽度，半高不够时按高度反推
            float layoutWidth = objW;
            // This is the same back-calculation as for a single child, but against 0.48 of the
            // height. For example, objH = 100 gives 48 / 0.2475 ≈ 193.9.
            if (layoutWidth * 0.33f * 0.75f > objH * 0.48f) {
                layoutWidth = objH * 0.48f / 0.2475f;
            }

            float emp1AreaWidth = layoutWidth * 0.56f;
            float emp1Width = emp1AreaWidth * getShapeX(emp1);
            if (emp1Width > objW) {
                emp1Width = objW;
            }
            float emp1X = left2right ? objX + layoutWidth * 0.33f * 1.03f + emp1AreaWidth / 2F - emp1Width / 2F
                    : objX + layoutWidth * 0.1f + emp1AreaWidth / 2F - emp1Width / 2F;
            float emp1AreaHeight = objH * 0.48f;
            float emp1Height = emp1AreaHeight * getShapeY(emp1);
            if (emp1Height > objH) {
                emp1Height = objH;
            }
            float emp1Y = objY + emp1AreaHeight / 2F - emp1Height / 2F;
            emp1.setBoundsByLayout(emp1X, emp1Y, emp1Width, emp1Height);

            if (emp1X < minX) {
                minX = emp1X;
            }
            if (emp1X + emp1Width > maxX) {
                maxX = emp1X + emp1Width;
            }
            if (emp1Y < minY) {
                minY = emp1Y;
            }
            if (emp1Y + emp1Height > maxY) {
                maxY = emp1Y + emp1Height;
            }

            // emp1 的孙级
            ISolidObject[] em1SubObjs = emp1.getEmployeeObjects();
            if (em1SubObjs != null && em1SubObjs.length > 0) {
                ISolidObject grandChild = em1SubObjs[0];
                float grandAreaWidth = layoutWidth * 0.33f;
                float grandWidth = grandAreaWidth * getShapeX(grandChild);
                if (grandWidth > objW) {
                    grandWidth = objW;
                }
                float grandX = left2right ? objX + grandAreaWidth / 2F - grandWidth / 2F
                        : objX + layoutWidth * 0.67f + grandAreaWidth / 2F - grandWidth / 2F;
                float grandAreaHeight = objH * 0.48f;
                float grandHeight = grandAreaHeight * getShapeY(grandChild);
                if (grandHeight > objH) {
                    grandHeight = objH;
                }
                float grandY = objY + grandAreaHeight / 2F - grandHeight / 2F;
                grandChild.setBoundsByLayout(grandX, grandY, grandWidth, grandHeight);

                if (grandX < minX) {
                    minX = grandX;
                }
                if (grandX + grandWidth > maxX) {
                    maxX = grandX + grandWidth;
                }
                if (grandY < minY) {
                    minY = grandY;
                }
                if (grandY + grandHeight > maxY) {
                    maxY = grandY + grandHeight;
                }
            }

            // 布局 emp2（下半部分，从 0.52 高度处开始）
            ISolidObject emp2 = subObjs[1];
            float emp2AreaWidth = layoutWidth * 0.56f;
            float emp2Width = emp2AreaWidth * getShapeX(emp2);
            if (emp2Width > objW) {
                emp2Width = objW;
            }
            // The second child is pushed further right, with a factor of 1.33, than the first,
            // which uses 1.03. This makes the two rows stagger.
            float emp2X = left2right ? objX + layoutWidth * 0.33f * 1.33f + emp2AreaWidth / 2F - emp2Width / 2F
                    : objX + emp2AreaWidth / 2F - emp2Width / 2F;
            float emp2AreaHeight = objH * 0.48f;
            float emp2Height = emp2AreaHeight * getShapeY(emp2);
            if (emp2Height > objH) {
                emp2Height = objH;
            }
            float emp2Y = objY + objH * 0.52f + emp2AreaHeight / 2F - emp2Height / 2F;
            emp2.setBoundsByLayout(emp2X, emp2Y, emp2Width, emp2Height);

            if (emp2X < minX) {
                minX = emp2X;
            }
            if (emp2X + emp2Width > maxX) {
                maxX = emp2X + emp2Width;
            }
            if (emp2Y < minY) {
                minY = emp2Y;
            }
            if (emp2Y + emp2Height > maxY) {
                maxY = emp2Y + emp2Height;
            }

            // emp2 的孙级
            ISolidObject[] em2SubObjs = emp2.getEmployeeObjects();
            if (em2SubObjs != null && em2SubObjs.length > 0) {
                ISolidObject grandChild = em2SubObjs[0];
                float grandAreaWidth = layoutWidth * 0.33f;
                float grandWidth = grandAreaWidth * getShapeX(grandChild);
                if (grandWidth > objW) {
                    grandWidth = objW;
                }
                // The second grandchild is inset by 0.3 of its column in left-to-right order, or
                // placed at 0.57 otherwise, matching the staggered second child.
                float grandX = left2right ? objX + grandAreaWidth * 0.3f + grandAreaWidth / 2F - grandWidth / 2F
                        : objX + layoutWidth * 0.57f + grandAreaWidth / 2F - grandWidth / 2F;
                float grandAreaHeight = objH * 0.48f;
                float grandHeight = grandAreaHeight * getShapeY(grandChild);
                if (grandHeight > objH) {
                    grandHeight = objH;
                }
                float grandY = objY + objH * 0.52f + grandAreaHeight / 2F - grandHeight / 2F;
                grandChild.setBoundsByLayout(grandX, grandY, grandWidth, grandHeight);

                if (grandX < minX) {
                    minX = grandX;
                }
                if (grandX + grandWidth > maxX) {
                    maxX = grandX + grandWidth;
                }
                if (grandY < minY) {
                    minY = grandY;
                }
                if (grandY + grandHeight > maxY) {
                    maxY = grandY + grandHeight;
                }
            }
        }

        // ========== 居中处理 ==========
        float xOff = objX + objW / 2f - (maxX + minX) / 2f;
        float yOff = objY + objH / 2f - (maxY + minY) / 2f;

        // 重新设置所有子级的位置，应用居中偏移
        for (int i = 0; i < cnt; i++) {
            ISolidObject em = subObjs[i];

            if (i > 1) {
                // 超过两个子级的隐藏
                em.setBoundsByLayout(0, 0, 0, 0);
                em.setHide(1);
                em.setDrawSelectFlag(false);
            } else {
                // X. 矫正坐标原点
                em.setBoundsByLayout(em.getX() + xOff, em.getY() + yOff, em.getWidth(), em.getHeight());

                setObjectRotation(em, 0F);
                ((ShapeObject) em).setTextScale(0F);

                em.setHide(0);
                em.setDrawSelectFlag(true);

                layoutObjectBounds(em, objX, objY, objW, objH, false);
                em.resetContentSize(shapes);

                // 孙级同样应用居中偏移
                ISolidObject[] sub2Objs = em.getEmployeeObjects();
                if (sub2Objs != null && sub2Objs.length > 0) {
                    ISolidObject grandChild = sub2Objs[0];
                    grandChild.setBoundsByLayout(grandChild.getX() + xOff, grandChild.getY() + yOff, grandChild.getWidth(), grandChild.getHeight());

                    setObjectRotation(grandChild, 0F);
                    // 第一个子级的孙级使用 68 型，第二个使用 67 型
                    int grandChildType = (i == 0) ? 68 : 67;
                    IBaseShape grandChildShape = grandChild.getShapeByPointer();
                    if (!grandChild.isChangeShapeTypeSM() && grandChildShape != null && grandChildShape.getType() != grandChildType) {
                        grandChild.changeType(grandChildType);
                        grandChild.setShapeTypeSM(grandChildType);
                    }

                    grandChild.setHide(0);
                    grandChild.setDrawSelectFlag(true);
                }
            }
        }
    }

    // ==================== 径向发散布局 ====================

    /**
     * 径向发散布局：子级沿圆周排列，再按各自的旋转角度设置文本方向。
     *
     * @param obj    发散图层对象
     * @param shapes 图形中介者对象
     */
    public static void layoutRadialSpread(ISolidObject obj, IShapeMediator shapes) {
        ISolidObject[] gens = obj.getEmployeeObjects();

        if (gens == null || gens.length == 0 || gens[0] == null) {
            return;
        }

        int gensLen = gens.length;
        boolean left2right = obj.isLayoutFromLeftToRight();

        // 起始 rotation
        float defaultRot = 0f;
        // Two children start at 270 degrees in left-to-right order and at 90 otherwise. Any other
        // count starts at 0.
        if (gensLen == 2) {
            defaultRot = left2right ? 270 : 90;
        }
        // The sign of the full turn sets the direction around the circle. The last argument gives
        // the angle per child; for example, 4 children give 90, or -90 in right-to-left order.
        float step = left2right ? 360 : -360;

        // 准备 shp[] 和 A[] 供 layoutRadial 使用
        float[] shp = new float[gensLen * 2];
        float[] A = new float[gensLen * 2];
        boolean hasDirectSize = false;

        for (int i = 0; i < gensLen; i++) {
            ISolidObject child = gens[i];

            shp[i * 2] = getShapeX(child);
            shp[i * 2 + 1] = getShapeY(child);

            // 先检查子级形状是否有直接存储的宽度/高度
            float directWidth = getShapeWidth(child);
            float directHeight = getShapeHeight(child);

            // A child with any non-zero stored width or height supplies that size as is. If any
            // child does, the whole call passes flag 1 to layoutRadial, even when other slots hold
            // ratios.
            if (directWidth != 0 || directHeight != 0) {
                A[i * 2] = directWidth;       // 宽度
                A[i * 2 + 1] = directHeight;  // 高度
                hasDirectSize = true;
            } else {
                // 否则按 [heightRatio, widthRatio] 存储
                A[i * 2] = getHeightRatio(child);

                A[i * 2 + 1] = getWidthRatio(child);
            }
        }

        int scale = 1;
        float childScale = 1f;

        // 按子级个数选取的布局系数
        float layoutScale = 0.1f;

        if (gensLen == 2) {
            layoutScale = 0.07f;
        } else if (gensLen == 3) {
            layoutScale = 0.15f;
        } else if (gensLen == 4) {
            layoutScale = 0.05f;
        } else if (gensLen == 5) {
            layoutScale = 0.05f;
        } else if (gensLen == 6) {
            layoutScale = 0.05f;
        } else if (gensLen == 7) {
            layoutScale = 0.19f;
        } else if (gensLen == 8) {
            layoutScale = 0.08f;
        }

        layoutRadial(obj, shp, A, hasDirectSize ? 1 : 0, scale, defaultRot, step, layoutScale, gens, childScale, step / gensLen);

        // 按子级的旋转角度设置文本方向
        for (int i = 0; i < gensLen; i++) {
            ISolidObject child = gens[i];
            float angle = child.getRotateAngle();

            // 归一化角度到 0-360 范围
            if (angle < 0) {
                angle += 360;
            }

            // The text direction is chosen by 90-degree sectors centred on 0, 90, 180 and 270. A
            // child rotated about 90 degrees gets -90, which counter-rotates its text.
            if (angle >= 0 && angle < 45) {
                ((ShapeObject) child).setTextScale(0);
            } else if (angle >= 45 && angle < 135) {
                ((ShapeObject) child).setTextScale(-90);
            } else if (angle >= 135 && angle < 225) {
                ((ShapeObject) child).setTextScale(180);
            } else if (angle >= 225 && angle < 315) {
                ((ShapeObject) child).setTextScale(90);
            } else {
                ((ShapeObject) child).setTextScale(0);
            }

            // Content size is reset after the text direction is set, so the new direction is taken
            // into account.
            child.resetContentSize(shapes);

            child.setHide(0);
            child.setDrawSelectFlag(true);

        }
    }

    /**
     * 径向发散布局（备选版本），布局系数不同，文本方向按归一化角度确定。
     *
     * @param obj    发散图层对象
     * @param shapes 图形中介者对象
     */
    public static void layoutRadialSpreadAlt(ISolidObject obj, IShapeMediator shapes) {
        ISolidObject[] gens = obj.getEmployeeObjects();

        if (gens == null || gens.length == 0 || gens[0] == null) {
            return;
        }

        int gensLen = gens.length;
        boolean left2right = obj.isLayoutFromLeftToRight();

        // 起始 rotation
        float defaultRot = 0f;
        if (gensLen == 2) {
            defaultRot = left2right ? 270 : 90;
        }
        float step = left2right ? 360 : -360;

        // 准备 shp[] 和 A[] 供 layoutRadial 使用
        float[] shp = new float[gensLen * 2];
        float[] A = new float[gensLen * 2];
        boolean hasDirectSize = false;

        for (int i = 0; i < gensLen; i++) {
            ISolidObject child = gens[i];

            shp[i * 2] = getShapeX(child);
            shp[i * 2 + 1] = getShapeY(child);

            // 先检查子级形状是否有直接存储的宽度/高度
            float directWidth = getShapeWidth(child);
            float directHeight = getShapeHeight(child);

            if (directWidth != 0 || directHeight != 0) {
                A[i * 2] = directWidth;       // 宽度
                A[i * 2 + 1] = directHeight;  // 高度
                hasDirectSize = true;
            } else {
                // 否则按 [heightRatio, widthRatio] 存储
                A[i * 2] = getHeightRatio(child);

                A[i * 2 + 1] = getWidthRatio(child);
            }
        }

        int scale = 1;
        float childScale = 1f;

        // 按子级个数选取的布局系数
        float layoutScale;

        // This version's coefficients become zero or negative from five children onward. Counts
        // above 8 fall through to -0.05.
        if (gensLen == 2) {
            layoutScale = 0.1f;
        } else if (gensLen == 3) {
            layoutScale = 0.15f;
        } else if (gensLen == 4) {
            layoutScale = 0.05f;
        } else if (gensLen == 5) {
            layoutScale = 0.0F;
        } else if (gensLen == 6) {
            layoutScale = -0.04f;
        } else if (gensLen == 7) {
            layoutScale = -0.07f;
        } else if (gensLen == 8) {
            layoutScale = -0.01f;
        } else {
            layoutScale = -0.05f;
        }

        layoutRadial(obj, shp, A, hasDirectSize ? 1 : 0, scale, defaultRot, step, layoutScale, gens, childScale, step / gensLen);

        // 按子级的角度设置文本方向
        for (int i = 0; i < gensLen; i++) {
            ISolidObject child = gens[i];
            // The angle is read from the shape's normalized angle rather than its raw rotation
            // angle. The same sector rules are then applied to it.
            float angle = ((ShapeObject) child).getNormalizedAngle();

            // 归一化角度到 0-360 范围
            if (angle < 0) {
                angle += 360;
            }

            if (angle >= 0 && angle < 45) {
                ((ShapeObject) child).setTextScale(0);
            } else if (angle >= 45 && angle < 135) {
                ((ShapeObject) child).setTextScale(-90);
            } else if (angle >= 135 && angle < 225) {
                ((ShapeObject) child).setTextScale(180);
            } else if (angle >= 225 && angle < 315) {
                ((ShapeObject) child).setTextScale(90);
            } else {
                ((ShapeObject) child).setTextScale(0);
            }
            child.setHide(0);
            child.setDrawSelectFlag(true);

            child.resetContentSize(shapes);
        }
    }
}
