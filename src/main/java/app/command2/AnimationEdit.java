package app.command2;

import animation.effect.AnimationEffect;
import app.imagecache.DocumentModel;
import app.props.ColorScheme;
import app.slide.layout.AnimationItemList;
import app.slide.layout.SheetModel;
import emo.interfaces.graphics.ISolidObject;
import java.util.ArrayList;
import java.util.List;
import sheet.edit.ActionList;

/**
 * An undoable change of a slide's animation. It holds one or more of: the property changes of one
 * effect, each recorded as (key, kind, old value, new value); the state of a slide's sequences
 * before and after a change of them; the attribute array of an effect before and after; the path
 * shapes of path effects that the change added, removed, reversed or locked; the effect scheme a
 * slide had chosen; the order matrix of a slide.
 * <p>
 * The kind of a recorded change says what the key names: -1 a field of the effect (1 level, 2
 * direction or start mode, 3 timing, 4 easing, 5 speed, 6 reverse, 7 repeat count, 8 loop type,
 * 10 target index, 11 start time, 13 anchor type, 16 the animated shape's id; key -1 the
 * duration); 3 a float attribute of the effect; 0 and 1 an int, boolean or paint attribute;
 * -2 the recorded paths were reversed; -3 their lock was switched.
 */
public class AnimationEdit extends ActionList {

    private static final int KIND_LINK = -4;
    private static final int KIND_EFFECT_TYPE = -5;

    /** One recorded property change. */
    private static final class Change {
        final int key;
        final int kind;
        final Object oldValue;
        final Object newValue;

        Change(int key, int kind, Object oldValue, Object newValue) {
            this.key = key;
            this.kind = kind;
            this.oldValue = oldValue;
            this.newValue = newValue;
        }
    }

    /** A path shape and the shape that held it when recorded and when first undone. */
    private static final class PathRecord {
        final ISolidObject path;
        final Object ownerBefore;
        Object ownerAfter;

        PathRecord(ISolidObject path) {
            this.path = path;
            this.ownerBefore = path.getParentObject();
        }
    }

    private final AnimationEffect effect;
    private final AnimationItemList list;
    private final SheetModel page;
    private final DocumentModel document;
    private final int type;
    private final List<Change> changes = new ArrayList<Change>();
    private final List<PathRecord> paths = new ArrayList<PathRecord>();
    private Object listBefore;
    private Object listAfter;
    private short[] attributesBefore;
    private short[] attributesAfter;
    private int[][] matrixBefore;
    private int[][] matrixAfter;
    private boolean matrixRecorded;
    private int[] schemeBefore;
    private int[] schemeAfter;
    private boolean afterTaken;

    /** A change of the effect's properties (or, with no effect, of path shapes only). */
    public AnimationEdit(AnimationEffect effect, DocumentModel document) {
        this(null, effect, null, document, 0);
    }

    /**
     * A change of the sequences of a slide: 1 adds effects, 2 removes them, other types move or
     * retime them.
     */
    public AnimationEdit(AnimationItemList list, DocumentModel document, int type) {
        this(list == null ? null : list.getSheetModel(), null, list, document, type);
    }

    /** A change of the effect of the slide, its attribute array and paths recorded as a whole. */
    public AnimationEdit(SheetModel page, AnimationEffect effect, DocumentModel document, int type) {
        this(page, effect, null, document, type);
    }

    /** A change of the order matrix of the slide that holds the list. */
    public AnimationEdit(SheetModel page, AnimationItemList list, int type) {
        this(page, null, list, null, type);
    }

    /** The slide's choice of effect scheme changes from the old group and item to the new. */
    public AnimationEdit(DocumentModel document, SheetModel page, int oldGroup, int oldItem, int newGroup,
            int newItem) {
        this(page, null, null, document, 0);
        schemeBefore = new int[] {oldGroup, oldItem};
        schemeAfter = new int[] {newGroup, newItem};
    }

    private AnimationEdit(SheetModel page, AnimationEffect effect, AnimationItemList list, DocumentModel document,
            int type) {
        this.page = page;
        this.effect = effect;
        this.list = list;
        this.document = document;
        this.type = type;
    }

    /** The type given when the edit was made. */
    public int getType() {
        return type;
    }

    public DocumentModel getDocument() {
        return document;
    }

    // ── property changes of the effect ──

