package app.layout4;

import app.shape.ShapeObject;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

/**
 * Lays out an org-chart object's employees inside its own bounds. Shows at most three employees
 * and hides everything the chosen template has no slot for.
 */
public class OrgChartLayout2 {

    /**
     * obj supplies the outer box. Each employee is placed by a fixed fraction of a region that
     * keeps the template's aspect ratio. Returns without changes when there are no employees or
     * the first one is null.
     */
    public static void layoutEmployees6(ISolidObject obj, IShapeMediator shapeMediator) {

        ISolidObject[] assistants = (ISolidObject[]) obj.getEmployeeObjects();
        if (assistants == null || assistants.length == 0 || assistants[0] == null)
            return;

        int alen = assistants.length;

        float objX = obj.getX();
        float objY = obj.getY();
        float objWidth = obj.getWidth();
        float objHeight = obj.getHeight();

        // hide the objects this layout has no room for
        for (int i = 0; i < alen; i++) {

            // Only indexes 0 to 2 have slots. A fourth or later employee is zero-sized, hidden and
            // made unselectable, and so are its whole subtree levels handled below.
            if (i > 2) {
                assistants[i].setBoundsByLayout(0, 0, 0, 0);
                assistants[i].setHide(1);
                assistants[i].setDrawSelectFlag(false);
            }
            // Assistants are hidden from the third employee onward and also on the last employee.
            // With one employee, that one's assistants are hidden too; with two, only the first
            // keeps assistants.
            if (i > 1 || i == alen - 1) {
                ISolidObject[] assistants2 = (ISolidObject[]) assistants[i].getAssistObjects();
                int alen2 = assistants2 == null ? 0 : assistants2.length;
                for (int j = 0; j < alen2; j++) {
                    assistants2[j].setBoundsByLayout(0, 0, 0, 0);
                    assistants2[j].setHide(1);
                    assistants2[j].setDrawSelectFlag(false);
                }
            }

            ISolidObject tmpObj1 = assistants[i];
            ISolidObject[] assistants_3 = (ISolidObject[]) tmpObj1.getEmployeeObjects();
            int alen3 = assistants_3 == null ? 0 : assistants_3.length;
            for (int k = 0; k < alen3; k++) {
                // Employees at index 0 and 1 show at most four children (k 0 to 3). The third
                // employee's children are not hidden here, although the default case only places
                // the first of them.
                if (i > 2 || (i < 2 && k > 3)) {
                    assistants_3[k].setBoundsByLayout(0, 0, 0, 0);
                    assistants_3[k].setHide(1);
                    assistants_3[k].setDrawSelectFlag(false);
                }
                // Only the first employee's first four children keep their own children visible.
                // In every other case the grandchildren level is hidden unconditionally.
                if (i == 0 && k <= 3)
                    continue;
                ISolidObject tmpObj2 = assistants_3[k];
                ISolidObject[] assistants_4 = (ISolidObject[]) tmpObj2.getEmployeeObjects();
                int alen4 = assistants_4 == null ? 0 : assistants_4.length;
                for (int l = 0; l < alen4; l++) {
                    assistants_4[l].setBoundsByLayout(0, 0, 0, 0);
                    assistants_4[l].setHide(1);
                    assistants_4[l].setDrawSelectFlag(false);
                }
            }
        }

        boolean leftToRight = obj.isLayoutFromLeftToRight();
        float regionX, regionY, regionW, regionH;
        ISolidObject o1;
        // Templates are chosen by the total employee count, not by the number shown. Four or more
        // employees use the three-employee template, because the extras were already hidden.
        switch (alen) {

            case 1: {
                // 0.8036 is width over height of the template. The region fills the full height
                // when obj is wider than that, otherwise the full width, and is centred on the
                // other axis. For example, a 100x200 obj gives regionW 100, regionH about 124.4,
                // regionY = objY + 37.8.
                float r = 0.8036f;
                if (objWidth > objHeight * r) {
                    regionH = objHeight;
                    regionW = regionH * r;
                    regionX = objX + objWidth / 2f - regionW / 2f;
                    regionY = objY;
                } else {
                    regionW = objWidth;
                    regionH = regionW / r;
                    regionX = objX;
                    regionY = objY + objHeight / 2f - regionH / 2f;
                }

                // first
                o1 = assistants[0];
                float destX1 = regionX + regionW * 0.5f;

                ISolidObject[] assistants_1_1 = (ISolidObject[]) o1.getEmployeeObjects();
                int alen1_1 = assistants_1_1 == null ? 0 : assistants_1_1.length;
                // Each shape's base size is a region fraction scaled by its own
                // getShapeX/getShapeY factor. It is then clamped to the obj size so a large factor
                // cannot overflow the outer box.
                float shapeStanardWidth = regionW;
                float s_Width = getShapeX(o1);
                shapeStanardWidth = shapeStanardWidth * s_Width;
                if (shapeStanardWidth > objWidth) shapeStanardWidth = objWidth;

                float baseHeight = regionH * 0.1872f;
                float s_Height = getShapeY(o1);
                float shapeStanardHeight = baseHeight * s_Height;
                if (shapeStanardHeight > objHeight) shapeStanardHeight = objHeight;

                float shapeX = destX1 - shapeStanardWidth / 2f;

                float shapeY;
                // With no children, the lone employee is vertically centred in obj. With children,
                // it sits near the bottom of the region, at 0.8128 plus half the band height,
                // leaving the upper band for the children.
                if (alen1_1 == 0) {
                    shapeY = objY + objHeight / 2f - shapeStanardHeight / 2f;
                } else {
                    shapeY = regionY + regionH * 0.8128f + baseHeight / 2f - shapeStanardHeight / 2f;
                }
                o1.setBoundsByLayout(shapeX, shapeY, shapeStanardWidth, shapeStanardHeight);
                // layoutObjectBounds runs after setBoundsByLayout and before rotation, text scale
                // and content reset. It therefore sees the freshly computed bounds, and the later
                // calls act on the adjusted bounds.
                layoutObjectBounds(o1, objX, objY, objWidth, objHeight, false);
                setObjectRotation(o1, 0f);
                ((ShapeObject) o1).setTextScale(0f);
                o1.resetContentSize(shapeMediator);
                o1.setHide(0);
                o1.setDrawSelectFlag(true);

                // Children use the band from 11.59% to 81.12% of the region height, which ends
                // just where the employee row starts.
                layoutChildren(obj, shapeMediator, assistants_1_1,
                        regionX, regionY + regionH * 0.1159f, regionW, regionH * 0.6953f);
            }
            break;

            case 2: {
                // The two-employee template is 1.8986 times wider than tall. Both employees sit on
                // the same row, centred at 90.64% of the region height.
                float r = 1.8986f;
                if (objWidth > objHeight * r) {
                    regionH = objHeight;
                    regionW = regionH * r;
                    regionX = objX + objWidth / 2f - regionW / 2f;
                    regionY = objY;
                } else {
                    regionW = objWidth;
                    regionH = regionW / r;
                    regionX = objX;
                    regionY = objY + objHeight / 2f - regionH / 2f;
                }

                // first employee
                o1 = assistants[0];

                float shapeStanardWidth = regionW * 0.3742f;
                float s_Width = getShapeX(o1);
                shapeStanardWidth = shapeStanardWidth * s_Width;
                if (shapeStanardWidth > objWidth) shapeStanardWidth = objWidth;

                // The column start (0.0926 or 0.5655) plus half the column width (0.1871, half of
                // 0.3742) gives the column centre. leftToRight swaps which column the first
                // employee takes.
                float shapeX = regionX + regionW * ((leftToRight ? 0.0926f : 0.5655f) + 0.1871f);
                shapeX = shapeX - shapeStanardWidth / 2f;

                float shapeStanardHeight = regionH * 0.1872f;
                float s_Height = getShapeY(o1);
                shapeStanardHeight = shapeStanardHeight * s_Height;
                if (shapeStanardHeight > objHeight) shapeStanardHeight = objHeight;

                float shapeY = regionY + regionH * 0.90639997f;
                shapeY = shapeY - shapeStanardHeight / 2f;
                o1.setBoundsByLayout(shapeX, shapeY, shapeStanardWidth, shapeStanardHeight);
                layoutObjectBounds(o1, objX, objY, objWidth, objHeight, false);
                setObjectRotation(o1, 0f);
                ((ShapeObject) o1).setTextScale(0f);
                o1.resetContentSize(shapeMediator);
                o1.setHide(0);
                o1.setDrawSelectFlag(true);

                // The child area follows the same column as its employee, so the mirroring stays
                // consistent.
                float contX = leftToRight ? regionX + regionW * 0.0941f : regionX + regionW * 0.592f;
                layoutChildren(obj, shapeMediator, (ISolidObject[]) o1.getEmployeeObjects(),
                        contX, regionY + regionH * 0.1159f, regionW * 0.3469f, regionH * 0.6953f);


                // second employee
                o1 = assistants[1];

                shapeStanardWidth = regionW * 0.3742f;
                shapeStanardWidth = shapeStanardWidth * getShapeX(o1);
                if (shapeStanardWidth > objWidth) shapeStanardWidth = objWidth;

                shapeX = regionX + regionW * ((leftToRight ? 0.5655f : 0.0926f) + 0.1871f);
                shapeX = shapeX - shapeStanardWidth / 2f;

                shapeStanardHeight = regionH * 0.1872f;
                shapeStanardHeight = shapeStanardHeight * getShapeY(o1);
                if (shapeStanardHeight > objHeight) shapeStanardHeight = objHeight;

                shapeY = regionY + regionH * 0.90639997f;
                shapeY = shapeY - shapeStanardHeight / 2f;
                o1.setBoundsByLayout(shapeX, shapeY, shapeStanardWidth, shapeStanardHeight);
                layoutObjectBounds(o1, objX, objY, objWidth, objHeight, false);
                setObjectRotation(o1, 0f);
                ((ShapeObject) o1).setTextScale(0f);
                o1.resetContentSize(shapeMediator);
                o1.setHide(0);
                o1.setDrawSelectFlag(true);

                contX = leftToRight ? regionX + regionW * 0.5782f : regionX + regionW * 0.0941f;
                // The second employee's children go through arrangeObjects with a slightly shorter
                // band (0.6567). The first employee's children use layoutChildren.
                arrangeObjects(obj, shapeMediator, (ISolidObject[]) o1.getEmployeeObjects(), contX,
                        regionY + regionH * 0.1159f, regionW * 0.3389f, regionH * 0.6567f);


                // deal with assistants
                o1 = assistants[0]; // back to the first employee
                ISolidObject[] assistants_1_1 = (ISolidObject[]) o1.getAssistObjects();
                // Assistants are shown only when at least two exist. Only the first two get slots,
                // and each fills almost half the region width.
                if (assistants_1_1 != null && assistants_1_1.length > 1) {

                    ISolidObject first = assistants_1_1[0];
                    first.setBoundsByLayout(regionX, regionY, regionW * 0.4928f, regionH * 0.9357f);
                    // The two assistants face each other: 90 degrees on the left half and 270
                    // degrees on the right half. The split starts at 0.5072, leaving a 1.44% gap
                    // after the 0.4928 width.
                    setObjectRotation(first, 90f);
                    layoutObjectBounds(first, objX, objY, objWidth, objHeight, false);
                    first.setHide(0);
                    first.setDrawSelectFlag(true);

                    ISolidObject second = assistants_1_1[1];
                    second.setBoundsByLayout(regionX + regionW * 0.5072f, regionY, regionW * 0.4928f, regionH * 0.9357f);
                    setObjectRotation(second, 270f);
                    layoutObjectBounds(second, objX, objY, objWidth, objHeight, false);
                    second.setHide(0);
                    second.setDrawSelectFlag(true);
                }

            }
            break;

            default: {
                // The three-employee template is 2.8316 times wider than tall. Each employee gets
                // a column 0.2509 of the width, centred at start + 0.12545.
                float r = 2.8316f;
                if (objWidth > objHeight * r) {
                    regionH = objHeight;
                    regionW = regionH * r;
                    regionX = objX + objWidth / 2f - regionW / 2f;
                    regionY = objY;
                } else {
                    regionW = objWidth;
                    regionH = regionW / r;
                    regionX = objX;
                    regionY = objY + objHeight / 2f - regionH / 2f;
                }

                float shapeStanardWidth;
                float s_Width;
                float shapeX;
                float shapeStanardHeight;
                float s_Height;
                float shapeY;
                float contX;

                // deal with employees
                // first employee
                o1 = assistants[0];
                shapeStanardWidth = regionW * 0.2509f;
                s_Width = getShapeX(o1);
                shapeStanardWidth = shapeStanardWidth * s_Width;
                if (shapeStanardWidth > objWidth) shapeStanardWidth = objWidth;

                shapeX = regionX + regionW * ((leftToRight ? 0.0621f : 0.7f) + 0.12545f);
                shapeX = shapeX - shapeStanardWidth / 2f;

                shapeStanardHeight = regionH * 0.1872f;
                s_Height = getShapeY(o1);
                shapeStanardHeight = shapeStanardHeight * s_Height;
                if (shapeStanardHeight > objHeight) shapeStanardHeight = objHeight;

                shapeY = regionY + regionH * 0.90639997f;
                shapeY = shapeY - shapeStanardHeight / 2f;

                o1.setBoundsByLayout(shapeX, shapeY, shapeStanardWidth, shapeStanardHeight);
                layoutObjectBounds(o1, objX, objY, objWidth, objHeight, false);
                setObjectRotation(o1, 0f);
                ((ShapeObject) o1).setTextScale(0f);
                o1.resetContentSize(shapeMediator);
                o1.setHide(0);
                o1.setDrawSelectFlag(true);

                // second employee
                o1 = assistants[1];

                shapeStanardWidth = regionW * 0.2509f;
                shapeStanardWidth = shapeStanardWidth * getShapeX(o1);
                if (shapeStanardWidth > objWidth) shapeStanardWidth = objWidth;

                // The middle employee's centre, 0.50465, does not change with direction. Only the
                // outer two swap sides.
                shapeX = regionX + regionW * 0.50465f - shapeStanardWidth / 2f;

                shapeStanardHeight = regionH * 0.1872f;
                shapeStanardHeight = shapeStanardHeight * getShapeY(o1);
                if (shapeStanardHeight > objHeight) shapeStanardHeight = objHeight;

                shapeY = regionY + regionH * 0.90639997f;
                shapeY = shapeY - shapeStanardHeight / 2f;

                o1.setBoundsByLayout(shapeX, shapeY, shapeStanardWidth, shapeStanardHeight);
                layoutObjectBounds(o1, objX, objY, objWidth, objHeight, false);
                setObjectRotation(o1, 0f);
                ((ShapeObject) o1).setTextScale(0f);
                o1.resetContentSize(shapeMediator);
                o1.setHide(0);
                o1.setDrawSelectFlag(true);

                // third employee
                o1 = assistants[2];
                shapeStanardWidth = regionW * 0.2509f;
                shapeStanardWidth = shapeStanardWidth * getShapeX(o1);
                if (shapeStanardWidth > objWidth) shapeStanardWidth = objWidth;

                shapeX = regionX + regionW * ((leftToRight ? 0.6845f : 0.062f) + 0.12545f) - shapeStanardWidth / 2f;

                shapeStanardHeight = regionH * 0.1872f;
                shapeStanardHeight = shapeStanardHeight * getShapeY(o1);
                if (shapeStanardHeight > objHeight) shapeStanardHeight = objHeight;

                shapeY = regionY + regionH * 0.90639997f;
                shapeY = shapeY - shapeStanardHeight / 2f;

                o1.setBoundsByLayout(shapeX, shapeY, shapeStanardWidth, shapeStanardHeight);
                layoutObjectBounds(o1, objX, objY, objWidth, objHeight, false);
                setObjectRotation(o1, 0f);
                ((ShapeObject) o1).setTextScale(0f);
                o1.resetContentSize(shapeMediator);
                o1.setHide(0);
                o1.setDrawSelectFlag(true);

                ISolidObject[] firstChildren = (ISolidObject[]) assistants[0].getEmployeeObjects();
                if (firstChildren != null && firstChildren.length > 0) {
                    contX = leftToRight ? regionX + regionW * 0.0567f : regionX + regionW * 0.72f;
                    layoutChildren(obj, shapeMediator, firstChildren, contX, regionY + regionH * 0.1159f,
                            regionW * 0.2455f, regionH * 0.6953f);
                }
                // The first employee's assistants get slots of 0.3305 region width and 0.9357
                // height. Their size is scaled and centred, so the unscaled slot is the reference
                // box.
                ISolidObject[] assistants_1_2 = (ISolidObject[]) assistants[0].getAssistObjects();
                if (assistants_1_2 != null && assistants_1_2.length > 1) {
                    ISolidObject first = assistants_1_2[0];
                    shapeStanardWidth = regionW * 0.3305f;
                    shapeStanardWidth = shapeStanardWidth * getShapeX(first);
                    if (shapeStanardWidth > objWidth) shapeStanardWidth = objWidth;

                    shapeX = regionX + regionW * 0.3305f / 2f - shapeStanardWidth / 2f;

                    shapeStanardHeight = regionH * 0.9357f;
                    shapeStanardHeight = shapeStanardHeight * getShapeY(first);
                    if (shapeStanardHeight > objHeight) shapeStanardHeight = objHeight;

                    shapeY = regionY + regionH * 0.9357f / 2f - shapeStanardHeight / 2f;

                    first.setBoundsByLayout(shapeX, shapeY, shapeStanardWidth, shapeStanardHeight);
                    setObjectRotation(first, 90f);
                    layoutObjectBounds(first, objX, objY, objWidth, objHeight, false);
                    first.setHide(0);
                    first.setDrawSelectFlag(true);

                    ISolidObject second = assistants_1_2[1];
                    shapeStanardWidth = regionW * 0.3305f;
                    shapeStanardWidth = shapeStanardWidth * getShapeX(second);
                    if (shapeStanardWidth > objWidth) shapeStanardWidth = objWidth;

                    shapeX = regionX + regionW * 0.50535f - shapeStanardWidth / 2f;

                    shapeStanardHeight = regionH * 0.9357f;
                    shapeStanardHeight = shapeStanardHeight * getShapeY(second);
                    if (shapeStanardHeight > objHeight) shapeStanardHeight = objHeight;

                    shapeY = regionY + regionH * 0.9357f / 2f - shapeStanardHeight / 2f;

                    second.setBoundsByLayout(shapeX, shapeY, shapeStanardWidth, shapeStanardHeight);
                    setObjectRotation(second, 270f);
                    layoutObjectBounds(second, objX, objY, objWidth, objHeight, false);
                    second.setHide(0);
                    second.setDrawSelectFlag(true);
                }

                // This shadows nothing outside the block. "second" here is the second employee,
                // not the second assistant named in the earlier block.
                ISolidObject second = assistants[1];
                ISolidObject[] secondChildren = (ISolidObject[]) second.getEmployeeObjects();
                if (secondChildren != null && secondChildren.length > 0) {
                    arrangeObjects(obj, shapeMediator, secondChildren, regionX + regionW * 0.385f, regionY + regionH * 0.1545f, regionW * 0.2328f, regionH * 0.6567f);
                }
                ISolidObject[] assistants_2_2 = (ISolidObject[]) second.getAssistObjects();
                // The second employee's assistant slots are centred at 0.49475 and 0.83475, to the
                // right of the first employee's pair.
                if (assistants_2_2 != null && assistants_2_2.length > 1) {
                    ISolidObject first = assistants_2_2[0];
                    shapeStanardWidth = regionW * 0.3305f;
                    shapeStanardWidth = shapeStanardWidth * getShapeX(first);
                    if (shapeStanardWidth > objWidth) shapeStanardWidth = objWidth;

                    shapeX = regionX + regionW * 0.49475f - shapeStanardWidth / 2f;

                    shapeStanardHeight = regionH * 0.9357f;
                    shapeStanardHeight = shapeStanardHeight * getShapeY(first);
                    if (shapeStanardHeight > objHeight) shapeStanardHeight = objHeight;

                    shapeY = regionY + regionH * 0.9357f / 2f - shapeStanardHeight / 2f;

                    first.setBoundsByLayout(shapeX, shapeY, shapeStanardWidth, shapeStanardHeight);
                    setObjectRotation(first, 90f);
                    layoutObjectBounds(first, objX, objY, objWidth, objHeight, false);
                    first.setHide(0);
                    first.setDrawSelectFlag(true);

                    ISolidObject second0 = assistants_2_2[1];
                    shapeStanardWidth = regionW * 0.3305f;
                    shapeStanardWidth = shapeStanardWidth * getShapeX(second0);
                    if (shapeStanardWidth > objWidth) shapeStanardWidth = objWidth;

                    shapeX = regionX + regionW * 0.83475f - shapeStanardWidth / 2f;

                    shapeStanardHeight = regionH * 0.9357f;
                    shapeStanardHeight = shapeStanardHeight * getShapeY(second0);
                    if (shapeStanardHeight > objHeight) shapeStanardHeight = objHeight;

                    shapeY = regionY + regionH * 0.9357f / 2f - shapeStanardHeight / 2f;

                    second0.setBoundsByLayout(shapeX, shapeY, shapeStanardWidth, shapeStanardHeight);
                    setObjectRotation(second0, 270f);
                    layoutObjectBounds(second0, objX, objY, objWidth, objHeight, false);
                    second0.setHide(0);
                    second0.setDrawSelectFlag(true);
                }

                // o1 still holds the third employee. Only its first child is placed, in a box
                // 0.193 wide centred near that employee's column. Any other children are not
                // positioned here.
                ISolidObject[] thirdChildren = (ISolidObject[]) o1.getEmployeeObjects();
                if (thirdChildren != null && thirdChildren.length > 0) {
                    ISolidObject firstee = thirdChildren[0];
                    shapeStanardWidth = regionW * 0.193f;
                    shapeStanardWidth = shapeStanardWidth * getShapeX(firstee);
                    if (shapeStanardWidth > objWidth) shapeStanardWidth = objWidth;

                    shapeX = regionX + regionW * ((leftToRight ? 0.713f : 0.09f) + 0.0965f) - shapeStanardWidth / 2f;

                    shapeStanardHeight = regionH * 0.5464f;
                    shapeStanardHeight = shapeStanardHeight * getShapeY(firstee);
                    if (shapeStanardHeight > objHeight) shapeStanardHeight = objHeight;

                    shapeY = regionY + regionH * 0.4675f - shapeStanardHeight / 2f;

                    firstee.setBoundsByLayout(shapeX, shapeY, shapeStanardWidth, shapeStanardHeight);
                    layoutObjectBounds(firstee, objX, objY, objWidth, objHeight, false);
                    setObjectRotation(firstee, 0f);
                    ((ShapeObject) firstee).setTextScale(0f);
                    firstee.resetContentSize(shapeMediator);
                    firstee.setHide(0);
                    firstee.setDrawSelectFlag(true);

                }
            }
            break;
        }
    }

