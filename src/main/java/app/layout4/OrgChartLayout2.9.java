package app.layout4;

import game.commonkit.CellAttributes3;
import emo.doors.AttrTable;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import app.shape.ShapeObject;

public class OrgChartLayout2
{
    /**
     * 按模板布局员工（最多7个）及其前两个下属形状，并整体水平居中。
     * @param shape 父经理
     * @param mediator
     */
    public static void layoutEmployees8(final ISolidObject shape,
            IShapeMediator mediator)
    {
        // An empty array, or a null first element, ends the call before any shape is moved or
        // resized.
        ISolidObject[] employees = shape.getEmployeeObjects();
        if (employees == null || employees.length == 0
                || employees[0] == null)
        {
            return;
        }

        int iNum = employees.length;
        // 最多7个
        final int max = 7;

        // 设置类型
        setLayoutType(employees, max);

        if (iNum > max)
        {
            iNum = max;
        }

        // 经理的位置和大小
        float centerX = shape.getX();
        float centerY = shape.getY();
        float width = shape.getWidth();
        float height = shape.getHeight();

        // 下属是否左右布局
        final boolean isLayoutFromLeftToRight = shape.isLayoutFromLeftToRight();

        // 模板的宽高比，以及每个员工及其两个下属的相对位置和大小（每个员工12个值）
        float ratio;
        float[] layouts;
        
        if (iNum == 1)
        {
            ratio = 1.5999f;
            // With one employee the table holds exactly 12 values, one block for the employee and
            // its two subordinates.
            layouts = new float[] {
                    0.1380f,
                    0.3620f,
                    0.3487f,
                    0.2789f, 0.0f, 0.0f, 0.6249f,
                    1.0f, 0.6250f,
                    0.2981f, 0.3750f,
                    0.4001f, };
        }
        else if (iNum == 2)
        {
            ratio = 1.2026f;
            if (isLayoutFromLeftToRight)
            {
                // The left-to-right and right-to-left tables for the same count mirror each other
                // horizontally. The y, w and h values match, and only the x positions swap between
                // the two columns.
                layouts = new float[] {
                        0.2368f,
                        0.2413f,
                        0.3092f, 0.1859f, 0.1144f, 0.0F, 
                        0.5542f, 
                        0.6665f, 0.6678f, 
                        0.1978f,
                        0.3322f,
                        0.265f,
                        0.0822f,
                        0.6250f, 
                        0.3092f, 0.1859f, 0.0F,
                        0.4272f, 
                        0.4761f, 
                        0.5728f, 
                        0.5164f, 
                        0.5855f, 
                        0.3322f, 
                        0.2650f,};
            }
            else
            {
                layouts = new float[] {
                        0.0822f,
                        0.2413f,
                        0.3092f, 0.1859f, -0.0407f, 0.0F, 
                        0.5542f, 
                        0.6665f, 
                        0.5164f, 
                        0.1978f,
                        0.3322f,
                        0.265f,
                        0.2368f, 
                        0.6250f, 
                        0.3092f, 0.1859f, 0.1533f,
                        0.4272f, 
                        0.4761f, 
                        0.5728f, 
                        0.6678f, 
                        0.5855f, 
                        0.3322f, 
                        0.265f,};
            }
        }
        else if (iNum == 3)
        {
            ratio = 0.9039f;
            if (isLayoutFromLeftToRight)
            {
                layouts = new float[] {
                        0.2656f, 0.1738f, 0.2959f, 0.1337f, 0.1479f, 0,
                        0.5325f, 0.4814f,
                        0.6805f, 
                        0.1435f, 
                        0.3195f, 0.1926f,
                        0.1183f,
                        0.452f, 
                        0.2959f, 0.1337f, 0.0f, 0.2766f, 0.5325f, 0.4814f,
                        0.5325f, 0.4217f, 
                        0.3195f, 0.1926f,
                        0.2663f, 0.7306f, 
                        0.2959f, 0.1337f, 0.1858f, 0.5863f, 0.4575f, 0.4137f,
                        0.6805f, 0.6998f, 
                        0.3195f, 0.1926f, };
            }
            else
            {
                layouts = new float[] {
                        0.1183f, 0.1738f,
                        0.2959f, 0.1337f, 0.0f, 0,
                        0.5325f, 0.4814f,
                        0.5325f, 0.1435f,
                        0.3195f, 0.1926f,
                        0.2656f,
                        0.452f, 
                        0.2959f, 0.1337f, 0.1479f, 0.2766f, 0.5325f, 0.4814f,
                        0.6805f, 0.4217f, 
                        0.3195f, 0.1926f,
                        0.1183f, 0.7306f,
                        0.2959f, 0.1337f, 0.0378f, 0.5863f, 0.4575f, 0.4137f,
                        0.5325f, 0.6998f, 
                        0.3195f, 0.1926f,
                        };
            }

        }
        else if (iNum == 4)
        {
            ratio = 0.7073f;
            if (isLayoutFromLeftToRight)
            {
                layouts = new float[] {
                        0.2658f, 0.1365f, 0.2975f, 0.1052f, 0.1481f, 0.0f,
                        0.5331f, 0.3771f, 0.6804f, 0.1119f, 0.3196f, 0.15f,
                        0.1171f, 0.3536f, 0.2975f, 0.1052f, 0.0f, 0.2167f,
                        0.5331f, 0.3771f, 0.5348f, 0.3312f, 0.3196f, 0.15f,
                        0.2658f, 0.5707f, 0.2975f, 0.1052f, 0.1481f, 0.4342f,
                        0.5331f, 0.3771f, 0.6804f, 0.5461f, 0.3196f, 0.15f,
                        0.1171f, 0.7878f, 0.2975f, 0.1052f, 0.038f, 0.6759f,
                        0.4580f, 0.3241f, 0.5348f, 0.7632f, 0.3196f, 0.15f, };
            }
            else
            {
                layouts = new float[] {
                        0.1171f, 0.1365f, 0.2975f, 0.1052f, 0.0f, 0.0f,
                        0.5331f, 0.3771f, 0.5348f, 0.1119f, 0.3196f, 0.15f,
                        0.2658f, 0.3536f, 0.2975f, 0.1052f, 0.1481f, 0.2167f,
                        0.5331f, 0.3771f, 0.6804f, 0.3312f, 0.3196f, 0.15f,
                        0.1171f, 0.5707f, 0.2975f, 0.1052f, 0.0f, 0.4342f,
                        0.5331f, 0.3771f, 0.5348f, 0.5461f, 0.3196f, 0.15f,
                        0.2658f, 0.7878f, 0.2975f, 0.1052f, 0.186f, 0.6759f,
                        0.4580f, 0.3241f, 0.6804f, 0.7632f, 0.3196f, 0.15f, };
            }
        }
        else if (iNum == 5)
        {
            ratio = 0.5811f;
            
            if (isLayoutFromLeftToRight)
            {
                layouts = new float[] {
                        0.2658f, 0.1122f, 0.2975f, 0.0864f, 0.1481f, 0.0f,
                        0.5331f, 0.3098f, 0.6804f, 0.0919f, 0.3196f, 0.1232f,
                        0.1171f, 0.2906f, 0.2975f, 0.0864f, 0.0f, 0.1780f,
                        0.5331f, 0.3098f, 0.5348f, 0.2722f, 0.3196f, 0.1232f,
                        0.2658f, 0.4689f, 0.2975f, 0.0864f, 0.1481f, 0.3568f,
                        0.5331f, 0.3098f, 0.6804f, 0.4487f, 0.3196f, 0.1232f,
                        0.1171f, 0.6473f, 0.2975f, 0.0864f, 0.0f, 0.5351f,
                        0.5331f, 0.3098f, 0.5348f, 0.6271f, 0.3196f, 0.1232f,
                        0.2658f, 0.8257f, 0.2975f, 0.0864f, 0.1860f, 0.7337f,
                        0.4580f, 0.2663f, 0.6804f, 0.8073f, 0.3196f, 0.1232f, };
            }
            else
            {
                layouts = new float[] {
                        0.1171f, 0.1122f, 0.2975f, 0.0864f, 0.0f, 0.0f,
                        0.5331f, 0.3098f, 0.5348f, 0.0919f, 0.3196f, 0.1232f,
                        0.2658f, 0.2906f, 0.2975f, 0.0864f, 0.1481f, 0.1780f,
                        0.5331f, 0.3098f, 0.6804f, 0.2722f, 0.3196f, 0.1232f,
                        0.1171f, 0.4689f, 0.2975f, 0.0864f, 0.0f, 0.3568f,
                        0.5331f, 0.3098f, 0.5348f, 0.4487f, 0.3196f, 0.1232f,
                        0.2658f, 0.6473f, 0.2975f, 0.0864f, 0.1481f, 0.5351f,
                        0.5331f, 0.3098f, 0.6804f, 0.6271f, 0.3196f, 0.1232f,
                        0.1171f, 0.8257f, 0.2975f, 0.0864f, 0.0378f, 0.7337f,
                        0.4580f, 0.2663f, 0.5348f, 0.8073f, 0.3196f, 0.1232f, };
            }
        }
        else if (iNum == 6)
        {
            ratio = 0.4931f;
            if (isLayoutFromLeftToRight)
            {
                layouts = new float[] {
                        0.2658f, 0.0952f, 0.2975f, 0.0733f, 0.1481f, 0.0f,
                        0.5331f, 0.2629f, 0.6804f, 0.078f, 0.3196f, 0.1046f,
                        0.1171f, 0.2466f, 0.2975f, 0.0733f, 0.0f, 0.1511f,
                        0.5331f, 0.2629f, 0.5348f, 0.231f, 0.3196f, 0.1046f,
                        0.2658f, 0.3979f, 0.2975f, 0.0733f, 0.1481f, 0.3027f,
                        0.5331f, 0.2629f, 0.6804f, 0.3808f, 0.3196f, 0.1046f,
                        0.1171f, 0.5493f, 0.2975f, 0.0733f, 0.0f, 0.4541f,
                        0.5331f, 0.2629f, 0.5348f, 0.5322f, 0.3196f, 0.1046f,
                        0.2658f, 0.7005f, 0.2975f, 0.0733f, 0.1481f, 0.6053f,
                        0.5331f, 0.2629f, 0.6804f, 0.6833f, 0.3196f, 0.1046f,
                        0.1171f, 0.8519f, 0.2975f, 0.0733f, 0.0380f, 0.7740f,
                        0.4580f, 0.2260f, 0.5348f, 0.8347f, 0.3196f, 0.1046f, };
            }
            else
            {
                layouts = new float[] {
                        0.1171f, 0.0952f, 0.2975f, 0.0733f, 0.0f, 0.0f,
                        0.5331f, 0.2629f, 0.5348f, 0.078f, 0.3196f, 0.1046f,
                        0.2658f, 0.2466f, 0.2975f, 0.0733f, 0.1481f, 0.1511f,
                        0.5331f, 0.2629f, 0.6804f, 0.231f, 0.3196f, 0.1046f,
                        0.1171f, 0.3979f, 0.2975f, 0.0733f, 0.0f, 0.3027f,
                        0.5331f, 0.2629f, 0.5348f, 0.3808f, 0.3196f, 0.1046f,
                        0.2658f, 0.5493f, 0.2975f, 0.0733f, 0.1481f, 0.4541f,
                        0.5331f, 0.2629f, 0.6804f, 0.5322f, 0.3196f, 0.1046f,
                        0.1171f, 0.7005f, 0.2975f, 0.0733f, 0.0f, 0.6053f,
                        0.5331f, 0.2629f, 0.5348f, 0.6833f, 0.3196f, 0.1046f,
                        0.2658f, 0.8519f, 0.2975f, 0.0733f, 0.1860f, 0.7740f,
                        0.4580f, 0.2260f, 0.6804f, 0.8347f, 0.3196f, 0.1046f, };
            }
        }
        else
        {
            ratio = 0.4284f;
            
            if (isLayoutFromLeftToRight)
            {
                layouts = new float[] {
                        0.2658f, 0.0827f, 0.2975f, 0.0637f, 0.1481f, 0.0f,
                        0.5331f, 0.2284f, 0.6804f, 0.0678f, 0.3196f, 0.0908f,
                        0.1171f, 0.2142f, 0.2975f, 0.0637f, 0.0f, 0.1312f,
                        0.5331f, 0.2284f, 0.5348f, 0.2006f, 0.3196f, 0.0908f,
                        0.2658f, 0.3457f, 0.2975f, 0.0637f, 0.1481f, 0.2630f,
                        0.5331f, 0.2284f, 0.6804f, 0.3308f, 0.3196f, 0.0908f,
                        0.1171f, 0.4772f, 0.2975f, 0.0637f, 0.0f, 0.3945f,
                        0.5331f, 0.2284f, 0.5348f, 0.4623f, 0.3196f, 0.0908f,
                        0.2658f, 0.6085f, 0.2975f, 0.0637f, 0.1481f, 0.5258f,
                        0.5331f, 0.2284f, 0.6804f, 0.5936f, 0.3196f, 0.0908f,
                        0.1171f, 0.7400f, 0.2975f, 0.0637f, 0.0f, 0.6573f,
                        0.5331f, 0.2284f, 0.5348f, 0.7251f, 0.3196f, 0.0908f,
                        0.2658f, 0.8715f, 0.2975f, 0.0637f, 0.1860f, 0.8037f,
                        0.4580f, 0.1963f, 0.6804f, 0.8579f, 0.3196f, 0.0908f, };
            }
            else
            {
                layouts = new float[] {
                        0.1171f, 0.0827f, 0.2975f, 0.0637f, 0.0f, 0.0f,
                        0.5331f, 0.2284f, 0.5348f, 0.0678f, 0.3196f, 0.0908f,
                        0.2658f, 0.2142f, 0.2975f, 0.0637f, 0.1481f, 0.1312f,
                        0.5331f, 0.2284f, 0.6804f, 0.2006f, 0.3196f, 0.0908f,
                        0.1171f, 0.3457f, 0.2975f, 0.0637f, 0.0f, 0.2630f,
                        0.5331f, 0.2284f, 0.5348f, 0.3308f, 0.3196f, 0.0908f,
                        0.2658f, 0.4772f, 0.2975f, 0.0637f, 0.1481f, 0.3945f,
                        0.5331f, 0.2284f, 0.6804f, 0.4623f, 0.3196f, 0.0908f,
                        0.1171f, 0.6085f, 0.2975f, 0.0637f, 0.0f, 0.5258f,
                        0.5331f, 0.2284f, 0.5348f, 0.5936f, 0.3196f, 0.0908f,
                        0.2658f, 0.7400f, 0.2975f, 0.0637f, 0.1481f, 0.6573f,
                        0.5331f, 0.2284f, 0.6804f, 0.7251f, 0.3196f, 0.0908f,
                        0.1171f, 0.8715f, 0.2975f, 0.0637f, 0.0378f, 0.8037f,
                        0.4580f, 0.1963f, 0.5348f, 0.8579f, 0.3196f, 0.0908f, };
            }
        }
        // 计算布局区域，保持模板宽高比并居中
        float layoutWidth = 0;
        float layoutHeight = 0;
        float layoutPointX = 0;
        float layoutPointY = 0;
        // The template keeps its aspect ratio, width : height = ratio. If the manager is
        // relatively wider, height limits the area and the leftover width is split evenly on both
        // sides. Otherwise width limits it and the leftover height is split above and below. For
        // example, with width 200, height 100 and ratio 0.5, the layout area is 50 × 100 starting
        // at x + 75.
        if (width > height * ratio)
        {
            layoutHeight = height;
            layoutWidth = layoutHeight * ratio;
            layoutPointX = centerX + (width - layoutWidth) / (float) 2;
            layoutPointY = centerY;
        }
        else
        {
            layoutWidth = width;
            layoutHeight = layoutWidth / ratio;
            layoutPointX = centerX;
            layoutPointY = centerY + (height - layoutHeight) / (float) 2;
        }
        
        // 最宽一行的宽度及其中点
        float maxSpan = 0f;
        float spanCenter = 0f;

        // 布局各个员工及其下属的形状
        for (int ii = 0; ii < iNum; ++ii)
        {
            ISolidObject element = employees[ii];

            // 缩放因子
            float scaleFactorX = getShapeX(element);
            float scaleFactorY = getShapeY(element);

            float[] layout = layouts;

            // 调整该形状的位置和大小
            float newCenterX_ = layoutPointX + layoutWidth
                    * (layout[ii * 12] + layout[2+ii*12] * (1 - scaleFactorX) / 2);
            float newCenterY_ = layoutPointY + layoutHeight
                   * (layout[1+ii*12] + layout[3+ii*12] * (1 - scaleFactorY) / 2);
            float newWidth_ = layoutWidth * layout[2+ii*12] * scaleFactorX;
            // Clamp to the manager's size so a scaled slot never exceeds the area it is laid out
            // in. Once clamped, the shape is no longer centered in its slot.
            if (newWidth_ > width)
            {
                newWidth_ = width;
            }

            float newHeight_ = layoutHeight * layout[3+ii*12] * scaleFactorY;
            if (newHeight_ > height)
            {
                newHeight_ = height;
            }

            // 设置形状大小
            element.setBoundsByLayout(newCenterX_, newCenterY_, newWidth_,
                    newHeight_);

            // 本行的最左、最右位置
            float rowLeft = newCenterX_;
            float rowRight = newCenterX_ + newWidth_;

            // ******************************** 布局下属形状
            // *************************************/
            ISolidObject[] choices = element.getEmployeeObjects();

            // Subordinates beyond the first two are not laid out here. One subordinate uses only
            // the first of the two subordinate slots in the block.
            if (choices != null && choices.length > 0)
            {
                ISolidObject subShape = choices[0];

                float subScaleX = getShapeX(subShape);
                float subScaleY = getShapeY(subShape);

                // 调整该形状的位置和大小
                float newCenterX = layoutPointX + layoutWidth
                        * (layout[4+ii*12] + layout[6+ii*12] * (1 - subScaleX) / 2);
                float newCenterY = layoutPointY + layoutHeight
                        * (layout[5+ii*12] + layout[7+ii*12] * (1 - subScaleY) / 2);
                float newWidth = layoutWidth * layout[6+ii*12] * subScaleX;
                if (newWidth > width)
                {
                    newWidth = width;
                }

                float newHeight = layoutHeight * layout[7+ii*12] * subScaleY;
                if (newHeight > height)
                {
                    newHeight = height;
                }

                subShape.setBoundsByLayout(newCenterX, newCenterY, newWidth,
                        newHeight);

                rowLeft = Math.min(newCenterX, rowLeft);
                rowRight = Math.max(newCenterX + newWidth, rowRight);
            }
            if (choices != null && choices.length > 1)
            {
                ISolidObject subShape = choices[1];

                float subScaleX = getShapeX(subShape);
                float subScaleY = getShapeY(subShape);

                // 调整该形状的位置和大小
                float newCenterX = layoutPointX + layoutWidth
                        * (layout[8+ii*12] + layout[10+ii*12] * (1 - subScaleX) / 2);
                float newCenterY = layoutPointY + layoutHeight
                        * (layout[9+ii*12] + layout[11+ii*12] * (1 - subScaleY) / 2);
                float newWidth = layoutWidth * layout[10+ii*12] * subScaleX;
                if (newWidth > width)
                {
                    newWidth = width;
                }

                float newHeight = layoutHeight * layout[11+ii*12] * subScaleY;
                if (newHeight > height)
                {
                    newHeight = height;
                }

                subShape.setBoundsByLayout(newCenterX, newCenterY, newWidth,
                        newHeight);

                rowLeft = Math.min(newCenterX, rowLeft);
                rowRight = Math.max(newCenterX + newWidth, rowRight);
            }
            // Only the single widest row sets spanCenter. If every row has zero width, spanCenter
            // stays 0 and the shift below becomes centerX + width / 2.
            if (rowRight - rowLeft > maxSpan)
            {
                maxSpan = rowRight - rowLeft;
                spanCenter = (rowRight + rowLeft) / 2;
            }
        }

        // 整体居中
        float expand = centerX + width / 2 - spanCenter;
        for (int ii = 0; ii < iNum; ++ii)
        {
            ISolidObject element = employees[ii];
            // The shift must come before layoutObjectBounds, so the bounds pass sees the final
            // centered position.
            element.setBoundsByLayout(element.getX() + expand, element.getY(),
                    element.getWidth(), element.getHeight());
            
            // 布局当前形状
            layoutObjectBounds(element, centerX, centerY, width, height, false);
            
            setObjectRotation(element, 0f);
            // The cast assumes each employee is a ShapeObject. Any other ISolidObject would throw
            // ClassCastException here.
            ShapeObject emobj = (ShapeObject) element;
            emobj.setTextScale(0f);
            element.resetContentSize(mediator);
            element.setHide(0);
            element.setDrawSelectFlag(true);
            
            // ******************************** 布局下属形状
            // *************************************/
            ISolidObject[] choices = element.getEmployeeObjects();

            if (choices != null && choices.length > 0)
            {
                ISolidObject subShape = choices[0];
                subShape.setBoundsByLayout(subShape.getX() + expand, subShape.getY(),
                        subShape.getWidth(), subShape.getHeight());
                
                // 布局当前形状
                layoutObjectBounds(subShape, centerX, centerY, width, height,
                        false);
                IBaseShape shape1 = subShape.getShapeByPointer();
                // 按位置选择下属形状类型
                int iShapeType;
                // The first subordinate's shape type depends on the employee's position. A single
                // employee, the last employee, the first employee, and even or odd middle
                // positions each get their own type. The last position also depends on whether the
                // count is even.
                if (iNum == 1)
                    iShapeType = 748;
                else if (ii == iNum - 1)
                    iShapeType = iNum % 2 == 0 ? 746 : 735;
                else if (ii == 0)
                    iShapeType = 736;
                else
                    iShapeType = ii % 2 == 0 ? 747 : 737;

                // A subordinate whose shape type was changed by hand keeps that type and
                // orientation. Type, flip and gradient are only adjusted when it was not, and only
                // when it has a shape.
                if (!subShape.isChangeShapeTypeSM() && shape1 != null)
                {
                    if(shape1.getType() != iShapeType)
                    {
                        subShape.changeType(iShapeType);
                        
                        subShape.setShapeTypeSM(iShapeType);
                        // changeType can replace the underlying shape, so the pointer is fetched
                        // again before it is flipped below.
                        shape1 = subShape.getShapeByPointer();
                    }
                    // The flip flag is set in both directions. Switching back to left-to-right
                    // clears a previous flip.
                    subShape.setHorizontalFlip(!isLayoutFromLeftToRight);
                    
                    if(!isLayoutFromLeftToRight)
                    {
                        shape1.flip(true,false);
                        subShape.setShapeChanged(2);

                        AttrTable table = subShape.getShareAttLib();
                        int row = subShape.getFillAttRow();
                        int col = subShape.getFillAttLib();
                        // The gradient is mirrored only when the fill is a gradient, its level is
                        // 0, and the shape reports a special gradient. Otherwise the gradient
                        // stays as drawn after the horizontal flip.
                        boolean isGrad = CellAttributes3.isFlag(table, row, col);
                        boolean isPure = isGrad ? CellAttributes3.getLevel(table, row, col) == 0 : false;
                        boolean isSpecial = isGrad && isPure ? shape1.isSpecialGradient() : false;
                        if (isSpecial)
                        {
                            subShape.getFillInfo().flipGradient();
                        }
                    }
                }

                setObjectRotation(subShape, 0f);
                
                subShape.setHide(0);
                subShape.setDrawSelectFlag(true);
            }
            if (choices != null && choices.length > 1)
            {
                // Unlike the first subordinate, the second one keeps its shape type and is never
                // flipped. Its text scale and content size are reset like the employee's.
                ISolidObject subShape = choices[1];
                subShape.setBoundsByLayout(subShape.getX() + expand, subShape.getY(),
                        subShape.getWidth(), subShape.getHeight());
                // 布局当前形状
                layoutObjectBounds(subShape, centerX, centerY, width, height,
                        false);
                setObjectRotation(subShape, 0f);
                
                ShapeObject emobj1 = (ShapeObject) subShape;
                emobj1.setTextScale(0f);
                subShape.resetContentSize(mediator);
                subShape.setHide(0);
                subShape.setDrawSelectFlag(true);
            }
        }
    }
}
