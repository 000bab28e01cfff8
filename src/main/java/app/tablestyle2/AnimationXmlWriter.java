package app.tablestyle2;
import emo.doors.DoorData;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;

import animation.effect.AnimationEffect;
import app.drawing.reader.ObjectLayouter;
import app.effect.EffectPresets;
import app.export.html.ColorNames;
import app.media.MediaObject;
import app.media.MediaObject2;
import app.placeholder.PlaceholderTypes;
import app.slide.layout.AnimationItemList;
import app.slide.layout.AnimationScheme;
import app.slide.layout.SheetModel;
import color.BitFlags;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;

/**
 * Writes PowerPoint animation (timing) information to XML.
 *
 */
public class AnimationXmlWriter {

    private PresentationExporter context;

    private int nextId;

    private int lastNodeId;

    private Namespace mainNamespace;

    private Namespace auxNamespace;

    private DoorData shapeContainer;

    private DoorData effectTable;

    String[] nameList;

    private int currentIndex;

    private int cursor;

    private Vector emittedNames = new Vector<>();

    private boolean skipIds;

    private SheetModel colorScheme;

    private ArrayList pendingObjects;

    private HashMap diagramIdMap;

    private HashMap buildGroups;

    private HashMap animMap;

    private HashMap auxMap;

    private HashMap groupsByItem;

    private AnimationEffect currentEffect;

    public AnimationXmlWriter(PresentationExporter exporter) {
        context = exporter;
        shapeContainer = exporter.shapeData;
        effectTable = exporter.effectData;
        mainNamespace = exporter.mainNamespace;
        auxNamespace = exporter.auxNamespace;
        nameList = exporter.presentation.getNames();
    }