    /**
     * Fills bounds with (minX, maxX, minY, maxY) quads for 20 entries and normalises them to 0..1
     * over their union. canvasSize receives the union's width and height in template units.
     */
    private static void computeNormalizedBounds(ISolidObject obj, float[] canvasSize, float[] bounds) {
        // red divides every vertical value so heights are in units of the template width.
        float red = 1.4684289f;
        if (canvasSize == null || canvasSize.length < 2) return;

        // 80 floats means 20 quads: index 0 is obj, 1 is its first employee, and 2 to 19 are
        // eighteen assistants.
        if (bounds == null || bounds.length < 80) return;


        // level 0: the object itself
        float s_Width = getShapeX(obj);

        // FIXME 直接固定位置
        bounds[0] = 0.5f - 0.88f * s_Width / 2f;
        bounds[1] = 0.5f + 0.88f * s_Width / 2f;

        float s_Height = getShapeY(obj);
        bounds[2] = 0.32f / red + 0.29f / red / 2f - 0.29f / red * s_Height / 2f;
        bounds[3] = 0.32f / red + 0.29f / red / 2f + 0.29f / red * s_Height / 2f;

        // level 1: first employee
        ISolidObject[] children = (ISolidObject[]) obj.getEmployeeObjects();
        // The first employee quad is written only when there are at least two employees. Otherwise
        // quad 1 keeps whatever the caller left in bounds, and that still feeds the min/max below.
        if (children != null && children.length > 1) {
            ISolidObject first = children[0];
            s_Width = getShapeX(first);

            bounds[4] = 0.5f - 0.88f * s_Width / 2f;
            bounds[5] = 0.5f + 0.88f * s_Width / 2f;

            s_Height = getShapeY(first);
            bounds[6] = 0.815f - 0.37f * s_Height / 2f;
            bounds[7] = 0.815f + 0.37f * s_Height / 2f;
        }

        // level 0: assistants
        children = (ISolidObject[]) obj.getAssistObjects();
        // Assistant quads need at least eighteen assistants. Only the first eighteen are used.
        if (children != null && children.length >= 18) {
            // x, y, width and height ratios of each assistant
            float[] assPosRatios = new float[]{
                    0.05f, 0.23f / red, 0.07f, 0.07f / red,
                    0.10f, 0.13f / red, 0.07f, 0.07f / red,
                    0.22f, 0.15f / red, 0.11f, 0.11f / red,
                    0.32f, 0.04f / red, 0.07f, 0.07f / red,
                    0.45f, 0.0f, 0.07f, 0.07f / red,
                    0.61f, 0.07f / red, 0.07f, 0.07f / red,
                    0.71f, 0.12f / red, 0.11f, 0.11f / red,
                    0.85f, 0.23f / red, 0.07f, 0.07f / red,
                    0.91f, 0.34f / red, 0.07f, 0.07f / red,

                    0.39f, 0.13f / red, 0.18f, 0.18f / red,
                    0.00f, 0.51f / red, 0.07f, 0.07f / red,
                    0.06f, 0.60f / red, 0.11f, 0.11f / red,
                    0.21f, 0.68f / red, 0.16f, 0.16f / red,
                    0.42f, 0.81f / red, 0.07f, 0.07f / red,

                    0.46f, 0.68f / red, 0.11f, 0.11f / red,
                    0.56f, 0.82f / red, 0.07f, 0.07f / red,
                    0.65f, 0.66f / red, 0.16f, 0.16f / red,
                    0.87f, 0.62f / red, 0.11f, 0.11f / red,

            };

            for (int i = 0; i < 18; i++) {
                ISolidObject ele = children[i];
                s_Width = getShapeX(ele);

                // Each slot scales about its own centre. For example, x 0.05, w 0.07 and factor
                // 0.5 give 0.0675 to 0.1025.
                bounds[8 + i * 4] = assPosRatios[i * 4] + assPosRatios[i * 4 + 2] / 2 * (1 - s_Width);
                bounds[8 + i * 4 + 1] = assPosRatios[i * 4] + assPosRatios[i * 4 + 2] / 2 * (1 + s_Width);

                s_Height = getShapeY(ele);
                bounds[8 + i * 4 + 2] = assPosRatios[i * 4 + 1] + assPosRatios[i * 4 + 3] / 2 * (1 - s_Height);
                bounds[8 + i * 4 + 3] = assPosRatios[i * 4 + 1] + assPosRatios[i * 4 + 3] / 2 * (1 + s_Height);
            }
        }

        // align with left & top
        float minX = bounds[0];
        float maxX = bounds[1];
        float minY = bounds[2];
        float maxY = bounds[3];
        // The union includes every quad, so stale values in quads that were not written still
        // affect it.
        for (int i = 1; i < 20; i++) {
            minX = Math.min(minX, bounds[i * 4]);
            maxX = Math.max(maxX, bounds[i * 4 + 1]);
            minY = Math.min(minY, bounds[i * 4 + 2]);
            maxY = Math.max(maxY, bounds[i * 4 + 3]);
        }

        canvasSize[0] = maxX - minX;
        canvasSize[1] = maxY - minY;

        // If all quads share one min and max on an axis, the divisor is zero and float division
        // yields NaN or infinity rather than throwing.
        for (int i = 0; i < 20; i++) {
            bounds[i * 4] = (bounds[i * 4] - minX) / (maxX - minX);
            bounds[i * 4 + 1] = (bounds[i * 4 + 1] - minX) / (maxX - minX);
            bounds[i * 4 + 2] = (bounds[i * 4 + 2] - minY) / (maxY - minY);
            bounds[i * 4 + 3] = (bounds[i * 4 + 3] - minY) / (maxY - minY);
        }

    }
}
