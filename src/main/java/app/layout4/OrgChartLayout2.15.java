package app.layout4;

import app.shape.ShapeObject;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

/**
 * Org Chart Layout 2
 */
public class OrgChartLayout2 {

    /**
     * Lays out up to three top-level employees inside a square fitted into the host, then shifts
     * everything so its bounding box is centred on the host. For each top-level employee it also
     * places up to two of that employee's own employees: the last element of its array and the
     * first.
     */
    public static void layoutEmployees(ISolidObject host, IShapeMediator sm) {
        ISolidObject[] children = host.getEmployeeObjects();
        // Returns without touching anything when there is no first employee, so later code can
        // read children[0] directly.
        if (children == null || children.length == 0 || children[0] == null) {
            return; // 至少要有一个员工
        }

        // 外框尺寸
        float x0 = host.getX(), y0 = host.getY();
        float w0 = host.getWidth(), h0 = host.getHeight();
        float w, h, x, y;

        // 放置于一个正方形区域中
        if (w0 > h0) {
            w = h0;
            h = h0;
            x = x0 + (w0 - w) / 2f;
            y = y0;
        } else {
            w = w0;
            h = w0;
            x = x0;
            y = y0 + (h0 - h) / 2f;
        }

        // These track the bounding box of every shape placed below, and that box drives the
        // centring shift.
        float minX = Float.MAX_VALUE, maxX = Float.MIN_VALUE;
        float minY = Float.MAX_VALUE, maxY = Float.MIN_VALUE;

        int count = children.length;
        int maxChildCount = 3;
        // setLayoutType sees the full array, but only the first maxChildCount employees are
        // positioned or restyled below.
        setLayoutType(children, maxChildCount);
        if (count > maxChildCount)  // 最多显示 maxChildCount 个
            count = maxChildCount;

        // All offsets and sizes in each branch are fixed fractions of the square side w. The
        // branch is chosen by how many top-level employees are shown.
        if (count == 1) {
            ISolidObject child0 = children[0];
            // The base size is 0.55 of the square, scaled by the shape's own aspect factors. With
            // w = 100 and both factors 1 it gives a 55x55 shape at (x + 5, y + 5).
            float float0 = w * 0.55f;
            float width0 = float0 * getShapeX(child0);
            // Width and height are clamped to the host's size, not the square's. After clamping,
            // the position is recomputed from the clamped size so the shape stays centred on the
            // same point.
            width0 = width0 > w0 ? w0 : width0;
            float x0_0 = x + w * 0.05f + float0 / 2 - width0 / 2;
            float height0 = float0 * getShapeY(child0);
            height0 = height0 > h0 ? h0 : height0;
            float y0_0 = y + h * 0.05f + float0 / 2 - height0 / 2;
            child0.setBoundsByLayout(x0_0, y0_0, width0, height0);

            // max, min
            minX = Math.min(x0_0, minX);
            maxX = Math.max(x0_0 + width0, maxX);
            minY = Math.min(y0_0, minY);
            maxY = Math.max(y0_0 + height0, maxY);

            // The last element is placed as the assistant shape. The first element is placed only
            // when there are at least two, so a single element is never laid out twice.
            ISolidObject[] children0 = child0.getEmployeeObjects();
            if (children0 != null && children0.length > 0) {
                ISolidObject child0_len0_0 = children0[children0.length - 1];

                float float1 = w * 0.676f;
                float width1 = float1 * getShapeX(child0_len0_0);
                width1 = width1 > w0 ? w0 : width1;
                float x1_0 = x + w * 0.407f - width1 / 2;
                float height1 = float1 * getShapeY(child0_len0_0);
                height1 = height1 > h0 ? h0 : height1;
                float y1_0 = y + h * 0.298f - height1 / 2;
                child0_len0_0.setBoundsByLayout(x1_0, y1_0, width1, height1);

                minX = Math.min(x1_0, minX);
                maxX = Math.max(x1_0 + width1, maxX);
                minY = Math.min(y1_0, minY);
                maxY = Math.max(y1_0 + height1, maxY);
            }

            if (children0 != null && children0.length > 1) {
                ISolidObject child0_len0_1 = children0[0];

                float float2 = w * 0.35f;
                float width2 = float2 * getShapeX(child0_len0_1);
                width2 = width2 > w0 ? w0 : width2;
                float x2_1 = x + float2 / 2 - width2 / 2;
                // This shape's height base is 0.6 of its width base, so it comes out flatter than
                // the others.
                float height2 = 0.6f * float2 * getShapeY(child0_len0_1);
                height2 = height2 > h0 ? h0 : height2;
                float y2_1 = y + h * 0.6f - 0.6f * float2 / 2 - height2 / 2;
                child0_len0_1.setBoundsByLayout(x2_1, y2_1, width2, height2);

                minX = Math.min(x2_1, minX);
                maxX = Math.max(x2_1 + width2, maxX);
                minY = Math.min(y2_1, minY);
                maxY = Math.max(y2_1 + height2, maxY);
            }
        } else if (count == 2) {
            ISolidObject child0 = children[0];
            float float0 = w * 0.55f;
            float width0 = float0 * getShapeX(child0);
            width0 = width0 > w0 ? w0 : width0;
            float x0_0 = x + w * 0.45f + float0 / 2 - width0 / 2;
            float height0 = float0 * getShapeY(child0);
            height0 = height0 > h0 ? h0 : height0;
            float y0_0 = y + h * 0.25f + float0 / 2 - height0 / 2;
            child0.setBoundsByLayout(x0_0, y0_0, width0, height0);

            minX = Math.min(x0_0, minX);
            maxX = Math.max(x0_0 + width0, maxX);
            minY = Math.min(y0_0, minY);
            maxY = Math.max(y0_0 + height0, maxY);

            ISolidObject[] children0 = child0.getEmployeeObjects();
            if (children0 != null && children0.length > 0) {
                ISolidObject child0_len0_0 = children0[children0.length - 1];

                float float1 = w * 0.676f;
                float width1 = float1 * getShapeX(child0_len0_0);
                width1 = width1 > w0 ? w0 : width1;
                float x1_0 = x + w * 0.807f - width1 / 2;
                float height1 = float1 * getShapeY(child0_len0_0);
                height1 = height1 > h0 ? h0 : height1;
                float y1_0 = y + h * 0.498f - height1 / 2;
                child0_len0_0.setBoundsByLayout(x1_0, y1_0, width1, height1);

                minX = Math.min(x1_0, minX);
                maxX = Math.max(x1_0 + width1, maxX);
                minY = Math.min(y1_0, minY);
                maxY = Math.max(y1_0 + height1, maxY);
            }

            if (children0 != null && children0.length > 1) {
                ISolidObject child0_len0_1 = children0[0];

                float float2 = w * 0.35f;
                float width2 = float2 * getShapeX(child0_len0_1);
                width2 = width2 > w0 ? w0 : width2;
                float x2_1 = x + w * 0.38f + float2 / 2 - width2 / 2;
                float height2 = 0.6f * float2 * getShapeY(child0_len0_1);
                height2 = height2 > h0 ? h0 : height2;
                float y2_1 = y + w * 0.8f - 0.6f * float2 / 2 - height2 / 2;
                child0_len0_1.setBoundsByLayout(x2_1, y2_1, width2, height2);

                minX = Math.min(x2_1, minX);
                maxX = Math.max(x2_1 + width2, maxX);
                minY = Math.min(y2_1, minY);
                maxY = Math.max(y2_1 + height2, maxY);
            }

            // children[1] exists here because count is at least 2 and the array was not shorter.
            ISolidObject child1 = children[1];
            float float3 = w * 0.4f;
            float width3 = float3 * getShapeX(child1);
            width3 = width3 > w0 ? w0 : width3;
            float x3 = x + w * 0.13f + float3 / 2 - width3 / 2;
            float height3 = float3 * getShapeY(child1);
            height3 = height3 > h0 ? h0 : height3;
            float y3 = y + h * 0.12f + float3 / 2 - height3 / 2;
            child1.setBoundsByLayout(x3, y3, width3, height3);

            minX = Math.min(x3, minX);
            maxX = Math.max(x3 + width3, maxX);
            minY = Math.min(y3, minY);
            maxY = Math.max(y3 + height3, maxY);

            ISolidObject[] children1 = child1.getEmployeeObjects();
            if (children1 != null && children1.length > 0) {
                ISolidObject child1_len0_0 = children1[children1.length - 1];

                float float4 = w * 0.512f;
                float width4 = float4 * getShapeX(child1_len0_0);
                width4 = width4 > w0 ? w0 : width4;
                float x4_0 = x + w * 0.316f - width4 / 2;
                float height4 = float4 * getShapeY(child1_len0_0);
                height4 = height4 > h0 ? h0 : height4;
                float y4_0 = y + h * 0.314f - height4 / 2;
                child1_len0_0.setBoundsByLayout(x4_0, y4_0, width4, height4);

                minX = Math.min(x4_0, minX);
                maxX = Math.max(x4_0 + width4, maxX);
                minY = Math.min(y4_0, minY);
                maxY = Math.max(y4_0 + height4, maxY);
            }

            if (children1 != null && children1.length > 1) {
                ISolidObject child1_len0_1 = children1[0];

                float float5 = w * 0.35f;
                float width5 = float5 * getShapeX(child1_len0_1);
                width5 = width5 > w0 ? w0 : width5;
                float x5_1 = x + w * 0.34f + float5 / 2 - width5 / 2;
                float height5 = 0.6f * float5 * getShapeY(child1_len0_1);
                height5 = height5 > h0 ? h0 : height5;
                float y5_1 = y + w * 0.04f + 0.6f * float5 / 2 - height5 / 2;
                child1_len0_1.setBoundsByLayout(x5_1, y5_1, width5, height5);

                minX = Math.min(x5_1, minX);
                maxX = Math.max(x5_1 + width5, maxX);
                minY = Math.min(y5_1, minY);
                maxY = Math.max(y5_1 + height5, maxY);
            }
        } else {
            // This branch runs only when count is 3, because count was clamped to maxChildCount.
            // That guarantees children[2] below.
            ISolidObject child0 = children[0];
            float float0 = w * 0.55f;
            float width0 = float0 * getShapeX(child0);
            width0 = width0 > w0 ? w0 : width0;
            float x0_0 = x + w * 0.45f + float0 / 2 - width0 / 2;
            float height0 = float0 * getShapeY(child0);
            height0 = height0 > h0 ? h0 : height0;
            float y0_0 = y + h * 0.45f + float0 / 2 - height0 / 2;
            child0.setBoundsByLayout(x0_0, y0_0, width0, height0);

            minX = Math.min(x0_0, minX);
            maxX = Math.max(x0_0 + width0, maxX);
            minY = Math.min(y0_0, minY);
            maxY = Math.max(y0_0 + height0, maxY);

            ISolidObject[] children0 = child0.getEmployeeObjects();
            if (children0 != null && children0.length > 0) {
                ISolidObject child0_len0_0 = children0[children0.length - 1];

                float float1 = w * 0.676f;
                float width1 = float1 * getShapeX(child0_len0_0);
                width1 = width1 > w0 ? w0 : width1;
                float x1_0 = x + w * 0.807f - width1 / 2;
                float height1 = float1 * getShapeY(child0_len0_0);
                height1 = height1 > h0 ? h0 : height1;
                float y1_0 = y + h * 0.698f - height1 / 2;
                child0_len0_0.setBoundsByLayout(x1_0, y1_0, width1, height1);

                minX = Math.min(x1_0, minX);
                maxX = Math.max(x1_0 + width1, maxX);
                minY = Math.min(y1_0, minY);
                maxY = Math.max(y1_0 + height1, maxY);
            }

            if (children0 != null && children0.length > 1) {
                ISolidObject child0_len0_1 = children0[0];

                float float2 = w * 0.35f;
                float width2 = float2 * getShapeX(child0_len0_1);
                width2 = width2 > w0 ? w0 : width2;
                float x2_1 = x + w * 0.38f + float2 / 2 - width2 / 2;
                float height2 = 0.6f * float2 * getShapeY(child0_len0_1);
                height2 = height2 > h0 ? h0 : height2;
                float y2_1 = y + h - 0.6f * float2 / 2 - height2 / 2;
                child0_len0_1.setBoundsByLayout(x2_1, y2_1, width2, height2);

                minX = Math.min(x2_1, minX);
                maxX = Math.max(x2_1 + width2, maxX);
                minY = Math.min(y2_1, minY);
                maxY = Math.max(y2_1 + height2, maxY);
            }

            ISolidObject child1 = children[1];
            float float3 = w * 0.4f;
            float width3 = float3 * getShapeX(child1);
            width3 = width3 > w0 ? w0 : width3;
            float x3 = x + w * 0.13f + float3 / 2 - width3 / 2;
            float height3 = float3 * getShapeY(child1);
            height3 = height3 > h0 ? h0 : height3;
            float y3 = y + h * 0.32f + float3 / 2 - height3 / 2;
            child1.setBoundsByLayout(x3, y3, width3, height3);

            minX = Math.min(x3, minX);
            maxX = Math.max(x3 + width3, maxX);
            minY = Math.min(y3, minY);
            maxY = Math.max(y3 + height3, maxY);

            ISolidObject[] children1 = child1.getEmployeeObjects();
            if (children1 != null && children1.length > 0) {
                ISolidObject child1_len0_0 = children1[children1.length - 1];

                float float4 = w * 0.512f;
                float width4 = float4 * getShapeX(child1_len0_0);
                width4 = width4 > w0 ? w0 : width4;
                float x4_0 = x + w * 0.316f - width4 / 2;
                float height4 = float4 * getShapeY(child1_len0_0);
                height4 = height4 > h0 ? h0 : height4;
                float y4_0 = y + h * 0.514f - height4 / 2;
                child1_len0_0.setBoundsByLayout(x4_0, y4_0, width4, height4);

                minX = Math.min(x4_0, minX);
                maxX = Math.max(x4_0 + width4, maxX);
                minY = Math.min(y4_0, minY);
                maxY = Math.max(y4_0 + height4, maxY);
            }

            if (children1 != null && children1.length > 1) {
                ISolidObject child1_len0_1 = children1[0];

                float float5 = 0.35f * w;
                float width5 = float5 * getShapeX(child1_len0_1);
                width5 = width5 > w0 ? w0 : width5;
                float x5_1 = x + float5 / 2 - width5 / 2;
                float height5 = 0.6f * float5 * getShapeY(child1_len0_1);
                height5 = height5 > h0 ? h0 : height5;
                float y5_1 = y + w * 0.58f + 0.6f * float5 / 2 - height5 / 2;
                child1_len0_1.setBoundsByLayout(x5_1, y5_1, width5, height5);

                minX = Math.min(x5_1, minX);
                maxX = Math.max(x5_1 + width5, maxX);
                minY = Math.min(y5_1, minY);
                maxY = Math.max(y5_1 + height5, maxY);
            }

            // The third employee is centred on fixed points rather than offset by half its base
            // size like the first two.
            ISolidObject child2 = children[2];
            float float6 = w * 0.39f;
            float width6 = float6 * getShapeX(child2);
            width6 = width6 > w0 ? w0 : width6;
            float x6 = x + w * 0.55f - width6 / 2;
            float height6 = float6 * getShapeY(child2);
            height6 = height6 > h0 ? h0 : height6;
            float y6 = y + h * 0.238f - height6 / 2;
            child2.setBoundsByLayout(x6, y6, width6, height6);

            minX = Math.min(x6, minX);
            maxX = Math.max(x6 + width6, maxX);
            minY = Math.min(y6, minY);
            maxY = Math.max(y6 + height6, maxY);

            ISolidObject[] children2 = child2.getEmployeeObjects();
            if (children2 != null && children2.length > 0) {
                ISolidObject child2_len0_0 = children2[children2.length - 1];

                float float7 = w * 0.55f;
                float width7 = float7 * getShapeX(child2_len0_0);
                width7 = width7 > w0 ? w0 : width7;
                float x7_0 = x + w * 0.536f - width7 / 2;
                float height7 = float7 * getShapeY(child2_len0_0);
                height7 = height7 > h0 ? h0 : height7;
                float y7_0 = y + h * 0.228f - height7 / 2;
                child2_len0_0.setBoundsByLayout(x7_0, y7_0, width7, height7);

                minX = Math.min(x7_0, minX);
                maxX = Math.max(x7_0 + width7, maxX);
                minY = Math.min(y7_0, minY);
                maxY = Math.max(y7_0 + height7, maxY);
            }

            if (children2 != null && children2.length > 1) {
                ISolidObject child2_len0_1 = children2[0];

                float float8 = w * 0.35f;
                float width8 = float8 * getShapeX(child2_len0_1);
                width8 = width8 > w0 ? w0 : width8;
                float x8_1 = x + w * 0.65f + float8 / 2 - width8 / 2;
                float height8 = 0.6f * float8 * getShapeY(child2_len0_1);
                height8 = height8 > h0 ? h0 : height8;
                float y8_1 = y + h * 0.13f + 0.6f * float8 / 2 - height8 / 2;
                child2_len0_1.setBoundsByLayout(x8_1, y8_1, width8, height8);

                minX = Math.min(x8_1, minX);
                maxX = Math.max(x8_1 + width8, maxX);
                minY = Math.min(y8_1, minY);
                maxY = Math.max(y8_1 + height8, maxY);
            }
        }

        // 整体居中于外框
        float dx = x0 + w0 / 2f - (maxX + minX) / 2, dy = y0 + h0 / 2f - (maxY + minY) / 2;

        // Each pass reads back the bounds set above and adds the shift. It must therefore run
        // after the positioning branches and apply each shift exactly once.
        for (int i = 0; i < count; ++i) {
            ISolidObject child = children[i];
            child.setBoundsByLayout(child.getX() + dx, child.getY() + dy, child.getWidth(), child.getHeight());
            // Only the third top-level employee gets the -15 rotation and a text scale of 15. The
            // others are explicitly reset to 0, so objects reused from another layout drop earlier
            // values.
            if (i == 2) {
                setObjectRotation(child, -15f);
                ((ShapeObject) child).setTextScale(15f);
            } else {
                setObjectRotation(child, 0f);
                ((ShapeObject) child).setTextScale(0f);
            }

            // 根据索引设置自选图形
            int shapeType = i == 0 ? 732 : 733;
            // The shape type is forced only when it has not been flagged as changed through the
            // mediator and a model exists. Setting the flag afterwards records the change.
            IBaseShape model = child.getShapeByPointer();
            if (!child.isChangeShapeTypeSM() && model != null) {
                if (model.getType() != shapeType) {
                    child.changeType(shapeType);
                    child.setShapeTypeSM(shapeType);
                }
            }

            // Shown employees are unhidden and made selectable, since the layout may reuse
            // previously hidden objects.
            child.setHide(0);
            child.setDrawSelectFlag(true);

            // layoutObjectBounds runs against the host box after the shift. resetContentSize then
            // runs on the final bounds.
            layoutObjectBounds(child, x0, y0, w0, h0, false);
            child.resetContentSize(sm);

            // These are the same two employees placed in the branches above. They were not shifted
            // there, so they receive dx and dy here.
            ISolidObject[] children0 = child.getEmployeeObjects();
            if (children0 != null && children0.length > 0) {
                ISolidObject assistant = children0[children0.length - 1];
                assistant.setBoundsByLayout(assistant.getX() + dx, assistant.getY() + dy,
                        assistant.getWidth(), assistant.getHeight());
                // The assistant's rotation is reset, but its text scale and content size are left
                // as they are.
                setObjectRotation(assistant, 0f);

                shapeType = 741;
                model = assistant.getShapeByPointer();
                if (!assistant.isChangeShapeTypeSM() && model != null) {
                    if (model.getType() != shapeType) {
                        assistant.changeType(shapeType);
                        assistant.setShapeTypeSM(shapeType);
                    }
                }

                assistant.setHide(0);
                assistant.setDrawSelectFlag(true);
                layoutObjectBounds(assistant, x0, y0, w0, h0, false);
            }

            // The first element is handled only when a distinct last element exists, matching the
            // placement rule above.
            if (children0 != null && children0.length > 1) {
                ISolidObject subordinate = children0[0];
                subordinate.setBoundsByLayout(subordinate.getX() + dx, subordinate.getY() + dy,
                        subordinate.getWidth(), subordinate.getHeight());
                // resetContentSize runs right after the shift so content is sized to the moved
                // bounds before layoutObjectBounds.
                subordinate.resetContentSize(sm);
                setObjectRotation(subordinate, 0f);
                ((ShapeObject) subordinate).setTextScale(0f);

                subordinate.setHide(0);
                subordinate.setDrawSelectFlag(true);
                layoutObjectBounds(subordinate, x0, y0, w0, h0, false);
            }
        }
    }
}
