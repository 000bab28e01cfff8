package app.jalsalio.style;

import game.commonkit.CellAttributes;
import emo.doors.AttrTable;
import emo.interfaces.graphics.ISolidObject;
import app.shape.JalsaLioShape;
import java.util.ArrayList;

public class ConnectorPainter {

    public static final int MODE_NONE = 0;
    public static final int FLAG_LINE = 2;
    private JalsaLioShape chart;
    private int kind;
    private int flag;

    /**
     * Depth-first walk of the employee tree. Each child's assists are appended before descending
     * into that child. Null arrays and null entries are skipped, and an object reachable twice is
     * added twice.
     */
    private void collectAssistObjects(ISolidObject object, ArrayList list)
    {
        ISolidObject[] children = object.getEmployeeObjects();
        if(children == null) {
            return;
        }
        int i = 0;
        for(int size = children.length; i < size; i++)
        {
            ISolidObject child = children[i];
            if(child == null) {
                continue;
            }
            ISolidObject[] assists = child.getAssistObjects();
            if(assists != null)
            {
                int j = 0;
                for(int assistSize = assists.length; j < assistSize; j++) {
                    if(assists[j] != null) {
                        list.add(assists[j]);
                    }
                }
            }
            collectAssistObjects(child, list);
        }
    }

