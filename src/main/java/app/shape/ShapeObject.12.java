package app.shape;

import app.format2.PictureObject;
import app.chart.style.ColorPalette;
import app.graphics.GraphicsUtil;
import app.shape.connector.PresetShape;
import app.shape.connector.SubPath;
import app.imagecache.DocumentModel;
import app.slide.layout.SlideLayout;
import app.slide.layout.sheet.SlideSheet;
import app.transition.PageRenderer;
import app.slide.view.SlideEditorPanel;
import app.ui.overlay.OverlayStyle;
import app.view.layout.DrawObject;
import app.view.layout.SheetContext;
import game.commonkit.CellAttributes3;
import game.commonkit.ColorUtil;
import game.commonkit.ObjectRenderUtil;
import emo.commonkit.image.ShapeUtils;
import emo.dialog.texture.GradientFillPaint;
import emo.doors.Anchored;
import emo.doors.AttrTable;
import emo.doors.Disposable;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.JustSaver;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.system.AppContext2;
import emo.system.CallbackHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.Enumeration;

public class ShapeObject extends DoorObject implements Anchored, Enumeration, ISolidObject, Disposable, JustSaver,
        Serializable {

    private transient boolean marked;

    protected int objectType = -1;

    protected int shapeKind = -1;

    private transient boolean locked;

    private transient int cachedIndex = -1;

    protected transient DoorData document;

    protected transient AttrTable attrTable;

    transient int counter;

    protected transient boolean previewing;

    transient DrawObject attrCache;

    protected transient Color fillColor;

    private void paintPatternFill(Graphics2D graphics, double scaleX, double scaleY, Point2D panOffset,
            boolean outputPreview, int previewMode, boolean highQuality, Shape clipShape, Color solidOverride) {

        AffineTransform originalTransform = graphics.getTransform();

        DrawObject parentObject = getParent();
        if (parentObject == null)
            return;

        SheetContext context = parentObject.getView();
        if (context == null)
            return;

        IShapeMediator mediator = context.getMediator();
        if (mediator == null)
            return;

        ShapeView view = mediator.getView();
        // Only application type 2 is painted here. A null view is still allowed through.
        if (view != null && view.getAppType() != 2)
            return;

        IBaseShape shapeContent = getShapeByPointer();

        Shape sourceShape = null;
        // A caller-supplied clip shape replaces the shape's own fill outline as the source
        // geometry.
        if (clipShape != null)
            sourceShape = clipShape;
        else
            sourceShape = getFinalShape(shapeContent.getFillShape(this));

        // filledShape is in device space (scaled and panned). sourceShape stays in shape space and
        // is only used after the graphics has been translated and scaled itself.
        Shape filledShape = ObjectRenderUtil.transformShape(sourceShape, scaleX, scaleY, panOffset);

        int shapeFlags = parentObject.getFlags();

        // A flag value of Integer.MAX_VALUE means the sheet inherits its flags. Selected sheets
        // take their sheet-info index, others fall back to the parent's flags. If the parent also
        // inherits, the parent's sheet-info index is used.
        if (shapeFlags == Integer.MAX_VALUE && ((SlideSheet) parentObject).inheritsFlags()) {
            if (parentObject.isSelected()) {
                shapeFlags = ((SlideLayout) parentObject).getSheetInfo().getIndex();
            } else {
                shapeFlags = parentObject.getParent().getFlags();
                if (shapeFlags == Integer.MAX_VALUE && ((SlideLayout) parentObject.getParent()).inheritsFlags()) {
                    shapeFlags = ((SlideLayout) parentObject.getParent()).getSheetInfo().getIndex();
                }
            }
        }

        // Nothing is painted unless this fill attribute is either flagged for the resolved flags
        // or present in the merged fill state.
        if (!CellAttributes3.isFlag(attrTable, 268435479, shapeFlags)
                && !CellAttributes3.isMergedState(attrTable, 268435479, getFillAttLib())) {
            return;
        }

        // 文本内容区域划分情况
        SubPath[] textPaths;
        SubPath[] subPaths = null;
        int subPathCount;
        boolean isHighLightPath;

        // 处理方案：获取高亮区域绘制形式
        if (outputPreview) {
            textPaths = ((PresetShape) shapeContent).getHighlightSubPaths();
            isHighLightPath = textPaths != null;
            if (!isHighLightPath) // 未指定高亮路径，则直接使用文本区域来划分;
                textPaths = ((PresetShape) shapeContent).getTextPaths();
        } else {
            textPaths = ((PresetShape) shapeContent).getTextPaths();
            isHighLightPath = false;
        }

        subPaths = textPaths;
        // 总共划分的区域个数
        subPathCount = subPaths != null ? subPaths.length : 0;

        // 文本内容划分的个数
        Shape[] bandShapes = subPathCount != 0 ? new Shape[subPathCount] : null;

        // Band shapes are transformed the same way as filledShape, so paintColorBlocks can fill
        // them after the transform is restored.
        for (int i = 0; i < subPathCount; ++i) {

            bandShapes[i] = ObjectRenderUtil.transformShape(getFinalShape(subPaths[i].getShape()), scaleX, scaleY,
                    panOffset);

        }

        // 渐变、纹理等表中索引
        int fillLevel = CellAttributes3.getLevel(attrTable, 268435479, shapeFlags);
        // 如下地方统一使用裁剪来处理
        if (fillLevel != -1 && previewMode == 0 && fillColor == null) {

            boolean isSession = GraphicsUtil.isSessionActive();

            // 可见区域;
            Rectangle visibleRect = (Rectangle) mediator.call(4, view);

            // 原始大小
            Rectangle baseRect = new Rectangle(visibleRect);

            // 处理方案：调整可视区域大小，当图形位置有效偏移后
            if (panOffset != null) {
                // With a pan offset the reference rectangle keeps the visible size but is anchored
                // at the shape's pan origin.
                baseRect.x = (int) panOffset.getX();
                baseRect.y = (int) panOffset.getY();
            }

            // 绘制区域;
            Rectangle filledRect = filledShape.getBounds();

            // When the shape only partly overlaps the reference area, filledRect grows to cover
            // both. The tile range below then spans the union.
            boolean contain = baseRect.contains(filledRect) ? true : false;
            if (contain == false && baseRect.intersects(filledRect)) {
                filledRect.add(baseRect);
            }

            // 是否需要平移;
            double offX = 0, offY = 0;
            Rectangle targetRect = null;
            // 渐变填充前的原始区域，绘制后用于还原;
            Rectangle savedRect = null;
            int move = -1;
            int type = -1;

            // Level 2 works in device space with no transform change. Every other level translates
            // and scales the graphics first, so targetRect is in sheet units.
            if (fillLevel == 2) {
                targetRect = new Rectangle(baseRect);
            } else {
                if (panOffset != null) {
                    offX = panOffset.getX();
                    offY = panOffset.getY();
                }

                // 处理方案：移动画布到图形的位置
                if (offX != 0D || offY != 0D) {
                    graphics.translate(offX, offY);
                }

                // 处理方案：变换到目前指定的页面上
                graphics.scale(scaleX, scaleY);

                // The child count picks which pair of context dimensions sizes the paint
                // rectangle.
                switch (parentObject.getChildCount()) {
                    case 2:
                    case 3:
                    case 5:
                        targetRect = new Rectangle(0, 0, context.getSheetIndex(), context.getColumnCount());
                        break;
                    default:
                        targetRect = new Rectangle(0, 0, context.getVisibleColumns(), context.getVisibleRows());
                        break;

                }

                // 渐变转移;
                if (fillLevel == 0) {
                    savedRect = new Rectangle(targetRect);
                    move = CellAttributes3.getLeftIndent(attrTable, 268435479, shapeFlags);
                    // 获取渐变填充的过渡形式;
                    type = CellAttributes3.getTileMode(attrTable, 268435479, shapeFlags);
                }

                // 处理方案：比较页面视图的缩放比;
                if (isSession && attrCache != null) {
                    double sX = 1.0, sY = 1.0;
                    SheetContext sctx = attrCache.getView();
                    if (sctx instanceof DocumentModel) {
                        CallbackHandler handler = sctx.getSystemHandle();
                        PageRenderer render = null;
                        if ((handler != null) && (handler instanceof SlideEditorPanel)) {
                            SlideEditorPanel wdoc = (SlideEditorPanel) handler;
                            render = wdoc.getChartEditor();
                        }
                        if (render != null) {
                            sX = render.getScaleX();
                            sY = render.getScaleY();
                        }
                    }
                    if (sX == scaleX && sY == scaleY) {
                        targetRect.width = (int) (baseRect.width / scaleX);
                        targetRect.height = (int) (baseRect.height / scaleY);
                    }

                }

                // Mirrored moves 2 and 3 with tile modes 0 or 1 need a double-sized tile so both
                // halves of the mirror fit. Move 3 also shifts one width to the left first.
                // Containment is then recomputed against the enlarged rectangle.
                if ((move == 2 || move == 3) && (type == 0 || type == 1)) {
                    if (move == 3) {
                        baseRect.x -= baseRect.width; // 左移一个距离;
                        targetRect.x -= targetRect.width;
                    }
                    baseRect.width += baseRect.width;
                    baseRect.height += baseRect.height;
                    targetRect.width += targetRect.width;
                    targetRect.height += targetRect.height;

                    //重新计算一次;
                    contain = baseRect.contains(filledRect) ? true : false;
                    if (contain == false && baseRect.intersects(filledRect)) {
                        filledRect.add(baseRect);
                    }
                }
            }

            Paint fillPaint = null;

            if (fillColor != null) {
                fillPaint = fillColor;
            } else {
                fillPaint = parentObject.getPaint(targetRect, previewMode);
            }

            // 高亮，取反色
            if (outputPreview && !isHighLightPath) {
                fillPaint = GraphicsUtil.invertPaint(fillPaint);
            }

            // 图形出界的情况下，即必须大于可能目前的界面，才需要处理;
            int gradientWidth = 0;
            int gradientHeight = 0;
            int widthIndex = 1;
            int heightIndex = 1;
            int tileWidth = baseRect.width;
            int tileHeight = baseRect.height;
            // Tile indexing is needed only when the shape leaves the reference rectangle. Example:
            // base x=0, width=100 and filled x=-150, maxX=50. floor(-1.5) gives -2, so the base
            // moves to x=-200 and its maxX becomes -100. The overhang is 150, so widthIndex is
            // 1+ceil(1.5)=3, which gives tiles -2, -1 and 0.
            if (contain == false) {
                if (filledRect.x < baseRect.x)
                    gradientWidth = (int) Math.floor((filledRect.getX() - baseRect.getX()) / tileWidth);

                // A shape starting right of the base uses ceil, so the first tile begins at or
                // past the shape's left edge.
                if (filledRect.x > baseRect.x + baseRect.width)
                    gradientWidth = (int) Math
                            .ceil((filledRect.getX() - baseRect.getX() - baseRect.getWidth()) / tileWidth);

                if (filledRect.y < baseRect.y)
                    gradientHeight = (int) Math.floor((filledRect.getY() - baseRect.getY()) / tileHeight);

                if (filledRect.y > baseRect.y + baseRect.height)
                    gradientHeight = (int) Math
                        .ceil((filledRect.getY() - baseRect.getY() - baseRect.getHeight()) / tileHeight);

                if (gradientWidth != 0)
                    baseRect.x += gradientWidth * tileWidth;
                if (gradientHeight != 0)
                    baseRect.y += gradientHeight * tileHeight;

                // 计算出界的矩形区域大小;
                double max = filledRect.getMaxX() - baseRect.getMaxX();
                if (max > 0)
                    widthIndex += (int) Math.ceil(max / tileWidth);
                max = filledRect.getMaxY() - baseRect.getMaxY();
                if (max > 0)
                    heightIndex += (int) Math.ceil(max / tileHeight);
            }

            // The clip is saved here and reset with setClip after filling, so the next painter
            // sees the caller's clip.
            Shape saved = graphics.getClip();

            // 取得填充方式对应的模型
            graphics.clip(fillLevel == 2 ? filledShape : sourceShape);

            // 如果是渐变的话，就需要特殊处理;
            if (fillLevel == 0 && fillPaint instanceof GradientFillPaint) {
                int i, j;
                // 渐变过渡模型;
                GradientFillPaint gradient = (fillPaint instanceof GradientFillPaint)
                        ? (GradientFillPaint) fillPaint
                        : null;
                if (gradient == null || type < 0 || type > 3)
                    return;

                // The cycle method is changed per tile, so the starting mode is kept and restored
                // on the gradient afterwards.
                int cachetype = type;
                if (contain == false) {

                    // 缩放比小于1时的像素补偿;
                    int ceilX = scaleX < 1D ? (int) Math.ceil(1 / scaleX) : 0;
                    int ceilY = scaleY < 1D ? (int) Math.ceil(1 / scaleY) : 0;
                    if (move == 0) {
                        for (i = gradientWidth; i < widthIndex + gradientWidth; ++i) {
                            for (j = gradientHeight; j < heightIndex + gradientHeight; ++j) {

                                // Only positive indices get the seam overlap. Negative tiles use
                                // plain multiples of the width.
                                targetRect.x = i * targetRect.width - (i > 0 ? i * ceilX : 0);
                                targetRect.y = j * targetRect.height - (j > 0 ? j * ceilY : 0);

                                int curType = type;
                                // Move 0 flips between tile modes 0 and 1 on odd rows. Math.abs
                                // keeps negative rows such as -1 counted as odd.
                                int circle = Math.abs(j % 2);
                                if (circle == 1 && (type == 0 || type == 1)) {
                                    curType = (type + 1) % 2;
                                }

                                // 填充图形;
                                gradient.setCycleMethod(curType);
                                gradient.setBounds(targetRect);
                                graphics.setPaint(gradient);

                                ShapeUtil.fillShapeWithPaint(graphics, fillLevel, gradient, targetRect, highQuality,
                                        false, false);
                            }
                        }
                    }
                    else if (move == 1) {
                        for (i = gradientWidth; i < widthIndex + gradientWidth; ++i) {
                            for (j = gradientHeight; j < heightIndex + gradientHeight; ++j) {

                                targetRect.x = i * targetRect.width - (i > 0 ? i * ceilX : 0);
                                targetRect.y = j * targetRect.height - (j > 0 ? j * ceilY : 0);

                                int curType = type;
                                // Move 1 applies the same 0/1 flip on odd columns instead of odd
                                // rows.
                                int circle = Math.abs(i % 2);
                                if (circle == 1 && (type == 0 || type == 1)) {
                                    curType = (type + 1) % 2;
                                }

                                // 填充图形;
                                gradient.setCycleMethod(curType);
                                gradient.setBounds(targetRect);
                                graphics.setPaint(gradient);

                                ShapeUtil.fillShapeWithPaint(graphics, fillLevel, gradient, targetRect, highQuality,
                                        false, false);
                            }
                        }
                    }
                    else if (move == 2) {
                        for (i = gradientWidth; i < widthIndex + gradientWidth; ++i) {
                            for (j = gradientHeight; j < heightIndex + gradientHeight; ++j) {

                                targetRect.x = i * targetRect.width - (i > 0 ? i * ceilX : 0);
                                targetRect.y = j * targetRect.height - (j > 0 ? j * ceilY : 0);

                                int curType = type;
                                int circle = Math.abs(i % 2);
                                int row = Math.abs(j % 2);
                                // Moves 2 and 3 form a checkerboard. Tiles with mixed parity take
                                // mode 2 or 3, and the others shift modes 0 and 1 up by two.
                                if ((circle == 1 && row == 0) || (circle == 0 && row == 1)) {
                                    curType = (type != 0 && type != 2) ? 2 : 3;
                                } else {
                                    curType = type < 2 ? type + 2 : type;
                                }

                                // 填充图形;
                                gradient.setCycleMethod(curType);
                                gradient.setBounds(targetRect);
                                graphics.setPaint(gradient);

                                ShapeUtil.fillShapeWithPaint(graphics, fillLevel, gradient, targetRect, highQuality,
                                        false, false);
                            }
                        }
                    }
                    else if (move == 3) {
                        for (i = gradientWidth; i < widthIndex + gradientWidth; ++i) {
                            for (j = gradientHeight; j < heightIndex + gradientHeight; ++j) {

                                targetRect.x = i * targetRect.width - (i > 0 ? i * ceilX : 0);
                                //纵向过渡，需要左移一个距离;
                                if (type == 0 || type == 1)
                                    targetRect.x -= targetRect.width / 2;

                                targetRect.y = j * targetRect.height - (j > 0 ? j * ceilY : 0);

                                int curType = type;
                                int circle = Math.abs(i % 2);
                                int row = Math.abs(j % 2);
                                if ((circle == 1 && row == 0) || (circle == 0 && row == 1)) {
                                    curType = (type != 0 && type != 2) ? 2 : 3;
                                } else {
                                    curType = type < 2 ? type + 2 : type;
                                }

                                // 填充图形;
                                gradient.setCycleMethod(curType);
                                gradient.setBounds(targetRect);
                                graphics.setPaint(gradient);

                                ShapeUtil.fillShapeWithPaint(graphics, fillLevel, gradient, targetRect, highQuality,
                                        false, false);
                            }
                        }
                    }
                    else if (move == 4) {
                        for (i = gradientWidth; i < widthIndex + gradientWidth; ++i) {
                            for (j = gradientHeight; j < heightIndex + gradientHeight; ++j) {

                                targetRect.x = i * targetRect.width - (i > 0 ? i * ceilX : 0);
                                targetRect.y = j * targetRect.height - (j > 0 ? j * ceilY : 0);

                                int curType = type;
                                int circle = Math.abs(i % 2);
                                int row = Math.abs(j % 2);
                                // Move 4 mirrors in both axes and maps each parity pair to its own
                                // mode. For example, type 0 maps to 3 at (odd, odd), 2 at (even,
                                // odd), 1 at (odd, even) and 0 at (even, even).
                                if (circle == 1 && row == 1) {
                                    if (type == 0)
                                        curType = 3;
                                    else if (type == 1)
                                        curType = 2;
                                    else if (type == 2)
                                        curType = 1;
                                    else
                                        curType = 0;
                                } else if (circle == 0 && row == 1) {
                                    curType = (type == 2 || type == 3) ? type - 2 : type + 2;
                                } else if (circle == 1 && row == 0) {
                                    if (type == 0 || type == 1)
                                        curType = (type + 1) % 2;
                                    else
                                        curType = (type == 2) ? 3 : 2;
                                } else {
                                    curType = type;
                                }
                                // 填充图形;
                                gradient.setCycleMethod(curType);
                                gradient.setBounds(targetRect);
                                graphics.setPaint(gradient);

                                ShapeUtil.fillShapeWithPaint(graphics, fillLevel, gradient, targetRect, highQuality,
                                        false, false);
                            }
                        }
                    }
                    else if (move == 5) {
                        // Move 5 repeats the gradient unchanged, keeping whatever cycle method it
                        // already has.
                        for (i = gradientWidth; i < widthIndex + gradientWidth; ++i) {
                            for (j = gradientHeight; j < heightIndex + gradientHeight; ++j) {

                                targetRect.x = i * targetRect.width - (i > 0 ? i * ceilX : 0);
                                targetRect.y = j * targetRect.height - (j > 0 ? j * ceilY : 0);

                                // 填充图形;
                                gradient.setBounds(targetRect);
                                graphics.setPaint(gradient);

                                ShapeUtil.fillShapeWithPaint(graphics, fillLevel, gradient, targetRect, highQuality,
                                        false, false);
                            }
                        }
                    }
                } else {
                    //处理方案：纠正矩形绘制时大小的问题;
                    if ((move == 2 || move == 3)
                            && (type == 0 || type == 1)) {
                        gradient.setCycleMethod(type + 2);
                    }
                    gradient.setBounds(targetRect);
                    graphics.setPaint(gradient);

                    ShapeUtil.fillShapeWithPaint(graphics, fillLevel, gradient, targetRect, highQuality, false, false);
                }

                // The gradient is returned to the mode and bounds it had before the tiles changed
                // it.
                gradient.setCycleMethod(cachetype);
                if (savedRect != null)
                    gradient.setBounds(savedRect);
            } else {
                // setting paint
                graphics.setPaint(fillPaint);
                // 直接取rect来填充;
                targetRect.x += gradientWidth * targetRect.width;
                targetRect.y += gradientHeight * targetRect.height;
                targetRect.width = widthIndex * targetRect.width;
                targetRect.height = heightIndex * targetRect.height;

                ShapeUtil.fillShapeWithPaint(graphics, fillLevel, fillPaint, targetRect, highQuality,
                        highQuality && fillLevel == 3
                                && CellAttributes3.getFontSize(attrTable, 268435479, shapeFlags) == 2,
                        false);

            }

            // 恢复至前一模型;
            graphics.setClip(saved);
            // The transform must be restored before paintColorBlocks, because the band shapes are
            // already in device space.
            graphics.setTransform(originalTransform);

            // 通过裁剪去区分颜色;
            paintColorBlocks(graphics, subPathCount, 268435479, shapeFlags, previewMode, subPaths,
                    outputPreview, isHighLightPath, bandShapes, highQuality);

            // 将用于临时的填充色恢复
            fillColor = null;

            return;
        }

        // Plain path: the override colour comes first, then white for non-zero render modes, then
        // the caller's solid colour, then the parent's paint.
        Paint fillPaint = null;
        if (fillColor != null)
            fillPaint = fillColor;
        else if (previewMode != 0)
            fillPaint = Color.white;
        else
            fillPaint = solidOverride != null ? solidOverride : parentObject.getPaint(null, previewMode);

        // 高亮，取反色
        if (outputPreview && !isHighLightPath)
            fillPaint = GraphicsUtil.invertPaint(fillPaint);

        graphics.setPaint(fillPaint);

        ShapeUtil.fillShapeWithPaint(graphics, -1, fillPaint, filledShape, highQuality, false,
                false);

        paintColorBlocks(graphics, subPathCount, 268435479, shapeFlags, previewMode, subPaths,
                outputPreview, isHighLightPath, bandShapes, highQuality);

        // 将用于临时的填充色恢复
        fillColor = null;
    }

    /**
     * Fills each text band over the base fill. Picture content gets fixed light and dark bands.
     * Other content gets the resolved fill colour with per-band alpha.
     */
    private void paintColorBlocks(Graphics2D graphics, int subPathCount, int attrFlags, int shapeFlags, int renderType,
            SubPath[] subPaths, boolean isHighLight, boolean isHighLightPath, Shape[] bandShapes, boolean highQuality) {

        // With no bands there is nothing to paint, and bandShapes is null exactly when the count
        // is zero.
        if (subPathCount == 0 || subPaths == null || bandShapes == null)
            return;

        // 图形内容为图片时，按段填充固定颜色
        if (getDataByPointer() instanceof PictureObject && getDataByPointer().hasContent()) {

            Paint oldPaint = graphics.getPaint();

            Color fillColor = null; // 渐变颜色;
            if (subPathCount == 1) { // 只有一个分割区域，则直接填白色;
                fillColor = OverlayStyle.whiteMid;
                graphics.setPaint(fillColor);

                ShapeUtil.fillShape(graphics, -1, fillColor, bandShapes[0], highQuality, false);
            }
            // 多个区域;
            else {
                // This is integer division, so the +0.5f is truncated away. Five bands give
                // high=2, so bands 0 and 1 are the first group.
                int high = (int) (subPathCount / 2 + 0.5f);
                for (int i = 0; i < subPathCount; ++i) {
                    if (ShapeUtils.isEditableType(shapeKind) && getObjectType() == 0) {

                        // Kinds 84, 16 and 22 get their own schemes. Other editable kinds are
                        // either all dark or, when embedded, dark then light.
                        if (shapeKind != 84 && shapeKind != 16 && shapeKind != 22) {
                            // 其余的图形按段均分
                            if (!ShapeUtil.isEmbeddedType(shapeKind)) {
                                fillColor = OverlayStyle.blackSoft;
                            } else {
                                fillColor = i < high ? OverlayStyle.blackSoft : OverlayStyle.whiteMid;
                            }
                        } else if (shapeKind == 84) {
                            // Kind 84 colours only its first four bands. Later bands keep the
                            // previous band's colour.
                            switch (i) {
                                case 0:
                                    fillColor = ColorUtil.withAlpha(255, 255, 255, 102);
                                    break;
                                case 1:
                                    fillColor = ColorUtil.withAlpha(255, 255, 255, 51);
                                    break;
                                case 2:
                                    fillColor = ColorUtil.withAlpha(0, 0, 0, 100);
                                    break;
                                case 3:
                                    fillColor = ColorUtil.withAlpha(0, 0, 0, 50);
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            fillColor = i < high ? OverlayStyle.whiteMid : OverlayStyle.blackSoft;
                        }
                        // 其余类型图形渐变按段均分
                    } else {
                        fillColor = i < high ? OverlayStyle.whiteMid : OverlayStyle.blackSoft;
                    }

                    graphics.setPaint(fillColor);
                    ShapeUtil.fillShape(graphics, -1, fillColor, bandShapes[i], highQuality, false);
                }
            }

            // 恢复至前一模型;
            graphics.setPaint(oldPaint);

            // Picture content never reaches the attribute-based colouring below.
            return;
        }

        // 设置渐变色;
        Color blockPaint = null;

        // 处理方案：判断当前填充风格;
        if (fillColor == null) {

            DrawObject drawObj = getParent();
            AppContext2 ctx = AppContext2.of(null);
            ColorPalette style = drawObj == null ? ctx.getDocumentPalette(document) : drawObj.getStyle();
            if (style == null)
                style = ctx.getFallbackPalette();

            // 单个图形设置颜色，即用图形本身的信息;
            int[] indexs = drawObj == null ? GraphicsUtil.getSelectionIndexes(ctx) : drawObj.getFlagArray();

            blockPaint = getFillInfo().getFillColor(attrTable, attrFlags, shapeFlags, style, renderType, 1, indexs);

            // 数据异常的情况，就直接返回;
            if (blockPaint == null)
                return;

            // 处理方案：底色存在透明支持;
            int transValue = CellAttributes3.getAlignment(attrTable, attrFlags, shapeFlags);
            if (transValue != 0 && blockPaint != null) {
                // The transparency value is a percentage. For example, 30 gives (70/100)*255,
                // which is 178 alpha.
                int nAlpha = (int) ((100 - transValue) / (float) 100 * 255);
                blockPaint = ColorUtil.withAlpha(blockPaint.getRed(), blockPaint.getGreen(),
                        blockPaint.getBlue(), nAlpha);
            }
        }
        // 已设置的填充颜色，就直接使用;
        else
            blockPaint = fillColor;

        // 通过裁剪去区分颜色;
        for (int i = 0; i < subPathCount; ++i) {

            // 检查当前填充参数索引值是否属于独立填充范围值
            int level = CellAttributes3.getLevel(attrTable, getFillAttRow(), getPaintFillLib());

            // 只有带填充的部分才进行颜色的处理
            if (subPaths[i].isFilled()) {

                // A positive level replaces the colour per band. Paint kinds up to 2 keep the RGB
                // at alpha 51, kind 3 uses black at 102, and the rest use black at 51. The value
                // carries over into later bands.
                if (level > 0) {
                    if (subPaths[i].getPaintKind() <= 2) { // 统一的透明度
                        blockPaint = ColorUtil.withAlpha(blockPaint.getRed(), blockPaint.getGreen(),
                                blockPaint.getBlue(), (int) (0.2f * 255));
                    } else if (subPaths[i].getPaintKind() == 3) { // 统一的透明度
                        blockPaint = ColorUtil.withAlpha(Color.black.getRed(), Color.black.getGreen(),
                                Color.black.getBlue(), (int) (0.4f * 255));
                    } else {
                        blockPaint = ColorUtil.withAlpha(Color.black.getRed(), Color.black.getGreen(),
                                Color.black.getBlue(), (int) (0.2f * 255));
                    }
                }

                // Unfilled sub-paths are skipped, so their bands show the base fill unchanged.
                Paint newPaint = subPaths[i].createPaint(blockPaint);

                // 高亮，取反色
                if (isHighLight && !isHighLightPath)
                    newPaint = GraphicsUtil.invertPaint(newPaint);

                // setting paint
                graphics.setPaint(newPaint);

                ShapeUtil.fillShape(graphics, -1, newPaint, bandShapes[i], highQuality, false);

            }
        }
    }

    @Override
    public boolean isLinkChartType() {
        // Type 14 marks a linked chart, type 3 a chart, type 22 a group and any negative type
        // means no type.
        return objectType == 14 ? true : false;
    }

    @Override
    public boolean isChartType() {
        return objectType == 3 ? true : false;
    }

    @Override
    public boolean isNullType() {
        return objectType < 0 ? true : false;
    }

    @Override
    public boolean isGroup() {
        return getObjectType() == 22 ? true : false;
    }

    @Override
    public void setPreviewMode(boolean mode) {
        this.previewing = mode;
    }

    @Override
    public boolean isPreviewMode() {
        return previewing;
    }

    @Override
    public float getTotalAngle() {
        float angle = getViewRotateAngle();

        // Rotation accumulates up the chain of enclosing groups until getGroup returns null.
        for (GroupShape container = (GroupShape) getGroup(); container != null;
                container = (GroupShape) container.getGroup()) {
            angle += container.getViewRotateAngle();
        }

        // Java's remainder keeps the sign, so a total of -30 stays -30 and 370 becomes 10.
        return angle % 360;
    }

}
