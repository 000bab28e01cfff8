package app.shape;

import game.commonkit.CellAttributes;
import game.commonkit.CellAttributes3;
import game.commonkit.DlgUtility;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import emo.doors.Anchored;
import emo.doors.AttrTable;
import emo.doors.Disposable;
import emo.doors.JustSaver;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;

import app.chart.data.ChartObject;
import app.format2.PictureObject;
import app.format2.ShapePaintCache;
import app.render.editor.ChartEditor;
import app.shape.edit.ObjectFilters;
import app.shape.edit.ShapeCombiner;
import app.shape.edit.ShapeEffects;
import app.shape.edit.ShapeUtils;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.Enumeration;

// Text-size measurement, connector and center points, and the bounds and outline of
// shape effects (shine, shadow and reflection).
public class ShapeObject extends emo.doors.DoorObject implements Anchored, Enumeration, ISolidObject, Disposable, JustSaver, Serializable {

    private static final float OUTLINE_SCALE_FACTOR_MAC = 1.5f;
    private static final float OUTLINE_THRESHOLD_MAC = 50.0f;

    protected int shapeKind = -1;
    public transient int viewIndex;
    public transient int viewPage;
    public transient int viewRow;
    public transient int viewColumn;
    protected transient AttrTable attrTable;
    protected transient boolean layoutValid = true;
    protected transient boolean pathDirty = true;
    transient int changeState;
    protected transient Rectangle2D.Float cachedBounds;
    private transient boolean boundsValid;
    protected transient Rectangle2D textBounds;
    protected transient boolean resizing;
    transient Rectangle2D dirtyBounds;
    private transient int attrCacheE = -1;
    private transient BasicStroke stroke;
    private transient ShapePaintCache lineInfo;
    transient int effectFlags;
    private transient Color borderColor;
    private transient boolean dragging2;

    @Override
    public Rectangle2D getDefaultTextSize() {
        // JalsaLio node types 4 and 6 take the spin path below unless the forced flag is set; all
        // other shapes take the default text path.
        if (!(getJalsaLio_NodeType() == 4 || getJalsaLio_NodeType() == 6) || isForcedFlag()) {
            Rectangle2D textSize = getShapeByPointer().getTextSize();
            changeTextSize(textSize, false, getTextDirection());
            if (CellAttributes.isChecked(this.attrTable, getTextAttRow(), getTextAttLib())) {
                int depth = CellAttributes.getDepth(getShareAttLib(), getTextAttRow(), getTextAttLib());
                if (depth == 1 || depth == 3) {
                    // For depth 1 or 3 the text box is turned a quarter turn about its own center
                    // by swapping width and height; a 100x40 box centered at (50,20) becomes
                    // 40x100 at (30,-30).
                    textSize.setFrame(textSize.getCenterX() - (textSize.getHeight() / 2.0d), textSize.getCenterY() - (textSize.getWidth() / 2.0d), textSize.getHeight(), textSize.getWidth());
                }
            }
            // The inset is applied after the depth swap so that it acts on the final orientation.
            insetTextBounds(textSize);
            return textSize;
        }
        Rectangle2D textSize2 = getShapeByPointer().getTextSize();
        // The angle is brought into 0 to 360, so -90 becomes 270, before a rotation is applied.
        float spinAngle = getSpinAngle() % 360.0f;
        if (spinAngle < 0.0f) {
            spinAngle += 360.0f;
        }
        if (spinAngle != 0.0f) {
            double centerX = textSize2.getCenterX();
            double centerY = textSize2.getCenterY();
            AffineTransform sharedTransform = ShapeObjectUtils.getSharedTransform();
            sharedTransform.setToIdentity();
            // The rotation runs opposite to the spin, in radians about the box center, and the
            // result is the axis-aligned bounds of the turned box.
            sharedTransform.setToRotation(((-((double) spinAngle)) * 3.141592653589793d) / 180.0d, centerX, centerY);
            textSize2.setFrame(sharedTransform.createTransformedShape(textSize2).getBounds2D());
        }
        return textSize2;
    }

