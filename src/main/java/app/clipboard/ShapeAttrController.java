/*
 * Adapts a set of drawing objects to a dozen formatting interfaces, so that 3-D, shadow, line,
 * arrow, connector, curve, picture, WordArt, text-spacing and embedded-object colour settings can
 * be read and written through one object. The constructor and setShapes keep three arrays: shapes
 * as passed in, targetShapes with groups flattened into their members, and selection, the
 * mediator's selection captured at construction. Most setters act on targetShapes, while
 * connector, curve and several picture getters read shapes directly. A typical setter calls
 * refreshSelection, delegates the change to a helper such as ThreeDActions, ShadowActions,
 * AttLibUtil or PictureFormat, and then calls fireStateChange to broadcast an event and
 * resynchronise the mediator. Getters mostly return the common value that ShapeHelper or
 * AttLibUtil computes across the targets.
 */
package app.clipboard;

import game.commonkit.CellAttributes2;
import game.commonkit.DlgUtility;
import game.commonkit.ShapeObjectUtils;
import emo.doors.AttrTable;
import emo.graphics.wordart.WordArtShape;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import app.shape.edit.AttLibUtil;
import app.shape.edit.ObjectFormatter;
import app.shape.edit.PictureFormat;
import app.shape.edit.ShadowActions;
import app.clipboard.edit.ShapeFormatActions;
import app.shape.edit.ShapeHelper;
import app.shape.edit.ShapeUtils;
import app.shape.edit.ThreeDActions;
import app.shape.line.CurveLine;
import app.shape.connector.ConnectorShape2;
import app.shape.connector.IconStyles;
import app.shape.ole.OleObject2;
import app.format2.PictureObject;
import app.macro.support.FormatAttributes;
import app.doc.util.TextEditor;
import app.writer.ui.view.DocumentView;
import app.writer.ui.edit.ShapeEditHandler;
import app.model.attr.AttributeSink;
import app.api.shape.ActionTarget;
import app.api.shape.ChartModel;
import app.api.shape.CachedLayoutEngine;
import app.api.shape.ColorNames;
import app.api.shape.ShapeAdjustSource;
import app.api.shape.ShapeEffectSource;
import app.api.shape.ShapeFormatSource;
import app.api.shape.ShapeLineSource;
import app.api.shape.ShapeStyleSource;
import app.api.shape.ShapeTextSource;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Point2D;