    /**
     * Compares by reference (==), not equals. A null array gives false.
     */
    private boolean containsObject(ISolidObject objects[], ISolidObject target)
    {
        if(objects == null) {
            return false;
        }
        for(ISolidObject obj : objects) {
            if(obj == target) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断形状是否有颜色
     * 通过调用resolveColor()获取颜色，并检查返回值
     */
    public int hasColor(ISolidObject object, int i, int j, int k)
    {
        // 如果返回值不为null，表示有颜色，返回1；否则返回0
        return resolveColor(object, i, j, k) != null ? 1 : 0;
    }

    /**
     * 根据当前布局类型和布局方向计算文本矩形区域
     *
     * @return 计算得到的文本矩形区域数组
     */
    public int[] getTextRect(int a, int b, int c)
    {
        // Direction comes from the chart at call time, so the chart must be set before this is
        // called.
        return computeTextRect(this.kind, a, b, c, this.chart.isLayoutFromLeftToRight());
    }
    /**
     * 更新文本属性库
     * 根据形状的默认文本内边距更新文本属性
     *
     * @param pObj 形状对象
     * @return 更新后的文本属性ID
     */
    public int updateTextAttLib(ISolidObject pObj, int ks, int ids, int flags)
    {
        // 检查传入对象是否为null
        if(pObj == null)
            return 0;
        // 检查获取到的形状对象是否为null
        if(pObj.getShapeByPointer() == null)
            return 0;
        boolean flag = chart.isLayoutFromLeftToRight();
        // 获取形状的共享属性库和文本属性行、列
        AttrTable attLib = pObj.getShareAttLib();
        int r = pObj.getTextAttRow();
        int c = pObj.getTextAttLib();
        // 四个方向的标记：左、上、右、下
        boolean flick[] = CellAttributes.getSideFlags(attLib, r, c);
        boolean hl = flick[0];// 左
        boolean ht = flick[1];// 上
        boolean hr = flick[2];// 右
        boolean hb = flick[3];// 下
        // The built-in defaults are computed for the mirrored direction (!flag). getShapeOffsets
        // below uses the current direction, so the comparison and the stored insets can come from
        // different orientations.
        float result[] = computeOffsets(kind, ks, ids, flags, !flag);
        //获取属性库中设置的文本内边距
        float l = CellAttributes.getLeftInset(attLib, r, c);
        float t = CellAttributes.getTopInset(attLib, r, c);
        float ra = CellAttributes.getRightInset(attLib, r, c);
        float b = CellAttributes.getBottomInset(attLib, r, c);
        // Tolerance for treating a stored inset as equal to the default. A side whose default is
        // -1 only matches a stored inset within 0.1 of -1.
        float adjust = 0.1f;
        // 内边距与图形默认值几乎相同时清除对应方向的标记
        if(hl && nearlyEqual(l, result[0], adjust)) {
            hl = false;
        }
        if(ht && nearlyEqual(t, result[1], adjust)) {
            ht = false;
        }
        if(hr && nearlyEqual(ra, result[2], adjust)) {
            hr = false;
        }
        if(hb && nearlyEqual(b, result[3], adjust)) {
            hb = false;
        }
        // 计算新的标记
        int sideFlags = 0;
        if(hl) sideFlags |= 1;
        if(ht) sideFlags |= 2;
        if(hr) sideFlags |= 4;
        if(hb) sideFlags |= 8;
        // Editing must be opened on this row and column before putAttribute writes into the table.
        attLib.prepareEdit(r, c, false);
        // 添加新的属性项
        int fly = attLib.putAttribute(r, c, -623, sideFlags);
        // 获取图形内置文本缩进并保存
        float textOffsets[] = this.getShapeOffsets(ks, ids, flags);
        // The insets are written against the attribute index returned by putAttribute, not the
        // original c. The resulting index replaces the object's text attribute lib.
        int newLib = CellAttributes.setTextInsets(attLib, r, fly, textOffsets[0], textOffsets[1], textOffsets[2], textOffsets[3]);
        pObj.setTextAttLib(newLib);
        return newLib;
    }
    /**
     * 为每个直接子对象重新设置自定义文本矩形的副本
     */
    public static void adjustChildTextRects(JalsaLioShape shape, boolean flag) {
        // Each child with a customized text rectangle gets a new four-element array copied from
        // its shape. Entries beyond index 3 are dropped, and an array shorter than four throws.
        // The flag argument is not read.
        ISolidObject childObjects[] = shape.getDirectChild();
        if(childObjects != null)
        {
            int i = 0;
            for(int j = childObjects.length; i < j; i++) {
                if(childObjects[i] != null && childObjects[i].getShapeByPointer() != null)
                {
                    int dstText[] = childObjects[i].getShapeByPointer().getCustomizedTextRect();
                    if(dstText != null) {
                        int l = dstText[0];
                        int t = dstText[1];
                        int r = dstText[2];
                        int b = dstText[3];
                        int rect[] = new int[]{
                                l, t, r, b
                        };
                        childObjects[i].setCustomizedTextRect(rect);
                    }
                }
            }
        }
    }

    /**
     * 根据布局类型计算文本矩形区域（21600坐标系）
     *
     * @param kind 布局类型
     * @param flag 是否从左向右布局，为false时左右镜像
     * @return 计算得到的文本矩形区域{left, top, right, bottom}
     */
    private static int[] computeTextRect(int kind, int a, int b, int c, boolean flag)
    {
        // Rectangles are in a 0..21600 coordinate space. They start as the full square and each
        // case narrows one or more edges.
        double rect[] = new double[4];
        double i = 0.0;// 左边距
        double j = 0.0;// 上边距
        double r = 21600.0;// 右边距
        double bot = 21600.0;// 底边距
        switch (kind) {
            case 10:
                // Each case applies only to one value of b. Any other b returns null, meaning no
                // text rectangle.
                if(b != 1)
                    return null;
                r = 14040.0;
                break;
            case 11:
                if(b != 2)
                    return null;
                i = 3240.0;
                break;
            case 14:
                if(b != 1)
                    return null;
                r = 5400.0;
                bot = 18000.0;// 底边距
                break;
            case 15:
                if(b != 1)
                    return null;
                bot = 5400.0;
                break;
            case 17:
                if(b != 1)
                    return null;
                j = 8640.0;// 上边距
                bot = 17280.0;// 底边距
                break;
            case 19:
                if(b != 1)
                    return null;
                i = 4752.0;
                break;
            case 28:
                if(b != 1)
                    return null;
                i = 15552.0;// 左边距
                bot = 19440.0;// 底边距
                break;
            case 40:
                if(b != 1)
                    return null;
                // The int cast truncates this to 15119, not 15120.
                bot = 15119.999999999998D;
                break;
            case 46:
                if(b != 2)
                    return null;
                i = 4752.0;
                j = 5400.0;
                r = 17280.0;
                // With j = 5400 this is 16200, keeping the text band symmetric top and bottom.
                bot = 21600.0 - j; // 底边距
                break;
            case 86:
                if(b != 2) {
                    return null;
                }
                // If a is not in 0..3, the full square is kept unchanged.
                switch (a) {
                    case 0:
                        r = 16200.0;
                        bot = 16200.0;
                        break;

                    case 1:
                        i = 5400.0;
                        bot = 16200.0;
                        break;

                    case 2:
                        i = 5400.0;
                        j = 5400.0;
                        break;

                    case 3:
                        j = 5400.0;
                        r = 16200.0;
                }
                break;
            // Kind 105 returns before the b check and before mirroring. It gives {5400, 10800,
            // 16200, 21600} for every b and direction.
            case 105:
                return new int[] {
                        5400, 10800, 21600 - 5400, 21600
                };
            case 114:
                if(b != 2) {
                    return null;
                }
                // c selects one of four orientations, and each direction maps it to an angle. Any
                // c other than 4, 2 or 1 falls into the last branch.
                int angle;
                if (c == 4) {
                    if (!flag) {
                        angle = 180;
                    }
                    else {
                        angle = 90;
                    }
                }
                else if (c == 2) {
                    if (!flag) {
                        angle = 270;
                    }
                    else {
                        angle = 0;
                    }
                }
                else if (c == 1) {
                    if (!flag) {
                        angle = 0;
                    }
                    else {
                        angle = 270;
                    }
                }
                else {
                    if (!flag) {
                        angle = 90;
                    }
                    else {
                        angle = 180;
                    }
                }
                // 90 and 270 give the same rectangle, as do 0 and 180. The result therefore
                // depends only on whether the angle is vertical or horizontal.
                if (angle == 90) {
                    return new int[] {4320, 0, 21600, 21600};
                }
                if (angle == 0) {
                    return new int[] {0, 0, 21600, 17280};
                }
                if (angle == 270) {
                    return new int[] {4320, 0, 21600, 21600};
                }
                if (angle == 180) {
                    return new int[] {0, 0, 21600, 17280};
                }
                // Unreachable, since every branch above assigns one of the four angles.
                return null;
            default:
                return null;
        }
        // For a right-to-left layout the horizontal edges are mirrored across 21600. For example,
        // kind 10 with r = 14040 becomes {7560, 0, 21600, 21600}. Kind 28 is never mirrored, and
        // kind 114 has already returned.
        if(!flag && kind != 28 && kind != 114) {
            rect[0] = 21600.0 - r;
            rect[2] = 21600.0 - i;
        }
        else {
            rect[0] = i;
            rect[2] = r;
        }
        rect[1] = j;
        rect[3] = bot;
        return (new int[] {
                (int)rect[0], (int)rect[1], (int)rect[2], (int)rect[3]
        });
    }

    public int getDefaultLeft(int ks, int ids, int rotate) {
        return 0;
    }

    public int getDefaultTop(int ks, int ids, int rotate) {
        return  0;
    }

    public int getDefaultRight(int ks, int ids, int rotate) {
        return 0;
    }

    /**
     * Only layout kind 25 with ids 2 can hide an item, and only when rotate is below 7. Everything
     * else reports 1.
     */
    public int checkVisibility(int ks, int ids, int rotate) {
        if(kind == 25 && ids == 2)
        {
            if(rotate < 7) {
                return 0;
            }
        }
        return 1;
    }

    public int getDefaultBottom(int ks, int ids, int rotate) {
        return 0;
    }

    public int getDefaultWidth(int ks, int ids, int rotate) {
        return 0;
    }

    public int getDefaultHeight(int ks, int ids, int rotate) {
        return 0;
    }

    public int getDefaultSpacing(int ks, int ids, int rotate) {
        return 0;
    }

    /**
     * Returns an anchor code per layout kind. Unknown kinds return -1, and so does kind 9 when j
     * is neither 1 nor 2. Here i is the item index, j the level and k the item count. flag usually
     * picks the left-to-right result.
     */
    public int getAnchorMode(int i, int j, int k, boolean flag) {
        switch(kind) {
            case 1:
            case 18:
            case 19:
            case 20:
            case 21:
            case 27:
            case 31:
            case 32:
            case 37:
            case 41:
            case 43:
            case 50:
            case 59:
            case 60:
            case 61:
            case 72:
            case 73:
            case 76:
            case 77:
            case 78:
            case 79:
            case 80:
            case 81:
            case 100:
            case 109:
            case 112:
            case 113:
            case 115:
            case 121:
            case 126:
            case 133:
                return flag ? 0 : 1;

            case 2:
            case 11:
            case 15:
            case 22:
            case 29:
            case 30:
            case 34:
            case 42:
            case 51:
            case 52:
            case 53:
            case 54:
            case 57:
            case 62:
            case 87:
            case 98:
            case 107:
            case 114:
                // The first level always anchors with 1, whatever the direction.
                if(j == 1) {
                    return 1;
                }
                return flag ? 0 : 1;

            case 3:
            case 4:
            case 14:
            case 16:
            case 38:
            case 40:
            case 102:
            case 103:
            case 132:
                return  0;

            case 5:
            case 6:
            case 7:
            case 10:
            case 26:
            case 28:
            case 44:
            case 45:
            case 49:
            case 69:
            case 86:
            case 101:
            case 117:
            case 120:
            case 131:
                if(j >  1) {
                    return 0;
                }
                return 1;

            case 8:
            case 23:
            case 24:
            case 33:
            case 36:
            case 39:
            case 46:
            case 55:
            case 56:
            case 58:
            case 65:
            case 66:
            case 67:
            case 68:
            case 70:
            case 71:
            case 74:
            case 75:
            case 82:
            case 83:
            case 84:
            case 85:
            case 88:
            case 89:
            case 90:
            case 91:
            case 92:
            case 94:
            case 95:
            case 96:
            case 99:
            case 104:
            case 105:
            case 108:
            case 110:
            case 111:
            case 116:
            case 122:
            case 123:
            case 124:
            case 125:
            case 127:
            case 130:
                return 1;

            case 9:
                if(j == 1) {
                    // Kind 9 reads the chart's own direction instead of flag.
                    return chart.isLayoutFromLeftToRight() ? 0 : 1;
                }
                if(j == 2) {
                    return  0;
                }
                else  {
                    return -1;
                }
            case 12:
            case 13:
                if(j >  1) {
                    return 0;
                }
                return 2;
            case 17:
                return flag ? 3 : 1;
            case 25:
                if(j == 1) {
                    return 2;
                }
                return flag ? 0 : 1;
            case 35:
                if(j < 3) {
                    return 1;
                }
                if(flag) {
                    return 0;
                }
                return 1;
            case 47:
                if(j > 2) {
                    return 0;
                }
                return 1;
            case 48:
                // Even and odd items alternate anchors: 5 or 2 for even, 3 or 0 for odd, depending
                // on flag.
                if(i % 2 == 0) {
                    if(flag) {
                        return 5;
                    }
                    return 2;
                }
                if(flag) {
                    return 3;
                }
                return 0;
            case 63: {
                boolean layoutFromLeftToRight = chart.isLayoutFromLeftToRight();
                // k is the only input compared here; flag is not consulted.
                if(k != 1 && !layoutFromLeftToRight) {
                    return 2;
                }
                return 0;
            }
            case 64:
                // The last item (i == k - 1) and every left-to-right item take 0. Of the rest, the
                // first item takes 2 and the others take 1.
                if(i == k - 1 || flag) {
                    return 0;
                }
                else if(i == 0) {
                    return 2;
                }
                else {
                    return 1;
                }
            case 93:
            case 97:
                if(i == 0) {
                    return 1;
                }
                if(flag) {
                    return 0;
                }
                else {
                    return 1;
                }
            case 106:
                if(j == 1) {
                    return 0;
                }
                return flag ? 0 : 1;
            case 118:
            case 134:
                if(flag) {
                    return 0;
                }
                // In right-to-left layouts only the first item differs.
                if(i == 0)
                    return 2;
                else
                    return 1;
            case 119:
                if(i == 0) {
                    return 2;
                }
                if(flag) {
                    return 0;
                }
                else {
                    return 1;
                }
            case 128:
            case 129:
                return 2;
            default:
                return -1;
        }
    }

    /**
     * Uses this painter's layout kind and the chart's current direction.
     */
    public float[] getShapeOffsets(int i, int j, int k) {
        return computeOffsets(
                kind,
                i,
                j,
                k,
                chart.isLayoutFromLeftToRight()
        );
    }

    /**
     * Same as getShapeOffsets, but for an explicitly given layout type.
     */
    public float[] getOffsetsForType(int shapeType, int i, int j, int k) {
        return computeOffsets(shapeType, i, j, k, chart.isLayoutFromLeftToRight());
    }

    /**
     * Maps a layout type to the four inset overrides {left, top, right, bottom}. A value of -1
     * means the type has no override on that side, and 0 forces that inset to zero. The callers
     * pass the layout kind as shapeType and their i, j, k as kind, depth and index, so "depth"
     * here is the caller's second argument.
     */
    public static float[] computeOffsets(
            int shapeType,
            int kind,
            int depth,
            int index,
            boolean flag
    )
    {
        float fs[] = new float[4];
        float f = -1F;
        float f1 = -1F;
        float f2 = -1F;
        float f3 = -1F;
        // Only type 7 clears this. Every other type takes part in the right-to-left swap below.
        boolean flag1 = true;

        switch (shapeType)
        {
            case 3:
                if (depth == 1)
                    f1 = 0F;
                break;

            case 6:
                if (depth == 1)
                {
                    f1 = 0F;
                    f = 0F;
                }
                break;

            case 7:
                flag1 = false;
                break;

            case 9:
                if (depth == 1)
                {
                    f2 = 0F;
                    f1 = 0F;
                    f = 0F;
                }
                break;

            case 10:
                if (depth == 1)
                {
                    f1 = 0F;
                    f = 0F;
                }
                break;

            case 11:
                if (depth == 1)
                {
                    f3 = 0F;
                    f2 = 0F;
                    f1 = 0F;
                    f = 0F;
                }
                else if (depth == 2)
                {
                    f2 = 0F;
                }
                break;

            case 13:
                f3 = f2 = f1 = f = 0F;
                break;

            case 14:
                if (depth == 1)
                {
                    f2 = 0F;
                    f1 = 0F;
                }
                else if (depth == 2)
                {
                    f3 = 0F;
                    f2 = 0F;
                    f1 = 0F;
                }
                break;

            case 27:
                f1 = f = 0F;
                break;

            case 28:
                if (depth == 1)
                    f = 0F;
                break;

            // Depths 1 and 2 both match here, and any larger depth leaves all four sides at -1.
            case 35:
                if (depth < 3)
                    f3 = f2 = 0F;
                break;

            case 45:
                f3 = f2 = 0F;
                if (depth == 2)
                    f1 = f = 0F;
                break;

            // Unlike the neighbouring cases, depths other than 1, including 0 and negatives, take
            // the else branch.
            case 47:
                if (depth == 1)
                    f3 = f1 = f = 0F;
                else
                    f2 = f1 = f = 0F;
                break;

            case 49:
                if (depth == 2)
                    f3 = f2 = f1 = f = 0F;
                break;

            case 51:
                f3 = 0F;
                break;

            case 52:
                if (depth == 1)
                {
                    f3 = f2 = f1 = f = 0F;
                }
                break;

            case 63:
                f3 = f1 = f = 0F;
                break;

            case 70:
                f3 = 0F;
                f2 = 0F;
                break;

            case 71:
                f = 0F;
                break;

            case 100:
                f3 = 0F;
                f2 = 0F;
                break;

            case 108:
                if (depth == 2)
                    f3 = f2 = f1 = f = 0F;
                break;

            case 110:
                f3 = f2 = f1 = f = 0F;
                break;

            case 120:
                if (depth == 2)
                    f3 = f2 = f1 = f = 0F;
                break;

            case 121:
                f1 = 0F;
                break;

            case 128:
                f1 = 0F;
                f2 = 0F;
                break;

            case 130:
                f3 = f2 = f1 = f = 0F;
                break;

            default:
                break;
        }

        // Apply RTL adjustments
        if (!flag && flag1)
        {
            float f5 = f2;
            f2 = f3;
            f3 = f5;
        }

        fs[0] = f;
        fs[1] = f1;
        fs[2] = f2;
        fs[3] = f3;

        return fs;
    }

}