    private void insetTextBounds(Rectangle2D rectangle2D) {
        // The inset applies only outside application types 0 and 2, to the shape kinds listed in
        // isResetTextSizeType, when the fill-row line flag is set.
        if (!(getApplicationType() == 2 || getApplicationType() == 0) && isResetTextSizeType() && CellAttributes3.isFlag(this.attrTable, getFillAttRow(), getLineOtherLib())) {
            // The inset is half the arrow scale converted to pixels. Below one pixel it is held at
            // 1 on each side, but the size shrinks by only 1 in total, not by 2.
            float arrowScale = app.listformat.ShapeBorderAttributes.getArrowScale(this.attrTable, getLineAttRow(), getPaintLineLib()) * DlgUtility.POINT_TO_PIXEL / 2.0f;
            double d;
            double d2;
            if (arrowScale < 1.0f) {
                arrowScale = 1.0f;
                d = rectangle2D.getWidth() - 1.0d;
                d2 = rectangle2D.getHeight() - 1.0d;
            } else {
                double d3 = (double) arrowScale;
                d = rectangle2D.getWidth() - (2.0d * d3);
                d2 = rectangle2D.getHeight() - (d3 * 2.0d);
            }
            double x = rectangle2D.getX() + ((double) arrowScale);
            // A box narrower than the inset collapses to zero width at its center instead of
            // taking a negative size; the height is handled the same way below.
            if (d < 0.0d) {
                d = 0.0d;
                x = rectangle2D.getCenterX();
            }
            double y = rectangle2D.getY() + ((double) arrowScale);
            if (d2 < 0.0d) {
                d2 = 0.0d;
                y = rectangle2D.getCenterY();
            }
            rectangle2D.setFrame(x, y, d, d2);
        }
    }

    @Override
    public boolean isResetTextSizeType() {
        return this.shapeKind == 1 || this.shapeKind == 2 || this.shapeKind == 109 || this.shapeKind == 176 || this.shapeKind == 202 || this.shapeKind == 714;
    }

    // Number of quarter turns applied to the text of rotated content of type 7.
    private final int getTextDirection() {
        SolidContentInterface dataByPointer = getDataByPointer();
        if (dataByPointer == null || dataByPointer.getContentType() != 7 || CellAttributes.isChecked(this.attrTable, getTextAttRow(), getTextAttLib())) {
            return 0;
        }
        double totalAngle = getTotalAngle();
        // Only one full turn is added here, so an angle below -360 still ends up negative and
        // falls through to 0.
        if (totalAngle < 0.0d) {
            totalAngle += 360.0d;
        }
        if (totalAngle >= 45.0d && totalAngle < 135.0d) {
            return 1;
        }
        if (totalAngle >= 135.0d && totalAngle < 225.0d) {
            return 2;
        }
        if (totalAngle < 225.0d || totalAngle >= 315.0d) {
            return 0;
        }
        return 3;
    }

    @Override
    public final void changeTextSize(Rectangle2D rectangle2D, boolean z, int i) {
        double d;
        if (i != 0) {
            if (ShapeObjectUtils.isSupportedObject(this)) {
                double centerX = rectangle2D.getCenterX();
                double centerY = rectangle2D.getCenterY();
                double rotatedCenterX = centerX;
                double rotatedCenterY = centerY;
                if (i == 1) {
                    d = 1.5707963267948966d;
                } else if (i == 2) {
                    d = 3.141592653589793d;
                } else {
                    d = 4.71238898038469d;
                }
                // With the share-table check set, the box center is first swung around the shape
                // center, and then the box is rotated about that new center.
                if (d != 0.0d && CellAttributes.isChecked(getShareAttLib(), getTextAttRow(), getTextAttLib())) {
                    Point2D centerPoint = getShapeByPointer().getCenterPoint();
                    AffineTransform sharedTransform = ShapeObjectUtils.getSharedTransform();
                    sharedTransform.setToRotation(z ? -d : d, centerPoint.getX(), centerPoint.getY());
                    Point2D transform = sharedTransform.transform(new Point2D.Double(centerX, centerY), (Point2D) null);
                    rotatedCenterX = transform.getX();
                    rotatedCenterY = transform.getY();
                    rectangle2D.setFrame((rectangle2D.getX() + transform.getX()) - rectangle2D.getCenterX(), (rectangle2D.getY() + transform.getY()) - rectangle2D.getCenterY(), rectangle2D.getWidth(), rectangle2D.getHeight());
                }
                rectangle2D.setFrame(ShapeObjectUtils.rotateShape(rotatedCenterX, rotatedCenterY, z ? -d : d, rectangle2D).getBounds2D());
            } else {
                return;
            }
        }
    }

