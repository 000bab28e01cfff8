package app.layout4;

import app.shape.ShapeObject;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

public class OrgChartLayout2 {

    // Places the child shapes and their employee shapes for one, two, three or four and more children.
    private static void layoutChildren(ISolidObject treeObj, IShapeMediator shapeMediator, ISolidObject[] childObjs, float left, float top, float allWidth, float allHeight) {
        // A null array counts as zero children, and zero children places nothing, so the method
        // returns without touching any shape.
        int len = childObjs == null ? 0 : childObjs.length;
        // The tree bounds are read once, before any child is moved. Every width and height below
        // is capped to treeW and treeH, and the same bounds are passed to layoutObjectBounds.
        float treeX = treeObj.getX(), treeY = treeObj.getY(), treeW = treeObj.getWidth(), treeH = treeObj.getHeight();

        if (len == 1) {
            // The layout area is a box allWidth wide and allWidth / 1.3068 tall, centred
            // vertically in allHeight. For example, allWidth 130.68 and allHeight 200 give newSize
            // 100 and topY = top + 100 - 50 = top + 50.
            float topY = top + allHeight / 2 - allWidth / 1.3068f / 2;
            float newSize = allWidth / 1.3068f;
            ISolidObject clildObj;
            float newX, newY, newW, newH;

            // 0，下级
            clildObj = childObjs[0];
            // The width is a fixed fraction of the area, scaled by the per-shape factor from
            // getShapeX. It is then capped so no shape is wider than the tree.
            newW = allWidth * 0.5759f * getShapeX(clildObj);
            if (newW > treeW) newW = treeW;
            // Every x and y below is a fixed centre point minus half the final size, so a shape
            // shrunk by the cap stays centred on the same point. With allWidth 100 and newW 40,
            // newX = left + 50.035 - 20.
            newX = left + allWidth * 0.50035f - newW / 2;
            getShapeY(clildObj);
            newH = newSize * 0.7535f;
            if (newH > treeH) newH = treeH;
            // The height is capped to the tree height, and the shape is then centred in the band
            // of height newSize * 0.7535 that starts at topY.
            newY = topY + newSize * 0.7535f / 2 - newH / 2;
            // Bounds are set first and then passed through layoutObjectBounds with the tree
            // bounds. Rotation and text scale are reset after that, so they apply to the final
            // bounds.
            clildObj.setBoundsByLayout(newX, newY, newW, newH);
            layoutObjectBounds(clildObj, treeX, treeY, treeW, treeH, false);
            setObjectRotation(clildObj, 0);
            ((ShapeObject) clildObj).setTextScale(0);

            // Only the child shapes get resetContentSize. The employee shapes below are placed,
            // unrotated and shown without it.
            clildObj.resetContentSize(shapeMediator);
            // Each positioned shape is made visible and marked for selection drawing. Shapes
            // skipped by the count checks keep their earlier flags.
            clildObj.setHide(0);
            clildObj.setDrawSelectFlag(true);
            ISolidObject[] objs = clildObj.getEmployeeObjects();
            // The employee shapes of this child are placed only when there are at least two of
            // them. With none, or exactly one, all of them keep their previous bounds.
            if (objs != null && objs.length > 1) {
                // 0.1
                clildObj = objs[0];
                newW = allWidth * 0.2828f * getShapeX(clildObj);
                if (newW > treeW) newW = treeW;
                // This first employee shape is centred on the midpoint of its own width band,
                // which starts at the left edge of the area.
                newX = left + allWidth * 0.2828f / 2 - newW / 2;
                newH = newSize * 0.3700f * getShapeY(clildObj);
                if (newH > treeH) newH = treeH;
                newY = topY + newSize * 0.815f - newH / 2;
                clildObj.setBoundsByLayout(newX, newY, newW, newH);
                layoutObjectBounds(clildObj, treeX, treeY, treeW, treeH, false);
                setObjectRotation(clildObj, 0);
                ((ShapeObject) clildObj).setTextScale(0);

                clildObj.setHide(0);
                clildObj.setDrawSelectFlag(true);

                // 0.2
                clildObj = objs[1];
                newW = allWidth * 0.1645f * getShapeX(clildObj);
                if (newW > treeW) newW = treeW;
                newX = left + allWidth * 0.90225f - newW / 2;
                newH = newSize * 0.2153f * getShapeY(clildObj);
                if (newH > treeH) newH = treeH;
                newY = topY + newSize * 0.27765f - newH / 2;
                clildObj.setBoundsByLayout(newX, newY, newW, newH);
                layoutObjectBounds(clildObj, treeX, treeY, treeW, treeH, false);
                setObjectRotation(clildObj, 0);
                ((ShapeObject) clildObj).setTextScale(0);

                clildObj.setHide(0);
                clildObj.setDrawSelectFlag(true);
            }
        } else if (len == 2) {
            // With two children the area is a square of side allHeight * 0.8917, centred
            // horizontally. For example, allWidth 200 and allHeight 100 give newSize 89.17 and
            // leftX = left + 100 - 44.585.
            float leftX = left + allWidth / 2 - allHeight * 0.8917f / 2;
            float newSize = allHeight * 0.8917f;
            ISolidObject child;
            float newX, newY, newW, newH;

            // 0
            child = childObjs[0];
            // Widths are fractions of the square side newSize, but heights are fractions of
            // allHeight, so the shapes do not keep their aspect ratio when the square is clamped
            // by height.
            newW = newSize * 0.5055f * getShapeX(child);
            if (newW > treeW) newW = treeW;
            newX = leftX + newSize * 0.43915f - newW / 2;
            newH = allHeight * 0.4507f * getShapeY(child);
            if (newH > treeH) newH = treeH;
            newY = top + allHeight * 0.4507f / 2 - newH / 2;
            child.setBoundsByLayout(newX, newY, newW, newH);
            layoutObjectBounds(child, treeX, treeY, treeW, treeH, false);
            setObjectRotation(child, 0);
            ((ShapeObject) child).setTextScale(0);

            child.resetContentSize(shapeMediator);
            child.setHide(0);
            child.setDrawSelectFlag(true);
            ISolidObject[] objs = child.getEmployeeObjects();
            // The first child's employee shapes need at least two entries. Unlike the branch
            // below, one entry alone is not placed.
            if (objs != null && objs.length > 1) {
                // 0.1
                ISolidObject child1 = objs[0];
                newW = newSize * 0.2482f * getShapeX(child1);
                if (newW > treeW) newW = treeW;
                newX = leftX + newSize * 0.2482f / 2 - newW / 2;
                newH = allHeight * 0.2213f * getShapeY(child1);
                if (newH > treeH) newH = treeH;
                newY = top + allHeight * 0.48745f - newH / 2;
                child1.setBoundsByLayout(newX, newY, newW, newH);
                layoutObjectBounds(child1, treeX, treeY, treeW, treeH, false);
                setObjectRotation(child1, 0);
                ((ShapeObject) child1).setTextScale(0);

                child1.setHide(0);
                child1.setDrawSelectFlag(true);

                // 0.2
                child1 = objs[1];
                newW = newSize * 0.1444f * getShapeX(child1);
                if (newW > treeW) newW = treeW;
                newX = leftX + newSize * 0.8055f - newW / 2;
                newH = allHeight * 0.1288f * getShapeY(child1);
                if (newH > treeH) newH = treeH;
                newY = top + allHeight * 0.1531f - newH / 2;
                child1.setBoundsByLayout(newX, newY, newW, newH);
                layoutObjectBounds(child1, treeX, treeY, treeW, treeH, false);
                setObjectRotation(child1, 0);
                ((ShapeObject) child1).setTextScale(0);

                child1.setHide(0);
                child1.setDrawSelectFlag(true);
            }

            // 1
            child = childObjs[1];
            newW = newSize * 0.5055f * getShapeX(child);
            if (newW > treeW) newW = treeW;
            newX = leftX + newSize * 0.74725f - newW / 2;
            newH = allHeight * 0.4507f * getShapeY(child);
            if (newH > treeH) newH = treeH;
            newY = top + allHeight * 0.61825f - newH / 2;
            child.setBoundsByLayout(newX, newY, newW, newH);
            layoutObjectBounds(child, treeX, treeY, treeW, treeH, false);
            setObjectRotation(child, 0);
            ((ShapeObject) child).setTextScale(0);

            child.resetContentSize(shapeMediator);
            child.setHide(0);
            child.setDrawSelectFlag(true);
            objs = child.getEmployeeObjects();
            // For the second child, a single employee shape is enough. Only objs[0] is placed, and
            // any further entries are left untouched.
            if (objs != null && objs.length > 0) {
                // 1.0
                ISolidObject child1 = objs[0];
                newW = newSize * 0.1444f * getShapeX(child1);
                if (newW > treeW) newW = treeW;
                newX = leftX + newSize * 0.6196f - newW / 2;
                newH = allHeight * 0.1288f * getShapeY(child1);
                if (newH > treeH) newH = treeH;
                newY = top + allHeight * 0.93560004f - newH / 2;
                child1.setBoundsByLayout(newX, newY, newW, newH);
                layoutObjectBounds(child1, treeX, treeY, treeW, treeH, false);
                setObjectRotation(child1, 0);
                ((ShapeObject) child1).setTextScale(0);

                child1.setHide(0);
                child1.setDrawSelectFlag(true);
            }
        } else if (len == 3) {
            // With three children the square side is allHeight * 1.0811, so it is wider than
            // allHeight and can extend past the vertical extent used for the y offsets.
            float leftX = left + allWidth / 2 - allHeight * 1.0811f / 2;
            float newSize = allHeight * 1.0811f;
            ISolidObject child;
            float newX, newY, newW, newH;

            // 0
            child = childObjs[0];
            newW = newSize * 0.4265f * getShapeX(child);
            if (newW > treeW) newW = treeW;
            newX = leftX + newSize * 0.37054998f - newW / 2;
            newH = allHeight * 0.4611f * getShapeY(child);
            if (newH > treeH) newH = treeH;
            newY = top + allHeight * 0.4611f / 2 - newH / 2;
            child.setBoundsByLayout(newX, newY, newW, newH);
            layoutObjectBounds(child, treeX, treeY, treeW, treeH, false);
            setObjectRotation(child, 0);
            ((ShapeObject) child).setTextScale(0);

            child.resetContentSize(shapeMediator);
            child.setHide(0);
            child.setDrawSelectFlag(true);
            ISolidObject[] objs = child.getEmployeeObjects();
            // Here each of the first child's two employee shapes is guarded separately. objs[0] is
            // placed whenever one exists, and objs[1] only when a second one exists.
            if (objs != null && objs.length > 0) {
                // 0.1
                ISolidObject child1 = objs[0];
                newW = newSize * 0.2095f * getShapeX(child1);
                if (newW > treeW) newW = treeW;
                newX = leftX + newSize * 0.2095f / 2 - newW / 2;
                newH = allHeight * 0.2264f * getShapeY(child1);
                if (newH > treeH) newH = treeH;
                newY = top + allHeight * 0.49870002f - newH / 2;
                child1.setBoundsByLayout(newX, newY, newW, newH);
                setObjectRotation(child1, 0);
                ((ShapeObject) child1).setTextScale(0);
                layoutObjectBounds(child1, treeX, treeY, treeW, treeH, false);

                child1.setHide(0);
                child1.setDrawSelectFlag(true);
            }
            if (objs != null && objs.length > 1) {
                // 0.2
                ISolidObject child2 = objs[1];
                newW = newSize * 0.1219f * getShapeX(child2);
                if (newW > treeW) newW = treeW;
                newX = leftX + newSize * 0.67974997f - newW / 2;
                newH = allHeight * 0.1317f * getShapeY(child2);
                if (newH > treeH) newH = treeH;
                newY = top + allHeight * 0.15654999f - newH / 2;
                child2.setBoundsByLayout(newX, newY, newW, newH);
                layoutObjectBounds(child2, treeX, treeY, treeW, treeH, false);
                setObjectRotation(child2, 0);
                ((ShapeObject) child2).setTextScale(0);

                child2.setHide(0);
                child2.setDrawSelectFlag(true);
            }

            // 1
            child = childObjs[1];
            newW = newSize * 0.4265f * getShapeX(child);
            if (newW > treeW) newW = treeW;
            newX = leftX + newSize * 0.78674996f - newW / 2;
            newH = allHeight * 0.4611f * getShapeY(child);
            if (newH > treeH) newH = treeH;
            newY = top + allHeight * 0.50595003f - newH / 2;
            child.setBoundsByLayout(newX, newY, newW, newH);
            layoutObjectBounds(child, treeX, treeY, treeW, treeH, false);
            setObjectRotation(child, 0);
            ((ShapeObject) child).setTextScale(0);

            child.resetContentSize(shapeMediator);
            child.setHide(0);
            child.setDrawSelectFlag(true);
            objs = child.getEmployeeObjects();
            // The second child places only its first employee shape.
            if (objs != null && objs.length > 0) {
                ISolidObject child1 = objs[0];
                newW = newSize * 0.1219f * getShapeX(child1);
                if (newW > treeW) newW = treeW;
                newX = leftX + newSize * 0.67904997f - newW / 2;
                newH = allHeight * 0.1317f * getShapeY(child1);
                if (newH > treeH) newH = treeH;
                newY = top + allHeight * 0.83055f - newH / 2;
                child1.setBoundsByLayout(newX, newY, newW, newH);
                layoutObjectBounds(child1, treeX, treeY, treeW, treeH, false);
                setObjectRotation(child1, 0);
                ((ShapeObject) child1).setTextScale(0);

                child1.setHide(0);
                child1.setDrawSelectFlag(true);
            }

            // 2
            child = childObjs[2];
            newW = newSize * 0.4265f * getShapeX(child);
            if (newW > treeW) newW = treeW;
            newX = leftX + newSize * 0.37815f - newW / 2;
            newH = allHeight * 0.4611f * getShapeY(child);
            if (newH > treeH) newH = treeH;
            newY = top + allHeight * 0.76945f - newH / 2;
            child.setBoundsByLayout(newX, newY, newW, newH);
            layoutObjectBounds(child, treeX, treeY, treeW, treeH, false);
            setObjectRotation(child, 0);
            ((ShapeObject) child).setTextScale(0);

            // The third child's employee shapes are not fetched or positioned in this layout.
            child.resetContentSize(shapeMediator);
            child.setHide(0);
            child.setDrawSelectFlag(true);
        } else if (len >= 4) {
            // With four or more children the square side is allHeight * 0.9472, centred
            // horizontally like the other cases.
            float leftX = left + allWidth / 2 - allHeight * 0.9472f / 2;
            float newSize = allHeight * 0.9472f;
            ISolidObject child;
            float newX, newY, newW, newH;

            // 0
            child = childObjs[0];
            newW = newSize * 0.4186f * getShapeX(child);
            if (newW > treeW) newW = treeW;
            newX = leftX + newSize * 0.3074f - newW / 2;
            newH = allHeight * 0.3965f * getShapeY(child);
            if (newH > treeH) newH = treeH;
            newY = top + allHeight * 0.3965f / 2 - newH / 2;
            child.setBoundsByLayout(newX, newY, newW, newH);
            layoutObjectBounds(child, treeX, treeY, treeW, treeH, false);
            setObjectRotation(child, 0);
            ((ShapeObject) child).setTextScale(0);

            child.resetContentSize(shapeMediator);
            child.setHide(0);
            child.setDrawSelectFlag(true);
            ISolidObject[] objs = child.getEmployeeObjects();
            // The first child's two employee shapes are placed only when at least two exist.
            if (objs != null && objs.length > 1) {
                // 0.1
                ISolidObject child1 = objs[0];
                newW = newSize * 0.1196f * getShapeX(child1);
                if (newW > treeW) newW = treeW;
                newX = leftX + newSize * 0.13425f - newW / 2;
                newH = allHeight * 0.1133f * getShapeY(child1);
                if (newH > treeH) newH = treeH;
                newY = top + allHeight * 0.50685f - newH / 2;
                child1.setBoundsByLayout(newX, newY, newW, newH);
                layoutObjectBounds(child1, treeX, treeY, treeW, treeH, false);
                setObjectRotation(child1, 0);
                ((ShapeObject) child1).setTextScale(0);

                child1.setHide(0);
                child1.setDrawSelectFlag(true);

                // 0.2
                child1 = objs[1];
                newW = newSize * 0.1196f * getShapeX(child1);
                if (newW > treeW) newW = treeW;
                newX = leftX + newSize * 0.59819996f - newW / 2;
                newH = allHeight * 0.1133f * getShapeY(child1);
                if (newH > treeH) newH = treeH;
                newY = top + allHeight * 0.06905f - newH / 2;
                child1.setBoundsByLayout(newX, newY, newW, newH);
                layoutObjectBounds(child1, treeX, treeY, treeW, treeH, false);
                setObjectRotation(child1, 0);
                ((ShapeObject) child1).setTextScale(0);

                child1.setHide(0);
                child1.setDrawSelectFlag(true);
            }

            // 1
            child = childObjs[1];
            newW = newSize * 0.4186f * getShapeX(child);
            if (newW > treeW) newW = treeW;
            newX = leftX + newSize * 0.74780f - newW / 2;
            newH = allHeight * 0.3965f * getShapeY(child);
            if (newH > treeH) newH = treeH;
            newY = top + allHeight * 0.32865f - newH / 2;
            child.setBoundsByLayout(newX, newY, newW, newH);
            layoutObjectBounds(child, treeX, treeY, treeW, treeH, false);
            setObjectRotation(child, 0);
            ((ShapeObject) child).setTextScale(0);

            child.resetContentSize(shapeMediator);
            child.setHide(0);
            child.setDrawSelectFlag(true);
            objs = child.getEmployeeObjects();
            // The second child places its first employee shape whenever at least one exists.
            if (objs != null && objs.length > 0) {
                ISolidObject child1 = objs[0];
                newW = newSize * 0.1196f * getShapeX(child1);
                if (newW > treeW) newW = treeW;
                newX = leftX + newSize * 0.9402f - newW / 2;
                newH = allHeight * 0.1133f * getShapeY(child1);
                if (newH > treeH) newH = treeH;
                newY = top + allHeight * 0.58954996f - newH / 2;
                child1.setBoundsByLayout(newX, newY, newW, newH);
                layoutObjectBounds(child1, treeX, treeY, treeW, treeH, false);
                setObjectRotation(child1, 0);
                ((ShapeObject) child1).setTextScale(0);

                child1.setHide(0);
                child1.setDrawSelectFlag(true);
            }

            // 2
            child = childObjs[2];
            newW = newSize * 0.4186f * getShapeX(child);
            if (newW > treeW) newW = treeW;
            newX = leftX + newSize * 0.20930f - newW / 2;
            newH = allHeight * 0.3965f * getShapeY(child);
            if (newH > treeH) newH = treeH;
            newY = top + allHeight * 0.80175f - newH / 2;
            child.setBoundsByLayout(newX, newY, newW, newH);
            layoutObjectBounds(child, treeX, treeY, treeW, treeH, false);
            setObjectRotation(child, 0);
            ((ShapeObject) child).setTextScale(0);

            child.resetContentSize(shapeMediator);
            child.setHide(0);
            child.setDrawSelectFlag(true);
            // The third child's employee array is read and only its length is kept. None of its
            // shapes are positioned here.
            objs = child.getEmployeeObjects();
            len = objs == null ? 0 : objs.length;

            // 3
            child = childObjs[3];
            newW = newSize * 0.4186f * getShapeX(child);
            if (newW > treeW) newW = treeW;
            newX = leftX + newSize * 0.67180f - newW / 2;
            newH = allHeight * 0.3965f * getShapeY(child);
            if (newH > treeH) newH = treeH;
            newY = top + allHeight * 0.77015f - newH / 2;
            child.setBoundsByLayout(newX, newY, newW, newH);
            layoutObjectBounds(child, treeX, treeY, treeW, treeH, false);
            setObjectRotation(child, 0);
            ((ShapeObject) child).setTextScale(0);

            child.resetContentSize(shapeMediator);
            child.setHide(0);
            child.setDrawSelectFlag(true);
            ISolidObject[] objs3 = child.getEmployeeObjects();
            // The fourth child's employee shapes use their own array, so the count read for the
            // third child plays no part in this check. Both shapes are placed only when at least
            // two exist.
            if (objs3 != null && objs3.length > 1) {
                ISolidObject child1 = objs3[0];
                newW = newSize * 0.2056f * getShapeX(child1);
                if (newW > treeW) newW = treeW;
                newX = leftX + newSize * 0.42500f - newW / 2;
                newH = allHeight * 0.1947f * getShapeY(child1);
                if (newH > treeH) newH = treeH;
                newY = top + allHeight * 0.52055f - newH / 2;
                child1.setBoundsByLayout(newX, newY, newW, newH);
                layoutObjectBounds(child1, treeX, treeY, treeW, treeH, false);
                setObjectRotation(child1, 0);
                ((ShapeObject) child1).setTextScale(0);

                child1.setHide(0);
                child1.setDrawSelectFlag(true);

                // 0.2
                child1 = objs3[1];
                newW = newSize * 0.0899f * getShapeX(child1);
                if (newW > treeW) newW = treeW;
                newX = leftX + newSize * 0.059550002f - newW / 2;
                newH = allHeight * 0.0851f * getShapeY(child1);
                if (newH > treeH) newH = treeH;
                newY = top + allHeight * 0.56535006f - newH / 2;
                child1.setBoundsByLayout(newX, newY, newW, newH);
                layoutObjectBounds(child1, treeX, treeY, treeW, treeH, false);
                setObjectRotation(child1, 0);
                ((ShapeObject) child1).setTextScale(0);

                child1.setHide(0);
                child1.setDrawSelectFlag(true);
            }
        }
    }
    
}