    /**
     * Writes animation XML for the given animation item list.
     *
     * @param anchor the parent element to add to
     * @param animationItemList the animation items
     * @param colorScheme the sheet being written (may be null)
     */
    public void write(Element anchor, AnimationItemList animationItemList, SheetModel colorScheme) {
        // Any exception is printed and swallowed, and elements already added stay in the tree.
        try {
            this.resetState(colorScheme);
            AnimationScheme scheme = animationItemList.getScheme();
            Vector effects = scheme.getEffects();
            int effectCount = effects.size();
            int[][] interactiveData = animationItemList.getInteractiveSequences();
            // Timing is written only when there are effects, interactive rows or pending media.
            // Even then it may be removed again below.
            if (effectCount > 0 || interactiveData != null || this.pendingObjects != null && this.pendingObjects.size() > 0) {
                Element timingElement = anchor.addElement(new QName("timing", this.mainNamespace));
                Element tnList = timingElement.addElement(new QName("tnLst", this.mainNamespace));
                Element par = tnList.addElement(new QName("par", this.mainNamespace));
                Element cTn = par.addElement(new QName("cTn", this.mainNamespace));
                cTn.addAttribute("id", "1");
                cTn.addAttribute("dur", "indefinite");
                cTn.addAttribute("restart", "never");
                cTn.addAttribute("nodeType", "tmRoot");
                Element childTnLst = cTn.addElement(new QName("childTnLst", this.mainNamespace));
                // Id 1 went to the root node above. From here on, every cTn in the tree takes the
                // next value, across the main, interactive and media nodes alike.
                this.nextId = 2;
                if (effectCount > 0) {
                    this.writeMainSequence(childTnLst, scheme, effects, effectCount);
                }
                if (interactiveData != null) {
                    int itemCount = interactiveData.length;
                    for (int idx = 0; idx < itemCount; ++idx) {
                        // The first entry of a row is the trigger shape's column number and the
                        // rest are effect keys. Rows marked -1 have no trigger and are not
                        // written.
                        if (interactiveData[idx][0] == -1) {
                            continue;
                        }
                        this.writeInteractiveSequence(childTnLst, interactiveData, idx);
                    }
                }
                if (this.pendingObjects != null) {
                    int mediaCount = this.pendingObjects.size();
                    for (int i = 0; i < mediaCount; ++i) {
                        ISolidObject mediaObj = (ISolidObject) this.pendingObjects.get(i);
                        this.writeMedia(mediaObj, childTnLst);
                    }
                }
                // The build list is added before the emptiness check, so detaching timing also
                // drops it.
                this.addBuildList(timingElement);
                if (childTnLst.elements().size() == 0 && childTnLst.attributeCount() == 0) {
                    timingElement.detach();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears per-sheet state. groupsByItem and auxMap are cleared only if they already exist.
     */
    private void resetState(SheetModel colorScheme) {
        this.colorScheme = colorScheme;
        this.nextId = 0;
        this.lastNodeId = 0;
        this.emittedNames.clear();
        this.currentEffect = null;
        if (this.animMap == null) {
            this.animMap = new HashMap<>();
        } else {
            this.animMap.clear();
        }
        if (this.buildGroups == null) {
            this.buildGroups = new HashMap<>();
        } else {
            this.buildGroups.clear();
        }
        this.skipIds = false;
        if (this.groupsByItem != null) {
            this.groupsByItem.clear();
        }
        if (this.auxMap != null) {
            this.auxMap.clear();
        }
        this.diagramIdMap = this.context.themeWriter.getDiagramIdMap();
    }

    private void writeMedia(ISolidObject shape, Element parent) {
        Element mediaElement;
        boolean stopOnHide;
        int shapeType = shape.getObjectType();
        Object dataPtr = null;
        SolidContentInterface dataObj = shape.getDataByPointer();
        MediaObject mediaObj = null;
        if (dataObj != null && dataObj instanceof MediaObject) {
            mediaObj = (MediaObject) dataObj;
        }
        String shapeName = this.context.themeWriter.getShapeId(shape.getColumnNumber());
        mediaElement = null;
        stopOnHide = false;
        // Type 5 is written as audio and type 6 as video; any other type writes nothing.
        if (shapeType == 5) {
            mediaElement = parent.addElement(new QName("audio", this.mainNamespace));
            stopOnHide = mediaObj.isAudioHidden();
        } else if (shapeType == 6) {
            mediaElement = parent.addElement(new QName("video", this.mainNamespace));
            if (dataObj != null && dataObj instanceof MediaObject2 && ((MediaObject2) dataObj).isFullScreen()) {
                mediaElement.addAttribute("fullScrn", "1");
            }
            stopOnHide = mediaObj.isVideoHidden();
        }
        if (mediaElement == null) {
            return;
        }
        Element cMediaElement = mediaElement.addElement(new QName("cMediaNode", this.mainNamespace));
        // Volume scaled by 1000, e.g. 0.5 gives "500". When the data is not a MediaObject, "80000"
        // is written.
        String volStr = mediaObj == null ? "80000" : Integer.toString((int) (mediaObj.getVolume() * 1000.0f));
        cMediaElement.addAttribute("vol", volStr);
        if (stopOnHide) {
            cMediaElement.addAttribute("showWhenStopped", "0");
        }
        boolean loop = mediaObj.isLooping();
        if (loop) {
            // A looping clip also gets an indefinite repeatCount on its cTn.
            cMediaElement.addAttribute("numSld", "999");
        }
        Element cTnElement = cMediaElement.addElement(new QName("cTn", this.mainNamespace));
        cTnElement.addAttribute("id", Integer.toString(this.nextId++));
        if (loop) {
            cTnElement.addAttribute("repeatCount", "indefinite");
        }
        if (mediaObj.isRewindAfterPlay()) {
            cTnElement.addAttribute("fill", "remove");
        } else {
            cTnElement.addAttribute("fill", "hold");
        }
        cTnElement.addAttribute("display", "0");
        Element stCondLst = cTnElement.addElement(new QName("stCondLst", this.mainNamespace));
        // The media node never starts on its own; its start delay is indefinite.
        stCondLst.addElement(new QName("cond", this.mainNamespace)).addAttribute("delay", "indefinite");
        // Only audio (type 5) ends on onStopAudio for the slide.
        if (shapeType == 5) {
            Element endCondLst = cTnElement.addElement(new QName("endCondLst", this.mainNamespace));
            Element cond = endCondLst.addElement(new QName("cond", this.mainNamespace));
            cond.addAttribute("evt", "onStopAudio");
            cond.addAttribute("delay", "0");
            cond.addElement(new QName("tgtEl", this.mainNamespace)).addElement(new QName("sldTgt", this.mainNamespace));
        }
        Element tgtEl = cMediaElement.addElement(new QName("tgtEl", this.mainNamespace));
        Element spTgt = tgtEl.addElement(new QName("spTgt", this.mainNamespace));
        spTgt.addAttribute("spid", shapeName);
    }

    /**
     * Writes the main sequence and returns the number of effects with a usable target. Media nodes
     * for the collected targets are appended to altPar after the seq.
     */
    private int writeMainSequence(Element altPar, AnimationScheme scheme, Vector effects, int effectCount) {
        int count = 0;
        try {
            Element seqElement = altPar.addElement(new QName("seq", this.mainNamespace));
            seqElement.addAttribute("concurrent", "1");
            seqElement.addAttribute("nextAc", "seek");
            Element cTnElement = seqElement.addElement(new QName("cTn", this.mainNamespace));
            cTnElement.addAttribute("id", Integer.toString(this.nextId++));
            cTnElement.addAttribute("dur", "indefinite");
            cTnElement.addAttribute("nodeType", "mainSeq");
            Element childTnLst = cTnElement.addElement(new QName("childTnLst", this.mainNamespace));
            Vector mediaEffects = new Vector<>();
            for (int i = 0; i < effectCount; ++i) {
                ISolidObject obj = (ObjectLayouter) this.shapeContainer.copy().getEntry(49, scheme.getObjectIndex(i));
                AnimationEffect effect = (AnimationEffect) effects.get(i);
                if (obj != null) {
                    String targetName = this.context.themeWriter.getShapeId(obj.getColumnNumber());
                    if (this.diagramIdMap != null && obj.isJalsaLio() && effect.getBuildLevel() > 0) {
                        // a diagram part is targeted through its enclosing diagram object (type 21)
                        int depth = 0;
                        ISolidObject top = obj;
                        // The walk stops after 5 leader steps, so it ends on whatever object is
                        // reached at that depth.
                        while (top != null && top.getObjectType() != 21 && depth < 5) {
                            top = top.getLeaderObject();
                            ++depth;
                        }
                        targetName = this.context.themeWriter.getShapeId(top.getColumnNumber());
                    }
                    // Effects whose target has no valid id are dropped completely: no par, no
                    // count, no media node.
                    if (ColorNames.isValidId(targetName)) {
                        int trigger = effect.getTriggerType();
                        // Only an on-click effect, or the very first effect, opens a click group.
                        // With- and after-previous effects are written inside that group by
                        // writeClickPar and writeWithGroup.
                        if (trigger == 0 || i == 0) {
                            float duration = BitFlags.getEffectDuration(effect);
                            // A negative value from BitFlags means no override, so the effect's
                            // own duration is used.
                            if (duration < 0.0f) {
                                duration = effect.getDuration();
                            }
                            // Timing state for the new click group. currentIndex is the running
                            // start offset and cursor is the length in ms of the longest effect so
                            // far, e.g. 0.5 s gives 500.
                            this.currentIndex = 0;
                            this.cursor = (int) (duration * 1000.0f);
                            Element parEl = childTnLst.addElement(new QName("par", this.mainNamespace));
                            this.writeClickPar(parEl, effect, targetName, false, scheme, effects, effectCount, i);
                        }
                        // Each target gets at most one media node for the whole sheet. Interactive
                        // sequences check this same list, so a shape collected here is not
                        // collected again there.
                        if ((effect.getEffectClass() == 4 || this.isFullScreenVideo(targetName)) && !this.emittedNames.contains(targetName)) {
                            mediaEffects.add(effect);
                            this.emittedNames.add(targetName);
                        }
                        ++count;
                    }
                }
            }
            Element prevCondLst = seqElement.addElement(new QName("prevCondLst", this.mainNamespace));
            Element prevCond = prevCondLst.addElement(new QName("cond", this.mainNamespace));
            prevCond.addAttribute("evt", "onPrev");
            prevCond.addAttribute("delay", "0");
            prevCond.addElement(new QName("tgtEl", this.mainNamespace)).addElement(new QName("sldTgt", this.mainNamespace));
            Element nextCondLst = seqElement.addElement(new QName("nextCondLst", this.mainNamespace));
            Element nextCond = nextCondLst.addElement(new QName("cond", this.mainNamespace));
            nextCond.addAttribute("evt", "onNext");
            nextCond.addAttribute("delay", "0");
            nextCond.addElement(new QName("tgtEl", this.mainNamespace)).addElement(new QName("sldTgt", this.mainNamespace));
            // emittedNames and mediaEffects are filled together and only here. emittedNames is
            // cleared in resetState and this method runs first, so both vectors have the same
            // length and order.
            int mediaCount = this.emittedNames.size();
            for (int i = 0; i < mediaCount; ++i) {
                AnimationEffect effect = (AnimationEffect) mediaEffects.elementAt(i);
                String target = (String) this.emittedNames.elementAt(i);
                // Media nodes go into the root child list as siblings of the seq, not inside it.
                this.addMediaNode(altPar, effect, target);
            }
            // The seq is dropped when no effect had a usable target. In that case no media nodes
            // were added either, since both happen in the same branch.
            if (count == 0) {
                seqElement.detach();
            }
            return count;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return count;
    }

    private boolean isFullScreenVideo(String objectName) {
        boolean fullScreen = false;
        ISolidObject obj = this.context.themeWriter.getObjectByShapeId(objectName);
        SolidContentInterface data = obj.getDataByPointer();
        if (obj != null && obj.getObjectType() == 6 && data != null && data instanceof MediaObject2 && ((MediaObject2) data).isFullScreen()) {
            fullScreen = true;
        }
        return fullScreen;
    }

    /**
     * Writes one trigger-driven sequence for row index and returns the number of effects written.
     * Media nodes are appended to altPar after the seq.
     */
    private int writeInteractiveSequence(Element altPar, int[][] interactiveData, int index) {
        int count = 0;
        try {
            Element seqElement = altPar.addElement(new QName("seq", this.mainNamespace));
            seqElement.addAttribute("concurrent", "1");
            seqElement.addAttribute("nextAc", "seek");
            Element cTnElement = seqElement.addElement(new QName("cTn", this.mainNamespace));
            cTnElement.addAttribute("id", Integer.toString(this.nextId++));
            // The sequence restarts only when not active and is started by a click on the trigger
            // shape.
            cTnElement.addAttribute("restart", "whenNotActive");
            cTnElement.addAttribute("fill", "hold");
            cTnElement.addAttribute("evtFilter", "cancelBubble");
            cTnElement.addAttribute("nodeType", "interactiveSeq");
            Element stCondLst = cTnElement.addElement(new QName("stCondLst", this.mainNamespace));
            Element cond = stCondLst.addElement(new QName("cond", this.mainNamespace));
            cond.addAttribute("evt", "onClick");
            cond.addAttribute("delay", "0");
            Element tgtEl = cond.addElement(new QName("tgtEl", this.mainNamespace));
            Element spTgt = tgtEl.addElement(new QName("spTgt", this.mainNamespace));
            String targetName = this.context.themeWriter.getShapeId(interactiveData[index][0]);
            spTgt.addAttribute("spid", targetName);
            Element endSync = cTnElement.addElement(new QName("endSync", this.mainNamespace));
            endSync.addAttribute("evt", "end");
            endSync.addAttribute("delay", "0");
            endSync.addElement(new QName("rtn", this.mainNamespace)).addAttribute("val", "all");
            Element childTnLst = cTnElement.addElement(new QName("childTnLst", this.mainNamespace));
            Vector mediaEffects = new Vector<>();
            Vector mediaNames = new Vector<>();
            int itemCount = interactiveData[index].length;
            // Effect keys start at entry 1. Passing i - 1 gives the trigger's first effect index
            // 0, so it starts at once (delay "0" in writeClickPar).
            for (int i = 1; i < itemCount; ++i) {
                AnimationEffect effect = (AnimationEffect) this.effectTable.getEntry(76, interactiveData[index][i]);
                if (effect != null) {
                    ISolidObject obj = (ObjectLayouter) this.shapeContainer.copy().getEntry(49, effect.getObjectIndex());
                    String objName = this.context.themeWriter.getShapeId(obj.getColumnNumber());
                    if (this.diagramIdMap != null && obj.isJalsaLio() && effect.getBuildLevel() > 0) {
                        int depth = 0;
                        ISolidObject top = obj;
                        while (top != null && top.getObjectType() != 21 && depth < 5) {
                            top = top.getLeaderObject();
                            ++depth;
                        }
                        objName = this.context.themeWriter.getShapeId(top.getColumnNumber());
                    }
                    if (ColorNames.isValidId(objName)) {
                        Element parEl = childTnLst.addElement(new QName("par", this.mainNamespace));
                        this.writeClickPar(parEl, effect, objName, true, null, null, -1, i - 1);
                        if ((effect.getEffectClass() == 4 || this.isFullScreenVideo(objName)) && !this.emittedNames.contains(objName) && !mediaNames.contains(objName)) {
                            mediaEffects.add(effect);
                            mediaNames.add(objName);
                        }
                        ++count;
                    }
                }
            }
            Element nextCondLst = seqElement.addElement(new QName("nextCondLst", this.mainNamespace));
            Element nextCond = nextCondLst.addElement(new QName("cond", this.mainNamespace));
            nextCond.addAttribute("evt", "onClick");
            nextCond.addAttribute("delay", "0");
            // The next click on the same trigger shape advances the sequence.
            nextCond.addElement(new QName("tgtEl", this.mainNamespace)).addElement(new QName("spTgt", this.mainNamespace)).addAttribute("spid", targetName);
            int mediaCount = mediaNames.size();
            for (int i = 0; i < mediaCount; ++i) {
                AnimationEffect effect = (AnimationEffect) mediaEffects.elementAt(i);
                String target = (String) mediaNames.elementAt(i);
                this.addMediaNode(altPar, effect, target);
            }
            if (seqElement.elements().size() == 0 && seqElement.attributeCount() == 0) {
                seqElement.detach();
            }
            return count;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return count;
    }

    /**
     * Writes one click group: its start conditions, the first effect's with-group, and then,
     * outside interactive sequences, the after-previous effects that follow.
     */
    private void writeClickPar(Element parentPar, AnimationEffect effect, String targetName,
            boolean interactive, AnimationScheme scheme, Vector effects, int effectCount, int effectIndex) {
        Element timingElement;
        Element stCondLst;
        try {
            timingElement = parentPar.addElement(new QName("cTn", this.mainNamespace));
            timingElement.addAttribute("id", Integer.toString(this.nextId++));
            timingElement.addAttribute("fill", "hold");
            int mainType = effect.getEffectClass();
            int effectId = effect.getEffectId();
            // nodeType is set only for these class and id combinations; for the others the
            // attribute is left out.
            if (mainType == 0 && effectId >= 12) {
                timingElement.addAttribute("nodeType", "clickPar");
            } else if (mainType == 1 && effectId != 28) {
                timingElement.addAttribute("nodeType", "clickPar");
            } else if (mainType == 2) {
                timingElement.addAttribute("nodeType", "clickPar");
            }
            stCondLst = timingElement.addElement(new QName("stCondLst", this.mainNamespace));
            // A click group waits for a click, except the first effect of an interactive sequence,
            // which starts as soon as the trigger fires.
            stCondLst.addElement(new QName("cond", this.mainNamespace)).addAttribute("delay", interactive && effectIndex == 0 ? "0" : "indefinite");
            int triggerType = effect.getTriggerType();
            // A main-sequence first effect that runs with or after previous also starts when node
            // 2 begins. Node 2 is always the main sequence cTn, because nextId starts at 2 and the
            // main sequence is written before anything else.
            if (!interactive && effectIndex == 0 && (triggerType == 1 || triggerType == 2)) {
                Element cond = stCondLst.addElement(new QName("cond", this.mainNamespace));
                cond.addAttribute("evt", "onBegin");
                cond.addAttribute("delay", "0");
                cond.addElement(new QName("tn", this.mainNamespace)).addAttribute("val", "2");
            }
            Element childTnLst = timingElement.addElement(new QName("childTnLst", this.mainNamespace));
            this.writeWithGroup(childTnLst, effect, targetName, interactive, scheme, effects, effectCount, effectIndex);
            if (interactive) {
                return;
            }
            // following after-previous effects join this click group; the next on-click effect ends it
            for (int i = effectIndex + 1; i < effectCount; ++i) {
                AnimationEffect nextEffect = (AnimationEffect) effects.get(i);
                ISolidObject nextObj = (ObjectLayouter) this.shapeContainer.copy().getEntry(49, scheme.getObjectIndex(i));
                String nextName = this.context.themeWriter.getShapeId(nextObj.getColumnNumber());
                if (this.diagramIdMap != null && nextObj.isJalsaLio() && effect.getBuildLevel() > 0) {
                    int nestingDepth = 0;
                    ISolidObject top = nextObj;
                    while (top != null && top.getObjectType() != 21 && nestingDepth < 5) {
                        top = top.getLeaderObject();
                        ++nestingDepth;
                    }
                    nextName = this.context.themeWriter.getShapeId(top.getColumnNumber());
                }
                if (!ColorNames.isValidId(nextName)) {
                    continue;
                }
                int triggerType2 = nextEffect.getTriggerType();
                // The next on-click effect closes this group; the main-sequence loop opens a new
                // one for it.
                if (triggerType2 == 0) {
                    return;
                }
                // With-previous effects were already written by writeWithGroup for the preceding
                // effect, so they are skipped here.
                if (triggerType2 == 1) {
                    continue;
                }
                // Each after-previous effect opens its own with-group, whose delay comes from the
                // running offset.
                if (triggerType2 == 2) {
                    this.writeWithGroup(childTnLst, nextEffect, nextName, interactive, scheme, effects, effectCount, i);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes a with-group holding this effect and the with-previous effects that follow it,
     * tracking delays through currentIndex and cursor.
     */
    private void writeWithGroup(Element parent, AnimationEffect effect, String targetName,
            boolean interactive, AnimationScheme scheme, Vector effects, int effectCount, int effectIndex) {
        try {
            Element timingElement = parent.addElement(new QName("par", this.mainNamespace)).addElement(new QName("cTn", this.mainNamespace));
            timingElement.addAttribute("id", Integer.toString(this.nextId++));
            timingElement.addAttribute("fill", "hold");
            int mainType = effect.getEffectClass();
            int effectId = effect.getEffectId();
            if (mainType == 0 && effectId >= 12) {
                timingElement.addAttribute("nodeType", "withGroup");
            } else if (mainType == 1 && effectId != 28) {
                timingElement.addAttribute("nodeType", "withGroup");
            } else if (mainType == 2) {
                timingElement.addAttribute("nodeType", "withGroup");
            }
            Element cond = timingElement.addElement(new QName("stCondLst", this.mainNamespace)).addElement(new QName("cond", this.mainNamespace));
            if (!interactive && effectIndex != 0) {
                if (effect.getTriggerType() == 2) {
                    // an after-previous effect starts once the longest preceding effect has ended
                    this.currentIndex += this.cursor;
                    // Worked example: a click effect of 0.5 s seeds cursor with 500, and a 0.8 s
                    // with-effect raises it to 800. The next after-effect then gets delay 0 + 800
                    // = "800" and sets cursor to its own length, say 300. One more after-effect
                    // would start at 1100.
                    cond.addAttribute("delay", Integer.toString(this.currentIndex));
                    float duration = BitFlags.getEffectDuration(effect);
                    if (duration < 0.0f) {
                        duration = effect.getDuration();
                    }
                    int durationMs = (int) (duration * 1000.0f);
                    // A zero or negative length leaves cursor unchanged, so a following
                    // after-effect still waits for the last non-zero span.
                    if (durationMs > 0) {
                        this.cursor = durationMs;
                    }
                } else {
                    cond.addAttribute("delay", "0");
                }
            } else {
                cond.addAttribute("delay", "0");
            }
            Element childTnLst = timingElement.addElement(new QName("childTnLst", this.mainNamespace));
            // Cleared before each group so the effect node below always gets an id.
            this.skipIds = false;
            this.writeEffectPar(childTnLst, effect, targetName, interactive);
            if (interactive) {
                return;
            }
            // following with-previous effects run in the same group
            for (int i = effectIndex + 1; i < effectCount; ++i) {
                AnimationEffect nextEffect = (AnimationEffect) effects.get(i);
                ISolidObject nextObj = (ObjectLayouter) this.shapeContainer.copy().getEntry(49, scheme.getObjectIndex(i));
                String nextName = this.context.themeWriter.getShapeId(nextObj.getColumnNumber());
                if (this.diagramIdMap != null && nextObj.isJalsaLio() && effect.getBuildLevel() > 0) {
                    int nestingDepth = 0;
                    ISolidObject top = nextObj;
                    while (top != null && top.getObjectType() != 21 && nestingDepth < 5) {
                        top = top.getLeaderObject();
                        ++nestingDepth;
                    }
                    nextName = this.context.themeWriter.getShapeId(top.getColumnNumber());
                }
                if (!ColorNames.isValidId(nextName)) {
                    continue;
                }
                // Anything other than with-previous ends this group and is left to writeClickPar's
                // loop.
                if (nextEffect.getTriggerType() != 1) {
                    return;
                }
                this.writeEffectPar(childTnLst, nextEffect, nextName, interactive);
                float nextDuration = BitFlags.getEffectDuration(nextEffect);
                if (nextDuration < 0.0f) {
                    nextDuration = nextEffect.getDuration();
                }
                int nextDurationMs = (int) (nextDuration * 1000.0f);
                // Only the longest with-effect in the group moves the cursor, so the next
                // after-effect waits for the slowest one.
                if (nextDurationMs > this.cursor) {
                    this.cursor = nextDurationMs;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void writeEffectPar(Element parent, AnimationEffect effect, String targetName, boolean interactive) {
        try {
            Element timingElement = parent.addElement(new QName("par", this.mainNamespace)).addElement(new QName("cTn", this.mainNamespace));
            if (!this.skipIds) {
                timingElement.addAttribute("id", Integer.toString(this.nextId++));
            }
            // Records the id of the node just written. When ids are skipped, this is the id
            // assigned before it.
            this.lastNodeId = this.nextId - 1;
            this.writeEffectAttributes(timingElement, effect, targetName);
            this.writeBehaviors(timingElement, effect, targetName, interactive);
            this.writeSubNodes(timingElement, effect, targetName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes preset, repeat, duration, fill, group id, node type, delay, end condition and
     * iteration for one effect node.
     */
    private void writeEffectAttributes(Element element, AnimationEffect effect, String targetName) {
        try {
            int effectClass = effect.getEffectClass();
            int effectId = effect.getEffectId();
            int presetId = EffectPresets.getPresetId(effectClass, effectId);
            // Class 4 does not use the preset table; its preset id is the effect id plus one.
            if (effectClass == 4) {
                presetId = effectId + 1;
            }
            element.addAttribute("presetID", Integer.toString(presetId));
            // Classes outside 0 to 4 are written as "entr".
            String presetClass = "entr";
            if (effectClass == 0) {
                presetClass = "entr";
            } else if (effectClass == 1) {
                presetClass = "emph";
            } else if (effectClass == 2) {
                presetClass = "exit";
            } else if (effectClass == 3) {
                presetClass = "path";
            } else if (effectClass == 4) {
                presetClass = "mediacall";
            }
            element.addAttribute("presetClass", presetClass);
            element.addAttribute("presetSubtype", Integer.toString(this.adjustSubtype(EffectPresets.getPresetSubtype(presetId, effect.getDirection()), effect)));
            int repeatMode = effect.getRepeatMode();
            String repeatCount = null;
            // Counts are in thousandths. Mode -1 scales the explicit count, e.g. 2.5 gives "2500",
            // and a count of zero or less writes nothing. Modes 1 to 5 mean 2, 3, 4, 5 and 10
            // repeats, and modes 6 and 7 repeat indefinitely.
            switch (repeatMode) {
                case -1:
                    {
                        float repeat = effect.getRepeatCount();
                        if (repeat > 0.0f) {
                            repeatCount = Integer.toString((int) (repeat * 1000.0f));
                        }
                        break;
                    }
                case 1:
                    repeatCount = "2000";
                    break;
                case 2:
                    repeatCount = "3000";
                    break;
                case 3:
                    repeatCount = "4000";
                    break;
                case 4:
                    repeatCount = "5000";
                    break;
                case 5:
                    repeatCount = "10000";
                    break;
                case 6:
                    repeatCount = "indefinite";
                    break;
                case 7:
                    repeatCount = "indefinite";
                    break;
                default:
                    break;
            }
            if (repeatCount != null) {
                element.addAttribute("repeatCount", repeatCount);
            }
            this.writeDuration(element, effect);
            if (effect.isAutoReverse()) {
                element.addAttribute("autoRev", "1");
            }
            if (this.hasFill(effect)) {
                if (effect.isHideAfter()) {
                    element.addAttribute("fill", "remove");
                } else {
                    element.addAttribute("fill", "hold");
                }
            }
            // A group id is written only when node ids are written and the target is not excluded.
            if (!this.skipIds && !this.context.themeWriter.isExcludedShape(targetName)) {
                this.writeGroupId(effect, targetName, element, null);
            }
            int triggerType = effect.getTriggerType();
            if (triggerType == 1) {
                element.addAttribute("nodeType", "withEffect");
            } else if (triggerType == 2) {
                element.addAttribute("nodeType", "afterEffect");
            } else {
                element.addAttribute("nodeType", "clickEffect");
            }
            element.addElement(new QName("stCondLst", this.mainNamespace)).addElement(new QName("cond", this.mainNamespace))
                    .addAttribute("delay", Integer.toString((int) (effect.getDelay() * 1000.0f)));
            // Repeat mode 6 and after-mode 5 end the effect on the next slide advance.
            if (repeatMode == 6 || effect.getAfterMode() == 5) {
                Element cond = element.addElement(new QName("endCondLst", this.mainNamespace)).addElement(new QName("cond", this.mainNamespace));
                cond.addAttribute("evt", "onNext");
                cond.addAttribute("delay", "0");
                cond.addElement(new QName("tgtEl", this.mainNamespace)).addElement(new QName("sldTgt", this.mainNamespace));
            }
            int iterateType = effect.getIterateType();
            if (iterateType == 1 || iterateType == 2) {
                Element iterate = element.addElement(new QName("iterate", this.mainNamespace));
                if (iterateType == 1) {
                    iterate.addAttribute("type", "wd");
                } else if (iterateType == 2) {
                    iterate.addAttribute("type", "lt");
                }
                // For these effects the interval is a percentage of the remaining span in absolute
                // ms. Example: interval 10, duration 2.0, offset 0 gives 10 / 100 * 2 * 1000 =
                // 200.
                if (effectClass == 1 && (effectId == 28 || effectId == 30) || effectClass == 0 && effectId == 2) {
                    float span = effect.getDuration() - effect.getStartOffset();
                    // A span of exactly 0.001 for class 0, id 2 is replaced by 5 s.
                    if (effectClass == 0 && effectId == 2 && span == 0.001f) {
                        span = 5.0f;
                    }
                    iterate.addElement(new QName("tmAbs", this.mainNamespace))
                            .addAttribute("val", Integer.toString((int) (effect.getIterateInterval() / 100.0f * span * 1000.0f)));
                } else {
                    // Otherwise the interval is written as a percentage value scaled by 1000, e.g.
                    // 10 gives "10000".
                    iterate.addElement(new QName("tmPct", this.mainNamespace))
                            .addAttribute("val", Integer.toString((int) (effect.getIterateInterval() * 1000.0f)));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void writeGroupId(AnimationEffect effect, String targetName, Element element, String label) {
        int textLevel = effect.getTextLevel();
        ISolidObject obj = (ISolidObject) this.effectTable.findEntry(49, effect.getObjectIndex());
        int groupId;
        // Type 7 objects without a build level take a placeholder group id. The placeholder flag
        // is set only on master, layout or notes sheets, for placeholder types above 0 that are
        // not excluded.
        if (obj.getObjectType() == 7 && effect.getBuildLevel() <= 0) {
            boolean placeholder = false;
            if (this.colorScheme != null && (this.colorScheme.isMasterSheet() || this.colorScheme.isLayoutSheet() || this.colorScheme.isNotesSheet())
                    && obj.getPlaceHolderType() > 0 && !PlaceholderTypes.isExcluded(obj.getPlaceHolderType())) {
                placeholder = true;
            }
            groupId = this.getPlaceholderGroupId(effect, targetName, textLevel, placeholder);
        } else if (effect.getParagraphIndex() >= 0) {
            groupId = this.getGroupId(effect, targetName, textLevel, false);
        } else {
            groupId = this.getGroupId(effect, targetName, textLevel, false);
        }
        // A negative group id means no grpId attribute.
        if (groupId >= 0) {
            element.addAttribute("grpId", Integer.toString(groupId));
        }
    }
}
