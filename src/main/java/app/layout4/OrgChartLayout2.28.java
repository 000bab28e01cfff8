package app.layout4;

import game.commonkit.ShapeObjectUtils;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.ISolidObject;

import app.shape.connector.ConnectorShape2;
import app.shape.edit.ShapeMover;
import app.shape.JalsaLioShape;
import app.text.kit.data.JalsaLioData;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

public class OrgChartLayout2 {

	/**
	 * Lays out the children around the parent, with a separate branch for one, two, three, and
	 * four or more children. Null or empty children return at once. sizes holds a width and height
	 * multiplier pair per child, and angles holds a pair per child. anchorPoint decides whether an
	 * angles pair is a distance scale and rotation, or an x/y offset in child-size units.
	 */
	private static void layoutRadial(ISolidObject parent, float[] sizes, float[] angles,
			int anchorPoint, int rotationType, float startAngle, float sweepAngle,
			float spacing, ISolidObject[] children, float ratio, float angleOffset) {
		if (children == null || children.length == 0) {
			return;
		}

        float pX = parent.getX();
        float pY = parent.getY();
        float pW = parent.getWidth();
        float pH = parent.getHeight();

        float cellW, cellH;

        if (children.length == 1) {
            // For a single child, this fits the largest cell with width/height = ratio inside the
            // parent. For example, with pW=100, pH=40 and ratio=2, 100 < 80 is false, so cellH=40
            // and cellW=80.
            if (pW < pH * ratio) {
                cellW = pW;
                cellH = cellW / ratio;
            } else {
                cellH = pH;
                cellW = cellH * ratio;
            }

            int bAlign = anchorPoint;
            // The reference centre sits one cell height below the parent's centre. Both anchor
            // branches below measure from this point.
            float bCenterX = pX + pW / 2.0F, bCenterY = pY + pH / 2.0F + cellH;

            float bX, bY;

            // Here angles[0] scales the distance and angles[1] is a fraction of a full turn. With
            // the defaults (1, 0) the angle is -90 degrees, so cos=0 and sin=-1: bX = bCenterX and
            // bY = bCenterY - cellH, which is the parent's centre again.
            if (bAlign == 0) {
                float bRatioX = 1.0F;
                if (angles != null && angles.length > 0)
                    bRatioX = angles[0];
                float bRot2 = 0.0F;
                if (angles != null && angles.length > 1)
                    bRot2 = angles[1] * 360.0F;

                float bDistance_2 = cellH;

                float flyOutAngle4 = -90.0F;
                bX = (float)(bCenterX + bDistance_2 * bRatioX * Math.cos((flyOutAngle4 + bRot2) / 180.0F * Math.PI));
                bY = (float)(bCenterY + bDistance_2 * bRatioX * Math.sin((flyOutAngle4 + bRot2) / 180.0F * Math.PI));
            } else {
                // Here the angles pair is an x/y offset in cell units, defaulting to 0. The base
                // angle is 0, so the point sits cellH to the right of the reference centre.
                float bRatioX_3 = angles != null && angles.length > 0 ? angles[0] : 0.0F;
                float bRatioY_3 = angles != null && angles.length > 1 ? angles[1] : 0.0F;

                float orgCenter_5 = 0.0F;
                bX = (float)(bCenterX + cellH * Math.cos(orgCenter_5)) + cellW * bRatioX_3;
                bY = (float)(bCenterY + cellH * Math.sin(orgCenter_5)) + cellH * bRatioY_3;
            }
            // Sizes are applied after the centre is fixed, so scaling grows the child around that
            // centre instead of moving it.
            if (sizes != null && sizes.length > 0)
                cellW *= sizes[0];
            if (sizes != null && sizes.length > 1)
                cellH *= sizes[1];
            // The computed point is the child's centre, so half the size is subtracted to get the
            // top-left corner.
            float bLeft = bX - cellW / 2.0F, bTop = bY - cellH / 2.0F;
            setObjectRotation(children[0], 0.0F);
            children[0].setBoundsByLayout(bLeft, bTop, cellW, cellH);
        } else if (children.length == 2) {

            // Two children share the width with a gap of spacing cells. For example, pW=300 and
            // spacing=1 give cellW=100. The cell is capped at the parent height and is always
            // square.
            cellW = pW / (2.0F + spacing);
            if (cellW > pH)
                cellW = pH;
            cellH = cellW;

            float bCenterX = pX + pW / 2.0F;
            float bCenterY = pY + pH / 2.0F;

            // Subtracting 90 measures startAngle from the top in y-down screen space. At
            // startAngle=0, sin(-90)=-1, so the first child sits above the centre.
            float bStartAngle2 = startAngle - 90.0F;

            // When rotated, the two children turn in opposite directions, and the sign of
            // sweepAngle picks which one gets 270.
            if (rotationType == 0)
                setObjectRotation(children[0], 0.0F);
            else if (sweepAngle > 0.0F)
                setObjectRotation(children[0], 270.0F);
            else
                setObjectRotation(children[0], 90.0F);

            float bRatioX = ( 1.0F);
            float bRatioY = ( 1.0F);

            float bOffsetAngle2 = 0.0F;
            float bOffsetAngleY = 0.0F;

            // Both axes use a radius derived from the parent width.
            float bChildX = (float)(bCenterX + (pW / 2.0F - cellW / 2.0F) * bRatioX * Math.cos((bStartAngle2 + bOffsetAngle2) / 180.0F * Math.PI));
            float bChildY = (float)(bCenterY + (pW / 2.0F - cellH / 2.0F) * bRatioY * Math.sin((bStartAngle2 + bOffsetAngleY) / 180.0F * Math.PI));

            // Only the width takes the aspect ratio, and the height stays the square cell size.
            float bWidth = cellW * ratio;

            float bHeight = cellH;
            if (sizes != null && sizes.length > 0)
                bWidth *= sizes[0];
            if (sizes != null && sizes.length > 1) {
                bHeight *= sizes[1];
            }
            children[0].setBoundsByLayout(bChildX - bWidth / 2.0F, bChildY - bHeight / 2.0F, bWidth, bHeight);

            // The second child sits opposite the first one.
            float bRatioX2 = 1.0F, bRatioY2 = 1.0F;
            // Adding 180 degrees puts the second child diametrically opposite the first.
            float bStartAngle2_3 = bStartAngle2 + 180.0F;

            if (rotationType == 0)
                setObjectRotation(children[1], 0.0F);
            else if (sweepAngle > 0.0F)
                setObjectRotation(children[1], 90.0F);
            else
                setObjectRotation(children[1], 270.0F);

            float bOffsetAngle = 0.0F;
            float bOffsetAngleY2 = 0.0F;

            float bChildX2 = (float)(bCenterX + (pW / 2.0F - cellW / 2.0F) * bRatioX2 * Math.cos((bStartAngle2_3 + bOffsetAngle) / 180.0F * Math.PI));
            float bChildY2 = (float)(bCenterY + (pW / 2.0F - cellH / 2.0F) * bRatioY2 * Math.sin((bStartAngle2_3 + bOffsetAngleY2) / 180.0F * Math.PI));

            float bWidth2 = cellW * ratio ;
                float bHeight2 = cellH;

            // The second child reads its multipliers from sizes[2] and sizes[3], which is the pair
            // that follows the first child's.
            if (sizes != null && sizes.length > 2)
                bWidth2 *= sizes[2];
            if (sizes != null && sizes.length > 3) {
                bHeight2 *= sizes[3];
		        }
            children[1].setBoundsByLayout(bChildX2 - bWidth2 / 2.0F, bChildY2 - bHeight2 / 2.0F, bWidth2, bHeight2);

            // Starts from a clone of the first child's bounds, because add() mutates the
            // rectangle. Without the clone, the child's own bounds object would grow.
            Rectangle2D.Float bounds = null;
            for (int j2 = 0; j2 < children.length; j2++) {
                if (bounds == null) {
                    bounds = (Rectangle2D.Float)children[j2].getRectBounds().clone();
                }
                else {
                    bounds.add(children[j2].getRectBounds());
                }
            }

            // Fit the union of the children into the parent, keeping its aspect ratio.
            float ww2 = pH / bounds.height;
            // The smaller of the two scales decides which parent dimension is filled. For example,
            // bounds of 200x100 in a 300x300 parent give ww=3 and hh=1.5, so the else branch makes
            // des = (pX, pY+75, 300, 150).
            float hh2 = pW / bounds.width;
            Rectangle2D.Float des = null;
            if (ww2 < hh2) {
                float w2 = bounds.width * ww2;
                des = new Rectangle2D.Float(pX + (pW - w2) / 2.0F, pY, w2, pH);
            } else {
                float h2 = bounds.height * hh2;
                des = new Rectangle2D.Float(pX, pY + (pH - h2) / 2.0F, pW, h2);
            }
            // Objects are moved only when the target rectangle differs. computeOffsets must run
            // before moveObjectsToRect so the move has each child's offsets inside the old bounds.
            if (des.x != bounds.x || des.y != bounds.y || des.width != bounds.width || des.height != bounds.height) {
                ShapeMover.getInstance().computeOffsets(bounds.x, bounds.y, bounds.width, bounds.height, children);
                ShapeMover.getInstance().moveObjectsToRect(null, bounds, des, children, 2, true);
            }

            // A second pass applies the per-child angles and sizes to the fitted positions. des is
            // centred in the parent, so bCenterX/bCenterY still mark the fitted group's centre.
            for (int i = 0; i < 2; i++) {

                ISolidObject child1 = children[i];
                float oX = child1.getX();
                float oY = child1.getY();
                float oW = child1.getWidth();
                float oH = child1.getHeight();
                float bX, bY, bW, bH;

                float bCenterX2 = oX + oW / 2.0F;
                float bCenterY2 = oY + oH / 2.0F;

                float bAngle = (float)distance(bCenterX, bCenterY, bCenterX2, bCenterY2);
                float bDistance = (float)Math.sqrt((bCenterX2 - bCenterX) * (bCenterX2 - bCenterX) + (
                        bCenterY2 - bCenterY) * (bCenterY2 - bCenterY));

                if (anchorPoint == 0) {
                    float bRatioX2_6_9 = 1.0F;
                    float bRot2_6_9 = 0.0F;

                    if (angles != null && i * 2 < angles.length)
                        bRatioX2_6_9 = angles[i * 2];
                    if (angles != null && i * 2 + 1 < angles.length)
                        bRot2_6_9 = angles[i * 2 + 1] * 180.0F;

                    bX = (float)(bCenterX + bDistance * bRatioX2_6_9 * Math.cos((bAngle + bRot2_6_9) / 180.0F * Math.PI));
                    bY = (float)(bCenterY + bDistance * bRatioX2_6_9 * Math.sin((bAngle + bRot2_6_9) / 180.0F * Math.PI));
                } else {
                    float bRatioX2_3 = 0.0F, bRatioY2_3 = 0.0F;
                    if (angles != null && i * 2 < angles.length)
                        bRatioX2_3 = angles[i * 2];
                    if (angles != null && i * 2 + 1 < angles.length)
                        bRatioY2_3 = angles[i * 2 + 1];
                    bX = (float)(bCenterX + bDistance * Math.cos(bAngle / 180.0F * Math.PI)) + oW * bRatioX2_3;
                    bY = (float)(bCenterY + bDistance * Math.sin(bAngle / 180.0F * Math.PI)) + oH * bRatioY2_3;
                }
                bW = oW;
                bH = oH;
                if (sizes != null && i * 2 < sizes.length)
                    bW *= sizes[i * 2];
                if (sizes != null && i * 2 + 1 < sizes.length)
                    bH *= sizes[i * 2 + 1];

                child1.setBoundsByLayout(bX - bW / 2.0F, bY - bH / 2.0F, bW, bH);
            }
        } else if (children.length == 3) {
            int objectNum = children.length;
            cellW = (pW < pH) ? pW : pH;
            float centerX = pX + pW / 2.0F;
            float centerY = pY + pH / 2.0F;

            float centerR = cellW / 2.0F;
            // Computes the sine of half the angular gap between neighbours. An open sweep (under
            // 360) divides by n-1 so that the ends land on the start and end angles. A full circle
            // divides by n so that the last child does not overlap the first.
            float a45 = (float)Math.sin((Math.abs(sweepAngle) < 360.0F) ?
                    (sweepAngle / (objectNum - 1) / 360.0F * Math.PI) :
                    (sweepAngle / objectNum / 360.0F * Math.PI));

            a45 = Math.abs(a45);

            // cellW becomes the child's half-size r, chosen so that r/(R-r) = sin(half gap) when
            // spacing is 0. Adjacent children then just touch. For example, with a 180-degree
            // sweep over 3 children the gap is 90, sin 45 ≈ 0.707, and r ≈ 0.414R.
            cellW = a45 / (1.0F + spacing + a45) * centerR;

            float angleGaps = (Math.abs(sweepAngle) < 360.0F) ? (sweepAngle / (objectNum - 1)) : (sweepAngle / objectNum);

            for (int j2 = 0; j2 < objectNum; j2++) {
                // Child j sits j gaps past the start angle, with the same -90 shift as above so
                // that 0 points up.
                float aRotate2 = startAngle - 90.0F + j2 * angleGaps;

                if (rotationType == 0)
                    setObjectRotation(children[j2], 0.0F);
                else {
                    // Adding 90 degrees makes each child's rotation follow its position on the
                    // circle.
                    setObjectRotation(children[j2], aRotate2 + 90.0F);
                }
                float bRatioX = (1.0F);
                float bRatioY = (1.0F);

                float bOffsetAngle = 0.0F;
                float bOffsetAngleY = 0.0F;

                // Centres lie on radius R - r, so each child's outer edge touches the circle of
                // radius R.
                float bChildX = (float)(centerX + (centerR - cellW) * bRatioX * Math.cos((aRotate2 + bOffsetAngle) / 180.0F * Math.PI));
                float bChildY = (float)(centerY + (centerR - cellW) * bRatioY * Math.sin((aRotate2 + bOffsetAngleY) / 180.0F * Math.PI));

                // The child box is 2r tall, and its width is scaled by the aspect ratio.
                float bWidth = cellW * 2.0F * ratio ;
                float bHeight = cellW * 2.0F;

                children[j2].setBoundsByLayout(bChildX - bWidth / 2.0F, bChildY - bHeight / 2.0F, bWidth, bHeight);
            }
            Rectangle2D.Float allRect = null;

            // Union of the children's outlines, taking their rotation into account.
            for (int l = 0; l < children.length; l++) {
                IBaseShape shape = children[l].getShapeByPointer();
                Shape shapeOutline = shape.getShape();

                float shapeAngle = children[l].getRotateAngle();
                if (shapeAngle != 0.0F) {
                    shapeOutline = ShapeObjectUtils.rotateShape(shape.getCenterX(), shape
                                .getCenterY(), shapeAngle * Math.PI / 180.0D, shapeOutline);
                }
                Rectangle2D bounds = shapeOutline.getBounds2D();

                if (allRect == null) {
                    allRect = (Rectangle2D.Float)bounds.clone();
                } else {
                    allRect.add(bounds);
                }
            }

            float ww = pH / allRect.height;
            float hh = pW / allRect.width;
            Rectangle2D.Float des = null;
            if (ww < hh) {
                float w = allRect.width * ww;
                des = new Rectangle2D.Float(pX + (pW - w) / 2.0F, pY, w, pH);
            } else {
                float h = allRect.height * hh;
                des = new Rectangle2D.Float(pX, pY + (pH - h) / 2.0F, pW, h);
            }

            if (des.x != allRect.x || des.y != allRect.y || des.width != allRect.width || des.height != allRect.height) {
                ShapeMover.getInstance().computeOffsets(allRect.x, allRect.y, allRect.width, allRect.height, children);
                ShapeMover.getInstance().moveObjectsToRect(null, allRect, des, children, 2, true);
            }

            for (int i = 0; i < objectNum; i++) {

                ISolidObject child = children[i];
                float oX = child.getX();
                float oY = child.getY();
                float oW = child.getWidth();
                float oH = child.getHeight();

                float bCenterX = oX + oW / 2.0F;
                float bCenterY = oY + oH / 2.0F;
                float aRotate = (float)distance(centerX, centerY, bCenterX, bCenterY);
                float aRotate_1 = (float)Math.sqrt((bCenterX - centerX) * (bCenterX - centerX) + (bCenterY - centerY) * (bCenterY - centerY));

                float tx, ty;
                if (anchorPoint == 0) {
                    float m = 1.0F;
                    float n = 0.0F;
                    if (angles != null && i * 2 < angles.length)
                        m = angles[i * 2];

                    if (angles != null && i * 2 + 1 < angles.length) {
                        // In the three-child branch the second value of a pair is a fraction of
                        // one angular gap.
                        n = angles[i * 2 + 1] * angleGaps;
                    }
                    tx = (float)(centerX + aRotate_1 * m * Math.cos((aRotate + n) / 180.0F * Math.PI));
                    ty = (float)(centerY + aRotate_1 * m * Math.sin((aRotate + n) / 180.0F * Math.PI));
                } else {
                    float m = 0.0F, n = 0.0F;
                    if (angles != null && i * 2 < angles.length)
                        m = angles[i * 2];
                    if (angles != null && i * 2 + 1 < angles.length)
                        n = angles[i * 2 + 1];
                    // These offsets are in units of the child's current size, taken before the
                    // sizes multipliers are applied.
                    tx = (float)(centerX + aRotate_1 * Math.cos(aRotate / 180.0F * Math.PI)) + oW * m;
                    ty = (float)(centerY + aRotate_1 * Math.sin(aRotate / 180.0F * Math.PI)) + oH * n;
                }

                float bWidth = oW;
                float bHeight = oH;
                if (sizes != null && i * 2 < sizes.length)
                    bWidth *= sizes[i * 2];
                if (sizes != null && i * 2 + 1 < sizes.length)
                    bHeight *= sizes[i * 2 + 1];

                child.setBoundsByLayout(tx - bWidth / 2.0F, ty - bHeight / 2.0F, bWidth, bHeight);
            }
        } else {

            int objectNum = children.length;
            cellW = (pW < pH) ? pW : pH;

            float centerX = pX + pW / 2.0F;
            float centerY = pY + pH / 2.0F;

            float centerR = cellW / 2.0F;
            float a45 = (float)Math.sin((Math.abs(sweepAngle) < 360.0F) ?
                    (sweepAngle / (objectNum - 1) / 360.0F * Math.PI) :
                    (sweepAngle / objectNum / 360.0F * Math.PI));

            a45 = Math.abs(a45);

            cellW = a45 / (1.0F + spacing + a45) * centerR;
            // Same gap rule as the three-child branch: n-1 gaps for an open sweep and n gaps for a
            // full circle.
            float angleGaps = (Math.abs(sweepAngle) < 360.0F) ? (sweepAngle / (objectNum - 1)) : (sweepAngle / objectNum);

            for (int i = 0; i < objectNum; i++) {

                float aRotate = startAngle - 90.0F + i * angleGaps;

                if (rotationType == 0)
                    setObjectRotation(children[i], 0.0F);
                else {
                    setObjectRotation(children[i], aRotate + 90.0F);
                }

                // The box size is computed before positioning because the non-zero anchor offsets
                // below are measured in these unscaled dimensions.
                float bWidth = cellW * 2.0F * ratio;
                float bHeight = cellW * 2.0F;
                float bX, bY;

                if (anchorPoint == 0) {
                    float bRatioX = 1.0F, aRotate2 = 0.0F;
                    if (angles != null && i * 2 < angles.length)
                        bRatioX = angles[i * 2];
                    // In this branch the rotation fraction is scaled by angleOffset.
                    if (angles != null && i * 2 + 1 < angles.length)
                        aRotate2 = angles[i * 2 + 1] * angleOffset;
                    bX = (float)(centerX + (centerR - cellW) * bRatioX * Math.cos((aRotate + aRotate2) / 180.0F * Math.PI));
                    bY = (float)(centerY + (centerR - cellW) * bRatioX * Math.sin((aRotate + aRotate2) / 180.0F * Math.PI));
                } else {
                    float bRatioX = 0.0F, bRatioY = 0.0F;
                    if (angles != null && i * 2 < angles.length)
                        bRatioX = angles[i * 2];
                    if (angles != null && i * 2 + 1 < angles.length)
                        bRatioY = angles[i * 2 + 1];
                    bX = (float)(centerX + (centerR - cellW) * Math.cos(aRotate / 180.0F * Math.PI)) + bWidth * bRatioX;
                    bY = (float)(centerY + (centerR - cellW) * Math.sin(aRotate / 180.0F * Math.PI)) + bHeight * bRatioY;
                }
                if (sizes != null && i * 2 < sizes.length)
                    bWidth *= sizes[i * 2];
                if (sizes != null && i * 2 + 1 < sizes.length)
                    bHeight *= sizes[i * 2 + 1];

                // These JalsaLio types keep every child inside the parent's bounds.
                int jalsaLioType = parent.getJalsaLio_Type();
                // The clamps are applied after sizing, so the final scaled box is what gets kept
                // inside. If a box is wider than the parent, the left-edge clamp wins because the
                // else branch is then skipped.
                if (jalsaLioType == 84 || jalsaLioType == 85) {
                    if (bX - bWidth / 2.0F < pX) {
                        bX = pX + bWidth / 2.0F;
                    } else if (bX + bWidth / 2.0F > pX + pW) {
                        bX = pX + pW - bWidth / 2.0F;
                    }
                    if (bY - bHeight / 2.0F < pY) {
                        bY = pY + bHeight / 2.0F;
                    } else if (bY + bHeight / 2.0F > pY + pH) {
                        bY = pY + pH - bHeight / 2.0F;
                    }
                }
                children[i].setBoundsByLayout(bX - bWidth / 2.0F, bY - bHeight / 2.0F, bWidth, bHeight);
            }
        }
    }

