package app.shape;

import app.doc.util.TextEditor;
import app.draw.ShapeUtil;
import app.format2.PictureObject;
import app.chart.style.ColorPalette;
import app.listformat.ShapeBorderAttributes;
import app.shape.connector.PresetShape;
import app.shape.connector.SubPath;
import app.shape.line.CurveLine;
import app.shape.edit.AttLibUtil;
import app.shape.edit.ObjectFilters;
import app.shape.edit.PathStyler;
import app.shape.edit.ShapeUtils;
import app.slide.view.SlideView2;
import app.ui.overlay.OverlayStyle;
import app.view.layout.DrawObject;
import game.commonkit.CellAttributes3;
import game.commonkit.ColorUtil;
import game.commonkit.ColorUtil2;
import game.commonkit.DlgUtility;
import game.commonkit.ObjectRenderUtil;
import game.commonkit.ShapeObjectUtils;
import game.commonkit.SpecialLinePainter;
import emo.dialog.texture.MultiStopGradientPaint;
import emo.dialog.texture.TexturePaintFactory;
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
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;

/**
 * A drawable shape in a document's attribute table; the -1 field defaults mean "not set", and
 * transient fields hold per-paint state that is rebuilt on demand rather than saved.
 */
public class ShapeObject extends DoorObject implements Anchored, Enumeration, ISolidObject, Disposable, JustSaver, Serializable {
    protected int animationTarget = -1;
    protected int objectType = -1;
    protected int shapeKind = -1;
    protected byte applicationType = -1;
    protected int secondaryIndex = -1;
    public transient int drawFlags;
    protected transient DoorData document;
    protected transient AttrTable attrTable;
    transient int workIndex;
    private transient boolean stateFlag;
    protected transient boolean resizing;
    transient double cachedScale;
    protected transient float[] dashPattern;
    private transient boolean clipPending;
    protected transient Color backColor;
    private transient boolean animSkipped;
    private transient HashMap attributes2;

