package app.tablestyle2;

import animation.effect.AnimationEffect;
import app.slide.layout.SheetModel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;

// Turns animation effects into timing XML: registers effect indices, chooses accel/decel values
// and writes the animation nodes for each preset.
public class AnimationXmlWriter {
    private PresentationExporter context;
    private int nextId;
    private Namespace mainNamespace;
    private Namespace drawingNamespace;
    private int currentIndex;
    /**
     * When true, timing nodes are written without id attributes and nextId stays unchanged.
     */
    private boolean skipIds;
    private SheetModel colorScheme;
    private ArrayList pendingObjects;
    private HashMap buildGroups;
    /**
     * Maps a group id to a list of Integer group numbers, kept parallel to the effect lists in
     * buildGroups.
     */
    private HashMap animMap;
    /**
     * Created on first use; counts the steps seen per getFlagBits16384 value.
     */
    private HashMap auxMap;
    /**
     * Created on first use and keyed by the effect that opened a build list. currentAnim names the
     * list that later effects join.
     */
    private HashMap groupsByItem;
    private AnimationEffect currentAnim;

    /**
     * Returns the effect's position in the group's index list and registers it when needed.
     * Effects with steps are counted per getFlagBits16384 value in auxMap, so the n-th step of
     * that kind maps to position n-1. An effect whose getMaxCount() is -1 is never registered
     * here.
     */
    private int resolveIndex(AnimationEffect effect, String groupId, int currentGroup, boolean first) {
        int result = 0;
        int effectType = effect.getFlagBits16384();
        if (this.animMap.size() == 0 || !this.animMap.containsKey(groupId)) {
            if (effect.getStepCount() > 0) {
                result = 0;
                if (this.auxMap == null) {
                    this.auxMap = new HashMap();
                }
                this.auxMap.put(Integer.valueOf(effectType), 1);
                registerIndex(groupId, result, effect, true, false);
            } else if (effect.getMaxCount() == -1) {
                // An unseen group whose effect has getMaxCount() of -1 gets position 0 but no
                // list, so a later effect in that group still starts a new list.
                result = 0;
            } else {
                if (first && currentGroup < 0) {
                    currentGroup = 0;
                }
                registerIndex(groupId, currentGroup, effect, true, false);
                result = ((Vector) this.animMap.get(groupId)).size() - 1;
            }
        } else if (effect.getStepCount() > 0) {
            if (!this.auxMap.containsKey(Integer.valueOf(effectType))) {
                this.auxMap.put(Integer.valueOf(effectType), 1);
                result = 0;
            } else {
                // This is the step counter for this kind. For example, a third step gives 3,
                // appends a group entry only if the list holds fewer than 3 entries, and returns
                // position 2.
                int stepNumber = ((Integer) this.auxMap.get(Integer.valueOf(effectType))).intValue() + 1;
                this.auxMap.put(Integer.valueOf(effectType), Integer.valueOf(stepNumber));
                if (stepNumber > ((Vector) this.animMap.get(groupId)).size()) {
                    registerIndex(groupId, currentGroup, effect, false, false);
                }
                result = stepNumber - 1;
            }
        } else if (((Vector) this.animMap.get(groupId)).contains(Integer.valueOf(currentGroup))) {
            if (effect.getMaxCount() > 0) {
                // Finds the first occurrence of currentGroup. The contains check above guarantees
                // a match, so the position stays below the list size.
                int position = 0;
                Iterator it = ((Vector) this.animMap.get(groupId)).iterator();
                while (true) {
                    if (!it.hasNext() || ((Integer) it.next()).intValue() == currentGroup) {
                        break;
                    } else {
                        position++;
                    }
                }
                result = position;
            } else {
                result = ((Vector) this.animMap.get(groupId)).size();
                registerIndex(groupId, result, effect, true, false);
            }
        } else if (effect.getMaxCount() == -1) {
            // Returns the position the next appended entry would take, without appending it.
            result = ((Vector) this.animMap.get(groupId)).size();
        } else {
            if (first && currentGroup < 0) {
                currentGroup = ((Vector) this.animMap.get(groupId)).size();
            }
            registerIndex(groupId, currentGroup, effect, false, false);
            result = ((Vector) this.animMap.get(groupId)).size() - 1;
        }
        return result;
    }

