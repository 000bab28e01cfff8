package app.tablestyle2;

import animation.effect.AnimationEffect;

import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;

/**
 * Writes PresentationML timing behaviours (set, anim, animRot, animEffect) for one AnimationEffect
 * into dom4j elements under mainNamespace. Every writer catches and prints its own exceptions.
 * Elements appended before a failure stay in the tree, so a failed call can leave a partial
 * behaviour behind.
 */
public class AnimationXmlWriter {
    
    private PresentationExporter context;
    /**
     * Next cTn id. Each behaviour takes one with a post-increment, so the first node gets the
     * starting value and ids then rise by one in call order.
     */
    private int nextId;
    
    private Namespace mainNamespace;
    private Namespace drawingNamespace;
    private int currentIndex;
    
    // Builds the behaviours for the effect's type, always ending with the set that hides the target
    private void writeEffect(Element rootElement, AnimationEffect effect, String paragraphId) {
        try {
            int effectType = effect.getEffectId();
            // Ids not listed write nothing at all, not even the hiding set. Each behaviour's cTn
            // takes the next id, so the call order inside a case fixes both element order and id
            // numbering. Reordering calls renumbers every later node.
            switch (effectType) {
                case 0:
                    writeAnimEffect(rootElement, effectType, effect, paragraphId);
                    writeVisibilitySet(rootElement, effectType, effect, paragraphId);
                    break;
                case 1:
                    writeAnimEffect(rootElement, effectType, effect, paragraphId);
                    writeVisibilitySet(rootElement, effectType, effect, paragraphId);
                    break;
                case 2:
                    for (int index = 1; index < 3; ++index) {
                        writeAnimation(rootElement, effectType, effect, paragraphId, index);
                    }
                    writeVisibilitySet(rootElement, effectType, effect, paragraphId);
                    break;
                case 3:
                    writeAnimEffect(rootElement, effectType, effect, paragraphId);
                    writeVisibilitySet(rootElement, effectType, effect, paragraphId);
                    break;
                case 4:
                    for (int index = 1; index < 3; ++index) {
                        writeAnimation(rootElement, effectType, effect, paragraphId, index);
                    }
                    writeVisibilitySet(rootElement, effectType, effect, paragraphId);
                    break;
                case 5:
                    writeAnimEffect(rootElement, effectType, effect, paragraphId);
                    writeVisibilitySet(rootElement, effectType, effect, paragraphId);
                    break;
                case 6:
                    writeAnimEffect(rootElement, effectType, effect, paragraphId);
                    writeVisibilitySet(rootElement, effectType, effect, paragraphId);
                    break;
                case 7:
                    writeAnimEffect(rootElement, effectType, effect, paragraphId);
                    writeVisibilitySet(rootElement, effectType, effect, paragraphId);
                    break;
                case 8:
                    writeAnimEffect(rootElement, effectType, effect, paragraphId);
                    writeVisibilitySet(rootElement, effectType, effect, paragraphId);
                    break;
                case 9:
                    writeAnimEffect(rootElement, effectType, effect, paragraphId);
                    writeVisibilitySet(rootElement, effectType, effect, paragraphId);
                    break;
                case 10:
                    writeAnimEffect(rootElement, effectType, effect, paragraphId);
                    writeVisibilitySet(rootElement, effectType, effect, paragraphId);
                    break;
                case 11:
                    writeAnimation(rootElement, effectType, effect, paragraphId, 1);
                    writeVisibilitySet(rootElement, effectType, effect, paragraphId);
                    break;
                case 12:
                    writeAnimEffect(rootElement, effectType, effect, paragraphId);
                    writeVisibilitySet(rootElement, effectType, effect, paragraphId);
                    break;
                case 13:
                    writeAnimEffect(rootElement, effectType, effect, paragraphId);
                    writeVisibilitySet(rootElement, effectType, effect, paragraphId);
                    break;
                case 14:
                    writeAnimEffect(rootElement, effectType, effect, paragraphId);
                    writeVisibilitySet(rootElement, effectType, effect, paragraphId);
                    break;
                case 15:
                    writeAnimation(rootElement, effectType, effect, paragraphId, 1);
                    writeVisibilitySet(rootElement, effectType, effect, paragraphId);
                    break;
                case 16:
                    writeAnimEffect(rootElement, effectType, effect, paragraphId);
                    writeVisibilitySet(rootElement, effectType, effect, paragraphId);
                    break;
                case 17:
                    // Effect 17 writes only the hiding set, with no animation before it.
                    writeVisibilitySet(rootElement, effectType, effect, paragraphId);
                    break;
                case 18:
                    writeAnimEffect(rootElement, effectType, effect, paragraphId);
                    writeVisibilitySet(rootElement, effectType, effect, paragraphId);
                    break;
                case 19:
                    writeAnimEffect(rootElement, effectType, effect, paragraphId);
                    writeVisibilitySet(rootElement, effectType, effect, paragraphId);
                    break;
                case 20:
                    writeAnimEffect(rootElement, effectType, effect, paragraphId);
                    for (int index = 1; index < 3; ++index) {
                        writeAnimation(rootElement, effectType, effect, paragraphId, index);
                    }
                    writeVisibilitySet(rootElement, effectType, effect, paragraphId);
                    break;
                case 21:
                    for (int index = 1; index < 3; ++index) {
                        writeAnimation(rootElement, effectType, effect, paragraphId, index);
                    }
                    writeAnimEffect(rootElement, effectType, effect, paragraphId);
                    writeVisibilitySet(rootElement, effectType, effect, paragraphId);
                    break;
                case 22:
                    for (int index = 1; index < 3; ++index) {
                        writeAnimation(rootElement, effectType, effect, paragraphId, index);
                    }
                    writeAnimEffect(rootElement, effectType, effect, paragraphId);
                    writeVisibilitySet(rootElement, effectType, effect, paragraphId);
                    break;
                case 23:
                    // If level9 is 0, the second condition ends the loop after indexes 1 and 2.
                    // Any other level9 value lets it run through indexes 1 to 4.
                    for (int index = 1; index < 5 && (effect.getLevel9() != 0 || index < 3); ++index) {
                        writeAnimation(rootElement, effectType, effect, paragraphId, index);
                    }
                    writeVisibilitySet(rootElement, effectType, effect, paragraphId);
                    break;
                case 24:
                    for (int index = 1; index < 4; ++index) {
                        writeAnimation(rootElement, effectType, effect, paragraphId, index);
                    }
                    writeAnimEffect(rootElement, effectType, effect, paragraphId);
                    writeVisibilitySet(rootElement, effectType, effect, paragraphId);
                    break;
                case 25:
                    for (int index = 1; index < 4; ++index) {
                        writeAnimation(rootElement, effectType, effect, paragraphId, index);
                    }
                    writeAnimEffect(rootElement, effectType, effect, paragraphId);
                    writeVisibilitySet(rootElement, effectType, effect, paragraphId);
                    break;
                case 26:
                    for (int index = 1; index < 3; ++index) {
                        writeAnimation(rootElement, effectType, effect, paragraphId, index);
                    }
                    writeAnimEffect(rootElement, effectType, effect, paragraphId);
                    writeVisibilitySet(rootElement, effectType, effect, paragraphId);
                    break;
                case 27:
                    writeAnimEffect(rootElement, effectType, effect, paragraphId);
                    for (int index = 1; index < 3; ++index) {
                        writeAnimation(rootElement, effectType, effect, paragraphId, index);
                    }
                    writeVisibilitySet(rootElement, effectType, effect, paragraphId);
                    break;
                case 28:
                    for (int index = 1; index < 3; ++index) {
                        writeAnimation(rootElement, effectType, effect, paragraphId, index);
                    }
                    writeAnimEffect(rootElement, effectType, effect, paragraphId);
                    writeVisibilitySet(rootElement, effectType, effect, paragraphId);
                    break;
                case 29:
                    for (int index = 1; index < 3; ++index) {
                        writeAnimation(rootElement, effectType, effect, paragraphId, index);
                    }
                    // Indexes 1 and 2 are always written. A level9 of 1 adds 3 and 4, a level9 of
                    // 4 adds only 3, and any other value adds nothing before the hiding set.
                    if (effect.getLevel9() == 1) {
                        for (int index = 3; index < 5; ++index) {
                            writeAnimation(rootElement, effectType, effect, paragraphId, index);
                        }
                    }
                    else {
                        if (effect.getLevel9() == 4) {
                            writeAnimation(rootElement, effectType, effect, paragraphId, 3);
                        }
                    }
                    writeVisibilitySet(rootElement, effectType, effect, paragraphId);
                    break;
                case 30:
                    writeAnimEffect(rootElement, effectType, effect, paragraphId);
                    for (int index = 1; index < 4; ++index) {
                        writeAnimation(rootElement, effectType, effect, paragraphId, index);
                    }
                    writeVisibilitySet(rootElement, effectType, effect, paragraphId);
                    break;
                case 31:
                    writeAnimEffect(rootElement, effectType, effect, paragraphId);
                    for (int index = 1; index < 3; ++index) {
                        writeAnimation(rootElement, effectType, effect, paragraphId, index);
                    }
                    writeVisibilitySet(rootElement, effectType, effect, paragraphId);
                    break;
                case 32:
                    for (int index = 1; index < 3; ++index) {
                        writeAnimation(rootElement, effectType, effect, paragraphId, index);
                    }
                    // The fill set sits between the two anim elements and the hiding set.
                    writeFillOrShearSet(rootElement, effectType, effect, paragraphId);
                    writeVisibilitySet(rootElement, effectType, effect, paragraphId);
                    break;
                case 33:
                    writeAnimEffect(rootElement, effectType, effect, paragraphId);
                    for (int index = 1; index < 3; ++index) {
                        writeAnimation(rootElement, effectType, effect, paragraphId, index);
                    }
                    writeVisibilitySet(rootElement, effectType, effect, paragraphId);
                    break;
                case 34:
                    for (int index = 1; index < 5; ++index) {
                        writeAnimation(rootElement, effectType, effect, paragraphId, index);
                    }
                    writeAnimEffect(rootElement, effectType, effect, paragraphId);
                    writeVisibilitySet(rootElement, effectType, effect, paragraphId);
                    break;
                case 35:
                    writeAnimEffect(rootElement, effectType, effect, paragraphId);
                    // Effect 35 writes anim indexes 1 to 7 and then scale indexes 1 to 8. Effect
                    // 36 does the reverse, with scale 1 and 2 before anim 1 to 4.
                    for (int index = 1; index < 8; ++index) {
                        writeAnimation(rootElement, effectType, effect, paragraphId, index);
                    }
                    for (int index = 1; index < 9; ++index) {
                        addScaleAnimation3(rootElement, effectType, effect, paragraphId, index);
                    }
                    writeVisibilitySet(rootElement, effectType, effect, paragraphId);
                    break;
                case 36:
                    writeAnimEffect(rootElement, effectType, effect, paragraphId);
                    for (int index = 1; index < 3; ++index) {
                        addScaleAnimation3(rootElement, effectType, effect, paragraphId, index);
                    }
                    for (int index = 1; index < 5; ++index) {
                        writeAnimation(rootElement, effectType, effect, paragraphId, index);
                    }
                    writeVisibilitySet(rootElement, effectType, effect, paragraphId);
                    break;
                case 37:
                    writeAnimEffect(rootElement, effectType, effect, paragraphId);
                    for (int index = 1; index < 8; ++index) {
                        writeAnimation(rootElement, effectType, effect, paragraphId, index);
                    }
                    writeVisibilitySet(rootElement, effectType, effect, paragraphId);
                    break;
                case 38:
                    writeAnimEffect(rootElement, effectType, effect, paragraphId);
                    for (int index = 1; index < 6; ++index) {
                        writeAnimation(rootElement, effectType, effect, paragraphId, index);
                    }
                    writeVisibilitySet(rootElement, effectType, effect, paragraphId);
                    break;
                case 39:
                    for (int index = 1; index < 3; ++index) {
                        writeAnimation(rootElement, effectType, effect, paragraphId, index);
                    }
                    writeFillOrShearSet(rootElement, effectType, effect, paragraphId);
                    writeVisibilitySet(rootElement, effectType, effect, paragraphId);
                    break;
                case 40:
                    for (int index = 1; index < 5; ++index) {
                        writeAnimation(rootElement, effectType, effect, paragraphId, index);
                    }
                    writeAnimEffect(rootElement, effectType, effect, paragraphId);
                    writeVisibilitySet(rootElement, effectType, effect, paragraphId);
                    break;
                case 41:
                    for (int index = 1; index < 5; ++index) {
                        writeAnimation(rootElement, effectType, effect, paragraphId, index);
                    }
                    writeAnimEffect(rootElement, effectType, effect, paragraphId);
                    writeVisibilitySet(rootElement, effectType, effect, paragraphId);
                    break;
                case 42:
                    for (int index = 1; index < 3; ++index) {
                        writeAnimation(rootElement, effectType, effect, paragraphId, index);
                    }
                    writeVisibilitySet(rootElement, effectType, effect, paragraphId);
                    break;
                case 43:
                    for (int index = 1; index < 5; ++index) {
                        writeAnimation(rootElement, effectType, effect, paragraphId, index);
                    }
                    writeVisibilitySet(rootElement, effectType, effect, paragraphId);
                    break;
                case 44:
                    for (int index = 1; index < 5; ++index) {
                        writeAnimation(rootElement, effectType, effect, paragraphId, index);
                    }
                    writeVisibilitySet(rootElement, effectType, effect, paragraphId);
                    break;
                case 45:
                    for (int index = 1; index < 4; ++index) {
                        writeAnimation(rootElement, effectType, effect, paragraphId, index);
                    }
                    writeAnimEffect(rootElement, effectType, effect, paragraphId);
                    writeVisibilitySet(rootElement, effectType, effect, paragraphId);
                    break;
                case 46:
                    writeAnimEffect(rootElement, effectType, effect, paragraphId);
                    for (int index = 1; index < 4; ++index) {
                        writeAnimation(rootElement, effectType, effect, paragraphId, index);
                    }
                    writeVisibilitySet(rootElement, effectType, effect, paragraphId);
                    break;
                case 47:
                    for (int index = 1; index < 5; ++index) {
                        writeAnimation(rootElement, effectType, effect, paragraphId, index);
                    }
                    writeVisibilitySet(rootElement, effectType, effect, paragraphId);
                    break;
                case 48:
                    // Effect 48 writes one scale animation, a motion path and a fade, in that
                    // order, before the hiding set.
                    addScaleAnimation3(rootElement, effectType, effect, paragraphId, 1);
                    addMotionAnimation(rootElement, effectType, effect, paragraphId);
                    writeAnimEffect(rootElement, effectType, effect, paragraphId);
                    writeVisibilitySet(rootElement, effectType, effect, paragraphId);
                    break;
                case 49:
                    for (int index = 1; index < 3; ++index) {
                        writeAnimation(rootElement, effectType, effect, paragraphId, index);
                    }
                    writeVisibilitySet(rootElement, effectType, effect, paragraphId);
                    break;
                case 50:
                    for (int index = 1; index < 5; ++index) {
                        writeAnimation(rootElement, effectType, effect, paragraphId, index);
                    }
                    writeAnimEffect(rootElement, effectType, effect, paragraphId);
                    writeVisibilitySet(rootElement, effectType, effect, paragraphId);
                    break;
                case 51:
                    for (int index = 1; index < 3; ++index) {
                        writeAnimation(rootElement, effectType, effect, paragraphId, index);
                    }
                    writeVisibilitySet(rootElement, effectType, effect, paragraphId);
                    break;
            }
        }
        catch (Exception e) {
            // The failure is only printed. Any behaviours already appended to rootElement remain,
            // so the sequence can end without its hiding set.
            e.printStackTrace();
        }
    }
    