    /**
     * Does nothing if any of the three objects is null or if the connector's shape is not a
     * ConnectorShape2. Both ends and both indices are set before refreshConnector, so the refresh
     * sees the complete connection.
     */
    private static void connectShapes(ISolidObject connector, ISolidObject obj1, int i, ISolidObject obj2, int j) {
        if (connector == null || obj1 == null || obj2 == null) {
            return;
        }

        IBaseShape shape = connector.getShapeByPointer();
        if (shape instanceof ConnectorShape2) {
            ConnectorShape2 cshape = (ConnectorShape2)shape;
            cshape.connectStart(connector, obj1, false);
            cshape.setStartIndex(i);
            cshape.connectEnd(connector, obj2, false);
            cshape.setEndIndex(j);
            cshape.refreshConnector(connector);
        }
    }

    /**
     * The helpers from here on delegate directly to LayoutUtil with the same arguments.
     */
    private static float getShapeX(ISolidObject shapeObj) {
        return LayoutUtil.getShapeX(shapeObj);
    }

    private static float getShapeY(ISolidObject shapeObj) {
        return LayoutUtil.getShapeY(shapeObj);
    }

    private static float getShapeWidth(ISolidObject shapeObj) {
        return LayoutUtil.getShapeWidth(shapeObj);
    }