    /**
     * Chooses the index for an effect when writing a build. A non-negative currentGroup is looked
     * up in the group's list, or appended to it. A negative one is derived from getTargetIndex():
     * -1 takes the list size, 0 takes one past the largest stored value, and any other value joins
     * the current groupsByItem list and keeps 0.
     */
    private int assignIndex(AnimationEffect effect, String groupId, int currentGroup, boolean first) {
        int result = currentGroup;
        if (result >= 0) {
            if (this.animMap.size() == 0 || !this.animMap.containsKey(groupId)) {
                // An unseen group is registered only if the effect has a target index or a count
                // other than -1; either way the result is 0.
                if (effect.getTargetIndex() >= 0 || effect.getMaxCount() != -1) {
                    registerIndex(groupId, currentGroup, effect, true, first);
                }
                result = 0;
            } else {
                if (this.animMap.containsKey(groupId)) {
                    if (((Vector) this.animMap.get(groupId)).contains(Integer.valueOf(currentGroup))) {
                        // In a repeated group, only an effect marked first that has a target index
                        // opens or extends a groupsByItem list. All others are placed by position
                        // alone.
                        if (first && effect.getTargetIndex() >= 0) {
                            if (this.groupsByItem == null || !this.groupsByItem.containsKey(this.currentAnim)) {
                                if (this.groupsByItem == null) {
                                    this.groupsByItem = new HashMap();
                                }
                                this.groupsByItem.put(effect, new Vector());
                                ((Vector) this.groupsByItem.get(effect)).add(effect);
                                this.currentAnim = effect;
                            } else {
                                ((Vector) this.groupsByItem.get(this.currentAnim)).add(effect);
                            }
                        }
                        int position = 0;
                        Iterator it = ((Vector) this.animMap.get(groupId)).iterator();
                        while (it.hasNext() && ((Integer) it.next()).intValue() != currentGroup) {
                            position++;
                        }
                        result = position;
                    } else {
                        registerIndex(groupId, currentGroup, effect, false, first);
                        result = ((Vector) this.animMap.get(groupId)).size() - 1;
                    }
                }
            }
        } else if (currentGroup < 0) {
            // pos is getTargetIndex() + 1, so pos 0 means a target index of -1 and pos 1 means a
            // target index of 0.
            int pos = effect.getTargetIndex() + 1;
            result = 0;
            // The return value is discarded; the call is made only for what resolveIndex records
            // in animMap and auxMap.
            if (!first && effect.getTargetIndex() == -1) {
                resolveIndex(effect, groupId, result, true);
            }
            if (first) {
                if (this.animMap.size() == 0 || !this.animMap.containsKey(groupId)) {
                    registerIndex(groupId, result, effect, true, first);
                } else if (pos == 1) {
                    // maxIndex starts at 0, so it is never below 0. For example, the list [0, 2,
                    // 1] gives nextIndex 3.
                    int maxIndex = 0;
                    Iterator it = ((Vector) this.animMap.get(groupId)).iterator();
                    while (it.hasNext()) {
                        int value = ((Integer) it.next()).intValue();
                        if (value > maxIndex) {
                            maxIndex = value;
                        }
                    }
                    int nextIndex = maxIndex + 1;
                    registerIndex(groupId, nextIndex, effect, false, first);
                    result = nextIndex;
                } else if (pos == 0) {
                    // Uses the list size rather than the largest value. For example, [0, 2, 1]
                    // gives 3 and [0, 5] gives 2.
                    int nextIndex = ((Vector) this.animMap.get(groupId)).size();
                    registerIndex(groupId, nextIndex, effect, false, first);
                    result = nextIndex;
                } else if (this.groupsByItem != null && this.groupsByItem.containsKey(this.currentAnim)) {
                    ((Vector) this.groupsByItem.get(this.currentAnim)).add(effect);
                }
            }
        }
        return result;
    }

