package app.slide.layout;

import animation.effect.AnimationEffect;
import emo.doors.DoorData;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * A sequence of animation effects of a slide: the effects in playing order, each with the id of
 * the shape it animates, and the per-effect lists the editors and the player keep beside them
 * (steps, delays, start and end times, orders, paragraph and entry ids).
 */
public class AnimationScheme implements Serializable {

    private final Object owner;
    private final Vector<AnimationEffect> effects = new Vector<AnimationEffect>();
    private int[] objectIds = new int[0];
    private int[] ids;
    private int[] steps;
    private int[] savedIds;
    private int[] savedSteps;
    private int[] extras;
    private int[] delays;
    private int[] starts;
    private int[] ends;
    private int[] orders;
    private int[] paraIds;
    private int[] entryIds;
    private int[] columnNumbers;
    private int[] effectPointers;
    private int[] playObjectIds;
    private int[] playEffectIds;
    private final Map<Integer, Integer> pointerMap = new HashMap<Integer, Integer>();
    private AnimationItemList itemList;
    private int start = -1;
    private int end = -1;
    private int offset;
    private int saveType;

    /** A sequence of the page, the document data or the owner given. */
    public AnimationScheme(Object owner) {
        this.owner = owner;
    }

    public AnimationScheme() {
        this(null);
    }

    /** The document data the sequence is kept in. */
    public DoorData getOwner() {
        if (owner instanceof DoorData) {
            return (DoorData) owner;
        }
        if (owner instanceof SheetModel) {
            return ((SheetModel) owner).getModel();
        }
        return null;
    }

    public AnimationItemList getItemList() {
        return itemList;
    }

    public AnimationItemList getItemList(int index) {
        return itemList;
    }

    void setItemList(AnimationItemList list) {
        this.itemList = list;
    }

    public int getSaveType() {
        return saveType;
    }

    public void setSaveType(int type) {
        saveType = type;
    }

    // ── the effects ──

    public int getCount() {
        return effects.size();
    }

    public int getEffectCount() {
        return effects.size();
    }

    public int size() {
        return effects.size();
    }

    public int getSize() {
        return effects.size();
    }

    public int getAnimationCount() {
        return effects.size();
    }

    public int getItemCount() {
        return effects.size();
    }

    public AnimationEffect getEffect(int index) {
        return index >= 0 && index < effects.size() ? effects.get(index) : null;
    }

    public AnimationEffect get(Integer index) {
        return index == null ? null : getEffect(index.intValue());
    }

    /** The effect of the group: the index-th effect of the group-th shape. */
    public AnimationEffect getEffect(int group, int index) {
        int[][] groups = getGroups();
        if (group < 0 || group >= groups.length || index < 0 || index >= groups[group].length) {
            return null;
        }
        return getEffect(groups[group][index]);
    }

    /** A copy of the effects in playing order. */
    public Vector<AnimationEffect> getEffects() {
        return new Vector<AnimationEffect>(effects);
    }

    public Vector<AnimationEffect> getEffects(Object renderer) {
        return getEffects();
    }

    public AnimationEffect[] getEffectArray() {
        return effects.toArray(new AnimationEffect[effects.size()]);
    }

    /** Adds the effect of the shape at the end. */
    public void putEffect(int objectId, AnimationEffect effect) {
        insert(objectId, effect, effects.size());
    }

    public void addEffect(int objectId, AnimationEffect effect) {
        insert(objectId, effect, effects.size());
    }

    /** Inserts the effect of the shape at the position; -1 or past the end appends. */
    public void insert(int objectId, AnimationEffect effect, int position) {
        if (position < 0 || position > effects.size()) {
            position = effects.size();
        }
        effects.add(position, effect);
        int[] ids2 = new int[objectIds.length + 1];
        System.arraycopy(objectIds, 0, ids2, 0, position);
        ids2[position] = objectId;
        System.arraycopy(objectIds, position, ids2, position + 1, objectIds.length - position);
        objectIds = ids2;
    }

    public void insert(int objectId, AnimationEffect effect, Integer position) {
        insert(objectId, effect, position == null ? -1 : position.intValue());
    }

    public void insertEffect(int objectId, AnimationEffect effect, int position, boolean notify) {
        insert(objectId, effect, position);
    }

    public void addEffect(int objectId, AnimationEffect effect, int position, boolean notify) {
        insert(objectId, effect, position);
    }

    /** Adds the effect of the shape at the end, as an effect of the shape itself. */
    public void setEffect(int objectId, AnimationEffect effect) {
        insert(objectId, effect, effects.size());
    }

    /** Removes the effect at the position with its shape id. */
    public void remove(int index) {
        if (index < 0 || index >= effects.size()) {
            return;
        }
        effects.remove(index);
        int[] ids2 = new int[objectIds.length - 1];
        System.arraycopy(objectIds, 0, ids2, 0, index);
        System.arraycopy(objectIds, index + 1, ids2, index, objectIds.length - index - 1);
        objectIds = ids2;
    }

    /** The position of the effect, or -1. */
    public int indexOf(AnimationEffect effect) {
        return effects.indexOf(effect);
    }

    public int getNodeIndex(int index) {
        return index >= 0 && index < effects.size() ? index : -1;
    }

    public int getEffectId(int index) {
        return index;
    }

    /** Moves every effect position kept in the pointers by the amount. */
    public void adjustOffset(int amount) {
        offset += amount;
    }

    public int getOffset() {
        return offset;
    }

    // ── the shapes of the effects ──

    public int[] getObjectIds() {
        return objectIds.clone();
    }