    @Override
    public Rectangle2D getTextSize() {
        // When the stored text bounds are not valid they are dropped and the measurement is made
        // again.
        if (!isTextBoundsAvlid()) {
            this.textBounds = null;
            return getDefaultTextSize();
        }
        // dirtyBounds is reused across calls, so callers get the same rectangle each time and it
        // is overwritten on the next call.
        if (this.dirtyBounds == null) {
            this.dirtyBounds = new Rectangle2D.Double();
        }
        int textDirection = getTextDirection();
        if (textDirection == 0) {
            // The stored text bounds are relative to the object, so the object origin is added
            // before any rotation.
            this.dirtyBounds.setFrame(this.textBounds.getX() + ((double) getX()), this.textBounds.getY() + ((double) getY()), this.textBounds.getWidth(), this.textBounds.getHeight());
        } else {
            this.dirtyBounds.setFrame(this.textBounds.getX(), this.textBounds.getY(), this.textBounds.getWidth(), this.textBounds.getHeight());
            this.dirtyBounds.setFrame(this.dirtyBounds.getX() + ((double) getX()), this.dirtyBounds.getY() + ((double) getY()), this.dirtyBounds.getWidth(), this.dirtyBounds.getHeight());
            changeTextSize(this.dirtyBounds, false, textDirection);
        }
        return this.dirtyBounds;
    }

    @Override
    public Point2D[] getConnectorPoints() {
        Point2D[] connectorPoints = getShapeByPointer().getConnectorPoints();
        // An unrotated shape, or one with no connector points, returns the points as given.
        if (getTotalAngle() == 0.0f || connectorPoints == null) {
            return connectorPoints;
        }
        // JalsaLio points are rotated in place by the normalized angle about the shape center. For
        // object type 20 without a cached center, the parent's final center point is added to that
        // pivot.
        if (isJalsaLio()) {
            float normalizedAngle = getNormalizedAngle();
            if (normalizedAngle == 0.0f) {
                return connectorPoints;
            }
            Point2D centerPoint = getShapeByPointer().getCenterPoint();
            float radians = (float) (((double) normalizedAngle) * 0.017453292519943295d);
            AffineTransform sharedTransform2 = ShapeObjectUtils.getSharedTransform();
            if (getObjectType() != 20 || getShapeByPointer().isCacheCenter()) {
                sharedTransform2.setToRotation(radians, centerPoint.getX(), centerPoint.getY());
            } else {
                Point2D finalCenterPoint = ((ISolidObject) getParentObject()).getFinalCenterPoint(1.0d, 1.0d, null);
                sharedTransform2.setToRotation(radians, centerPoint.getX() + finalCenterPoint.getX(), centerPoint.getY() + finalCenterPoint.getY());
            }
            for (int i = 0; i < connectorPoints.length; i++) {
                connectorPoints[i] = sharedTransform2.transform(connectorPoints[i], connectorPoints[i]);
            }
            return connectorPoints;
        }
        // Each point is rotated by this object first and then by every enclosing group, innermost
        // outward.
        for (int i2 = 0; i2 < connectorPoints.length; i2++) {
            connectorPoints[i2] = ObjectFilters.rotatePoint(connectorPoints[i2], this, false);
            GroupShape2 group = (GroupShape2) getGroup();
            while (group != null) {
                connectorPoints[i2] = ObjectFilters.rotatePoint(connectorPoints[i2], group, false);
                group = (GroupShape2) group.getGroup();
            }
        }
        return connectorPoints;
    }

    @Override
    public Point2D getFinalCenterPoint(double d, double d2, Point2D point2D) {
        Point2D centerPoint = getShapeByPointer().getCenterPoint();
        GroupShape2 group = (GroupShape2) getGroup();
        while (group != null) {
            centerPoint = ObjectFilters.rotatePoint(centerPoint, group, false);
            group = (GroupShape2) group.getGroup();
        }
        // Scaling is skipped only when both factors are 1 and the offset is null or at the origin.
        if (!(d == 1.0d && d2 == 1.0d && (point2D == null || (point2D.getX() == 0.0d && point2D.getY() == 0.0d)))) {
            centerPoint = ShapeUtils.scalePoint(centerPoint, d, d2, point2D, false);
        }
        // Object type 20 is positioned relative to its parent, so the parent's final center, taken
        // without an offset, is added.
        if (getObjectType() == 20) {
            Point2D finalCenterPoint = ((ISolidObject) getParentObject()).getFinalCenterPoint(d, d2, null);
            centerPoint.setLocation(centerPoint.getX() + finalCenterPoint.getX(), centerPoint.getY() + finalCenterPoint.getY());
        }
        return centerPoint;
    }

