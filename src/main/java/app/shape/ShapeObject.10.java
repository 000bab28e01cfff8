package app.shape;

import core.print.PrintGraphics;

import game.commonkit.CellAttributes;
import game.commonkit.DlgUtility;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import emo.commonkit.font.FontConfig;
import emo.commonkit.image.ImageUtils;
import emo.doors.AttrTable;
import emo.doors.Anchored;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.Disposable;
import emo.doors.JustSaver;
import emo.ebeans.UIConstants;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.CallbackHandler;
import app.chart.data.ChartObject;
import app.imagecache.ChartSheet;
import app.control.SessionControl;
import app.display.ScreenMetrics;
import app.editor.input.TextContent;
import app.format2.PictureObject;
import app.format2.ShapePaintCache;
import app.doors.model.AppOptions;
import app.doors.model.ViewHandle;
import app.listformat.ShapeBorderAttributes;
import app.shape.edit.FrameRenderer;
import app.shape.edit.ShapeContentUtil;
import app.shape.edit.ShapeController;
import app.shape.edit.ShapeUtils;
import app.sheet.view.EditSessionHandler;
import app.names.LinkRange;
import app.chart.interaction.EmbeddedShapeView;
import doc.edit.EditController;
import app.text.jalsalio.JalsaLioData;
import app.view.control2.OfdExporter;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.util.Enumeration;

public class ShapeObject extends DoorObject implements Anchored, Enumeration, ISolidObject, Disposable, JustSaver, Serializable{


    private transient boolean isLocked;
    private transient float minDistance = Float.MAX_VALUE;
    protected int animationTarget = -1;
    protected float height;
    protected int objectType = -1;
    private int cachedState = -1;

    protected boolean enabled = true;
    public transient int lineAttLib;
    protected transient DoorData document;
    protected transient AttrTable attrTable;


    protected transient boolean visible = true;

    transient int counter;

    private transient boolean boundsValid;

    protected transient BufferedImage cachedImage;

    private transient int[] attrIndexBackup;
    private transient boolean attrLoaded;

    protected transient boolean resizing;

    protected transient float[] dashPattern2;

    private transient int attrCacheE = -1;

    private transient BasicStroke stroke;

    private transient boolean showText = true;

    private transient ShapePaintCache fillInfo;

    private transient ViewHandle dataSource;
    private transient boolean alternatePaint;
    private transient boolean grayscale;
    private transient BasicStroke borderStroke;

    private transient byte[] rawData;

    private transient float scaleFactor2;

    private transient int blurRadius;

    private transient float cachedAngle = -1f;

    private transient boolean animated;

    private transient boolean dragging2;
    private transient float cachedMargin;
    private transient boolean autoAdjust = false;

    @Override
    public void paintContent(Graphics g, double scaleX, double scaleY, Point2D p, boolean b, boolean flag, int paintMode, boolean printMode) {
        paintShape(g, scaleX, scaleY, p, b, flag, paintMode, printMode, false);
    }


