/*
 * Models one slide animation effect: its settings, and the per-frame value tracks a renderer draws
 * from. Settings live either in plain fields or in the inherited attributes array through
 * DoorsUtil, where an absent key falls back to a default chosen by each getter. The calls run in
 * order: reset() loads the flag mask and keyframe table for the effect type and id,
 * computeFrameRange() turns times into frame numbers and sampleCount, prepare() anchors the effect
 * and builds the tracks, and applyFrame() copies one frame's values into static fields of
 * PageRenderer and RenderState. releaseFrames() drops the tracks so prepare() can rebuild them.
 */
package animation.effect;

import app.dalsavia.AppState;
import app.graphics.RenderState;
import app.props.ColorScheme;
import app.shape.ShapeObject;
import app.shape.ShapeUtil;
import app.shape.edit.ShapeUtils;
import app.slide.layout.SheetModel;
import app.sheet.edit5.PathGeometry;
import app.sheet.edit5.TextLayouts;
import app.transition.AnimationUtils;
import app.transition.PageRenderer;
import app.attrs.AttributeSet2;
import app.ui.menu.overlay.CustomBarActionListener;
import game.commonkit.CellAttributes3;
import game.commonkit.ColorUtil2;
import game.commonkit.ObjectRenderUtil;
import emo.commonkit.font.FontConfig;
import emo.doors.AttrTable;
import emo.doors.Disposable;
import emo.doors.DoorData;
import emo.doors.DoorObject;
import emo.doors.DoorsObject;
import emo.doors.DoorsUtil;
import emo.doors.JustSaver;
import emo.interfaces.graphics.ISolidObject;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;
import java.util.Vector;

public class AnimationEffect extends DoorObject implements Disposable, JustSaver {

    /**
     * Supplies text entries (row 24) and motion-path objects (row 49) by index. It is transient,
     * and computeKeyframes falls back to a copy of the sheet model's document when it is null.
     */
    private transient DoorData document;
    private int effectType;
    /**
     * Option of the effect. reset and computeKeyframes multiply it by 3 to pick a group in the
     * variant tables, and treat a negative value as group 0. setLevel3 clears dirty so the next
     * reset reloads the tables.
     */
    private int level3;
    private int direction;
    /**
     * Duration preset 0 to 6 that setTiming turns into an end time; -1 marks a custom duration set
     * through setDuration or reset.
     */
    private int timing;
    /**
     * Playback mode read by computeLimits and applyFrame. 0 plays the samples once; 6 and 7 repeat
     * without a limit unless loopIndex is 1; other nonzero values repeat the samples for about
     * speed passes. getEasing reports values above 7 as 7.
     */
    private int easing;
    /**
     * Repeat multiplier used by computeEndTime and computeLimits. setEasing overwrites it from the
     * easing code, and both 0 and 1 give no extra pass in computeEndTime.
     */
    private float speed;
    private boolean reverse;
    private int repeatCount;
    /**
     * Defaults to 2, and getLoopType stores 2 back whenever the value is above 4. Values 0 and 1
     * make computeKeyframes switch autofit on for the shape, other values switch it off, and
     * isHideAfter tests for 3.
     */
    private int loopType = 2;
    private int effectId;
    /**
     * Index of the text line passed to the TextLayouts calls; -1 animates the whole shape. A value
     * above -1 also makes reset drop the 0xE0 color bits of emphasis effects and makes
     * updateShapeMode choose mode 2.
     */
    private int targetIndex = -1;
    /**
     * Start and end times. computeFrameRange multiplies them by scale to get frames, so with scale
     * 24 a span of 0.5 covers 12 frames.
     */
    private float startTime;
    private float endTime;
    /**
     * Selects one of nine points of a rectangle for anchorAt: 0 is the centre, 1 to 3 run along
     * the top edge from left to right, 4 and 5 are the side midpoints, and 6 to 8 run along the
     * bottom edge.
     */
    private int anchorType;
    /**
     * Pivot point handed to PageRenderer.pivotX and pivotY on every frame. It is also the origin
     * around which motion paths are resampled.
     */
    private float anchorX;
    private float anchorY;
    private int order2 = -1;
    private int restart;
    private boolean animateAsOne;
    /**
     * Each construction takes the next value of the static counter, so the first instance gets 1.
     */
    private int uniqueId = ++AnimationEffect.lastId;
    private static int lastId;
    /**
     * Rectangles passed to prepare. boundsRect also scales the 0x8 offset track in applyFrame, so
     * prepare must run before any frame that uses that track.
     */
    private transient Rectangle boundsRect;
    private transient Rectangle clipRect;
    private transient Rectangle targetRect;
    /**
     * Bitmask of value tracks: 0x1 position, 0x2 rotation, 0x4 scale, 0x8 offset, 0x10 clip
     * shapes, 0x20 and 0x40 the two color tracks, 0x100 alpha, 0x200 text, 0x400 the size track,
     * 0x800 fill colors, 0x1000 line styles, 0x2000 anchor. reset loads it from a table, and
     * computeKeyframes narrows it to the tracks it actually built.
     */
    private transient int flags;
    /**
     * Samples in one pass, that is endFrame minus startFrame as set by computeFrameRange. Every
     * track is sized from it, and a keyframe percentage becomes a sample as percent * sampleCount
     * / 100.
     */
    private transient int sampleCount;
    private transient int startFrame;
    private transient int endFrame;
    /**
     * Interleaved x,y pairs, one pair per sample plus one spare pair, so the length is sampleCount
     * * 2 + 2.
     */
    private transient float[] xCoords;
    private transient float[] offsetXs;
    private transient float[] offsetYs;
    private transient float[] scaleXs;
    private transient float[] scaleYs;
    private transient Shape[] pathShapes;
    private transient Shape[] pathShapesAlt;
    private transient float[] angles;
    private transient float[] alphas;
    /**
     * Flat table of records, each a kind code, a value count n and then n values. reset points it
     * at a row of a shared static table, which is why trimKeyframes replaces the array instead of
     * editing it in place.
     */
    private transient int[] keyframeData;
    /**
     * Frames per unit of time, set to 24 in the static block. It is public and shared by every
     * instance.
     */
    public static transient int scale;
    private transient double pivotX;
    private transient double pivotY;
    private transient boolean useAngles;
    private transient int[] colors0;
    private transient int[] colors1;
    private transient String[] texts;
    private transient float[] opacities;
    private transient int[] fillColors;
    private transient int[] lineStyles;
    /**
     * maxFrame is the last frame the effect wants, counting repeats and staggered elements.
     * endLimit is the frame from which applyFrame holds frame endLimit - 1 while shapes are drawn.
     * computeLimits sets both.
     */
    private transient int maxFrame;
    private transient int endLimit;
    /**
     * Per-run geometry for text split into parts; elements2 is a second set, used only in split
     * mode 1. When elements is present, computeEndTime and computeLimits switch to staggered
     * timing.
     */
    private transient PathGeometry[] elements;
    private transient PathGeometry[] elements2;
    private transient int elementIndex;
    private transient int elementCount;
    private transient FontConfig textFont;
    /**
     * Samples between the starts of successive elements, computed as sampleCount * scalePercent /
     * 100; for example 24 * 10 / 100 = 2.4.
     */
    private transient float elementStep;
    /**
     * Set by reset from flags: 2 if the size bit is on, 1 if any of the text, fill-color or
     * line-style bits is on, and 0 otherwise.
     */
    private transient int fillKind;
    private transient int lastIndex;
    private transient boolean fixedPosition;
    private transient int zOrder;
    /**
     * True once reset has loaded the tables for the current effect. Only setLevel3 and
     * setEffectTypeAndId clear it, and getFlags reloads table flags only while it is false.
     */
    private transient boolean dirty;
    /**
     * When reset swaps a random choice in for effectId, the original id is kept here and prepare
     * restores it after building the tracks; otherwise it is -1.
     */
    private transient int savedIndex;
    /**
     * Assigned 0 to 16 in the static block; the code in this class compares effectType with
     * literals rather than with these constants.
     */
    public static final transient int EFFECT_TYPE_0;
    public static final transient int EFFECT_TYPE_1;
    public static final transient int EFFECT_TYPE_2;
    public static final transient int EFFECT_TYPE_3;
    public static final transient int EFFECT_TYPE_4;
    public static final transient int EFFECT_TYPE_5;
    public static final transient int EFFECT_TYPE_6;
    public static final transient int EFFECT_TYPE_7;
    public static final transient int EFFECT_TYPE_8;
    public static final transient int EFFECT_TYPE_9;
    public static final transient int EFFECT_TYPE_10;
    public static final transient int EFFECT_TYPE_11;
    public static final transient int EFFECT_TYPE_12;
    public static final transient int EFFECT_TYPE_13;
    public static final transient int EFFECT_TYPE_14;
    public static final transient int EFFECT_TYPE_15;
    public static final transient int EFFECT_TYPE_16;
    private transient AttributeSet2 pathSetup;
    private transient boolean skipDraw;
    private transient Hashtable cache;
    /**
     * Time shift added to both ends of the effect in computeFrameRange and computeEndTime. reset
     * sets it back to 0.
     */
    transient float padding;
    /**
     * Chooses the rectangle that prepare anchors to and passes on: 0 is the bounds, 1 is rectB,
     * and 2 or unset prefers rectangle2 when one is given. The constructors start it at -1, and
     * updateShapeMode sets it.
     */
    transient short shapeMode;
    private transient Rectangle rectB;
    /**
     * End time actually used for frames. It follows endTime but is held at least 0.085 after the
     * start, or is set to start + 0.005 for the near-instant effects (entrance 2, exit 17); 0.085
     * * 24 = 2.04 rounds to two frames.
     */
    private transient float endValue;
    /**
     * Frames covered by all staggered elements: sampleCount * (1 + (elements - 1) * scalePercent /
     * 100). For four elements at 10 percent, 24 * 1.3 = 31.2, stored as 31.
     */
    private transient int elementSpan;
    /**
     * When true, frame numbers start at 0 and span endTime - startTime, ignoring padding and
     * endValue.
     */
    private transient boolean reversed;
    /**
     * Stored by computeFrameRange. computeLimits treats 1 as a single bounded pass for easing 6
     * and 7 and fixed-position effects.
     */
    private transient int loopIndex;
    /**
     * When true, computeKeyframes rebuilds the clip shapes only if AnimationUtils.needsAnimation
     * reports that the object needs it. reset clears it.
     */
    private transient boolean useShapeClip;
    private transient boolean skip;
    /**
     * Subtracted from clipRect's position each time the clip-shape record is processed. This moves
     * the caller's rectangle object itself.
     */
    private transient int offsetX;
    private transient int offsetY;
    /**
     * Attribute table of the document. It holds the ColorScheme objects whose indexes the paint
     * attributes store, and stays null until a document is set.
     */
    private transient AttrTable attLib;
    /**
     * Set by prepare so that applyPending hands the repeat values to PageRenderer once for each
     * preparation.
     */
    private transient boolean needsRefresh;
    private transient int extra;

    /**
     * Builds an effect without a document. attLib stays null, so storing or resolving a paint
     * needs setDocument first.
     */
    public AnimationEffect() {
        this.savedIndex = -1;
        this.shapeMode = -1;
    }

    public AnimationEffect(final DoorData document) {
        this.savedIndex = -1;
        this.shapeMode = -1;
        this.document = document;
        if (document != null) {
            this.attLib = document.getBinder().getAttrTable();
        }
    }

    /**
     * Also refreshes attLib from the document's binder; a null document keeps the old attLib.
     */
    public void setDocument(final DoorData document) {
        this.document = document;
        if (document != null) {
            this.attLib = document.getBinder().getAttrTable();
        }
    }

    public DoorData getDocument() {
        return this.document;
    }

    public AttrTable getAttLib() {
        return this.attLib;
    }

    /**
     * Reads any attribute key with no default applied, so the caller must test DoorsUtil.isValid
     * on the result itself.
     */
    public int getAttr(final int n) {
        return DoorsUtil.getValue(this.attributes, n);
    }

    @Override
    public int getAttrType() {
        return 0;
    }

    @Override
    public long getLongAttr(final int n) {
        return 0L;
    }

    @Override
    public int getDoorsObjectType() {
        return 2293760;
    }

    @Override
    public int getInternalType() {
        return 2293760;
    }

    public int getEffectType() {
        return this.effectType;
    }

    public void setEffectType(final int effectType) {
        this.effectType = effectType;
    }

    public void setEffectId(final int effectId) {
        this.effectId = effectId;
    }

    public int getLoopType() {
        if (this.loopType > 4) {
            this.loopType = 2;
        }
        return this.loopType;
    }

    public void setLoopType(final int loopType) {
        this.loopType = loopType;
    }

    public int getLevel9() {
        return this.level3;
    }

    /**
     * Caps the multiplier: values of 10000 or more are stored as 9999, and smaller or negative
     * values pass through unchanged.
     */
    public void setSpeed(final float n) {
        if (n >= 10000.0f) {
            this.speed = 9999.0f;
        } else {
            this.speed = n;
        }
    }

    public float getSpeed() {
        return this.speed;
    }

    public void setLevel3(final int level3) {
        this.level3 = level3;
        this.dirty = false;
    }

    public boolean isReverse() {
        return this.reverse;
    }

    public void setReverse(final boolean reverse) {
        this.reverse = reverse;
    }

    /**
     * Reports stored start times above 86399 as 0. The stored value is unchanged, and
     * getRawStartTime still returns it.
     */
    public float getStartTime() {
        if (this.startTime > 86399.0f) {
            return 0.0f;
        }
        return this.startTime;
    }

    /**
     * Moves the effect but keeps its length: with start 1 and end 3, setStartTime(4) gives end 6.
     * endValue is set to that same end, so the 0.085 floor is not applied again here.
     */
    public void setStartTime(final float n) {
        final float length = this.endTime - this.startTime;
        this.startTime = n;
        this.endValue = n + length;
        this.endTime = n + length;
    }

    public void setPadding(final float padding) {
        this.padding = padding;
    }

    public float getPadding() {
        return this.padding;
    }

    /**
     * Values above 7 are stored back as 7.
     */
    public int getEasing() {
        if (this.easing > 7) {
            this.easing = 7;
        }
        return this.easing;
    }

    /**
     * Also resets speed from the easing code: 1 to 4 give 2 to 5, 5 gives 10, and 0 or any other
     * code gives 0. Call setSpeed afterwards to keep a custom multiplier.
     */
    public void setEasing(final int easing) {
        this.easing = easing;
        this.speed = 0.0f;
        switch (easing) {
            case 0:
                this.speed = 0.0f;
                break;
            case 1:
                this.speed = 2.0f;
                break;
            case 2:
                this.speed = 3.0f;
                break;
            case 3:
                this.speed = 4.0f;
                break;
            case 4:
                this.speed = 5.0f;
                break;
            case 5:
                this.speed = 10.0f;
                break;
        }
    }

    public int getRepeatCount() {
        return this.repeatCount;
    }

