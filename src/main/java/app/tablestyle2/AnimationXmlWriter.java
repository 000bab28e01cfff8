package app.tablestyle2;
import game.commonkit.DlgUtility;
import emo.doors.DoorData;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;

import animation.effect.AnimationEffect;
import app.drawing.reader.ObjectLayouter;
import app.effect.EffectPresets;
import app.media.MediaObject;
import app.media.MediaObject2;
import app.placeholder.PlaceholderTypes;
import app.slide.layout.AnimationItemList;
import app.slide.layout.AnimationScheme;
import app.slide.layout.SheetModel;
import app.office.color.BitFlags;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;
import java.util.Iterator;
import app.props.ColorScheme;
import app.office.ooxml.ColorMapReader;
import game.commonkit.CellAttributes;
import game.commonkit.ShapeObjectUtils;
import emo.doors.AttrTable;
import emo.interfaces.graphics.IBaseShape;
import app.doc.util.MathUtil;
import app.editor.input.TextContent;
import app.text.layout3.TextFrame;
import app.shape.ShapeObject;
import app.shape.draw.ShapeUtil;
import app.geom.render.LayoutNode;
import app.sheet.edit5.TextLayouts;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import app.doc.media.sound.SoundTable;
import app.export.html.ColorParser;
import app.res.constants.media.Strings;

/**
 * Writes PowerPoint animation (timing) information to XML.
 *
 */
public class AnimationXmlWriter {

    /**
	 * 写文稿/演示文稿导出类
	 */
	private PresentationExporter context;

    /**
	 * Each cTn that gets an id takes the current value and advances it by one. Ids written through
	 * this writer therefore keep increasing and do not repeat.
	 */
	private int nextId;

    /**
	 * 最后一个特效节点的id
	 */
	private int lastNodeId;

    /**
     * Used for val, strVal, fltVal and clrVal; drawingNamespace is used only for srgbClr under id
     * 32. Both must be set before writeGuideValues runs, since every QName built there takes one
     * of them.
     */
    private Namespace mainNamespace;

    private Namespace auxNamespace;

    private DoorData shapeContainer;

    private DoorData effectTable;

    String[] nameList;

    private int currentIndex;

    private int cursor;

    private Vector emittedNames = new Vector<>();

    /**
     * When true, timing nodes are written without id attributes and nextId stays unchanged.
     */
    private boolean skipIds;

    private SheetModel colorScheme;

    private ArrayList pendingObjects;

    private HashMap diagramIdMap;

    /**
	 * spid -> 该形状的效果列表
	 */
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

