package app.slide.layout;

import animation.effect.AnimationEffect;
import emo.interfaces.graphics.ISolidObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import sheet.edit.ActionList;

/**
 * The animation of a slide: the main sequence, played on clicks and timings, and the trigger
 * sequences, each played when its trigger shape is clicked. Sequence 0 is the main one; sequence
 * i (from 1) is the (i-1)-th trigger sequence. The changes made through it come back as undoable
 * edits.
 */
public class AnimationItemList {

    private final SheetModel page;
    private final AnimationScheme main;
    private final List<AnimationScheme> triggers = new ArrayList<AnimationScheme>();
    private final List<Integer> triggerIds = new ArrayList<Integer>();
    private int[][] links;
    private int[][] matrix;
    private int[][] triggerPointers;

    public AnimationItemList(SheetModel page) {
        this.page = page;
        this.main = new AnimationScheme(page);
        main.setItemList(this);
    }

    public AnimationItemList() {
        this(null);
    }

    public SheetModel getSheetModel() {
        return page;
    }

    /** The index of the slide in its store. */
    public int getSlideIndex() {
        return page == null ? -1 : page.getLayer();
    }

    public int getIndex() {
        return getSlideIndex();
    }

    public int getSaveRow() {
        return getSlideIndex();
    }

    // ── the sequences ──

    public AnimationScheme getScheme() {
        return main;
    }

    public AnimationScheme getCurrentItem() {
        return main;
    }

    public AnimationScheme getCurrentScheme() {
        return main;
    }

    public AnimationScheme getMainSequence() {
        return main;
    }

    public AnimationScheme getMainScheme() {
        return main;
    }

    public AnimationScheme getSequence() {
        return main;
    }

    public int getSequenceCount() {
        return 1 + triggers.size();
    }

    public int getSchemeCount() {
        return getSequenceCount();
    }

    public int getSlotCount() {
        return getSequenceCount();
    }

    public int getGroupCount() {
        return getSequenceCount();
    }

    public int getTimingCount() {
        return getSequenceCount();
    }

    public int getTimeNodeCount() {
        return getSequenceCount();
    }

    public int getCount() {
        return getSequenceCount();
    }

    public int getItemCount() {
        return getSequenceCount();
    }

    public int getRangeCount() {
        return getSequenceCount();
    }

    public int size() {
        return getSequenceCount();
    }

    public AnimationScheme getSequence(int index) {
        if (index == 0) {
            return main;
        }
        return index > 0 && index <= triggers.size() ? triggers.get(index - 1) : null;
    }

    /** The sequences, the main one first. */
    public Vector<AnimationScheme> getItems() {
        Vector<AnimationScheme> out = new Vector<AnimationScheme>();
        out.add(main);
        out.addAll(triggers);
        return out;
    }

    /** The trigger shape ids of the sequences, -1 for the main one. */
    public int[] getIndexes() {
        int[] out = new int[getSequenceCount()];
        out[0] = -1;
        for (int i = 0; i < triggerIds.size(); i++) {
            out[i + 1] = triggerIds.get(i);
        }
        return out;
    }

    public int getChildCount(int index) {
        AnimationScheme s = getSequence(index);
        return s == null ? 0 : s.getCount();
    }

    public int getEffectCount(int index) {
        return getChildCount(index);
    }

    public int getColumnCount(int index) {
        return getChildCount(index);
    }

    public int getGroupSize(int index) {
        return getChildCount(index);
    }

    public int getItemCount(int index) {
        return getChildCount(index);
    }

    /** The number of effects in all the sequences. */
    public int getEffectCount() {
        int n = main.getCount();
        for (AnimationScheme s : triggers) {
            n += s.getCount();
        }
        return n;
    }

    public int getCellEffectCount() {
        return getEffectCount();
    }

    public int getNodeIndex(int sequence, int index) {
        return index >= 0 && index < getChildCount(sequence) ? index : -1;
    }

    public int getObjectId(int index) {
        return main.getObjectId(index);
    }

    // ── the effects ──

    public AnimationEffect getEffect(int index) {
        return main.getEffect(index);
    }

    /** The effect at the position of the sequence. */
    public AnimationEffect getEffect(int sequence, int index) {
        AnimationScheme s = getSequence(sequence);
        return s == null ? null : s.getEffect(index);
    }

    public AnimationEffect getEffect(int sequence, short index) {
        return getEffect(sequence, (int) index);
    }

    public AnimationEffect getEffectAt(int sequence, int index) {
        return getEffect(sequence, index);
    }

    public AnimationEffect getCellEffect(int sequence, int index) {
        return getEffect(sequence, index);
    }

    public AnimationEffect getTimingEffect(int sequence, int index) {
        return getEffect(sequence, index);
    }