    public void setRepeatCount(final int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public int getTiming() {
        return this.timing;
    }

    /**
     * Sets a custom duration measured from the start. For every n at least one of the chained
     * comparisons holds, so the timing preset becomes -1.
     */
    public void setDuration(final float n) {
        if (n != 5.0f || n != 3.0f || n != 2.0f || n != 1.0f || n != 0.5f) {
            this.timing = -1;
        }
        // A non-positive duration leaves both ends alone. A positive one sets endTime exactly and
        // keeps endValue at least 0.085 after the start: start 2 with n 0.05 gives endTime 2.05
        // and endValue 2.085.
        if (n > 0.0f) {
            this.endValue = this.startTime + n;
            this.endTime = this.endValue;
            if (n < 0.085) {
                this.endValue = this.startTime + 0.085f;
            }
        }
    }

    /**
     * Maps a preset to a duration after the start: 0 gives 5, 1 gives 3, 2 gives 2, 3, 5 and 6
     * give 1, and 4 gives 0.5. Presets above 6 become 4, and negative presets leave endTime as it
     * is.
     */
    public void setTiming(int timing) {
        if (timing > 6) {
            timing = 4;
        }
        this.timing = timing;
        if (timing == 0) {
            this.endTime = this.startTime + 5.0f;
        } else if (timing == 1) {
            this.endTime = this.startTime + 3.0f;
        } else if (timing == 2) {
            this.endTime = this.startTime + 2.0f;
        } else if (timing == 3) {
            this.endTime = this.startTime + 1.0f;
        } else if (timing == 4) {
            this.endTime = this.startTime + 0.5f;
        } else if (timing == 5 || timing == 6) {
            this.endTime = this.startTime + 1.0f;
        }
        // A custom preset of -1 keeps endValue, which may still carry the 0.085 floor set by
        // setDuration or setTimes.
        if (timing != -1) {
            this.endValue = this.endTime;
        }
    }

    /**
     * Values above 2 are stored back as 0.
     */
    public int getDirection() {
        if (this.direction > 2) {
            this.direction = 0;
        }
        return this.direction;
    }

    public void setDirection(final int direction) {
        this.direction = direction;
    }

    /**
     * computeKeyframes turns this value into a fixed angle that it adds to each motion-path
     * direction.
     */
    public void setTrackIndex(final int n) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16433, n, false);
    }

    /**
     * Like the other attribute getters, an absent key (DoorsUtil.isValid false) yields a default,
     * here 0.
     */
    public int getTrackIndex() {
        final int c = DoorsUtil.getValue(this.attributes, 16433);
        return DoorsUtil.isValid(c) ? c : 0;
    }

    /**
     * True only when the stored value is 1. computeKeyframes copies it to useAngles, which orients
     * the object along its motion path.
     */
    public boolean isForward() {
        final int c = DoorsUtil.getValue(this.attributes, 16153);
        return DoorsUtil.isValid(c) && c == 1;
    }

    public void setForward(final boolean b) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16153, b ? 1 : 0, false);
    }

    public int getSourceId() {
        final int c = DoorsUtil.getValue(this.attributes, 16115);
        return DoorsUtil.isValid(c) ? c : -1;
    }

    public void setSourceId(final int n) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16115, n, false);
    }

    public int getTargetId() {
        final int c = DoorsUtil.getValue(this.attributes, 16116);
        return DoorsUtil.isValid(c) ? c : -1;
    }

    public void setTargetId(final int n) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16116, n, false);
    }

    public int getFillType() {
        final int c = DoorsUtil.getValue(this.attributes, 16117);
        return DoorsUtil.isValid(c) ? c : 2;
    }

    public void setFillType(final int n) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16117, n, false);
    }

    /**
     * Shared amount with a default of 1.5. It is the target scale for emphasis 0, the spin amount
     * for emphasis 8, the source of the alpha target for emphasis 7, and the font-size factor of
     * the size track.
     */
    public float getOpacityScale() {
        final float d = DoorsUtil.getFloat(this.attributes, 16118);
        return DoorsUtil.isValid(d) ? d : 1.5f;
    }

    public void setOpacityScale(final float n) {
        this.attributes = DoorsUtil.setFloat(this.attributes, 16118, n, false);
    }

    /**
     * Reduced modulo 3, so non-negative stored values give 0 to 2. computeKeyframes reads 0 as
     * scaling the x axis only, 1 as the y axis only, and 2 as both.
     */
    public int getColorMode() {
        final int c = DoorsUtil.getValue(this.attributes, 16119);
        return DoorsUtil.isValid(c) ? (c % 3) : 0;
    }

    public void setColorMode(final int n) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16119, n, false);
    }

    /**
     * Scheme color index for the end color of color segments. The default -1 leaves the choice to
     * the stroke attribute or the record.
     */
    public int getClipId() {
        final int c = DoorsUtil.getValue(this.attributes, 16120);
        return DoorsUtil.isValid(c) ? c : -1;
    }

    public void setClipId(final int n) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16120, n, false);
    }

    /**
     * Stored as an index into attLib's ColorScheme objects; an absent or negative index means no
     * paint.
     */
    public ColorScheme getFillPaint() {
        final int c = DoorsUtil.getValue(this.attributes, 32624);
        return DoorsUtil.isValid(c) && c >= 0 ? ((ColorScheme) this.attLib.getObject(536870986, c)) : null;
    }

    /**
     * null stores -1. Otherwise the scheme is added to attLib and the index it returns is stored.
     */
    public void setFillPaint(final ColorScheme colorScheme) {
        if (colorScheme == null) {
            this.attributes = DoorsUtil.setValue(this.attributes, 32624, -1, false);
        } else {
            this.attributes = DoorsUtil.setValue(this.attributes, 32624, this.attLib.addObject(colorScheme, 536870986), false);
        }
    }

    /**
     * computeKeyframes reads this key directly as an ARGB end color when no clip id is set.
     */
    public int getStrokeId() {
        final int c = DoorsUtil.getValue(this.attributes, 16121);
        return DoorsUtil.isValid(c) ? c : -1;
    }

    public void setStrokeId(final int n) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16121, n, false);
    }

    /**
     * Resolves the stored index through row 24 of the document, so a document must be set.
     */
    public String getText() {
        return (String) this.document.getEntry(24, DoorsUtil.getValue(this.attributes, 32755));
    }

    /**
     * Stores the row-24 index that the document reports for s, not the string itself.
     */
    public void setText(final String s) {
        final int indexOfValue = this.document.indexOfValue(24, s);
        this.attributes = DoorsUtil.setValue(this.attributes, 32755, indexOfValue, false);
    }

    public void setTextId(final int n) {
        this.attributes = DoorsUtil.setValue(this.attributes, 32755, n, false);
    }

    public int getFlagsRaw() {
        return DoorsUtil.getValue(this.attributes, 16122);
    }

    public void setFlagsRaw(final int n) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16122, n, false);
    }

    /**
     * ORs n into the stored bits and counts an absent value as 0: stored 0x2 plus addFlags(0x4)
     * gives 0x6. computeKeyframes uses the stored value as a fixed line style for every sample.
     */
    public void addFlags(final int n) {
        int flagsRaw = this.getFlagsRaw();
        if (!DoorsUtil.isValid(flagsRaw)) {
            flagsRaw = 0;
        }
        this.attributes = DoorsUtil.setValue(this.attributes, 16122, flagsRaw | n, false);
    }

    public int getGroupId() {
        final int c = DoorsUtil.getValue(this.attributes, 16125);
        return DoorsUtil.isValid(c) ? c : 0;
    }

    public void setGroupId(final int n) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16125, n, false);
    }

    /**
     * An absent value counts as true. It is passed, with isEnabled, to AnimationUtils.resamplePath
     * when the effect follows a motion path.
     */
    public boolean isVisible() {
        final int c = DoorsUtil.getValue(this.attributes, 16130);
        return !DoorsUtil.isValid(c) || c == 1;
    }

    public void setVisible(final boolean b) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16130, b ? 1 : 0, false);
    }

    public boolean isEnabled() {
        final int c = DoorsUtil.getValue(this.attributes, 16131);
        return !DoorsUtil.isValid(c) || c == 1;
    }

    public void setEnabled(final boolean b) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16131, b ? 1 : 0, false);
    }

    /**
     * When set, computeKeyframes makes a motion path run out and back within the same time.
     */
    public boolean isShrinking() {
        final int c = DoorsUtil.getValue(this.attributes, 16132);
        return DoorsUtil.isValid(c) && c == 1;
    }

    /**
     * Only a change of state acts: turning it on doubles the duration measured to endValue and
     * turning it off halves it, both through setDuration. With start 0 and endValue 1, turning it
     * on gives endTime 2.
     */
    public void setShrinking(final boolean b) {
        final boolean shrinking = this.isShrinking();
        if (shrinking && !b) {
            this.setDuration((this.endValue - this.startTime) / 2.0f);
        } else {
            if (shrinking || !b) {
                return;
            }
            this.setDuration((this.endValue - this.startTime) * 2.0f);
        }
        this.attributes = DoorsUtil.setValue(this.attributes, 16132, b ? 1 : 0, false);
    }

    public int getDelay() {
        final int c = DoorsUtil.getValue(this.attributes, 16133);
        return DoorsUtil.isValid(c) ? c : 0;
    }

    public void setDelay(final int n) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16133, n, false);
    }

    public int getSpeedCurve() {
        final int c = DoorsUtil.getValue(this.attributes, 16134);
        return DoorsUtil.isValid(c) ? c : 0;
    }

    public void setSpeedCurve(final int n) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16134, n, false);
    }

    public int getTriggerType() {
        final int c = DoorsUtil.getValue(this.attributes, 16135);
        return DoorsUtil.isValid(c) ? c : 0;
    }

    public void setTriggerType(final int n) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16135, n, false);
    }

    public int getSoundId() {
        final int c = DoorsUtil.getValue(this.attributes, 16136);
        return DoorsUtil.isValid(c) ? c : 0;
    }

    public void setSoundId(final int n) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16136, n, false);
    }

    public boolean isRewind() {
        final int c = DoorsUtil.getValue(this.attributes, 16137);
        return DoorsUtil.isValid(c) && c != 0;
    }

    public void setRewind(final boolean b) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16137, b ? 1 : 0, false);
    }

    public boolean isSmoothStart() {
        final int c = DoorsUtil.getValue(this.attributes, 16138);
        return DoorsUtil.isValid(c) && c != 0;
    }

    public void setSmoothStart(final boolean b) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16138, b ? 1 : 0, false);
    }

    public int getTimingPreset() {
        final int c = DoorsUtil.getValue(this.attributes, 16140);
        return DoorsUtil.isValid(c) ? c : 2;
    }

    /**
     * Applies the preset through setTiming, which clamps values above 6 to 4, but stores the
     * unclamped n.
     */
    public void setTimingPreset(final int n) {
        this.setTiming(n);
        this.attributes = DoorsUtil.setValue(this.attributes, 16140, n, false);
    }

    public int getBuildLevel() {
        final int c = DoorsUtil.getValue(this.attributes, 16141);
        return DoorsUtil.isValid(c) ? c : -1;
    }

    public void setBuildLevel(final int n) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16141, n, false);
    }

    public void removeBuildLevel() {
        this.attributes = DoorsUtil.removeAttr(this.attributes, 16141);
    }

    public int getShapeTarget() {
        final int c = DoorsUtil.getValue(this.attributes, 16142);
        return DoorsUtil.isValid(c) ? c : -1;
    }

    public void setShapeTarget(final int n) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16142, n, false);
    }

    public int getSequenceId() {
        final int c = DoorsUtil.getValue(this.attributes, 16574);
        return DoorsUtil.isValid(c) ? c : -1;
    }

    public void setSequenceId(final int n) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16574, n, false);
    }

    public void setAutoReverse(final boolean b) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16019, b ? 1 : 0, false);
    }

    public boolean isAutoReverse() {
        final int c = DoorsUtil.getValue(this.attributes, 16019);
        return DoorsUtil.isValid(c) && c == 1;
    }

    public float getDelayTime() {
        final float d = DoorsUtil.getFloat(this.attributes, 16143);
        return DoorsUtil.isValid(d) ? d : 0.0f;
    }

    public void setDelayTime(final float n) {
        this.attributes = DoorsUtil.setFloat(this.attributes, 16143, n, false);
    }

    /**
     * An absent value counts as true.
     */
    public boolean isAutoPlay() {
        final int c = DoorsUtil.getValue(this.attributes, 16144);
        return !DoorsUtil.isValid(c) || c == 1;
    }

    public void setAutoPlay(final boolean b) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16144, b ? 1 : 0, false);
    }

    public boolean isLooping() {
        final int c = DoorsUtil.getValue(this.attributes, 16145);
        return DoorsUtil.isValid(c) && c == 1;
    }

    public void setLooping(final boolean b) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16145, b ? 1 : 0, false);
    }

    public int getAfterIndex() {
        final int c = DoorsUtil.getValue(this.attributes, 32756);
        return DoorsUtil.isValid(c) ? c : -1;
    }

    public void setAfterIndex(final int n) {
        this.attributes = DoorsUtil.setValue(this.attributes, 32756, n, false);
    }

    public int getAmount() {
        final int c = DoorsUtil.getValue(this.attributes, 16146);
        return DoorsUtil.isValid(c) ? c : 50;
    }

    public void setAmount(final int n) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16146, n, false);
    }

    public boolean isSmoothEnd() {
        final int c = DoorsUtil.getValue(this.attributes, 16147);
        return DoorsUtil.isValid(c) && c != 0;
    }

    public void setSmoothEnd(final boolean b) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16147, b ? 1 : 0, false);
    }

    public int getAnchorId() {
        final int c = DoorsUtil.getValue(this.attributes, 16148);
        return DoorsUtil.isValid(c) ? c : -1;
    }

    public void setAnchorId(final int n) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16148, n, false);
    }

    public ColorScheme getOutlinePaint() {
        final int c = DoorsUtil.getValue(this.attributes, 32623);
        return DoorsUtil.isValid(c) && c >= 0 ? ((ColorScheme) this.attLib.getObject(536870986, c)) : null;
    }

    public void setOutlinePaint(final ColorScheme colorScheme) {
        if (colorScheme == null) {
            this.attributes = DoorsUtil.setValue(this.attributes, 32623, -1, false);
        } else {
            this.attributes = DoorsUtil.setValue(this.attributes, 32623, this.attLib.addObject(colorScheme, 536870986), false);
        }
    }

    /**
     * Maps anchor ids 0 to 11 through the sheet's color table and color map, then lets the outline
     * paint adjust the color. Any other id returns 721, the same default that getAnchorRgb uses.
     */
    public int resolveAnchorColor(final SheetModel sheetModel) {
        final int anchorId = this.getAnchorId();
        if (anchorId <= -1 || anchorId > 11) {
            return 721;
        }
        Color color = sheetModel.getColorTable().getMappedColor(sheetModel.getColorMap(), anchorId);
        final ColorScheme outlinePaint = this.getOutlinePaint();
        if (outlinePaint != null) {
            color = outlinePaint.applyColor(color, 0);
        }
        return color.getRGB();
    }

    public int getAnchorRgb() {
        final int c = DoorsUtil.getValue(this.attributes, 16149);
        return DoorsUtil.isValid(c) ? c : 721;
    }

    public void setAnchorRgb(final int n) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16149, n, false);
    }

    public int getSplitMode() {
        final int c = DoorsUtil.getValue(this.attributes, 16150);
        return DoorsUtil.isValid(c) ? c : 0;
    }

    public void setSplitMode(final int n) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16150, n, false);
    }

    /**
     * Percent of one pass by which each element starts after the one before, default 10. prepare
     * derives elementCount as 100 / percent, so 10 gives 10.
     */
    public float getScalePercent() {
        final float d = DoorsUtil.getFloat(this.attributes, 16151);
        return DoorsUtil.isValid(d) ? d : 10.0f;
    }

    public void setScalePercent(final float n) {
        this.attributes = DoorsUtil.setFloat(this.attributes, 16151, n, false);
    }

    public int getTargetIndex() {
        return this.targetIndex;
    }

    public void setTargetIndex(final int targetIndex) {
        this.targetIndex = targetIndex;
    }

    public int getEffectId() {
        return this.effectId;
    }

    /**
     * Sets both ends directly and keeps endValue at least 0.085 after the start: times 1 and 1.05
     * give endValue 1.085. Unlike setTiming, it leaves the timing preset alone.
     */
    public void setTimes(final float start, final float end) {
        this.startTime = start;
        this.endTime = end;
        this.endValue = end;
        if (end - start < 0.085) {
            this.endValue = start + 0.085f;
        }
    }

    public float getRawStartTime() {
        return this.startTime;
    }

    public float getEndTime() {
        return this.endTime;
    }

    /**
     * End of the effect on the timeline, counting padding, speed repeats and staggered elements.
     * Without elements, start 1, endValue 3 and speed 2 give 3 + 2 * 1 = 5. With four elements at
     * 10 percent and speed 0, the same times give 3 + 2 * 3 * 0.1 = 3.6. When reversed, the result
     * is a length counted from 0 instead.
     */
    public float computeEndTime() {
        // Easing codes above 5 set the stored speed to zero first, and this change lasts after the
        // call.
        if (this.easing > 5) {
            this.speed = 0.0f;
        }
        if (this.getSplitMode() > 0 && this.elements != null) {
            final float step = this.getScalePercent() / 100.0f;
            int extraElements;
            if (this.getSplitMode() == 0) {
                extraElements = 0;
            } else {
                extraElements = this.elements.length - 1;
            }
            if (this.reversed) {
                return this.endTime - this.startTime + (this.endTime - this.startTime) * extraElements * step * ((this.speed == 0.0f) ? 1.0f : this.speed);
            }
            return this.endValue + this.padding + (this.endValue - this.startTime) * extraElements * step * ((this.speed == 0.0f) ? 1.0f : this.speed);
        } else {
            if (this.reversed) {
                return this.endTime - this.startTime + (this.endTime - this.startTime) * ((this.speed == 0.0f) ? 0.0f : (this.speed - 1.0f));
            }
            return this.endValue + this.padding + (this.endValue - this.startTime) * ((this.speed == 0.0f) ? 0.0f : (this.speed - 1.0f));
        }
    }

    public void setRepeatType(final int n) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16384, n, false);
    }

    public int getRepeatType() {
        final int c = DoorsUtil.getValue(this.attributes, 16384);
        return DoorsUtil.isValid(c) ? c : 0;
    }

    /**
     * Makes computeLimits use the loop limits and makes getLastFrame return endFrame.
     */
    public void setFixedPosition(final boolean fixedPosition) {
        this.fixedPosition = fixedPosition;
    }

    /**
     * Effect types above 5 fall back to entrance 16. Clearing dirty makes the next reset reload
     * the flags and keyframes.
     */
    public void setEffectTypeAndId(int effectType, int effectId) {
        if (effectType > 5) {
            effectType = 0;
            effectId = 16;
        }
        this.effectType = effectType;
        this.effectId = effectId;
        this.dirty = false;
    }

    /**
     * Applies the final sample, then records the effect type 2 or 0 in PageRenderer.fillMode,
     * which applyFrame checks for later entrance effects. Other types leave fillMode alone.
     */
    public Graphics2D applyLastFrame(final Graphics2D graphics2D) {
        final Graphics2D applyFrame = this.applyFrame(graphics2D, this.endFrame - 1);
        if (this.effectType == 2) {
            PageRenderer.fillMode = 2;
        } else if (this.effectType == 0) {
            PageRenderer.fillMode = 0;
        }
        return applyFrame;
    }

    /**
     * Each getFinal method returns the last value of its track, the state left once the effect
     * ends. They return null, -1 or 0 when the track was not built.
     */
    public Color getFinalColor0() {
        if (this.colors0 != null) {
            return new Color(this.colors0[this.colors0.length - 1], true);
        }
        return null;
    }

    public Color getFinalColor1() {
        if (this.colors1 != null) {
            return new Color(this.colors1[this.colors1.length - 1], true);
        }
        return null;
    }

    public Color getFinalFillColor() {
        if (this.fillColors != null) {
            return new Color(this.fillColors[this.fillColors.length - 1], true);
        }
        return null;
    }

    public float getFinalOpacity() {
        if (this.opacities != null) {
            return this.opacities[this.opacities.length - 1];
        }
        return -1.0f;
    }

    public int getFinalLineStyle() {
        if (this.lineStyles != null) {
            return this.lineStyles[this.lineStyles.length - 1];
        }
        return 0;
    }

    public void setSkip(final boolean skip) {
        this.skip = skip;
    }

    public boolean isSkip() {
        return this.skip;
    }

    /**
     * Writes one frame's values into static PageRenderer fields and may change the composite of
     * graphics2D; every path returns the argument itself. frame is an absolute frame number that
     * is mapped into this effect's samples.
     */
    public Graphics2D applyFrame(final Graphics2D graphics2D, int frame) {
        if (this.skipDraw) {
            return graphics2D;
        }
        // Repeating easings wrap the frame into one pass: startFrame 10, sampleCount 24 and frame
        // 50 give (40 % 24) + 10 = 26. Once shape drawing reaches endLimit, the frame holds at
        // endLimit - 1.
        if (this.easing != 0) {
            if (!PageRenderer.drawingShape || frame < this.endLimit) {
                frame = (frame - this.startFrame) % this.sampleCount + this.startFrame;
            } else {
                frame = this.endLimit - 1;
            }
        }
        // A skipped effect jumps straight to its last sample. Otherwise, frames before the start
        // take nothing from this effect, and frames after the end hold the last sample.
        if (this.skip) {
            frame = this.endFrame - 1;
        } else {
            if (frame < this.startFrame) {
                return graphics2D;
            }
            if (frame >= this.endFrame) {
                frame = this.endFrame - 1;
            }
        }
        // the clamped index carries over to the following sections
        int index = frame - this.startFrame;
        // Text track: sets the caption for this sample. Unlike the other tracks, the index is not
        // clamped to the array length.
        if ((this.flags & 0x200) != 0x0) {
            PageRenderer.caption = this.texts[index];
        }
        this.applyPending();
        // Line-style bits for this sample are ORed into the renderer's flags, so the bits of
        // several effects combine.
        if ((this.flags & 0x1000) != 0x0) {
            if (index >= this.lineStyles.length) {
                index = this.lineStyles.length - 1;
            }
            PageRenderer.currentEffectFlags |= this.lineStyles[index];
        }
        PageRenderer.pivotX = this.anchorX;
        PageRenderer.pivotY = this.anchorY;
        // When an exit has set fillMode 2, an entrance clears the renderer's position, scale and
        // pass flags. It also restores SrcOver if an alpha track had changed the composite.
        if (PageRenderer.fillMode == 2 && this.effectType == 0) {
            PageRenderer.cornerY = 0.0;
            PageRenderer.cornerX = 0.0;
            PageRenderer.positionPending = false;
            if (RenderState.gammaEnabled) {
                RenderState.gammaEnabled = false;
                graphics2D.setComposite(AlphaComposite.SrcOver);
            }
            PageRenderer.scaled = false;
            PageRenderer.firstPass = false;
            PageRenderer.firstPass = false;
            PageRenderer.inDrawPass = false;
        }
        // Position track: it is applied only when no position is pending or the renderer's hitSize
        // is still within maxFrame - 1, and hitSize then becomes the current phase capped at
        // maxFrame - 1. A sample beyond xCoords ends the call and skips every later track.
        if ((this.flags & 0x1) != 0x0) {
            final boolean withinLimit = PageRenderer.hitSize <= this.maxFrame - 1;
            if (!PageRenderer.positionPending || withinLimit) {
                if (withinLimit) {
                    PageRenderer.hitSize = ((PageRenderer.currentPhase <= this.maxFrame - 1) ? PageRenderer.currentPhase : (this.maxFrame - 1));
                }
                PageRenderer.positionPending = true;
                final int coordIndex = index * 2;
                if (this.xCoords == null || coordIndex >= this.xCoords.length) {
                    return graphics2D;
                }
                PageRenderer.cornerX = this.xCoords[coordIndex];
                PageRenderer.cornerY = this.xCoords[coordIndex + 1];
                // With path orientation on, the direction of travel at this sample becomes the
                // rotation.
                if (this.useAngles && this.angles != null) {
                    PageRenderer.inDrawPass = true;
                    PageRenderer.rotationAngle = this.angles[index];
                }
            }
        }
        // Clip shapes: the shape and outline arrays are clamped separately, and bit 0x10 of
        // savedCounter records that a clip is set.
        if ((this.flags & 0x10) != 0x0) {
            if (this.pathShapes != null) {
                if (index >= this.pathShapes.length) {
                    index = this.pathShapes.length - 1;
                }
                PageRenderer.clipShape2 = this.pathShapes[index];
            }
            if (this.pathShapesAlt != null) {
                if (index >= this.pathShapesAlt.length) {
                    index = this.pathShapesAlt.length - 1;
                }
                PageRenderer.clipOutline = this.pathShapesAlt[index];
            }
            PageRenderer.savedCounter |= 0x10;
        }
        // Rotation is added to rotationAngle, so it stacks on any path orientation set above.
        if ((this.flags & 0x2) != 0x0) {
            if (index >= this.angles.length) {
                index = this.angles.length - 1;
            }
            PageRenderer.inDrawPass = true;
            PageRenderer.rotationAngle += this.angles[index];
        }
        // Scale: a second scaling effect in the same pass averages with the first, so 0.5 and 1.0
        // give 0.75. Missing arrays end the call, and zero results become 0.001 so the scale never
        // reaches zero.
        if ((this.flags & 0x4) != 0x0) {
            if (this.scaleXs == null || this.scaleYs == null) {
                return graphics2D;
            }
            if (index >= this.scaleXs.length || index >= this.scaleYs.length) {
                index = this.scaleXs.length - 1;
            }
            PageRenderer.scaleX = (PageRenderer.scaled ? ((this.scaleXs[index] + PageRenderer.scaleX) / 2.0f) : this.scaleXs[index]);
            PageRenderer.scaleY = (PageRenderer.scaled ? ((this.scaleYs[index] + PageRenderer.scaleY) / 2.0f) : this.scaleYs[index]);
            // Exit effect 20 keeps full width on its first sample.
            if (this.effectType == 2 && this.effectId == 20 && index == 0) {
                PageRenderer.scaleX = 1.0f;
            }
            PageRenderer.scaled = true;
            if (PageRenderer.scaleX == 0.0f) {
                PageRenderer.scaleX = 0.001f;
            }
            if (PageRenderer.scaleY == 0.0f) {
                PageRenderer.scaleY = 0.001f;
            }
        }
        // Offset track: rotation and rotationAngle2 receive the anchor moved by the offset
        // fraction of boundsRect. For example, anchorX 100, width 50 and offset 0.5 give -125.
        if ((this.flags & 0x8) != 0x0) {
            if (index >= this.offsetXs.length || index >= this.offsetYs.length) {
                index = this.offsetXs.length - 1;
            }
            PageRenderer.firstPass = true;
            PageRenderer.scaleCurrent = this.offsetXs[index];
            PageRenderer.scaleCurrentY = this.offsetYs[index];
            PageRenderer.rotation = -this.anchorX - this.boundsRect.getWidth() * this.offsetXs[index];
            PageRenderer.rotationAngle2 = -this.anchorY - this.boundsRect.getHeight() * this.offsetYs[index];
        }
        if ((this.flags & 0x20) != 0x0) {
            if (index >= this.colors0.length) {
                index = this.colors0.length - 1;
            }
            PageRenderer.highlightColor2 = new Color(this.colors0[index], true);
        }
        if ((this.flags & 0x40) != 0x0) {
            if (index >= this.colors1.length) {
                index = this.colors1.length - 1;
            }
            PageRenderer.shadowColor = new Color(this.colors1[index], true);
        }
        // Alpha: rule 3 is AlphaComposite.SRC_OVER. gammaEnabled records that the composite was
        // changed, so a later entrance can restore it.
        if ((this.flags & 0x100) != 0x0) {
            if (index >= this.alphas.length) {
                index = this.alphas.length - 1;
            }
            RenderState.gammaEnabled = true;
            graphics2D.setComposite(AlphaComposite.getInstance(3, this.alphas[index]));
        }
        // The size track, built from character font sizes, is handed over as currentLineWidth.
        if ((this.flags & 0x400) != 0x0) {
            if (index >= this.opacities.length) {
                index = this.opacities.length - 1;
            }
            PageRenderer.currentLineWidth = this.opacities[index];
        }
        if ((this.flags & 0x800) != 0x0) {
            if (index >= this.fillColors.length) {
                index = this.fillColors.length - 1;
            }
            PageRenderer.borderColor = new Color(this.fillColors[index], true);
        }
        // savedVisible is true when any of the text, size or line-style bits (0x200, 0x400,
        // 0x1000) is set.
        PageRenderer.savedVisible = ((this.flags & 0x1600) != 0x0);
        return graphics2D;
    }

    /**
     * Runs once after each prepare. It hands repeatCount and lastIndex to PageRenderer, but only
     * when repeatCount exceeds 1 or lastIndex is set.
     */
    public void applyPending() {
        if (this.needsRefresh) {
            this.needsRefresh = false;
            if (this.repeatCount > 1 || this.lastIndex != -1) {
                PageRenderer.NO_INDEX = this.repeatCount;
                PageRenderer.NO_OFFSET = this.lastIndex;
            }
        }
    }

    /**
     * Restores per-run state and, unless dirty, loads the flags and keyframe table for the current
     * type and id. Call it before computeFrameRange and prepare, since prepare builds nothing
     * while keyframeData is null.
     */
    public void reset() {
        this.skip = false;
        this.padding = 0.0f;
        this.useShapeClip = false;
        this.endValue = this.endTime;
        // endValue starts again from endTime. Entrance 2 and exit 17 get a near-instant 0.005,
        // type 4 gets 0.1 and a custom preset, and every other effect gets the 0.085 floor.
        if ((this.effectType == 0 && this.effectId == 2) || (this.effectType == 2 && this.effectId == 17)) {
            this.endValue = this.startTime + 0.005f;
        } else if (this.effectType == 4) {
            this.endValue = this.startTime + 0.1f;
            this.timing = -1;
        } else if (this.endTime - this.startTime < 0.085) {
            this.endValue = this.startTime + 0.085f;
        }
        this.savedIndex = -1;
        this.skipDraw = false;
        // Entrance 16 and exit 15 stand for a random effect. Ids are drawn from 0 to 50 until
        // neither 15 nor 16 comes up; entrance 12 then moves to 13 and exit 11 to 12. The original
        // id waits in savedIndex for prepare to restore, setEffectTypeAndId clears dirty so the
        // tables reload, and the preset becomes 4 (0.5).
        if ((this.effectType == 0 && this.effectId == 16) || (this.effectType == 2 && this.effectId == 15)) {
            this.savedIndex = this.effectId;
            while (this.effectId == 16 || this.effectId == 15) {
                this.effectId = (int) (Math.random() * 51.0);
                if ((this.effectId == 12 && this.effectType == 0) || (this.effectId == 11 && this.effectType == 2)) {
                    ++this.effectId;
                }
            }
            this.setEffectTypeAndId(this.effectType, this.effectId);
            this.timing = 4;
        }
        // setTiming recomputes endTime from the preset; a custom preset of -1 keeps the current
        // endTime.
        if (!this.dirty) {
            this.setTiming(this.timing);
            this.dirty = true;
            if ((this.effectType == 0 && this.effectId == 2) || (this.effectType == 2 && this.effectId == 17)) {
                this.endValue = this.startTime + 0.005f;
            }
            // Entrance tables are read in pairs, with the flags at effectId * 2, and ids above 51
            // become 16. Each variants row holds a group of three for each option: column 0 picks
            // the keyframe row, 1 the motion path and 2 the clip shape. An option past the end of
            // the row falls back to group 0; option 2 gives index 6, which a six-entry row cannot
            // hold.
            if (this.effectType == 0) {
                if (this.effectId > 51) {
                    this.effectId = 16;
                }
                if (this.effectId * 2 > -1 && this.effectId * 2 < CustomBarActionListener.entranceFlags.length) {
                    this.flags = CustomBarActionListener.entranceFlags[this.effectId * 2];
                    final int[] variants = CustomBarActionListener.entranceVariants[this.effectId];
                    int level3;
                    if (this.level3 < 0) {
                        level3 = 0;
                    } else {
                        level3 = this.level3 * 3;
                    }
                    int variantIndex;
                    if (level3 > variants.length - 3) {
                        variantIndex = 0;
                    } else {
                        variantIndex = level3;
                    }
                    this.keyframeData = CustomBarActionListener.entranceKeyframes[variants[variantIndex]];
                }
                // Entrance 12 always plays reversed.
                if (this.effectId == 12) {
                    this.setReverse(true);
                }
            } else if (this.effectType == 1) {
                // Emphasis ids above 30 become 0. With neither a text line nor a shape target, the
                // text, fill-color and line-style bits (0x1A00) are removed; with a text line,
                // bits 0x20, 0x40 and 0x80 are removed. The keyframe row index sits next to the
                // flags, at effectId * 2 + 1.
                if (this.effectId > 30) {
                    this.effectId = 0;
                }
                if (this.effectId * 2 > -1 && this.effectId * 2 < CustomBarActionListener.emphasisFlags.length) {
                    final int targetIndex = this.targetIndex;
                    final int shapeTarget = this.getShapeTarget();
                    this.flags = CustomBarActionListener.emphasisFlags[this.effectId * 2];
                    if (targetIndex == -1 && shapeTarget == -1) {
                        this.flags &= ~0x1A00;
                    } else if (targetIndex > -1) {
                        this.flags &= 0xFFFFFF1F;
                    }
                    this.keyframeData = CustomBarActionListener.emphasisKeyframes[CustomBarActionListener.emphasisFlags[this.effectId * 2 + 1]];
                }
            } else if (this.effectType == 2) {
                // Exit ids above 51 become 15, the random exit. The rest mirrors the entrance
                // lookup.
                if (this.effectId > 51) {
                    this.effectId = 15;
                }
                if (this.effectId * 2 > -1 && this.effectId * 2 < CustomBarActionListener.exitFlags.length) {
                    this.flags = CustomBarActionListener.exitFlags[this.effectId * 2];
                    final int[] variants = CustomBarActionListener.exitVariants[this.effectId];
                    int level4 = 0;
                    if (this.level3 >= 0) {
                        level4 = this.level3 * 3;
                    }
                    int variantIndex;
                    if (level4 > variants.length - 3) {
                        variantIndex = 0;
                    } else {
                        variantIndex = level4;
                    }
                    this.keyframeData = CustomBarActionListener.exitKeyframes[variants[variantIndex]];
                }
            } else if (this.effectType == 3) {
                // Motion paths use one built-in position record, running from 0 to 100 percent
                // with values 0 to 100 and path 0. An effect with no times yet gets preset 2.
                this.flags = 1;
                this.keyframeData = new int[]{1, 5, 0, 100, 0, 100, 0};
                if (this.startTime == 0.0f && this.endValue == 0.0f) {
                    this.setTiming(2);
                }
            } else if (this.effectType == 4) {
                // Type 4 has no tracks, so prepare builds nothing for it.
                this.flags = 0;
                this.keyframeData = null;
            }
            if ((this.flags & 0x400) != 0x0) {
                this.fillKind = 2;
            } else if ((this.flags & 0x1A00) != 0x0) {
                this.fillKind = 1;
            } else {
                this.fillKind = 0;
            }
        }
    }

    /**
     * Anchors the effect, builds every track for the current sampleCount and works out the frame
     * limits, so computeFrameRange must run first. array holds per-run shifts, read at index * 10
     * + 28 and index * 10 + 29.
     */
    public void prepare(final Rectangle rectangle, final Rectangle rectB, final Rectangle targetRect, final double pivotX, final double pivotY, final SheetModel model, final ISolidObject solidObject, final Rectangle clipRect, final int[] array, final Rectangle rectangle2) {
        this.boundsRect = rectangle;
        this.rectB = rectB;
        this.needsRefresh = true;
        this.clipRect = clipRect;
        Rectangle objectShapeBounds;
        // shapeMode chooses the rectangle that anchoring and the tracks use; when it is unset or
        // 2, rectangle2 is preferred when one is given.
        if (this.shapeMode == 0) {
            objectShapeBounds = rectangle;
        } else if (this.shapeMode == 1) {
            objectShapeBounds = this.rectB;
        } else if (rectangle2 != null) {
            objectShapeBounds = rectangle2;
        } else {
            objectShapeBounds = rectangle;
        }
        // Linked shapes anchored at the centre, outside mode 2, take their centre from the object
        // itself rather than from a rectangle.
        if (this.anchorType == 0 && this.shapeMode != 2 && ShapeUtil.isLinkedShapeType(solidObject.getShapeType())) {
            final Point2D.Float origin = new Point2D.Float(0.0f, 0.0f);
            final Point2D finalCenterPoint = solidObject.getFinalCenterPoint(pivotX, pivotY, origin);
            this.anchorX = (float) finalCenterPoint.getX();
            this.anchorY = (float) finalCenterPoint.getY();
        } else {
            this.anchorAt(objectShapeBounds);
        }
        this.targetRect = targetRect;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        // elementCount is 100 / scalePercent, at least 1: 10 gives 10, and 150 gives 0 and so 1.
        if (this.elements != null) {
            this.elementCount = (int) (100.0f / this.getScalePercent());
            this.elementCount = ((this.elementCount == 0) ? 1 : this.elementCount);
        }
        this.lastIndex = this.getAfterIndex();
        this.elementIndex = 0;
        // Tracks are built before computeLimits, which needs the elements and sampleCount as they
        // stand afterwards. The random-effect id is restored only after both calls.
        this.computeKeyframes(model, solidObject, array, objectShapeBounds);
        this.computeLimits();
        if (this.savedIndex != -1) {
            this.effectId = this.savedIndex;
        }
        this.elementStep = this.sampleCount * this.getScalePercent() / 100.0f;
    }

    /**
     * Walks keyframeData record by record and builds each track the flags allow, converting
     * percent positions to samples. A record whose bit is off is skipped by its length. At the
     * end, flags is narrowed to the kinds actually built, so applyFrame reads only arrays that
     * exist. A missing motion path sets skipDraw and returns early.
     */
    private void computeKeyframes(final SheetModel model, final ISolidObject solidObject, final int[] array, final Rectangle rectangle) {
        if (this.keyframeData == null) {
            return;
        }
        if (this.document == null) {
            this.document = model.getModel().copy();
        }
        // Loop types 0 and 1 turn autofit on for every member of a group, or for the shape itself;
        // other types turn it off.
        final int loopType = this.getLoopType();
        if (loopType == 1 || loopType == 0) {
            if (solidObject.isGroup()) {
                final ISolidObject[] objects = solidObject.getObjects();
                if (objects != null) {
                    for (final ISolidObject member : objects) {
                        ((ShapeObject) member).setAutoFit(true);
                    }
                }
            } else {
                ((ShapeObject) solidObject).setAutoFit(true);
            }
        } else {
            ((ShapeObject) solidObject).setAutoFit(false);
        }
        // keyframe data is a sequence of records: kind, value count, values
        int pos = 0;
        final boolean exitEffect = this.effectType == 2;
        this.useAngles = this.isForward();
        int usedFlags = 0;
        while (pos < this.keyframeData.length - 1) {
            if (this.keyframeData[pos] == 1) {
                if ((this.flags & 0x1) == 0x0) {
                    pos += this.keyframeData[pos + 1] + 2;
                    continue;
                }
                usedFlags |= 0x1;
                // Position segments hold five values: start and end percent, from and to values,
                // and a path index. Sample positions round down, so with 24 samples a 50 percent
                // point is sample 12.
                final int coordCount = this.sampleCount * 2 + 2;
                this.xCoords = new float[coordCount];
                final int firstSample = (int) (this.keyframeData[pos + 2] * this.sampleCount / 100.0);
                final int lastSample = (int) (this.keyframeData[pos + this.keyframeData[pos + 1] - 2] * this.sampleCount / 100.0);
                final int segmentCount = this.keyframeData[pos + 1] / 5;
                pos += 2;
                Shape shape = null;
                ISolidObject pathObject = null;
                final boolean shrinking = this.isShrinking();
                final int fullSampleCount = this.sampleCount;
                // Motion paths come from row 49 of the document, looked up by sourceId. When
                // shrinking, the path is resampled at half the samples because it is then mirrored
                // to run out and back, and sampleCount is restored after mirroring.
                if (this.effectType == 3) {
                    if (shrinking) {
                        this.sampleCount /= 2;
                    }
                    pathObject = (ISolidObject) this.document.getEntry(49, this.getSourceId());
                    if (pathObject == null) {
                        this.skipDraw = true;
                        return;
                    }
                    final ISolidObject parentObject = (ISolidObject) pathObject.getParentObject();
                    if (parentObject == null) {
                        this.skipDraw = true;
                        return;
                    }
                    shape = ObjectRenderUtil.transformShape(pathObject.getFinalShape(), this.pivotX, this.pivotY, new Point2D.Float(0.0f, 0.0f));
                    // A path drawn on a different parent moves the anchor by the distance between
                    // the parent's centre and the centre of the reference rectangle (rectB, else
                    // boundsRect, else the given rectangle).
                    if (parentObject != solidObject) {
                        parentObject.setShowBoundsChanged(true);
                        final Rectangle bounds = ObjectRenderUtil.transformShape(parentObject.getObjectShapeBounds(), this.pivotX, this.pivotY, new Point2D.Float(0.0f, 0.0f)).getBounds();
                        parentObject.setShowBoundsChanged(true);
                        Rectangle reference;
                        if (this.rectB != null) {
                            reference = this.rectB;
                        } else if (this.boundsRect != null) {
                            reference = this.boundsRect;
                        } else {
                            reference = rectangle;
                        }
                        final float dx = (float) (bounds.getCenterX() - reference.getCenterX());
                        final float dy = (float) (bounds.getCenterY() - reference.getCenterY());
                        this.anchorX += dx;
                        this.anchorY += dy;
                    }
                }
                for (int i = 0; i < segmentCount; ++i) {
                    // slope is the change in value per percent, and the segment's from and to
                    // values are evaluated again at the rounded sample positions. For 0 to 100
                    // percent and values 0 to 100 with 24 samples, slope 1 gives 0 and 100.
                    final int segmentStart = (int) (this.keyframeData[pos] * this.sampleCount / 100.0);
                    final int segmentEnd = (int) (this.keyframeData[pos + 1] * this.sampleCount / 100.0);
                    final float slope = (float) (this.keyframeData[pos + 3] - this.keyframeData[pos + 2]) / (this.keyframeData[pos + 1] - this.keyframeData[pos]);
                    final int startValue = (int) (((float) segmentStart / this.sampleCount * 100.0f - this.keyframeData[pos]) * slope + this.keyframeData[pos + 2]);
                    final int endValue = (int) (((float) segmentEnd / this.sampleCount * 100.0f - this.keyframeData[pos]) * slope + this.keyframeData[pos + 2]);
                    float[] points = null;
                    if (shape != null) {
                        // The path is resampled into segmentEnd - segmentStart points around the
                        // anchor, following the path's reverse flag and the visible and enabled
                        // attributes.
                        final float[] resamplePath = AnimationUtils.resamplePath(new GeneralPath(shape), null, segmentEnd - segmentStart, this.anchorX, this.anchorY, pathObject.isPathReverse(), this.isVisible(), this.isEnabled());
                        // Mirroring appends the points in reverse order, so points a, b, c become
                        // a, b, c, c, b, a.
                        if (shrinking) {
                            final int pointCount = resamplePath.length / 2;
                            final float[] mirrored = new float[pointCount * 4];
                            final int last = mirrored.length - 1;
                            System.arraycopy(resamplePath, 0, mirrored, 0, resamplePath.length);
                            for (int j = 0; j < pointCount; ++j) {
                                mirrored[last - j * 2 - 1] = resamplePath[j * 2];
                                mirrored[last - j * 2] = resamplePath[j * 2 + 1];
                            }
                            points = mirrored;
                            this.sampleCount = fullSampleCount;
                        } else {
                            points = resamplePath;
                        }
                        // Direction of travel at each point: atan of the step, plus pi for
                        // leftward steps, and plus or minus pi/2 for vertical ones. The track
                        // index adds a fixed angle: 1000 adds nothing, -1000 adds pi, and any
                        // other value is read as degrees times 10000, so 900000 adds pi/2.
                        if (this.useAngles) {
                            final int pointCount = points.length / 2;
                            this.angles = new float[pointCount];
                            final int trackIndex = this.getTrackIndex();
                            final float angleOffset = (float) (trackIndex == 1000 ? 0.0
                                    : trackIndex == -1000 ? 3.141592653589793 : 0.017453292519943295 * trackIndex / 10000.0);
                            for (int k = 0; k < pointCount - 1; ++k) {
                                final float dy = points[(k + 1) * 2 + 1] - points[k * 2 + 1];
                                final float dx = points[(k + 1) * 2] - points[k * 2];
                                if (dx > 0.0f) {
                                    this.angles[k] = (float) Math.atan(dy / dx);
                                } else if (dx < 0.0f) {
                                    this.angles[k] = (float) (3.141592653589793 + Math.atan(dy / dx));
                                } else if (dy > 0.0f) {
                                    this.angles[k] = 1.5707964f;
                                } else if (dy < 0.0f) {
                                    this.angles[k] = -1.5707964f;
                                }
                                this.angles[k] += angleOffset;
                            }
                            // The first angle copies the third, and the last copies the one before
                            // it, since the end point has no following point.
                            this.angles[0] = this.angles[2];
                            this.angles[pointCount - 1] = this.angles[pointCount - 2];
                            // Angles are mirrored like the points, then one entry near the end is
                            // copied from its neighbour.
                            if (shrinking) {
                                final float[] mirroredAngles = new float[pointCount * 2];
                                final int last = mirroredAngles.length - 1;
                                System.arraycopy(this.angles, 0, mirroredAngles, 0, this.angles.length);
                                for (int l = 0; l < pointCount; ++l) {
                                    mirroredAngles[last - l] = this.angles[l];
                                }
                                mirroredAngles[last - 1] = mirroredAngles[last - 2];
                                this.angles = mirroredAngles;
                            }
                        }
                    } else {
                        // Table motion: entrance and exit take the motion path from column 1 of
                        // the option's group, and emphasis takes it from the segment's fifth
                        // value. An exception during the lookup retries with group 0.
                        int pathIndex;
                        try {
                            final int column = 1;
                            if (!exitEffect) {
                                if (this.effectType == 0) {
                                    pathIndex = CustomBarActionListener.entranceVariants[this.effectId][(this.level3 < 0) ? column : (this.level3 * 3 + column)];
                                } else if (this.effectType == 1) {
                                    pathIndex = this.keyframeData[pos + 4];
                                } else {
                                    pathIndex = -1;
                                }
                            } else {
                                pathIndex = CustomBarActionListener.exitVariants[this.effectId][(this.level3 < 0) ? column : (this.level3 * 3 + column)];
                            }
                        } catch (Exception ex) {
                            pathIndex = 1;
                            if (!exitEffect) {
                                if (this.effectType == 0) {
                                    pathIndex = CustomBarActionListener.entranceVariants[this.effectId][pathIndex];
                                } else if (this.effectType == 1) {
                                    pathIndex = this.keyframeData[pos + 4];
                                } else {
                                    pathIndex = -1;
                                }
                            } else {
                                pathIndex = CustomBarActionListener.exitVariants[this.effectId][pathIndex];
                            }
                        }
                        // Path tables of kind 0 give a straight line and kind 1 a stored track;
                        // AnimationUtils scales both to the rectangle and the target rectangle.
                        final int[] pathTable = CustomBarActionListener.motionPaths[pathIndex];
                        final float[] computeAnimationValues = AnimationUtils.computeAnimationValues(pathTable, 3, rectangle, this.targetRect);
                        if (pathTable[0] == 0) {
                            points = AnimationUtils.computeLinePoints(rectangle.x, rectangle.y, startValue, endValue, computeAnimationValues, segmentEnd - segmentStart, exitEffect);
                        } else if (pathTable[0] == 1) {
                            points = AnimationUtils.resampleTrack(rectangle.x, rectangle.y, startValue, endValue, computeAnimationValues, AnimationUtils.getAnimationPoints(pathTable[1]), segmentEnd - segmentStart, exitEffect);
                        }
                    }
                    // Points are copied in at segmentStart rounded down to an even offset, so the
                    // x,y pairs stay aligned.
                    System.arraycopy(points, 0, this.xCoords, segmentStart - segmentStart % 2, points.length);
                    pos += 5;
                }
                // The spare last pair repeats the final position, while reversed effects instead
                // set the last two pairs to zero.
                if (this.reverse) {
                    this.xCoords[coordCount - 4] = 0.0f;
                    this.xCoords[coordCount - 2] = 0.0f;
                    this.xCoords[coordCount - 3] = 0.0f;
                    this.xCoords[coordCount - 1] = 0.0f;
                    continue;
                }
                this.xCoords[coordCount - 2] = this.xCoords[coordCount - 4];
                this.xCoords[coordCount - 1] = this.xCoords[coordCount - 3];
                continue;
            }
            // Clip shapes: column 2 of the option's group names the shape set, and -1 means none.
            // When clipRect is given, it is shifted by the stored offset before its shapes are
            // built. The record is taken to be five ints long.
            if (this.keyframeData[pos] == 16) {
                if ((this.flags & 0x10) == 0x0) {
                    pos += this.keyframeData[pos + 1] + 2;
                    continue;
                }
                usedFlags |= 0x10;
                final int shapeIndex = exitEffect ? CustomBarActionListener.exitVariants[this.effectId][(this.level3 < 0) ? 2 : (this.level3 * 3 + 2)] : CustomBarActionListener.entranceVariants[this.effectId][(this.level3 < 0) ? 2 : (this.level3 * 3 + 2)];
                if (shapeIndex != -1) {
                    if (!this.useShapeClip || AnimationUtils.needsAnimation(solidObject)) {
                        this.pathShapes = AnimationUtils.getAnimationShapesForBounds(shapeIndex, 0, this.sampleCount, rectangle, this.sampleCount, exitEffect);
                    }
                    if (this.clipRect != null) {
                        this.clipRect.x -= this.offsetX;
                        this.clipRect.y -= this.offsetY;
                        this.pathShapesAlt = AnimationUtils.getAnimationShapesForBounds(shapeIndex, 0, this.sampleCount, this.clipRect, this.sampleCount, exitEffect);
                    }
                }
                pos += 5;
                continue;
            }
            // Rotation segments hold four values: start and end percent, then from and to degrees.
            if (this.keyframeData[pos] == 2 && !this.useAngles) {
                if ((this.flags & 0x2) == 0x0) {
                    pos += this.keyframeData[pos + 1] + 2;
                    continue;
                }
                usedFlags |= 0x2;
                final int firstSample = (int) (this.keyframeData[pos + 2] * this.sampleCount / 100.0);
                final int count = (int) (this.keyframeData[pos + this.keyframeData[pos + 1] - 1] * this.sampleCount / 100.0) - firstSample + 1;
                this.angles = new float[count];
                final int segmentCount = this.keyframeData[pos + 1] / 4;
                pos += 2;
                int out = 0;
                float targetAngle = -1.0f;
                boolean negate = false;
                // Emphasis 8 spins to getOpacityScale degrees, turning the other way when the
                // group id is 1. Emphasis 27 in split mode skips the record.
                if (this.effectType == 1) {
                    if (this.effectId == 8) {
                        targetAngle = this.getOpacityScale();
                        negate = (this.getGroupId() == 1);
                    } else if (this.effectId == 27 && this.getSplitMode() > 0) {
                        pos += this.keyframeData[pos - 1];
                        continue;
                    }
                }
                for (int i = 0; i < segmentCount; ++i) {
                    final int segmentStart = (int) (this.keyframeData[pos] * this.sampleCount / 100.0);
                    final int segmentEnd = (int) (this.keyframeData[pos + 1] * this.sampleCount / 100.0);
                    // Each sample is one step further on, so the first is already past the start:
                    // 0 to 360 over 24 samples gives 15, 30 and so on up to 360 degrees, stored in
                    // radians.
                    float step = (((targetAngle != -1.0f) ? targetAngle : this.keyframeData[pos + 3]) - this.keyframeData[pos + 2]) * 1.0f / (segmentEnd - segmentStart);
                    if (negate) {
                        step = -step;
                    }
                    final int end = (segmentEnd > this.sampleCount) ? this.sampleCount : segmentEnd;
                    for (int s = (segmentStart < 0) ? 0 : segmentStart; s < end; ++s) {
                        this.angles[out++] = (float) ((this.keyframeData[pos + 2] + step * (s - segmentStart + 1)) * 3.141592653589793 / 180.0);
                    }
                    pos += 4;
                }
                // Exit and reversed effects end with two zero angles, while others repeat the last
                // angle into the spare slot.
                if (exitEffect | this.reverse) {
                    this.angles[count - 2] = 0.0f;
                    this.angles[count - 1] = 0.0f;
                    continue;
                }
                this.angles[count - 1] = this.angles[count - 2];
                continue;
            }
            // Scale segments hold six values: start and end percent, then from and to percent for
            // x and again for y.
            if (this.keyframeData[pos] == 4) {
                if ((this.flags & 0x4) == 0x0) {
                    pos += this.keyframeData[pos + 1] + 2;
                    continue;
                }
                usedFlags |= 0x4;
                final int firstSample = (int) (this.keyframeData[pos + 2] * this.sampleCount / 100.0);
                final int count = (int) (this.keyframeData[pos + this.keyframeData[pos + 1] - 3] * this.sampleCount / 100.0) - firstSample + 1;
                this.scaleXs = new float[count];
                this.scaleYs = new float[count];
                final int segmentCount = this.keyframeData[pos + 1] / 6;
                pos += 2;
                int out = 0;
                float targetScale = -1.0f;
                int colorMode = -1;
                // Emphasis 0 scales to getOpacityScale * 100 percent, so 1.5 gives 150. Its color
                // mode keeps one axis still when it is 0 or 1.
                if (this.effectType == 1 && this.effectId == 0) {
                    targetScale = this.getOpacityScale() * 100.0f;
                    colorMode = this.getColorMode();
                }
                for (int i = 0; i < segmentCount; ++i) {
                    final int segmentStart = (int) (this.keyframeData[pos] * this.sampleCount / 100.0);
                    final int segmentEnd = (int) (this.keyframeData[pos + 1] * this.sampleCount / 100.0);
                    final float stepX = colorMode != 1 ? (((targetScale != -1.0f) ? targetScale : this.keyframeData[pos + 3]) - this.keyframeData[pos + 2]) / 100.0f / (segmentEnd - segmentStart)
                            : 0.0f;
                    final float stepY = colorMode != 0 ? (((targetScale != -1.0f) ? targetScale : this.keyframeData[pos + 5]) - this.keyframeData[pos + 4]) / 100.0f / (segmentEnd - segmentStart)
                            : 0.0f;
                    final int end = (segmentEnd > this.sampleCount) ? this.sampleCount : segmentEnd;
                    for (int s = (segmentStart < 0) ? 0 : segmentStart; s < end; ++s) {
                        this.scaleXs[out] = this.keyframeData[pos + 2] / 100.0f + stepX * (s - segmentStart + 1);
                        this.scaleYs[out] = this.keyframeData[pos + 4] / 100.0f + stepY * (s - segmentStart + 1);
                        // Zero scales become 0.001.
                        this.scaleXs[out] = this.scaleXs[out] == 0.0f ? 0.001f : this.scaleXs[out];
                        this.scaleYs[out] = this.scaleYs[out] == 0.0f ? 0.001f : this.scaleYs[out];
                        out++;
                    }
                    pos += 6;
                }
                // Reversed effects end at full size.
                if (this.reverse) {
                    this.scaleXs[count - 2] = 1.0f;
                    this.scaleXs[count - 1] = 1.0f;
                    this.scaleYs[count - 2] = 1.0f;
                    this.scaleYs[count - 1] = 1.0f;
                    continue;
                }
                this.scaleXs[count - 1] = this.scaleXs[count - 2];
                this.scaleYs[count - 1] = this.scaleYs[count - 2];
                continue;
            }
            // Offset segments are laid out like scale segments, but the values are fractions of
            // the bounds, and each segment starts exactly at its from value rather than one step
            // in.
            if (this.keyframeData[pos] == 8) {
                if ((this.flags & 0x8) == 0x0) {
                    pos += this.keyframeData[pos + 1] + 2;
                    continue;
                }
                usedFlags |= 0x8;
                final int firstSample = (int) (this.keyframeData[pos + 2] * this.sampleCount / 100.0);
                final int count = (int) (this.keyframeData[pos + this.keyframeData[pos + 1] - 3] * this.sampleCount / 100.0) - firstSample + 1;
                this.offsetXs = new float[count];
                this.offsetYs = new float[count];
                final int segmentCount = this.keyframeData[pos + 1] / 6;
                pos += 2;
                int out = 0;
                for (int i = 0; i < segmentCount; ++i) {
                    final int segmentStart = (int) (this.keyframeData[pos] * this.sampleCount / 100.0);
                    final int segmentEnd = (int) (this.keyframeData[pos + 1] * this.sampleCount / 100.0);
                    final float stepX = (this.keyframeData[pos + 3] - this.keyframeData[pos + 2]) / 100.0f / (segmentEnd - segmentStart);
                    final float stepY = (this.keyframeData[pos + 5] - this.keyframeData[pos + 4]) / 100.0f / (segmentEnd - segmentStart);
                    final int end = (segmentEnd > this.sampleCount) ? this.sampleCount : segmentEnd;
                    for (int s = (segmentStart < 0) ? 0 : segmentStart; s < end; ++s) {
                        this.offsetXs[out] = this.keyframeData[pos + 2] / 100.0f + stepX * (s - segmentStart);
                        this.offsetYs[out] = this.keyframeData[pos + 4] / 100.0f + stepY * (s - segmentStart);
                        ++out;
                    }
                    pos += 6;
                }
                this.offsetXs[count - 1] = this.offsetXs[count - 2];
                this.offsetYs[count - 1] = this.offsetYs[count - 2];
                continue;
            }
            // Alpha segments hold four values in percent. Emphasis 7 fades to 100 -
            // getOpacityScale * 100, clamped to 0 to 100, so 0.25 gives 75, an alpha of 0.75.
            if (this.keyframeData[pos] == 256) {
                if ((this.flags & 0x100) == 0x0) {
                    pos += this.keyframeData[pos + 1] + 2;
                    continue;
                }
                usedFlags |= 0x100;
                final int firstSample = (int) (this.keyframeData[pos + 2] * this.sampleCount / 100.0);
                final int count = (int) (this.keyframeData[pos + this.keyframeData[pos + 1] - 1] * this.sampleCount / 100.0) - firstSample + 1;
                this.alphas = new float[count];
                final int segmentCount = this.keyframeData[pos + 1] / 4;
                pos += 2;
                int out = 0;
                float targetAlpha = -1.0f;
                if (this.effectType == 1 && this.effectId == 7) {
                    final float percent = 100.0f - this.getOpacityScale() * 100.0f;
                    targetAlpha = ((percent > 100.0f) ? 100.0f : ((percent < 0.0f) ? 0.0f : percent));
                }
                for (int i = 0; i < segmentCount; ++i) {
                    final int segmentStart = (int) (this.keyframeData[pos] * this.sampleCount / 100.0);
                    final int segmentEnd = (int) (this.keyframeData[pos + 1] * this.sampleCount / 100.0);
                    final float step = (((targetAlpha != -1.0f) ? targetAlpha : this.keyframeData[pos + 3]) - this.keyframeData[pos + 2]) / 100.0f / (segmentEnd - segmentStart);
                    final int end = (segmentEnd > this.sampleCount) ? this.sampleCount : segmentEnd;
                    final float startAlpha = this.keyframeData[pos + 2] / 100.0f;
                    for (int s = (segmentStart < 0) ? 0 : segmentStart; s < end; ++s) {
                        this.alphas[out++] = startAlpha + step * (s - segmentStart + 1);
                    }
                    pos += 4;
                }
                this.alphas[count - 1] = this.alphas[count - 2];
                // Reversed effects end fully opaque, and so does emphasis 7 with a preset below 5.
                if (this.reverse) {
                    this.alphas[count - 2] = 1.0f;
                    this.alphas[count - 1] = 1.0f;
                } else {
                    this.alphas[count - 1] = this.alphas[count - 2];
                }
                if (this.effectType == 1 && this.effectId == 7 && this.getTiming() < 5) {
                    this.alphas[count - 2] = 1.0f;
                    this.alphas[count - 1] = 1.0f;
                }
                continue;
            }
            // The two color kinds and the fill-color kind are handled after this block; every
            // other kind is matched here.
            if (this.keyframeData[pos] != 32 && this.keyframeData[pos] != 64 && this.keyframeData[pos] != 2048) {
                if (this.keyframeData[pos] == 512) {
                    if ((this.flags & 0x200) == 0x0) {
                        pos += this.keyframeData[pos + 1] + 2;
                        continue;
                    }
                    // Text: one entry per sample, each holding the effect's text, except that
                    // presets below 6 (custom included) leave the last two samples empty. pos
                    // moves on by two for each sample.
                    this.texts = new String[this.sampleCount];
                    usedFlags |= 0x200;
                    for (int i = 0; i < this.sampleCount; ++i) {
                        if (this.getTiming() < 6 && (i == this.sampleCount - 1 || i == this.sampleCount - 2)) {
                            this.texts[i] = null;
                        } else {
                            this.texts[i] = this.getText();
                        }
                        pos += 2;
                    }
                    continue;
                }
                if (this.keyframeData[pos] == 1024) {
                    if ((this.flags & 0x400) == 0x0) {
                        pos += this.keyframeData[pos + 1] + 2;
                        continue;
                    }
                    final float charFontSize = TextLayouts.getCharFontSize(solidObject, (this.targetIndex == -1) ? 0 : this.targetIndex, 0L);
                    final int firstSample = (int) (this.keyframeData[pos + 2] * this.sampleCount / 100.0);
                    final int count = (int) (this.keyframeData[pos + this.keyframeData[pos + 1] - 1] * this.sampleCount / 100.0) - firstSample + 1;
                    this.opacities = new float[count];
                    final int segmentCount = this.keyframeData[pos + 1] / 4;
                    pos += 2;
                    int out = 0;
                    PathGeometry[] runs = null;
                    PathGeometry[] runs2 = null;
                    final AttributeSet2 attSet2 = TextLayouts.createStyle(solidObject, null, -1, -1, -1, null, charFontSize * this.getOpacityScale());
                    final int splitMode = this.getSplitMode();
                    // Split modes 0 and 1 gather runs from all lines or from the target line; mode
                    // 1 uses run rectangles and also collects plain runs into runs2. Mode 2
                    // gathers plain runs. When there are no runs at all, the segments are skipped
                    // and the size bit stays off.
                    if (splitMode < 2) {
                        if (this.targetIndex == -1) {
                            final int lineCount = TextLayouts.getLineCount(solidObject);
                            int total = 0;
                            final Vector<PathGeometry[]> vector = new Vector<PathGeometry[]>();
                            for (int line = 0; line < lineCount; ++line) {
                                final PathGeometry[] lineRuns = (splitMode == 1) ? TextLayouts.getRunRectsByStyle(solidObject, attSet2, line) : TextLayouts.collectRunsByStyle(solidObject, attSet2, line);
                                vector.add(lineRuns);
                                total += ((lineRuns == null) ? 0 : lineRuns.length);
                            }
                            if (total == 0) {
                                pos += segmentCount * 4;
                                continue;
                            }
                            runs = new PathGeometry[total];
                            int offset = 0;
                            for (int line = 0; line < lineCount; ++line) {
                                final PathGeometry[] lineRuns = vector.get(line);
                                if (lineRuns != null) {
                                    System.arraycopy(lineRuns, 0, runs, offset, lineRuns.length);
                                    offset += lineRuns.length;
                                }
                            }
                        } else {
                            runs = ((splitMode == 1) ? TextLayouts.getRunRectsByStyle(solidObject, attSet2, this.targetIndex) : TextLayouts.collectRunsByStyle(solidObject, attSet2, this.targetIndex));
                        }
                        if (splitMode == 1) {
                            if (this.targetIndex == -1) {
                                final int lineCount = TextLayouts.getLineCount(solidObject);
                                int total = 0;
                                final Vector<PathGeometry[]> vector = new Vector<PathGeometry[]>();
                                for (int line = 0; line < lineCount; ++line) {
                                    final PathGeometry[] lineRuns = TextLayouts.collectRunsByStyle(solidObject, attSet2, line);
                                    vector.add(lineRuns);
                                    total += ((lineRuns == null) ? 0 : lineRuns.length);
                                }
                                runs2 = new PathGeometry[total];
                                int offset = 0;
                                for (int line = 0; line < lineCount; ++line) {
                                    final PathGeometry[] lineRuns = vector.get(line);
                                    if (lineRuns != null) {
                                        System.arraycopy(lineRuns, 0, runs2, offset, lineRuns.length);
                                        offset += lineRuns.length;
                                    }
                                }
                            } else {
                                runs2 = TextLayouts.collectRunsByStyle(solidObject, attSet2, this.targetIndex);
                            }
                        }
                    } else if (splitMode == 2) {
                        if (this.targetIndex == -1) {
                            final int lineCount = TextLayouts.getLineCount(solidObject);
                            int total = 0;
                            final Vector<PathGeometry[]> vector = new Vector<PathGeometry[]>();
                            for (int line = 0; line < lineCount; ++line) {
                                final PathGeometry[] lineRuns = TextLayouts.collectRunsByStyle(solidObject, attSet2, line);
                                vector.add(lineRuns);
                                if (lineRuns != null) {
                                    total += lineRuns.length;
                                }
                            }
                            if (total == 0) {
                                pos += segmentCount * 4;
                                continue;
                            }
                            runs = new PathGeometry[total];
                            int offset = 0;
                            for (int line = 0; line < lineCount; ++line) {
                                final PathGeometry[] lineRuns = vector.get(line);
                                if (lineRuns != null) {
                                    System.arraycopy(lineRuns, 0, runs, offset, lineRuns.length);
                                    offset += lineRuns.length;
                                }
                            }
                        } else {
                            runs = TextLayouts.collectRunsByStyle(solidObject, TextLayouts.createStyle(solidObject, null, -1, -1, -1, null, charFontSize * this.getOpacityScale()), this.targetIndex);
                            if (runs == null) {
                                runs = new PathGeometry[0];
                            }
                        }
                    }
                    // With a target line and no elements yet, the elements come from that line's
                    // run rectangles; the first one is selected and shifted by the line's entries
                    // in array.
                    if (this.elements == null && this.targetIndex != -1) {
                        this.elements = TextLayouts.getRunRects(solidObject, this.targetIndex);
                        if (this.elements == null || this.elements.length <= 0) {
                            pos += segmentCount * 4;
                            continue;
                        }
                        this.elements[0].setSelected(true);
                        this.elements[0].setShift(array[this.targetIndex * 10 + 28], array[this.targetIndex * 10 + 29]);
                    }
                    // Only when the counts match does each run get shifted by the array entries
                    // for its mode. Each element then interpolates toward its run and fills its
                    // growth scales with getOpacityScale - 1.
                    if (this.elements != null && runs != null && this.elements.length == runs.length) {
                        for (int length = this.elements.length, i = 0; i < length; ++i) {
                            final int shiftIndex = runs[i].getMode() * 10;
                            final float shiftX = array[shiftIndex + 28];
                            final float shiftY = array[shiftIndex + 29];
                            runs[i].setCurX(runs[i].getOriginX() + shiftX);
                            runs[i].setCurY(runs[i].getOriginY() + shiftY);
                            final Rectangle2D frame = runs[i].getFrame();
                            frame.setFrame(frame.getX() + shiftX, frame.getY() + shiftY, frame.getWidth(), frame.getHeight());
                            this.elements[i].interpolatePoints(runs[i].getCurX(), runs[i].getCurY(), this.sampleCount, this.reverse);
                            this.elements[i].fillScales(this.getOpacityScale() - 1.0f, this.sampleCount, this.reverse);
                            this.elements[i].setHeightOffset((float) (frame.getHeight() - this.elements[i].getFrame().getHeight()));
                        }
                    }
                    if (this.elements2 != null && runs2 != null && this.elements2.length == runs2.length) {
                        for (int length = this.elements2.length, i = 0; i < length; ++i) {
                            final int shiftIndex = runs2[i].getMode() * 10;
                            final float shiftX = array[shiftIndex + 28];
                            final float shiftY = array[shiftIndex + 29];
                            runs2[i].setCurX(runs2[i].getOriginX() + shiftX);
                            runs2[i].setCurY(runs2[i].getOriginY() + shiftY);
                            final Rectangle2D frame = runs2[i].getFrame();
                            frame.setFrame(frame.getX() + shiftX, frame.getY() + shiftY, frame.getWidth(), frame.getHeight());
                            this.elements2[i].interpolatePoints(runs2[i].getCurX(), runs2[i].getCurY(), this.sampleCount, this.reverse);
                            this.elements2[i].fillScales(this.getOpacityScale() - 1.0f, this.sampleCount, this.reverse);
                            this.elements2[i].setHeightOffset((float) (frame.getHeight() - this.elements2[i].getFrame().getHeight()));
                        }
                    }
                    for (int i = 0; i < segmentCount; ++i) {
                        final int segmentStart = (int) (this.keyframeData[pos] * this.sampleCount / 100.0);
                        final int segmentEnd = (int) (this.keyframeData[pos + 1] * this.sampleCount / 100.0);
                        // Sizes grow from the font size toward getOpacityScale times it: size 20,
                        // factor 1.5, from value 100 and 24 samples give steps of about 0.417,
                        // ending at 30.
                        final float step = (this.getOpacityScale() - this.keyframeData[pos + 2] / 100.0f) * charFontSize / (segmentEnd - segmentStart);
                        final int end = (segmentEnd > this.sampleCount) ? this.sampleCount : segmentEnd;
                        for (int s = (segmentStart < 0) ? 0 : segmentStart; s < end; ++s) {
                            this.opacities[out++] = charFontSize + step * (s - segmentStart + 1);
                        }
                        pos += 4;
                    }
                    // Reversed effects return to the first size.
                    if (this.reverse) {
                        final float first = this.opacities[0];
                        this.opacities[count - 2] = first;
                        this.opacities[count - 1] = first;
                    } else {
                        this.opacities[count - 1] = this.opacities[count - 2];
                    }
                    usedFlags |= 0x400;
                    continue;
                }
                // Line-style segments hold three values: start, end and style. A stored raw-flags
                // attribute replaces every record style. Any style with bit 0x4 makes TextLayouts
                // update the affected lines first.
                if (this.keyframeData[pos] == 4096) {
                    if ((this.flags & 0x1000) == 0x0) {
                        pos += this.keyframeData[pos + 1] + 2;
                        continue;
                    }
                    usedFlags |= 0x1000;
                    final int firstSample = (int) (this.keyframeData[pos + 2] * this.sampleCount / 100.0);
                    final int count = (int) (this.keyframeData[pos + this.keyframeData[pos + 1]] * this.sampleCount / 100.0) - firstSample + 1;
                    this.lineStyles = new int[count];
                    final int segmentCount = this.keyframeData[pos + 1] / 3;
                    pos += 2;
                    int out = 0;
                    final int flagsRaw = this.getFlagsRaw();
                    final int fixedStyle = DoorsUtil.isValid(flagsRaw) ? flagsRaw : -1;
                    for (int i = 0; i < segmentCount; ++i) {
                        final int segmentStart = (int) (this.keyframeData[pos] * this.sampleCount / 100.0);
                        final int segmentEnd = (int) (this.keyframeData[pos + 1] * this.sampleCount / 100.0);
                        final int end = (segmentEnd > this.sampleCount) ? this.sampleCount : segmentEnd;
                        for (int s = (segmentStart < 0) ? 0 : segmentStart; s < end; ++s) {
                            this.lineStyles[out++] = ((fixedStyle != -1) ? fixedStyle : this.keyframeData[pos + 2]);
                        }
                        pos += 3;
                    }
                    boolean needsUpdate = false;
                    for (int length = this.lineStyles.length, i = 0; i < length; ++i) {
                        if ((this.lineStyles[i] & 0x4) != 0x0) {
                            needsUpdate = true;
                            break;
                        }
                    }
                    if (needsUpdate) {
                        if (this.targetIndex == -1) {
                            for (int lineCount = TextLayouts.getLineCount(solidObject), line = 0; line < lineCount; ++line) {
                                TextLayouts.updateLineStyles(solidObject, line);
                            }
                        } else {
                            TextLayouts.updateLineStyles(solidObject, this.targetIndex);
                        }
                    }
                    if (this.reverse) {
                        this.lineStyles[count - 2] = 0;
                        this.lineStyles[count - 1] = 0;
                        continue;
                    }
                    this.lineStyles[count - 1] = this.lineStyles[count - 2];
                    continue;
                }
                if (this.keyframeData[pos] == 8192) {
                    if ((this.flags & 0x2000) == 0x0) {
                        pos += this.keyframeData[pos + 1] + 2;
                        continue;
                    }
                    usedFlags |= 0x2000;
                    // Anchor record: its fifth int picks the anchor point, which is applied at
                    // once to the rectangle, and pos moves on by four.
                    this.anchorType = this.keyframeData[pos + 4];
                    this.anchorAt(rectangle);
                    pos += 4;
                    continue;
                }
                // Kind 16384 carries no data here but still sets its bit.
                if (this.keyframeData[pos] == 16384) {
                    usedFlags |= 0x4000;
                    pos += 2;
                }
                continue;
            }
            // Color records turn autofit on for the shape, or for each group member, before the
            // kind checks below.
            if (solidObject.isGroup()) {
                final ISolidObject[] objects = solidObject.getObjects();
                if (objects != null) {
                    for (final ISolidObject member : objects) {
                        ((ShapeObject) member).setAutoFit(true);
                    }
                }
            } else {
                ((ShapeObject) solidObject).setAutoFit(true);
            }
            if (this.keyframeData[pos] == 32 && (this.flags & 0x20) == 0x0 || this.keyframeData[pos] == 64 && (this.flags & 0x40) == 0x0
                    || this.keyframeData[pos] == 2048 && (this.flags & 0x800) == 0x0) {
                pos += this.keyframeData[pos + 1] + 2;
                continue;
            }
            // A color kind's code equals its flag bit, so it can be ORed in directly. Segments
            // hold eight values: start and end percent, then source, scheme index and ARGB value
            // for the start color, and the same three for the end color.
            usedFlags |= this.keyframeData[pos];
            final int kind = this.keyframeData[pos];
            final int firstSample = (int) (this.keyframeData[pos + 2] * this.sampleCount / 100.0);
            // The count comes from the end percent of the last segment, which sits at n - 5 from
            // the start of the record.
            final int count = (int) (this.keyframeData[pos + this.keyframeData[pos + 1] - 5] * this.sampleCount / 100.0) - firstSample + 1;
            final int[] colors = new int[count];
            final int segmentCount = this.keyframeData[pos + 1] / 8;
            pos += 2;
            int out = 0;
            Color charColor = null;
            for (int i = 0; i < segmentCount; ++i) {
                final int segmentStart = (int) (this.keyframeData[pos] * this.sampleCount / 100.0);
                final int segmentLength = (int) (this.keyframeData[pos + 1] * this.sampleCount / 100.0) - segmentStart;
                Color charColor2 = null;
                // Start source 0 is a fixed color: the text color for kind 2048, otherwise a
                // scheme index or, when the index is -1, the ARGB value. Source 1 is the object's
                // current text or fill color.
                if (this.keyframeData[pos + 2] == 0) {
                    if (kind == 2048) {
                        charColor = TextLayouts.getTextColor(solidObject, 0, 0L);
                    } else if (this.keyframeData[pos + 3] != -1) {
                        charColor = model.getColorTable().getMappedColor(model.getColorMap(), this.keyframeData[pos + 3]);
                    } else {
                        charColor = new Color(this.keyframeData[pos + 4], true);
                    }
                } else if (this.keyframeData[pos + 2] == 1) {
                    if (kind == 2048) {
                        charColor = TextLayouts.getTextColor(solidObject, 0, 0L);
                    } else if (this.targetIndex != -1) {
                        charColor = TextLayouts.getTextColor(solidObject, this.targetIndex, 0L);
                    } else {
                        charColor = ShapeUtils.getFillColor(solidObject);
                    }
                }
                // End source 0 prefers the clip id as a scheme color with the fill paint applied,
                // then the stroke attribute as ARGB, then the record's own values. Source 1 is the
                // current color, 2 lightens the start color, 3 darkens it, and 4, 5 and 6 turn its
                // hue.
                if (this.keyframeData[pos + 5] == 0) {
                    final int clipId = this.getClipId();
                    if (clipId == -1) {
                        final int c = DoorsUtil.getValue(this.attributes, 16121);
                        if (DoorsUtil.isValid(c)) {
                            charColor2 = new Color(c, true);
                        } else if (this.keyframeData[pos + 6] != -1) {
                            charColor2 = model.getColorTable().getMappedColor(model.getColorMap(), this.keyframeData[pos + 6]);
                        } else {
                            charColor2 = new Color(this.keyframeData[pos + 7], true);
                        }
                    } else {
                        charColor2 = model.getColorTable().getMappedColor(model.getColorMap(), clipId);
                        final ColorScheme fillPaint = this.getFillPaint();
                        if (fillPaint != null) {
                            charColor2 = fillPaint.applyColor(charColor2, 0);
                        }
                    }
                } else if (this.keyframeData[pos + 5] == 1) {
                    if (kind == 2048) {
                        charColor = TextLayouts.getTextColor(solidObject, 0, 0L);
                    } else if (this.targetIndex != -1) {
                        charColor2 = TextLayouts.getTextColor(solidObject, this.targetIndex, 0L);
                    } else {
                        charColor2 = ShapeUtils.getFillColor(solidObject);
                    }
                } else {
                    final float[] hsb = Color.RGBtoHSB(charColor.getRed(), charColor.getGreen(), charColor.getBlue(), null);
                    if (this.keyframeData[pos + 5] == 2) {
                        // One fixed start color is turned into plain white instead of being mixed.
                        if (kind == 2048 || charColor.getRed() != 187 || charColor.getGreen() != 224 || charColor.getBlue() != 227) {
                            final int[] rgb = {charColor.getRed(), charColor.getGreen(), charColor.getBlue()};
                            for (int c = 0; c < 3; ++c) {
                                // rgb * 0.3 + 178.5 mixes 30 percent of the color with 70 percent
                                // white: a channel of 100 becomes 208.5, stored as 208.
                                final double lightened = rgb[c] * 0.30000001192092896 + 178.50001215934753;
                                rgb[c] = (int) ((lightened < 0.0) ? 0.0 : ((lightened > 255.0) ? 255.0 : lightened));
                            }
                            charColor2 = new Color(rgb[0], rgb[1], rgb[2], charColor.getAlpha());
                        } else {
                            charColor2 = new Color(255, 255, 255, charColor.getAlpha());
                        }
                    } else if (this.keyframeData[pos + 5] == 3) {
                        // Emphasis 12 goes to white on fill types 1 and 3, and otherwise to a
                        // fifth of the saturation at 80 percent brightness. Other effects lower
                        // the saturation by 0.0625 and the brightness by 0.25, never below 0.
                        if (this.effectId == 12) {
                            final int level = CellAttributes3.getFillType(model.getModel().getBinder().getAttrTable(), solidObject.getFillAttRow(), solidObject.getFillAttLib());
                            if (level == 3 || level == 1) {
                                charColor2 = Color.white;
                            } else {
                                charColor2 = Color.getHSBColor(hsb[0], hsb[1] / 5.0f, (float) (hsb[2] * 0.8));
                            }
                        } else {
                            charColor2 = Color.getHSBColor(hsb[0], (hsb[1] > 0.0625) ? (hsb[1] - 0.0625f) : 0.0f, (hsb[2] > 0.25) ? (hsb[2] - 0.25f) : 0.0f);
                        }
                    } else if (this.keyframeData[pos + 5] == 4) {
                        // Hue turns are in degrees on the 0 to 1 HSB scale: hue 0.1 (36 degrees)
                        // plus 120 gives 156 degrees, which is 0.433.
                        charColor2 = Color.getHSBColor((hsb[0] * 360.0f + 120.0f) % 360.0f / 360.0f, hsb[1], hsb[2]);
                    } else if (this.keyframeData[pos + 5] == 5) {
                        charColor2 = Color.getHSBColor((hsb[0] * 360.0f + 240.0f) % 360.0f / 360.0f, hsb[1], hsb[2]);
                    } else if (this.keyframeData[pos + 5] == 6) {
                        charColor2 = Color.getHSBColor((hsb[0] * 360.0f + 180.0f) % 360.0f / 360.0f, hsb[1], hsb[2]);
                    }
                }
                // Colors still unresolved fall back to the fill color at the start and to scheme
                // index 5 at the end.
                if (charColor == null) {
                    charColor = ShapeUtils.getFillColor(solidObject);
                }
                if (charColor2 == null) {
                    charColor2 = model.getColorTable().getMappedColor(model.getColorMap(), 5);
                }
                // Fill colors follow the shape's fill. A visible fill of type -1 with nonzero
                // transparency carries that transparency into both colors, while an invisible fill
                // becomes transparent white except for emphasis 1 and 17. Emphasis 21 jumps
                // straight to the end color.
                if (kind == 32) {
                    final AttrTable shareAttLib = solidObject.getShareAttLib();
                    final int fillAttRow = solidObject.getFillAttRow();
                    if (CellAttributes3.isFillVisible(shareAttLib, fillAttRow, solidObject.getFillAttLib())) {
                        final int paintFillLib = solidObject.getPaintFillLib();
                        if (CellAttributes3.getFillType(shareAttLib, fillAttRow, paintFillLib) == -1) {
                            final int alignment = CellAttributes3.getTransparency(shareAttLib, fillAttRow, paintFillLib);
                            if (alignment != 0) {
                                charColor = ColorUtil2.applyTransparency(new Color(charColor.getRGB(), true), alignment);
                                charColor2 = ColorUtil2.applyTransparency(new Color(charColor2.getRGB(), true), alignment);
                            }
                        }
                    } else if (this.effectType != 1 || (this.effectId != 1 && this.effectId != 17)) {
                        charColor = new Color(255, 255, 255, 0);
                        charColor2 = charColor;
                    }
                    if (this.effectType == 1 && this.effectId == 21) {
                        charColor = charColor2;
                    }
                }
                // Hue rotations step hue, saturation and brightness in HSB space rather than each
                // RGB channel, so the colors in between follow the turning hue.
                if (this.keyframeData[pos + 5] == 6) {
                    colors[0] = charColor.getRGB();
                    colors[segmentLength - 1] = charColor2.getRGB();
                    final int red = charColor.getRed();
                    final int green = charColor.getGreen();
                    final int blue = charColor.getBlue();
                    final int red2 = charColor2.getRed();
                    final int green2 = charColor2.getGreen();
                    final int blue2 = charColor2.getBlue();
                    final float[] startHsb = Color.RGBtoHSB(red, green, blue, null);
                    final float startHue = startHsb[0];
                    final float startSaturation = startHsb[1];
                    final float startBrightness = startHsb[2];
                    final float[] endHsb = Color.RGBtoHSB(red2, green2, blue2, null);
                    final float endHue = endHsb[0];
                    final float endSaturation = endHsb[1];
                    final float endBrightness = endHsb[2];
                    final int steps = segmentLength - 1;
                    final float hueStep = (endHue - startHue) / steps;
                    final float saturationStep = (endSaturation - startSaturation) / steps;
                    final float brightnessStep = (endBrightness - startBrightness) / steps;
                    for (int s = 1; s < steps; ++s) {
                        colors[s] = Color.HSBtoRGB(startHue + hueStep * s, startSaturation + saturationStep * s, startBrightness + brightnessStep * s);
                    }
                } else {
                    // Other segments step each ARGB channel linearly, clamp it, and write the
                    // exact end color on the last sample: red 0 to 255 over four samples gives 0,
                    // 63, 127, then 255.
                    final int alpha = charColor.getAlpha();
                    final int red = charColor.getRed();
                    final int green = charColor.getGreen();
                    final int blue = charColor.getBlue();
                    final float alphaStep = (float) (charColor2.getAlpha() - alpha) / segmentLength;
                    final float redStep = (float) (charColor2.getRed() - red) / segmentLength;
                    final float greenStep = (float) (charColor2.getGreen() - green) / segmentLength;
                    final float blueStep = (float) (charColor2.getBlue() - blue) / segmentLength;
                    for (int s = 0; s < segmentLength; ++s) {
                        final int r = (int) (red + redStep * s);
                        final int g = (int) (green + greenStep * s);
                        final int b = (int) (blue + blueStep * s);
                        final int a = (int) (alpha + alphaStep * s);
                        final int clampedRed = r > 255 ? 255 : r < 0 ? 0 : r;
                        final int clampedGreen = g > 255 ? 255 : g < 0 ? 0 : g;
                        final int clampedBlue = b > 255 ? 255 : b < 0 ? 0 : b;
                        final int clampedAlpha = a > 255 ? 255 : a < 0 ? 0 : a;
                        if (s == segmentLength - 1) {
                            colors[out++] = charColor2.getRGB();
                        } else {
                            colors[out++] = new Color(clampedRed, clampedGreen, clampedBlue, clampedAlpha).getRGB();
                        }
                    }
                }
                pos += 8;
            }
            // After the segments, reversed effects go back to the object's own color, entrance 32
            // ends non-fill kinds on the text color or black, and all others repeat the last
            // color.
            colors[count - 1] = colors[count - 2];
            if (this.reverse) {
                Color charColor3;
                if (kind == 2048) {
                    charColor3 = TextLayouts.getTextColor(solidObject, 0, 0L);
                } else if (this.targetIndex != -1) {
                    charColor3 = TextLayouts.getTextColor(solidObject, this.targetIndex, 0L);
                } else {
                    charColor3 = ShapeUtils.getFillColor(solidObject);
                }
                final int rgb = charColor3.getRGB();
                colors[count - 2] = rgb;
                colors[count - 1] = rgb;
            } else if (this.effectType == 0 && this.effectId == 32 && kind != 32) {
                Color charColor4 = null;
                if (kind == 2048) {
                    charColor4 = TextLayouts.getTextColor(solidObject, 0, 0L);
                }
                if (charColor4 == null) {
                    charColor4 = new Color(0, 0, 0);
                }
                final int rgb = charColor4.getRGB();
                colors[count - 2] = rgb;
                colors[count - 1] = rgb;
            } else {
                colors[count - 1] = colors[count - 2];
            }
            // Kind 32 becomes colors0; for emphasis 17, its last two entries are also copied over
            // the end of an existing fill-color track. Kind 64 becomes colors1 and kind 2048
            // becomes fillColors, where emphasis 24, 26 and 30 end back at their first color.
            if (kind == 32) {
                if (this.effectType == 1 && this.effectId == 17 && this.fillColors != null && this.fillColors.length > 2) {
                    this.colors0 = colors;
                    System.arraycopy(this.colors0, this.colors0.length - 2, this.fillColors, this.fillColors.length - 2, 2);
                    continue;
                }
                this.colors0 = colors;
            } else {
                if (kind == 64) {
                    this.colors1 = colors;
                    continue;
                }
                if (kind == 2048) {
                    if (this.effectType == 1 && (this.effectId == 24 || this.effectId == 26 || this.effectId == 30)) {
                        final int firstColor = colors[0];
                        colors[count - 2] = firstColor;
                        colors[count - 1] = firstColor;
                    }
                    this.fillColors = colors;
                }
            }
        }
        // Bits that no processed record set, such as 0x80, are dropped here.
        this.flags = usedFlags;
    }

    public int getStartFrame() {
        return this.startFrame;
    }

    public int getEndFrame() {
        return this.endFrame;
    }

    public int getMaxFrame() {
        return this.maxFrame;
    }

    public void setAnchorType(final int anchorType) {
        this.anchorType = anchorType;
    }

    /**
     * Sets the anchor to one of nine points of the rectangle; rectangle (10, 20, 100, 40) with
     * type 5 gives (110, 40). Other types leave the anchor unchanged.
     */
    private void anchorAt(final Rectangle rectangle) {
        switch (this.anchorType) {
            case 0: {
                this.anchorX = (float) rectangle.getCenterX();
                this.anchorY = (float) rectangle.getCenterY();
                break;
            }
            case 1: {
                this.anchorX = (float) rectangle.getX();
                this.anchorY = (float) rectangle.getY();
                break;
            }
            case 2: {
                this.anchorX = (float) rectangle.getCenterX();
                this.anchorY = (float) rectangle.getY();
                break;
            }
            case 3: {
                this.anchorX = (float) (rectangle.getX() + rectangle.getWidth());
                this.anchorY = (float) rectangle.getY();
                break;
            }
            case 4: {
                this.anchorX = (float) rectangle.getX();
                this.anchorY = (float) rectangle.getCenterY();
                break;
            }
            case 5: {
                this.anchorX = (float) (rectangle.getX() + rectangle.getWidth());
                this.anchorY = (float) rectangle.getCenterY();
                break;
            }
            case 6: {
                this.anchorX = (float) rectangle.getX();
                this.anchorY = (float) (rectangle.getY() + rectangle.getHeight());
                break;
            }
            case 7: {
                this.anchorX = (float) rectangle.getCenterX();
                this.anchorY = (float) (rectangle.getY() + rectangle.getHeight());
                break;
            }
            case 8: {
                this.anchorX = (float) (rectangle.getX() + rectangle.getWidth());
                this.anchorY = (float) (rectangle.getY() + rectangle.getHeight());
                break;
            }
        }
    }

    public int getAnchorType() {
        return this.anchorType;
    }

    /**
     * Elements decide whether staggered timing applies, so set them before prepare to have
     * elementCount and the limits take them into account.
     */
    public void setElements(final PathGeometry[] elements) {
        this.elements = elements;
    }

    public PathGeometry[] getElements() {
        return this.elements;
    }

    /**
     * No range check is made, so n must lie within the elements array.
     */
    public PathGeometry getElement(final int n) {
        if (this.elements != null) {
            return this.elements[n];
        }
        return null;
    }

    public void setElementIndex(final int elementIndex) {
        this.elementIndex = elementIndex;
    }

    public int getElementIndex() {
        return this.elementIndex;
    }

    public int getElementCount() {
        return this.elementCount;
    }

    public float getElementStep() {
        return this.elementStep;
    }

    /**
     * Picks the element that is currently moving. The first pass belongs to element 0, then one
     * more element starts every elementStep samples, wrapping modulo elements + 1. With
     * sampleCount 24, step 2.4, four elements and 30 frames in, (6 / 2.4 + 1) gives 3. It needs a
     * nonzero elementSpan from computeLimits.
     */
    public void updateElementIndex(final int frame) {
        if (this.elements != null && this.elements.length > 0) {
            final int position = (frame - this.startFrame) % this.elementSpan;
            this.elementIndex = ((position < this.sampleCount) ? 0 : ((int) ((position - this.sampleCount) / this.elementStep + 1.0f) % (this.elements.length + 1)));
        }
    }

    /**
     * Drops all per-frame data and rectangles but keeps the settings, times, flags and
     * keyframeData, so prepare can rebuild the tracks from the same table. Elements are reset
     * before they are dropped.
     */
    public void releaseFrames() {
        if (this.elements != null) {
            for (int length = this.elements.length, i = 0; i < length; ++i) {
                this.elements[i].reset();
            }
            this.elements = null;
        }
        if (this.elements2 != null) {
            for (int length2 = this.elements2.length, j = 0; j < length2; ++j) {
                this.elements2[j].reset();
            }
            this.elements2 = null;
        }
        if (this.textFont != null) {
            this.textFont = null;
        }
        if (this.cache != null) {
            this.cache.clear();
            this.cache = null;
        }
        this.lineStyles = null;
        this.colors0 = null;
        this.colors1 = null;
        this.texts = null;
        this.opacities = null;
        this.fillColors = null;
        this.pathShapes = null;
        this.pathShapesAlt = null;
        this.angles = null;
        this.alphas = null;
        this.boundsRect = null;
        this.rectB = null;
        this.clipRect = null;
        this.targetRect = null;
        this.xCoords = null;
        this.offsetXs = null;
        this.offsetYs = null;
        this.scaleXs = null;
        this.scaleYs = null;
        this.pathSetup = null;
    }

    /**
     * Besides releasing the frames, it drops the keyframe table and the attribute table. prepare
     * builds nothing until keyframeData is loaded again, and resolving a paint needs setDocument.
     */
    @Override
    public void dispose() {
        this.releaseFrames();
        if (this.textFont != null) {
            this.textFont.dispose();
            this.textFont = null;
        }
        this.keyframeData = null;
        this.attLib = null;
    }

    public void setTextFont(final FontConfig textFont) {
        this.textFont = textFont;
    }

    public void setPathSetup(final AttributeSet2 pathSetup) {
        this.pathSetup = pathSetup;
    }

    public AttributeSet2 getPathSetup() {
        return this.pathSetup;
    }

    public FontConfig getTextFont() {
        return this.textFont;
    }

    /**
     * Both methods write any key directly, without the defaults or conversions of the typed
     * setters.
     */
    public void setIntAttribute(final int key, final int value) {
        this.attributes = DoorsUtil.setValue(this.attributes, key, value, false);
    }

    public void setFloatAttribute(final int key, final float value) {
        this.attributes = DoorsUtil.setFloat(this.attributes, key, value, false);
    }

    public int getFillKind() {
        return this.fillKind;
    }

    /**
     * The copy gets its own attributes array, so later setters on either side leave the other
     * alone, and it starts with no frame data.
     */
    @Override
    public Object clone() {
        final AnimationEffect animationEffect = (AnimationEffect) super.clone();
        if (this.attributes != null) {
            animationEffect.setAttributes((short[]) this.attributes.clone());
        }
        animationEffect.releaseFrames();
        return animationEffect;
    }

    /**
     * Cross-document clone: the copy's document becomes a copy of doorData2, and its fill and
     * outline paints are cloned into the copy's attribute table, so their indexes point into that
     * table.
     */
    @Override
    public DoorsObject clone(final DoorData doorData, final int n, final DoorData doorData2, final int n2, final int n3) {
        // A missing document on the source is first filled from a copy of doorData.
        if (this.document == null && doorData != null) {
            this.document = doorData.copy();
        }
        final AnimationEffect animationEffect = (AnimationEffect) super.clone(doorData, n, doorData2, n2, n3);
        if (doorData2 != null) {
            animationEffect.setDocument(doorData2.copy());
        }
        animationEffect.releaseFrames();
        final AttrTable attLib = animationEffect.getAttLib();
        final ColorScheme fillPaint = this.getFillPaint();
        if (fillPaint != null) {
            animationEffect.attributes = DoorsUtil.setValue(animationEffect.attributes, 32624, attLib.addObject(fillPaint.clone(), 536870986), false);
        }
        final ColorScheme outlinePaint = this.getOutlinePaint();
        if (outlinePaint != null) {
            animationEffect.attributes = DoorsUtil.setValue(animationEffect.attributes, 32623, attLib.addObject(outlinePaint.clone(), 536870986), false);
        }
        return animationEffect;
    }

    public void setZOrder(final int zOrder) {
        this.zOrder = zOrder;
    }

    public int getZOrder() {
        return this.zOrder;
    }

    /**
     * Produces no byte form; justSave writes the attributes.
     */
    @Override
    public byte[] getBytes(final DoorData doorData, final int n) {
        return null;
    }

    /**
     * Clears every attribute except the kept ones, turns reverse off and clears skipDraw. Kept
     * values that were absent come back stored as their defaults; an absent build level, for
     * example, is stored as -1.
     */
    public void resetAttributes() {
        final int afterIndex = this.getAfterIndex();
        final int anchorRgb = this.getAnchorRgb();
        final int anchorId = this.getAnchorId();
        final ColorScheme outlinePaint = this.getOutlinePaint();
        this.reverse = false;
        final boolean autoPlay = this.isAutoPlay();
        final boolean autoReverse = this.isAutoReverse();
        final float delayTime = this.getDelayTime();
        final int shapeTarget = this.getShapeTarget();
        final int splitMode = this.getSplitMode();
        final int buildLevel = this.getBuildLevel();
        final int sourceId = this.getSourceId();
        final int repeatType = this.getRepeatType();
        final boolean textLinked = this.isTextLinked();
        this.setAttributes(null);
        this.setAfterIndex(afterIndex);
        this.setAnchorRgb(anchorRgb);
        this.setAnchorId(anchorId);
        this.setOutlinePaint(outlinePaint);
        this.setAutoPlay(autoPlay);
        this.setAutoReverse(autoReverse);
        this.setDelayTime(delayTime);
        this.setShapeTarget(shapeTarget);
        this.setSplitMode(splitMode);
        this.setBuildLevel(buildLevel);
        this.setSourceId(sourceId);
        this.setRepeatType(repeatType);
        this.setReverse(false);
        this.setTextLinked(textLinked);
        this.skipDraw = false;
    }

    /**
     * Registers the change with the document size and the given indexes, passing this object only
     * when b is false, then saves the attributes.
     */
    @Override
    public void justSave(final AppState appState, final DoorData doorData, final int n, final int n2, final boolean b, final int n3) {
        appState.markChanged(doorData.size(), n, n2, b ? null : this);
        DoorsUtil.saveAttributes(this.attributes, appState, doorData, b, n3);
    }

    public void setExtra(final int extra) {
        this.extra = extra;
    }

    public int getExtra() {
        return this.extra;
    }

    /**
     * A text-line target gives 2. Otherwise a shape target of -1 gives 1 and 0 gives 0, and any
     * other shape target leaves the mode as it was.
     */
    public int updateShapeMode() {
        if (this.targetIndex != -1) {
            this.shapeMode = 2;
        } else {
            final int shapeTarget = this.getShapeTarget();
            if (shapeTarget == -1) {
                this.shapeMode = 1;
            } else if (shapeTarget == 0) {
                this.shapeMode = 0;
            }
        }
        return this.shapeMode;
    }

    /**
     * First and last element for the current step: entrance effects cover elementCount elements
     * from elementIndex, while other types run to the end. Ten elements, index 3 and count 4 give
     * [3, 7]. Returns null when there are no elements.
     */
    public int[] getElementRange() {
        if (this.elements != null && this.elements.length > 0) {
            final int length = this.elements.length;
            final int end = this.elementCount + this.elementIndex;
            if (this.effectType != 0) {
                return new int[]{(this.elementIndex < length) ? this.elementIndex : (length - 1), length - 1};
            }
            return new int[]{(this.elementIndex < length) ? this.elementIndex : (length - 1), (end < length) ? end : (length - 1)};
        }
        return null;
    }

    public void setCache(final Hashtable cache) {
        this.cache = cache;
    }

    public Hashtable getCache() {
        return this.cache;
    }

    /**
     * Looks up the boxed int n; returns null when no cache is set or n is absent.
     */
    public int[] getCached(final int n) {
        if (this.cache != null) {
            return (int[]) this.cache.get(n);
        }
        return null;
    }

    /**
     * Read by computeFrameRange and computeEndTime, so set it before calling either.
     */
    public void setReversed(final boolean reversed) {
        this.reversed = reversed;
    }

    public boolean isReversed() {
        return this.reversed;
    }

    public void computeFrames(final int n) {
        this.computeFrameRange(n, false, 0);
    }

    /**
     * Turns times into frames: start 1, endValue 1.5, padding 0 and scale 24 give frames 24 to 36
     * and 12 samples. offset moves both ends, or only the end with keepStart, in which case it is
     * left out of sampleCount. Near-instant effects get at least one frame, and all others at
     * least two samples.
     */
    public void computeFrameRange(final int loopIndex, final boolean keepStart, final int offset) {
        if (this.reversed) {
            this.startFrame = 0;
            this.endFrame = Math.round((this.endTime - this.startTime) * AnimationEffect.scale);
            this.sampleCount = this.endFrame - this.startFrame;
        } else {
            this.startFrame = Math.round((this.padding + this.startTime) * AnimationEffect.scale) + (keepStart ? 0 : offset);
            this.endFrame = Math.round((this.padding + this.endValue) * AnimationEffect.scale) + offset;
            this.sampleCount = this.endFrame - this.startFrame - (keepStart ? offset : 0);
        }
        if ((this.effectType == 0 && this.effectId == 2) || (this.effectType == 2 && this.effectId == 17)) {
            this.endFrame = ((this.startFrame == this.endFrame) ? (this.startFrame + 1) : this.endFrame);
            this.sampleCount = this.endFrame - this.startFrame - (keepStart ? offset : 0);
        } else if (this.sampleCount < 2) {
            this.endFrame = this.startFrame + 2;
            this.sampleCount = 2;
        }
        this.loopIndex = loopIndex;
    }

    /**
     * Sets maxFrame, endLimit and elementSpan from the easing. Easing 6, 7 or a fixed position
     * gets limits of 1073741823 unless loopIndex is 1, in which case both limits are endFrame plus
     * the element span. Easing 0 ends at endFrame or after the element span. Other easings stretch
     * by speed: startFrame 24, 12 samples and speed 3 give endLimit 60.
     */
    private void computeLimits() {
        if (this.easing == 6 || this.easing == 7 || this.fixedPosition) {
            if (this.elements != null) {
                final float step = this.getScalePercent() / 100.0f;
                int extraElements;
                if (this.getSplitMode() == 0) {
                    extraElements = 0;
                } else {
                    extraElements = this.elements.length - 1;
                }
                this.elementSpan = (int) (this.sampleCount * (1.0f + extraElements * step));
            }
            if (this.loopIndex == 1) {
                this.maxFrame = (this.endLimit = this.endFrame + ((this.elementSpan > 0) ? this.elementSpan : 0));
            } else {
                this.maxFrame = 1073741823;
                this.endLimit = 1073741823;
            }
        } else if (this.easing == 0) {
            if (this.elements != null) {
                final float step = this.getScalePercent() / 100.0f;
                int extraElements;
                if (this.getSplitMode() == 0) {
                    extraElements = 0;
                } else {
                    extraElements = this.elements.length - 1;
                }
                this.elementSpan = (int) (this.sampleCount * (1.0f + extraElements * step));
                this.maxFrame = this.elementSpan + this.startFrame;
            } else {
                this.maxFrame = this.endFrame;
            }
            this.endLimit = this.endFrame;
        } else {
            this.endLimit = (int) (this.startFrame + this.sampleCount * this.speed);
            if (this.elements != null) {
                final float step = this.getScalePercent() / 100.0f;
                int extraElements;
                if (this.getSplitMode() == 0) {
                    extraElements = 0;
                } else {
                    extraElements = this.elements.length - 1;
                }
                this.elementSpan = (int) (this.sampleCount * (1.0f + extraElements * step));
                this.maxFrame = (int) (this.startFrame + this.elementSpan * this.speed);
            } else {
                this.maxFrame = this.endLimit;
            }
        }
    }

    /**
     * Returns endFrame for fixed-position effects or when b is true; otherwise returns maxFrame,
     * which includes repeats and staggered elements.
     */
    public int getLastFrame(final boolean b) {
        if (this.fixedPosition || b) {
            return this.endFrame;
        }
        return this.maxFrame;
    }

    public int getEndLimit() {
        return this.endLimit;
    }

    public int getElementSpan() {
        return this.elementSpan;
    }

    public void setSkipDraw(final boolean skipDraw) {
        this.skipDraw = skipDraw;
    }

    public boolean isSkipDraw() {
        return this.skipDraw;
    }

    /**
     * reset clears this again on every run.
     */
    public void setUseShapeClip(final boolean useShapeClip) {
        this.useShapeClip = useShapeClip;
    }

    /**
     * Once reset has loaded the tables, returns the narrowed flags. Before that, it reloads the
     * raw table flags for the current type and id and stores them without narrowing.
     */
    public int getFlags() {
        if (this.dirty) {
            return this.flags;
        }
        if (this.effectType == 0) {
            if (this.effectId * 2 > -1 && this.effectId * 2 < CustomBarActionListener.entranceFlags.length) {
                this.flags = CustomBarActionListener.entranceFlags[this.effectId * 2];
            }
        } else if (this.effectType == 1) {
            if (this.effectId * 2 > -1 && this.effectId * 2 < CustomBarActionListener.emphasisFlags.length) {
                this.flags = CustomBarActionListener.emphasisFlags[this.effectId * 2];
            }
        } else if (this.effectType == 2) {
            if (this.effectId * 2 > -1 && this.effectId * 2 < CustomBarActionListener.exitFlags.length) {
                this.flags = CustomBarActionListener.exitFlags[this.effectId * 2];
            }
        } else if (this.effectType == 3) {
            this.flags = 1;
        } else if (this.effectType == 4) {
            this.flags = 0;
        }
        return this.flags;
    }

    public boolean isTextLinked() {
        final int c = DoorsUtil.getValue(this.attributes, 16576);
        return DoorsUtil.isValid(c) && c == 1;
    }

    public void setTextLinked(final boolean b) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16576, b ? 1 : 0, false);
    }

    public int getTriggerShapeId() {
        final int c = DoorsUtil.getValue(this.attributes, 16575);
        return DoorsUtil.isValid(c) ? c : -1;
    }

    public void setTriggerShapeId(final int n) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16575, n, false);
    }

    public int getMediaId() {
        final int c = DoorsUtil.getValue(this.attributes, 16578);
        return DoorsUtil.isValid(c) ? c : -1;
    }

    public void setMediaId(final int n) {
        this.attributes = DoorsUtil.setValue(this.attributes, 16578, n, false);
    }

    public void setOffset(final int offsetX, final int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * Shortens some keyframe tables by replacing the array, which leaves the shared static rows
     * intact. A leading fill-color record loses its first ten ints, the size of such a record with
     * one eight-value segment. Emphasis 26, 24 and 14 with tables of 56, 46 and 50 ints each lose
     * 18. keyframeData must already be loaded by reset.
     */
    public void trimKeyframes() {
        if (this.keyframeData[0] == 2048) {
            final int[] keyframeData = new int[this.keyframeData.length - 10];
            System.arraycopy(this.keyframeData, 10, keyframeData, 0, keyframeData.length);
            this.keyframeData = keyframeData;
        }
        if (this.effectType == 1 && this.effectId == 26 && this.keyframeData.length == 56) {
            final int[] keyframeData2 = new int[this.keyframeData.length - 18];
            System.arraycopy(this.keyframeData, 0, keyframeData2, 0, keyframeData2.length);
            this.keyframeData = keyframeData2;
        }
        if (this.effectType == 1 && this.effectId == 24 && this.keyframeData.length == 46) {
            // Emphasis 24 keeps ints 0 to 17 and 36 to 45, dropping the 18 in between.
            final int[] keyframeData3 = new int[this.keyframeData.length - 18];
            System.arraycopy(this.keyframeData, 0, keyframeData3, 0, 18);
            System.arraycopy(this.keyframeData, 36, keyframeData3, 18, 10);
            this.keyframeData = keyframeData3;
        }
        if (this.effectType == 1 && this.effectId == 14 && this.keyframeData.length == 50) {
            final int[] keyframeData4 = new int[this.keyframeData.length - 18];
            System.arraycopy(this.keyframeData, 0, keyframeData4, 0, keyframeData4.length);
            this.keyframeData = keyframeData4;
        }
    }

    public void setElements2(final PathGeometry[] elements2) {
        this.elements2 = elements2;
    }

    public PathGeometry getElement2(final int n) {
        if (this.elements2 != null) {
            return this.elements2[n];
        }
        return null;
    }

    public PathGeometry[] getElements2() {
        return this.elements2;
    }

    /** The target shape of an effect in a trigger sequence; -1 for an effect outside one. */
    public int getOrder2() {
        return this.order2;
    }

    public void setOrder2(final int order2) {
        this.order2 = order2;
    }

    public void setOrder(final int order2) {
        this.order2 = order2;
    }

    public void clearOrder() {
        this.order2 = -1;
    }

    /** The effect leaves its trigger sequence and becomes an effect of its own shape. */
    public void detachFromCell() {
        this.order2 = -1;
    }

    public short[] getData() {
        return this.attributes;
    }

    public short[] getAttributes() {
        return this.attributes;
    }

    public short[] getCellFormats() {
        return this.attributes;
    }

    /** The column of the effect in row 76 of its document. */
    public int getColumnNumber() {
        return this.document == null ? -1 : this.document.indexOfInRow(76, this);
    }

    public int getUniqueId() {
        return this.uniqueId;
    }

    public float getStart() {
        return this.startTime;
    }

    public float getBeginTime() {
        return this.startTime;
    }

    public float getEnd() {
        return this.endTime;
    }

    /**
     * Measured to endTime, so it leaves out the 0.085 floor held in endValue.
     */
    public float getDuration() {
        return this.endTime - this.startTime;
    }

    public void setTiming(final float start, final float end) {
        this.setTimes(start, end);
    }

    public int getType() {
        return this.effectType;
    }

    public int getAnimationType() {
        return this.effectType;
    }

    public int getEffectClass() {
        return this.effectType;
    }

    public int getCategory() {
        return this.effectType;
    }

    public int getEffect() {
        return this.effectId;
    }

    public int getEffectIndex() {
        return this.effectId;
    }

    public int getEffectSubtype() {
        return this.effectId;
    }

    public int getPresetId() {
        return this.effectId;
    }

    public int getPresetIndex() {
        return this.effectId;
    }

    /** The option chosen for the effect (field 1). */
    public int getLevel3() {
        return this.level3;
    }

    public int getAttributeIndex() {
        return this.level3;
    }

    public int getEffectDirection() {
        return this.level3;
    }

    /**
     * Compares with 3 after the clamp in getLoopType.
     */
    public boolean isHideAfter() {
        return this.getLoopType() == 3;
    }

    /** Media playing on: stop after the given number of slides. */
    public void setStopAfter(final int n) {
        this.setTriggerType(2);
        this.setSoundId(n);
    }

    /** The built-in sound (field 7); -1 when a sound of the document is linked instead. */
    public int getSoundIndex() {
        return this.repeatCount;
    }

    public int getFirstIndex() {
        return this.repeatCount;
    }

    public int getSound() {
        return this.repeatCount;
    }

    /**
     * Writes the same field as setRepeatCount, the value that applyPending hands to
     * PageRenderer.NO_INDEX.
     */
    public void setSound(final int n) {
        this.repeatCount = n;
    }

    public int getRestart() {
        return this.restart;
    }

    public void setRestart(final int restart) {
        this.restart = restart;
    }

    /** Whether the shape behind the text animates with it. */
    public boolean isAnimateBackground() {
        return this.animateAsOne;
    }

    public boolean isTextGrouped() {
        return this.animateAsOne;
    }

    public void setAnimateAsOne(final boolean b) {
        this.animateAsOne = b;
    }

    /** The paragraph or line the effect animates; -1 the whole shape. */
    public int getParagraphIndex() {
        return this.targetIndex;
    }

    public void setParagraphIndex(final int n) {
        this.targetIndex = n;
    }

    public int getLineIndex() {
        return this.targetIndex;
    }

    public int getParagraphId() {
        return this.targetIndex;
    }

    public int getTextIndex() {
        return this.targetIndex;
    }

    public int getTargetDocument() {
        return this.targetIndex;
    }

    static {
        // 24 frames per time unit for every effect; computeFrameRange reads it on each call.
        AnimationEffect.scale = 24;
        EFFECT_TYPE_0 = 0;
        EFFECT_TYPE_1 = 1;
        EFFECT_TYPE_2 = 2;
        EFFECT_TYPE_3 = 3;
        EFFECT_TYPE_4 = 4;
        EFFECT_TYPE_5 = 5;
        EFFECT_TYPE_6 = 6;
        EFFECT_TYPE_7 = 7;
        EFFECT_TYPE_8 = 8;
        EFFECT_TYPE_9 = 9;
        EFFECT_TYPE_10 = 10;
        EFFECT_TYPE_11 = 11;
        EFFECT_TYPE_12 = 12;
        EFFECT_TYPE_13 = 13;
        EFFECT_TYPE_14 = 14;
        EFFECT_TYPE_15 = 15;
        EFFECT_TYPE_16 = 16;
    }

}