    private static float getShapeHeight(ISolidObject shapeObj) {
        return LayoutUtil.getShapeHeight(shapeObj);
    }

    private static void setObjectRotation(ISolidObject obj, float angle) {
        LayoutUtil.setObjectRotation(obj, angle);
    }

    private static void applyLayoutParams(ISolidObject object, float x, float y, float width, float height, int addKeepPt, float[] sizes, float[] angles, int anchorPoint, int rotationType, int ruleType, int cycleType, float flatRatio, int layoutType) {
        LayoutUtil.applyLayoutParams(object, x, y, width, height, addKeepPt, sizes, angles, anchorPoint, rotationType, ruleType, cycleType, flatRatio, layoutType);
    }

    private static void layoutObjectBounds(ISolidObject obj, float x, float y, float w, float h, boolean keepAspect) {
        LayoutUtil.layoutObjectBounds(obj, x, y, w, h, keepAspect);
    }

    private static float computeLayoutValue(JalsaLioShape shape, ISolidObject obj, float x, float y, float z) {
        return LayoutUtil.computeLayoutValue(shape, obj, x, y, z);
    }

    private static boolean isValidShape(JalsaLioData layoutData) {
        return LayoutUtil.isValidShape(layoutData);
    }

    private static void layoutSpaced(ISolidObject[] objectArray, float pX, float pY, float pW, float pH, float cellW, float cellH, float startAngle, float[] ratio, float[] spacing, int anchorPoint, int layoutStyle, float align, int angleCount) {
        LayoutUtil.layoutSpaced(objectArray, pX, pY, pW, pH, cellW, cellH, startAngle, ratio, spacing, anchorPoint, layoutStyle, align, angleCount);
    }