    public void setObjectIds(int[] ids) {
        objectIds = ids == null ? new int[0] : ids.clone();
    }

    public int getObjectId(int index) {
        return index >= 0 && index < objectIds.length ? objectIds[index] : -1;
    }

    /** The effect positions grouped by shape, the shapes in the order of their first effect. */
    public int[][] getGroups() {
        List<Integer> order = new ArrayList<Integer>();
        Map<Integer, List<Integer>> byShape = new HashMap<Integer, List<Integer>>();
        for (int i = 0; i < objectIds.length; i++) {
            List<Integer> list = byShape.get(objectIds[i]);
            if (list == null) {
                list = new ArrayList<Integer>();
                byShape.put(objectIds[i], list);
                order.add(objectIds[i]);
            }
            list.add(i);
        }
        int[][] groups = new int[order.size()][];
        for (int g = 0; g < groups.length; g++) {
            List<Integer> list = byShape.get(order.get(g));
            groups[g] = new int[list.size()];
            for (int i = 0; i < groups[g].length; i++) {
                groups[g][i] = list.get(i);
            }
        }
        return groups;
    }

    /** The positions where the shape of the effects changes, the first included. */
    public Vector<Integer> getBoundaries() {
        Vector<Integer> out = new Vector<Integer>();
        for (int i = 0; i < objectIds.length; i++) {
            if (i == 0 || objectIds[i] != objectIds[i - 1]) {
                out.add(i);
            }
        }
        return out;
    }

    // ── the lists kept beside the effects ──

    public int[] getIds() {
        return ids;
    }

    /** Sets the ids; the ids before are kept as the saved ones. */
    public void setIds(int[] ids) {
        this.savedIds = this.ids;
        this.ids = ids;
    }

    public int[] getSteps() {
        return steps;
    }

    public void setSteps(int[] steps) {
        this.savedSteps = this.steps;
        this.steps = steps;
    }

    public int[] getSavedIds() {
        return savedIds;
    }

    public int[] getSavedSteps() {
        return savedSteps;
    }

    public int[] getExtras() {
        return extras;
    }

    public void setExtras(int[] extras) {
        this.extras = extras;
    }

    public int[] getDelays() {
        return delays;
    }

    public void setDelays(int[] delays) {
        this.delays = delays;
    }

    public int[] getStarts() {
        return starts;
    }

    public void setStarts(int[] starts) {
        this.starts = starts;
    }

    public int[] getEnds() {
        return ends;
    }

    public void setEnds(int[] ends) {
        this.ends = ends;
    }

    public int[] getOrders() {
        return orders;
    }

    public int[] getOrder() {
        return orders;
    }

    public int[] getOrderState() {
        return orders == null ? null : orders.clone();
    }

    public void setOrders(int[] orders) {
        this.orders = orders;
    }

    public int[] getParaIds() {
        return paraIds;
    }

    public void setParaIds(int[] paraIds) {
        this.paraIds = paraIds;
    }

    public int[] getEntryIds() {
        return entryIds == null ? new int[0] : entryIds;
    }

    public void setEntryIds(int[] entryIds) {
        this.entryIds = entryIds;
    }

    public int[] getColumnNumbers() {
        return columnNumbers;
    }

    public void setColumnNumbers(int[] numbers) {
        this.columnNumbers = numbers;
    }

    public int[] getEffectPointers() {
        return effectPointers;
    }

    public void setEffectPointers(int[] pointers) {
        this.effectPointers = pointers;
    }

    /** Points the key at the effect position. */
    public void putEffectPointer(Integer key, int position) {
        pointerMap.put(key, position);
        if (effectPointers == null || key.intValue() >= effectPointers.length) {
            effectPointers = effectPointers == null ? new int[key.intValue() + 1] : Arrays.copyOf(effectPointers, key.intValue() + 1);
        }
        if (key.intValue() >= 0) {
            effectPointers[key.intValue()] = position;
        }
    }

    public int[] getPlayObjectIds() {
        return playObjectIds;
    }

    public void setPlayObjectIds(int[] ids) {
        this.playObjectIds = ids;
    }

    public int[] getPlayEffectIds() {
        return playEffectIds;
    }

    public void setPlayEffectIds(int[] ids) {
        this.playEffectIds = ids;
    }

    /** The shape ids of the effects that start on a click of another shape: the triggers. */
    public int[] getTriggerList() {
        return playObjectIds;
    }

    // ── the span played ──

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public int getStartIndex() {
        return start;
    }

    public int getEndIndex() {
        return end;
    }

    public void setRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getRowStart() {
        return start;
    }

    public int getRowEnd() {
        return end;
    }

    /** The sequence itself, for callers that hold a sequence where a list is expected. */
    public AnimationScheme getScheme() {
        return this;
    }

    public AnimationScheme getMainScheme() {
        return this;
    }

    /** The effects and their shapes as they are now, for restoreState. */
    Object saveState() {
        return new Object[] {new Vector<AnimationEffect>(effects), objectIds.clone()};
    }

    /** Puts back the effects and shapes that saveState took. */
    @SuppressWarnings("unchecked")
    void restoreState(Object state) {
        Object[] saved = (Object[]) state;
        effects.clear();
        effects.addAll((Vector<AnimationEffect>) saved[0]);
        objectIds = ((int[]) saved[1]).clone();
    }

    /** Puts the effect in the place of the one at the position; the shape stays. */
    public void replaceAt(int index, AnimationEffect effect) {
        if (index >= 0 && index < effects.size()) {
            effects.set(index, effect);
        }
    }
}