    // Draws the outline of the shape: line paint, dash pattern, rotation and arrow heads.
    public void drawOutline(Graphics g, double xShear, double yShear, Point2D shift, boolean isTrasp, boolean isDraw, int temp, Shape itShape, boolean isHighQuality, boolean is) {
        // Painting is skipped for filtered shapes unless animSkipped is set, and for any shape
        // that AttLibUtil does not consider drawable.
        if ((!ObjectFilters.isFiltered(this) || this.animSkipped) && AttLibUtil.isDrawable(this)) {
            // This local shadows the field of the same name; here it only records whether the view
            // is in picture-clip mode, which later gates the resize outline.
            int animationTarget = 0;
            IShapeMediator shapeMediator = this.document.getMainModel().getViewControl().getShapeMediator();
            if (this.applicationType == 2 && shapeMediator != null) {
                ShapeView view = shapeMediator.getView();
                if (view != null && view.isPictureClip()) {
                    animationTarget = 1;
                }
            }
            Graphics2D g2 = (Graphics2D) g;
            if ((this.getObjectType() == 31 || this.getObjectType() == 32) && this.getDataByPointer().isEditing()) {
                ShapeUtils.drawEditingFrame(null, this.document.getMainModel().getViewControl(), g2, this, xShear, yShear, shift, false);
            }
            IBaseShape baseShape = this.getShapeByPointer();
            // The ink-mark cache is created lazily and only for application type 1, so every later
            // use of attributes2 is guarded by the same type check.
            if (this.applicationType == 1 && this.attributes2 == null) {
                this.attributes2 = new HashMap();
            }
            Shape finalShape;
            // A caller-supplied shape is used as is, unless it is null or a highlight (isTrasp)
            // pass is requested, in which case the outline is rebuilt from the base shape.
            if (isTrasp || itShape == null) {
                // For ink marks, the already transformed outline cached under animationTarget is
                // reused, so repeated paints skip the transform work.
                if (this.applicationType == 1 && shapeMediator != null && shapeMediator.isInkMark() && this.attributes2.containsKey(this.animationTarget)) {
                    finalShape = (Shape) this.attributes2.get(this.animationTarget);
                } else if (!this.clipPending) {
                    // JalsaLio shapes get their path built with this object as context and are
                    // transformed differently from ordinary shapes.
                    if (this.isJalsaLio()) {
                        Shape shapea = !isTrasp ? baseShape.getShape(this) : baseShape.getHighlightPath();
                        finalShape = this.getTransformedShape(shapea);
                    } else {
                        Shape shapea = !isTrasp ? baseShape.getShape() : baseShape.getHighlightPath();
                        finalShape = this.getFinalShape(shapea);
                    }

                    finalShape = ObjectRenderUtil.transformShape(finalShape, xShear, yShear, shift);
                } else {
                    finalShape = ObjectRenderUtil.transformShape(baseShape.getShape(), xShear, yShear, shift);
                }
            } else {
                finalShape = itShape;
            }

            // Nothing can be drawn without an outline; returning here leaves the graphics state
            // untouched because nothing has been changed yet.
            if (finalShape == null) {
                return;
            }

            // The stroke is saved before any change so that the finally block can restore it on
            // every exit path, including the early returns.
            Stroke um = g2.getStroke();
            // In batch mode, shapes of the matching kind first paint their fill area without a
            // border.
            if (ObjectRenderUtil.batchMode && ShapeTypeUtil.checkShapeTypeFlags(this.shapeKind, false, false)) {
                Shape noBorderShape = this.getFinalShape(!isTrasp ? baseShape.getFillShape(this) : baseShape.getHighlightPath());
                noBorderShape = ObjectRenderUtil.transformShape(noBorderShape, xShear, yShear, shift);
                this.drawNoBorderShape(g2, noBorderShape, xShear, false);
            }

            try {
                int mh = this.getFillAttRow();
                int k = this.getLineOtherLib();
                boolean hasFill = CellAttributes3.isFlag(this.attrTable, mh, k);
                // With no line set and no override color, only placeholder hints are drawn: black
                // outlines for some temp modes, or a dark-gray line with a white dashed line over
                // it for picture placeholders. After that the method returns.
                if (!hasFill && this.backColor == null) {
                    int arrowWidth = 0;
                    if (this.applicationType == 2 && shapeMediator != null) {
                        ShapeView view = shapeMediator.getView();
                        if (view != null && view.isPictureClip()) {
                            arrowWidth = 1;
                        }
                    }

                    // The black outline is drawn only when the current color is the Color.WHITE
                    // constant itself, since == compares references.
                    if (temp == 1 && CellAttributes3.isFlag(this.attrTable, mh, this.getPaintFillLib()) && CellAttributes3.getLevel(this.attrTable, this.getFillAttRow(), this.getPaintFillLib()) == -1 && g2.getColor() == Color.WHITE) {
                        g2.setColor(Color.black);
                        g2.draw(finalShape);
                    }

                    if (temp == 2 && CellAttributes3.isFlag(this.attrTable, mh, this.getPaintFillLib()) && ((ShapeUtil.isSpecialPlaceholder(this.getPlaceHolderType()) ? 0 : 1) | (this.document.getMainModel().getViewControl().getViewInfo().viewMode == 2 ? 1 : 0)) != 0 && CellAttributes3.getLevel(this.attrTable, this.getFillAttRow(), this.getPaintFillLib()) == -1) {
                        g2.setColor(Color.black);
                        g2.draw(finalShape);
                    } else if (this.getDataByPointer() instanceof PictureObject && this.getDataByPointer().hasContent() && this.getLayoutPosition() != -1 && arrowWidth == 0 && this.shapeKind >= 41 && (this.shapeKind <= 52 || this.shapeKind == 61 || this.shapeKind == 62 || this.shapeKind == 63)) {
                        Paint um1 = g2.getPaint();
                        Stroke shapeBorderPaint = g2.getStroke();
                        Paint b = Color.darkGray;
                        g2.setPaint(b);
                        g2.setStroke(OverlayStyle.plainStroke);
                        if (finalShape != null) {
                            g2.draw(finalShape);
                        }

                        BasicStroke um3 = SlideView2.dashedStroke;
                        b = Color.white;
                        g2.setPaint(b);
                        g2.setStroke(um3);
                        if (finalShape != null) {
                            g2.draw(finalShape);
                        }

                        // Paint and stroke are put back so later drawing on g2 is not affected by
                        // the placeholder styling.
                        g2.setPaint(um1);
                        g2.setStroke(shapeBorderPaint);
                    }

                    return;
                }

                // During a resize in picture-clip mode, application type 2 draws a thin 0.5 px
                // preview in dark gray and then white, with no real line styling.
                if (this.getApplicationType() == 2 && this.getObjectType() == 0 && this.resizing && animationTarget != 0) {
                    Paint um1 = g2.getPaint();
                    Stroke animationTarget1 = g2.getStroke();
                    Paint shape1 = Color.DARK_GRAY;
                    g2.setPaint(shape1);
                    Stroke shape2 = new BasicStroke(0.5F, 0, 0, 10.0F);
                    g2.setStroke(shape2);
                    if (finalShape != null) {
                        g2.draw(finalShape);
                    }

                    shape1 = Color.white;
                    g2.setPaint(shape1);
                    g2.setStroke(shape2);
                    if (finalShape != null) {
                        g2.draw(finalShape);
                    }

                    g2.setPaint(um1);
                    g2.setStroke(animationTarget1);
                    return;
                }

                boolean specialLine = ShapeUtils.hasSpecialLine(this);
                if (specialLine) {
                    int lineStyle = CellAttributes3.getHangingIndent(this.attrTable, this.getLineAttRow(), this.getLineAttLib());
                    // Line styles 100 to 117 are drawn by SpecialLinePainter, which handles the
                    // whole outline, so nothing else is drawn.
                    if (lineStyle >= 100 && lineStyle <= 117) {
                        SpecialLinePainter.draw(g2, this, xShear, yShear, shift, lineStyle, temp);
                        return;
                    }
                }

                int lineArrow1 = 0;
                // An override color without a line setting keeps dash style 0, so the override is
                // drawn with a solid line.
                if (this.backColor == null || hasFill) {
                    if (!specialLine) {
                        lineArrow1 = ShapeBorderAttributes.getDashStyle(this.attrTable, this.getLineAttRow(), this.getPaintLineLib());
                    }
                }

                // A mirrored shape with unscaled dashes swaps dash styles 2 and 3 so the
                // asymmetric pattern still reads the same way after the flip.
                if (AttLibUtil.isMirrored(this) && !AttLibUtil.isScaledDash(this)) {
                    if (lineArrow1 == 2) {
                        lineArrow1 = 3;
                    } else if (lineArrow1 == 3) {
                        lineArrow1 = 2;
                    }
                }

                // The dash buffer is sized per style and reused: style 0 uses 2 floats, style 1
                // uses 4, and styles 2 to 4 use 6. It is only reallocated when the length does not
                // match.
                if (lineArrow1 >= 0 && lineArrow1 <= 4 && AttLibUtil.supportsDash(this)) {
                    if (lineArrow1 == 0) {
                        if (this.dashPattern == null || this.dashPattern.length != 2) {
                            this.dashPattern = new float[2];
                        }
                    } else if (lineArrow1 == 1) {
                        if (this.dashPattern == null || this.dashPattern.length != 4) {
                            this.dashPattern = new float[4];
                        }
                    } else if (lineArrow1 >= 2 && lineArrow1 <= 4 && (this.dashPattern == null || this.dashPattern.length != 6)) {
                        this.dashPattern = new float[6];
                    }
                }

                int lineArrow2 = 0;
                float angle = 0.0F;
                if (!this.clipPending) {
                    // The total angle in degrees is turned into radians for Graphics2D.rotate; for
                    // example, 90 becomes about 1.5708.
                    angle = (float) (this.getTotalAngle() * 3.141592653589793D / 180.0D);
                }

                Point2D center = null;
                // For a rotated shape with shading, the paint is set up in unrotated space and the
                // graphics are rotated about the center. Every shape drawn later is rotated back
                // by -angle to cancel this.
                if (CellAttributes3.getShadingIndex(this.attrTable, mh, k) != -1 && CellAttributes3.isFillStyle(this.attrTable, this.getFillAttRow(), this.getLineOtherLib()) && angle != 0.0F) {
                    lineArrow2 = 1;
                    center = this.getFinalCenterPoint(1.0D, 1.0D, null);
                }

                Paint linePaint;
                if (this.backColor != null) {
                    linePaint = this.backColor;
                } else {
                    int alpha = CellAttributes3.getAlignment(this.attrTable, mh, k);
                    int mit = CellAttributes3.getLevel(this.attrTable, mh, k);
                    DrawObject lt = this.getParent();
                    AppContext2 context = AppContext2.getInstance(null);
                    // The palette comes from the parent when there is one, otherwise from the
                    // document context, and then from the default palette if both are missing.
                    ColorPalette clp = lt == null ? context.getColorPalette(this.document) : lt.getColorPalette();
                    if (clp == null) {
                        clp = context.getDefaultColorPalette();
                    }

                    int[] clk = lt == null ? ShapeUtil.getThemeColors(context) : lt.getThemeColors();
                    // Special lines with fill level 2 get a flat color paint, adjusted by the
                    // alignment value when it is nonzero.
                    if (specialLine && hasFill && mit == 2) {
                        linePaint = this.getLineInfo().createColorPaint(this.attrTable, mh, k, clp, 0, 2, clk);
                        if (alpha != 0 && linePaint != null) {
                            linePaint = ColorUtil2.adjustColor((Color) linePaint, alpha);
                        }
                    } else {
                        Rectangle bgt;
                        if (lineArrow2 != 0) {
                            // Paint bounds are taken from the unrotated outline so a gradient
                            // lines up with the shape, not with its rotated bounding box.
                            bgt = ShapeObjectUtils.rotateShape(center.getX(), center.getY(), -angle, finalShape).getBounds();
                        } else {
                            bgt = finalShape.getBounds();
                        }

                        // The line width is converted from points to pixels and scaled. Pictures
                        // use double plus one; for example, a 2 px width becomes 5.
                        double lineWidth = ShapeBorderAttributes.getLineWidth(this.attrTable, this.getLineAttRow(), this.getLineAttLib()) * DlgUtility.POINT_TO_PIXEL * xShear;
                        if (this.getDataByPointer() instanceof PictureObject) {
                            lineWidth = lineWidth * 2.0D + 1.0D;
                        }

                        // Without the line flag the width is zero, so the paint bounds are just
                        // the outline bounds.
                        if (!CellAttributes3.isFlag(this.attrTable, this.getFillAttRow(), this.getLineOtherLib())) {
                            lineWidth = 0.0D;
                        }

                        // The bounds grow by half the width on each side to cover the whole
                        // stroke. For example, width 4 at x=10 gives x=8 and adds 4 to the width.
                        bgt.x = (int) (bgt.x - lineWidth / 2.0D);
                        bgt.y = (int) (bgt.y - lineWidth / 2.0D);
                        bgt.width = (int) (bgt.width + lineWidth);
                        bgt.height = (int) (bgt.height + lineWidth);
                        linePaint = this.getLineInfo().createFillPaint(this.attrTable, mh, k, bgt, false, clp, 0, false, 2, false, this.getParentObject() != null, this.getParent() == null ? ShapeUtil.getThemeColors(context) : this.getParent().getThemeColors());
                    }
                }

                Paint paint = g2.getPaint();
                if (linePaint != null) {
                    // Highlight passes (isTrasp, or temp above 90) change the paint unless the
                    // preset shape has its own custom paint.
                    if ((isTrasp || temp > 90) && ((PresetShape) baseShape).getCustomPaint() == null) {
                        linePaint = ShapeUtil.toHighlightPaint(linePaint);
                    }

                    // Temp values from 1 to 89 force a black line, replacing any paint or
                    // highlight set above.
                    if (temp != 0 && temp < 90 && linePaint != null) {
                        linePaint = Color.black;
                    }

                    // Delete mode draws solid colors at alpha 50 out of 255, so the shape looks
                    // faded.
                    if (this.isNeedDeleteMode() && linePaint instanceof Color) {
                        Color fillType = (Color) linePaint;
                        linePaint = ColorUtil.createColor(fillType.getRed(), fillType.getGreen(), fillType.getBlue(), 50);
                    }

                    // a gradient on a line is turned to follow the line's direction and restored afterwards
                    int savedAngle = Integer.MAX_VALUE;
                    // Only linear gradients (type 0) on line or connector shapes are turned. The
                    // amount depends on the angle quadrant and on which way the line runs from
                    // start to end.
                    if ((ShapeTypeUtil.isLineKind(this.shapeKind, true) || ShapeTypeUtil.isConnectorKind(this.shapeKind)) && linePaint instanceof MultiStopGradientPaint && ((MultiStopGradientPaint) linePaint).getGradientType() == 0) {
                        int gradientAngle = ((MultiStopGradientPaint) linePaint).getAngle();
                        float startX = baseShape.getStartX();
                        float startY = baseShape.getStartY();
                        float endX = baseShape.getEndX();
                        float endY = baseShape.getEndY();
                        // For angles 0 and 180, only lines running right to left are turned by
                        // 180. For 90 and 270, only lines running upward are turned by 180.
                        if (gradientAngle != 0 && gradientAngle != 180) {
                            if (gradientAngle != 90 && gradientAngle != 270) {
                                // For example, with an angle of 45 and a line running down and to
                                // the left, the angle becomes 135. savedAngle keeps 45 so it can
                                // be restored.
                                if ((gradientAngle > 0 && gradientAngle < 90) || (gradientAngle > 180 && gradientAngle < 270)) {
                                    if (startX >= endX && startY < endY) {
                                        savedAngle = ((MultiStopGradientPaint) linePaint).getAngle();
                                        ((MultiStopGradientPaint) linePaint).setAngle((savedAngle + 90) % 360);
                                    }

                                    if (startX > endX && startY >= endY) {
                                        savedAngle = ((MultiStopGradientPaint) linePaint).getAngle();
                                        ((MultiStopGradientPaint) linePaint).setAngle((savedAngle + 180) % 360);
                                    }

                                    if (startX <= endX && startY > endY) {
                                        savedAngle = ((MultiStopGradientPaint) linePaint).getAngle();
                                        ((MultiStopGradientPaint) linePaint).setAngle((savedAngle + 270) % 360);
                                    }
                                } else if ((gradientAngle > 90 && gradientAngle < 180) || (gradientAngle > 270 && gradientAngle < 360)) {
                                    if (startX >= endX && startY < endY) {
                                        savedAngle = ((MultiStopGradientPaint) linePaint).getAngle();
                                        ((MultiStopGradientPaint) linePaint).setAngle((savedAngle - 90) % 360);
                                    }

                                    if (startX > endX && startY >= endY) {
                                        savedAngle = ((MultiStopGradientPaint) linePaint).getAngle();
                                        ((MultiStopGradientPaint) linePaint).setAngle((savedAngle + 180) % 360);
                                    }

                                    if (startX <= endX && startY > endY) {
                                        savedAngle = ((MultiStopGradientPaint) linePaint).getAngle();
                                        ((MultiStopGradientPaint) linePaint).setAngle((savedAngle + 90) % 360);
                                    }
                                }
                            } else if (startY > endY) {
                                savedAngle = ((MultiStopGradientPaint) linePaint).getAngle();
                                ((MultiStopGradientPaint) linePaint).setAngle((savedAngle + 180) % 360);
                            }
                        } else if (startX > endX) {
                            savedAngle = ((MultiStopGradientPaint) linePaint).getAngle();
                            ((MultiStopGradientPaint) linePaint).setAngle((savedAngle + 180) % 360);
                        }
                    }

                    // Saved hints are restored at the end, but only when line shapes changed them.
                    RenderingHints lineArrow = null;
                    if (ObjectRenderUtil.isLineShapeType(this.shapeKind)) {
                        lineArrow = g2.getRenderingHints();
                        if (this.shapeKind == 0) {
                            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                            g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
                        } else if (AttLibUtil.isStraightLine((CurveLine) baseShape)) {
                            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
                        }
                    }

                    g2.setPaint(linePaint);
                    // An override color without a line setting draws at 1 px. Otherwise the stroke
                    // width is the line width in points converted to pixels, with a minimum of 1.
                    float fill = this.backColor != null && !hasFill ? 1.0F : (float) (ShapeBorderAttributes.getLineWidth(this.attrTable, this.getLineAttRow(), this.getPaintLineLib()) * DlgUtility.POINT_TO_PIXEL * xShear);
                    boolean isClosed = ShapeUtils.isFillOnly(this);
                    // Fill-only shapes always use a width of 1, because they are filled rather
                    // than stroked.
                    if (fill < 1.0F || isClosed) {
                        fill = 1.0F;
                    }

                    if (lineArrow2 != 0) {
                        g2.rotate(angle, center.getX(), center.getY());
                    }

                    int lineType = 0;
                    if (!specialLine) {
                        lineType = ShapeBorderAttributes.getLineType(this.attrTable, this.getLineAttRow(), this.getPaintLineLib());
                    }

                    int joinStyle = !specialLine ? ShapeBorderAttributes.getJoinStyle(this.attrTable, this.getLineAttRow(), this.getPaintLineLib()) : 1;
                    if (joinStyle == -1) {
                        joinStyle = baseShape.getJoinStyle();
                    }

                    int capStyle = !specialLine ? ShapeBorderAttributes.getCapStyle(this.attrTable, this.getLineAttRow(), this.getPaintLineLib()) : 1;
                    BasicStroke shapeStroke1 = TexturePaintFactory.createStroke(lineType, fill, joinStyle, capStyle);
                    // The high-quality path for non-color paints draws the dashes through
                    // drawShape or fillOrStrokeShape, one visible subpath at a time when there are
                    // several.
                    if (isHighQuality && !(linePaint instanceof Color)) {
                        if (lineArrow1 >= 0 && lineArrow1 < 5 && AttLibUtil.supportsDash(this)) {
                            this.dashPattern = PathStyler.createDashPattern(lineArrow1, fill, this.dashPattern, AttLibUtil.isScaledDash(this), baseShape);
                            PresetShape tempValue = (PresetShape) baseShape;
                            SubPath[] temp1 = tempValue.getSubPaths();
                            if (temp1 != null && temp1.length > 1) {
                                for (int index = 0; index < temp1.length; ++index) {
                                    SubPath subPath = temp1[index];
                                    if (subPath.isVisible()) {
                                        Shape subShape = ObjectRenderUtil.transformShape(!this.clipPending ? this.getFinalShape(subPath.getPath()) : subPath.getPath(), xShear, yShear, shift);
                                        if (lineArrow2 != 0) {
                                            subShape = ShapeObjectUtils.rotateShape(center.getX(), center.getY(), -angle, subShape);
                                        }

                                        this.drawShape(g2, subShape, shapeStroke1, lineArrow1, lineType, baseShape, xShear, yShear, isDraw, shift, true);
                                    }
                                }
                            } else {
                                // When a shape has arrows, its line is replaced by the cut line,
                                // which ends where the arrow head starts, so the two do not
                                // overlap.
                                if (baseShape.hasArrow()) {
                                    finalShape = ObjectRenderUtil.transformShape(!this.clipPending ? this.getFinalShape(baseShape.getCutLine(this)) : baseShape.getCutLine(this), xShear, yShear, shift);
                                }

                                if (lineArrow2 != 0) {
                                    finalShape = ShapeObjectUtils.rotateShape(center.getX(), center.getY(), -angle, finalShape);
                                }

                                this.drawShape(g2, finalShape, shapeStroke1, lineArrow1, lineType, this.getShapeByPointer(), xShear, yShear, isDraw, shift, true);
                            }
                        } else {
                            if (lineArrow2 != 0) {
                                finalShape = ShapeObjectUtils.rotateShape(center.getX(), center.getY(), -angle, finalShape);
                                // When rotated, the un-rotated outline is also drawn before the
                                // arrow cut line is picked.
                                this.fillOrStrokeShape(g2, shapeStroke1, finalShape, linePaint);
                            }

                            if (baseShape.hasArrow()) {
                                finalShape = ObjectRenderUtil.transformShape(!this.clipPending ? this.getFinalShape(baseShape.getCutLine(this)) : baseShape.getCutLine(this), xShear, yShear, shift);
                            }

                            this.fillOrStrokeShape(g2, shapeStroke1, finalShape, linePaint);
                        }

                        if (baseShape.hasArrow()) {
                            Shape arrowShape = ObjectRenderUtil.transformShape(!this.clipPending ? this.getFinalShape(baseShape.getArrowShape()) : baseShape.getArrowShape(), xShear, yShear, shift);
                            if (lineArrow2 != 0) {
                                arrowShape = ShapeObjectUtils.rotateShape(center.getX(), center.getY(), -angle, arrowShape);
                            }

                            ShapeTypeUtil.paintArrow(g2, 2, linePaint, arrowShape, true, false);
                        }
                    } else {
                        if (lineArrow1 >= 0 && lineArrow1 < 5 && AttLibUtil.supportsDash(this)) {
                            this.dashPattern = PathStyler.createDashPattern(lineArrow1, fill, this.dashPattern, AttLibUtil.isScaledDash(this), baseShape);
                            if (ShapeTypeUtil.hasOutline(this.getShapeType())) {
                                this.drawShape(g2, finalShape, shapeStroke1, lineArrow1, lineType, this.getShapeByPointer(), xShear, yShear, isDraw, shift, false);
                            }

                            if (baseShape.hasArrow()) {
                                finalShape = ObjectRenderUtil.transformShape(!this.clipPending ? this.getFinalShape(baseShape.getCutLine(this)) : baseShape.getCutLine(this), xShear, yShear, shift);
                            }

                            if (lineArrow2 != 0) {
                                finalShape = ShapeObjectUtils.rotateShape(center.getX(), center.getY(), -angle, finalShape);
                            }

                            if (this.applicationType == 1 && this.objectType == 0 && shapeMediator != null) {
                                TextEditor temp1 = shapeMediator.getWord();
                                if (temp1 != null) {
                                    Rectangle bounds = g2.getClipBounds();
                                    // The clip is widened by 1 plus the editor's clip margin on
                                    // every side so thick or antialiased edges next to a text
                                    // frame are not cut off.
                                    int xs = 1 + (int) (1.0F * temp1.getClipMargin());
                                    if (bounds != null) {
                                        g2.setClip(bounds.x - xs, bounds.y - xs, bounds.width + xs * 2, bounds.height + xs * 2);
                                    }
                                }
                            }

                            // Degenerate outlines with zero width and zero height are skipped.
                            if (finalShape.getBounds2D().getHeight() != 0.0D || finalShape.getBounds2D().getWidth() != 0.0D) {
                                // Solid lines with width 1 or less use a butt cap and bevel join.
                                // Wider solid lines and thin lines with line types use the full
                                // stroke with antialiasing.
                                if (lineArrow1 == 0 && lineType == 0 && !AttLibUtil.isScaledDash(this)) {
                                    if (fill <= 1.0F) {
                                        g2.setStroke(new BasicStroke(fill, 0, 2));
                                        if (this.getShapeType() == 20) {
                                            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                                        }

                                        g2.draw(finalShape);
                                    } else {
                                        g2.setStroke(shapeStroke1);
                                        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                                        g2.draw(finalShape);
                                    }
                                } else if (fill < 2.0F && lineArrow1 == 0 && !AttLibUtil.isScaledDash(this)) {
                                    g2.setStroke(shapeStroke1);
                                    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                                    g2.draw(finalShape);
                                } else {
                                    this.drawShape(g2, finalShape, shapeStroke1, lineArrow1, lineType, this.getShapeByPointer(), xShear, yShear, isDraw, shift, false);
                                }
                            }
                        } else {
                            if (shapeStroke1 != null) {
                                g2.setStroke(shapeStroke1);
                            }

                            if (ShapeTypeUtil.hasOutline(this.getShapeType())) {
                                g2.draw(finalShape);
                            }

                            if (baseShape.hasArrow()) {
                                finalShape = ObjectRenderUtil.transformShape(!this.clipPending ? this.getFinalShape(baseShape.getCutLine(this)) : baseShape.getCutLine(this), xShear, yShear, shift);
                            }

                            if (lineArrow2 != 0) {
                                finalShape = ShapeObjectUtils.rotateShape(center.getX(), center.getY(), -angle, finalShape);
                            }

                            // The first ink-mark paint stores the transformed outline so later
                            // paints can reuse it.
                            if (this.applicationType == 1 && shapeMediator != null && shapeMediator.isInkMark() && !this.attributes2.containsKey(this.animationTarget)) {
                                this.attributes2.put(this.animationTarget, finalShape);
                            }

                            // Closed fill-only shapes are filled instead of stroked.
                            if (!isClosed) {
                                if (this.applicationType == 1 && this.objectType == 0 && shapeMediator != null) {
                                    TextEditor temp1 = shapeMediator.getWord();
                                    if (temp1 != null) {
                                        Rectangle bounds = g2.getClipBounds();
                                        int xs = 1 + (int) (1.0F * temp1.getClipMargin());
                                        if (bounds != null) {
                                            g2.setClip(bounds.x - xs, bounds.y - xs, bounds.width + xs * 2, bounds.height + xs * 2);
                                        }
                                    }
                                }

                                g2.draw(finalShape);
                            } else {
                                g2.fill(finalShape);
                            }
                        }

                        if (baseShape.hasArrow()) {
                            Shape arrowShape = ObjectRenderUtil.transformShape(!this.clipPending ? this.getFinalShape(baseShape.getArrowShape()) : baseShape.getArrowShape(), xShear, yShear, shift);
                            if (lineArrow2 != 0) {
                                arrowShape = ShapeObjectUtils.rotateShape(center.getX(), center.getY(), -angle, arrowShape);
                            }

                            g2.fill(arrowShape);
                        }
                    }

                    // The override color only applies to one paint call, so it is cleared here.
                    this.backColor = null;
                    if (lineArrow2 != 0) {
                        // The rotation is undone about the same center, so later drawing on g2
                        // uses the original transform.
                        g2.rotate(-angle, center.getX(), center.getY());
                    }

                    g2.setPaint(paint);
                    if (lineArrow != null) {
                        g2.setRenderingHints(lineArrow);
                    }

                    // The gradient object is shared, so its angle is put back so the next paint
                    // starts from the stored value.
                    if (savedAngle != Integer.MAX_VALUE) {
                        ((MultiStopGradientPaint) linePaint).setAngle(savedAngle);
                    }
                }
            } catch (Exception ignored) {
                // a failed outline is skipped; the original stroke is restored below
            } finally {
                g2.setStroke(um);
            }
        }
    }
}