    @Override
    public void applyFormat(int i) {
        setShareAttLib(i);
    }

    @Override
    public void setShowBoundsChanged(boolean z) {
        this.pathDirty = z;
        if (z) {
            ISolidObject iSolidObject = (ISolidObject) getParentObject();
            // A child of a JalsaLio shape does not mark its parent while dragging or resizing.
            boolean z2 = (iSolidObject instanceof JalsaLioShape) && (this.dragging2 || this.resizing);
            if (iSolidObject != null && !z2) {
                iSolidObject.setShowBoundsChanged(true);
            }
            SolidContentInterface dataByPointer = getDataByPointer();
            if (dataByPointer != null && dataByPointer.getContentType() == 3
                    && ((ChartObject) dataByPointer).getEditor() != null) {
                ((ChartEditor) ((ChartObject) dataByPointer).getEditor()).setSnapping(true);
            }
            resetViewRotateCache();
        }
        // While dragging, only the effect image is invalidated; otherwise the fill cache is reset
        // and any effect image is cleared.
        if (!this.dragging2) {
            getFillInfo().invalidate();
            if (this.effectFlags != 0) {
                clearEffectImage();
                return;
            }
            return;
        }
        ShapeEffects.invalidateObject(this);
    }

    @Override
    public boolean isShowBoundsChanged() {
        return this.pathDirty;
    }

    @Override
    public Rectangle2D.Float getShowBounds(int i) {
        if (getObjectType() != 10) {
            return getBoundsByType(i);
        }
        if (this.cachedBounds == null) {
            this.cachedBounds = new Rectangle2D.Float();
        }
        // A hidden object returns the last cached bounds, unless type 3 is asked for.
        if (!isVisible() && i != 3) {
            return this.cachedBounds;
        }
        // pathDirty is forced so that getBoundsByType rebuilds the path before the arrow bounds
        // are added.
        this.pathDirty = true;
        getBoundsByType(i);
        this.cachedBounds.add(getArrowShape(1.0d, 1.0d, ObjectRenderUtil.zeroPoint).getBounds());
        return this.cachedBounds;
    }

    @Override
    public Rectangle2D.Float getCommentPrintUseShowBounds(int i) {
        this.pathDirty = true;
        return getBoundsByType(i);
    }