    /**
     * Sets style.visibility to hidden in a node of dur 1. With fill hold, the hidden value stays
     * in force after the node ends.
     */
    private void writeVisibilitySet(Element parent, int effectType, AnimationEffect effect, String paragraphId) {
        try {
            Element setElement = parent.addElement(new QName("set", mainNamespace));
            Element cBhvr = setElement.addElement(new QName("cBhvr", mainNamespace));
            Element cTn = cBhvr.addElement(new QName("cTn", mainNamespace));
            cTn.addAttribute("id", Integer.toString(nextId++));
            cTn.addAttribute("dur", "1");
            cTn.addAttribute("fill", "hold");
            
            // Effects 15 and 17 hide with a delay of 0. All others wait for the value from
            // getStartIndex(effect).
            if (effectType == 15 || effectType == 17) {
                addDelayCondition(cTn, "0");
            }
            else {
                addDelayCondition(cTn, getStartIndex(effect));
            }
            addTargetElement(cBhvr, effect, paragraphId);
            Element attrNameLst = cBhvr.addElement(new QName("attrNameLst", mainNamespace));
            attrNameLst.addElement(new QName("attrName", mainNamespace)).addText("style.visibility");
            
            setElement.addElement(new QName("to", mainNamespace))
                    .addElement(new QName("strVal", mainNamespace))
                    .addAttribute("val", "hidden");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Called only from the cases for effects 32 and 39. Effect 39 sets xshear to -1.0 using split
     * timing and a delay. Any other id sets fill.type to solid over the effect duration and adds
     * no start condition.
     */
    private void writeFillOrShearSet(Element parent, int effectId, AnimationEffect effect, String paragraphId) {
        try {
            Element setElement = parent.addElement(new QName("set", mainNamespace));
            Element cBhvr = setElement.addElement(new QName("cBhvr", mainNamespace));
            Element cTn = cBhvr.addElement(new QName("cTn", mainNamespace));

            cTn.addAttribute("id", Integer.toString(nextId++));
            if (effectId == 39) {
                cTn.addAttribute("dur", getSplitDuration(effect, true));
                addDelayCondition(cTn, getSplitDuration(effect, false));
            }
            else {
                cTn.addAttribute("dur", getEffectDuration(effect));
            }
            addTargetElement(cBhvr, effect, paragraphId);
            Element attrNameLst = cBhvr.addElement(new QName("attrNameLst", mainNamespace));
            Element attrName = attrNameLst.addElement(new QName("attrName", mainNamespace));
            if (effectId == 39) {
                attrName.addText("xshear");
            }
            else {
                attrName.addText("fill.type");
            }
            Element toElement = setElement.addElement(new QName("to", mainNamespace)).addElement(new QName("strVal", mainNamespace));
            if (effectId == 39) {
                toElement.addAttribute("val", "-1.0");
            }
            else {
                toElement.addAttribute("val", "solid");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Writes an animEffect with transition out. The filter comes from writeEffectFilter, and the
     * duration and delay depend on the effect id.
     */
    private void writeAnimEffect(Element parent, int effectId, AnimationEffect effect, String paragraphId) {
        try {
            Element animEffectElement = parent.addElement(new QName("animEffect", mainNamespace));
            animEffectElement.addAttribute("transition", "out");
            // The filter attribute is set before any child exists. If writeEffectFilter has no
            // match for this id and level9, animEffect is written without a filter.
            writeEffectFilter(effect, animEffectElement, effectId);
            
            Element cBhvr = animEffectElement.addElement(new QName("cBhvr", mainNamespace));
            Element cTn = cBhvr.addElement(new QName("cTn", mainNamespace));
            
            cTn.addAttribute("id", Integer.toString(nextId++));
            // Effect 34 uses emphasis durations, with false for dur and true for the delay. Effect
            // 35 uses turn durations and effects 36 and 38 use split durations, both with true for
            // dur and false for the delay.
            if (effectId == 34) {
                cTn.addAttribute("dur", getEmphasisDuration(effect, false));
                addDelayCondition(cTn, getEmphasisDuration(effect, true));
            }
            else if (effectId == 35) {
                cTn.addAttribute("dur", getTurnDuration(effect, true));
                // accel is in thousandths of a percent of the node. 50000 spends the first half
                // speeding up, and 100000 spreads the speeding up over the whole node.
                cTn.addAttribute("accel", "50000");
                addDelayCondition(cTn, getTurnDuration(effect, false));
            }
            else if (effectId == 36) {
                cTn.addAttribute("dur", getSplitDuration(effect, true));
                cTn.addAttribute("accel", "100000");
                addDelayCondition(cTn, getSplitDuration(effect, false));
            }
            else if (effectId == 38) {
                cTn.addAttribute("dur", getSplitDuration(effect, true));
                cTn.addAttribute("accel", "100000");
                addDelayCondition(cTn, getSplitDuration(effect, false));
            }
            else {
                // The remaining effects use the effect's full duration. Among them only 37 adds a
                // start condition, a delay of 0.
                cTn.addAttribute("dur", getEffectDuration(effect));
                if (effectId == 37) {
                    cTn.addAttribute("accel", "50000");
                    addDelayCondition(cTn, "0");
                }
                else if (effectId == 41) {
                    // The time filter pairs elapsed time with progress. Progress stays at 0 for
                    // the first half of the duration, then rises linearly from 0 to 1 over the
                    // second half.
                    cTn.addAttribute("tmFilter", "0,0; .5, 0; 1, 1");
                }
            }
            addTargetElement(cBhvr, effect, paragraphId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Maps the effect id and level9 to the animEffect filter string. Effects 12, 16, 35 and the
     * fade group ignore level9. For other ids, a level9 outside the handled values leaves the
     * attribute unset.
     */
    private void writeEffectFilter(AnimationEffect effect, Element parent, int effectId) {
        try {
            int level9 = effect.getLevel9();
            switch (effectId) {
                case 0:
                    if (level9 == 0) {
                        parent.addAttribute("filter", "blinds(horizontal)");
                    }
                    else if (level9 == 1) {
                        parent.addAttribute("filter", "blinds(vertical)");
                    }
                    break;
                case 1:
                    if (level9 == 0) {
                        parent.addAttribute("filter", "wipe(down)");
                    }
                    else if (level9 == 1) {
                        parent.addAttribute("filter", "wipe(left)");
                    }
                    else if (level9 == 2) {
                        parent.addAttribute("filter", "wipe(right)");
                    }
                    else if (level9 == 3) {
                        parent.addAttribute("filter", "wipe(up)");
                    }
                    break;
                case 3:
                    if (level9 == 0) {
                        parent.addAttribute("filter", "box(in)");
                    }
                    else if (level9 == 1) {
                        parent.addAttribute("filter", "box(out)");
                    }
                    break;
                case 5:
                    if (level9 == 0) {
                        parent.addAttribute("filter", "strips(downLeft)");
                    }
                    else if (level9 == 1) {
                        parent.addAttribute("filter", "strips(upLeft)");
                    }
                    else if (level9 == 2) {
                        parent.addAttribute("filter", "strips(downRight)");
                    }
                    else if (level9 == 3) {
                        parent.addAttribute("filter", "strips(upRight)");
                    }
                    break;
                case 6:
                    if (level9 == 0) {
                        parent.addAttribute("filter", "diamond(in)");
                    }
                    else if (level9 == 1) {
                        parent.addAttribute("filter", "diamond(out)");
                    }
                    break;
                case 7:
                    if (level9 == 0) {
                        parent.addAttribute("filter", "wheel(1)");
                    }
                    else if (level9 == 1) {
                        parent.addAttribute("filter", "wheel(2)");
                    }
                    else if (level9 == 2) {
                        parent.addAttribute("filter", "wheel(3)");
                    }
                    else if (level9 == 3) {
                        parent.addAttribute("filter", "wheel(4)");
                    }
                    else if (level9 == 4) {
                        // A level9 of 4 gives wheel(8). No level9 value produces 5, 6 or 7 spokes.
                        parent.addAttribute("filter", "wheel(8)");
                    }
                    break;
                case 8:
                    if (level9 == 0) {
                        parent.addAttribute("filter", "barn(inHorizontal)");
                    }
                    else if (level9 == 1) {
                        parent.addAttribute("filter", "barn(outHorizontal)");
                    }
                    else if (level9 == 2) {
                        parent.addAttribute("filter", "barn(inVertical)");
                    }
                    else if (level9 == 3) {
                        parent.addAttribute("filter", "barn(outVertical)");
                    }
                    break;
                case 9:
                    if (level9 == 0) {
                        parent.addAttribute("filter", "checkerboard(across)");
                    }
                    else if (level9 == 1) {
                        parent.addAttribute("filter", "checkerboard(down)");
                    }
                    break;
                case 10:
                    if (level9 == 0) {
                        parent.addAttribute("filter", "slide(fromBottom)");
                    }
                    else if (level9 == 1) {
                        parent.addAttribute("filter", "slide(fromLeft)");
                    }
                    else if (level9 == 2) {
                        parent.addAttribute("filter", "slide(fromRight)");
                    }
                    else if (level9 == 3) {
                        parent.addAttribute("filter", "slide(fromTop)");
                    }
                    break;
                case 12:
                    parent.addAttribute("filter", "wedge");
                    break;
                case 13:
                    if (level9 == 0) {
                        parent.addAttribute("filter", "plus(in)");
                    }
                    else if (level9 == 1) {
                        parent.addAttribute("filter", "plus(out)");
                    }
                    break;
                case 14:
                    if (level9 == 0) {
                        parent.addAttribute("filter", "randombar(horizontal)");
                    }
                    else if (level9 == 1) {
                        parent.addAttribute("filter", "randombar(vertical)");
                    }
                    break;
                case 16:
                    parent.addAttribute("filter", "dissolve");
                    break;
                case 18:
                    if (level9 == 0) {
                        parent.addAttribute("filter", "circle(in)");
                    }
                    else if (level9 == 1) {
                        parent.addAttribute("filter", "circle(out)");
                    }
                    break;
                case 19:
                case 20:
                case 21:
                case 22:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 30:
                case 31:
                case 33:
                case 34:
                case 36:
                case 37:
                case 38:
                case 40:
                case 41:
                case 45:
                case 46:
                case 48:
                case 50:
                    parent.addAttribute("filter", "fade");
                    break;
                // Effect 35 always uses wipe(down), whatever level9 holds.
                case 35:
                    parent.addAttribute("filter", "wipe(down)");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Writes one anim, or animRot, for the given index. In multi-part effects the index selects
     * which values and properties that part animates. Exceptions are printed and swallowed.
     */
    private void writeAnimation(Element parent, int effectId, AnimationEffect effect, String paragraphId, int index) {
        try {
            Element animElement = null;
            // PresentationML counts rotation in 60000ths of a degree, so 21600000 is one full 360
            // degree turn. Only index 4 of effect 43 rotates. Its other indexes are plain anim
            // elements.
            if (effectId == 43 && index == 4) {
                animElement = parent.addElement(new QName("animRot", mainNamespace));
                animElement.addAttribute("by", "21600000");
            }
            else {
                animElement = parent.addElement(new QName("anim", mainNamespace));
                // Effects 11 and 32 step between values instead of interpolating, using string and
                // colour values respectively. They get no from or to here.
                if (effectId == 11) {
                    animElement.addAttribute("calcmode", "discrete");
                    animElement.addAttribute("valueType", "str");
                }
                else if (effectId == 32) {
                    animElement.addAttribute("calcmode", "discrete");
                    animElement.addAttribute("valueType", "clr");
                }
                else {
                    if (effectId == 15) {
                        animElement.addAttribute("to", "");
                    }
                    else if (effectId == 36) {
                        // Values are fractions of the slide size. Index 1 runs from ppt_x to 0.5
                        // and index 2 stays at 0.5. Index 3 runs from ppt_y to 0.4 past it, and
                        // index 4 stays at ppt_y. Any other index gets neither from nor to.
                        if (index == 1) {
                            animElement.addAttribute("from", "(ppt_x)");
                            animElement.addAttribute("to", "(0.5)");
                        }
                        else if (index == 2) {
                            animElement.addAttribute("from", "(0.5)");
                            animElement.addAttribute("to", "(0.5)");
                        }
                        else if (index == 3) {
                            animElement.addAttribute("from", "(ppt_y)");
                            animElement.addAttribute("to", "(ppt_y+0.4)");
                        }
                        else if (index == 4) {
                            animElement.addAttribute("from", "(ppt_y)");
                            animElement.addAttribute("to", "(ppt_y)");
                        }
                    }
                    else if (effectId == 39) {
                        // Index 1 runs from ppt_x to ppt_x+1, one full slide width further. Index
                        // 2 runs from 0 to -1.0, the same value the xshear set in
                        // writeFillOrShearSet holds for effect 39.
                        if (index == 1) {
                            animElement.addAttribute("from", "(ppt_x)");
                            animElement.addAttribute("to", "(ppt_x+1)");
                        }
                        else if (index == 2) {
                            animElement.addAttribute("from", "0");
                            animElement.addAttribute("to", "-1.0");
                        }
                    }
                    else if (effectId == 43) {
                        // Index 1 runs from ppt_w to minus twice ppt_w, and index 2 adds half of
                        // ppt_w. Index 3 ends at 1+ppt_h/2; for a shape of height 0.2 that is 1.1,
                        // past the slide's full height of 1.
                        if (index == 1) {
                            animElement.addAttribute("from", "(ppt_w)");
                            animElement.addAttribute("to", "(-ppt_w*2)");
                        }
                        else if (index == 2) {
                            animElement.addAttribute("by", "(ppt_w*0.50)");
                        }
                        else if (index == 3) {
                            animElement.addAttribute("from", "(ppt_y)");
                            animElement.addAttribute("to", "(1+ppt_h/2)");
                        }
                    }
                    animElement.addAttribute("calcmode", "lin");
                    animElement.addAttribute("valueType", "num");
                }
            }
            
            // Build cBhvr/cTn chain
            Element cBhvr = animElement.addElement(new QName("cBhvr", mainNamespace));
            
            // Set attributes on cBhvr
            if (effectId == 2 || effectId == 4) {
                // additive base applies to every index of effects 2 and 4. The other two
                // attributes go only on index 1 of effects 32 and 43.
                cBhvr.addAttribute("additive", "base");
            }
            else if (effectId == 32 && index == 1) {
                cBhvr.addAttribute("override", "childStyle");
            }
            else if (effectId == 43 && index == 1) {
                cBhvr.addAttribute("rctx", "PPT");
            }
            
            // The cTn is appended first, so it precedes whatever addTargetElement and the
            // attrNameLst add to cBhvr.
            Element cTn = cBhvr.addElement(new QName("cTn", mainNamespace));
            cTn.addAttribute("id", Integer.toString(nextId++));
            
            writeDuration(cTn, effectId, effect, index);
            writeStartConditions(cTn, effectId, effect, index);
            addTargetElement(cBhvr, effect, paragraphId);
            
            // attrNameLst
            Element attrNameLst = cBhvr.addElement(new QName("attrNameLst", mainNamespace));
            Element attrName = attrNameLst.addElement(new QName("attrName", mainNamespace));
            
            // Effect 15 stops here with an empty attrName and no tavLst. Its anim carries only the
            // to attribute added above.
            if (effectId == 15) {
                return;
            }
            
            writeTargetProperty(attrName, effectId, effect, index);
            
            // These effects give their values through from, to or by attributes on the element, so
            // no tavLst is written. This also covers the animRot written for effect 43, index 4.
            if (effectId == 36 || effectId == 39 || effectId == 43) {
                return;
            }
            
            // tavLst
            Element tavLst = animElement.addElement(new QName("tavLst", mainNamespace));
            // The effect and index pairs checked from here on take their keyframes only from
            // addGuideFormulas. They return before the generic two-tav list is built.
            if (effectId == 20 && index == 1) {
                addGuideFormulas(tavLst, effectId, index);
                return;
            }
            if (effectId == 34 && (index == 1 || index == 3)) {
                addGuideFormulas(tavLst, effectId, index);
                return;
            }
            // For effect 35, indexes 1, 2 and 7 still fall through to the generic two-tav list.
            if (effectId == 35 && (index == 3 || index == 4 || index == 5 || index == 6)) {
                addGuideFormulas(tavLst, effectId, index);
                return;
            }
            if (effectId == 44 && (index == 3 || index == 4)) {
                addGuideFormulas(tavLst, effectId, index);
                return;
            }
            // level9 is passed to addGuideFormulas in the index position. For a level9 other than
            // 0 or 1, the tavLst stays empty and no tav is written.
            if (effectId == 49 && index == 2) {
                int level9 = effect.getLevel9();
                if (level9 == 0) {
                    addGuideFormulas(tavLst, 49, 0);
                } else if (level9 == 1) {
                    addGuideFormulas(tavLst, 49, 1);
                }
                return;
            }
            
            // tav element
            Element tav1 = tavLst.addElement(new QName("tav", mainNamespace));
            tav1.addAttribute("tm", "0");
            writeAnimValue(tav1, effectId, effect, index);
            // Whatever writeTiming appends lands between the two tav elements. This call must stay
            // after tav1 and before tav2 is added.
            writeTiming(tavLst, effectId, index);
            
            Element tav2 = tavLst.addElement(new QName("tav", mainNamespace));
            // tm is in thousandths of a percent of the node's duration. The discrete effects 11
            // and 32 switch to their second value at 50000, the halfway point. The linear ones
            // reach it at 100000, the end.
            if (effectId == 11 || effectId == 32) {
                tav2.addAttribute("tm", "50000");
            }
            else {
                tav2.addAttribute("tm", "100000");
            }
            writeValue(tav2, effectId, effect, index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