    public void recordInt(int key, int kind, int oldValue, int newValue) {
        changes.add(new Change(key, kind, Integer.valueOf(oldValue), Integer.valueOf(newValue)));
    }

    public void recordFloat(int key, int kind, float oldValue, float newValue) {
        changes.add(new Change(key, kind, Float.valueOf(oldValue), Float.valueOf(newValue)));
    }

    public void recordBoolean(int key, int kind, boolean oldValue, boolean newValue) {
        changes.add(new Change(key, kind, Boolean.valueOf(oldValue), Boolean.valueOf(newValue)));
    }

    public void recordObject(int key, int kind, ColorScheme oldValue, ColorScheme newValue) {
        changes.add(new Change(key, kind, oldValue, newValue));
    }

    /** The effect's link to a named sequence changes. */
    public void addLinkChange(int oldLink, int newLink) {
        changes.add(new Change(0, KIND_LINK, Integer.valueOf(oldLink), Integer.valueOf(newLink)));
    }

    /** The effect's type and id change (the flag tells an effect outside the main sequence). */
    public void setEffectChange(int oldType, int oldId, int newType, int newId, boolean outside) {
        changes.add(new Change(0, KIND_EFFECT_TYPE, new int[] {oldType, oldId}, new int[] {newType, newId}));
    }

    // ── the attribute array of the effect ──

    public void setOldData(short[] data) {
        attributesBefore = data;
    }

    public void setNewData(short[] data) {
        attributesAfter = data;
    }

    // ── the path shapes ──

    /** Records a path shape that the change adds, removes, reverses or locks. */
    public void addPath(ISolidObject path) {
        if (path != null) {
            paths.add(new PathRecord(path));
        }
    }

    // ── the state of the sequences, before and after ──

    /** Takes the state of the slide's sequences as it is before the change. */
    private void before() {
        if (list != null) {
            listBefore = list.saveState();
        }
    }

    /** Takes the state of the slide's sequences as it is after the change. */
    private void after() {
        if (list != null) {
            listAfter = list.saveState();
        }
    }

    public void setBefore(int[] orders, Object effects) {
        before();
    }

    public void setAfter(int[] orders, Object effects) {
        after();
    }

    public void setBefore(Object effects, int[] orders) {
        before();
    }

    public void setAfter(Object effects, int[] orders) {
        after();
    }

    public void setBefore(int[] ids, int[] orders) {
        before();
    }

    public void setAfter(int[] ids, int[] orders) {
        after();
    }

    public void recordBefore(int[] ids, int[] extras) {
        before();
    }

    public void recordAfter(int[] ids, int[] extras) {
        after();
    }

    public void recordBefore(AnimationEffect[] effects, int[] ids) {
        before();
    }

    public void recordAfter(AnimationEffect[] effects, int[] ids) {
        after();
    }

    public void recordBefore(int start, int end) {
        before();
    }

    public void recordAfter(int start, int end) {
        after();
    }

    public void saveBefore(int start, int end) {
        before();
    }

    public void saveAfter(int start, int end) {
        after();
    }

    public void saveBefore(Object effects, int[] ids) {
        before();
    }

    public void saveAfter(Object effects, int[] ids) {
        after();
    }

    public void setBeforeState(Object effects, int[] triggers) {
        before();
    }

    public void setAfterState(Object effects, int[] triggers) {
        after();
    }

    public void setOldState(int[] orders, int[][] groups) {
        before();
    }

    public void setNewState(int[] orders, int[][] groups) {
        after();
    }

    public void setOldState(int[] orders, int[] triggers) {
        before();
    }

    public void setNewState(int[] orders, int[] triggers) {
        after();
    }

    public void setOldState(Object effects, int[] ids) {
        before();
    }

    public void setNewState(Object effects, int[] ids) {
        after();
    }

    public void setInitialTimings(int[] starts, int[] ends) {
        before();
    }

    public void setFinalTimings(int[] starts, int[] ends) {
        after();
    }

    public void setup(int[] ids, int[] steps) {
        before();
    }

    public void commit(int[] ids, int[] steps) {
        after();
    }

    // ── the order matrix of the slide ──

    public void setInitialMatrix(int[][] matrix) {
        matrixBefore = matrix;
        matrixRecorded = true;
    }

    public void setFinalMatrix(int[][] matrix) {
        matrixAfter = matrix;
    }

