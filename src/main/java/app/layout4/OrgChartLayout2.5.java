package app.layout4;

import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import app.shape.ShapeObject;

// Arranges up to four child objects inside a parent shape in a fixed layout chosen by their count.
public class OrgChartLayout2 {
    private static int[] customTextRect;

    /**
     * Places the children by count and ignores the x and y of obj itself. Zero children, including
     * a null array, changes nothing. With more than four children only the first four are placed
     * and the rest keep their bounds. Every child must be a ShapeObject, or the setTextScale cast
     * throws ClassCastException.
     */
    private static void arrangeObjects(ISolidObject obj, IShapeMediator mediator,
                                       ISolidObject[] children, float x, float y, float w, float h) {
        int count = children == null ? 0 : children.length;
        float parentX = obj.getX();
        float parentY = obj.getY();
        float parentW = obj.getWidth();
        float parentH = obj.getHeight();

        if (count == 1) {
            // The layout area is a w-by-w square centred vertically in the h-high box. For y=0,
            // h=100 and w=60, cy is 20 and the square spans y 20 to 80.
            float cy = y + h / 2.0f - w / 2.0f;
            float childHeight = w;
            ISolidObject child = children[0];

            float childW = w * getShapeX(child);
            // Each child's size is capped at the parent's width and height, so a large shape
            // factor cannot make a child bigger than the parent.
            if (childW > parentW) childW = parentW;
            // Centres the child horizontally in the square. For x=0, w=60 and childW=30, childX is
            // 15.
            float childX = x + w / 2.0f - childW / 2.0f;
            // The height uses getShapeX here too, so in the single-child case both sides scale by
            // the same factor.
            float childH = childHeight * getShapeX(child);
            if (childH > parentH) childH = parentH;
            child.setBoundsByLayout(childX, cy + childHeight / 2.0f - childH / 2.0f, childW, childH);

            // This array is one static buffer shared by every child and every call. Each child's
            // four values are written just before that child's setCustomizedTextRect call, so keep
            // each write group next to its call. The same buffer is overwritten for the next
            // child.
            customTextRect[0] = 4320;
            customTextRect[1] = 2160;
            customTextRect[2] = 17280;
            customTextRect[3] = 19440;
            child.setCustomizedTextRect(customTextRect);
            // Runs after setBoundsByLayout and setCustomizedTextRect, so it works on the bounds
            // and text rect just set.
            layoutObjectBounds(child, parentX, parentY, parentW, parentH, false);
            // Rotation is reset to zero here, so any previous rotation of a child is dropped by
            // the layout.
            setObjectRotation(child, 0.0f);
            ((ShapeObject) child).setTextScale(0.0f);
            child.resetContentSize(mediator);
            // Unhides the child, so a child hidden earlier becomes visible once it is placed.
            child.setHide(0);
            child.setDrawSelectFlag(true);
        } else if (count == 2) {
            // Two children use a flatter band of height w/1.792. For w=179.2 the band is 100 high,
            // and with h=100 and y=0, cy is 0.
            float cy = y + h / 2.0f - (w / 1.792f) / 2.0f;
            float childHeight = w / 1.792f;

            // First child - left
            ISolidObject child0 = children[0];
            float childW0 = w * 0.555f * getShapeX(child0);
            if (childW0 > parentW) childW0 = parentW;
            // The two children are centred at 0.3 and 0.7 of the width, mirror images about the
            // middle. For w=100 and a shape factor of 1, childW0 is 55.5 and childX0 is
            // 30-27.75=2.25. The 55.5-wide boxes overlap in the centre.
            float childX0 = x + w * 0.3f - childW0 / 2.0f;
            // The height is 0.99456 of the band, scaled by the child's own vertical shape factor.
            float childH0 = childHeight * 0.99456f * getShapeY(child0);
            if (childH0 > parentH) childH0 = parentH;
            child0.setBoundsByLayout(childX0, cy + childHeight * 0.5f - childH0 / 2.0f, childW0, childH0);

            customTextRect[0] = 3016;
            customTextRect[1] = 2547;
            customTextRect[2] = 15470;
            customTextRect[3] = 19053;
            child0.setCustomizedTextRect(customTextRect);
            layoutObjectBounds(child0, parentX, parentY, parentW, parentH, false);
            setObjectRotation(child0, 0.0f);
            ((ShapeObject) child0).setTextScale(0.0f);
            child0.resetContentSize(mediator);
            child0.setHide(0);
            child0.setDrawSelectFlag(true);

            // Second child - right
            ISolidObject child1 = children[1];
            float childW1 = w * 0.555f * getShapeX(child1);
            if (childW1 > parentW) childW1 = parentW;
            float childX1 = x + w * 0.7f - childW1 / 2.0f;
            float childH1 = childHeight * 0.99456f * getShapeY(child1);
            if (childH1 > parentH) childH1 = parentH;
            child1.setBoundsByLayout(childX1, cy + childHeight * 0.5f - childH1 / 2.0f, childW1, childH1);

            customTextRect[0] = 6130;
            customTextRect[1] = 2547;
            customTextRect[2] = 18584;
            customTextRect[3] = 19053;
            child1.setCustomizedTextRect(customTextRect);
            layoutObjectBounds(child1, parentX, parentY, parentW, parentH, false);
            setObjectRotation(child1, 0.0f);
            ((ShapeObject) child1).setTextScale(0.0f);
            child1.resetContentSize(mediator);
            child1.setHide(0);
            child1.setDrawSelectFlag(true);
        } else if (count == 3) {
            float cy = y + h / 2.0f - w / 2.0f;
            float childHeight = w;

            // First child - top
            ISolidObject child0 = children[0];
            float childW0 = w * 0.6f * getShapeX(child0);
            if (childW0 > parentW) childW0 = parentW;
            float childX0 = x + w * 0.5f - childW0 / 2.0f;
            float childH0 = childHeight * 0.6f * getShapeY(child0);
            if (childH0 > parentH) childH0 = parentH;
            // In the three-child layout the top child is centred a quarter of the way down the
            // square, and the other two are centred at 0.625 down.
            child0.setBoundsByLayout(childX0, cy + childHeight * 0.25f - childH0 / 2.0f, childW0, childH0);

            customTextRect[0] = 2880;
            customTextRect[1] = 3780;
            customTextRect[2] = 18000;
            customTextRect[3] = 13500;
            child0.setCustomizedTextRect(customTextRect);
            layoutObjectBounds(child0, parentX, parentY, parentW, parentH, false);
            setObjectRotation(child0, 0.0f);
            ((ShapeObject) child0).setTextScale(0.0f);
            child0.resetContentSize(mediator);
            child0.setHide(0);
            child0.setDrawSelectFlag(true);

            // Second child - right
            ISolidObject child1 = children[1];
            float childW1 = w * 0.6f * getShapeX(child1);
            if (childW1 > parentW) childW1 = parentW;
            // The x centres 0.7165 and 0.2835 add up to 1, so the right and left children sit
            // symmetrically about the vertical centre line.
            float childX1 = x + w * 0.7165f - childW1 / 2.0f;
            float childH1 = childHeight * 0.6f * getShapeY(child1);
            if (childH1 > parentH) childH1 = parentH;
            child1.setBoundsByLayout(childX1, cy + childHeight * 0.625f - childH1 / 2.0f, childW1, childH1);

            customTextRect[0] = 6606;
            customTextRect[1] = 5580;
            customTextRect[2] = 19566;
            customTextRect[3] = 17460;
            child1.setCustomizedTextRect(customTextRect);
            layoutObjectBounds(child1, parentX, parentY, parentW, parentH, false);
            setObjectRotation(child1, 0.0f);
            ((ShapeObject) child1).setTextScale(0.0f);
            child1.resetContentSize(mediator);
            child1.setHide(0);
            child1.setDrawSelectFlag(true);

            // Third child - left
            ISolidObject child2 = children[2];
            float childW2 = w * 0.6f * getShapeX(child2);
            if (childW2 > parentW) childW2 = parentW;
            float childX2 = x + w * 0.2835f - childW2 / 2.0f;
            float childH2 = childHeight * 0.6f * getShapeY(child2);
            if (childH2 > parentH) childH2 = parentH;
            child2.setBoundsByLayout(childX2, cy + childHeight * 0.625f - childH2 / 2.0f, childW2, childH2);

            customTextRect[0] = 2034;
            customTextRect[1] = 5580;
            customTextRect[2] = 14994;
            customTextRect[3] = 17460;
            child2.setCustomizedTextRect(customTextRect);
            layoutObjectBounds(child2, parentX, parentY, parentW, parentH, false);
            setObjectRotation(child2, 0.0f);
            ((ShapeObject) child2).setTextScale(0.0f);
            child2.resetContentSize(mediator);
            child2.setHide(0);
            child2.setDrawSelectFlag(true);
        } else if (count >= 4) {
            float cy = y + h / 2.0f - w / 2.0f;
            // The four children form a diamond. Top and bottom are centred at 0.27 and 0.73 of the
            // height, and left and right at 0.27 and 0.73 of the width, so each pair is symmetric
            // about the centre. For w=100 and a shape factor of 1, each child is 52 square. The
            // top child's centre is 27 below cy, so it starts 1 above cy.
            float childHeight = w;

            // First child - top
            ISolidObject child0 = children[0];
            float childW0 = w * 0.52f * getShapeX(child0);
            if (childW0 > parentW) childW0 = parentW;
            float childX0 = x + w * 0.5f - childW0 / 2.0f;
            float childH0 = childHeight * 0.52f * getShapeY(child0);
            if (childH0 > parentH) childH0 = parentH;
            child0.setBoundsByLayout(childX0, cy + childHeight * 0.27f - childH0 / 2.0f, childW0, childH0);

            customTextRect[0] = 2492;
            customTextRect[1] = 2908;
            customTextRect[2] = 19108;
            customTextRect[3] = 9762;
            child0.setCustomizedTextRect(customTextRect);
            layoutObjectBounds(child0, parentX, parentY, parentW, parentH, false);
            setObjectRotation(child0, 0.0f);
            ((ShapeObject) child0).setTextScale(0.0f);
            child0.resetContentSize(mediator);
            child0.setHide(0);
            child0.setDrawSelectFlag(true);

            // Second child - right
            ISolidObject child1 = children[1];
            float childW1 = w * 0.52f * getShapeX(child1);
            if (childW1 > parentW) childW1 = parentW;
            float childX1 = x + w * 0.73f - childW1 / 2.0f;
            float childH1 = childHeight * 0.52f * getShapeY(child1);
            if (childH1 > parentH) childH1 = parentH;
            // The right and left children share the vertical centre of the square, at 0.5 of
            // childHeight.
            child1.setBoundsByLayout(childX1, cy + childHeight * 0.5f - childH1 / 2.0f, childW1, childH1);

            customTextRect[0] = 11631;
            customTextRect[1] = 2492;
            customTextRect[2] = 19938;
            customTextRect[3] = 19108;
            child1.setCustomizedTextRect(customTextRect);
            layoutObjectBounds(child1, parentX, parentY, parentW, parentH, false);
            setObjectRotation(child1, 0.0f);
            ((ShapeObject) child1).setTextScale(0.0f);
            child1.resetContentSize(mediator);
            child1.setHide(0);
            child1.setDrawSelectFlag(true);

            // Third child - bottom
            ISolidObject child2 = children[2];
            float childW2 = w * 0.52f * getShapeX(child2);
            if (childW2 > parentW) childW2 = parentW;
            float childX2 = x + w * 0.5f - childW2 / 2.0f;
            float childH2 = childHeight * 0.52f * getShapeY(child2);
            if (childH2 > parentH) childH2 = parentH;
            child2.setBoundsByLayout(childX2, cy + childHeight * 0.73f - childH2 / 2.0f, childW2, childH2);

            customTextRect[0] = 2492;
            customTextRect[1] = 11838;
            customTextRect[2] = 19108;
            customTextRect[3] = 18692;
            child2.setCustomizedTextRect(customTextRect);
            layoutObjectBounds(child2, parentX, parentY, parentW, parentH, false);
            setObjectRotation(child2, 0.0f);
            ((ShapeObject) child2).setTextScale(0.0f);
            child2.resetContentSize(mediator);
            child2.setHide(0);
            child2.setDrawSelectFlag(true);

            // Fourth child - left
            ISolidObject child3 = children[3];
            float childW3 = w * 0.52f * getShapeX(child3);
            if (childW3 > parentW) childW3 = parentW;
            float childX3 = x + w * 0.27f - childW3 / 2.0f;
            float childH3 = childHeight * 0.52f * getShapeY(child3);
            if (childH3 > parentH) childH3 = parentH;
            child3.setBoundsByLayout(childX3, cy + childHeight * 0.5f - childH3 / 2.0f, childW3, childH3);

            customTextRect[0] = 1662;
            customTextRect[1] = 2492;
            customTextRect[2] = 9969;
            customTextRect[3] = 19108;
            child3.setCustomizedTextRect(customTextRect);
            layoutObjectBounds(child3, parentX, parentY, parentW, parentH, false);
            setObjectRotation(child3, 0.0f);
            ((ShapeObject) child3).setTextScale(0.0f);
            child3.resetContentSize(mediator);
            child3.setHide(0);
            child3.setDrawSelectFlag(true);
        }
    }
}
