package app.tablestyle2;

import app.props.ColorScheme;
import animation.effect.AnimationEffect;
import app.slide.layout.SheetModel;
import app.drawing.reader.ObjectLayouter;
import app.office.ooxml.ColorMapReader;
import app.office.util.BitFlags;
import java.util.HashMap;

import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;

/**
 * Writes the anim, animScale, animClr and set behaviour elements for one effect under a given
 * parent. The effect kind selects the attributes, and the variant picks which of a kind's
 * properties is written.
 */
public class AnimationXmlWriter {
    private PresentationExporter exporter;
    /**
     * This is the source of every cTn id written here. It is incremented once per behaviour
     * element.
     */
    private int nextAnimationId;
    private Namespace mainNamespace;
    private Namespace interactiveSlideNamespace;
    private SheetModel sheetModel;
    /**
     * Keys are the values of getFlagBits16384 and values are diagram ids. The map may be null.
     */
    private HashMap diagramIds;

    private void writeAnim(Element parent, int effectKind, AnimationEffect effect, String shapeId, int variant) {
        try {
            Element anim = parent.addElement(new QName("anim", this.mainNamespace));
            String id;
            // These presets mirror writeScaleAttribute: 0 to 3 give 0.25, 0.5, 1.5 and 4 times the
            // size. -1 means a free factor from getOpacityScale, so 2.0 is written as "2.0". Any
            // other preset writes no "to".
            if (effectKind == 3) {
                int scalePreset = effect.getFillType();
                if (scalePreset != -1) {
                    if (scalePreset == 0) {
                        anim.addAttribute("to", "0.25");
                    } else if (scalePreset == 1) {
                        anim.addAttribute("to", "0.5");
                    } else if (scalePreset == 2) {
                        anim.addAttribute("to", "1.5");
                    } else if (scalePreset == 3) {
                        anim.addAttribute("to", "4");
                    }
                } else {
                    anim.addAttribute("to", Float.toString(effect.getOpacityScale()));
                }

                anim.addAttribute("calcmode", "lin");
                anim.addAttribute("valueType", "num");
            } else if (effectKind != 18 && effectKind != 29) {
                if (effectKind == 22) {
                    anim.addAttribute("to", "1.5");
                    anim.addAttribute("calcmode", "lin");
                    anim.addAttribute("valueType", "num");
                } else if (effectKind == 25) {
                    // Variant 1 shifts by 10% of the width along ppt_x, and variant 2 by minus
                    // that amount along ppt_y. Other variants get neither a "by" value nor an
                    // attribute name.
                    if (variant == 1) {
                        anim.addAttribute("by", "(#ppt_w*0.10)");
                    } else if (variant == 2) {
                        anim.addAttribute("by", "(-#ppt_w*0.10)");
                    }

                    anim.addAttribute("calcmode", "lin");
                    anim.addAttribute("valueType", "num");
                }
            } else {
                anim.addAttribute("calcmode", "discrete");
                anim.addAttribute("valueType", "str");
            }

            // Every writer in this class draws from one shared counter. Each cTn gets a distinct
            // id, and the order of calls decides the numbering.
            id = Integer.toString(this.nextAnimationId++);
            Element behavior = anim.addElement(new QName("cBhvr", this.mainNamespace));
            // Kinds 3, 18 and 22 change font size or weight and override the style of child
            // elements.
            if (effectKind == 3 || effectKind == 18 || effectKind == 22) {
                behavior.addAttribute("override", "childStyle");
            }

            Element timeNode = behavior.addElement(new QName("cTn", this.mainNamespace));
            timeNode.addAttribute("id", id);
            // autoRev plays the shift forward and then back, so the element ends where it started.
            // The zero delay starts it at once.
            if (effectKind == 25) {
                timeNode.addAttribute("dur", this.getDurationText(effect));
                timeNode.addAttribute("autoRev", "1");
                timeNode.addAttribute("fill", "hold");
                this.writeStartDelay(timeNode, "0");
            } else {
                timeNode.addAttribute("dur", this.getDurationText(effect));
                timeNode.addAttribute("fill", "hold");
            }

            this.writeTarget(behavior, effect, shapeId);
            Element attrName = behavior.addElement(new QName("attrNameLst", this.mainNamespace)).addElement(new QName("attrName", this.mainNamespace));
            if (effectKind != 3 && effectKind != 22) {
                if (effectKind == 18) {
                    attrName.addText("style.fontWeight");
                    // Key times run from 0 to 100000 across the duration. Weight turns bold
                    // halfway, returns to normal at 60000 and stays normal until the end.
                    Element keyTimes = anim.addElement(new QName("tavLst", this.mainNamespace));
                    this.addStringKeyTime(keyTimes, "0", "normal");
                    this.addStringKeyTime(keyTimes, "50000", "bold");
                    this.addStringKeyTime(keyTimes, "60000", "normal");
                    this.addStringKeyTime(keyTimes, "100000", "normal");
                } else if (effectKind == 25) {
                    if (variant == 1) {
                        attrName.addText("ppt_x");
                    } else if (variant == 2) {
                        attrName.addText("ppt_y");
                    }
                } else if (effectKind == 29) {
                    attrName.addText("style.visibility");
                    // The element stays hidden before the halfway point and is visible from then
                    // on.
                    Element keyTimes = anim.addElement(new QName("tavLst", this.mainNamespace));
                    this.addStringKeyTime(keyTimes, "0", "hidden");
                    this.addStringKeyTime(keyTimes, "50000", "visible");
                }
            } else {
                attrName.addText("style.fontSize");
            }
        } catch (Exception ex) {
            // The exception is only printed. Elements added before the failure stay in the parent.
            ex.printStackTrace();
        }

    }