    /**
     * Keeps animMap and buildGroups in step: the n-th group number in animMap's list belongs to
     * the n-th effect in buildGroups' list. With first set, both lists for the group are replaced
     * and earlier entries are dropped. With trackGroup set, the effect opens its own groupsByItem
     * list and becomes currentAnim.
     */
    private void registerIndex(String groupId, int currentGroup, AnimationEffect effect, boolean first, boolean trackGroup) {
        if (first) {
            this.animMap.put(groupId, new Vector());
            this.buildGroups.put(groupId, new Vector());
        }
        ((Vector) this.animMap.get(groupId)).add(Integer.valueOf(currentGroup));
        ((Vector) this.buildGroups.get(groupId)).add(effect);
        if (trackGroup) {
            if (this.groupsByItem == null) {
                this.groupsByItem = new HashMap();
            }
            this.groupsByItem.put(effect, new Vector());
            ((Vector) this.groupsByItem.get(effect)).add(effect);
            this.currentAnim = effect;
        }
    }

    /**
     * Remaps the preset id for the listed type and id combinations. Any combination not listed
     * returns presetId unchanged.
     */
    private int remapPresetId(int presetId, AnimationEffect effect) {
        int result = presetId;
        int effectType = effect.getEffectType();
        int flagValue = effect.getEffectId();
        if (effectType == 0) {
            if (flagValue == 29) {
                int level9 = effect.getLevel9();
                if (level9 == 3) {
                    result = 32;
                } else if (level9 == 4) {
                    result = 36;
                } else if (level9 == 5) {
                    result = 288;
                }
            }
        } else if (effectType == 1) {
            if (flagValue == 2 || flagValue == 3 || flagValue == 5) {
                result = 2;
            } else if (flagValue == 4 || flagValue == 8 || flagValue == 10 || flagValue == 11 || flagValue == 15 || flagValue == 17 || flagValue == 20 || flagValue == 21 || flagValue == 26) {
                result = 0;
            } else if (flagValue == 6) {
                result = effect.getFlagsRaw();
            }
        } else if (effectType == 2 && flagValue == 29) {
            int level = effect.getLevel9();
            if (level == 0) {
                result = 32;
            } else if (level == 1) {
                result = 544;
            } else if (level == 2) {
                result = 288;
            } else if (level == 3) {
                result = 16;
            } else if (level == 4) {
                result = 20;
            } else if (level == 5) {
                result = 272;
            }
        }
        return result;
    }