    // Grows the given bounds by the shine, shadow and reflection of the object.
    private static Rectangle2D.Float getEffectBounds(Shape shape, ISolidObject iSolidObject, int i, Rectangle2D.Float bounds) {
        float f;
        float f2;
        // Types 6 and 8 never get effect bounds, so the given bounds, possibly null, come back
        // untouched.
        if (i == 6 || i == 8) {
            return bounds;
        }
        if (bounds == null) {
            bounds = new Rectangle2D.Float();
        }
        Shape shape2 = shape;
        Shape shape3 = shape;
        AttrTable shareAttLib = iSolidObject.getShareAttLib();
        int shineAttRow = iSolidObject.getShineAttRow();
        int shineAttLib = iSolidObject.getShineAttLib();
        int lineStyle = app.listformat.ShapeAttributes.getLineStyle(shareAttLib, shineAttRow, shineAttLib);
        ShapeEffects shapeEffects = null;
        if (lineStyle == 1 && i != 6) {
            int transparency = app.listformat.ShapeAttributes.getTransparency(shareAttLib, shineAttRow, shineAttLib);
            float tiltAngle = app.listformat.ShapeAttributes.getTiltAngle(shareAttLib, shineAttRow, shineAttLib) * DlgUtility.POINT_TO_PIXEL;
            boolean isFlag = CellAttributes3.isFlag(shareAttLib, iSolidObject.getFillAttRow(), iSolidObject.getLineOtherLib());
            boolean isFlag2 = CellAttributes3.isFlag(shareAttLib, iSolidObject.getFillAttRow(), iSolidObject.getFillAttLib());
            if (isFlag2) {
                // A set fill flag with a non-zero level and alignment 100 counts as no fill for
                // the shine test.
                if (CellAttributes3.getLevel(shareAttLib, iSolidObject.getFillAttRow(), iSolidObject.getFillAttLib()) != 0 && CellAttributes3.getAlignment(shareAttLib, iSolidObject.getFillAttRow(), iSolidObject.getFillAttLib()) == 100) {
                    isFlag2 = false;
                }
            } else {
                int objectType = iSolidObject.getObjectType();
                isFlag2 = objectType == 0 || objectType == 17;
            }
            SolidContentInterface dataByPointer = iSolidObject.getDataByPointer();
            boolean z = dataByPointer != null && (dataByPointer instanceof PictureObject) && dataByPointer.hasContent();
            // A shine only adds size when it is wider than one pixel, not fully transparent, and
            // the object has a flag set, a fill of object type 0 or 17, or a picture with content.
            if (tiltAngle > 1.0f && transparency != 100 && (isFlag || isFlag2 || z)) {
                // The stroke is twice the tilt width, so each side grows by the tilt width; the
                // later steps start from this stroked outline, not from the bare shape.
                shape3 = new BasicStroke(tiltAngle * 2.0f, 1, 1).createStrokedShape(shape);
                bounds.add(shape3.getBounds2D());
            }
        }
        int shadowAttRow = iSolidObject.getShadowAttRow();
        int shadowAttLib = iSolidObject.getShadowAttLib();
        int listAlignment = app.listformat.ListFormatUtil.getListAlignment(shareAttLib, shadowAttRow, shadowAttLib);
        Rectangle2D rectangle2D = null;
        int i3 = 0;
        int i4 = 0;
        if (listAlignment == 1 && i != 6) {
            int listNumberAlignment = app.listformat.ListFormatUtil.getListNumberAlignment(shareAttLib, shadowAttRow, shadowAttLib);
            Color bulletColor = app.listformat.ListFormatUtil.getBulletColor(shareAttLib, shadowAttRow, shadowAttLib);
            int bulletSize = app.listformat.ListFormatUtil.getBulletSize(shareAttLib, shadowAttRow, shadowAttLib);
            float listLeftMargin = app.listformat.ListFormatUtil.getListLeftMargin(shareAttLib, shadowAttRow, shadowAttLib);
            float listRightMargin = app.listformat.ListFormatUtil.getListRightMargin(shareAttLib, shadowAttRow, shadowAttLib);
            float listTopMargin = app.listformat.ListFormatUtil.getListTopMargin(shareAttLib, shadowAttRow, shadowAttLib);
            float listBottomMargin = app.listformat.ListFormatUtil.getListBottomMargin(shareAttLib, shadowAttRow, shadowAttLib);
            float listMarginHeight = app.listformat.ListFormatUtil.getListMarginHeight(shareAttLib, shadowAttRow, shadowAttLib);
            float listPaddingLeft = app.listformat.ListFormatUtil.getListPaddingLeft(shareAttLib, shadowAttRow, shadowAttLib) * DlgUtility.POINT_TO_PIXEL;
            float listMarginWidth = app.listformat.ListFormatUtil.getListMarginWidth(shareAttLib, shadowAttRow, shadowAttLib) * DlgUtility.POINT_TO_PIXEL;
            if (shapeEffects == null) {
                shapeEffects = new ShapeEffects();
            }
            shapeEffects.setShapeParams(listAlignment, listNumberAlignment, bulletColor, bulletSize, listLeftMargin, listRightMargin, listTopMargin, listBottomMargin, listMarginWidth, listMarginHeight, listPaddingLeft);
            AffineTransform createAnchorTransform = shapeEffects.createAnchorTransform(shape3, true);
            if (lineStyle != 0) {
                // Half of the glow size is added to the margin only when the shine style is set at
                // all.
                f2 = shapeEffects.glowSize / 2.0f;
            } else {
                f2 = 0.0f;
            }
            float scale;
            if (UIConstants.OS == 1) {
                scale = listMarginWidth + f2 > OUTLINE_THRESHOLD_MAC ? OUTLINE_SCALE_FACTOR_MAC : 2.0f;
            } else {
                scale = 1.0f;
            }
            // The margin is rounded half up and is at least one pixel. On OS 1 a total margin
            // above 50 is scaled by 1.5 and a smaller one by 2, so 40 becomes 80 and 60 becomes
            // 90; elsewhere it is left unscaled.
            i3 = (int) ((listMarginWidth + f2) * scale + 0.5d);
            if (i3 == 0) {
                i3 = 1;
            }
            i4 = (int) ((listMarginWidth + f2) * scale + 0.5d);
            if (i4 == 0) {
                i4 = 1;
            }
            if (createAnchorTransform != null) {
                rectangle2D = ShapeCombiner.boundsOf(createAnchorTransform.createTransformedShape(shape3));
                rectangle2D.setFrame(rectangle2D.getMinX() - ((double) i3), rectangle2D.getMinY() - ((double) i4), rectangle2D.getWidth() + ((double) (i3 * 2)), rectangle2D.getHeight() + ((double) (i4 * 2)));
                bounds.add(rectangle2D);
            }
        }
        int reflectAttRow = iSolidObject.getReflectAttRow();
        int reflectAttLib = iSolidObject.getReflectAttLib();
        int groupId = app.listformat.ShapeAttributes.getGroupId(shareAttLib, reflectAttRow, reflectAttLib);
        if (groupId == 1 && i != 6) {
            int orderIndex = app.listformat.ShapeAttributes.getOrderIndex(shareAttLib, reflectAttRow, reflectAttLib);
            float opacityValue = app.listformat.ShapeAttributes.getOpacityValue(shareAttLib, reflectAttRow, reflectAttLib);
            float shadowOffsetX = app.listformat.ShapeAttributes.getShadowOffsetX(shareAttLib, reflectAttRow, reflectAttLib) * DlgUtility.POINT_TO_PIXEL;
            float shadowOffsetY = app.listformat.ShapeAttributes.getShadowOffsetY(shareAttLib, reflectAttRow, reflectAttLib) * DlgUtility.POINT_TO_PIXEL;
            if (shapeEffects == null) {
                shapeEffects = new ShapeEffects();
            }
            shapeEffects.setReflectionParams(groupId, orderIndex, opacityValue, shadowOffsetX, shadowOffsetY);
            Shape createTransformedShape = shapeEffects.createFlipTransform(shape2, true).createTransformedShape(shape3);
            if (shadowOffsetY != 0.0f) {
                if (UIConstants.OS == 1) {
                    f = shadowOffsetY > OUTLINE_THRESHOLD_MAC ? OUTLINE_SCALE_FACTOR_MAC : 2.0f;
                } else {
                    f = 1.0f;
                }
                // The reflection margin only ever grows the shine margin, never shrinks it,
                // because the same i3 and i4 frame the union of both rectangles below.
                i3 = Math.max(i3, (int) (shadowOffsetY * f + 0.5d));
                i4 = Math.max(i4, (int) (shadowOffsetY * f + 0.5d));
            }
            Rectangle2D bounds2D = createTransformedShape.getBounds2D();
            if (rectangle2D != null) {
                double min = Math.min(bounds2D.getMinX(), rectangle2D.getMinX());
                double min2 = Math.min(bounds2D.getMinY(), rectangle2D.getMinY());
                // When a shine outline was measured, the reflection box is widened to cover both
                // rectangles before the margin is added, so the outline and its reflection share
                // one frame.
                bounds2D.setFrame(min - ((double) i3), min2 - ((double) i4), (Math.max(bounds2D.getMaxX(), rectangle2D.getMaxX()) - min) + ((double) (i3 * 2)), (Math.max(bounds2D.getMaxY(), rectangle2D.getMaxY()) - min2) + ((double) (i4 * 2)));
            } else {
                // Without a shine outline this reflection box keeps only opacityValue percent of
                // the flipped height, then adds the margin; with height 80, opacityValue 50 and
                // margin 3 the new height is 40 + 6 = 46.
                bounds2D.setFrame(bounds2D.getMinX() - ((double) i3), bounds2D.getMinY() - ((double) i4), bounds2D.getWidth() + ((double) (i3 * 2)), (bounds2D.getHeight() * ((double) opacityValue)) / 100.0d + ((double) (i4 * 2)));
            }
            bounds.add(bounds2D);
        }
        return bounds;
    }