    private void writeAnimScale(Element parent, int effectKind, AnimationEffect effect, String shapeId, int variant) {
        try {
            Element animScale = parent.addElement(new QName("animScale", this.mainNamespace));
            String id = Integer.toString(this.nextAnimationId++);
            Element behavior = animScale.addElement(new QName("cBhvr", this.mainNamespace));
            Element timeNode = behavior.addElement(new QName("cTn", this.mainNamespace));
            timeNode.addAttribute("id", id);
            Element first;
            // Kinds 14 and 16 run over the pulse duration and reverse automatically, so the shape
            // grows and then returns. Kind 14 also accelerates and applies a time filter.
            if (effectKind == 14) {
                timeNode.addAttribute("dur", this.getPulseDurationText(effect));
                timeNode.addAttribute("accel", "50000");
                timeNode.addAttribute("autoRev", "1");
                timeNode.addAttribute("fill", "hold");
                timeNode.addAttribute("tmFilter", "0, 0; .33333, 1; 1, 1");
                this.writeStartDelay(timeNode, "0");
            } else if (effectKind == 16) {
                timeNode.addAttribute("dur", this.getPulseDurationText(effect));
                timeNode.addAttribute("autoRev", "1");
                timeNode.addAttribute("fill", "hold");
            } else if (effectKind == 25) {
                timeNode.addAttribute("dur", this.getDurationText(effect));
                timeNode.addAttribute("autoRev", "1");
                timeNode.addAttribute("fill", "hold");
                this.writeStartDelay(timeNode, "0");
            } else if (effectKind == 26) {
                // For kind 26, getStepDurationText with true gives this step's duration and with
                // false gives its start delay. Both depend on the variant, so the variants can be
                // placed one after another.
                timeNode.addAttribute("dur", this.getStepDurationText(effect, variant, true));
                timeNode.addAttribute("fill", "hold");
                this.writeStartDelay(timeNode, this.getStepDurationText(effect, variant, false));
            } else {
                timeNode.addAttribute("dur", this.getDurationText(effect));
                timeNode.addAttribute("fill", "hold");
            }

            this.writeTarget(behavior, effect, shapeId);
            Element second;
            // The direction comes from getColorMode: 0 scales x only, 1 scales y only, and 2
            // scales both. Writing 100000 on the other axis keeps it at its current size. Any
            // other direction leaves "by" without attributes.
            if (effectKind == 0) {
                first = animScale.addElement(new QName("by", this.mainNamespace));
                int direction = effect.getColorMode();
                if (direction == 0) {
                    this.writeScaleAttribute(first, "x", effect);
                    first.addAttribute("y", "100000");
                } else if (direction == 1) {
                    first.addAttribute("x", "100000");
                    this.writeScaleAttribute(first, "y", effect);
                } else if (direction == 2) {
                    this.writeScaleAttribute(first, "x", effect);
                    this.writeScaleAttribute(first, "y", effect);
                }
            } else if (effectKind == 14) {
                first = animScale.addElement(new QName("from", this.mainNamespace));
                first.addAttribute("x", "100000");
                first.addAttribute("y", "100000");
                second = animScale.addElement(new QName("to", this.mainNamespace));
                second.addAttribute("x", "100000");
                second.addAttribute("y", "140000");
            } else if (effectKind == 16) {
                first = animScale.addElement(new QName("by", this.mainNamespace));
                first.addAttribute("x", "105000");
                first.addAttribute("y", "105000");
            } else if (effectKind == 25) {
                first = animScale.addElement(new QName("to", this.mainNamespace));
                first.addAttribute("x", "80000");
                first.addAttribute("y", "100000");
            } else if (effectKind == 26) {
                // Variant 1 flattens the height to 5%. Variant 2 grows from that flattened state
                // to 120% wide by 150% high. Variant 3 goes straight from the current size to 120%
                // by 150%.
                if (variant == 1) {
                    first = animScale.addElement(new QName("from", this.mainNamespace));
                    second = animScale.addElement(new QName("to", this.mainNamespace));
                    first.addAttribute("x", "100000");
                    first.addAttribute("y", "100000");
                    second.addAttribute("x", "100000");
                    second.addAttribute("y", "5000");
                } else if (variant == 2) {
                    first = animScale.addElement(new QName("from", this.mainNamespace));
                    second = animScale.addElement(new QName("to", this.mainNamespace));
                    first.addAttribute("x", "100000");
                    first.addAttribute("y", "5000");
                    second.addAttribute("x", "120000");
                    second.addAttribute("y", "150000");
                } else if (variant == 3) {
                    first = animScale.addElement(new QName("to", this.mainNamespace));
                    first.addAttribute("x", "120000");
                    first.addAttribute("y", "150000");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void writeAnimClr(Element parent, int effectKind, AnimationEffect effect, String shapeId, int variant) {
        try {
            Element animClr = parent.addElement(new QName("animClr", this.mainNamespace));
            // hsl goes with the relative hue, saturation and luminance change written further
            // down, and rgb goes with an absolute target colour. Keep this list of kinds in step
            // with the list that chooses between "by" and "to".
            if (effectKind != 1 && effectKind != 2 && effectKind != 5 && effectKind != 14 && effectKind != 17 && effectKind != 22 && effectKind != 23 && effectKind != 24 && effectKind != 26) {
                animClr.addAttribute("clrSpc", "hsl");
            } else {
                animClr.addAttribute("clrSpc", "rgb");
            }

            animClr.addAttribute("dir", "cw");
            String id = Integer.toString(this.nextAnimationId++);
            Element behavior = animClr.addElement(new QName("cBhvr", this.mainNamespace));
            // && binds tighter than ||. Kind 5 therefore always overrides child style, while kinds
            // 9 to 26 do so only for variant 1, which is the variant that animates style.color
            // below.
            if (effectKind == 5 || effectKind >= 9 && effectKind <= 26 && variant == 1) {
                behavior.addAttribute("override", "childStyle");
            }

            Element timeNode = behavior.addElement(new QName("cTn", this.mainNamespace));
            timeNode.addAttribute("id", id);
            if (effectKind == 14) {
                timeNode.addAttribute("dur", this.getPulseDurationText(effect));
                timeNode.addAttribute("accel", "50000");
                timeNode.addAttribute("autoRev", "1");
                timeNode.addAttribute("fill", "hold");
                timeNode.addAttribute("tmFilter", "0, 0; .33333, 1; 1, 1");
                this.writeStartDelay(timeNode, "0");
            } else {
                timeNode.addAttribute("dur", this.getDurationText(effect));
                if (effectKind == 24) {
                    // Kind 24 plays the colour change and then reverses it.
                    timeNode.addAttribute("autoRev", "1");
                }

                timeNode.addAttribute("fill", "hold");
            }

            // Kind 26 waits one pulse duration before its colour change starts.
            if (effectKind == 26) {
                this.writeStartDelay(timeNode, this.getPulseDurationText(effect));
            }

            this.writeTarget(behavior, effect, shapeId);
            Element attrName = behavior.addElement(new QName("attrNameLst", this.mainNamespace)).addElement(new QName("attrName", this.mainNamespace));
            if (effectKind == 1) {
                attrName.addText("fillcolor");
            } else if (effectKind == 2) {
                attrName.addText("stroke.color");
            } else if (effectKind == 5) {
                attrName.addText("style.color");
            } else if (effectKind == 9 || effectKind == 10 || effectKind == 11 || effectKind == 12 || effectKind == 14 || effectKind == 15 || effectKind == 17 || effectKind == 19 || effectKind == 22 || effectKind == 23 || effectKind == 24 || effectKind == 26) {
                if (variant == 1) {
                    attrName.addText("style.color");
                } else if (variant == 2) {
                    attrName.addText("fillcolor");
                } else if (variant == 3) {
                    attrName.addText("stroke.color");
                }
            }

            // This must name exactly the same kinds as the clrSpc test above. Kinds outside the
            // list get a relative hsl "by" change and the rest get an absolute "to" colour, so the
            // colour space written earlier has to match the child chosen here.
            if (effectKind != 1 && effectKind != 2 && effectKind != 5 && effectKind != 14 && effectKind != 17 && effectKind != 22 && effectKind != 23 && effectKind != 24 && effectKind != 26) {
                // relative change in hue, saturation and luminance
                Element hsl = animClr.addElement(new QName("by", this.mainNamespace)).addElement(new QName("hsl", this.mainNamespace));
                if (effectKind == 9) {
                    hsl.addAttribute("h", "0");
                    hsl.addAttribute("s", "12549");
                    hsl.addAttribute("l", "25098");
                } else if (effectKind != 10 && effectKind != 11) {
                    if (effectKind == 12) {
                        hsl.addAttribute("h", "0");
                        hsl.addAttribute("s", "-70588");
                        hsl.addAttribute("l", "0");
                    } else if (effectKind == 15) {
                        hsl.addAttribute("h", "10842353");
                        hsl.addAttribute("s", "0");
                        hsl.addAttribute("l", "0");
                    } else if (effectKind == 19) {
                        hsl.addAttribute("h", "0");
                        hsl.addAttribute("s", "-12549");
                        hsl.addAttribute("l", "-25098");
                    }
                } else {
                    if (effectKind == 11) {
                        hsl.addAttribute("h", "-7200000");
                    } else {
                        hsl.addAttribute("h", "7200000");
                    }

                    hsl.addAttribute("s", "0");
                    hsl.addAttribute("l", "0");
                }
            } else {
                this.writeColor(animClr.addElement(new QName("to", this.mainNamespace)), effect);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void writeSet(Element parent, int effectKind, AnimationEffect effect, String shapeId, int variant) {
        try {
            Element set = parent.addElement(new QName("set", this.mainNamespace));
            Element behavior = set.addElement(new QName("cBhvr", this.mainNamespace));
            // The listed kinds override child styles. For 13 and 21 only variant 1 does, and for
            // 30 only variants 1 and 2 do.
            if (effectKind != 4 && effectKind != 6 && (effectKind != 13 || variant != 1) && effectKind != 20 && (effectKind != 21 || variant != 1) && effectKind != 28 && (effectKind != 30 || variant != 1 && variant != 2)) {
                if (effectKind == 7) {
                    behavior.addAttribute("rctx", "PPT");
                }
            } else {
                behavior.addAttribute("override", "childStyle");
            }

            String id = Integer.toString(this.nextAnimationId++);
            Element timeNode = behavior.addElement(new QName("cTn", this.mainNamespace));
            timeNode.addAttribute("id", id);
            timeNode.addAttribute("dur", this.getDurationText(effect));
            if (effectKind == 13 || effectKind == 24) {
                timeNode.addAttribute("autoRev", "1");
            }

            if (this.needsFillHold(effect)) {
                timeNode.addAttribute("fill", "hold");
            }

            // Kind 30 always holds its final value, whatever needsFillHold returned.
            if (effectKind == 30) {
                timeNode.addAttribute("fill", "hold");
            }

            if (effectKind == 26) {
                // As in writeAnimClr, kind 26 starts after one pulse duration.
                this.writeStartDelay(timeNode, this.getPulseDurationText(effect));
            }

            this.writeTarget(behavior, effect, shapeId);
            Element attrName = behavior.addElement(new QName("attrNameLst", this.mainNamespace)).addElement(new QName("attrName", this.mainNamespace));
            if (effectKind != 1 && effectKind != 14 && effectKind != 17 && effectKind != 23 && effectKind != 24 && effectKind != 26) {
                if (effectKind == 2) {
                    attrName.addText("stroke.on");
                } else if (effectKind == 4) {
                    attrName.addText("style.fontFamily");
                } else if (effectKind == 6) {
                    if (variant == 1) {
                        attrName.addText("style.fontStyle");
                    } else if (variant == 2) {
                        attrName.addText("style.fontWeight");
                    } else if (variant == 3) {
                        attrName.addText("style.textDecorationUnderline");
                    }
                } else if (effectKind == 7) {
                    attrName.addText("style.opacity");
                } else if (effectKind != 9 && effectKind != 10 && effectKind != 11 && effectKind != 12 && effectKind != 15 && effectKind != 19 && effectKind != 22) {
                    if (effectKind != 13 && effectKind != 21) {
                        if (effectKind == 20) {
                            attrName.addText("style.textDecorationUnderline");
                        } else if (effectKind == 28) {
                            attrName.addText("style.fontWeight");
                        } else if (effectKind == 30) {
                            if (variant == 1) {
                                attrName.addText("style.color");
                            } else if (variant == 2) {
                                attrName.addText("style.fontStyle");
                            } else if (variant == 3) {
                                attrName.addText("style.fontWeight");
                            } else if (variant == 4) {
                                attrName.addText("style.textDecorationUnderline");
                            }
                        }
                    } else if (variant == 1) {
                        attrName.addText("style.color");
                    } else if (variant == 2) {
                        attrName.addText("fillcolor");
                    } else if (variant == 3) {
                        attrName.addText("fill.type");
                    }
                } else {
                    attrName.addText("fill.type");
                }
            } else if (variant == 1) {
                attrName.addText("fill.type");
            } else if (variant == 2) {
                attrName.addText("fill.on");
            }

            Element target = set.addElement(new QName("to", this.mainNamespace));
            Element value;
            if (effectKind == 13 || effectKind == 21) {
                if (variant == 1 || variant == 2) {
                    this.writeColor(target.addElement(new QName("clrVal", this.mainNamespace)), effect);
                } else if (variant == 3) {
                    target.addElement(new QName("strVal", this.mainNamespace)).addAttribute("val", "solid");
                }
            } else if (effectKind == 30) {
                if (variant == 1) {
                    this.writeColor(target.addElement(new QName("clrVal", this.mainNamespace)), effect);
                } else if (variant == 2) {
                    target.addElement(new QName("strVal", this.mainNamespace)).addAttribute("val", "italic");
                } else if (variant == 3) {
                    target.addElement(new QName("strVal", this.mainNamespace)).addAttribute("val", "bold");
                } else if (variant == 4) {
                    target.addElement(new QName("strVal", this.mainNamespace)).addAttribute("val", "true");
                }
            } else {
                value = target.addElement(new QName("strVal", this.mainNamespace));
                if (effectKind != 1 && effectKind != 14 && effectKind != 17 && effectKind != 23 && effectKind != 24 && effectKind != 26) {
                    if (effectKind != 2 && effectKind != 20) {
                        if (effectKind == 4) {
                            value.addAttribute("val", effect.getText());
                        } else {
                            int setting;
                            if (effectKind == 6) {
                                // Bit 0 of the flags is bold, bit 1 is italic and bit 2 is
                                // underline. Each variant sets one property from its own bit.
                                setting = effect.getFlagsRaw();
                                if (variant == 1) {
                                    if (BitFlags.isBitSet(setting, 1)) {
                                        value.addAttribute("val", "italic");
                                    } else {
                                        value.addAttribute("val", "normal");
                                    }
                                } else if (variant == 2) {
                                    if (BitFlags.isBitSet(setting, 0)) {
                                        value.addAttribute("val", "bold");
                                    } else {
                                        value.addAttribute("val", "normal");
                                    }
                                } else if (variant == 3) {
                                    if (BitFlags.isBitSet(setting, 2)) {
                                        value.addAttribute("val", "true");
                                    } else {
                                        value.addAttribute("val", "false");
                                    }
                                }
                            } else if (effectKind == 7) {
                                // Presets 0 to 3 give opacities of 0.75, 0.5, 0.25 and 0.
                                // Otherwise the value is 1 minus getOpacityScale, so 0.25 gives
                                // "0.75".
                                setting = effect.getFillType();
                                if (setting == 0) {
                                    value.addAttribute("val", "0.75");
                                } else if (setting == 1) {
                                    value.addAttribute("val", "0.5");
                                } else if (setting == 2) {
                                    value.addAttribute("val", "0.25");
                                } else if (setting == 3) {
                                    value.addAttribute("val", "0");
                                } else {
                                    value.addAttribute("val", Float.toString(1.0F - effect.getOpacityScale()));
                                }
                            } else if (effectKind != 9 && effectKind != 10 && effectKind != 11 && effectKind != 12 && effectKind != 15 && effectKind != 19 && effectKind != 22) {
                                if (effectKind == 28) {
                                    value.addAttribute("val", "bold");
                                }
                            } else {
                                value.addAttribute("val", "solid");
                            }
                        }
                    } else {
                        value.addAttribute("val", "true");
                    }
                } else if (variant == 1) {
                    value.addAttribute("val", "solid");
                } else if (variant == 2) {
                    value.addAttribute("val", "true");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void writeTarget(Element parent, AnimationEffect effect, String shapeId) {
        String diagramId = null;
        // Diagram ids are looked up only when a map exists and the effect has a nonzero step
        // count. A missing key leaves diagramId null, and then no graphicEl is written.
        if (this.diagramIds != null && effect.getStepCount() != 0) {
            diagramId = (String)this.diagramIds.get(effect.getFlagBits16384());
        }

        Element shapeTarget = parent.addElement(new QName("tgtEl", this.mainNamespace)).addElement(new QName("spTgt", this.mainNamespace));
        shapeTarget.addAttribute("spid", shapeId);
        int paragraph = effect.getTargetIndex();
        // -1 means no paragraph. Otherwise the range starts and ends on the same index, so only
        // that one paragraph is targeted.
        if (paragraph != -1) {
            Element range = shapeTarget.addElement(new QName("txEl", this.mainNamespace)).addElement(new QName("pRg", this.mainNamespace));
            range.addAttribute("st", Integer.toString(paragraph));
            range.addAttribute("end", Integer.toString(paragraph));
        } else if (effect.getEffectType() == 3 && !effect.isHorizontal() && effect.getFlag16578() != -1) {
            // 4294967295 is the unsigned form of -1
            Element range = shapeTarget.addElement(new QName("txEl", this.mainNamespace)).addElement(new QName("charRg", this.mainNamespace));
            range.addAttribute("st", "4294967295");
            range.addAttribute("end", "4294967295");
        }

        // The dgm element uses the second namespace, unlike the rest of the target.
        if (diagramId != null) {
            shapeTarget.addElement(new QName("graphicEl", this.mainNamespace)).addElement(new QName("dgm", this.interactiveSlideNamespace)).addAttribute("id", diagramId);
        }

    }

    /**
     * Adds a start condition with the given delay; "0" starts the node at once.
     */
    private void writeStartDelay(Element parent, String delay) {
        parent.addElement(new QName("stCondLst", this.mainNamespace)).addElement(new QName("cond", this.mainNamespace)).addAttribute("delay", delay);
    }

    private void addStringKeyTime(Element parent, String time, String text) {
        // tm is the key time on the same 0 to 100000 scale as the other key times. The value is
        // written as a string.
        Element keyTime = parent.addElement(new QName("tav", this.mainNamespace));
        keyTime.addAttribute("tm", time);
        keyTime.addElement(new QName("val", this.mainNamespace)).addElement(new QName("strVal", this.mainNamespace)).addAttribute("val", text);
    }

    private void addFloatKeyTime(Element parent, String time, String number) {
        Element keyTime = parent.addElement(new QName("tav", this.mainNamespace));
        keyTime.addAttribute("tm", time);
        keyTime.addElement(new QName("val", this.mainNamespace)).addElement(new QName("fltVal", this.mainNamespace)).addAttribute("val", number);
    }

    private void writeColor(Element parent, AnimationEffect effect) {
        int colorIndex = effect.getClipId();
        // Only the low 16 bits decide whether this is a theme index. For example, 65541 casts to 5
        // and is treated as theme index 5, yet the full int still goes to resolveSchemeColor.
        short schemeIndex = (short)colorIndex;
        // indices 0..11 refer to theme colours
        if (schemeIndex > -1 && schemeIndex < 12) {
            // With no scheme the colour stays a theme reference. With a scheme it is resolved and
            // written as a fixed six-digit RGB value.
            ColorScheme scheme = effect.getFillPaint();
            if (scheme == null) {
                parent.addElement(new QName("schemeClr", this.interactiveSlideNamespace)).addAttribute("val", this.exporter.getSchemeColorName(schemeIndex));
            } else {
                int rgb = scheme.applyColor(ObjectLayouter.resolveSchemeColor(this.sheetModel, colorIndex), 0).getRGB();
                parent.addElement(new QName("srgbClr", this.interactiveSlideNamespace)).addAttribute("val", ColorMapReader.rgbToHex6(rgb));
            }
        } else {
            // Any index outside 0..11, negatives included, takes its literal RGB from getStrokeId
            // instead.
            parent.addElement(new QName("srgbClr", this.interactiveSlideNamespace)).addAttribute("val", ColorMapReader.rgbToHex6(effect.getStrokeId()));
        }

    }

    private void writeScaleAttribute(Element parent, String attribute, AnimationEffect effect) {
        // Presets 0 to 3 match those in writeAnim as 25%, 50%, 150% and 400%. Any value other than
        // these and -1 adds no attribute.
        int scalePreset = effect.getFillType();
        if (scalePreset != -1) {
            if (scalePreset == 0) {
                parent.addAttribute(attribute, "25000");
            } else if (scalePreset == 1) {
                parent.addAttribute(attribute, "50000");
            } else if (scalePreset == 2) {
                parent.addAttribute(attribute, "150000");
            } else if (scalePreset == 3) {
                parent.addAttribute(attribute, "400000");
            }
        } else {
            // A free factor is multiplied by 100000; for example, 1.2 gives "120000". The cast
            // truncates, so 0.333333 gives "33333".
            parent.addAttribute(attribute, Integer.toString((int)(effect.getOpacityScale() * 100000.0F)));
        }

    }
}