    // ── undo and redo ──

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        if (!afterTaken) {
            afterTaken = true;
            for (PathRecord p : paths) {
                p.ownerAfter = p.path.getParentObject();
            }
        }
        for (int i = changes.size() - 1; i >= 0; i--) {
            Change c = changes.get(i);
            apply(c, c.oldValue);
        }
        if (attributesBefore != null && effect != null) {
            effect.setAttributes(attributesBefore.clone());
        }
        if (listBefore != null) {
            list.restoreState(listBefore);
        }
        if (matrixRecorded && list != null) {
            list.setMatrix(matrixBefore);
        }
        if (schemeBefore != null && page != null) {
            page.selectEffect(schemeBefore[0], schemeBefore[1]);
        }
        for (PathRecord p : paths) {
            attach(p, p.ownerAfter, p.ownerBefore);
        }
        return true;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        for (PathRecord p : paths) {
            attach(p, p.ownerBefore, p.ownerAfter);
        }
        for (Change c : changes) {
            apply(c, c.newValue);
        }
        if (attributesAfter != null && effect != null) {
            effect.setAttributes(attributesAfter.clone());
        }
        if (listAfter != null) {
            list.restoreState(listAfter);
        }
        if (matrixRecorded && list != null) {
            list.setMatrix(matrixAfter);
        }
        if (schemeAfter != null && page != null) {
            page.selectEffect(schemeAfter[0], schemeAfter[1]);
        }
        return true;
    }

    /** Moves the path from the shape that holds it now to the one that is to hold it. */
    private static void attach(PathRecord p, Object from, Object to) {
        if (from == to) {
            return;
        }
        if (from instanceof ISolidObject) {
            ((ISolidObject) from).removeAnimationPath(p.path);
        }
        if (to instanceof ISolidObject) {
            ((ISolidObject) to).addAnimationPath(p.path);
        }
    }

    private void apply(Change c, Object value) {
        switch (c.kind) {
        case -2:
            for (PathRecord p : paths) {
                p.path.setPathReverse(!p.path.isPathReverse());
            }
            return;
        case -3:
            for (PathRecord p : paths) {
                p.path.setPathLock(!p.path.isPathLock());
            }
            return;
        default:
            break;
        }
        if (effect == null) {
            return;
        }
        switch (c.kind) {
        case KIND_LINK:
            effect.setAfterIndex(((Integer) value).intValue());
            break;
        case KIND_EFFECT_TYPE:
            effect.setEffectTypeAndId(((int[]) value)[0], ((int[]) value)[1]);
            break;
        case -1:
            setField(c.key, value);
            break;
        case 3:
            effect.setFloatAttribute(c.key, ((Number) value).floatValue());
            break;
        default:
            if (c.key == 32623) {
                effect.setOutlinePaint((ColorScheme) value);
            } else if (c.key == 32624) {
                effect.setFillPaint((ColorScheme) value);
            } else if (value instanceof Boolean) {
                effect.setIntAttribute(c.key, ((Boolean) value).booleanValue() ? 1 : 0);
            } else if (value instanceof Float) {
                effect.setFloatAttribute(c.key, ((Float) value).floatValue());
            } else {
                effect.setIntAttribute(c.key, ((Number) value).intValue());
            }
            break;
        }
    }

    private void setField(int key, Object value) {
        switch (key) {
        case -1: {
            float start = effect.getRawStartTime();
            effect.setTimes(start, start + ((Number) value).floatValue());
            break;
        }
        case 1:
            effect.setLevel3(((Number) value).intValue());
            break;
        case 2:
            effect.setDirection(((Number) value).intValue());
            break;
        case 3:
            effect.setTiming(((Number) value).intValue());
            break;
        case 4:
            effect.setEasing(((Number) value).intValue());
            break;
        case 5:
            effect.setSpeed(((Number) value).floatValue());
            break;
        case 6:
            effect.setReverse(((Boolean) value).booleanValue());
            break;
        case 7:
            effect.setRepeatCount(((Number) value).intValue());
            break;
        case 8:
            effect.setLoopType(((Number) value).intValue());
            break;
        case 10:
            effect.setTargetIndex(((Number) value).intValue());
            break;
        case 11:
            effect.setStartTime(((Number) value).floatValue());
            break;
        case 13:
            effect.setAnchorType(((Number) value).intValue());
            break;
        case 16:
            effect.setOrder2(((Number) value).intValue());
            break;
        default:
            break;
        }
    }
}