    /**
     * Builds one path from the final shape plus the outlines of its shine, shadow and reflection.
     * Unlike getEffectBounds, the shine here has no fill or picture condition.
     */
    public Shape getEffectShape() {
        Shape finalShape = getFinalShape(getShapeByPointer().getShape());
        GeneralPath generalPath = new GeneralPath(finalShape);
        AttrTable shareAttLib = getShareAttLib();
        int shineAttRow = getShineAttRow();
        int shineAttLib = getShineAttLib();
        int lineStyle = app.listformat.ShapeAttributes.getLineStyle(shareAttLib, shineAttRow, shineAttLib);
        ShapeEffects shapeEffects = null;
        if (lineStyle == 1) {
            int transparency = app.listformat.ShapeAttributes.getTransparency(shareAttLib, shineAttRow, shineAttLib);
            float tiltAngle = app.listformat.ShapeAttributes.getTiltAngle(shareAttLib, shineAttRow, shineAttLib) * DlgUtility.POINT_TO_PIXEL;
            if (tiltAngle > 1.0f && transparency != 100) {
                generalPath.append(new BasicStroke(tiltAngle * 2.0f).createStrokedShape(finalShape), false);
            }
        }
        int shadowAttRow = getShadowAttRow();
        int shadowAttLib = getShadowAttLib();
        int listAlignment = app.listformat.ListFormatUtil.getListAlignment(shareAttLib, shadowAttRow, shadowAttLib);
        if (listAlignment == 1) {
            int listNumberAlignment = app.listformat.ListFormatUtil.getListNumberAlignment(shareAttLib, shadowAttRow, shadowAttLib);
            Color bulletColor = app.listformat.ListFormatUtil.getBulletColor(shareAttLib, shadowAttRow, shadowAttLib);
            int bulletSize = app.listformat.ListFormatUtil.getBulletSize(shareAttLib, shadowAttRow, shadowAttLib);
            float listLeftMargin = app.listformat.ListFormatUtil.getListLeftMargin(shareAttLib, shadowAttRow, shadowAttLib);
            float listRightMargin = app.listformat.ListFormatUtil.getListRightMargin(shareAttLib, shadowAttRow, shadowAttLib);
            float listTopMargin = app.listformat.ListFormatUtil.getListTopMargin(shareAttLib, shadowAttRow, shadowAttLib);
            float listBottomMargin = app.listformat.ListFormatUtil.getListBottomMargin(shareAttLib, shadowAttRow, shadowAttLib);
            float listMarginHeight = app.listformat.ListFormatUtil.getListMarginHeight(shareAttLib, shadowAttRow, shadowAttLib);
            float listPaddingLeft = app.listformat.ListFormatUtil.getListPaddingLeft(shareAttLib, shadowAttRow, shadowAttLib) * DlgUtility.POINT_TO_PIXEL;
            float listMarginWidth = app.listformat.ListFormatUtil.getListMarginWidth(shareAttLib, shadowAttRow, shadowAttLib) * DlgUtility.POINT_TO_PIXEL;
            if (shapeEffects == null) {
                shapeEffects = new ShapeEffects();
            }
            shapeEffects.setShapeParams(listAlignment, listNumberAlignment, bulletColor, bulletSize, listLeftMargin, listRightMargin, listTopMargin, listBottomMargin, listMarginWidth, listMarginHeight, listPaddingLeft);
            AffineTransform createAnchorTransform = shapeEffects.createAnchorTransform(finalShape, true);
            if (createAnchorTransform != null) {
                generalPath.append(createAnchorTransform.createTransformedShape(finalShape), false);
            }
        }
        int reflectAttRow = getReflectAttRow();
        int reflectAttLib = getReflectAttLib();
        int groupId = app.listformat.ShapeAttributes.getGroupId(shareAttLib, reflectAttRow, reflectAttLib);
        if (groupId == 1) {
            int orderIndex = app.listformat.ShapeAttributes.getOrderIndex(shareAttLib, reflectAttRow, reflectAttLib);
            float opacityValue = app.listformat.ShapeAttributes.getOpacityValue(shareAttLib, reflectAttRow, reflectAttLib);
            float shadowOffsetX = app.listformat.ShapeAttributes.getShadowOffsetX(shareAttLib, reflectAttRow, reflectAttLib) * DlgUtility.POINT_TO_PIXEL;
            float shadowOffsetY = app.listformat.ShapeAttributes.getShadowOffsetY(shareAttLib, reflectAttRow, reflectAttLib) * DlgUtility.POINT_TO_PIXEL;
            if (shapeEffects == null) {
                shapeEffects = new ShapeEffects();
            }
            shapeEffects.setReflectionParams(groupId, orderIndex, opacityValue, shadowOffsetX, shadowOffsetY);
            AffineTransform createFlipTransform = shapeEffects.createFlipTransform(finalShape, true);
            if (createFlipTransform != null) {
                generalPath.append(createFlipTransform.createTransformedShape(finalShape), false);
            }
        }
        return generalPath;
    }

}