    public AnimationEffect getTimeNodeEffect(int sequence, int index) {
        return getEffect(sequence, index);
    }

    public AnimationEffect getGroupEffect(int sequence, int index) {
        return getEffect(sequence, index);
    }

    public AnimationEffect getItem(int sequence, int index) {
        return getEffect(sequence, index);
    }

    public AnimationEffect findEffect(int sequence, int index) {
        return getEffect(sequence, index);
    }

    /** Where the effect is: its sequence and its position in it, or null. */
    public int[] indicesOf(AnimationEffect effect) {
        for (int s = 0; s < getSequenceCount(); s++) {
            int i = getSequence(s).indexOf(effect);
            if (i >= 0) {
                return new int[] {s, i};
            }
        }
        return null;
    }

    /** The positions in the main sequence of the shape's effects, or null when it has none. */
    public int[] findAnimations(ISolidObject object) {
        if (object == null) {
            return null;
        }
        List<Integer> found = new ArrayList<Integer>();
        for (int i = 0; i < main.getCount(); i++) {
            if (main.getObjectId(i) == object.getObjectID()) {
                found.add(i);
            }
        }
        if (found.isEmpty()) {
            return null;
        }
        int[] out = new int[found.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = found.get(i);
        }
        return out;
    }

    /** The first effect of the shape, or null. */
    public AnimationEffect getItemFor(ISolidObject object) {
        int[] at = findAnimations(object);
        return at == null ? null : main.getEffect(at[0]);
    }

    /** The name the animation lists show for the shape. */
    public String getText(ISolidObject object) {
        if (object == null) {
            return null;
        }
        String name = object.getName();
        return name != null && name.length() > 0 ? name : object.getShapeName();
    }

    public String getObjectText(ISolidObject object) {
        return getText(object);
    }

    /** The shape's name with the number of its effects. */
    public String getDetailText(ISolidObject object) {
        int[] at = findAnimations(object);
        String text = getText(object);
        return at == null ? text : text + " (" + at.length + ")";
    }

    // ── the trigger sequences ──

    public int getTriggerCount() {
        return triggers.size();
    }

    public int getTriggerMaxIndex() {
        return triggers.size() - 1;
    }

    public AnimationScheme[] getTriggerList() {
        return triggers.toArray(new AnimationScheme[triggers.size()]);
    }

    public int getTriggerEffectCount(int trigger) {
        return trigger >= 0 && trigger < triggers.size() ? triggers.get(trigger).getCount() : 0;
    }

    public AnimationEffect getTriggerEffect(int trigger, int index) {
        return trigger >= 0 && trigger < triggers.size() ? triggers.get(trigger).getEffect(index) : null;
    }

    public AnimationEffect getTriggerEffect(int trigger, short index) {
        return getTriggerEffect(trigger, (int) index);
    }

    /** The sequence started by the shape, made when it has none yet. */
    private AnimationScheme triggerSequence(int triggerId) {
        int i = triggerIds.indexOf(triggerId);
        if (i >= 0) {
            return triggers.get(i);
        }
        AnimationScheme s = new AnimationScheme(page);
        s.setItemList(this);
        triggers.add(s);
        triggerIds.add(triggerId);
        return s;
    }

    // ── tables of the sequences: one row per sequence, the trigger id and the effect count ──

    private int[][] table(boolean triggersOnly) {
        int first = triggersOnly ? 1 : 0;
        int n = getSequenceCount() - first;
        if (triggersOnly && n == 0) {
            return null;
        }
        int[][] rows = new int[n][];
        int[] ids = getIndexes();
        for (int i = 0; i < n; i++) {
            rows[i] = new int[] {ids[i + first], getChildCount(i + first)};
        }
        return rows;
    }

    public int[][] getCellEffects() {
        return table(false);
    }

    public int[][] getTimingTable() {
        return table(false);
    }

    public int[][] getTimeNodes() {
        return table(false);
    }

    public int[][] getIndication() {
        return table(false);
    }

    public int[][] getGroups() {
        return table(false);
    }

    public int[][] getGroupIndexes() {
        return table(false);
    }

    public int[][] getOrderMatrix() {
        return table(false);
    }

    public int[][] getOrders() {
        return table(false);
    }

    public int[][] getLevels() {
        return table(false);
    }

    public int[][] getGrid() {
        return table(false);
    }

    public int[][] getSlotMatrix() {
        return table(false);
    }

    public int[][] getRanges() {
        return table(false);
    }

    public int[][] getTriggerGroups() {
        return table(true);
    }

    public int[][] getInteractiveSequences() {
        return table(true);
    }

    public int[][] getLinks() {
        return links;
    }

    public void setLinks(int[][] links) {
        this.links = links;
    }

    public int[][] getMatrix() {
        return matrix;
    }