    public void paintShape(Graphics g, double scaleX, double scaleY, Point2D offset, boolean antialias, boolean highlight, int paintMode, boolean printMode, boolean ignoreCache) {
        // 获取对象包含的内容数据
        SolidContentInterface dataByPointer = getDataByPointer();
        if (dataByPointer == null) {
            return;
        }
        if (dataByPointer.getSolidObject() == null) {
            dataByPointer.setSolidObject(this);
        }
        // 内容对象是否处于编辑中
        boolean isTextEditing = dataByPointer.isEditing() || dataByPointer instanceof TextContent && ((TextContent)dataByPointer).isTextEditing();
        // Draws only the frame for a non-root JalsaLio text node that is not being edited, outside
        // print mode and outside an active session; when the edit context is suppressed or the
        // view mode is not 0, the method stops here and draws nothing else.
        if(!printMode && !SessionControl.isSessionActive() && (getNodeType() != 0) && !isTextEditing &&
                dataByPointer.getContentType() == 7 && !((JalsaLioData)dataByPointer).isEmptyNode() && !isJalsaLio()) {
            if (document.getData().getEditContext().suppressed) {
                return;
            }
            if (document.getData().getEditContext().getViewState().mode != 0 || printMode) {
                return;
            }
            // 绘制边框
            double x = (offset == null ? 0 : offset.getX());
            double y = (offset == null ? 0 : offset.getY());
            FrameRenderer.drawFrame(g, (float) (getX() * scaleX + x), (float) (getY() * scaleY + y), (float) (getWidth() * scaleX), (float) (getHeight() * scaleY), this);
        }
        // With application type 1, text content on a shape less than one unit wide or high is not
        // painted at all.
        if (getApplicationType() == 1 && dataByPointer != null && dataByPointer.getContentType() == 7 && (Math.abs(getWidth()) < 1 || Math.abs(getHeight()) < 1)) {
            return;
        }
        boolean docDraw = true;
        // While text or type 15 content is being edited in place, the document copy is usually not
        // drawn, so the editor's own rendering is not doubled; grayscale, highlight, animation and
        // an active session skip this check.
        if (!this.grayscale &&  dataByPointer != null && (dataByPointer.getContentType() == 7 || dataByPointer.getContentType() == 15)
                && isTextEditing && !SessionControl.isSessionActive() && !highlight && !animated){
            if(getParentObject() instanceof ShapeObject&&((ShapeObject)getParentObject()).isLinkRange()){

            } else {

                if (getApplicationType() == 1){
                    docDraw = isJalsaLio();
                } else {
                    if (!AppOptions.isFlagSet() && objectType != 36 && !SessionControl.isContentObject(this)){
                        CallbackHandler handle = document.getData().getEditContext().getCallbackHandler();
                        // Returns without painting unless the edit handler is an
                        // EditSessionHandler editing this text; it also returns when the embedded
                        // view contains this shape, since that view paints it.
                        if (!(handle instanceof EditSessionHandler) || dataByPointer == null ||
                                dataByPointer.getContentType() != 7 || !isTextEditing){
                            return;
                        } else {
                            // 取出bean的内容
                            ShapeController bean = ((EditSessionHandler)handle).getBean();
                            // 查看当前编辑视图
                            EmbeddedShapeView view = bean != null ? (EmbeddedShapeView)bean.getView() : null;
                            if (view != null && view.isInsideRange(this)){
                                return;
                            }
                        }

                        docDraw = false;
                    }
                }
            }
        }

        // The offset is divided by the scale here because the content paint calls add x and y to
        // unscaled coordinates.
        double x = offset != null ? offset.getX() / scaleX : 0.0;
        double y = offset != null ? offset.getY() / scaleY : 0.0;

        Rectangle2D rect;
        if (ShapeObjectUtils.isSupportedObject(this)) {
            rect = ShapeUtils.getTextRect(this, 1.0, 1.0, null);
        } else {
            rect = getShapeByPointer().getTextSize();
        }
        // 图形对象中包含图片
        if (dataByPointer instanceof PictureObject && dataByPointer.hasContent() && getParentObject() != null) {
            if (getShapeByPointer().getType() == 74) {
                rect = getShapeByPointer().getRectBounds();
            } else if (ShapeUtil.isLinkedShapeTypeFlagged(getShapeByPointer().getType(), false) || getShapeByPointer().getType() == 95) {
                rect = getShapeByPointer().getFillShape().getBounds2D();
            } else {
                rect = getShapeByPointer().getShape().getBounds2D();
            }
        }
        // 是否为文本
        boolean text = dataByPointer.getContentType() == 7;
        // Text is drawn only if docDraw is still set and the text attribute passes the check;
        // other content is drawn only when it is not being edited.
        docDraw = text ? docDraw && CellAttributes.isChecked(attrTable, getTextAttRow(), getTextAttLib()) : !isTextEditing;
        // 当前旋转角度
        float angle = getTotalAngle();
        // 翻转
        int flip = this.getFlip();
        int depth = 0;
        if (docDraw && dataByPointer.getContentType() == 7) {
            // 获取旋转角度
            depth = CellAttributes.getDepth(getShareAttLib(), getTextAttRow(), getTextAttLib());
        }
        if (text && angle != 0.0F || !text && isTextEditing) {
            if (docDraw) {
                // 获取中心点
                Point2D finalCenterPoint = getFinalCenterPoint(1.0, 1.0, null);
                AffineTransform transform = ShapeObjectUtils.getSharedTransform();
                // Degrees to radians; 90 degrees gives about 1.5708.
                double angle1 = angle * 3.141592653589793 / 180.0;
                transform.setToRotation(angle1, finalCenterPoint.getX(), finalCenterPoint.getY());
                Shape transformedShape = transform.createTransformedShape(rect);
                Rectangle2D bounds2D = transformedShape.getBounds2D();
                // Rotating the rotated text rectangle back about its own new center, not the shape
                // center, keeps the rect's size and leaves its center at the rotated position, so
                // the text box follows the shape's rotation without the content being turned
                // twice.
                transform.setToRotation(-angle1, bounds2D.getCenterX(), bounds2D.getCenterY());
                transformedShape = transform.createTransformedShape(transformedShape);
                rect = transformedShape.getBounds2D();
            } else {
                angle = 0;
                if (!text && !(dataByPointer instanceof ChartObject)) {
                    Point2D finalCenterPoint = getFinalCenterPoint(1.0, 1.0, null);
                    // With no rotation applied, the rect is re-centred on the shape center while
                    // its size is kept.
                    rect.setFrame(rect.getX() + finalCenterPoint.getX() - rect.getCenterX(), rect.getY() + finalCenterPoint.getY() - rect.getCenterY(), rect.getWidth(), rect.getHeight());
                }
            }
        } else if (angle != 0 || docDraw && !text && !(dataByPointer instanceof ChartObject)) {
            Point2D centerPoint = this.getFinalCenterPoint(1, 1, null);
            if (!ImageUtils.isImageShape(this.getShapeByPointer())) {
                rect.setFrame(rect.getX() + centerPoint.getX() - rect.getCenterX(), rect.getY() + centerPoint.getY() - rect.getCenterY(), rect.getWidth(), rect.getHeight());
            }
        }
        // Depth 1 to 3 turns the text a further 90, 180 or 270 degrees about the shape center; the
        // rect center is moved by that rotation while its width and height are kept, and the same
        // quarter turns are added to angle below.
        if (depth >= 1 && depth <= 3) {
            Point2D finalCenterPoint = this.getFinalCenterPoint(1, 1, null);
            AffineTransform transform = ShapeObjectUtils.getSharedTransform();
            double rotation = 0;
            if(depth == 1){
                rotation = 1.5707963267948966;
            } else if (depth == 2){
                rotation = 3.141592653589793;
            } else {
                rotation = 4.71238898038469;
            }
            // A flipped shape turns the text half a turn more, so depth 1 with flip becomes 270
            // degrees of rotation.
            if(flip >= 1){
                rotation += 3.141592653589793;
            }
            transform.setToRotation(rotation, finalCenterPoint.getX(), finalCenterPoint.getY());
            // 旋转矩形的中心点
            double[] movePoint = new double[]{rect.getCenterX(), rect.getCenterY()};
            // 直接在本身做变换 : 源点数组，偏移量(源开始转换的位置)，结果数组，偏移量(结果从哪个位置开始存储)，源点数组中的点数
            transform.transform(movePoint, 0, movePoint, 0, 1);
            double width = rect.getWidth();
            double height = rect.getHeight();
            rect.setFrame(movePoint[0] - width / 2, movePoint[1] - height / 2, width, height);
            if(depth == 1){
                angle += 90f;
            } else if (depth == 2){
                angle += 180;
            } else if (depth == 3) {
                angle += 270f;
            }
        }

        if(text && docDraw && flip >= 1 && (!this.isJalsaLio() || this.getSpinAngle() == 0.0F)){
            angle += 180f;
        }

        if (this.getJalsaLio_NodeType() == 4 || this.getJalsaLio_NodeType() == 6 || this.getJalsaLio_NodeType() == 8) {
            angle += this.getSpinAngle();
        }

        // Keeps the summed angle below 360; for example 270 plus 180 gives 90. A negative sum
        // stays negative because Java's remainder keeps the sign.
        angle %= 360;


        // The antialias hint is saved so it can be restored at the end; painting must not leave it
        // turned off for the caller.
        Object renderingHint = ((Graphics2D)g).getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        // 不平滑边缘时关闭抗锯齿
        if (!antialias){
            ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        }

        if (dataByPointer instanceof EditController) {
            ((EditController) dataByPointer).setSolidObject(this);
        }

        float fontSizeScale = 1F;
        boolean sizeScale = false;
        Point2D.Double shiftPoint = offset == null ? null : new Point2D.Double(offset.getX(), offset.getY());
        // 打印时调整缩放比例
        if (printMode && UIConstants.OS !=1 && ShapeContentUtil.isValidContentObject(this) &&  !OfdExporter.isOfdGraphics((Graphics2D) g)
                && !OfdExporter.isOfdGraphics((Graphics2D) g)
                && (!(g instanceof FontConfig) || !(((FontConfig)g).getDelegate() instanceof PrintGraphics)) && !(g instanceof PrintGraphics)){
            // Print-time scale factor is 72 divided by the first screen resolution entry; at 96
            // dpi this gives 0.75, and the graphics is scaled by 1/0.75 while scaleX and scaleY
            // shrink by 0.75, so drawn sizes stay the same in device space.
            fontSizeScale = 72.0f / ScreenMetrics.resolutions[0];
            sizeScale = true;
        }

        if (sizeScale) {
            ((Graphics2D)g).scale(1.0f / fontSizeScale, 1.0f / fontSizeScale);
            scaleX *= fontSizeScale;
            scaleY *= fontSizeScale;
            if (shiftPoint != null) {
                shiftPoint.setLocation(shiftPoint.getX() * fontSizeScale, shiftPoint.getY() * fontSizeScale);
            }
        }


        if (dataByPointer instanceof ChartSheet) {
            ((ChartSheet) dataByPointer).setOffset(offset);
            // 第8、9个参数为宽高的缩放
            ((ChartSheet) dataByPointer).paintSheet(g,
                    (float)(rect.getX() + x), (float)(rect.getY() + y), (float)rect.getWidth(), (float)rect.getHeight(), angle,
                    flip, (float) scaleX, (float) scaleY, antialias,
                    getApplicationType() == 2 && highlight && (printMode || !SessionControl.isHighlightSuppressed()) ?
                    (4 | paintMode) | (boundsValid ? 3 : 0) : (alternatePaint ? 100 + paintMode : paintMode), printMode, ignoreCache, highlight);
        } else if (dataByPointer instanceof PictureObject && dataByPointer.hasContent() && getParentObject() == null && ObjectRenderUtil.getRendering()) {

            PictureObject pictureObject = (PictureObject)getDataByPointer();
            if (pictureObject != null) {
                dataByPointer.paint(g, (float)(getX() + x), (float)(getY() + y),
                        pictureObject.getPhysicalWidth(), pictureObject.getPhysicalHeight(),
                        angle, flip, (float) scaleX, (float) scaleY, antialias,
                        getApplicationType() == 2 && highlight ? (4 | paintMode) | (boundsValid ? 3 : 0) :
                                (alternatePaint ? 100 + paintMode : paintMode), printMode);
            }
        } else if (dataByPointer instanceof PictureObject && dataByPointer.hasContent() && !(getParentObject() instanceof GroupShape2)) {

            float rectX = 0, rectY = 0;
            float rectWidth = 0, rectHeight = 0;
            // 获取应用视图
            IShapeMediator mediator = document.getData().getEditContext().getMediator();
            if (mediator != null && ShapeUtils.isObjectInView(mediator.getView(), this)) {
                ISolidObject picObj = mediator.getPicObj();
                if (picObj != null && picObj.getTempObject() != null) {
                    picObj = picObj.getTempObject();
                }
                float originWidth = picObj.getWidth();
                float originHeight = picObj.getHeight();
                float originX = (float)(picObj.getX() + x);
                float originY = (float)(picObj.getY() + y);
                // During a resize the picture is drawn from the start point with unclipped size;
                // flip 1 or 2 mirrors vertically and flip 0 or 2 horizontally by moving the origin
                // to the far edge and negating the size.
                if (resizing || picObj.isResize()) {
                    originWidth = picObj.getWidth(true);
                    originHeight = picObj.getHeight(true);
                    originX = (float)(picObj.getShapeByPointer().getStartX() + x);
                    originY = (float)(picObj.getShapeByPointer().getStartY() + y);
                    if (flip == 1 || flip == 2) {
                        originY += originHeight;
                        originHeight = -originHeight;
                    }
                    if (flip == 0 || flip == 2) {
                        originX += originWidth;
                        originWidth = -originWidth;
                    }
                }
                dataByPointer.paint(g, originX, originY, originWidth, originHeight, angle, flip, (float) scaleX, (float) scaleY, antialias,
                        getApplicationType() == 2 && highlight ? (4 | paintMode) | (boundsValid ? 3 : 0) :
                                (alternatePaint ? 100 + paintMode : paintMode), printMode);
            } else {
                float originWidth = getWidth();
                float originHeight = getHeight();
                float originX = (float)(getX() + x);
                float originY = (float)(getY() + y);
                // A temporary copy that is not being dragged is drawn with flip -1.
                if (isTempObject() && !dragging2) {
                    flip = -1;
                }
                dataByPointer.paint(g, originX, originY, originWidth, originHeight, angle, flip, (float) scaleX, (float) scaleY, antialias,
                        getApplicationType() == 2 && highlight ? (4 | paintMode) | (boundsValid ? 3 : 0) :
                                (alternatePaint ? 100 + paintMode : paintMode), printMode);
            }
        } else if (dataByPointer instanceof PictureObject && dataByPointer.hasContent() && getParentObject() != null) {
            dataByPointer.paint(g,
                    (float)(rect.getX() + x), (float)(rect.getY() + y), (float) rect.getWidth(), (float) rect.getHeight(), angle,
                    flip, (float) scaleX, (float) scaleY, antialias,
                    getApplicationType() == 2 && highlight ? (4 | paintMode) | (boundsValid ? 3 : 0) :
                            (alternatePaint ? 100 + paintMode : paintMode), printMode);
        } else {
            boolean highlight1 = getApplicationType() == 2 && highlight;
            // Bulk updating stays set only around this paint call and is reset to 0 right after
            // it.
            if(highlight1 && dataByPointer instanceof LinkRange) {
                ((LinkRange)dataByPointer).setBulkUpdating(1);
            }
            dataByPointer.paint(g,
                    (float)(rect.getX() + x), (float)(rect.getY() + y), (float) rect.getWidth(), (float) rect.getHeight(), angle,
                    flip, (float) scaleX, (float) scaleY, antialias, highlight1 ? (4 | paintMode) |
                            (boundsValid ? 3 : 0) : (alternatePaint ? 100 + paintMode : paintMode), printMode);
            if (highlight1 && dataByPointer instanceof LinkRange) {
                ((LinkRange)dataByPointer).setBulkUpdating(0);
            }
        }

        // Undoes the print-time scale applied above; it must mirror that block exactly or every
        // later paint on this Graphics keeps the enlarged transform.
        if(sizeScale){
            ((Graphics2D)g).scale(fontSizeScale, fontSizeScale);
            scaleX /= fontSizeScale;
            scaleY /= fontSizeScale;
        }

        if(!antialias){
            ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, renderingHint);
        }
    }


    /**
     * 用黑色虚线绘制无边框图形的轮廓
     *
     * @param g2d         画笔
     * @param p           要绘制的图形
     * @param zoom        缩放
     * @param printMode   是否为打印模式
     */
    @Override
    public void drawNoBorderShape(Graphics2D g2d, Shape p, double zoom, boolean printMode) {
        Rectangle bounds = p == null ? null : p.getBounds();
        // Nothing is drawn for a missing shape, an empty bounds box, or bounds over 100000 pixels
        // on either side.
        if (p == null || bounds.width == 0 && bounds.height == 0 || bounds.width > 100000 || bounds.height > 100000) {
            return;
        }

        Paint op = g2d.getPaint();
        g2d.setPaint(Color.BLACK);
        double value = ShapeBorderAttributes.getArrowScale(attrTable, getLineAttRow(), getPaintLineLib()) * DlgUtility.POINT_TO_PIXEL * zoom;
        AffineTransform oldTransform = g2d.getTransform();
        double sx = oldTransform.getScaleX();
        double sy = oldTransform.getScaleY();
        // The transform's scale is removed and applied to the shape itself instead, so the dashed
        // outline keeps its 1-pixel stroke and dash length at any zoom; the translation in the
        // transform is left in place.
        if ((sx != 1 || sy != 1) && sx != 0 && sy != 0) {
            g2d.scale(1 / sx, 1 / sy);
            AffineTransform transform = ShapeObjectUtils.getSharedTransform();
            transform.setToScale(sx, sy);
            p = transform.createTransformedShape(p);
            value *= 1.2D * sx;
        }

        // A floor of 0.8 on the computed value.
        if (value < 0.80000000000000004) {
            value = 0.80000000000000004;
        }

        // The dashed stroke is built on first use and then reused.
        if (borderStroke == null) {
            float[] dash = {2.0f, 2.0f};
            borderStroke = new BasicStroke(1.0f, 0, 1, 10.0f, dash, 0.0f);
        }

        g2d.setStroke(borderStroke);

        g2d.draw(p);
        // The caller's transform and paint are put back after drawing.
        g2d.setTransform(oldTransform);
        g2d.setPaint(op);
    }

    protected void paintFill(Graphics2D g, double scaleX, double scaleY, Point2D offset, boolean printMode, int paintMode, boolean doFill) {
        fillVariegateShape(g, scaleX, scaleY, offset, printMode, paintMode, doFill, null, null);
    }
}
