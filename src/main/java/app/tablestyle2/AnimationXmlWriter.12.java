package app.tablestyle2;

import game.commonkit.CellAttributes;
import game.commonkit.ShapeObjectUtils;
import emo.doors.DoorData;
import emo.doors.AttrTable;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.ISolidObject;

import app.doc.util.MathUtil;
import app.editor.input.TextContent;
import app.text.layout3.TextFrame;
import app.shape.ShapeObject;
import app.shape.draw.ShapeUtil;
import app.geom.render.LayoutNode;
import app.sheet.edit5.TextLayouts;
import animation.effect.AnimationEffect;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Vector;

import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;

/**
 * Writes slide animation timing XML into a dom4j tree: scale behaviours, motion paths and keyframe
 * formula lists. Every cTn created here takes its id from nextId and then increments it, so each
 * call uses one id and ids rise in call order.
 */
public class AnimationXmlWriter {

    private PresentationExporter context;
    private HashMap animMap;
    private int nextId;
    private Vector emittedNames = new Vector();
    private Namespace mainNamespace;
    private Namespace drawingNamespace;
    private DoorData shapeContainer;

    // 按预设编号和子类型写入关键帧公式
    private void addGuideFormulas(Element parent, int presetId, int subtype) {
        if (presetId == 34 || presetId == 20) {
            if (presetId == 34) {
                if (subtype == 1) {
                    // Horizontal arch. The offset rises to 0.155 at 50000 and then mirrors back,
                    // so the value ends at ppt_x, where it started.
                    addStringKeyframe(parent, "0", "ppt_x");
                    addStringKeyframe(parent, "5000", "ppt_x+0.0242");
                    addStringKeyframe(parent, "10000", "ppt_x+0.0479");
                    addStringKeyframe(parent, "15000", "ppt_x+0.0704");
                    addStringKeyframe(parent, "20000", "ppt_x+0.0911");
                    addStringKeyframe(parent, "25000", "ppt_x+0.1096");
                    addStringKeyframe(parent, "30000", "ppt_x+0.1254");
                    addStringKeyframe(parent, "35000", "ppt_x+0.1381");
                    addStringKeyframe(parent, "40000", "ppt_x+0.1474");
                    addStringKeyframe(parent, "45000", "ppt_x+0.1531");
                    addStringKeyframe(parent, "50000", "ppt_x+0.155");
                    addStringKeyframe(parent, "55000", "ppt_x+0.1531");
                    addStringKeyframe(parent, "60000", "ppt_x+0.1474");
                    addStringKeyframe(parent, "65000", "ppt_x+0.1381");
                    addStringKeyframe(parent, "70000", "ppt_x+0.1254");
                    addStringKeyframe(parent, "75000", "ppt_x+0.1096");
                    addStringKeyframe(parent, "80000", "ppt_x+0.0911");
                    addStringKeyframe(parent, "85000", "ppt_x+0.0704");
                    addStringKeyframe(parent, "90000", "ppt_x+0.0479");
                    addStringKeyframe(parent, "95000", "ppt_x+0.0242");
                    addStringKeyframe(parent, "100000", "ppt_x");
                } else if (subtype == 3) {
                    // This offset does not return. It grows to 0.31 at 100000, leaving ppt_y 0.31
                    // above its start value.
                    addStringKeyframe(parent, "0", "ppt_y");
                    addStringKeyframe(parent, "5000", "ppt_y+0.0019");
                    addStringKeyframe(parent, "10000", "ppt_y+0.0076");
                    addStringKeyframe(parent, "15000", "ppt_y+0.0169");
                    addStringKeyframe(parent, "20000", "ppt_y+0.0296");
                    addStringKeyframe(parent, "25000", "ppt_y+0.0454");
                    addStringKeyframe(parent, "30000", "ppt_y+0.0639");
                    addStringKeyframe(parent, "35000", "ppt_y+0.0846");
                    addStringKeyframe(parent, "40000", "ppt_y+0.1071");
                    addStringKeyframe(parent, "45000", "ppt_y+0.1307");
                    addStringKeyframe(parent, "50000", "ppt_y+0.155");
                    addStringKeyframe(parent, "55000", "ppt_y+0.1792");
                    addStringKeyframe(parent, "60000", "ppt_y+0.2029");
                    addStringKeyframe(parent, "65000", "ppt_y+0.2253");
                    addStringKeyframe(parent, "70000", "ppt_y+0.2461");
                    addStringKeyframe(parent, "75000", "ppt_y+0.2646");
                    addStringKeyframe(parent, "80000", "ppt_y+0.2804");
                    addStringKeyframe(parent, "85000", "ppt_y+0.2931");
                    addStringKeyframe(parent, "90000", "ppt_y+0.3024");
                    addStringKeyframe(parent, "95000", "ppt_y+0.308");
                    addStringKeyframe(parent, "100000", "ppt_y+0.31");
                }
            } else if (presetId == 20) {
                // Width follows a cosine sampled every 22.5 degrees (0.92, 0.71 and 0.38 are cos
                // 22.5, 45 and 67.5). It reaches 0 at 20000 and -ppt_w at 40000, and ends at 0 at
                // 100000, a cycle and a quarter after the start.
                addStringKeyframe(parent, "0", "ppt_w");
                addStringKeyframe(parent, "5000", "0.92*ppt_w");
                addStringKeyframe(parent, "10000", "0.71*ppt_w");
                addStringKeyframe(parent, "15000", "0.38*ppt_w");
                // Plain zeros go through addNumericKeyframe and expressions go through
                // addStringKeyframe. Keep that split when editing these tables.
                addNumericKeyframe(parent, "20000", "0");
                addStringKeyframe(parent, "25000", "-0.38*ppt_w");
                addStringKeyframe(parent, "30000", "-0.71*ppt_w");
                addStringKeyframe(parent, "35000", "-0.92*ppt_w");
                addStringKeyframe(parent, "40000", "-ppt_w");
                addStringKeyframe(parent, "45000", "-0.92*ppt_w");
                addStringKeyframe(parent, "50000", "-0.71*ppt_w");
                addStringKeyframe(parent, "55000", "-0.38*ppt_w");
                addNumericKeyframe(parent, "60000", "0");
                addStringKeyframe(parent, "65000", "0.38*ppt_w");
                addStringKeyframe(parent, "70000", "0.71*ppt_w");
                addStringKeyframe(parent, "75000", "0.92*ppt_w");
                addStringKeyframe(parent, "80000", "ppt_w");
                addStringKeyframe(parent, "85000", "0.92*ppt_w");
                addStringKeyframe(parent, "90000", "0.71*ppt_w");
                addStringKeyframe(parent, "95000", "0.38*ppt_w");
                addNumericKeyframe(parent, "100000", "0");
            }
        } else if (presetId == 35) {
            if (subtype == 3) {
                // Offsets grow steadily to 0.333 and never return. Steps are 5000 apart up to
                // 20000 and 10000 apart after that.
                addStringKeyframe(parent, "0", "ppt_y");
                addStringKeyframe(parent, "5000", "ppt_y+0.026");
                addStringKeyframe(parent, "10000", "ppt_y+0.052");
                addStringKeyframe(parent, "15000", "ppt_y+0.078");
                addStringKeyframe(parent, "20000", "ppt_y+0.103");
                addStringKeyframe(parent, "30000", "ppt_y+0.151");
                addStringKeyframe(parent, "40000", "ppt_y+0.196");
                addStringKeyframe(parent, "50000", "ppt_y+0.236");
                addStringKeyframe(parent, "60000", "ppt_y+0.270");
                addStringKeyframe(parent, "70000", "ppt_y+0.297");
                addStringKeyframe(parent, "80000", "ppt_y+0.317");
                addStringKeyframe(parent, "90000", "ppt_y+0.329");
                addStringKeyframe(parent, "100000", "ppt_y+0.333");
            } else if (subtype == 4) {
                // Subtypes 4, 5 and 6 are arches that return to ppt_y. Their peaks at 50000 are
                // 0.111, 0.037 and 0.0123, each about a third of the one before.
                addStringKeyframe(parent, "0", "ppt_y");
                addStringKeyframe(parent, "10000", "ppt_y-0.034");
                addStringKeyframe(parent, "20000", "ppt_y-0.065");
                addStringKeyframe(parent, "30000", "ppt_y-0.090");
                addStringKeyframe(parent, "40000", "ppt_y-0.106");
                addStringKeyframe(parent, "50000", "ppt_y-0.111");
                addStringKeyframe(parent, "60000", "ppt_y-0.106");
                addStringKeyframe(parent, "70000", "ppt_y-0.090");
                addStringKeyframe(parent, "80000", "ppt_y-0.065");
                addStringKeyframe(parent, "90000", "ppt_y-0.034");
                addStringKeyframe(parent, "100000", "ppt_y");
            } else if (subtype == 5) {
                addStringKeyframe(parent, "0", "ppt_y");
                addStringKeyframe(parent, "10000", "ppt_y-0.011");
                addStringKeyframe(parent, "20000", "ppt_y-0.022");
                addStringKeyframe(parent, "30000", "ppt_y-0.030");
                addStringKeyframe(parent, "40000", "ppt_y-0.035");
                addStringKeyframe(parent, "50000", "ppt_y-0.037");
                addStringKeyframe(parent, "60000", "ppt_y-0.035");
                addStringKeyframe(parent, "70000", "ppt_y-0.030");
                addStringKeyframe(parent, "80000", "ppt_y-0.022");
                addStringKeyframe(parent, "90000", "ppt_y-0.011");
                addStringKeyframe(parent, "100000", "ppt_y");
            } else if (subtype == 6) {
                addStringKeyframe(parent, "0", "ppt_y");
                addStringKeyframe(parent, "10000", "ppt_y-0.004");
                addStringKeyframe(parent, "20000", "ppt_y-0.007");
                addStringKeyframe(parent, "30000", "ppt_y-0.010");
                addStringKeyframe(parent, "40000", "ppt_y-0.012");
                addStringKeyframe(parent, "50000", "ppt_y-0.0123");
                addStringKeyframe(parent, "60000", "ppt_y-0.012");
                addStringKeyframe(parent, "70000", "ppt_y-0.010");
                addStringKeyframe(parent, "80000", "ppt_y-0.007");
                addStringKeyframe(parent, "90000", "ppt_y-0.004");
                addStringKeyframe(parent, "100000", "ppt_y");
            }
        } else if (presetId == 44) {
            if (subtype == 3) {
                // Step k (time 5000*k) scales by -0.05*k a rotation of (ppt_x, 1-ppt_y) through
                // 18*k degrees, where 0.9511 and 0.3090 are cos and sin of 18. Twenty steps make
                // one full turn. At 25000 the value is ppt_x-0.25*(1-ppt_y), and at 100000 it
                // reduces to ppt_x-ppt_x = 0.
                addStringKeyframe(parent, "0", "ppt_x");
                addStringKeyframe(parent, "5000", "ppt_x+-0.0500*(ppt_x*0.9511+(1-ppt_y)*0.3090)");
                addStringKeyframe(parent, "10000", "ppt_x+-0.1000*(ppt_x*0.8090+(1-ppt_y)*0.5878)");
                addStringKeyframe(parent, "15000", "ppt_x+-0.1500*(ppt_x*0.5878+(1-ppt_y)*0.8090)");
                addStringKeyframe(parent, "20000", "ppt_x+-0.2000*(ppt_x*0.3090+(1-ppt_y)*0.9511)");
                addStringKeyframe(parent, "25000", "ppt_x+-0.2500*(ppt_x*-0.0000+(1-ppt_y)*1.0000)");
                addStringKeyframe(parent, "30000", "ppt_x+-0.3000*(ppt_x*-0.3090+(1-ppt_y)*0.9511)");
                addStringKeyframe(parent, "35000", "ppt_x+-0.3500*(ppt_x*-0.5878+(1-ppt_y)*0.8090)");
                addStringKeyframe(parent, "40000", "ppt_x+-0.4000*(ppt_x*-0.8090+(1-ppt_y)*0.5878)");
                addStringKeyframe(parent, "45000", "ppt_x+-0.4500*(ppt_x*-0.9511+(1-ppt_y)*0.3090)");
                addStringKeyframe(parent, "50000", "ppt_x+-0.5000*(ppt_x*-1.0000+(1-ppt_y)*-0.0000)");
                addStringKeyframe(parent, "55000", "ppt_x+-0.5500*(ppt_x*-0.9511+(1-ppt_y)*-0.3090)");
                addStringKeyframe(parent, "60000", "ppt_x+-0.6000*(ppt_x*-0.8090+(1-ppt_y)*-0.5878)");
                addStringKeyframe(parent, "65000", "ppt_x+-0.6500*(ppt_x*-0.5878+(1-ppt_y)*-0.8090)");
                addStringKeyframe(parent, "70000", "ppt_x+-0.7000*(ppt_x*-0.3090+(1-ppt_y)*-0.9511)");
                addStringKeyframe(parent, "75000", "ppt_x+-0.7500*(ppt_x*0.0000+(1-ppt_y)*-1.0000)");
                addStringKeyframe(parent, "80000", "ppt_x+-0.8000*(ppt_x*0.3090+(1-ppt_y)*-0.9511)");
                addStringKeyframe(parent, "85000", "ppt_x+-0.8500*(ppt_x*0.5878+(1-ppt_y)*-0.8090)");
                addStringKeyframe(parent, "90000", "ppt_x+-0.9000*(ppt_x*0.8090+(1-ppt_y)*-0.5878)");
                addStringKeyframe(parent, "95000", "ppt_x+-0.9500*(ppt_x*0.9511+(1-ppt_y)*-0.3090)");
                addStringKeyframe(parent, "100000", "ppt_x+-1.0000*(ppt_x*1.0000+(1-ppt_y)*0.0000)");
            } else if (subtype == 4) {
                // This is the y partner of the table above, with the same angles and scale. At
                // 100000 it reduces to ppt_y+(1-ppt_y) = 1.
                addStringKeyframe(parent, "0", "ppt_y");
                addStringKeyframe(parent, "5000", "ppt_y+-0.0500*(ppt_x*0.3090-(1-ppt_y)*0.9511)");
                addStringKeyframe(parent, "10000", "ppt_y+-0.1000*(ppt_x*0.5878-(1-ppt_y)*0.8090)");
                addStringKeyframe(parent, "15000", "ppt_y+-0.1500*(ppt_x*0.8090-(1-ppt_y)*0.5878)");
                addStringKeyframe(parent, "20000", "ppt_y+-0.2000*(ppt_x*0.9511-(1-ppt_y)*0.3090)");
                addStringKeyframe(parent, "25000", "ppt_y+-0.2500*(ppt_x*1.0000-(1-ppt_y)*-0.0000)");
                addStringKeyframe(parent, "30000", "ppt_y+-0.3000*(ppt_x*0.9511-(1-ppt_y)*-0.3090)");
                addStringKeyframe(parent, "35000", "ppt_y+-0.3500*(ppt_x*0.8090-(1-ppt_y)*-0.5878)");
                addStringKeyframe(parent, "40000", "ppt_y+-0.4000*(ppt_x*0.5878-(1-ppt_y)*-0.8090)");
                addStringKeyframe(parent, "45000", "ppt_y+-0.4500*(ppt_x*0.3090-(1-ppt_y)*-0.9511)");
                addStringKeyframe(parent, "50000", "ppt_y+-0.5000*(ppt_x*-0.0000-(1-ppt_y)*-1.0000)");
                addStringKeyframe(parent, "55000", "ppt_y+-0.5500*(ppt_x*-0.3090-(1-ppt_y)*-0.9511)");
                addStringKeyframe(parent, "60000", "ppt_y+-0.6000*(ppt_x*-0.5878-(1-ppt_y)*-0.8090)");
                addStringKeyframe(parent, "65000", "ppt_y+-0.6500*(ppt_x*-0.8090-(1-ppt_y)*-0.5878)");
                addStringKeyframe(parent, "70000", "ppt_y+-0.7000*(ppt_x*-0.9511-(1-ppt_y)*-0.3090)");
                addStringKeyframe(parent, "75000", "ppt_y+-0.7500*(ppt_x*-1.0000-(1-ppt_y)*0.0000)");
                addStringKeyframe(parent, "80000", "ppt_y+-0.8000*(ppt_x*-0.9511-(1-ppt_y)*0.3090)");
                addStringKeyframe(parent, "85000", "ppt_y+-0.8500*(ppt_x*-0.8090-(1-ppt_y)*0.5878)");
                addStringKeyframe(parent, "90000", "ppt_y+-0.9000*(ppt_x*-0.5878-(1-ppt_y)*0.8090)");
                addStringKeyframe(parent, "95000", "ppt_y+-0.9500*(ppt_x*-0.3090-(1-ppt_y)*0.9511)");
                addStringKeyframe(parent, "100000", "ppt_y+-1.0000*(ppt_x*0.0000-(1-ppt_y)*1.0000)");
            }
        } else if (presetId == 49) {
            if (subtype == 0) {
                // This is the same cosine table as preset 20, applied to width.
                addStringKeyframe(parent, "0", "ppt_w");
                addStringKeyframe(parent, "5000", "0.92*ppt_w");
                addStringKeyframe(parent, "10000", "0.71*ppt_w");
                addStringKeyframe(parent, "15000", "0.38*ppt_w");
                addNumericKeyframe(parent, "20000", "0");
                addStringKeyframe(parent, "25000", "-0.38*ppt_w");
                addStringKeyframe(parent, "30000", "-0.71*ppt_w");
                addStringKeyframe(parent, "35000", "-0.92*ppt_w");
                addStringKeyframe(parent, "40000", "-ppt_w");
                addStringKeyframe(parent, "45000", "-0.92*ppt_w");
                addStringKeyframe(parent, "50000", "-0.71*ppt_w");
                addStringKeyframe(parent, "55000", "-0.38*ppt_w");
                addNumericKeyframe(parent, "60000", "0");
                addStringKeyframe(parent, "65000", "0.38*ppt_w");
                addStringKeyframe(parent, "70000", "0.71*ppt_w");
                addStringKeyframe(parent, "75000", "0.92*ppt_w");
                addStringKeyframe(parent, "80000", "ppt_w");
                addStringKeyframe(parent, "85000", "0.92*ppt_w");
                addStringKeyframe(parent, "90000", "0.71*ppt_w");
                addStringKeyframe(parent, "95000", "0.38*ppt_w");
                addNumericKeyframe(parent, "100000", "0");
            } else if (subtype == 1) {
                // This is the same cosine table applied to height, with zeros at 20000, 60000 and
                // 100000.
                addStringKeyframe(parent, "0", "ppt_h");
                addStringKeyframe(parent, "5000", "0.92*ppt_h");
                addStringKeyframe(parent, "10000", "0.71*ppt_h");
                addStringKeyframe(parent, "15000", "0.38*ppt_h");
                addNumericKeyframe(parent, "20000", "0");
                addStringKeyframe(parent, "25000", "-0.38*ppt_h");
                addStringKeyframe(parent, "30000", "-0.71*ppt_h");
                addStringKeyframe(parent, "35000", "-0.92*ppt_h");
                addStringKeyframe(parent, "40000", "-ppt_h");
                addStringKeyframe(parent, "45000", "-0.92*ppt_h");
                addStringKeyframe(parent, "50000", "-0.71*ppt_h");
                addStringKeyframe(parent, "55000", "-0.38*ppt_h");
                addNumericKeyframe(parent, "60000", "0");
                addStringKeyframe(parent, "65000", "0.38*ppt_h");
                addStringKeyframe(parent, "70000", "0.71*ppt_h");
                addStringKeyframe(parent, "75000", "0.92*ppt_h");
                addStringKeyframe(parent, "80000", "ppt_h");
                addStringKeyframe(parent, "85000", "0.92*ppt_h");
                addStringKeyframe(parent, "90000", "0.71*ppt_h");
                addStringKeyframe(parent, "95000", "0.38*ppt_h");
                addNumericKeyframe(parent, "100000", "0");
            }
        }
    }