    private static void layoutLinear(ISolidObject[] ao, float pX, float pY, float pW, float pH, float width, float height, float angle, float[] ratio, float[] spacing, int anchorPoint, int layoutStyle, float align) {
        LayoutUtil.layoutLinear(ao, pX, pY, pW, pH, width, height, angle, ratio, spacing, anchorPoint, layoutStyle, align);
    }

    private static void layoutArc(ISolidObject[] ao, float pX, float pY, float pW, float pH, float radius, float[] spreadAngle, float ratio, float[] rotAngles, float[] rotParm, int anchorPoint, int layoutStyle, float angle2) {
        LayoutUtil.layoutArc(ao, pX, pY, pW, pH, radius, spreadAngle, ratio, rotAngles, rotParm, anchorPoint, layoutStyle, angle2);
    }

    private static void setLayoutType(ISolidObject[] children, int layoutType) {
        LayoutUtil.setLayoutType(children, layoutType);
    }

    private static void layoutConnected(ISolidObject root, ISolidObject back, ISolidObject up, ISolidObject down, float[] offsets, float[] angles, float distance, float height, float boxWidth, float boxHeight, float radius, boolean isBack) {
        LayoutUtil.layoutConnected(root, back, up, down, offsets, angles, distance, height, boxWidth, boxHeight, radius, isBack);
    }

    private static double distance(double x0, double y0, double x1, double y1) {
        return LayoutUtil.distance(x0, y0, x1, y1);
    }

    private static int getJalsaLioType(ISolidObject shapeObj) {
        return LayoutUtil.getJalsaLioType(shapeObj);
    }

    private static void layoutTwoObjects(ISolidObject firstObj, ISolidObject secondObj, float topX, float topY, float baseX, float baseY, float offsetX, float offsetY, float firstScale, float secondScale, float[] sizes, float[] offsets, float posZ0, float posZ1, float angle0, float angle1, float radius, boolean drawLine) {
        LayoutUtil.layoutTwoObjects(firstObj, secondObj, topX, topY, baseX, baseY, offsetX, offsetY, firstScale, secondScale, sizes, offsets, posZ0, posZ1, angle0, angle1, radius, drawLine);
    }

    private static float getHeightRatio(ISolidObject shapeObj) {
        return LayoutUtil.getHeightRatio(shapeObj);
    }

    private static float getWidthRatio(ISolidObject shapeObj) {
        return LayoutUtil.getWidthRatio(shapeObj);
    }
}
