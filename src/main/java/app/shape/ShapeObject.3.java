package app.shape;

import app.content.text.data.JalsaLioData;
import app.editor.input.TextContent;
import app.fill.Binder;
import app.shape.edit.ShapeUtils;
import app.shape.edit.ThreeDShape;
import app.shape.line.CurveLine;
import app.layout4.JalsaLioUtil;
import app.slide.PlaceHolderUtil;
import game.commonkit.CellAttributes3;
import game.commonkit.ObjectRenderUtil;
import emo.doors.Anchored;
import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.Disposable;
import emo.doors.DoorsUtil;
import emo.doors.JustSaver;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.ComponentFactory;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * DoorObject 的直接继承类，代表单个图形对象
 */
public class ShapeObject extends DoorObject implements Anchored, Enumeration, ISolidObject, Disposable, JustSaver,
        Serializable {

    //对象状态
    protected byte state;
    protected String name;
    protected float width;
    protected float height;
    protected float boundsX;
    protected float boundsY;
    protected int objectId = -1;
    protected int objectType = -1;
    protected int shapeKind = -1;
    protected byte applicationType = (byte) -1;
    protected int cachedAttLib = -1;
    protected boolean enabled = true;

    /**
     * 无需序列化
     */
    protected transient DoorData document;
    /**
     * 无需序列化
     */
    protected transient boolean visible = true;

    /**
     * 无需序列化
     */
    protected transient AttrTable attrTable;

    public transient Point2D anchorPoint;
    protected transient app.shape.edit.ThreeDShape boundsHelper = null;
    protected transient boolean resizing;

    transient boolean dirtyFlag = false;
    private transient Rectangle2D bounds;
    private transient boolean dirtyCache;

    transient boolean selected;
    private transient Binder fillInfo;
    private transient boolean altAttRow;
    private transient boolean pendingLayout;

    private transient float minDistance = Float.MAX_VALUE;

    public byte getState() {
        return state;
    }

    public boolean isDefaultText() {
        return this.enabled;
    }

    public void setDefaultText(boolean b) {
        this.enabled = b;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getWidth() {
        syncShapeBounds();
        return width;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getHeight() {
        syncShapeBounds();
        return height;
    }

    public float getWidth(boolean getshape) {
        syncShapeBounds();
        return getshape == false ? width : getShapeByPointer().getWidth();
    }

    public float getHeight(boolean getshapeHeight) {
        syncShapeBounds();
        return getshapeHeight == false ? height : getShapeByPointer().getHeight();
    }

    public void setXY(float x, float y) {
        setXY(x, y, false);
    }

    /**
     * 锚点影响，不绑定直接位置下
     */
    public void setXY(float x, float y, boolean absolute) {
        if (hasPendingLayout())
            return;
        if (getPositionLock() == 1) {
            return;
        }
        float boundsX1 = boundsX;
        float boundsY1 = boundsY;
        if (!absolute && anchorPoint != null) {
            boundsX = (float) (x - anchorPoint.getX());
            boundsY = (float) (y - anchorPoint.getY());
        } else {
            boundsX = x;
            boundsY = y;
        }
        if (boundsX1 != boundsX || boundsY1 != boundsY) {
            applyLocation(false);
            setShowBoundsChanged(true);
        }
    }

    public void setSize(float newWidth, float newHeight) {
        if (Math.abs(newWidth - width) >= 0.01 || Math.abs(height - newHeight) >= 0.01) {
            this.setBounds(this.getX(), this.getY(), newWidth, newHeight);
        }
    }

    public float getX() {
        if (!resizing) {
            return getX(false);
        } else {
            return getShapeByPointer().getStartX();
        }
    }

    public float getX(boolean absolute) {
        syncShapeBounds();
        if (!absolute && anchorPoint != null) {
            return (float) (boundsX + anchorPoint.getX());
        }
        return boundsX;
    }

    public float getY() {
        if (!resizing) {
            return getY(false);
        } else {
            return getShapeByPointer().getStartY();
        }
    }

    public float getY(boolean absolute) {
        syncShapeBounds();
        if (!absolute && anchorPoint != null) {
            return (float) (boundsY + anchorPoint.getY());
        }
        return boundsY;
    }

    public void setStartEnd(float top, float left, float bottom, float right, boolean readOnly) {
        if (!readOnly) {
            setStartEnd(top, left, bottom, right);
            return;
        }
        // In read-only mode the parameters are used as x/y pairs despite their names: top/bottom
        // are x start/end, left/right are y start/end, so width = bottom - top and height = right
        // - left.
        boundsX = top;
        boundsY = left;
        width = bottom - top;
        height = right - left;
        if (!isFCReadFlag() && isGroup()) {
            // A non-read group with zero width or height is widened to 1 and the end point pushed
            // by 1, keeping the group's bounds non-degenerate.
            if (width == 0) {
                width = 1;
                bottom = bottom + 1;
            }

            if (height == 0) {
                height = 1;
                right = right + 1;
            }
        }
        IBaseShape shape = getShapeByPointer();
        boolean horizonFlip = isHorizontalFlip();
        boolean verticalFlip = isVerticalFlip();
        GroupShape2 parentShape = (GroupShape2) getGroup();
        // Flip is accumulated up the group chain: each flipped ancestor toggles the effective
        // flip, so two nested horizontal flips cancel out.
        while (parentShape != null) {
            if (parentShape.isHorizontalFlip()) {
                horizonFlip = !horizonFlip;
            }
            if (parentShape.isVerticalFlip()) {
                verticalFlip = !verticalFlip;
            }
            parentShape = (GroupShape2) parentShape.getGroup();
        }
        // With an effective flip the start and end coordinates are swapped so the shape's start
        // point lands on the flipped side.
        if (horizonFlip) {
            float temp = top;
            top = bottom;
            bottom = temp;
        }
        if (verticalFlip) {
            float temp = left;
            left = right;
            right = temp;
        }
        if (isFCReadFlag()
                && ((!ShapeUtil.checkShapeTypeFlags(shapeKind, false, false) && !ObjectRenderUtil.isSpecialShapeType(getShapeType())) || getObjectType() == 21)) {
            shape.setStartPoint(top, left);
            shape.setEndPoint(bottom, right);
            setShapeChanged(0);
        } else {
            // Remembers whether a resize was already open, so only a resize begun here is ended
            // here; nested callers keep their own resize open.
            boolean isResized = resizing;
            if (!resizing) {
                beginResize();
            }
            // Children are made movable only for the duration of the move, then locked again after
            // the resize ends.
            if (isComposite()) {
                ((GroupShape) this).setChildrenMovable(true);
            }

            moveByValue(top - shape.getStartX(), left - shape.getStartY(), bottom - shape.getEndX(), right - shape.getEndY(), 2);

            if (!isResized) {
                endResize();
            }
            if (isComposite()) {
                ((GroupShape) this).setChildrenMovable(false);
            }
            if (isFCReadFlag()) {
                shape.changeFlip();
            }
        }
        shape.setFinish();
    }

    public void setStartEnd(float top, float left, float bottom, float right) {
        // Stored bounds are normalised to the top-left corner and a non-negative size, whichever
        // way the end points were given, and kept relative to the anchor point.
        boundsX = top < bottom ? top : bottom;
        boundsY = left < right ? left : right;
        float dx = anchorPoint != null ? (float) anchorPoint.getX() : 0;
        float dy = anchorPoint != null ? (float) anchorPoint.getY() : 0;
        boundsX -= dx;
        boundsY -= dy;
        width = Math.abs(bottom - top);
        height = Math.abs(right - left);

        IBaseShape oldShape = getShapeByPointer();
        if (oldShape == null) {
            return;
        }
        // For oriented shapes the current direction of the shape is preserved: if the old start
        // lies past the old end, the new minimum edge is applied to the end and the maximum edge
        // to the start. E.g. old start x 100, end x 20, new bounds 30..130 gives end delta 10 and
        // start delta 30.
        if (ObjectRenderUtil.isOrientedShapeType(getShapeType(), true)) {
            float oldStartX = oldShape.getStartX();
            float oldStartY = oldShape.getStartY();
            float oldEndX = oldShape.getEndX();
            float oldEndY = oldShape.getEndY();
            float tempStartX, tempStartY;
            float tempEndX, tempEndY;
            if (oldStartX > oldEndX) {
                tempEndX = boundsX + dx - oldEndX;
                tempStartX = boundsX + width + dx - oldStartX;
            } else {
                tempStartX = boundsX + dx - oldStartX;
                tempEndX = boundsX + width + dx - oldEndX;
            }
            if (oldStartY > oldEndY) {
                tempEndY = boundsY + dy - oldEndY;
                tempStartY = boundsY + height + dy - oldStartY;
            } else {
                tempStartY = boundsY + dy - oldStartY;
                tempEndY = boundsY + height + dy - oldEndY;
            }
            oldShape.moveByValue(tempStartX, tempStartY, tempEndX, tempEndY, 2);
        } else {
            boolean isResized = resizing;
            if (!resizing) {
                beginResize();
            }
            moveByValue(
                    top - oldShape.getStartX(),
                    left - oldShape.getStartY(),
                    bottom - oldShape.getEndX(),
                    right - oldShape.getEndY(),
                    2);
            if (!isResized) {
                endResize(null);
            }
        }
        // Flip attributes follow the sign of the requested extent; bottom < top turns on
        // horizontal flip.
        applyFlipAttributes(bottom - top, right - left);
    }

    public void setBounds(float x, float y, float width, float height) {
        setBounds(x, y, width, height, null);
    }

    public void setBounds(float x, float y, float width, float height, IShapeMediator mediator) {
        //最小值判断问题，直接分值影响粒度
        float min = 0.01f;
        if (selected) {
            min = 0.0001f;
        }
        // Returns early when nothing moved by at least the threshold, unless the forced-anchor
        // mode is on and a non-zero anchor point exists.
        if (!(Math.abs(boundsX - x) >= min
                || Math.abs(boundsY - y) >= min
                || Math.abs(width - this.width) >= min
                || Math.abs(this.height - height) >= min
                || (ShapeUtils.forceAnchorBounds && anchorPoint != null &&
                (anchorPoint.getX() != 0.0 || anchorPoint.getY() != 0.0)))) {
            return;
        }
        // A size-locked shape keeps its current width and height unless dirtyFlag is set; only the
        // position may change.
        if (isLockSize() && !dirtyFlag) {
            width = this.width;
            height = this.height;
        }
        IBaseShape shape = getShapeByPointer();
        // The old centre is captured before moving so the animation path can be shifted by the
        // same amount afterwards.
        Point2D oldCenterPos = shape != null ? shape.getCenterPoint() : null;
        float dx = anchorPoint != null ? (float) anchorPoint.getX() : 0;
        float dy = anchorPoint != null ? (float) anchorPoint.getY() : 0;
        // Incoming coordinates are absolute; subtracting the anchor makes them comparable with
        // boundsX/boundsY, which are anchor-relative.
        x -= dx;
        y -= dy;

        boolean isResize = beginResize();
        if (this.width < 0) {
            x = x + width;
            width = -width;
        }
        if (this.height < 0) {
            y = y + height;
            height = -height;
        }
        // Deltas are given per edge: start moves by the position change, end by the change of
        // position plus size.
        moveByValue(x - boundsX, y - boundsY, x + width - (boundsX + this.width), y + height - (boundsY + this.height), 2);
        if (isResize) {
            endResize(mediator);
        }
        if (shape.isChanged() && boundsHelper != null) {
            boundsHelper.setChanged(true);
        }
        if (oldCenterPos != null) {
            changeAnimationPathPos(shape, (float) oldCenterPos.getX(), (float) oldCenterPos.getY());
        }
        setShowBoundsChanged(true);
        setPointIsChanged(true);

    }

    public void setBoundsByLayout(float x, float y, float width, float height) {
        this.boundsX = x;
        this.boundsY = y;
        this.width = width;
        this.height = height;

        IBaseShape shape = getShapeByPointer();
        if (shape != null) {
            // For JalsaLio a flipped shape gets its start and end swapped by passing a negative
            // extent, e.g. x 10, width 50 becomes start 60, end 10.
            if (isJalsaLio()) {
                if (shape.isHorizonFlip()) {
                    x = x + this.width;
                    width = -this.width;
                }
                if (shape.isVerticalFlip()) {
                    y = y + this.height;
                    height = -this.height;
                }
            }
            shape.setStartEnd(x, y, (x + width), (y + height));
        }
    }

    public void setTextFullSize(float left, float top, float right, float bottom) {
        // For JalsaLio type 50 with text content, positive left and right insets are reduced by
        // the text margins before being applied.
        ShapeObject parent = JalsaLioUtil.getJalsaLioRoot(this);
        if (parent != null && parent.getJalsaLio_Type() == 50
                && this.getDataByPointer() instanceof TextContent) {
            TextContent td = (TextContent) this.getDataByPointer();
            if (left > 0.0f) left -= td.getLeftMargin();
            if (right > 0.0f) right -= td.getRightMargin();
        }
        Rectangle2D defSize = getDefaultTextSize();
        // The insets shrink the default text frame: x grows by left, width shrinks by left +
        // right. E.g. width 100, left 5, right 5 gives width 90.
        double _x = defSize.getX() + left;
        double _y = defSize.getY() + top;
        double _w = defSize.getWidth() - left - right;
        double _h = defSize.getHeight() - top - bottom;
        defSize.setFrame(_x, _y, _w, _h);
        dirty3 = true;
        if (bounds == null) bounds = new Rectangle();
        bounds.setFrame(_x, _y, _w, _h);
        setTextSize(defSize);
    }

    private transient boolean dirty3;

    public void setIsTextFullSize(boolean b) {
        dirty3 = b;
    }

    public boolean isLayoutFromLeftToRight() {
        // A missing or invalid value counts as left-to-right; only a stored 0 means left-to-right,
        // any other value means right-to-left.
        int val = DoorsUtil.getValue(attributes, 16567);
        if (!DoorsUtil.isValid(val)) {
            return true;
        }
        if (val == 0) {
            return true;
        } else {
            return false;
        }
    }

    public void setLayoutFromLeftToRight(boolean b) {
        attributes = DoorsUtil.setValue(attributes, 16567, b ? 0 : 1, false);
    }

    /**
     * 图形对象类型
     */
    public void setObjectType(int type) {
        objectType = type;
    }

    public int getObjectType() {
        int type = objectType;
        // 形状，以内部为主
        SolidContentInterface data = getDataByPointer();
        // Apart from the listed fixed types, link row 79 and composites, the type reported is the
        // content's own type when content exists.
        if (objectType != 1&&objectType != 18
                && getLinkRow()!=79
                && !isComposite()&&objectType != 23
                && objectType != 28
                && data != null
                && objectType != 10
                && objectType != 16
                && objectType !=  36) {
              type = data.getContentType();
        }
        // Content types above 10000 always override the stored object type.
        if (data != null && data.getContentType() > 10000) {
            type = data.getContentType();
        }
        return type;
    }

    public int getObjectTypeDirect() {
        return objectType;
    }

    public boolean isInkMark() {
        if (getShapeByPointer() instanceof CurveLine && ((CurveLine) getShapeByPointer()).isFreehand()) {
            return true;
        }
        return false;
    }

    public void setShapeType(int shapeType, int type) {
        // Bit 1 forces the change; bit 2 selects the conversion check; with neither bit the
        // ordinary change check decides. Force wins when both are set.
        boolean isConvertScene = (type & 2) != 0;
        boolean force = (type & 1) != 0;
        if (force) {
            changeType(shapeType);
        } else if (isConvertScene) {
            if (ShapeUtils.canConvertType(this, shapeType)) {
                this.shapeKind = shapeType;
            }
        } else {
            if (ShapeUtils.canChangeType(this, shapeType)) {
                this.shapeKind = shapeType;
            }
        }
    }

    public void setShapeType(int shapeType) {
        this.setShapeType(shapeType, 0);
    }

    public int getShapeType() {
        return this.shapeKind;
    }

    /**
     * 用于smart art，保存图形的绘制类型
     * @param shapeKind 图形绘制类型
     */
    public void setShapeTypeSM(int shapeKind) {
        attributes = DoorsUtil.setValue(attributes, 16631, shapeKind, false);
    }

    /**
     * 用于smart art，获取图形的绘制类型
     */
    public int getShapeTypeSM() {
        int val = DoorsUtil.getValue(attributes, 16631);
        // Returns -1 when no valid JalsaLio shape type is stored.
        if (!DoorsUtil.isValid(val)) {
            return -1;
        }
        return val;
    }

    /**
     * SM 类型有效且与当前图形类型不同时返回 true
     */
    public boolean isChangeShapeTypeSM() {
        int smShapeType = getShapeTypeSM();
        if (smShapeType >= 0 && smShapeType != this.shapeKind) {
            return true;
        }
        return false;
    }

    private int resolveApplicationType() {
        // The stored value 6 stands for the sketch component, whose id is looked up at runtime;
        // other values are returned as stored.
        if (applicationType == 6) {
            int id = ComponentFactory.getComponentType("com.evermore.sketch");
            return id;
        }
        return applicationType;
    }

    public void setApplicationType(int toType) {
        if (resolveApplicationType() == toType) {
            return;
        }
        SolidContentInterface data;
        // JalsaLio data gets a source type matching the new application type, skipped while
        // reading and, for type 2, for title placeholders.
        if (!isFCReadFlag() && (data = getDataByPointer()) instanceof JalsaLioData) {
            JalsaLioData ds = (JalsaLioData) data;
            if (toType == 0) {
                ds.setSourceType(12);
            } else if (toType == ComponentFactory.getComponentType("com.evermore.sketch")) {
                ds.setSourceType(26);
            } else if (toType == 1) {
                ds.setSourceType(13);
            } else if (toType == 2 && !PlaceHolderUtil.isTitleType(this.getPlaceHolderType())) {
                ds.setSourceType(14);
            }
        }
        // The sketch component is stored as 6 so it fits in a byte regardless of its runtime id.
        if (toType == ComponentFactory.getComponentType("com.evermore.sketch")) {
            applicationType = (byte) 6;
        } else {
            applicationType = (byte) toType;
        }
        //应用类型不为 0 时清除形状的 SS 信息
        if (toType != 0) {
            IBaseShape curShape = getShapeByPointer();
            if (curShape != null) {
                curShape.clearSSInfo();
            }
        }
    }

    public int getApplicationType() {
        return resolveApplicationType();
    }

    public void replaceShape(IBaseShape newShape) {
        if (newShape != null) {
            int ck = getShapePointer();
            // Without a valid shape pointer the new shape is looked up in the document table and
            // its index cached; otherwise the existing slot is replaced.
            if (!DoorsUtil.isValid(ck)) {
                cachedAttLib = document.indexOfValue(26, newShape);
            } else {
                document.replaceItem(26, ck, newShape);
            }
            shapeKind = newShape.getType();
        }
    }

    private void applyFlipAttributes(double deltaX, double deltaY) {
        // Flip attributes are updated only during a top-level resize and not when dirtyFlag is
        // set.
        if (!resizing || getGroup() != null || dirtyFlag) {
            return;
        }
        boolean haPosFlip = false;
        boolean hFlip = isHorizontalFlip();
        boolean vFlip = isVerticalFlip();
        // A flip toggles when the sign of the non-zero delta disagrees with the current flip; a
        // zero delta leaves the flip alone.
        if (deltaX != 0 && (deltaX < 0) != hFlip) {
            hFlip = !hFlip;
            setHorizontalFlip(hFlip);
            haPosFlip = true;
        }
        if (deltaY != 0 && (deltaY < 0) != vFlip) {
            vFlip = !vFlip;
            setVerticalFlip(vFlip);
            haPosFlip = true;
        }
        if (haPosFlip) {
            if (isComposite()) {
                ISolidObject[] arr = getObjects();
                if (arr != null) {
                    int num = arr.length;
                    for (int i = 0; i < num; i++) {
                        int row = arr[i].getFillAttRow();
                        int lib = arr[i].getFillAttLib();
                        // Special gradients of fills at level 0 are refreshed after a flip so the
                        // gradient direction follows the shape.
                        if (CellAttributes3.isFlag(attrTable, row, lib)) {
                            if (CellAttributes3.getLevel(attrTable, row, lib) == 0
                                    && arr[i].getShapeByPointer().isSpecialGradient()) {
                                arr[i].getFillInfo().refreshGradient();
                            }
                        }
                    }
                }
            } else {
                int row = getFillAttRow();
                int lib = getFillAttLib();
                if (CellAttributes3.isFlag(attrTable, row, lib)) {
                    if (CellAttributes3.getLevel(attrTable, row, lib) == 0
                            && getShapeByPointer().isSpecialGradient()) {
                        fillInfo.refreshGradient();
                    }
                }
            }
        }
    }

    /**
     * Sync the shape's bounds
     */
    public void synchronizePos() {
        IBaseShape shape = getShapeByPointer();
        // The stored bounds are saved and restored at the end, so this method only pushes them
        // into the shape and leaves them unchanged.
        float tempX = boundsX;
        float tempY = boundsY;
        float tempWidth = width;
        float tempHeight = height;

        float dx = anchorPoint != null ? (float) anchorPoint.getX() : 0;
        float dy = anchorPoint != null ? (float) anchorPoint.getY() : 0;
        float startX = boundsX;
        float startY = boundsY;
        float endX = boundsX + width;
        float endY = boundsY + height;

        boolean haFlipX = isHorizontalFlip();
        boolean haFlipY = isVerticalFlip();
        GroupShape2 parent = (GroupShape2) getGroup();
        ArrayList fliplist = new ArrayList();
        fliplist.add(this);
        while (parent != null) {
            fliplist.add(parent);
            parent = (GroupShape2) parent.getGroup();
        }
        int len = fliplist.size();
        // Index 0 is this object, whose own flip is already the start value; each ancestor toggles
        // the flips, swapping axes when its view rotation is vertical.
        for (int i = 1; i < len; i++) {
            ISolidObject d = (ISolidObject) fliplist.get(i);
            if (d.isHorizontalFlip()) {
                if (!ObjectRenderUtil.isVerticalAngle(getViewRotateAngle(d))) {
                    haFlipX = !haFlipX;
                } else {
                    haFlipY = !haFlipY;
                }
            }
            if (d.isVerticalFlip()) {
                if (!ObjectRenderUtil.isVerticalAngle(getViewRotateAngle(d))) {
                    haFlipY = !haFlipY;
                } else {
                    haFlipX = !haFlipX;
                }
            }
        }
        fliplist.clear();
        shape.setHorizonFlip(haFlipX);
        shape.setVerticalFlip(haFlipY);

        if (!ShapeUtil.checkShapeTypeFlags(shapeKind, false, false)) {
            // For flipped shapes that are not of the flag-checked kind, start and end swap along
            // the flipped axis.
            if (haFlipX) {
                startX += width;
                endX -= width;
            }

            if (haFlipY) {
                startY += height;
                endY -= height;
            }
        }

        startX = startX + dx;
        startY = startY + dy;
        endX = endX + dx;
        endY = endY + dy;

        if (ObjectRenderUtil.isOrientedShapeType(getShapeType(), true)) {
            float oldStartX = shape.getStartX();
            float oldStartY = shape.getStartY();
            float oldEndX = shape.getEndX();
            float oldEndY = shape.getEndY();
            float tempStartX, tempStartY;
            float tempEndX, tempEndY;
            if (oldStartX > oldEndX) {
                tempEndX = boundsX + dx - oldEndX;
                tempStartX = boundsX + width + dx - oldStartX;
            } else {
                tempStartX = boundsX + dx - oldStartX;
                tempEndX = boundsX + width + dx - oldEndX;
            }
            if (oldStartY > oldEndY) {
                tempEndY = boundsY + dy - oldEndY;
                tempStartY = boundsY + height + dy - oldStartY;
            } else {
                tempStartY = boundsY + dy - oldStartY;
                tempEndY = boundsY + height + dy - oldEndY;
            }
            moveByValue(tempStartX, tempStartY, tempEndX, tempEndY, 2);
        } else {
            // A dirty composite moves only its own shape, not through this object's moveByValue.
            if (dirtyFlag && this.isComposite()) {
                shape.moveByValue(
                        startX - shape.getStartX(),
                        startY - shape.getStartY(),
                        endX - shape.getEndX(),
                        endY - shape.getEndY(),
                        2);
            } else if (this.dirtyFlag && shape instanceof CurveLine) {
                CurveLine curve = (CurveLine) shape;
                Rectangle2D bound = curve.getBounds();
                if (bound == null) {
                    bound = new Rectangle2D.Float(startX, startY, endX - startX, endY - startY);
                    curve.setBounds(bound);
                }
                // A dirty curve with existing non-empty bounds is rescaled to those bounds when
                // the document has a duplicate; otherwise its end points are set directly.
                if (document != null && document.duplicate() != null &&
                        bound != null && (bound.getX() != 0 || bound.getY() != 0 || bound.getWidth() != 0 || bound.getHeight() != 0)) {
                    curve.scaleToBounds(
                            (float) bound.getX(), (float) bound.getY(),
                            (float) (bound.getX() + bound.getWidth()), (float) (bound.getY() + bound.getHeight()), bound);
                } else {
                    ((CurveLine) shape).setEndpoints(
                            startX,
                            startY,
                            endX,
                            endY);
                }
            } else {
                moveByValue(
                        startX - shape.getStartX(),
                        startY - shape.getStartY(),
                        endX - shape.getEndX(),
                        endY - shape.getEndY(),
                        2);
            }
        }

        if (shape.isChanged() && boundsHelper != null) {
            boundsHelper.setChanged(true);
        }
        boundsX = tempX;
        boundsY = tempY;
        width = tempWidth;
        height = tempHeight;
    }


    public void changeParentPos() {
        this.refreshShape(false);
    }

}