    private AnimationEffect currentEffect;
    private Namespace drawingNamespace;
    private AnimationEffect currentAnim;
    private PresentationExporter exporter;
    /**
     * This is the source of every cTn id written here. It is incremented once per behaviour
     * element.
     */
    private int nextAnimationId;
    private Namespace interactiveSlideNamespace;
    private SheetModel sheetModel;
    /**
     * Keys are the values of getFlagBits16384 and values are diagram ids. The map may be null.
     */
    private HashMap diagramIds;
    private Namespace pNamespace;
    private Namespace aNamespace;
	/**
	 * 命名空间
	 */
	private Namespace namespace;
	/**
	 * 命名空间
	 */
	private Namespace namespace3;
	/**
	 * 属性表
	 */
	private AttrTable attrs;
	/**
	 * 属性表
	 */
	private AttrTable cachedShapes;
	/**
	 * Indexed by a sound index minus SoundTable.names.length. Out-of-range indices select no file.
	 */
	String[] audioNames;
	private HashMap cacheMap;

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
            int[][] interactiveData = animationItemList.getTriggerGroups();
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
        boolean loop = mediaObj.isLoop();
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
                ISolidObject obj = (ISolidObject) this.shapeContainer.copy().getEntry(49, scheme.getObjectId(i));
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
                    if (ColorParser.isValidId(targetName)) {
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
                    ISolidObject obj = (ISolidObject) this.shapeContainer.copy().getEntry(49, effect.getRepeatType());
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
                    if (ColorParser.isValidId(objName)) {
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
                ISolidObject nextObj = (ISolidObject) this.shapeContainer.copy().getEntry(49, scheme.getObjectId(i));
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
                if (!ColorParser.isValidId(nextName)) {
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
                ISolidObject nextObj = (ISolidObject) this.shapeContainer.copy().getEntry(49, scheme.getObjectId(i));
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
                if (!ColorParser.isValidId(nextName)) {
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
            int repeatMode = effect.getEasing();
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
            if (repeatMode == 6 || effect.getLoopType() == 5) {
                Element cond = element.addElement(new QName("endCondLst", this.mainNamespace)).addElement(new QName("cond", this.mainNamespace));
                cond.addAttribute("evt", "onNext");
                cond.addAttribute("delay", "0");
                cond.addElement(new QName("tgtEl", this.mainNamespace)).addElement(new QName("sldTgt", this.mainNamespace));
            }
            int iterateType = effect.getSplitMode();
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
                    float span = effect.getDuration() - effect.getDelayTime();
                    // A span of exactly 0.001 for class 0, id 2 is replaced by 5 s.
                    if (effectClass == 0 && effectId == 2 && span == 0.001f) {
                        span = 5.0f;
                    }
                    iterate.addElement(new QName("tmAbs", this.mainNamespace))
                            .addAttribute("val", Integer.toString((int) (effect.getScalePercent() / 100.0f * span * 1000.0f)));
                } else {
                    // Otherwise the interval is written as a percentage value scaled by 1000, e.g.
                    // 10 gives "10000".
                    iterate.addElement(new QName("tmPct", this.mainNamespace))
                            .addAttribute("val", Integer.toString((int) (effect.getScalePercent() * 1000.0f)));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void writeGroupId(AnimationEffect effect, String targetName, Element element, String label) {
        int textLevel = effect.getBuildLevel();
        ISolidObject obj = (ISolidObject) this.effectTable.findEntry(49, effect.getRepeatType());
        int groupId;
        // Type 7 objects without a build level take a placeholder group id. The placeholder flag
        // is set only on master, layout or notes sheets, for placeholder types above 0 that are
        // not excluded.
        if (obj.getObjectType() == 7 && effect.getBuildLevel() <= 0) {
            boolean placeholder = false;
            if (this.colorScheme != null && (this.colorScheme.isMasterSheet() || this.colorScheme.isDrawDelegate() || this.colorScheme.isNotesSheet())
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

    /**
     * Returns the effect's position in the group's index list and registers it when needed.
     * Effects with steps are counted per getFlagBits16384 value in auxMap, so the n-th step of
     * that kind maps to position n-1. An effect whose getMaxCount() is -1 is never registered
     * here.
     */
    private int resolveIndex(AnimationEffect effect, String groupId, int currentGroup, boolean first) {
        int result = 0;
        int effectType = effect.getRepeatType();
        if (this.animMap.size() == 0 || !this.animMap.containsKey(groupId)) {
            if (effect.getSequenceId() > 0) {
                result = 0;
                if (this.auxMap == null) {
                    this.auxMap = new HashMap();
                }
                this.auxMap.put(Integer.valueOf(effectType), 1);
                registerIndex(groupId, result, effect, true, false);
            } else if (effect.getShapeTarget() == -1) {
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
        } else if (effect.getSequenceId() > 0) {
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
            if (effect.getShapeTarget() > 0) {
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
        } else if (effect.getShapeTarget() == -1) {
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
                if (effect.getTargetIndex() >= 0 || effect.getShapeTarget() != -1) {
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
                writeCallCommand(cTn, effect, objectTarget, isGroup);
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
                        addMotionAnimation(container, presetId, animEffect, objectTarget);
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
            writeStartDelay(cTn, "0");
            writeTarget(cBhvr, animEffect, objectTarget);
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
                writeStartDelay(cTn, "0");
            } else if (presetId == 36 || presetId == 38) {
                cTn.addAttribute("decel", "100000");
            } else if (presetId == 41) {
                cTn.addAttribute("tmFilter", "0,0; .5, 1; 1, 1");
            }
            writeTarget(cBhvr, animEffect, objectTarget);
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
            writeTarget(cBhvr, animEffect, objectTarget);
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

	//================================================================================
	//    INTERNAL METHODS
	//================================================================================

	/**
	 * Writes timing attributes
	 * @param timing parent timing element
	 * @param type type of animation
	 * @param effect the animation effect
	 * @param option variant of animation
	 */
	private void writeTiming(Element timing, int type, AnimationEffect effect, int option) {

		// Any exception is printed and swallowed, so attributes added before the failure stay on
		// the element and the caller still gets a partly written timing node.
		try {

			if (type == 16) {

				// OOXML dur is in milliseconds, so this node lasts 1 ms.
				timing.addAttribute("dur","1"); //$NON-NLS-1$ //$NON-NLS-2$

			} else if (type == 28 && (option == 2 || option == 3)) {

				if (option == 2) {
					timing.addAttribute("dur",getEdgeDuration(effect,true)); //$NON-NLS-1$

				} else if (option == 3) {
					timing.addAttribute("dur",getEdgeDuration(effect,false)); //$NON-NLS-1$
					// The second stage is delayed by the option-2 duration, so it starts where
					// option 2 would end. Both stages must use the same effect.
					this.writeStartDelay(timing,getEdgeDuration(effect,true));
				}

				// OOXML accel and decel are in thousandths of a percent, so 100000 is full
				// deceleration and 50000 is half. Type 28 with an option other than 2 or 3 falls
				// through to the plain effect duration at the end.
				timing.addAttribute("decel","100000"); //$NON-NLS-1$ //$NON-NLS-2$

			} else if (type == 34) {

				timing.addAttribute("dur",getSpanDuration(effect, true)); //$NON-NLS-1$

			} else if (type == 35){

				timing.addAttribute("dur",getLevelDuration(option,effect,true)); //$NON-NLS-1$

				// preset timing filters are written without the "fill" attribute
				if (option == 1) {
					timing.addAttribute("tmFilter","0,0; 0.14,0.36; 0.43,0.73; 0.71,0.91; 1.0,1.0"); //$NON-NLS-1$ //$NON-NLS-2$
					return;
				}
				if (option == 2) {
					timing.addAttribute("tmFilter","0.0,0.0; 0.25,0.07; 0.50,0.2; 0.75,0.467; 1.0,1.0"); //$NON-NLS-1$ //$NON-NLS-2$
					return;
				}
				timing.addAttribute("tmFilter","0, 0; 0.125,0.2665; 0.25,0.4; 0.375,0.465; 0.5,0.5; " + //$NON-NLS-1$ //$NON-NLS-2$
						" 0.625,0.535; 0.75,0.6; 0.875,0.7335; 1,1"); //$NON-NLS-1$
				// Any other option gets the nine-point filter. Each tmFilter pair is a time
				// fraction and a progress fraction, both from 0 to 1.
				return;

			} else if (type == 36) {

				timing.addAttribute("dur",getPresetDuration(effect)); //$NON-NLS-1$
				timing.addAttribute("accel","100000"); //$NON-NLS-1$ //$NON-NLS-2$

			} else if (type == 37) {

				if (option == 4) {
					timing.addAttribute("dur",getEffectDuration(effect)); //$NON-NLS-1$
				} else {
					timing.addAttribute("dur",getPresetDuration(effect)); //$NON-NLS-1$

					// Options 3 and 7 accelerate here and start after the spin duration in
					// writeStartCondition. The other options decelerate and start at 0.
					if (option == 3 || option == 7) {
						timing.addAttribute("accel","50000"); //$NON-NLS-1$ //$NON-NLS-2$
					} else {
						timing.addAttribute("decel","50000"); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}

			} else if (type == 38) {

				// Options 4 and 5 pair with writeStartCondition, which delays them by the effect
				// duration. Changing one branch without the other shifts the sequence.
				if (option != 4 && option != 5) {
					timing.addAttribute("dur",getEffectDuration(effect)); //$NON-NLS-1$
					timing.addAttribute("decel","100000"); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					timing.addAttribute("dur",getPresetDuration(effect)); //$NON-NLS-1$
					timing.addAttribute("accel","100000"); //$NON-NLS-1$ //$NON-NLS-2$
				}

			} else if (type == 39) {

				// Options other than 1 to 3 get no dur attribute at all, but they still get
				// fill="hold" below.
				if (option == 1) {
					timing.addAttribute("dur",getEffectDuration(effect)); //$NON-NLS-1$
				} else if (option == 2) {
					timing.addAttribute("dur",getPresetDuration(effect)); //$NON-NLS-1$
					timing.addAttribute("decel","50000"); //$NON-NLS-1$ //$NON-NLS-2$
					timing.addAttribute("autoRev","1"); //$NON-NLS-1$ //$NON-NLS-2$
				} else if (option == 3) {
					timing.addAttribute("dur",getPresetDuration(effect)); //$NON-NLS-1$
					timing.addAttribute("decel","100000"); //$NON-NLS-1$ //$NON-NLS-2$
					timing.addAttribute("autoRev","1"); //$NON-NLS-1$ //$NON-NLS-2$
				}

			} else if (type == 42){

				if (option == 3) {
					timing.addAttribute("dur",getStepDuration(effect,1)); //$NON-NLS-1$
					timing.addAttribute("decel","50000"); //$NON-NLS-1$ //$NON-NLS-2$
					timing.addAttribute("autoRev","1"); //$NON-NLS-1$ //$NON-NLS-2$
				} else if (option == 4) {
					// Option 4 uses size step 2 here and step 3 for its start delay in
					// writeStartCondition.
					timing.addAttribute("dur",getStepDuration(effect,2)); //$NON-NLS-1$
				} else {
					timing.addAttribute("dur",getEffectDuration(effect)); //$NON-NLS-1$
				}


			} else if (type == 43) {

				if (option == 1) {
					timing.addAttribute("dur",getPresetDuration(effect)); //$NON-NLS-1$
					timing.addAttribute("autoRev","1"); //$NON-NLS-1$ //$NON-NLS-2$
				} else if (option == 2) {
					timing.addAttribute("dur",getPresetDuration(effect)); //$NON-NLS-1$
					timing.addAttribute("decel","50000"); //$NON-NLS-1$ //$NON-NLS-2$
					timing.addAttribute("autoRev","1"); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					timing.addAttribute("dur",getEffectDuration(effect)); //$NON-NLS-1$
				}

			} else {
				timing.addAttribute("dur",getEffectDuration(effect)); //$NON-NLS-1$
			}

			// Every branch except type 35 reaches this point, so all other types get fill="hold"
			// to keep the end state. Type 35 returns early and never gets it, and types 11 and 32
			// are left out here.
			if (type != 11 &&
					type != 32) {

				timing.addAttribute("fill","hold"); //$NON-NLS-1$ //$NON-NLS-2$
			}

		} catch (Exception ex) {

			ex.printStackTrace();

		}
	}

	/**
	 * Writes the start condition
	 * @param timing parent timing element
	 * @param type type of animation
	 * @param effect the animation effect
	 * @param option variant of animation
	 */
	private void writeStartCondition(Element timing, int type, AnimationEffect effect, int option) {

		// The start condition must agree with writeTiming for the same type and option, because
		// delays here assume the durations written there. Exceptions are printed and swallowed.
		try {

			if (type == 35) {

				Element sCondList = timing.addElement(new QName("stCondLst",this.mainNamespace)); //$NON-NLS-1$

				Element sCond = sCondList.addElement(new QName("cond",this.mainNamespace)); //$NON-NLS-1$

				// Options 3 to 5 wait for a preset duration computed with the false flag. Every
				// other option starts at once.
				if (option == 3 || option == 4 || option == 5)

					sCond.addAttribute("delay",getLevelDuration(option,effect,false)); //$NON-NLS-1$

				else

					sCond.addAttribute("delay","0"); //$NON-NLS-1$ //$NON-NLS-2$


			} else if (type == 36) {

				writeStartDelay(timing, getEffectDuration(effect));

			} else if (type == 37 && option != 4) {

				// Option 4 is excluded, so it gets no stCondLst. Options outside 1 to 7 get a cond
				// with no delay attribute.
				Element sCondList = timing.addElement(new QName("stCondLst",this.mainNamespace)); //$NON-NLS-1$

				Element sCond = sCondList.addElement(new QName("cond",this.mainNamespace)); //$NON-NLS-1$

				if (option==1 || option==2 || option==5 || option==6) {

					sCond.addAttribute("delay","0"); //$NON-NLS-1$ //$NON-NLS-2$

				} else if (option==3 || option==7) {

					sCond.addAttribute("delay",getPresetDuration(effect)); //$NON-NLS-1$
				}

			} else if (type == 38) {

				if (option==4 || option==5)

					writeStartDelay(timing, getEffectDuration(effect));

			} else if (type == 39) {

				Element sCondList = timing.addElement(new QName("stCondLst",this.mainNamespace)); //$NON-NLS-1$

				Element sCond = sCondList.addElement(new QName("cond",this.mainNamespace)); //$NON-NLS-1$

				// Only option 1 starts at 0. Any other option, including ones writeTiming gives no
				// dur, waits for the effect duration.
				if (option == 1)

					sCond.addAttribute("delay","0"); //$NON-NLS-1$ //$NON-NLS-2$

				else

					sCond.addAttribute("delay",getEffectDuration(effect)); //$NON-NLS-1$

			} else if (type == 42){

				Element sCondList = timing.addElement(new QName("stCondLst",this.mainNamespace)); //$NON-NLS-1$

				Element sCond = sCondList.addElement(new QName("cond",this.mainNamespace)); //$NON-NLS-1$

				// Options outside 1 to 4 leave the cond element without a delay attribute.
				if (option == 1 || option == 3) {

					sCond.addAttribute("delay",getEffectDuration(effect)); //$NON-NLS-1$

				} else if (option == 2) {

					sCond.addAttribute("delay","0"); //$NON-NLS-1$ //$NON-NLS-2$
				} else if (option == 4) {

					sCond.addAttribute("delay",getStepDuration(effect,3)); //$NON-NLS-1$
				}

			} else if (type == 43) {

				// Type 43 always starts at once, whatever the option.
				writeStartDelay(timing, "0"); //$NON-NLS-1$
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * add target text
	 * @param element parent element
	 * @param type animation type
	 * @param option option
	 * @param behaviour behaviour type
	 */
	private void addTargetText(Element element, int type, int option, int behaviour) {

		// Writes the animated attribute name as element text. Combinations of type and behaviour
		// that are not matched add no text, leaving the element empty. Exceptions are printed and
		// swallowed.
		try {

			switch (type) {
			case 3 :
			case 5 :
				if (behaviour == 1) {
					element.addText("ppt_x"); //$NON-NLS-1$
				} else if (behaviour == 2) {
					element.addText("ppt_y"); //$NON-NLS-1$
				}
				break;

			case 11 :

				// Type 11 picks the attribute from option, not from behaviour.
				if (option == 0 || option == 3) {
					element.addText("ppt_y"); //$NON-NLS-1$
				} else if (option == 1 || option == 2) {
					element.addText("ppt_x"); //$NON-NLS-1$
				}
				break;

			case 20 :
			case 21 :
			case 22 :
				if (behaviour == 1) {
					element.addText("ppt_w"); //$NON-NLS-1$
				} else if (behaviour == 2) {
					element.addText("ppt_h"); //$NON-NLS-1$
				}
				break;

			case 23 :
			case 24 :
				if (behaviour == 1) {
					element.addText("ppt_w"); //$NON-NLS-1$
				} else if (behaviour == 2) {
					element.addText("ppt_h"); //$NON-NLS-1$
				} else if (behaviour == 3) {
					element.addText("style.rotation"); //$NON-NLS-1$
				}
				break;

			case 25 :
			case 26 :
				if (behaviour == 1) {
					element.addText("ppt_x"); //$NON-NLS-1$
				} else if (behaviour == 2) {
					element.addText("ppt_y"); //$NON-NLS-1$
				}
				break;

			case 27 :

				if (behaviour == 1) {
					// For options 1 to 4, behaviours 1 and 2 animate position; any other option
					// animates size.
					if (option == 1 || option == 2 || option == 3 || option == 4) {
						element.addText("ppt_x"); //$NON-NLS-1$
					} else {
						element.addText("ppt_w"); //$NON-NLS-1$
					}
				} else if (behaviour == 2) {
					if (option == 1 || option == 2 || option == 3 || option == 4) {
						element.addText("ppt_y"); //$NON-NLS-1$
					} else {
						element.addText("ppt_h"); //$NON-NLS-1$
					}
				} else if (behaviour == 3) {
					element.addText("ppt_w"); //$NON-NLS-1$
				} else if (behaviour == 4) {
					element.addText("ppt_h"); //$NON-NLS-1$
				}
				break;

			case 28 :

				if (behaviour == 1) {
					element.addText("ppt_x"); //$NON-NLS-1$
				} else if (behaviour == 2 || behaviour == 3) {
					element.addText("ppt_y"); //$NON-NLS-1$
				}
				break;

			case 29 :

				if (behaviour == 1) {
					element.addText("ppt_w"); //$NON-NLS-1$
				} else if (behaviour == 2) {
					element.addText("ppt_h"); //$NON-NLS-1$
				} else if (behaviour == 3) {
					element.addText("ppt_x"); //$NON-NLS-1$
				} else if (behaviour == 4) {
					element.addText("ppt_y"); //$NON-NLS-1$
				}
				break;

			case 30 :

				if (behaviour == 1) {
					element.addText("ppt_x"); //$NON-NLS-1$
				} else if (behaviour == 2) {
					element.addText("ppt_y"); //$NON-NLS-1$
				}
				break;

			case 31 :

				if (behaviour == 1) {
					element.addText("ppt_w"); //$NON-NLS-1$
				} else if (behaviour == 2) {
					element.addText("ppt_h"); //$NON-NLS-1$
				}
				break;

			case 32 :

				if (behaviour == 1) {
					element.addText("style.color"); //$NON-NLS-1$
				} else if (behaviour == 2) {
					element.addText("fillcolor"); //$NON-NLS-1$
				}

				break;

			case 33 :
			case 34 :
				if (behaviour == 1) {
					element.addText("ppt_x"); //$NON-NLS-1$
				} else if (behaviour == 2) {
					element.addText("ppt_y"); //$NON-NLS-1$
				}
				break;

			case 35 :
			case 36 :
				// Unlike the other cases, any behaviour other than 1, including 0, yields ppt_y.
				if (behaviour == 1) {
					element.addText("ppt_x"); //$NON-NLS-1$
				} else {
					element.addText("ppt_y"); //$NON-NLS-1$
				}
				break;

			case 37 :

				if (behaviour == 1) {
					element.addText("style.rotation"); //$NON-NLS-1$
				} else if (behaviour == 2 || behaviour == 3) {
					element.addText("ppt_w"); //$NON-NLS-1$
				} else if (behaviour == 4) {
					element.addText("ppt_h"); //$NON-NLS-1$
				} else if (behaviour == 5) {
					element.addText("ppt_x"); //$NON-NLS-1$
				} else if (behaviour == 6 || behaviour == 7) {
					element.addText("ppt_y"); //$NON-NLS-1$
				}

				break;

			case 38 :

				if (behaviour == 1) {
					element.addText("style.rotation"); //$NON-NLS-1$
				} else if (behaviour == 2 || behaviour == 4) {
					element.addText("ppt_x"); //$NON-NLS-1$
				} else if (behaviour == 3 || behaviour == 5) {
					element.addText("ppt_y"); //$NON-NLS-1$
				}
				break;

			case 39 :

				if (behaviour == 1 || behaviour == 3) {
					element.addText("ppt_x"); //$NON-NLS-1$
				} else  if (behaviour == 2) {
					element.addText("xshear"); //$NON-NLS-1$
				}
				break;

			case 40 :

				if (behaviour == 1) {
					element.addText("ppt_w"); //$NON-NLS-1$
				} else if (behaviour == 2) {
					element.addText("ppt_h"); //$NON-NLS-1$
				} else if (behaviour == 3) {
					element.addText("ppt_x"); //$NON-NLS-1$
				} else if (behaviour == 4) {
					element.addText("ppt_y"); //$NON-NLS-1$
				}
				break;

			case 41 :

				if (behaviour == 1) {
					element.addText("ppt_x"); //$NON-NLS-1$
				} else if (behaviour == 2) {
					element.addText("ppt_y"); //$NON-NLS-1$
				} else if (behaviour == 3) {
					element.addText("ppt_h"); //$NON-NLS-1$
				} else if (behaviour == 4) {
					element.addText("ppt_w"); //$NON-NLS-1$
				}
				break;

			case 42 :

				if (behaviour == 1) {
					element.addText("style.rotation"); //$NON-NLS-1$
				} else if (behaviour == 2) {
					element.addText("ppt_y"); //$NON-NLS-1$
				} else if (behaviour == 3) {
					element.addText("ppt_y"); //$NON-NLS-1$
				} else if (behaviour == 4) {
					element.addText("ppt_y"); //$NON-NLS-1$
				}
				break;

			case 43 :

				if (behaviour == 1) {
					element.addText("ppt_w"); //$NON-NLS-1$
				} else if (behaviour == 2) {
					element.addText("ppt_x"); //$NON-NLS-1$
				} else if (behaviour == 3) {
					element.addText("ppt_y"); //$NON-NLS-1$
				} else if (behaviour == 4) {
					element.addText("r"); //$NON-NLS-1$
				}

				break;

			case 44 :

				if (behaviour == 1) {
					element.addText("ppt_w"); //$NON-NLS-1$
				} else if (behaviour == 2) {
					element.addText("ppt_h"); //$NON-NLS-1$
				} else if (behaviour == 3) {
					element.addText("ppt_x"); //$NON-NLS-1$
				} else if (behaviour == 4) {
					element.addText("ppt_y"); //$NON-NLS-1$
				}

				break;

			case 46 :

				if (behaviour == 1) {
					element.addText("style.rotation"); //$NON-NLS-1$
				} else if (behaviour == 2) {
					element.addText("ppt_x"); //$NON-NLS-1$
				} else if (behaviour == 3) {
					element.addText("ppt_y"); //$NON-NLS-1$
				}

				break;

			case 47 :

				if (behaviour == 1) {
					element.addText("style.rotation"); //$NON-NLS-1$
				}  else if (behaviour == 2) {
					element.addText("ppt_h"); //$NON-NLS-1$
				}  else if (behaviour == 3) {
					element.addText("ppt_w"); //$NON-NLS-1$
				}

				break;

			case 48 :

				if (behaviour == 1) {
					element.addText("ppt_h"); //$NON-NLS-1$
				} else if (behaviour == 2) {
					element.addText("ppt_w"); //$NON-NLS-1$
				} else if (behaviour == 3) {
					element.addText("ppt_x"); //$NON-NLS-1$
				} else if (behaviour == 4) {
					element.addText("ppt_y"); //$NON-NLS-1$
				}

				break;

			case 49 :

				if (behaviour == 1) {
					element.addText("ppt_w"); //$NON-NLS-1$
				}  else if (behaviour == 2) {
					element.addText("ppt_h"); //$NON-NLS-1$
				}
				break;

			case 50 :

				if (behaviour == 1) {
					element.addText("ppt_w"); //$NON-NLS-1$
				}  else if (behaviour == 2) {
					element.addText("ppt_h"); //$NON-NLS-1$
				}  else if (behaviour == 3) {
					element.addText("ppt_x"); //$NON-NLS-1$
				}  else if (behaviour == 4) {
					element.addText("ppt_y"); //$NON-NLS-1$
				}

				break;

			case 51 :

				if (behaviour == 1) {
					element.addText("ppt_x"); //$NON-NLS-1$
				}  else if (behaviour == 2) {
					element.addText("ppt_y"); //$NON-NLS-1$
				}

				break;

			default :
				break;
			}


		} catch (Exception ex) {

			ex.printStackTrace();
		}
	}

    // Adds a "val" child to the given element and fills it with the value that belongs to the
    // animation id, its direction data and the property index given as type.
    private void writeGuideValues(Element timing, int animationId, int data, int type)
    {
        try {
            // The val child is added before any case is tested. An id with no case below (such as
            // 36, 39, 43 or 45), or a type or data that no branch matches, therefore still leaves
            // an empty val element on timing.
            Element values = timing.addElement(new QName("val", mainNamespace));
            Element value;

            // Ids 3 and 5 share one table. Every other case ends with break, so no other case
            // falls through into the next.
            switch (animationId)
            {
                case 3:
                case 5:
                    // For ids 3 and 5, strVal is added before data and type are checked. A type
                    // other than 1 or 2, or data outside -1..7, therefore leaves a strVal with no
                    // val attribute.
                    value = values.addElement(new QName("strVal", mainNamespace));
                    // -1 is tested before type, so it yields an empty val attribute whatever the
                    // type.
                    if (data == -1)
                        value.addAttribute("val", "");
                    else if (type == 1)
                    {
                        // Type 1 gives the x expression and type 2 the y expression, and the same
                        // data value picks a matching pair from the two tables. With #ppt_w = 0.2,
                        // 0-#ppt_w/2 is -0.1 and 1+#ppt_w/2 is 1.1, placing the centre half a
                        // width beyond 0 or 1. Data 0 and 3 keep #ppt_x and move only y.
                        if (data == 0)
                            value.addAttribute("val", "#ppt_x");
                        else if (data == 1)
                            value.addAttribute("val", "0-#ppt_w/2");
                        else if (data == 2)
                            value.addAttribute("val", "1+#ppt_w/2");
                        else if (data == 3)
                            value.addAttribute("val", "#ppt_x");
                        else if (data == 4)
                            value.addAttribute("val", "0-#ppt_w/2");
                        else if (data == 5)
                            value.addAttribute("val", "1+#ppt_w/2");
                        else if (data == 6)
                            value.addAttribute("val", "0-#ppt_w/2");
                        else if (data == 7)
                            value.addAttribute("val", "1+#ppt_w/2");
                    }
                    else if (type == 2)
                    {
                        // Data 0, 4 and 5 give 1+#ppt_h/2, and data 3, 6 and 7 give 0-#ppt_h/2;
                        // with #ppt_h = 0.3 these are 1.15 and -0.15. Data 1 and 2 keep #ppt_y, so
                        // only x moves for them.
                        if (data == 0)
                            value.addAttribute("val", "1+#ppt_h/2");
                        else if (data == 1)
                            value.addAttribute("val", "#ppt_y");
                        else if (data == 2)
                            value.addAttribute("val", "#ppt_y");
                        else if (data == 3)
                            value.addAttribute("val", "0-#ppt_h/2");
                        else if (data == 4)
                            value.addAttribute("val", "1+#ppt_h/2");
                        else if (data == 5)
                            value.addAttribute("val", "1+#ppt_h/2");
                        else if (data == 6)
                            value.addAttribute("val", "0-#ppt_h/2");
                        else if (data == 7)
                            value.addAttribute("val", "0-#ppt_h/2");
                    }
                    break;
                case 11:
                    value = values.addElement(new QName("strVal", mainNamespace));
                    // Only data 0 to 3 set a value; any other data leaves strVal without an
                    // attribute. Data 0 and 3 move along y and data 1 and 2 along x, by 1.125
                    // times the size. For example, #ppt_h = 0.2 gives #ppt_y+0.225 for data 0.
                    if (data == 0)
                        value.addAttribute("val", "#ppt_y+#ppt_h*1.125000");
                    else if (data == 1)
                        value.addAttribute("val", "#ppt_x-#ppt_w*1.125000");
                    else if (data == 2)
                        value.addAttribute("val", "#ppt_x+#ppt_w*1.125000");
                    else if (data == 3)
                        value.addAttribute("val", "#ppt_y-#ppt_h*1.125000");
                    break;
                case 20:
                    // In this and most cases below, strVal or fltVal is added only inside a
                    // matching type branch. A type with no branch therefore leaves val empty
                    // rather than holding an element without an attribute.
                    if (type == 1)
                    {
                        value = values.addElement(new QName("fltVal", mainNamespace));
                        value.addAttribute("val", "0");
                    }
                    else if (type == 2)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_h");
                    }
                    break;
                case 21:
                    // Ids 21 and 44 ignore type and data and always write fltVal 0.
                    value = values.addElement(new QName("fltVal", mainNamespace));
                    value.addAttribute("val", "0");
                    break;
                case 22:
                    if (type == 1)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        // With #ppt_w = 0.4 this gives 0.28.
                        value.addAttribute("val", "#ppt_w*0.70");
                    }
                    else if (type == 2)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_h");
                    }
                    break;
                case 23:
                    // Types 1 and 2 share 0; only type 3 differs, with 90 here and 360 under id
                    // 24.
                    if (type == 1 || type == 2)
                    {
                        value = values.addElement(new QName("fltVal", mainNamespace));
                        value.addAttribute("val", "0");
                    }
                    else if (type == 3)
                    {
                        value = values.addElement(new QName("fltVal", mainNamespace));
                        value.addAttribute("val", "90");
                    }
                    break;
                case 24:
                    if (type == 1 || type == 2)
                    {
                        value = values.addElement(new QName("fltVal", mainNamespace));
                        value.addAttribute("val", "0");
                    }
                    else if (type == 3)
                    {
                        value = values.addElement(new QName("fltVal", mainNamespace));
                        value.addAttribute("val", "360");
                    }
                    break;
                case 25:
                    if (type == 1)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_x-.2");
                    }
                    else if (type == 2)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_y");
                    }
                    break;
                case 26:
                    if (type == 1)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_x");
                    }
                    else if (type == 2)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_y+.1");
                    }
                    break;
                case 27:
                    if (type == 1)
                    {
                        // For types 1 and 2, the final else covers every other data value,
                        // including 0, so a value is always written. Types 3 and 4 have no such
                        // fallback and leave val empty for data outside 1..4.
                        if (data == 1 || data == 4)
                        {
                            value = values.addElement(new QName("strVal", mainNamespace));
                            value.addAttribute("val", "#ppt_x");
                        }
                        else if (data == 2)
                        {
                            value = values.addElement(new QName("strVal", mainNamespace));
                            value.addAttribute("val", "#ppt_x-#ppt_w/2");
                        }
                        else if (data == 3)
                        {
                            value = values.addElement(new QName("strVal", mainNamespace));
                            value.addAttribute("val", "#ppt_x+#ppt_w/2");
                        }
                        else
                        {
                            value = values.addElement(new QName("fltVal", mainNamespace));
                            value.addAttribute("val", "0");
                        }
                    }
                    else if (type == 2)
                    {
                        if (data == 1)
                        {
                            value = values.addElement(new QName("strVal", mainNamespace));
                            value.addAttribute("val", "#ppt_y+#ppt_h/2");
                        }
                        else if (data == 2 || data == 3)
                        {
                            value = values.addElement(new QName("strVal", mainNamespace));
                            value.addAttribute("val", "#ppt_y");
                        }
                        else if (data == 4)
                        {
                            value = values.addElement(new QName("strVal", mainNamespace));
                            value.addAttribute("val", "#ppt_y-#ppt_h/2");
                        }
                        else
                        {
                            value = values.addElement(new QName("strVal", mainNamespace));
                            value.addAttribute("val", "#ppt_h");
                        }
                    }
                    else if (type == 3)
                    {
                        // Data 2 and 3 both give 0 here; only data 1 and 4 take the width.
                        if (data == 1 || data == 4)
                        {
                            value = values.addElement(new QName("strVal", mainNamespace));
                            value.addAttribute("val", "#ppt_w");
                        }
                        else if (data == 2)
                        {
                            value = values.addElement(new QName("fltVal", mainNamespace));
                            value.addAttribute("val", "0");
                        }
                        else if (data == 3)
                        {
                            value = values.addElement(new QName("fltVal", mainNamespace));
                            value.addAttribute("val", "0");
                        }
                    }
                    else if (type == 4)
                    {
                        if (data == 1)
                        {
                            value = values.addElement(new QName("fltVal", mainNamespace));
                            value.addAttribute("val", "0");
                        }
                        else if (data == 2 || data == 3)
                        {
                            value = values.addElement(new QName("strVal", mainNamespace));
                            value.addAttribute("val", "#ppt_h");
                        }
                        else if (data == 4)
                        {
                            value = values.addElement(new QName("fltVal", mainNamespace));
                            value.addAttribute("val", "0");
                        }
                    }
                    break;
                case 28:
                    if (type == 1)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_x");
                    }
                    else if (type == 2)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        // With #ppt_y = 0.5, type 2 gives 1.5 and type 3 gives 0.47, a shift of
                        // only 0.03.
                        value.addAttribute("val", "#ppt_y+1");
                    }
                    else if (type == 3)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_y-.03");
                    }
                    break;
                case 29:
                    if (type == 1)
                    {
                        // Data 0 and 1 give the same 0 for types 1 and 2. They differ only for
                        // types 3 and 4, where data 1 gives 0.5.
                        if (data == 0)
                        {
                            value = values.addElement(new QName("fltVal", mainNamespace));
                            value.addAttribute("val", "0");
                        }
                        else if (data == 1)
                        {
                            value = values.addElement(new QName("fltVal", mainNamespace));
                            value.addAttribute("val", "0");
                        }
                        else if (data == 2)
                        {
                            value = values.addElement(new QName("strVal", mainNamespace));
                            value.addAttribute("val", "2/3*#ppt_w");
                        }
                        else if (data == 3)
                        {
                            value = values.addElement(new QName("strVal", mainNamespace));
                            value.addAttribute("val", "4*#ppt_w");
                        }
                        else if (data == 4)
                        {
                            value = values.addElement(new QName("strVal", mainNamespace));
                            // min(max(#ppt_w*#ppt_h,.3),1) clamps the product p to 0.3..1. The
                            // factor (6*p-7.4)/-.7 then runs from 8 at p = 0.3 ((1.8-7.4)/-0.7)
                            // down to 2 at p = 1 ((6-7.4)/-0.7), so the result lies between 2 and
                            // 8 times #ppt_w. Type 2 applies the same factor to #ppt_h.
                            value.addAttribute("val", "(6*min(max(#ppt_w*#ppt_h,.3),1)-7.4)/-.7*#ppt_w");
                        }
                        else if (data == 5)
                        {
                            value = values.addElement(new QName("strVal", mainNamespace));
                            value.addAttribute("val", "4/3*#ppt_w");
                        }
                    }

                    else if (type == 2)
                    {
                        if (data == 0)
                        {
                            value = values.addElement(new QName("fltVal", mainNamespace));
                            value.addAttribute("val", "0");
                        }
                        else if (data == 1)
                        {
                            value = values.addElement(new QName("fltVal", mainNamespace));
                            value.addAttribute("val", "0");
                        }
                        else if (data == 2)
                        {
                            value = values.addElement(new QName("strVal", mainNamespace));
                            value.addAttribute("val", "2/3*#ppt_h");
                        }
                        else if (data == 3)
                        {
                            value = values.addElement(new QName("strVal", mainNamespace));
                            value.addAttribute("val", "4*#ppt_h");
                        }
                        else if (data == 4)
                        {
                            value = values.addElement(new QName("strVal", mainNamespace));
                            value.addAttribute("val", "(6*min(max(#ppt_w*#ppt_h,.3),1)-7.4)/-.7*#ppt_h");
                        }
                        else if (data == 5)
                        {
                            value = values.addElement(new QName("strVal", mainNamespace));
                            value.addAttribute("val", "4/3*#ppt_h");
                        }
                    }

                    else if (type == 3)
                    {
                        if (data == 0)
                        {
                            value = values.addElement(new QName("fltVal", mainNamespace));
                            value.addAttribute("val", "0");
                        }
                        else if (data == 1)
                        {
                            value = values.addElement(new QName("fltVal", mainNamespace));
                            value.addAttribute("val", "0.5");
                        }
                        else if (data == 2)
                        {
                            value = values.addElement(new QName("strVal", mainNamespace));
                            value.addAttribute("val", "2/3*#ppt_w");
                        }
                        else if (data == 3)
                        {
                            value = values.addElement(new QName("strVal", mainNamespace));
                            value.addAttribute("val", "4*#ppt_w");
                        }
                        else if (data == 4)
                        {
                            value = values.addElement(new QName("fltVal", mainNamespace));
                            value.addAttribute("val", "0.5");
                        }
                        else if (data == 5)
                        {
                            value = values.addElement(new QName("strVal", mainNamespace));
                            value.addAttribute("val", "4/3*#ppt_w");
                        }
                    }

                    else if (type == 4)
                    {
                        if (data == 0)
                        {
                            value = values.addElement(new QName("fltVal", mainNamespace));
                            value.addAttribute("val", "0");
                        }
                        else if (data == 1)
                        {
                            value = values.addElement(new QName("fltVal", mainNamespace));
                            value.addAttribute("val", "0.5");
                        }
                        else if (data == 2)
                        {
                            value = values.addElement(new QName("strVal", mainNamespace));
                            value.addAttribute("val", "2/3*#ppt_h");
                        }
                        else if (data == 3)
                        {
                            value = values.addElement(new QName("strVal", mainNamespace));
                            value.addAttribute("val", "4*#ppt_h");
                        }
                        else if (data == 4)
                        {
                            value = values.addElement(new QName("strVal", mainNamespace));
                            // Unlike the other data 4 branches, this one halves the product and
                            // adds 1. With p clamped to 0.3 the factor is 8, giving 1+8*#ppt_h/2,
                            // which is 1.8 for #ppt_h = 0.2.
                            value.addAttribute("val", "1+(6*min(max(#ppt_w*#ppt_h,.3),1)-7.4)/-.7*#ppt_h/2");
                        }
                        else if (data == 5)
                        {
                            value = values.addElement(new QName("strVal", mainNamespace));
                            value.addAttribute("val", "4/3*#ppt_h");
                        }
                    }
                    break;
                case 30:
                    if (type == 1)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_x");
                    }
                    else if (type == 2)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_y-.1");
                    }
                    break;
                case 31:
                    if (type == 1)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        // Adds a fixed 0.3 rather than a multiple of the width, so #ppt_w = 0.2
                        // becomes 0.5.
                        value.addAttribute("val", "#ppt_w+.3");
                    }
                    else if (type == 2)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_h");
                    }
                    break;
                case 32:
                    // The colour element belongs to the drawing namespace, while its clrVal
                    // wrapper uses the main one. Type and data are ignored, so every call with id
                    // 32 writes the same colour.
                    values.addElement(new QName("clrVal", mainNamespace)).addElement(new QName("srgbClr", drawingNamespace)).addAttribute("val", "000000");
                    break;
                case 33:
                    if (type == 1)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_x-.1");
                    }
                    else if (type == 2)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_y");
                    }
                    break;
                case 34:
                    if (type == 1)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_x");
                    }
                    else if (type == 2)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_y+0.31");
                    }
                    break;
                case 35:
                    if (type == 1)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_x-0.25");
                    }
                    else if (type == 2)
                    {
                        // The divisors 3, 9, 27 and 81 each shrink the previous one by a factor of
                        // three. Unlike every other case, this formula goes onto the timing
                        // element itself rather than inside val. sin(pi*$) is 0 at $ = 0 and $ = 1
                        // and reaches 1 at $ = 0.5. So at the midpoint, type 2 lifts y by 1/3
                        // (about 0.333) and type 5 by only 1/81 (about 0.012).
                        timing.addAttribute("fmla", "#ppt_y-sin(pi*$)/3");
                        // Only type 2 pairs its formula with 0.5; types 3 to 5 write 0.
                        value = values.addElement(new QName("fltVal", mainNamespace));
                        value.addAttribute("val", "0.5");
                    }
                    else if (type == 3)
                    {
                        timing.addAttribute("fmla", "#ppt_y-sin(pi*$)/9");
                        value = values.addElement(new QName("fltVal", mainNamespace));
                        value.addAttribute("val", "0");
                    }
                    else if (type == 4)
                    {
                        timing.addAttribute("fmla", "#ppt_y-sin(pi*$)/27");
                        value = values.addElement(new QName("fltVal", mainNamespace));
                        value.addAttribute("val", "0");
                    }
                    else if (type == 5)
                    {
                        timing.addAttribute("fmla", "#ppt_y-sin(pi*$)/81");
                        value = values.addElement(new QName("fltVal", mainNamespace));
                        value.addAttribute("val", "0");
                    }
                    break;
                case 37:
                    if (type == 1)
                    {
                        value = values.addElement(new QName("fltVal", mainNamespace));
                        value.addAttribute("val", "-90");
                    }
                    else if (type == 2)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_w");
                    }
                    else if (type == 3)
                    {
                        // For #ppt_w = 0.4 this is 0.02.
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_w*.05");
                    }
                    else if (type == 4)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_h");
                    }
                    else if (type == 5)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_x+.4");
                    }
                    else if (type == 6)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_y-.2");
                    }
                    else if (type == 7)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_y+.1");
                    }
                    break;
                case 38:
                    if (type == 1)
                    {
                        value = values.addElement(new QName("fltVal", mainNamespace));
                        value.addAttribute("val", "-90");
                    }
                    else if (type == 2)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_x+0.4");
                    }
                    else if (type == 3)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_y-0.4");
                    }
                    else if (type == 4)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_x-0.05");
                    }
                    else if (type == 5)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_y+0.1");
                    }
                    break;
                case 40:
                    if (type == 1)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_w*0.05");
                    }
                    else if (type == 2)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_h");
                    }
                    else if (type == 3)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_x-.2");
                    }
                    else if (type == 4)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_y");
                    }
                    break;
                case 41:
                    if (type == 1)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_x");
                    }
                    else if (type == 2)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_y");
                    }
                    else if (type == 3)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        // Type 3 takes a tenth of the height and type 4 a tenth of the width;
                        // #ppt_h = 0.5 gives 0.05 for type 3.
                        value.addAttribute("val", "#ppt_h/10");
                    }
                    else if (type == 4)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_w/10");
                    }
                    break;
                case 42:
                    if (type == 1)
                    {
                        value = values.addElement(new QName("fltVal", mainNamespace));
                        value.addAttribute("val", "-45");
                    }
                    else if (type == 2)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_y-1");
                    }
                    else if (type == 3)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        // Types 3 and 4 produce the same expression. With #ppt_w = 0.4 and #ppt_h
                        // = 0.2, the offset is 0.1416-0.0344 = 0.1072, giving #ppt_y-0.1072.
                        value.addAttribute("val", "#ppt_y-(0.354*#ppt_w-0.172*#ppt_h)");
                    }
                    else if (type == 4)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_y-(0.354*#ppt_w-0.172*#ppt_h)");
                    }
                    break;
                case 44:
                    // Writes the element and its attribute in one chain, since no further value
                    // follows it.
                    values.addElement(new QName("fltVal", mainNamespace)).addAttribute("val", "0");
                    break;
                case 46:
                    if (type == 1)
                    {
                        value = values.addElement(new QName("fltVal", mainNamespace));
                        value.addAttribute("val", "90");
                    }
                    else if (type == 2)
                    {
                        value = values.addElement(new QName("fltVal", mainNamespace));
                        value.addAttribute("val", "-1");
                    }
                    else if (type == 3)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_y");
                    }
                    break;
                case 47:
                    if (type == 1)
                    {
                        value = values.addElement(new QName("fltVal", mainNamespace));
                        value.addAttribute("val", "720");
                    }
                    else if (type == 2)
                    {
                        value = values.addElement(new QName("fltVal", mainNamespace));
                        value.addAttribute("val", "0");
                    }
                    else if (type == 3)
                    {
                        value = values.addElement(new QName("fltVal", mainNamespace));
                        value.addAttribute("val", "0");
                    }
                    break;
                case 48:
                    if (type == 1)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        // For #ppt_h = 0.4 this gives 0.02.
                        value.addAttribute("val", "#ppt_h/20");
                    }
                    else if (type == 2)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_w+.3");
                    }
                    else if (type == 3)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_x-.3");
                    }
                    else if (type == 4)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_y");
                    }
                    break;
                case 49:
                    // Here data decides which of types 1 and 2 gets 0 and which gets the size.
                    // Data other than 0 or 1 leaves val empty.
                    if (data == 0)
                    {
                        if (type == 1)
                        {
                            value = values.addElement(new QName("fltVal", mainNamespace));
                            value.addAttribute("val", "0");
                        }
                        else if (type == 2)
                        {
                            value = values.addElement(new QName("strVal", mainNamespace));
                            value.addAttribute("val", "#ppt_h");
                        }
                    }
                    else if (data == 1)
                    {
                        if (type == 1)
                        {
                            value = values.addElement(new QName("strVal", mainNamespace));
                            value.addAttribute("val", "#ppt_w");
                        }
                        else if (type == 2)
                        {
                            value = values.addElement(new QName("fltVal", mainNamespace));
                            value.addAttribute("val", "0");
                        }
                    }
                    break;
                case 50:
                    if (type == 1)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        // For #ppt_w = 0.2 this is 0.5, while type 2 shrinks #ppt_h = 0.3 to
                        // 0.003.
                        value.addAttribute("val", "#ppt_w*2.5");
                    }
                    else if (type == 2)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_h*0.01");
                    }
                    else if (type == 3)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_x");
                    }
                    else if (type == 4)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_h+1");
                    }
                    break;
                case 51:
                    if (type == 1)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_x");
                    }
                    else if (type == 2)
                    {
                        value = values.addElement(new QName("strVal", mainNamespace));
                        value.addAttribute("val", "#ppt_y+1");
                    }
                    break;
                default:
                    break;
            }
        }
        catch (Exception ex)
        {
            // The exception is printed and not rethrown, so the caller cannot tell failure from
            // success. Any val element added before the failure stays attached to timing.
            ex.printStackTrace();
        }
    }

	// adds a <val> node whose value depends on the effect, the shape slot and the step
	private void addShapeValue(Element valNode, int effectId, int shapeSlot, int step)
	{
		// Any exception is printed and swallowed, so the caller gets no signal. Nodes added before
		// the failure stay in the tree.
		try
		{
			// The <val> child is created before the effect id is checked. An id or step with no
			// branch below still leaves an empty <val> under valNode.
			Element val = valNode.addElement(new QName("val", mainNamespace));
		
			if (effectId == 3 || 
				effectId == 5)
			{	
				Element strVal = val.addElement(new QName("strVal", mainNamespace));
			
				// Slot -1 is tested before the step, so it applies to every step. A slot outside 0
				// to 7, or a step other than 1 or 2, leaves strVal without a val attribute.
				if (shapeSlot == -1)
					strVal.addAttribute("val", "");
				
				else if (step == 1)
				{
					if (shapeSlot >= 0 && shapeSlot <= 7)
						strVal.addAttribute("val", "#ppt_x");
				}
				else if (step == 2)
				{
					if (shapeSlot >= 0 && shapeSlot <= 7)
						strVal.addAttribute("val", "#ppt_y");
				}
			}

			else if (effectId == 11)
			{
				Element strVal = val.addElement(new QName("strVal", mainNamespace));
				
				// Effect 11 chooses by slot and ignores step. Slots 0 and 3 give y, slots 1 and 2
				// give x, and any other slot leaves strVal without a value.
				if (shapeSlot == 0)
					strVal.addAttribute("val", "#ppt_y");
				
				else if (shapeSlot == 1)
					strVal.addAttribute("val", "#ppt_x");
				
				else if (shapeSlot == 2)
					strVal.addAttribute("val", "#ppt_x");
				
				else if (shapeSlot == 3)
					strVal.addAttribute("val", "#ppt_y");
			}
			
			else if (effectId == 20)
			{	
				if (step == 1)
					val.addElement(new QName("fltVal", mainNamespace)).addAttribute("val", "1");
				else if (step == 2)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_h");
			}
			
			else if (effectId == 21 ||
				     effectId == 22)
			{
				if (step == 1)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_w");
				else if (step == 2)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_h");
			}

			else if (effectId == 23 ||
		             effectId == 24)
			{
				if (step == 1)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_w");
				else if (step == 2)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_h");
				else if (step == 3)
					val.addElement(new QName("fltVal", mainNamespace)).addAttribute("val", "0");
			}
			
			else if (effectId == 25 || 
					 effectId == 26)
			{
				if (step == 1)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_x");
				
				else if (step == 2)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_y");
			}

			else if (effectId == 27)
			{
				// slots 1 to 4 use the position, the others the size
				if (step == 1)
				{
					// This test is true for every slot outside 1 to 4, negatives included. Those
					// slots take width and height in steps 1 and 2.
					if (shapeSlot != 1 && shapeSlot != 2 && shapeSlot != 3 && shapeSlot != 4)
						val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_w");
					else
						val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_x");
				}
				else if (step == 2)
				{
					if (shapeSlot != 1 && shapeSlot != 2 && shapeSlot != 3 && shapeSlot != 4)
						val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_h");
					else
						val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_y");
				}
				else if (step == 3)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_w");
				else if (step == 4)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_h");
			}

			else if (effectId == 28)
			{
				if (step == 1)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_x");
				
				else if (step == 2)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_y-.03");
				
				else if (step == 3)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_y");
			}

			else if (effectId == 29)
			{
				if (step == 1)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_w");
				else if (step == 2)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_h");
				else if (step == 3)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_x");
				else if (step == 4)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_y");
			}

			else if (effectId == 30)
			{
				if (step == 1)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_x");
				
				else if (step == 2)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_y");
			}

			else if (effectId == 31)
			{
				if (step == 1)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_w");
				else if (step == 2)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_h");
			}
			
			else if (effectId == 32)
				val.addElement(new QName("clrVal", mainNamespace)).addElement(new QName("srgbClr", drawingNamespace)).addAttribute("val", "000000");
			
			else if (effectId == 33)
			{
				if (step == 1)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_x");
				
				else if (step == 2)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_y");
			}
	
			else if (effectId == 34)
			{
				if (step == 1)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_x");
				
				else if (step == 2)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_y+0.31");
			}

			else if (effectId == 35)
			{
				// Every step other than 1 lands here, including 0 and negative steps, and writes a
				// float 1.
				if (step == 1)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_x");
				else
					val.addElement(new QName("fltVal", mainNamespace)).addAttribute("val", "1");
			}

			else if (effectId == 37)
			{
				if (step == 1)
					val.addElement(new QName("fltVal", mainNamespace)).addAttribute("val", "0");
				
				else if (step == 2)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_w*.05");
				
				else if (step == 3)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_w");
				
				else if (step == 4)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_h");
				
				else if (step == 5)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_x");
				
				else if (step == 6)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_y+.1");
				
				else if (step == 7)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_y");
			}
			
			else if (effectId == 38)
			{
				if (step == 1)
					val.addElement(new QName("fltVal", mainNamespace)).addAttribute("val", "0");
						
				else if (step == 2)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_x-0.05");
						
				else if (step == 3)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_y+0.1");
						
				else if (step == 4)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_x");
						
				else if (step == 5)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_y");
			}
			
			else if (effectId == 40)
			{
				if (step == 1)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_w");
				
				else if (step == 2)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_h");
				
				else if (step == 3)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_x");
				
				else if (step == 4)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_y");
			}
			
			else if (effectId == 41)
			{
				if (step == 1)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_x");
				
				else if (step == 2)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_y");
				
				else if (step == 3)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_h");
				
				else if (step == 4)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_w");
			}
			
			else if (effectId == 42)
			{
				// Step 3 is step 2 minus half the height. With w 0.2 and h 0.1, step 2 is
				// #ppt_y-0.0536 and step 3 is #ppt_y-0.1036.
				if (step == 1)
					val.addElement(new QName("fltVal", mainNamespace)).addAttribute("val", "0");
				
				else if (step == 2)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_y-(0.354*#ppt_w-0.172*#ppt_h)");
				
				else if (step == 3)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_y-(0.354*#ppt_w-0.172*#ppt_h)-#ppt_h/2");
				
				else if (step == 4)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_y");
			}

			else if (effectId == 44)
			{
				// Steps 3 and 4 both write the same float 1.
				if (step == 1)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_w");
				else if (step == 2)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_h");
				else if (step == 3 || step == 4)
					val.addElement(new QName("fltVal", mainNamespace)).addAttribute("val", "1");
			}

			else if (effectId == 46)
			{
				if (step == 1)
					val.addElement(new QName("fltVal", mainNamespace)).addAttribute("val", "0");
				else if (step == 2)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_x");
				else if (step == 3)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_y");
			}

			else if (effectId == 47)
			{
				if (step == 1)
					val.addElement(new QName("fltVal", mainNamespace)).addAttribute("val", "0");
				else if (step == 2)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_h");
				else if (step == 3)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_w");
			}
			
			else if (effectId == 48)
			{
				if (step == 1)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_h");
				else if (step == 2)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_w");
				else if (step == 3)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_x");
				else if (step == 4)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_y");
			}

			else if (effectId == 49)
			{
				// Only slots 0 and 1 write anything. The slot is tested before the step.
				if (shapeSlot == 0)
				{
					if (step == 1)
						val.addElement(new QName("fltVal", mainNamespace)).addAttribute("val", "1");
					else if (step == 2)
						val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_h");
				}
				else if (shapeSlot == 1)
				{
					if (step == 1)
						val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_w");
					else if (step == 2)
						val.addElement(new QName("fltVal", mainNamespace)).addAttribute("val", "1");
				}
			}
			
			else if (effectId == 50)
			{
				if (step == 1)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val",  "#ppt_w");
				
				else if (step == 2)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val",  "#ppt_h");
				
				else if (step == 3)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val",  "#ppt_x");
				
				else if (step == 4)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val",  "#ppt_y");
			}
			
			else if (effectId == 51)
			{
				if (step == 1)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_x");
				
				else if (step == 2)
					val.addElement(new QName("strVal", mainNamespace)).addAttribute("val", "#ppt_y-1");
			}
		}
		
		catch (Exception e) { e.printStackTrace(); }
	}

	// adds the intermediate key frames of some effects
	private void addEmphasisTiming(Element timeValNode, int effectId, int point)
	{
		// Only effects 41, 42, 46 and 48 add key frames. Any other id or point leaves timeValNode
		// untouched, and that includes point 2 of effect 41.
		try
		{
			// middle key frames
			if (effectId == 41)
			{
				if (point == 1)
					addStringKeyTime(timeValNode, "50000", "#ppt_x+.1");
				
				else if (point == 3)
					addStringKeyTime(timeValNode, "50000", "#ppt_h+.01");
				
				else if (point == 4)
					addStringKeyTime(timeValNode, "50000", "#ppt_w+.01");
			}

			else if (effectId == 42)
			{
				if (point == 1)
					addFloatKeyTime(timeValNode, "69900", "45");
			}
				
			else if (effectId == 46)
			{
				if (point == 1)
				{
					// The loop appends the same keyframe twice, so the list holds two entries at
					// 80000 with value 90.
					for (int j = 0; j < 2; j++)
						addFloatKeyTime(timeValNode, "80000", "90");
				}
				
				else if (point == 2)
					addFloatKeyTime(timeValNode, "50000", "0.95");
			}
			
			else if (effectId == 48)
			{
				if (point == 1)
				{
					addStringKeyTime(timeValNode, "50000", "#ppt_h/20");
				}
				
				else if (point == 2)
				{
					addStringKeyTime(timeValNode, "50000", "#ppt_w+.3");
				}
				
				else if (point == 3)
				{
					addStringKeyTime(timeValNode, "50000", "#ppt_x");
				}
			}
		}
		
		catch (Exception e) { e.printStackTrace(); }
	}

	private void addMotionAnimation(Element parent, int effectId, AnimationEffect effect, String objectName, boolean isHoriz)
	{
		try
		{
			// Linear interpolation over numeric values; the tavLst built below supplies the
			// points.
			Element anim = parent.addElement(new QName("anim", mainNamespace));
			anim.addAttribute("calcmode", "lin");
			anim.addAttribute("valueType", "num");
			Element cBhvr = anim.addElement(new QName("cBhvr", mainNamespace));
			Element cTn = cBhvr.addElement(new QName("cTn", mainNamespace));
			
			if (!skipIds)
				cTn.addAttribute("id", Integer.toString(nextId++));
			
			// set duration
			cTn.addAttribute("dur", getSpanDuration(effect, false));
			// The motion slows down over its second half, and fill hold keeps the final value
			// after it ends.
			cTn.addAttribute("decel", "50000");
			cTn.addAttribute("fill", "hold");
			// The duration and the delay both come from getSpanDuration: false gives the duration,
			// true gives the delay.
			writeStartDelay(cTn, getSpanDuration(effect, true));
				
			writeTarget(cBhvr, effect, objectName);
				
			Element attrName = cBhvr.addElement(new QName("attrNameLst", mainNamespace)).addElement(new QName("attrName", mainNamespace));
				
			// The attribute name and the keyframe formulas below both branch on isHoriz. Changing
			// one without the other would animate ppt_x with ppt_y values, or the reverse.
			if (isHoriz)
				attrName.addText("ppt_x");
			else
				attrName.addText("ppt_y");
				
			// Both lists have 21 points, 5000 apart from 0 to 100000. Both end at plain #ppt_x or
			// #ppt_y.
			Element tAV = anim.addElement(new QName("tavLst", mainNamespace));
				
			if (isHoriz)
			{
				// for horizontal motions
				addStringKeyTime(tAV, "0", "#ppt_x");
				// Horizontal offsets follow 0.155*sin(pi*t), where t is time/100000. They rise
				// from 0 to +0.1550 at 50000 and fall back in mirror order. At 25000, 0.155*0.7071
				// gives +0.1096, the same value as at 75000.
				addStringKeyTime(tAV, "5000", "#ppt_x+0.0242");
				addStringKeyTime(tAV, "10000", "#ppt_x+0.0479");
				addStringKeyTime(tAV, "15000", "#ppt_x+0.0704");
				addStringKeyTime(tAV, "20000", "#ppt_x+0.0911");
				addStringKeyTime(tAV, "25000", "#ppt_x+0.1096");
				addStringKeyTime(tAV, "30000", "#ppt_x+0.1254");
				addStringKeyTime(tAV, "35000", "#ppt_x+0.1381");
				addStringKeyTime(tAV, "40000", "#ppt_x+0.1474");
				addStringKeyTime(tAV, "45000", "#ppt_x+0.1531");
				addStringKeyTime(tAV, "50000", "#ppt_x+0.1550");
				addStringKeyTime(tAV, "55000", "#ppt_x+0.1531");
				addStringKeyTime(tAV, "60000", "#ppt_x+0.1474");
				addStringKeyTime(tAV, "65000", "#ppt_x+0.1381");
				addStringKeyTime(tAV, "70000", "#ppt_x+0.1254");
				addStringKeyTime(tAV, "75000", "#ppt_x+0.1096");
				addStringKeyTime(tAV, "80000", "#ppt_x+0.0911");
				addStringKeyTime(tAV, "85000", "#ppt_x+0.0704");
				addStringKeyTime(tAV, "90000", "#ppt_x+0.0479");
				addStringKeyTime(tAV, "95000", "#ppt_x+0.0242");
				addStringKeyTime(tAV, "100000", "#ppt_x");
			}

			else
			{
				// for vertical motions
				addStringKeyTime(tAV, "0", "#ppt_y+0.31");
				// Vertical offsets follow 0.155*(1+cos(pi*t)) and fall from +0.31 to 0. At 25000,
				// 0.155*1.7071 gives +0.2646, and at 50000 the offset is exactly half of 0.31.
				addStringKeyTime(tAV, "5000", "#ppt_y+0.308");
				addStringKeyTime(tAV, "10000", "#ppt_y+0.3024");
				addStringKeyTime(tAV, "15000", "#ppt_y+0.2931");
				addStringKeyTime(tAV, "20000", "#ppt_y+0.2804");
				addStringKeyTime(tAV, "25000", "#ppt_y+0.2646");
				addStringKeyTime(tAV, "30000", "#ppt_y+0.2461");
				addStringKeyTime(tAV, "35000", "#ppt_y+0.2253");
				addStringKeyTime(tAV, "40000", "#ppt_y+0.2029");
				addStringKeyTime(tAV, "45000", "#ppt_y+0.1792");
				addStringKeyTime(tAV, "50000", "#ppt_y+0.155");
				addStringKeyTime(tAV, "55000", "#ppt_y+0.1307");
				addStringKeyTime(tAV, "60000", "#ppt_y+0.1071");
				addStringKeyTime(tAV, "65000", "#ppt_y+0.0846");
				addStringKeyTime(tAV, "70000", "#ppt_y+0.0639");
				addStringKeyTime(tAV, "75000", "#ppt_y+0.0454");
				addStringKeyTime(tAV, "80000", "#ppt_y+0.0296");
				addStringKeyTime(tAV, "85000", "#ppt_y+0.0169");
				addStringKeyTime(tAV, "90000", "#ppt_y+0.0076");
				addStringKeyTime(tAV, "95000", "#ppt_y+0.0019");
				addStringKeyTime(tAV, "100000", "#ppt_y");
			}			
		}
		
		catch (Exception e) {e.printStackTrace(); }
	}

	// adds a <set> node:
	//  - 32: "fill.type" = "solid"
	//  - 36: "ppt_x" = "(0.5)" for set 1, "ppt_y" = "(#ppt_y+0.4)" for set 2
	//  - 42: "style.rotation" = "-45.0"
	private void addSetAnimation(Element parent, int effectId, AnimationEffect effect, String objectName, int numSets)
	{
		try
		{
			Element set = parent.addElement(new QName("set", mainNamespace));
			Element cBhvr = set.addElement(new QName("cBhvr", mainNamespace));
			Element cTn = cBhvr.addElement(new QName("cTn", mainNamespace));
			if (!skipIds)
				cTn.addAttribute("id", Integer.toString(nextId++));
			cTn.addAttribute("dur", getEffectDuration(effect));
				
			// Only effects 36 and 42 get fill hold, and only 42 gets a delay condition. Effect 32
			// gets neither.
			if (effectId == 36)
				cTn.addAttribute("fill", "hold");
			
			else if (effectId == 42)
			{
				cTn.addAttribute("fill", "hold");
				writeStartDelay(cTn, "0");
			}
				
			writeTarget(cBhvr, effect, objectName);
				
			Element attrName = cBhvr.addElement(new QName("attrNameLst", mainNamespace)).addElement(new QName("attrName", mainNamespace));
				
			// set the property name values
			if (effectId == 32)
				attrName.addText("fill.type");
			
			else if (effectId == 36)
			{
				// For effect 36, numSets picks the axis. Any value other than 1 or 2 leaves
				// attrName empty and, further down, strVal without a value.
				if (numSets == 1)
					attrName.addText("ppt_x");
				
				else if (numSets == 2)
					attrName.addText("ppt_y");
			}
			
			else if (effectId == 42)
				attrName.addText("style.rotation");
				
			// add the value to set
			Element strVal = set.addElement(new QName("to", mainNamespace)).addElement(new QName("strVal", mainNamespace));
			
			// Branches must match the attribute names chosen above, so that a value is always set
			// on the property just named.
			if (effectId == 32)
				strVal.addAttribute("val", "solid");
				
			else if (effectId == 36)
			{
				if (numSets == 1)
					strVal.addAttribute("val", "(0.5)");
				
				else if (numSets == 2)
					strVal.addAttribute("val", "(#ppt_y+0.4)");
			}
			
			else if (effectId == 42)
				strVal.addAttribute("val", "-45.0");
		}
		
		catch (Exception e) {e.printStackTrace(); }
	}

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
                String effectDuration = getStateDuration(effect, groupId, true);
                cTn.addAttribute("dur", effectDuration);
                // Only the even steps decelerate. They restore the height to 100%, while the odd
                // steps squash it.
                if ((groupId == 2) || (groupId == 4) || (groupId == 6) || (groupId == 8))
                    cTn.addAttribute("decel", "50000");
                String delay = getStateDuration(effect, groupId, false);
                writeStartDelay(cTn, delay);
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
                    String effectDuration = getPresetDuration(effect);
                    cTn.addAttribute("dur", effectDuration);
                    cTn.addAttribute("accel", "100000");
                    cTn.addAttribute("fill", "hold");
                    String delay = getEffectDuration(effect);
                    writeStartDelay(cTn, delay);
                }
            }
            else if (effectId == 39)
            {
                // Effect 39 narrows the width to 80%, and autoRev plays it back to 100%.
                String effectDuration = getPresetDuration(effect);
                cTn.addAttribute("dur", effectDuration);
                cTn.addAttribute("decel", "100000");
                cTn.addAttribute("autoRev", "1");
                cTn.addAttribute("fill", "hold");
                String delay = getEffectDuration(effect);
                writeStartDelay(cTn, delay);
            }
            else if (effectId == 45)
            {
                String effectDuration = getEffectDuration(effect);
                cTn.addAttribute("dur", effectDuration);
                cTn.addAttribute("decel", "50000");
                cTn.addAttribute("fill", "hold");
                String delay = "0";
                writeStartDelay(cTn, delay);
            }

            writeTarget(cBhvr, effect, targetId);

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
            writeStartDelay(cTn, delay);

            writeTarget(cBhvr, effect, targetId);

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
                writeAnim(child_ctn, effectId, effect, str, 1);
                break;
            case 1:
                writeAnimClr(child_ctn, effectId, effect, str, 1);
                for (int i = 1; i < 3; i++) {
                    addSetAnimation(child_ctn, effectId, effect, str, i);
                }
                break;
            case 2:
                writeAnimClr(child_ctn, effectId, effect, str, 1);
                addSetAnimation(child_ctn, effectId, effect, str, 1);
                break;
            case 3:
                addPropertyAnimation(child_ctn, effectId, effect, str, 1);
                break;
            case 4:
                addSetAnimation(child_ctn, effectId, effect, str, 1);
                break;
            case 5:
                writeAnimClr(child_ctn, effectId, effect, str, 1);
                break;
            case 6:
                for (int i = 1; i < 4; i++) {
                    addSetAnimation(child_ctn, effectId, effect, str, i);
                }
                break;
            case 7:
                addSetAnimation(child_ctn, effectId, effect, str, 1);
                addEffectAnimation(child_ctn, effectId, effect, str);
                break;
            case 8:
                addRotationAnimation(child_ctn, effectId, effect, str, 1);
                break;
            case 9:
                for (int i = 1; i < 4; i++) {
                    writeAnimClr(child_ctn, effectId, effect, str, i);
                }
                addSetAnimation(child_ctn, effectId, effect, str, 1);
                break;
            case 10:
                for (int i = 1; i < 4; i++) {
                    writeAnimClr(child_ctn, effectId, effect, str, i);
                }
                addSetAnimation(child_ctn, effectId, effect, str, 1);
                break;
            case 11:
                for (int i = 1; i < 4; i++) {
                    writeAnimClr(child_ctn, effectId, effect, str, i);
                }
                addSetAnimation(child_ctn, effectId, effect, str, 1);
                break;
            case 12:
                for (int i = 1; i < 4; i++) {
                    writeAnimClr(child_ctn, effectId, effect, str, i);
                }
                addSetAnimation(child_ctn, effectId, effect, str, 1);
                break;
            case 13:
                for (int i = 1; i < 4; i++) {
                    addSetAnimation(child_ctn, effectId, effect, str, i);
                }
                break;
            case 14:
                for (int i = 1; i < 3; i++) {
                    writeAnimClr(child_ctn, effectId, effect, str, i);
                }
                for (int i = 1; i < 3; i++) {
                    addSetAnimation(child_ctn, effectId, effect, str, i);
                }
                writeAnim(child_ctn, effectId, effect, str, 1);
                break;
            case 15:
                for (int i = 1; i < 4; i++) {
                    writeAnimClr(child_ctn, effectId, effect, str, i);
                }
                addSetAnimation(child_ctn, effectId, effect, str, 1);
                break;
            case 16:
                addEffectAnimation(child_ctn, effectId, effect, str);
                writeAnim(child_ctn, effectId, effect, str, 1);
                break;
            case 17:
                for (int i = 1; i < 3; i++) {
                    writeAnimClr(child_ctn, effectId, effect, str, i);
                }
                for (int i = 1; i < 3; i++) {
                    addSetAnimation(child_ctn, effectId, effect, str, i);
                }
                break;
            case 18:
                addPropertyAnimation(child_ctn, effectId, effect, str, 1);
                break;
            case 19:
                for (int i = 1; i < 4; i++) {
                    writeAnimClr(child_ctn, effectId, effect, str, i);
                }
                addSetAnimation(child_ctn, effectId, effect, str, 1);
                break;
            case 20:
                addSetAnimation(child_ctn, effectId, effect, str, 1);
                break;
            case 21:
                for (int i = 1; i < 4; i++) {
                    addSetAnimation(child_ctn, effectId, effect, str, i);
                }
                break;
            case 22:
                for (int i = 1; i < 3; i++) {
                    writeAnimClr(child_ctn, effectId, effect, str, i);
                }
                addSetAnimation(child_ctn, effectId, effect, str, 1);
                addPropertyAnimation(child_ctn, effectId, effect, str, 1);
                break;
            case 23:
                for (int i = 1; i < 6; i++) {
                    addRotationAnimation(child_ctn, effectId, effect, str, i);
                }
                break;
            case 24:
                for (int i = 1; i < 3; i++) {
                    writeAnimClr(child_ctn, effectId, effect, str, i);
                }
                for (int i = 1; i < 3; i++) {
                    addSetAnimation(child_ctn, effectId, effect, str, i);
                }
                break;
            case 25:
                writeAnim(child_ctn, effectId, effect, str, 1);
                for (int i = 1; i < 3; i++) {
                    addPropertyAnimation(child_ctn, effectId, effect, str, i);
                }
                addRotationAnimation(child_ctn, effectId, effect, str, 1);
                break;
            case 26:
                for (int i = 1; i < 3; i++) {
                    writeAnimClr(child_ctn, effectId, effect, str, i);
                }
                for (int i = 1; i < 3; i++) {
                    addSetAnimation(child_ctn, effectId, effect, str, i);
                }
                for (int i = 1; i < 4; i++) {
                    writeAnim(child_ctn, effectId, effect, str, i);
                }
                break;
            case 27:
                addMotionAnimation(child_ctn, effectId, effect, str);
                for (int i = 1; i < 5; i++) {
                    addRotationAnimation(child_ctn, effectId, effect, str, i);
                }
                break;
            case 28:
                addSetAnimation(child_ctn, effectId, effect, str, 1);
                break;
            case 29:
                addPropertyAnimation(child_ctn, effectId, effect, str, 1);
                break;
            case 30:
                for (int i = 1; i < 5; i++) {
                    addSetAnimation(child_ctn, effectId, effect, str, i);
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
                String effectDuration = getLevelDelay(effect, groupId, true);
                cTn.addAttribute("dur", effectDuration);
                cTn.addAttribute("fill", "hold");
                String delay = getLevelDelay(effect, groupId, false);
                writeStartDelay(cTn, delay);
            }
            else if (effectId == 25)
            {
                String effectDuration = getEffectDuration(effect);
                cTn.addAttribute("dur", effectDuration);
                cTn.addAttribute("autoRev", "1");
                cTn.addAttribute("fill", "hold");
                String delay = "0";
                writeStartDelay(cTn, delay);
            }
            else if (effectId == 27)
            {
                String effectDuration = getQuarterDelay(effect, groupId, true);
                cTn.addAttribute("dur", effectDuration);
                cTn.addAttribute("fill", "hold");
                String delay = getQuarterDelay(effect, groupId, false);
                writeStartDelay(cTn, delay);
            }
            else
            {
                String effectDuration = getEffectDuration(effect);
                cTn.addAttribute("dur", effectDuration);
                cTn.addAttribute("fill", "hold");
            }

            // Inside cBhvr, tgtEl must follow cTn and precede attrNameLst, so these calls keep
            // this order.
            writeTarget(cBhvr, effect, targetId);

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

            writeTarget(cBhvr, effect, targetId);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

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
                timeNode.addAttribute("dur", this.getEffectDuration(effect));
                timeNode.addAttribute("autoRev", "1");
                timeNode.addAttribute("fill", "hold");
                this.writeStartDelay(timeNode, "0");
            } else {
                timeNode.addAttribute("dur", this.getEffectDuration(effect));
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
                timeNode.addAttribute("dur", this.getTypeDuration(effect));
                timeNode.addAttribute("accel", "50000");
                timeNode.addAttribute("autoRev", "1");
                timeNode.addAttribute("fill", "hold");
                timeNode.addAttribute("tmFilter", "0, 0; .33333, 1; 1, 1");
                this.writeStartDelay(timeNode, "0");
            } else if (effectKind == 16) {
                timeNode.addAttribute("dur", this.getTypeDuration(effect));
                timeNode.addAttribute("autoRev", "1");
                timeNode.addAttribute("fill", "hold");
            } else if (effectKind == 25) {
                timeNode.addAttribute("dur", this.getEffectDuration(effect));
                timeNode.addAttribute("autoRev", "1");
                timeNode.addAttribute("fill", "hold");
                this.writeStartDelay(timeNode, "0");
            } else if (effectKind == 26) {
                // For kind 26, getStageDuration with true gives this step's duration and with
                // false gives its start delay. Both depend on the variant, so the variants can be
                // placed one after another.
                timeNode.addAttribute("dur", this.getStageDuration(effect, variant, true));
                timeNode.addAttribute("fill", "hold");
                this.writeStartDelay(timeNode, this.getStageDuration(effect, variant, false));
            } else {
                timeNode.addAttribute("dur", this.getEffectDuration(effect));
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
                timeNode.addAttribute("dur", this.getTypeDuration(effect));
                timeNode.addAttribute("accel", "50000");
                timeNode.addAttribute("autoRev", "1");
                timeNode.addAttribute("fill", "hold");
                timeNode.addAttribute("tmFilter", "0, 0; .33333, 1; 1, 1");
                this.writeStartDelay(timeNode, "0");
            } else {
                timeNode.addAttribute("dur", this.getEffectDuration(effect));
                if (effectKind == 24) {
                    // Kind 24 plays the colour change and then reverses it.
                    timeNode.addAttribute("autoRev", "1");
                }

                timeNode.addAttribute("fill", "hold");
            }

            // Kind 26 waits one pulse duration before its colour change starts.
            if (effectKind == 26) {
                this.writeStartDelay(timeNode, this.getTypeDuration(effect));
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
            timeNode.addAttribute("dur", this.getEffectDuration(effect));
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
                this.writeStartDelay(timeNode, this.getTypeDuration(effect));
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
                                    if (BitFlags.isSet(setting, 1)) {
                                        value.addAttribute("val", "italic");
                                    } else {
                                        value.addAttribute("val", "normal");
                                    }
                                } else if (variant == 2) {
                                    if (BitFlags.isSet(setting, 0)) {
                                        value.addAttribute("val", "bold");
                                    } else {
                                        value.addAttribute("val", "normal");
                                    }
                                } else if (variant == 3) {
                                    if (BitFlags.isSet(setting, 2)) {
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
        if (this.diagramIds != null && effect.getSequenceId() != 0) {
            diagramId = (String)this.diagramIds.get(effect.getRepeatType());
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
        } else if (effect.getEffectType() == 3 && !effect.isAutoPlay() && effect.getMediaId() != -1) {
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
                int rgb = scheme.applyColor(ObjectLayouter.getColorFromStyle(this.sheetModel, colorIndex), 0).getRGB();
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
            // getDurationBeforeEnd(effect), one millisecond before the effect ends.
            if (effectType == 15 || effectType == 17) {
                writeStartDelay(cTn, "0");
            }
            else {
                writeStartDelay(cTn, getDurationBeforeEnd(effect));
            }
            writeTarget(cBhvr, effect, paragraphId);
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
                writeStartDelay(cTn, getSplitDuration(effect, false));
            }
            else {
                cTn.addAttribute("dur", getEffectDuration(effect));
            }
            writeTarget(cBhvr, effect, paragraphId);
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
                cTn.addAttribute("dur", getEdgeDuration(effect, false));
                writeStartDelay(cTn, getEdgeDuration(effect, true));
            }
            else if (effectId == 35) {
                cTn.addAttribute("dur", getPhaseDuration(effect, true));
                // accel is in thousandths of a percent of the node. 50000 spends the first half
                // speeding up, and 100000 spreads the speeding up over the whole node.
                cTn.addAttribute("accel", "50000");
                writeStartDelay(cTn, getPhaseDuration(effect, false));
            }
            else if (effectId == 36) {
                cTn.addAttribute("dur", getSplitDuration(effect, true));
                cTn.addAttribute("accel", "100000");
                writeStartDelay(cTn, getSplitDuration(effect, false));
            }
            else if (effectId == 38) {
                cTn.addAttribute("dur", getSplitDuration(effect, true));
                cTn.addAttribute("accel", "100000");
                writeStartDelay(cTn, getSplitDuration(effect, false));
            }
            else {
                // The remaining effects use the effect's full duration. Among them only 37 adds a
                // start condition, a delay of 0.
                cTn.addAttribute("dur", getEffectDuration(effect));
                if (effectId == 37) {
                    cTn.addAttribute("accel", "50000");
                    writeStartDelay(cTn, "0");
                }
                else if (effectId == 41) {
                    // The time filter pairs elapsed time with progress. Progress stays at 0 for
                    // the first half of the duration, then rises linearly from 0 to 1 over the
                    // second half.
                    cTn.addAttribute("tmFilter", "0,0; .5, 0; 1, 1");
                }
            }
            writeTarget(cBhvr, effect, paragraphId);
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
            
            // The cTn is appended first, so it precedes whatever writeTarget and the
            // attrNameLst add to cBhvr.
            Element cTn = cBhvr.addElement(new QName("cTn", mainNamespace));
            cTn.addAttribute("id", Integer.toString(nextId++));
            
            writeDuration(cTn, effectId, effect, index);
            writeStartConditions(cTn, effectId, effect, index);
            writeTarget(cBhvr, effect, paragraphId);
            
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

	// Sets the duration and easing attributes of a behaviour for the given preset and direction.
	private void writeDuration(Element par, int presetId, AnimationEffect effect, int direction)
	{
		// Any exception is printed and swallowed, and the caller gets no signal. par may then keep
		// a dur without the accel or decel that was due after it.
		try
		{
			// A direction with no matching branch inside a listed preset gets no dur at all. Only
			// presets with no branch of their own fall through to the effect duration at the end.
			if (presetId == 30)
			{
				if (direction == 1)
				{
					par.addAttribute("dur", this.getEffectDuration(effect));
				} else if (direction == 2)
				{
					// writeStartConditions delays direction 3 of this preset by the same
					// getEdgeDuration(effect, false), so it starts when direction 2 ends.
					// Change both together.
					par.addAttribute("dur", this.getEdgeDuration(effect, false));
					// accel and decel are given in thousandths of a percent of the duration. So
					// 100000 eases over the whole run and 50000 over half of it.
					par.addAttribute("decel", "100000");
				} else if (direction == 3)
				{
					par.addAttribute("dur", this.getEdgeDuration(effect, true));
					par.addAttribute("accel", "100000");
				}
			} else if (presetId == 34)
			{
				if (direction == 1 || direction == 3)
				{
					// writeStartConditions delays directions 2 and 4 by this value, so they run
					// after 1 and 3 finish.
					par.addAttribute("dur", this.getSpanDuration(effect, false));
					par.addAttribute("decel", "50000");
				} else if (direction == 2 || direction == 4)
				{
					par.addAttribute("dur", this.getSpanDuration(effect, true));
				}
			} else if (presetId == 35)
			{
				// writeStartConditions delays this preset by getLevelDuration(direction, effect,
				// false). Only the true/false flag differs between the duration and the delay.
				par.addAttribute("dur", this.getLevelDuration(direction, effect, true));
				if (direction == 1)
				{
					// Each tmFilter pair maps elapsed time to progress, both running from 0 to 1,
					// so the list starts at 0,0 and ends at 1,1. For example, 0.43,0.73 means 73%
					// progress at 43% of the time.
					par.addAttribute("tmFilter", "0,0; 0.14,0.31; 0.43,0.73; 0.71,0.91; 1.0,1.0");
				} else if (direction == 3)
				{
					par.addAttribute("tmFilter", "0.0,0.0;0.25,0.07;0.50,0.2;0.75,0.467;1.0,1.0");
				} else if (direction == 4 || direction == 5 || direction == 6)
				{
					par.addAttribute("tmFilter", "0, 0; 0.125,0.2665; 0.25,0.4; 0.375,0.465; " + "0.5,0.5;  0.625,0.535; 0.75,0.6; 0.875,0.7335; 1,1");
				} else if (direction == 7)
				{
					par.addAttribute("accel", "50000");
				}
			} else if (presetId == 36)
			{
				if (direction == 1 || direction == 3)
				{
					// writeStartConditions delays directions 2 and 4 by getSplitDuration(effect,
					// false), so they start when this one ends.
					par.addAttribute("dur", this.getSplitDuration(effect, false));
					par.addAttribute("decel", "100000");
				} else if (direction == 2 || direction == 4)
				{
					par.addAttribute("dur", this.getSplitDuration(effect, true));
				}
			} else if (presetId == 37)
			{
				if (direction == 4)
				{
					par.addAttribute("dur", this.getEffectDuration(effect));
				} else
				{
					// Every direction except 4 lasts getPresetDuration, and writeStartConditions
					// delays directions 2, 3, 6 and 7 by that same value.
					par.addAttribute("dur", this.getPresetDuration(effect));
					if (direction == 2 || direction == 6)
					{
						par.addAttribute("decel", "50000");
					} else
					{
						par.addAttribute("accel", "50000");
					}
				}
			} else if (presetId == 38)
			{
				if (direction == 1 || direction == 4 || direction == 5)
				{
					par.addAttribute("dur", this.getSplitDuration(effect, true));
					par.addAttribute("accel", "100000");
				} else
				{
					// writeStartConditions delays directions 1, 4 and 5 by this
					// getSplitDuration(effect, false).
					par.addAttribute("dur", this.getSplitDuration(effect, false));
					par.addAttribute("decel", "100000");
				}
			} else if (presetId == 39)
			{
				if (direction == 1)
				{
					par.addAttribute("dur", this.getEffectDuration(effect));
				} else if (direction == 2)
				{
					par.addAttribute("dur", this.getSplitDuration(effect, false));
					par.addAttribute("accel", "50000");
				}
			} else if (presetId == 43)
			{
				if (direction == 1)
				{
					par.addAttribute("dur", this.getPresetDuration(effect));
					par.addAttribute("autoRev", "1");
				} else if (direction == 2)
				{
					par.addAttribute("dur", this.getPresetDuration(effect));
					par.addAttribute("decel", "50000");
					par.addAttribute("autoRev", "1");
				} else
				{
					par.addAttribute("dur", this.getEffectDuration(effect));
				}
			} else
			{
				par.addAttribute("dur", this.getEffectDuration(effect));
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Adds the start condition (delay) of a behaviour for the given preset and direction.
	private void writeStartConditions(Element par, int presetId, AnimationEffect effect, int direction)
	{
		// Presets and directions not matched here get no start condition.
		try
		{
			if (presetId == 30 && direction == 3)
			{
				this.writeStartDelay(par, this.getEdgeDuration(effect, false));
			} else if (presetId == 34)
			{
				if (direction == 1 || direction == 3)
				{
					this.writeStartDelay(par, "0");
				} else if (direction == 2 || direction == 4)
				{
					this.writeStartDelay(par, this.getSpanDuration(effect, false));
				}
			} else if (presetId == 35)
			{
				this.writeStartDelay(par, this.getLevelDuration(direction, effect, false));
			} else if (presetId == 36 && (direction == 2 || direction == 4))
			{
				this.writeStartDelay(par, this.getSplitDuration(effect, false));
			} else if (presetId == 37 && direction != 4)
			{
				// Every direction but 4 gets a cond. Directions 2, 3, 6 and 7 wait one spin
				// duration, and the rest start at 0.
				Element stcond = par.addElement(new QName("stCondLst", mainNamespace)).addElement(new QName("cond", mainNamespace));
				if (direction == 2 || direction == 3 || direction == 6 || direction == 7)
				{
					stcond.addAttribute("delay", this.getPresetDuration(effect));
				} else
				{
					stcond.addAttribute("delay", "0");
				}
			} else if (presetId == 38)
			{
				if (direction == 1 || direction == 4 || direction == 5)
				{
					this.writeStartDelay(par, this.getSplitDuration(effect, false));
				}
			} else if (presetId == 39 || presetId == 42 || presetId == 43)
			{
				this.writeStartDelay(par, "0");
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Writes the name of the property animated by a behaviour for the given preset and direction.
	private void writeTargetProperty(Element anim, int presetId, AnimationEffect effect, int direction)
	{
		try
		{
			// A case that matches no direction adds no text, leaving anim empty. Exceptions are
			// printed and swallowed.
			switch (presetId)
			{
			case 2:
			case 4:
				if (direction == 1)
				{
					anim.addText("ppt_x");
				} else if (direction == 2)
				{
					anim.addText("ppt_y");
				}
				break;
			case 11:
				anim.addText("style.visibility");
				break;
			case 20:
			case 21:
			case 22:
				if (direction == 1)
				{
					anim.addText("ppt_w");
				} else if (direction == 2)
				{
					anim.addText("ppt_h");
				}
				break;
			// The braces scope leveln to this case, so case 49 can declare its own.
			case 23:
			{
				int leveln = effect.getLevel9();
				// For directions 1 and 2, getLevel9() chooses a size property (0) or a position
				// property (1 to 4). Any other value adds no text.
				if (direction == 1)
				{
					if (leveln == 0)
					{
						anim.addText("ppt_w");
					} else if (leveln == 1 || leveln == 2 || leveln == 3 || leveln == 4)
					{
						anim.addText("ppt_x");
					}
				} else if (direction == 2)
				{
					if (leveln == 0)
					{
						anim.addText("ppt_h");
					} else if (leveln == 1 || leveln == 2 || leveln == 3 || leveln == 4)
					{
						anim.addText("ppt_y");
					}
				} else if (direction == 3)
				{
					anim.addText("ppt_w");
				} else if (direction == 4)
				{
					anim.addText("ppt_h");
				}
				break;
			}
			case 24:
			case 25:
				if (direction == 1)
				{
					anim.addText("ppt_w");
				} else if (direction == 2)
				{
					anim.addText("ppt_h");
				} else if (direction == 3)
				{
					anim.addText("style.rotation");
				}
				break;
			case 26:
			case 27:
				if (direction == 1)
				{
					anim.addText("ppt_x");
				} else if (direction == 2)
				{
					anim.addText("ppt_y");
				}
				break;
			case 28:
				if (direction == 1)
				{
					anim.addText("ppt_w");
				} else if (direction == 2)
				{
					anim.addText("ppt_h");
				}
				break;
			case 29:
				if (direction == 1)
				{
					anim.addText("ppt_w");
				} else if (direction == 2)
				{
					anim.addText("ppt_h");
				} else if (direction == 3)
				{
					if (effect.getLevel9() == 1)
					{
						anim.addText("ppt_x");
					} else
					{
						anim.addText("ppt_y");
					}
				} else if (direction == 4)
				{
					anim.addText("ppt_y");
				}
				break;
			case 30:
			case 31:
				if (direction == 1)
				{
					anim.addText("ppt_x");
				} else
				{
					anim.addText("ppt_y");
				}
				break;
			case 32:
				if (direction == 1)
				{
					anim.addText("style.color");
				} else if (direction == 2)
				{
					anim.addText("fillcolor");
				}
				break;
			case 33:
				if (direction == 1)
				{
					anim.addText("ppt_x");
				} else
				{
					anim.addText("ppt_y");
				}
				break;
			case 34:
				if (direction == 1 || direction == 2)
				{
					anim.addText("ppt_x");
				} else
				{
					anim.addText("ppt_y");
				}
				break;
			case 35:
				if (direction == 1 || direction == 2)
				{
					anim.addText("ppt_x");
				} else
				{
					anim.addText("ppt_y");
				}
				break;
			case 36:
				if (direction == 1 || direction == 2)
				{
					anim.addText("ppt_x");
				} else
				{
					anim.addText("ppt_y");
				}
				break;
			case 37:
				if (direction == 1 || direction == 2)
				{
					anim.addText("ppt_y");
				} else if (direction == 3)
				{
					anim.addText("ppt_x");
				} else if (direction == 4)
				{
					anim.addText("ppt_h");
				} else if (direction == 5 || direction == 6)
				{
					anim.addText("ppt_w");
				} else if (direction == 7)
				{
					anim.addText("style.rotation");
				}
				break;
			case 38:
				if (direction == 1)
				{
					anim.addText("style.rotation");
				} else if (direction == 2 || direction == 4)
				{
					anim.addText("ppt_x");
				} else if (direction == 3 || direction == 5)
				{
					anim.addText("ppt_y");
				}
				break;
			case 39:
				if (direction == 1)
				{
					anim.addText("ppt_x");
				} else if (direction == 2 || direction == 4)
				{
					anim.addText("xshear");
				}
				break;
			case 40:
				if (direction == 1)
				{
					anim.addText("ppt_w");
				} else if (direction == 2)
				{
					anim.addText("ppt_h");
				} else if (direction == 3)
				{
					anim.addText("ppt_x");
				} else if (direction == 4)
				{
					anim.addText("ppt_y");
				}
				break;
			case 41:
				if (direction == 1)
				{
					anim.addText("ppt_x");
				} else if (direction == 2)
				{
					anim.addText("ppt_y");
				} else if (direction == 3)
				{
					anim.addText("ppt_h");
				} else if (direction == 4)
				{
					anim.addText("ppt_w");
				}
				break;
			case 42:
				if (direction == 1)
				{
					anim.addText("style.rotation");
				} else if (direction == 2)
				{
					anim.addText("ppt_y");
				}
				break;
			case 43:
				if (direction == 1)
				{
					anim.addText("ppt_w");
				} else if (direction == 2)
				{
					anim.addText("ppt_x");
				} else if (direction == 3)
				{
					anim.addText("ppt_y");
				} else if (direction == 4)
				{
					anim.addText("r");
				}
				break;
			case 44:
				if (direction == 1)
				{
					anim.addText("ppt_w");
				} else if (direction == 2)
				{
					anim.addText("ppt_h");
				} else if (direction == 3)
				{
					anim.addText("ppt_x");
				} else if (direction == 4)
				{
					anim.addText("ppt_y");
				}
				break;
			case 45:
				if (direction == 1)
				{
					anim.addText("style.rotation");
				} else if (direction == 2)
				{
					anim.addText("ppt_x");
				} else if (direction == 3)
				{
					anim.addText("ppt_y");
				}
				break;
			case 46:
				if (direction == 1)
				{
					anim.addText("style.rotation");
				} else if (direction == 2)
				{
					anim.addText("ppt_h");
				} else if (direction == 3)
				{
					anim.addText("ppt_w");
				}
				break;
			case 47:
				if (direction == 1)
				{
					anim.addText("ppt_h");
				} else if (direction == 2)
				{
					anim.addText("ppt_w");
				} else if (direction == 3)
				{
					anim.addText("ppt_x");
				} else if (direction == 4)
				{
					anim.addText("ppt_y");
				}
				break;
			case 49:
			{
				int leveln = effect.getLevel9();
				// getLevel9() of 0 or 1 swaps which of width and height directions 1 and 2
				// animate. Other values add no text.
				if (leveln == 0)
				{
					if (direction == 1)
					{
						anim.addText("ppt_h");
					} else if (direction == 2)
					{
						anim.addText("ppt_w");
					}
				} else if (leveln == 1)
				{
					if (direction == 1)
					{
						anim.addText("ppt_w");
					} else if (direction == 2)
					{
						anim.addText("ppt_h");
					}
				}
				break;
			}
			case 50:
				if (direction == 1)
				{
					anim.addText("ppt_w");
				} else if (direction == 2)
				{
					anim.addText("ppt_h");
				} else if (direction == 3)
				{
					anim.addText("ppt_x");
				} else if (direction == 4)
				{
					anim.addText("ppt_y");
				}
				break;
			case 51:
				if (direction == 1)
				{
					anim.addText("ppt_x");
				} else if (direction == 2)
				{
					anim.addText("ppt_y");
				}
				break;
			default:
				break;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

    // 按效果类型和属性序号写入动画属性的 val 元素
    private void writeAnimValue(Element animElement, int effectType, AnimationEffect animationEffect, int attrId) {
        try {
            Element valElement = animElement.addElement(new QName("val", mainNamespace));
            // Only cases 2, 4 and 23 use this value. If animationEffect is null, the call throws
            // here, after the empty val is already attached, and the catch above swallows it.
            int level = animationEffect.getLevel9();

            Element tempElement;
            switch (effectType) {
                case 2:
                case 4:
                    // strVal 元素总是先创建，只有级别在 0..7 之间时才写入取值
                    tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                    // Any attrId other than 1 or 2 leaves this strVal in place with no val
                    // attribute.
                    if (attrId == 1) {
                        if (level >= 0 && level <= 7) {
                            tempElement.addAttribute("val", "ppt_x");
                        }
                    } else if (attrId == 2) {
                        if (level >= 0 && level <= 7) {
                            tempElement.addAttribute("val", "ppt_y");
                        }
                    }
                    break;
                case 11:
                    // Type 11 ignores both attrId and level; every call writes "hidden".
                    tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                    tempElement.addAttribute("val", "hidden");
                    break;
                case 20:
                    if (attrId == 2) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_h");
                    }
                    break;
                case 21:
                case 22:
                    if (attrId == 1) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_w");

                    } else if (attrId == 2) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_h");
                    }

                    break;
                case 23:
                    // For attrId 1 and 2 the level chooses ppt_w/ppt_h at level 0 and ppt_x/ppt_y
                    // at levels 1 to 4. Any other level leaves val empty. attrId 3 and 4 ignore
                    // the level.
                    if (attrId == 1) {
                        if (level == 0) {
                            tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                            tempElement.addAttribute("val", "ppt_w");
                        } else if (level == 1 || level == 2 || level == 3 || level == 4) {
                            tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                            tempElement.addAttribute("val", "ppt_x");
                        }
                    } else if (attrId == 2) {
                        if (level == 0) {
                            tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                            tempElement.addAttribute("val", "ppt_h");
                        } else if (level == 1 || level == 2 || level == 3 || level == 4) {
                            tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                            tempElement.addAttribute("val", "ppt_y");
                        }
                    } else if (attrId == 3) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_w");
                    } else if (attrId == 4) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_h");
                    }
                    break;
                case 24:
                case 25:
                    if (attrId == 1) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_w");
                    } else if (attrId == 2) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_h");
                    } else if (attrId == 3) {
                        // fltVal with "0" is the only non-string value in this method. It is
                        // written for types 24/25 attrId 3, 37 attrId 7, and 38, 42, 45 and 46
                        // attrId 1.
                        tempElement = valElement.addElement(new QName("fltVal", mainNamespace));

                        tempElement.addAttribute("val", "0");
                    }
                    break;
                case 26:
                case 27:
                    if (attrId == 1) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_x");

                    } else if (attrId == 2) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_y");
                    }
                    break;
                case 28:
                    if (attrId == 1) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_w");
                    } else if (attrId == 2) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_h");
                    }
                    break;
                case 29:
                    if (attrId == 1) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_w");
                    } else if (attrId == 2) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_h");
                    } else if (attrId == 3) {
                        // This reads the level again instead of using the local copy. Only level 1
                        // gives ppt_x; every other level, negatives included, gives ppt_y.
                        if (animationEffect.getLevel9() == 1) {
                            tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                            tempElement.addAttribute("val", "ppt_x");
                        } else {
                            tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                            tempElement.addAttribute("val", "ppt_y");
                        }
                    } else if (attrId == 4) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_y");
                    }
                    break;
                case 30:
                case 31:
                    // Every attrId other than 1, including 0 and negatives, takes this else, so
                    // types 30 and 31 always write a value.
                    if (attrId == 1) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_x");

                    } else {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_y");
                    }

                    break;
                case 32:
                    // Type 32 ignores attrId. The colour child is qualified by drawingNamespace
                    // but sits inside a clrVal qualified by mainNamespace, and its value is always
                    // "000000".
                    tempElement = valElement.addElement(new QName("clrVal", mainNamespace));

                    Element srgbElement = tempElement.addElement(new QName("srgbClr", drawingNamespace));
                    srgbElement.addAttribute("val", "000000");
                    break;
                case 33:
                    // As with 30 and 31, every attrId other than 1 becomes ppt_y, so type 33
                    // always writes a value.
                    if (attrId == 1) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_x");

                    } else {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_y");
                    }

                    break;
                case 34:
                    // Only attrId 2 and 4 produce output; attrId 1 and 3 leave val empty.
                    if (attrId == 2) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_x");
                    } else if (attrId == 4) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_y");
                    }
                    break;
                case 35:
                    // attrId 3 to 6 match no branch and leave val empty.
                    if (attrId == 1 || attrId == 2) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_x");
                    } else if (attrId == 7) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_y");
                    }
                    break;
                case 37:
                    // attrId values above 7 leave val empty.
                    if (attrId == 1 || attrId == 2) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_y");
                    } else if (attrId == 3) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_x");
                    } else if (attrId == 4) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_h");
                    } else if (attrId == 5 || attrId == 6) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_w");
                    } else if (attrId == 7) {
                        tempElement = valElement.addElement(new QName("fltVal", mainNamespace));
                        tempElement.addAttribute("val", "0");
                    }
                    break;
                case 38:
                    if (attrId == 1) {
                        tempElement = valElement.addElement(new QName("fltVal", mainNamespace));
                        tempElement.addAttribute("val", "0");
                    } else if (attrId == 2 || attrId == 4) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_x");
                    } else if (attrId == 3 || attrId == 5) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_y");
                    }
                    break;
                case 40:
                    if (attrId == 1) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_w");
                    } else if (attrId == 2) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_h");
                    } else if (attrId == 3) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_x");
                    } else if (attrId == 4) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_y");
                    }
                    break;
                case 41:
                    if (attrId == 1) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_x");
                    } else if (attrId == 2) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_y");
                    } else if (attrId == 3) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_h");
                    } else if (attrId == 4) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_w");
                    }
                    break;
                case 42:
                    if (attrId == 1) {
                        tempElement = valElement.addElement(new QName("fltVal", mainNamespace));
                        tempElement.addAttribute("val", "0");
                    } else if (attrId == 2) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_y");
                    }
                    break;
                case 44:
                    if (attrId == 1) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_w");
                    } else if (attrId == 2) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_h");
                    }
                    break;
                case 45:
                    if (attrId == 1) {
                        tempElement = valElement.addElement(new QName("fltVal", mainNamespace));
                        tempElement.addAttribute("val", "0");
                    } else if (attrId == 2) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_x");
                    } else if (attrId == 3) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_y");
                    }
                    break;
                case 46:
                    if (attrId == 1) {
                        tempElement = valElement.addElement(new QName("fltVal", mainNamespace));
                        tempElement.addAttribute("val", "0");
                    } else if (attrId == 2) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_h");
                    } else if (attrId == 3) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_w");
                    }
                    break;
                case 47:
                    if (attrId == 1) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_h");
                    } else if (attrId == 2) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_w");
                    } else if (attrId == 3) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_x");
                    } else if (attrId == 4) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_y");
                    }
                    break;
                // The braces keep currentLevel local to this case. Type 49 ignores attrId. Only
                // levels 0 and 1 write a value; any other level leaves val empty.
                case 49: {
                    int currentLevel = animationEffect.getLevel9();
                    if (currentLevel == 0) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_h");
                    } else if (currentLevel == 1) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_w");
                    }

                    break;
                }
                case 50:
                    if (attrId == 1) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_w");
                    } else if (attrId == 2) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_h");
                    } else if (attrId == 3) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_x");
                    } else if (attrId == 4) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_y");
                    }
                    break;
                case 51:
                    if (attrId == 1) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        tempElement.addAttribute("val", "ppt_x");
                    } else if (attrId == 2) {
                        tempElement = valElement.addElement(new QName("strVal", mainNamespace));
                        // "ppt_y-1" is written as a single literal string; nothing is computed
                        // here.
                        tempElement.addAttribute("val", "ppt_y-1");
                    }
                    break;
                // Effect types without a case, such as 1 or 36, end here with the empty val still
                // attached.
                default:
                    break;
            }
        } catch (Exception e) {
            // Any exception is printed and swallowed, so the caller never sees a failure. Elements
            // added before the throw stay in the tree.
            e.printStackTrace();
        }
    }

    private void writeValue(Element ele_val, int propType, AnimationEffect ae, int idx) {
        // Any exception is printed and swallowed, so the caller gets no signal. A p:val added
        // before the failure stays in the tree, possibly empty.
        try {
            /*
             <p:val>
              <p:strVal val='1+ppt_h/2'/>
             </p:val>
             */
            Element ele_valT = ele_val.addElement(new QName("val", pNamespace));	// p:val
            // This is read once for all cases. Only the 2/4, 23 and 29 branches test it, and case
            // 49 reads the same getter again.
            int direction = ae.getLevel9();
            
            switch (propType) {
            case 2:
            case 4: {
                // the strVal element is written even when no direction matches
                Element ele_str = ele_valT.addElement(new QName("strVal", pNamespace));
                // idx 1 writes the x expression and idx 2 the y expression. Directions 0 to 7 each
                // have an x and a y entry; any other direction leaves strVal without a val
                // attribute. Example: with ppt_h = .2, 1+ppt_h/2 gives 1.1.
                if (idx == 1) {
                    if (direction == 0 || direction == 3) {
                        ele_str.addAttribute("val", "ppt_x");
                    }
                    else if (direction == 1 || direction == 4 || direction == 6) {
                        ele_str.addAttribute("val", "0-ppt_w/2");
                    }
                    else if (direction == 2 || direction == 5 || direction == 7) {
                        ele_str.addAttribute("val", "1+ppt_w/2");
                    }
                } else if (idx == 2) {
                    if (direction == 0 || direction == 4 || direction == 5) {
                        ele_str.addAttribute("val", "1+ppt_h/2");
                    }
                    else if (direction == 1 || direction == 2) {
                        ele_str.addAttribute("val", "ppt_y");
                    }
                    else if (direction == 3 || direction == 6 || direction == 7) {
                        ele_str.addAttribute("val", "0-ppt_h/2");
                    }
                }
                break;
            }
            // idx is ignored here, as in cases 21 and 44, so every call writes the same value.
            case 11: //"visibility"
                ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "visible");
                break;
            case 20:
                if (idx == 2) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_h");
                }
                break;
            case 21:
                ele_valT.addElement(new QName("fltVal", pNamespace)).addAttribute("val", "0");
                break;
            case 22:
                if (idx == 1) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_w*0.70");
                }
                else if (idx == 2) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_h");
                }
                break;
            case 23:
                // Direction 0 has no entry for idx 3 or 4, and directions above 4 have none at
                // all, so those calls leave p:val empty.
                if (idx == 1) {
                    if (direction == 0) {
                        ele_valT.addElement(new QName("fltVal", pNamespace)).addAttribute("val", "0");
                    }
                    else if (direction == 1 || direction == 4) {
                        ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_x");
                    }
                    else if (direction == 2) {
                        ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_x-ppt_w/2");
                    }
                    else if (direction == 3) {
                        ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_x+ppt_w/2");
                    }
                }
                else if (idx == 2) {
                    if (direction == 0) {
                        ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_h");
                    }
                    else if (direction == 1) {
                        ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_y+ppt_h/2");
                    }
                    else if (direction == 2 || direction == 3) {
                        ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_y");
                    }
                    else if (direction == 4) {
                        ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_y-ppt_h/2");
                    }
                }
                else if (idx == 3) {
                    if (direction == 1 || direction == 4) {
                        ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_w");
                    }
                    else if (direction == 2 || direction == 3) {
                        ele_valT.addElement(new QName("fltVal", pNamespace)).addAttribute("val", "0");
                    }
                }
                else if (idx == 4) {
                    if (direction == 1 || direction == 4) {
                        ele_valT.addElement(new QName("fltVal", pNamespace)).addAttribute("val", "0");
                    }
                    else if (direction == 2 || direction == 3) {
                        ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_h");
                    }
                }
                break;
            case 24:
                if (idx == 1 || idx == 2) {
                    ele_valT.addElement(new QName("fltVal", pNamespace)).addAttribute("val", "0");
                }
                else if (idx == 3) {
                    ele_valT.addElement(new QName("fltVal", pNamespace)).addAttribute("val", "90");
                }
                break;
            case 25:
                if (idx == 1 || idx == 2) {
                    ele_valT.addElement(new QName("fltVal", pNamespace)).addAttribute("val", "0");
                }
                else if (idx == 3) {
                    ele_valT.addElement(new QName("fltVal", pNamespace)).addAttribute("val", "360");
                }
                break;
            case 26:
                if (idx == 1) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_x-.2");
                }
                else if (idx == 2) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_y");
                }
                break;
            case 27:
                if (idx == 1) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_x");
                }
                else if (idx == 2) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_y-.1");
                }
                break;
            case 28:
                if (idx == 1) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_w+.3");
                }
                else if (idx == 2) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_h");
                }
                break;
            // Directions 0 and 1 write 0 for both idx 1 and 2. Directions above 5 write nothing,
            // leaving p:val empty.
            case 29:
                if (idx == 1) {
                    if (direction == 0 || direction == 1) {
                        ele_valT.addElement(new QName("fltVal", pNamespace)).addAttribute("val", "0");
                    }
                    else if (direction == 2) {
                        ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "2/3*ppt_w");
                    }
                    else if (direction == 3) {
                        ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "4*ppt_w");
                    }
                    else if (direction == 4) {
                        // The factor clamps ppt_w*ppt_h to the range .3 to 1 before scaling, so
                        // the width multiplier runs from 8 down to 2. Example: a product of .3
                        // gives (1.8-7.4)/-.7 = 8, and a product of 1 or more gives (6-7.4)/-.7 =
                        // 2.
                        ele_valT.addElement(new QName("strVal", pNamespace))
                                .addAttribute("val", "(6*min(max(ppt_w*ppt_h,.3),1)-7.4)/-.7*ppt_w");
                    }
                    else if (direction == 5) {
                        ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "4/3*ppt_w");
                    }
                }
                else if (idx == 2) {
                    if (direction == 0 || direction == 1) {
                        ele_valT.addElement(new QName("fltVal", pNamespace)).addAttribute("val", "0");
                    }
                    else if (direction == 2) {
                        ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "2/3*ppt_h");
                    }
                    else if (direction == 3) {
                        ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "4*ppt_h");
                    }
                    else if (direction == 4) {
                        // This uses the same clamped factor as the idx 1 branch, applied to
                        // height. A small shape gets up to 8*ppt_h and a large one 2*ppt_h.
                        ele_valT.addElement(new QName("strVal", pNamespace))
                                .addAttribute("val", "(6*min(max(ppt_w*ppt_h,.3),1)-7.4)/-.7*ppt_h");
                    }
                    else if (direction == 5) {
                        ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "4/3*ppt_h");
                    }
                }
                else if (idx == 3) {
                    if (direction == 1) {
                        ele_valT.addElement(new QName("fltVal", pNamespace)).addAttribute("val", "0.5");
                    }
                    else if (direction == 4) {
                        // This reuses the clamped factor from the idx 1 and 2 branches, so the
                        // three strings must change together.
                        ele_valT.addElement(new QName("strVal", pNamespace))
                                .addAttribute("val", "1+(6*min(max(ppt_w*ppt_h,.3),1)-7.4)/-.7*ppt_h/2");
                    }
                }
                else if (idx == 4 && direction == 1) {
                    ele_valT.addElement(new QName("fltVal", pNamespace)).addAttribute("val", "0.5");
                }
                break;
            case 30:
                if (idx == 1) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_x");
                }
                else if (idx == 2) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_y-.03");
                }
                else if (idx == 3) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_y+1");
                }
                break;
            case 31:
                if (idx == 1) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_x");
                }
                else if (idx == 2) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_y+.1");
                }
                break;
            case 32: {
                Element ele_clr = ele_valT.addElement(new QName("clrVal", pNamespace));
                // Only this branch uses aNamespace. The colour element sits in that namespace
                // while its clrVal parent stays in pNamespace.
                Element ele_clrs = ele_clr.addElement(new QName("srgbClr", aNamespace));
                ele_clrs.addAttribute("val", "000000");
                break;
            }
            // The else covers every idx other than 1, including 0 and out-of-range values.
            case 33:
                if (idx == 1) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_x-.1");
                } else {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_y");
                }
                break;
            // Only idx 2 and 4 write anything; idx 1 and 3 leave p:val empty.
            case 34:
                if (idx == 2) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_x");
                }
                else if (idx == 4) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_y");
                }
                break;
            case 35:
                if (idx == 1) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "#ppt_x+0.25");
                }
                else if (idx == 2) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_x");
                }
                else if (idx == 7) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_y+ppt_h");
                }
                break;
            case 37:
                if (idx == 1) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_y+.1");
                }
                else if (idx == 2) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_y-.1");
                }
                else if (idx == 3) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_x+.4");
                }
                else if (idx == 4) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_h");
                }
                else if (idx == 5) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_w*.05");
                }
                else if (idx == 6) {
                    // ppt_w/.05 equals ppt_w*20, the inverse of the .05 factor at idx 5. Example:
                    // ppt_w = .1 gives 2.
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_w/.05");
                }
                else if (idx == 7) {
                    ele_valT.addElement(new QName("fltVal", pNamespace)).addAttribute("val", "-90");
                }
                break;
            case 38:
                if (idx == 1) {
                    ele_valT.addElement(new QName("fltVal", pNamespace)).addAttribute("val", "-90");
                }
                else if (idx == 2) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_x-0.05");
                }
                else if (idx == 3) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_y+0.1");
                }
                else if (idx == 4) {
                    // The sum is kept as two terms, totalling .45, alongside 0.4+0.1 at idx 5.
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_x+0.4+0.05");
                }
                else if (idx == 5) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_y-0.4-0.1");
                }
                break;
            case 40:
                if (idx == 1) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_w*0.05");
                }
                else if (idx == 2) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_h");
                }
                else if (idx == 3) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_x-.2");
                }
                else if (idx == 4) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_y");
                }
                break;
            case 41:
                if (idx == 1) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_x");
                }
                else if (idx == 2) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_y");
                }
                else if (idx == 3) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_h/10");
                }
                else if (idx == 4) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_w/10");
                }
                break;
            case 42:
                if (idx == 1) {
                    ele_valT.addElement(new QName("fltVal", pNamespace)).addAttribute("val", "45");
                }
                else if (idx == 2) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_y+1");
                }
                break;
            case 44:
                ele_valT.addElement(new QName("fltVal", pNamespace)).addAttribute("val", "0");
                break;
            case 45:
                if (idx == 1) {
                    ele_valT.addElement(new QName("fltVal", pNamespace)).addAttribute("val", "90");
                }
                else if (idx == 2) {
                    ele_valT.addElement(new QName("fltVal", pNamespace)).addAttribute("val", "-1");
                }
                else if (idx == 3) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_y");
                }
                break;
            // As in case 33, any idx other than 1 falls to the else and writes 0.
            case 46:
                if (idx == 1) {
                    ele_valT.addElement(new QName("fltVal", pNamespace)).addAttribute("val", "720");
                }
                else {
                    ele_valT.addElement(new QName("fltVal", pNamespace)).addAttribute("val", "0");
                }
                break;
            case 47:
                if (idx == 1) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_h/20");
                }
                else if (idx == 2) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_w+.3");
                }
                else if (idx == 3) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_x-.3");
                }
                else if (idx == 4) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_y");
                }
                break;
            case 49: {
                // level comes from the same getter as direction, so this branches on the same
                // value. idx is not consulted, so every idx writes the same string.
                int level = ae.getLevel9();
                if (level == 0) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_h");
                }
                else if (level == 1) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_w");
                }
                break;
            }
            case 50:
                if (idx == 1) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_w*2.5");
                }
                else if (idx == 2) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_h*0.01");
                }
                else if (idx == 3) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_x");
                }
                else if (idx == 4) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_h+1");
                }
                break;
            case 51:
                if (idx == 1) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_x");
                }
                else if (idx == 2) {
                    ele_valT.addElement(new QName("strVal", pNamespace)).addAttribute("val", "ppt_y+1");
                }
                break;
            // Types without a case, such as 36, 39, 43 and 48, land here and leave p:val empty.
            default:
                break;
            }
        }
        catch(Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Adds intermediate keyframes to ele_par for a few property types, keyed by propType and idx
     * like writeValue.
     */
    private void writeTiming(Element ele_par, int propType, int idx) {
        try {
            // Only propTypes 41, 45 and 47 get extra keyframes. Any other propType, or an idx with
            // no branch, leaves ele_par untouched.
            if (propType == 41) {
                if (idx == 1) {
                    // idx 2 gets no keyframe. The idx 3 and 4 keyframes add .01 to ppt_h and
                    // ppt_w.
                    addStringKeyTime(ele_par, "50000", "ppt_x+.1");
                }
                else if (idx == 3) {
                    addStringKeyTime(ele_par, "50000", "ppt_h+.01");
                }
                else if (idx == 4) {
                    addStringKeyTime(ele_par, "50000", "ppt_w+.01");
                }
            }
            else if (propType == 45) {
                if (idx == 1) {
                    // Two identical keyframes are added in a row. The loop count sets how many, so
                    // changing it changes the length of the keyframe list.
                    for (int k = 0; k < 2; k++) {
                        addFloatKeyTime(ele_par,"20000", "90");
                    }
                    // No further keyframe is added for idx 1.
                    return;
                }
                else if (idx == 2) {
                    addFloatKeyTime(ele_par, "50000", "0.95");
                }
            }
            else if (propType == 47) {
                // idx 1 and 2 repeat the strings writeValue gives case 47. idx 3 writes ppt_x
                // where writeValue writes ppt_x-.3, and idx 4 gets no keyframe.
                if (idx == 1) {
                    addStringKeyTime(ele_par, "50000", "ppt_h/20");
                }
                else if (idx == 2) {
                    addStringKeyTime(ele_par, "50000", "ppt_w+.3");
                }
                else if (idx == 3) {
                    addStringKeyTime(ele_par, "50000", "ppt_x");
                }
            }
        }
        catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    // 按预设编号和子类型写入关键帧公式
    private void addGuideFormulas(Element parent, int presetId, int subtype) {
        if (presetId == 34 || presetId == 20) {
            if (presetId == 34) {
                if (subtype == 1) {
                    // Horizontal arch. The offset rises to 0.155 at 50000 and then mirrors back,
                    // so the value ends at ppt_x, where it started.
                    addStringKeyTime(parent, "0", "ppt_x");
                    addStringKeyTime(parent, "5000", "ppt_x+0.0242");
                    addStringKeyTime(parent, "10000", "ppt_x+0.0479");
                    addStringKeyTime(parent, "15000", "ppt_x+0.0704");
                    addStringKeyTime(parent, "20000", "ppt_x+0.0911");
                    addStringKeyTime(parent, "25000", "ppt_x+0.1096");
                    addStringKeyTime(parent, "30000", "ppt_x+0.1254");
                    addStringKeyTime(parent, "35000", "ppt_x+0.1381");
                    addStringKeyTime(parent, "40000", "ppt_x+0.1474");
                    addStringKeyTime(parent, "45000", "ppt_x+0.1531");
                    addStringKeyTime(parent, "50000", "ppt_x+0.155");
                    addStringKeyTime(parent, "55000", "ppt_x+0.1531");
                    addStringKeyTime(parent, "60000", "ppt_x+0.1474");
                    addStringKeyTime(parent, "65000", "ppt_x+0.1381");
                    addStringKeyTime(parent, "70000", "ppt_x+0.1254");
                    addStringKeyTime(parent, "75000", "ppt_x+0.1096");
                    addStringKeyTime(parent, "80000", "ppt_x+0.0911");
                    addStringKeyTime(parent, "85000", "ppt_x+0.0704");
                    addStringKeyTime(parent, "90000", "ppt_x+0.0479");
                    addStringKeyTime(parent, "95000", "ppt_x+0.0242");
                    addStringKeyTime(parent, "100000", "ppt_x");
                } else if (subtype == 3) {
                    // This offset does not return. It grows to 0.31 at 100000, leaving ppt_y 0.31
                    // above its start value.
                    addStringKeyTime(parent, "0", "ppt_y");
                    addStringKeyTime(parent, "5000", "ppt_y+0.0019");
                    addStringKeyTime(parent, "10000", "ppt_y+0.0076");
                    addStringKeyTime(parent, "15000", "ppt_y+0.0169");
                    addStringKeyTime(parent, "20000", "ppt_y+0.0296");
                    addStringKeyTime(parent, "25000", "ppt_y+0.0454");
                    addStringKeyTime(parent, "30000", "ppt_y+0.0639");
                    addStringKeyTime(parent, "35000", "ppt_y+0.0846");
                    addStringKeyTime(parent, "40000", "ppt_y+0.1071");
                    addStringKeyTime(parent, "45000", "ppt_y+0.1307");
                    addStringKeyTime(parent, "50000", "ppt_y+0.155");
                    addStringKeyTime(parent, "55000", "ppt_y+0.1792");
                    addStringKeyTime(parent, "60000", "ppt_y+0.2029");
                    addStringKeyTime(parent, "65000", "ppt_y+0.2253");
                    addStringKeyTime(parent, "70000", "ppt_y+0.2461");
                    addStringKeyTime(parent, "75000", "ppt_y+0.2646");
                    addStringKeyTime(parent, "80000", "ppt_y+0.2804");
                    addStringKeyTime(parent, "85000", "ppt_y+0.2931");
                    addStringKeyTime(parent, "90000", "ppt_y+0.3024");
                    addStringKeyTime(parent, "95000", "ppt_y+0.308");
                    addStringKeyTime(parent, "100000", "ppt_y+0.31");
                }
            } else if (presetId == 20) {
                // Width follows a cosine sampled every 22.5 degrees (0.92, 0.71 and 0.38 are cos
                // 22.5, 45 and 67.5). It reaches 0 at 20000 and -ppt_w at 40000, and ends at 0 at
                // 100000, a cycle and a quarter after the start.
                addStringKeyTime(parent, "0", "ppt_w");
                addStringKeyTime(parent, "5000", "0.92*ppt_w");
                addStringKeyTime(parent, "10000", "0.71*ppt_w");
                addStringKeyTime(parent, "15000", "0.38*ppt_w");
                // Plain zeros go through addFloatKeyTime and expressions go through
                // addStringKeyTime. Keep that split when editing these tables.
                addFloatKeyTime(parent, "20000", "0");
                addStringKeyTime(parent, "25000", "-0.38*ppt_w");
                addStringKeyTime(parent, "30000", "-0.71*ppt_w");
                addStringKeyTime(parent, "35000", "-0.92*ppt_w");
                addStringKeyTime(parent, "40000", "-ppt_w");
                addStringKeyTime(parent, "45000", "-0.92*ppt_w");
                addStringKeyTime(parent, "50000", "-0.71*ppt_w");
                addStringKeyTime(parent, "55000", "-0.38*ppt_w");
                addFloatKeyTime(parent, "60000", "0");
                addStringKeyTime(parent, "65000", "0.38*ppt_w");
                addStringKeyTime(parent, "70000", "0.71*ppt_w");
                addStringKeyTime(parent, "75000", "0.92*ppt_w");
                addStringKeyTime(parent, "80000", "ppt_w");
                addStringKeyTime(parent, "85000", "0.92*ppt_w");
                addStringKeyTime(parent, "90000", "0.71*ppt_w");
                addStringKeyTime(parent, "95000", "0.38*ppt_w");
                addFloatKeyTime(parent, "100000", "0");
            }
        } else if (presetId == 35) {
            if (subtype == 3) {
                // Offsets grow steadily to 0.333 and never return. Steps are 5000 apart up to
                // 20000 and 10000 apart after that.
                addStringKeyTime(parent, "0", "ppt_y");
                addStringKeyTime(parent, "5000", "ppt_y+0.026");
                addStringKeyTime(parent, "10000", "ppt_y+0.052");
                addStringKeyTime(parent, "15000", "ppt_y+0.078");
                addStringKeyTime(parent, "20000", "ppt_y+0.103");
                addStringKeyTime(parent, "30000", "ppt_y+0.151");
                addStringKeyTime(parent, "40000", "ppt_y+0.196");
                addStringKeyTime(parent, "50000", "ppt_y+0.236");
                addStringKeyTime(parent, "60000", "ppt_y+0.270");
                addStringKeyTime(parent, "70000", "ppt_y+0.297");
                addStringKeyTime(parent, "80000", "ppt_y+0.317");
                addStringKeyTime(parent, "90000", "ppt_y+0.329");
                addStringKeyTime(parent, "100000", "ppt_y+0.333");
            } else if (subtype == 4) {
                // Subtypes 4, 5 and 6 are arches that return to ppt_y. Their peaks at 50000 are
                // 0.111, 0.037 and 0.0123, each about a third of the one before.
                addStringKeyTime(parent, "0", "ppt_y");
                addStringKeyTime(parent, "10000", "ppt_y-0.034");
                addStringKeyTime(parent, "20000", "ppt_y-0.065");
                addStringKeyTime(parent, "30000", "ppt_y-0.090");
                addStringKeyTime(parent, "40000", "ppt_y-0.106");
                addStringKeyTime(parent, "50000", "ppt_y-0.111");
                addStringKeyTime(parent, "60000", "ppt_y-0.106");
                addStringKeyTime(parent, "70000", "ppt_y-0.090");
                addStringKeyTime(parent, "80000", "ppt_y-0.065");
                addStringKeyTime(parent, "90000", "ppt_y-0.034");
                addStringKeyTime(parent, "100000", "ppt_y");
            } else if (subtype == 5) {
                addStringKeyTime(parent, "0", "ppt_y");
                addStringKeyTime(parent, "10000", "ppt_y-0.011");
                addStringKeyTime(parent, "20000", "ppt_y-0.022");
                addStringKeyTime(parent, "30000", "ppt_y-0.030");
                addStringKeyTime(parent, "40000", "ppt_y-0.035");
                addStringKeyTime(parent, "50000", "ppt_y-0.037");
                addStringKeyTime(parent, "60000", "ppt_y-0.035");
                addStringKeyTime(parent, "70000", "ppt_y-0.030");
                addStringKeyTime(parent, "80000", "ppt_y-0.022");
                addStringKeyTime(parent, "90000", "ppt_y-0.011");
                addStringKeyTime(parent, "100000", "ppt_y");
            } else if (subtype == 6) {
                addStringKeyTime(parent, "0", "ppt_y");
                addStringKeyTime(parent, "10000", "ppt_y-0.004");
                addStringKeyTime(parent, "20000", "ppt_y-0.007");
                addStringKeyTime(parent, "30000", "ppt_y-0.010");
                addStringKeyTime(parent, "40000", "ppt_y-0.012");
                addStringKeyTime(parent, "50000", "ppt_y-0.0123");
                addStringKeyTime(parent, "60000", "ppt_y-0.012");
                addStringKeyTime(parent, "70000", "ppt_y-0.010");
                addStringKeyTime(parent, "80000", "ppt_y-0.007");
                addStringKeyTime(parent, "90000", "ppt_y-0.004");
                addStringKeyTime(parent, "100000", "ppt_y");
            }
        } else if (presetId == 44) {
            if (subtype == 3) {
                // Step k (time 5000*k) scales by -0.05*k a rotation of (ppt_x, 1-ppt_y) through
                // 18*k degrees, where 0.9511 and 0.3090 are cos and sin of 18. Twenty steps make
                // one full turn. At 25000 the value is ppt_x-0.25*(1-ppt_y), and at 100000 it
                // reduces to ppt_x-ppt_x = 0.
                addStringKeyTime(parent, "0", "ppt_x");
                addStringKeyTime(parent, "5000", "ppt_x+-0.0500*(ppt_x*0.9511+(1-ppt_y)*0.3090)");
                addStringKeyTime(parent, "10000", "ppt_x+-0.1000*(ppt_x*0.8090+(1-ppt_y)*0.5878)");
                addStringKeyTime(parent, "15000", "ppt_x+-0.1500*(ppt_x*0.5878+(1-ppt_y)*0.8090)");
                addStringKeyTime(parent, "20000", "ppt_x+-0.2000*(ppt_x*0.3090+(1-ppt_y)*0.9511)");
                addStringKeyTime(parent, "25000", "ppt_x+-0.2500*(ppt_x*-0.0000+(1-ppt_y)*1.0000)");
                addStringKeyTime(parent, "30000", "ppt_x+-0.3000*(ppt_x*-0.3090+(1-ppt_y)*0.9511)");
                addStringKeyTime(parent, "35000", "ppt_x+-0.3500*(ppt_x*-0.5878+(1-ppt_y)*0.8090)");
                addStringKeyTime(parent, "40000", "ppt_x+-0.4000*(ppt_x*-0.8090+(1-ppt_y)*0.5878)");
                addStringKeyTime(parent, "45000", "ppt_x+-0.4500*(ppt_x*-0.9511+(1-ppt_y)*0.3090)");
                addStringKeyTime(parent, "50000", "ppt_x+-0.5000*(ppt_x*-1.0000+(1-ppt_y)*-0.0000)");
                addStringKeyTime(parent, "55000", "ppt_x+-0.5500*(ppt_x*-0.9511+(1-ppt_y)*-0.3090)");
                addStringKeyTime(parent, "60000", "ppt_x+-0.6000*(ppt_x*-0.8090+(1-ppt_y)*-0.5878)");
                addStringKeyTime(parent, "65000", "ppt_x+-0.6500*(ppt_x*-0.5878+(1-ppt_y)*-0.8090)");
                addStringKeyTime(parent, "70000", "ppt_x+-0.7000*(ppt_x*-0.3090+(1-ppt_y)*-0.9511)");
                addStringKeyTime(parent, "75000", "ppt_x+-0.7500*(ppt_x*0.0000+(1-ppt_y)*-1.0000)");
                addStringKeyTime(parent, "80000", "ppt_x+-0.8000*(ppt_x*0.3090+(1-ppt_y)*-0.9511)");
                addStringKeyTime(parent, "85000", "ppt_x+-0.8500*(ppt_x*0.5878+(1-ppt_y)*-0.8090)");
                addStringKeyTime(parent, "90000", "ppt_x+-0.9000*(ppt_x*0.8090+(1-ppt_y)*-0.5878)");
                addStringKeyTime(parent, "95000", "ppt_x+-0.9500*(ppt_x*0.9511+(1-ppt_y)*-0.3090)");
                addStringKeyTime(parent, "100000", "ppt_x+-1.0000*(ppt_x*1.0000+(1-ppt_y)*0.0000)");
            } else if (subtype == 4) {
                // This is the y partner of the table above, with the same angles and scale. At
                // 100000 it reduces to ppt_y+(1-ppt_y) = 1.
                addStringKeyTime(parent, "0", "ppt_y");
                addStringKeyTime(parent, "5000", "ppt_y+-0.0500*(ppt_x*0.3090-(1-ppt_y)*0.9511)");
                addStringKeyTime(parent, "10000", "ppt_y+-0.1000*(ppt_x*0.5878-(1-ppt_y)*0.8090)");
                addStringKeyTime(parent, "15000", "ppt_y+-0.1500*(ppt_x*0.8090-(1-ppt_y)*0.5878)");
                addStringKeyTime(parent, "20000", "ppt_y+-0.2000*(ppt_x*0.9511-(1-ppt_y)*0.3090)");
                addStringKeyTime(parent, "25000", "ppt_y+-0.2500*(ppt_x*1.0000-(1-ppt_y)*-0.0000)");
                addStringKeyTime(parent, "30000", "ppt_y+-0.3000*(ppt_x*0.9511-(1-ppt_y)*-0.3090)");
                addStringKeyTime(parent, "35000", "ppt_y+-0.3500*(ppt_x*0.8090-(1-ppt_y)*-0.5878)");
                addStringKeyTime(parent, "40000", "ppt_y+-0.4000*(ppt_x*0.5878-(1-ppt_y)*-0.8090)");
                addStringKeyTime(parent, "45000", "ppt_y+-0.4500*(ppt_x*0.3090-(1-ppt_y)*-0.9511)");
                addStringKeyTime(parent, "50000", "ppt_y+-0.5000*(ppt_x*-0.0000-(1-ppt_y)*-1.0000)");
                addStringKeyTime(parent, "55000", "ppt_y+-0.5500*(ppt_x*-0.3090-(1-ppt_y)*-0.9511)");
                addStringKeyTime(parent, "60000", "ppt_y+-0.6000*(ppt_x*-0.5878-(1-ppt_y)*-0.8090)");
                addStringKeyTime(parent, "65000", "ppt_y+-0.6500*(ppt_x*-0.8090-(1-ppt_y)*-0.5878)");
                addStringKeyTime(parent, "70000", "ppt_y+-0.7000*(ppt_x*-0.9511-(1-ppt_y)*-0.3090)");
                addStringKeyTime(parent, "75000", "ppt_y+-0.7500*(ppt_x*-1.0000-(1-ppt_y)*0.0000)");
                addStringKeyTime(parent, "80000", "ppt_y+-0.8000*(ppt_x*-0.9511-(1-ppt_y)*0.3090)");
                addStringKeyTime(parent, "85000", "ppt_y+-0.8500*(ppt_x*-0.8090-(1-ppt_y)*0.5878)");
                addStringKeyTime(parent, "90000", "ppt_y+-0.9000*(ppt_x*-0.5878-(1-ppt_y)*0.8090)");
                addStringKeyTime(parent, "95000", "ppt_y+-0.9500*(ppt_x*-0.3090-(1-ppt_y)*0.9511)");
                addStringKeyTime(parent, "100000", "ppt_y+-1.0000*(ppt_x*0.0000-(1-ppt_y)*1.0000)");
            }
        } else if (presetId == 49) {
            if (subtype == 0) {
                // This is the same cosine table as preset 20, applied to width.
                addStringKeyTime(parent, "0", "ppt_w");
                addStringKeyTime(parent, "5000", "0.92*ppt_w");
                addStringKeyTime(parent, "10000", "0.71*ppt_w");
                addStringKeyTime(parent, "15000", "0.38*ppt_w");
                addFloatKeyTime(parent, "20000", "0");
                addStringKeyTime(parent, "25000", "-0.38*ppt_w");
                addStringKeyTime(parent, "30000", "-0.71*ppt_w");
                addStringKeyTime(parent, "35000", "-0.92*ppt_w");
                addStringKeyTime(parent, "40000", "-ppt_w");
                addStringKeyTime(parent, "45000", "-0.92*ppt_w");
                addStringKeyTime(parent, "50000", "-0.71*ppt_w");
                addStringKeyTime(parent, "55000", "-0.38*ppt_w");
                addFloatKeyTime(parent, "60000", "0");
                addStringKeyTime(parent, "65000", "0.38*ppt_w");
                addStringKeyTime(parent, "70000", "0.71*ppt_w");
                addStringKeyTime(parent, "75000", "0.92*ppt_w");
                addStringKeyTime(parent, "80000", "ppt_w");
                addStringKeyTime(parent, "85000", "0.92*ppt_w");
                addStringKeyTime(parent, "90000", "0.71*ppt_w");
                addStringKeyTime(parent, "95000", "0.38*ppt_w");
                addFloatKeyTime(parent, "100000", "0");
            } else if (subtype == 1) {
                // This is the same cosine table applied to height, with zeros at 20000, 60000 and
                // 100000.
                addStringKeyTime(parent, "0", "ppt_h");
                addStringKeyTime(parent, "5000", "0.92*ppt_h");
                addStringKeyTime(parent, "10000", "0.71*ppt_h");
                addStringKeyTime(parent, "15000", "0.38*ppt_h");
                addFloatKeyTime(parent, "20000", "0");
                addStringKeyTime(parent, "25000", "-0.38*ppt_h");
                addStringKeyTime(parent, "30000", "-0.71*ppt_h");
                addStringKeyTime(parent, "35000", "-0.92*ppt_h");
                addStringKeyTime(parent, "40000", "-ppt_h");
                addStringKeyTime(parent, "45000", "-0.92*ppt_h");
                addStringKeyTime(parent, "50000", "-0.71*ppt_h");
                addStringKeyTime(parent, "55000", "-0.38*ppt_h");
                addFloatKeyTime(parent, "60000", "0");
                addStringKeyTime(parent, "65000", "0.38*ppt_h");
                addStringKeyTime(parent, "70000", "0.71*ppt_h");
                addStringKeyTime(parent, "75000", "0.92*ppt_h");
                addStringKeyTime(parent, "80000", "ppt_h");
                addStringKeyTime(parent, "85000", "0.92*ppt_h");
                addStringKeyTime(parent, "90000", "0.71*ppt_h");
                addStringKeyTime(parent, "95000", "0.38*ppt_h");
                addFloatKeyTime(parent, "100000", "0");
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

            // Duration and delay both come from getStateDuration: the call with true gives dur
            // and the call with false gives the delay. Even subtypes also decelerate over the last
            // half.
            if (presetId == 35) {
                cTn.addAttribute("dur", getStateDuration(eff, subtype, true));
                if (subtype == 2 || subtype == 4 || subtype == 6 || subtype == 8) {
                    cTn.addAttribute("decel", "50000");
                }
                writeStartDelay(cTn, getStateDuration(eff, subtype, false));
            } else if (presetId == 36) {
                if (subtype == 1) {
                    cTn.addAttribute("dur", getSplitDuration(eff, true));
                    cTn.addAttribute("accel", "100000");
                    writeStartDelay(cTn, getSplitDuration(eff, false));
                } else if (subtype == 2) {
                    cTn.addAttribute("dur", getSplitDuration(eff, false));
                    cTn.addAttribute("decel", "100000");
                }
            } else if (presetId == 48) {
                cTn.addAttribute("dur", getEffectDuration(eff));
                cTn.addAttribute("accel", "50000");
                writeStartDelay(cTn, "0");
            }

            writeTarget(cBhvr, eff, spId);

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
                    ShapeObject res = (ShapeObject) shapeContainer.copy().getEntry(49, eff.getRepeatType());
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

            writeTarget(cBhvr, eff, spId);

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
                    + DlgUtility.toPixels(CellAttributes.getRight(attrTable, attrRow, attrCol));
            double textTopBounds = textAreaSize.getY()
                    + DlgUtility.toPixels(CellAttributes.getLeft(attrTable, attrRow, attrCol));

            TextFrame textLayout = baseObjectTextData.getTextLayout();
            LayoutNode textRect = TextLayouts.getLine(baseObjectTextData.getTextLayout(), 0);

            int textType = baseObjectTextData.getLayoutMode();
            Object brokenTextFrame = null;
            for (int i = 0; i < targetIndex; i++) {
                textRect = textRect.getPrevious();
            }

            int layoutX, layoutY;
            // The cast truncates to int, so the fractional part of the origin is dropped before
            // the offset is applied.
            layoutX = (int) (textRect.getX() + textLeftBounds);
            layoutY = (int) (textRect.getY() + textTopBounds);

            Rectangle targetRect = TextLayouts.getLineBoundsInFrame(baseObject, textLayout, targetIndex).getBounds();

            if (targetRect != null) {
                // For layout type 0 the line bounds are relative and are shifted by the origin.
                // Other types place the line's size directly at the origin.
                if (textType == 0) {
                    // A body placeholder whose whole text is a single "\r" has an empty line, so
                    // it gets zero width but keeps its height.
                    if (ShapeUtil.isBodyPlaceholder(baseObject) && baseObjectTextData.getContentText() != null
                            && "\r".equals(baseObjectTextData.getContentText())) {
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

	/**
	 * 写入调用媒体播放的cmd节点
	 * 
	 * @param parentElement
	 * @param effect
	 * @param shapeId
	 * @param isRoot
	 */
	private void writeCallCommand(Element parentElement, AnimationEffect effect,
			String shapeId, boolean isRoot) {
		try {
			Element cmdElement = parentElement.addElement(new QName("cmd",
					namespace));
			cmdElement.addAttribute("type", "call");
			String cmd = "playFrom(0.0)";
			// togglePause is used only for a root effect of type 4 whose shape resolves to an
			// object of type 6. Everything else plays from the start.
			if ((effect.getEffectType() == 4) && isRoot) {
				ISolidObject object = context.themeWriter.findObject(shapeId);
				if (object != null
						&& object.getObjectType() == 6) {
					cmd = "togglePause";
				}
			}

			cmdElement.addAttribute("cmd", cmd);
			Element cBhvr = cmdElement.addElement(new QName("cBhvr", namespace));
			Element cTn = cBhvr.addElement(new QName("cTn", namespace));
			// Each written cTn takes the next value of nextId, which is shared by every writer in
			// this class.
			cTn.addAttribute("id", Integer.toString(nextId++));
			cTn.addAttribute("dur", "1");
			cTn.addAttribute("fill", "hold");
			writeTarget(cBhvr, effect, shapeId);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * 写入音频/视频媒体节点
	 * 
	 * @param parentElement
	 * @param effect
	 * @param shapeId
	 */
	private void writeMediaNode(Element parentElement, AnimationEffect effect,
			String shapeId) {
		// Exceptions are printed and swallowed. Elements already appended stay in the tree.
		try {
			ISolidObject object = context.themeWriter.findObject(shapeId);
			SolidContentInterface solidContent = object.getDataByPointer();
			MediaObject mediaObject = null;
			if (solidContent != null && solidContent instanceof MediaObject) {
				mediaObject = (MediaObject) solidContent;
			}

			boolean hidden = false;
			Element mediaElement = null;
			// Object type 5 writes audio and takes its hidden flag from isLocked. Type 6 writes
			// video and uses isHidden. Any other type returns before a cMediaNode exists.
			if (object.getObjectType() == 5) {
				mediaElement = parentElement.addElement(new QName("audio",
						namespace));
				hidden = mediaObject.isLocked();
			} else if (object.getObjectType() == 6) {
				mediaElement = parentElement
						.addElement(new QName("video", namespace));
				if (solidContent != null
						&& solidContent instanceof MediaObject2) {
					MediaObject2 mediaObject2 = (MediaObject2) solidContent;
					if (mediaObject2.isLoopable()) {
						// 全屏
						mediaElement.addAttribute("fullScrn", "1");
					}
				}
				hidden = mediaObject.isHidden();
			}

			if (mediaElement == null) {
				return;
			}

			Element cmNode = mediaElement.addElement(new QName("cMediaNode",
					namespace));
			// Without a MediaObject the volume is 80000. Otherwise it is the start time times
			// 1000, truncated, so 0.8 gives "800".
			String vol = mediaObject == null ? "80000" : Integer
					.toString((int) (mediaObject.getStartTime() * 1000.0f));
			cmNode.addAttribute("vol", vol);
			if (hidden) {
				cmNode.addAttribute("showWhenStopped", "0");
			}

			// numSld is written only when holdFrames is 2 and repeatDelay is positive.
			if (effect.getTriggerType() == 2) {
				int prevAudios = effect.getSoundId();
				if (prevAudios > 0) {
					cmNode.addAttribute("numSld",
							Integer.toString(prevAudios));
				}

			}

			Element cTn = cmNode.addElement(new QName("cTn", namespace));
			cTn.addAttribute("id", Integer.toString(nextId++));
			int easing = effect.getEasing();
			// After these two steps easing is 7 exactly when the media auto-starts. An easing of 7
			// on media that doesn't auto-start drops to 0.
			if (easing != 7 && mediaObject != null
					&& mediaObject.isAutoStart()) {
				easing = 7;
			}

			if (!mediaObject.isAutoStart() && easing == 7) {
				easing = 0;
			}

			String repeatCount = null;
			// Easing 1 to 5 maps to fixed repeat counts, 6 and 7 repeat indefinitely, and any
			// other value writes no repeatCount.
			switch (easing) {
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
			}

			if (repeatCount != null) {
				cTn.addAttribute("repeatCount", repeatCount);
			}
			if (effect.isReverse()) {
				cTn.addAttribute("fill", "remove");
			} else {
				cTn.addAttribute("fill", "hold");
			}
			cTn.addAttribute("display", "0");
			Element stCondLst = cTn.addElement(new QName("stCondLst", namespace));
			stCondLst.addElement(new QName("cond", namespace)).addAttribute(
					"delay", "indefinite");
			Element endCondLst = cTn.addElement(new QName("endCondLst", namespace));
			Element cond = endCondLst.addElement(new QName("cond", namespace));
			cond.addAttribute("evt", "onStopAudio");
			cond.addAttribute("delay", "0");
			cond.addElement(new QName("tgtEl", namespace)).addElement(
					new QName("sldTgt", namespace));
			// The extra onNext end condition is added for holdFrames 0 or easing 6, but not for
			// easing 7.
			if (effect.getTriggerType() == 0 || easing == 6) {
				cond = endCondLst.addElement(new QName("cond", namespace));
				cond.addAttribute("evt", "onNext");
				cond.addAttribute("delay", "0");
				cond.addElement(new QName("tgtEl", namespace)).addElement(
						new QName("sldTgt", namespace));
			}
			writeTarget(cmNode, effect, shapeId);
			// Once its media node is written, the object no longer counts as pending.
			if (pendingObjects != null) {
				pendingObjects.remove(object);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	private void writeSubTimeNodes(Element parentElement, AnimationEffect effect,
			String shapeId) {
		try {
			int firstIndex = effect.getFirstIndex();
			// Without a direct sound index, a linked sound is numbered after the SoundTable names.
			// With N names, linkId 0 becomes N, and the audio branch subtracts N again to index
			// audioNames.
			if (firstIndex == -1) {
				int linkId = effect.getAfterIndex();
				if (linkId != -1) {
					firstIndex = linkId + SoundTable.names.length;
				}
			}

			int style = effect.getLoopType();
			// Style 2 without a sound index writes no subTnLst at all.
			if (!(style == 2 && firstIndex <= 0)) {
				Element subTnLst = parentElement.addElement(new QName(
						"subTnLst", namespace));
				if ((style == 0) || (style == 1)) {
					Element animClr = subTnLst.addElement(new QName("animClr",
							namespace));
					animClr.addAttribute("clrSpc", "rgb");
					animClr.addAttribute("dir", "cw");
					Element cBhvr = animClr.addElement(new QName("cBhvr",
							namespace));
					cBhvr.addAttribute("override", "childStyle");
					Element cTn = cBhvr.addElement(new QName("cTn", namespace));
					cTn.addAttribute("dur", "1");
					cTn.addAttribute("fill", "hold");
					cTn.addAttribute("display", "0");
					cTn.addAttribute("masterRel", "nextClick");
					cTn.addAttribute("afterEffect", "1");
					writeTarget(cBhvr, effect, shapeId);
					cBhvr.addElement(new QName("attrNameLst", namespace))
							.addElement(new QName("attrName", namespace))
							.addText("ppt_c");
					Element to = animClr.addElement(new QName("to", namespace));
					// anchorId 0 to 11 selects a scheme colour, or the outline paint applied to
					// that style colour when one is set. Other values write the frame colour as
					// RGB.
					int anchorId = effect.getAnchorId();
					int idx = anchorId;
					short k = (short) anchorId;
					if ((k > -1) && (k < 12)) {
						ColorScheme frameColor = effect.getOutlinePaint();
						if (frameColor == null) {
							to.addElement(
									new QName("schemeClr", namespace3))
									.addAttribute("val",
											context.getSchemeName(k));
						} else {
							to.addElement(
									new QName("srgbClr", namespace3))
									.addAttribute(
											"val",
											ColorMapReader
													.rgbToHex6(frameColor.applyColor(
															ObjectLayouter.getColorFromStyle(sheetModel, idx),
															0).getRGB()));
						}
					} else {
						to.addElement(
								new QName("srgbClr", namespace3))
								.addAttribute(
										"val",
										ColorMapReader.rgbToHex6(effect
												.getAnchorRgb()));
					}
				} else if ((style == 3) || (style == 4)) {
					Element set = subTnLst.addElement(new QName("set", namespace));
					Element cBhvr = set.addElement(new QName("cBhvr",
							namespace));
					cBhvr.addAttribute("override", "childStyle");
					Element cTn = cBhvr.addElement(new QName("cTn", namespace));
					cTn.addAttribute("dur", "1");
					cTn.addAttribute("fill", "hold");
					cTn.addAttribute("display", "0");
					if (style == 3) {
						cTn.addAttribute("masterRel", "sameClick");
					} else if (style == 4) {
						cTn.addAttribute("masterRel", "nextClick");
					}

					cTn.addAttribute("afterEffect", "1");

					// Style 3 hides the shape when node lastNodeId ends, so lastNodeId must
					// already hold that node's id.
					if (style == 3) {
						Element stCondLst = cTn.addElement(new QName(
								"stCondLst", namespace));
						Element cond = stCondLst.addElement(new QName("cond",
								namespace));
						cond.addAttribute("evt", "end");
						cond.addAttribute("delay", "0");
						Element tn = cond.addElement(new QName("tn", namespace));
						tn
								.addAttribute("val",
										Integer.toString(lastNodeId));
					}
					writeTarget(cBhvr, effect, shapeId);
					cBhvr.addElement(new QName("attrNameLst", namespace))
							.addElement(new QName("attrName", namespace))
							.addText("style.visibility");
					Element to = set.addElement(new QName("to", namespace));
					to.addElement(new QName("strVal", namespace))
							.addAttribute("val", "hidden");
				}

				// Index 1 stops playing audio when node lastNodeId begins. Larger indices play a
				// sound at that point instead.
				if (firstIndex == 1) {
					Element cmd = subTnLst.addElement(new QName("cmd",
							namespace));
					cmd.addAttribute("type", "evt");
					cmd.addAttribute("cmd", "onstopaudio");
					Element cBhvr = cmd.addElement(new QName("cBhvr", namespace));
					Element cTn = cBhvr.addElement(new QName("cTn", namespace));
					cTn.addAttribute("display", "0");
					cTn.addAttribute("masterRel", "sameClick");
					Element stCondLst = cTn.addElement(new QName("stCondLst",
							namespace));
					Element cond = stCondLst.addElement(new QName("cond",
							namespace));
					cond.addAttribute("evt", "begin");
					cond.addAttribute("delay", "0");
					Element tn = cond.addElement(new QName("tn", namespace));
					tn.addAttribute("val", Integer.toString(lastNodeId));
					cBhvr.addElement(new QName("tgtEl", namespace))
							.addElement(new QName("sldTgt", namespace));
				} else if (firstIndex > 1) {
					Element audio = subTnLst.addElement(new QName("audio",
							namespace));
					Element cMediaNode = audio.addElement(new QName(
							"cMediaNode", namespace));
					Element cTn = cMediaNode.addElement(new QName("cTn",
							namespace));
					cTn.addAttribute("display", "0");
					cTn.addAttribute("masterRel", "sameClick");
					Element stCondLst = cTn.addElement(new QName("stCondLst",
							namespace));
					Element cond = stCondLst.addElement(new QName("cond",
							namespace));
					cond.addAttribute("evt", "begin");
					cond.addAttribute("delay", "0");
					Element tn = cond.addElement(new QName("tn", namespace));
					tn.addAttribute("val", Integer.toString(lastNodeId));
					Element endCondLst = cTn.addElement(new QName(
							"endCondLst", namespace));
					cond = endCondLst
							.addElement(new QName("cond", namespace));
					cond.addAttribute("evt", "onStopAudio");
					cond.addAttribute("delay", "0");
					cond.addElement(new QName("tgtEl", namespace)).addElement(
							new QName("sldTgt", namespace));
					Element tgtEl = cMediaNode.addElement(
							new QName("tgtEl", namespace)).addElement(
							new QName("sndTgt", namespace));
					int idx = firstIndex - SoundTable.names.length;
					String selectedFile = null;
					if ((audioNames != null) && (idx >= 0)
							&& (idx < audioNames.length)) {
						selectedFile = audioNames[idx];
					}

					String st = context.themeWriter.resolveSoundName(audio,
							tgtEl, firstIndex, selectedFile);
					// Indices below the last entry of Strings.soundNames use the built-in name.
					// Otherwise the resolved name is kept only if ColorParser accepts it.
					if (firstIndex < (Strings.soundNames.length - 1)) {
						tgtEl.addAttribute("name",
								Strings.soundNames[firstIndex]);
					} else if (ColorParser.isColorName(st)) {
						tgtEl.addAttribute("name", st);
					} else {
						// Detaching drops the whole subTnLst, including any colour or visibility
						// child written above.
						subTnLst.detach();
					}
				}

				// Removes the list when no branch added a child, e.g. style 5 with no sound.
				if (subTnLst.elements().size() == 0) {
					subTnLst.detach();
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void writeBuildList(Element bldLst) {
		try {
			// The parameter is the parent. From here on it refers to the new bldLst child.
			bldLst = bldLst.addElement(new QName("bldLst", namespace));
			if (buildGroups.size() > 0) {
				boolean isAnimatedContent = false;
				// HashMap order, so the order of bldP entries across shapes is unspecified.
				Iterator i = buildGroups.keySet().iterator();
				String shapeId = null;
				Vector effects = null;
				while (i.hasNext()) {
					shapeId = (String) i.next();
					effects = (Vector) buildGroups.get(shapeId);
					if (effects != null) {
						// grpId is the effect's position in that shape's list, starting at 0.
						int j = 0;
						for (Iterator j_itor = effects.iterator(); j_itor.hasNext(); j++) {
							AnimationEffect effect = (AnimationEffect) j_itor
									.next();
							ISolidObject target = context.themeWriter
									.findObject(shapeId);
							if (target != null) {
								// Once one target qualifies, isAnimatedContent stays true for
								// every later effect and shape in this call.
								if (sheetModel != null
										&& (sheetModel.isAnimated()
												|| sheetModel
														.hasEmbeddedMedia() || sheetModel
												.hasDiagram())
										&& target.getPlaceHolderType() > 0
										&& !ShapeUtil.isPictureLike(target
												.getPlaceHolderType())) {
									isAnimatedContent = true;
									skipIds = true;
								}

								if (!target.isJalsaLio()) {
									Element bldP = bldLst
											.addElement(new QName("bldP",
													namespace));
									bldP.addAttribute("spid", shapeId);
									bldP.addAttribute("grpId", Integer
											.toString(j));
									// maxCount 1 builds all at once. 2 to 6 builds by paragraph at
									// level maxCount-1 (4 gives 3), and above 6 at level 5. Values
									// of 0 or less write no build attribute.
									int decl = effect.getShapeTarget();
									if (decl == 1) {
										bldP.addAttribute("build", "allAtOnce");
									} else if ((decl >= 2) && (decl <= 6)) {
										bldP.addAttribute("build", "p");
										bldP.addAttribute("bldLvl", Integer
												.toString((decl - 1)));
									} else if (decl > 6) {
										bldP.addAttribute("build", "p");
										bldP.addAttribute("bldLvl", "5");
									}

									if (effect.isAutoPlay()) {
										bldP.addAttribute("animBg", "1");
									}

									if (effect.isLooping()) {
										bldP.addAttribute("rev", "1");
									}

									// Offset is in seconds, so 1.25 gives advAuto "1250".
									if (effect.isAutoPlay()) {
										bldP.addAttribute("advAuto", Integer
												.toString(((int) (effect
														.getDelayTime() * 1000.0F))));
									}
									if (isAnimatedContent) {
										Element tmplLst = bldP
												.addElement(new QName("tmplLst",
														namespace));
										if (!(groupsByItem == null || !groupsByItem
												.containsKey(effect))) {
											Vector parents = (Vector) groupsByItem
													.get(effect);
											for (int p = 0; p < parents.size(); p++) {
												Element tmpl = tmplLst
														.addElement(new QName(
																"tmpl",
																namespace));
												tmpl
														.addAttribute(
																"lvl",
																Integer
																		.toString((p + 1)));

												Element tnLst = tmpl
														.addElement(new QName(
																"tnLst",
																namespace));
												// skipIds is raised before these templates are
												// written and lowered afterwards, and each
												// template's cTn loses its id. A template without a
												// par child throws, and the catch abandons the
												// remaining shapes.
												writeEffectPar(tnLst, effect,
														shapeId, false);
												tnLst.element("par").element(
														"cTn").removeAttribute(
														"id", true);
											}
										}
										skipIds = false;
									}
								} else if (target.isJalsaLio()) {
									Element bldGraphic = bldLst
											.addElement(new QName(
													"bldGraphic", namespace));
									bldGraphic.addAttribute("spid", shapeId);
									bldGraphic.addAttribute("grpId", Integer
											.toString(j));
									// stepCount 0 builds the graphic as one. 2 gives one, 3 or 5
									// gives lvlAtOnce, and 4 or 6 gives lvlOne. Other values leave
									// bldDgm without a bld attribute.
									int decl = effect.getSequenceId();
									if (decl == 0) {
										bldGraphic.addElement(new QName(
												"bldAsOne", namespace));
									} else {
										Element bldSub = bldGraphic
												.addElement(new QName("bldSub",
														namespace));
										Element bldDgm = bldSub.addElement(new QName(
												"bldDgm", namespace3));
										switch (decl) {
										case 2:
											bldDgm.addAttribute("bld", "one");
											break;

										case 3:
										case 5:
											bldDgm.addAttribute("bld",
													"lvlAtOnce");
											break;

										case 4:
										case 6:
											bldDgm.addAttribute("bld", "lvlOne");
											break;
										}

										if (effect.isTextLinked()) {
											bldDgm.addAttribute("rev", "1");
										}
									}
								}
							}
						}
					}
				}
			}
			// An empty bldLst is removed rather than written.
			if (bldLst.elements().size() == 0
					&& bldLst.attributeCount() == 0) {
				bldLst.detach();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 导出动画效果持续时间
	 * 
	 * @param effect
	 * @return duration
	 */
	private String getEffectDuration(AnimationEffect effect) {
		String duration = null;
		int effectType = effect.getEffectType();
		int type = effect.getEffectId();
		float timing = effect.getTiming();
		int j = 1000;
		int k;
		// Thousandths of the duration for particular effect type and id pairs. All other pairs use
		// the full 1000.
		if (effectType == 0 && type == 34) {
			j = 100;
		} else if (effectType == 0 && type == 35) {
			j = 290;
		} else if (effectType == 0 && type == 36) {
			j = 385;
		} else if (effectType == 0 && type == 38) {
			j = 800;
		} else if (effectType == 0 && type == 39) {
			j = 600;
		} else if (effectType == 0 && type == 42) {
			j = 455;
		} else if (effectType == 1
				&& (type == 13 || type == 24 || type == 25 || type == 27)) {
			j = 500;
		} else if (effectType == 1 && type == 23) {
			j = 100;
		} else if (effectType == 1 && type == 26) {
			j = 950;
		}

		// Timing at or below 4, including -1, is scaled. 5 and 6 mean "indefinite", and anything
		// else returns null.
		if ((double) timing <= 4D) {
			duration = scaleDuration(effect, j);
		} else if (timing == 5F || timing == 6F) {
			duration = "indefinite";
		}

		return duration;
	}

	/**
	 * 导出动画效果持续时间
	 */
	private String getSpanDuration(AnimationEffect effect, boolean isIn) {
		return isIn ? scaleDuration(effect, 900) : scaleDuration(effect, 100);
	}

	/**
	 * 导出动画效果持续时间
	 */
	private String getPhaseDuration(AnimationEffect effect, boolean isIn) {
		String duration = "400";
		int type = -1;

		return isIn ? scaleDuration(effect, 400) : scaleDuration(effect, 600);
	}

	/**
	 * 导出动画效果持续时间
	 */
	private String getLevelDuration(int ablume_level, AnimationEffect effect, boolean isIn) {
		Object duration = null;
		int ret = -1;
		int effectType = effect.getEffectType();
		// Levels outside 1 to 7 keep -1, so the result is a zero or negative time rather than an
		// error.
		switch (ablume_level) {
		case 1:
			ret = isIn ? 911 : 0;
			break;

		case 2:
			ret = effectType == 0 ? isIn ? 331 : 0 : isIn ? 90 : 910;
			break;

		case 3:
			ret = effectType == 0 ? 331 : isIn ? 331 : 0;
			break;

		case 4:
			ret = effectType == 0 ? isIn ? 166 : 661 : 331;
			break;

		case 5:
			ret = effectType == 0 ? isIn ? 82 : 826 : isIn ? 166 : 661;
			break;

		case 6:
			ret = isIn ? 82 : 826;
			break;

		case 7:
			ret = isIn ? 90 : 908;
			break;
		}
		return scaleDuration(effect, ret);
	}

	/**
	 * 导出动画效果持续时间
	 */
	private String getStateDuration(AnimationEffect effect, int state, boolean isIn) {
		int effectType = effect.getEffectType();
		int ret = -1;
		switch (state) {
		case 1:
			ret = isIn ? 14 : effectType == 0 ? 325 : 309;
			break;

		case 2:
			ret = isIn ? 84 : effectType == 0 ? 337 : 323;
			break;

		case 3:
			ret = isIn ? 14 : 655;
			break;

		case 4:
			ret = isIn ? 84 : 669;
			break;

		case 5:
			ret = isIn ? 14 : 820;
			break;

		case 6:
			ret = isIn ? 84 : 832;
			break;

		case 7:
			ret = isIn ? 14 : 902;
			break;

		case 8:
			ret = isIn ? 84 : 916;
			break;
		}
		return scaleDuration(effect, ret);
	}

	/**
	 * 导出动画效果持续时间
	 */
	private String getPresetDuration(AnimationEffect effect) {
		int type = effect.getEffectId();
		int ret = -1;
		switch (type) {
		
		case 36:
			ret = 615;
			break;

		case 37:
		case 43:
			ret = 500;
			break;

		case 38:
		case 39:
			ret = 200;
			break;
		}
		return scaleDuration(effect, ret);
	}

	/**
	 * 导出动画效果持续时间
	 */
	private String getStepDuration(AnimationEffect effect, int isAppear) {
		int ret = -1;
		switch (isAppear) {
		case 1:
			ret = 156;
			break;

		case 2:
			ret = 136;
			break;

		case 3:
			ret = 864;
			break;
		}

		return scaleDuration(effect, ret);
	}

	/**
	 * 导出动画效果持续时间
	 */
	private String getTypeDuration(AnimationEffect effect) {
		int ret = -1;
		switch (effect.getEffectId()) {
		case 14:
		case 16:
			ret = 500;
			break;

		case 26:
			ret = 50;
			break;
		}
		return scaleDuration(effect, ret);
	}

	/**
	 * 导出动画效果持续时间
	 */
	private String getLevelDelay(AnimationEffect effect, int level, boolean isIn) {
		int ret = -1;
		if (isIn) {
			ret = level == 1 ? 100 : 200;
		} else {
			// Leaving levels are staggered 200 thousandths per level after the first, so level 3
			// at 2000 ms gives "800".
			ret = (level - 1) * 200;
		}
		return scaleDuration(effect, ret);
	}

	/**
	 * 导出动画效果持续时间
	 */
	private String getStageDuration(AnimationEffect effect, int level, boolean isIn) {
		int ret = -1;
		switch (level) {
		case 1:
			ret = isIn ? 100 : 0;
			break;

		case 2:
			ret = isIn ? 100 : 100;
			break;

		case 3:
			ret = isIn ? 300 : 700;
			break;
		}
		return scaleDuration(effect, ret);

	}

	/**
	 * 导出动画效果持续时间
	 */
	private String getQuarterDelay(AnimationEffect effect, int level, boolean isIn) {
		int ret = -1;
		if (isIn) {
			ret = 250;
		} else if (level <= 4) {
			ret = (level - 1) * 250;
		}
		return scaleDuration(effect, ret);
	}

	private String getDurationBeforeEnd(AnimationEffect effect) {
		int time = computeDuration(effect);
		// One millisecond short of the full duration: 1000 gives "999", and no duration gives
		// "-2".
		return Integer.toString(time - 1);
	}

	/**
	 * 导出动画效果持续时间
	 * 
	 * @param effect
	 */
	private String getEdgeDuration(AnimationEffect effect, boolean isIn) {
		return isIn ? scaleDuration(effect, 90.0F) : scaleDuration(effect, 910.0F);
	}

	/**
	 * 导出动画效果持续时间
	 * 
	 * @param effect
	 */
	private String getSplitDuration(AnimationEffect effect, boolean isFirst) {
		int j = computeDuration(effect);
		// An effect without a duration returns "-1" before any preset split is applied.
		if (j == -1)
			return String.valueOf(j);
		// Presets 36 and 38/39 split the duration into a first and a second share: about 385 and
		// 615 of 1000, or 800 and 200. The second shares match getPresetDuration. Other presets
		// get the whole duration for both.
		switch (effect.getPresetId()) {
		case 36:
			j = (int) (isFirst ? 0.385D * (double) j : 0.615D * (double) j);
			break;

		case 38:
		case 39:
			j = (int) (isFirst ? 0.80000000000000004D * (double) j
					: 0.20000000000000001D * (double) j);
			break;
		}
		return String.valueOf(j);
	}

	/**
	 * 按千分比取效果持续时间的一部分
	 * 
	 * @param effect
	 * @param ratio
	 *            千分比
	 * @return
	 */
	private String scaleDuration(AnimationEffect effect, float ratio) {
		// Ratio is in thousandths of computeDuration and the result is truncated: 385 of 2000
		// gives "770". With a -1 duration, small ratios truncate to "0" (900 gives -0.9). An
		// unmatched ratio of -1 with 2000 gives "-2".
		return String.valueOf((int) ((ratio * (float) computeDuration(effect)) / 1000F));
	}

	/**
	 * 计算动画效果持续时间
	 * 
	 * @param effect
	 * @return
	 */
	private int computeDuration(AnimationEffect effect) {
		float timing = effect.getTiming();
		int fillKind = effect.getFillKind();
		int type = effect.getEffectId();
		int duration = -1;

		if (timing == 0F) {
			duration = 5000;
		} else if (timing == 1F) {
			duration = 3000;
		} else if (timing == 2F) {
			duration = 2000;
		} else if (timing == 3F) {
			duration = 1000;
		} else if (timing == 4F) {
			duration = 500;
		} else if (timing == -1F) {
			duration = (int) (effect.getEnd() * 1000F - effect.getStart() * 1000F);
			// For fillKind 1 and effect ids 13, 14, 24, 25 or 27 the span is halved, so 2000
			// becomes 1000.
			if (fillKind == 1) {
				if (type == 13 || type == 14 || type == 24 || type == 25
						|| type == 27) {
					duration /= 2;
				}
			}
		}
		return duration;
	}

	public ArrayList getPendingObjects() {
		// Created on first use, and again after reset.
		if (pendingObjects == null) {
			pendingObjects = new ArrayList();
		}
		return pendingObjects;
	}

	/**
	 * 清理资源函数
	 */
	public void reset() {
		// Clears the per-run tables. buildGroups, context, sheetModel and the id counters are left
		// as they are.
		attrs = null;
		cachedShapes = null;
		namespace = null;
		namespace3 = null;
		audioNames = null;
		currentAnim = null;
		if (auxMap != null) {
			auxMap.clear();
			auxMap = null;
		}
		if (cacheMap != null) {
			cacheMap.clear();
			cacheMap = null;
		}
		if (animMap != null) {
			animMap.clear();
			animMap = null;
		}
		if (groupsByItem != null) {
			groupsByItem.clear();
			groupsByItem = null;
		}
		if (pendingObjects != null) {
			pendingObjects.clear();
			pendingObjects = null;
		}
	}
}
