package app.tablestyle2;
import emo.doors.DoorData;

import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;
import animation.effect.AnimationEffect;

/**
 * Writes PresentationML timing elements for animation effects. Every element goes in
 * mainNamespace, and each cTn written draws its id from the shared nextId counter.
 */
public class AnimationXmlWriter
{
    private PresentationExporter context;
    private int nextId;
    private Namespace mainNamespace;
    private Namespace drawingNamespace;
    private DoorData shapeContainer;
    private int currentIndex;
    private boolean skipIds;

    /**
     * Appends one animScale step under timeNode for effect ids 35, 36, 39 and 45, with groupId
     * choosing the step. Any other id still gets an animScale holding a cBhvr with a target and no
     * timing.
     */
    private void addScaleAnimation(Element timeNode, int effectId, AnimationEffect effect, String targetId, int groupId)
    {
        // Any exception is printed and swallowed, and elements added before it stay attached to
        // timeNode.
        try
        {
            Element animScale = timeNode.addElement(new QName("animScale", mainNamespace));
            Element cBhvr = animScale.addElement(new QName("cBhvr", mainNamespace));

            Element cTn = cBhvr.addElement(new QName("cTn", mainNamespace));
            // With skipIds set, no id is written and nextId does not advance.
            if (!skipIds)
                cTn.addAttribute("id", Integer.toString(nextId++));

            if (effectId == 35)
            {
                String effectDuration = getRotateDuration(effect, groupId, true);
                cTn.addAttribute("dur", effectDuration);
                // Only the even steps decelerate. They restore the height to 100%, while the odd
                // steps squash it.
                if ((groupId == 2) || (groupId == 4) || (groupId == 6) || (groupId == 8))
                    cTn.addAttribute("decel", "50000");
                String delay = getRotateDuration(effect, groupId, false);
                addDelayCondition(cTn, delay);
            }
            else if (effectId == 36)
            {
                // Only groups 1 and 2 set timing. For any other groupId, cTn gets no dur and from
                // and to stay empty.
                if (groupId == 1)
                {
                    String effectDuration = getEffectDuration(effect);
                    cTn.addAttribute("dur", effectDuration);
                    cTn.addAttribute("decel", "100000");
                }
                else if (groupId == 2)
                {
                    String effectDuration = getSpinDuration(effect);
                    cTn.addAttribute("dur", effectDuration);
                    cTn.addAttribute("accel", "100000");
                    cTn.addAttribute("fill", "hold");
                    String delay = getEffectDuration(effect);
                    addDelayCondition(cTn, delay);
                }
            }
            else if (effectId == 39)
            {
                // Effect 39 narrows the width to 80%, and autoRev plays it back to 100%.
                String effectDuration = getSpinDuration(effect);
                cTn.addAttribute("dur", effectDuration);
                cTn.addAttribute("decel", "100000");
                cTn.addAttribute("autoRev", "1");
                cTn.addAttribute("fill", "hold");
                String delay = getEffectDuration(effect);
                addDelayCondition(cTn, delay);
            }
            else if (effectId == 45)
            {
                String effectDuration = getEffectDuration(effect);
                cTn.addAttribute("dur", effectDuration);
                cTn.addAttribute("decel", "50000");
                cTn.addAttribute("fill", "hold");
                String delay = "0";
                addDelayCondition(cTn, delay);
            }

            addTargetElement(cBhvr, effect, targetId);

            // cBhvr is already in place, so from and to land after it, as the element order
            // requires.
            if (effectId == 35)
            {
                Element to = animScale.addElement(new QName("to", mainNamespace));
                to.addAttribute("x", "100000");
                // Values are thousandths of a percent. The odd steps squash the height to 60%,
                // 80%, 90% and 95%, and each even step restores 100%, so the bounce fades out. A
                // groupId outside 1 to 8 writes x only.
                if (groupId == 1)
                    to.addAttribute("y", "60000");
                else if (groupId == 3)
                    to.addAttribute("y", "80000");
                else if (groupId == 5)
                    to.addAttribute("y", "90000");
                else if (groupId == 7)
                    to.addAttribute("y", "95000");
                else if ((groupId == 2) || (groupId == 4) || (groupId == 6) || (groupId == 8))
                    to.addAttribute("y", "100000");
            }
            else if (effectId == 36)
            {
                Element from = animScale.addElement(new QName("from", mainNamespace));
                Element to = animScale.addElement(new QName("to", mainNamespace));
                // Group 1 grows from 10% to 200% wide and 450% tall. Group 2 shrinks back from
                // there to 100%, delayed by group 1's duration.
                if (groupId == 1) {
                    from.addAttribute("x", "10000");
                    from.addAttribute("y", "10000");
                    to.addAttribute("x", "200000");
                    to.addAttribute("y", "450000");
                }
                else if (groupId == 2) {
                    from.addAttribute("x", "200000");
                    from.addAttribute("y", "450000");
                    to.addAttribute("x", "100000");
                    to.addAttribute("y", "100000");
                }
            }
            else if (effectId == 39)
            {
                Element from = animScale.addElement(new QName("from", mainNamespace));
                from.addAttribute("x", "100000");
                from.addAttribute("y", "100000");
                Element to = animScale.addElement(new QName("to", mainNamespace));
                to.addAttribute("x", "80000");
                to.addAttribute("y", "100000");
            }
            else if (effectId == 45)
            {
                // Effect 45 shrinks from 250% down to normal size, with no delay.
                Element from = animScale.addElement(new QName("from", mainNamespace));
                from.addAttribute("x", "250000");
                from.addAttribute("y", "250000");
                Element to = animScale.addElement(new QName("to", mainNamespace));
                to.addAttribute("x", "100000");
                to.addAttribute("y", "100000");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Appends an animMotion that drives ppt_x and ppt_y along a path relative to the shape's
     * layout position.
     */
    private void addMotionAnimation(Element timeNode, int effectId, AnimationEffect effect, String targetId)
    {
        try
        {
            Element animMotion = timeNode.addElement(new QName("animMotion", mainNamespace));
            animMotion.addAttribute("origin", "layout");

            // Both the effect type and the effect id must match. For any other pair no path is
            // written, but pathEditMode and ptsTypes still are.
            if ((effect.getEffectType() == 0) && (effectId == 45))
                animMotion.addAttribute("path", "M -0.46736 0.92887  C -0.37517 0.88508  -0.02552 0.75279  0.0908 0.66613  C  0.20747 0.57948  0.21649 0.50394  0.23177 0.40825  C 0.24705 0.31256  0.22118 0.15964   0.18264 0.09152  C 0.1441 0.02341  0.03802 0.0  0.0 0.0  ");
            else if ((effect.getEffectType() == 1) && (effectId == 27))
                animMotion.addAttribute("path", "M 0.0 0.0 L 0.0 -0.07213");
            else if ((effect.getEffectType() == 2) && (effectId == 48))
                animMotion.addAttribute("path", "M 0.0000 0.0000 C 0.03802 0.0 0.1441 0.02341 0.1826 0.0915 C 0.22118 0.15964 0.24705 0.31256 0.2318 0.4083 C 0.21649 0.50394 0.20747 0.57948 0.0908 0.6661 C -0.02552 0.75279 -0.37517 0.88508 -0.4674 0.9289");
            animMotion.addAttribute("pathEditMode", "relative");
            animMotion.addAttribute("ptsTypes", "");

            Element cBhvr = animMotion.addElement(new QName("cBhvr", mainNamespace));
            Element cTn = cBhvr.addElement(new QName("cTn", mainNamespace));
            // This always writes an id, whatever skipIds holds.
            cTn.addAttribute("id", Integer.toString(nextId++));

            String effectDuration = getEffectDuration(effect);
            cTn.addAttribute("dur", effectDuration);
            if ((effect.getEffectType() == 0) && (effectId == 45))
            {
                cTn.addAttribute("decel", "50000");
                cTn.addAttribute("fill", "hold");
            }
            else if ((effect.getEffectType() == 1) && (effectId == 27))
            {
                cTn.addAttribute("accel", "50000");
                cTn.addAttribute("decel", "50000");
                cTn.addAttribute("autoRev", "1");
                cTn.addAttribute("fill", "hold");
            }
            else if ((effect.getEffectType() == 2) && (effectId == 48))
            {
                cTn.addAttribute("accel", "50000");
            }
            // Motion always starts with no delay.
            String delay = "0";
            addDelayCondition(cTn, delay);

            addTargetElement(cBhvr, effect, targetId);

            Element attrNameList = cBhvr.addElement(new QName("attrNameLst", mainNamespace));
            attrNameList.addElement(new QName("attrName", mainNamespace)).addText("ppt_x");
            attrNameList.addElement(new QName("attrName", mainNamespace)).addText("ppt_y");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // Maps a transition type and its direction sub type to a filter attribute.
    private void setTransitionFilter(AnimationEffect effect, Element element, int transitionType)
    {
        // subType comes from getLevel9. A subType a case does not list, or a transitionType with
        // no case, leaves the element without a filter attribute.
        int subType = effect.getLevel9();
        switch (transitionType)
        {
            case 0:
                if (subType == 0)
                    element.addAttribute("filter", "blinds(horizontal)");
                else if (subType == 1)
                    element.addAttribute("filter", "blinds(vertical)");
                break;
            case 4:
                if (subType == 0)
                    element.addAttribute("filter", "box(in)");
                else if (subType == 1)
                    element.addAttribute("filter", "box(out)");
                break;
            case 10:
                if (subType == 0)
                    element.addAttribute("filter", "checkerboard(across)");
                else if (subType == 1)
                    element.addAttribute("filter", "checkerboard(down)");
                break;
            case 18:
                if (subType == 0)
                    element.addAttribute("filter", "circle(in)");
                else if (subType == 1)
                    element.addAttribute("filter", "circle(out)");
                break;
            case 11:
                // Case 11 lists the wipe directions in the reverse order of case 1: subType 0 is
                // up here but down there.
                if (subType == 0)
                    element.addAttribute("filter", "wipe(up)");
                else if (subType == 1)
                    element.addAttribute("filter", "wipe(right)");
                else if (subType == 2)
                    element.addAttribute("filter", "wipe(left)");
                else if (subType == 3)
                    element.addAttribute("filter", "wipe(down)");
                break;
            case 14:
                if (subType == 0)
                    element.addAttribute("filter", "plus(in)");
                else if (subType == 1)
                    element.addAttribute("filter", "plus(out)");
                break;
            case 7:
                if (subType == 0)
                    element.addAttribute("filter", "diamond(in)");
                else if (subType == 1)
                    element.addAttribute("filter", "diamond(out)");
                break;
            case 17:
                // Dissolve and wedge ignore subType.
                element.addAttribute("filter", "dissolve");
                break;
            case 6:
                if (subType == 0)
                    element.addAttribute("filter", "strips(downLeft)");
                else if (subType == 1)
                    element.addAttribute("filter", "strips(upLeft)");
                else if (subType == 2)
                    element.addAttribute("filter", "strips(downRight)");
                else if (subType == 3)
                    element.addAttribute("filter", "strips(upRight)");
                break;
            case 15:
                if (subType == 0)
                    element.addAttribute("filter", "randombar(horizontal)");
                else if (subType == 1)
                    element.addAttribute("filter", "randombar(vertical)");
                break;
            case 1:
                if (subType == 0)
                    element.addAttribute("filter", "wipe(down)");
                else if (subType == 1)
                    element.addAttribute("filter", "wipe(left)");
                else if (subType == 2)
                    element.addAttribute("filter", "wipe(right)");
                else if (subType == 3)
                    element.addAttribute("filter", "wipe(up)");
                break;
            case 8:
                if (subType == 0)
                    element.addAttribute("filter", "wheel(1)");
                else if (subType == 1)
                    element.addAttribute("filter", "wheel(2)");
                else if (subType == 2)
                    element.addAttribute("filter", "wheel(3)");
                else if (subType == 3)
                    element.addAttribute("filter", "wheel(4)");
                else if (subType == 4)
                    element.addAttribute("filter", "wheel(8)");
                break;
            case 9:
                if (subType == 0)
                    element.addAttribute("filter", "barn(inHorizontal)");
                else if (subType == 1)
                    element.addAttribute("filter", "barn(outHorizontal)");
                else if (subType == 2)
                    element.addAttribute("filter", "barn(inVertical)");
                else if (subType == 3)
                    element.addAttribute("filter", "barn(outVertical)");
                break;
            case 13:
                element.addAttribute("filter", "wedge");
                break;
            case 25:
                element.addAttribute("filter", "wipe(right)");
                // A 10% gradient softens the edge of the wipe.
                element.addAttribute("prLst", "gradientSize: 0.1");
                break;
            // All of these types fall back to a plain fade.
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 26:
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
            case 47:
            case 50:
                element.addAttribute("filter", "fade");
                break;
            case 35:
                element.addAttribute("filter", "wipe(down)");
                break;
        }
    }

    private void addAnimations(Element child_ctn, AnimationEffect effect, String str)
    {
        try
        {
            int effectId = effect.getEffectId();
            // The loops pass groupId values from 1, so i < 4 yields 1, 2 and 3. Each call appends
            // under child_ctn, so the call order is the document order. An effect id outside 0 to
            // 30 adds nothing.
            switch (effectId)
            {
            case 0:
                addAnimation(child_ctn, effectId, effect, str, 1);
                break;
            case 1:
                addColorAnimation(child_ctn, effectId, effect, str, 1);
                for (int i = 1; i < 3; i++) {
                    addSetBehavior(child_ctn, effectId, effect, str, i);
                }
                break;
            case 2:
                addColorAnimation(child_ctn, effectId, effect, str, 1);
                addSetBehavior(child_ctn, effectId, effect, str, 1);
                break;
            case 3:
                addPropertyAnimation(child_ctn, effectId, effect, str, 1);
                break;
            case 4:
                addSetBehavior(child_ctn, effectId, effect, str, 1);
                break;
            case 5:
                addColorAnimation(child_ctn, effectId, effect, str, 1);
                break;
            case 6:
                for (int i = 1; i < 4; i++) {
                    addSetBehavior(child_ctn, effectId, effect, str, i);
                }
                break;
            case 7:
                addSetBehavior(child_ctn, effectId, effect, str, 1);
                addEffectAnimation(child_ctn, effectId, effect, str);
                break;
            case 8:
                addRotationAnimation(child_ctn, effectId, effect, str, 1);
                break;
            case 9:
                for (int i = 1; i < 4; i++) {
                    addColorAnimation(child_ctn, effectId, effect, str, i);
                }
                addSetBehavior(child_ctn, effectId, effect, str, 1);
                break;
            case 10:
                for (int i = 1; i < 4; i++) {
                    addColorAnimation(child_ctn, effectId, effect, str, i);
                }
                addSetBehavior(child_ctn, effectId, effect, str, 1);
                break;
            case 11:
                for (int i = 1; i < 4; i++) {
                    addColorAnimation(child_ctn, effectId, effect, str, i);
                }
                addSetBehavior(child_ctn, effectId, effect, str, 1);
                break;
            case 12:
                for (int i = 1; i < 4; i++) {
                    addColorAnimation(child_ctn, effectId, effect, str, i);
                }
                addSetBehavior(child_ctn, effectId, effect, str, 1);
                break;
            case 13:
                for (int i = 1; i < 4; i++) {
                    addSetBehavior(child_ctn, effectId, effect, str, i);
                }
                break;
            case 14:
                for (int i = 1; i < 3; i++) {
                    addColorAnimation(child_ctn, effectId, effect, str, i);
                }
                for (int i = 1; i < 3; i++) {
                    addSetBehavior(child_ctn, effectId, effect, str, i);
                }
                addAnimation(child_ctn, effectId, effect, str, 1);
                break;
            case 15:
                for (int i = 1; i < 4; i++) {
                    addColorAnimation(child_ctn, effectId, effect, str, i);
                }
                addSetBehavior(child_ctn, effectId, effect, str, 1);
                break;
            case 16:
                addEffectAnimation(child_ctn, effectId, effect, str);
                addAnimation(child_ctn, effectId, effect, str, 1);
                break;
            case 17:
                for (int i = 1; i < 3; i++) {
                    addColorAnimation(child_ctn, effectId, effect, str, i);
                }
                for (int i = 1; i < 3; i++) {
                    addSetBehavior(child_ctn, effectId, effect, str, i);
                }
                break;
            case 18:
                addPropertyAnimation(child_ctn, effectId, effect, str, 1);
                break;
            case 19:
                for (int i = 1; i < 4; i++) {
                    addColorAnimation(child_ctn, effectId, effect, str, i);
                }
                addSetBehavior(child_ctn, effectId, effect, str, 1);
                break;
            case 20:
                addSetBehavior(child_ctn, effectId, effect, str, 1);
                break;
            case 21:
                for (int i = 1; i < 4; i++) {
                    addSetBehavior(child_ctn, effectId, effect, str, i);
                }
                break;
            case 22:
                for (int i = 1; i < 3; i++) {
                    addColorAnimation(child_ctn, effectId, effect, str, i);
                }
                addSetBehavior(child_ctn, effectId, effect, str, 1);
                addPropertyAnimation(child_ctn, effectId, effect, str, 1);
                break;
            case 23:
                for (int i = 1; i < 6; i++) {
                    addRotationAnimation(child_ctn, effectId, effect, str, i);
                }
                break;
            case 24:
                for (int i = 1; i < 3; i++) {
                    addColorAnimation(child_ctn, effectId, effect, str, i);
                }
                for (int i = 1; i < 3; i++) {
                    addSetBehavior(child_ctn, effectId, effect, str, i);
                }
                break;
            case 25:
                addAnimation(child_ctn, effectId, effect, str, 1);
                for (int i = 1; i < 3; i++) {
                    addPropertyAnimation(child_ctn, effectId, effect, str, i);
                }
                addRotationAnimation(child_ctn, effectId, effect, str, 1);
                break;
            case 26:
                for (int i = 1; i < 3; i++) {
                    addColorAnimation(child_ctn, effectId, effect, str, i);
                }
                for (int i = 1; i < 3; i++) {
                    addSetBehavior(child_ctn, effectId, effect, str, i);
                }
                for (int i = 1; i < 4; i++) {
                    addAnimation(child_ctn, effectId, effect, str, i);
                }
                break;
            case 27:
                addMotionAnimation(child_ctn, effectId, effect, str);
                for (int i = 1; i < 5; i++) {
                    addRotationAnimation(child_ctn, effectId, effect, str, i);
                }
                break;
            case 28:
                addSetBehavior(child_ctn, effectId, effect, str, 1);
                break;
            case 29:
                addPropertyAnimation(child_ctn, effectId, effect, str, 1);
                break;
            case 30:
                for (int i = 1; i < 5; i++) {
                    addSetBehavior(child_ctn, effectId, effect, str, i);
                }
                break;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Appends one animRot step. Effects 23 and 27 are built from several calls, with groupId
     * counting from 1.
     */
    private void addRotationAnimation(Element timeNode, int effectId, AnimationEffect effect, String targetId, int groupId)
    {
        try
        {
            Element animRot = timeNode.addElement(new QName("animRot", mainNamespace));
            if (effectId == 8)
            {
                // rotation angle in 60000ths of a degree
                int angleType = effect.getFillType();
                // The preset angles are 90, 180, 360 and 720 degrees. Any other fill type keeps
                // the 360 degree default.
                String angle = "21600000";
                if (angleType == 0)
                    angle = "5400000";
                else if (angleType == 1)
                    angle = "10800000";
                else if (angleType == 2)
                    angle = "21600000";
                else if (angleType == 3)
                    angle = "43200000";
                else if (angleType == -1) {
                    float s2 = effect.getOpacityScale();
                    // A custom angle is given in degrees, scaled to 60000ths and truncated toward
                    // zero: 45.5 degrees gives 2730000.
                    angle = Integer.toString((int) (s2 * 60000));
                }
                if (effect.getGroupId() == 1) {
                    // The sign comes from the effect's own group id, not the groupId parameter.
                    // Group 1 reverses the turn, so "21600000" becomes "-21600000".
                    angle = "-" + angle;
                }
                animRot.addAttribute("by", angle);
            }
            else if (effectId == 23)
            {
                // The five steps turn by 2, -4, 4, -4 and 2 degrees. They sum to zero, so the
                // shape ends at its starting angle.
                if (groupId == 1)
                    animRot.addAttribute("by", "120000");
                else if (groupId == 2)
                    animRot.addAttribute("by", "-240000");
                else if (groupId == 3)
                    animRot.addAttribute("by", "240000");
                else if (groupId == 4)
                    animRot.addAttribute("by", "-240000");
                else if (groupId == 5)
                    animRot.addAttribute("by", "120000");
            }
            else if (effectId == 25)
            {
                // This turns -8 degrees, and autoRev below plays it back, so the net rotation is
                // zero.
                animRot.addAttribute("by", "-480000");
            }
            else if (effectId == 27)
            {
                // The four steps swing 25 degrees out and back twice, summing to zero.
                if (groupId == 1)
                    animRot.addAttribute("by", "1500000");
                else if (groupId == 2)
                    animRot.addAttribute("by", "-1500000");
                else if (groupId == 3)
                    animRot.addAttribute("by", "-1500000");
                else if (groupId == 4)
                    animRot.addAttribute("by", "1500000");
            }

            Element cBhvr = animRot.addElement(new QName("cBhvr", mainNamespace));

            Element cTn = cBhvr.addElement(new QName("cTn", mainNamespace));
            // Unlike addScaleAnimation, this always writes an id, even when skipIds is set.
            cTn.addAttribute("id", Integer.toString(nextId++));
            if (effectId == 23)
            {
                String effectDuration = getStepDuration(effect, groupId, true);
                cTn.addAttribute("dur", effectDuration);
                cTn.addAttribute("fill", "hold");
                String delay = getStepDuration(effect, groupId, false);
                addDelayCondition(cTn, delay);
            }
            else if (effectId == 25)
            {
                String effectDuration = getEffectDuration(effect);
                cTn.addAttribute("dur", effectDuration);
                cTn.addAttribute("autoRev", "1");
                cTn.addAttribute("fill", "hold");
                String delay = "0";
                addDelayCondition(cTn, delay);
            }
            else if (effectId == 27)
            {
                String effectDuration = getFlashDuration(effect, groupId, true);
                cTn.addAttribute("dur", effectDuration);
                cTn.addAttribute("fill", "hold");
                String delay = getFlashDuration(effect, groupId, false);
                addDelayCondition(cTn, delay);
            }
            else
            {
                String effectDuration = getEffectDuration(effect);
                cTn.addAttribute("dur", effectDuration);
                cTn.addAttribute("fill", "hold");
            }

            // Inside cBhvr, tgtEl must follow cTn and precede attrNameLst, so these calls keep
            // this order.
            addTargetElement(cBhvr, effect, targetId);

            // For effect ids other than these four, the attrName element is left empty.
            Element attrNd = (cBhvr.addElement(new QName("attrNameLst", mainNamespace))).addElement(new QName("attrName", mainNamespace));
            if ((effectId == 8) || (effectId == 23) || (effectId == 25) || (effectId == 27))
                attrNd.addText("r");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Appends an animEffect for effect 7, image opacity, or effect 16, fade out. Other ids get
     * only a timed cBhvr with a target.
     */
    private void addEffectAnimation(Element timeNode, int effectId, AnimationEffect effect, String targetId)
    {
        try
        {
            Element animEffect = timeNode.addElement(new QName("animEffect", mainNamespace));
            if (effectId == 7)
            {
                animEffect.addAttribute("filter", "image");
                int opacityType = effect.getFillType();
                if (opacityType != -1)
                {
                    if (opacityType == 0)
                    {
                        int opacity = 25;
                        // Opacity is 1 minus the preset percentage: 25, 50 and 75 give 0.75, 0.5
                        // and 0.25. Type 3 is fully transparent.
                        animEffect.addAttribute("prLst", "opacity: " + Float.toString(1 - (float) opacity / 100));
                    }
                    else if (opacityType == 1)
                    {
                        int opacity = 50;
                        animEffect.addAttribute("prLst", "opacity: " + Float.toString(1 - (float) opacity / 100));
                    }
                    else if (opacityType == 2)
                    {
                        int opacity = 75;
                        animEffect.addAttribute("prLst", "opacity: " + Float.toString(1 - (float) opacity / 100));
                    }
                    else if (opacityType == 3)
                    {
                        animEffect.addAttribute("prLst", "opacity: 0");
                    }
                }
                else
                {
                    // A custom scale is the fraction to remove: 0.25 gives "opacity: 0.75".
                    float s2 = effect.getOpacityScale();
                    String value = "opacity: " + Float.toString(1 - s2);
                    animEffect.addAttribute("prLst", value);
                }
            }
            else if (effectId == 16)
            {
                animEffect.addAttribute("transition", "out");
                animEffect.addAttribute("filter", "fade");
            }

            Element cBhvr = animEffect.addElement(new QName("cBhvr", mainNamespace));
            if (effectId == 7)
                cBhvr.addAttribute("rctx", "IE");

            Element cTn = cBhvr.addElement(new QName("cTn", mainNamespace));
            cTn.addAttribute("id", Integer.toString(nextId++));

            String effectDuration = getEffectDuration(effect);
            cTn.addAttribute("dur", effectDuration);
            if (effectId == 16)
                cTn.addAttribute("tmFilter", "0, 0; .2, .5; .8, .5; 1, 0");

            addTargetElement(cBhvr, effect, targetId);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
