package app.shape;

import game.commonkit.CellAttributes2;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import emo.doors.Disposable;
import emo.doors.JustSaver;
import emo.doors.DoorData;
import emo.doors.AttrTable;
import emo.doors.Anchored;
import emo.doors.DoorObject;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.ISolidObject;
import app.shape.edit.ShapeUtils;
import app.shape.edit.AttLibUtil;
import app.shape.edit.ArrowHelper;
import app.shape.edit.ObjectFilters;
import app.shape.edit.BarcodeUtils;
import app.shape.edit.ThreeDShape;
import app.clipboard.ShapeFactory;
import app.shape.connector.ConnectorShape2;
import app.shape.connector.PresetShape;
import app.shape.connector.PathGroup;
import app.shape.connector.SubPath;
import app.shape.connector.freeform.ConnectorShape;
import app.listformat.ListFormatUtil;
import app.listformat.ShapeBorderAttributes;
import app.shape.ole.OleObject2;
import app.present.PlaceHolderUtil;
import app.doc.jalsalio.model.JalsaLioData;
import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.util.Enumeration;

/**
 * 绘制数据矢量图形类，处理矢量图形各种功能，如设置图形边框，填充，效果等。
 */

public class ShapeObject extends DoorObject implements Anchored, Enumeration,
        ISolidObject, Disposable, JustSaver, Serializable {
    protected String name;
    protected float floatValue;
    protected transient BufferedImage cachedImage;
    // 形状类型
    protected int shapeKind = -1;
    // 是否改变了阴影属性
    protected transient boolean shadowChanged;
    // 描边
    private transient BasicStroke stroke;
    protected transient ThreeDShape boundsHelper;
    private transient int attrCacheE = -1;
    // 是否处于需要删除的模式
    private transient boolean attrLoaded;
    protected transient boolean resizing;
    protected transient DoorData document;
    protected transient AttrTable attrTable;
    public transient int fillAttIndex;
    // 线属性索引
    public transient int lineAttLib;
    // 形状是否已经改变
    protected transient boolean visible = true;
    protected static transient boolean debugMode;

    /**
     * 改变图形的类型
     *
     * @param type
     *            表示的类型
     * @param styleFlag
     *            改变方式的标志位
     */

    @Override
    public void changeType(int type, int styleFlag) {
        // Bit 2 of styleFlag selects the linked path: it checks canApplyTypeChange and may demote
        // object type 7 to 1. Without bit 2, only canApplyType is checked. Either check failing
        // leaves the shape untouched.
        boolean linkage = (styleFlag & 2) == 0 ? false : true;

        if (linkage) {
            if (!ShapeUtils.canApplyTypeChange(this, type))
                return;

            if (getObjectType() == 7) {
                setObjectType(1);
            }
        } else {
            if (!ShapeUtils.canApplyType(this, type))
                return;
        }

        // Object type 22 is treated as a GroupShape2, and every child gets the same type change
        // with the same flags before this shape's own kind is updated.
        if (getObjectType() == 22) {
            ISolidObject[] items = ((GroupShape2) this).getObjects();
            for (int j = 0; j < items.length; j++) {
                items[j].changeType(type, styleFlag);
            }
        }
        if (this.getName() == null) {
            this.getShapeByPointer().setName(ShapeFactory.getShapeName(type));
        }
        // The shape is rebuilt and its arrow reset only when the kind really changes; calling
        // again with the same type skips straight to the object type, 3D and shadow fixes below.
        if (shapeKind != type) {
            int oldShapeKind = shapeKind;
            shapeKind = type;
            // Bit 1 of styleFlag asks for the geometry to be replaced. The single-argument
            // changeType passes 1, so it always rebuilds, while a flag of 2 alone only records the
            // new kind.
            if ((styleFlag & 1) != 0
                    && type != -1) {
                IBaseShape temp = null;
                // Book, sheet and sheet view IDs are read before the shape is replaced so the new
                // shape can be placed in the same sheet context.
                java.lang.String bookName = getShapeByPointer().getBookName();
                int sheetID = getShapeByPointer().getSheetID();
                int sheetID2 = getShapeByPointer().getSheetViewID();
                if (ObjectRenderUtil.isConnectorType(type, false)) {
                    int typeValue = 0;
                    // Connector types map to a connector subtype: 33 to 36 give 1, 37 to 40 give
                    // 2, and any other connector type gives 0.
                    if (type >= 33 && type < 37) {
                        typeValue = 1;
                    } else if (type >= 37 && type <= 40) {
                        typeValue = 2;
                    }
                    temp = (ConnectorShape2) getShapeByPointer();
                    temp.setType(typeValue);
                    setShapeType(temp.getType());
                    temp.setName(ShapeFactory.getShapeName(type));
                } else if (type == 0) {
                    IBaseShape data = getShapeByPointer();
                    Shape src = data.getShape();
                    Rectangle2D textSize = getDataByPointer() instanceof JalsaLioData ? getTextSize() : null;
                    float newRotation = getRotateAngle();
                    // On the linked path the rotation is folded into the geometry before the
                    // preset outline becomes a freeform path.
                    if (linkage) {
                        float spin = getSpinAngle();
                        if (spin != 0) {
                            float actual = getRotateAngle();
                            Point2D c = getFinalCenterPoint(1d, 1d, null);
                            AffineTransform at = ShapeObjectUtils.getSharedTransform();
                            // The outline and text box are rotated back by the spin about the
                            // final center, so a spin of 30 rotates them by -30 degrees.
                            at.setToRotation(-spin * Math.PI / 180, c.getX(), c.getY());
                            src = at.createTransformedShape(src);
                            if (textSize != null)
                                textSize = at.createTransformedShape(textSize).getBounds2D();
                            // A normalized angle of -90 becomes 270 before the check below, so a
                            // quarter turn either way counts as a swapped layout.
                            float h = getNormalizedAngle();
                            newRotation = h + spin + (actual - h);
                            if (h < 0) {
                                h += 360;
                            }
                            if (h == 90 || h == 270) {
                                float x = getX();
                                float y = getY();
                                float w = getWidth();
                                float hh = getHeight();
                                float halfW = w / 2;
                                float halfH = hh / 2;
                                // A quarter turn swaps width and height about the same center. For
                                // example x=0, y=0, w=100, h=40 becomes x=30, y=-30, w=40, h=100.
                                setBoundsByLayout(x + halfW - halfH, y + halfH - halfW, hh, w);
                            }
                        } else {
                            float actual = getRotateAngle();
                            if (actual != 0) {
                                Point2D c = getFinalCenterPoint(1d, 1d, null);
                                Rectangle2D rect = src.getBounds2D();
                                double x = rect.getCenterX();
                                double y = rect.getCenterY();
                                // The rotation is baked into the path only when the outline center
                                // is more than 1 unit from the rotated center. Then newRotation is
                                // reset to 0 so the angle is not applied twice.
                                if (Math.abs(x - c.getX()) > 1 || Math.abs(y - c.getY()) > 1) {
                                    AffineTransform at = ShapeObjectUtils.getSharedTransform();
                                    at.setToRotation(actual * Math.PI / 180, c.getX(), c.getY());
                                    src = at.createTransformedShape(src);
                                    newRotation = 0;
                                }
                            }
                        }

                        // The old connector is detached from its start and end targets, because
                        // the freeform shape that replaces it no longer links to them.
                        if (ObjectRenderUtil.isConnectorType(oldShapeKind, false)) {
                            ConnectorShape2 ocd = (ConnectorShape2) data;
                            ISolidObject item = ocd.getStartAim();
                            if (item != null)
                                item.removeConnector(this);
                            item = ocd.getEndAim();
                            if (item != null)
                                item.removeConnector(this);
                        }
                    }

                    ConnectorShape temp1 = ArrowHelper.toConnectorShape(src, getCellObjectSheet());
                    temp1.setType(type);
                    temp1.setLineType(1);
                    temp1.setEndArrowSize(4);
                    temp1.setBeginArrowStyle(0);
                    temp1.setEndArrowStyle(0);
                    float sX = data.getStartX();
                    float sY = data.getStartY();
                    float bSX = temp1.getStartX();
                    float bSY = temp1.getStartY();
                    float bEX = temp1.getEndX();
                    float bEY = temp1.getEndY();

                    // The old start point is added as an extra vertex only when it lies more than
                    // 0.1 away from both ends of the new path on the x axis, or on the y axis.
                    // This keeps the original endpoint without doubling it.
                    if (Math.abs(bSX - sX) > 0.1 && Math.abs(bEX - sX) > 0.1 || Math.abs(bSY - sY) > 0.1 && Math.abs(bEY - sY) > 0.1) {
                        temp1.appendPoint(sX, sY);
                    }
                    // The old end point gets the same 0.1 tolerance test against both ends of the
                    // new path.
                    sX = data.getEndX();
                    sY = data.getEndY();
                    if (Math.abs(bSX - sX) > 0.1 && Math.abs(bEX - sX) > 0.1 || Math.abs(bSY - sY) > 0.1 && Math.abs(bEY - sY) > 0.1) {
                        temp1.appendPoint(sX, sY);
                    }

                    // Flip flags are copied and the bounds recomputed, so the freeform path
                    // mirrors the way the preset did.
                    if (data.isHorizonFlip() || data.isVerticalFlip()) {
                        temp1.setHorizonFlip(data.isHorizonFlip());
                        temp1.setVerticalFlip(data.isVerticalFlip());
                        temp1.updateBounds();
                    }

                    // 文本区域换算为相对图形边框的 21600 坐标
                    int[] rect = null;
                    if (textSize != null) {
                        Rectangle2D.Float shapeBounds = getRectBounds();
                        // The text box is scaled into the 0..21600 frame of the shape bounds. For
                        // example, bounds from x=0 with width 200 and a text box from x=50 with
                        // width 100 give left 5400 and right 16200.
                        if (!shapeBounds.equals(textSize)) {
                            rect = new int[4];
                            // Under a vertical flip the top and bottom edges swap; under a
                            // horizontal flip only the left and right edges swap. The vertical
                            // flip is checked first, so it wins when both flips are set.
                            if (data.isVerticalFlip()) {
                                rect[0] = (int) ((textSize.getX() - shapeBounds.getX()) / shapeBounds.getWidth() * 21600);
                                rect[1] = (int) ((textSize.getY() + textSize.getHeight() - shapeBounds.getY()) / shapeBounds.getHeight() * 21600);
                                rect[2] = (int) ((textSize.getX() + textSize.getWidth() - shapeBounds.getX()) / shapeBounds.getWidth() * 21600);
                                rect[3] = (int) ((textSize.getY() - shapeBounds.getY()) / shapeBounds.getHeight() * 21600);
                            } else if (data.isHorizonFlip()) {
                                rect[0] = (int) ((textSize.getX() + textSize.getWidth() - shapeBounds.getX()) / shapeBounds.getWidth() * 21600);
                                rect[1] = (int) ((textSize.getY() - shapeBounds.getY()) / shapeBounds.getHeight() * 21600);
                                rect[2] = (int) ((textSize.getX() - shapeBounds.getX()) / shapeBounds.getWidth() * 21600);
                                rect[3] = (int) ((textSize.getY() + textSize.getHeight() - shapeBounds.getY()) / shapeBounds.getHeight() * 21600);
                            } else {
                                rect[0] = (int) ((textSize.getX() - shapeBounds.getX()) / shapeBounds.getWidth() * 21600);
                                rect[1] = (int) ((textSize.getY() - shapeBounds.getY()) / shapeBounds.getHeight() * 21600);
                                rect[2] = (int) ((textSize.getX() + textSize.getWidth() - shapeBounds.getX()) / shapeBounds.getWidth() * 21600);
                                rect[3] = (int) ((textSize.getY() + textSize.getHeight() - shapeBounds.getY()) / shapeBounds.getHeight() * 21600);
                            }
                        }
                    }
                    if (rect != null && rect.length >= 4)
                        temp1.setCustomizedTextRect(rect[0], rect[1], rect[2], rect[3]);
                    temp1.changeType(data);
                    PresetShape preset = (PresetShape) data;
                    SubPath[] list = preset.getTextPaths();
                    // Text paths from the preset are copied through this object's transform into a
                    // PathGroup. Each copy keeps its stroke, fill and join settings.
                    if (list != null && list.length > 0) {
                        PathGroup renderer = new PathGroup();
                        SubPath[] arr = new SubPath[list.length];
                        int i = 0;
                        for (int j = list.length; i < j; i++) {
                            Shape temp3 = getTransformedShape(list[i].getShape());
                            GeneralPath gp = new GeneralPath(temp3);
                            arr[i] = new SubPath(gp, !list[i].isNoStroke(), !list[i].isNoFill(), list[i].getJoinStyle());
                        }
                        renderer.setPaths(arr);
                        temp1.setRenderer(renderer);
                    }
                    temp = temp1;
                    // A shape that was a connector or a line has its fill index resolved again,
                    // now that it turns into a closed shape.
                    if (ObjectRenderUtil.isConnectorType(oldShapeKind, false)
                            || ObjectRenderUtil.isLineType(oldShapeKind)) {
                        setFillAttLib(getFillInfo().resolveFillIndex(attrTable, getFillAttRow(), getPaintFillLib(), false));
                    }
                    setRotateAngle(newRotation);
                } else {
                    temp = ShapeFactory.createShape(document.getData().getShapeContext(), type);
                    temp.changeType(getShapeByPointer());
                }
                temp.setBookName(bookName);
                temp.setSheetID(sheetID);
                temp.setSheetViewID(sheetID2);
                // The replacement shape must be installed before the refresh, so the refresh and
                // the change flags act on the new geometry.
                replaceShape(temp);
                refreshShape(true);
                setShapeChanged(0);
                setPointIsChanged(true);
            }
            // Outside texture types, a nonzero end arrow size is cleared when the shape isn't
            // formattable, since a closed shape would not show the arrow.
            if (!ShapeUtil.isTextureShapeType(type) &&
                    ShapeBorderAttributes.getEndArrowSize(attrTable, getLineAttRow(), lineAttLib) != 0
                    && !AttLibUtil.isFormattable(this)) {
                lineAttLib = ShapeBorderAttributes.setEndArrowSize(attrTable, getLineAttRow(), lineAttLib, 0);
            }
        }
        // Object type 7 falls back to 1 unless the shape has a valid placeholder, the type is 202,
        // or it has a JalsaLio node type. Type 202 always sets object type 7.
        if (!(PlaceHolderUtil.isValidPlaceHolder(getPlaceHolderType()))
                && getObjectType() == 7
                && type != 202) {
            int smartNodeType = getJalsaLio_NodeType();
            boolean b = smartNodeType != -1 && getObjectType() == 7;
            if (!b) {
                setObjectType(1);
            }
        } else if (type == 202) {
            setObjectType(7);
        }
        if (!ShapeUtils.isFormatLocked(this)) {
            setThreeDAttLib(CellAttributes2.resolveIndex(attrTable, getThreeDAttRow(), getThreeDAttLib(), false));
        }
        // When the shadow no longer matches the stored list level, the shadow attribute's list
        // level is set to 20.
        if (!ShapeUtils.isShadowEqual(this, ListFormatUtil.getListLevel(attrTable, getShadowAttRow(), getShadowAttLib()))) {
            setShadowAttLib(ListFormatUtil.setListLevel(attrTable, getShadowAttRow(), getShadowAttLib(), 20));
        }
    }

    /**
     * 改变图形的类型
     *
     * @param type
     *            表示的类型
     */

    @Override
    public void changeType(int type) {
        changeType(type, 1);
        // The path is marked for recalculation after the type change, so the next paint rebuilds
        // it.
        setRecalPath(true);

        if (ObjectFilters.isRefreshable(this)) {
            if (boundsHelper != null) {
                boundsHelper.setDirty(true);
            }
        }
    }

    /**
     * 设置是否形状是否已经改变了
     */

    @Override
    public void setShapeChanged(int chaged) {
        // Nothing is updated while the FC read flag is set, so no flags change during that state.
        if (isFCReadFlag())
            return;
        IBaseShape shape =  getShapeByPointer();
        if (shape != null) {
            if (chaged == 1) {
                // 根据不同的箭头，进行相应的调整
                shape.setArrowChange();
                setRecalPath(true);
            } else if (chaged == 0) {
                visible = true;
                int[] paths = getAnimationPathByPointer();
                if (paths != null) {
                    // Each animation path attached to this shape must recompute its display bounds
                    // after the move.
                    for (int i = paths.length - 1; i >= 0; i--) {
                        ISolidObject temp = getAnimationPath(paths[i]);
                        if (temp != null) {
                            temp.setShowBoundsChanged(true);
                        }
                    }
                }
                // The owning group's bounds are skipped during a resize or mouse drag; they are
                // recalculated once the change ends.
                if (!resizing && !isMouseMove()) {
                    GroupShape2 group = BarcodeUtils.findOwnerGroup(this);
                    if (group != null) {
                        // 当前图形在组合内部，设置组合需要重新计算边框
                        group.setRecalcBounds(true);
                    }
                }
            }
        }
        setShowBoundsChanged(true);
        if (boundsHelper != null) {
            boundsHelper.setDirty(true);
        }
        debugMode = true;
        // Object type 35 is an OleObject2 host, and its data is synced to the new shape.
        if (getObjectType() == 35) {
            OleObject2 data = (OleObject2) getDataByPointer();
            if (data != null) {
                data.syncShape();
            }
        }
    }

    @Override
    public boolean isChanged() {
        // This reports unchanged only when the visible flag is false and the shape is either
        // missing or itself unchanged.
        if (!visible && (getShapeByPointer() == null || !getShapeByPointer().isChanged())) {
            return false;
        }
        return true;
    }

    @Override
    public void setShadowChanged(boolean changed) {
        shadowChanged = changed;
    }

    @Override
    public boolean getShadowChanged() {
        return shadowChanged;
    }

    /**
     * This flag is stored in the field named attrLoaded.
     */
    @Override
    public void setNeedDeleteMode(boolean need) {
        attrLoaded = need;
    }

    @Override
    public boolean isNeedDeleteMode() {
        return attrLoaded;
    }

    /**
     * 绘制图形
     */

    @Override
    public void paint(Graphics g, double shapeX, double shapeY,
                      Point2D draw_object) {
        paint(g, shapeX, shapeY, draw_object, false, false);
    }

    /**
     * 绘制图形
     */

    @Override
    public void paint(Graphics g, double shapeX, double shapeY,
                      Point2D draw_object, boolean drawArrow, boolean noDrawTextBox) {
        paint(g, shapeX, shapeY, draw_object, drawArrow, false, noDrawTextBox);
    }

    /**
     * 绘制图形
     */

    @Override
    public void paint(Graphics g, double shapeX, double shapeY,
                      Point2D shadow_left_top, boolean drawArrow, boolean noDrawTextBox,
                      boolean no_fill_style) {
        paint(g, shapeX, shapeY, shadow_left_top, drawArrow, noDrawTextBox, 0, no_fill_style, false);
    }

    /**
     * 绘制图形
     */

    @Override
    public void paintNoBorder(Graphics g, double shapeX, double shapeY,
                              Point2D shadow_left_top, boolean drawArrow, boolean noDrawTextBox,
                              boolean no_fill_style) {
        paintInternal(g, shapeX, shapeY, shadow_left_top, drawArrow, noDrawTextBox, 0, no_fill_style, false);
    }

    /**
     * 绘制图形
     */

    @Override
    public void paint(Graphics g, double shapeX, double shapeY,
                      Point2D shadow_left_top, boolean drawArrow, boolean noDrawTextBox, int drawFrameStyle, boolean no_fill_style, boolean noDrawShadow) {
        // Object type 10 is painted only when visible, with its arrow drawn first. Other types go
        // to the full paint with border mode -1.
        if (getObjectType() != 10) {
            paint(g, shapeX, shapeY, shadow_left_top, drawArrow, noDrawTextBox, -1, drawFrameStyle, no_fill_style, noDrawShadow);
        } else{
            if (isVisible()) {
                drawArrow(g, shapeX, shapeY, shadow_left_top, drawFrameStyle);
                paint(g, shapeX, shapeY, shadow_left_top, drawArrow, noDrawTextBox, -1, drawFrameStyle, no_fill_style, noDrawShadow);
            }
        }
    }

    /**
     * This differs from the full paint only for types other than 10, which pass border mode 0
     * instead of -1. paintNoBorder uses it.
     */
    public void paintInternal(Graphics g, double shapeX, double shapeY,
                              Point2D shadow_left_top, boolean drawArrow, boolean noDrawTextBox, int drawFrameStyle, boolean no_fill_style, boolean noDrawShadow) {
        if (getObjectType() != 10) {
            paint(g, shapeX, shapeY, shadow_left_top, drawArrow, noDrawTextBox, 0, drawFrameStyle, no_fill_style, noDrawShadow);
        } else{
            if (isVisible()) {
                drawArrow(g, shapeX, shapeY, shadow_left_top, drawFrameStyle);
                paint(g, shapeX, shapeY, shadow_left_top, drawArrow, noDrawTextBox, -1, drawFrameStyle, no_fill_style, noDrawShadow);
            }
        }
    }

    /**
     * 绘制图形
     */

    @Override
    public void paint(Graphics g, double shapeX, double shapeY,
                      Point2D shadow_left_top, boolean drawArrow, boolean noDrawTextBox, int borderMode, int drawFrameStyle) {
        paint(g, shapeX, shapeY, shadow_left_top, drawArrow, noDrawTextBox, borderMode, drawFrameStyle, false);
    }

    /**
     * 绘制图形
     */

    @Override
    public void paint(Graphics g, double shapeX, double shapeY, Point2D shadow_left_top,
                      boolean drawArrow, boolean noDrawTextBox, int borderMode, int drawFrameStyle, boolean no_fill_style) {
        paint(g, shapeX, shapeY, shadow_left_top, drawArrow, noDrawTextBox, borderMode, drawFrameStyle, no_fill_style, false);
    }

    /**
     * 绘制图形
     */

    @Override
    public void paint(Graphics canvas, double shapeX, double shapeY, Point2D leftTop,
                      boolean drawArrow, boolean noDrawTextBox, int borderMode, int drawFrameStyle, boolean no_fill_style, boolean noDrawShadow) {
        paint(canvas, shapeX, shapeY, leftTop, drawArrow, noDrawTextBox, borderMode, drawFrameStyle, no_fill_style, noDrawShadow, false);
    }

    /**
     * 绘制图形
     */
    @Override
    public void paint(Graphics canvas, double shapeX, double shapeY, Point2D leftTop,
                      boolean drawArrow, boolean noDrawTextBox, int borderMode, int drawFrameStyle, boolean no_fill_style, boolean noDrawShadow, boolean disableCrop) {
        // The disableCrop argument is not forwarded; false is passed in its place, along with one
        // more trailing false.
        paint(canvas, shapeX, shapeY, leftTop, drawArrow, noDrawTextBox, borderMode, drawFrameStyle, no_fill_style, noDrawShadow, false, false);
    }
}