    public void setMatrix(int[][] matrix) {
        this.matrix = matrix;
    }

    public int[][] getTriggerPointers() {
        return triggerPointers;
    }

    public void setTriggerPointers(int[][] pointers) {
        this.triggerPointers = pointers;
    }

    /** The order type of the effect at the position of the main sequence, or -1. */
    public int getOrder(int index) {
        int[] orders = main.getOrders();
        return orders != null && index >= 0 && index < orders.length ? orders[index] : -1;
    }

    // ── changes, each returned as an undoable edit ──

    public ActionList addEffect(int objectId, AnimationEffect effect) {
        return add(main, objectId, effect, main.getCount());
    }

    public ActionList addTimelineEffect(int objectId, AnimationEffect effect) {
        return addEffect(objectId, effect);
    }

    public ActionList createUpdate(int objectId, AnimationEffect effect) {
        return addEffect(objectId, effect);
    }

    /** Adds the effect to the sequence that the click on the trigger shape plays. */
    public ActionList addTriggerEffect(int triggerId, AnimationEffect effect) {
        AnimationScheme s = triggerSequence(triggerId);
        return add(s, triggerId, effect, s.getCount());
    }

    public ActionList createTriggerEdit(Integer triggerId, AnimationEffect effect) {
        return addTriggerEffect(triggerId.intValue(), effect);
    }

    /** Removes the effect at column (from 1) of the sequence in the row. */
    public ActionList removeEffect(int id, int row, int column) {
        AnimationScheme s = getSequence(row);
        int index = column - 1;
        if (s == null || index < 0 || index >= s.getCount()) {
            return null;
        }
        EffectEdit edit = new EffectEdit(s, s.getObjectId(index), s.getEffect(index), index, false);
        s.remove(index);
        return edit;
    }

    public ActionList removeTiming(int id, int row, int column) {
        return removeEffect(id, row, column);
    }

    public ActionList removeCellEffect(int id, int row, int column) {
        return removeEffect(id, row, column);
    }

    public ActionList removeTimeNodeEffect(int id, int row, int column) {
        return removeEffect(id, row, column);
    }

    public ActionList removeGroupEffect(int id, int row, int column) {
        return removeEffect(id, row, column);
    }

    public ActionList createRemoveEdit(int id, int row, int column) {
        return removeEffect(id, row, column);
    }

    public ActionList getAction(int id, int row, int column) {
        return removeEffect(id, row, column);
    }

    /** Moves the effect at one position of the main sequence to another. */
    public ActionList createMove(int id, int from, int to) {
        if (from < 0 || from >= main.getCount() || to < 0 || to >= main.getCount() || from == to) {
            return null;
        }
        AnimationEffect effect = main.getEffect(from);
        int objectId = main.getObjectId(from);
        main.remove(from);
        main.insert(objectId, effect, to);
        return new MoveEdit(main, from, to);
    }

    private ActionList add(AnimationScheme s, int objectId, AnimationEffect effect, int position) {
        s.insert(objectId, effect, position);
        return new EffectEdit(s, objectId, effect, position, true);
    }

    /** An effect added to or removed from a sequence. */
    private static final class EffectEdit extends ActionList {
        private final AnimationScheme scheme;
        private final int objectId;
        private final AnimationEffect effect;
        private final int position;
        private final boolean added;

        EffectEdit(AnimationScheme scheme, int objectId, AnimationEffect effect, int position, boolean added) {
            this.scheme = scheme;
            this.objectId = objectId;
            this.effect = effect;
            this.position = position;
            this.added = added;
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            apply(!added);
            return true;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            apply(added);
            return true;
        }

        private void apply(boolean add) {
            if (add) {
                scheme.insert(objectId, effect, position);
            } else {
                scheme.remove(scheme.indexOf(effect));
            }
        }
    }

    /** An effect moved within a sequence. */
    private static final class MoveEdit extends ActionList {
        private final AnimationScheme scheme;
        private final int from;
        private final int to;

        MoveEdit(AnimationScheme scheme, int from, int to) {
            this.scheme = scheme;
            this.from = from;
            this.to = to;
        }

        private void move(int a, int b) {
            AnimationEffect effect = scheme.getEffect(a);
            int objectId = scheme.getObjectId(a);
            scheme.remove(a);
            scheme.insert(objectId, effect, b);
        }

        @Override
        public boolean undo() {
            if (!super.undo()) {
                return false;
            }
            move(to, from);
            return true;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            move(from, to);
            return true;
        }
    }

    /** Removes the trigger sequence at the position (from 1; the main one stays). */
    public void remove(int index) {
        if (index > 0 && index <= triggers.size()) {
            triggers.remove(index - 1);
            triggerIds.remove(index - 1);
        }
    }
}