public class ShapeAttrController implements ShapeFormatSource, ShapeStyleSource, ChartModel, ColorNames,
        CachedLayoutEngine, ShapeEffectSource, ShapeTextSource, ShapeLineSource, ActionTarget, ShapeAdjustSource {
    /**
     * The passed objects with groups expanded into their members by flattenGroupArray; most
     * setters and getters work on this array, and several of them return early when it is null.
     */
    private ISolidObject[] targetShapes;
    /**
     * Snapshot of the mediator's selection taken in the constructor. setShapes leaves it
     * unchanged. refreshSelection compares it with shapes, and fireStateChange passes it to
     * synchronizeState.
     */
    private ISolidObject[] selection;
    /**
     * The objects exactly as given, groups not expanded. Connector, curve and some picture methods
     * read shapes[0] or loop over this array instead of targetShapes.
     */
    private ISolidObject[] shapes;
    private IShapeMediator mediator;
    /**
     * Shared attribute library of the first object. resetThreeDAttributes copies from it, and the
     * common line and arrow type getters read from it.
     */
    private AttrTable attLib;

    /**
     * Created on first use by getAttributeSink and then reused for every later call.
     */
    private FormatAttributes styleSet;

    /**
     * objects must hold at least one element, because objects[0] supplies the attribute library.
     * copyType is not read by this constructor.
     */
    public ShapeAttrController(IShapeMediator mediator, ISolidObject[] objects, int copyType) {
        shapes = objects;
        this.mediator = mediator;
        attLib = objects[0].getShareAttLib();
        targetShapes = ShapeObjectUtils.flattenGroupArray(objects);
        selection = mediator.getSelectedObjects();
    }

    /**
     * Rebinds the controller to new objects and recomputes attLib and targetShapes as the
     * constructor does. mediator and the captured selection stay as they were.
     */
    public void setShapes(ISolidObject[] objects) {
        shapes = objects;
        attLib = objects[0].getShareAttLib();
        targetShapes = ShapeObjectUtils.flattenGroupArray(objects);
    }

    @Override
    public void setPerspectiveAngle(float angle) {
        // AttLibUtil converts the angle to a preset index. applySpacing then receives both the
        // index and the raw angle.
        applySpacing(AttLibUtil.angleToStyleIndex(angle), angle);
    }

    /**
     * An index of -1 means the angle matched no preset, and it is replaced by 6 before
     * buildPerspective runs. For example, an angle that angleToStyleIndex cannot place yields -1,
     * so preset 6 is applied together with the original angle.
     */
    public void applySpacing(int index, float angle) {
        refreshSelection();
        if (index == -1) {
            index = 6;
        }
        ThreeDActions.buildPerspective(mediator, targetShapes, index, angle);
        fireStateChange();
    }

    @Override
    public void setPerspectiveStyle(int angle) {
        // The parameter is a preset number, not an angle. Presets 0 to 5 map to the angles 0, 36,
        // 72, 144, 288 and 9600. Any other number keeps realAngle at -1 and passes the number on
        // unchanged. For example, 3 becomes applySpacing(3, 144).
        refreshSelection();

        float realAngle = -1;
        if (angle == 0) {
            realAngle = 0;
        } else if (angle == 1) {
            realAngle = 36;
        } else if (angle == 2) {
            realAngle = 72;
        } else if (angle == 3) {
            realAngle = 144;
        } else if (angle == 4) {
            realAngle = 288;
        } else if (angle == 5) {
            realAngle = 9600;
        }
        applySpacing(angle, realAngle);
        // applySpacing already calls fireStateChange, so one call to this method broadcasts two
        // state-change events.
        fireStateChange();
    }

    @Override
    public float getPerspectiveAngle() {
        // Returns whatever common perspective angle ShapeHelper reports across the flattened
        // targets.
        float angle = ShapeHelper.getPerspectiveAngle(targetShapes);
        return angle;
    }

    @Override
    public void setAngleOrientation(int angle) {
        refreshSelection();
        ThreeDActions.buildAngleOrientation(mediator, targetShapes, angle);
        fireStateChange();
    }

    @Override
    public void setDepth(int depth) {
        // Unlike setAngleOrientation, this setter and the following plain 3-D setters call no
        // refreshSelection before delegating.
        ThreeDActions.buildDepth(mediator, targetShapes, depth);
        fireStateChange();
    }

    @Override
    public void setAlpha(int alpha) {
        ThreeDActions.buildAlpha(mediator, targetShapes, alpha);
        fireStateChange();
    }

    @Override
    public int getDepth() {
        return ShapeHelper.getDepth(targetShapes);//返回选定对象的深度
    }

    @Override
    public void setDepthColor(Color color, int mode) {
        // The trailing null is passed straight through to buildFillColor; mode is forwarded as
        // given.
        ThreeDActions.buildFillColor(mediator, targetShapes, color, mode, null);
        fireStateChange();
    }

    @Override
    public Color getDepthColor() {
        return ShapeHelper.getDepthColor(targetShapes);//深度颜色
    }

    @Override
    public void setStagger(int nCam) {
        ThreeDActions.buildStagger(mediator, targetShapes, nCam);
        fireStateChange();
    }

    @Override
    public int getStagger() {
        return ShapeHelper.getStagger(targetShapes);
    }

    @Override
    public void setMaterial(int material) {
        refreshSelection();
        ThreeDActions.buildMaterial(mediator, targetShapes, material);
        fireStateChange();
    }

    @Override
    public int getMaterial() {
        return ShapeHelper.getMaterial(targetShapes);
    }

    @Override
    public void increaseTilt() {
        ThreeDActions.increaseTilt(mediator, targetShapes);
        fireStateChange();
    }

    @Override
    public void decreaseTilt() {
        ThreeDActions.decreaseTilt(mediator, targetShapes);
        fireStateChange();
    }

    @Override
    public void increaseRotation() {
        ThreeDActions.increaseRotation(mediator, targetShapes);
        fireStateChange();
    }

    @Override
    public void decreaseRotation() {
        ThreeDActions.decreaseRotation(mediator, targetShapes);
        fireStateChange();
    }

    @Override
    public void toggle3D() {
        ThreeDActions.buildToggle3D(mediator, targetShapes);
        fireStateChange();
    }

    @Override
    public void resetThreeDAttributes() {
        // Restores the 3-D attributes of each target by copying its 3-D row from the shared
        // library attLib into a fresh library for that shape.
        refreshSelection();
        if (targetShapes == null)
            return;
        int number = targetShapes.length;
        for (int k = 0; k < number; k++) {
            // The loop stops at the first ineligible shape with return, not continue. Shapes
            // before it keep their reset values, the rest are untouched, and no state-change event
            // fires in that case.
            if (!ShapeUtils.isEligible(targetShapes[k]))
                return;
            targetShapes[k].setThreeDAttLib(
                    CellAttributes2.copyAttLib(attLib, targetShapes[k].getThreeDAttRow(), targetShapes[k].getThreeDAttLib(), false));
        }
        fireStateChange();
    }

    @Override
    public void setSmoothing(boolean bSmooth) {
        refreshSelection();
        ThreeDActions.buildSmoothing(mediator, targetShapes, bSmooth);
        fireStateChange();
    }

    @Override
    public boolean isSmoothing() {
        return ShapeHelper.isSmoothing(targetShapes);
    }

    @Override
    public void setShadowColor(Color color, int mode) {
        // The colour and mode go to every flattened target; the final null is forwarded unchanged.
        ShadowActions.applyShadowColor(mediator, targetShapes, color, mode, null);
        fireStateChange();
    }

    @Override
    public Color getShadowColor() {
        return ShapeHelper.getShadowColor(targetShapes);
    }

    @Override
    public void moveShadow(int xp, int yp) {
        refreshSelection();
        // xp and yp are forwarded unchanged as the shadow offset to ShadowActions.
        ShadowActions.moveShadow(mediator, targetShapes, xp, yp);
        fireStateChange();
    }

    @Override
    public int getShadowTransparency() {
        return ShapeHelper.getShadowTransparency(targetShapes);//阴影透明度
    }

    @Override
    public int getShadowType() {
        return ShapeHelper.getShadowType(targetShapes);
    }

    @Override
    public void applyShadowPreset(int opt) {
        // IconStyles turns the option number into a parameter array, and ShadowActions applies
        // that array to every target.
        Object[] result = IconStyles.getShadowPreset(opt);
        refreshSelection();
        ShadowActions.applyShadowParams(mediator, targetShapes, result);
        fireStateChange();
    }

    @Override
    public void applyReflectionPreset(int nReflect) {
        // The reflection preset arrives as a float array for the given number and is applied as a
        // whole.
        float[] args = IconStyles.getReflectionPreset(nReflect);
        refreshSelection();
        ShadowActions.applyReflection(mediator, targetShapes, args);
        fireStateChange();
    }

    @Override
    public void applyShinePreset(int position) {
        Object[] args = IconStyles.getShinePreset(position);
        refreshSelection();
        ShadowActions.applyShineColor(mediator, targetShapes, args);
        fireStateChange();
    }

    @Override
    public void applyShineTransparency(int alpha) {
        // The alpha value is first mapped to a float array by IconStyles and only then applied.
        float[] trans = IconStyles.getShineTransparency(alpha);
        refreshSelection();
        ShadowActions.applyShineTransparency(mediator, targetShapes, trans);
        fireStateChange();
    }

    @Override
    public void switchShadow() {
        // Toggles the shadow state of all flattened targets in one call, with no refreshSelection
        // first.
        ShadowActions.switchShadowState(mediator, targetShapes);
        fireStateChange();
    }

    @Override
    public boolean isAutoLighting() {
        return ShapeHelper.isAutoLighting(targetShapes);//该对象是否自动使用光源复选框
    }

    @Override
    public int getSurfaceLineColor() {
        return ShapeHelper.getSurfaceLineColor(mediator, targetShapes);//表面线条颜色
    }

    @Override
    public int getSurfaceGloss() {
        return ShapeHelper.getSurfaceGloss(targetShapes);//表面光泽
    }

    @Override
    public void setSurfaceGloss(int position) {
        refreshSelection();
        // Gloss and the two following light settings are written through ShapeHelper rather than
        // an action builder, then broadcast.
        ShapeHelper.setSurfaceGloss(targetShapes, position);
        fireStateChange();
    }

    @Override
    public float getLightScale() {
        return ShapeHelper.getLightScale(targetShapes);
    }

    @Override
    public void setLightScale(float scale) {
        refreshSelection();
        ShapeHelper.setLightScale(targetShapes, scale);
        fireStateChange();
    }

    @Override
    public float getSurfaceIntensity() {
        return ShapeHelper.getSurfaceIntensity(targetShapes);//表面三维强度
    }

    @Override
    public void setSurfaceIntensity(float scale) {
        refreshSelection();
        ShapeHelper.setSurfaceIntensity(targetShapes, scale);
        fireStateChange();
    }

    @Override
    public float getRotationX() {
        return ShapeHelper.getRotationX(targetShapes);
    }

    @Override
    public float getRotationY() {
        return ShapeHelper.getRotationY(targetShapes);
    }

    @Override
    public void setStartTarget(String name) {
        // Finds the target object by name among the model's current objects. Each connector in
        // shapes then gets its start attached to that object, and non-connectors are skipped. No
        // state-change event is fired here.
        ISolidObject[] objs = mediator.getModel().getCurrentObjects();
        ISolidObject object = ShapeObject.findByName(objs, name);
        int num = shapes.length;
        for (int i = 0; i < num; i++) {
            if (shapes[i].getShapeByPointer() instanceof ConnectorShape2) {
                ((ConnectorShape2) shapes[i].getShapeByPointer()).connectStart(shapes[i], object, false);
            }
        }
    }

    @Override
    public String getStartTargetName() {
        ConnectorShape2 shape;
        // Only shapes[0] is inspected. The result is the start object's name, a space and its
        // object ID; for a name "Oval" and ID 7 it returns "Oval 7". It returns null when the
        // first object is not a connector.
        if (shapes[0].getShapeByPointer() instanceof ConnectorShape2) {
            shape = (ConnectorShape2) shapes[0].getShapeByPointer();
            ISolidObject start = shape.getStartAim();
            return start.getName().concat(" " + start.getObjectID());
        }
        return null;
    }

    @Override
    public void setEndTarget(String name) {
        ISolidObject[] objs = mediator.getModel().getCurrentObjects();
        // Mirrors setStartTarget for the end of each connector in shapes.
        ISolidObject object = ShapeObject.findByName(objs, name);
        int num = shapes.length;
        for (int i = 0; i < num; i++) {
            if (shapes[i].getShapeByPointer() instanceof ConnectorShape2) {
                ((ConnectorShape2) shapes[i].getShapeByPointer()).connectEnd(shapes[i], object, false);
            }
        }
    }

    @Override
    public String getEndTargetName() {
        ConnectorShape2 shape;
        // Same form as getStartTargetName, but built from the end object of the first connector.
        if (shapes[0].getShapeByPointer() instanceof ConnectorShape2) {
            shape = (ConnectorShape2) shapes[0].getShapeByPointer();
            ISolidObject start = shape.getEndAim();
            return start.getName().concat(" " + start.getObjectID());
        }
        return null;
    }

    @Override
    public boolean setStartIndex(int index) {
        int pos;
        int num = shapes.length;
        for (int i = 0; i < num; i++) {
            if (shapes[i].getShapeByPointer() instanceof ConnectorShape2) {
                ISolidObject start = ((ConnectorShape2) shapes[i].getShapeByPointer()).getStartAim();
                pos = start.getConnectorPoints().length;
                if (index < 0 || index > pos - 1) {
                    ((ConnectorShape2) shapes[i].getShapeByPointer()).attachStart(shapes[i], null);
                    return false;
                } else {
                    ((ConnectorShape2) shapes[i].getShapeByPointer()).setStartIndex(index);
                    ((ConnectorShape2) shapes[i].getShapeByPointer()).updateStartAim(false);
                    ((ConnectorShape2) shapes[i].getShapeByPointer()).markDirty(true);
                }
                fireStateChange();
            }
        }

        // Also returned when shapes holds no connector at all, since the loop then changes
        // nothing.
        return true;
    }

    @Override
    public int getStartIndex() {
        // -1 signals that the first object is not a connector; otherwise it returns that
        // connector's stored start index.
        if (shapes[0].getShapeByPointer() instanceof ConnectorShape2) {
            return ((ConnectorShape2) shapes[0].getShapeByPointer()).getStartIndex();
        }
        return -1;
    }

    @Override
    public boolean setEndIndex(int index) {
        int pos;
        int num = shapes.length;
        for (int i = 0; i < num; i++) {
            if (shapes[i].getShapeByPointer() instanceof ConnectorShape2) {
                ISolidObject start = ((ConnectorShape2) shapes[i].getShapeByPointer()).getEndAim();
                pos = start.getConnectorPoints().length;
                if (index < 0 || index > pos - 1) {
                    ((ConnectorShape2) shapes[i].getShapeByPointer()).attachEnd(shapes[i], null);
                    return false;
                } else {
                    ((ConnectorShape2) shapes[i].getShapeByPointer()).setEndIndex(index);
                    ((ConnectorShape2) shapes[i].getShapeByPointer()).updateEndAim(false);
                    ((ConnectorShape2) shapes[i].getShapeByPointer()).markDirty(false);
                }
                fireStateChange();
            }
        }

        return true;
    }

    @Override
    public int getEndIndex() {
        if (shapes[0].getShapeByPointer() instanceof ConnectorShape2) {
            return ((ConnectorShape2) shapes[0].getShapeByPointer()).getEndIndex();
        }
        return -1;
    }

    @Override
    public boolean isArrowEnabled() {
        // A null array gives false, but an empty array skips the loop and gives true.
        if (targetShapes == null)
            return false;
        int sz = targetShapes.length;
        for (int k = 0; k < sz; k++) {
            ISolidObject cellObject = targetShapes[k];
            if (ShapeUtils.excludesArrows(cellObject))
                return false;
            if (targetShapes[k].getObjectType() == 26) {
                return false;
            } else {
                IBaseShape shape = targetShapes[k].getShapeByPointer();
                int action0 = shape.getBeginArrowStyle();
                int action1 = shape.getEndArrowStyle();
                if (!shape.isArrowOK()
                        || ((action0 < 1 || action0 > 5) && (action1 < 1 || action1 > 5))) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void setLineShade(int shadeIndex) {
        // Line shade, colour and width go through the main control rather than the mediator
        // itself.
        AttLibUtil.applyLineShade(mediator.getMainControl(), targetShapes, shadeIndex);
        fireStateChange();
    }

    @Override
    public int getArrowType() {
        // Reads the arrow type common to all targets from the shared attribute library.
        return AttLibUtil.getCommonArrowType(attLib, targetShapes);
    }

    @Override
    public void setLineColor(int color) {
        AttLibUtil.applyLineColor(mediator.getMainControl(), targetShapes, color);
        fireStateChange();
    }

    @Override
    public int getLineType() {
        return AttLibUtil.getCommonLineType(attLib, targetShapes);
    }

    @Override
    public void setLineWidth(float lineWidth) {
        refreshSelection();
        AttLibUtil.applyLineWidth(mediator.getMainControl(), targetShapes, lineWidth);
        fireStateChange();
    }

    @Override
    public float getLineWidth() {
        return AttLibUtil.getCommonFloatAttr(attLib, targetShapes);//返回选定图形的粗细
    }

    @Override
    public void setConnectorType(int type) {
        // The connector type change is carried out by the mediator for all flattened targets.
        mediator.changeConnector(targetShapes, type);
        fireStateChange();
    }

    @Override
    public int getConnectorType() {
        return ShapeHelper.getConnectorType(targetShapes);
    }

    @Override
    public void setBeginArrowStyle(int type) {
        refreshSelection();
        // The null guard runs after refreshSelection, so the pending bounds may already be updated
        // even when nothing is applied.
        if (targetShapes == null)
            return;
        AttLibUtil.setBeginArrowStyles(mediator.getMainControl(), targetShapes, type);
        fireStateChange();
    }

    @Override
    public int getBeginArrowStyle() {
        return ShapeHelper.getBeginArrowStyle(targetShapes);
    }

    @Override
    public void setBeginArrowSize(int beginArrowSize) {
        refreshSelection();
        AttLibUtil.setBeginArrowSizes(mediator.getMainControl(), targetShapes, beginArrowSize);
        fireStateChange();
    }

    @Override
    public int getBeginArrowSize() {
        return ShapeHelper.getBeginArrowSize(targetShapes);
    }

    @Override
    public void setEndArrowStyle(int type) {
        refreshSelection();
        if (targetShapes == null)
            return;
        AttLibUtil.setEndArrowStyles(mediator.getMainControl(), targetShapes, type);
        fireStateChange();
    }

    @Override
    public int getEndArrowStyle() {
        return ShapeHelper.getEndArrowStyle(targetShapes);
    }

    @Override
    public void setEndArrowSize(int endArrowSize) {
        refreshSelection();
        AttLibUtil.setEndArrowSizes(mediator.getMainControl(), targetShapes, endArrowSize);
        fireStateChange();
    }

    @Override
    public int getEndArrowSize() {
        return ShapeHelper.getEndArrowSize(targetShapes);
    }

    @Override
    public void setArrowCommand(int style) {
        refreshSelection();
        ObjectFormatter.buildArrowCommand(mediator, targetShapes, style);
        fireStateChange();
    }

    @Override
    public int getArrowCommand() {
        return ShapeHelper.getArrowCommand(targetShapes);
    }

    @Override
    public AttributeSink getAttributeSink() {
        if (styleSet == null) {
            styleSet = new FormatAttributes();
        }
        return styleSet;
    }

    @Override
    public void setAttributeSink(AttributeSink set) {
        // The argument is ignored; getAttributeSink keeps returning its own instance.
        return;
    }

    @Override
    public void appendCurveSegment(int index, int type, double x, double y, double ctrlx1, double ctrly1, double ctrlx2, double ctrly2) {
        CurveLine shape = (CurveLine) shapes[0].getShapeByPointer();
        float pCx1 = (float) x;
        float pCy1 = (float) y;
        float pCx2 = (float) ctrlx1;
        float pCy2 = (float) ctrly1;
        float pCx3 = (float) ctrlx2;
        float pCy3 = (float) ctrly2;
        shape.appendCoords(new float[]{pCx1, pCy1, pCx2, pCy2, pCx3, pCy3});

        shape.setPointKindAt(shape.getSize() - 1, type, shape.getPointCodes());
        shape.setPointTypeAt(shape.getSize() - 1, index, shape.getPointCodes());
    }

    @Override
    public void addCurvePoint(double x, double y) {
        // Places the point at index getSize(), one past the current last point.
        CurveLine shape = (CurveLine) shapes[0].getShapeByPointer();
        shape.setPointPosition(shape.getSize(), new Point2D.Double(x, y));
    }

    @Override
    public void finishCurve() {
        ISolidObject object = shapes[0];
        CurveLine shape = (CurveLine) object.getShapeByPointer();

        shape.updateBounds();
        double interval; //坐标间隔
        // Only curves with more than 5 points are tested. If the last point lies within 10 units
        // of the first, property 3 is applied to the object through changeProperty.
        if (shape.getSize() > 5) {
            interval = AttLibUtil.distance(
                    shape.getPosition(shape.getSize() - 1, 0),
                    shape.getPosition(shape.getSize() - 1, 1),
                    shape.getPosition(0, 0),
                    shape.getPosition(0, 1));
            if (interval < 10) {
                shape.changeProperty(object, 3, mediator);
            }
        }

        // The object is synchronised and added to the model. It is selected, all selections are
        // cleared, and then it alone is selected again; this order leaves it as the sole selected
        // object.
        mediator.synchronizeState(object);
        mediator.addObject(object);
        mediator.select(object, true, true);
        mediator.deSelectAll();
        mediator.select(object, true);
    }

    @Override
    public void setCellWidth(int width) {
        refreshSelection();
        // The change is applied against the active cell sheet, not only the mediator.
        ShapeFormatActions.applyCellWidth(mediator.getActiveCellSheet(), targetShapes, width, mediator);
        fireStateChange();
    }

    @Override
    public int getCellWidth() {
        // Reads from the selected children of shapes rather than from the flattened targetShapes.
        ISolidObject[] singles = ShapeObjectUtils.getSelectedChildren(shapes);
        return ShapeHelper.getCellWidth(mediator, singles);
    }

    @Override
    public void setTextWidth(int width) {
        // Text width and the text flag below are applied without a refreshSelection call first.
        ShapeFormatActions.applyTextWidth(mediator, targetShapes, width);
        fireStateChange();
    }

    @Override
    public int getTextWidth() {
        return ShapeHelper.getTextWidth(targetShapes);
    }

    @Override
    public void setTextFlag(boolean onOff) {
        ShapeFormatActions.applyTextFlag(mediator, targetShapes, onOff);
        fireStateChange();
    }

    @Override
    public boolean isTextFlag() {
        return ShapeHelper.isTextFlag(targetShapes);
    }

    @Override
    public void setSpacingState(int state, double dstX) {
        float p = -1;
        switch (state) {
            case 0:
                p = 0.8f;
                break;
            case 1:
                p = 0.9f;
                break;
            case 2:
                p = 1.0f;
                break;
            case 3:
                p = 1.2f;
                break;
            case 4:
                p = 1.5f;
                break;
            case 5:
                p = (float) dstX;
                break;
            default:
                break;
        }

        ShapeFormatActions.applySpacingState(mediator, targetShapes, state, p);
        fireStateChange();
    }

    @Override
    public double getSpacingState() {
        // The value returned is the spacing state index, which getSpacingMultiple maps back to a
        // factor.
        return ShapeHelper.getSpacingState(targetShapes);
    }

    @Override
    public void setNormalWidth(boolean isNormalWidth) {
        refreshSelection();
        // Both the normal-width flag and the alignment below refresh the selection first.
        ShapeFormatActions.applyNormalWidth(mediator, targetShapes, isNormalWidth);
        fireStateChange();
    }

    @Override
    public boolean isNormalWidth() {
        return ShapeHelper.isNormalWidth(targetShapes);
    }

    @Override
    public void setAlignment(int type) {
        refreshSelection();
        ShapeFormatActions.applyAlignment(mediator, targetShapes, type);
        fireStateChange();
    }

    @Override
    public int getAlignment() {
        // The helper's alignment value is one higher than the interface expects, so it is
        // decremented; a helper value of 3 is returned as 2.
        int type = ShapeHelper.getAlignment(targetShapes);
        return --type;
    }

    @Override
    public void setWordArtText(String whole, String name, int style, int size) {
        ISolidObject[] objects = AttLibUtil.getWordArtObjects(targetShapes);
        if (objects == null)
            return;
        int sz = objects.length;
        WordArtShape wordShape;
        int wordSize;
        Font font = new Font(name, style, (int) (size * DlgUtility.POINT_TO_PIXEL));
        ISolidObject object;
        for (int k = 0; k < sz; k++) {
            object = objects[k];
            wordShape = (WordArtShape) objects[k].getShapeByPointer();
            // The shape's previous point size is rounded to the nearest integer and compared with
            // the requested size. Only a change triggers resizeToFit; for example, 35.6 rounds to
            // 36, so a request of 36 keeps the current bounds.
            wordSize = (int) (wordShape.getPointSize() + 0.5);
            wordShape.setText(whole);
            wordShape.setTextFont(font);

            if (wordSize != size) {
                wordShape.resizeToFit();
            }
            object.changeParentPos();
            object.setShapeChanged(0);
            // One state-change event fires per WordArt object, not once for the whole loop.
            fireStateChange();
        }
    }

    @Override
    public void setWordArtString(String word) {
        // Replaces only the text. Unlike setWordArtText, the font is left alone and
        // changeParentPos is not called.
        ISolidObject[] objects = AttLibUtil.getWordArtObjects(targetShapes);
        if (objects == null)
            return;
        int sz = objects.length;

        WordArtShape wordShape;
        ISolidObject object;
        for (int k = 0; k < sz; k++) {
            object = objects[k];
            wordShape = (WordArtShape) objects[k].getShapeByPointer();
            wordShape.setText(word);

            object.setShapeChanged(0);
            fireStateChange();
        }
    }

    @Override
    public String getWordArtText() {
        // Returns the text that ShapeHelper reads from the flattened targets.
        String whole = ShapeHelper.getWordArtText(targetShapes);
        return whole;
    }

    @Override
    public void setBrightness(int value) {
        PictureFormat.setBrightness(mediator.getMainControl(), targetShapes, value);
        fireStateChange();
    }

    @Override
    public void setContrast(int value) {
        PictureFormat.setContrast(mediator.getMainControl(), targetShapes, value);
        fireStateChange();
    }

    @Override
    public void changePictureFormat(int id) {
        // Applies the format action to targetShapes without firing a state change or committing
        // pending text input; changePictureFormatInView does both.
        int addAction = id;
        PictureFormat.resetPictureFormat(mediator, addAction, targetShapes);
    }

    @Override
    public void resetPicture() {
        // Restores the pictures through PictureFormat, again without a state-change event.
        PictureFormat.resetPicture(mediator, targetShapes);
    }

    @Override
    public void setContrastValue(double value) {
        // The double is truncated toward zero before use, so 45.9 becomes 45. setBrightnessValue
        // below does the same.
        PictureFormat.setContrast(mediator.getMainControl(), targetShapes, (int) value);
        fireStateChange();
    }

    @Override
    public double getContrast() {
        // Reads from shapes, not targetShapes, so pictures inside groups are not looked at here.
        double contrast = ShapeHelper.getContrast(shapes);
        return contrast;
    }

    @Override
    public void setBrightnessValue(double value) {
        PictureFormat.setBrightness(mediator.getMainControl(), targetShapes, (int) value);
        fireStateChange();
    }

    @Override
    public double getBrightness() {
        double brightness = ShapeHelper.getBrightness(shapes);
        return brightness;
    }

    @Override
    public void setPictureShadowColor(Color color) {
        // Only picture targets receive the colour. The event fires even when targetShapes is null.
        if (targetShapes != null) {
            int num = targetShapes.length;
            for (int j = 0; j < num; j++) {
                if (AttLibUtil.isPicture(targetShapes[j])) {
                    ((PictureObject) targetShapes[j].getDataByPointer()).setShadowColor(color);
                }
            }
        }
        fireStateChange();
    }

    @Override
    public Color getPictureShadowColor() {
        // Reads from the ungrouped shapes array, like the other picture getters.
        return ShapeHelper.getPictureShadowColor(shapes);
    }

    /**
     * The do-while(false) body runs exactly once. Nothing happens if mediator, selection or shapes
     * is null. When both arrays have the same length and hold the same references (==) at every
     * index, it returns. Otherwise the pending bounds of shapes are updated; for example,
     * selection [a, b] against shapes [a, c] differs at index 1.
     */
    private void refreshSelection(){
        do {
            if (mediator != null && selection != null && shapes != null) {
                int length = selection.length;
                if (length == shapes.length){
                    int j = 0;
                    while (true) {
                        if (j >= length) return;
                        if (selection[j] != shapes[j]) break;
                        ++j;
                    }
                }
                SelectionEvent.updatePendingBounds(shapes, mediator.getView());
            }
        } while (false);
    }

    /**
     * The event is built from shapes, but the mediator is resynchronised with the selection
     * captured in the constructor.
     */
    private void fireStateChange() {
        mediator.getModel().fireStateChangeEvent(
                SelectionEvent.obtainMultiFlagged(mediator.getView(), shapes, false));
        mediator.synchronizeState(selection);
    }

    /**
     * Marks the text document as changed only when no selection was captured and the mediator is a
     * ShapeEditHandler with a non-null TextEditor. Its only caller is changePictureFormatInView.
     */
    private void markWordDirty() {
        do {
            if (selection == null && mediator instanceof ShapeEditHandler) {
                TextEditor view = mediator.getWord();
                if (view != null) {
                    view.getDocumentState().setChanged(true);
                }
            }
        } while (false);
    }

    @Override
    public void applyLeftIndent(float det)  {
        refreshSelection();
        if(targetShapes != null)
            for (int j = 0; j < targetShapes.length; j++){
                if (AttLibUtil.isPicture(targetShapes[j])) {
                    setLeftIndent(targetShapes[j], det);
                    fireStateChange();
                }
            }
    }

    @Override
    public float getLeftIndent()  {
        // Converts pixels back to points and rounds to three decimals after adding 0.005. For a
        // point value of 12.3456: add 0.005 to get 12.3506, times 1000 is 12350.6, which rounds to
        // 12351 and gives 12.351. A result equal to 2.1474836E09F is reported as -1.
        float attribute = ShapeHelper.getLeftIndent(shapes, true);
        float v = Math.round((attribute / (DlgUtility.POINT_TO_PIXEL) + 0.005f) * 1000f) / 1000f;
        return (v == 2.1474836E09F) ?-1f:v;
    }

    @Override
    public void applyRightIndent(float det)  {
        refreshSelection();
        if(targetShapes != null)
            for (int j = 0; j < targetShapes.length; j++){
                if (AttLibUtil.isPicture(targetShapes[j])) {
                    setRightIndent(targetShapes[j], det);
                    fireStateChange();
                }
            }
    }

    @Override
    public float getRightIndent()  {
        // Same point conversion, three-decimal rounding and -1 mapping as getLeftIndent, applied
        // to the right value.
        float attribute = ShapeHelper.getRightIndent(shapes, true);
        float v = Math.round((attribute / (DlgUtility.POINT_TO_PIXEL) + 0.005f) * 1000f) / 1000f;
        return (v == 2.1474836E09F) ?-1f:v;
    }


    @Override
    public void applyTopSpacing(float det)  {
        refreshSelection();
        if(targetShapes != null)
            for (int j = 0; j < targetShapes.length; j++){
                if (AttLibUtil.isPicture(targetShapes[j])) {
                    setTopSpacing(targetShapes[j], det);
                    fireStateChange();
                }
            }
    }

    @Override
    public float getTopSpacing()  {
        // Same rounding and -1 mapping as getLeftIndent, applied to the top value.
        float attribute = ShapeHelper.getTopSpacing(shapes, true);
        float v = Math.round((attribute / (DlgUtility.POINT_TO_PIXEL) + 0.005f) * 1000f) / 1000f;
        return (v == 2.1474836E09F) ?-1f:v;
    }

    @Override
    public void applyBottomSpacing(float det)  {
        refreshSelection();
        if(targetShapes != null)
            for (int j = 0; j < targetShapes.length; j++){
                if (AttLibUtil.isPicture(targetShapes[j])) {
                    setBottomSpacing(targetShapes[j], det);//文字下间距
                    fireStateChange();
                }
            }
    }

    @Override
    public float getBottomSpacing()  {
        // Same rounding and -1 mapping as getLeftIndent, applied to the bottom value.
        float attribute = ShapeHelper.getBottomSpacing(shapes, true);
        float v = Math.round((attribute / (DlgUtility.POINT_TO_PIXEL) + 0.005f) * 1000f) / 1000f;
        return (v == 2.1474836E09F) ?-1f:v;
    }

    @Override
    public void changePictureFormatInView(int id)  {
        // For app type 1 the view is cast to DocumentView, and pending text input is committed
        // before the format changes. A null view returns without applying anything.
        if (mediator.getAppType() == 1) {
            DocumentView dview = (DocumentView) mediator.getView();
            if (dview == null)
                return;
            TextEditor basic = dview.getTextEditor();
            if (basic != null) {
                basic.getTextHandler().commitPendingInput();
            }
        }
        int addAction = id;
        PictureFormat.resetPictureFormat(mediator, addAction, targetShapes);
        // The document is marked changed, but no state-change event is fired here.
        markWordDirty();
    }

    @Override
    public int getPictureMode()  {
        // The mode is read from shapes, not from the flattened targets.
        int mode = ShapeHelper.getPictureMode(shapes);
        return mode;
    }

    /**
     * 座位位于图片对象的边线，距离页面左侧的距离。
     */
    private void setLeftIndent(ISolidObject object, float det) {
        // Objects that cannot be formatted, and animated pictures, are left unchanged.
        if(!object.isCanFormat()){
            return;
        }
        PictureObject data = (PictureObject) object.getDataByPointer();
        if(data.isAnimated()){
            return;
        }
        float originalWidth = data.getPhysicalWidth();
        float shadowWidthRatio = data.getShadowSizeX();
        float shadowRightRatio = data.getShadowSizeY();
        // The sum of getShadowSizeX and getShadowSizeY is treated as a percentage of the physical
        // width and rounded to whole units. actualRatio is the displayed width divided by the
        // physical width left after that amount. Example: physical width 200 with both values 10
        // gives 40, and a displayed width of 320 gives a ratio of 320 / 160 = 2.
        float shadowWidth = Math.round(((shadowWidthRatio + shadowRightRatio) * (originalWidth)) / 100);
        float actualRatio = (object.getWidth()) / (originalWidth - shadowWidth);
        float MIN_DISTANCE = 5;
        // det is clamped so that at least 5 units of physical width remain. It is clamped again so
        // that det plus the opposite value does not exceed that limit.
        float w = originalWidth - MIN_DISTANCE;
        if(det > w){
            det = w;
        }
        if((det + shadowRightRatio) > w){
            det = w - shadowRightRatio;
        }
        // w + MIN_DISTANCE equals the physical width, so the stored value is det in pixels as a
        // percentage of it. With width 200 and det 20 the stored value is 10 times POINT_TO_PIXEL.
        data.setShadowSizeX(det * DlgUtility.POINT_TO_PIXEL * 100 / (w + MIN_DISTANCE));
        float dw = (det * actualRatio) * (float) DlgUtility.POINT_TO_PIXEL;
        // The left edge moves right by dw and the width shrinks by the same amount, so the right
        // edge stays put. In the example above dw is 40 times POINT_TO_PIXEL.
        object.setBounds(object.getX() + dw, object.getY(), object.getWidth() - dw, object.getHeight());
    }
    /**
     * 座位位于图片对象的边线，距离页面右侧的距离。
     */

    private void setRightIndent(ISolidObject object, float det) {
        // Skipped for objects that cannot be formatted.
        if(!object.isCanFormat()){
            return;
        }
        PictureObject data = (PictureObject) object.getDataByPointer();

        if(data.isAnimated()){
            return;
        }

        // Uses the same percentage and ratio arithmetic as setLeftIndent on the physical width.
        float originalWidth = data.getPhysicalWidth();
        float shadowWidthRatio = data.getShadowSizeX();
        float shadowRightRatio = data.getShadowSizeY();
        float shadowWidth = Math.round((shadowWidthRatio + shadowRightRatio) * originalWidth / 100);
        float actualRatio = (object.getWidth() ) / (originalWidth - shadowWidth);

        float MIN_DISTANCE = 5;
        float w = originalWidth - MIN_DISTANCE;
        if(det > w){
            det = w;
        }
        // Here the second clamp uses getShadowSizeX, the value for the opposite edge, and the
        // result is stored through setShadowSizeY.
        if((det + shadowWidthRatio) > w){
            det =   w - shadowWidthRatio ;
        }
        data.setShadowSizeY(det * DlgUtility.POINT_TO_PIXEL  * 100 / (w + MIN_DISTANCE));
        float dw = (det * actualRatio) * (float) DlgUtility.POINT_TO_PIXEL;
        // Only the width shrinks; x stays fixed, so the right edge moves inward.
        object.setBounds(object.getX(), object.getY(), object.getWidth() - dw, object.getHeight());

    }


    /**
     * 座位位于图片对象的边线，距离页面顶端的距离。
     */
    private void setTopSpacing(ISolidObject object, float det) {
        if(!object.isCanFormat()){
            return;
        }
        PictureObject data = (PictureObject) object.getDataByPointer();
        if(data.isAnimated()){
            return;
        }
        // The vertical counterpart works on the physical height and the two offset values. Unlike
        // the other three helpers, the combined amount is not rounded here.
        float originalWidth = data.getPhysicalHeight();
        float shadowWidthRatio = data.getShadowOffsetX();
        float shadowRightRatio = data.getShadowOffsetY();
        float shadowWidth = ((shadowWidthRatio + shadowRightRatio)*originalWidth) / 100;
        //getHeight返回像素
        float actualRatio = (object.getHeight() ) / (originalWidth - shadowWidth);
        float MIN_DISTANCE = 5;
        float w = originalWidth - MIN_DISTANCE;
        if(det > w){
            det = w;
        }
        if((det + shadowRightRatio) > w){
            det = w - shadowRightRatio ;
        }
        // The stored percentage is computed as in setLeftIndent, with division before multiplying
        // by 100.
        data.setShadowOffsetX(det * DlgUtility.POINT_TO_PIXEL / (w + MIN_DISTANCE) * 100);
        float dw = (det * actualRatio) * (float) DlgUtility.POINT_TO_PIXEL;
        // The top edge moves down by dw and the height shrinks by the same amount, so the bottom
        // edge stays put.
        object.setBounds(object.getX(), object.getY() + dw, object.getWidth(), object.getHeight() - dw);
    }

    /**
     * 座位位于图片对象的边线，距离页面底端的距离。
     */
    private void setBottomSpacing(ISolidObject object, float det) {
        if(!object.isCanFormat()){
            return;
        }
        PictureObject data = (PictureObject) object.getDataByPointer();
        if(data.isAnimated()){
            return;
        }
        // Mirrors setTopSpacing, with the clamp against the top value and the result written
        // through setShadowOffsetY.
        float originalWidth = data.getPhysicalHeight();
        float shadowWidthRatio = data.getShadowOffsetX(); //阴影上间距 比例
        float shadowRightRatio = data.getShadowOffsetY();//阴影下间距 比例
        float shadowWidth = Math.round((shadowWidthRatio + shadowRightRatio) * originalWidth / 100); //阴影上下间距 所占像素

        float actualRatio = (object.getHeight()) / (originalWidth - shadowWidth);//实际比例
        float MIN_DISTANCE = 5;
        float w = originalWidth - MIN_DISTANCE;
        if(det > w){
            det = w;
        }
        if((det + shadowWidthRatio) > w){
            det =  w -shadowWidthRatio ;
        }
        data.setShadowOffsetY(det * DlgUtility.POINT_TO_PIXEL  * 100 / (w + MIN_DISTANCE) );
        float dw = (det * actualRatio) * (float) DlgUtility.POINT_TO_PIXEL;
        // Only the height shrinks; y stays fixed, so the bottom edge moves up.
        object.setBounds(object.getX(), object.getY(), object.getWidth(), object.getHeight() - dw);
    }

    @Override
    public void setPictureShadowVisible(boolean visibility) {
        // Applies only when shapes holds exactly one non-null picture that is not animated;
        // otherwise it returns without firing an event.
        if (shapes == null || shapes.length != 1 || shapes[0] == null || !AttLibUtil.isPicture(shapes[0])) {
           return ;
        }
        PictureObject data = (PictureObject) shapes[0].getDataByPointer();
        if(data.isAnimated()){
            return ;
        }
        // The visibility flag is stored inverted as the hidden flag.
        data.setShadowHidden(!visibility);
        fireStateChange();
    }

    @Override
    public boolean isPictureShadowVisible() {

        // Every case that does not apply reports true: not a single picture, a null entry, or an
        // animated picture.
        if(shapes == null || shapes.length != 1 || shapes[0] == null || !AttLibUtil.isPicture(shapes[0])){
            return true;
        }
        PictureObject data = (PictureObject) shapes[0].getDataByPointer();
        if(data.isAnimated()){
            return true;
        }
        return !data.isShadowHidden();
    }

    @Override
    public void setWordArtBold(boolean flag) {
        ISolidObject[] objects = AttLibUtil.getWordArtObjects(targetShapes);
        if (objects == null)
            return;

        int sz = objects.length;
        ISolidObject object;
        WordArtShape wordShape;

        for (int k = 0; k < sz; k++) {
            object = objects[k];
            wordShape = (WordArtShape) objects[k].getShapeByPointer();
            Font font = wordShape.getTextFont();

            // Uses the Java constants PLAIN 0, BOLD 1 and ITALIC 2. Bold is added only when not
            // already set and removed only when set, so ITALIC 2 becomes 3 when bolded and 3
            // becomes 2 when unbolded.
            int nStyle = font.getStyle();
            if (flag) {
                if (nStyle == Font.BOLD || nStyle == (Font.BOLD | Font.ITALIC)) {
                    // do nothing.
                }
                else {
                    nStyle += Font.BOLD;
                }
            }
            else {
                if (nStyle == Font.PLAIN || nStyle == Font.ITALIC) {
                    // do nothing.
                }
                else {
                    nStyle -= Font.BOLD;
                }
            }

            // A new Font is built with the old name and size, since Font style cannot be changed
            // in place.
            font = new Font(font.getFontName(), nStyle, font.getSize());
            wordShape.setTextFont(font);
            object.changeParentPos();
            object.setShapeChanged(0);

            // An event fires for each WordArt object.
            fireStateChange();
        }
    }

    @Override
    public boolean isWordArtBold() {
        // Reads only the first WordArt object's font.
        ISolidObject[] objects = AttLibUtil.getWordArtObjects(targetShapes);
        WordArtShape wordShape = (WordArtShape) objects[0].getShapeByPointer();
        Font font = wordShape.getTextFont();
        return font.isBold();
    }

    @Override
    public void setWordArtItalic(boolean flag) {
        ISolidObject[] objects = AttLibUtil.getWordArtObjects(targetShapes);
        if (objects == null)
            return;

        int sz = objects.length;
        ISolidObject object;
        WordArtShape wordShape;

        for (int k = 0; k < sz; k++) {
            object = objects[k];
            wordShape = (WordArtShape) objects[k].getShapeByPointer();
            Font font = wordShape.getTextFont();

            // Same arithmetic as setWordArtBold with the ITALIC bit: BOLD 1 becomes 3 when
            // italicised, and 3 becomes 1 when the italic bit is removed.
            int nStyle = font.getStyle();
            if (flag) {
                if (nStyle == Font.ITALIC || nStyle == (Font.BOLD | Font.ITALIC)) {
                    // do nothing.
                }
                else {
                    nStyle += Font.ITALIC;
                }
            }
            else {
                if (nStyle == Font.PLAIN || nStyle == Font.BOLD) {
                    // do nothing.
                }
                else {
                    nStyle -= Font.ITALIC;
                }
            }

            font = new Font(font.getFontName(), nStyle, font.getSize());
            wordShape.setTextFont(font);
            object.changeParentPos();
            object.setShapeChanged(0);

            fireStateChange();
        }
    }

    @Override
    public boolean isWordArtItalic() {
        // Reads only the first WordArt object, like isWordArtBold.
        ISolidObject[] objects = AttLibUtil.getWordArtObjects(targetShapes);
        WordArtShape wordShape = (WordArtShape) objects[0].getShapeByPointer();
        Font font = wordShape.getTextFont();
        return font.isItalic();
    }

    @Override
    public void setWordArtFontName(String name) {
        ISolidObject[] objects = AttLibUtil.getWordArtObjects(targetShapes);
        if (objects == null)
            return;

        int sz = objects.length;
        ISolidObject object;
        WordArtShape wordShape;

        for (int k = 0; k < sz; k++) {
            object = objects[k];
            wordShape = (WordArtShape) objects[k].getShapeByPointer();
            Font font = wordShape.getTextFont();
            // Only the family name changes; style and size are copied from the current font.
            font = new Font(name, font.getStyle(), font.getSize());
            wordShape.setTextFont(font);
            object.changeParentPos();
            object.setShapeChanged(0);

            fireStateChange();
        }
    }

    @Override
    public String getWordArtFontName() {
        // Reads the first WordArt object's font name.
        ISolidObject[] objects = AttLibUtil.getWordArtObjects(targetShapes);
        WordArtShape wordShape = (WordArtShape) objects[0].getShapeByPointer();
        Font font = wordShape.getTextFont();
        return font.getFontName();
    }

    @Override
    public void setWordArtFontSize(int sz) {
        ISolidObject[] objects1 = AttLibUtil.getWordArtObjects(targetShapes);
        if (objects1 == null)
            return;

        int number = objects1.length;
        ISolidObject object;
        WordArtShape wordShape;

        for (int k = 0; k < number; k++) {
            object = objects1[k];
            wordShape = (WordArtShape) objects1[k].getShapeByPointer();
            Font font = wordShape.getTextFont();
            // sz becomes the Font size directly, without the POINT_TO_PIXEL conversion that
            // setWordArtText applies.
            font = new Font(font.getFontName(), font.getStyle(), sz);
            wordShape.setTextFont(font);
            object.changeParentPos();
            object.setShapeChanged(0);

            fireStateChange();
        }
    }

    @Override
    public int getWordArtFontSize() {
        // Returns the first WordArt object's Font size as stored.
        ISolidObject[] objects = AttLibUtil.getWordArtObjects(targetShapes);
        WordArtShape wordShape = (WordArtShape) objects[0].getShapeByPointer();
        Font font = wordShape.getTextFont();
        return font.getSize();
    }

    @Override
    public void setSpacingMultiple(float multi) {
        // Each test is one-sided (multi minus preset below 0.0001), so the first preset at least
        // as large wins. For example, 1.1 fails 0.8, 0.9 and 1.0 but passes 1.2, giving state 3.
        // Values above 1.5001 give state 5, and the factor passed along is always 0.
        int state = 5;
        if (multi - 0.8f < 0.0001f) {
            state = 0;
        }
        else if (multi - 0.9f < 0.0001f) {
            state = 1;
        }
        else if (multi - 1.0f < 0.0001f) {
            state = 2;
        }
        else if (multi - 1.2f < 0.0001f) {
            state = 3;
        }
        else if (multi - 1.5f < 0.0001f) {
            state = 4;
        }
        ShapeFormatActions.applySpacingState(mediator, targetShapes, state, 0f);
        fireStateChange();
    }

    @Override
    public float getSpacingMultiple() {
        // The spacing state is read as an index and mapped back to the fixed factors. Any other
        // state, including 5, yields 1.0.
        double multi = getSpacingState();
        if (multi == 0.0) {
            return 0.8f;
        }
        if (multi == 1) {
            return 0.9f;
        }
        if (multi == 2) {
            return 1.0f;
        }
        if (multi == 3) {
            return 1.2f;
        }
        if (multi == 4) {
            return 1.5f;
        }

        return 1.0f;
    }




    @Override
    public float getScaleX() {
        // Scale, transparency, aspect lock and the distances below are simple reads from
        // ShapeHelper over the flattened targets.
        float sx = ShapeHelper.getScaleX(targetShapes);
        return sx;
    }

    @Override
    public int getTransparencyValue() {
        int trValue = ShapeHelper.getTransparencyValue(targetShapes);
        return trValue;
    }

    @Override
    public boolean isAspectFixed() {
        boolean fixedAspect = ShapeHelper.isAspectFixed(targetShapes);
        return fixedAspect;
    }

    @Override
    public float getDistance() {
        float dist = ShapeHelper.getDistance(targetShapes);
        return dist;
    }

    @Override
    public void setDistance(float value) {
        // This setter and the offset setters that follow write straight through ShapeHelper
        // without refreshSelection or a state-change event.
        ShapeHelper.setDistance(targetShapes, value);
    }

    @Override
    public float getOffsetDistance() {
        float distance = ShapeHelper.getOffsetDistance(targetShapes);
        return distance;
    }

    @Override
    public void setOffsetDistance(float value) {
        ShapeHelper.setOffsetDistance(targetShapes, value);
    }

    @Override
    public void setHorizontalOffset(float value) {
        ShapeHelper.setHorizontalOffset(targetShapes, value);
    }

    @Override
    public void setVerticalOffset(float value) {
        ShapeHelper.setVerticalOffset(targetShapes, value);
    }

    @Override
    public void resetOffsets() {
        ShapeHelper.resetOffsets(targetShapes);
    }

    public void applyColorScheme(int index) {
        // Looks up the colour and mode for the scheme index. Each target that is non-null and
        // formattable is cast to OleObject2, given the colour as packed RGB and the mode, and
        // refreshed.
        Color thisColor = IconStyles.getSchemeColor(index);
        int rgb = thisColor.getRGB();
        int mode = IconStyles.getSchemeMode(index);
        int sz = targetShapes.length;
        for (int k = 0; k < sz; k++) {
            if (targetShapes[k] == null || !targetShapes[k].isCanFormat())
                continue;
            OleObject2 data = (OleObject2) targetShapes[k].getDataByPointer();

            data.setColor(rgb);
            data.setColorMode(mode);
            data.refresh();
        }
        fireStateChange();
    }
    public void applyColorAndAlpha(int index, int opt) {
        // opt is stored as the colour value and index as the colour mode. Null or unformattable
        // targets are skipped, and targetShapes itself must be non-null.
        int sz = targetShapes.length;
        for (int k = 0; k < sz; k++) {
            if (targetShapes[k] == null || !targetShapes[k].isCanFormat())
                continue;
            OleObject2 data = (OleObject2) targetShapes[k].getDataByPointer();

            data.setColor(opt);
            data.setColorMode(index);
            data.refresh();
        }
        fireStateChange();
    }
}