    // ---- 35/36/48: 缩放动画 (animScale) ----
    private void addScaleAnimation3(Element parent, int presetId, AnimationEffect eff, String spId, int subtype) {
        try {
            Element animScale = parent.addElement(new QName("animScale", mainNamespace));
            Element cBhvr = animScale.addElement(new QName("cBhvr", mainNamespace));
            Element cTn = cBhvr.addElement(new QName("cTn", mainNamespace));
            cTn.addAttribute("id", Integer.toString(nextId++));

            // Duration and delay both come from getRotateDuration: the call with true gives dur
            // and the call with false gives the delay. Even subtypes also decelerate over the last
            // half.
            if (presetId == 35) {
                cTn.addAttribute("dur", getRotateDuration(eff, subtype, true));
                if (subtype == 2 || subtype == 4 || subtype == 6 || subtype == 8) {
                    cTn.addAttribute("decel", "50000");
                }
                addDelayCondition(cTn, getRotateDuration(eff, subtype, false));
            } else if (presetId == 36) {
                if (subtype == 1) {
                    cTn.addAttribute("dur", getSplitDuration(eff, true));
                    cTn.addAttribute("accel", "100000");
                    addDelayCondition(cTn, getSplitDuration(eff, false));
                } else if (subtype == 2) {
                    cTn.addAttribute("dur", getSplitDuration(eff, false));
                    cTn.addAttribute("decel", "100000");
                }
            } else if (presetId == 48) {
                cTn.addAttribute("dur", getEffectDuration(eff));
                cTn.addAttribute("accel", "50000");
                addDelayCondition(cTn, "0");
            }

            addTargetElement(cBhvr, eff, spId);

            // Odd subtypes squash height to 60, 80, 90 or 95 percent while width stays at 100000.
            // Even subtypes set y back to 100000, and any other subtype writes x only.
            if (presetId == 35) {
                Element elTo = animScale.addElement(new QName("to", mainNamespace));
                elTo.addAttribute("x", "100000");
                if (subtype == 1) elTo.addAttribute("y", "60000");
                else if (subtype == 3) elTo.addAttribute("y", "80000");
                else if (subtype == 5) elTo.addAttribute("y", "90000");
                else if (subtype == 7) elTo.addAttribute("y", "95000");
                else if (subtype == 2 || subtype == 4 || subtype == 6 || subtype == 8) {
                    elTo.addAttribute("y", "100000");
                }
            } else if (presetId == 36) {
                // from is added before to, the order the animScale schema expects after cBhvr.
                Element from = animScale.addElement(new QName("from", mainNamespace));
                Element to = animScale.addElement(new QName("to", mainNamespace));
                // Subtype 1 shrinks from 200% by 450% to 10% with full acceleration. Subtype 2
                // grows from normal size to that same 200% by 450% with full deceleration and adds
                // no delay condition.
                if (subtype == 1) {
                    from.addAttribute("x", "200000"); from.addAttribute("y", "450000");
                    to.addAttribute("x", "10000"); to.addAttribute("y", "10000");
                } else if (subtype == 2) {
                    from.addAttribute("x", "100000"); from.addAttribute("y", "100000");
                    to.addAttribute("x", "200000"); to.addAttribute("y", "450000");
                }
            } else if (presetId == 48) {
                Element from = animScale.addElement(new QName("from", mainNamespace));
                from.addAttribute("x", "100000"); from.addAttribute("y", "100000");
                Element to = animScale.addElement(new QName("to", mainNamespace));
                to.addAttribute("x", "250000"); to.addAttribute("y", "250000");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ========================================
    // 动作路径 (animMotion)
    // ========================================
    private void addMotionPath(Element parent, AnimationEffect eff, String spId) {
        try {
            ShapeObject so = null;
            ShapeObject _t = (ShapeObject) shapeContainer.copy().getEntry(49, eff.getSourceId());
            if (_t == null) return;
            so = _t;

            IBaseShape sh = so.getShapeByPointer();
            if (sh == null) return;
            Shape shape = sh.getShape();
            String path = sh.getPath();
            float angle = so.getViewRotateAngle();

            // A rotated shape has its outline rotated about its centre, with degrees converted to
            // radians. The text-line offset below is not applied in this case.
            if (angle != 0) {
                Shape rotated = ShapeObjectUtils.rotateShape(sh.getCenterX(),
                        sh.getCenterY(), (float) (angle * (Math.PI / 180d)), shape);
                path = context.themeWriter.toPathString(rotated);
            } else {
                // A value of -1 means the effect has no text target.
                int pathCount = eff.getTargetIndex();

                // 指定了文本目标索引时，按该文本行相对对象中心的偏移平移路径
                if (pathCount != -1) {
                    ShapeObject referenceShape = null;
                    ShapeObject res = (ShapeObject) shapeContainer.copy().getEntry(49, eff.getFlagBits16384());
                    referenceShape = res;

                    // Worked example: an object centre of (200, 150) and a line centre of (180,
                    // 120) give an offset of (20, 30).
                    if (referenceShape != null) {
                        Point2D centerPt = referenceShape.getFinalCenterPoint(1.0, 1.0, null);
                        double objCenterX = centerPt.getX();
                        double objCenterY = centerPt.getY();

                        Rectangle textBounds = computeTextBounds(referenceShape, pathCount);
                        if (textBounds != null) {
                            double textCenterX = textBounds.getCenterX();
                            double textCenterY = textBounds.getCenterY();
                            double offsetX = objCenterX - textCenterX;
                            double offsetY = objCenterY - textCenterY;

                            AffineTransform translate = new AffineTransform();
                            translate.translate(offsetX, offsetY);
                            shape = translate.createTransformedShape(shape);

                            path = context.themeWriter.toPathString(shape);
                        }
                    }

                    // When no reference shape or line bounds were found, path keeps the string
                    // from getPath. The untranslated outline is converted only if that string is
                    // null.
                    if (path == null) {
                        path = context.themeWriter.toPathString(shape);
                    }
                } else {
                    path = context.themeWriter.toPathString(shape);
                }
            }

            Element animMotion = parent.addElement(new QName("animMotion", mainNamespace));
            animMotion.addAttribute("origin", "layout");
            animMotion.addAttribute("path", path);

            // Locked paths are written as fixed and unlocked ones as relative.
            if (so.isPathLock()) {
                animMotion.addAttribute("pathEditMode", "fixed");
            } else {
                animMotion.addAttribute("pathEditMode", "relative");
            }

            int presetId = eff.getEffectId();
            if (presetId >= 18 && presetId <= 47) {
                animMotion.addAttribute("ptsTypes","");
            } else {
                animMotion.addAttribute("ptsTypes", "");
            }

            Element cBhvr = animMotion.addElement(new QName("cBhvr", mainNamespace));
            Element cTn = cBhvr.addElement(new QName("cTn", mainNamespace));
            cTn.addAttribute("id", Integer.toString(nextId++));
            cTn.addAttribute("dur", getEffectDuration(eff));
            // A negative speed plays the path backwards for reversed paths. Fill hold keeps the
            // shape at the end of the path after the motion finishes.
            if (so.isPathReverse()) {
                cTn.addAttribute("spd", "-100000");
            }
            cTn.addAttribute("fill", "hold");

            addTargetElement(cBhvr, eff, spId);

            // Names the two animated attributes, with x listed before y.
            Element attrNameLst = cBhvr.addElement(new QName("attrNameLst", mainNamespace));
            Element an = attrNameLst.addElement(new QName("attrName", mainNamespace));
            an.addText("ppt_x");
            an= attrNameLst.addElement(new QName("attrName", mainNamespace));
            an.addText("ppt_y");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ============================================================
    // 文本框（TextContent）对象的文本边界计算
    // ============================================================

    private Rectangle computeTextBounds(ISolidObject baseObject, int targetIndex) {
        Rectangle2D textAreaSize = baseObject.getTextSize();
        TextContent baseObjectTextData = (TextContent) baseObject.getDataByPointer();

        baseObject.setShowBoundsChanged(true);
        Shape baseShape = baseObject.getObjectShapeBounds();
        Rectangle baseBounds = baseShape.getBounds();
        baseObject.setShowBoundsChanged(true);

        if (baseObjectTextData != null) {
            AttrTable attrTable = baseObject.getShareAttLib();
            int attrRow = baseObject.getTextAttRow();
            int attrCol = baseObject.getTextAttLib();

            // The text origin is the text area's corner plus insets read from the shared attribute
            // table at the text row and column, converted to pixels.
            double textLeftBounds = textAreaSize.getX()
                    + MathUtil.toPixels(CellAttributes.getRight(attrTable, attrRow, attrCol));
            double textTopBounds = textAreaSize.getY()
                    + MathUtil.toPixels(CellAttributes.getLeft(attrTable, attrRow, attrCol));

            TextFrame textLayout = baseObjectTextData.getTextLayout();
            LayoutNode textRect = TextLayouts.getLine(baseObjectTextData.getTextLayout(), 0);

            int textType = baseObjectTextData.getLayoutType();
            Object brokenTextFrame = null;
            for (int i = 0; i < targetIndex; i++) {
                textRect = textRect.getPrevious();
            }

            int layoutX, layoutY;
            // The cast truncates to int, so the fractional part of the origin is dropped before
            // the offset is applied.
            layoutX = (int) (textRect.getX() + textLeftBounds);
            layoutY = (int) (textRect.getY() + textTopBounds);

            Rectangle targetRect = TextLayouts.getLineBoundsIn(baseObject, textLayout, targetIndex).getBounds();

            if (targetRect != null) {
                // For layout type 0 the line bounds are relative and are shifted by the origin.
                // Other types place the line's size directly at the origin.
                if (textType == 0) {
                    // A body placeholder whose whole text is a single "\r" has an empty line, so
                    // it gets zero width but keeps its height.
                    if (ShapeUtil.isBodyPlaceholder(baseObject) && baseObjectTextData.getText() != null
                            && "\r".equals(baseObjectTextData.getText())) {
                        targetRect.setFrame(targetRect.x + layoutX, targetRect.y + layoutY, 0, targetRect.height);
                    } else {
                        targetRect.setFrame(targetRect.x + layoutX, targetRect.y + layoutY, targetRect.width, targetRect.height);
                    }
                } else {
                    targetRect.setFrame(layoutX, layoutY, targetRect.width, targetRect.height);
                }

                // Rotation is applied only when the angle is non-zero and the attribute flag is
                // checked. The rectangle turns about the object's bounds centre and is replaced by
                // its axis-aligned bounds, so a 100x20 line turned 90 degrees becomes 20x100.
                double totalAngle = baseObject.getTotalAngle();
                if (totalAngle != 0 && CellAttributes.isChecked(baseObject.getShareAttLib(), baseObject.getTextAttRow(), baseObject.getTextAttLib())) {
                    Shape transformedShape = AffineTransform.getRotateInstance(totalAngle * Math.PI / 180,
                            baseBounds.getCenterX(), baseBounds.getCenterY()).createTransformedShape(targetRect);
                    targetRect = transformedShape.getBounds();
                }

                return targetRect;
            }
            return null;
        }
        return null;
    }

}