    /**
     * Only effect type 1 with ids 4, 6, 7, 28 or 30 is reported as not playable. Every other
     * effect, of any type, is playable.
     */
    private boolean isPlayable(AnimationEffect effect) {
        boolean result = true;
        if (effect.getEffectType() == 1) {
            int presetId = effect.getEffectId();
            if (presetId == 4 || presetId == 6 || presetId == 7 || presetId == 28 || presetId == 30) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Adds accel/decel to a timing node. On the standard's percentage scale, 100000 is the whole
     * duration and 50000 is half of it. For type 3 both flags can apply, giving both accel and
     * decel of 50000.
     */
    private void addAccelDecel(Element element, AnimationEffect animation) {
        try {
            int effectType = animation.getEffectType();
            if (effectType == 0) {
                int presetId = animation.getEffectId();
                if (presetId == 24 || presetId == 31) {
                    element.addAttribute("decel", "100000");
                } else if (presetId == 40 || presetId == 48 || presetId == 50) {
                    element.addAttribute("accel", "100000");
                } else if (presetId == 42 || presetId == 46) {
                    element.addAttribute("accel", "50000");
                }
            } else if (effectType == 2) {
                int presetId = animation.getEffectId();
                if (presetId == 25 || presetId == 28) {
                    element.addAttribute("accel", "100000");
                } else if (presetId == 40 || presetId == 47 || presetId == 50) {
                    element.addAttribute("decel", "100000");
                } else if (presetId == 42) {
                    element.addAttribute("accel", "50000");
                } else if (presetId == 45) {
                    element.addAttribute("decel", "50000");
                }
            } else if (effectType == 3) {
                if (animation.isVisible()) {
                    element.addAttribute("accel", "50000");
                }
                if (animation.isEnabled()) {
                    element.addAttribute("decel", "50000");
                }
            }
        } catch (Exception ex) {
            // Errors are printed and swallowed, so whatever was added to element before the
            // failure stays in the tree.
            ex.printStackTrace();
        }
    }

    /**
     * The childTnLst is added before dispatching, so an effect type outside 0–4 leaves an empty
     * childTnLst under parent.
     */
    private void addTimingNode(Element parent, AnimationEffect effect, String objectTarget, boolean isGroup) {
        try {
            Element cTn = parent.addElement(new QName("childTnLst", this.mainNamespace));
            int effectType = effect.getEffectType();
            if (effectType == 0) {
                addEffectAnimations(cTn, effect, objectTarget);
            } else if (effectType == 1) {
                addAnimations(cTn, effect, objectTarget);
            } else if (effectType == 2) {
                writeEffect(cTn, effect, objectTarget);
            } else if (effectType == 3) {
                addMotionPath(cTn, effect, objectTarget);
            } else if (effectType == 4) {
                addCallCommand(cTn, effect, objectTarget, isGroup);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every preset starts with a visibility set. Presets 2 and 12, and ids not handled by the
     * switch, get nothing else. Child order matters: each child takes the next id from nextId, so
     * reordering these calls renumbers the nodes.
     */
    private void addEffectAnimations(Element container, AnimationEffect animEffect, String objectTarget) {
        try {
            int presetId = animEffect.getEffectId();
            addSetVisibility(container, presetId, animEffect, objectTarget);
            if (presetId != 2 && presetId != 12) {
                switch (presetId) {
                    case 0:
                    case 1:
                    case 4:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 13:
                    case 14:
                    case 15:
                    case 17:
                    case 18:
                    case 19:
                        addAnimEffect(container, presetId, animEffect, objectTarget);
                        break;
                    case 3:
                        for (int i = 1; i < 3; i++) {
                            addPropertyAnimation(container, presetId, animEffect, objectTarget, i);
                        }
                        break;
                    case 5:
                        for (int i = 1; i < 3; i++) {
                            addPropertyAnimation(container, presetId, animEffect, objectTarget, i);
                        }
                        break;
                    case 11:
                        addPropertyAnimation(container, presetId, animEffect, objectTarget, 1);
                        addAnimEffect(container, presetId, animEffect, objectTarget);
                        break;
                    case 16:
                        addPropertyAnimation(container, presetId, animEffect, objectTarget, 1);
                        break;
                    case 20:
                        addAnimEffect(container, presetId, animEffect, objectTarget);
                        for (int i = 1; i < 3; i++) {
                            addPropertyAnimation(container, presetId, animEffect, objectTarget, i);
                        }
                        break;
                    case 21:
                    case 22:
                        for (int i = 1; i < 3; i++) {
                            addPropertyAnimation(container, presetId, animEffect, objectTarget, i);
                        }
                        addAnimEffect(container, presetId, animEffect, objectTarget);
                        break;
                    case 23:
                    case 24:
                        for (int i = 1; i < 4; i++) {
                            addPropertyAnimation(container, presetId, animEffect, objectTarget, i);
                        }
                        addAnimEffect(container, presetId, animEffect, objectTarget);
                        break;
                    case 25:
                        for (int i = 1; i < 3; i++) {
                            addPropertyAnimation(container, presetId, animEffect, objectTarget, i);
                        }
                        addAnimEffect(container, presetId, animEffect, objectTarget);
                        break;
                    case 26:
                        addAnimEffect(container, presetId, animEffect, objectTarget);
                        for (int i = 1; i < 3; i++) {
                            addPropertyAnimation(container, presetId, animEffect, objectTarget, i);
                        }
                        break;
                    case 27:
                        // Level 0 or -1 writes sub-types 1 and 2; any other level writes sub-types
                        // 1 to 4.
                        int level9 = animEffect.getLevel9();
                        int max27 = 3;
                        if (level9 != 0 && level9 != -1) {
                            max27 = 5;
                        }
                        for (int i = 1; i < max27; i++) {
                            addPropertyAnimation(container, presetId, animEffect, objectTarget, i);
                        }
                        break;
                    case 28:
                        addAnimEffect(container, presetId, animEffect, objectTarget);
                        for (int i = 1; i < 4; i++) {
                            addPropertyAnimation(container, presetId, animEffect, objectTarget, i);
                        }
                        break;
                    case 29:
                        for (int i = 1; i < 3; i++) {
                            addPropertyAnimation(container, presetId, animEffect, objectTarget, i);
                        }
                        // Levels 1 and 4 add sub-types 3 and 4 after the first two.
                        if (animEffect.getLevel9() == 1 || animEffect.getLevel9() == 4) {
                            for (int i = 3; i < 5; i++) {
                                addPropertyAnimation(container, presetId, animEffect, objectTarget, i);
                            }
                        }
                        break;
                    case 30:
                        addAnimEffect(container, presetId, animEffect, objectTarget);
                        for (int i = 1; i < 3; i++) {
                            addPropertyAnimation(container, presetId, animEffect, objectTarget, i);
                        }
                        break;
                    case 31:
                        for (int i = 1; i < 3; i++) {
                            addPropertyAnimation(container, presetId, animEffect, objectTarget, i);
                        }
                        addAnimEffect(container, presetId, animEffect, objectTarget);
                        break;
                    case 32:
                        for (int i = 1; i < 3; i++) {
                            addPropertyAnimation(container, presetId, animEffect, objectTarget, i);
                        }
                        addSetAnimation(container, presetId, animEffect, objectTarget, 0);
                        break;
                    case 33:
                        addAnimEffect(container, presetId, animEffect, objectTarget);
                        for (int i = 1; i < 3; i++) {
                            addPropertyAnimation(container, presetId, animEffect, objectTarget, i);
                        }
                        break;
                    case 34:
                        addAnimEffect(container, presetId, animEffect, objectTarget);
                        for (int i = 1; i < 3; i++) {
                            addPropertyAnimation(container, presetId, animEffect, objectTarget, i);
                        }
                        addMotionAnimation(container, presetId, animEffect, objectTarget, true);
                        addMotionAnimation(container, presetId, animEffect, objectTarget, false);
                        break;
                    case 35:
                        addAnimEffect(container, presetId, animEffect, objectTarget);
                        for (int i = 1; i < 6; i++) {
                            addPropertyAnimation(container, presetId, animEffect, objectTarget, i);
                        }
                        for (int i = 1; i < 9; i++) {
                            addScaleAnimation(container, presetId, animEffect, objectTarget, i);
                        }
                        break;
                    case 36:
                        addAnimEffect(container, presetId, animEffect, objectTarget);
                        for (int i = 1; i < 3; i++) {
                            addScaleAnimation(container, presetId, animEffect, objectTarget, i);
                        }
                        // Set and property animations alternate per sub-type, so ids run set 1,
                        // anim 1, set 2, anim 2.
                        for (int i = 1; i < 3; i++) {
                            addSetAnimation(container, presetId, animEffect, objectTarget, i);
                            addPropertyAnimation(container, presetId, animEffect, objectTarget, i);
                        }
                        break;
                    case 37:
                        for (int i = 1; i < 8; i++) {
                            addPropertyAnimation(container, presetId, animEffect, objectTarget, i);
                        }
                        addAnimEffect(container, presetId, animEffect, objectTarget);
                        break;
                    case 38:
                        addAnimEffect(container, presetId, animEffect, objectTarget);
                        for (int i = 1; i < 6; i++) {
                            addPropertyAnimation(container, presetId, animEffect, objectTarget, i);
                        }
                        break;
                    case 39:
                        for (int i = 1; i < 3; i++) {
                            addPropertyAnimation(container, presetId, animEffect, objectTarget, i);
                        }
                        addScaleAnimation(container, presetId, animEffect, objectTarget, 1);
                        addPropertyAnimation(container, presetId, animEffect, objectTarget, 3);
                        break;
                    case 40:
                        for (int i = 1; i < 5; i++) {
                            addPropertyAnimation(container, presetId, animEffect, objectTarget, i);
                        }
                        addAnimEffect(container, presetId, animEffect, objectTarget);
                        break;
                    case 41:
                        for (int i = 1; i < 5; i++) {
                            addPropertyAnimation(container, presetId, animEffect, objectTarget, i);
                        }
                        addAnimEffect(container, presetId, animEffect, objectTarget);
                        break;
                    case 42:
                        addSetAnimation(container, presetId, animEffect, objectTarget, 0);
                        for (int i = 1; i < 5; i++) {
                            addPropertyAnimation(container, presetId, animEffect, objectTarget, i);
                        }
                        break;
                    case 43:
                    case 44:
                        for (int i = 1; i < 5; i++) {
                            addPropertyAnimation(container, presetId, animEffect, objectTarget, i);
                        }
                        break;
                    case 45:
                        addScaleAnimation(container, presetId, animEffect, objectTarget, 1);
                        addMotionBehavior(container, presetId, animEffect, objectTarget);
                        addAnimEffect(container, presetId, animEffect, objectTarget);
                        break;
                    case 46:
                        for (int i = 1; i < 4; i++) {
                            addPropertyAnimation(container, presetId, animEffect, objectTarget, i);
                        }
                        addAnimEffect(container, presetId, animEffect, objectTarget);
                        break;
                    case 47:
                        addAnimEffect(container, presetId, animEffect, objectTarget);
                        for (int i = 1; i < 4; i++) {
                            addPropertyAnimation(container, presetId, animEffect, objectTarget, i);
                        }
                        break;
                    case 48:
                        for (int i = 1; i < 5; i++) {
                            addPropertyAnimation(container, presetId, animEffect, objectTarget, i);
                        }
                        break;
                    case 49:
                        for (int i = 1; i < 3; i++) {
                            addPropertyAnimation(container, presetId, animEffect, objectTarget, i);
                        }
                        break;
                    case 50:
                        for (int i = 1; i < 5; i++) {
                            addPropertyAnimation(container, presetId, animEffect, objectTarget, i);
                        }
                        addAnimEffect(container, presetId, animEffect, objectTarget);
                        break;
                    case 51:
                        for (int i = 1; i < 3; i++) {
                            addPropertyAnimation(container, presetId, animEffect, objectTarget, i);
                        }
                        break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Makes the target visible. Preset 12 keeps the set running for the effect's own duration. All
     * other presets use a duration of 1 with fill "hold", so visibility persists after the node
     * ends.
     */
    private void addSetVisibility(Element container, int presetId, AnimationEffect animEffect, String objectTarget) {
        try {
            Element set = container.addElement(new QName("set", this.mainNamespace));
            Element cBhvr = set.addElement(new QName("cBhvr", this.mainNamespace));
            Element cTn = cBhvr.addElement(new QName("cTn", this.mainNamespace));
            // With skipIds set, no id is written and nextId is not advanced. Otherwise ids are
            // handed out in the order the nodes are created.
            if (!this.skipIds) {
                int i = this.nextId;
                this.nextId = i + 1;
                cTn.addAttribute("id", Integer.toString(i));
            }
            if (presetId == 12) {
                cTn.addAttribute("dur", getEffectDuration(animEffect));
            } else {
                cTn.addAttribute("dur", "1");
                cTn.addAttribute("fill", "hold");
            }
            addDelayCondition(cTn, "0");
            addTargetElement(cBhvr, animEffect, objectTarget);
            cBhvr.addElement(new QName("attrNameLst", this.mainNamespace)).addElement(new QName("attrName", this.mainNamespace)).addText("style.visibility");
            set.addElement(new QName("to", this.mainNamespace)).addElement(new QName("strVal", this.mainNamespace)).addAttribute("val", "visible");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void addAnimEffect(Element container, int presetId, AnimationEffect animEffect, String objectTarget) {
        try {
            Element effectNode = container.addElement(new QName("animEffect", this.mainNamespace));
            effectNode.addAttribute("transition", "in");
            setTransitionFilter(animEffect, effectNode, presetId);
            Element cBhvr = effectNode.addElement(new QName("cBhvr", this.mainNamespace));
            Element cTn = cBhvr.addElement(new QName("cTn", this.mainNamespace));
            if (!this.skipIds) {
                int i = this.nextId;
                this.nextId = i + 1;
                cTn.addAttribute("id", Integer.toString(i));
            }
            cTn.addAttribute("dur", getEffectDuration(animEffect));
            // Only presets 35 and 37 get an explicit zero delay; 37 also decelerates over half the
            // duration.
            if (presetId == 35 || presetId == 37) {
                if (presetId == 37) {
                    cTn.addAttribute("decel", "50000");
                }
                addDelayCondition(cTn, "0");
            } else if (presetId == 36 || presetId == 38) {
                cTn.addAttribute("decel", "100000");
            } else if (presetId == 41) {
                cTn.addAttribute("tmFilter", "0,0; .5, 1; 1, 1");
            }
            addTargetElement(cBhvr, animEffect, objectTarget);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes one property animation, or a rotation for preset 43 sub-type 4. Presets 36, 39 and 43
     * describe motion with from/to/by and get no keyframe list. Preset 16 also gets an empty
     * attribute name.
     */
    private void addPropertyAnimation(Element container, int presetId, AnimationEffect animEffect, String objectTarget, int subType) {
        try {
            Element anim;
            if (presetId == 43 && subType == 4) {
                anim = container.addElement(new QName("animRot", this.mainNamespace));
                anim.addAttribute("by", "21600000");
            } else {
                anim = container.addElement(new QName("anim", this.mainNamespace));
                if (presetId == 32) {
                    anim.addAttribute("calcmode", "discrete");
                    anim.addAttribute("valueType", "clr");
                } else {
                    if (presetId == 36) {
                        if (subType == 1) {
                            anim.addAttribute("from", "(0.5)");
                            anim.addAttribute("to", "(#ppt_x)");
                        } else if (subType == 2) {
                            anim.addAttribute("from", "(#ppt_y+0.4)");
                            anim.addAttribute("to", "(#ppt_y)");
                        }
                    } else if (presetId == 39) {
                        if (subType == 1) {
                            anim.addAttribute("from", "(-#ppt_w/2)");
                            anim.addAttribute("to", "(#ppt_x)");
                        } else if (subType == 2) {
                            anim.addAttribute("from", "0");
                            anim.addAttribute("to", "-1.0");
                        } else if (subType == 3) {
                            anim.addAttribute("by", "(#ppt_h/3+#ppt_w*0.1)");
                        }
                    } else if (presetId == 43) {
                        if (subType == 1) {
                            anim.addAttribute("by", "(-#ppt_w*2)");
                        } else if (subType == 2) {
                            anim.addAttribute("by", "(#ppt_w*0.50)");
                        } else if (subType == 3) {
                            anim.addAttribute("from", "(-#ppt_h/2)");
                            anim.addAttribute("to", "(#ppt_y)");
                        }
                    }
                    anim.addAttribute("calcmode", "lin");
                    anim.addAttribute("valueType", "num");
                }
            }
            Element cBhvr = anim.addElement(new QName("cBhvr", this.mainNamespace));
            if (presetId == 3 || presetId == 5 || presetId == 11) {
                cBhvr.addAttribute("additive", "base");
            } else if (presetId == 32 && subType == 1) {
                cBhvr.addAttribute("override", "childStyle");
            } else if (presetId == 39 && subType == 3) {
                cBhvr.addAttribute("additive", "sum");
            } else if (presetId == 43 && subType == 1) {
                cBhvr.addAttribute("rctx", "PPT");
            }
            Element cTn = cBhvr.addElement(new QName("cTn", this.mainNamespace));
            if (!this.skipIds) {
                int i = this.nextId;
                this.nextId = i + 1;
                cTn.addAttribute("id", Integer.toString(i));
            }
            writeTiming(cTn, presetId, animEffect, subType);
            // Start conditions are written only for presets 35 and above.
            if (presetId >= 35) {
                writeStartCondition(cTn, presetId, animEffect, subType);
            }
            addTargetElement(cBhvr, animEffect, objectTarget);
            Element attrName = cBhvr.addElement(new QName("attrNameLst", this.mainNamespace)).addElement(new QName("attrName", this.mainNamespace));
            // Preset 16 stops here with an empty attrName and no keyframes.
            if (presetId == 16) {
                return;
            }
            int level = animEffect.getLevel9();
            addTargetText(attrName, presetId, level, subType);
            // These presets rely on the from/to/by attributes set above, so no tav list follows.
            if (presetId == 36 || presetId == 39 || presetId == 43) {
                return;
            }
            // The keyframe list always holds a tav at time 0, then any intermediate ones from
            // addEmphasisTiming, then a final tav.
            Element tavLst = anim.addElement(new QName("tavLst", this.mainNamespace));
            Element tav = tavLst.addElement(new QName("tav", this.mainNamespace));
            tav.addAttribute("tm", "0");
            if (presetId == 20 && subType == 1) {
                tav.addAttribute("fmla", "#ppt_w*sin(2.5*pi*$)");
            } else if (presetId == 44) {
                if (subType == 3) {
                    tav.addAttribute("fmla", "#ppt_x+(cos(-2*pi*(1-$))*-#ppt_x-sin(-2*pi*(1-$))*(1-#ppt_y))*(1-$)");
                } else if (subType == 4) {
                    tav.addAttribute("fmla", "#ppt_y+(sin(-2*pi*(1-$))*-#ppt_x+cos(-2*pi*(1-$))*(1-#ppt_y))*(1-$)");
                }
            } else if (presetId == 49) {
                // Preset 49 uses #ppt_w at level 0 sub-type 1 and #ppt_h at level 1 sub-type 2.
                // Any other level and sub-type pair gets no formula.
                if (level == 0 && subType == 1) {
                    tav.addAttribute("fmla", "#ppt_w*sin(2.5*pi*$)");
                } else if (level == 1 && subType == 2) {
                    tav.addAttribute("fmla", "#ppt_h*sin(2.5*pi*$)");
                }
            }
            writeGuideValues(tav, presetId, level, subType);
            addEmphasisTiming(tavLst, presetId, subType);
            Element lastTav = tavLst.addElement(new QName("tav", this.mainNamespace));
            // The discrete colour animation places its last keyframe at 50000 instead of 100000.
            if (presetId == 32) {
                lastTav.addAttribute("tm", "50000");
            } else {
                lastTav.addAttribute("tm", "100000");
            }
            addShapeValue(lastTav, presetId, level, subType);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
